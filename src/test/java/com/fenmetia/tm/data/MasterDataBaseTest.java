/*
 * Tests how MasterDataBase reads a master data row written by MasterDataDao into the test
 * database: its UDA values, owner name, key index values and access lists. Each test draws fresh
 * company and worksheet keys. A record is written with createMasterData and read back by
 * loadWorkSheetMasterData, so the loading path is tested along with the getters.
 */
package com.fenmetia.tm.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.dao.MasterDataDao;
import com.fenmetia.tm.db.postgresql.PQGenKey;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MasterDataBaseTest {

	private MasterDataDao dao;
	private PQGenKey genKey;
	private int companyKey;
	private int workSheetKey;

	@BeforeEach
	void setUp() {
		dao = new MasterDataDao();
		dao.setDataSource(TestDatabase.dataSource());
		genKey = new PQGenKey();
		genKey.setDataSource(TestDatabase.dataSource());
		// The keys come from PQGenKey's sequences, so rows made by one test are not found under
		// another test's company or worksheet.
		companyKey = genKey.genKey("company_key");
		workSheetKey = genKey.genKey("obj_key");
	}

	private MasterDataBase create(int ownerKey, String access, String groups, String subTeams, String orgs) {
		int key = genKey.genKey("obj_key");
		// u[i] is "v" + (i + 20), so u[0] is "v20" and u[39] is "v59". These match UDA numbers 20
		// to 59, which the test reads back by number.
		String[] u = new String[40];
		for (int i = 0; i < 40; i++) {
			u[i] = "v" + (i + 20);
		}
		dao.createMasterData(companyKey, 7, key, workSheetKey, "Pump", "desc", workSheetKey, "MD-1", 1, ownerKey,
				access, groups, subTeams, orgs, u[0], u[1], u[2], u[3], u[4], u[5], u[6], u[7], u[8], u[9], u[10],
				u[11], u[12], u[13], u[14], u[15], u[16], u[17], u[18], u[19], u[20], u[21], u[22], u[23], u[24],
				u[25], u[26], u[27], u[28], u[29], u[30], u[31], u[32], u[33], u[34], u[35], u[36], u[37], u[38],
				u[39]);
		return dao.loadWorkSheetMasterData(companyKey, workSheetKey, key);
	}

	private static User user(String id, int orgKey, String groupKeys, String subTeams) {
		User user = new User();
		user.setUserID(id);
		user.setOrgKey(orgKey);
		user.setUserGroupKeys(groupKeys);
		user.setProjSubteams(subTeams);
		return user;
	}

	@Test
	void loadedRecordMapsUdasOwnerAndKeyIndex() {
		int ownerKey = genKey.genKey("user_key");
		dao.getJdbcTemplate().update("INSERT INTO tm_user (user_key, company_key, user_id, user_name) VALUES (?, ?, 'jdoe', 'John Doe')",
				ownerKey, companyKey);
		MasterDataBase md = create(ownerKey, "*", "*", "*", "*");

		assertEquals("v20", md.getUdaValue(20));
		assertEquals("v59", md.getUdaValue(59));
		// 19 lies below the 20 to 59 range that was written, so no value comes back.
		assertNull(md.getUdaValue(19));
		assertEquals("John Doe", md.getMasterDataOwnerName());
		assertEquals(workSheetKey, md.getWorkSheetObjKey());
		// Key index -1 gives the name ("Pump") and 40001 gives the code ("MD-1"); other numbers
		// give the UDA value of that number.
		assertEquals("Pump", md.getKeyIndexValue(-1));
		assertEquals("MD-1", md.getKeyIndexValue(40001));
		assertEquals("v25", md.getKeyIndexValue(25));
		assertFalse(md.isArchived());
		// All four lists are "*", so a user with no matching id, org 0 and no groups still passes.
		assertTrue(md.inAccessList(user("anyone", 0, "", "")));
	}

	@Test
	void accessListsMatchUserIdGroupSubteamAndOrgKeys() {
		MasterDataBase md = create(0, "jdoe", "5", "", "9");

		assertTrue(md.inAccessList(user("jdoe", 0, "", "")));
		// A user's group keys are a comma list; group 5 is found in "3,5,-99999".
		assertTrue(md.inAccessList(user("amy", 0, "3,5,-99999", "")));
		assertTrue(md.inAccessList(user("bob", 9, "", "")));
		// eve matches on nothing: her id is not jdoe, org 4 is not 9, her groups 3 and -99999 do
		// not hold 5, and the sub-team list of the record is empty.
		assertFalse(md.inAccessList(user("eve", 4, "3,-99999", "11,")));
	}
}
