/*
 * Keeps per-virtual-host attribute maps inside servlet sessions, links a customer-server session
 * to the common server through short-lived numeric keys, and counts the sessions of logged-in
 * users per host, company and module to enforce floating-user limits. A request is treated as
 * common or customer by comparing its server name, ignoring case, with the configured common
 * server name. Sub-session maps live as session attributes keyed by vhostID, and logout clears
 * them on both linked sessions, invalidates the customer session and expires the session cookie.
 * Tracking managers sit in a static table shared by all instances. Admissions for one company are
 * serialised by a per-company lock that is created on demand and dropped once free.
 */
package com.fenmetia.framework.servlet;

import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.servlet.WebContext;

/**
 * <p>A utility class for supporting cross server redirection
 * on WebMacro based web application.</p>
 */

public class VirtualSession {

    private static final Logger _cat = LoggerFactory.getLogger(VirtualSession.class);

    public VirtualSession(String commonServerName,
                          int maxSessionLinkUIDLifeTime) {
        _commonServerName = commonServerName;
        _maxSessionLinkUIDLifeTime = maxSessionLinkUIDLifeTime;
        // The cache that holds link keys is built from the lifetime given here, and audit() below
        // asks it to sweep itself.
        _tempSessionKeeper = new TimestampedObjectCacheManager(_maxSessionLinkUIDLifeTime * 60, false);
        _lastAudited = System.currentTimeMillis();
    }

    /**
     * Throttles cache sweeps: a sweep runs only if at least 120000 ms (two minutes) have passed
     * since the last one. For example, last sweep at 1,000,000 and now 1,090,000 gives a 90,000 ms
     * gap, so it returns without sweeping.
     */
    private synchronized void audit() {
        long t = System.currentTimeMillis();
        if (t - _lastAudited < 120000) {
            //up to 2 minites delay, it is fine
            return;
        }
        _lastAudited = t;
        _tempSessionKeeper.audit();
    }


    private TimestampedObjectCacheManager _tempSessionKeeper;
    private long _lastAudited;
    private long _lastUid = 0;
    /**
     * Returns the current millisecond time unless that is not above the last value handed out, so
     * keys strictly increase. For example, with _lastUid 1000 and the clock still at 1000, it
     * returns 1001 and stores it; synchronized so two threads cannot get the same value.
     */
    private synchronized long genUid() {
        long t = System.currentTimeMillis();
        if (t <= _lastUid) {
            t = _lastUid + 1;   //in case two calls occured in the same milliseconds
        }
        _lastUid = t;
        return t;
    }


    private int _maxSessionLinkUIDLifeTime = 0;
    private String _commonServerName = "";

    public boolean isRequestForCommonServer(WebContext cont) {
        return cont.getRequest().getServerName().equalsIgnoreCase(_commonServerName);
    }

    public boolean isRequestForCustomerServer(WebContext cont) {
        return !cont.getRequest().getServerName().equalsIgnoreCase(_commonServerName);
    }

    /**
     * A session that has been invalidated throws IllegalStateException from isNew() under the
     * servlet API, so the call is a cheap probe for validity; its return value is ignored.
     */
    private boolean isNullOrInvalid(HttpSession session) {
        if (session == null) {
            return true;
        }
        try {
            session.isNew();
            return false;
        }
        catch (IllegalStateException e) {
            return true;
        }
    }


    /**
     * On the common server it returns "0" and stores nothing. On a customer server it stores the
     * caller's session in the timestamped cache under a fresh key and returns that key as a
     * string.
     */
    public String requestLinkToCommonServerSession(WebContext cont, String vhostID) {
        if (!isRequestForCustomerServer(cont)) {
            return "0";
        }

        HttpSession session = cont.getSession();
        long uid = this.genUid();
        String uidStr = Long.toString(uid);
        _tempSessionKeeper.put(uidStr, session);
        return uidStr;
    }

    private static final String COMMON_SERVER_SESSION = "_CommonSession";
    private static final String CUSTOMER_SERVER_SESSION = "_CustomerSession";



