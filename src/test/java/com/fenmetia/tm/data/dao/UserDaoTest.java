/*
 * Exercises UserDao directly on the test data source. Before each test, a company key and a user
 * key are drawn from PQGenKey, a company row is inserted and a user is created under it. One test
 * reads that user back by key and by login id, including the company name. The other follows the
 * login-error count, the error timestamp and the last-login time through failed and successful
 * logins.
 */
package com.fenmetia.tm.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.postgresql.PQGenKey;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserDaoTest {

	private UserDao dao;
	private int companyKey;
	private int userKey;

	@BeforeEach
	void setUp() {
		dao = new UserDao();
		dao.setDataSource(TestDatabase.dataSource());
		PQGenKey genKey = new PQGenKey();
		genKey.setDataSource(TestDatabase.dataSource());
		// Keys are drawn per test from the generator, named by their key column, rather than
		// fixed, so each test sets up its own company and user.
		companyKey = genKey.genKey("company_key");
		userKey = genKey.genKey("user_key");
		dao.getJdbcTemplate().update("INSERT INTO company (company_key, company_name, language) VALUES (?, 'Acme', 'en')",
				companyKey);
		// The login id jdoe, name and email given here are what createdUserLoadsBack expects to
		// read back.
		dao.createUser(userKey, companyKey, 0, 0, 0, "jdoe", "pw", "John Doe", 0, "admin", "A", 7, "F", "", "", "",
				"", "", "", "", "", "jdoe@example.com", "", "", "", "", "", "", "", "N", "", "", "", "N", "", 0,
				20991231, 0, 0, "", "", "", "", "", "", "", "", "");
	}

	@Test
	void createdUserLoadsBack() {
		User u = dao.loadUserByUserKey(companyKey, userKey);
		assertEquals("jdoe", u.getUserID());
		assertEquals("John Doe", u.getUserName());
		assertEquals("jdoe@example.com", u.getEmail());
		// The company name is not passed to createUser, so it comes from the company row inserted
		// just above.
		assertEquals("Acme", u.getCompanyName());
		assertEquals(userKey, dao.loadUserByUserID(companyKey, "jdoe").getUserKey());
	}

	@Test
	void loginErrorsStampEveryThirdAndLoginClearsCount() {
		// At a count of 2 the count is stored but no last-error time is set.
		dao.setLastLoginError(userKey, 2);
		User u = dao.loadUserByUserKey(companyKey, userKey);
		assertEquals(2, u.getCountLoginError());
		assertNull(u.getLastLoginError());

		// At a count of 3 the last-error time is set.
		dao.setLastLoginError(userKey, 3);
		Timestamp stamped = dao.loadUserByUserKey(companyKey, userKey).getLastLoginError();
		assertNotNull(stamped);

		// A login resets the count to 0 and sets the last-login time, but leaves the earlier error
		// stamp as it was.
		dao.setLastLogin(userKey);
		u = dao.loadUserByUserKey(companyKey, userKey);
		assertEquals(0, u.getCountLoginError());
		assertNotNull(u.getLastLogin());
		assertEquals(stamped, u.getLastLoginError());
	}
}
