/*
 * Tests MarsDao against the test database, plus one MarsIF bean from TestContext. It covers
 * meeting reminding logs, attendants at the meeting, instance and minutes levels, switching the
 * default issue process, rewriting related issue type keys and the issue type query. Each test
 * draws fresh keys from PQGenKey, so its rows do not meet another test's. Rows that no DAO method
 * under test writes are inserted with plain SQL through the DAO's JdbcTemplate.
 */
package com.fenmetia.tm.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingRemindingLog;
import com.fenmetia.tm.db.postgresql.PQGenKey;
import com.fenmetia.tm.server.MarsIF;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MarsDaoTest {

	private MarsDao dao;
	private PQGenKey genKey;

	@BeforeEach
	void setUp() {
		dao = new MarsDao();
		dao.setDataSource(TestDatabase.dataSource());
		genKey = new PQGenKey();
		genKey.setDataSource(TestDatabase.dataSource());
	}

	@Test
	void remindingLogsOfAnInstanceLoadBack() {
		int instanceID = genKey.genKey("mars_key");
		dao.createMeetingRemindingLog(1, instanceID, 9, "a@example.com");
		List<MeetingRemindingLog> logs = dao.loadMeetingRemindingLogs(instanceID);
		assertEquals(1, logs.size());
		assertEquals("a@example.com", logs.get(0).getSentTo());
		// The test passes no send time, yet one is read back, so the write fills it in.
		assertNotNull(logs.get(0).getSentAt());
	}

	@Test
	void instanceAttendantsAddMeetingLevelButNotMinutesLevel() {
		int meeting = genKey.genKey("mars_key");
		int userKey = genKey.genKey("user_key");
		dao.getJdbcTemplate().update("INSERT INTO tm_user (user_key, company_key, user_id, user_name, org_obj_key, org_type)"
				+ " VALUES (?, 1, 'u', 'User', 0, 0)", userKey);
		// The rows are: id 1 (instance 0, minutes 0) at the meeting level, id 2 (instance 5,
		// minutes 0) at the instance level, and id 4 (instance 5, minutes 3) at the minutes level.
		// The external attendant, id 3, sits in instance 5 at minutes 0.
		String sql = "INSERT INTO meeting_attendants (meeting_obj_key, meeting_instance_id, mm_obj_key, meeting_attendant_id,"
				+ " user_key, attendant_mode) VALUES (?, ?, ?, ?, ?, 'R')";
		dao.getJdbcTemplate().update(sql, meeting, 0, 0, 1, userKey);
		dao.getJdbcTemplate().update(sql, meeting, 5, 0, 2, userKey);
		dao.getJdbcTemplate().update(sql, meeting, 5, 3, 4, userKey);
		dao.getJdbcTemplate().update("INSERT INTO ext_meeting_attendants (meeting_obj_key, meeting_instance_id, mm_obj_key,"
				+ " meeting_attendant_id, identified_id, name, attendant_mode) VALUES (?, 5, 0, 3, 0, 'Ext', 'O')", meeting);

		// Only id 1, the row with instance 0 and minutes 0, belongs to the meeting itself.
		assertEquals(List.of(1), ids(dao.loadMeetingAttendantsByMeeting(meeting)));
		// Instance 5 yields its own ids 2 and 3 plus the meeting-level 1, but not 4, which belongs
		// to minutes 3.
		assertEquals(List.of(1, 2, 3), ids(dao.loadMeetingAttendantsByMeetingInstance(meeting, 5)));
		assertEquals(List.of(4), ids(dao.loadMeetingAttendantsByMeetingMinutes(meeting, 5, 3)));
	}

	@Test
	void defaultIssueProcessIsTheOnlyDefaultAndGetsTheNotifyFlag() {
		int proj = genKey.genKey("mars_key");
		String sql = "INSERT INTO issue_process (issue_type_key, process_key, proj_obj_key, is_default_process_flag,"
				+ " send_email_notify_flag) VALUES (1, ?, ?, ?, 'N')";
		dao.getJdbcTemplate().update(sql, 10, proj, "Y");
		dao.getJdbcTemplate().update(sql, 11, proj, "N");
		// Process 10 starts as the default and both start with notify 'N'. Making 11 the default
		// with "Y" leaves "10NN" and "11YY": 10 loses its default flag, 11 gains it along with the
		// notify flag, and 10's notify flag stays 'N'.
		dao.setDefaultIssueProcess(proj, 1, 11, "Y");
		assertEquals(List.of("10NN", "11YY"), dao.getJdbcTemplate().queryForList(
				"SELECT process_key || is_default_process_flag || send_email_notify_flag FROM issue_process"
						+ " WHERE proj_obj_key = ? ORDER BY process_key", String.class, proj));
	}

	/** The mail on cancelled meeting instances (NotifierIF) goes to the attendants of those instances. */
	@Test
	void attendantsOfCancelledInstancesAreMailed() {
		int meeting = genKey.genKey("mars_key");
		int userKey = genKey.genKey("user_key");
		dao.getJdbcTemplate().update("INSERT INTO tm_user (user_key, company_key, user_id, user_name, org_obj_key, org_type, email)"
				+ " VALUES (?, 1, 'm', 'Member', 0, 0, 'm@example.com')", userKey);
		dao.getJdbcTemplate().update("INSERT INTO meeting_attendants (meeting_obj_key, meeting_instance_id, mm_obj_key,"
				+ " meeting_attendant_id, user_key, attendant_mode) VALUES (?, 5, 0, 1, ?, 'R')", meeting, userKey);
		MeetingInstanceBase cancelled = new MeetingInstanceBase();
		cancelled.setInstanceID(5);
		// Only the instance's ID is set on the cancelled instance, and that is enough to find the
		// attendant of instance 5 and return that attendant's email.
		assertEquals(List.of("m@example.com"), TestContext.bean(MarsIF.class).loadAllAttendantsEmailByMeeting(meeting, List.of(cancelled)));
	}

	/** Moving an issue type to a new key rewrites that key alone in the related-type lists, not the keys that contain it. */
	@Test
	void relatedIssueTypeKeyIsRewrittenAloneInItsList() throws Exception {
		int oldKey = genKey.genKey("mars_key");
		int newKey = genKey.genKey("mars_key");
		// Both strings contain oldKey as a substring: with oldKey 42 they are "425" and "142". So
		// "1,425,42" must become "1,425,<new>" and "42,142,7" must become "<new>,142,7", with only
		// the whole list elements replaced.
		String longer = oldKey + "5";
		String ending = "1" + oldKey;
		int first = genKey.genKey("mars_key");
		int second = genKey.genKey("mars_key");
		String sql = "INSERT INTO issue_type (issue_type_key, company_key, related_issue_types) VALUES (?, 1, ?)";
		dao.getJdbcTemplate().update(sql, first, "1," + longer + "," + oldKey);
		dao.getJdbcTemplate().update(sql, second, oldKey + "," + ending + ",7");

		dao.fixRelatedIssueType("issue_type", "related_issue_types", oldKey, newKey);
		String read = "SELECT related_issue_types FROM issue_type WHERE issue_type_key = ?";
		assertEquals("1," + longer + "," + newKey, dao.getJdbcTemplate().queryForObject(read, String.class, first));
		assertEquals(newKey + "," + ending + ",7", dao.getJdbcTemplate().queryForObject(read, String.class, second));
	}

	/** The unarchived issue types of a processing mode are read by both conditions. */
	@Test
	void issueTypesAreReadByArchivedFlagAndProcessingMode() {
		int company = genKey.genKey("mars_key");
		int type = genKey.genKey("mars_key");
		dao.getJdbcTemplate().update("INSERT INTO issue_type (issue_type_key, company_key, is_archived_flag, processing_mode)"
				+ " VALUES (?, ?, 'N', 'P')", type, company);
		// The one row matches on company, an archived flag of 'N' (false) and mode "P", so its key
		// alone is expected.
		assertEquals(List.of(type), dao.loadIssueTypesWithConditions(company, false, "P").stream()
				.map(t -> t.getIssueTypeKey()).collect(Collectors.toList()));
	}

	private static List<Integer> ids(List<MeetingAttendant> attendants) {
		// The ids are sorted so the assertions do not depend on the order the DAO returns rows in.
		return attendants.stream().map(MeetingAttendant::getMeetingAttendantID).sorted().collect(Collectors.toList());
	}
}
