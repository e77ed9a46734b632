/*
 * Meetings, meeting instances and their minutes are read and written here on top of MarsDao, with
 * MarsManager used alongside as an in-memory layer. Read methods assemble Meeting and
 * MeetingInstance objects from separate loads of base rows, attendants, discussions and
 * attachments. For users of a company with none of the PM, AM or WM modules, every discussion list
 * drops entries whose root key is not 0. The write helpers turn a repeat configuration and posted
 * form fields into event instances, attendant lists and copied discussions. After a write, the
 * matching MarsManager entries are cleared so later reads do not return stale objects.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The inherited cache manager is keyed by Integer with MarsModule values, but every read below
 * goes through MarsDao, MarsManager or the attachment service instead.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

    /**
     * Every use is wrapped in isDebugEnabled, so the message string is only concatenated when
     * debug logging is on.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

    @Autowired private AttachmentIF attachmentIF;
    @Autowired private EventIF eventIF;
    @Autowired private CompanyIF companyIF;
    @Autowired private MarsDaoIF MarsDao;

    /**
     * genKey("obj_key") is the one source of new object keys here: client keys per date, event
     * object keys and new discussion keys all come from it.
     */
    @Autowired private GenKey genKey;

    /**
     * One external, non-user attendant row from the form, holding the trimmed field values; name,
     * company and email together are what duplicate detection compares.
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
            // createEventInstance gets the same conf on every pass and this iteration's date.
            int instanceID = createEventInstance(conf, eventInstance.getDate().getYYYYMMDD());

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
    private void createMeetingDiscussions(final int meetingObjKey, final Map<Integer, Integer> issueKeyMap,
                                          final int meetingInstantID, final int mmObjKey) {

        // If MarsManager has no by-issue map at all, nothing is copied.
        if (MarsManager.getMeetingDiscussionsByIssueMap() == null) {
            return;
        }

        for (Entry<Integer, Integer> entry : issueKeyMap.entrySet()) {
            Integer issueObjKey = entry.getKey();
            Integer oldMdObjKey = entry.getValue();

            if (oldMdObjKey == null || oldMdObjKey == 0) {
                // meeting discussion is null
            } else {
                MeetingDiscussion md = MarsManager.getMeetingDiscussion(oldMdObjKey);
                // The root key is set to the old discussion's key before the new detail is built,
                // so the copy's root points back at the discussion it came from.
                md.setRootObjKey(oldMdObjKey);
                // A discussion that belongs to another module but is already driven by a meeting
                // is left where it is.
                if (!md.getModule().equals(MarsModule.MEETING) && md.getDriverObjKey() != 0
                        && md.getDriverModule().equals(MarsModule.MEETING)) {
                    continue;
                }

                Meeting meeting = MarsManager.getMeeting(meetingObjKey);
                // The timestamp is read before md is replaced by the new detail, so the copy is
                // stored with the old discussion's timestamp.
                Double timestamp = md.getTimestamp();

                int newMdObjectKey = genKey.genKey("obj_key");
                md = MarsManager.makeMeetingDiscussionDetail(md.getPromotorUserKey(), meeting.getCompanyKey(), meeting,
                        meetingInstantID, mmObjKey, md.getRootObjKey(), md.getTopicObjKey(), md.getPlanActionObjKey(),
                        MarsManager.convertOldObjectKeyToNew(md.getParentObjKey()), md.getRevision(), false, null);
                md.setDiscussionModule(issueObjKey == 0 ? MarsModule.MEETING : MarsModule.ISSUE);

                if (issueObjKey == 0) {
                    md.setModule(MarsModule.MEETING);
                    md.setDriverModule(MarsModule.MEETING);
                    md.setDriverObjKey(meeting.getObjKey());

                } else {
                    md.setModule(MarsModule.ISSUE);
                    md.setDriverObjKey(issueObjKey);
                    md.setDriverModule(MarsModule.ISSUE);
                }

                // The driver map holds exactly one entry, the driver key mapped to its module ID,
                // matching the branch chosen above.
                Map<Integer, Integer> driverMap = new HashMap<>();
                driverMap.put(md.getDriverObjKey(), md.getDriverModule().getId());
                MarsDao.createMeetingDiscussion(md, driverMap, newMdObjectKey, false, timestamp, false);
                // The old entry leaves MarsManager only after the DAO call has created the copy.
                MarsManager.removeMeetingDiscussion(oldMdObjKey);

                // Meeting-level copies invalidate the by-meeting, by-instance and by-minutes maps
                // for this meeting; the by-issue map is cleared in every case, with key 0 for
                // meeting-level copies.
                if (issueObjKey == 0) {
                    MarsManager.clearMeetingDiscussionsByMeetingMap(meetingObjKey);
                    MarsManager.clearMeetingDiscussionsByMeetingInstanceMap(meetingObjKey);
                    MarsManager.clearMeetingDiscussionsByMeetingMinutesMap(meetingObjKey);

                }

                MarsManager.clearMeetingDiscussionsByIssueMap(issueObjKey);
            }
        }
    }

    @Transactional
    private void createMeetingAttendants(int meetingObjKey, int meetingInstantID, int mmObjKey,
                                         List<Integer> attendantUserKeyList, List<AttendantInfo> otherAttendantList) {
    }

    /**
     * Builds an Event carrying the workflow name, group key and repeat settings from conf, and has
     * MarsDao create the instance under a fresh object key with the parsed date. The value
     * returned is the instance ID from the DAO, not the generated object key.
     */
    private int createEventInstance(EventIFImpl.EventConfiguration conf, int date) {
        Event ev = new Event(-1, -1, "",0, "", conf.workflowName, conf.groupKey, null, null, 0, "", "","","",
                "", conf.eventDate, 0, 0,
                conf.repeatType, conf.repeatGap, conf.repeatEndDate, conf.repeatModifier, "", "","","", "N",
                "", "", "", "", "N");

        int eventObjKey = genKey.genKey("obj_key");
        Date parsedRepeatDate = CtuUtil.parseDate(date);
        int instanceID = MarsDao.makeEventInstance(ev, eventObjKey, parsedRepeatDate, null);
        return instanceID;
    }

    /**
     * Builds the base instance with Jpaper and reads the invited attendants and discussions from
     * the form. It then hands everything to the larger createMeeting overload, passing empty lists
     * for the remaining collections.
     */
    @Transactional
    private void createMeeting(Company company, User user, FormSetting fs, final int meetingObjKey, EventIFImpl.EventConfiguration conf) {
        // 基本データ定義
        MeetingInstance mi = Jpaper.makeMeetingInstanceNoLog(user.getUserKey(), user.getUser(), company, conf);

        List<MeetingAttendant> ma_invited = doMeetingAttendants(fs, company, null);
        Map<Integer, MeetingDiscussion> md = doMeetingDiscussions(fs, company, null, null, conf);

        // Starts empty; anything the overload records in it is dropped when this method returns.
        Map<Integer, Integer> discussionObjkeyList = new HashMap<>();

        createMeeting(company, user, fs, meetingObjKey, mi, new ArrayList<Integer>(), ma_invited,
                new ArrayList<MeetingAttendant>(), new ArrayList<MeetingDiscussion>(), md, discussionObjkeyList);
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
     * Each key is removed from MarsManager before its row is deleted. A non-numeric entry makes
     * Integer.parseInt throw NumberFormatException, which ends the loop at that entry.
     */
    @Override
    @Transactional
    public void deleteAction(List<String> actionKeyList) {
        for (String str : actionKeyList) {
            int actionKey = Integer.parseInt(str);
            MarsManager.removeAction(actionKey);
            MarsDao.deleteAction(actionKey);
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
    public int createMeetingMinute(Company company, User user, MeetingInstance mi) {
        MeetingMinutes mm = Jpaper.makeMeetingMinutes(0, "", user.getUserKey(), user);
        MarsManager.prepareMeetingMinutes(company, mi, mm);

        // 最新のデータにアップデート
        mi = getMeetingInstance(mi.getObjKey(), company);
        mi.setMMObjKey(mm.getObjKey());

        MarsDao.createMeetingMinutes(mm);
        MarsDao.updateMeetingInstance(mi, new ArrayList<MeetingDiscussion>());
        MarsManager.getSharedObject().setDateModified();
        MarsManager.clearAll();

        return mm.getObjKey();
    }

}
