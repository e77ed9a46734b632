package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.UserIF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** J94 forum boards and posts, J95 digest posts: through TMServlet as the forum screens run. */
class BulletinWebTest {

	private static String newBoard(TestWeb browser, String domainID, Company company, String title) throws Exception {
		String admin = "" + TestContext.bean(UserIF.class).getUserByUserID(company, "admin").getUserKey();
		TestWeb.Page done = browser.post("/" + domainID + "/f_do_create_bulletin_board", "cancel", "N", "title", title,
				"bulletin_owner", admin, "bulletin_owner_show", "Administrator", "bulletin_member", "", "knowledges", "",
				"security_level", "N");
		Matcher key = Pattern.compile("f_project_bulletin_board\\?bulletin_board_key=(\\d+)").matcher(done.body);
		assertTrue(key.find(), done.body);
		return key.group(1);
	}

	/** J94: forum home, a new board, a post on it that the board lists and that opens, is subscribed and unsubscribed; an empty title gets the code's message. */
	@Test
	void boardAndPostAreCreated() throws Exception {
		Company company = TestWeb.newCompany("p24_forum");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		assertTrue(browser.get("/p24_forum/forum").body.contains("forum_homepage_view"));
		assertTrue(browser.get("/p24_forum/forum_homepage").body.contains("forum_homepage_view"));
		String board = newBoard(browser, "p24_forum", company, "Site news");

		TestWeb.Page form = browser.get("/p24_forum/f_create_bulletin_post", "bulletin_board_key", board);
		assertTrue(form.body.contains("action=\"f_do_create_bulletin_post\""), form.body);
		browser.post("/p24_forum/f_do_create_bulletin_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Crane arrives Monday", "description", "Gate B");
		TestWeb.Page list = browser.get("/p24_forum/f_project_bulletin_board", "bulletin_board_key", board);
		assertTrue(list.body.contains("Site news") && list.body.contains("Crane arrives Monday"), list.body);
		Matcher post = Pattern.compile("f_view_bulletin_post\\?bulletin_post_key=(\\d+)").matcher(list.body);
		assertTrue(post.find(), list.body);
		TestWeb.Page read = browser.get("/p24_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1),
				"bulletin_board_key", board);
		assertTrue(read.body.contains("Gate B"), read.body);
		assertTrue(read.body.contains("href=\"create_subscribe_bulletin_thread?parent_post_key=" + post.group(1) + "\""), read.body);
		TestWeb.Page subscribed = browser.get("/p24_forum/create_subscribe_bulletin_thread", "parent_post_key", post.group(1));
		assertTrue(subscribed.body.contains("You have subscribed to this forum."), subscribed.body);
		read = browser.get("/p24_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1), "bulletin_board_key", board);
		assertTrue(read.body.contains("href=\"unsubscribe_bulletin_thread?bulletin_post_keys=" + post.group(1) + "\""), read.body);
		TestWeb.Page unsubscribed = browser.get("/p24_forum/unsubscribe_bulletin_thread", "bulletin_post_keys", post.group(1));
		assertTrue(unsubscribed.body.contains("class=\"forum_view\"") && !unsubscribed.body.contains("class=\"validation\""), unsubscribed.body);
		read = browser.get("/p24_forum/f_view_bulletin_post", "bulletin_post_key", post.group(1), "bulletin_board_key", board);
		assertTrue(read.body.contains("create_subscribe_bulletin_thread"), read.body);

		TestWeb.Page empty = browser.post("/p24_forum/f_do_create_bulletin_board", "cancel", "N", "title", "",
				"bulletin_owner", "", "bulletin_owner_show", "", "bulletin_member", "", "knowledges", "", "security_level", "N");
		assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"f_do_create_bulletin_board\""), empty.body);
	}

	/** J95: a digest post is published on a board, listed on its digest board and archived from its page. */
	@Test
	void digestPostIsPublished() throws Exception {
		Company company = TestWeb.newCompany("p24_digest");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		String board = newBoard(browser, "p24_digest", company, "Handbook");
		TestWeb.Page form = browser.get("/p24_digest/f_create_bulletin_digest_post", "bulletin_board_key", board);
		assertTrue(form.body.contains("action=\"f_do_create_bulletin_digest_post\""), form.body);
		browser.post("/p24_digest/f_do_create_bulletin_digest_post", "outRunner_boardKey", board, "bulletin_board_key", board,
				"summary", "Safety rules", "description", "Helmets on site");
		TestWeb.Page list = browser.get("/p24_digest/f_project_bulletin_digest_board", "bulletin_board_key", board);
		assertTrue(list.body.contains("Safety rules"), list.body);
		Matcher post = Pattern.compile("f_view_bulletin_digest_post\\?bulletin_post_key=(\\d+)").matcher(list.body);
		assertTrue(post.find(), list.body);
		TestWeb.Page read = browser.get("/p24_digest/f_view_bulletin_digest_post", "bulletin_post_key", post.group(1),
				"bulletin_board_key", board);
		assertTrue(read.body.contains("name=\"postmove\" value=\"" + post.group(1) + "\""), read.body);
		TestWeb.Page archived = browser.post("/p24_digest/f_do_archive_digest_message", "bulletin_board_key", board,
				"postmove", post.group(1));
		assertTrue(archived.body.contains("The bulletin digest has been archived."), archived.body);
	}
}
