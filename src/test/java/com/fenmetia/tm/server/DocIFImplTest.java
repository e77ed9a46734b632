/*
 * Drives DocIFImpl directly against the test database, with each DAO it uses bound by reflection
 * to one shared data source instead of coming from a container. One company, one project row and
 * two users are written once before all tests and are shared by every test. Each test therefore
 * takes fresh document keys from genDocObjKey so that its documents stay apart from those of the
 * other tests. The tests cover folders and file versions, photo lookups, the mail log of a
 * document, and the refusal of a new version while another user holds the lock.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestDatabase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDao;
import com.fenmetia.tm.data.dao.ModLogDao;
import com.fenmetia.tm.data.dao.ProjectDao;
import com.fenmetia.tm.data.dao.TaskDao;
import com.fenmetia.tm.data.dao.TopicDao;
import com.fenmetia.tm.db.postgresql.PQGenKey;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;
import org.springframework.test.util.ReflectionTestUtils;

class DocIFImplTest {
	private static final int COMPANY = 73;
	private static final int PROJECT = 97301;
	private static DocIFImpl docIF;
	private static Company company;
	private static User amy;
	private static User bob;

	@BeforeAll
	static void setUp() {
		DataSource ds = TestDatabase.dataSource();
		docIF = new DocIFImpl();
		// Fields are set by name, so renaming a field in DocIFImpl breaks this setup at run time
		// rather than at compile time.
		ReflectionTestUtils.setField(docIF, "docDao", dao(new DocDao(), ds));
		ReflectionTestUtils.setField(docIF, "modLogDao", dao(new ModLogDao(), ds));
		ReflectionTestUtils.setField(docIF, "genKey", dao(new PQGenKey(), ds));
		// a new doc marks its parent (project, topic or task) as holding docs
		ReflectionTestUtils.setField(docIF, "projectDao", dao(new ProjectDao(), ds));
		ReflectionTestUtils.setField(docIF, "topicDao", dao(new TopicDao(), ds));
		ReflectionTestUtils.setField(docIF, "taskDao", dao(new TaskDao(), ds));
		// without a company folder for its index, the search service indexes nothing
		ReflectionTestUtils.setField(docIF, "searchIF", new SearchIFImpl());
		company = new Company();
		company.setCompanyKey(COMPANY);
		JdbcTemplate jdbc = new JdbcTemplate(ds);
		jdbc.update("INSERT INTO project (company_key, proj_obj_key) VALUES (?, ?)", COMPANY, PROJECT);
		// Each user row gets the same text for its ID and its name; the returned User carries only
		// its company and user key, not the ID or name written to the table.
		amy = user(jdbc, 7311, "amy");
		bob = user(jdbc, 7312, "bob");
	}

	private static User user(JdbcTemplate jdbc, int key, String id) {
		jdbc.update("INSERT INTO tm_user (company_key, user_key, user_id, user_name) VALUES (?, ?, ?, ?)", COMPANY, key, id, id);
		User user = new User();
		user.setCompanyKey(COMPANY);
		user.setUserKey(key);
		return user;
	}

	/**
	 * Binds the data source and hands back the same DAO, so a DAO can be built, wired and passed
	 * to setField in one expression; the type bound limits it to DAOs that have setDataSource.
	 */
	private static <T extends NamedParameterJdbcDaoSupport> T dao(T dao, DataSource ds) {
		dao.setDataSource(ds);
		return dao;
	}

	private static UploadedFile upload(String name, String text) throws Exception {
		// Each call writes a fresh temp file; the name passed last is the client's file name,
		// which becomes the doc's summary, as the first test checks with a.txt.
		File file = Files.createTempFile("doc", ".txt").toFile();
		Files.writeString(file.toPath(), text);
		return new UploadedFile(file, "text/plain", "file", name);
	}

	@Test
	void fileInFolderGetsANewVersionThatReplacesItInTheListing() throws Exception {
		FormSetting fs = new FormSetting();
		fs.put("name", "Specs");
		int folderKey = docIF.createProjFolder(amy, company, PROJECT, PROJECT, fs, null);
		assertEquals(List.of(folderKey), docIF.getDocFolders(company, PROJECT, PROJECT).stream().map(Doc::getDocObjKey).toList());

		FormSetting fileFs = new FormSetting();
		fileFs.put("version", "1");
		int fileKey = docIF.genDocObjKey();
		Doc created = docIF.createProjFile(amy, company, PROJECT, folderKey, fileKey, upload("a.txt", "hello"), fileFs, null, "UTF-8", false, true);
		assertEquals("a.txt", created.getDocSummary());
		assertEquals("text/plain", created.getFileType());
		// The size is the byte count of the text: "hello" is five bytes.
		assertEquals(5, created.getSize());

		FormSetting versionFs = new FormSetting();
		versionFs.put("version", "2");
		int newKey = docIF.genDocObjKey();
		// The new version gets a key of its own, while the old doc keeps its key and is passed in
		// as the version being replaced.
		Doc newest = docIF.reloadProjFile(null, amy, company, docIF.getDoc(company, fileKey), newKey, upload("a2.txt", "hello again"), versionFs, "UTF-8");
		assertEquals("2", newest.getCurrVersion());
		// The previous version number is taken from the replaced doc's version 1, and the new doc
		// stays under the same folder.
		assertEquals("1", newest.getPrevVersion());
		assertEquals(folderKey, newest.getParentObjKey());

		// Only the newest version shows in the folder's listing; the replaced one is kept but
		// marked as a subdoc.
		assertEquals(List.of(newKey), docIF.getDocsByParentKey(company, folderKey).stream().map(Doc::getDocObjKey).toList());
		assertTrue(docIF.getDoc(company, fileKey).isSubdoc());
		// The version chain lists the newest doc first, then the one it replaced; starting from
		// the old doc, computeLatestDoc also lands on the new key.
		assertEquals(List.of(newKey, fileKey),
				docIF.getProjDocListByNewestDoc(COMPANY, newKey, PROJECT).stream().map(Doc::getDocObjKey).toList());
		assertEquals(newKey, docIF.computeLatestDoc(COMPANY, docIF.getDoc(company, fileKey)).getDocObjKey());
		// The same form is reused with a new name to make a folder inside the first folder.
		fs.put("name", "Drafts");
		int subKey = docIF.createProjFolder(amy, company, PROJECT, folderKey, fs, null);
		assertEquals(List.of(subKey), docIF.getDocFolders(company, folderKey, 0).stream().map(Doc::getDocObjKey).toList());
	}

	/** The photo lists of the REST document screens: by project and by parent, each with the screen's extra condition. */
	@Test
	void photosAreFoundByProjectAndByParent() throws Exception {
		docIF.createProjPhoto(7311, COMPANY, PROJECT, "Site", 0, "image/png", "", "site.png", "", 7390, 0, 0, 0, 0);
		// The extra condition is SQL text that starts with AND; the next call passes an empty one
		// and still finds the photo by its parent key 7390.
		assertEquals(List.of("Site"), docIF.findPhotos(COMPANY, PROJECT, " AND p.parent_obj_key = 7390").stream().map(Photo::getPhotoName).toList());
		assertEquals(List.of("Site"), docIF.findPhotosByParentKey(COMPANY, 7390, "").stream().map(Photo::getPhotoName).toList());
	}

	/** The notifier's doc mail: (bundle, company, doc, sender, title, recipients) land in the document's log. */
	@Test
	void docMailIsLoggedOnTheDocument() throws Exception {
		int fileKey = docIF.genDocObjKey();
		docIF.createProjFile(amy, company, PROJECT, PROJECT, fileKey, upload("m.txt", "m"), new FormSetting(), null, "UTF-8", false, true);
		// The sender is the second user, not the file's creator, and the log is then read for that
		// user; the check passes if any entry has the sender as modifier and the recipient in its
		// reason.
		docIF.createDocMailLog(null, COMPANY, fileKey, 7312, "Mail sent", "carol@example.org");
		assertTrue(docIF.loadModLog(COMPANY, 7312, fileKey).stream().anyMatch(l -> l.getModifiedBy() == 7312 && l.getReason().contains("carol@example.org")));
	}

	@Test
	void aDocLockedByAnotherUserCannotGetANewVersion() throws Exception {
		int fileKey = docIF.genDocObjKey();
		docIF.createProjFile(amy, company, PROJECT, PROJECT, fileKey, upload("b.txt", "x"), new FormSetting(), null, "UTF-8", false, true);
		// The first user locks the doc, which is then loaded again so that the reload below works
		// on the locked state.
		docIF.batchLockDoc(company, null, amy, List.of(docIF.getDoc(company, fileKey)));
		Doc locked = docIF.getDoc(company, fileKey);
		// The second user may not put a new version on a doc that the first user holds locked.
		assertThrows(ValidationException.class,
				() -> docIF.reloadProjFile(null, bob, company, locked, docIF.genDocObjKey(), upload("b2.txt", "y"), new FormSetting(), "UTF-8"));
		// A folder requested with an empty form, which carries no name, also fails validation.
		assertThrows(ValidationException.class, () -> docIF.createProjFolder(amy, company, PROJECT, PROJECT, new FormSetting(), null));
	}
}
