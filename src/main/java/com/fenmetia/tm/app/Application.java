/*
 * Turns the Spring environment's properties into typed settings and runs the server's startup and
 * shutdown. Spring injects the context and services, then runs init. init checks the required
 * keys, caches a set of values in fields, and builds the roles, the menu, the font and the
 * push-messaging client. start then launches a daemon java.util.Timer with cache audits and daily
 * jobs, two services, the digital-record messenger when it is enabled, and Quartz cron jobs read
 * from numbered keys; stop undoes these in turn. Getters without a backing field read the
 * environment on every call, while field-backed ones keep what init read.
 */
package com.fenmetia.tm.app;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ImageInfoManager;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.IconData;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.schedule.ValidUserCheck;
import com.fenmetia.tm.data.statistics.DailyProcessManager;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocReportIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.EquipmentIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.ExternalWorkflowIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MaterialIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.PersonalInfoIF;
import com.fenmetia.tm.server.PluginIFImpl;
import com.fenmetia.tm.server.ProjTemplateIF;
import com.fenmetia.tm.server.ProjectDashboardIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.RSAServiceIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.SharedReportIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UsageIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordCenterSynchronization;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

/**
 * Spring fills the injected fields and calls init; start and stop are called separately afterwards
 * and are synchronized on this instance. The static getInstance/setInstance pair keeps one shared
 * instance for code that has no injection.
 */
public class Application {

	@Inject
	ApplicationContext ctx;

	/**
	 * Fetched on each call rather than cached, so getters built on it see the environment as it is
	 * at call time.
	 */
	private Environment env() {
		return ctx.getEnvironment();
	}

	private static final long			serialVersionUID			= 1L;
	private static final Logger			_cat						= LoggerFactory.getLogger(Application.class);

	private ImageInfoManager	_imageInfoManager;
	/**
	 * init overwrites this initializer with CacheAuditInterval, which defaults to 60. startTimer
	 * uses it as the audit period and treats zero or below as 60.
	 */
	private int					_cacheAuditInterval					= 50;					// seconds
	/**
	 * Replaced in init by MaxCachedObjectLifeTime, which defaults to 60.
	 */
	private int					_maxCachedObjectLifeTime			= 60;					// seconds
	private boolean				_showWebMacroError					= false;
	/**
	 * Stored in milliseconds but configured in seconds: init multiplies PasswordLockDuration
	 * (default 900) by 1000, giving 900,000.
	 */
	private int					_passwordLockDuration				= 15 * 60 * 1000;		// milliseconds
	private int					_dbType;
	private String				_restuser							= "";
	private String				_restpass							= "";
	private String				_restpassNeedDecrypt;
	/**
	 * isTriggerEnabled compares this with "Y" case-sensitively, so "y" leaves the trigger timers
	 * off.
	 */
	private String				_triggerEnabled						= "N";					// Y:yes, otherwise: no
	/**
	 * Null until init runs. After that it is an insertion-ordered set of the parsed hours, and
	 * startTimer schedules one daily alarm task per hour in it.
	 */
	private Set<Integer>		_sendDueDayAlarmAt					= null;					// 0 ~ 23
	/**
	 * Parsed the same way; startTimer schedules one DailyProcessManager run per listed hour.
	 */
	private Set<Integer>		_dailyProcessAt						= null; 				// 0 ~ 23

	/**
	 * init overwrites this with EnableHTTPS, which reads as an empty string when the key is
	 * absent; in that case isHTTPSEnabled and isHTTPSDisabled both return false.
	 */
	private String 				_httpsEnabled						= "Y";
	/**
	 * The shared instance for getInstance and setInstance; both are static synchronized, so the
	 * class lock guards it.
	 */
	private static Application	_application						= null;
	/**
	 * Period in hours for the directory sync task; it stays 24 when LdapSyncInterval is missing.
	 */
	private int					_ldapSyncInterval					= 24;					// hours
	/**
	 * The startup log treats 0 as "use the default session timeout".
	 */
	private int					_maxSessionIdleInterval				= 0;					// seconds
	private int					_maxSessionLinkUIDLifeTime			= 5;
	/**
	 * Only an exact "Y" turns this on, and while it is on alarmUserSessionTimeout returns false.
	 */
	private String				_keepUserSessionAlive				= "N";					// Y:yes, otherwise: no
	private String				_alarmUserSessionTimeout			= "Y";					// Y:yes, otherwise: no
	@Autowired
	private ApiServiceLocator	apiServiceLocator;

	/**
	 * Main daemon timer. java.util.Timer runs all of its tasks on one thread, so a slow task
	 * delays the others. An exception that escapes a task's run ends that thread and with it every
	 * later task.
	 */
	private Timer				_timer						= null;
	/**
	 * A second daemon timer for the digital-document polling, so that polling runs on its own
	 * thread beside the main timer's tasks.
	 */
	private Timer				_backgroundDigitalDocReceiverTimer;
	/**
	 * Built in init after AppUtil receives the context; null until then.
	 */
	private AppRoles			_appRoles					= null;
	private AppMenu				_appMenu					= null;

	/**
	 * Both clearCache and the main timer's audit tasks use this, together with the ten services
	 * from _companyIF to _marsIF that appear in both places.
	 */
	@Autowired
	private FileUtil 				_fileUtil					= null;
	@Autowired
	private BulletinIF 				_bulletinIF					= null;
	@Autowired
	private CalendarIF				_calendarIF					= null;
	@Autowired
	private CompanyIF				_companyIF					= null;
	@Autowired
	private DailyReportIF			_dailyReportIF				= null;
	@Autowired
	private DocDeliveryIF			_docDeliveryIF				= null;
	@Autowired
	private DocIF					_docIF						= null;
	@Autowired
	private DocReportIF				_docReportIF				= null;
	@Autowired
	private DocSecurityIF			_docSecurityIF				= null;
	@Autowired
	private DocVersionIF			_docVersionIF				= null;
	@Autowired
	private DomainIF				_domainIF					= null;
	@Autowired
	private EquipmentIF				_equipmentIF				= null;
	@Autowired
	private EventIF					_eventIF					= null;
	@Autowired
	private ExternalWorkflowIF		_externalWorkflowIF			= null;
	@Autowired
	private GanttIF					_ganttIF					= null;
	@Autowired
	private KnowledgeIF				_knowledgeIF				= null;
	@Autowired
	private LicenseIF				_licenseIF					= null;
	@Autowired
	private MainpageIF				_mainpageIF					= null;
	@Autowired
	private MarsIF					_marsIF						= null;
	@Autowired
	private MaterialIF				_materialIF;
	@Autowired
	private NewsIF 					_newsIF						= null;
	@Autowired
	private NotifierIF				_notifierIF					= null;
	@Autowired
	private ObjIF					_objIF						= null;
	@Autowired
	private PersonalInfoIF			_personalInfoIF				= null;
	@Autowired
	private PluginIFImpl				_pluginIF					= null;
	@Autowired
	private ProjectDashboardIF		_projectDashboardIF			= null;
	@Autowired
	private ProjectIF				_projectIF					= null;
	@Autowired
	private ProjTemplateIF			_projTemplateIF				= null;
	@Autowired
	private ResourceIF				_resourceIF					= null;
	@Autowired
	private ResourceReportIF		_resourceReportIF			= null;
	@Autowired
	private SearchIF				_searchIF					= null;
	@Autowired
	private SharedReportIF			_sharedReportIF				= null;
	@Autowired
	private SnGeneratorIF			_snGeneratorIF				= null;
	@Autowired
	private SPProjIF 				_spProjIF					= null;
	@Autowired
	private StatisticsIF			_statisticsIF				= null;
	@Autowired
	private TaskFlowIF				_taskFlowIF					= null;
	@Autowired
	private TaskIF 					_taskIF						= null;
	@Autowired
	private TaskReportIF			_taskReportIF				= null;
	@Autowired
	private TopicIF					_topicIF					= null;
	@Autowired
	private TriggerIF				_triggerIF					= null;
	@Autowired
	private UdaIF					_udaIF						= null;
	@Autowired
	private UsageIF					_usageIF					= null;
	@Autowired
	private UserIF					_userIF						= null;
	@Autowired
	private AttachmentIF 			_attachmentIF				= null;
	@Autowired
	private RSAServiceIF				_rsaService				= null;
	@Autowired
	private TaskFlowExternalIF taskFlowExternalIF;
	@Autowired
	private DocDeliveryProjCompanyIF	docDeliveryProjCompanyIFImpl	= null;
	@Autowired
	private DigitalRecordIF digitalRecordIF;

