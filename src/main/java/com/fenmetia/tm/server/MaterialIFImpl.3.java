/*
 * Server-side material service that turns search-form input into SQL condition fragments, loads
 * material instances with their parent instances and BOMs, deletes or disables materials, and
 * builds change logs and styled spreadsheet cells. The search helpers each append to one shared
 * StringBuilder, and every fragment they write starts with AND. The query they extend must
 * therefore already hold a WHERE clause with at least one condition. Loading, deleting and
 * disabling go through the injected material and BOM DAOs. The change log and UDA search both read
 * the company's UDA definitions from udaIF.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterialIFImpl implements MaterialIF {

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	private MaterialDaoIF materialDao;

	@Autowired
	private BomDaoIF bomDao;

	@Autowired
	private UdaIF udaIF;

	/**
	 * Appends a header line, then one change entry per field, comparing the old instance with the
	 * update. Numeric fields pass through String.valueOf so they compare as text. UDA values are
	 * formatted by their own definition, fetched with the update's company key.
	 */
	protected void makeUpdateMaterialInstanceLog(User user, StringBuilder log, MaterialInstance old,
			MaterialInstance update) {
		CtuResourceBundle rb = user.getResourceBundle();
		LogUtil.addLogMsg(log, rb.getString("wm.label.material.btn.edit"), "");
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.category"), old.getCategoryName(),
				update.getCategoryName(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.no"), old.getMaterialNo(), update.getMaterialNo(),
				rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.name"), old.getName(), update.getName(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.revision"), old.getRevision(), update.getRevision(),
				rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.name.on.invoice"), old.getNameOnInvoice(),
				update.getNameOnInvoice(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.model"), old.getModel(), update.getModel(), rb,
				true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.manufacturer"), old.getManufacturer(),
				update.getManufacturer(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.manufacturing.location"),
				old.getManufacturingLocation(), update.getManufacturingLocation(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.unit"), old.getUnit(), update.getUnit(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.price.per.unit"), old.getFormattedPricePerUnit(),
				update.getFormattedPricePerUnit(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.unit.per.package"),
				String.valueOf(old.getUnitPerPackage()), String.valueOf(update.getUnitPerPackage()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.basic.quantity"),
				String.valueOf(old.getBasicQuantity()), String.valueOf(update.getBasicQuantity()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.lead.time"), String.valueOf(old.getLeadTime()),
				String.valueOf(update.getLeadTime()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.warranty.duration"),
				String.valueOf(old.getWarrantyDuration()), String.valueOf(update.getWarrantyDuration()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.maintenance.cycle"),
				String.valueOf(old.getMaintenanceCycle()), String.valueOf(update.getMaintenanceCycle()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.note"), old.getNote(), update.getNote(), rb, true);

		List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(update.getCompanyKey());
		// Each UDA is matched across the two instances by its refNo, so old and new values of the
		// same definition are compared.
		for (UdaDef udaDef : udaDefs) {
			int refNo = udaDef.getRefNo();
			LogUtil.makeChangeLog(log, udaDef.getUdaName(), udaDef.formatUda(old.getUdaValue(refNo)),
					udaDef.formatUda(update.getUdaValue(refNo)), rb, true);
		}
	}

	private List<MaterialInstance> findMaterialInstances(int companyKey, Literal criteria) {
		return materialDao.findMaterialInstances(companyKey, criteria);
	}

	// ***************************************************************************
	// SEARCH MATERIAL
	// append like query
	private void appendLikeQuery(StringBuilder query, FormSetting<?> input, String inputName, String columnName) {
		if (input.getValue(inputName).isEmpty())
			return;
		// The Set drops repeated values, so each distinct value adds exactly one condition.
		Set<String> values = Sets.<String>newHashSet(input.getStrings(inputName));

		for (String value : values) {
			// Each value is joined with AND, so a row must match every given pattern, not just one
			// of them.
			query.append("AND ");
			query.append(dbUtil.genLIKECondition(columnName, value));
		}
	}

	private void appendDateQuery(StringBuilder query, FormSetting<?> input, String inputName, String columnName)
			throws ServerException {
		if (input.getValue(inputName).isEmpty())
			return;
		// Repeated dates are dropped so the same range is not appended twice.
		Set<String> values = Sets.<String>newHashSet(input.getStrings(inputName));

		for (String value : values) {
			// Builds a half-open range covering one whole day: a value for day D becomes column >=
			// D AND column < D+1, so times later in day D still match.
			CtuDate dateTo = new CtuDate(value);
			dateTo.addDays(1);
			query.append(" AND ");
			query.append(columnName).append(" >= '").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value)).append("' AND ");
			// The upper bound is written as a plain date after one day is added, while the lower
			// bound is the escaped input as given.
			query.append(columnName).append(" < '").append(DateFormatUtils.format(dateTo.toDate(), "yyyy-MM-dd")).append("' ");

		}
	}

	// append equality query for number
	private void appendQueryForNumber(StringBuilder query, FormSetting<?> input, String inputName, String columnName) {
		if (input.getValue(inputName).isEmpty())
			return;

		// Distinct integers are compared unquoted and joined with AND.
		for (Integer value : new HashSet<>(input.getIntegers(inputName))) {
			query.append(" AND ").append(columnName).append(" = ").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString())).append(" ");
		}
	}

	private void appendParentMaterialQuery(StringBuilder query, FormSetting<?> input) throws ServerException {
		// Both the material's own key and its parent keys must be present, or no exclusion is
		// added.
		if (input.getValue("parent_material_keys").isEmpty() || input.getValue("material_key").isEmpty())
			return;

		// The material itself and all given parents are kept out of the result, e.g. material_key
		// 5 with parents 2 and 9 gives NOT IN (2, 5, 9). If material_key cannot be read as an int,
		// -1 is added instead.
		Set<Integer> keysToSearch = Sets.newHashSet();
		keysToSearch.add(input.getInt("material_key", -1));
		keysToSearch.addAll(input.getIntegers("parent_material_keys"));

		query.append("AND mi.material_key NOT ");
		query.append(dbUtil.genInClause(keysToSearch, false));
	}

	private void appendCategoriesQuery(StringBuilder query, int companyKey, FormSetting<?> input)
			throws ServerException {
		// skip if no category_keys
		if (input.getValue("category_keys").isEmpty())
			return;

		// Each chosen category is widened to include the nodes that tree.getAllChildren returns
		// for it. For example, category 3 with child categories 7 and 9 becomes IN (3, 7, 9). The
		// Set removes keys shared by overlapping selections.
		MaterialTreeRoot tree = getMaterialTreeRoot(companyKey);
		Set<Integer> keysToSearch = Sets.newHashSet();
		for (Integer key : input.getIntegers("category_keys")) {
			keysToSearch.add(key);
			List<TreeNode> childNodes = tree.getAllChildren(key);
			for (TreeNode node : childNodes) {
				keysToSearch.add(((MaterialCategory) node.getValue()).getCategoryKey());
			}
		}

		query.append("AND mi.category_key ");
		query.append(dbUtil.genInClause(keysToSearch, false));
	}

	private void appendUdaQuery(int companyKey, StringBuilder query, FormSetting<?> input) throws ServerException {
		List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(companyKey);
		for (UdaDef udaDef : udaDefs) {
			// The form input name doubles as the column name, so uda4 is searched in mi.uda4.
			String inputName = "uda" + udaDef.getRefNo();

			if (input.getValue(inputName).isEmpty())
				continue;

			// Types 8, 1 and 11 get exact numeric matching. All other types get a LIKE condition
			// for each distinct value.
			switch (udaDef.getType()) {
				// UDA types matched by number
				case 8:
				case 1:
				case 11:
					appendUdaQueryForNumber(query, input, inputName, "mi." + inputName);
					break;

				default:
					appendLikeQuery(query, input, inputName, "mi." + inputName);
			}
		}
	}
	
	// append equality query for numeric UDA
	private void appendUdaQueryForNumber(StringBuilder query, FormSetting<?> input, String inputName, String columnName) {
		if (input.getValue(inputName).isEmpty())
			return;

		for (Integer value : new HashSet<>(input.getIntegers(inputName))) {
			// Unlike appendQueryForNumber, the value is wrapped in quotes here, so it is compared
			// against the UDA column as a literal.
			query.append("AND ").append(columnName).append(" = '").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString())).append("' ");
		}
	}
	
	private void appendBomQuery(StringBuilder query, FormSetting<?> input) throws ServerException {
		if (input.getValue("bom_contains").isEmpty())
			return;
		// Keeps instances whose BOM has at least one sub-item that matches the keyword in its
		// material id, number or name.
		String bomContainsKeyword = input.getValue("bom_contains");

		query.append(" AND mi.material_instance_key in ( ");
		query.append("    SELECT bi.material_instance_key FROM bom_item AS bi ");
		query.append("    JOIN material_instance submi ON submi.material_instance_key = bi.subitem_instance_key ");
		query.append("    WHERE bi.subitem_instance_key in ( ");
		// Inside the subquery, mi is rebound to a current (is_current_flag = 'Y') instance, so
		// this alias does not refer to the outer query's mi.
		query.append("        SELECT mi.material_instance_key FROM material_instance AS mi ");
		query.append("        JOIN material m ON mi.material_key = m.material_key ");
		query.append("        WHERE mi.is_current_flag = 'Y' AND ( ");
		query.append(dbUtil.genLIKECondition("m.material_id", bomContainsKeyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.material_no", bomContainsKeyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.name", bomContainsKeyword)).append(" ) ");
		query.append(" ) ");
		query.append(" ) ");
	}

	private void appendKeywordQuery(StringBuilder query, FormSetting<?> input) {
		if (input.getValue("keyword").isEmpty()) {
			return;
		}
		String keyword = input.getValue("keyword");

		// The three OR'ed LIKE conditions are wrapped in parentheses so they combine with the
		// earlier AND conditions as a single term.
		query.append(" AND (");
		query.append(dbUtil.genLIKECondition("m.material_id", keyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.material_no", keyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.name", keyword));
		query.append(") ");
	}

	private void appendStatusQuery(StringBuilder query, FormSetting<?> input) {
		if (input.getValue("status").isEmpty()) {
			return;
		}

		// The given statuses are OR'ed inside one parenthesised group, so a row matches if it has
		// any of them. Repeated statuses are not removed here.
		query.append(" AND ( ");
		List<Integer> status = input.getIntegers("status");
		for (int i = 0; i < status.size(); i++) {
			Integer value = status.get(i);
			if (i > 0) {
				query.append(" OR ");
			}
			query.append(" mi.status ");
			query.append(" = ");
			query.append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString()));
			query.append(" ");
		}
		query.append(" ) ");
	}

	@Transactional
	private void createLog(int userKey, int materialKey, String reason) {
		materialDao.createBomItemLog(userKey, materialKey, reason);
	}

	private String getTreeRootCacheId(int companyKey) {
		// Gives one cache id per company, e.g. company 5 gives material_treeroot#5.
		return String.format("%s#%s", "material_treeroot", companyKey);
	}

	/**
	 * Left-pads the number with zeros to eight digits: 42 becomes 00000042, and a number already
	 * eight or more digits long is returned unchanged.
	 */
	private String genMaterialID(int countNum) {
		String s = Integer.toString(countNum);
		int len = s.length();
		String oooooooo = "00000000";
		String filler = len < 8 ? oooooooo.substring(0, 8 - len) : "";
		return filler + s;
	}

	@Override
	@Transactional
	public void addBomItems(User user, List<BomItem> parseList) throws ServerException {
		// A null or empty list does nothing. Otherwise all items are added inside one transaction.
		if (parseList == null || parseList.isEmpty()) {
			return;
		}

		for (BomItem bomItem : parseList) {
			addBomItem(user, bomItem, null, null);
		}
	}

	@Override
	@Transactional
	public void updateBomItems(User user, List<BomItem> parseList) throws ServerException {
		// A null or empty list does nothing. Otherwise every item is updated inside one
		// transaction.
		if (parseList == null || parseList.isEmpty()) {
			return;
		}

		for (BomItem re : parseList) {
			updateBomItem(user, re);
		}
	}

	@Override
	public MaterialInstance findMaterialInstanceById(int companyKey, String id) {
		// Returns null when no instance matches. A found instance also gets its parent instances
		// and its BOM items attached before it is returned.
		MaterialInstance mi = materialDao.findMaterialInstanceById(companyKey, id);
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(mi.getMaterialInstanceKey()));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(mi.getMaterialInstanceKey())));
		}
		return mi;
	}

	@Override
	public MaterialInstance findMaterialInstanceByRevision(int companyKey, int materialKey, String revision) {
		// Same loading as findMaterialInstanceById, with the lookup done by material key and
		// revision.
		MaterialInstance mi = materialDao.findMaterialInstanceByRevision(companyKey, materialKey, revision);
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(mi.getMaterialInstanceKey()));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(mi.getMaterialInstanceKey())));
		}
		return mi;
	}

	@Override
	@Transactional
	public void deleteMaterial(User user, MaterialInstance instance, int lastInstanceKey) {

		// delete the material
		if (instance != null && instance.getMaterialKey() != Constants.NA) {
			materialDao.deleteMaterial(instance.getMaterialKey());
		}

		// lastInstanceKey only decides whether BOM sub-items are removed. The sub-items removed
		// are those of the passed instance's own instance key.
		if (lastInstanceKey != Constants.NA) {
			deleteBOMSubItemsOfMaterialInstance(instance);
		}

	}

	/**
	 * Deletes the BOM sub-items of the given material instance.
	 *
	 * @param instance
	 *            material instance
	 */
	@Transactional
	private void deleteBOMSubItemsOfMaterialInstance(MaterialInstance instance) {
		int materialInstanceKey = instance.getMaterialInstanceKey();

		// Removes every BOM item row stored under this material instance key.
		materialDao.deleteBOMItemsByMaterialInstanceKey(materialInstanceKey);
	}

	@Override
	@Transactional
	public void disableMaterialInstance(User user, MaterialInstance instance, String desc) {

		// The DAO receives only the key, so the status check below reads the status the passed
		// object already held.
		materialDao.setMaterialInstanceDisabled(instance.getMaterialInstanceKey(), desc);

		// Only a previously active instance spreads the disable upward. Each parent that is not
		// already disabled gets a log entry and is then disabled the same way, and the recursion
		// continues while the ancestors are still active.
		if (instance.getStatus() == MaterialInstance.STATUS_ACTIVE) {
			List<MaterialInstance> parentInstances = MaterialManUtil.findAllParents(instance);
			if (parentInstances != null) {
				for (MaterialInstance parent : parentInstances) {
					if (parent.getStatus() == MaterialInstance.STATUS_DISABLED) {
						continue;
					}

					String descParent = "Parent material instance is disabled.";
					createLog(user.getUserKey(), parent.getMaterialInstanceKey(), descParent);
					disableMaterialInstance(user, parent, descParent);
				}
			}
		}
		
	}

	@Override
	public List<Integer> findParentMaterialKeys(MaterialInstance instance) {
		// find parent material
		List<Integer> parentMaterialKeys = new ArrayList<Integer>();
		// Collects the material keys of every ancestor, direct parents first, each followed by
		// that parent's own ancestors.
		addParentMaterialKeys(parentMaterialKeys, instance.getParentInstances());
		return parentMaterialKeys;
	}

	private void addParentMaterialKeys(List<Integer> parentMaterialKeys, List<MaterialInstance> parentInstances) {
		if (parentInstances == null) {
			return;
		}

		// An ancestor reached through two paths is added once per path, since a List keeps
		// duplicates.
		for (MaterialInstance mi : parentInstances) {
			parentMaterialKeys.add(mi.getMaterialKey());
			// Each parent is reloaded so that its own parent instances are available. Recursion
			// stops where a reloaded instance has null parents.
			mi = getMaterialInstance(mi.getCompanyKey(), mi.getMaterialInstanceKey());
			addParentMaterialKeys(parentMaterialKeys, mi.getParentInstances());
		}
	}

	/**
	 * Reuses a CellStyle of the workbook with the given Excel format string, such as "0.00",
	 * creating one only when none exists, and applies it to the new cell.
	 */
	private Cell cellWithStyle(Workbook book, Row row, int index, CellType cellType, String dataFormat) {
		// getFormat returns the index of an existing format string or registers a new one, so the
		// same string always maps to the same index.
		DataFormat formatter = book.createDataFormat();
		short formatIndex = formatter.getFormat(dataFormat);
		CellStyle style = null;
		// Scans the workbook's styles and takes the first one using this format index. This keeps
		// the workbook from gaining a new style for every cell.
		for (int i = 0; i < book.getNumCellStyles() && style == null; i++) {
			if (book.getCellStyleAt(i).getDataFormat() == formatIndex) {
				style = book.getCellStyleAt(i);
			}
		}
		if (style == null) {
			style = book.createCellStyle();
			style.setDataFormat(formatIndex);
		}

		Cell cell = row.createCell(index, cellType);
		cell.setCellStyle(style);
		return cell;
	}
}
