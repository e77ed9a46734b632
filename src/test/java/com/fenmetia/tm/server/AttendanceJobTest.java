/*
 * Covers attendance through AttendanceIF and a SQL Server DAO. The first test sets up a domain and
 * company and saves a clock-in location as the admin. It clocks in an hour ago and out now at that
 * location, and reads the one record back. It then saves a record three days back with blank
 * clock-out fields. The second test inserts a record directly and reads it through
 * AttendanceRecordMQDao's paged, filtered query, which is passed as Base64-encoded JSON.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttendanceRecordMQDao;
import com.fenmetia.tm.data.dao.DomainDaoIF;

import java.sql.Date;
import java.util.Base64;
import java.util.List;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** An admin sets up a clock-in location, a user clocks in and out there, the record is listed. */
class AttendanceJobTest {

	@Test
	void clockInAndOutAtALocationMakeOneRecord() throws Exception {
		// setupDomains runs after the domain row is written, so getDomainByDomainID below finds
		// the new domain.
		TestContext.bean(DomainDaoIF.class).createDomain("attjob", "attjob name", "TM_ASP", "us", "1", "GMT", "N", "");
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		domainIF.setupDomains();
		CompanyIF companyIF = TestContext.bean(CompanyIF.class);
		FormSetting<?> fs = new FormSetting<>();
		fs.put("company_name", "Attendance Co");
		Company company = companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID("attjob"), fs));
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		AttendanceIF attendanceIF = TestContext.bean(AttendanceIF.class);

		// Clock-in and clock-out below send this same latitude and longitude, so they are at zero
		// distance from the location against a tolerance of 200.
		attendanceIF.saveAttendanceLocation(new JSONObject().put("location", "Head office")
				.put("latitude", 25.03).put("longitude", 121.56).put("distTolerance", 200), admin);
		// This company has just one location, so the first entry of its list is the one saved
		// above.
		int locationKey = attendanceIF.getAttendanceLocation(company.getCompanyKey(), false).get(0).getLocationKey();
		long now = System.currentTimeMillis();
		// Times are epoch milliseconds: clock-in is 3,600,000 ms, one hour, before now.
		attendanceIF.clockIn(new JSONObject().put("clockIn", now - 3_600_000).put("locationKey", locationKey)
				.put("latitude", 25.03).put("longitude", 121.56), admin);
		attendanceIF.clockOut(new JSONObject().put("clockOut", now).put("locationKey", locationKey)
				.put("latitude", 25.03).put("longitude", 121.56), admin);

		// The query starts two days back (2 × 86,400,000 ms), which covers the record made today.
		List<AttendanceRecord> records = attendanceIF.queryByUser(company.getCompanyKey(), admin.getUserKey(),
				new Date(now - 86_400_000L * 2), false);
		assertEquals(1, records.size());
		// The stored times must come back exactly to the millisecond.
		assertEquals(now - 3_600_000, records.get(0).getClockIn().getTime());
		assertEquals(now, records.get(0).getClockOut().getTime());

		// A record still open, saved with its clock-out fields left blank, is stored without a clock-out.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now - 86_400_000L * 3));
		// Key 0 is sent for a record not stored yet. Clock-in is given as text in the form
		// yyyy-MM-dd HH:mm, and both clock-out fields are empty strings.
		AttendanceRecord open = attendanceIF.saveRecord(new JSONObject().put("attRecordObjKey", 0).put("userKey", admin.getUserKey())
				.put("clockIn", day + " 09:00").put("clockInLocationKey", locationKey).put("clockOut", "").put("clockOutLocationKey", ""), admin);
		// The clock-in is formatted in the default time zone, so it reads back exactly as entered,
		// 09:00 on the day three days before now.
		assertEquals(day + " 09:00", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(open.getClockIn()));
		assertNull(open.getClockOut());
	}

	/** The SQL Server variant's paged list, filtered on the archive flag, lists the user's record. */
	@Test
	void filteredPagedListOfTheSqlServerVariantListsTheRecord() throws Exception {
		Company company = com.fenmetia.tm.TestWeb.newCompany("attmq");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		// The record is inserted directly with key 920101 and is_archived_flag N, which the filter
		// below matches.
		new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(DataSource.class)).update(
				"INSERT INTO attendance_record (att_record_obj_key, company_key, user_key, attendance_date, clock_in, is_archived_flag) VALUES (920101, ?, ?, CURRENT_DATE, CURRENT_TIMESTAMP, 'N')",
				company.getCompanyKey(), admin.getUserKey());
		AttendanceRecordMQDao dao = new AttendanceRecordMQDao();
		dao.setDataSource(TestContext.bean(DataSource.class));
		// The query is JSON holding page 0 of size 10 and parallel arrays of filter column,
		// operator and value. Here it has a single filter, isArchivedFlag = N.
		String query = new JSONObject().put("page", 0).put("pageSize", 10)
				.put("filterColumn", new JSONArray().put("isArchivedFlag")).put("filterOperator", new JSONArray().put("="))
				.put("filterValue", new JSONArray().put("N")).toString();
		// The DAO takes the query as Base64 of the JSON text's bytes.
		List<AttendanceRecord> records = dao.queryByUser(company.getCompanyKey(), admin.getUserKey(),
				Base64.getEncoder().encodeToString(query.getBytes()));
		assertEquals(1, records.size());
	}
}
