/*
 * Reads the first sheet of an Excel workbook from the ninth row on, where columns 1 to 3 hold a
 * category code, a name and a note. Each code is looked up in the material tree given to the
 * constructor. A changed copy of the category is collected only when the name or the note differs.
 * Each row's problems are gathered in their own ValidationException and then merged, under a row
 * heading, into the parser-wide one. parse throws that exception if any message was gathered;
 * otherwise getResult returns the changed copies. The result and error fields are never reset, so
 * calling parse again adds to what an earlier call left.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterialCategoryBatchUpdateExcelParser
{
	private static final Logger LOG = LoggerFactory.getLogger(MaterialCategoryBatchUpdateExcelParser.class);
	
	private static final int CODE_CELL_INDEX = 1;
	private static final int NAME_CELL_INDEX = 2;
	private static final int NOTE_CELL_INDEX = 3;

	/**
	 * Zero-based index, so index 8 is the ninth row as shown in Excel; every row above it is
	 * skipped.
	 */
	private static final int DATA_ROW_START_INDEX = 8;

	private MaterialTreeRoot tree;
	/**
	 * Shared by every row, so all bad rows in a file are reported together instead of stopping at
	 * the first one.
	 */
	private ValidationException ve = new ValidationException();
	private List<MaterialCategory> result = Lists.newArrayList();

	public MaterialCategoryBatchUpdateExcelParser(MaterialTreeRoot tree)
	{
		this.tree = tree;
	}

	public void parse(File file) throws ValidationException
	{
		try
		{
			parseInternally(file);
		}
		catch (Exception e)
		{
			LOG.warn("Fail to parse excel", e);
			ve.addMessage("msg.validation.not_legal_org_excel_file");
		}
		// This throws whether the messages came from a read failure or from row checks; in the
		// second case the caller gets the exception rather than the rows that were parsed.
		if (ve.hasMessage())
		{
			throw ve;
		}
	}

	public List<MaterialCategory> getResult()
	{
		return result;
	}

	private void parseInternally(File file) throws Exception
	{
		try (FileInputStream in = new FileInputStream(file);
				Workbook wb = WorkbookFactory.create(in))
		{
			Sheet sheet = wb.getSheetAt(0);
			// getLastRowNum is the zero-based index of the last row, hence the +1; missing rows
			// and rows blank in all three columns are skipped before any validation.
			for (int rowIndex = DATA_ROW_START_INDEX; rowIndex < (sheet.getLastRowNum() + 1); rowIndex++)
			{
				Row row = sheet.getRow(rowIndex);
				if (row == null || hasNoData(row))
				{
					continue;
				}
				MaterialCategory updatedBase = parseUpdatedBase(row);
				if (updatedBase != null)
				{
					result.add(updatedBase);
				}
			}
		}
	}

	private boolean hasNoData(Row row)
	{
		return getCellStringValue(row, CODE_CELL_INDEX).isEmpty()
				&& getCellStringValue(row, NAME_CELL_INDEX).isEmpty()
				&& getCellStringValue(row, NOTE_CELL_INDEX).isEmpty();
	}

	private MaterialCategory getCategory(String code, ValidationException rowError)
	{
		if (!BSCode.isValid(code))
		{
			rowError.addMessageWithArgs("msg.validation.serialNumber_not_complete", code);
			return null;
		}
		MaterialCategory category = tree.getCategoryByCode(code);
		if (category == null)
		{
			rowError.addMessageWithArgs("msg.validation.material.category.batch.not.found", code);
			return null;
		}
		return category;
	}

	private MaterialCategory parseUpdatedBase(Row row)
	{
		ValidationException rowError = new ValidationException();
		// The name and note are read even when the code is bad, so one pass reports every problem
		// in the row.
		String code = getCellStringValue(row, CODE_CELL_INDEX);
		MaterialCategory category = getCategory(code, rowError);

		String name = getName(row, rowError);
		String note = getCellStringValue(row, NOTE_CELL_INDEX).trim();

		// Errors are recorded before the null check, so a row with an unknown or malformed code
		// still reports its messages.
		handleRowError(row, rowError);
		if (category == null)
		{
			return null;
		}

		return createCopyWithUpdatedData(category, name, note);
	}

	// returns null when nothing has changed
	private MaterialCategory createCopyWithUpdatedData(MaterialCategory base, String newName, String newNote)
	{
		// Example: the stored name is "Steel" and the note is empty, and the sheet holds the same
		// values; the method returns null and the row adds nothing to the result.
		if (base.getName().equals(newName) && base.getNote().equals(newNote))
		{
			return null;
		}
		MaterialCategory copy = MaterialCategory.copyOf(base);
		copy.setName(newName);
		copy.setNote(newNote);
		return copy;
	}

	private String getName(Row row, ValidationException rowError)
	{
		String name = getCellStringValue(row, NAME_CELL_INDEX).trim();
		if (name.isEmpty())
		{
			rowError.addMessage("msg.validation.material.category.name.is.empty");
		}
		return name;
	}

	private String getCellStringValue(Row row, int cellIndex)
	{
		// CREATE_NULL_AS_BLANK returns a blank cell instead of null for a missing cell, and
		// forcing the STRING type reads a numeric code such as 1001 as text.
		Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
		cell.setCellType(CellType.STRING);
		return cell.getStringCellValue().trim();
	}

	private void handleRowError(Row row, ValidationException rowError)
	{
		if (rowError.hasMessage())
		{
			// Adds one to the zero-based index so the message names the row number shown in Excel;
			// index 8 is reported as row 9.
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", row.getRowNum() + 1);
			ve.addMessages(rowError.getMessages());
		}
	}

}