	/**
	 * Live HTTP sessions keyed by session id. The concurrent map lets request threads add and
	 * remove entries without taking the instance lock.
	 */
	private Map<String, HttpSession> userSessions = new ConcurrentHashMap<>();
	/**
	 * Lets start and stop each run their body once per cycle; it is only read and written inside
	 * those synchronized methods.
	 */
	private boolean					started					= false;
	/**
	 * Set by startScheduler; it stays null when getting the default scheduler throws, and
	 * stopScheduler then skips shutdown.
	 */
	private Scheduler				_scheduler	= null;
	/**
	 * Reachable from this package and from subclasses. An instance created here has no injected
	 * fields, and init does not run on it.
	 */
	protected Application()
	{
	}

	@PostConstruct
	private void init()
	{
		// Sets the JVM-wide default locale, which affects every formatting or parsing call in the
		// process that does not pass its own locale.
		Locale.setDefault(Locale.US);
		// A JavaMail setting: with false, long MIME parameters such as attachment file names are
		// not split into numbered RFC 2231 segments.
		System.setProperty("mail.mime.splitlongparameters", "false");

		// The two required keys are checked first. A missing one throws, which fails bean creation
		// and so application startup.
		if (!containsKey("ContentRootDir"))
		{
			_cat.error("tm property ContentRootDir not defined");
			throw new RuntimeException("tm property ContentRootDir not defined");
		}

		if (!containsKey("CommonServerName"))
		{
			_cat.error("tm property CommonServerName not defined ");
			throw new RuntimeException("tm property CommonServerName not defined");
		}
		
		// An absent key reads as "" here, not null.
		_httpsEnabled = getProperty("EnableHTTPS");

		
		_cat.info("CommonServerName: {}\nFileBlockSize: {}", getCommonServerName(), getFileBlockSize());

		// Each getInt falls back to its default only when the key is absent. A non-numeric value
		// makes Spring's conversion throw, which aborts init.
		_maxSessionIdleInterval = getInt("MaxSessionIdleInterval", 0);		// in seconds
		_cat.info("MaxSessionIdleInterval: {} seconds (0 implies default setting)", _maxSessionIdleInterval);

		_maxSessionLinkUIDLifeTime = getInt("MaxSessionLinkUIDLifeTime", 5);
		_cat.info("MaxSessionLinkUIDLifeTime: {}", _maxSessionLinkUIDLifeTime);

		_keepUserSessionAlive = getProperty("KeepUserSessionAlive");
		_alarmUserSessionTimeout = getProperty("AlarmUserSessionTimeout");

		_cat.info("MaxAttachmentSize: {} bytes", getMaxAttachmentSize());

		_cacheAuditInterval = getInt("CacheAuditInterval", 60);
		_cat.info("CacheAuditInterval: {} seconds", _cacheAuditInterval);

		_maxCachedObjectLifeTime = getInt("MaxCachedObjectLifeTime", 60);
		_cat.info("MaxCachedObjectLifeTime: {} seconds", _maxCachedObjectLifeTime);

		// These stay local: only the max lifetime reaches the ImageInfoManager built below, and
		// the audit interval is only logged.
		int _imageInfoManagerMaxIdleTime = getInt("ImageInfoManager.MaxLifeTime", 60);
		int _imageInfoManagerAuditInterval = getInt("ImageInfoManager.AuditInterval", 600);
		_cat.info("ImageInfoManager.MaxLifeTime: {} seconds\nImageInfoManager.AuditInterval: {} seconds",
				_imageInfoManagerMaxIdleTime, _imageInfoManagerAuditInterval);

		// Only a case-insensitive "true" enables the flag; any other value keeps it false.
		String showWebMacroErrorStr = getProperty("ShowWebMacroError");
		if ("true".equalsIgnoreCase(showWebMacroErrorStr))
		{
			_showWebMacroError = true;
		} 
		_cat.info("ShowWebMacroError: {}", _showWebMacroError);

		// Passing the field as the default keeps 24 when the key is absent.
		_ldapSyncInterval = getInt("LdapSyncInterval", _ldapSyncInterval);
		_triggerEnabled = getProperty("TriggerEnabled");
		_cat.info("TriggerEnabled: {}", _triggerEnabled);

		// getIntegers trims, parses and deduplicates each token. Example: "8, 17,x,8" gives {8,
		// 17} in that order; the bad token and the repeat are dropped.
		_sendDueDayAlarmAt = getIntegers("SendDueDayAlarmAt");
		_cat.info("SendDueDayAlarmAt: {}", _sendDueDayAlarmAt);

		_dailyProcessAt = getIntegers("DailyProcessAt");
		_cat.info("DailyProcessAt: {}", _dailyProcessAt);

		_cat.info("License File: {}", getLicenseFileName());
		_cat.info("OS command to retrieve hostname: {}", getCmdToGetHostName());

		_dbType = getInt("BackEndDB", 0);
		_cat.info("DB Type: {}", _dbType);

		// Example: PasswordLockDuration=600 gives 600,000 ms; an absent key gives 900 × 1000.
		_passwordLockDuration = getInt("PasswordLockDuration", 15 * 60) * 1000;
		_cat.info("OpenOfficeServicePort: {}", getOpenOfficePortNo());

		_restuser = getProperty("RESTUser");
		// The value is trimmed before the exact "Y" test, unlike the other NeedDecrypt flags, so "
		// Y " counts here. The field always ends up as "Y" or "N".
		_restpassNeedDecrypt = "Y".equals(getProperty("RESTPassword.NeedDecrypt").trim())?"Y":"N";

		_restpass = getProperty("RESTPassword");
		// A decryption failure becomes a RuntimeException that aborts init; the original exception
		// is not attached as the cause.
		if("Y".equals(_restpassNeedDecrypt))
		{
			try
			{
				_restpass = CtuUtil.decryptName(_restpass);
			}
			catch (Exception e)
			{
				throw new RuntimeException("「RESTPassword」的格式不正確，解碼失敗。");
			}
		}
		
		// AppUtil receives the context before the roles, the menu and the image manager are
		// constructed.
		AppUtil.setApplicationContext(ctx);
		_appRoles = new AppRoles();
		// The menu combines the roles with the plugins PluginUtil finds under the content root, so
		// it reflects only the plugins present at startup.
		_appMenu = new AppMenu(_appRoles, PluginUtil.scanPlugins(getContentRootDir()));
		_imageInfoManager = new ImageInfoManager(_imageInfoManagerMaxIdleTime);

		// A font that cannot be loaded throws and stops init, whereas a Firebase failure inside
		// initializeFirebase is only logged.
		initFontsVariable();
		initializeFirebase();
	}
	
	/**
	 * Reads service-account credentials from a JSON file in the common folder under the content
	 * root and registers the default FirebaseApp. Any failure is logged and swallowed, including a
	 * missing file or a second initializeApp for the default app, which the library rejects.
	 * Startup then continues without an app.
	 */
	public void initializeFirebase() {
	    _cat.info("initializing firebase...");
	    try {
	        Path path = Paths.get(getContentRootDir(), "common", "ezteamwork-firebase-adminsdk.json");
	        GoogleCredentials credentials;
	        // try-with-resources closes the stream once the credentials are parsed, even when
	        // parsing throws.
	        try (FileInputStream in = new FileInputStream(path.toFile())) {
	            credentials = GoogleCredentials.fromStream(in);
	        }
	        FirebaseOptions options = FirebaseOptions.builder().setCredentials(credentials).build();
	        FirebaseApp.initializeApp(options);
	        _cat.info("firebase initialized");
	    } catch (Exception e) {
	        _cat.error("fail to initialize firebase app", e);
	    }
	}

