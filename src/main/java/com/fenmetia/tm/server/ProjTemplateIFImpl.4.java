package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaDef;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds project template parts from a parsed template XML tree. Each list builder keeps the
 * document order of the elements it finds. getElementsByTagName matches descendants at any depth,
 * not only direct children.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {

	/**
	 * Reads every uda element and, for aggregated udas, rebuilds the definitions so personal udas
	 * carry their parent kind and their project copy. The lookup table is filled only by public
	 * udas handled earlier in this loop. So in the XML a public uda must come before the personal
	 * udas that look it up.
	 */
	private List<UdaDef> getUdaDefsFromXML(Element docRoot) {
		// Maps a parent uda ref no to the aggregation kind a public uda declares for it: "avg",
		// "sum", "min" or "max".
		HashMap parentAggregationRefNoTable = new HashMap();
		NodeList level0Elements = docRoot.getElementsByTagName("uda");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node UdaElement = level0Elements.item(i);
			UdaDef _udadef = createUdaDefFromXML((Element) UdaElement);
			// Only aggregated udas with a set other than -1 and no aggregation pattern yet are
			// rebuilt. All others are added as read, including sets other than 0 and 1.
			if (_udadef.isAggregated() && _udadef.getUdaSet() != -1) {
				if (_udadef.getAggregationPattern() == null || _udadef.getAggregationPattern().equals("")) {
					// For a public uda, the value of attr4 moves into the aggregation pattern and
					// attr4 is cleared. The parent ref nos below are then read from the rebuilt
					// definition.
					if (_udadef.getUdaSet() == 0) {
						//public uda
						_udadef = createAggregateUdaDef(_udadef, _udadef.getUdaSet(), _udadef.getUdaRefNo(), "", _udadef.getUdaAttr4());
						
						// Checked in the order avg, sum, min, max. When one parent ref no is named
						// for several kinds, the later kind overwrites the earlier, and a later
						// public uda overwrites an earlier one.
						if (_udadef.getParentUdaRefNoForAvgAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForAvgAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "avg");
						}
						if (_udadef.getParentUdaRefNoForSumAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForSumAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "sum");
						}
						if (_udadef.getParentUdaRefNoForMinAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForMinAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "min");
						}
						if (_udadef.getParentUdaRefNoForMaxAggregation() != -1) {
							int parentUdaRefNo = _udadef.getParentUdaRefNoForMaxAggregation(); 
							parentAggregationRefNoTable.put(parentUdaRefNo, "max");
						}							
					}
					else if (_udadef.getUdaSet() == 1) {
						//create proj uda first
						int byProjectUdaRefNo = _udadef.getUdaRefNo() + 40;
						// The int cast boxes the key as Integer, matching the keys stored above; a
						// key of another boxed type would never match. With no entry the lookup
						// gives null, and the pattern built below then starts with "null:". The
						// project copy gets ref no + 40: personal uda 5 gets project uda 45 and a
						// pattern such as "sum:45".
						String aggregateParentType = (String)parentAggregationRefNoTable.get((int) _udadef.getUdaRefNo());
						// The project copy has set -1, an empty attr4 and an empty pattern. It is
						// added right before the personal uda, so the two always sit next to each
						// other in that order.
						UdaDef projectUdadef = createAggregateUdaDef(_udadef, -1, byProjectUdaRefNo, "", "");
						result.add(projectUdadef);
						//then create personal uda that has info of corresponding public and project udas
						_udadef = createAggregateUdaDef(_udadef, _udadef.getUdaSet(), _udadef.getUdaRefNo(), "", aggregateParentType + ":" + byProjectUdaRefNo);
					}
				}
			}
			// Every uda element yields exactly one entry here. A rebuilt set-1 uda also has its
			// project entry just before it.
			result.add(_udadef);
		}
		return result;
	}

	private List<SdaDef> getSdaDefsFromXML(Element docRoot) {
		NodeList level0Elements = docRoot.getElementsByTagName("sda");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node SdaElement = level0Elements.item(i);
			SdaDef _sdadef = createSdaDefFromXML((Element) SdaElement);
			result.add(_sdadef);
		}
		return result;
	}

	private List<BiaDef> getBiaDefsFromXML(Element docRoot) {
		NodeList level0Elements = docRoot.getElementsByTagName("bia");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node biaElement = level0Elements.item(i);
			BiaDef _biadef = createBiaDefFromXML((Element) biaElement);
			result.add(_biadef);
		}
		return result;
	}

	/**
	 * Missing archived flags default to "N" and a missing menu group key to 1.
	 */
	private List<ProjIssueType> getIssueTypesFromXML(Element docRoot) {
		NodeList els = docRoot.getElementsByTagName("issue_type");
		List result = new ArrayList(els.getLength());
		for (int i = 0; i < els.getLength(); i++) {
			Element el = (Element) els.item(i);
			ProjIssueType it = new ProjIssueType();
			it.setIssueTypeKey(this.getElementAsInt(el, "issue_type_key"));
			it.setIssueTypeSeqNo(this.getElementAsInt(el, "issue_type_seq_no"));
			it.setIsArchivedFlag(this.getElementValue(el, "is_archived_flag", "N"));
			it.setIsArchivedAppFlag(this.getElementValue(el, "is_archived_app_flag", "N"));
			it.setMenuGroupKey(this.getInt(this.getElementValue(el, "menu_group_key", "1")));
			result.add(it);
		}
		return result;
	}

	/**
	 * A missing menu group key defaults to 1, the same default as for issue types, and a missing
	 * sort order to 999.
	 */
	private List<IssueTypeMenuGroup> getIssueTypeMenuGroupsFromXML(Element docRoot) {
		NodeList els = docRoot.getElementsByTagName("issue_type_menu_group");
		List result = new ArrayList(els.getLength());
		for (int i = 0; i < els.getLength(); i++) {
			Element el = (Element) els.item(i);
			IssueTypeMenuGroup menuGroup = new IssueTypeMenuGroup();
			menuGroup.setMenuGroupKey(this.getInt(this.getElementValue(el, "menu_group_key", "1")));
			menuGroup.setMenuGroupName(this.getElementValue(el, "menu_group_name", ""));
			menuGroup.setSortOrder(this.getInt(this.getElementValue(el, "sort_order", "999")));
			result.add(menuGroup);
		}
		return result;
	}

	private List<ProjSubTeamBase> getSubTeamsFromXML(Element docRoot) {
		NodeList level0Elements = docRoot.getElementsByTagName("subTeam");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node SubTeamElement = level0Elements.item(i);
			ProjSubTeamBase _subTeam = createSubTeamFromXML((Element) SubTeamElement);
			result.add(_subTeam);
		}
		return result;
	}

	/**
	 * Collects uda values from the first udaBriefs element into a form keyed "uda<ref no>". The
	 * form then goes through the project uda input processing, whose result is returned. With no
	 * udaBriefs the form stays empty, but processing still runs.
	 */
	private String[] getProjTemplateUdaValuesFromXML(Element docRoot, List<UdaDef> udaDefs) throws ServerException {
		FormSetting fs = new FormSetting();
		NodeList allUdaBriefs = docRoot.getElementsByTagName("udaBriefs");
		if (allUdaBriefs.getLength() > 0) {
			Element udaBriefs = (Element) allUdaBriefs.item(0);
			NodeList udaBriefList = udaBriefs.getElementsByTagName("udaBrief");
			for (int i = 0; i < udaBriefList.getLength(); i++) {
				Element udaBrief = (Element) udaBriefList.item(i);
				// The type comes from the brief itself and is trimmed. A missing type counts as ""
				// and is handled as a single value.
				String udaType = getElementValue(udaBrief, "uda_type") != null ? getElementValue(udaBrief, "uda_type").trim()
						: "";
				if (udaType.equals("9")) {
					String udaRefNo = getElementValue(udaBrief, "uda_ref_no");
					String udaValue = getElementValue(udaBrief, "uda_value");
					String value_0 = "";
					String value_1 = "";
					if (udaValue != null && udaValue.length() > 0) {
						// A type 9 value is split at the first semicolon into two form fields. For
						// ref no 7, "a;b;c" gives uda7_0 = "a" and uda7_1 = "b;c". A value with no
						// semicolon, or an empty or missing one, leaves both fields empty.
						int semicolonIndex = udaValue.indexOf(";");
						if (semicolonIndex != -1) {
							value_0 = udaValue.substring(0, semicolonIndex);
							value_1 = udaValue.substring(semicolonIndex + 1);
						}
					}
					fs.put("uda" + udaRefNo + "_0", value_0);
					fs.put("uda" + udaRefNo + "_1", value_1);
				} else {
					fs.put("uda" + getElementValue(udaBrief, "uda_ref_no"), getElementValue(udaBrief, "uda_value"));
				}
			}
		}
		ProjUda projUda = new ProjUda(udaDefs);
		int taskKeyIndex = -1;
		return projUda.processUdaInputValues(null, 20, 40, taskKeyIndex, projUda.getProjectUdaOrder(), fs, new ValidationException(),
				false, true);
	}

	/**
	 * Works like the uda variant, but each sda's type comes from the given definitions, not from
	 * the brief.
	 */
	private String[] getProjTemplateSdaValuesFromXML(Element docRoot, List<SdaDef> sdaDefs) throws ServerException {
		FormSetting fs = new FormSetting();
		NodeList allSdaBriefs = docRoot.getElementsByTagName("sdaBriefs");
		if (allSdaBriefs.getLength() > 0) {
			// Keys are the decimal text of each ref no. A brief's sda_ref_no text must match it
			// exactly, with no spaces or leading zeros, to find its type.
			HashMap refNoM2Type = new HashMap();
			for (SdaDef sdaDef:sdaDefs) {
				refNoM2Type.put(String.valueOf(sdaDef.getSdaRefNo()), String.valueOf(sdaDef.getSdaType()));
			}
			Element sdaBriefs = (Element) allSdaBriefs.item(0);
			NodeList sdaBriefList = sdaBriefs.getElementsByTagName("sdaBrief");
			for (int i = 0; i < sdaBriefList.getLength(); i++) {
				Element sdaBrief = (Element) sdaBriefList.item(i);
				String sdaRefNo = getElementValue(sdaBrief, "sda_ref_no");
				String sdaType = (String) refNoM2Type.get(sdaRefNo);
				// A brief whose ref no has no definition is handled as a single value.
				sdaType = sdaType == null ? "" : sdaType;
				if (sdaType.equals("9")) {
					String sdaValue = getElementValue(sdaBrief, "sda_value");
					String value_0 = "";
					String value_1 = "";
					if (sdaValue != null && sdaValue.length() > 0) {
						int semicolonIndex = sdaValue.indexOf(";");
						if (semicolonIndex != -1) {
							value_0 = sdaValue.substring(0, semicolonIndex);
							value_1 = sdaValue.substring(semicolonIndex + 1);
						}
					}
					fs.put("sda" + sdaRefNo + "_0", value_0);
					fs.put("sda" + sdaRefNo + "_1", value_1);
				} else {
					fs.put("sda" + getElementValue(sdaBrief, "sda_ref_no"), getElementValue(sdaBrief, "sda_value"));
				}
			}
		}
		int taskKeyIndex = -1;
		ProjSda projSda = new ProjSda(sdaDefs);
		return projSda.processSdaInputValues(null, 20, 0, taskKeyIndex, projSda.getSdaOrder(-1), fs, new ValidationException(),
				false, null, true);
	}

	/**
	 * Public reports are searched from the parent of docRoot, so they may lie outside docRoot.
	 * docRoot must have an element as its parent; if it is the document element, the cast throws
	 * ClassCastException.
	 */
	private List<TaskReport> getPublicReportsFromXML(Element docRoot) {
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("publicReport");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node publicReportElement = level0Elements.item(i);
			TaskReport _tasKReport = createTaskReportFromXML((Element) publicReportElement);
			result.add(_tasKReport);
		}
		return result;
	}

	private List<Rule> getRulesFromXML(Element docRoot) {
		// Searched from docRoot's parent, with the same parent rule as public reports.
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("rule");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node ruleElement = level0Elements.item(i);
			Rule rule = createRuleFromXML((Element) ruleElement);
			result.add(rule);
		}
		return result;
	}

	private List<Condition> getConditionsFromXML(Element docRoot) {
		// Searched from docRoot's parent, with the same parent rule as public reports.
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("condition");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node condElement = level0Elements.item(i);
			Condition cond = createConditionFromXML((Element) condElement);
			result.add(cond);
		}
		return result;
	}

	private List<TaskNotification> getTaskNotificationsFromXML(Element docRoot) {
		// Searched from docRoot's parent, with the same parent rule as public reports.
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("taskNotification");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node tnElement = level0Elements.item(i);
			TaskNotification tn = createTaskNotificationFromXML((Element) tnElement);
			result.add(tn);
		}
		return result;
	}

	private List<TriggerMail> getTriggerMailsFromXML(Element docRoot) {
		// Searched from docRoot's parent, with the same parent rule as public reports.
		NodeList level0Elements = ((Element) docRoot.getParentNode()).getElementsByTagName("triggerMail");
		List result = new ArrayList(level0Elements.getLength());
		for (int i = 0; i < level0Elements.getLength(); i++) {
			Node tnElement = level0Elements.item(i);
			TriggerMail mail = (TriggerMail) createTriggerMailFromXML((Element) tnElement);
			result.add(mail);
		}
		return result;
	}

	/**
	 * The first two constructor values are fixed at 0 and not read from the XML. Every other field
	 * comes from the child element of the same name.
	 */
	private SdaDef createSdaDefFromXML(Element SdaElement) {
		return new SdaDef(
				0,
				0,
				this.getInt(this.getElementValue(SdaElement, "uda_set")),
				this.getInt(this.getElementValue(SdaElement, "sda_ref_no")),
				this.getInt(this.getElementValue(SdaElement, "sda_type")),
				this.getInt(this.getElementValue(SdaElement, "sda_set")),
				this.getElementValue(SdaElement, "sda_name"),
				this.getInt(this.getElementValue(SdaElement, "sda_seq_no")),
				this.getElementValue(SdaElement, "sda_is_in_summary_view"),
				this.getElementValue(SdaElement, "sda_selections"),
				this.getInt(this.getElementValue(SdaElement, "sda_default_selection_index")),
				this.getElementValue(SdaElement, "sda_allow_multiple_selection"),
				this.getElementValue(SdaElement, "sda_attr1"),
				this.getElementValue(SdaElement, "sda_attr2"),
				this.getElementValue(SdaElement, "sda_attr3"),
				this.getElementValue(SdaElement, "sda_attr4"),
				this.getElementValue(SdaElement, "sda_attr5"),
				this.getElementValue(SdaElement, "sda_attr6"),
				this.getElementValue(SdaElement, "allow_worker_edit"),
				this.getElementValue(SdaElement, "sda_is_required"),
				this.getElementValue(SdaElement, "enabled_flag"),
				this.getElementValue(SdaElement, "appear_for_setting")
				);
	}

	/**
	 * Builds a uda definition from its child elements, with the first two values fixed at 0.
	 */
	private UdaDef createUdaDefFromXML(Element UdaElement) {
		//check old uda types
		int udaType = this.getInt(this.getElementValue(UdaElement, "uda_type"));
		if (udaType == 1 || udaType == 11) { //map old types 1 and 11 to type 8
			udaType = 8;
		}
		return new UdaDef(
				0,
				0,
				this.getInt(this.getElementValue(UdaElement, "uda_ref_no")),
				udaType,
				this.getInt(this.getElementValue(UdaElement, "uda_set")),
				this.getElementValue(UdaElement, "uda_name"),
				this.getInt(this.getElementValue(UdaElement, "uda_seq_no")),
				this.getElementValue(UdaElement, "uda_is_in_summary_view"),
				this.getElementValue(UdaElement, "uda_selections"),
				this.getInt(this.getElementValue(UdaElement, "uda_default_selection_index")),
				this.getElementValue(UdaElement, "uda_allow_multiple_selection"),
				this.getElementValue(UdaElement, "uda_attr1"),
				this.getElementValue(UdaElement, "uda_attr2"),
				this.getElementValue(UdaElement, "uda_attr3"),
				this.getElementValue(UdaElement, "uda_attr4"),
				this.getElementValue(UdaElement, "uda_attr5"),
				this.getElementValue(UdaElement, "uda_attr6"),
				this.getElementValue(UdaElement, "allow_worker_edit"),
				this.getElementValue(UdaElement, "uda_is_required"),
				this.getElementValue(UdaElement, "aggregation_pattern"),
				this.getElementValue(UdaElement, "aggregate_from_here"),
				this.getElementValue(UdaElement, "allow_view_user_groups"),
				this.getElementValue(UdaElement, "allow_edit_user_groups"),
				this.getElementValue(UdaElement, "allow_lock_user_groups"),
				this.getElementValue(UdaElement, "uda_select_print_type")
				);
	}

	private ProjSubTeamBase createSubTeamFromXML(Element SubTeamElement) {
		return new ProjSubTeamBase(
				this.getInt(this.getElementValue(SubTeamElement, "subTeam_proj_key")),
				this.getInt(this.getElementValue(SubTeamElement, "subTeam_key")),
				this.getElementValue(SubTeamElement, "subTeam_name")
				);
	}
	
	/**
	 * Copies a uda definition, replacing only the set, ref no, attr4 and aggregation pattern. The
	 * first two values are fixed at 0, as when reading from XML.
	 */
	private UdaDef createAggregateUdaDef(UdaDef _tempUdadef, int udaSet, int udaRefNo, String udaAttr4, String aggregateParent) {
		return new UdaDef(
				0,
				0,
				udaRefNo,
				_tempUdadef.getUdaType(),
				udaSet,
				_tempUdadef.getUdaName(),
				_tempUdadef.getUdaSeqNo(),
				_tempUdadef.getUdaIsInSummaryView(),
				_tempUdadef.getUdaSelections(),
				_tempUdadef.getUdaDefaultSelectionIndex(),
				_tempUdadef.getUdaAllowMultipleSelection(),
				_tempUdadef.getUdaAttr1(),
				_tempUdadef.getUdaAttr2(),
				_tempUdadef.getUdaAttr3(),
				udaAttr4,
				_tempUdadef.getUdaAttr5(),
				_tempUdadef.getUdaAttr6(),
				_tempUdadef.getAllowWorkerEdit(),
				_tempUdadef.getUdaIsRequired(),
				aggregateParent,
				_tempUdadef.getAggregateFromFlag(),
				_tempUdadef.getAllowViewUserGroups(),
				_tempUdadef.getAllowEditUserGroups(),
				_tempUdadef.getAllowLockUserGroups(),
				_tempUdadef.getUdaSelectPrintType()
				);
	}

	/**
	 * The slots given as 0 or "" are not read from the XML. Only show_task_filter and
	 * show_task_status pass a fallback to getElementValue.
	 */
	private TaskReport createTaskReportFromXML(Element taskReportElement) {
		return new TaskReport(
				0,
				0,
				0,
				this.getInt(this.getElementValue(taskReportElement, "uda_set")),
				0,
				this.getElementValue(taskReportElement, "report_name"),
				this.getElementValue(taskReportElement, "query"),
				this.getElementValue(taskReportElement, "task_attrs"),
				this.getElementValue(taskReportElement, "topic_attrs"),
				this.getElementValue(taskReportElement, "format"),
				this.getInt(this.getElementValue(taskReportElement, "email_time")),
				this.getInt(this.getElementValue(taskReportElement, "repeat_type")),
				this.getElementValue(taskReportElement, "repeat_modifier"),
				"",
				"",
				this.getElementValue(taskReportElement, "show_task_id"),
				this.getElementValue(taskReportElement, "show_task_desc"),
				this.getElementValue(taskReportElement, "show_created_at"),
				this.getElementValue(taskReportElement, "show_created_by"),
				this.getElementValue(taskReportElement, "show_last_modified_at"),
				this.getElementValue(taskReportElement, "show_topic_owner"),
				this.getElementValue(taskReportElement, "show_owner"),
				this.getElementValue(taskReportElement, "show_state"),
				this.getElementValue(taskReportElement, "show_path"),
				this.getElementValue(taskReportElement, "show_is_archived"),
				this.getElementValue(taskReportElement, "show_task_filter", "-1,P,L,D,C,F"),
				this.getElementValue(taskReportElement, "grouping_attrs"),
				this.getElementValue(taskReportElement, "sorting_attrs"),
				this.getElementValue(taskReportElement, "is_public"),
				this.getElementValue(taskReportElement, "show_wbs_code"),
				this.getElementValue(taskReportElement, "show_task_status", "N")
				);
	}

	private Rule createRuleFromXML(Element ruleElement) {
		return new Rule(
				this.getInt(this.getElementValue(ruleElement, "rule_obj_key")),
				0,
				this.getElementValue(ruleElement, "rule_name"),
				this.getElementValue(ruleElement, "apply_for_flag"),
				this.getElementValue(ruleElement, "to_email_flag"),
				this.getElementValue(ruleElement, "to_alert_flag"),
				this.getElementValue(ruleElement, "to_moveto_flag"),
				this.getElementValue(ruleElement, "to_set_value_flag"),
				this.getElementValue(ruleElement, "to_archive_flag"),
				this.getElementValue(ruleElement, "to_do_remote_call_flag"),
				this.getInt(this.getElementValue(ruleElement, "service_obj_key")),
				this.getInt(this.getElementValue(ruleElement, "alert_obj_key")),
				this.getInt(this.getElementValue(ruleElement, "moveto_obj_key")),
				this.getInt(this.getElementValue(ruleElement, "uda_set")),
				this.getInt(this.getElementValue(ruleElement, "uda_ref_no")),
				this.getElementValue(ruleElement, "uda_value"),
				this.getElementValue(ruleElement, "is_enabled_flag"),
				this.getElementValue(ruleElement, "is_archived_flag"),
				this.getElementValue(ruleElement, "remote_protocol"),
				this.getElementValue(ruleElement, "remote_host"),
				this.getElementValue(ruleElement, "remote_tcp_port"),
				this.getElementValue(ruleElement, "remote_url_path"),
				this.getElementValue(ruleElement, "remote_client_class"),
				this.getInt(this.getElementValue(ruleElement, "returnType")),
				this.getElementValue(ruleElement, "op_namespace_uri"),
				this.getElementValue(ruleElement, "op_name"),
				"",
				this.getElementValue(ruleElement, "is_local"),
				this.getElementValue(ruleElement, "is_async")
			);
	}

	private Condition createConditionFromXML(Element conditionElement) {
		return new Condition(
				this.getInt(this.getElementValue(conditionElement, "cond_obj_key")),
				this.getInt(this.getElementValue(conditionElement, "rule_obj_key")),
				this.getInt(this.getElementValue(conditionElement, "case_on")),
				this.getInt(this.getElementValue(conditionElement, "uda_set")),
				this.getInt(this.getElementValue(conditionElement, "uda_ref_no")),
				this.getInt(this.getElementValue(conditionElement, "operator")),
				this.getElementValue(conditionElement, "threshold"),
				this.getElementValue(conditionElement, "tolerance"),
				this.getElementValue(conditionElement, "is_floating_condition_flag"),
				this.getElementValue(conditionElement, "logical_operator")
			);
	}

	private TaskNotification createTaskNotificationFromXML(Element taskNotificationElement) {
		return new TaskNotification(
				this.getInt(this.getElementValue(taskNotificationElement, "notify_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "rule_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "company_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "proj_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "main_cond_obj_key")),
				this.getElementValue(taskNotificationElement, "additional_cond_obj_keys"),
				this.getElementValue(taskNotificationElement, "notify_type_flag"),
				this.getElementValue(taskNotificationElement, "send_as_outlook_event_flag"));
	}

	/**
	 * Despite the parameter name, this reads a triggerMail element.
	 */
	private TriggerMail createTriggerMailFromXML(Element taskNotificationElement) {
		return new TriggerMail(this.getInt(this.getElementValue(taskNotificationElement, "mail_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "rule_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "company_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "proj_obj_key")),
				this.getInt(this.getElementValue(taskNotificationElement, "repeat_gap")),
				this.getElementValue(taskNotificationElement, "mail_to"),
				this.getElementValue(taskNotificationElement, "sub_teams"),
				this.getElementValue(taskNotificationElement, "rcpt_list"),
				this.getElementValue(taskNotificationElement, "user_group_list"),
				this.getElementValue(taskNotificationElement, "contact_list"),
				this.getElementValue(taskNotificationElement, "uid_specified_in_uda"),
				this.getElementValue(taskNotificationElement, "func_mgr_of_uid_specified_in_uda"),
				this.getElementValue(taskNotificationElement, "subject"),
				this.getElementValue(taskNotificationElement, "body"));
	}

}
