/*
 * Spring service implementing MarsIF that builds on an inherited timestamped cache of MarsModule
 * objects keyed by Integer and draws nearly all its behaviour from injected collaborators and
 * DAOs. Besides that cache it holds three concurrent per-key caches and static lookup tables: one
 * maps an Integer to a handler that fills a FormSetting, and another is a set of Integer keys.
 */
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

/**
 * As a default-scope Spring bean one instance serves all callers, so its instance caches are
 * shared across request threads.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
	/**
	 * Static, so one logger serves the class rather than each instance.
	 */
	static final Logger LOGGER;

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
	
	/**
	 * Static and final, so one map is shared by every instance; final fixes only the reference,
	 * not the entries.
	 */
	private static final Map<String, String> KNOWN_MIME_TYPES;

	/**
	 * ConcurrentHashMap rejects null keys and values, so an Integer key with no result cannot be
	 * stored as a null entry and must be left absent.
	 */
	private final ConcurrentHashMap<Integer, Integer> toDoIssueTypeKeyCache;

    /**
     * The map is thread-safe for its own entries, but the Set values it holds get no such
     * guarantee unless they are built concurrent.
     */
    private final ConcurrentHashMap<Integer, Set<Integer>> activeIssueTypesCache;

	/**
	 * Same key-to-Set shape as activeIssueTypesCache, with the same limit on concurrent changes to
	 * the stored sets.
	 */
	private final ConcurrentHashMap<Integer, Set<Integer>> projMarsEnabledProjectsCache;

	/**
	 * The MarsIFImpl is passed in explicitly, so handlers kept in a static map can reach an
	 * instance's injected services without being tied to one instance.
	 */
	private interface FormSettingAutoFiller {
		void autoFill(MarsIFImpl mars, Company cp, int projId, FormSetting<?> fs, String languageCode);
	}

	/**
	 * Public and static, so lookups by Integer key go through one class-wide table; a key with no
	 * entry yields no handler.
	 */
	public static final Map<Integer, FormSettingAutoFiller> ISSUE_BIA_AUTO_FILL_HANDLER;

	public static final Set<Integer> ISSUE_BIA_DATES;

}