	/**
	 * Creates a bare instance lazily when none was set. Such an instance has no context, so its
	 * property getters fail when they call env(). Once the slot is filled, setInstance refuses, so
	 * calling getInstance first blocks a later setInstance.
	 */
	public synchronized static Application getInstance()
	{
		if (_application == null)
		{
			try
			{
				_application = new Application();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Unable to start application", e);
			}
		}
		return _application;
	}

	/**
	 * Registers an instance once. A second call, or a call after getInstance already created one,
	 * throws IllegalStateException.
	 */
	public synchronized static void setInstance(Application app)
	{
		if (_application != null)
		{
			throw new IllegalStateException("Application already exist");
		}
		_application = app;
	}

	/**
	 * Runs once; repeat calls return until stop() clears started. The timer starts before the IF
	 * servers. When digital documents are disabled, startScheduler runs before the early return, so
	 * cron jobs are scheduled either way. A messenger start failure is logged and
	 * still reaches startScheduler.
	 */
	public synchronized void start() throws ServerException {
		if (started) {
			return;
		}
		// Set before any work is done. If a later step throws, started stays true and further
		// start calls return at once until stop resets it.
		started = true;
		// The timer is created before the services start, but no task fires before its delay. For
		// the audit tasks that delay is a third of the audit interval, 20 s for 60 s.
		startTimer();
		_cat.info("starting tm application...");
		// Only the domain and notifier services are started here; the other services are used as
		// injected.
		startIFServers();
		_cat.info("tm application started");
		try {
			if (!isDigitalDocumentFunctionEnabled()) {
				_cat.info("digital document function is disabled...");
				startScheduler();
				return;
			}
			_cat.info("starting jagent activemq connection at {}...", getBrokerURL());
			// Receives the broker URL and the command, push-file and attachment queue names. The
			// result and pull-file queue getters are not passed.
			DigitalRecordMessenger.start(getBrokerURL(), getDocXCommandQueue(),
					getDocXPushFileQueue(), getDocXAttachmentQueue());
			_cat.info("jagent activemq connection started");
		} catch (Exception e) {
			_cat.error("fail to start jagent activemq connection", e);
		}
		startScheduler();
	}

	public synchronized void stop()
	{
		if (!started)
		{
			return;
		}
		started = false;

		_cat.info("stopping tm application\nstopping IF Servers");

		// Shutdown order: services, then the main and background timers, then the messenger, the
		// JDBC pool and finally the Quartz scheduler.
		stopIFServers();

		_cat.info("tm application stopped");

		stopTimer();

		try
		{
			// The flag is read again at stop time because it comes live from the environment;
			// changing DigitalDocumentFunctionEnabled between start and stop changes whether the
			// messenger is stopped.
			if (isDigitalDocumentFunctionEnabled())
			{
				_cat.info("stopping jagent activemq connection...");
				DigitalRecordMessenger.stop();
			}

			_cat.info("jagent activemq connection stopped");
		}
		catch (Exception e)
		{
			_cat.error("fail to stop jagent activemq connection", e);
		}

		// Shutdown JDBC connection pools
		try {
			((BasicDataSource) ctx.getBean(DataSource.class)).close();
		} catch (SQLException e) {
			// Only SQLException is caught here. The cast expects the DataSource bean to be a dbcp2
			// BasicDataSource; any other type raises ClassCastException out of stop, and the
			// scheduler is then not shut down.
			_cat.error("fail to close jdbc connection pool", e);
		}
		// The last step, reached only when every step above returned normally.
		stopScheduler();
	}

	/**
	 * Empties the same caches that the main timer audits. It does not touch the timers, the
	 * sessions or the settings cached in fields.
	 */
	public void clearCache()
	{
		_fileUtil.clearCache();
		_companyIF.clear();
		_userIF.clear();
		_objIF.clear();
		_projectIF.clear();
		_eventIF.clear();
		_knowledgeIF.clear();
		_docVersionIF.clear();
		_resourceIF.clear();
		_mainpageIF.clear();
		_marsIF.clear();
	}

	public String getContentRootDir()
	{
		return getProperty("ContentRootDir");
	}

	public AppRoles getAppRoles()
	{
		return _appRoles;
	}

	public AppMenu getAppMenu()
	{
		return _appMenu;
	}

	/**
	 * Read directly from the environment with no default, so it returns null when the key is
	 * missing; getProperty would return "". init requires this key to exist.
	 */
	public String getCommonServerName()
	{
		return env().getProperty("CommonServerName");
	}

	public int getMaxSessionIdleInterval()
	{
		return _maxSessionIdleInterval;
	}

	public int getMaxSessionLinkUIDLifeTime()
	{
		return _maxSessionLinkUIDLifeTime;
	}

	public boolean keepUserSessionAlive()
	{
		return "Y".equals(_keepUserSessionAlive);
	}

	public boolean alarmUserSessionTimeout()
	{
		// Example: KeepUserSessionAlive=Y gives false whatever AlarmUserSessionTimeout holds;
		// KeepUserSessionAlive=N with AlarmUserSessionTimeout=Y gives true. init replaces the
		// field's "Y" initializer, so a missing key gives false.
		return !keepUserSessionAlive() && "Y".equals(_alarmUserSessionTimeout);
	}

	public boolean showWebMacroError()
	{
		return _showWebMacroError;
	}

	/**
	 * Read on every call, with 1024 when the key is absent.
	 */
	public int getFileBlockSize()
	{
		return getInt("FileBlockSize", 1024);
	}

	public String getHttpPortPath() {
		return getProperty("HttpPortPath");
	}

	public String getHttpsPortPath() {
		return getProperty("HttpsPortPath");
	}

	/**
	 * The setting is in kilobytes: the default 1024 gives 1,048,576 bytes.
	 */
	public int getMaxAttachmentSize()
	{
		final int kSize = getInt("MaxAttachmentSize", 1024);	// 1024 KBytes (default)
		return kSize * 1024;
	}

	public Domain getDomain(String domainName)
	{
		return _domainIF.getDomainByDomainName(domainName);
	}

	public int getPasswordLockDuration() {
		return _passwordLockDuration;
	}

	public String getRESTUser()
	{
		return _restuser;
	}

	public String getRESTPassword()
	{
		return _restpass;
	}

	public String getRESTPasswordNeedDecrypt()
	{
		return _restpassNeedDecrypt;
	}

	public String getSMTPHost() {
		return getProperty("SMTPHost");
	}

	/**
	 * The literals 1 and 2 map to SSL and STARTTLS, and every other value maps to Unencrypted. The
	 * default is Unencrypted's ordinal, so if the enum order moved that ordinal to 1 or 2, a
	 * missing key would select SSL or STARTTLS.
	 */
	public Mailer.SMTP_CONN_MODE getSMTPConnMode()
	{
		switch (getInt("SMTPConnMode", Mailer.SMTP_CONN_MODE.Unencrypted.ordinal()))
		{
		case 1:
			return Mailer.SMTP_CONN_MODE.SSL;
		case 2:
			return Mailer.SMTP_CONN_MODE.STARTTLS;
		default:
			return Mailer.SMTP_CONN_MODE.Unencrypted;
		}
	}

	public int getSMTPPort()
	{
		return getInt("SMTPPort", 0);
	}

	public String getSMTPUsername()
	{
		return getProperty("SMTPUsername");
	}

	/**
	 * Decrypts only when SMTPPassword.NeedDecrypt is exactly "Y" (not trimmed, case-sensitive),
	 * and a decryption failure becomes a RuntimeException. The work is redone on every call, and
	 * this class keeps no decrypted copy in a field.
	 */
	public String getSMTPPassword()
	{
		String pw = getProperty("SMTPPassword");
		if (isSMTPPasswordNeedDecrypt())
		{
			try
			{
				return CtuUtil.decryptName(pw);
			}
			catch (Exception e)
			{
				throw new RuntimeException("「SMTPPassword」的格式不正確，解碼失敗。");
			}
		}
		return pw;
	}

	public boolean isSMTPPasswordNeedDecrypt()
	{
		final String v = getProperty("SMTPPassword.NeedDecrypt");
		return "Y".equals(v);
	}

	/**
	 * The value is trimmed and compared case-insensitively, so " y " counts as yes.
	 */
	public boolean doesSMTPSendPartial()
	{
		return getProperty("SMTPSendsPartial").trim().equalsIgnoreCase("Y");
	}

