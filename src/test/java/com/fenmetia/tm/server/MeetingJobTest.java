/*
 * Covers meetings created through MeetingIF and meeting rooms and repeat wording through MarsIF,
 * each test on its own fixture company. The first test stores a one-off meeting, reads it back
 * through MeetingDaoIF and then logs a change. The second generates the occurrences of a repeating
 * series for two periods with MeetingHandler and compares their sequence numbers.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingHandler;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.dao.MeetingDaoIF;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Meetings: meeting/create through MeetingIF and meeting rooms through MarsIF. */
class MeetingJobTest {

	/** POST meeting/create without minutes or files: the series is stored with its host and attendee. */
	@Test
	void createdMeetingIsStoredWithItsAttendee() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("meet92001");
		MeetingInstanceV2 m = new MeetingInstanceV2();
		m.setSummary("Site kick-off");
		m.setIsPublic("Y");
		// Dates are written as yyyymmdd integers and times as hhmm, so 900 to 1000 is one hour on
		// 5 January 2027.
		m.setStartDate(20270105);
		m.setStartTime(900);
		m.setEndDate(20270105);
		m.setEndTime(1000);
		m.setHostUserKey(fx.admin.getUserKey());
		m.setMinutesContent("");
		MeetingAttendeeV2 a = new MeetingAttendeeV2();
		a.setAttendeeUserKey(fx.admin.getUserKey());
		// The empty lists and nulls leave out minutes and files; the returned instance carries the
		// key used to load the stored series.
		MeetingInstanceV2 made = TestContext.bean(MeetingIF.class).createMeeting(fx.company, fx.admin, m,
				List.of(a), new ArrayList<>(), new ArrayList<>(), null, null, new ArrayList<>());

		int companyKey = fx.company.getCompanyKey();
		MeetingDaoIF dao = TestContext.bean(MeetingDaoIF.class);
		MeetingV2 stored = dao.loadMeeting(companyKey, made.getMeetingKey());
		assertEquals("Site kick-off", stored.getSummary());
		assertEquals(fx.admin.getUserKey(), stored.getCreateBy());
		assertEquals(20270105, stored.getStartDate());
		List<MeetingAttendeeV2> attendees = dao.loadMeetingAttendees(companyKey, made.getMeetingKey());
		assertEquals(1, attendees.size());
		assertEquals(fx.admin.getUserKey(), attendees.get(0).getAttendeeUserKey());

