/*
 * Reads the first sheet of an uploaded workbook and turns each non-empty row from index 8 onward
 * into a RowData built from columns 1 to 4. The rows are then sorted by code with BSCode.ASCENDING
 * and checked one by one against the equipment tree and against the rows already processed. Each
 * row is stored in result as a new EquipmentCategoryBase keyed by its code. Errors collect in the
 * shared ve, and parse throws it once at the end, so result is only meant to be read after parse
 * returns normally.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmCategoryBatchCreateExcelParser {

	private static final Logger LOG = LoggerFactory.getLogger(EmCategoryBatchCreateExcelParser.class);

	
	/**
	 * Zero-based sheet index, so data starts on the row a spreadsheet program shows as row 9.
	 */
	public static final int DATA_ROW_START_INDEX = 8;
	public static final int DATA_CELL_END_INDEX = 5;

	private Application app = null;

    private Map<String, Integer> tempGenCategoryKeyMap;

	public static final int CODE_CELL_INDEX = 1;
	public static final int NAME_CELL_INDEX = 2;
	public static final int ID_CELL_INDEX = 3;
	public static final int MEMO_CELL_INDEX = 4;
	/**
	 * Filled by the constructor with the code, name and id column indices.
	 */
	public List<Integer> requiredFileds = new ArrayList<>();

	private EquipmentTreeRoot tree;
	private ValidationException ve = new ValidationException();
	/**
	 * Ordered by BSCode.ASCENDING, so iteration follows code order rather than sheet order.
	 */
	private TreeMap<String, EquipmentCategoryBase> result = Maps.newTreeMap(BSCode.ASCENDING);

	public EmCategoryBatchCreateExcelParser(EquipmentTreeRoot tree) {
		this.tree = tree;
		requiredFileds.add(CODE_CELL_INDEX);
		requiredFileds.add(NAME_CELL_INDEX);
		requiredFileds.add(ID_CELL_INDEX);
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

	/**
	 * Exceptions from opening or reading the workbook become one generic message, added after any
	 * row errors already in ve. Row validation never throws, so a bad row is reported through ve
	 * instead.
	 */
	public void parse(UploadedFile ufile, EquipmentTreeRoot treeRoot) throws ValidationException {
        try {
            parseInternally(ufile.getFile(), treeRoot);
        } catch (Exception e) {
            LOG.warn("Unable to parse excel", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	public TreeMap<String, EquipmentCategoryBase> getResult() {
		return result;
	}
    public Map<String, Integer> getTempGenCategoryKeyMap() {
        return tempGenCategoryKeyMap;
    }
    /**
     * getRowNum is zero-based, so adding 1 gives the row number a user sees. For example, index 8
     * is stored as 9.
     */
    private RowData parseRow(final Row row) {
		return new RowData(
				getCellStringValue(row, CODE_CELL_INDEX),
				getCellStringValue(row, NAME_CELL_INDEX),
				getCellStringValue(row, ID_CELL_INDEX),
				getCellStringValue(row, MEMO_CELL_INDEX),
                row.getRowNum() + 1
		);
	}

	private void sortByCode(List<RowData> listOfRowData) {
		Collections.sort(listOfRowData, new Comparator<RowData> () {
			@Override
			public int compare(final RowData o1, final RowData o2) {
				return BSCode.ASCENDING.compare(o1.code, o2.code);
			}
		});
	}

	/**
	 * The code column is not stored in the base. It only serves as the key under which the base
	 * goes into result.
	 */
	private EquipmentCategoryBase createBase(final RowData data){
		return new EquipmentCategoryBase(tree.getCompanyKey(), -1,-1,-1, data.name, data.id, data.memo, "N", "N", "N");
	}

	/**
	 * Problems are gathered in rowError first so that ve gets a single row-number header followed
	 * by that row's messages. An empty parent code means a top-level category. Otherwise the
	 * parent must already exist in the tree or among rows placed into result earlier in the sorted
	 * pass. The id is registered only when it is not a duplicate, so the first row with an id
	 * wins. For example, rows A and B both with id X: A registers X and B is flagged. Two rows
	 * with empty ids are treated the same way.
	 */
	private void validateRowData(final RowData rowData, final Map<String, String> passedValidateDuplicateCodeIdMappingFromExcel,
								 final Map<String, String> sourceCodeIdMappingFromTree) {
		final ValidationException rowError = new ValidationException();
		if (! BSCode.isValid(rowData.code)) {
			rowError.addMessageWithArgs("msg.validation.location.invalid", rowData.code);
		} else {
			String parentCode = BSCode.getParentCode(rowData.code);
			if (!parentCode.isEmpty()
					&& !tree.hasNodeWithSN(parentCode)
					&& ! result.containsKey(parentCode)) {
				rowError.addMessageWithArgs("msg.validation.rm_em.create_category_parent_not_exist", rowData.code);
			}
		}
		if (result.containsKey(rowData.code)
				|| tree.hasNodeWithSN(rowData.code)) {
			rowError.addMessageWithArgs("msg.validation.material.category.batch.code.duplicate", rowData.code);
		}
		if (rowData.name.isEmpty()) {
			rowError.addMessageWithArgs("msg.validation.rm_em.category.name.is.empty", rowData.code);
		}
		if (rowData.id.isEmpty()) {
			rowError.addMessage("msg.validation.rm_em.category.id.is.empty");
		}
		if (! isIdDuplicate(rowData.id, passedValidateDuplicateCodeIdMappingFromExcel
				, sourceCodeIdMappingFromTree)) {
			passedValidateDuplicateCodeIdMappingFromExcel.put(rowData.code, rowData.id);
		} else {
			rowError.addMessageWithArgs("msg.validation.rm_em.category.id.is.duplicate", rowData.id);
		}
		if (rowError.hasMessage()) {
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowData.lineNumOfRow);
			ve.addMessages(rowError.getMessages());
		}
	}

	/**
	 * Scans every value of both maps, so each call costs time linear in the number of known
	 * categories.
	 */
	private boolean isIdDuplicate(final String inputId, final Map<String, String> passedValidateDuplicateCodeIdMappingFromExcel,
								  final Map<String, String> sourceCodeIdMappingFromTree) {
		return sourceCodeIdMappingFromTree.values().contains(inputId)
				|| passedValidateDuplicateCodeIdMappingFromExcel.values().contains(inputId);

	}


	private void parseInternally(final File file, final EquipmentTreeRoot treeRoot) throws Exception {
		List<RowData> listOfRowData = Lists.newArrayList();
		// Both the stream and the workbook are closed before validation starts. Only the in-memory
		// RowData list is used after that point.
		try (FileInputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in)) {
			Sheet sheet = wb.getSheetAt(0);
			// getLastRowNum is inclusive, hence the +1. getRow returns null for rows that were
			// never written, which the null check skips.
			for (int rowIndex = DATA_ROW_START_INDEX; rowIndex < sheet.getLastRowNum() + 1; rowIndex++) {
				Row row = sheet.getRow(rowIndex);
				if (row != null && ! isThisRowEmpty(row)) {
					listOfRowData.add(parseRow(row));
				}
			}
		}
		// Order matters because validateRowData looks in result for parents and duplicates. A row
		// can therefore only see the rows sorted before it.
		sortByCode(listOfRowData);
		final Map<String, String> passedValidateDuplicateCodeIdMappingFromExcel = new HashMap<>();
		for (RowData rowData : listOfRowData) {
			validateRowData(rowData, passedValidateDuplicateCodeIdMappingFromExcel, tree.getCategoryBSCodeToIdMap());
			// Every row is stored here, even one that just failed validation.
			result.put(rowData.code, createBase(rowData));
		}
	}

	/**
	 * Checks columns 1 through 5 inclusive, one more than parseRow reads. Column 0 is ignored, so
	 * a row with text only there counts as empty.
	 */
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
	 * CREATE_NULL_AS_BLANK means a missing cell yields an empty string instead of null. Forcing
	 * the STRING type lets numeric cells be read as text. This changes the cell type in the
	 * in-memory workbook.
	 */
	private String getCellStringValue(Row row, int cellIndex) {
		Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
		cell.setCellType(CellType.STRING);
		return cell.getStringCellValue().trim();
	}



}