    /**
     * Only on a customer server, and only when the linked common session is missing or no longer
     * valid, it sweeps the link cache, clears a stale link attribute and registers a fresh link
     * key. It then makes sure the sub-session map for vhostID exists, on either kind of server.
     */
    public void updateSession(WebContext cont, String vhostID) throws IllegalStateException {
        HttpSession session = cont.getSession();
        Object linkedCommonServerSession = session.getAttribute(COMMON_SERVER_SESSION);
        _cat.debug("enter updateSession");
        if (isRequestForCustomerServer(cont)
                && (isNullOrInvalid((HttpSession)linkedCommonServerSession))) {
            this.audit();
            // A non-null attribute here means the link existed but its session has been
            // invalidated, so the attribute is cleared and logged; a null one needs no cleanup.
            if (linkedCommonServerSession != null) {
                session.setAttribute(COMMON_SERVER_SESSION, null);
                _cat.info("common server session for customer server session " + session + " expired");
            }

            this.requestLinkToCommonServerSession(cont, vhostID);
        }
        getSubSession(cont, vhostID);
    }

    /**
     * Creates and stores an empty map on first use, so callers always get a non-null map for this
     * vhostID. It throws IllegalStateException if the current session has already been
     * invalidated.
     */
    private Map getSubSession(WebContext cont, String vhostID) throws IllegalStateException {
        HttpSession session = cont.getSession();
        Map subSession = (Map)session.getAttribute(vhostID);
        if (subSession == null) {
            subSession = new HashMap();
            session.setAttribute(vhostID, subSession);
        }
        return subSession;
    }

    /**
     * Finds both sides of the link from whichever server the request came to. From the common
     * server, the customer session comes from the common sub-map's CUSTOMER_SERVER_SESSION entry;
     * from a customer server, the common session comes from the COMMON_SERVER_SESSION attribute.
     * Each lookup has its own try so a failure, such as an invalidated session, leaves only that
     * piece null and the rest still runs.
     */
    private void removeSubSession(WebContext cont, String vhostID) {
        HttpSession customerSession = null;
        HttpSession commonSession = null;
        Map customerSubSession = null;
        Map commonSubSession = null;

        if (isRequestForCommonServer(cont)) {
            commonSession = cont.getSession();
            try {
                commonSubSession = (Map)commonSession.getAttribute(vhostID);
            }
            catch (Exception e) {
            }

            try {
                if (commonSubSession != null) {
                    customerSession = (HttpSession)commonSubSession.get(CUSTOMER_SERVER_SESSION);
                }
            }
            catch (Exception e) {
            }

            try {
                if (customerSession != null) {
                    customerSubSession = (Map)customerSession.getAttribute(vhostID);
                }
            }
            catch (Exception e) {
            }
        }
        else {
            customerSession = cont.getSession();
            try {
                customerSubSession = (Map)customerSession.getAttribute(vhostID);
            }
            catch (Exception e) {
            }

            try {
                commonSession = (HttpSession)customerSession.getAttribute(COMMON_SERVER_SESSION);
            }
            catch (Exception e) {
            }
            try {
                if (commonSession != null) {
                    commonSubSession = (Map)commonSession.getAttribute(vhostID);
                }
            }
            catch (Exception e) {
            }
        }

        // Maps are cleared before their sessions are touched, so other holders of the same map see
        // it empty even if the later removal or invalidation throws.
        if (commonSubSession != null) {
            commonSubSession.clear();
        }
        if (customerSubSession != null) {
            customerSubSession.clear();
        }

        // Asymmetric on purpose: the common session keeps its other hosts' data and only loses
        // this vhostID entry, while the customer session is invalidated as a whole.
        if (commonSession != null) {
            try {
                commonSession.removeAttribute(vhostID);
            }
            catch (Exception e) {
            }
        }
        if (customerSession != null) {
            try {
                customerSession.invalidate();
            }
            catch (Exception e) {
            }
        }
    }


    public void logoutSession(WebContext cont, String vhostID) {
        this.logoutSession(cont, vhostID, null);
    }

    /**
     * Order: sub-sessions are torn down first, then tracking records are removed from every
     * module's manager when a user is given, and last the cookie is expired.
     */
    public void logoutSession(WebContext cont, String vhostID, User user) {
        removeSubSession(cont, vhostID);

        if (user != null) {
            removeSessionTrackingObjectInManagers(user, vhostID, cont.getSession());
        }

        //kill jsession id
        if (isRequestForCustomerServer(cont)) {
            // An empty cookie with max age 0 and path "/" tells the browser to delete its session
            // cookie; this is sent only on customer servers.
            Cookie cookie = new Cookie("jsessionid", "");
            cookie.setPath("/");
            cookie.setMaxAge(0); //kill immediately
            cont.getResponse().addCookie(cookie);
        }
    }