	/**
	 * Compared case-insensitively but not trimmed.
	 */
	public boolean isSMTPSSLEnabled()
	{
		final String smtpsFlag = getProperty("EnableSMTPS");
		return smtpsFlag.equalsIgnoreCase("Y");
	}

	public String getSystemEmailID()
	{
		return getProperty("SystemEmailID");
	}

	/**
	 * Null when unset, because env() is called without a default.
	 */
	public String getLicenseFileName()
	{
		return env().getProperty("LicenseFile");
	}

	public String getCmdToGetHostName()
	{
		return env().getProperty("CmdToGetHostName");
	}

	public ImageInfoManager getImageInfoManager() {
		return _imageInfoManager;
	}

	public int getDbType()
	{
		return _dbType;
	}

	/**
	 * Only the integer 1 enables LDAP; a missing key reads as 0.
	 */
	public boolean isLdapSupport()
	{
		return env().getProperty("LdapSupport", Integer.class, 0) == 1;
	}

	/**
	 * True for LdapSyncMode 0, which is also the default, or 1. Any other mode keeps startTimer
	 * from scheduling the directory sync task, even with LDAP support on.
	 */
	public boolean syncOBSByLdap()
	{
		final int ldapSyncMode = getLdapSyncMode();
		return ldapSyncMode == 0 ||
				ldapSyncMode == 1;
	}

	public String getLdapAddress()
	{
		return getProperty("LdapAddress");
	}

	public int getLdapPort()
	{
		return env().getProperty("LdapPort", Integer.class, 0);
	}

	public String getLdapBindDN()
	{
		return getProperty("LdapBindDN");
	}

	public String getLdapUIDAttribute()
	{
		return getProperty("LdapUIDAttribute");
	}

	/**
	 * Follows the same decryption rule as the SMTP password, keyed by LdapPassword.NeedDecrypt.
	 */
	public String getLdapPassword()
	{
		String pw = getProperty("LdapPassword");
		if (isLdapPasswordNeedDecrypt())
		{
			try
			{
				return CtuUtil.decryptName(pw);
			}
			catch (Exception e)
			{
				throw new RuntimeException("「LdapPassword」的格式不正確，解碼失敗。");
			}
		}
		return pw;
	}

	public boolean isLdapPasswordNeedDecrypt()
	{
		final String v = getProperty("LdapPassword.NeedDecrypt");
		return "Y".equals(v);
	}

	public String getLdapBaseDN()
	{
		return getProperty("LdapBaseDN");
	}

	/**
	 * Returns the first valid number in RecordsPerPage, for example 20 for "20,50,100". With no
	 * valid number the set is empty and taking element 0 throws ArrayIndexOutOfBoundsException, so
	 * the key must hold at least one integer.
	 */
	public int getRecordsPerPage() {
		return (Integer) getIntegers("RecordsPerPage").toArray()[0];
	}
	
	/**
	 * A fresh set on each call, in listed order, so callers may change it freely.
	 */
	public Set<Integer> getRecordsPerPageOptions() {
		return getIntegers("RecordsPerPage");
	}

	public int getLdapSyncMode()
	{
		return getInt("LdapSyncMode", 0);
	}

	public String getLdapStringPatternForValidObject()
	{
		return getProperty("LdapStringPatternForValidObject", "");
	}

	public String getLdapStringPatternForInValidObject()
	{
		return getProperty("LdapStringPatternForInvalidObject", "");
	}

	public String getLdapStringPatternForOrganization()
	{
		return getProperty("LdapStringPatternForOrganization", "");
	}

	public String getLdapStringPatternForPerson()
	{
		return getProperty("LdapStringPatternForPerson", "");
	}

	public String getLdapStringPatternToSelectAll()
	{
		return getProperty("LdapStringPatternToSelectAll", "");
	}
	
	public String getLdapObjectID()
	{
		return getProperty("LdapObjectID", "");
	}

	/**
	 * Keyed by the session's id; an entry with the same id is overwritten.
	 */
	public void addUserSession(HttpSession session)
	{
		_cat.debug("add user session: {} into _app", session.getId());
		userSessions.put(session.getId(), session);
		_cat.debug("current session number: {}", userSessions.size());
	}

	/**
	 * Removes by id, so any session object with that id removes the entry.
	 */
	public void removeUserSession(HttpSession session)
	{
		_cat.debug("remove user session {} from _app", session.getId());
		userSessions.remove(session.getId());
		_cat.debug("current session number: {}", userSessions.size());
	}

	/**
	 * Null for an unknown id.
	 */
	public HttpSession getUserSession(String sessionID)
	{
		return userSessions.get(sessionID);
	}

	public String getBatchDownloadTempFolder()
	{
		// Trimmed; "" when unset.
		return getProperty("BatchDownloadTempFolder").trim();
	}

	public boolean isTriggerEnabled()
	{
		return _triggerEnabled.equals("Y");
	}

	/**
	 * Returns a copy, so callers cannot change the hours the timer used. init must have run first,
	 * because copying the null field throws NullPointerException.
	 */
	public Set<Integer> getSendDueDayAlarmAt()
	{
		return new LinkedHashSet<>(_sendDueDayAlarmAt);
	}

	public Set<Integer> getDailyProcessAt()
	{
		return new LinkedHashSet<>(_dailyProcessAt);
	}

	public boolean isHTTPSEnabled()
	{
		// Null counts as enabled, but after init the field holds the EnableHTTPS text, so only an
		// exact "Y" enables HTTPS. Example: "y" gives false here and also false in
		// isHTTPSDisabled.
		return (_httpsEnabled == null)? true: _httpsEnabled.equals("Y");
	}	
	
	public boolean isHTTPSDisabled()
	{
		// This is not the negation of isHTTPSEnabled: only an exact "N" counts as disabled.
		return (_httpsEnabled == null)? false: _httpsEnabled.equals("N");
	}	

	public boolean isExternalWorkflowEngineEnabled()
	{
		// Only an exact "Y" enables it; getProperty never returns null, so the equals call is
		// always safe.
		return getProperty("workflow_enabled").equals("Y");
	}

	public String getWorkflowEngineIp()
	{
		return getProperty("workflow_engine_ip");
	}

	public String getWorkflowEnginePort()
	{
		return getProperty("workflow_engine_port");
	}

	public String getWorkflowSignPage()
	{
		return getProperty("workflow_sign_page");
	}

	public int getLdapServerType()
	{
		return env().getProperty("LdapServerType", Integer.class, 0);
	}

	public int getLdapSecureConnMode()
	{
		return env().getProperty("LdapSecureConnMode", Integer.class, 0);
	}

	public int getLdapSecureKeyStoreType()
	{
		return env().getProperty("LdapSecureKeyStoreType", Integer.class, 0);
	}

	public String getLdapSecureKeyStoreFilePath()
	{
		return getProperty("LdapSecureKeyStoreFilePath");
	}

	public String getLdapSecureKeyStorePassword()
	{
		String pw = getProperty("LdapSecureKeyStorePassword");
		if(isLdapSecureKeyStorePasswordNeedDecrypt())
		{
			try{
				return CtuUtil.decryptName(pw);
			}
			catch (Exception e) {
				throw new RuntimeException("「LdapSecureKeyStorePassword」的格式不正確，解碼失敗");
			}
		}else {
			return pw;
		}
	}

	public boolean isLdapSecureKeyStorePasswordNeedDecrypt()
	{
		final String v = getProperty("LdapSecureKeyStorePassword.NeedDecrypt");
		return "Y".equals(v);
	}

	/**
	 * The value is trimmed and must equal "1".
	 */
	public boolean isLdapSecureNotCheckSSLCert()
	{
		return getProperty("LdapSecureNotCheckSSLCert").trim().equals("1");
	}

	public String getLdapObjectDistinguishedAttribute()
	{
		return getProperty("LdapObjectDistinguishedName", "");
	}

	public int getOpenOfficePortNo()
	{
		// Uses the one-argument getInt, so it returns 0 when the key is unset.
		return getInt("OpenOfficeServicePort");
	}

	public int getMaxClauseCount()
	{
		return getInt("MaxClauseCount", 1024);
	}

	public String getDashboardCommonServerName()
	{
		return getProperty("DashboardCommonServerName");
	}

