/*
 * Builds the choice lists that a project filter screen shows, each entry being a HashMap of
 * strings. getProjFiltersTypes lists the filter types a user can pick, and each type carries a
 * comma-separated FILTER_KEY. getRecentlySelectedOption takes such a key back, splits it into
 * refType, refNo and UDA set, and returns the selectable values for that filter as DISPLAY/VALUE
 * maps, some with a BLANK indent. For organization and member filters it delegates to
 * getOBSOptions and getProjMemberOptions. The only state shared between calls is the two injected
 * services, used to read the organization and knowledge trees.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean that also implements UserIFListener and ProjectIF, and inherits caching
 * helpers such as loadXdaSetBasesForFilter from TimestampedObjectCacheManager.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {
	
	/**
	 * Returns filter-type entries with FILTER_KEY, FILTER_NAME and FILTER_REFNO, all strings.
	 * Entries derived from BIA/SDA/UDA definitions come first, in the order
	 * loadXdaSetBasesForFilter returns them. Built-in entries are then appended: a fixed group
	 * when udaSet is -1, and creator or verify-date entries when udaSet is 5. The list order is
	 * the order the caller receives.
	 */
	@Override
	public List<HashMap<String, String>> getProjFiltersTypes(Company company, User user, ProjectBase projBase, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA) {
		CtuResourceBundle rb = user.getResourceBundle();
		// A null projBase counts as not a document holder, so the udaSet 5 branches below still
		// work without a project.
		boolean isDocBase = (projBase == null ? false : projBase.isDocHolder());
		List selectableFilterKeys = new LinkedList();
		HashMap content = null;

		// The three include flags are passed through unchanged, so they decide which definition
		// kinds appear at the head of the list.
		List selectableSdas = this.loadXdaSetBasesForFilter(company, user, projBase, udaSet, includeBIA, includeSDA, includeUDA);
		for (HashMap m : (List<HashMap>)selectableSdas) {
			String filterKey = (String)m.get("FILTER_KEY");
			String filterName = (String)m.get("FILTER_NAME");
			// REFNO must be stored as an Integer in each map, because it is unboxed here and then
			// turned back into a string.
			String filterRefNo = Integer.toString(((Integer)m.get("REFNO")).intValue());
			content = new HashMap();
			String[] names = filterKey.split(",");
			// With no UDA set, keys of refType 4 are cut to their first three comma parts,
			// matching the three tokens getRecentlySelectedOption reads. For example, "4,1020,5,x"
			// becomes "4,1020,5". Any other key must still have at least three parts for this line
			// to index them.
			if ((Integer.valueOf(names[0]).intValue() == 4) && (udaSet == -1))
				filterKey = String.format("%s,%s,%s", new Object[] { names[0], names[1], names[2] });
			content.put("FILTER_KEY", filterKey);
			content.put("FILTER_NAME", filterName);
			content.put("FILTER_REFNO", filterRefNo);
			selectableFilterKeys.add(content);
		}

		// These built-in filters are only offered when no UDA set is selected, and they all use -1
		// as the set part of their key.
		if (udaSet == -1) {
			String projRoleFilterKey = encodeFilterKey(5, 21001, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projRoleFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.projfilter.proj_role"));
			content.put("FILTER_REFNO", Integer.toString(21001));
			selectableFilterKeys.add(content);

			// The department entry is added only for org supervisors, or for users whose external
			// directed org list is not blank after trimming.
			if ((user.isOrgSupervisor()) || (user.getExtDirectedOrgList().trim().length() > 0)) {
				String departmentFilterKey = encodeFilterKey(5, 21000, -1);
				content = new HashMap();
				content.put("FILTER_KEY", departmentFilterKey);
				content.put("FILTER_NAME", rb.getString("wm.label.projfilter.department"));
				content.put("FILTER_REFNO", Integer.toString(21000));
				selectableFilterKeys.add(content);
			}

			String projNameFilterKey = encodeFilterKey(2, 21002, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projNameFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.projfilter.proj_name"));
			content.put("FILTER_REFNO", Integer.toString(21002));
			selectableFilterKeys.add(content);

			String projIdFilterKey = encodeFilterKey(2, 21014, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projIdFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.project.bia_20001"));
			content.put("FILTER_REFNO", Integer.toString(21014));
			selectableFilterKeys.add(content);

			String ownerNameFilterKey = encodeFilterKey(2, 21003, -1);
			content = new HashMap();
			content.put("FILTER_KEY", ownerNameFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.proj_owner"));
			content.put("FILTER_REFNO", Integer.toString(21003));
			selectableFilterKeys.add(content);

			String projSpiFilterKey = encodeFilterKey(5, 21010, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projSpiFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.projfilter.proj_spi"));
			content.put("FILTER_REFNO", Integer.toString(21010));
			selectableFilterKeys.add(content);

			String projStatusFilterKey = encodeFilterKey(5, 21011, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projStatusFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.project_status"));
			content.put("FILTER_REFNO", Integer.toString(21011));
			selectableFilterKeys.add(content);

			String projTypeFilterKey = encodeFilterKey(5, 21012, -1);
			content = new HashMap();
			content.put("FILTER_KEY", projTypeFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.proj_structure_type"));
			content.put("FILTER_REFNO", Integer.toString(21012));
			selectableFilterKeys.add(content);

			String customerFilterKey = encodeFilterKey(5, 21015, -1);
			content = new HashMap();
			content.put("FILTER_KEY", customerFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.project.bia_20050"));
			content.put("FILTER_REFNO", Integer.toString(21015));
			selectableFilterKeys.add(content);
		}

		// A non-document project, or no project at all, gets the creator filter under refNo 21005
		// plus a verify-date filter.
		if ((udaSet == 5) && (!isDocBase)) {
			String createdByFilterKey = encodeFilterKey(4, 21005, udaSet);
			content = new HashMap();
			content.put("FILTER_KEY", createdByFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.creator"));
			content.put("FILTER_REFNO", Integer.toString(21005));
			selectableFilterKeys.add(content);

			String verifiedAtFilterKey = encodeFilterKey(3, 21013, udaSet);
			content = new HashMap();
			content.put("FILTER_KEY", verifiedAtFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.verify_date"));
			content.put("FILTER_REFNO", Integer.toString(21013));
			selectableFilterKeys.add(content);
		}

		// A document-holder project gets the creator filter under refNo 21007 and no verify-date
		// filter. Both creator keys use refType 4, so getRecentlySelectedOption serves them member
		// options.
		if ((udaSet == 5) && (isDocBase)) {
			String createdByFilterKey = encodeFilterKey(4, 21007, udaSet);
			content = new HashMap();
			content.put("FILTER_KEY", createdByFilterKey);
			content.put("FILTER_NAME", rb.getString("wm.label.creator"));
			content.put("FILTER_REFNO", Integer.toString(21007));
			selectableFilterKeys.add(content);
		}

		return selectableFilterKeys;
	}

	/**
	 * Turns a FILTER_KEY from getProjFiltersTypes into its option list. The choice is made mainly
	 * on refNo; refType is checked only for refNos with no branch of their own. Every failure path
	 * returns an empty list rather than throwing, except errors raised by the services it calls.
	 */
	@Override
	public List<HashMap<String, String>> getRecentlySelectedOption(String filterType, int filterUdaSet, Company company, ProjectBase projBase, User user)
		throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		List resultOptions = new LinkedList();
		// A blank key yields an empty list before any parsing.
		if (filterType.trim().length() == 0)
			return resultOptions;
		int refType = -1;
		int refNo = -1;
		int pftUdaSet = -1;
		List typeElements = CtuUtil.makeTokens(filterType, ",");
		// Keys with fewer than three comma tokens cannot be decoded, so they give no options.
		if (typeElements.size() < 3) {
			return resultOptions;
		}
		try {
			refType = Integer.parseInt((String)typeElements.get(0));
			refNo = Integer.parseInt((String)typeElements.get(1));
			pftUdaSet = Integer.parseInt((String)typeElements.get(2));
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return resultOptions;
		}
		// A key of "-1,-1,-1" is treated as no filter at all.
		if ((refType == -1) && (refNo == -1) && (pftUdaSet == -1))
			return resultOptions;
		if (refNo == 21000) {
			resultOptions.addAll(getOBSOptions(company, user));
		} else if (refNo == 21001) {
			// The two role options encode the current user with a prefix. For a user key of 42,
			// the values are "w42" for the worker label and "m42" for the manager label.
			String value = String.format("%s%d", new Object[] { "w", Integer.valueOf(user.getUserKey()) });
			String display = rb.getString("wm.label.projfilter.be_worker");
			HashMap option = new HashMap();
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%s%d", new Object[] { "m", Integer.valueOf(user.getUserKey()) });
			display = rb.getString("wm.label.projfilter.be_manager");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		} else if (refNo == 21006) {
			if (projBase != null) {
				List memberOptions = getProjMemberOptions(company, projBase, user, false, true);
				resultOptions.addAll(memberOptions);
			}
		} else if (refNo == 21005) {
			if (projBase != null) {
				List memberOptions = getProjMemberOptions(company, projBase, user, false, true);
				resultOptions.addAll(memberOptions);
			}
		} else if ((refNo == 1058) || (refNo == 2032)) {
			// Knowledge nodes are gathered into two parallel lists, keys and indented names, so
			// index i in one list always matches index i in the other.
			List items = new ArrayList();
			List displayItems = new ArrayList();
			KnowledgeRoot knowledgeRoot = this.knowledgeIF.getKnowledgeRoot(company, user);
			List allKnowledgeNodes = knowledgeRoot.getAllNodesInOrder();
			int size = allKnowledgeNodes.size();
			for (int i = 0; i < size; i++) {
				TreeNode treeNode = (TreeNode)allKnowledgeNodes.get(i);
				int treeNodeLevel = treeNode.getTreeLevel();
				String space = "&nbsp;&nbsp;";
				Knowledge knowledge = (Knowledge)treeNode.getValue();
				String displayTempName = knowledge.getName();
				items.add(String.valueOf(knowledge.getKnowledgeObjKey()));
				// indent the name by its depth in the knowledge tree
				for (int j = 1; j < treeNodeLevel; j++) {
					// Indentation is one "&nbsp;&nbsp;" pair for each level below the first. A
					// node at level 3 runs this loop for j = 1 and 2, so it gets four non-breaking
					// spaces; level 1 gets none.
					displayTempName = space + displayTempName;
				}
				displayItems.add(displayTempName);
			}
			// Options keep the pre-order sequence returned by getAllNodesInOrder, so children
			// appear under their parent.
			for (int i = 0; i < items.size(); i++) {
				String item = (String)items.get(i);
				String displayItem = (String)displayItems.get(i);
				HashMap option = new HashMap();
				option.put("DISPLAY", displayItem);
				option.put("VALUE", item);
				resultOptions.add(option);
			}
		} else if (refNo == 21010) {
			HashMap option = new HashMap();
			// Values are added in the order 3, 2, 1, 4, and the UI receives them in that order,
			// not sorted.
			String value = String.format("%d", new Object[] { Integer.valueOf(3) });
			String display = rb.getString("wm.label.spi_no_delay");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(2) });
			display = rb.getString("wm.label.spi_delay_remind");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(1) });
			display = rb.getString("wm.label.spi_delay_warning");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(4) });
			display = rb.getString("wm.label.none_spi");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		} else if (refNo == 21011) {
			HashMap option = new HashMap();
			String value = String.format("%d", new Object[] { Integer.valueOf(0) });
			// The first status option has value "0" and an empty display, so it shows as a blank
			// choice ahead of the labelled statuses.
			String display = "";
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(1) });
			display = rb.getString("wm.label.proj_status_processing");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(2) });
			display = rb.getString("wm.label.proj_status_rejected");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = String.format("%d", new Object[] { Integer.valueOf(3) });
			display = rb.getString("wm.label.proj_status_closed");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		} else if (refNo == 21012) {
			HashMap option = new HashMap();
			String value = String.format("%d", new Object[] { Integer.valueOf(0) });
			String display = rb.getString("wm.label.proj_structure_type_proj");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
			// The value "1" structure type is offered only when the company has the sci-project
			// module; otherwise only "0" is listed.
			if (company.hasSciProjModule()) {
				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(1) });
				display = rb.getString("wm.label.proj_structure_type_sp");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);
			}
		} else if ((refNo != 1006) && (refNo != 1011) && (refNo != 1046) && (refNo != 1056)) {
			if (refNo == 1035) {
				HashMap option = new HashMap();
				String value = String.format("%d", new Object[] { Integer.valueOf(0) });
				String display = rb.getString("wm.label.spi_compute_method.0");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(1) });
				display = rb.getString("wm.label.spi_compute_method.1");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(2) });
				display = rb.getString("wm.label.spi_compute_method.2");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);
			} else if (refNo == 1042) {
				HashMap option = new HashMap();
				String value = String.format("%d", new Object[] { Integer.valueOf(1) });
				String display = rb.getString("wm.label.gantt.constraint_type.1");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(2) });
				display = rb.getString("wm.label.gantt.constraint_type.2");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(3) });
				display = rb.getString("wm.label.gantt.constraint_type.3");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);

				option = new HashMap();
				value = String.format("%d", new Object[] { Integer.valueOf(4) });
				display = rb.getString("wm.label.gantt.constraint_type.4");
				option.put("DISPLAY", display);
				option.put("VALUE", value);
				resultOptions.add(option);
			} else if ((refType == 5) || (refType == 10)) {
				List selectableXdas = loadXdaSetBasesForFilter(company, user, projBase, filterUdaSet, true, true, true);
				for (HashMap m : (List<HashMap>)selectableXdas) {
					if (m.containsKey("SDA")) {
						SdaDef sd = (SdaDef)m.get("SDA");
						// Only definitions whose type is 5 or 10 can supply a value list; other
						// types never match, even when the ref number is equal.
						boolean isSelectionSda = sd.getSdaType() == 5;
						isSelectionSda |= sd.getSdaType() == 10;
						// SDA ref numbers are compared against refNo minus 10000, while UDA and
						// BIA compare refNo directly. For example, refNo 10123 matches the SDA
						// with ref number 123.
						if ((sd.getSdaRefNo() == refNo - 10000) && (isSelectionSda)) {
							List sdaItems = (List)m.get("SDA_VALUE");
							List sdaDisplayItems = (List)m.get("SDA_DISPLAY");
							List sdaBlank = (List)m.get("SDA_BLANK");
							HashMap option = null;
							for (int i = 0; i < sdaItems.size(); i++) {
								String value = (String)sdaItems.get(i);
								String display = "";
								int blank = 0;
								// The display and blank lists may be shorter than the value list.
								// Missing entries default to an empty display and a blank of 0, so
								// each value still produces one option.
								if (sdaDisplayItems.size() > i)
									display = (String)sdaDisplayItems.get(i);
								if (sdaBlank.size() > i) {
									blank = ((Integer) sdaBlank.get(i)).intValue();
								}
								option = new HashMap();
								option.put("DISPLAY", display);
								option.put("VALUE", value);
								option.put("BLANK", Integer.toString(blank));
								resultOptions.add(option);
							}
							// The first matching definition wins and ends the search; later maps
							// are not examined.
							return resultOptions;
						}
					}
					if (m.containsKey("UDA")) {
						UdaDef ud = (UdaDef)m.get("UDA");
						boolean isSelectionUda = ud.getUdaType() == 5;
						isSelectionUda |= ud.getUdaType() == 10;
						// One map may hold SDA, UDA and BIA entries together; they are tried in
						// that order, and each match returns at once.
						if ((ud.getUdaRefNo() == refNo) && (isSelectionUda)) {
							List udaItems = (List)m.get("UDA_VALUE");
							List udaDisplayItems = (List)m.get("UDA_DISPLAY");
							List udaBlank = (List)m.get("UDA_BLANK");
							HashMap option = null;
							for (int i = 0; i < udaItems.size(); i++) {
								String value = (String)udaItems.get(i);
								String display = "";
								int blank = 0;
								if (udaDisplayItems.size() > i)
									display = (String)udaDisplayItems.get(i);
								if (udaBlank.size() > i) {
									blank = ((Integer) udaBlank.get(i)).intValue();
								}
								option = new HashMap();
								option.put("DISPLAY", display);
								option.put("VALUE", value);
								option.put("BLANK", Integer.toString(blank));
								resultOptions.add(option);
							}
							return resultOptions;
						}
					}
					// A BIA matches on its own ref number with the same type rule and the same
					// default padding as SDA and UDA.
					if (m.containsKey("BIA")) {
						BiaDef bia = (BiaDef)m.get("BIA");
						boolean isSelectionBia = bia.getBiaType() == 5;
						isSelectionBia |= bia.getBiaType() == 10;
						if ((bia.getBiaRefNo() == refNo) && (isSelectionBia)) {
							List biaItems = (List)m.get("BIA_VALUE");
							List biaDisplayItems = (List)m.get("BIA_DISPLAY");
							List biaBlank = (List)m.get("BIA_BLANK");
							HashMap option = null;
							for (int i = 0; i < biaItems.size(); i++) {
								String value = (String)biaItems.get(i);
								String display = "";
								int blank = 0;
								if (biaDisplayItems.size() > i)
									display = (String)biaDisplayItems.get(i);
								if (biaBlank.size() > i) {
									blank = ((Integer) biaBlank.get(i)).intValue();
								}
								option = new HashMap();
								option.put("DISPLAY", display);
								option.put("VALUE", value);
								option.put("BLANK", Integer.toString(blank));
								resultOptions.add(option);
							}
							return resultOptions;
						}
					}
				}
			} else if ((refType == 4) &&
					(projBase != null)) {
				List memberOptions = getProjMemberOptions(company, projBase, user, false, true);
				resultOptions.addAll(memberOptions);
			}
		} else {
			// Boolean filters use the literal values "Y" and "N", with localized labels.
			HashMap option = new HashMap();
			String value = "Y";
			String display = rb.getString("boolean.Y");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);

			option = new HashMap();
			value = "N";
			display = rb.getString("boolean.N");
			option.put("DISPLAY", display);
			option.put("VALUE", value);
			resultOptions.add(option);
		}
		// Reached by every branch that does not return early, including unmatched refNos, which
		// yield an empty list.
		return resultOptions;
	}

	/**
	 * Lists organizations from the OBS tree loaded with type 0. BLANK carries an indent width so
	 * the UI can show the hierarchy.
	 */
	@Override
	public List<HashMap<String, String>> getOBSOptions(Company company, User user) throws ServerException {
		List resultOptions = new LinkedList();
		OBSRoot moveOrgTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
		List orgs = this.resourceIF.getAllChildOrgs(user, moveOrgTree);
		HashMap option = null;
		// The company itself is offered as value "0" with no indent, and only when the user can
		// manage org 0.
		if (user.canManageOrg(0)) {
			option = new HashMap();
			option.put("VALUE", Integer.toString(0));
			option.put("DISPLAY", company.getCompanyName());
			option.put("BLANK", Integer.toString(0));
			resultOptions.add(option);
		}
		for (Organization org : (List<Organization>)orgs) {
			option = new HashMap();
			OrganizationBase ob = org.getOrgBase();
			option.put("DISPLAY", ob.getName());
			option.put("VALUE", String.valueOf(org.getOrgObjKey()));
			// Indent is twice the node's tree level. For example, an organization at level 3 gets
			// BLANK "6". Its node is looked up by the org base key in the same tree the orgs came
			// from.
			option.put("BLANK", String.valueOf(2 * moveOrgTree.getTreeNode(ob.getOrgObjKey()).getTreeLevel()));
			resultOptions.add(option);
		}
		return resultOptions;
	}

	/**
	 * Returns every organization in the OBS tree loaded with type 2, as DISPLAY/VALUE pairs with
	 * no BLANK key and no filtering by user.
	 */
	@Override
	public List<HashMap<String, String>> getCustomerOptions(Company company)
		throws ServerException {
		List resultOptions = new LinkedList();
		OBSRoot moveOrgTree = this.resourceIF.getOBSTree(company.getCompanyKey(), 2);
		List orgs = moveOrgTree.getAllOrganizations();
		for (Organization org : (List<Organization>)orgs) {
			HashMap option = new HashMap();
			OrganizationBase ob = org.getOrgBase();
			option.put("DISPLAY", ob.getName());
			option.put("VALUE", String.valueOf(org.getOrgObjKey()));
			resultOptions.add(option);
		}
		return resultOptions;
	}

	/**
	 * projBase must not be null, because its key is read straight away; the callers above check
	 * for this first.
	 */
	@Override
	public List<HashMap<String, String>> getProjMemberOptions(Company company, ProjectBase projBase, User user, boolean isUserID, boolean includeOthersOption)
		throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		List resultOptions = new LinkedList();
		// Members come from the project team, and options follow the order that
		// getAllUserFromProjectMembers returns.
		ProjTeam team = getProjTeam(company, projBase.getProjObjKey());
		for (User u : team.getAllUserFromProjectMembers()) {
			HashMap option = new HashMap();
			// isUserID selects the login ID string as the value; otherwise the numeric user key,
			// as text, is used. Callers in this class always pass false.
			option.put("VALUE", isUserID ? u.getUserID() : Integer.toString(u.getUserKey()));
			option.put("DISPLAY", u.getDisplayName());
			option.put("BLANK", Integer.toString(0));
			resultOptions.add(option);
		}
		// The "other" option uses the value "-999" and is always appended after all real members.
		if (includeOthersOption) {
			HashMap option = new HashMap();
			option.put("VALUE", "-999");
			option.put("DISPLAY", rb.getString("wm.label.user_task_status_other"));
			option.put("BLANK", Integer.toString(0));
			resultOptions.add(option);
		}
		return resultOptions;
	}

	
	/**
	 * Supplies the OBS trees and the child-organization lists used by getOBSOptions and
	 * getCustomerOptions.
	 */
	@Autowired
	private ResourceIF resourceIF;
	/**
	 * Supplies the knowledge root that getRecentlySelectedOption reads for refNo 1058 and 2032.
	 */
	@Autowired
	private KnowledgeIF knowledgeIF;
}
