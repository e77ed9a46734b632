/*
 * Calls module REST endpoints as the apps do, all within one company shared by the tests of the
 * class. Every test first calls start, which creates that company and its admin once into static
 * fields. get sends Basic credentials with login headers and query pairs; post goes through
 * RestTestClient.basic. Both return the body as a String. The worksheet tests each create their
 * own app with a distinct name, so their data does not mix even though the company is shared.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttendanceIF;
import com.fenmetia.tm.server.UserIF;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Worksheet apps, issues and master data; meetings, attendance, finance, the
 * support-centre board: each through RestApplication as the apps call it (Basic, on behalf of the admin).
 */
class ModuleResourceJobTest {

	/**
	 * Static and shared by all tests; both fields stay null until start runs.
	 */
	private static Company company;
	private static User admin;

	/**
	 * synchronized together with the null check ensures the company is created at most once, even
	 * if tests run in parallel.
	 */
	private static synchronized void start() throws Exception {
		if (company == null) {
			company = TestWeb.newCompany("modr_rest");
			admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		}
	}

	/** GET of path with the query fields name, value, ... */
	private static String get(String path, Object... query) {
		javax.ws.rs.client.WebTarget target = RestTestClient.target(path);
		for (int i = 0; i < query.length; i += 2) {
			// Names are cast to String, so a name of another type throws ClassCastException;
			// queryParam returns a new target, hence the reassignment.
			target = target.queryParam((String) query[i], query[i + 1]);
		}
		Application app = TestContext.bean(Application.class);
		String userPass = app.getRESTUser() + ":" + app.getRESTPassword();
		// get(String.class) throws a JAX-RS exception on a non-success status rather than
		// returning the body, so a failing call fails the test.
		return target.request().header(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString(
				userPass.getBytes(StandardCharsets.UTF_8))).header("login-user", admin.getUserKey())
				.header("login-company", admin.getCompanyKey()).get(String.class);
	}

	private static String post(String path, Object json) {
		// json may be a JSONObject or a JSONArray, and its toString is the body; as with get, a
		// non-success status throws.
		return RestTestClient.basic(path, admin).post(Entity.entity(json.toString(), MediaType.APPLICATION_JSON), String.class);
	}

	private static int newWorkSheet(String name) {
		String made = post("/worksheetapp/worksheet/create/" + company.getCompanyKey() + "/" + admin.getUserKey(),
				new JSONObject().put("worksheetName", name).put("worksheetDesc", name + " app"));
		// The new app's workSheetObjKey is taken from the create answer, and the callers build
		// their paths with it.
		return new JSONObject(made).getInt("workSheetObjKey");
	}