	public String getDashboardHttpPortPath()
	{
		return getProperty("DashboardHttpPortPath");
	}

	public String getDashboardHttpsPortPath()
	{
		return getProperty("DashboardHttpsPortPath");
	}

	/**
	 * The default is "N" and the match is exact, so only "Y" enables it.
	 */
	public boolean isDashboardEnableHTTPS()
	{
		return getProperty("DashboardEnableHTTPS", "N").equals("Y");
	}

	public boolean isDashboardLegacyVer()
	{
		return getProperty("DashboardIsLegacyVer", "N").equals("Y");
	}

	public boolean callWebServiceViaProxy()
	{
		// The proxy is used whenever axis2.client.proxy.host is non-empty. The host is not
		// trimmed, so a lone space also turns the proxy on.
		return !getAxis2ClientProxyHost().isEmpty();
	}
	
	public int getSearchResultLimit()
	{
		return getInt("SearchResultLimit", 500);
	}
	
	public int getMaxCachedObjectLifeTime()
	{
		return _maxCachedObjectLifeTime;
	}

	public ApiServiceLocator getApiServiceLocator()
	{
		return apiServiceLocator;
	}
	
	private void initIFServers() throws RuntimeException
	{
		if (isExternalWorkflowEngineEnabled())
		{
			String externalWorkflowClassName = getProperty("workflow_class_name");

			try {
				Class<?> c = Class.forName("com.fenmetia.tm.server." + externalWorkflowClassName);
				Constructor<?> _constructor = c.getConstructor(new Class[] {Application.class});
				_externalWorkflowIF = (ExternalWorkflowIF) _constructor.newInstance(new Object[] {this});
				_cat.info("load external workflow class: {} successfully!", externalWorkflowClassName);
			}
			catch (Exception e)
			{
				_cat.warn("load external workflow class: {} failed! ", externalWorkflowClassName, e);
			}				
		}
	}
	
	/**
	 * Loads the TrueType file at the path computed from the content root and "uming.ttf" into
	 * AppConstants.FONT_TRUETYPE_UMING. Any failure is rethrown unchecked, which aborts init.
	 */
	private void initFontsVariable() throws RuntimeException
	{		
		String umingFontFilePath = TMServerUtil.computeFontFilePath(getContentRootDir(), "uming.ttf");	
		try
		{
			AppConstants.FONT_TRUETYPE_UMING = Font.createFont(Font.TRUETYPE_FONT, new File(umingFontFilePath));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}	
	}

	/**
	 * Starts only the domain and notifier services.
	 */
	private void startIFServers()
	{
		_domainIF.start();
		_notifierIF.start();
	}

	/**
	 * The stop calls run in order with no catch around each one. An exception from one service
	 * escapes stop, and the later services, the timers, the messenger, the pool and the scheduler
	 * are then left running.
	 */
	private void stopIFServers()
	{
		_companyIF.stop();
		_searchIF.stop();
		_userIF.stop();
		_objIF.stop();
		_projectIF.stop();
		_projTemplateIF.stop();
		_docIF.stop();
		_topicIF.stop();
		_taskIF.stop();
		_newsIF.stop();
		_ganttIF.stop();
		_taskReportIF.stop();
		_licenseIF.stop();
		_udaIF.stop();
		_eventIF.stop();
		_calendarIF.stop();
		_taskFlowIF.stop();
		_usageIF.stop();
		_triggerIF.stop();
		_knowledgeIF.stop();
		_docVersionIF.stop();
		_bulletinIF.stop();
		_statisticsIF.stop();
		_resourceIF.stop();
		_resourceReportIF.stop();
		_docReportIF.stop();
		_pluginIF.stop();
		_docDeliveryIF.stop();
		_docSecurityIF.stop();
		_externalWorkflowIF.stop();
		_mainpageIF.stop();
		_snGeneratorIF.stop();
		_spProjIF.stop();
		_projectDashboardIF.stop();
		_equipmentIF.stop();
		_materialIF.stop();
		_dailyReportIF.stop();
		_sharedReportIF.stop();
		_personalInfoIF.stop();
		_attachmentIF.stop();
	}

