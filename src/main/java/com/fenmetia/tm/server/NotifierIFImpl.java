package com.fenmetia.tm.server;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.util.WebMacroHelper;
import com.daldator.jdring.AlarmEntry;
import com.daldator.jdring.AlarmListener;
import com.daldator.jdring.AlarmManager;
import com.daldator.jdring.PastDateException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import com.aspose.words.Document;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsIssueUda;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.PdaComparator;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.ResourceCategory;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.RmReportOrgResTypeBean;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.SimpleMeetingAttachmentV2;
import com.fenmetia.tm.data.SkillLevelBase;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.mail.MailAttributes;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.server.excel.export.ExcelFactory;
import com.fenmetia.tm.server.notifier.EmailExpander;
import com.fenmetia.tm.server.report.HumanResourceUsageChart;
import com.fenmetia.tm.server.report.HumanResourceUsageReport;
import com.fenmetia.tm.server.report.HumanResourceWorkSummaryReport;
import com.fenmetia.tm.server.report.ProjectResourceUsageReport;
import com.fenmetia.tm.server.report.ProjectWorkHourStatisticsReport;
import com.fenmetia.tm.server.report.ProjectWorkHourStatisticsReportBuilder;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;
import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.lang.Nullable;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;
import org.webmacro.WebMacro;

/**
 * an implementation of Notifier using the JDRing API.
 * The alarms are persistent by storing them to the database.
 */
@Service
public class NotifierIFImpl implements NotifierIF {
    private final static Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

    private AppConstants _appConstants = AppConstants.getInstance();

    @Autowired
    private Application _app;

    @Autowired
    private CompanyIF companyIF;

    // string bundles, constants
    @Autowired
    private DomainIF domainIF;

    @Autowired
    private EventIF eventIF;

    @Autowired
    private CalendarIF calendarIF;

    @Autowired
    private DocIF docIF;

    @Autowired
    private DocDeliveryIF docDeliveryIF;

    @Autowired
    private LicenseIF licenseIF;

    private AppUtil _appUtil = AppUtil.getInstance();

    /**
     * The WebMacroHelper is created here for the email template writter
     */
    private final WebMacroHelper wmHelper = new WebMacroHelper();
 
    @Autowired
    private AlarmDaoIF AlarmDao;

    @Autowired
    protected DataSource tmDB;

    @Autowired
    private AttachmentIF attachmentIF;

    @Autowired
    private DailyReportIF dailyReportIF;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private FileUtil fileUtil;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private OrganizationIF organizationIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private ResourceReportIF resourceReportIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private TopicIF topicIF;

    @Autowired
    private StatisticsIF statisticsIF;

    @Autowired
    private TaskReportIF taskReportIF;

    @Autowired
    private TriggerIF triggerIF;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private TransactionTemplate txTemplate;

    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;

    @Autowired
    private MasterDataIF masterDataIF;

    @Autowired
    private DocDeliveryProjCompanyIF docDeliveryProjCompanyIF;

    @Autowired
    private AsposeLibraryIF asposeLibraryIF;

    @Autowired
	private PushNotificationIF pushNotificationIF;
    
	@Autowired
	private IssuePushNotificationIF issuePushNotificationIF;

    @Autowired
    private NotificationTargetIF notificationTargetIF;

    @Autowired
    private IssueTimeSheetIF issueTimeSheetIF;

    @Autowired
    private MeetingIF meetingIF;

    @Autowired
    private MeetingDaoIF meetingDao;

    @Autowired
    private VirtualSession session;

    @Autowired
    private SharedReportIF sharedReportIF;
    
    /**
     * An alarm cache to easy the searching for the desired alarm
     * alarmID ==> JDRing AlarmEntry
     */
    private Map<String, AlarmEntry> _alarmCache = new HashMap<>();
    /**
     * a facility to keep the informants about upcoming events
     */
    private AlarmManager _alarmManager;

        // WebMacro object
        private WebMacro _wm = CtuWMUtil.createWm();
    private String _templatePath;

    /**
     * The template engine is set up at construction, and a ServerException here prevents the bean
     * from being created.
     */
    public NotifierIFImpl() throws ServerException {
        
        this._wm = CtuWMUtil.createWm();
        this._templatePath = CtuWMUtil.getTemplatePath(this._wm);
    }


    @Override
    public String getTemplatePath() {
        return _templatePath;
    }


    /**
     * to start the notify service.
     * It checks the pending alarms in the RDBMS and restore them as the active alarms.
     */
    @Override
    public void start() {
        log.info("start notifier");
        try {
            // A failed reload is logged, and the service keeps running with no alarms loaded.
            reloadAlarms();
        }
        catch (ServerException ex) {
            log.warn("load alarms failed");
        }
    }


    /**
     * to stop the notify service.
     * It removes all the pending alarms.
     */
    @Override
    public void stop() {
        // The manager is cleared after removing its alarms, so a later reload creates a fresh one.
        // Calling stop twice does nothing.
        if (_alarmManager != null) {
            _alarmManager.removeAllAlarms();
            _alarmManager = null;
        }
    }


    /**
     * The cache is keyed by the ID from Alarm.makeAlarmID. It lets an entry be found again for
     * removal.
     */
    protected void cacheAlarmEntry(String alarmID, AlarmEntry alarmEntry) {
        _alarmCache.put(alarmID, alarmEntry);
    }


    protected void deleteAlarmFromCache(String alarmID) {
        _alarmCache.remove(alarmID);
    }


    protected AlarmEntry getCachedAlarmEntry(String alarmID) {
        return _alarmCache.get(alarmID);
    }


    /**
     * reread all the pending alarms from the RDBMS into the realm.
     * Alarms whose time has already passed are recomputed.
     *
     */

    protected void reloadAlarms()throws ServerException {

        // The cache and the old manager are discarded before the rebuild. Entries from an earlier
        // load therefore cannot stay scheduled alongside the reloaded ones.
        _alarmCache.clear();

        if (_alarmManager != null) {
            _alarmManager.close();
        }
        _alarmManager = new AlarmManager(true, "notifier_if");

        // Keys are the date and time strings joined, e.g. YYYYMMDD "20300101" and HHMM "0930" give
        // "203001010930". When a key repeats, the loop pauses briefly before adding the next entry
        // for that same minute.
        Set sameTimeList = new HashSet();
        List <Alarm> list = getAllAlarmsFromDB();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Alarm alarm = (Alarm) it.next();
            String dateAndHourStr = "" + alarm.getAlarmYYYYMMDD() + alarm.getAlarmHHMM();
            if (sameTimeList.contains(dateAndHourStr)) {
                // pause briefly when another alarm has the same date and time
                try {
                    Thread.sleep(5);
                }
                catch (Exception ex) {
                    log.warn("~accident~ :", ex);
                }
            }
            sameTimeList.add(dateAndHourStr);
            try {
                addAlarmFromDBData(alarm);
                if (log.isDebugEnabled())
                    log.debug("loaded alarm " + alarm);
            }
            catch (ServerException ex) {
                // A failing row is logged and skipped, so one bad alarm does not stop the rest
                // from loading.
                log.warn("fail to process the db alarm {}", alarm.getAlarmID());
            }
        }
        if (_alarmManager != null) {
            log.info("Alarms:" + _alarmManager.getAllAlarms());
        }

    }


    protected void addAlarmFromDBData(Alarm alarm) throws ServerException {

        int objKey = alarm.getObjKey();
        int condObjKey = alarm.getCondObjKey();

        int year = alarm.getAlarmYear();
        int month = alarm.getAlarmMonth();
        int day = alarm.getAlarmDay();
        int hour = alarm.getAlarmHour();
        int minute = alarm.getAlarmMinute();

        // A year of 0 means the row holds no usable time, so the time is recomputed from the
        // related object instead of being scheduled as stored.
        if (year == 0) {
            Company company = companyIF.findCompany(alarm.getDomainID(), alarm.getCompanyID());
            addAlarm(company, alarm.getAlarmType(), objKey, condObjKey);
            return;
        }

        try {
            AlarmListener listener = new ProcessAlarm(NotifierIFImpl.this, alarm);
            // The entry takes a zero-based month, so a stored month is reduced by one. The -1 in
            // the day-of-week slot leaves the weekday unconstrained, so only minute, hour, day,
            // month and year decide the firing time.
            AlarmEntry entry = new AlarmEntry(minute, hour, day, month - 1, -1, year, listener);
            _alarmManager.addAlarm(entry);
            cacheAlarmEntry(alarm.getAlarmID(), entry);
            if (log.isDebugEnabled())
                log.debug("added alarm (a) for " + alarm);
        }
        catch (PastDateException ex) {
            // A stored time that has already passed is not dropped. It is recomputed from the
            // object, which either schedules the next time or deletes the row.
            if (log.isDebugEnabled())
                log.debug("recompute alarm for " + alarm);
            Company company = companyIF.findCompany(alarm.getDomainID(), alarm.getCompanyID());
            addAlarm(company, alarm.getAlarmType(), objKey, condObjKey);
        }
    }


    /**
     * add an alarm who's alarm time can be computed
     *
     * @param alarmType alarm type
     * @param objKey the related object key
     */

    @Override
    public void addAlarm(Company company, int alarmType, int objKey, int condObjKey) throws ServerException {
        // The ID combines type, object key and condition key. It must match the key used by
        // removeAlarm and the cache.
        String alarmID = Alarm.makeAlarmID(alarmType, objKey, condObjKey);
        Alarm alarm = null;
        switch (alarmType) {
            case 0: // event
                Event event = eventIF.getEvent(company, objKey);
                alarm = eventIF.computeAlarm(company, event);
                break;
            case 1: // task report
                TaskReport tr = taskReportIF.getTaskReport(objKey);
                alarm = taskReportIF.computeAlarm(company, tr);
                break;
            case 2: // resource report
                ResourceReport rr = resourceReportIF.getResourceReport(company, objKey, -1, false);
                alarm = resourceReportIF.computeAlarm(company, rr);
                break;
            case 6: // document delivery
                DocDelivery docD = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), objKey);
                alarm = docDeliveryIF.computeAlarm(company, docD);
                break;
            case 7: // to-do
                ToDo todo = null;
                // An empty query result is treated as a missing to-do rather than an error.
                try{
                    todo = taskFlowIF.getToDo(objKey);
                }
                catch (EmptyResultDataAccessException ex) {
                    // no to-do for this key
                }

                if (todo == null)
                    break;

                alarm = projectIF.computeAlarm(company, todo);
                break;
            case 8: // user
                User u = userIF.getUserByUserKey(company, objKey);
                alarm = userIF.computeAlarm(company, u);
                break;
            case 9: // MARS report
                MarsReport mr = marsIF.getMarsReport(objKey);
                alarm = mr.computeAlarm(company);
                break;
            case 10: // state instance
                alarm = taskFlowIF.computeStateInstanceAlarm(company, objKey);
                break;
            case 11: // event for the app
                Event ev = eventIF.getEvent(company, objKey);
                alarm = eventIF.computeAlarmForApp(company, ev);
                break;
            case 12: // meeting
                MeetingV2 meeting = meetingDao.loadMeeting(company.getCompanyKey(), objKey);
                // A meeting that no longer exists leaves the alarm null, so the row is deleted
                // below.
                if (meeting != null) {
                    alarm = meetingIF.computeAlarm(company, meeting);
                }
                break;
            default:
                break;
        }

        // A missing object, an unhandled type (for example 3, 4 or 5), or a null computed time all
        // end here. The stored row for this type and object key is deleted.
        if (alarm == null) {
            log.info("Cannot find any alarm instance.");
            deleteAlarmFromDB(alarmType, objKey);
            return;
        }

        try {
            AlarmListener listener = new ProcessAlarm(NotifierIFImpl.this, alarm);
            AlarmEntry alarmEntry = new AlarmEntry(alarm.getAlarmMinute(), alarm.getAlarmHour(),
                    alarm.getAlarmDay(), alarm.getAlarmMonth() - 1, -1, alarm.getAlarmYear(), listener);

            // Any earlier entry for the same alarm ID is removed first, so at most one entry per
            // ID stays in the manager and the cache.
            removeAlarm(alarmType, objKey, condObjKey);

            // If an equal entry is already scheduled, the code waits briefly and recomputes the
            // entry's time. A failure here is only logged, and the add is still attempted.
            if (_alarmManager.containsAlarm(alarmEntry)) {
                try {
                    // wait briefly and recompute the alarm time when an equal entry already exists
                    Thread.sleep(5);
                    alarmEntry.updateAlarmTime();
                    alarmEntry.checkAlarmTime();
                }
                catch (Exception ex) {
                    log.warn("~accident~ :", ex);
                }
            }
            // The database row is written only when the manager accepts the entry. A rejected
            // entry also deletes the row, so the stored alarms match the scheduled ones.
            if (_alarmManager.addAlarm(alarmEntry)) {
                cacheAlarmEntry(alarmID, alarmEntry);

                log.info("Added and cache alarm for " + alarm);
                // Rule and condition keys are stored as 0 on this path. The project e-mail rule
                // path stores the real ones.
                createAlarmInDB(company.getCompanyKey(), alarmType, objKey, 0, 0, alarm.getAlarmYYYYMMDD(),
                                    alarm.getAlarmHHMM(), alarm.getEarlyTime());

            }
            else {
                log.info("Cannot add and cache alarm for " + alarmID + " " + alarm);
                deleteAlarmFromDB(alarmType, objKey);
            }
            showAllAlarmForDebug();
        }
        catch (PastDateException ex) {
            String msg = "Add alarm to alarm manager failed due to PastDateException for {}, {}";
            log.warn(msg, alarmID, alarm);
            // For state instances (type 10), a due time that already passed still sends the
            // notification now and moves the rule on. Otherwise the missed notification would be
            // lost. Other types only log here.
            if (alarm.getAlarmType() == 10) {
                log.info("PastDateException will still send process state due notification");
                Optional<StateInstanceEmailRule> rule = taskFlowIF.getStateInstanceEmailRule(company.getCompanyKey(), alarm.getObjKey());
                if (rule.isPresent()) {
                    emailStateInstanceNotification(company, rule.get());
                    taskFlowIF.computeNextStateInstanceEmailRule(company, rule.get());
                }
            }
        }

    }


    /**
     * The cache and the manager should hold the same number of entries. On a mismatch, both key
     * sets are logged so the drift can be traced.
     */
    protected void showAllAlarmForDebug() {
        log.info("alarmCache size=" + _alarmCache.size());
        StringBuilder sb = new StringBuilder();

        List<AlarmEntry> alarmEntryList = _alarmManager.getAllAlarms();
        log.info("alarmManager size=" + alarmEntryList.size());

        if (_alarmCache.size() != alarmEntryList.size()) {
            log.warn("The size of alarmCache is different from alarmManager ");

            sb.append("{");
            for (String alarmID : _alarmCache.keySet()) {
                sb.append("[").append(alarmID).append("]");
            }
            sb.append("}");
            log.warn("alarmCache: " + sb.toString());

            sb.setLength(0);
            sb.append("{");
            for (AlarmEntry alarmEntry : alarmEntryList) {
                sb.append("[").append(alarmEntry.listener).append("]");
            }
            sb.append("}");
            log.warn("alarmManager: " + sb.toString());
        }
    }



    /**
     * Bridges a fired entry back to the notifier with the alarm it was built from. A
     * ServerException is logged here instead of being thrown into the alarm manager.
     */
    protected static class ProcessAlarm implements AlarmListener {
        private final NotifierIFImpl _notifierIF;
        private final Alarm _alarm;

        public ProcessAlarm(NotifierIFImpl notifierIF, Alarm alarm) {
            _notifierIF = notifierIF;
            _alarm = alarm;
        }

        @Override
        public void handleAlarm(AlarmEntry alarmEntry) {
            try {
                _notifierIF.handleAlarm(_alarm, alarmEntry);
            }
            catch (ServerException ex) {
                log.warn("handle alarm exception for " + _alarm.getAlarmID(), ex);
            }
        }


        @Override
        public String toString() {
            return _alarm.toString();
        }
    }


    /**
     * A null alarm is ignored. The existing entry for the same ID is removed before the new one is
     * scheduled.
     */
    void addAlarmForProjEmailNotificationRule(Alarm alarm) throws ServerException {

        if (alarm == null)
            return;
        int companyKey = alarm.getCompanyKey();
        int alarmType = alarm.getAlarmType();
        int objKey = alarm.getObjKey();
        int condObjKey = alarm.getCondObjKey();

        String alarmID = Alarm.makeAlarmID(alarmType, objKey, condObjKey);
        removeAlarm(alarmType, objKey, condObjKey);
        if (log.isDebugEnabled()) {
            log.debug("alarmID= " + alarmID + ", alarmYYYYMMDD= " + alarm.getAlarmYYYYMMDD()
                        + ", alarmHHMM= " + alarm.getAlarmHHMM());
        }

        try {
            AlarmListener listener = new ProcessAlarm(NotifierIFImpl.this, alarm);
            AlarmEntry alarmEntry = new AlarmEntry(alarm.getAlarmMinute(), alarm.getAlarmHour(),
                                                        alarm.getAlarmDay(), alarm.getAlarmMonth() - 1, -1,
                                                        alarm.getAlarmYear(), listener);

            _alarmManager.addAlarm(alarmEntry);
            cacheAlarmEntry(alarmID, alarmEntry);
            if (log.isDebugEnabled())
                log.debug("added alarm (b) for " + alarm);

            createAlarmInDB(companyKey, alarmType, objKey, alarm.getRuleObjKey(), alarm.getCondObjKey(),
                                alarm.getAlarmYYYYMMDD(), alarm.getAlarmHHMM(), alarm.getEarlyTime());
        }
        catch (PastDateException ex) {
            // A time that has already passed is only logged. The in-memory entry was already
            // removed, and no database row is written.
            String msg = "add alarm to alarm manager failed due to PastDateException"
                                + " for {}, yyyymmdd={}, hhmm={}";
            log.warn(msg, alarmID, alarm.getAlarmYYYYMMDD(), alarm.getAlarmHHMM());
        }
    }


    /**
     * remove the pending alarm of the given type and objects from the alarm manager and the cache
     */
    @Override
    @Transactional
    @TransRetry
    public void removeAlarm(int alarmType, int objKey, int condObjKey) {
        // Removes only the in-memory state; database rows are untouched. Nothing happens when no
        // entry is cached or the manager has been stopped.
        String alarmID = Alarm.makeAlarmID(alarmType, objKey, condObjKey);
        AlarmEntry alarmEntry = getCachedAlarmEntry(alarmID);
        if (alarmEntry != null && _alarmManager != null) {
            _alarmManager.removeAlarm(alarmEntry);
        }
        deleteAlarmFromCache(alarmID);
    }

    /**
 * This class implements NotifierIF interface, which provides services
 * for subscribing/unsubscribing an alarm and firing an alarm.
 */
  
  
  /* Main notification handler for various alarm objects */
  protected void handleAlarm(Alarm alarm, AlarmEntry entry) throws ServerException
  {
    // Get all info that related with this alarm
    boolean isIgnoreProjCheck = false;
    int alarmType = alarm.getAlarmType();
    int objKey = alarm.getObjKey();
    int condObjKey = alarm.getCondObjKey();      
    int ruleObjKey = alarm.getRuleObjKey();
    Company company = companyIF.findCompany(alarm.getDomainID(), alarm.getCompanyID());
    Project project = null;
    Rule rule = null;

    // remove this alarm from cache, since alarm is fired now
    deleteAlarmFromCache(alarm.getAlarmID());
    
    // check company suspended
    if ( company.isSuspended() )
      return;
      
    // The first pass only resolves the project and decides whether a missing project is tolerated.
    // Type 11 shares the event lookup with type 0. An event with project key 0, and types 2, 6, 8,
    // 9, 10, 12 and 13, skip the project check.
    switch (alarmType)
    {
      case 0 :
      case 11 :
      {
            Event event = eventIF.getEvent(company, objKey);
            if (event != null)
            {
              if(event.getProjObjKey()== 0){
                isIgnoreProjCheck = true;
              } else {
               project = projectIF.getProject(company, event.getProjObjKey());
              }
            } 
      }
        break;
      case 1 :
      {
        TaskReport taskReport = taskReportIF.getTaskReport(objKey);
        if (taskReport != null) 
          project = projectIF.getProject(company, taskReport
              .getProjObjKey());
      }
        break;
      case 2 :
      {
        ResourceReport resourceReport = resourceReportIF.getResourceReport(company, objKey, -1, false);
        isIgnoreProjCheck = true;
        // The project check is always skipped for resource reports. A project is only looked up
        // for report set 4, and that project can still drop the alarm if it is archived or closed.
        if ((resourceReport != null)
            && (resourceReport.getReportSet() == 4)) 
        {
          project = projectIF.getProject(company, resourceReport
              .getProjObjKey());
        }
      }
        break;
      case 3 :
        // The cast requires the injected TriggerIF to be a TriggerIFImpl, otherwise this throws
        // ClassCastException. A missing rule aborts the alarm before the project check, so rule is
        // non-null in the type 3, 4 and 5 branches below.
        rule = ((TriggerIFImpl) triggerIF).loadRule(ruleObjKey);
        if (rule == null) 
          throw new ServerException("Trigger rule: " + ruleObjKey + " can't be found!");
 
        project = projectIF.getProject(company, rule.getProjObjKey());     
        break;
      case 4 :
        rule = ((TriggerIFImpl) triggerIF).loadRule(ruleObjKey);
        if (rule == null) 
          throw new ServerException("Trigger rule: " + ruleObjKey + " can't be found!");
 
        project = projectIF.getProject(company, rule.getProjObjKey());             
        break;
      case 5 :
        rule = ((TriggerIFImpl) triggerIF).loadRule(ruleObjKey);
        if (rule == null) 
          throw new ServerException("Trigger rule: " + ruleObjKey + " can't be found!");
 
        project = projectIF.getProject(company, rule.getProjObjKey());             
        break;
      case 6 :
      {
        DocDelivery docDelivery =  docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),objKey);
        isIgnoreProjCheck = true;
        if(docDelivery != null)
        {
          project = projectIF.getProject(company,docDelivery.getProjObjKey());
        }
      }
        break;
      case 7 :
        try
        {
          ToDo toDo = taskFlowIF.getToDo(objKey);
          project = projectIF.getProject(company, toDo.getProjObjKey());
        }catch(RuntimeException e)
        {
          // no project found, the project check below drops this alarm
        }
        break;
      case 8 :        
        isIgnoreProjCheck = true;
        break;
      case 9:
        isIgnoreProjCheck = true;
        break;
      case 10:
        isIgnoreProjCheck = true;
        break;
      case 12 :
      case 13 :
        isIgnoreProjCheck = true;
        break;
      default:
        break;
    }

    // check project
    if (project != null)
    {
      // Archived, closed and terminated projects silently drop the alarm with no reschedule.
      if (project.getProjBase().isArchived()) 
      {
        // project was archived, skip this alarm
        return;
      }
      if(project.getProjBase().isClosedOrTerminated())
      {
        return ;
      }
    } else{
      // Without a project, only alarm types that set isIgnoreProjCheck may continue.
      if(!isIgnoreProjCheck){
        log.warn("Alarm has no project for " + alarm.getAlarmID());
        return;
      }      
    }

    // send out alarm according to the type
    if (alarmType == 0) 
    {
      Event event = eventIF.getEvent(company, objKey);
      if (event == null)
      {
        log.warn("Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
            
      log.info("Send out alarm for " + alarm + ".");
      if(event.isMeeting()){
        emailMeetingAlarm(company, event, alarm);
      }else{
        emailEventAlarm(company, event, alarm);
      }

      // add an alarm for next complete run
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 11) {
      Event event = eventIF.getEvent(company, objKey);
      if (event == null) {
        log.warn("Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
      log.info("Send out alarm for " + alarm + ".");
      pushNotificationEventAlarm(company, event, alarm);
      // Type 11 pushes instead of mailing, then reschedules like type 0.
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 1) 
    {
      TaskReport report = taskReportIF.getTaskReport(objKey);
      if (report == null)
      {
        log.warn("Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
      log.info("Send out task report for " + alarm + ".");

      emailTaskReport(company, report, alarm);

      // Add an alarm for next time task report
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 2) 
    {
      ResourceReport report = resourceReportIF.getResourceReport(company, objKey, -1, false);
      if (report == null) 
      {
        log.warn("alarm has no event entry for " + alarm.getAlarmID());
        return;
      }
      User reportOwner = userIF.getUserByUserKey(company,report.getUserKey());
      // A suspended or missing report owner stops the report and its reschedule.
      if (reportOwner == null || reportOwner.isSuspended()) {
        log.warn("user is not existed or suspended : " + report.getUserKey());
        return;
      }
      log.info("Send out resource report for " + alarm);
      emailResourceReport(company, report, alarm);
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 9) 
    {
      MarsReport report = marsIF.getMarsReport(objKey);
      if (report == null) 
      {
        log.warn("alarm has no event entry for " + alarm.getAlarmID());
        return;
      }
      User reportOwner = userIF.getUserByUserKey(company,report.getUserKey());
      if (reportOwner == null ||reportOwner.isSuspended()) {
        log.warn("user is not existed or suspended : " + report.getUserKey());
        return;
      }
      log.info("Send out mars report for " + alarm);
      emailMarsReport(company, report, alarm);

      // Add an alarm for next time mars report
      addAlarm(company, alarmType, objKey, condObjKey);
    } else if (alarmType == 3)
    {    
      // A disabled or archived rule removes its stored alarm without sending. Project is non-null
      // here because types 3 to 5 do not skip the project check.
      if (!rule.isEnabled() || rule.isArchived())
      {
        deleteTriggerAlarmFromDB(alarmType, objKey, ruleObjKey);
        return ;  
      }
      

      // Get the trigger mail
      TriggerMail tMail = ((TriggerIFImpl) triggerIF).loadTriggerMail(company
        .getCompanyKey(), project.getProjObjKey(), ruleObjKey);

      // Get the condition
      Condition cond = triggerIF.loadCondition(company.getCompanyKey(),
              condObjKey, ruleObjKey);

      // Make sure the trigger mail exist
      if (tMail == null)
        throw new ServerException("Trigger Mail for Task: " + objKey
                + " and rule: " + ruleObjKey + " can't be found!");
      // Load task notification to retrieve OutlookEvent setttings
      TaskNotification tnotify = triggerIF.loadTaskNotification(
              company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
      try
      {
        TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
        if (taskBase == null)
        {
          throw new ServerException("Task: " + objKey + " can't be found!");
        }
        emailProjEmailNotificaion(company, project, null, taskBase, cond,
                tMail,tnotify.isSentAsOutlookEvent());
      } 
      catch(ServerException se)
      {
        log.debug("Send proj email notification by trigger rule failed! "+se); 
        throw se;
      }
      finally
      {
        // This runs on success and on failure, so a trigger alarm fires once and is removed even
        // when the mail could not be built. The ServerException is still rethrown to the caller.
        deleteTriggerAlarmFromDB(alarmType, objKey, condObjKey);
      }
    } else if (alarmType == 4) 
    {
      if (!rule.isEnabled() || rule.isArchived())
      {
        deleteTriggerAlarmFromDB(alarmType, objKey, ruleObjKey);
        return ;
      }
      TriggerMail tMail = ((TriggerIFImpl)triggerIF).loadTriggerMail(company.getCompanyKey(),project.getProjObjKey(), ruleObjKey);
      Condition cond = triggerIF.loadCondition(company.getCompanyKey(),condObjKey, ruleObjKey);
      
      // Make sure the trigger mail exist
      if (tMail == null)
        throw new ServerException("Trigger Mail for Task: " + objKey + " and rule: " + ruleObjKey + " can't be found!");
      
      // Load task notification to retrieve OutlookEvent setttings
      TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(),project.getProjObjKey(),tMail.getRuleObjKey()); 
      
      try
      {
        Topic topic = topicIF.getTopic(company, objKey);
        if (topic == null) 
        {
          throw new ServerException("Topic: " + objKey + " can't be found!");
        }
        emailProjEmailNotificaion(company,project,null,topic.getTopicBase(),cond,tMail,tnotify.isSentAsOutlookEvent());
      }
      catch (ServerException se)
      {
        log.debug("Send proj email notification by trigger rule failed! " + se);
        throw se;
      }
      finally
      {
        deleteTriggerAlarmFromDB(alarmType, objKey, condObjKey);
      }
    } else if (alarmType == 5) 
    {
      if(!rule.isEnabled()|| rule.isArchived())
      {
        deleteTriggerAlarmFromDB(alarmType,objKey,ruleObjKey);
        return ;
      }
      
      TriggerMail tMail = ((TriggerIFImpl)triggerIF).loadTriggerMail(company.getCompanyKey(),project.getProjObjKey(),ruleObjKey);
      Condition cond = triggerIF.loadCondition(company.getCompanyKey(), condObjKey, ruleObjKey);
      
      // Make sure the trigger mail exist
      if (null == tMail)
      {
        throw new ServerException("Trigger Mail for Task: " + objKey + " and rule: " + ruleObjKey + " can't be found!");
      }
      // Load task notification to retrieve OutlookEvent settings
      TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(),project.getProjObjKey(),tMail.getRuleObjKey());
      
      try
      {
        Doc doc = docIF.getDoc(company, objKey);
        if (null == doc)
        {
          throw new ServerException("Doc: " + objKey + " can't be found!");
        }
        emailProjEmailNotificaion(company,project,null,doc,cond,tMail,tnotify.isSentAsOutlookEvent());
      }
      catch (ServerException se)
      {
        log.debug("Send proj email notification by trigger rule failed! " + se);
        throw se;
      }
      finally
      {
        deleteTriggerAlarmFromDB(alarmType,objKey,condObjKey);
      }
    } else if ( alarmType == 6 )
    {
      DocDelivery docDelivery =  docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),objKey);
      if(docDelivery == null){
        log.warn("docDelivery in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }

      log.info("Send out docDelivery in  for " + alarm + ".");

      emailDocDeliveryInNotify(company,docDelivery);

      // Add an alarm for next time doc delivery
      addAlarm(company, alarmType, objKey, condObjKey);
    }
    else if (alarmType == 7)
    {
      ToDo toDo = taskFlowIF.getToDo(objKey);
      if(toDo == null){
        log.warn("ToDo in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
        return;
      }
      // 有些待辦事項不需要發送郵件(比如創建文檔的待辦事項,創建文檔但是附檔沒傳或沒傳完不需要發郵件提醒)
      if(toDo.getToDoType() == 5 )
      {
        Doc doc = docIF.getDoc(alarm.getCompanyKey(), toDo.getObjKey());
        if(doc == null)
        {
          log.warn("Doc of doc ToDo in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
          return;
        }
        // A type 2 doc whose uploaded flag is "N" (any case) is an incomplete batch upload. The
        // return skips both the mail and the reschedule.
        boolean isBatchUploadNotComplete = doc.getDocType()==2 && doc.getUploadedFlag().equalsIgnoreCase("N");
        if(isBatchUploadNotComplete)
        {
          log.warn("Doc of doc ToDo is batchUploadNotComplete  , Alarm has no event entry for " + alarm.getAlarmID() + ".");
          return;
        }
      }


      log.info("Send out expired toDo e-mail in for " + alarm + ".");
      if(toDo.expired()) {
        emailToDo(company, project.getProjBase(), toDo.getObjKey(), toDo, true);
      }
      // Add an alarm for next time ToDo
      addAlarm(company, alarmType, objKey, condObjKey);
    }
    else if(alarmType==8)
    {
    	
    	User user = userIF.getUserByUserKey(company,objKey);
        if (user == null)
        {
          log.warn("user in not exist , Alarm has no event entry for " + alarm.getAlarmID() + ".");
          return;
        }
        log.info("Send out expired User e-mail in for " + alarm + ".");
        emailUserExpiredInNotify(company,user);
        addAlarm(company,alarmType,objKey,condObjKey);
    } 
    else if(alarmType==10)
    {
      	// send the state instance notification, then schedule the next one
      	Optional result = taskFlowIF.getStateInstanceEmailRule(company.getCompanyKey(),objKey);
      	if(!result.isPresent()) {
      	  log.info("state instance email rule {} already removed", objKey);
      	}else {
          log.info("Send out state instance notification");
          emailStateInstanceNotification(company,(StateInstanceEmailRule) result.get());
          this.taskFlowIF.computeNextStateInstanceEmailRule(company,(StateInstanceEmailRule)result.get());
        }
    }else if (alarmType == 12 || alarmType == 13) {
      // The type 12 branch wraps the loaded meeting with new, which never yields null, so the null
      // check below only catches a missing type 13 instance. The reschedule always uses type 12
      // and the meeting key, so a type 13 alarm continues as a type 12 alarm keyed by its meeting.
      MeetingInstanceV2 meeting = alarmType == 12 ?
          new MeetingInstanceV2(meetingDao.loadMeeting(company.getCompanyKey(), objKey))
          : meetingDao.loadMeetingInstance(company.getCompanyKey(), objKey);
     if (meeting == null){
       log.warn("Alarm has no event entry for {}.", alarm.getAlarmID());
       return;
     }
     log.info("Send out alarm for {}.", alarm);
     emailMeetingV2Alarm(company, meeting, alarm);
      pushNotificationMeetingAlarm(company, meeting);
     addAlarm(company, 12, meeting.getMeetingKey(), condObjKey);
    }
  }

  /* Get sender email according to user input. Use system mail id, if user input is null. */
  public String getSenderEmail(User user)
  {
    if (user == null)
    {
      return _app.getSystemEmailID();
    }
    String from = user.getActiveEmail();
    // if user has no valid email address, use System email ID
    if (from == null || from.trim().length() == 0)
    {
      from = _app.getSystemEmailID();
    }
    return from;
  }

  @Override
  public String prepareHTMLMailMessage(String message, CtuResourceBundle rb, String sender)
  {
    // A null message yields an empty string rather than null.
    if(message == null) return "";
    // When the flag is off, the message is returned unchanged. When it is on, a do-not-reply block
    // is inserted exactly once.
    if (_app.isSystemEmailIdAsAllEmailSenderEnabled())
    {
      StringBuilder content= new StringBuilder();
      content.append("<br><br>");
      content.append("<div>").append(rb.getString("wm.label.do_not_reply")).append("</div>");
      // append your mail content
      if(message.contains(rb.getString("wm.label.do_not_reply")))
      {
        int start = message.lastIndexOf(rb.getString("wm.label.do_not_reply"));
        // The existing label text is cut out and replaced by the block, which carries the label
        // again. The label therefore appears once, preceded by two line breaks.
        message=(new StringBuilder()).append(message.substring(0, start)).append(content).append(message.substring(start + rb.getString("wm.label.do_not_reply").length())).toString();
      }else if(message.contains("</body>"))
      {
        int start=message.indexOf("</body>");
        message=(new StringBuilder()).append(message.substring(0, start)).append(content).append(message.substring(start)).toString();
      }
      else
        if(message.contains("</html>"))
        {
          int start=message.indexOf("</html>");
          message=(new StringBuilder()).append(message.substring(0, start)).append(content).append(message.substring(start)).toString();
        }
        else
        {
          message = message + content.toString();
        }
    }
    return message;
  }

  /**
   * 取簽核單式記錄
   * */
  private String buildSigningHtml(Company company,int issueObjKey) {
    StringBuilder buf = new StringBuilder();
    try {
      JSONArray signArr = this.taskFlowIF.getSignatureRecordByIssueObjKey(issueObjKey, company);
      if (signArr != null) {
        for (int idx = 0; idx < signArr.length(); idx++) {
          // An element may hold its records under "signatureRecordList"; otherwise the top-level
          // array itself is read as the record list. A non-object element makes optJSONObject
          // return null. The exception is logged, and the rows built so far are kept.
          JSONArray list = signArr.optJSONObject(idx).optJSONArray("signatureRecordList");
          if (list == null) {
            list = signArr;
          }
          for (int i = 0; i < list.length(); i++) {
            JSONObject rec = list.getJSONObject(i);
            // Each record becomes "<div>user_name：memo（executed_at）</div>". Missing fields become
            // empty text, and every value is HTML-escaped.
            buf.append("<div>")
              .append(StringUtil.toHTMLAscii(rec.optString("user_name", "")))
              .append("：")
              .append(StringUtil.toHTMLAscii(rec.optString("memo", "")))
              .append("（")
              .append(StringUtil.toHTMLAscii(rec.optString("executed_at", "")))
              .append("）</div>");
          }
        }
      }
    } catch (Exception e) {
      log.warn("signatureRecordByIssueObjKey error, objKey={}", issueObjKey, e);
    }
    // The result is never empty; with no records, or a failure before the first row, it is a
    // non-breaking space.
    return buf.length() == 0 ? "&nbsp;" : buf.toString();
  }

    /**
     * Mails a report to its recipient list. When the list is empty it logs and returns without
     * sending. Types 5 and 8 try to attach an Excel export; other types send the summary message
     * only.
     */
    protected void emailMarsReport(Company company, MarsReport report, Alarm alarm) throws ServerException {
        Context cont = _wm.getContext();

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        FormSetting fs = new FormSetting();

        User user = userIF.getUserByUserKey(company, report.getUserKey());
        // The report's user is the sender and the context user. Without them nothing can be sent,
        // so this fails instead of skipping.
        if (user == null) {
            throw new ServerException("Invalid userKey " + report.getUserKey() + " for sending mars report notification mail");
        }

        String expandEmail = expandEmailTo("", report.getEmailList(), company, null, 0);
        List ownerEmailsList = new LinkedList();
        String emailToList = computeEmailToList(company, null, user, report.getEmailTo(), expandEmail, true, ownerEmailsList);
        if (emailToList.trim().isEmpty()) {
            log.info("Recipient mail list is empty when sending mars report notification");
            return;
        }

        CtuResourceBundle rb = company.getResourceBundle();
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setCHTTP(cont, https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, company.getHttpLanguage());
        cont.put("LicenseKey", licenseIF.getLicenseKey(company));
        cont.put("MarsReport", report);
        cont.put("isEmail", "Y");

        String subject = rb.getString("msg.alarm.task_report_subject");

        subject = subject + ": " + report.getReportName();
        String wmName = "";

        Vector attachmentVector = new Vector();
        Map fileNameMap = new HashMap();

        FormSetting queryFs = new FormSetting();
        User reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
        // A report with no issue type takes one from its own query settings. Only a positive value
        // is accepted, and it is written back onto the report object.
        if (report.getIssueType() <= 0) {
            FormSetting qFs = new FormSetting();
            report.toFormSetting(qFs, new FormSetting(), new FormSetting(), company, reportOwner);
            int alternativeIssueTypeKey = qFs.getInt("issue_type", -1);
            if (alternativeIssueTypeKey > 0) {
                report.setIssueType(alternativeIssueTypeKey);
            }
        }
        // The export query is filled only when an issue type is known. Otherwise the export
        // receives an empty query setting.
        if (report.getIssueType() > 0) {
            queryFs.put("report_key", new int[]{report.getReportKey()});
            queryFs.put("report_name", report.getReportName());
            queryFs.put("issue_type", new int[]{report.getIssueType()});
            queryFs.put("related_issue_type", new int[]{report.getRelatedIssueType()});
        }
        File tmpExcel = null;

        if (report.getReportType() == 5) {
            wmName = "mr_view_new";
            List groupList = report.getMarsReportHandler4CustomizeReport(company, user).query(true);

            fs.put("report_name", report.getReportName());
            cont.put("groupList", groupList);
            cont.put("report", report);

            cont.put("Printable", true);

            // A failed export is logged and the mail still goes out, just without the attachment.
            try {
                tmpExcel = report.getMarsReportHandler(company, reportOwner).exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
            } catch (Exception e) {
                log.error("Unable to export excel to tmp folder", e);
            }

            // Only a non-empty regular file is attached. The recipient sees the report name plus
            // ".xls" instead of the temporary file name.
            if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
                attachmentVector.add(tmpExcel);
                fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
            }

        } else if (report.getReportType() == 6 || report.getReportType() == 7) {
            wmName = "mars_issue_time_sheet_report";
            StringBuilder html = new StringBuilder();
            boolean hasData = issueTimeSheetIF.reportHTML(company, user, report, new Date(), html);
            fs.put("report_name", report.getReportName());
            cont.put("reportContent", html.toString());
            cont.put("report", report);
            cont.put("hasData", hasData);
            cont.put("doNotShowButtons", true);
        } else if (report.getReportType() == 8) {
            report.getMarsReportHandler4TaskflowReport(company, user).queryForTaskFlowReport(report.getQueryJSON());

            fs.put("report_name", report.getReportName());

            // A failed export is logged and the mail still goes out, just without the attachment.
            try {
                tmpExcel = report.getMarsReportHandler(company, reportOwner).exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
            } catch (Exception e) {
                log.error("Unable to export excel to tmp folder", e);
            }

            // Only a non-empty regular file is attached. The recipient sees the report name plus
            // ".xls" instead of the temporary file name.
            if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
                attachmentVector.add(tmpExcel);
                fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
            }

        }
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("autoSendResourceReport", true);
        subject = computeEmailSubject(subject, "Mars Report");
        cont.put("subject", subject);

        String from = getSenderEmail(user);

        // The timestamp uses the server's default time zone, not the company's.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        String currentTime = LocalDateTime.now().format(formatter);

        // The body is a plain summary: report name, preparer and generation time, joined with HTML
        // line breaks.
        String message = rb.getString("wm.label.topic_summary") + " : " + fs.getValue("report_name") + "<br>" + rb.getString("wm.label.rpt_prepared_by") + " : " + user.getDisplayName() + "<br>" + rb.getString("wm.label.rpt_generation_time") + " : " + currentTime;

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending mars report notification mail", from, subject, message);
        try {
            if (!attachmentVector.isEmpty()) {
                // The callback deletes the temporary exports after sending. A file that cannot be
                // deleted is logged and left in place.
                Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo,
                        StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap,
                        () -> {for (File file : (Vector<File>) attachmentVector) {if (!file.delete()) {log.error("Unable to delete excel in tmp folder, {}", file.getAbsolutePath());}}});
            } else {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            }
        } catch (Exception e) {
            log.warn("Notifier failed to email mars report due to ", e);
            throw new ServerException("Notifier failed to email mars report");
        }
    }

    /**
     * Mails an event reminder to the roles selected on the event plus its extra address list, from
     * the system address.
     */
    protected void emailEventAlarm(Company company, Event event, Alarm eventAlarm) throws ServerException {
        HttpLanguage language = company.getHttpLanguage();
        Project proj = null;
        boolean toOwner = true;
        boolean toMgmtTeam = false;
        boolean toWorkTeam = false;

        if (event.getProjObjKey() != 0) {
            proj = projectIF.getProject(company, event.getProjObjKey());
            if (proj == null) {
                log.info("sending event alarm mail occur event:" + event.getEventObjKey() + " has no project!");
                throw new ServerException("sending event alarm mail occur event:" + event.getEventObjKey() + " has no project!");
            }
            // Flag 0 means management team, 1 work team, 2 project owner and 3 event creator.
            // Without a project only flag 3 and the explicit email list apply, because the owner
            // and team blocks need a project.
            toMgmtTeam = event.eventAlarmToContains(0);
            toWorkTeam = event.eventAlarmToContains(1);
            toOwner = event.eventAlarmToContains(2);
        }
        boolean toEventOwner = event.eventAlarmToContains(3);
        // The set removes duplicate addresses for a user in several roles. HashSet iteration order
        // is unspecified, so recipient order can differ between runs.
        HashSet emailSet = new HashSet();
        String email = null;

        if (proj != null) {
            int projOwnerKey = proj.getProjBase().getProjOwnerKey();

            if (toOwner) {
                User owner = userIF.getUserByUserKey(company, projOwnerKey);
                // The owner is added only when an active address exists.
                email = owner.getActiveEmail();
                if (email != null) {
                    if (log.isDebugEnabled()) log.debug("to owner: " + email);
                    emailSet.add(email);
                }
            }
        }
        User eventOwner;
        int eventOwnerKey = event.getCreatedBy();
        if (toEventOwner) {
            eventOwner = userIF.getUserByUserKey(company, eventOwnerKey);

            if (event.getProjObjKey() != 0) {
                // In a project event the creator is mailed only while their role in that project
                // can work. A creator who left the project is skipped.
                UserProjRole upr = projectIF.computeUserProjRole(proj, eventOwner);

                email = eventOwner.getActiveEmail();
                if (upr.canWork() && email != null) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + email);
                    emailSet.add(email);
                }
            } else {
                email = eventOwner.getActiveEmail();
                if (email != null) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + email);
                    emailSet.add(email);
                }
            }
        }

        if (proj != null) {
            User u;

            if (toMgmtTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("m").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    if (u.hasActiveEmail()) emailSet.add(u.getActiveEmail());
                }
            }

            if (toWorkTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("w").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    if (u.hasActiveEmail()) emailSet.add(u.getActiveEmail());
                }
            }
        }

        StringBuilder emailToList = new StringBuilder();

        for (Iterator i = emailSet.iterator(); i.hasNext(); ) {
            if (emailToList.length() != 0) {
                emailToList.append(", ");
            }
            emailToList.append((String) i.next());
        }
        // The extra list is appended after the set is joined and is not checked against the set's
        // addresses.
        String extraTo = expandEmailTo("", event.getEventAlarmEmailList(), company, null, 0);
        if (extraTo != null && extraTo.trim().length() > 0) {
            if (emailToList.length() != 0) {
                emailToList.append(", ");
            }
            emailToList.append(",").append(extraTo);
        }
        String emailTo = emailToList.toString();
        // Returns before any template work when no recipient is left.
        if (emailTo.length() == 0) {
            log.info("emailEventAlarm in email notification: no mail sent! email List is empty.");
            return;
        }
        Context cont = _wm.getContext();

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        CtuResourceBundle rb = company.getResourceBundle();
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        // No user is put in the context; the reminder template renders without a viewing user.
        TMWMUtil.setUser(cont, null);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting());
        cont.put("Event", event);
        cont.put("Alarm", eventAlarm);
        cont.put("Project", proj);

        String subject = rb.getString("msg.event.alarm_subject");
        subject = computeEmailSubject(subject, "Event Reminder");
        CtuDate calDate = companyIF.getToday(company);
        // The alarm's own date replaces today when it parses. A parse failure silently keeps today
        // as the search start.
        try {
            calDate = new CtuDate(eventAlarm.getAlarmYYYYMMDD());
        } catch (Exception e) {
        }
        CtuDate endDate = event.getRepeatCtuEndDate();
        List list = new LinkedList();
        // Asks for at most one occurrence between the start date and the repeat end. The first
        // entry is the next occurrence reported in the mail.
        eventIF.computeEventInstanceList(list, event, calDate, endDate, 1);

        EventInstance evInstance1 = null;
        int size = list.size();
        if (size > 0) {
            evInstance1 = (EventInstance) list.get(0);
        } else {
            if (log.isDebugEnabled()) log.debug("computeAlarmInfo finds no future event instances");
            return;
        }

        CtuDate nextEventDate = evInstance1.getDate();

        cont.put("NextEventDate", nextEventDate);
        String message = writeTemplateToString("mail/event_notify.wm", cont);

        // Wraps the rendered template into the final HTML mail, using the system address.
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

        try {
            MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailTo);
            mailDebugLog(receiverInfo, "sending event alarm mail", _app.getSystemEmailID(), subject, message);

            // Sent from the system address with an empty sender name, since no single user owns
            // the reminder.
            Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("fail to sending event alarm mail due to ", e);
            throw new ServerException("fail to sending event alarm mail");
        }

    }

    /*
       Push notification
    */
    private void pushNotificationEventAlarm(Company company, Event event, Alarm eventAlarm) throws ServerException {
        if (log.isDebugEnabled()) log.debug("pushNotificationEventAlarm...");

        Project proj = null;
        boolean toOwner = true;
        boolean toMgmtTeam = false;
        boolean toWorkTeam = false;

        if (event.getProjObjKey() != 0) {
            proj = projectIF.getProject(company, event.getProjObjKey());
            if (proj == null) {
                log.info("sending event alarm push notification occur event:" + event.getEventObjKey() + " has no project!");
                throw new ServerException("sending event alarm push notification occur event:" + event.getEventObjKey() + " has no project!");
            }
            // Flag 0 means management team, 1 work team, 2 project owner and 3 event creator. Only
            // flag 3 is read for an event without a project, so such events reach only their
            // creator and the explicit target keys.
            toMgmtTeam = event.eventAlarmToAppContains(0);
            toWorkTeam = event.eventAlarmToAppContains(1);
            toOwner = event.eventAlarmToAppContains(2);
        }
        boolean toEventOwner = event.eventAlarmToAppContains(3);
        Set alarmToAppUserKeySet = new HashSet();
        int userKey;

        if (proj != null) {
            int projOwnerKey = proj.getProjBase().getProjOwnerKey();

            if (toOwner) {
                alarmToAppUserKeySet.add(projOwnerKey);
            }
        }
        User eventOwner;
        int eventOwnerKey = event.getCreatedBy();
        if (toEventOwner) {
            eventOwner = userIF.getUserByUserKey(company, eventOwnerKey);
            if (event.getProjObjKey() != 0) {
                UserProjRole upr = projectIF.computeUserProjRole(proj, eventOwner);

                userKey = eventOwner.getUserKey();
                // Only a positive user key is added.
                if (upr.canWork() && userKey > 0) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + userKey);
                    alarmToAppUserKeySet.add(userKey);
                }
            } else {
                userKey = eventOwner.getUserKey();
                if (userKey > 0) {
                    if (log.isDebugEnabled()) log.debug("to event owner: " + userKey);
                    alarmToAppUserKeySet.add(userKey);
                }
            }
        }

        if (proj != null) {
            User u;

            if (toMgmtTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("m").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    alarmToAppUserKeySet.add(u.getUserKey());
                }
            }

            if (toWorkTeam) {
                for (Iterator i = proj.getProjTeam().getUsersByPRole("w").iterator(); i.hasNext(); ) {
                    u = (User) i.next();
                    alarmToAppUserKeySet.add(u.getUserKey());
                }
            }
        }

        // The alarm's own date replaces today when it parses. A parse failure silently keeps today
        // as the search start.
        CtuDate calDate = companyIF.getToday(company);
        try {
            calDate = new CtuDate(eventAlarm.getAlarmYYYYMMDD());
        } catch (Exception e) {
        }
        CtuDate endDate = event.getRepeatCtuEndDate();
        List list = new LinkedList();
        eventIF.computeEventInstanceList(list, event, calDate, endDate, 1);

        EventInstance evInstance1 = null;
        int size = list.size();
        if (size > 0) {
            evInstance1 = (EventInstance) list.get(0);
        } else {
            if (log.isDebugEnabled()) log.debug("computeAlarmInfo finds no future event instances");
            return;
        }

        CtuDate nextEventDate = evInstance1.getDate();

        CtuResourceBundle rb = company.getResourceBundle();

        StringBuilder eventTime = new StringBuilder();
        int startTimeHour = event.getStartTimeHour();
        int startTimeMinute = event.getStartTimeMinute();
        eventTime.append(formatTime(startTimeHour, startTimeMinute, rb));
        // The end time is the raw sum of the start and duration fields. formatTime does the carry
        // and wrap, so the sum may exceed 59 minutes or 23 hours here.
        if (event.getDuration() > 0) {
            startTimeHour += event.getDurationHour();
            startTimeMinute += event.getDurationMinute();
            eventTime.append(" - ");
            eventTime.append(formatTime(startTimeHour, startTimeMinute, rb));
        }

        // Targets are a comma-separated key string. They are resolved to user keys and then merged
        // with the role-based keys. The set keeps a user who qualifies both ways from being
        // notified twice.
        List pushNotificationToKeys = Arrays.stream(event.getPushNotificationToKeys().split(",")).collect(Collectors.toList());
        Set userKeys = notificationTargetIF.computeUserKeys(company, pushNotificationToKeys);
        userKeys.addAll(alarmToAppUserKeySet);
        log.info("userKeys for sendEventPushNotification is {}", userKeys);

        pushNotificationIF.sendEventPushNotification(company, event, nextEventDate, eventTime.toString(), userKeys);
    }

    /**
     * Pushes a meeting reminder to the host, the recorder and every attendee.
     */
    private void pushNotificationMeetingAlarm(Company company, MeetingInstanceV2 meeting) {
        if (log.isDebugEnabled()) log.debug("pushNotificationMeetingAlarm...");

        int companyKey = company.getCompanyKey();

        // An instance loads its own attendee list; otherwise the attendees of the whole meeting
        // are used.
        List<MeetingAttendeeV2> actives = meeting.isInstance() ? meetingDao.loadMeetingInstanceAttendees(companyKey, meeting.getMeetingInstanceKey()) : meetingDao.loadMeetingAttendees(companyKey, meeting.getMeetingKey());

        Set userKeys = new HashSet();
        // Host and recorder are added only when a positive key is set. Attendee keys are added as
        // they are. The set removes a host or recorder who is also listed as an attendee.
        if (meeting.getHostUserKey() > 0) {
            userKeys.add(meeting.getHostUserKey());
        }
        if (meeting.getRecorderUserKey() > 0) {
            userKeys.add(meeting.getRecorderUserKey());
        }
        for (MeetingAttendeeV2 active : actives) {
            userKeys.add(active.getAttendeeUserKey());
        }
        log.info("userKeys for sendMeetingPushNotification is {}", userKeys);
        // Push failures are logged and swallowed, so this method never throws to its caller.
        try {
            pushNotificationIF.sendMeetingPushNotification(company, meeting, userKeys, _app.getEztwPackageName());
        } catch (Exception e) {
            log.error("fail to send issue push notification", e);
        }
    }

    /**
     * Converts a 24-hour time to the bundle's AM/PM label plus a 12-hour clock, carrying minute
     * overflow into hours and wrapping past midnight. For example, 10:45 plus 1h30 arrives as
     * 11:75, becomes 12:15 and prints as the PM label followed by "12:15". 23:90 becomes 24:30,
     * wraps to 0:30 and prints as the AM label followed by "12:30".
     */
    private String formatTime(int hour, int minute, CtuResourceBundle rb) {
        if (minute >= 60) {
            hour += minute / 60;
            minute = minute % 60;
        }

        // Wraps whole days so an end time past midnight still yields an hour in 0..23.
        if (hour >= 24) {
            hour %= 24;
        }
        String period = hour < 12 ? rb.getString("wm.label.date_format_am") : rb.getString("wm.label.date_format_pm");
        int displayHour = hour % 12;
        // Hour 0 and hour 12 both display as 12, never 0.
        if (displayHour == 0) {
            displayHour = 12;
        }
        String formattedMinute = minute < 10 ? "0" + minute : String.valueOf(minute);

        return period + " " + displayHour + ":" + formattedMinute;
    }

    /**
 * Implementation of the Notifier interface.
 * @see NotifierIF
 */
   
   /**
    * Renders mail/task_report.wm for the report's owner and mails it. It returns without mail when
    * the owner cannot browse the project or the recipient list is empty. It throws ServerException
    * when the project or user is missing or sending fails.
    */
   protected void emailTaskReport(Company company, TaskReport report, Alarm alarm) throws ServerException {
      HttpLanguage language = company.getHttpLanguage();

      Context cont = _wm.getContext();
      LicenseIF _licenseIF = licenseIF;
      LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
      TaskReportIF _taskReportIF = taskReportIF;
      FormSetting fs = new FormSetting();
      Project proj = projectIF.getProject(company, report.getProjObjKey());
      if (proj == null) {
         log.warn("emailTaskReport: report " + report.getReportKey() + " has no project ");
         throw new ServerException("task report  " + report.getReportKey() + " has no project ");
      }
      Map Topics = null;
      if (proj.getProjBase().isThreeTier()) {
         Topics = _taskReportIF.getTopics(proj.getProjObjKey()); // retrieve all topics for the project 
         // topic UDA order of the project
         List _topicUdaDefList = proj.getProjUda().getTopicUdaOrder();
         cont.put("topicUdaDefList", _topicUdaDefList);
         // end topic udas		
         cont.put("Topics", Topics);
      } else {
         cont.put("Topics", null);
      }
      List reportRules = null;
      if (report != null) {
         reportRules = _taskReportIF.loadReportRules(report.getReportKey());	
      }
      // A missing flag or "N" hides archived tasks. Any other value, such as "Y", shows them.
      if (report.getShowIsArchivedFlag() == null || report.getShowIsArchivedFlag().equals("N")) {
         cont.put("Show_Archived_Tasks", false);
      } else {
         cont.put("Show_Archived_Tasks", true);
      }

      User user = userIF.getUserByUserKey(company, report.getUserKey());
      if (user == null) {
         throw new ServerException("invalid user " + report.getUserKey());
      }
      ProjectPath pp = null;
      try {
         pp = new ProjectPath(company, user, proj);
         // A false canBrowse is turned into the same exception the ProjectPath constructor may
         // throw, so both cases end in a quiet return with no mail and no error to the caller.
         if (!pp.canBrowse()) {
            throw new AccessViolationServerException();
         }   
      } catch(AccessViolationServerException ve) {
         log.warn("user {} is no longer a worker in project {}", user.getUserKey(), proj.getProjObjKey());
         return;
      }

      // The report's email list goes in the position emailTopic uses for the hidden extra list. No
      // user is passed here.
      String expandEmail = expandEmailTo("", report.getEmailList(), company, null, 0);
      List ownerEmailsList = new LinkedList();
      String emailToList = computeEmailToList (company, proj, user, report.getEmailTo(), expandEmail, false, ownerEmailsList);

      // don't send if the list is empty
      if (emailToList.trim().isEmpty()) {
         log.warn("email emailTaskReport in email notification: no mail sent! email List is empty.");
         return;
      }
      List taskList = null;
      // A failure to populate fs is logged and the query still runs with the partly filled
      // setting. If the query fails, taskList stays null and the mail still goes out.
      try {
         // Use this query to find a list of tasks
         // based on the form fields selected by the user
         try {
            _taskReportIF.populateFormSetting(proj, report, fs);
         } catch(Exception e) {
            log.error("fail to populate form setting", e);
         }
         Map parentToTaskMap = new HashMap();
         cont.put("parentToTaskMap", parentToTaskMap);
         taskList = _taskReportIF.findTasks(company, user, pp, fs);
      } catch(Exception e) {
         log.error("fail to query task list", e);
      }

      Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
      CtuResourceBundle rb = company.getResourceBundle();
      
      cont.put("Application", _app);
      cont.put("AppConstants", _appConstants);
      cont.put("AppUtil", _appUtil);
      cont.put("WMHelper", wmHelper);
      
      String http = computeHttpUrl(domain);
      cont.put("HTTP", http);
      String https = computeHttpsUrl(domain);
      cont.put("HTTPS", https);
      TMWMUtil.setUser(cont, user);
      TMWMUtil.setResourceBundle(cont, rb);
      TMWMUtil.setCompany(cont, company);
      TMWMUtil.setLanguage(cont, language);
      // The template gets an empty FormSetting. The populated fs only drives the task queries.
      TMWMUtil.setFormSetting(cont, new FormSetting());
      
      cont.put("LicenseKey", _licenseKey);
      cont.put("TaskReport", report);
      cont.put("TaskList", taskList);
      cont.put("Alarm", alarm);
      cont.put("ProjectPath", pp);
      cont.put("Project", proj);

      // The second argument is a fixed English subject given alongside the localized one.
      String subject = computeEmailSubject(
    		  rb.getString("msg.alarm.task_report_subject") + ": " + report.getReportName()
    		  , "Task Report");
      
      HashMap parentToTaskMap = new HashMap();
      try {
         // Tasks are queried again here. This list feeds TaskReportInfo, while the earlier result
         // goes to the template only as TaskList.
         List list = _taskReportIF.findTasks(company, user, pp, fs);
         String format = report.getFormat();
         // Missing display flags default to "N". The task filter falls back to its listed default
         // when the report stores none.
         String show_task_id = (report.getShowTaskIdFlag() != null) ? report.getShowTaskIdFlag() : "N";
         String show_task_desc = (report.getShowTaskDescFlag() != null) ? report.getShowTaskDescFlag() : "N";
         String show_created_at = (report.getShowCreatedAtFlag() != null) ? report.getShowCreatedAtFlag() : "N";
         String show_created_by = (report.getShowCreatedByFlag() != null) ? report.getShowCreatedByFlag() : "N";
         String show_last_modified_at = (report.getShowLastModifiedAtFlag() != null) ? report.getShowLastModifiedAtFlag() : "N";
         String show_is_archived = (report.getShowIsArchivedFlag() != null) ? report.getShowIsArchivedFlag() : "N";
         String show_task_filter = (report.getShowTaskFilter() != null) ? report.getShowTaskFilter() : "-1,P,L,D,C,F";
         String show_topic_owner = (report.getShowTopicOwner() != null) ? report.getShowTopicOwner() : "N";
         String show_owner = (report.getShowOwner() != null) ? report.getShowOwner() : "N";
         String show_state = (report.getShowState() != null) ? report.getShowState() : "N";
         String show_path = (report.getShowPath() != null) ? report.getShowPath() : "N";
         String show_wbs_code = (report.getShowWbsCode() != null) ? report.getShowWbsCode() : "N";
         String show_task_status = (report.getShowTaskStatus() != null) ? report.getShowTaskStatus() : "N";
         String grouping_attrs = report.getGroupingAttrs();
         String sorting_attrs = report.getSortingAttrs();

         // summed and averaged columns from the report rules, for task UDAs and SDAs
         List doSumTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 0, 0);
         List doAvgTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 1, 0);
         List topicUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(report.getTopicAttrs(), null);
         List taskSDA = new LinkedList();
         // taskSDA starts empty and is handed to this call, then to the layout and to the
         // template. It must exist before this line.
         List taskUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(report.getTaskAttrs(), taskSDA);
         List doSumTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 0, 1);
         List doAvgTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 1, 1);
         
         int udaSet = report.getUdaSet();
         Map reportLayout = _taskReportIF.computeTaskReportLayout(
                 topicUDA, taskUDA, doSumTaskUDA, doAvgTaskUDA, format
                 , show_task_id, show_task_desc, show_created_at, show_created_by
                 , show_last_modified_at, show_is_archived, show_task_filter
                 , show_topic_owner, show_owner, show_state, show_path, show_wbs_code, show_task_status
                 , grouping_attrs, sorting_attrs, doSumTaskSDA, doAvgTaskSDA, taskSDA);
                 
         // build TaskReportInfo object based on the list
         TaskReportInfo info = new TaskReportInfo(fs);
         info.setReportKey(report.getReportKey());
         info.setReportName(report.getReportName());

         // build a list for grouping
         info.setList(proj.getProjObjKey(), list, proj.getProjUda(), proj.getTreeRoot());
         info.setParentToTaskMap(parentToTaskMap);
         // This replaces the ungrouped list set two lines up. Grouping reads the format stored in
         // the layout map, not report.getFormat() directly.
         info.setList(proj.getProjObjKey(), _taskReportIF.taskListGrouping(list, grouping_attrs, sorting_attrs, proj.getProjUda(), (String) reportLayout.get("format"), proj, company), proj.getProjUda(), proj.getTreeRoot());

         _taskReportIF.settingShowReportInfo(company, proj, info, reportLayout, cont);

         List taskUdaDefs = proj.getProjUda().getTaskUdaOrder(udaSet);
         List taskSdaDefs = proj.getProjSda().getSdaOrder(udaSet);
         List applyTaskReportRulesResult = _taskReportIF.applyRuleResult(info, taskUdaDefs, reportLayout, taskSdaDefs);
         List applyTaskReportRulesResultAsOneGroup = null;
         //only S1 needs
         if (format.equals("S1")) {
            applyTaskReportRulesResultAsOneGroup = _taskReportIF.applyRuleResultAsOneGroup(taskUdaDefs, info, reportLayout, taskSdaDefs);
            cont.put("ApplyTaskReportRulesResultAsOneGroup", applyTaskReportRulesResultAsOneGroup);
         }
         
         cont.put("udaSet", udaSet);
         cont.put("SelectedUdaSet", udaSet);	
         
         
         ProjAttribute projField = pp.getProject().getProjAttribute();	
         List projHasTask = projField.getAllAttributeOrder(udaSet);
         
         cont.put("projHasTask", projHasTask);	
         cont.put("projField", projField);
               
         cont.put("taskSDA", taskSDA);
         cont.put("TaskReportInfo", info);
         cont.put("TaskReportLayout", reportLayout);
         cont.put("ApplyTaskReportRulesResult", applyTaskReportRulesResult);
         cont.put("EmptyList", new ArrayList());
         
         List showStateDefsList = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet); 
         List groupingTitle = _taskReportIF.computeGroupingTitle(info.getList(), format, grouping_attrs, Topics, proj.getProjUda(), proj.getProjTeam(), showStateDefsList, company.getTimeZone(),company.getResourceBundle(),proj.getProjBase().getTopicLabel(), proj.getProjSda(), udaSet, company, proj.getProjBase(), proj.getProjBia());
         cont.put("GroupingTitle", groupingTitle);
         
         List groupingUdas = _taskReportIF.computeGroupingSetting(grouping_attrs);
         List sortingUdas = _taskReportIF.computeSortingSetting(sorting_attrs);
         cont.put("SortingUdas", sortingUdas);
         cont.put("GroupingUdas", groupingUdas);
         cont.put("canEmail", true);

         if(proj.getProjBase().isTwoTier()) {
            List listList = info.getList();
            HashMap allPathNames = new HashMap();
            HashMap allPathKeys = new HashMap();
            Map subTaskBaseMap = new HashMap();
            // The same three maps are filled for every group, so the context ends up holding path
            // data for all groups, not only the last.
            for(List list2 : (List<List>)listList) {
               taskReportIF.comuterPathInfo(proj, company,
                       list2, allPathNames, allPathKeys, subTaskBaseMap, udaSet);
               
               cont.put("TaskPathMap", allPathNames);
               cont.put("TaskPathKeyMap", allPathKeys);
               cont.put("subTaskBaseMap", subTaskBaseMap);
            }
         }
      } catch (ValidationException e) {
         log.warn("Email Task Report ValidationException:", e);
      }
      
      String message = writeTemplateToString("mail/task_report.wm", cont);
      String from = getSenderEmail(user);
      message = prepareHTMLMailMessage(message, rb, from);

      // The owner's active email and the computed list are passed separately, and cc is null.
      MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
      log.info("sending task report notification mail, to => {} ; cc => {} ; bcc => {} ; from => {} with subject => {}", receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from, subject);
      try {
         // Subject and message both pass through toHTMLAscii before sending.
         Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
      } catch (Exception e) {
         log.warn("Notifier failed to email task report due to ", e);
         // The cause is logged above and not chained into the ServerException.
         throw new ServerException("Notifier failed to email task report");
      }
   }
   
   /**
    * Send email to project members regarding a particular topic.
    *
    * @param user the user performing the action
    * @param pp the project path where the topic is affiliated on
    * @param topic the topic
    * @param emailContents message contents to be sent inside the email
    * @param extraEmailTo extra emails that are to be notified
    */
   @Override
   public void emailTopic(Company company, User user, ProjectPath pp,
                          Topic topic, String emailTo, String emailSubject, String emailContents,
                          String extraEmailTo, int sendCondition,
                          String hiddenExtraEmailTo,
                          HttpLanguage language)
      throws ServerException {

      Project proj = pp.getProject();
      if (proj == null) {
         throw new ServerException("topic " + topic.getTopicObjKey() + " has no project ");
      }

      if (user == null) {
         throw new ServerException("emailTopic: invalid user ");
      }
      // cannot send email if user has no browsing right to the project
      if (!pp.canBrowse()) {
         log.info(String.format("User %s cannot browse project %s, stop mailing topic notification.", user.getUserKey(), proj.getProjObjKey()));
         return;
      }

      String expandedEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
      String emailToList = computeEmailToLists(company, proj, user, emailTo, expandedEmailTo, topic.getTopicBase().getTopicObjKey(), 1, topic.getTopicBase().getProcessInstanceKey(), null);
      // don't send if the list is empty
      if (emailToList.trim().isEmpty()) {
         log.info("email emailTopic in email notification: no mail sent! email List is empty.");
         return;
      }
      
      int stateInstanceKey = topic.getTopicBase().getStateInstanceKey();
      // A topic with a state instance in a project where taskflow is enabled is handed to the
      // taskflow mail and returns. The template, subject and sender logic below never run for it.
      if(stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(1)) {
         StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
         emailToTaskflowChange(user, company, proj.getProjBase(),
            topic.getTopicBase().getTopicObjKey(), stateInstance,
            emailToList,
            emailSubject,
            emailContents, sendCondition);
         return;
      }
      //non taskflow
      Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
      // Topic mail uses the acting user's bundle, while task report mail uses the company bundle.
      CtuResourceBundle rb = user.getResourceBundle();
      Context cont = _wm.getContext();
      
      cont.put("sendCondition", sendCondition);
      cont.put("Application", _app);
      cont.put("AppConstants", _appConstants);
      cont.put("AppUtil", _appUtil);
      cont.put("WMHelper", wmHelper);
      String http = computeHttpUrl(domain);
      cont.put("HTTP", http);
      String https = computeHttpsUrl(domain);
      cont.put("HTTPS", https);
      TMWMUtil.setUser(cont, user);
      TMWMUtil.setResourceBundle(cont, rb);
      TMWMUtil.setCompany(cont, company);
      TMWMUtil.setLanguage(cont, language);
      TMWMUtil.setFormSetting(cont, new FormSetting());
      cont.put("Topic", topic);
      cont.put("ProjectPath", pp);
      cont.put("Project", proj);
      cont.put("emailContents", emailContents);
      // set the subject
      String subject = "";
      // The separator is a space except for Taiwan and China languages, where words run together.
      // For example, the new-topic subject becomes the new-text, a space, then the label, and the
      // space is left out there.
      String s = (!language.isTaiwan() && !language.isChina()) ? " " : "";
      String topicLabel = proj.getProjBase().getTopicLabel();
      // An empty or missing project topic label falls back to the bundle label.
      if (topicLabel == null || topicLabel.length() == 0) {
         topicLabel = rb.getString("wm.label.topic");
      }
      cont.put("TopicLabel", topicLabel);
      // A non-empty caller subject wins. Otherwise sendCondition 0 gives new plus label, 1 gives
      // label plus update, and any other value gives the label alone. Each is followed by the
      // notify text and the project name in brackets, e.g. "... (Alpha)".
      if (emailSubject.length() == 0) {
         switch (sendCondition) {
         case 0:
            subject = rb.getString("msg.notify.new") + s + topicLabel;
            break;
         case 1:
            subject = topicLabel + s + rb.getString("msg.notify.update");
            break;
         default:
            subject = topicLabel;
         }
         subject += s + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
      } else {
         subject = emailSubject;
      }
      // end subject
      String defaultSubject = "Topic Notification";
      // This fallback is fixed English and does not depend on language. Values other than 0 and 1
      // keep "Topic Notification".
      switch (sendCondition) {
      case 0:
         defaultSubject = "New Topic";
         break;
      case 1:
         defaultSubject = "Topic Updated";
         break;
      }
      subject = computeEmailSubject(subject, defaultSubject);
      String message = writeTemplateToString("mail/topic.wm", cont);
      
      String from = getSenderEmail(user);
      message = prepareHTMLMailMessage(message, rb, from);
      MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

      mailDebugLog(receiverInfo, "sending topic notification mail", from, subject, message);
      try {
         Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
      } catch (Exception e) {
         log.warn("Notifier failed to email topic due to ", e);
         throw new ServerException("Notifier failed to email topic");
      }
   }

    /**
 * Builds and sends the HTML notification mails for bulletin posts and tasks. Each send fills a
 * fresh WebMacro context from _wm, renders a mail template, and sends from the acting user. An
 * empty recipient list ends the call quietly, with no exception.
 */

    @Override
    public void emailBulletin(Company company, User user, int sendCondition, BulletinBoard bulletinBoard, BulletinPost bulletinPost, String emailTo, String extraEmailTo,
            String hiddenExtraEmailTo) throws ServerException {
        HttpLanguage language = company.getHttpLanguage();

        Project proj = projectIF.getProject(company, bulletinBoard.getProjObjKey());
        // Hidden extra addresses are merged into extraEmailTo before the recipient list is built,
        // so both reach computeEmailToList.
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        List ownerEmailsList = new LinkedList();
        boolean isWorkerToSelfOnly = false;
        List emailToList = new ArrayList();
        // The ",4" appended to emailTo makes recipient code 4 apply on every bulletin mail,
        // whatever the caller selected. ownerEmailsList stays empty here because a bulletin has no
        // task owners.
        String tempEmailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, isWorkerToSelfOnly, ownerEmailsList);
        if (tempEmailToList.length() > 0) {
            emailToList.add(tempEmailToList);
        }
        Set extraEmailSet = new HashSet();
        // matches "(userID)" entries, optionally followed by '*', in the owner/member strings
        Pattern pattern = Pattern.compile("\\(([\\S&&[^\\(\\)]]+)\\)\\*?(\\s|,|$)");
        // Recipient codes 9 and 10 add the board's owners and members. Both go into one set, so a
        // user who is both owner and member is listed once.
        if (emailToContains(emailTo, String.valueOf(9))) {
            // For an owner string such as "Ann (ann01)*, Bob (bob2)", the pattern yields ann01 and
            // bob2. An ID must be followed by whitespace, a comma or the end of the string.
            Matcher ownerMatcher = pattern.matcher(bulletinBoard.getOwners());
            while (ownerMatcher.find()) {
                String userID = ownerMatcher.group(1);
                User u = null;

                if (userID != null) {
                    if ((u = userIF.getUserByUserID(company, userID)) != null) {
                        String email = u.getEmail();
                        if (email != null) {
                            // Users with a null or blank address are skipped, and the stored
                            // address is trimmed.
                            if (!(email = email.trim()).isEmpty()) {
                                extraEmailSet.add(email);
                            }
                        }
                    }
                }
            }
        }
        if (emailToContains(emailTo, String.valueOf(10))) {
            Matcher memberMatcher = pattern.matcher(bulletinBoard.getMembers());
            while (memberMatcher.find()) {
                String userID = memberMatcher.group(1);
                User u = null;
                if (userID != null) {
                    if ((u = userIF.getUserByUserID(company, userID)) != null) {
                        String email = u.getEmail();
                        if (email != null) {
                            if (!(email = email.trim()).isEmpty()) {
                                extraEmailSet.add(email);
                            }
                        }
                    }
                }
            }
        }
        // The owner/member addresses are only joined in when present, so no empty token enters the
        // comma-separated list.
        if (extraEmailSet.size() > 0) {
            emailToList.add(CtuUtil.joinTokens(extraEmailSet, ","));
        }
        String resultEmailToList = CtuUtil.joinTokens(emailToList, ",");
        if (resultEmailToList.trim().isEmpty()) {
            NotifierIFImpl.log.info("email emailBullein in email notification: no mail sent! email List is empty.");
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);

        TMWMUtil.setFormSetting(cont, new FormSetting());
        StringBuilder subjectBuffer = new StringBuilder();
        subjectBuffer.append("[");
        // Condition 1 uses the create label and 2 the reply label. Any other value leaves "[]" in
        // front of the post summary, for example "[]Weekly plan".
        switch (sendCondition) {
            case 1:
                subjectBuffer.append(rb.getString("wm.label.email_create_forum_info"));
                break;
            case 2:
                subjectBuffer.append(rb.getString("wm.label.email_reply_forum_info"));
                break;
        }
        subjectBuffer.append("]");
        subjectBuffer.append(bulletinPost.getBulletinPostBase().getSummary());

        // This fallback follows its own mapping: 0 and 1 pick "New Post" and "Post Updated", and
        // any other value keeps "Post Notification".
        String defaultSubject = "Post Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Post";
                break;
            case 1:
                defaultSubject = "Post Updated";
                break;
        }
        String subject = computeEmailSubject(subjectBuffer.toString(), defaultSubject);

        cont.put("bulletinBoard", bulletinBoard);
        cont.put("bulletinPostBase", bulletinPost.getBulletinPostBase());
        cont.put("project", proj);

        String message = writeTemplateToString("mail/bulletin.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, resultEmailToList);
        mailDebugLog(receiverInfo, "sending bulletin notification mail", from, subject, message);

        try {
            // Subject and body are converted with toHTMLAscii only after the message has been
            // prepared. Any send failure is logged with its cause and rethrown as a
            // ServerException without it.
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            NotifierIFImpl.log.warn("Notifier failed to email bulletin due to ", e);
            throw new ServerException("Notifier failed to email post");
        }
    }

    @Override
    public void emailTaskNotification(Company company, User user, ProjectPath pp, Task task, LicenseKey _licenseKey, List<StateDef> stateDefs, String emailTo, String emailSubject,
            String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, int udaSet, HttpLanguage language) throws ServerException {
        // A null path or a path without a project is an error, checked before the user. A call
        // with both missing therefore reports the project, and task must be non-null for the
        // message.
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }
        if (proj == null) {
            NotifierIFImpl.log.warn("emailTask: task " + task.getTaskObjKey() + " has no project ");
            throw new ServerException("task " + task.getTaskObjKey() + " has no project ");
        }

        if (user == null) {
            throw new ServerException("emailTask: invalid user ");
        }

        // Losing browse rights on the project is not an error. The mail is skipped and only
        // logged.
        if (!pp.canBrowse()) {
            NotifierIFImpl.log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
            return;
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        // The task key, the uda set and the process instance key are passed so that task-specific
        // recipients can be resolved.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo, task.getTaskBase().getTaskObjKey(), task.getTaskBase().getUdaSet(), task.getTaskBase()
                .getProcessInstanceKey(), null);
        if (emailToList.trim().isEmpty()) {
            NotifierIFImpl.log.info("email emailTask in email notification: no mail sent! email List is empty.");
            return;
        }

        int stateInstanceKey = task.getTaskBase().getStateInstanceKey();
        // Task-flow changes use a separate path. With sendCondition 4, a positive state instance
        // key and task flow enabled for the task's own uda set, the mail goes out through
        // emailToTaskflowChange and the task template below is never rendered. The check uses the
        // task's uda set, not the udaSet argument.
        if (sendCondition == 4 && stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(task.getTaskBase().getUdaSet())) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), task.getTaskBase().getTaskObjKey(), stateInstance, emailToList, emailSubject, emailContents, sendCondition);
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);

        TMWMUtil.setFormSetting(cont, new FormSetting());
        cont.put("Task", task);
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("LicenseKey", _licenseKey);
        cont.put("StateDefs", stateDefs);
        cont.put("emailContents", emailContents);
        cont.put("udaset", udaSet);
        // Chinese and Taiwanese labels are joined without a space. In English the words are joined
        // as "<new> <label>".
        String space = language.isTaiwan() || language.isChina() ? "" : " ";

        Topic topic = null;
        int pkey = task.getTaskBase().getParentObjKey();
        // In a three-tier project, a task whose parent is not the project itself must sit under
        // the path's topic when udaSet is 0. Otherwise the mail is dropped with a warning. For
        // other uda sets, a mismatched topic is still passed to the template.
        if ((pkey != proj.getProjObjKey()) && (proj.getProjBase().isThreeTier())) {
            topic = pp.getTopic();
            if ((udaSet == 0) && ((topic == null) || (topic.getTopicObjKey() != pkey))) {
                NotifierIFImpl.log.warn("task " + task.getTaskObjKey() + " has an inconsistent parent key" + pkey);
                return;
            }
        }
        cont.put("Topic", topic);

        String topicLabel = proj.getProjBase().getTopicLabel();
        // An unset or empty project topic label falls back to the resource bundle's generic label.
        if ((topicLabel == null) || (topicLabel.length() == 0)) {
            topicLabel = rb.getString("wm.label.topic");
        }
        cont.put("TopicLabel", topicLabel);
        String taskLabel = proj.getProjBase().getTaskLabel(udaSet);
        cont.put("TaskLabel", taskLabel);
        String subject = "";

        // emailSubject must not be null, because only its length is tested. With an empty subject
        // and condition 0, the result reads "<new> <label> <notify> (<project name>)".
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + taskLabel;
                    break;
                case 1:
                    subject = taskLabel + space + rb.getString("msg.notify.update");
                    break;
                default:
                    subject = taskLabel;
            }
            subject += space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
        } else {
            subject = emailSubject;
        }

        // This fallback is passed to computeEmailSubject together with the built subject and
        // depends only on sendCondition.
        String defaultSubject = "Task Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Task";
                break;
            case 1:
                defaultSubject = "Task Updated";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        // Rendering must come after every context put above, since the template reads those names
        // from the context.
        String message = writeTemplateToString("mail/task.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending task notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            NotifierIFImpl.log.warn("Notifier failed to email task due to ", e);
            throw new ServerException("Notifier failed to email task");
        }

    }

    @Override
    public void emailMultiTasks(Company company, User user, ProjectPath pp, List<TaskBase> taskList, int parentKey, LicenseKey _licenseKey, List stateDefs, String emailTo, String emailSubject,
            String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, int udaSet, HttpLanguage language) throws ServerException {
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }
        if (proj == null) {
            NotifierIFImpl.log.warn("emailMultiTasks: has no project ");
            throw new ServerException("tasks has no project ");
        }

        if (user == null) {
            throw new ServerException("emailMultiTasks: invalid user ");
        }

        if (!pp.canBrowse()) {
            NotifierIFImpl.log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
            return;
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        // Owner addresses are gathered across every task. The shared userKeys set lets
        // computeOwnerEmailList see users already collected from earlier tasks.
        Iterator it = taskList.iterator();
        List ownerEmailsList = new ArrayList();
        Set userKeys = new HashSet();
        while (it.hasNext()) {
            TaskBase task = (TaskBase) it.next();
            computeOwnerEmailList(proj.getProjBase(), company, task.getUdaSet(), proj.getProjObjKey(), task.getTaskObjKey(), ownerEmailsList, userKeys);
        }
        // Code 4 is forced on here as well, and the worker-to-self-only flag is always false.
        String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, ownerEmailsList);
        if (emailToList.trim().isEmpty()) {
            NotifierIFImpl.log.info("email emailMultiTasks in email notification: no mail sent! email List is empty.");
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);

        TMWMUtil.setFormSetting(cont, new FormSetting());
        cont.put("taskList", taskList);
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("LicenseKey", _licenseKey);
        cont.put("StateDefs", stateDefs);
        cont.put("emailContents", emailContents);
        cont.put("udaset", udaSet);
        String space = language.isTaiwan() || language.isChina() ? "" : " ";

        // Unlike the single-task mail, Topic and TopicLabel are only put into the context for
        // three-tier projects. The parent is the caller's parentKey, not one read from the tasks.
        if (proj.getProjBase().isThreeTier()) {
            Topic topic = null;
            int pkey = parentKey;
            if (pkey != proj.getProjObjKey()) {
                topic = pp.getTopic();
                if ((udaSet == 0) && ((topic == null) || (topic.getTopicObjKey() != pkey))) {
                    NotifierIFImpl.log.warn("tasks has an inconsistent parent key" + pkey);
                    return;
                }
            }
            cont.put("Topic", topic);
            String topicLabel = proj.getProjBase().getTopicLabel();
            if ((topicLabel == null) || (topicLabel.length() == 0)) {
                topicLabel = rb.getString("wm.label.topic");
            }
            cont.put("TopicLabel", topicLabel);
        }
        String taskLabel = proj.getProjBase().getTaskLabel(udaSet);
        cont.put("TaskLabel", taskLabel);
        String subject = "";

        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + taskLabel;
                    break;
                case 1:
                    subject = taskLabel + space + rb.getString("msg.notify.update");
                    break;
                default:
                    subject = taskLabel;
            }
            subject += space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
        } else {
            subject = emailSubject;
        }

        String defaultSubject = "Task Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Task";
                break;
            case 1:
                defaultSubject = "Task Updated";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        // The same template as the single-task mail is used, but it receives taskList instead of
        // Task.
        String message = writeTemplateToString("mail/task.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending multi tasks notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            NotifierIFImpl.log.warn("Notifier failed to email multi task due to ", e);
            throw new ServerException("Notifier failed to email task");
        }
    }

    /**
 * Sends document notification mails rendered from the "mail/doc.wm" WebMacro template, with the
 * doc's parent object, links and labels placed in the template context.
 */

    /**
	 * <p>emailDoc.</p>
	 *
	 * @param company a {@link com.fenmetia.tm.data.Company} object.
	 * @param user a {@link com.fenmetia.tm.data.User} object.
	 * @param pp a {@link com.fenmetia.tm.server.ProjectPath} object.
	 * @param doc a {@link com.fenmetia.tm.data.Doc} object.
	 * @param emailTo a {@link java.lang.String} object.
	 * @param emailSubject a {@link java.lang.String} object.
	 * @param emailContents a {@link java.lang.String} object.
	 * @param extraEmailTo a {@link java.lang.String} object.
	 * @param sendCondition a int.
	 * @param hiddenExtraEmailTo a {@link java.lang.String} object.
	 * @param language a {@link com.fenmetia.framework.servlet.HttpLanguage} object.
	 * @param emailFileType a {@link java.lang.String} object.
	 * @throws com.fenmetia.framework.common.ServerException if any.
	 */
    @Override
    public void emailDoc(Company company, User user, ProjectPath pp,
                         Doc doc, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo,
                         HttpLanguage language, String emailFileType, String bccEmail, String ccEmail, String hiddenBccEmailList, String hiddenCcEmailList) throws ServerException
    {

        // Sends a single mail to the combined To, Cc and Bcc lists, attaching the stored file when
        // emailFileType is 1.
        Project proj = pp.getProject();
        if (proj == null) {
            throw new ServerException(String.format("Doc %d has no project ", doc.getDocObjKey()));
        }
        if (user == null) {
            throw new ServerException("emailDoc: invalid user ");
        }
        // Browsing rights are checked before any address expansion. A user who lost access gets no
        // mail and no error.
        if (!pp.canBrowse()) {
         // User is no longer a worker in project, stop mail sending
            log.info(String.format("User %d is no longer a worker in project %d, stop email", user.getUserKey(), proj.getProjObjKey()));
            return;
        }
        
        // Expand e-mail addresses
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
        String extraBccEmail = expandEmailTo(bccEmail, hiddenBccEmailList, company, user, 0);
        String extraCcEmail = expandEmailTo(ccEmail, hiddenCcEmailList, company, user, 0);
        // All three lists are computed with the same emailTo; only the expanded extra addresses
        // differ between them.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null, false, false);
        
        String bccEmailToList = computeEmailToLists(company, proj, user, emailTo, extraBccEmail,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null, false, false);
        
        String ccEmailToList = computeEmailToLists(company, proj, user, emailTo, extraCcEmail,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null, false, false);

        // Stop when no recipient list has an address
        if (emailToList.trim().isEmpty() && ccEmailToList.trim().isEmpty() && bccEmailToList.trim().isEmpty()) {
            log.info("No email address availiable when sending email for Doc");
            return;
        }

        int stateInstanceKey = doc.getStateInstanceKey();
        // A doc with a state instance, in a project with task flow enabled, and sendCondition 4
        // takes the separate task flow mail path and returns here. None of the template context
        // below is built for it.
        if (stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(5) && sendCondition == 4) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), doc.getDocObjKey(), stateInstance, emailToList,
                    emailSubject, emailContents, sendCondition);
            return;
        }
        Context cont = _wm.getContext();
        
        List sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        
        cont.put("sda_order", sdaDefs);

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("File", fileUtil);
        cont.put("Doc", doc);
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);
        cont.put("emailFileType", emailFileType);

        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);

        int parentObjType = ObjIFImpl.getObjType(parent);
        // This is reached only after the recipient lists are computed, but nothing has been logged
        // or sent yet when it throws.
        if (parent == null) {
            throw new ServerException(String.format("Doc %d has no parent %d availiable",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }

        // Parent types other than 1 to 4 leave Project, Topic, Task and Folder out of the context.
        if (parentObjType == 1) {
            Project project = (Project)parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic)parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();

            Project project = projectIF.getProject(company, projObjKey);
            // get topic label
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) topicLabel = rb.getString("wm.label.topic");
            // get topic summary: doc_holder root topic should use project_doc_holder
            String topicSummary = topic.getTopicBase().getTopicSummary();

            // Any doc holder topic shows the project directory label. The summary is replaced only
            // for the root, recognised by sequence number 999 or the summary "DOC_HOLDER_ROOT".
            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb.getString("wm.label.project_doc_holder");
                }
            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);
        } else if (parentObjType == 3) {
            Task task = (Task)parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();

            Project project = projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            // The fallback key is built from the uda set, e.g. uda set 2 gives
            // "wm.label.task_level_2".
            if (taskLabel.isEmpty()) taskLabel = rb.getString("wm.label.task_level_" + udaSet);

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        } else if (parentObjType == 4) {
            Folder folder = (Folder)parent;
            Project project = projectIF.getProject(company, folder.getProjObjKey());

            cont.put("Project", project);
            cont.put("Folder", folder);
        }

        // Attach the document file when the user asked for it
        Vector attachmentVector = new Vector();
        Map fileNameMap = new HashMap();
        // A null or non-numeric emailFileType throws NumberFormatException here, outside the try
        // below, so it is not turned into a ServerException. Only the value 1 requests an
        // attachment.
        if(Integer.valueOf(emailFileType).intValue() == 1) {            
            int docObjKey = doc.getDocObjKey();
            // The stored file is named by the doc key, e.g. key 1234 gives "<project doc
            // dir>/1234", and the name map links that key to the original file name. When the file
            // does not exist the mail is still sent, without an attachment.
            String filePath = companyIF.getProjectDocDir(company, proj.getProjObjKey()) + "/" + docObjKey;
            File file = new File(filePath);
            log.info("ZA FILE PATH HE:" + filePath);
            log.info("DOC GET NOW:" + doc.getObjKey());
            log.info("MAP KEY:" + docObjKey + ", Map Value:" + doc.getDocSummary());
            log.info("NEW MAP VALUE:" + doc.getOriginalFileName());
            if(file != null && file.exists()) {            
                fileNameMap.put(String.valueOf(docObjKey), doc.getOriginalFileName());
                attachmentVector.add(file);
            }
        }

        String space = " ";
        // For Taiwan and China languages the subject parts are joined without spaces.
        if ((language.isTaiwan() ) || (language.isChina() )) {
            space = "";
        }

        String subject = "";
        // emailSubject must not be null. When it is empty, the subject is built from bundle
        // strings. For example, sendCondition 1 gives the doc label, the update label, the notify
        // label and "(project name)", separated by spaces. A sendCondition outside 0 to 3 leaves
        // the first part empty, so the subject starts with the separator.
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + rb.getString("msg.doc");
                    break;
                case 1:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update");
                    break;
                case 2:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload");
                    break;
                case 3:
                    subject = rb.getString("msg.doc");
                    break;
            }
            // Doc holder projects show the doc base label in place of the project name.
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ?
                    rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else {
            subject = emailSubject;
        }

        // Default subject passed on to computeEmailSubject
        String defaultSubject = "";
        // Only conditions 0 to 3 set a default. Conditions 1 and 2 share the same text, and any
        // other value leaves it empty.
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Documentation";
                break;
            case 1:
                defaultSubject = "Documentation Updated";
                break;
            case 2:
                defaultSubject = "Documentation Updated";
                break;
            case 3:
                defaultSubject = "Documentation Notification";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        String message = writeTemplateToString("mail/doc.wm", cont);
        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);
        MailRecipientInfo mailRecipientInfo = new MailRecipientInfo(emailToList, ccEmailToList, bccEmailToList);
        String sendEmailStr = rb.getString("wm.label.send_mail_history");
        // The mail log is written before sending, so an entry exists even when the send below
        // throws.
        docIF.createDocMailLogBySendToAndCarbonCopyAndBlindCarbonCopy(rb, company.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(), sendEmailStr, mailRecipientInfo);

        mailDebugLog(mailRecipientInfo, "sending doc notification mail", from, subject, message);
        // Any failure from the mailer is logged with its cause and rethrown as a ServerException
        // without it.
        try {
        	
            // Subject and message pass through toHTMLAscii only at send time, so the debug log
            // above records them unconverted.
            if (Integer.valueOf(emailFileType).intValue() == 1) {
            	Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(),  mailRecipientInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap);
            } else {
                Mailer.sendHtmlMail(from, user.getUserName(), mailRecipientInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            }
            
        } catch (Exception e) {
            log.warn("Notifier failed to email doc due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }

    /**
	 * <p>emailDocTwo.</p>
	 *
	 * @param company a {@link com.fenmetia.tm.data.Company} object.
	 * @param user a {@link com.fenmetia.tm.data.User} object.
	 * @param pp a {@link com.fenmetia.tm.server.ProjectPath} object.
	 * @param doc a {@link com.fenmetia.tm.data.Doc} object.
	 * @param emailTo a {@link java.lang.String} object.
	 * @param emailSubject a {@link java.lang.String} object.
	 * @param emailContents a {@link java.lang.String} object.
	 * @param extraEmailTo a {@link java.lang.String} object.
	 * @param sendCondition a int.
	 * @param hiddenExtraEmailTo a {@link java.lang.String} object.
	 * @param language a {@link com.fenmetia.framework.servlet.HttpLanguage} object.
	 * @param emailFileType a {@link java.lang.String} object.
	 * @throws com.fenmetia.framework.common.ServerException if any.
	 */
    @Override
    public void emailDocTwo(Company company, User user, ProjectPath pp,
                         Doc doc, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo,
                         HttpLanguage language, String emailFileType) throws ServerException
    {

        // Sends a separate mail to each To address, attaching the stored file when emailFileType
        // is 1.
        Project proj = pp.getProject();
        if (proj == null) {
            throw new ServerException(String.format("Doc %d has no project ", doc.getDocObjKey()));
        }
        if (user == null) {
            throw new ServerException("emailDoc: invalid user ");
        }
        if (!pp.canBrowse()) {
            // User is no longer a worker in project, stop mail sending
            log.info(String.format("User %d is no longer a worker in project %d, stop email", user.getUserKey(), proj.getProjObjKey()));
            return;
        }
        
        // Expand e-mail addresses
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
        // This overload takes no Cc or Bcc extras; only the To list is computed.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo,
                doc.getDocObjKey(), 5, doc.getProcessInstanceKey(), null);
        // Stop when the recipient list has no address
        if (emailToList.trim().isEmpty()) {
            log.info("No email address availiable when sending email for Doc");
            return;
        }

        int stateInstanceKey = doc.getStateInstanceKey();
        if (stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(5) && sendCondition == 4) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), doc.getDocObjKey(), stateInstance, emailToList,
                    emailSubject, emailContents, sendCondition);
            return;
        }

        Context cont = _wm.getContext();
        
        List sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        
        cont.put("sda_order", sdaDefs);

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("File", fileUtil);
        cont.put("Doc", doc);
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);
        cont.put("emailFileType", emailFileType);

        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);

        int parentObjType = ObjIFImpl.getObjType(parent);
        if (parent == null) {
            throw new ServerException(String.format("Doc %d has no parent %d availiable",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }

        if (parentObjType == 1) {
            Project project = (Project)parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic)parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();

            Project project = projectIF.getProject(company, projObjKey);
            // get topic label
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) topicLabel = rb.getString("wm.label.topic");
            // get topic summary: doc_holder root topic should use project_doc_holder
            String topicSummary = topic.getTopicBase().getTopicSummary();

            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb.getString("wm.label.project_doc_holder");
                }
            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);
        } else if (parentObjType == 3) {
            Task task = (Task)parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();

            Project project = projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            if (taskLabel.isEmpty()) taskLabel = rb.getString("wm.label.task_level_" + udaSet);

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        } else if (parentObjType == 4) {
            Folder folder = (Folder)parent;
            Project project = projectIF.getProject(company, folder.getProjObjKey());

            cont.put("Project", project);
            cont.put("Folder", folder);
        }

        // Attach the document file when the user asked for it
        Vector attachmentVector = new Vector();
        Map fileNameMap = new HashMap();
        if(Integer.valueOf(emailFileType).intValue() == 1) {            
            int docObjKey = doc.getDocObjKey();
            String filePath = companyIF.getProjectDocDir(company, proj.getProjObjKey()) + "/" + docObjKey;
            File file = new File(filePath);
            if(file != null && file.exists()) {            
                // Unlike emailDoc, the attachment's display name here is the doc summary rather
                // than the original file name.
                fileNameMap.put(String.valueOf(docObjKey), doc.getDocSummary());
                attachmentVector.add(file);
            }
        }

        String space = " ";
        if ((language.isTaiwan() ) || (language.isChina() )) {
            space = "";
        }

        String subject = "";
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + rb.getString("msg.doc");
                    break;
                case 1:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update");
                    break;
                case 2:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload");
                    break;
                case 3:
                    subject = rb.getString("msg.doc");
                    break;
            }
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ?
                    rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else {
            subject = emailSubject;
        }

        // Default subject passed on to computeEmailSubject
        String defaultSubject = "";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Documentation";
                break;
            case 1:
                defaultSubject = "Documentation Updated";
                break;
            case 2:
                defaultSubject = "Documentation Updated";
                break;
            case 3:
                defaultSubject = "Documentation Notification";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        String message = writeTemplateToString("mail/doc.wm", cont);
        String from = getSenderEmail(user);
        // One mail entry per recipient address
        HashMap<Integer, MailRecipientInfo> mailRecipientInfoMap = splitEachEmailIntoMap(emailToList, from);

        String sendEmailStr = rb.getString("wm.label.send_mail_history");
        // The mail log records the whole address list once and is written before any send, so the
        // entry exists even if sending later fails.
        docIF.createDocMailLog(rb, company.getCompanyKey(), doc.getDocObjKey(), user.getUserKey(), sendEmailStr, emailToList);
        message = prepareHTMLMailMessage(message, rb, from);
                
        // This combined entry only feeds the debug log; the mails themselves use the per-address
        // entries.
        MailRecipientInfo receiverInfo = new MailRecipientInfo(emailToList, from, emailToList);
        mailDebugLog(receiverInfo, "sending doc notification mail", from, subject, message);
        try {
            if (Integer.valueOf(emailFileType).intValue() == 1) {
                // from, fromName, to, subject, html, attachmentFileVector, fileNameHashMap
            	for(int i = 0; i < mailRecipientInfoMap.size(); i++) {
            		Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), mailRecipientInfoMap.get(i), 
	        		StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap);
            	}
            } else {
               	for(int i = 0; i < mailRecipientInfoMap.size(); i++) {
            		Mailer.sendHtmlMail(from, user.getUserName(), mailRecipientInfoMap.get(i), 
	        		StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            	}
            }
        } catch (Exception e) {
            log.warn("Notifier failed to email doc due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }
    
    /**
     * Builds one recipient entry per address, keyed 0 to n-1 in split order, so callers can loop
     * with get(i). Going by the constructor's argument order in emailDoc, each entry has the
     * address as To and Bcc and the sender as Cc.
     */
    private static HashMap<Integer, MailRecipientInfo> splitEachEmailIntoMap(String recipients, String sender) {
        recipients = recipients.replaceAll("\\s", "");
        String[] emailArray =recipients.split(",");
        HashMap receiverInfoMap = new HashMap<>();
        for(int i = 0; i < emailArray.length; i++) {
        	MailRecipientInfo receiverInfo = new MailRecipientInfo(emailArray[i], sender, emailArray[i]);
        	receiverInfoMap.put(i, receiverInfo);
        }
        return receiverInfoMap;
    }

    /**
 * Spring service that renders WebMacro templates into HTML notification mail for a single doc, a
 * list of docs and a transmittal, and sends it through Mailer from the acting user.
 */

    @Override
    public void emailDocThree(Company company, User user, Project proj, Doc doc, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, HttpLanguage language) throws ServerException {

        if (user == null)
            throw new ServerException("emailDoc: invalid user ");

        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        List ownerEmailsList = new ArrayList();
        Set userKeys = new HashSet();
        computeOwnerEmailList(proj.getProjBase(), company, 5, proj.getProjObjKey(), doc.getDocObjKey(), ownerEmailsList, userKeys);
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo, doc.getDocObjKey(), 5,
                doc.getProcessInstanceKey(), null);

        // The method returns before any domain, template or task flow work when there is nobody to
        // mail.
        if (emailToList.trim().equals("")) {
            log.info("email emailDoc in email notification: no mail sent! email List is empty.");
            return;
        }
        int stateInstanceKey = doc.getStateInstanceKey();
        // Document may be in a workflow, then we need to use task flow
        if (stateInstanceKey > 0 && proj.getProjBase().isTaskFlowEnabled(5)) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user, company, proj.getProjBase(), doc.getDocObjKey(), stateInstance, emailToList, emailSubject, emailContents, sendCondition);
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();


        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("File", fileUtil);
        cont.put("Doc", doc);
        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);

        int docParentKey = doc.getParentObjKey();
        Topic topic = null;
        Task task = null;
        int projObjKey = proj.getProjObjKey();

        // A doc placed directly under the project leaves both task and topic null, and the
        // template receives them as null.
        if (docParentKey != projObjKey) {
            // doc is in a folder in project doc,
            // topic maybe in a topic in project doc
            task = taskIF.getTask(company, docParentKey);
            // A task found under docParentKey must carry that same key; on a mismatch the method
            // logs and returns without sending any mail.
            if (task != null) {
                if (docParentKey != task.getTaskObjKey()) {
                    log.warn("doc " + doc.getDocObjKey() + " has a parent " + docParentKey + " other than task " + task.getTaskObjKey());
                    return;
                }
                // take grandparent for emailing topic
                int pKey = task.getTaskBase().getParentObjKey();
                if (pKey != projObjKey) {
                    topic = topicIF.getTopic(company, pKey);
                }
            } else {
                // file not inside a task.
                // it maybe inside topic instead
                topic = (Topic) objIF.getObject(company, docParentKey);
                // As with tasks, a topic whose key differs from docParentKey stops the
                // notification silently; nothing is sent.
                if (docParentKey != topic.getTopicObjKey()) {
                    log.info("doc " + doc.getDocObjKey() + " has a parent " + docParentKey + " other than topic " + topic.getTopicObjKey());
                    return;
                }
            }
        }


        String topicLabel = proj.getProjBase().getTopicLabel();
        if (topicLabel == null || topicLabel.length() == 0)
            topicLabel = rb.getString("wm.label.topic");

        cont.put("Topic", topic);
        String strTopicLabel = topicLabel;
        String strTopicSummary = "";
        if (topic != null)
            strTopicSummary = topic.getTopicBase().getTopicSummary();
        if (topic != null && topic.getTopicBase().isDocHolder()) {
            strTopicLabel = rb.getString("wm.label.project_directory");
            // A doc-holder topic with seqNo 999 or the summary DOC_HOLDER_ROOT shows the generic
            // doc-holder label instead of its own summary.
            if (topic.getTopicBase().getSeqNo() != 999 && !topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT"))
                strTopicSummary = topic.getTopicBase().getTopicSummary();
            else
                strTopicSummary = rb.getString("wm.label.project_doc_holder");
        }
        cont.put("TopicCaption", strTopicLabel);
        cont.put("TopicSummary", strTopicSummary);

        String taskLabel = proj.getProjBase().getTaskLabel();
        if (taskLabel == null || taskLabel.length() == 0)
            taskLabel = rb.getString("wm.label.task");

        cont.put("Task", task);
        cont.put("TaskLabel", taskLabel);

        // Taiwan and China joins the subject words with no separator; every other language puts a
        // single space between them.
        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";
        String subject = "";
        // emailSubject must be non-null; an empty one makes the subject be built from
        // sendCondition. For example, 1 gives msg.doc, space, msg.notify.update, space,
        // msg.notify, then " (ProjName)". A value outside 0 to 3 leaves the prefix empty, so the
        // subject starts with the separator.
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + rb.getString("msg.doc");
                    break;
                case 1:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update");
                    break;
                case 2:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload");
                    break;
                case 3:
                    subject = rb.getString("msg.doc");
                    break;
            }
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ? rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else
            subject = emailSubject;

        String defaultSubject = "";
        // This English fallback goes to computeEmailSubject along with the built subject. 1 and 2
        // share the same text, and any other sendCondition passes an empty default.
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Documentation";
                break;
            case 1:
                defaultSubject = "Documentation Updated";
                break;
            case 2:
                defaultSubject = "Documentation Updated";
                break;
            case 3:
                defaultSubject = "Documentation Notification";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        // The template is rendered only after every context entry above has been set; entries
        // added later would not reach it.
        String message = writeTemplateToString("mail/doc.wm", cont);

        final String from = getSenderEmail(user);

        // The rendered body is passed through prepareHTMLMailMessage with the sender address
        // before it is logged and sent.
        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
        mailDebugLog(receiverInfo, "sending doc notification mail", from, subject, message);
        try {
            // toHTMLAscii is applied only here, so the debug log above shows the subject and body
            // before that conversion.
            Mailer.sendHtmlMail(
                    from,
                    user.getUserName(),
                    receiverInfo,
                    StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            // Only the log keeps the underlying exception; the ServerException thrown to the
            // caller carries just the message.
            log.warn("Notifier failed to email doc due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }

    @Override
    public void emailDocsList(Company company, User user, Project proj, List docList, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, HttpLanguage language) throws ServerException {

        // Unlike emailDocThree, this path checks for a missing project before touching it.
        if (proj == null) {
            log.warn("emailDoc:  has no project ");
            throw new ServerException("doc  has no project ");
        }
        if (user == null)
            throw new ServerException("emailDoc: invalid user ");

        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        List ownerEmailsList = new ArrayList();
        Set userKeys = new HashSet();
        // ownerEmailsList and userKeys are shared by all iterations, so owners of every doc go
        // into one list. A null or empty docList adds no owners.
        if (docList != null && docList.size() > 0) {
            Iterator docIte = docList.iterator();
            while (docIte.hasNext()) {
                Doc doc = (Doc) docIte.next();
                computeOwnerEmailList(proj.getProjBase(), company, 5, proj.getProjObjKey(), doc.getDocObjKey(), ownerEmailsList, userKeys);
            }

        }

        // The docs-list path appends ",4" to the comma-separated emailTo and passes the owner
        // emails gathered from every doc in the list.
        String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, ownerEmailsList);

        if (emailToList.trim().isEmpty()) {
            log.info("email emailDocsList in email notification: no mail sent! email List is empty.");
            return;
        }

        Context cont = _wm.getContext();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("File", fileUtil);
        cont.put("DocList", docList);
        cont.put("UserName", user.getUserName());

        // Doc is set only when the list has entries, yet isMutipleDoc is always true, so doc.wm
        // must handle a missing Doc.
        if (docList != null && docList.size() > 0)
            cont.put("Doc", docList.get(0));
        cont.put("isMutipleDoc", true);

        cont.put("Project", proj);
        cont.put("sendCondition", sendCondition);
        cont.put("emailContents", emailContents);
        // No parent lookup is done for a list, so Topic and Task are always null and TopicSummary
        // is always empty.
        Topic topic = null;
        Task task = null;

        String topicLabel = proj.getProjBase().getTopicLabel();
        if (topicLabel == null || topicLabel.length() == 0)
            topicLabel = rb.getString("wm.label.topic");

        cont.put("Topic", topic);
        String strTopicLabel = topicLabel;
        String strTopicSummary = "";

        cont.put("TopicCaption", strTopicLabel);
        cont.put("TopicSummary", strTopicSummary);

        String taskLabel = proj.getProjBase().getTaskLabel();
        if (taskLabel == null || taskLabel.length() == 0)
            taskLabel = rb.getString("wm.label.task");

        cont.put("Task", task);
        cont.put("TaskLabel", taskLabel);

        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";
        String subject = "";
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + rb.getString("msg.doc");
                    break;
                case 1:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update");
                    break;
                case 2:
                    subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload");
                    break;
                case 3:
                    subject = rb.getString("msg.doc");
                    break;
            }
            boolean isDocHolder = proj.getProjBase().isDocHolder();
            String projName = isDocHolder ? rb.getString("wm.label.doc_base") : proj.getProjBase().getProjName();
            subject += space + rb.getString("msg.notify") + " (" + projName + ")";
        } else
            subject = emailSubject;

        String defaultSubject = "";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Documentation";
                break;
            case 1:
                defaultSubject = "Documentation Updated";
                break;
            case 2:
                defaultSubject = "Documentation Updated";
                break;
            case 3:
                defaultSubject = "Documentation Notification";
                break;
        }
        subject = computeEmailSubject(subject, defaultSubject);

        String message = writeTemplateToString("mail/doc.wm", cont);

        final String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

        mailDebugLog(receiverInfo, "sending docs list notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(
                    from,
                    user.getUserName(),
                    receiverInfo,
                    StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier failed to email docs list due to ", e);
            throw new ServerException("Notifier failed to email doc");
        }
    }

    @Override
    public void emailTransmittal(Company company, User user, ProjectPath pp, Transmittal ts, String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition, String hiddenExtraEmailTo, HttpLanguage language) throws ServerException {
        Project proj = null;
        if (pp != null)
            proj = pp.getProject();
        String msg;
        // proj stays null when pp is null, so this check also covers a null pp before canBrowse is
        // called. The message needs ts to be non-null.
        if (proj == null) {
            msg = "email transmittal: transmittalKey " + ts.getReportKey() + " has no project ";
            log.warn(msg);
            throw new ServerException(msg);

        }
        if (user == null) {
            msg = "email transmittal: invalid user";
            log.warn(msg);
            throw new ServerException(msg);
        }
        // This runs after the null checks because it needs pp, proj and user. A user who can no
        // longer browse the project gets an exception, not a silent skip.
        if (!pp.canBrowse()) {
            msg = "user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey();
            log.warn(msg);
            throw new ServerException(msg);
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

        String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, new LinkedList());
        // Only one leading comma is removed; the emptiness check then runs on the stripped list.
        if (emailToList.startsWith(",")) {
            emailToList = emailToList.substring(1, emailToList.length());
        }
        if (emailToList.trim().isEmpty()) {
            log.info("email transmittal notification: no mail sent! email List is empty.");
            return;
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        CtuResourceBundle rb = (user != null) ? user.getResourceBundle() : company.getResourceBundle();
        Context cont = _wm.getContext();
        cont.put("sendCondition", sendCondition);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("Transmittal", ts);
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("emailContents", emailContents);

        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";
        String subject = "";
        if (emailSubject.length() == 0) {
            // Every sendCondition takes the default branch, so the auto subject is always the
            // serial number label, a colon and the serial number (sn 12 gives "label:12"), then
            // the notify text and the project name.
            switch (sendCondition) {
                default:
                    subject = rb.getString("wm.label.transmittal.serial_number") + ":" + ts.getSn();
                    subject += space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
                    break;
            }
        } else
            subject = emailSubject;

        // "Transmittal Notification" is the fallback subject passed with the built or supplied
        // subject.
        subject = computeEmailSubject(subject, "Transmittal Notification");

        String message = writeTemplateToString("mail/transmittal.wm", cont);

        final String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);


        MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

        mailDebugLog(receiverInfo, "sending transmittal notification mail", from, subject, message);

        try {
            Mailer.sendHtmlMail(
                    from,
                    user.getUserName(),
                    receiverInfo,
                    StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier failed to email transmittal due to ", e);
            throw new ServerException("Notifier failed to email transmittal");
        }
    }

	void emailProjEmailNotificaion(Company company, Project project, User user, TaskBase task,
								   Condition condition, TriggerMail tMail, boolean sendAsOutlookCalendar)
			throws ServerException {
		log.debug("email proj's task notification: " + tMail.getSubject());

		String emailToList = computeInstantEmailToList(company, project, user, tMail, true, false, task);

		// A blank recipient list returns before any trigger data is loaded, so no conditions are
		// read and no mail is sent.
		if (emailToList.trim().isEmpty()) {
			log.info("email proj's task notification: no mail sent! email List is empty.");
			return;
		}

		// outlook-style, due day and assignment notify mail proc
		TaskNotification tnotify = triggerIF.loadTaskNotification
				(company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
		Condition mainCondition = triggerIF.loadCondition
				(company.getCompanyKey(), tMail.getRuleObjKey(), tnotify.getMainCondKey()) ;
		// Each token is parsed with Integer.parseInt below, so a non-numeric key throws
		// NumberFormatException out of this method.
		List<String> additionCondObjKeys = CtuUtil.makeTokens(tnotify.getAdditionalCondKeys(), ",");
		List<Condition> additionalConditionsList = new LinkedList<Condition>();
		Condition outlookEventMailCondition = null;

		// fDate stays today unless additional conditions exist and the chosen attribute parses as
		// an integer date.
		CtuDate fDate = new CtuDate();
		fDate.setToToday();

		int _caseOn = 0;
		String fDateValue = "";

		if (additionCondObjKeys!=null && additionCondObjKeys.size()>0) {
			// In assignment mode only the first additional key is loaded, and that condition
			// supplies the date. Otherwise every additional key is loaded and the main condition
			// supplies the date.
			if (tnotify.byAssignment()) {
				Condition firstAdditionalCondition = null;
				firstAdditionalCondition = triggerIF.loadCondition
						(company.getCompanyKey(), tMail.getRuleObjKey(),
								Integer.parseInt(additionCondObjKeys.get(0)));
				_caseOn = firstAdditionalCondition.getCaseOn();
				outlookEventMailCondition = firstAdditionalCondition;
				additionalConditionsList.add(firstAdditionalCondition);
			} else {
				for (String additionKey : additionCondObjKeys) {
					Condition additionCondition = triggerIF.loadCondition
							(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt(additionKey));
					additionalConditionsList.add(additionCondition);
				}
				_caseOn = mainCondition.getCaseOn();
				outlookEventMailCondition = mainCondition;
			}
			// caseOn picks where the date is read: 0x74 or 0x72 read a BIA value, 0x69 or 0x6e an
			// SDA value, and any other value a UDA value. All three use the chosen condition's
			// udaRefNo.
			if (_caseOn == 0x74 || _caseOn == 0x72) {
				fDateValue = task.getBiaValue(outlookEventMailCondition.getUdaRefNo());
			} else if (_caseOn == 0x69 || _caseOn == 0x6e) {
				fDateValue = task.getSdaValue(outlookEventMailCondition.getUdaRefNo());
			} else {
				fDateValue = task.getUdaValue(outlookEventMailCondition.getUdaRefNo());
			}
			// A blank or non-numeric attribute value leaves fDate at today instead of stopping the
			// mail.
			try {
				fDate = new CtuDate(Integer.parseInt(fDateValue));
			} catch (Exception e) {

			}
		}


		MailRecipientInfo receiverInfo = new MailRecipientInfo(user == null ? "" : user.getActiveEmail(),
				null, emailToList);

		mailDebugLog(receiverInfo, "email proj's task notification of task", _app.getSystemEmailID(), "", "");

		// outlook-style, due day and assignment notify mail proc
		if (sendAsOutlookCalendar) {
			log.debug("email outlook calendar of proj's task notification");
			String taskURL = (_app.isHTTPSEnabled () ? "https://" : "http://")
					+ _app.getCommonServerName ()
					+ (_app.isHTTPSEnabled () ? _app.getHttpsPortPath () : _app.getHttpPortPath ()) + "/"
					+ company.getDomainId ()
					+ "/view?cmd=p_view_task&objKey=" + task.getTaskObjKey ();

			String description = computeProjEmailNotifyBody(company, project, task, mainCondition,
					additionalConditionsList, taskURL, tnotify.byAssignment(), tnotify.byDueDay());

			try {
				String subject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
				Properties props = null;
				// System.getProperties() is the JVM-wide property set, so this SMTP host setting
				// is visible to every caller in the process.
				props = System.getProperties();
				props.put("mail.smtp.host", _app.getSMTPHost());
				Session session = Mailer.getSession();
				MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo, subject);
				mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
				// Errors while building or sending the calendar mail are only logged, so the
				// caller sees a normal return.
				Mailer.sendProjOutlookNotification(mimeMessage, _app.getSystemEmailID(), fDate.toDate(), null, description, subject, company.getTimeZone());
			} catch (Exception e) {
				log.warn("email outlook calendar of proj's task notification failed! ", e);
			}
		} else {
			log.debug("email normal html mail of proj's task notification");
			String emailSubject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());

			int udaSet = task.getUdaSet();
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			List stateDefs = taskFlowIF.loadStateDefs(project.getProjObjKey(), udaSet);
			int sendCondition = 0; // 0:new. 1:update.
			List arguments = new LinkedList();
			arguments.add(task.getStateName());
			CtuResourceBundle res = ((user == null) ? company.getResourceBundle() : user.getResourceBundle());

			String triggerDesc = triggerIF.getConditionDesc(project, company, condition, 2, arguments, res, task);
			// A description equal to "invalid condition", ignoring surrounding spaces, ends the
			// html path with no mail sent.
			if (triggerDesc.trim().equals("invalid condition")) {
				log.debug("email proj notificaion (TaskBase) , the instance of Condition is NULL ; skip mail process\n" +
						"TriggerMai.key=" + tMail.getMailObjKey() + " RuleKey=" + tMail.getRuleObjKey());
				return;
			}

			String mailBody = emailTaskTrigger(company, user, project, task, additionalConditionsList, licenseKey, stateDefs,
					triggerDesc, emailSubject, sendCondition, udaSet, HttpLanguage.toHttpLanguage(company.getLanguage()));

			// A null body becomes empty so that prepareHTMLMailMessage always receives a string.
			if (mailBody == null) {
				mailBody = "";
			}

			mailBody = prepareHTMLMailMessage(mailBody, res, _app.getSystemEmailID());
			// The separator after the label is the full-width colon "：", not the ASCII one.
			String subject = String.format("%s：%s(%s)",
					res.getString("wm.label.task_notification"), tMail.getSubject(), project.getProjBase().getProjName());

			String defaultSubject = "";
			switch (sendCondition) {
				case 0: // new
					defaultSubject = "New Task";
					break;
				case 1: // updated
					defaultSubject = "Task Updated";
					break;
				default:
					defaultSubject = "Task Notification";
			}

			subject = computeEmailSubject(subject, defaultSubject);

			try {
				Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo,
						StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
			} catch (Exception e) {
				log.warn("email normal html mail of proj's task notification failed!", e);
			}
		}
	}

	/**
	 * Builds the assignment calendar body. It collects assignee names from a user-type attribute
	 * (type 4) or from the owner, and takes a date from the first additional condition. The result
	 * is rendered through mail/trigger_assigned_notice_outlook.wm.
	 */
	protected String getAssignmentOutLookBody(Condition mainCondition, Company comp, List additionalConditionsList,
											  Project proj, UdaEnabled obj, String targetUrl, String objLabel,
											  String summary) throws ServerException {

		CtuResourceBundle rb = comp.getResourceBundle();
		ProjectBase pb = proj.getProjBase ();

		int udaSet = mainCondition.getUdaSet ();
		User user = null;
		String userName = "";
		String dateAttributeName = "";
		String dateUdaValue = "";

		ProjSda projSda = proj.getProjSda ();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda ();
		UdaDef udaDef = null;

		List<String> _userIDs = new LinkedList<String>();
		Condition firstAdditionalCondition = null;

		int objType = TMServerUtil.computeObjType (obj);

		// Type 4 values are comma-separated user IDs. If both the PDA and UDA checks match, the
		// UDA list replaces the PDA list.
		if (mainCondition.isAppliedForPda ()) {
			sdaDef = projSda.getSdaDef(udaSet, mainCondition.getUdaRefNo());
			if (sdaDef.getSdaType () == 4) {
				_userIDs = CtuUtil.makeTokens(obj.getSdaValue(mainCondition.getUdaRefNo()), ",");
			}
		}

		if (mainCondition.isAppliedForUda ()) {
			udaDef = projUda.getUdaDef (udaSet, mainCondition.getUdaRefNo());
			if (udaDef.getUdaType () == 4) {
				_userIDs = CtuUtil.makeTokens (obj.getUdaValue (mainCondition.getUdaRefNo ()), ",");
			}
		}

		// caseOn 0x67 replaces any IDs gathered above with the owner of a topic (objType 2) or a
		// task (objType 3). Other object types, or an owner that is not found, leave an empty
		// owner ID.
		if (mainCondition.getCaseOn () == 0x67) {
			String ownerID = "";
			User owner = null;

			switch (objType) {
				case 2: {
					TopicBase topic = (TopicBase) obj;
					owner = userIF.getUserByUserKey(comp, topic.getTopicOwnerKey());
					break;
				}
				case 3: {
					TaskBase task = (TaskBase) obj;
					owner = userIF.getUserByUserKey(comp, task.getTaskOwnerKey());
					break;
				}
				default:
					break;
			}

			if (owner != null) {
				ownerID = owner.getUserID();
			}
			_userIDs = CtuUtil.makeTokens(ownerID, ",");
		}

		if (additionalConditionsList != null && additionalConditionsList.size() > 0)
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);


		// The BIA, PDA and UDA checks run in that order, and a later match overwrites the date
		// name and value. BIA is only read for a TaskBase. A value is formatted only for type 3,
		// and a formatting error leaves it empty.
		if (firstAdditionalCondition != null && firstAdditionalCondition.isAppliedForBia () && obj instanceof TaskBase) {
			BiaDef biaDef = proj.getProjBia ().getBiaDef (firstAdditionalCondition.getUdaRefNo ());
			if (biaDef != null) {
				proj.getProjBia ().setResourceBundle (rb);
				dateAttributeName = proj.getProjBia ().getBiaName (biaDef.getBiaRefNo());
				if (biaDef.getBiaType () == 3) {
					try {
						dateUdaValue = biaDef.formatBia (obj.getBiaValue (biaDef.getBiaRefNo ()));
					} catch (Throwable e) {
					}
				}
			}
		}

		if (firstAdditionalCondition != null && firstAdditionalCondition.isAppliedForPda ()) {
			sdaDef = projSda.getSdaDef (udaSet, firstAdditionalCondition.getUdaRefNo ());
			dateAttributeName = sdaDef.getSdaName ();
			if (sdaDef.getSdaType () == 3) {
				try {
					dateUdaValue = sdaDef.formatSda (obj.getSdaValue (firstAdditionalCondition.getUdaRefNo ()));
				} catch (Exception e) {
				}
			}
		}

		if (firstAdditionalCondition != null && firstAdditionalCondition.isAppliedForUda ()) {
			udaDef = projUda.getUdaDef (udaSet, firstAdditionalCondition.getUdaRefNo ());
			dateAttributeName = udaDef.getUdaName ();
			if (udaDef.getUdaType () == 3) {
				try {
					dateUdaValue = udaDef.formatUda (obj.getUdaValue (firstAdditionalCondition.getUdaRefNo ()));
				} catch (Exception e) {
				}
			}
		}

		// IDs that are not found, or whose lookup fails, are skipped. Names are joined with commas
		// and the trailing comma is removed, so two found users give "NameA,NameB".
		for (int i = 0; i < _userIDs.size(); i++) {
			try {
				String _userID = _userIDs.get(i);
				user = userIF.getUserByUserID(comp, _userID);

				if (user != null) {
					userName += user.getUserName();
					userName += ",";
				}
			} catch (ServerException e) {
			}
		}
		if (userName.endsWith(",")) {
			userName = userName.substring(0, userName.length() - 1);
		}

		Context cont = _wm.getContext ();
		cont.put ("RB", rb);
		cont.put ("projName", pb.getProjName ());
		cont.put ("objLabel", objLabel);
		cont.put ("summary", summary);
		cont.put ("userName", userName);

		// outlookSummary is seven space-separated parts ending in a newline: the search_type.1
		// text, the project name, body string 1, objLabel, summary, body string 2 and the user
		// names.
		String outlookSummary = String.format("%s %s %s %s %s %s %s\n", rb.getString ("search_type.1"), pb.getProjName (), rb.getString ("msg.proj_email_notify_body_string_1"), objLabel, summary, rb.getString ("msg.proj_email_notify_body_string_2"), userName);
		cont.put ("outlookSummary", outlookSummary);

		StringBuilder outlookDescription = new StringBuilder();
		// The date line appears only when a first additional condition named a date attribute. The
		// target URL is always the last line.
		if (firstAdditionalCondition != null && dateAttributeName.length () > 0)
			outlookDescription.append (String.format ("%s %s %s\n", dateAttributeName, rb.getString ("msg.proj_email_notify_body_string_3"), dateUdaValue));

		outlookDescription.append (targetUrl);
		cont.put ("outlookDescription", outlookDescription.toString ());

		return writeTemplateToString ("mail/trigger_assigned_notice_outlook.wm", cont);
	}

	/**
	 * Builds the due-day calendar body. It computes the days between today and the main
	 * condition's date attribute (type 3), and lists the select (type 5) and state values chosen
	 * by the additional conditions. The result is rendered through
	 * mail/trigger_due_day_notice_outlook.wm.
	 */
	protected String getDueDayOutLookBody(Condition mainCondition, Company comp, List<Condition> additionalConditionsList,
										  Project proj, UdaEnabled obj, String targetUrl, String objLabel,
										  String summary) throws ServerException {
		CtuResourceBundle rb = comp.getResourceBundle ();
		ProjectBase pb = proj.getProjBase ();

		int udaSet = mainCondition.getUdaSet ();
		User user = null;
		String userName = "";
		String selectAttributeName = "";

		ProjSda projSda = proj.getProjSda ();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda ();
		UdaDef udaDef = null;

		List _userIDs = new LinkedList();

		// Both dates start at today. If no date attribute matches, daysBetween stays 0 and the
		// status reads as due today.
		CtuDate dateUdaValue = new CtuDate();
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();
		dateUdaValue.setToToday();

		int udaDateValue = 0;
		int daysBetween = 0;
		String mainConditionName = "";
		if (mainCondition.isAppliedForBia () && obj instanceof TaskBase) {
			BiaDef biaDef = proj.getProjBia ().getBiaDef (mainCondition.getUdaRefNo ());
			if (biaDef != null && biaDef.getBiaType () == 3) {
				proj.getProjBia ().setResourceBundle (rb);
				mainConditionName = proj.getProjBia ().getBiaName (biaDef.getBiaRefNo());

				String biaValue = ((TaskBase) obj).getBiaValue(biaDef.getBiaRefNo ());
				try {
					dateUdaValue.setDate(Integer.parseInt(biaValue));
				} catch (Throwable e) {
				}
				daysBetween = nowUdaValue.daysBetween(dateUdaValue);
			}
		}

		if (mainCondition.isAppliedForPda ()) {
			sdaDef = projSda.getSdaDef(udaSet, mainCondition.getUdaRefNo());
			if (sdaDef.getSdaType() == 3) {
				String udaValue = obj.getSdaValue(mainCondition.getUdaRefNo());
				// parseInt runs outside the try here, so a non-numeric SDA date value propagates
				// NumberFormatException to the caller. The BIA branch above leaves the date at
				// today instead.
				udaDateValue = Integer.parseInt(udaValue);
				mainConditionName = sdaDef.getSdaName();

				try {
					dateUdaValue.setDate(udaDateValue);
				} catch (Exception e) {
				}
				daysBetween = nowUdaValue.daysBetween(dateUdaValue);
			}
		}

		if (mainCondition.isAppliedForUda()) {
			udaDef = projUda.getUdaDef(udaSet, mainCondition.getUdaRefNo());
			if (udaDef.getUdaType() == 3) {
				String udaValue = obj.getUdaValue(mainCondition.getUdaRefNo());
				udaDateValue = Integer.parseInt(udaValue);
				mainConditionName = udaDef.getUdaName();

				try {
					dateUdaValue.setDate(udaDateValue);
				} catch (Exception e) {
				}
				daysBetween = nowUdaValue.daysBetween(dateUdaValue);
			}
		}

		String dateStatusString = "";
		int remainDaysFlag = 0;
		// remainDaysFlag is 0 for due today, 1 when the expired label is used and -1 when the
		// to-fall-due label is used. daysBetween is prefixed to the label as is, so 3 gives "3"
		// followed by the wm.label.days_expired text.
		if (daysBetween == 0) {
			dateStatusString = rb.getString("wm.label.user_task_status_today");
			remainDaysFlag = 0;
		} else if (nowUdaValue.isOlder(dateUdaValue)) {
			dateStatusString = rb.getString("wm.label.days_expired");
			dateStatusString = daysBetween + dateStatusString;
			remainDaysFlag = 1;
		} else {
			remainDaysFlag = -1;
			dateStatusString = daysBetween + rb.getString("wm.label.days_to_fall_due");
		}

		List<String> selectUdaNamesList = new LinkedList<String>();
		HashMap valueMap = new HashMap();

		// count is 1 for the first additional condition and is appended to every valueMap key, so
		// the same attribute chosen by two conditions yields distinct keys such as "Priority1" and
		// "Priority2". selectUdaNamesList holds the bare names without the count.
		int count = 0;

		for (Condition additionalCondition : additionalConditionsList) {
			count++;
			String additionalConditionValue = additionalCondition.getThreshold ();

			if (additionalCondition != null
					&& additionalCondition.isAppliedForPda()) {
				sdaDef = projSda.getSdaDef(udaSet, additionalCondition.getUdaRefNo());
				selectAttributeName = sdaDef.getSdaName();
				if (sdaDef.getSdaType() == 5) {
					try {
						selectUdaNamesList.add(selectAttributeName);
						valueMap.put(selectAttributeName + count, additionalConditionValue);
					} catch (Exception e) {
					}
				}
			}

			if (additionalCondition != null
					&& additionalCondition.isAppliedForUda()) {
				udaDef = projUda.getUdaDef(udaSet, additionalCondition.getUdaRefNo());
				selectAttributeName = udaDef.getUdaName();
				if (udaDef.getUdaType() == 5) {
					try {
						selectUdaNamesList.add(selectAttributeName);
						valueMap.put(selectAttributeName + count, additionalConditionValue);
					} catch (Exception e) {
					}
				}
			}

			if (additionalCondition != null
					&& additionalCondition.isAppliedForState()) {
				// The threshold of a state condition is a comma-separated list of state keys,
				// matched against the state defs of that condition's udaSet; if several defs share
				// a key the last one wins. Unmatched or non-numeric keys add no name but still get
				// a separator, so "3,x,5" with 3 as Open and 5 as Done gives "Open,,Done".
				String stateKeys = additionalCondition.getThreshold();
				String taskFlow = "";
				int additionalConditionUdaSet = additionalCondition.getUdaSet();
				List<String> stateKeysList = CtuUtil.makeTokens(stateKeys, ",");
				List stateDefs = taskFlowIF.loadStateDefsListByUdaSet(proj, comp.getCompanyKey(), additionalConditionUdaSet);
				StringBuilder stateValueBuffer = new StringBuilder();

				// Task-type udaSets use the project's own task label, falling back to
				// wm.label.task for 0 and wm.label.task_level_N otherwise. 1 uses the topic label,
				// 5 uses msg.doc and 8 uses wm.label.project. Any other value gets only the
				// enable_task_flow suffix.
				switch (additionalConditionUdaSet) {
					case 0:
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
						taskFlow += proj.getProjBase ().getTaskLabel (additionalConditionUdaSet);
						if (taskFlow.length () == 0) {
							if (additionalConditionUdaSet == 0)
								taskFlow += rb.getString ("wm.label.task");
							else
								taskFlow += rb.getString ("wm.label.task_level_" + additionalConditionUdaSet);
						}
						break;
					case 1:
						taskFlow += proj.getProjBase ().getTopicLabel ();
						if (taskFlow.length () == 0)
							taskFlow += rb.getString ("wm.label.topic");
						break;
					case 5:
						taskFlow += rb.getString ("msg.doc");
						break;
					default:
						break;
					case 8:
						taskFlow += rb.getString ("wm.label.project");
				}

				taskFlow += rb.getString ("wm.label.enable_task_flow");
				selectUdaNamesList.add (taskFlow);


				for (int i = 0; i < stateKeysList.size(); i++) {
					try {
						String key = stateKeysList.get(i);
						int keyValue = Integer.parseInt(key);
						StateDef stateDef = null;

						for (StateDef s : (List<StateDef>) stateDefs) {
							if (keyValue == s.getStateKey()) {
								stateDef = s;
							}
						}
						if (stateDef != null) {
							stateValueBuffer.append(stateDef.getStateName());
						}
					} catch (Exception e) {
					}

					if (stateKeysList.size() - 1 != i) {
						stateValueBuffer.append(",");
					}
				}
				valueMap.put(taskFlow + count, stateValueBuffer.toString());
			}
		}

		for (int i = 0; i < _userIDs.size(); i++) {
			try {
				String _userID = (String) _userIDs.get(i);
				user = userIF.getUserByUserID(comp, _userID);
				if (user != null) {
					userName += user.getUserName();
					userName += ",";
				}
			} catch (ServerException e) {
			}
		}
		if (userName.endsWith(",")) {
			userName = userName.substring(0, userName.length() - 1);
		}

		Context cont = _wm.getContext();
		cont.put("RB", rb);
		cont.put("projName", pb.getProjName());
		cont.put("objLabel", objLabel);
		cont.put("summary", summary);
		cont.put("userName", userName);
		cont.put("mainConditionName", mainConditionName);
		cont.put("dateStatusString", dateStatusString);
		cont.put("selectUdaNamesList", selectUdaNamesList);
		cont.put("valueMap", valueMap);
		cont.put("remainDaysFlag", Integer.valueOf(remainDaysFlag));
		cont.put("Language", comp.getHttpLanguage());
		cont.put("daysBetween", Integer.valueOf(daysBetween));
		// This is the attribute name from the last PDA or UDA additional condition, not the main
		// date attribute, which is sent as mainConditionName.
		cont.put("dateAttributeName", selectAttributeName);
		// This shows today when no date was parsed.
		cont.put("dateUdaValue", dateUdaValue.toString());
		cont.put("targetUrl", targetUrl);

		return writeTemplateToString("mail/trigger_due_day_notice_outlook.wm", cont);
	}
	protected String computeProjEmailNotifyBody(Company comp, Project proj, UdaEnabled obj, Condition mainCondition, List additionalConditionsList, String targetUrl, boolean byAssignment, boolean byDueDay) throws ServerException {
		CtuResourceBundle rb = comp.getResourceBundle();
		ProjectBase pb = proj.getProjBase();

		int objType = TMServerUtil.computeObjType(obj);
		int taskKeyIndex = -1;
		int udaSet = -1;
		String objLabel = "";
		String summary = "";
		
		// With no main condition the body is empty, and no label or summary is computed.
		if (mainCondition == null) {
			return "";
		}
		// object types: 6 doc, 3 task, 2 topic
		switch(objType) {
			case 6:
				Doc doc = (Doc)obj;
				objLabel = rb.getString("msg.doc");
				summary = doc.getDocSummary();
				udaSet = 5;
				break;
			case 3:
				TaskBase task = (TaskBase)obj;
				taskKeyIndex = pb.getTaskKeyIndex(task.getUdaSet());
				// The task summary is the value of the project's key UDA for this task's set, or
				// the task id when no key index is defined (-1).
				summary= (taskKeyIndex >= 0 ? task.getUdaValue(taskKeyIndex) : task.getTaskId());
				udaSet = task.getUdaSet();
				// A blank project task label falls back to the resource bundle label.
				objLabel = "".equals(pb.getTaskLabel(udaSet).trim()) ? rb.getString("wm.label.work_class_task") : pb.getTaskLabel(udaSet);
				break;
				
			case 2:
				TopicBase topic = (TopicBase)obj;
				objLabel = "".equals(pb.getTopicLabel().trim()) ? rb.getString("wm.label.view_topic_title") : pb.getTopicLabel();
				summary = topic.getTopicSummary();
				udaSet = 1;
				break;
			default:
				break;
		}
		// A null summary becomes "", and so does an unknown object type.
		if (summary == null) {
			summary = "";
		}
		String emailNotifyBody = "";
		// Only byAssignment picks the body; otherwise the due-day body is used.
		if (byAssignment) {
			emailNotifyBody = getAssignmentOutLookBody(mainCondition, comp, additionalConditionsList, proj, obj, targetUrl, objLabel, summary);
		} else {
			emailNotifyBody = getDueDayOutLookBody(mainCondition, comp, additionalConditionsList, proj, obj, targetUrl, objLabel, summary);
		}
		return emailNotifyBody;
	}

	void emailProjEmailNotificaion(Company company, Project project, User user, Doc doc, Condition condition, TriggerMail tMail, boolean sendAsOutlookCalendar) throws ServerException {
		log.debug("email proj's doc notification: " + tMail.getSubject());

		// An empty recipient list returns before the notification rule is loaded, so nothing else
		// runs.
		String emailToList = computeEmailToList(company, project, user, tMail, true, false, doc);
		if (emailToList.trim().isEmpty()) {
			log.info("email proj's doc notification: no mail sent! email List is empty.");
			return;
		}
		// The date defaults to today. It is replaced only when the chosen UDA value parses as an
		// integer, and any parse failure, null included, silently keeps today.
		CtuDate fDate = new CtuDate();
		fDate.setToToday();
		
		TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
		
		Condition mainCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), tnotify.getMainCondKey());
		List additionCondObjKeys = CtuUtil.makeTokens(tnotify.getAdditionalCondKeys(), ",");
		List additionalConditionsList = new LinkedList();
		if (additionCondObjKeys != null && additionCondObjKeys.size() > 0) {
			// By assignment, only the first additional condition is loaded, and its UDA gives the
			// date. Otherwise all additional conditions are loaded and the main condition's UDA
			// gives the date.
			if(tnotify.byAssignment()) {
				// A non-numeric key token throws NumberFormatException out of this method; only
				// the date parse is guarded.
				Condition firstAdditionalCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt((String)additionCondObjKeys.get(0)));
				String fDateValue = doc.getUdaValue(firstAdditionalCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
				additionalConditionsList.add(firstAdditionalCondition);
			} else {
				for (String additionKey: (List<String>)additionCondObjKeys) {
					Condition additionCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt(additionKey));
					additionalConditionsList.add(additionCondition);
				}
				String fDateValue = doc.getUdaValue(mainCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
			}
		}
		// The receiver holds the user's active email, or "" without a user, plus the computed
		// list.
		MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null? "" : user.getActiveEmail()), null, emailToList);
		mailDebugLog(receiverInfo, "email proj's doc notification", _app.getSystemEmailID(), "", "");
		if(sendAsOutlookCalendar) {
			log.debug("email outlook calendar of proj's doc notification");
			// Scheme and port path follow the same HTTPS flag.
			String docURL = (_app.isHTTPSEnabled() ?  "https://" : "http://") + _app.getCommonServerName() + ( _app.isHTTPSEnabled() ?  _app.getHttpsPortPath() : _app.getHttpPortPath() )
					   	  + "/" + company.getDomainId() + "/view?cmd=pd_view_doc&objKey=" + doc.getDocObjKey();
			String description = computeProjEmailNotifyBody(company, project, doc, mainCondition, additionalConditionsList, docURL, tnotify.byAssignment(), tnotify.byDueDay());
			try{
				String subject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
				// This writes the SMTP host into the JVM-wide system properties, so it applies to
				// the whole process, not just this message.
				Properties props = System.getProperties(); 
                props.put("mail.smtp.host", _app.getSMTPHost());
                // This local mail Session shadows the injected VirtualSession field of the same
                // name.
                Session session = Mailer.getSession(); 
				MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo,
						 subject);
				// A text/calendar part with method=REQUEST is sent as a meeting request rather
				// than an ordinary mail.
				mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
				// Send failures are logged and swallowed; the caller is not told.
				Mailer.sendProjOutlookNotification(mimeMessage, _app.getSystemEmailID(), fDate.toDate(), null, description, subject, company.getTimeZone());
			} catch (Exception e) {
				log.warn("email outlook calendar of proj's doc notification failed! ", e);
			}
		}
		else {
			log.debug("email normal html of proj's doc notification");

			// format the subject
			String emailSubject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
			// Nothing below changes sendCondition, so the default subject here is always "New
			// Task".
			int sendCondition = 0;
			List arguments = new LinkedList();
			arguments.add(doc.getStateName());
			String triggerDesc = triggerIF.getConditionDesc(project,	company,  condition, 2, arguments, user==null ? company.getResourceBundle() : user.getResourceBundle(), doc);
			// getConditionDesc signals a bad condition with this exact text, and no mail is sent
			// then.
			if (triggerDesc.trim().equals("invalid condition")) {
				log.debug("email proj's doc notification, the instance of Condition is NULL ; skip mail process\nTriggerMai.key=" + tMail.getMailObjKey() + " RuleKey=" + tMail.getRuleObjKey());
				return;
			}
			String mailBody = emailDocTrigger(company, user, project, doc, additionalConditionsList, triggerDesc, emailSubject, sendCondition, HttpLanguage.toHttpLanguage(company.getLanguage()));
			 // Prepare post html will be sent.
	        mailBody = prepareHTMLMailMessage(mailBody, user == null ? company.getResourceBundle() : user.getResourceBundle(), _app.getSystemEmailID());
			
			CtuResourceBundle res = (user == null ? company.getResourceBundle() : user.getResourceBundle());
			// Format: localized label, full-width colon, rule subject, then the project name in
			// parentheses.
			String subject = String.format("%s：%s(%s)", res.getString("wm.label.task_notification"), tMail.getSubject(), project.getProjBase().getProjName());
			String defaultSubject = "";
			switch (sendCondition) {
			case 0:
				defaultSubject = "New Task";
				break;
			case 1:
				defaultSubject = "Task Updated";
				break;
			default:
				defaultSubject = "Task Notification";
			}
			subject = computeEmailSubject(subject, defaultSubject);
			try {
				// Subject and body are both converted by toHTMLAscii before sending.
				Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
			} catch (Exception e) {
				log.warn("email normal html of proj's doc notification failed! ", e);
			}
		}
	}
	void emailProjEmailNotificaion(Company company, Project project, User user, TopicBase topic, Condition condition, TriggerMail tMail, boolean sendAsOutlookCalendar) throws ServerException {
		log.debug("email proj email notification: " + tMail.getSubject());

		String emailToList = computeEmailToList(company, project, user, tMail, true, false, topic);
		if (emailToList.trim().isEmpty()) {
			log.info("email proj email notification: no mail sent! email List is empty.");
			return;
		}
		CtuDate fDate = new CtuDate();
		fDate.setToToday();
		TaskNotification tnotify = triggerIF.loadTaskNotification(company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
		
		Condition mainCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), tnotify.getMainCondKey());
		List additionCondObjKeys = CtuUtil.makeTokens(tnotify.getAdditionalCondKeys(), ",");
		List additionalConditionsList = new LinkedList();
		if (additionCondObjKeys != null && additionCondObjKeys.size() > 0) {
			if(tnotify.byAssignment()) {
				Condition firstAdditionalCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt((String)additionCondObjKeys.get(0)));
				String fDateValue = topic.getUdaValue(firstAdditionalCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
			} else {
				for (String additionKey: (List<String>)additionCondObjKeys) {
					Condition additionCondition = triggerIF.loadCondition(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt(additionKey));
					additionalConditionsList.add(additionCondition);
				}
				String fDateValue = topic.getUdaValue(mainCondition.getUdaRefNo());
				try {
					fDate = new CtuDate(Integer.parseInt(fDateValue));
				} catch (Exception e) {}
			}
		}
		MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null? "" : user.getActiveEmail()), null, emailToList);
		mailDebugLog(receiverInfo, "email proj's topic notification", _app.getSystemEmailID(), "", "");
		if(sendAsOutlookCalendar) {
			log.debug("email outlook calendar of proj's topic notification");
			String topicURL = (_app.isHTTPSEnabled() ?  "https://" : "http://") + _app.getCommonServerName() + ( _app.isHTTPSEnabled() ?  _app.getHttpsPortPath() : _app.getHttpPortPath() )
					   	  +  "/" + company.getDomainId() + "/view?cmd=p_view_topic&objKey=" + topic.getTopicObjKey();
			String description = computeProjEmailNotifyBody(company, project, topic, mainCondition, additionalConditionsList, topicURL, tnotify.byAssignment(), tnotify.byDueDay());
			try{
				String subject =  String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
				Properties props = System.getProperties(); 
                props.put("mail.smtp.host", _app.getSMTPHost());
                Session session = Mailer.getSession(); 
				MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo,
						 subject);
				mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
				Mailer.sendProjOutlookNotification(mimeMessage, _app.getSystemEmailID(), fDate.toDate(), null, description, subject, company.getTimeZone());
			} catch (Exception e) {
				log.warn("email outlook calendar of proj's topic notification failed! ", e);
			}
		}
		else {
			log.debug("email normal html of proj's topic notification");

			int sendCondition = 0;
			// Topics pass an empty state argument where documents pass their state name.
			String stateOfTopic = "";
			// format the subject
			String emailSubject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
			List arguments = new LinkedList();
			arguments.add(stateOfTopic);

			String triggerDesc = triggerIF.getConditionDesc(project,	company,  condition, 2, arguments, user==null ? company.getResourceBundle() : user.getResourceBundle(), topic);
			if (triggerDesc.trim().equals("invalid condition")) {
				log.warn("email proj email notification (TopicBase) , the instance of Condition is NULL ; skip mail process\nTriggerMai.key=" + tMail.getMailObjKey() + " RuleKey=" + tMail.getRuleObjKey());
				return;
			}
			String mailBody = emailTopicTrigger(company, user, project, topic, additionalConditionsList, triggerDesc, emailSubject, sendCondition, HttpLanguage.toHttpLanguage(company.getLanguage()));
			 // Prepare post html will be sent.
	        mailBody = prepareHTMLMailMessage(mailBody, user == null ? company.getResourceBundle() : user.getResourceBundle(), _app.getSystemEmailID());
			// Unlike the document mail, this subject has no localized label prefix.
			String subject =  String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
			String defaultSubject = "";
			switch (sendCondition) {
			case 0:
				defaultSubject = "New Task";
				break;
			case 1:
				defaultSubject = "Task Updated";
				break;
			default:
				defaultSubject = "Task Notification";
			}
			subject = computeEmailSubject(subject, defaultSubject);
			try {
				Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
			} catch (Exception e) {
				log.warn("email normal html of proj's topic notification failed! ", e);
			}
		}
	}
	/**
	 * Delegates with isFlowEnable false, so the browse check always applies.
	 */
	protected String computeEmailToList(Company company, Project project, User user, String emailTo, String extraEmailList, boolean workerToSelfOnly, List<String> ownerEmailsList) throws ServerException {
		return computeEmailToList(company, project, user, emailTo, extraEmailList, workerToSelfOnly, ownerEmailsList, false);
	}
	/**
	 * Core recipient builder. It fills the caller's sets instead of returning a list, so repeated
	 * calls can accumulate into the same sets. The code letters in emailTo are tested
	 * independently, so any combination is allowed.
	 */
	public void computeEmailToList(Company company, Project project, User user, String emailTo, String extraEmailList, boolean workerToSelfOnly, List<String> ownerEmailsList,
			boolean isFlowEnable, Set<String> emails, Set<Integer> userKeys) throws ServerException {

		// recipient codes: 0 management team, 1 work team, 2 project owner, i object owners, 4 self
		boolean toMgmtTeam = emailToContains(emailTo, "0");
		boolean toWorkTeam = emailToContains(emailTo, "1");
		boolean toOwner = emailToContains(emailTo, "2");
		boolean toObjOwner = emailToContains(emailTo, "i");
		boolean toSelf = emailToContains(emailTo, "4");

		// With no project, the role check and team codes are skipped, and only self and the extra
		// list can add addresses.
		if (project != null) {
			// Without a role there is always an exception. Without browse rights there is an
			// exception unless isFlowEnable is set. A non-manager with workerToSelfOnly keeps only
			// the self recipient, and the extra list is dropped too.
			if (user != null) {
				// test if the object user works in the project
				UserProjRole upr = projectIF.computeUserProjRole(project, user);
				 // 如果这个邮件是发自flow trigger，不需要检查当前用户是否在项目组成员
				if(upr == null || (!upr.canBrowse() && !isFlowEnable )) {
					//全无法发送。
					throw new ServerException("user " + user.getUserKey()
					+ " no longer works in the project " + project.getProjObjKey());
					
				}
				if (!upr.canManage() && workerToSelfOnly) {
					toMgmtTeam = false;
					toWorkTeam = false;
					toOwner = false;
					toObjOwner = false;
					extraEmailList = null;
				}
			}
			if (toOwner) {
				User owner = userIF.getUserByUserKey(company, project.getProjBase().getProjOwnerKey());
				if (owner.hasActiveEmail() && owner.isActive()) {
					emails.add(owner.getActiveEmail());
				}
				// The key is recorded even when no email is added, so userKeys can list users who
				// get no mail.
				userKeys.add(owner.getUserKey());
			}
			if (toMgmtTeam) {
				for (User u : project.getProjTeam().getUsersByPRole("m")) {
					if (u.hasActiveEmail() && u.isActive()) {
						emails.add(u.getActiveEmail());
					}
					userKeys.add(u.getUserKey());
				}
			}
			if (toWorkTeam) {
				for (User u : project.getProjTeam().getUsersByPRole("w")) {
					if (u.hasActiveEmail() && u.isActive()) {
						emails.add(u.getActiveEmail());
					}
					userKeys.add(u.getUserKey());
				}
			}
			// ownerEmailsList must be non-null whenever the "i" code is present, or the loop
			// throws. Blank entries are skipped and the rest are trimmed before adding.
			if (toObjOwner) {
				for (String email : ownerEmailsList) {
					if (email != null && (email = email.trim()).length() > 0) {
						emails.add(email);
					}
				}
			}
		}
		// Self only needs an active email; unlike the other recipients, isActive is not checked
		// here.
		if (toSelf) {
			if (user != null) {
				if (user.hasActiveEmail()) {
					emails.add(user.getActiveEmail());
				}
				userKeys.add(user.getUserKey());
			}
		}
	
		// Entries are split on commas and empty ones dropped, but they are not trimmed. So "a, b"
		// adds " b", which the set treats as different from "b".
		if (extraEmailList != null) {
			extraEmailList = extraEmailList.trim();
			if (extraEmailList.length() > 0) {
				emails.addAll(Arrays.stream(extraEmailList.split(",")).filter(e -> !e.isEmpty()).
                collect(Collectors.toList()));
			}
		}
	}
	@Override
	public String computeEmailToList(Company company, Project project, User user, String emailTo, String extraEmailList, boolean workerToSelfOnly, List<String> ownerEmailsList, boolean isFlowEnable) throws ServerException {
		// The set removes duplicate addresses, and the join order is unspecified. No recipients
		// gives "".
		HashSet<String> emails=new HashSet<>();
		HashSet<Integer> userKeys=new HashSet<>();
		computeEmailToList(company, project, user, emailTo, extraEmailList, workerToSelfOnly, ownerEmailsList, isFlowEnable, emails, userKeys);
	    return String.join(",",emails);
	
	}
	
	/**
	 * The owner list passed below is empty, so the "i" code adds nothing on this path.
	 */
	protected String computeEmailToList(Company company, Project project, User user, String emailTo, 
			String extraEmailList, boolean workerToSelfOnly, String contacts, String groups, String subteams) throws ServerException {
			List ownerEmailsList  = new LinkedList() ;
		String result = computeEmailToList(company, project, user, emailTo, extraEmailList, workerToSelfOnly,ownerEmailsList);
		// These helpers must return non-null, since their length is read below.
		String contactEmail = transContactToEmail(company, contacts);
		String groupEmail = transGroupToEmail(company,groups);
		String subteamEmail = transSubteamToEmail(company, subteams);
		// Each non-empty extra list is appended after a comma and is not de-duplicated against the
		// result.
		if(contactEmail.length()>0){
			result += ",";
			result += contactEmail;
			
		}
		if(groupEmail.length()>0){
			result += ",";
			result += groupEmail;
			
		}
		if(subteamEmail.length()>0){
			result += ",";
			result += subteamEmail;
			
		}
		return result;
	}

    /**
 * Builds comma-separated recipient lists for trigger mails from the trigger's own recipients plus
 * users referenced through fields of a task, document or topic.
 */

    @Override
    public String computeInstantEmailToList(Company company, Project project, User user, TriggerMail tMail, boolean considerAboutWorkflow, boolean workerToSelfOnly, TaskBase taskBase) throws ServerException {
        // A null trigger returns before project or taskBase are touched. Otherwise taskBase must
        // be non-null, since its parent key is read before the three-tier check.
        if (tMail == null)
            return "";

        ProjectBase proj = project.getProjBase();

        TopicBase topicBase = null;
        int nParentKey = taskBase.getParentObjKey();
        // Runs only for three-tier projects and leaves only through the switch. Type 1 ends with
        // no topic (-999). Type 2 keeps the current key as the topic key. Type 3, a Task, replaces
        // the key with the task's parent key after exactly one step, and that key is then looked
        // up as a topic. Any other type, a null object included, ends with no topic (-999).
        while (project.getProjBase().isThreeTier()) {
            // INTO TOPIC layer ...
            Object obj = objIF.getObject(company, nParentKey);
            int type = ObjIFImpl.getObjType(obj);
            boolean outWhileLoop = false;
            switch (type) {
                case 1:
                    nParentKey = -999;
                    outWhileLoop = true;
                    break;
                case 2:
                    outWhileLoop = true;
                    break;
                case 3:
                    Task task = (Task) obj;
                    if (task != null) {
                        nParentKey = task.getTaskBase().getParentObjKey();
                        outWhileLoop = true;
                    } else {
                        log.warn("~accident~ : Task of Obj can not be null!");
                    }
                    break;
                default:
                    nParentKey = -999;
                    outWhileLoop = true;
                    break;
            }
            if (outWhileLoop)
                break;
        }

        // If nothing resolves to a topic, topicBase stays null and set-1 references yield no
        // address.
        if (project.getProjBase().isThreeTier() && nParentKey != -999) {
            Topic topic = topicIF.getTopic(company, nParentKey);
            if (topic != null)
                topicBase = topic.getTopicBase();
        }

        List<String> uidRefNoList = CtuUtil.makeTokens(tMail.getUidSpecifiedInUda(), ",");
        List<String> bossRefNoList = CtuUtil.makeTokens(tMail.getFuncMgrOfUidSpecifiedInUda(), ",");

        String emailToList = computeEmailToList(company, project, user, tMail.getMailTo(), tMail.getRcptList(), workerToSelfOnly, tMail.getContactList(), tMail.getUserGroupList(), tMail.getSubTeams());
        StringBuilder uidMail = new StringBuilder();
        for (int i = 0; i < uidRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = uidRefNoList.get(i);
                // A token is either "set-refNo", e.g. "1-2005" for UDA set 1 and ref 2005, or a
                // bare ref number that takes the task's own UDA set. Only the first two parts are
                // used. A non-numeric part skips the whole token.
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = taskBase.getUdaSet();
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            // A ref of -999 is treated as no reference. With considerAboutWorkflow false, every
            // parsed reference is used; otherwise isEnabledReceiverWithWorkflow decides.
            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String employeeMail = "";

                // Set 1 resolves against the topic and task-level sets against the task. Any other
                // set contributes nothing.
                if (uidUdaSet == 1) {
                    employeeMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 0);
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    employeeMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 0);
                }

                if (employeeMail.trim().length() > 0) {
                    uidMail.append(",");
                    uidMail.append(employeeMail);
                }
            }
        }

        StringBuilder uidMgrMail = new StringBuilder();
        // Same token rules as above, but the addresses come from the referenced users' immediate
        // supervisors (includeBoss 1).
        for (int i = 0; i < bossRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = bossRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = taskBase.getUdaSet();
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }
            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String bossMail = "";

                if (uidUdaSet == 1) {
                    bossMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 1);
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    bossMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 1);
                }

                if (bossMail.trim().length() > 0) {
                    uidMgrMail.append(",");
                    uidMgrMail.append(bossMail);
                }
            }
        }

        // uidMail already holds a comma before each entry, and each entry starts with its own
        // comma. With base "p@x" and one address "a@x" the result is "p@x,,,a@x", or ",,,a@x" with
        // an empty base, so readers of this list must skip empty entries.
        if (uidMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMail.toString();
        }
        if (uidMgrMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMgrMail.toString();
        }

        return emailToList;
    }

    protected String getEmailaddressFromTaskUID(Company company, TaskBase taskBase, int refNo, int includeBoss) throws ServerException {
        String emailToList = "";
        if (taskBase == null)
            return emailToList;

        String userKeys = "";
        switch (refNo) {
            case 1003:
                userKeys = Integer.toString(taskBase.getCreatedBy());
                break;
            case 1007:
                userKeys = Integer.toString(taskBase.getTaskOwnerKey());
                break;
            case 1012:
                List<UserBrief> users = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), taskBase.getTaskObjKey(), 3);
                for (UserBrief user : users) {
                    // String.format puts a comma first, e.g. owners 12 and 34 give ",12,34". If
                    // the empty first token survives tokenizing, parseInt rejects it and it is
                    // skipped.
                    userKeys = String.format("%s,%d", userKeys, user.getUserKey());
                }
                break;
        }

        String userAndGroupIDs = "";
        if (userKeys.length() == 0) {
            // reference numbers from 10000 up address SDA values
            if (refNo >= 10000) {
                // E.g. refNo 10003 reads SDA index 3.
                userAndGroupIDs = taskBase.getSdaValue(refNo - 10000);
            } else {
                userAndGroupIDs = taskBase.getUdaValue(refNo);
            }
        }

        StringBuilder employeeEmail = new StringBuilder();
        StringBuilder bossEmail = new StringBuilder();
        retriveEmailFromUdaAndBoss(company, includeBoss, userKeys, userAndGroupIDs, employeeEmail, bossEmail);

        if (employeeEmail.length() > 0) {
            emailToList += "," + employeeEmail.toString();
        }
        if (bossEmail.length() > 0) {
            emailToList += "," + bossEmail.toString();
        }

        return emailToList;
    }

    @Override
    public String computeEmailToList(Company company, Project project, User user, TriggerMail tMail, boolean considerAboutWorkflow, boolean workerToSelfOnly, Doc doc) throws ServerException {
        ProjectBase proj = project.getProjBase();

        List<String> uidRefNoList = CtuUtil.makeTokens(tMail.getUidSpecifiedInUda(), ",");
        List<String> bossRefNoList = CtuUtil.makeTokens(tMail.getFuncMgrOfUidSpecifiedInUda(), ",");

        String emailToList = computeEmailToList(company, project, user, tMail.getMailTo(), tMail.getRcptList(), workerToSelfOnly, tMail.getContactList(), tMail.getUserGroupList(), tMail.getSubTeams());

        // Outside three-tier projects both stay null, so only document-level (set 5) references
        // can yield addresses.
        TopicBase topicBase = null;
        TaskBase taskBase = null;

        int nParentKey = doc.getParentObjKey();
        // Climbs from the document's parent. Type 3 sets taskBase. Types 2 and 5 are read as
        // topics and set topicBase. Type 1 or a null object stops with neither set. Any other type
        // is read as a Doc folder and the walk continues at its parent, so nested folders are
        // crossed.
        while (project.getProjBase().isThreeTier()) {
            Object obj = objIF.getObject(company, nParentKey);
            int type = ObjIFImpl.getObjType(obj);
            boolean outWhileLoop = false;
            switch (type) {
                case 1:
                    nParentKey = -999;
                    outWhileLoop = true;
                    break;
                case 3:
                    Task task = (Task) obj;
                    if (task != null) {
                        taskBase = task.getTaskBase();
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
                case 2:
                    Topic topic = (Topic) obj;
                    if (topic != null) {
                        topicBase = topic.getTopicBase();
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
                case 5:
                    Topic projfolder = (Topic) obj;
                    if (projfolder != null) {
                        topicBase = projfolder.getTopicBase();
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
                default:
                    Doc folder = (Doc) obj;
                    if (folder != null) {
                        nParentKey = folder.getParentObjKey();
                    } else {
                        nParentKey = -999;
                        outWhileLoop = true;
                    }
                    break;
            }

            if (outWhileLoop)
                break;
        }

        StringBuilder uidMail = new StringBuilder();
        for (int i = 0; i < uidRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = uidRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    // A bare ref number defaults to set 5, which resolves against the document
                    // itself.
                    uidUdaSet = 5;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String employeeMail = "";

                if (uidUdaSet == 1) {
                    if (topicBase != null) {
                        employeeMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 0);
                    }
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    if (taskBase != null) {
                        employeeMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 0);
                    }
                } else if (uidUdaSet == 5) {
                    employeeMail = getEmailaddressFromDocUID(company, doc, uidRefNo, 0);
                }

                if (employeeMail.trim().length() > 0) {
                    uidMail.append(",");
                    uidMail.append(employeeMail);
                }
            }
        }

        StringBuilder uidMgrMail = new StringBuilder();
        for (int i = 0; i < bossRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = bossRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = 5;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String bossMail = "";

                if (uidUdaSet == 1) {
                    if (topicBase != null) {
                        bossMail = getEmailaddressFromTopicUID(company, topicBase, uidRefNo, 1);
                    }
                } else if (ProjUda.isUdaSetOfTaskLevel(uidUdaSet)) {
                    if (taskBase != null) {
                        bossMail = getEmailaddressFromTaskUID(company, taskBase, uidRefNo, 1);
                    }
                } else if (uidUdaSet == 5) {
                    bossMail = getEmailaddressFromDocUID(company, doc, uidRefNo, 1);
                }

                if (bossMail.trim().length() > 0) {
                    uidMgrMail.append(",");
                    uidMgrMail.append(bossMail);
                }
            }
        }

        if (uidMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMail.toString();
        }
        if (uidMgrMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMgrMail.toString();
        }

        return emailToList;
    }

    protected String getEmailaddressFromDocUID(Company company, Doc doc, int refNo, int includeBoss) throws ServerException {
        String emailToList = "";
        if (doc == null)
            return emailToList;

        String userKeys = "";
        String userAndGroupIDs = "";
        if (refNo == 1012) {
            List<UserBrief> users = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), doc.getDocObjKey(), 6);
            for (UserBrief user : users) {
                userKeys = String.format("%s,%d", userKeys, user.getUserKey());
            }
        } else {
            userAndGroupIDs = doc.getUdaValue(refNo);
        }

        StringBuilder employeeEmail = new StringBuilder();
        StringBuilder bossEmail = new StringBuilder();
        retriveEmailFromUdaAndBoss(company, includeBoss, userKeys, userAndGroupIDs, employeeEmail, bossEmail);

        if (employeeEmail.length() > 0) {
            emailToList += "," + employeeEmail.toString();
        }
        if (bossEmail.length() > 0) {
            emailToList += "," + bossEmail.toString();
        }

        return emailToList;
    }

    @Override
    public String computeEmailToList(Company company, Project project, User user, TriggerMail tMail, boolean considerAboutWorkflow, boolean workerToSelfOnly, TopicBase topic) throws ServerException {
        ProjectBase proj = project.getProjBase();

        List<String> uidRefNoList = CtuUtil.makeTokens(tMail.getUidSpecifiedInUda(), ",");
        List<String> bossRefNoList = CtuUtil.makeTokens(tMail.getFuncMgrOfUidSpecifiedInUda(), ",");

        String emailToList = computeEmailToList(company, project, user, tMail.getMailTo(), tMail.getRcptList(), workerToSelfOnly, tMail.getContactList(), tMail.getUserGroupList(), tMail.getSubTeams());

        StringBuilder uidMail = new StringBuilder();
        for (int i = 0; i < uidRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = uidRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    // Bare refs default to set 1. Only set 1 is resolved here, so a token naming
                    // any other set adds nothing.
                    uidUdaSet = 1;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String employeeMail = "";

                if (uidUdaSet == 1) {
                    employeeMail = getEmailaddressFromTopicUID(company, topic, uidRefNo, 0);
                }

                if (employeeMail.trim().length() > 0) {
                    uidMail.append(",");
                    uidMail.append(employeeMail);
                }
            }
        }

        StringBuilder uidMgrMail = new StringBuilder();
        for (int i = 0; i < bossRefNoList.size(); i++) {
            int uidUdaSet = -1;
            int uidRefNo = -999;
            try {
                String uidValue = bossRefNoList.get(i);
                List<String> uidValueElements = CtuUtil.makeTokens(uidValue, "-");
                if (uidValueElements.size() >= 2) {
                    uidUdaSet = Integer.parseInt(uidValueElements.get(0));
                    uidRefNo = Integer.parseInt(uidValueElements.get(1));
                } else {
                    uidUdaSet = 1;
                    uidRefNo = Integer.parseInt(uidValue);
                }
            } catch (NumberFormatException e) {
                continue;
            }

            if (uidRefNo != -999 && (!considerAboutWorkflow || isEnabledReceiverWithWorkflow(proj, uidUdaSet, uidRefNo))) {
                String bossMail = "";

                if (uidUdaSet == 1) {
                    bossMail = getEmailaddressFromTopicUID(company, topic, uidRefNo, 1);
                }

                if (bossMail.trim().length() > 0) {
                    uidMgrMail.append(",");
                    uidMgrMail.append(bossMail);
                }
            }
        }

        if (uidMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMail.toString();
        }
        if (uidMgrMail.length() > 0) {
            emailToList += ",";
            emailToList += uidMgrMail.toString();
        }

        return emailToList;
    }

    protected String getEmailaddressFromTopicUID(Company company, TopicBase topicBase, int refNo, int includeBoss) throws ServerException {
        String emailToList = "";
        if (topicBase == null)
            return emailToList;

        String userKeys = "";
        switch (refNo) {
            case 1012:
                List<UserBrief> users = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), topicBase.getTopicObjKey(), 2);
                for (UserBrief user : users) {
                    userKeys = String.format("%s,%d", userKeys, user.getUserKey());
                }
                break;
            case 2002:
                userKeys = Integer.toString(topicBase.getCreatedBy());
                break;
            case 2005:
                // A topic owner key of 0 or less counts as no owner, so 2005 then falls back to
                // the UDA value.
                boolean hasTopicOwner = topicBase.getTopicOwnerKey() > 0;
                if (hasTopicOwner)
                    userKeys = Integer.toString(topicBase.getTopicOwnerKey());
                break;
        }

        String userAndGroupIDs = "";
        if (userKeys.length() == 0) {
            userAndGroupIDs = topicBase.getUdaValue(refNo);
        }

        StringBuilder employeeEmail = new StringBuilder();
        StringBuilder bossEmail = new StringBuilder();

        retriveEmailFromUdaAndBoss(company, includeBoss, userKeys, userAndGroupIDs, employeeEmail, bossEmail);
        if (employeeEmail.length() > 0) {
            emailToList += "," + employeeEmail.toString();
        }
        if (bossEmail.length() > 0) {
            emailToList += "," + bossEmail.toString();
        }

        return emailToList;
    }

    /**
     * Resolves users from numeric user keys and from IDs that may name a group or a user, then
     * writes addresses into the two builders. Each builder gets plain comma-separated entries with
     * no leading comma. Users without an active email are skipped. Duplicates are not removed, so
     * a user named directly and through a group appears twice.
     */
    protected void retriveEmailFromUdaAndBoss(Company company, int includeBoss, String userKeys, String userAndGroupIDs, StringBuilder employeeEmail, StringBuilder bossEmail) throws ServerException {
        List<User> employeeList = new ArrayList<>();
        for (String userKey : CtuUtil.makeTokens(userKeys, ",")) {
            try {
                User u = userIF.getUserByUserKey(company, Integer.parseInt(userKey));
                if (u != null) {
                    employeeList.add(u);
                }
            } catch (NumberFormatException e) {
                // ignore bad user key
            }
        }

        List<User> employeeOfGroupList = new ArrayList<>();
        Map<String, UserGroup> groupIdM2Group = new HashMap<>();
        // Groups are reloaded on every call. If a group ID repeats, the last group wins.
        for (UserGroup g : userIF.getUserGroups(company)) {
            groupIdM2Group.put(g.getGroupID(), g);
        }

        for (String userOrGroupID : CtuUtil.makeTokens(userAndGroupIDs, ",")) {
            // A token that matches a group ID is expanded as a group and is never looked up as a
            // user ID.
            if (groupIdM2Group.containsKey(userOrGroupID)) {
                employeeOfGroupList.addAll(
                        userIF.getUsersByGroupID(company.getCompanyKey(), groupIdM2Group.get(userOrGroupID).getGroupID())
                );
            } else {
                User u = userIF.getUserByUserID(company, userOrGroupID);
                if (u != null) {
                    employeeList.add(u);
                }
            }
        }
        // Group members are appended after the directly named users, so their addresses come
        // later.
        employeeList.addAll(employeeOfGroupList);

        for (User u : employeeList) {
            List<User> bossUserList = new ArrayList<>();
            // Supervisors are looked up only when includeBoss is positive. Any includeBoss other
            // than 0, 1 or 2 appends nothing below.
            if (includeBoss > 0) {
                for (int supervisorKey : u.getImmediateSupervisorKeys()) {
                    User su = userIF.getUserByUserKey(company, supervisorKey);
                    if (su != null) {
                        bossUserList.add(su);
                    }
                }
            }

            // 0: the user only, 1: the user's supervisors only, 2: both
            switch (includeBoss) {
                case 0:
                    if (u.hasActiveEmail()) {
                        if (employeeEmail.length() > 0)
                            employeeEmail.append(",");
                        employeeEmail.append(u.getActiveEmail());
                    }
                    break;
                case 1:
                    for (int k = 0; k < bossUserList.size(); k++) {
                        User bossUser = bossUserList.get(k);
                        if (bossUser.hasActiveEmail()) {
                            if (bossEmail.length() > 0)
                                bossEmail.append(",");
                            bossEmail.append(bossUser.getActiveEmail());
                        }
                    }
                    break;
                case 2:
                    for (int k = 0; k < bossUserList.size(); k++) {
                        User bossUser = bossUserList.get(k);
                        if (bossUser.hasActiveEmail()) {
                            if (bossEmail.length() > 0)
                                bossEmail.append(",");
                            bossEmail.append(bossUser.getActiveEmail());
                        }
                    }

                    if (u.hasActiveEmail()) {
                        if (employeeEmail.length() > 0)
                            employeeEmail.append(",");
                        employeeEmail.append(u.getActiveEmail());
                    }
                    break;
            }
        }
    }

	/**
	 * Collects the mail addresses of the given contacts.
	 * 
	 * @return recipients mail address of the contact keys
	 */
	protected String transContactToEmail(Company company, String contactKeyString) throws ServerException {
		StringBuilder contactEmail = new StringBuilder();

		List contactKeys = CtuUtil.makeTokens(contactKeyString, ",");

		for (int i = 0; i < contactKeys.size(); i++) {
			String key = (String) contactKeys.get(i);

			// -999 marks a token that is not a number, so such tokens are skipped. A token that
			// parses to -999 itself is skipped too.
			int iKey = -999;
			try {
				iKey = Integer.parseInt(key);
			} catch (NumberFormatException e) {
			}

			if (iKey != -999) {
				Contact contact = this.userIF.getContactByContactKey(iKey);

				if (contact != null) {
					List users = contact.getUserKeyList();

					for (int k = 0; k < users.size(); k++) {
						int userKey = -999;
						try {
							userKey = Integer.parseInt((String) users.get(k));
						} catch (NumberFormatException e) {
						}

						if (userKey != -999) {
							User user = this.userIF.getUserByUserKey(company, userKey);

							if (user.hasActiveEmail()) {
								contactEmail.append(user.getActiveEmail()).append(",");
							}
						}
					}

					List userGroups = contact.getGroupKeyList();

					for (int k = 0; k < userGroups.size(); k++) {
						int userGroupKey = -999;
						try {
							userGroupKey = Integer.parseInt((String) userGroups.get(k));
						} catch (NumberFormatException e) {
						}

						if (userGroupKey != -999) {
							List groupUsers = this.userIF.getUsersByGroupKey(company, userGroupKey);

							for (int m = 0; m < groupUsers.size(); m++) {
								User user = (User) groupUsers.get(m);

								if (user.hasActiveEmail()) {
									contactEmail.append(user.getActiveEmail()).append(",");
								}
							}
						}
					}

					// trans pure mail address in contact received group to pure
					// mail address
					List pureMailAddresses = contact.getEmailAddressList();

					for (int m = 0; m < pureMailAddresses.size(); m++) {
						String mailAddress = ((String) pureMailAddresses.get(m)).trim();

						// Plain addresses count only if they are non-blank after trimming and
						// contain "@".
						if ((mailAddress.length() > 0) && (mailAddress.indexOf("@") != -1)) {
							contactEmail.append(mailAddress);
							contactEmail.append(",");
						}
					}
				}
			}
		}

		return contactEmail.toString();
	}

	/**
	 * Collects the mail addresses of the members of the given groups.
	 * 
	 * @return the group email string
	 */
	protected String transGroupToEmail(Company company, String groupKeyString) throws ServerException {
		StringBuilder groupEmail = new StringBuilder();

		List groupKeys = CtuUtil.makeTokens(groupKeyString, ",");

		for (int i = 0; i < groupKeys.size(); i++) {
			String key = (String) groupKeys.get(i);

			int groupKey = -999;
			try {
				groupKey = Integer.parseInt(key);
			} catch (NumberFormatException e) {
			}

			if (groupKey != -999) {
				List groupUsers = this.userIF.getUsersByGroupKey(company, groupKey);

				// A null member list for a group is treated like an empty one.
				if (groupUsers != null) {
					for (int m = 0; m < groupUsers.size(); m++) {
						User user = (User) groupUsers.get(m);

						if (user.hasActiveEmail()) {
							groupEmail.append(user.getActiveEmail()).append(",");						}
					}
				}
			}
		}

		return groupEmail.toString();
	}
	
	@Override
	public String transSubteamToEmail(Company company, String subteamKeyString) throws ServerException {
		StringBuilder subteamEmail = new StringBuilder();

		List subteamKeys = CtuUtil.makeTokens(subteamKeyString, ",");

		for (int i = 0; i < subteamKeys.size(); i++) {
			int subteamKey = -999;
			try {
				subteamKey = Integer.parseInt((String) subteamKeys.get(i));
			} catch (NumberFormatException e) {
			}

			if (subteamKey != -999) {
				User user = null;
				List userList = new ArrayList();
				List members = taskFlowIF.getSubTeamMembers(subteamKey);
           
				for (int m = 0; m < members.size(); m++) {
					ProjSubTeamMember member = (ProjSubTeamMember) members.get(m);
					int userKey = member.getUserKey();
					// For a member flagged as a group, its user key is used as a group key and
					// expands to all users of that group.
					if (member.isGroup()) {
						List groupMembers = userIF.getUsersByGroupKey(company, userKey);
						for (int n = 0; n < groupMembers.size(); n++) {
							user = (User) groupMembers.get(n);
							userList.add(user);
						}
					}else {
						user = userIF.getUserByUserKey(company, userKey);
						userList.add(user);
					}					
				}
				for (Object object: userList) {
					User u = (User)object;
					if (u.hasActiveEmail()) {
						subteamEmail.append(u.getActiveEmail()).append(",");
					}
				}				
			}
		}
		return subteamEmail.toString();
	}

	public static boolean emailToContains(String emailTo, String val) {
		if (emailTo == null)
			return false;
		return Arrays.asList(emailTo.split(",")).contains(val);
	}	
	private void putBiaTitle(Context cont, Company company, CtuResourceBundle rb) {
		MarsBiaTitle biaTitle;
		// issueTypeKey stays 0 when the context holds no Issue. In that case no Mars lookup is
		// made.
		int issueTypeKey = 0;
		Object issueObj = cont.get("issue");
		if (issueObj instanceof Issue) {
			issueTypeKey = ((Issue) issueObj).getIssueTypeKey();
		}
		biaTitle = this.newBiaTitle(company, rb, issueTypeKey);
		cont.put("biaTitle", biaTitle);
	}
	
	private MarsBiaTitle newBiaTitle(Company company, CtuResourceBundle rb, int issueTypeKey) {
		MarsBia marsBia = null;				
		try {			
			// Any lookup failure falls back to a null MarsBia, so the mail still renders with a
			// title built from the issue type key alone.
			if (issueTypeKey > 0) {
				marsBia = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
			}			
		} catch (Exception e) {
			log.warn("fail to resolve bia titles for mail", e);
			marsBia = null;
		}
		return new MarsBiaTitle(marsBia, issueTypeKey, rb);
	}
	
	@Override
	public String writeTemplateToString(String templateName, Context context) 
		throws ServerException {
		
		// The same encoding is used to render the template and to decode the bytes, so the two
		// must stay equal.
		final String encoding = "UTF-8";
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {			
			_wm.writeTemplate(templateName, out, encoding, context);
			out.flush();
			return out.toString(encoding);
		} catch (Throwable e) {
			throw new ServerException("Write Template To String failed! :" +e.toString());			
		} finally {			
			IOUtils.closeQuietly(out);			
		}
	}
	
	@Override
	public List getAllAlarmsFromDB() throws ServerException {
		return this.AlarmDao.loadAllAlarms();
	}
	
	protected void createAlarmInDB(final int companyKey, final int alarmType, final int objKey, 
						  final int ruleObjKey, final int condObjKey, 
						  final int alarmYYYYMMDD, final int alarmHHMM, final int earlyTime) throws ServerException {		
		// Delete and create run in one transaction, so an alarm with the same type, object and
		// condition key is replaced rather than duplicated. If creating it fails, the delete is
		// rolled back as well.
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {				
			    AlarmDao.deleteAlarm(alarmType, objKey, condObjKey);
				AlarmDao.createAlarm(alarmType, objKey, ruleObjKey, condObjKey,
									 companyKey, alarmYYYYMMDD, alarmHHMM, earlyTime);
			}
		});
	}	
	
	@Override
	@TransRetry
	@Transactional
	public void createAlarmInDB(int companyKey, int alarmType, int objKey) {
		// Rule key, condition key, date, time and early time are all 0 for this kind of alarm.
		AlarmDao.createAlarm(alarmType, objKey, 0, 0, companyKey, 0, 0, 0);
	}	
	
	@Override
	@TransRetry
	@Transactional
	public void deleteAlarmFromDB(int alarmType, int objKey) throws ServerException {
		// Condition key 0 matches the alarms made by createAlarmInDB(int, int, int).
		AlarmDao.deleteAlarm(alarmType, objKey, 0);
	}

	protected void deleteTriggerAlarmFromDB(int alarmType, final int objKey, int condObjKey) throws ServerException {
		AlarmDao.deleteAlarm(alarmType, objKey, condObjKey);
	}
	
	@Override
	public void emailNews(Company company, 
						  User user, 
						  ProjectPath pp, 
						  News news, 
						  String emailTo, 
						  String emailSubject,
						  String emailContents, 
						  String extraEmailTo, 
						  int sendCondition,
						  String hiddenExtraEmailTo,
						  HttpLanguage language) throws ServerException {
		
		Project proj = null;
		if (pp != null) {
			proj = pp.getProject();
		}
		// A null path is allowed and sends the news without a project. A path without a project is
		// an error.
		if ((pp != null) && (proj == null)) {
			log.warn("emailNews: news " + news.getNewsObjKey() + " has no project ");
			throw new ServerException("news " + news.getNewsObjKey() + " has no project ");

		}

		if (user == null) {
			throw new ServerException("emailNews: invalid user ");
		}

		// Losing browse rights is only logged, and the mail is still sent.
		if ((pp != null) && !pp.canBrowse()) {
			log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
		}

		// Extra addresses are expanded before the recipient list is computed so that they are
		// included in it.
		extraEmailTo = this.expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

		List ownerEmailsList = new LinkedList();
		// tag 4 adds the users who may browse the news
		String emailToList = this.computeEmailToList(company, proj, user, emailTo + ",4",
				extraEmailTo, false, ownerEmailsList);

		// An empty recipient list ends the call quietly, without an error.
		if (emailToList.trim().isEmpty()) {
			log.info("email emailNews in email notification: no mail sent! email List is empty.");
			return;
		}

		Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb = user.getResourceBundle();

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = this.computeHttpUrl(domain);
		cont.put("HTTP", http);

		String https = this.computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		HttpLanguage httpLanguage = language;

		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, httpLanguage);
		TMWMUtil.setFormSetting(cont, new FormSetting<>());

		cont.put("News", news);
		cont.put("ProjectPath", pp);
		cont.put("Project", proj);
		cont.put("sendCondition", sendCondition);
		cont.put("emailContents", emailContents);		
		
		String subject = "";
		// For Taiwan and China no space joins the parts, e.g. "summary" + " " + "updated" becomes
		// "summary updated" elsewhere.
		String space = (httpLanguage.isTaiwan() || httpLanguage.isChina()) ? "" : " ";		
		// A subject is built only when none was given. Condition 0 prefixes the new label, 1
		// appends the update label, and any other value uses the summary alone.
		if (emailSubject.length() == 0) {
			switch (sendCondition) {
			case 0:
				subject = rb.getString("msg.notify.new") + space + news.getNewsSummary();
				break;
			case 1:
				subject = news.getNewsSummary() + space + rb.getString("msg.notify.update");
				break;
			default:
				subject = news.getNewsSummary();
				break;
			}

			if (proj != null) {
				subject = subject + space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
			} else {
				subject = subject + space + rb.getString("msg.notify");
			}

		} else {
			subject = emailSubject;
		}
		
		// Condition values other than 0 and 1 keep "News Notification".
		String defaultSubject = "News Notification";
		switch (sendCondition) {
			case 0:
				defaultSubject = "New News";
				break;
			case 1:
				defaultSubject = "News Updated";
				break;				
		}
		subject = this.computeEmailSubject(subject, defaultSubject);
		
		// The template reads the entries put above, so it must render after all of them.
		String message = writeTemplateToString("mail/news.wm", cont);
		
		String from = getSenderEmail(user);
		
		message = prepareHTMLMailMessage(message, rb, from);
		
		MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
		
		mailDebugLog(receiverInfo, "sending news notification mail", from, subject, message);
		
		try {
			// Subject and body go through toHTMLAscii. Any send failure is logged and rethrown as
			// ServerException.
			Mailer.sendHtmlMail(		
					from, 
					user.getUserName(), 
				receiverInfo,
					StringUtil.toHTMLAscii(subject), 
					StringUtil.toHTMLAscii(message));

		} catch (Exception e) {
			log.warn("Notifier failed to email news due to ", e);
			throw new ServerException("Notifier failed to email news");
		}
	}
	
	@Override
	public String expandEmailTo(String mailTo, String hiddenMailTo, Company company, User user, int expandType)
			throws ServerException {
		return new EmailExpander(userIF, this, company, user).expand(mailTo, hiddenMailTo, expandType);
	}
	
	@Override
	public String processSaveMail(String saveMail, StringBuilder hiddenMailStr) throws ServerException {
		List showMailStr = new ArrayList();
		// entries in the fake mail domain carry a group or contact key
		List saveMailList = CtuUtil.makeTokens(saveMail, ",");
		for (Iterator it = saveMailList.iterator(); it.hasNext();) {
			String fakeMail = (String) it.next();
			if (fakeMail.indexOf("@fakeMail.com.tw") != -1) {				
				String tmpStr = fakeMail.substring(0, fakeMail.indexOf("@fakeMail.com.tw")).trim();
				int groupKey = Integer.parseInt(tmpStr);
				UserGroup userGroup = userIF.getUserGroupByGroupKey(groupKey);
				if (userGroup != null) {
					showMailStr.add(userGroup.getGroupName());
				} else {
					Contact contact = this.userIF.getContactByContactKey(groupKey);
					if (contact != null) {
						showMailStr.add(contact.getContactName());
					}
				}
				if (hiddenMailStr != null) {
					hiddenMailStr.append(tmpStr);
					hiddenMailStr.append(",");
				}
			} else {
				showMailStr.add(fakeMail);
			}
		}
		// This drops the comma that the loop leaves after the last appended key.
		if (hiddenMailStr != null && hiddenMailStr.length() > 0) {
			hiddenMailStr.deleteCharAt(hiddenMailStr.length() - 1);
		}
		return CtuUtil.joinTokens(showMailStr, ",");
	}


	@Override
	public String getAlarmGroupAndContactKeysString(Event event) {
		List<Integer> keyList = new ArrayList();
		List saveMailList = CtuUtil.makeTokens(event.getEventAlarmEmailList(), ",");
		for (Iterator it = saveMailList.iterator(); it.hasNext();) {
			String fakeMail = (String) it.next();
			int index = fakeMail.indexOf("@fakeMail.com.tw");
			if (index == -1) {
				continue;
			}
			// Keys that match neither a group nor a contact are dropped. A key that matches a
			// group is never checked as a contact.
			int key = Integer.parseInt(fakeMail.substring(0, index).trim());
			UserGroup userGroup = userIF.getUserGroupByGroupKey(key);
			if (userGroup != null) {
				keyList.add(userGroup.getGroupKey());
			} else {
				Contact contact = userIF.getContactByContactKey(key);
				if (contact != null) {
					keyList.add(contact.getContactKey());
				}
			}
		}
		return CtuUtil.joinTokens(keyList, ",");
	}
	
	@Override
	public void emailApplyCheckout(Company company, User user, ProjectPath pp, LicenseKey _licenseKey, String emailTo, String emailSubject,
			String extraEmailTo, String hiddenExtraEmailTo, int consultCaseKey, int applyState, List userVerifiedList, List applyReqList, HttpLanguage language) throws ServerException {
		if (user == null) {
			throw new ServerException("emailTask: invalid user ");
		}

		// The recipients are the expanded extra addresses only.
		extraEmailTo = this.expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

		String emailToList = extraEmailTo;
		
		// Mail is skipped only when the sender has no active email and the expanded list is blank.
		if (!user.hasActiveEmail() && emailToList.trim().equals("")) {
			log.info("email emailApplyCheckout in email notification: no mail sent! email List is empty.");		
			return;
		}
		
		
		Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb = user.getResourceBundle();

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = this.computeHttpUrl(domain);
		cont.put("HTTP", http);

		String https = this.computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		HttpLanguage httpLanguage = language;
		
		cont.put("applyState", applyState);
		cont.put("userVerifiedList", userVerifiedList);
		cont.put("applyReqList", applyReqList);
		cont.put("consultCaseKey", consultCaseKey);
		
		List<ProjectBase> copProjList = projectIF.getProjects(company.getCompanyKey());
		Iterator it = copProjList.iterator();
		// The map is keyed by the project key as a decimal string, e.g. "42", for lookup from the
		// template.
		HashMap<String, ProjectBase> keyToProjMap = new HashMap();
		while(it.hasNext()){
			ProjectBase base = (ProjectBase)it.next();
			keyToProjMap.put(base.getProjObjKey()+"", base);
		}
		cont.put("keyToProjMap", keyToProjMap);
		
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, httpLanguage);
		TMWMUtil.setFormSetting(cont, new FormSetting<>());

		cont.put("ProjectPath", pp);
		cont.put("LicenseKey", _licenseKey);
		
		emailSubject = this.computeEmailSubject(emailSubject, "notify of apply check out");

		String message = writeTemplateToString("mail/apply_check_out.wm", cont);

		String from = getSenderEmail(user);

		message = prepareHTMLMailMessage(message, rb, from);
		
		MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);

		// Subject and body are logged as empty strings here.
		mailDebugLog(receiverInfo, "email notify of apply checkout notification", from, "", "");

		try {
			Mailer.sendHtmlMail(		
					from, 
					user.getUserName(), 
				receiverInfo,
					StringUtil.toHTMLAscii(emailSubject), 
					StringUtil.toHTMLAscii(message));

		} catch (Exception e) {
			log.warn("Notifier failed to email notify of apply checkout due to ", e);
			throw new ServerException("Notifier failed to email apply check out ");
		}
	}

    /**
 * Spring service; its collaborators are field-injected.
 */

    /**
     * Prepares the template context for the tasks statistics report email.
     */
    private void prepareTasksStatisticsReportEmailContent(Context cont, FormSetting fs, Company company, ResourceReport report) throws ServerException {
        // Fills fs from the report first; query_scope, display_item and report_format below are
        // all read from fs.
        resourceReportIF.populateProjTasksStatisticsReportFormSetting(report, fs);
        fs.putString("report_key", "" + report.getReportKey());

        final CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        cont.put("nowDate", nowDate);

        List filteredProjStatisticses = null;

        final String projKeysStr = fs.getValue("query_scope");
        final List<String> projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
        final List<Integer> projObjKeys = new ArrayList<Integer>();
        for (String projObjKey : projKeyList) {
            // Every token of query_scope must parse as an int; a non-numeric key throws
            // NumberFormatException and no context is finished.
            projObjKeys.add(Integer.parseInt(projObjKey));
        }
        // Statistics are loaded for the listed projects in one call; the per-project loop below
        // issues separate calls for each key.
        filteredProjStatisticses = statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys);

        boolean ordinary = true;
        boolean late = true;
        boolean delay = true;
        boolean complete = true;
        boolean future = true;
        // Flags are matched as substrings of display_item, not as list items, so any value
        // containing the word turns the flag on.
        if (fs.getValue("display_item").indexOf("ordinary") != -1) {
            cont.put("ordinary", true);
        } else {
            ordinary = false;
            cont.put("ordinary", false);
        }
        if (fs.getValue("display_item").indexOf("late") != -1) {
            cont.put("late", true);
        } else {
            late = false;
            cont.put("late", false);
        }
        if (fs.getValue("display_item").indexOf("delay") != -1) {
            cont.put("delay", true);
        } else {
            delay = false;
            cont.put("delay", false);
        }
        if (fs.getValue("display_item").indexOf("complete") != -1) {
            cont.put("complete", true);
        } else {
            complete = false;
            cont.put("complete", false);
        }
        if (fs.getValue("display_item").indexOf("future") != -1) {
            cont.put("future", true);
        } else {
            future = false;
            cont.put("future", false);
        }

        boolean isShowProj = false;
        if (fs.getValue("report_format").equals("proj")) {
            isShowProj = true;
        }

        // Per-project task data is loaded only for a report_format other than "proj". That check
        // is an exact, case-sensitive match. All three maps are keyed by the same project key.
        if (!isShowProj) {
            HashMap<Integer, Map> taskByProjMap = new HashMap<Integer, Map>();
            HashMap taskStatisticsMap = new HashMap();
            HashMap projMap = new HashMap();

            for (int projObjKey : projObjKeys) {
                Project project = projectIF.getProject(company, projObjKey);
                Map taskMap = taskIF.getTaskBaseMapByObjKey(project, 0);
                taskByProjMap.put(projObjKey, taskMap);

                List tasks = statisticsIF.loadTaskStatisticsByProj(company, projObjKey);
                taskStatisticsMap.put(projObjKey, tasks);

                projMap.put(projObjKey, project.getProjBase());
            }

            cont.put("projMap", projMap);
            cont.put("taskByProjMap", taskByProjMap);
            cont.put("taskStatisticsMap", taskStatisticsMap);
        }

        cont.put("isShowProj", isShowProj);

        if (fs.getValue("display_item").indexOf("future") != -1) {
            cont.put("future", true);
        } else {
            cont.put("future", false);
        }

        cont.put("projKeyList", projKeyList);
        cont.put("filteredProjStatisticses", filteredProjStatisticses);

        // Uses the default locale's number format, which the template uses for number formatting.
        NumberFormat nf = NumberFormat.getInstance();
        cont.put("nf", nf);

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("report", report);
    }

    /**
 * Builds template context for notifier emails; all collaborators are injected by Spring.
 */
	
	// Prepares the template context with the sorted and grouped schedule statistics
	// data for the schedule statistics report email.
	private void prepareScheduleStatisticsReportEmailContent( Context cont, FormSetting fs,
            Company company, ResourceReport report )
		    throws ServerException
		{
		// Loads the report's settings into fs; every later fs.getValue read depends on this
		// running first.
		resourceReportIF.populateProjTasksStatisticsReportFormSetting( report, fs );
		fs.putString("report_key", "" +report.getReportKey());
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		cont.put("nowDate", nowDate);
		List scheduleStatisticsList=null;
		// query_scope is a comma-separated list of project object keys, e.g. "12,5,40".
		String projKeysStr = fs.getValue("query_scope");
		List projKeyList = CtuUtil.makeTokens( projKeysStr, "," );
		//按专案id顺序排序
		if(projKeyList == null || projKeyList.size()<=0)
		{
			// With no scope given, the report covers every company project whose status is 31.
			List projects = projectIF.getProjects( company.getCompanyKey() );
			
	  		for( Iterator li=projects.iterator(); li.hasNext();)
        	{
				ProjectBase pb = (ProjectBase)li.next();
				if(pb.getProjStatus() == 31)
					projKeyList.add( String.valueOf( pb.getProjObjKey() ));
        	}
		}
 		
 		List projObjKeys = new ArrayList();
 		for( Iterator li=projKeyList.iterator(); li.hasNext();)
        {
            String projObjKey = (String)li.next();
            // Every token must be an integer string; any other token throws NumberFormatException.
            projObjKeys.add(Integer .parseInt(projObjKey));
        }
 		
 		// Keys are sorted numerically, so proj_obj_key grouping and the per-project loads follow
 		// key order. For example, "12,5,40" becomes [5, 12, 40].
 		Collections.sort(projObjKeys);
		scheduleStatisticsList = statisticsIF.loadScheduleStatisticsByProjObjKeys(company, projObjKeys);
		// sort_item picks the date and order picks the direction: "A" ascending, "D" descending.
		// Any other combination keeps the list in load order. A sort_item value can match at most
		// one of the three date branches.
		if("act_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					// Finish dates are compared as ints, so rows with an unset (zero) date come
					// first in ascending order.
					return s1.getActualFinish()-s2.getActualFinish();
				}
			});
		}else if("act_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getActualFinish()-s2.getActualFinish());
				}
			});
		}
		if("plan_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getPlannedFinish()-s2.getPlannedFinish();
				}
			});
		}else if("plan_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getPlannedFinish()-s2.getPlannedFinish());
				}
			});
		}
		if("est_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getBaselineFinish()-s2.getBaselineFinish();
				}
			});
		}else if("est_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getBaselineFinish()-s2.getBaselineFinish());
				}
			});
		}
		List sdaList = new LinkedList();
		Map refNoMap = new HashMap();
		// Loads the sda definitions of set 0. Each ref number gets an "sdaN" flag telling the
		// template whether display_item lists that column.
		sdaList = udaIF.getSdaDefsBySdaSet(company, 0, -1);
		for (Iterator li = sdaList.iterator(); li.hasNext();) {
			SdaDef sl = (SdaDef) li.next();
			// The refNoMap keys decide below which of sda0..sda19 get formatted through their
			// definitions.
			refNoMap.put(sl.getSdaRefNo(), sl.getSdaName());
			String sda = "sda" + sl.getSdaRefNo();
			if((fs.getValue("display_item").indexOf(String.valueOf(sl.getSdaRefNo()))!=-1))
				cont.put(sda, true);
			else
				cont.put(sda, false);
		}
		cont.put("refNoMap", refNoMap);
		for( Iterator li=scheduleStatisticsList.iterator(); li.hasNext();)
        {
            // Owner department is looked up with the raw owner id, so this must run before the id
            // is rewritten to "name (id)" below. It must also run before the proj_owner_dept group
            // sort, which compares this value.
            ScheduleStatistics ss = (ScheduleStatistics)li.next();
			//添加专案负责人所属部门
			ss.setProjOwnerDept(organizationIF.getOrganizationBase(company.getCompanyKey(), 
					userIF.getUserByUserID(company,ss.getProjOwnerId()).getOrgKey()).getName());
			
			CtuDate baseline = new CtuDate(ss.getBaselineFinish());
			CtuDate plan = new CtuDate(ss.getPlannedFinish());
			CtuDate actual = new CtuDate(ss.getActualFinish());
            // Plan duration needs both baseline and planned finish set (non-zero); otherwise it is
            // blank and never coloured.
            if( (ss.getBaselineFinish() !=0) && (ss.getPlannedFinish() !=0) )
            {
            	//计算计划工期
            	if (plan.isEqual(baseline))
            	{
            		ss.setPlanDuration("0");
            		ss.setPlanDurationForColor( ss.getPlanDuration() );
            	}
            	else if (plan.isOlder(baseline))
            	{
            		ss.setPlanDuration( String.valueOf( plan.daysBetween(baseline) ) );
            		ss.setPlanDurationForColor( ss.getPlanDuration() );
            	}
            	else
            	{
            		// A plan later than the baseline gets a leading minus. If daysBetween gives 3,
            		// a plan 3 days early shows "3" and 3 days late shows "-3".
            		ss.setPlanDuration( "-"+String.valueOf( plan.daysBetween(baseline) ) );
            		ss.setPlanDurationForColor( ss.getPlanDuration() );
            	//---------延迟超预警值染色
            		if(!(fs.getValue("setPlanEstDuration").equals("0"))){
            			// The value "0" turns off alarm colouring; any other value must parse as
            			// an int number of days. With a threshold of 5, "-7" gets the red suffix
            			// and "-2" gets yellow. Only slips reach here; early or on-time plans are
            			// never coloured.
            			int planEstAlarm = Integer.parseInt( fs.getValue("setPlanEstDuration") );
            			// Math.abs drops the minus added above so the day count can be compared
            			// with the threshold.
            			int planDur = Math.abs(Integer.parseInt(ss.getPlanDuration()));
            			if(planDur >= planEstAlarm)
            				ss.setPlanDurationForColor(ss.getPlanDuration() + AppConstants.XLS_CELL_COLOR_RED );
            			else if(planDur < planEstAlarm)
            				ss.setPlanDurationForColor(ss.getPlanDuration() + AppConstants.XLS_CELL_COLOR_YELLOW );
            		}
            	}
            }
            else
            {
            	ss.setPlanDuration( "" );
        		ss.setPlanDurationForColor( ss.getPlanDuration() );
            }
            
            // Same rule for the actual duration: both baseline and actual finish must be non-zero.
            if( (ss.getBaselineFinish() !=0) && (ss.getActualFinish() !=0) )
            {
            	//计算实际工期
            	if (actual.isEqual(baseline))
            	{
            		ss.setActualDuration("0");
            		ss.setActualDurationForColor( ss.getActualDuration() );
            	}
            	else if (actual.isOlder(baseline))
            	{
            		ss.setActualDuration( String.valueOf( actual.daysBetween(baseline) ) );
            		ss.setActualDurationForColor( ss.getActualDuration() );
            	}
            	else 
            	{
            		
            		ss.setActualDuration( "-"+ String.valueOf( actual.daysBetween(baseline) ) );
            		ss.setActualDurationForColor( ss.getActualDuration() );
            	//---------延迟超预警值染色
            		if(!(fs.getValue("setActuEstDuration").equals("0"))){
            			// Actual slips only get the red suffix; below the threshold no colour is
            			// added, unlike the plan duration.
            			int actEstAlarm = Integer.parseInt( fs.getValue("setActuEstDuration") );
            			int actDur = Math.abs(Integer.parseInt(ss.getActualDuration()));
            			if(actDur >= actEstAlarm)
            				ss.setActualDurationForColor(ss.getActualDuration() + AppConstants.XLS_CELL_COLOR_RED );
            		}
            	}
            }
            else
            {
            	ss.setActualDuration( "" );
        		ss.setActualDurationForColor( ss.getActualDuration() );
            }
            
            //显示预估完成、计划、完成日期
         
            ss.setShowBaselineFinish(baseline.toString());
            ss.setShowPlannedFinish(plan.toString());
            ss.setShowActualFinish(actual.toString());
             
            //-- Specific Data Collection
			if (refNoMap.containsKey(0))
				ss.setSda0(udaIF.getSdaDef(company, 0, 0, -1).formatAttributeValue(ss.getSda0()));
			// Raw sda values are replaced by their formatted text. Only ref numbers 0 to 19 are
			// handled, and only those defined in set 0.
			if (refNoMap.containsKey(1))
				ss.setSda1(udaIF.getSdaDef(company, 0, 1, -1).formatAttributeValue(ss.getSda1()));
			if (refNoMap.containsKey(2))
				ss.setSda2(udaIF.getSdaDef(company, 0, 2, -1).formatAttributeValue(ss.getSda2()));
			if (refNoMap.containsKey(3))
				ss.setSda3(udaIF.getSdaDef(company, 0, 3, -1).formatAttributeValue(ss.getSda3()));
			if (refNoMap.containsKey(4))
				ss.setSda4(udaIF.getSdaDef(company, 0, 4, -1).formatAttributeValue(ss.getSda4()));
			if (refNoMap.containsKey(5))
				ss.setSda5(udaIF.getSdaDef(company, 0, 5, -1).formatAttributeValue(ss.getSda5()));
			if (refNoMap.containsKey(6))
				ss.setSda6(udaIF.getSdaDef(company, 0, 6, -1).formatAttributeValue(ss.getSda6()));
			if (refNoMap.containsKey(7))
				ss.setSda7(udaIF.getSdaDef(company, 0, 7, -1).formatAttributeValue(ss.getSda7()));
			if (refNoMap.containsKey(8))
				ss.setSda8(udaIF.getSdaDef(company, 0, 8, -1).formatAttributeValue(ss.getSda8()));
			if (refNoMap.containsKey(9))
				ss.setSda9(udaIF.getSdaDef(company, 0, 9, -1).formatAttributeValue(ss.getSda9()));
			if (refNoMap.containsKey(10))
				ss.setSda10(udaIF.getSdaDef(company, 0, 10, -1).formatAttributeValue(ss.getSda10()));
			if (refNoMap.containsKey(11))
				ss.setSda11(udaIF.getSdaDef(company, 0, 11, -1).formatAttributeValue(ss.getSda11()));
			if (refNoMap.containsKey(12))
				ss.setSda12(udaIF.getSdaDef(company, 0, 12, -1).formatAttributeValue(ss.getSda12()));
			if (refNoMap.containsKey(13))
				ss.setSda13(udaIF.getSdaDef(company, 0, 13, -1).formatAttributeValue(ss.getSda13()));
			if (refNoMap.containsKey(14))
				ss.setSda14(udaIF.getSdaDef(company, 0, 14, -1).formatAttributeValue(ss.getSda14()));
			if (refNoMap.containsKey(15))
				ss.setSda15(udaIF.getSdaDef(company, 0, 15, -1).formatAttributeValue(ss.getSda15()));
			if (refNoMap.containsKey(16))
				ss.setSda16(udaIF.getSdaDef(company, 0, 16, -1).formatAttributeValue(ss.getSda16()));
			if (refNoMap.containsKey(17))
				ss.setSda17(udaIF.getSdaDef(company, 0, 17, -1).formatAttributeValue(ss.getSda17()));
			if (refNoMap.containsKey(18))
				ss.setSda18(udaIF.getSdaDef(company, 0, 18, -1).formatAttributeValue(ss.getSda18()));
			if (refNoMap.containsKey(19))
				ss.setSda19(udaIF.getSdaDef(company, 0, 19, -1).formatAttributeValue(ss.getSda19()));
			
			// display user full name instead of user id for owner
			if(ss.getProjOwnerId().length()>0)
				ss.setProjOwnerId(userIF.getUserBrief(company.getCompanyKey(), ss.getProjOwnerId()).getUserName()+" ("+ss.getProjOwnerId()+")");
			// From here ProjOwnerId holds "name (id)" display text rather than the bare id. The
			// proj_owner_id group sort compares that text.
			if(ss.getUserName().length()>0)
				ss.setUserName(ss.getUserName()+" ("+ss.getUserId()+")");
			if(ss.getIsThreeTier().equals("Y"))
			{
				// three-tier project without a user: take the nearest topic owner above the task
				if((ss.getUserName().length()<=0)&&(ss.getTaskObjKey()!=0))
				{
					// In three-tier projects a task's parent is a topic, so the search for a
					// responsible user starts at that topic.
					TaskBase tb = taskIF.getTaskBase( company.getCompanyKey(), ss.getTaskObjKey() );
					TopicBase topicBase = topicIF.getTopicBase( company.getCompanyKey(), tb.getParentObjKey() );
					if( topicBase.getTopicOwnerName().length() >0 )
					{
						ss.setUserName(topicBase.getTopicOwnerName()+" ("+topicBase.getTopicOwnerID()+")");
						ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(),
								userIF.getUserByUserKey(company,topicBase.getTopicOwnerKey()).getOrgKey()).getName());
					}
					else
					{// if topic owner id is empty, go up a level until one is found
						// A parent key equal to the project key means the topic sits directly
						// under the project, so there is no higher owner and user and org stay
						// empty.
						if ( topicBase.getProjObjKey() == topicBase.getParentObjKey() )//if upper is proj
						{
							ss.setUserName("");
							ss.setOrgName("");
						}
						else
						{
							// Walks up one topic per pass. It stops at the first topic with an
							// owner name, or at a topic whose parent is the project, clearing user
							// and org in that case.
							while ( topicBase.getProjObjKey() != topicBase.getParentObjKey() )
							{
								topicBase = topicIF.getTopicBase( company.getCompanyKey(), topicBase.getParentObjKey() );
								if( topicBase.getTopicOwnerName().length() >0 )
								{
									ss.setUserName(topicBase.getTopicOwnerName()+" ("+topicBase.getTopicOwnerID()+")");
									ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(),
											userIF.getUserByUserKey(company,topicBase.getTopicOwnerKey()).getOrgKey()).getName());
									break;
								}
								else
								{
									if ( topicBase.getProjObjKey() == topicBase.getParentObjKey() )
									{
										ss.setUserName("");
										ss.setOrgName("");
										break;
									}								
								}						
							}						
						}
					}
				}
			}else{
				// task without a user: take the nearest task owner above it
				if((ss.getUserName().length()<=0)&&(ss.getTaskObjKey()!=0))
				{
					TaskBase tb = taskIF.getTaskBase( company.getCompanyKey(), ss.getTaskObjKey() );
					// A task directly under the project has no parent owner to borrow, so user and
					// org are cleared.
					if (tb.getParentObjKey() == ss.getProjObjKey())//if upper is proj
					{
						ss.setUserName("");
						ss.setOrgName("");
					}
					else
					{
				// Climbs the task parents one level per pass. It stops when a task with an owner
				// id is found or when the parent is the project, clearing user and org in that
				// case.
				while (tb.getParentObjKey() != ss.getProjObjKey())
				{
					tb = taskIF.getTaskBase( company.getCompanyKey(), tb.getParentObjKey() );
					if( tb.getTaskOwnerID().length() >0 )
					{
						ss.setUserName(userIF
							.getUserByUserKey(company,tb.getTaskOwnerKey())
							.getUserName()
							+"("+userIF
							.getUserByUserKey(company,tb.getTaskOwnerKey())
							.getUserID()+")");
						ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(),
								userIF.getUserByUserKey(company,tb.getTaskOwnerKey()).getOrgKey()).getName());
						break;
					}
					else
					{// if task owner id is empty, go up a level until one is found
						if (tb.getParentObjKey() == tb.getProjObjKey())//if upper is proj
						{
							ss.setUserName("");
							ss.setOrgName("");
							break;
						}
					}						
				}
					}
				}
			}
        }
		//display item
		if(fs.getValue("display_item").replace("project_owner_id_dept", "").indexOf("project_owner_id") != -1)
			cont.put("project_owner_id", true);
		else
			cont.put("project_owner_id", false);
		
		if(fs.getValue("display_item").indexOf("org_name") != -1)
			cont.put("org_name", true);
		else
			cont.put("org_name", false);
		
		if(fs.getValue("display_item").indexOf("user_name") != -1)
			cont.put("user_name", true);
		else
			cont.put("user_name", false);
		
		if(fs.getValue("display_item").indexOf("baseline_finish") != -1)
			cont.put("baseline_finish", true);
		else
			cont.put("baseline_finish", false);
		
		if(fs.getValue("display_item").indexOf("planned_finish") != -1)
			cont.put("planned_finish", true);
		else
			cont.put("planned_finish", false);
		
		if(fs.getValue("display_item").indexOf("actual_finish") != -1)
			cont.put("actual_finish", true);
		else
			cont.put("actual_finish", false);
		//---------添加项目主管所属部门
		if(fs.getValue("display_item").indexOf("project_owner_id_dept") != -1)
			cont.put("project_owner_id_dept", true);
		else
			cont.put("project_owner_id_dept", false);
		
		// delay alarm thresholds
		if(!(fs.getValue("setPlanEstDuration").equals("0")))
			cont.put("setPlanEstDuration", fs.getValue("setPlanEstDuration"));
		if(!(fs.getValue("setActuEstDuration").equals("0")))
			cont.put("setActuEstDuration", fs.getValue("setActuEstDuration"));

		// groupKey collects each project key once, in order of first appearance after the group
		// sort. That order becomes mapKeys unless grouping is by proj_obj_key.
		List groupKey = new LinkedList(); 
		//排序
		if("proj_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjId().compareTo(s2.getProjId());
				}
			});
		}else if("proj_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjId().compareTo(s2.getProjId()));
				}
			});
		}
		if("proj_name".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjName().compareTo(s2.getProjName());
				}
			});
		}else if("proj_name".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjName().compareTo(s2.getProjName()));
				}
			});
		}
		if("proj_owner_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjOwnerId().compareTo(s2.getProjOwnerId());
				}
			});
		}else if("proj_owner_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjOwnerId().compareTo(s2.getProjOwnerId()));
				}
			});
		}
		if("proj_owner_dept".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept());
				}
			});
		}else if("proj_owner_dept".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>(){
				public int compare(ScheduleStatistics s1,ScheduleStatistics s2){
					return -1*(s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept()));
				}
			});
		}
		// Reversing affects the mapKeys order for proj_obj_key grouping and the order in which
		// projects are loaded below.
		if("proj_obj_key".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order")))
		{
			Collections.reverse(projObjKeys);
		}
		// sort by a project specific attribute field
		if(fs.containsKey("group_sort_item") )
		{
			// A group_sort_item shorter than 4 characters is taken as an sda ref number and must
			// parse as an int. The named items above are all longer, so they never reach this
			// branch. The group order ("A" or "D") is passed to PdaComparator.
			if( fs.getValue("group_sort_item").length()<4){//" 专案特殊属性字段的id<4"
				int sdaType = udaIF.getSdaDef(company, 0, Integer.valueOf(fs.getValue("group_sort_item")), -1).getSdaType();
				Collections.sort(scheduleStatisticsList,new PdaComparator(sdaType,Integer.valueOf(fs.getValue("group_sort_item")),fs.getValue("group_order")));
			}
		}
		
		for( Iterator li=scheduleStatisticsList.iterator(); li.hasNext();)
		{
			ScheduleStatistics ss = (ScheduleStatistics)li.next();
		
			if(!(groupKey.contains(ss.getProjObjKey())))
			{
				groupKey.add(ss.getProjObjKey());
			}
		}
		
		HashMap groupMap = new HashMap();
		// Any group_sort_item other than "sort_default" groups rows by project into groupMap.
		if(!("sort_default").equals(fs.getValue("group_sort_item")))
		{
			for( Iterator it=scheduleStatisticsList.iterator(); it.hasNext();)
			{
				ScheduleStatistics groupSS = (ScheduleStatistics)it.next();
				
				// Only the first row of each project keeps its project name, id and sda values.
				// Later rows are blanked in place so each group shows them once. The same objects
				// are in scheduleStatisticsList, so the template sees the blanks there too.
				if(!(groupMap.containsKey(groupSS.getProjObjKey())))
				{
					List groupList = new ArrayList();
					groupList.add(groupSS);
					groupMap.put(groupSS.getProjObjKey(), groupList);
				}else
				{
					groupSS.setProjName("");
					groupSS.setProjId("");
					groupSS.setSda0("");
					groupSS.setSda1("");
					groupSS.setSda2("");
					groupSS.setSda3("");
					groupSS.setSda4("");
					groupSS.setSda5("");
					groupSS.setSda6("");
					groupSS.setSda7("");
					groupSS.setSda8("");
					groupSS.setSda9("");
					groupSS.setSda10("");
					groupSS.setSda11("");
					groupSS.setSda12("");
					groupSS.setSda13("");
					groupSS.setSda14("");
					groupSS.setSda15("");
					groupSS.setSda16("");
					groupSS.setSda17("");
					groupSS.setSda18("");
					groupSS.setSda19("");
					((List)groupMap.get(groupSS.getProjObjKey())).add(groupSS);
				}
			}
			cont.put("groupByProj","groupByProj");
			cont.put("groupMap",groupMap);
			// proj_obj_key grouping uses the sorted, possibly reversed, key list. Other sorts use
			// first-appearance order.
			if("proj_obj_key".equals(fs.getValue("group_sort_item")))
				cont.put("mapKeys",projObjKeys);
			else
				cont.put("mapKeys",groupKey);
		}
		
		// Retrieve project data
		boolean isShowProj=false;
		// The "proj" format skips the per-project task data. Every other format loads one project
		// and two sets of task data per key.
		if(fs.getValue("report_format").equals("proj"))
			isShowProj=true;
		if (!isShowProj)
		{		
			HashMap taskByProjMap = new HashMap();
			HashMap taskStatisticsMap = new HashMap();
			HashMap projMap = new HashMap();
			for(Iterator li = projObjKeys.iterator() ; li.hasNext();){
				int projObjKey = ((Integer)li.next()).intValue();
				Project project = projectIF.getProject(company, projObjKey);
				Map taskMap = taskIF.getTaskBaseMapByObjKey( project, 0 );
				taskByProjMap.put(projObjKey, taskMap);
				List tasks = statisticsIF.loadTaskStatisticsByProj( company, projObjKey );
				taskStatisticsMap.put(projObjKey, tasks);
				projMap.put(projObjKey, project.getProjBase());
				

			}
			cont.put("projMap", projMap);
			cont.put("taskByProjMap", taskByProjMap);
			cont.put("taskStatisticsMap", taskStatisticsMap);
		}
		cont.put("isShowProj", isShowProj);
		// Future Start/End field
		if(fs.getValue("display_item").indexOf("future") != -1)
			cont.put("future", true);
		else
			cont.put("future", false);
		
		cont.put("projKeyList", projKeyList);
		cont.put("scheduleStatisticsList",scheduleStatisticsList);
            
		// Number formatter for the template, using the default locale.
		NumberFormat nf = NumberFormat.getInstance();
		cont.put("nf", nf);
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("report", report);
		}

    /**
 * Spring service that builds and mails scheduled resource reports. Each report kind fills a
 * WebMacro context, may attach a generated spreadsheet, and is sent as HTML mail.
 */

    /**
     * Renders the report chosen by report.getReportSet() and mails it to the resolved recipients,
     * with the owning user as sender. Throws ServerException when the report's user is unknown or
     * sending fails. Returns without mailing when the user can no longer work in the project (set
     * 4), when the recipient list is blank, when set 4 finds no reserved usage, and on the second
     * set 5 branch.
     */
    protected void emailResourceReport(Company company, ResourceReport report,
                                       Alarm alarm)  throws ServerException {

        // A fresh context is taken from the shared WebMacro instance on each call, so values from
        // one report do not leak into the next.
        Context cont = _wm.getContext();

        LicenseIF _licenseIF = licenseIF;

        LicenseKey _licenseKey =  _licenseIF.getLicenseKey( company );

        ResourceReportIF _resourceReportIF = resourceReportIF;

        HttpLanguage language = company.getHttpLanguage();

        // The user is the sender and the subject of the report. Without one nothing can be built,
        // so this fails hard instead of returning.
        User user = userIF.getUserByUserKey(company, report.getUserKey());
        if ( user == null ) {
            throw new ServerException( "invalid user " + report.getUserKey() );
        }

        int reportSet = report.getReportSet();
        Project proj = null;
        ProjectPath pp = null;
        // Only set 4 loads the project here. The worker check must happen before recipients are
        // resolved, and the set 4 branch below relies on proj and pp being non-null.
        if (reportSet == 4) {
            proj = projectIF.getProject(company, report.getProjObjKey());

            pp = new ProjectPath(company, user, proj);
            // if the person is no longer a worker, no need to send this report
            if(!pp.canWork()){
                log.info("user " + user.getUserKey() + " is no longer a worker in project "+ proj.getProjObjKey());
                 return;
            }
        }

        String expandEmail = expandEmailTo("", report.getEmailList(), company, null, 0);
        List ownerEmailsList = new LinkedList();
        // The project is null for every set except 4.
        String emailToList = computeEmailToList(company, proj, user,
                report.getEmailTo(), expandEmail, true, ownerEmailsList);
        // trim() makes a whitespace-only list count as empty, so no mail goes out with no real
        // recipient.
        if ( emailToList.trim().isEmpty() ) {
            log.info("email emailResourceReport in email notification: no mail sent! email List is empty.");
            return;
        }

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = company.getResourceBundle();
        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);

        /*
         * Populate webmacro context
         */
        cont.put( "Application", _app );
        cont.put( "AppConstants", _appConstants );
        cont.put( "AppUtil",      _appUtil );
        cont.put( "WMHelper",     wmHelper );
        cont.put( "HTTP",  http );
        cont.put( "HTTPS",  https );
        /** for wm extension **/
        TMWMUtil.setCHTTP(cont, https);
        cont.put( "LicenseKey",   _licenseKey );

        cont.put( "Alarm", alarm );
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);

        /** wm extension **/
        TMWMUtil.setCompany( cont, company );
        TMWMUtil.setLanguage(cont, language);

        // These four locals are filled by whichever branch runs. notNeedWm set to true means the
        // chart file alone is the content and no template is rendered.
        String wmName = "";
        boolean hasAttachment = false;
        Vector attachmentVector = new Vector();
        boolean notNeedWm = false;

        FormSetting fs = new FormSetting();

        // Dispatch on reportSet. Any value not matched below leaves wmName empty, so the template
        // name becomes ".wm".
        if(reportSet == 0){
            prepareTasksStatisticsReportEmailContent(cont, fs, company, report);
            wmName = "show_proj_tasks_statistics_report";

        }else if(reportSet == 5){
            prepareScheduleStatisticsReportEmailContent(cont, fs, company, report);
            wmName = "show_proj_schedule_statistics_report";

        }else if(reportSet == 1){//cross project report

            _resourceReportIF.populateAcrossProjSourceReportFormSetting(report, fs);
            fs.putString("report_key", "" + report.getReportKey());

            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);
            CtuDate reportBeginDate = new CtuDate();
            CtuDate reportEndDate = new CtuDate();
            // query_scope is a comma-separated list of project keys. Each token is parsed as an
            // int below, so a non-numeric token throws NumberFormatException.
            String projKeysStr = fs.getValue("query_scope");
            List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
            List allEstResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E"
                    ,projKeyList, fs, reportBeginDate, reportEndDate);
            List allResResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R"
                    ,projKeyList, fs, reportBeginDate, reportEndDate);

            List allTimeReportList = _resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList
                    , fs, reportBeginDate, reportEndDate);

            List projBasesList = new ArrayList();
            for(String projObjKey : (List<String>)projKeyList){
                ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKey));
                projBasesList.add(pb);
            }

            // An empty time_type falls back to "hour" for the usage report.
            String timeType = fs.getValue("time_type");
            if (timeType.equals(""))
                timeType = "hour";
            Map projKeyToCalculator = calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));
            ProjectResourceUsageReport rmMultiReprot = new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay()
                                    , projKeyToCalculator, allEstResUsageList, allResResUsageList, allTimeReportList, projBasesList, rb);
            cont.put("rmMultiReprot", rmMultiReprot);

            HashMap projIdToProjBaseMap = knowledgeIF.getProjKeyToProjBaseMap(company);

            boolean isCost = false;
            // Substring match: any spend_type containing "money" switches to cost figures.
            if(fs.getValue("spend_type").indexOf("money") != -1){
                isCost = true;
            }

            if (fs.getValue("choose_type").equals("chart")) {
                hasAttachment = true;
            }
            List chartDataList = _resourceReportIF.makeProjResourceChartDataList(rmMultiReprot, isCost, company.getResourceBundle());

            String unit = "";
            if (isCost) {
                unit = "NTD";
            } else {
                if (fs.getValue("time_type").equals("hour")) {
                    unit = rb.getString("wm.label.multi_proj_report_person_hour");
                } else if (fs.getValue("time_type").equals("day")) {
                    unit = rb.getString("wm.label.multi_proj_report_person_day");
                } else if (fs.getValue("time_type").equals("month")) {
                    unit = rb.getString("wm.label.multi_proj_report_person_month");
                }
            }

            // The chart is always saved. It is attached only when the chart view was chosen and a
            // non-empty path came back.
            String filePath = _resourceReportIF.saveProjResourceChart(company, rb, chartDataList,
                    reportBeginDate, reportEndDate, isCost, unit, report.getReportName());

            if(hasAttachment) {//report_type = chart
                if(filePath != null && filePath.length() > 0){
                    attachmentVector.add(new File(filePath));
                    // With the chart attached, the HTML body is skipped and the message stays
                    // empty.
                    notNeedWm = true;
                }
            }

            List noDetailProjKeyList = resourceIF.getHasNoUnarchivedFirstTierTopicProjKeyList(company, projKeyList);

            cont.put("noDetailProjKeyList", noDetailProjKeyList);

            cont.put("projKeyList", projKeyList);

            cont.put("projKeyToProjBaseMap", projIdToProjBaseMap);

            cont.put("reportBeginDate", reportBeginDate);

            cont.put("reportEndDate", reportEndDate);

            NumberFormat nf = NumberFormat.getInstance();
            cont.put("nf", nf);
            String sessionKey = "acrossProjReportFs";
            cont.put("sessionKey", sessionKey);

            TMWMUtil.setFormSetting(cont, fs);
            cont.put("report", report);
            wmName = "rm_multi_report_show";

        }else if (reportSet == 2) {//Org Resource report
            int companyKey = company.getCompanyKey();

            CtuDate reportBeginDate = new CtuDate();
            CtuDate reportEndDate = new CtuDate();
            _resourceReportIF.populateOrgResReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            //build data structures
            List orgToCheckList = new LinkedList();
            _resourceReportIF.prepareOrgResReportOrgList(companyKey, user, fs, orgToCheckList);
            List rcToCheckList = new LinkedList();
            List slToCheckList = new LinkedList();
            _resourceReportIF.prepareOrgResReportRcSlList(companyKey, fs, rcToCheckList, slToCheckList);

            try
            {
                // A date parse failure is only logged. The report then continues with the dates as
                // they were constructed.
                _resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
            }
            catch (ParseException e)
            {
                log.warn( "setBeginAndDateFromDateRangeType() error !", e);
            }

            HRBSRoot hrbsTree = resourceIF.getHRBSTree(companyKey);
            CompanyOBS comOBS = resourceIF.getCompanyOBS(companyKey);
            List slBasesList = resourceIF.getSkillLevelBySlKeyList(companyKey, slToCheckList);
            Organization org = null;
            ResourceCategory rc = null;
            SkillLevelBase sl = null;
            RmReportOrgResTypeBean bean;
            String orgSelect = fs.getValue("org_select").trim();
            String resTypeSelect = fs.getValue("resType_select").trim();
            // Each flag is assigned exactly once in every path of the chain below. This keeps them
            // effectively final, which the anonymous Comparator at the sort needs.
            boolean isBoth;
            boolean isRes;
            boolean isOrg;
            // When both selections are empty, the res-type-only branch runs, because the empty org
            // check comes first.
            if (orgSelect.equals("") == false && resTypeSelect.equals("") == false) {//both
                isBoth = true;
                isRes = false;
                isOrg = false;
            } else if (orgSelect.equals("")) {//res type only
                isBoth = false;
                isRes = true;
                isOrg = false;
            } else if (resTypeSelect.equals("")) {//org only
                isBoth = false;
                isRes = false;
                isOrg = true;
            } else {
                isBoth = false;
                isRes = false;
                isOrg = false;
            }
            // Keys depend on the mode. Both mode uses "org/rc" or "org/sl", for example org 12
            // with rc 5 gives "12/5". Res mode uses the bare rc or sl key, and org mode uses the
            // bare org key.
            HashMap dataBeanMap = new HashMap();
            if (isBoth) {
                for (Iterator i1 = orgToCheckList.iterator(); i1.hasNext(); ) {
                    Integer orgKey = (Integer) i1.next();
                    org = (Organization) comOBS.getOrganization(orgKey.intValue());
                    List orgChain = comOBS.getTreeNodeChain(orgKey.intValue());
                    for (Iterator i2 = rcToCheckList.iterator(); i2.hasNext(); ) {
                        Integer rcKey = (Integer) i2.next();
                        rc = (ResourceCategory) hrbsTree.getRC(rcKey.intValue());
                        bean = new RmReportOrgResTypeBean();
                        bean.setOrgObjKey(orgKey.intValue());
                        bean.setOrgName(org.getOrgBase().getName());
                        // One chain name is added per node, in the order getTreeNodeChain returns
                        // them.
                        for (Iterator i3 = orgChain.iterator(); i3.hasNext(); ) {
                            TreeNode node = (TreeNode) i3.next();
                            Organization parent = (Organization) node.getValue();
                            bean.addOrgChainName(parent.getOrgBase().getName());
                        }
                        bean.setRcObjKey(rcKey.intValue());
                        bean.setRcName(rc.getRcBase().getName());
                        List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
                        for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                           TreeNode node = (TreeNode) i3.next();
                           // rc is overwritten by the chain walk. The next iteration fetches it
                           // again, so nothing depends on its value after the loop.
                           rc = (ResourceCategory) node.getValue();
                           bean.addRcChainName(rc.getRcBase().getName());
                        }
                        dataBeanMap.put(orgKey + "/" + rcKey, bean);
                    }
                    for (Iterator i2 = slBasesList.iterator(); i2.hasNext(); ) {
                        sl = (SkillLevelBase) i2.next();
                        int rcKey = sl.getRcObjKey();
                        rc = (ResourceCategory) hrbsTree.getRC(rcKey);
                        bean = new RmReportOrgResTypeBean();
                        bean.setOrgObjKey(orgKey.intValue());
                        bean.setOrgName(org.getOrgBase().getName());
                        for (Iterator i3 = orgChain.iterator(); i3.hasNext(); ) {
                            TreeNode node = (TreeNode) i3.next();
                            Organization parent = (Organization) node.getValue();
                            bean.addOrgChainName(parent.getOrgBase().getName());
                        }
                        bean.setRcObjKey(rcKey);
                        bean.setRcName(rc.getRcBase().getName());
                        bean.setSlObjKey(sl.getSlObjKey());
                        bean.setSlName(sl.getName());
                        List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
                        for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                           TreeNode node = (TreeNode) i3.next();
                           rc = (ResourceCategory) node.getValue();
                           bean.addRcChainName(rc.getRcBase().getName());
                        }
                        // Skill-level beans share the "org/" key form with category beans, keyed
                        // by the skill level key instead of the rc key.
                        dataBeanMap.put(orgKey + "/" + sl.getSlObjKey(), bean);
                    }
                }
            } else if (isRes) {
                for (Iterator i1 = rcToCheckList.iterator(); i1.hasNext(); ) {
                    Integer rcKey = (Integer) i1.next();
                    rc = (ResourceCategory) hrbsTree.getRC(rcKey.intValue());
                    bean = new RmReportOrgResTypeBean();
                    bean.setRcObjKey(rcKey.intValue());
                    bean.setRcName(rc.getRcBase().getName());
                    List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
                    for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                       TreeNode node = (TreeNode) i3.next();
                       rc = (ResourceCategory) node.getValue();
                       bean.addRcChainName(rc.getRcBase().getName());
                    }
                    dataBeanMap.put(String.valueOf(rcKey), bean);
                }
                for (Iterator i2 = slBasesList.iterator(); i2.hasNext(); ) {
                    sl = (SkillLevelBase) i2.next();
                    int rcKey = sl.getRcObjKey();
                    rc = (ResourceCategory) hrbsTree.getRC(rcKey);
                    bean = new RmReportOrgResTypeBean();
                    bean.setRcObjKey(rcKey);
                    bean.setRcName(rc.getRcBase().getName());
                    bean.setSlObjKey(sl.getSlObjKey());
                    bean.setSlName(sl.getName());
                    List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
                    for (Iterator i3 = hrbsChain.iterator(); i3.hasNext(); ) {
                       TreeNode node = (TreeNode) i3.next();
                       rc = (ResourceCategory) node.getValue();
                       bean.addRcChainName(rc.getRcBase().getName());
                    }
                    dataBeanMap.put(String.valueOf(sl.getSlObjKey()), bean);
                }
            } else if (isOrg) {
                for (Iterator i1 = orgToCheckList.iterator(); i1.hasNext(); ) {
                    Integer orgKey = (Integer) i1.next();
                    org = (Organization) comOBS.getOrganization(orgKey.intValue());
                    List orgChain = comOBS.getTreeNodeChain(orgKey.intValue());
                    bean = new RmReportOrgResTypeBean();
                    bean.setOrgObjKey(orgKey.intValue());
                    bean.setOrgName(org.getOrgBase().getName());
                    for (Iterator i3 = orgChain.iterator(); i3.hasNext(); ) {
                        TreeNode node = (TreeNode) i3.next();
                        org = (Organization) node.getValue();
                        bean.addOrgChainName(org.getOrgBase().getName());
                    }
                    dataBeanMap.put(String.valueOf(orgKey), bean);
                }
            }
            // "both" turns on reserve and actual together. Any other value leaves both false, so
            // neither list is fetched and both stay null.
            boolean isReserve = fs.getValue("content_type").equals("reserve");
            boolean isActual = fs.getValue("content_type").equals("actual");
            boolean isBothReserveActual = fs.getValue("content_type").equals("both");
            if (isBothReserveActual) {
                isReserve = true;
                isActual = true;
            }
            List timeReportsList = null;
            if (isActual) {
                timeReportsList = _resourceReportIF.getTimeReportForOrgResReport(fs, company, orgToCheckList, rcToCheckList, slToCheckList, reportBeginDate, reportEndDate);
            }
            List reserveResUsageList = null;
            if (isReserve) {
                reserveResUsageList = _resourceReportIF.getReserveResUsageForOrgResReport(fs, company, orgToCheckList, rcToCheckList, slToCheckList, reportBeginDate, reportEndDate);
            }
            // Either list may be null here, depending on content_type.
            Map projKeyToCalculator = _resourceReportIF.getWorkMonthCalculators(reserveResUsageList, timeReportsList);

            //process data and bean
            if (isActual) {
                _resourceReportIF.computeTimeReportsForOrgResReport(dataBeanMap, company, fs, projKeyToCalculator, timeReportsList, reportBeginDate, reportEndDate, comOBS, hrbsTree);
            }
            if (isReserve) {
                _resourceReportIF.computeReserveResUsagesForOrgResReport(dataBeanMap, fs, projKeyToCalculator, reserveResUsageList, reportBeginDate, reportEndDate, comOBS, hrbsTree);
            }


            String orgKeyStr = fs.getValue("org_select");
            List orgKeyList = CtuUtil.makeTokens(orgKeyStr, ",");
            String rcslKeyStr = fs.getValue("resType_select");
            List rcslKeyList = CtuUtil.makeTokens(rcslKeyStr, ",");
            boolean canShowTimeIntervalReserveActualChart = false;
            // The mixed reserve/actual time chart needs content_type "both" and at most one org
            // and one res-type token. Otherwise a time-based chart uses the separate layout.
            if (fs.getValue("choose_type").equals("chart") && (isBothReserveActual == true) && orgKeyList.size() <= 1 && rcslKeyList.size() <= 1) {
                canShowTimeIntervalReserveActualChart = true;
            }

            if(fs.getValue("choose_type").equals("chart")){//if choose chart
                String timeUnitType = fs.getValue("time_unit");
                boolean isCost = fs.getValue("unit_type").equals("money");
                List dataList = new LinkedList();
                // time_unit "none" gives a chart without time intervals.
                if (timeUnitType.equals("none")) {
                    dataList = _resourceReportIF.getDataForOrgResReportChartTypeOne(dataBeanMap, isReserve, isActual, isCost, rb);
                } else if (canShowTimeIntervalReserveActualChart == true) {//time interval, reserve, actual mixed
                    dataList = _resourceReportIF.getDataForOrgResReportChartTypeTwo(company, fs, reportBeginDate, reportEndDate, projKeyToCalculator, reserveResUsageList, timeReportsList, isCost, rb);
                } else {//time interval, separate
                    dataList = _resourceReportIF.getDataForOrgResReportChartTypeThree(fs, company, reportBeginDate, reportEndDate, orgToCheckList, rcToCheckList, slToCheckList, isReserve, isActual, isCost, comOBS, hrbsTree, rb, projKeyToCalculator, reserveResUsageList, timeReportsList);
                }
                String unit = "";
                if (isCost) {
                    unit = "NTD";
                } else {
                    String timeType = fs.getValue("time_type");
                    if (timeType.equals("hour")) {
                        unit = rb.getString("wm.label.multi_proj_report_person_hour");
                    } else if (timeType.equals("day")) {
                        unit = rb.getString("wm.label.multi_proj_report_person_day");
                    } else if (timeType.equals("month")) {
                        unit = rb.getString("wm.label.multi_proj_report_person_month");
                    }
                }
                ResourceChart chart = _resourceReportIF.getOrgResReportBarChart(fs, rb, dataList, reportBeginDate, reportEndDate, isCost, unit, timeUnitType);
                // Fixed file names in the company chart dir mean each run overwrites the previous
                // chart of the same kind. Cost charts use chart_2 and time charts use chart_1.
                String filename = "chart_1";
                if (isCost) {
                    filename = "chart_2";
                }
                String targetDir = companyIF.getCompanyChartDir(company);
                String newFilePath = targetDir + File.separator + filename + ".xlsx";
                File newFile = new File(newFilePath);
                // A failed save is only logged. The path is still attached and the mail still goes
                // out.
                if(chart.saveChartAsExcel(newFile) == false) {
                    log.warn("Save chart file as excel failed!!");
                }
                hasAttachment = true;
                attachmentVector.add(new File(newFilePath));
                notNeedWm = true;
            }
            String condition = fs.getValue("condition_type");
            // Only "OrgThenRes" orders by organization first. Every other value, including empty,
            // orders by resource first.
            boolean isOrderOrgFirst = condition.equals("OrgThenRes") ? true : false;
            // The map's values have no defined order, so the rows are sorted before they reach the
            // template.
            List reportList = new LinkedList(dataBeanMap.values());
            Collections.sort(reportList, new Comparator<RmReportOrgResTypeBean>() {
                public int compare(RmReportOrgResTypeBean o1, RmReportOrgResTypeBean o2) {
                    return o1.compare(o2, hrbsTree, comOBS, isOrg, isRes, isBoth, isOrderOrgFirst);
                }
            });
            //set vars in template
            cont.put("reportList", reportList);
            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);
            cont.put("reportBeginDate", reportBeginDate);
            cont.put("reportEndDate", reportEndDate);
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("report", report);
            wmName = "rm_org_resource_report_show";
        } else if (reportSet == 3) {//human resource report
            _resourceReportIF.populateHumanResourceReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            // Both dates are passed to the date-range call and then put into the context for the
            // template.
            CtuDate reportBeginDate = new CtuDate(), reportEndDate = new CtuDate();
            try {
                _resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
            } catch (ParseException e) {
                log.warn("setBeginAndEndDateFromDateRangeType error", e);
            }
            cont.put("reportBeginDate", reportBeginDate);
            cont.put("reportEndDate", reportEndDate);
            // userKeysStr is passed unsplit to the usage and time report queries. The tokenized
            // list is used only for the user briefs.
            String userKeysStr = fs.getValue("query_scope");
            List userKeyList = CtuUtil.makeTokens(userKeysStr, ",");
            int companyKey = company.getCompanyKey();
            //setup reportList
            List userBriefsList = userIF.getUserBriefListByUserKeyList(companyKey, userKeyList);
            List resUsagesList = _resourceReportIF.getResUsageForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);
            List timeReportsList = _resourceReportIF.getTimeReportForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);

            //setup taskKeysToTaskBasesMap
            Map taskKeysToTaskBasesMap = new HashMap();
            // Only the first TaskBase seen for a task key is kept. Usage rows are scanned before
            // time reports.
            for (Iterator i2 = resUsagesList.iterator(); i2.hasNext(); ) {
                ResourceUsage resUsage = (ResourceUsage) i2.next();
                int taskObjKey = resUsage.getRootObjKey();
                TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
                if (!taskKeysToTaskBasesMap.containsKey(taskObjKey))
                    taskKeysToTaskBasesMap.put(taskObjKey, tb);
            }
            for (Iterator i3 = timeReportsList.iterator(); i3.hasNext(); ) {
                TimeReport timeReport = (TimeReport) i3.next();
                int taskObjKey = timeReport.getTaskObjKey();
                TaskBase tb = taskIF.getTaskBase(companyKey, taskObjKey);
                if (!taskKeysToTaskBasesMap.containsKey(taskObjKey))
                    taskKeysToTaskBasesMap.put(taskObjKey, tb);
            }

            //setup projectKeysToProjBasesMap
            HashMap projKeysToProjBasesMap = new HashMap();
            // Same rule as above: the first ProjectBase per project key wins, with usage rows
            // scanned first.
            for (Iterator i2 = resUsagesList.iterator(); i2.hasNext(); ) {
                ResourceUsage resUsage = (ResourceUsage) i2.next();
                int projObjKey = resUsage.getProjObjKey();
                ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
                if (!projKeysToProjBasesMap.containsKey(projObjKey))
                    projKeysToProjBasesMap.put(projObjKey, pb);
            }
            for (Iterator i3 = timeReportsList.iterator(); i3.hasNext(); ) {
                TimeReport timeReport = (TimeReport) i3.next();
                int projObjKey = timeReport.getProjObjKey();
                ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);
                if (!projKeysToProjBasesMap.containsKey(projObjKey))
                    projKeysToProjBasesMap.put(projObjKey, pb);
            }
            // Chart mode attaches a spreadsheet and skips the template. Table mode builds the
            // report object the template renders.
            boolean showChart = fs.getValue("choose_type").equals("chart");
            if (showChart) {
                List timeIntervals = _resourceReportIF.computeTimeIntervals(reportBeginDate, reportEndDate, fs.getValue("time_unit_type"));
                HumanResourceUsageChart reportChart = new HumanResourceUsageChart(userBriefsList, resUsagesList, timeReportsList, company, fs, timeIntervals);
                ResourceChart chart = reportChart.genChart();
                String filename = "human_resource_usage_report_chart";
                String targetDir = companyIF.getCompanyChartDir(company);
                String newFilePath = targetDir + File.separator + filename + ".xlsx";
                File newFile = new File(newFilePath);
                if(chart.saveChartAsExcel(newFile) == false) {
                    log.warn("Save chart file as excel failed!!");
                }
                hasAttachment = true;
                attachmentVector.add(new File(newFilePath));
                notNeedWm = true;
            } else {//table
                List timeCodes = resourceIF.getAllTimeCodes(companyKey);
                Map timeCodeKeyToTimeCode = new HashMap();
                for (Iterator i4 = timeCodes.iterator(); i4.hasNext(); ) {
                    TimeCode code = (TimeCode) i4.next();
                    // Keys are time code keys. A duplicate key keeps the last TimeCode listed.
                    timeCodeKeyToTimeCode.put(code.getTimecodeKey(), code);
                }
                HumanResourceUsageReport humanResourceReport = new HumanResourceUsageReport(resUsagesList, timeReportsList, projKeysToProjBasesMap, timeCodeKeyToTimeCode, userBriefsList, rb);
                cont.put("humanResourceReport", humanResourceReport);
            }
            List holidaysList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, companyKey, 0);
            cont.put("holidaysList", holidaysList);
            String sessionKey = "humanResourceReport";
            cont.put("sessionKey", sessionKey);
            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);

            TMWMUtil.setFormSetting(cont, fs);
            wmName = "rm_hr_report_show";

        }else if(reportSet == 4){
            //project acting resource reserved report
            cont.put("TaskReport", report);
            cont.put("ProjectPath", pp);
            cont.put("Project", proj);

            _resourceReportIF.populateProjResourceReservedReportFormSetting(report, fs);
            fs.putString("report_key", "" + report.getReportKey());

            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);

            List allResResUsageList = null;
            List projKeyList = new LinkedList();
            // The project key is passed as a String, matching the token lists used by the
            // cross-project branch.
            projKeyList.add("" + pp.getProjObjKey());
            CtuDate reportBeginDate = new CtuDate();
            CtuDate reportEndDate = new CtuDate();
            allResResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R"
                    ,projKeyList, fs, reportBeginDate, reportEndDate);
            TreeMap resourceToMoneyMap = new TreeMap();

            //display every day in time interval
            HashMap anyObjDailyDetailMap = new HashMap();
            //resources by key
            HashMap resourceKeyToResourceMap = new HashMap();

            //display resource childnumbers
            HashMap resourceKeyToTopicChildNumbersMap = new HashMap();
            //max topic tier to show
            StringBuilder showTopicMaxTierStr = new StringBuilder();

            // The maps and the StringBuilder are filled in by this call and read back below.
            _resourceReportIF.setResourceToMoneyMap(company, fs, allResResUsageList, "R", reportBeginDate, reportEndDate, pp.getProject(), resourceToMoneyMap, anyObjDailyDetailMap, resourceKeyToResourceMap, resourceKeyToTopicChildNumbersMap, showTopicMaxTierStr);

            // When no reserved usage is found, nothing is mailed. The context is marked and the
            // method returns here.
            if (allResResUsageList == null || allResResUsageList.size() == 0) {
                cont.put("findNothing", true);
                TMWMUtil.setDisplay(cont, null, "tr", "rm_proj_reserved_report_show");
                return;
            }

            List holidayStrList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, company.getCompanyKey(), pp.getProjObjKey());
            cont.put("holidayStrList", holidayStrList);

            cont.put("resourceToMoneyMap", resourceToMoneyMap);

            cont.put("anyObjDailyDetailMap", anyObjDailyDetailMap);

            cont.put("resourceKeyToResourceMap", resourceKeyToResourceMap);

            cont.put("resourceKeyToTopicChildNumbersMap", resourceKeyToTopicChildNumbersMap);

            // The builder must hold an integer string at this point. An empty or non-numeric value
            // makes parseInt throw.
            cont.put("showTopicMaxTier", Integer.parseInt(showTopicMaxTierStr.toString()));

            cont.put("everyDayDateList", resourceReportIF.getEveryDayDateListByBeginAndEndDate(reportBeginDate, reportEndDate));

            cont.put("reportBeginDate", reportBeginDate);
            cont.put("reportEndDate", reportEndDate);

            NumberFormat nf = NumberFormat.getInstance();
            cont.put("nf", nf);
            String sessionKey = "projResourceReservedReport";
            cont.put("sessionKey", sessionKey);
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("report", report);
            wmName = "rm_proj_reserved_report_show";
        }else if(reportSet == 5) {
            //deprecated
            log.debug("This report are deprecated, skip");
            return;
        }else if(reportSet == 6){
            //project time report
            _resourceReportIF.populateProjectTimeReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            ProjectWorkHourStatisticsReportBuilder builder = new ProjectWorkHourStatisticsReportBuilder(company, fs, rb);
            ProjectWorkHourStatisticsReport projectWorkHourStatisticsReport = builder.buildSummaryReport();
            // The summary report goes into the context whether or not a chart is attached.
            if (fs.getValue("choose_type").equals("chart")) {
                ResourceChart chart = builder.buildSummaryChart();

                String filename = "project_workhour_statistics_report";
                String targetDir = companyIF.getCompanyChartDir(company);
                String newFilePath = targetDir + File.separator + filename + ".xlsx";
                File newFile = new File(newFilePath);
                if (chart.saveChartAsExcel(newFile) == false) {
                    log.warn("Save chart file as excel failed!!");
                }
                hasAttachment = true;
                attachmentVector.add(new File(newFilePath));
                notNeedWm = true;
            }
            cont.put("projectTimeReport", projectWorkHourStatisticsReport);
            cont.put("reportBeginDate", builder.getReportBeginDate());
            cont.put("reportEndDate", builder.getReportEndDate());
            String sessionKey = "projectTimeReportStatisticReport";
            cont.put("sessionKey", sessionKey);
            CtuDate nowDate = new CtuDate();
            nowDate.setToToday();
            cont.put("nowDate", nowDate);

            TMWMUtil.setFormSetting(cont, fs);
            wmName = "rm_project_time_report_display";

        } else if (reportSet == 7) {
            _resourceReportIF.populateHumanResourceWorkSummaryReportFormSetting(report, fs);
            fs.putString("report_key", String.valueOf(report.getReportKey()));

            // prepareHRWorkSummary stores its result in the context under
            // "humanResourceWorkSummaryReport", and the line below reads it back from there.
            resourceReportIF.prepareHRWorkSummary(cont, fs);
            HumanResourceWorkSummaryReport workSummaryReport = (HumanResourceWorkSummaryReport) cont.get("humanResourceWorkSummaryReport");


            // The file name is the user's localized title in the company tmp dir, so repeated runs
            // overwrite the same file.
            File file = new File(companyIF.getTmpDir(company)
                    + File.separator + user.getResourceBundle().getString("wm.label.title.hr_work_summary")
                    + ".xlsx");
            // try-with-resources closes both the workbook and the stream, including when write()
            // throws.
            try(FileOutputStream out = new FileOutputStream(file);
                Workbook wb = ExcelFactory.getHumanResourceWorkSummaryExcelTemplate(workSummaryReport, user)) {
                wb.write(out);
                out.flush();
                // The attachment is added only after a successful write. On IOException the mail
                // goes out without it. notNeedWm stays false, so the template is still rendered.
                hasAttachment = true;
                attachmentVector.add(file);
            } catch (IOException e) {
                log.warn("write hr work summary excel fail", e);
            }
            wmName = "rm_hr_work_summary_report_show";
        }


        // This guarantees the template always has a form setting, including for branches that
        // never set one.
        if( !cont.containsKey( "FS" )) {
            TMWMUtil.setFormSetting( cont, new FormSetting() );
        }
        // Flag for the templates, set after the branch has filled the context.
        cont.put( "autoSendResourceReport", true);
        String subject = rb.getString(
                "msg.alarm.task_report_subject" ) + ": " + report.getReportName();
        subject = computeEmailSubject(subject, "Resource Report");

        String message = "";
        // Chart-only reports send an empty body, which is still passed through
        // prepareHTMLMailMessage below.
        if(!notNeedWm){
            message = writeTemplateToString(wmName + ".wm", cont);
        }
        // The report owner is the sender, so both the From address and the display name come from
        // the same user.
        final String from = getSenderEmail(user);
        message = prepareHTMLMailMessage( message, rb, from );
        MailRecipientInfo receiverInfo = new MailRecipientInfo( user.getActiveEmail() , null, emailToList);
        mailDebugLog( receiverInfo, "email resource report notification", _app.getSystemEmailID(), subject, message );
        try
        {
            // The attachment path needs both the flag and a non-empty vector. A set 7 write
            // failure leaves the flag false and falls back to plain HTML mail.
            if(hasAttachment && (attachmentVector.size() > 0)) {
                Mailer.sendHtmlMailWithAttachments( from, user.getUserName(),
                        receiverInfo,
                        StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message),
                        attachmentVector);
            }
            else {
                Mailer.sendHtmlMail( from, user.getUserName(),
                        receiverInfo,
                        StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message));
            }
        }
        catch( Exception e )
        {
            // Every send failure, checked or not, is turned into a ServerException. The cause is
            // only logged, not chained.
            log.warn("Notifier failed to email resource report due to ", e);
            throw new ServerException( "Notifier failed to email resource report" );
        }
    }

	/**
	 * Returns null, after a warning, when no shared report exists for the key. Otherwise it loads
	 * the resource report of the shared report's parent object as its creator.
	 */
	private ResourceReport getResourceReportBySharedReportKey(Company company, int sharedReportKey) throws ServerException {
		SharedReport sharedReport = sharedReportIF.getSharedReportByReportKey(company.getCompanyKey(), sharedReportKey);
		if (sharedReport != null) {
			return resourceReportIF.getResourceReport(company, sharedReport.getParentObjKey(), sharedReport.getCreatedBy(), true);
		} else {
			log.warn("Get Shared Report failed!");
			return null;
		}
	}

	@Override
	public String emailTaskTrigger(Company company, User user, Project proj, TaskBase task, List additionalConditionsList,
			LicenseKey _licenseKey, List stateDefs, String triggerDesc,
			String emailSubject, int sendCondition, int udaSet,
			HttpLanguage language) throws ServerException {
		String message;
		// The project is checked before anything else, because the later steps read its SDA, UDA,
		// BIA and base data. task must be non-null here for the message.
		if (proj == null) {
			log.warn("emailTask: task " + task.getTaskObjKey() + " has no project ");
			throw new ServerException("task " + task.getTaskObjKey() + " has no project ");
		}

		org.webmacro.Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb;

		// The receiving user's bundle takes priority, and the company bundle is used when no user
		// is given. The same bundle localizes the labels and the subject.
		if (user != null)
			rb = user.getResourceBundle();
		else
			rb = company.getResourceBundle();

		((org.webmacro.Context)cont).put("Application", this._app);
		((org.webmacro.Context)cont).put("AppConstants", this._appConstants);
		((org.webmacro.Context)cont).put("AppUtil",this._appUtil);
		((org.webmacro.Context)cont).put("WMHelper", this.wmHelper);

		String http = computeHttpUrl(domain);
		((org.webmacro.Context)cont).put("HTTP", http);
		String https = computeHttpsUrl(domain);
		((org.webmacro.Context)cont).put("HTTPS", https);

		// The user is put into the context only when present, while the bundle, company, language
		// and form settings are always set.
		if (user != null)
			TMWMUtil.setUser((org.webmacro.Context)cont, user);
		TMWMUtil.setResourceBundle((org.webmacro.Context)cont, rb);
		TMWMUtil.setCompany((org.webmacro.Context)cont, company);
		TMWMUtil.setLanguage((org.webmacro.Context)cont, language);
		TMWMUtil.setFormSetting((org.webmacro.Context)cont, new FormSetting());

		((org.webmacro.Context)cont).put("Task", task);
		((org.webmacro.Context)cont).put("Project", proj);
		((org.webmacro.Context)cont).put("sendCondition", Integer.valueOf(sendCondition));

		((org.webmacro.Context)cont).put("LicenseKey", _licenseKey);
		((org.webmacro.Context)cont).put("StateDefs", stateDefs);
		((org.webmacro.Context)cont).put("udaset",Integer.valueOf(udaSet));
		((org.webmacro.Context)cont).put("triggerDesc",triggerDesc);

		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda();
		UdaDef udaDef = null;

		CtuDate dateUdaValue = new CtuDate(); //sda and uda
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();

		String dateAttributeName = "";

		Condition firstAdditionalCondition = null;

		if (additionalConditionsList != null && additionalConditionsList.size() > 0) {
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);
		}

		// Only the first condition in the list is consulted. The BIA, SDA and UDA blocks run in
		// that order, so if one condition flags more than one kind, the last matching date
		// attribute sets dateAttributeName and dateUdaValue.
		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForBia()){

			BiaDef biaDef = proj.getProjBia().getBiaDef(firstAdditionalCondition.getUdaRefNo());
			if (biaDef != null && biaDef.getBiaType() == 3 /*date*/){
				proj.getProjBia().setResourceBundle(rb);
				dateAttributeName  = proj.getProjBia().getBiaName(biaDef.getBiaRefNo());
				try{
					// Any parse failure is swallowed, which leaves dateUdaValue as a freshly built
					// CtuDate. The doc and topic variants call setToToday on it first, but this
					// one does not.
					dateUdaValue.setDate(Integer.parseInt(task.getBiaValue(biaDef.getBiaRefNo())));
				}catch(Throwable e){
				}
			}
		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForPda()){
			// The SDA and UDA definitions are looked up in the caller's udaSet, while the doc and
			// topic variants use the fixed sets 5 and 1.
			sdaDef= projSda.getSdaDef(udaSet, firstAdditionalCondition.getUdaRefNo());
			if (sdaDef.getSdaType() == 3 /*date*/) {

				dateAttributeName = sdaDef.getSdaName();
				try {
					dateUdaValue.setDate(Integer.parseInt(task.getSdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForUda()){
			udaDef = projUda.getUdaDef(udaSet, firstAdditionalCondition.getUdaRefNo());
			if (udaDef.getUdaType() == 3 /*date*/) {
				dateAttributeName = udaDef.getUdaName();
				try {
					dateUdaValue.setDate(Integer.parseInt(task.getUdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		((org.webmacro.Context)cont).put("dateUdaValue", dateUdaValue.toString());
		((org.webmacro.Context)cont).put("dateAttributeName", dateAttributeName);

		// Taiwan and China languages join subject words with no space; all others use one space.
		// For example, "New" + " " + "Task" gives "New Task".
		String space =  language.isTaiwan() || language.isChina() ?  "" : " ";

		Topic topic = null;

		//put topic into context
		int pkey = task.getParentObjKey();
		Object _parent = objIF.getObject(company, pkey);
		// Only a parent of type 2 is treated as a topic. Otherwise Topic and TopicLabel are left
		// out of the context.
		if (ObjIFImpl.getObjType(_parent) == 2)
			topic = (Topic)_parent;

		if (topic != null) {
			((org.webmacro.Context)cont).put("Topic", topic);
			String topicLabel = proj.getProjBase().getTopicLabel();
			if (topicLabel == null || topicLabel.length() ==0)
				topicLabel = rb.getString("wm.label.topic");
			((org.webmacro.Context)cont).put("TopicLabel", topicLabel);

		}

		// Unlike the doc variant, the task label has no fallback to the wm.label.task bundle
		// string.
		String taskLabel = proj.getProjBase().getTaskLabel(udaSet);

		((org.webmacro.Context)cont).put("TaskLabel", taskLabel);

		String subject = "";

		// emailSubject must be non-null. An empty string makes the subject get built from the
		// resource bundle, and any other value is used as it is.
		if (emailSubject.length() == 0) {

			switch (sendCondition) {
				case 0:
					subject = rb.getString("msg.notify.new") + space + taskLabel;
					break;
				case 1:
					subject = taskLabel + space + rb.getString("msg.notify.update") ;
					break;
				default:
					subject = taskLabel;
					break;

			}

			// For example, sendCondition 1 with the label "Task" and the project "Alpha" gives
			// "Task Updated Notify (Alpha)", assuming those bundle strings.
			subject += space + rb.getString("msg.notify") + " (" +proj.getProjBase().getProjName() + ")";
		} else
			subject = emailSubject;

		// English fallback passed to computeEmailSubject together with the localized subject.
		// sendCondition 0 and 1 pick specific wording; every other value keeps "Task
		// Notification".
		String defaultSubject = "Task Notification";

		switch (sendCondition) {
			case 0:
				defaultSubject = "New Task";
				break;
			case 1:
				defaultSubject = "Task Updated";
				break;
			default:
				break;
		}

		subject = this.computeEmailSubject(subject, defaultSubject);

		// The template reads everything put into the context above, so every put has to come
		// before this call.
		message = writeTemplateToString("mail/trigger_task.wm", cont);

		if (log.isDebugEnabled())
			log.debug("emailTaskTrigger generate message body " + message);

		return message;

	}


	@Override
	public String emailDocTrigger(Company company, User user, Project proj, Doc doc, List additionalConditionsList,
							String triggerDesc,
							String emailSubject, int sendCondition,
							HttpLanguage language) throws ServerException {
		String message;
		if (proj == null) {

			log.warn(("emailDoc: doc " + doc.getDocObjKey() + " has no project "));
			throw new ServerException("doc " + doc.getDocObjKey() + " has no project ");
		}

		org.webmacro.Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb;
		if (user != null)
			rb = user.getResourceBundle();
		else
			rb = company.getResourceBundle();

		((org.webmacro.Context)cont).put("Application", this._app);
		((org.webmacro.Context)cont).put("AppConstants", this._appConstants);
		((org.webmacro.Context)cont).put("AppUtil",this._appUtil);
		((org.webmacro.Context)cont).put("WMHelper", this.wmHelper);

		String http = computeHttpUrl(domain);
		((org.webmacro.Context)cont).put("HTTP", http);
		String https = computeHttpsUrl(domain);
		((org.webmacro.Context)cont).put("HTTPS", https);

		if (user != null)
			TMWMUtil.setUser((org.webmacro.Context)cont, user);
		TMWMUtil.setResourceBundle((org.webmacro.Context)cont, rb);
		TMWMUtil.setCompany((org.webmacro.Context)cont, company);
		TMWMUtil.setLanguage((org.webmacro.Context)cont, language);
		TMWMUtil.setFormSetting((org.webmacro.Context)cont, new FormSetting());

		((org.webmacro.Context)cont).put("File", fileUtil);

		((org.webmacro.Context)cont).put("Doc", doc);
		((org.webmacro.Context)cont).put("Project", proj);

		((org.webmacro.Context)cont).put("sendCondition", Integer.valueOf(sendCondition));

		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda();
		UdaDef udaDef = null;

		CtuDate dateUdaValue = new CtuDate(); //sda and uda
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();

		dateUdaValue.setToToday();
		String dateAttributeName = "";

		Condition firstAdditionalCondition = null;

		if (additionalConditionsList != null && additionalConditionsList.size() > 0) {
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);
		}

		// Unlike the task variant, the attribute name is set before the type check, so a non-date
		// attribute still fills dateAttributeName while dateUdaValue stays today.
		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForPda()){
			sdaDef = projSda.getSdaDef(5, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = sdaDef.getSdaName();
			if (sdaDef.getSdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(doc.getSdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForUda()){
			udaDef = projUda.getUdaDef(5, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = udaDef.getUdaName();
			if (udaDef.getUdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(doc.getUdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		((org.webmacro.Context)cont).put("dateUdaValue", dateUdaValue.toString());
		((org.webmacro.Context)cont).put("dateAttributeName", dateAttributeName);
		((org.webmacro.Context)cont).put("triggerDesc", triggerDesc);

		//put topic | task into context
		int docParentKey = doc.getParentObjKey();

		Topic topic = null;
		Task task = null;

		Object _parent = objIF.getObject(company, docParentKey);
		int parentType = ObjIFImpl.getObjType(_parent);

		// A parent of type 2 fills Topic and type 3 fills Task. Any other type leaves both null,
		// and Task is then put into the context as null.
		switch(parentType){
			case 2:
				topic = (Topic)_parent;
				break;
			case 3:
				task = (Task) _parent;
				break;
			default:
				break;
		}

		// The topic label falls back to the bundle only when a topic parent exists. Otherwise
		// TopicCaption may carry the raw, possibly null, label.
		String topicLabel = proj.getProjBase().getTopicLabel();

		if (topic != null) {
			if (topicLabel == null || topicLabel.length() ==0)
				topicLabel = rb.getString("wm.label.topic");
			((org.webmacro.Context)cont).put("Topic", topic);
		}


		String strTopicLabel = topicLabel;
		String strTopicSummary = "";

		if (topic != null)
			strTopicSummary = topic.getTopicBase().getTopicSummary();

		// Doc holder topics show the project directory label instead of the topic label. The root
		// holder, found by seqNo 999 or the summary "DOC_HOLDER_ROOT", also shows the localized
		// holder name in place of its raw summary.
		if (topic != null && topic.getTopicBase().isDocHolder()) //node_holder
		{
			strTopicLabel = rb.getString("wm.label.project_directory");

			if ((topic.getTopicBase().getSeqNo() == 999)	||	(topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")))
				strTopicSummary = rb.getString("wm.label.project_doc_holder");
			else
				strTopicSummary = topic.getTopicBase().getTopicSummary();
		}

		((org.webmacro.Context)cont).put("TopicCaption", strTopicLabel);
		((org.webmacro.Context)cont).put("TopicSummary", strTopicSummary);


		// An empty or missing label falls back to the localized "wm.label.task".
		String taskLabel = proj.getProjBase().getTaskLabel();
		if (taskLabel == null || taskLabel.length() ==0) taskLabel = rb.getString("wm.label.task");
		((org.webmacro.Context)cont).put("Task", task);
		((org.webmacro.Context)cont).put("TaskLabel", taskLabel);


		String space =  language.isTaiwan() || language.isChina() ?  "" : " ";
		String rawProjName = proj.getProjBase().getProjName();
		// Both a doc holder project and the project named "cross_proj_doc_holder" (compared
		// ignoring case) show the localized doc base label instead of their raw name.
		boolean isDocCenter = proj.getProjBase().isDocHolder() || "cross_proj_doc_holder".equalsIgnoreCase(rawProjName);
		String projName = isDocCenter?rb.getString("wm.label.doc_base"):rawProjName;

		String subject  = "";
		if (emailSubject.length() == 0) {



			switch (sendCondition) {
				case 0:
					subject = rb.getString("msg.notify.new") + space +  rb.getString("msg.doc");
					break;
				case 1:
					subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.update") ;
					break;
				case 2:
					subject = rb.getString("msg.doc") + space + rb.getString("msg.notify.reload") ;
					break;
				case 3:
					subject = rb.getString("msg.doc");
					break;
				// Any other sendCondition leaves subject empty, so the result starts with the
				// separator, e.g. " Notify (Proj)".
				default:
					break;
			}

			subject += space + rb.getString("msg.notify") + " (" + projName + ")";
		} else {//subject has value
			subject = emailSubject;
		}

		// sendCondition 1 and 2 share "Documentation Updated". Any value outside 0 to 3 leaves the
		// fallback empty.
		String defaultSubject = "";

		switch (sendCondition) {
			case 0:
				defaultSubject = "New Documentation";
				break;
			case 1:
				defaultSubject = "Documentation Updated";
				break;
			case 2:
				defaultSubject = "Documentation Updated";
				break;
			case 3:
				defaultSubject = "Documentation Notification";
				break;
			default:
				break;
		}

		subject = this.computeEmailSubject(subject, defaultSubject);

		message = writeTemplateToString("mail/trigger_doc.wm", cont);

		if (log.isDebugEnabled())
			log.debug("emailDocTrigger generate message body " + message );

		return message;
	}

	@Override
	public String emailTopicTrigger(Company company, User user, Project proj, TopicBase topic,
									List	additionalConditionsList,
									String triggerDesc,
									String emailSubject,
									int sendCondition,
									HttpLanguage language) throws ServerException {
		String message;
		if (proj == null) {
			log.warn("emailTopic: topic " + topic.getTopicObjKey() + " has no project ");
			throw new ServerException("topic " + topic.getTopicObjKey() + " has no project ");
		}

		org.webmacro.Context cont = _wm.getContext();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb;
		if (user != null) {
			rb = user.getResourceBundle();
		} else {
			rb = company.getResourceBundle();

		}

		((org.webmacro.Context)cont).put("Application", this._app);
		((org.webmacro.Context)cont).put("AppConstants", this._appConstants);
		((org.webmacro.Context)cont).put("AppUtil",this._appUtil);
		((org.webmacro.Context)cont).put("WMHelper", this.wmHelper);

		String http = computeHttpUrl(domain);
		((org.webmacro.Context)cont).put("HTTP", http);
		String https = computeHttpsUrl(domain);
		((org.webmacro.Context)cont).put("HTTPS", https);

		if (user != null)
			TMWMUtil.setUser((org.webmacro.Context)cont, user);
		TMWMUtil.setResourceBundle((org.webmacro.Context)cont, rb);
		TMWMUtil.setCompany((org.webmacro.Context)cont, company);
		TMWMUtil.setLanguage((org.webmacro.Context)cont, language);
		TMWMUtil.setFormSetting((org.webmacro.Context)cont, new FormSetting());

		//put topic into context
		((org.webmacro.Context)cont).put("Topic", topic);

		((org.webmacro.Context)cont).put("Project", proj);

		((org.webmacro.Context)cont).put("sendCondition", Integer.valueOf(sendCondition));

		String space =  language.isTaiwan() || language.isChina() ?  "" : " ";

		((org.webmacro.Context)cont).put("triggerDesc",triggerDesc);

		ProjSda projSda = proj.getProjSda();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda();
		UdaDef udaDef = null;

		CtuDate dateUdaValue = new CtuDate(); //sda and uda
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();

		dateUdaValue.setToToday();
		String dateAttributeName = "";

		Condition firstAdditionalCondition = null;

		if (additionalConditionsList != null && additionalConditionsList.size() > 0) {
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);
		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForPda()){
			sdaDef = projSda.getSdaDef(1, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = sdaDef.getSdaName();
			if (sdaDef.getSdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(topic.getSdaValue(firstAdditionalCondition.getUdaRefNo())));
				} catch (Exception e) { //int value return error
				}
			}

		}

		if (firstAdditionalCondition !=null && firstAdditionalCondition.isAppliedForUda()){
			udaDef = projUda.getUdaDef(1, firstAdditionalCondition.getUdaRefNo());
			dateAttributeName = udaDef.getUdaName();
			if (udaDef.getUdaType() == 3 /*date*/) {
				try {
					dateUdaValue.setDate(Integer.parseInt(topic.getUdaValue(firstAdditionalCondition.getUdaRefNo())));
					// The flag is put into the context only after the value parses, so a template
					// sees it only for a UDA date that parsed.
					boolean projUdaDateAttributeFlag = true;
					((org.webmacro.Context)cont).put("projUdaDateAttributeFlag",projUdaDateAttributeFlag);
				} catch (Exception e) { //int value return error
				}
			}

		}

		((org.webmacro.Context)cont).put("dateUdaValue", dateUdaValue.toString());
		((org.webmacro.Context)cont).put("dateAttributeName", dateAttributeName);


		String topicLabel = proj.getProjBase().getTopicLabel();
		if (topicLabel == null || topicLabel.length() ==0) topicLabel = rb.getString("wm.label.topic");
		((org.webmacro.Context)cont).put("TopicLabel", topicLabel);

		String subject = "";
		if (emailSubject.length() == 0) {


			switch (sendCondition) {
				case 0:
					subject = rb.getString("msg.notify.new") + space + topicLabel;
					break;
				case 1:
					subject = topicLabel + space+ rb.getString("msg.notify.update") ;
					break;
				default:
					subject = topicLabel;
					break;
			}

			subject += space + rb.getString("msg.notify") + " (" +proj.getProjBase().getProjName() + ")";
		} else
			subject = emailSubject;

		// English fallback subject. Only 0 and 1 pick specific wording.
		String defaultSubject = "Topic Notification";

		switch (sendCondition) {
			case 0:
				defaultSubject = "New Topic";
				break;
			case 1:
				defaultSubject = "Topic Updated";
				break;
			default:
				break;
		}

		subject = this.computeEmailSubject(subject, defaultSubject);
		message = writeTemplateToString("mail/trigger_topic.wm", cont);

		if (log.isDebugEnabled())
			log.debug("emailTopicTrigger generated message body " + message);

		return message;
	}



	/**
	 * Returns true for any refNo other than 1007, 1010 and 2005. 1007 needs both project and task
	 * workflow, or Gantt. 1010 needs both workflows. 2005 needs only project workflow. For
	 * example, 1007 with workflow off and Gantt on returns true, and 1010 in the same state
	 * returns false.
	 */
	@Override
	public boolean isEnabledReceiverWithWorkflow(ProjectBase pb, int udaSet, int refNo) {
		boolean enable = true;
		boolean isProjectWorkflowEnabled = pb.isTaskFlowEnabled();
		boolean isTaskWorkflowEnabled = pb.isTaskFlowEnabled(udaSet);
		boolean isGanttEnabled = pb.isGanttEnabled();
		switch (refNo) {
			case 1007:
				if (!(isProjectWorkflowEnabled && isTaskWorkflowEnabled) && !isGanttEnabled) {
					enable = false;
				}
				break;
			case 1010:
				if (!(isProjectWorkflowEnabled && isTaskWorkflowEnabled)) {
					enable = false;
				}
				break;
			case 2005:
				if (!isProjectWorkflowEnabled) {
					enable = false;
				}
				break;
			default:
				break;
		}
		return enable;
	}

	@Override
	public void emailToDo(Company company, @Nullable ProjectBase proj, int objKey, ToDo toDo, boolean needToSendToDo)
			throws ServerException {
		// Each top-level call starts with a new, empty HashSet, so no state from an earlier call
		// carries over.
		emailToDo(company, proj, objKey, toDo, needToSendToDo, new HashSet<>());
	}

    @Override
    public void emailToDo(Company company, @Nullable ProjectBase proj, int objKey,
                          ToDo toDo, boolean needToSendToDo, Set<String> emailToSet) throws ServerException{
        CtuResourceBundle rb = company.getResourceBundle();
        HttpLanguage language = company.getHttpLanguage();
        int udaSet = AppUtil.convertToDoTypeToUdaSet(toDo.getToDoType());
        boolean isIssue = 18 == toDo.getToDoType();
        boolean isProject = false;
        int projObjKey = proj != null ? proj.getProjObjKey() : 0;
        Issue issue =null;
        if(isIssue){
            issue = marsIF.getIssue(objKey);
            List issueProcessList =marsIF.getIssueProcesses(projObjKey, issue.getIssueTypeKey());
            if(issueProcessList != null && !issueProcessList.isEmpty()){
                // Every issue process whose key matches the issue's process is checked. Any one
                // that disables notification stops the whole call before recipients are looked up.
                for(IssueProcess ip : (List<IssueProcess>)issueProcessList){
                    if(ip.getProcessKey() == issue.getProcessKey()){
                        if(!ip.sendEmailNotify()) {
                            log.warn("issue process disable send email notify");
                            return;
                        }
                    }
                }
            }
        }else{
            ProcessInstance processInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), toDo.getProcessInstanceKey());
            List projProcessList = taskFlowIF.loadProjProcesses(company.getCompanyKey(), projObjKey, udaSet);
            if(projProcessList != null && projProcessList.size() > 0){
                // Only the first project process is checked. If its process key differs from the
                // instance's, no setting applies and the mail goes out.
                ProjProcess projProcess = (ProjProcess)projProcessList.get(0);
                if(projProcess.getProcessKey() == processInstance.getProcessKey()){
                    if(!projProcess.needToSendEmailNotification()) {
                        log.warn("issue process no send email notify");
                        return;
                    }
                }
            }
        }

        // Recipients come from the to-do owners only when the caller gave none. Owner addresses
        // are trimmed, blanks are dropped, and the set removes duplicates.
        Set emailToList = new HashSet();
        if (emailToSet.isEmpty()) {
            List toDoOwnerList = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), objKey, toDo.getObjType());
            for (UserBrief toDoOwner : (List<UserBrief>) toDoOwnerList) {
                String email = toDoOwner.getEmail();
                if (email != null) {
                    email = email.trim();
                    if (!email.isEmpty()) {
                        emailToList.add(email);
                    }
                }
            }
        } else {
            // A non-empty caller set is used as given, without trimming or copying, so blank
            // entries reach the join below. `emailToSet` must not be null, since `isEmpty()` is
            // called on it first.
            emailToList = emailToSet;
        }

        if(emailToList.isEmpty()) return;

        // Join order follows set iteration, not owner order. For example, {"a@x", "b@y"} may
        // become "b@y, a@x".
        StringBuilder emailTo = new StringBuilder();

        // join the addresses with ", "
        Iterator emailToListIt = emailToList.iterator();
        while (emailToListIt.hasNext()) {
            String email = (String) emailToListIt.next();
            emailTo.append(email);

            if (emailToListIt.hasNext())
                emailTo.append(", ");
        }

        // This can still be blank when the caller's set holds only whitespace, e.g. {" "} joins to
        // " ". Returning here keeps a mail with no usable recipient from being rendered or sent.
        if (emailTo.toString().trim().isEmpty()) {
            log.info("email emailToDo in email notification: no mail sent! email List is empty.");
            return;
        }

        HashMap processParams = getProcessDataForToDo(toDo, company);
        Context cont = _wm.getContext();

        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil",_appUtil);
        cont.put("WMHelper",wmHelper);

        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);

        String https = computeHttpsUrl(domain);
        cont.put("HTTPS",https);

        cont.put("ToDoUser",processParams.get("ToDoUser"));
        cont.put("Action",processParams.get("Action"));
        cont.put("CurrentState",processParams.get("CurrentState"));
        cont.put("deadline",processParams.get("deadline"));
        cont.put("task", processParams.get("task"));
        cont.put("topic", processParams.get("topic"));
        cont.put("doc", processParams.get("doc"));
        cont.put("issue", processParams.get("issue"));
        cont.put("marsAction", processParams.get("marsAction"));
        cont.put("scheduleDraft", processParams.get("scheduleDraft"));
        cont.put("earliestScLog", processParams.get("earliestScLog"));
        cont.put("processInstance", processParams.get("processInstance"));

        if(isIssue){
            cont.put("parentObjInfo",getIssueParentObjInfo("issue", company.getCompanyKey(), objKey, rb));
            JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(),company);
            cont.put("SignatureRecords", signatureRecords);
        }

        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());

        cont.put("Project", proj);
        cont.put("toDo", toDo);

        // Taiwan and China languages use no separator between words in the template. Other
        // languages use a single space.
        String space = language.isTaiwan()||language.isChina()? "":" ";
        cont.put("space",space);

        String showToDoType = "";
        List projectBaseList = new LinkedList();
        projectBaseList.add(proj);
        // Keys are "<projObjKey>_<n>": with project key 42, type 12 reads "42_2" and type 17 reads
        // "42_7". Types 1 and 26 (task) both read "42_1".
        HashMap projToTaskLabelMap = projectIF.makeProjKeyAndUdaSetToUdaLabelMap(projectBaseList, rb);
        Map counterSignObj = new HashMap();
        boolean isCounterSign = false;
        // Types 1, 12, 13, 14, 16, 17 and the task branch of 26 dereference `proj`, so `proj` must
        // be non-null for those to-do types even though the parameter is nullable.
        if (1 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_1");
        } else if (12 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_2");
        } else if (13 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_3");
        } else if (14 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_4");
        } else if (16 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_6");
        } else if (17 == toDo.getToDoType()) {
            showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_7");
        } else if (4 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.to_do_personal");
        } else if (5 == toDo.getToDoType()) {
            showToDoType = rb.getString("msg.doc");
        } else if (6 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.topic");
        } else if (7 == toDo.getToDoType()) {
            isProject = true;
            showToDoType = rb.getString("wm.label.event_project");
        } else if (8 == toDo.getToDoType()) {
            ProcessInstance pi = taskFlowIF.loadProcessInstance(company.getCompanyKey(), toDo.getProcessInstanceKey());
            showToDoType = pi.getProcessName();
        } else if (9 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.baseline");
        } else if (10 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.email_schedule_check");
        } else if (18 == toDo.getToDoType()) {
            // This uses the issue loaded at the top for type 18. Originator type 24 also loads its
            // doc delivery to choose inbound ("I") or outbound.
            switch (issue.getOriginatorType()) {
                case 3:
                    showToDoType = rb.getString("wm.label.task");
                    break;
                case 6:
                    showToDoType = rb.getString("wm.label.document");
                    break;
                case 24:
                    DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), issue.getOriginatorKey());
                    if (docDelivery.getType().equals("I"))
                        showToDoType = rb.getString("wm.label.doc_delivery.inbound");
                    else
                        showToDoType = rb.getString("wm.label.doc_delivery.outbound");
                    break;
                default:
                    showToDoType = rb.getString("wm.label.mars_issue");
            }


        } else if (23 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.issue_action");
        } else if (27 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.doc_delivery.inbound");
        } else if (28 == toDo.getToDoType()) {
            showToDoType = rb.getString("wm.label.doc_delivery.outbound");
        } else if (26 == toDo.getToDoType()) {
            isCounterSign = true;
            // The to-do's own object key is used as the counter-sign key. If none is found, the
            // label stays empty and falls back to the task label below.
            ProcessCounterSign processCounterSign= taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(),toDo.getObjKey(),"");
            if(processCounterSign != null){
                String objType = "";
                if(processCounterSign.getCounterSignObjType().equals("T")){
                    objType = "task";
                    showToDoType = (String) projToTaskLabelMap.get(proj.getProjObjKey() + "_1");
                    counterSignObj.put("type", "T");
                    counterSignObj.put("showType", rb.getString("wm.label.task_level_1"));
                    counterSignObj.put("objKey", String.valueOf(processCounterSign.getCounterSignObjKey()));
                }else if(processCounterSign.getCounterSignObjType().equals("I")){
                    objType = "issue";
                    counterSignObj.put("showType", rb.getString("label.issue"));
                    counterSignObj.put("type", "I");
                    counterSignObj.put("objKey", String.valueOf(processCounterSign.getCounterSignObjKey()));
                    // `issue` is replaced by the counter-sign target issue. From here on the label
                    // and signature records describe that target, not `objKey`.
                    issue = marsIF.getIssue(processCounterSign.getTargetObjKey());
                    switch (issue.getOriginatorType()) {
                        case 3:
                            showToDoType = rb.getString("wm.label.task");
                            break;
                        case 6:
                            showToDoType = rb.getString("wm.label.document");
                            break;
                        case 24:
                            DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), issue.getOriginatorKey());
                            if (docDelivery.getType().equals("I"))
                                showToDoType = rb.getString("wm.label.doc_delivery.inbound");
                            else
                                showToDoType = rb.getString("wm.label.doc_delivery.outbound");
                            break;
                        default:
                            showToDoType = rb.getString("wm.label.mars_issue");
                    }

                    JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(),company);
                    cont.put("SignatureRecords", signatureRecords);
                }
                String originObjExecutor = "";
                // `parentObjInfo` and the original executor are set only when a to-do exists for
                // the target object. For a counter-sign type other than "T" or "I", `objType`
                // stays "".
                ToDo parentObjToDo = taskFlowIF.getToDoByProjObj(projObjKey, processCounterSign.getTargetObjKey(),processCounterSign.getTargetProcessInstanceKey(),processCounterSign.getTargetStateInstanceKey(),"");
                if(parentObjToDo != null) {
                    originObjExecutor = parentObjToDo.getNextInCharge();
                    counterSignObj.put("originObjExecutor", originObjExecutor);
                    cont.put("parentObjInfo",getIssueParentObjInfo(objType, company.getCompanyKey(), processCounterSign.getTargetObjKey(), rb));
                }

                String counterSignList = taskFlowIF.getCounterSignDisplay(processCounterSign.getCounterSignObjKey());
                cont.put("counterSignList", counterSignList);
            }

        }
        // This is the fallback for types whose lookup yielded nothing. It labels the mail as a
        // task and logs the whole label map for diagnosis. Types 4 and 5 are excluded from the
        // fallback.
        if ((4 != toDo.getToDoType()) && (5 != toDo.getToDoType()) && showToDoType.length() == 0) {
            showToDoType = rb.getString("wm.label.task");
            log.warn("~accident~ getToDoType failed ! projToTaskLabelMap:" + projToTaskLabelMap);
        }
        cont.put("isCounterSign", isCounterSign);
        cont.put("counterSignObjMap",counterSignObj);
        String projName = "";
        if (proj != null) {
            // Documents outside a project show the doc-base label as the project name. The to-do
            // object itself is changed, so the caller sees the new name too.
            if (proj.isDocHolder()) {
                projName = rb.getString("wm.label.doc_base");
                toDo.setProjName(rb.getString("wm.label.doc_base"));
                cont.put("toDo", toDo);
            } else {
                projName = proj.getProjName();
            }
        }

        String value1 = showToDoType;
        String value2 = projName;
        String value3 = toDo.getSummary();
        String value4 = (String) processParams.get("CurrentState");

        // This only shapes the subject line. Type 7 drops the summary, and types 9 and 10 replace
        // it with fixed labels.
        switch (toDo.getToDoType()) {
            case 5:
                if (proj != null && proj.isDocHolder()) {
                    value2 = rb.getString("wm.label.doc_base");
                }
                break;
            case 7:
                value3 = "";
                break;
            case 9:
                value3 = rb.getString("wm.label.base_line_check");
                break;
            case 10:
                value3 = rb.getString("wm.label.email_schedule_check");
                break;
            default:
                break;
        }

        String subject = computeEmailSubject(
                ToDoSubjectUtil.getToDoSubject(rb, value1, value2, value3, value4, isProject, isCounterSign),
                "Notification");
        putBiaTitle(cont, company, rb);
        String message = writeTemplateToString("mail/to_do.wm", cont);
        // The body is rendered even when `needToSendToDo` is false. Only the sending step below is
        // gated by that flag.
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

        try {
            if (needToSendToDo && emailTo.length() > 0) {
                // All addresses go as one comma-separated string in the third field, with the
                // first field left empty.
                MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailTo.toString());
                mailDebugLog(receiverInfo, "email ToDo notification", _app.getSystemEmailID(), subject, message);

                // Only the subject is converted with `toHTMLAscii` here. The body is already HTML
                // from the template.
                Mailer.sendHtmlMail(_app.getSystemEmailID(), "",
                        receiverInfo, StringUtil.toHTMLAscii(subject), message);
            }
        } catch (Exception e) {
            // Any failure, including a render-free mail error, is logged with its cause and
            // rethrown as a `ServerException` that carries only the message.
            log.warn("Notifier failed to email ToDo due to ", e);
            throw new ServerException("Notifier failed to email ToDo");
        }
    }

    @Override
    public void emailForgetPassword(Company company, User userForgotPassword, String newPassword,boolean isHttps)
            throws ServerException, MessagingException {

        if (!userForgotPassword.hasActiveEmail()) {
            String msg = "User:" + userForgotPassword.getUserID() + " has no active email!";
            log.warn(msg);
            throw new ServerException(msg);
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        HttpLanguage language = userForgotPassword.getLanguage();
        CtuResourceBundle rb = userForgotPassword.getResourceBundle();
        computeHttpUrl(domain);
        String https =computeHttpsUrl(domain);

        Context cont = _wm.getContext();
        TMWMUtil.setDomain(cont, domain);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());
        TMWMUtil.setResourceBundle(cont, rb);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil",_appUtil);
        cont.put("WMHelper",wmHelper);
        TMWMUtil.setCHTTP(cont, https);
        cont.put("NewPassword", newPassword);
        log.debug("Forget Password: new password generated");

        String message = writeTemplateToString("mail/forget_password.wm", cont);
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
        String title = "";
        // The subject is prefixed with the company header, or with the company name when the
        // header is empty.
        if(!company.getCompanyHeader().equals("")){
            title = company.getCompanyHeader();
        }else{
            title = company.getCompanyName();
        }
        String subject = computeEmailSubject(title+" "+rb.getString("wm.label.login_forget_password.mail_subject"),
                "EZ Teamwork Password Change Notice");

        try {
            MailRecipientInfo receiverInfo = new MailRecipientInfo(
                    userForgotPassword.getActiveEmail(), null,null);

            mailDebugLog(receiverInfo, "email forget password notification", _app.getSystemEmailID(), subject, message);
            Mailer.sendHtmlMail(_app.getSystemEmailID(), "",
                    receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier forget password failed to email post due to ", e);
            // A `MessagingException` is rethrown unchanged so callers can tell mail-transport
            // failures apart. Anything else is wrapped with its cause.
            if (e instanceof MessagingException) {
                throw (MessagingException) e;
            } else {
                throw new ServerException(e);
            }
        }

    }


    @Override
    public void computeTaskFlowChangeRecipient(Company company,int projectKey, int objKey,int udaSet,StateInstance stateInstance, Set<String> emails, Set<Integer> userKeys)
            throws ServerException {

        if (stateInstance == null)
            return;

        Issue issue = null;

        // Only uda set 103 loads an issue. The manager, supervisor and related-owner rules below
        // apply only when an issue is loaded.
        if (udaSet == 103){
            issue = marsIF.getIssue(objKey);
        }
        if(stateInstance.toNotifyProjManagers()
                || stateInstance.toNotifyProjWorkers()
                || stateInstance.toNotifyProjBrowsers())  {
            computeChangeTaskFlowStateForProjectTeam(company,projectKey, stateInstance, emails, userKeys);
        }

        if (stateInstance.toNotifyOwner() || stateInstance.toNotifyProjOwner())
            computeChangeTaskFlowStateByOwner(company, projectKey, objKey, udaSet, stateInstance.toNotifyProjOwner(), stateInstance.toNotifyOwner(), emails, userKeys);

        if(stateInstance.toNotifyOrgSupervisor()) {
            computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(company, stateInstance.getOrgObjKeysForOrgSupervisors(), emails, userKeys);
        }

        if (stateInstance.toNotifyStateStarter() || stateInstance.toNotifyAllExecutor()) {
            computeChangeTaskFlowStateExecutor(company, stateInstance.getProcessInstanceKey(),
                    stateInstance.toNotifyAllExecutor(), stateInstance.toNotifyStateStarter(), emails, userKeys);
        }
        if(stateInstance.toNotifyManager() && issue != null){
            User manager=userIF.getUserByUserKey(company, issue.getManagerKey());
            if(manager != null){
                if(manager.hasActiveEmail())
                    emails.add(manager.getActiveEmail());

                // The manager's key is recorded even when the manager has no active email.
                userKeys.add(manager.getUserKey());
            }
        }
        if(stateInstance.toNotifyManagerSupervisor() && issue!=null){//Issue manager's supervisors.
            addUserSupervisorsMailToEmailList(company, issue.getManagerKey(), emails, userKeys);
        }
        if(stateInstance.toNotifyOwnerSupervisor() && issue!=null) {//Issue owner's supervisors.
            addUserSupervisorsMailToEmailList(company, issue.getOwnerKey(), emails, userKeys);
        }
        if(stateInstance.toNotifyRelatedProjectItemOwner() && issue!=null) {//notify related project item owner
            // This defaults to the issue manager. For project issues it uses the parent object's
            // owner instead, and keys of 0 or less are skipped.
            int ownerKey = issue.getManagerKey();
            if(issue.isProjIssue()){
                ownerKey = issue.getParentObjOwnerKey();
            }
            if(ownerKey > 0){
                User owner = userIF.getUserByUserKey(company, ownerKey);
                // Unlike the manager, this owner's key is recorded only when the owner has an
                // active email.
                if(owner!=null && owner.hasActiveEmail()){
                    if(owner.hasActiveEmail())
                        emails.add(owner.getActiveEmail());

                    userKeys.add(owner.getUserKey());
                }
            }
        }
        // Org-member and doc-admin notification are chosen by the letters "q" and "z" in the
        // state's `emailTo` string, not by dedicated flags.
        boolean toNotifyOrgMember = emailToContains(stateInstance.getEmailTo(),"q");
        boolean toNotifyDocAdmin = emailToContains(stateInstance.getEmailTo(),"z");

        if(toNotifyOrgMember){
            computeChangeTaskFlowStateByMemberOfOrg(company, stateInstance.getOrgObjKeysForOrgMembers(), emails, userKeys);
        }

        if(toNotifyDocAdmin){
            computeChangeTaskFlowStateByDocAdmin(company, emails, userKeys);
        }
    }

    @Override
    public String computeMarsIssueChangedEmailEmailToList(final Company company, final User user, Issue issue, String emailTo,
                                                          String extraEmailTo, String hiddenExtraEmailTo) throws ServerException {
        // A set is used so that a person reached through several flags is mailed once. The joined
        // order is not the order in which recipients were added.
        Set<String> emails = new HashSet<>();
        // Both emailTo and extraEmailTo must be non-null. If either is null, no recipient is
        // collected, not even the extra addresses.
        if (emailTo != null && extraEmailTo != null) {
            // String.valueOf(4) is the flag "4", meaning the acting user.
            boolean toSelf = emailToContains(emailTo, String.valueOf(4));
            boolean toNotifyOwner = emailToContains(emailTo, "i");
            boolean toIssueManager = emailToContains(emailTo, "7");
            boolean toIssueManagerDirector = emailToContains(emailTo, "8");
            boolean toObjOwnerDirector = emailToContains(emailTo, "a");
            boolean toRelatedProjectItemOwner = emailToContains(emailTo, "v");

            // A null acting user simply skips the self recipient.
            if (toSelf && user != null && user.hasActiveEmail()) {
                emails.add(user.getActiveEmail());
            }
            if (toNotifyOwner) {
                User su = userIF.getUserByUserKey(company, issue.getOwnerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toIssueManager) {
                User su = userIF.getUserByUserKey(company, issue.getManagerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toIssueManagerDirector) {
                User manager = userIF.getUserByUserKey(company, issue.getManagerKey());
                for (int supervisorKey : manager.getImmediateSupervisorKeys()) {
                    User su = userIF.getUserByUserKey(company, supervisorKey);
                    if (su != null && su.hasActiveEmail()) {
                        emails.add(su.getActiveEmail());
                    }
                }
            }
            if (toObjOwnerDirector) {
                User owner = userIF.getUserByUserKey(company, issue.getOwnerKey());
                for (int supervisorKey : owner.getImmediateSupervisorKeys()) {
                    User su = userIF.getUserByUserKey(company, supervisorKey);
                    if (su != null && su.hasActiveEmail()) {
                        emails.add(su.getActiveEmail());
                    }
                }
            }
            if (toRelatedProjectItemOwner) {
                int ownerKey = 0;
                // An issue with no root object has no parent item, so its manager stands in as the
                // related item owner.
                if (issue.getRootObjKey() <= 0) {
                    ownerKey = issue.getManagerKey();
                } else {
                    ownerKey = issue.getParentObjOwnerKey();
                }

                User su = userIF.getUserByUserKey(company, ownerKey);
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            // Hidden extra addresses are merged into the visible extras before splitting on
            // commas. Duplicates of role recipients collapse in the set.
            extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
            emails.addAll(CtuUtil.makeTokens(extraEmailTo, ","));
        }
        return CtuUtil.joinTokens(emails, ",");
    }

    @Override
    public String computeMarsActionEmailToList(final Company company, final User user, Issue issue, Action action, String emailTo,
                                               String extraEmailTo, String hiddenExtraEmailTo) throws ServerException {
        Set<String> emails = new HashSet<>();
        if (emailTo != null && extraEmailTo != null) {
            // The action flags "5" and "6" are the action owner and their supervisors; "9" and "3"
            // are the issue owner and their supervisors.
            boolean toSelf = emailToContains(emailTo, String.valueOf(4));
            boolean toActionOwner = emailToContains(emailTo, "5");
            boolean toActionOwnerSupervisor = emailToContains(emailTo, "6");
            boolean toIssueOwner = emailToContains(emailTo, "9");
            boolean toIssueOwnerSupervisor = emailToContains(emailTo, "3");

            if (toSelf && user != null && user.hasActiveEmail()) {
                emails.add(user.getActiveEmail());
            }
            if (toActionOwner) {
                User su = userIF.getUserByUserKey(company, action.getOwnerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toActionOwnerSupervisor) {
                User su = userIF.getUserByUserKey(company, action.getOwnerKey());
                for (int supervisorKey : su.getImmediateSupervisorKeys()) {
                    User eachSu = userIF.getUserByUserKey(company, supervisorKey);
                    if (eachSu != null && eachSu.hasActiveEmail()) {
                        emails.add(eachSu.getActiveEmail());
                    }
                }
            }
            if (toIssueOwner) {
                User su = userIF.getUserByUserKey(company, issue.getOwnerKey());
                if (su != null && su.hasActiveEmail()) {
                    emails.add(su.getActiveEmail());
                }
            }
            if (toIssueOwnerSupervisor) {
                User su = userIF.getUserByUserKey(company, issue.getOwnerKey());
                for (int supervisorKey : su.getImmediateSupervisorKeys()) {
                    User eachSu = userIF.getUserByUserKey(company, supervisorKey);
                    if (eachSu != null && eachSu.hasActiveEmail()) {
                        emails.add(eachSu.getActiveEmail());
                    }
                }
            }
            // Hidden extra addresses are merged into the visible extras before splitting on
            // commas. Duplicates of role recipients collapse in the set.
            extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
            emails.addAll(CtuUtil.makeTokens(extraEmailTo, ","));
        }
        return CtuUtil.joinTokens(emails, ",");
    }

    /**
     * Collects active, unsuspended users whose comma-separated role list contains exactly
     * "doc_delivery_admin". Any exception is logged and swallowed, so the caller keeps whatever
     * was added before the failure.
     */
    @Override
    public void computeChangeTaskFlowStateByDocDeliveryAdmin(final Company company, Set<String> emails, Set<Integer> userKeys) {
        try {
            List<User> allUsers = userIF.getUsersByCompany(company);
            for (User u : allUsers) {
                if (u.getUserRoles() != null && !u.isSuspended() && u.isActive()) {
                    // Role names are matched whole and as split, so a role written with
                    // surrounding spaces does not match.
                    List<String> roles = Arrays.stream(u.getUserRoles().split(",")).collect(Collectors.toList());
                    if (roles.contains("doc_delivery_admin")) {
                        if (u.hasActiveEmail()) {
                            emails.add(u.getActiveEmail());
                        }
                        userKeys.add(u.getUserKey());
                    }
                }
            }
        } catch (Exception e) {
            log.error("fail to compute doc delivery admins email list", e);
        }
    }

    /**
     * Each recipient class is one character in emailTo. "E" (doc delivery admins) and "e" (project
     * owner) are distinct flags.
     */
    @Override
    public void computeTaskFlowChangeEmailByEmailTo(final Company company, final int projectKey, final String emailToOrgObjKeys,
                                                    int processInstanceKey, int objKey, int udaSet, String emailTo, Set<String> emails,
                                                    Set<Integer> userKeys) throws ServerException {
        boolean toNotifyOwner = emailToContains(emailTo, "i");
        boolean toNotifyDocCreator = emailToContains(emailTo, "c");
        boolean toNotifyProjOwner = emailToContains(emailTo, "e");
        boolean toNotifyOrgSupervisor = emailToContains(emailTo, "o");
        boolean toNotifyStateStarter = emailToContains(emailTo, "j");
        boolean toNotifyAllExecutor = emailToContains(emailTo, "n");
        boolean toNotifyOrgMember = emailToContains(emailTo, "q");
        boolean toNotifyDocAdmin = emailToContains(emailTo, "z");
        boolean toIssueManager = emailToContains(emailTo, "7");
        boolean toIssueManagerDirector = emailToContains(emailTo, "8");
        boolean toObjOwnerDirector = emailToContains(emailTo, "a");
        boolean toRelatedProjectItemOwner = emailToContains(emailTo, "v");
        boolean toDocDeliveryManager = emailToContains(emailTo, "E");

        if (toNotifyOwner || toNotifyProjOwner || toNotifyDocCreator) {
            this.computeChangeTaskFlowStateByOwner(company, projectKey, objKey, udaSet,
                    toNotifyProjOwner, toNotifyOwner, emails, userKeys);
        }
        if (toNotifyOrgSupervisor) {
            this.computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(company, emailToOrgObjKeys, emails, userKeys);
        }
        if (toNotifyAllExecutor || toNotifyStateStarter) {
            this.computeChangeTaskFlowStateExecutor(company, processInstanceKey, toNotifyAllExecutor,
                    toNotifyStateStarter, emails, userKeys);
        }
        // Issue-specific recipients
        if (udaSet == 103) {
            Issue issue = this.marsIF.getIssue(objKey);
            if (toIssueManager) {
                User manager = this.userIF.getUserByUserKey(company, issue.getManagerKey());
                if (manager != null) {
                    if (manager.hasActiveEmail()) {
                        emails.add(manager.getActiveEmail());
                    }
                    // The user key is recorded even when the user has no active email, so userKeys
                    // can be larger than emails.
                    userKeys.add(manager.getUserKey());
                }
            }

            if (toIssueManagerDirector) {
                this.addUserSupervisorsMailToEmailList(company, issue.getManagerKey(), emails, userKeys);
            }

            if (toObjOwnerDirector) {
                this.addUserSupervisorsMailToEmailList(company, issue.getOwnerKey(), emails, userKeys);
            }

            if (toRelatedProjectItemOwner) {
                int ownerKey = 0;
                if (issue.getRootObjKey() <= 0) {
                    ownerKey = issue.getManagerKey();
                } else {
                    ownerKey = issue.getParentObjOwnerKey();
                }
                // A non-positive owner key skips the lookup entirely.
                if (ownerKey > 0) {
                    User owner = this.userIF.getUserByUserKey(company, ownerKey);
                    if (owner != null) {
                        if (owner.hasActiveEmail()) {
                            emails.add(owner.getActiveEmail());
                        }
                        userKeys.add(owner.getUserKey());
                    }
                }
            }
        }
        if (toNotifyOrgMember) {
            this.computeChangeTaskFlowStateByMemberOfOrg(company, emailToOrgObjKeys, emails, userKeys);
        }
        if (toNotifyDocAdmin) {
            this.computeChangeTaskFlowStateByDocAdmin(company, emails, userKeys);
        }
        if (toDocDeliveryManager) {
            this.computeChangeTaskFlowStateByDocDeliveryAdmin(company, emails, userKeys);
        }
    }

    /**
     * Owner addresses are appended directly, each followed by a comma. Supervisor addresses go
     * through a set first and then get one trailing comma, even when the set is empty. The
     * userKeys collected here are discarded.
     */
    @Deprecated
    private void computeActionFlowChangeEmailByEmailTo(final Company company, String emailTo, StringBuilder emailList, Action action) throws ServerException {
        if (emailToContains(emailTo, "9")) {
            User u = this.userIF.getUserByUserKey(company, action.getIssueOwnerKey());
            if (u != null && u.hasActiveEmail()) {
                emailList.append(u.getActiveEmail()).append(",");
            }
        }

        Set<String> emails = new HashSet<>();
        Set<Integer> userKeys = new HashSet<>();
        if (emailToContains(emailTo, "3")) {
            this.addUserSupervisorsMailToEmailList(company, action.getIssueOwnerKey(), emails, userKeys);
        }

        if (emailToContains(emailTo, "5")) {
            User u = this.userIF.getUserByUserKey(company, action.getOwnerKey());
            if (u != null && u.hasActiveEmail()) {
                emailList.append(u.getActiveEmail()).append(",");
            }
        }

        if (emailToContains(emailTo, "6")) {
            this.addUserSupervisorsMailToEmailList(company, action.getOwnerKey(), emails, userKeys);
        }
        emailList.append(String.join(",", emails)).append(",");
    }

    @Override
    public void addUserSupervisorsMailToEmailList(Company company, int userKey, Set<String> emails,
                                                  Set<Integer> userKeys) throws ServerException {
        // An unknown user adds nothing. Supervisors are one level up only.
        User user = this.userIF.getUserByUserKey(company, userKey);
        if (user != null) {
            for (Integer supervisorKey : user.getImmediateSupervisorKeys()) {
                User su = this.userIF.getUserByUserKey(company, supervisorKey);
                if (su != null) {
                    if (su.hasActiveEmail()) {
                        emails.add(su.getActiveEmail());
                    }
                    userKeys.add(su.getUserKey());
                }
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateForProjectTeam(final Company company, final int projectKey, StateInstance stateInstance,
                                                         Set<String> emails, Set<Integer> userKeys) throws ServerException {
        ProjTeam projTeam = this.projectIF.getProjTeam(company, projectKey);
        // notify, lists and tags are parallel by index: 0 is managers ("m"), 1 is workers ("w")
        // and 2 is browsers ("b"). Reordering one of them without the others sends mail to the
        // wrong role.
        boolean[] notify = {stateInstance.toNotifyProjManagers(), stateInstance.toNotifyProjWorkers(), stateInstance.toNotifyProjBrowsers()};
        List<List<String>> lists = List.of(CtuUtil.makeTokens(stateInstance.getOrgObjKeysForProjMgrs(), ","),
                CtuUtil.makeTokens(stateInstance.getOrgObjKeysForProjWorkers(), ","),
                CtuUtil.makeTokens(stateInstance.getOrgObjKeysForProjBrowsers(), ","));
        List<String> tags = List.of("m", "w", "b");
        // The bound 3 must match the length of notify, lists and tags.
        for(int i = 0; i  < 3; i++) {
            if (notify[i]) {
                List<String> list = lists.get(i);
                for (User u : projTeam.getUsersByPRole(tags.get(i))) {
                    // An empty org filter means every team member with this role is notified.
                    // Otherwise only members whose org key appears in it are notified; for
                    // example, a filter of "12,15" keeps a user in org 15 and drops one in org 7.
                    if (list.size() == 0) {
                        if (u.hasActiveEmail()) {
                            emails.add(u.getActiveEmail());
                        }
                        userKeys.add(u.getUserKey());
                    } else {
                        if (list.contains("" + u.getOrgKey())) {
                            if (u.hasActiveEmail()) {
                                emails.add(u.getActiveEmail());
                            }
                            userKeys.add(u.getUserKey());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateByOwner(final Company company, final int projKey, final int objKey, final int udaSet,
                                                  final boolean toNotifyProjOwner, final boolean toNotifyOwner,
                                                  final Set<String> emails, final Set<Integer> userKeys) throws ServerException {

        // The udaSet is mapped to an object type. Each case loads that object and takes its owner:
        // a project, topic, task, the doc's creator, or an issue. Unknown types leave user null,
        // so nobody is added.
        int objType = AppUtil.convertUdaSetToObjType(udaSet);
        User user = null;
        ProjectBase mailProj = null;
        String email = null;
        if (toNotifyOwner) {
            switch (objType) {
                case 1:
                    mailProj = projectIF.getProjectBase(company.getCompanyKey(), projKey);
                    if (mailProj != null) {
                        user = userIF.getUserByUserKey(company, mailProj.getProjOwnerKey());
                    }
                    break;
                case 2:
                    TopicBase topicBase = topicIF.getTopicBase(company.getCompanyKey(), objKey);
                    if (topicBase != null) {
                        user = userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey());
                    }
                    break;
                case 3:
                    TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
                    if (taskBase != null) {
                        user = userIF.getUserByUserKey(company, taskBase.getTaskOwnerKey());
                    }
                    break;
                case 6:
                    Doc doc = docIF.getDoc(company, objKey);
                    if (doc != null) {
                        user = userIF.getUserByUserKey(company, doc.getCreatedBy());
                    }
                    break;
                case 8:
                    ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), projKey, objKey, true);
                    if (sd != null) {
                        // A schedule draft is resolved through its own project key, not through
                        // projKey.
                        mailProj = projectIF.getProjectBase(company.getCompanyKey(), sd.getProjObjKey());
                        if (mailProj != null) {
                            user = userIF.getUserByUserKey(company, mailProj.getProjOwnerKey());
                        }
                    }
                    break;
                case 10:
                    Issue issue = this.marsIF.getIssue(objKey);
                    if (issue != null) {
                        user = this.userIF.getUserByUserKey(company, issue.getOwnerKey());
                    }
                    break;
                default:
                    break;
            }

            // Unlike the other collectors, this checks archived status and reads getEmail rather
            // than the active email.
            if (user != null && !user.isArchived()) {
                email = user.getEmail();
                if (email != null && !email.isEmpty()) {
                    emails.add(email);
                }
                userKeys.add(user.getUserKey());
            }
        }
        // The project owner may be the same user already added as object owner. The sets keep one
        // copy.
        if (toNotifyProjOwner) {
            mailProj = projectIF.getProjectBase(company.getCompanyKey(), projKey);
            if (mailProj != null) {
                user = userIF.getUserByUserKey(company, mailProj.getProjOwnerKey());
                if (user != null && !user.isArchived()) {
                    email = user.getEmail();
                    if (email != null && !email.isEmpty()) {
                        emails.add(email);
                    }
                    userKeys.add(user.getUserKey());
                }
            }
        }
    }

    protected void computeOwnerEmailList(ProjectBase proj, final Company company,
                                         final int udaSet, final int projKey, final int objKey,
                                         List<String> ownerEmailsList, Set<Integer> userKeys) throws ServerException {
        // An issue (udaSet 103) always gets its owner computed, even when proj is null. Other
        // objects need task flow enabled for their udaSet, or Gantt enabled with udaSet 0. Only
        // the object owner is asked for, never the project owner.
        if ((proj != null && proj.isTaskFlowEnabled(udaSet)) ||
                (proj != null && proj.isGanttEnabled() && udaSet == 0) || (udaSet == 103)) {
            Set<String> emails = new HashSet<>();
            computeChangeTaskFlowStateByOwner(company, projKey, objKey, udaSet,
                    false, true, emails, userKeys);
            ownerEmailsList.addAll(emails);
        }
    }

    @Override
    public void computeChangeTaskFlowStateByMemberOfOrg(final Company company, final String orgKeys, Set<String> emails,
                                                        Set<Integer> userKeys) throws ServerException {
        // A null or empty org list leaves both sets untouched.
        if ((orgKeys == null) || (orgKeys.equals(""))) {
            return;
        }

        List orgKeysList = CtuUtil.makeTokens(orgKeys, ",");
        Iterator orgKeysIterator = orgKeysList.iterator();
        int orgKey;
        while (orgKeysIterator.hasNext()) {
            String orgKeyString = (String) orgKeysIterator.next();
            // Every token must be an integer. Otherwise NumberFormatException leaves the method,
            // and the sets keep the orgs processed so far.
            orgKey = Integer.parseInt(orgKeyString);
            List allUserList;
            // Org key 0 means personnel not assigned to a department.
            if (orgKey == 0) {
                allUserList = resourceIF.getIndependentPersonnels(company.getCompanyKey(), 0, false);
                if (allUserList != null && allUserList.size() > 0) {
                    Iterator iter = allUserList.iterator();
                    while (iter.hasNext()) {
                        UserBrief aUserBrief = (UserBrief) iter.next();
                        // Blank addresses are skipped, but the address is stored untrimmed.
                        if ((aUserBrief.getEmail() != null) && (!aUserBrief.getEmail().trim().equals(""))) {
                            emails.add(aUserBrief.getEmail());
                        }
                        userKeys.add(aUserBrief.getUserKey());
                    }
                }
            } else {
                allUserList = userIF.loadUsersByOrgObjKey(company.getCompanyKey(), orgKey);
                if (allUserList != null && allUserList.size() > 0) {
                    Iterator iter = allUserList.iterator();
                    while (iter.hasNext()) {
                        User aUser = (User) iter.next();
                        if ((aUser.getEmail() != null) && (!aUser.getEmail().trim().equals(""))) {
                            emails.add(aUser.getEmail());
                        }
                        userKeys.add(aUser.getUserKey());
                    }
                }
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateByDocAdmin(final Company company, Set<String> emails,
                                                     Set<Integer> userKeys) throws ServerException {
        //get the email addresses of doc admin users.
        List docAdminList = userIF.loadDocAdmins(company);

        // Doc admins are added without any archived or active check.
        if (docAdminList != null && docAdminList.size() > 0) {
            Iterator iter = docAdminList.iterator();
            while (iter.hasNext()) {
                User aUser = (User) iter.next();
                if ((aUser.getEmail() != null) && (!aUser.getEmail().trim().equals(""))) {
                    emails.add(aUser.getEmail());
                }
                userKeys.add(aUser.getUserKey());
            }
        }
    }

    @Override
    public void computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg(final Company company, final String orgKeys,
                                                                      Set<String> emails, Set<Integer> userKeys) throws ServerException {
        // A null or empty org list leaves both sets untouched.
        if ((orgKeys == null) || (orgKeys.equals(""))) {
            return;
        }

        List personnelList = new LinkedList();
        List personnelListTmp;
        String directedByListString = "";
        String extDirectedByListString = "";

        List orgKeysList = CtuUtil.makeTokens(orgKeys, ",");
        Iterator orgKeysIterator = orgKeysList.iterator();
        int orgKey;
        while (orgKeysIterator.hasNext()) {
            String orgKeyString = (String) orgKeysIterator.next();
            orgKey = Integer.parseInt(orgKeyString);
            personnelListTmp = null;
            Department dep = organizationIF.getDepartment(company.getCompanyKey(), orgKey);
            String directedByList = "";
            String extDirectedByList = "";
            if (dep != null) {
                directedByList = dep.getDirectedByList();
                extDirectedByList = dep.getExtDirectedByList();
            }

            // Org key 0 selects personnel with no department. Any other key loads all persons of
            // the company, so the same person can be added once per listed org; the emails and
            // userKeys sets absorb the repeats.
            if (orgKey == 0) {  //independent people
                personnelListTmp = resourceIF.getIndependentPersonnels(company.getCompanyKey(), 0, false);
                // Each org's director lists are appended with a leading comma. Orgs "3,5" build
                // ",<dirs of 3>,<dirs of 5>", which is tokenized once after the loop.
                directedByListString += ("," + directedByList);
                extDirectedByListString += ("," + extDirectedByList);
            } else {
                personnelListTmp = resourceIF.getPersons(company.getCompanyKey());
                if (personnelListTmp != null) {
                    directedByListString += ("," + directedByList);
                    extDirectedByListString += ("," + extDirectedByList);
                }
            }

            if (personnelListTmp != null) {
                personnelList.addAll(personnelListTmp);
            }
        }

        List directedByList = CtuUtil.makeTokens(directedByListString, ",");
        List extDirectedByList = CtuUtil.makeTokens(extDirectedByListString, ",");

        // With no directors or external directors in any listed org, nobody is notified.
        if (directedByList.isEmpty() && extDirectedByList.isEmpty()) {
            return;
        }

        if (personnelList != null) {
            UserBrief ub;
            String key, email;
            Iterator iter = personnelList.iterator();
            while (iter.hasNext()) {
                ub = (UserBrief) iter.next();
                key = "" + ub.getUserKey();
                // Matching compares the user key as a string with the tokens, so user 42 matches
                // only the token "42".
                if (directedByList.contains(key) || extDirectedByList.contains(key)) {
                    // Archived users are never notified here, even when listed as a director.
                    if (!ub.isArchived()) {  //don't consider the archived user
                        email = ub.getEmail();
                        if (email != null && !email.trim().equals("")) {
                            emails.add(email);
                        }
                        userKeys.add(ub.getUserKey());
                    }
                }
            }
        }
    }

    // Builds and sends notification emails and collects the data needed for to-do and

    // doc delivery notices.
	/**
	 * Adds to the caller's sets instead of returning a value. With no task flow logs, both sets
	 * are left unchanged. A user key is added even when that log's email is empty.
	 */
	@Override
	public void computeChangeTaskFlowStateExecutor(Company company, int processInstanceKey,
				boolean toNotifyAllExecutor, boolean toNotifyStateStarter,
				Set<String> emails, Set<Integer> userKeys){
		
		List stateTraInstancesList = taskFlowIF.loadTaskflowLogs(company.getCompanyKey(), processInstanceKey);
		if(stateTraInstancesList ==null || stateTraInstancesList.size()<1)
			return;
		if(toNotifyAllExecutor){
			for(TaskflowLog str:(List<TaskflowLog>)stateTraInstancesList){
				String email = str.getExecutedByEmail();
				if(email!=null && email.length()>0)
					emails.add(email);
				userKeys.add(str.getExecutedBy());
			}
		}
		if(toNotifyStateStarter){
			// The state starter is taken to be the last entry of the loaded list. If both flags
			// are set, that entry is added again, which the sets absorb.
			int index = stateTraInstancesList.size()-1 ;
			TaskflowLog str = (TaskflowLog)stateTraInstancesList.get(index);
			String email = str.getExecutedByEmail();
			if(email!=null && email.length()>0)
				emails.add(email);
			userKeys.add(str.getExecutedBy());
		}
		return;
	}
	
	protected HashMap<String, Object> getProcessDataForToDo(ToDo toDo, Company company) throws ServerException {
		HashMap result = new HashMap<String, Object>();
		result.put("ToDoUser", "");
		result.put("Action", "");
		result.put("CurrentState", "");

		String strToDoUser = "";
		String strAction = "";
		String strCurrentState = "";
		Timestamp deadline = null;

		int processInstanceKey = 0;
		int stateInstanceKey = 0;
		int objKey = toDo.getObjKey();
		int toDoType = toDo.getToDoType();
		User user = null;
		int ownerKey = -1;

		// Only the to-do's own key is removed from the cache. After a counter sign redirect,
		// objKey points at the target, whose cache entry is not removed.
		objIF.removeCachedObject(company.getCompanyKey(), objKey);

		String counterSignObjType = "";
		// counter sign to-dos point at the signed object
		if (toDoType == 26) {
			ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), objKey, "");
			// If no counter sign is found, objKey stays the to-do's own key and counterSignObjType
			// stays "". Neither the "T" nor the "I" branch below then matches, so the result keeps
			// its empty defaults.
			if (counterSign != null) {
				objKey = counterSign.getTargetObjKey();
				counterSignObjType = counterSign.getCounterSignObjType();
			}
		}

		if (toDoType == 1
			|| toDoType == 12
			|| toDoType == 13
			|| toDoType == 14
			|| toDoType == 16
			|| toDoType == 17
			|| (toDoType == 26 && counterSignObjType.equals("T"))) {
			TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
			ownerKey = taskBase.getTaskOwnerKey();
			processInstanceKey = taskBase.getProcessInstanceKey();
			stateInstanceKey = taskBase.getStateInstanceKey();
			strCurrentState = taskBase.getStateName();
			deadline = taskBase.getDeadline();
			result.put("task", taskBase);
		} else if (toDoType == 5) {
			Doc doc = docIF.getDoc(company, objKey);
			if (doc != null) {
				ownerKey = doc.getCreatedBy();
				processInstanceKey = doc.getProcessInstanceKey();
				stateInstanceKey = doc.getStateInstanceKey();
				strCurrentState = doc.getStateName();
				deadline = doc.getDeadline();
			}
			// The "doc" key is put even when no doc was found, so it can hold null.
			result.put("doc", doc);
		} else if (toDoType == 6) {
			Topic topic = topicIF.getTopic(company, objKey);
			TopicBase topicBase = topic.getTopicBase();
			ownerKey = topic.getTopicBase().getTopicOwnerKey();
			processInstanceKey = topicBase.getProcessInstanceKey();
			stateInstanceKey = topicBase.getStateInstanceKey();
			strCurrentState = topicBase.getStateName();
			deadline = topicBase.getDeadline();
			result.put("topic", topicBase);
		} else if (toDoType == 7) {
			Project targetProject = projectIF.getProject(company, objKey);
			if (targetProject != null) {
				ProjectBase targetProjBase = targetProject.getProjBase();
				ownerKey = targetProjBase.getProjOwnerKey();
				processInstanceKey = targetProjBase.getProcessInstanceKey();
				stateInstanceKey = targetProjBase.getStateInstanceKey();
				strCurrentState = targetProjBase.getStateName();
				deadline = targetProjBase.getDeadline();
			}
		} else if (toDoType == 8) {
			// Types 8, 9 and 10 are handled alike. Keys, deadline and state come from the to-do
			// and its state instance, and no owner is set.
			ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), toDo.getProjObjKey(), toDo.getObjKey(), true);
			result.put("scheduleDraft", sd);
			List scLogList = taskIF.loadSCLogByProcessInstance(toDo.getProjObjKey(), toDo.getProcessInstanceKey());
			if (!scLogList.isEmpty()) {
				// "earliestScLog" is the last element of the loaded list, so it is the earliest
				// only if loadSCLogByProcessInstance returns newest first.
				result.put("earliestScLog", scLogList.get(scLogList.size() - 1));
			}
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), toDo.getStateInstanceKey());
			ownerKey = -1;
			processInstanceKey = toDo.getProcessInstanceKey();
			stateInstanceKey = toDo.getStateInstanceKey();
			strCurrentState = stateInstance.getStateInstanceName();
			deadline = toDo.getDeadline();
		} else if (toDoType == 9) {
			ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), toDo.getProjObjKey(), toDo.getObjKey(), true);
			result.put("scheduleDraft", sd);
			List scLogList = taskIF.loadSCLogByProcessInstance(toDo.getProjObjKey(), toDo.getProcessInstanceKey());
			if (!scLogList.isEmpty()) {
				result.put("earliestScLog", scLogList.get(scLogList.size() - 1));
			}
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), toDo.getStateInstanceKey());
			ownerKey = -1;
			processInstanceKey = toDo.getProcessInstanceKey();
			stateInstanceKey = toDo.getStateInstanceKey();
			strCurrentState = stateInstance.getStateInstanceName();
			deadline = toDo.getDeadline();
		} else if (toDoType == 10) {
			ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(), toDo.getProjObjKey(), toDo.getObjKey(), true);
			result.put("scheduleDraft", sd);
			List scLogList = taskIF.loadSCLogByProcessInstance(toDo.getProjObjKey(), toDo.getProcessInstanceKey());
			if (!scLogList.isEmpty()) {
				result.put("earliestScLog", scLogList.get(scLogList.size() - 1));
			}
			StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), toDo.getStateInstanceKey());
			ownerKey = -1;
			processInstanceKey = toDo.getProcessInstanceKey();
			stateInstanceKey = toDo.getStateInstanceKey();
			strCurrentState = stateInstance.getStateInstanceName();
			deadline = toDo.getDeadline();
		} else if (toDoType == 18
			|| (toDoType == 26 && counterSignObjType.equals("I"))) {
			Issue issue = marsIF.getIssue(objKey);
			ownerKey = issue.getOwnerKey();
			processInstanceKey = issue.getProcessInstanceKey();
			stateInstanceKey = issue.getWorkflowStateInstanceKey();
			strCurrentState = issue.getWorkflowStateName();
			deadline = toDo.getDeadline();
			result.put("issue", issue);
		} else if (toDoType == 23) {
			Action marsAction = marsIF.getAction(objKey);
			ownerKey = marsAction.getOwnerKey();
			processInstanceKey = marsAction.getProcessInstanceKey();
			stateInstanceKey = marsAction.getWorkflowStateInstanceKey();
			strCurrentState = marsAction.getWorkflowStateName();
			deadline = marsAction.getDeadline();
			result.put("marsAction", marsAction);
		} else if (toDoType == 27 || toDoType == 28) {
			DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), objKey);
			ownerKey = -1;
			processInstanceKey = docDelivery.getProcessInstanceKey();
			stateInstanceKey = docDelivery.getStateInstanceKey();
			strCurrentState = docDelivery.getStateName();
			deadline = docDelivery.getDeadline();
		}
		if (ownerKey > 0) {
			user = userIF.getUserByUserKey(company, ownerKey);
			if (user != null) {
				// Formats as name then ID in parentheses: name "N" with ID "i" gives "N(i)".
				strToDoUser = String.format("%s(%s)", user.getUserName(), user.getUserID());
			}
		}
		// Loaded whatever the key, so an unresolved to-do still loads with key 0.
		result.put("processInstance", taskFlowIF.loadProcessInstance(company.getCompanyKey(), processInstanceKey));
		// Actions are read only when both keys are positive. They are joined with commas, so two
		// actions "Approve" and "Reject" give "Approve,Reject".
		if (processInstanceKey > 0 && stateInstanceKey > 0) {
			List transitions = taskFlowIF.loadStateTransitionInstances(processInstanceKey, stateInstanceKey);
			for (StateTransitionInstance sti : (List<StateTransitionInstance>)transitions) {
				if (strAction.length() > 0) {
					strAction += ",";
				}
				strAction += sti.getAction();
			}
		}
		// These overwrite the empty defaults set at the top.
		result.put("ToDoUser", strToDoUser);
		result.put("Action", strAction);
		result.put("CurrentState", strCurrentState);
		if (deadline != null) {
			result.put("deadline", deadline);
		}
		return result;
	}

	/**
	 * Always plain http on the domain's own name, whatever the HTTPS setting.
	 */
	@Override
	public String computeHttpUrl(Domain domain) {
	    StringBuilder http = new StringBuilder("http://");
	    http.append(domain.getDomainName());
	    http.append(_app.getHttpPortPath());
	    return http.toString();
	}

	/**
	 * The domain argument is not used. The host is the common server name, and both scheme and
	 * port path follow isHTTPSEnabled.
	 */
	@Override
	public String computeBasHttpsUrl(Domain domain) {
	    
	    StringBuilder basHttps = new StringBuilder(_app.isHTTPSEnabled() ? "https://" : "http://");
	    basHttps.append(_app.getCommonServerName());
	    basHttps.append(_app.isHTTPSEnabled() ? _app.getHttpsPortPath() : _app.getHttpPortPath());
	    return basHttps.toString();
	}

	@Override
	public String computeHttpsUrl(Domain domain) {
	    StringBuilder https = new StringBuilder(computeBasHttpsUrl(domain));
	    https.append("/");
	    https.append(domain.getDomainID());
	    return https.toString();
	}
	
	/**
	 * Sending is skipped only when the user has no active email and the To list is blank.
	 * Otherwise mail goes out, with user.getEmail() as the third MailRecipientInfo value.
	 */
	@Override
	public void emailDocDelivery(Company company, User user, int docDeliveryKey,
	                             String subject, String emailToList, String ccTo, String emailContents,
	                             Vector<File> attachmentVector, Map<String, String> fileNameMap,
	                             String docDeliveryFileName) throws ServerException {

	    if (!user.hasActiveEmail() && emailToList.trim().equals("")) {
	        log.info("email emailDocDelivery in email notification: no mail sent! email List is empty.");
	        return;
	    }
	    Context cont = _wm.getContext();
	    HttpLanguage language = company.getHttpLanguage();
	    cont.put("emailContents", emailContents);
	    cont.put("docDeliveryFileName", docDeliveryFileName);
	    cont.put("RB", user.getResourceBundle());
	    TMWMUtil.setUser(cont, user);
	    TMWMUtil.setCompany(cont, company);
	    TMWMUtil.setLanguage(cont, language);

	    String wmName = "/mail/doc_delivery_email_body";
	    boolean notNeedWm = false;
	    // A form setting already in the context under "FS" is kept.
	    if (!cont.containsKey("FS")) {
	        TMWMUtil.setFormSetting(cont, new FormSetting<>());
	    }
	    subject = computeEmailSubject(subject, "Doc Delivery");
	    String message = "";
	    if (!notNeedWm) {
	        message = writeTemplateToString(wmName + ".wm", cont);
	    }

	    String from = getSenderEmail(user);
	    message = prepareHTMLMailMessage(message, user.getResourceBundle(), from);
	    MailRecipientInfo receiverInfo = new MailRecipientInfo(emailToList, ccTo, user.getEmail());
	    mailDebugLog(receiverInfo, "email doc delivery", from, subject, message);

	    // Any Mailer failure is logged with its cause and rethrown as ServerException without the
	    // cause attached.
	    try {
	        if (attachmentVector.size() > 0) {
	            Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo,
	                StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message),
	                attachmentVector, fileNameMap);
	        } else {
	            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
	                StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
	        }
	    } catch (Exception e) {
	        log.warn("Notifier failed to email doc delivery due to ", e);
	        throw new ServerException("Notifier failed to email doc delivery");
	    }

	}

	public static String mergeEmailList(String list1, String list2) {
		if (list1 == null) {
			list1 = "";
		}
		if (list2 == null) {
			list2 = "";
		}
		HashSet<String> merged = new HashSet<>();
		for (String email : list1.split(",")) {
			if (!email.trim().isEmpty()) {
				merged.add(email.trim());
			}
		}
		for (String email : list2.split(",")) {
			if (!email.trim().isEmpty()) {
				merged.add(email.trim());
			}
		}
		return String.join(",", merged);
	}

	@Override
	public void emailDocDelivery(Company company, User user, ProjectPath pp, int docDeliveryKey,
									String emailTo, String emailSubject, String emailContents, 
									String extraEmailTo, String hiddenExtraEmailTo) throws ServerException {
		// A missing delivery ends the call silently before any recipients are computed.
		DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), docDeliveryKey);
		if (docDelivery == null) {
			return;
		}

		Project proj = null;
        if (pp != null) {
        	proj = pp.getProject();
        }
		extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
		
		// ",4" is appended to emailTo only for computeEmailToList. The raw emailTo goes to the
		// task flow lookup below.
		String emailToList = computeEmailToList(company, proj, user, emailTo + ",4", extraEmailTo, false, 
													new LinkedList<>(), false);
		HashSet<String> emails = new HashSet<>();
		HashSet<Integer> userKeys = new HashSet<>();
		// Delivery type "I" selects 113 and any other type 114. Task flow recipients collect in
		// emails and are merged into the To list without duplicates.
		computeTaskFlowChangeEmailByEmailTo(
				company, docDelivery.getProjObjKey(), "", docDelivery.getProcessInstanceKey(),
				docDelivery.getDocDeliveryKey(), "I".equals(docDelivery.getType()) ? 113 : 114, 
				emailTo, emails, userKeys);
		String taskFlowEmails = String.join(",", emails);
		emailToList = mergeEmailList(emailToList, taskFlowEmails);
		// Checked after the merge, so task flow recipients alone are enough to send.
		if (emailToList.trim().isEmpty()) {
			log.warn("email emailDocDelivery in email notification: no mail sent! email List is empty.");
			return;
		}
		Context cont = _wm.getContext();
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company); 
		HttpLanguage language = company.getHttpLanguage();

	    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		CtuResourceBundle rb = user.getResourceBundle();
        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);
        
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("LicenseKey", _licenseKey);
        cont.put("emailContents", emailContents);
        cont.put("docDelivery", docDelivery);
        cont.put("proj", proj);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setResourceBundle(cont, rb);
		if (!cont.containsKey("FS")) {
			TMWMUtil.setFormSetting(cont, new FormSetting<>());
		}
		// Only "O" counts as outbound. A type that is neither "I" nor "O" gets 114 above and the
		// inbound label here.
		boolean isOutbound = docDelivery.getType().equals("O");
		// A blank subject becomes "<direction label> <issuing ID> <send label>", with both labels
		// taken from the user's resource bundle.
		if (emailSubject.length() == 0) {
			StringBuilder emailSubjectSb = new StringBuilder();
			if (isOutbound) {
				emailSubjectSb.append(rb.getString("wm.label.doc_delivery.outbound"));
			} else {
				emailSubjectSb.append(rb.getString("wm.label.doc_delivery.inbound"));
			}
			emailSubjectSb.append(" ");
			emailSubjectSb.append(docDelivery.getIssuingID());
			emailSubjectSb.append(" ");
			emailSubjectSb.append(rb.getString("button.send_email"));
			emailSubject = emailSubjectSb.toString();
		}
		emailSubject = computeEmailSubject(emailSubject, "Doc Delivery Notification");
		String message = writeTemplateToString("mail/doc_delivery.wm", cont);
		
		String from = getSenderEmail(user);
		message = prepareHTMLMailMessage(message, rb, from);
		// The cc and third fields are null here, unlike the attachment overload, which passes ccTo
		// and the user's email.
		MailRecipientInfo receiverInfo = new MailRecipientInfo(
				emailToList, null, null);
		mailDebugLog(receiverInfo, "email doc delivery notification", from, emailSubject, message);
		try {
			Mailer.sendHtmlMail(from, user.getUserName(), 
					receiverInfo, 
					StringUtil.toHTMLAscii(emailSubject),
					StringUtil.toHTMLAscii(message));
		} catch(Exception e) {
		      log.warn("Notifier failed to email doc delivery due to ", e);
		      throw new ServerException("Notifier failed to email doc delivery");
		}
						
	}
	
	@Override
	public String computeDocDeliveryAssignmentEmailRecipient(Company company, int projObjKey) throws ServerException {
		// Manager list entries are "type#key" strings. An empty list falls back to every user of
		// members whose role canManage.
		DocDeliveryProjCompany defaultProjCompany = docDeliveryProjCompanyIF.getDefaultDocDeliveryProjCompany(company, projObjKey);
		ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
		Set<String> targetUserKeys = new HashSet<>(defaultProjCompany.getManagerList());
		List<User> managers = new ArrayList<>();
		if (targetUserKeys.size() == 0) {
			managers =  projTeam.getProjMembers().stream()
					.filter(m -> m.getMemberProjRole().canManage())
					.map(ProjMember::getUsers)
					.flatMap(Collection::stream)
					.collect(Collectors.toList());
		} else {
			// Members match on "type#memberKey". The second pass also picks single users inside
			// any member whose "U#userKey" is listed, so "U#42" reaches user 42 through a team
			// entry.
			managers = projTeam.getProjMembers().stream()
					.filter(m -> targetUserKeys.contains(String.format("%s#%d", m.getType(), m.getMemberKey())))
					.map(ProjMember::getUsers)
					.flatMap(Collection::stream)
					.collect(Collectors.toList());
			managers.addAll(projTeam.getProjMembers().stream()
					.map(ProjMember::getUsers)
					.flatMap(Collection::stream)
					.filter(u -> targetUserKeys.contains(String.format("U#%d", u.getUserKey())))
					.collect(Collectors.toList()));
		}
		// Keeps only active users with an active email and drops repeated addresses, keeping the
		// first one seen. The stateful filter needs a sequential stream. Returns "" when nobody
		// qualifies.
		Set<String> added = new HashSet<>();
		return managers.stream()
				.filter(User::isActive)
				.filter(User::hasActiveEmail)
				.map(User::getActiveEmail)
				.filter(Objects::nonNull)
				.filter(email -> {
					if (added.contains(email)) {
						return false;
					} else {
						added.add(email);
						return true;
					}
				})
				.collect(Collectors.joining(","));
	}

    /**
 * Builds and sends email notifications for document delivery assignments and for
 * taskflow changes on projects, topics, tasks, doc deliveries and issues.
 */

	/**
	 * Sends one mail per doc delivery, all to the same recipients computed once from projObjKey.
	 * An empty list returns before any lookup; a null list throws NullPointerException.
	 */
	@Override
	public void emailDocDeliveryAssignment(Company company, User user, int projObjKey,
		List<DocDelivery> docDeliveryList, String type) throws ServerException
	{
		if (docDeliveryList.size() == 0)
			return;

		String emailToList = computeDocDeliveryAssignmentEmailRecipient(company, projObjKey);

		// A blank recipient list only logs a warning and sends nothing, without raising an error.
		if (emailToList.trim().isEmpty())
		{
			log.warn("email doc delivery assignment recipient empty.");
			return;
		}

		log.info("emailTo: {}", emailToList);

		// A failed send throws ServerException and stops the loop, so deliveries earlier in the
		// list have already been mailed and later ones are not.
		for (DocDelivery docDelivery: docDeliveryList)
		{
			Context cont = _wm.getContext();

            LicenseIF _licenseIF = licenseIF;
            LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);

			HttpLanguage language = company.getHttpLanguage();
			Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
			CtuResourceBundle rb = user.getResourceBundle();
			String http = computeHttpUrl(domain);
			String https = computeHttpsUrl(domain);

			// Common
			cont.put("Application", _app);
			cont.put("AppConstants", _appConstants);
			cont.put("AppUtil", _appUtil);
			cont.put("WMHelper", wmHelper);
			cont.put("HTTP", http);
			cont.put("HTTPS", https);
			cont.put("LicenseKey", _licenseKey);

			cont.put("docDelivery", docDelivery);
			cont.put("projObjKey", projObjKey);

			TMWMUtil.setUser(cont, user);
			TMWMUtil.setCompany(cont, company);
			TMWMUtil.setLanguage(cont, language);
			TMWMUtil.setResourceBundle(cont, rb);

			if (!cont.containsKey("FS"))
				TMWMUtil.setFormSetting(cont, new FormSetting<>());

			StringBuilder subject = new StringBuilder();
			// Only type "I" picks the received-notification label; any other value, including
			// null, picks the sent label.
			subject.append("I".equals(type) ? rb.getString("wm.label.doc_delivery.new_received_doc_delivery_notification"): rb.getString("wm.label.doc_delivery.new_sent_doc_delivery_notification"));
			subject.append(": ");
			subject.append(docDelivery.getSubject());

			String emailSubject = computeEmailSubject(subject.toString(), "Doc Delivery Notification");
			String message = writeTemplateToString("mail/assign_doc_delivery.wm", cont);
			String from = _app.getSystemEmailID();
			message = prepareHTMLMailMessage(message, rb, from);
			MailRecipientInfo receiverInfo = new MailRecipientInfo(emailToList, null, null);
			mailDebugLog(receiverInfo, "email doc delivery notification", from, emailSubject, message);

			try
			{
				// Both subject and body go through toHTMLAscii here, while the issue mail below
				// converts only the subject.
				Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(emailSubject), StringUtil.toHTMLAscii(message));
			}
			catch (Exception e)
			{
				// The cause is logged here because the ServerException thrown carries only a
				// message.
				log.warn("Notifier failed to email doc delivery due to ", e);
				throw new ServerException("Notifier failed to email doc delivery");
			}
		}

	}

	@Override
	public void emailToTaskflowChange(User user, Company company, ProjectBase proj, int objKey, StateInstance stateInstance, String emailToList,
			String subject, String emailContents, int sendCondition) throws ServerException {
		// Defaults: tempUdaSet -1, no to-do, empty reply and no deadline, so the object is always
		// looked up by objKey.
		this.emailToTaskflowChange(user, company, proj, objKey, stateInstance, emailToList, subject, emailContents, sendCondition, -1, null, "", false);
	}

	@Override
	public void emailToTaskflowChange(User user, Company company, ProjectBase proj, int objKey, StateInstance stateInstance, String emailToList,
                                      String subject, String emailContents, int sendCondition, int tempUdaSet, ToDo todo, String processReply, boolean emailForDeadline) throws ServerException
	{
		Context cont = _wm.getContext();
		StringBuilder path = new StringBuilder();
		CtuResourceBundle rb = user.getResourceBundle();
		String stateName = stateInstance.getStateInstanceName();
		HttpLanguage language = company.getHttpLanguage();
		// Chinese-language locales join label fragments with no space; every other language uses a
		// single space.
		String space = language.isTaiwan() || language.isChina() ? "" : " ";
		int companyKey = company.getCompanyKey();
		String tmpSubject = "", titleMsg = "", titleMsg2 = rb.getString("wm.label.now_state_is") + space + stateName + space + rb.getString("wm.label.please_consult_page_info_detail") + rb.getString("wm.label.click_link");
		ProjectPath pp = new ProjectPath(company, user, proj.getProjObjKey(), true);
		cont.put("sendCondition", sendCondition);

		int udaSet = 0;
		boolean isScheduleDraft = false;
		ScheduleDraft sd = null;
		Object object = null;
		int objType = -1;
		// For 101 and 102 no object is loaded and objType stays -1, so the switch falls to its
		// default branch and takes the schedule-draft path.
		if(tempUdaSet == 101 || tempUdaSet == 102){
			isScheduleDraft = true;
			sd = taskIF.getCurrentScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
			if (todo != null) {
				HashMap processParams = this.getProcessDataForToDo(todo, company);
				cont.put("earliestScLog", processParams.get("earliestScLog"));
				cont.put("processInstance", processParams.get("processInstance"));
			}
			cont.put("processReply", processReply);
		}
		else
		{
			// 113 and 114 load a doc delivery directly and set objType to 24, which selects the
			// doc delivery case below.
			if (tempUdaSet == 114 || tempUdaSet == 113)
			{
				objType = 24;
				object = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, objKey);
			}
			else
			{
				// If lookup or type detection throws, objType stays -1 and the default branch
				// treats objKey as a document id.
				try
				{
					object = objIF.getObject(company, objKey);
					objType = ObjIFImpl.getObjType(object);
				}
				catch(Exception e)
				{}
			}
		}
		// Every type except 1 clears Task and Topic in the context and builds a path; schedule
		// drafts show the project name instead of that path.
		if(objType != 1)
		{
			cont.put("Task", null);
			cont.put("Topic", null);
			genEamilPath(objKey, proj, company, path, rb, cont);

			if(!isScheduleDraft)
				cont.put("path", path);
			else
				cont.put("path", proj.getProjName());
		}

		String templateName = "mail/taskflow_change_info.wm";

		switch(objType)
		{
			case 1: //專案
				tmpSubject = rb.getString("wm.label.email_flow_change_notification")+":"+rb.getString("wm.label.project")+rb.getString("wm.label.mars.flow")+rb.getString("wm.label.email_do_now")
					+ "[" + stateName + "]，"+proj.getProjName();
				cont.put("ShowLabel", rb.getString("wm.label.project"));
				titleMsg2 = titleMsg2 + space + rb.getString("wm.label.project") + space + rb.getString("wm.label.page");
				titleMsg = proj.getProjName() + titleMsg2;
				break;

			case 2: // 主題簽核
				TopicBase topicBase = ((Topic)object).getTopicBase();
				String topicName = topicBase.getTopicSummary();
				String topicLevel = proj.getTopicLabel();

				// An empty or missing topic label falls back to the generic topic title from the
				// bundle.
				if(topicLevel == null || topicLevel.length() < 1)
					topicLevel = rb.getString("wm.label.view_topic_title");

				tmpSubject = getStateChangeSubject(rb, topicLevel, proj.getProjName(), topicName, stateName);
				titleMsg2 = titleMsg2 + space + topicLevel + rb.getString("wm.label.page");
				titleMsg = topicName + space + titleMsg2;
				cont.put("TopicLabel", topicLevel);
				cont.put("Topic", object);
				cont.put("ShowLabel", topicLevel);
				break;

			case 3:
				TaskBase taskBase = ((Task)object).getTaskBase();
				String taskNasme = taskBase.getTaskId();
				udaSet = taskBase.getUdaSet();
				// An index of 10000 or more points to an SDA field; for example 10003 becomes SDA
				// index 3 and is read with getSdaDef and getSdaValue.
				int taskIndex = proj.getTaskKeyIndex(udaSet);
				String taskLevel = proj.getTaskLabel(udaSet);

				if(taskLevel == null || taskLevel.length() < 1)
					taskLevel = rb.getString("wm.label.task_level_"+udaSet);

				if(taskIndex >= 10000)
				{
					taskIndex -= 10000;
					SdaDef sdadef = udaIF.getSdaDef(company, proj.getProjObjKey(), taskIndex, udaSet);
					taskNasme = sdadef.formatSda((taskBase.getSdaValue(taskIndex)));
				}
				else if(ProjUda.isUdaRefNo4UdaSet(taskIndex, udaSet))
				{
                    UdaDef udadef = udaIF.getUdaDef(proj.getProjObjKey(), udaSet, taskIndex);
					taskNasme = udadef.formatUda(taskBase.getUdaValue(taskIndex));
				}
				tmpSubject = getStateChangeSubject(rb, taskLevel, proj.getProjName(), taskNasme, stateName);
				titleMsg2 = titleMsg2 + space + taskLevel + rb.getString("wm.label.page");
				titleMsg = taskNasme + space + titleMsg2;
				cont.put("TaskLabel", taskLevel);
				cont.put("task", taskBase);
				cont.put("ShowLabel", taskLevel);
				cont.put("task_index_key", taskIndex);
				break;

			case 24:
				DocDelivery docDelivery = (DocDelivery) object;
				// The subject depends on two things: whether this is a deadline mail and whether
				// the type is "O" (outbound) or anything else (inbound).
				if (emailForDeadline) {
					// 1. 這是發deadline的
					if ("O".equals(docDelivery.getType())) {
						tmpSubject = rb.getString("wm.label.doc_delivery.outbound.default_deadline_subject");
					} else {
						tmpSubject = rb.getString("wm.label.doc_delivery.inbound.default_deadline_subject");
					}
				} else {
					// 2. 這是因TF更動要發的TF更動mail
					if ("O".equals(docDelivery.getType())) {
						tmpSubject = rb.getString("wm.label.doc_delivery.outbound.default_taskflow_change_subject");
					} else {
						tmpSubject = rb.getString("wm.label.doc_delivery.inbound.default_taskflow_change_subject");
					}
				}
				// The delivery's own subject is appended only when it is non-empty.
				if (docDelivery.getSubject() != null && docDelivery.getSubject().length() > 0) {
					tmpSubject += ": " + docDelivery.getSubject();
				}
				// Doc deliveries use their own template in place of the generic taskflow template.
				templateName = "mail/doc_delivery_taskflow_info.wm";
				cont.put("docDelivery", docDelivery);
				break;

			default: 	// 單據或排程確認
				String projName = proj.getProjName();

				// Doc holder projects show the doc base label in place of the project name.
				if (proj.isDocHolder())
					projName = rb.getString("wm.label.doc_base");

				if(isScheduleDraft)
				{
					if(tempUdaSet == 101)
					{
						tmpSubject = rb.getString("wm.label.email_flow_change_notification")+"："+rb.getString("wm.label.baseline")+rb.getString("wm.label.mars.flow")+rb.getString("wm.label.email_do_now")
								+"["+stateName+"]，"+projName+rb.getString("wm.label.email_msge_for")+rb.getString("wm.label.base_line_check");
						cont.put("ShowLabel", rb.getString("wm.label.baseline_process"));
						titleMsg2 = titleMsg2 + space + rb.getString("wm.label.verify") + space + rb.getString("wm.label.page");
						// The title uses the name of the process that owns this state instance.
						com.fenmetia.tm.data.Process p = taskFlowIF.loadProcess(company.getCompanyKey(), stateInstance.getProcessKey());
						String processName = p.getProcessName();
						titleMsg = processName + titleMsg2;
					}
					else if(tempUdaSet == 102)
					{
						tmpSubject = getStateChangeSubject(rb, rb.getString("wm.label.email_schedule_check"), projName, rb.getString("wm.label.email_schedule_check"), stateName);
						cont.put("ShowLabel", rb.getString("wm.label.progress_process_3"));
						titleMsg2 = titleMsg2 + space + rb.getString("wm.label.progress_process_2") + space + rb.getString("wm.label.page");
						com.fenmetia.tm.data.Process p = taskFlowIF.loadProcess(company.getCompanyKey(), stateInstance.getProcessKey());
						String processName = p.getProcessName();
						titleMsg = processName + titleMsg2;
					}
					else {
						tmpSubject = "["+stateName+"]" + rb.getString("wm.label.gantt_flow") + "(" + projName + ")";
						cont.put("ShowLabel", rb.getString("wm.label.gantt_flow"));
						titleMsg2 = titleMsg2 + space + rb.getString("wm.label.gantt_flow") + space + rb.getString("wm.label.page");
						titleMsg = rb.getString("wm.label.schedule_todo_summary") + titleMsg2;
					}

					cont.put("ScheduleDraft", sd);
				}
				else	// single document
				{
					Doc doc = docIF.getDoc(companyKey, objKey);
					// A missing document ends the call without mail and without an exception.
					if (doc == null) {
						log.warn("No seach Obj So Not send Email objKey:" + objKey);
						return;
					}
					String docName = doc.getDocSummary();

					cont.put("File", fileUtil);
					cont.put("Doc", doc);
					cont.put("ShowLabel", rb.getString("msg.doc"));
					String msge1 = rb.getString("msg.doc");

					if(proj.isDocHolder())
						msge1 = rb.getString("wm.label.doc_base");

					tmpSubject = getStateChangeSubject(rb, msge1, projName, docName, stateName);
					projName = proj.getProjName();

					titleMsg2 = titleMsg2 + space + rb.getString("msg.doc") + space + rb.getString("wm.label.page");
					titleMsg = docName + space + titleMsg2;
				}
				break;
		}

		// A subject supplied by the caller always wins; the generated one is used only when it is
		// null or empty.
		if(subject == null || subject.isEmpty())
			subject = tmpSubject;

		cont.put("tempUdaSet", tempUdaSet);
		cont.put("titleMsg", titleMsg);
		cont.put("Project", pp.getProject());
		cont.put("objType", objType);
		cont.put("emailContents", emailContents);

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		// Common
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		cont.put("udaset", udaSet);
		cont.put("ProjectPath", pp);
		String http =  computeHttpUrl(domain);
		String https =  computeHttpsUrl(domain);
		cont.put("HTTP",  http);
		cont.put("HTTPS",  https);
		cont.put("isScheduleDraft", isScheduleDraft);
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		// The form setting is always replaced here, whereas the doc delivery mail sets one only
		// when "FS" is absent.
		TMWMUtil.setFormSetting(cont, new FormSetting<>());
		subject = computeEmailSubject(subject, "Notification");
		String message = writeTemplateToString(templateName, cont);

		// Recipients arrive as one comma-separated string.
		List emailTosList = CtuUtil.makeTokens(emailToList, ",");
		Set<String> emailToSet = new HashSet<String>();

		// Spaces are stripped from every token so that it can match the trimmed active email
		// compared below.
		for (String emailTo:(List<String>)emailTosList)
			emailToSet.add(emailTo.replaceAll(" ", ""));

		if(user.hasActiveEmail())
			emailToSet.remove(user.getActiveEmail().trim());

		for (String emailTo:emailToSet)
		{
			emailToList = emailTo + "," + emailToList;
		}

		String from = getSenderEmail(user);
		message = prepareHTMLMailMessage(message, rb, from);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(user.getActiveEmail(), null, emailToList);
		mailDebugLog(receiverInfo, "email task flow change notification", from, subject, message);

		try
		{
			log.info("from: {}, emailToList: {}", from, emailToList);
			// With a null or blank list, nothing is sent and the call still returns normally.
			if (emailToList != null && !emailToList.trim().isEmpty())
			{
				Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
			}
			else
			{
				log.info("email task flow change notification: no mail sent! email List is empty.");
			}
		}
		catch(Exception e)
		{
            log.warn("Notifier failed to email TaskflowChange due to ", e);
			throw new ServerException("Notifier failed to email TaskflowChange");
		}

	}

	@Override
	public void emailToTaskflowChange(User user, Company company, Project proj, int objKey, int udaSet,
								StateInstance stateInstance, String emailTo, String extraEmailList, String subject,
								String emailContents, ToDo todo, String processReply)
			throws ServerException {
		log.info("emailToTaskflowChange");
		if (proj instanceof WorkSheet) {// 若Project為WorkSheet,則代表他為Topic總表,需額外呼叫會發送Topic總表Email的方法
			WorkSheet workSheet = (WorkSheet)proj;
			emailToWorkSheetTaskflowChange(user, company, workSheet, objKey, udaSet, stateInstance, emailTo, extraEmailList, subject, emailContents, true, todo, processReply);
		} else {
			// This overload always passes isFlowEnable as true.
			emailToTaskflowChange(user, company, proj, objKey, udaSet, stateInstance, emailTo, extraEmailList,
					subject, emailContents, true, todo, processReply);
		}
	}

	@Override
	public void emailToTaskflowChange(User user, Company company, Project proj, int objKey, int udaSet,
			StateInstance stateInstance, String emailTo, String extraEmailList, String subject, String emailContents, boolean isFlowEnable, ToDo todo, String processReply)
			throws ServerException {

		String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailList, objKey, udaSet, stateInstance.getProcessInstanceKey(), stateInstance, isFlowEnable);
		log.info("[stateInstance.getEmailTo()] : [{}]", stateInstance.getEmailTo());
		log.info("[emailToTaskflowChange-emailToList] : [{}]", emailToList);

		// For uda set 104 no mail is sent at all. Every set other than 103 and 104 goes to the
		// generic taskflow mail with sendCondition 3 and no deadline flag.
		if (udaSet == 103) { // 問題簽核
			emailToIssueflowChange(user, company, objKey, stateInstance, emailToList, subject, emailContents);
		} else if (udaSet != 104){
			emailToTaskflowChange(user, company, proj.getProjBase(), objKey, stateInstance, emailToList, subject, emailContents, 3, udaSet, todo, processReply, false);
		}
	}

	protected void emailToIssueflowChange(User user, Company company, int objKey, StateInstance stateInstance,
			String emailToList, String subject, String emailContents) throws ServerException {
		// A null or blank list returns before the issue is loaded, so nothing is read and no error
		// is raised.
		if (emailToList == null || emailToList.trim().isEmpty()) {
			log.warn("not send mail , emailToIssueflowChange, emailToList == null ");
			return;
		}

		// 轉成WebMacro
		Issue issue = marsIF.getIssue(objKey);
		Context cont = _wm.getContext();
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		// The user may be null, in which case the company's resource bundle supplies the labels.
		CtuResourceBundle rb = user != null ? user.getResourceBundle() : company.getResourceBundle();

		if (subject == null || subject.trim().isEmpty()) {
			subject = new ToDoSubjectUtil().getIssueTaskFlowChangeSubject(issue, rb);
		}

		// Common
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setFormSetting(cont, new FormSetting<>());
		cont.put("emailContents", emailContents);

		JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(), company);
		cont.put("SignatureRecords", signatureRecords);

		// This renames the loaded issue object itself, so the template sees the doc base label in
		// place of the internal holder name.
		if ("cross_proj_doc_holder".equals(issue.getProjName()))
			issue.setProjName(rb.getString("wm.label.doc_base"));
		cont.put("issue", issue);

		subject = computeEmailSubject(subject, "Issue Notification");
		// The final subject is also given to the template as the notice title, so both always
		// match.
		cont.put("issueAssignedNoticeTitle", subject);
		putBiaTitle(cont, company, rb);
		String message = writeTemplateToString("mail/mars_issue_flow_change.wm", cont);
		String from = _app.getSystemEmailID();
		message = prepareHTMLMailMessage(message, rb, from);
		// The list goes in the third recipient slot with an empty first slot, and the sender name
		// passed below is empty too.
		MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailToList);
		mailDebugLog(receiverInfo, "email issue flow change notification", from, subject, message);

		try {
			Mailer.sendHtmlMail(from, "", receiverInfo, StringUtil.toHTMLAscii(subject), message);
		} catch (Exception e) {
			log.warn("[emailToList] : " + emailToList);
			log.warn("Notifier failed to email To Issue flow Change ", e);
			throw new ServerException("Notifier failed to email To Issue flow Change ");
		}
	}

    /*
     * (non-Javadoc)
     *
     * @see com.fenmetia.tm.server.NotifierIF#emailDocDeliveryInNotify(com.fenmetia.tm.data.
     * Company, com.fenmetia.tm.data.DocDelivery)
     */
    @Override
    public void emailDocDeliveryInNotify(Company company, DocDelivery docDelivery) {
        try {
            HttpLanguage language = company.getHttpLanguage();
            CtuResourceBundle rb = company.getResourceBundle();
            // A project key of 0 marks a delivery across projects. It switches both the recipient
            // rules and the subject wording.
            boolean isAcrossProj = docDelivery.getProjObjKey() == 0;
            log.info("email docDelivery in email notification: " + docDelivery.getIssuingID());
            CtuDate today = new CtuDate();
            today.setToToday();
            CtuDate dueDate = null;
            // A due date that fails to parse leaves dueDate null, which ends the method below
            // without mail.
            try {
                dueDate = new CtuDate(docDelivery.getDueTo());
            } catch (Exception e) {
            }
            // Sends only when the state is not "4" and the due date parses. While today is older
            // than the due date, it sends only when daysBetween is exactly 3. Otherwise every call
            // sends. A due date 5 days ahead therefore sends nothing, and 3 days ahead sends.
            if (String.valueOf(4).equals(docDelivery.getState()) || dueDate == null
                    || (today.isOlder(dueDate) && today.daysBetween(dueDate) != 3)) {
                log.info(" docDeilvery in notify does not send. docDeliveryKey:" + docDelivery.getDocDeliveryKey());
                return;
            }
            // Get the user of the docDeliveryIn Creator
            User user = userIF.getUserByUserKey(company, docDelivery.getCreatedBy());
            // Get Project
            Project project = projectIF.getProject(company, docDelivery.getProjObjKey());
            // Execution continues. For an in-project delivery with no project, the recipient list
            // adds nobody, so the method returns at the empty-list check below.
            if (!isAcrossProj && project == null) {
                log.warn("~accident~ projet not exist when docDelivery is in project , projKey :"
                        + docDelivery.getProjObjKey());
            }
            // Get OBS tree
            OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);

            String emailToList = computeInstantEmailToList(company, user, project, docDelivery, obsRoot, today);
            if (emailToList.trim().isEmpty()) {
                log.info("email docDelivery in email notification: no mail sent! email List is empty.");
                return;
            }
            // Set context
            Context cont = _wm.getContext();
            // get Domain
            Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
            // populate context
            cont.put("Application", _app);
            cont.put("AppConstants", _appConstants);
            cont.put("AppUtil", _appUtil);
            cont.put("WMHelper", wmHelper);
            String http = computeHttpUrl(domain);
            cont.put("HTTP", http);
            String https = computeHttpsUrl(domain);
            cont.put("HTTPS", https);
            if (user != null) {
                TMWMUtil.setUser(cont, user);
            }
            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setResourceBundle(cont, rb);
            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setLanguage(cont, language);
            TMWMUtil.setFormSetting(cont, new FormSetting<Object>());
            log.info("flow of email docDelivery notify: set cont OK");
            cont.put("ObsRoot", obsRoot);
            cont.put("docDelivery", docDelivery);
            cont.put("project", project);
            // set email Subject
            String subject = rb.getString("wm.label.doc_delivery.inbound") + docDelivery.getIssuingID()
                    + (isAcrossProj ? rb.getString("msg.desc.need_unit_sign")
                    : rb.getString("msg.desc.need_persion_deal_with"))
                    + (isAcrossProj ? "" : "(" + project.getProjBase().getProjName() + ")");
            subject = computeEmailSubject(subject, "Notify of DocDelivery In");
            log.info("flow of email docDelivery notify: set email subject OK");
            // set email body
            String message = writeTemplateToString("mail/doc_delivery_in_notify.wm", cont);
            message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
            log.info("flow of email docDelivery notify: set email body OK");

            subject = StringUtil.toHTMLAscii(subject);
            // send mail
            MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null) ? "" : user.getActiveEmail(), null,
                    emailToList);
            mailDebugLog(receiverInfo, "email doc delivery notification", _app.getSystemEmailID(), subject, message);
            try {
                Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } catch (Exception e) {
                log.warn("send doc delivery notification failed! ", e);
            }
        } catch (Exception e) {
            log.warn("send doc delivery notification failed! ", e);
        }
        // Logged after a send or a caught failure, but not after the early returns.
        log.info("flow of email docDelivery notify: normal email out");
    }

    /**
     * compute InstantEmailToList
     *
     * @return the comma separated email list
     * @throws ServerException
     */
    protected String computeInstantEmailToList(Company company, User user, Project project, DocDelivery docDelivery,
            OBSRoot obsRoot, CtuDate today) throws ServerException {
        boolean isAcrossProj = docDelivery.getProjObjKey() == 0;
        Set<String> emailSet = new HashSet<>();
        if (isAcrossProj) {
            // Keys that are not numbers or are not in the OBS tree are skipped silently.
            List<String> inChargeOrgKeyList = CtuUtil.makeTokens(docDelivery.getInChargeOrg(), ",");
            for (String inChargeOrgKey : inChargeOrgKeyList) {
                Organization org1 = null;
                try {
                    org1 = obsRoot.getOrganization(Integer.parseInt(inChargeOrgKey));
                } catch (Exception e1) {
                }
                if (org1 != null) {
                    String bossKeysStr = null;
                    // Only an internal organization, read as a Department, provides bosses through
                    // its directed-by list. Others add nobody.
                    if (org1.getOrgBase().isInternal()) {
                        bossKeysStr = ((Department) org1.getOrgBase()).getDirectedByList();
                    }
                    // get bosses of the org, find their email on internal org
                    if (bossKeysStr != null && bossKeysStr.trim().length() > 0) {
                        List bossKeyList = CtuUtil.makeTokens(bossKeysStr, ",");
                        List<UserBrief> userBriefList = userIF.getUserBriefListByUserKeyList(company.getCompanyKey(), bossKeyList);
                        for (UserBrief brief : userBriefList) {
                            // Suspended users and blank emails are skipped. Emails are trimmed so
                            // duplicates collapse in the set.
                            if (brief.isSuspended()) {
                                continue;
                            }
                            if (brief.getEmail() != null && brief.getEmail().trim().length() > 0) {
                                emailSet.add(brief.getEmail().trim());
                            }
                        }
                    }
                }
            }
            // once the due date has come, add the emails of the access groups
            CtuDate dueDate = null;
            try {
                dueDate = new CtuDate(docDelivery.getDueTo());
            } catch (Exception e) {
            }
            // Access groups are added only once the due date is on or before today. Before that,
            // only bosses are mailed.
            if (dueDate != null && !dueDate.isEmpty() && dueDate.isOlderOrEqual(today)) {
                List userGroupKeyList = CtuUtil.makeTokens(docDelivery.getUserGroupAccessList(), ",");
                for (String userGroupkeyStr : (List<String>) userGroupKeyList) {
                    List userListByGroup = null;
                    try {
                        // A group key that fails to parse or load is skipped, and the loop
                        // continues.
                        userListByGroup = userIF.getUsersByGroupKey(company, Integer.parseInt(userGroupkeyStr));
                    } catch (Exception e) {
                    }
                    if (userListByGroup != null) {
                        for (User u : (List<User>) userListByGroup) {
                            if (u.isSuspended()) {
                                continue;
                            }
                            if (u.getEmail() != null && u.getEmail().trim().length() > 0) {
                                emailSet.add(u.getEmail().trim());
                            }
                        }
                    }
                }
            }
        } else {
            if (project == null) {
                log.warn("~accident~ Project of DocDelivery in is exist , docDeliverKey:" + docDelivery.getDocDeliveryKey());
            } else {
                // Inside a project, the recipients are only team members who can manage and have
                // an active email.
                for (User u : project.getProjTeam().getCanManageMembers()) {
                    if (u.hasActiveEmail()) {
                        emailSet.add(u.getActiveEmail());
                    }
                }
            }
        }
        log.info("emailTable of docDelivery:" + emailSet);
        StringBuilder emailToList = new StringBuilder();
        // Joined with ", ". The order follows the HashSet and is not fixed.
        for (Iterator it = emailSet.iterator(); it.hasNext(); ) {
            String email = (String) it.next();
            emailToList.append(email);
            if (it.hasNext()) {
                emailToList.append(", ");
            }
            if (log.isDebugEnabled()) {
                log.debug("add email " + email);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("basic email list " + emailToList.toString()); //$NON-NLS-1$
        }
        return emailToList.toString();
    }

    /**
     * Build the email path of a doc/topic/task/schedule draft and put the
     * matching objects into the context
     *
     * @throws ServerException
     */
    protected void genEamilPath(int objKey, ProjectBase projBase, Company company, StringBuilder path,
            CtuResourceBundle rb, Context cont) throws ServerException {
        // Builds the path recursively through parent keys. A project (type 1) or a schedule draft
        // ends the recursion. A doc adds no segment of its own, only its parents' segments.
        boolean isScheduleDraft = false;
        int objType = -1;
        Object obj = null;
        try {
            obj = objIF.getObject(company, objKey);
            objType = ObjIFImpl.getObjType(obj);
        } catch (Exception e) {
        }
        // The schedule draft lookup runs only when the object lookup failed or gave an unknown
        // type (-1).
        if (objType == -1) {
            ScheduleDraft sd = taskIF.getScheduleDraft(company.getCompanyKey(),
                    projBase.getProjObjKey(), objKey, true);
            isScheduleDraft = (sd != null);
        }

        int projObjKey = projBase.getProjObjKey();
        // check to see what the obj key refers to
        switch (objType) {
            case 1:
                path.append(projBase.isDocHolder() ? rb.getString("wm.label.doc_base") : projBase.getProjName());
                break;
            case 2:
                TopicBase upperTopicBase = ((Topic) obj).getTopicBase();
                // These keys are put before recursing to the parent, so with nested topics the
                // topmost ancestor's values overwrite the lower ones and are what remain in the
                // context.
                cont.put("Topic", obj);
                if ("DOC_HOLDER_ROOT".equals(upperTopicBase.getTopicSummary())) {
                    cont.put("TopicSummary", rb.getString("wm.label.project_doc_holder"));
                } else {
                    cont.put("TopicSummary", upperTopicBase.getTopicSummary());
                }
                String topicLevel = projBase.getTopicLabel();
                if (topicLevel == null || topicLevel.length() < 1) {
                    topicLevel = rb.getString("wm.label.view_topic_title");
                }
                cont.put("TopicCaption", topicLevel);
                upperTopicBase.getParentObjKey();
                genEamilPath(upperTopicBase.getParentObjKey(), projBase, company, path, rb, cont);
                path.append(" / ");
                if ("DOC_HOLDER_ROOT".equals(upperTopicBase.getTopicSummary())) {
                    path.append(rb.getString("wm.label.project_doc_holder"));
                } else {
                    path.append(upperTopicBase.getTopicSummary());
                }
                break;
            case 3:
                TaskBase taskBase = ((Task) obj).getTaskBase();
                String taskNasme = taskBase.getTaskId();
                int udaSet = taskBase.getUdaSet();
                int taskIndex = projBase.getTaskKeyIndex(udaSet);
                String taskLevel = projBase.getTaskLabel(udaSet);
                if (taskLevel == null || taskLevel.length() < 1) {
                    taskLevel = rb.getString("wm.label.work_class_task");
                }
                // An index of 10000 or more selects an SDA, offset by 10000. For example, 10003
                // reads SDA 3. The reduced index is the one later stored as task_index_key.
                if (taskIndex >= 10000) {
                    taskIndex -= 10000;
                    SdaDef sdadef = udaIF.getSdaDef(company, projObjKey, taskIndex, udaSet);
                    taskNasme = sdadef.formatSda(taskBase.getSdaValue(taskIndex));
                } else {
                    // A lower index formats a UDA only when it refers to a UDA of this udaSet.
                    // Otherwise the path shows the task id.
                    if (ProjUda.isUdaRefNo4UdaSet(taskIndex, udaSet)) {
                        UdaDef udadef = udaIF.getUdaDef(projObjKey, udaSet, taskIndex);
                        taskNasme = udadef.formatUda(taskBase.getUdaValue(taskIndex));
                    }
                }
                // The parent is resolved before " / " and this task's name are appended, so the
                // path reads from the root down to the object.
                genEamilPath(taskBase.getParentObjKey(), projBase, company, path, rb, cont);
                // These keys are put after recursing, so the task this call started from is the
                // last writer and its values remain in the context.
                cont.put("Task", obj);
                cont.put("TaskLabel", taskLevel);
                cont.put("task_index_key", taskIndex);
                path.append(" / ");
                path.append(taskNasme);
                break;
            default:
                if (isScheduleDraft) {
                    path.append(projBase.getProjName());
                    break;
                }
                // An unknown key only logs and stops, so the path may end up partial or empty.
                Doc doc = docIF.getDoc(company, objKey);
                if (doc == null) {
                    log.warn("objKey is Not true:" + String.valueOf(objKey));
                    break;
                }
                cont.put("docType", doc.getDocType());
                genEamilPath(doc.getParentObjKey(), projBase, company, path, rb, cont);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenmetia.tm.server.NotifierIF#emailProject(com.fenmetia.tm.data.Company,
     * com.fenmetia.tm.data.User, com.fenmetia.tm.server.ProjectPath,
     * com.fenmetia.framework.license.LicenseKey, java.util.List, java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String, int, java.lang.String,
     * int, com.fenmetia.framework.servlet.HttpLanguage)
     */
    @Override
    public void emailProject(Company company, User user, ProjectPath pp, LicenseKey _licenseKey, List stateDefs,
            String emailTo, String emailSubject, String emailContents, String extraEmailTo, int sendCondition,
            String hiddenExtraEmailTo, int udaSet, HttpLanguage language) throws ServerException {
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }

        if (user == null) {
            throw new ServerException("emailTask: invalid user ");
        }

        if (!pp.canBrowse()) {
            log.info("user " + user.getUserKey() + " is no longer a worker in project " + proj.getProjObjKey());
            return;
        }
        extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
        List ownerEmailsList = new LinkedList();
        if (proj.getProjBase().getProjOwnerKey() > 0) {
            // get user and email by key
            int userKey = proj.getProjBase().getProjOwnerKey();
            User projUser = this.userIF.getUserByUserKey(company, userKey);
            ownerEmailsList.add(projUser.getEmail());
        }
        // The project key is passed as the object key, with udaSet -1.
        String emailToList = computeEmailToLists(company, proj, user, emailTo, extraEmailTo, proj.getProjObjKey(), -1,
                proj.getProjBase().getProcessInstanceKey(), null);

        if (emailToList.trim().isEmpty()) {
            log.info("email Project in email notification: no mail sent! email List is empty.");
            return;
        }
        // if the project has a state instance, send the task flow change mail instead
        int stateInstanceKey = proj.getProjBase().getStateInstanceKey();
        // A project with a state instance gets the task flow change mail instead, and the project
        // template is never rendered.
        if (stateInstanceKey > 0) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), stateInstanceKey);
            emailToTaskflowChange(user,company, proj.getProjBase(),proj.getProjBase().getProjObjKey(), stateInstance, emailToList, emailSubject, emailContents, sendCondition);
            return;
        }
        Context cont = this._wm.getContext();

        Domain domain = this.domainIF.getDomainByDomainID(company.getDomainId());
        CtuResourceBundle rb = user.getResourceBundle();
        cont.put("Application", this._app);
        cont.put("AppConstants", this._appConstants);
        cont.put("AppUtil", this._appUtil);
        cont.put("WMHelper", this.wmHelper);
        String http = computeHttpUrl(domain);
        cont.put("HTTP", http);
        String https = computeHttpsUrl(domain);
        cont.put("HTTPS", https);

        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<Object>());
        cont.put("ProjectPath", pp);
        cont.put("Project", proj);
        cont.put("sendCondition", Integer.valueOf(sendCondition));
        cont.put("LicenseKey", _licenseKey);
        cont.put("StateDefs", stateDefs);
        cont.put("emailContents", emailContents);
        cont.put("udaset", Integer.valueOf(udaSet));

        // Taiwan and China languages join subject words with no space.
        String space = language.isTaiwan() || language.isChina() ? "" : " ";
        String topicLabel = proj.getProjBase().getTopicLabel();
        if (topicLabel == null || topicLabel.length() == 0) {
            topicLabel = rb.getString("wm.label.topic");
        }
        cont.put("TopicLabel", topicLabel);
        String projectLabel = rb.getString("wm.label.task_in_project");
        cont.put("TaskLabel", projectLabel);
        String subject = "";
        // A non-empty caller subject is used as given. Otherwise it is built, e.g. condition 0
        // gives "<new> <project label> <notify> (<project name>)".
        if (emailSubject.length() == 0) {
            switch (sendCondition) {
                case 0:
                    subject = rb.getString("msg.notify.new") + space + projectLabel;
                    break;
                case 1:
                    subject = projectLabel + space + rb.getString("msg.notify.update");
                    break;
                default:
                    subject = projectLabel;
                    break;
            }

            subject = subject + space + rb.getString("msg.notify") + " (" + proj.getProjBase().getProjName() + ")";
        } else {
            subject = emailSubject;
        }
        // A fixed English subject passed to computeEmailSubject. Condition 1 needs no break
        // because it is the last case.
        String defaultSubject = "Project Notification";
        switch (sendCondition) {
            case 0:
                defaultSubject = "New Project";
                break;
            case 1:
                defaultSubject = "Project Updated";
        }

        subject = computeEmailSubject(subject, defaultSubject);

        String message = writeTemplateToString("mail/project.wm", cont);

        String from = getSenderEmail(user);

        message = prepareHTMLMailMessage(message, rb, from);

        // There is no primary recipient, so every address comes from the computed list.
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        mailDebugLog(receiverInfo, "email project notification", from, subject, message);
        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            // Unlike the doc delivery mail, a send failure here is rethrown to the caller as a
            // ServerException.
            log.warn("Notifier failed to email project due to ", e);
            throw new ServerException("Notifier failed to email project");
        }
    }

    /**
     * Defaults to isFlowEnable false and isNeedSelf true.
     */
    protected String computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance) throws ServerException {
        return computeEmailToLists(company, project, user, emailTo, extraEmailList, objKey, udaSet, processInstanceKey, stateInstance,false, true);
    }

    protected String computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance, boolean isFlowEnable) throws ServerException {
        return computeEmailToLists(company, project, user, emailTo, extraEmailList, objKey, udaSet, processInstanceKey, stateInstance,isFlowEnable, true);
    }

    protected String computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance, boolean isFlowEnable, boolean isNeedSelf) throws ServerException {
        HashSet emails = new HashSet<>();
        HashSet userKeys = new HashSet<>();

        computeEmailToLists(company, project, user, emailTo, extraEmailList
                , objKey, udaSet, processInstanceKey, stateInstance, isFlowEnable, isNeedSelf, emails, userKeys);

        // Joined with "," and no space, in HashSet order.
        return String.join(",", emails);
    }

    /**
     * Adds to the caller's emails and userKeys sets rather than returning a list, so several calls
     * can share and deduplicate one set.
     */
    @Override
    public void computeEmailToLists(Company company, Project project, User user, String emailTo, String extraEmailList, int objKey, int udaSet, int processInstanceKey, StateInstance stateInstance, boolean isFlowEnable, boolean isNeedSelf, Set<String> emails, Set<Integer> userKeys) throws ServerException {
        List ownerEmailsList = new LinkedList();
        ProjectBase pb = project == null ? null : project.getProjBase();
        // A null project gives a null base and a project key of 0.
        int projectKey = project == null ? 0 : project.getProjObjKey();
        HashSet ownerUserKeys = new HashSet();
        computeOwnerEmailList(pb, company, udaSet, projectKey, objKey, ownerEmailsList, ownerUserKeys);
        // With isNeedSelf, the token 4 is appended to the emailTo list that this step reads.
        if (isNeedSelf) {
            computeEmailToList(company, project, user, emailTo + ",4", extraEmailList, false, ownerEmailsList, isFlowEnable, emails, userKeys);
        } else {
            computeEmailToList(company, project, user, emailTo, extraEmailList, false, ownerEmailsList, isFlowEnable, emails, userKeys);
        }

        // Task flow recipients are read from the emailTo the caller passed, without the appended
        // token.
        computeTaskFlowChangeEmailByEmailTo(company, projectKey, "0", processInstanceKey, objKey, udaSet, emailTo, emails, userKeys);

        // Recipients from a state instance are added only when one is given.
        if (stateInstance != null) {
            computeTaskFlowChangeRecipient(company, projectKey, objKey, udaSet, stateInstance, emails, userKeys);
        }
    }

    /* (non-Javadoc)
     * @see com.fenmetia.tm.server.NotifierIF#emailHandoverOwner(com.fenmetia.tm.data.Company, com.fenmetia.tm.data.User, java.util.Map, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map, com.fenmetia.framework.servlet.HttpLanguage)
     */
    @Override
    public void emailHandoverOwner(Company company, User user, Map<Integer, List<HandoverItem>> handoverData, int fromUserKey, int type, String emailTo, String emailSubject, String emailContents, String extraEmailTo, Map userNameMap, HttpLanguage language) throws ServerException {
        User fromUser = this.userIF.getUserByUserKey(company, fromUserKey);

        // The extra list is split once, and the same list goes to all three senders.
        List extraEmailToList = CtuUtil.makeTokens(extraEmailTo, ",");

        // Mail goes out in this order: extra recipients, project managers, then members or
        // supervisors. Only the last receives emailTo.
        emailHandoverOwnerToExtra(company, user, handoverData, fromUser, type, emailSubject, emailContents, extraEmailToList, userNameMap, language);

        emailHandoverOwnerToProjManager(company, user, handoverData, fromUser, type, emailSubject, emailContents, extraEmailToList, userNameMap, language);

        emailHandoverOwnerToMemberOrSupervisor(company, user, handoverData, fromUser, type, emailTo, emailSubject, emailContents, extraEmailToList, userNameMap, language);
    }

    /**
 * Spring service that mails handover-owner notices and issue-assignment notices, each rendered
 * from a WebMacro template with the sender's resource bundle.
 */

	/**
	 * Sends one mail per handover user key. Auto email type 15 mails the handover user and 16
	 * mails that user's immediate supervisors. Both can apply, so one mail may reach both.
	 */
	protected void emailHandoverOwnerToMemberOrSupervisor(Company company, User actor,
													   Map<Integer, List<HandoverItem>> contents,
													   User originalOwner, int item_type,
													   String emailID, String emailSubject, String emailMessage,
													   List extraEmailToList, Map usrIDNameMap,
													   HttpLanguage language) throws ServerException {

		// auto email types: 15 = handover member, 16 = handover member's supervisor
		boolean mail2Member = emailToContains(emailID, String.valueOf(15));
		boolean	mail2Supervisor = emailToContains(emailID, String.valueOf(16));

		// Returns when neither type is selected, so no users are looked up.
		if (!mail2Member && !mail2Supervisor) return;

		for (final int usrObjKey : contents.keySet()) {

			CtuResourceBundle rb = actor != null ? actor.getResourceBundle() : company.getResourceBundle();
			String thisSubject = "";
			// A blank subject falls back to a localized default that ends with the handover user's
			// name from usrIDNameMap.
			if (emailSubject.trim().length() == 0) {
				thisSubject = "[" + rb.getString("wm.label.batch_change_owner") + "]" +
							  " " + rb.getString("wm.label.handover_member") + " : " +
							  usrIDNameMap.get(usrObjKey);
			} else {
				thisSubject = emailSubject;
			}

			List emailToList=new LinkedList();

			//get handover user info
			User srcUsr = userIF.getUserByUserKey(company, usrObjKey);
			if (mail2Member && srcUsr!=null && srcUsr.hasActiveEmail()) {
				emailToList.add(srcUsr.getActiveEmail());
			}

			//get handover user's supervisor info
			if ( mail2Supervisor && srcUsr != null) {
				for (int supervisorUserKey : srcUsr.getImmediateSupervisorKeys()) {
					User supervisorUsr = userIF.getUserByUserKey(company, supervisorUserKey);
					if (supervisorUsr != null && supervisorUsr.hasActiveEmail()) {
						emailToList.add(supervisorUsr.getActiveEmail());
					}
				}
			}

			StringBuilder emlList = new StringBuilder();
			for (String s : (List<String>) emailToList) {
				if (s.trim().length() > 0 && !extraEmailToList.contains(s.trim())) {
					emlList.append(s.trim() + ",");
				}
			}

			// Holds only this user's entry, so the template lists just that user's items and not
			// the whole batch.
			Map items = new HashMap();
			items.put(usrObjKey, contents.get(usrObjKey));

			sendMailForHandoverOwner(company,
									 actor, originalOwner, item_type,
									 items, usrIDNameMap, emlList.toString(),
									 thisSubject,
									 emailMessage, language);
		}

	}

	/**
	 * Regroups the items by project and sends one mail per project to that project's managers. The
	 * subject names the project and the body keeps the per-user grouping.
	 */
	protected void emailHandoverOwnerToProjManager(Company company, User actor,
												Map<Integer, List<HandoverItem>> contents,
												User originalOwner, int item_type, String emailSubject,
												String emailMessage, List extraEmailToList, Map usrIDNameMap,
												HttpLanguage language) throws ServerException {


		//Change the data structure:
		//from Map<userKey,List<HandoverItem>> to Map<projObjKey,Map<userKey,List<HandoverItem>>>
		Map HandoverDataGroupByProjObjKey = new HashMap();
		Map projObjKeyAndName = new HashMap();

		for (final int usrObjKey : contents.keySet()) {

			//get handover items
			List handoverList = contents.get(usrObjKey);

			for (HandoverItem h : (List<HandoverItem>) handoverList) {
				int projObjKey = h.getProjObjKey();
				String projObjName = h.getProjName();
				// If items of one project carry different names, the name from the last item read
				// is used in the subject.
				projObjKeyAndName.put(projObjKey, projObjName);
				// Builds projKey -> userKey -> items. Example: user 7 with items in projects 100
				// and 200, and user 8 in project 100, gives {100:{7:[..], 8:[..]}, 200:{7:[..]}}.
				Map dataGroupByUser = (Map) HandoverDataGroupByProjObjKey.get(projObjKey);
				if (dataGroupByUser == null) {
					dataGroupByUser = new HashMap();
					List ls = new ArrayList();
					ls.add(h);
					dataGroupByUser.put(usrObjKey, ls);
					HandoverDataGroupByProjObjKey.put(projObjKey, dataGroupByUser);
				} else {
					List ls = (List) dataGroupByUser.get(usrObjKey);
					if (ls == null) {
						ls = new ArrayList();
						ls.add(h);
						dataGroupByUser.put(usrObjKey, ls);
					} else {
						ls.add(h);
					}
				}
			}
		}

		for (final int prjObjKey : (Set<Integer>) (HandoverDataGroupByProjObjKey.keySet())) {

			CtuResourceBundle rb = actor != null ? actor.getResourceBundle() : company.getResourceBundle();

			String thisSubject = "";
			if (emailSubject.trim().length() == 0) {
				thisSubject = "[" + rb.getString("wm.label.batch_change_owner") + "]" +
							  " " + rb.getString("wm.label.project") + " : " +
							  projObjKeyAndName.get(prjObjKey);
			} else {
				thisSubject = emailSubject;
			}

			List emailToList = getProjectManagerMailList(prjObjKey, company, extraEmailToList);

			StringBuilder emlList = new StringBuilder();
			for (String s : (List<String>) emailToList) {
				// Extra addresses are not filtered here because getProjectManagerMailList has
				// already removed them.
				if (s.trim().length() > 0) {
					emlList.append(s.trim() + ",");
				}
			}
			Map contentsData = (Map) HandoverDataGroupByProjObjKey.get(prjObjKey);
			sendMailForHandoverOwner(company, actor, originalOwner, item_type, contentsData, usrIDNameMap,
									 emlList.toString(), thisSubject, emailMessage, language);
		}
	}

	/**
	 * Returns the active emails of team members who can manage the project. A null
	 * extraEmailToList disables the exclusion. Unlike the member mail, this comparison does not
	 * trim.
	 */
	protected List<String> getProjectManagerMailList(int projectKey, Company company, List extraEmailToList) throws ServerException {
		List<String> mailList = new ArrayList<>();
		ProjTeam pt = projectIF.getProjTeam(company, projectKey);
		for (User user : pt.getCanManageMembers()) {
			if (!user.hasActiveEmail() || (extraEmailToList != null && extraEmailToList.contains(user.getActiveEmail()))) {
				continue;
			}
			mailList.add(user.getActiveEmail());
		}

		return mailList;
	}

	/**
	 * Sends a single mail with every user's items to all extra addresses together. Entries are
	 * trimmed, so none may be null.
	 */
	protected void emailHandoverOwnerToExtra(Company company, User actor,
										  Map<Integer, List<HandoverItem>> contents,
										  User originalOwner, int item_type, String emailSubject,
										  String emailMessage, List<String> extraEmailToList, Map usrIDNameMap,
										  HttpLanguage language) throws ServerException {

		// An empty extra list sends nothing and does not touch the resource bundle.
		if (extraEmailToList.size() == 0) return;

		CtuResourceBundle rb = actor != null ? actor.getResourceBundle() : company.getResourceBundle();

		if (emailSubject.trim().length() == 0) {
			emailSubject = "[" + rb.getString("wm.label.batch_change_owner") + "]";
		}

		StringBuilder emlList = new StringBuilder();
		for (String s : extraEmailToList) {
			if (s.trim().length() > 0) {
				emlList.append(s.trim() + ",");
			}
		}

		sendMailForHandoverOwner(company,
								 actor, originalOwner, item_type,
								 contents, usrIDNameMap, emlList.toString(),
								 emailSubject,
								 emailMessage,
								 language);
	}

	/**
	 * emailToList is a comma-joined string, usually with a trailing comma. A blank list is logged
	 * and skipped before any template work.
	 */
	protected void sendMailForHandoverOwner(Company company, User actor, User originalUser, int type,
											  Map handoverContents, Map usrIDNameMap, String emailToList, String emailSubject,
											  String emailMessage, HttpLanguage language) throws ServerException {

		if (emailToList.trim().equals("")) {
			log.info("email sendMailForHandoverOwner in email notification: no mail sent! email List is empty.");
			return;
		}

		final Context cont = _wm.getContext();

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb;
		if (actor != null)
			rb = actor.getResourceBundle();
		else
			rb = company.getResourceBundle();

		String handoverType = "";
		// Only types 2, 3 and 9 have a label. Any other type renders with an empty type string.
		switch (type) {
			case 2:
				handoverType = rb.getString("wm.label.sub_proj");
				break;
			case 3:
				handoverType = rb.getString("wm.label.task");
				break;
			case 9:
				handoverType = rb.getString("wm.label.flow_todo");
				break;
			default:
				break;
		}

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		TMWMUtil.setUser(cont, actor);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setFormSetting(cont, new FormSetting());

		cont.put("fromPersonalName", actor != null ? actor.getUserName() : "");
		cont.put("emailContents", emailMessage);
		cont.put("originalOwner", originalUser.getUserName());
		cont.put("type", handoverType);
		cont.put("handoverUsrNameMap", usrIDNameMap);
		cont.put("handoverContents", handoverContents);

		String subject = computeEmailSubject(emailSubject, "Change Owner Notification");
		String message = writeTemplateToString("mail/change_owner.wm", cont);

		// The sender's address is passed both to wrap the message and as the From address.
		String replyTo = getSenderEmail(actor);

		message = prepareHTMLMailMessage(message, rb, replyTo);
		MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailToList);
		mailDebugLog(receiverInfo, "email change owner notification", replyTo, subject, message);

		try {
			Mailer.sendHtmlMail(
					replyTo,
					actor != null ? actor.getUserName() : "",
					receiverInfo,
					StringUtil.toHTMLAscii(subject),
					StringUtil.toHTMLAscii(message));
		} catch (Exception e) {
			// Failure is rethrown as ServerException, unlike the issue-assignment mails, which
			// only log.
			log.warn("Notifier failed to email change owner ", e);
			throw new ServerException("Notifier failed to email change owner");
		}
	}

	@Transactional
	@Override
	public void emailMarsIssueAssignNotification(Company company, User assignedBy, Project project, int issueObjKey,
												 boolean isSendMarsIssueOwnerMail, boolean isSendMarsIssueRspMgrMail) throws ServerException {
		// When neither recipient is allowed, the method returns before any lookup.
		if (!isSendMarsIssueOwnerMail && !isSendMarsIssueRspMgrMail) {
			return;
		}
		// A missing issue ends the method quietly without sending anything.
		Issue issue = this.marsIF.getIssue(issueObjKey);
		if (issue == null) {
			return;
		}
		CtuResourceBundle rb = assignedBy.getResourceBundle();
		Map<String, String> emailToMap = new HashMap<>();
		User owner = this.userIF.getUserByUserKey(company, issue.getOwnerKey());
		User manager = this.userIF.getUserByUserKey(company, issue.getManagerKey());
		MarsSetting marsSetting = this.marsIF.getMarsSetting(company.getCompanyKey(), issue.getIssueTypeKey());
		MarsBiaTitle biaTitle = this.newBiaTitle(company, rb, issue.getIssueTypeKey());
		// The owner is mailed only if this call allows it, the issue type's setting enables it, and
		// the user exists, is not archived and has an active email.
		if (isSendMarsIssueOwnerMail && marsSetting.notifyIssueOwner() && owner != null && !owner.isArchived() && owner.hasActiveEmail()) {
			// The map is keyed by role label, not by address. If one person is both owner and manager
			// they get two mails. If both labels resolve to the same text, the manager entry replaces
			// the owner entry.
			emailToMap.put(biaTitle.or(6003, "wm.label.mars_issue_owner"), owner.getActiveEmail());
		}
		if (isSendMarsIssueRspMgrMail && marsSetting.notifyIssueManager() && manager != null && !manager.isArchived() && manager.hasActiveEmail()) {
			emailToMap.put(biaTitle.or(6004, "wm.label.mars_issue_manager"), manager.getActiveEmail());
		}
		for (String emailToMapKey : emailToMap.keySet()) {
			String email = emailToMap.get(emailToMapKey);
			if (email != null && !email.isBlank()) {
				// An issue with a planned finish date gets the Outlook-format mail and skips the HTML
				// one. Only one format is ever sent per recipient.
				if (issue.getPlanFinish() != null) {
					this.doSentMarsIssueAssignOutlookMail(company, assignedBy, project, issue, rb, emailToMapKey, email);
					continue;
				}
				this.doSentMarsIssueAssignHtmlMail(company, assignedBy, project, issue, rb, emailToMapKey, email);
			}
		}
	}

	@Transactional
	@Override
	public void emailWorksheetIssueAssignNotification(Company company, User assignedBy, WorkSheet worksheet, int issueObjKey,
												 boolean isSendMarsIssueOwnerMail, boolean isSendMarsIssueRspMgrMail) throws ServerException {
		// Same rules as the project version, but always sends HTML mail, whatever the planned finish
		// date.
		if (!isSendMarsIssueOwnerMail && !isSendMarsIssueRspMgrMail) {
			return;
		}
		Issue issue = this.marsIF.getIssue(issueObjKey);
		if (issue == null) {
			return;
		}
		CtuResourceBundle rb = assignedBy.getResourceBundle();
		Map<String, String> emailToMap = new HashMap<>();
		User owner = this.userIF.getUserByUserKey(company, issue.getOwnerKey());
		User manager = this.userIF.getUserByUserKey(company, issue.getManagerKey());
		MarsSetting marsSetting = this.marsIF.getMarsSetting(company.getCompanyKey(), issue.getIssueTypeKey());
		MarsBiaTitle biaTitle = this.newBiaTitle(company, rb, issue.getIssueTypeKey());
		if (isSendMarsIssueOwnerMail && marsSetting.notifyIssueOwner() && owner != null && !owner.isArchived() && owner.hasActiveEmail()) {
			emailToMap.put(biaTitle.or(6003, "wm.label.mars_issue_owner"), owner.getActiveEmail());
		}
		if (isSendMarsIssueRspMgrMail && marsSetting.notifyIssueManager() && manager != null && !manager.isArchived() && manager.hasActiveEmail()) {
			emailToMap.put(biaTitle.or(6004, "wm.label.mars_issue_manager"), manager.getActiveEmail());
		}
		for (String emailToMapKey : emailToMap.keySet()) {
			String email = emailToMap.get(emailToMapKey);
			if (email != null && !email.isBlank()) {
				this.doSentWorksheetIssueAssignHtmlMail(company, assignedBy, worksheet, issue, rb, emailToMapKey, email);
			}
		}
	}

	/**
	 * Send failures are only logged, so the caller goes on to the next recipient.
	 */
	private void doSentMarsIssueAssignHtmlMail(Company company, User assignedBy, Project project, Issue issue, CtuResourceBundle rb,
										   String emailToMapKey, String mailTo) throws InvalidLicenseServerException, ServerException {
		MailAttributes mailAttributes = makeIssueAssignMailContent(company, assignedBy, project, issue, rb, emailToMapKey);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(mailTo,null,null);
		mailDebugLog(receiverInfo, "email normal html mail of mars issue assign notification",
					 mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), "");

		String subject = computeEmailSubject(mailAttributes.getSubject(), "Mars Issue Notification");
		try {
			Mailer.sendHtmlMail(mailAttributes.getFromEmailAddress(),mailAttributes.getFromName(),receiverInfo,
					StringUtil.toHTMLAscii(subject),StringUtil.toHTMLAscii(mailAttributes.getHtmlContent()));
		} catch (Exception e) {
			log.warn("email normal html mail of mars issue assign notification failed!", e);
		}
	}

	private void doSentWorksheetIssueAssignHtmlMail(Company company, User assignedBy, WorkSheet worksheet, Issue issue, CtuResourceBundle rb,
										   String emailToMapKey, String mailTo) throws InvalidLicenseServerException, ServerException {
		MailAttributes mailAttributes = makeWorksheetIssueAssignMailContent(company, assignedBy, worksheet, issue, rb, emailToMapKey);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(mailTo,null,null);
		mailDebugLog(receiverInfo, "email normal html mail of mars issue assign notification",
				mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), "");

		String subject = computeEmailSubject(mailAttributes.getSubject(), "Mars Issue Notification");
		try {
			Mailer.sendHtmlMail(mailAttributes.getFromEmailAddress(),mailAttributes.getFromName(),receiverInfo,
					StringUtil.toHTMLAscii(subject),StringUtil.toHTMLAscii(mailAttributes.getHtmlContent()));
		} catch (Exception e) {
			log.warn("email normal html mail of mars issue assign notification failed!", e);
		}
	}

	private MailAttributes makeIssueAssignMailContent(Company company, User assignedBy, @Nullable Project project, Issue issue, CtuResourceBundle rb,
										   String emailToMapKey) throws InvalidLicenseServerException, ServerException {

		// Mail comes from the assigner's active email, or from the system address when there is
		// none.
		String fromEmailAddress = _app.getSystemEmailID();
		if (assignedBy.hasActiveEmail()) {
			fromEmailAddress = assignedBy.getActiveEmail();
		}

		MailAttributes mailAttributes = new MailAttributes(assignedBy.getUserName(), fromEmailAddress);

		LicenseKey licenseKey = licenseIF.getLicenseKey(company);
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		String http = computeHttpUrl(domain);
		String https = computeHttpsUrl(domain);

		final Context cont = _wm.getContext();
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("LicenseKey", licenseKey);
		if (project != null) {
			cont.put("proj", project);
		}
		// The holder project name is replaced with the localized doc-base label. This changes the
		// passed issue, so later renders of the same issue already see the label.
		if ("cross_proj_doc_holder".equals(issue.getProjName())) {
			issue.setProjName(rb.getString("wm.label.doc_base"));
		}
		cont.put("issue", issue);
		cont.put("emailToMapKey", emailToMapKey);
		// The title label's format placeholder takes the project or worksheet label. The final
		// subject is "title:summary".
		String subject = String.format(rb.getString("wm.label.mail_mars_issue_assigned_notice_title"), emailToMapKey);
		cont.put("noticeTitle", subject);
		cont.put("noticeDesc", String.format(rb.getString("wm.label.mail_mars_issue_assigned_notice_desc"), emailToMapKey));

		TMWMUtil.setUser(cont, assignedBy);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setResourceBundle(cont, rb);
		if (!cont.containsKey("FS")) {
			TMWMUtil.setFormSetting(cont, new FormSetting());
		}

		String mailSubject = String.format("%s:%s", subject, issue.getSummary());
		// parent object types that belong to a project
		Set projParentTypes = Set.of(
				Integer.valueOf(1),
				Integer.valueOf(3),
				Integer.valueOf(2));

		putBiaTitle(cont, company, rb);

		// Parent types 1, 2 and 3 use the project template. Any other parent type gets the
		// worksheet template.
		if (projParentTypes.contains(issue.getParentObjType())) {
			mailAttributes.setHtmlContent(writeTemplateToString("mail/mars_issue_assign_notice.wm", cont));
		} else {
			// WorkSheet
			mailAttributes.setHtmlContent(writeTemplateToString("mail/worksheet_issue_assign_notice.wm", cont));
		}
		mailAttributes.setSubject(mailSubject);

		return mailAttributes;
	}

	private void doSentMarsIssueAssignOutlookMail(Company company, User assignedBy, Project project, Issue issue,
											 CtuResourceBundle rb, String emailToMapKey, String mailTo) throws InvalidLicenseServerException, ServerException {
		MailAttributes mailAttributes = makeIssueAssignMailContent(company, assignedBy, project, issue,rb,emailToMapKey);

		// A positive root key switches to the project-scoped view. Example: root 12, issue 345
		// gives "p_view_mars_issue&pkey=12&objKey=345".
		String tailURL = "mars_issue_overview&objKey=" + issue.getIssueObjKey();

		if (issue.getRootObjKey() > 0) {
			// In sub mars
			tailURL = "p_view_mars_issue&pkey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey();
		}

		String linkURL = (_app.isHTTPSEnabled() ? "https://" : "http://") + _app.getCommonServerName() + (_app.isHTTPSEnabled() ? _app.getHttpsPortPath() : _app.getHttpPortPath()) + "/" + company.getDomainId() + "/view?cmd=" + tailURL;
		String description = computeOutlookMarsIssueEmailDescription(company, assignedBy, issue, project, linkURL);
		MailRecipientInfo receiverInfo = new MailRecipientInfo(mailTo, null,null);
		log.debug("email outlook calendar of mars issue assign notification to => "+ receiverInfo.getAppendedTo()+" ; cc => "+ receiverInfo.getAppendedCc()+
				  " ; bcc => "+ receiverInfo.getAppendedBcc()+" ; from =>" + mailAttributes.getFromEmailAddress()+" with subject => "+ mailAttributes.getSubject());
		try {
			// The invite is placed at the issue's planned finish in the company time zone.
			MimeBodyPart icsFile = Mailer.makeIcsFile(mailAttributes.getFromEmailAddress(),
													  issue.getPlanFinish(),
													  Mailer.EVENT_DURATION_OF_MARS,
													  description, mailAttributes.getSubject(),
													  company.getTimeZone());
			mailAttributes.setIcsAttachment(icsFile);

		} catch (Exception e) {
			// If the .ics file cannot be built, the mail is still sent, only without the invite
			// attachment.
			log.warn("make ics file of issue assign notification failed!", e);
		}
		try {
			Mailer.sendMail(receiverInfo, mailAttributes);
		} catch (Exception e) {
			log.warn("email outlook calendar of mars issue assign notification failed!", e);
		}
	}
	
	@Override
	@Deprecated
	@Transactional
	public void emailMarsActionAssignNotification(Company company, User user, int parentIssueObjKey, int actionObjKey)
	throws ServerException {
	}

	private void doSentMarsActionAssignHtmlMail(Company company, User emailByUser, Issue parentIssue, Action action, CtuResourceBundle rb, String emailToMapKey, String email, Context cont)
    throws InvalidLicenseServerException, ServerException {
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);

		HttpLanguage language = company.getHttpLanguage();

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		String http = computeHttpUrl(domain);
		String https = computeHttpsUrl(domain);

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("LicenseKey", _licenseKey);
		cont.put("parentIssue", parentIssue);
		cont.put("action", action);
		cont.put("emailToMapKey", emailToMapKey);
		String emailSubject = String.format(rb.getString("wm.label.mail_mars_action_assigned_notice_title"), emailToMapKey);
		cont.put("noticeTitle", emailSubject);
		cont.put("noticeDesc", String.format(rb.getString("wm.label.mail_mars_action_assigned_notice_desc"), emailToMapKey));

		TMWMUtil.setUser(cont, emailByUser);
		TMWMUtil.setCompany(cont, company);

		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setResourceBundle(cont, rb);

		// A FormSetting already in the context is kept; a new one is only added when none exists.
		if (!cont.containsKey("FS")) {
			FormSetting<Object> fs = new FormSetting<Object>();
			TMWMUtil.setFormSetting(cont, fs);
		}

		emailSubject = computeEmailSubject(emailSubject, "Mars Action Notification");
		String message = writeTemplateToString("mail/mars_action_assign_notice.wm", cont);

		String from = getSenderEmail(emailByUser);
		message = prepareHTMLMailMessage(message, rb, from);

		MailRecipientInfo receiverInfo = new MailRecipientInfo(email, null, null);
		mailDebugLog(receiverInfo, "email normal html mail of mars action assign", from, emailSubject, "");
		try {
			Mailer.sendHtmlMail(from, emailByUser.getUserName()
					, receiverInfo
					, StringUtil.toHTMLAscii(emailSubject), StringUtil
					.toHTMLAscii(message));
		} catch (Exception e) {
			// Unlike the calendar mail, a send failure here reaches the caller as a
			// ServerException.
			throw new ServerException("Notifier failed to email mars action assign notification", e);
		}
	}
	
    private void doSentMarsActionAssignOutlookMail(Company company, User emailByUser, Issue parentIssue, Action action, CtuResourceBundle rb, String emailToMapKey, String email) {
		String mailSubject = String.format(rb.getString("wm.label.mail_mars_action_assigned_notice_title"), emailToMapKey);

	    String tailURL = "mars_issue_action&objKey=" + parentIssue.getIssueObjKey() + "&actionObjKey=" + action.getActionObjKey();
    	// An issue with a root key above zero links to the project issue view on tab 2. For
    	// example, root 5, issue 12 and action 34 give
    	// "p_view_mars_issue&pkey=5&objKey=12&selectedTab=2&actionObjKey=34".
    	if ( parentIssue.getRootObjKey() > 0)
    		tailURL = "p_view_mars_issue&pkey=" + parentIssue.getRootObjKey() + "&objKey=" + parentIssue.getIssueObjKey() + "&selectedTab=" + 2 + "&actionObjKey=" + action.getActionObjKey() ;
	    
	    // The link is built from the application-wide HTTPS flag, server name and port path, not
	    // from the company's domain as in the HTML mail; its shape is scheme, server name, port
	    // path, "/", domain id, "/view?cmd=", then the tail.
	    String linkURL = (_app.isHTTPSEnabled() ? "https://" : "http://") 
	    				+ _app.getCommonServerName()
	    				+ (_app.isHTTPSEnabled() ? _app.getHttpsPortPath() : _app.getHttpPortPath())
	    				+ "/" + company.getDomainId() + "/view?cmd=" + tailURL;
	    
	    String description = computeOutlookMarsActionEmailBody(company, emailByUser, parentIssue, action, linkURL);

	    String from = emailByUser.getActiveEmail();

	    String fromPersonalName = emailByUser.getUserName();
	    // A blank or missing active email falls back to the system address, sent with an empty
	    // personal name.
	    if ((from == null) || (from.trim().length() == 0)) {
	      from = _app.getSystemEmailID();
	      fromPersonalName = "";
	    }
	    MailRecipientInfo receiverInfo = new MailRecipientInfo(email, null, null);
	    log.debug("email outlook calendar of mars action assign notification to => " + receiverInfo.getAppendedTo() + " ; cc => " + receiverInfo.getAppendedCc() + " ; bcc => " + receiverInfo.getAppendedBcc() + " ; from =>" + from + " with subject => " + mailSubject);
	    try {
	      // This writes the SMTP host into the JVM-wide system properties, so the change is
	      // visible to everything else in the process that reads them.
	      Properties props = System.getProperties();
	      props.put("mail.smtp.host", this._app.getSMTPHost());
	      Session session = Mailer.getSession();
	      MimeMessage mimeMessage = (MimeMessage)Mailer.prepareHeader(session, from, fromPersonalName, receiverInfo, mailSubject);

	      // This content type makes mail clients treat the message as a calendar request rather
	      // than plain mail.
	      mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");

	      Mailer.sendMarsOutlookNotification(mimeMessage, from, action.getPlanFinish(), description, mailSubject, company.getTimeZone() );
		} catch (Exception e) {
            log.warn("email outlook calendar of mars action assign notification failed! ", e);
		}
	}

	public Context prepareBasicIssueEmailContext(Company company, User emailByUser) throws InvalidLicenseServerException {
		
		Context cont = _wm.getContext();
		// Language comes from the context when set, otherwise from the company.
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		if (language == null) {
			language = company.getHttpLanguage(); 
		}
		// With no sending user, the company's resource bundle is used.
		CtuResourceBundle rb = emailByUser != null ? emailByUser.getResourceBundle() : company.getResourceBundle();

		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);

		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);

		TMWMUtil.setUser(cont, emailByUser);
		TMWMUtil.setResourceBundle(cont, rb);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);

		// Unlike the HTML mail path, this always replaces any FormSetting already in the context.
		FormSetting<Object> fs = new FormSetting<Object>();
		TMWMUtil.setFormSetting(cont, fs);
		
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
		cont.put("LicenseKey", _licenseKey);
		return cont;
	}

	public void checkProjectIssuePermission(Context cont, Issue issue, Project project) throws ServerException {
		checkProjectIssuePermission(cont, issue, project, null);
	}

	public void checkProjectIssuePermission(Context cont, Issue issue, Project project, List<UserBrief> preActionTodoOwners) throws ServerException {
		// A missing "isLdap" entry becomes the text "null", which counts as not LDAP; only "Y" in
		// any case counts as LDAP.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		
		// Load the OBS tree used to check access to this issue
		OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
		
		// A caller-supplied owner list, even an empty one, is used as given; only null triggers a
		// lookup.
		List<UserBrief> issueToDoOwners = preActionTodoOwners != null
                ? preActionTodoOwners
                : this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
		
		// Check permission on the issue
		MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, this.marsIF, this.companyIF);

		//Check if this issue can be a meeting To Do, if yes, then skip auth check
		boolean skipAuthCheckForMeetingToDoIssue = isSkipAuthCheckForMeetingToDoIssue(company, user, issue);
		
		// Access is refused only when the authorizer denies viewing and the meeting exemption does
		// not apply; "issueAuthorizer" is put into the context only when access is allowed.
		if	(!issueAuthorizer.canView() && !skipAuthCheckForMeetingToDoIssue) {
			throw new AccessViolationServerException(String.format("Access denied for user [%s] (key=%d) to view issue [%s] (key=%d)", user.getDisplayName(), user.getUserKey(), issue.getSummary(), issue.getIssueObjKey()));
		}

		cont.put("issueAuthorizer", issueAuthorizer);
	}
	
	/**
	 * An issue with a meeting key above zero can be viewed when the meeting is public, the user is
	 * a meeting admin, the user created, hosts or records the meeting, or the user is an attendee.
	 * The attendee list is only loaded after the cheaper checks fail.
	 */
	private boolean isSkipAuthCheckForMeetingToDoIssue(Company company, User user, Issue issue)
	{
		int meetingKey = issue.getMeetingInstanceKey();
		int companyKey = company.getCompanyKey();
		
		if(meetingKey>0)
		{
			try {
				MeetingInstanceV2 instance = meetingDao.loadMeetingInstance(companyKey, meetingKey);
			
				if(instance.isPublic() || user.isMeetingAdmin())
				{
					return true;
				}
				
				int userKey = user.getUserKey();
				if(userKey==instance.getCreateBy() || userKey==instance.getHostUserKey() || userKey==instance.getRecorderUserKey())
				{
					return true;
				}
				
				List<MeetingAttendeeV2> attendees=	meetingDao.loadMeetingInstanceAttendees(companyKey, meetingKey);
				for(MeetingAttendeeV2 a:attendees)
				{
					if(userKey==a.getAttendeeUserKey())
					{
						return true;
					}
				}
			} catch (Exception e) {
				log.error("isSkipAuthCheckForMeetingToDoIssue error", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * New attachments are appended to the caller's list, and the loop goes over the whole list, so
	 * entries already in it are attached as well.
	 */
	public void prepareIssueAttachmentVector(Company company, Issue issue, List<Attachment> issueAttachmentList, Vector<File> attachmentVector, Map<String, String> fileNameMap, boolean containAttachmentFlag) {
		List<Attachment> attachments = attachmentIF.getAttachments(issue.getIssueObjKey(), 10);
		issueAttachmentList.addAll(attachments);
		
		// When the flag is false the list is still filled, but no files or names are collected.
		if(containAttachmentFlag){
			for(Attachment attachment : issueAttachmentList){
				// The key is appended directly to the directory string, with no separator added.
				String filePath = companyIF.getCompanyAttachmentDir(company) + attachment.getAttachmentObjKey();
				try {
        			File file = new File(filePath);
        			// Files missing on disk are skipped silently and get no entry in the name map.
        			if(file.exists()){
            			fileNameMap.put("" + attachment.getAttachmentObjKey(), attachment.getAttachmentName());
            			attachmentVector.add(file);
        			}
        		} catch (Exception e) {
        			log.error("fail to prepare attachment for issue email", e);
        		}
			}
		}
	}

	/**
	 * The returned list is also placed in the context under both "marsAttributeDetailOrder" and
	 * "marsIssueAttrList".
	 */
	public List<CommonAttributeDef> prepareBasicIssueEmailContext(Context cont, Issue issue) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		MarsModule marsModule = marsIF.getMarsModule(company);
		MarsIssueUda marsIssueUda = marsIF.getMarsModule(company).getMarsIssueUda();
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		List<CommonAttributeDef> marsIssueAttrList = marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()).getDetailAttributeOrder();
		
		cont.put("marsIssueUda", marsIssueUda);
		cont.put("knowledgeRoot", knowledgeRoot);
		cont.put("issue", issue);
		cont.put("File", fileUtil);
		cont.put("marsAttribute", marsModule.getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey()));
		cont.put("marsAttributeDetailOrder", marsIssueAttrList);
		cont.put("issueModLogList", marsIF.getMarsModLogs(issue.getIssueObjKey()));
		boolean isInCharge = taskFlowIF.isInChargeOfTheObject(null, user, issue, true);
		cont.put("isInCharge", isInCharge);
		
		cont.put("marsIssueAttrList", marsIssueAttrList);
		List issuePriorityList = marsIF.getIssuePriorities(company.getCompanyKey(), issue.getIssueTypeKey());
		cont.put("issuePriorityList", issuePriorityList);
		return marsIssueAttrList;
	}

	@Override
	public void emailMarsIssueNotifier(Company company, User emailByUser, Issue issue
    , Project project, String memo, String mailTypeText, String emailTo, String extraEmailTo
    , String emailSubject, String emailContents, boolean containAttachmentFlag
    , String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
		// Passes null for the last argument of the fuller overload.
		emailMarsIssueNotifier(company, emailByUser, issue, project, memo, mailTypeText, emailTo, extraEmailTo
				, emailSubject, emailContents, containAttachmentFlag, hiddenExtraEmailTo, attachWordFile, null);
	}

    /**
 * Spring service that builds and sends issue notification mails for projects and worksheets. Each
 * send method follows the same order: permission check, template context, attachments, recipients,
 * HTML body, then a plain or embedded-attachment send.
 */

    /**
     * Sends a project issue notification. The permission check runs first, so a denied caller gets
     * an exception before any temporary file is written. A failed send is rethrown as
     * ServerException with a fixed message; the cause appears only in the log.
     */
    @Override
    public void emailMarsIssueNotifier(Company company, User user, Issue issue, Project project, String memo, String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile, List<UserBrief> preActionTodoOwners) throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();
        this.checkProjectIssuePermission(cont, issue, project, preActionTodoOwners);
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put((Object)"emailContents", (Object)emailContents);
        cont.put((Object)"memo", (Object)memo);
        cont.put((Object)"project", (Object)project);
        cont.put((Object)"viewProject", (Object)project);
        // Doc delivery issues get an empty list instead of a lookup, so the template always finds
        // the key.
        if (!isDocDeliveryIssue) {
            cont.put((Object)"reverseRelatedIssues", (Object)marsIF.getReverseRelatedIssues(company, user, issue.getIssueObjKey(), false));
        } else {
            cont.put((Object)"reverseRelatedIssues", (Object)new ArrayList<>());
        }
        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<>();
        Map fileNameMap = new HashMap();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap, containAttachmentFlag);
        // The Word export is best effort. Any failure is logged and the mail goes out without the
        // .doc file.
        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                // A random UUID file name keeps concurrent sends from overwriting each other's
                // temporary file.
                msDocFile = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
                // Maps the temporary UUID name to the name recipients see, for example "Crash on
                // login.doc".
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to load word", e);
            }
        }
        // The key is set only when there are attachments, so the template sees it as absent rather
        // than empty.
        if (!issueAttachmentList.isEmpty()) {
            cont.put((Object)"issueAttachmentList", (Object)issueAttachmentList);
        }
        // Related issues are loaded only when the issue's type has unarchived related types.
        // Project issues look up the type under their root object; other issues use the global
        // type.
        if (issue.isProjIssue()) {
            ProjIssueType projIssueType = this.marsIF.getProjIssueType(issue.getRootObjKey(), issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedProjIssueTypes(projIssueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        } else {
            IssueType issueType = this.marsIF.getIssueType(issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedIssueTypes(issueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        }
        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo, extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        // A blank or whitespace-only subject falls back to a generated one. For example "Report",
        // type "Bug" and summary "Crash" give "Report:Bug/Crash".
        if (subject == null || subject.trim().isEmpty()) {
            subject = mailTypeText + ":" + issue.getIssueType() + "/" + issue.getSummary();
        }
        String message = "";
        Map<String, String> inlineImageData = new HashMap<>();
        // The body is built in steps, so a failure keeps whatever was appended before it, for
        // example the sender block without the preview. The mail is still sent; if the first step
        // fails, the body is empty.
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "project", cont, company, issue);
            message = message + htmlNotifierMailContents(user, emailContents);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents, inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        // The context receives the subject before computeEmailSubject rewrites it, so the template
        // sees the unmodified text.
        cont.put((Object)"subject", (Object)subject);
        subject = this.computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);
        String from = this.getSenderEmail(user);
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", (Object)subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}", new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", (Object)message);
        // The lambda can only capture an effectively final variable, and msDocFile is reassigned.
        // This copy is what the cleanup callback deletes.
        File deletedFile = msDocFile;
        try {
            // The plain send is used only when all four file collections are empty. A successfully
            // created Word file is always in attachmentVector, so it always takes the attachment
            // path and its cleanup.
            if (attachmentVector.isEmpty() && signatureFiles.isEmpty() && imageFiles.isEmpty() && inlineImageData.isEmpty()) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                // The callback deletes the prepared image files and the temporary Word file. The
                // Word file is logged only when it existed and was actually deleted.
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap, signatureFiles, imageFiles, inlineImageData, () -> {
                    for (File tempImageFile : imageFiles.values()) {
                        tempImageFile.delete();
                    }
                    if (deletedFile != null && deletedFile.exists() && deletedFile.delete()) {
                        log.info("mars issue ms doc deleted {}", (Object)deletedFile.getPath());
                    }
                });
            }
            // The notification is logged only after the send call returns without throwing.
            this.marsIF.addNotificationLog(user, issue, emailToList);
        } catch (Exception e) {
            log.error("Notifier failed to email Issue Report or Suggestion ", (Throwable)e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion ");
        }
    }

    @Override
    public void emailMarsIssueNotifierWithCounterSignResponse(Company company, User user, Issue issue, Project project, String memo, String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();
        this.checkProjectIssuePermission(cont, issue, project);
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put((Object)"emailContents", (Object)emailContents);
        cont.put((Object)"memo", (Object)memo);
        cont.put((Object)"project", (Object)project);
        cont.put((Object)"viewProject", (Object)project);
        if (!isDocDeliveryIssue) {
            cont.put((Object)"reverseRelatedIssues", (Object)marsIF.getReverseRelatedIssues(company, user, issue.getIssueObjKey(), false));
        } else {
            cont.put((Object)"reverseRelatedIssues", (Object)new ArrayList<>());
        }
        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<>();
        Map fileNameMap = new HashMap();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap, containAttachmentFlag);
        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to load word", e);
            }
        }
        if (!issueAttachmentList.isEmpty()) {
            cont.put((Object)"issueAttachmentList", (Object)issueAttachmentList);
        }
        if (issue.isProjIssue()) {
            ProjIssueType projIssueType = this.marsIF.getProjIssueType(issue.getRootObjKey(), issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedProjIssueTypes(projIssueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        } else {
            IssueType issueType = this.marsIF.getIssueType(issue.getIssueTypeKey());
            if (!this.marsIF.getUnarchivedReltedIssueTypes(issueType).isEmpty()) {
                cont.put((Object)"relatedIssues", (Object)this.marsIF.getRelatedIssues(company, user, issue.getIssueObjKey(), false));
            }
        }
        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo, extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        // Unlike the plain notifier, the fallback subject leaves out the issue type. For example
        // "Report" and "Crash" give "Report:Crash".
        if (subject == null || subject.trim().isEmpty()) {
            subject = mailTypeText + ":" + issue.getSummary();
        }
        String message = "";
        Map<String, String> inlineImageData = new HashMap<>();
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "project", cont, company, issue);
            message = message + htmlCounterSignResponseMailBody(user, memo, issue);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents, inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        cont.put("subject", subject);
        subject = this.computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);
        String from = this.getSenderEmail(user);
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", (Object)subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}", new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", (Object)message);
        File deletedFile = msDocFile;
        try {
            if (attachmentVector.isEmpty() && signatureFiles.isEmpty() && imageFiles.isEmpty() && inlineImageData.isEmpty()) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap, signatureFiles, imageFiles, inlineImageData, () -> {
                    for (File tempImageFile : imageFiles.values()) {
                        tempImageFile.delete();
                    }
                    if (deletedFile != null && deletedFile.exists() && deletedFile.delete()) {
                        log.info("mars issue without counterSign ms doc deleted {}", (Object)deletedFile.getPath());
                    }
                });
            }
            this.marsIF.addNotificationLog(user, issue, emailToList);
        } catch (Exception e) {
            log.error("Notifier failed to email Issue Report or Suggestion ", (Throwable)e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion ");
        }
    }

    /**
     * Builds three label/value rows: sender name, reply text and reply time. Sender name and memo
     * are HTML-escaped; labels come from the sender's resource bundle.
     */
    public String htmlCounterSignResponseMailBody(User emailSender, String memo, Issue issue) {
        CtuResourceBundle rb = emailSender.getResourceBundle();
        String result = "<div style='width: 400px'><span>%s:</span><span>%s</span></div>" +
                "<div style='width: 400px; display: flex'><span style='white-space: nowrap'>%s:</span><span style='display: inline-block'>%s</span></div>" +
                "<div style='width: 400px'><span>%s:</span><span>%s</span></div>";
        // The reply time is the issue's last modified time, formatted in the server's default time
        // zone, for example "2023-04-05 14:30".
        return String.format(result,
                rb.getString("wm.label.process.countersign.object"), escapeHtml(emailSender.getUserName()),
                rb.getString("wm.label.process.reply"), escapeHtml(memo),
                rb.getString("wm.label.process.countersign.reply_time"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(issue.getLastModifiedAt().getTime()));
    }

    /**
     * Returns the mail contents as one labelled HTML row, or "" when the text is empty after
     * trimming, so no empty label is shown. emailContents must not be null because trim() is
     * called on it.
     */
    public String htmlNotifierMailContents(User emailSender, String emailContents) {
        CtuResourceBundle rb = emailSender.getResourceBundle();
        // Escaping has to happen before newlines become <br/>, or the inserted tags would be
        // escaped too. For example "a<b\nc" becomes "a&lt;b<br/>c".
        emailContents = escapeHtml(emailContents.trim()).replaceAll("\n", "<br/>");
        return emailContents.isEmpty() ? "" : String.format("<div style='display: flex'><span style='white-space: nowrap'>%s:</span><span style='display: inline-block'>%s</span></div>", rb.getString("wm.label.mail_contents"), emailContents);
    }

    /**
     * Escapes the five HTML-significant characters, so user text shows literally inside the mail
     * markup. Returns null for null input.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void checkWorkSheetIssuePermission(Context cont, Issue issue, WorkSheet workSheet) throws ServerException {
        // Only "Y" in any case counts as LDAP. A missing key becomes the string "null" and counts
        // as false.
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get((Object) "isLdap")));
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
        List<UserBrief> issueToDoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
        WorkSheetIssueAuthorizer issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, issueToDoOwners, marsIF, companyIF);
        if (!issueAuthorizer.canView()) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");
        }
        cont.put("issueAuthorizer", issueAuthorizer);
    }

    @Override
    public void emailMarsActionNotifier(Company company, User user, Issue issue, Action action, Project project, String memo, String mailTypeText, String emailSubject, String emailContents, String emailToList) throws ServerException {
        // Built as emailMarsIssueNotifier builds an issue's mail: the sender's lines and the link to
        // the issue, the text typed, then the action's details (mail/mars_action_notifier.wm); the
        // recipients come already merged (computeMarsActionEmailToList) and go out as bcc.
        Context cont = this.prepareBasicIssueEmailContext(company, user);
        cont.put("issue", issue);
        cont.put("action", action);
        cont.put((Object)"project", (Object)project);
        cont.put((Object)"memo", (Object)memo);
        cont.put((Object)"emailContents", (Object)emailContents);
        String subject = emailSubject;
        // A blank subject falls back to the mail type, the issue and the action, for example
        // "Action notification:Crash/Fix login".
        if (subject == null || subject.trim().isEmpty()) {
            subject = mailTypeText + ":" + issue.getSummary() + "/" + action.getSummary();
        }
        cont.put((Object)"subject", (Object)subject);
        String message = "";
        try {
            message = this.addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "project", cont, company, issue);
            message = message + htmlNotifierMailContents(user, emailContents == null ? "" : emailContents);
            message = message + writeTemplateToString("mail/mars_action_notifier.wm", cont);
        } catch (Exception e) {
            log.error("fail to prepare action mail", e);
        }
        subject = this.computeEmailSubject(subject, "Action Notification");
        String from = this.getSenderEmail(user);
        message = this.prepareHTMLMailMessage(message, user.getResourceBundle(), from);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Action notification subject => {}", subject);
        log.info("Email Action notification, to => {} ; cc => {} ; bcc => {} ; from => {}", new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", (Object)message);
        try {
            Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            // As for an issue's mail, the recipients are logged on the issue once the send returns.
            this.marsIF.addNotificationLog(user, issue, emailToList);
        } catch (Exception e) {
            log.error("Notifier failed to email Action notification ", e);
            throw new ServerException("Notifier failed to email Action notification ");
        }
    }
	
	
	@Override
	public void emailMarsMeeting(Company company, User user, FormSetting fs, int objKey, HttpLanguage language, boolean isMeeting) throws ServerException{
		Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
		
		Object meetingInfo= null; //Meeting or MeetingInstance
		List allAttachmentList=new ArrayList();
		List attendants=null;
		if(isMeeting) {
			meetingInfo = marsIF.getMeeting(objKey, company);
			attendants =((Meeting)meetingInfo).getAttendants();
			allAttachmentList =((Meeting)meetingInfo).getAttachments();
		} else {
			meetingInfo = marsIF.getMeetingInstance(objKey, company);
			attendants =((MeetingInstance)meetingInfo).getAttendants();
			allAttachmentList = ((MeetingInstance)meetingInfo).getAttachments();
		}

		List checkedAttachment = CtuUtil.makeTokens(fs.getValue("attachObjKey"),",");
		
		Map fileNameMap = new HashMap();
		Vector attachmentVector = new Vector();

		for (String attachObjKeyText : (List<String>)checkedAttachment) {		//see which files user selected
			if(attachObjKeyText!=null && attachObjKeyText.trim().length()>0){
				int attachObjKey = Integer.parseInt(attachObjKeyText);
				
				String fileName = "";
				for(Attachment attachment : (List<Attachment>)allAttachmentList){
					if(attachment.getAttachmentObjKey()==attachObjKey){
						fileName = attachment.getAttachmentName();
						break;
					}
				}

				if(fileName.length()==0){
					if(!isDiscussionAttachment(meetingInfo, isMeeting, attachObjKey)){
						continue;
					}
					// not attached to the meeting itself: take the name from the stored attachment of its discussions
					fileName = attachmentIF.getAttachment(attachObjKey).getAttachmentName();
				}
				
				String filePath = companyIF.getCompanyAttachmentDir(company)+attachObjKey;
				File file = new File(filePath);
				if(file!=null && file.exists()){
					fileNameMap.put(""+attachObjKey, fileName);
					attachmentVector.add(file);
				}
			}
		}

		
		String emailTo = fs.getValue("mail_to","");
		String extraEmailTo = fs.getValue("extra_email_list", "");
		String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list","");					
		String emailSubject = fs.getValue("email_subject","");
		String emailContents = fs.getValue("email_contents","");
		
		extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 1);

		Set mails = new HashSet();
		Set mailToLogSet = new HashSet();
		if(user.hasActiveEmail()){
			mails.add( user.getActiveEmail());
			mailToLogSet.add(user.getUserName()+"("+user.getUserID()+")");
		}
		if(emailToContains(emailTo, String.valueOf(18))){
			for(MeetingAttendant attendant : (List<MeetingAttendant>) attendants){
				if(!attendant.isArchived() && attendant.isActive() && 
						attendant.getEmail() != null && attendant.getEmail().trim().length()>0 && !mails.contains(attendant.getEmail().trim())){
					mails.add(attendant.getEmail().trim());
					if(attendant.isFromOutside()){
						mailToLogSet.add(attendant.getUserName());
					}else{
						mailToLogSet.add(attendant.getUserName()+"("+attendant.getUserID()+")");
					}
				}
			}
			UserBrief host = null;
			UserBrief recorder = null;
			if(isMeeting){
				MeetingBase mb = ((Meeting)meetingInfo).getMeetingBase();
				host = (UserBrief)allUserBriefMap.get(mb.getHost());
				recorder = (UserBrief)allUserBriefMap.get(mb.getRecorder());
			}else{
				MeetingInstanceBase mib = ((MeetingInstance)meetingInfo).getMeetingInstanceBase();
				host = (UserBrief)allUserBriefMap.get(mib.getHost());
				recorder = (UserBrief)allUserBriefMap.get(mib.getRecorder());
			}
			addToMailLis(host, mails, mailToLogSet,false);
			addToMailLis(recorder, mails, mailToLogSet,false);
		}
		List extraMailList = CtuUtil.makeTokens(extraEmailTo, ",");
		List hasAddMailGroupKey = new ArrayList();
		for(String extraMail : (List<String>)extraMailList){
			if(extraMail.indexOf("@fakeMail.com.tw")!=-1){
				String GroupKeyString = extraMail.substring(0, extraMail.indexOf("@fakeMail.com.tw")).trim();
				if(hasAddMailGroupKey.contains(GroupKeyString)){
					continue;
				}
				hasAddMailGroupKey.add(GroupKeyString);
				List groupMailList = new ArrayList();
				String groupName = prepareGroupMailList(company, GroupKeyString, groupMailList);
				for(String mail : (List<String>)groupMailList){
					mails.add(mail.trim());
				}
				mailToLogSet.add(groupName+"["+CtuUtil.joinTokens(groupMailList, ";")+"]");
			}else if(!mails.contains(extraMail.trim())){
				mails.add(extraMail.trim());
				mailToLogSet.add(extraMail.trim());
			}
		}
		String emailToList = CtuUtil.joinTokens(mails, ",");
		emailMarsMeeting(company, user, emailToList, emailSubject, emailContents, meetingInfo, attachmentVector,fileNameMap);
		String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");
		if(!isMeeting) {
			marsIF.addMeetingRemindingLog(company.getCompanyKey(), objKey, mailToLog);
		}
	}



	private boolean isDiscussionAttachment(Object meetingInfo, boolean isMeeting, int attachObjKey) throws ServerException {
		List discussions = isMeeting ? ((Meeting)meetingInfo).getDiscussions() : ((MeetingInstance)meetingInfo).getDiscussions();
		for(Object attachments : marsIF.getIssueObjKeyToAttachments(discussions).values()){
			if(attachments instanceof List){
				for(Object attachment : (List)attachments){
					if(attachment instanceof Attachment && ((Attachment)attachment).getAttachmentObjKey()==attachObjKey){
						return true;
					}
				}
			}
		}
		return false;
	}

	protected void addToMailLis(UserBrief targetUser, Set<String> mails, Set<String> mailToLogSet, boolean includeSuspend) {
		if( targetUser != null && 
				( !targetUser.isArchived() && (includeSuspend || !targetUser.isSuspended())) &&
				(targetUser.getEmail()!=null && targetUser.getEmail().trim().length()>0 && !mails.contains(targetUser.getEmail().trim())) ){
			mails.add(targetUser.getEmail().trim());
			mailToLogSet.add(targetUser.getUserName()+"("+targetUser.getUserID()+")");
		}
	}

	protected void emailMeetingAlarm(Company company, Event event, Alarm alarm) throws ServerException{
		int meetingInstanceID = event.getParentObjKey();
		String emailSubject = "";
		String emailContents = "";
		MeetingInstance meetingInfo = marsIF.getMeetingInstance(meetingInstanceID, company);
		if(meetingInfo.getMeetingInstanceBase().isCancelled()){
			return;
		}
		Map allUserBriefMap = 
				userIF.getUserBriefMapByUserKey(company.getCompanyKey());
		List attendants =meetingInfo.getAttendants();
		Set mails = new HashSet();
		Set mailToLogSet = new HashSet();
		if(emailToContains(event.getEventAlarmTo(), String.valueOf(18))){
			for(MeetingAttendant attendant : (List<MeetingAttendant>) attendants){
				if(attendant.getEmail() != null && attendant.getEmail().trim().length()>0 && !mails.contains(attendant.getEmail().trim())){
					mails.add(attendant.getEmail().trim());
					if(attendant.isFromOutside()){
						mailToLogSet.add(attendant.getUserName());
					}else{
						mailToLogSet.add(attendant.getUserName()+"("+attendant.getUserID()+")");
					}
				}
			}
			MeetingInstanceBase mib = meetingInfo.getMeetingInstanceBase();
			UserBrief host = (UserBrief)allUserBriefMap.get(mib.getHost());
			UserBrief recorder = (UserBrief)allUserBriefMap.get(mib.getRecorder());
			addToMailLis(host, mails, mailToLogSet,false);
			addToMailLis(recorder, mails, mailToLogSet,false);

		}
		List extraMailList = CtuUtil.makeTokens(event.getEventAlarmEmailList(), ",");
		List hasAddMailGroupKey = new ArrayList();
		for(String extraMail : (List<String>)extraMailList){
			if(extraMail.indexOf("@fakeMail.com.tw")!=-1){
				String GroupKeyString = extraMail.substring(0, extraMail.indexOf("@fakeMail.com.tw")).trim();
				if(hasAddMailGroupKey.contains(GroupKeyString)){
					continue;
				}
				hasAddMailGroupKey.add(GroupKeyString);
				List groupMaliList = new ArrayList();
				String groupName = prepareGroupMailList(company, GroupKeyString,groupMaliList);
				for(String mail : (List<String>)groupMaliList){
					if(!mails.contains(mail.trim())){
						mails.add(mail.trim());
					}
				}
				mailToLogSet.add(groupName+"["+CtuUtil.joinTokens(groupMaliList, ";")+"]");
				
			}else if(!mails.contains(extraMail.trim())){
				mails.add(extraMail.trim());
				mailToLogSet.add(extraMail.trim());
			}
		}
		String emailToList = CtuUtil.joinTokens(mails, ",");
		String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");
		
		emailMarsMeeting(company, null, emailToList, emailSubject, emailContents, meetingInfo);
		marsIF.addMeetingRemindingLog(company.getCompanyKey(), meetingInstanceID, mailToLog);
	}

	protected void emailMeetingV2Alarm(Company company, MeetingInstanceV2 meeting, Alarm alarm) throws ServerException {
		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = company.getResourceBundle();
		final MeetingInstanceV2 meetingInstance;
		if (meeting.isInstance()) {
			meetingInstance = meeting;
		} else {
			try {
				Date eventTime = new SimpleDateFormat("yyyyMMdd HHmm").parse(alarm.getAlarmYYYYMMDD() + " " + alarm.getAlarmHHMM());
				Calendar cal = Calendar.getInstance();
				cal.setTime(eventTime);
				cal.add(Calendar.MINUTE, alarm.getEarlyTime());
				meetingInstance = meeting.createInstance(new CtuDate(cal.getTime()), 0);
			} catch (Exception e) {
				log.warn("Get meeting instance fail, exception is ", e);
				return;
			}
		}
		Map<Integer, UserBrief> allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
		List<MeetingAttendeeV2> actives = meetingInstance.isInstance() ? meetingDao.loadMeetingInstanceAttendees(companyKey, meetingInstance.getMeetingInstanceKey()) :
				meetingDao.loadMeetingAttendees(companyKey, meetingInstance.getMeetingKey());
		List<MeetingAttendeeV2> exts = meetingInstance.isInstance() ? meetingDao.loadMeetingInstanceAttendeeExts(companyKey, meetingInstance.getMeetingInstanceKey()) :
				meetingDao.loadMeetingAttendeeExts(companyKey, meetingInstance.getMeetingKey());
		Set<String> mails = new HashSet<>();
		Set<String> mailToLogSet = new HashSet<>();
		for (MeetingAttendeeV2 active : actives) {
			if (active.getEmail() != null && !active.getEmail().trim().isEmpty() && !mails.contains(active.getEmail().trim())) {
				mails.add(active.getEmail().trim());
				mailToLogSet.add(userIF.getUserDisplayName(rb, allUserBriefMap.get(active.getAttendeeUserKey())));
			}
		}
		for (MeetingAttendeeV2 ext : exts) {
			if (ext.getEmail() != null && !ext.getEmail().trim().isEmpty() && !mails.contains(ext.getEmail().trim())) {
				mails.add(ext.getEmail().trim());
				mailToLogSet.add(ext.getName());
			}
		}

		UserBrief host = allUserBriefMap.get(meetingInstance.getHostUserKey());
		addToMailLis(host, mails, mailToLogSet,false);

		if (meetingInstance.getRecorderUserKey() != 0) {
			UserBrief recorder = allUserBriefMap.get(meetingInstance.getRecorderUserKey());
			addToMailLis(recorder, mails, mailToLogSet,false);
		}
		List extraMailList = CtuUtil.makeTokens(meetingInstance.getAlarmEmailList(), ",");
		List hasAddMailGroupKey = new ArrayList();
		for (String extraMail : (List<String>) extraMailList) {
			if (extraMail.contains("@fakeMail.com.tw")) {
				String GroupKeyString = extraMail.substring(0, extraMail.indexOf("@fakeMail.com.tw")).trim();
				if (hasAddMailGroupKey.contains(GroupKeyString)) {
					continue;
				}
				hasAddMailGroupKey.add(GroupKeyString);
				List groupMaliList = new ArrayList();
				String groupName = prepareGroupMailList(company, GroupKeyString, groupMaliList);
				for (String mail : (List<String>) groupMaliList) {
					if (!mails.contains(mail.trim())) {
						mails.add(mail.trim());
					}
				}
				mailToLogSet.add(groupName + "[" + CtuUtil.joinTokens(groupMaliList, ";") + "]");

			} else if (!mails.contains(extraMail.trim())) {
				mails.add(extraMail.trim());
				mailToLogSet.add(extraMail.trim());
			}
		}
		String emailToList = CtuUtil.joinTokens(mails, ",");
		String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");

		emailMeetingV2(company, null, emailToList, "", "", meetingInstance, new JSONArray());
		marsIF.addMeetingRemindingLog(companyKey, meetingInstance.isInstance() ? meetingInstance.getMeetingInstanceKey() : meetingInstance.getMeetingKey(), mailToLog);
	}

	protected String prepareGroupMailList(Company company, String groupKeyString, List<String> groupMaliList) throws ServerException{
		CtuResourceBundle rb = company.getResourceBundle();
		int groupKey = Integer.parseInt(groupKeyString);
		String groupName = "";
		UserGroup userGroup = userIF.getUserGroupByGroupKey(groupKey);
		if(userGroup!=null){
			groupName = userGroup.getGroupName();
			List userList = userIF.getUsersByGroupKey(company, groupKey);
			for(User oneUser : (List<User>)userList){
				if(oneUser.hasActiveEmail()){
					groupMaliList.add(oneUser.getActiveEmail());
				}
			}
		}else{
			Contact contact = userIF.getContactByContactKey(groupKey);
			if(contact!=null){
				groupName = contact.getContactName();
				List mailList =  userIF.expandInfoFromContact(contact, company, rb, 1);
				groupMaliList.addAll(mailList);
			}
		}
		return groupName;
	}	

	
	@Override
	public void emailMarsMeeting(Company company, User user, String emailToList,
			String emailSubject, String emailContents,
			Object meetingInfo) throws ServerException{
		emailMarsMeeting(company, user, emailToList,emailSubject, emailContents,meetingInfo, null,null);
	}	
	
	@Override
	public void emailMarsMeeting(Company company, User user, String emailToList,
			String emailSubject, String emailContents,
			Object meetingInfo, Vector<File> attachmentVector,Map<String,String> fileNameMap) throws ServerException{
		boolean isMeeting = (meetingInfo instanceof Meeting);
		Context cont = _wm.getContext();
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		if(language == null){
			language = company.getHttpLanguage();
		}
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb1;
		CtuResourceBundle rb=null;
		rb1 = (user != null) ? (rb=user.getResourceBundle()): company.getResourceBundle();
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		String http = this.computeHttpUrl(domain);
		cont.put("HTTP", http);
		String https = this.computeHttpsUrl(domain);
		cont.put("HTTPS", https);
		
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setResourceBundle(cont, rb1);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setFormSetting(cont, new FormSetting());
		List discussions = new ArrayList();		
		if(isMeeting){
			discussions = ((Meeting)meetingInfo).getDiscussions();
		}else{
			discussions = ((MeetingInstance)meetingInfo).getDiscussions();
		}
		Map issueKeyToAttachments = marsIF.getIssueObjKeyToAttachments(discussions);
		cont.put("issueKeyToAttachments", issueKeyToAttachments);
		cont.put("File" , fileUtil);
		cont.put("emailContents", emailContents);
		cont.put("meetingInfo", meetingInfo);
		cont.put("isMeeting", isMeeting);
		
		if(emailSubject.trim().isEmpty()){
			emailSubject = rb1.getString("wm.label.mars_meeting_notify")+":";
			if(isMeeting){
				emailSubject += ((Meeting)meetingInfo).getMeetingBase().getSummary();
			}else{
				emailSubject += ((MeetingInstance)meetingInfo).getMeetingInstanceBase().getSummary();
			}
		}

		String message = writeTemplateToString("mail/mars_meeting.wm", cont);
		
		String from = _app.getSystemEmailID();
    	String fromPersonalName = ""; 
		if(user != null){
			if(user.hasActiveEmail()){
				from = user.getActiveEmail();
			}
	    	fromPersonalName = user.getUserName();
		}
		message = prepareHTMLMailMessage(message, rb1, from);
		
		MailRecipientInfo recipientInfo = new MailRecipientInfo(user == null?"" : user.getActiveEmail(), null, emailToList);

    	MailAttributes mailAttributes = new MailAttributes(fromPersonalName, from);
    	mailAttributes.setSubject(emailSubject);
		mailAttributes.setHtmlContent(message);
		
		if(attachmentVector != null) {
			for(File file:attachmentVector) {
				String fileName = file.getName();
				if(fileNameMap!=null && fileNameMap.containsKey(fileName)){
					fileName = fileNameMap.get(fileName);
				}
				MimeBodyPart attachment = new MimeBodyPart();
				try {
					fileName = MimeUtility.encodeText(fileName,"utf-8","B");
					attachment.setFileName(fileName);
					attachment.setDescription("Attached file: " + fileName);
					attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
					mailAttributes.addAttachment(attachment);
				} catch (MessagingException e) {
					log.warn("add attachment to meeting notification failed", e);
				} catch (UnsupportedEncodingException e) {
					log.warn("add attachment to meeting notification failed", e);
				}
			}
		}

		if(!isMeeting){
			MimeBodyPart icsAttachment = getMeetingInstanceIcsFile(company, (MeetingInstance)meetingInfo, mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), rb1, issueKeyToAttachments);
			if(icsAttachment != null){
				mailAttributes.setIcsAttachment(icsAttachment);
			}
		}

		mailDebugLog(recipientInfo, "email mars meeting notification", from, emailSubject, message);
		try {
			if(!emailToList.isEmpty()){
				if(mailAttributes.hasAttachments() || mailAttributes.isOutlook()) {
					Mailer.sendMail(recipientInfo, mailAttributes);
				}else {
					Mailer.sendHtmlMail(from, fromPersonalName, recipientInfo, StringUtil.toHTMLAscii(emailSubject), StringUtil.toHTMLAscii(message));
				}
			}
		} catch (Exception e) {
			log.warn("Notifier failed to email mars meeting notification", e);
			throw new ServerException("Notifier failed to email mars meeting notification");
		}
	}

    /**
 * Spring service that renders meeting notification mail through a WebMacro template and sends it
 * with Mailer, attaching either the meeting minutes or a generated ics invitation.
 */

    /**
     * Send mail (v2) and add attachment to meeting or meeting instance.
     * Attachments include ics attachment (when no minutes exists) or minutes attachment (when minutes exists).
     *
     * @param company,       company
     * @param user,          user
     * @param emailToList,   email recipients
     * @param emailSubject,  email subject
     * @param emailContents, email contents
     * @param meeting,       meeting instance
     * @throws ServerException
     */
    @Override
    public void emailMeetingV2(Company company, User user, String emailToList, String emailSubject, String emailContents,
                               MeetingInstanceV2 meeting, JSONArray attachmentArray) throws ServerException {
        int companyKey = company.getCompanyKey();
        // A fresh context is taken for every call; the language stored in it is used when present,
        // and the company language is the fallback.
        Context cont = _wm.getContext();
        HttpLanguage language = TMWMUtil.getLanguage(cont);
        if (language == null) {
            language = company.getHttpLanguage();
        }
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);
        // Labels come from the user's bundle when a user is given, otherwise from the company's
        // bundle.
        CtuResourceBundle rb = user != null ? user.getResourceBundle() : company.getResourceBundle();
        MeetingAttachmentV2 minutes = null;
        // Minutes are only looked up for a meeting instance. For a non-instance meeting this stays
        // null, so the mail always gets an ics invitation instead of minutes.
        if (meeting.isInstance()) {
            minutes = meetingDao.loadMeetingInstanceMinutes(companyKey, meeting.getMeetingInstanceKey());
        }

        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        TMWMUtil.setUser(cont, user);
        TMWMUtil.setResourceBundle(cont, rb);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setFormSetting(cont, new FormSetting<>());
        cont.put("File", fileUtil);
        cont.put("emailContents", emailContents);
        cont.put("meeting", meeting);
        if (meeting.isInstance()) {
            int key = meeting.getMeetingInstanceKey();
            List active = meetingDao.loadMeetingInstanceAttendees(companyKey, key);
            List ext = meetingDao.loadMeetingInstanceAttendeeExts(companyKey, key);
            // The template receives a single attendee list: the regular attendees first, with the
            // external attendees appended after them.
            active.addAll(ext);
            cont.put("attendees", active);
        } else {
            int key = meeting.getMeetingKey();
            List active = meetingDao.loadMeetingAttendees(companyKey, key);
            List ext = meetingDao.loadMeetingAttendeeExts(companyKey, key);
            active.addAll(ext);
            cont.put("attendees", active);
        }
        // emailSubject must not be null. A blank or whitespace-only subject is replaced by a
        // localized prefix followed by the meeting summary; the minutes prefix ends with ":".
        if (emailSubject.trim().isEmpty()) {
            emailSubject = (minutes == null) ? rb.getString("wm.label.mars_meeting_notify") : rb.getString("label.meeting_minutes") + ":";
            emailSubject += meeting.getSummary();
        }

        // attachmentArray must not be null. Every template variable has to be in the context
        // before the template is rendered on the next step.
        List meetingAttachmentList = parseAttachmentArrayToList(attachmentArray, company.getDomainId(), rb);
        cont.put("meetingAttachmentList", meetingAttachmentList);

        String message = writeTemplateToString("mail/meeting_v2.wm", cont);

        String from = _app.getSystemEmailID();
        // The sender defaults to the system address and switches to the user's address only when
        // the user has an active email. The personal name is still the user's name when the system
        // address is used.
        String fromPersonalName = "";
        if (user != null) {
            if (user.hasActiveEmail()) {
                from = user.getActiveEmail();
            }
            fromPersonalName = user.getUserName();
        }
        message = prepareHTMLMailMessage(message, rb, from);

        // The first argument is an empty string when there is no user.
        MailRecipientInfo recipientInfo = new MailRecipientInfo(user == null ? "" : user.getActiveEmail(), null, emailToList);
        MailAttributes mailAttributes = new MailAttributes(fromPersonalName, from);
        mailAttributes.setSubject(emailSubject);
        mailAttributes.setHtmlContent(message);

        // The minutes file is read from the company attachment directory, under a file named after
        // its attachment key. If the part cannot be built, only a warning is logged and the mail
        // goes out without it.
        if (minutes != null) {
            String dir = companyIF.getCompanyMeetingAttachmentDir(company);
            File file = Paths.get(dir, String.valueOf(minutes.getAttachmentKey())).toFile();
            try {
                MimeBodyPart attachment = new MimeBodyPart();
                // Base64 "B" encoding keeps non-ASCII file names intact in the MIME header.
                String fileName = MimeUtility.encodeText(minutes.getFileName(), "utf-8", "B");
                attachment.setFileName(fileName);
                attachment.setDescription("Attached file: " + fileName);
                attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
                mailAttributes.addAttachment(attachment);
            } catch (MessagingException | UnsupportedEncodingException e) {
                log.warn("add attachment to meeting notification failed", e);
            }
        } else {
            // This reads the sender and subject back from mailAttributes, so it must run after
            // they are set above. A null result means the ics could not be built, and the mail is
            // sent without it.
            MimeBodyPart icsAttachment = getMeetingV2IcsFile(company, meeting, mailAttributes.getFromEmailAddress(), mailAttributes.getSubject(), rb);
            if (icsAttachment != null) {
                mailAttributes.setIcsAttachment(icsAttachment);
            }
        }

        mailDebugLog(recipientInfo, "email meeting notification", from, emailSubject, message);

        try {
            // emailToList must not be null. When it is empty, nothing is sent, although the
            // template has still been rendered and the ics built.
            if (!emailToList.isEmpty()) {
                // Mail with attachments, or mail marked for Outlook, takes the multipart path.
                // Everything else is sent as plain HTML with the message passed through
                // toHTMLAscii.
                if (mailAttributes.hasAttachments() || mailAttributes.isOutlook()) {
                    Mailer.sendMail(recipientInfo, mailAttributes);
                } else {
                    Mailer.sendHtmlMail(from, fromPersonalName, recipientInfo, emailSubject, StringUtil.toHTMLAscii(message));
                }
            }
        } catch (Exception e) {
            log.warn("Notifier failed to email mars meeting notification", e);
            throw new ServerException("Notifier failed to email mars meeting notification");
        }
    }

    private List<SimpleMeetingAttachmentV2> parseAttachmentArrayToList(JSONArray attachmentArray, String domainId, CtuResourceBundle rb) {
        List resultList = new ArrayList();
        String baseUrl = _app.isHTTPSEnabled() ? "https://" + _app.getCommonServerName() + _app.getHttpsPortPath() :
                "http://" + _app.getCommonServerName() + _app.getHttpPortPath();

        baseUrl += "/" + domainId;

        String contentUrl = "";
        String target = "";
        String displayName = "";
        for (int i = 0; i < attachmentArray.length(); i++) {
            try {
                JSONObject attachmentObject = attachmentArray.getJSONObject(i);
                SimpleMeetingAttachmentV2 simpleMeetingAttachmentV2 = new SimpleMeetingAttachmentV2();
                // A missing type reads as -1. Entries whose type is zero or negative are skipped.
                int type = attachmentObject.optInt("type", -1);
                if (type > 0) {
                    int attachmentKey = attachmentObject.optInt("attachmentKey");
                    String attachmentName = attachmentObject.optString("attachmentName");
                    String fileName = attachmentObject.optString("fileName");
                    if (type == 1) {
                        // Type 1 is a stored attachment, linked through the download endpoint by
                        // its key (0 when the key is absent). Type 2 carries its own URL, which is
                        // used as is.
                        contentUrl = baseUrl + "/meeting_attachment_download_attachment?attachmentKey=" + attachmentKey;
                    } else if (type == 2) {
                        contentUrl = attachmentObject.optString("contentUrl");
                    }
                    // The link opens in a new window only when the entry has an attachment name.
                    target = attachmentName.isEmpty() ? "" : "_blank";
                    // The display name is chosen in order: fileName, then attachmentName, then the
                    // URL itself.
                    displayName = !fileName.isEmpty() ? fileName : (!attachmentName.isEmpty() ? attachmentName : contentUrl);

                    simpleMeetingAttachmentV2.setContentUrl(contentUrl);
                    simpleMeetingAttachmentV2.setTarget(target);
                    simpleMeetingAttachmentV2.setDisplayName(displayName);
                    resultList.add(simpleMeetingAttachmentV2);
                }
            } catch (Exception e) {
                log.error("parseAttachmentArrayToList error due to ", e);
            }
        }

        return resultList;
    }

    /**
     * Get an ics file of a certain meeting instance
     *
     * @param company,         company
     * @param meetingInstance, meeting instance
     * @param fromEmailAddress
     * @return an ics file of a certain meeting instance, null if error occurred.
     */
    private MimeBodyPart getMeetingInstanceIcsFile(Company company, MeetingInstance meetingInstance, String fromEmailAddress, String subject, CtuResourceBundle rb, Map<Integer, List<Attachment>> issueKeyToAttachments) {
        MeetingInstanceBase miBase = meetingInstance.getMeetingInstanceBase();
        StringBuilder desc = new StringBuilder();
        if (miBase.isProjectMeeting()) {
            desc.append(String.format("%s : %s \n"
                    , rb.getString("wm.label.project")
                    , miBase.getProjName()));
        }
        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_subject")
                , miBase.getSummary()));

        String isCancelled = rb.getString("wm.label.no");
        if (miBase.isCancelled()) {
            isCancelled = rb.getString("wm.label.yes");
        }
        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_cancel_meeting")
                , isCancelled));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_time")
                , miBase.getMeetingTimeDisplay(rb)));

        String location = miBase.getMeetingRoom();
        // A room key of 0 means no booked room, so the free-text location is shown instead.
        if (miBase.getMeetingRoomKey() == 0) {
            location = miBase.getOtherLocation();
        }
        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_meeting_room")
                , location));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars.meeting_security_level")
                , miBase.getClassification()));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_hosted_by")
                , miBase.getHostName()));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_recorder")
                , miBase.getRecorderName()));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_attendant")
                , rb.getString("wm.label.mars_meeting_invitee")));
        StringBuilder sb = new StringBuilder();
        for (MeetingAttendant attendant : meetingInstance.getAttendants()) {
            sb.append(",").append(String.format("%s (%s)", attendant.getUserName(), attendant.getOrg()));
        }
        // Each name is written with a leading comma, and replaceFirst removes only the first one.
        // For example, A and B give "A (x),B (y)"; an empty list gives "".
        String attendantList = sb.toString().replaceFirst(",", "");
        desc.append(String.format("\t %s \n"
                , attendantList));

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_agenda")
                , miBase.getAgenda()));

        // The issue table is written only when the AM or PM module is enabled. The project column
        // appears in both the header and the rows only with PM.
        if (company.hasAMModule() || company.hasPMModule()) {
            desc.append(String.format("%s : \n"
                    , rb.getString("wm.label.mars_meeting_issue")));
            sb = new StringBuilder();
            sb.append(rb.getString("wm.label.mars_meeting_issue_no")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue")).append("\t");
            if (company.hasPMModule()) {
                sb.append(rb.getString("wm.label.proj_name")).append("\t");
            }
            sb.append(rb.getString("wm.label.mars_issue_type")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_owner")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_priority")).append("\t");
            sb.append(rb.getString("wm.label.mars.state")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_plan_finish")).append("\t");
            sb.append(rb.getString("wm.label.mars_issue_attachment"));
            desc.append(String.format("\t %s \n"
                    , sb.toString()));
            // Issue rows are numbered from 1 in discussion order.
            int no = 1;
            for (MeetingDiscussion discussion : meetingInstance.getDiscussions()) {
                sb = new StringBuilder();
                sb.append(no++).append("\t");
                sb.append(discussion.getSummary()).append("\t");
                if (company.hasPMModule()) {
                    sb.append(discussion.getProjName()).append("\t");
                }
                sb.append(discussion.getOwnerName()).append("\t");
                sb.append(discussion.getPriority()).append("\t");
                sb.append(discussion.getStateName()).append("\t");
                sb.append(discussion.getPlanFinish()).append("\t");
                StringBuilder attString = new StringBuilder();
                // Issues with no entry in the map get an empty attachment cell. With the ", "
                // separator, [a, b] becomes " a, b" once the first comma is removed.
                List<Attachment> issueAttachments = issueKeyToAttachments.get(discussion.getIssueObjKey());
                if (issueAttachments != null) {
                    for (Attachment a : issueAttachments) {
                        attString.append(", ").append(a.getAttachmentName());
                    }
                }
                sb.append(attString.toString().replaceFirst(",", "")).append("\t");
                desc.append(String.format("\t %s \n"
                        , sb.toString()));
            }
        }

        desc.append(String.format("%s : %s \n"
                , rb.getString("wm.label.mars_meeting_note")
                , miBase.getNote()));

        desc.append(String.format("%s \n"
                , rb.getString("wm.label.mars_meeting_attachment")));
        sb = new StringBuilder();
        sb.append(rb.getString("wm.label.attachment.name")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_by")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_at")).append("\t");
        sb.append(rb.getString("wm.label.attachment.size"));
        desc.append(String.format("\t %s \n"
                , sb.toString()));
        for (Attachment att : meetingInstance.getAttachments()) {
            sb = new StringBuilder();
            sb.append(att.getAttachmentName()).append("\t");

            sb.append(att.getCreatedAt().toString()).append("\t");

            sb.append(att.getCreatedByName()).append("\t");
            sb.append(att.getAttachmentSize()).append("\t");
            desc.append(String.format("\t %s \n"
                    , sb.toString()));
        }

        // The start time is taken in the company time zone, with seconds always 0.
        Timestamp meetingTime = miBase.getMeetingCtuDate().toTimestamp( miBase.getStartTimeHour(), miBase.getStartTimeMinute(), 0, company.getTimeZone());
        // The 60L forces long arithmetic. For example, 1 h 30 min gives 90 minutes.
        Duration duration = Duration.ofMinutes(miBase.getDurationHour() * 60L + miBase.getDurationMinute());
        try {
            return Mailer.makeIcsFile(fromEmailAddress, meetingTime, duration, desc.toString(), subject, company.getTimeZone());
        } catch (Exception e) {
            log.warn("make ics file of meeting instance notification failed!", e);
        }
        return null;
    }

    private MimeBodyPart getMeetingV2IcsFile(Company company, MeetingInstanceV2 meeting, String fromEmailAddress, String subject, CtuResourceBundle rb) {
        int companyKey = company.getCompanyKey();

        StringBuilder desc = new StringBuilder();
        appendAttr(desc, rb, "label.meeting_summary", meeting.getSummary());
        // This resolves to the key "wm.label.yes" or "wm.label.no".
        appendAttr(desc, rb, "wm.label.mars_cancel_meeting", rb.getString("wm.label." + (meeting.isCancelled() ? "yes" : "no")));
        appendAttr(desc, rb, "label.meeting_time", meeting.getStartDateTimeString() + " ~ " + meeting.getEndDateTimeString());
        // The room line is written only for a booked room (key > 0), and the online URL line only
        // when the URL is non-empty.
        if (meeting.getMeetingRoomKey() > 0) {
            appendAttr(desc, rb, "label.meeting_room", meeting.getMeetingRoomSummary());
        }

        if (!meeting.getOnlineMeetingUrl().isEmpty()) {
            appendAttr(desc, rb, "label.meeting_onlineMeetingUrl", meeting.getOnlineMeetingUrl());
        }
        // The bundle needs a key for every value that getIsPublic can return.
        appendAttr(desc, rb, "label.meeting_isPublic", rb.getString("label.meeting_isPublic." + meeting.getIsPublic()));
        appendAttr(desc, rb, "label.meeting_host", meeting.getHostUserName());
        // The recorder line is written only when a recorder is set (key > 0).
        if (meeting.getRecorderUserKey() > 0) {
            appendAttr(desc, rb, "label.meeting_recorder", meeting.getRecorderUserName());
        }

        // An instance uses its own attendees; otherwise the meeting's attendees are used. In both
        // cases the external attendees are appended after them.
        List attendees = meeting.isInstance() ? meetingDao.loadMeetingInstanceAttendees(companyKey, meeting.getMeetingInstanceKey()) : meetingDao.loadMeetingAttendees(companyKey, meeting.getMeetingKey());
        attendees.addAll(meeting.isInstance() ? meetingDao.loadMeetingInstanceAttendeeExts(companyKey, meeting.getMeetingInstanceKey()) : meetingDao.loadMeetingAttendeeExts(companyKey, meeting.getMeetingKey()));
        StringBuilder sb = new StringBuilder();
        for (MeetingAttendeeV2 attendee : (List<MeetingAttendeeV2>) attendees) {
            sb.append(",").append(String.format("%s (%s)", attendee.getName(), attendee.getCompany()));
        }
        String attendeeList = sb.toString().replaceFirst(",", "");
        appendAttr(desc, rb, "label.meeting_attendee", attendeeList);

        desc.append(String.format("%s \n", rb.getString("v9.label.attach")));
        sb = new StringBuilder();
        sb.append(rb.getString("wm.label.attachment.name")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_by")).append("\t");
        sb.append(rb.getString("wm.label.attachment.created_at")).append("\t");
        sb.append(rb.getString("wm.label.attachment.size"));
        desc.append(String.format("\t %s \n", sb));
        // Only instances list attachments. A non-instance meeting gets just the header row.
        List attaches = meeting.isInstance() ?
                meetingDao.loadMeetingInstanceAttachments(companyKey, meeting.getMeetingInstanceKey()) : new ArrayList<>();
        for (MeetingAttachmentV2 attach : (List<MeetingAttachmentV2>) attaches) {
            sb = new StringBuilder();
            sb.append(attach.getAttachmentName()).append("\t");
            sb.append(attach.getCreateAt().toString()).append("\t");
            sb.append(attach.getCreateByName()).append("\t");
            sb.append(attach.getFileSize()).append("\t");
            desc.append(String.format("\t %s \n", sb));
        }

        Timestamp meetingTime = meeting.getStartCtuDate().toTimestamp(meeting.getStartTimeHour(), meeting.getStartTimeMinute(), 0, company.getTimeZone());
        // The day difference counts 1440 minutes per day. The hour and minute differences may be
        // negative and are offset by it. For example, if daysBetween gives 1 for a meeting from
        // 23:30 to 00:15 the next day: 1440 + (0 - 23) * 60 + (15 - 30) = 45.
        int minutes = meeting.getEndCtuDate().daysBetween(meeting.getStartCtuDate()) * 24 * 60;
        minutes += (meeting.getEndTimeHour() - meeting.getStartTimeHour()) * 60;
        minutes += meeting.getEndTimeMinute() - meeting.getStartTimeMinute();
        Duration duration = Duration.ofMinutes(minutes);
        try {
            return Mailer.makeIcsFile(fromEmailAddress, meetingTime, duration, desc.toString(), subject, company.getTimeZone());
        } catch (Exception e) {
            log.warn("make ics file of meeting instance notification failed!", e);
        }
        return null;
    }

    /**
     * Writes one line in the form "label : value \n", with a space before the newline.
     */
    private void appendAttr(StringBuilder ret, CtuResourceBundle rb, String label, String value) {
        ret.append(String.format("%s : %s \n", rb.getString(label), value));
    }
  
  @Override
  public void emailMarsMeetingMinutePublishNotification(Company company, User user, FormSetting fs, int mmObjKey) throws ServerException{
    CtuResourceBundle rb = user.getResourceBundle();
    
    MeetingMinutes meetingMinute = null;
    if (mmObjKey <= 0 || (meetingMinute = marsIF.getMeetingMinutes(mmObjKey)) == null) {
      return;
    }
    int meetingObjKey = meetingMinute.getMeetingObjKey();
    int instanceID = meetingMinute.getInstanceID();
    
    MeetingInstance meetingInstance = marsIF.getMeetingInstance(instanceID, company);
    
    Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
    
    // get Attendants
    List actualAttendantList = marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey);
    List actualDiscussionList = marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, instanceID, mmObjKey, company);
    
    List allAttachmentList = new ArrayList();
    allAttachmentList.addAll(meetingInstance.getMeetingAttachments());
    allAttachmentList.addAll(meetingInstance.getInstanceAttachments());
    allAttachmentList.addAll(meetingInstance.getMmAttachments());
    
    // get attachments
    List checkedAttachment = (List)CtuUtil.makeTokens(fs.getValue("attachObjKey"), ",");
    
    Map fileNameMap = new HashMap();
    Vector attachmentVector = new Vector();
    for (Iterator it = checkedAttachment.iterator(); it.hasNext();) {
    	String attachObjKeyText = (String) it.next();
		if(attachObjKeyText != null && attachObjKeyText.trim().length() > 0){
			int attachObjKey = Integer.parseInt(attachObjKeyText);
			String fileName = "";
			for (Iterator iterator = allAttachmentList.iterator(); iterator.hasNext();) {
				Attachment attachment = (Attachment) iterator.next();
				if(attachment.getAttachmentObjKey() == attachObjKey){
					fileName = attachment.getFileName();
					break;
				}
			}
			if(fileName.length() == 0)
				fileName = attachmentIF.getAttachment(attachObjKey).getFileName();
				
			String filePath  = companyIF.getCompanyAttachmentDir(company) + attachObjKey;
			File file = new File(filePath);
			if (file != null && file.exists()) {
				fileNameMap.put("" + attachObjKey, fileName);
				attachmentVector.add(file);
			}
		}
	}    

    //	get other fields from form setting
		List emailTo = (List)CtuUtil.makeTokens(fs.getValue("mail_to"), ",");
		String extraEmailTo = fs.getValue("extra_email_list");
		String emailSubject = fs.getValue("email_subject");
		String emailContents = fs.getValue("email_contents");
		String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "") ;

    // collect recipients
    Set emailToList = new HashSet();
    
    if(user != null && user.hasActiveEmail()){
      emailToList.add(user.getActiveEmail());
    }
    
    extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
    
    emailToList.addAll((List)CtuUtil.makeTokens(extraEmailTo, ","));
    
    if(emailTo.contains("18")){
      UserBrief host = null;
      if(meetingMinute.getHost() > 0 && (host = (UserBrief)allUserBriefMap.get(meetingMinute.getHost())) != null){
        String email = null;
        if((email = host.getEmail()) != null && (email = email.trim()).length() > 0){
          emailToList.add(email);
        }
      }
      
      UserBrief recorder = null;
      if(meetingMinute.getRecorder() > 0 && (recorder = (UserBrief)allUserBriefMap.get(meetingMinute.getRecorder())) != null){
        String email = null;
        if((email = recorder.getEmail()) != null && (email = email.trim()).length() > 0){
          emailToList.add(email);
        }
      }
      
      for (Iterator it = actualAttendantList.iterator(); it.hasNext();) {
        MeetingAttendant attendant = (MeetingAttendant) it.next();
        String email = null;
        if((email = attendant.getEmail()) != null && (email = email.trim()).length() > 0){
          emailToList.add(email);
        }
      }
    }
    
    if(emailTo.contains("19") || emailTo.contains("20")){
      if(emailTo.contains("19")) {
        for (Iterator it = actualDiscussionList.iterator(); it.hasNext();) {
          MeetingDiscussion discussion = (MeetingDiscussion) it.next();
          UserBrief owner = null;
          if(discussion.getOwner() > 0 && (owner = (UserBrief)allUserBriefMap.get(discussion.getOwner())) != null){
            String email = null;
            if((email = owner.getEmail()) != null && (email = email.trim()).length() > 0){
              emailToList.add(email);
            }
          }        
        }
      }
      if(emailTo.contains("20")) {
        for (Iterator it = actualDiscussionList.iterator(); it.hasNext();) {
          MeetingDiscussion discussion = (MeetingDiscussion) it.next();

          UserBrief manager = null;
          if(discussion.getManager() > 0 && (manager = (UserBrief)allUserBriefMap.get(discussion.getManager())) != null){
            String email = null;
            if((email = manager.getEmail()) != null && (email = email.trim()).length() > 0){
              emailToList.add(email);
            }
          }
        }
      }
    }
        
    Context cont = _wm.getContext();
    
    LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
    HttpLanguage language = company.getHttpLanguage();

    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

    String http = computeHttpUrl(domain);
    String https = computeHttpsUrl(domain);
    
    // get review url.
    String reviewMeetingMinuteUrl = https + "/view?cmd=mars_meeting_minute&instanceID=" + instanceID + "&mmObjKey=" + mmObjKey;
    
    Map issueKeyToAttachments = marsIF.getIssueObjKeyToAttachments(meetingInstance.getDiscussions());
    
    cont.put("issueKeyToAttachments", issueKeyToAttachments);
    
    // prepare important data
    cont.put("Application", _app);
    cont.put("AppConstants", _appConstants);
    cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
    cont.put("HTTP", http);
    cont.put("HTTPS", https);
    cont.put("LicenseKey", _licenseKey);
    cont.put("File", fileUtil);
    cont.put("emailContents", emailContents);
    
    cont.put("meetingMinute", meetingMinute);
    cont.put("actualAttendantList", actualAttendantList);
    cont.put("meetingMinuteActualDiscussionList", actualDiscussionList);
    cont.put("meetingMinuteAttachmentList", allAttachmentList);
    
    cont.put("reviewMeetingMinuteUrl", reviewMeetingMinuteUrl);
    
    TMWMUtil.setUser(cont, user);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, language);
    TMWMUtil.setResourceBundle(cont, rb);
    
    if (!cont.containsKey("FS"))
      TMWMUtil.setFormSetting(cont, (FormSetting)new FormSetting());
    
    emailSubject = computeEmailSubject(emailSubject, "Meeting Minutes Published Notification");
    
    String message = writeTemplateToString("mail/mars_meeting_minute.wm", cont);
    
    String from = getSenderEmail(user);
    message = prepareHTMLMailMessage(message, rb, from);
         
    MailRecipientInfo receiverInfo = new MailRecipientInfo(CtuUtil.joinTokens(emailToList, ","), null, null);
    
    mailDebugLog(receiverInfo, "email mars meeting minute publish notification", from, emailSubject, message);
    
    try {
			if(attachmentVector.size() > 0){
				Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo, 
																						StringUtil.toHTMLAscii(emailSubject), 
																						StringUtil.toHTMLAscii(message),
																						attachmentVector, fileNameMap);
			}else{
				Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo, 
																		 StringUtil.toHTMLAscii(emailSubject), 
																		 StringUtil.toHTMLAscii(message));
			}
		} catch (Exception e) {
			log.warn(
				"Notifier failed to mars meeting minute publish notification due to ", e);
			throw new ServerException(
				"Notifier failed to email mars meeting minute publish notification");
		}
  }
  
  protected String getStateChangeSubject(CtuResourceBundle rb, String msg1, String msg2, String msg3, String msg4) {
		String tmpSubject = msg1 + rb.getString("wm.label.email_flow_change_notification") + ":"
				+ msg2 + rb.getString("wm.label.email_msge_for") + "[" + msg3 + "]" + rb.getString("wm.label.email_do_now") + "[" + msg4 + "]";
		return tmpSubject;
	}

  @Override
  public void emailCancelMeetingInstance(FormSetting fs, Company company, User user, MeetingInstanceBase instanceBase) throws ServerException{
    String emailTo = fs.getValue("mail_to", "");
    String extraEmailTo = fs.getValue("extra_email_list", "");
    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "") ;
    String emailSubject = fs.getValue("email_subject", "");
    String emailContents = fs.getValue("email_contents", "");
    
    int meetingObjKey = instanceBase.getMeetingObjKey();
    int instanceID = instanceBase.getInstanceID();
    extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
    Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());
    Set mails = new HashSet();
    if(user.hasActiveEmail()){
      mails.add(user.getActiveEmail().trim());
    }
    
    if(emailToContains(emailTo, String.valueOf(18))) {
      List ls = marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, instanceID);
      for (Iterator it = ls.iterator(); it.hasNext();) {
        MeetingAttendant attendant = (MeetingAttendant) it.next();
        if(attendant.getEmail() != null && attendant.getEmail().trim().length() >0) mails.add(attendant.getEmail().trim());
      }
      
      UserBrief host = (UserBrief) allUserBriefMap.get(instanceBase.getHost());
      if(host != null && host.getEmail() != null && host.getEmail().trim().length() > 0) mails.add(host.getEmail().trim());
      
      UserBrief recorder = (UserBrief) allUserBriefMap.get(instanceBase.getRecorder());
      if(recorder != null && recorder.getEmail() != null && recorder.getEmail().trim().length() > 0) mails.add(recorder.getEmail().trim());
      
    }
    List extraMailList = CtuUtil.makeTokens(extraEmailTo, ",");
    for (Iterator it = extraMailList.iterator(); it.hasNext();) {
      String extraMail = (String) it.next();
      mails.add(extraMail.trim());
    }
    StringBuilder emailToList = new StringBuilder();
    for (Iterator it = mails.iterator(); it.hasNext();) {
      String mail = (String) it.next();
      if(mail != null && mail.length() > 0) emailToList.append(mail).append(",");
    }
         
    emailCancelMeetingNotification(company, user, emailSubject, emailContents, emailToList.toString(), instanceBase, false);
  }
  
  protected void emailCancelMeetingNotification(Company company, User user, String emailSubject, String emailContents, String emailToList, Object objBase, boolean isMeeting) throws ServerException {
    Context cont = _wm.getContext();
    HttpLanguage language = TMWMUtil.getLanguage(cont);
    
    if (language == null) {
      language = company.getHttpLanguage();
    }
    
    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
    
    CtuResourceBundle rb = (user != null) ? user.getResourceBundle() : company.getResourceBundle();
    
    cont.put("Application", this._app);
    cont.put("AppConstants", this._appConstants);
    cont.put("AppUtil", this._appUtil);
		cont.put("WMHelper", this.wmHelper);
    
    String http = computeHttpUrl(domain);
    
    cont.put("HTTP", http);
    
    String https = computeHttpsUrl(domain);
    cont.put("HTTPS", https);
    
    TMWMUtil.setUser(cont, user);
    TMWMUtil.setResourceBundle(cont, rb);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, language);
    TMWMUtil.setFormSetting(cont, (FormSetting)new FormSetting());
    
    if(isMeeting){
      cont.put("summary", ((MeetingBase)objBase).getSummary());
      cont.put("time", marsIF.makeMeetingDateTime(rb, (MeetingBase)objBase));
      cont.put("meetingRoom", ((MeetingBase)objBase).getMeetingRoom() + ((MeetingBase)objBase).getOtherLocation());
      cont.put("classification", ((MeetingBase)objBase).getClassification());
      cont.put("host", ((MeetingBase)objBase).getHostName());
      cont.put("hostID", ((MeetingBase)objBase).getHostID());
      cont.put("contact", ((MeetingBase)objBase).getContactName());
      cont.put("contactID", ((MeetingBase)objBase).getContactID());
      cont.put("objKey", ((MeetingBase)objBase).getMeetingObjKey());
    }else{
      cont.put("summary", ((MeetingInstanceBase)objBase).getSummary());
      cont.put("time", marsIF.makeMeetingInstanceDateTime((MeetingInstanceBase)objBase, rb));
      cont.put("meetingRoom", ((MeetingInstanceBase)objBase).getMeetingRoom() + ((MeetingInstanceBase)objBase).getOtherLocation());
      cont.put("classification", ((MeetingInstanceBase)objBase).getClassification());
      cont.put("host", ((MeetingInstanceBase)objBase).getHostName());
      cont.put("hostID", ((MeetingInstanceBase)objBase).getHostID());
      cont.put("contact", ((MeetingInstanceBase)objBase).getContactName());
      cont.put("contactID", ((MeetingInstanceBase)objBase).getContactID());
      cont.put("objKey", ((MeetingInstanceBase)objBase).getInstanceID());
    }
   
    cont.put("emailContents", emailContents);
    
    cont.put("isMeeting", isMeeting);
    
    if (emailSubject.trim().isEmpty()) {
      emailSubject = rb.getString("wm.label.mars_cancel_meeting_notify") + ":";
      if(isMeeting){
        emailSubject += ((MeetingBase)objBase).getSummary();
      }else{
        emailSubject += ((MeetingInstanceBase)objBase).getSummary();
      }
    } 
    emailSubject = computeEmailSubject(emailSubject, "Cancel Meeting Notification");
    
    String message = writeTemplateToString("mail/mars_cancel_meeting.wm", cont);
    
    String from = getSenderEmail(user);
    message = prepareHTMLMailMessage(message, rb, from);
         
    MailRecipientInfo receiverInfo = new MailRecipientInfo((user == null) ? "" : user.getActiveEmail(), null, emailToList);
    
    mailDebugLog(receiverInfo, "email cancel meeting notification", from, emailSubject, message);
    
    try {
      Mailer.sendHtmlMail(from, (user == null) ? "" : user.getUserName(), receiverInfo,
                           StringUtil.toHTMLAscii(emailSubject), 
                           StringUtil.toHTMLAscii(message));
		} catch (Exception e) {
			log.warn("Notifier failed to cancel meeting  ", e);
			throw new ServerException("Notifier failed to cancel meeting ");
		} 
  }
  
  @Override
  public void emailCancelMeeting(FormSetting fs, Company company, User user, MeetingBase meetingBase, List<MeetingInstanceBase> cancelInstanceList) throws ServerException {
    String emailTo = fs.getValue("mail_to", "");
    String extraEmailTo = fs.getValue("extra_email_list", "");
    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "") ;
    String emailSubject = fs.getValue("email_subject", "");
    String emailContents = fs.getValue("email_contents", "");
    
    int meetingObjKey = meetingBase.getMeetingObjKey();
    extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
    
    Set mails = new HashSet();
    if(user.hasActiveEmail()){
      mails.add(user.getActiveEmail());
    }
    
    if(emailToContains(emailTo, String.valueOf(18))) {
      List attendantMails = marsIF.loadAllAttendantsEmailByMeeting(meetingObjKey, cancelInstanceList);
      for (Iterator it = attendantMails.iterator(); it.hasNext();) {
        String m = (String) it.next();
        mails.add(m.trim());
      }
    }
    List extraMailList = CtuUtil.makeTokens(extraEmailTo, ",");
    for (Iterator it = extraMailList.iterator(); it.hasNext();) {
      String extraMail = (String) it.next();
      mails.add(extraMail.trim());
    }
    StringBuilder emailToList = new StringBuilder();
    for (Iterator it = mails.iterator(); it.hasNext();) {
      String mail = (String) it.next();
      if(mail != null && mail.length() > 0) emailToList.append(mail).append(",");
    }
         
    emailCancelMeetingNotification(company, user, emailSubject, emailContents, emailToList.toString(), meetingBase, true);
  }
  
  @Override
  public void sendEmailMarsNotificationByDueDateWholeSys() {
	  try {
		for (Domain domain : domainIF.getDomains()) {
			try {
				if(domain.isSuspended()){
					continue;
				}
				
				for (String companyId : companyIF.loadCompanyIDsByDomainID(domain.getDomainID())) {
					try {
						
						// Only do the job for companies with PM/AM/WM module purchased
						Company company = companyIF.findCompany(domain.getDomainID(), companyId);
						
						if(company.isSuspended() || company.isExpired() || (!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule()))
							continue;
						
						sendEmailMarsNotificationByDueDate(company);
					} catch (Throwable e) {
						log.warn("sendEmailMarsNotificationByDueDateWholeSys(): occur error! company key: " + companyId, e);
					}
				}
			} catch (Throwable e) {
				log.warn("sendEmailMarsNotificationByDueDateWholeSys(): occur error", e);
			}
		}
	  } catch (Throwable e) {
			log.warn("sendEmailMarsNotificationByDueDateWholeSys(): occur error!", e);
		}
  }
  
  @Override
  public void notificationRecordUpdatedByNotificationRuleChangedOrAdded(Company company, MarsNotification notification){
    CtuDate today = new CtuDate();
    today.setToTodayWithHourAndMinute(company.getTimeZone());
    
    List allIssueList = marsIF.getAllIssuesByCompanyKey(company.getCompanyKey());
    for (Iterator iter = allIssueList.iterator(); iter.hasNext();) {
      Issue issue = (Issue) iter.next();
      
      if(notification.getIssueTypeKey() != issue.getIssueTypeKey()
           || !notification.isForIssues())
        continue;

      CtuDate dummyCtuDate = new CtuDate();
      clearNotificationRecord("compareDateValue", notification, issue, today, dummyCtuDate);
    }
  }

    /**
 * Decides when due-date notifications for issues and their actions are sent, and clears
 * sent-records so that a changed date can trigger the rule again.
 */

		
	/**
	 * Runs after a single form is submitted. It re-checks each matching rule against the dates in
	 * that form and clears the record when the reminder time is no longer reached.
	 */
	@Override
	public void singleFormNotificationRecordDecideByDueDay(Company company, int issueObjKey, CtuDate planFinishDate
			, int planFinishHourAndMinute,FormSetting formSetting,String batchAttrSuffix) throws ServerException {
		
		// Key 0 means there is no stored issue, so no record can exist.
		if(issueObjKey == 0 ) {
			return ;
		}
		
		CtuDate today = new CtuDate();
		// Hour and minute are kept because plan and actual dates are compared down to HHMM.
		today.setToTodayWithHourAndMinute(company.getTimeZone());
	
		// 取得該公司所有的 Notification 設定
		List marsNotificationList = marsIF.getMarsNotificationByCompany(company);
		
		// 取出目前Issue，需要用其判斷有無紀錄
		Issue targetIssue = marsIF.getIssue(issueObjKey);

		
		// 所有通知規則做一次for 整體流程:遍歷通知規則=>判斷是否通知date has value=>判斷date是否到達提醒時間 =>無=>清除通知紀錄
		for (MarsNotification notification : (List<MarsNotification>) marsNotificationList) {
			log.info("目前檢查通知規則："+notification.getNotificationName()+", 目前表單："+targetIssue.getSummary());
			
			// Only active, issue-level rules for this issue's type can hold a record for it.
			if (!notification.isActive() 
				  || (notification.getIssueTypeKey() != targetIssue.getIssueTypeKey())
					|| !notification.isForIssues()) {
					continue;
			}
			
			int udaNumber = notification.getUdaRefNoDateCond();
			
			if (isNotificationForUdaDate(notification)) {
				// The batch suffix picks the row's field, so UDA 5 with suffix S reads "uda5" + S.
				String formSettingIndex = "uda" + udaNumber+batchAttrSuffix;
				final String issueUdaDate = formSetting.getValue(formSettingIndex);

				
				CtuDate udaDate = new CtuDate(issueUdaDate);
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,udaDate);	
				continue;
				
			}
			
			CtuDate targetDate = null;
		
	        if (udaNumber == 6010) { // 提出時間
	        	
	        	targetDate = producedPlanStartDateFromFormSetting(formSetting,batchAttrSuffix);
	        	log.info("提出時間："+producedPlanStartDateFromFormSetting(formSetting,batchAttrSuffix));
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,targetDate);
				
				continue;
			} 
	        
	        if (udaNumber == 6012) { // 實際完成時間
	        	
	        	targetDate = producedActualFinishDateFromFormSetting(formSetting,batchAttrSuffix);
				log.info("實際完成時間："+producedActualFinishDateFromFormSetting(formSetting,batchAttrSuffix));	
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,targetDate);	
				
				continue;

			} 
	        
	        if (udaNumber == 6011) { // 完成時間
	        	
	        	
				targetDate = producedPlanFinishDateFromFormSetting(formSetting,batchAttrSuffix);
				
				log.info("完成時間："+targetDate);
				clearNotificationRecord("compareEditDateWithHourAndMinute", notification, targetIssue, today,targetDate);
	        }
	        
		}
		
	}
	
	/**
	 * Does the same check for stored issues. A failure on one issue is logged and the rest still
	 * run.
	 */
	@Override
	public void clearWorksheetIssueNotificationRecord(Company company, List<Issue> issues) {
		CtuDate today = new CtuDate();
		today.setToTodayWithHourAndMinute(company.getTimeZone());
		// 取得該公司所有的 Notification 設定
		List marsNotificationList = marsIF.getMarsNotificationByCompany(company);
		
		// 所有通知規則做一次for 整體流程:遍歷通知規則=>判斷是否通知date has value=>判斷date是否到達提醒時間 =>無=>清除通知紀錄
		for (MarsNotification notification : (List<MarsNotification>) marsNotificationList) {
			if (!notification.isActive() || !notification.isForIssues()) {
				continue;
			}
			
			for (Issue issue : issues) {
				if (notification.getIssueTypeKey() != issue.getIssueTypeKey()) {
					continue;
				}
				
				try {
					int udaNumber = notification.getUdaRefNoDateCond();
					if (isNotificationForUdaDate(notification)) {
						
						// UDA dates may hold dashes, which are stripped so the value parses as a
						// yyyyMMdd number. If parsing fails, the date is left as constructed, and
						// an empty date is skipped in clearNotificationRecord.
						String udaDateValue = issue.getUdaValue(udaNumber);
						CtuDate udaDate = new CtuDate();
						try {
							udaDate.setDate(Integer.parseInt(udaDateValue.replaceAll("-", "")));
						} catch(Exception e){
							
						}
						
						clearNotificationRecord("compareEditDateWithHourAndMinute", notification, issue, today,udaDate);
						continue;
					}
					CtuDate targetDate = new CtuDate();
					if (udaNumber == 6010) { // 提出時間
						targetDate.fromTimestamp(issue.getPlanStart());
					} else if (udaNumber == 6012) { // 實際完成時間
						targetDate.fromTimestamp(issue.getActualFinish());
					} else if (udaNumber == 6011) { // 完成時間
						targetDate.fromTimestamp(issue.getPlanFinish());
					}
					
					// Rule numbers outside 6010–6012 leave targetDate as constructed, so it is
					// checked before use.
					if (!targetDate.isEmpty()) {
						clearNotificationRecord("compareEditDateWithHourAndMinute", notification, issue, today,targetDate);	
					}
					
				} catch (Exception e) {
					log.error("fail to clear worksheet issue notification record", e);
				}
			}
		}

	}

	
	/**
	 * Builds the date from three form fields that share the prefix and the batch suffix.
	 */
	private CtuDate producedPlanFinishDateFromFormSetting(FormSetting formSetting,String batchAttrSuffix) {
		CtuDate planFinishDate = new CtuDate(
				formSetting.getValue("plan_finish0"+batchAttrSuffix), 
				formSetting.getValue("plan_finish1"+batchAttrSuffix), 
				formSetting.getValue("plan_finish2"+batchAttrSuffix));
		return planFinishDate;
		
	}

	private CtuDate producedPlanStartDateFromFormSetting(FormSetting formSetting,String batchAttrSuffix) {
		CtuDate planStartDate = new CtuDate(
				formSetting.getValue("plan_start0"+batchAttrSuffix), 
				formSetting.getValue("plan_start1"+batchAttrSuffix), 
				formSetting.getValue("plan_start2"+batchAttrSuffix));
		return planStartDate;
		
	}
	
	private CtuDate producedActualFinishDateFromFormSetting(FormSetting formSetting,String batchAttrSuffix) {
		CtuDate ActualFinishDate = new CtuDate(
				formSetting.getValue("actual_finish0"+batchAttrSuffix), 
				formSetting.getValue("actual_finish1"+batchAttrSuffix), 
				formSetting.getValue("actual_finish2"+batchAttrSuffix));
		return ActualFinishDate;
		
	}

	// udaRefNoDateCond 介於 0~199 之間表示通知規則以 UDA 日期欄位為準
	private boolean isNotificationForUdaDate(MarsNotification notification) {
		if ((notification.getUdaRefNoDateCond() >= 0 && notification.getUdaRefNoDateCond() <= 199)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void clearNotificationRecord(String compareDateMethod,MarsNotification notification, Issue issue, CtuDate today, CtuDate NotificationDate) { /* 判斷通知規則要不要清除 */
		
		int udaRefNoDateCond = notification.getUdaRefNoDateCond();
		String threshold = String.valueOf(notification.getThreshold());
		// Any other method name does nothing.
		switch (compareDateMethod) {
		
			case "compareEditDateWithHourAndMinute":
				try {
					// An empty date has nothing to measure against, so the record is kept.
					if(NotificationDate.isEmpty()) {
						break;	
					}

					// UDA dates carry only a day. The record is cleared when date plus threshold
					// is today or later, which means the reminder day has not passed.
					if (isNotificationForUdaDate(notification)) {
						boolean matchUdaRefNoDateCond = compareEditDateIsOlder(NotificationDate, Integer.parseInt(threshold), 4, today);
						if (!matchUdaRefNoDateCond) {
							log.info("清除ISSUE:"+issue.getSummary()+", 通知規則為"+notification.getNotificationName());
							marsIF.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(issue.getIssueObjKey(), notification.getNotificationObjKey());
						}
						
						break;
					}
					// Plan and actual dates carry a time. The record is cleared while the target
					// is still later than the current time.
					boolean matchUdaRefNoDateCond = compareEditDateWithHourAndMinute(NotificationDate, Integer.parseInt(threshold), today);
					if (matchUdaRefNoDateCond) {
						log.info("清除ISSUE:"+issue.getSummary()+", 通知規則為"+notification.getNotificationName());
						marsIF.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(issue.getIssueObjKey(), notification.getNotificationObjKey());
					}
					
				} catch (Exception e) {
					log.error("clearNotificationRecord: ", e);
				}
		
				break;
				

			case "compareDateValue":
				try {
						
					// This branch ignores NotificationDate and reads the date from the issue
					// itself.
					CtuDate issueFieldDate = calUdaRefDateValue(issue, udaRefNoDateCond);
					
					if (!issueFieldDate.isEmpty()) {
						log.info("判斷通知規則");
						boolean matchUdaRefNoDateCond = compareEditDateIsOlder(issueFieldDate, Integer.parseInt(threshold), 4, today);
						
						if (!matchUdaRefNoDateCond) {
							
							log.info("清除ISSUE:"+issue.getSummary()+", 通知規則為"+notification.getNotificationName());
							marsIF.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(issue.getIssueObjKey(), notification.getNotificationObjKey());
						}
					}
					
				} catch (Exception e) {
					log.error("sendEmailMarsNotificationByDueDate: ", e);
				}
		
				break;
		
			default:
				break;
		}
		
	}
	
	
	protected void sendEmailMarsNotificationByDueDate(Company company)
            throws ServerException, ParseException {
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone()); //以企業時區設定為準

        // Records are keyed by this day number.
        int sentAt = today.getYYYYMMDD();
        
        // 先清資料
        marsIF.clearMarsNotificationRecord(sentAt);

        // 取得該公司所有的 Notification 設定
        List marsNotificationList = marsIF.getMarsNotificationByCompany(company);

        // 取得該公司所有的通知紀錄
        Map marsNotificationRecordMap = new HashMap();
        for (MarsNotification notification : (List<MarsNotification>) marsNotificationList) {
            if (!notification.isActive()) {
                continue;
            }
            List marsNotificationRecordList = marsIF.getMarsNotificationRecord(
                    company, notification.getNotificationObjKey(), sentAt);
            marsNotificationRecordMap.put(notification.getNotificationObjKey(),
                    marsNotificationRecordList);
        }

		// 取得所有的 Issue, 且組成 Map for 後面取用
		List<Issue> allIssueList = marsIF.getAllIssuesByCompanyKey(company.getCompanyKey());
		Map allIssueProjMap = new HashMap(); // [{rootObjKey:Project},...]
		Map allIssueWsMap = new HashMap(); // [{rootObjKey:WorkSheet},...]
		for (Issue issue: allIssueList) {
			// Each root is fetched once. Root 0 is never looked up. Fetched projects are evicted
			// from the cache at the end.
			if(issue.getRootObjKey() != 0 && !allIssueProjMap.containsKey(issue.getRootObjKey())) { // 有相同 rootObjKey 的 issue 就不用重複查詢
				if(marsIF.isProjectIssue(company, issue)) {
					Project proj = projectIF.getProject(company, issue.getRootObjKey());
					allIssueProjMap.put(issue.getRootObjKey(), proj);
				} else if (marsIF.isWorkSheetIssue(company, issue)) {
					WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
					allIssueWsMap.put(issue.getRootObjKey(), workSheet);
				}
			}
		}

		// 取得所有的 Action, 且組成 Map for 後面取用
		List allActionList = marsIF.getAllActionsByCompanyKey(company.getCompanyKey());
		Map allActionMap = marsIF.getActionMapByParentKey(allActionList);

		// 取得該公司所有的 UserBrief, 且組成 Map for 後面取用
		Map allUserBriefMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());

		for (Issue issue: allIssueList) {
			// 為 issue 賦予 action 物件
			List childActionList = (List) allActionMap.get(issue.getIssueObjKey());
			// An issue without actions gets an empty list, so it never carries a null list.
			issue.setActions((childActionList != null) ? childActionList : new ArrayList<>());

			// 所有通知規則做一次for 整體流程:遍歷通知規則=>判斷狀態=>判斷uda日期是否到達提醒時間=>繞過有發過信的單子=>發通知
			for (MarsNotification notification: (List<MarsNotification>) marsNotificationList) {
				if (!notification.isActive() || (notification.getIssueTypeKey() != issue.getIssueTypeKey())) {
					continue;
				}

				// 此通知規則的通知紀錄
				List notificationRecordList = (List) marsNotificationRecordMap.get(notification.getNotificationObjKey());

                // 單身
                if (notification.isForIssues()) {

					// 已有通知紀錄, 或已完成/終止的單據則略過
                    if ((notificationRecordList != null && notificationRecordList.contains(issue.getIssueObjKey()))
                            || (notification.isSendRepeat() || (!notification.isSendRepeat() && issue.isWorkflowMode()))
                            && (issue.isFinishState() || issue.isTerminateState())) {
                        // Because && binds tighter than ||, the issue is skipped when it already
                        // has a record, or when it is finished or terminated and the rule repeats
                        // or the issue is in workflow mode.
                        continue;
                    }
                    
                    Map notificationCondMap = new HashMap();
                    
                    try {
                    	
						// Each configured condition adds one result. Conditions that are not
						// configured add nothing.
						ArrayList matchList = new ArrayList();
                    	
                        // UDA條件
                        int udaRefNoDateCond = notification.getUdaRefNoDateCond();
                        String threshold = String.valueOf(notification.getThreshold());
                        int companyKey = company.getCompanyKey();

                        boolean matchUdaRefNoDateCond = false;
                        // With no date, the UDA condition stays false, so the rule never fires for
                        // this issue.
                        CtuDate udaCtuDate = calUdaRefDateValue(issue, udaRefNoDateCond);
                        String udaDateVal = "";
                        if(!udaCtuDate.isEmpty()) {
                        	// This is read before compareDateValue, which shifts udaCtuDate by the
                        	// threshold in place.
                        	udaDateVal = Integer.toString(udaCtuDate.getYYYYMMDD());
                            // Operator 4 matches once date plus threshold is on or before today.
                            // For example, due day D with threshold 2 matches from D+2 on.
                            matchUdaRefNoDateCond = compareDateValue(udaCtuDate, Integer.parseInt(threshold), 4, today);
                            
                        } 
                        matchList.add(matchUdaRefNoDateCond);
    
                        // 實際完成日期有無值
                        String actualFinishDateVal = "";
                        if(notification.getActualFinishDateEmptyCond().equals("Y")) {
                        	// 實際完成日期條件
                            
							CtuDate actualFinishCtuDate = calUdaRefDateValue(issue, 6012); // 6012 等同 actualFinishDate
                            actualFinishDateVal = Integer.toString(actualFinishCtuDate.getYYYYMMDD());
							boolean matchActualFinishDateEmptyCond = false; 
                            if(actualFinishCtuDate == null || actualFinishCtuDate.isEmpty()) {
                            	matchActualFinishDateEmptyCond = true;
                            } 
                            matchList.add(matchActualFinishDateEmptyCond);
                        }
                                    
						// 狀態條件
                        String statusKeyCond = notification.getStatusKeyCond();
                        String IssueStateKey = Integer.toString(issue.getIssueStateKey());
                        // An empty status condition means any state passes.
                        if(!statusKeyCond.equals("")) {
                        	
							boolean matchStatusKeyCond = false;
                        	if(statusKeyCond.contains(IssueStateKey)) {
                        		matchStatusKeyCond =true;
                        	}

                        	matchList.add(matchStatusKeyCond);
                        }
                        
                        if (matchList.contains(false)) { // 只要有一個條件不符合就不發送
                            continue; // 往下一個通知規則
                        }
                        
                        // Email用通知規則
                        notificationCondMap.put("udaRefNoDateCond", Integer.toString(udaRefNoDateCond));
                        notificationCondMap.put("udaDateVal", udaDateVal);
                        notificationCondMap.put("actualFinishDateVal", actualFinishDateVal);
                        notificationCondMap.put("statusKeyCond", statusKeyCond);
                        
                    } catch (Exception e) {
                    	// Any failure skips this rule for this issue only.
                    	log.debug("sendEmailMarsNotificationByDueDate: " + e.toString());	
                        continue;
					}

					boolean isSent = false;

					Set emails = new HashSet();
					Set userKeys = new HashSet();
					// Both sets are filled here and read by the email and push steps below.
					computeMarsIssueNotificationEmailToList(company, notification, issue, null, allUserBriefMap, emails,
							userKeys);

					if (marsIF.isProjectIssue(company, issue)) {
						Project proj = (Project) allIssueProjMap.get(issue.getRootObjKey());

						// 發寄 email 通知
                        if (notification.isEmailEnabled()) {
							isSent = emailMarsIssueDueDateNotification(company, proj, issue, emails, userKeys, notification, notificationCondMap);
                        }
                    } else if (marsIF.isWorkSheetIssue(company, issue)) {
                    	WorkSheet workSheet = (WorkSheet) allIssueWsMap.get(issue.getRootObjKey());
                    	
                    	if(notification.isEmailEnabled()) {
                    		isSent = emailWorkSheetIssueDueDateNotification(company, workSheet, issue, emails, userKeys, notification, notificationCondMap);
                    	}
                    } else if (!(issue.getRootObjKey() == 99 || issue.getRootObjKey() == 98)) {
                    	log.error("No appropriate situation for the issue : company_key:{}, issue_obj_key:{}, root_obj_key:{}, parent_obj_key:{}, summary:{}",
                    			issue.getCompanyKey(), issue.getIssueObjKey(), issue.getRootObjKey(), issue.getParentObjKey(), issue.getSummary());
                    } else { // rootObjKey 為 99 或 98
                    	Project proj = new Project();
                    	
                    	if (notification.isEmailEnabled()) {
                    		isSent = emailMarsIssueDueDateNotification(company, proj, issue, emails, userKeys, notification, notificationCondMap);
                    	}
                    	
                    }

					// 發送 Push Notification
					if (notification.isPushNotificationEnabled() && notification.getPushNotificationKeys() != null) {
						CtuResourceBundle rb = company.getResourceBundle();
						List itemKeys = Arrays.stream(notification.getPushNotificationKeys().split(","))
								.collect(Collectors.toList());
						userKeys.forEach((Consumer<Integer>) userKey -> {
							// Each recipient is also targeted directly as "u#" plus the user key.
							itemKeys.add("u#" + userKey);
						});

						String title = String
								.format(rb.getString("wm.label.app_push_notification.due_title"), issue.getIssueType());
						try {
							Future<Boolean> result = pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
							// The wait is capped at 30 seconds, and a timeout or failure leaves
							// isSent as it was. When the email already succeeded, || skips the
							// wait entirely.
							isSent = isSent || result.get(30L, TimeUnit.SECONDS);
						} catch (Exception e) {
						}
					}

					// 寫入通知記錄
					if (isSent) {
						marsIF.createMarsNotificationRecord(company, notification.getNotificationObjKey(),
								issue.getIssueObjKey(), sentAt);
					}

				} else if (notification.isForActions() && childActionList != null) { // 代辦事項
					// 遍歷所有代辦事項
					for (Action action : (List<Action>) childActionList) {
						// Actions that already have a record, or are finished, terminated or
						// closed, are never sent again.
						if((notificationRecordList != null && notificationRecordList.contains(action.getActionObjKey()))
								|| action.isFinishState() || action.isTerminateState() || action.isCloseState()) {
							continue;
						}
						
						// 計畫完成日期 + 設定的天數 已到今天才發送
						try {
							CtuDate planFinish = new CtuDate(action.getPlanFinish());
							
							// 檢查是否有值
							if(planFinish == null || planFinish.isEmpty()) {
								// Exceptions here only mean "skip this action": either it has no
								// plan finish date or its date is not reached yet.
								throw new Exception();
							}
							
							// This shifts planFinish in place. A plan finish on day D with
							// threshold 2 sends from D+2 on.
							planFinish.addDays(notification.getThreshold());
							
							if(today.isOlder(planFinish)) {
								throw new Exception();
							}
							
						} catch (Exception e) {
							continue;
						}

						// 計算 Emails, userKeys
						Set emails = new HashSet();
						Set userKeys = new HashSet();
						computeMarsIssueNotificationEmailToList(company, notification, issue, action, allUserBriefMap, emails, userKeys);
						
						boolean isSent = emailMarsActionDueDateNotification(company, issue, action
										  , String.join(",", emails), notification);
						
						// 寫入通知記錄
						if (isSent) {
							marsIF.createMarsNotificationRecord(company, notification.getNotificationObjKey(), action.getActionObjKey(), sentAt);
						}
					}
				}
			}
		}

		// 清除取得 project 時留在快取中的資料
		for (Integer projObjKey : (Set<Integer>) allIssueProjMap.keySet()) {
			projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
		}
		projectIF.clear();
		resourceIF.clear();
    }

	@Override
	public CtuDate calUdaRefDateValue(Issue issue, int udaRefNoDateCond) { /*取出udaRefDate for 判斷用 */
		String value = "";
		boolean isMarsIssueBiaRefNo = 	ArrayUtils.contains(AppConstants.ORDERED_MARS_ISSUE_BIAS, udaRefNoDateCond);
		
		if (isMarsIssueBiaRefNo) {
			// BIA values may hold a time after whitespace. Only the date token is kept, so
			// "yyyy-MM-dd HH:mm" becomes "yyyyMMdd".
			String biaValue = (issue.getBiaValue(udaRefNoDateCond) == null) ? "" : issue.getBiaValue(udaRefNoDateCond);
			String[] splited = biaValue.split("\\s+");
			value = splited[0].replace("-", ""); // 將格式轉成YYYYMMDD

		} else {
			String udaValue = issue.getUdaValue(udaRefNoDateCond);
			value = udaValue;
		}
		
		try {
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			df.parse(value);
		} catch (ParseException pe) {
			// An unparsable value becomes 0. Callers test the resulting date with isEmpty.
			value = ""; // 非日期格式
		}
		
		int intValue = (value.equals("")) ? 0 : Integer.parseInt(value);
		CtuDate ctuDateValue = new CtuDate(intValue);

		return ctuDateValue;
	}

	@Override
	public boolean compareDateValue(CtuDate udaCtuDate, int threshold, int operator, CtuDate today) {

		// Unlike the methods below, this shifts the caller's date rather than a clone.
		CtuDate basedOnDate = udaCtuDate.addDays(threshold);
	
		log.info("目標通知日期:"+basedOnDate+", 今天："+today);
		boolean match = false;
		switch(operator) {
			case 4: 
				// Operator 4 is the only one supported. Any other operator returns false.
				match = (basedOnDate.isOlderOrEqual(today)) ? true : false;
				break;
		}

		return match;
	}
	
	@Override
	public boolean compareEditDateIsOlder(CtuDate udaCtuDate, int threshold, int operator, CtuDate today) {
		
		// The clone keeps the caller's date unchanged, because it may be reused.
		CtuDate basedOnDate = udaCtuDate.clone().addDays(threshold);
		
		boolean match = false;
		switch(operator) {
			case 4: 
				match = (basedOnDate.isOlder(today)) ? true : false;
				break;
		}

		return match;
	}
	/**
	*  issueDate != null
	*/
	@Override
	public boolean compareEditDateWithHourAndMinute(CtuDate issueDate, int threshold, CtuDate todayDate) {
		
		CtuDate notificationTargetDate = issueDate.clone().addDays(threshold);
		
		// True when the target is later than now, or is the same day at or after the current time.
		// For example, a target at 1730 with now at 1700 gives true, and with now at 1800 gives
		// false.
		if(notificationTargetDate.isYounger(todayDate)) {
			return true;
		}else if( notificationTargetDate.isEqual(todayDate)) {
			
			if(notificationTargetDate.getHHMM() >= todayDate.getHHMM()) {
				return true;
			}
		}
		return false;
		
	}

	/**
	 * Adds recipients for each code listed in notification.getEmailTo() to the caller's emails and
	 * userKeys sets. Nothing is added when notification, issue or allUserBriefMap is null. The
	 * sets are sets, so a user reached by several codes is counted once.
	 */
	protected void computeMarsIssueNotificationEmailToList(Company company, MarsNotification notification, Issue issue,
			Action action, Map<Integer, UserBrief> allUserBriefMap, Set<String> emails, Set<Integer> userKeys)
			throws ServerException {
		if (notification != null && issue != null && allUserBriefMap != null) {
			// The codes are compared as whole comma-separated tokens, so "21,24" selects 21 and 24
			// but never matches "2".
			List<String> emailTo = CtuUtil.makeTokens(notification.getEmailTo(), ",");
			String email = null;
			if (emailTo.contains("21")) {// to Manager
				UserBrief ub = allUserBriefMap.get(issue.getManagerKey());
				// Keys of zero or below, and users missing from allUserBriefMap, are skipped. A
				// user with a blank email still has the key recorded.
				if (issue.getManagerKey() > 0 && ub != null) {
					// Only the trimmed, non-empty email is stored. The user key is added whether
					// or not an email was found.
					if ((email = ub.getEmail()) != null && (email = email.trim()).length() > 0)
						emails.add(email);
					userKeys.add(ub.getUserKey());
				}
			}
			if (emailTo.contains("22")) { // to Owner
				UserBrief ub = allUserBriefMap.get(issue.getOwnerKey());
				if (issue.getOwnerKey() > 0 && ub != null) {
					if ((email = ub.getEmail()) != null && (email = email.trim()).length() > 0)
						emails.add(email);
					userKeys.add(ub.getUserKey());
				}
			}
			if (emailTo.contains("23")) {// to Action Owner
				// Issue notifications reach the owner of every action on the issue. Action
				// notifications reach only the owner of the given action.
				if (notification.isForIssues()) {// issues action owner
					if (issue.getActions() != null) {
						for (Action childAction : issue.getActions()) {
							UserBrief ub = allUserBriefMap.get(childAction.getOwnerKey());

							if (childAction.getOwnerKey() > 0 && ub != null) {
								if ((email = ub.getEmail()) != null && !(email = email.trim()).isEmpty())
									emails.add(email);
								userKeys.add(ub.getUserKey());
							}
						}
					}
				} else {
					if (notification.isForActions() && action != null) {// actions action owner
						UserBrief ub = allUserBriefMap.get(action.getOwnerKey());
						if (action.getOwnerKey() > 0 && ub != null) {
							if ((email = ub.getEmail()) != null && !(email = email.trim()).isEmpty())
								emails.add(email);
							userKeys.add(ub.getUserKey());
						}
					}
				}

			}
			if (emailTo.contains("24")) {// to Parent Object Owner
				// The key stays 0 when the issue is neither a project nor a worksheet issue, so no
				// one is added for code 24.
				int issueParentObjOwnerKey = 0;
				// An issue without a root object falls back to its manager as the parent owner.
				if (issue.getRootObjKey() <= 0) {
					issueParentObjOwnerKey = issue.getManagerKey();
				} else if (marsIF.isProjectIssue(company, issue)) {
					// Root equal to parent means the issue hangs directly on the project.
					// Otherwise the parent is a task.
					if (issue.getRootObjKey() == issue.getParentObjKey()) {
						ProjectBase projectBase = projectIF.getProjectBase(company.getCompanyKey(),
								issue.getRootObjKey());
						issueParentObjOwnerKey = projectBase.getProjOwnerKey();
					} else {
						TaskBase task = taskIF.getTaskBase(company.getCompanyKey(), issue.getParentObjKey());
						issueParentObjOwnerKey = task.getTaskOwnerKey();
					}
				} else if (marsIF.isWorkSheetIssue(company, issue)) {
					// Root equal to parent means the issue hangs directly on the worksheet.
					// Otherwise the parent is master data of that worksheet.
					if (issue.getRootObjKey() == issue.getParentObjKey()) {
						WorkSheetBase workSheetBase = workSheetIF.getWorkSheetBase(company.getCompanyKey(),
								issue.getRootObjKey());
						issueParentObjOwnerKey = workSheetBase.getWorkSheetOwnerKey();
					} else {
						MasterDataBase masterDataBase = masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(),
								issue.getRootObjKey(), issue.getParentObjKey());

						issueParentObjOwnerKey = masterDataBase.getMasterDataOwnerKey();
					}
				}
				UserBrief ub = allUserBriefMap.get(issueParentObjOwnerKey);
				if (issueParentObjOwnerKey > 0 && ub != null) {
					if ((email = ub.getEmail()) != null && !(email = email.trim()).isEmpty())
						emails.add(email);
					userKeys.add(ub.getUserKey());
				}
			}
			if (emailTo.contains("25")) {// to Manager Supervisor
				// The manager must be in allUserBriefMap, but supervisors are looked up through
				// userIF and need not be in the map. They contribute their active email rather
				// than a trimmed brief email.
				if (issue.getManagerKey() > 0 && allUserBriefMap.get(issue.getManagerKey()) != null) {
					User manager = userIF.getUserByUserKey(company, issue.getManagerKey());

					for (int supervisorKey : manager.getImmediateSupervisorKeys()) {
						User eachSu = userIF.getUserByUserKey(company, supervisorKey);
						if (eachSu != null) {
							if (eachSu.hasActiveEmail())
								emails.add(eachSu.getActiveEmail());
							userKeys.add(eachSu.getUserKey());
						}
					}

				}
			}
			if (emailTo.contains("26")) {// to Owner Supervisor
				if (issue.getOwnerKey() > 0 && allUserBriefMap.get(issue.getOwnerKey()) != null) {
					User issueOwner = userIF.getUserByUserKey(company, issue.getOwnerKey());
					for (int supervisorKey : issueOwner.getImmediateSupervisorKeys()) {
						User eachSu = userIF.getUserByUserKey(company, supervisorKey);
						if (eachSu != null) {
							if (eachSu.hasActiveEmail())
								emails.add(eachSu.getActiveEmail());
							userKeys.add(eachSu.getUserKey());
						}
					}
				}
			}
			if (emailTo.contains("27")) {// to Action owner Supervisor
				if (action != null && action.getOwnerKey() > 0 && allUserBriefMap.get(action.getOwnerKey()) != null) {
					User actionOwner = userIF.getUserByUserKey(company, action.getOwnerKey());
					for (int supervisorKey : actionOwner.getImmediateSupervisorKeys()) {
						User eachSu = userIF.getUserByUserKey(company, supervisorKey);
						if (eachSu != null) {
							if (eachSu.hasActiveEmail())
								emails.add(eachSu.getActiveEmail());
							userKeys.add(eachSu.getUserKey());
						}
					}

				}
			}

			if (emailTo.contains("28")) {
				// Any failure while walking related issues is logged and swallowed, so the
				// remaining recipient codes and extra addresses are still applied.
				try {
					List<RelatedIssue> parentRelatedIssue = marsIF.getRelatedIssue(issue.getObjKey(), false, true);
					log.info("number of parent related issue: {}", parentRelatedIssue.size());
					for (RelatedIssue ri : parentRelatedIssue) {
						log.info("root: {}, {}", ri.getRootObjKey(), issue.getRootObjKey());
						Issue r = marsIF.getIssue(ri.getIssueObjKey());
						User owner = userIF.getUserByUserKey(company, r.getOwnerKey());
						if (owner == null) {
							// fail to find
							continue;
						}
						log.info("looking for email for issue={}, user={}", ri, owner.getUserID());

						// Unlike the other codes, the user key here is recorded only when the
						// owner has an active email and the issue is not skipped.
						if (owner.getActiveEmail() != null && !owner.getActiveEmail().isEmpty()) {
							if ((issue.getParentObjType() == 22) || (r.getParentObjType() == 21)) {
								log.warn("ignore worksheet issue issue={}", ri.getIssueObjKey());
								continue;
							}
							if (owner.getActiveEmail() != null && !owner.getActiveEmail().isEmpty()) {
								log.info("add email ({}) for issue={}", owner.getActiveEmail(), issue.getIssueObjKey());
								emails.add(owner.getActiveEmail());
							}
							userKeys.add(owner.getUserKey());
						} else {
							// no active email
							log.warn("no active email found for issue={}", ri.getIssueObjKey());
						}
					}
				} catch (Exception e) {
					log.error("fail to send email to parent related issue owner", e);
				}
			}

			// These extra addresses are added whatever codes emailTo holds. The expanded result is
			// split on commas and merged into emails.
			List<String> emailList = notificationTargetIF.computeEmailList(company, notification.getPushNotificationKeys(),
					notification.getEmailList());
			String extraEmailTo = expandEmailTo(String.join(",", emailList), notification.getHiddenExtraEmailList(),
					company, userIF.getUserByUserKey(company, issue.getManagerKey()), 0);
			emails.addAll(CtuUtil.makeTokens(extraEmailTo, ","));
		}
	}

	/**
	 * Returns false when issue is null, emails is empty, or an Outlook date cannot be parsed.
	 * Otherwise it returns true, including after a logged Outlook or address failure. Only a
	 * non-address failure of the HTML mail throws ServerException.
	 */
	@Override
	public boolean emailMarsIssueDueDateNotification(Company company, Project proj, Issue issue, Set<String> emails,
			Set<Integer> userKeys, MarsNotification marsNotification, Map<String, String> notificationCond)
			throws ServerException, ParseException {
		final CtuResourceBundle rb = company.getResourceBundle();
		if (issue != null && emails != null && emails.size() != 0) {
			// All recipients go out as one comma-joined list in a single message.
			String emailToList = String.join(",", emails);
			CtuDate today = new CtuDate();
			today.setToToday(company.getTimeZone());

			// A non-empty custom subject wins. Otherwise the bundle format is filled with the
			// issue summary.
			String subject = marsNotification.getSubject();
			if (subject == null || subject.length() == 0) {
				subject = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_title"),
						issue.getSummary());
			}
			String noticeDesc = processNoticeDesc(notificationCond, today, rb, issue, marsNotification, company);

			MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
			// The map must hold udaDateVal whenever the notification is an Outlook event. An empty
			// value sends the HTML mail instead.
			String udaDateVal = notificationCond.get("udaDateVal");
			// to Outlook
			if (marsNotification.isSentAsOutlookEvent() && !udaDateVal.equals("")) {
				// 送出的時間
				Date t = today.toDate();
				// The timestamp starts as now but is always replaced by the parsed date before
				// sending, because a parse failure returns false. SimpleDateFormat reads
				// udaDateVal as midnight in the JVM default time zone, not the company's. It is
				// lenient, so an out-of-range month or day rolls over instead of failing.
				Timestamp ts = new Timestamp(t.getTime());
				try {
					DateFormat df = new SimpleDateFormat("yyyyMMdd");
					Date d = df.parse(udaDateVal);
					long milliseconds = d.getTime();
					ts = new Timestamp(milliseconds);
				} catch (ParseException pe) {
					log.debug("ParseException Error");
					return false;
				}
				// 送給Outlook的內文
				String description = computeIssuesEmailNotifyBody(company, issue, marsNotification, noticeDesc, rb);
				String mailSubject = String.format("[%s]%s:%s", rb.getString("menu.mars_issue"),
						rb.getString("wm.label.mars.notification_rule_duedate"), issue.getSummary());

				description = prepareHTMLMailMessage(description, rb, _app.getSystemEmailID());
				mailDebugLog(receiverInfo, "email outlook calendar of mars issue duedate notification",
						_app.getSystemEmailID(), mailSubject, description);
				try {
					// This writes the SMTP host into JVM-wide system properties, so the change is
					// visible to every later reader in the process, not only this mail.
					Properties props = System.getProperties();
					props.put("mail.smtp.host", _app.getSMTPHost());
					Session session = Mailer.getSession();
					MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "",
							receiverInfo, mailSubject);
					// text/calendar with method=REQUEST makes mail clients treat the message as an
					// iCalendar meeting request rather than plain mail.
					mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
					Mailer.sendMarsOutlookNotification(mimeMessage, _app.getSystemEmailID(), ts, description,
							mailSubject, company.getTimeZone());
				} catch (AddressException e) {
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("email outlook calendar of mars issue duedate notification failed!", e);
				}
				// to Email
			} else {
				Context cont = _wm.getContext();
				LicenseIF _licenseIF = licenseIF;
				LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
				HttpLanguage language = company.getHttpLanguage();
				Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
				String http = computeHttpUrl(domain);
				String https = computeHttpsUrl(domain);

				cont.put("Application", _app);
				cont.put("AppConstants", _appConstants);
				cont.put("AppUtil", _appUtil);
				cont.put("WMHelper", wmHelper);
				cont.put("HTTP", http);
				cont.put("HTTPS", https);
				cont.put("LicenseKey", _licenseKey);
				cont.put("proj", proj);
				cont.put("issue", issue);
				cont.put("noticeTitle", subject);
				cont.put("noticeDesc", noticeDesc);

				cont.put("issuePlanStart",
						FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), company.getTimeZone()));
				cont.put("issuePlanFinish",
						FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), company.getTimeZone()));

				// Context Setting
				TMWMUtil.setCompany(cont, company);
				TMWMUtil.setLanguage(cont, language);
				TMWMUtil.setResourceBundle(cont, rb);
				// A FormSetting is supplied only when the template context does not already have
				// one under "FS".
				if (!cont.containsKey("FS"))
					TMWMUtil.setFormSetting(cont, new FormSetting<>());

				subject = computeEmailSubject(subject, "Mars Issue DueDate Notification");
				String message = writeTemplateToString("mail/mars_issue_duedate_notice.wm", cont);
				message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
				mailDebugLog(receiverInfo, "email ToDo notification", _app.getSystemEmailID(), subject, message);
				try {
					Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
							StringUtil.toHTMLAscii(message));
				} catch (AddressException e) {
					// A bad address is logged without failing the call, so the method still
					// returns true.
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("Notifier failed to email mars issue duedate notification as outlook", e);
					throw new ServerException("Notifier failed to email mars issue duedate notification as outlook");
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Same flow as the project variant, but the template gets workSheet instead of proj and uses
	 * the worksheet due-date template.
	 */
	@Override
	public boolean emailWorkSheetIssueDueDateNotification(Company company, WorkSheet workSheet, Issue issue, Set<String> emails,
			Set<Integer> userKeys, MarsNotification marsNotification, Map<String, String> notificationCond)
			throws ServerException, ParseException {
		final CtuResourceBundle rb = company.getResourceBundle();
		if (issue != null && emails != null && emails.size() != 0) {
			String emailToList = String.join(",", emails);
			CtuDate today = new CtuDate();
			today.setToToday(company.getTimeZone());

			String subject = marsNotification.getSubject();
			if (subject == null || subject.length() == 0) {
				subject = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_title"),
						issue.getSummary());
			}
			String noticeDesc = processNoticeDesc(notificationCond, today, rb, issue, marsNotification, company);

			MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
			String udaDateVal = notificationCond.get("udaDateVal");
			// to Outlook
			if (marsNotification.isSentAsOutlookEvent() && !udaDateVal.equals("")) {
				// 送出的時間
				Date t = today.toDate();
				Timestamp ts = new Timestamp(t.getTime());
				try {
					DateFormat df = new SimpleDateFormat("yyyyMMdd");
					Date d = df.parse(udaDateVal);
					long milliseconds = d.getTime();
					ts = new Timestamp(milliseconds);
				} catch (ParseException pe) {
					log.debug("ParseException Error");
					// A udaDateVal that is not yyyyMMdd aborts without sending and returns false.
					return false;
				}
				// 送給Outlook的內文
				String description = computeIssuesEmailNotifyBody(company, issue, marsNotification, noticeDesc, rb);
				String mailSubject = String.format("[%s]%s:%s", rb.getString("menu.mars_issue"),
						rb.getString("wm.label.mars.notification_rule_duedate"), issue.getSummary());
				mailDebugLog(receiverInfo, "email outlook calendar of mars issue duedate notification",
						_app.getSystemEmailID(), mailSubject, description);
				try {
					Properties props = System.getProperties();
					props.put("mail.smtp.host", _app.getSMTPHost());
					Session session = Mailer.getSession();
					MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "",
							receiverInfo, mailSubject);
					mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
					Mailer.sendMarsOutlookNotification(mimeMessage, _app.getSystemEmailID(), ts, description,
							mailSubject, company.getTimeZone());
				} catch (AddressException e) {
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("email outlook calendar of mars issue duedate notification failed!", e);
				}
				// to Email
			} else {
				Context cont = _wm.getContext();
				LicenseIF _licenseIF = licenseIF;
				LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
				HttpLanguage language = company.getHttpLanguage();
				Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
				String http = computeHttpUrl(domain);
				String https = computeHttpsUrl(domain);

				cont.put("Application", _app);
				cont.put("AppConstants", _appConstants);
				cont.put("AppUtil", _appUtil);
				cont.put("WMHelper", wmHelper);
				cont.put("HTTP", http);
				cont.put("HTTPS", https);
				cont.put("LicenseKey", _licenseKey);
				cont.put("workSheet", workSheet);
				cont.put("issue", issue);
				cont.put("noticeTitle", subject);
				cont.put("noticeDesc", noticeDesc);

				cont.put("issuePlanStart",
						FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), company.getTimeZone()));
				cont.put("issuePlanFinish",
						FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), company.getTimeZone()));

				// Context Setting
				TMWMUtil.setCompany(cont, company);
				TMWMUtil.setLanguage(cont, language);
				TMWMUtil.setResourceBundle(cont, rb);
				if (!cont.containsKey("FS"))
					TMWMUtil.setFormSetting(cont, new FormSetting<>());

				subject = computeEmailSubject(subject, "Mars Issue DueDate Notification");
				String message = writeTemplateToString("mail/worksheet_issue_duedate_notice.wm", cont);
				message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());
				mailDebugLog(receiverInfo, "email ToDo notification", _app.getSystemEmailID(), subject, message);
				try {
					Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
							message);
				} catch (AddressException e) {
					log.warn("illegal address occur", e);
				} catch (Exception e) {
					log.warn("Notifier failed to email mars issue duedate notification as outlook", e);
					throw new ServerException("Notifier failed to email mars issue duedate notification as outlook");
				}
			}

			return true;
		}
		return false;
	}


    /**
     * Builds the condition text for an issue notice: a due-date sentence, then optional "actual
     * finish date is blank" and status clauses, each later clause prefixed with "<br>". It returns
     * an empty string when no part applies.
     */
    private String processNoticeDesc(Map<String, String> notificationCond, CtuDate today, CtuResourceBundle rb, Issue issue,MarsNotification notification,Company company)
            throws ServerException
    {

        Locale locale = rb.getLocale();
        boolean isUS = false;
        // Locale.ROOT has the language tag "und", so isUS is true only when the bundle carries no
        // language at all.
        if(locale.toLanguageTag().equals("und")){
            isUS = true;
        }
        StringBuilder msg = new StringBuilder();
        String udaDateVal =  notificationCond.get("udaDateVal");
        String statusKeyCond = notificationCond.get("statusKeyCond");
        // This key must be present and numeric, or parseInt throws NumberFormatException.
        int udaRefNoDateCond = Integer.parseInt(notificationCond.get("udaRefNoDateCond"));
        // An empty date value becomes 0. The due-date sentence is appended only when the resulting
        // CtuDate is not empty.
        int intUdaValue = (udaDateVal.equals("")) ? 0: Integer.parseInt(udaDateVal);
        CtuDate ctuDateUdaValue = new CtuDate(intUdaValue);
        if (!ctuDateUdaValue.isEmpty())
        {

            // Keys listed in ORDERED_MARS_ISSUE_BIAS are built-in fields whose labels come from
            // the resource bundle. Any other key is loaded as a UDA definition of the issue's
            // type.
            boolean isMarsIssueBiaRefNo = ArrayUtils.contains(AppConstants.ORDERED_MARS_ISSUE_BIAS, udaRefNoDateCond);
            String udaRefNoDateCondName = "";
            if (isMarsIssueBiaRefNo)
            {
                udaRefNoDateCondName = rb.getString("wm.label.mars.bia_" + udaRefNoDateCond);
            }
            else
            {
                // get uda definition
                MarsUdaDef udaDef = udaIF.loadMarsUdaDef(company, issue.getIssueTypeKey(), udaRefNoDateCond);
                udaRefNoDateCondName = udaDef.getName();
            }
            String udaDateDesc = "";
            // This is computed before the branch. Only the future and expire formats use it; the
            // equal format takes just two arguments.
            int dayBetween = today.daysBetween(ctuDateUdaValue);
            if (today.isOlder(ctuDateUdaValue))
            {
                // furture , put days
                if(isUS){

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_future"), udaRefNoDateCondName, issue.getSummary(), dayBetween);

                }else{

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_future"), issue.getSummary(),udaRefNoDateCondName, dayBetween);

                }

            }
            else if (today.isEqual(ctuDateUdaValue))
            {
                // today
                if(isUS){

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_equal"), udaRefNoDateCondName, issue.getSummary());

                }else{

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_equal"),issue.getSummary(), udaRefNoDateCondName);

                }


            }
            else
            {
                // expire , put days

                if(isUS){

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_expire"), udaRefNoDateCondName, issue.getSummary(), dayBetween);

                }else{

                    udaDateDesc = String.format(rb.getString("wm.label.mail_mars_issue_duedate_notice_desc_expire"), issue.getSummary(),udaRefNoDateCondName, dayBetween);

                }

            }
            msg.append(udaDateDesc);
        }


        // Only the exact value "Y" adds the blank actual-finish-date clause.
        if(notification.getActualFinishDateEmptyCond().equals("Y")){
            String actualFinishDateDesc = String.format("%s%s %s %s %s","<br>",rb.getString("wm.label.trigger.and"),rb.getString("wm.label.mars.bia_6012"),
                    rb.getString("wm.label.trigger.equals"),rb.getString("wm.label.trigger.blank_data"));
            msg.append(actualFinishDateDesc);
        }

        // The value is a comma-separated list of state keys. Each entry must parse as an int. Keys
        // with no matching state are skipped, and matches appear in the order the condition lists
        // them.
        if(!statusKeyCond.equals("")){
            List stateList = marsIF.getIssueStates(issue.getIssueTypeKey());
            String[] statusKeyCondArr = statusKeyCond.split(",");
            String statusKeyDesc = "";
            boolean firstLoop = true;
            for (String sk : statusKeyCondArr) {
                for (Object o : stateList) {
                    IssueStateDef state = (IssueStateDef) o;
                    int stateKey = state.getStateKey();
                    String stateName = state.getStateName();
                    if (Integer.parseInt(sk) == stateKey) {
                        // The "and status equals" prefix is written once, before the first match.
                        // Later matches are joined with ", ". For example, "3,5" matching states
                        // Open and Closed gives "<br>and Status equals Open, Closed".
                        if (firstLoop) {
                            statusKeyDesc = String.format("%s%s %s %s ", "<br>", rb.getString("wm.label.trigger.and"), rb.getString("wm.label.mars.status"), rb.getString("wm.label.trigger.equals"));
                            firstLoop = false;
                        } else {
                            statusKeyDesc += ", ";
                        }
                        statusKeyDesc += stateName;
                    }
                }
            }
            msg.append(statusKeyDesc);
        }



        return  msg.toString();
    }
    /**
     * Builds the calendar-event body for an issue notice. The condition text goes into the event
     * description, followed by a link to the issue.
     */
    @Override
    public String computeIssuesEmailNotifyBody(Company company, Issue issue, MarsNotification marsNotification, String noticeCondDesc, CtuResourceBundle rb)
            throws ServerException {
        String protocol = null;
        String portNmum = null;
        HttpLanguage language = company.getHttpLanguage();
        if (_app.isHTTPSEnabled()) {
            protocol = "https://";
            portNmum = _app.getHttpsPortPath();
        } else {
            protocol = "http://";
            portNmum = _app.getHttpPortPath();
        }
        int projObjKey = issue.getRootObjKey();
        String marsURL = null;
        // A root object key of 0 means the issue is outside any project, so the link points to the
        // checkout detail page with pkey=0. Otherwise it points to the project issue view.
        if(projObjKey == 0){
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/mars_checkout_issue_detail?pkey=" + projObjKey + "&objKey=" + issue.getIssueObjKey();
        }else{
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/p_view_mars_issue?objKey=" + issue.getIssueObjKey();
        }

        Context cont = _wm.getContext();

        cont.put("RB", rb);
        cont.put("Language", company.getHttpLanguage());
        cont.put("summary", issue.getSummary());
        cont.put("userName", issue.getOwnerName());
        cont.put("marsOutlookMailFlag",true);


        String outlookSummary_issueType = String.format("%s:%s\n", rb.getString("wm.label.mars_issue_issue_type"), issue.getIssueType());
        String outlookSummary_issue = String.format("%s:%s\n", rb.getString("menu.mars_issue"), issue.getSummary());
        String outlookSummary_state = String.format("%s:%s\n", rb.getString("wm.label.states"), issue.getStateName() + "(" + rb.getString("wm.label.mail_mars_issue_duedate_notice_not_finished") + ")");
        String outlookSummary_owner = String.format("%s:%s\n", rb.getString("wm.label.mars_issue_owner"), issue.getOwnerName());
        String outlookSummary_planStart = String.format("%s:%s\n", rb.getString("wm.label.planned_start_date"), (FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), company.getTimeZone())));
        String outlookSummary_planFinish = String.format("%s:%s\n", rb.getString("wm.label.planned_finish_date"), (FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), company.getTimeZone())));
        String outlookSummary_message = String.format("%s%s(%s)%s\n", rb.getString("wm.label.mail_mars_issue_duedate_notice_please"), rb.getString("wm.label.mars_issue_owner"), issue.getOwnerName(), rb.getString("wm.label.mail_mars_issue_duedate_notice_startwork"));


        // The project-name line and isProjIssueFlag are set only for issues that belong to a
        // project.
        if(projObjKey !=0 ){
            String outlookSummary_projName = String.format("%s:%s\n", rb.getString("wm.label.project_name"), issue.getProjName());
            cont.put("outlookSummary_projName",outlookSummary_projName);
            cont.put("isProjIssueFlag",true);

        }

        cont.put("outlookSummary_issueType",outlookSummary_issueType);
        cont.put("outlookSummary_issue",outlookSummary_issue);
        cont.put("outlookSummary_state",outlookSummary_state);
        cont.put("outlookSummary_owner",outlookSummary_owner);
        cont.put("outlookSummary_planStart",outlookSummary_planStart);
        cont.put("outlookSummary_planFinish",outlookSummary_planFinish);
        cont.put("outlookSummary_message",outlookSummary_message);
        StringBuilder outlookDescription = new StringBuilder();
        // The event description is plain text. Each "<br>" from the condition text becomes a
        // newline plus four spaces, which matches the indent placed before the URL.
        noticeCondDesc = noticeCondDesc.replace("<br>","\n    ");

        outlookDescription.append(noticeCondDesc);
        outlookDescription.append("\n");
        outlookDescription.append("\n");
        outlookDescription.append("    ");
        outlookDescription.append(marsURL);

        cont.put("outlookDescription",outlookDescription.toString());
        // The same template serves issues and actions. marsOutlookMailFlag and
        // actionOutlookMailFlag tell them apart.
        String body = writeTemplateToString("mail/trigger_assigned_notice_outlook.wm", cont);
        return body;
    }

    /**
     * Action variant of the calendar-event body. Its description holds only the link to the
     * action.
     */
    @Override
    public String computeActionsEmailNotifyBody(Company company, Action action, MarsNotification marsNotification,  CtuResourceBundle rb)
            throws ServerException {
        String protocol = null;
        String portNmum = null;
        if (_app.isHTTPSEnabled()) {
            protocol = "https://";
            portNmum = _app.getHttpsPortPath();
        } else {
            protocol = "http://";
            portNmum = _app.getHttpPortPath();
        }
        int projObjKey = action.getRootObjKey();
        String marsURL = null;
        if(projObjKey == 0){
            // Actions outside a project link to the action page. Project actions open the issue
            // view with selectedTab=2 and the action preselected.
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/mars_issue_action?objKey=" + action.getIssueObjKey() + "&actionObjKey=" + action.getActionObjKey();
        }else{
            marsURL = protocol + _app.getCommonServerName() + portNmum + "/" + company.getDomainId() + "/p_view_mars_issue?objKey=" + action.getIssueObjKey() + "&selectedTab=2&actionObjKey=" + action.getActionObjKey();
        }


        Context cont = _wm.getContext();

        cont.put("RB", rb);
        cont.put("Language", company.getHttpLanguage());
        cont.put("summary", action.getSummary());
        cont.put("userName", action.getOwnerName());
        cont.put("actionOutlookMailFlag",true);



        String outlookSummary_action = String.format("%s:%s\n", rb.getString("menu.mars_issue_action"), action.getSummary());
        String state = null;
        if(action.isCloseState() || action.isFinishState() || action.isTerminateState()){
            state = rb.getString("wm.label.mail_mars_issue_duedate_notice_not_finished");
        }else{
            // For an open action, the state shown is the parent issue's state name, which costs an
            // extra issue lookup.
            state = marsIF.getIssue(action.getIssueObjKey()).getStateName();
        }
        String outlookSummary_state = String.format("%s:%s\n", rb.getString("wm.label.states"), state);
        String outlookSummary_owner = String.format("%s:%s\n", rb.getString("wm.label.mars_issue_owner"), action.getOwnerName());
        String outlookSummary_planStart = String.format("%s:%s\n", rb.getString("wm.label.planned_start_date"), action.getPlanStart().toString());
        String outlookSummary_planFinish = String.format("%s:%s\n", rb.getString("wm.label.planned_finish_date"), action.getPlanFinish().toString());
        String outlookSummary_message = String.format("%s%s(%s)%s\n", rb.getString("wm.label.mail_mars_issue_duedate_notice_please"), rb.getString("wm.label.mars_issue_owner"), action.getOwnerName(), rb.getString("wm.label.mail_mars_issue_duedate_notice_startwork"));

        if(projObjKey !=0 ){
            // The issue is loaded again here to read its project name.
            String outlookSummary_projName = String.format("%s:%s\n", rb.getString("wm.label.project_name"), marsIF.getIssue(action.getIssueObjKey()).getProjName());
            cont.put("outlookSummary_projName",outlookSummary_projName);
            cont.put("isProjIssueFlag",true);

        }

        cont.put("outlookSummary_action",outlookSummary_action);
        cont.put("outlookSummary_state",outlookSummary_state);
        cont.put("outlookSummary_owner",outlookSummary_owner);
        cont.put("outlookSummary_planStart",outlookSummary_planStart);
        cont.put("outlookSummary_planFinish",outlookSummary_planFinish);
        cont.put("outlookSummary_message",outlookSummary_message);
        StringBuilder outlookDescription = new StringBuilder();
        outlookDescription.append(marsURL);

        cont.put("outlookDescription",outlookDescription.toString());
        String body = writeTemplateToString("mail/trigger_assigned_notice_outlook.wm", cont);
        return body;
    }


    /**
     * Sends a due-date notice for one action, either as a calendar event or as HTML mail. It
     * returns false, sending nothing, when the issue, action, plan finish or recipient list is
     * missing, or when the action is closed. A failed calendar send is only logged and still
     * returns true. A failed HTML send throws ServerException.
     */
    @Override
    public boolean emailMarsActionDueDateNotification(Company company,
                                                      Issue parentIssue, Action action, String emailToList,MarsNotification marsNotification)
            throws ServerException, ParseException
    {
        CtuResourceBundle rb = company.getResourceBundle();
        if (parentIssue == null || action == null || action.getPlanFinish() == null
                || action.isCloseState() ||
                emailToList == null || emailToList.length() == 0)
        {

            return false;
        }

        // Today is taken in the company's time zone, so the future, today and expired checks
        // follow the company's calendar day.
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone());

        String subject = marsNotification.getSubject();
        // A null or empty configured subject falls back to the localized title containing the
        // action summary.
        if(subject == null || subject.length() == 0){
            subject = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_title"), action.getSummary());
        }

        String noticeDesc = "";
        // Any failure while building the description is swallowed, and the mail goes out with an
        // empty description.
        try
        {
            CtuDate planFinish = new CtuDate(action.getPlanFinish());
            if (planFinish != null && !planFinish.isEmpty())
            {
                int dayBetween = today.daysBetween(planFinish);
                if (today.isOlder(planFinish))
                {
                    // furture , put days
                    noticeDesc = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_desc_future"), parentIssue.getSummary(), action.getSummary(), dayBetween);
                }
                else if (today.isEqual(planFinish))
                {
                    // today
                    noticeDesc = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_desc_equal"), parentIssue.getSummary(), action.getSummary());
                }
                else
                {
                    // expire , put days
                    noticeDesc = String.format(rb.getString("wm.label.mail_mars_action_duedate_notice_desc_expire"), parentIssue.getSummary(), action.getSummary(), dayBetween);

                }
            }
        }
        catch (Exception ignore)
        {
            // the notice description stays empty when it can't be built
        }
        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);

        if (marsNotification.isSentAsOutlookEvent() && action.getPlanFinish() != null) {
            String description = computeActionsEmailNotifyBody(company, action, marsNotification, rb);
            String mailSubject = String.format("[%s]%s:%s",rb.getString("menu.mars_issue_action"), rb.getString("wm.label.mars.notification_rule_duedate"), action.getSummary());

            log.debug("email mars action duedate notification as outlook calender, to => " + receiverInfo.getAppendedTo() + " ; cc => " + receiverInfo.getAppendedCc()
                    + " ; bcc => " + receiverInfo.getAppendedBcc() + " ; from =>" + _app.getSystemEmailID()
                    + " with subject => " + mailSubject);

            log.debug("mail message body => " + description);

        try {

            // This writes the SMTP host into the JVM-wide system properties, so every other reader
            // in the process sees the same value.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", _app.getSMTPHost());
            Session session = Mailer.getSession();

            // create a message
            MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo, mailSubject);
            // The calendar content type with method=REQUEST makes mail clients show the message as
            // a meeting request.
            mimeMessage.addHeader("Content-Type",
                    "text/calendar; method=REQUEST; charset=\"UTF-8\"");
            Mailer.sendMarsOutlookNotification(mimeMessage, _app.getSystemEmailID(), action.getPlanFinish(), description, mailSubject, company.getTimeZone());
        } catch (Exception me) {
            log.warn("send mars action duedate notification as outlook calender event failed! ", me);
        }

    } else {


            if (action.getPlanFinish() == null) {
                log.debug("action has empty planfinish, althought marsNotification.isSentAsOutlookEvent() is true, system will sent normal html mail!");
            }
            Context cont = _wm.getContext();

            LicenseIF _licenseIF = licenseIF;

            LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);

            HttpLanguage language = company.getHttpLanguage();
            Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
            String http = computeHttpUrl(domain);
            String https = computeHttpsUrl(domain);

            cont.put("Application", _app);
            cont.put("AppConstants", _appConstants);
            cont.put("AppUtil", _appUtil);
            cont.put("WMHelper", wmHelper);
            cont.put("HTTP", http);
            cont.put("HTTPS", https);
            cont.put("LicenseKey", _licenseKey);
            cont.put("parentIssue", parentIssue);
            cont.put("action", action);
            cont.put("noticeTitle", subject);
            cont.put("noticeDesc", noticeDesc);
            cont.put("actionPlanStart", FormSetting.formatDateTime(action.getPlanStart(), language.getLocale(),
                    company.getTimeZone()));

            cont.put("actionPlanFinish", FormSetting.formatDateTime(action.getPlanFinish(), language.getLocale(), company.getTimeZone()));


            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setLanguage(cont, language);
            TMWMUtil.setResourceBundle(cont, rb);

            // A FormSetting is added only if the context does not already hold one under "FS".
            if (!cont.containsKey("FS"))
            {
                TMWMUtil.setFormSetting(cont, new FormSetting<>());
            }

            subject = computeEmailSubject(subject, "Mars Action DueDate Notification");
            String message = writeTemplateToString("mail/mars_action_duedate_notice.wm", cont);
            message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

            mailDebugLog(receiverInfo, "email mars action duedate notification", _app.getSystemEmailID(), subject, message);
            try
            {
                // Subject and body are both passed through toHTMLAscii before sending.
                Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message));
            }
            catch (Exception e)
            {
                log.warn("Notifier failed to email mars action duedate notification", e);
                // Only the message is passed on; the original exception appears in the log above.
                throw new ServerException("Notifier failed to email mars action duedate notification");
            }

        }
        return true;
    }

    /**
 * Sends the application's notification mails and builds the WebMacro contexts their templates
 * render with. Send failures are logged and swallowed or rethrown as ServerException, depending on
 * the method.
 */

    /**
     * Returns false when nothing is sent. This covers a null user, a missing or empty valid-until
     * day, a day already before today in the company time zone, or no recipient with an active
     * email.
     */
    @Override
    public boolean emailUserExpiredInNotify(Company company, User user)
            throws ServerException {
        CtuResourceBundle rb = company.getResourceBundle();
        CtuDate today = new CtuDate();
        today.setToToday(company.getTimeZone());
        CtuDate validDay = null;
        // validDay is assigned inside the condition, so after this check it is non-null, non-empty
        // and not older than today.
        if (user == null || (validDay = user.getValidDurationDay()) == null || validDay.isEmpty() || validDay.isOlder(today)) {
            return false;
        }
        // A set, so the user, the admin-by user and "admin" get one copy even when they share an
        // address.
        Set<String> emailToList = new HashSet<>();
        if (user != null && user.hasActiveEmail()) {
            emailToList.add(user.getActiveEmail());
        }
        if (user.getAdminByKey() > 0) {
            User adminBy = userIF.getUserByUserKey(company, user.getAdminByKey());
            if (adminBy != null && adminBy.hasActiveEmail()) {
                emailToList.add(adminBy.getActiveEmail());
            }
        }
        //always send mail to admin
        User admin = userIF.getUserByUserID(company, "admin");
        if (admin != null && admin.hasActiveEmail()) {
            emailToList.add(admin.getActiveEmail());
        }
        if (emailToList.size() == 0) {
            return false;
        }
        Context cont = _wm.getContext();
        LicenseIF _licenseIF = licenseIF;
        LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
        HttpLanguage language = company.getHttpLanguage();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        String http = computeHttpUrl(domain);
        String https = computeHttpsUrl(domain);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("LicenseKey", _licenseKey);
        String subject = rb.getString("wm.label.mail_user_expired_notice_title");
        String noticeDesc = String.format(rb.getString("wm.label.mail_user_expired_notice_desc"), user.getDisplayName(),
                FormSetting.formatDate(validDay.toDate(), language.getLocale(), company.getTimeZone()));
        // The plain subject goes into the template before it is MIME-encoded below.
        cont.put("noticeTitle", subject);
        cont.put("noticeDesc", noticeDesc);

        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setResourceBundle(cont, rb);
        // A FormSetting already in the context is kept; only a missing one is filled in.
        if (!cont.containsKey("FS")) {
            TMWMUtil.setFormSetting(cont, new FormSetting());
        }

        subject = computeEmailSubject(subject, "User Expired In Notification");
        String message = writeTemplateToString("mail/user_expired_in_notify.wm", cont);
        message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

        MailRecipientInfo receiverInfo = new MailRecipientInfo(CtuUtil.joinTokens(emailToList, ","), null, null);
        mailDebugLog(receiverInfo, "email user expired notification", _app.getSystemEmailID(), subject, message);

        try {
            Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo, StringUtil.toHTMLAscii(subject),
                    StringUtil.toHTMLAscii(message));
        } catch (Exception e) {
            log.warn("Notifier failed to email user expired notification", e);
            // The cause is logged but not chained, so callers see only the message.
            throw new ServerException("Notifier failed to email user expired notification");
        }
        return true;
    }

    /**
     * 從 StateInstanceEmailRule 計算郵件通知收件人與 userKeys（供 PN 過濾跳過完成審核者）
     */
    public void getNotificationTargetsFromStateInstanceEmailRule(Company company, StateInstanceEmailRule rule,
                                                                  Set<String> emails, Set<Integer> userKeys) {
        // If this lookup fails, the set stays empty and nobody is filtered out, so every listed
        // user is notified.
        Set<Integer> finishedUserKeys;
        try {
            finishedUserKeys = taskFlowIF.getFinishedApprovalUserKeys(company.getCompanyKey(),
                    rule.getStateInstanceKey(), rule.getObjKey(), rule.getUdaSet());
        } catch (Exception e) {
            log.error("fail to load users who finished approval, send to all recipients, stateInstanceKey={}", rule.getStateInstanceKey(), e);
            finishedUserKeys = Collections.emptySet();
        }
        // Blank tokens are skipped, e.g. "a,,b". An id that fails to resolve drops only that
        // recipient.
        for (String userId : rule.getEmailToUserId().split(",")) {
            if (!userId.trim().isEmpty()) {
                try {
                    UserBrief u = userIF.getUserBrief(company.getCompanyKey(), userId);
                    // Users who finished approval get no email and are also left out of userKeys,
                    // so push notifications skip them too.
                    if (finishedUserKeys.contains(u.getUserKey())) {
                        log.info("skip state instance notification for user who finished approval, userId={}, stateInstanceKey={}", userId, rule.getStateInstanceKey());
                        continue;
                    }
                    if (u.getEmail() != null && !u.getEmail().trim().isEmpty()) {
                        emails.add(u.getEmail());
                    }
                    // Collected even without a usable email, because userKeys also feeds push
                    // notifications.
                    userKeys.add(u.getUserKey());
                } catch (Exception e) {
                    log.warn("skip state instance notification recipient, fail to resolve user, userId={}, stateInstanceKey={}", userId, rule.getStateInstanceKey(), e);
                }
            }
        }
        // These extra addresses are not checked against finishedUserKeys. Both sets are only added
        // to, never cleared.
        emails.addAll(notificationTargetIF.computeEmailList(company, rule.getPushNotificationKeys(),
                rule.getExtraEmailTo()));
    }

    @Override
    public void emailStateInstanceNotification(Company company, StateInstanceEmailRule rule) throws ServerException {
        // Every failure ends in the log, so this method never actually throws ServerException.
        try {
            User user = userIF.getUserByUserKey(company, rule.getExecutedBy());
            int objType = objIF.getObjType(company.getCompanyKey(), rule.getProjObjKey());
            // 21: work sheet, 1: project
            Project root = objType == 21 ? workSheetIF.getWorkSheet(company, rule.getProjObjKey())
                    : (objType == 1 ? projectIF.getProject(company, rule.getProjObjKey()) : null);
            StateInstance stateInstance =
                    taskFlowIF.loadStateInstance(company.getCompanyKey(), rule.getStateInstanceKey());

            Set<String> emails = new HashSet<>();
            Set<Integer> userKeys = new HashSet<>();
            getNotificationTargetsFromStateInstanceEmailRule(company, rule, emails, userKeys);
            String emailToList = String.join(",", emails);

            log.info("send state instance notification to emailToList: {}", emailToList);

            // The executor's email is blanked while the send calls run, so the callees see an
            // empty address for them. It is restored in finally, so the shared User keeps its
            // address even if sending throws.
            String userEmail = user.getEmail();
            user.setEmail("");
            try {
                // Always empty here; the callees receive no custom body text.
                String emailContents = "";
                if (rule.getUdaSet() == 103) {
                    if (root != null) {
                        if (root instanceof WorkSheet) {
                            if (rule.isEmailEnabled()) {
                                emailToWorkSheetIssueflowChange(user, company,
                                        rule.getObjKey(), stateInstance, emailToList, rule.getSubject(), emailContents);
                            }
                        } else {
                            if (rule.isEmailEnabled()) {
                                emailToIssueflowChange(user, company,
                                        rule.getObjKey(), stateInstance, emailToList, rule.getSubject(), emailContents);
                            }
                        }
                    } else {
                        if (rule.isEmailEnabled()) {
                            emailToIssueflowChange(user, company,
                                    rule.getObjKey(), stateInstance, emailToList, rule.getSubject(), emailContents);
                        }
                    }
                    // Push notifications depend only on their own flag, not on isEmailEnabled.
                    if (rule.isPushNotificationEnabled()) {
                        //send push notification
                        issuePushNotificationIF.sendIssueStateInstancePushNotification(company, user, rule, root, userKeys);
                    }
                } else if (rule.getUdaSet() != 104) { //Task
                    emailToTaskflowChange(user, company, root.getProjBase(), rule.getObjKey(), stateInstance, emailToList,
                            rule.getSubject(), emailContents, 3, rule.getUdaSet(), null, "", true);
                }
            } catch (Exception e) {
                log.error("fail to send state instance notification", e);
            } finally {
                user.setEmail(userEmail);
            }
        } catch (Exception e) {
            log.error("fail to emailStateInstanceNotification", e);
        }
    }

    @Override
    public void handoverMsgMail(WebContext cont, FormSetting fs, User user, Company company,
                                int type, Map<Integer, List<HandoverItem>> handoverData, int fromUserKey) {
        List<String> keyAndNameData = CtuUtil.makeTokens(fs.getValue("handoverItemKeyAndName"), ",");
        Map<Integer, String> usrNameMap = new HashMap<>();
        for (String item : keyAndNameData) {
            // Tokens look like "key-name" and are split at the first '-', so "12-Amy-Lee" maps 12
            // to "Amy-Lee". A token without a leading integer and a '-' throws before the try
            // below.
            int userKey = Integer.parseInt(item.substring(0,item.indexOf("-")));
            String name = item.substring(item.indexOf("-")+1);
            usrNameMap.put(userKey, name);
        }
        // Mail goes out only when the flag is exactly "Y". A missing flag counts as "N".
        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String emailSubject = fs.getValue("email_subject", "");
                String emailContents = fs.getValue("email_contents", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                extraEmailTo = expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);

                emailHandoverOwner(company, user, handoverData, fromUserKey, type,
                        emailTo, emailSubject, emailContents, extraEmailTo, usrNameMap, TMWMUtil.getLanguage(cont));
            } catch(Exception e){
                // Send failures are logged only; the handover itself is not affected.
                log.warn("fail to send email notification for Batch Change Owner : ", e);
            }
        }
    }

    protected void emailToActionFlowChange(User user, Company company,
                                           int actionObjKey, StateInstance stateInstance,
                                           String emailToList,
                                           String emailSubject, String emailContents)
            throws ServerException {
        HttpLanguage language = company.getHttpLanguage();
        CtuResourceBundle rb = company.getResourceBundle();
        // Chinese text takes no spaces between words, so labels are joined with "" for Taiwan and
        // China and with " " otherwise.
        String space = (language.isTaiwan() || language.isChina()) ? "" : " ";

        Action action = marsIF.getAction(actionObjKey);
        Project project = null;
        if (action.isInProject()) {
            project = projectIF.getProject(company, action.getRootObjKey());
        }
        // The caller's emailSubject and emailContents are overwritten here, so the values passed
        // in are never used.
        emailSubject = rb.getString("wm.label.mars_action") + space + rb.getString("wm.label.mars.action.flow.change.email") + ":" + space +
                action.getSummary() +
                space + rb.getString("wm.label.email_do_now") + ":" + space + "[" + action.getStateName() + "]";

        emailContents =
                action.getSummary() + space + rb.getString("wm.label.now_state_is") + space + action.getStateName()
                + space + rb.getString("wm.label.please_consult_page_info_detail")
                + rb.getString("wm.label.click_link") + space + rb.getString("wm.label.mars_action") + space + rb.getString("wm.label.page");
        Issue issue = marsIF.getIssue(action.getIssueObjKey());
        // Only the send is guarded. Failures loading the action, project or issue propagate to the
        // caller.
        try {
            emailMarsActionNotifier(company, user, issue, action, project, "", "",
                    emailSubject, emailContents, emailToList);
        } catch (Exception e) {
            log.warn("send Action Flow Change Email Notifier failed! ", e);
        }
    }

    @Override
    public Context createBasicWebMacroContext(Company company) throws InvalidLicenseServerException {
        // Each call builds a new context with a new FormSetting. Callers may replace entries such
        // as the resource bundle afterwards.
        Context cont = _wm.getContext();
        LicenseKey _licenseKey = licenseIF.getLicenseKey(company);
        HttpLanguage language = company.getHttpLanguage();
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
        String http = computeHttpUrl(domain);
        String basHttps = computeBasHttpsUrl(domain);
        String https = computeHttpsUrl(domain);
        cont.put("HTTP", http);
        cont.put("HTTPS", https);
        cont.put("BasHTTPS", basHttps);
        TMWMUtil.setCHTTP(cont, https);
        cont.put("Application", _app);
        cont.put("AppConstants", _appConstants);
        cont.put("File", fileUtil);
        cont.put("AppUtil", _appUtil);
        cont.put("WMHelper", wmHelper);
        cont.put("LicenseKey", _licenseKey);
        TMWMUtil.setAppRoles(cont, _app.getAppRoles());
        TMWMUtil.setDomain(cont, domain);
        TMWMUtil.setCompany(cont, company);
        TMWMUtil.setLanguage(cont, language);
        TMWMUtil.setResourceBundle(cont, company.getResourceBundle());
        TMWMUtil.setFormSetting(cont, new FormSetting());
        return cont;
    }

    @Override
    public String computeEmailSubject(String emailSubject, String defaultSubject) {
        try {
            // Produces an RFC 2047 encoded word, so non-ASCII subjects survive in the mail header,
            // e.g. "Hi" becomes "=?UTF-8?B?SGk=?=".
            return MimeUtility.encodeWord(emailSubject, "UTF-8", "B");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        // Used only when the UTF-8 encoding is rejected.
        return defaultSubject;
    }

    @Override
    public void sendEmail(String emailFrom, String emailFromUserName, String emailTo, String cc, String bcc, String subject, String mailBody,
                          CtuResourceBundle rb) throws ServerException {
        // Returns without error when to, cc and bcc are all null or empty.
        if ((emailTo == null || emailTo.isEmpty()) && (cc == null || cc.isEmpty()) && (bcc == null || bcc.isEmpty())) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("to send email to %s from %s with subject %s", emailTo, _app.getSystemEmailID(), subject));
            log.debug("message body " + mailBody);
        }
        // A null or blank sender falls back to the system address.
        if (emailFrom == null || emailFrom.trim().length() == 0) {
            emailFrom = _app.getSystemEmailID();
        }
        mailBody = prepareHTMLMailMessage(mailBody, rb, emailFrom);
        MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, cc, bcc);
        mailDebugLog(receiverInfo, "email notification", emailFrom, subject, mailBody);

        try {
            // Subject and body go through toHTMLAscii after the body has been wrapped by
            // prepareHTMLMailMessage.
            Mailer.sendHtmlMail(emailFrom, emailFromUserName, receiverInfo, StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
        } catch (Exception e) {
            log.warn("Notifier failed to send email!", e);
            throw new ServerException(e);
        }
    }

    /**
     * Unlike the overload above, this one skips HTML preparation and the toHTMLAscii conversion,
     * and it never throws.
     */
    @Override
    public void sendEmail(String emailFrom, String emailFromUserName, String emailTo, String subject, String mailBody)
    {
        try {
            MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, "", "");
            Mailer.sendHtmlMail(emailFrom, emailFromUserName, receiverInfo, subject, mailBody);
        } catch (Exception e) {
            log.warn("Notifier failed to send email!", e);
        }
    }

    @Override
    public void sendProjDailyReportEmailNotification(FormSetting fs, Company company, User user,
                                                     DailyReport dailyReport) throws ServerException {
        // Only "Y" sends. A null report returns before any lookup.
        if (!fs.getValue("notification_flag").equals("Y") || dailyReport == null) {
            return;
        }

        int projObjKey = dailyReport.getRootObjKey();

        // The sender's own active address is always included; the set removes duplicates across
        // all sources.
        Set<String> emailList = new HashSet<>();
        if (user.hasActiveEmail()) {
            emailList.add(user.getActiveEmail());
        }

        List<String> mailToFlags = CtuUtil.makeTokens(fs.getValue("mail_to"));
        // Flags "i" and "c" both add the report's creator; "7" adds every team member who can
        // manage the project.
        if (mailToFlags.contains("i") || mailToFlags.contains("c")) {
            User createdBy = userIF.getUserByUserKey(company, dailyReport.getCreatedBy());
            if (createdBy != null && createdBy.hasActiveEmail()) {
                emailList.add(createdBy.getActiveEmail());
            }
        }
        if (mailToFlags.contains("7")) {
            ProjTeam team = projectIF.getProjTeam(company, projObjKey);
            for (User u : team.getCanManageMembers()) {
                if (u.hasActiveEmail()) {
                    emailList.add(u.getActiveEmail());
                }
            }
        }

        String extraEmailTo = fs.getValue("extra_email_list");
        String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list");
        List<String> extraMailList = CtuUtil.makeTokens(expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0), ",");

        emailList.addAll(extraMailList);

        // No recipients is a normal outcome, not an error.
        if (emailList.isEmpty()) {
            // 找不到收件者時不必報錯，直接結束
            return;
        }

        CtuResourceBundle rb = user.getResourceBundle();

        ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);

        Context cont = createBasicWebMacroContext(company);
        TMWMUtil.setUser(cont, user);
        // Replaces the company bundle set by createBasicWebMacroContext, so the template renders
        // in the sender's language.
        TMWMUtil.setResourceBundle(cont, rb);
        cont.put("projBase", projBase);
        cont.put("dailyReport", dailyReport);

        DailyReportContractor contractor = dailyReportIF.getDailyReportContractor(company, projObjKey,
                dailyReport.getOrgObjKey(), true).get();
        cont.put("contractor", contractor);

        CtuDate now = new CtuDate();
        now.setToToday();
        // The default subject fills {0} with today's date, e.g. a label "Daily report {0}" gives
        // "Daily report " followed by the date.
        String subject = fs.getValue("subject", MessageFormat.format(rb.getString("wm.label.daily_report_email_notification"), now.toString()));
        // The template sees the plain subject; only the header copy is encoded below.
        cont.put("emailSubject", subject);
        cont.put("emailContents", fs.getValue("email_contents"));

        String emailTo = CtuUtil.joinTokens(emailList, ",");
        subject = computeEmailSubject(subject, "Daily Report Notification");
        String mailBody = writeTemplateToString("mail/daily_report.wm", cont);
        // The mail comes from the user's own address; when that is blank, sendEmail falls back to
        // the system address.
        sendEmail(user.getActiveEmail(), user.getUserName(), emailTo, null, null, subject, mailBody, rb);
    }


    // removes the tasks whose check state was not selected by the user
    private void filterTasksByUserDefineCondition(List<TaskStatistics> tasks, boolean ordinary,
            boolean late, boolean delay, boolean complete, boolean future) {
        Iterator<TaskStatistics> it = tasks.iterator();
        while(it.hasNext()) {
            TaskStatistics task=it.next();
            int state = task.getState();
            if ((!ordinary && state == 4) ||
                (!late && state == 3) ||
                (!delay && state == 2) ||
                (!complete && (state == 0 || state == 5)) ||
                (!future && state == 1)
            ) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                it.remove();
            }
        }
    }

    /**
 * Builds scheduled report mails: it renders the report for its reportSet into a WebMacro template
 * or an Excel attachment, then mails it from the report owner.
 */

	/**
	 *Send Resource Report as email.
	 */
	@Override
	public void sendResourceReportEmailNotification(FormSetting fs, Company company, User user, ResourceReport report)
		throws ServerException {
		//collect recipient emails
		Set emailList = new HashSet();

		// The report owner receives the mail only when they have an active address.
		if(user.hasActiveEmail()){
			emailList.add(user.getActiveEmail());
		}

		String extraEmailTo = fs.getValue("extraEmailTo");
		String hiddenExtraEmailTo = fs.getValue("hiddenExtraEmailTo");
		// Visible and hidden extra addresses are expanded together; the set drops duplicates of
		// the user's own address.
		List extraMailList = CtuUtil.makeTokens(expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0), ",");
		emailList.addAll(extraMailList);

		// Return before any report work, so nothing is generated or written when there is no
		// recipient.
		if (emailList.isEmpty())   //no one to send.
			return;

		CtuResourceBundle rb = user.getResourceBundle();

		/*Initial WebMarco Context*/
		Context cont = createBasicWebMacroContext(company);
		TMWMUtil.setUser(cont,user);
		TMWMUtil.setResourceBundle(cont, rb);

		/*Initialize for resport*/
		ResourceReportIF _resourceReportIF = resourceReportIF;
		// Each reportSet value selects exactly one branch below. A branch sets the template name,
		// may add attachments, and may replace the body with a chart.
		final int reportSet = report.getReportSet();
		String xlsFilename = "";
		String wmName = "";
		boolean hasAttachment = false;
		final Vector attachmentVector = new Vector();
		boolean notNeedWm = false;

		/*********** Generate report HTML content ********** */
		/**** Generate body for "ProjTasksStatisticsReport" ****/
		if (reportSet == 0){
			_resourceReportIF.populateProjTasksStatisticsReportFormSetting(report, fs);
			fs.putString("report_key", ""+report.getReportKey());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			List filteredProjStatisticses = null;

			String projKeysStr = fs.getValue("query_scope");
			List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
			List projObjKeys = new ArrayList();

			// Every query_scope token must be an integer, or parseInt throws and no mail is sent.
			for(String projObjKey : (List<String>) projKeyList){
				projObjKeys.add(Integer.parseInt(projObjKey));
			}

			filteredProjStatisticses =
				statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys);

			boolean ordinary = true;
			boolean late = true;
			boolean delay = true;
			boolean complete = true;
			boolean future = true;

			// Display items are matched by substring anywhere in the display_item value.
			if(fs.getValue("display_item").indexOf("ordinary")!=-1){
				cont.put("ordinary", true);
			}else{
				ordinary = false;
				cont.put("ordinary", false);
			}
			if(fs.getValue("display_item").indexOf("late")!=-1){
				cont.put("late", true);
			}else{
				late = false;
				cont.put("late", false);
			}
			if(fs.getValue("display_item").indexOf("delay")!=-1){
				cont.put("delay", true);
			}else{
				delay = false;
				cont.put("delay", false);
			}
			if(fs.getValue("display_item").indexOf("complete")!=-1){
				cont.put("complete", true);
			}else{
				complete = false;
				cont.put("complete", false);
			}
			if(fs.getValue("display_item").indexOf("future")!=-1){
				cont.put("future", true);
			}else{
				future = false;
				cont.put("future", false);
			}


			/***************** 依計畫輸出Task *******************/
			boolean isShowProj = false;
			// report_format "proj" shows project rows only, so per-task maps are built just for
			// the task view.
			if(fs.getValue("report_format").equals("proj")){
				isShowProj = true;
			}
			if (!isShowProj) {
				//準備要在Spread sheet呈現的任務資料
				HashMap taskByProjMap = new HashMap();
				HashMap taskStatisticsMap = new HashMap();
				HashMap projMap = new HashMap();
				for(int projObjKey :(List<Integer>) projObjKeys){
					Project project = projectIF.getProject(company, projObjKey);
					//依照projObjKey取得Task Map
					Map taskMap = taskIF.getTaskBaseMapByObjKey(project, 0);
					taskByProjMap.put(projObjKey, taskMap);

					//取得所有的task statistics
					List tasks = statisticsIF.loadTaskStatisticsByProj(company, projObjKey);
					// Tasks are filtered by the five display flags before being stored per
					// project.
					filterTasksByUserDefineCondition(tasks, ordinary, late, delay, complete, future);
					taskStatisticsMap.put(projObjKey,tasks);

					//對應到該任務的ProjBase
					projMap.put(projObjKey, project.getProjBase());
				}
				cont.put("projMap",projMap);
				cont.put("taskByProjMap",taskByProjMap);
				cont.put("taskStatisticsMap", taskStatisticsMap);
			}


			cont.put("isShowProj", isShowProj);
			if(fs.getValue("display_item").indexOf("future")!=-1){
				cont.put("future", true);
			}else{
				cont.put("future", false);
			}
			cont.put("projKeyList", projKeyList);
			cont.put("filteredProjStatisticses", filteredProjStatisticses);
			NumberFormat nf = NumberFormat.getInstance();
			cont.put("nf", nf);
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "proj_tasks_statistics_report";
			wmName = "show_proj_tasks_statistics_report";
		}
		/**** Generate body for "ProjSchedule Statistics Report" ****/
		else if (reportSet == 5){
			_resourceReportIF.populateProjTasksStatisticsReportFormSetting(report,fs);
			fs.putString("report_key", ""+report.getReportKey());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			List scheduleStatisticsList = null;

			String projKeysStr = fs.getValue("query_scope");
			List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
			List projObjKeys = new ArrayList();

			// An empty scope falls back to every company project with status 31. The keys are
			// added as strings so the parse loop below handles them like scope tokens.
			if (projKeyList == null || projKeyList.size() <= 0 ) {
				List projects = projectIF.getProjects(company.getCompanyKey());
				for (Object obj : projects) {
					ProjectBase pb = (ProjectBase) obj;
					if (pb.getProjStatus() == 31) 
						projKeyList.add(String.valueOf(pb.getProjObjKey()));
				}
			}

			for(String projObjKey : (List<String>) projKeyList){
				projObjKeys.add(Integer.parseInt(projObjKey));
			}

			// Ascending order is required so that the reverse below yields descending order for
			// proj_obj_key grouping.
			Collections.sort(projObjKeys);
			scheduleStatisticsList = statisticsIF.loadScheduleStatisticsByProjObjKeys(company, projObjKeys);

			if( "act_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						// Finish dates are compared as ints; an unset date is 0, so it sorts
						// before every set date in ascending order.
						return s1.getActualFinish()-s2.getActualFinish();
					}
				});
			}
			else if("act_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*(s1.getActualFinish()-s2.getActualFinish());
					}
				});
			}
			if( "plan_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getPlannedFinish()-s2.getPlannedFinish();
					}
				});
			}
			else if("plan_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*(s1.getPlannedFinish()-s2.getPlannedFinish());
					}
				});
			}
			if( "est_date".equals(fs.getValue("sort_item")) && "A".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getBaselineFinish()-s2.getBaselineFinish();
					}
				});
			}
			else if("est_date".equals(fs.getValue("sort_item")) && "D".equals(fs.getValue("order"))){
				Collections.sort(scheduleStatisticsList, new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*(s1.getBaselineFinish()-s2.getBaselineFinish());
					}
				});
			}
			List sdaList = new LinkedList();
			Map refNoMap = new HashMap();
			sdaList = udaIF.getSdaDefsBySdaSet(company, 0, -1);
			for(Object obj : sdaList){
				SdaDef sl = (SdaDef)obj;
				refNoMap.put(sl.getSdaRefNo(), sl.getSdaName());
				String sda = "sda"+sl.getSdaRefNo();

				// The SDA column flag is on when the reference number's digits occur anywhere in
				// display_item.
				if(fs.getValue("display_item").indexOf(String.valueOf(sl.getSdaRefNo()))!=-1){
					cont.put(sda,true);
				}else{
					cont.put(sda, false);
				}
			}
			cont.put("refNoMap",refNoMap);
			for(Object obj: scheduleStatisticsList){
				ScheduleStatistics ss = (ScheduleStatistics)obj;

				// The owner department is looked up with the raw owner id. This must run before
				// the owner id is rewritten as "name (id)" further down, or the user lookup gets
				// the formatted string.
				ss.setProjOwnerDept(organizationIF.getOrganizationBase(company.getCompanyKey(),userIF.getUserByUserID(company,ss.getProjOwnerId()).getOrgKey()).getName());

				CtuDate baseline = new CtuDate(ss.getBaselineFinish());
				CtuDate plan = new CtuDate(ss.getPlannedFinish());
				CtuDate actual = new CtuDate(ss.getActualFinish());
				// daysBetween is used as a magnitude, and the sign is added here. Plan ahead of
				// baseline gives a positive count; plan after baseline gets a "-" prefix. For
				// example, baseline on the 10th and plan on the 13th gives "-3". A zero finish
				// date means unset and gives an empty duration.
				if(ss.getBaselineFinish()==0||ss.getPlannedFinish()==0){
					ss.setPlanDuration("");
					ss.setPlanDurationForColor(ss.getPlanDuration());
				}else if(plan.isEqual(baseline)){
					ss.setPlanDuration("0");
					ss.setPlanDurationForColor(ss.getPlanDuration());
				}else if(plan.isOlder(baseline)){
					ss.setPlanDuration(String.valueOf(plan.daysBetween(baseline)));
					ss.setPlanDurationForColor(ss.getPlanDuration());
				}else{
					ss.setPlanDuration("-"+String.valueOf(plan.daysBetween(baseline)));
					ss.setPlanDurationForColor(ss.getPlanDuration());

					// A threshold of "0" turns colouring off. Only late plans are coloured: with a
					// threshold of 5, "-3" gets the yellow suffix and "-7" the red one. The colour
					// suffix goes only into the ForColor field; the shown duration stays a plain
					// number.
					if(!fs.getValue("setPlanEstDuration").equals("0")){
						int planEstAlarm = Integer.parseInt(fs.getValue("setPlanEstDuration"));
						// The duration string here always has a "-" prefix; parseInt accepts it
						// and abs turns "-7" into 7.
						int planDur = Math.abs(Integer.parseInt(ss.getPlanDuration()));

						if(planDur>=planEstAlarm){
							ss.setPlanDurationForColor(ss.getPlanDuration()+AppConstants.XLS_CELL_COLOR_RED);
						}else if(planDur<planEstAlarm){
							ss.setPlanDurationForColor(ss.getPlanDuration()+AppConstants.XLS_CELL_COLOR_YELLOW);
						}
					}
				}

				if(ss.getBaselineFinish()==0||ss.getActualFinish()==0){
					ss.setActualDuration("");
					ss.setActualDurationForColor(ss.getActualDuration());
				}else if(actual.isEqual(baseline)){
					ss.setActualDuration("0");
					ss.setActualDurationForColor(ss.getActualDuration());
				}else if(actual.isOlder(baseline)){
					ss.setActualDuration(String.valueOf(actual.daysBetween(baseline)));
					ss.setActualDurationForColor(ss.getActualDuration());
				}else{
					ss.setActualDuration("-"+String.valueOf(actual.daysBetween(baseline)));
					ss.setActualDurationForColor(ss.getActualDuration());

					// Same sign rule as the plan duration. Late actual finishes are only marked
					// red once they reach the threshold; there is no yellow step.
					if(!fs.getValue("setActuEstDuration").equals("0")){
						int actEstAlarm = Integer.parseInt(fs.getValue("setActuEstDuration"));
						int actDur = Math.abs(Integer.parseInt(ss.getActualDuration()));

						if(actDur>=actEstAlarm){
							ss.setActualDurationForColor(ss.getActualDuration()+AppConstants.XLS_CELL_COLOR_RED);
						}
					}
				}
				ss.setShowBaselineFinish(baseline.toString());
				ss.setShowPlannedFinish(plan.toString());
				ss.setShowActualFinish(actual.toString());

				// SDA values are replaced by their formatted text in place, before grouping blanks
				// the repeated rows.
				if(refNoMap.containsKey(0))
					ss.setSda0(udaIF.getSdaDef(company, 0, 0, -1).formatAttributeValue(ss.getSda0()));
				if(refNoMap.containsKey(1))
					ss.setSda1(udaIF.getSdaDef(company, 0, 1, -1).formatAttributeValue(ss.getSda1()));
				if(refNoMap.containsKey(2))
					ss.setSda2(udaIF.getSdaDef(company, 0, 2, -1).formatAttributeValue(ss.getSda2()));
				if(refNoMap.containsKey(3))
					ss.setSda3(udaIF.getSdaDef(company, 0, 3, -1).formatAttributeValue(ss.getSda3()));
				if(refNoMap.containsKey(4))
					ss.setSda4(udaIF.getSdaDef(company, 0, 4, -1).formatAttributeValue(ss.getSda4()));
				if(refNoMap.containsKey(5))
					ss.setSda5(udaIF.getSdaDef(company, 0, 5, -1).formatAttributeValue(ss.getSda5()));
				if(refNoMap.containsKey(6))
					ss.setSda6(udaIF.getSdaDef(company, 0, 6, -1).formatAttributeValue(ss.getSda6()));
				if(refNoMap.containsKey(7))
					ss.setSda7(udaIF.getSdaDef(company, 0, 7, -1).formatAttributeValue(ss.getSda7()));
				if(refNoMap.containsKey(8))
					ss.setSda8(udaIF.getSdaDef(company, 0, 8, -1).formatAttributeValue(ss.getSda8()));
				if(refNoMap.containsKey(9))
					ss.setSda9(udaIF.getSdaDef(company, 0, 9, -1).formatAttributeValue(ss.getSda9()));
				if(refNoMap.containsKey(10))
					ss.setSda10(udaIF.getSdaDef(company, 0, 10, -1).formatAttributeValue(ss.getSda10()));
				if(refNoMap.containsKey(11))
					ss.setSda11(udaIF.getSdaDef(company, 0, 11, -1).formatAttributeValue(ss.getSda11()));
				if(refNoMap.containsKey(12))
					ss.setSda12(udaIF.getSdaDef(company, 0, 12, -1).formatAttributeValue(ss.getSda12()));
				if(refNoMap.containsKey(13))
					ss.setSda13(udaIF.getSdaDef(company, 0, 13, -1).formatAttributeValue(ss.getSda13()));
				if(refNoMap.containsKey(14))
					ss.setSda14(udaIF.getSdaDef(company, 0, 14, -1).formatAttributeValue(ss.getSda14()));
				if(refNoMap.containsKey(15))
					ss.setSda15(udaIF.getSdaDef(company, 0, 15, -1).formatAttributeValue(ss.getSda15()));
				if(refNoMap.containsKey(16))
					ss.setSda16(udaIF.getSdaDef(company, 0, 16, -1).formatAttributeValue(ss.getSda16()));
				if(refNoMap.containsKey(17))
					ss.setSda17(udaIF.getSdaDef(company, 0, 17, -1).formatAttributeValue(ss.getSda17()));
				if(refNoMap.containsKey(18))
					ss.setSda18(udaIF.getSdaDef(company, 0, 18, -1).formatAttributeValue(ss.getSda18()));
				if(refNoMap.containsKey(19))
					ss.setSda19(udaIF.getSdaDef(company, 0, 19, -1).formatAttributeValue(ss.getSda19()));
				// From here on, projOwnerId holds "name (id)", so sorting by proj_owner_id below
				// compares these strings.
				if(ss.getProjOwnerId().length()>0)
					ss.setProjOwnerId(userIF.getUserBrief(company.getCompanyKey(), ss.getProjOwnerId()).getUserName()+" ("+ ss.getProjOwnerId() +")");
				if(ss.getUserName().length()>0)
					ss.setUserName(ss.getUserName()+" ("+ ss.getUserId() +")");

				// When no user is assigned, the responsible person is taken from the nearest owner
				// above the task. For three-tier projects this walks up topics; otherwise it walks
				// up tasks. The walk stops at the first owner found or when the parent is the
				// project itself. In that case the name and organisation are left empty.
				if(ss.getIsThreeTier().equals("Y")){
					if(ss.getUserName().length()<=0&&ss.getTaskObjKey()!=0){
						TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), ss.getTaskObjKey());
						TopicBase topicBase = topicIF.getTopicBase(company.getCompanyKey(), tb.getParentObjKey());
						if(topicBase.getTopicOwnerName().length()>0){
							ss.setUserName(topicBase.getTopicOwnerName()+" ("+ topicBase.getTopicOwnerID()+")");
							ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(), userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey()).getOrgKey()).getName());
						}else if(topicBase.getProjObjKey()==topicBase.getParentObjKey()){
							ss.setUserName("");
							ss.setOrgName("");
						}else{
							//往上層主題尋找負責人
							while(topicBase.getProjObjKey()!=topicBase.getParentObjKey()){
								topicBase = topicIF.getTopicBase(company.getCompanyKey(), topicBase.getParentObjKey());
								if(topicBase.getTopicOwnerName().length()>0){
									ss.setUserName(topicBase.getTopicOwnerName()+" ("+ topicBase.getTopicOwnerID()+")");
									ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(), userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey()).getOrgKey()).getName());
									break;
								}else if(topicBase.getProjObjKey()==topicBase.getParentObjKey()){
									ss.setUserName("");
									ss.setOrgName("");
									break;
								}
							}
						}
					}

				}else{
					if(ss.getUserName().length()<=0&&ss.getTaskObjKey()!=0){
						TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), ss.getTaskObjKey());
						// A task sitting directly under the project has no parent to inherit an
						// owner from.
						if(tb.getParentObjKey()==ss.getProjObjKey()){
							ss.setUserName("");
							ss.setOrgName("");
						}else{
							// tb is replaced by its parent before the owner check, because the
							// starting task is already known to have no user.
							while(tb.getParentObjKey()!=ss.getProjObjKey()){
								tb = taskIF.getTaskBase(company.getCompanyKey(), tb.getParentObjKey());
								if(tb.getTaskOwnerID().length()>0){
									ss.setUserName(userIF.getUserByUserKey(company, tb.getTaskOwnerKey()).getUserName()
											+"("+userIF.getUserByUserKey(company, tb.getTaskOwnerKey()).getUserID() +")");
									ss.setOrgName(organizationIF.getOrganizationBase(company.getCompanyKey(), userIF.getUserByUserKey(company, tb.getTaskOwnerKey()).getOrgKey()).getName());
									break;
								}else if(tb.getParentObjKey()==tb.getProjObjKey()){
									ss.setUserName("");
									ss.setOrgName("");
									break;
								}
							}
						}
					}
				}
			}


			// Matching is by substring; project_owner_id_dept is removed first so it does not turn
			// this flag on.
			if(fs.getValue("display_item").replace("project_owner_id_dept", "").indexOf("project_owner_id")!=-1){
				cont.put("project_owner_id", true);
			}else{
				cont.put("project_owner_id", false);
			}
			if(fs.getValue("display_item").indexOf("org_name")!=-1){
				cont.put("org_name", true);
			}else{
				cont.put("org_name", false);
			}
			if(fs.getValue("display_item").indexOf("user_name")!=-1){
				cont.put("user_name", true);
			}else{
				cont.put("user_name", false);
			}
			if(fs.getValue("display_item").indexOf("baseline_finish")!=-1){
				cont.put("baseline_finish", true);
			}else{
				cont.put("baseline_finish", false);
			}
			if(fs.getValue("display_item").indexOf("planned_finish")!=-1){
				cont.put("planned_finish", true);
			}else{
				cont.put("planned_finish", false);
			}
			if(fs.getValue("display_item").indexOf("actual_finish")!=-1){
				cont.put("actual_finish", true);
			}else{
				cont.put("actual_finish", false);
			}
			if(fs.getValue("display_item").indexOf("project_owner_id_dept")!=-1){
				cont.put("project_owner_id_dept", true);
			}else{
				cont.put("project_owner_id_dept", false);
			}
			if(!fs.getValue("setPlanEstDuration").equals("0")){
				cont.put("setPlanEstDuration", fs.getValue("setPlanEstDuration"));
			}

			if(!fs.getValue("setActuEstDuration").equals("0")){
				cont.put("setActuEstDuration", fs.getValue("setActuEstDuration"));
			}

			//準備依群組輸出 START
			List groupKey = new LinkedList();

			if( "proj_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return s1.getProjId().compareTo(s2.getProjId());
					}
				});
			}
			else if( "proj_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				// Collections.sort is stable, so this group sort keeps the date order chosen above
				// for rows with equal group keys. Run the date sort before the group sort, or the
				// date order within a group is lost.
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override

					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjId().compareTo(s2.getProjId());
					}
				});
			}
			if( "proj_name".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getProjName().compareTo(s2.getProjName());
					}
				});
			}
			else if("proj_name".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjName().compareTo(s2.getProjName());
					}
				});
			}
			if( "proj_owner_id".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getProjOwnerId().compareTo(s2.getProjOwnerId());
					}
				});
			}
			else if("proj_owner_id".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjOwnerId().compareTo(s2.getProjOwnerId());
					}
				});
			}
			if( "proj_owner_dept".equals(fs.getValue("group_sort_item")) && "A".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {

						return s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept());
					}
				});
			}
			else if("proj_owner_dept".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.sort(scheduleStatisticsList,new Comparator<ScheduleStatistics>() {

					@Override
					public int compare(ScheduleStatistics s1, ScheduleStatistics s2) {
						return -1*s1.getProjOwnerDept().compareTo(s2.getProjOwnerDept());
					}
				});
			}
			// Only proj_obj_key descending reverses the key list; the statistics rows are not
			// re-sorted for it.
			if("proj_obj_key".equals(fs.getValue("group_sort_item")) && "D".equals(fs.getValue("group_order"))){
				Collections.reverse(projObjKeys);
			}
			// A group_sort_item shorter than four characters is taken as an SDA reference number
			// (for example "3" or "12"), since the named sort items are all longer. Any such
			// value, an empty one included, must parse as an integer or Integer.valueOf throws.
			if(fs.containsKey("group_sort_item")){
				if(fs.getValue("group_sort_item").length()<4){
					int sdaType = udaIF.getSdaDef(company, 0, Integer.valueOf(fs.getValue("group_sort_item")), -1).getSdaType();
					Collections.sort(scheduleStatisticsList,new PdaComparator(sdaType,Integer.valueOf(fs.getValue("group_sort_item")),fs.getValue("group_order")));

				}
			}
			// groupKey keeps each project key once, in the order its first row appears after
			// sorting. Groups therefore follow the chosen sort.
			for(Object o : scheduleStatisticsList){ //分群組
				ScheduleStatistics ss = (ScheduleStatistics)o;

				if(!groupKey.contains(ss.getProjObjKey())){
					groupKey.add(ss.getProjObjKey());
				}
			}
			HashMap groupMap = new HashMap();

			if(!"sort_default".equals(fs.getValue("group_sort_item"))){
				for(Object o : scheduleStatisticsList){
					ScheduleStatistics groupSS = (ScheduleStatistics)o;

					if(!groupMap.containsKey(groupSS.getProjObjKey())){
						List groupList = new ArrayList();
						groupList.add(groupSS);
						groupMap.put(groupSS.getProjObjKey(),groupList);
					}else{
						// Only the first row of each project keeps its name, id and SDA values;
						// later rows are blanked so the template prints them once per group. These
						// are the same objects as in scheduleStatisticsList, so the flat list put
						// in the context below shows the blanks too.
						groupSS.setProjName("");
						groupSS.setProjId("");
						groupSS.setSda0("");
						groupSS.setSda1("");
						groupSS.setSda2("");
						groupSS.setSda3("");
						groupSS.setSda4("");
						groupSS.setSda5("");
						groupSS.setSda6("");
						groupSS.setSda7("");
						groupSS.setSda8("");
						groupSS.setSda9("");
						groupSS.setSda10("");
						groupSS.setSda11("");
						groupSS.setSda12("");
						groupSS.setSda13("");
						groupSS.setSda14("");
						groupSS.setSda15("");
						groupSS.setSda16("");
						groupSS.setSda17("");
						groupSS.setSda18("");
						groupSS.setSda19("");


						List GList = (List)groupMap.get(groupSS.getProjObjKey());
						GList.add(groupSS);
					}
				}
				cont.put("groupByProj", "groupByProj");
				cont.put("groupMap", groupMap);
				// proj_obj_key grouping uses the numerically sorted (possibly reversed) key list;
				// every other grouping uses first-appearance order.
				if("proj_obj_key".equals(fs.getValue("group_sort_item"))){
					cont.put("mapKeys",projObjKeys);
				}else{
					cont.put("mapKeys",groupKey);
				}
			}
			//END

			boolean isShowProj = false;
			if(fs.getValue("report_format").equals("proj")){
				isShowProj = true;
			}
			cont.put("isShowProj", isShowProj);
			if(fs.getValue("display_item").indexOf("future")!=-1){
				cont.put("future", true);
			}else{
				cont.put("future", false);
			}
			cont.put("projKeyList", projKeyList);
			cont.put("scheduleStatisticsList", scheduleStatisticsList);
			NumberFormat nf = NumberFormat.getInstance();
			cont.put("nf", nf);
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "proj_schedule_statistics_report";
			wmName = "show_proj_schedule_statistics_report";
		}
		/**** Generate body for "Multi-Project Resource Usage Report" ****/
		if (reportSet == 1){
			_resourceReportIF.populateAcrossProjSourceReportFormSetting(report, fs);
			fs.putString("report_key", ""+report.getReportKey());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			CtuDate reportBeginDate = new CtuDate();
			CtuDate reportEndDate = new CtuDate();
			String projKeysStr = fs.getValue("query_scope");
			List projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
			List allEstResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "E", projKeyList, fs, reportBeginDate, reportEndDate);
			List allResResUsageList = _resourceReportIF.getResourceUsageByProjKeys(company.getCompanyKey(), "R", projKeyList, fs, reportBeginDate, reportEndDate);
			List allTimeReportList = _resourceReportIF.getTimeReportsByProjKeys(company.getCompanyKey(), projKeyList, fs, reportBeginDate, reportEndDate);
			List projBasesList = new ArrayList();
			for(Object obj: projKeyList){
				String projObjKey = (String) obj;
				ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), Integer.valueOf(projObjKey));
				projBasesList.add(pb);
			}
			String timeType = fs.getValue("time_type");
			// Only this local copy defaults to hour. The unit label below reads the raw field, so
			// an empty time_type leaves the unit empty.
			if(timeType.equals("")){
				timeType = "hour";
			}
			//new an map that has work month calculator for all projects
			Map projKeyToCalculator = calendarIF.getProjObjKeyToCalculator(company.getCompanyKey(), CtuUtil.parseIntegers(projKeyList));

			ProjectResourceUsageReport rmMultiReprot =
				new ProjectResourceUsageReport(timeType, company.getWorkhoursPerDay(), projKeyToCalculator,
						allEstResUsageList, allResResUsageList, allTimeReportList, projBasesList, rb);

			cont.put("rmMultiReprot", rmMultiReprot);
			HashMap projKeyToProjBaseMap = knowledgeIF.getProjKeyToProjBaseMap(company);

			boolean isCost = false;
			if(fs.getValue("spend_type").indexOf("money")!=-1){
				isCost = true;
			}

			if(fs.getValue("chooseType").equals("chart")){
				hasAttachment = true;
			}

			List chartDataList =
				_resourceReportIF.makeProjResourceChartDataList(rmMultiReprot, isCost, company.getResourceBundle());

			String unit = "";
			if(isCost){
				unit = "NTD";
			}else{
				if(fs.getValue("time_type").equals("hour")){
					unit = rb.getString("wm.label.multi_proj_report_person_hour");
				}
				else if(fs.getValue("time_type").equals("day")){
					unit = rb.getString("wm.label.multi_proj_report_person_day");
				}
				else if(fs.getValue("time_type").equals("month")){
					unit = rb.getString("wm.label.multi_proj_report_person_month");
				}
			}
			String filePath =
				_resourceReportIF.saveProjResourceChart(company,rb,chartDataList,reportBeginDate,reportEndDate,isCost,unit, report.getReportName());

			// The chart file is saved in every case but attached only for the chart choice with a
			// non-empty path. It then replaces the HTML body.
			if(hasAttachment && filePath != null && filePath.length() > 0){
				attachmentVector.add(new File(filePath));
				notNeedWm = true;
			}

			List noDetailProjKeyList = resourceIF.getHasNoUnarchivedFirstTierTopicProjKeyList(company, projKeyList);
			cont.put("noDetailProjKeyList", noDetailProjKeyList);
			cont.put("projKeyList", projKeyList);
			cont.put("projKeyToProjBaseMap", projKeyToProjBaseMap);
			cont.put("reportBeginDate", reportBeginDate);
			cont.put("reportEndDate", reportEndDate);
			NumberFormat nf = NumberFormat.getInstance();
			cont.put("nf", nf);
			cont.put("sessionKey", "acrossProjReportFs");
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "project_resource_statistics";
			wmName = "rm_multi_report_show";
		}
		/**** Generate body for "Organization & Resource Type Statistics" ****/
		if (reportSet == 2){
			int companyKey = company.getCompanyKey();
			CtuDate reportBeginDate = new CtuDate();
			CtuDate reportEndDate = new CtuDate();

			//prepare org, res type list ready to check
			_resourceReportIF.populateOrgResReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));
			List orgToCheckList = new LinkedList();
			_resourceReportIF.prepareOrgResReportOrgList(companyKey,user,fs,orgToCheckList);
			List rcToCheckList = new LinkedList();
			List slToCheckList = new LinkedList();
			_resourceReportIF.prepareOrgResReportRcSlList(companyKey,fs,rcToCheckList,slToCheckList);
			try {
				_resourceReportIF.setBeginAndEndDateFromDateRangeType(fs,reportBeginDate,reportEndDate);
			} catch (ParseException e) {
				log.warn("setBeginAndDateFromDateRangeType() error !",e);
			}

			//get HRBS tree,org OBS tree and skill level list data from DB
			HRBSRoot hrbsTree = resourceIF.getHRBSTree(companyKey);
			CompanyOBS comOBS = resourceIF.getCompanyOBS(companyKey);
			List slBasesList = resourceIF.getSkillLevelBySlKeyList(companyKey, slToCheckList);

			//prepare variable for classify case
			Organization org = null;
			ResourceCategory rc= null;
			String orgSelect = fs.getValue("org_select").trim();
			String resTypeSelect = fs.getValue("resType_select").trim();
			boolean isBothSelected;
			boolean isResTypeOnly;
			boolean isOrgOnly;

			// An empty org selection counts as resource-type only, even when the resource-type
			// selection is empty too. Org only needs an org selection with an empty resource type.
			if(!orgSelect.equals("") && !resTypeSelect.equals("")){
				isBothSelected = true;
				isResTypeOnly = false;
				isOrgOnly = false;
			}
			else if(orgSelect.equals("")){
				isBothSelected = false;
				isResTypeOnly = true;
				isOrgOnly = false;
			}
			else if(resTypeSelect.equals("")){
				isBothSelected = false;
				isResTypeOnly = false;
				isOrgOnly = true;
			}else{
				isBothSelected = false;
				isResTypeOnly = false;
				isOrgOnly = false;
			}

			//create data map container
			HashMap dataBeanMap = new HashMap();

			//fill data map container
			if(isBothSelected){
				for(Object obj1 : orgToCheckList){
					Integer orgKey = (Integer) obj1;
					org = comOBS.getOrganization(orgKey);
					List orgChain = comOBS.getTreeNodeChain(orgKey);

					for(Object obj2 : rcToCheckList){
						Integer rcKey = (Integer) obj2;
						rc = hrbsTree.getRC(rcKey);

						RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
						bean.setOrgObjKey(orgKey);
						bean.setOrgName(org.getOrgBase().getName());
						for(Object obj3 : orgChain){
							TreeNode node = (TreeNode)obj3;
							Organization parent = (Organization) node.getValue();
							bean.addOrgChainName(parent.getOrgBase().getName());
						}

						bean.setRcObjKey(rcKey);
						bean.setRcName(rc.getRcBase().getName());
						List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
						for(Object obj4 : hrbsChain){
							TreeNode node = (TreeNode)obj4;
							rc = (ResourceCategory)node.getValue();
							bean.addRcChainName(rc.getRcBase().getName());
						}
						// Keys are "org/rc" for categories and "org/sl" for skill levels.
						// Resource-type-only uses the bare rc or sl key, and org-only the bare org
						// key. The compute calls below fill these beans through the same map.
						dataBeanMap.put(orgKey+"/"+rcKey, bean);
					}

					for(Object obj3 : slBasesList){
						SkillLevelBase sl = (SkillLevelBase)obj3;
						int rcKey = sl.getRcObjKey();
						rc = hrbsTree.getRC(rcKey);

						RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
						bean.setOrgObjKey(orgKey);
						bean.setOrgName(org.getOrgBase().getName());
						for(Object obj5 : orgChain){
							TreeNode node = (TreeNode)obj5;
							Organization parent = (Organization) node.getValue();
							bean.addOrgChainName(parent.getOrgBase().getName());
						}

						bean.setRcObjKey(rcKey);
						bean.setRcName(rc.getRcBase().getName());
						bean.setSlObjKey(sl.getSlObjKey());
						bean.setSlName(sl.getName());
						List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
						for(Object obj4 : hrbsChain){
							TreeNode node = (TreeNode)obj4;
							rc = (ResourceCategory)node.getValue();
							bean.addRcChainName(rc.getRcBase().getName());
						}
						dataBeanMap.put(orgKey+"/"+sl.getSlObjKey(), bean);
					}
				}
			}
			else if(isResTypeOnly){
				for(Object obj : rcToCheckList){
					Integer rcKey = (Integer) obj;
					rc = hrbsTree.getRC(rcKey);

					RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
					bean.setRcObjKey(rcKey);
					bean.setRcName(rc.getRcBase().getName());
					List hrbsChain = hrbsTree.getTreeNodeChain(rcKey.intValue());
					for(Object o : hrbsChain){
						TreeNode node = (TreeNode)o;
						rc = (ResourceCategory)node.getValue();
						bean.addRcChainName(rc.getRcBase().getName());
					}
					dataBeanMap.put(String.valueOf(rcKey), bean);
				}

				for(Object o2: slBasesList){
					SkillLevelBase sl = (SkillLevelBase) o2;
					int rcKey = sl.getRcObjKey();
					rc = hrbsTree.getRC(rcKey);
					RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();
					bean.setRcObjKey(rcKey);
					bean.setRcName(rc.getRcBase().getName());
					bean.setSlObjKey(sl.getSlObjKey());
					bean.setSlName(sl.getName());
					List hrbsChain = hrbsTree.getTreeNodeChain(rcKey);
					for(Object o : hrbsChain){
						TreeNode node = (TreeNode)o;
						rc = (ResourceCategory)node.getValue();
						bean.addRcChainName(rc.getRcBase().getName());
					}
					dataBeanMap.put(String.valueOf(sl.getSlObjKey()), bean);
				}
			}

			else if(isOrgOnly){
				for(Object obj : orgToCheckList){
					Integer orgKey = (Integer) obj;
					org = comOBS.getOrganization(orgKey);
					List orgChain = comOBS.getTreeNodeChain(orgKey);
					RmReportOrgResTypeBean bean = new RmReportOrgResTypeBean();

					bean.setOrgObjKey(orgKey);
					bean.setOrgName(org.getOrgBase().getName());
					for(Object obj2: orgChain){
						TreeNode node = (TreeNode)obj2;
						Organization parent = (Organization) node.getValue();
						bean.addOrgChainName(parent.getOrgBase().getName());
					}
					dataBeanMap.put(String.valueOf(orgKey),bean);
				}
			}

			// "both" turns on reserve and actual together; any other value leaves at most one on.
			boolean isReserve = fs.getValue("content_type").equals("reserve");
			boolean isActual= fs.getValue("content_type").equals("actual");
			boolean isBothReserveActual= fs.getValue("content_type").equals("both");
			if(isBothReserveActual){
				isReserve = true;
				isActual = true;
			}

			/**** 由於此報表所需要的工作時數計算機，其涵蓋範圍包含所有具檢查資格的專案
			 * 所以需先取其所有的進度表和實際工時明細，之後將其所屬專案來取出工作時數計算機
			 * 而工作時數計算機需服務於 預定及實際這兩種資料類型  ***/
			List reserveResUsageList = null;
			List timeReportsList = null;

			//依需求來取出實際資料的list
			if(isActual){
				timeReportsList = _resourceReportIF.getTimeReportForOrgResReport(fs, company, orgToCheckList,
						rcToCheckList, slToCheckList,reportBeginDate, reportEndDate);
			}

			//依需求來取出預定資料的list
			if(isReserve){
				reserveResUsageList = _resourceReportIF.getReserveResUsageForOrgResReport(fs, company, orgToCheckList,
						rcToCheckList, slToCheckList,reportBeginDate, reportEndDate);
			}

			//先把所有具資格可以拿來檢查的專案key list 給構成為工作時數計算機的map
			//all those project can be checked will be collected into a map of work hour calculator
			Map projKeyToCalculator = _resourceReportIF.getWorkMonthCalculators(reserveResUsageList, timeReportsList);

			//計算實際工時資料
			if(isActual){
				_resourceReportIF.computeTimeReportsForOrgResReport(dataBeanMap, company, fs, projKeyToCalculator, timeReportsList,
						reportBeginDate, reportEndDate, comOBS, hrbsTree);
			}
			//計算預定資料
			if(isReserve){
				_resourceReportIF.computeReserveResUsagesForOrgResReport(dataBeanMap, fs, projKeyToCalculator, reserveResUsageList,
						reportBeginDate, reportEndDate, comOBS, hrbsTree);
			}

			// 如果要繪製組織與資源分佈資源量、成本統計圖表
			String orgKeyStr = fs.getValue("org_select");
			List orgKeyList = CtuUtil.makeTokens(orgKeyStr, ",");
			String rcslKeyStr = fs.getValue("resType_select");
			List rcslKeyList = CtuUtil.makeTokens(rcslKeyStr, ",");

			boolean canShowTimeIntervalReserveActualChart = false;
			// The reserve/actual overlay chart needs content type "both" and at most one org and
			// one resource-type key.
			if(fs.getValue("chooseType").equals("chart") && isBothReserveActual
					&& orgKeyList.size() <=1  && rcslKeyList.size() <=1){
				canShowTimeIntervalReserveActualChart = true;
			}

			hasAttachment = fs.getValue("chooseType").equals("chart");
			if(hasAttachment){
				//依照條件繪製圖表
				String timeUnitType = fs.getValue("time_unit");
				boolean isCost = fs.getValue("unit_type").equals("money");

				List dataList = new LinkedList();
				if(timeUnitType.equals("none")){
					dataList = _resourceReportIF.getDataForOrgResReportChartTypeOne(dataBeanMap, isReserve, isActual,isCost,rb);
				}else if(canShowTimeIntervalReserveActualChart){
					//符合canShowTimeIntervalReserveActualChart條件時，作預定及實際的疊圖
					dataList = _resourceReportIF.getDataForOrgResReportChartTypeTwo(company, fs, reportBeginDate, reportEndDate,
							projKeyToCalculator, reserveResUsageList, timeReportsList,isCost,rb);
				}else{
					dataList = _resourceReportIF.getDataForOrgResReportChartTypeThree(fs, company, reportBeginDate, reportEndDate,
							orgToCheckList, rcToCheckList, slToCheckList, isReserve, isActual,isCost, comOBS, hrbsTree, rb,
							projKeyToCalculator, reserveResUsageList, timeReportsList);
				}
				//bar圖的 caption(unit)取得
				String unit = "";
				if(isCost){
					unit = "NTD";
				}else{
					String timeType = fs.getValue("time_type");
					if(timeType.equals("hour")){
						unit = rb.getString("wm.label.multi_proj_report_person_hour");
					}
					else if(timeType.equals("day")){
						unit = rb.getString("wm.label.multi_proj_report_person_day");
					}
					else if(timeType.equals("month")){
						unit = rb.getString("wm.label.multi_proj_report_person_month");
					}
				}
				ResourceChart chart =
					_resourceReportIF.getOrgResReportBarChart(fs, rb, dataList, reportBeginDate, reportEndDate, isCost, unit, timeUnitType);

				//檔案名稱的取得
				String filename = "chart_1";
				// File names are fixed per company chart directory, so each send overwrites the
				// previous chart file.
				if(isCost){ filename = "chart_2"; }
				String targetDir = companyIF.getCompanyChartDir(company);
				String newFilePath = targetDir + File.separator + filename + ".xlsx";
				//取得完整的File物件
				File newFile = new File(newFilePath);
				boolean isSaved= chart.saveChartAsExcel(newFile);
				// A failed save is only logged; the path is still attached below.
				if(!isSaved){
					log.warn("Save chart file as excel failed!!");
				}
				hasAttachment = true;
				attachmentVector.add(new File(newFilePath));
				notNeedWm=true;
			}

			String condition = fs.getValue("condition_type");
			// OrgThenRes orders organisations before resource types in the comparator; any other
			// value orders resource types first.
			boolean isOrderOrgFirst = condition.equals("OrgThenRes") ? true : false;

			//convert map to list
			List reportList = new LinkedList(dataBeanMap.values());
			// The comparator reads the three classification flags and both trees. They are each
			// assigned once, so they stay effectively final; assigning any of them again stops the
			// lambda-style capture from compiling.
			Collections.sort(reportList, new Comparator<RmReportOrgResTypeBean>() {
				public int compare(RmReportOrgResTypeBean o1,RmReportOrgResTypeBean o2){
					return o1.compare(o2, hrbsTree, comOBS, isOrgOnly, isResTypeOnly, isBothSelected,isOrderOrgFirst);
				}
			});

			/*context*/
			cont.put("reportList", reportList);
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			cont.put("reportBeginDate", reportBeginDate);
			cont.put("reportEndDate", reportEndDate);

			TMWMUtil.setFormSetting(cont, fs);
			cont.put("report", report);
			xlsFilename = "organization_and_resource_type_statistics";
			wmName = "rm_org_resource_report_show";

		}

		/**** Generate body for "Human Resource Usage Report" ****/
		if (reportSet == 3){
			//prepare form setting
			_resourceReportIF.populateHumanResourceReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));

			//prepare report date range
			CtuDate reportBeginDate = new CtuDate();
			CtuDate reportEndDate = new CtuDate();
			try {
				_resourceReportIF.setBeginAndEndDateFromDateRangeType(fs, reportBeginDate, reportEndDate);
			} catch (ParseException e) {
				log.warn("setBeginAndEndDateFromDateRangeType error", e);
			}
			cont.put("reportBeginDate", reportBeginDate);
			cont.put("reportEndDate", reportEndDate);

			String userKeysStr = fs.getValue("query_scope");
			List userKeyList = CtuUtil.makeTokens(userKeysStr, ",");
			int companyKey = company.getCompanyKey();

			List userBriefsList = userIF.getUserBriefListByUserKeyList(companyKey, userKeyList);
			List resUsagesList = _resourceReportIF.getResUsageForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);
			List timeReportsList = _resourceReportIF.getTimeReportForHumanResourceReport(userKeysStr, companyKey, reportBeginDate, reportEndDate);

			HashMap taskKeysToTaskBasesMap = new HashMap();

			((List<ResourceUsage>) resUsagesList).stream().filter(u -> u.getRootObjKey() != 0 && !taskKeysToTaskBasesMap.containsKey(u.getRootObjKey()))
			.forEach(u -> taskKeysToTaskBasesMap.put(u.getRootObjKey(), taskIF.getTaskBase(companyKey, u.getRootObjKey())));

			((List<TimeReport>) timeReportsList).stream().filter(t -> t.getTaskObjKey() != 0 && !taskKeysToTaskBasesMap.containsKey(t.getTaskObjKey()))
			.forEach(t -> taskKeysToTaskBasesMap.put(t.getTaskObjKey(),taskIF.getTaskBase(companyKey, t.getTaskObjKey())));

			//set projKeysToProjBasesMap
			HashMap projKeysToProjBasesMap = new HashMap();
			for(ResourceUsage resUsage : (List<ResourceUsage>) resUsagesList){
				int projObjKey = resUsage.getProjObjKey();
				ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);

				if(!projKeysToProjBasesMap.containsKey(projObjKey)){
					projKeysToProjBasesMap.put(projObjKey, pb);
				}
			}
			for(TimeReport timeReport : (List<TimeReport>) timeReportsList){
				int projObjKey = timeReport.getProjObjKey();
				ProjectBase pb = projectIF.getProjectBase(companyKey, projObjKey);

				if(!projKeysToProjBasesMap.containsKey(projObjKey)){
					projKeysToProjBasesMap.put(projObjKey, pb);
				}
			}

			//依照條件來建立報表不同的圖表
			boolean showChart = fs.getValue("chooseType").equals("chart");
			if (showChart){
				//需要作成圖表
				List timeIntervals = _resourceReportIF.computeTimeIntervals(reportBeginDate, reportEndDate, fs.getValue("time_unit_type"));
				HumanResourceUsageChart reportChart = new HumanResourceUsageChart(userBriefsList, resUsagesList, timeReportsList, company, fs, timeIntervals);
				ResourceChart chart = reportChart.genChart();

				//檔案名稱的取得
				String filename = "human_resource_usage_report_chart";
				String targetDir = companyIF.getCompanyChartDir(company);
				String newFilePath = targetDir + File.separator + filename + ".xlsx";
				//取得完整的File物件
				File newFile = new File(newFilePath);
				boolean isSaved= chart.saveChartAsExcel(newFile);
				if(!isSaved){
					log.warn("Save chart file as excel failed!!");
				}
				hasAttachment = true;
				attachmentVector.add(new File(newFilePath));
				notNeedWm=true;
			}
			else{
				//需要作成文字格式的報表
				List timeCodes = resourceIF.getAllTimeCodes(companyKey);
				Map timeCodeKeyToTimeCode = new HashMap();
				for (TimeCode code : (List<TimeCode>) timeCodes){
					timeCodeKeyToTimeCode.put(code.getTimecodeKey(), code);
				}
				HumanResourceUsageReport humanResourceReport = new HumanResourceUsageReport(resUsagesList, timeReportsList,
						projKeysToProjBasesMap, timeCodeKeyToTimeCode,userBriefsList, rb);
				cont.put("humanResourceReport", humanResourceReport);
			}

			// The holiday list covers the same date range as the usage queries.
			List holidaysList = resourceIF.getHolidaysInYYYYMMDD(reportBeginDate, reportEndDate, companyKey, 0);

			/*context*/
			cont.put("holidaysList", holidaysList);
			String sessionKey = "humanResourceReport";
			cont.put("sessionKey", sessionKey);
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			TMWMUtil.setFormSetting(cont, fs);
			xlsFilename = "human_resource_input_statistics";
			wmName = "rm_hr_report_show";
		}
		/**** Generate body for "Project Time Report Statistics" ****/
		if (reportSet == 6){
			_resourceReportIF.populateProjectTimeReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));
			ProjectWorkHourStatisticsReportBuilder builder = new ProjectWorkHourStatisticsReportBuilder(company, fs, rb);
			ProjectWorkHourStatisticsReport projectWorkHourStatisticsReport = builder.buildSummaryReport();

			//依照條件建立不同的圖表
			boolean isCanvas = fs.getValue("chooseType").equals("chart");
			if(isCanvas){
				ResourceChart chart = builder.buildSummaryChart();

				//檔案名稱的取得
				String filename = "project_workhour_statistics_report";
				String targetDir = companyIF.getCompanyChartDir(company);
				String newFilePath = targetDir + File.separator + filename + ".xlsx";
				//取得完整的File物件
				File newFile = new File(newFilePath);
				boolean isSaved= chart.saveChartAsExcel(newFile);
				if(!isSaved){
					log.warn("Save chart file as excel failed!!");
				}
				hasAttachment = true;
				attachmentVector.add(new File(newFilePath));
				notNeedWm=true;
			}

			/*context*/
			cont.put("projectTimeReport", projectWorkHourStatisticsReport);
			cont.put("reportBeginDate", builder.getReportBeginDate());
			cont.put("reportEndDate", builder.getReportEndDate());
			String sessionKey = "projectTimeReportStatisticReport";
			cont.put("sessionKey", sessionKey);
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			cont.put("nowDate", nowDate);
			TMWMUtil.setFormSetting(cont, fs);
			xlsFilename = "time_report";
			wmName = "rm_project_time_report_display";

		}

		/**** Generate body for "Human Resource Work Summary Report" ****/
		if (reportSet == 7){
			_resourceReportIF.populateHumanResourceWorkSummaryReportFormSetting(report, fs);
			fs.putString("report_key", String.valueOf(report.getReportKey()));
			resourceReportIF.prepareHRWorkSummary(cont, fs);
			// prepareHRWorkSummary must leave the report in the context under this key.
			HumanResourceWorkSummaryReport workSummaryReport =
				(HumanResourceWorkSummaryReport)cont.get("humanResourceWorkSummaryReport");
			//工時總報表以附加檔案方式發送
			File file = new File(companyIF.getTmpDir(company)+File.separator+
					user.getResourceBundle().getString("wm.label.title.hr_work_summary")+".xlsx");
			//預設將excel檔暫存於server端
			try (
					FileOutputStream out = new FileOutputStream(file);
					Workbook wb = ExcelFactory.getHumanResourceWorkSummaryExcelTemplate(workSummaryReport, user);) {
				wb.write(out);
				out.flush();
				hasAttachment = true;
				attachmentVector.add(file);
			} catch (IOException e) {
				log.warn("write hr work summary excel fail", e);
			}
			wmName = "rm_hr_work_summary_report_show";
		}
		/**** End ****/

		cont.put("autoSendResourceReport", true);
		// The localised alarm subject is prefixed to the report name before the common subject
		// rules run.
		String subject = rb.getString("msg.alarm.task_report_subject")+ ": "+report.getReportName();
		subject = computeEmailSubject(subject, "Resource Report");
		String message = "";

		// When a chart is attached, the template is not rendered and the message body stays empty
		// before wrapping.
		if(!notNeedWm){
			message = writeTemplateToString(wmName+".wm", cont);
		}

		String from = getSenderEmail(user);
		message = prepareHTMLMailMessage(message, rb, from);
		
		// The deduplicated recipients are sent as one comma-separated To list.
		String emailTo = CtuUtil.joinTokens(emailList, ",");
		MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, null, null);
		mailDebugLog(receiverInfo, "email ResourceReport notification", _app.getSystemEmailID(), subject, message);

		try {
			// Attachments are sent only when a branch set the flag and added at least one file.
			if(hasAttachment && attachmentVector.size() > 0){
				Mailer.sendHtmlMailWithAttachments(from, user.getUserName(),
						receiverInfo,
						StringUtil.toHTMLAscii(subject),
						StringUtil.toHTMLAscii(message),
						attachmentVector
				);
			}else{
				Mailer.sendHtmlMail(from, user.getUserName(),
						receiverInfo,
						StringUtil.toHTMLAscii(subject),
						StringUtil.toHTMLAscii(message));
			}
		} catch (Exception e) {

			// Any mail failure is logged with its cause and rethrown as a ServerException carrying
			// only the message.
			log.warn("Notifier failed to email resource report due to ", e);
			throw new ServerException("Notifier failed to email resource report");
		}
	}
  @Override
  public void sendMarsReportEmailNotification(FormSetting<?> fs, FormSetting<?> queryFs, Company company, User user,
      MarsReport report) throws ServerException {

    // email address
    Set emailList = new HashSet();
    if (user.hasActiveEmail()) {
      emailList.add(user.getActiveEmail());
    }

    // extra email
    String extraEmailTo = fs.getValue("extraEmailTo");
    String hiddenExtraEmailTo = fs.getValue("hiddenExtraEmailTo");
    // The extra recipients are expanded and then split on commas. Putting them in the same Set
    // drops any address equal to the user's own.
    List extraMailList = CtuUtil.makeTokens(expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0), ",");
    emailList.addAll(extraMailList);

    // With no active user email and no extra recipients, the method returns silently and sends
    // nothing.
    if (emailList.isEmpty()) {
      return;
    }
    CtuResourceBundle rb = user.getResourceBundle();
    Context cont = _wm.getContext();
    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
    // common stuff
    TMWMUtil.setUser(cont, user);
    TMWMUtil.setResourceBundle(cont, rb);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, user.getLanguage());

    cont.put("Application", _app);
    cont.put("AppConstants", _appConstants);
    cont.put("AppUtil", _appUtil);
    cont.put("WMHelper", wmHelper);

    // compute http address
    String http = computeHttpUrl(domain);
    cont.put("HTTP", http);
    String https = computeHttpsUrl(domain);
    cont.put("HTTPS", https);
    TMWMUtil.setCHTTP(cont, https);

    cont.put("LicenseKey", licenseIF.getLicenseKey(company));

    cont.put("MarsReport", report);
    cont.put("isEmail", "Y");

    // Report queries and export run for the report owner, who may differ from the user receiving
    // the mail.
    User reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
    String subject = rb.getString("msg.alarm.task_report_subject") + ": " + report.getReportName();
    String wmName = "";
    Vector attachmentVector = new Vector();
    Map fileNameMap = new HashMap();
    File tmpExcel = null;
    // Only report types 5 and 8 build an attachment. Every other type gets a plain HTML mail with
    // no attachment.
    if (report.getReportType() == 5) {
      wmName = "mr_view_new";
      List groupList =
          report.getMarsReportHandler4CustomizeReport(company, reportOwner).query(true);
      fs.put("report_name", report.getReportName());
      cont.put("groupList", groupList);
      // put the report into cont
      cont.put("report", report);
      cont.put("Printable", true);
      try {
        tmpExcel = report.getMarsReportHandler(company, reportOwner)
            .exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
      } catch (Exception e) {
        log.error("Unable to export excel to tmp folder", e);
      }
      // The file is attached only if the export produced a non-empty regular file. When the export
      // throws, the mail still goes out without the attachment.
      if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
        attachmentVector.add(tmpExcel);
        fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
      }
    } else if (report.getReportType() == 8) {
      report.getMarsReportHandler4TaskflowReport(company, user)
          .queryForTaskFlowReport(report.getQueryJSON());
      fs.put("report_name", report.getReportName());
      try {
        tmpExcel = report.getMarsReportHandler(company, reportOwner)
            .exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
      } catch (Exception e) {
        log.error("Unable to export excel to tmp folder", e);
      }
      if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
        attachmentVector.add(tmpExcel);
        fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
      }
    }

    TMWMUtil.setFormSetting(cont, fs);

    cont.put("autoSendResourceReport", true);
    subject = computeEmailSubject(subject, "Mars Report");

    cont.put("UdaMultiLayerSelectHelper", new UdaMultiLayerSelectHelper());
    cont.put("subject", subject);

    String from = getSenderEmail(user);

    // LocalDateTime.now() uses the server's default time zone, not the company time zone. The
    // result looks like "2024-03-05 14:30".
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    String currentTime = LocalDateTime.now().format(formatter);
    // "report_name" is put into fs only for types 5 and 8. For other types this line uses whatever
    // value fs already held.
    String message =
        rb.getString("wm.label.topic_summary")
            + " : "
            + fs.getValue("report_name")
            + "<br>"
            + rb.getString("wm.label.rpt_prepared_by")
            + " : "
            + user.getDisplayName()
            + "<br>"
            + rb.getString("wm.label.rpt_generation_time")
            + " : "
            + currentTime;
    String emailTo = CtuUtil.joinTokens(emailList, ",");

    // All recipients go in To, with no Cc or Bcc.
    MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, null, null);
    mailDebugLog(receiverInfo, "sending mars report notification mail", _app.getSystemEmailID(),
        subject, message);
    try {
      if (!attachmentVector.isEmpty()) {
        // Both the subject and the plain message are converted with toHTMLAscii before sending.
        Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo,
            StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector,
            fileNameMap, () -> {
              // This callback runs after the mail with attachments is handed off. It deletes the
              // temp Excel files, so the files must not be removed before the send. A failed
              // delete is only logged.
              for (File file : (Vector<File>) attachmentVector) {
                if (!file.delete()) {
                  log.error("Unable to delete excel in tmp folder, {}", file.getAbsolutePath());
                }
              }
            });
      } else {
        Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
            StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
      }
    }
    catch (Exception e) {
      log.warn("Notifier failed to email mars report due to ", e);
      throw new ServerException("Notifier failed to email mars report");
    }

  }

  /**
   * Splits data into tokens, skipping empty ones. Returns null, not an empty array, for null input
   * or when no token remains. One malformed token throws AddressException and aborts the whole
   * list.
   */
  private static InternetAddress[] makeAddresses(String data) throws AddressException {
    if (data == null) return null;
    Vector v = new Vector();
    for (Iterator iter = CtuUtil.makeTokens(data).iterator(); iter.hasNext();) {
      String id = (String) iter.next();
      if (id.length() == 0) continue;

      InternetAddress addr = new InternetAddress(id);
      v.add(addr);
    }

    if (v.size() == 0) return null;

    InternetAddress[] addrs = new InternetAddress[v.size()];
    for (int i = 0; i < v.size(); i++) {
      addrs[i] = (InternetAddress) v.get(i);
    }
    return addrs;
  }

  /**
   * Builds a plain-text issue summary, one "label : value" line per field, followed by a blank
   * line and the link. Some lines end with a space before the newline and others do not.
   */
  private String computeOutlookMarsIssueEmailDescription(Company company, User user, Issue issue,
      Project proj, String linkURL) {


    // -name, priority, owner, created by,
    // -created at, planned start, planned finish, current state
    StringBuilder outlookDescription = new StringBuilder();
    HttpLanguage language = user.getLanguage();
    TimeZone timeZone = company.getTimeZone();
    CtuResourceBundle rb = user.getResourceBundle();

    String summary = rb.getString("wm.label.mars_issue_summary") + " : " + issue.getSummary();
    String description =
        rb.getString("wm.label.mars_issue_description") + " : " + issue.getDescription();
    String issueType = rb.getString("wm.label.mars_issue_type") + " : " + issue.getIssueType();
    String priority = rb.getString("wm.label.mars_issue_priority") + " : " + issue.getPriorityName();

    String ownerName = rb.getString("wm.label.mars_issue_owner") + " : " + issue.getOwnerName()
        + "(" + issue.getOwnerID() + ")";

    String managerName = rb.getString("wm.label.mars_issue_owner") + " : " + issue.getManagerName()
        + "(" + issue.getManagerID() + ")";

    String createdBy = rb.getString("wm.label.mars_issue_created_by") + " : "
        + issue.getCreatedByName() + "(" + issue.getCreatedByID() + ")";

    String createdAt =
        rb.getString("wm.label.mars_issue_created_at")
            + " : "
            + FormSetting.formatDateTime(issue.getCreatedAt(), language.getLocale(), timeZone);

    String planStart =
        rb.getString("wm.label.mars_issue_plan_start")
            + " : "
            + FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), timeZone);

    String planFinish =
        rb.getString("wm.label.mars_issue_plan_finish")
            + " : "
            + FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), timeZone);

    // Task flow counts as on only with the workflow module, and then either for a top-level issue
    // (root key 0) or when the issue enables it.
    boolean isIssueTaskFlowEnabled =
        company.hasWorkflowModule() && (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());

    // An issue state wins over a workflow state. If neither applies, the label is written with an
    // empty value.
    String stateName = rb.getString("wm.label.state") + " : ";
    if (issue.getIssueStateKey() > 0) {
      stateName += issue.getIssueStateName();
    } else if (isIssueTaskFlowEnabled) {
      if (issue.getWorkflowStateInstanceKey() > 0) {
        stateName += issue.getWorkflowStateName();
      }
    }

    String processName = rb.getString("wm.label.mars_issue_mode") + " : ";
    // The checks run in order. No state and no process gives mode 0, any issue state gives mode 1,
    // and a process gives mode 2 only while task flow is on. Otherwise the label stays empty.
    if (issue.getIssueStateKey() == 0 && issue.getProcessKey() == 0) {
      processName += rb.getString("wm.label.mars_issue_mode_0");
    } else if (issue.getIssueStateKey() > 0) {
      processName += rb .getString("wm.label.mars_issue_mode_1");
    } else if (issue.getProcessKey() > 0 && isIssueTaskFlowEnabled) {
      processName +=
          rb.getString("wm.label.mars_issue_mode_2") + "    " + issue.getProcessName();
    }

    outlookDescription.append(String.format("%s \n", summary));
    outlookDescription.append(String.format("%s \n", description));
    // The source project line is written only with the TM or PM module and a non-null project.
    if (company.hasTMModule() || company.hasPMModule()) {
      if (proj != null) {
        String comeFrom =
            rb.getString("wm.label.mars_issue_from") + " : " + proj.getProjBase().getProjName();
        outlookDescription.append(String.format("%s\n", comeFrom));
      }
    }

    outlookDescription.append(String.format("%s \n", issueType));
    outlookDescription.append(String.format("%s \n", priority));
    outlookDescription.append(String.format("%s \n", ownerName));
    // The owner's organisation line is added only when the owner key is set.
    if (issue.getOwnerKey() > 0) {
      String ownerOrgName =
          rb.getString("wm.label.mars_issue_owner_org") + " : " + issue.getOwnerOrgName();
      outlookDescription.append(String.format("%s\n", ownerOrgName));
    }
    outlookDescription.append(String.format("%s\n", managerName));
    // The manager's organisation line is added only when the manager key is set.
    if (issue.getManagerKey() > 0) {
      String managerOrgName =
          rb.getString("wm.label.mars_issue_manager_org") + " : " + issue.getManagerOrgName();
      outlookDescription.append(String.format("%s\n", managerOrgName));
    }

    outlookDescription.append(String.format("%s \n", createdBy));
    outlookDescription.append(String.format("%s \n", createdAt));

    outlookDescription.append(String.format("%s \n", planStart));
    outlookDescription.append(String.format("%s \n", planFinish));
    outlookDescription.append(String.format("%s \n", stateName));
    outlookDescription.append(String.format("%s \n", processName));
    outlookDescription.append("\n");
    outlookDescription.append(String.format("%s \n", linkURL));

    return outlookDescription.toString();
  }

  /**
   * Builds a plain-text action summary in the same "label : value" form, followed by the link.
   */
  private String computeOutlookMarsActionEmailBody(Company company, User user, Issue parentIssue,
      Action action, String linkURL) {

    /*
     * Action Summary Action Description From Issue Owner Plan Start Date
     * Plan Finish Date State
     */
    StringBuilder outlookDescription = new StringBuilder();
    HttpLanguage language = user.getLanguage();
    TimeZone timeZone = company.getTimeZone();
    CtuResourceBundle rb = user.getResourceBundle();

    String summary = rb.getString("wm.label.mars_action") + " : " + action.getSummary();
    String description =
        rb.getString("wm.label.mars_action_description") + " : " + action.getDescription();
    String from =
        rb.getString("wm.label.mars_action_from_issue") + " : " + parentIssue.getSummary();

    String owner = rb.getString("wm.label.mars_action_owner") + " : " + action.getOwnerName() + "("
        + action.getOwnerID() + ")";

    String planStart =
        rb.getString("wm.label.mars_action_plan_start")
            + " : "
            + FormSetting.formatDateTime(action.getPlanStart(), language.getLocale(), timeZone);

    String planFinish =
        rb.getString("wm.label.mars_action_plan_finish")
            + " : "
            + FormSetting.formatDateTime(action.getPlanFinish(), language.getLocale(), timeZone);

    String status = rb.getString("wm.label.state") + " : " + action.getStateName();

    outlookDescription.append(String.format("%s \n", summary));
    outlookDescription.append(String.format("%s \n", description));
    outlookDescription.append(String.format("%s \n", from));
    outlookDescription.append(String.format("%s \n", owner));
    outlookDescription.append(String.format("%s \n", planStart));
    outlookDescription.append(String.format("%s\n", planFinish));
    outlookDescription.append(String.format("%s\n", status));
    outlookDescription.append("\n");
    outlookDescription.append(String.format("%s \n", linkURL));

    return outlookDescription.toString();
  }
  @Override
  public void emailWorkSheetIssueToDo(Company company, WorkSheet workSheet, int issueObjKey,
      ToDo toDo, boolean needToSendToDo) throws ServerException {
    this.emailWorkSheetIssueToDo(company, workSheet, issueObjKey, toDo, needToSendToDo,
        new HashSet<>());
  }

  @Override
  public void emailWorkSheetIssueToDo(Company company, WorkSheet workSheet, int issueObjKey,
      ToDo toDo, boolean needToSendToDo, Set<String> emailToSet) throws ServerException {
    String comma = ",";
    int companyKey = company.getCompanyKey();
    CtuResourceBundle rb = company.getResourceBundle();
    log.info("emailWorkSheetIssueToDo");

    // send email to related issue todo
    boolean isIssue = (toDo.getToDoType() == 18);
    boolean isCounterSign = (toDo.getToDoType() == 26);
    String emailTo = "";
    if (!isCounterSign) {
      if (!isIssue) {
        return;
      }
      Issue issue = marsIF.getIssue(issueObjKey);
      List<IssueProcess> issueProcessList =
          marsIF.getIssueProcesses(issue.getRootObjKey(), issue.getIssueTypeKey());
      if (issueProcessList != null && issueProcessList.size() > 0) {
        // 如果是同一 issueKey 底下的 issueProcess, 是否需要發信通知的設定都會一樣
        IssueProcess issueProcess = issueProcessList.get(0);
        if (!issueProcess.sendEmailNotify()) {
          log.warn("issue process does not require sending email");
          return;
        }
      }
      List<UserBrief> todoOwners =
          taskFlowIF.getTodoOwnersByObjKey(
              companyKey, issueObjKey, 10);

      // Null and blank addresses are dropped and the rest trimmed. The Set collapses duplicates,
      // so join order is not fixed.
      Set<String> emailToList =
          todoOwners.stream().map(UserBrief::getEmail).filter(Objects::nonNull).map(String::trim)
              .filter(e -> !e.isEmpty()).collect(Collectors.toSet());
      if (emailToList.size() == 0) {
        log.warn("email emailToDo in email notification: no mail sent! email List is empty.");
        return;
      }
      emailTo = String.join(",", emailToList);
    }
    if (emailToSet.size() > 0) {
      emailTo = String.join(",", String.join(",", emailToSet), emailTo);
    }
    HttpLanguage language = company.getHttpLanguage();

    WebMacro wm = _wm;
    Context cont = wm.getContext();
    HashMap<String, Object> processParams = new HashMap<String, Object>();
    Map counterSignObj = new HashMap();
    if (isCounterSign) {
      ProcessCounterSign counterSign =
          taskFlowIF.getProcessCounterSignByCounterSignKey(companyKey, toDo.getObjKey(), "");
      if (counterSign != null) {
        // The type, showType and objKey entries are filled only for type "I". For other types
        // counterSignObjMap stays without objKey, and the fallback link then holds "null".
        if (counterSign.getCounterSignObjType().equals("I")) {
          counterSignObj.put("showType", rb.getString("label.issue"));
          counterSignObj.put("type", "I");
          counterSignObj.put("objKey", String.valueOf(counterSign.getCounterSignObjKey()));
        }

        Issue issue = marsIF.getIssue(counterSign.getTargetObjKey());

        if (issue != null) {
          ToDo parentObjToDo =
              taskFlowIF.getToDoByProjObj(
                  issue.getRootObjKey(),
                  counterSign.getTargetObjKey(),
                  counterSign.getTargetProcessInstanceKey(),
                  counterSign.getTargetStateInstanceKey(),
                  "");
          if (parentObjToDo != null) {
            processParams = getProcessDataForToDo(parentObjToDo, company);
            counterSignObj.put("originObjExecutor", parentObjToDo.getNextInCharge());
            counterSignObj.put("originProjName", workSheet.getWorkSheetBase().getWorkSheetName());
            cont.put(
                "parentObjInfo",
                getIssueParentObjInfo("issue", companyKey, counterSign.getTargetObjKey(), rb));
          }
        }
        String counterSignList =
            taskFlowIF.getCounterSignDisplay(counterSign.getCounterSignObjKey());
        cont.put("counterSignList", counterSignList);
      }
    } else {
      processParams = getProcessDataForToDo(toDo, company);
    }

    // inject HashMap Object into wm template
    cont.put("isCounterSign", isCounterSign);
    cont.put("counterSignObjMap", counterSignObj);
    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

    cont.put("Application", _app);
    cont.put("AppConstants", _appConstants);
    cont.put("AppUtil", _appUtil);

    cont.put("WMHelper", wmHelper);

    // compute http address
    cont.put("HTTP", computeHttpUrl(domain));
    cont.put("HTTPS", computeHttpsUrl(domain));

    cont.put("ToDoUser", processParams.get("ToDoUser"));
    cont.put("Action", processParams.get("Action"));
    cont.put("CurrentState", processParams.get("CurrentState"));
    cont.put("deadline", processParams.get("deadline"));

    cont.put("task", processParams.get("task"));
    cont.put("topic", processParams.get("topic"));
    cont.put("doc", processParams.get("doc"));
    cont.put("issue", processParams.get("issue"));
    cont.put("marsAction", processParams.get("marsAction"));
    cont.put("scheduleDraft", processParams.get("scheduleDraft"));
    cont.put("earliestScLog", processParams.get("earliestScLog"));
    cont.put("processInstance", processParams.get("processInstance"));
    if (isIssue) {
      cont.put("parentObjInfo", getIssueParentObjInfo("issue", companyKey, issueObjKey, rb));
    }

    TMWMUtil.setResourceBundle(cont, rb);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, language);
    TMWMUtil.setFormSetting(cont, new FormSetting<>());
    cont.put("WorkSheet", workSheet);
    cont.put("isWorkSheet", true);

    cont.put("toDo", toDo);
    // Languages other than Taiwan and China get a separating space in the template.
    cont.put(
        "space", !language.isTaiwan() && !language.isChina() ? " " : "");
    String value1 = rb.getString("wm.label.mars_issue");
    String value2 = workSheet.getWorkSheetBase().getWorkSheetName();
    String value3 = toDo.getSummary();
    String value4 = (String) processParams.get("CurrentState");
    String todoSubject = ToDoSubjectUtil.getToDoSubject(rb, value1, value2, value3, value4, false);

    JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issueObjKey, company);
    cont.put("SignatureRecords", signatureRecords);
    // put biaCustomizedTitle
    putBiaTitle(cont, company, rb);
    String message = writeTemplateToString("mail/to_do.worksheet_issue.wm", cont);
    if (isCounterSign) {
      todoSubject = ToDoSubjectUtil.getToDoSubject(rb, value1, value2, value3, value4, false, true);
      // Nothing in this method puts "link" into the context. Any value here is already in the
      // context after the first render. The fallback worksheet link is added only when that value
      // is missing or blank.
      String link = Objects.toString(cont.get("link"), null);
      if (link == null || link.isBlank()) {
        String workSheetTodoLink =
            "ws_edit_issue_todo&objKey="
                + counterSignObj.get("objKey")
                + "&proj_obj_key="
                + workSheet.getWorkSheetObjKey()
                + "&isCounterSign=true";
        cont.put("workSheetTodoLink", workSheetTodoLink);
      }
      message = writeTemplateToString("mail/to_do.counter_sign.wm", cont);
    }
    message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

    String subject = computeEmailSubject(todoSubject, "Task Notification");

    try {
      // The template is rendered and the subject built even when needToSendToDo is false. Only the
      // send itself is skipped. An empty recipient string also skips the send without error.
      if (needToSendToDo && emailTo.length() > 0) {
        // Recipients go only in Bcc with an empty To, so no receiver sees the other addresses.
        MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailTo);
        log.info(
            "email worksheet issue todo notification, to => {}, cc => {}, bcc => {}, from => {}, subject => {}",
            receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(),
            receiverInfo.getAppendedBcc(), _app.getSystemEmailID(), subject);
        // Only the subject is converted here, because the message was already wrapped by
        // prepareHTMLMailMessage.
        Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo,
            StringUtil.toHTMLAscii(subject), message);
        log.info("email sent");
      }
    } catch (Exception e) {
      log.warn("Notifier failed to email ToDo due to ", e);
      throw new ServerException("Notifier failed to email ToDo");
    }

  }

	public void computeWorkSheetTaskFlowStateByOwner(
			Company company,
			WorkSheet workSheet,
			int objKey,
			int udaSet,
			boolean toNotifyProjOwner,
			boolean toNotifyOwner,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		int objType = AppUtil.convertUdaSetToObjType( udaSet );
		String email = "";
		
		// The project owner is reached only through this block, so it needs both toNotifyOwner and
		// an object type of 10. toNotifyProjOwner alone adds nobody.
		if( toNotifyOwner && 
			objType == 10 )
		{
			Issue issue = marsIF.getIssue( objKey );
			User user;
			if( issue != null )
			{
				user = userIF.getUserByUserKey( company, issue.getOwnerKey() );
				// Archived users are skipped here. The address added is getEmail() rather than an
				// active email, and it goes in even if it is empty. userKeys has no null guard
				// like emails does, so callers must pass a set.
				if( user != null && 
					!user.isArchived() )
				{
					email = user.getEmail();
					
					if( emails != null )
					{
						emails.add( email );
					}
					
					userKeys.add( user.getUserKey() );
				}
				
				if( toNotifyProjOwner )
				{
					user = userIF.getUserByUserKey( 
							company, 
							workSheet.getWorkSheetBase().getWorkSheetOwnerKey() );
					if( user != null &&
						!user.isArchived() )
					{
						email = user.getEmail();
						
						if( emails != null )
						{
							emails.add( email );
						}
						
						userKeys.add( user.getUserKey() );
					}
				}
			}
		}
	}
	
	public void computeWorkSheetEmailToList(
			Company company, 
			WorkSheet workSheet, 
			User user, 
			String emailTo, 
			String extraEmailList,
			boolean workerToSelfOnly,
			List<String> ownerEmailsList,
			boolean isFlowEnable,
			Set<String> emails, 
			Set<Integer> userKeys ) throws ServerException{
		boolean toMgmtTeam = emailToContains( 
				emailTo, 
				String.valueOf( 0 ) );
		boolean toWorkTeam = emailToContains( 
				emailTo, 
				String.valueOf( 1 ) );
		boolean toOwner = emailToContains( 
				emailTo, 
				String.valueOf( 2 ) );
		boolean toObjOwner = emailToContains( 
				emailTo, 
				"i" );
		boolean toSelf = emailToContains( 
				emailTo, 
				String.valueOf( 4 ) );
		User owner = null;
		UserProjRole upr = null;

		if( workSheet != null ){
			if( user != null ){
				upr = workSheetIF.computeUserWorkSheetRole( workSheet, user );
				// The && binds tighter than ||. A null role always throws. A role that cannot
				// browse throws only when isFlowEnable is false. After this check, upr is never
				// null.
				if( upr == null ||
					!upr.canBrowse() &&
					!isFlowEnable ){
					throw new ServerException( String.format( "user %d no longer has permission in worksheet %d", user.getUserKey(), workSheet.getWorkSheetObjKey() ) );
				}
				// With workerToSelfOnly, a non-manager can reach only themself. Team, owner and
				// object-owner flags are cleared and the extra list is dropped. The self flag is
				// left as it is.
				if( !upr.canManage() &&
					workerToSelfOnly ){
					toMgmtTeam = false;
					toWorkTeam = false;
					toOwner = false;
					toObjOwner = false;
					extraEmailList = null;
				}
			}
			
			// Throughout this class, userKeys records every user selected, but emails gets only
			// active addresses. A user without one is still counted by key.
			if( toOwner ){
				owner = userIF.getUserByUserKey(  
						company, 
						workSheet.getWorkSheetBase().getWorkSheetOwnerKey() );
				
				if( owner.hasActiveEmail() ){
					emails.add( owner.getActiveEmail() );
				}
				
				userKeys.add( owner.getUserKey() );
			}
		
			if( toMgmtTeam ){
				List<User> users = workSheet.getProjTeam().getUsersByPRole( "m" );
				
				for( User u : users ){
					if( u.hasActiveEmail() ){
						emails.add( u.getActiveEmail() );
					}
					
					userKeys.add( u.getUserKey() );
				}
			}
		
			if( toWorkTeam ){
				List<User> users = workSheet.getProjTeam().getUsersByPRole( "w" );
				
				for( User u : users ){
					if( u.hasActiveEmail() ){
						emails.add( u.getActiveEmail() );
					}
					
					userKeys.add( u.getUserKey() );
				}
			}
			if( toObjOwner ){
				for( String ownerEmail : ownerEmailsList ){
					// Each owner address is trimmed in place inside the condition. Null or blank
					// entries are skipped.
					if( ownerEmail != null &&
						( ownerEmail = ownerEmail.trim() ).length() > 0 ){
						emails.add( ownerEmail );
					}
				}
			}
		}
		
		// The self flag is honoured even when workSheet is null. Every other flag in this method
		// needs a worksheet.
		if( toSelf &&
			user != null ){
			if( user.hasActiveEmail() ){
				emails.add( user.getActiveEmail() );
			}
			
			userKeys.add( user.getUserKey() );
		}
		
		// Entries are split on commas and only empty ones are dropped. Nothing is trimmed, so
		// "a@x,,b@y" gives two entries and "a@x, b@y" keeps the space before b@y.
		if( extraEmailList != null ){
			emails.addAll( Arrays.stream( extraEmailList.split( "," ) ).filter( e -> !e.isEmpty() ).collect( Collectors.toList() ) );
		}
	}
	
	public void computeWorkSheetTaskFlowEmailTo(
			Company company, 
			WorkSheet workSheet,
			String emailToOrgObjKeys,
			int processInstanceKey, 
			int objKey, 
			int udaSet, 
			String emailTo,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		User user;
		boolean toNotifyOwner = emailToContains( 
				emailTo, 
				"i" );
		boolean toNotifyProjOwner = emailToContains( 
				emailTo, 
				"e" );
		boolean toNotifyOrgSupervisor = emailToContains( 
				emailTo, 
				"o" );
		boolean toNotifyStateStarter = emailToContains( 
				emailTo, 
				"j" );
		boolean toNotifyAllExecutor = emailToContains( 
				emailTo, 
				"n" );
		boolean toNotifyOrgMember = emailToContains( 
				emailTo, 
				"q" );
		boolean toNotifyDocAdmin = emailToContains( 
				emailTo, 
				"z" );
		boolean toIssueManager = emailToContains( 
				emailTo, 
				"7" );
		boolean toIssueManagerDirector = emailToContains( 
				emailTo, 
				"8" );
		boolean toObjOwnerDirector = emailToContains( 
				emailTo, 
				"a" );
		boolean toRelatedProjectItemOwner = emailToContains( 
				emailTo, 
				"v" );
		
		if( toNotifyOwner || 
			toNotifyProjOwner ){
			computeWorkSheetTaskFlowStateByOwner( 
					company, 
					workSheet, 
					objKey, 
					udaSet, 
					toNotifyProjOwner, 
					toNotifyOwner, 
					emails, 
					userKeys );
		}
		
		if( toNotifyOrgSupervisor ){
			computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg( 
					company, 
					emailToOrgObjKeys,
					emails, 
					userKeys );
		}
		
		if( toNotifyAllExecutor ||
			toNotifyStateStarter ){
			computeChangeTaskFlowStateExecutor( 
					company, 
					processInstanceKey, 
					toNotifyAllExecutor, 
					toNotifyStateStarter, 
					emails, 
					userKeys );
		}
		
		// Every issue-based flag below is evaluated only when udaSet is 103.
		if( udaSet == 103 ){
			Issue issue = marsIF.getIssue( objKey );
			
			if( toIssueManager ){
				user = userIF.getUserByUserKey( company, issue.getManagerKey() );
				
				if( user != null ){
					if( user.hasActiveEmail() ){
						emails.add( user.getActiveEmail() );
					}
					
					userKeys.add( user.getUserKey() );
				}
			}
			
			if( toIssueManagerDirector ){
				addUserSupervisorsMailToEmailList( 
						company, 
						issue.getManagerKey(),
						emails, 
						userKeys );
			}
			
			if( toObjOwnerDirector ){
				addUserSupervisorsMailToEmailList( 
						company, 
						issue.getOwnerKey(),
						emails, 
						userKeys );
			}
			
			if( toRelatedProjectItemOwner ){
				User owner = null;
				int ownerKey = 0;
				
				// A root object key of zero or less means the manager is used. Otherwise the
				// parent object's owner is used. A resulting key of zero or less adds nobody.
				if( issue.getRootObjKey() <= 0 ){
					ownerKey = issue.getManagerKey();
				}
				else{
					ownerKey = issue.getParentObjOwnerKey();
				}
				
				if( ownerKey > 0 ){
					owner = userIF.getUserByUserKey( company, ownerKey );
					
					if( owner != null ){
						if( owner.hasActiveEmail() ){
							emails.add( owner.getActiveEmail() );
						}
						
						userKeys.add( owner.getUserKey() );
					}
				}
			}
		}
		
		if( toNotifyOrgMember ){
			computeChangeTaskFlowStateByMemberOfOrg( 
					company, 
					emailToOrgObjKeys, 
					emails, 
					userKeys );
		}
		
		if( toNotifyDocAdmin ){
			computeChangeTaskFlowStateByDocAdmin( 
					company, 
					emails, 
					userKeys );
		}
	}
	
	public void computeWorkSheetTaskFlowChangeEmail(
			Company company, 
			WorkSheet workSheet,
			int objKey, 
			int udaSet, 
			StateInstance stateInstance,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		// A null state adds no recipients and leaves both sets unchanged.
		if( stateInstance == null ){
			return;
		}
		
		User user;
		Issue issue = null;
		
		if( udaSet == 103 ){
			issue = marsIF.getIssue( objKey );
		}
		
		if( stateInstance.toNotifyProjManagers() ||
			stateInstance.toNotifyProjWorkers() ||
			stateInstance.toNotifyProjBrowsers() ){
			computeChangeTaskFlowStateForProjectTeam( 
					company, 
					workSheet.getWorkSheetObjKey(), 
					stateInstance, 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyOwner() ||
			stateInstance.toNotifyProjOwner() ){
			computeWorkSheetTaskFlowStateByOwner( 
					company, 
					workSheet, 
					objKey, 
					udaSet, 
					stateInstance.toNotifyProjOwner(), 
					stateInstance.toNotifyOwner(), 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyOrgSupervisor() ){
			computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg( 
					company, 
					stateInstance.getOrgObjKeysForOrgSupervisors(), 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyStateStarter() ||
			stateInstance.toNotifyAllExecutor() ){
			computeChangeTaskFlowStateExecutor( 
					company, 
					stateInstance.getProcessInstanceKey(), 
					stateInstance.toNotifyAllExecutor(), 
					stateInstance.toNotifyStateStarter(), 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyManager() &&
			issue != null ){
			user = userIF.getUserByUserKey( company, issue.getManagerKey() );
			
			if( user != null ){
				if( user.hasActiveEmail() ){
					emails.add( user.getActiveEmail() );
				}
				
				userKeys.add( user.getUserKey() );
			}
		}
		
		if( stateInstance.toNotifyManagerSupervisor() &&
			issue != null ){
			addUserSupervisorsMailToEmailList( 
					company, 
					issue.getManagerKey(),
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyOwnerSupervisor() &&
			issue != null ){
			addUserSupervisorsMailToEmailList( 
					company, 
					issue.getOwnerKey(),
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyRelatedProjectItemOwner() &&
			issue != null ){
			User owner = null;
			// This chooses the related owner with isProjIssue, not the root-key test used in
			// computeWorkSheetTaskFlowEmailTo.
			int ownerKey = issue.getManagerKey();
			
			if( issue.isProjIssue() ){
				ownerKey = issue.getParentObjOwnerKey();
			}
			
			if( ownerKey > 0 ){
				owner = userIF.getUserByUserKey( company, ownerKey );
				
				if( owner != null ){
					if( owner.hasActiveEmail() ){
						emails.add( owner.getActiveEmail() );
					}
					
					userKeys.add( owner.getUserKey() );
				}
			}
		}
		
		// The org member and doc admin choices are read from the state's emailTo string, not from
		// StateInstance flags like the checks above.
		boolean toNotifyOrgMember = emailToContains( 
				stateInstance.getEmailTo(), 
				"q" );
		boolean toNotifyDocAdmin = emailToContains( 
				stateInstance.getEmailTo(), 
				"z" );
		
		if( toNotifyOrgMember ){
			computeChangeTaskFlowStateByMemberOfOrg( 
					company, 
					stateInstance.getOrgObjKeysForOrgMembers(), 
					emails, 
					userKeys );
		}

		if( toNotifyDocAdmin ){
			computeChangeTaskFlowStateByDocAdmin( 
					company, 
					emails, 
					userKeys );
		}
	}
	
	public void computeWorkSheetTaskFlowStateForProjectTeam(
			WorkSheet workSheet,
			StateInstance stateInstance,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		ProjTeam projTeam = workSheet.getProjTeam();
		
		if( stateInstance.toNotifyProjManagers() ){
			// Only team members whose org key, as a string, appears in the comma-separated list
			// are kept. A member with the right role but an unlisted org is skipped.
			Set<String> orgObjKeysForProjMgrs = new HashSet<>( 
					CtuUtil.makeTokens( stateInstance.getOrgObjKeysForProjMgrs(), "," ) );
			
			projTeam.getUsersByPRole( "m" ).stream().filter( ( u )->{
				return orgObjKeysForProjMgrs.contains( String.valueOf( u.getOrgKey() ) );
			} ).forEach( ( u )->{
				if(  u.hasActiveEmail() ){
					emails.add( u.getActiveEmail() );
				}
				
				userKeys.add( u.getUserKey() );
			} );
		}
		
		if( stateInstance.toNotifyProjWorkers() ){
			Set<String> orgObjKeysForProjWorkers = new HashSet<>( 
					CtuUtil.makeTokens( stateInstance.getOrgObjKeysForProjWorkers(), "," ) );
			
			projTeam.getUsersByPRole( "w" ).stream().filter( ( u )->{
				return orgObjKeysForProjWorkers.contains( String.valueOf( u.getOrgKey() ) );
			} ).forEach( ( u )->{
				if(  u.hasActiveEmail() ){
					emails.add( u.getActiveEmail() );
				}
				
				userKeys.add( u.getUserKey() );
			} );
		}
		
		if( stateInstance.toNotifyProjBrowsers() ){
			Set<String> orgObjKeysForProjBrowsersList = new HashSet<>( 
					CtuUtil.makeTokens( stateInstance.getOrgObjKeysForProjBrowsers(), "," ) );
			
			projTeam.getUsersByPRole( "b" ).stream().filter( ( u )->{
				return orgObjKeysForProjBrowsersList.contains( String.valueOf( u.getOrgKey() ) );
			} ).forEach( ( u )->{
				if(  u.hasActiveEmail() ){
					emails.add( u.getActiveEmail() );
				}
				
				userKeys.add( u.getUserKey() );
			} );
		}
	}
	
	@Override
	public void computeWorkSheetEmailToLists(
			Company company, 
			WorkSheet workSheet, 
			User user, 
			String emailTo, 
			String extraEmailList,
			int objKey,
			int udaSet,
			int processInstanceKey,
			StateInstance stateInstance,
			boolean isFlowEnable,
			Set<String> emails, 
			Set<Integer> userKeys ) throws ServerException{
		List<String> ownerEmailsList = new ArrayList<>();
		
		if( workSheet != null &&
			workSheet.getWorkSheetBase().isTaskFlowEnabledFlag() &&
			udaSet == 103 ){
			HashSet<String> e = new HashSet<>();
			
			// Owner addresses go into a separate set and reach emails only through
			// ownerEmailsList, when emailTo carries "i". The owner's user key still goes straight
			// into userKeys, with or without that flag.
			computeWorkSheetTaskFlowStateByOwner( company, workSheet, objKey, udaSet, false, true, e, userKeys );
			ownerEmailsList = new ArrayList<>( e );
		}
		
		// The ",4" suffix always switches on the self flag, so the acting user is always a
		// recipient when one is given. For example, "0,1" becomes "0,1,4". The suffix goes only
		// into this call; the task flow pass below still reads the unchanged emailTo.
		computeWorkSheetEmailToList( 
				company, 
				workSheet, 
				user, 
				emailTo + ",4", 
				extraEmailList,
				false,
				ownerEmailsList,
				isFlowEnable,
				emails, 
				userKeys );
		// The same emailTo is parsed again with a different set of flags, so "i" is acted on both
		// here and above. Repeats collapse because both targets are sets. The org keys argument is
		// fixed at "0".
		computeWorkSheetTaskFlowEmailTo(
				company,
				workSheet,
				"0",
				processInstanceKey,
				objKey,
				udaSet,
				emailTo,
				emails,
				userKeys );
		
		if( stateInstance != null ){
			computeWorkSheetTaskFlowChangeEmail(
					company, 
					workSheet, 
					objKey, 
					udaSet, 
					stateInstance, 
					emails, 
					userKeys );
		}
	}
	
	public void emailToWorkSheetTaskflowChange(
			User user,
			Company company, 
			WorkSheet workSheet,
			int objKey, 
			int udaSet, 
			StateInstance stateInstance,
			String emailTo,
			String extraEmailList,
			String subject,
			String emailContents,
			boolean isFlowEnable, 
			ToDo todo,
			String processReply) throws ServerException{
		HashSet<String> emails = new HashSet<>();
		HashSet<Integer> userKeys = new HashSet<>();
		
		// stateInstance is dereferenced here and below, so this method needs a non-null state even
		// though the compute methods allow null.
		computeWorkSheetEmailToLists( 
				company, 
				workSheet, 
				user, 
				emailTo,
				extraEmailList,
				objKey,
				udaSet,
				stateInstance.getProcessInstanceKey(),
				stateInstance,
				isFlowEnable,
				emails, 
				userKeys );
		log.info("[stateInstance.getEmailTo()] : [{}]",stateInstance.getEmailTo());
		log.info("[emailToWorkSheetTaskflowChange-emailToList] : [{}]",emails);
		// Recipients are computed and logged for every udaSet, but mail goes out only for 103.
		if( udaSet == 103 ){
			// HashSet order is unspecified, so the order of addresses in the joined list can vary
			// between calls.
			String emailToList = String.join(",", emails);
			this.emailToWorkSheetIssueflowChange(
					user, company, objKey, stateInstance, emailToList, subject, emailContents);
		}
	}


	public void emailToWorkSheetIssueflowChange(
			User user,
			Company company,
			int issueObjKey,
			StateInstance stateInstance,
			String emailToList,
			String subject,
			String emailContents) throws ServerException{
		// An empty or blank list returns before any lookup, and no mail is sent.
		if( emailToList == null || emailToList.trim().length() == 0 ){
			log.warn("not send mail , emailToWorkSheetIssueflowChange emailToList == null");
			return;
		}
		Issue issue = workSheetIssueIF.getWorkSheetIssue( issueObjKey );
		Context cont = _wm.getContext();
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb = null;
		// The user's bundle takes priority, and the company bundle is used when there is no user.
		if( user != null ){
			rb = user.getResourceBundle();
		}else{
			rb = company.getResourceBundle();
		}
		// A blank subject is replaced with one built from the issue and the chosen resource
		// bundle.
		if(subject==null||subject.trim().isEmpty()){
			subject = new ToDoSubjectUtil().getIssueTaskFlowChangeSubject(issue,rb);
		}
		cont.put( "Application", _app );
		cont.put( "AppConstants", _appConstants );
		cont.put( "AppUtil", _appUtil );
		cont.put("WMHelper", wmHelper);
		// HTTP host name.
		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		// HTTPS host name.
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);		
		
		TMWMUtil.setUser( cont, user );
		TMWMUtil.setResourceBundle( cont, rb );
		TMWMUtil.setCompany( cont, company );
		TMWMUtil.setLanguage( cont, language );
		FormSetting fs = new FormSetting();
		TMWMUtil.setFormSetting( cont, fs );
		cont.put("emailContents",  emailContents);
		cont.put("issue", issue);
		JSONArray signatureRecords = this.taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(),company);
		cont.put("SignatureRecords", signatureRecords);

		String noticTitle;
		subject=this.computeEmailSubject(subject,"Issue Notification");
		noticTitle = (String)subject;
		cont.put("issueAssignedNoticeTitle", noticTitle);
		putBiaTitle(cont, company, rb);
		String message = null;
		message = writeTemplateToString("mail/worksheet_issue_flow_change.wm", cont);
		String from = _app.getSystemEmailID();
		message = prepareHTMLMailMessage(message, rb, from);
		MailRecipientInfo receiverInfo = new MailRecipientInfo("",null,emailToList);
		log.info("email worksheet issue flow change notification, to => {} ; cc => {} ; bcc => {} ; from => {} with subject => {}", receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from, subject);
		// Any send failure is logged with its cause and rethrown as a ServerException that carries
		// only a message.
		try {
			// The subject goes through toHTMLAscii before sending, while the log above shows it
			// unconverted.
			Mailer.sendHtmlMail(from,"",receiverInfo,StringUtil.toHTMLAscii(subject), message);
		}catch (Exception e){
			log.warn("[emailToList] : "+ emailToList);
			log.warn("Notifier failed to email To worksheet Issue flow Change ", e);
			throw new ServerException( "Notifier failed to email To worksheet Issue flow Change ");
		}
	}
	

	private MailAttributes makeWorksheetIssueAssignMailContent( 
			Company company, 
			User user, 
			WorkSheet workSheet,
			Issue issue,
			CtuResourceBundle rb,
			String emailToMapKey) throws InvalidLicenseServerException, ServerException{
		String fromEmailAddress = _app.getSystemEmailID();
		
		// The sender is the system address unless the user has an active email.
		if( user.hasActiveEmail() ){
			fromEmailAddress = user.getActiveEmail();
		}
		
		MailAttributes mailAttributes = new MailAttributes( 
				user.getUserName(), 
				fromEmailAddress );
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		// HTTP host name.
		String http = computeHttpUrl(domain);
		
		// HTTPS host name.
		String https = computeHttpsUrl(domain);
		
		Context cont = _wm.getContext();
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("LicenseKey", _licenseKey);
		
		cont.put("workSheet", workSheet);
		cont.put("issue", issue);
		cont.put("emailToMapKey", emailToMapKey);
		
		// emailToMapKey fills the format placeholder of both resource strings.
		String subject = String.format( rb.getString( "wm.label.mail_mars_issue_assigned_notice_title" ), emailToMapKey );
		cont.put("noticeTitle", subject);
		
		String desc = String.format( rb.getString( "wm.label.mail_mars_issue_assigned_notice_desc" ), emailToMapKey );
		cont.put("noticeDesc", desc);
		
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setResourceBundle( cont, rb );
		// An "FS" entry already in the context is kept, and a fresh FormSetting is added only when
		// none exists.
		if( !cont.containsKey("FS") ){
			TMWMUtil.setFormSetting(cont, new FormSetting());
		}
		// The mail subject is the notice title and the issue summary joined by a colon, as in
		// "title:summary".
		String mailSubject = String.format( "%s:%s", subject, issue.getSummary() );
		log.info("getParentObjType: "+issue.getParentObjType());
		
		putBiaTitle(cont, company, rb);
		
		mailAttributes.setHtmlContent( writeTemplateToString( "mail/worksheet_issue_assign_notice.wm", cont ) );
		mailAttributes.setSubject(mailSubject);
		
		return mailAttributes;
	}

  /**
   * 寄信至客服信箱；未設定客服信箱時改用系統信箱
   */
  @Override
  public void emailCustomerService(String subject, String message) {

    try {
      // The same address is both sender and recipient.
      String from = _app.getCustomerServiceEmail() != null ? _app.getCustomerServiceEmail() : _app.getSystemEmailID();
      MailRecipientInfo receiverInfo = new MailRecipientInfo(from, null, null);

      // The subject is MIME B-encoded as UTF-8 first, so non-ASCII text survives the mail header.
      Mailer.sendHtmlMail(from, "System Admin", receiverInfo, StringUtil.toHTMLAscii(MimeUtility.encodeWord(subject, "UTF-8", "B")),
          StringUtil.toHTMLAscii(message));
    } catch (Exception e) {
      // Every failure, including a missing address or an encoding error, ends here with only a
      // fixed message. The exception is not logged and the caller is never told.
      log.error("fail to email customer service");
    }
  }

  /**
   * An empty list gives an empty array. Emails are put as returned by getEmails, without
   * reformatting.
   */
  public JSONArray createContactJSON(List<Contact> contacts) {

    JSONArray output = new JSONArray();
    for (Contact c : contacts) {
      JSONObject con = new JSONObject();
      con.put("name", c.getContactName());
      con.put("key", c.getContactKey());
      con.put("emails", c.getEmails());

      output.put(con);
    }
    return output;
  }

  /**
   * 取得 mail 選單資料
   * {"departments": jsonarray, 
   * "vendors": jsonarray, 
   * "customers": jsonarray, 
   * "systemContacts": [{"name":..., "key":..., "emails":...}], 
   * "userContacts": [{"name":..., "key":..., "emails":...}]
   * }
   */
  @Override
  public JSONObject getEmailSelectionList(Company company, User currentUser, boolean showAll) throws ServerException {

    // 1. 取得所有未停用的用戶
    // 如果 showAll 為 true，則顯示所有；否則只取有 Email 的用戶
    List<UserBrief> allUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey()).stream()
        .filter(u -> !u.isSuspended())
        .filter(u -> showAll || (u.getEmail() != null && !u.getEmail().isEmpty()))
        // 使用 UserIF 提供的預設比較器進行排序
        .sorted(userIF.getDefaultUserComparator())
        .collect(Collectors.toList());

    // 2. 建立 Map <OrgKey, List<UserBrief>> 進行分組對應
    Map<Integer, List<UserBrief>> users = new HashMap<>();
    // allUsers is already sorted, so each org's list keeps the default user order.
    for (UserBrief u : allUsers) {
      // computeIfAbsent 會在 key 不存在時建立新的 List，確保後續 add 不會發生 NPE
      users.computeIfAbsent(u.getOrgKey(), k -> new ArrayList<>()).add(u);
    }

    // 3. 取得各類型單位資料
    List departments = organizationIF.getDepartments(company.getCompanyKey());
    List vendors = organizationIF.getVendors(company.getCompanyKey());
    List customers = organizationIF.getCustomers(company.getCompanyKey());

    // 4. 使用 OrgTreeNodeHelper 建立含人員資料的層級樹狀結構
    JSONObject selectionList = new JSONObject();
    // All three trees share the same users map keyed by org key.
    selectionList.put("departments", OrgTreeNodeHelper.createOrgTree(departments, 0, users));
    selectionList.put("vendors", OrgTreeNodeHelper.createOrgTree(vendors, 0, users));
    selectionList.put("customers", OrgTreeNodeHelper.createOrgTree(customers, 0, users));

    // 5. 取得聯絡人資料
    List<Contact> systemContacts = this.userIF.getUserContactList(company, true, null);
    List<Contact> userContacts = this.userIF.getUserContactList(company, false, currentUser);

    selectionList.put("systemContacts", createContactJSON(systemContacts));
    selectionList.put("userContacts", createContactJSON(userContacts));

    return selectionList;
  }

  /**
   * Returns an empty string for any type other than "issue" or "task", for an empty WBS location,
   * and for any exception, including a null issue or task. Callers never see an exception from
   * here.
   */
  private String getIssueParentObjInfo(String objType, int companyKey, int objKey, CtuResourceBundle rb) {
    String parentObjInfo = "";
    try {
      switch (objType) {
        case "issue": {
          Issue issue = marsIF.getIssue(objKey);
          String issueWBSLocation = issue.getWBSLocation();
          if (issueWBSLocation != null && issueWBSLocation.length() > 0) {
            parentObjInfo = issueWBSLocation;
            // Only issue locations get the placeholder replaced with the localized label. Task
            // locations are returned as stored.
            if (parentObjInfo.contains("cross_proj_doc_holder")) {
              parentObjInfo = parentObjInfo.replace("cross_proj_doc_holder", rb.getString("wm.label.doc_base"));

            }
          }
          break;
        }
        case "task": {
          TaskBase taskBase = taskIF.getTaskBase(companyKey, objKey);
          String taskBaseWBSLocation = taskBase.getWBSLocation();
          if (taskBaseWBSLocation != null && taskBaseWBSLocation.length() > 0) {
            parentObjInfo = taskBaseWBSLocation;
          }
          break;
        }
        default:
          break;
      }
    } catch (Exception e) {
      log.error("fail to getIssueParentObjInfo: ", e);
    }
    return parentObjInfo;
  }

  /**
   * 添加「寄件者資訊」、「不回覆」以及在系統中檢視 Issue 的連結
   * 
   * @param projectOrWorkSheet
   *          判斷字串 "project" or "worksheet"
   */
  private String addEmailSenderInformationAndViewIssueInSystemLink(User emailSender, String emailSubject, String projectOrWorkSheet, Context cont, Company company,
      Issue issue) {

    // All labels come from the sender's resource bundle, so the text follows the sender's
    // language.
    CtuResourceBundle rb = emailSender.getResourceBundle();
    String sentFromUserName = rb.getString("email.information.sentFromUserName");
    String sentFromUserEmail = rb.getString("email.information.sentFromUserEmail");
    String doNotReply = rb.getString("email.information.doNotReply");
    String viewIssueInSystem = rb.getString("email.information.viewIssueInSystem");

    String userName = emailSender.getUserName();
    String userActiveEmail = emailSender.getActiveEmail();

    StringBuilder sb = new StringBuilder();

    // A null user name is rendered as the text "null" because escapeHtml goes through
    // String.valueOf.
    sb.append(sentFromUserName).append("  ").append(escapeHtml(userName)).append("<br>");
    if (userActiveEmail != null) {
      // URLEncoder turns spaces into "+", which mail clients show literally in a mailto subject,
      // so they become %20. A literal "+" in the subject is already encoded as %2B, so only spaces
      // are affected: "a b" becomes "a+b" and then "a%20b".
      String mailSubject = URLEncoder.encode("【Re】：" + emailSubject, StandardCharsets.UTF_8).replace("+", "%20");
      // URL-encoded text holds only letters, digits, "%", ".", "-", "*" and "_", so escaping
      // mailSubject here leaves it unchanged.
      userActiveEmail = String.format("""
          <a href="mailto:%s?subject=%s">
            %s
          </a>""", escapeHtml(userActiveEmail), escapeHtml(mailSubject), escapeHtml(userActiveEmail));
      sb.append(sentFromUserEmail).append("  ").append(userActiveEmail).append("<br>");
    }
    sb.append(doNotReply).append("<br>").append("<hr>").append("<br>"); // 分隔線區分主要信件文字內容

    // If projectOrWorkSheet is neither "project" nor "worksheet", the link stays empty and the
    // anchor gets href="". The context must hold "HTTPS" in either case, or toString throws.
    StringBuilder linkBuilder = new StringBuilder();
    if (projectOrWorkSheet.equals("project")) {
      linkBuilder.append(cont.get("HTTPS").toString());
      // The project link passes the company key as pkey, and the worksheet link passes it as
      // wsaKey.
      linkBuilder.append(String.format("/%s?cmd=%s&pkey=%d&objKey=%d", "view", "mars_checkout_issue_detail", company.getCompanyKey(), issue.getIssueObjKey()));
    } else if (projectOrWorkSheet.equals("worksheet")) {
      linkBuilder.append(cont.get("HTTPS").toString());
      linkBuilder.append(String.format("/%s?cmd=%s&wsaKey=%d&objKey=%d", "view", "ws_view_issue_detail", company.getCompanyKey(), issue.getIssueObjKey()));

    }

    sb.append(String.format("""
        <a href="%s" target="_blank">%s 【%s】</a>
        """, linkBuilder, viewIssueInSystem, escapeHtml(issue.getIssueType())));
    return sb.toString();
  }

  /**
   * Escapes both quote kinds, so the result can sit inside single- or double-quoted attribute
   * values. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null becomes "null".
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder out = new StringBuilder(s.length());
    for (char ch : s.toCharArray()) {
      switch (ch) {
        case '&' -> out.append("&amp;");
        case '<' -> out.append("&lt;");
        case '>' -> out.append("&gt;");
        case '"' -> out.append("&quot;");
        case '\'' -> out.append("&#39;");
        default -> out.append(ch);
      }
    }
    return out.toString();
  }

  /**
   * 依狀態設定，從專案取得負責人、管理者、作業成員、瀏覽者 的 email 及 key
   */
  @Override
  public void computeChangeTaskFlowStateOfProjectTeamRole(Company company, int projectKey, StateInstance stateInstance, Set<String> emails, Set<Integer> userKeys) throws ServerException {

    // emails and userKeys are filled in place and never cleared here, so the caller may pass sets
    // that already hold entries.
    ProjTeam projTeam = projectIF.getProjTeam(company, projectKey);

    // 負責人、管理者、作業成員、瀏覽者 依序對應角色代碼 e、m、w、b
    boolean[] notify = { stateInstance.toNotifyProjOwner(), stateInstance.toNotifyProjManagers(), stateInstance.toNotifyProjWorkers(), stateInstance.toNotifyProjBrowsers() };
    List<String> tags = List.of("e", "m", "w", "b");
    for (int i = 0; i < tags.size(); i++) {
      if (notify[i]) {
        for (User user : projTeam.getUsersByPRole(tags.get(i))) {
          // userKeys still receives users with no active email. Both collections are sets, so a
          // user holding several roles is added once.
          if (user.hasActiveEmail()) {
            emails.add(user.getActiveEmail());
          }
          userKeys.add(user.getUserKey());
        }
      }
    }

  }

  /**
   * The message is built only when debug is enabled. It includes the full body and every recipient
   * list.
   */
  private void mailDebugLog(MailRecipientInfo recipientInfo, String logInfo, String from, String subject, String message) {
    if (log.isDebugEnabled()) {
      log.debug(new StringBuilder()
          .append(logInfo)
          .append("\nto (收件者) => ").append(recipientInfo.getAppendedTo())
          .append("\ncc (副本) => ").append(recipientInfo.getAppendedCc())
          .append("\nbcc (密件副本) => ").append(recipientInfo.getAppendedBcc())
          .append("\nfrom =>").append(from)
          .append("\nsubject => ").append(subject)
          .append("\nbody => ").append(message)
          .toString());
    }
  }

    /**
 * Spring service that builds and sends worksheet issue notification mails as HTML, with optional
 * attachments, embedded images and a generated Word copy of the issue.
 */

    @Override
    @Transactional
    public void emailWorksheetIssueNotifier(Company company, User user, Issue issue, WorkSheet workSheet, String memo,
            String mailTypeText, String emailTo, String extraEmailTo, String emailSubject, String emailContents,
            boolean containAttachmentFlag, String hiddenExtraEmailTo, boolean attachWordFile) throws ServerException {
        // The permission check runs on this context before any content, attachment or file is
        // prepared.
        Context cont = this.prepareBasicIssueEmailContext(company, user);

        //check worksheet issue email permission
        this.checkWorkSheetIssuePermission(cont, issue, workSheet);

        // The returned attribute list is needed later to collect the signature and image files.
        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put("emailContents", emailContents);
        cont.put("memo", memo);
        cont.put("workSheet", workSheet);

        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<File>();
        Map<String, String> fileNameMap = new HashMap<String, String>();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap,
                containAttachmentFlag);
        // The key is left out of the context when there are no attachments, rather than set to an
        // empty list.
        if (!issueAttachmentList.isEmpty()) {
            cont.put("issueAttachmentList", issueAttachmentList);
        }

        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo,
                extraEmailTo, hiddenExtraEmailTo);
        String subject = emailSubject;
        // A null or blank subject falls back to type, issue type and summary. For example,
        // "Report", "Bug" and "Login fails" give "Report:Bug/Login fails".
        if (subject == null || subject.trim().length() == 0) {
            subject = mailTypeText + ":" + issue.getIssueType() + "/" + issue.getSummary();
        }

        String message = "";
        String wordFileContent = "";
        Map<String, String> inlineImageData = new HashMap<String, String>();
        // A failure anywhere in the preview is only logged, so the mail still goes out with
        // whatever part of the message was built before the failure, possibly an empty string.
        try {
            message = addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "worksheet", cont,
                    company, issue);
            message = message + htmlNotifierMailContents(user, emailContents);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents,
                    inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        // The template context receives the subject before computeEmailSubject rewrites it, so the
        // two can differ.
        cont.put("subject", subject);
        subject = computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);

        File msDocFile = null;
        // If the Word file cannot be produced, the error is logged and the mail is sent without
        // it.
        if (attachWordFile) {
            try {
                Document doc = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                // A random UUID file name keeps concurrent mails from overwriting each other's
                // Word file. The name map below gives recipients the issue summary as the
                // attachment name instead.
                msDocFile = asposeLibraryIF.saveAsDOC(company, doc, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to save Word", e);
            }
        }

        String from = getSenderEmail(user);
        message = prepareHTMLMailMessage(message, user.getResourceBundle(), from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}",
                new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(),
                        receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", message);

        // The callback below needs an effectively final reference, and msDocFile is reassigned
        // above. This copy stays null when no Word file was made.
        final File deletedFile = msDocFile;
        try {
            // The plain send is used only when nothing at all is attached or embedded. Any
            // attachment, signature, image or inline image switches to the embedded send, which is
            // the only path that runs the cleanup callback.
            if (attachmentVector.isEmpty() && signatureFiles.size() <= 0 && imageFiles.size() <= 0 && inlineImageData.size() <= 0) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
                        StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                // temporary image and Word files are removed once the mail has been sent
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap,
                        signatureFiles, imageFiles, inlineImageData, () -> {
                            // Only the image files and the Word file are deleted here; the
                            // signature files are left in place.
                            for (File tempImageFile : imageFiles.values()) {
                                tempImageFile.delete();
                            }
                            if (deletedFile != null && deletedFile.exists()) {
                                if (deletedFile.delete()) {
                                    log.info("worksheet issue ms doc deleted {}", deletedFile.getPath());
                                }
                            }
                        });
            }

            // The notification is logged only after the send call returns without throwing.
            marsIF.addNotificationLog(user, issue, emailToList);

        } catch (Exception e) {
            log.error("Notifier failed to email WorkSheet Issue Notifier", e);
            // Every send failure, including one from the notification log, is rethrown as this
            // single ServerException and the original cause is only in the log.
            throw new ServerException("Notifier failed to email Issue Report or Suggestion "); //I18N
        }
    }

    /**
     * Same flow as emailWorksheetIssueNotifier, but the body uses the counter-sign response text.
     * The Word file is attached here too when attachWordFile is set.
     */
    @Override
    @Transactional
    public void emailWorksheetIssueNotifierWithCounterSignResponse(Company company, User user, Issue issue,
            WorkSheet workSheet, String memo, String mailTypeText, String emailTo, String extraEmailTo,
            String emailSubject, String emailContents, boolean containAttachmentFlag, String hiddenExtraEmailTo,
            boolean attachWordFile) throws ServerException {
        Context cont = this.prepareBasicIssueEmailContext(company, user);

        //check worksheet issue email permission
        this.checkWorkSheetIssuePermission(cont, issue, workSheet);

        List marsIssueAttrList = this.prepareBasicIssueEmailContext(cont, issue);
        cont.put("emailContents", emailContents);
        cont.put("memo", memo);
        cont.put("workSheet", workSheet);

        List issueAttachmentList = new ArrayList<>();
        Vector<File> attachmentVector = new Vector<File>();
        Map<String, String> fileNameMap = new HashMap<String, String>();
        this.prepareIssueAttachmentVector(company, issue, issueAttachmentList, attachmentVector, fileNameMap,
                containAttachmentFlag);
        if (!issueAttachmentList.isEmpty()) {
            cont.put("issueAttachmentList", issueAttachmentList);
        }

        String emailToList = this.computeMarsIssueChangedEmailEmailToList(company, user, issue, emailTo,
                extraEmailTo, hiddenExtraEmailTo);
        // The subject is always the type text plus summary, so "Report" and "Login fails" give
        // "Report:Login fails".
        String subject = mailTypeText + ":" + issue.getSummary();

        String message = "";
        Map<String, String> inlineImageData = new HashMap<String, String>();
        try {
            message = addEmailSenderInformationAndViewIssueInSystemLink(user, subject, "worksheet", cont,
                    company, issue);
            message = message + htmlCounterSignResponseMailBody(user, emailContents, issue);
            message = message + marsIF.prepareIssuePreviewForEmail(company, user, issue, emailContents,
                    inlineImageData);
        } catch (Exception e) {
            log.error("fail to prepare issue preview", e);
        }
        cont.put("subject", subject);
        subject = computeEmailSubject(subject, "Issue Report Notification");
        Map<String, File> signatureFiles = marsIF.prepareSignatureFile(company, issue, marsIssueAttrList);
        Map<String, File> imageFiles = marsIF.prepareImageFile(company, issue, marsIssueAttrList);

        File msDocFile = null;
        if (attachWordFile) {
            try {
                Document doc = asposeLibraryIF.printIssueToMSWord(company, user, issue);
                msDocFile = asposeLibraryIF.saveAsDOC(company, doc, UUID.randomUUID() + ".doc");
                fileNameMap.put(msDocFile.getName(), issue.getSummary() + ".doc");
                attachmentVector.add(msDocFile);
            } catch (Exception e) {
                log.error("Fail to save Word", e);
            }
        }

        String from = getSenderEmail(user);
        message = prepareHTMLMailMessage(message, user.getResourceBundle(), from);

        MailRecipientInfo receiverInfo = new MailRecipientInfo(null, null, emailToList);
        log.info("Email Issue Suggestion notification subject => {}", subject);
        log.info("Email Issue Suggestion notification, to => {} ; cc => {} ; bcc => {} ; from => {}",
                new Object[]{receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(),
                        receiverInfo.getAppendedBcc(), from});
        log.debug("mail message body => {}", message);

        final File deletedFile = msDocFile;
        try {
            if (attachmentVector.isEmpty() && signatureFiles.size() <= 0 && imageFiles.size() <= 0 && inlineImageData.size() <= 0) {
                Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
                        StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
            } else {
                // temporary image and Word files are removed once the mail has been sent
                Mailer.sendHtmlMailWithEmbeddedAttachments(from, user.getUserName(), receiverInfo, StringUtil.toHTMLAscii(subject),
                        StringUtil.toHTMLAscii(message), attachmentVector, fileNameMap,
                        signatureFiles, imageFiles, inlineImageData, () -> {
                            for (File tempImageFile : imageFiles.values()) {
                                tempImageFile.delete();
                            }
                            if (deletedFile != null && deletedFile.exists()) {
                                if (deletedFile.delete()) {
                                    log.info("worksheet issue without counterSign ms doc {} deleted", deletedFile.getPath());
                                }
                            }
                        });
            }

            marsIF.addNotificationLog(user, issue, emailToList);

        } catch (Exception e) {
            log.error("Notifier failed to email WorkSheet Issue Notifier", e);
            throw new ServerException("Notifier failed to email Issue Report or Suggestion "); //I18N
        }
    }
}