    public void setAttribute(WebContext cont, String vhostID, String name, Object value) throws IllegalStateException {
        Map subSession = getSubSession(cont, vhostID);
        subSession.put(name, value);
    }

    public Object getAttribute(WebContext cont, String vhostID, String name) throws IllegalStateException {
        Map subSession = getSubSession(cont, vhostID);
        return (Object)subSession.get(name);
    }

    public void removeAttribute(WebContext cont, String vhostID, String name) throws IllegalStateException {
        Map subSession = getSubSession(cont, vhostID);
        subSession.remove(name);
    }



    /**
     * Stores the object in the vhostID sub-session under a new "UID-" key and returns the key, so
     * the caller can fetch it later with getAttribute.
     */
    public String cacheObjectToSession(WebContext cont, String vhostID, Object object) {
        String uid = genCacheUID();
        setAttribute(cont, vhostID, uid, object);
        return uid;
    }

    /**
     * Static, so keys are unique across all instances in the JVM, not per instance.
     */
    private static final AtomicLong _lastCacheUid = new AtomicLong(0);

    private static String genCacheUID() {
        // Like genUid, this key is strictly increasing, so calls in the same millisecond still
        // give distinct keys.
        return "UID-" + _lastCacheUid.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis()));
    }


    /**
     * Keyed by "vhostID#companyKey#module", for example "abc#42#ePm" for host abc, company 42 and
     * module ePm.
     */
    private static final Map<String, MTSessionTrackingManager> sessionTrackingTable = new ConcurrentHashMap<>();

    /**
     * Tracks, for one host/company/module, each user's sessions (userID to a Vector of records,
     * one per session) and running counts of floating and named sessions. The counts move in step
     * with the records added and removed here.
     */
    public class MTSessionTrackingManager {
        private int namedUserCount;
        private int floatUserCount;
        private int companyKey;
        private String vhostID;
        private Module module;
        private final Map<String, Vector<MTSessionTrackingObject>> trackingTable = new ConcurrentHashMap<>();
        MTSessionTrackingManager(String vhostID, int companyKey, Module module) {
            this.vhostID = vhostID;
            this.companyKey = companyKey;
            this.module = module;
        }

        public int getOnlineNamedUserCount() {
            return namedUserCount;
        }

        public int getOnlineFloatUserCount() {
            return floatUserCount;
        }

        public String getSessionTrackingKey() {
            return vhostID + "#" + companyKey + "#" + module;
        }

        /**
         * Appends a record and bumps the matching count, without checking for duplicates;
         * maintainSessionTrackingTable checks for an existing session ID first, so counts are not
         * doubled.
         */
        public void maintainUserSession(User user, String vhostID, HttpSession session) {
            if (user == null) {
                return;
            }

            trackingTable.computeIfAbsent(user.getUserID(), k-> new Vector<>()).add(new MTSessionTrackingObject(session, vhostID, user.getUserID(), user.isFloatingUser()));

            _cat.debug("maintain session tracking object\nsessionID = {}\nvhostID={}\nuserID={}\nisFloatingUser={}", session.getId(), vhostID, user.getUserID(), user.isFloatingUser());

            if (user.isFloatingUser()) {
                floatUserCount++;
            }
            else {
                namedUserCount++;
            }


        }

        /**
         *
         * @param sessionID
         * @return true means the corresponding tracking record has been removed
         */
        public boolean removeUserSession(String sessionID) {

            for (Vector<MTSessionTrackingObject> trackingObjects: trackingTable.values()) {
                for (MTSessionTrackingObject obj: trackingObjects) {
                    if (obj.getSessionID().equals(sessionID)) {
                        trackingObjects.remove(obj);

                        _cat.debug("remove session tracking object {}, by sessionID = {}", obj, sessionID);

                        if (obj.isFloatingUser) {
                            floatUserCount--;
                        }
                        else {
                            namedUserCount--;
                        }
                        // A user whose last session is removed loses their entry, so the key set
                        // stays a list of users with at least one tracked session.
                        if (trackingObjects.isEmpty())
                            trackingTable.remove(obj.getUserID());

                        return true;
                    }
                }
            }
            return false;
        }

        /**
         *
         * @param user
         * @param session
         * @return true means the corresponding tracking record has been removed
         */
        public boolean removeUserSession(User user, HttpSession session) {

            if (user == null) {
                return false;
            }

            // An unknown user gets a throwaway empty Vector, so the loop does nothing and false is
            // returned.
            Vector<MTSessionTrackingObject> trackingObjects = trackingTable.getOrDefault(user.getUserID(), new Vector<>());
            for (MTSessionTrackingObject obj: trackingObjects) {
                if (session.getId().equals(obj.getSessionID())) {
                    trackingObjects.remove(obj);

                    _cat.debug("remove session tracking object {} by sessionID = {}, userID = {}", obj, session.getId(), obj.getUserID());

                    if (obj.isFloatingUser) {
                        floatUserCount--;
                    }
                    else {
                        namedUserCount--;
                    }
                    if (trackingObjects.isEmpty())
                        trackingTable.remove(user.getUserID());

                    return true;
                }
            }
            return false;
        }

        public String[] getSessionIDsByUserID(String userID) {
            return trackingTable.getOrDefault(userID, new Vector<>()).stream().map(MTSessionTrackingObject::getSessionID).toArray(String[]::new);
        }

        public boolean checkSessionIDExist(User user, String sessionID) {
            return trackingTable.getOrDefault(user.getUserID(), new Vector<>()).stream().anyMatch(o->o.sessionID.equals(sessionID));
        }

    }

    /**
     * A snapshot of a session taken when it is tracked: its ID, last access time and max inactive
     * interval are copied then and not refreshed afterwards.
     */
    public class MTSessionTrackingObject {
        String sessionID;
        String domainID;
        String userID;
        long lastAccessAt;
        int maxInactiveInterval;
        boolean isFloatingUser;

        public MTSessionTrackingObject(HttpSession session, String _domainID, String _userID, boolean _isFloatingUser) {
            sessionID = session.getId();
            lastAccessAt = session.getLastAccessedTime();
            maxInactiveInterval = session.getMaxInactiveInterval();
            domainID = _domainID;
            userID = _userID;
            isFloatingUser = _isFloatingUser;
        }

        public String getSessionID() {
            return sessionID;
        }

        public String getUserID() {
            return userID;
        }
    }

    private String getSessionTrackingKey(String vhostID, int companyKey, Module module) {
        return vhostID + "#" + companyKey + "#" + module;
    }

    /**
     * Creates the manager on first lookup, so every getter below returns a manager, with zero
     * counts for an unseen key.
     */
    private MTSessionTrackingManager getSessionTrackingManager(String vhostID, int companyKey, Module module) {
        return sessionTrackingTable.computeIfAbsent(getSessionTrackingKey(vhostID, companyKey, module), k->new MTSessionTrackingManager(vhostID, companyKey, module));
    }

    /**
     * Under the company lock it skips sessions already tracked, refuses a new floating session
     * once the module's count has reached its limit, and otherwise records it. Named users are
     * never refused here.
     */
    public void maintainSessionTrackingTable(Company company, User user, String vhostID, HttpSession session, Module module) throws ConcurrentUserLimitViolationServerException {
        if (user == null) {
            return;
        }


        try {

            // The lock is taken inside try, so the finally always runs; unlock() checks that the
            // current thread holds the lock, so this is harmless if lock() itself failed.
            lock(company.getCompanyKey());
            MTSessionTrackingManager manager = getSessionTrackingManager(vhostID, user.getCompanyKey(), module);

            if (manager.checkSessionIDExist(user, session.getId()))
                return;

            // For example, a limit of 21 with 21 floating sessions already online throws, while 20
            // admits the 22nd-to-be as the 21st.
            if (user.isFloatingUser() && manager.getOnlineFloatUserCount() >= module.getFloatUserLimit(company)) {
                throw new ConcurrentUserLimitViolationServerException("Reach online user limit");
            }

            manager.maintainUserSession(user, vhostID, session);
        }
        finally {
            unlock(company.getCompanyKey());
        }
    }

    /**
     * Every manager is scanned without stopping at the first hit, since one session can be tracked
     * under several modules; the concurrent map allows removal while iterating its values.
     */
    public void removeUserSessionTrackingRecord(String sessionID) {
        for (MTSessionTrackingManager manager : sessionTrackingTable.values()) {
            // A manager left with no users is dropped from the static table so empty entries do
            // not pile up.
            if (manager.removeUserSession(sessionID))
                if (manager.trackingTable.isEmpty())
                    sessionTrackingTable.remove(manager.getSessionTrackingKey());
        }
    }

    public void removeSessionTrackingObject(User user, String vhostID, HttpSession session, Module module) {

        if (user == null) {
            return;
        }

        MTSessionTrackingManager manager = getSessionTrackingManager(vhostID, user.getCompanyKey(), module);

        if (manager.removeUserSession(user, session))
            if (manager.trackingTable.isEmpty())
                sessionTrackingTable.remove(manager.getSessionTrackingKey());
    }

    /**
     * Tries every Module, since the caller need not know which modules tracked this session.
     */
    public void removeSessionTrackingObjectInManagers(User user, String vhostID, HttpSession session) {

        if (user == null) {
            return;
        }

        for(Module module: Module.values())
            removeSessionTrackingObject(user, vhostID, session, module);
    }

    public int getOnlineFloatingUsers(String domainID, int companyKey, Module module) {
        return getSessionTrackingManager(domainID, companyKey, module).getOnlineFloatUserCount();
    }

    public int getOnlineNamedUsers(String domainID, int companyKey, Module module) {
        return getSessionTrackingManager(domainID, companyKey, module).getOnlineNamedUserCount();
    }

    /**
     * Returns a copy of the user IDs, so later changes to the tracking table do not show in it.
     */
    public Vector<String> getOnlineUserIDs(String domainID, int companyKey, Module module) {
        return new Vector<>(getSessionTrackingManager(domainID, companyKey, module).trackingTable.keySet());
    }

    public String[] getSessionIDsByUser(Company company, String userID, Module module) {
        return getSessionTrackingManager(company.getDomainId(), company.getCompanyKey(), module).getSessionIDsByUserID(userID);
    }

    public enum Module {
        eztw,
        ePm,
        eWorksheet,
        ezDoc,
        eKban,
        DocEx,
        ezClock,
        meeting,
        dispatch,
        ecase;

        /**
         * Modules other than eztw take the module's concurrent-user count, plus borrowed accounts
         * while they have not expired. ePm and eKban share one limit: EpmCU 10, EKbanCU 5 and 3
         * unexpired borrowed accounts give (10+3)+(5+3)=21, or 15 once expired. eztw is unlimited.
         * The -1 for the rest is met by any count of zero or more, so those modules admit no
         * floating user.
         */
        public int getFloatUserLimit(Company company) {
            switch (this) {
                case eztw:
                    return Integer.MAX_VALUE;
                case ePm:
                case eKban:
                    return (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getEpmCU() : company.getCompanyModuleInfo().getEpmCU() + company.getBorrowedUserAccounts()) +
                    (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getEKbanCU() : company.getCompanyModuleInfo().getEKbanCU() + company.getBorrowedUserAccounts());
                case eWorksheet:
                    return (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getEWorksheetCU() : company.getCompanyModuleInfo().getEWorksheetCU() + company.getBorrowedUserAccounts());
                case ezDoc:
                    return (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getEzDocCU() : company.getCompanyModuleInfo().getEzDocCU() + company.getBorrowedUserAccounts());
                case DocEx:
                    return (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getDocExCU() : company.getCompanyModuleInfo().getDocExCU() + company.getBorrowedUserAccounts());
                case ezClock:
                    return (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getEzClockCU() : company.getCompanyModuleInfo().getEzClockCU() + company.getBorrowedUserAccounts());
                case meeting:
                    return (company.isBorrowedUserAccountDueDateExpired() ? company.getCompanyModuleInfo().getMeetingCU() : company.getCompanyModuleInfo().getMeetingCU() + company.getBorrowedUserAccounts());
                case dispatch:
                case ecase:
                default:
                    return -1;
            }
        }
    }

    /**
     * One lock per company key, shared by all instances; entries are added on demand and removed
     * when no longer needed.
     */
    private static final Map<Integer, ReentrantLock> lockMap = new ConcurrentHashMap<>();

    private void lock(int companyKey) {
        lockMap.computeIfAbsent(companyKey, k->new ReentrantLock()).lock();
    }

    /**
     * The remove(key, lock) form deletes the entry only if it still maps to this same lock, and
     * only when no thread holds it or waits for it. A thread that has just fetched the old lock
     * may still take it later.
     */
    private void unlock(int companyKey) {
        ReentrantLock lock = lockMap.get(companyKey);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
            if (!lock.hasQueuedThreads() && !lock.isLocked())
                lockMap.remove(companyKey, lock);

        }
    }

}