	/** worksheet/create, then worksheet/get and worksheet/load list it. */
	@Test
	void worksheetAppIsCreatedAndLoaded() throws Exception {
		start();
		int wsKey = newWorkSheet("Repairs");
		String one = get("/worksheetapp/worksheet/get/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + wsKey);
		assertTrue(one.contains("Repairs"), one);
		String all = get("/worksheetapp/worksheet/load/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/0");
		assertTrue(all.contains("Repairs"), all);
	}

	/** The issue types of a new worksheet app. */
	@Test
	void worksheetIssueTypesAreListed() throws Exception {
		start();
		int wsKey = newWorkSheet("Orders");
		String types = get("/worksheetapp/" + company.getCompanyKey() + "/issuetypes", "worksheet_obj_key", wsKey);
		assertTrue(types.startsWith("["), types);
	}

	/** The master-data attributes of a worksheet app. */
	@Test
	void masterDataAttributesAreLoaded() throws Exception {
		start();
		int wsKey = newWorkSheet("Assets");
		String attrs = get("/worksheetapp/masterdata/attribute/load/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + wsKey);
		assertTrue(attrs.startsWith("{") || attrs.startsWith("["), attrs);
	}

	/** Two master data moved into a new group at once each log their own group change, once. */
	@Test
	void masterDataMovedToGroupLogTheirOwnChange() throws Exception {
		start();
		int wsKey = newWorkSheet("Spares");
		String base = "/worksheetapp/masterdata/";
		String keys = company.getCompanyKey() + "/" + admin.getUserKey();
		// Each master data and the group get their value under the field key 40002, created
		// through create and creategroup.
		JSONObject pump = new JSONObject(post(base + "create/" + keys, new JSONObject().put("workSheetObjKey", wsKey).put("40002", "Pump")));
		JSONObject valve = new JSONObject(post(base + "create/" + keys, new JSONObject().put("workSheetObjKey", wsKey).put("40002", "Valve")));
		JSONObject group = new JSONObject(post(base + "creategroup/" + keys, new JSONObject().put("workSheetObjKey", wsKey).put("40002", "Wet end")));
		// selectedKey names the target group, and selectedIndexes holds the keys of both data
		// items moved in one call.
		JSONObject moved = new JSONObject(post(base + "updategroup/" + keys, new JSONObject().put("workSheetObjKey", wsKey)
				.put("selectedKey", group.getInt("masterDataObjKey"))
				.put("selectedIndexes", new JSONArray().put(pump.getInt("masterDataObjKey")).put(valve.getInt("masterDataObjKey")))));
		assertEquals("Y", moved.getString("isOK"), moved.toString());
		String log = get(base + "modlog/fetch/data/" + keys + "/" + wsKey + "/" + valve.getInt("masterDataObjKey"));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of times Wet end occurs. For example, a log that names it once splits into two
		// pieces and gives 1, while a change logged twice would give 2.
		assertEquals(1, log.split("Wet end", -1).length - 1, log);
	}

	/** An archived master data is left out of masterdata/load unless show_archived is Y. */
	@Test
	void archivedMasterDataIsLoadedOnlyWhenAsked() throws Exception {
		start();
		int wsKey = newWorkSheet("Tools");
		String base = "/worksheetapp/masterdata/";
		String keys = company.getCompanyKey() + "/" + admin.getUserKey();
		post(base + "create/" + keys, new JSONObject().put("workSheetObjKey", wsKey).put("40002", "Drill"));
		JSONObject saw = new JSONObject(post(base + "create/" + keys, new JSONObject().put("workSheetObjKey", wsKey).put("40002", "Saw")));
		// Only Saw is archived, by its key in wsamObjKeys, with isArchived true.
		JSONObject archived = new JSONObject(post(base + "archive/" + keys + "/" + wsKey, new JSONObject()
				.put("wsamObjKeys", new JSONArray().put(saw.getInt("masterDataObjKey"))).put("isArchived", true)));
		assertEquals("Y", archived.getString("isOK"), archived.toString());
		String shown = get(base + "load/" + keys + "/" + wsKey);
		assertTrue(shown.contains("Drill") && !shown.contains("Saw"), shown);
		// With show_archived Y, both the archived and the unarchived item are listed.
		String all = get(base + "load/" + keys + "/" + wsKey, "show_archived", "Y");
		assertTrue(all.contains("Drill") && all.contains("Saw"), all);
	}

	/** A user outside the worksheet app's team is refused its master data: masterdata/load answers isOK N. */
	@Test
	void masterDataIsRefusedOutsideTheTeam() throws Exception {
		start();
		int wsKey = newWorkSheet("Vehicles");
		// The user is created directly through UserDaoIF with a freshly generated key and is never
		// added to the worksheet app's team.
		int key = TestContext.bean(com.fenmetia.tm.db.GenKey.class).genKey("user_key");
		TestContext.bean(com.fenmetia.tm.data.dao.UserDaoIF.class).createUser(key, company.getCompanyKey(), 0, 0, 0, "driver", "", "driver",
				0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
				"", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
		// The request names the new user by the path key, with basic given only the path; the
		// refusal comes back as a readable isOK N body rather than as an HTTP error.
		String refused = RestTestClient.basic("/worksheetapp/masterdata/load/" + company.getCompanyKey() + "/" + key + "/" + wsKey).get(String.class);
		assertEquals("N", new JSONObject(refused).getString("isOK"), refused);
	}

	/** A meeting made through meeting/create today is found by meeting/search in the default mode (this week). */
	@Test
	void meetingsAreSearched() throws Exception {
		start();
		String base = "/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/meeting";
		// Today is sent as the eight-digit number that BASIC_ISO_DATE formats; startTime 900 and
		// endTime 1000 are sent as plain numbers.
		int today = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		// The meeting JSON goes as a multipart field named meeting, and the entity uses the
		// multipart's own media type.
		FormDataMultiPart meeting = new FormDataMultiPart().field("meeting", new JSONObject().put("summary", "Site walk")
				.put("isPublic", "Y").put("externalMeetingLocation", "Gate B").put("onlineMeetingUrl", "")
				.put("hostUserKey", admin.getUserKey()).put("startDate", today).put("startTime", 900).put("endDate", today)
				.put("endTime", 1000).toString());
		JSONObject made = new JSONObject(RestTestClient.basic(base + "/create", admin).post(Entity.entity(meeting,
				meeting.getMediaType()), String.class));
		assertEquals("Y", made.getString("isOK"), made.toString());
		JSONObject answer = new JSONObject(post(base + "/search", new JSONObject().put("defaultMode", "Y")));
		assertEquals("Y", answer.getString("isOK"), answer.toString());
		assertTrue(answer.getJSONArray("data").toString().contains("Site walk"), answer.toString());
	}

	/** Before clocking in the current record is refused with the code's message; after clockIn it is read, and the report of today holds it. */
	@Test
	void currentAttendanceIsRead() throws Exception {
		start();
		JSONObject none = new JSONObject(get("/attendance/v1/current", "companyKey", company.getCompanyKey(), "userKey",
				admin.getUserKey(), "t", System.currentTimeMillis()));
		// Before any clock-in, current answers isOK N with the readable message rather than a
		// message key.
		assertEquals("N", none.getString("isOK"));
		assertTrue(none.toString().contains("You have not clocked in."), none.toString());

		AttendanceIF attendanceIF = TestContext.bean(AttendanceIF.class);
		// A location is saved first so that clockIn has a locationKey; the clock-in coordinates
		// equal the location's own, within its distTolerance of 200.
		attendanceIF.saveAttendanceLocation(new JSONObject().put("location", "Yard").put("latitude", 25.03)
				.put("longitude", 121.56).put("distTolerance", 200), admin);
		int location = attendanceIF.getAttendanceLocation(company.getCompanyKey(), false).get(0).getLocationKey();
		JSONObject in = new JSONObject(post("/attendance/v1/clockIn", new JSONObject().put("companyKey", company.getCompanyKey())
				.put("userKey", admin.getUserKey()).put("locationKey", location).put("latitude", 25.03).put("longitude", 121.56)));
		assertEquals("Y", in.getString("isOK"), in.toString());
		JSONObject current = new JSONObject(get("/attendance/v1/current", "companyKey", company.getCompanyKey(), "userKey",
				admin.getUserKey(), "t", System.currentTimeMillis()));
		assertEquals("Y", current.getString("isOK"), current.toString());
		assertTrue(current.getJSONObject("record").length() > 0, current.toString());

		String today = LocalDate.now().toString();
		// The report query is a JSON object with the user keys and a one-day start/end range,
		// Base64-encoded into the q parameter.
		String q = Base64.getEncoder().encodeToString(new JSONObject().put("userKeys", new JSONArray().put(admin.getUserKey()))
				.put("start", today).put("end", today).toString().getBytes(StandardCharsets.UTF_8));
		JSONArray report = new JSONArray(get("/attendance/v1/report", "companyKey", company.getCompanyKey(), "userKey",
				admin.getUserKey(), "q", q));
		// A single row is expected: the record from today's clock-in.
		assertEquals(1, report.length(), report.toString());
		assertEquals(today, report.getJSONObject(0).getString("attendanceDate"), report.toString());
	}

	/** The finance projects of the company; a revenue without dates gets the code's message. */
	@Test
	void financeProjectsAreListed() throws Exception {
		start();
		String projects = get("/finance/v1/projects", "companyKey", company.getCompanyKey());
		assertTrue(projects.startsWith("["), projects);
		// The revenue has neither an estimated nor an actual date. The answer must hold the
		// translated message and not the raw msg.error key.
		JSONObject empty = new JSONObject(post("/finance/v1/revenue", new JSONObject().put("companyKey", company.getCompanyKey())
				.put("userKey", admin.getUserKey()).put("description", "Fee")));
		assertTrue(empty.toString().contains("The revenue needs an estimated date or an actual date.")
				&& !empty.toString().contains("msg.error"), empty.toString());
	}

	/** A post added through supportcenter/posts/add is listed by supportcenter/posts until it is deleted. */
	@Test
	void supportCentrePostsAreListed() throws Exception {
		start();
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// The board is created through the web form, and its key is parsed from the
		// bulletin_board_key digits in the returned page.
		TestWeb.Page board = browser.post("/modr_rest/f_do_create_bulletin_board", "cancel", "N", "title", "Help desk",
				"bulletin_owner", "" + admin.getUserKey(), "bulletin_owner_show", "Administrator", "bulletin_member", "",
				"knowledges", "", "security_level", "N");
		Matcher key = Pattern.compile("bulletin_board_key=(\\d+)").matcher(board.body);
		assertTrue(key.find(), board.body);
		int bbObjKey = Integer.parseInt(key.group(1));
		JSONObject list = new JSONObject().put("companyKey", company.getCompanyKey()).put("userKey", admin.getUserKey())
				.put("bbObjKey", bbObjKey);
		// posts/add takes an array of posts and answers with an array; the first element carries
		// the new bpObjKey used for the delete.
		JSONObject added = new JSONArray(post("/supportcenter/posts/add", new JSONArray().put(new JSONObject()
				.put("companyKey", company.getCompanyKey()).put("bbObjKey", bbObjKey).put("createdBy", admin.getUserKey())
				.put("summary", "Printer jam").put("description", "Floor 2").put("isDigestFlag", "N")))).getJSONObject(0);
		assertTrue(post("/supportcenter/posts", list).contains("Printer jam"));
		post("/supportcenter/posts/delete", new JSONObject().put("companyKey", company.getCompanyKey()).put("bbObjKey", bbObjKey)
				.put("bpObjKey", added.getInt("bpObjKey")));
		// After the delete the list is still a JSON array, but no longer contains the post.
		String posts = post("/supportcenter/posts", list);
		assertTrue(posts.startsWith("[") && !posts.contains("Printer jam"), posts);
	}
}
