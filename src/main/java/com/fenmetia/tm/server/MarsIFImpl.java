package com.fenmetia.tm.server;

import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReportAux;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.ActionStateDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingRoom;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.ProjIssueType;
import java.util.ArrayList;
import java.util.Optional;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.IOException;
import java.util.Date;
import org.webmacro.servlet.WebContext;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.server.converter.TableUdaValueParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pngencoder.PngEncoder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveManageCommon;
import java.util.Locale;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsSetting;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.OBSRoot;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.WorkPackage;
import com.google.common.collect.ArrayListMultimap;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.UserBrief;
import java.util.HashSet;
import org.apache.commons.collections.map.MultiValueMap;
import com.fenmetia.tm.data.RelatedWorkItem;
import java.sql.Timestamp;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import java.util.Collections;
import java.util.Comparator;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import java.util.Map.Entry;
import org.json.JSONException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.MeetingRemindingLog;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.jasperreports.MarsMeetingMinuteBean_Sub2;
import net.sf.jasperreports.engine.JasperPrint;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;
import com.fenmetia.framework.common.ProcessImage;
import java.text.SimpleDateFormat;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.text.DateFormat;
import java.util.Random;
import org.webmacro.Broker;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import org.webmacro.Context;
import com.itextpdf.text.DocumentException;
import java.util.Calendar;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.MarsAttributePermission;
import com.fenmetia.tm.data.MemberProjRole;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.UserProjRole;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedList;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.MarsIssueUda;
import com.fenmetia.tm.data.ToDoIssue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.springframework.dao.DataAccessException;
import com.fenmetia.tm.data.MarsUdaTag;
import lombok.SneakyThrows;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.framework.common.InvalidParameterServerException;
import org.springframework.transaction.annotation.Propagation;
import java.util.TreeMap;
import org.springframework.cache.annotation.CacheEvict;
import com.fenmetia.tm.server.batchprocess.ExcelParserForIssue;
import org.springframework.transaction.annotation.Isolation;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.framework.common.AccessViolationServerException;

/**
 * As a default-scope Spring bean one instance serves all callers, so its instance caches are
 * shared across request threads.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired
	private VirtualSession session;

	@Autowired
	private Application _app;

	@Autowired
	private DomainIF domainIF;

	@Autowired
	private TriggerIF triggerIF;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private TopicDaoIF TopicDao;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private AttachmentIF attachmentIF;

	@Autowired
	private TopicIF topicIF;

	@Autowired
	private KnowledgeIF knowledgeIF;

	@Autowired
	private SearchIF searchIF;

	@Autowired
	private UserIF userIF;

	@Autowired
	private TaskFlowIF taskFlowIF;

    @Autowired
    ProjectIF projectIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	NotifierIF notifierIF;

	@Autowired
	private DocDeliveryIF docDeliveryIF;

	@Autowired
	private TaskIF taskIF;

	@Autowired
	private EventIF eventIF;

	
	@Autowired
	private UdaIF udaIF;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private TaskReportDaoIF TaskReportDao;

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private ActionStateDefDaoIF actionStateDefDao;

	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;

	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;

	@Autowired
	private AlarmDaoIF AlarmDao;

	@Autowired
	private AttachmentDaoIF AttachmentDao;

    @Autowired
    protected MarsReportAux marsReportAux;

	
    @Autowired
	private FileUtil fileUtil;

	@Autowired
	private GenKey genKey;

	
	@Autowired
	private DBUtil dbUtil;

	
	@Autowired
	private DocIF docIF;

	
	@Autowired
	private DocDaoIF DocDao;

	@Autowired
	private TaskFlowExternalIF taskFlowExternalIF;

	
	@Autowired
	private WorkSheetDaoIF workSheetDaoIF;

	@Autowired
	WorkSheetIF workSheetIF;

	@Autowired
	private WorkSheetIssueIF workSheetIssueIF;

	@Autowired
	private MasterDataDaoIF masterDataDaoIF;

	@Autowired
	private UserDaoIF userDaoIF;

	@Autowired
	private OrganizationIF organizationIF;

	/**
	 * Resolved once when the bean is created; with no default given in the placeholder, an
	 * unresolvable ContentRootDir property makes bean creation fail.
	 */
	@Value("${ContentRootDir}")
	private String contentRootDir;

	@Autowired
	private LicenseIF licenseIF;

	@Autowired
	private PushNotificationIF pushNotificationIF;

	@Autowired
	private IssuePushNotificationIF issuePushNotificationIF;

	@Autowired
	private NotificationTargetIF notificationTargetIF;

	@Autowired
	private DigitalRecordIF digitalRecordIF;

	// File extension to MIME type.
	private static final Map<String, String> KNOWN_MIME_TYPES = Map.of("png", "image/png", "jpeg", "image/jpeg",
			"jpg", "image/jpeg", "bmp", "image/bmp", "tif", "image/tiff", "tiff", "image/tiff", "gif", "image/gif",
			"webp", "image/webp");

	/**
	 * ConcurrentHashMap rejects null keys and values, so an Integer key with no result cannot be
	 * stored as a null entry and must be left absent.
	 */
	private final ConcurrentHashMap<Integer, Integer> toDoIssueTypeKeyCache;

    /**
     * Maps a project key to its set of active issue type keys; the code here only removes entries.
     */
    private final ConcurrentHashMap<Integer, Set<Integer>> activeIssueTypesCache = new ConcurrentHashMap<> ();

	/**
	 * Same key-to-Set shape as activeIssueTypesCache, with the same limit on concurrent changes to
	 * the stored sets.
	 */
	private final ConcurrentHashMap<Integer, Set<Integer>> projMarsEnabledProjectsCache;

	/**
	 * The handler map is static, so each handler gets the service instance as an explicit argument
	 * and calls instance methods such as getIssuePriorities through it.
	 */
	private interface FormSettingAutoFiller {
		void autoFill(MarsIFImpl impl, Company company, int issueTypeKey, FormSetting<?> formSetting, String value);
	}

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

	public MarsIFImpl() {
		_app = null;
		toDoIssueTypeKeyCache = new ConcurrentHashMap<>();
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

	/**
	 * On a cache hit the company OBS is fetched again and set on the cached module's MarsUda, so
	 * that value is current on each call. On a miss the module is built from settings, the three
	 * definition lists and all issue types including archived ones, with one MarsAttribute per
	 * issue type key. Each IssueType is also given its attribute, so the issue type objects are
	 * changed in place before the module is cached. Any throwable is passed to rethrow$ and its
	 * result thrown.
	 */
	@Transactional
	public MarsModule getMarsModule(Company company) throws ServerException {
		try {
			int companyKey = company.getCompanyKey();
			CompanyOBS companyOBS = resourceIF.getCompanyOBS(companyKey);
			MarsModule marsModule = getCachedMarsModule(companyKey);
			if (marsModule != null) {
				marsModule.getMarsUda().setCompanyOBS(companyOBS);
				return marsModule;
			}

			MarsSetting marsSetting = getMarsSetting(companyKey);
			List marsBiaDefs = udaIF.getAllMarsBiaDefs(company);
			List marsUdaDefs = udaIF.getAllMarsUdaDefs(company);
			List marsIssueUdaDefs = udaIF.getMarsIssueUdaDefs(company);
			List<IssueType> issueTypes = getIssueTypesContainArchived(companyKey);

			MarsBia marsBia = new MarsBia(companyOBS, marsBiaDefs, issueTypes);
			MarsUda marsUda = new MarsUda(companyOBS, marsUdaDefs, issueTypes);
			MarsIssueUda marsIssueUda = new MarsIssueUda(companyOBS, marsIssueUdaDefs, issueTypes);

			Map<Integer, MarsAttribute> marsAttributeMap = new HashMap<>();
			for (IssueType issueType : issueTypes) {
				MarsAttribute marsAttribute = new MarsAttribute(issueType, marsBia, marsUda);
				marsAttributeMap.put(issueType.getIssueTypeKey(), marsAttribute);
			}

			marsModule = new MarsModule(companyKey, marsSetting, marsBia, marsUda, marsIssueUda);
			marsModule.setMarsAttributeMap(marsAttributeMap);
			for (IssueType issueType : issueTypes) {
				issueType.setMarsAttribute(marsAttributeMap.get(issueType.getIssueTypeKey()));
			}

			cacheMarsModule(companyKey, marsModule);
			return marsModule;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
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

		// The key is drawn before the insert and kept on the room, where the return reads it.
		room.setMeetingRoomKey(genMarsKey());
		MarsDao.createMeetingRoom(companyKey, room.getMeetingRoomKey(), summary, description);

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

		MarsDao.updateMeetingRoom(room.getMeetingRoomKey(), summary, description, room.getIsArchivedFlag());
	}

	@Override
	public List<MeetingClassification> getMeetingClassifications(int companyKey) {
		Company company = companyIF.findCompany(companyKey);
		CtuResourceBundle rb = company.getResourceBundle();

		List<MeetingClassification> mcList = MarsDao.loadMeetingClassifications(companyKey);
		// An empty list means the company has no classifications yet. Defaults are created and the
		// list is read again, so the first caller for a company seeds the data.
		if (mcList.isEmpty()) {
			createMarsDefaultClassifications(companyKey, rb);
			mcList = MarsDao.loadMeetingClassifications(companyKey);
		}

		return mcList;
	}

	@Transactional
	@Override
	public void updateMeetingClassification(int classificationKey, String summary, String description) {
		MeetingClassification mc = new MeetingClassification();
		mc.setClassificationKey(classificationKey);
		mc.setSummary(summary);
		mc.setDescription(description);
		MarsDao.updateMeetingClassification(mc.getClassificationKey(), summary, description);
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
	 * Creates five priorities for the issue type, each with a fresh key from the "mars_key"
	 * generator and a label read from the bundle as wm.label.issue_priority_0 through _4. Being
	 * transactional, all five inserts commit together when called through the Spring proxy.
	 */
	@Transactional
	public void createDefaultIssueTypePriority(IssueType issueType, CtuResourceBundle rb) {
		// priorities 0 to 2 are created with flag "N", priorities 3 and 4 with flag "Y"
		for (int i = 0; i < 3; i++) {
			int genPriorityKey = genKey.genKey("mars_key");
			MarsDao.createIssuePriorityForIssueType(issueType.getCompanyKey(), genPriorityKey,
					issueType.getIssueTypeKey(), rb.getString("wm.label.issue_priority_" + i), "", "N");
		}
		for (int i = 3; i < 5; i++) {
			int genPriorityKey = genKey.genKey("mars_key");
			MarsDao.createIssuePriorityForIssueType(issueType.getCompanyKey(), genPriorityKey,
					issueType.getIssueTypeKey(), rb.getString("wm.label.issue_priority_" + i), "", "Y");
		}
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.MarsIF#createMarsDefaultSetting(int, com.fenmetia.framework.common.CtuResourceBundle)
	 */
	@Transactional
	public void createMarsDefaultSetting(int companyKey, CtuResourceBundle rb) {
		createMarsDefaultClassifications(companyKey, rb);
		createMarsDefaultIssuePriority(companyKey, rb);

		// One key is drawn here and reused for the type, its BIA definitions, state definitions,
		// action states and group link, so these rows all refer to the same issue type.
		int issueTypeKey = genMarsKey();
		IssueType defaultIssueType = createDefaultCompanyIssueType(companyKey, issueTypeKey, rb);
		MarsDao.createIssueType(defaultIssueType);
		
		// Create the bia types and impact for the built in issue type
		MarsBiaDefDao.createDefaultBiaDefs(companyKey, issueTypeKey);
		
		// Each state definition takes a fresh key from genMarsKey and a label from rb; the rows
		// differ only in name and the two trailing flags.
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_new"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_assigned"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_need_info"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_resolved"), "", "N", "N");
		// Only the close state sets the first flag to Y.
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_close"), "", "Y", "N");
		// Only the deferred state sets the second flag to Y.
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_deferred"), "", "N", "Y");
		
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_1"), "", "N", "N", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_2"), "", "N", "N", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_3"), "", "N", "N", "N");
		// Status 4 is the only action state with Y in the second flag, and status 6 the only one
		// with Y in the first.
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_4"), "", "N", "Y", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_5"), "", "N", "N", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_6"), "", "Y", "N", "N");
		
		createDefaultIssueTypePriority(defaultIssueType, rb);

		// The group name comes from the company's own resource bundle, not from rb, so the two
		// bundles may give labels in different locales.
		MarsDao.insertIssueTypeGroup(companyKey, companyIF.findCompany(companyKey).getResourceBundle().getString("wm.label.default.issue_type_group"));
		
		List<IssueTypeGroup> tempIssueTypeGroups = MarsDao.loadIssueTypesGroupByCompany(companyKey);
		
		// Links the type to the first group returned, which is assumed to be the one just
		// inserted; an empty list makes get(0) throw and the transaction fails.
		MarsDao.insertNewIssueTypeToGroup(companyKey, tempIssueTypeGroups.get(0).getIssueTypeGroupKey(), issueTypeKey);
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

    /**
     * Body of reorderProcessSubstitutionIssueTypeAttributes. It loads the company's MarsModule
     * through the retry aspect, sorts that issue type's combined attribute order and writes a
     * fresh 1-based sequence back to the BIA or UDA table of each entry.
     */
    @Transactional
    protected void reorderProcessSubstitutionIssueTypeAttributes(int companyKey, int issueTypeKey)
        throws ServerException {
        try {
            //exact mars attribute order, keyed by attribute ref no
            var newOrder = Map.ofEntries(
                    Map.entry(6002, 1),
                    Map.entry(6018, 2),
                    Map.entry(6000, 3),
                    Map.entry(0, 4),
                    Map.entry(6005, 5),
                    Map.entry(6016, 6),
                    Map.entry(6031, 7),
                    Map.entry(6014, 8));
            // The company object, not the key, is the argument captured in the join point and
            // closure used to fetch the module.
            Company company = this.companyIF.findCompany(companyKey);
            MarsModule marsModule = getMarsModule(company);
            // The list is sorted in place, so it must be mutable. It mixes BIA and UDA entries,
            // and getCategory tells them apart.
            var list = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
            // Entries whose refNo is in newOrder come first, ranked by the mapped value, and the
            // rest follow by their current seqNo. For example, 6000 (rank 3) sorts before 6014
            // (rank 8), and any mapped entry sorts before an unmapped one whatever its seqNo.
            list.sort((e1, e2) -> {
                if (newOrder.containsKey(e1.getRefNo()) && newOrder.containsKey(e2.getRefNo())) {
                    return Integer.compare(newOrder.get(e1.getRefNo()), newOrder.get(e2.getRefNo()));
                } else if (newOrder.containsKey(e1.getRefNo())) {
                    return -1;
                } else if (newOrder.containsKey(e2.getRefNo())) {
                    return 1;
                } else {
                    return Integer.compare(e1.getSeqNo(), e2.getSeqNo());
                }
            });
            // seqNo goes up for every entry of either category, so entry i is assigned i + 1 in
            // the sorted order.
            int seqNo = 1;
            for (int i = 0; i < list.size(); ++i) {
                //order by bia,uda
                var entry = list.get(i);
                if (entry.getCategory() == 1) {
                    this.MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, entry.getRefNo(), seqNo);
                } else {
                    // UDA sequence numbers are written with ORDERED_MARS_ISSUE_BIAS.length
                    // subtracted from the running seqNo. BIA numbers are written unshifted.
                    this.MarsUdaDefDao.setMarsUdaDefSeqNo(companyKey, issueTypeKey, 1, entry.getRefNo(),
                            seqNo - AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
                }
                seqNo++;
            }
        } catch (Throwable t) {
            // Any Throwable, checked ones included, is passed to rethrow$ and its result is
            // thrown, which keeps the method free of throws clauses.
            throw rethrow$(t);
        }
    }

    /**
     * Body of tryCreateProcessSubstitutionIssueType. It returns early if the company already has
     * such a type, so repeated calls create nothing more. Otherwise it creates the type, its BIA
     * defaults and visibility, a description UDA, two priorities, first-group membership and the
     * attribute order, in that order.
     */
    @Override
    @Transactional
    public void tryCreateProcessSubstitutionIssueType(int companyKey, CtuResourceBundle rb) {
        try {
            Optional<IssueType> opt = this.MarsDao.findProcessSubstitutionIssueType(companyKey);
            if (opt.isPresent()) {
                LOGGER.info("company {} already has a process substitution issue type", companyKey);
                return;
            }
            // The new issue type key comes from genMarsKey run through the retry aspect, and every
            // row created below reuses it.
            int issueTypeKey = genMarsKey();
            IssueType issueType =
                    this.createCompanyProcessSubstitutionIssueType(companyKey, issueTypeKey, rb);
            this.MarsDao.createIssueType(issueType);
            // BIA defaults must exist before the loop below, which loads them and sets their
            // detail-view flag.
            this.MarsBiaDefDao.createDefaultBiaDefs(companyKey, issueTypeKey);
            // bias shown in the detail view, all others are hidden
            var retainSet = Set.of(
                    Integer.valueOf(6000),
                    Integer.valueOf(6002),
                    Integer.valueOf(6005),
                    Integer.valueOf(6014),
                    Integer.valueOf(6016),
                    Integer.valueOf(6018),
                    Integer.valueOf(6031));
            //change detail view visibility state
            List<MarsBiaDef> defList = this.MarsBiaDefDao.loadDefaultMarsBiaDefs(companyKey, issueTypeKey, 1);
            // A BIA whose refNo is in retainSet gets "Y" and every other default BIA gets "N", so
            // the flag of every loaded definition is written.
            for (MarsBiaDef biaDef : defList) {
                if (retainSet.contains(Integer.valueOf(biaDef.getRefNo()))) {
                    this.MarsBiaDefDao.setBiaDefDetailView(companyKey, issueTypeKey, 1, biaDef.getRefNo(), "Y");
                } else {
                    this.MarsBiaDefDao.setBiaDefDetailView(companyKey, issueTypeKey, 1, biaDef.getRefNo(), "N");
                }
            }
            var descUda = this.createProcessSubstitutionDescriptionUda(companyKey, issueTypeKey, rb);
            this.MarsUdaDefDao.createMarsUdaDef(descUda);
            // Adds two priorities scoped to this issue type, labelled by the bundle keys
            // wm.label.issue_priority_5 and wm.label.issue_priority_6, each with its own
            // "mars_key" key and last argument "N".
            for (int i = 5; i <= 6; ++i) {
                var key = this.genKey.genKey("mars_key");
                this.MarsDao.createIssuePriorityForIssueType(companyKey, key, issueTypeKey,
                        rb.getString("wm.label.issue_priority_" + i), "", "N");
            }
            //default insert into the first group
            var groups = this.MarsDao.loadIssueTypesGroupByCompany(companyKey);
            // Only the first group returned is used. If the company has no groups the type is left
            // ungrouped and only a warning is logged.
            if (groups.size() > 0) {
                IssueTypeGroup firstGroup = (IssueTypeGroup) groups.get(0);
                this.MarsDao.insertNewIssueTypeToGroup
                        (companyKey, firstGroup.getIssueTypeGroupKey(), issueTypeKey);
            } else {
                LOGGER.warn("no issue type group found: {}", companyKey);
            }
            // The reorder step is wrapped so that an exception from it is logged and not thrown
            // out of this method, and the rows created above are not unwound by this method's own
            // flow.
            try {
                // Evicting before the reorder makes the module it loads include the issue type and
                // definitions just created. Evicting again afterwards drops the copy cached with
                // the old sequence numbers.
                this.removeCachedMarsModule(companyKey);
                reorderProcessSubstitutionIssueTypeAttributes(companyKey, issueTypeKey);
                this.removeCachedMarsModule(companyKey);
            } catch (Exception e) {
                LOGGER.error("fail to reorder process substitution issue type attributes", e);
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

	/**
	 * Unlike the process-substitution method, this one first looks for an existing to-do type, so
	 * a repeat call only logs at info level and writes nothing.
	 */
	@Override
	public void tryCreateToDoIssueType(int companyKey, CtuResourceBundle rb) {
		Optional<IssueType> todo = MarsDao.findToDoIssueType(companyKey);
		if (todo.isPresent()) {
			LOGGER.info("company {} already has a to do issue type", companyKey);
			return;
		}

		// need to write default issue type and bia setting.
		int issueTypeKey = this.getIssueTypeMaxKey();
		// This only builds the object; nothing is persisted until createIssueType on the next
		// line.
		IssueType issueType = this.createCompanyToDoIssueType(companyKey, issueTypeKey, rb);
		// step 1 and 2: create the issue type and its default bia defs.
		MarsDao.createIssueType(issueType);
		MarsBiaDefDao.createDefaultBiaDefs(companyKey, issueTypeKey);

		// to set detailView into the created default BIA defs.
		// under the default general category key = 1.
		Set<Integer> twoColumnsLeftBiaRefNos = Set.of(6000, 6001, 6003,
		                                              6004, 6006, 6011, 6012,
		                                              6025, 6013, 6016, 6018
		);

		// Reloads the default BIA defs just created under category 1 and sets detail view on each
		// one. A ref no in the set gets "Y", anything else gets "N". For example, 6000 maps to "Y"
		// and 6005 maps to "N".
		List<MarsBiaDef> biaDefs = MarsBiaDefDao.loadDefaultMarsBiaDefs(companyKey, issueTypeKey, 1);
		for (MarsBiaDef biaDef : biaDefs) {
			MarsBiaDefDao.setBiaDefDetailView(companyKey, issueTypeKey, 1, biaDef.getRefNo(),
					twoColumnsLeftBiaRefNos.contains(biaDef.getRefNo()) ? "Y" : "N");
		}
		// fixed sequence numbers for two of the default bia defs
		MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, 6018, 8);
		// These run after the detail-view loop and pin ref no 6018 to sequence 8 and 6006 to
		// sequence 17. Both ref nos are also in the two-column set.
		MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, 6006, 17);

		// step 3: creates the defaults.
		this.createIssueTypeDefault(issueType, rb);

		// getIssueStateMaxKey is called again for each of the three inserts instead of once. As in
		// the process-substitution flow, only the completed state gets "Y".
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, getIssueStateMaxKey(), rb.getString("wm.label.default.issue_state_def_name_not_started"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, getIssueStateMaxKey(), rb.getString("wm.label.default.issue_state_def_name_in_progress"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, getIssueStateMaxKey(), rb.getString("wm.label.default.issue_state_def_name_completed"), "", "Y", "N");

		// The new type joins whichever group the DAO returns first. With no groups, the issue type
		// and its defs stay created and only a warning is logged.
		List<IssueTypeGroup> groupList = MarsDao.loadIssueTypesGroupByCompany(companyKey);
		if (!groupList.isEmpty()) {
			MarsDao.insertNewIssueTypeToGroup(companyKey, groupList.get(0).getIssueTypeGroupKey(), issueTypeKey);
		} else {
			LOGGER.warn("no issue type group found: {}", companyKey);
		}
	}

	/**
	 * Pure builder with no DAO access. It matches the process-substitution settings except for an
	 * empty description, process substitution "N" and feature type "T".
	 */
	public IssueType createCompanyToDoIssueType(int companyKey, int issueTypeKey, CtuResourceBundle rb) {
		IssueType issueType = new IssueType();
		issueType.setCompanyKey(companyKey);
		issueType.setIssueTypeKey(issueTypeKey);
		issueType.setIssueTypeName(rb.getString("wm.label.default.issue_type_name_to_do"));
		issueType.setDescription("");
		issueType.setIssueTypeSeqNo(issueTypeKey);
		issueType.setIsArchivedFlag("N");
		issueType.setCanBeDeletedFlag("N");
		issueType.setProcessingMode("S");
		issueType.setActionProcessingMode("S");
		issueType.setIssueTypeCodingNo("");
		issueType.setRecordTimeSheet("N");
		issueType.setProcessSubstitution("N");
		issueType.setProperty("B");
		issueType.setFeatureType("T");
		return issueType;
	}

    /**
     * Body of tryMigrateLegacyUserLimitSettingsToModules. It spreads the company's single named
     * and floating user limits over seven module slots and gives each user class a matching
     * per-module flag string.
     */
    @Override
    @Transactional
    public void tryMigrateLegacyUserLimitSettingsToModules(Company company) {
        // Pairs of slots, one per module in the order PM, WM, DM, AM, DD, AT, MT. Slot 2k holds
        // the named limit and slot 2k+1 the floating limit, and "0" marks a module that is not
        // enabled.
        String[] multiModuleSettingArray = new String[14];
        Arrays.fill(multiModuleSettingArray, "0");
        int originNamedUserLimit = company.getNamedUserLimit();
        int originFloatingUserLimit = company.getFloatingUserLimit();

        // Each enabled module receives the full original limits, so the new totals are multiples
        // of them. With named 10, floating 5, and only PM and WM enabled, the setting is
        // "10,5,10,5,0,0,0,0,0,0,0,0,0,0" and the sums are 20 and 10.
        int newNamedUserLimitSum = 0;
        int newFloatingUserLimitSum = 0;

        // Per-user flag strings over the same 14 slots. Named users get "Y" in the even slot of
        // each enabled module and floating users in the odd slot.
        String[] userModuleSettingArrayForNU = new String[14];
        String[] userModuleSettingArrayForCU = new String[14];
        String[] userModuleSettingArrayForAdmin = new String[14];
        Arrays.fill(userModuleSettingArrayForNU, "N");
        Arrays.fill(userModuleSettingArrayForCU, "N");
        Arrays.fill(userModuleSettingArrayForAdmin, "N");

        // Admins get "Y" in every even slot whether or not the company has that module.
        userModuleSettingArrayForAdmin[0] = "Y";
        userModuleSettingArrayForAdmin[2] = "Y";
        userModuleSettingArrayForAdmin[4] = "Y";
        userModuleSettingArrayForAdmin[6] = "Y";
        userModuleSettingArrayForAdmin[8] = "Y";
        userModuleSettingArrayForAdmin[10] = "Y";
        userModuleSettingArrayForAdmin[12] = "Y";

        //PM module
        LOGGER.info("company.hasPMModule => {}", company.hasPMModule());
        if (company.hasPMModule()) {
            multiModuleSettingArray[0] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[1] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[0] = "Y";
            userModuleSettingArrayForCU[1] = "Y";
        }
        //WM module
        LOGGER.info("company.hasWMModule => {}", company.hasWMModule());
        if (company.hasWMModule()) {
            multiModuleSettingArray[2] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[3] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[2] = "Y";
            userModuleSettingArrayForCU[3] = "Y";
        }
        //DM module
        LOGGER.info("company.hasDMModule => {}", company.hasDMModule());
        if (company.hasDMModule()) {
            multiModuleSettingArray[4] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[5] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[4] = "Y";
            userModuleSettingArrayForCU[5] = "Y";
        }
        //AM module
        LOGGER.info("company.hasAMModule => {}", company.hasAMModule());
        if (company.hasAMModule()) {
            multiModuleSettingArray[6] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[7] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[6] = "Y";
            userModuleSettingArrayForCU[7] = "Y";
        }
        //DD module
        LOGGER.info("company.hasDocDeliveryModule => {}", company.hasDocDeliveryModule());
        if (company.hasDocDeliveryModule()) {
            multiModuleSettingArray[8] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[9] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[8] = "Y";
            userModuleSettingArrayForCU[9] = "Y";
        }
        //AT module
        LOGGER.info("company.hasAttendanceModule => {}", company.hasAttendanceModule());
        if (company.hasAttendanceModule()) {
            multiModuleSettingArray[10] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[11] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[10] = "Y";
            userModuleSettingArrayForCU[11] = "Y";
        }
        //MT module
        LOGGER.info("company.hasMeetingModule => {}", company.hasMeetingModule());
        if (company.hasMeetingModule()) {
            multiModuleSettingArray[12] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[13] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[12] = "Y";
            userModuleSettingArrayForCU[13] = "Y";
        }
        // The limit string and both sums are written together before any user rows change.
        String multiModuleSetting = String.join(",", multiModuleSettingArray);
        //update named user limit and floating user limit and multi module
        this.companyIF.updateMultiModuleSetting(company.getDomainId(), company.getCompanyId(),
                newNamedUserLimitSum, newFloatingUserLimitSum, multiModuleSetting);

        //update user module setting
        List<User> userList = this.userDaoIF.loadAllUsersByCompanyKey(company.getCompanyKey());
        // Admins are left out of the named list but not out of the floating list, so a floating
        // admin is in two lists. The admin update is issued last.
        List<String> namedUserList = userList.stream().filter(user -> user.isNamedUser() && !user.isAdmin()).
                map(User::getUserID).collect(Collectors.toList());
        List<String> floatingUserList = userList.stream().filter(User::isFloatingUser).
                map(User::getUserID).collect(Collectors.toList());
        List<String> adminList = userList.stream().filter(User::isAdmin).map(User::getUserID).collect(Collectors.toList());
        String userModuleSettingForNU = String.join(",", userModuleSettingArrayForNU);
        String userModuleSettingForCU = String.join(",", userModuleSettingArrayForCU);
        String userModuleSettingForAdmin = String.join(",", userModuleSettingArrayForAdmin);
        // Updates are skipped for an empty list, so a company with no users of a class makes no
        // call for it.
        if (!namedUserList.isEmpty()) {
            this.userDaoIF.updateUserModuleInfo(company.getCompanyKey(), namedUserList, userModuleSettingForNU);
        }
        if (!floatingUserList.isEmpty()) {
            this.userDaoIF.updateUserModuleInfo(company.getCompanyKey(), floatingUserList, userModuleSettingForCU);
        }
        if (!adminList.isEmpty()) {
            this.userDaoIF.updateUserModuleInfo(company.getCompanyKey(), adminList, userModuleSettingForAdmin);
        }

        // Logs the flag string applied to each user class, not the user IDs.
        LOGGER.info("namedUserList => {}", userModuleSettingForNU);
        LOGGER.info("floatingUserList => {}", userModuleSettingForCU);
        LOGGER.info("adminList => {}", userModuleSettingForAdmin);

        // Evicts the cached company so the next lookup reads the new limits and module setting.
        this.companyIF.removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    /**
     * Body of createMarsDefaultIssuePriority. It creates five company-level priorities labelled by
     * wm.label.issue_priority_0 to _4, each with a new "mars_key" key. The last argument is "N"
     * for indexes 0 to 2 and "Y" for 3 and 4.
     */
    @Override
    @Transactional
    public void createMarsDefaultIssuePriority(int companyKey, CtuResourceBundle rb) {
        for (int i = 0; i < 3; ++i) {
            int key = this.genKey.genKey("mars_key");
            this.MarsDao.createIssuePriority(companyKey, key, rb.getString("wm.label.issue_priority_" + i),
                    "", "N");
        }
        for (int i = 3; i < 5; ++i) {
            int key = this.genKey.genKey("mars_key");
            this.MarsDao.createIssuePriority(companyKey, key, rb.getString("wm.label.issue_priority_" + i),
                    "", "Y");
        }
    }

    /**
     * Body of createMarsDefaultClassifications. It creates three meeting classifications with
     * levels 0, 1 and 2, each labelled by wm.label.meeting_secret_level_ plus its level and keyed
     * from "mars_key".
     */
    @Override
    @Transactional
    public void createMarsDefaultClassifications(int companyKey, CtuResourceBundle rb) {
        for (int i = 0; i < 3; ++i) {
            int key = this.genKey.genKey("mars_key");
            this.MarsDao.createMeetingClassification(companyKey, key, i,
                    rb.getString("wm.label.meeting_secret_level_" + i), "");
        }
    }

	
	@Override
	@Transactional
	public void enableProjMars(int pCompanyKey, int pProjObjKey) {
		// The database is updated before the cache is evicted, so a reload after eviction picks up
		// the new flag.
		ProjectDao.enableMars(pCompanyKey, pProjObjKey);
		objIF.removeCachedObject(pCompanyKey, pProjObjKey);

		// The company's set of mars enabled projects is now stale
		Set<Integer> projSet = projMarsEnabledProjectsCache.remove(pCompanyKey);
		// remove returns null when the company had no cached set, in which case nothing is logged.
		if (projSet != null) {
			LOGGER.debug("Cleared mars enabled projects cache for company key : {}", 
				pCompanyKey);
		}
	}

	@Override
	@Transactional
	public void enableProjQualityIssue(int pCompanyKey, int pProjObjKey) {
		// Only the project key reaches the DAO here; the company key is used solely for cache
		// eviction.
		ProjectDao.updateQualityIssueEnabledFlag(pProjObjKey, "Y");

		// Evicts through projectIF rather than objIF, unlike enableProjMars.
		projectIF.removeCachedProject(pCompanyKey, pProjObjKey);
	}

	@Override
	public IssueType getIssueType(int issueTypeKey) {
		return MarsDao.loadIssueType(issueTypeKey);
	}

	@Override
	public List<IssueType> getIssueTypes(int companyKey) {
		return MarsDao.loadIssueTypes(companyKey);
	}

	@Override
	public List<IssueType> getIssueTypes(int companyKey, Set<Integer> issueTypeKeys) {
		return MarsDao.loadIssueTypes(companyKey, issueTypeKeys);
	}

	@Override
	public List<IssueTypeTagFile> getProjIssueTypeTagFiles(int companyKey, int projObjKey) {
		return MarsDao.loadProjIssueTypeTagFiles(companyKey, projObjKey);
	}

	@Override
	public List<ProjIssueType> getProjIssueTypes(int companyKey, int projObjKey, boolean isTaskFlowEnabled) {
		// The flag picks the DAO query: true uses the full query, while false uses the
		// WithoutProcessType variant. The same pattern repeats in the getters below.
		if (isTaskFlowEnabled) {
			return MarsDao.loadProjIssueTypes(companyKey, projObjKey);
		}

		return MarsDao.loadProjIssueTypesWithoutProcessType(companyKey, projObjKey);
	}

	@Override
	public List<ProjIssueType> getProjectIssueTypesContainArchived(int companyKey, int projObjKey, boolean isTaskFlowEnabled) {
		if (isTaskFlowEnabled) {
			return MarsDao.loadProjIssueTypesContainArchived(companyKey, projObjKey);
		}

		return MarsDao.loadProjIssueTypesContainArchivedWithoutProcessType(companyKey, projObjKey);
	}

	@Override
	public List<IssueType> getUnarchivedProjIssueTypes(int companyKey, int projObjKey, boolean isTaskFlowEnabled) {
		if (isTaskFlowEnabled) {
			return MarsDao.loadUnarchivedProjIssueTypes(companyKey, projObjKey);
		}

		return MarsDao.loadUnarchivedProjIssueTypesWithoutProcessType(companyKey, projObjKey);
	}

	@Override
	public List<IssueType> getUnarchivedProjIssueTypesWithProcessType(int companyKey, int projObjKey) {
		return MarsDao.loadUnarchivedProjIssueTypesWithProcessType(companyKey, projObjKey);
	}

	@Override
	public List<IssueType> getIssueTypes(int companyKey, boolean isTaskFlowEnabled) {
		if (isTaskFlowEnabled) {
			return MarsDao.loadIssueTypes(companyKey);
		}

		return MarsDao.loadIssueTypesWithoutProcessType(companyKey);
	}

	@Override
	public List<IssueType> getIssueTypesContainArchived(int companyKey) {
		return MarsDao.loadIssueTypesContainArchived(companyKey);
	}

	@Override
	public List<IssueType> getArchivedIssueTypes(int companyKey) {
		return MarsDao.loadArchivedIssueTypes(companyKey);
	}

	@Override
	public List<IssueType> getIssueTypesWithConditions(int companyKey, Boolean isArchived, String processingMode) {
		return MarsDao.loadIssueTypesWithConditions(companyKey, isArchived, processingMode);
	}

	@Override
	public IssuePriority getIssuePriority(int issuePriorityKey) {
		return MarsDao.loadIssuePriority(issuePriorityKey);
	}

	@Override
	public List<IssuePriority> getIssuePriorities(int companyKey) {
		return MarsDao.loadIssuePriorities(companyKey);
	}

	@Override
	public List<IssuePriority> getIssuePriorities(int companyKey, int issueTypeKey) {
		// A zero or negative type key returns a new empty mutable list without touching the DAO.
		if (issueTypeKey <= 0) {
			return new ArrayList<>();
		}

		return MarsDao.loadIssuePriorities(companyKey, issueTypeKey);
	}

	@Override
	public List<IssuePriority> getIssuePrioritiesIncludeArchived(int companyKey, int issueTypeKey) {
		// Unlike the method above, there is no guard on issueTypeKey here, so every value reaches
		// the DAO.
		return MarsDao.loadIssuePrioritiesIncludeArchived(companyKey, issueTypeKey);
	}

	@Override
	public boolean isUrgentPriority(int companyKey, int issueTypeKey, int priorityKey) throws ServerException {
		if (!isUrgentPriorityApplicable(issueTypeKey)) {
			return false;
		}

		// A priority is urgent only when it is applicable, positive and equal to the type's max
		// key. With a max of 5, key 5 gives true and key 3 gives false. With key 0 and a max of 0,
		// the result is still false.
		return priorityKey > 0 && priorityKey == getMaxPriorityKey(companyKey, issueTypeKey);
	}

	@Override
	public boolean isUrgentPriorityApplicable(int issueTypeKey) {
		// Loads through the DAO on every call; a null result is handled by the rule in the comment
		// below.
		IssueType issueType = getIssueType(issueTypeKey);
		// an unknown issue type counts as applicable, otherwise it must not use status processing mode
		return issueType == null || !issueType.isIssueProcessingModeStatus();
	}

	@Override
	public int getMaxPriorityKey(int companyKey, int issueTypeKey) {
		return MarsDao.loadMaxPriorityKey(companyKey, issueTypeKey);
	}

	@Override
	public boolean isPriorityBiaActivated(Company company, int issueTypeKey) throws ServerException {
		// A non-positive type key returns false before the module is fetched.
		if (issueTypeKey <= 0) {
			return false;
		}

		MarsModule marsModule = getMarsModule(company);
		var detailBiaOrder = marsModule.getMarsBia().getDetailBiaOrder(issueTypeKey);

		// The result is true only when the type's detail BIA order contains an entry with BIA ref
		// no 6005.
		return detailBiaOrder.stream().anyMatch(m -> m.getBiaRefNo() == 6005);
	}

	@Override
	@Transactional
	public void updateIssuePriority(int priorityKey, String summary, String description) {
		MarsDao.updateIssuePriority(priorityKey, summary, description);
	}

	@Override
	@Transactional
	public void setAssignedOwnerSendMail(Company company, boolean notifyIssueOwner, boolean pushNotifyIssueOwner, int issueTypeKey) throws ServerException {
		// Only the company key is read from company; both notification flags and the type key are
		// passed through unchanged.
		MarsDao.setAssignedOwnerSendMail(company.getCompanyKey(), notifyIssueOwner, pushNotifyIssueOwner, issueTypeKey);
	}

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public void setAssignedOwnerSendMail(Company company, boolean notifyIssueOwner, boolean pushNotifyIssueOwner)
            throws ServerException {
        // The company-wide setting is the mars_setting row of issue type 0.
        setAssignedOwnerSendMail(company, notifyIssueOwner, pushNotifyIssueOwner, 0);
    }

	@Transactional
	@Override
	public int genMarsKey() {
		// Each call asks GenKey for the next value under the "mars_key" name.
		return genKey.genKey("mars_key");
	}

	/** A new issue type key: issue types take their keys from the mars keys. */
	private int getIssueTypeMaxKey() {
		return genMarsKey();
	}

	/** A new issue state key: issue states take their keys from the mars keys. */
	private int getIssueStateMaxKey() {
		return genMarsKey();
	}

	/** The defaults that a new issue type starts with: its priorities. */
	private void createIssueTypeDefault(IssueType issueType, CtuResourceBundle rb) {
		createDefaultIssueTypePriority(issueType, rb);
	}

		

	@Transactional
	@Override
	public int genMarsLog() {
		// Same as genMarsKey but draws from the separate "mars_log" name.
		return genKey.genKey("mars_log");
	}

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public void setAssignedManagerSendMail(Company company, boolean notifyIssueManager, boolean pushNotifyIssueManager,
            int issueTypeKey) throws ServerException {
        MarsDao.setAssignedManagerSendMail(company.getCompanyKey(), notifyIssueManager, pushNotifyIssueManager, issueTypeKey);
    }

    @Override
    @Transactional
    public void setAssignedManagerSendMail(Company company, boolean notifyIssueManager, boolean pushNotifyIssueManager)
            throws ServerException {
        // The company-wide setting is the mars_setting row of issue type 0.
        setAssignedManagerSendMail(company, notifyIssueManager, pushNotifyIssueManager, 0);
    }

    /**
     * Runs in one transaction. isAdd skips loading an existing issue, and skipValidation turns off
     * every check below. inline is only passed on to attribute processing.
     */
    @Transactional
    @Override
    public List<FormSetting> separateBatchUpdateMarsIssueFormSetting(Company comp, User cookieUser, FormSetting multiFs, Project proj, boolean isAdd, boolean inline, boolean skipValidation)
        throws ValidationException, ServerException {
        try {
            List multiFsList = new ArrayList();
            // Localized labels from the caller's resource bundle name the fields in validation
            // messages.
            CtuResourceBundle msgs = cookieUser.getResourceBundle();
            ValidationException validExp = new ValidationException();
            // Stays false when no project is given, so attribute processing then runs without the
            // worker-only restriction.
            boolean onlyWorkerUpr = false;
            if (proj != null) {
                UserProjRole upr = this.projectIF.computeUserProjRole(proj, cookieUser);
                onlyWorkerUpr = upr != null && upr.canWorkOnly();
            }

            MarsModule mip = this.getMarsModule(comp);
            // Splits issueObjKey on commas, so "12,x,42" gives the tokens "12", "x" and "42".
            List issueObjKeyList = CtuUtil.makeTokens(multiFs.getValue("issueObjKey"), ",");
            for (String issueObjKey : (List<String>) issueObjKeyList) {
                // -1 marks a key that could not be parsed. Together with the check below, it skips
                // both non-numeric tokens like "x" and negative numbers.
                int BatchUid = -1;

                try {
                    BatchUid = Integer.parseInt(issueObjKey);
                } catch (Exception e) {
                }

                if (BatchUid < 0) {
                    continue;
                }

                // For key 42 the suffix is "_42", so this issue's summary is read from
                // "summary_42".
                String suffix = String.format("_%s", BatchUid);
                FormSetting value = new FormSetting();
                value.put("issueObjKey", String.valueOf(BatchUid));
                // editFlag is shared by all issues and defaults to "Y" when the form lacks it.
                value.put("editFlag", multiFs.getValue("editFlag", "Y"));
                TMServerUtil.separateBatchFormSettingValue(multiFs, "summary", suffix, value);
                // The length check, up to 255 characters, runs only when a summary was separated
                // into this issue's setting.
                if (value.containsKey("summary") && !skipValidation) {
                    BasicValidation.validateStringLength(multiFs, "summary" + suffix, msgs.getString("wm.label.mars_issue_summary"), false, 255, validExp, msgs);
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "description", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "issue_type_key", suffix, value);
                if (!skipValidation) {
                    BasicValidation.validateEmpty(multiFs, "issue_type_key" + suffix, msgs.getString("wm.label.mars_issue_type"), false, validExp);
                }

                // -1 when no type was sent. The attribute block further down needs a key above
                // zero.
                int issueTypeKey = value.getInt("issue_type_key", -1);
                // The default is below zero, so a value under "ownerKey_42" overrides the
                // separated owner_key only when it is a non-negative number.
                int originalOwnerKey = multiFs.getInt("ownerKey" + suffix, -48763);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "owner_key", suffix, value);
                if (value.containsKey("owner_key")) {
                    if (originalOwnerKey >= 0) {
                        value.put("owner_key", Integer.toString(originalOwnerKey));
                    }

                    if (!skipValidation) {
                        BasicValidation.validateEmpty(multiFs, "owner_key" + suffix, msgs.getString("wm.label.mars_issue_owner"), false, validExp);
                    }
                }

                int originalManagerKey = multiFs.getInt("managerKey" + suffix, -48763);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "manager_key", suffix, value);
                if (value.containsKey("manager_key")) {
                    if (originalManagerKey >= 0) {
                        value.put("manager_key", Integer.toString(originalManagerKey));
                    }

                    if (!skipValidation) {
                        BasicValidation.validateEmpty(multiFs, "manager_key" + suffix, msgs.getString("wm.label.mars_issue_manager"), false, validExp);
                    }
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "priority", suffix, value);
                // Built from the date in plan_start0 plus hour plan_start1 and minute plan_start2.
                // An empty or unparseable date leaves it null, and then plan_start is stored as
                // the text "null".
                Long dueDate = null;
                if (multiFs.containsKey("plan_start0" + suffix)) {
                    try {
                        CtuDate dueCtuDate = new CtuDate(multiFs.getValue("plan_start0" + suffix));
                        if (!dueCtuDate.isEmpty()) {
                            Date newDueDate = dueCtuDate.toDate();
                            newDueDate.setHours(multiFs.getInt("plan_start1" + suffix, 0));
                            newDueDate.setMinutes(multiFs.getInt("plan_start2" + suffix, 0));
                            dueDate = newDueDate.getTime();
                        }
                    } catch (Exception e) {
                    }

                    value.put("plan_start", String.valueOf(dueDate));
                    if (!skipValidation) {
                        BasicValidation.validateDate(multiFs, "plan_start0" + suffix, msgs.getString("wm.label.mars_issue_plan_start"), true, false, validExp);
                    }
                }

                long currentTime = System.currentTimeMillis();
                // A planned start later than the current time is rejected and its date field is
                // marked.
                if (dueDate != null && dueDate > currentTime && !skipValidation) {
                    multiFs.markLabel("plan_start0" + suffix);
                    validExp.addMessage(String.format("%s: %s %s", msgs.getString("wm.label.mars_issue_plan_start"), msgs.getString("msg.validation.can_not_later_than"), msgs.getString("wm.label.now_date")));
                }

                // Built the same way as the planned start, but from the plan_finish0, plan_finish1
                // and plan_finish2 fields.
                Long needByDate = null;
                if (multiFs.containsKey("plan_finish0" + suffix)) {
                    try {
                        CtuDate needByCtuDate = new CtuDate(multiFs.getValue("plan_finish0" + suffix));
                        if (!needByCtuDate.isEmpty()) {
                            Date newNeedByDate = needByCtuDate.toDate();
                            newNeedByDate.setHours(multiFs.getInt("plan_finish1" + suffix, 0));
                            newNeedByDate.setMinutes(multiFs.getInt("plan_finish2" + suffix, 0));
                            needByDate = newNeedByDate.getTime();
                        }
                    } catch (Exception e) {
                    }

                    value.put("plan_finish", String.valueOf(needByDate));
                    if (!skipValidation) {
                        BasicValidation.validateDate(multiFs, "plan_finish0" + suffix, msgs.getString("wm.label.mars_issue_plan_finish"), true, false, validExp);
                    }
                }

                // Only when both dates parsed. A finish of 9:00 against a start of 10:00 on the
                // same day adds the message that the finish cannot be earlier than the start.
                if (dueDate != null && needByDate != null && dueDate > needByDate && !skipValidation) {
                    multiFs.markLabel("plan_finish0" + suffix);
                    validExp.addMessage(String.format("%s: %s %s", msgs.getString("wm.label.mars_issue_plan_finish"), msgs.getString("msg.validation.can_not_earlier_than"), msgs.getString("wm.label.mars_issue_plan_start")));
                }

                // Actual finish uses the same date, hour and minute split. Like the planned start,
                // it must not lie in the future.
                Long acFinishDate = null;
                if (multiFs.containsKey("actual_finish0" + suffix)) {
                    try {
                        CtuDate acFinishCtuDate = new CtuDate(multiFs.getValue("actual_finish0" + suffix));
                        if (!acFinishCtuDate.isEmpty()) {
                            Date nowDate = acFinishCtuDate.toDate();
                            nowDate.setHours(multiFs.getInt("actual_finish1" + suffix, 0));
                            nowDate.setMinutes(multiFs.getInt("actual_finish2" + suffix, 0));
                            acFinishDate = nowDate.getTime();
                        }
                    } catch (Exception e) {
                    }

                    value.put("actual_finish", String.valueOf(acFinishDate));
                    if (!skipValidation) {
                        BasicValidation.validateDate(multiFs, "actual_finish0" + suffix, msgs.getString("wm.label.mars_issue_actual_finish"), true, false, validExp);
                    }
                }

                if (acFinishDate != null && acFinishDate > currentTime && !skipValidation) {
                    multiFs.markLabel("actual_finish0" + suffix);
                    validExp.addMessage(String.format("%s: %s %s", msgs.getString("wm.label.mars_issue_actual_finish"), msgs.getString("msg.validation.can_not_later_than"), msgs.getString("wm.label.now_date")));
                }

                // The state and process fields are taken only when a mode is sent. The mode
                // decides which of them are reset to "0".
                TMServerUtil.separateBatchFormSettingValue(multiFs, "mode", suffix, value);
                if (value.containsKey("mode")) {
                    int mode = value.getInt("mode", 0);
                    // Mode 0 resets both groups, mode 1 only the process keys, mode 2 only the
                    // state key. Any other mode keeps all values as sent.
                    boolean modeState = mode == 0 || mode == 2;
                    boolean modeProcess = mode == 0 || mode == 1;
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "issue_state_key", suffix, value);
                    if (value.containsKey("issue_state_key" + suffix) && !skipValidation) {
                        BasicValidation.validateEmpty(multiFs, "issue_state_key" + suffix, msgs.getString("wm.label.states"), false, validExp);
                    }

                    if (modeState) {
                        value.put("issue_state_key", "0");
                    }

                    TMServerUtil.separateBatchFormSettingValue(multiFs, "process_key", suffix, value);
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "process_instance_key", suffix, value);
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "workflow_state_key", suffix, value);
                    TMServerUtil.separateBatchFormSettingValue(multiFs, "workflow_state_instance_key", suffix, value);
                    if (modeProcess) {
                        value.put("process_key", "0");
                        value.put("process_instance_key", "0");
                        value.put("workflow_state_key", "0");
                        value.put("workflow_state_instance_key", "0");
                    }

                    TMServerUtil.separateBatchFormSettingValue(multiFs, "is_reset_issue", suffix, value);
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "visibility", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "solution", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "knowledges", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "memo", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "is_reset_issue", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "selected_todo_owners", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "originTodoOwners", suffix, value);
                TMServerUtil.separateBatchFormSettingValue(multiFs, "originTodoOwnersLogMsg", suffix, value);
                // The signature file must not be empty whenever the form sends one for this issue,
                // even when it is blank.
                if (multiFs.containsKey("signature_record_file" + suffix) && !skipValidation) {
                    BasicValidation.validateEmpty(multiFs, "signature_record_file" + suffix, msgs.getString("wm.label.signature_record_file"), false, validExp);
                }

                TMServerUtil.separateBatchFormSettingValue(multiFs, "signature_record_file", suffix, value);
                // Attribute types 14, 15 and 16, whose required check is skipped in batch mode.
                Set<Integer> DoNotCheckUdaTypes = Set.of(Integer.valueOf(15), Integer.valueOf(16), Integer.valueOf(14));

                String udaKeyName = "";
                List udaDefs = null;
                // Attributes are processed only for a known issue type that has a definition list.
                // Their values are copied into udaFs under names without the suffix, so the module
                // can read them as if for a single issue.
                if (issueTypeKey > 0 && (udaDefs = mip.getMarsUda().getDetailUdaOrder(issueTypeKey)) != null) {
                    FormSetting udaFs = new FormSetting();
                    for (MarsUdaDef mud : (List<MarsUdaDef>) udaDefs) {
                        udaKeyName = "uda" + mud.getUdaRefNo();
                        // Type 9 arrives as two parts, _0 and _1, and both are copied when the
                        // first part is present.
                        if (mud.getUdaType() == 9 && multiFs.containsKey(udaKeyName + "_0" + suffix)) {
                            udaFs.put(udaKeyName + "_0", multiFs.getValue(udaKeyName + "_0" + suffix));
                            udaFs.put(udaKeyName + "_1", multiFs.getValue(udaKeyName + "_1" + suffix));
                            continue;
                        }

                        // For a type 13 attribute with ref number 10, "4" in uda3 and "9" in uda8
                        // give "5". Values that are missing or not integers count as 0.
                        if (mud.getUdaType() == 13) {
                            // Computed value: the UDA two places before adds, the one seven places before subtracts
                            int checkUdaRefNo = mud.getUdaRefNo();
                            int sum = 0;
                            for (MarsUdaDef mudSub : (List<MarsUdaDef>) udaDefs) {
                                LOGGER.debug("checkUdaRefNo->" + mudSub.getUdaRefNo());
                                if (mudSub.getUdaRefNo() == checkUdaRefNo - 7) {
                                    String resultStr1 = multiFs.getValue("uda" + mudSub.getUdaRefNo() + suffix);

                                    try {
                                        sum -= Integer.parseInt(resultStr1);
                                    } catch (NumberFormatException e) {
                                    }
                                }

                                if (mudSub.getUdaRefNo() == checkUdaRefNo - 2) {
                                    String resultStr2 = multiFs.getValue("uda" + mudSub.getUdaRefNo() + suffix);

                                    try {
                                        sum += Integer.parseInt(resultStr2);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }

                            udaFs.put(udaKeyName, Integer.toString(sum));
                            continue;
                        }

                        // Type 12 is an hour part and a minute part. For an optional attribute
                        // with only one part filled, a missing hour becomes the localized am label
                        // followed by "120", and a missing minute becomes "0".
                        if (mud.getUdaType() == 12 && (multiFs.containsKey(udaKeyName + "_0" + suffix) || multiFs.containsKey(udaKeyName + "_1" + suffix))) {
                            String pickHour = multiFs.getValue(udaKeyName + "_0" + suffix, "");
                            String pickMin = multiFs.getValue(udaKeyName + "_1" + suffix, "");
                            if (!mud.isRequired() && pickHour.length() + pickMin.length() > 0) {
                                pickHour = pickHour.length() == 0 ? msgs.getString("wm.label.date_format_am") + "120" : pickHour;
                                pickMin = pickMin.length() == 0 ? "0" : pickMin;
                            }

                            udaFs.put(udaKeyName + "_0", pickHour);
                            udaFs.put(udaKeyName + "_1", pickMin);
                            continue;
                        }

                        // Every other type is copied as sent. The required empty check skips types
                        // 3, 4, 5, 6, 8, 12, 14, 15, 16 and 17, whose values are checked later by
                        // the module.
                        if (multiFs.containsKey(udaKeyName + suffix)) {
                            if (mud.isRequired() && (!DoNotCheckUdaTypes.contains(mud.getUdaType()) || !multiFs.getValue("isBatch", "0").equals("1")) && mud.getUdaType() != 6 && mud.getUdaType() != 8 && mud.getUdaType() != 3 && mud.getUdaType() != 12 && mud.getUdaType() != 4 && mud.getUdaType() != 5 && mud.getUdaType() != 16 && mud.getUdaType() != 14 && mud.getUdaType() != 15 && mud.getUdaType() != 17 && !skipValidation) {
                                BasicValidation.validateEmpty(multiFs, udaKeyName + suffix, mud.getName(), false, validExp);
                            }

                            // Passes batch mode on to the module through udaFs.
                            if (multiFs.getValue("isBatch", "0").equals("1")) {
                                udaFs.put("isBatch", "1");
                            }

                            udaFs.put(udaKeyName, multiFs.getValue(udaKeyName + suffix));
                            continue;
                        }

                        // On add, types 15 and 16 that the form lacks are still entered, with an
                        // empty default. They keep the suffixed key.
                        if (isAdd && (mud.getUdaType() == 15 || mud.getUdaType() == 16)) {
                            udaFs.put(udaKeyName + suffix, multiFs.getValue(udaKeyName + suffix, ""));
                        }
                    }

                    // The module is called only when at least one attribute value was collected.
                    if (udaFs.getMap().size() > 0) {
                        Issue issue = null;
                        if (!isAdd) {
                            try {
                                // Data access failures are wrapped in a ServerException.
                                issue = this.MarsDao.loadIssue(BatchUid);
                            } catch (DataAccessException dae) {
                                throw new ServerException(dae);
                            }
                        }

                        List filterDefs = new ArrayList();
                        // In batch mode, type 14 definitions are left out of processing.
                        if (multiFs.getValue("isBatch", "0").equals("1")) {
                            for (MarsUdaDef oneMud : (List<MarsUdaDef>) udaDefs) {
                                if (oneMud.getUdaType() != 14) {
                                    filterDefs.add(oneMud);
                                }
                            }

                            udaDefs = filterDefs;
                        }

                        // Returns the string values that are stored on this issue's setting as the
                        // object udaValues. Any problems it finds are added to the shared
                        // exception.
                        String[] udaValues = mip.getMarsUda().processUdaInputValues(issue, 200, 0, udaDefs, udaFs, validExp, onlyWorkerUpr, false, inline, skipValidation, issueTypeKey);
                        value.putObject("udaValues", udaValues);
                    }

                    // Labels the module marked on the unsuffixed names are marked again on the
                    // suffixed batch fields, so the form points at this issue's inputs.
                    Map markedMap = udaFs.getMarkedMap();
                    for (String markedKey : (Set<String>) markedMap.keySet()) {
                        multiFs.markLabel(markedKey + suffix);
                    }
                }

                // The exception is shared by all issues. The first issue that leaves any message
                // ends the whole call, and issues after it are not processed.
                if (validExp.hasMessage()) {
                    throw validExp;
                }

                // Packs hour and minute as hour*100+minute, so 14:05 becomes 1405.
                int hourAndMinute = multiFs.getInt("plan_finish1" + suffix, 0) * 100 + multiFs.getInt("plan_finish2" + suffix, 0);
                // Built from the raw planned-finish fields and passed, together with the packed
                // time, to the task below.
                CtuDate date = new CtuDate(multiFs.getValue("plan_finish0" + suffix), multiFs.getValue("plan_finish1" + suffix), multiFs.getValue("plan_finish2" + suffix));

                long startTime = System.nanoTime();
                // A final copy of the key is needed because the lambda cannot capture the
                // reassigned loop variable.
                int finalBatchUid = BatchUid;

                // The follow-up work for this issue runs on its own thread
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // Submission returns at once, so the task may run after this setting has been
                // added or the method has returned. It shares multiFs with later iterations.
                // The task re-checks the company's notification rules against this issue's new
                // dates and clears the records whose reminder time is no longer reached.
                executorService.submit(() -> {
                    this.notifierIF.singleFormNotificationRecordDecideByDueDay(comp, finalBatchUid, date, hourAndMinute, multiFs, suffix);
                    return null;
                });
                executorService.shutdown();
                long endTime = System.nanoTime();
                long duration = endTime - startTime;
                // Only issues that passed validation reach the result list.
                multiFsList.add(value);
            }

            return multiFsList;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Splits a batch issue-report form into one child FormSetting per key in issueObjKey,
     * validating as it goes. For each key K, fields named like "memo_K" are read from fs. The
     * child receives the issue key, the actual finish time in milliseconds and the per-field
     * values. The collected ValidationException is thrown as soon as one key produces a message,
     * so no list is returned when any key fails.
     */
    @Override
    public List<FormSetting> separateBatchReportMarsIssueFormSetting(User user, FormSetting fs)
            throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<>();
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        // issueObjKey is a comma-separated list such as "12,15"; each token selects the suffix
        // "_12" or "_15" used for that record's fields.
        List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
        for (String issueObjKeyStr : issueObjKeyList) {
            // A token that fails to parse stays at -1 and, like any negative key, is skipped, so a
            // stray or empty token does not stop the batch.
            int issueObjKey = -1;
            try {
                issueObjKey = Integer.parseInt(issueObjKeyStr);
            } catch (Exception e1) {
            }
            if (issueObjKey < 0) {
                continue;
            }
            String batchAttrSuffix = String.format("_%s", issueObjKey);
            FormSetting childFs = new FormSetting();

            // Both the child and the suffix use the parsed number, so a token "012" gives
            // issueObjKey "12" and reads fields ending in "_12".
            childFs.put("issueObjKey", String.valueOf(issueObjKey));

            // Actual finish spans three fields: actual_finish0_K holds the date, and
            // actual_finish1_K and actual_finish2_K hold the hour and minute, each defaulting to
            // 0. A date D with hour 14 and minute 30 becomes D at 14:30 local time, in
            // milliseconds.
            Long actualFinish = null;
            if (fs.containsKey("actual_finish0" + batchAttrSuffix)) {
                try {
                    CtuDate ctuDate = new CtuDate(fs.getValue("actual_finish0" + batchAttrSuffix));
                    if (!ctuDate.isEmpty()) {
                        Date d = ctuDate.toDate();
                        d.setHours(fs.getInt("actual_finish1" + batchAttrSuffix, 0));
                        d.setMinutes(fs.getInt("actual_finish2" + batchAttrSuffix, 0));
                        actualFinish = d.getTime();
                    }
                } catch (Exception e) {
                }
                // When the date field is present but empty or unparseable, String.valueOf on the
                // null Long stores the text "null" in the child.
                childFs.put("actual_finish", String.valueOf(actualFinish));
            }
            // Only a parsed time is checked; a time later than the current clock marks the date
            // field and adds a message built from three resource strings.
            if (actualFinish != null && actualFinish > System.currentTimeMillis()) {
                fs.markLabel("actual_finish0" + batchAttrSuffix);
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.mars_issue_actual_finish"),
                        rb.getString("msg.validation.can_not_later_than"), rb.getString("wm.label.now_date")));
            }
            // The remaining suffixed fields are passed, together with the suffix and the child, to
            // TMServerUtil.separateBatchFormSettingValue.
            TMServerUtil.separateBatchFormSettingValue(fs, "issue_state_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "process_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_instance_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "solution", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "memo", batchAttrSuffix, childFs);

            // The memo is read back from the child, so it is non-empty only if the helper call
            // above placed one there; only then is a localized report prefix added.
            String memo = childFs.getValue("memo");
            if (memo != null && memo.length() > 0) {
                childFs.put("memoPrefix", rb.getString("wm.label.mars_issue_report") + ": ");
            }
            // The check sits inside the loop, so the first key with a future finish time ends the
            // whole call with an exception.
            if (ve.hasMessage()) {
                throw ve;
            }
            allFsList.add(childFs);
        }
        return allFsList;
    }

    /**
     * Splits a batch action form into one child FormSetting per token in actionObjKey, in token
     * order. Unlike the issue splitter, tokens are not parsed, so the suffix uses the token text
     * exactly and no token is skipped. No validation happens here.
     */
    @Override
    public List<FormSetting> separateMarsActionFormSetting(FormSetting fs) throws ValidationException {
        List<FormSetting> allFsList = new ArrayList<>();
        List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");
        for (String actionObjKeyStr : actionObjKeyList) {
            FormSetting childFs = new FormSetting();
            childFs.put("actionObjKey", actionObjKeyStr);
            String batchAttrSuffix = String.format("_%s", actionObjKeyStr);
            // A copied issue summary wins over a typed one: if copy_issue_summary_K exists,
            // summary_K is not read.
            if (fs.containsKey("copy_issue_summary" + batchAttrSuffix)) {
                childFs.put("summary", fs.getValue("copy_issue_summary" + batchAttrSuffix));
            } else if (fs.containsKey("summary" + batchAttrSuffix)) {
                childFs.put("summary", fs.getValue("summary" + batchAttrSuffix));
            }
            TMServerUtil.separateBatchFormSettingValue(fs, "description", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "owner_key", batchAttrSuffix, childFs);
            // Plan start and finish use the same date, hour and minute layout as actual finish,
            // giving milliseconds or null. When the date key is present but yields no time, the
            // child gets the text "null".
            Long planStart = null;
            if (fs.containsKey("plan_start0" + batchAttrSuffix)) {
                try {
                    CtuDate planStartCtuDate = new CtuDate(fs.getValue("plan_start0" + batchAttrSuffix));
                    if (!planStartCtuDate.isEmpty()) {
                        Date planStartDate = planStartCtuDate.toDate();
                        planStartDate.setHours(fs.getInt("plan_start1" + batchAttrSuffix, 0));
                        planStartDate.setMinutes(fs.getInt("plan_start2" + batchAttrSuffix, 0));
                        planStart = planStartDate.getTime();
                    }
                } catch (Exception e) {
                }
                childFs.put("plan_start", String.valueOf(planStart));
            }
            Long planFinish = null;
            if (fs.containsKey("plan_finish0" + batchAttrSuffix)) {
                try {
                    CtuDate planFinishCtuDate = new CtuDate(fs.getValue("plan_finish0" + batchAttrSuffix));
                    if (!planFinishCtuDate.isEmpty()) {
                        Date planFinishDate = planFinishCtuDate.toDate();
                        planFinishDate.setHours(fs.getInt("plan_finish1" + batchAttrSuffix, 0));
                        planFinishDate.setMinutes(fs.getInt("plan_finish2" + batchAttrSuffix, 0));
                        planFinish = planFinishDate.getTime();
                    }
                } catch (Exception e) {
                }
                childFs.put("plan_finish", String.valueOf(planFinish));
            }
            TMServerUtil.separateBatchFormSettingValue(fs, "action_state_key", batchAttrSuffix, childFs);
            // A reset request zeroes the process and workflow keys first; the explicit suffixed
            // values checked below are applied afterwards, so any that were submitted override the
            // zeros.
            if (fs.getValue("is_reset_action" + batchAttrSuffix).equals("Y")) {
                childFs.put("process_key", "0");
                childFs.put("process_instance_key", "0");
                childFs.put("workflow_state_key", "0");
                childFs.put("workflow_state_instance_key", "0");
                TMServerUtil.separateBatchFormSettingValue(fs, "is_reset_action", batchAttrSuffix, childFs);
            }
            if (fs.containsKey("process_key" + batchAttrSuffix)) {
                childFs.put("process_key", fs.getValue("process_key" + batchAttrSuffix));
            }
            if (fs.containsKey("process_instance_key" + batchAttrSuffix)) {
                childFs.put("process_instance_key", fs.getValue("process_instance_key" + batchAttrSuffix));
            }
            if (fs.containsKey("workflow_state_key" + batchAttrSuffix)) {
                childFs.put("workflow_state_key", fs.getValue("workflow_state_key" + batchAttrSuffix));
            }
            if (fs.containsKey("workflow_state_instance_key" + batchAttrSuffix)) {
                childFs.put("workflow_state_instance_key", fs.getValue("workflow_state_instance_key" + batchAttrSuffix));
            }
            TMServerUtil.separateBatchFormSettingValue(fs, "memo", batchAttrSuffix, childFs);
            allFsList.add(childFs);
        }
        return allFsList;
    }

    /**
     * Expands a single new action with several owners into one action per owner, editing fs in
     * place. It acts only when actionObjKey holds exactly one token that parses to 0 and
     * owner_key_0 lists at least two owners. In every other case fs comes back unchanged.
     */
    @Override
    public FormSetting cloneActionFormSettingByOwnerKey(WebContext cont, FormSetting fs) throws IOException {
        List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");
        if (actionObjKeyList.size() != 1) {
            return fs;
        }
        // A parse failure gives -1, which fails the 0 test and returns fs untouched.
        int actionObjKey = TMServerUtil.parseInt(actionObjKeyList.get(0), -1);
        if (actionObjKey != 0) {
            return fs;
        }
        String batchAttrSuffix = String.format("_%s", actionObjKey);
        List<String> ownerKeysList = CtuUtil.makeTokens(fs.getValue("owner_key" + batchAttrSuffix), ",");
        if (ownerKeysList.size() <= 1) {
            return fs;
        }
        // Keys are walked on a clone taken before any writes, so keys added to fs below are not
        // themselves copied again.
        Map<String, String> clonedFsMap = (Map<String, String>) fs.getMap().clone();
        // The first owner keeps record 0; each owner at position 1 and up gets a copy of every
        // field under index i.
        fs.put("owner_key" + batchAttrSuffix, ownerKeysList.get(0));
        for (String keyName : clonedFsMap.keySet()) {
            for (int i = 1; i < ownerKeysList.size(); i++) {
                if (keyName.startsWith("attach_summary")) {
                    // Attachment keys keep their last number and swap the middle one: with i = 1,
                    // "attach_summary_0_2" becomes "attach_summary_1_2".
                    String newKeyName = keyName.replaceAll("(\\w+)_(\\d+)_(\\d+)$", "$1_" + i + "_$3");
                    fs.put(newKeyName, fs.getValue(keyName));
                } else {
                    // Other keys lose a trailing "_0" and gain the index, so "owner_key_0" becomes
                    // "owner_key_1" for i = 1. A key without that ending, such as "actionObjKey",
                    // becomes "actionObjKey1".
                    String newKeyName = keyName.replaceAll(batchAttrSuffix + "$", "_") + i;
                    // Owner copies take the i-th owner rather than the whole list, so owners
                    // "5,7,9" end as owner_key_0=5, owner_key_1=7 and owner_key_2=9.
                    if (keyName.startsWith("owner_key")) {
                        fs.put(newKeyName, ownerKeysList.get(i));
                    } else {
                        fs.put(newKeyName, fs.getValue(keyName));
                    }
                }
            }
        }
        // actionObjKey is rewritten to list the record indices 0 to n-1, three owners giving 0, 1
        // and 2, so later per-key processing visits each copy.
        List<Integer> batchCreateActionList = new ArrayList<Integer>();
        for (int i = 0; i < ownerKeysList.size(); i++) {
            batchCreateActionList.add(i);
        }
        fs.put("actionObjKey", CtuUtil.joinTokens(batchCreateActionList, ","));
        return fs;
    }

    /**
     * Validates each action record named in actionObjKey, reading the same suffixed fields the
     * splitter reads. Messages gather in one ValidationException and field labels are marked on
     * fs. The exception is thrown at the end of the first record that produced a message, so later
     * records are not checked.
     */
    @Override
    public void validationBatchAddUpdatedActionFormSetting(WebContext cont, User user, FormSetting fs) throws ValidationException, IOException, ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");
        for (String actionObjKeyStr : actionObjKeyList) {
            // Non-numeric or negative tokens are skipped here, whereas
            // separateMarsActionFormSetting keeps every token.
            int actionObjKey = TMServerUtil.parseInt(actionObjKeyStr, -1);
            if (actionObjKey < 0) {
                continue;
            }
            String batchAttrSuffix = String.format("_%s", actionObjKey);
            // When the copy flag is Y, the copied summary is checked against 255 characters
            // instead of the typed one; if that check returns false, the summary label is marked
            // as well.
            if (fs.containsKey("copy_issue_summary_flag" + batchAttrSuffix) && fs.getValue("copy_issue_summary_flag" + batchAttrSuffix).equals("Y")) {
                if (!BasicValidation.validateStringLength(fs,
                        "copy_issue_summary" + batchAttrSuffix,
                        rb.getString("wm.label.mars_action_summary"),
                        false, 255, ve, rb)) {
                    fs.markLabel("summary" + batchAttrSuffix);
                }
            } else if (fs.containsKey("summary" + batchAttrSuffix)) {
                BasicValidation.validateStringLength(fs,
                        "summary" + batchAttrSuffix,
                        rb.getString("wm.label.mars_action_summary"),
                        false, 255, ve, rb);
            }
            // Owner and state fields are required only when the form submits their keys; an absent
            // key is not an error.
            if (fs.containsKey("owner_key" + batchAttrSuffix)) {
                BasicValidation.validateEmpty(fs, "owner_key" + batchAttrSuffix, rb.getString("msg.validation.mars_action_owner_is_empty"),
                        false, ve);
            }
            if (fs.containsKey("action_state_key" + batchAttrSuffix)) {
                BasicValidation.validateEmpty(fs, "action_state_key" + batchAttrSuffix, rb.getString("wm.label.states"),
                        false, ve);
            }

            // Start and finish are rebuilt here only for the ordering check. Parse errors are
            // swallowed, and validateDate then runs on the raw date field either way.
            Long planStart = null;
            if (fs.containsKey("plan_start0" + batchAttrSuffix)) {
                try {
                    CtuDate planStartCtuDate = new CtuDate(fs.getValue("plan_start0" + batchAttrSuffix));
                    if (!planStartCtuDate.isEmpty()) {
                        Date planStartDate = planStartCtuDate.toDate();
                        planStartDate.setHours(fs.getInt("plan_start1" + batchAttrSuffix, 0));
                        planStartDate.setMinutes(fs.getInt("plan_start2" + batchAttrSuffix, 0));
                        planStart = planStartDate.getTime();
                    }
                } catch (Exception e) {
                }
                BasicValidation.validateDate(fs, "plan_start0" + batchAttrSuffix, rb.getString("wm.label.mars_action_plan_start"),
                        true, false, ve);
            }
            Long planFinish = null;
            if (fs.containsKey("plan_finish0" + batchAttrSuffix)) {
                try {
                    CtuDate planFinishCtuDate = new CtuDate(fs.getValue("plan_finish0" + batchAttrSuffix));
                    if (!planFinishCtuDate.isEmpty()) {
                        Date planFinishDate = planFinishCtuDate.toDate();
                        planFinishDate.setHours(fs.getInt("plan_finish1" + batchAttrSuffix, 0));
                        planFinishDate.setMinutes(fs.getInt("plan_finish2" + batchAttrSuffix, 0));
                        planFinish = planFinishDate.getTime();
                    }
                } catch (Exception e) {
                }
                BasicValidation.validateDate(fs, "plan_finish0" + batchAttrSuffix, rb.getString("wm.label.mars_action_plan_finish"),
                        true, false, ve);
            }
            // Order is checked only when both times parsed: start 10:00 and finish 09:00 on the
            // same date gives start > finish and flags the finish field, while equal times pass.
            if (planStart != null && planFinish != null && planStart > planFinish) {
                fs.markLabel("plan_finish0" + batchAttrSuffix);
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.mars_action_plan_finish"),
                        rb.getString("msg.validation.can_not_earlier_than"), rb.getString("wm.label.mars_action_plan_start")));
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        }
    }

	/**
	 * Runs as a single transaction with TransRetry applied, and SneakyThrows lets checked
	 * exceptions from the DAOs and file handling escape undeclared.
	 */
	@Override
	@Transactional
	@TransRetry
	@SneakyThrows
	public void createQualityIssue(Company company, User user, Map parameterMap, int projectObjKey, int taskObjKey, int issueTypeKey, UploadedFile uFile)
	    throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		
		// The key is generated before any write because the insert, the reload and the attachment
		// owner all use it.
		int newIssueObjKey = genMarsKey();
		
		IssueType issueType = getIssueType(issueTypeKey);
		
		List issuePriorityList = MarsDao.loadIssuePriorities(company.getCompanyKey(), issueTypeKey);

		String visibility = ""; // public issue
		// The priority is always the first loaded entry, so an empty list throws here, before
		// anything is inserted.
		int priority = ((IssuePriority)issuePriorityList.get(0)).getPriorityKey(); 
		int processKey = 0;
		int issueStateKey = 0;
		
		//process정보가 있는 경우
		if(issueType.isIssueProcessingModeStatus()){
			MarsBiaTag mbt = MarsBiaDefDao.loadMarsBiaTag(company.getCompanyKey(), issueTypeKey, 6018);

			// The state comes from the form value stored under the tag name of BIA tag 6018, so a
			// value of "3" gives state 3. A missing value falls back to the first state
			// definition, and non-numeric text throws NumberFormatException. When the
			// processing-mode status is off, the state stays 0.
			if(parameterMap.get(mbt.getBiaTagName()) == null){ //설정값이 없는 경우 첫번째 state로
				List issueStateDefList = MarsDao.loadIssueStateDefs(issueTypeKey);
				issueStateKey = ((IssueStateDef)issueStateDefList.get(0)).getStateKey();
			}else{	
				issueStateKey = Integer.parseInt((String)parameterMap.get(mbt.getBiaTagName()));
			}
		}
		
		//Attribute
		String[] udaValues = new String[200];
		
		// The 200 slots are pre-filled with empty strings so that unset attributes are stored as
		// "" rather than null. Every getUdaRefNo must lie in 0..199.
		Arrays.fill(udaValues, "");
		
		List tagList = MarsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(), issueTypeKey);
		if(tagList != null){
			for (Iterator it_mut = tagList.iterator(); it_mut.hasNext();) {
				MarsUdaTag mut = (MarsUdaTag)it_mut.next();

				// multi-selection values are wrapped in commas
				if(mut.getUdaType().intValue() == 5){

					if(parameterMap.get(mut.getUdaTagName()) != null)
						udaValues[mut.getUdaRefNo().intValue()] = "," + (String)parameterMap.get(mut.getUdaTagName()) + ",";

				}else{
					// A missing parameter puts null into this slot, replacing the "" default.
					udaValues[mut.getUdaRefNo().intValue()] = (String)parameterMap.get(mut.getUdaTagName());
				}
			}
		}
		
		// Owner, manager and creator are all the current user and plan start is now. There is no
		// plan finish, and description, solution and memo are empty.
		MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, projectObjKey, taskObjKey, priority, (String)parameterMap.get("$summary"), user.getUserKey(), user.getUserKey(), user.getUserKey(), new Timestamp(System.currentTimeMillis()), null, issueTypeKey, visibility, "", processKey, issueStateKey, udaValues, "", "", "");

		Issue issue = getIssue(newIssueObjKey);
		
		// Equal keys mean the issue hangs directly on the project rather than on a task.
		if(projectObjKey == taskObjKey){
			ProjectDao.setHasIssueFlag(company.getCompanyKey(), projectObjKey, "Y");
		}else{
			TaskDao.setHasIssueFlag(taskObjKey, "Y");
		}
		
		// The actual finish is derived from the reloaded issue's own state before it is stored.
		Timestamp actualFinish = issue.calculateActualFinish();
		
		updateIssueActualFinish(issue, actualFinish);

		createIssueLuceneIndexes(company, issue);
		
		// The modification log entry is labelled with the user's localized "menu.import" text.
		createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issue.getIssueObjKey(), rb.getString("menu.import"));
		
		//attachement
		int attachmentKey = uFile.getFileKey();
		String fileName = uFile.getOriginalFileName();
		String attachmentName = FilenameUtils.removeExtension(fileName);
		String fileType = FilenameUtils.getExtension(fileName).toUpperCase();
		String mimeType = uFile.getFileType();
		int attachmentSize = (int)uFile.getFileSize();
		int attachmentType = 8;
		// Content extraction sits outside the try, so its failures are not caught by the cleanup
		// below.
		String searchContent = docIF.getFileContent(mimeType.toLowerCase(), uFile.getFile(), "UTF-8");

		try {
			attachmentIF.createAttachment(company.getCompanyKey(), attachmentKey, newIssueObjKey, 10, user.getUserKey(), fileName, attachmentName, attachmentSize, fileType, mimeType, "", attachmentType);

			searchContent += "\n";

			CtuDate today = new CtuDate();
			// Start and end dates of the search entry are both today, in YYYYMMDD form.
			searchIF.createSearchIndex(company, projectObjKey, newIssueObjKey, 10, attachmentKey, -999, 17, attachmentName, searchContent, false, "", user.getUserKey(), today.getYYYYMMDD(), today.getYYYYMMDD(), "", "N");
		} catch (Exception e) {
			// On failure the uploaded file is deleted and the exception is not rethrown, so the
			// issue itself still gets created.
			uFile.getFile().delete();
		}
	}

	@Override
	@Transactional
	@SneakyThrows
	public Issue createIssueForXls(Company company, User user, FormSetting formSetting, Project proj, int issueTypeKey, UploadedFile uFile, boolean isOwnerActivated, boolean isManagerActivated)
	    throws ServerException {
		Issue issue = null;

		int projectObjKey = proj.getProjObjKey();
		
		int newIssueObjKey = genMarsKey();

		String visibility = ""; // public issue
		String summary = formSetting.getValue("summary");
		String description = formSetting.getValue("description");
		// The owner defaults to the current user when the form has no owner_key, and becomes 0
		// when the owner is not activated. For example, owner_key 42 with isOwnerActivated false
		// gives 0. The manager is resolved the same way.
		int ownerKey = formSetting.containsKey("owner_key") ? formSetting.getInt("owner_key", 0) : user.getUserKey();
		if(!isOwnerActivated) ownerKey = 0;
		int managerKey = formSetting.containsKey("manager_key") ? formSetting.getInt("manager_key", 0) : user.getUserKey();
		if(!isManagerActivated) managerKey = 0;
		int priority = formSetting.getInt("priority", 0);
		long planStart = formSetting.getLong("plan_start", 0L);
		long planFinish = formSetting.getLong("plan_finish", 0L);

		// actual plan finish (if issue state is finish state)
		long actualPlanFinish = formSetting.getLong("actual_plan_finish", 0L);
		
		int issueStateKey = formSetting.getInt("issue_state_key", 0);
		// A parent of 0 means the issue belongs to the project itself.
		int taskObjKey = formSetting.getInt("parent_obj_key", 0);
		if(taskObjKey == 0)
			taskObjKey = projectObjKey;

		// get uda values
		String[] udaValues =  (String[])formSetting.getObject("udaValues");
		String memo = makeMemoString(company, user, formSetting.getValue("memo"), false);
		String solution = formSetting.getValue("solution");
		
		int processKey = 0;
		// retrieve the default process key
		List issueProcesses = MarsDao.loadIssueProcesses(projectObjKey, issueTypeKey);
		// Picks the first process flagged "Y", ignoring case. If no process is flagged, processKey
		// stays 0.
		for(Iterator it = issueProcesses.iterator(); it.hasNext();) {
			IssueProcess issueProcess = (IssueProcess)it.next();
			if("Y".equalsIgnoreCase(issueProcess.getIsDefaultProcessFlag())) {
				processKey = issueProcess.getProcessKey();
				break;
			}
		}
		
		List udas = getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsUda().getAllUdaOrder(issueTypeKey);
		
		// The same udaValues array is handed to preprocessUDAData before the insert, so whatever
		// it sets in the array is what gets stored.
		preprocessUDAData(company, udas, newIssueObjKey, projectObjKey, null, udaValues);

		// A missing plan_start gives a timestamp of 0 milliseconds, while a plan_finish of 0 or
		// less is stored as null.
		MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, projectObjKey, taskObjKey, priority,
							summary, ownerKey, managerKey, user.getUserKey(), new Timestamp(planStart), 
							(planFinish > 0) ? new Timestamp(planFinish) : null, 
							issueTypeKey, visibility, "", processKey, issueStateKey, udaValues, description, solution, memo);
	
		issue = getIssue(newIssueObjKey);
		
		if(projectObjKey == taskObjKey){
			ProjectDao.setHasIssueFlag(company.getCompanyKey(), projectObjKey, "Y");
		}else{
			TaskDao.setHasIssueFlag(taskObjKey, "Y");
		}

		// update actual finish
		if(actualPlanFinish <= 0 && issue.isFinishState()) {
			Timestamp acutualFinish = new Timestamp(System.currentTimeMillis());
			updateIssueActualFinish(issue, acutualFinish);
		}
		
		// update actual finish
		if(actualPlanFinish > 0) {
			Timestamp acutualFinish = new Timestamp(actualPlanFinish);
			updateIssueActualFinish(issue, acutualFinish);
		}
		
		createIssueLuceneIndexes(company, issue);
		
		try {
			// Notification failures are swallowed so that one bad mail does not abort the issue
			// creation.
			notifierIF.emailMarsIssueAssignNotification(company, user, proj, newIssueObjKey, true, true);
		} catch(Exception ex) {
			// ignore this exception
		}
		
		return issue;
	}

	
	public static String getIssueImageUDAFilename(int issueObjKey, int refNo)
	{
		// Gives the base name shared by an image UDA file's writer and its deleter, for example
		// issue 42 and ref 3 give "42_3".
		return String.format("%d_%d", issueObjKey, refNo);
	}

	
    protected byte[] compressPNGImageData(InputStream inputStream) throws IOException
    {
        // Decodes the stream with ImageIO and re-encodes it as PNG at compression level 9.
        // Identical pictures therefore produce identical bytes, which the signature hashing relies
        // on.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BufferedImage bi = ImageIO.read(inputStream);
        PngEncoder encoder = new PngEncoder();
        encoder.withBufferedImage(bi)
                .withCompressionLevel(9)
                .toStream(output);

        return output.toByteArray();
    }

	
	@Override
	public void tryToDeleteSignatureFile(Company company, Issue issue, int udaRefNo)
	{
		try
		{
			// For a signature UDA, the stored value is the hex hash that also names the PNG file.
			String hash = issue.getUdaValue(udaRefNo);
			Set<String> signatureFiles = this.userDaoIF.loadSignatureFileLog(company.getCompanyKey());
			// A hash listed in the company's signature file log is never deleted here. Empty or
			// null values are skipped as well.
			if(hash != null && !hash.isEmpty() && !signatureFiles.contains(hash))
			{
				Path dirPath = Paths.get(this.companyIF.getCompanyIssueSignatureDir(company, issue.getRootObjKey())).normalize();
				Path filePath = dirPath.resolve(String.format("%s.png", hash)).normalize();
				// Only files inside the signature directory are deleted.
				if(filePath.startsWith(dirPath)) Files.deleteIfExists(filePath);
			}
		}
		catch(Exception e)
		{
			// Failures are only logged, without the exception, so a failed cleanup never stops the
			// save.
			LOGGER.error("fail to delete original signature");
		}
	}

	
	@Override
	public void tryToDeleteIssueImageUDAFile(Company company, Issue issue, int udaRefNo)
	{
		try
		{
			String fileName = issue.getUdaValue(udaRefNo);
			if(fileName != null && !fileName.isEmpty())
			{
				String saveDir = this.companyIF.getCompanyIssueImageDir(company, issue.getRootObjKey());
				// The trailing dot makes the prefix match every extension of this UDA's file, such
				// as "42_3.png" or "42_3.jpg", but not "42_30.png".
				String prefix = getIssueImageUDAFilename(issue.getIssueObjKey(), udaRefNo) + ".";
				try(Stream<Path> files = Files.list(Paths.get(saveDir)))
				{
					files.filter(p -> p.getFileName().toString().startsWith(prefix))
						 .forEach(p -> {
					         try
					         {
					        	 // Each file is deleted on its own, so one file that cannot be
					        	 // removed does not stop the rest.
					        	 Files.deleteIfExists(p);
					         }
					         catch(Exception e)
					         {
					        	 // ignore files that cannot be deleted
					         }
						 });
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.error("fail to delete issue image", e);
		}
	}

	
	protected void preprocessSignatureUDA(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey, 
			MarsUdaDef uda, String[] newUdaValue)
	{
		// Only a base64 PNG data URL counts as a new signature. Any other non-empty value, such as
		// an existing hash, passes through unchanged and leaves the old file alone.
		Pattern p = Pattern.compile("data:image/png;base64,(.+)");
		
		// 更新到空的情況, 或是值有異動的情況, 需要把原本的檔案砍掉
    	if((newUdaValue[uda.getRefNo()] == null || newUdaValue[uda.getRefNo()].isEmpty())){
    		if(originalIssueData != null)
    		{
    			// A cleared value removes the previous file, and the array entry stays empty.
    			tryToDeleteSignatureFile(company, originalIssueData, uda.getRefNo());
    		}
    		return;
    	}

        Matcher m = p.matcher(newUdaValue[uda.getRefNo()]);
        if(m.matches() && originalIssueData != null)
        {
        	// The old file is removed before the new one is written. If the new image hashes to
        	// the same name, the exists check below finds nothing and the file is written again.
        	tryToDeleteSignatureFile(company, originalIssueData, uda.getRefNo());
        }
        
        if(m.matches())
        {
	        String base64 = m.group(1);
	        // The base64 decoding happens outside the try, so malformed base64 throws out of this
	        // method instead of being logged.
	        byte[] png = Base64.getDecoder().decode(base64);
	        
	        try
	        {
		        byte[] compressed = compressPNGImageData(new ByteArrayInputStream(png));
		
		        // SHA-1 with compression
		        MessageDigest md = MessageDigest.getInstance("SHA-1");
		        byte[] hash = md.digest(compressed);
		
		        // bytes to hex
		        Formatter formatter = new Formatter();
		        for (byte b : hash) 
		        {
		            // Two hex digits per byte turn the 20-byte SHA-1 digest into a 40-character
		            // lowercase name, which replaces the data URL in the UDA value.
		            formatter.format("%02x", b);
		        }
		        String hex = formatter.toString();
		        newUdaValue[uda.getRefNo()] = hex;
		        
		        String signatureDir = this.companyIF.getCompanyIssueSignatureDir(company, rootObjKey);
		        Path path = Paths.get(signatureDir, String.format("%s.png", hex));
		    	// Files are named by content hash, so an existing file with that name already
		    	// holds these bytes and is not rewritten.
		    	if(!Files.exists(path)) Files.write(path, compressed);
	        }
	        catch(Exception e)
	        {
	        	LOGGER.error("fail to write file", e);
	        }
        }
	}

	
	protected void preprocessImageUDA(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey, 
			MarsUdaDef uda, String[] newUdaValue)
	{
		// Expects "name.ext,base64". For example, "photo.JPG,AAAA" gives the name "photo.JPG", the
		// extension "JPG" and the payload "AAAA". The match is case-insensitive, and values
		// without a listed extension are left unchanged.
		Pattern p = Pattern.compile("(.+\\.(jpg|jpeg|png|tif|bmp|gif|webp)),(.+)", Pattern.CASE_INSENSITIVE);
		
		// 更新到空的情況, 或是值有異動的情況, 需要把原本的檔案砍掉
    	if((newUdaValue[uda.getRefNo()] == null || newUdaValue[uda.getRefNo()].isEmpty()))
    	{
    		if(originalIssueData != null)
    		{
    			tryToDeleteIssueImageUDAFile(company, originalIssueData, uda.getRefNo());
    		}
    		return;
    	}

        Matcher m = p.matcher(newUdaValue[uda.getRefNo()]);
        if(m.matches() && originalIssueData != null)
        {
        	// The old file is found by prefix, so a replacement with a different extension still
        	// removes the previous image.
        	tryToDeleteIssueImageUDAFile(company, originalIssueData, uda.getRefNo());
        }
        
        if(m.matches())
        {
        	String fileName      = m.group(1);
        	String extension     = m.group(2);
	        String base64Content = m.group(3);
	        byte[] fileContent   = Base64.getDecoder().decode(base64Content);
	        String dir           = this.companyIF.getCompanyIssueImageDir(company, rootObjKey);
	        
	        // Only the uploaded file name is kept in the UDA value. The bytes go to
	        // "<issueObjKey>_<refNo>.<ext>", which overwrites any file of that exact name.
	        newUdaValue[uda.getRefNo()] = fileName;
	        
	        try
	        {
		        Path path = Paths.get(dir, String.format("%s.%s", getIssueImageUDAFilename(issueObjKey, uda.getRefNo()), extension));
		        Files.write(path, fileContent);
	        }
	        catch(Exception e)
	        {
	        	LOGGER.error("fail to write file", e);
	        }
        }
	}

	
	protected void preprocessMultiLaySelection(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey,
			MarsUdaDef uda, String[] newUdaValue)
	{
		// 多階層選單(TYPE_HIERARCHY_SELECTION)
		// 最終存進 DB 時，要只存最後一筆
		// 後端利用逗點「,」做分隔，並取最後一筆存值
		if(uda.getUdaType() == 17)
		{
			if(newUdaValue[uda.getRefNo()] != null && newUdaValue[uda.getRefNo()].length() > 0)
			{
				String[] selection = newUdaValue[uda.getRefNo()].split(",");
				// Keeps the last comma-separated item, trimmed. For example, "Asia, Taiwan,
				// Taipei" becomes "Taipei".
				newUdaValue[uda.getRefNo()] = selection[selection.length - 1].trim();
			}
		}
	}

	
	protected void preprocessTableUDA(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey, 
			MarsUdaDef uda, String[] newUdaValue)
	{
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> udaSettings = objectMapper.readValue(uda.getUdaSetting(), new TypeReference<Map<String, Object>>() {});
			// The "tableUda" list of the UDA setting defines the allowed columns by "key". A
			// missing list or an empty value leaves the entry untouched.
			List<Map<String, Object>> tableUdaSettings = (List<Map<String, Object>>) udaSettings.get("tableUda");

			if (tableUdaSettings == null) {
				return;
			}

			Set<Object> validKeys = tableUdaSettings.stream()
					.map(setting -> setting.get("key"))
					.collect(Collectors.toSet());

			String udaValueJson = newUdaValue[uda.getRefNo()];
			if(udaValueJson == null || udaValueJson.isBlank()) {
				return;
			}

			TableUdaValueParser parser = new TableUdaValueParser();
			TableUdaValueParser.TableUdaValue incoming = parser.parse(udaValueJson, uda.getUdaSetting());

			List<Map<String, Object>> rows = incoming.getRows();
			// Each row keeps only the configured keys, in their incoming order. For example, with
			// keys {qty, price}, the row {qty:2, note:"x"} becomes {qty:2}.
			List<Map<String, Object>> filteredRows = rows.stream()
					.map(row -> row.entrySet().stream()
							.filter(e -> validKeys.contains(e.getKey()))
							.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
									(a, b) -> a, LinkedHashMap::new)))
					.collect(Collectors.toList());

			String filteredRowsJson = objectMapper.writeValueAsString(filteredRows);
			// The filtered rows are parsed again so that the total is computed only from columns
			// that survived filtering.
			TableUdaValueParser.TableUdaValue after = parser.parse(filteredRowsJson, uda.getUdaSetting());
			JSONObject toSave = new JSONObject();
			toSave.put("rows", new JSONArray(filteredRowsJson));
			if (after.getTotal() != null && !after.getTotal().isEmpty()) {
				String totalJson = objectMapper.writeValueAsString(after.getTotal());
				toSave.put("total", new JSONObject(totalJson));
			} else {
				toSave.put("total", JSONObject.NULL);
			}
			// The saved form is always {"rows":[...],"total":...}, with total set to JSON null
			// when the parser produced none. Any exception leaves the original value in place.
			newUdaValue[uda.getRefNo()] = toSave.toString();
		} catch (Exception e){
			LOGGER.error("preprocessTableUDA error due to ", e);
		}
	}

	protected BigDecimal preprocessCalculationUDA(Issue oldIssue, MarsUdaDef uda, MarsUda marsUda,
												  String[] newUdaValue, BigDecimal[] processed, boolean refresh)
	{
		int udaRefNo = uda.getRefNo();
		// processed is indexed by ref number and caches results within one preprocessUDAData run,
		// so shared operands are evaluated once.
		if(processed[udaRefNo] != null)
		{
			return processed[udaRefNo];
		}

		BigDecimal value1 = getCalculationValue(oldIssue, uda.getParentObjKey(), uda.getCalculationRefNo1(), uda.getUdaAttr1(), marsUda, newUdaValue, processed, refresh);
		BigDecimal value2 = getCalculationValue(oldIssue, uda.getParentObjKey(), uda.getCalculationRefNo2(), uda.getUdaAttr2(), marsUda, newUdaValue, processed, refresh);

		// A missing operand makes the whole result null, and null results are not cached.
		if(value1 == null || value2 == null) return null;

		BigDecimal ret = null;
		// 0 = add, 1 = subtract, 2 = multiply, 3 = divide
		switch(uda.getCalculationOperation())
		{
		case 0:
			ret = value1.add(value2);
			break;
		case 1:
			ret = value1.subtract(value2);
			break;
		case 2:
			ret = value1.multiply(value2);
			break;
		case 3:
			if(value2.compareTo(BigDecimal.ZERO) == 0) return null;
			// Division keeps 12 decimal places, rounding half up. For example, 1 / 3 gives
			// 0.333333333333, and a zero divisor gives null instead of throwing. An operation code
			// outside 0 to 3 also yields null.
			ret = value1.divide(value2, 12, RoundingMode.HALF_UP);
			break;
		}

		processed[udaRefNo] = ret;
		return ret;
	}

	protected BigDecimal getCalculationValue(Issue oldIssue, int issueTypeKey, int refNo, String udaAttr, MarsUda marsUda,
											 String[] newUdaValue, BigDecimal[] processed, boolean refresh)
	{
		// -1 means a constant value taken from the UDA attribute
		if(refNo == -1)
			return (udaAttr != null && !udaAttr.trim().isEmpty())?(new BigDecimal(udaAttr.trim())):(null);

		// Ref numbers outside the array, other than -1, count as no value.
		if(refNo < 0 || refNo >= processed.length) return null;

		if(processed[refNo] != null) return processed[refNo];

		MarsUdaDef udaDef = marsUda.getMarsUdaDef(issueTypeKey, refNo);
		if(udaDef == null) return null;

		String value;
		switch(udaDef.getType())
		{
		// numeric UDA types
		case 1:
		case 8:
		case 11:
			// With refresh set, the operand is read from the stored issue; otherwise it is read
			// from the incoming values. Text that is not numeric makes the BigDecimal constructor
			// throw out of this method.
			value = (refresh)?(oldIssue.getUdaValue(refNo)):(newUdaValue[refNo]);
			processed[refNo] = (value != null && !value.trim().isEmpty())?(new BigDecimal(value.trim())):(null);
			break;
		// nested calculation UDA
		case 19:
			// Another calculation UDA is evaluated recursively, and its result is cached under its
			// own ref number.
			processed[refNo] = preprocessCalculationUDA(oldIssue, udaDef, marsUda, newUdaValue, processed, refresh);
			break;
		}

		// Types other than these leave the slot null, so they make the calculation null.
		return processed[refNo];
	}

	@Override
	public void preprocessUDAData(Company company, List<MarsUdaDef> udas, int issueObjKey, int rootObjKey, 
			Issue originalIssueData, String[] newUdaValue)
	{
		try
		{
			// The memo array is sized to the value array, which is also the range that
			// getCalculationValue accepts for ref numbers.
			BigDecimal[] processed = new BigDecimal[newUdaValue.length];
			MarsUda marsUda = null;
			try
			{
				// the MarsModule is loaded through TransRetryAspect
				// The company's MarsModule is fetched through the aspect. If it throws
				// ServerException, marsUda stays null and calculation UDAs are skipped, but the
				// other types are still processed.
				marsUda = getMarsModule(company).getMarsUda();
			}
			catch (ServerException e2)
			{
				LOGGER.warn("Failed to get MarsUda while preprocessing UDA data.", e2);
			}

			// UDAs are handled in list order, so a calculation reads whatever earlier branches
			// have already written into newUdaValue.
			for(MarsUdaDef uda : udas)
			{
				// Definitions whose ref number does not index the value array are ignored.
				if(uda.getRefNo() < 0 || uda.getRefNo() >= newUdaValue.length) continue;

				// signature
				if(uda.getType() == 15)
				{
					preprocessSignatureUDA(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				// 圖片上傳是存在issue中的uda
				else if(uda.getType() == 16)
				{
					preprocessImageUDA(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				// 多階層選單(TYPE_HIERARCHY_SELECTION)
				// 最終存進 DB 時，要只存最後一筆
				// 後端利用逗點「,」做分隔，並取最後一筆存值
				else if(uda.getType() == 17)
				{
					preprocessMultiLaySelection(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				// table
				else if (uda.getType() == 18){
					preprocessTableUDA(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				else if(uda.isCalculationUDA() && marsUda != null)
				{
					BigDecimal value = preprocessCalculationUDA(originalIssueData, uda, marsUda, newUdaValue, processed, false);
					// The result is stored with toPlainString, for example "0.333333333333" and
					// never "1E+3". A null result keeps the submitted value.
					if(value != null) newUdaValue[uda.getRefNo()] = value.toPlainString();
				}
			}
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Body of the issue batch, run inside the transaction set up by aroundBody184. A null list
     * returns an empty collection and touches nothing. The result holds one new key per distinct
     * form issueObjKey, because resultKeyMap keys on the form's value.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Collection<Integer> batchCreateMarsIssue(Company company, User user,
            Project proj, List allFsList, int parentObjKey, int parentObjType)
        throws ServerException, ValidationException {
        try {
            Map<Integer, Integer> resultKeyMap = new HashMap<>();
            if (allFsList == null) {
                return resultKeyMap.values();
            }
            // A null project makes the batch a non-project batch: rootObjKey stays 0 and each
            // issue gets a visibility from its form or issue type.
            boolean isProjIssue = proj != null;
            int rootObjKey = 0;
            if (isProjIssue) {
                rootObjKey = proj.getProjObjKey();
            }
            // This pair overrides any project root, so parent key 97 with type 16 always yields
            // root key 97, even when proj is set.
            if (parentObjKey == 97 && parentObjType == 16) {
                rootObjKey = 97;
            }
            CtuResourceBundle rb = user.getResourceBundle();
            // The module is fetched once per batch through the retry aspect, and its result is
            // cast to MarsModule. The lambda at 141 captures it, so it must be set before the
            // loop.
            MarsModule marsModule = getMarsModule(company);
            // UDA definitions cached per issue type for this batch
            Map<Integer, List> udaDefs = new HashMap<>();
            boolean hasAnyIssue = false;
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                // Forms without an issueObjKey read as -1 and are skipped entirely; the second
                // loop skips them again because their key is negative.
                int issueObjKey = childFs.getInt("issueObjKey", -1);
                if (issueObjKey < 0) {
                    continue;
                }
                // Each kept form gets a new key through the retry aspect before its row is
                // inserted. The form key maps to that new key so the second pass can find the
                // created issue.
                int newIssueObjKey = genMarsKey();
                resultKeyMap.put(issueObjKey, newIssueObjKey);
                String summary = childFs.getValue("summary");
                String description = childFs.getValue("description");
                int issueTypeKey = childFs.getInt("issue_type_key", 0);
                int ownerKey = childFs.getInt("owner_key", 0);
                int managerKey = childFs.getInt("manager_key", 0);
                int priority = childFs.getInt("priority", 0);
                long planStart = childFs.getLong("plan_start", 0L);
                long planFinish = childFs.getLong("plan_finish", 0L);
                int issueStateKey = childFs.getInt("issue_state_key", 0);
                int processKey = childFs.getInt("process_key", 0);
                // Stays empty for project issues; only non-project issues read "visibility",
                // falling back to the issue type's default security level.
                String visibility = "";
                if (!isProjIssue) {
                    IssueType issueType = this.getIssueType(issueTypeKey);
                    visibility = childFs.getValue("visibility", issueType.getDefaultSecurityLevel());
                }
                String solution = childFs.getValue("solution");
                String memo = this.makeMemoString(company, user, childFs.getValue("memo"), false);
                String knowledges = childFs.getValue("knowledges");
                knowledges = this.udaIF.makeMultipleSelectionString(knowledges);
                String[] udaValues = (String[]) childFs.getObject("udaValues");
                // With no UDA values on the form, 200 empty strings are used, so preprocessUDAData
                // and createIssue always receive a non-null array.
                if (udaValues == null) {
                    udaValues = new String[200];
                    Arrays.fill(udaValues, "");
                }
                // Looked up once per issue type key. For example, three forms of type 4 trigger
                // one getAllUdaOrder(4) call, and the later two reuse the cached list.
                List udas = udaDefs.computeIfAbsent(issueTypeKey,
                        key -> marsModule.getMarsAttributeByIssueTypeKey(key).getMarsUda().getAllUdaOrder(key));
                this.preprocessUDAData(company, udas, newIssueObjKey, rootObjKey, null, udaValues);
                // Plan dates of 0 or less are stored as null rather than as the epoch. For
                // example, plan_start missing reads 0 and is passed as null.
                this.MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, rootObjKey, parentObjKey,
                        priority, summary, ownerKey, managerKey, user.getUserKey(),
                        planStart > 0L ? new Timestamp(planStart) : null,
                        planFinish > 0L ? new Timestamp(planFinish) : null, issueTypeKey, visibility, knowledges,
                        processKey, issueStateKey, udaValues, description, solution, memo);
                // Builds a creation log entry from the localized "object created" label. It goes
                // through the retry aspect with company, user and new key; its int result is
                // discarded.
                StringBuilder log = new StringBuilder();
                LogUtil.addLogMsg(log, rb.getString("wm.label.object_created"), null);
                createMarsModLogs(company.getCompanyKey(), user.getUserKey(), newIssueObjKey, log);
                // Set only after at least one form produced an issue, so an all-skipped or empty
                // list never flags the parent.
                hasAnyIssue = true;
            }
            // Passes company key, parent key, parent type and true through the retry aspect. A
            // parentObjType of 0 or less skips this step.
            if (parentObjType > 0 && hasAnyIssue) {
                updateHasIssueFlag(company.getCompanyKey(), parentObjKey, parentObjType, true);
            }
            // Evicts cached parent and project objects after all inserts, before the second pass
            // reads issues back. Reads below therefore do not rely on entries cached before this
            // batch.
            this.objIF.removeCachedObject(company.getCompanyKey(), parentObjKey);
            if (proj != null) {
                this.objIF.removeCachedObject(company.getCompanyKey(), proj.getProjObjKey());
            }
            List<Issue> newIssuesList = new ArrayList<>();
            // Second pass over the same list: runs only after every row exists and caches are
            // cleared. It works from the issue reloaded by key, not from form values.
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                int issueObjKey = childFs.getInt("issueObjKey", -1);
                Integer newIssueObjKey = resultKeyMap.get(issueObjKey);
                if (issueObjKey >= 0 && newIssueObjKey != null) {
                    Issue newIssue = this.getIssue(newIssueObjKey);
                    int workFlowStateKey = childFs.getInt("workflow_state_key", 0);
                    // A workflow runs only when the stored issue has a process and the form names
                    // a workflow state. instanceMap is filled by
                    // createAllProcessInstanceObjByProcess and maps state keys to instance keys.
                    if (newIssue.getProcessKey() > 0 && workFlowStateKey > 0) {
                        Map instanceMap = new HashMap<>();
                        int pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company,
                                newIssue.getProcessKey(), newIssue, instanceMap, user.getUserKey());
                        Integer sInstanceKey = (Integer) instanceMap.get(workFlowStateKey);
                        // A workflow state absent from the built instances falls back to instance
                        // key 0 rather than failing.
                        if (sInstanceKey == null) {
                            sInstanceKey = 0;
                        }
                        JSONObject signatureRecordData = new JSONObject();
                        signatureRecordData.put("memo", childFs.getValue("memo"));
                        signatureRecordData.put("signature_record_file", childFs.getValue("signature_record_file"));
                        this.taskFlowIF.executeProcessAction(childFs, company, user, null, newIssue, null,
                                pInstanceKey, sInstanceKey.intValue(), instanceMap, signatureRecordData);
                        // Reloaded because the executed process action can change the stored
                        // issue. Indexing and notifications then use the updated state.
                        newIssue = this.getIssue(newIssueObjKey);
                    }
                    // Long.MIN_VALUE marks "not given", so an explicit actual_finish of 0 still
                    // counts as given and yields new Timestamp(0).
                    long actualFinish = childFs.getLong("actual_finish", Long.MIN_VALUE);
                    int issueStateKey = childFs.getInt("issue_state_key", 0);
                    // a finished state without an explicit actual finish uses the current time
                    if (actualFinish == Long.MIN_VALUE && issueStateKey != 0 && this.MarsDao.isStateFinished(issueStateKey)) {
                        actualFinish = System.currentTimeMillis();
                    }
                    // Only issues with an actual finish, given or derived, go through the retry
                    // aspect with the issue and timestamp. Others skip this step.
                    if (actualFinish != Long.MIN_VALUE) {
                        Timestamp timestamp = new Timestamp(actualFinish);
                        updateIssueActualFinish(newIssue, timestamp);
                    }
                    this.createIssueLuceneIndexes(company, newIssue);
                    this.startProjectTriggers(company.getCompanyKey(), user, proj, newIssue, null);
                    // An email failure is logged and the batch continues. The push notification
                    // after it is not guarded, so its exceptions reach rethrow$.
                    try {
                        this.notifierIF.emailMarsIssueAssignNotification(company, user, proj, newIssueObjKey, true,
                                true);
                    } catch (Exception e) {
                        LOGGER.error("fail to send mars issue assignment notification", e);
                    }
                    this.issuePushNotificationIF.sendCreateIssueAssignmentNotification(marsModule, company,
                            newIssue, user);
                    newIssuesList.add(newIssue);
                }
            }
            // Schedules one event sync for the set of new issue keys from the second pass, after
            // every issue has been processed.
            this.eventIF.scheduleIssueEventSync(company, user, null,
                    (Set) newIssuesList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()), true);
            return resultKeyMap.values();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Writes "Y" or "N" only when company, object key and type are all positive. objType 1 goes to
     * ProjectDao with the company key, 2 to TopicDao and 3 to TaskDao, and any other type does
     * nothing. For example, objType 2 with hasIssue false calls TopicDao.setHasIssueFlag(objKey,
     * "N").
     */
    @Transactional
    @Override
    public void updateHasIssueFlag(int companyKey, int objKey, int objType,
            boolean hasIssue) {
        if (companyKey > 0 && objKey > 0 && objType > 0) {
            String hasIssueFlag = hasIssue ? "Y" : "N";
            switch (objType) {
                case 1:
                    this.ProjectDao.setHasIssueFlag(companyKey, objKey, hasIssueFlag);
                    break;
                case 2:
                    this.TopicDao.setHasIssueFlag(objKey, hasIssueFlag);
                    break;
                case 3:
                    this.TaskDao.setHasIssueFlag(objKey, hasIssueFlag);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Body of the action batch, run inside the transaction set up by aroundBody196. Every action
     * is inserted under parentIssue's key. The collection returned holds one new key per distinct
     * form actionObjKey.
     */
    @Transactional(rollbackFor = Throwable.class)
    @Override
    public Collection<Integer> batchCreateMarsAction(Company company, User user,
            Project proj, List allFsList, Issue parentIssue)
        throws ServerException, ValidationException {
        try {
            Map<Integer, Integer> resultKeyMap = new HashMap<>();
            // Unlike the issue batch, the list is iterated without a null check, and each skipped
            // form is one whose actionObjKey reads as -1.
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                int actionObjKey = childFs.getInt("actionObjKey", -1);
                if (actionObjKey < 0) {
                    continue;
                }
                int newActionObjKey = genMarsKey();
                resultKeyMap.put(actionObjKey, newActionObjKey);
                String summary = childFs.getValue("summary");
                String description = childFs.getValue("description");
                int ownerKey = childFs.getInt("owner_key", 0);
                long planStart = childFs.getLong("plan_start", 0L);
                long planFinish = childFs.getLong("plan_finish", 0L);
                int actionStateKey = childFs.getInt("action_state_key", 0);
                int processKey = childFs.getInt("process_key", 0);
                String memo = this.makeMemoString(company, user, childFs.getValue("memo"), false);
                // Plan dates of 0 or less become null. Issue-only fields such as priority,
                // visibility and UDAs are not read for actions.
                this.MarsDao.createAction(company.getCompanyKey(), parentIssue.getIssueObjKey(), newActionObjKey,
                        summary, description, actionStateKey, processKey, user.getUserKey(), ownerKey,
                        planStart > 0L ? new Timestamp(planStart) : null,
                        planFinish > 0L ? new Timestamp(planFinish) : null, null, memo);
            }
            // Second pass, run after all action rows exist. It reloads each action by its new key
            // before running its workflow and notifications.
            for (FormSetting childFs : (List<FormSetting>) allFsList) {
                int actionObjKey = childFs.getInt("actionObjKey", -1);
                Integer newActionObjKey = resultKeyMap.get(actionObjKey);
                if (actionObjKey >= 0 && newActionObjKey != null) {
                    Action newAction = this.getAction(newActionObjKey);
                    int workFlowStateKey = childFs.getInt("workflow_state_key", 0);
                    if (newAction.getProcessKey() > 0 && workFlowStateKey > 0) {
                        Map instanceMap = new HashMap<>();
                        int pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company,
                                newAction.getProcessKey(), newAction, instanceMap, user.getUserKey());
                        Integer sInstanceKey = (Integer) instanceMap.get(workFlowStateKey);
                        if (sInstanceKey == null) {
                            sInstanceKey = 0;
                        }
                        // Uses the eight-argument executeProcessAction with no form or signature
                        // data. An unknown workflow state again maps to instance key 0.
                        this.taskFlowIF.executeProcessAction(null, company, user, null, newAction, null,
                                pInstanceKey, sInstanceKey.intValue());
                    }
                    // The finish step always runs for every created action. It receives the
                    // current time when the action is in a finish state and null otherwise.
                    Timestamp timestamp = newAction.isFinishState() ? new Timestamp(System.currentTimeMillis()) : null;
                    updateActionActualFinish(newAction, timestamp);
                    this.createActionLuceneIndexes(company, newAction);
                    // Email failure is logged at warn level and does not stop the remaining
                    // actions.
                    try {
                        this.notifierIF.emailMarsActionAssignNotification(company, user,
                                parentIssue.getIssueObjKey(), newActionObjKey);
                    } catch (Exception e) {
                        LOGGER.warn("Error happens while mail assign notification of MarsAction", e);
                    }
                }
            }
            return resultKeyMap.values();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	
	final void createIssueLuceneIndexes(Company company, Issue issue)
	{
		if(null == issue)
			return;
		
		//	try to get the create time
		CtuDate cDate = new CtuDate();
		try
		{
			// The index date is the creation time in the company's time zone. If it cannot be
			// built, setToToday is called on the default CtuDate instead.
			cDate = new CtuDate(issue.getCreatedAt(), company.getTimeZone());
		}
		catch( Exception e )
		{
			cDate.setToToday();
		}
		
		// 18 = issue search index type
		searchIF.createSearchIndex(company, 18, issue, cDate.getYYYYMMDD(), 0);
	}

	
	private void createActionLuceneIndexes(Company company, Action action)
	{
		if(null == action)
			return;
		
		//	try to get the create time
		CtuDate cDate = new CtuDate();
		try
		{
			cDate = new CtuDate(action.getCreatedAt(), company.getTimeZone());
		}
		catch( Exception e )
		{
			cDate.setToToday();
		}
		
		// 19 = action search index type
		searchIF.createSearchIndex(company, 19, action, cDate.getYYYYMMDD(), 0);
	}

	
	private void createMeetingDiscussionLuceneIndexes(Company company, MeetingDiscussion discussion)
	{
		if(null == discussion)
			return;

		// 20 = meeting discussion search index type
		searchIF.createSearchIndex(company, 20, discussion, 0, 0);
	}

	
	private void createMeetingInstanceLuceneIndexes(Company company, MeetingInstanceBase instance)
	{
		if(null == instance)
			return;

		// 21 = meeting instance search index type
		searchIF.createSearchIndex(company, 21, instance, 0, 0);
	}

	
	private void createMeetingInstanceLuceneIndexesByMinutes(Company company, MeetingInstance instance)
	{
		// Unlike the other index helpers, this one has no null check, so a null instance fails
		// here. It indexes the base instance under type 21.
		MeetingInstanceBase instanceBase = instance.getMeetingInstanceBase();
		searchIF.createSearchIndex(company, 21, instanceBase, 0, 0);
	}

	@Override
	public void checkProcessInstanceExist(Company company, User user, List<FormSetting> allFsList) throws ValidationException {
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		for (FormSetting childFs : allFsList) {
			// A key of 0, or a missing key, means the form has no process, so the form is skipped.
			int processInstanceKey = childFs.getInt("process_instance_key", 0);
			if (processInstanceKey > 0) {
				try {
					ProcessInstance p = taskFlowIF.loadProcessInstance(company.getCompanyKey(), processInstanceKey);
					// A null instance means the process is gone. The issue's summary is looked up
					// so the message names which issue is affected.
					if (p == null) {
						int issueObjKey = childFs.getInt("issueObjKey", -1);
						Issue issue = getIssue(issueObjKey);
						ve.addMessage(issue.getSummary() + " " + rb.getString("wm.label.process_already_revoked"));
					}
				} catch(Exception e) {
					LOGGER.error("fail to check process instance " + processInstanceKey, e);
					ve.addMessage(rb.getString("wm.label.process_already_revoked"));
				}
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Loads the state instance that the issue references and resets the issue's task flow from it.
	 * It then writes a localized reset message as a mod log through the retry aspect. The proj
	 * argument is only forwarded, and joinPoint is never read.
	 */
	@Override
	@Transactional
	public void resetIssueProcess(Company company, User user, Project proj,
			Issue issue)
	    throws ServerException {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			LOGGER.info("reset issue {} process", Integer.valueOf(issue.getIssueObjKey()));
			// resetTaskFlow receives this instance together with the project and the issue, so it
			// has to be loaded first.
			StateInstance si = this.taskFlowIF.loadStateInstance(company.getCompanyKey(),
					issue.getWorkflowStateInstanceKey());
			this.taskFlowIF.resetTaskFlow(company, user.getUserKey(), proj, issue, si);
			StringBuilder log = new StringBuilder();
			// The message text comes from the acting user's resource bundle and becomes the reason
			// of the mod log.
			LogUtil.addLogMsg(log, rb.getString("wm.label.mars_issue_reset"));
			// write the mod log through the transaction retry aspect
			// args follows createMarsModLogs' parameter order (companyKey, userKey, marsObjKey,
			// reason), with the issue object key standing as the mars object key.
			// This layout matches createMarsModLogs_aroundBody214: this twice (as this and
			// target), the three boxed ints, the reason, and the join point last.
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issue.getIssueObjKey(), log);
		} catch (Throwable undeclared) {
			// Both task-flow and aspect failures end up here, whether checked or not.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Resolves the process and state instance keys, creating the instances when the issue has none
	 * yet. It then calls executeProcessAction with those keys, the instance map and the signature
	 * data built from the form's memo and signature_record_file values.
	 */
	@Override
	@Transactional(rollbackFor = Throwable.class)
	public void executeIssueProcessAction(Company company, User user,
			Issue newIssue, FormSetting fs, int workflowStateKey, int workflowStateInstanceKey,
			boolean isMeetingDiscussionMode)
	    throws ServerException, ValidationException {
		try {
			int pInstanceKey = newIssue.getProcessInstanceKey();
			int sInstanceKey = workflowStateInstanceKey;
			Map instanceMap = new HashMap<>();
			// issue not yet bound to a process instance: create the instances first
			if (newIssue.getProcessKey() > 0 && workflowStateKey > 0 && pInstanceKey == 0 && sInstanceKey == 0) {
				LOGGER.info("create process instance");
				pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company,
						newIssue.getProcessKey(), newIssue, instanceMap, newIssue.getCreatedBy());
				// The state instance key is looked up under workflowStateKey, and it stays 0 when
				// there is no entry. instanceMap also goes to executeProcessAction and is empty
				// when nothing was created here.
				sInstanceKey = (Integer) instanceMap.getOrDefault(workflowStateKey, 0);
			}
			// Calling equalsIgnoreCase on the literal copes with a missing value: a null editFlag
			// gives false, so a signature record is passed.
			boolean editFlag = "Y".equalsIgnoreCase(fs.getValue("editFlag"));
			JSONObject signatureRecordData = new JSONObject();
			// With org.json, putting a null value removes the key, so absent form fields are
			// simply left out of the record.
			signatureRecordData.put("memo", fs.getValue("memo"));
			signatureRecordData.put("signature_record_file", fs.getValue("signature_record_file"));
			// an edit does not record a signature
			this.taskFlowIF.executeProcessAction(fs, company, user, null, newIssue, null, pInstanceKey,
					sInstanceKey, isMeetingDiscussionMode, null, null, instanceMap,
					!editFlag ? signatureRecordData : null);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Reads the state keys from the form, where a missing value defaults to 0, and dispatches on
	 * workflowStateInstanceKey. -777 converts the request into an added counter sign, -7771
	 * performs a counter sign by the receiving user, -771 records a process executor's comment,
	 * and any other value runs the normal process action when the issue qualifies.
	 */
	@Override
	@Transactional(rollbackFor = Throwable.class)
	public boolean executeIssueProcessOrAddCounterSign(Company company,
			User user, Issue newIssue, FormSetting fs, boolean isMeetingDiscussionMode)
	    throws ServerException, ValidationException {
		try {
			fs.getInt("process_instance_key", 0);
			int workflowStateKey = fs.getInt("workflow_state_key", 0);
			int workflowStateInstanceKey = fs.getInt("workflow_state_instance_key", 0);
			if (workflowStateInstanceKey == -777) {
				LOGGER.info("add counter sign");
				this.taskFlowIF.convertObjToExecuteCounterSign(fs, company, user, newIssue);
			} else {
				if (workflowStateInstanceKey == -7771) {
					LOGGER.info("do counter sign");
					String memo = fs.getValue("memo");
					// The issue keys passed here come from the issue itself, not from the form,
					// together with the literal "I".
					this.taskFlowIF.doCounterSignByToUser(company, user, memo, newIssue.getIssueObjKey(), "I",
							newIssue.getRootObjKey(), newIssue.getProcessKey(), newIssue.getProcessInstanceKey(),
							newIssue.getWorkflowStateKey(), newIssue.getWorkflowStateInstanceKey(), fs);
					// This is the only path that returns false. Every other branch returns true,
					// including the case where no branch acts.
					return false;
				}
				if (workflowStateInstanceKey == -771) {
					LOGGER.info("\u6d41\u7a0b\u57f7\u884c\u8005\u63d0\u4f9b\u610f\u898b");
					String memo = fs.getValue("memo");
					this.taskFlowIF.processSignatureRecordForCommentByProcessExecutor(newIssue, company, user, memo);
				} else if (newIssue.getProcessKey() > 0 && workflowStateKey > 0
						|| newIssue.getProcessInstanceKey() > 0 && workflowStateInstanceKey > 0) {
					// Because && binds tighter than ||, this branch runs when either the issue has
					// a process key and the form gives a positive state key, or the issue has a
					// process instance and the form gives a positive state instance key. For
					// example, process key 0, process instance 9 and state instance 40 qualify.
					LOGGER.info("execute issue process action");

					// run the process action through the transaction retry aspect
					// args follows executeIssueProcessAction's parameter order, so ajc$tjp_77
					// describes that call. The closure array adds this twice at the front and the
					// join point at the end.
					executeIssueProcessAction(company, user, newIssue, fs, workflowStateKey, workflowStateInstanceKey, isMeetingDiscussionMode);
				}
			}
			return true;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	public void restoreHoliday(Company company, User user, Issue issue) {
		try {
			int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
			// Only root objects of type 21 are handled. Any other type is logged as a warning and
			// the method returns with no change.
			if (rootObjType != 21) {
				LOGGER.warn("issue is not worksheet issue");
				return;
			}

			try {
				WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
				WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
				if (!workSheetBase.isLeaveManageWorkSheet()) {
					LOGGER.warn("worksheet is not for leave management");
					return;
				}
				int workflowStateInstanceKey = issue.getWorkflowStateInstanceKey();
				// Without a state instance there is nothing to restore, so the method returns
				// early.
				if (workflowStateInstanceKey <= 0) {
					LOGGER.warn("current issue does not have state instance");
					return;
				}

				// Finds the leave record linked to this leave issue. The record's balances, read
				// into the maps below, are what get adjusted.
				int recordIssueObjKey = workSheetDaoIF.getLeaveRecordIssueKeyByLeaveIssue(issue.getIssueObjKey());
				Issue record = workSheetIssueIF.getWorkSheetIssue(recordIssueObjKey);
				LeaveManageCommon leaveManageCommon = new LeaveManageCommon();
				Map holidayMap = leaveManageCommon.initHolidayMap(record);
				Map holidayCanUseMap = leaveManageCommon.initHolidayCanUseMap(recordIssueObjKey, holidayMap);
				Map holidayUsedMap = leaveManageCommon.initHolidayUsedMap(recordIssueObjKey, holidayMap);
				String issueHolidayType = leaveManageCommon.getHolidayType(issue.getUdaValue(0));
				float issueLeaveHour = leaveManageCommon.verifyHolidayHoursForLeaveManage(issue.getUdaValue(5));

				LOGGER.info("leave issueObjKey: {}, record issueObjKey: {}", issue.getIssueObjKey(), recordIssueObjKey);
				LOGGER.info("type: {}", issueHolidayType);
				LOGGER.info("can use: {}", holidayCanUseMap);
				LOGGER.info("used: {}", holidayUsedMap);

				// Hours go back to the balance. For example, can-use 16.0 and used 8.0 with a
				// leave of 4.0 become 20.0 and 4.0. A holiday type missing from either map causes
				// a NullPointerException, which the inner catch logs.
				float holidayCanUse = (Float)((Map)holidayCanUseMap.get(issueHolidayType)).get(recordIssueObjKey) + issueLeaveHour;
				float holidayUsed = (Float)((Map)holidayUsedMap.get(issueHolidayType)).get(recordIssueObjKey) - issueLeaveHour;
				((Map)holidayCanUseMap.get(issueHolidayType)).put(recordIssueObjKey, holidayCanUse);
				((Map)holidayUsedMap.get(issueHolidayType)).put(recordIssueObjKey, holidayUsed);

				// Only the changed entries, built from both maps for this record, are written
				// back.
				Map updateHolidayMap = leaveManageCommon.getUpdateHolidayMap(recordIssueObjKey, holidayCanUseMap, holidayUsedMap);
				LOGGER.info("restore holiday values: {} for issue {} {} for {} {}", updateHolidayMap, issue.getIssueObjKey(), issue.getSummary(), record.getIssueObjKey(), record.getSummary());
				workSheetIssueIF.updateCanUseHolidayForLeaveManage(updateHolidayMap, company.getCompanyKey(), recordIssueObjKey);

				CtuResourceBundle rb = user.getResourceBundle();
				String holidayTypeText = issue.getUdaValue(0);
				// Strips one leading and one trailing comma, so ",Annual," becomes "Annual". An
				// empty value throws here, and the catch below logs it, so the log entry is then
				// not written.
				if (holidayTypeText.charAt(0) == ',') {
					holidayTypeText = holidayTypeText.substring(1);
				}
				if (holidayTypeText.charAt(holidayTypeText.length() - 1) == ',') {
					holidayTypeText = holidayTypeText.substring(0, holidayTypeText.length() - 1);
				}
				// English adds a space after the cancel label and after the hours value. This
				// gives "* label type value hour" in English and "* labeltype valuehour" in other
				// locales.
				boolean extraSpace = Locale.ENGLISH.equals(rb.getLocale());
				String log = String.format("* %s%s %s%s", rb.getString("msg.log.leave.manage.cancel") + (extraSpace ? " " : ""), holidayTypeText, issue.getUdaValue(5) + (extraSpace ? " " : ""), rb.getString("msg.log.leave.manage.hour"));
				// write the cancellation log to the leave record issue through the transaction retry aspect
				// The int the aspect returns is unboxed but not used.
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), recordIssueObjKey, log);
			} catch(Exception e) {
				// Catching here keeps a failed restore from reaching the caller's flow. Changes
				// made before the failure, such as the balance update, are not undone by this
				// method.
				LOGGER.error("fail to restore holiday", e);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Must be called while transaction synchronization is active, because Spring's
	 * registerSynchronization throws IllegalStateException otherwise.
	 */
	public void handleIssueStateChange(final Company company, final User user, final Issue newIssue, final Issue oldIssue, FormSetting<?> childFs) {
		// for "S" processing mode, run the triggers after commit when the issue state changes
		if ("S".equals(oldIssue.getIssueTypeProcessingMode()) && 
				oldIssue.getIssueStateKey() != childFs.getInt("issue_state_key", 0, oldIssue.getIssueStateKey())){
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				// afterCommit runs only once the transaction has committed, so the issue is read
				// again by key to pass its committed state, with the old issue as the previous
				// state.
				public void afterCommit() {
					try {
						ProjectBase projectBase = getProjectBase(company.getCompanyKey(), oldIssue.getRootObjKey());
						if (projectBase != null && projectBase.isTriggerEnabled() && _app.isTriggerEnabled()) {
							LOGGER.info("trigger after state change: {}", newIssue.getIssueObjKey());
							Project instantProject = new Project(projectBase);
							triggerIF.passTriggers(getIssue(newIssue.getIssueObjKey()), oldIssue, company.getCompanyKey(), instantProject, user);
						}
					} catch (Exception e) {
						LOGGER.error("fail to passTrigger for mars Issue", e);
					}
				}
			});
		}
	}

    /**
     * SneakyThrows lets checked exceptions from the helper and DAO calls leave this method without
     * a throws clause.
     */
    @SneakyThrows
    @Override
    @Transactional
    public Collection<Integer> batchUpdateMarsIssue(final Company company, final User user, final Project proj,
                                                    final List<FormSetting> allFsList,
                                                    final MeetingDiscussion meetingDiscussion,
                                                    boolean isBatch)
        throws ServerException, ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();
        // Holds each issue as it was before any write. Later passes read the old values from here
        // rather than the database, so the comparisons see the true before-state.
        Map<Integer, Issue> oldIssueMap = new HashMap<>();

        // Obtain the original data of all the issues before update in advance and save it to oldIssueMap.
        if (allFsList == null) {
            // A null list returns the empty key set and nothing else runs, not even event sync or
            // triggers.
            return oldIssueMap.keySet();
        }
        for (FormSetting childFs : allFsList) {
            // A missing issueObjKey defaults to -1, which the check below skips. A row without a
            // key is therefore ignored in every pass.
            int issueObjKey = childFs.getInt("issueObjKey", -1);
            Issue oldIssue = null;
            // Keys that getIssue cannot find are never put in the map, so all later passes skip
            // them too.
            if (issueObjKey >= 0 && (oldIssue = getIssue(issueObjKey)) != null) {
                oldIssueMap.put(issueObjKey, oldIssue);
            }
        }

        //1. the first step is to update all the attributes, not the issue's process or memo.
        MarsModule marsModule = getMarsModule(company);
        // Caches the UDA order list per issue type, so each type is fetched from the module once
        // per call. It is keyed by the snapshot's issue type, not the edited issueTypeKey.
        Map<Integer, List> udaDefs = new HashMap<>();
        for (FormSetting childFs : allFsList) {
            int issueObjKey = childFs.getInt("issueObjKey", -1);
            Issue oldIssue = null;
            if (issueObjKey >= 0 && (oldIssue = oldIssueMap.get(issueObjKey)) != null) {
                // Each field takes the form value when present and otherwise keeps the snapshot
                // value. An untouched field is written back unchanged.
                String summary = childFs.getValue("summary", oldIssue.getSummary());
                String description = childFs.getValue("description", oldIssue.getDescription());
                int issueTypeKey = childFs.getInt("issue_type_key", 0, oldIssue.getIssueTypeKey());
                int ownerKey = childFs.getInt("owner_key", 0, oldIssue.getOwnerKey());
                int managerKey = childFs.getInt("manager_key", 0, oldIssue.getManagerKey());
                int priority = childFs.getInt("priority", 0, oldIssue.getPriority());

                // A null date becomes 0 so it can serve as the default. The call below turns any
                // value not above 0 back into null, so a null plan start stays null.
                long oldPlanStart = (oldIssue.getPlanStart() != null) ? oldIssue.getPlanStart().getTime() : 0;
                long planStart = childFs.getLong("plan_start", 0, oldPlanStart);
                long oldPlanFinish = (oldIssue.getPlanFinish() != null) ? oldIssue.getPlanFinish().getTime() : 0;
                long planFinish = childFs.getLong("plan_finish", 0, oldPlanFinish);
                long oldActualFinish = (oldIssue.getActualFinish() != null) ? oldIssue.getActualFinish().getTime() : 0;
                long actualFinish = childFs.getLong("actual_finish", 0, oldActualFinish);

                int issueStateKey = childFs.getInt("issue_state_key", 0, oldIssue.getIssueStateKey());
                int processKey = childFs.getInt("process_key", 0, oldIssue.getProcessKey());
                String visibility = childFs.getValue("visibility", oldIssue.getVisibility());
                String solution = childFs.getValue("solution", oldIssue.getSolution());
                String knowledges = childFs.getValue("knowledges", oldIssue.getKnowledgeType());
                knowledges = udaIF.makeMultipleSelectionString(knowledges);
                // Form UDA values, when present, replace the whole array; there is no per-slot
                // merge with the old values.
                String[] udaValues = (childFs.getObject("udaValues") == null) ? oldIssue.getUdaValues() : (String[]) childFs.getObject("udaValues");
                // Copies the array so that preprocessUDAData works on a fresh array rather than
                // the one held by the snapshot or the form.
                udaValues = Arrays.copyOf(udaValues, udaValues.length);
                List udas = udaDefs.computeIfAbsent(oldIssue.getIssueTypeKey(), key -> marsModule.getMarsAttributeByIssueTypeKey(key).getMarsUda().getAllUdaOrder(key));
                preprocessUDAData(company, udas, issueObjKey, oldIssue.getRootObjKey(), oldIssue, udaValues);
                MarsDao.updateIssue(issueObjKey, priority, summary, ownerKey, managerKey,
                        (planStart > 0) ? new Timestamp(planStart) : null,
                        (planFinish > 0) ? new Timestamp(planFinish) : null,
                        (actualFinish > 0) ? new Timestamp(actualFinish) : null,
                        issueTypeKey, visibility, knowledges, processKey, issueStateKey,
                        udaValues, description, solution, "");
            }
        }

        //2. the second step is to update all the issue process, memo. obtain the latest issue list.
        List<Issue> oldIssueList = new ArrayList<>();
        // Kept in step with oldIssueList: index i of both lists is the same issue. Event sync and
        // triggers depend on that pairing.
        List<Issue> newIssueList = new ArrayList<>();
        String linkedModLogKeys = (meetingDiscussion != null) ? meetingDiscussion.getIssueModLogKeys() : null;
        for (FormSetting childFs : allFsList) {
            int issueObjKey = childFs.getInt("issueObjKey", -1);
            Issue oldIssue = null;
            if (issueObjKey >= 0 && (oldIssue = oldIssueMap.get(issueObjKey)) != null) {
                // Reread after pass 1, so newIssue already carries the attributes written above.
                Issue newIssue = getIssue(issueObjKey);

                String memo = childFs.getValue("memo");
                String memoPrefix = childFs.getValue("memoPrefix");
                // Only the exact string "1" resets the issue; a missing value defaults to "0" and
                // takes the normal update path.
                String isResetIssue = childFs.getValue("is_reset_issue", "0");
                boolean isMeetingDiscussionMode = meetingDiscussion != null;
                String[] formUDAValues = (childFs.getObject("udaValues") == null) ? null : (String[]) childFs.getObject("udaValues");
                if (isResetIssue.equals("1")) { //reset this issue.
                    resetIssueProcess(company, user, proj, newIssue);
                }
                // Logs the changes written in pass 1; in discussion mode the state change is
                // logged with the meeting discussion below instead.
                makeMarsIssueModLogs(company, user, oldIssue, newIssue, formUDAValues, isMeetingDiscussionMode);
                // runs the process step, counter sign or comment that the form names, on the issue
                // as pass 1 and the reset left it; a counter-sign reply (false) has written the memo
                boolean isNeedUpdateMemo = executeIssueProcessOrAddCounterSign(company, user, getIssue(issueObjKey), childFs, isMeetingDiscussionMode);

                // Reread again because the reset or update calls changed the stored issue. The
                // checks below must compare against the latest state.
                newIssue = getIssue(issueObjKey);

                if (isMeetingDiscussionMode) { //create an issue mod log in resolution page.
                    StringBuilder log = new StringBuilder();
                    if (isIssueStateChanged(oldIssue, newIssue)) {
                        String oldProcess = oldIssue.getStateName();
                        // A state that became empty is logged as a reset label rather than an
                        // old-to-new change.
                        if (isIssueStateEmpty(newIssue)) { //to reset the issue. Issue process is none.
                            LogUtil.addLogMsg(log, rb.getString("wm.label.mars_issue_reset"));
                        } else {
                            String newProcess = newIssue.getStateName();
                            LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldProcess, newProcess, rb, true);
                        }
                    }
                    // The log stays empty when the state did not change. In that case no mod log
                    // is created and the meeting discussion is left as it was.
                    if (log.length() > 0) {
                        int issueModLogKey = createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, log);
                        // Appends with a comma. For example, stored keys "12,15" and a new key 20
                        // give "12,15,20".
                        String modLogKeys = linkedModLogKeys + "," + issueModLogKey;
                        linkedModLogKeys = modLogKeys;
                        // append the new mod log key to the meeting discussion
                        updateMeetingResolution(company, meetingDiscussion.getMeetingDiscussionID(), meetingDiscussion.getResolution(), meetingDiscussion.getNote(), modLogKeys);
                    }
                }

                if (isNeedUpdateMemo) {
                    updateIssueMemoForProcessOrState(company, user, oldIssue, newIssue, memo, memoPrefix);
                }
                LOGGER.info("here to check issue state change : " + isIssueStateChanged(oldIssue, newIssue));
                // The action's actual finish is recalculated only when the state changed between
                // the snapshot and the reread.
                if (isIssueStateChanged(oldIssue, newIssue)) { //issue state changed.
                    Timestamp actionFinish = newIssue.calculateActualFinish();
                    updateIssueActualFinish(newIssue, actionFinish);
                }
                // An error code of 1 is cleared in the database after the issue has been
                // processed.
                if (newIssue.getErrorCode() == 1) {
                    MarsDao.resetIssueErrorCode(newIssue.getIssueObjKey());
                }
                createIssueLuceneIndexes(company, newIssue);
                // An email failure is logged and swallowed so the remaining issues still get
                // processed. The push notification below has no such guard.
                try {
                    notifierIF.emailMarsIssueAssignNotification(company, user, proj, issueObjKey, oldIssue.getOwnerKey() != newIssue.getOwnerKey(), oldIssue.getManagerKey() != newIssue.getManagerKey());
                } catch (Exception e) {
                    LOGGER.error("fail to send mars issue assignment notification", e);
                }
                // Receives the module fetched once before pass 1, shared by every issue in the
                // loop.
                issuePushNotificationIF.sendUpdateIssueAssignmentNotification(marsModule, company, oldIssue, newIssue, user);

                // Added only after all per-issue work succeeded, keeping the two lists the same
                // length.
                oldIssueList.add(oldIssue);
                newIssueList.add(newIssue);
            }
        }

        //3. the last step is the event sync and the trigger start.
        eventIF.scheduleIssueEventSync(company, user, oldIssueList, newIssueList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()), true);
        // The non-batch path passes only the first pair. It needs at least one processed issue,
        // otherwise get(0) throws IndexOutOfBoundsException.
        if (!isBatch) {
            // not a batch: only the first issue.
            startProjectTriggers(company.getCompanyKey(), user, proj, newIssueList.get(0), oldIssueList.get(0));
        } else {
            startProjectTriggers(company.getCompanyKey(), user, proj, newIssueList, oldIssueList);
        }
        // Returns the keys of issues that were found, including ones whose rows changed nothing.
        return oldIssueMap.keySet();
    }

	@Override
	public boolean isIssueStateChanged(Issue oldIssue, Issue newIssue) {
		// The XOR is true when exactly one side is null. For example, old null and new present
		// counts as a change, while both null falls through and returns false.
		if ((oldIssue != null) ^ (newIssue != null)) {
			return true;
		}
		if (oldIssue != null) {
			// Any difference in the issue state, workflow state or workflow state instance key
			// counts as a change.
			return oldIssue.getIssueStateKey() != newIssue.getIssueStateKey()
				|| oldIssue.getWorkflowStateKey() != newIssue.getWorkflowStateKey()
				|| oldIssue.getWorkflowStateInstanceKey() != newIssue.getWorkflowStateInstanceKey();
		}
		return false;
	}

	/**
	 * A null issue counts as empty. Otherwise all three state keys must be 0.
	 */
	private boolean isIssueStateEmpty(Issue issue) {
		if (issue == null) {
			return true;
		}
		return issue.getIssueStateKey() == 0 &&
			issue.getWorkflowStateKey() == 0 &&
			issue.getWorkflowStateInstanceKey() == 0;
	}

	/**
	 * Runs the batch update in three passes over the same form list: snapshot the old actions,
	 * write the general fields, then apply workflow and side effects. A null list returns an empty
	 * key set and touches nothing. Any Throwable leaves through rethrow$, so checked exceptions
	 * can escape a method that declares none.
	 */
	@Override
	@Transactional(rollbackFor = Throwable.class)
	public Collection<Integer> batchUpdateMarsAction(Company company, User user, List allFsList)
	    throws ServerException, ValidationException {
		try {
			CtuResourceBundle rb = user.getResourceBundle();

			// Maps actionObjKey to the Action as loaded before any write. The later passes act
			// only on keys found here, so a form with no key (default -1) or with an unknown key
			// is ignored in every pass.
			Map oldActionMap = new HashMap();
			if (allFsList == null)
				return oldActionMap.keySet();

			// remember the current state of every action in the form
			for (Iterator it = allFsList.iterator(); it.hasNext();) {
				FormSetting childFs = (FormSetting) it.next();
				// A duplicate key is loaded again and overwrites the entry with an equal pre-write
				// snapshot, but passes two and three still process that form twice.
				int actionObjKey = childFs.getInt("actionObjKey", -1);

				Action oldAction = null;
				if (actionObjKey >= 0 && (oldAction = this.getAction(actionObjKey)) != null) {
					oldActionMap.put(actionObjKey, oldAction);
				}
			}

			// Update general mars action first (generic: summary, plan start,
			// plan_finish....)
			for (Iterator it = allFsList.iterator(); it.hasNext();) {
				FormSetting childFs = (FormSetting) it.next();
				int actionObjKey = childFs.getInt("actionObjKey", -1);

				Action oldAction = null;
				if (actionObjKey >= 0 && (oldAction = (Action) oldActionMap.get(actionObjKey)) != null) {

					// update form value
					String summary = childFs.getValue("summary", oldAction.getSummary());
					String description = childFs.getValue("description", oldAction.getDescription());
					int ownerKey = childFs.getInt("owner_key", 0, oldAction.getOwnerKey());
					// A null plan date becomes 0 so it can pass through getLong. A result of 0 or
					// less is stored as null: an old null plan start with no form value gives 0
					// and stays null.
					long oldPlanStart = oldAction.getPlanStart() != null ? oldAction.getPlanStart().getTime() : 0;
					long planStart = childFs.getLong("plan_start", 0, oldPlanStart);
					long oldPlanFinish = oldAction.getPlanFinish() != null ? oldAction.getPlanFinish().getTime() : 0;
					long planFinish = childFs.getLong("plan_finish", 0, oldPlanFinish);
					int actionStateKey = childFs.getInt("action_state_key", 0, oldAction.getActionStateKey());

					// The flag tells makeMemoString whether the old action already has a non-blank
					// memo; the trimmed length must be above 0.
					String memo = this.makeMemoString(company, user, childFs.getValue("memo"), oldAction.getMemo().trim().length() > 0);

					// The actual finish and archive flag are copied from the old action, because
					// the finish date is set in the third pass only when the state changes.
					this.MarsDao.updateAction(actionObjKey, summary, description, actionStateKey, ownerKey,
							planStart > 0 ? new Timestamp(planStart) : null, planFinish > 0 ? new Timestamp(planFinish) : null,
							oldAction.getActualFinish(), memo, oldAction.getIsArchivedFlag());
				}
			}

			// Exec action base on process flow
			for (Iterator it = allFsList.iterator(); it.hasNext();) {
				FormSetting childFs = (FormSetting) it.next();
				int actionObjKey = childFs.getInt("actionObjKey", -1);

				Action oldAction = null;
				if (actionObjKey >= 0 && (oldAction = (Action) oldActionMap.get(actionObjKey)) != null) {

					// Reloaded so the change log compares the snapshot with the values written in
					// the second pass.
					Action newAction = this.getAction(actionObjKey);

					int processKey = childFs.getInt("process_key", 0);
					int workflowStateKey = childFs.getInt("workflow_state_key", 0);
					int workflowStateInstanceKey = childFs.getInt("workflow_state_instance_key", 0);
					String isResetAction = childFs.getValue("is_reset_action");

					this.makeMarsActionModLogs(company, user, oldAction, newAction);

					// A reset wins over any process or state keys sent in the same form.
					if (isResetAction.equals("Y")) {
						// Reset action
						StateInstance si = this.taskFlowIF.loadStateInstance(company.getCompanyKey(), newAction.getWorkflowStateInstanceKey());
						this.taskFlowIF.resetTaskFlow(company, user.getUserKey(), null, newAction, si);

						StringBuilder log = new StringBuilder();
						LogUtil.addLogMsg(log, rb.getString("wm.label.mars_action_reset"));

						// createMarsModLogs, run through the retry aspect
						// The closure holds this twice, then the boxed companyKey, userKey, action
						// key, the log buffer and the join point, in the same order as the
						// createMarsModLogs_aroundBody parameters.
						// The int returned by the retried createMarsModLogs is unboxed and not
						// used.
						createMarsModLogs(company.getCompanyKey(), user.getUserKey(), actionObjKey, log);

					} else if ((processKey > 0 && workflowStateKey > 0)
							|| (newAction.getProcessInstanceKey() > 0 && workflowStateInstanceKey > 0)) {
						// The workflow runs when the form names a process and state to start, or
						// when the action already has a process instance and the form names a
						// state instance. Example: process_key 0 and workflow_state_key 0,
						// existing instance 12 and workflow_state_instance_key 30 run state
						// instance 30 in instance 12 with an empty map.
						int pInstanceKey = newAction.getProcessInstanceKey();
						Integer sInstanceKey = workflowStateInstanceKey;

						// create all process instances
						Map instanceMap = new HashMap();
						// Starting a new process replaces both keys. The instance map passed to
						// createAllProcessInstanceObjByProcess is then looked up by the form's
						// workflow_state_key, and a state with no entry gives 0.
						if (processKey > 0 && workflowStateKey > 0) {
							pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, newAction, instanceMap,
									user.getUserKey());
							sInstanceKey = (Integer) instanceMap.get(workflowStateKey);
							if (sInstanceKey == null)
								sInstanceKey = 0;
						}

						this.taskFlowIF.executeProcessAction(null, company, user, null, newAction, null, pInstanceKey, sInstanceKey, false, null,
								null, instanceMap, null);
					}

					// Reloaded again because the reset or workflow step can change the state and
					// owner that the next steps compare.
					newAction = this.getAction(actionObjKey);

					// create finish date:
					if (this.isActionStateChanged(oldAction, newAction)) {
						// Now is passed when the new state is a finish state, otherwise null. The
						// write goes through the retry aspect with join point ajc$tjp_90.
						Timestamp timestamp = newAction.isFinishState() ? new Timestamp(System.currentTimeMillis()) : null;
						updateActionActualFinish(newAction, timestamp);
					}

					// Create lucene index to Mars action
					this.createActionLuceneIndexes(company, newAction);

					// send mail notification to new owner
					if (oldAction.getOwnerKey() != newAction.getOwnerKey()) {
						// A mail failure is only logged as a warning, so it does not stop the loop
						// or leave the method.
						try {
							this.notifierIF.emailMarsActionAssignNotification(company, user, newAction.getIssueObjKey(), actionObjKey);
						} catch (Exception ex) {
							LOGGER.warn("Error occurs while mail Mars Action assign notification mail, but ignored", ex);
						}
					}

				}
			}

			// The key set is a view of the HashMap, so its order is unspecified; it holds every
			// action found in the first pass.
			return oldActionMap.keySet();
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Uses the same rule as isIssueStateChanged, but for actions: exactly one null means changed,
	 * both null means unchanged, otherwise any of the three keys differing means changed.
	 */
	private boolean isActionStateChanged(Action oldAction, Action newAction) {
		if ((oldAction != null) ^ (newAction != null)) {
			return true;
		}
		if (oldAction != null && newAction != null) {
			return oldAction.getActionStateKey() != newAction.getActionStateKey()
				|| oldAction.getWorkflowStateKey() != newAction.getWorkflowStateKey()
				|| oldAction.getWorkflowStateInstanceKey() != newAction.getWorkflowStateInstanceKey();
		}
		return false;
	}

	/**
	 * Builds one change log for an issue by comparing old and new field by field, with labels
	 * taken from the module's MarsBia for the new issue's type. The log is stored through
	 * createMarsModLogs only when text was added. The module and knowledge root are loaded before
	 * the null check, so they are fetched even when nothing is logged.
	 */
	@Override
	@Transactional
	public void makeMarsIssueModLogs(Company company, User user, Issue oldIssue,
			Issue newIssue, String[] formUDAValue, boolean isIgnoreStateChangeLog)
	    throws ServerException {
		try {
			CtuResourceBundle rb = user.getResourceBundle();

			// getMarsModule, run through the retry aspect
			MarsModule mm = getMarsModule(company);
			MarsBia marsBia = mm.getMarsBia();

			KnowledgeRoot knowledgeRoot = this.knowledgeIF.getKnowledgeRoot(company);

			// Without both issues there is nothing to compare, and the method returns before any
			// log text is built.
			if (oldIssue == null || newIssue == null)
				return;

			StringBuilder logs = new StringBuilder();
			// Each label comes from getBiaName with the new issue's type key and a numeric field
			// code; the codes are passed as they stand.
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6000),
					oldIssue.getSummary(), newIssue.getSummary(), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6015),
					oldIssue.getDescription(), newIssue.getDescription(), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6002),
					oldIssue.getIssueType(), newIssue.getIssueType(), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6005),
					oldIssue.getPriorityName(), newIssue.getPriorityName(), rb, true);
			// Owners and managers are compared by display name, and dates by text formatted in the
			// company's locale and time zone.
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6003),
					this.userIF.getUserDisplayName(oldIssue.getOwnerName(), oldIssue.getOwnerID()),
					this.userIF.getUserDisplayName(newIssue.getOwnerName(), newIssue.getOwnerID()), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6004),
					this.userIF.getUserDisplayName(oldIssue.getManagerName(), oldIssue.getManagerID()),
					this.userIF.getUserDisplayName(newIssue.getManagerName(), newIssue.getManagerID()), rb, true);
			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6010),
					CtuUtil.formatDateTime(oldIssue.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()),
					CtuUtil.formatDateTime(newIssue.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb,
					true);

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6011),
					CtuUtil.formatDateTime(oldIssue.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()),
					CtuUtil.formatDateTime(newIssue.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb,
					true);

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6012),
					CtuUtil.formatDateTime(oldIssue.getActualFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()),
					CtuUtil.formatDateTime(newIssue.getActualFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb,
					true);

			// When isIgnoreStateChangeLog is true, the state-name change is left out of this log.
			if (!isIgnoreStateChangeLog) {
				LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6018),
						oldIssue.getIssueStateName(), newIssue.getIssueStateName(), rb, true);
			}

			MarsUda marsUda = mm.getMarsUda();

			// gen UDA mod log
			String[] newUdaValues = new String[200];
			// Copies UDA slots 0 through 199 (200 values) from the new issue. generateUDAChangeLog
			// gets them along with the old issue, the form's values and the type's detail UDA
			// order, starting at 0.
			for (int uda = 0; uda <= 199; uda++) {
				newUdaValues[uda] = newIssue.getUdaValue(uda);
			}
			marsUda.generateUDAChangeLog(logs, oldIssue, 0, marsUda.getDetailUdaOrder(newIssue.getIssueTypeKey()),
					newUdaValues, formUDAValue, rb, newIssue.getIssueTypeKey());

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6019),
					knowledgeRoot.getKnowledgesNameByKnowledgesKey(oldIssue.getKnowledgeType()),
					knowledgeRoot.getKnowledgesNameByKnowledgesKey(newIssue.getKnowledgeType()), rb, true);

			LogUtil.makeChangeLog(logs, marsBia.getBiaName(newIssue.getIssueTypeKey(), 6013), oldIssue.getSolution(),
					newIssue.getSolution(), rb, true);

			// An empty buffer means no makeChangeLog call appended anything, so no log row is
			// written.
			if (logs.length() > 0) {
				// createMarsModLogs, run through the retry aspect
				// Same closure layout as the reset log in the batch update, with the issue key in
				// the marsObjKey slot.
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), newIssue.getIssueObjKey(), logs);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Compares an old and a new Action field by field and appends each change to one buffer
     * through LogUtil.makeChangeLog. It then stores the buffer under the new bean's action object
     * key, and only when something was appended. If either bean is null, it returns before any log
     * is built.
     */
    private void makeMarsActionModLogs(Company company, User user, Action oldBean, Action bean) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        if (oldBean == null || bean == null) {
            return;
        }
        StringBuilder logs = new StringBuilder();

        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_summary"), oldBean.getSummary(), bean.getSummary(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_description"), oldBean.getDescription(), bean.getDescription(), rb, true);
        // Owners are compared through their display names, so name and ID are resolved for both
        // beans before the comparison.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_owner"), userIF.getUserDisplayName(oldBean.getOwnerName(), oldBean.getOwnerID()), userIF.getUserDisplayName(bean.getOwnerName(), bean.getOwnerID()), rb, true);
        // Plan dates are formatted with the company's locale and time zone before they are passed,
        // so the log shows them as the company sees them.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_plan_start"), CtuUtil.formatDateTime(oldBean.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()), CtuUtil.formatDateTime(bean.getPlanStart(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_action_plan_finish"), CtuUtil.formatDateTime(oldBean.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), CtuUtil.formatDateTime(bean.getPlanFinish(), company.getHttpLanguage().getLocale(), company.getTimeZone()), rb, true);
        // Unlike the fields above, the state is logged only when the state keys differ, and it is
        // then shown by state name.
        if (oldBean.getActionStateKey() != bean.getActionStateKey()) {
            LogUtil.makeChangeLog(logs, rb.getString("wm.label.state"), oldBean.getStateName(), bean.getStateName(), rb, true);
        }

        // store the collected changes
        if (logs.length() > 0) {
            createMarsModLogs(company.getCompanyKey(), user.getUserKey(), bean.getActionObjKey(), logs);
        }
    }

	/**
	 * Loads the company setting. If loading throws a RuntimeException, it creates a setting with
	 * all four flags true and loads again. A second failure is not caught and propagates.
	 */
	@Transactional
	public MarsSetting getMarsSetting(int companyKey) {
		MarsSetting marsSetting = null;
		try {
			marsSetting = this.MarsDao.loadMarsSetting(companyKey);
		} catch (RuntimeException ex) {
			this.MarsDao.createMarsSetting(companyKey, true, true, true, true);
			marsSetting = this.MarsDao.loadMarsSetting(companyKey);
		}

		return marsSetting;
	}

	/**
	 * Loads the per-issue-type setting. On any Exception it copies the four notify and push flags
	 * from the company setting into a new per-type row, then loads again. Example: company flags
	 * Y, N, Y, Y create a row with true, false, true, true.
	 */
	@Override
	@Transactional
	public MarsSetting getMarsSetting(int companyKey, int issueTypeKey) {
		try {
			try {
				MarsSetting marsSetting = this.MarsDao.loadMarsSetting(companyKey, issueTypeKey);
				return marsSetting;
			} catch (Exception ex) {
				// A flag counts as true only when it equals exactly "Y"; any other value becomes
				// false.
				final String Y = "Y";

				// company default setting via getMarsSetting(int), run through the retry aspect
				// The company setting comes through the retry aspect, so it may itself create its
				// all-true default first.
				MarsSetting defaultMarsSetting = getMarsSetting(companyKey);

				this.MarsDao.createMarsSetting(companyKey, defaultMarsSetting.getNotifyIssueOwnerFlag().equals(Y),
						defaultMarsSetting.getNotifyIssueManagerFlag().equals(Y),
						defaultMarsSetting.getPushIssueOwnerFlag().equals(Y),
						defaultMarsSetting.getPushIssueManagerFlag().equals(Y), issueTypeKey);
				// A failure in the create or reload is outside the inner handler and leaves
				// through rethrow$.
				MarsSetting marsSetting = this.MarsDao.loadMarsSetting(companyKey, issueTypeKey);

				return marsSetting;
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    @Transactional
    public void createCompleteIssueType(Company company, FormSetting ajco, List priorityDefCache, List stateDefCache, List processCache) {
      //create IssueType
        String typeName = ajco.getValue("typeName");
        String typeDetail = ajco.getValue("typeDetail");
        // Both mode fields are trimmed before use, so a missing form value makes this line throw a
        // NullPointerException and the transaction rolls back.
        String processing_mode = ajco.getValue("processing_mode").trim();
        String process_key_str = ajco.getValue("processKey");
        String action_processing_mode = ajco.getValue("action_processing_mode").trim();
        String recordTimeSheet = ajco.getValue("issueTypeRecordTimeSheetRadio");
        String typeCodingStr = ajco.getValue("issueTypeCodingNo").trim();
        // One generated key serves as the type key, the sequence number and the parent key for
        // every BIA, priority, state and process row created below.
        int typeKey = genMarsKey();
        IssueType issuetype = new IssueType();
        issuetype.setCompanyKey(company.getCompanyKey());
        issuetype.setIssueTypeKey(typeKey);
        issuetype.setIssueTypeName(typeName);
        issuetype.setDescription(typeDetail);		
        issuetype.setIssueTypeSeqNo(typeKey);			
        // A new type always starts unarchived, non-deletable, without process substitution, with
        // property "U" and an empty feature type.
        issuetype.setIsArchivedFlag("N");
        issuetype.setCanBeDeletedFlag("N");
        issuetype.setProcessingMode(processing_mode);
        issuetype.setActionProcessingMode(action_processing_mode);
        issuetype.setIssueTypeCodingNo(typeCodingStr);
        issuetype.setRecordTimeSheet(recordTimeSheet);
        issuetype.setProcessSubstitution("N");
        issuetype.setProperty("U");
        issuetype.setFeatureType("");
        MarsDao.createIssueType(issuetype);
        // The default BIA definitions are written right after the type row, keyed by company and
        // the new type key.
        MarsBiaDefDao.createDefaultBiaDefs(company.getCompanyKey(), typeKey);  //create Issue Cfg default
        //create IssuePriority
        for (Iterator iter = priorityDefCache.iterator(); iter.hasNext(); ) {
            Map data = (Map) iter.next();
            String priorityName = (String) data.get("priorityName");
            String priorityDescription = (String) data.get("priorityDescription");
            String isArchivedFlag = (String) data.get("isArchivedFlag");
            createIssuePriorityByIssueTypeKey(company.getCompanyKey(), typeKey, priorityName, priorityDescription, isArchivedFlag);
        }
        //create IssueStateDef
        if (processing_mode.equals("S")) {
            for (Iterator iter = stateDefCache.iterator(); iter.hasNext(); ) {
                Map data = (Map) iter.next();
                String stateName = (String) data.get("stateName");
                String description = (String) data.get("description");
                String isFinishStateFlag = (String) data.get("isFinishStateFlag");
                String isTerminateStateFlag = (String) data.get("isTerminateStateFlag");
                createIssueStateDef(company.getCompanyKey(), typeKey, stateName, description, isFinishStateFlag, isTerminateStateFlag);
            }
        }
        //create IssueProcess
        if (processing_mode.equals("P")) {
            int defaultProcessKey = ajco.getInt("defaultProcess", 0);
            // For example, processKey "3,7" with defaultProcess 7 links process 3 as "N" and
            // process 7 as "Y"; a non-numeric token throws NumberFormatException and rolls
            // everything back.
            List processKeyList = CtuUtil.makeTokens(process_key_str, ",");
            for (Iterator iter = processKeyList.iterator(); iter.hasNext(); ) {
                String processKeyStr = (String) iter.next();
                int processKey = Integer.parseInt(processKeyStr);
                String isDefaultProcess = (defaultProcessKey == processKey) ? "Y" : "N";
                createIssueProcess(0, typeKey, processKey, isDefaultProcess, "Y");

            }
        }
        // Eviction runs only after all rows are written, so a later lookup reloads the company's
        // module with the new type.
        removeCachedMarsModule(company.getCompanyKey());
    }

    @Override
    public IssueType parseBasicIssueType(Company company, FormSetting<?> fs, User user, ValidationException ve) throws ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();
        // uploaded issue type files are kept under the company base directory
        String path = companyIF.getCompanyBaseDir(company) + "/issueType";
     
        java.io.File dir = new java.io.File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            // mkdir creates only the last directory level, so the company base directory must
            // already exist.
            dir.mkdir();
        }
        try {
            // The key is reserved before the upload is saved because it names the file, becomes
            // the preview's issue type key, and is later read back as newObjKey to find the same
            // file.
            int newObjKey = genKey.genKey("mars_key");
            // store the uploaded file as <newObjKey>.xml
            fs.getUploadedFile(path, newObjKey + ".xml");
            // read the issue type from the stored xml file
            IssueType issueType = parseXMLIssueType(path + "/" + newObjKey + ".xml", newObjKey, ve);

            return issueType;
        } catch (Exception ex) {
            ve.addMessage(rb.getString("msg.validation.issue_type_import_error"));
            throw ve;
        }
    }

    /**
     * baseDir holds the full path of the XML file, not a directory. The method reads three
     * sections: the issue type fields, every state_def and every priority.
     */
    private IssueType parseXMLIssueType(String baseDir, int newObjKey, ValidationException ve) throws ServerException, ValidationException {
        // A missing required tag makes item(0) return null, and the getTextContent call then
        // throws. The catch below logs that and rethrows ve without adding a message, so the
        // caller supplies the text.
        try {
            File fXmlFile = new File(baseDir);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs from uploaded files
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            // All features are set on the factory before newDocumentBuilder, because the builder
            // takes the factory's configuration when it is created.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document utama = dBuilder.parse(fXmlFile);

            //optional, but recommended
            utama.getDocumentElement().normalize();

            //Bagian 1 : /issue_type
            Element docRoot = utama.getDocumentElement();
            String issueTypeName = docRoot.getElementsByTagName("issue_type_name").item(0).getTextContent();
            // getElementsByTagName searches all descendants in document order. item(0) is
            // therefore the first description anywhere in the file, which may belong to a state or
            // priority if it appears before the issue type's own.
            String description = docRoot.getElementsByTagName("description").item(0).getTextContent();
            String isArchivedFlag = docRoot.getElementsByTagName("is_archive_flag").item(0).getTextContent();
            String canBeDeletedFlag = docRoot.getElementsByTagName("can_be_deleted_flag").item(0).getTextContent();
            String processingMode = docRoot.getElementsByTagName("processing_mode").item(0).getTextContent();
            // Neither action processing mode nor related issue types is read from the file; both
            // are always blank on an imported issue type.
            String actionProcessingMode = "";
            String defaultSecurityLevel = docRoot.getElementsByTagName("default_security_level").item(0).getTextContent();
            String relatedIssueTypes = "";
            String sortField = docRoot.getElementsByTagName("sort_field").item(0).getTextContent();
            String sortOrder = docRoot.getElementsByTagName("sort_order").item(0).getTextContent();
            String appFieldList1 = docRoot.getElementsByTagName("app_field_list1").item(0).getTextContent();
            String appFieldList2 = docRoot.getElementsByTagName("app_field_list2").item(0).getTextContent();
            String appFieldList3 = docRoot.getElementsByTagName("app_field_list3").item(0).getTextContent();
            String issuePrintSetting = docRoot.getElementsByTagName("issue_print_setting").item(0).getTextContent();
            String paperSizeSetting = docRoot.getElementsByTagName("paper_size_setting").item(0).getTextContent();
            String issueTypeCodingNo = docRoot.getElementsByTagName("issue_type_coding_no").item(0).getTextContent();
            NodeList recordTimeSheetNodeList = docRoot.getElementsByTagName("record_time_sheet");

            // record_time_sheet is the only optional tag here: when it is absent the value is "N",
            // while every other tag in this section must be present.
            String recordTimeSheet = recordTimeSheetNodeList.getLength() == 0 ? "N" : recordTimeSheetNodeList.item(0).getTextContent();
            // A blank or whitespace-only paper size becomes "A4 portrait"; other empty values are
            // kept as they are.
            if (paperSizeSetting == null || paperSizeSetting.trim().isEmpty()) {
                paperSizeSetting = "A4 portrait";
            }

            //end bagian 1

            //Bagian 2 : /issue_type/state_defs
            List<IssueStateDef> issueStateDefs = new ArrayList<>();
            // Each state_def must contain state_name, description, is_finish_state_flag,
            // is_terminate_state_flag and is_archived_flag, or the whole parse fails.
            NodeList stateDefNodeList = docRoot.getElementsByTagName("state_def");

            for (int i = 0; i < stateDefNodeList.getLength(); i++) {
                Node stateDefNode = stateDefNodeList.item(i);
                if (stateDefNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element stateDefElement = (Element) stateDefNode;

                    IssueStateDef issueStateDef = new IssueStateDef();
                    issueStateDef.setStateName(stateDefElement.getElementsByTagName("state_name").item(0).getTextContent());
                    issueStateDef.setDescription(stateDefElement.getElementsByTagName("description").item(0).getTextContent());
                    issueStateDef.setIsFinishStateFlag(stateDefElement.getElementsByTagName("is_finish_state_flag").item(0).getTextContent());
                    issueStateDef.setIsTerminateStateFlag(stateDefElement.getElementsByTagName("is_terminate_state_flag").item(0).getTextContent());
                    issueStateDef.setIsArchivedFlag(stateDefElement.getElementsByTagName("is_archived_flag").item(0).getTextContent());

                    issueStateDefs.add(issueStateDef);
                }

            }
            //End Bagian 2

            //Bagian 3 : priorities
            List<IssuePriority> issuePriorities = new ArrayList<>();
            // Each priority must contain summary, description and is_archived_flag; the list is
            // built in document order.
            NodeList prioritioesNodeList = docRoot.getElementsByTagName("priority");

            for (int i = 0; i < prioritioesNodeList.getLength(); i++) {
                Node prioritiesNode = prioritioesNodeList.item(i);
                if (prioritiesNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element prioritiesElement = (Element) prioritiesNode;

                    IssuePriority issuePriority = new IssuePriority();
                    issuePriority.setSummary(prioritiesElement.getElementsByTagName("summary").item(0).getTextContent());
                    issuePriority.setDescription(prioritiesElement.getElementsByTagName("description").item(0).getTextContent());
                    issuePriority.setIsArchivedFlag(prioritiesElement.getElementsByTagName("is_archived_flag").item(0).getTextContent());

                    issuePriorities.add(issuePriority);
                }
            }
            //end bagian 3

            //set issue type data
            IssueType issueType = new IssueType();

            // A non-positive key throws ve, which the catch below logs and rethrows like any parse
            // failure.
            if (newObjKey <= 0) {
                throw ve;
            } else {
                issueType.setIssueTypeKey(newObjKey);
            }
            if (issueTypeName == null) {
                throw ve;
            }
            issueType.setIssueTypeName(issueTypeName);
            issueType.setDescription(description);
            if (isArchivedFlag == null) {
                throw ve;
            }
            issueType.setIsArchivedFlag(isArchivedFlag);
            if (canBeDeletedFlag == null) {
                throw ve;
            }
            issueType.setCanBeDeletedFlag(canBeDeletedFlag);
            if (processingMode == null) {
                throw ve;
            }
            issueType.setProcessingMode(processingMode);
            issueType.setActionProcessingMode(actionProcessingMode);
            issueType.setDefaultSecurityLevel(defaultSecurityLevel);
            issueType.setRelatedIssueTypes(relatedIssueTypes);
            issueType.setSortField(sortField);
            issueType.setSortOrder(sortOrder);
            issueType.setAppFieldList1(appFieldList1);
            issueType.setAppFieldList2(appFieldList2);
            issueType.setAppFieldList3(appFieldList3);
            issueType.setIssuePrintSetting(issuePrintSetting);
            issueType.setPaperSizeSetting(paperSizeSetting);
            issueType.setIssueTypeCodingNo(issueTypeCodingNo);
            issueType.setIssueStateDefs(issueStateDefs);
            issueType.setIssuePriorities(issuePriorities);
            issueType.setRecordTimeSheet(recordTimeSheet);

            return issueType;

        } catch (Exception ex) {
            // The original exception reaches only the log; the caller sees only ve.
            LOGGER.error("unable to parse xml", ex);
            throw ve;
        }
    }

    @Override
    @Transactional
    public int createCompleteIssueTypeFromImportXML(Company company, FormSetting<?> fs, User user, List<Map<String, String>> priorityDefList, List<Map<String, String>> issueStateDefs, List<Map<String, String>> actionStateDefs) throws ServerException {
        String path = companyIF.getCompanyBaseDir(company) + "/issueType";
        
        java.io.File dir = new java.io.File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            // Same directory setup as parseBasicIssueType, so this path works even when called
            // without the first step.
            dir.mkdir();
        }
        
        int companyKey;
        int newObjKey;
        String processingMode;
        try {
            companyKey = company.getCompanyKey();
            processingMode = fs.getValue("processing_mode").trim();
            // key of the previously uploaded xml file
            newObjKey = fs.getInt("newObjKey", 0);
            // When the form has no newObjKey, the key stays 0 and nothing is imported.
            if (newObjKey > 0) {
                parseXMLCompletedIssueType(company, fs, path + "/" + newObjKey + ".xml", newObjKey);
            } else {
                return 0;
            }

            //priority def list
            for (Map<String, String> map : priorityDefList) {
                String priorityName = map.get("priorityName");
                String priorityDescription = map.get("priorityDescription");
                String isArchivedFlag = map.get("isArchivedFlag");
                createIssuePriorityByIssueTypeKey(companyKey, newObjKey, priorityName, priorityDescription, isArchivedFlag);
            }

            //state def
            if (processingMode.equals("S")) {
                for (Map<String, String> map : issueStateDefs) {
                    String stateName = map.get("stateName");
                    String description = map.get("description");
                    String isFinishStateFlag = map.get("isFinishStateFlag");
                    String isTerminateStateFlag = map.get("isTerminateStateFlag");
                    createIssueStateDef(companyKey, newObjKey, stateName, description, isFinishStateFlag, isTerminateStateFlag);
                }
            }

            //processes

            if (processingMode.equals("P")) {

                // Same default-flag rule as createCompleteIssueType: only the process whose key
                // equals defaultProcess gets "Y", and every imported process is marked active.
                int defaultProcessKey = fs.getInt("defaultProcess", 0);

                for (String s : CtuUtil.makeTokens(fs.getValue("processKey"), ",")) {
                    int processKey = Integer.parseInt(s);
                    String defaultFlag = defaultProcessKey == processKey ? "Y" : "N";
                    String activeFlag = "Y";
                    createIssueProcess(0, newObjKey, processKey, defaultFlag, activeFlag);
                }
            }

            // Reached only after every import above succeeds; any exception jumps to the catch,
            // which rolls back the writes and clears the cache.
            removeCachedMarsModule(company.getCompanyKey());
            return newObjKey;
        } catch (Exception ex) {
            LOGGER.error("Issue type import error", ex);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            removeCachedMarsModule(company.getCompanyKey());
            return 0;
        }
    }

    /**
     * Returns the text of the first matching descendant, or "" when there is none. A missing tag
     * therefore gives "" instead of the exception a direct item(0) call would raise.
     */
    public String getFirstNodeValue(Element parent, String tag) {

        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    /**
     * Copies one uda element's child values into the given MarsUdaDef through getFirstNodeValue,
     * which takes the tag name to read. Integer.parseInt is applied to ref no, type, set, seq no
     * and default selection index, so text there that is not a whole number throws
     * NumberFormatException; during import that becomes the invalid-template error. Company and
     * parent keys are not touched here, so the caller must set them.
     */
    public void parseMarsUdaFromNode(Element e, MarsUdaDef uda) {
        uda.setUdaRefNo(Integer.parseInt(getFirstNodeValue(e, "uda_ref_no")));
        uda.setUdaType(Integer.parseInt(getFirstNodeValue(e, "uda_type")));
        uda.setUdaSet(Integer.parseInt(getFirstNodeValue(e, "uda_set")));
        uda.setUdaName(getFirstNodeValue(e, "uda_name"));
        uda.setUdaSeqNo(Integer.parseInt(getFirstNodeValue(e, "uda_seq_no")));
        uda.setUdaIsInDetailView(getFirstNodeValue(e, "uda_is_in_detail_view"));
        uda.setUdaIsInSummaryView(getFirstNodeValue(e, "uda_is_in_summary_view"));
        uda.setUdaSelections(getFirstNodeValue(e, "uda_selection"));
        uda.setUdaDefaultSelectionIndex(Integer.parseInt(getFirstNodeValue(e, "uda_default_selection_index")));
        uda.setUdaAllowMultipleSelection(getFirstNodeValue(e, "uda_allow_multiple_selection"));
        uda.setUdaAttr1(getFirstNodeValue(e, "uda_attr1"));
        uda.setUdaAttr2(getFirstNodeValue(e, "uda_attr2"));
        uda.setUdaAttr3(getFirstNodeValue(e, "uda_attr3"));
        uda.setUdaAttr4(getFirstNodeValue(e, "uda_attr4"));
        uda.setUdaAttr5(getFirstNodeValue(e, "uda_attr5"));
        uda.setUdaAttr6(getFirstNodeValue(e, "uda_attr6"));
        uda.setUdaAttr7(getFirstNodeValue(e, "uda_attr7"));
        uda.setUdaAttr8(getFirstNodeValue(e, "uda_attr8"));
        uda.setUdaSetting(getFirstNodeValue(e, "uda_setting"));
        uda.setAllowWorkerEdit(getFirstNodeValue(e, "uda_allow_worker_edit"));
        uda.setUdaIsRequired(getFirstNodeValue(e, "uda_is_required"));
        uda.setUdaSelectPrintType(getFirstNodeValue(e, "uda_select_print_type"));
        uda.setUdaDescription(getFirstNodeValue(e, "uda_description"));
    }

    /**
     * Returns the text of the first node in the list, or the default when the list is empty; for
     * example an empty list with default "N" gives "N". Text that is present but blank is returned
     * as is, not replaced by the default.
     */
    protected String tryGetNodeContent(NodeList nodes, String defaultValue) {
        return nodes.getLength() == 0 ? defaultValue : nodes.item(0).getTextContent();
    }

    public void parseXMLCompletedIssueType(Company company, FormSetting<?> fs, String fileName, int newObjKey) throws ServerException, ValidationException {
        // Created up front so the catch block can fill it with a message key and throw it.
        ValidationException ve = new ValidationException();
        try {
            File inputFile = new File(fileName);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the uploaded template
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            // Merges adjacent text nodes before values are read from the tree.
            doc.getDocumentElement().normalize();
            Element docRoot = doc.getDocumentElement();
            IssueType issueType = new IssueType();
            issueType.setCompanyKey(company.getCompanyKey());
            issueType.setIssueTypeKey(newObjKey);
            // getElementsByTagName searches every descendant of the root, so each of these
            // optional settings takes the first matching tag in document order; a missing tag
            // falls back to the default, e.g. no is_archive_flag gives "N".
            issueType.setIsArchivedFlag(tryGetNodeContent(docRoot.getElementsByTagName("is_archive_flag"), "N"));
            issueType.setCanBeDeletedFlag(tryGetNodeContent(docRoot.getElementsByTagName("can_be_deleted_flag"), "Y"));
            // This blank is replaced by the form's action_processing_mode value a few lines later.
            issueType.setActionProcessingMode("");
            issueType.setDefaultSecurityLevel(tryGetNodeContent(docRoot.getElementsByTagName("default_security_level"), "P"));
            issueType.setRelatedIssueTypes("");
            issueType.setSortField(tryGetNodeContent(docRoot.getElementsByTagName("sort_field"), ""));
            issueType.setSortOrder(tryGetNodeContent(docRoot.getElementsByTagName("sort_order"), "asc"));
            issueType.setAppFieldList1(tryGetNodeContent(docRoot.getElementsByTagName("app_field_list1"), ""));
            issueType.setAppFieldList2(tryGetNodeContent(docRoot.getElementsByTagName("app_field_list2"), ""));
            issueType.setAppFieldList3(tryGetNodeContent(docRoot.getElementsByTagName("app_field_list3"), ""));
            issueType.setIssuePrintSetting(tryGetNodeContent(docRoot.getElementsByTagName("issue_print_setting"), ""));
            issueType.setPaperSizeSetting(tryGetNodeContent(docRoot.getElementsByTagName("paper_size_setting"), ""));
            issueType.setRecordTimeSheet(tryGetNodeContent(docRoot.getElementsByTagName("record_time_sheet"), "N"));
            // Name and description are taken from the form untrimmed, while the three values after
            // them are trimmed, so the form must supply those keys or trim() fails.
            issueType.setIssueTypeName(fs.getValue("typeName"));
            issueType.setDescription(fs.getValue("typeDetail"));
            issueType.setProcessingMode(fs.getValue("processing_mode").trim());
            issueType.setActionProcessingMode(fs.getValue("action_processing_mode").trim());
            issueType.setIssueTypeCodingNo(fs.getValue("issueTypeCodingNo").trim());
            issueType.setProperty("U");
            issueType.setFeatureType("");
            // The issue type row is inserted before any bia or uda rows, which all carry newObjKey
            // as their parent.
            MarsDao.createIssueTypeFromXML(issueType);
            NodeList biaNodeList = docRoot.getElementsByTagName("bia");
            for (int i = 0; i < biaNodeList.getLength(); i++) {
                Node node = biaNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)  {
                    Element e = (Element) node;
                    // Required bia children are read with item(0); a missing tag makes item(0)
                    // null and the getTextContent call throws, which ends the whole import with
                    // the template error.
                    int biaSet = Integer.parseInt(e.getElementsByTagName("bia_set").item(0).getTextContent());
                    int biaRefNo = Integer.parseInt(e.getElementsByTagName("bia_ref_no").item(0).getTextContent());
                    LOGGER.info("bia ref no: {}", Integer.parseInt(e.getElementsByTagName("bia_ref_no").item(0).getTextContent()));
                    int biaType = Integer.parseInt(e.getElementsByTagName("bia_type").item(0).getTextContent());
                    int biaSeqNo = Integer.parseInt(e.getElementsByTagName("bia_seq_no").item(0).getTextContent());
                    String biaIsInDetailView = e.getElementsByTagName("bia_is_in_detail_view").item(0).getTextContent();
                    String biaIsInSummaryView = e.getElementsByTagName("bia_is_in_summary_view").item(0).getTextContent();
                    String biaIsRequired = e.getElementsByTagName("bia_is_required").item(0).getTextContent();
                    // bia_name and bia_description are optional and become "" when absent, unlike
                    // the children read above.
                    String biaName = e.getElementsByTagName("bia_name").getLength() == 0 ? "" : e.getElementsByTagName("bia_name").item(0).getTextContent();
                    String biaDescription = e.getElementsByTagName("bia_description").getLength() == 0 ? "" : e.getElementsByTagName("bia_description").item(0).getTextContent();
                    // The empty string passed here is the same for every bia row created by
                    // template import.
                    MarsBiaDefDao.createBiaDef(newObjKey, biaSet, biaRefNo, biaType, biaSeqNo, biaIsInDetailView, biaIsInSummaryView, company.getCompanyKey(), biaIsRequired, "", biaName, biaDescription);
                }
            }
            // Each uda element becomes a new MarsUdaDef owned by this company and this issue type.
            NodeList udaNodeList = docRoot.getElementsByTagName("uda");
            for (int i = 0; i < udaNodeList.getLength(); i++) {
                Node node = udaNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    MarsUdaDef uda = new MarsUdaDef();
                    uda.setCompanyKey(company.getCompanyKey());
                    uda.setParentObjKey(newObjKey);
                    Element e = (Element) node;
                    parseMarsUdaFromNode(e, uda);
                    MarsUdaDefDao.createMarsUdaDef(uda);
                }
            }
        } catch (Exception e) {
            // Any failure, including XML parse errors, missing tags, bad numbers or DAO errors, is
            // logged with its cause and reported to the caller only as the single message key
            // msg.invalid_template_file.
            LOGGER.error("Issue type import error", e);
            ve.addMessage("msg.invalid_template_file");
            throw ve;
        }
    }

    @Transactional
    public void updateIssueTypeHandleMode(Company company, FormSetting ajco, int typeKey, List stateDefCache) {
        int companyKey = company.getCompanyKey();
        String processing_mode = ajco.getValue("processing_mode").trim();

        // This reads a different form field than creation does, and it is not trimmed.
        String process_key_str = ajco.getValue("processkey_from_query_process");

        List processKeyList = CtuUtil.makeTokens(process_key_str, ",");
        int defaultProcessKey = ajco.getInt("defaultProcess", 0);
        int objKey = ajco.getInt("objKey", 0);
        // The mode is stored before any child rows are added, all within the same transaction.
        MarsDao.updateIssueTypeProcessingModeOnlyForN(typeKey, processing_mode);
        //** create IssueStateDef
        if (processing_mode.equals("S")) {
            for (Iterator iter = stateDefCache.iterator(); iter.hasNext(); ) {
                Map data = (Map) iter.next();
                String stateName = (String) data.get("stateName");
                String description = (String) data.get("description");
                String isFinishStateFlag = (String) data.get("isFinishStateFlag");
                String isTerminateStateFlag = (String) data.get("isTerminateStateFlag");
                createIssueStateDef(companyKey, typeKey, stateName, description, isFinishStateFlag, isTerminateStateFlag);
            }
        }
        //** update IssueProcess
        if (processing_mode.equals("P")) {
            for (Iterator iter = processKeyList.iterator(); iter.hasNext(); ) {
                String processKeyStr = (String) iter.next();
                int processKey = Integer.parseInt(processKeyStr);
                // Every listed process is linked as non-default first; the default is chosen
                // afterwards in one separate call.
                createIssueProcess(0, typeKey, processKey, "N", "Y");
            }
            // When defaultProcess is missing or 0, no process is marked default.
            if (defaultProcessKey != 0) {
                setDefaultIssueProcess(objKey, typeKey, defaultProcessKey, "Y");
            }
        }
    }

    /**
     * 將指定類型與狀態之 issue 的實際結束日期回填為目前時間
     */
    @Transactional
    public void autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey(int companyKey, int issueTypeKey, int issueStateKey) {
        // One timestamp, taken once, is applied to every issue matching the company, type and
        // state.
        MarsDao.updateIssueActualFinish(companyKey, issueTypeKey, issueStateKey, new java.sql.Timestamp(System.currentTimeMillis()));
    }

    // Update the default workflow of the project issue type.
    @Override
    @Transactional
    public void setDefaultIssueProcess(int projObjKey, int issueTypeKey, int defaultProcessKey, String sendEmailNotifyFlag) {
        // The project, type, process key and notification flag go unchanged to MarsDao.
        MarsDao.setDefaultIssueProcess(projObjKey, issueTypeKey, defaultProcessKey, sendEmailNotifyFlag);
    }

    // Create a process under a project issue type.
    @Override
    @Transactional
    public void createIssueProcess(int projObjKey, int issueTypeKey, int processKey, String defaultFlag, String notifyFlag) {
        // The default and notify flags are passed through as given; nothing here checks them.
        MarsDao.createIssueProcess(projObjKey, issueTypeKey, processKey, defaultFlag, notifyFlag);
    }

    @Override
    public IssueStateDef getIssueStateDef(int issueStateKey) {
        // Read-only lookup with no transaction annotation on this method.
        return MarsDao.loadIssueStateDef(issueStateKey);
    }

    @Override
    @Transactional
    public int createIssueStateDef(int companyKey, int issueTypeKey, String stateName, String description, String isFinishFlag, String isTerminateFlag) {
        // The state key is drawn first, stored with the new state and returned to the caller.
        int stateKey = genMarsKey();
        MarsDao.createIssueStateDef(companyKey, issueTypeKey, stateKey, stateName, description, isFinishFlag, isTerminateFlag);
        return stateKey;
    }

    @Override
    @Transactional
    public int createIssuePriorityByIssueTypeKey(int companyKey, int issueTypeKey, String name, String description, String isArchivedFlag) {
        // The key is generated before the insert so the same value is both stored with the new
        // priority and returned to the caller.
        int priorityKey = genKey.genKey("mars_key");
        MarsDao.createIssuePriorityForIssueType(companyKey, priorityKey, issueTypeKey, name, description, isArchivedFlag);
        return priorityKey;
    }

    @Override
    @Transactional
    public void updateIssueTypeArchivedFlag(int issueTypeKey, String isArchivedFalg) {
        // The current row is loaded so the name and description are written back unchanged and
        // only the flag differs.
        IssueType issueType = MarsDao.loadIssueType(issueTypeKey);
        // An empty coding number is stored as null instead of an empty string; a null coding
        // number would throw a NullPointerException here.
        if (issueType.getIssueTypeCodingNo().length() == 0) {
            MarsDao.updateIssueType(issueTypeKey, issueType.getIssueTypeName(), issueType.getDescription(), isArchivedFalg, null);
        } else {
            MarsDao.updateIssueType(issueTypeKey, issueType.getIssueTypeName(), issueType.getDescription(), isArchivedFalg, issueType.getIssueTypeCodingNo());
        }
    }

    @Override
    @Transactional
    public void updateIssueTypeInArchivedFlag(int issueTypeKey, String isAricvedFlag) {
        IssueType issueType = MarsDao.loadIssueType(issueTypeKey);
        MarsDao.updateIssueTypeIsArchivedFlag(issueTypeKey, issueType.getIssueTypeName(), issueType.getDescription(), isAricvedFlag);
    }

    @Override
    public ProjIssueType getProjIssueType(int projObjKey, int issueTypeKey) {
        // Loads the link between a project and an issue type by both keys.
        return MarsDao.loadProjIssueType(projObjKey, issueTypeKey);
    }

    @Override
    public int updateProjIssueType(ProjIssueType projIssueType) {
        // Runs without a transaction annotation on this method and returns the DAO's int result.
        return MarsDao.updateProjectIssueType(projIssueType);
    }

    
    @Override
    @Transactional
    public void updateProjIssueTypeArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
        MarsDao.updateProjIssueTypeIsArchivedFlag(projObjKey, issueTypeKey, isArchivedFlag);
        // Invalidate cache for this project
        Set<Integer> removed = activeIssueTypesCache.remove(projObjKey);
        if (removed != null) {
            LOGGER.debug("Cleared active issue type cache for project key : {}", projObjKey);
        }
    }

    
    @Override
    @Transactional
        public void updateProjIssueAppTypeArchivedFlag(int projObjKey, int issueTypeKey, String isArchivedFlag) {
            MarsDao.updateProjIssueAppTypeIsArchivedFlag(projObjKey, issueTypeKey, isArchivedFlag);
        }

	/**
	 * Saves each entry's sequence number in a single transaction, so with Spring's
	 * default rollback a runtime failure on one entry undoes the earlier saves as well.
	 */
	@Override
	@Transactional
	public void updateProjIssueTypeSeqNo(int companyKey, int projObjKey, FormSetting fs,
			List<ProjIssueType> projIssueType) {
		for (ProjIssueType pit : projIssueType) {
			MarsDao.updateProjIssueTypeSeqNo(projObjKey, pit.getIssueTypeKey(), pit.getIssueTypeSeqNo());
		}
	}

    @Override
    @Transactional
    public void updateDefaultIssuePriorityArchivedFlag(int priorityKey, String isArchivedFlag) {
        MarsDao.archiveDefaultIssuePriority(priorityKey, isArchivedFlag);
    }

    @Override
    @Transactional
    public void updateIssueTypePriorityArchivedFlag(int priorityKey, String isArchivedFlag) {
        MarsDao.archiveIssueTypePriority(priorityKey, isArchivedFlag);
    }

	@Override
	public List<IssueStateDef> getIssueStates(int issueTypeKey) {
		return MarsDao.loadIssueStateDefs(issueTypeKey);
	}

	@Override
	public List<IssueProcess> getIssueProcesses(int projObjKey, int issueTypeKey) {
		return MarsDao.loadIssueProcesses(projObjKey, issueTypeKey);
	}

	@Override
	public List<IssueProcess> getIssueProcesses(int projObjKey) {
		return MarsDao.loadIssueProcesses(projObjKey);
	}

	/**
	 * Updates the stored issue type row and returns the updated row count.
	 */
	@Override
	@Transactional
	public int updateIssueType(IssueType issueType) {
		return MarsDao.updateIssueType(issueType);
	}

	@Override
	@Transactional
	public void updateIssueType(int issueTypeKey, String name, String description, String codingNo) {
		MarsDao.updateIssueType(issueTypeKey, name, description, codingNo);

	}

	@Override
	@Transactional
	public void updateIssueTypeDefaultSecurityLevel(int issueTypeKey, String defaultSecurityLevel) {
		MarsDao.updateIssueTypeDefaultSecurityLevel(issueTypeKey, defaultSecurityLevel);
	}

	@Override
	@Transactional
	public void updateIssueTypeRecordTimeSheet(int issueTypeKey, boolean enabled) {
		MarsDao.updateIssueTypeRecordTimeSheet(issueTypeKey, enabled);
	}

	@Override
	@Transactional
	public void deleteIssueProcess(int projKey, int issueTypeKey, int processKey) {
		MarsDao.deleteIssueProcess(projKey, issueTypeKey, processKey);
	}

	@Override
	public Issue getIssue(int issueObjKey) {
		// Keys of zero or below are never loaded and yield null.
		if (issueObjKey <= 0) {
			return null;
		}

		Issue issue = MarsDao.loadIssue(issueObjKey);
		// Actions are attached only when the issue exists, so a missing issue still returns null
		// rather than an empty shell.
		if (issue != null) {
			// Load actions as well
			issue.setActions(MarsDao.loadActionsByIssue(issueObjKey));
		}
		return issue;
	}

	@Override
	public ProjectBase getProjectBase(int companyKey, int issueRootObjKey) {
		if (issueRootObjKey <= 0) {
			return null;
		}
		return ProjectDao.loadProjectBase(companyKey, issueRootObjKey);
	}

	@Override
	public Action getAction(int actionObjKey) {
		// Only negative keys short-circuit here; a key of zero is still passed to the DAO.
		if (actionObjKey < 0) {
			return null;
		}
		return MarsDao.loadAction(actionObjKey);
	}

	@Override
	public List<ActionStateDef> getActionStateDefs(int issueTypeKey) {
		return MarsDao.loadActionStateDefs(issueTypeKey);
	}

	@Override
	public ActionStateDef getActionStateDef(int stateKey) {
		return MarsDao.loadActionStateDef(stateKey);
	}

	@Override
	public List<Action> getActionsByIssue(int issueObjKey) {
		return MarsDao.loadActionsByIssue(issueObjKey);
	}

	@Override
	public List<Issue> getAllIssuesByParentKey(int rootObjKey, int parentObjKey) {
		return MarsDao.loadIssuesByParentKey(rootObjKey, parentObjKey);
	}

	@Override
	public List<Issue> getAllIssuesByRootKey(int rootObjKey) {
		return MarsDao.loadIssuesByRootKey(rootObjKey);
	}

	@Override
	public List<Issue> getIssues(FormSetting fs, Company company, User user, int reportType,
			List<String> issueTypeKey, List<String> rootObjKey, List<String> projOwnerKey, List<String> projOwnerOrgKey,
			List<String> issueOwnerOrgKey, List<String> notInIssueOwnerOrgKey, List<String> issueOwnerKey,
			List<String> knowledgeTypeKey, String startDate, String endDate, String isCompleted, String isClosed,
			String dateType, List<String> priority) throws ServerException {
		// The org key set is computed up front but only used in the supervisor branch further
		// down.
		OBSRoot root = resourceIF.getOBSTree(company.getCompanyKey(), 0);
		Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, root);

		StringBuilder where = new StringBuilder();
		// Each filter is added only when the form reports a non-empty value for that field name;
		// the matching list argument is not checked on its own.
		if (fs.hasNonEmptyValue("issueTypeKey")) {
			where.append(" AND ").append(" isu.issue_type ").append(dbUtil.genInClause(toIntegerTokens(issueTypeKey), false)).append(" \n ");
		}
		if (fs.hasNonEmptyValue("rootObjKey")) {
			where.append(" AND ").append(" isu.root_obj_key ").append(dbUtil.genInClause(toIntegerTokens(rootObjKey), false)).append(" ");
		}
		if (fs.hasNonEmptyValue("projOwnerKey")) {
			where.append(" AND ").append(" rp.proj_owner_key ").append(dbUtil.genInClause(toIntegerTokens(projOwnerKey), false)).append(" \n ");
		}
		if (fs.hasNonEmptyValue("projOwnerOrgKey")) {
			where.append(" AND ").append(" pou.org_obj_key ").append(dbUtil.genInClause(toIntegerTokens(projOwnerOrgKey), false)).append(" \n ");
		}
		if (fs.hasNonEmptyValue("issueOwnerOrgKey")) {
			where.append(" AND ").append(" ou.org_obj_key ").append(dbUtil.genInClause(toIntegerTokens(issueOwnerOrgKey), false)).append(" \n ");
		}

		if (fs.hasNonEmptyValue("notInIssueOwnerOrgKey")) {
			where.append(" AND ").append(" ou.org_obj_key ").append(" not ").append(dbUtil.genInClause(toIntegerTokens(notInIssueOwnerOrgKey), false)).append(" \n ");
		}



		if (fs.hasNonEmptyValue("issueOwnerKey")) {
			where.append(" AND ").append(" isu.owner ").append(dbUtil.genInClause(toIntegerTokens(issueOwnerKey), false)).append(" \n ");
		}

		// Several knowledge types become one parenthesised group of LIKE conditions joined by OR,
		// so an issue matches if any one type matches.
		if (fs.hasNonEmptyValue("knowledgeTypeKey")) {
			where.append(" AND ( ");
			for (Iterator<String> it = knowledgeTypeKey.iterator(); it.hasNext();) {
				String knowledgeType = it.next();
				where.append(dbUtil.genLIKECondition(" isu.knowledge_type ", knowledgeType));
				if (it.hasNext()) {
					where.append(" OR ");
				}
			}
			where.append(" ) \n");
		}
		// The date filter needs endDate; a startDate on its own adds no date condition at all.
		if (fs.hasNonEmptyValue("endDate") && fs.hasNonEmptyValue("startDate")) {
			// Report type 2 drops terminated and rejected states and bounds creation time; any
			// report type other than 2 or 3 adds no date condition.
			if (reportType == 2) {
				where.append(" AND ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag != 'Y')");
				where.append(" AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag != 'Y')) ");

				where.append(" AND ").append(" isu.created_at >= '")
						.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' \n ");
				where.append(" AND ").append(" isu.created_at < '")
						.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
			} else if (reportType == 3) {
				// dateType must be non-null here, because toLowerCase is called on it; a value
				// other than new, complete or empty adds no date bound.
				if (dateType.toLowerCase().equals("new")) {
					where.append(" AND ").append(" isu.created_at >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' ");
					where.append(" AND ").append(" isu.created_at < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' ");
				} else if (dateType.toLowerCase().equals("complete")) {
					where.append(" AND ").append(" isu.actual_finish >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' ");
					where.append(" AND ").append(" isu.actual_finish < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' ");
					where.append(" AND (isd.is_finish_state_flag = 'Y' ");
					where.append(" OR s.is_finished_state_flag = 'Y' ) ").append(" ");
				} else if (dateType.isEmpty()) {
					where.append(" AND (( ").append(" isu.created_at >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' \n ");
					where.append(" AND ").append(" isu.created_at < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' )\n ");
					where.append(" OR ( ").append(" isu.actual_finish >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' \n ");
					where.append(" AND ").append(" isu.actual_finish < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' ))\n ");
				}
			}
		} else if (fs.hasNonEmptyValue("endDate") && !fs.hasNonEmptyValue("startDate")) {
			// With only an end date, every branch adds an upper bound only; in report type 3 an
			// empty dateType adds nothing.
			if (reportType == 2) {
				where.append(" AND ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag != 'Y')");
				where.append(" AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag != 'Y')) ");

				where.append(" AND ").append(" isu.created_at < '")
						.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
			} else if (reportType == 3) {
				if (dateType.toLowerCase().equals("new")) {
					where.append(" AND ").append(" isu.created_at < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
				} else if (dateType.toLowerCase().equals("complete")) {
					where.append(" AND ").append(" isu.actual_finish < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
				}

			}
		}
		// Only a case-insensitive y for isCompleted adds a condition, and the supplied text itself
		// is compared to both finish flags.
		if (fs.hasNonEmptyValue("isCompleted") && isCompleted.toLowerCase().equals("y")) {
			where.append(" AND (isd.is_finish_state_flag = '").append(isCompleted).append("'");
			where.append(" OR s.is_finished_state_flag = '").append(isCompleted).append("')").append(" \n ");
		}
		// isClosed of n keeps issues whose issue state and status are both not finished; any other
		// value is ignored.
		if (fs.hasNonEmptyValue("isClosed") && isClosed.toLowerCase().equals("n")) {
			where.append(" AND ((isd.is_finish_state_flag IS NULL OR isd.is_finish_state_flag != 'Y')");
			where.append(" AND (s.is_finished_state_flag IS NULL OR s.is_finished_state_flag != 'Y'))").append(" \n ");
		}

		// After this, a fixed clause always keeps only issues with root key 0 or whose project is
		// not archived.
		if (fs.hasNonEmptyValue("priority")) {
			where.append(" AND ").append(" isu.priority ").append(dbUtil.genInClause(toIntegerTokens(priority), false)).append(" \n ");
		}
		
		where.append(" AND ")
		.append(" ( isu.root_obj_key = 0 OR (isu.root_obj_key > 0 AND rp.is_archived_flag = 'N'))\n");

		List<Issue> issues;

		// super_user and mars_admin see every matching issue in the company through one query.
		if (user.hasRole("super_user") || (user.hasRole("mars_admin"))) {
			issues = MarsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(where.toString()), "-1");
		} else if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
			issues = getAllIssuesByUser(company, user, where.toString(), null, "-1");
			// The org and visibility conditions are appended only after the per-user query has
			// run, so they narrow only the second query.
			if (allChildOrgKeyList.size() > 0) {
				where.append(" AND isu.visibility <> 'C' \n");
				where.append(
						String.format(" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s)) \n",
								CtuUtil.joinTokens(allChildOrgKeyList, ",")));
				issues.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(),
						new Literal(where.toString()), "-1"));
			}
		} else {
			issues = getAllIssuesByUser(company, user, where.toString(), null, "-1");
		}

		// Drop duplicates by issue key
		Map<Integer, Issue> resultMap = new HashMap<Integer, Issue>();
		// Issues returned by both queries collapse to one entry; a later duplicate replaces the
		// earlier one.
		for (Issue iss : issues) {
			resultMap.put(iss.getIssueObjKey(), (iss));
		}

		// The result follows HashMap value order, not the order the DAO returned.
		return new ArrayList<Issue>(resultMap.values());
	}

	/**
	 * Parses each value and writes it back as integer text, so " 42 " becomes "42" and null or
	 * blank entries are skipped. A non-numeric entry throws NumberFormatException from
	 * Integer.parseInt.
	 */
	private List<String> toIntegerTokens(List<String> values) {
		List<String> tokens = new ArrayList<>();
		for (String value : values) {
			if (value != null && !value.trim().isEmpty()) {
				tokens.add(String.valueOf(Integer.parseInt(value.trim())));
			}
		}
		return tokens;
	}

	/**
	 * Splits the yyyyMMdd number arithmetically without zero padding. For a value ending in 0506,
	 * the month is (date % 10000) / 100 = 506 / 100 = 5 and the day is date % 100 = 6, so the text
	 * ends in -5-6. The time is then 00:00:00 for a start date or 23:59:59 for an end date.
	 */
	private String calendarToTimestamp(TimeZone timeZone, String startDate, boolean startOfDate) {
		// startDate is given as yyyyMMdd
		int date = Integer.parseInt(startDate);

		StringBuilder sb = new StringBuilder();

		sb.append(date / 10000).append("-");
		sb.append((date % 10000) / 100).append("-");
		sb.append(date % 100);

		if (startOfDate) {
			sb.append(" 00:00:00");
		} else {
			sb.append(" 23:59:59");
		}

		return sb.toString();
	}

	/**
	 * Both fragments are wrapped as Literal before going to the DAO; getIssues passes null for the
	 * work sheet fragment.
	 */
	@Override
	public List<Issue> getAllIssuesByUser(Company company, User user, String extraWhere, String workSheetExtraWhere,
			String latest) {
		return MarsDao.findIssuesByUser(company.getCompanyKey(), user.getUserKey(), new Literal(extraWhere),
				new Literal(workSheetExtraWhere), latest);
	}

	@Override
	public List<Issue> getAllMeetingToDoIssuesByUser(Company company, User user, String extraWhereForMeetingToDoIssue) {
		return MarsDao.getAllMeetingToDoIssuesByUser(company.getCompanyKey(), user.getUserKey(),
				new Literal(extraWhereForMeetingToDoIssue));
	}

	@Override
	public List<Issue> getIssuesByIssueKeyList(List<String> issueKeyList) {
		// A null key list gives an empty result instead of an exception.
		List<Issue> issueList = new ArrayList<>();
		if (issueKeyList != null) {
			for (String issueKey : issueKeyList) {
				// Each key is parsed with Integer.parseInt, so a non-numeric key throws. Each
				// issue goes through getIssue, which means one issue load plus one action load per
				// key, and keys of zero or below are dropped.
				Issue issue = getIssue(Integer.parseInt(issueKey));
				if (issue != null) {
					issueList.add(issue);
				}
			}
		}
		return issueList;
	}

	@Override
	public List<Action> getActionsByActionKeyList(List<String> actionKeyList) {
		List<Action> actionList = new ArrayList<>();
		// Keys are converted by CtuUtil.parseIntegers and then loaded one at a time; actions the
		// DAO cannot find are left out of the list.
		for (int actionKey : CtuUtil.parseIntegers(actionKeyList)) {
			Action action = getAction(actionKey);
			if (action != null) {
				actionList.add(action);
			}
		}
		return actionList;
	}

    /**
     * Validation problems from every filter go into one ValidationException, which is thrown only
     * after all filters are built and before any query runs. query_type 1 turns on advanced
     * search, which adds the date, type, priority, manager, org, project and knowledge filters.
     * Summary, state, owner, issue type keys and the ignore-related filters always apply.
     */
    public List<Issue> queryMarsIssue(Company company, User user, FormSetting fs)
            throws ServerException, ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();

        ValidationException ve = new ValidationException();
        int queryType = fs.getInt("query_type", 0);
        // "N" (the default) keeps only unarchived issues and "A" keeps only archived ones. Any
        // other value adds no archive condition, so both kinds are returned.
        String isShowArchived = fs.getValue("isShowArchived", "N");
        boolean isAdvancedSearch = queryType == 1;
        boolean isSearchProjOnly = fs.getInt("isProjLimitSearch", 0) == 1;

        // The key only has to be present; its value is never read.
        boolean includeRelatedProjIssue = fs.containsKey("includeRelatedProjIssue");
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);

        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        StringBuilder extraWhere = new StringBuilder();

        if (isShowArchived.equalsIgnoreCase("N")) {
            extraWhere.append(" AND isu.is_archived_flag = 'N' ");
        } else if (isShowArchived.equalsIgnoreCase("A")) {
            extraWhere.append(" AND isu.is_archived_flag = 'Y' ");
        }

        // A company with none of the PM, AM or WM modules only sees issues whose root object key
        // is 0.
        if (!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule()) {
            extraWhere.append(" AND isu.root_obj_key = 0 ").append(" \n ");
        }

        // Missing or non-positive keys, including the default -1, add no condition.
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        if (issueTypeKey > 0) {
            extraWhere.append(" AND isu.issue_type = ").append(issueTypeKey);
        }

        String issue_type_keys = fs.getValue("issue_type_keys");
        // only comma separated numeric keys may go into the SQL
        if (!StringUtil.isBlank(issue_type_keys) && issue_type_keys.matches("[\\d\\s,]*")) {
            extraWhere.append(" AND isu.issue_type IN (").append(issue_type_keys).append(")");
        }

        // Leaves out the given issue and every issue already related to it. For key 42 this
        // appends "AND isu.issue_obj_key NOT IN (SELECT related_issue_obj_key FROM
        // related_issues_of_issue WHERE issue_obj_key = 42) AND isu.issue_obj_key <> 42". A
        // negative key adds nothing.
        if (fs.containsKey("ignoreRelatedIssueKey")) {
            int issueKey = fs.getInt("ignoreRelatedIssueKey", -1);
            if (issueKey >= 0) {
                extraWhere
                        .append(" AND isu.issue_obj_key NOT IN (" +
                                "SELECT related_issue_obj_key " +
                                "FROM related_issues_of_issue " +
                                "WHERE issue_obj_key = ")
                        .append(issueKey)
                        .append(")")
                        .append(" AND isu.issue_obj_key <> ").append(issueKey);
            }
        }

        // Each label is both a form field name and the matching column name. For date filters, the
        // field with the "_0" suffix is what tells whether that filter was filled in.
        final String summaryLabel = "summary";
        final String createdAtLabel = "created_at";
        final String issueTypeLabel = "issue_type";
        final String planFinishLabel = "plan_finish";
        final String actualFinishLabel = "actual_finish";
        final String priorityLabel = "priority";
        final String keyProjectsLabel = "keyProjects";
        final String knowledgesLabel = "knowledges";
        final String ownerKeyLabel = "owner_key";
        final String managerKeyLabel = "manager_key";
        final String ownerOrgKeyLabel = "owner_org_key";
        final String managerOrgKeyLabel = "manager_org_key";

        // Knowledge types never reach the SQL. They are matched in memory after the query, and
        // only in advanced search.
        List knowledgeList = CtuUtil.makeTokens(fs.getValue(knowledgesLabel), ",");
        int knowledgeListSize = knowledgeList.size();

        // Worked out before the query. It is only used when a supervisor or a user with external
        // directed orgs adds the org-based company query.
        Set allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);

        if (fs.containsKey(summaryLabel)) {
            // The docDeliveryIF helpers append their conditions to extraWhere on columns prefixed
            // with "isu." and record bad input in ve.
            docDeliveryIF.findMultiLikeString(summaryLabel, fs, ve, extraWhere, "isu.");
        }
        if (isAdvancedSearch && fs.containsKey(createdAtLabel + "_0")) {
            docDeliveryIF.findTimeStampDate(createdAtLabel, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (isAdvancedSearch && fs.containsKey(issueTypeLabel)) {
            docDeliveryIF.findMultiCompleteInteger(issueTypeLabel, fs, ve, extraWhere, "isu.");
        }
        if (isAdvancedSearch && fs.containsKey(planFinishLabel + "_0")) {
            docDeliveryIF.findTimeStampDate(planFinishLabel, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (isAdvancedSearch && fs.containsKey(actualFinishLabel + "_0")) {
            docDeliveryIF.findTimeStampDate(actualFinishLabel, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (isAdvancedSearch && fs.containsKey(priorityLabel)) {
            docDeliveryIF.findMultiCompleteInteger(priorityLabel, fs, ve, extraWhere, "isu.");
        }

        // State codes: 1 means no plain or workflow state, 2 means open (no terminate, rejected or
        // finish flag set), 3 means terminated or rejected, 4 means finished, and 5 matches state
        // or display names against state_extra. Any other value adds no condition.
        int state = fs.getInt("state", -1);
        if (state > 0) {
            if (state == 1) {
                extraWhere.append(
                        " AND ((isu.issue_state_key IS NULL OR isu.issue_state_key = 0) AND " +
                                "(isu.workflow_state_instance_key IS NULL OR isu.workflow_state_instance_key = 0)) \n");
            } else if (state == 2) {
                extraWhere.append(
                        " AND ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag <> 'Y') AND " +
                                "(s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag <> 'Y') AND " +
                                "(isd.is_finish_state_flag IS NULL OR isd.is_finish_state_flag <> 'Y') AND " +
                                "(s.is_finished_state_flag IS NULL OR s.is_finished_state_flag <> 'Y')) \n");
            } else if (state == 3) {
                extraWhere.append(" AND (isd.is_terminate_state_flag = 'Y' OR s.is_rejected_state_flag = 'Y') \n");
            } else if (state == 4) {
                extraWhere.append(" AND (isd.is_finish_state_flag = 'Y' OR s.is_finished_state_flag = 'Y') \n");
            } else if (state == 5) {
                // Choosing state 5 with a blank state_extra adds a validation message and marks
                // the field. The exception is thrown further down, once all filters are built.
                String stateExtra = fs.getValue("state_extra");
                if (stateExtra != null && stateExtra.trim().length() > 0) {
                    extraWhere.append(" AND ("); //start
                    extraWhere.append(dbUtil.genLIKECondition("isd.state_name", stateExtra));
                    extraWhere.append(" OR ");
                    extraWhere.append(dbUtil.genLIKECondition("s.display", stateExtra));
                    extraWhere.append(") \n"); //end
                } else {
                    ve.addMessage("state_extra", rb.getString("wm.label.states"), false,
                            rb.getString("msg.validation.not_empty_while_choose_others_states"));
                    fs.markLabel("state_extra");
                }
            }
        }

        // The owner filter applies in basic search too, while the manager filter below needs
        // advanced search. A key of 0 still counts because the test is >= 0.
        int ownerKey = fs.getInt(ownerKeyLabel, -1);
        if (ownerKey >= 0) {
            extraWhere.append(String.format(" AND (isu.owner = %d) \n", ownerKey));
        }
        // manager
        int managerKey = fs.getInt(managerKeyLabel, -1);
        if (isAdvancedSearch && managerKey >= 0) {
            extraWhere.append(String.format(" AND (isu.manager = %d) \n", managerKey));
        }

        // The org keys are split on commas and joined again, and they are only used if the raw
        // string is digits, spaces and commas. For example "3, 7" passes and matches owner org 3
        // or 7 through the ou alias.
        String ownerOrgKeyStr = fs.getValue(ownerOrgKeyLabel);
        if (isAdvancedSearch && ownerOrgKeyStr.trim().length() > 0) {
            List tokens = CtuUtil.makeTokens(ownerOrgKeyStr, ",");
            if (tokens.size() > 0 && ownerOrgKeyStr.matches("[\\d\\s,]*")) {
                extraWhere.append(" AND ("); //start
                extraWhere.append(" ou.org_obj_key ");
                extraWhere.append(" IN ("); //start
                extraWhere.append(CtuUtil.joinTokens(tokens, ","));
                extraWhere.append(")) \n"); //end
            }
        }

        // 管理者組織
        String managerOrgKeyStr = fs.getValue(managerOrgKeyLabel);
        if (isAdvancedSearch && managerOrgKeyStr.trim().length() > 0) {
            List tokens = CtuUtil.makeTokens(managerOrgKeyStr, ",");
            if (tokens.size() > 0 && managerOrgKeyStr.matches("[\\d\\s,]*")) {
                extraWhere.append(" AND ("); //start
                extraWhere.append(" mu.org_obj_key ");
                extraWhere.append(" IN ("); //start
                extraWhere.append(CtuUtil.joinTokens(tokens, ","));
                extraWhere.append(")) \n"); //end
            }
        }


        int rootObjKey = fs.getInt(keyProjectsLabel, -1);

        // The copy is taken before the project condition is added. The referenced-issue query
        // therefore shares every other filter, and it is later restricted by riow.root_obj_key
        // instead of isu.root_obj_key.
        StringBuilder extraWhereForReferencedIssuesTemp = new StringBuilder(extraWhere);
        // The project is limited only for a project-only search or an advanced search. A missing
        // keyProjects (-1) adds nothing.
        if ((isSearchProjOnly || isAdvancedSearch) && rootObjKey >= 0) {
            extraWhere.append(String.format(" AND (isu.root_obj_key = %d) \n", rootObjKey));
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // When "Y", the appended " AND 0=1" is always false. It is only passed to
        // getAllIssuesByUser, not to the company-wide queries.
        String workSheetExtraWhere = null;
        String noWorSheetIssueFlag = fs.getValue("no_worksheet_issue", "N");
        if ("Y".equalsIgnoreCase(noWorSheetIssueFlag)) {
            workSheetExtraWhere = " AND 0=1";
        }
        // Passed through unchanged to the queries, with "-1" when absent.
        String latest = fs.getValue("latest", "-1");

        LOGGER.info("queryMarsIssue start...");
        long start = System.currentTimeMillis();

        List resultList;
        // super_user and mars_admin get one company-wide query with the form filters only.
        // Everyone else gets getAllIssuesByUser. A supervisor or a user with external directed
        // orgs also gets a company-wide query limited to visibility other than 'C' and to
        // manageable orgs. That query is built by appending to extraWhere after the first call, so
        // the first call never sees these conditions.
        if (!user.hasRole("super_user") && !user.hasRole("mars_admin")) {
            if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), workSheetExtraWhere, latest);
                if (allChildOrgKeyList.size() > 0) {
                    extraWhere.append(" AND isu.visibility <> 'C' \n");
                    // %1$s reuses the same key list for the owner, manager and aouorg org columns.
                    extraWhere.append(String.format(" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s) OR aouorg.org_obj_key IN (%1$s)) \n", CtuUtil.joinTokens(allChildOrgKeyList, ",")));
                    resultList.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(),
                            new Literal(extraWhere.toString()), latest));
                }
            } else {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), workSheetExtraWhere, latest);
            }
        } else {
            resultList = MarsDao.findIssuesByCompany(company.getCompanyKey(),
                    new Literal(extraWhere.toString()), latest);
        }
        long end = System.currentTimeMillis();
        LOGGER.info("query took: {} ms", end - start);

        // The referenced issues are added to the same list, so the de-duplication below also
        // covers them.
        if (includeRelatedProjIssue) {
            // 加其他專案物件 referenced 過的 issue
            resultList.addAll(MarsDao.findReferencedIssues(new Literal(
                    extraWhereForReferencedIssue(company, user, rootObjKey, extraWhereForReferencedIssuesTemp)
                            .toString())));
        }

        // Keying by issue object key removes duplicates across the queries, and a later copy
        // replaces an earlier one. The HashMap does not keep the query order.
        Map resultMap = new HashMap();
        for (Iterator iterator = resultList.iterator(); iterator.hasNext(); ) {
            Issue issue = (Issue) iterator.next();
            // An issue is kept if any of its comma-separated knowledge types is among the
            // requested ones. For example, with "A,B" requested, an issue with "C,B" stays and one
            // with "C" is skipped.
            if (isAdvancedSearch && knowledgeListSize > 0) {
                List issueKnowledgieList = CtuUtil.makeTokens(issue.getKnowledgeType(), ",");
                boolean isExisted = false;
                for (Iterator it = issueKnowledgieList.iterator(); it.hasNext(); ) {
                    String issueKnowledge = (String) it.next();
                    if (knowledgeList.contains(issueKnowledge)) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    continue;
                }
            }

            resultMap.put(issue.getIssueObjKey(), issue);
        }

        return filterIssueByProject(company, user, resultMap.values());
    }

    /**
     * One memo map is shared by all issues in a call, so each task key is loaded from the project
     * at most once. Issues that pass keep their input order.
     */
    @Transactional
    public List<Issue> filterIssueByProject(Company company, User user, Collection<Issue> issueList) throws ServerException {
        Map memo = new HashMap();
        List result = new ArrayList();
        Iterator iterator = issueList.iterator();
        while (iterator.hasNext()) {
            Issue issue = (Issue) iterator.next();
            if (this.checkIssueBelongToWbsCanAccess(company, user, issue, (HashMap<Integer, TaskBase>) memo))
                result.add(issue);
        }
        return result;
    }

    /**
     * An empty input gives a new empty list, and admins get a copy of the input. Otherwise actions
     * are grouped by issue key and their issues are loaded. Issues are dropped unless their
     * archived flag is exactly "N", then run through filterIssueByProject, and the surviving
     * issues' actions are emitted grouped per issue. Actions whose issue is missing or archived
     * are dropped.
     */
    public List<Action> filterActionByProject(Company company, User user, Collection<Action> actionList) throws ServerException, ValidationException {
        if (actionList.isEmpty()) {
            return new ArrayList<>();
        }
        if (user.isSuperUser() || user.hasRole("mars_admin")) {
            return new ArrayList<>(actionList);
        }

        ArrayListMultimap<Integer, Action> issueKeyToActions = ArrayListMultimap.create();
        actionList.forEach(v -> {
            issueKeyToActions.put(v.getIssueObjKey(), v);
        });

        Collection<Issue> rawIssues = findIssuesByIssueObjKeys(company.getCompanyKey(), issueKeyToActions.keySet()).stream()
                .filter(i -> "N".equals(i.getIsArchivedFlag())).collect(Collectors.toList());
        List<Issue> issueList = filterIssueByProject(company, user, rawIssues);
        List<Action> result = new ArrayList<>();
        issueList.forEach(i -> {
            result.addAll(issueKeyToActions.get(i.getIssueObjKey()));
        });
        return result;
    }

    /**
     * Parent type 1 always passes. Type 2 needs every topic in the chain to list the user, and
     * type 3 checks the task side. Any other parent type passes once the project has been loaded.
     * The project is looked up for every project issue whose parent type is not 1; an issue
     * outside projects has no project tree to check and passes.
     */
    private boolean checkIssueBelongToWbsCanAccess(Company company, User user, Issue issue, HashMap<Integer, TaskBase> memoTaskBase) throws ServerException {
        if (issue.getParentObjType() == 1 || !issue.isProjIssue())
            return true;
        int objKey = issue.getParentObjKey();
        Project project = this.projectIF.getProject(company, issue.getRootObjKey());
        TreeRoot treeRoot = project.getTreeRoot();

        if (issue.getParentObjType() == 2) {
            List chain = treeRoot.getTreeNodeChain(objKey);
            for (Iterator it = chain.iterator(); it.hasNext(); ) {
                TreeNode obj = (TreeNode) it.next();
                TopicBase topicBase = (TopicBase) obj.getValue();
                if (!topicBase.inAccessList(user)) {
                    return false;
                }
            }
        }
        if (issue.getParentObjType() == 3) {
            // In a two-tier project the chain nodes hold TaskBase. Any node that does not list the
            // user, or that is archived, denies access.
            if (project.getProjBase().isTwoTier()) {
                List chain = treeRoot.getTreeNodeChain(objKey);
                for (int i = 0; i < chain.size(); i++) {
                    TreeNode obj = (TreeNode) chain.get(i);
                    TaskBase taskBase = (TaskBase) obj.getValue();
                    if (!taskBase.inAccessList(user) || taskBase.isArchived())
                        return false;
                }
            } else {
                // HashMap.computeIfAbsent stores nothing when the lookup returns null, so a
                // missing task is looked up again for each issue and always denies access. A found
                // task must list the user, and then every topic up the chain from the task's
                // parent must list the user too.
                final TaskBase taskBase = memoTaskBase.computeIfAbsent(objKey, key -> project.getTaskByTaskObjKey(key));
                if (taskBase == null) {
                    return false;
                }
                if (!taskBase.inAccessList(user))
                    return false;
                objKey = taskBase.getParentObjKey();
                List chain = treeRoot.getTreeNodeChain(objKey);
                for (int i = 0; i < chain.size(); i++) {
                    TreeNode obj = (TreeNode) chain.get(i);
                    TopicBase topicBase = (TopicBase) obj.getValue();
                    if (!topicBase.inAccessList(user))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Admins get a copy of the input. Other users see an issue when they own or manage it or own
     * one of its actions. They also see it when they supervise an action owner and the issue is
     * not classified, when it is public and they are internal, or when they supervise its owner or
     * manager and it is not classified.
     */
    public List<Issue> filterIssueBySecurity(User user, Collection<Issue> issueList) {

        if (user.isSuperUser() || user.hasRole("mars_admin")) {
            return new ArrayList<>(issueList);
        }

        List result = new ArrayList();
        for (Iterator iterator = issueList.iterator(); iterator.hasNext(); ) {
            Issue issue = (Issue) iterator.next();

            if (issue.getOwnerKey() == user.getUserKey() || issue.getManagerKey() == user.getUserKey()) {
                result.add(issue);
            } else {
                boolean canViewByAction = false;
                for (Iterator iterator2 = issue.getActions().iterator(); iterator2.hasNext(); ) {
                    Action action = (Action) iterator2.next();
                    if (action.getOwnerKey() == user.getUserKey()) {
                        canViewByAction = true;
                        break;
                    }
                    if (user.isSuperVisorOf(action.getOwnerKey()) && !issue.isClassified()) {
                        canViewByAction = true;
                        break;
                    }
                }
                if (canViewByAction) {
                    result.add(issue);
                } else if (issue.isPublic() && user.isInternal()) {
                    result.add(issue);
                } else {
                    boolean isSuperVisor = user.isSuperVisorOf(issue.getOwnerKey()) || user.isSuperVisorOf(issue.getManagerKey());
                    if (isSuperVisor && !issue.isClassified()) {
                        result.add(issue);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The map is keyed by issue object key, so related issues that share a key collapse to the
     * last one, and only that one can be returned. The company comes from the user, not from a
     * Company argument.
     */
    public List<RelatedIssue> filterRelatedIssueBySecurity(User user, Collection<RelatedIssue> relatedIssueList) throws ServerException {

        if (relatedIssueList.isEmpty()) {
            return new ArrayList<>();
        }

        if (user.isSuperUser() || user.hasRole("mars_admin")) {
            return new ArrayList<>(relatedIssueList);
        }

        Map<Integer, RelatedIssue> keyToRelatedIssue = new HashMap<>();
        relatedIssueList.forEach(ri -> keyToRelatedIssue.put(ri.getIssueObjKey(), ri));

        // Only issues whose archived flag is exactly "N" go on to the security filter, so archived
        // or missing issues drop their related entries.
        Collection<Issue> rawIssues = findIssuesByIssueObjKeys(user.getCompanyKey(), keyToRelatedIssue.keySet()).stream()
                .filter(i -> "N".equals(i.getIsArchivedFlag())).collect(Collectors.toList());
        List<Issue> issueList = filterIssueBySecurity(user, rawIssues);

        List<RelatedIssue> result = new ArrayList<>();
        for (Issue issue : issueList) {
            result.add(keyToRelatedIssue.get(issue.getIssueObjKey()));
        }

        return result;
    }

    /**
     * Builds "AND riow.obj_key IN (...)" over the project root key plus the keys of every work
     * package the user may see. It then appends the riow.root_obj_key condition to the caller's
     * builder, which is changed in place, and copies that builder after the IN clause.
     */
    private StringBuilder extraWhereForReferencedIssue(Company company, User user, int rootObjKey,
                                                       StringBuilder extraWhereForReferencedIssuesTemp) throws ServerException {
        Project proj = projectIF.getProject(company, rootObjKey);

        // 取出用戶有權限檢視範圍內的所有計畫工作包
        List allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(proj, user, false, false, false, true);

        List wbsPointList = new ArrayList();
        // The root key goes first, so the IN list is never empty even when the user can see no
        // work packages.
        wbsPointList.add(rootObjKey);
        for (Iterator iterator = allSpecWorkPackageList.iterator(); iterator.hasNext(); ) {
            WorkPackage workPackage = (WorkPackage) iterator.next();
            wbsPointList.add(workPackage.getWorkPackageKey());
        }

        StringBuilder extraWhereForReferencedIssues = new StringBuilder();
        extraWhereForReferencedIssues.append(" AND riow.obj_key ").append(dbUtil.genInClause(wbsPointList, false));

        extraWhereForReferencedIssuesTemp
                .append(String.format(" AND (riow.root_obj_key = %d) \n", rootObjKey));
        extraWhereForReferencedIssues.append(extraWhereForReferencedIssuesTemp);

        return extraWhereForReferencedIssues;
    }

    /**
     * Returns the non-archived issues of one project, filtered by issue type, created and
     * actual-finish date ranges and selected orgs. Which lookups run depends on the user's roles;
     * for supervisors the user lookup and the managed-org lookup are concatenated into one
     * collection.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Issue> queryProjectDashboardMarsIssue(Company company, int projObjKey, User user, FormSetting fs) throws ServerException, ValidationException {
        // Errors from the helpers collect here and are thrown together once all filters are
        // parsed, so the user sees every bad field at once.
        ValidationException ve = new ValidationException();

        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        Collection<Issue> resultList = null;

        // Computed before the role check, although only the supervisor branch reads it.
        Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);
        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();

        StringBuilder extraWhere = new StringBuilder();

        // Every fragment starts with AND, so the builder can be appended after the DAO's own WHERE
        // conditions in any order.
        extraWhere.append(" AND isu.is_archived_flag = 'N'");

        String issue_type = "issue_type";
        String created_at = "created_at";
        String actual_finish = "actual_finish";
        String org_key = "org_select";

        if (fs.containsKey(issue_type)) {
            docDeliveryIF.findMultiCompleteInteger(issue_type, fs, ve, extraWhere, "isu.");
        }
        // A date range filter is applied only when its first range field, the key plus _0, is
        // present in the form; the helper reads the rest of the range itself.
        if (fs.containsKey(created_at + "_0")) {
            docDeliveryIF.findTimeStampDate(created_at, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        if (fs.containsKey(actual_finish + "_0")) {
            docDeliveryIF.findTimeStampDate(actual_finish, "", nowDate, fs, ve, extraWhere, "isu.", false);
        }
        // The project restriction is always added, so every branch below stays inside the one
        // project.
        extraWhere.append(" AND (isu.root_obj_key = ").append(projObjKey).append(") \n");

        // A blank selection skips the org filter entirely.
        String selectedOrgKey = fs.getValue(org_key);
        if (selectedOrgKey.trim().length() > 0) {
            List<String> orgKeyList = new ArrayList<>();
            // only numeric org keys are put into the query
            for (String orgKeyStr : (List<String>) CtuUtil.makeTokens(selectedOrgKey, ",")) {
                try {
                    // Re-formatting through parseInt normalises each token, e.g. " 007" becomes
                    // "7", and a token like "x" is dropped, so "1, x,3" yields IN (1,3).
                    orgKeyList.add(String.valueOf(Integer.parseInt(orgKeyStr.trim())));
                } catch (Exception e) {
                }
            }
            // If every token was rejected, no clause is added at all rather than an empty IN list.
            if (orgKeyList.size() > 0) {
                extraWhere.append(" AND (");
                extraWhere.append(" ou.org_obj_key ");
                extraWhere.append(" IN (");
                extraWhere.append(CtuUtil.joinTokens(orgKeyList, ","));
                extraWhere.append(")) \n");
            }

        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // Admin roles get every matching issue in the company, with no user or org restriction.
        if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
            resultList = MarsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(extraWhere.toString()), "-1");
        } else {
            if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, "-1");
                // The visibility and org conditions are appended after the user lookup has already
                // taken its string, so they narrow only the second query; an empty org set skips
                // it.
                if (allChildOrgKeyList.size() > 0) {
                    extraWhere.append(" AND isu.visibility <> 'C' \n");
                    extraWhere.append(" AND (ouorg.org_obj_key IN (")
                            .append(CtuUtil.joinTokens(allChildOrgKeyList, ",")).append(")) \n");
                    resultList.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(),
                            new Literal(extraWhere.toString()), "-1"));
                }

            } else {
                resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, "-1");
            }
        }
        return resultList;
    }

    @Override
    public List<Issue> findIssues(final int companyKey, final IssueQuery query) {
        return MarsDao.findIssues(companyKey, query);
    }

    /**
     * Issues are loaded by key alone and then filtered in memory, so keys that belong to another
     * company are dropped silently.
     */
    @Override
    public List<Issue> findIssuesByIssueObjKeys(final int companyKey, final Set<Integer> issueObjKeys) {
        return MarsDao.loadIssues(issueObjKeys)
                .stream()
                .filter(issue -> issue.getCompanyKey() == companyKey).collect(Collectors.toList());
    }

    /**
     * Adds only non-archived issues of the given type to whatever the DAO matches on root and
     * parent key.
     */
    public List<Issue> findNonArchivedIssuesByParentObjKey(int rootObjKey, int parent_obj_key, int issueTypeKey) {
        return MarsDao.loadIssuesByParentKey(rootObjKey, parent_obj_key, new Literal(
                " AND isu.issue_type = " + issueTypeKey + " AND isu.is_archived_flag = 'N' "));
    }

    @Override
    public List<Issue> getAllIssuesInProject(int companyKey, int projectKey) {
        return MarsDao.findIssuesByProjectKey(companyKey, projectKey);
    }

    @Override
    public List<Issue> getAllIssuesByCompanyKey(int companyKey) {
        // A non-positive company key returns an empty list without touching the database.
        if (companyKey <= 0) {
            return new ArrayList<Issue>();
        }
        return MarsDao.findIssuesByCompany(companyKey, new Literal(" AND isu.is_archived_flag = 'N'"), "-1");
    }

    /**
     * Searches actions (alias a) joined to their issue (alias isu). Summary, state and owner
     * filters always apply, while the created, plan-finish and actual-finish dates, the key
     * project and the owner orgs apply only when isAdvancedSearch is true. Results are scoped by
     * role like the issue query, merged by action key, and passed through filterActionByProject.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Action> queryMarsAction(Company company, User user, FormSetting fs, boolean isAdvancedSearch) throws ServerException, ValidationException {
        String keyword;
        List<Action> resultList = new ArrayList<Action>();
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        StringBuilder extraWhere = new StringBuilder();

        String summary = "summary";
        String created_at = "created_at";
        String plan_finish = "plan_finish";
        String actual_finish = "actual_finish";
        String keyProjects = "keyProjects";
        String act_owner = "owner_key";
        String act_org = "owner_org_key";

        Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);

        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        // With none of the PM, AM or WM modules, only actions whose issue has root_obj_key 0 are
        // returned.
        if (!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule()) {
            extraWhere.append(" AND isu.root_obj_key = 0 ").append(" \n ");
        }

        if (fs.containsKey(summary)) {
            docDeliveryIF.findMultiLikeString(summary, fs, ve, extraWhere, "a.");
        }
        if (isAdvancedSearch && fs.containsKey(created_at + "_0")) {
            docDeliveryIF.findTimeStampDate(created_at, "", nowDate, fs, ve, extraWhere, "a.", false);
        }
        // A missing or non-positive state means no state filter; codes 1 to 5 pick one of the
        // branches below, and any higher code adds nothing.
        int state = fs.getInt("state", -1);
        if (state > 0) {
            if (state == 1) {
                // NEW
                extraWhere.append(" AND ((a.action_state_key IS NULL OR a.action_state_key = 0) AND (a.workflow_state_instance_key IS NULL OR a.workflow_state_instance_key = 0)) \n");
            }
            else if (state == 2) {
                // ON-GOING
                extraWhere.append(" AND ((asd.is_terminate_flag IS NULL OR asd.is_terminate_flag <> 'Y') AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag <> 'Y') AND (asd.is_finish_flag IS NULL OR asd.is_finish_flag <> 'Y') AND (s.is_finished_state_flag IS NULL OR s.is_finished_state_flag <> 'Y')) \n");
            }
            else if (state == 3) {
                // CANCELLED
                extraWhere.append(" AND (asd.is_terminate_flag = 'Y' OR s.is_rejected_state_flag = 'Y') \n");
            }
            else if (state == 4) {
                // FINISHED
                extraWhere.append(" AND (asd.is_finish_flag = 'Y' OR s.is_finished_state_flag = 'Y') \n");
            }
            else if (state == 5) {
                // OTHER-STATES
                keyword = fs.getValue("state_extra");
                // A blank state_extra under code 5 records a validation message and marks the
                // field, so the whole search fails before any query runs.
                if (keyword != null && keyword.trim().length() > 0) {
                    extraWhere.append(" AND (");
                    extraWhere.append(dbUtil.genLIKECondition("asd.state_name", keyword));
                    extraWhere.append(" OR ");
                    extraWhere.append(dbUtil.genLIKECondition("s.display", keyword));
                    extraWhere.append(") \n");
                } else {
                    ve.addMessage("state_extra", rb.getString("wm.label.states"), false,
                            rb.getString("msg.validation.not_empty_while_choose_others_states"));
                    fs.markLabel("state_extra");
                }
            }
        }
        if (isAdvancedSearch && fs.containsKey(plan_finish + "_0")) {
            docDeliveryIF.findTimeStampDate(plan_finish, "", nowDate, fs, ve, extraWhere, "a.", false);
        }
        if (isAdvancedSearch && fs.containsKey(actual_finish + "_0")) {
            docDeliveryIF.findTimeStampDate(actual_finish, "", nowDate, fs, ve, extraWhere, "a.", false);
        }
        int keyProjectsKey = fs.getInt(keyProjects, -1);
        // Zero is accepted as a project key, since only the -1 default skips this filter.
        if (isAdvancedSearch && keyProjectsKey >= 0) {
            extraWhere.append(String.format(" AND (isu.root_obj_key = %d) \n", keyProjectsKey));
        }
        int ownerKey = fs.getInt(act_owner, -1);
        // Unlike the org filter, the owner filter also applies in simple search.
        if (ownerKey >= 0) {
            extraWhere.append(String.format(" AND (a.owner = %d) \n", ownerKey));
        }
        // Each parsed key is added with a leading comma, e.g. ",4,9", which deleteCharAt(0) later
        // turns into "4,9".
        StringBuilder act_org_key = new StringBuilder();
        List<String> ownerOrgKeys = CtuUtil.makeTokens(fs.getValue(act_org), ",");
        for (String ownerOrgKeyStr : ownerOrgKeys) {
            try {
                int orgKey = Integer.parseInt(ownerOrgKeyStr);
                act_org_key.append(",").append(orgKey);
            } catch (Exception e) {
                // non-numeric keys are skipped
            }
        }
        // Owner-org keys are parsed in every search but used only in advanced search; an empty
        // list adds nothing.
        if (isAdvancedSearch && act_org_key.length() > 0) {
            act_org_key.deleteCharAt(0);
            extraWhere.append(String.format(" AND (ou.org_obj_key in (%s)) \n", act_org_key.toString()));
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        // Admin roles query every action of the company with the built filters, bypassing user
        // scoping.
        if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
            resultList = MarsDao.findActionsByCompany(company.getCompanyKey(), new Literal(extraWhere.toString()));
        } else {
            if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
                resultList = getAllActionsByUser(company, user, extraWhere.toString());
                if (allChildOrgKeyList.size() > 0) {
                    // The second lookup keeps only issues with visibility P or N and actions whose
                    // issue org is managed, or whose issue owner is a user in a managed org or is
                    // managed by one; %1$s is the company key and %2$s the org list, each reused.
                    extraWhere.append(" AND (isu.visibility = 'P' OR isu.visibility = 'N') \n");
                    extraWhere.append(String.format(" AND (ouorg.org_obj_key IN (%2$s) OR " +
                                    "a.issue_obj_key IN " +
                                    "(SELECT DISTINCT issue_obj_key FROM issue WHERE owner IN " +
                                    "(SELECT user_key FROM tm_user WHERE company_key = %1$s AND org_obj_key IN (%2$s) " +
                                    "OR manager IN " +
                                    "(SELECT user_key FROM tm_user WHERE company_key = %1$s AND org_obj_key IN (%2$s))))) \n",
                            company.getCompanyKey(), CtuUtil.joinTokens(allChildOrgKeyList, ",")));
                    resultList.addAll(
                            MarsDao.findActionsByCompany(company.getCompanyKey(), new Literal(extraWhere.toString())));
                }

            } else {
                resultList = getAllActionsByUser(company, user, extraWhere.toString());
            }
        }

        // Remove duplicate actions by action key
        Map<Integer, Action> resultMap = new HashMap<Integer, Action>();
        for (Action action : resultList) {
            // Later entries overwrite earlier ones with the same key, and the order of the
            // returned values follows the HashMap, not the query.
            resultMap.put(action.getActionObjKey(), action);
        }
        return filterActionByProject(company, user, resultMap.values());
    }

    /**
     * Returns the org keys a user may manage: their own org and all its descendants if they are a
     * supervisor, plus each extra directed org and its descendants. Example: a supervisor of org
     * 10 with child 11 and extra list "11,20" gets {10, 11, 20 and 20's descendants}; 11 is
     * already present, so it is not expanded again.
     */
    @Override
    public Set<Integer> getUserBriefCanManageOrgKeys(UserBrief userBrief, OBSRoot obsRoot) {
        Set<Integer> allChildOrgKeyList = new HashSet<>();
        if (userBrief.isOrgSupervisor()) {
            allChildOrgKeyList.add(userBrief.getOrgKey());
            List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(userBrief.getOrgKey());
            for (TreeNode childTreeNode : allChildTreeNode) {
                allChildOrgKeyList.add(childTreeNode.getNodeKey());
            }
        }
        List<String> extDirectOrgKeyList = CtuUtil.makeTokens(userBrief.getExtDirectedOrgList(), ",");
        for (String orgKeyStr : extDirectOrgKeyList) {
            int orgKey = -1;
            try {
                orgKey = Integer.parseInt(orgKeyStr);
            } catch (NumberFormatException e) {
                // invalid keys stay -1 and are skipped
            }
            // Tokens that fail to parse stay at -1, and negative keys are never added.
            if (orgKey >= 0) {
                if (!allChildOrgKeyList.contains(orgKey)) {
                    allChildOrgKeyList.add(orgKey);
                    List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(orgKey);
                    for (TreeNode childTreeNode : allChildTreeNode) {
                        allChildOrgKeyList.add(childTreeNode.getNodeKey());
                    }
                }
            }
        }
        return allChildOrgKeyList;
    }

    /**
     * Same rules as getUserBriefCanManageOrgKeys, applied to a full User; both versions must be
     * changed together to keep the scoping the same.
     */
    @Override
    public Set<Integer> getUserCanManageOrgKeys(User user, OBSRoot obsRoot) {
        Set<Integer> allChildOrgKeyList = new HashSet<>();
        if (user.isOrgSupervisor()) {
            allChildOrgKeyList.add(user.getOrgKey());
            List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(user.getOrgKey());
            for (TreeNode childTreeNode : allChildTreeNode) {
                allChildOrgKeyList.add(childTreeNode.getNodeKey());
            }
        }
        List<String> extDirectOrgKeyList = CtuUtil.makeTokens(user.getExtDirectedOrgList(), ",");
        for (String orgKeyStr : extDirectOrgKeyList) {
            int orgKey = -1;
            try {
                orgKey = Integer.parseInt(orgKeyStr);
            } catch (NumberFormatException e) {
                // invalid keys stay -1 and are skipped
            }
            if (orgKey >= 0) {
                if (!allChildOrgKeyList.contains(orgKey)) {
                    allChildOrgKeyList.add(orgKey);
                    List<TreeNode> allChildTreeNode = obsRoot.getAllChildren(orgKey);
                    for (TreeNode childTreeNode : allChildTreeNode) {
                        allChildOrgKeyList.add(childTreeNode.getNodeKey());
                    }
                }
            }
        }
        return allChildOrgKeyList;
    }

    /**
     * The caller's string is passed through unchanged as the extra condition; a non-positive
     * company key returns an empty list.
     */
    @Override
    public List<Action> findActions(final int companyKey, final String extraWhere) {
        if (companyKey <= 0) {
            return new ArrayList<Action>();
        }
        return MarsDao.findActionsByCompany(companyKey, new Literal(extraWhere));
    }

    @Override
    public List<Action> getAllActionsByCompanyKey(final int companyKey) {
        if (companyKey <= 0) {
            return new ArrayList<Action>();
        }
        // An empty Literal adds no conditions, so every action of the company is returned.
        return MarsDao.findActionsByCompany(companyKey, new Literal(""));
    }

    @Override
    public List<Action> getAllActionsByUser(Company company, User user, final String extraWhere) {
        // The DAO restricts the result to the given user key within the company; extraWhere
        // narrows it further.
        return MarsDao.findActionsByUser(company.getCompanyKey(), user.getUserKey(), new Literal(extraWhere));
    }

    @Override
    public List<MarsModLog> getMarsModLogs(int marsObjKey) {
        return MarsDao.loadMarsModLogs(marsObjKey);
    }

    @Override
    public int createMarsModLogs(int companyKey, int userKey, int marsObjKey, CharSequence logChanges) {
        int marsLogKey = -1;
        // Null or empty changes (for example an empty StringBuilder) write nothing and return -1.
        if (logChanges == null || logChanges.length() == 0) {
            return marsLogKey;
        }

        marsLogKey = genMarsLog();
        MarsDao.createMarsModLog(companyKey, marsLogKey, marsObjKey, userKey, logChanges.toString());
        // The last-modified time is set to the current time only when a log row was actually
        // written.
        MarsDao.updateLastModifiedAt(marsObjKey, new java.sql.Timestamp(new java.util.Date().getTime()));
        return marsLogKey;
    }

    @Override
    public Map<Integer, Issue> getIssueMapByObjKey(Collection<Issue> issueList) {
        Map<Integer, Issue> issueObjKeyMap = new HashMap<Integer, Issue>();
        if (issueList != null) {
            for (Issue issue : issueList) {
                if (issue != null) {
                    issueObjKeyMap.put(issue.getIssueObjKey(), issue);
                }
            }
        }
        return issueObjKeyMap;
    }

    // Several issues can share one parent key, so a multi-value map is used
    @Override
    public Map<Integer, List<Issue>> getIssueMapByParentKey(Collection<Issue> issueList) {
        // MultiValueMap keeps a collection of values per key, so siblings under one parent are all
        // kept; the raw map is returned as the declared list-valued map type.
        MultiValueMap issueParentKeyMap = new MultiValueMap();
        if (issueList != null) {
            for (Issue issue : issueList) {
                if (issue != null) {
                    issueParentKeyMap.put(issue.getParentObjKey(), issue);
                }
            }
        }
        return issueParentKeyMap;
    }

    @Override
    public Map<Integer, List<Action>> getActionMapByParentKey(Collection<Action> actionList) {
        // Actions are grouped by their issue key, so each issue maps to all of its actions.
        MultiValueMap actionParentKeyMap = new MultiValueMap();
        if (actionList != null) {
            for (Action action : actionList) {
                if (action != null) {
                    actionParentKeyMap.put(action.getIssueObjKey(), action);
                }
            }
        }
        return actionParentKeyMap;
    }

   /**
    * Adds the given processes to the template issue processes of an issue type,
    * skipping those that already exist.
    * @param issueTypeKey
    * @param processKeyList process keys as strings
    * @return the keys of the processes that were created
    */
   @Override
   @Transactional
   public List batchCreateIssueProcess(int issueTypeKey, List<String> processKeyList) {
       int projObjKey = 0;// the template project's obj key is 0
       List resultKeyList = new ArrayList();
       // Loads the processes that already exist on the template for this issue type, so that only
       // missing ones are created.
       List<IssueProcess> nowIssueProcess = getIssueProcesses(projObjKey, issueTypeKey);
       // drop the processes that already exist
       for (IssueProcess ip : nowIssueProcess) {
           // The caller passes keys as strings, so each existing key is turned into its decimal
           // string before matching. Only the first match is removed, and the caller's list is
           // changed in place. Example: existing processes 3 and 5 with input ["3","7"] leave
           // ["7"], so one process 7 is created and [7] is returned.
           int index = processKeyList.indexOf(Integer.toString(ip.getProcessKey()));
           if (index >= 0) {
              processKeyList.remove(index);
           }
       }
       for (String k : processKeyList) {
           // A non-numeric key throws NumberFormatException, which escapes the method and rolls
           // back the transaction, including processes already created in this call.
           int processKey = Integer.parseInt(k);
           // New template processes are given "N" as the default-process flag, the same argument
           // position that the copy methods fill from the template's flag.
           MarsDao.createIssueProcess(projObjKey, issueTypeKey, processKey, "N", "Y");
           resultKeyList.add(processKey);
       }
       return resultKeyList;
   }

   /**
    * Copies the template issue processes to a project for every issue type
    * that has no processes there yet.
    * @param companyKey
    * @param projObjKey
    */
   @Override
   @Transactional
   public void createDefaultProjIssueProcesses(int companyKey, int projObjKey) {
	   List<IssueType> issueTypes = getIssueTypes(companyKey);
	   // With no issue types for the company there is nothing to copy.
	   if (issueTypes.isEmpty()) return;
	   for (IssueType issueType : issueTypes) {
		   List<IssueProcess> oldProcesses = getIssueProcesses(projObjKey, issueType.getIssueTypeKey());
		   // Issue types that already have processes on this object are skipped, so calling this
		   // again creates no duplicates.
		   if (oldProcesses.size() > 0) continue;
		   
		   List<IssueProcess> defaultProcesses = getIssueProcesses(0, issueType.getIssueTypeKey());
		   for (IssueProcess issueProcess : defaultProcesses) {
	    		// Each copy keeps the template's default-process flag.
	    		MarsDao.createIssueProcess(projObjKey, issueType.getIssueTypeKey(), 
	    				issueProcess.getProcessKey(), issueProcess.getIsDefaultProcessFlag(), "Y");
		   }
	   }
   }

   
   /**
    * Copies the template issue processes to a work sheet for every issue type
    * that has no processes there yet.
    * @param companyKey
    * @param workSheetObjKey
    */
   @Override
   @Transactional
   public void createDefaultWorkSheetIssueProcesses(int companyKey, int workSheetObjKey) {
	   List<IssueType> issueTypes = getIssueTypes(companyKey);
	   if (issueTypes.isEmpty()) return;
	   for (IssueType issueType : issueTypes) {
		   List<IssueProcess> oldProcesses = getIssueProcesses(workSheetObjKey, issueType.getIssueTypeKey());
		   // Same skip rule as for projects: only issue types with no processes on the work sheet
		   // are filled from the template at key 0.
		   if (oldProcesses.size() > 0) continue;
		   
		   List<IssueProcess> defaultProcesses = getIssueProcesses(0, issueType.getIssueTypeKey());
		   for (IssueProcess issueProcess : defaultProcesses) {
	    		MarsDao.createIssueProcess(workSheetObjKey, issueType.getIssueTypeKey(), 
	    				issueProcess.getProcessKey(), issueProcess.getIsDefaultProcessFlag(), "Y");
		   }
	   }
   }

   /**
    * Archives an issue state by setting its archived flag.
    * @param stateKey
    */
   @Override
   @Transactional
   public void deleteIssueState(int stateKey) {
	   // Archiving does not remove the row; it writes the current name, description and flags back
	   // unchanged with the archived flag set to "Y". An unknown state key does nothing.
	   IssueStateDef issueStateDef = getIssueStateDef(stateKey);
	   if (issueStateDef == null) return;
       MarsDao.updateIssueStateDef(stateKey, issueStateDef.getStateName(), issueStateDef.getDescription(), 
    		   issueStateDef.getIsFinishStateFlag(), issueStateDef.getIsTerminateStateFlag(), "Y");
   }

   /**
    * Updates an issue state definition.
    * @param stateKey
    * @param stateName
    * @param description
    * @param isFinishStateFlag
    * @param isTerminateStateFlag
    * @param isArchivedFlag
    */
   @Override
   @Transactional
   public void updateIssueState(int stateKey, String stateName, String description, 
		   String isFinishStateFlag, String isTerminateStateFlag, String isArchivedFlag) {



       // Every field is overwritten with the given values, with no checks, so callers must pass
       // the full current definition.
       MarsDao.updateIssueStateDef(stateKey, stateName, description, 
    		   isFinishStateFlag, isTerminateStateFlag, isArchivedFlag);

   }

    /**
     * Moves the issues listed in the form to a target project or task.
     * @param company
     * @param user
     * @param proj
     * @param fs
     */
    @Override
    @Transactional
    public void moveIssue(Company company, User user, Project proj,
                          FormSetting fs) throws ServerException {
        // A missing target_key gives -1, which the check below rejects.
        int targetKey = fs.getInt("target_key", -1);
        List<String> issueKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
        // The type lookup runs before the key is validated; a negative result also counts as an
        // invalid target.
        int targetType = projectIF.getObjTypeByObjKey(proj, targetKey);

        if (targetKey <= 0 || targetType < 0) {
            throw new InvalidParameterServerException("invalid key:" + targetKey);
        }

        // Issues are loaded and indexed once, before any move, so the parent map holds the child
        // counts as they were before the move.
        List<Issue> allIssueList = getAllIssuesByRootKey(proj.getProjObjKey());
        Map<Integer, Issue> issueMapByObjKey = getIssueMapByObjKey(allIssueList);
        Map<Integer, List<Issue>> issueMapByParentKey = getIssueMapByParentKey(allIssueList);

        // old parent key -> moved issues
        MultiValueMap oldParentKeyMap = new MultiValueMap();

        for (String issueKeyStr : issueKeyList) {
            StringBuilder log = new StringBuilder();
            CtuResourceBundle rb = user.getResourceBundle();
            try {
                // Unknown keys are skipped; a non-numeric key throws inside the try and is
                // ignored.
                Issue oldIssue = issueMapByObjKey.get(Integer.parseInt(issueKeyStr));
                if (oldIssue == null) continue;
                // remember the old parent to reset its has issue flag later
                oldParentKeyMap.put(oldIssue.getParentObjKey(), oldIssue);
                MarsDao.moveIssue(oldIssue.getIssueObjKey(), targetKey);
                // Both names start as the project name. The source becomes the parent task's key
                // value when the issue did not sit directly under the project root, and the target
                // does the same when the target is a task.
                String sourceName = proj.getProjBase().getProjName();
                String targetName = proj.getProjBase().getProjName();
                if (oldIssue.getParentObjKey() != oldIssue.getRootObjKey()) {
                    TaskBase sourceTask = taskIF.getTaskBase(company.getCompanyKey(), oldIssue.getParentObjKey());
                    sourceName = sourceTask.getKeyValue(proj.getProjBase().getTaskKeyIndex());
                }
                if (targetKey != proj.getProjObjKey()) {
                    TaskBase targetTask = taskIF.getTaskBase(company.getCompanyKey(), targetKey);
                    targetName = targetTask.getKeyValue(proj.getProjBase().getTaskKeyIndex());
                }
                log = LogUtil.makeChangeLog(log, rb.getString("wm.label.move_issue"),
                        sourceName, targetName, rb, true);
                // One change-log entry is written per moved issue.
                createMarsModLogs(company.getCompanyKey(), user.getUserKey(), oldIssue.getIssueObjKey(), log.toString());
            } catch (Exception e) {
            }
        }

        // Flags are updated only when at least one listed issue was found.
        if (oldParentKeyMap.size() > 0) {
            Iterator<Integer> oldParentKeyMapIt = oldParentKeyMap.keySet().iterator();
            while (oldParentKeyMapIt.hasNext()) {
                Integer oldParentKey = oldParentKeyMapIt.next();
                List<Issue> oldChangedIssueList = (List<Issue>) oldParentKeyMap.get(oldParentKey);
                //Update old parent has issue flag to false only all issues of parent have been moved
                List<Issue> oldIssueListByParentKey = issueMapByParentKey.get(oldParentKey);
                // A parent is cleared only when every issue it had before was moved. Example:
                // parent 12 had 3 issues and 3 were moved, so its flag becomes false; with 2 moved
                // it keeps its flag. Because the target is set to true after this loop, a target
                // that was also an old parent ends up true.
                if (oldIssueListByParentKey != null && oldChangedIssueList != null &&
                        oldIssueListByParentKey.size() == oldChangedIssueList.size()) {
                    int parentObjType = projectIF.getObjTypeByObjKey(proj, oldParentKey);
                    updateHasIssueFlag(company.getCompanyKey(), oldParentKey, parentObjType, false);
                }
            }
            //Update new parent has issue flag to true
            updateHasIssueFlag(company.getCompanyKey(), targetKey, targetType, true);
       }
    }

    /**
     * Deletes the given issues with their actions and clears the has issue flag
     * of parents that are left without issues.
     * @param company
     * @param proj
     * @param issueList
     */
    @Override
    @Transactional
    public void archiveIssues(Company company, Project proj, List<Issue> issueList) {
        // A null list does nothing; a null project still deletes the issues but skips the flag
        // update.
        if (issueList == null) return;
        Map<Integer, Integer> parentObjKeyMap = new HashMap<>();
        for (Issue oldIssue : issueList) {
            try {
                MarsDao.deleteIssue(oldIssue.getIssueObjKey());
                MarsDao.deleteActionsByIssueKey(oldIssue.getCompanyKey(), oldIssue.getIssueObjKey());
                // The parent is recorded only after both deletes succeed; duplicates collapse to
                // one entry per parent key.
                parentObjKeyMap.put(oldIssue.getParentObjKey(), oldIssue.getParentObjType());
            } catch (Exception e) {
            }
        }

        if (proj != null && parentObjKeyMap.size() > 0) {
        	// The issues are reloaded after deletion, so the grouping shows only the issues that
        	// are left.
        	List<Issue> allIssueList = getAllIssuesByRootKey(proj.getProjObjKey());
        	Map<Integer, List<Issue>> issueMapByParentKey = getIssueMapByParentKey(allIssueList);
            Iterator<Integer> parentObjKeyIt = parentObjKeyMap.keySet().iterator();
            while (parentObjKeyIt.hasNext()) {
            	Integer parentObjKey = parentObjKeyIt.next(); 
            	Integer parentObjType = parentObjKeyMap.get(parentObjKey);
            	List<Issue> allChildIssueList = issueMapByParentKey.get(parentObjKey);
            	// Example: parent 40 had two issues and both were deleted; it no longer appears in
            	// the grouping, so its flag becomes false.
            	if (parentObjType != null && 
            			(allChildIssueList == null || allChildIssueList.size() <= 0)) {
            		updateHasIssueFlag(company.getCompanyKey(), parentObjKey, parentObjType, false);
            	}
            }
        }
    }

	@Transactional
	@TransRetry
	public void updateIssueToDo(Company company, User user, FormSetting param, Issue before) throws ServerException, ValidationException {
		// A null issue is a silent no-op, so nothing is read, changed or logged.
		if (before == null) return;

		// Captured before any change so the email notifier still gets the owners as they stood
		// before the action. The query passes 10 as its third argument.
		List<UserBrief> preActionTodoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), before.getIssueObjKey(), 10);

		// preIssue stays bound to the caller's object while issue is reassigned to refreshed
		// copies, so the final log compares the original state with the final one.
		Issue preIssue = before; // kept for the modification log
		Issue issue = before;
		CtuResourceBundle rb = user.getResourceBundle();

		// extract data
		String memo = param.getValue("memo");
		// Discussion mode only switches the label pair used for the memo prefix and the
		// notification subject; the state logic is the same.
		boolean isDiscussionMode = "Y".equals(param.getValue("is_discussion_mode"));
		String memoPrefix = null;
		if (isDiscussionMode) {
			memoPrefix = rb.getString("wm.label.mars_issue_suggestion") + ": ";
		} else {
			memoPrefix = rb.getString("wm.label.mars_issue_report") + ": ";
		}

		// save solution (查核確認報告書)
		if (param.containsKey("solution")) {
			final String solution = param.getValue("solution");
			// Written before any state change and then reloaded, so the workflow action below
			// works on the saved solution.
			this.updateIssueSolution(issue, solution);

			// refresh issue
			issue = this.getIssue(issue.getIssueObjKey());
		}

		// The branches are exclusive and checked in order: if a form carries both
		// workflow_state_instance_key and workflow_state_key, only the instance key is used.
		if (param.containsKey("workflow_state_instance_key")) {
			// state change by workflow state instance

			int sInstanceKey = param.getInt("workflow_state_instance_key", issue.getWorkflowStateInstanceKey());

			String extraLogs = null;
			if (memo != null && memo.length() > 0) {
				extraLogs = String.format("%s: %s", rb.getString("wm.label.mars_issue_memo"), memo);
			}
			Map<Integer,Integer> workflowStateKeyInstanceKeyMap = new HashMap<>();
			JSONObject processSignRecord = new JSONObject();
			processSignRecord.put("memo", memo);
			processSignRecord.put("signature_record_file", param.getValue("signature_record_file"));

			// Only this branch passes a sign record holding the memo and signature_record_file;
			// the workflow_state_key branch passes null.
			this.taskFlowIF.executeProcessAction(param, company, user, null, issue, null, issue.getProcessInstanceKey(), sInstanceKey, false, extraLogs, null, workflowStateKeyInstanceKeyMap, processSignRecord);
			Issue after = this.getIssue(issue.getIssueObjKey());

			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			// The actual finish date is recalculated only when the state differs between the issue
			// before and after the action.
			if (this.isIssueStateChanged(issue, after)) {
				// update actual finish date
				Timestamp actualFinish = after.calculateActualFinish();
				this.updateIssueActualFinish(after, actualFinish);
			}
		} else if (param.containsKey("workflow_state_key")) {
			// state change by workflow state key; a new process instance is created

			int processKey = param.getInt("process_key", issue.getProcessKey());
			int stateKey = param.getInt("workflow_state_key", issue.getWorkflowStateKey());
			int pInstanceKey = 0;
			Integer sInstanceKey = 0;

			// When processKey is -999, no process instance is created, and both pInstanceKey and
			// sInstanceKey stay 0.
			if (processKey != -999) {
				Map<Integer, Integer> workflowStateKeyInstanceKeyMap = new HashMap<>();
				pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, issue, workflowStateKeyInstanceKeyMap, user.getUserKey());
				sInstanceKey = workflowStateKeyInstanceKeyMap.get(stateKey);
				// If the new process has no instance for the chosen state key, the map lookup is
				// null and 0 is used instead of unboxing null.
				if (sInstanceKey == null) sInstanceKey = 0;
			}

			String extraLogs = null;
			if (memo != null && memo.length() > 0) {
				extraLogs = String.format("%s: %s", rb.getString("wm.label.mars_issue_memo"), memo);
			}
			Map<Integer,Integer> workflowStateKeyInstanceKeyMap = new HashMap<>();

			this.taskFlowIF.executeProcessAction(param, company, user, null, issue, null, pInstanceKey, sInstanceKey.intValue(), false, extraLogs, null, workflowStateKeyInstanceKeyMap, null);
			Issue after = this.getIssue(issue.getIssueObjKey());

			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			if (this.isIssueStateChanged(issue, after)) {
				// update actual finish date
				Timestamp actualFinish = after.calculateActualFinish();
				this.updateIssueActualFinish(after, actualFinish);
			}
		} else if (param.containsKey("issue_state_key")) {
			// workflow is not bind

			int issueStateKey = param.getInt("issue_state_key", issue.getIssueStateKey());
			// Progress is reported, with an event line and a change line, only when the key really
			// differs; an unknown state definition logs an empty state name.
			if (issueStateKey != issue.getIssueStateKey()) {
				StringBuilder log = new StringBuilder();
				IssueStateDef isd = this.getIssueStateDef(issueStateKey);
				LogUtil.makeEventLog(log, rb.getString("wm.label.execute_action"), isd != null ? isd.getStateName() : "");
				LogUtil.makeChangeLog(log, rb.getString("wm.label.state"), issue.getIssueStateName(), isd != null ? isd.getStateName() : "", rb, true);

				this.reportIssueProgress(company, user, issue.getIssueObjKey(), issue.getWorkflowStateInstanceKey(), issueStateKey, "", log.toString());
			}

			Issue after = this.getIssue(issue.getIssueObjKey());
			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			if (this.isIssueStateChanged(issue, after)) {
				// update actual finish date
				Timestamp actualFinish = after.calculateActualFinish();
				this.updateIssueActualFinish(after, actualFinish);
			}
		} else {
			Issue after = this.getIssue(issue.getIssueObjKey());
			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			// Without any state change, a signature record is processed only for a memo that has
			// non-whitespace text.
			if (memo != null && !memo.isBlank()) {
				this.taskFlowIF.processSignatureRecordForCommentByProcessExecutor(after, company, user, memo);
			}
		}

		// Reloaded again so the notifications and the final log reflect every write made above.
		issue = this.getIssue(issue.getIssueObjKey());

		String subject = "";
		if (isDiscussionMode) {
			subject = rb.getString("wm.label.issue.suggestion.notifier");
		} else {
			subject = rb.getString("wm.label.issue.report.notifier");
		}

		//通知 狀態異動處理人員
		if (param.getValue("notification_flag","N").equals("Y")) {
			Project project = null;
			if (issue.isProjIssue()) {
				project = this.projectIF.getProject(company, issue.getRootObjKey());
			}
			this.sendIssueEmailNotifier(param, company, user, project, issue, memo, subject, preActionTodoOwners);
		}
		
		// app push notification
		if (param.getValue("app_push_notification_flag","N").equals("Y")) {
			// item_keys is split on commas as is, with no trimming, so "k1, k2" yields "k1" and "
			// k2".
			List<String> emailList = Arrays.stream(param.getValue("item_keys").split(","))
								.collect(Collectors.toList());
			String pushNotificationTitle = String.format(rb.getString("wm.label.app_push_notification.action_title"), issue.getIssueType(), rb.getString("wm.label.workflow"));
			this.pushNotificationIF.sendIssuePushNotification(company, issue, emailList, pushNotificationTitle, rb);
		}

		// Compares the untouched preIssue with the final reload to record what this whole request
		// changed.
		this.makeMarsIssueModLogs(company, user, preIssue, issue, null, true);
	}

	
	@Override
	public void sendIssueEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, String memoForInputForm, String actionType){
		// Delegates with a null owners list; the raw List cast picks the owners overload over the
		// boolean attachWordFile one.
		sendIssueEmailNotifier(fs, company, user, proj, issue, memoForInputForm, actionType, (List)null);
	}

	
	
	@Override
	public void sendIssueEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, String memoForInputForm, String actionType, List<UserBrief> owners){
		// Not transactional: any failure, including a missing FormSetting value, is logged and
		// swallowed, so a mail error never aborts the caller's work.
		try {
			String emailTo = fs.getValue("mail_to");
			String emailToCC = fs.getValue("extra_email_list");
			String emailSubject = fs.getValue("email_subject");
			String emailContents = fs.getValue("email_contents");
			String hiddenEmailList = fs.getValue("hidden_extra_email_list");
			notifierIF.emailMarsIssueNotifier(company, user, issue, proj, memoForInputForm, 
					actionType, emailTo, emailToCC, emailSubject, emailContents, false, hiddenEmailList, false, owners);
		} catch (Exception e) {
			LOGGER.warn("send Issue Email Notifier failed! ", e);
		}
	}

	

	@Override
	public void sendIssueEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, String memoForInputForm, String actionType, boolean attachWordFile) {
		try {
			String emailTo = fs.getValue("mail_to");
			String emailToCC = fs.getValue("extra_email_list");
			String emailSubject = fs.getValue("email_subject");
			String emailContents = fs.getValue("email_contents");
			String hiddenEmailList = fs.getValue("hidden_extra_email_list");
			// Same form keys as the owners overload, but passes attachWordFile through and calls
			// the notifier variant without an owners list.
			notifierIF.emailMarsIssueNotifier(company, user, issue, proj, memoForInputForm, 
					actionType, emailTo, emailToCC, emailSubject, emailContents, false, hiddenEmailList, attachWordFile);
		} catch (Exception e) {
			LOGGER.warn("send Issue Email Notifier failed!", e);
		}
	}

	
	
	@Override
	public void sendCounterSignResponseEmailNotifier(FormSetting formSetting, Company company, User user,
			Project proj, Issue issue, String memoForInputForm, String actionType) {
		try {
			String emailTo = formSetting.getValue("mail_to");
			String emailToCC = formSetting.getValue("extra_email_list");
			String emailSubject = formSetting.getValue("email_subject");
			String emailContents = formSetting.getValue("email_contents");
			String hiddenEmailList = formSetting.getValue("hidden_extra_email_list");
			// Uses the counter-sign response variant of the notifier with the same form keys and
			// no Word attachment.
			notifierIF.emailMarsIssueNotifierWithCounterSignResponse(company, user, issue, proj, memoForInputForm, 
					actionType, emailTo, emailToCC, emailSubject, emailContents, false, hiddenEmailList, false);
		} catch (Exception e) {
			LOGGER.warn("send Issue Email Notifier failed! ", e);
		}
	}

	/**
	 * create notification log
	 */ 
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={java.lang.Exception.class})
	public void addNotificationLog(User user, Issue issue, String emailToList) {
		// A null or empty list writes no log entry and allocates no log key.
		if (emailToList == null || emailToList.length() == 0) return;

		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log = new StringBuilder();
		// For "u1,u2" the entry is "* " plus the label, then ":\n\tu1\n\tu2", one tab-indented
		// line per recipient.
		log.append("* ").append(rb.getString("log.notification")).append(":\n\t")
				.append(String.join("\n\t", emailToList.split(",")));

		// A new key is generated for every entry, so each notification adds its own row rather
		// than updating an earlier one.
		int marsLogKey = this.genMarsLog();
		this.MarsDao.createMarsModLog(issue.getCompanyKey(), marsLogKey, issue.getIssueObjKey(), user.getUserKey(), log.toString());
	}

	

	@Override
	public void sendActionEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, Action action, String memoForInputForm, String actionType){
		try {
			String emailTo = fs.getValue("mail_to");
			String emailToCC = fs.getValue("extra_email_list");
			String emailSubject = fs.getValue("email_subject");
			String emailContents = fs.getValue("email_contents");
			String hiddenEmailList = fs.getValue("hidden_extra_email_list");
			// The recipient list is computed first from the action and the three address fields,
			// so emailMarsActionNotifier gets one merged list instead of the raw fields.
			String emailToList = notifierIF.computeMarsActionEmailToList(company, user, 
					issue, action, emailTo, emailToCC, hiddenEmailList);
			notifierIF.emailMarsActionNotifier(company, user, issue, action, proj, memoForInputForm, 
					actionType, emailSubject, emailContents, emailToList);
		} catch (Exception e) {
			LOGGER.warn("send Action Email Notifier failed! ", e);
		}
	
	}

	

	@Override
	@Transactional
	public void reportIssueProgress(Company company, User user, int issueObjKey, int nodeObjKey, int stateKey, String memoForInputForm, String reportContents) {
		// Moves the issue to stateKey at the workflow node nodeObjKey, appending the memo, and
		// records reportContents in the issue's log.
		MarsDao.reportIssueProgress(issueObjKey, nodeObjKey, stateKey, memoForInputForm);
		createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, reportContents);
	}

	/**
	 * updateIssueSolution
	 */ 
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={java.lang.Exception.class})
	public void updateIssueSolution(Issue issue, String solution) {
		if (issue == null) return;
		// Every other column is rewritten from the passed object, so a stale Issue would overwrite
		// newer stored values. The last argument, which updateIssueMemo fills with the memo, is an
		// empty string here.
		this.MarsDao.updateIssue(issue.getIssueObjKey(), issue.getPriority(), issue.getSummary(), issue.getOwnerKey(),
				issue.getManagerKey(), issue.getPlanStart(), issue.getPlanFinish(), issue.getActualFinish(), 
				issue.getIssueTypeKey(), issue.getVisibility(), issue.getKnowledgeType(), issue.getProcessKey(),
				issue.getIssueStateKey(), issue.getUdaValues(), issue.getDescription(), solution, "");
	}

	/**
	 * updateIssueMemo
	 */ 
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={java.lang.Exception.class})
	public void updateIssueMemo(Issue issue, String memo) {
		if (issue == null) return;
		// Same full-row update as updateIssueSolution, but it keeps the object's current solution
		// and replaces only the memo argument.
		this.MarsDao.updateIssue(issue.getIssueObjKey(), issue.getPriority(), issue.getSummary(), issue.getOwnerKey(),
				issue.getManagerKey(), issue.getPlanStart(), issue.getPlanFinish(), issue.getActualFinish(), 
				issue.getIssueTypeKey(), issue.getVisibility(), issue.getKnowledgeType(), issue.getProcessKey(),
				issue.getIssueStateKey(), issue.getUdaValues(), issue.getDescription(), issue.getSolution(), memo);
	}

   
    

/**
 * Updates the action, storing the given memo with it.
 */
@Override
@Transactional
public void updateActionMemo(Action act, String memo) {
	// Every other field is written back from act as it stands, so any unsaved edits on act are
	// stored together with the memo.
	MarsDao.updateAction(act.getActionObjKey(), act.getSummary(), act.getDescription(), act.getActionStateKey(), act.getOwnerKey(), act.getPlanStart(), act.getPlanFinish(), act.getActualFinish(), memo, act.getIsArchivedFlag());
}

@Transactional
@Override
public void updateIssueActualFinish(Issue iss, Timestamp actualFinish) {
	if (iss==null) return;
	// Only actualFinish differs from the issue's own values; all other columns are rewritten from
	// iss.
	MarsDao.updateIssue(iss.getIssueObjKey(), iss.getPriority(), iss.getSummary(), 
			iss.getOwnerKey(), iss.getManagerKey(), iss.getPlanStart(), iss.getPlanFinish(), actualFinish, 
			iss.getIssueTypeKey(), iss.getVisibility(), iss.getKnowledgeType(), iss.getProcessKey(), iss.getIssueStateKey(), 
			iss.getUdaValues(), iss.getDescription(), iss.getSolution(), "");		
}

	
	

	@Override
	public String makeMemoString(Company company, User user, String memo,
			boolean originMemoIsNotEmpty) {
		
		// Null, empty or whitespace-only memos yield "", which callers can test to skip the
		// update.
		String ret= "";
		if(memo==null)
			return ret;
		
		memo = memo.trim();
		if(memo.length()==0) {
			return ret;
		}
		
		StringBuilder sb = new StringBuilder();
		// The leading newline separates the new entry from existing memo text; pass false for a
		// first entry to avoid a blank first line.
		if (originMemoIsNotEmpty) {
			sb.append("\n");
		}
		sb.append("[");
		// The current time is formatted in the company's locale and time zone, not the server's.
		String datetime = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
		sb.append(datetime);
		sb.append("] ");
		// Example: memo "  fixed  " with a non-empty origin gives "\n[<datetime>]
		// Name(ID):\nfixed", with the memo trimmed.
		sb.append(String.format("%s(%s)", user.getUserName(),user.getUserID()));
		sb.append(":");
		sb.append("\n");
		sb.append(memo);
		
		return sb.toString();
	}

	

	@Override
	public void updateIssueMemoForProcessOrState(Company company,
			User user, Issue oldIssue, Issue issue, String additionalMemo, String logMsg)
			throws ServerException {
		updateIssueMemoForProcessOrState(company, user, oldIssue, issue, additionalMemo, logMsg, false);
	}

	

	@Override
	public void updateIssueMemoForProcessOrState(Company company,
			User user, Issue oldIssue, Issue issue, String additionalMemo,
			String logMsg, boolean isCounterSignResponseReject)
			throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder sb = new StringBuilder();
		boolean needUpdateIssueMemo = false;
		
		// Null is treated as empty, so only non-blank text leads to a memo update and a log entry.
		additionalMemo = additionalMemo==null?"":additionalMemo.trim();
		if (additionalMemo.length() > 0) {
			sb.append(additionalMemo);
			sb.append("\n");
			needUpdateIssueMemo = true;
		}
		
		if (needUpdateIssueMemo) {
			// sb ends with a newline that makeMemoString trims away, so the stored memo has no
			// trailing newline while the log text keeps it.
			String memo = makeMemoString(company, user, sb.toString(), (issue.getMemo().trim().length()>0));
			updateIssueMemo(issue, memo);
			// record the added memo in the issue's log
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issue.getObjKey(),
					String.format("* %s %s: %s", rb.getString("log.create"), rb.getString("wm.label.mars_issue_memo"), sb));
		}
	}

	
	
	@Override
	public List<RelatedIssue> getAllReferencedIssuesByPro(int projKey) {
		return MarsDao.loadAllReferencedIssuesByProj(projKey);
	}

	
	
	@Override
	public List<RelatedIssue> getReferencedIssues(int issueKey) {
		return MarsDao.loadReferencedIssues(issueKey);
	}

	
	
	@Override
	public List<RelatedWorkItem> getRelatedWorkItems(int issueObjKey) {
		return MarsDao.loadRelatedWorkItems(issueObjKey);
	}

	

	/**
	 * Returns null when the root object is neither type, and callers pass that null root on to
	 * getGrantedRelatedIssue.
	 */
	protected Project getRoot(Company company, int issueObjKey) throws ServerException {
		// The issue is loaded by key first because the root object key is stored on the issue.
		Issue issue = this.getIssue(issueObjKey);
		int type = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
		Project targetProj = null;
		// object type 1 is a project, 21 a work sheet
		if (type == 1) {
			targetProj = projectIF.getProject(company, issue.getRootObjKey());
		} else if (type == 21) {
			targetProj = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
		}
		return targetProj;
	}

	

	@Override
	public List<RelatedIssue> getRelatedIssues(Company company, User user, int issueObjKey, boolean isIncludeArchived) throws ServerException {
		// The root is resolved before loading so the related issues can be filtered against the
		// issue's own project or work sheet.
		Project root = getRoot(company, issueObjKey);	
		return getGrantedRelatedIssue(MarsDao.loadRelatedIssues(issueObjKey, isIncludeArchived), company, user, root);
	}

	

	@Override
	public List<RelatedIssue> getRelatedIssue(int depObjKey, boolean isArchived, boolean accept) {
		// Returns DAO results unfiltered, with no company, user or root check.
		return MarsDao.loadRelatedIssues(depObjKey, isArchived, accept);
	}

	

	@Override
	public List<RelatedIssue> getReverseRelatedIssues(Company company, User user, int issueObjKey, 
			boolean isIncludeArchived) throws ServerException {
		Project root = getRoot(company, issueObjKey);
		// Differs from getRelatedIssues only by the extra true flag passed to the DAO loader,
		// which selects the reverse relation.
		return getGrantedRelatedIssue(MarsDao.loadRelatedIssues(issueObjKey, isIncludeArchived, true), company, user, root);
	}

	

	@Override
	public List<RelatedIssue> getRelatedIssues(Company company, User user, List<Integer> issueObjKeys, boolean isIncludeArchived, boolean accept) throws ServerException {
		// Several source issues can have different roots, so no single root is resolved and null
		// is passed to the filter.
		return getGrantedRelatedIssue(MarsDao.loadRelatedIssues(issueObjKeys, isIncludeArchived, accept), company, user, null);
	}

    /**
     * Plain holder for an attendant described by contact details rather than by a user key;
     * createMeetingAttendants reads lists of these by meeting instance id.
     */
    private class AttendantInfo {
        String name;
        String company;
        String title;
        String workPhoneExt;
        String workPhone;
        String mobilePhone;
        String email;
    }

    /**
     * Filters relatedIssues down to those the user can view, preserving their order. When project
     * is null, each issue's root object is resolved and cached per root key; otherwise the given
     * project is used for every issue.
     */
    private List<RelatedIssue> getGrantedRelatedIssue(List<RelatedIssue> relatedIssues, Company company, User user,
            Project project) throws ServerException {
        List<RelatedIssue> grantedRelatedIssues = new ArrayList<>();
        // Loaded once for the whole list and shared by every authorizer built in the loop.
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
        // Root objects by root object key, so issues under the same root trigger only one lookup.
        HashMap<Integer, Project> projects = new HashMap<>();
        for (RelatedIssue relatedIssue : relatedIssues) {
            List issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(),
                    relatedIssue.getIssueObjKey(), 10);
            // Sets actions on the caller's RelatedIssue objects, including those later dropped by
            // the view check.
            relatedIssue.setActions(getActionsByIssue(relatedIssue.getIssueObjKey()));
            Project p = null;
            if(project==null) {
                // HashMap.computeIfAbsent stores nothing when the function returns null, so a root
                // that failed to resolve is looked up again for each later issue under it.
                p = projects.computeIfAbsent(relatedIssue.getRootObjKey(), key -> {
                    try {
                        int objType = objIF.getObjType(relatedIssue.getCompanyKey(), key);
                        // 21: work sheet, 1: project
                        if(objType == 21) {
                            return workSheetIF.getWorkSheet(company, key);
                        } else if(objType == 1) {
                            return projectIF.getProject(company, key);
                        }
                    } catch(Exception e) { 
                        throw new IllegalStateException(e);
                    } 
                    // Reached for any other object type; a failed lookup propagates instead.
                    return null;
                }); 
            }
            else {
                p = project;
            }
            
            // A null p, from an unknown type, is not a WorkSheet, so that issue
            // goes to MarsIssueAuthorizer with a null project.
            if(p instanceof WorkSheet) {
                if(WorkSheetIssueAuthorizer.getInstance(relatedIssue, user, obsRoot, p, issueToDoOwners, this, companyIF)
                        .canView()) {
                    grantedRelatedIssues.add(relatedIssue);
                }
            } else { 
                if (MarsIssueAuthorizer.getInstance(relatedIssue, user, obsRoot, p, issueToDoOwners, this, companyIF)
                        .canView()) {
                    grantedRelatedIssues.add(relatedIssue);
                }
            }
        }
        return grantedRelatedIssues;
    }

    @Override
    public List<String> getUnarchivedReltedProjIssueTypes(ProjIssueType projIssueType) {
        // The result is read as IssueType entries for this project; the true flag is only passed
        // through.
        List enabledIssueTypes = this.getUnarchivedProjIssueTypes(projIssueType.getCompanyKey(),
                projIssueType.getProjObjKey(), true);
        List availableRelatedIssueTypes = new ArrayList(projIssueType.getRelatedIssueTypeList().size());
        // Keeps the related type keys that match an enabled type, in the related list's order and
        // as the original strings. Example: related ["3","7"] with enabled keys 7 and 9 gives
        // ["7"].
        for (Iterator it = projIssueType.getRelatedIssueTypeList().iterator(); it.hasNext();) {
            String relatedType = (String) it.next();
            // A non-numeric entry throws NumberFormatException, which is not caught here.
            int relatedTypeKey = Integer.parseInt(relatedType);
            for (Iterator issueTypeit = enabledIssueTypes.iterator(); issueTypeit.hasNext();) {
                IssueType enabledIssueType = (IssueType) issueTypeit.next();
                if (enabledIssueType.getIssueTypeKey() == relatedTypeKey) {
                    availableRelatedIssueTypes.add(relatedType);
                    break;
                }
            }
        }

        return availableRelatedIssueTypes;
    }

    @Override
    public List<String> getUnarchivedReltedIssueTypes(IssueType issueType) {
        // Same filter as the project variant, but it matches against the company-wide types from
        // getIssueTypes.
        List enabledIssueTypes = this.getIssueTypes(issueType.getCompanyKey());
        List availableRelatedIssueTypes = new ArrayList(issueType.getRelatedIssueTypeList().size());
        for (Iterator it = issueType.getRelatedIssueTypeList().iterator(); it.hasNext();) {
            String relatedType = (String) it.next();
            int relatedTypeKey = Integer.parseInt(relatedType);
            for (Iterator issueTypeit = enabledIssueTypes.iterator(); issueTypeit.hasNext();) {
                IssueType enabledIssueType = (IssueType) issueTypeit.next();
                if (enabledIssueType.getIssueTypeKey() == relatedTypeKey) {
                    availableRelatedIssueTypes.add(relatedType);
                    break;
                }
            }
        }

        return availableRelatedIssueTypes;
    }

    @Override
    public boolean hasReverseRelatedIssues(int issueObjKey) {
        // The true flag selects the reverse direction, per the method name; the DAO decides what
        // it means.
        return this.MarsDao.hasRelatedIssues(issueObjKey, true);
    }

@Override
@Transactional
public ArrayList<Integer> addRelatedIssues(User user, int srcIssueObjKey,
		List<Integer> relationIds) {
	try {
	CtuResourceBundle rb = user.getResourceBundle();
	StringBuilder buf = new StringBuilder();
	int push = 0;
	
	// Returns an empty list before any DAO call, log or trigger when the source key is not
	// positive or no ids are given.
	if (srcIssueObjKey <= 0 || relationIds.size()<=0) return new ArrayList();
	
	// Starts as a copy of every requested id, and ids whose insert returns 0 are dropped. For
	// example, ids [5, 7] where 7 returns 0 give [5]. relationId is an Integer, so remove deletes
	// the value and not an index, and a duplicate id loses only its first copy.
	ArrayList newKeys = new ArrayList(relationIds);
	for (Integer relationId : relationIds) {
		push = MarsDao.createRelatedIssues(srcIssueObjKey, relationId,"");
		if (push==0){
			newKeys.remove(relationId);
		} 
		else {
			// Joins one line per created relation so that all of them go into a single log entry.
			if (buf.length() > 0) buf.append("\n");
			buf.append(String.format("%s %s: %s", rb.getString("log.add"), 
					rb.getString("wm.label.p_mars_related_issue"), getIssue(relationId.intValue()).getSummary()));
		}
	}
	if (buf.length() > 0)
	{
		createMarsModLogs(user.getCompanyKey(), user.getUserKey(), srcIssueObjKey, buf);
	}
	//related issues트리거 작동
	Company company= companyIF.findCompany(user.getCompanyKey());
	Issue issue = this.getIssue(srcIssueObjKey);
	Project proj = this.getProject(company, issue);
	startIssueRelatedTriggers(company.getCompanyKey(), user, proj, issue, null);
	return newKeys;
	} catch (Throwable t) {
		// rethrow checked exceptions unchanged, without declaring them
		throw rethrow$(t);
	}
}

@Override
@Transactional
public int deleteRelatedIssue(User user, int srcIssueObjKey,
		int relationId) {
	try {
	int pop = 0;
	CtuResourceBundle rb = user.getResourceBundle();
	// Reads the related issue before the delete, so its summary is still available for the log.
	Issue ius = getIssue(relationId);
	pop = MarsDao.deleteRelatedIssues(srcIssueObjKey, relationId);
	// Logs only when the DAO reports at least one deleted row, but the triggers below run either
	// way.
	if (pop > 0){
		String modLogObjKey = String.format("%s %s: %s", rb.getString("log.delete"), 
				rb.getString("wm.label.p_mars_related_issue"), ius.getSummary());
		createMarsModLogs(user.getCompanyKey(), user.getUserKey(), srcIssueObjKey, modLogObjKey);
	}
	
	//related issues 트리거 작동
	Company company= companyIF.findCompany(user.getCompanyKey());
	Issue issue = this.getIssue(srcIssueObjKey);
	Project proj = this.getProject(company, issue);
	startIssueRelatedTriggers(company.getCompanyKey(), user, proj, issue, null);
	return pop;
	} catch (Throwable t) {
		// rethrow checked exceptions unchanged, without declaring them
		throw rethrow$(t);
	}
}

@Override
@Transactional
public void updateIssueProcessByProjObjKey(int projObjKey, int issueTypeKey, List<String> processKeyList, String sendEmailNotifyFlag, int defaultProcessKey)
    throws ServerException {
	try {
	// Removes all existing processes for this project and issue type first, so the list replaces
	// them; an empty list leaves none.
	MarsDao.deleteIssueProcessByProjObjKey(projObjKey, issueTypeKey);
	for(String processKey: processKeyList){
		// A non-numeric key makes parseInt throw partway through the loop, after the delete has
		// already run.
		MarsDao.createIssueProcess(projObjKey, issueTypeKey, Integer.parseInt(processKey), "N", sendEmailNotifyFlag);
	}
	// Each process is created with "N" above, and the default is marked only after all of them
	// exist.
	setDefaultIssueProcess(projObjKey, issueTypeKey, defaultProcessKey, sendEmailNotifyFlag);
	} catch (Throwable t) {
		// rethrow checked exceptions unchanged, without declaring them
		throw rethrow$(t);
	}
}

    @Override
    public MultiValueTreeMap makeGroupRelatedWorkItemList(Collection<RelatedWorkItem> relatedWorkItemList) {
        // A null input yields an empty map rather than null.
        MultiValueTreeMap resultMap = new MultiValueTreeMap();
        // group related work item by rootObjKey, first put object
        if (relatedWorkItemList != null) {
            for (RelatedWorkItem relatedWorkItem : relatedWorkItemList) {
                // Items are collected per root object key; the loop below treats each value as a
                // mutable List.
                resultMap.put(Integer.valueOf(relatedWorkItem.getRootObjKey()), relatedWorkItem);
            }

            // add project item, and sort related work item for each project item
            for (Integer rootObjKey : (Set<Integer>) resultMap.keySet()) {
                List resultValueList = (List) resultMap.get(rootObjKey);
                if (resultValueList != null && resultValueList.size() != 0) {
                    // sort, project items first
                    Collections.sort(resultValueList, new Comparator<RelatedWorkItem>() {
                        @Override
                        public int compare(RelatedWorkItem arg0, RelatedWorkItem arg1) {
                            // Reversed argument order puts project items (type 1) before others.
                            // Example: arg0 of type 1 and arg1 of type 3 gives compare(false,
                            // true) = -1, so arg0 comes first. Collections.sort is stable, so
                            // other items keep their insertion order.
                            return Boolean.compare(arg1.getObjType() == 1, arg0.getObjType() == 1);
                        }
                    });

                    // After the sort, index 0 is a project item whenever the group has one.
                    RelatedWorkItem firstRelatedWorkItem = (RelatedWorkItem) resultValueList.get(0);
                    if (firstRelatedWorkItem.getObjType() != 1) {// add project item
                        // With no project item in the group, a header item of type 1 is inserted
                        // at index 0. It uses the root key as its object key and copies the
                        // project name and owner from the first item; the other fields are empty
                        // strings or null.
                        resultValueList.add(
                                0,
                                new RelatedWorkItem(firstRelatedWorkItem.getRootObjKey(), firstRelatedWorkItem
                                        .getRootObjKey(), "", null, 1, firstRelatedWorkItem.getRootObjKey(), "", "", "",
                                        firstRelatedWorkItem.getProjName(), "", "", firstRelatedWorkItem.getProjOwnerID(),
                                        "", "", firstRelatedWorkItem.getProjOwnerName(), "", ""));
                    }
                }

            }

        }
        return resultMap;
    }

    @Override
    public List<MeetingDiscussion> makeGroupRelatedMeetingDiscussionList(
            List<MeetingDiscussion> relatedMeetingDiscussionList) {
        // Sorts the list in place and returns the same reference; a null list is returned
        // unchanged.
        if (relatedMeetingDiscussionList != null) {
            Collections.sort(relatedMeetingDiscussionList, new Comparator<MeetingDiscussion>() {
                @Override
                public int compare(MeetingDiscussion arg0, MeetingDiscussion arg1) {
                    // comparing order 1. meeting 2. meetingInstance
                    if (arg0.getMeetingObjKey() != arg1.getMeetingObjKey()) {
                        // Order is meeting key ascending, then instance id ascending, then
                        // discussions with a resolution before those without, then meeting minutes
                        // key ascending.
                        return Integer.valueOf(arg0.getMeetingObjKey()).compareTo(arg1.getMeetingObjKey());
                    }
                    if (arg0.getMeetingInstanceID() != arg1.getMeetingInstanceID()) {
                        return Integer.valueOf(arg0.getMeetingInstanceID()).compareTo(arg1.getMeetingInstanceID());
                    }
                    // if has resolution
                    boolean hasResolution0 = (arg0.getResolution().length() > 0);
                    boolean hasResolution1 = (arg1.getResolution().length() > 0);
                    // The XOR makes this step decide only when exactly one of the two has a
                    // resolution. The reversed compareTo puts the one with a resolution first.
                    if (hasResolution0 ^ hasResolution1)
                        return Boolean.valueOf(hasResolution1).compareTo(hasResolution0);
                    // otherwise by meeting minutes key
                    return Integer.valueOf(arg0.getMmObjKey()).compareTo(arg1.getMmObjKey());
                }
            });

        }
        return relatedMeetingDiscussionList;
    }

    @Override
    public Map<Integer, List<String>> getRelatedMeetingDiscussionInfoMap(User user,
            List<MeetingDiscussion> relatedMeetingDiscussionList) throws ServerException {
        // Used only to format the date-time strings for meetings and meeting minutes.
        CtuResourceBundle rb = user.getResourceBundle();
        Map<Integer, List<String>> resultMap = new HashMap<>();
        // Each value list is summary, host display name, then a formatted date-time string. A
        // missing meeting, instance or minutes record adds no entry.
        if (relatedMeetingDiscussionList != null) {
            for (MeetingDiscussion md : relatedMeetingDiscussionList) {
                int meetingObjKey = md.getMeetingObjKey();
                int meetingInstanceID = md.getMeetingInstanceID();
                int mmObjKey = md.getMmObjKey();
                // isFromMeeting is tested first, so it wins if both flags are set; anything else
                // is looked up as meeting minutes.
                if (md.isFromMeeting()) {
                    MeetingBase meetingBase = getMeetingBase(meetingObjKey);
                    if (meetingBase != null) {
                        List<String> infoList = new ArrayList<>();
                        infoList.add(meetingBase.getSummary());
                        infoList.add(userIF.getUserDisplayName(meetingBase.getHostName(), meetingBase.getHostID()));
                        infoList.add(makeMeetingDateTime(rb, meetingBase));
                        // Meeting keys, instance ids and minutes keys all share one map, so equal
                        // numbers from different kinds overwrite each other, and the last one
                        // written stays.
                        resultMap.put(meetingObjKey, infoList);
                    }
                } else if (md.isFromMeetingInstance()) {
                    MeetingInstanceBase meetingInstanceBase = getMeetingInstanceBase(meetingInstanceID);
                    if (meetingInstanceBase != null) {
                        List<String> infoList = new ArrayList<>();
                        infoList.add(meetingInstanceBase.getSummary());
                        infoList.add(userIF.getUserDisplayName(meetingInstanceBase.getHostName(),
                                meetingInstanceBase.getHostID()));
                        infoList.add(makeMeetingInstanceDateTime(meetingInstanceBase, rb));
                        resultMap.put(meetingInstanceID, infoList);
                    }
                } else {
                    MeetingMinutes meetingMinute = getMeetingMinutes(mmObjKey);
                    if (meetingMinute != null) {
                        List<String> infoList = new ArrayList<>();
                        infoList.add(meetingMinute.getMeetingSummary());
                        infoList.add(userIF.getUserDisplayName(meetingMinute.getHostName(), meetingMinute.getHostID()));
                        infoList.add(makeMeetingMinuteDateTime(meetingMinute, rb));
                        resultMap.put(mmObjKey, infoList);
                    }
                }
            }
        }
        return resultMap;
    }

    @Override
    public Map<Integer, String> getRelatedWorkItemSummaryMap(Company company,
            Map<Integer, List<RelatedWorkItem>> relatedWorkItemMap) throws ServerException {
        // Maps each work item's object key to its display summary; a null input gives an empty
        // map.
        Map<Integer, String> relatedWorkItemSummaryMap = new HashMap<>();
        if (relatedWorkItemMap != null) {
            for (Integer projObjKey : relatedWorkItemMap.keySet()) {
                List relatedWorkItemList = (List) relatedWorkItemMap.get(projObjKey);
                if (relatedWorkItemList != null) {
                    // Keys of zero or below load no project, so every item in that list keeps its
                    // own summary.
                    Project project = (projObjKey > 0 ? projectIF.getProject(company, projObjKey) : null);
                    for (Iterator rwiit = relatedWorkItemList.iterator(); rwiit.hasNext();) {
                        RelatedWorkItem relatedWorkItem = (RelatedWorkItem) rwiit.next();
                        String summary = relatedWorkItem.getSummary();
                        // For type 3 items with a loaded project, the summary is fetched from the
                        // task service using the project's task index for that object key.
                        if (project != null && relatedWorkItem.getObjType() == 3) {
                            summary = taskIF.getTaskSummaryByIndexKey(
                                    project.getTaskByTaskObjKey(relatedWorkItem.getObjKey()));
                        }
                        // Entries are keyed by object key alone, so an item appearing under two
                        // projects keeps the summary written last.
                        relatedWorkItemSummaryMap.put(relatedWorkItem.getObjKey(), summary);
                    }
                }
            }
        }
        return relatedWorkItemSummaryMap;
    }

    @Override
    @Transactional
    public int createMeeting(WebContext cont, Company company, User user, FormSetting fs, CtuResourceBundle rb,
            EventIFImpl.EventConfiguration conf) throws ServerException, ValidationException {
        // One meeting row, one event and meeting instance per repeat date, and the attendants
        // of the form, which are kept under instance id 0 (the meeting itself).
        int meetingObjKey = genKey.genKey("obj_key");
        Map<Integer, Integer> eventKeyByDateMap = new HashMap<>();
        Map<Integer, Integer> meetingInstanceIdByDateMap = new HashMap<>();
        List<Integer> instanceIdList = new ArrayList<>();
        makeEventAndMeetingInstanceData(conf, eventKeyByDateMap, meetingInstanceIdByDateMap, instanceIdList);
        Map<Integer, List<Integer>> attendantUserKeyListByInstanceId = new HashMap<>();
        Map<Integer, List<AttendantInfo>> otherAttendantListByInstanceId = new HashMap<>();
        makeAttendantData(fs, rb, List.of(0), attendantUserKeyListByInstanceId, otherAttendantListByInstanceId);
        createMeeting(company, user, fs, meetingObjKey, conf);
        createEventAndMeetingInstance(user, company, fs, conf, meetingObjKey, eventKeyByDateMap, meetingInstanceIdByDateMap);
        createMeetingAttendants(meetingObjKey, attendantUserKeyListByInstanceId, otherAttendantListByInstanceId);
        return meetingObjKey;
    }

	/**
	 * Writes one event and one meeting instance per date, using form fields that are shared by
	 * every date.
	 */
	@Transactional
	private void createEventAndMeetingInstance(User user, Company company,
			FormSetting fs, EventIFImpl.EventConfiguration conf, int meetingObjKey, Map eventKeyByDateMap,
			Map meetingInstanceIdByDateMap) {
		
		String summary = fs.getValue("summary");
		int classificationKey = fs.getInt("classification_key", 0);
		int meetingRoomKey = fs.getInt("meeting_room_key", 0);
		String otherLocation = meetingRoomKey > 0 ? "" : fs.getValue("other_location");
		// Host, manager and contact fall back to the current user's key when the form lacks them;
		// recorder, classification and room fall back to 0.
		int hostKey = fs.getInt("hostKey", user.getUserKey());
		int managerKey = fs.getInt("managerKey", user.getUserKey());
		int contactKey = fs.getInt("contactKey", user.getUserKey());
		int recorderKey = fs.getInt("recorderKey", 0);
		String agenda = fs.getValue("agenda");
		String note = fs.getValue("note");
		int projObjKey = 0;
		// A project key is read only when is_project_meeting equals Y in any letter case: "y" with
		// project_key 42 gives 42, and "N" leaves 0.
		if (fs.getValue("is_project_meeting").equalsIgnoreCase("Y")) {
			projObjKey = fs.getInt("project_key", 0);
		}
		// Each key of eventKeyByDateMap is a date, and that date must also be a key of
		// meetingInstanceIdByDateMap, because a missing entry makes get return null and intValue
		// then throws. An empty map creates nothing.
		for (Integer eventInstanceId : (Set<Integer>) eventKeyByDateMap.keySet()) {
			int date = eventInstanceId;
			int eventObjKey = ((Integer) eventKeyByDateMap.get(date)).intValue();
			int meetingInstanceId = ((Integer) meetingInstanceIdByDateMap.get(date)).intValue();
			// The event service receives a new MeetingBase that carries only the project key.
			MeetingBase oldMeetingBase = new MeetingBase();
			oldMeetingBase.setProjObjKey(projObjKey);
			this.eventIF.createEventForMeetingInstance(
					user, 
					company, 
					oldMeetingBase, 
					eventObjKey, 
					meetingInstanceId, 
					date, 
					conf.startTime, 
					conf.duration, 
					summary, 
					agenda);		
	
			// The instance row is inserted after its event and uses the event key and instance id
			// chosen for the same date.
			this.MarsDao.createMeetingInstance(
					company.getCompanyKey(),
					meetingObjKey, 
					meetingInstanceId, 
					eventObjKey, 
					classificationKey,
					meetingRoomKey,
					otherLocation,
					hostKey,
					managerKey,
					contactKey,
					recorderKey,
					agenda,
					note,
					projObjKey);
		}
	}

    private void createMeetingDiscussions(int meetingObjKey,
            Map<Integer, Map<Integer, Integer>> issueKeyMapByInstanceId) {
        try {
            // discussions of the meeting itself are kept under instance id 0
            Map<Integer, Integer> issueKeyMap = issueKeyMapByInstanceId.get(0);
            // A missing entry for id 0 passes a null map. The two trailing zeros are passed as
            // extra int arguments to the body.
            // this appears twice in the closure array, and the closure is linked with a different
            // flag value than the public methods use.
            createMeetingDiscussions(meetingObjKey, issueKeyMap, 0, 0);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void createMeetingAttendants(int meetingObjKey, Map<Integer, List<Integer>> attendantUserKeyListByInstanceId,
            Map<Integer, List<AttendantInfo>> otherAttendantListByInstanceId) {
        try {
            // attendants of the meeting itself are kept under instance id 0
            List<Integer> attendantUserKeyList = attendantUserKeyListByInstanceId.get(0);
            // Either list is null when its map has no entry for id 0; both are passed as they are.
            List<AttendantInfo> otherAttendantList = otherAttendantListByInstanceId.get(0);
            // As in createMeetingDiscussions, this appears twice, and the two zeros come before
            // the attendant lists.
            // Returns nothing; any failure inside the closure leaves through rethrow$ below.
            createMeetingAttendants(meetingObjKey, 0, 0, attendantUserKeyList, otherAttendantList);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Expands the repeat configuration into dates and fills three outputs: a fresh client key per
     * date, the instance ID created for that date, and the IDs in date order. Both maps are keyed
     * by the int from getYYYYMMDD, so two instances on the same date would leave only the later
     * one in the maps while the list keeps both. For example, three computed dates give three
     * createEventInstance calls, three map entries each and a list of three IDs.
     */
    private void makeEventAndMeetingInstanceData(EventIFImpl.EventConfiguration conf, Map<Integer, Integer> eventKeyByDateMap,
                                                 Map<Integer, Integer> meetingInstanceIdByDateMap, List<Integer> instanceIdList) throws ServerException, ValidationException {

        /*
         * 日付ごとに、クライアント用の一時キーとMeetingInstanceのIDを生成する
         */

        List<EventInstance> eventInstanceList = getDateList(conf);
        // With no matching date there is nothing to create, so a validation message is raised
        // before any event instance is written.
        if (eventInstanceList == null || eventInstanceList.size() == 0) {

            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.no_match_date");
            throw ve;
        }

        Iterator<EventInstance> itr = eventInstanceList.iterator();
        while (itr.hasNext()) {
            EventInstance eventInstance = itr.next();
            // createEventInstance gets the same conf on every pass and does not see this
            // iteration's date.
            int instanceID = createEventInstance(conf);

            eventKeyByDateMap.put(eventInstance.getDate().getYYYYMMDD(), genKey.genKey("obj_key"));
            meetingInstanceIdByDateMap.put(eventInstance.getDate().getYYYYMMDD(), instanceID);
            instanceIdList.add(instanceID);
        }
    }

    /**
     * Builds a throwaway Event that has -1 keys and blank text and carries only the start date and
     * the repeat settings, then lets eventIF compute every occurrence from eventDate through
     * repeatEndDate. The list may come back empty; callers such as makeEventAndMeetingInstanceData
     * treat that as a validation error.
     */
    @Override
    public List<EventInstance> getDateList(EventIFImpl.EventConfiguration conf) throws ServerException {
        Event ev = new Event(-1,-1,"",0,"","",-1,null,null,0,"","","","",
                "",conf.eventDate,0,0,conf.repeatType,conf.repeatGap,conf.repeatEndDate,conf.repeatModifier,"","","","","N","","","","","N");
        CtuDate beginDate = new CtuDate(conf.eventDate);
        CtuDate endDate = new CtuDate(conf.repeatEndDate);
        List<EventInstance> eventInstanceList = new ArrayList<>();
        eventIF.computeEventInstanceList(eventInstanceList, ev, beginDate, endDate, 0);
        return eventInstanceList;
    }

    /**
     * Reads the comma-separated row numbers in "attendantItem" and sorts each row into either an
     * internal user key or an external AttendantInfo. Field errors collect in one
     * ValidationException and are thrown together after all rows are read. Duplicates are reported
     * after that, in a second exception. Both output maps are written only when both checks pass.
     */
    private void makeAttendantData(FormSetting fs, CtuResourceBundle rb, List<Integer> instanceIdList,
                                   Map<Integer, List<Integer>> attendantUserKeyListByInstanceId, Map<Integer, List<AttendantInfo>> otherAttendantListByInstanceId)
            throws ValidationException {

        String strArray = fs.getValue("attendantItem");
        List<String> rowNumList = CtuUtil.makeTokens(strArray, ",");

        // Only entries whose ID equals 0 are processed; every other ID is skipped without touching
        // the output maps.
        for (Integer meetingInstantID : instanceIdList) {

            // IDが0のインスタンスだけを処理する
            if (meetingInstantID != 0) {
                continue;
            }

            List<Integer> attendantUserKeyList = new ArrayList<>();
            List<AttendantInfo> otherAttendantList = new ArrayList<>();
            List<AttendantInfo> duplicateAttendantList = new ArrayList<>();
            ValidationException ve = new ValidationException();

            for (String rowNum : rowNumList) {
                // Tokens are trimmed, so "1, 2,,3" yields rows 1, 2 and 3, and any blank token is
                // ignored.
                rowNum = rowNum.trim();
                if (rowNum.length() == 0) {
                    continue;
                }
                // ユーザーキーを使用する場合、
                int attendantUserKey = fs.getInt("attendantUserKey_" + rowNum, 0);
                // A positive user key wins over any typed name, so a row that has both is counted
                // only as an internal user.
                if (attendantUserKey > 0) {
                    attendantUserKeyList.add(attendantUserKey);
                    continue;
                }

                // 他社メンバーを登録する場合
                String name = fs.getValue("attendantName_" + rowNum).trim();
                // Name, department, post and email are limited to 255 characters and the phone
                // fields to 25; the email also gets a format check under the attendant label.
                if (name.length() != 0) {
                    BasicValidation.validateStringLength(fs, "attendantName_" + rowNum,
                            rb.getString("wm.label.name"), false, 255, ve, rb);
                    BasicValidation.validateStringLength(fs, "attendantDepartment_" + rowNum,
                            rb.getString("wm.label.mars_department") + "/" + rb.getString("wm.label.company_name"), true, 255,
                            ve, rb);
                    BasicValidation.validateStringLength(fs, "attendantPart_" + rowNum,
                            rb.getString("wm.label.mars_post"), true, 255, ve, rb);
                    BasicValidation.validateStringLength(fs, "attendantEmail_" + rowNum,
                            rb.getString("wm.label.mars_email"), true, 255, ve, rb);
                    BasicValidation.validateEmail(fs, "attendantEmail_" + rowNum,
                            rb.getString("wm.label.mars_meeting_attendant") + " " + rb.getString("wm.label.mars_email"),
                            "meeting_attendant", ve);

                    BasicValidation.validateStringLength(fs, "attendantWorkPhone_" + rowNum,
                            rb.getString("wm.label.user_work_phone"), true, 25, ve, rb);
                    BasicValidation.validateStringLength(fs, "attendantPhoneExt_" + rowNum,
                            rb.getString("wm.label.mars_phone_ext"), true, 25, ve, rb);
                    BasicValidation.validateStringLength(fs, "attendantMobile_" + rowNum,
                            rb.getString("wm.label.mars_mobile_phone"), true, 25, ve, rb);
                    AttendantInfo attendant = new AttendantInfo();
                    attendant.name = name;
                    attendant.company = fs.getValue("attendantDepartment_" + rowNum).trim();
                    attendant.title = fs.getValue("attendantPart_" + rowNum).trim();
                    attendant.workPhone = fs.getValue("attendantWorkPhone_" + rowNum).trim();
                    attendant.workPhoneExt = fs.getValue("attendantPhoneExt_" + rowNum).trim();
                    attendant.mobilePhone = fs.getValue("attendantMobile_" + rowNum).trim();
                    attendant.email = fs.getValue("attendantEmail_" + rowNum).trim();

                    // Each new attendant is compared with those already accepted, using exact
                    // string equality after trim. The earlier match is the one recorded, so three
                    // identical rows record row 1, then rows 1 and 2, giving a list of three
                    // entries.
                    for (AttendantInfo at : otherAttendantList) {
                        if (attendant.name.equals(at.name) && attendant.company.equals(at.company)
                                && attendant.email.equals(at.email)) {
                            duplicateAttendantList.add(at);
                        }
                    }

                    // The attendant is added only after the comparison, so it never matches
                    // itself.
                    otherAttendantList.add(attendant);
                } else {
                    // 名前以外の値があるかどうか確認する
                    if (fs.getValue("attendantDepartment_" + rowNum).trim().length() > 0
                            || fs.getValue("attendantPart_" + rowNum).trim().length() > 0
                            || fs.getValue("attendantWorkPhone_" + rowNum).trim().length() > 0
                            || fs.getValue("attendantPhoneExt_" + rowNum).trim().length() > 0
                            || fs.getValue("attendantMobile_" + rowNum).trim().length() > 0
                            || fs.getValue("attendantEmail_" + rowNum).trim().length() > 0) {
                        // 名前が未入力メッセージを作成
                        BasicValidation.validateEmpty(fs, "attendantName_" + rowNum,
                                rb.getString("wm.label.mars_meeting_attendant") + " " + rb.getString("wm.label.name"), false, ve);
                        // ラベルに赤字指定
                        fs.markLabel("meeting_attendant");
                        // The first nameless row that has other data stops the scan, so rows after
                        // it are neither validated nor collected.
                        break;
                    }
                }
            }

            // Field errors take priority: if any exist, the duplicate check below is never
            // reached.
            if (ve.hasMessage()) {
                throw ve;
            }

            // The message is HTML joined with <br> and lists the name, department and email of
            // each recorded duplicate.
            if (duplicateAttendantList.size() > 0) {
                StringBuilder msg = new StringBuilder();
                msg.append(rb.getString("msg.validation.meeting_ext_attendant_duplicate")).append(": <br>");
                for (AttendantInfo info : duplicateAttendantList) {
                    msg.append(rb.getString("wm.label.name")).append(":").append(info.name).append(", ");
                    msg.append(rb.getString("wm.label.mars_department")).append(":").append(info.company).append(", ");
                    msg.append(rb.getString("wm.label.mars_email")).append(":").append(info.email).append(" <br>");
                }
                throw new ValidationException(msg.toString());
            }

            attendantUserKeyListByInstanceId.put(meetingInstantID, attendantUserKeyList);
            otherAttendantListByInstanceId.put(meetingInstantID, otherAttendantList);
        }
    }

    /**
     * Copies existing discussions onto the meeting given by meetingObjKey, its instance and its
     * minutes. Each entry maps an issue key to an old discussion key; entries with a null or 0
     * discussion key are passed over. A copy whose issue key is 0 becomes a meeting discussion
     * driven by the meeting itself, and any other copy is driven by that issue. After each copy is
     * written, the old discussion is removed from MarsManager and the related cache maps are
     * cleared.
     */
	@Transactional
	private void createMeetingDiscussions(int meetingObjKey, Map issueKeyMap,
			int meetingInstantID, int mmObjKey) {
		// issueKeyMap maps each issue object key to the discussion id to store, so an empty map
		// writes nothing.
		Set<Integer> maintIssueKeySet = (Set<Integer>) issueKeyMap.keySet();
		Iterator<Integer> it = maintIssueKeySet.iterator();
		int issueObjKey;
		int meetingDiscussionID;
		while (it.hasNext()) {
			issueObjKey = it.next().intValue();
			meetingDiscussionID = ((Integer) issueKeyMap.get(issueObjKey)).intValue();
			// Each row gets the literal "C" and three empty strings, with only the keys varying
			// per issue.
			this.MarsDao.createMeetingDiscussions(meetingDiscussionID, meetingObjKey, meetingInstantID, mmObjKey, issueObjKey,"C", "", "", "");
		}
	}

	@Transactional
	private void createMeetingAttendants(int meetingObjKey, int meetingInstantID,
			int mmObjKey, List userKeyList, List otherAttendantList) {
		try {
			// A null list and an empty list are treated alike; when neither list has entries, the
			// method returns before any key is generated.
			boolean hasUserKeys = userKeyList != null && userKeyList.size() > 0;
			boolean hasOtherAttendants = otherAttendantList != null && otherAttendantList.size() > 0;
			if (!hasUserKeys && !hasOtherAttendants)
				return;
			// add user attendance
			if (hasUserKeys) {
				for (Integer userKey : (List<Integer>) userKeyList) {
					// the attendant key is generated through the transaction retry aspect
					// One key is fetched just before each attendant's insert, so three user keys
					// lead to three key requests and three rows.
					int meetingAttendantID = genMarsKey();
					this.MarsDao.createMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstantID, mmObjKey, userKey, "C");
				}
			}
			if (hasOtherAttendants) {
				// The list is read as AttendantInfo, so any other element type makes the loop
				// throw ClassCastException.
				for (AttendantInfo oa : (List<AttendantInfo>) otherAttendantList) {
					int meetingAttendantID = genMarsKey();
					// After the keys, the values go in the order name, company, title, email, work
					// phone, extension and mobile, which differs from the field order in
					// AttendantInfo.
					this.MarsDao.createExternalMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstantID, mmObjKey,
							meetingAttendantID, oa.name, oa.company, oa.title, oa.email, oa.workPhone, oa.workPhoneExt, oa.mobilePhone, "C");
				}
			}
		} catch (Throwable undeclared) {
			// Any Throwable, checked or unchecked, is passed to rethrow$, and the method throws
			// whatever that returns.
			throw rethrow$(undeclared);
		}
	}

    /**
     * Draws the ID of a new meeting instance from the mars key source, as the meeting update does;
     * its event and instance rows are written later by createEventAndMeetingInstance.
     */
    private int createEventInstance(EventIFImpl.EventConfiguration conf) {
        return genMarsKey();
    }

    /**
     * Builds the base instance with Jpaper and reads the invited attendants and discussions from
     * the form. It then hands everything to the larger createMeeting overload, passing empty lists
     * for the remaining collections.
     */
	@Transactional
	private void createMeeting(Company company, User user, FormSetting fs,
			int meetingObjKey, EventIFImpl.EventConfiguration conf) {
			// Reads the same form fields as createEventAndMeetingInstance but writes the single
			// meeting record rather than per-date rows.
			String summary = fs.getValue("summary");
			int classificationKey = fs.getInt("classification_key", 0);
			int meetingRoomKey = fs.getInt("meeting_room_key", 0);
			// A chosen room takes precedence over free text: meeting_room_key 5 blanks
			// other_location, while 0 keeps the typed value.
			String otherLocation = meetingRoomKey > 0 ? "" : fs.getValue("other_location");
			int hostKey = fs.getInt("hostKey", user.getUserKey());
			int managerKey = fs.getInt("managerKey", user.getUserKey());
			int contactKey = fs.getInt("contactKey", user.getUserKey());
			int recorderKey = fs.getInt("recorderKey", 0);
			String agenda = fs.getValue("agenda");
			String note = fs.getValue("note");
			int projObjKey = 0;
			if (fs.getValue("is_project_meeting").equalsIgnoreCase("Y")) {
				projObjKey = fs.getInt("project_key", 0);
			}
			// Date, time, duration and repeat settings come from conf rather than the form, and
			// the current user's key is passed as the creator.
			this.MarsDao.createMeeting(company.getCompanyKey(), meetingObjKey, user.getUserKey(), summary, classificationKey,
					meetingRoomKey, otherLocation, hostKey, managerKey, contactKey, recorderKey, conf.eventDate,
					conf.startTime, conf.duration, conf.repeatType, conf.repeatGap, conf.repeatEndDate,
					conf.repeatModifier, "N", "", "", "", agenda, note, projObjKey);
	}

    /**
     * Loads the instance base first because it supplies the meeting key and both minutes keys that
     * every later load needs. The formal minutes give the actual attendants and discussions, and
     * the draft minutes give the unconfirmed ones. When a minutes key is 0, the minutes-based
     * loads skip the DAO and return empty lists.
     */
    @Override
    public MeetingInstance getMeetingInstance(int instanceID, Company company) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("access DB for meetingInstance " + instanceID);
        }
        MeetingInstance meetingInstance = null;
        MeetingInstanceBase meetingInstanceBase = getMeetingInstanceBase(instanceID);
        int meetingObjKey = meetingInstanceBase.getMeetingObjKey();

        int formalMmObjKey = meetingInstanceBase.getFormalMMObjKey();
        int draftMmObjKey = meetingInstanceBase.getDraftMMObjKey();

        // 要出席者
        List<MeetingAttendant> invitedAttendants = getMeetingAttendantsByMeetingInstance(meetingObjKey, instanceID);

        // 指定された議事録の出席者
        List<MeetingAttendant> actualAttendants = getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID,
                formalMmObjKey);

        // 指定された議事録の未確定出席者
        List<MeetingAttendant> draftActualAttendants = getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID,
                draftMmObjKey);

        // 議事録専用の出席者だけを取り出す
        List<MeetingAttendant> unconfirmedActualAttendants = getActualAttendantForMinuteOnly(draftActualAttendants);

        // インスタンス討議
        List<MeetingDiscussion> plannedDiscussions = getMeetingDiscussionsByMeetingInstance(meetingObjKey, instanceID,
                company);

        // 指定された議事録の討議
        List<MeetingDiscussion> actualDiscussions = getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID,
                formalMmObjKey, company);

        // 指定された議事録の未確定討議
        List<MeetingDiscussion> draftActualDiscussions = getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID,
                draftMmObjKey, company);

        // 議事録専用の討議だけを取り出す
        List<MeetingDiscussion> unconfirmedActualDiscussion = getActualDiscussionForMinuteOnly(draftActualDiscussions);

        // 会議資料
        List meetingAttachments = attachmentIF.getAttachments(meetingObjKey, 16);

        // インスタンスの資料
        List instanceAttachments = attachmentIF.getAttachments(instanceID, 17);

        // 議事録の資料
        List minuteAttachments = attachmentIF.getAttachments(formalMmObjKey, 18);

        // 既存議事録リスト
        List<MeetingMinutes> minutes = getMeetingMinutesByMeetingInstanceID(instanceID);

        meetingInstance = new MeetingInstance(meetingInstanceBase, invitedAttendants, actualAttendants,
                unconfirmedActualAttendants, plannedDiscussions, actualDiscussions, unconfirmedActualDiscussion,
                meetingAttachments, instanceAttachments, minuteAttachments, minutes);

        return meetingInstance;
    }

    /**
     * Assembles a Meeting from its base row, attendants, company-filtered discussions and
     * meeting-level attachments, each loaded separately.
     */
    @Override
    public Meeting getMeeting(int meetingObjKey, Company company) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("access DB for meeting " + meetingObjKey);
        }
        Meeting meeting = null;
        MeetingBase meetingBase = getMeetingBase(meetingObjKey);
        List<MeetingAttendant> attendants = getMeetingAttendantsByMeeting(meetingObjKey);
        List<MeetingDiscussion> discussions = getMeetingDiscussionsByMeeting(meetingObjKey, company);
        List attachments = attachmentIF.getAttachments(meetingObjKey, 16);
        meeting = new Meeting(meetingBase, attendants, discussions, attachments);
        return meeting;
    }

    @Override
    public MeetingDiscussion getMeetingDiscussion(int meetingDiscussionID) {
        return MarsDao.loadMeetingDiscussion(meetingDiscussionID);
    }

    @Override
    public List<MeetingDiscussion> getMeetingDiscussionsByIssue(int issueObjKey) {
        return MarsDao.loadMeetingDiscussionsByIssue(issueObjKey);
    }

    /**
     * If the company has the PM, AM or WM module, every discussion is returned; otherwise only
     * those with root key 0 are kept. For example, roots 0, 0 and 57 give three results with any
     * of those modules and two without. The next two methods apply the same rule.
     */
    @Override
    public List<MeetingDiscussion> getMeetingDiscussionsByMeeting(int meetingObjKey, Company company) {
        List<MeetingDiscussion> result = new ArrayList<MeetingDiscussion>();
        List<MeetingDiscussion> meetingDiscussions = MarsDao.loadMeetingDiscussionsByMeeting(meetingObjKey);
        if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule()) {
            result.addAll(meetingDiscussions);
        } else {
            for (MeetingDiscussion meetingDiscussion : meetingDiscussions) {
                if (meetingDiscussion.getRootObjKey() == 0) {
                    result.add(meetingDiscussion);
                }
            }
        }

        return result;
    }

    @Override
    public List<MeetingDiscussion> getMeetingDiscussionsByMeetingInstance(int meetingObjKey, int instanceID,
            Company company) {
        List<MeetingDiscussion> result = new ArrayList<MeetingDiscussion>();
        List<MeetingDiscussion> meetingDiscussions = MarsDao.loadMeetingDiscussionsByMeetingInstance(meetingObjKey,
                instanceID);
        if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule()) {
            result.addAll(meetingDiscussions);
        } else {
            for (MeetingDiscussion meetingDiscussion : meetingDiscussions) {
                if (meetingDiscussion.getRootObjKey() == 0) {
                    result.add(meetingDiscussion);
                }
            }
        }

        return result;
    }

    @Override
    public List<MeetingDiscussion> getMeetingDiscussionsByMeetingMinutes(int meetingObjKey, int instanceID,
            int mmObjKey, Company company) {
        List<MeetingDiscussion> result = new ArrayList<MeetingDiscussion>();
        // A minutes key of 0 means no minutes exist, so the DAO is not queried and an empty list
        // comes back.
        if (mmObjKey == 0) {
            return result;
        }
        List<MeetingDiscussion> meetingDiscussions = MarsDao.loadMeetingDiscussionsByMeetingMinutes(meetingObjKey,
                instanceID, mmObjKey);
        if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule()) {
            result.addAll(meetingDiscussions);
        } else {
            for (MeetingDiscussion meetingDiscussion : meetingDiscussions) {
                if (meetingDiscussion.getRootObjKey() == 0) {
                    result.add(meetingDiscussion);
                }
            }
        }

        return result;
    }

    @Override
    public MeetingMinutes getMeetingMinutes(int mmObjKey) {
        return MarsDao.loadMeetingMinutes(mmObjKey);
    }

    private List<MeetingMinutes> getMeetingMinutesByMeetingInstanceID(int instanceID) {
        return MarsDao.loadMeetingMinutesByMeetingInstance(instanceID);
    }

    @Override
    public List<MeetingAttendant> getMeetingAttendantsByMeeting(int meetingObjKey) {
        return MarsDao.loadMeetingAttendantsByMeeting(meetingObjKey);
    }

    @Override
    public List<MeetingAttendant> getMeetingAttendantsByMeetingInstance(int meetingObjKey, int instanceID) {
        return MarsDao.loadMeetingAttendantsByMeetingInstance(meetingObjKey, instanceID);
    }

    @Override
    public List<MeetingAttendant> getMeetingAttendantsByMeetingMinutes(int meetingObjKey, int instanceID, int mmObjKey) {
        // Same 0 guard as for minutes discussions, so callers never query attendants for minutes
        // that do not exist.
        if (mmObjKey == 0) {
            return new ArrayList<MeetingAttendant>();
        }

        return MarsDao.loadMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
    }

    @Override
    public MeetingInstanceBase getMeetingInstanceBase(int instanceID) {
        return MarsDao.loadMeetingInstance(instanceID);
    }

    @Override
    public MeetingBase getMeetingBase(int meetingObjKey) {
        return MarsDao.loadMeeting(meetingObjKey);
    }

	/**
	 * A null list is a no-op.
	 */
	@Override
	@Transactional
	public void deleteAction(List actionKeyList) {
		if (actionKeyList == null)
			return;
		int actionObjKey;
		// Keys arrive as strings; one that fails to parse stays at -1 and is skipped, as 0 and
		// negative values are, so ["12", "abc", "0"] deletes only 12.
		for(String anActionKey: (List<String>) actionKeyList) {
			actionObjKey = -1;
			try {
				actionObjKey = Integer.parseInt(anActionKey);
			} catch (Exception e) {
			}
			if (actionObjKey <= 0)
				continue;
			this.MarsDao.deleteAction(actionObjKey);
		}
	}

    @Override
    public void copyMarsFile(Company company, int oldMarsAttachKey, int newMarsAttachKey) {
        // Source and target directory are the same company attachment directory, so the copy
        // differs only by attachment key.
        String fromAttachDir = companyIF.getCompanyAttachmentDir(company);
        String toAttachDir = fromAttachDir;

        TMServerUtil.copyFile(toAttachDir, oldMarsAttachKey, newMarsAttachKey);
    }

    /**
     * Builds new minutes with object key 0 and lets MarsManager prepare them against the instance.
     * The instance is then reloaded, so the caller's copy is replaced by current data, and the
     * minutes key read afterwards is whatever mm holds at that point. The minutes row is written
     * before the instance is updated with the new key and an empty discussion list. The shared
     * object's modification date is then set and all MarsManager caches are cleared.
     */
    @Override
    @Transactional
    public int createMeetingMinute(Company company, User user, MeetingInstance meetingInstance) {
        try {
            // Stays -1 and is returned unchanged when the guard below fails.
            int mmObjKey = -1;
            MeetingInstanceBase mib = null;
            // A draft is created only when none exists yet. A null instance, a null base or an
            // existing latest draft makes the method return -1 without writing anything.
            if (meetingInstance != null && (mib = meetingInstance.getMeetingInstanceBase()) != null && meetingInstance.getLatestDraftMinutes() == null) {
                // Load the latest formal minutes (if any) to copy from
                MeetingMinutes oldMeetingMinutes = meetingInstance.getLatestFormalMinutes();
                List attachmentList = null;
                if (oldMeetingMinutes != null) {
                    // The attachments are listed now, before any new rows exist. The same type
                    // code 18 is passed again when the copies are created.
                    attachmentList = this.attachmentIF.getAttachments(oldMeetingMinutes.getMmObjKey(), 18);
                }
                int meetingObjKey = mib.getMeetingObjKey();
                int instanceID = mib.getInstanceID();
                // New keys are obtained through the transaction retry aspect
                // The int returned through the retry aspect becomes the new minutes key. It is
                // reused as the owner key for every attendant, discussion and attachment row
                // below.
                mmObjKey = this.genMarsKey();
                // Create draft minutes
                if (oldMeetingMinutes == null) {
                    // With no formal minutes, the draft is seeded from the instance base and gets
                    // the latest formal version plus one. Its discussions record starts as an
                    // empty string.
                    this.MarsDao.createMeetingMinutes(mmObjKey, meetingObjKey, instanceID, mib.getSummary(), user.getUserKey(), mib.getMeetingDate(), mib.getStartTime(), mib.getDuration(), mib.getMeetingRoomKey(), mib.getOtherLocation(), mib.getHost(), mib.getRecorder(), meetingInstance.getLatestFormalVersion() + 1, "D", mib.getNote(), "", mib.getProjObjKey());
                } else {
                    // Otherwise every field is copied from the formal minutes and the version
                    // advances by one. For example, formal version 3 gives draft version 4. Both
                    // branches store the type "D".
                    this.MarsDao.createMeetingMinutes(mmObjKey, meetingObjKey, instanceID, oldMeetingMinutes.getMeetingSummary(), user.getUserKey(), oldMeetingMinutes.getMeetingDate(), oldMeetingMinutes.getStartTime(), oldMeetingMinutes.getDuration(), oldMeetingMinutes.getMeetingRoomKey(), oldMeetingMinutes.getOtherLocation(), oldMeetingMinutes.getHost(), oldMeetingMinutes.getRecorder(), oldMeetingMinutes.getVersion() + 1, "D", oldMeetingMinutes.getNote(), oldMeetingMinutes.getDiscussionsRecord(), oldMeetingMinutes.getProjObjKey());
                }
                // Rewrites the instance with its current values. The formal minutes key it passes
                // is unchanged, and the new mmObjKey is given as the last argument.
                this.MarsDao.updateMeetingInstance(meetingObjKey, instanceID, mib.getClassificationKey(), mib.getMeetingRoomKey(), mib.getOtherLocation(), mib.getHost(), mib.getManager(), mib.getContact(), mib.getRecorder(), mib.getAgenda(), mib.getNote(), mib.getFormalMMObjKey(), mmObjKey);
                // Copy attendants
                if (oldMeetingMinutes == null) {
                    // Before any formal minutes exist, the invited attendants are copied, each
                    // with the fixed mode "A".
                    List attendants = meetingInstance.getInvitedAttendants();
                    if (attendants != null) {
                        for (MeetingAttendant ma : (List<MeetingAttendant>) attendants) {
                            // Internal attendants are stored by user key alone. The external
                            // branch further down stores the identified ID, name, organisation,
                            // title, email and phone details instead.
                            if (!ma.isFromOutside()) {
                                // Each attendant row gets its own key from a separate retry-aspect
                                // call, made before the DAO insert runs.
                                this.MarsDao.createMeetingAttendants(this.genMarsKey(), meetingObjKey, instanceID, mmObjKey, ma.getUserKey(), "A");
                                continue;
                            }
                            this.MarsDao.createExternalMeetingAttendants(this.genMarsKey(), meetingObjKey, instanceID, mmObjKey, ma.getIdentifiedID(), ma.getUserName(), ma.getOrg(), ma.getTitle(), ma.getEmail(), ma.getWorkPhone(), ma.getWorkPhoneExt(), ma.getMobilePhone(), "A");
                        }
                    }
                } else {
                    // When formal minutes exist, the actual attendants are copied instead, and
                    // each keeps its recorded mode.
                    List attendants = meetingInstance.getActualAttendants();
                    if (attendants != null) {
                        for (MeetingAttendant ma : (List<MeetingAttendant>) attendants) {
                            if (!ma.isFromOutside()) {
                                this.MarsDao.createMeetingAttendants(this.genMarsKey(), meetingObjKey, instanceID, mmObjKey, ma.getUserKey(), ma.getMode());
                                continue;
                            }
                            this.MarsDao.createExternalMeetingAttendants(this.genMarsKey(), meetingObjKey, instanceID, mmObjKey, ma.getIdentifiedID(), ma.getUserName(), ma.getOrg(), ma.getTitle(), ma.getEmail(), ma.getWorkPhone(), ma.getWorkPhoneExt(), ma.getMobilePhone(), ma.getMode());
                        }
                    }
                }
                // Copy discussions
                if (oldMeetingMinutes == null) {
                    // Planned discussions are copied with the fixed mode "D". Actual discussions
                    // in the other branch keep their own mode. Issue key, resolution, note and
                    // issue mod-log keys are carried over in both branches.
                    List discussions = meetingInstance.getPlannedDiscussions();
                    if (discussions != null) {
                        for (MeetingDiscussion md : (List<MeetingDiscussion>) discussions) {
                            this.MarsDao.createMeetingDiscussions(this.genMarsKey(), meetingObjKey, instanceID, mmObjKey, md.getIssueObjKey(), "D", md.getResolution(), md.getNote(), md.getIssueModLogKeys());
                        }
                    }
                } else {
                    List discussions = meetingInstance.getActualDiscussions();
                    if (discussions != null) {
                        for (MeetingDiscussion md : (List<MeetingDiscussion>) discussions) {
                            this.MarsDao.createMeetingDiscussions(this.genMarsKey(), meetingObjKey, instanceID, mmObjKey, md.getIssueObjKey(), md.getMode(), md.getResolution(), md.getNote(), md.getIssueModLogKeys());
                        }
                    }
                }
                // Copy attachments of the latest formal minutes
                if (attachmentList != null) {
                    for (Attachment attachment : (List<Attachment>) attachmentList) {
                        // Each copied attachment gets a fresh key. The new row is owned by the new
                        // minutes under type 18, and it keeps the source's creator, file name,
                        // name, size, file type, MIME type and content URL.
                        int attachmentObjKey = this.genKey.genKey("attachment_obj_key");
                        this.AttachmentDao.createAttachment(company.getCompanyKey(), attachmentObjKey, mmObjKey, 18, attachment.getCreatedBy(), attachment.getFileName(), attachment.getAttachmentName(), attachment.getAttachmentSize(), attachment.getFileType(), attachment.getMimeType(), attachment.getContentUrl(), 2);
                        // copyMarsFile receives the source attachment key and the new key, only
                        // after the new attachment row has been created.
                        this.copyMarsFile(company, attachment.getAttachmentObjKey(), attachmentObjKey);
                    }
                }
                return mmObjKey;
            }
            return mmObjKey;
        } catch (Throwable undeclared$) {
            // Any Throwable, checked ones included, goes through rethrow$, and whatever it returns
            // is thrown. This method declares no exceptions.
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * The result comes from the aspect call and is cast to MeetingMinutes. Any Throwable, checked
	 * or not, is passed to rethrow$.
	 */
    @Override
    @Transactional
    public MeetingMinutes updateMeetingMinute(Company company, User user, FormSetting fs, MeetingMinutes mm, ValidationException msgs)
        throws ValidationException {
        try {
            MeetingMinutes oldMeetingMinutes = null;
            CtuResourceBundle resourceBundle = user.getResourceBundle();
            // A null mm returns null before any form reading or validation, so nothing is written.
            if (mm == null) {
                return null;
            }
            oldMeetingMinutes = mm;
            // Date, start time and duration default to the stored values. They change only when
            // the form supplies the matching fields.
            int meetingDate = oldMeetingMinutes.getMeetingDate();
            int startTime = oldMeetingMinutes.getStartTime();
            int duration = oldMeetingMinutes.getDuration();
            if (fs.containsKey("meeting_date0")) {
                try {
                    // An unparsable date sets meetingDate to 0 instead of failing here. The
                    // validation of meeting_date0 further down checks the same form value.
                    CtuDate cDate = new CtuDate(fs.getValue("meeting_date0"));
                    meetingDate = cDate.getYYYYMMDD();
                }
                catch (Exception e) {
                    meetingDate = 0;
                }
            }
            // The time is recomputed only when all four time fields are posted. If any one is
            // missing, the stored start time and duration are kept.
            if (fs.containsKey("meeting_date1") && fs.containsKey("meeting_date2") && fs.containsKey("meeting_date3") && fs.containsKey("meeting_date4")) {
                try {
                    int startTimeHour = fs.getInt("meeting_date1", oldMeetingMinutes.getStartTimeHour());
                    int startTimeMinute = fs.getInt("meeting_date2", oldMeetingMinutes.getStartTimeMinute());
                    // Hour and minute are zero-padded and joined, then parsed as one number. For
                    // example, 9 and 5 give "0905", which is stored as 905.
                    startTime = Integer.parseInt(String.format("%02d%02d", startTimeHour, startTimeMinute));
                    // End hour and minute default to the start hour and minute when their fields
                    // cannot supply a value.
                    duration = this.calculateMarsDateDuration(startTimeHour, startTimeMinute, fs.getInt("meeting_date3", startTimeHour), fs.getInt("meeting_date4", startTimeMinute));
                }
                catch (Exception e) {
                    // Any exception in this block resets both start time and duration to 0, rather
                    // than keeping the stored values.
                    startTime = 0;
                    duration = 0;
                }
            }
            int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingMinutes.getMeetingRoomKey());
            // Each check is given msgs to record its problem in. They are all run first and
            // inspected together below, so one request can report several invalid fields.
            BasicValidation.validateStringLength(fs, "meeting_summary", resourceBundle.getString("wm.label.mars_meeting_subject"), false, 255, msgs, resourceBundle);
            if (!BasicValidation.validateDate(fs, "meeting_date0", resourceBundle.getString("wm.label.mars_meeting_time"), true, false, msgs)) {
                fs.markLabel("meeting_date0");
            }
            BasicValidation.validateEmpty(fs, "hosted_by", resourceBundle.getString("wm.label.mars_meeting_hosted_by"), false, msgs);
            // Without a meeting room another location is required
            if (meetingRoomKey == 0 && !BasicValidation.validateStringLength(fs, "other_location", resourceBundle.getString("wm.label.mars_meeting_meeting_room"), false, 255, msgs, resourceBundle)) {
                fs.markLabel("meeting_room_key");
            }
            // msgs is the caller's ValidationException, so messages it already held also stop the
            // update. The exception object itself is thrown, carrying every collected message, and
            // no DAO write happens.
            if (msgs.hasMessage()) {
                throw msgs;
            }
            // Version, version type and note always come from the stored minutes. Summary,
            // location, host, recorder and discussions record fall back to the stored values when
            // the form lacks them.
            this.MarsDao.updateMeetingMinutes(oldMeetingMinutes.getMeetingObjKey(), oldMeetingMinutes.getInstanceID(), oldMeetingMinutes.getMmObjKey(), fs.getValue("meeting_summary", oldMeetingMinutes.getMeetingSummary()), meetingDate, startTime, duration, meetingRoomKey, fs.getValue("other_location", oldMeetingMinutes.getOtherLocation()), fs.getInt("hosted_by", oldMeetingMinutes.getHost()), fs.getInt("recorded_by", oldMeetingMinutes.getRecorder()), oldMeetingMinutes.getVersion(), oldMeetingMinutes.getVersionType(), oldMeetingMinutes.getNote(), fs.getValue("discussions_record", oldMeetingMinutes.getDiscussionsRecord()));
            // The row is read back after the update. It is then compared with the caller's mm,
            // which still holds the values from before this call, to write modification logs.
            MeetingMinutes newMeetingMinutes = this.getMeetingMinutes(oldMeetingMinutes.getMmObjKey());
            this.makeMarsMeetingMinuteModLogs(company, user, oldMeetingMinutes, newMeetingMinutes);
            return newMeetingMinutes;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	/**
	 * Returns a leading space, the am or pm label, another space, then h:mm on a 12-hour clock.
	 * For example, (13, 5) gives " pm 1:05" with the bundle's labels, and (0, 7) gives " am
	 * 12:07".
	 */
	@Override
	public String formatMarsTime(int hour, int minute, CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		// This carries one overflowing hour into the next, so callers can pass start plus duration
		// without normalizing it. For example, (23, 75) becomes hour 24, minute 15, and the next
		// check wraps that to hour 0.
		if (minute >= 60) {
			hour++;
			minute -= 60;
		}
		if (hour >= 24) {
			hour = hour - 24;
		}
		int test_hour = hour;
		int hh = hour;
		// Midnight shows as 12, and noon keeps hour 12 but is labelled pm because test_hour is 12.
		if (hour == 0) {
			hh = 12;
		} else if (hour > 12) {
			hh = test_hour - 12;
		}
		// am or pm is decided from the 24-hour value kept in test_hour, not from the 12-hour hh.
		if (test_hour < 12) {
			result.append(" ");
			result.append(rb.getString("wm.label.date_format_am"));
			result.append(" ");
		} else {
			result.append(" ");
			result.append(rb.getString("wm.label.date_format_pm"));
			result.append(" ");
		}
		// Pads single-digit minutes with a zero, so 5 prints as "05".
		if (minute < 10) {
			result.append(hh);
			result.append(":");
			result.append(0);
			result.append(minute);
		} else {
			result.append(hh);
			result.append(":");
			result.append(minute);
		}
		return result.toString();
	}

	
	/**
	 * The difference is packed as hours times 100 plus minutes. For example, 9:30 to 11:15 is 105
	 * minutes, formatted as "0145", which parses to 145.
	 */
	@Override
	public int calculateMarsDateDuration(int startHour, int startMinute, int endHour, int endMinute) {
		int totalMinute = endHour * 60 + endMinute
				 - (startHour * 60 + startMinute);
		return Integer.parseInt(String.format("%02d%02d", totalMinute / 60, totalMinute % 60));
	}

	
	/**
	 * Returns an empty string for a null issue. An explicit issue state takes precedence over a
	 * workflow state.
	 */
	@Override
	public String makeMarsIssueStateName(Company company, Issue issue) {
		String ret = "";
		if (issue != null) {
			// The workflow state counts only if the company has the workflow module, and the issue
			// is either a root (root key 0) or has task flow enabled.
			boolean isTaskFlowEnabled = company.hasWorkflowModule()
					&& (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());
			if (issue.getIssueStateKey() > 0) {
				ret = issue.getIssueStateName();
			} else if (issue.getWorkflowStateInstanceKey() > 0 && isTaskFlowEnabled) {
				ret = issue.getWorkflowStateName();
			}
		}
		return ret;
	}

	
	/**
	 * Uses the same rule as makeMarsIssueStateName, applied to the getters of a meeting
	 * discussion.
	 */
	@Override
	public String makeMarsMeetingDiscussionStateName(Company company, MeetingDiscussion issue) {
		String ret = "";
		if (issue != null) {
			boolean isTaskFlowEnabled = company.hasWorkflowModule()
					&& (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());
			if (issue.getIssueStateKey() > 0) {
				ret = issue.getIssueStateName();
			} else if (issue.getWorkflowStateInstanceKey() > 0 && isTaskFlowEnabled) {
				ret = issue.getWorkflowStateName();
			}
		}
		return ret;
	}

	/**
	 * The result is the start date, the formatted start time and, when the duration is positive, "
	 * - " and the end time. A null argument gives an empty string.
	 */
	@Override
	public String makeMeetingMinuteDateTime(MeetingMinutes meetingMinutes,
											CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		if (meetingMinutes != null) {
			CtuDate startDate = meetingMinutes.getMeetingCtuDate();
			result.append(startDate.toString());
			result.append(" ");
			result.append(formatMarsTime(meetingMinutes.getStartTimeHour(), meetingMinutes.getStartTimeMinute(),
					rb));
			if (meetingMinutes.getDuration() > 0) {
				// The hour and minute are added without normalizing; formatMarsTime later carries
				// extra minutes into the hour and wraps 24 to 0.
				int hh = meetingMinutes.getStartTimeHour()
						+ meetingMinutes.getDurationHour();
				int mm = meetingMinutes.getStartTimeMinute()
						+ meetingMinutes.getDurationMinute();
				result.append(" - ");
				// Detects an end on the next day, either an hour of 24 or more, or hour 23 with
				// minutes that overflow. For example, a start at 22:30 with a duration of 1:45
				// gives 23 and 75, so the date one day later is printed before " am 12:15".
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					// The base date is cloned before addDays, so the object held by the meeting
					// minutes is not changed.
					CtuDate endDate = meetingMinutes.getEventCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
		}
		return result.toString();
	}

	/**
	 * Builds the same layout as makeMeetingMinuteDateTime, from a meeting instance.
	 */
	@Override
	public String makeMeetingInstanceDateTime(MeetingInstanceBase meetingInstanceBase,
											  CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		if (meetingInstanceBase != null) {
			CtuDate startDate = meetingInstanceBase.getMeetingCtuDate();
			result.append(startDate.toString());
			result.append(" ");
			result.append(formatMarsTime(meetingInstanceBase.getStartTimeHour(), meetingInstanceBase.getStartTimeMinute(),
					rb));
			if (meetingInstanceBase.getDuration() > 0) {
				int hh = meetingInstanceBase.getStartTimeHour()
						+ meetingInstanceBase.getDurationHour();
				int mm = meetingInstanceBase.getStartTimeMinute()
						+ meetingInstanceBase.getDurationMinute();
				result.append(" - ");
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					CtuDate endDate = meetingInstanceBase.getEventCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
		}
		return result.toString();
	}

	/**
	 * Builds a single-occurrence time range. The next-day end date is taken from the meeting date.
	 */
	@Override
	public String makeMeetingDateTimeNoRepeat(MeetingBase meetingBase,
			CtuResourceBundle rb) {
		StringBuilder result = new StringBuilder();
		if (meetingBase != null) {
			CtuDate startDate = meetingBase.getMeetingCtuDate();
			result.append(startDate.toString());
			result.append(" ");
			result.append(formatMarsTime(meetingBase.getStartTimeHour(),
					meetingBase.getStartTimeMinute(), rb));
			if (meetingBase.getDuration() > 0) {
				int hh = meetingBase.getStartTimeHour()
						+ meetingBase.getDurationHour();
				int mm = meetingBase.getStartTimeMinute()
						+ meetingBase.getDurationMinute();
				result.append(" - ");
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					CtuDate endDate = meetingBase.getMeetingCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
		}
		return result.toString();
	}

	
	/**
	 * A repeating meeting reads: from-label, start date, start-label, every-label, the optional
	 * gap, the unit and its details, the time range, then ", until" and the repeat end date.
	 */
	@Override
	public String makeMeetingDateTime(CtuResourceBundle rb,
			MeetingBase meetingBase) {
		StringBuilder result = new StringBuilder();
		if (meetingBase != null) {
			// Repeat type 0 means no repetition; that string is returned directly, and the repeat
			// wording below is skipped.
			if (meetingBase.getRepeatType() == 0) {
				return makeMeetingDateTimeNoRepeat(meetingBase, rb);
			}
			result
					.append(rb.getString("wm.label.mars_meeting_repeat_info_from"))
					.append(" ");
			result.append(meetingBase.getMeetingCtuDate().toString())
					.append(" ");
			result.append(
							rb.getString("wm.label.mars_meeting_repeat_info_start"))
					.append(" ");
			result.append(
							rb.getString("wm.label.mars_meeting_repeat_info_every"))
					.append(" ");
			// A gap of 1 prints no number, giving "every week"; a gap of 3 gives "every 3 weeks".
			if (meetingBase.getRepeatGap() > 1) {
				result.append(meetingBase.getRepeatGap());
			}
			int repeatType = meetingBase.getRepeatType();
			if (repeatType == 1) {
				result.append(rb.getString("wm.label.event_repeat_type_days"));
			} else if (repeatType == 2) {
				result.append(rb.getString("wm.label.event_repeat_type_weeks"))
						.append(" ");
				List weekdays = meetingBase
						.getRepeatModifierAsList();
				// Weekday keys are joined with the comma label, and the "and" label goes before
				// the last one. For example, [mon, wed, fri] gives "mon , wed and fri " with
				// localized names.
				for (int i = 0; i < weekdays.size(); i++) {
					String wd = (String) weekdays.get(i);
					if (i != 0) {
						if (i == weekdays.size() - 1) {
							result.append(rb.getString("wm.label.and")).append(" ");
						} else {
							result.append(rb.getString("wm.label.comma"));
						}
					}
					result.append(
									rb.getString("wm.label.weekday_long." + wd))
							.append(" ");
				}
			} else if (repeatType == 3 && meetingBase.getDayInMonth() != null) {
				// For monthly repeats, type 2 means an nth weekday, type 1 the last day, and any
				// other value a numbered day of the month.
				int repeat_month_type = meetingBase
						.getDayInMonth().getDayInMonthType();
				result.append(rb.getString("wm.label.event_repeat_type_months"));
				if (repeat_month_type == 2) {
					result.append(rb
							.getString(
									"wm.label.repeat_month_week."
											+ meetingBase.getDayInMonth()
													.getWeek()));
					result.append(
							rb.getString("wm.label.weekday_long."
									+ meetingBase.getDayInMonth()
											.getWeekday()));
				} else if (repeat_month_type == 1) {
					result.append(rb
							.getString("wm.label.repeat_month_on_last_day"));
				} else {
					result.append(rb
							.getString("wm.label.n_th_day_prefix"));
					result.append(rb
							.getString("wm.label.n_th_day."
									+ meetingBase.getDayInMonth()
											.getDay()));
					result.append(rb
							.getString("wm.label.n_th_day_suffix"));
				}
			}
			result.append(" ");
			result.append(formatMarsTime(meetingBase.getStartTimeHour(),
					meetingBase.getStartTimeMinute(), rb));

			// The end-time logic matches makeMeetingDateTimeNoRepeat, including the next-day date
			// taken from the meeting date.
			if (meetingBase.getDuration() > 0) {
				int hh = meetingBase.getStartTimeHour()
						+ meetingBase.getDurationHour();
				int mm = meetingBase.getStartTimeMinute()
						+ meetingBase.getDurationMinute();
				result.append(" - ");
				if (hh >= 24 || (mm >= 60 && hh == 23)) {
					CtuDate endDate = meetingBase.getMeetingCtuDate().clone();
					endDate.addDays(1);
					result.append(endDate.toString());
					result.append(" ");
				}
				result.append(formatMarsTime(hh, mm, rb));
			}
			result.append(", ");
			result.append(rb.getString("wm.label.until")).append(" ");
			result.append(meetingBase.getRepeatCtuEndDate().toString());
		}

		return result.toString();
	}

	@Override
	public String makeMeetingMinuteRoomString(MeetingMinutes meetingMinutes) {
		String result = "";
		if (meetingMinutes != null) {
			result = makeMeetingRoomString(
					meetingMinutes.getMeetingRoomKey(),
					meetingMinutes.getMeetingRoom(),
					meetingMinutes.getOtherLocation());
		}
		return result;
	}

	/**
	 * A room key of 0 means no booked room, so the free-text other location is shown instead.
	 */
	@Override
	public String makeMeetingRoomString(int meetingRoomKey,
			String meetingRoom, String otherLocation) {
		if(meetingRoomKey == 0)
			return otherLocation;
		else 
			return meetingRoom;
	}

	/**
	 * Retrieve logs for meeting minute information.
	 * @param company
	 * @param user
	 * @param oldMeetingMinutes The meeting minute object before change
	 * @param newMeetingMinutes The meeting minute object after change
	 */
	private void makeMarsMeetingMinuteModLogs(Company company,
																		User user,
																		MeetingMinutes oldMeetingMinutes,
																		MeetingMinutes newMeetingMinutes) {
		// The resource bundle is read from user before the null check below, so user must not be
		// null even when the check returns early.
		CtuResourceBundle rb = user.getResourceBundle();
		
		// With either side missing there is nothing to compare, so no log is written.
		if (oldMeetingMinutes == null || newMeetingMinutes == null) {
			return;
		}

		StringBuilder logs = new StringBuilder();

		// Each makeChangeLog call compares one field's old and new values and appends to logs, so
		// logs stays empty when nothing changed.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_subject"), 
			oldMeetingMinutes.getMeetingSummary(), newMeetingMinutes.getMeetingSummary(), rb, true);
		LogUtil.makeChangeLog(
				logs,
				rb.getString("wm.label.mars_meeting_time"),
				makeMeetingMinuteDateTime(oldMeetingMinutes, rb),
				makeMeetingMinuteDateTime(newMeetingMinutes, rb), rb, true);
		LogUtil.makeChangeLog(
				logs,
				rb.getString("wm.label.mars_meeting_meeting_room"),
				makeMeetingMinuteRoomString(oldMeetingMinutes),
				makeMeetingMinuteRoomString(newMeetingMinutes), rb, true);
		// Host and recorder are compared by display name, built from the stored name and ID, not
		// by raw ID.
		LogUtil.makeChangeLog(logs,
				rb.getString("wm.label.mars_meeting_hosted_by"), userIF
						.getUserDisplayName(oldMeetingMinutes.getHostName(),
								oldMeetingMinutes.getHostID()), userIF
						.getUserDisplayName(newMeetingMinutes.getHostName(),
								newMeetingMinutes.getHostID()), rb, true);

		LogUtil.makeChangeLog(logs,
				rb.getString("wm.label.mars_meeting_recorder"), userIF
						.getUserDisplayName(oldMeetingMinutes.getRecorderName(),
								oldMeetingMinutes.getRecorderID()), userIF
						.getUserDisplayName(newMeetingMinutes.getRecorderName(),
								newMeetingMinutes.getRecorderID()), rb, true);

		LogUtil.makeChangeLog(logs,
				rb.getString("wm.label.mars_discussions_record"),
				oldMeetingMinutes.getDiscussionsRecord(),
				newMeetingMinutes.getDiscussionsRecord(), rb, true);

		// The record is written only when at least one field produced a log entry.
		if (logs.length() > 0) {
			// The record is keyed by the object key of the new minutes.
			int mmObjKey = newMeetingMinutes.getMmObjKey();
			
			try {
				// Write the mod log record through the transaction retry aspect
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), mmObjKey, logs);
			} catch (Throwable thrown) {
				throw rethrow$(thrown);
			}
		}
	}

	/**
	 * Updates a whole meeting, rebuilds the search index for all of its instances, then fills
	 * reMap with display strings read back from storage. A failed reMap.put reaches the outer
	 * catch and is rethrown, so the whole update fails with it.
	 */
	@Transactional
	@Override
	public Meeting updateMeetingInfo(FormSetting fs, Company company, User user,
			MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, JSONObject reMap)
	    throws ServerException, ValidationException, JSONException {
		try {
			// check if the meeting repeat setting is changed
			boolean isRepeatSettingChanged = isMeetingRepeatSettingChanged(oldMeetingBase, timeConf);

			// if changed, replace the future meeting instances and events by the new repeat setting.
			if (isRepeatSettingChanged) {
				// check if the meeting date is valid
				List<EventInstance> matchedDateList = getDateList(timeConf);
				// Rejecting an empty match here, before anything is deleted, stops a repeat change
				// from wiping future occurrences without creating any replacements.
				if (matchedDateList == null || matchedDateList.size() == 0) {
					ValidationException ve = new ValidationException();
					ve.addMessage("msg.validation.no_match_date");
					throw ve;
				}

				// delete the future instances and create new ones by the new repeat setting
				updateMeetingInfoChangeRepeat(fs, company, user, oldMeetingBase, timeConf,
						matchedDateList);
			}
			else {
				// if not changed, just update this meeting and its corresponding meeting instances and events.
				updateMeetingInfoNoChangeRepeatSetting(fs, company, user, oldMeetingBase, timeConf);
			}

			// re-index the meeting and lucene meeting instances.
			List<MeetingInstanceBase> instances = getMeetingInstanceBasesByMeeting(company,
					oldMeetingBase.getMeetingObjKey());
			// Indexes are rebuilt for every instance returned for the meeting, past ones included,
			// not only those that were rewritten.
			for (MeetingInstanceBase instance : instances) {
				createMeetingInstanceLuceneIndexes(company, instance);
			}
			// The meeting is read again so that reMap and the change log show the stored values
			// rather than the raw form input.
			Meeting newMeeting = getMeeting(oldMeetingBase.getMeetingObjKey(), company);
			MeetingBase newBase = newMeeting.getMeetingBase();
			reMap.put("summary", newBase.getSummary());
			reMap.put("time", makeMeetingDateTime(user.getResourceBundle(), newBase));
			reMap.put("meetingRoom", makeMeetingRoomString(newBase.getMeetingRoomKey(),
					newBase.getMeetingRoom(), newBase.getOtherLocation()));
			reMap.put("classification", newBase.getClassification());
			reMap.put("manager", userIF.getUserDisplayName(newBase.getManagerName(), newBase.getManagerID()));
			reMap.put("host", userIF.getUserDisplayName(newBase.getHostName(), newBase.getHostID()));
			reMap.put("contact", userIF.getUserDisplayName(newBase.getContactName(), newBase.getContactID()));
			reMap.put("recorder",
					userIF.getUserDisplayName(newBase.getRecorderName(), newBase.getRecorderID()));
			reMap.put("agenda", newBase.getAgenda());
			makeMarsMeetingModLogs(company, user, oldMeetingBase, newMeeting.getMeetingBase());
			return newMeeting;
		}
		catch (Throwable thrown) {
			// checked exceptions are passed on undeclared
			throw rethrow$(thrown);
		}
	}

	/**
	 * In-place update used when the repeat setting is the same; occurrence rows keep their
	 * identities and only their data and the meeting row change.
	 */
	@Transactional
	protected void updateMeetingInfoNoChangeRepeatSetting(FormSetting fs, Company company,
			User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf)
	    throws ServerException {
		try {
			// Dates are compared as YYYYMMDD integers, whose numeric order is the calendar order,
			// so ">" means strictly later than today.
			int today = companyIF.getToday(company).getYYYYMMDD();

			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			String summary = fs.getValue("summary", oldMeetingBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingBase
					.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingBase.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingBase.getOtherLocation());
			int hostKey = fs.getInt("host", oldMeetingBase.getHost());
			int managerKey = fs.getInt("manager", oldMeetingBase.getManager());
			int contactKey = fs.getInt("contact", oldMeetingBase.getContact());
			int recorderKey = fs.getInt("recorder", oldMeetingBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingBase.getAgenda());
			String note = fs.getValue("note", oldMeetingBase.getNote());

			Event singleEvent = null; // only for non-repeat meeting
			// meeting is single meeting and
			// the date or start time or duration has been changed
			boolean isSingleMeetingAndChangeTime = oldMeetingBase.getRepeatType() == 0
					&& (oldMeetingBase.getMeetingDate() != timeConf.eventDate
							|| oldMeetingBase.getStartTime() != timeConf.startTime || oldMeetingBase
							.getDuration() != timeConf.duration);
			if (isSingleMeetingAndChangeTime) {
				// the event of an instance which is not finished yet is the target object.
				List<MeetingInstanceBase> instances = getMeetingInstanceBasesByMeeting(company,
						meetingObjKey);
				// The loop does not stop early, so the last instance in list order that is dated
				// after today is the one kept; an instance dated today counts as not yet future.
				for (MeetingInstanceBase instance : instances) {
					if (instance.getMeetingDate() > today) {
						singleEvent = eventIF.getEvent(company, instance.getEventObjKey());
					}
				}
				// Fallback to the last instance in the list when no instance is dated after today.
				if (singleEvent == null) {
					// those code go into here, represent all instances have been finished.
					singleEvent = eventIF.getEvent(company, instances.get(instances.size() - 1)
							.getEventObjKey());
				}
			}

			// The meeting row takes the new time settings even on this path, since only the repeat
			// setting is known to be unchanged.
			MarsDao.updateMeeting(meetingObjKey, summary, classificationKey, meetingRoomKey,
					otherLocation, hostKey, managerKey, contactKey, recorderKey, timeConf.eventDate,
					timeConf.startTime, timeConf.duration, timeConf.repeatType, timeConf.repeatGap,
					timeConf.repeatEndDate, timeConf.repeatModifier, agenda, note);

			// Both bulk updates get today as their cutoff, the same value the repeat-change path
			// uses for its deletions.
			MarsDao.updateMeetingInstancesByMeeting(meetingObjKey, today);
			MarsDao.updateEventsSummaryByMeeting(meetingObjKey, today);

			// if the date or start time or duration has been changed, update both the associating
			// event.
			if (isSingleMeetingAndChangeTime) {
				// singleEvent was read before the DAO writes, and the same object is passed here
				// and then asked about its alarm below.
				eventIF.updateEventSummaryAndTime(company, user, singleEvent, summary,
						timeConf.eventDate, timeConf.startTime, timeConf.duration,
						timeConf.repeatEndDate);
			}

			if (isSingleMeetingAndChangeTime) {
				// The alarm is added or removed according to the event after its time change, so
				// an event moved into the past or out of alarm range loses its alarm.
				if (singleEvent.needToAlarm()) {
					notifierIF.addAlarm(company, 0, singleEvent.getEventObjKey(), 0);
				}
				else {
					notifierIF.removeAlarm(0, singleEvent.getEventObjKey(), 0);
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	@Override
	public List<MeetingInstanceBase> getMeetingInstanceBasesByMeeting(
			Company company, int meetingObjKey) throws ServerException {
		// The meeting key is formatted with %d, so only an integer can reach the Literal filter
		// appended to the query.
		return MarsDao.findMeetingInstances(company.getCompanyKey(), new Literal(String.format(" AND m.meeting_obj_key = %d \n", meetingObjKey)));
	}

	@Override
	public List<MeetingInstanceBase> getMeetingInstanceBasesByUserKey(
		int userKey) {
		return MarsDao.loadMeetingInstanceByUserKey(userKey);
	}

	/**
	 * Replaces the occurrences dated after today with new ones built from matchList; past
	 * occurrences and today's are left untouched.
	 */
	@Transactional
	protected void updateMeetingInfoChangeRepeat(FormSetting fs, Company company, User user,
			MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, List<EventInstance> matchList) {
		try {
			int today = companyIF.getToday(company).getYYYYMMDD();

			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			String summary = fs.getValue("summary", oldMeetingBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingBase
					.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingBase.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingBase.getOtherLocation());
			int hostKey = fs.getInt("host", oldMeetingBase.getHost());
			int managerKey = fs.getInt("manager", oldMeetingBase.getManager());
			int contactKey = fs.getInt("contact", oldMeetingBase.getContact());
			int recorderKey = fs.getInt("recorder", oldMeetingBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingBase.getAgenda());
			String note = fs.getValue("note", oldMeetingBase.getNote());
			int projKey = oldMeetingBase.getProjObjKey();

			// calc the new eventObjkeys for set alarms after update.
			List<Integer> newEventObjKeys = new ArrayList<Integer>();

			// Step:1, deletes all the meeting instances whose event date is after today.
			StringBuilder where = new StringBuilder();
			where.append(" AND m.meeting_obj_key = ").append(meetingObjKey).append(" \n ");
			where.append(" AND m.event_obj_key IN ( \n ");
			where.append(String.format(" SELECT event_obj_key FROM event WHERE event_date > %d \n",
					today));
			where.append(" )");
			// These instances are collected before deleteEventsByMeeting runs, because the
			// subquery selects them through the event table; once the events are deleted it would
			// return nothing.
			List<MeetingInstanceBase> meetingInstances = MarsDao.findMeetingInstances(company
					.getCompanyKey(), new Literal(where.toString()));

			// Alarms, events and instances are all deleted with the same today cutoff, and each
			// deleted instance's alarm is also removed from the notifier.
			MarsDao.deleteAlarmsByMeeting(meetingObjKey, today);
			MarsDao.deleteEventsByMeeting(meetingObjKey, today);
			for (MeetingInstanceBase meetingInstanceBase : meetingInstances) {
				MarsDao.deleteMeetingInstances(meetingInstanceBase.getInstanceID());
				notifierIF.removeAlarm(0, meetingInstanceBase.getEventObjKey(), 0);
			}

			// Step:2, updates the meeting record
			MarsDao.updateMeeting(meetingObjKey, summary, classificationKey, meetingRoomKey,
					otherLocation, hostKey, managerKey, contactKey, recorderKey, timeConf.eventDate,
					timeConf.startTime, timeConf.duration, timeConf.repeatType, timeConf.repeatGap,
					timeConf.repeatEndDate, timeConf.repeatModifier, agenda, note);

			// Step:3, creates new meeting instances for this meeting. Those meeting instances is
			// generated
			// in the period conforming to the new repeat settings.
			for (EventInstance temp : matchList) {
				int date = temp.getDate().getYYYYMMDD();
				// Only dates strictly after today get new instances, which matches the deletion
				// cutoff, so today's surviving instance is never duplicated.
				if (date > today) {
					// get new meeting instance
					int eventObjKey = genKey.genKey("obj_key");
					// The event key and the instance ID come from two separate key sources and are
					// then linked through createEventForMeetingInstance and createMeetingInstance.
					int instanceID = genMarsKey();

					// create corresponds event.
					eventIF.createEventForMeetingInstance(user, company, oldMeetingBase, eventObjKey,
							instanceID, date, timeConf.startTime, timeConf.duration, summary, agenda);

					// create new instance
					MarsDao.createMeetingInstance(company.getCompanyKey(), meetingObjKey, instanceID,
							eventObjKey, classificationKey, meetingRoomKey, otherLocation, hostKey,
							managerKey, contactKey, recorderKey, agenda, note, projKey);
					// Kept so that Step 5 can add alarms only for the instances created here.
					newEventObjKeys.add(eventObjKey);
				}
			}

			// Step:4, clear the cached event list
			eventIF.removeCachedEventInstanceList(company.getCompanyKey(), 0);

			// Step:5, adds alarm for new meeting instances
			if (oldMeetingBase.getMeetingAlarmFlag().equals("Y")) {
				// Each alarm failure is logged and skipped, so one failing alarm neither stops the
				// rest nor rolls back the rebuilt instances.
				for (int eventObjKey : newEventObjKeys) {
					try {
						notifierIF.addAlarm(company, 0, eventObjKey, 0);
					}
					catch (ServerException se) {
						// alarm failed case
						LOGGER.warn("add alarm failed", se);
					}
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	
	/**
	 * Reports a change if the repeat type, gap, modifier, meeting date or repeat end date differs
	 * from the new configuration.
	 */
	@Override
	public boolean isMeetingRepeatSettingChanged(MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf) {
		boolean hasChange = (oldMeetingBase.getRepeatType() != timeConf.repeatType)
				|| (oldMeetingBase.getRepeatGap() != timeConf.repeatGap)
				|| (oldMeetingBase.getRepeatModifier() != timeConf.repeatModifier)
				|| (oldMeetingBase.getMeetingDate() != timeConf.eventDate)
				|| (oldMeetingBase.getRepeatEndDate() != timeConf.repeatEndDate);

		// When both the old and the new settings are non-repeating, differences in date or repeat
		// fields still count as no repeat change.
		if(oldMeetingBase.getRepeatType() == 0 && timeConf.repeatType == 0) {
			hasChange = false;
		}
		
		return hasChange;
	}

	/**
	 * Updates one occurrence and its event, re-indexes it and fills reMap with display values; the
	 * parent meeting row is not touched.
	 */
	@Transactional
	public MeetingInstance updateMeetingInstanceInfo(FormSetting fs, Company company, User user,
			MeetingInstanceBase oldMeetingInstanceBase, EventIFImpl.EventConfiguration timeConf,
			JSONObject reMap) {
		try {
			// The event is loaded first because its object is both changed by
			// updateEventSummaryAndTime and checked afterwards for whether it needs an alarm.
			Event event = eventIF.getEvent(company, oldMeetingInstanceBase.getEventObjKey());

			String summary = fs.getValue("summary", oldMeetingInstanceBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingInstanceBase
					.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingInstanceBase
					.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingInstanceBase
					.getOtherLocation());
			int hostKey = fs.getInt("host", oldMeetingInstanceBase.getHost());
			int managerKey = fs.getInt("manager", oldMeetingInstanceBase.getManager());
			int contactKey = fs.getInt("contact", oldMeetingInstanceBase.getContact());
			int recorderKey = fs.getInt("recorder", oldMeetingInstanceBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingInstanceBase.getAgenda());
			String note = fs.getValue("note", oldMeetingInstanceBase.getNote());

			eventIF.updateEventSummaryAndTime(company, user, event, summary, timeConf.eventDate,
					timeConf.startTime, timeConf.duration, timeConf.repeatEndDate);

			// The formal and draft MM object keys are passed on from the old base unchanged, since
			// the form cannot edit them.
			MarsDao.updateMeetingInstance(oldMeetingInstanceBase.getMeetingObjKey(),
					oldMeetingInstanceBase.getInstanceID(), classificationKey, meetingRoomKey,
					otherLocation, hostKey, managerKey, contactKey, recorderKey, agenda, note,
					oldMeetingInstanceBase.getFormalMMObjKey(), oldMeetingInstanceBase
							.getDraftMMObjKey());

			// if alarm can't be set, can throw exception to rollback this transaction.
			if (event.needToAlarm()) {
				notifierIF.addAlarm(company, 0, event.getEventObjKey(), 0);
			}
			else {
				notifierIF.removeAlarm(0, event.getEventObjKey(), 0);
			}

			// request again and re-index
			MeetingInstance returnMeetingInstance = getMeetingInstance(oldMeetingInstanceBase
					.getInstanceID(), company);
			MeetingInstanceBase newInstanceBase = returnMeetingInstance.getMeetingInstanceBase();
			createMeetingInstanceLuceneIndexes(company, newInstanceBase);
			// Unlike updateMeetingInfo, a JSON error here is only logged, so the update still
			// commits and the occurrence is returned with a partly filled reMap.
			try {
				reMap.put("summary", newInstanceBase.getSummary());
				reMap.put("time", makeMeetingInstanceDateTime(newInstanceBase, user.getResourceBundle()));
				reMap.put("meetingRoom", makeMeetingRoomString(newInstanceBase.getMeetingRoomKey(),
						newInstanceBase.getMeetingRoom(), newInstanceBase.getOtherLocation()));
				reMap.put("classification", newInstanceBase.getClassification());
				reMap.put("manager", userIF.getUserDisplayName(newInstanceBase.getManagerName(),
						newInstanceBase.getManagerID()));
				reMap.put("host", userIF.getUserDisplayName(newInstanceBase.getHostName(),
						newInstanceBase.getHostID()));
				reMap.put("contact", userIF.getUserDisplayName(newInstanceBase.getContactName(),
						newInstanceBase.getContactID()));
				reMap.put("recorder", userIF.getUserDisplayName(newInstanceBase.getRecorderName(),
						newInstanceBase.getRecorderID()));
				reMap.put("agenda", newInstanceBase.getAgenda());
			}
			catch (JSONException e) {
				LOGGER.warn("updateMeetingInstanceInfo failed!", e);
			}
			// The change log compares the base passed in before the update with the one read back
			// afterwards.
			makeMarsMeetingInstanceModLogs(company, user, oldMeetingInstanceBase, returnMeetingInstance
					.getMeetingInstanceBase());
			return returnMeetingInstance;
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Updates a single meeting instance.
	 * @param fs the form setting holding the submitted values
	 * @param company the company of the meeting
	 * @param user the user updating the meeting
	 * @param oldMeetingInstanceBase the old meeting instance values of the master record
	 * @param timeConf the event time configuration
	 * @param reMap this contains logs of changes made to recurrence or reminder
	 * @return the new meeting instance
	 * @throws ServerException 
	 */
	// body of updateSingleMeetingInstanceInfo, run inside the transaction advice
	@Override
	@Transactional
	public MeetingInstance updateSingleMeetingInstanceInfo(FormSetting fs,
			Company company, User user, MeetingInstanceBase oldMeetingInstanceBase,
			EventIFImpl.EventConfiguration timeConf, JSONObject reMap)
	    throws ServerException {
		// Every Throwable in the body, checked or not, is passed to rethrow$ in the catch below,
		// so one failure anywhere rolls the whole update out through the transaction advice.
		try {
			// The event is fetched before any write, so the alarm decision further down works on
			// this same object, which was also passed to updateEventSummaryAndTime.
			Event oldEvent = this.eventIF.getEvent(company, oldMeetingInstanceBase.getEventObjKey());
			
			int meetingObjKey = oldMeetingInstanceBase.getMeetingObjKey();
			int instanceID = oldMeetingInstanceBase.getInstanceID();
			int eventObjKey = oldMeetingInstanceBase.getEventObjKey();
			
			// Each form field falls back to the stored instance value. A request that sends only
			// "summary" keeps the old room, people, agenda and note unchanged.
			String summary = fs.getValue("summary", oldMeetingInstanceBase.getSummary());
			int classificationKey = fs.getInt("classification_key", oldMeetingInstanceBase.getClassificationKey());
			int meetingRoomKey = fs.getInt("meeting_room_key", oldMeetingInstanceBase.getMeetingRoomKey());
			String otherLocation = fs.getValue("other_location", oldMeetingInstanceBase.getOtherLocation());
			int host = fs.getInt("host", oldMeetingInstanceBase.getHost());
			int manager = fs.getInt("manager", oldMeetingInstanceBase.getManager());
			int contact = fs.getInt("contact", oldMeetingInstanceBase.getContact());
			int recorder = fs.getInt("recorder", oldMeetingInstanceBase.getRecorder());
			String agenda = fs.getValue("agenda", oldMeetingInstanceBase.getAgenda());
			String note = fs.getValue("note", oldMeetingInstanceBase.getNote());
			
			//update meeting
			this.MarsDao.updateMeeting(meetingObjKey, summary, classificationKey, meetingRoomKey, otherLocation, host,
					manager, contact, recorder, timeConf.eventDate, timeConf.startTime, timeConf.duration, 
					timeConf.repeatType, timeConf.repeatGap, timeConf.repeatEndDate, timeConf.repeatModifier, 
					agenda, note);
			//update event of meeting
			this.eventIF.updateEventSummaryAndTime(company, user, oldEvent, summary, timeConf.eventDate, timeConf.startTime,
					timeConf.duration, timeConf.repeatEndDate);
				
			//update meeting instance info
			this.MarsDao.updateMeetingInstance(meetingObjKey, instanceID, classificationKey, meetingRoomKey, otherLocation,
					host, manager, contact, recorder, agenda, note, oldMeetingInstanceBase.getFormalMMObjKey(), oldMeetingInstanceBase
							.getDraftMMObjKey());

			//update alarm
			if (oldEvent.needToAlarm()){
				this.notifierIF.addAlarm(company, 0, eventObjKey, 0); 
			}
			else {
				this.notifierIF.removeAlarm(0, eventObjKey, 0);
			}
			
			// Reloads the instance after the writes so the index, the JSON reply and the change
			// log all see the stored result and not the form values.
			MeetingInstance newMeetingInstance = this.getMeetingInstance(instanceID, company);
			
			//update MeetingInstance in indexes
			MeetingInstanceBase newMeetingInstanceBase = newMeetingInstance.getMeetingInstanceBase();
			this.createMeetingInstanceLuceneIndexes(company, newMeetingInstanceBase);
			
			//return JSON info
			try {
				reMap.put("summary", newMeetingInstanceBase.getSummary());
				reMap.put("time", this.makeMeetingInstanceDateTime(newMeetingInstanceBase, user.getResourceBundle()));
				reMap.put("repeatTime", this.makeMeetingInstanceDateTime(newMeetingInstanceBase, user.getResourceBundle()));
				reMap.put("meetingRoom", this.makeMeetingRoomString(
						newMeetingInstanceBase.getMeetingRoomKey(), 
						newMeetingInstanceBase.getMeetingRoom(),
						newMeetingInstanceBase.getOtherLocation()));
				reMap.put("classification", newMeetingInstanceBase.getClassification());
				// Each person field is rendered through userIF.getUserDisplayName from the stored
				// name and ID.
				reMap.put("manager", this.userIF.getUserDisplayName(
						newMeetingInstanceBase.getManagerName(), 
						newMeetingInstanceBase.getManagerID()));
				reMap.put("host", this.userIF.getUserDisplayName(
						newMeetingInstanceBase.getHostName(), 
						newMeetingInstanceBase.getHostID()));
				reMap.put("contact", this.userIF.getUserDisplayName(
						newMeetingInstanceBase.getContactName(), 
						newMeetingInstanceBase.getContactID()));
				reMap.put("recorder", this.userIF.getUserDisplayName(
						newMeetingInstanceBase.getRecorderName(), 
						newMeetingInstanceBase.getRecorderID()));
				reMap.put("agenda", newMeetingInstanceBase.getAgenda());
			} catch (JSONException e){
				LOGGER.warn("updateSingleMeetingInstanceInfo failed!", e);
			}
			
			//mars log
			StringBuilder logs = this.makeMarsMeetingInstanceModLogs(company, user, oldMeetingInstanceBase, newMeetingInstance.getMeetingInstanceBase());
			// createMarsModLogs is called through the retry advice
			// Runs the log write under TransRetryAspect's advice; the int it returns is unboxed
			// and then dropped. The closure array repeats this as both caller and target, then
			// the arguments, then the join point.
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), meetingObjKey, logs);
			
			// The returned instance is the reloaded one, so it matches what was written and
			// indexed.
			return newMeetingInstance;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Builds one buffer in a fixed field order (subject, time, room, security level, host,
	 * recorder, agenda) and writes it only when at least one entry was added.
	 */
	private void makeMarsMeetingModLogs(
		Company company, User user, MeetingBase oldMeeting, MeetingBase newMeeting) throws ServerException {
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_subject"),  
				oldMeeting.getSummary(), newMeeting.getSummary(), rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_time"), 
				makeMeetingDateTime(rb, oldMeeting), 
				makeMeetingDateTime(rb, newMeeting), rb, true);
		
		makeChangeMeetingRoomLog(logs, oldMeeting, newMeeting, rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars.meeting_security_level"), 
				oldMeeting.getClassification(), newMeeting.getClassification(), rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_hosted_by"), 
				makeMeetingParticipantLog(oldMeeting.getHostName(), oldMeeting.getHostID()),
				makeMeetingParticipantLog(newMeeting.getHostName(), newMeeting.getHostID()), 
				rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_recorder"), 
				makeMeetingParticipantLog(oldMeeting.getRecorderName(), oldMeeting.getRecorderID()),
				makeMeetingParticipantLog(newMeeting.getRecorderName(), newMeeting.getRecorderID()),
				rb, true);
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeeting.getAgenda(), newMeeting.getAgenda(), rb, true);
			
		if (logs.length() > 0) {
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), newMeeting.getMeetingObjKey(), logs);
		}
		
	}

	
	
	/**
	 * Appends the ID in parentheses only when it is non-empty. Example: "Host" with "42" gives
	 * "Host(42)", and with "" gives "Host".
	 */
	private String makeMeetingParticipantLog(String participantName, String participantId) {
		String log = participantName;
		
		if (!participantId.isEmpty()) {
			log += String.format("(%s)", participantId);
		}
		return log;
	}

	/**
	 * Room values are first turned into one display string from key, room name and other location,
	 * so a change to any of the three shows as a single room change.
	 */
	private void makeChangeMeetingRoomLog(StringBuilder logs, MeetingBase oldMeeting, MeetingBase newMeeting,
			CtuResourceBundle rb, boolean logDetails) {
		
		String oldMeetingRoom = makeMeetingRoomString(
			oldMeeting.getMeetingRoomKey(), oldMeeting.getMeetingRoom(), oldMeeting.getOtherLocation());
		String newMeetingRoom = makeMeetingRoomString(
				newMeeting.getMeetingRoomKey(), newMeeting.getMeetingRoom(), newMeeting.getOtherLocation());
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_meeting_room"), 
			oldMeetingRoom, newMeetingRoom, rb, logDetails);
	}

	
	/**
	 * Overload for instance bases, used by the instance log builder.
	 */
	private void makeChangeMeetingRoomLog(
		StringBuilder logs, MeetingInstanceBase oldMeetingInstanceBase,
		MeetingInstanceBase newMeetingInstanceBase, CtuResourceBundle rb, boolean logDetails) {
		
		String oldMeetingRoom = makeMeetingRoomString(
			oldMeetingInstanceBase.getMeetingRoomKey(), 
			oldMeetingInstanceBase.getMeetingRoom(), oldMeetingInstanceBase.getOtherLocation());
		String newMeetingRoom = makeMeetingRoomString(
			newMeetingInstanceBase.getMeetingRoomKey(), 
			newMeetingInstanceBase.getMeetingRoom(), newMeetingInstanceBase.getOtherLocation());
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_meeting_room"), 
			oldMeetingRoom, newMeetingRoom, rb, logDetails);
	}

	
	/**
	 * Unlike the meeting variant, host and recorder are always formatted as "name(id)", so an
	 * empty ID yields "Host()". The buffer is returned whether or not it was written.
	 */
	private StringBuilder makeMarsMeetingInstanceModLogs(
		Company company, User user, MeetingInstanceBase oldMeetingInstance, 
		MeetingInstanceBase newMeetingInstance) 
		throws ServerException {
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_subject"), 
			oldMeetingInstance.getSummary(), newMeetingInstance.getSummary(), rb, true);		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_time"), 
			makeMeetingInstanceDateTime(oldMeetingInstance, rb), 
			makeMeetingInstanceDateTime(newMeetingInstance, rb), rb, true);
		makeChangeMeetingRoomLog(logs, oldMeetingInstance, newMeetingInstance, rb, true);		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars.meeting_security_level"), 
			oldMeetingInstance.getClassification(), newMeetingInstance.getClassification(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_hosted_by"), 
			String.format("%s(%s)", oldMeetingInstance.getHostName(), oldMeetingInstance.getHostID()),
			String.format("%s(%s)", newMeetingInstance.getHostName(), newMeetingInstance.getHostID()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_recorder"), 
			String.format("%s(%s)", oldMeetingInstance.getRecorderName(), oldMeetingInstance.getRecorderID()),
			String.format("%s(%s)", newMeetingInstance.getRecorderName(), newMeetingInstance.getRecorderID()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingInstance.getAgenda(), newMeetingInstance.getAgenda(), rb, true);
		
		if (logs.length() > 0) {
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(),
				newMeetingInstance.getInstanceID(), logs);
		}
		
		return logs;
	}

	
	
	/**
	 * Caller supplies the old values, so the log compares against the passed meeting rather than
	 * the stored row.
	 */
	// body of updateMeetingAgenda, run inside the transaction advice
	@Override
	@Transactional
	public void updateMeetingAgenda(Company company, User user,
			MeetingBase oldMeetingBase, int instanceID, String agenda) {
		try {
			// The user's resource bundle supplies the localized label and the value text used in
			// the change log.
			CtuResourceBundle rb = user.getResourceBundle();
			
			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			
			// A repeat type of 0 marks a meeting that does not repeat.
			boolean noRepeatMeeting = (oldMeetingBase.getRepeatType() == 0);
			// For a repeating meeting, the instance update gets today's company date as a YYYYMMDD
			// integer. A non-repeating meeting gets 0 instead, and that 0 is passed on to
			// updateMeetingInstancesAgendaByMeeting.
			int startDate = this.companyIF.getToday(company).getYYYYMMDD();
			if (noRepeatMeeting){
				startDate = 0;
			}

			//update meeting
			this.MarsDao.updateMeetingAgenda(meetingObjKey, agenda);
			//update meeting instances
			this.MarsDao.updateMeetingInstancesAgendaByMeeting(meetingObjKey, startDate);

			//mars log
			StringBuilder logs = new StringBuilder();
			// Builds one change entry for the agenda label from the old meeting agenda to the new
			// one. The same StringBuilder is later reused for the instance log.
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), oldMeetingBase.getAgenda(), agenda, rb, true);
			// The first log entry is filed under meetingObjKey, under retry advice, and its int
			// result is discarded.
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), meetingObjKey, logs);
			
			//meeting instance
			if (instanceID > 0){
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), instanceID, logs);
			}
		} catch (Throwable thrown) {
			// Any failure, including one from the log writes, goes through rethrow$ and so leaves
			// the enclosing transaction advice.
			throw rethrow$(thrown);
		}
	}

	// body of updateMeetingInstanceAgenda, run inside the transaction advice
	@Override
	@Transactional
	public void updateMeetingInstanceAgenda(Company company, User user,
			int meetingObjKey, int instanceID, String agenda) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			
			// The old agenda is read before the DAO write, so the change log shows the real before
			// and after. Calling it after updateMeetingInstanceAgenda would log the new value
			// twice.
			String oldAgenda = this.getMeetingInstanceBase(instanceID).getAgenda();
			
			// Only this instance's agenda is written; the parent meeting and its other instances
			// are left as they are.
			this.MarsDao.updateMeetingInstanceAgenda(meetingObjKey, instanceID, agenda);

			//mars log
			StringBuilder logs = new StringBuilder();
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), oldAgenda, agenda, rb, true);
			// The entry is filed under meetingObjKey rather than instanceID, unlike the instance
			// entry in updateMeetingAgenda.
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), meetingObjKey, logs);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// body of updateMeetingNote, run inside the transaction advice
	@Override
	@Transactional
	public void updateMeetingNote(Company company, User user,
			MeetingBase oldMeetingBase, int instanceID, String note) {
		try {
			// Mirrors updateMeetingAgenda with the note field. The meeting is written, its
			// instances are updated from a start date, and the change is logged under the meeting
			// and, if needed, under the instance.
			CtuResourceBundle rb = user.getResourceBundle();
			
			int meetingObjKey = oldMeetingBase.getMeetingObjKey();
			
			// As with the agenda, a repeat type of 0 replaces today's YYYYMMDD value with 0 before
			// the instances are updated.
			boolean noRepeatMeeting = (oldMeetingBase.getRepeatType() == 0);
			int startDate = this.companyIF.getToday(company).getYYYYMMDD();
			if (noRepeatMeeting){
				startDate = 0;
			}

			//update meeting
			this.MarsDao.updateMeetingNote(meetingObjKey, note);
			//update meeting instances
			this.MarsDao.updateMeetingInstancesNoteByMeeting(meetingObjKey, startDate);

			//mars log
			StringBuilder logs = new StringBuilder();
			// The label key is the note label, so the log entry reads as a note change from the
			// old meeting note to the new one.
			LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_note"), oldMeetingBase.getNote(), note, rb, true);
			// The meeting-level note log uses join point ajc$tjp_209 and is retried by
			// TransRetryAspect.
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), meetingObjKey, logs);
			
			//meeting instance
			if (instanceID > 0){
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), instanceID, logs);
			}
		} catch (Throwable thrown) {
			// Failures are rethrown through rethrow$ so that the transaction advice sees them.
			throw rethrow$(thrown);
		}
	}

	
	@Override
	@Transactional
	public void updateMeetingInstanceNote(
		Company company, User user, int meetingObjKey, int meetingInstanceID, String newNote) {
		
		// Must run before updateMeetingInstanceNote, otherwise the log would compare the new note
		// with itself and record nothing.
		MeetingInstanceBase oldMeetingInstanceBase = getMeetingInstanceBase(meetingInstanceID);
		
		MarsDao.updateMeetingInstanceNote(meetingObjKey, meetingInstanceID, newNote);		
		
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.mars_meeting_agenda"), 			
				oldMeetingInstanceBase.getNote(), newNote, rb, true);
			
		if (logs.length() > 0) {
			createMarsModLogs(company.getCompanyKey(), user.getUserKey(), meetingInstanceID, logs);
		}
	}

	@Override
	@Transactional
	public int createMeetingAttendant(int meetingObjKey, int meetingInstanceID, int mmObjKey, int userKey, String mode) {
		// The key is generated before the insert, so the same value can be stored and returned.
		int meetingAttendantID = this.genMarsKey();
		this.MarsDao.createMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstanceID, mmObjKey, userKey, mode);
		return meetingAttendantID;
	}

	
	@Override
	@Transactional
	public void deleteMeetingAttendant(int meetingAttendantID) {
		// Delegates directly with no change log.
		MarsDao.deleteMeetingAttendant(meetingAttendantID);
	}

	@Override
	@Transactional
	public int createMeetingExtAttendant(int meetingObjKey, int meetingInstanceID, int mmObjKey, Integer identifiedID, String name, String company, String title, String email, String workPhone, String workPhoneExt, String mobilePhone, String mode) {
		int meetingAttendantID = this.genMarsKey();

		// without an identified ID the attendant identifies itself by its own key
		if (identifiedID == null)
			identifiedID = meetingAttendantID;

		this.MarsDao.createExternalMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstanceID, mmObjKey, identifiedID, name, company, title, email, workPhone, workPhoneExt, mobilePhone, mode);
		return meetingAttendantID;
	}

	@Override
	@Transactional
	public void deleteMeetingExtAttendant(int meetingAttendantID) {
		this.MarsDao.deleteExternalMeetingAttendant(meetingAttendantID);
	}

	@Override
	@Transactional
	public int createMeetingDiscussion(Company company, int meetingObjKey, int meetingInstanceID, int mmObjKey, int issueObjKey, String mode) {
		int meetingDiscussionID = this.genMarsKey();
		// A new discussion is stored with three empty text fields.
		this.MarsDao.createMeetingDiscussions(meetingDiscussionID, meetingObjKey, meetingInstanceID, mmObjKey, issueObjKey, mode, "", "", "");

		// The discussion is read back after the insert, so the index is built from the stored row
		// rather than from the arguments.
		MeetingDiscussion md = this.getMeetingDiscussion(meetingDiscussionID);
		this.createMeetingDiscussionLuceneIndexes(company, md);

		return meetingDiscussionID;
	}

	@Override
	@Transactional
	public void deleteMeetingDiscussion(Company company, int meetingDiscussionID) {
		this.MarsDao.deleteMeetingDiscussions(meetingDiscussionID);
		// 20 is the search index type of meeting discussions
		this.searchIF.deleteSearchIndex(company, meetingDiscussionID, 20);
	}

    @Override
    @Transactional
    @TransRetry
    public void updateMeetingResolution(Company company, int meetingDiscussionID, String resolution,
            String note, String issueModLogKeys)
    {
        MarsDao.updateMeetingResolution(meetingDiscussionID, resolution, note, issueModLogKeys);
    }

	@Override
	@Transactional
	public void publishMeetingMinute(Company company, User user, FormSetting fs, MeetingInstance mi, MeetingMinutes mm) {
		CtuResourceBundle rb = user.getResourceBundle();

		// If the instance, its base or the minutes is null, the method returns without writing,
		// indexing, logging or notifying.
		if (mi == null)
			return;

		MeetingInstanceBase mib = mi.getMeetingInstanceBase();

		if (mib == null)
			return;

		if (mm == null)
			return;

		// The event is fetched before any write, using the event key held by the instance base.
		Event event = this.eventIF.getEvent(company, mib.getEventObjKey());

		this.MarsDao.publishMeetingMinutes(mm.getMmObjKey());

		// Every instance field is passed back as it already is, so beyond the literal 0 the only
		// new value is the key of these minutes.
		this.MarsDao.updateMeetingInstance(mib.getMeetingObjKey(), mib.getInstanceID(), mib.getClassificationKey(), mib.getMeetingRoomKey(), mib.getOtherLocation(), mib.getHost(), mib.getManager(), mib.getContact(), mib.getRecorder(), mib.getAgenda(), mib.getNote(), mm.getMmObjKey(), 0);

		// The minutes' meeting date is passed twice, once as the event date and again as the last
		// argument.
		eventIF.updateEventSummaryAndTime(company, user, event, mm.getMeetingSummary(), mm.getMeetingDate(), mm.getStartTime(), mm.getDuration(), mm.getMeetingDate());

		// The instance is reloaded after the update, so the index reflects the newly linked
		// minutes.
		MeetingInstance newMi = this.getMeetingInstance(mib.getInstanceID(), company);
		this.createMeetingInstanceLuceneIndexesByMinutes(company, newMi);

		StringBuilder notes = new StringBuilder();

		notes.append(rb.getString("wm.label.mars_publish_meeting_minute"));
		this.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), mm.getMmObjKey(), notes);

		try {
			// A missing flag defaults to "N", and only an exact "Y" sends the email.
			String flag = fs.getValue("notification_flag", "N");

			if (flag.equals("Y"))
				this.notifierIF.emailMarsMeetingMinutePublishNotification(company, user, fs, mm.getMmObjKey());
		} catch (Exception e) {
			// a failed notification does not undo the publishing
		}

	}

    @Override
    public List<Integer> getActualAttendantRefIDList(List<MeetingAttendant> invitedAttendantList,
            List<MeetingAttendant> actualAttendantList)
    {
        List<Integer> resultActualAttendantList = new ArrayList<Integer>();
        // If either list is null the result is an empty list, not null.
        if (invitedAttendantList != null && actualAttendantList != null)
        {
            for (MeetingAttendant actualAttendant : actualAttendantList)
            {
                // Defaults to the actual attendant's own ID, so an entry with no invited
                // counterpart still adds exactly one ID; the result always has one entry per
                // actual attendant, in the same order.
                int actualAttendantID = actualAttendant.getMeetingAttendantID();

                // 非 "C" 模式的出席者，需逐筆比對是否對應到invitedAttendant，若有則以該invitedAttendant的ID替代
                if (actualAttendant.getMode().equals("C") == false)
                {
                    // The first invited attendant that equalsAttendant matches wins because of the
                    // break. For example, actual IDs [10 (mode C), 11] with 11 matching invited ID
                    // 4 give [10, 4].
                    for (MeetingAttendant invitedAttendant : invitedAttendantList)
                    {
                        if (actualAttendant.equalsAttendant(invitedAttendant))
                        {
                            actualAttendantID = invitedAttendant.getMeetingAttendantID();
                            break;
                        }
                    }
                }
                resultActualAttendantList.add(actualAttendantID);
            }
        }
        return resultActualAttendantList;
    }

    @Override
    public List<MeetingAttendant> getActualAttendantForMinuteOnly(
            List<MeetingAttendant> actualAttendantList)
    {
        // Returns a new list and leaves the input unchanged; a null input gives an empty list.
        List<MeetingAttendant> resultActualAttendantList = new ArrayList<MeetingAttendant>();
        if (actualAttendantList != null)
        {
            for (MeetingAttendant attendant : actualAttendantList)
            {
                if (attendant.isFromMeetingMinutes())
                {
                    resultActualAttendantList.add(attendant);
                }
            }
        }
        return resultActualAttendantList;
    }

    @Override
    public List<MeetingDiscussion> getActualDiscussionForMinuteOnly(
            List<MeetingDiscussion> actualDiscussionList)
    {
        // Same filter as the attendant version, applied to discussions: a new list, with an empty
        // result for null input.
        List<MeetingDiscussion> resultActualDiscussionList = new ArrayList<MeetingDiscussion>();
        if (actualDiscussionList != null)
        {
            for (MeetingDiscussion discussion : actualDiscussionList)
            {
                if (discussion.isFromMeetingMinutes())
                {
                    resultActualDiscussionList.add(discussion);
                }
            }
        }
        return resultActualDiscussionList;
    }

    @Override
    public Map<Integer, List<MarsModLog>> getAllDiscussionModLogMap(List<MeetingDiscussion> discussionList) throws ServerException
    {
        Map<Integer, List<MarsModLog>> allDiscussionModLogMap = new HashMap<Integer, List<MarsModLog>>();

        if (discussionList != null)
        {
            for (MeetingDiscussion discussion : discussionList)
            {
                // The discussion's comma-separated key string is split into tokens, and log keys
                // are compared as strings against these tokens.
                List<String> showModLogKeyList = CtuUtil.makeTokens(discussion.getIssueModLogKeys(), ",");
                List<MarsModLog> modLogList = getMarsModLogs(discussion.getIssueObjKey());

                // do filtering here
                // i starts from the last, so the listIndex can be deleted, and still i-- will move to the previous index, without handling "java.lang.IndexOutOfBoundsException: Index: 0, Size: 0" issue.
                for (int i = modLogList.size() - 1; i >= 0; i--)
                {
                    MarsModLog modLog = modLogList.get(i);
                    if (!showModLogKeyList.contains(String.valueOf(modLog.getModLogKey())))
                    {
                        // Removes entries directly from the list returned by getMarsModLogs rather
                        // than from a copy built here.
                        modLogList.remove(i);
                    }
                }

                // The map is keyed by issue object key, so two discussions on the same issue leave
                // only the later discussion's filtered list.
                allDiscussionModLogMap.put(discussion.getIssueObjKey(), modLogList);
            }
        }

        return allDiscussionModLogMap;
    }

	// ------------------------------
	// ASPECT PART
	// ------------------------------
	@Override
	@Transactional
	@TransRetry
	public void updateMeetingAlarm(User aUser, Company aCompany,
			FormSetting aFormSetting, Meeting aMeeting)
	    throws ServerException {
		try {
			// A missing flag counts as "N"; the other four form values are trimmed as read.
			String alarmFlag = aFormSetting.getValue("meeting_alarm_flag", "N").trim();
			String alarmWhen = aFormSetting.getValue("meeting_alarm_when").trim();
			String alarmTo = aFormSetting.getValue("meeting_alarm_to").trim();
			String alarmMailTo = aFormSetting.getValue("meeting_alarm_email_list").trim();
			String extraEmailList = aFormSetting.getValue("hidden_extra_email_list").trim();

			int meetingObjKey = aMeeting.getMeetingBase().getMeetingObjKey();
			// current is today's company date as a YYYYMMDD int and is used both as the event-date
			// filter and as the start for updateEventsAlarmByMeeting.
			int current = this.companyIF.getToday(aCompany).getYYYYMMDD();
			// For a non-repeating meeting current becomes 0, so the filter event_date > 0 takes in
			// past events as well as future ones.
			if (aMeeting.getMeetingBase().getRepeatType() == 0)
				current = 0;
			// The email list is always expanded, even when the flag turns out to be "N" and the
			// result is cleared just below.
			alarmMailTo = this.notifierIF.expandEmailTo(alarmMailTo, extraEmailList, aCompany, aUser, 1);
			// Only an exact "N" clears the alarm columns; any other value keeps them, but alarms
			// are created and added below only for "Y".
			if (alarmFlag.equals("N")){
				alarmWhen = "";
				alarmTo = "";
				alarmMailTo = "";
			}
			List instList = null;
			{
				StringBuilder sb = new StringBuilder();
				// Subquery fragment limiting instances to events dated after current; current goes
				// in through %d, so only an int's digits reach the SQL text.
				sb.append(" AND m.event_obj_key IN ( \n ");
				sb.append(String.format(" SELECT event_obj_key FROM event WHERE event_date > %d \n", current));
				sb.append(" )");
				// The instance list is read before any alarm rows change and is then reused by
				// both loops below.
				instList = this.MarsDao.findMeetingInstances(aCompany.getCompanyKey(), new Literal(sb.toString()));
			}
			// The meeting's alarm columns are written first, then the alarms of its events dated
			// from current on.
			this.MarsDao.updateMeetingAlarm(meetingObjKey, alarmFlag, alarmWhen, alarmTo, alarmMailTo);
			this.MarsDao.updateEventsAlarmByMeeting(meetingObjKey, current);
			// For each instance the old alarm row is deleted, and a new one is created only when
			// the flag is "Y"; any other flag leaves the event without an alarm row.
			for (MeetingInstanceBase anInstance: (List<MeetingInstanceBase>)instList) {
				int eventObjKey = anInstance.getEventObjKey();
				this.AlarmDao.deleteAlarm(0, eventObjKey);
				if (alarmFlag.equals("Y"))
					this.AlarmDao.createAlarm(0, eventObjKey, 0, 0, aCompany.getCompanyKey());
			}
			// The cached event instance list for the company is dropped after the alarm rows
			// change, before the notifier is updated.
			this.eventIF.removeCachedEventInstanceList(aCompany.getCompanyKey(), 0);
			for (MeetingInstanceBase anInstance: (List<MeetingInstanceBase>)instList) {
				if (alarmFlag.equals("Y")) {
					// A ServerException from addAlarm is logged and skipped, so the loop and the
					// transaction go on for the other instances.
					try {
						this.notifierIF.addAlarm(aCompany, 0, anInstance.getEventObjKey(), 0);
					} catch(ServerException e) {
						LOGGER.warn("add alarm failed", e);
					}
				}else{
					// removeAlarm has no local catch, so any failure from it reaches the outer
					// handler and ends the update.
					this.notifierIF.removeAlarm(0, anInstance.getEventObjKey(), 0);
				}
			}
		} catch (Throwable undeclared) {
			// Every Throwable, checked ones included, goes through rethrow$, and the result is
			// thrown from this void method.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Single-instance variant: it writes the meeting's alarm columns but changes the event alarm
	 * of this instance only, not of the whole series.
	 */
	@Override
	@Transactional
	@TransRetry
	public void updateMeetingAlarmByMeetingInstance(User aUser,
			Company aCompany, FormSetting aFormSetting, MeetingInstance aMeetingInstance)
	    throws ServerException {
		try {
			String alarmFlag = aFormSetting.getValue("meeting_alarm_flag", "N").trim();
			String alarmWhen = aFormSetting.getValue("meeting_alarm_when").trim();
			String alarmTo = aFormSetting.getValue("meeting_alarm_to").trim();
			String alarmMailTo = aFormSetting.getValue("meeting_alarm_email_list").trim();
			String extraEmailList = aFormSetting.getValue("hidden_extra_email_list").trim();

			// Expansion happens before the flag check, as in the whole-meeting variant.
			alarmMailTo = this.notifierIF.expandEmailTo(alarmMailTo, extraEmailList, aCompany, aUser, 1);
			int eventObjKey = aMeetingInstance.getMeetingInstanceBase().getEventObjKey();
			int meetingObjKey = aMeetingInstance.getMeetingInstanceBase().getMeetingObjKey();

			if (alarmFlag.equals("N")){
				alarmWhen = "";
				alarmTo = "";
				alarmMailTo = "";
			}

			// The event is read before any rows change, and that old state is what
			// updateEventAlarm receives.
			Event aOldEvent = this.eventIF.getEvent(aCompany, eventObjKey);
			this.MarsDao.updateMeetingAlarm(meetingObjKey, alarmFlag, alarmWhen, alarmTo, alarmMailTo);
			this.eventIF.updateEventAlarm(aCompany, aOldEvent, alarmFlag, alarmWhen, alarmTo, alarmMailTo);
			// There is no local catch here, so a failing addAlarm reaches rethrow$ and aborts,
			// unlike the per-instance loop of the whole-meeting variant.
			if (alarmFlag.equals("Y"))
				this.notifierIF.addAlarm(aCompany, 0, eventObjKey, 0);
			else
				this.notifierIF.removeAlarm(0, eventObjKey, 0);
		} catch (Throwable undeclared) {
			// Same rethrow path as the other bodies.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Cancels one meeting instance, drops its alarm, logs the change and may email participants.
	 */
	@Override
	@Transactional
	@TransRetry
	public void cancelMeetingInstace(FormSetting aFormSetting,
			Company aCompany, User aUser, int aMeetingInstanceID)
	    throws ServerException {
		try {
			CtuResourceBundle rsb = aUser.getResourceBundle();
			// The instance row is read first because its meeting key, event key and
			// single-instance flag drive every later step.
			MeetingInstanceBase instanceBase = this.getMeetingInstanceBase(aMeetingInstanceID);
			int meetingObjKey = instanceBase.getMeetingObjKey();
			int eventObjKey = instanceBase.getEventObjKey();

			// When the instance is the meeting's only one, the meeting itself is cancelled as
			// well.
			this.MarsDao.cancelMeetingInstance(meetingObjKey, aMeetingInstanceID);
			if (instanceBase.isSingleInstance())
				this.MarsDao.cancelMeeting(meetingObjKey);

			// The alarm row is deleted and the notifier's alarm removed for the instance's event.
			this.AlarmDao.deleteAlarm(0, eventObjKey);
			this.notifierIF.removeAlarm(0, eventObjKey, 0);

			StringBuilder sb = new StringBuilder();
			// The log reason is a label from the acting user's resource bundle, so its text
			// follows that user's locale.
			sb.append(rsb.getString("wm.label.mars_cancel_meeting"));

			// createMarsModLogs(companyKey, userKey, meetingInstanceID, sb) through the retry aspect
			// logArgs boxes the ints for the join point; the closure array repeats them after two
			// references to this instance and ends with that join point.
			// The int returned by the retry aspect is unboxed and discarded.
			createMarsModLogs(aCompany.getCompanyKey(), aUser.getUserKey(), aMeetingInstanceID, sb);

			// Only for a single-instance meeting is a second log written, this time against the
			// meeting key, with the same reason text.
			if (instanceBase.isSingleInstance()){
				// createMarsModLogs(companyKey, userKey, meetingObjKey, sb) through the retry aspect
				createMarsModLogs(aCompany.getCompanyKey(), aUser.getUserKey(), meetingObjKey, sb);
			}

			// An email goes out only when notification_flag is exactly "Y"; a missing value counts
			// as "N".
			String notification_email_flag = aFormSetting.getValue("notification_flag", "N");
			if (notification_email_flag.equals("Y"))
				this.notifierIF.emailCancelMeetingInstance(aFormSetting, aCompany, aUser, instanceBase);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Cancels a meeting, then cancels those instances that have neither passed nor have minutes,
	 * and logs and optionally emails about them.
	 */
	@Override
	@Transactional
	@TransRetry
	public void cancelMeeting(FormSetting aFormSetting, Company aCompany,
			User aUser, int aMeetingObjKey)
	    throws ServerException {
		try {
			CtuResourceBundle rsb = aUser.getResourceBundle();
			// Today's company date as a YYYYMMDD int, compared with each instance's meeting date.
			int current = this.companyIF.getToday(aCompany).getYYYYMMDD();

			MeetingBase meetingBase = this.getMeetingBase(aMeetingObjKey);
			List instoceBaseList = this.getMeetingInstanceBasesByMeeting(aCompany, aMeetingObjKey);
			List cancelInstanceList = new ArrayList();
			// Repeat type 0 marks a single meeting, whose instances are cancelled even when dated
			// today or earlier.
			boolean isSingleMeeting = (meetingBase.getRepeatType() == 0);

			// The meeting row is cancelled before the loop, even if every instance ends up kept.
			this.MarsDao.cancelMeeting(aMeetingObjKey);
			// Example: for a repeating meeting with current equal to an instance's date, the <=
			// test keeps that instance; for a single meeting a past instance is cancelled unless a
			// formal or draft minutes key is nonzero.
			for (MeetingInstanceBase anInstance: (List<MeetingInstanceBase>)instoceBaseList) {
				// past instances of repeating meetings and instances with minutes are kept
				if (((anInstance.getMeetingDate() <= current) && (!isSingleMeeting)) ||
						(anInstance.getFormalMMObjKey() != 0) ||
						(anInstance.getDraftMMObjKey() != 0))
					continue;
				this.MarsDao.cancelMeetingInstance(aMeetingObjKey, anInstance.getInstanceID());
				this.AlarmDao.deleteAlarm(0, anInstance.getEventObjKey());
				this.notifierIF.removeAlarm(0, anInstance.getEventObjKey(), 0);

				// Only cancelled instances are collected; this list feeds the per-instance logs
				// and the email.
				cancelInstanceList.add(anInstance);
			}

			StringBuilder sb = new StringBuilder();
			sb.append(rsb.getString("wm.label.mars_cancel_meeting"));

			// createMarsModLogs(companyKey, userKey, meetingObjKey, sb) through the retry aspect
			createMarsModLogs(aCompany.getCompanyKey(), aUser.getUserKey(), aMeetingObjKey, sb);

			// Each cancelled instance gets its own join point and retry-aspect call, built from
			// ajc$tjp_232.
			for (MeetingInstanceBase ins : (List<MeetingInstanceBase>)cancelInstanceList) {
				// createMarsModLogs(companyKey, userKey, instanceID, sb) through the retry aspect
				createMarsModLogs(aCompany.getCompanyKey(), aUser.getUserKey(), ins.getInstanceID(), sb);
			}

			// The email receives the meeting and only the instances that were cancelled.
			String notification_email_flag = aFormSetting.getValue("notification_flag", "N");
			if (notification_email_flag.equals("Y"))
				this.notifierIF.emailCancelMeeting(aFormSetting, aCompany, aUser, meetingBase, cancelInstanceList);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

    @Override
    public List<MeetingRemindingLog> getMeetingInstanceSendNotificationLog(int instanceID)
    {
        // Read-only lookup with no transaction annotation; it returns whatever the DAO loads for
        // the instance ID.
        return MarsDao.loadMeetingRemindingLogs(instanceID);
    }

	/**
	 * Writes a reminder-log row whose key is generated first by genMarsKey through the retry
	 * aspect.
	 */
	@Override
	@Transactional
	@TransRetry
	public void addMeetingRemindingLog(int aCompanyKey,
			int aMeetingInstanceObjKey, String aSendTo) {
		try {
			// the new log key comes from genMarsKey() through the retry aspect
			// The generated key is unboxed and passed as the third argument, between the instance
			// key and the recipients.
			this.MarsDao.createMeetingRemindingLog(aCompanyKey, aMeetingInstanceObjKey,
					genMarsKey(),
					aSendTo);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

    
    List<CtuSearchDocument> searchMeetingInstanceFromLucene(Company company, String queryString)
    {
        // A failed search only logs a warning, so null goes to the filter and the caller gets an
        // empty list instead of an exception.
        List<CtuSearchDocument> searchResults = null;
        try
        {
            searchResults = searchIF.basicSearch(company, "*", queryString);
        } catch (ServerException se)
        {
            LOGGER.warn("searchIssuesFromLucene failed ! " + se);
        }

        // Keeps only documents whose type equals 21.
        return filterSearchResultsBySearchType(searchResults, 21);
    }

    List<CtuSearchDocument> searchIssuesFromLucene(Company company, String queryString)
    {
        List<CtuSearchDocument> searchResults = null;
        try
        {
            searchResults = searchIF.basicSearch(company, "*", queryString);
            LOGGER.debug("matched records: " + searchResults.size());
        } catch (ServerException se)
        {
            LOGGER.warn("searchIssuesFromLucene failed ! " + se);
        }
        // Keeps only documents whose type equals 18.
        return filterSearchResultsBySearchType(searchResults, 18);
    }

    List<CtuSearchDocument> searchMeetingDiscussionsFromLucene(Company company, String queryString)
    {
        List<CtuSearchDocument> searchResults = null;
        try
        {
            searchResults = searchIF.basicSearch(company, "*", queryString);
        } catch (ServerException se)
        {
            LOGGER.warn("searchIssuesFromLucene failed ! " + se);
        }
        // Keeps only documents whose type equals 20.
        return filterSearchResultsBySearchType(searchResults, 20);
    }

    private List<CtuSearchDocument> filterSearchResultsBySearchType(
            List<CtuSearchDocument> results, int searchType)
    {
        List<CtuSearchDocument> filteredResults = new ArrayList<CtuSearchDocument>();
        // Null or empty input gives an empty list, never null, so callers can iterate the result
        // directly.
        if (results != null && results.size() > 0)
        {
            for (CtuSearchDocument doc : results)
            {
                // The level check skips building the debug call for each document when debug
                // logging is off.
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("doc type: {}, searchType: {}", doc.getType(), searchType);
                }
                if (doc.getType() == searchType)
                {
                    filteredResults.add(doc);
                }
            }
        }
        return filteredResults;
    }

    @Override
    public List<MeetingInstanceBase> searchMeetingsAndMinutes(User user, Company company,
            FormSetting fs, Map<Integer, Boolean> canViewInstance, Map<Integer, Boolean> canEditInstance) throws ServerException
    {
        // Users with the "meeting_admin" role or admin status skip every permission query and get
        // full view and edit rights on all results.
        boolean isAdmin = user.hasRole("meeting_admin")
                || user.isAdmin();

        List<MeetingInstanceBase> result = searchMeetingsAndMinutes(company, fs);

        if (result == null)
        {
            // A null search result is passed straight back, and in that case the flag maps are not
            // touched.
            return null;
        }

        if (isAdmin)
        {
            for (MeetingInstanceBase base : result)
            {
                canViewInstance.put(base.getInstanceID(), true);
                canEditInstance.put(base.getInstanceID(), true);
            }

            return result;
        } else
        {
            // 先找出 the user can search 的 instance
            List<MeetingInstanceBase> canSearchResult = getCanSearchMeetingInstance(user, company, result);
            for (MeetingInstanceBase base : canSearchResult)
            {
                // Marks every searchable instance as not viewable and not editable first, so
                // instances that drop out of the later stages still have explicit false entries.
                canViewInstance.put(base.getInstanceID(), false);
                canEditInstance.put(base.getInstanceID(), false);
            }

            // 再用canSearchResult 跟 canViewMeeting 做 intersection 找出 can view meeting instance
            List<MeetingInstanceBase> canViewResult = getCanViewMinuteMeetingInstances(user, company, canSearchResult);
            for (MeetingInstanceBase base : canViewResult)
            {
                canViewInstance.put(base.getInstanceID(), true);
            }

            // 再用canViewResult 跟 canEditMeeting 做 intersection 找出 canEdit 的會議instance
            List<MeetingInstanceBase> canEditResult = getCanEditMeetingInstance(user, company, canViewResult);
            for (MeetingInstanceBase base : canEditResult)
            {
                canEditInstance.put(base.getInstanceID(), true);
            }

            // Non-admins get the searchable subset, which may be shorter than the full result;
            // instances outside it have no entries in either map.
            return canSearchResult;
        }
    }

    private List<MeetingInstanceBase> getCanEditMeetingInstance(User user, Company company,
            List<MeetingInstanceBase> searchRange)
    {
        // An empty or null range is returned as it is, which also means an empty IN clause is
        // never built.
        if (searchRange == null || searchRange.size() == 0)
        {
            return searchRange;
        }

        // inner database query
        StringBuilder extraWhereBuffer = new StringBuilder();
        for (MeetingInstanceBase base : searchRange)
        {
            extraWhereBuffer.append(",").append(base.getInstanceID());
        }

        // Each ID is written with a leading comma and the first comma is then removed. For
        // example, IDs 4 and 9 give ",4,9", then "4,9", then " AND mi.meeting_instance_id in (4,9)
        // \n ".
        String extraWhere = extraWhereBuffer.toString().replaceFirst(",", "");
        extraWhere = " AND mi.meeting_instance_id in (" + extraWhere + ") \n ";

        // get canEditMeetingInstance
        List<Integer> canEditMeetingInstanceIdList = MarsDao.findCanEditMeetingInstanceIdList(company.getCompanyKey(),
                user.getUserKey(), new Literal(extraWhere));

        // do some filter here
        List<MeetingInstanceBase> result = new ArrayList<MeetingInstanceBase>();
        // The original order of searchRange is kept, because the DAO's ID list is used only for
        // membership checks.
        for (MeetingInstanceBase base : searchRange)
        {
            if (canEditMeetingInstanceIdList.contains(base.getInstanceID()))
            {
                result.add(base);
            }
        }

        return result;
    }

    private List<MeetingInstanceBase> getCanViewMinuteMeetingInstances(User user, Company company,
            List<MeetingInstanceBase> searchRange)
    {
        // Same guard as the edit check: an empty or null range comes back unchanged, with no query
        // run.
        if (searchRange == null || searchRange.size() == 0)
        {
            return searchRange;
        }

        // inner database query
        StringBuilder extraWhereBuffer = new StringBuilder();
        for (MeetingInstanceBase base : searchRange)
        {
            extraWhereBuffer.append(",").append(base.getInstanceID());
        }

        // Builds the same IN-clause fragment as the edit check, but sends it to the query for
        // instances whose minutes the user can view.
        String extraWhere = extraWhereBuffer.toString().replaceFirst(",", "");
        extraWhere = " AND mi.meeting_instance_id in (" + extraWhere + ") \n ";

        // get canViewMeetingMinute
        List<Integer> canViewMeetingMinuteInstanceIdList = MarsDao.findCanViewMeetingMinuteInstanceIdList(company.getCompanyKey(),
                user.getUserKey(), new Literal(extraWhere));

        // do some filter here
        List<MeetingInstanceBase> result = new ArrayList<MeetingInstanceBase>();
        // Keeps the bases whose instance ID the DAO returned, in the order they had in the input
        // range.
        for (MeetingInstanceBase base : searchRange)
        {
            if (canViewMeetingMinuteInstanceIdList.contains(base.getInstanceID()))
            {
                result.add(base);
            }
        }

        return result;
    }

  /**
   * Keeps only the instances in searchRange whose ids the DAO returns as searchable for this
   * company and user, in searchRange order.
   */
  private List<MeetingInstanceBase> getCanSearchMeetingInstance(User user, Company company, List<MeetingInstanceBase> searchRange) {
    // Null or empty input comes back unchanged, so no query runs with an empty IN list.
    if (searchRange == null || searchRange.size() == 0) {
      return searchRange;
    } else {
      StringBuilder extraWhereBuffer = new StringBuilder();
      for (MeetingInstanceBase meetingInstance : searchRange) {
        extraWhereBuffer.append(",").append(meetingInstance.getInstanceID());
      }

      // Each id was appended with a leading comma, so the first comma is removed: ids 4 and 9 give
      // "4,9" and the filter " AND mi.meeting_instance_id in (4,9) ".
      String extraWhere = extraWhereBuffer.toString().replaceFirst(",", "");
      extraWhere = " AND mi.meeting_instance_id in (" + extraWhere + ") \n ";

      List canSearchMeetingInstanceIdList = MarsDao.findCanSearchMeetingInstanceIdList(company.getCompanyKey(), user.getUserKey(), new Literal(extraWhere));


      // Filters the original objects instead of reloading them, so the caller's instances come
      // back as they were passed.
      List result = new ArrayList();
      for (MeetingInstanceBase mi : searchRange) {
        if (canSearchMeetingInstanceIdList.contains(mi.getInstanceID())) {
          result.add(mi);
        }
      }
      return result;
    }
  }

  @Override
  public void validationMarsSearchMeeting(CtuResourceBundle rb, FormSetting fs) throws ValidationException {
    ValidationException ve = new ValidationException();
    // Dates are checked only for advanced search (query_type 1); any other value, including a
    // missing one read as 0, passes with no checks.
    int queryType = fs.getInt("query_type", 0);
    boolean isAdvancedSearch = (queryType == 1);
    if (isAdvancedSearch) {
      boolean validate = BasicValidation.validateDate(fs, "from_meeting_date", rb.getString("wm.label.mars_meeting_date"), true, false, ve);
      if (validate) {
        // The end date is checked only when the start date passed, so at most one date error is
        // recorded and the shared meeting_date label is marked once.
        validate = BasicValidation.validateDate(fs, "to_meeting_date", rb.getString("wm.label.mars_meeting_date"), true, false, ve);
      }
      if (!validate) {
        fs.markLabel("meeting_date");
      }
    }

    // Errors are collected in ve and thrown together; with none the method returns normally.
    if (ve.hasMessage()) {
      throw ve;
    }
  }

  @Override
  public List<MeetingInstanceBase> searchMeetingsAndMinutes(Company company, FormSetting fs) throws ServerException {
    // Each condition is added as its own " AND ..." line, so the DAO query must already hold a
    // WHERE clause for this fragment to follow.
    StringBuilder extraWhere = new StringBuilder();

    int queryType = fs.getInt("query_type", 0);
    boolean isAdvancedSearch = (queryType == 1);

    // A company with none of the PM, AM or WM modules sees only meetings whose proj_obj_key is 0.
    if (! company.hasPMModule() && ! company.hasAMModule() && !company.hasWMModule()) {
      extraWhere.append(" AND m.proj_obj_key = 0 ").append(" \n ");
    }

    extraWhere.append(" AND m.is_cancelled_flag = 'N' ").append(" \n ");

    // Returning null here and below means no meeting can match, which differs from the empty list
    // the DAO might return.
    Set<Integer> instanceIds = new HashSet<>();
    String subject = fs.getValue("summary");
    if (subject.trim().length() > 0) {
      List<CtuSearchDocument> searchDocs = this.searchMeetingInstanceFromLucene(company, subject);

      for (CtuSearchDocument document : searchDocs) {
        instanceIds.add(document.getObjKey());
      }
      if (instanceIds.size() > 0) {
        // The list starts with 0 so each id can be written with a leading comma; hits 12 and 30
        // give " in ( 0 , 12, 30 ) ".
        extraWhere.append(" AND m.meeting_instance_id in ( 0 ").append(" \n ");
        for (int instanceId : instanceIds) {
          extraWhere.append(", ").append(instanceId);
        }
        extraWhere.append(" ) ").append(" \n ");
      } else {
        return null;
      }
    }

    // The set is reused for the discussion search, so ids from the summary search must not carry
    // over into it.
    instanceIds.clear();
    Set<Integer> meetingObjKeys = new HashSet<>();
    String searchDiscussionKeyword = fs.getValue("issue_and_resolution");
    // The discussion and issue keyword is used only in advanced search; a basic search ignores it.
    if (isAdvancedSearch && searchDiscussionKeyword.trim().length() > 0) {
    	List<CtuSearchDocument> searchDocs = this.searchMeetingDiscussionsFromLucene(company, searchDiscussionKeyword);
    	for (CtuSearchDocument document : searchDocs) {
          // Discussion hits add their parent key, which is used as a meeting instance id.
          instanceIds.add(document.getParentObjKey());
        }
        searchDocs = this.searchIssuesFromLucene(company, searchDiscussionKeyword);
        if (searchDocs.size() > 0) {
          List<Integer> issueObjKeyList = new ArrayList<>();
          for (CtuSearchDocument document : searchDocs) {
            issueObjKeyList.add(document.getObjKey());
          }
          // Matching issues are mapped to discussions; each discussion holds an instance id when
          // positive and otherwise adds its meeting key.
          List<MeetingDiscussion> discussionList = findMeetingDiscussionByIssueObjKeys(issueObjKeyList);
          for (MeetingDiscussion md : discussionList) {
            if (md.getMeetingInstanceID() > 0) {
              instanceIds.add(md.getMeetingInstanceID());
            } else {
              meetingObjKeys.add(md.getMeetingObjKey());
            }
          }
        }
      if (instanceIds.size() > 0) {
        // This opens a parenthesis that stays open so the meeting-key list can join it with OR;
        // the closing one is added after both lists.
        extraWhere.append(" AND ( m.meeting_instance_id in ( 0 ").append(" \n ");
        for (int instanceId : instanceIds) {
          extraWhere.append(", ").append(instanceId);
        }
        extraWhere.append(" ) ").append(" \n ");
      }
      if (meetingObjKeys.size() > 0) {
        // If no instance id was found, the meeting-key list opens the parenthesis itself; for
        // instance ids {5} and meeting keys {9} the result is " AND ( m.meeting_instance_id in ( 0
        // , 5 ) OR m.meeting_obj_key in ( 0 , 9 ) ) ".
        if (instanceIds.size() == 0) {
        	extraWhere.append(" AND ( m.meeting_obj_key in ( 0 ").append(" \n ");
        } else {
        	extraWhere.append(" OR m.meeting_obj_key in ( 0 ").append(" \n ");
        }
        for (int meetingObjKey : meetingObjKeys) {
          extraWhere.append(", ").append(meetingObjKey);
        }
        extraWhere.append(" ) ").append(" \n ");
      }
      // With neither list filled, no parenthesis was opened and no meeting can match, so the
      // method returns null before the closing one is added.
      if (instanceIds.size() <= 0 && meetingObjKeys.size() <= 0) {
        return null;
      }
      extraWhere.append(" ) \n");
    }

    String meetingDateFrom = fs.getValue("from_meeting_date");
    String meetingDateTo = fs.getValue("to_meeting_date");
    CtuDate meetingCtuDateFrom = new CtuDate(meetingDateFrom);
    CtuDate meetingCutDateTo = new CtuDate(meetingDateTo);

    // Both bounds are inclusive and written as yyyymmdd numbers compared with ev.event_date; an
    // empty date adds no bound.
    if (!meetingCtuDateFrom.isEmpty()) {
      extraWhere.append(" AND ev.event_date >= ").append(meetingCtuDateFrom.getYYYYMMDD()).append(" \n ");
    }

    if (!meetingCutDateTo.isEmpty()) {
      extraWhere.append(" AND ev.event_date <= ").append(meetingCutDateTo.getYYYYMMDD()).append(" \n ");
    }

    // Only the presence of is_external matters, not its value; when set, the search matches
    // attendants only and skips host and recorder.
    boolean isExternal = fs.containsKey("is_external");
    List<Integer> searchUserKey = fs.getIntegers("searchKey");
    if (isAdvancedSearch && !searchUserKey.isEmpty()) {
      extraWhere.append(" AND ( \n ");
      extraWhere.append("     EXISTS ( \n ");
      extraWhere.append("         SELECT 1 \n");
      extraWhere.append("          FROM meeting_attendants ma \n ");
      extraWhere.append("         WHERE m.meeting_obj_key = ma.meeting_obj_key \n ");
      // An attendant row counts when it applies to the whole meeting (instance id 0), to this
      // instance with no minutes, or to the formal minutes of this instance.
      extraWhere.append("             AND ( ma.meeting_instance_id = 0 \n ");
      extraWhere.append("                 OR ( ma.meeting_instance_id = m.meeting_instance_id AND ma.mm_obj_key=0 ) \n ");
      extraWhere.append("                 OR ( m.formal_mm_obj_key > 0 AND ma.mm_obj_key = m.formal_mm_obj_key ) \n ");
      extraWhere.append("             ) \n ");
      extraWhere.append("             AND ma.user_key ");
      extraWhere.append(dbUtil.genInClause(searchUserKey, false));
      extraWhere.append(" \n ");
      extraWhere.append("     ) \n ");
      if (!isExternal) {
        extraWhere.append("     OR ( \n ");
        // Host and recorder are read from the meeting itself when no minutes row joins, and from
        // the minutes when formal minutes exist.
        extraWhere.append("         ( m.host ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND mm.meeting_obj_key is null ) \n ");
        extraWhere.append("         OR ( mm.host ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND m.formal_mm_obj_key > 0 ) \n ");
        extraWhere.append("     ) \n ");
        extraWhere.append("     OR ( \n ");
        extraWhere.append("         ( m.recorder ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND mm.meeting_obj_key is null ) \n ");
        extraWhere.append("         OR ( mm.recorder ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND m.formal_mm_obj_key > 0 ) \n ");
        extraWhere.append("     ) \n ");
      }

      extraWhere.append(" ) \n ");
    }

    int classification = fs.getInt("classification_key", 0);
    // A classification of 0 or less, or a basic search, adds no filter.
    if (isAdvancedSearch && classification > 0) {
    	extraWhere.append(" AND m.classification_key = ").append(classification).append(" \n ");
    }

    // Unlike the advanced-only filters, the project filter also applies to basic search.
    String searchProjKeys = fs.getValue("keyProjects").trim();
    if (searchProjKeys.length() > 0) {
      // only numeric project keys go into the query
      StringBuilder projKeys = new StringBuilder();
      for (String projKey : searchProjKeys.split(",")) {
        try {
          // Only numeric keys are written into the query; "12, abc,7" gives " AND m.proj_obj_key
          // IN ( 12, 7 ) ".
          int key = Integer.parseInt(projKey.trim());
          projKeys.append(projKeys.length() > 0 ? ", " : "").append(key);
        } catch (NumberFormatException e) {
          // not a project key, left out of the query
        }
      }
      // If keys were given but none was numeric, no project can match, so the method returns null
      // without querying.
      if (projKeys.length() == 0) {
        return null;
      }
      extraWhere.append(" AND m.proj_obj_key IN ( ").append(projKeys).append(" ) \n ");
    }

    List<MeetingInstanceBase> result = MarsDao.findMeetingInstances(company.getCompanyKey(), new Literal(extraWhere.toString()));

    return result;
  }

  /**
   * Finds discussions on the given issues that are either outside any minutes (mm_obj_key 0) or
   * belong to minutes that some meeting instance has as its formal minutes.
   */
  private List<MeetingDiscussion> findMeetingDiscussionByIssueObjKeys(List<Integer> issueObjKeyList) {
    StringBuilder extraWhere = new StringBuilder();

    // The leading 0 keeps the IN list valid when issueObjKeyList is empty.
    extraWhere.append(" AND md.issue_obj_key in ( 0");
    for (Integer issueObjKey : issueObjKeyList) {
      extraWhere.append(", ").append(issueObjKey);
    }
    extraWhere.append(" ) AND ( md.mm_obj_key = 0 \n ");
    extraWhere.append("        OR ( md.mm_obj_key > 0 \n ");
    extraWhere.append("             AND EXISTS(select 1 from meeting_instance m where m.formal_mm_obj_key = md.mm_obj_key) \n ");
    extraWhere.append("           ) \n ");
    extraWhere.append("       ) \n ");

    return MarsDao.findMeetingDiscussion(new Literal(extraWhere.toString()));
  }

  @Override
  public List<String> loadAllAttendantsEmailByMeeting(int meetingObjKey, List<MeetingInstanceBase> cancelInstanceList) {
    List<Integer> instanceIdList = new ArrayList<>();
    // Starting the list at 0 keeps it valid for an empty cancelInstanceList: no instances gives
    // [0], and instances 3 and 8 give [0, 3, 8].
    instanceIdList.add(0);
    for (MeetingInstanceBase b : cancelInstanceList) {
      instanceIdList.add(b.getInstanceID());
    }

    return MarsDao.loadAllAttendantsEmailByMeeting(meetingObjKey, instanceIdList);
  }

  @Override
  public MarsReport createMarsReportForCustomizeTmp(Company company, User user, FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs) throws ServerException, ValidationException {
    // Builds an unsaved report from the three form settings; a missing report_type is read as -1.
    int reportType = queryFs.getInt("report_type", -1);
    int issueTypeKey = 0;
    // The issue type from queryFs wins over layoutFs; with queryFs 0 and layoutFs 3 both settings
    // end up holding the array {3}, so the later form parsing sees the same type.
    if (queryFs.getInt("issueTypeKey", 0) > 0 || layoutFs.getInt("issueTypeKey", 0) > 0) {
      if (queryFs.getInt("issueTypeKey", 0) > 0) {
        issueTypeKey = queryFs.getInt("issueTypeKey", 0);
      } else {
        issueTypeKey = layoutFs.getInt("issueTypeKey", 0);
      }
      int[] issueTypeKeyArray = {issueTypeKey};
      queryFs.put("issueTypeKey", issueTypeKeyArray);
      layoutFs.put("issueTypeKey", issueTypeKeyArray);
    }

    MarsReport ret = MarsReport.newInstanceTmp(company.getCompanyKey(), user.getUserKey(), issueTypeKey, reportType);
    // The report name and homepage flag are forced into queryFs, overwriting whatever the form
    // held.
    queryFs.put("report_name", "temp_report");
    queryFs.put("show_on_homepage_flag", "N");
    ret.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", user.getResourceBundle(), company, user);

    return ret;
  }

  @Override
  public MarsReport createMarsReportForTaskflowTmp(Company company, User user, FormSetting<?> queryFs) throws ServerException, ValidationException {
    // Same as the customize variant but reads the type from issue_type and passes no layout or
    // grouping settings.
    int reportType = queryFs.getInt("report_type", -1);
    int issueTypeKey = queryFs.getInt("issue_type", 0);

    MarsReport ret = MarsReport.newInstanceTmp(company.getCompanyKey(), user.getUserKey(), issueTypeKey, reportType);
    queryFs.put("report_name", "temp_report");
    queryFs.put("show_on_homepage_flag", "N");
    ret.fromFormSetting(null, queryFs, null, null, "", user.getResourceBundle(), company, user);

    return ret;
  }

	/**
	 * Stores the report through the retry aspect and then stores its report rule, both inside the
	 * outer transaction.
	 */
	@Override
	@Transactional
	public MarsReport storeMarsReport(MarsReport aMarsReport,
			Company aCompany, User aUser) {
		try {
			// aMarsReport.store(aCompany, aUser) through the retry aspect
			// The value returned by the retry aspect is ignored, since store returns nothing used
			// here.
			aMarsReport.store(aCompany, aUser);
			// The rule store runs after the report store and outside the retry aspect.
			aMarsReport.getMarsReportHandler(aCompany, aUser).storeMarsReportRule();
			// Returns the same report object that was passed in.
			return aMarsReport;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

    @Override
    @Transactional
    public MarsReport createMarsReport(Company company, User user, FormSetting marsRptFs, FormSetting marsModuleFs, FormSetting marsModuleFs2)
        throws ServerException, ValidationException {
        try {
            int marsReportKey = this.genKey.genKey("task_report_key");
            int reportType = marsRptFs.getInt("report_type", -1);
            MarsReport marsReport = MarsReport.newInstance(company.getCompanyKey(), user.getUserKey(), reportType, marsReportKey);
            marsReport.fromFormSetting(null, marsRptFs, marsModuleFs, marsModuleFs2, "", user.getResourceBundle(), company, user);
            marsReport.store(company, user);
            return marsReport;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public MarsReport updateMarsReport(Company company, User user, FormSetting marsRptFs, FormSetting marsModuleFs, FormSetting marsModuleFs2)
        throws ServerException, ValidationException {
        try {
            int marsReportKey = marsRptFs.getInt("report_key", -1);
            MarsReport marsReport = this.getMarsReport(marsReportKey);
            if( marsReport == null ) {
                LOGGER.warn("updateMarsReport(): MarsReport(reportKey="+marsReportKey+") not found!");
                return null;
            }
            marsReport.fromFormSetting(null, marsRptFs, marsModuleFs, marsModuleFs2, "", user.getResourceBundle(), company, user);
            marsReport.store(company, user);
            marsReport.getMarsReportHandler(company, user).storeMarsReportRule();
            return marsReport;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void deleteMarsReport(FormSetting fs)
        throws ServerException {
        try {
            int reportKey = fs.getInt("report_key", -1);
            MarsReport marsReport = this.getMarsReport(reportKey);
            if( marsReport == null ) {
                LOGGER.warn("deleteMarsReport(): MarsReport(reportKey="+reportKey+") not found!");
                return;
            }
            marsReport.removeAutoEmail();
            marsReport.remove();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

  @Override
  public MarsReport getMarsReport(int reportKey) {
    // May return null when no report has that key; getMarsReport(FormSetting) logs that case.
    return MarsDao.loadMarsReport(reportKey);
  }

  @Override
  public void saveMarsReport(MarsReport report) {
    // A positive key means the report is already stored and is updated in place; 0 or less means
    // it is new.
    if (report.getReportKey() > 0) {
      MarsDao.updateMarsReport(report.getReportKey(), report.getIssueType(), report.getReportName(),
             report.getQuery(), report.getIssueAttrs(), report.getActionAttrs(), report.getFormat(), report.getGroupingAttrs(),
             report.getSortingAttrs(),report.getShowOnHomepageFlag(), report.getEmailTime(), report.getRepeatType(),
             report.getRepeatModifier(), report.getEmailTo(), report.getEmailList(), report.getRelatedIssueType(), report.getRelatedIssueAttrs());
    } else {
      // The new key is set on the report before the insert, so the caller's object holds the
      // stored key afterward.
      report.setReportKey(genKey.genKey("task_report_key"));
      // Only the insert writes the company, user and report type; the update leaves them as
      // stored.
      MarsDao.createMarsReport(report.getCompanyKey(), report.getUserKey(), report.getReportKey(), report.getIssueType(), report.getReportType(), report.getReportName(),
          report.getQuery(), report.getIssueAttrs(), report.getActionAttrs(), report.getFormat(), report.getGroupingAttrs(),
          report.getSortingAttrs(), report.getShowOnHomepageFlag(), report.getEmailTime(), report.getRepeatType(),
          report.getRepeatModifier(), report.getEmailTo(), report.getEmailList(), report.getRelatedIssueType(), report.getRelatedIssueAttrs());
    }
  }

  @Override
  public MarsReport getMarsReport(FormSetting fs) {
    // A missing report_key becomes -1.
    int reportKey = fs.getInt("report_key", -1);

    MarsReport report = getMarsReport(reportKey);
    // A missing report is only logged; the caller receives null.
    if (report == null) {
      LOGGER.warn("getMarsReport(): MarsReport(reportKey=" + reportKey + ") not found!");
    }
    return report;
  }

  @Override
  public Map<Integer, List<MarsReport>> getTypeM2MarsReports(Company company, User user) throws ServerException {
    // LinkedHashMap keeps report types in the order their first report appears in the DAO list,
    // and each list keeps the DAO order.
    Map<Integer, List<MarsReport>> ret = new LinkedHashMap<Integer, List<MarsReport>>();
    for (MarsReport report : getMarsReportsByUser(company.getCompanyKey(), user.getUserKey())) {
      if (!ret.containsKey(report.getReportType())) {
        ret.put(report.getReportType(), new ArrayList<MarsReport>());
      }
      ret.get(report.getReportType()).add(report);
    }
    return ret;
  }

  @Override
  public Map<Integer, MarsReport> getKeyM2MarsReportByUser(int companyKey, int userKey) throws ServerException {
    // Keyed by report key; a repeated key would keep only the last report, in the slot of its
    // first appearance.
    Map<Integer, MarsReport> ret = new LinkedHashMap<Integer, MarsReport>();
    for (MarsReport report : getMarsReportsByUser(companyKey, userKey)) {
      ret.put(report.getReportKey(), report);
    }
    return ret;
  }

  @Override
  public List<MarsReport> getMarsReportsByUser(int companyKey, int userKey) throws ServerException {
    return MarsDao.loadMarsReportsByUser(companyKey, userKey);
  }

    @Override
    @Transactional
    public void updateMarsReportEmailInfo(Company company, User user, MarsReport marsReport, FormSetting fs)
        throws ValidationException, ServerException {
        try {
            marsReport.setupAutoEmail(company, user, fs);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void removeMarsReportAutoEmail(MarsReport rpt)
        throws ServerException {
        try {
            rpt.removeAutoEmail();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

    @Override
    @Transactional
    public void setFreqMarsReportForUser(User user, FormSetting reportFs) {
        try {
            int marsReportKey = reportFs.getInt("report_key", -1);
            MarsReport marsReport = this.getMarsReport(marsReportKey);
            if( marsReport == null ) {
                LOGGER.warn("setFreqMarsReportForUser(): MarsReport(reportKey="+marsReportKey+") not found!");
                return;
            }
            if( reportFs.containsKey("isFreqReport") ) {
                int userKey = user.getUserKey();
                boolean asFreq = reportFs.getValue("isFreqReport").equalsIgnoreCase("Y");
                marsReport.setFreqForUser(userKey, asFreq);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional
    public void validateCustomizeIssueReportQuery(FormSetting reportFs, Company company, ValidationException ve,
			CtuResourceBundle rb)
        throws ServerException {
        try {
		int issueTypeKey = reportFs.getInt("issue_type", -1);
		if (company.hasPMModule() || company.hasAMModule() || company.hasWMModule() || company.hasMeetingModule() ) {
			if (reportFs.getValue("issue_source_nonProj").equalsIgnoreCase("Y") || reportFs.getValue("issue_source_proj").equalsIgnoreCase("Y")
					|| reportFs.getValue("issue_source_worksheet").equalsIgnoreCase("Y") || reportFs.getValue("issue_source_meeting").equalsIgnoreCase("Y")) {

			} else {
				ve.addMessage("issue_source",
						rb.getString("wm.label.issue_source"), false,
						rb.getString("msg.validation.at_least_select_one_item"));
				reportFs.markLabel("issue_source");
			}
		}

		BasicValidation.validateDateOrder(reportFs, "issue_created_at_1",
				rb.getString("wm.label.issue_created_at")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_created_at_0",
				rb.getString("wm.label.issue_created_at")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_created_at"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs, "issue_created_at_2",
				rb.getString("wm.label.issue_created_at"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

		BasicValidation.validateDateOrder(reportFs, "issue_plan_start_1",
				rb.getString("wm.label.issue_plan_start")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_plan_start_0",
				rb.getString("wm.label.issue_plan_start")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_plan_start"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs, "issue_plan_start_2",
				rb.getString("wm.label.issue_plan_start"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

		BasicValidation.validateDateOrder(reportFs, "issue_plan_finish_1",
				rb.getString("wm.label.issue_plan_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_plan_finish_0",
				rb.getString("wm.label.issue_plan_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_plan_finish"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs, "issue_plan_finish_2",
				rb.getString("wm.label.issue_plan_finish"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");
		BasicValidation.validatePositiveInteger(reportFs, "issue_plan_finish_3",
				rb.getString("wm.label.issue_plan_finish"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

		BasicValidation.validateDateOrder(reportFs, "issue_actual_finish_1",
				rb.getString("wm.label.issue_actual_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_end_time"),
				"issue_actual_finish_0",
				rb.getString("wm.label.issue_actual_finish")
						+ rb.getString("wm.label.literal.ze")
						+ rb.getString("wm.label.event_start_time"),
				rb.getString("wm.label.issue_actual_finish"), true, ve);
		BasicValidation.validatePositiveInteger(reportFs,
				"issue_actual_finish_2",
				rb.getString("wm.label.issue_actual_finish"), false, true, ve,
				true, "msg.validation.need_positive_int",
				"msg.validation.need_positive_int",
				"msg.validation.need_positive_int");

        // validate custom UDA
        MarsModule marsModule = getMarsModule(company);
        List<MarsUdaDef> l = null;
		if (issueTypeKey > 0
				&& (l = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey)) != null) {
			new FormSetting<>();
			String fieldNamePrix = "uda";
			String fieldNameSuffix = "_0";
			for (MarsUdaDef def : l) {
				int udaRef = def.getUdaRefNo();
				// ignore not numerical uda (only UDA types 1, 8 and 11 are checked)
				if (def.getUdaType() == 1 || def.getUdaType() == 8 || def.getUdaType() == 11) {
					try {
						String condition = fieldNamePrix + udaRef + fieldNameSuffix;
						if (reportFs.containsKey(condition)) {
							String[] numCondition = reportFs.getValue(condition).split("_", -1);
							if (numCondition[0].trim().length() > 0 && numCondition[1].trim().length() > 0) {
								if (CtuUtil.isFloat(numCondition[0]) && CtuUtil.isFloat(numCondition[1])) {
									if (Float.valueOf(numCondition[1]) < Float
											.valueOf(numCondition[0])) {
										ve.addMessage(def.getUdaName()
												+ ": "
												+ rb.getString("msg.validation.uda.number.to.bigger.from.error"));
									}
								} else {
									ve.addMessage(def.getUdaName() + ": " + rb.getString("msg.validation.uda.number.type.error"));
								}
							} else if (numCondition[0].trim().length() > 0 && !CtuUtil.isFloat(numCondition[0])) {
								ve.addMessage(def.getUdaName() + ": " + rb.getString("msg.validation.uda.number.type.error"));
							} else if (numCondition[1].trim().length() > 0 && !CtuUtil.isFloat(numCondition[1])) {
								ve.addMessage(def.getUdaName() + ": " + rb.getString("msg.validation.uda.number.type.error"));
							}
						}
					} catch (Exception e) {
						LOGGER.info("[exception] fail to check uda number:" + e);
					}
				}
			}
		}
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

    /**
     * Returns true at the first issue process whose key is not -999. It checks project key 0 when
     * isExecNum is set, then each chosen project when isExecPer is set; false means neither check
     * found one.
     */
    @Override
    public boolean isShowProcessExecutiveInMarsReport(boolean isExecNum, boolean isExecPer, int objType, List<String> chosenProjObjKeyList, User u, Company c) throws ServerException {
        // -999 marks an issue process without a process
        if (isExecNum) {
            // Key 0 is looked up here instead of a project key; with isExecNum false this lookup
            // is skipped entirely.
            List<IssueProcess> ipsNoProj = getIssueProcesses(0, objType);
            for (IssueProcess ip : ipsNoProj) {
                if (ip.getProcessKey() != -999) {
                    return true;
                }
            }
        }
        if (isExecPer) {
            // An empty selection is filled in place with the keys of the user's open projects, so
            // the caller's list changes and must be modifiable. For example, projects 12 and 15
            // with 15 closed leave the list as ["12"].
            if (chosenProjObjKeyList.isEmpty()) {//select all project!
                List nowShowProjectList = projectIF.getProjectsByUser(c.getCompanyKey(), u);
                // The raw List is filtered and then cast element by element to ProjectBase, so it
                // must hold only ProjectBase objects.
                filterDefaultNowShowProjList(nowShowProjectList);
                for (ProjectBase pb : (List<ProjectBase>) nowShowProjectList) {
                    chosenProjObjKeyList.add(pb.getProjObjKey() + "");
                }
            }


            // Keys are trimmed before parsing, so " 12 " works, but a non-numeric key throws
            // NumberFormatException out of this method. Null and empty keys are skipped.
            for (String projKey : chosenProjObjKeyList) {
                if (projKey == null || projKey.equals("")) {
                    continue;
                }

                int projIntKey = Integer.parseInt(projKey.trim());
                List<IssueProcess> ips = getIssueProcesses(projIntKey, objType);
                for (IssueProcess ip : ips) {
                    if (ip.getProcessKey() != -999) {
                        return true;
                    }
                }
            }
        }
        // Reached when both flags are false, when every process found has key -999, or when no
        // project yields any process.
        return false;
    }

    /**
     * Removes closed or terminated projects through the iterator, which avoids a
     * ConcurrentModificationException but needs a list that supports removal.
     */
    private void filterDefaultNowShowProjList(List<ProjectBase> nowShowProjectList) {
        Iterator<ProjectBase> it = nowShowProjectList.iterator();
        while (it.hasNext()) {
            ProjectBase pb = it.next();
            if (pb.isClosedOrTerminated()) {
                it.remove();
            }
        }
    }

    @Override
    public List<MarsNotification> getMarsNotificationByCompany(Company c) {
        // Only the company key scopes this query, so a null Company fails here before the DAO is
        // called.
        return MarsDao.loadMarsNotifications(c.getCompanyKey());
    }

    @Override
    public MarsNotification getMarsNotification(Company c, int notificationObjKey) {
        // Both the company key and notificationObjKey go to the DAO; the result for an unknown key
        // is whatever loadMarsNotification returns.
        return MarsDao.loadMarsNotification(c.getCompanyKey(), notificationObjKey);
    }

    @Override
    @Transactional
    public void deleteMarsNotification(Company c, int notificationObjKey) {
        MarsDao.deleteMarsNotification(c.getCompanyKey(), notificationObjKey);
    }

    @Override
    @Transactional
    public void suspendMarsNotification(Company c, int notificationObjKey) {
        MarsDao.suspendMarsNotification(c.getCompanyKey(), notificationObjKey);
    }

    @Override
    @Transactional
    public void enableMarsNotification(Company c, int notificationObjKey) {
        MarsDao.enableMarsNotification(c.getCompanyKey(), notificationObjKey);
    }

    @Override
    @Transactional
    public int createMarsNotification(Company c, User u, FormSetting<FormBean> fs) throws ValidationException {
        MarsNotification n = updateNotificationWithFormSetting(c, u, fs, new MarsNotification());
        int notificationObjKey = genKey.genKey("obj_key");
        MarsDao.createMarsNotification(c.getCompanyKey(), notificationObjKey, n.getNotificationName(), n.getIssueTypeKey(),
                n.getNotificationType(), n.getThreshold(), n.getSubject(), n.getEmailTo(), n.getEmailList(),
                n.getIsActivatedFlag(), n.getSendAsOutlookEventFlag(), n.getSendRepeatFlag(), n.getHiddenExtraEmailList(),
                n.getUdaRefNoDateCond(), n.getActualFinishDateEmptyCond(), n.getStatusKeyCond(), n.isEmailEnabled(),
                n.isPushNotificationEnabled(), n.getPushNotificationKeys(), n.getPushNotificationNames());
        return notificationObjKey;
    }

    @Override
    @Transactional
    public int updateMarsNotification(Company c, User u, FormSetting<FormBean> fs, MarsNotification marsNotificationUpdate) throws ValidationException {
        MarsNotification n = updateNotificationWithFormSetting(c, u, fs, marsNotificationUpdate);
        MarsDao.updateMarsNotification(c.getCompanyKey(), n.getNotificationObjKey(), n.getNotificationName(), n.getIssueTypeKey(),
                n.getNotificationType(), n.getThreshold(), n.getSubject(), n.getEmailTo(), n.getEmailList(),
                n.getIsActivatedFlag(), n.getSendAsOutlookEventFlag(), n.getSendRepeatFlag(), n.getHiddenExtraEmailList(),
                n.getUdaRefNoDateCond(), n.getActualFinishDateEmptyCond(), n.getStatusKeyCond(), n.isEmailEnabled(),
                n.isPushNotificationEnabled(), n.getPushNotificationKeys(), n.getPushNotificationNames());
        return n.getNotificationObjKey();
    }

    /**
     * Fills marsNotification in place from the submitted form and returns that same object, or
     * null when marsNotification is null.
     */
    @Override
    public MarsNotification updateNotificationWithFormSetting(Company c, User u, FormSetting<FormBean> fs, MarsNotification marsNotification) throws ValidationException {
        // The bundle is read before the null check, so u must be non-null even when
        // marsNotification is null.
        CtuResourceBundle rb = u.getResourceBundle();

        if (marsNotification == null) {
            return null;
        }

        ValidationException ve = new ValidationException();
        // The parser records field errors on ve and reports whether any occurred. On error the
        // exception is thrown and the hidden email list is not recomputed.
        boolean hasError = MarsNotificationFormParser.parse(fs, ve, rb, marsNotification);
        if (hasError) {
            throw ve;
        }

        //Compute the hiddenExtraEmailList
        List<String> mailList = notificationTargetIF.computeHiddenExtraEmailTo(marsNotification.getPushNotificationKeys());
        // Addresses are joined with commas and no spaces, so ["p", "q"] is stored as "p,q".
        marsNotification.setHiddenExtraEmailList(String.join(",", mailList));

        return marsNotification;
    }

    @Override
    public List<Integer> getMarsNotificationRecord(Company c, int notificationObjKey, int sentAt) {
        // sentAt is only checked for being positive and is not passed to the DAO. For example,
        // notificationObjKey 7 with sentAt 0 returns an empty list without a query.
        if (notificationObjKey > 0 && sentAt > 0) {
                return MarsDao.loadMarsNotificationRecord(c.getCompanyKey(), notificationObjKey);
        }
        // A new ArrayList, so callers may add to the result.
        return new ArrayList<>();
    }

	@Override
	@Transactional
	public void clearMarsNotificationRecord(int sentAt) {
		// A non-positive sentAt is ignored and nothing is deleted.
		if(sentAt<=0)	return;
		MarsDao.deleteMarsNotificationRecordNotSentAt(sentAt);
	}

	@Override
	@Transactional
	public void clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(
			int issueObjKey, int notificationObjKey) {
		// Both keys must be positive; otherwise the call does nothing.
		if(issueObjKey<=0 || notificationObjKey<=0)	return;
		MarsDao.deleteCertainMarsNotificationRecord(issueObjKey, notificationObjKey);
	}

    @Override
    @Transactional
    public void createMarsNotificationRecord(Company c, int notificationObjKey, int objKey, int sentAt) throws ServerException {
        MarsDao.createMarsNotificationRecord(c.getCompanyKey(), notificationObjKey, objKey, sentAt);
    }

	@Override
	@Transactional
	@SneakyThrows
	public void addMeetingAttendants(int meetingObjKey, int meetingInstanceID, int mmObjKey, JSONArray addUsers)
	    throws ServerException {
		// Each entry in addUsers gets a fresh key from genMarsKey, and its JSON object is updated
		// in place. Any failure, such as a missing "key" or a non-numeric value, is logged and
		// rethrown as ServerException.
		try {
			for (int index = 0; index < addUsers.length(); index++) {
				JSONObject user = addUsers.getJSONObject(index);
				int meetingAttendantID = genMarsKey();

				String userKeyString = user.getString("key");
				// Quotes are stripped before parsing, so a key of "\"42\"" becomes "42" and then
				// 42.
				userKeyString = userKeyString.replaceAll("\"", "");
				int userKey = Integer.parseInt(userKeyString);

				MarsDao.createMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstanceID, mmObjKey, userKey, "C");
				// The new ID is stored wrapped in quotes: ID 17 becomes the string "\"17\"".
				user.put("attendantID", String.format("\"%s\"",meetingAttendantID + ""));
			}
		} catch (Exception e) {
			LOGGER.warn("add meeting attendants failed!", e);
			throw new ServerException(e);
		}
	}

    /**
     * Returns null when meetingMinutes is null; otherwise every value the template shows arrives
     * through parameterValues, since JRBCDS is never filled.
     */
    @Override
    public JasperPrint exportMeetingMinute(Company company, HttpLanguage language, User user, MeetingMinutes meetingMinutes) throws ServerException {
        // Runs before the null check, so user must be non-null even when there are no minutes to
        // export.
        CtuResourceBundle rb = user.getResourceBundle();
        if (meetingMinutes == null) {
            return null;
        }
        int meetingObjKey = meetingMinutes.getMeetingObjKey();
        int instanceID = meetingMinutes.getInstanceID();
        int mmObjKey = meetingMinutes.getMmObjKey();

        StringBuilder jrxmlFileName = new StringBuilder();

        // Companies with neither the AM nor the PM module get the "_without_module" template,
        // which matches the later skip of the discussion sub-report for them.
        if (!company.hasAMModule() && !company.hasPMModule()) {
            jrxmlFileName.append("mars_meeting_minute_without_module");
        } else {
            jrxmlFileName.append("mars_meeting_minute");
        }
        // The directory path ends with a separator so it can be joined to the file name below and
        // also passed as SUBREPORT_DIR, letting subreports resolve beside the main template.
        String jrxmlDirPath = TMServerUtil.computeJrxmlFilePath(company, 0,
                null, jrxmlFileName) + File.separator;
        String jrxmlFilePath = jrxmlDirPath + jrxmlFileName.toString();

        List JRBCDS = new ArrayList();
        HashMap parameterValues = new HashMap();

        // For non-project meetings projName is never put, so the template sees it as absent.
        if (meetingMinutes.isProjectMeeting()) {
            parameterValues.put("projName", meetingMinutes.getProjName());
        }
        parameterValues.put("organName", company.getCompanyName());
        parameterValues.put("reportName", meetingMinutes.getMeetingSummary());
        parameterValues.put("authorName", user.getUserName());
        parameterValues.put("createDate", FormSetting.formatDateTime(FormSetting.now(), language.getLocale(), company.getTimeZone()));

        parameterValues.put("SUBREPORT_DIR", jrxmlDirPath);

        parameterValues.put("meetingDate", makeMeetingMinuteDateTime(meetingMinutes, rb));
        parameterValues.put("meetingRoom", makeMeetingMinuteRoomString(meetingMinutes));
        parameterValues.put("hostedBy", meetingMinutes.getHostName());
        parameterValues.put("recordedBy", meetingMinutes.getRecorderName());
        parameterValues.put("discussionsRecord",
                meetingMinutes.getDiscussionsRecord());

        // version
        String version = rb.getString("wm.label.version") + ":" + String.valueOf(meetingMinutes.getVersion());
        // Draft minutes replace the "version: n" label with a single localized draft label.
        if (!meetingMinutes.isFormal()) {
            version = rb.getString("wm.label.mars_meeting_minute_version_D");
        }
        parameterValues.put("version", version);

        // published by and at
        if (meetingMinutes.isFormal()) {
            // Publisher and publish time are only set for formal minutes; drafts leave both
            // parameters absent.
            parameterValues.put("publisher", meetingMinutes.getCreatedByName());
            parameterValues.put("publishAt", FormSetting.formatDateTime(meetingMinutes.getCreatedAt(), language.getLocale(), company.getTimeZone()));
        }

        // attendants info
        List actualAttendantList = getMeetingAttendantsByMeetingMinutes(
                meetingObjKey, instanceID, mmObjKey);
        // Joins attendants as "name(org)" with ", " between them and a newline after every third.
        // With five attendants this gives "A(o), B(o), C(o), \nD(o), E(o)". With exactly three,
        // the string ends in "\n" with no trailing comma.
        StringBuilder attendantsInfo = new StringBuilder();
        int att_count = 0;
        Iterator<MeetingAttendant> iter = actualAttendantList.iterator();
        MeetingAttendant attendant;

        while (iter.hasNext()) {
            att_count++;
            attendant = iter.next();
            attendantsInfo.append(attendant.getUserName());
            attendantsInfo.append("(").append(attendant.getOrg()).append(")");
            if (att_count < actualAttendantList.size()) {
                attendantsInfo.append(", ");
            }
            if (att_count % 3 == 0) {
                attendantsInfo.append("\n");
            }
        }
        parameterValues.put("attendantsInfo", attendantsInfo.toString());

        List columnSub2 = new ArrayList();
        // Discussions are always loaded, but beans and the columnSub2 parameter are only built
        // when a module is present.
        List actualDiscussionList = getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);

        if (company.hasPMModule() || company.hasAMModule()) {
            Iterator<MeetingDiscussion> iterator = actualDiscussionList.iterator();
            MeetingDiscussion discussion;
            while (iterator.hasNext()) {
                MarsMeetingMinuteBean_Sub2 childSub
                        = new MarsMeetingMinuteBean_Sub2();
                discussion = iterator.next();
                childSub.setSummary(discussion.getSummary());
                childSub.setProjName(discussion.getProjName());
                childSub.setType(discussion.getIssueType());
                childSub.setPriority(discussion.getPriority());
                childSub.setOwner(discussion.getOwnerName());
                childSub.setState(makeMarsMeetingDiscussionStateName(company, discussion));
                // Each of resolution, solution and note is prefixed with its localized label and
                // flattened to one line. A value that is blank after trim leaves the bean field
                // unset. These getters must not return null, since trim is called on them.
                if (discussion.getResolution().trim().length() > 0) {
                    childSub.setResolution(String.format("%s: %s", rb.getString("wm.label.mars_meeting_resolution"),
                            discussion.getResolution().replace("\n", " ")));
                }
                if (discussion.getSolution().trim().length() > 0) {
                    childSub.setSolution(String.format("%s: %s", rb.getString("wm.label.mars_issue_solution"),
                            discussion.getSolution().replace("\n", " ")));
                }
                if (discussion.getNote().trim().length() > 0) {
                    childSub.setNote(String.format("%s: %s", rb.getString("wm.label.mars_meeting_note"),
                            discussion.getNote().replace("\n", " ")));
                }
                childSub.setDeadline(FormSetting.formatDateTime(discussion.getPlanFinish(), language.getLocale(), company.getTimeZone()));
                // Takes the issue's attachments for type code 10. Each attachment name is followed
                // by "\n\r", including the last.
                List attachments = attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
                String attachmentsName = "";
                for (Attachment attachment : (List<Attachment>) attachments) {
                    String name = attachment.getAttachmentName();
                    attachmentsName += name + "\n\r";
                }
                childSub.setAttachments(attachmentsName);
                columnSub2.add(childSub);
            }
            parameterValues.put("columnSub2", columnSub2);
        }

        // Gathers attachments of the meeting (16), the instance (17) and the minutes (18) in that
        // order. File names, not attachment names, are joined with "\r\n".
        List allAttachmentList = new ArrayList();
        allAttachmentList.addAll(attachmentIF.getAttachments(meetingObjKey,
                16)); // Ok that a meeting maybe
        // not hold this type of
        // attachments
        allAttachmentList.addAll(attachmentIF.getAttachments(instanceID,
                17)); // Ok that a meeting
        // instance maybe
        // not hold this type
        // of attachments
        allAttachmentList.addAll(attachmentIF.getAttachments(mmObjKey,
                18));
        List<String> attachmentStrList = new ArrayList<>();
        for (Attachment attachment : (List<Attachment>) allAttachmentList) {
            attachmentStrList.add(attachment.getFileName());
        }
        parameterValues.put("attachment", CtuUtil.joinTokens(attachmentStrList, "\r\n"));

        return TMServerUtil.compileJasperPrint(jrxmlFilePath, JRBCDS, parameterValues);
    }

	@Override
	@Transactional
	@SneakyThrows
	public void reorderMarsAttributes(Company company, FormSetting fs, ValidationException e) {
		// A missing issue_type_key defaults to -1, which adds the message and returns before any
		// write.
		int issueTypeKey = fs.getInt("issue_type_key", -1);
		int companyKey = company.getCompanyKey();
		if (issueTypeKey < 0) {
			LOGGER.warn("reorder mars issue uda failed! issueTypeKey < 0 ");
			e.addMessage("msg.mars.reorder_issue_uda_fail");
			return;
		}
		List<CommonAttributeDef> newOrder = new ArrayList<>();
		MarsModule marsModule = getMarsModule(company);
		MarsAttribute MarsAttr = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
		List<CommonAttributeDef> marsAttrList = MarsAttr.getAllAttributeOrder();
		// Attributes with these three refNos are excluded, so they take no position in the seqNo_
		// numbering below.
		marsAttrList = marsAttrList.stream()
				.filter(x -> (x.getRefNo() != 6008) &&
						(x.getRefNo() != 6009)	&&
						(x.getRefNo() != 6014))
				.collect(Collectors.toList());

		// i runs from 1, so the k-th remaining attribute reads form field seqNo_k. If that field
		// is absent, the attribute keeps its current seqNo.
		int i = 0;

		// The TreeMap sorts by the posted value, and ties keep list order. For example,
		// seqNo_1=2.0, seqNo_2=1.5, seqNo_3=2.0 yields attribute 2, then attribute 1, then
		// attribute 3.
		TreeMap<Float, List<CommonAttributeDef>> sortMap = new TreeMap<>();
		for (CommonAttributeDef attr : marsAttrList) {
			i++;
			Float newSeqNo = fs.getFloat("seqNo_" + i, attr.getSeqNo());
			List<CommonAttributeDef> tmpList = sortMap.computeIfAbsent(newSeqNo, k -> new ArrayList<>());
			tmpList.add(attr);
		}

		// i now counts distinct keys, so tied attributes get the same in-memory seqNo. Category 3
		// is shifted down by the bias length.
		i = 0;
		for (Float newSeqNo : sortMap.keySet()) {
			List<CommonAttributeDef> tmpList = sortMap.get(newSeqNo);
			for (CommonAttributeDef attr : tmpList) {
				if (attr.getCategory() == 3) {
					attr.setSeqNo(i - AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
				} else {
					attr.setSeqNo(i);
				}
				newOrder.add(attr);
			}
			i++;
		}

		// Every pair compares equal, and Collections.sort is stable, so newOrder keeps the order
		// built above.
		Collections.sort(newOrder, new Comparator<CommonAttributeDef>() {
			@Override
			public int compare(CommonAttributeDef o1, CommonAttributeDef o2) {

				return 0;
			}
		});
		// The written sequence starts at getFirstSeqNo() and rises by one per attribute, so stored
		// numbers are distinct even for ties. Category 1 goes to the BIA table; all other
		// categories go to the UDA table with the bias subtracted.
		int seqNo = getFirstSeqNo();

		for (CommonAttributeDef marsAttrDef : newOrder) {
			if (marsAttrDef.getCategory() == 1) {
				MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, marsAttrDef.getRefNo(), seqNo);
			} else {
				MarsUdaDefDao.setMarsUdaDefSeqNo(companyKey, issueTypeKey, 1, marsAttrDef.getRefNo(), seqNo - AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
			}
			seqNo++;
		}
		removeCachedMarsModule(company.getCompanyKey());
	}

    /**
     * Starting value of the per-Bia counter in reorderMarsAttributes.
     */
    private int getFirstSeqNo() {
        return 1;
    }

	/**
	 * Evicts every "marsModules" cache entry. Unlike reorderMarsAttributes, it passes the caller's
	 * set rather than 1.
	 */
	@CacheEvict(value = { "marsModules" }, allEntries = true)
	public void reStoreDefaultSortMartAttributes(Company company, int issueTypeKey, int set) {
		int companyKey = company.getCompanyKey();

		// The map must contain both "bia" and "uda" entries, each mapping a refNo to its default
		// seqNo.
		Map<String, Map<Integer, Integer>> refNoM2DefaultSeqNoMap = getRefNoM2DefaultBiaSeqNoMap(companyKey, issueTypeKey, set);

		for (Integer refNo : refNoM2DefaultSeqNoMap.get("bia").keySet()){
			int biaRefNo = refNo;
			int biaSeqNo = refNoM2DefaultSeqNoMap.get("bia").get(biaRefNo);
			MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, set, biaRefNo, biaSeqNo);
		}

		for (Integer refNo : refNoM2DefaultSeqNoMap.get("uda").keySet()) {
			int udaRefNo = refNo;
			int udaSeqNo = refNoM2DefaultSeqNoMap.get("uda").get(udaRefNo);
			MarsUdaDefDao.setMarsUdaDefSeqNo(companyKey, issueTypeKey, set, udaRefNo, udaSeqNo);
		}

		// Also drops the company's module from the timestamped cache, which is separate from the
		// Spring cache evicted above.
		removeCachedMarsModule(company.getCompanyKey());

	}

    /**
     * Returns two maps keyed "bia" and "uda", each from ref no to seq no. In both HashMaps a
     * repeated ref no keeps the later entry.
     */
    @Override
    public Map<String, Map<Integer, Integer>> getRefNoM2DefaultBiaSeqNoMap(int companyKey, int parentObjKey, int set) {
        List<MarsBiaDef> tmpMarsBiaDefList = MarsBiaDefDao.loadDefaultMarsBiaDefs(companyKey, parentObjKey, set);
        // leave out refNo 6008, 6009 and 6014
        tmpMarsBiaDefList = tmpMarsBiaDefList.stream().filter(x -> x.getRefNo() != 6008
                && x.getRefNo() != 6009 && x.getRefNo() != 6014)
                .collect(Collectors.toList());
        // Each Uda def is first given a running seqNo from 1, then its getUdaSeqNo value is stored
        // under its Uda ref no.
        List<MarsUdaDef> tmpMarsUdaDefList = MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(companyKey, parentObjKey, set);
        Map<Integer, Integer> retBiaMap = new HashMap<>();
        for (MarsBiaDef marsBiaDef : tmpMarsBiaDefList) {
            retBiaMap.put(marsBiaDef.getBiaRefNo(), marsBiaDef.getBiaSeqNo());
        }
        Map<Integer, Integer> retUdaMap = new HashMap<>();
        int seqNo = 1;
        for (MarsUdaDef marsUdaDef : tmpMarsUdaDefList) {
            marsUdaDef.setSeqNo(seqNo);
            retUdaMap.put(marsUdaDef.getUdaRefNo(), marsUdaDef.getUdaSeqNo());
            seqNo++;
        }
        Map<String, Map<Integer, Integer>> retMap = new HashMap<>();
        retMap.put("bia", retBiaMap);
        retMap.put("uda", retUdaMap);
        return retMap;
    }

	@Override
	@Transactional
	public void updateMarsDetailViewFlag(int companyKey, int parentObjKey, int set, int refNo, int fieldCategory, String detailViewFlag) {
		// A fieldCategory of 1 updates the BIA definition and 3 updates the UDA definition; any
		// other value changes nothing and raises no error.
		if (fieldCategory == 1) {
			this.MarsBiaDefDao.setBiaDefDetailView(companyKey, parentObjKey, set, refNo, detailViewFlag);
		} else if (fieldCategory == 3) {
			this.MarsUdaDefDao.setUdaDefDetailView(companyKey, parentObjKey, set, refNo, detailViewFlag);
		}
	}

	@Override
	@Transactional
	public void updateMarsSummaryViewFlag(int companyKey, int parentObjKey, int set, int refNo, int fieldCategory, String summaryViewFlag) {
		// Routed by fieldCategory exactly as the detail view flag: 1 for BIA, 3 for UDA, anything
		// else ignored.
		if (fieldCategory == 1) {
			this.MarsBiaDefDao.setBiaDefSummaryView(companyKey, parentObjKey, set, refNo, summaryViewFlag);
		} else if (fieldCategory == 3) {
			this.MarsUdaDefDao.setUdaDefSummaryView(companyKey, parentObjKey, set, refNo, summaryViewFlag);
		}
	}

    /**
     * Delegates directly to the Bia DAO for the tags under the given parent.
     */
    @Override
    public List<MarsBiaTag> getMarsBiaTags(int companyKey, int parentObjKey) {
        return MarsBiaDefDao.loadMarsBiaTags(companyKey, parentObjKey);
    }

    @Override
    public MarsBiaTag getMarsBiaTag(int companyKey, int parentObjKey, int biaRefNo) {
        return MarsBiaDefDao.loadMarsBiaTag(companyKey, parentObjKey, biaRefNo);
    }

    @Override
    public void updateMarsBiaTagName(int companyKey, int parentObjKey, int biaRefNo, String biaTagName) {
        MarsBiaDefDao.updateMarsBiaTag(companyKey, parentObjKey, biaRefNo, biaTagName);
    }

	
	/**
	 * Fills typeList, issueRefNoList and issueTitleList in step, one entry per column, so the
	 * three header rows always have equal length. Every data row built later must follow the same
	 * column order.
	 */
	@Override
	public void convertIssueContentForXls(Company company, User user, FormSetting fs, Project proj,
			int issueTypeKey, boolean isUpdateMode) throws ServerException {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			// Both flags depend only on whether the key is present, not on its value.
			boolean containsData = fs.containsKey("containsData");
			boolean isCheck = fs.containsKey("onlyCheck");
			String comma = AppConstants.XLS_INPUT_COMMA;
			String createAt = rb.getString("wm.label.csv_at");
			List<String> typeList = new ArrayList<>();
			typeList.add(rb.getString("wm.label.csv_column_style"));
			List<String> issueRefNoList = new ArrayList<>();
			// Each header list starts with a label cell, so column 0 of every row is a label
			// column.
			issueRefNoList.add(rb.getString("wm.label.csv_sn")+AppConstants.BATCH_EXCEL_CONST_SN);
			List<String> issueTitleList = new ArrayList<>();
			issueTitleList.add(rb.getString("wm.label.csv_column_name"));
			List<String> dataStrList = new ArrayList<>();

			//取数据表头字段
			//the company's MarsModule is fetched through the retry aspect
			// The company's MarsModule is returned by the aspect call, which runs the lookup
			// closure with this instance, the company and the join point.
			MarsModule marsModule = getMarsModule(company);
			IssueType issueType = getIssueType(issueTypeKey);
			MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
			// Virtual UDA definitions are dropped, so they never get a column. cadList is a new
			// list, so later adds and removes work on it and not on the attribute's order list.
			List<CommonAttributeDef> cadList = marsAttribute.getDetailAttributeOrder().stream()
					.filter(cad->!(cad instanceof MarsUdaDef)||!((MarsUdaDef) cad).isVirtual()).collect(Collectors.toList());
			
			MarsBia marsBia = marsAttribute.getMarsBia();
			marsBia.setResourceBundle(rb);

			//号数据定义作为必填项
			if(!containsData || !isUpdateMode) {
				typeList.add(rb.getString("mars.uda_type.2"));
				issueRefNoList.add(String.valueOf(10101010));
				issueTitleList.add("*"+createAt);
			}
			
			// In update mode the 6027 definition is put first when it is missing, so its column
			// leads. Otherwise it is removed so that no such column appears.
			MarsBiaDef idDef = marsBia.getMarsBiaDef(issueTypeKey, 6027);
			if(isUpdateMode) { //如果含有id列 则只是取默认CommonAttributeDef， 因为在添加cad列的时候没有添加
				boolean findIdDef = false;
				for(CommonAttributeDef cad: cadList) {
					if(cad.getRefNo() == 6027) {
						findIdDef = true;
						break;
					}
				}
				if(!findIdDef) {
					cadList.add(0, idDef);
				}
			}else {
				//如果不含有id列 则需要删除默认cad，因为在添加cad列的时候没有添加，如果存在就删除
				boolean findIdDef = cadList.stream().anyMatch(t-> t.getRefNo() == 6027);
				if(findIdDef) cadList.remove(idDef);
			}
			// UDA types in this set get no column. The data loop below skips them too, which keeps
			// each cell under its header.
			Set<Integer> skipUDAType = Set.of(14, 15, 16, 18);
			for(CommonAttributeDef cad: cadList) {
				int category = cad.getCategory();
				int refNo = cad.getRefNo();
				String type = "mars.uda_type."+cad.getType();
				// Category 1 attributes get a column only for the reference numbers tested below,
				// in cadList order.
				if(category == 1) {
					if(containsData){
						 //只有更新模式会有对应的id信息
						if(refNo == 6027) {
							typeList.add(rb.getString(type));
							issueRefNoList.add(String.valueOf(cad.getRefNo()));
							issueTitleList.add(marsBia.getBiaName(issueTypeKey, cad.getRefNo()));
						}
					}
					// The header column for 6018 carries reference number 6020 and a fixed title,
					// and it appears only when the issue type is in processing-mode status.
					if(refNo == 6018) {
						//状态在工作流模式下是只读，不需要写入批量修改的数据中
						if(issueType.isIssueProcessingModeStatus()) {
							typeList.add(rb.getString(type));
							issueRefNoList.add(String.valueOf(6020));
							issueTitleList.add(rb.getString("wm.label.mars.state"));
						}
					}
					
					//事項名は必須項目
					if(refNo == 6000) {
						typeList.add(rb.getString(type));
						issueRefNoList.add(String.valueOf(cad.getRefNo()));
						issueTitleList.add("*"+marsBia.getBiaName(issueTypeKey, cad.getRefNo()));

					}
					
					if(refNo == 6003
					|| refNo == 6004 
					|| refNo == 6005 
					|| refNo == 6010 
					|| refNo == 6011
					|| refNo == 6012 
					|| refNo == 6013 
					|| refNo == 6015
					|| refNo == 6016) {
						typeList.add(rb.getString(type));
						issueRefNoList.add(String.valueOf(cad.getRefNo()));
						issueTitleList.add(marsBia.getBiaName(issueTypeKey, cad.getRefNo()));
					}
				}else if(category == 3) {
					if(!skipUDAType.contains(cad.getType())){
						// Type 9 takes two columns, refNo_0 and refNo_1. The data loop fills them
						// by splitting the stored value at its first semicolon.
						if(cad.getType() == 9){
							typeList.add(rb.getString(type));
							typeList.add("");
							issueRefNoList.add(refNo+"_0");
							issueRefNoList.add(refNo+"_1");
							issueTitleList.add((cad.isRequired()?"*":"")+cad.getName()+"-"+rb.getString("wm.label.url_uda_address"));
							issueTitleList.add(cad.getName()+"-"+rb.getString("wm.label.url_uda_summary"));
						}else if(cad.getType() == 17) {
							MarsUdaDef marsUdaDef= marsAttribute.getMarsUda().getMarsUdaDef(issueTypeKey,refNo);
							UdaMultiLayerSelection tree=UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(),
									 issueType.getIssueTypeKey(), new JSONObject(marsUdaDef.getUdaAttr4()));
							JSONArray layers = tree.getLayers();
							layers.forEach(layer ->{
								typeList.add(rb.getString(type));
								issueRefNoList.add(String.valueOf(refNo));
								issueTitleList.add((cad.isRequired()?"*":"")+layer.toString());
							});
						}else {
							typeList.add(rb.getString(type));
							issueRefNoList.add(String.valueOf(refNo));
							issueTitleList.add((cad.isRequired()?"*":"")+cad.getName());
						}
					}
				}
			}

			// With no data, or in check-only mode, only the headers are stored and dataStr is
			// empty, because dataStrList has no rows yet.
			if(!containsData || isCheck) {
				fs.put("issueTypeStr", CtuUtil.joinTokens(typeList, comma));
				fs.put("issueRefNoStr", CtuUtil.joinTokens(issueRefNoList, comma));
				fs.put("issueTitleStr", CtuUtil.joinTokens(issueTitleList, comma));
				fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
				return;
			}
			//设置关注事項数据
			int parentObjKey = fs.getInt("objKey", 0);
			String updateMode = fs.getValue("update_mode");
			List<WorkPackage> taskList = new ArrayList<>();
			List<Issue> tempIssues = new ArrayList<>();
			List<Issue> subIssues = new ArrayList<>();
			StringBuilder extraWhere = new StringBuilder();
			extraWhere.append(" AND isu.issue_type = "+issueTypeKey);
			int projKey = proj.getProjObjKey();
			// "more" collects issues directly under the project when the parent is the project,
			// plus issues under every work package topicIF returns. "one" collects only under
			// parentObjKey. Any other mode leaves subIssues empty and gives an empty dataStr.
			if(updateMode.equals("more")) {
				if(parentObjKey == projKey) {
					tempIssues = findNonArchivedIssuesByParentObjKey(projKey, parentObjKey, issueTypeKey);
					subIssues.addAll(tempIssues);
				}
				taskList = topicIF.getAllSpecWorkPackage(proj, user, false, parentObjKey, false, false,true, true);
				for(WorkPackage workPackage: taskList) {
					int packageKey = workPackage.getWorkPackageKey();
					tempIssues = findNonArchivedIssuesByParentObjKey(projKey, packageKey, issueTypeKey);
					subIssues.addAll(tempIssues);
				}
				
			}else if(updateMode.equals("one")) {
				if(parentObjKey != projKey) {
					// taskIF fills this list, and any true entry means an archived super task, so
					// no issues are read under that parent.
					List isAchivedList = new ArrayList<>();
					taskIF.isArchivedSuperTask(company.getCompanyKey(), parentObjKey, isAchivedList);	
					if(!isAchivedList.contains(true)) {
						tempIssues = findNonArchivedIssuesByParentObjKey(projKey, parentObjKey, issueTypeKey);
						subIssues.addAll(tempIssues);
					}
				}else {
					tempIssues = findNonArchivedIssuesByParentObjKey(projKey, parentObjKey, issueTypeKey);
					subIssues.addAll(tempIssues);
				}
				
			}
			
			// Each issue becomes one data row. Its first cell stays empty to sit under the label
			// column.
			for(Issue issue: subIssues) {
				List<String> childDataStrList = new ArrayList<>();
				//号列不填写
				childDataStrList.add("");
				for(CommonAttributeDef cad: cadList) {
					if(skipUDAType.contains(cad.getType())) {
						continue;
					}
					int category = cad.getCategory();
					int refNo = cad.getRefNo();
					if(category == 1) {
						//とりあえず読み込まないやつを除くです。
						if(refNo == 6027
						|| refNo == 6018
						|| refNo == 6000
						|| refNo == 6003 
						|| refNo == 6004 
						|| refNo == 6005 
						|| refNo == 6010 
						|| refNo == 6011
						|| refNo == 6012 
						|| refNo == 6013 
						|| refNo == 6015
						|| refNo == 6016){
							if(refNo != 6018 || issueType.isIssueProcessingModeStatus()) {
								String biaValue = "";
								switch(refNo) {
								// Column 6016 is always written as an empty cell, whatever the
								// issue holds.
								case 6016:
									biaValue = "";
									break;
								default:
									biaValue = issue.getBiaValue(refNo);
									break;
								}
								childDataStrList.add(biaValue);
							}
						}
					}else if(category == 3) {
						// The UDA definition comes from the module's MarsUda, looked up by issue
						// type and refNo.
						MarsUdaDef marsUdaDef= marsModule.getMarsUda().getMarsUdaDef(issueTypeKey, refNo);
						String udaValue = issue.getUdaValue(marsUdaDef.getUdaRefNo());
						if(marsUdaDef.getUdaType() == 9) { 
							String value_0 = "";
							String value_1 = "";
							if(udaValue!=null && udaValue.length() > 0) {
								// Example: "abc;def" gives "abc" and "def". A value with no
								// semicolon gives two empty cells.
								int semicolonIndex = udaValue.indexOf(";");
								if(semicolonIndex != -1) {
									value_0 = udaValue.substring(0,semicolonIndex);
									value_1 = udaValue.substring(semicolonIndex+1);
								}
							}
							childDataStrList.add(value_0);
							childDataStrList.add(value_1);
						}else if(marsUdaDef.getUdaType() == 17) {
							JSONObject selection =new JSONObject(marsUdaDef.getUdaAttr4());
							UdaMultiLayerSelection tree=UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(),issueTypeKey, selection);
							// A blank value maps to the tree's root key. Otherwise the stored
							// value is parsed as the selected node's key, and that node's
							// comma-separated value list gives one cell per layer.
							int leafObjKey = udaValue.isBlank() ? tree.getRootObjKey() : Integer.parseInt(udaValue);
							String nodeValueStr = tree.getValueListFromNodeObjKey(leafObjKey);
							List<String> valueList =  Arrays.stream(nodeValueStr.split(",")).collect(Collectors.toList());
							// Blank cells pad the row when the tree now has more layers than the
							// stored values, so the later cells stay aligned.
							if(tree.getLayers().length() > valueList.size()) {//層が変動して、データはデーターベースに入っているが、前端に動的に変わってるので、これを考慮します。
								for(int i=0;i<tree.getLayers().length() - valueList.size()+1;i++) {valueList.add(" ");};
							}
							if(tree.getLayers().length() > 0) childDataStrList.addAll(valueList);
						}else {
							// Type 4 loses its leading and trailing dots. Type 12 keeps only the
							// text after the last space before formatting, for example "foo bar"
							// becomes "bar". Types 1, 11 and 8 are written raw, and all other
							// types go through formatUda.
							if(marsUdaDef.getUdaType() == 4) {//multiWords前后都带.会观察到有快捷选项
								udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
							}else if(marsUdaDef.getUdaType() == 12) {
								udaValue = marsUdaDef.formatUda(udaValue.substring(udaValue.lastIndexOf(" ")+1));
							}else if(marsUdaDef.getUdaType() != 1
									&& marsUdaDef.getUdaType() != 11
									&& marsUdaDef.getUdaType() != 8) {
								udaValue = marsUdaDef.formatUda(udaValue);
							}
							childDataStrList.add(udaValue);
						}

					}
				}
				// The cells of one row are joined with the input comma. The rows are then joined
				// with XLS_BR when dataStr is stored.
				dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
			}

			fs.put("issueTypeStr", CtuUtil.joinTokens(typeList, comma));
			fs.put("issueRefNoStr", CtuUtil.joinTokens(issueRefNoList, comma));
			fs.put("issueTitleStr", CtuUtil.joinTokens(issueTitleList, comma));
			fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
		} catch (Throwable undeclared$) {
			// Any throwable is passed to rethrow$, and what it returns is thrown.
			throw rethrow$(undeclared$);
		}
	}

	
	/**
	 * Copies the template's first sheet layout and fills it. Rows 0 to 12 hold the thirteen
	 * explanation texts, row 13 the types, row 14 the reference numbers, row 15 the titles, and
	 * data rows start at row 16. Returns the path of the written file.
	 */
	@Override
	public String createIssueSampleXls(Company company, User user, FormSetting fs, int issueTypeKey)
			throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		Workbook book = null;
		FileInputStream fis = null;
		try {
			// A missing or unreadable template becomes a ServerException. The input stream is
			// closed in finally once the workbook has been created from it.
			fis = new FileInputStream(this.contentRootDir + "/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			LOGGER.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			IOUtils.closeQuietly(fis);
		}
		Sheet _sheet = book.getSheetAt(0);

		int rowIndex = 0;
		
		String[] explanationArray = {
					"wm.label.csv_explain_title",
					"wm.label.csv_explain_number",
					"wm.label.csv_explain_date",
					"wm.label.csv_explain_time",
					"wm.label.csv_explain_issue_date_time",
					"wm.label.mars.csv_explain_integer",
					"wm.label.csv_explain_userId",
					"wm.label.csv_explain_selection",
					"wm.label.mars.csv_explain_string",
					"wm.label.csv_input_theorem_title",
					"wm.label.csv_input_theorem_one",
					"wm.label.csv_input_theorem_two",
					"wm.label.csv_input_theorem_three"
					};
		for (String s : explanationArray) {
			// Each explanation key has XLS_MSG_DEFINITION appended before it is looked up in the
			// user's bundle.
			TMServerUtil.addRowDataToSheet(rb.getString(s+AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
			rowIndex++;
		}
		
		TMServerUtil.addRowDataToSheet(fs.getValue("issueTypeStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("issueRefNoStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("issueTitleStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addMultiRowDataToSheet(fs.getValue("dataStr"), _sheet, rowIndex);
		
		// The file name part is the user ID followed by the current time in milliseconds.
		String filePath = companyIF.makeExcelFilePath(company, issueTypeKey,
				user.getUserID() + new Date().getTime());
		FileOutputStream fos = null;
		try {
			// Write errors are logged and reported as a ServerException; the path is returned only on success.
			fos = new FileOutputStream(filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ : file not found when output a excel file ", e);
			throw new ServerException("file not found when output a excel file");
		} catch (IOException e) {
			LOGGER.warn("~accident~ : Io Exception happen when output a excel file ", e);
			throw new ServerException("Io Exception happen when output a excel file");
		} finally {
			IOUtils.closeQuietly(fos);
		}

		return filePath;
	}

	/**
	 * Creates one issue per parsed row, then makes a single event-scheduling call with the set of
	 * new issue keys and a single trigger call with the whole list, instead of one call per row.
	 */
	@Override
	@Transactional
	public void importIssueDataFromXls(Company company, User user, UploadedFile uFile, int projObjKey, int issueTypeKey, CtuResourceBundle rb)
	    throws ValidationException, ServerException {
		try {
			Project project = this.projectIF.getProject(company, projObjKey);
			List<MarsUdaDef> tmpMarsUdaDefList = this.MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
			// This path always passes true as the parser's last argument, while the batch import
			// passes its isCreate value.
			ExcelParserForIssue parser = new ExcelParserForIssue(company, uFile.getFile(), projObjKey, issueTypeKey, project, tmpMarsUdaDefList, user.getResourceBundle(), user, true);
			Map fsMap = parser.getFsMap();

			MarsModule marsModule = this.getMarsModule(company);
			List<MarsBiaDef> detailBiaOrder = marsModule.getMarsBia().getDetailBiaOrder(issueTypeKey);

			// 결과 값에 담당자와 관리자에 대한 값만 걸러 낸다.
			boolean isOwnerActivated = detailBiaOrder.stream().anyMatch(m -> m.getBiaRefNo() == 6003);
			// The flags record whether BIA ref numbers 6003 and 6004 appear in this issue type's
			// detail order, and the same pair goes to every createIssueForXls call.
			boolean isManagerActivated = detailBiaOrder.stream().anyMatch(m -> m.getBiaRefNo() == 6004);

			List<Issue> newIssueList = new ArrayList<>();
			// Rows are read by integer keys 0 through size-1, so the parser's map must be keyed
			// that way; a gap gives null for that row.
			for (int i = 0; i < fsMap.size(); i++) {
				FormSetting fs = (FormSetting) fsMap.get(i);
				Issue newIssue = this.createIssueForXls(company, user, fs, project, issueTypeKey, uFile, isOwnerActivated, isManagerActivated);
				newIssueList.add(newIssue);
			}

			// 이벤트 예약
			eventIF.scheduleIssueEventSync(company, user, null,
					newIssueList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()),
					true);

			// 프로젝트 트리거 일괄 호출..
			this.startProjectTriggers(company.getCompanyKey(), user, project, newIssueList, null);
		} catch (Throwable thrown) {
			// Every failure, from the parser, the issue creation or the triggers, leaves the
			// method through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * 엑셀 파일에서 읽은 일 데이터로 일을 일괄 변경한다.
	 */
	@Transactional
	@Override
	public FormSetting importIssueDataFromExcel(Company company, User user, Project project, int issueTypeKey, int parentObjKey, boolean isCreate, File excelFile)
	    throws ServerException, ValidationException {
		try {
			FormSetting fs = null;

			try {
				List<MarsUdaDef> tmpMarsUdaDefList = this.MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
				ExcelParserForIssue parserForIssue = new ExcelParserForIssue(company, excelFile, project.getProjObjKey(), issueTypeKey, project, tmpMarsUdaDefList, user.getResourceBundle(), user, isCreate);
				Map fsMap = parserForIssue.getFsMap();

				// Every row's fields go into this one setting with "_" and the row's issueObjKey
				// appended, so rows cannot collide; field "title" of row 10 becomes "title_10".
				FormSetting fakeFs = new FormSetting();
				// Collects the row keys in order, comma-separated; rows 10 and 11 give "10,11",
				// stored under issueObjKey after the loop.
				StringBuilder catObj = new StringBuilder();
				for (int i = 0; i < fsMap.size(); i++) {
					FormSetting innerFs = (FormSetting) fsMap.get(i);
					Map innerMap = innerFs.getMap();
					String issueObjKey = (String)innerMap.get("issueObjKey");

					if ( i == 0 ) {
						catObj.append(issueObjKey);
					} else {
						catObj.append(",").append(issueObjKey);
					}
					for (Object o: innerMap.entrySet()){
						Map.Entry entry = (Map.Entry)o;
						// 기존 fs에서 uda 패턴에 맞게 값을 만들어 내야 한다.
						if ( "udaValues".equals(entry.getKey())) {
							// "udaValues" 이란 속성으로 문자열 치환된 uda가 암묵적으로 나온다.
							String[] udaArray = (String[])entry.getValue();
							// Only the first ';' splits: for j=2, key 10 and value "a;b;c" this
							// stores uda2_0_10="a" and uda2_1_10="b;c".
							for (int j= 0; j < udaArray.length; j++) {
								int next = 0;
								if ((next = udaArray[j].indexOf(';')) != -1) {
									// ';' 앞뒤 값을 uda{j}_0_, uda{j}_1_ 로도 나누어 넣는다.
									String firstPart = udaArray[j].substring(0, next);
									String secondPart = udaArray[j].substring(next+1);
									fakeFs.put("uda" + j + "_0" + "_" + issueObjKey, firstPart);
									fakeFs.put("uda" + j + "_1" + "_" + issueObjKey, secondPart);
								}
								// The whole value is always stored as uda{j}_{key}, whether or not
								// it was split.
								fakeFs.put("uda" + j +"_" + issueObjKey, udaArray[j]);
							}
						} else {
							// Other fields are stored as their toString form under the suffixed
							// key.
							fakeFs.put(entry.getKey() + "_" + issueObjKey, entry.getValue().toString());
						}
					}
				}
				fakeFs.put("issueObjKey", catObj.toString());
				// Marks the flattened setting as a batch before it is separated.
				fakeFs.put("isBatch", "1");

				boolean isAdd = false;
				boolean inline = false;
				boolean skipValidation = false;
				boolean isBatch = true;

				// The fixed flags mean no add, no inline mode and validation left on.
				List<FormSetting> allFsList = separateBatchUpdateMarsIssueFormSetting(company, user, fakeFs, project, isAdd, inline, skipValidation);
				Collection<Integer> resultIssueObjKeyList = batchUpdateMarsIssue(company, user, project, allFsList, null, isBatch);
				// The caller gets the flattened setting, not the keys returned by the batch
				// update.
				fs = fakeFs;
			} catch (ValidationException e) {
				// A ValidationException reaches the outer catch and rethrow$ like any other
				// failure.
				throw e;
			}
			return fs;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	/**
	 * Checks one UDA value against its definition and returns it normalized by type, or unchanged
	 * for types the switch does not handle. Each failed check adds one message prefixed with
	 * beforeErrorMsg and the UDA name, then breaks, so a type reports at most one message;
	 * errorMsg is not read here.
	 */
	@Override
	public String validationIssueUda(String value, MarsUdaDef marsUdaDef
			, ValidationException ve, String beforeErrorMsg, String errorMsg, CtuResourceBundle rb, int companyKey, int projObjKey, Boolean isCreated , int issueTypeKey) throws ServerException{
		// Only this trim and the selection type test value for null; every other type calls
		// methods on it directly.
		if(value != null)value = value.trim();
		switch(marsUdaDef.getUdaType()){
			case 1: // integer
				value = AppUtil.filterComma(value);
				if(!value.matches("^[+-]?[\\d]+$")){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
					break;
				}
				// The minimum comes from attr2 and the maximum from attr1, and both bounds are
				// inclusive: with min "1" and max "10", "10" passes and "11" is reported.
				String min = marsUdaDef.getUdaAttr2();
				String max = marsUdaDef.getUdaAttr1();
				try {
					// The regex allows any number of digits, so "99999999999" passes it but fails
					// here and is reported as non-integer.
					int valueInt = Integer.parseInt(value);
					if(min != null && min.length() >0){
						int minInt = Integer.parseInt(min);
						if(valueInt<minInt){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
							break;
						}
					}
					if(max != null && max.length() >0){
						int maxInt = Integer.parseInt(max);
						if(valueInt>maxInt)
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
					}
				} catch (NumberFormatException e) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
				}
				break;
			case 3: // date
				if(!value.matches("(\\d{4}-\\d{2}-\\d{2})|(\\d{4}\\/\\d{2}\\/\\d{2})")){
					ve.addMessage(beforeErrorMsg+ marsUdaDef.getName()+ " "+ rb.getString("msg.validation.bad_date_format"));
					break;
				}
				try{
					String udaAttr2 = marsUdaDef.getUdaAttr2(); // min
					String udaAttr1 = marsUdaDef.getUdaAttr1(); // max
					// Empty attributes leave these wide defaults, so a date with no limits only
					// needs a valid format.
					CtuDate maxDate = new CtuDate(30001231);
					CtuDate minDate = new CtuDate(19000101);
					if(udaAttr1.length() != 0) maxDate.setDate(udaAttr1);
					if(udaAttr2.length() != 0) minDate.setDate(udaAttr2);
					CtuDate date =new CtuDate(value.trim()); // value of uda
					// The minimum is checked first; a date below it gets the before-range message
					// and the maximum is never tested.
					if(minDate.isOlderOrEqual(date)){
						if( date.isOlderOrEqual(maxDate) ){
							// The YYYYMMDD form is returned only when isCreated is true; otherwise
							// the value keeps its typed dash or slash form.
							if(isCreated)value = (new CtuDate(value)).toYYYYMMDD();
						}else{
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.date_after_range"));
						}
					}else
						ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.date_before_range"));
				}catch(IllegalArgumentException e){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.bad_date_format"));
				}
				break;
			case 4: // user IDs of project team members
				// Ids may be separated by commas or spaces, and each must belong to the project's
				// team.
				Object[] udaSelects = CtuUtil.makeTokens(value, ", ").toArray();
				boolean allowMultipleSelection = marsUdaDef.allowMultipleSelection();
				StringBuilder bud = new StringBuilder();
				for(int i = 0 ; i < udaSelects.length ; i++){
					// The result starts and ends with a comma, so "u1 u2" becomes ",u1,u2,".
					if(i == 0){
						bud.append(",");
					}
					String id = (String) udaSelects[i];
					User member = projectIF.getProjTeam(companyIF.findCompany(companyKey), projObjKey).getUserByUserID(id);
					if(member == null) {
						ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.uda_bad_user_id"));
						// An unknown id stops the loop, and the value keeps only the ids accepted
						// before it.
						break;
					}
					bud.append(id).append(',');
					// Without multiple selection only the first id is kept, even if more were
					// given.
					if(!allowMultipleSelection) break;
				}
				value = bud.toString();
				break;
			case 5: // selection
				// A comma-separated value is checked part by part and empty parts are skipped, so
				// "a,,b" passes when "a" and "b" are allowed selections.
				List selectionsList = Arrays.asList(marsUdaDef.getUdaSelections().split(","));
				if(value != null && value.contains(",")){
					String[] valArray = value.trim().split(",");
					for(int i = 0;i<valArray.length;i++){
						if(valArray[i].length() > 0 && !selectionsList.contains(valArray[i])){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.uda_bad_selection"));
							break;
						}
					}
				}else if(!selectionsList.contains(value)){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.uda_bad_selection"));
				}
				// The stored form is wrapped in commas, so "a" becomes ",a,".
				value = "," + value + ",";
				break;
			case 8: // double
				value = AppUtil.filterComma(value);
				String minForDouble = marsUdaDef.getUdaAttr2();
				String maxForDouble = marsUdaDef.getUdaAttr1();
				try {
					// Unlike the integer types, no regex runs first, so any text
					// Double.parseDouble accepts gets through to the range check.
					double valueDouble = Double.parseDouble(value);
					if(minForDouble != null && minForDouble.length() >0){
						double minDouble = Double.parseDouble(minForDouble);
						if(valueDouble<minDouble){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
							break;
						}
					}
					if(maxForDouble != null && maxForDouble.length() >0){
						double maxDouble = Double.parseDouble(maxForDouble);
						if(valueDouble>maxDouble)
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
					}
				} catch (NumberFormatException e) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_numeric"));
				}
				break;
			case 9: // a required value needs two ';'-separated parts
				// The check runs only for required UDAs and needs at least one character on each
				// side of a semicolon: "a;b" passes, ";b" fails.
				if(marsUdaDef.isRequired() && !value.matches(".+;.+"))
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_required"));
				break;
			case 11: // long
				value = AppUtil.filterComma(value);
				if(!value.matches("^[+-]?[\\d]+$")){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
					break;
				}
				String minForLong = marsUdaDef.getUdaAttr2();
				String maxForLong = marsUdaDef.getUdaAttr1();
				try {
					long valueLong = Long.parseLong(value);
					if(minForLong != null && minForLong.length() >0){
						long minLong = Long.parseLong(minForLong);
						if(valueLong<minLong){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
							break;
						}
					}
					if(maxForLong != null && maxForLong.length() >0){
						long maxLong = Long.parseLong(maxForLong);
						if(valueLong>maxLong)
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
					}
				} catch (NumberFormatException e) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
				}
				break;
			case 12: // time as HH:mm
				// The value must be exactly two digits, a colon and two digits, with hours up to
				// 23 and minutes up to 59.
				if(value.length() != 5) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				if(value.charAt(2) != ':') {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				if(!Character.isDigit(value.charAt(0)) || !Character.isDigit(value.charAt(1))
						|| !Character.isDigit(value.charAt(3)) || !Character.isDigit(value.charAt(4))){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				if(Integer.parseInt(value.substring(0,2)) > 23 || Integer.parseInt(value.substring(3,5)) > 59){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				// Minutes since midnight, appended after the label text: "09:30" gives 9*60+30 =
				// 570.
				int forCalc = Integer.parseInt(value.substring(0,2))*60+ Integer.parseInt(value.substring(3));
				int hr = Integer.parseInt(value.substring(0,2));
				String minutes = value.substring(3,5);
				if(hr < 12){
					value = rb.getString("wm.label.date_format_am")
							+hr+(hr < 10 ? (hr == 0 ? 12 : (" "+hr)) : (""+hr))+" "+minutes;
				}else{
					value = rb.getString("wm.label.date_format_pm")
							+hr+((hr-12) < 10 ? ((hr-12) == 0 ? 12 : (" "+(hr-12))) : (""+(hr-12)))+" "+minutes;
				}
				value += " "+(forCalc);
				break;
			case 17: { // multi-layer selection
				String comma = ",";
				// The selection tree built from the definition is what the value is validated
				// against, and the layer tree is used for error names and the leaf check.
				JSONObject selection = udaIF.getMultiLayerSelectionFromMarsUdaDef(marsUdaDef);
				JSONObject root = new JSONObject(marsUdaDef.getUdaAttr4());

				UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(), issueTypeKey, root);
				List<String> parent = new ArrayList<>();
				if (!MarsUda.validateMultiLayerSelection(marsUdaDef.getCompanyKey(), issueTypeKey, selection, value, parent)) {
					String layerName = tree.getLayerNameOfObjKeyDNE(value);
					// The layer that could not be matched is named if the tree finds one;
					// otherwise the UDA name is used.
					ve.addMessage(beforeErrorMsg + " " + (!layerName.isBlank() ? layerName : marsUdaDef.getName()) + " " + rb.getString("msg.uda_selections.error.illegal.selection"));
					break;
				}
				// A comma value lists the path through the layers, and only the last key is kept:
				// "3,7,12" becomes "12".
				if (value.contains(comma)) {
					value = value.substring(value.lastIndexOf(comma)+1);
				}
				int objKey = Integer.parseInt(value);

				if (tree.isAtLeafNodes(objKey)) {
					// nothing to do it.
				} else {
					// not leaf!!!! need to check its children.
					String subLayer = tree.hasUnArchivedChildNodes(objKey);
					// A non-null result is the name of a sub-layer that still has active children,
					// so the selection stopped too high; the message says required or not-filled
					// depending on isRequired.
					if (subLayer != null) {
						ve.addMessage(beforeErrorMsg + " " + subLayer + " " + (marsUdaDef.isRequired() ? rb.getString("msg.validation.value_required") : rb.getString("msg.validation.uda_multiLayer_selection.not.fill")));
					}
				}
				break;
			}
			default: //no process
				break;
		}
		return value;
	}

	@Override
	public void checkIssueUdaSeqNo(FormSetting fs, CtuResourceBundle rb,ValidationException ve,List<String> udaRefNoList) {
		// Each listed reference number maps to the form field "seqNo_" plus that number, checked
		// as a float by BasicValidation.
		for( String udaRefNo : udaRefNoList ){
			String seqNoName = "seqNo_"+udaRefNo;
			BasicValidation.validateFloat(fs, seqNoName, rb.getString("wm.label.uda_seq_no"), false , true,ve);
    	}
	}

	@Override
	@Transactional
	public void addDefaultMeetingNotification(User user, Company company, int meetingObjKey) {
		try {
			Meeting meeting = this.getMeeting(meetingObjKey, company);

			// The alarm flag is "Y" only when the company's default timing is non-blank, and the
			// timing itself is stored unchanged.
			String defaultWhen = company.getMeetingAlarmWhen();

			FormSetting setting = new FormSetting();
			setting.put("meeting_alarm_flag", StringUtil.isBlank(defaultWhen) ? "N" : "Y");
			setting.put("meeting_alarm_to", String.valueOf(18));
			setting.put("meeting_alarm_when", defaultWhen);

			updateMeetingAlarm(user, company, setting, meeting);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	public Map<Integer, List<Attachment>> getIssueObjKeyToAttachments(List<MeetingDiscussion> discussions) throws ServerException {
		// Keys are issue object keys; two discussions on the same issue share one entry, and an
		// empty list gives an empty map.
		Map<Integer, List<Attachment>> idToAttachments = new HashMap<>();
		for(MeetingDiscussion discussion: discussions) {
			List<Attachment> attachments = attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
			idToAttachments.put(discussion.getIssueObjKey(), attachments);
		}
		return idToAttachments;
	}

	@Override
	public void checkMeetingTypeAndBelongProj(CtuResourceBundle rb, FormSetting fs, ValidationException ve) throws ServerException {
		// Only "Y" or "N" is accepted; a missing or other value marks the field and stops all
		// further checks.
		String isProjMeeting = fs.getValue("is_project_meeting");
		if (isProjMeeting == null || !(isProjMeeting.equals("Y") || isProjMeeting.equals("N"))) {
			// These messages are resource keys added as they are, not looked up in rb.
			ve.addMessage("msg.validation.mars.select_meeting_type");
			fs.markLabel("is_project_meeting");
			return;
		}
		if (isProjMeeting.equals("Y")) {
			// A missing project_key reads as 0 and is rejected like any non-positive key.
			int projObjKey = fs.getInt("project_key", 0);
			if (projObjKey <= 0) {
				ve.addMessage("msg.validation.mars.select_meeting_from_project");
				fs.markLabel("is_project_meeting");
				return;
			}
			// The form's comma-separated issue keys are loaded so that each issue's project can be
			// compared with the meeting's.
			List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
			List<Issue> issueList = this.getIssuesByIssueKeyList(issueObjKeyList);
			List<RelatedIssue> allReferencedIssueList = this.getAllReferencedIssuesByPro(projObjKey);
			List<Integer> referencedIssueObjKeyList = new ArrayList<>();
			for(RelatedIssue relatedIssue: allReferencedIssueList) {
				referencedIssueObjKeyList.add(relatedIssue.getIssueObjKey());
			}
			for(Issue issue: issueList) {
				// An issue passes if its root object is the meeting's project or if the project
				// references it; otherwise the message names the issue by its summary.
				if (projObjKey != issue.getRootObjKey() && !referencedIssueObjKeyList.contains(issue.getIssueObjKey())) {
					ve.addMessage(String.format(rb.getString("msg.validation.mars.meeting_proj_and_issue_proj_is_different"), issue.getSummary()));
				}
			}
		}
	}

	@Override
	@Transactional
	public int createActionStateDef(int issueTypeKey, String name, String description, String finishFlag, String terminateFlag) {
		try {
			// The key is generated before the insert and returned to the caller; the DAO call
			// always receives "N" as its last flag.
			int stateKey = genMarsKey();
			this.MarsDao.createActionStateDef(issueTypeKey, stateKey, name, description, finishFlag, terminateFlag, "N");
			return stateKey;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Transactional
	@Override
	public void updateActionStateDef(int stateKey, String name, String description, String finishFlag, String terminateFlag, String archiveFlag) {
		
	}

	@Transactional
	@Override
	public void createActionProcess(int issueTypeKey, int processKey, String defaultFlag) {
		
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void createNonDefaultActionProcesses(int issueTypeKey, List<Integer> processKeys)
	{
		// Each key gets its own row with the default flag "N"; a key listed twice is passed to the
		// DAO twice, and an empty list writes nothing.
		for (Integer pk : processKeys)
		{
			MarsDao.createActionProcess(issueTypeKey, pk, "N");	
		}
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void updateActionActualFinish(Action action, Timestamp actualFinish)
	{
		// A null action is a no-op rather than an error.
		if (action == null) return;
		// Every other field is copied unchanged from the action, so only actual finish and the
		// ninth argument, passed as an empty string, differ from the stored row.
		MarsDao.updateAction(action.getActionObjKey(), action.getSummary(), action.getDescription(), action.getActionStateKey(), action.getOwnerKey(), action.getPlanStart(), action.getPlanFinish(), actualFinish, "", action.getIsArchivedFlag());
	}

	@Override
	public List<ActionProcess> getActionProcesses(int issueTypeKey) {
		// Action processes for the issue type come straight from the DAO, with no filtering here.
		return MarsDao.loadActionProcesses(issueTypeKey);
	}

	
	@Override
	public List<FreqReport> getFreqReportsForUser(int companyKey, int loginUserKey) {
		return TaskReportDao.loadMarsFreqReports(companyKey, loginUserKey);
	}

	@Override
	public List<Integer> getCanReportActionKeyList(Company company, 
			User loginUser,
			List<Action> actionList) {
		List<Integer> canReportActionKeys = new ArrayList<Integer>();
		
		Map<Integer, Issue> issueMapByKey = 
				new HashMap<Integer, Issue>();
		
		if (loginUser.hasRole("mars_admin") == true) { // admin
			for (Action action: actionList) {
				canReportActionKeys.add(action.getActionObjKey());
			}	
			return canReportActionKeys;
		}
		
		for (Action action: actionList) {
			Issue issue = 
					issueMapByKey.get(action.getIssueObjKey());
			if (issue == null) {
				issue = getIssue(
						action.getIssueObjKey());
				
				issueMapByKey.put(action.getIssueObjKey(), 
						issue);
			}
			
			MarsActionAuthorizer authorizer = 
					MarsActionAuthorizer.getInstance(
							action,
							issue,
							loginUser);
			
			if (authorizer.canUpdateState() == true) {
				canReportActionKeys.add(action.getActionObjKey());
			}
		}
		
		return canReportActionKeys;
	}

	@Override
	public Map<Integer, MarsActionAuthorizer> getActionAuthorizerMap(
			Company company, 
			User loginUser, List<Action> actionList, 
			boolean isCandidateInChargeToDoActionList) {
		Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = 
				new HashMap<Integer, MarsActionAuthorizer>();
		
		Map<Integer, Issue> issueMapByKey = 
				new HashMap<Integer, Issue>();
		
		for (Action action: actionList) {
			Issue issue = 
					issueMapByKey.get(action.getIssueObjKey());
			if (issue == null) {
				issue = getIssue(
						action.getIssueObjKey());
				
				issueMapByKey.put(action.getIssueObjKey(), 
						issue);
			}
			
			MarsActionAuthorizer authorizer = 
					MarsActionAuthorizer.getInstance(
							action,
							issue,
							loginUser);
			
			actionAuthorizerMap.put(action.getActionObjKey(), authorizer);
		}
		
		return actionAuthorizerMap;
	}

	@Override
	public List<Integer> getActionWorkFlowInChargeList(Company company, User loginUser, 
			List<Action> actionList) throws ServerException {
		List<Integer> workFlowIsInChargeList = new ArrayList<Integer>();
		
		for (Action action: actionList) {
			Project proj = null;
			if (action.isInProject() == true) {
				proj = this.projectIF.getProject(company, 
						action.getRootObjKey());
			}
			
			if (action.getProcessKey() > 0 && 
					this.taskFlowIF.isInChargeOfTheObject(proj, 
							loginUser, action, true) == true) {
				workFlowIsInChargeList.add(action.getActionObjKey());
			}
		}
		
		return workFlowIsInChargeList;
	}

	@Override
	public List<FormSetting> separateBatchReportActionFormSetting(User loginUser, 
			FormSetting fs) throws ValidationException {
		
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		
		CtuResourceBundle rb = loginUser.getResourceBundle();
		
		List<String> actionObjKeyList = CtuUtil.makeTokens(fs
				.getValue("actionObjKey"), ",");
		
		for (String actionObjKeyStr: actionObjKeyList) {
			int actionObjKey = TMServerUtil.parseInt(actionObjKeyStr, -1);
			if (actionObjKey < 0) {
				continue;
			}
			
			String batchAttrSuffix = String.format("_%s", actionObjKey);
			
			FormSetting childFs = new FormSetting();
			childFs.put("actionObjKey", 
					String.valueOf(actionObjKey));
			
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"action_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"workflow_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"workflow_state_instance_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"memo", batchAttrSuffix, childFs);
			
			String memo = childFs.getValue("memo");
			if (memo.length() > 0) {
				String convertedMemo = String.format("%s: ", 
						rb.getString("wm.label.mars_action_report"));
				childFs.put("memoPrefix", 
						convertedMemo);
			}
			
			allFsList.add(childFs);
		}
		
		return allFsList;
	}


	@Override
	@Transactional
    @TransRetry
    public void deleteActionProcess(int issueTypeKey, int actionStateDefKey) {
    	TMConstraint.assertTrue(issueTypeKey >= TMConstraint.START_OBJECT_KEY);
    	TMConstraint.assertTrue(actionStateDefKey >= TMConstraint.START_OBJECT_KEY);
    	
    	assertIssueTypeObjKey(issueTypeKey);
    	
    	int result = this.actionStateDefDao.deleteActionStateDef(issueTypeKey, actionStateDefKey);
    	if (result == 0) {
    		throw new RuntimeException(String.format("ActionState is being attached to the Action! (%s)", actionStateDefKey));
    	}
    }

	@Override
	@Transactional
    @TransRetry
    public void updateActionProcess(int issueTypeKey, int actionStateDefKey, String defaultFlag){
    	TMConstraint.assertTrue(issueTypeKey >= TMConstraint.START_OBJECT_KEY);
    	TMConstraint.assertTrue(actionStateDefKey >= TMConstraint.START_OBJECT_KEY);
    	
    	assertIssueTypeObjKey(issueTypeKey);
    	
    	int result = this.actionStateDefDao.updateActionStateDef(issueTypeKey, actionStateDefKey, defaultFlag);
    	if (result == 0) {
    		throw new RuntimeException(String.format("Update ActionState fail! (%s)", actionStateDefKey));
    	}
    }

	/** The key must name a stored issue type (getIssueType fails for any other key). */
	private void assertIssueTypeObjKey(int issueTypeKey) {
		TMConstraint.assertTrue(getIssueType(issueTypeKey).getIssueTypeKey() == issueTypeKey);
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void resetDefaultActionProcesses(int issueTypeKey)
	{
		// Get all processes under this issue type
		List<ActionProcess> aplist = MarsDao.loadActionProcesses(issueTypeKey);
		
		// clear the default flag of all processes
		for (ActionProcess ap : aplist)
		{
			// Only the flag changes; the process rows stay linked to the issue type.
			MarsDao.updateActionProcess(issueTypeKey, ap.getProcessKey(), "N");	
		}
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void deleteActionStateDef(int stateKey)
	{
		// An unknown key returns early without writing anything.
		ActionStateDef state = getActionStateDef(stateKey);
		if (state == null) return;
		
		String name = state.getName();
		String description = state.getDescription();
		String finishFlag = state.getFinishFlag();
		String terminateFlag = state.getTerminateFlag();
		// the state is archived instead of removed
		String archiveFlag = "Y";
		
		// The current name, description and flags are written back, so the only change in the
		// stored state is the archive flag.
		updateActionStateDef(stateKey, name, description, finishFlag, terminateFlag, archiveFlag);
	}

	
	@Override
	public void sendActionTodoEmailNotifier(Company company, 
			User fromUser, 
			FormSetting fs, 
			Action action) throws ServerException {
		CtuResourceBundle rb = fromUser.getResourceBundle();
		String mailTypeText = rb.getString("wm.label.action.report.notifier");
		
		Project project = null;
		if (action.isInProject() == true) {
			project = this.projectIF.getProject(
					company, 
					action.getRootObjKey());
		}
		
		Issue issue = getIssue(action.getIssueObjKey());
		
		sendActionEmailNotifier(fs,
				company,
				fromUser,
				project,
				issue,
				action,
				"",
				mailTypeText);
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void cloneIssueProcessesByProj(int cloneProjObjKey, int toProjObjKey)
	{
		List<IssueProcess> processList = getIssueProcesses(cloneProjObjKey);
		
		for (IssueProcess ipro : processList)
		{
			// The default-process and e-mail flags are copied as they are; a source project with
			// no processes leaves the target unchanged.
			MarsDao.createIssueProcess(
					toProjObjKey, 
					ipro.getIssueTypeKey(), 
					ipro.getProcessKey(), 
					ipro.getIsDefaultProcessFlag(), 
					ipro.getSendEmailNotifyFlag());
		}
	}

	
	@Override
	public boolean isIssueTypeNameDuplicate(int issueTypeKey, 
			String typeName, 
			int companyKey) {
		String dirtyTypeName = typeName.trim().toLowerCase();
		
		List<IssueType> originIssueTypeList = getIssueTypesContainArchived(companyKey);
		for (IssueType originIssueType: originIssueTypeList) {
			String originTypeName = originIssueType.getIssueTypeName().trim().toLowerCase();
			
			if (dirtyTypeName.equals(originTypeName) == true &&
					issueTypeKey != originIssueType.getIssueTypeKey()) {
				return true;
			}
		}
		
		return false;
	}

	
	public void afterPropertiesSet() throws Exception {
        start();
    }

	
	@Override
	public void importIssueAttachmentCategoryFromExcel(Company company,
			User loginUser, int projObjKey, File file, FormSetting fs,
			int issueTypeKey) throws ValidationException, ServerException {
		LOGGER.debug("importMarsAttachmentCategoryFromExcel?");

		String fileNameCol = fs.getValue("fileName").trim();
		String issueCol1 = fs.getValue("issueCol1").trim();
		String issueCol2 = fs.getValue("issueCol2").trim();
		String issueCol3 = fs.getValue("issueCol3").trim();
		String issueField1 = fs.getValue("issueField1").trim();
		String issueField2 = fs.getValue("issueField2").trim();
		String issueField3 = fs.getValue("issueField3").trim();
		String startNumber = fs.getValue("startNumber").trim();

		ValidationException ve = new ValidationException();
		boolean isIssueFiled1Used = false;
		boolean isIssueFiled2Used = false;
		boolean isIssueFiled3Used = false;
		String pdMenuEmptyIndex = String.valueOf(-999);
		
		if (issueCol1.equals(pdMenuEmptyIndex) || issueField1.isEmpty()) {
			if (issueCol1.equals(pdMenuEmptyIndex)) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_column1_not_found");
			}
			if (issueField1.isEmpty()) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_field1_not_found");
			}
		}

		if (issueCol2.equals(pdMenuEmptyIndex) && issueField2.isEmpty()) {
			isIssueFiled2Used = false;
		} else if (!(issueCol2.equals(pdMenuEmptyIndex)) && !issueField2.isEmpty()) {
			isIssueFiled2Used = true;
		} else {
			if (issueCol2.equals(pdMenuEmptyIndex)) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_column2_not_found");
			}
			if (issueField2.isEmpty()) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_field2_not_found");
			}
		}

		if (issueCol3.equals(pdMenuEmptyIndex) && issueField3.isEmpty()) {
			isIssueFiled3Used = false;
		} else if (!(issueCol3.equals(pdMenuEmptyIndex)) && !issueField3.isEmpty()) {
			isIssueFiled3Used = true;
		} else {
			if (issueCol3.equals(pdMenuEmptyIndex)) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_column3_not_found");
			}
			if (issueField3.isEmpty()) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_field3_not_found");
			}
		}
		
		if (ve.hasMessage()) {
			throw ve;
		}

		Workbook wb = null;
		Map<String, String> valMap = new HashMap();
		List<Map> importValMapList = new ArrayList<Map>();
		int companyKey = company.getCompanyKey();
		
		try {
			wb = WorkbookFactory.create(file); // 由檔案產生一個Workbook
			Sheet sheet = wb.getSheetAt(0); // 開始讀檔案囉..
			int rowNum = Integer.parseInt(startNumber); // 從第幾列開始
			int maxRow = 100000; // 最大列數
			int rowCount = 0;
			while (rowNum < maxRow) { // 依列迴圈
				valMap = new HashMap<String, String>();
				boolean isFileNameEmpty = makeValMap("fileName", fileNameCol,
						rowNum, valMap, sheet);
				boolean isIssueField1Empty = makeValMap("issueField1",
						issueField1, rowNum, valMap, sheet);
				boolean isIssueField2Empty = true;
				boolean isIssueField3Empty = true;
				
				if (isIssueFiled2Used) {
					isIssueField2Empty = makeValMap("issueField2", issueField2,
							rowNum, valMap, sheet);					
				}
				
				if (isIssueFiled3Used) {
					isIssueField3Empty = makeValMap("issueField3", issueField3,
							rowNum, valMap, sheet);					
				}
				
				// a fully empty row ends the import; a row needs a file name and at least one field
				if (isIssueFiled3Used) {
					if (isIssueFiled2Used) {
						if (isFileNameEmpty && isIssueField1Empty
								&& isIssueField2Empty && isIssueField3Empty) {
							break;
						} else if (!isFileNameEmpty && isIssueField1Empty
								&& isIssueField2Empty && isIssueField3Empty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
									rowNum);
							throw ve;
						} else if (isFileNameEmpty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
									rowNum);
							throw ve;
						}
						importValMapList.add(valMap);
						rowNum++;
						rowCount++;
					} else {
						if (isFileNameEmpty && isIssueField1Empty
								&& isIssueField3Empty) {
							break;
						} else if (!isFileNameEmpty && isIssueField1Empty
								&& isIssueField3Empty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
									rowNum);
							throw ve;
						} else if (isFileNameEmpty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
									rowNum);
							throw ve;
						}
						
						importValMapList.add(valMap);
						rowNum++;
						rowCount++;
					}

				} else if (isIssueFiled2Used) {
					if (isFileNameEmpty && isIssueField1Empty
							&& isIssueField2Empty) {
						break;
					} else if (!isFileNameEmpty && isIssueField1Empty
							&& isIssueField2Empty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
								rowNum);
						throw ve;
					} else if (isFileNameEmpty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
								rowNum);
						throw ve;
					}
					importValMapList.add(valMap);
					rowNum++;
					rowCount++;
				} else {
					if (isFileNameEmpty && isIssueField1Empty) {
						break;
					} else if (!isFileNameEmpty && isIssueField1Empty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
										rowNum);
						throw ve;
					} else if (isFileNameEmpty || isIssueField1Empty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
										rowNum);
						throw ve;
					}
					importValMapList.add(valMap);
					rowNum++;
					rowCount++;
				}

			}

			String[] filenames = new String[rowCount];
			int count = 0;
			for (Map vm : importValMapList) {
				filenames[count] = (String) vm.get("fileName");
				count++;
			}

			for (int fn = 0; fn < filenames.length; fn++) {
				for (int fn2 = 0; fn2 < filenames.length; fn2++) {
					if (fn == fn2) {
						continue;
					} else {
						if (filenames[fn].equals(filenames[fn2])) {
							ve.addMessageWithArgs(
											"msg.validation.label.daily_report_import_attachment_filename_has_exist",
											Integer.parseInt(startNumber)
													+ fn2, filenames[fn2],
											Integer.parseInt(startNumber) + fn);
							throw ve;
						}
					}
				}
			}

		} catch (EncryptedDocumentException ede) {
			LOGGER.error(ede.getMessage(), ede);
			throw new ServerException(ede.getMessage(), ede);
		} catch (IOException ioe) {
			LOGGER.error(ioe.getMessage(), ioe);
			throw new ServerException(ioe.getMessage(), ioe);
		} finally {
			try {
				if (wb != null) {
					wb.close();
				}
			} catch (IOException ioe) {
				LOGGER.error(ioe.getMessage(), ioe);
			}
		}
		for (Map vm : importValMapList) {
			// quotes are doubled so the file name stays inside the SQL literal; LIKE wildcards are escaped with !
			String newName = "'%;" + String.valueOf(vm.get("fileName")).replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "''") + ";%' ESCAPE '!'";
			List<Integer> doclist = DocDao.loadDocsByFilenameV9(companyKey,
					projObjKey, "AND d.app_short_data like" + newName);
			int fileRow=0;
			for (int i : doclist) {
				Doc doc = DocDao.loadDoc(i, companyKey);
				String appShortData = doc.getAppShortData();
				String[] data = appShortData.split(";");
				String mime = data[1];
				String fileType = FilenameUtils.getExtension(
						(String) vm.get("fileName")).toUpperCase();
				this.moveFileToIssueAttachmentFromDoc(
						company,
						loginUser,
						projObjKey,
						file,
						issueTypeKey,
						Integer.parseInt(issueCol1.trim()),
						Integer.parseInt(issueCol2.trim()),
						Integer.parseInt(issueCol3.trim()),
						(String) vm.get("issueField1"),
						(String) vm.get("issueField2"),
						(String) vm.get("issueField3"),
						i,
						doc.getCreatedBy(),
						doc.getDocSummary(),
						doc.getSize(),
						(String) vm.get("fileName"),
						fileType,
						mime,
						(Integer.parseInt(startNumber))+fileRow,
						doc.getCreatedAt());
					}
				}
			}

    @Override
    public void moveFileToIssueAttachmentFromDoc(Company comp,User user,int projObjKey, File f,
    		int primeTypeKey, int pct1, int pct2, int pct3, String pct1Value, String pct2Value, String pct3Value,
    		int docKey, int createdBy, String attachmentName, int attachmentSize, String fileName, String fileType, String mimeType, 
    		int row, Timestamp createdAt) throws ValidationException, ServerException {
    	try {
    	
    	//find the appropriate generated issue
    	CtuResourceBundle rb = user.getResourceBundle();    	
    	
    	//Filter out the issue key; quotes in the values are doubled so they stay inside the literals
    	String fiedlName="";
    	String fiedlValue ="";
    	int issuesKey = -1;
    	StringBuilder extraWhere = new StringBuilder();
    	if(pct1>=0){
    		if(pct1>=6000){
    			fiedlName="i.summary";
        		fiedlValue=pct1Value.trim().replace("'", "''");
        		if(pct1Value.trim().isEmpty()) {
        			extraWhere.append(" AND (").append(fiedlName).append(" ='").append(fiedlValue).append("'");
        			extraWhere.append("OR i.summary IS NULL)");
				} else {
    				extraWhere.append(" AND ").append(fiedlName).append(" ='").append(fiedlValue).append("'");
				}
        	} else {
        		int type= MarsUdaDefDao.loadUdaDefType(primeTypeKey, pct1);
        		fiedlName="i.uda";
            	fiedlValue=pct1Value.trim().replace("'", "''");
				if(pct1Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(String.valueOf(pct1).trim()).append("=").append("'").append(fiedlValue).append("'");
					extraWhere.append("OR ").append(fiedlName).append(String.valueOf(pct1).trim()).append(" IS NULL)");
				} else {
					fiedlValue=checkFieldValue(type,fiedlValue);
					extraWhere.append(" AND ").append(fiedlName).append(String.valueOf(pct1).trim()).append("=").append("'").append(fiedlValue).append("'");
				}

        	}
    	}
    	if(pct2>=0){
    		if(pct2>=6000){
    			fiedlName="i.summary";
        		fiedlValue=pct2Value.trim().replace("'", "''");
				if(pct2Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(" ='").append(fiedlValue).append("'");
					extraWhere.append(" OR i.summary IS NULL)");
				} else {
					extraWhere.append(" AND ").append(fiedlName).append(" ='").append(fiedlValue).append("'");
				}

        	}else{
        		int type=MarsUdaDefDao.loadUdaDefType(primeTypeKey, pct2);
        		fiedlName="i.uda";
            	fiedlValue=pct2Value.trim().replace("'", "''");
				if(pct2Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(String.valueOf(pct2).trim()).append("=").append("'").append(fiedlValue).append("'");
					extraWhere.append(" OR ").append(fiedlName).append(String.valueOf(pct2).trim()).append(" IS NULL)");
				} else {
					fiedlValue=checkFieldValue(type,fiedlValue);
					extraWhere.append(" AND ").append(fiedlName).append(String.valueOf(pct2).trim()).append("=").append("'").append(fiedlValue).append("'");
				}
        	}
    	}
    	if(pct3>=0){
    		if(pct3>=6000){
    			fiedlName="i.summary";
        		fiedlValue=pct3Value.trim().replace("'", "''");
				if(pct3Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(" ='").append(fiedlValue).append("'");
					extraWhere.append("OR i.summary IS NULL)");
				} else {
					extraWhere.append(" AND ").append(fiedlName).append(" ='").append(fiedlValue).append("'");
				}

        	}else{
        		int type=MarsUdaDefDao.loadUdaDefType(primeTypeKey, pct3);
        		fiedlName="i.uda";
            	fiedlValue=pct3Value.trim().replace("'", "''");
				if(pct3Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(String.valueOf(pct3).trim()).append("=").append("'").append(fiedlValue).append("'");
					extraWhere.append("OR ").append(fiedlName).append(String.valueOf(pct3).trim()).append(" IS NULL)");
				} else {
					fiedlValue=checkFieldValue(type,fiedlValue);
					extraWhere.append(" AND ").append(fiedlName).append(String.valueOf(pct3).trim()).append("=").append("'").append(fiedlValue).append("'");
				}

        	}
    	}
    	issuesKey = getIssueObjKeyByFieldValue(comp.getCompanyKey(), projObjKey, primeTypeKey, extraWhere.toString());
    	    	
    	int attachmentKey =-1;
		attachmentKey =genKey.genKey("attachment_obj_key");//generate new attachmentKey
    	
    	if(issuesKey!=-1){

    		String attachmentDir = companyIF.getCompanyAttachmentDir(comp);
    		String docDir = companyIF.getProjectDocDir(comp,projObjKey);
    		String directory = docDir +"/"+docKey;

    	    File dir = new File(directory);
    		if(dir.renameTo(new File(attachmentDir +"/"+ attachmentKey))){

            	String searchContent = "";

				try {
					attachmentIF.createAttachment(comp.getCompanyKey(),attachmentKey,issuesKey,10,createdBy,fileName,attachmentName,attachmentSize,fileType,mimeType,"",2,createdAt);
					searchContent = docIF.getFileContent(mimeType.toLowerCase(),f,"UTF-8");
					docIF.deleteDoc(comp,projObjKey,docKey);
				}catch(ServerException e){
					e.printStackTrace();
					throw e;
				}

				String log = String.format("* %s %s: %s",
						rb.getString("log.import"),rb.getString("wm.label.mars_issue_attachment"),
						attachmentIF.getAttachment(attachmentKey).getAttachmentName()
				);
				createMarsModLogs(
						comp.getCompanyKey(),
						user.getUserKey(),
						issuesKey,
						log
				);

    		}else{
    			LOGGER.debug("move file failed! The file does not exist.");
    		}

    	}

    	} catch (Throwable thrown) {
    		throw rethrow$(thrown);
    	}
    }

	private boolean makeValMap(String key, String col, int rowNum, Map<String, String> valMap, Sheet sheet) {
		CellReference cr = new CellReference(col + rowNum);
		Row row = sheet.getRow(cr.getRow());
		Cell cell = null;
		String value = "";
		if (row != null) {
			cell = row.getCell(CellReference.convertColStringToIndex(col));
			if (cell != null) {
				cell.setCellType(CellType.STRING);
				value = cell.getStringCellValue().trim();
				valMap.put(key, value);
			}
		}
		return value.length() == 0;
	}

	@Override
    public int getIssueObjKeyByFieldValue(int compKey,int projKey,int typeKey, String fieldNameValue){

    	int majIssueObjKey = -1;
    	List issueKeyList = MarsDao.getIssueObjKeyByFieldValue(compKey,projKey,typeKey,fieldNameValue);
    	  
    	for (int i = 0; i < issueKeyList.size(); i++) {
    		int issueObjKey = ((Integer)issueKeyList.get(i)).intValue();
			Issue newIssue = MarsDao.loadIssue(issueObjKey);
			int parentKey = newIssue.getParentObjKey() == projKey ? 0 : newIssue.getParentObjKey();
			List<Boolean> archivedList = new ArrayList();
			taskIF.isArchivedSuperTask(compKey,parentKey,archivedList);
			if( archivedList.contains(Boolean.TRUE) ) continue;

			majIssueObjKey = issueObjKey;
    		break;
    	}

    	return majIssueObjKey;
    }

 
	
	@Override
	public String checkFieldValue(int type, String fiedlValue) {
		if (type == 5 || type == 4) {
			fiedlValue = "," + fiedlValue.trim() + ",";
		} else if (type == 3) {
			// date values are stored without separators
			String[] ddd = fiedlValue.split("/");
			if (ddd.length <= 1) {
				ddd = fiedlValue.split("-");
			}
			StringBuilder date = new StringBuilder();
			for (String s : ddd) {
				date.append(s.trim());
			}
			fiedlValue = date.toString();
		}
		return fiedlValue;
	}

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public JSONObject setIssueArchivedFlag(final Company company, final User user, final CtuResourceBundle bundle,final List<String> issueKeyList, final Boolean isArchivedFlag, final ValidationException ve)
			throws ServerException, JSONException
	{
		JSONObject responseData = new JSONObject();

		List<Issue> issueListToArchive = new ArrayList<Issue>();
		for(final String issueKey : issueKeyList)
		{
			try
			{
				// Only DataAccessException is caught, so a failed lookup is reported through ve
				// while the remaining keys are still processed.
				issueListToArchive.add(getIssue(Integer.parseInt(issueKey)));
			}
			catch(final DataAccessException dae)
			{
				ve.addMessage(dae.toString());
			}
		}
		// The caller gets an empty JSON object here, with the reason stored in ve.
		if(issueListToArchive.isEmpty())
		{
			ve.addMessage("None of item is valid");
			return responseData;
		}

		final String newValForArchivedFlag = isArchivedFlag ? "Y" : "N";

		Map<Integer, Boolean> issueArchivedMap = new HashMap<Integer, Boolean>();

		for(final Issue issue : issueListToArchive)
		{
			// The comparison ignores case, so a stored "y" counts as already archived when
			// archiving; such issues get no DAO call, no map entry and no log.
			if(issue.getIsArchivedFlag().equalsIgnoreCase(newValForArchivedFlag))
				continue;//no change.

			final int issueObjKey = issue.getObjKey();

			if(isArchivedFlag)
			{
				MarsDao.archiveIssue(issueObjKey);
				issueArchivedMap.put(issueObjKey, true);
				//run triggers
				Project proj = projectIF.getProject(company, issue.getRootObjKey());
				// The issue is loaded again after archiveIssue so the triggers see the archived
				// state; un-archiving starts no triggers.
				startProjectTriggers(company.getCompanyKey(), user, proj, getIssue(issueObjKey),null);
			}
			else
			{
				MarsDao.unarchiveIssue(issueObjKey);
				issueArchivedMap.put(issueObjKey, false);
			}

			StringBuilder log = new StringBuilder();
			// The old value comes from the issue loaded before the change, e.g. "N" to "Y" when
			// archiving.
			log = LogUtil.makeChangeLog(log, bundle.getString("wm.label.is_archived"), 
					issue.getIsArchivedFlag(), newValForArchivedFlag, bundle, true);

			if(log.length() > 0)
				createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, log.toString());
		}

		// Example: keys "5" and "7", where issue 7 is already archived and archiving is requested,
		// give a map of {5: true}.
		responseData.put("issueArchivedMap", issueArchivedMap);
		return responseData;		
	}

    
    @Override
	public JSONArray fetchIssueDateTypeFieldForAjax(Company comp,User user,FormSetting fs,int issueTypeObjKey) throws ServerException, JSONException {
    	try {
    	CtuResourceBundle rb = user.getResourceBundle();
        
        //Get issuetype define DateType
        MarsModule marsModule = getMarsModule(comp);
        getIssueType(issueTypeObjKey);
        MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeObjKey);
        List allAttrOrderList = marsAttribute.getAllAttributeOrder();
        
        MarsBia marsBia = marsAttribute.getMarsBia();
        marsBia.setResourceBundle(rb);
        
        JSONObject jsonObj = null;
        JSONArray jsonArray = new JSONArray();
        
        Iterator allAttrOrderIt = allAttrOrderList.iterator();
        while (allAttrOrderIt.hasNext()) {
        	jsonObj = new JSONObject();
            CommonAttributeDef adf = (CommonAttributeDef)allAttrOrderIt.next();
            int category = adf.getCategory();
			int refNo = adf.getRefNo();
			String typeName = "mars.uda_type." + adf.getType();
	    	String type = ""; //儲存類型名稱
	    	String refNum = "";
			String title = ""; //儲存欄位 name
    		if( category==1
                    && ( refNo==6006
                    || refNo==6010
                    || refNo==6011
                    || refNo==6012 )
            ){
				type = rb.getString(typeName);
	    		refNum = String.valueOf(refNo);
	    		title = marsBia.getBiaName(issueTypeObjKey, refNo);
	    		jsonObj.put("type", type);
	    		jsonObj.put("refNum", refNum);
	    		jsonObj.put("title", title);
	    		jsonArray.put(jsonObj);
	    	} else if (category==3
					&& adf.getType()==3){
				type = rb.getString(typeName);
				refNum = String.valueOf(refNo);
				title = adf.getName();
				jsonObj.put("type", type);
				jsonObj.put("refNum", refNum);
				jsonObj.put("title", title);
				jsonArray.put(jsonObj);
			}
        }
		return jsonArray;
    	} catch (Throwable thrown) {
    		throw rethrow$(thrown);
    	}
	}

  	@Override
	public JSONArray fetchIssueStateAjax(Company comp,User user,FormSetting fs,int issueTypeObjKey
                                        ) throws ServerException, JSONException {
		JSONObject jsonObj = null;
		JSONArray jsonArray = new JSONArray();

		List issueStateList = getIssueStates(issueTypeObjKey);
		Iterator issueStateIt = issueStateList.iterator();
		while (issueStateIt.hasNext()) {
			jsonObj = new JSONObject();
			IssueStateDef issueStateDef = (IssueStateDef)issueStateIt.next();
			int statusKey = issueStateDef.getStateKey();
			String statusName = issueStateDef.getStateName();
			int statusType = 0;
			if (issueStateDef.isFinishState()) statusType = 2;
			else if (issueStateDef.isTerminateState()) statusType = 1;
			jsonObj.put("statusKey", statusKey);
			jsonObj.put("statusName", statusName);
			jsonObj.put("statusType", statusType);
			jsonArray.put(jsonObj);
		}
		return jsonArray;
	}

	
	@Override
	public JSONArray fetchIssueActionStateAjax(Company comp,User user,FormSetting fs,int issueTypeObjKey
                                        ) throws ServerException, JSONException {
		JSONObject jsonObj = null;
		JSONArray jsonArray = new JSONArray();

		List actionStateList = getActionStateDefs(issueTypeObjKey);
		Iterator actionStateIt = actionStateList.iterator();
		while (actionStateIt.hasNext()) {
			jsonObj = new JSONObject();
			ActionStateDef actionStateDef = (ActionStateDef)actionStateIt.next();
			int statusKey = actionStateDef.getStateKey();
			String statusName = actionStateDef.getName();
			int statusType = 0;
			if(actionStateDef.getFinishFlag().equals("Y")) statusType = 2;
			else if(actionStateDef.getTerminateFlag().equals("Y")) statusType = 1;
			jsonObj.put("statusKey", statusKey);
			jsonObj.put("statusName", statusName);
			jsonObj.put("statusType", statusType);
			jsonArray.put(jsonObj);
		}
		return jsonArray;
	}

	@Override
	@Transactional
	public void saveIssueTypeAttribute(String orderSelect, String sortOption, String appSelectId1, String appSelectId2, String appSelectId3, int issueTypeKey) {
		try {
			// Stores the chosen sort columns and the sort order of the issue type
			MarsDao.updateSortFieldAndSortOrder(issueTypeKey, orderSelect, sortOption, appSelectId1, appSelectId2, appSelectId3);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	@Override
	@Transactional
	public String [] getSortFieldAndSortOrder(int issueTypeKey) {
		try {
			String [] sortFieldAndSortOrderArray = MarsDao.getSortFieldAndSortOrder(issueTypeKey);
			return sortFieldAndSortOrderArray;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    @Override
	public JSONObject serialize(Issue issue) {
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("companyKey", issue.getCompanyKey()); 
		jsonObj.put("companyLanguage", issue.getCompanyLanguage());
		jsonObj.put("companyTimezoneId", issue.getCompanyTimezoneId());
		jsonObj.put("issueObjKey", issue.getIssueObjKey());
		jsonObj.put("rootObjKey", issue.getRootObjKey());
		jsonObj.put("projName", issue.getProjName());
		jsonObj.put("parentObjKey", issue.getParentObjKey());
		jsonObj.put("processKey", issue.getProcessKey());
		jsonObj.put("processInstanceKey", issue.getProcessInstanceKey());
		jsonObj.put("workflowStateKey", issue.getWorkflowStateKey());
		jsonObj.put("workflowStateInstanceKey", issue.getWorkflowStateInstanceKey());
		jsonObj.put("issueStateKey", issue.getIssueStateKey());
		jsonObj.put("issueStateName", issue.getIssueStateName());
		jsonObj.put("processID", issue.getProcessID());
		jsonObj.put("processName", issue.getProcessName());
		jsonObj.put("workflowStateName", issue.getWorkflowStateName());
		jsonObj.put("isMultiDecisionFlag", issue.getIsMultiDecisionFlag());
		jsonObj.put("isIssueFinishedStateFlag", issue.getIsIssueFinishedStateFlag());
		jsonObj.put("isIssueRejectedStateFlag", issue.getIsIssueRejectedStateFlag());
		jsonObj.put("isWorkflowFinishedStateFlag", issue.getIsWorkflowFinishedStateFlag());
		jsonObj.put("isWorkflowRejectedStateFlag", issue.getIsWorkflowRejectedStateFlag());
		jsonObj.put("deadline", issue.getDeadline());
		jsonObj.put("nextInCharge", issue.getNextInCharge());
		jsonObj.put("priority", issue.getPriority());
		jsonObj.put("priorityName", issue.getPriorityName());
		jsonObj.put("summary", issue.getSummary());
		jsonObj.put("ownerKey", issue.getOwnerKey());
		jsonObj.put("ownerID", issue.getOwnerID());
		jsonObj.put("ownerName", issue.getOwnerName());
		jsonObj.put("ownerOrgKey", issue.getOwnerOrgKey());
		jsonObj.put("ownerOrgName", issue.getOwnerOrgName());
		jsonObj.put("managerKey", issue.getManagerKey());
		jsonObj.put("managerID", issue.getManagerID());
		jsonObj.put("managerName", issue.getManagerName());
		jsonObj.put("managerOrgKey", issue.getManagerOrgKey());
		jsonObj.put("managerOrgName", issue.getManagerOrgName());
		jsonObj.put("createdBy", issue.getCreatedBy());
		jsonObj.put("createdByID", issue.getCreatedByID());
		jsonObj.put("createdByName", issue.getCreatedByName());
		jsonObj.put("createdAt", issue.getCreatedAt());
		jsonObj.put("parentObjType", issue.getParentObjType());
		jsonObj.put("parentObjProjOwnerKey", issue.getParentObjProjOwnerKey());
		jsonObj.put("parentObjTopicOwnerKey", issue.getParentObjTopicOwnerKey());
		jsonObj.put("parentObjTaskOwnerKey", issue.getParentObjTaskOwnerKey());
		jsonObj.put("planStart", issue.getPlanStart());
		jsonObj.put("planFinish", issue.getPlanFinish());
		jsonObj.put("actualFinish", issue.getActualFinish());
		jsonObj.put("issueTypeKey", issue.getIssueTypeKey());
		jsonObj.put("issueType", issue.getIssueType());
		jsonObj.put("issueTypeProcessingMode", issue.getIssueTypeProcessingMode());
		jsonObj.put("visibility", issue.getVisibility());
		jsonObj.put("knowledgeType", issue.getKnowledgeType());
		jsonObj.put("description", issue.getDescription());
		jsonObj.put("solution", issue.getSolution());
		jsonObj.put("memo", issue.getMemo());
		jsonObj.put("isTaskFlowEnabledFlag", issue.getIsTaskFlowEnabledFlag());
		jsonObj.put("parentObjProjOwnerOrgKey", issue.getParentObjProjOwnerOrgKey());
		jsonObj.put("isProjArchivedFlag", issue.getIsProjArchivedFlag());
		jsonObj.put("isArchivedFlag", issue.getIsArchivedFlag());
		jsonObj.put("attachmentNumber", issue.getAttachmentNumber());

		JSONArray udas = new JSONArray();
		for(String uda:issue.getUdaValues()) {
			udas.put(uda);
		}
		jsonObj.put("udas",udas);
		return jsonObj;
	}

  @Override
  public void updateMarsIssue(Issue issue) {
    // Copies UDA values 0 through 199 into a fixed array, so the DAO always receives exactly 200
    // slots regardless of how many UDAs the issue type defines.
    String[] udaValues = new String[200];
    for (int i = 0; i < udaValues.length; i++) {
      udaValues[i] = issue.getUdaValue(i);
    }

    MarsDao.updateIssue(issue.getIssueObjKey(), issue.getPriority(), issue.getSummary(), issue.getOwnerKey(), issue.getManagerKey(), issue.getPlanStart(),
            issue.getPlanFinish(), issue.getActualFinish(), issue.getIssueTypeKey(), issue.getVisibility(), issue.getKnowledgeType(),
            issue.getProcessKey(), issue.getIssueStateKey(), udaValues, issue.getDescription(), issue.getSolution(), issue.getMemo());
  }

  @Override
  public boolean isProjectIssue(Company company, Issue issue) {
    // Both classification methods ask ObjIF for the type of the issue's root object within the
    // company; this one is true only for type 1.
    int objType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
    return objType == 1;
  }

  @Override
  public boolean isWorkSheetIssue(Company company, Issue issue) {
    int objType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
    // Same lookup as isProjectIssue, but true only when the root object type is 21.
    return objType == 21;
  }

  /**
   * Turns null into an empty string, because Collectors.toMap rejects null values; a missing
   * column would otherwise abort the whole mapping.
   */
  private String safeToString(Object obj) {
    if (obj == null) {
      return "";
    } else {
      return obj.toString();
    }
  }

  @Override
  public Map<String, String[]> getIssueTypeByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
    // Builds one entry per row, keyed by issue_obj_key as text, with an array of type key, type
    // name and app_field_list1 to 3 in that order. Two rows with the same issue key make toMap
    // throw IllegalStateException.
    return MarsDao.getIssueTypeByIssueObjKeys(companyKey, issueObjKeys).stream().collect(Collectors.toMap(
            item -> safeToString(item.get("issue_obj_key")),
            item -> new String[]{
                    safeToString(item.get("issue_type_key")),
                    safeToString(item.get("issue_type_name")),
                    safeToString(item.get("app_field_list1")),
                    safeToString(item.get("app_field_list2")),
                    safeToString(item.get("app_field_list3"))}));
  }

  @Override
  public Map<String, Object> getIssuePrintSetting(int companyKey, int issueTypeKey) {
    return MarsDao.getIssuePrintSettingByIssueTypeKey(companyKey, issueTypeKey);
  }

	@Transactional(propagation=Propagation.REQUIRED, isolation=Isolation.REPEATABLE_READ)
	public void updateIssuePrintSetting(int companyKey, int issueTypeKey,
			String printSettingId, String PaperSize, String showAttachmentFlag,
			String showSignatureRecordFlag) {
		
		// Delegates to the DAO without validating the flag or size arguments.
		MarsDao.updateIssuePrintSettingByIssueTypeKey(companyKey, issueTypeKey,
				printSettingId, PaperSize, showAttachmentFlag, showSignatureRecordFlag);
		
	}

  /**
   * 案件種別名により、案件種別を取得
   *
   * @param companyKey    企業号
   * @param issueTypeName 案件種別名
   * @return 案件種別
   */
  @Override
  public int getIssueTypeKeyByIssueName(int companyKey, String issueTypeName) {
    return MarsDao.getIssueTypeKeyByIssueName(companyKey, issueTypeName);
  }

  /**
   * 案件UDAの画像パスを更新する。（使用停止予定）
   *
   * @param companyKey    企業号
   * @param userKey       ユーザ号
   * @param issueObjKey   案件号
   * @param udaNo         UDA列
   * @param signContent   印鑑の内容
   * @param action        印鑑を押下
   * @param udaLabel      押下した印鑑のUDA表示名
   */
  @Transactional
  @Deprecated
  @Override
  public void updateIssueUdaSign(int companyKey, int userKey, int issueObjKey, String udaNo, String signContent, String action, String udaLabel) {
    // Builds a label of the form "(signContent)action(time)", with the current time formatted as
    // yyyy/MM/dd HH:mm:ss; for signContent "A" and action "OK" it starts "(A)OK(".
    @SuppressWarnings("deprecation")
    String obsolescenceName = String.format("(%s)%s(%s)", signContent, action,
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
    // 画像のパスの更新
    MarsDao.updateImagePathWithIssueObjKey(companyKey, issueObjKey, udaNo, "");
    // 承認情報の追加
    MarsDao.insertIntoSign(userKey, companyKey, issueObjKey, udaLabel, signContent, udaNo, action, obsolescenceName);
  }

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

  /**
   * 案件の承認画像ファイルを取得する。
   *
   * @param company             企業
   * @param issue               案件
   * @param udas                UDA列
   */
  @Override
  public Map<String, File> prepareSignatureFile(Company company, Issue issue, List<CommonAttributeDef> udas) {
    // The directory depends on the issue's root object, so issues under different roots read
    // different signature folders.
    String signatureDir = companyIF.getCompanyIssueSignatureDir(company, issue.getRootObjKey());

    Map<String, File> signatures = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      // Only UDAs of type 15 are considered; their value is the hash that names the signature
      // file.
      if (uda.getType() == 15) {
        String hash = issue.getUdaValue(uda.getRefNo());

        // Only "<hash>.png" is checked here; when it is missing the UDA is silently left out of
        // the result, and UDAs sharing a hash collapse into one entry.
        Path p = Paths.get(signatureDir, String.format("%s.png", hash));
        if (Files.exists(p)) {
          try {
            signatures.put(hash, p.toFile());
          } catch (Exception e) {
            LOGGER.error("fail to encode signature to base64", e);
          }
        }
      }
    }

    return signatures;
  }

  @Override
  public Map<String, String> prepareSignatureContent(Company company, int userKey, Issue issue, List<CommonAttributeDef> udas) {
    String signatureDir = companyIF.getCompanyIssueSignatureDir(company, issue.getRootObjKey());

    Map<String, String> signatures = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      if (uda.getType() == 15) {
        String hash = issue.getUdaValue(uda.getRefNo());

        Path p = Paths.get(signatureDir, String.format("%s.png", hash));
        if (Files.exists(p)) {
          try {
            // For a PNG match the map value is bare base64 with no data URL prefix, unlike the
            // fallback and user-signature branches below, so callers receive mixed formats.
            byte[] bytes = Files.readAllBytes(p);
            String encoded = Base64.getEncoder().encodeToString(bytes);
            signatures.put(hash, encoded);
          } catch (Exception e) {
            LOGGER.error("fail to encode signature to base64", e);
          }
        } else {
          // Without a PNG, tries each KNOWN_MIME_TYPES extension in the map's iteration order and
          // stops at the first existing file. The result is a data URL such as
          // "data:image/jpg;base64,...".
          for (String extension : KNOWN_MIME_TYPES.keySet()) {
            p = Paths.get(signatureDir, hash + "." + extension);
            if (Files.exists(p)) {
              try {
                signatures.put(hash, "data:image/" + extension
                        + ";base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(p)));
              } catch (IOException ioe) {
                LOGGER.error("fail to encode signature to base64", ioe);
              }
              break;
            }
          }
        }
      }
    }
    // 通常承認保存用
    String dot = ".";
    // Adds the user's signature files number 1 and 2, keyed as userKey_number (user 42 gives
    // "42_1" and "42_2"). Blank paths are skipped and a read failure is only logged.
    for (int signatureNumber = 1; signatureNumber <= 2; signatureNumber++) {
      String umSignatureFilePath = userIF.getUmSignatureFile(company, userKey, signatureNumber);
      if (!umSignatureFilePath.isBlank()) {
        try {
          final byte[] fileContent = Files.readAllBytes(Paths.get(umSignatureFilePath));
          final byte[] encoded = Base64.getEncoder().encode(fileContent);
          // The extension is the text after the last dot of the full path, so "/x/sign.jpeg" gives
          // "jpeg" for the data URL subtype.
          final String fileExtension = umSignatureFilePath.substring(umSignatureFilePath.lastIndexOf(dot) + dot.length());
          signatures.put(userKey + "_" + signatureNumber, "data:image/" + fileExtension + ";base64," + new String(encoded));
        } catch (IOException ioe) {
          LOGGER.error("fail to encode signature to base64", ioe);
        }
      }
    }
    return signatures;
  }

  /**
   * 案件イメージが設定されるファイルを取得。
   * 画像ファイルは圧縮したファイルを返す。
   *
   * @param company 企業
   * @param issue   案件
   * @param udas    UDA一覧
   * @return 画像ファイルのMap
   */
  @Override
  public Map<String, File> prepareImageFile(Company company, Issue issue, List<CommonAttributeDef> udas) {
    String dir = companyIF.getCompanyIssueImageDir(company, issue.getRootObjKey());


    Map<String, File> imageFile = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      // Only UDAs of type 16 are processed. Any exception for one UDA is logged and the loop
      // continues with the next.
      if (uda.getType() == 16) {
        try {
          String name = getIssueImageUDAFilename(issue.getIssueObjKey(), uda.getRefNo());
          String prefix = name + ".";

          // Picks the first directory entry whose name starts with "<name>."; if several match,
          // which one wins depends on listing order.
          Optional<Path> filePath;
          try (Stream<Path> entries = Files.list(Paths.get(dir))) {
            filePath = entries
                    .filter(f -> f.getFileName().toString().startsWith(prefix))
                    .findFirst();
          }

          if (filePath.isPresent()) {
            Path p = filePath.get();
            File originalImage = p.toFile();
            String filePathToString = p.toString();
            // The last dot of the whole path falls inside the file name, because the matched name
            // contains "<name>.". For example, "/d/img.jpg" splits into "/d/img" and ".jpg".
            int dotIndex = filePathToString.lastIndexOf(".");
            String fileName = filePathToString.substring(0, dotIndex);
            String extensionName = filePathToString.substring(dotIndex);
            String newFileName = fileName.concat("_compressed").concat(extensionName);
            File newImage = new File(newFileName);
            // Writes a resized copy beside the original as "<name>_compressed.<ext>", passing 1920
            // and 0.3, and returns that copy under the UDA file name; the original file is left in
            // place.
            ProcessImage.changeImageSizeAndQuality(originalImage, newImage, 1920, 0.3);
            imageFile.put(name, newImage);
          }
        } catch (Exception e) {
          LOGGER.error("Exception occurred in prepareImageFile method", e);
        }
      }
    }
    return imageFile;
  }

  @Override
  public Map<String, String> prepareImageContent(Company company, Issue issue, List<CommonAttributeDef> udas) {
    String dir = companyIF.getCompanyIssueImageDir(company, issue.getRootObjKey());

    Map<String, String> imageContent = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      if (uda.getType() == 16) {
        try {
          String name = getIssueImageUDAFilename(issue.getIssueObjKey(), uda.getRefNo());
          String prefix = name + ".";

          Optional<Path> filePath;
          try (Stream<Path> entries = Files.list(Paths.get(dir))) {
            filePath = entries
                    .filter(f -> f.getFileName().toString().startsWith(prefix))
                    .findFirst();
          }

          if (filePath.isPresent()) {
            Path p = filePath.get();

            // The extension is the last dot-separated part of the file name, so "a.b.PNG" yields
            // "PNG", which is looked up as "png".
            String[] parts = p.getFileName().toString().split("\\.");
            String extension = parts[parts.length - 1];
            String mimeType = KNOWN_MIME_TYPES.get(extension.toLowerCase());
            // Files whose extension is not a KNOWN_MIME_TYPES key are skipped without logging.
            if (Files.exists(p) && mimeType != null) {
              byte[] bytes = Files.readAllBytes(p);

              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              // Compression runs in memory with the same 1920 and 0.3 arguments as
              // prepareImageFile, and only the compressed bytes are encoded.
              ProcessImage.changeImageSizeAndQuality(bytes, baos, 1920, 0.3);
              bytes = baos.toByteArray();

              String encoded = Base64.getEncoder().encodeToString(bytes);
              imageContent.put(name, String.format("data:%s;base64,%s", mimeType, encoded));
            }
          }
        } catch (IOException e) {
          LOGGER.error("IOException occurred in prepareImageContent method", e);
        } catch (Exception e) {
          LOGGER.error("fail to encode image to base64", e);
        }
      }
    }

    return imageContent;
  }

  /**
   * 案件デフォルト印刷設定を生成する
   *
   * @param company      会社
   * @param user         ユーザ
   * @param issueTypeKey 案件種別
   * @param chttp        UDAファイル参照情報
   * @return 案件デフォルト印刷設定
   */
  @Override
  public String generateDefaultIssuePrintSetting(Company company, User user, int issueTypeKey, String chttp) throws ServerException {
    CtuResourceBundle rb = user.getResourceBundle();
    MarsModule marsModule = getMarsModule(company);
    // The attribute order from the module fixes the row order of the generated table.
    List<CommonAttributeDef> attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();

    MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
    MarsBia marsBiaField = marsAttribute.getMarsBia();
    // 処理モード
    IssueType issueType = getIssueType(issueTypeKey);

    // The resource bundle must be set on the MarsBia before getBiaName is called below, so that
    // field names come out in the user's language.
    marsBiaField.setResourceBundle(rb);

    StringBuilder defaultTable = new StringBuilder("<table style=\"border-collapse: collapse; width: 100%;\" border=\"1\"><tbody>");

    for (CommonAttributeDef attribute : attributes) {
      int fieldCategory = attribute.getCategory();

      // Category 1 attributes are cast to MarsBiaDef and category 3 to MarsUdaDef; attributes of
      // other categories, or not shown in the detail view, produce no cell.
      if (fieldCategory == 1) {
        MarsBiaDef marsBiaDef = (MarsBiaDef) attribute;
        if (!marsBiaDef.isInDetailView()) {
          continue;
        }

        String fieldName = marsBiaField.getBiaName(issueTypeKey, marsBiaDef.getRefNo());
        String fieldType = String.valueOf(marsBiaDef.getBiaType());
        String refNo = String.valueOf(marsBiaDef.getRefNo());

        // Attribute 6027 is rendered with field type 2 instead of its own; an attribute whose BIA
        // ref number is 6014 is omitted.
        if (marsBiaDef.getRefNo() == 6027) {
          fieldType = String.valueOf(2);
        } else if (marsBiaDef.getBiaRefNo() == 6014) {
          continue;
        }

        // Attribute 6018 expands according to the issue type's processing mode: seven labelled
        // cells in process mode, one cell with the "_S" suffix in status mode, and nothing in any
        // other mode.
        if (marsBiaDef.getRefNo() == 6018) {
          if (issueType.isIssueProcessingModeProcess()) {
            fieldName = rb.getString("wm.label.mars.flow");
            refNo += "_P_flow";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.find_task_status");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_find_task_status";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.now_state_due");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_now_state_due";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.process.executive");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_executive";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.previous_process");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_previous_process";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.previous_process_result");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_previous_process_result";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.previous_process_executed_date");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_previous_process_executed_date";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));
          } else if (issueType.isIssueProcessingModeStatus()) {
            fieldName = rb.getString("wm.label.find_task_status");
            refNo += "_S";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));
          }
        } else {
          defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));
        }
      } else if (fieldCategory == 3) {
        MarsUdaDef marsUdaDef = (MarsUdaDef) attribute;
        if (!marsUdaDef.isInDetailView()) {
          continue;
        }

        String fieldName = marsUdaDef.getUdaName();
        String fieldType = String.valueOf(marsUdaDef.getUdaType());
        String refNo = String.valueOf(marsUdaDef.getRefNo());

        // UDA cells get a "UDA_" prefix on the ref number, so UDA 3 becomes "UDA_3". Only UDA
        // cells receive chttp.
        defaultTable.append(this.setTdContent("uda", fieldName, fieldType, "UDA_" + refNo, chttp));
      }
    }

    defaultTable.append("</tbody></table>");

    return defaultTable.toString();
  }

  /**
   * 案件デフォルト印刷設定を生成する
   *
   * @param company      会社
   * @param user         ユーザ
   * @param issueTypeKey 案件種別
   * @return 案件デフォルト印刷設定
   */
  @Override
  public String generateProcessSubstitutionIssuePrintSetting(Company company, User user, int issueTypeKey) throws ServerException {
    CtuResourceBundle rb = user.getResourceBundle();
    StringBuilder html = new StringBuilder("<div class=\"issue-print\">");

    html.append("<div style=\"text-align: center\">")
            .append(rb.getString("wm.label.issue_type.process_substitution.default_print_title"))
            .append("</div>");


    MarsModule marsModule = getMarsModule(company);
    List<CommonAttributeDef> attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
    // The three arrays are parallel: index i pairs a ref number with a title and a tag name. All
    // three must keep the same length and order.
    int[] attributeRefNo = new int[]{6006, 6005, 6000, 0, 6007, 6016};
    String[] titles = new String[]{
            rb.getString("wm.label.issue_type.process_substitution.created_at"),
            rb.getString("wm.label.issue_type.process_substitution.priority"),
            rb.getString("wm.label.issue_type.process_substitution.summary"),
            rb.getString("wm.label.issue_type.process_substitution.description"),
            rb.getString("wm.label.issue_type.process_substitution.created_by"),
            rb.getString("wm.label.issue_type.process_substitution.message")
    };
    String[] tagNames = new String[]{
            rb.getString("wm.label.mars.bia_6006"),
            rb.getString("wm.label.mars.bia_6005"),
            rb.getString("wm.label.mars.bia_6000"),
            rb.getString("wm.label.issue_type.process_substitution.description"),
            rb.getString("wm.label.mars.bia_6007"),
            rb.getString("wm.label.mars.bia_6016")
    };

    for (int i = 0; i < titles.length; i++) {
      int refNo = attributeRefNo[i];
      String title = titles[i];
      String tagName = tagNames[i];

      // Uses the first attribute of the issue type with that ref number; if there is none, the row
      // is left out of the output entirely.
      Optional<CommonAttributeDef> attr = attributes.stream().filter(a -> a.getRefNo() == refNo).findFirst();

      attr.ifPresent(item -> {
        // Category 1 is marked "bia"; every other category is marked "uda".
        String categoryType = item.getCategory() == 1 ? "bia" : "uda";
        String dataAttr = "style=\"white-space: pre-wrap; display: unset; word-break: break-word;\" data-setValue=\"0\" data-type=\"content\" "
                + "data-fieldname=\"" + tagName + "\" data-fieldtype=\"" + categoryType + "\" data-fieldcoltype=\"" + item.getType() + "\" "
                + " data-refno=\"" + item.getRefNo() + "\"";

        // Each row gets an id from makePrintSettingDomId(10), and its value span holds the
        // placeholder "{tagName}" together with data attributes carrying the field name, kind,
        // column type and ref number.
        String id = makePrintSettingDomId(10);
        html.append("<div>")
                .append("<span>")
                .append(title)
                .append(":")
                .append("</span>")
                .append("&nbsp;&nbsp;")
                .append(String.format("<span id=\"%s\" %s>", id, dataAttr))
                .append(String.format("{%s}", tagName))
                .append("</span>")
                .append("</div>");
      });
    }
    // Closes the outer issue-print div opened at the start, after the title and all found rows.
    html.append("</div>");

    return html.toString();
  }

    @Override
    @Transactional
    @TransRetry
    public String updateDefaultIssuePrintSetting(Company company, User user, int issueTypeKey, String cHttp) {
        // Regenerates the issue type's default print setting and stores it in the issue type,
        // keeping its paper size and display flags; returns the stored setting, or "".
        try {
            IssueType issueType = getIssueType(issueTypeKey);
            String printSetting = generateDefaultIssuePrintSetting(company, user, issueTypeKey, cHttp);
            MarsDao.updateIssuePrintSettingByIssueTypeKey(company.getCompanyKey(), issueTypeKey, printSetting,
                    issueType.getPaperSizeSetting(), issueType.getShowAttachmentFlag(), issueType.getShowSignatureRecordFlag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map issuePrintSetting = getIssuePrintSetting(company.getCompanyKey(), issueTypeKey);
        return issuePrintSetting.get("issue_print_setting") == null ? "" : issuePrintSetting.get("issue_print_setting").toString();
    }

    @Override
    public String computeDownloadPDFFormUrl(Company company, Issue issue, boolean injectDownloadPDFFormButton) {
        if (!injectDownloadPDFFormButton) {
            return null;
        }
        Domain d = domainIF.getDomainByDomainID(company.getDomainId());
        return notifierIF.computeHttpsUrl(d) + "/mars_issue_download_pdfform?issueObjKey=" + issue.getIssueObjKey();
    }

    @Override
    public String computeDownloadWordFormUrl(Company company, Issue issue, boolean injectDownloadWordFormButton) {
        if (company.hasWordFormModule() && injectDownloadWordFormButton) {
            Domain d = domainIF.getDomainByDomainID(company.getDomainId());
            return notifierIF.computeHttpsUrl(d) + "/mars_issue_download_wordform?issueObjKey=" + issue.getIssueObjKey();
        }

        return null;
    }

    private MarsIssuePrintPreview createMarsIssuePrintPreview(Company company, User user, Issue issue, boolean injectDownloadButtons) throws ServerException {
        Map<String, Object> issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
        if (issuePrintSettingContent.get("issue_print_setting") == null || issuePrintSettingContent.get("issue_print_setting").toString().isEmpty()) {
            String issuePrintSettingString = updateDefaultIssuePrintSetting(company, user, issue.getIssueTypeKey(), "");
            issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
        }

        MarsModule marsModule = getMarsModule(company);
        MarsAttribute marsAttr = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey());

        List attributes = new ArrayList(marsAttr.getDetailAttributeOrder());

        Map<String, String> signatureContent = prepareSignatureContent(company, user.getUserKey(), issue, attributes);
        Map<String, String> imageContent = prepareImageContent(company, issue, attributes);
        TaskflowBase previousProcessState = taskFlowIF.loadLatestExecutedProcessState(company, issue.getIssueObjKey(), issue.getProcessInstanceKey());

		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		boolean isExternalProcess = taskFlowExternalIF.isProcessExternal(company.getCompanyKey(), issue.getProcessKey());

        List<Attachment> attachments = attachmentIF.getAttachments(issue.getIssueObjKey(), 10);

        String baseUrl = computeHttpsUrl(company.getDomainId());
        for (var attachment: attachments) {
            if (!attachment.getFileName().isEmpty()) {
                attachment.setContentUrl(baseUrl + "/attachment_download_attachment?attachmentObjKey=" + attachment.getAttachmentObjKey());
            }
        }

        JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(), company);
        return new MarsIssuePrintPreview(
            user.getResourceBundle(),
            issue,
            attributes,
            signatureContent,
            imageContent,
            issuePrintSettingContent,
            knowledgeRoot,
            company.hasWorkflowModule(),
            isExternalProcess,
            previousProcessState,
            computeDownloadPDFFormUrl(company, issue, injectDownloadButtons),
            computeDownloadWordFormUrl(company, issue, injectDownloadButtons),
            attachments,
            signatureRecords
        );
    }

    public String computeHttpsUrl(String domainId) {
        String baseUrl = _app.isHTTPSEnabled() ? "https://" + _app.getCommonServerName() + _app.getHttpsPortPath() :
            "http://" + _app.getCommonServerName() + _app.getHttpPortPath();
        baseUrl += "/" + domainId;

        return baseUrl;
    }

    @Override
    public String prepareIssuePreview(Company company, User user, Issue issue, boolean injectDownloadButtons) throws ServerException, IOException {
		return prepareIssuePreview(company, user, issue, injectDownloadButtons, new HashMap<>());
	}

	@Override
	public String prepareIssuePreview(Company company, User user, Issue issue, boolean injectDownloadButtons, Map<String, String> additionalConditions) throws ServerException, IOException {
		MarsIssuePrintPreview marsIssuePrintPreview = createMarsIssuePrintPreview(company, user, issue, injectDownloadButtons);
		String css = Files.readString(Paths.get(_app.getContentRootDir(), "common", "styles", "mars_print_preview.css"));

        Map<String, Object> issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
        Object template = issuePrintSettingContent.get("issue_print_setting");
        String htmlTemplate = template != null ? template.toString() : "";

        if (additionalConditions.containsKey("isPreviewMode") && "Y".equals(additionalConditions.get("isPreviewMode"))) {
            htmlTemplate = additionalConditions.getOrDefault("htmlTemplate", htmlTemplate);
        }

        htmlTemplate = prepareMultiplePageTemplate(htmlTemplate);
		return marsIssuePrintPreview.injectIssueData(htmlTemplate, css).html();
	}

	@Override
	public String prepareIssuePreviewForEmail(Company company, User user, Issue issue, String extraEmailMessage, Map<String, String> inlineImageData) throws ServerException, IOException {
		MarsIssuePrintPreview marsIssuePrintPreview = createMarsIssuePrintPreview(company, user, issue, true);
        Map<String, Object> issuePrintSettingContent = getIssuePrintSetting(company.getCompanyKey(), issue.getIssueTypeKey());
		String css = Files.readString(Paths.get(_app.getContentRootDir(), "common", "styles", "mars_print_preview.css"));
        Object template = issuePrintSettingContent.get("issue_print_setting");
        String htmlTemplate = template != null ? template.toString() : "";

        CtuResourceBundle rb = user.getResourceBundle();
		Map<String, String> extraMessages = Map.of(
			rb.getString("wm.label.mail_contents"), extraEmailMessage
		);

        htmlTemplate = prepareMultiplePageTemplate(htmlTemplate);
        return marsIssuePrintPreview.injectIssueDataForEmail(htmlTemplate, css, extraMessages, inlineImageData).html();
	}

    // A JSON array of pages is joined with page breaks; anything else is used as plain HTML.
    private String prepareMultiplePageTemplate(String htmlTemplate) {
        try {
            var templates = new JSONArray(htmlTemplate);
            var ret = new StringBuilder();
            templates.forEach(template -> {
                if (ret.length() > 0) {
                    ret.append("<p style=\"page-break-before: always;\">&nbsp;</p>");
                }
                ret.append(((JSONObject)template).optString("content", ""));
            });

            return ret.toString();
        } catch (JSONException e) {
            return htmlTemplate;
        }
    }

    public static String makePrintSettingDomId(int lengthAmount) {
        String SALT_CHARS = "123456789";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();

        while (salt.length() < lengthAmount) {
            int index = (int) (rnd.nextFloat() * SALT_CHARS.length());
            salt.append(SALT_CHARS.charAt(index));
        }

        return salt.toString();
    }

    public static  String setTdContent(String fieldCategory, String fieldName, String fieldType, String refNo, String cHttp){
        String dataAttr = " data-setValue=\"0\" data-type=\"content\" data-fieldname=\"" + fieldName + "\" data-fieldtype=\"" + fieldCategory + "\" data-fieldcoltype=\"" + fieldType + "\"  data-refno=\"" + refNo + "\"";
        String trId = MarsIFImpl.makePrintSettingDomId(10);
        String insertContentStr = "<span id=\"" + MarsIFImpl.makePrintSettingDomId(10) + "\" " + dataAttr + " >{" + fieldName + "}</span>";
        if(fieldCategory.equals("uda")){
            if (fieldType.equals("15")){
                insertContentStr = "<img id=\"" + MarsIFImpl.makePrintSettingDomId(10) + "\" width=\"400px\" height=\"200px\" src=\" " + cHttp + "/include/issue-print-setting/uda_img.png\" " + dataAttr + ">";
            }else if (fieldType.equals("16")) {
                insertContentStr = "<img id=\"" + MarsIFImpl.makePrintSettingDomId(10) + "\" width=\"200px\" height=\"200px\" src=\" " + cHttp + "/include/issue-print-setting/uda_img.png\" " + dataAttr + ">";
            }
        }
        String result = "<tr id=\"tr_" + trId + "\"><td id=\"td_" + MarsIFImpl.makePrintSettingDomId(10) + "\" data-trId=\"tr_" + trId + "\" data-tdNo=\"1\" ><span id=\"" + refNo + "_" + MarsIFImpl.makePrintSettingDomId(10) + "\" data-type=\"label\" data-fieldName=\"" + fieldName + "\" data-refno=\"" + refNo + "\" >" + fieldName + "</span></td><td id=\"td_" + MarsIFImpl.makePrintSettingDomId(10) + "\" data-trId=\"tr_" + trId + "\" data-tdNo=\"2\" >" + insertContentStr + "</td></tr>";
        return result;
    }

    @Override
    public WebContext prepareIssuePrintPreviewWebContext(Domain domain, Company company, User user) throws Exception {
        Broker broker = Broker.getBroker();
        WebContext cont = new WebContext(broker);
        cont.put("Company", company);
        cont.put("FS", new FormSetting());
        cont.put("RB", user.getResourceBundle());
        cont.put("Application", _app);
        cont.put("AppConstants", AppConstants.getInstance());

        String http = notifierIF.computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = notifierIF.computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setCHTTP(cont, https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, user.getResourceBundle());
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, company.getHttpLanguage());

        LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
        cont.put("LicenseKey", _licenseKey);

        return cont;
    }

    @Override
    public List<IssueTypeGroup> getIssueTypesGroup(int companyKey) {
        return MarsDao.loadIssueTypesGroupByCompany(companyKey);
    }

    @Override
    public Map<Integer, String[]> getIssueTypesGroupContainIssueTypeNameMap(int companyKey) {
        List<IssueTypeGroup> issueTypeGroupList = MarsDao.loadIssueTypesGroupByCompany(companyKey);
        Map<Integer, String[]> issueTypeGroupRelateList = new HashMap<>();

        for (IssueTypeGroup itg : issueTypeGroupList) {
            int groupKey = itg.getIssueTypeGroupKey();
            List<String> relateIssueTypeNameList = getIssueTypesNameByIssueTypesGroupKey(companyKey, groupKey);
            String[] relateIssueTypeNameAry = new String[relateIssueTypeNameList.size()];
            relateIssueTypeNameList.toArray(relateIssueTypeNameAry);

            issueTypeGroupRelateList.put(groupKey, relateIssueTypeNameAry);
        }
        return issueTypeGroupRelateList;
    }

    @Override
    public List<String> getIssueTypesNameByIssueTypesGroupKey(int companyKey, int issueTypesGroupKey) {
        return MarsDao.loadIssueTypesByIssueTypesGroupKey(companyKey, issueTypesGroupKey);
    }

    @Override
    public boolean isIssueTypeGroupNameDuplicate(int issueTypeGroupKey, String newGroupName, int companyKey, int userKey) {
        Company company;
        try {
            company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            newGroupName = newGroupName.trim().toLowerCase();
            for (IssueTypeGroup typeGroup : getIssueTypesGroup(companyKey)) {
                String compareGroupName = typeGroup.getIssueTypeGroupName().trim().toLowerCase();
                if (newGroupName.equals(rb.getString("wm.label.default.issue_type_group").toLowerCase()) && compareGroupName.length() == 0) {
                    return true;
                }
                if (newGroupName.equals(compareGroupName)
                        && issueTypeGroupKey != typeGroup.getIssueTypeGroupKey()) {
                    return true;
                }
            }
        } catch (ServerException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

	@Override
	public void updateIssueTypeGroupSortOrder(int companyKey, List<Map<String, Object>> sortList) {
	    MarsDao.updateIssueTypeGroupSortOrder(companyKey, sortList);
	}

    @Override
    public List<IssueTypeMenuGroup> getIssueTypeMenuGroups(int companyKey, int projObjKey) {
        return MarsDao.loadIssueTypeMenuGroups(companyKey, projObjKey);
    }

    @Transactional
    @TransRetry
    @Override
    public int insertIssueTypeMenuGroup(int companyKey, int projObjKey, String menuGroupName) {
        return MarsDao.insertIssueTypeMenuGroup(companyKey, projObjKey, menuGroupName);
    }

    @Transactional
    @TransRetry
    @Override
    public void updateIssueTypeMenuGroupName(int companyKey, int projObjKey, int menuGroupKey, String menuGroupName) {
        MarsDao.updateIssueTypeMenuGroupName(companyKey, projObjKey, menuGroupKey, menuGroupName);
    }

    @Transactional
    @TransRetry
    @Override
    public void updateIssueTypeMenuGroupSortOrder(int companyKey, int projObjKey, List<Map<String, Object>> sortList) {
        MarsDao.updateIssueTypeMenuGroupSortOrder(companyKey, projObjKey, sortList);
    }

	
	@Override
	@Transactional
	public void deleteIssueTypeMenuGroup(int coKey, int projObjKey, int menuGroupKey) throws ServerException {
		MarsDao.deleteIssueTypeMenuGroup(coKey,projObjKey,menuGroupKey);
	}

	@Override
	public int countEnabledIssueTypesInMenuGroup(int coKey, int projObjKey, int menuGroupKey) {
		return MarsDao.countEnabledIssueTypesInMenuGroup(coKey, projObjKey, menuGroupKey);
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

	@Override
	public int insertIssueTypeGroup(int coKey, String groupName){
	    // Takes the next sort order before inserting so the new group is placed after existing
	    // ones, then looks the key up by name because the insert call does not return it.
	    int sort_order = MarsDao.getNextIssueTypeGroupSortOrder(coKey);
	    MarsDao.insertIssueTypeGroup(coKey, groupName, sort_order);
	    return MarsDao.getIssueTypeGroupIDByGroupName(coKey, groupName);
	 }

    @Override
    public void insertIssueTypeGroup(int coKey, String groupName, int sort_order){
      MarsDao.insertIssueTypeGroup(coKey, groupName, sort_order);
   }

    /** Get Next Issue Type Group Sort Order */
    @Override
    public int getNextIssueTypeGroupSortOrder(int coKey) {	
        return MarsDao.getNextIssueTypeGroupSortOrder(coKey);	
     }

    @Override
    public void deleteIssueTypeGroup(int coKey, int groupKey){
	    MarsDao.deleteIssueTypeGroup(coKey, groupKey);
	}

	 /** Get IssueType By IssueType Group Key */
    @Override
    public List<IssueType> getIssueTypesByGroup(int coKey, int groupKey) {	
        return MarsDao.getIssueTypesByGroup(coKey, groupKey);	
     }

    /** Get IssueType Group By IssueType Group Key */
    @Override
    public Map<String,Object> getIssueTypesGroupByGroupKey(int coKey, int groupKey) {	
        return MarsDao.getIssueTypesGroupByGroupKey(coKey, groupKey);	
     }

    @Override
    @Transactional
    public void updateIssueTypeGroupName(int coKey, int groupKey, String groupName){
        MarsDao.updateIssueTypeGroupName(coKey, groupKey, groupName);
    }

    /** Insert New IssueType To Group */
    @Override
    @Transactional
    public void insertNewIssueTypeToGroup(int coKey, int groupKey, int issueTypeKey){
        MarsDao.insertNewIssueTypeToGroup(coKey, groupKey, issueTypeKey);
    }

	/**
	 * Moves the given issue types from currentGroupKey to moveToGroupKey. If no project uses them,
	 * only the group relation changes. Otherwise every affected project's types are relinked and
	 * then appended to the end of the target group in that project.
	 */
	@Override
	@Transactional
	public void issueTypeListMoveGroup(Integer[] tmpIssueTypeList, int currentGroupKey, int moveToGroupKey, int companyKey) {
		try
		{
			// Arrays.asList wraps the array in a fixed-size list; a null element fails on unboxing
			// in the int loops below.
			List<Integer> issueTypeList = Arrays.asList(tmpIssueTypeList);
			List<ProjIssueType> projOfissueTypeList = this.MarsDao.getProjOfIssueTypeList(companyKey, issueTypeList);
			// No project uses these types, so each type is relinked once and the method returns,
			// skipping resequencing because that step needs a project key.
			if(projOfissueTypeList.size() == 0)
			{
				for (int issueTypeKey : issueTypeList)
				{
					// updateIssueTypeGroupRelationMoveType, called through the TransRetry advice
					// Each issue type gets its own retry-advised call rather than one batched
					// update.
					updateIssueTypeGroupRelationMoveType(currentGroupKey, moveToGroupKey, issueTypeKey);
				}
				return;
			}
			// The relink call takes no project key, so a type used by several projects is relinked
			// once per project entry. If two entries share a project key, that project's types are
			// appended again, each time one past the current highest.
			for (ProjIssueType projIssueTypeObj : projOfissueTypeList)
			{
				int projObjKey = projIssueTypeObj.getProjObjKey();
				// Types are handled in the order this call returns, and appending them one at a
				// time keeps that order in the target group.
				List<ProjIssueType> orderProjIssueTypeList = this.MarsDao.getSeqOrderByIssueTypeListInProj(companyKey, projObjKey, issueTypeList);
				for (ProjIssueType orderProjIssueTypeListObj : orderProjIssueTypeList)
				{
					int currentIssueTypeKey = orderProjIssueTypeListObj.getIssueTypeKey();
					// The archived flag is passed on so the new sequence number is taken among
					// types carrying the same flag.
					String currentIssueTypeArchivedFlag = orderProjIssueTypeListObj.getIsArchivedFlag();

					// updateIssueTypeGroupRelationMoveType, called through the TransRetry advice
					// For each type the relink runs before its resequencing call.
					updateIssueTypeGroupRelationMoveType(currentGroupKey, moveToGroupKey, currentIssueTypeKey);

					// updateIssueTypeSeqInProj, called through the TransRetry advice
					updateIssueTypeSeqInProj(companyKey, currentIssueTypeKey, moveToGroupKey, projObjKey, currentIssueTypeArchivedFlag);
				}
			}
		}
		catch (Throwable e)
		{
			// Any Throwable, checked or not, is handed to rethrow$, and whatever that returns is
			// thrown.
			throw rethrow$(e);
		}
	}

	/**
	 * Delegates straight to the DAO; transaction and retry behaviour come only from the advice
	 * around its callers.
	 */
	@Override
	@Transactional
	public void updateIssueTypeGroupRelationMoveType(int originIssueTypeGroupKey, int moveToIssueTypeGroupKey, int issueTypeKey) {
		this.MarsDao.updateIssueTypeGroupRelationMoveType(originIssueTypeGroupKey, moveToIssueTypeGroupKey, issueTypeKey);
	}

    @Override
    public boolean isIssueTypeCodingNoDuplicate(int issueTypeKey, String codingNo, int coKey)
    {
    	// Trimming and lowercasing both sides makes " AB1" and "ab1" count as the same coding
    	// number.
    	codingNo = codingNo.trim().toLowerCase();
    	// Archived issue types are included, so a number held by an archived type still counts as
    	// taken.
    	List<IssueType> issueTypeList = getIssueTypesContainArchived(coKey);
    	for(IssueType it : issueTypeList){
    		String tmpCodingNo = it.getIssueTypeCodingNo().trim().toLowerCase();
    		// Skipping the type's own key lets an edit keep its current number; e.g. key 5 saving
    		// "ab1" while only key 5 holds "AB1" returns false.
    		if(codingNo.equals(tmpCodingNo) && issueTypeKey != it.getIssueTypeKey()){
    			return true;
    		}
    	}
    	return false;
    }

    /** Load ProjIssueTypes of unarchived issue types By Group Key */
	@Override
	public List<ProjIssueType> loadAllProjIssueTypesByGroupKey(int coKey, int projObjKey, int issueTypeGroupKey, boolean isTaskFlowEnabled, String subWhereClause){
		List<ProjIssueType> types;
		// Both branches add the unarchived filter to the caller's clause; without task flow, types
		// whose processing_mode is 'P' are also excluded. The caller's fragment must therefore
		// accept a trailing AND condition.
		if(isTaskFlowEnabled)
			types = MarsDao.loadAllProjIssueTypesByGroupKey(coKey, projObjKey, issueTypeGroupKey, subWhereClause+" AND i.is_archived_flag = 'N' ");
		else
			types = MarsDao.loadAllProjIssueTypesByGroupKey(coKey, projObjKey, issueTypeGroupKey, subWhereClause+" AND i.is_archived_flag = 'N' AND i.processing_mode != 'P' ");
		return types;
	}

	/**
	 * Sets the type's sequence in the project to one past the number the DAO reports for the new
	 * group; for example, a reported 7 makes the type 8.
	 */
	@Override
	@Transactional
	public void updateIssueTypeSeqInProj(int companyKey, int issueTypeKey, int newGroupKey, int projKey, String archivedFlag) {
		int lastSeqNoInGroupWithArchivedFlag = this.MarsDao.getSeqNoDescInGroupWithArchivedFlag(companyKey, projKey, archivedFlag, newGroupKey, issueTypeKey);
		this.MarsDao.updateIssueTypeSeqInProj(companyKey, projKey, issueTypeKey, (lastSeqNoInGroupWithArchivedFlag + 1));
	}

    @Override
    public IssueTypeGroup getIssueTypeGroupByIssueTypeKey(int coKey, int issueTypeKey){
    	return MarsDao.getIssueTypeGroupByIssueTypeKey(coKey, issueTypeKey);
	}

    /** Load All Unarchived ProjIssueTypeGroup */
	@Override
	public List<IssueTypeGroup> getUnarchivedProjIssueTypeGroup(int coKey, int projObjKey, boolean isTaskFlowEnabled){
		List<IssueTypeGroup> groups;
		if(isTaskFlowEnabled) { 
			groups = MarsDao.loadUnarchivedProjIssueTypeGroups(coKey, projObjKey);
		} else {
			groups = MarsDao.loadUnarchivedProjIssueTypeGroupWithProcessType(coKey, projObjKey);
		}
		return groups;
	}

	/** Gets ProjIssueTypeByProjKey&ParentObjKey */
	@Override
	public List<IssueType> getIssueTypeByProjParentObjKey(int coKey, int pjKey, int parentObjKey, boolean isTaskFlowEnabled) {	
		return MarsDao.getIssueTypeByProjParentObjKey(coKey, pjKey, parentObjKey, isTaskFlowEnabled);	
	}

	/** Update Is Show Task Setting */
	@Override
	public void updateIsShowTask(int coKey, int projObjKey, int issueTypeKey, String insertFlag, int pjIssueTypeKey){	
		MarsDao.updateIsShowTask(coKey, projObjKey, issueTypeKey, insertFlag, pjIssueTypeKey);	
	}

	 /** Get ProjIssue By Group */
    @Override
    public List<IssueType> getProjIssueTypeByGroup(int coKey, int pjKey, int groupKey, boolean isTaskFlowEnabled) {	
        // Only rows where both the project link and the issue type itself are unarchived are
        // returned.
        return MarsDao.getProjIssueTypeByGroup(coKey, pjKey, groupKey, isTaskFlowEnabled, " AND pme.is_archived_flag = 'N' AND it.is_archived_flag = 'N' ");	
     }

    /** Insert Is Show Task Setting */
    @Override
    public void insertIsShowTask(int coKey, int projObjKey, int issueTypeKey, String insertFlag, int pjIssueTypeKey){	
    	MarsDao.insertIsShowTask(coKey, projObjKey, issueTypeKey, insertFlag, pjIssueTypeKey); 	
     }

    /** Gets ProjIssueType Count Of Show Setting */
    @Override
    public int getProjIssueTypeCountOfShowSetting(int coKey, int projObjKey, int issueTypeKey, String insertFlag, int pjIssueTypeKey){
    	return MarsDao.getProjIssueTypeCountOfShowSetting(coKey, projObjKey, issueTypeKey, insertFlag, pjIssueTypeKey);
    }

	/**
	 * 匯出IssueType 的XML 檔
	 * 
	 * @param company
	 * @param issueTypeKey
	 * @param cont
	 * @return path of the exported XML file, or null if issueTypeKey is 0
	 */
	@Override
	public String getXMLFileForDownload(Company company, int issueTypeKey, Context cont) throws ServerException{
		// A key of 0 means nothing to export, and the caller receives null instead of a path.
		if (issueTypeKey == 0)
			return null;
		
		String basePath = companyIF.getCompanyBaseDir(company);
		String pathString = basePath + "/issueType";
		File fileUtil = new File(pathString);
		// mkdir creates only one level, so the company base directory must already exist for
		// issueType and then export to be created.
		if (!fileUtil.exists()) {
			fileUtil.mkdir();
		}
		pathString = pathString + "/export";
		File fileUtil2 = new File(pathString);
		if (!fileUtil2.exists()) {
			fileUtil2.mkdir();
		}
		
		IssueType issueType = getIssueType(issueTypeKey);
		// The file is named after the key read back from the loaded issue type, matching the name
		// exportIssueTypeDataAsXMLFiles writes.
		pathString = pathString + "/" + issueType.getIssueTypeKey() + ".xml";
		File file = new File(pathString);
		// Removing any earlier export first means the returned path never points to a stale file
		// if the new write fails before creating it.
		if(file.exists()){
			 file.delete();
		}
	    exportIssueTypeDataAsXMLFiles(company, issueType, cont);
	    return pathString;
	}

	
	/**
	 * Uses String.replaceAll, so target is read as a regular expression; the "<" and ">" passed
	 * here have no special meaning in regex.
	 */
	private static String checkAndReplaceAll(String inputString, String target, String replaceWith) {
		if(inputString.contains(target)){
			inputString = inputString.replaceAll(target, replaceWith);
		}		
		return inputString;
	}

	
	/**
	 * True when checkedString does not begin at sIndex, including when too few characters remain
	 * for it; e.g. at the & of "a&lt;" a check for "&lt;" fits and matches, so the result is
	 * false.
	 */
	private static boolean checkIfNotSpecificCharacter(int sIndex, int length, int checkLength, String inputString, String checkedString){
		return sIndex + checkLength > length || (sIndex + checkLength <= length &&  !inputString.substring(sIndex, sIndex+checkLength).equals(checkedString));
	}

	private void exportIssueTypeDataAsXMLFiles(Company company, IssueType issueType, Context cont) throws ServerException {

		// A null issue type produces no file and no error.
		if (issueType == null)
			return;

		HttpLanguage lang = HttpLanguage.getTAIWANUTF();

		// The loaded definitions are filtered in memory to those whose parentObjKey equals the
		// exported issue type's key.
		List biaDefList = MarsBiaDefDao.loadMarsBiaDefs(company.getCompanyKey(), 1).stream().filter(_biaDef->{
			return _biaDef.getParentObjKey() == issueType.getIssueTypeKey();
		}).collect(Collectors.toList());
		
		List<MarsUdaDef> udaDefList = MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueType.getIssueTypeKey(), 1);

		String regexStr = "<";
		String replaceStr = "&lt;";
		String regexStr2 = ">";
		String replaceStr2 = "&gt;";
		String regexStr3 = "&";
		String replaceStr3 = "&amp;";
		String target = "`";
		String replaceWith = "&apos;";
		String quote = "\"";
		String replaceQuote = "&quot;";
		// Each length is how many characters a known entity spans from its &, which
		// checkIfNotSpecificCharacter compares against.
		int amountOfString = regexStr3.length();
		int replaceAmountOfString = "&lt;".length();
		int replaceAmountOfString2 = "&gt;".length();
		int replaceAmountOfString3 = "&amp;".length();
		int replaceAmountOfString4 = "&apos;".length();
		int replaceAmountOfString5 = "&quot;".length();

		for (MarsUdaDef udaDef : udaDefList) {
			// Only type 17 definitions have their udaAttr4 JSON rewritten; all other definitions
			// reach the template unchanged.
			if (udaDef.getUdaType() == 17) {
				
				// 拿到 UDA 內容
				UdaMultiLayerSelection udaContentCopied = new UdaMultiLayerSelection(new JSONObject(udaDef.getUdaAttr4()));
				
				for (JSONObject node : udaContentCopied.getObjKeyNodeMapping().values()) {
					String tmpString = node.getString("value");
					// Angle brackets are replaced first, so the & they introduce already belongs
					// to an entity and is kept by the loop below.
					tmpString = checkAndReplaceAll(tmpString, regexStr, replaceStr);
					tmpString = checkAndReplaceAll(tmpString, regexStr2, replaceStr2);
					
					int length = tmpString.length();
					StringBuilder sb = new StringBuilder();
					/*
					 * 用另一個 for 來判斷是否要將其字符取代:
					 * 只有不屬於既有實體的 & 才轉成 &amp;
					 */
					for (int i = 0; i < length; i++) {
						// Reads one character at a time, since amountOfString is the length of
						// "&".
						String tmpString2 = tmpString.substring(i, (i + amountOfString));
						if (tmpString2.equals(regexStr3)) {

							boolean flag1 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString, tmpString, replaceStr);
							boolean flag2 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString2, tmpString, replaceStr2);
							boolean flag3 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString3, tmpString, replaceStr3);
							boolean flag4 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString4, tmpString, replaceWith);
							boolean flag5 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString5, tmpString, replaceQuote);

							// An & is turned into &amp; only when none of the five entities starts
							// at it. For example, "a<b & c" becomes "a&lt;b & c" and then "a&lt;b
							// &amp; c", and an existing "&amp;" in the stored value is left as it
							// is.
							sb.append(((flag1 && flag2) && flag3 && flag4 && flag5) ? replaceStr3 : regexStr3);
						} else {
							sb.append(tmpString2);
						}
					}
					tmpString = sb.toString();
					// Writes the escaped text back into the node, which belongs to
					// udaContentCopied, so the change takes effect when that object is serialised
					// below.
					node.put("value",tmpString);
				}
				// Replaces the definition's attribute with the escaped JSON so that the template
				// sees escaped values.
				udaDef.setUdaAttr4(udaContentCopied.toString());
			}
		}

		cont.put("issueType", issueType);
		@SuppressWarnings("rawtypes")
		Map valueMap = MarsDao.getIssuePrintSettingByIssueTypeKey(company.getCompanyKey(), issueType.getIssueTypeKey());

		// The map key paper_size_setting is exposed to the template under the name
		// pagerSizeSetting.
		cont.put("issuePrintSetting", valueMap.get("issue_print_setting"));
		cont.put("pagerSizeSetting", valueMap.get("paper_size_setting"));
		cont.put("biaDefs", biaDefList);
		cont.put("udaDefs", udaDefList);
		    
		List issueStates = getIssueStates(issueType.getIssueTypeKey());
		cont.put("issueStateDefs", issueStates);
		  
		List issuePriorities = getIssuePrioritiesIncludeArchived(company.getCompanyKey(), issueType.getIssueTypeKey());
		cont.put("priorities", issuePriorities);
		try {
			// The export directory is checked again here because this method may run without
			// getXMLFileForDownload having created it.
			String issueTypePath = companyIF.getCompanyBaseDir(company) + "/issueType/export/";

			File tmpFile = new File(issueTypePath);
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			createXMLFile(issueTypePath, "xml/issue_type.wm", issueType.getIssueTypeKey() + ".xml", cont, lang);
		} catch (IOException ioe) {
			throw new ServerException(ioe);
		}
	}

	    
	private void createXMLFile(String tmpPath, String xmlTemplate, String tmpFileName, Context cont, HttpLanguage lang) throws IOException, ServerException {
		// The template is fully rendered before the file is opened, so a rendering failure leaves
		// no partial file behind.
		String outputString = notifierIF.writeTemplateToString(xmlTemplate, cont);
		BufferedWriter bw = null;

		try {
		    FileOutputStream fos = new FileOutputStream(tmpPath + "/" + tmpFileName);
		    // Encoding comes from the HttpLanguage passed in, which the export always sets to the
		    // TAIWANUTF language.
		    OutputStreamWriter osw = new OutputStreamWriter(fos, lang.getEncoding());
		    bw = new BufferedWriter(osw);
		    bw.write(outputString);
		} finally {
			// Closing the BufferedWriter flushes the buffered text to the file; closeQuietly
			// suppresses any error raised while closing.
			IOUtils.closeQuietly(bw);
		}
	}

   
	    
	/** Deletes the files directly in the directory, then the directory itself. */
	private void deleteTempXmlDir(File dir) {
		if (!dir.exists()) {
			return;
		}

		// Only regular files are deleted; subdirectories are left in place, so if any remain the
		// final delete cannot remove the directory.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File tmp = files[i];
			if (tmp.isFile()) {
			    tmp.delete();
			}
		}
		dir.delete();
	}

    
    /** 根據issue type 取得該issue type 對應到的issue */
    @Override
    public List<Issue> getProjIssueByIssueTypeKey(int company, int projObjKey, int modObjKey, int issueTypeKey, String whereClause){
    	// The whereClause is passed through unchanged, so any extra filtering is entirely up to
    	// the caller.
    	return MarsDao.getProjIssueByIssueTypeKey(company, projObjKey, modObjKey, issueTypeKey, whereClause);
    }

	/**
	 * Pure delegation to the DAO, with no caching or argument checks at this level.
	 */
	@Override
	public int getProjIssueTypeCountOfStatusKey(
		int pCompanyKey, int pProjObjKey, int pTaskKey, int pIssueTypeKey, int pStatusKey)
	{
		return MarsDao.getProjIssueTypeCountOfStatusKey(pCompanyKey, pProjObjKey, pTaskKey, pIssueTypeKey, pStatusKey);
	}

	@Override
	public List<IssueStateDef> loadIssueStateDefsOrderByDefine(int pIssueTypeKey, String pIssueStateOrder)
	{
		return MarsDao.loadIssueStateDefsOrderByDefine(pIssueTypeKey, pIssueStateOrder);
	}

	@Override
	public int getIssueStateDefCount(int pIssueStateKey)
	{
		return MarsDao.getIssueStateDefCount(pIssueStateKey);
	}

	/**
	 * fillRelatedIssueFormSetting unboxes the udaRefNoFrom and udaRefNoTo entries of every
	 * returned map to int. Each mapping therefore has to carry both keys with non-null values.
	 */
	@Override
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFields(
		int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo)
	{
		return MarsDao.getRelatedIssueAutoFilledFields(companyKey, issueTypeKeyFrom, issueTypeKeyTo);
	}

	/**
	 * Persists the mapping list for the company and issue type pair. Every auto-fill reads it back
	 * through getRelatedIssueAutoFilledFields, so a change takes effect on the next fill.
	 */
	@Override
	public void saveRelatedIssueAutoFilledFields(
		int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo, List<Map<String, Integer>> autoFilledFields)
	{
		MarsDao.saveRelatedIssueAutoFilledFields(companyKey, issueTypeKeyFrom, issueTypeKeyTo, autoFilledFields);
	}

	/**
	 * Builds a filler that copies the value to a single key. A null value becomes an empty string,
	 * so the key is always written when this filler runs.
	 */
	private static FormSettingAutoFiller createTextFormSettingAutoFiller(String key) {
		return (__, ___, ____, fs, value) -> fs.put(key, value == null ? "" : value);
	}

	/**
	 * Builds a filler that parses the value with three patterns in turn. On success it writes the
	 * formatted date to dateKey+"0", and hour and minute to dateKey+"1" and dateKey+"2" when the
	 * input had a time. With supportTimestamp true and a date-only input, the current hour and
	 * minute are written instead.
	 */
	private static FormSettingAutoFiller createDateFormSettingAutoFiller(
		String dateKey, boolean supportTimestamp)
	{
		return (__, ___, ____, fs, value) -> {
			// The pattern with a time is tried first because SimpleDateFormat.parse stops after
			// the date part. A value with a time would otherwise match the date-only pattern and
			// lose its hour and minute. Compact input without dashes fails the first two patterns
			// and reaches the last.
			List<String> dfList = List.of("yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd");
			// Parallel to dfList: entry i tells whether pattern i carries hour and minute.
			List<Boolean> hasTimestamp = List.of(true, false, false);
			// ts stays null until a pattern succeeds. A null value makes parse throw, the
			// exception is swallowed, and so a null input writes nothing.
			Timestamp ts = null;
			boolean setTimestampToOutput = false;
			for(int i = 0; i < dfList.size(); i++) {
				try {
					DateFormat df = new SimpleDateFormat(dfList.get(i));
					ts = new Timestamp(df.parse(value).getTime());
					setTimestampToOutput = hasTimestamp.get(i);
				} catch (Exception ignored) {
					// do nothing
				}
				// Stop at the first successful pattern so that setTimestampToOutput reflects the
				// pattern that actually parsed.
				if(ts != null)
					break;
			}

			if(ts != null) {
				// Suffix 0 gets CtuUtil.formatDate of the timestamp. Suffixes 1 and 2 get the hour
				// of day (0 to 23) and the minute as unpadded numbers, so nine o'clock is written
				// as "9", not "09".
				fs.put(dateKey + "0", CtuUtil.formatDate(ts));
				// Calendar.getInstance uses the same default time zone as the SimpleDateFormat
				// that parsed the value, so the hour read back matches the hour in the input.
				Calendar c = Calendar.getInstance();
				c.setTime(ts);
				if(setTimestampToOutput) {
					fs.put(dateKey + "1", c.get(Calendar.HOUR_OF_DAY) + "");
					fs.put(dateKey + "2", c.get(Calendar.MINUTE) + "");
				} else {
					if(supportTimestamp) {
						// The input had no time, so the current time of day is used, because a
						// field that supports a timestamp needs an hour and a minute.
						c.setTime(new Date());
						fs.put(dateKey + "1", c.get(Calendar.HOUR_OF_DAY) + "");
						fs.put(dateKey + "2", c.get(Calendar.MINUTE) + "");
					}
				}
			}
		};
	}

	/**
	 * Any failure of the lookup, not only an unknown ID, becomes null. Callers treat errors and
	 * unknown IDs alike and move on to the next candidate.
	 */
	private User getUserByUserId(Company company, String userID) {
		try {
			return userIF.getUserByUserID(company, userID);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes four keys, each built as keyAfterPrefix + part + keySuffix. For "owner" and "_0"
	 * these are owner_key_0 (user key), owner_key_show_0 ("name (id)"), owner_org_show_0 and
	 * owner_org_show_hidden_0 (org key). user must not be null.
	 */
	private static void setFormSettingUserValue(
		FormSetting<?> formSetting, String keyAfterPrefix, String keySuffix, User user)
	{
		formSetting.put(keyAfterPrefix + "_key" + keySuffix, user.getUserKey() + "");
		formSetting.put(
			keyAfterPrefix + "_key_show" + keySuffix,
			String.format("%s (%s)", user.getUserName(), user.getUserID())
		);
		formSetting.put(keyAfterPrefix + "_org_show" + keySuffix, user.getOrg());
		formSetting.put(keyAfterPrefix + "_org_show_hidden" + keySuffix, user.getOrgKey() + "");
	}

	/**
	 * Builds a filler for a comma-separated list of user IDs. The first ID that resolves wins and
	 * is written with an empty suffix, and if none resolves nothing is written. Example: for "a,b"
	 * where only b exists, b's details are written.
	 */
	private static FormSettingAutoFiller createUserIDFormSettingAutoFiller(String keyAfterPrefix) {
		return (marsIF, company, targetIssueTypeKey, fs, value) -> {
			if(value == null) return;
			// Entries are not trimmed, so in "a, b" the second lookup is for " b" with its leading
			// space.
			String[] split = value.split(",");
			for(String userID : split) {
				User user = marsIF.getUserByUserId(company, userID);
				if (user != null) {
					setFormSettingUserValue(fs, keyAfterPrefix, "", user);
					break;
				}
			}
		};
	}

	/**
	 * RefNos 0 through 199 are issue UDAs. Every other refNo, including the negative virtual ones,
	 * is handled as a built-in attribute.
	 */
	@Override
	public boolean isIssueUDA(int refNo)
	{
		return refNo < 200 && refNo >= 0;
	}

	/**
	 * Only 6010, 6011 and 6012 are mapped, to plan start, plan finish and actual finish. Any other
	 * ID, or a null timestamp, yields an empty string rather than null.
	 */
	public String retrieveIssueDateBiasForAutoFill(Issue issue, int autoFillIssuePropertyID) {
		Timestamp bia = null;
		switch(autoFillIssuePropertyID) {
			case 6010:
				bia = issue.getPlanStart();
				break;
			case 6011:
				bia = issue.getPlanFinish();
				break;
			case 6012:
				bia = issue.getActualFinish();
				break;
		}
		if(bia != null) {
			// Only the date is kept; the time of day is dropped, using the default time zone.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(bia);
		}
		return  "";
	}

	/**
	 * Maps a node of one multi-layer selection UDA to a node of another. The source node's value
	 * path is read as a comma-separated list, and leading entries that are absent from the
	 * target's first layer are dropped. The remaining entries are then walked down the target tree
	 * one layer per entry. The result is the objKey of the last matched node, or an empty string
	 * when the walk fails.
	 */
	public String getMutliLayerSelectionAutoFill(String uda_value_from, int issueTypeKey, MarsUdaDef src, MarsUdaDef tgt) {
		UdaMultiLayerSelection tree_from = UdaMultiLayerSelection.getNodesAsTree(
			src.getCompanyKey(), issueTypeKey, new JSONObject(src.getUdaAttr4()));
		// uda_value_from must be a numeric node objKey. parseInt throws on anything else,
		// including null, and the caller swallows that exception, which leaves the key unchanged.
		String target_value = tree_from.getValueListFromNodeObjKey(
			Integer.parseInt(uda_value_from));
		
		List<String> target_value_list = Arrays.stream(target_value.split(","))
			.collect(Collectors.toList());
		
		UdaMultiLayerSelection tree_to = UdaMultiLayerSelection.getNodesAsTree(
			tgt.getCompanyKey(), issueTypeKey, new JSONObject(tgt.getUdaAttr4()));
		
		// A target tree with no first layer cannot hold any value, so nothing is filled.
		List<JSONObject> first_layer_update = tree_to.getNodesOfCertainLevel(1);
		if(first_layer_update == null) {
			return "";
		}
			
		
		// Example: path "A,B,C" with a target first layer holding B is trimmed to "B,C". If no
		// entry matches, trimming stops at the last entry, which then has to match in the first
		// layer or the walk fails.
		List<String> first_layer_values_update = first_layer_update
			.stream()
			.map(node -> node.getString("value"))
			.collect(Collectors.toList());

		// drop leading values that do not exist in the first layer of the target tree
		while(first_layer_values_update.contains(target_value_list.get(0)) == false &&
			target_value_list.size() > 1) {
			// remove first node
			target_value_list.remove(0);
		}

		
		// loop to add layer
		JSONArray layers = tree_to.getLayers(); 
		// curTargetNode tracks the deepest matched node. getNode turns false when the walk has to
		// stop early.
		JSONObject curTargetNode = null;
		boolean getNode = true;
		for (int i = 0; i < target_value_list.size(); i++) {
			String v = target_value_list.get(i);
			// deal with if child node empty
			if (tree_to.getChildNodes().length() == 0){
				// Reaching a leaf while more than one entry remains rejects the fill. Reaching a
				// leaf at the final entry stops the walk and keeps the node already matched, so
				// that final entry is ignored.
				if(i != target_value_list.size() -1){
					getNode = false;
				}
				break;
			}
			try{
				// Any exception from the child lookup or from writing into the returned node
				// abandons the walk with no result.
				curTargetNode = UdaMultiLayerSelection.getChildNodeByValue(tree_to.getChildNodes(), v);
				// The root's layers array is copied onto each matched child, so every subtree
				// wrapper carries the same layer definitions as the root.
				curTargetNode.put("layers", layers);
				tree_to = new UdaMultiLayerSelection(curTargetNode);
			}catch(Exception e){
				getNode = false;
				break;
			}
			
		}
		// Example with tree B→C where C is a leaf: "B,C" returns C's objKey, "B,C,D" also returns
		// C's because D is dropped at the leaf, and "B,C,D,E" returns an empty string.
		return getNode && curTargetNode != null ? Integer.toString(curTargetNode.getInt("objKey")) : "";
	}

	/**
	 * Makes two passes over the same mapping list into a scratch FormSetting. The first pass fills
	 * plain values and built-in attributes. The second overwrites UDA-to-UDA pairs whose
	 * definitions both have type 17 with the mapped node key. Keys reach fs only in the final copy
	 * loop, so an exception in either pass leaves fs unchanged.
	 */
	@Override
	public void fillRelatedIssueFormSetting(FormSetting<?> fs, int relatedIssueKey, int targetIssueTypeKey)
		throws ServerException
	{
		try {
			Issue related = this.getIssue(relatedIssueKey);
			Company company = companyIF.findCompany(related.getCompanyKey());
			MarsModule marsModule = this.getMarsModule(company);
			FormSetting<String> formSetting = new FormSetting<>();

			// A refNo counts as enabled only if it appears in the detail attribute order of its
			// issue type. Mappings with a disabled target are dropped, and so are non-virtual
			// sources that are disabled.
			Set<Integer> sourceEnabledAttributes = marsModule.getMarsAttributeByIssueTypeKey(related.getIssueTypeKey())
				.getDetailAttributeOrder().stream()
				.map(CommonAttributeDef::getRefNo)
				.collect(Collectors.toSet());
			Set<Integer> targetEnabledAttributes = marsModule.getMarsAttributeByIssueTypeKey(targetIssueTypeKey)
				.getDetailAttributeOrder().stream()
				.map(CommonAttributeDef::getRefNo).collect(Collectors.toSet());
			getRelatedIssueAutoFilledFields(related.getCompanyKey(), related.getIssueTypeKey(), targetIssueTypeKey)
				.forEach(result -> {
					final int udaRefNoFrom = result.get("udaRefNoFrom");
					final int udaRefNoTo = result.get("udaRefNoTo");

					final boolean fromIsVirtual = isVirtualUdaRefNo(udaRefNoFrom);
					// return inside forEach skips only this mapping. Virtual sources bypass the
					// enabled check because computeVirtualUdaValue does its own lookup among the
					// source type's attributes.
					if (!targetEnabledAttributes.contains(udaRefNoTo)) return;
					if (!fromIsVirtual && !sourceEnabledAttributes.contains(udaRefNoFrom)) return;

					// If udaRefNoFrom is a virtual field, the value is not read from the uda values
					// of the related issue but calculated from them
					String value;
					if (fromIsVirtual) {
						value = computeVirtualUdaValue(marsModule, related, udaRefNoFrom);
					} else {
						// RefNos 0 to 199 read the stored UDA value. Every other refNo reads the
						// built-in attribute with the same refNo.
						value = isIssueUDA(udaRefNoFrom) ?
							related.getUdaValue(udaRefNoFrom) :
							related.getBiaValue(udaRefNoFrom);
					}

					// A null source value means no key is written for this target.
					if (value == null) return;

					// For 6007 the value read above serves only to check that one exists. The
					// value actually written is replaced by getCreatedByID.
					if(udaRefNoFrom == 6007) {
						value = related.getCreatedByID();
					}

					if(isIssueUDA(udaRefNoTo)) {
						// The date form is rebuilt from the issue's timestamp. It can be an empty
						// string even though the value read above was not null.
						if(MarsIFImpl.ISSUE_BIA_DATES.contains(udaRefNoFrom)) {
							value = this.retrieveIssueDateBiasForAutoFill(related, udaRefNoFrom);
							// auto fill date issue fields
							formSetting.put("uda" + udaRefNoTo, value);
						}
						else {
							formSetting.put("uda" + udaRefNoTo, value);
						}
					}
					else if(MarsIFImpl.ISSUE_BIA_AUTO_FILL_HANDLER.containsKey(udaRefNoTo)) {
						MarsIFImpl.FormSettingAutoFiller autoFiller =
							MarsIFImpl.ISSUE_BIA_AUTO_FILL_HANDLER.get(udaRefNoTo);
						// Handlers write keys without the _0 suffix into the scratch setting; the
						// suffix is added in the final copy.
						autoFiller.autoFill(this, company, targetIssueTypeKey, formSetting, value);
					}
				});

			// perform multilayer selection auto fill here	
			for (Map<String, Integer> result : this.getRelatedIssueAutoFilledFields(
				related.getCompanyKey(), related.getIssueTypeKey(), targetIssueTypeKey)) {
				// This pass applies no enabled check. A pair qualifies when both refNos are issue
				// UDAs, both definitions are found in getAllUdaOrder for their issue types, and
				// both have type 17. The mapping list is fetched from the DAO again.
				final int udaRefNoFrom = result.get("udaRefNoFrom");
				final int udaRefNoTo = result.get("udaRefNoTo");
				// if no isssue uda, go to next
				if(isIssueUDA(udaRefNoFrom) == false || isIssueUDA(udaRefNoTo) == false) {
					continue;
				}

				Optional<MarsUdaDef> from_mars_uda_def = marsModule.getMarsUda()
					.getAllUdaOrder(related.getIssueTypeKey())
					.stream()
					.filter(m -> m.getUdaRefNo() == udaRefNoFrom)
					.findFirst();
				Optional<MarsUdaDef> to_mars_uda_def = marsModule.getMarsUda()
					.getAllUdaOrder(targetIssueTypeKey)
					.stream()
					.filter(m -> m.getUdaRefNo() == udaRefNoTo)
					.findFirst();
				
				// check if type is existed
				if (from_mars_uda_def.isEmpty() || to_mars_uda_def.isEmpty()) {
					continue;
				}
				
				int from_uda_type = from_mars_uda_def.get().getUdaType();
				int to_uda_type = to_mars_uda_def.get().getUdaType();
				// to test is possible to auto fill
				if(from_uda_type != 17 || to_uda_type != 17 ) {
					continue;
				}
				// A failed tree mapping, for example on a null or non-numeric source value, is
				// swallowed and keeps whatever the first pass wrote.
				try {
					String value = related.getUdaValue(udaRefNoFrom);
					formSetting.put("uda" + udaRefNoTo, getMutliLayerSelectionAutoFill(value, targetIssueTypeKey,from_mars_uda_def.get(),to_mars_uda_def.get()));
				}
				catch(Exception e)
				{
					// do nothing
				}
			}
				
				

			// Every scratch key is copied with a _0 suffix, so uda12 becomes uda12_0 and owner_key
			// becomes owner_key_0. One info log entry lists them all.
			Map<String, ?> autoFillFields = formSetting.getMap();
			StringBuilder logContents = new StringBuilder();
			for(Map.Entry<String, ?> f : autoFillFields.entrySet()) {
				final String key = f.getKey();
				final String value = f.getValue().toString();

				final String virtualKeyAppear = key + "_0";
				logContents.append("auto fill new issue ").append(virtualKeyAppear)
					.append(" with ").append(value).append("\n");

				fs.put(virtualKeyAppear, value); // first tab key (_0) of new issue
			}
			LOGGER.info(logContents.toString());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Negative refNos are routed to computeVirtualUdaValue instead of being read from stored
	 * values.
	 */
	private boolean isVirtualUdaRefNo(int refNo) {
		return refNo < 0;
	}

	/**
	 * Reads a total from a table UDA of the related issue. The virtual definition's setting JSON
	 * must have virtual true, srcTableUdaRefNo and totalKey, and the table value must be JSON with
	 * a total object holding that key. Any missing piece or parse failure yields null, and the
	 * caller then skips the mapping. Example: totalKey "qty" and table value {"total":{"qty":12}}
	 * give "12".
	 */
	private String computeVirtualUdaValue(MarsModule marsModule, Issue related, int virtualRefNo) {
		MarsUdaDef vUda = marsModule.getMarsAttributeByIssueTypeKey(related.getIssueTypeKey())
			.getDetailAttributeOrder().stream()
			.filter(attr -> attr instanceof MarsUdaDef)
			.map(attr -> (MarsUdaDef) attr)
			.filter(uda -> uda.getRefNo() == virtualRefNo)
			.findFirst().orElse(null);
		if (vUda == null) return null;

		JSONObject vSetting;
		try {
			vSetting = new JSONObject(vUda.getUdaSetting());
		} catch (Exception e) {
			return null;
		}
		if (!vSetting.optBoolean("virtual")) return null;

		// Integer.MIN_VALUE marks an absent or non-numeric srcTableUdaRefNo, because optInt
		// returns the given default in that case.
		int srcTableRefNo = vSetting.optInt("srcTableUdaRefNo", Integer.MIN_VALUE);
		String totalKey = vSetting.optString("totalKey", null);
		if (srcTableRefNo == Integer.MIN_VALUE || totalKey == null) return null;

		String raw = related.getUdaValue(srcTableRefNo);
		if (raw == null || raw.trim().isEmpty()) return null;

		try {
			JSONObject obj = new JSONObject(raw.trim());
			JSONObject totalObj = obj.optJSONObject("total");
			if (totalObj == null) {
				return null;
			}

			if (!totalObj.has(totalKey)) {
				return null;
			}
			// optLong truncates a fractional total, so 12.7 is returned as "12". A non-numeric
			// entry that is present comes back as "0".
			long v = totalObj.optLong(totalKey);

			return String.valueOf(v);
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Replaces auto-filled values in fs that the project or attribute cannot accept. Owner (6003)
	 * and manager (6004) must hold the key of a member who can work in the project, otherwise the
	 * actor's details are written. Selection UDAs (category 3, type 5) revert to their default
	 * when any entry is not an option.
	 */
	@Override
	public void fallbackAutoFilledValueToDefaultValue(
		FormSetting<?> fs,
		User actor,
		Project project,
		List<CommonAttributeDef> marsIssueAttrList
	)
	{
		List<User> membersCanWork =
			project.getProjTeam().getCanWorkActiveMembers();
		Set<String> sUserKeys = membersCanWork.stream()
			.map(u -> u.getUserKey() + "")
			.collect(Collectors.toSet());
		marsIssueAttrList
			.forEach(a -> {
				switch(a.getCategory()) {
					case 1:
						// value of owner and manager
						if(a.getRefNo() == 6003) {
							// Keys are compared as strings, so the stored value must equal the
							// decimal form of getUserKey exactly: "42" matches, " 42" does not.
							String defaultUserKey = fs.getValue("owner_key_0");
							if(!sUserKeys.contains(defaultUserKey)) {
								// fallback to current user
								MarsIFImpl.setFormSettingUserValue(
									fs, "owner", "_0", actor);
							}
						}
						else if(a.getRefNo() == 6004) {
							String defaultUserKey = fs.getValue("manager_key_0");
							if(!sUserKeys.contains(defaultUserKey)) {
								MarsIFImpl.setFormSettingUserValue(
									fs, "manager", "_0", actor);
							}
						}
						break;
					case 3:
						switch(a.getType()) {
							case 5: // selection
								// Category 3 attributes must be MarsUdaDef instances at this
								// point, or the cast fails.
								MarsUdaDef selectionUda = (MarsUdaDef) a;
								String uda_value_auto_filled = fs.getValue("uda" + a.getRefNo() + "_0");
								Set<String> selectionUdaValues =
									new HashSet<>(selectionUda.getSelectionArray());
								boolean isAnyOfValuesMissing = false;
								for (String v : uda_value_auto_filled.split(",")) {
									// Empty entries from doubled, leading or trailing commas are
									// ignored, so an empty value is kept.
									if (v.isEmpty()) continue;
									if (!selectionUdaValues.contains(v)) {
										isAnyOfValuesMissing = true;
										break;
									}
								}
								// Example: with options {a, b}, the value "a,c" is reset to
								// getDefaultValue while "a,b" is kept.
								if (isAnyOfValuesMissing) {
									fs.put("uda" + a.getRefNo() + "_0", selectionUda.getDefaultValue());
								}
								break;
							default:
								break;
						}
				}
			});
	}

	/**
	 * Reads an int field and adds message to exception when the field is missing, is not an int,
	 * or is zero or negative. -7771 and -771 are returned with no message, and -777 is also
	 * accepted. A read failure returns 0. Callers here pass a fresh ValidationException and an
	 * empty message, so only the returned value matters to them.
	 */
	protected int validateAndGetInt(
		JSONObject requestData,
		String fieldName,
		ValidationException exception,
		String message
	) {
		try {
			int value = requestData.getInt(fieldName);
			if(value == -7771 || value == -771) {
				return value; // skipped and omit the message
			}

			if(value <= 0 && value != -777) {
				exception.addMessage(message);
			}
			return value;

		} catch (Exception e) {
			exception.addMessage(message);
			return 0;
		}
	}

	/**
	 * Adds message when the field is missing or unreadable, or contains only whitespace, where the
	 * pattern also counts the full-width space as blank. A failed read returns an empty string; a
	 * blank value is returned as read.
	 */
	protected String validateAndGetString(
		JSONObject requestData,
		String fieldName,
		ValidationException exception,
		String message
	) {
		try {
			String value = requestData.getString(fieldName);
			if(value.matches("^[\\s　]*$")) {
				exception.addMessage(message);
			}
			return value;
		} catch (Exception e) {
			exception.addMessage(message);
			return "";
		}
	}

	/**
	 * Any failure to read the key, including absence, returns defaultValue. A present empty string
	 * is returned as it is.
	 */
	protected String getOrDefault(JSONObject request, String key, String defaultValue) {
		try {
			return request.getString(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Copies source files for the originator into the company attachment folder and records each
	 * copy as an attachment of the issue. Originator type 24 reads a doc delivery, type 6 reads a
	 * document, and any other type adds nothing.
	 */
	@Transactional
	@Override
	public void appendAttachmentToIssueSubstitutionProcess(Company company, User user, Issue issue, int originatorKey, int originatorType, JSONObject request)
	    throws IOException, ServerException, DocumentException {
		try
		{
			// Every file stored below lands in this folder under its generated attachment key.
			Path folder = Paths.get(this.companyIF.getCompanyAttachmentDir(company));
			// Doc delivery path: all delivery attachments are copied first, then a print PDF is
			// added according to the delivery type.
			if (originatorType == 24)
			{
				DocDelivery docDelivery = this.docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), originatorKey);
				List<DocDeliveryAttachment> attachments = this.docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(), false);
				for (DocDeliveryAttachment a : attachments)
				{
					// copy doc delivery attachment into this process' directory
					int attachmentObjKey = this.genKey.genKey("attachment_obj_key");
					// appShortData is split on semicolons; for example, "a;text/plain;txt;b"
					// yields extension "txt" (second last part) and mime type "text/plain" (second
					// part), while a single part yields empty strings for both.
					String[] appShortData = a.getAppShortData().split(";");
					// the second last word represents file extension hopefully
					String fileExtension = appShortData.length >= 2 ? appShortData[appShortData.length - 2] : "";
					// the second word represents mimetype
					String fileMimeType = appShortData.length > 1 ? appShortData[1] : "";

					Path source = Paths.get(CompanyIFImpl.makeDocFilePath(this.companyIF.getDocDeliveryFileDir(company), a.getAttachObjKey()));
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("copy doc delivery attachment to issue substitution process: {} -> {}", source, target);
					// Files.copy without options throws if the target already exists. Any copy
					// failure leaves the loop and surfaces through the outer catch.
					Files.copy(source, target);
					// create attachment object in issue
					this.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						a.getAppLongData(),
						a.getAppLongData(),
						a.getFileSize(),
						fileExtension.toUpperCase(),
						fileMimeType,
						"",
						2);
				}
				// Type "I" also stores the received print.pdf kept under the digital record
				// directory's received/documentId folder.
				if ("I".equals(docDelivery.getType()))
				{
					int attachmentObjKey = this.genKey.genKey("attachment_obj_key");
					// Any failure in this block, including a missing print.pdf, is swallowed. The
					// delivery's other attachments stay recorded, and no PDF attachment is added
					// for this case.
					try
					{
					String documentId = this.docDeliveryIF.getDocDeliveryDocumentId(company.getCompanyKey(), docDelivery.getDocDeliveryKey());
					Path source = Paths.get(this.companyIF.getDigitalRecordDir(company), "received", documentId, "print.pdf");
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("copy received E_DOC to issue substitution process: {} -> {}", source, target);


					Files.copy(source, target);
					this.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						"print.pdf",
						"print.pdf",
						(int)source.toFile().length(),
						"PDF",
						"application/pdf",
						"",
						2);
					}catch (Exception e)
					{}}
				else if ("O".equals(docDelivery.getType()))
				{
					// Type "O" renders the outbound delivery into an in-memory PDF and stores it
					// as print.pdf.
					int attachmentObjKey = this.genKey.genKey("attachment_obj_key");
					// A delivery value equal to the string "5" selects the path that builds the
					// PDF through a temporary DI file.
					boolean isEDoc = String.valueOf(5).equals(docDelivery.getDelivery());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					File tmpDI = null;
					File tmpPDF = null;
					String chosenAttachmentKeys = "";
					// chosenAttachmentKeys stays empty when the request lacks it, and both PDF
					// paths receive it.
					if(request.has("chosenAttachmentKeys"))
						chosenAttachmentKeys = request.getString("chosenAttachmentKeys");
					if (isEDoc)
					{
						FormSetting tmpFs = new FormSetting<>();
						tmpFs.put("card_number", "fakeCardNumber");
						tmpFs.put("org_unit_id", docDelivery.getOrgId());
						tmpFs.put("sendOutList", Integer.toString(docDelivery.getDocDeliveryKey()));
						tmpFs.put("issuer", docDelivery.getIssuer().equals(company.getCompanyName()) ? company.getCompanyName() : docDelivery.getIssuer());
						String recipientName = "";
						// The name comes from the first recipient: its org ID is looked up in the
						// progenitor names merged with the duplicate names (duplicates win on
						// equal keys). The recipient's own name is used when the org ID is null or
						// not found, and an empty recipient list makes get(0) throw.
						if (docDelivery.getRecipients() != null)
						{
							Map<String,String> docNamesMap = docDelivery.getProgenitorEDocNames();
							docNamesMap.putAll(docDelivery.getDuplicateEDocNames());
							DocDeliveryRecipient recipient = docDelivery.getRecipients().get(0);
							recipientName = (recipient.getOrgId() == null || !docNamesMap.containsKey(recipient.getOrgId())) 
								? recipient.getRecipientName() : docNamesMap.get(recipient.getOrgId());
						}
						this.docDeliveryIF.putAttachmentInfoIntoFormSetting(company.getCompanyKey(), docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(),chosenAttachmentKeys,tmpFs);
						tmpDI = this.digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, new ValidationException(), recipientName);

						// The temporary DI becomes a temporary PDF, whose bytes then replace the
						// empty baos created above.
						tmpPDF = this.docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
						baos = this.docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);
					}
					else
					{
						// Other deliveries have their PDF written straight into baos.
						this.docDeliveryIF.createDocDeliveryPdf(company, user, docDelivery, baos, null, "",chosenAttachmentKeys);
					}
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("create doc delivery PDF to issue substitution process: {}", target);
					// Files.write creates or replaces the target, and the recorded size is the
					// byte count held in baos.
					Files.write(target, baos.toByteArray());
					this.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						"print.pdf",
						"print.pdf",
						baos.size(),
						"PDF",
						"application/pdf",
						"",
						2);
					// delete tmp DI
					if (tmpDI != null && tmpDI.delete())
					{
						LOGGER.info("tmp di deleted");
					}

					// delete tmp PDF
					if (tmpPDF != null && tmpPDF.delete())
					{
						LOGGER.info("tmp pdf deleted");
					}
				}
			}
			else if (originatorType == 6)
			{
				Doc doc = this.docIF.getDoc(company.getCompanyKey(), originatorKey);
				// Only documents of docType 2 have a file copied; other document types add
				// nothing.
				if (doc.getDocType() == 2)
				{
					// copy actual document file into this process' directory
					File docFile = this.docIF.getFileByDoc(company, doc.getProjObjKey(), doc.getDocObjKey());

					int attachmentObjKey = this.genKey.genKey("attachment_obj_key");
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("attach doc to issue substitution process: copy {} to {}", docFile, target);

					Files.copy(docFile.toPath(), target);

					// When appLongData is set, originalFileName wins unless the two match ignoring
					// case. For example, "Plan.PDF" with "plan.pdf" keeps "Plan.PDF", but "Plan"
					// with "plan.pdf" gives "plan.pdf". A null originalFileName here gives null. A
					// blank appLongData falls back to originalFileName and then to an empty
					// string.
					String appLongData = doc.getAppLongData(),
						originalFileName = doc.getOriginalFileName(),
						filename;

					if (appLongData != null && !appLongData.isBlank())
					{
						filename = appLongData.equalsIgnoreCase(originalFileName) ? appLongData : originalFileName;
					}
					else if (originalFileName != null && !originalFileName.isBlank())
					{
						filename = originalFileName;
					}
					else
					{
						filename = "";
					}

					// create attachment object in issue
					this.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						// name
						filename,
						doc.getDocSummary(),
						// size
						doc.getSize(),
						// fileExt
						doc.getFileExtension().toUpperCase(),
						// mimeType
						doc.getFileType(),
						"",
							2);
						}
					}

			}
		catch (Throwable e)
		{
			// Copy and DAO failures are handed to rethrow$ and thrown from there.
			throw rethrow$(e);
		}
	}

	/**
	 * Creates the substitution issue and returns its issue object key. Every failure reaches the
	 * caller as a ValidationException holding readable messages.
	 */
	@Transactional(rollbackFor = Throwable.class)
	@Override
	public int createIssueSubstitutionProcess(Company company, User user, JSONObject request)
	    throws ValidationException {
		try
		{
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		// A missing issue type, process, action and summary are all collected into ve before it is
		// thrown, so every problem is reported at once.
		Optional issueType = this.MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());
		if (issueType.isEmpty())
		{
			ve.addMessage(rb.getString("msg.error.process_substitution.no_issue_type"));
		}
		// Each validator receives ve and the localized message for its own field.
		int processKey = this.validateAndGetInt(request, "processKey", ve, rb.getString("msg.error.process_substitution.no_process_selected"));
		int workFlowStateKey = this.validateAndGetInt(request, "workflowStateKey", ve, rb.getString("msg.error.process_substitution.no_action_selected"));
		String summary = this.validateAndGetString(request, "summary", ve, rb.getString("msg.error.process_substitution.summary_required"));

		if (ve.hasMessage())
		{

			throw ve;
		}

		try
		{
			// These three keys are read without validation; a missing one makes JSONObject.getInt
			// throw JSONException, which the catch below turns into a message in ve.
			int rootObjKey = request.getInt("rootObjKey"),
				originatorKey = request.getInt("originatorKey"),
				originatorType = request.getInt("originatorType");

			// The Optional issue type is passed unopened, and the check above ensures it is
			// present here. Memo, uda0 and selectedTodoOwners default to empty strings.
			CreatedSubstitution created = this.doCreateIssueSubstitutionProcessDbWork(company, user, processKey, workFlowStateKey, summary, rootObjKey, originatorKey, originatorType, issueType, this.getOrDefault(request, "memo", ""), this.getOrDefault(request, "uda0", ""), this.getOrDefault(request, "selectedTodoOwners", ""), request);
			// Indexing follows the database work, and its failures are reported through ve like
			// any other.
			this.createIssueLuceneIndexes(company, created.newIssue);

			// notification failures are ignored
			try
			{
				// Email failures are caught here so that they never fail the creation.
				this.notifierIF.emailMarsIssueAssignNotification(company, user, created.proj, created.newIssue.getIssueObjKey(), true, true);
			}
			catch(Exception ignored)
			{
			}

			return created.newIssue.getIssueObjKey();
		}
		catch (Exception e)
		{
			// Each failure is logged and rethrown as ve: messages from a ValidationException are
			// copied over, and any other exception contributes its toString text. ve holds no
			// earlier messages here, since it would otherwise have been thrown above.
			LOGGER.error("fail to create issue substitution process", e);
			if (e instanceof ValidationException)
			{
				for (ValidationMessage msg: ((ValidationException)e).getMessages())
					ve.addMessage(msg.getMessage());
			}
			else
				ve.addMessage(e.toString());
			throw ve;
		}
		}
		catch (Throwable e)
		{
			// Both the validation ve and any other Throwable pass through rethrow$.
			throw rethrow$(e);
		}
	}

	/**
	 * Checks the chosen process against the options offered for the originator's current status,
	 * then fills the process by kind. 3002 needs a cancellation reason, 3003 builds and stores a
	 * replacement issue, and 3001 or any other key picks an owner. Collected problems are thrown
	 * together before marsModule.executeIssueSubstitutionProcess runs, and afterwards a 6023 log
	 * record is attached.
	 */
    @Transactional(rollbackFor = Throwable.class)
    @Override
    public void executeIssueSubstitutionProcess(final Company company, final User user, final JSONObject request)
        throws ValidationException {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            ValidationException ve = new ValidationException();
            // An absent or invalid workflowStateInstanceKey adds the no-action message to ve. This
            // check runs before any DB work, so a request without an action writes nothing.
            int workflowStateInstanceKey = this.validateAndGetInt(request, "workflowStateInstanceKey", ve, rb.getString("msg.error.process_substitution.no_action_selected"));
            if(ve.hasMessage()) {
                throw ve;
            }
            try {
                // request.getInt throws if issueObjKey is absent. That exception is caught by the
                // generic handler below and reported as a ValidationException carrying its text.
                int issueObjKey = request.getInt("issueObjKey");

                // DB-write phase; exceptions from it propagate unchanged.
                ExecutedSubstitution executed = this.doExecuteIssueSubstitutionProcessDbWork(
                    company, user, issueObjKey, workflowStateInstanceKey,
                    this.getOrDefault(request, "memo", ""),
                    this.getOrDefault(request, "selectedTodoOwners", ""),
                    this.getOrDefault(request, "signature_record_file", ""),
                    this.getOrDefault(request, "originTodoOwners", ""),
                    this.getOrDefault(request, "originTodoOwnersLogMsg", "")
                );

                // Indexing happens here, inside this call, rather than after commit as in the
                // batch path. If it fails, the generic catch below reports a ValidationException
                // even though the DB work has already run.
                this.createIssueLuceneIndexes(company, executed.newIssue);

                // Any exception from the email is logged and not rethrown, so a notification failure
                // never reaches the outer handlers and the call still completes normally.
                try{
                    this.notifierIF.emailMarsIssueAssignNotification(company, user,
                            executed.proj, issueObjKey,
                            executed.ownerChanged, executed.managerChanged);
                }catch(Exception ex){
                    LOGGER.error("notification failed for issueObjKey " + issueObjKey, ex);
                }

            } catch (ValidationException ex) {
                // A ValidationException raised by the DB work keeps its own messages and is
                // rethrown as it is, rather than being merged into ve.
                LOGGER.error("fail to execute issue substitution process for ValidationException:", ex);
                throw ex;
            } catch (Exception ex) {
                LOGGER.error("fail to execute issue substitution process", ex);
                // Every other failure is folded into the same ve that held the input check, with
                // the exception's toString as its only message.
                ve.addMessage(ex.toString());
                throw ve;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Result of the create path: the issue as reloaded after its first action, and its project,
     * which is null for document delivery issues.
     */
    private static class CreatedSubstitution {
        Issue newIssue;
        Project proj;
    }

    /**
     * Result of the execute path. oldIssue is the snapshot read before the update and newIssue is
     * reloaded after it, so the two flags compare keys across the update.
     */
    private static class ExecutedSubstitution {
        Issue oldIssue;
        Issue newIssue;
        Project proj;
        boolean ownerChanged;
        boolean managerChanged;
    }

    /**
     * Resolve the priority key for a substitution issue being created.
     *
     * - If the request has no "priority" field, or it is blank, default to the first active priority.
     * - Otherwise the value must be numeric, the priority BIA must be activated and the key must
     *   belong to the active priority list; else a ValidationException with a localized message is thrown.
     */
    private int resolveSubstitutionPriorityKey(User user,
                                               JSONObject request,
                                               List<MarsBiaDef> detailBiaOrder,
                                               List<IssuePriority> activePriorityList)
            throws ValidationException {
        // Taking the first entry makes the list order decide the default, and an empty list yields
        // 0; for example, keys [4, 7] give 4.
        int defaultPriorityKey = activePriorityList.stream()
                .findFirst()
                .map(IssuePriority::getPriorityKey)
                .orElse(0);

        if (request == null || !request.has("priority")) {
            return defaultPriorityKey;
        }

        // With optString, a JSON null falls back to the empty default and a numeric 12 becomes
        // "12", so callers may send the key as a number or a string.
        String raw = request.optString("priority", "").trim();
        if (raw.isEmpty()) {
            return defaultPriorityKey;
        }

        int priorityKey;
        try {
            priorityKey = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            throw new ValidationException(user.getResourceBundle()
                    .getString("msg.error.process_substitution.invalid_priority"));
        }

        // An explicit priority is accepted only when an entry with BiaRefNo 6005 appears in the
        // detail order for this issue type; a blank or missing value never reaches this check and
        // still gets the default.
        boolean priorityBIAActivated = detailBiaOrder.stream()
                .anyMatch(m -> m.getBiaRefNo() == 6005);

        boolean belongsToActiveList = activePriorityList.stream()
                .anyMatch(p -> p.getPriorityKey() == priorityKey);

        // Both failures share one message. For example, key 9 against active keys [4, 7] is
        // rejected even when the BIA entry is present.
        if (!priorityBIAActivated || !belongsToActiveList) {
            throw new ValidationException(user.getResourceBundle()
                    .getString("msg.error.process_substitution.invalid_priority"));
        }

        return priorityKey;
    }

    /**
     * Inserts a new issue under rootObjKey, builds its process instances, runs the action into the
     * requested state, then fires triggers and evicts caches. Each step reads the issue as stored
     * by the step before it, so the order matters. Invalid priority input throws before the
     * insert, so no row is written in that case.
     */
    private CreatedSubstitution doCreateIssueSubstitutionProcessDbWork(Company company,
                                                                       User user,
                                                                       int processKey,
                                                                       int workFlowStateKey,
                                                                       String summary,
                                                                       int rootObjKey,
                                                                       int originatorKey,
                                                                       int originatorType,
                                                                       Optional<IssueType> issueType,
                                                                       String memoRaw,
                                                                       String uda0,
                                                                       String selectedTodoOwners,
                                                                       JSONObject request) throws Exception {

        // The key is reserved before the insert so the same value serves the originator record,
        // cache eviction and both reloads.
        int newIssueObjKey = genMarsKey();

        String memo = makeMemoString(company, user, memoRaw, false);

        // uda is empty except uda column 0
        String[] udaValues = new String[200];
        // Every slot gets an empty string, so none of the 200 values passed to createIssue is
        // null.
        Arrays.fill(udaValues, "");
        udaValues[0] = uda0 == null ? "" : uda0;

        // Without a substitution issue type the key is 0, and the BIA order and priority list are
        // then looked up for key 0.
        int issueTypeKey = issueType.map(IssueType::getIssueTypeKey).orElse(0);

        List<MarsBiaDef> detailBiaOrder = getMarsModule(company).getMarsBia().getDetailBiaOrder(issueTypeKey);
        // Owner and manager are set to the acting user only when the entries with BiaRefNo 6003
        // and 6004 are present; otherwise 0 is stored.
        boolean isOwnerActivated = detailBiaOrder.stream()
                .anyMatch(m -> m.getBiaRefNo() == 6003);

        boolean isManagerActivated = detailBiaOrder.stream()
                .anyMatch(m -> m.getBiaRefNo() == 6004);

        int ownerKey = isOwnerActivated ? user.getUserKey() : 0;
        int managerKey = isManagerActivated ? user.getUserKey() : 0;

        // Priorities are loaded for the same issue type key as the BIA order, so the resolver
        // checks membership against the matching list.
        List<IssuePriority> priorityList = MarsDao.loadIssuePriorities(company.getCompanyKey(), issueTypeKey);
        int priorityKey = resolveSubstitutionPriorityKey(user, request, detailBiaOrder, priorityList);

        // rootObjKey fills both object-key arguments, and the creation time is the current server
        // clock.
        MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, rootObjKey, rootObjKey, priorityKey,
                summary, ownerKey, managerKey, user.getUserKey(), new Timestamp(System.currentTimeMillis()),
                null, issueTypeKey, "N", "",
                processKey, 0, udaValues, "", "", memo);

        // record the substitution originator
        MarsDao.setIssueOriginator(newIssueObjKey, originatorKey, originatorType);

        // Root keys 98 and 99 skip eviction. Any other root has its cached object dropped, so
        // later reads see the new issue.
        if ( rootObjKey != 98 && rootObjKey != 99 ) {
            objIF.removeCachedObject(company.getCompanyKey(), rootObjKey);
        }

        Issue newIssue = getIssue(newIssueObjKey);

        // append attachments to newly created issue if any
        try {
            // Attachment failures are only logged, so the issue and its process are still created
            // without them.
            appendAttachmentToIssueSubstitutionProcess(company, user, newIssue, originatorKey, originatorType, request);
        } catch (Exception e) {
            LOGGER.error("fail to append attachments to issue substitution process", e);
        }

        // The call below fills instanceMap, keyed by workflow state key. The lookup that follows
        // falls back to instance key 0 when workFlowStateKey has no entry.
        Map instanceMap = new HashMap();
        int pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company,
                newIssue.getProcessKey(), newIssue, instanceMap, user.getUserKey());
        int sInstanceKey = (Integer) instanceMap.getOrDefault(workFlowStateKey, 0);

        // Document delivery issues get no project; the null project goes on to both
        // executeProcessAction and startProjectTriggers.
        Project proj = newIssue.isDocDeliveryIssue() ? null : projectIF.getProject(company, rootObjKey);
        FormSetting fs = new FormSetting();
        // The owners default to empty, so the FormSetting never holds null for that key.
        fs.put("selected_todo_owners", selectedTodoOwners == null ? "" : selectedTodoOwners);
        // The whole request goes along, so raw fields such as selected_user_keys_<key>, memo and
        // signature values reach the action.
        taskFlowIF.executeProcessAction(fs, company, user, proj, newIssue, null, pInstanceKey, sInstanceKey, instanceMap, request);

        // Reloaded because the action changes the issue, and the triggers must see that state.
        // Null takes the place where the execute path passes the pre-update snapshot.
        newIssue = getIssue(newIssueObjKey);
        startProjectTriggers(company.getCompanyKey(), user, proj, newIssue, null);

        // For originator type 3 the originator key is read as a task key. The task base is fetched
        // before its cache entry is dropped, so its parent and project keys are still available
        // for eviction.
        if ( originatorType == 3) {
            TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), originatorKey);
            taskIF.removeCachedTask(company.getCompanyKey(), originatorKey);
            objIF.removeCachedObject(company.getCompanyKey(), tb.getParentObjKey());
            objIF.removeCachedObject(company.getCompanyKey(), tb.getProjObjKey());
        }

        CreatedSubstitution result = new CreatedSubstitution();
        result.newIssue = newIssue;
        result.proj = proj;
        return result;
    }

    /**
     * Forwards an existing issue. The issue is re-saved from its own snapshot, then the target
     * state instance, owners, signature file and memo go through a FormSetting to the process
     * action. The memo and the project triggers are handled after that.
     */
    private ExecutedSubstitution doExecuteIssueSubstitutionProcessDbWork(Company company,
                                                                         User user,
                                                                         int issueObjKey,
                                                                         int workFlowStateInstanceKey,
                                                                         String memo,
                                                                         String selectedTodoOwners,
                                                                         String signatureFileContent,
                                                                         String originTodoOwners,
                                                                         String originTodoOwnersLogMsg) throws ServerException, ValidationException {

        Issue oldIssue = getIssue(issueObjKey);

        String[] udaValues = oldIssue.getUdaValues();
        // signatureFileContent must be non-null. An empty value is rejected only when the issue
        // reports an applied signature.
        if ( signatureFileContent.isEmpty() && oldIssue.isAppliedSignature() ) {
            throw new ValidationException("msg.error.empty_signature_record_file");
        }

        // Every value comes from the snapshot read above, so no request field is written by this
        // update. The transition data travels in the FormSetting built next.
        MarsDao.updateIssue(issueObjKey, oldIssue.getPriority(), oldIssue.getSummary(),
                oldIssue.getOwnerKey(), oldIssue.getManagerKey(), null, null, null,
                oldIssue.getIssueTypeKey(),
                oldIssue.getVisibility(), oldIssue.getKnowledgeType(),
                oldIssue.getProcessKey(), oldIssue.getIssueStateKey(), udaValues, "", "", "");

        Issue newIssue = getIssue(issueObjKey);
        FormSetting fs = new FormSetting();
        // The owners are stored under a key suffixed with the issue object key and under the plain
        // key, so readers of either form find them; for issue 500 the first key is
        // selected_user_keys_500.
        fs.put("selected_user_keys_" + newIssue.getIssueObjKey(), selectedTodoOwners);
        // Stored as text; for example, instance key 1234 becomes "1234".
        fs.put("workflow_state_instance_key", workFlowStateInstanceKey + "");
        fs.put("selected_todo_owners", selectedTodoOwners);
        fs.put("signature_record_file", signatureFileContent);
        fs.put("memo", memo);
        fs.put("originTodoOwners", originTodoOwners);
        fs.put("originTodoOwnersLogMsg", originTodoOwnersLogMsg);

        // Executes the transition to the chosen state instance as updateIssueToDo does, with the
        // memo and signature file as the sign record, then adds the memo to the reloaded issue.
        JSONObject processSignRecord = new JSONObject();
        processSignRecord.put("memo", memo);
        processSignRecord.put("signature_record_file", signatureFileContent);
        taskFlowIF.executeProcessAction(fs, company, user, null, newIssue, null, newIssue.getProcessInstanceKey(),
                workFlowStateInstanceKey, false, null, null, new HashMap<>(), processSignRecord);
        newIssue = getIssue(issueObjKey);
        updateIssueMemoForProcessOrState(company, user, oldIssue, newIssue, memo, "");

        // Only project issues get a project; all others pass null to the triggers along with the
        // old snapshot.
        Project proj = newIssue.isProjIssue() ? projectIF.getProject(company, newIssue.getRootObjKey()) : null;
        startProjectTriggers(company.getCompanyKey(), user, proj, newIssue, oldIssue);

        ExecutedSubstitution result = new ExecutedSubstitution();
        result.oldIssue = oldIssue;
        result.newIssue = newIssue;
        result.proj = proj;
        // Compares key values across the update; for example, owner 12 before and 15 after sets
        // ownerChanged.
        result.ownerChanged = oldIssue.getOwnerKey() != newIssue.getOwnerKey();
        result.managerChanged = oldIssue.getManagerKey() != newIssue.getManagerKey();
        return result;
    }

    /**
     * Handles each item independently and returns one row per item object. Exceptions thrown for a
     * document are caught here and become "N" rows instead of leaving the transactional method.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public JSONObject processDocSubstitutionBatch(Company company, User user, JSONArray items) {
        CtuResourceBundle rb = user.getResourceBundle();
        JSONObject response = new JSONObject();
        JSONArray results = new JSONArray();

        // A null array yields an empty items list with isOK still "Y".
        int count = items == null ? 0 : items.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped without a row, so the result can be
            // shorter than the input.
            if (item == null) {
                continue;
            }
            // A missing or non-positive key is never fetched and is reported as not found.
            int docObjKey = item.optInt("docObjKey", 0);
            JSONObject row = new JSONObject();
            row.put("docObjKey", docObjKey);
            row.put("documentName", item.optString("documentName", ""));
            try {
                Doc doc = docObjKey > 0 ? docIF.getDoc(company.getCompanyKey(), docObjKey) : null;
                if (doc == null) {
                    row.put("isOK", "N");
                    row.put("message", rb.getString("msg.error.process_substitution.doc_not_found"));
                } else {
                    // The issue lookup comes before the permission check here, so a legacy
                    // document is reported as legacy even when the user lacks permission.
                    Optional<Issue> existingIssue = findIssueWithProcessInstance(company.getCompanyKey(), doc.getProcessInstanceKey());
                    Project project = projectIF.getProject(company, doc.getRootObjKey());
                    ValidationException docVe = new ValidationException();
                    if (existingIssue.isEmpty() && doc.getProcessInstanceKey() > 0) {
                        // the doc has a process instance that no issue belongs to
                        row.put("isOK", "N");
                        row.put("message", rb.getString("msg.error.process_substitution.legacy_doc_process_unsupported"));
                    } else if (!docIF.canExecuteWorkflow(doc, project, company, user, docVe)) {
                        StringBuilder sb = new StringBuilder();
                        for (ValidationMessage m : docVe.getMessages()) {
                            if (sb.length() > 0) {
                                sb.append("; ");
                            }
                            sb.append(m.getMessage());
                        }
                        row.put("isOK", "N");
                        row.put("message", sb.toString());
                    } else {
                        String transitionName = item.optString("transitionActionName", "");
                        String memo = item.optString("memo", "");
                        String signatureMemo = item.optString("signatureMemo", "");
                        String signatureRecordFile = item.optString("signatureRecordFile", "");
                        int workflowStateInstanceKey = item.optInt("workflowStateInstanceKey", 0);
                        // an ordinary transition of a running process must lead to a next state of the current one
                        if (existingIssue.isPresent() && !isSpecialSignatureAction(workflowStateInstanceKey)
                                && (workflowStateInstanceKey <= 0
                                || !isAllowedNextStateInstance(existingIssue.get(), workflowStateInstanceKey))) {
                            row.put("isOK", "N");
                            row.put("message", rb.getString("msg.error.by_server"));
                            // The row is added before continue because the shared append at the
                            // end of the loop body is skipped.
                            results.put(row);
                            continue;
                        }

                        JSONObject request = new JSONObject();
                        // copy all raw fields to request first (selected_user_keys_<stateKey>, signature, etc.)
                        for (String key : item.keySet()) {
                            request.put(key, item.get(key));
                        }
                        // then overwrite with the normalized / defaulted values
                        request.put("memo", memo);
                        request.put("summary", transitionName);
                        request.put("transition_action_name", transitionName);
                        request.put("signature_memo", signatureMemo);
                        request.put("signature_record_file", signatureRecordFile);
                        // True exactly when a signature record file was sent.
                        request.put("isUpdateSignatureRecord", !signatureRecordFile.isEmpty());

                        String selectedTodoOwners = item.optString("selectedTodoOwners", "");
                        if (selectedTodoOwners.isEmpty()) {
                            // fall back to the generic selected_user_keys_<stateKey> key
                            selectedTodoOwners = item.optString("selected_user_keys_" + workflowStateInstanceKey, "");
                        }
                        String originTodoOwners = item.optString("originTodoOwners", "");
                        String originTodoOwnersLogMsg = item.optString("originTodoOwnersLogMsg", "");

                        Issue newIssue = null;
                        // Only the exact string "create" selects create mode; any other or missing
                        // value takes the execute path.
                        if ("create".equals(item.optString("mode", ""))) {
                            int processKey = item.optInt("processKey", 0);
                            // The requested process must be among the document's available
                            // processes; a missing processKey is 0 and passes only if such a
                            // process is listed.
                            if (!isProcessAvailableForDoc(company, doc, processKey)) {
                                row.put("isOK", "N");
                                row.put("message", rb.getString("msg.error.process_substitution.invalid_process"));
                                results.put(row);
                                continue;
                            }
                            // The raw priority was already copied with the other fields; it is
                            // validated later by resolveSubstitutionPriorityKey.
                            String priority = item.optString("priority", "");
                            if (!priority.isEmpty()) {
                                request.put("priority", priority);
                            }

                            Optional<IssueType> issueTypeOpt = MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());
                            String newIssueSummary = transitionName;
                            String uda0 = item.optString("uda0", "");
                            // The document key serves as both root object and originator, with the
                            // document originator type. workflowStateInstanceKey is passed as the
                            // target state key for the instance map lookup.
                            CreatedSubstitution created = doCreateIssueSubstitutionProcessDbWork(company, user,
                                    processKey, workflowStateInstanceKey, newIssueSummary, doc.getDocObjKey(), doc.getDocObjKey(),
                                    AppConstants.OBJ_TYPE_DOC, issueTypeOpt, memo, uda0, selectedTodoOwners, request);
                            newIssue = created.newIssue;
                        } else {
                            // This branch does not continue: newIssue stays null, so the shared
                            // append at the end adds the error row.
                            if (existingIssue.isEmpty()) {
                                row.put("isOK", "N");
                                row.put("message", rb.getString("msg.error.process_substitution.issue_not_found"));
                            } else {
                                Issue issue = existingIssue.get();
                                // Authorization is checked before any write, so an unauthorized
                                // user changes nothing for this document.
                                if (!issue.isProcessExecutor(user)) {
                                    row.put("isOK", "N");
                                    row.put("message", rb.getString("msg.error.process_substitution.not_authorized_to_execute"));
                                    results.put(row);
                                    continue;
                                }
                                ExecutedSubstitution executed = doExecuteIssueSubstitutionProcessDbWork(company, user,
                                        issue.getIssueObjKey(), workflowStateInstanceKey, memo, selectedTodoOwners,
                                        signatureRecordFile, originTodoOwners, originTodoOwnersLogMsg);
                                newIssue = executed.newIssue;
                            }
                        }

                        // newIssue is null only in the issue-not-found branch, which has already
                        // filled its row.
                        if (newIssue != null) {
                            row.put("isOK", "Y");
                            row.put("message", rb.getString("msg.info.process_substitution.execute_ok"));
                            row.put("issueObjKey", newIssue.getIssueObjKey());
                            row.put("processInstanceKey", newIssue.getProcessInstanceKey());
                        }
                    }
                }
            } catch (ValidationException ve) {
                row.put("isOK", "N");
                // A validation message is returned as is, while other exceptions use toString,
                // which includes the exception class name.
                row.put("message", ve.getMessage());
                LOGGER.warn("fail to substitute process in doc substitution batch for doc " + docObjKey + " : " + ve.getMessage());
            } catch (Exception e) {
                row.put("isOK", "N");
                row.put("message", e.toString());
                LOGGER.error("fail to substitute process in doc substitution batch for doc " + docObjKey, e);
            }
            results.put(row);
        }
        // The top-level flag is always "Y"; success per document lives only in each row's isOK.
        response.put("isOK", "Y");
        response.put("items", results);
        return response;
    }

    @Override
    public JSONObject prepareDocSubstitutionBatch(Company company, User user, JSONArray docObjKeys) {
        CtuResourceBundle rb = user.getResourceBundle();
        JSONObject response = new JSONObject();
        JSONArray results = new JSONArray();

        // load the substitution-type priority configuration once per batch
        boolean showPriorityField = false;
        int substitutionIssueTypeKey = 0;
        JSONArray priorityOptions = new JSONArray();
        Set<Integer> activePriorityKeys = new HashSet<>();
        // A failure here is logged and the priority field is hidden. Options added before the
        // failure stay in the response.
        try {
            Optional<IssueType> substitutionIssueTypeOpt = MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());
            if (substitutionIssueTypeOpt.isPresent()) {
                substitutionIssueTypeKey = substitutionIssueTypeOpt.get().getIssueTypeKey();
                // The visibility flag depends only on the BIA check, so options can be listed
                // while the field stays hidden.
                showPriorityField = isPriorityBiaActivated(company, substitutionIssueTypeKey);
                List<IssuePriority> priorityList = MarsDao.loadIssuePriorities(company.getCompanyKey(), substitutionIssueTypeKey);
                for (IssuePriority p : priorityList) {
                    JSONObject o = new JSONObject();
                    o.put("priorityKey", p.getPriorityKey());
                    o.put("priorityName", p.getSummary());
                    priorityOptions.put(o);
                    activePriorityKeys.add(p.getPriorityKey());
                }
            }
        } catch (Exception e) {
            LOGGER.error("fail to load substitution priority options for doc batch", e);
            showPriorityField = false;
        }

        int count = docObjKeys == null ? 0 : docObjKeys.length();
        for (int i = 0; i < count; i++) {
            // Non-numeric entries read as 0 and are reported as not found.
            int docObjKey = docObjKeys.optInt(i, 0);
            JSONObject row = new JSONObject();
            row.put("docObjKey", docObjKey);
            // The name stays blank unless the document loads.
            row.put("documentName", "");
            try {
                Doc doc = docObjKey > 0 ? docIF.getDoc(company.getCompanyKey(), docObjKey) : null;
                if (doc == null) {
                    row.put("eligible", false);
                    row.put("message", rb.getString("msg.error.process_substitution.doc_not_found"));
                    results.put(row);
                } else {
                    row.put("documentName", doc.getDocSummary());
                    row.put("rootObjKey", doc.getRootObjKey());

                    Project project = projectIF.getProject(company, doc.getRootObjKey());
                    ValidationException docVe = new ValidationException();
                    // Permission is checked before the legacy test here, the reverse of the
                    // processing batch, so a document failing both shows the permission messages.
                    if (!docIF.canExecuteWorkflow(doc, project, company, user, docVe)) {
                        StringBuilder sb = new StringBuilder();
                        for (ValidationMessage m : docVe.getMessages()) {
                            if (sb.length() > 0) {
                                sb.append("; ");
                            }
                            sb.append(m.getMessage());
                        }
                        row.put("eligible", false);
                        row.put("message", sb.toString());
                        results.put(row);
                    } else {
                        Optional<Issue> existingIssue = findIssueWithProcessInstance(company.getCompanyKey(), doc.getProcessInstanceKey());
                        if (existingIssue.isEmpty() && doc.getProcessInstanceKey() > 0) {
                            // the doc has a process instance that no issue belongs to
                            row.put("eligible", false);
                            // The legacy flag lets the client tell this case from a permission
                            // failure, since both rows are ineligible.
                            row.put("legacy", true);
                            row.put("message", rb.getString("msg.error.process_substitution.legacy_doc_process_unsupported"));
                            results.put(row);
                        } else {
                            row.put("eligible", true);
                            if (existingIssue.isPresent()) {
                                Issue issue = existingIssue.get();
                                row.put("mode", "execute");
                                row.put("issueObjKey", issue.getIssueObjKey());
                                row.put("processInstanceKey", issue.getProcessInstanceKey());
                                row.put("workflowStateInstanceKey", issue.getWorkflowStateInstanceKey());
                                row.put("processName", issue.getProcessName());
                                row.put("priorityKey", issue.getPriority());
                                // The name is blanked when the issue's priority is not one of the
                                // substitution type's; for example, priority 9 with options [4, 7]
                                // gives "".
                                row.put("priorityName", activePriorityKeys.contains(issue.getPriority()) ? issue.getPriorityName() : "");
                                row.put("appliedSignature", issue.getIsAppliedSignatureFlag());
                            } else {
                                row.put("mode", "create");
                                JSONArray processes = new JSONArray();
                                // The same list is checked again by isProcessAvailableForDoc when
                                // a create item is processed.
                                List<ProjProcess> processListAll = loadDocAvailableProcesses(company, doc);
                                for (ProjProcess pl : processListAll) {
                                    JSONObject p = new JSONObject();
                                    p.put("processKey", pl.getProcessKey());
                                    p.put("processName", pl.getProcessName());
                                    // Converted to a boolean, so only the flag "Y" marks the
                                    // default process.
                                    p.put("isDefault", "Y".equals(pl.getIsDefaultProcessFlag()));
                                    p.put("appliedSignature", pl.getIsAppliedSignatureFlag());
                                    processes.put(p);
                                }
                                row.put("processes", processes);
                            }
                            results.put(row);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("fail to prepare doc substitution batch for doc " + docObjKey, e);
                row.put("eligible", false);
                row.put("message", e.toString());
                results.put(row);
            }
        }
        response.put("isOK", "Y");
        response.put("items", results);
        response.put("showPriorityField", showPriorityField);
        response.put("substitutionIssueTypeKey", substitutionIssueTypeKey);
        response.put("priorityOptions", priorityOptions);
        return response;
    }

    // processes of the doc's root object whose process category is 6 or 3, excluding process key -999
    private List<ProjProcess> loadDocAvailableProcesses(Company company, Doc doc) {
        // Each candidate process is loaded on its own to read its category. Any exception ends the
        // scan and returns the processes kept so far, possibly none.
        List<ProjProcess> result = new ArrayList<>();
        try {
            List<ProjProcess> processListAll = taskFlowIF.loadProjProcesses(doc.getCompanyKey(), doc.getRootObjKey(), 5);
            for ( ProjProcess pl : processListAll) {
                if ( pl.getProcessKey() == -999 ) continue;
                com.fenmetia.tm.data.Process pb =
                        taskFlowIF.loadProcess(company.getCompanyKey(), pl.getProcessKey());
                if ( pb.getCategoryKey() != 6 && pb.getCategoryKey() != 3 ) continue;
                result.add(pl);
            }
        } catch (Exception e) {
            LOGGER.error("fail to load available processes for doc {}", doc.getDocObjKey(), e);
        }
        return result;
    }

    /**
     * These three negative keys are taken as signature actions in place of a real next state
     * instance.
     */
    private boolean isSpecialSignatureAction(int workflowStateInstanceKey) {
        return workflowStateInstanceKey == -777
                || workflowStateInstanceKey == -7771
                || workflowStateInstanceKey == -771;
    }

    /**
     * True when a transition from the issue's current state instance leads to the given key. Load
     * failures are logged and count as not allowed.
     */
    private boolean isAllowedNextStateInstance(Issue issue, int workflowStateInstanceKey) {
        try {
            List<StateTransitionInstance> transitions = taskFlowIF
                    .loadStateTransitionInstances(issue.getProcessInstanceKey(), issue.getWorkflowStateInstanceKey());
            for (StateTransitionInstance t : transitions) {
                if (t.getStateInstance2Key() == workflowStateInstanceKey) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOGGER.error("fail to load state transition instances for issue " + issue.getIssueObjKey(), e);
        }
        return false;
    }

    /**
     * Rebuilds the process list on each call, so every create item loads each candidate process
     * again.
     */
    private boolean isProcessAvailableForDoc(Company company, Doc doc, int processKey) {
        return loadDocAvailableProcesses(company, doc).stream()
                .anyMatch(pl -> pl.getProcessKey() == processKey);
    }

    /**
     * Null name and message become empty strings. The row has no isOK or eligible field, unlike
     * the rows built by the batch methods.
     */
    private JSONObject buildDocError(int docObjKey, String docName, String message) {
        JSONObject o = new JSONObject();
        o.put("docObjKey", docObjKey);
        o.put("documentName", docName == null ? "" : docName);
        o.put("message", message == null ? "" : message);
        return o;
    }

    private static class DocSubstitutionPlan
    {
        int docObjKey;
        String docName;
        String mode;
        JSONObject item;
        int processKey;
        int workflowStateKey;
        int rootObjKey;
        String summary;
        Issue issue;
        int workflowStateInstanceKey;
    }

    private JSONObject buildDocResult(DocSubstitutionPlan plan, int issueObjKey, String mode)
    {
        JSONObject result = new JSONObject();
        result.put("docObjKey", plan.docObjKey);
        result.put("documentName", plan.docName != null ? plan.docName : "");
        result.put("issueObjKey", issueObjKey);
        result.put("mode", mode);
        result.put("result", "OK");
        return result;
    }

    // Joins the localized validation messages; otherwise falls back to the exception message
    private String describeException(CtuResourceBundle rb, Exception ex)
    {
        if (ex instanceof ValidationException) {
            StringBuilder text = new StringBuilder();
            for (ValidationMessage message : ((ValidationException) ex).getMessages()) {
                if (!text.isEmpty()) {
                    text.append("; ");
                }
                String key = message.getMessage();
                try {
                    text.append(rb.getString(key));
                } catch (Exception ignore) {
                    text.append(key);
                }
            }
            if (!text.isEmpty()) {
                return text.toString();
            }
        }
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    @Override
    public Optional<IssueType> findProcessSubstitutionIssueType(int companyKey)
    {
        return MarsDao.findProcessSubstitutionIssueType(companyKey);
    }

    @Override
    public Optional<Issue> findIssueWithProcessInstance(int companyKey, int processInstanceKey)
    {
        if (processInstanceKey == 0) return Optional.empty();
        return MarsDao.findIssueWithProcessInstance(companyKey, processInstanceKey);

    }

    @Override
    public Optional<Issue> findLastExecutedProcessFromProcessSubstitution(int companyKey, int originatorKey, int taskObjectType, int processInstanceKey)
    {
        return MarsDao
                .findAllIssueWithOriginator(companyKey, originatorKey, taskObjectType)
                .stream()
                .filter(d -> d.getProcessInstanceKey() != processInstanceKey)
                .max(Comparator.comparing(Issue::getIssueObjKey));
    }

    @Override
    public Issue getLeaveRecordIssueOfYear(int companyKey, String year, int leaveIssueType, int wsaKey, int userKey)
    {
        return MarsDao.getLeaveRecordIssueOfYear(companyKey, year, leaveIssueType, wsaKey, userKey);
    }

    @Override
    public Issue getLeaveRecordIssueInSettlement(int companyKey, int leaveSettlementIssueType, String date, int wsaKey, int userKey)
    {
        return MarsDao.getLeaveRecordIssueInSettlement(companyKey, leaveSettlementIssueType, date, wsaKey, userKey);
    }

    @Override
    public boolean isLeaveRecordIssueInSettlementHasOverInSettlement(int companyKey, int wsaKey, int leaveType, String startDate, String endDate, int masterKey)
    {
        return MarsDao.isLeaveRecordIssueInSettlementHasOverInSettlement(companyKey, wsaKey, leaveType, startDate, endDate, masterKey);
    }

    @Override
    public JSONArray getIssueCounterSignObjects(Issue issue)
    {
        Set<Integer> alreadyAdded = new HashSet<>(taskFlowIF.getCounterSignToUserListByTypeAndObjKey(
                "I",
                issue.getIssueObjKey(),
                issue.getCompanyKey(),
                issue.getProcessKey(),
                issue.getProcessInstanceKey(),
                issue.getWorkflowStateKey(),
                issue.getWorkflowStateInstanceKey()));

        List<UserBrief> users = userIF.getUserBriefsByCompanyKey(issue.getCompanyKey()).stream()
                .filter((u) -> alreadyAdded.contains(u.getUserKey()))
                .sorted(userIF.getDefaultUserComparator())
                .collect(Collectors.toList());

        JSONArray output = new JSONArray();
        users.forEach(u -> output.put(OrgTreeNodeHelper.userToJSON(u)));
        return output;
    }

    protected List<UserBrief> getAdditionalSignatureUserList(int companyKey) {
       return userDaoIF.loadUserBriefsByCompanyKey(companyKey)
                       .stream()
                       .filter(u -> u.getUserType() == 1 || u.getUserType() == 2)
                       .filter(u -> u.getOrgType() == 0)
                       .filter(u -> !u.isSuspended() && !u.isArchived())
                       .sorted(userIF.getDefaultUserComparator())
                       .collect(Collectors.toList());
    }

    @Override
    public JSONObject getIssueAdditionalSignatureTreeSelection(Company company,
                                                               Project project,
                                                               Issue issue,
                                                               User currentUser,
                                                               boolean excludeTodoOwners) throws ServerException {
        JSONObject outputs = new JSONObject();

        JSONArray members = new JSONArray();
        for (ProjMember member : project.getProjTeam().getProjMembers()) {
            MemberProjRole role = member.getMemberProjRole();
            for (User u : member.getUsers()) {
                JSONObject m = new JSONObject();
                m.put("key", u.getUserKey());
                m.put("name", u.getUserName());
                m.put("id", u.getUserID());
                m.put("email", u.getActiveEmail());
                m.put("canAdmin", role.canAdmin());
                m.put("canManage", role.canManage());
                m.put("canWork", role.canWork());
                m.put("suspended", u.isSuspended());
                m.put("user_type", u.getUserType());
                members.put(m);
            }
        }
        outputs.put("members", members);
        List<UserBrief> allUsers = getAdditionalSignatureUserList(company.getCompanyKey());
        var users = OrgTreeNodeHelper.createUserAdjacencyList(allUsers);
        var departments = organizationIF.getDepartments(company.getCompanyKey());
        outputs.put("departments", OrgTreeNodeHelper.createOrgTree(departments, 0, users));

        JSONArray disable = new JSONArray();
        disable.put(OrgTreeNodeHelper.userToJSON(currentUser.toUserBrief()));
        if (excludeTodoOwners) {
            List<UserBrief> todoOwners = issue == null ? new ArrayList<>() :
                    taskFlowIF.getTodoOwnersByObjKey(issue.getCompanyKey(), issue.getIssueObjKey(), 10);

            todoOwners.forEach(u -> disable.put(OrgTreeNodeHelper.userToJSON(u)));
        }
        outputs.put("disable", disable);
        return outputs;
    }

    @Override
    public JSONArray getIssueAdditionalSignatureListSelection(Company company, Issue issue, User currentUser, boolean excludeToDoOwners) throws ServerException {
        Set<Integer> todoOwnerKeys = issue != null ?
                taskFlowIF.getTodoOwnersByObjKey(issue.getCompanyKey(), issue.getIssueObjKey(), 10)
                        .stream()
                        .map(UserBrief::getUserKey)
                        .collect(Collectors.toSet())
                : new HashSet<>();
        List<UserBrief> allUsers = getAdditionalSignatureUserList(company.getCompanyKey())
                .stream()
                .filter(u -> !excludeToDoOwners || !todoOwnerKeys.contains(u.getUserKey()))
                // Filter out the current user (fully disable)
                .filter(u -> u.getUserKey() != currentUser.getUserKey())
                .collect(Collectors.toList());

        var users = OrgTreeNodeHelper.createUserAdjacencyList(allUsers);
        JSONArray output = new JSONArray();
        allUsers.forEach(u -> output.put(OrgTreeNodeHelper.userToJSON(u)));

        var departments = organizationIF.getDepartments(company.getCompanyKey());
        return OrgTreeNodeHelper.createUserList(departments, 0, users);
    }

@Override
    public Map<String, Map<String, String>> getIssueProjectWorkSheetInfo(int companyKey, Set<Integer> issueObjKeys) {
        return MarsDao.getIssueProjectWorkSheetInfo(companyKey, issueObjKeys)
                .stream()
                .collect(Collectors.toMap(r -> r.get("issueObjKey"), r -> r, (a, b) -> a));
    }

    @Override
    public void updateMarsFieldPermission(int company_key, int issue_type_key, String jsonString) {
        /*
            selectCharacter: String
            addPermissionList: []
            editPermissionList:[]
            viewPermissionList[]
         */
        JSONObject jsonObj = new JSONObject(jsonString);
        String selectCharacter = jsonObj.getString("selectCharacter");
        JSONArray addPermissionList = jsonObj.getJSONArray("addPermissionList");
        JSONArray editPermissionList = jsonObj.getJSONArray("editPermissionList");
        JSONArray viewPermissionList = jsonObj.getJSONArray("viewPermissionList");

        if (selectCharacter.length() > 0) {
            deleteMarsPermissionByCompanyAndRole(company_key, issue_type_key, selectCharacter);

            // each entry is "attributeSet-refNo-permission"
            for (Object addPermission : addPermissionList) {
                String addPermissonStr = String.valueOf(addPermission);
                String[] addPermissAry = addPermissonStr.split("-");
                if (addPermissAry.length == 3) {
                    insertMarsPermission(company_key, issue_type_key, Integer.valueOf(addPermissAry[1]), Integer.valueOf(addPermissAry[0]), "create", addPermissAry[2], selectCharacter);
                }
            }

            for (Object editPermission : editPermissionList) {
                String editPermissionStr = String.valueOf(editPermission);
                String[] editPermissAry = editPermissionStr.split("-");
                if (editPermissAry.length == 3) {
                    insertMarsPermission(company_key, issue_type_key, Integer.valueOf(editPermissAry[1]), Integer.valueOf(editPermissAry[0]), "edit", editPermissAry[2], selectCharacter);
                }
            }

            for (Object viewPermission : viewPermissionList) {
                String viewPermissonStr = String.valueOf(viewPermission);
                String[] viewPermissAry = viewPermissonStr.split("-");
                if (viewPermissAry.length == 3) {
                    insertMarsPermission(company_key, issue_type_key, Integer.valueOf(viewPermissAry[1]), Integer.valueOf(viewPermissAry[0]), "view", viewPermissAry[2], selectCharacter);
                }
            }
        }


    }

    @Override
    public void insertMarsPermission(int company_key, int issue_type_key, int ref_no, int attrSet, String action, String permission, String role) {
        MarsDao.insertMarsPermission(company_key, issue_type_key, ref_no, attrSet, action, permission, role);
    }

    @Override
    public List<MarsAttributePermission> getAllMarsPermissionByCompany(int company_key, int issue_type_key, String sqlAnd) {
        return MarsDao.getMarsPermissionByCompany(company_key, issue_type_key, sqlAnd);
    }

    @Override
    public Map<String, Map<Integer, String>> getMarsBiaPermissionByRoleMapByAction(String role, String action, int company_key, int issue_type_key) {
        Map<String, Map<Integer, String>> result = new HashMap<>();
        result.put("create", getMarsBiaPermissionMapByRefNo(role, "create", action,  company_key, issue_type_key));
        result.put("edit", getMarsBiaPermissionMapByRefNo(role, "edit", action, company_key, issue_type_key));
        result.put("view", getMarsBiaPermissionMapByRefNo(role, "view", action, company_key, issue_type_key));
        return result;
    }

    @Override
    public Map<String, Map<Integer, String>> getMarsUdaPermissionByRoleMapByAction(String role, int company_key, int issue_type_key) {
        Map<String, Map<Integer, String>> result = new HashMap<>();
        result.put("create", getMarsUdaPermissionMapByRefNo("create", role, company_key, issue_type_key));
        result.put("edit", getMarsUdaPermissionMapByRefNo("edit", role, company_key, issue_type_key));
        result.put("view", getMarsUdaPermissionMapByRefNo("view", role, company_key, issue_type_key));
        return result;
    }

    @Override
    public String getMarsPermissionByRefNo(String projectStatus, String role, String action, int company_key, int issue_type_key, int attributeSet, int ref_no) {
        String permission = "";
        if (attributeSet == 1) {
            Map<Integer, String> biaMarsPermissionMapByRefNo = getMarsBiaPermissionMapByRefNo(projectStatus, action, role, company_key, issue_type_key);
            if (biaMarsPermissionMapByRefNo.containsKey(ref_no)) {
                return biaMarsPermissionMapByRefNo.get(ref_no);
            }
        } else if (attributeSet == 3) {
            Map<Integer, String> udaMarsPermissionMapByRefNo = getMarsUdaPermissionMapByRefNo(action, role, company_key, issue_type_key);
            if (udaMarsPermissionMapByRefNo.containsKey(ref_no)) {
                return udaMarsPermissionMapByRefNo.get(ref_no);
            }
        }

        return permission;
    }

    @Override
    public Map<Integer, String> getMarsBiaPermissionMapByRefNo(String projectStatus, String action, String role, int company_key, int issue_type_key) {
        MarsAttributePermissionHelper marsAttributePermissionHelper = new MarsAttributePermissionHelper();
        IssueType issueType = getIssueType(issue_type_key);

        String issueTypeProcessMode = "";
        if (issueType.isIssueProcessingModeStatus()) {
            issueTypeProcessMode = "S";
        } else if (issueType.isIssueProcessingModeProcess()) {
            issueTypeProcessMode = "P";
        }

        Map<Integer, String> marsAttributePermissionMap = marsAttributePermissionHelper.getDefaultMarsAttributePermissionForBia(projectStatus, action, role, issueTypeProcessMode);
        if (!role.equals("superUser")) {
            List<MarsAttributePermission> marsAttributePermissionList = MarsDao.getMarsPermissionByCompany(company_key, issue_type_key, " AND attribute_set='1' AND role='" + role.replace("'", "''") + "' AND action='" + action.replace("'", "''") + "' ");
            for (MarsAttributePermission marsAttributePermission : marsAttributePermissionList) {
                marsAttributePermissionMap.put(marsAttributePermission.getAttributeRefNo(), marsAttributePermission.getPermission());
            }
        }
        return marsAttributePermissionMap;
    }

    @Override
    public Map<Integer, String> getMarsUdaPermissionMapByRefNo(String action, String role, int company_key, int issue_type_key) {
        MarsAttributePermissionHelper marsAttributePermissionHelper = new MarsAttributePermissionHelper();

        Map<Integer, String> marsAttributePermissionMap = new HashMap<>();

        try {
            Company company = companyIF.findCompany(company_key);
            MarsModule marsModule = getMarsModule(company);
            List<CommonAttributeDef> marsAttributes = marsModule.getMarsAttributeByIssueTypeKey(issue_type_key).getAllAttributeOrder();

            List<Integer> udaList = new ArrayList<>();
            for (CommonAttributeDef field : marsAttributes) {
                if (field.getCategory() == 3) {
                    udaList.add(field.getRefNo());
                }
            }

            marsAttributePermissionMap = marsAttributePermissionHelper.getDefaultMarsAttributePermissionForUda(udaList, action, role);
            if (!role.equals("superUser")) {
                List<MarsAttributePermission> marsAttributePermissionList = MarsDao.getMarsPermissionByCompany(company_key, issue_type_key, " AND attribute_set='3' AND role='" + role.replace("'", "''") + "' AND action='" + action.replace("'", "''") + "' ");
                for (MarsAttributePermission marsAttributePermission : marsAttributePermissionList) {
                    marsAttributePermissionMap.put(marsAttributePermission.getAttributeRefNo(), marsAttributePermission.getPermission());
                }
            }
        } catch (Exception e) {
            LOGGER.info("[fail] fail to get uda permission:" + e);
        }
        return marsAttributePermissionMap;
    }

    @Override
    public void deleteMarsPermissionByCompanyAndRole(int company_key, int issue_type_key, String role) {
        MarsDao.deleteMarsPermissionByCompanyAndRole(company_key, issue_type_key, role);
    }

    
    @Override
    public void deleteMarsPermissionByCompanyAndRef(int company_key, int issue_type_key, int attributeSet, int daValueRefNo) {
        MarsDao.deleteMarsPermissionByCompanyAndRef(company_key, issue_type_key, attributeSet, daValueRefNo);
    }

    @Override
    public int genMultiLayerKey()
    {
        return genKey.genKey("multi_layer_key");
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public JSONObject moveMarsIssueTask(WebContext context, FormSetting fs, int companyKey, int userKey, int projObjKey)
        throws Exception {
        try {
            JSONObject resultMsg = new JSONObject();
            // The response starts as failure, and only the two-tier check at the end changes it.
            resultMsg.put("isOK", "N");
            boolean isTwoTier = fs.getBool("is_two_tier");
            // A missing uda_set becomes -1. It is only rejected after the project path is
            // resolved, so path resolution runs even for a request without it.
            final int udaSet = fs.getInt("uda_set", -1);
            Company company = null;
            User user = null;

            try {
                // A lookup failure is wrapped in a plain Exception with the original as its cause,
                // so callers see the same outer type for every failure here.
                company = this.companyIF.findCompany(companyKey);
                user = this.userIF.getUserByUserKey(company, userKey);
            } catch (Exception e) {
                LOGGER.warn("fail to prepare parameter for move task:" + e);
                throw new Exception(e);
            }

            Project proj = null;
            try {
                final ProjectPath projectPath = this.projectIF.getProjectPathByProjectTier(context, company, user, fs, isTwoTier,
                        fs.getInt("parentObjKey", -1));
                // The form's is_two_tier is replaced by the project base's own flag. For example,
                // a form saying true for a project whose isNonSPTwoTier is false ends with isOK
                // "N".
                isTwoTier = projectPath.getProject().getProjBase().isNonSPTwoTier();

                if(udaSet == -1){
                    throw new InvalidParameterServerException("missing uda_set");
                }
                proj = projectPath.getProject();
                // The move is refused unless the resolved path grants manage rights; the message
                // names the user key and the project key.
                if(!projectPath.canManage()){
                    throw new AccessViolationServerException("user " + user.getUserKey()+ " cannot move topic" +proj.getProjObjKey());
                }

                // The resolved path, form, uda set and project all come from the checks above, so
                // the move only runs after both checks pass.
                this.taskIF.marsIssueMoveTask(company, user, projectPath, fs, udaSet, proj);

            } catch (InvalidParameterServerException ipse){
                LOGGER.warn("InvalidParameterServerException:" + ipse);
                throw new Exception(ipse);
            } catch (AccessViolationServerException avse){
                LOGGER.warn("AccessViolationServerException:" + avse);
                throw new Exception(avse);
            } catch (Exception e) {
                LOGGER.warn("doMoveTasks()", e);
                throw new Exception(e);
            }

            try {
                // Runs only after a successful move, with the project resolved above; its failure
                // is wrapped like the others.
                this.projectIF.resetProjectPath(context, company, user, proj);
            } catch (Exception e) {
                LOGGER.warn("fail to process cachedProjectPath:" + e);
                throw new Exception(e);
            }
            // Only a two-tier project reports success.
            if (isTwoTier) {
                resultMsg.put("isOK", "Y");
            }
            return resultMsg;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public List<Map<String, Object>> getMyTaskflowIssue(int company_key, int user_key) {
    	return MarsDao.getMyTaskflowIssue(company_key, user_key);
    }

	/**
	 * Appends every issue in the same root whose type is in this issue type's related list to
	 * output, and one authorizer per issue to authorizers in the same order, so index i of both
	 * lists describes the same issue. Neither list is cleared first.
	 */
	@Override
	public void queryRelatableIssues(Company company, User user, int issueObjKey,
			List<Issue> output, List<MarsIssueAuthorizer> authorizers) throws ServerException {
		Issue issue = MarsDao.loadIssue(issueObjKey);

		// The root type chooses the issue loader and the kind of authorizer. project stays null if
		// neither lookup succeeds.
		int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
		Project project=null;

		try {
			project = projectIF.getProject(company, issue.getRootObjKey());
		}catch (Exception e) {
			// The root may not be a project.
		}
		// For type 21 the issue is reloaded through the work-sheet loader and project becomes the
		// work sheet, so the instanceof test below builds WorkSheetIssueAuthorizer instances.
		if(rootObjType==21) {
			issue = MarsDao.loadWorkSheetIssue(issueObjKey);
			try {
				project =workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			}catch (Exception e) {
				// The root may not be a work sheet.
			}
		}

		IssueType issueType = MarsDao.loadIssueType(issue.getIssueTypeKey());

		// Related types are stored as strings. An unparsable entry maps to 0 and is dropped along
		// with zero and negative keys; for example ["3","x","0","7"] yields {3,7}.
		Set<Integer> issueTypeKeys = issueType.getRelatedIssueTypeList().stream()
				.map(keyStr -> {
					try { return Integer.parseInt(keyStr); } catch(Exception e){ return 0; }
				})
				.filter(key -> key > 0)
				.collect(Collectors.toSet());

		// The issue itself is filtered out so it is never offered as related to itself. The
		// boolean tells the DAO whether the root is type 21.
		List<Issue> issues = MarsDao.findIssuesByIssueTypeKeys(company.getCompanyKey(), issue.getRootObjKey(), issueTypeKeys,rootObjType==21).stream()
				.filter(i -> i.getIssueObjKey() != issueObjKey)
				.collect(Collectors.toList());

		output.addAll(issues);

		Set<Integer> issueObjKeys = issues.stream().map(Issue::getIssueObjKey)
				.collect(Collectors.toSet());

		// Owners are fetched once for all candidate keys. computeIfAbsent inserts an empty list
		// for any issue missing from the map, so every authorizer receives a list.
		var todoOwners = this.taskFlowIF.getTodoOwnersByObjKeys(company.getCompanyKey(), issueObjKeys,10);
		// One OBS tree is loaded and shared by every authorizer built below.
		OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(),user.getOrgType(),_app.isLdapSupport());

		for(int i=0;i<issues.size();i++) {
			Issue issueItem = issues.get(i);
			var issueToDoOwners = todoOwners.computeIfAbsent(issueItem.getIssueObjKey(), k -> new ArrayList<>());
			MarsIssueAuthorizer issueAuthorizer = project instanceof  WorkSheet ? WorkSheetIssueAuthorizer.getInstance(issueItem,user,obsRoot,(WorkSheet) project, issueToDoOwners, this, companyIF) : MarsIssueAuthorizer.getInstance(issueItem, user, obsRoot,project, issueToDoOwners, this, companyIF);
			authorizers.add(issueAuthorizer);
		}
	}

	/**
	 * Copies the DAO result into a HashSet for membership tests, so duplicate keys collapse.
	 */
	@Override
	public Set<Integer> queryActiveIssueTypesByRoot(int companyKey, int rootObjKey) {
		return new HashSet<>(MarsDao.queryActiveIssueTypesByRoot(companyKey, rootObjKey));
	}

	/**
	 * Builds the list shown for linking. It starts from queryRelatableIssues, removes issues
	 * already related in either direction and those whose type is inactive in the root, then
	 * applies the parent's access list. queryResult receives every remaining bean, but selectable
	 * receives only the keys whose authorizer allows viewing, so a listed issue can still be
	 * unselectable.
	 */
	@Override
	public void getRelatableIssues(int companyKey, int userKey, int issueObjKey,
			List<IssueBean> queryResult, List<Integer> selectable) throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		Issue issue = getIssue(issueObjKey);

		List<Issue> allIssues = new ArrayList<Issue>();
		List<MarsIssueAuthorizer> authorizers = new ArrayList<MarsIssueAuthorizer>();

		queryRelatableIssues(company, user, issueObjKey, allIssues, authorizers);

		Set<Integer> relatedObjKeys = getRelatedIssues(company, user, issueObjKey, true)
				.stream().map(RelatedIssue::getIssueObjKey).collect(Collectors.toSet());

		Set<Integer> reverseRelatedObjKeys = getReverseRelatedIssues(company, user, issueObjKey, true)
				.stream().map(RelatedIssue::getIssueObjKey).collect(Collectors.toSet());

		// A candidate of type 4 is dropped when the active set is {3,7}.
		Set<Integer> activeIssueTypeKeys = queryActiveIssueTypesByRoot(companyKey, issue.getRootObjKey());

		List<IssueBean> issues = allIssues.stream()
				.filter(i -> !relatedObjKeys.contains(i.getIssueObjKey()))
				.filter(i -> !reverseRelatedObjKeys.contains(i.getIssueObjKey()))
				.filter(i -> activeIssueTypeKeys.contains(i.getIssueTypeKey()))
				.map(Issue::getIssueBean)
				.collect(Collectors.toList());

		int rootObjType = objIF.getObjType(companyKey, issue.getRootObjKey());

		// For type 21 roots, each issue's parent is a master-data record. Super users, and team
		// members whose role can manage, bypass that record's access list.
		if (rootObjType == 21){
			WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			UserProjRole userProjRole = workSheet.getWorkSheetTeam().getUserProjRole(user.getUserKey());
			boolean userCanManage =  user.isSuperUser() || (userProjRole != null && userProjRole.canManage());

			Set<Integer> parentObjKeys = issues.stream().map(IssueBean::getParentObjKey)
					.collect(Collectors.toSet());

			// If two records share a key the first one is kept, so toMap does not throw on
			// duplicates.
			Map<Integer, MasterDataBase> masterData =
					masterDataDaoIF.loadWorkSheetMasterDataByMasterDataObjKeys(companyKey, issue.getRootObjKey(), parentObjKeys).stream()
							.collect(Collectors.toMap(MasterDataBase::getMasterDataObjKey, m -> m, (m1, m2) -> m1));

			issues = issues.stream().filter(i -> {
				if (masterData.containsKey(i.getParentObjKey())) {
					MasterDataBase m = masterData.get(i.getParentObjKey());
					return m.inAccessList(user) || userCanManage;
				}
				// An issue whose parent is not among the loaded records is kept.
				return true;
			}).collect(Collectors.toList());

		} else if (rootObjType == 1 && !issues.isEmpty()) {
			// The non-empty guard on this branch keeps the IN list from being empty. Parents 12
			// and 15 produce "AND t.task_obj_key IN (12,15)".
			String whereSQL = "AND t.task_obj_key IN (" +
					issues.stream().map(IssueBean::getParentObjKey)
							.map(String::valueOf)
							.collect(Collectors.joining(",")) +
					")";

			Map<Integer, TaskBase> tasks =
					TaskDao.findTasks(issue.getRootObjKey(), null, new Literal(whereSQL)).stream()
							.collect(Collectors.toMap(TaskBase::getTaskObjKey, t -> t, (t1, t2) -> t1));

			// Only the task's access list counts here; unlike the type-21 branch there is no
			// manage override. Issues with no matching task are kept.
			issues = issues.stream().filter(i -> {
				if (tasks.containsKey(i.getParentObjKey())) {
					TaskBase t = tasks.get(i.getParentObjKey());
					return t.inAccessList(user);
				}
				return true;
			}).collect(Collectors.toList());
		}

		// Authorizers follow the order of allIssues, while issues has been filtered.
		Map<Integer, MarsIssueAuthorizer> authorizerMap = new HashMap<>();
		// The map is built from the unfiltered lists because authorizers is index-aligned with
		// allIssues. Every key in issues comes from allIssues, so the lookup below finds its
		// authorizer.
		for (int i = 0; i < allIssues.size(); i++) {
			authorizerMap.put(allIssues.get(i).getIssueObjKey(), authorizers.get(i));
		}

		for (int i = 0; i < issues.size(); i++) {
			if (authorizerMap.get(issues.get(i).getIssueObjKey()).canView()) {
				selectable.add(issues.get(i).getIssueObjKey());
			}
		}

		queryResult.addAll(issues);
	}

	@Override
	public List<IssueType> getRelatableIssueTypes(int companyKey, int issueObjKey) {
		// Parses related types the same way as queryRelatableIssues, keeps only those active in
		// the issue's root, and resolves the remaining keys to IssueType objects through
		// getIssueTypes.
		Issue issue = getIssue(issueObjKey);
		IssueType issueType = getIssueType(issue.getIssueTypeKey());

		Set<Integer> activeIssueTypeKeys = queryActiveIssueTypesByRoot(companyKey, issue.getRootObjKey());

		Set<Integer> relatedIssueTypes = issueType.getRelatedIssueTypeList().stream()
				.map(keyStr -> {
					try { return Integer.parseInt(keyStr); } catch(Exception e){ return 0; }
				})
				.filter(key -> key > 0)
				.filter(activeIssueTypeKeys::contains)
				.collect(Collectors.toSet());

		return getIssueTypes(companyKey, relatedIssueTypes);
	}

	/**
	 * This and the following record and originator queries delegate straight to MarsDao with
	 * unchanged arguments.
	 */
	@Override
	public List<Issue> getDocDeliveryProcessRecordList(int companyKey, int docDeliveryKey, String deliveryType){
		return MarsDao.getDocDeliveryProcessRecordList(companyKey,docDeliveryKey,deliveryType);
	}

	@Override
	public List<Issue> getProjDocProcessRecordList(int companyKey,Set<Integer> docObjKey , int projObjKey){
		return MarsDao.getProjDocProcessRecordList(companyKey,docObjKey,projObjKey);
	}

	@Override
	public List<Issue> getTaskProcessRecordList(int companyKey,int projObjKey,int taskObjKey){
		return MarsDao.getTaskProcessRecordList(companyKey,projObjKey,taskObjKey);
	}

	@Override
	public List<Issue> findAllIssueWithOriginator(int companyKey,int originatorKey, int originatorType){
		return MarsDao.findAllIssueWithOriginator(companyKey,originatorKey,originatorType);
	}

	@Override
	public List<MarsReport> loadAllMarsReports(int companyKey, int userKey) {
		// Concatenates the user's reports of types 5, 6 and 7 in that order. Nothing is
		// deduplicated.
		var marsReportList =  new ArrayList<MarsReport>();

		var m00CustomizeReport = MarsDao.loadMarsReportsByReportType(companyKey, userKey, 5);
		var issueTimeSheetReport = MarsDao.loadMarsReportsByReportType(companyKey, userKey, 6);
		var humanResourceTimeSheetReport = MarsDao.loadMarsReportsByReportType(companyKey, userKey, 7);

		marsReportList.addAll(m00CustomizeReport);
		marsReportList.addAll(issueTimeSheetReport);
		marsReportList.addAll(humanResourceTimeSheetReport);

		return marsReportList;
	}

    @Override
    @Transactional
    public void batchUpdateMarsReport(int companyKey, int userKey, int targetUserKey, List reportKeysForUpdateMarsReport) {
        // Passes the report key list straight to the DAO, with no check here for null or empty
        // input.
        this.MarsDao.batchUpdateMarsReport(companyKey, userKey, targetUserKey, reportKeysForUpdateMarsReport);
    }

	/**
	 * Sets the owner key to 0 when the issue type's BIA order has no entry with reference number
	 * 6003, and the manager key to 0 when it has none with 6004. Form data is checked under both
	 * the camelCase and snake_case names, JSON only under camelCase. Existing keys are overwritten
	 * and absent ones are never added. Any exception, such as a missing module, is swallowed and
	 * may leave the inputs partly updated.
	 */
	@Override
	public void removeOwnerKeyOrManagerKeyIfNotActivated(Company company, int issueTypeKey, Map<String, Object> formDataMap, JSONObject issueData) {
		// Ignore error
		try {
			var marsModule = getMarsModule(company);
			var marsBia = marsModule.getMarsBia();
			var biaList = marsBia.getDetailBiaOrder(issueTypeKey);
			var isOwnerActivated = biaList.stream().anyMatch(m -> m.getBiaRefNo() == 6003);
			var isManagerActivated = biaList.stream().anyMatch(m -> m.getBiaRefNo() == 6004);

			var ownerKeyStr = "ownerKey";
			var managerKeyStr = "managerKey";

			var owner_key = "owner_key";
			var manager_key = "manager_key";

			var userKeyForDNE = 0;
			if (formDataMap != null) {
				if (formDataMap.containsKey(ownerKeyStr) && !isOwnerActivated) {
					formDataMap.put(ownerKeyStr, userKeyForDNE);
				}
				if (formDataMap.containsKey(owner_key) && !isOwnerActivated) {
					formDataMap.put(owner_key, userKeyForDNE);
				}
				if (formDataMap.containsKey(managerKeyStr) && !isManagerActivated) {
					formDataMap.put(managerKeyStr, userKeyForDNE);
				}
				if (formDataMap.containsKey(manager_key) && !isManagerActivated) {
					formDataMap.put(manager_key, userKeyForDNE);
				}
			}
			if (issueData != null) {
				if (issueData.has(ownerKeyStr) && !isOwnerActivated) {
					issueData.put(ownerKeyStr, userKeyForDNE);
				}
				if (issueData.has(managerKeyStr) && !isManagerActivated) {
					issueData.put(managerKeyStr, userKeyForDNE);
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public String preprocessSignatureFile(Company company, String signatureRecordFile) {
		// Only a whole string that is a PNG data URL matches. Anything else falls through to the
		// log line and returns an empty string.
		Pattern pattern = Pattern.compile("data:image/png;base64,(.+)");
		Matcher matcher = pattern.matcher(signatureRecordFile);

		if (matcher.matches()) {
			String base64 = matcher.group(1);

			if (base64.isEmpty()) {
				return "";
			}

			// This decode sits outside the try, so malformed Base64 propagates as
			// IllegalArgumentException instead of returning an empty string.
			byte[] decodedBytes = Base64.getDecoder().decode(base64);

			// Compress the image and name it by its SHA-1 hash.
			try {
				// The name is the SHA-1 of the compressed bytes rather than the raw upload, so
				// identical compressed output maps to one file.
				byte[] compressedBytes = compressPNGImageData(new ByteArrayInputStream(decodedBytes));
				MessageDigest digest = MessageDigest.getInstance("SHA-1");
				byte[] rawHash = digest.digest(compressedBytes);
				Formatter formatter = new Formatter();

				// Each byte becomes two lowercase hex digits, for example 0x0a gives "0a" and -1
				// gives "ff", which makes a 40-character name.
				for (byte b : rawHash) {
					formatter.format("%02x", b);
				}

				String hash = formatter.toString();

				// Write the image to storage.
				String companySignatureRecordDir = companyIF.getCompanySignatureRecordDir(company);
				Path tempFilePath = Paths.get(companySignatureRecordDir, String.format("%s.png", hash));

				// The name is derived from the content, so an existing file is treated as
				// identical and left untouched.
				if (!Files.exists(tempFilePath)) {
					// File not exist.
					Files.write(tempFilePath, compressedBytes);
				}

				return hash;
			} catch (Exception ex) {
				LOGGER.error("fail to write file", ex);
			}
		}

		LOGGER.error("No match found");
		return "";
	}

	/**
	 * Stores the annotation text as hash.json in the signature directory, where hash is the hex
	 * SHA-1 of its UTF-8 bytes. Returns an empty string for null or empty input or on any failure.
	 */
	@Override
	public String preprocessAnnotationFile(Company company, String annotationContent) {
		try {
			if (annotationContent == null || annotationContent.isEmpty()) {
				return "";
			}

			byte[] contentBytes = annotationContent.getBytes(StandardCharsets.UTF_8);
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] rawHash = digest.digest(contentBytes);
			Formatter formatter = new Formatter();

			for (byte b : rawHash) {
				formatter.format("%02x", b);
			}

			String hash = formatter.toString();

			// Write the file to storage.
			String annotationDir = companyIF.getCompanySignatureRecordDir(company);
			Path tempFilePath = Paths.get(annotationDir, String.format("%s.json", hash));

			// Unlike signatures, an existing file is compared byte for byte and rewritten whenever
			// its content differs.
			if (!Files.exists(tempFilePath) || !Arrays.equals(Files.readAllBytes(tempFilePath), contentBytes)) {
				// File not exist or content is different.
				Files.write(tempFilePath, contentBytes);
			}

			return hash;
		} catch (Exception ex) {
			LOGGER.error("fail to write annotation file", ex);
			return "";
		}
	}

	/**
	 * Trims the name, appends ".json" and resolves it against the normalized signature directory.
	 * Returns the file decoded as UTF-8, or an empty string if the name is blank, the file is
	 * missing or reading fails.
	 */
	@Override
	public String readAnnotationFile(Company company, String annotationFileName) {
		try {
			if (annotationFileName == null || annotationFileName.trim().isEmpty()) {
				return "";
			}

			String annotationDir = companyIF.getCompanySignatureRecordDir(company);
			Path dirPath = Paths.get(annotationDir).normalize();
			// normalize collapses "..", so the name "../x" resolves to a sibling x.json that fails
			// the startsWith check below.
			Path filePath = dirPath.resolve(String.format("%s.json", annotationFileName.trim())).normalize();

			// Only files inside the annotation directory may be read.
			if (!filePath.startsWith(dirPath) || !Files.exists(filePath)) {
				return "";
			}

			return new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			LOGGER.error("fail to read annotation file", ex);
			return "";
		}
	}

	/**
	 * Fills title placeholders for a customized report. related_issue_type_name is added only when
	 * the form's related_issue_type is above 0.
	 */
	@Override
	public Map<String, String> getCustomizeTitleMap(Company company, User user, FormSetting<?> fs) {
		Map<String, String> titleMap = new HashMap<>();

		titleMap.put("company_name", company.getCompanyName());

		StringBuilder reportName = new StringBuilder();
		// The report name is the localized label plus ":", followed by the form's report_name only
		// when report_key is at least 0.
		reportName.append(user.getResourceBundle().getString("wm.label.type_name")).append(":");
		if (fs.getInt("report_key", -1) >= 0) {
			reportName.append(fs.getHTMLValue("report_name"));
		}
		titleMap.put("report_name", reportName.toString());

		titleMap.put("user_name", user.getDisplayName());
		// The timestamp is formatted with the user's locale and the company's time zone. This map
		// uses the key nowDate, while the task-flow map below uses now_date.
		titleMap.put("nowDate", FormSetting.formatDateTime(FormSetting.now(), user.getLanguage().getLocale(), company.getTimeZone()));

		titleMap.put("issue_type_name", getIssueType(fs.getInt("issue_type", -1)).getIssueTypeName());

		int relatedIssueType = fs.getInt("related_issue_type", -1);
		if (relatedIssueType > 0) {
			titleMap.put("related_issue_type_name", getIssueType(relatedIssueType).getIssueTypeName());
		}

		return titleMap;
	}

	/**
	 * Builds the same kind of title map for task-flow reports and adds a query_range entry derived
	 * from the planned-start bounds.
	 */
	@Override
	public Map<String, String> getTaskFlowReportTitleMap(Company company, User user, FormSetting<?> fs) {
		Map<String, String> titleMap = new HashMap<>();

		titleMap.put("company_name", company.getCompanyName());

		StringBuilder reportName = new StringBuilder();
		CtuResourceBundle rb = user.getResourceBundle();
		reportName.append(rb.getString("wm.label.type_name")).append(":");
		if (fs.getInt("report_key", -1) >= 0) {
			reportName.append(fs.getHTMLValue("report_name"));
		}
		titleMap.put("report_name", reportName.toString());

		titleMap.put("user_name", user.getDisplayName());
		titleMap.put("now_date", FormSetting.formatDateTime(FormSetting.now(), user.getLanguage().getLocale(), company.getTimeZone()));

		StringBuilder reportQueryRange = new StringBuilder();
		String from = fs.getValue("issue_plan_start_0");
		String to = fs.getValue("issue_plan_start_1");

		// With both bounds present the range is "A~B". With only one, it is that bound substituted
		// into the matching localized from or to pattern. With neither, it is the localized none
		// label.
		if (!from.isBlank() && !to.isBlank()) {
			reportQueryRange.append(from).append("~").append(to);
		} else if (!from.isBlank()) {
			reportQueryRange.append(String.format(rb.getString("wm.label.query_range_from"), from));
		} else if (!to.isBlank()) {
			reportQueryRange.append(String.format(rb.getString("wm.label.query_range_to"), to));
		} else {
			reportQueryRange.append(rb.getString("wm.label.query_range_none"));
		}
		titleMap.put("query_range", reportQueryRange.toString());

		return titleMap;
	}

	@Override
	public void updateIssueForTableUda(int companyKey, int issueTypeKey, int udaRefNo, String udaSetting) {
		// tableUda 设置解析
		JSONObject jsonObject = new JSONObject(udaSetting);
		// The setting must hold a "tableUda" array whose nodes each have "key" and "type"; a
		// number node must also have a "setting" object, or getJSONObject throws.
		JSONArray tableUdaArray = jsonObject.getJSONArray("tableUda");
		Set<String> keySet = new HashSet<>();
		Map<String, Integer> numberTypeColumns = new HashMap<>();// 记录 number 类型的列及对应的设置
		for (int i = 0; i < tableUdaArray.length(); i++) {
			JSONObject node = tableUdaArray.getJSONObject(i);
			String key = node.getString("key");
			keySet.add(key);// 全部的key
			if ("number".equals(node.getString("type"))) {
				// A number column without decimalPlaces rounds to a whole number.
				int decimalPlaces = node.getJSONObject("setting").optInt("decimalPlaces", 0);
				numberTypeColumns.put(key, decimalPlaces);
			}
		}
		// 取得要更新的issue key
		Map<Integer, String> mapOfIssueForTableUda = MarsDao.loadMapOfIssueForTableUda(companyKey, issueTypeKey, udaRefNo);

		// 取出符合条件的issue，并去除多余key，再进行暂存
		Map<Integer, String> updateMapForTableUda = new HashMap<>();
		TableUdaValueParser parser = new TableUdaValueParser();
		for (Map.Entry<Integer, String> data : mapOfIssueForTableUda.entrySet()) {
			final String udaValue = data.getValue();
			// Null or blank values are skipped, so those issues are left out of the batch and keep
			// their stored value.
			if (udaValue == null || udaValue.isBlank()) {
				continue;
			}
			final TableUdaValueParser.TableUdaValue incoming = parser.parse(udaValue, udaSetting);
			final List<Map<String, Object>> rows = incoming.getRows();
			// Rows become a JSONArray so keys can be removed and values replaced in place.
			JSONArray rowsJson = new JSONArray(rows);
			// 去除多余key
			for (int i = 0; i < rowsJson.length(); i++) {
				JSONObject rowData = rowsJson.getJSONObject(i);
				Iterator<String> keys = rowData.keys();
				// Keys are collected first and removed after the loop, because removing from
				// rowData while walking its key iterator could break the iteration.
				List<String> keysToRemove = new ArrayList<>();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!keySet.contains(key)) {
						keysToRemove.add(key);
					} else if (numberTypeColumns.containsKey(key)) {// 对number类型的关键字段做小数点处理
						int decimalPlaces = numberTypeColumns.get(key);
						Object v = rowData.opt(key);
						// Empty number cells stay as they are instead of being turned into 0.
						if(v == null || v == JSONObject.NULL || String.valueOf(v).isBlank()) {
							continue;
						}
						double originalValue = rowData.optDouble(key, 0);
						// Scales, rounds and scales back; with 2 places, 3.14159 becomes 314.159,
						// rounds to 314, then 3.14.
						double roundedValue = Math.round(originalValue * Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces);
						rowData.put(key, roundedValue);
					}
				}
				for (String keyToRemove : keysToRemove) {
					rowData.remove(keyToRemove);
				}
			}
			// rows
			final TableUdaValueParser.TableUdaValue after = parser.parse(rowsJson.toString(), udaSetting);
			JSONObject toSave = new JSONObject();
			toSave.put("rows", rowsJson);
			// total
			if(after.getTotal() == null || after.getTotal().isEmpty() ) {
				toSave.put("total", JSONObject.NULL);
			}else {
				toSave.put("total", new JSONObject(after.getTotal()));
			}
			updateMapForTableUda.put(data.getKey(), toSave.toString());
		}
		// 批量暂存表格uda内容
		MarsDao.updateIssueForTableUda(udaRefNo, updateMapForTableUda);
	}

	@Override
	public void startProjectTriggers(int companyKey, User user, Project proj, Issue newIssue, Issue oldIssue) {
		// Spring requires active transaction synchronization here; the callback runs only after a
		// successful commit, so a rolled-back change never fires triggers.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				// code to start triggers
				try {
					// Both the project's own flag and the application-wide flag must be on.
					if (proj != null && proj.getProjBase().isTriggerEnabled()) {
						if (_app.isTriggerEnabled()) {
							LOGGER.debug("triggers load");
							triggerIF.passTriggers(newIssue, oldIssue, companyKey, proj, user);
						}
					}
				} catch (Exception e) {
					// Errors are logged and swallowed because the commit has already happened and
					// cannot be undone.
					LOGGER.error("fail to passTrigger", e);
				}
			}
		});
	}

	/**
	 * Batch variant: hands the new and old issue lists to triggerIF in one call under the same
	 * flag checks.
	 */
	public void startProjectTriggers(int companyKey, User user, Project proj, List<Issue> newIssueList, List<Issue> oldIssueList) {
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				// code to start triggers
				try {
					if (proj != null && proj.getProjBase().isTriggerEnabled()) {
						if (_app.isTriggerEnabled())
							triggerIF.passTriggers(newIssueList, oldIssueList, companyKey, proj, user);
					}
				} catch (Exception e) {
					LOGGER.error("fail to passTrigger", e);
				}
			}
		});
	}

	public void startIssueRelatedTriggers(int companyKey, User user, Project proj, Issue newIssue, Issue oldIssue) {
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				// code to start triggers
				try {
					if (proj == null)
						return;

					if (!_app.isTriggerEnabled())
						return;

					// Worksheets are checked against their own worksheet flag instead of the
					// project base flag.
					if (proj instanceof WorkSheet) {
						WorkSheet workSheet = (WorkSheet) proj;
						if (workSheet.getWorkSheetBase().isTriggerEnabledFlag())
							triggerIF.passIssueRelatedTriggers(newIssue, oldIssue, companyKey, proj, user, true);
					} else {
						if (proj.getProjBase().isTriggerEnabled())
							triggerIF.passIssueRelatedTriggers(newIssue, oldIssue, companyKey, proj, user, true);
					}
				} catch (Exception e) {
					LOGGER.error("fail to passTrigger", e);
				}
			}
		});
	}

	@Override
	public String[] tryFillUdaValues(Company company, User user, int issueTypeKey) throws ServerException {
		try {
			// Holds 200 slots indexed by udaRefNo; a udaRefNo of 200 or more throws and is
			// rethrown through rethrow$.
			String[] result = new String[200];
			Arrays.fill(result, "");
			MarsModule pgModule = getMarsModule(company);
			List<CommonAttributeDef> attributesList = pgModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
			// only user-defined attributes (category 3)
			List<CommonAttributeDef> udaListOrder = attributesList.stream().filter((udaAtt) -> 3 == udaAtt.getCategory()).collect(Collectors.toList());
			LocalDateTime now = LocalDateTime.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
			// Gives an eight-digit year, month and day string with no separators.
			String formattedDateTime = now.format(formatter);
			CtuResourceBundle rb = user.getResourceBundle();
			for (CommonAttributeDef determinedUda : udaListOrder) {
				MarsUdaDef marsUdaDef = (MarsUdaDef) determinedUda;
				int udaRefNo = marsUdaDef.getUdaRefNo();
				// type 3: date, type 12: time
				if (marsUdaDef.getType() == 3 ) {
					// UDAs of any other type keep the empty string set by Arrays.fill.
					result[udaRefNo] = formattedDateTime;
				}else if (marsUdaDef.getType() == 12) {
					result[udaRefNo] = generateTimeValue(rb);
				}
			}
			return result;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// Builds the current time value: am/pm label, hour code, minute and minutes since midnight
	private String generateTimeValue(CtuResourceBundle rb) {
		LocalTime now = LocalTime.now();
		int hour = now.getHour();
		int minute = now.getMinute();
		// Minutes since midnight; at 14:05 this is 14 * 60 + 5 = 845.
		int totalMinute = hour * 60;
		totalMinute += minute;
		String period;
		// From hour 12 on, the pm label is used; before that, the am label.
		if (hour >= 12) {
			period = rb.getString("wm.label.date_format_pm");
		} else {
			period = rb.getString("wm.label.date_format_am");
		}
		String[] timeArr = {"120 ", " 11 ", " 22 ", " 33 ", " 44 ", " 55 ", " 66 ", " 77 ", " 88 ", " 99 ", "1010", "1111", "1212", " 113", " 214", " 315", " 416", " 517", " 618", " 719", " 820",
				" 921", "1022", "1123"};
		// Joins the period label, the timeArr entry for the current hour, the minute and the total
		// minutes.
		return String.format("%s%s %d %d", period, timeArr[hour], minute, totalMinute);
	}

	private String genSignatureExecutorLog(User user, FormSetting<?> fs) {
		List<Integer> originTodoOwnerKeys = new ArrayList<>();
		// A non-empty originTodoOwners token list takes priority; otherwise a single
		// originTodoOwnerKey is used, which defaults to the current user's key.
		if (fs.containsKey("originTodoOwners") && !fs.getValue("originTodoOwners").isEmpty()) {
			originTodoOwnerKeys.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
		} else {
			originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
		}

		// Returns an empty string when the current user is the only owner. Otherwise it returns
		// originTodoOwnersLogMsg with every innermost parenthesised group removed, so "A (x), B
		// (y)" becomes "A , B ".
		return (originTodoOwnerKeys.size() == 1 && originTodoOwnerKeys.get(0) == user.getUserKey()) ? ""
				: fs.getValue("originTodoOwnersLogMsg").replaceAll("\\([^()]*\\)", "");
	}

	
	/**
	 * generate task flow report
	 */
	@Override
	public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReport(Company company, User user, JSONObject queryJSON) throws ServerException {
		// preProcessStart is also the base for the total time logged at the end of the method.
		LOGGER.info("========== start of generateTaskFlowReport ==========");
		long preProcessStart = System.currentTimeMillis();
		
		// LinkedHashMap keeps insertion order, so results follow the branch order project,
		// worksheet, doc, doc delivery; because every branch uses putAll, a key returned by a
		// later branch replaces the list an earlier branch stored under it.
		Map<Integer, List<TaskFlowLogObject>> resultMap = new LinkedHashMap<Integer, List<TaskFlowLogObject>>();
		
		int companyKey = company.getCompanyKey();
		// Every query field is optional: missing text filters become empty strings and missing
		// source flags become "N", and only an exact "Y" turns a source on.
		String issueType = queryJSON.has("issueType") ? queryJSON.getString("issueType") : "";
		String issueSourceProj = queryJSON.has("issueSourceProj") ? queryJSON.getString("issueSourceProj") : "N";
		String projKey = queryJSON.has("projKey") ? queryJSON.getString("projKey") : "";
		String issueSourceWorksheet = queryJSON.has("issueSourceWorksheet") ? queryJSON.getString("issueSourceWorksheet") : "N";
		String worksheetKey = queryJSON.has("worksheetKey") ? queryJSON.getString("worksheetKey") : "";
		String issueSourceDocBase = queryJSON.has("issueSourceDocBase") ? queryJSON.getString("issueSourceDocBase") : "N";
		String issueSourceDocDelivery = queryJSON.has("issueSourceDocDelivery") ? queryJSON.getString("issueSourceDocDelivery") : "N";
		// issuePlanStart0 and issuePlanStart1 bound the range given to the DAO; start is reused
		// later to compute the day count for the project issue filter.
		String start = queryJSON.has("issuePlanStart0") ? queryJSON.getString("issuePlanStart0") : "";
		String end = queryJSON.has("issuePlanStart1") ? queryJSON.getString("issuePlanStart1") : "";
		
		/*
		 * Load all process instance key mappings.
		 */
		Map<Integer, List<Map<Integer, Integer>>> sourceTypeToProcessInstanceKeyMapToOriginatorType = MarsDao.loadAllTaskFlowLogMappingsWithRange(companyKey, start, end);
		// An empty mapping means no process instances fall in the range, so an empty report is
		// returned before any permission, module or project lookups.
		if (sourceTypeToProcessInstanceKeyMapToOriginatorType.isEmpty()) {
			return resultMap;
		}
		
		/**
		 * from source
		 */
		boolean sourceProj = "Y".equals(issueSourceProj);
    	boolean sourceWorksheet = "Y".equals(issueSourceWorksheet);
    	boolean sourceDoc = "Y".equals(issueSourceDocBase);
    	boolean sourceDocDelivery = "Y".equals(issueSourceDocDelivery);
    	
    	/*
    	 * issue type
    	 */
		List<Integer> issueTypeKeys = new ArrayList<Integer>();
    	// Tokens go to Integer.parseInt without trimming, so "1,3" parses but "1, 3" or any
    	// non-numeric token throws NumberFormatException out of this method.
    	if (!issueType.isBlank()) {
    		issueTypeKeys = Arrays.stream(issueType.split(","))
	                		.map(Integer::parseInt)
	                		.collect(Collectors.toList());
    	}
    	
    	// Keys 1, 3, 6, 99 and 98 switch on the project, task, doc and doc-delivery in/out types,
    	// and keys of 100 or more are kept as process issue types; for example "3,101,102" sets
    	// typeTask and gives issueTypeKeysOfProcess [101, 102].
    	boolean typeProject = issueTypeKeys.contains(1);
    	boolean typeTask = issueTypeKeys.contains(3);
    	boolean typeDoc = issueTypeKeys.contains(6);
    	boolean typeDocDeliveryIn = issueTypeKeys.contains(99);
    	boolean typeDocDeliveryOut = issueTypeKeys.contains(98);
    	List<Integer> issueTypeKeysOfProcess = issueTypeKeys.stream().filter(x -> x >= 100).collect(Collectors.toList());
    	boolean typeIssue = !issueTypeKeysOfProcess.isEmpty();

    	// When no substitution issue type exists, 0 is used, so key 0 is what gets appended below.
    	int processSubstitutionKey = findProcessSubstitutionIssueType(companyKey).map(IssueType::getIssueTypeKey).orElse(0);
    	// Task, doc and doc-delivery reports also receive issueTypeKeysOfProcess, so the
    	// substitution type is added for them; "3,101" with substitution key k becomes [101, k].
    	if (typeTask || typeDoc || typeDocDeliveryIn || typeDocDeliveryOut) {
    		issueTypeKeysOfProcess.add(processSubstitutionKey);
    	}
    	// Every issue type under the "P" condition; the list is only used below when no type
    	// filter was given.
    	List<Integer> allIssueTypeKeysOfProcess = MarsDao.loadIssueTypesWithConditions(companyKey, null, "P").stream()
    			.map(IssueType::getIssueTypeKey).collect(Collectors.toList());
    	
    	// An empty type filter means all types: every flag is switched on and all "P" issue type
    	// keys are added, so issueType "" leaves issueTypeKeysOfProcess equal to that full list.
    	boolean queryAllTypes = issueTypeKeys.isEmpty();
    	if (queryAllTypes) {
    		typeProject = true;
        	typeTask = true;
        	typeDoc = true;
        	typeDocDeliveryIn = true;
        	typeDocDeliveryOut = true;
        	// issue
        	typeIssue = true;
        	// Issue type is process
        	issueTypeKeysOfProcess.addAll(allIssueTypeKeysOfProcess);
    	}

    	/*
    	 * source that project
    	 */
    	List<Integer> projObjKeys = new ArrayList<Integer>();
    	// With the project source on and no keys given, the user's open projects are used; with
    	// the source off projObjKeys stays empty, which disables the project branch and passes
    	// empty project keys to the doc and doc-delivery center queries.
    	boolean queryAllProjects = sourceProj && projKey.isBlank();
    	// specify projects
    	if (sourceProj && !projKey.isBlank()) {
    		projObjKeys = Arrays.stream(projKey.split(","))
	                		.map(Integer::parseInt)
	                		.collect(Collectors.toList());
    	}
    	// all projects
    	if (queryAllProjects) {
    		List<ProjectBase> projectsByUser = new ArrayList<ProjectBase>();
    		// Users who are neither super user, org supervisor nor project manager get an empty
    		// list here, so the project source yields nothing for them.
    		if (user.isSuperUser() || user.isOrgSupervisor()) {
    			// super user or org supervisor
    			projectsByUser = projectIF.getViewableProjectsByUser(company.getCompanyKey(), user);
    		} else if (user.isUserAsProjManager()) {
    			// managed projects only
    			projectsByUser = projectIF.getManagedProjects(company, user);
    		}
    		// get all projects that are not closed
    		projObjKeys = projectsByUser.stream()
    				.filter(pb -> !pb.isClosedOrTerminated())
    				.map(ProjectBase::getProjObjKey)
    				.collect(Collectors.toList());
    	}
    	boolean isProjObjKeysEmpty = projObjKeys.isEmpty();

    	/**
    	 * source that worksheet
    	 */
    	List<Integer> worksheetKeys = new ArrayList<Integer>();
    	// Worksheets follow the same pattern as projects: explicit keys when given, otherwise
    	// those viewable by supervisors or manageable by worksheet managers.
    	boolean queryAllWorksheets = sourceWorksheet && worksheetKey.isBlank();
    	// specify worksheets
    	if (sourceWorksheet && !worksheetKey.isBlank()) {
    		worksheetKeys = Arrays.stream(worksheetKey.split(","))
	                		.map(Integer::parseInt)
	                		.collect(Collectors.toList());
    	}
    	// all worksheets
    	if (queryAllWorksheets) {
    		List<WorkSheetBase> workSheetsByUser = new ArrayList<WorkSheetBase>();
    		if (user.isSuperUser() || user.isOrgSupervisor()) {
    			// super user or org supervisor
    			workSheetsByUser = workSheetIF.getViewableWorkSheetssByUser(company.getCompanyKey(), user);
    		} else if (user.isUserAsWorkSheetManager()) {
    			// managed worksheets only
    			workSheetsByUser = workSheetIF.getManageableWorkSheetsByUser(company.getCompanyKey(), user);
    		}
    		// Disabled worksheets are dropped only in the all-worksheets case; explicitly given
    		// keys are used as they are.
    		worksheetKeys = workSheetsByUser.stream()
    				.filter(ws -> ws.isWorkSheetEnabledFlag())
    				.map(WorkSheetBase::getWorkSheetObjKey).collect(Collectors.toList());
    	}
    	boolean isWorksheetKeysEmpty = worksheetKeys.isEmpty();
    	
    	/*
		 * List of process instance keys with source type project
		 */
    	List<Map<Integer, Integer>> processInstanceKeyMapOfProject = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(1, new LinkedList<Map<Integer, Integer>>());
		// Source types missing from the mapping default to empty lists, and each derived list's
		// empty flag later disables the matching report branch.
		List<Integer> processInstanceKeyOfProject = generateProcessInstanceKeyListOfObjType(processInstanceKeyMapOfProject, 
				1, 1);
		boolean isProcessInstanceKeyOfProjectEmpty = processInstanceKeyOfProject.isEmpty();
		
		/*
		 * List of process instance keys with source type task and object type task
		 */
		List<Map<Integer, Integer>> processInstanceKeyOfTask = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(3, new LinkedList<Map<Integer, Integer>>());
		List<Integer> processInstanceKeyOfTaskForOldVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfTask, 
				3, 3);
		boolean isProcessInstanceKeyOfTaskForOldVersionEmpty = processInstanceKeyOfTaskForOldVersion.isEmpty();
		
		/*
		 * List of process instance keys with source type document and object type document
		 */
		List<Map<Integer, Integer>> processInstanceKeyOfDoc = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(6, new LinkedList<Map<Integer, Integer>>());
		List<Integer> processInstanceKeyOfDocForOldVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfDoc, 
				6, 6);
		boolean isProcessInstanceKeyOfDocForOldVersionEmpty = processInstanceKeyOfDocForOldVersion.isEmpty();
		
		/*
		 * List of process instance keys with source type issue, split by object type
		 */
		List<Map<Integer, Integer>> processInstanceKeyOfIssue = sourceTypeToProcessInstanceKeyMapToOriginatorType
				.getOrDefault(10, new LinkedList<Map<Integer, Integer>>());
		// The source type 10 bucket is split by object type 3, 6 and 24, plus the -1, -1 call
		// whose list, processInstanceKeyOfOthers, feeds the plain issue reports.
		List<Integer> processInstanceKeyOfTaskForNewVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				10, 3);
		List<Integer> processInstanceKeyOfDocForNewVersion = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				10, 6);
		List<Integer> processInstanceKeyOfDocDelivery = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				10, 24);
		List<Integer> processInstanceKeyOfOthers = generateProcessInstanceKeyListOfObjType(processInstanceKeyOfIssue, 
				-1, -1);
		boolean isProcessInstanceKeyOfTaskForNewVersionEmpty = processInstanceKeyOfTaskForNewVersion.isEmpty();
		boolean isProcessInstanceKeyOfDocForNewVersionEmpty = processInstanceKeyOfDocForNewVersion.isEmpty();
		boolean isProcessInstanceKeyOfDocDeliveryEmpty = processInstanceKeyOfDocDelivery.isEmpty();
		boolean isProcessInstanceKeyOfOthersEmpty = processInstanceKeyOfOthers.isEmpty();
		
		/*
		 * module check
		 */
		boolean validModuleForTypeProject = company.hasPMModule() || company.hasAMModule();
		boolean validModuleForTypeTask = company.hasWorkflowModule() && company.hasPMModule();
		boolean validModuleForTypeDoc = company.hasWorkflowModule() && (company.hasPMModule() || company.hasAMModule() || company.hasDMModule());
		boolean validModuleForTypeDocDelivery = company.hasDocDeliveryModule() && company.isDocDeliveryProcessSupported();
		boolean validModuleForTypeIssue = company.hasWorkflowModule() && (company.hasPMModule() || company.hasAMModule() || company.hasWMModule());
		boolean validModuleForSourceProject = company.hasPMModule() || company.hasAMModule();
		boolean validModuleForSourceWorksheet = company.hasWMModule()  && company.hasWorkflowModule();
		boolean validModuleForSourceDoc = company.hasDMModule()  && company.hasWorkflowModule();
		boolean validModuleForSourceDocDelivery = company.isDocDeliveryProcessSupported();
		
		/*
		 * user authority check
		 * internal user and Super User, Org Supervisor or the matching manager/admin
		 */
		boolean validUserForSourceProject = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isUserAsProjManager());
		// Every source needs an internal user who is a super user, an org supervisor or the
		// matching manager or admin; each branch below ANDs one of these with the module and type
		// checks.
		boolean validUserForSourceWorksheet = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isUserAsWorkSheetManager());
		boolean validUserForSourceDoc = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isDocAdmin());
		boolean validUserForSourceDocDelivery = user.isInternal() &&
				(user.isSuperUser() || user.isOrgSupervisor() || user.isDocDeliveryAdmin());
		
		// totalCount sums the entries in every source bucket and is only logged.
		int totalCount = sourceTypeToProcessInstanceKeyMapToOriginatorType.values().stream().mapToInt(List::size).sum();
		long preProcessEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport pre-process {} items with {} ms", totalCount, (preProcessEnd - preProcessStart));

		long queryForSourceStart = System.currentTimeMillis();
		// The per-source counters only feed the log lines and add up the sizes of the key lists
		// handed to the helpers.
		int processInstanceKeyOfProjSize = 0;
		// Source: Project
		if ( !isProjObjKeysEmpty && validModuleForSourceProject && validUserForSourceProject) {
			// Type: Project
			if ( validModuleForTypeProject && (typeProject && !isProcessInstanceKeyOfProjectEmpty)) {
				// Project-type reports go through a separate helper that takes no issue-type list;
				// all other types use the issue helper with a TaskFlowLogSourceType and an object
				// type.
				resultMap.putAll(generateTaskFlowReportMapForProjectByType(
						companyKey, 
						1,
						projObjKeys, 
						processInstanceKeyOfProject));
				// This adds the number of projects, not instance keys as the other types do.
				processInstanceKeyOfProjSize += projObjKeys.size();
			}
			// Type: Task
			if ( validModuleForTypeTask && (typeTask && !isProcessInstanceKeyOfTaskForNewVersionEmpty) ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.TASK_WITH_ISSUE,
						3,
						projObjKeys,
						processInstanceKeyOfTaskForNewVersion,
						issueTypeKeysOfProcess));
				processInstanceKeyOfProjSize += processInstanceKeyOfTaskForNewVersion.size();
			}
			// Type: Doc
			if ( validModuleForTypeDoc && (typeDoc && !isProcessInstanceKeyOfDocForNewVersionEmpty) ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.DOC_WITH_ISSUE,
						6,
						projObjKeys,
						processInstanceKeyOfDocForNewVersion,
						issueTypeKeysOfProcess));
				processInstanceKeyOfProjSize += processInstanceKeyOfDocForNewVersion.size();
			}
			// Type: DocDelivery
			if ( validModuleForTypeDocDelivery ) {
	    		// Type: DocDelivery In
				if ( typeDocDeliveryIn && !isProcessInstanceKeyOfDocDeliveryEmpty ) {
					// In and out both pass the same doc-delivery key list with object type 24;
					// only the TaskFlowLogSourceType constant tells the two apart.
					resultMap.putAll(generateTaskFlowReportMapForIssueByType(
							companyKey, 
							TaskFlowLogSourceType.DOC_DELIVERY_IN_FROM_PROJ,
							24,
							projObjKeys,
							processInstanceKeyOfDocDelivery,
							issueTypeKeysOfProcess));
					processInstanceKeyOfProjSize += processInstanceKeyOfDocDelivery.size();
				}
	    		// Type: DocDelivery Out
				if ( typeDocDeliveryOut && !isProcessInstanceKeyOfDocDeliveryEmpty ) {
					resultMap.putAll(generateTaskFlowReportMapForIssueByType(
							companyKey, 
							TaskFlowLogSourceType.DOC_DELIVERY_OUT_FROM_PROJ,
							24,
							projObjKeys, 
							processInstanceKeyOfDocDelivery,
							issueTypeKeysOfProcess));
					processInstanceKeyOfProjSize += processInstanceKeyOfDocDelivery.size();
				}
			}
			// Type: Issue
			List<Integer> processInstanceKeyOfOthersForProj = this.filterProcessInstanceKeyOfOthersForProj(company, user, processInstanceKeyOfOthers, start);
			// The narrowed list is both the gate and the input here, so a user whose roles and
			// orgs match none of the issue instances gets no issue report under projects even when
			// instances exist.
			if ( validModuleForTypeIssue && (typeIssue && !processInstanceKeyOfOthersForProj.isEmpty() ) ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.ISSUE_FROM_PROJECT,
						10,
						projObjKeys, 
						processInstanceKeyOfOthersForProj,
						issueTypeKeysOfProcess));
				processInstanceKeyOfProjSize += processInstanceKeyOfOthersForProj.size();
			}
		}
		
		long queryForSourceEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport query for source project : {} items with {} ms", processInstanceKeyOfProjSize, (queryForSourceEnd - queryForSourceStart));
		queryForSourceStart = System.currentTimeMillis();
		
		// Source: Worksheet
		int processInstanceKeyOfWorksheetSize = 0;
		// The worksheet source only produces issue reports, and it passes the full
		// processInstanceKeyOfOthers list without the role and org narrowing used for projects.
		if ( !isWorksheetKeysEmpty && validModuleForSourceWorksheet && validUserForSourceWorksheet ) {
			// Type: Issue
			if ( validModuleForTypeIssue && typeIssue && !isProcessInstanceKeyOfOthersEmpty ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.ISSUE_FROM_WORKSHEET_APP,
						10,
						worksheetKeys,
						processInstanceKeyOfOthers, 
						issueTypeKeysOfProcess));
				processInstanceKeyOfWorksheetSize += processInstanceKeyOfOthers.size();
			}
		}

		queryForSourceEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport query for source worksheet : {} items with {} ms", processInstanceKeyOfWorksheetSize, (queryForSourceEnd - queryForSourceStart));
		queryForSourceStart = System.currentTimeMillis();
		
		// Source: Doc
		int processInstanceKeyOfDocSize = 0;
		// The doc center source needs both the doc source flag and the doc type flag; it reuses
		// the source-10 doc keys and projObjKeys, which are empty unless the project source was
		// on.
		if ( sourceDoc && typeDoc && validModuleForSourceDoc && validUserForSourceDoc  && !isProcessInstanceKeyOfDocForNewVersionEmpty) {
			resultMap.putAll(generateTaskFlowReportMapForIssueByType(
					companyKey, 
					TaskFlowLogSourceType.DOC_FROM_DOC_CENTER_WITH_ISSUE,
					6,
					projObjKeys,
					processInstanceKeyOfDocForNewVersion, 
					issueTypeKeysOfProcess));
			processInstanceKeyOfDocSize += processInstanceKeyOfDocForNewVersion.size();
		}

		queryForSourceEnd = System.currentTimeMillis();
		LOGGER.info("generateTaskFlowReport query for source doc : {} items with {} ms", processInstanceKeyOfDocSize, (queryForSourceEnd - queryForSourceStart));
		queryForSourceStart = System.currentTimeMillis();
		
		// Source: DocDelivery
		if ( sourceDocDelivery && validModuleForSourceDocDelivery && validUserForSourceDocDelivery && !isProcessInstanceKeyOfDocDeliveryEmpty) {
			// Type: DocDelivery In
			if ( typeDocDeliveryIn  ) {
				// Doc delivery center reports need both the source flag and each direction's type
				// flag; with in and out both requested, the same keys are queried twice under
				// different source types.
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER,
						24,
						projObjKeys,
						processInstanceKeyOfDocDelivery, 
						issueTypeKeysOfProcess));
			}
    		// Type: DocDelivery Out
			if ( typeDocDeliveryOut ) {
				resultMap.putAll(generateTaskFlowReportMapForIssueByType(
						companyKey, 
						TaskFlowLogSourceType.DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER,
						24,
						projObjKeys,
						processInstanceKeyOfDocDelivery, 
						issueTypeKeysOfProcess));
			}
		}
		
		queryForSourceEnd = System.currentTimeMillis();
		// The logged count is the size of the doc-delivery key list whether or not those branches
		// ran.
		LOGGER.info("generateTaskFlowReport query for source docDelivery : {} items with {} ms", processInstanceKeyOfDocDelivery.size(),(queryForSourceEnd - queryForSourceStart));
		// Total time runs from preProcessStart, so it includes the pre-processing and every source
		// query.
		LOGGER.info("==========  end of generateTaskFlowReport  ========== total time is {} ms", (queryForSourceEnd - preProcessStart));
		return resultMap;
	}

	/**
	 * Filter the process instance key of issues under the project.
	 */
	private List<Integer> filterProcessInstanceKeyOfOthersForProj(
				Company company,
				User user,
				List<Integer> processInstanceKeyOfOthers,
				String start) throws ServerException {
		long filterProcessInstanceKeyOfOthersForProjStart = System.currentTimeMillis();
		List<Issue> resultList = new ArrayList<Issue>();
		StringBuilder extraWhere = new StringBuilder();
		// latest is the day count since start as a string, "-1" when start is empty or
		// unparseable, and it is passed to every issue query below.
		String latest = calculateDaysFromStart(start);
		// The IN clause comes first so that the visibility and org conditions added later can be
		// appended after it with AND.
		extraWhere.append(dbUtil.generateInClauseForIntegerList(processInstanceKeyOfOthers, "isu.process_instance_key", " "));
		// user is super admin or mars admin
		if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
			long filterProcessInstanceKeyOfOthersForProjEnd = System.currentTimeMillis();
			LOGGER.info("Filtered processInstanceKeyOfOthers for ROLE_SUPER_USER or ROLE_MARS_ADMIN in {} ms", (filterProcessInstanceKeyOfOthersForProjEnd - filterProcessInstanceKeyOfOthersForProjStart));
			return processInstanceKeyOfOthers;		//no filtering
		} else {
			// Users who are not org supervisors and direct no external orgs are limited to the
			// issues getAllIssuesByUser returns; trim is called on getExtDirectedOrgList, so it
			// must not be null.
			if (!user.isOrgSupervisor() && user.getExtDirectedOrgList().trim().isEmpty()) {
				// get all issue data of project by user
				resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, latest);
			// user is org supervisor or directs external orgs
			} else {
				// get child org of company
				OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);  
				// Manageable org keys come from the company OBS tree; the user's own issues are
				// fetched either way, and only a non-empty org set adds a second query that
				// excludes visibility 'C' and matches any of the three org columns against those
				// keys.
				Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, obsRoot);
				// get all issue data of project by user
				resultList = getAllIssuesByUser(company, user, extraWhere.toString(), null, latest);
				// has child org
				if (!allChildOrgKeyList.isEmpty()) {
					// Does not include confidential
					extraWhere.append(" AND isu.visibility <> 'C' \n");
					// has org key
					extraWhere.append(
							String.format(
									" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s) OR aouorg.org_obj_key IN (%1$s)) \n",
									CtuUtil.joinTokens(allChildOrgKeyList, ",")));
					// get all data that contain org key of all child org
					resultList.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(), new Literal( extraWhere.toString()), latest));
				}
			}
			// get the process instance key from result list
			Set<Integer> processInstanceKeyOfOthersSet = new HashSet<>(processInstanceKeyOfOthers);
			// Issues from both queries are reduced to their process instance keys and kept only
			// when they are in the input, so an instance found by both queries appears twice; for
			// example input [5, 7] with issue 5 returned by both gives [5, 5].
			List<Integer> resultsAfterFilter = resultList.stream()
					.map(Issue::getProcessInstanceKey)
					.filter(processInstanceKeyOfOthersSet::contains)
					.collect(Collectors.toList());
			long filterProcessInstanceKeyOfOthersForProjEnd = System.currentTimeMillis();
			LOGGER.info("Filtered processInstanceKeyOfOthers from {} to {} items in {} ms", processInstanceKeyOfOthers.size(), resultsAfterFilter.size(), (filterProcessInstanceKeyOfOthersForProjEnd - filterProcessInstanceKeyOfOthersForProjStart));
			return resultsAfterFilter;
		}
	}

	/**
	 * Calculate the number of days between the given start date (YYYY-MM-DD) and the current date.
	 * @param start a date string in ISO format (YYYY-MM-DD)
	 * @return number of days as String, or "-1" on null/empty or parse error
	 */
	private String calculateDaysFromStart(String start) {
	    if (start == null || start.isEmpty()) {
	        return "-1";
	    }
	    try {
	        // ISO_LOCAL_DATE needs the full year-month-day form, and LocalDate.now uses the system
	        // default zone; a start 30 days back gives "30", and a future start gives a negative
	        // count.
	        LocalDate startDate = LocalDate.parse(start, DateTimeFormatter.ISO_LOCAL_DATE);
	        // Current date (system default time zone)
	        LocalDate currentDate = LocalDate.now();
	        // Calculate days between
	        long daysCount = ChronoUnit.DAYS.between(startDate, currentDate);
	        return String.valueOf(daysCount);
	    } catch (Exception e) {
	        // Any exception here, including a DateTimeParseException from a bad start string, is
	        // logged and turned into "-1" instead of being thrown.
	        LOGGER.error("calculateDaysFromStart error", e);
	        return "-1";
	    }
	}

	/**
	 * Only the first entry of each map is read (process instance key to object type), so every map
	 * must hold at least one entry. Source type 10 keeps entries whose type equals objType; -1
	 * keeps those with a null type or a type outside 3, 6 and 24; any other source type keeps all.
	 * Example: [{5:3},{7:null},{9:8}] with -1 gives [7,9], and with 10 and objType 3 gives [5].
	 */
	private List<Integer> generateProcessInstanceKeyListOfObjType(
			List<Map<Integer, Integer>> processInstanceKeyOfIssue, int sourceType, int objType) {
		final Set<Integer> allowFilterType = Set.of(3, 6, 24);

		return processInstanceKeyOfIssue.stream().filter((map) -> {
			if (sourceType == 10) {
				return map.values().iterator().next() != null && map.values().iterator().next().equals(objType);
			} else if (sourceType == -1) {
				return map.values().iterator().next() == null || !allowFilterType.contains(map.values().iterator().next());
			}
			return true;
		}).map((map) -> map.keySet().iterator().next()).collect(Collectors.toList());
	}

	private Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForProjectByType(int companyKey, int objType,
			List<Integer> projObjKeys, List<Integer> processInstanceKeys) {
		return MarsDao.generateTaskFlowReportMapForProjectByType(companyKey, objType, projObjKeys, processInstanceKeys);
	}

	private Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForIssueByType(int companyKey,
			TaskFlowLogSourceType sourceType, int objType, List<Integer> projObjKeys,
			List<Integer> processInstanceKeys, List<Integer> issueTypeKeys) {
		return MarsDao.generateTaskFlowReportMapForIssueByType(companyKey, sourceType, objType, projObjKeys,
				processInstanceKeys, issueTypeKeys);
	}

	@Override
	public int getToDoIssueTypeKeyByCompanyKey(int companyKey) {
		// -1 is returned when the DAO finds no to-do issue type.
		int toDoIssueTypeKey = -1;
		if (this.toDoIssueTypeKeyCache.containsKey(companyKey)) {
			return this.toDoIssueTypeKeyCache.get(companyKey);
		}
		Optional<IssueType> result = MarsDao.findToDoIssueType(companyKey);
		if (result.isPresent()) {
			IssueType toDoIssueType = result.get();
			toDoIssueTypeKey = toDoIssueType.getIssueTypeKey();
			this.toDoIssueTypeKeyCache.put(companyKey, toDoIssueTypeKey);
		}
		return toDoIssueTypeKey;
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey, int toDoIssueTypeKey, JSONObject query) {
		Map<String, String> queryMap = processQuery(query);
		return MarsDao.loadToDoIssueTypesByCompanyKey(companyKey, toDoIssueTypeKey, queryMap);
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByUserKey(int companyKey, int userKey, int toDoIssueTypeKey,
			JSONObject query) {
		Map<String, String> queryMap = processQuery(query);
		return MarsDao.loadToDoIssueTypesByUserKey(companyKey, userKey, toDoIssueTypeKey, queryMap);
	}

	@Override
	public Map<String, String> processQuery(JSONObject query) {
		String meetingSummary = query.optString("meeting_summary");
		String issueSummary = query.optString("issue_summary");
		int stateKey = query.optInt("state_key");

		StringBuilder sb = new StringBuilder();

		if (!meetingSummary.isBlank()) {
			sb.append("     AND").append(dbUtil.genLIKECondition("mi.summary", meetingSummary));
		}

		if (!issueSummary.isBlank()) {
			sb.append("     AND").append(dbUtil.genLIKECondition("isu.summary", issueSummary));
		}

		// Zero or negative state keys mean no state filter.
		if (stateKey > 0) {
			sb.append("     AND isu.issue_state_key = ").append(stateKey).append(" \n");
		}

		sb.append(processMeetingDateRange(query));

		Map<String, String> result = new java.util.HashMap<>();
		result.put("queryString", sb.toString());

		processPlanFinishDateRange(query, result);

		return result;
	}

	@Override
	public String processMeetingDateRange(JSONObject query) {

		int meetingDateStart = query.optInt("meeting_date_start");
		int meetingDateEnd = query.optInt("meeting_date_end");
		int meetingDatePast = query.optInt("meeting_date_past");

		LocalDate today = LocalDate.now();
		// The pattern yyyyMMdd makes the computed past-window bounds match the plain integers used
		// for start and end, since all are compared as strings.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

		StringBuilder sqlCondition = new StringBuilder();

		String meetingDateCondition = processDateCondition("mi.start_date", meetingDateStart, meetingDateEnd,
				meetingDatePast, today, formatter);

		if (!meetingDateCondition.isEmpty()) {
			sqlCondition.append("     AND (").append(meetingDateCondition).append(") \n");
		}

		return sqlCondition.toString();
	}

	/**
	 * Start and end bounds are inclusive and appended as given, so they must already be yyyyMMdd
	 * numbers. The past window runs from today minus past days to before tomorrow, so it includes
	 * today. When both are set they are joined by OR, giving rows in either range, e.g. start set,
	 * end 0, past 7 gives "(col >= 'start') OR (col >= 'today-7' AND col < 'tomorrow')".
	 */
	private String processDateCondition(String columnName, int start, int end, int past, LocalDate today,
			DateTimeFormatter formatter) {
		StringBuilder condition = new StringBuilder();
		boolean hasStartEndRange = false;
		boolean hasPastRange = false;

		if (start > 0 || end > 0) {
			condition.append("(");
			if (start > 0) {
				condition.append(columnName).append(" >= '").append(start).append("'");
			}
			if (start > 0 && end > 0) {
				condition.append(" AND ");
			}
			if (end > 0) {
				condition.append(columnName).append(" <= '").append(end).append("'");
			}
			condition.append(")");
			hasStartEndRange = true;
		}

		if (past > 0) {
			LocalDate pastStart = today.minusDays(past);
			LocalDate pastEnd = today.plusDays(1);

			String pastStartStr = pastStart.format(formatter);
			String pastEndStr = pastEnd.format(formatter);
			if (hasStartEndRange) {
				condition.append(" OR ");
			}
			condition.append("(").append(columnName).append(" >= '").append(pastStartStr).append("' AND ")
					.append(columnName).append(" < '").append(pastEndStr).append("')");
			hasPastRange = true;
		}

		// Neither flag set means nothing was appended, so the empty string is returned.
		if (!hasStartEndRange && !hasPastRange) {
			return "";
		}

		return condition.toString();
	}

	/**
	 * Merges the explicit range and the past window into one span: the start is the earlier of
	 * plan_finish_start and today minus plan_finish_past, and the end is the later of
	 * plan_finish_end and today. Example: with only past 30, start is today minus 30 and end is
	 * today; adding an end after today moves only the end. Output uses yyyy-MM-dd, unlike the
	 * meeting filter.
	 */
	private void processPlanFinishDateRange(JSONObject query, Map<String, String> result) {
		int planFinishStart = query.optInt("plan_finish_start");
		int planFinishEnd = query.optInt("plan_finish_end");
		int planFinishPast = query.optInt("plan_finish_past");

		LocalDate today = LocalDate.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		LocalDate pastStart = null;
		LocalDate rangeStart = null;
		LocalDate rangeEnd = null;

		if (planFinishPast > 0) {
			pastStart = today.minusDays(planFinishPast);
			rangeEnd = today;
		}

		if (planFinishStart > 0) {
			// BASIC_ISO_DATE parsing throws DateTimeParseException when the number is not a valid
			// yyyyMMdd date.
			rangeStart = LocalDate.parse(String.valueOf(planFinishStart), DateTimeFormatter.BASIC_ISO_DATE);
		}

		if (planFinishEnd > 0) {
			LocalDate endDate = LocalDate.parse(String.valueOf(planFinishEnd), DateTimeFormatter.BASIC_ISO_DATE);
			if (rangeEnd == null || endDate.isAfter(rangeEnd)) {
				rangeEnd = endDate;
			}
		}

		if (pastStart != null && (rangeStart == null || pastStart.isBefore(rangeStart))) {
			rangeStart = pastStart;
		}

		if (rangeStart != null) {
			result.put("planFinishStart", rangeStart.format(formatter));
		}
		if (rangeEnd != null) {
			result.put("planFinishEnd", rangeEnd.format(formatter));
		}
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByUserKeys(int companyKey, List<Integer> userKeys, int toDoIssueTypeKey) {
		return MarsDao.loadToDoIssueTypesByUserKeys(companyKey, userKeys, toDoIssueTypeKey);
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKey(int companyKey, int toDoIssueTypeKey,
			int meetingInstanceKey) {
		return MarsDao.loadToDoIssueTypesByMeetingInstanceKey(companyKey, toDoIssueTypeKey, meetingInstanceKey);
	}

	@Override
	public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKeys(int companyKey, int toDoIssueTypeKey,
			List<Integer> meetingInstanceKeys, JSONObject query) {
		// An empty key list returns a new empty list without calling processQuery or the DAO.
		if (!meetingInstanceKeys.isEmpty())
			return MarsDao.loadToDoIssueTypesByMeetingInstanceKeys(companyKey, toDoIssueTypeKey, meetingInstanceKeys,
					processQuery(query));
		return new ArrayList<>();
	}

	@Override
	public void updateMarsIssueMeetingInstanceKey(int companyKey, Collection<Integer> issueObjKeyList,
			int meetingInstanceKey) {
		if (!issueObjKeyList.isEmpty())
			MarsDao.updateMarsIssueMeetingInstanceKey(companyKey, issueObjKeyList, meetingInstanceKey);
	}

	@Override
	public void assignMarsIssueToProj(Company company, User user, Collection<Integer> issueObjKeyList, int rootObjKey) {
		if (!issueObjKeyList.isEmpty()) {
			// The set drops duplicate issue keys before the update.
			Set<Integer> issueObjKeySet = new HashSet<>(issueObjKeyList);
			MarsDao.updateIssueRootObjKey(company.getCompanyKey(), issueObjKeySet, rootObjKey);
		}
	}

	/**
	 * Two steps, each checked against its cache before writing. First the project is marked
	 * enabled if the company's set lacks it, and its cached object is evicted so later reads see
	 * the change. Then, if the issue type is not active in the project, its archived flag is set
	 * to "N" in both the issue type and app type tables and the cached project is evicted. Repeat
	 * calls with the same keys make no DAO writes.
	 */
	@Override
	public void enableProjMarsToDoIssueType(int companyKey, int projObjKey, int issueTypeKey) {
		Set<Integer> enabledProjectKeys = this.projMarsEnabledProjectsCache.computeIfAbsent(companyKey,
				ignoredCompanyKey -> {
					List<Integer> enabledProjectList = this.ProjectDao.loadProjMarsEnabledKeys(companyKey);
					return new HashSet<>(enabledProjectList);
				});
		if (!enabledProjectKeys.contains(projObjKey)) {
			this.ProjectDao.enableMars(companyKey, projObjKey);
			this.objIF.removeCachedObject(companyKey, projObjKey);
			enabledProjectKeys.add(projObjKey);
		}

		Set<Integer> activeIssueTypes = this.activeIssueTypesCache.computeIfAbsent(projObjKey, key -> {
			List<Integer> issueTypeList = MarsDao.queryActiveIssueTypesByRoot(companyKey, key);
			return new HashSet<>(issueTypeList);
		});
		if (!activeIssueTypes.contains(issueTypeKey)) {
			MarsDao.updateProjIssueTypeIsArchivedFlag(projObjKey, issueTypeKey, "N");
			MarsDao.updateProjIssueAppTypeIsArchivedFlag(projObjKey, issueTypeKey, "N");
			activeIssueTypes.add(issueTypeKey);
			projectIF.removeCachedProject(companyKey, projObjKey);
		}

	}

	/**
	 * Picks the lookup by parent object type and returns null for other types or when the lookup
	 * throws ServerException, which is only logged; callers must handle null.
	 */
	public Project getProject(Company company, Issue issue) {
		try {
			// parent object types 1 and 3 live in projects, 21 and 22 in work sheets
			switch (issue.getParentObjType()) {
			case 1:
			case 3:
				return projectIF.getProject(company, issue.getRootObjKey());
			case 21:
			case 22:
				return workSheetIF.getWorkSheet(company, issue.getRootObjKey());
			default:
				return null;
			}

		} catch (ServerException e) {
			LOGGER.warn("get issue project fail ", e);
		}
		return null;
	}

    // Deferred side-effect data handled via TransactionSynchronization.afterCommit:
    // indexing and notifications run only after the transaction commits.
    static class SubstitutionSideEffect {
        /**
         * The key used after commit to fetch the issue again from proj's type object, so no Issue
         * reference is held across the commit.
         */
        int issueObjKey;
        Project proj;
        boolean ownerChanged;
        boolean managerChanged;

        /**
         * A private constructor is still reachable from the enclosing class, so instances are only
         * made inside MarsIFImpl, here by the batch loop.
         */
        private SubstitutionSideEffect() {}
    }

	/**
	 * The unchecked cast lets any Throwable, checked ones included, leave a method that does not
	 * declare it. The method never returns normally; the RuntimeException return type lets callers
	 * write "throw rethrow$(e)" so the compiler accepts the path as ending.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T{
		throw (T)t;
	}

	public static class MarsNotificationFormParser {

		/**
		 * Validation problems never stop the copying, so the notification is filled even when the
		 * form is invalid. The result is ve.hasMessage(), so true means errors were found, not
		 * success.
		 */
		public static boolean parse(FormSetting<FormBean> fs, ValidationException ve, CtuResourceBundle rb,
			MarsNotification notification) {
			// Start to load/process special hidden elements
			notification.setUdaRefNoDateCond(fs.getInt("udaRefNoDateCond", 6011));
			notification.setActualFinishDateEmptyCond(fs.getValue("actualFinishDateEmptyCond", "N"));

			// The status condition is kept only when the statusKeyCondCCB checkbox value is "Y";
			// in every other case an empty string is stored.
			String statusKeyCond = "Y".equals(fs.getValue("statusKeyCondCCB", "N")) ? fs.getValue("statusKeyCond",
					"") : "";
			notification.setStatusKeyCond(statusKeyCond); // Start to validate
			// values
			BasicValidation.validateEmpty(fs, "name",
			rb.getString("wm.label.mars.notification_rule_name"),
			false, ve);
			if(!BasicValidation.validatePositiveInteger(fs,
			"threshold1", rb.getString("wm.label.mars.notification_rule_condition"),
			false, false,
			ve,
			true,
			"msg.validation.no_value",
			"msg.validation.value_must_be_positive",
			"msg.validation.value_must_be_int")){
				// A failed check on threshold1 marks the "condition0" label, not a threshold
				// label.
				fs.markLabel("condition0");
			}
			BasicValidation.validateEmpty(fs,"is_activated_flag",
			rb.getString("wm.label.trigger.detail.enable"),
			false, ve);
			BasicValidation.validateEmpty(fs,"send_as_outlook",
			rb.getString("wm.label.trigger.mail_type.outlook"),
			false, ve);
			BasicValidation.validateStringLength(fs, "subject",
			rb.getString("wm.label.mail_subject"), true, 255, ve, rb);
			// End of validation
			notification.setIsActivatedFlag(fs.getValue("is_activated_flag", "N"));
			notification.setNotificationName(fs.getValue("name"));
			notification.setSubject(fs.getValue("subject"));
			notification.setSendAsOutlookEventFlag(fs.getValue("send_as_outlook", "N"));
			notification.setSendRepeatFlag(fs.getValue("send_repeat", "N")); // Start to process condition 1
			String notificationType = "";
			int issueTypeKey = 0;
			if(fs.containsKey("condition0")){
				// condition0 is read as "type,key": "X,12" gives type "X" and key 12. With fewer
				// than two parts both keep their defaults, and a key that cannot be parsed stays
				// 0.
				String[] condition0 = fs.getValue("condition0").split(",");
				if(condition0.length>=2){
					notificationType = condition0[0];
					try{
						issueTypeKey = Integer.parseInt(condition0[1]);
					}catch(Exception e){}
				}
			}
			notification.setIssueTypeKey(issueTypeKey);
			notification.setNotificationType(notificationType); // Start to process condition 2
			int threshold0 = -1;
			int threshold1 = 0;
			if(fs.containsKey("threshold0")){
				threshold0 = fs.getInt("threshold0", -1);
			}
			if(fs.containsKey("threshold1")){
				threshold1 = fs.getInt("threshold1", 0);
			}
			// The stored threshold is the product of the two fields. For example, threshold0 -1
			// and threshold1 5 give -5, and a missing threshold1 always gives 0.
			notification.setThreshold(threshold0*threshold1);
			// Start to process recipient
			notification.setEmailTo(fs.getValue("mail_to"));
			notification.setEmailList(fs.getValue("extra_email_list"));
			notification.setEmailFlag(fs.getValue("notification_flag", "N"));
			notification.setPushNotificationFlag(fs.getValue("app_push_notification_flag", "N"));
			notification.setPushNotificationKeys(fs.getValue("item_keys"));
			notification.setPushNotificationNames(fs.getValue("item_display"));

			// At least one delivery method, email or push, must be enabled.
			if (!notification.isEmailEnabled() && !notification.isPushNotificationEnabled()) {
				fs.markLabel("notification_method");
				ve.addMessage("msg.validation.select_one_notification_method");
			}
			// At least one target is required: a direct address, the extra list or push
			// recipients.
			if(notification.getEmailTo().trim().isEmpty() && notification.getEmailList().trim().isEmpty() && notification.getPushNotificationKeys().trim().isEmpty()){
				ve.addMessage("email_send_to", rb.getString("wm.label.notification_target"), false,
				"msg.validation.value_required");
				fs.markLabel("recipient");
			}
			// End of process recipient
			return ve.hasMessage();
		}
	}
}
