/*
 * Reads the first sheet of an uploaded workbook from row index 8 onward and checks each non-empty
 * row against categories already in the equipment tree. Rows that pass get a copy of the existing
 * EquipmentCategoryBase carrying the row's name, id and memo. The copy goes into result only when
 * something differs. Errors are gathered per row in a TreeMap keyed by the one-based row number.
 * Id clashes across the tree and the whole sheet are checked after all rows are read. All row
 * errors are then moved into ve in row order, and parse throws ve if it holds any message.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmCategoryBatchUpdateExcelParser {

	private static final Logger LOG = LoggerFactory.getLogger(EmCategoryBatchUpdateExcelParser.class);

	private Application app = null;

	private int companyKey;

	private static final int CODE_CELL_INDEX = 1;
	private static final int NAME_CELL_INDEX = 2;
	private static final int ID_CELL_INDEX = 3;
	private static final int MEMO_CELL_INDEX = 4;
	public static final int DATA_CELL_END_INDEX = 5;
	private static final int DATA_ROW_START_INDEX = 8;

	private EquipmentTreeRoot tree;
	private ValidationException ve = new ValidationException();
	/**
	 * Holds only categories whose data actually changed, keyed by code in BSCode.ASCENDING order.
	 */
	private TreeMap<String, EquipmentCategoryBase> result = Maps.newTreeMap(BSCode.ASCENDING);

	public EmCategoryBatchUpdateExcelParser(Application app, EquipmentTreeRoot tree, int companyKey) {
		this.app = app;
		this.tree = tree;
		this.companyKey = companyKey;
	}

	/**
	 * Exceptions from reading the file become one generic message in ve. Row errors are added by
	 * parseInternally before that, and parse throws if either kind exists.
	 */
	public void parse(UploadedFile ufile) throws ValidationException {
		try {
			parseInternally(ufile.getFile());
		} catch (Exception e) {
			LOG.warn("Fail to parse excel", e);
			ve.addMessage("msg.validation.not_legal_org_excel_file");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	public TreeMap<String, EquipmentCategoryBase> getResult() {
		return result;
	}

	/**
	 * Rows are processed in sheet order. A row's base is built only when validateRowData reports
	 * no error for it. The duplicate-id pass runs afterward and may still add errors to rows
	 * already in result, but any error makes parse throw.
	 */
	private void parseInternally(final File file) throws Exception {
		List<RowData> listOfRowData = Lists.newArrayList();
		try (FileInputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in)) {
			Sheet sheet = wb.getSheetAt(0);
			for (int rowIndex = DATA_ROW_START_INDEX; rowIndex < sheet.getLastRowNum() + 1; rowIndex++) {
				Row row = sheet.getRow(rowIndex);
				if (row != null && ! isThisRowEmpty(row)) {
					listOfRowData.add(parseRow(row));
				}
			}
		}
		// Existing code-to-id pairs from the tree. They serve as the existence check here and as
		// the starting point for the duplicate-id pass.
		final Map<String, String> bscodeAndIdMappingFromTree = tree.getCategoryBSCodeToIdMap();
		// A TreeMap so that the final loop emits errors in ascending row-number order.
		Map<Integer, ValidationException> rowErrorsMap = new TreeMap<>();
		for (RowData rowData : listOfRowData) {
			if (! validateRowData(rowData, bscodeAndIdMappingFromTree, rowErrorsMap)) {
				EquipmentCategoryBase updatedBase = parseUpdatedBase(rowData);
				if (updatedBase != null) {
					result.put(rowData.code, updatedBase);
				}
			}
		}
		validateDuplicateIds(bscodeAndIdMappingFromTree, listOfRowData, rowErrorsMap);

		//put all row errors into the ve;
		for (Integer linNumOfRow : rowErrorsMap.keySet()) {
			ve.addMessages(rowErrorsMap.get(linNumOfRow).getMessages());
		}
	}

	/**
	 * Builds an id-to-codes multimap from the tree, then applies every sheet row that names an
	 * existing code and a non-empty id: the code is removed from whatever id held it and added
	 * under the row's id. Because all reassignments are applied before any check, swaps pass. For
	 * example, take a tree with C1→X and C2→Y. If the rows set C1 to Y and C2 to X, each id ends
	 * with one code. If only C2 is changed to X, X holds {C1, C2} and the row for C2 is flagged.
	 */
	private void validateDuplicateIds(Map<String, String> originalBscodeAndIdMap, List<RowData> listOfRowData,
									  Map<Integer, ValidationException> rowErrorsMap) {
		ArrayListMultimap multimap = ArrayListMultimap.create();
		for (String bsCode : originalBscodeAndIdMap.keySet()) {
			String id = originalBscodeAndIdMap.get(bsCode);
			multimap.put(id, bsCode);
		}
		for (RowData rowData : listOfRowData) {
			if (! rowData.code.isEmpty()
				&& ! rowData.id.isEmpty()
				&& (rowData.code.isEmpty() || originalBscodeAndIdMap.containsKey(rowData.code))) {
			   String bsCode = rowData.code;
				Map<String, String> foundRecords = new HashMap<>();
				//remove original mapping which is now replaced by an excel row with same serial number
				for (String id : (Set<String>) multimap.keySet()) {
					Collection<String> bsCodes = multimap.get(id);
					if (bsCodes.contains(bsCode)) {
						foundRecords.put(id, bsCode);
					}
				}
				for (String id : foundRecords.keySet()) {
					multimap.remove(id, foundRecords.get(id));
				}

				multimap.get(rowData.id).remove(bsCode);
				// A row that keeps its old id re-adds the same pair, so an unchanged row never
				// counts twice.
				multimap.put(rowData.id, bsCode);
			}
		}
		for (RowData rowData : listOfRowData) {
			if (! rowData.code.isEmpty()
					&& ! rowData.id.isEmpty()
					&& (rowData.code.isEmpty() || originalBscodeAndIdMap.containsKey(rowData.code))) {
				String id = rowData.id;
				// More than one code means another tree category or another row now uses this id.
				// Only the sheet rows are flagged, not untouched tree categories.
				if (multimap.get(id).size() > 1) {
					// An existing entry means the row header is already present, so only the
					// duplicate message is appended.
					if (rowErrorsMap.containsKey(rowData.lineNumOfRow)) {
						rowErrorsMap.get(rowData.lineNumOfRow).addMessageWithArgs("msg.validation.rm_em.category.id.is.duplicate", rowData.id);
					} else {
						ValidationException newRowError = new ValidationException();
						newRowError.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowData.lineNumOfRow);
						newRowError.addMessageWithArgs("msg.validation.rm_em.category.id.is.duplicate", rowData.id);
						rowErrorsMap.put(rowData.lineNumOfRow, newRowError);
					}
				}
			}
		}
	}

	private void sortByCode(List<RowData> listOfRowData) {
		Collections.sort(listOfRowData, new Comparator<RowData>() {
			@Override
			public int compare(final RowData o1, final RowData o2) {
				return BSCode.ASCENDING.compare(o1.code, o2.code);
			}
		});
	}

	private static class RowData {
		private String code;
		private String name;
		private String id;
        private String memo;
        private int lineNumOfRow;

		private RowData(final String code, final String name, final String id, final String memo, int lineNumOfRow) {
			this.code = code;
			this.name = name;
			this.id = id;
            this.memo = memo;
			this.lineNumOfRow = lineNumOfRow;
        }
	}

	private RowData parseRow(final Row row) {
		return new RowData(
				getCellStringValue(row, CODE_CELL_INDEX),
				getCellStringValue(row, NAME_CELL_INDEX),
				getCellStringValue(row, ID_CELL_INDEX),
				getCellStringValue(row, MEMO_CELL_INDEX),
                row.getRowNum() + 1
		);
	}

	private boolean isThisRowEmpty(Row row) {
		boolean isEmptyFlag = true;
		for (int cellIndex = CODE_CELL_INDEX; cellIndex <= DATA_CELL_END_INDEX; cellIndex++) {
			if (!getCellStringValue(row, cellIndex).isEmpty()) {
				isEmptyFlag = false;
				break;
			}
		}
		return isEmptyFlag;
	}

	/**
	 * Returns true when the row has any error. The three code checks are chained, so only the
	 * first failing one is reported. The parent check is skipped once the row already has an
	 * error. Name and id are always checked. Since rows are not sorted, a parent counts only if it
	 * is in the tree or was placed into result by an earlier row.
	 */
	private boolean validateRowData(RowData rowData, Map<String, String> bscodeAndIdMappingFromTree,
									Map<Integer, ValidationException> rowErrorsMap) {
		if (rowData.code.isEmpty()) {
			mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.code.is.empty", rowData.code);
		} else if ( ! BSCode.isValid(rowData.code)) {
			mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.serialNumber_not_complete", rowData.code);
		} else if (! bscodeAndIdMappingFromTree.containsKey(rowData.code)) {
			mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.category.batch.not.found", rowData.code);
		}
		if (! rowErrorsMap.containsKey(rowData.lineNumOfRow)) {
            String parentCode = BSCode.getParentCode(rowData.code);
            if (!parentCode.isEmpty()
                    && !tree.hasNodeWithSN(parentCode)
                    && !result.containsKey(parentCode)) {
                mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.create_category_parent_not_exist", rowData.code);
            }
		}
		if (rowData.name.isEmpty()) {
			mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.category.name.is.empty", rowData.name);
		}
		if (rowData.id.isEmpty()) {
			mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.category.id.is.empty", null);
		}
		return rowErrorsMap.containsKey(rowData.lineNumOfRow);
	}

	/**
	 * The first error for a row creates its ValidationException, headed by the row-number message.
	 * Later errors for the same row are appended to it.
	 */
	private void mergeErrorMessagse(int lineNumOfRow, Map<Integer, ValidationException> rowErrorsMap, String errorMsg, Object args) {
		if (rowErrorsMap.containsKey(lineNumOfRow)) {
			rowErrorsMap.get(lineNumOfRow).addMessageWithArgs(errorMsg, args);
		} else {
			ValidationException newRowError = new ValidationException();
			newRowError.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", lineNumOfRow);
			newRowError.addMessageWithArgs(errorMsg, args);
			rowErrorsMap.put(lineNumOfRow, newRowError);
		}
	}


	/**
	 * Reports through the given rowError and returns null when the code is invalid or has no
	 * category in the tree.
	 */
	private EquipmentCategory getCategory(final String code, final ValidationException rowError) {
		if (! BSCode.isValid(code)) {
			rowError.addMessageWithArgs("msg.validation.serialNumber_not_complete", code);
			return null;
		}
		EquipmentCategory category = tree.getCategoryByBSCode(code);
		if (category == null) {
			rowError.addMessageWithArgs("msg.validation.rm_em.category.batch.not.found", code);
			return null;
		}
		return category;
	}
	/**
	 * Returns null when the category is missing or nothing changed, and parseInternally then
	 * leaves the row out of result. The rowError here is local and is not merged into rowErrorsMap
	 * or ve.
	 */
	private EquipmentCategoryBase parseUpdatedBase(RowData rowData)
			throws ServerException {
		final ValidationException rowError = new ValidationException();
		final EquipmentCategory category = getCategory(rowData.code, rowError);
		if (category == null) {
			return null;
		}
		return createCopyWithUpdatedData(category.getEquipmentCategoryBase()
				, rowData.code, rowData.name, rowData.id, rowData.memo);
	}

	/**
	 * The sheet's id column maps to the base's code field. The tree's serial number for the
	 * category is compared with the row's code. For example, if only the name changes from "Pump"
	 * to "Pumps", a clone with the new name, id and memo is returned. If all four values match,
	 * null is returned. The new values are set on the clone, not on base.
	 */
	private EquipmentCategoryBase createCopyWithUpdatedData(final EquipmentCategoryBase base,
			                                                final String newCode, final String newName, final String newId,
															final String newMemo) {
		String code = tree.getSerialNumberByNodeKey(base.getCategoryObjKey());
		if (!code.equals(newCode)
				|| !base.getName().equals(newName)
				|| !base.getCode().equals(newId)
				|| !base.getMemo().equals(newMemo)) {
			EquipmentCategoryBase copy = (EquipmentCategoryBase) base.clone();
			copy.setName(newName);
			copy.setCode(newId);
			copy.setMemo(newMemo);
			return copy;
		} else {
			return null;
		}
	}

	/**
	 * A missing cell reads as an empty string. Forcing the STRING type reads numbers as text and
	 * changes the cell in the in-memory workbook.
	 */
	private String getCellStringValue(Row row, int cellIndex) {
		Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
		cell.setCellType(CellType.STRING);
		return cell.getStringCellValue().trim();
	}

	/**
	 * Adds the row-number header and the row's messages to ve only when rowError holds something.
	 */
	private void handleRowError(Row row, ValidationException rowError) {
		if (rowError.hasMessage()) {
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", row.getRowNum() + 1);
			ve.addMessages(rowError.getMessages());
		}
	}

}