	/**
	 * Timer.schedule uses fixed-delay timing, not scheduleAtFixedRate, so a late run pushes later
	 * runs back instead of catching up.
	 */
	private void startTimer() {
		// Example: CacheAuditInterval=60 gives an interval of 60,000 ms and a first run after
		// 20,000 ms; a value of 0 or below is treated as 60.
		int seconds = _cacheAuditInterval;
		if (seconds <= 0) seconds = 60;

		// Widened to long before multiplying so that large second counts cannot overflow int.
		long interval = ((long) seconds) * 1000;
		long delay = interval / 3;

		_cat.info("application timer started");
		// true makes the timer thread a daemon, so it does not keep the JVM alive.
		_timer = new Timer(true);
		// Eleven audit tasks share one delay and period. Each is a separate task, yet they still
		// run one after another on the single timer thread.
		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_fileUtil.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_companyIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_userIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_objIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_projectIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_eventIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_knowledgeIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_docVersionIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_resourceIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_mainpageIF.audit();
			}
		}, delay, interval);

		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_marsIF.audit();
			}
		}, delay, interval);

		if (isTriggerEnabled())
		{
			// A one-shot run of the mail repeaters ten minutes after start, in addition to the
			// daily run scheduled below.
			delay = 600000;		// 10 minutes

			_timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					_triggerIF.processTriggerMailRepeaters();
				}
			}, delay);

			// Hour-based delays ignore the minutes. At 14:40 the delay to hour 1 is 11 hours, so
			// the first run lands at 01:40 and then every 24 hours. When the target equals the
			// current hour, the wait is a full 24 hours.
			delay = ((long) getHoursBefore(1)) * 60 * 60 * 1000;
			interval = 24 * 60 * 60 * 1000;							// 24 hours
			_timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					_triggerIF.processTriggerMailRepeaters();
				}
			}, delay, interval);

			// One task per configured hour; each run sends both the task due-day mail and the mars
			// due-date notification.
			for (int hour : getSendDueDayAlarmAt())
			{
				delay = ((long) getHoursBefore(hour)) * 60 * 60 * 1000;
				_timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						_triggerIF.sendEmailNotificationByDueDayWholeSys();			// task completion alarm
						_notifierIF.sendEmailMarsNotificationByDueDateWholeSys();	// mars alarm
					}
				}, delay, interval);
			}

			// With calculateCompanyDiskUsageTime absent the hour is -1, and getHoursBefore returns
			// 23 minus the current hour: at 10:xx that is 13, so the first run comes at about
			// 23:xx.
			delay = ((long) getHoursBefore(getCalculateCompanyDiskUsageTime())) * 60 * 60 * 1000;
			_timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					_usageIF.calculateDiskUsage();
				}
			}, delay, interval);
		}

		// Reset because the trigger block may not have run, in which case interval still holds the
		// audit period.
		interval = 24 * 60 * 60 * 1000;							// 24 hours
		// Each scheduled run builds a new DailyProcessManager.
		for (int hour : getDailyProcessAt())
		{
			delay = ((long) getHoursBefore(hour)) * 60 * 60 * 1000;
			_timer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					(new DailyProcessManager()).doProcess();
				}
			}, delay, interval);
		}

		// The valid-user check runs daily, starting from the next 1 o'clock.
		delay = ((long) getHoursBefore(1)) * 60 * 60 * 1000;
		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_cat.info("ValidUserCheck started");
				final int updateRows = (new ValidUserCheck()).doProcess();
				_cat.info("ValidUserCheck stopped, and update rows = {}", updateRows);
			}
		}, delay, interval);

		// Runs only with LdapSupport=1 and sync mode 0 or 1. The period is LdapSyncInterval hours,
		// for example 24 → 86,400,000 ms. Timer rejects a period of zero or below with
		// IllegalArgumentException, which escapes start.
		if (isLdapSupport() && syncOBSByLdap())
		{
			delay = ((long) getHoursBefore(1)) * 60 * 60 * 1000;
			interval = ((long) _ldapSyncInterval) * 60 * 60 * 1000;
			_timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					_domainIF.syncUsersWithDirectoryService();
				}
			}, delay, interval);
		}

		// now is captured once, so both later delays are measured from the same instant; hour24 is
		// 86,400,000 ms.
		final Calendar now = Calendar.getInstance();
		final long hour24 = 24 * 60 * 60 * 1000;
        // digital record
        if (isDigitalDocumentFunctionEnabled()) {
            // refresh active organizations from the digital record center
			String refreshTime = getDigitalDocumentAddressBookRefreshTime();
			// The refresh time is HHmm text, so the default "0500" gives hour 5, minute 0. A
			// string shorter than four characters throws StringIndexOutOfBoundsException, and
			// non-digits throw NumberFormatException. calculateDelay rejects an hour above 23 or a
			// minute above 59; all of these escape start.
			int hour = Integer.parseInt(refreshTime.substring(0, 2));
			int minute = Integer.parseInt(refreshTime.substring(2, 4));
			long digitalDelay = calculateDelay(now, hour, minute);
			// Calls fetchImmediatelyIfNoCentersInDB once, 30 seconds after start. Exceptions are
			// caught and logged at info level, so they cannot end the main timer thread.
			_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        _cat.info("Timer fetch digital record active organization!");
                        DigitalRecordCenterSynchronization.DigitalRecordCenterSynchronizationHelper helper = new DigitalRecordCenterSynchronization.DigitalRecordCenterSynchronizationHelper();
                        helper.fetchImmediatelyIfNoCentersInDB();
                    } catch (Exception ex) {
                        _cat.info("Timer fetch digital record active organization Failed!", ex);
                    }
                }
            }, 30000);
			// A daily run of the helper at the configured time, guarded by a catch in the same
			// way.
			_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        _cat.info("Timer fetch digital record active organization!");
                        DigitalRecordCenterSynchronization.DigitalRecordCenterSynchronizationHelper helper = new DigitalRecordCenterSynchronization.DigitalRecordCenterSynchronizationHelper();
                        helper.run();
                    } catch (Exception ex) {
                        _cat.info("Timer fetch digital record active organization Failed!", ex);
                    }
                }
            }, digitalDelay, hour24);

            // start background requests
			digitalDelay = getDigitalDocumentBackgroundRequestDelay();
			// Defaults: the first request after 1,000 ms, then one every 180,000 ms (3 minutes).
			long digitalInterval = getDigitalDocumentBackgroundRequestInterval();
			_backgroundDigitalDocReceiverTimer = new Timer(true);
			// This task has no catch. An exception from startBackgroundRequest ends only this
			// background timer, not the main one.
			_backgroundDigitalDocReceiverTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    digitalRecordIF.startBackgroundRequest();
                }
            }, digitalDelay, digitalInterval);
        }

		// The i18n refresh starts at the next 3 o'clock. Its period is whatever interval holds at
		// this point: 24 hours, or the LDAP sync period when that task was scheduled above, for
		// example 12 hours for LdapSyncInterval=12.
		delay = ((long) getHoursBefore(3)) * 60 * 60 * 1000;
		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_cat.info("Customized i18n message refresh started");
				final int rows = CtuResourceBundle.loadAllCustomizedI18n();
				_cat.info("Customized i18n message refresh stopped, and rows = {}", rows);
			}
		}, delay, interval);

		// Runs at 00:01 each day; if the server starts at 23:59, the first run is two minutes
		// away.
		delay = calculateDelay(now, 0, 1);
		_timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				_cat.info("Start executing dailyCheckAndUpdateDocDeliveryAutoGenerateRule");
				try
				{
					// Passes the time of each run, not the startup instant.
					_docDeliveryIF.dailyCheckAndUpdateDocDeliveryAutoGenerateRule(Calendar.getInstance());
					_cat.info("Execute dailyCheckAndUpdateDocDeliveryAutoGenerateRule successfully");
				}
				catch (Exception e)
				{
					_cat.warn("Fail to do dailyCheckAndUpdateDocDeliveryAutoGenerateRule due to", e);
				}
			}
		}, delay, hour24);
	}

	/**
	 * Returns the whole hours from now until the next time target_hour starts. For targets 0 to 23
	 * the result is 1 to 24. Examples at 14:xx: hour 20 gives 6, and hour 1 gives 1 + 24 − 14 =
	 * 11.
	 */
	private int getHoursBefore(int target_hour) {
		Calendar cal = GregorianCalendar.getInstance();
		int current_hour = cal.get(Calendar.HOUR_OF_DAY);
		return (target_hour > current_hour) ? (target_hour - current_hour)
				: (target_hour + 24 - current_hour);
	}

	/**
	 * Returns the milliseconds from now's hour and minute to the next targetHour:targetMinute.
	 * Seconds are ignored, so the run lands at the target minute plus now's seconds. Example: at
	 * 14:30 with target 05:00, hours are −9 and minutes −30; the borrow gives 30 minutes and −10
	 * hours, and adding 24 gives 14 h 30 min. An equal time gives 0, so the task runs at once.
	 */
	private long calculateDelay(Calendar now, int targetHour, int targetMinute) {
		if (targetHour < 0 || targetHour > 23) {
			throw new IllegalArgumentException("targetHour must be between 0 and 23.");
		}
		if (targetMinute < 0 || targetMinute > 59) {
			throw new IllegalArgumentException("targetMinute must be between 0 and 59.");
		}
		int currentHour = now.get(Calendar.HOUR_OF_DAY);
		int currentMinute = now.get(Calendar.MINUTE);

		int hoursUntilTarget = targetHour - currentHour;
		int minutesUntilTarget = targetMinute - currentMinute;
		// Borrows an hour when the target minute comes earlier in the hour than the current one.
		if (minutesUntilTarget < 0) {
			minutesUntilTarget += 60;
			hoursUntilTarget--;
		}
		// A target earlier in the day moves to the next day. After the borrow the hours are at
		// least −24, so one addition is enough.
		if (hoursUntilTarget < 0) {
			hoursUntilTarget += 24;
		}
		long delayInMilliseconds = hoursUntilTarget * 60L * 60L * 1000L + minutesUntilTarget * 60L * 1000L;
		return delayInMilliseconds;
	}

	/**
	 * Cancelling lets a task that is already running finish and drops the queued ones. Nulling the
	 * main timer makes a later start create a fresh one.
	 */
	private void stopTimer()
	{
		if (_timer != null)
		{
			_timer.cancel();
			_cat.info("application timer stopped");
			_timer = null;
		}
		if (_backgroundDigitalDocReceiverTimer != null) {
			try {
				_backgroundDigitalDocReceiverTimer.cancel();
				_cat.info("background digital doc receiver timer stopped");
			} catch (Exception e) {
				_cat.error("fail to stop background doc receiver timer", e);
			}
		}
	}

	/**
	 * Registers jobs from cronjobs.std.1, .2, … and then cronjobs.cust.1, …, each value written as
	 * class:cron, for example "com.x.NightJob:0 0 2 * * ?". Each series stops at the first missing
	 * number, so a gap hides every later entry. A failing entry is logged and skipped.
	 */
	private void startScheduler() {
		try {
			// If getting or starting the default scheduler throws, no job is registered and only
			// "scheduler start fail" is logged.
			_scheduler = StdSchedulerFactory.getDefaultScheduler();
			_scheduler.start();
			int idx = 1;
			String key = "cronjobs.std.";
			String[] args;
			while (containsKey(key + idx)) {
				args = getProperty(key + idx).split(":");
				try {
					scheduleJob(args[0], args[1]);
				} catch (ClassNotFoundException cfe) {
					_cat.error("{} class not found", args[0]);
				} catch (SchedulerException se) {
					_cat.error("schedule job : {}, cron: {} fail", args[0], args[1]);
				} catch (Exception e){
					_cat.error("exception: {}, job: {}, cron: {}", e, args[0], args[1]);
				}
				idx++;
			}

			idx = 1; key = "cronjobs.cust.";
			while (containsKey(key + idx)) {
				args = getProperty(key + idx).split(":");
				try {
					scheduleJob(args[0], args[1]);
				} catch (ClassNotFoundException cfe) {
					_cat.error("{} class not found", args[0]);
				} catch (SchedulerException se) {
					_cat.error("schedule job : {}, cron: {} fail", args[0], args[1]);
				} catch (Exception e) {
					_cat.error("exception: {}, job: {}, cron: {}", e, args[0], args[1]);
				}
				idx++ ;
			}

		} catch (SchedulerException se) {
			_cat.error("scheduler start fail");
		}
	}

	/**
	 * Quartz's shutdown() does not wait for running jobs, and a failure here is ignored.
	 */
	private void stopScheduler() {
		if (_scheduler != null) {
			try {
				_scheduler.shutdown();
				_cat.info("job scheduler has been shutdown");
			} catch (SchedulerException ignore) {
			}
		}
	}

	/**
	 * Loads the class by name and schedules it only if it implements Job; any other class is
	 * logged as a wrong job. The job and its trigger share the identity class name plus cron text,
	 * so listing the same pair twice makes Quartz reject the second one with a SchedulerException.
	 * An invalid cron expression fails inside cronSchedule, and startScheduler's generic catch
	 * logs it.
	 */
	private void scheduleJob(String className, String cronExpression) throws ClassNotFoundException, SchedulerException {
		Class<?> clazz = Class.forName(className);
		if (Job.class.isAssignableFrom(clazz)) {
			JobDetail jobDetail = JobBuilder.newJob(clazz.asSubclass(Job.class))
					.withIdentity(className + cronExpression).build();

			CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(className + cronExpression)
					.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();

			_scheduler.scheduleJob(jobDetail, trigger);
			_cat.info("job: {}, load successfully", className);
		}
		else {
			_cat.warn("{} is a wrong job", className);
		}
	}

	public int getIncludeFileExpirationTime() {
		return getInt("IncludeFileExpire", 30);
	}

	public int getImageFileExpirationTime() {
		return getInt("ImageExpire", 30);
	}

	public int getConnectTimeOut() {
		return getInt("webservice.client.connect.timeout", 2000);
	}

	public int getReadTimeOut() {
		return getInt("webservice.client.read.timeout", 2000);
	}

	public String getDefaultPage() {
		return getProperty("default.page.after.login");
	}

	public int getTimeReportHourMaxDecimal() {
		return getInt("timesheet.report.hour.max.decimal", 1);
	}

	public int getDataItemNoOfRevenue() {
		return getInt("data.item.number.of.revenue", 2);
	}

	public int getDataItemNoOfExpenses() {
		return getInt("data.item.number.of.expenses", 3);
	}

	public int getFinancialDataDisplayScale() {
		return getInt("financial.data.display.scale", 0);
	}

	//the launch time of the calculation about the used capacity of the company
	public int getCalculateCompanyDiskUsageTime() {
		// Hour of day for startTimer's disk-usage task; -1 when unset.
		return getInt("calculateCompanyDiskUsageTime", -1);
	}
	public String getLdapOrgNameAttribute()
	{
		return getProperty("LdapOrgNameAttribute");
	}

	public  String getLdapUsernameAttribute()
	{
		return getProperty("LdapUsernameAttribute");
	}

	public  String getLdapEmailAttribute() {
		return getProperty("LdapEmailAttribute");
	}

	public  String getLdapDocServerNameAttribute() {
		return getProperty("LdapDocServerNameAttribute");
	}

	public  String getLdapWorkPhoneAttribute() {
		return getProperty("LdapWorkPhoneAttribute");
	}

	public  String getLdapHomePhoneAttribute() {
		return getProperty("LdapHomePhoneAttribute");
	}

	public  String getLdapMobileAttribute() {
		return getProperty("LdapMobileAttribute");
	}

	public  String getLdapFaxAttribute() {
		return getProperty("LdapFaxAttribute");
	}

	public String getAxis2ClientProxyHost() {
		return getProperty("axis2.client.proxy.host");
	}

	public int getAxis2ClientProxyPort() {
		return getInt("axis2.client.proxy.port", 80);
	}

	public String getAxis2ClientProxyUsername() {
		return getProperty("axis2.client.proxy.username");
	}

	public String getAxis2ClientProxyPassword() {
		return getProperty("axis2.client.proxy.password");
	}

	public String getPlatformIdentifier() {
		return getProperty("PlatformIdentifier");
	}
	public String getSupportPhotoTypes() {
		return getProperty("SupportPhotoType");
	}

	/**
	 * Passes the platform identifier through to the RSA service; any exception is logged and turns
	 * into "".
	 */
	public String getCipher(Company company, User user) {
		try
		{
			return _rsaService.getCipher(company, user, getPlatformIdentifier());
		}
		catch (Exception e)
		{
			_cat.error("fail to get cipher", e);
		}
		return "";
	}

	/**
	 * Returns "" when SupportCenterUrl is empty or the RSA service reports itself unavailable.
	 * Otherwise the cipher is appended as the message parameter without URL-encoding, and a failed
	 * cipher leaves the parameter empty.
	 */
	public String getSupportCenterUrl(Company company, User user) {
		final String urlBase = getProperty("SupportCenterUrl");
		if (urlBase.isEmpty())
		{
			return "";
		}
		if (!_rsaService.isAvailable())
		{
			return "";
		}
		return urlBase + "?message=" + getCipher(company, user);
	}

	private long getLong(String name, long defaultValue)
	{
		return env().getProperty(name, Long.class, defaultValue);
	}

	/**
	 * Returns 0 when the key is missing; as with the two-argument form, a non-numeric value throws
	 * from Spring's conversion.
	 */
	private int getInt(String name)
	{
		return env().getProperty(name, Integer.class, 0);
	}

	private int getInt(String name, int defaultValue)
	{
		return env().getProperty(name, Integer.class, defaultValue);
	}

	private boolean containsKey(String name)
	{
		return env().containsProperty(name);
	}

	/**
	 * Never returns null: a missing key gives "", which is why callers trim or compare the result
	 * without null checks.
	 */
	public String getProperty(String name)
	{
		return getProperty(name, "");
	}

	/**
	 * Returns null only if the caller passes null as the default.
	 */
	public String getProperty(String name, String defaultValue)
	{
		return env().getProperty(name, defaultValue);
	}
	
	public String getGoogleRecaptchaKeySite() {
		return getProperty("google.recaptcha.key.site");
	}

	public String getGoogleRecaptchaKeySecret() {
		return getProperty("google.recaptcha.key.secret");
	}

	public String getDigitalRecordObjKey() {
		return getProperty("digitalRecordObjKey");
	}

	/**
	 * Each token from getStrSeparatedByComma is trimmed and parsed, and tokens that fail to parse
	 * are skipped. The set keeps first-seen order and drops repeats.
	 */
	private Set<Integer> getIntegers(String name)
	{
		Set<Integer> intList = new LinkedHashSet<>();
		for (String str : getStrSeparatedByComma(name))
		{
			try
			{
				intList.add(Integer.valueOf(str.trim()));
			}
			catch (NumberFormatException ignore)
			{
			}
		}
		return intList;
	}

	public boolean isDigitalDocumentFunctionEnabled()
	{
		// A case-insensitive "Y" read live, so start, stop and startTimer each check it for
		// themselves.
		return "Y".equalsIgnoreCase(getProperty("DigitalDocumentFunctionEnabled"));
	}

	public String getDigitalDocumentAddressBook()
	{
		// The default contains three integer format placeholders.
		return env().getProperty("DigitalDocumentAddressBook",
				String.class,
				"https://www.good.nat.gov.tw/regcenter/pub/addressbook/file/%d-%02d-%02d-new-addressbook.csv");
	}

	public String getDigitalDocumentAddressBookRefreshTime()
	{
		return env().getProperty("DigitalDocumentAddressBookRefreshTime",
				String.class,
				"0500");
	}

	public long getDigitalDocumentBackgroundRequestInterval()
	{
		// Read as an Integer, so the configured value must fit in int; it is then widened to long.
		return Long.valueOf(env().getProperty("DigitalDocumentBackgroundRequestInterval", Integer.class, 180000));
	}

	public long getDigitalDocumentBackgroundRequestDelay()
	{
		return Long.valueOf(env().getProperty("DigitalDocumentBackgroundRequestDelay", Integer.class, 1000));
	}

	public String getBrokerURL() {
		return getProperty("BrokerURL");
	}

	public String getMiddlewareURL() {
		return getProperty("MiddlewareURL");
	}

	/**
	 * An unset or non-numeric value gives 14.
	 */
	public int getDigitalRecordAttachmentDownloadTimeLimit()
	{
		try
		{
			return Integer.parseInt(getProperty("DigitalRecordAttachmentDownloadTimeLimit"));
		}
		catch (Exception e)
		{
			return 14;
		}
	}

	public boolean includeProductionOrgId() {
		return "Y".equals(getProperty("DigitalRecordIncludeProductionOrgId"));
	}

	public boolean includeTestOrgId() {
		return "Y".equals(getProperty("DigitalRecordIncludeTestOrgId"));
	}

	public Set<String> whiteListOrgId() {
		try
		{
			// Entries are split on commas without trimming, so "A, B" yields "A" and " B".
			return new HashSet<>(Arrays.asList(getProperty("DigitalRecordWhiteListOrgId").split(",")));
		}
		catch (Exception e)
		{
			return new HashSet<>();
		}
	}

	public String getDocXCommandQueue() {
		// Each queue getter falls back to a fixed queue name when its docx key is absent.
		return getProperty("docx.command_queue", "DOCX_COMMAND_QUEUE");
	}

	public String getDocXPushFileQueue() {
		return getProperty("docx.push_file_queue", "DOCX_PUSH_FILE_QUEUE");
	}

	public String getDocXResultQueue() {
		return getProperty("docx.result_queue", "DOCX_RESULT_QUEUE");
	}

	public String getDocXPullFileQueue() {
		return getProperty("docx.pull_file_queue", "DOCX_PULL_FILE_QUEUE");
	}

	public String getDocXAttachmentQueue() {
		return getProperty("docx.attach_queue", "ATTACHMENT_QUEUE");
	}

	public String getCustomerServiceEmail() {
		return getProperty("CustomerServiceEmail", "service@support.example");
	}

	private List<String> getStrSeparatedByComma(String name)
	{
		return CtuUtil.makeTokens(getProperty(name), ",");
	}
	
	public boolean isSystemEmailIdAsAllEmailSenderEnabled()
	{
		return "Y".equalsIgnoreCase(getProperty("SystemEmailIdAsAllEmailSender"));
	}
	
	public boolean isPushNotificationEnabled()
	{
		return "Y".equalsIgnoreCase(getProperty("EnablePushNotificationService"));
	}

	public String getFFmpegPath() {
		return getProperty("FFmpegPath", "");
	}

	public String getFFprobePath() {
		return getProperty("FFprobePath", "");
	}

	public String getImagemagickConvertPath() {
		return getProperty("ImagemagickConvertPath", "");
	}

	public String getImagemagickConvertArgs() {
		return getProperty("ImagemagickConvertArgs", "");
	}

	/**
	 * Any exception, including one from a null project, yields "traditional".
	 */
	public String getProjectManagementType(Project project) {
		try {
			return _projectIF.getProjectManagementType(project.getProjBase());
		} catch (Exception e) {
			return "traditional";
		}
	}

	/**
	 * A null project on a worksheet path returns "worksheet" directly. Any other failure,
	 * including a null project on another path, also yields "worksheet", unlike
	 * getProjectManagementType.
	 */
	public String getProjectManagementTypeWithProjectPath(Project project, ProjectPath projectPath) {
		if (project == null && projectPath != null && projectPath.isWorkSheetPath()) {
			return "worksheet";
		}
		try {
			return _projectIF.getProjectManagementType(project.getProjBase());
		} catch (Exception e) {
			return "worksheet";
		}
	}

	/**
	 * Any exception from the external service is reported as false.
	 */
	public boolean isProcessExternal(int companyKey, int processKey){
		try
		{
			return taskFlowExternalIF.isProcessExternal(companyKey, processKey);
		}catch (Exception e)
		{
			return false;
		}
	}

	public IconData getCustomMenuIcon(String icon) {
		return new IconData(icon);
	}

	/**
	 * A new random UUID on each call, in the standard 36-character text form.
	 */
	public String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * A null path, or a path without a project, gives an empty list; so does any exception, which
	 * is logged first.
	 */
	public List<DocDeliveryProjCompanyWithCount> getDocDeliveryProjCompanies(int companyKey, int projObjKey, ProjectPath pp, User currentUser) {
		if (pp == null) return new ArrayList<>();
		Project project = pp.getProject();
		if (project == null) return new ArrayList<>();

		try {
			Company company = _companyIF.findCompany(companyKey);
			project.getProjTeam();
			return docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompanyForUser(company, project.getProjBase().getProjObjKey(), currentUser);

		} catch (Exception e) {
			_cat.error("fail to get proj company for user", e);
		}
		return new ArrayList<>();
	}

	public String getApiKey() {
		return getProperty("GPT.API_KEY", "");
	}

	public String getModelName() {
		return getProperty("GPT.modelName", "");
	}

	public String getResponseFormat() {
		return getProperty("GPT.responseFormat", "");
	}

	public String getSystemMessage() {
		return getProperty("GPT.systemMessage", "");
	}

	/** The language model's endpoint (GPT.baseUrl). */
	public String getGPTBaseUrl() {
		return getProperty("GPT.baseUrl", "");
	}

	/**
	 * Defaults to 0.0; a non-numeric value throws NumberFormatException to the caller.
	 */
	public Double getTemperature() {
		return Double.valueOf(getProperty("GPT.temperature", "0.0"));
	}

	/**
	 * Each package-name getter returns its key's value or a built-in default.
	 */
	public String getEpmPackageName() {
		return getProperty("EPM_GO_PACKAGE_NAME", "com.ezV9.app");
	}

	public String getEwsPackageName() {
		return getProperty("EWORKSHEET_GO_PACKAGE_NAME", "com.eworksheet.app");
	}

	public String getEzClockPackageName() {
		return getProperty("EZCLOCK_PACKAGE_NAME", "com.ezclock.app");
	}

	public String getEztwPackageName() {
		return getProperty("EZTW_PACKAGE_NAME", "com.ezteamwork.app");
	}

	/**
	 * MB and KB are checked before B because both also end in B. Examples: "10mb" → 10,485,760;
	 * "512KB" → 524,288; "2048B" → 2048. A bare number below 1024 is taken as megabytes, so "20"
	 * gives 20 MB and "4096" gives 4096 bytes. Empty or unparsable input gives 5,242,880.
	 */
	public long getImageUploadSize() {
		final long defaultBytes = 5 * 1024L * 1024L;
		try {
			String raw = getProperty("project.image.upload.maxSize");
			if (raw == null || raw.trim().isEmpty()) {
				return defaultBytes;
			}
			raw = raw.trim().toUpperCase();
			if (raw.endsWith("MB")) {
				long n = Long.parseLong(raw.substring(0, raw.length() - 2).trim());
				return n * 1024L * 1024L;
			}
			if (raw.endsWith("KB")) {
				long n = Long.parseLong(raw.substring(0, raw.length() - 2).trim());
				return n * 1024L;
			}
			if (raw.endsWith("B")) {
				long n = Long.parseLong(raw.substring(0, raw.length() - 1).trim());
				return n;
			}
			long n = Long.parseLong(raw);
			return (n < 1024L) ? n * 1024L * 1024L : n;
		} catch (NumberFormatException e) {
			return defaultBytes;
		}
	}

	public String computeHttpsUrl(String domainId) {
		String basHttps = "";
		if(isHTTPSEnabled()){
			basHttps = "https://" + getCommonServerName() + getHttpsPortPath();
		}else{
			basHttps = "http://" + getCommonServerName() + getHttpPortPath();
		}
		return basHttps + "/" + domainId;
	}

	/** A service of the application context by its bean name, e.g. AppConstants.SERVICE_ASYN_SERVICES. */
	public Object getService(String name) {
		// Spring throws NoSuchBeanDefinitionException when no bean has this name.
		return ctx.getBean(name);
	}

	/** This server's own URL: scheme, CommonServerName and the port path, as isHTTPSEnabled() picks them. */
	public String getMyURL() {
		return isHTTPSEnabled() ? "https://" + getCommonServerName() + getHttpsPortPath()
				: "http://" + getCommonServerName() + getHttpPortPath();
	}

}
