/*
 * Drives the forum screens through TestWeb sessions. Boards and posts are made by posting forms,
 * and the keys the server assigns are scraped back from the returned HTML with regular
 * expressions, then fed into the next requests. newBoard returns a new board's key. formFields
 * collects the hidden fields of a chosen form, so a test can repost that form as the page built it
 * and add its own visible values. Page checks are backed by reads through BulletinIF and, for
 * digest state, description and attachment flags, by plain SQL through a JdbcTemplate on the test
 * DataSource. Each test makes its own company in its own domain, so names and keys from one test
 * do not meet another's.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.UserIF;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Forum boards and posts, digest posts: through TMServlet as the forum screens run. */
class BulletinWebTest {

	/**
	 * Posts the create-board form with the company's admin as sole owner, no members or knowledges
	 * and security level N. It returns the key found in the first board link of the reply, and
	 * fails with the reply body when no such link exists.
	 */
	private static String newBoard(TestWeb browser, String domainID, Company company, String title) throws Exception {
		// The user key is turned into a string because post takes name and value strings in pairs.
		String admin = "" + TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey();
		TestWeb.Page done = browser.post("/" + domainID + "/f_do_create_bulletin_board", "cancel", "N", "title", title,
				"bulletin_owner", admin, "bulletin_owner_show", "Administrator", "bulletin_member", "", "knowledges", "",
				"security_level", "N");
		Matcher key = Pattern.compile("f_project_bulletin_board\\?bulletin_board_key=(\\d+)").matcher(done.body);
		assertTrue(key.find(), done.body);
		return key.group(1);
	}

