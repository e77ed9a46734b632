/*
 * Reads new material categories from the first sheet of an Excel file and checks them against an
 * existing category tree. Data rows start at a fixed row and give code, name and note in the
 * second to fourth columns; blank rows are skipped. Rows are sorted by code, then validated one by
 * one, and each is added to a code-ordered map that later rows use for duplicate and parent
 * checks. Read failures and validation messages are collected and thrown together from parse;
 * otherwise getResult holds the categories keyed by code.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterialCategoryBatchCreateExcelParser {
    /**
     * Zero-based sheet index, so data is read from spreadsheet row 9 onward; the cell indexes
     * below are zero-based too, meaning columns B, C and D.
     */
    public static final int DATA_ROW_START_INDEX = 8;
    private static final int CODE_CELL_INDEX = 1;
    private static final int NAME_CELL_INDEX = 2;
    private static final int NOTE_CELL_INDEX = 3;

    private static final Logger LOG = LoggerFactory.getLogger(MaterialCategoryBatchCreateExcelParser.class);

    private ValidationException ve = new ValidationException();
    /**
     * Ordered by BSCode.ASCENDING; also serves as the set of codes already taken from this file.
     */
    private TreeMap<String, MaterialCategory> result = Maps.newTreeMap(BSCode.ASCENDING);
    private MaterialTreeRoot tree;


    public MaterialCategoryBatchCreateExcelParser(MaterialTreeRoot tree) {
        this.tree = tree;
    }

    /**
     * Meaningful only after parse returned without throwing.
     */
    public TreeMap<String, MaterialCategory> getResult() {
        return result;
    }

    /**
     * The parse exceptions:<br/>
     * 1. parse failure because of template error;<br/>
     * 2. validation error.<br/>
     * */
    public void parse(File file) throws ValidationException {
        try {
            parseInternally(file);
        } catch (Exception e) {
            LOG.warn("Fail to parse excel", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }


    private void parseInternally(File file) throws Exception {
        Workbook wb;
        try (FileInputStream in = new FileInputStream(file)) {
            wb = WorkbookFactory.create(in);
        }
        Sheet sheet = wb.getSheetAt(0);

        List<RowData> listOfRowData = Lists.newArrayList();
        // getLastRowNum is the index of the last row, so the + 1 makes the bound inclusive.
        for (int rowIndex = DATA_ROW_START_INDEX; rowIndex < sheet.getLastRowNum() + 1; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            if (row == null || hasNoData(row)) {
                continue;
            }
            listOfRowData.add(parseRow(row));
        }

        // Validation runs in code order, and a parent created in the same file is found in result
        // only if it sorts before its child.
        sortByCode(listOfRowData);

        for (RowData rowData : listOfRowData) {
            validateRowData(rowData);
            // Each row is put in result even when it failed validation, so a later row with the
            // same code is reported as a duplicate; parse then throws.
            result.put(rowData.code, createCategory(rowData));
        }
    }

    private boolean hasNoData(Row row) {
        return getCellStringValue(row, CODE_CELL_INDEX).isEmpty()
                && getCellStringValue(row, NAME_CELL_INDEX).isEmpty()
                && getCellStringValue(row, NOTE_CELL_INDEX).isEmpty();
    }

    private void sortByCode(List<RowData> listOfRowData) {
        Collections.sort(listOfRowData, new Comparator<RowData>() {
            @Override
            public int compare(RowData o1, RowData o2) {
                return BSCode.ASCENDING.compare(o1.code, o2.code);
            }
        });
    }


    private void validateRowData(RowData rowData) {
        ValidationException rowError = new ValidationException();
        if (! rowData.isCodeValid()) {
            rowError.addMessageWithArgs("msg.validation.location.invalid", rowData.code);
        }
        // Duplicates are checked both within this file and against the existing tree.
        if (result.containsKey(rowData.code) || tree.hasNodeWithSN(rowData.code)) {
            rowError.addMessageWithArgs("msg.validation.material.category.batch.code.duplicate", rowData.code);
        }
        if (rowData.name.isEmpty()) {
            rowError.addMessage("msg.validation.material.category.name.is.empty");
        }
        // The parent is derived from the code, so the check needs a valid code; codes without a
        // parent skip it.
        if (rowData.isCodeValid() && rowData.hasParentCode()) {
            String parentCode = BSCode.getParentCode(rowData.code);
            if (! tree.hasNodeWithSN(parentCode) && ! result.containsKey(parentCode)) {
                rowError.addMessageWithArgs("msg.validation.material.category.batch.parent.not.found", rowData.code);
            }
        }

        if (rowError.hasMessage()) {
            ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowData.lineNumOfRow);
            ve.addMessages(rowError.getMessages());
        }
    }

    private RowData parseRow(Row row) {
        // The stored line number is getRowNum() + 1, so sheet index 8 is shown as row 9 in
        // messages.
        return new RowData(
                getCellStringValue(row, CODE_CELL_INDEX),
                getCellStringValue(row, NAME_CELL_INDEX),
                getCellStringValue(row, NOTE_CELL_INDEX),
                row.getRowNum() + 1
        );
    }

    private MaterialCategory createCategory(RowData data) {
        // The code is not passed in; it is only the key under which the category is stored in
        // result.
        return new MaterialCategory(tree.getCompanyKey(), -1, -1, data.name, data.note, "N", -1, "");
    }

    private String getCellStringValue(Row row, int cellIndex) {
        // Missing cells come back blank, and forcing the type to string lets numeric cells be read
        // as text before trimming.
        Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
        cell.setCellType(CellType.STRING);
        return cell.getStringCellValue().trim();
    }

    private static class RowData {
        private String code;
        private String name;
        private String note = "";

        private int lineNumOfRow;


        private RowData(String code, String name, String note, int lineNumOfRow) {
            this.code = code;
            this.name = name;
            this.note = note;
            this.lineNumOfRow = lineNumOfRow;
        }

        private boolean isCodeValid() {
            return BSCode.isValid(code);
        }

        private boolean hasParentCode() {
            return BSCode.hasParentCode(code);
        }
    }
}
