/*
 * Implements the meeting service. Most public methods are thin transactional pass-throughs to the
 * injected DAO, and the rest reshape data before or after calling it. Publishing minutes stores
 * the minutes, rewrites and stores the minute-sourced attendants on the instance, then clears
 * proposers on minute-sourced discussions. Permission search narrows a result list in three stages
 * (searchable, viewable minutes, editable), each stage passing the previous stage's IDs to the DAO
 * as an IN clause and writing flags into maps the caller supplies. The full-text helpers query the
 * search service and keep only documents whose type equals a given number.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MeetingRemindingLog;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring service and extends a cache manager keyed by Integer with MarsModule
 * values; none of the methods below read or write that cache directly.
 */
@Service
public class MarsIFImpl extends
        TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject
{
    /**
     * Shared by every method for debug tracing and for the warnings logged when a search fails.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    /**
     * Search service used by the three full-text helpers; each of them calls basicSearch with "*"
     * as the second argument.
     */
    @Autowired
    private SearchIF searchIF;

    /**
     * DAO behind every persistent read and write here; the transactional methods run their DAO
     * calls together inside one transaction.
     */
    @Autowired
    private MarsDaoIF MarsDao;

    @Override
    @Transactional
    @TransRetry
    public void deleteMeetingExtAttendant(int meetingAttendantID)
    {
        MarsDao.deleteMeetingExtAttendant(meetingAttendantID);
    }

    @Override
    @Transactional
    @TransRetry
    public int createMeetingDiscussion(Company company, int meetingObjKey, int meetingInstanceID,
            int mmObjKey, int issueObjKey, String mode)
    {
        // Returns whatever int the DAO create call yields for the new discussion; nothing else is
        // done here.
        return MarsDao.create(company, meetingObjKey, meetingInstanceID, mmObjKey, issueObjKey, mode);
    }

    @Override
    @Transactional
    @TransRetry
    public void deleteMeetingDiscussion(Company company, int meetingDiscussionID)
    {
        MarsDao.delete(company, meetingDiscussionID);
    }

    @Override
    @Transactional
    @TransRetry
    public void updateMeetingResolution(Company company, int meetingDiscussionID, String resolution,
            String note, String issueModLogKeys)
    {
        MarsDao.updateMeetingResolution(company, meetingDiscussionID, resolution, note, issueModLogKeys);
    }

    @Override
    @Transactional
    @TransRetry
    public void publishMeetingMinute(Company company, User user, FormSetting fs,
            MeetingInstance meetingInstance, MeetingMinutes meetingMinutes)
    {
        // The order matters: the minutes are stored first, then the instance is stored with its
        // attendant list already replaced, and only then are the discussions updated.
        LOGGER.debug("publishMeetingMinute()");

        MarsDao.updateMeetingMinutes(company, meetingMinutes);

        // read attendant list, and fill up
        LOGGER.debug("find empty attendant");
        // Only attendants flagged as coming from the minutes are kept, and this filtered list
        // later replaces the instance's whole actual-attendant list, so any other entries are not
        // passed to the update.
        List<MeetingAttendant> actualAttendantList = getActualAttendantForMinuteOnly(meetingInstance.getActualAttendantList());
        for (MeetingAttendant a : actualAttendantList)
        {
            LOGGER.debug("attendant: {}, mode: {}", a, a.getMode());
            // Attendants whose mode is "C" (case-insensitive) are left untouched; every other
            // attendant is looked up by its current user ID.
            if (!"C".equalsIgnoreCase(a.getMode()))
            {
                User findUser = MarsDao.get(company, a.getUserID());
                // When the lookup returns nothing, the attendant keeps its original user ID and
                // name rather than failing the publish.
                if (findUser != null)
                {
                    // The user ID field is overwritten with the found user's key, so after
                    // publishing it holds a key instead of the value that was used for the lookup.
                    a.setUserID(findUser.getUserKey());
                    a.setUserName(findUser.getName());
                }
            }
        }
        meetingInstance.setActualAttendantList(actualAttendantList);
        // Saves the instance with the CHOICE_PUBLISHED constant; the boolean flags are all false
        // here, unlike the alarm update below, which passes true together with a date and the
        // user's identifiers.
        MarsDao.updateMeetingInstance(company, meetingInstance.getInstanceID(), Meeting.CHOICE_PUBLISHED, null,
                null, meetingInstance, false, false, null, null, null, false);

         LOGGER.debug("find discussion name");
         List<MeetingDiscussion> actualDiscussionList =
                 this.getActualDiscussionForMinuteOnly(meetingInstance.getActualDiscussionList());
         for (MeetingDiscussion d : actualDiscussionList)
         {
                // Only discussions that came from the minutes get their proposer reset with
                // setProposer(null, true) and are written back one by one.
                if (d.isFromMeetingMinutes())
                {
                    d.setProposer(null, true);
                    MarsDao.updateMeetingDiscussion(company, d);
                }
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

    @Override
    @Transactional
    @TransRetry
    public void updateMeetingAlarm(User user, Company company, FormSetting fs, Meeting meeting) throws ServerException
    {
        LOGGER.debug("updateMeetingAlarm");
        // Applies the meeting-level day counts to each instance object in memory; inside this
        // method the only writes to the DAO are the per-discussion reminder updates.
        List<MeetingInstance> instanceList = meeting.getInstanceList();
        int alarmDayBefore = meeting.getAlarmDayBefore();
        int resolutionRemindDayBefore = meeting.getResolutionRemindDayBefore();

        for (MeetingInstance meetingInstance : instanceList)
        {
            meetingInstance.setAlarmDayBefore(alarmDayBefore);
            meetingInstance.setResolutionRemindDayBefore(resolutionRemindDayBefore);

            List<MeetingDiscussion> discussionList = meetingInstance.getDiscussionList();
            for (MeetingDiscussion discussion : discussionList)
            {
                // Each discussion gets the meeting's resolution-reminder day count, not a value
                // held by the instance.
                MarsDao.updateMeetingDiscussionReminderNotification(meetingInstance.getInstanceID(),
                        discussion.getMeetingDiscussionID(), resolutionRemindDayBefore);
            }
        }
    }

    @Override
    @Transactional
    @TransRetry
    public void updateMeetingAlarmByMeetingInstance(User user, Company company, FormSetting fs,
            MeetingInstance meetingInstance) throws ServerException
    {
        // Stores the instance as published with both flags true, the current time and the acting
        // user's key and ID, before the discussion reminders are updated.
        MarsDao.updateMeetingInstance(company, meetingInstance.getInstanceID(), Meeting.CHOICE_PUBLISHED, null, null,
                meetingInstance, true, true, new Date(), user.getUserKey(), user.getUserID(), true);

        // discussion alarms follow the instance's reminder setting
        List<MeetingDiscussion> discussionList = meetingInstance.getDiscussionList();
        for (MeetingDiscussion discussion : discussionList)
        {
            // Discussion reminders take their day count from the instance that was just saved, so
            // each instance can differ from its meeting.
            MarsDao.updateMeetingDiscussionReminderNotification(meetingInstance.getInstanceID(),
                    discussion.getMeetingDiscussionID(), meetingInstance.getResolutionRemindDayBefore());
        }
    }

    @Override
    @Transactional
    @TransRetry
    public void cancelMeetingInstace(FormSetting fs, Company company, User user, int meetingInstanceID)
            throws ServerException
    {
        // Sets the cancel status and records the acting user's key; removing the notifications
        // comes next in the same transaction, so a failure in either step leaves both undone.
        MarsDao.updateMeetingInstanceStatus(company, meetingInstanceID, MeetingInstance.MEETINGINSTANCE_STATUS_CANCEL, user.getUserKey());

        // remove the discussion alarms of this instance
        MarsDao.removeMeetingRemindPreAssignNotificationByInstanceId(company, meetingInstanceID);
    }

    @Override
    @Transactional
    @TransRetry
    public void cancelMeeting(FormSetting fs, Company company, User user, int meetingObjKey) throws ServerException
    {
        // Only the meeting's status changes here; its instances and their reminder notifications
        // are not touched by this method.
        MarsDao.updateMeetingStatus(company, meetingObjKey, Meeting.MEETING_STATUS_CANCEL);
    }

    @Override
    public List<MeetingRemindingLog> getMeetingInstanceSendNotificationLog(int instanceID)
    {
        // Read-only lookup with no transaction annotation; it returns whatever the DAO loads for
        // the instance ID.
        return MarsDao.loadMeetingRemindingLogs(instanceID);
    }

    @Override
    @Transactional
    @TransRetry
    public void addMeetingRemindingLog(int companyKey, int meetingInstanceID, String sendTo)
    {
        MarsDao.addMeetingRemindingLog(companyKey, meetingInstanceID, sendTo);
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

}
