/*
 * Rebuilds search index entries for a company's issues, meeting instances, meeting discussions and
 * actions. countJobs sums the per-type totals from reindexDao to give the job count. run handles
 * issues, then meetings, then discussions. Each handler loads all of the company's records of its
 * type, builds a creation date in the company time zone where it uses one, calls
 * IndexRebuilder.createLuceneSearchIndex, logs and skips any per-record failure, and increases the
 * finished-job counter once per record.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstanceBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

class EimIndexRebuilder extends RebuilderBase {
    private List<Integer> projKeys;
    
    EimIndexRebuilder(String compId) throws Exception {
        super();
        setCompanyId(compId);
        init();
    }
    
    @Override
    protected void init() throws Exception {
        projKeys = loadProjKeys();
        super.init();
    }

    @Override
    protected int countJobs() {
        int totalActions = 0;
        int totalMeetings = reindexDao.getNumberOfTotalMeetings(getCompanyId());
        int totalIssues = reindexDao.getNumberOfTotalIssues(getCompanyId());
        int totalDiscussions = reindexDao.getNumberOfTotalMeetingDiscussions(getCompanyId());
        
        logger.info("{} has {} meetings, {} issues, {} actions and {} discussions", 
                    getCompanyId(), totalMeetings, totalIssues, totalActions, totalDiscussions);
        
        // The sum becomes the job total that the per-record increaseFinishJobs calls advance
        // against.
        return totalMeetings+totalIssues+totalActions+totalDiscussions;
    }

    /**
     * Loads every issue of the company through marsDao with null and "-1" as the extra arguments.
     * If an SQLException is thrown, the list stays empty and no issue is indexed; the connection
     * is closed quietly in finally either way.
     */
    private void handleIssues() {
        Connection conn = null;
        List<Issue> issues = new LinkedList<Issue>();
        try {
            conn = tmDB.getConnection();
            issues = marsDao.findIssuesByCompany(getCompanyKey(), null, "-1");
        }
        catch (SQLException e1) {
            logger.warn("load all issues failed ! ", e1);
        }
        finally {
            dbUtil.closeQuietly(conn);
        }

        for (Issue issue: issues) {
            CtuDate cDate = new CtuDate();
            try {
                // If the conversion throws, the date falls back to today.
                cDate = new CtuDate(issue.getCreatedAt(), getCompany().getTimeZone());    
            }
            catch (Exception e) {
                cDate.setToToday();
            }
            
            try {
                // Each issue is indexed under its own parent key and parent type. Its modified
                // date is passed as 0, so only the creation date is recorded.
                IndexRebuilder.createLuceneSearchIndex(getCompanyId(), issue.getRootObjKey(), 0, 
                                                issue.getParentObjKey(), issue.getParentObjType(),
                                                0, // TaskObjKey
                                                103,
                                                issue.getIssueObjKey(),
                                                18,
                                                issue.getSummary(), issue.getDescription(),
                                                false, issue.getSearchIndexData(),
                                                issue.getCreatedBy(), cDate.getYYYYMMDD(), 0,
                                                issue.getKnowledgeType(), "N");
            }
            catch (Exception e) {
                logger.warn("create indexes for issue: {} fails ! {}", issue.getIssueObjKey(), e.getMessage());
            }
            // Runs whether or not indexing succeeded, so every loaded issue counts toward the
            // total.
            increaseFinishJobs();
            logger.trace("process issue {} done", issue.getIssueObjKey());
            issue = null;
        }
        logger.trace("process issues all done");
    }    
   
    /**
     * This handler has no SQLException handling; an unchecked exception from findMeetingInstances
     * leaves run before discussions are handled.
     */
    private void handleMeetings() {
        List<MeetingInstanceBase> meetings = marsDao.findMeetingInstances(getCompanyKey(), null);
        for(MeetingInstanceBase meeting: meetings) {
            // The date conversion sits inside the outer try, so any failure in this step is logged
            // as a meeting failure and the loop moves on.
            try {
                CtuDate cDate = new CtuDate();
                try {
                    cDate = new CtuDate(meeting.getCreatedAt(), getCompany().getTimeZone());    
                }
                catch (Exception e) {
                    cDate.setToToday();
                }
                
                // The meeting object key is the parent and the instance ID is the indexed key.
                // Agenda and note are joined with a space to form the description.
                IndexRebuilder.createLuceneSearchIndex(getCompanyId(), meeting.getProjObjKey(),0, 
                                                meeting.getMeetingObjKey(), // parent is meetingObj
                                                16,
                                                0, // TaskObjKey
                                                103,
                                                meeting.getInstanceID(), // meeting instance ID
                                                21,
                                                meeting.getSummary(), meeting.getAgenda() + " " + meeting.getNote(),
                                                false, "",
                                                meeting.getCreatedBy(), cDate.getYYYYMMDD(), 0,
                                                "", "N");
            }
            catch (Exception e) {
                logger.warn("create indexes for meeting: {} fails ! {}", meeting.getInstanceID(), e.getMessage());
            }
            increaseFinishJobs();
            logger.trace("process meeting {} done", meeting.getInstanceID());
            meeting = null;
        }
        logger.trace("process meetings all done");
    }

    /**
     * Loads all of the company's actions and indexes each one under its issue key as parent, with
     * root key 0. The action's archived flag is carried over. A load failure leaves the list
     * empty.
     */
    private void handleActions() {
        Connection conn = null;
        List<Action> actions = new LinkedList<Action>();
        try {
            conn = tmDB.getConnection();
            actions = marsDao.findActionsByCompany(getCompanyKey(), null/*extraOrderBy*/);
        }
        catch (SQLException e) {
            logger.warn("load all actions failed ! ", e);
        }
        finally {
            dbUtil.closeQuietly(conn);
        }
        
        for (Action action: actions) {
            CtuDate cDate = new CtuDate();
            try {
                cDate = new CtuDate(action.getCreatedAt(), getCompany().getTimeZone());    
            }
            catch (Exception e) {
                cDate.setToToday();
            }
            
            try {
                IndexRebuilder.createLuceneSearchIndex(getCompanyId(), 0 /*rootObjKey*/, 0 /*topicObjKey*/, 
                                                action.getIssueObjKey(), 10, 0 /*TaskObjKey*/,
                                                104,
                                                action.getActionObjKey(),
                                                19,
                                                action.getSummary(), action.getDescription(),
                                                false, "",
                                                action.getCreatedBy(), cDate.getYYYYMMDD(), 0,
                                                "", action.getIsArchivedFlag());
            }
            catch (Exception e) {
                logger.warn("create indexes for action: {} fails ! {}", action.getActionObjKey(), e.getMessage());
            }
            increaseFinishJobs();
            logger.trace("process action {} done", action.getActionObjKey());
            action = null;
        }
        logger.trace("process actions all done");
    }

    /**
     * Discussions are indexed without dates: creator, creation date and modified date are all
     * passed as 0.
     */
    private void handleDiscussions(){
        Connection conn = null;
        List<MeetingDiscussion> discussions = new LinkedList<MeetingDiscussion>();
        try {
            conn = tmDB.getConnection();
            discussions = marsDao.loadMeetingDiscussionsByCompany(getCompanyKey());
        }
        catch (SQLException e) {
            logger.warn("load all discussions failed ! ", e);
        }
        finally {
            dbUtil.closeQuietly(conn);
        }
        
        for (MeetingDiscussion discussion: discussions) {            
            try {
                // The issue key fills the root position, and the meeting instance ID is the
                // parent. Resolution and note are joined with a space to form the description.
                IndexRebuilder.createLuceneSearchIndex(getCompanyId(), discussion.getIssueObjKey(), 0 /*topicObjKey*/, 
                                                discussion.getMeetingInstanceID(), 17, 0 /*TaskObjKey*/,
                                                103,
                                                discussion.getMeetingDiscussionID(),
                                                20,
                                                discussion.getSummary(), discussion.getResolution() + " " + discussion.getNote(),
                                                false, "",
                                                0 /*createdBy*/, 0 /*createDate*/, 0 /*mDate*/,
                                                "", "N");
            }
            catch (Exception e) {
                logger.warn("create indexes for discussion: {} fails ! {}", discussion.getMeetingDiscussionID(), e.getMessage());
            }
            increaseFinishJobs();
            logger.trace("process discussion {} done",  discussion.getMeetingDiscussionID());
            discussion = null;
        }
        logger.trace("process discussions all done");
    }
    /**
     * Issues are indexed first, then meetings, then discussions; a failure inside one handler's
     * loop does not stop the later ones.
     */
    public void run() {
        handleIssues();
        handleMeetings();
        handleDiscussions();
    }
}
