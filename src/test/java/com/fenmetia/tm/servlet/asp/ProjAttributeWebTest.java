package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Attributes of projects (UDA, BIA, field order) and the company's predefined attribute sets through TMServlet. */
class ProjAttributeWebTest {

	/** A task attribute added on the page is listed, then renamed; a second one is placed before it by name on the order page; the configuration page leads to the built-in, custom and system fields, and a system field turned off there is stored. */
	@Test
	void managerAddsAndRenamesTaskAttribute() throws Exception {
		Company company = TestWeb.newCompany("attr_uda");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		TestWeb.Page types = browser.get("/attr_uda/pu_add_uda", "uda_level", "0", "uda_set", "0");
		assertTrue(types.body.contains("name=\"uda_type\"") && types.body.contains("<option value=\"1\">Integer</option>"), types.body);
		TestWeb.Page form = browser.get("/attr_uda/pu_add_uda", "uda_level", "0", "uda_set", "0", "uda_type", "1");
		assertTrue(form.body.contains("action=\"pu_do_add_uda\"") && form.body.contains("<td>Type</td><td>Integer</td>"), form.body);
		TestWeb.Page added = browser.post("/attr_uda/pu_do_add_uda", "uda_level", "0", "uda_set", "0", "uda_type", "1",
				"uda_name", "Weight");
		assertTrue(added.body.contains("The custom field has been added."), added.body);
		assertTrue(CtuResourceBundle.getCtuResourceBundle("message", Locale.TRADITIONAL_CHINESE, company.getCompanyKey())
				.getString("msg.done.add_uda").equals("\u81ea\u8a02\u6b04\u4f4d\u5df2\u65b0\u589e\u3002"));

		TestWeb.Page list = browser.get("/attr_uda/pu_view_task_udas", "uda_set", "0");
		assertTrue(list.body.contains("<td>Weight</td><td>Integer</td>"), list.body);
		String refNo = list.body.replaceAll("(?s).*pu_update_uda\\?uda_set=0&uda_ref_no=(\\d+).*", "$1");
		TestWeb.Page update = browser.get("/attr_uda/pu_update_uda", "uda_set", "0", "uda_ref_no", refNo);
		assertTrue(update.body.contains("value=\"Weight\"") && update.body.contains("<td>Type</td><td>Integer</td>"), update.body);
		List<String> rename = new ArrayList<>(List.of(TestWeb.formFields(update.body, "pu_do_update_uda", "", "")));
		rename.addAll(List.of("uda_name", "Mass"));
		browser.post("/attr_uda/pu_do_update_uda", rename.toArray(new String[0]));
		assertTrue(browser.get("/attr_uda/pu_view_task_udas", "uda_set", "0").body.contains("<td>Mass</td>"));

		browser.post("/attr_uda/pu_do_add_uda", "uda_level", "0", "uda_set", "0", "uda_type", "1", "uda_name", "Colour",
				"uda_is_in_summary_view", "Y", "uda_is_required", "Y");
		TestWeb.Page order = browser.get("/attr_uda/p_set_field_display_order", "uda_set", "0");
		// each place is a choice of the fields by name; Colour is picked in Mass's place and Mass in Colour's
		String places = order.body.substring(order.body.indexOf("action=\"p_do_set_field_display_order\""));
		Matcher place = Pattern.compile("<option value=\"(\\w+)\" selected>([^<]*)<").matcher(places);
		List<String> codes = new ArrayList<>();
		List<String> names = new ArrayList<>();
		while (place.find()) {
			codes.add(place.group(1));
			names.add(place.group(2));
		}
		int mass = names.indexOf("Mass");
		assertTrue(mass >= 0 && mass < names.indexOf("Colour") && codes.get(mass).equals("uda_" + refNo), order.body);
		Collections.swap(codes, mass, names.indexOf("Colour"));
		List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(order.body, "p_do_set_field_display_order", "", "")));
		codes.forEach(code -> fields.addAll(List.of("attr_order", code)));
		order = browser.post("/attr_uda/p_do_set_field_display_order", fields.toArray(new String[0]));
		int colour = order.body.indexOf("selected>Colour<");
		assertTrue(colour >= 0 && colour < order.body.indexOf("selected>Mass<"), order.body);
		// the configuration page leads to the fields of each kind: the built-in ones, the task custom fields (pu_order_udas) and system fields
		TestWeb.Page setup = browser.get("/attr_uda/p_view_config");
		for (String link : new String[] { "pu_view_proj_bias", "pu_view_topic_bias", "pu_view_task_bias?uda_set=0", "pu_view_doc_bias", "pu_view_uda" }) {
			assertTrue(setup.body.contains("<a href=\"" + link + "\">"), link + setup.body);
			String shown = browser.get("/attr_uda/" + link).body;
			assertTrue(shown.contains("class=\"bias\"") || shown.contains("<td>Mass</td><td>Integer</td>"), link + shown);
		}
		// the topics' built-in fields (set 1) are listed by name and their flags stored; the documents' (set 5) are enabled as ticked
		TestWeb.Page topicBias = browser.get("/attr_uda/pu_view_topic_bias");
		assertTrue(topicBias.body.contains("<tr><td>Topic name</td>") && topicBias.body.contains("name=\"bia_is_required\" value=\"2006\">"), topicBias.body);
		List<String> flags = new ArrayList<>(List.of(TestWeb.formFields(topicBias.body, "pu_enable_topic_bia", "", "")));
		flags.addAll(List.of("bia_is_in_summary_view", "2000", "bia_is_in_detail_view", "2000", "bia_is_in_detail_view", "2006", "bia_is_required", "2006"));
		browser.post("/attr_uda/pu_enable_topic_bia", flags.toArray(new String[0]));
		topicBias = browser.get("/attr_uda/pu_view_topic_bias");
		assertTrue(topicBias.body.contains("name=\"bia_is_required\" value=\"2006\" checked>")
				&& topicBias.body.contains("name=\"bia_is_in_summary_view\" value=\"2005\">"), topicBias.body);
		TestWeb.Page docBias = browser.get("/attr_uda/pu_view_doc_bias");
		assertTrue(docBias.body.contains("value=\"3001\" checked></td><td>Title</td>") && docBias.body.contains("value=\"3019\" checked></td><td>Note</td>"), docBias.body);
		List<String> docs = new ArrayList<>(List.of(TestWeb.formFields(docBias.body, "pu_enable_doc_bia", "", "")));
		Matcher ticked = Pattern.compile("name=\"enableItems\" value=\"(\\d+)\" checked>").matcher(docBias.body);
		while (ticked.find()) {
			if (!ticked.group(1).equals("3019")) {
				docs.addAll(List.of("enableItems", ticked.group(1)));
			}
		}
		browser.post("/attr_uda/pu_enable_doc_bia", docs.toArray(new String[0]));
		docBias = browser.get("/attr_uda/pu_view_doc_bias");
		assertTrue(docBias.body.contains("value=\"3001\" checked></td><td>Title</td>") && docBias.body.contains("value=\"3019\"></td><td>Note</td>"), docBias.body);
		// the topics' custom fields are reached from the configuration page: its list, its add link, the type, then the field's form
		TestWeb.Page topicUdas = browser.get("/attr_uda/" + setup.body.replaceAll("(?s).*<a href=\"(pu_view_topic_udas)\">.*", "$1"));
		TestWeb.Page topicType = browser.get("/attr_uda/" + topicUdas.body.replaceAll("(?s).*<a href=\"(pu_add_uda\\?[^\"]*)\">.*", "$1"));
		List<String> typed = new ArrayList<>(List.of(TestWeb.formFields(topicType.body, "pu_add_uda", "", "")));
		typed.addAll(List.of("uda_type", "2"));
		TestWeb.Page topicForm = browser.get("/attr_uda/pu_add_uda", typed.toArray(new String[0]));
		List<String> soil = new ArrayList<>(List.of(TestWeb.formFields(topicForm.body, "pu_do_add_uda", "", "")));
		soil.addAll(List.of("uda_name", "Soil"));
		assertTrue(browser.post("/attr_uda/pu_do_add_uda", soil.toArray(new String[0])).body.contains("The custom field has been added."));
		assertTrue(browser.get("/attr_uda/pu_view_topic_udas").body.contains("<td>Soil</td><td>Text</td>"));
		TestWeb.Page bias = browser.get("/attr_uda/pu_view_proj_bias");
		// the project's own built-in fields (set -1), its importance hidden by default; ticked visible, it is stored so
		assertTrue(bias.body.contains("action=\"pu_enable_bia\"") && bias.body.contains("value=\"20000\" checked></td><td>Project name</td>")
				&& bias.body.contains("value=\"20020\"></td><td>Importance</td>") && !bias.body.contains("value=\"1000\""), bias.body);
		List<String> visible = new ArrayList<>(List.of(TestWeb.formFields(bias.body, "pu_enable_bia", "", "")));
		Matcher shown = Pattern.compile("name=\"visible_bia\" value=\"(\\d+)\" checked>").matcher(bias.body);
		while (shown.find()) {
			visible.addAll(List.of("visible_bia", shown.group(1)));
		}
		visible.addAll(List.of("visible_bia", "20020"));
		browser.post("/attr_uda/pu_enable_bia", visible.toArray(new String[0]));
		bias = browser.get("/attr_uda/pu_view_proj_bias");
		assertTrue(bias.body.contains("value=\"20020\" checked></td><td>Importance</td>")
				&& bias.body.contains("value=\"20047\"></td><td>Office address</td>"), bias.body);
		TestWeb.Page udas = browser.get("/attr_uda/" + setup.body.replaceAll("(?s).*<a href=\"(pu_order_udas\\?uda_set=0)\">.*", "$1"));
		assertTrue(udas.body.contains("<td>Mass</td><td>Integer</td>"), udas.body);

		// the set's task key and sorting are picked by name on the configuration page, the order in words; the key is the task name
		// (stored 10009), offered first and selected, so that the form posted with the sorting alone keeps it
		TestWeb.Page config = browser.get("/attr_uda/p_view_config");
		String keyForm = config.body.substring(config.body.indexOf("<select name=\"task_key_index\""));
		assertTrue(config.body.contains("action=\"p_set_task_sda_key_index\"") && keyForm.contains("\"><option value=\"9\" data-action=\"p_set_task_sda_key_index\" selected>Task name</option>")
				&& keyForm.contains(">Colour</option>") && keyForm.contains("<option value=\"-1\">Descending</option>"), keyForm);
		List<String> sorted = new ArrayList<>(List.of(TestWeb.formFields(config.body, "p_set_task_sda_key_index", "", "")));
		sorted.addAll(List.of("task_key_index", "9", "task_sorting_index", "1027", "sort_order", "1"));
		browser.post("/attr_uda/p_set_task_sda_key_index", sorted.toArray(new String[0]));
		keyForm = browser.get("/attr_uda/p_view_config").body;
		assertTrue(keyForm.contains("<option value=\"9\" data-action=\"p_set_task_sda_key_index\" selected>Task name</option>")
				&& keyForm.contains("<option value=\"1027\" selected>"), keyForm);
		// Colour picked as key posts to the custom field's command that its choice names
		Matcher colourKey = Pattern.compile("<option value=\"(\\d+)\" data-action=\"(\\w+)\">Colour</option>").matcher(keyForm);
		assertTrue(colourKey.find(), keyForm);
		String colourRef = colourKey.group(1);
		List<String> picked = new ArrayList<>(List.of(TestWeb.formFields(keyForm, "p_set_task_sda_key_index", "", "")));
		picked.addAll(List.of("task_key_index", colourRef, "task_sorting_index", colourRef, "sort_order", "-1"));
		browser.post("/attr_uda/" + colourKey.group(2), picked.toArray(new String[0]));
		keyForm = browser.get("/attr_uda/p_view_config").body;
		assertTrue(keyForm.contains("<option value=\"" + colourRef + "\" data-action=\"p_set_task_uda_key_index\" selected>Colour</option>")
				&& keyForm.contains("<option value=\"" + colourRef + "\" selected>Colour</option>")
				&& keyForm.contains("<option value=\"-1\" selected>Descending</option>")
				&& keyForm.contains("<option value=\"9\" data-action=\"p_set_task_sda_key_index\">Task name</option>"), keyForm);
		// the task name picked again is stored through the system field's command
		List<String> named = new ArrayList<>(List.of(TestWeb.formFields(keyForm, "p_set_task_uda_key_index", "", "")));
		named.addAll(List.of("task_key_index", "9", "task_sorting_index", colourRef, "sort_order", "-1"));
		browser.post("/attr_uda/p_set_task_sda_key_index", named.toArray(new String[0]));
		keyForm = browser.get("/attr_uda/p_view_config").body;
		assertTrue(keyForm.contains("action=\"p_set_task_sda_key_index\"")
				&& keyForm.contains("<option value=\"9\" data-action=\"p_set_task_sda_key_index\" selected>Task name</option>"), keyForm);
		// the task system field ticked off on the system field page reached from the configuration page is stored as off
		TestWeb.Page sdas = browser.get("/attr_uda/" + setup.body.replaceAll("(?s).*<a href=\"(pu_view_task_sdas\\?uda_set=0)\">.*", "$1"));
		Matcher sda = Pattern.compile("name=\"enabled_sda\" value=\"(\\d+)\" checked></td><td>([^<]*)<").matcher(sdas.body);
		List<String> enabled = new ArrayList<>(List.of(TestWeb.formFields(sdas.body, "pu_enable_sda", "", "")));
		String unticked = null;
		while (sda.find()) {
			if (unticked == null) {
				unticked = sda.group(1);
			} else {
				enabled.addAll(List.of("enabled_sda", sda.group(1)));
			}
		}
		assertTrue(unticked != null, sdas.body);
		browser.post("/attr_uda/pu_enable_sda", enabled.toArray(new String[0]));
		sdas = browser.get("/attr_uda/pu_view_task_sdas", "uda_set", "0");
		assertTrue(sdas.body.contains("name=\"enabled_sda\" value=\"" + unticked + "\"></td>"), sdas.body);
	}

	/** An attribute without its name is sent back to its form with the code's message. */
	@Test
	void attributeWithoutNameIsRefused() throws Exception {
		Company company = TestWeb.newCompany("uda_empty");
		TestWeb browser = ProjectCalendarWebTest.inProject(company, "Bridge");
		TestWeb.Page page = browser.post("/uda_empty/pu_do_add_uda", "uda_level", "0", "uda_set", "0", "uda_type", "1",
				"uda_name", " ");
		assertTrue(page.body.contains("action=\"pu_do_add_uda\"") && page.body.contains("The field name is required."),
				page.body);
	}

	/** The administrator adds a predefined attribute set and an attribute to it; both are listed. */
	@Test
	void adminAddsAttributeSet() throws Exception {
		Company company = TestWeb.newCompany("attr_sda");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		assertTrue(browser.get("/attr_sda/sm_add_sda_set").body.contains("action=\"sm_do_add_sda_set\""));
		TestWeb.Page done = browser.post("/attr_sda/sm_do_add_sda_set", "sda_set_name", "Quality", "sda_set_description", "QA");
		assertTrue(done.body.contains("class=\"done\""), done.body);
		String set = done.body.replaceAll("(?s).*name=\"sda_set\" value=\"(\\d+)\".*", "$1");

		TestWeb.Page sets = browser.get("/attr_sda/sm_sda_set", "sda_set", set);
		assertTrue(sets.body.contains("<h3>Quality</h3>"), sets.body);
		TestWeb.Page form = browser.get("/attr_sda/sm_add_sda", "sda_set", set, "sda_type", "1");
		assertTrue(form.body.contains("action=\"sm_do_add_sda\"") && form.body.contains("<td>Type</td><td>Integer</td>"), form.body);
		browser.post("/attr_sda/sm_do_add_sda", "sda_set", set, "sda_type", "1", "sda_name", "Inspector");
		TestWeb.Page listed = browser.get("/attr_sda/sm_sda_set", "sda_set", set);
		assertTrue(listed.body.contains("<td>Inspector</td><td>Integer</td>"), listed.body);
		// the sets ticked by name on the same page are deleted together
		assertTrue(listed.body.contains("<label><input type=\"checkbox\" name=\"sda_set\" value=\"" + set + "\">Quality</label>"), listed.body);
		TestWeb.Page deleted = browser.post("/attr_sda/sm_delete_sda_set",
				ArrayUtils.addAll(TestWeb.formFields(listed.body, "sm_delete_sda_set", "", ""), "sda_set", set));
		assertTrue(deleted.body.contains("class=\"done\""), deleted.body);
		assertFalse(browser.get("/attr_sda/sm_sda_set").body.contains(">Quality<"));
	}

	/** A set without its name is sent back to its form with the code's message. */
	@Test
	void attributeSetWithoutNameIsRefused() throws Exception {
		Company company = TestWeb.newCompany("sda_empty");
		TestWeb browser = new TestWeb();
		browser.login(company, "admin", "12345");
		TestWeb.Page page = browser.post("/sda_empty/sm_do_add_sda_set", "sda_set_name", "");
		assertTrue(page.body.contains("The system field set name is required."), page.body);
	}
}