	/** The hidden fields of the first form on the page that posts to action and holds the given field value. */
	private static String[] formFields(String body, String action, String mustHold) {
		// The lazy .*? with DOTALL stops at the first closing form tag, so each match is one form
		// even across lines. The action text goes into the pattern as regex text; the actions
		// passed here are letters and underscores only.
		Matcher form = Pattern.compile("<form method=\"post\" action=\"" + action + "\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(body);
		while (form.find()) {
			// mustHold is a plain substring test, so a value such as value="42" picks the delete
			// form of post 42 out of the one form each post has.
			if (!form.group(1).contains(mustHold)) {
				continue;
			}
			// Matches only hidden inputs written with exactly this attribute order and
			// word-character names; every other input is left for the caller to add.
			Matcher field = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(form.group(1));
			List<String> fields = new ArrayList<>();
			while (field.find()) {
				fields.add(field.group(1));
				fields.add(field.group(2));
			}
			// Flattened as name, value, name, value, the same pair order that post takes as
			// varargs.
			return fields.toArray(new String[0]);
		}
		// Thrown as an AssertionError, so a missing form fails the test and prints the whole page.
		throw new AssertionError("no form " + action + " with " + mustHold + " in " + body);
	}

	/** Forum home, a new board, a post on it that the board lists and that opens, is subscribed and unsubscribed; the owner area edits the board, its owner picked by name, and stores its members; an empty title gets the code's message. */
	@Test
	void boardAndPostAreCreated() throws Exception {
		Company company = TestWeb.newCompany("bul_forum");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		// Both forum and forum_homepage must render the forum home view.
		assertTrue(browser.get("/bul_forum/forum").body.contains("forum_homepage_view"));
		assertTrue(browser.get("/bul_forum/forum_homepage").body.contains("forum_homepage_view"));
		String board = newBoard(browser, "bul_forum", company, "Site news");

		TestWeb.Page form = browser.get("/bul_forum/f_create_bulletin_post", "bulletin_board_key", board);
		assertTrue(form.body.contains("action=\"f_do_create_bulletin_post\""), form.body);
		// The board key is sent under both outRunner_boardKey and bulletin_board_key.
		browser.post("/bul_forum/f_do_create_bulletin_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Crane arrives Monday", "description", "Gate B");
		TestWeb.Page list = browser.get("/bul_forum/f_project_bulletin_board", "bulletin_board_key", board);
		assertTrue(list.body.contains("Site news") && list.body.contains("Crane arrives Monday"), list.body);
		// the forum home's search form finds the post by a word of its title
		TestWeb.Page home = browser.get("/bul_forum/forum_homepage");
		// The search form's hidden fields are kept and the query pair goes last, so the later file
		// search can replace just the final element.
		List<String> query = new ArrayList<>(List.of(TestWeb.formFields(home.body, "f_search_show", "", "")));
		query.addAll(List.of("query", "Crane"));
		TestWeb.Page found = browser.post("/bul_forum/f_search_show", query.toArray(new String[0]));
		// the post found opens from the results
		Matcher post = Pattern.compile("href=\"f_view_bulletin_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=" + board + "\">Crane arrives Monday<").matcher(found.body);
		assertTrue(post.find(), found.body);
		TestWeb.Page read = browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1),
				"bulletin_board_key", board);
		assertTrue(read.body.contains("Gate B"), read.body);
		assertTrue(read.body.contains("href=\"create_subscribe_bulletin_thread?parent_post_key=" + post.group(1) + "\""), read.body);
		TestWeb.Page subscribed = browser.get("/bul_forum/create_subscribe_bulletin_thread", "parent_post_key", post.group(1));
		assertTrue(subscribed.body.contains("You have subscribed to this forum."), subscribed.body);
		read = browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1), "bulletin_board_key", board);
		// After subscribing, the post page links unsubscribe with this key instead of subscribe,
		// and after unsubscribing the subscribe link comes back.
		assertTrue(read.body.contains("href=\"unsubscribe_bulletin_thread?bulletin_post_keys=" + post.group(1) + "\""), read.body);
		TestWeb.Page unsubscribed = browser.get("/bul_forum/unsubscribe_bulletin_thread", "bulletin_post_keys", post.group(1));
		// Unsubscribing must land on the forum view with no validation box.
		assertTrue(unsubscribed.body.contains("class=\"forum_view\"") && !unsubscribed.body.contains("class=\"validation\""), unsubscribed.body);
		read = browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1), "bulletin_board_key", board);
		assertTrue(read.body.contains("create_subscribe_bulletin_thread"), read.body);

		// the owner area names the board's people and, on a board of no project, links no members page; a post's attachment is listed and downloads; Delete on the board removes a post
		TestWeb.Page owners = browser.get("/bul_forum/f_owner_area", "bulletin_board_key", board);
		assertTrue(owners.body.contains("Administrator") && !owners.body.contains("UserBrief@") && !owners.body.contains("f_add_member?"), owners.body);
		// its settings link: categories and states typed one a line, reopened and saved unchanged, stay one value a line
		assertTrue(owners.body.contains("href=\"f_edit_bulletin_board_setting?bulletin_board_key=" + board + "\""), owners.body);
		// Runs twice. The first pass types two lines into each box. The second pass gets new
		// String[2], so both entries are null and each box's shown content is sent back after
		// &#13;&#10; is turned into CR LF again. The array checks below then prove that a reopen
		// and save keeps Lost and Found as two values, not one joined value.
		for (String[] typed : List.of(new String[] {"Lost\r\nFound", "Open\r\nClosed"}, new String[2])) {
			TestWeb.Page setting = browser.get("/bul_forum/f_edit_bulletin_board_setting", "bulletin_board_key", board);
			List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(setting.body, "f_do_edit_bulletin_board_setting", "", "")));
			Matcher box = Pattern.compile("<textarea name=\"(areaCategory|areaState)\">([^<]*)</textarea>").matcher(setting.body);
			// i counts the boxes in page order, so typed[0] goes to the first textarea found and
			// typed[1] to the second.
			for (int i = 0; box.find(); i++) {
				fields.addAll(List.of(box.group(1), typed[i] != null ? typed[i] : box.group(2).replace("&#13;&#10;", "\r\n")));
			}
			browser.post("/bul_forum/f_do_edit_bulletin_board_setting", fields.toArray(new String[0]));
		}
		BulletinBoard set = TestContext.bean(BulletinIF.class).getBulletinBoardByBoardKey(company.getCompanyKey(), Integer.parseInt(board));
		assertArrayEquals(new String[] {"Lost", "Found"}, set.getPostCategories());
		assertArrayEquals(new String[] {"Open", "Closed"}, set.getPostStates());
		// the post's page ticks its category and state among the board's (f_do_edit_bulletin_post_setting)
		read = browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1), "bulletin_board_key", board);
		List<String> ticked = new ArrayList<>(List.of(TestWeb.formFields(read.body, "f_do_edit_bulletin_post_setting", "", "")));
		// Ticks one category and one state of the board's; the post page afterwards must show only
		// those two checked.
		ticked.addAll(List.of("modifyCategory", "Found", "modifyState", "Open"));
		assertTrue(browser.post("/bul_forum/f_do_edit_bulletin_post_setting", ticked.toArray(new String[0])).body.contains("f_view_bulletin_post?bulletin_post_key=" + post.group(1)));
		read = browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1), "bulletin_board_key", board);
		assertTrue(read.body.contains("value=\"Found\" checked>") && read.body.contains("value=\"Open\" checked>") && !read.body.contains("value=\"Lost\" checked>"), read.body);
		// its edit link opens the board's edit form; on a project's board its members form shows the all-users groups by name and stores the ticked IDs
		assertTrue(owners.body.contains("href=\"forum_edit_forum?bbObjKey=" + board + "\""), owners.body);
		// The query string is written into the path instead of being passed as parameters.
		TestWeb.Page edit = browser.get("/bul_forum/forum_edit_forum?bbObjKey=" + board);
		assertTrue(edit.body.contains("action=\"forum_do_edit_forum\"") && edit.body.contains("value=\"Site news\""), edit.body);
		// it asks for the owners by name from the people of rm_select_obs_member; a person ticked there beside the current owner is stored
		assertTrue(edit.body.contains("<div data-pick=\"rm_select_obs_member?ownerOrMember=A\" data-keys=\"bulletin_owner\"") && !edit.body.contains("<input name=\"bulletin_owner\""), edit.body);
		ModuleAppWebTest.newUser(company, "reader");
		// On the picker page, the row's checkbox named A carries the reader's user key, which is
		// captured here.
		Matcher person = Pattern.compile("name=\"A\" value=\"(\\d+)\"></td><td>reader<").matcher(browser.get("/bul_forum/rm_select_obs_member?ownerOrMember=A").body);
		assertTrue(person.find());
		List<String> edited = new ArrayList<>(List.of(TestWeb.formFields(edit.body, "forum_do_edit_forum", "", "")));
		// Appends the picked key to the existing bulletin_owner hidden value with a comma; for
		// example "7" becomes "7,12", keeping the current owner.
		edited.set(edited.indexOf("bulletin_owner") + 1, edited.get(edited.indexOf("bulletin_owner") + 1) + "," + person.group(1));
		edited.addAll(List.of("title", "Site news", "security_level", "N"));
		TestWeb.Page updated = browser.post("/bul_forum/forum_do_edit_forum", edited.toArray(new String[0]));
		assertTrue(updated.body.contains("The bulletin board has been updated."), updated.body);
		// Owners are stored as display name and user ID in brackets, comma-joined, in the order
		// they were sent.
		assertEquals("Administrator(admin),reader(reader)", TestContext.bean(BulletinIF.class).getBulletinBoardByBoardKey(company.getCompanyKey(), Integer.parseInt(board)).getOwners());
		// newProject returns a project key, and the board created for that project is found
		// through it.
		int projBoard = TestContext.bean(BulletinIF.class).getBulletinBoardByProjKey(company.getCompanyKey(), TestWeb.newProject(company, "Bridge")).getBbObjKey();
		owners = browser.get("/bul_forum/f_owner_area", "bulletin_board_key", "" + projBoard);
		assertTrue(owners.body.contains("href=\"f_add_member?bulletin_board_key=" + projBoard + "\">Board members<"), owners.body);
		TestWeb.Page members = browser.get("/bul_forum/f_add_member?bulletin_board_key=" + projBoard);
		assertTrue(members.body.contains(">All internal users<") && !members.body.contains("_user_virtual_group<"), members.body);
		List<String> picked = new ArrayList<>(List.of(TestWeb.formFields(members.body, "f_do_add_member", "", "")));
		// Ticks only the Administrator row and the All internal users row of the members form.
		Matcher box = Pattern.compile("name=\"accessList\" value=\"([^\"]*)\"></td><td>(Administrator|All internal users)<").matcher(members.body);
		while (box.find()) {
			picked.addAll(List.of("accessList", box.group(1)));
		}
		TestWeb.Page added = browser.post("/bul_forum/f_do_add_member", picked.toArray(new String[0]));
		assertTrue(added.body.contains("The access list has been created."), added.body);
		BulletinBoard stored = TestContext.bean(BulletinIF.class).getBulletinBoardByBoardKey(company.getCompanyKey(), projBoard);
		// The user is stored by user ID, the group by its internal virtual group name, while the
		// pages show only the label.
		assertEquals("admin", stored.getAccessList());
		assertEquals("all_internal_user_virtual_group", stored.getUserGroupAccessList());
		owners = browser.get("/bul_forum/f_owner_area", "bulletin_board_key", "" + projBoard);
		assertTrue(owners.body.contains(">All internal users<") && !owners.body.contains("_user_virtual_group<"), owners.body);
		byte[] plan = "gate plan hoist".getBytes(StandardCharsets.UTF_8);
		// Uploads the file together with the post fields in one multipart post to the same create
		// action.
		browser.upload("/bul_forum/f_do_create_bulletin_post", "file", "gate.txt", plan, "outRunner_boardKey", board,
				"bulletin_board_key", board, "summary", "Gate plan", "description", "See the file");
		list = browser.get("/bul_forum/f_project_bulletin_board", "bulletin_board_key", board);
		Matcher planPost = Pattern.compile("f_view_bulletin_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=\\d+\">Gate plan<").matcher(list.body);
		assertTrue(planPost.find(), list.body);
		String planKey = planPost.group(1);
		read = browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", planKey, "bulletin_board_key", board);
		Matcher file = Pattern.compile("href=\"f_download_file\\?bulletin_board_key=(\\d+)&file_key=(\\d+)\">gate.txt<").matcher(read.body);
		assertTrue(file.find(), read.body);
		// The downloaded raw bytes must equal the uploaded ones exactly.
		assertArrayEquals(plan, browser.get("/bul_forum/f_download_file", "bulletin_board_key", file.group(1), "file_key", file.group(2)).bytes);
		// a word of the file finds the file, and its hit opens its post
		query.set(query.size() - 1, "hoist");
		found = browser.post("/bul_forum/f_search_show", query.toArray(new String[0]));
		Matcher hit = Pattern.compile("href=\"f_view_bulletin_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=" + board + "\">gate.txt<").matcher(found.body);
		assertTrue(hit.find() && hit.group(1).equals(planKey), found.body);
		assertTrue(browser.get("/bul_forum/f_view_bulletin_post", "bulletin_post_key", hit.group(1), "bulletin_board_key", board).body.contains("See the file"));

		// The board list has one delete form per post; the one that holds the plan post's key is
		// posted unchanged.
		TestWeb.Page deleted = browser.post("/bul_forum/f_delete_bulletin_message", formFields(list.body, "f_delete_bulletin_message", "value=\"" + planKey + "\""));
		assertFalse(deleted.body.contains("class=\"validation\""), deleted.body);
		list = browser.get("/bul_forum/f_project_bulletin_board", "bulletin_board_key", board);
		assertTrue(list.body.contains("Crane arrives Monday") && !list.body.contains("Gate plan"), list.body);
		// the board's last post time falls back to the remaining post's, not the deleted newer one's (BulletinDao.decreasPostCount)
		int adminKey = TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey();
		// After the newer post is deleted, the board's last-posted time must equal the created
		// time of the remaining Crane post.
		assertEquals(TestContext.bean(BulletinIF.class).getBulletinPost(company.getCompanyKey(), adminKey, Integer.parseInt(post.group(1))).getBulletinPostBase().getCreatedAt(),
				TestContext.bean(BulletinIF.class).getBulletinBoardByBoardKey(company.getCompanyKey(), Integer.parseInt(board)).getLastPostedAt());

		// An empty title and owner must bring the create form back with a validation message.
		TestWeb.Page empty = browser.post("/bul_forum/f_do_create_bulletin_board", "cancel", "N", "title", "",
				"bulletin_owner", "", "bulletin_owner_show", "", "bulletin_member", "", "knowledges", "", "security_level", "N");
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"f_do_create_bulletin_board\""), empty.body);
	}

	/** The owner of one board cannot delete a post of another board by sending his own board's key with it. */
	@Test
	void boardOwnerDeletesNoPostOfAnotherBoard() throws Exception {
		Company company = TestWeb.newCompany("bul_two");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String board = newBoard(browser, "bul_two", company, "Site news");
		browser.post("/bul_two/f_do_create_bulletin_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Crane arrives Monday", "description", "Gate B");
		Matcher post = Pattern.compile("f_view_bulletin_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=" + board + "\">Crane arrives Monday<")
				.matcher(browser.get("/bul_two/f_project_bulletin_board", "bulletin_board_key", board).body);
		assertTrue(post.find());
		ModuleAppWebTest.newUser(company, "yardboss");
		String boss = "" + TestContext.bean(UserIF.class).getUserByUserID(company, "yardboss").getUserKey();
		TestWeb.Page done = browser.post("/bul_two/f_do_create_bulletin_board", "cancel", "N", "title", "Yard", "bulletin_owner", boss,
				"bulletin_owner_show", "yardboss", "bulletin_member", "", "knowledges", "", "security_level", "N");
		Matcher yard = Pattern.compile("f_project_bulletin_board\\?bulletin_board_key=(\\d+)").matcher(done.body);
		assertTrue(yard.find(), done.body);
		// A second session logs in as the Yard board's owner; the password is the one newUser
		// gives its users.
		TestWeb owner = new TestWeb();
		owner.login(company, "yardboss", "Plain!Pass1");
		// Sends the owner's own Yard board key together with the Crane post of the other board.
		// Only the outcome below is checked, not the reply.
		owner.post("/bul_two/f_delete_bulletin_message", "bulletin_board_key", yard.group(1), "bulletin_post_key", post.group(1),
				"parent_post_key", post.group(1));
		// Read through the admin's session: the Crane post must still be listed on its own board.
		assertTrue(browser.get("/bul_two/f_project_bulletin_board", "bulletin_board_key", board).body.contains("Crane arrives Monday"));
	}

	/** A digest post is published on a board, listed on its digest board and archived from its page. */
	@Test
	void digestPostIsPublished() throws Exception {
		Company company = TestWeb.newCompany("bul_digest");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String board = newBoard(browser, "bul_digest", company, "Handbook");
		// the board links its digest board, which links the new digest post's form
		TestWeb.Page boardPage = browser.get("/bul_digest/f_project_bulletin_board", "bulletin_board_key", board);
		assertTrue(boardPage.body.contains("href=\"f_project_bulletin_digest_board?bulletin_board_key=" + board + "\""), boardPage.body);
		TestWeb.Page digestBoard = browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board);
		assertTrue(digestBoard.body.contains("href=\"f_create_bulletin_digest_post?bulletin_board_key=" + board), digestBoard.body);
		TestWeb.Page form = browser.get("/bul_digest/f_create_bulletin_digest_post", "bulletin_board_key", board);
		assertTrue(form.body.contains("action=\"f_do_create_bulletin_digest_post\""), form.body);
		browser.post("/bul_digest/f_do_create_bulletin_digest_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Safety rules", "description", "Helmets on site");
		TestWeb.Page list = browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board);
		assertTrue(list.body.contains("Safety rules"), list.body);

		// the forum home's digest view lists the digest post and links it
		TestWeb.Page home = browser.get("/bul_digest/forum_homepage");
		assertTrue(home.body.contains("href=\"forum_homepage_view?viewType=6\">Digest<"), home.body);
		TestWeb.Page digests = browser.get("/bul_digest/forum_homepage_view", "viewType", "6");
		assertTrue(digests.body.contains("f_view_bulletin_digest_post?bulletin_post_key=") && digests.body.contains("Safety rules"), digests.body);

		// a forum post becomes a digest post from its page
		browser.post("/bul_digest/f_do_create_bulletin_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Ladder check", "description", "Every morning");
		Matcher plain = Pattern.compile("f_view_bulletin_post\\?bulletin_post_key=(\\d+)").matcher(
				browser.get("/bul_digest/f_project_bulletin_board", "bulletin_board_key", board).body);
		assertTrue(plain.find());
		TestWeb.Page plainPage = browser.get("/bul_digest/f_view_bulletin_post", "bulletin_post_key", plain.group(1), "bulletin_board_key", board);
		Matcher toDigest = Pattern.compile("<form method=\"post\" action=\"f_to_be_bulletin_digest_post\">.*?</form>", Pattern.DOTALL).matcher(plainPage.body);
		assertTrue(toDigest.find() && toDigest.group().contains("name=\"postmove\" value=\"" + plain.group(1) + "\"")
				&& toDigest.group().contains("name=\"parent_post_key\" value=\"" + plain.group(1) + "\""), plainPage.body);
		// Sends the plain post's key as both postmove and parent_post_key, as its page's form
		// does; the reply is the digest create form.
		TestWeb.Page toBe = browser.post("/bul_digest/f_to_be_bulletin_digest_post", "parent_post_key", plain.group(1), "postmove", plain.group(1));
		assertTrue(toBe.body.contains("action=\"f_do_create_bulletin_digest_post\""), toBe.body);
		browser.post("/bul_digest/f_do_create_bulletin_digest_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Ladder rules", "description", "Every morning");
		assertTrue(browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board).body.contains("Ladder rules"));
		// list was fetched before the Ladder digest existed, so its first digest link belongs to
		// Safety rules, and that post is the one archived.
		Matcher post = Pattern.compile("f_view_bulletin_digest_post\\?bulletin_post_key=(\\d+)").matcher(list.body);
		assertTrue(post.find(), list.body);
		TestWeb.Page read = browser.get("/bul_digest/f_view_bulletin_digest_post", "bulletin_post_key", post.group(1),
				"bulletin_board_key", board);
		assertTrue(read.body.contains("name=\"postmove\" value=\"" + post.group(1) + "\""), read.body);
		TestWeb.Page archived = browser.post("/bul_digest/f_do_archive_digest_message", "bulletin_board_key", board,
				"postmove", post.group(1));
		assertTrue(archived.body.contains("The bulletin digest has been archived."), archived.body);

		// a digest post saved as a draft is discarded from its page (f_do_without_publish)
		List<String> draft = new ArrayList<>(List.of(TestWeb.formFields(form.body, "f_do_create_bulletin_digest_post", "", "")));
		draft.addAll(List.of("summary", "Scaffold rules", "description", "Tags checked", "digestState", "D"));
		browser.post("/bul_digest/f_do_create_bulletin_digest_post", draft.toArray(new String[0]));
		Matcher drafted = Pattern.compile("f_view_bulletin_digest_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=\\d+\">Scaffold rules<").matcher(
				browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board).body);
		assertTrue(drafted.find());
		TestWeb.Page draftPage = browser.get("/bul_digest/f_view_bulletin_digest_post", "bulletin_post_key", drafted.group(1), "bulletin_board_key", board);
		TestWeb.Page discarded = browser.post("/bul_digest/f_do_without_publish", TestWeb.formFields(draftPage.body, "f_do_without_publish", "", ""));
		assertTrue(discarded.body.contains("The publication has been abandoned."), discarded.body);
		// Once abandoned, the draft no longer appears on the digest board.
		assertFalse(browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board).body.contains("Scaffold rules"));

		// a published digest post's changes are saved as a draft (picked by name), then discarded (f_do_without_draft);
		// published twice as the form shows it, the post carries one time stamp before what the user wrote
		Matcher ladder = Pattern.compile("f_view_bulletin_digest_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=\\d+\">Ladder rules<").matcher(
				browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board).body);
		assertTrue(ladder.find());
		TestWeb.Page ladderPage = browser.get("/bul_digest/f_view_bulletin_digest_post", "bulletin_post_key", ladder.group(1), "bulletin_board_key", board);
		// The draft button's state code is taken from the radio whose label is the admin's
		// save-draft text, so the test does not depend on the code itself.
		Matcher asDraft = Pattern.compile("name=\"digestState\" value=\"(\\w+)\">" + rbText(company, "wm.label.forum_save_draft") + "<").matcher(ladderPage.body);
		assertTrue(asDraft.find(), ladderPage.body);
		// Picks the update form that holds that radio value and adds the changed description.
		List<String> update = new ArrayList<>(List.of(TestWeb.formFields(ladderPage.body, "f_do_update_digest_post", "digestState", asDraft.group(1))));
		update.addAll(List.of("summary", "Ladder rules", "description", "Every morning and noon"));
		browser.post("/bul_digest/f_do_update_digest_post", update.toArray(new String[0]));
		org.springframework.jdbc.core.JdbcTemplate jdbc = new org.springframework.jdbc.core.JdbcTemplate(TestContext.bean(javax.sql.DataSource.class));
		// Read straight from the table: saving the published post's changes as a draft leaves
		// digest_state E.
		assertEquals("E", jdbc.queryForObject("SELECT digest_state FROM bulletin_post WHERE bp_obj_key = ?", String.class, Integer.parseInt(ladder.group(1))));
		ladderPage = browser.get("/bul_digest/f_view_bulletin_digest_post", "bulletin_post_key", ladder.group(1), "bulletin_board_key", board);
		// Posts the discard-draft form as the page built it; the noon change should then be gone.
		TestWeb.Page dropped = browser.post("/bul_digest/f_do_without_draft", TestWeb.formFields(ladderPage.body, "f_do_without_draft", "", ""));
		assertTrue(dropped.body.contains("class=\"done\""), dropped.body);
		// Two round trips. Each takes the description exactly as the textarea shows it and posts
		// it back unchanged.
		for (int i = 0; i < 2; i++) {
			ladderPage = browser.get("/bul_digest/f_view_bulletin_digest_post", "bulletin_post_key", ladder.group(1), "bulletin_board_key", board);
			Matcher text = Pattern.compile("<textarea name=\"description\">([^<]*)</textarea>").matcher(ladderPage.body);
			assertTrue(text.find(), ladderPage.body);
			update = new ArrayList<>(List.of(TestWeb.formFields(ladderPage.body, "f_do_update_digest_post", "", "")));
			update.addAll(List.of("summary", "Ladder rules", "description", text.group(1)));
			browser.post("/bul_digest/f_do_update_digest_post", update.toArray(new String[0]));
		}
		String stored = jdbc.queryForObject("SELECT description FROM bulletin_post WHERE bp_obj_key = ?", String.class, Integer.parseInt(ladder.group(1)));
		// endsWith proves one <p> is there, and indexOf equal to lastIndexOf proves there is no
		// second, so repeated saves do not stack another time stamp and the dropped draft text is
		// absent.
		assertTrue(stored.endsWith("<p>Every morning") && stored.indexOf("<p>") == stored.lastIndexOf("<p>"), stored);

		// A digest post with a file, archived from its page, keeps its file
		browser.upload("/bul_digest/f_do_create_bulletin_digest_post", "file", "harness.txt", "Harness above 2 m".getBytes(StandardCharsets.UTF_8),
				"outRunner_boardKey", board, "bulletin_board_key", board, "summary", "Harness rules", "description", "See the file");
		Matcher harness = Pattern.compile("f_view_bulletin_digest_post\\?bulletin_post_key=(\\d+)&bulletin_board_key=\\d+\">Harness rules<").matcher(
				browser.get("/bul_digest/f_project_bulletin_digest_board", "bulletin_board_key", board).body);
		assertTrue(harness.find());
		TestWeb.Page harnessPage = browser.get("/bul_digest/f_view_bulletin_digest_post", "bulletin_post_key", harness.group(1), "bulletin_board_key", board);
		assertTrue(harnessPage.body.contains("harness.txt"), harnessPage.body);
		assertTrue(browser.post("/bul_digest/f_do_archive_digest_message", TestWeb.formFields(harnessPage.body, "f_do_archive_digest_message", "", "")).body
				.contains("The bulletin digest has been archived."));
		// After archiving, the attachment row of the harness post keeps is_deleted_flag N.
		assertEquals("N", jdbc.queryForObject("SELECT is_deleted_flag FROM bulletin_attachment WHERE parent_obj_key = ?", String.class,
				Integer.parseInt(harness.group(1))));
	}

	/**
	 * Reads a label from the admin user's resource bundle, so patterns match the text in the
	 * language the pages are rendered in for that user.
	 */
	private static String rbText(Company company, String key) throws Exception {
		return TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getResourceBundle().getString(key);
	}
}
