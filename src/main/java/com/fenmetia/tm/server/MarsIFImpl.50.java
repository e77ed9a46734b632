/*
 * Creates and edits meeting minutes for the Mars meeting module through its DAOs.
 * createMeetingMinute opens a draft for a meeting instance and copies attendants, discussions and
 * attachments under the new minutes key. The draft is seeded from the latest formal minutes when
 * they exist, and otherwise from the instance's planned data. updateMeetingMinute merges posted
 * form values over stored minutes, validates them, writes them back, reads the row again and logs
 * the changes. AspectJ aspects sit on the path: key values come from TransRetryAspect calls, the
 * two public operations run inside Spring's AnnotationTransactionAspect advice, and the last three
 * bodies forward their calls to a proxy instance.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service bean that also extends a cache manager typed Integer to MarsModule. It reaches
 * storage only through the injected DAO and key fields below.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {

    /**
     * Used here to list the attachments of the latest formal minutes before they are copied.
     */
    @Autowired
    private AttachmentIF attachmentIF;

    @Autowired
    private MarsDaoIF MarsDao;

    @Autowired
    private AttachmentDaoIF AttachmentDao;

    /**
     * Supplies new attachment keys from the sequence named attachment_obj_key. The other new keys
     * in this code are the int results of TransRetryAspect calls.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Join point static parts passed to Factory.makeJP and to the aspects. Each call site below
     * uses its own one, from ajc$tjp_183 through ajc$tjp_191.
     */
    private static JoinPoint.StaticPart ajc$tjp_183;
    private static JoinPoint.StaticPart ajc$tjp_184;
    private static JoinPoint.StaticPart ajc$tjp_185;
    private static JoinPoint.StaticPart ajc$tjp_186;
    private static JoinPoint.StaticPart ajc$tjp_187;
    private static JoinPoint.StaticPart ajc$tjp_188;
    private static JoinPoint.StaticPart ajc$tjp_189;
    private static JoinPoint.StaticPart ajc$tjp_190;
    private static JoinPoint.StaticPart ajc$tjp_191;

    static final int createMeetingMinute_aroundBody534(MarsIFImpl ajc$this, Company company, User user, MeetingInstance meetingInstance, JoinPoint ajc$thisJoinPoint) {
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
                    attachmentList = ajc$this.attachmentIF.getAttachments(oldMeetingMinutes.getMmObjKey(), 18);
                }
                int meetingObjKey = mib.getMeetingObjKey();
                int instanceID = mib.getInstanceID();
                // New keys are obtained through the transaction retry aspect
                MarsIFImpl marsIFImpl = ajc$this;
                JoinPoint joinPoint = Factory.makeJP(ajc$tjp_183, ajc$this, marsIFImpl);
                TransRetryAspect transRetryAspect = TransRetryAspect.aspectOf();
                Object[] objectArray = new Object[]{ajc$this, marsIFImpl, joinPoint};
                // The int returned through the retry aspect becomes the new minutes key. It is
                // reused as the owner key for every attendant, discussion and attachment row
                // below.
                mmObjKey = Conversions.intValue(transRetryAspect.annoteAboveMethod(new MarsIFImpl$AjcClosure521(objectArray).linkClosureAndJoinPoint(4112)));
                // Create draft minutes
                if (oldMeetingMinutes == null) {
                    // With no formal minutes, the draft is seeded from the instance base and gets
                    // the latest formal version plus one. Its discussions record starts as an
                    // empty string.
                    ajc$this.MarsDao.createMeetingMinutes(mmObjKey, meetingObjKey, instanceID, mib.getSummary(), user.getUserKey(), mib.getMeetingDate(), mib.getStartTime(), mib.getDuration(), mib.getMeetingRoomKey(), mib.getOtherLocation(), mib.getHost(), mib.getRecorder(), meetingInstance.getLatestFormalVersion() + 1, "D", mib.getNote(), "", mib.getProjObjKey());
                } else {
                    // Otherwise every field is copied from the formal minutes and the version
                    // advances by one. For example, formal version 3 gives draft version 4. Both
                    // branches store the type "D".
                    ajc$this.MarsDao.createMeetingMinutes(mmObjKey, meetingObjKey, instanceID, oldMeetingMinutes.getMeetingSummary(), user.getUserKey(), oldMeetingMinutes.getMeetingDate(), oldMeetingMinutes.getStartTime(), oldMeetingMinutes.getDuration(), oldMeetingMinutes.getMeetingRoomKey(), oldMeetingMinutes.getOtherLocation(), oldMeetingMinutes.getHost(), oldMeetingMinutes.getRecorder(), oldMeetingMinutes.getVersion() + 1, "D", oldMeetingMinutes.getNote(), oldMeetingMinutes.getDiscussionsRecord(), oldMeetingMinutes.getProjObjKey());
                }
                // Rewrites the instance with its current values. The formal minutes key it passes
                // is unchanged, and the new mmObjKey is given as the last argument.
                ajc$this.MarsDao.updateMeetingInstance(meetingObjKey, instanceID, mib.getClassificationKey(), mib.getMeetingRoomKey(), mib.getOtherLocation(), mib.getHost(), mib.getManager(), mib.getContact(), mib.getRecorder(), mib.getAgenda(), mib.getNote(), mib.getFormalMMObjKey(), mmObjKey);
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
                                MarsDaoIF marsDaoIF = ajc$this.MarsDao;
                                marsIFImpl = ajc$this;
                                JoinPoint joinPoint2 = Factory.makeJP(ajc$tjp_184, ajc$this, marsIFImpl);
                                TransRetryAspect transRetryAspect2 = TransRetryAspect.aspectOf();
                                Object[] objectArray2 = new Object[]{ajc$this, marsIFImpl, joinPoint2};
                                // Each attendant row gets its own key from a separate retry-aspect
                                // call, made before the DAO insert runs.
                                marsDaoIF.createMeetingAttendants(Conversions.intValue(transRetryAspect2.annoteAboveMethod(new MarsIFImpl$AjcClosure523(objectArray2).linkClosureAndJoinPoint(4112))), meetingObjKey, instanceID, mmObjKey, ma.getUserKey(), "A");
                                continue;
                            }
                            MarsDaoIF marsDaoIF = ajc$this.MarsDao;
                            marsIFImpl = ajc$this;
                            JoinPoint joinPoint3 = Factory.makeJP(ajc$tjp_185, ajc$this, marsIFImpl);
                            TransRetryAspect transRetryAspect3 = TransRetryAspect.aspectOf();
                            Object[] objectArray3 = new Object[]{ajc$this, marsIFImpl, joinPoint3};
                            marsDaoIF.createExternalMeetingAttendants(Conversions.intValue(transRetryAspect3.annoteAboveMethod(new MarsIFImpl$AjcClosure525(objectArray3).linkClosureAndJoinPoint(4112))), meetingObjKey, instanceID, mmObjKey, ma.getIdentifiedID(), ma.getUserName(), ma.getOrg(), ma.getTitle(), ma.getEmail(), ma.getWorkPhone(), ma.getWorkPhoneExt(), ma.getMobilePhone(), "A");
                        }
                    }
                } else {
                    // When formal minutes exist, the actual attendants are copied instead, and
                    // each keeps its recorded mode.
                    List attendants = meetingInstance.getActualAttendants();
                    if (attendants != null) {
                        for (MeetingAttendant ma : (List<MeetingAttendant>) attendants) {
                            if (!ma.isFromOutside()) {
                                MarsDaoIF marsDaoIF = ajc$this.MarsDao;
                                marsIFImpl = ajc$this;
                                JoinPoint joinPoint4 = Factory.makeJP(ajc$tjp_186, ajc$this, marsIFImpl);
                                TransRetryAspect transRetryAspect4 = TransRetryAspect.aspectOf();
                                Object[] objectArray4 = new Object[]{ajc$this, marsIFImpl, joinPoint4};
                                marsDaoIF.createMeetingAttendants(Conversions.intValue(transRetryAspect4.annoteAboveMethod(new MarsIFImpl$AjcClosure527(objectArray4).linkClosureAndJoinPoint(4112))), meetingObjKey, instanceID, mmObjKey, ma.getUserKey(), ma.getMode());
                                continue;
                            }
                            MarsDaoIF marsDaoIF = ajc$this.MarsDao;
                            marsIFImpl = ajc$this;
                            JoinPoint joinPoint5 = Factory.makeJP(ajc$tjp_187, ajc$this, marsIFImpl);
                            TransRetryAspect transRetryAspect5 = TransRetryAspect.aspectOf();
                            Object[] objectArray5 = new Object[]{ajc$this, marsIFImpl, joinPoint5};
                            marsDaoIF.createExternalMeetingAttendants(Conversions.intValue(transRetryAspect5.annoteAboveMethod(new MarsIFImpl$AjcClosure529(objectArray5).linkClosureAndJoinPoint(4112))), meetingObjKey, instanceID, mmObjKey, ma.getIdentifiedID(), ma.getUserName(), ma.getOrg(), ma.getTitle(), ma.getEmail(), ma.getWorkPhone(), ma.getWorkPhoneExt(), ma.getMobilePhone(), ma.getMode());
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
                            MarsDaoIF marsDaoIF = ajc$this.MarsDao;
                            marsIFImpl = ajc$this;
                            JoinPoint joinPoint6 = Factory.makeJP(ajc$tjp_188, ajc$this, marsIFImpl);
                            TransRetryAspect transRetryAspect6 = TransRetryAspect.aspectOf();
                            Object[] objectArray6 = new Object[]{ajc$this, marsIFImpl, joinPoint6};
                            marsDaoIF.createMeetingDiscussions(Conversions.intValue(transRetryAspect6.annoteAboveMethod(new MarsIFImpl$AjcClosure531(objectArray6).linkClosureAndJoinPoint(4112))), meetingObjKey, instanceID, mmObjKey, md.getIssueObjKey(), "D", md.getResolution(), md.getNote(), md.getIssueModLogKeys());
                        }
                    }
                } else {
                    List discussions = meetingInstance.getActualDiscussions();
                    if (discussions != null) {
                        for (MeetingDiscussion md : (List<MeetingDiscussion>) discussions) {
                            MarsDaoIF marsDaoIF = ajc$this.MarsDao;
                            marsIFImpl = ajc$this;
                            JoinPoint joinPoint7 = Factory.makeJP(ajc$tjp_189, ajc$this, marsIFImpl);
                            TransRetryAspect transRetryAspect7 = TransRetryAspect.aspectOf();
                            Object[] objectArray7 = new Object[]{ajc$this, marsIFImpl, joinPoint7};
                            marsDaoIF.createMeetingDiscussions(Conversions.intValue(transRetryAspect7.annoteAboveMethod(new MarsIFImpl$AjcClosure533(objectArray7).linkClosureAndJoinPoint(4112))), meetingObjKey, instanceID, mmObjKey, md.getIssueObjKey(), md.getMode(), md.getResolution(), md.getNote(), md.getIssueModLogKeys());
                        }
                    }
                }
                // Copy attachments of the latest formal minutes
                if (attachmentList != null) {
                    for (Attachment attachment : (List<Attachment>) attachmentList) {
                        // Each copied attachment gets a fresh key. The new row is owned by the new
                        // minutes under type 18, and it keeps the source's creator, file name,
                        // name, size, file type, MIME type and content URL.
                        int attachmentObjKey = ajc$this.genKey.genKey("attachment_obj_key");
                        ajc$this.AttachmentDao.createAttachment(company.getCompanyKey(), attachmentObjKey, mmObjKey, 18, attachment.getCreatedBy(), attachment.getFileName(), attachment.getAttachmentName(), attachment.getAttachmentSize(), attachment.getFileType(), attachment.getMimeType(), attachment.getContentUrl(), 2);
                        // copyMarsFile receives the source attachment key and the new key, only
                        // after the new attachment row has been created.
                        ajc$this.copyMarsFile(company, attachment.getAttachmentObjKey(), attachmentObjKey);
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
     * Runs the createMeetingMinute work inside Spring's annotation transaction advice. The
     * instance, arguments and join point are packed in order into an AjcClosure535 and passed with
     * ajc$tjp_190. The boxed result is then unboxed with Conversions.intValue.
     */
    static final int createMeetingMinute_aroundBody536(MarsIFImpl ajc$this, Company company, User user, MeetingInstance meetingInstance, JoinPoint ajc$thisJoinPoint) {
        AbstractTransactionAspect abstractTransactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] objectArray = new Object[]{ajc$this, company, user, meetingInstance, ajc$thisJoinPoint};
        return Conversions.intValue(abstractTransactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MarsIFImpl$AjcClosure535(objectArray), ajc$tjp_190));
    }

    static final MeetingMinutes updateMeetingMinute_aroundBody538(MarsIFImpl ajc$this, Company company, User user, FormSetting fs, MeetingMinutes mm, ValidationException msgs, JoinPoint ajc$thisJoinPoint) {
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
                    duration = ajc$this.calculateMarsDateDuration(startTimeHour, startTimeMinute, fs.getInt("meeting_date3", startTimeHour), fs.getInt("meeting_date4", startTimeMinute));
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
            ajc$this.MarsDao.updateMeetingMinutes(oldMeetingMinutes.getMeetingObjKey(), oldMeetingMinutes.getInstanceID(), oldMeetingMinutes.getMmObjKey(), fs.getValue("meeting_summary", oldMeetingMinutes.getMeetingSummary()), meetingDate, startTime, duration, meetingRoomKey, fs.getValue("other_location", oldMeetingMinutes.getOtherLocation()), fs.getInt("hosted_by", oldMeetingMinutes.getHost()), fs.getInt("recorded_by", oldMeetingMinutes.getRecorder()), oldMeetingMinutes.getVersion(), oldMeetingMinutes.getVersionType(), oldMeetingMinutes.getNote(), fs.getValue("discussions_record", oldMeetingMinutes.getDiscussionsRecord()));
            // The row is read back after the update. It is then compared with the caller's mm,
            // which still holds the values from before this call, to write modification logs.
            MeetingMinutes newMeetingMinutes = ajc$this.getMeetingMinutes(oldMeetingMinutes.getMmObjKey());
            ajc$this.makeMarsMeetingMinuteModLogs(company, user, oldMeetingMinutes, newMeetingMinutes);
            return newMeetingMinutes;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Runs the updateMeetingMinute work inside Spring's annotation transaction advice. The
     * arguments, msgs included, are packed into an AjcClosure539 and passed with ajc$tjp_191. The
     * result is cast back to MeetingMinutes, and a ValidationException thrown inside leaves
     * through that advice.
     */
    static final MeetingMinutes updateMeetingMinute_aroundBody540(MarsIFImpl ajc$this, Company company, User user, FormSetting fs, MeetingMinutes mm, ValidationException msgs, JoinPoint ajc$thisJoinPoint) {
        AbstractTransactionAspect abstractTransactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] objectArray = new Object[]{ajc$this, company, user, fs, mm, msgs, ajc$thisJoinPoint};
        return (MeetingMinutes)abstractTransactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MarsIFImpl$AjcClosure539(objectArray), ajc$tjp_191);
    }

    /**
     * Forwards createMarsModLogs to proxy with unchanged arguments and returns its int result.
     * ajc$this and the join point are not used.
     */
    static final int createMarsModLogs_aroundBody542(MarsIFImpl ajc$this, MarsIFImpl proxy, int companyKey, int userKey, int marsObjKey, CharSequence reason, JoinPoint ajc$thisJoinPoint) {
        return proxy.createMarsModLogs(companyKey, userKey, marsObjKey, reason);
    }

    /**
     * Forwards updateMeetingInfoChangeRepeat to proxy with unchanged arguments. Unlike the next
     * body, it has no catch around the call.
     */
    static final void updateMeetingInfoChangeRepeat_aroundBody544(MarsIFImpl ajc$this, MarsIFImpl proxy, FormSetting fs, Company company, User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, List eventDateList, JoinPoint ajc$thisJoinPoint) {
        proxy.updateMeetingInfoChangeRepeat(fs, company, user, oldMeetingBase, timeConf, eventDateList);
    }

    /**
     * Forwards updateMeetingInfoNoChangeRepeatSetting to proxy with unchanged arguments. Any
     * Throwable from the call is passed through rethrow$, as in the bodies above.
     */
    static final void updateMeetingInfoNoChangeRepeatSetting_aroundBody546(MarsIFImpl ajc$this, MarsIFImpl proxy, FormSetting fs, Company company, User user, MeetingBase oldMeetingBase, EventIFImpl.EventConfiguration timeConf, JoinPoint ajc$thisJoinPoint) {
        try {
            proxy.updateMeetingInfoNoChangeRepeatSetting(fs, company, user, oldMeetingBase, timeConf);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
