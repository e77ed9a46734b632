package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.ldap.DirectoryServiceManager;
import com.fenmetia.tm.server.ldap.LdapQuery;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Directory sync and the LDAP paths of users, against an in-memory UnboundID directory (units
 * ou=Sales and ou=Field under it, people dora and eli) that the LDAP settings point at.
 */
class DirectoryUserWebTest {

	private static InMemoryDirectoryServer directory;
	private static final Map<Object, Map<String, Object>> before = new HashMap<>();

	private static String[] person(String uid, String unit, String name) {
		return new String[] { "dn: uid=" + uid + "," + unit, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + name, "sn: " + name,
				"mail: " + uid + "@dir.example", "userPassword: " + uid + "-Pw1" };
	}

	/** The settings the beans read at the start (their @Value fields) are set on them, the rest go into the environment. */
	private static void set(Object bean, Map<String, Object> fields) {
		Map<String, Object> old = new HashMap<>();
		fields.forEach((name, value) -> {
			old.put(name, ReflectionTestUtils.getField(bean, name));
			ReflectionTestUtils.setField(bean, name, value);
		});
		before.put(bean, old);
	}

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("ou=Sales");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: ou=Sales", "objectClass: organizationalUnit", "ou: Sales");
		directory.add("dn: ou=Field,ou=Sales", "objectClass: organizationalUnit", "ou: Field");
		directory.add(person("dora", "ou=Sales", "Dora Lin"));
		directory.add(person("eli", "ou=Field,ou=Sales", "Eli Ng"));
		directory.startListening();
		TestContext.context().getEnvironment().getPropertySources().addFirst(new MapPropertySource("dir_ldap", Map.of("LdapSupport", "1",
				"LdapServerType", "1", "LdapAddress", "localhost", "LdapPort", "" + directory.getListenPort(), "LdapBindDN", "cn=admin",
				"LdapPassword", "secret")));
		String people = "(objectClass=inetOrgPerson)";
		set(TestContext.bean(DirectoryServiceManager.class), Map.of("directoryType", 1, "ldapObjectID", "entryUUID",
				"ldapStringPatternForOrganization", "(objectClass=organizationalUnit)", "ldapStringPatternForPerson", people));
		set(TestContext.bean(LdapQuery.class), Map.of("ldapSearchLocation", "ou=Sales", "FILTER_PERSON", people));
	}

	@AfterAll
	static void stopDirectory() {
		before.forEach((bean, old) -> old.forEach((name, value) -> ReflectionTestUtils.setField(bean, name, value)));
		TestContext.context().getEnvironment().getPropertySources().remove("dir_ldap");
		directory.shutDown(true);
	}

	/** The licence terms of a site in direct mode (or ASP mode) whose company domain is p17dir. */
	private static LicenseKey terms(boolean direct) {
		LicenseKey terms = new LicenseKey() {
			@Override
			public boolean isDirectMode() {
				return direct;
			}

			@Override
			public boolean isASPMode() {
				return !direct;
			}

			@Override
			public String getCompDomainId() {
				return "p17dir";
			}

			@Override
			public String getCompDomainName() {
				return "p17dir.localhost";
			}

			@Override
			public String getComplanguage() {
				return "us";
			}

			@Override
			public String getCompTimeZone() {
				return "GMT";
			}
		};
		terms.setLanguageSupport(7);
		terms.setNamedUserLimit(100);
		terms.setFloatingUserLimit(100);
		return terms;
	}

	/**
	 * The timer's work: in direct mode it makes the licence's domain and company and brings the
	 * directory's units and people into it, and later changes (a renamed person, a removed one
	 * archived, a new one); in ASP mode it leaves the company as it is.
	 */
	@Test
	void timerSyncsTheCompanyWithTheDirectory() throws Exception {
		DomainIF domainIF = TestContext.bean(DomainIF.class);
		Object domains = AopTestUtils.getUltimateTargetObject(domainIF);
		Object startTerms = ReflectionTestUtils.getField(domains, "_licenseKey");
		Object startValid = ReflectionTestUtils.getField(domains, "_isValidLicense");
		try {
			ReflectionTestUtils.setField(domains, "_licenseKey", terms(true));
			domainIF.syncUsersWithDirectoryService();
			CompanyIF companyIF = TestContext.bean(CompanyIF.class);
			int companyKey = companyIF.findCompany("p17dir", companyIF.loadCompanyBriefsByDomainID("p17dir").get(0).getCompanyId())
					.getCompanyKey();
			UserIF userIF = TestContext.bean(UserIF.class);
			assertEquals("Dora Lin", userIF.getUserBrief(companyKey, "dora").getUserName());
			UserBrief eli = userIF.getUserBrief(companyKey, "eli");
			assertTrue(eli.isFromLdap() && !eli.isArchived());
			assertEquals("Field", TestContext.bean(OrganizationIF.class).getDepartment(companyKey, eli.getOrgKey()).getName());

			ReflectionTestUtils.setField(domains, "_licenseKey", terms(false));
			directory.add(person("gus", "ou=Sales", "Gus Ho"));
			directory.modify("uid=dora,ou=Sales", new Modification(ModificationType.REPLACE, "cn", "Dora Lin-Wu"));
			directory.delete("uid=eli,ou=Field,ou=Sales");
			domainIF.syncUsersWithDirectoryService();
			assertFalse(userIF.getUserIDM2UserBriefByCompanyKey(companyKey).containsKey("gus"));

			ReflectionTestUtils.setField(domains, "_licenseKey", terms(true));
			domainIF.syncUsersWithDirectoryService();
			assertEquals("Gus Ho", userIF.getUserBrief(companyKey, "gus").getUserName());
			assertEquals("Dora Lin-Wu", userIF.getUserBrief(companyKey, "dora").getUserName());
			assertTrue(userIF.getUserBrief(companyKey, "eli").isArchived());
		} finally {
			// the terms and the licence state that TestContext stood the program in
			ReflectionTestUtils.setField(domains, "_licenseKey", startTerms);
			ReflectionTestUtils.setField(domains, "_isValidLicense", startValid);
		}
	}

	/**
	 * LDAP users: the directory's people join the company by rm_synchronize_obs_with_ad; an account
	 * opened for one logs in with the directory's password (a wrong one, or one the directory no
	 * longer has, gets the code's message; a forgotten password is not handled here);
	 * made a system user through um_passwd, the person logs in with the password given there.
	 */
	@Test
	void directoryUserLogsInAndIsMadeSystemUser() throws Exception {
		Company c = TestWeb.newCompany("ldap_in");
		TestWeb admin = new TestWeb();
		admin.login(c, "admin", "12345");
		TestWeb.Page synced = admin.get("/ldap_in/rm_synchronize_obs_with_ad");
		assertTrue(synced.body.contains("The organization has been synchronized with the directory."), synced.body);
		int key = TestContext.bean(UserIF.class).getUserBrief(c.getCompanyKey(), "dora").getUserKey();
		admin.post("/ldap_in/um_new_user_edit", "Persons", "" + key);
		admin.post("/ldap_in/um_new_user_update_authorized_role", "user_id_" + key, "dora", "license_type_" + key, "N");
		admin.post("/ldap_in/um_do_new_user", "user_roles_" + key, "usr");
		// a person from the directory comes in suspended: the account is made active in the account edit
		TestWeb.Page edit = admin.post("/ldap_in/um_update_user_edit", "user_key", "" + key);
		assertTrue(edit.body.contains("name=\"user_status_" + key + "\""), edit.body);
		admin.post("/ldap_in/um_do_edit_user", "user_key", "" + key, "user_id_" + key, "dora", "license_type_" + key, "N",
				"user_status_" + key, "A");

		TestWeb.Page home = new TestWeb().login(c, "dora", "dora-Pw1");
		assertTrue(home.body.contains("class=\"homepage\"") && home.body.contains("Dora Lin"), home.body);
		TestWeb.Page wrong = new TestWeb().login(c, "dora", "guess");
		assertTrue(wrong.body.contains("The directory server did not accept the user ID or password.") && wrong.body.contains("action=\"do_login\""), wrong.body);
		TestWeb.Page forgot = new TestWeb().post("/ldap_in/forget_password", "company_id", c.getCompanyId(), "user_id", "dora");
		assertTrue(forgot.body.contains("The password of a directory account cannot be changed here."), forgot.body);
		// an account from the directory whose person the directory no longer has
		TestContext.bean(UserDaoIF.class).createUser(TestContext.bean(GenKey.class).genKey("user_key"), c.getCompanyKey(), 0, 0, 0, "ivy",
				"", "Ivy Gone", 0, "admin", "A", 2, "N", ",usr,", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "Y", "", "", "",
				"N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
		TestWeb.Page gone = new TestWeb().login(c, "ivy", "ivy-Pw1");
		assertTrue(gone.body.contains("The directory has no such user."), gone.body);

		TestWeb.Page form = admin.get("/ldap_in/um_passwd", "user_key", "" + key, "isConvert", "1");
		assertTrue(form.body.contains("name=\"isConvert\" value=\"1\""), form.body);
		admin.post("/ldap_in/um_do_passwd", "user_key", "" + key, "isConvert", "1", "password", "Sys!Pass22", "password1", "Sys!Pass22");
		assertFalse(TestContext.bean(UserIF.class).getUserBrief(c.getCompanyKey(), "dora").isFromLdap());
		assertTrue(new TestWeb().login(c, "dora", "Sys!Pass22").body.contains("class=\"homepage\""));
	}

	/**
	 * Sync rules: an outside person (vendor) whose ID a directory person has stops the sync with the
	 * code's message, before anything is written; with LdapSyncMode 1 (personnel only) the people
	 * come in at the root and no unit becomes a department.
	 */
	@Test
	void syncRulesHold() throws Exception {
		Company c = TestWeb.newCompany("ldap_ext");
		TestContext.bean(UserDaoIF.class).createUser(TestContext.bean(GenKey.class).genKey("user_key"), c.getCompanyKey(), 1, 0, 0, "dora",
				"", "Dora Vendor", 0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "", "",
				"N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
		TestWeb admin = new TestWeb();
		admin.login(c, "admin", "12345");
		TestWeb.Page refused = admin.get("/ldap_ext/rm_synchronize_obs_with_ad");
		assertTrue(refused.body.contains("The user ID is already in use."), refused.body);
		OrganizationIF organizationIF = TestContext.bean(OrganizationIF.class);
		assertTrue(organizationIF.getDepartments(c.getCompanyKey()).stream().noneMatch(d -> d.getName().equals("Field")));

		Company p = TestWeb.newCompany("ldap_ppl");
		MutablePropertySources sources = TestContext.context().getEnvironment().getPropertySources();
		sources.addFirst(new MapPropertySource("ldap_mode", Map.of("LdapSyncMode", "1")));
		DirectoryServiceManager manager = TestContext.bean(DirectoryServiceManager.class);
		Object syncOrg = ReflectionTestUtils.getField(manager, "syncOrg");
		ReflectionTestUtils.setField(manager, "syncOrg", false);
		try {
			admin = new TestWeb();
			admin.login(p, "admin", "12345");
			assertTrue(admin.get("/ldap_ppl/rm_synchronize_obs_with_ad").body.contains("The organization has been synchronized with the directory."));
			assertEquals(0, TestContext.bean(UserIF.class).getUserBrief(p.getCompanyKey(), "dora").getOrgKey());
			assertTrue(organizationIF.getDepartments(p.getCompanyKey()).stream().noneMatch(d -> d.getName().equals("Field")));
		} finally {
			sources.remove("ldap_mode");
			ReflectionTestUtils.setField(manager, "syncOrg", syncOrg);
		}
	}
}
