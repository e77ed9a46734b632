/*
 * Writes meeting attendants, discussions and published minutes through MarsDao and keeps search
 * indexes, the linked event, change logs and email notices in step with those writes. Each create
 * method draws a fresh key from genMarsKey, hands it to the DAO as the new row's ID and returns it
 * to the caller. Every public write runs under Spring's @Transactional. Publishing minutes follows
 * a fixed order: mark the minutes published, link the meeting instance to them, update the event,
 * reindex the instance, log, then notify if asked.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

	@Autowired
	private SearchIF searchIF;
	@Autowired
	NotifierIF notifierIF;
	@Autowired
	private EventIF eventIF;

	@Autowired
	private MarsDaoIF MarsDao;

	@Override
	@Transactional
	public int createMeetingAttendant(int meetingObjKey, int meetingInstanceID, int mmObjKey, int userKey, String mode) {
		// The key is generated before the insert, so the same value can be stored and returned.
		int meetingAttendantID = this.genMarsKey();
		this.MarsDao.createMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstanceID, mmObjKey, userKey, mode);
		return meetingAttendantID;
	}

	@Override
	@Transactional
	public int createMeetingExtAttendant(int meetingObjKey, int meetingInstanceID, int mmObjKey, Integer identifiedID, String name, String company, String title, String email, String workPhone, String workPhoneExt, String mobilePhone, String mode) {
		int meetingAttendantID = this.genMarsKey();

		// without an identified ID the attendant identifies itself by its own key
		if (identifiedID == null)
			identifiedID = meetingAttendantID;

		this.MarsDao.createExternalMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstanceID, mmObjKey, identifiedID, name, company, title, email, workPhone, workPhoneExt, mobilePhone, mode);
		return meetingAttendantID;
	}

	@Override
	@Transactional
	public void deleteMeetingExtAttendant(int meetingAttendantID) {
		this.MarsDao.deleteExternalMeetingAttendant(meetingAttendantID);
	}

	@Override
	@Transactional
	public int createMeetingDiscussion(Company company, int meetingObjKey, int meetingInstanceID, int mmObjKey, int issueObjKey, String mode) {
		int meetingDiscussionID = this.genMarsKey();
		// A new discussion is stored with three empty text fields.
		this.MarsDao.createMeetingDiscussions(meetingDiscussionID, meetingObjKey, meetingInstanceID, mmObjKey, issueObjKey, mode, "", "", "");

		// The discussion is read back after the insert, so the index is built from the stored row
		// rather than from the arguments.
		MeetingDiscussion md = this.getMeetingDiscussion(meetingDiscussionID);
		this.createMeetingDiscussionLuceneIndexes(company, md);

		return meetingDiscussionID;
	}

	@Override
	@Transactional
	public void deleteMeetingDiscussion(Company company, int meetingDiscussionID) {
		this.MarsDao.deleteMeetingDiscussions(meetingDiscussionID);
		// 20 is the search index type of meeting discussions
		this.searchIF.deleteSearchIndex(company, meetingDiscussionID, 20);
	}

	@Override
	@Transactional
	public void publishMeetingMinute(Company company, User user, FormSetting fs, MeetingInstance mi, MeetingMinutes mm) {
		CtuResourceBundle rb = user.getResourceBundle();

		// If the instance, its base or the minutes is null, the method returns without writing,
		// indexing, logging or notifying.
		if (mi == null)
			return;

		MeetingInstanceBase mib = mi.getMeetingInstanceBase();

		if (mib == null)
			return;

		if (mm == null)
			return;

		// The event is fetched before any write, using the event key held by the instance base.
		Event event = this.eventIF.getEvent(company, mib.getEventObjKey());

		this.MarsDao.publishMeetingMinutes(mm.getMmObjKey());

		// Every instance field is passed back as it already is, so beyond the literal 0 the only
		// new value is the key of these minutes.
		this.MarsDao.updateMeetingInstance(mib.getMeetingObjKey(), mib.getInstanceID(), mib.getClassificationKey(), mib.getMeetingRoomKey(), mib.getOtherLocation(), mib.getHost(), mib.getManager(), mib.getContact(), mib.getRecorder(), mib.getAgenda(), mib.getNote(), mm.getMmObjKey(), 0);

		// The minutes' meeting date is passed twice, once as the event date and again as the last
		// argument.
		eventIF.updateEventSummaryAndTime(company, user, event, mm.getMeetingSummary(), mm.getMeetingDate(), mm.getStartTime(), mm.getDuration(), mm.getMeetingDate());

		// The instance is reloaded after the update, so the index reflects the newly linked
		// minutes.
		MeetingInstance newMi = this.getMeetingInstance(mib.getInstanceID(), company);
		this.createMeetingInstanceLuceneIndexesByMinutes(company, newMi);

		StringBuilder notes = new StringBuilder();

		notes.append(rb.getString("wm.label.mars_publish_meeting_minute"));
		this.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), mm.getMmObjKey(), notes);

		try {
			// A missing flag defaults to "N", and only an exact "Y" sends the email.
			String flag = fs.getValue("notification_flag", "N");

			if (flag.equals("Y"))
				this.notifierIF.emailMarsMeetingMinutePublishNotification(company, user, fs, mm.getMmObjKey());
		} catch (Exception e) {
			// a failed notification does not undo the publishing
		}

	}

}
