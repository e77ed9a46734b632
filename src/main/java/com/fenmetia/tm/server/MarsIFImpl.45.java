/*
 * Spring service that changes archive flags on issue types and priorities, creates priorities and
 * records change logs for a mars object, all through the DAO. Each write method except the log
 * method is marked transactional. A per-project cache of active issue type keys is kept in memory,
 * and the project-level archive update drops that project's entry so it is rebuilt on the next
 * lookup.
 */
package com.fenmetia.tm.server;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends com.fenmetia.framework.common.TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

    static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    @Autowired
    ProjectIF projectIF;

    @Autowired
    private MarsDaoIF MarsDao;

    @Autowired
    private GenKey genKey;

    @Autowired
    private WorkSheetDaoIF workSheetDaoIF;

    @Autowired
    WorkSheetIF workSheetIF;

    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;

    /**
     * Maps a project key to its set of active issue type keys; the code here only removes entries.
     */
    private final ConcurrentHashMap<Integer, Set<Integer>> activeIssueTypesCache = new ConcurrentHashMap<> ();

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
}