		// the change log of the meeting made private and alarmed names the values in words
		MeetingInstanceV2 changed = new MeetingInstanceV2();
		changed.setSummary("Site kick-off");
		changed.setIsPublic("N");
		changed.setIsAlarmed("Y");
		// Alarm codes 0 and 5 are expected in the log as "10 minutes before" and "7 days before".
		changed.setAlarmWhen("0,5");
		changed.setStartDate(20270105);
		changed.setStartTime(900);
		changed.setEndDate(20270105);
		changed.setEndTime(1000);
		changed.setHostUserKey(fx.admin.getUserKey());
		changed.setMeetingKey(made.getMeetingKey());
		TestContext.bean(MeetingIF.class).updateLog(fx.company, fx.admin, made, changed, List.of(a), new ArrayList<>(), "",
				new java.util.HashMap<>(), new ArrayList<>(), new ArrayList<>(), "");
		// The reasons of all log rows are joined into one string, so the assertion does not depend
		// on how many rows the update wrote.
		String log = dao.loadLogs(companyKey, made.getMeetingKey()).stream().map(l -> l.getReason()).reduce("", String::concat);
		// The absence of the label.meeting_ prefix shows the values were turned into words rather
		// than left as message keys.
		assertTrue(log.contains("Yes") && log.contains("No") && log.contains("10 minutes before") && log.contains("7 days before")
				&& !log.contains("label.meeting_"), log);
	}

	/** The occurrences of a daily and of a weekly (Tuesday, Thursday) series generated for a later period carry the sequence numbers that a
	 * period starting on the series' start gives the same dates (MeetingHandler). */
	@Test
	void laterPeriodKeepsTheOccurrencesSequenceNumbers() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("meet92004");
		// Each pair is a repeat type and its modifier: type 1 with none, type 2 with weekdays
		// "2,4", both ending on 31 January.
		for (String[] rule : new String[][] { { "1", "" }, { "2", "2,4" } }) {
			MeetingInstanceV2 m = new MeetingInstanceV2();
			m.setSummary("Stand-up");
			m.setIsPublic("Y");
			m.setStartDate(20270105);
			m.setStartTime(900);
			m.setEndDate(20270105);
			m.setEndTime(930);
			m.setHostUserKey(fx.admin.getUserKey());
			m.setMinutesContent("");
			m.setRepeatType(Integer.parseInt(rule[0]));
			m.setRepeatInterval(1);
			m.setRepeatModifier(rule[1]);
			m.setRepeatEndDate(20270131);
			MeetingInstanceV2 made = TestContext.bean(MeetingIF.class).createMeeting(fx.company, fx.admin, m,
					new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null, new ArrayList<>());
			MeetingV2 series = TestContext.bean(MeetingDaoIF.class).loadMeeting(fx.company.getCompanyKey(), made.getMeetingKey());
			List<MeetingInstanceV2> fromStart = new ArrayList<>(), later = new ArrayList<>();
			new MeetingHandler().genMeetingInstances(fromStart, series, fx.admin, new CtuDate(20270105), new CtuDate(20270116));
			// From 5 to 16 January the daily series gives 12 occurrences and the weekly one gives
			// 4 (5, 7, 12, 14). Starting on 10 January leaves 7 and 2.
			new MeetingHandler().genMeetingInstances(later, series, fx.admin, new CtuDate(20270110), new CtuDate(20270116));
			assertTrue(!later.isEmpty() && later.size() < fromStart.size(), rule[0]);
			for (MeetingInstanceV2 i : later) {
				// Each later occurrence must match one generated from the start on both date and
				// sequence number, so numbering counts from the series start, not from the
				// requested period.
				assertTrue(fromStart.stream().anyMatch(f -> f.getStartDate() == i.getStartDate() && f.getSeqNo() == i.getSeqNo()),
						"repeat type " + rule[0] + ": " + i.getStartDate() + " numbered " + i.getSeqNo());
			}
		}
	}

	/** mars_add_meeting_room then mars_update_meeting_room: the company's room list shows the new values. */
	@Test
	void addedMeetingRoomIsListedAndUpdated() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("meet92002");
		int companyKey = fx.company.getCompanyKey();
		int room = fx.marsIF.createMeetingRoom(companyKey, "Room A", "first floor");
		// The update changes the name and description under the same key; the list is then
		// searched for that key with the new values.
		fx.marsIF.updateMeetingRoom(room, "Room B", "second floor", "N");
		assertTrue(fx.marsIF.getAllMeetingRooms(companyKey).stream().anyMatch(r -> r.getMeetingRoomKey() == room
				&& "Room B".equals(r.getSummary()) && "second floor".equals(r.getDescription())));
	}

	/** The repeat wording of an issue meeting (MarsIF.makeMeetingDateTime, as its notices show it): the weekdays in words. */
	@Test
	void meetingRepeatIsWorded() throws Exception {
		MarsJobFixture fx = new MarsJobFixture("meet92003");
		com.fenmetia.tm.data.MeetingBase weekly = new com.fenmetia.tm.data.MeetingBase();
		weekly.setMeetingDate(20270105);
		weekly.setStartTime(900);
		weekly.setRepeatType(2);
		weekly.setRepeatGap(1);
		weekly.setRepeatEndDate(20270330);
		weekly.setRepeatModifier("2,4");
		// Here the modifier "2,4" is expected to be worded as Monday and Wednesday, and no
		// wm.label. key may be left unresolved.
		String text = fx.marsIF.makeMeetingDateTime(fx.admin.getResourceBundle(), weekly);
		assertTrue(text.contains("Monday") && text.contains("Wednesday") && !text.contains("wm.label."), text);
	}
}
