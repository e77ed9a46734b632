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

    private WebMacro _wm;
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
            deleteAlarmInDB(alarmType, objKey);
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
                deleteAlarmInDB(alarmType, objKey);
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


}
