/*
 * Declares the equipment service. It manages a company's tree of categories and the equipment
 * filed under them, with create, update, delete, move and reorder operations. It also builds
 * spreadsheet templates as Apache POI Workbooks and accepts batch create and update maps keyed by
 * String. Most editing calls take a User, while the sequence-number and batch calls do not. No
 * method declares a checked exception.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Workbook;

public abstract interface EquipmentIF extends IFServer {
	/**
	 * The returned root is what batchCreateCategoryBases and batchCreateEquipments take instead of
	 * a company key.
	 */
	public abstract EquipmentTreeRoot loadEquipmentTreeRoot(int companyKey);

	/**
	 * Lists the children of parentKey in two forms, as base entries here and as full categories
	 * below.
	 */
	public abstract List<EquipmentCategoryBase> getSubCategoryBases(
			int companyKey, int parentKey);

	public abstract List<EquipmentCategory> getSubCategories(int companyKey,
			int parentKey);

	public abstract void createCategories(int companyKey, User user,
			int parentKey, List<EquipmentCategoryBase> categories);

	/**
	 * Returns existing category codes as Strings; getExistedEquipmentCodes does the same for
	 * equipment.
	 */
	public abstract List<String> getExistedCategoryCodes(int companyKey);

	/**
	 * Receives the previous and the new category lists side by side, as do updateEquipments and
	 * both move methods.
	 */
	public abstract void updateCategories(int companyKey, User user,
			List<EquipmentCategoryBase> oldCategories,
			List<EquipmentCategoryBase> newCategories);

	/**
	 * Takes a plain Map, so no key order is given, unlike the TreeMap batch methods below.
	 */
	public abstract void batchUpdateCategories(int companyKey,
			Map<String, EquipmentCategoryBase> categories);

	/**
	 * Deletes by Integer keys under one parent, while deleteEquipments takes keys without a
	 * category.
	 */
	public abstract void deleteCategories(int companyKey, User user,
			int parentKey, List<Integer> categoryKeys);

	/**
	 * Returns an int and is tied to one object key, an action type and a message.
	 */
	public abstract int createRmEmbsModLogs(int companyKey, int objKey,
			int actionType, String message);

	/**
	 * Keys and sequence numbers arrive as two separate Integer lists, so the compiler cannot catch
	 * them being swapped.
	 */
	public abstract void updateCategoriesSeqNo(int companyKey,
			List<Integer> categoryKeys, List<Integer> seqNos);

	/**
	 * fromParentKey and toParentKey are adjacent ints, so reversing them still compiles.
	 */
	public abstract void moveCategories(int companyKey, int fromParentKey,
			int toParentKey, User user,
			List<EquipmentCategoryBase> oldCategories,
			List<EquipmentCategoryBase> newCategories);

	public abstract void createEquipments(int companyKey, User user,
			int categoryKey, List<Equipment> equipments);

	public abstract List<String> getExistedEquipmentCodes(int companyKey);

	public abstract void updateEquipments(int companyKey, User user,
			List<Equipment> oldEquipments, List<Equipment> newEquipments);

	public abstract void deleteEquipments(int companyKey, User user,
			List<Integer> equipmentKeys);

	/**
	 * Lists the equipment of one category within a company.
	 */
	public abstract List<Equipment> getEquipments(int companyKey, int categoryKey);

	public abstract void updateEquipmentSeqNos(int companyKey,
			List<Integer> equipmentKeys, List<Integer> seqNos);

	/**
	 * fromCategoryKey and toCategoryKey are adjacent ints, so reversing them still compiles.
	 */
	public abstract void moveEquipments(int companyKey, int fromCategoryKey,
			int toCategoryKey, User user, List<Equipment> oldEquipments,
			List<Equipment> newEquipments);

	/**
	 * The create template takes no company key, while the update template below takes one.
	 */
	public abstract Workbook createBatchCreateCategoryTemplate(
			CtuResourceBundle resourceBundle);

	public abstract Workbook createBatchUpdateCategoryTemplate(
			int companyKey, CtuResourceBundle resourceBundle);

	/**
	 * A TreeMap iterates in sorted String key order, so entries are handled in key order.
	 */
	public abstract void batchCreateCategoryBases(
			EquipmentTreeRoot treeRoot, TreeMap<String, EquipmentCategoryBase> categories);

	public abstract Workbook createBatchCreateEquipmentTemplate(
			CtuResourceBundle resourceBundle);

	public abstract Workbook createBatchUpdateEquipmentTemplate(
			int companyKey, CtuResourceBundle resourceBundle);

	/**
	 * Each String key maps to a list of equipment, and the TreeMap yields those lists in key
	 * order.
	 */
	public abstract void batchCreateEquipments(
			EquipmentTreeRoot treeRoot, TreeMap<String, List<Equipment>> equipments);

	/**
	 * Takes one Equipment per String key, in sorted key order.
	 */
	public abstract void batchUpdateEquipments(int companyKey,
			TreeMap<String, Equipment> equipments);

	/**
	 * Takes no arguments, unlike most methods here, which are scoped by companyKey.
	 */
	public abstract int genRmEmbsKey();
}
