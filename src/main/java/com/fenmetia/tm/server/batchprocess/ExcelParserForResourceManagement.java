/*
 * Reads the first sheet of an uploaded Excel workbook into header lists, a string grid and per-row
 * maps, then checks the WBS codes in it against a project. The constructor looks up the service
 * beans and runs init. init finds the SN row by its first cell, takes the row above it as column
 * types and the row below as column names, and reads every non-empty row after that as data. All
 * parsed state is filled once by init in instance fields, so the getters only mean something after
 * construction succeeded. Company and project lookups are cached on the instance, and helper
 * methods write task and parent object keys into a FormSetting under names suffixed with the data
 * row index.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ExcelParserForResourceManagement {
	private ApplicationContext ctx;
	private CompanyIF companyIF;
	private ProjectIF projectIF;
	private TopicIF topicIF;
	private TaskIF taskIF;
	private ResourceIF resourceIF;
	private ObjIF objIF;

	private int companyKey;
	private int projObjKey;
	/**
	 * Zero selects the WBS-parent handling and skips the column-1 SN check in update mode; any
	 * other value turns on the level-permission check for WBS codes.
	 */
	private int udaSet;
	private boolean isThreeTierProj;

	/**
	 * A negative value makes getProject load the project without a version; zero or more loads
	 * that specific version.
	 */
	private int spProjVersion = -1;
	private int parentObjKey = -1;
	private int parentObjType = -1;

	/**
	 * Zero-based sheet indices set by init: the first data row is two rows below the SN row, and
	 * the last is the sheet's last row index, which may itself be blank.
	 */
	private int rowNumberOfFirstDataRow = -1;
	private int rowNumberOfLastDataRow = -1;

	private File excelFile;
	/**
	 * Values from the row just above the SN row; missing cells are skipped rather than stored, so
	 * an index matches its column only when that row has no gaps.
	 */
	private ArrayList<String> columnTypeArrayList = new ArrayList<String>();
	/**
	 * One SN per column; a missing header cell leaves null at that index, and each SN becomes the
	 * map key for its column in data.
	 */
	private String[] SNArray;
	private ArrayList<String> snArrayList = new ArrayList<String>();
	private String[] ColumnNameArray;
	private ArrayList<String> columnNameArrayList = new ArrayList<String>();
	/**
	 * Only non-empty data rows, columnNumber wide, with empty strings for missing cells; blank
	 * sheet rows are dropped, so an index is not a fixed offset from the sheet row.
	 */
	private String[][] dataArray;
	/**
	 * Same rows as dataArray, keyed by column SN; if two columns share an SN, the later column's
	 * value wins.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private boolean hasTaskID = false;
	private boolean hasWBSCode = false;
	/**
	 * When true, generateFormSetting writes the parentObjKey and parentObjType fields for every
	 * data row.
	 */
	private boolean hasParentObjKey = false;
	private boolean isToCreateTasks = false;

	private final static String CONST_WBS_CODE = "wbs_code";
	private final static String CONST_PARENT_OBJ_KEY = "parent_obj_key";
	private final static String CONST_PARENT_OBJ_TYPE = "parent_obj_type";
	private final static String CONST_TASK_OBJ_KEY = "task_obj_key";
	private final static String CONST_TASK_OWNER_KEY = "task_owner_key";
	/**
	 * Old attribute SN form: digits, then _0 or _1; genSNArray rewrites it into the dotted form
	 * matched by the next pattern.
	 */
	private final static String URL_TYPE_ATTR_PATTERN = "[0-9]*_[01]";
	private final static String URL_TYPE_ATTR_SN_PATTERN = "[0-9]*\\.[12]";
	/**
	 * Dot-separated integers such as 3, 3.1 or 3.1.12; matches() requires the whole value to fit,
	 * so 3. or .3 are rejected.
	 */
	private final static String WBS_CODE_PATTERN = "([0-9]+\\.)*[0-9]+$";
	/**
	 * Exactly five digits; addTargetObjectInfoInFS tests this before the WBS pattern, so 12345 is
	 * treated as a task ID and not as a WBS code.
	 */
	private final static String TASK_ID_PATERN = "[0-9]{5}";

	/**
	 * Filled lazily by getCompany and getProject and kept for the life of this parser; a null
	 * lookup result is not cached and is retried on the next call.
	 */
	private Company cachedCompany;
	private Project cachedProject;
	/**
	 * Loaded at the end of init and used by getUserKey; while it is null, every user lookup yields
	 * 0.
	 */
	private CompanyOBS companyOBS;
	
	private Logger _cat = LoggerFactory.getLogger(getClass());
	/**
	 * Set by genDataArray to the count of non-empty rows and the column count, and left at 0 if
	 * init fails before that.
	 */
	private int dataArrayRowNumber = 0;
	private int dataArrayColumnNumber = 0;

	public ArrayList<String> getColumnTypeArrayList() {
		return columnTypeArrayList;
	}

	public void setColumnTypeArrayList(ArrayList<String> columnTypeArrayList) {
		this.columnTypeArrayList = columnTypeArrayList;
	}

	public ArrayList<String> getSnArrayList() {
		return snArrayList;
	}

	public ArrayList<String> getColumnNameArrayList() {
		return columnNameArrayList;
	}

	public int getDataArrayRowNumber() {
		return dataArrayRowNumber;
	}

	public int getDataArrayColumnNumber() {
		return dataArrayColumnNumber;
	}

	public String[] getSNArray() {
		return SNArray;
	}

	public String[] getColumnNameArray() {
		return ColumnNameArray;
	}

	public String[][] getDataArray() {
		return dataArray;
	}

	public int getRowNumberOfFirstDataRow() {
		return rowNumberOfFirstDataRow;
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change this parser's state.
	 */
	public ArrayList<HashMap<String, String>> getData() {
		return data;
	}

	/**
	 * All parsing happens here: once construction returns, the arrays, lists and companyOBS are
	 * filled, and any layout or read failure has already been thrown as ValidationException.
	 */
	public ExcelParserForResourceManagement(int companyKey, int projObjKey, int udaSet, boolean isToCreateTasks, File excelFile, boolean isThreeTierProj) throws ValidationException, ServerException {
		ctx = AppUtil.getApplicationContext();
		companyIF = ctx.getBean(CompanyIF.class);
		projectIF = ctx.getBean(ProjectIF.class);
		topicIF = ctx.getBean(TopicIF.class);
		taskIF = ctx.getBean(TaskIF.class);
		resourceIF = ctx.getBean(ResourceIF.class);
		objIF = ctx.getBean(ObjIF.class);
		this.excelFile = excelFile;
		this.projObjKey = projObjKey;
		this.companyKey = companyKey;
		this.udaSet = udaSet;
		this.isThreeTierProj = isThreeTierProj;
		this.isToCreateTasks = isToCreateTasks;
		init();
	}

	private void init() throws ValidationException, ServerException {
		int rowNumberOfSNRow = 0;
		int rowNumberOfColumnNameRow = 0;
		int columnNumber = 0;
		Workbook book = null;

		String filePath = excelFile.getPath();

		FileInputStream fis = null;

		// The stream is closed as soon as the workbook is created; the sheet is then read from the
		// Workbook object, which the outer finally closes.
		try {
			fis = new FileInputStream(filePath);
			book = WorkbookFactory.create(fis);
		} catch (OldExcelFormatException oee) {
			_cat.warn("old version excel file found ! " + oee);
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.old_version_excel_file");
			throw ve;
		} catch (IOException ioe) {
			_cat.warn("init ExcelParser failed! " + ioe);
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		} finally {
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
		Sheet sheet = null;

		sheet = book.getSheetAt(0);

		// A numeric first cell makes getStringCellValue throw IllegalStateException, which becomes
		// a read-failure message.
		try {
			rowNumberOfSNRow = findRowNumberOFSNRow(sheet);
		} catch (IllegalStateException ise) {
			_cat.warn("read excel file failed! " + ise);
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.read_excel_file_fails");
			throw ve;
		}

		// row number of column name row
		rowNumberOfColumnNameRow = rowNumberOfSNRow + 1;
		// row number of first data row
		rowNumberOfFirstDataRow = rowNumberOfColumnNameRow + 1;
		// row number of last data row
		rowNumberOfLastDataRow = sheet.getLastRowNum();

		// The SN row must be at index 1 or more, because the column-type row is read from the row
		// above it, so an SN row at index 0 or not found (-1) goes to the else branch. Example: SN
		// row at 2 gives types at 1, names at 3 and data from 4.
		if (rowNumberOfSNRow > 0 && rowNumberOfColumnNameRow > 0 && rowNumberOfFirstDataRow > 0 && rowNumberOfLastDataRow > 0) {
			// get column number
			columnNumber = getColumnNumber(sheet.getRow(rowNumberOfSNRow));
			if (columnNumber <= 0) {
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.not_legal_org_excel_file");
				throw ve;
			}

			// to read the Excel content
			try {
				// A numeric or formula cell in any of the three header rows throws
				// IllegalStateException here; genDataArray sits outside this catch because it
				// reads through getCellStringValue, which handles every cell type.
				genColumnTypeArray(sheet,rowNumberOfSNRow-1,columnNumber);
				genSNArray(sheet, rowNumberOfSNRow, columnNumber);
				genColumnNameArray(sheet, rowNumberOfSNRow + 1, columnNumber);
			} catch (IllegalStateException ise) {
				_cat.warn("read excel file failed! " + ise);
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.read_excel_file_fails");
				throw ve;
			}
			genDataArray(sheet, rowNumberOfFirstDataRow, rowNumberOfLastDataRow, columnNumber);
			

			// Pairs each cell with the SN at the same index; SNArray and every data row both have
			// length columnNumber.
			for (String[] dataRow : dataArray) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < dataRow.length; i++) {
					row.put(SNArray[i], dataRow[i]);
				}
				data.add(row);
			}

			// The level check runs only when hasWBSCode is set and udaSet is non-zero.
			if (hasWBSCode && udaSet != 0) {
				checkWBSCodeExistanceForUdaSet23467();
			}

			if (hasWBSCode && udaSet == 0) {
			}
			// Loaded only after every check above passes, so a file that fails validation never
			// queries the OBS.
			companyOBS=resourceIF.getCompanyOBS(companyKey);
		} else {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		}
		} finally {
			// Closes the workbook on every exit from parsing, including the validation exceptions
			// thrown above.
			try {
				book.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Field names take the form name_index, where index is the position in dataArray; with
	 * hasParentObjKey, every row gets the same parent key and type. The zero-based first and last
	 * sheet row indices are added as well.
	 */
	public FormSetting<?> generateFormSetting() throws ValidationException, ServerException {
		String columnName = "";
		String columnValue = "";
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting();
		int row = 0;
		
		
		for (row = 0; row < dataArray.length; row++) {
			if (hasParentObjKey) {
				fs.put(CONST_PARENT_OBJ_KEY + "_" + row, String.valueOf(parentObjKey));
				fs.put(CONST_PARENT_OBJ_TYPE + "_" + row, String.valueOf(parentObjType));
			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}
		// add some other columns
		fs.put("RowNumberOfFirstDataRow", String.valueOf(rowNumberOfFirstDataRow));
		fs.put("RowNumberOfLastDataRow", String.valueOf(rowNumberOfLastDataRow));

		return fs;
	}

	/**
	 * Reads one SN per column and enforces a fixed SN in column 1 that depends on the mode:
	 * creating needs 10101010 unless the project is three-tier with udaSet 0, and updating with
	 * non-zero udaSet needs 1000; other combinations accept any value.
	 */
	private void genSNArray(Sheet sheet, int rowNumberOfSNRow, int columnNumber) throws ValidationException, ServerException {
		float refNumber = -1;
		SNArray = new String[columnNumber];
		Row SNRow = sheet.getRow(rowNumberOfSNRow);
		Cell cell = null;
		String cellValue = "";

		for (int i = 0; i < columnNumber; i++) {
			cell = SNRow.getCell(i);
			if (cell != null) {
				// A numeric SN cell makes getStringCellValue throw IllegalStateException, which init
				// reports as an unreadable file.
				cellValue = cell.getStringCellValue();

				// if the attribute SN is in old format, '0' or '1', should be
				// replaced by new format
				if (cellValue.matches(URL_TYPE_ATTR_PATTERN)) {
					// Example: 1203_1 becomes 1203.2 and 1203_0 becomes 1203.1; the pattern allows
					// only one trailing _0 or _1, so at most one replacement applies.
					cellValue = cellValue.replaceAll("_1", ".2");
					cellValue = cellValue.replaceAll("_0", ".1");
				}
				// the SN in column 1 must be 10101010 when creating and 1000 when updating
				boolean wrongCSVtoCreate = isToCreateTasks && i == 1
						&& (!isThreeTierProj || (isThreeTierProj && udaSet != 0))
						&& !cellValue.equalsIgnoreCase("10101010");
				// With udaSet 0, update mode leaves column 1 unchecked.
				boolean wrongCSVtoUpdate = udaSet != 0
						&& !isToCreateTasks 
						&& i == 1 
						&& !cellValue.equalsIgnoreCase("1000");
				
				// A wrong column-1 SN rejects the whole file with the same message as an
				// unreadable file; the comparison ignores case.
				if(wrongCSVtoCreate||wrongCSVtoUpdate){
					ValidationException ve=new ValidationException();
					ve.addMessage("msg.validation.read_excel_file_fails");
					throw ve;
				}
				
				SNArray[i] = cellValue;
			}
		}
		// snArrayList mirrors SNArray, including null entries, so both keep their column
		// positions.
		int len = SNArray.length;

		for (int i = 0; i < len; i++) {
			snArrayList.add(SNArray[i]);
		}
	}
	
	/**
	 * init passes the row above the SN row here, not the SN row itself; a numeric cell throws
	 * IllegalStateException from getStringCellValue.
	 */
	private void genColumnTypeArray(Sheet sheet, int rowNumberOfSNRow, int columnNumber) throws ValidationException, ServerException {
		Row excelRow = sheet.getRow(rowNumberOfSNRow);
		Cell cell = null;
		String cellValue = "";
		for (int i = 0; i < columnNumber; i++) {
			cell = excelRow.getCell(i);
			if (cell != null) {
				cellValue = cell.getStringCellValue();
				columnTypeArrayList.add(cellValue);
			}
		}
	}

	/**
	 * init passes the row below the SN row; a missing cell leaves null both in ColumnNameArray and
	 * in columnNameArrayList at that column.
	 */
	private void genColumnNameArray(Sheet sheet, int rowNumberOfSNRow, int columnNumber) throws ValidationException, ServerException {
		ColumnNameArray = new String[columnNumber];
		Row excelRow = sheet.getRow(rowNumberOfSNRow);
		Cell cell = null;
		String cellValue = "";

		for (int i = 0; i < columnNumber; i++) {
			cell = excelRow.getCell(i);
			if (cell != null) {
				cellValue = cell.getStringCellValue();
				ColumnNameArray[i] = cellValue;
			}
		}

		int len = ColumnNameArray.length;

		for (int i = 0; i < len; i++) {
			columnNameArrayList.add(ColumnNameArray[i]);
		}
	}

	/**
	 * Makes two passes over the same rows: the first counts non-empty rows to size dataArray, the
	 * second copies them in order. Example: data rows 4 to 9 with 6 and 7 blank give a 4-row array
	 * whose dataArray[2] is sheet row 8.
	 */
	private void genDataArray(Sheet sheet, int rowNumberOfFirstDataRow, int rowNumberOfLastDataRow, int columnNumber) throws ValidationException {
		int nonEmptyRows = 0;
		int rowCounter = 0;
		Row dataRow = null;
		Cell dataCell = null;
		String cellValue = "";

		for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
			dataRow = sheet.getRow(row);

			if (!isEmptyRow(dataRow, columnNumber)) {
				nonEmptyRows++;
			}
		}

		_cat.debug("how many non-empty rows ? " + nonEmptyRows);
		// A sheet that has headers but no non-empty data row is rejected as empty.
		if (nonEmptyRows <= 0) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.empty_excel_file");
			throw ve;
		}

		dataArray = new String[nonEmptyRows][columnNumber];
		dataArrayRowNumber = nonEmptyRows;
		dataArrayColumnNumber = columnNumber;

		for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
			dataRow = sheet.getRow(row);

			if (!isEmptyRow(dataRow, columnNumber)) {
				for (int column = 0; column < columnNumber; column++) {
					// Reset for each cell so that a missing cell stores an empty string, not the
					// previous cell's value.
					cellValue = "";
					dataCell = dataRow.getCell(column);
					if (dataCell != null) {
						cellValue = getCellStringValue(dataCell);
					}

					dataArray[rowCounter][column] = cellValue;
				}
				rowCounter++;
			}
		}

	}

	/**
	 * A row is empty when it is absent or when every cell in the first columnNumber columns
	 * converts to an empty string; boolean, formula, blank and error cells convert to empty, so a
	 * row holding only those is skipped.
	 */
	private boolean isEmptyRow(Row dataRow, int columnNumber) {
		if (dataRow == null) {
			return true;
		}

		Cell dataCell = null;
		String cellValue = "";

		for (int column = 0; column < columnNumber; column++) {
			dataCell = dataRow.getCell(column);
			if (dataCell != null) {
				cellValue = getCellStringValue(dataCell);
			}

			// cellValue is not reset per column, but the method returns on the first non-empty
			// value, so any value carried over here is empty.
			if (cellValue.isEmpty()) {
				continue;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans down from row 0 for the first row whose column-A text matches the SN pattern and
	 * returns its index, or -1. Rows without a first cell are passed over, the scan stops at the
	 * first absent row, and the loop bound excludes the last row index.
	 */
	private int findRowNumberOFSNRow(Sheet sheet) throws IllegalStateException {
		int rowNumber = 0;
		boolean SNRowFound = false;
		Row row = null;
		Cell firstCell = null;
		String firstCellStringValue = "";

		while (rowNumber < sheet.getLastRowNum()) {
			row = sheet.getRow(rowNumber);
			if (row == null) {
				break;
			}
			firstCell = row.getCell(0);
			if (firstCell == null) {
				rowNumber++;
				continue;
			}
			firstCellStringValue = firstCell.getStringCellValue();
			if (firstCellStringValue.matches(AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
				_cat.debug("SN row found at row " + rowNumber);
				SNRowFound = true;
				break;
			}
			rowNumber++;
		}

		return SNRowFound ? rowNumber : -1;

	}

	/**
	 * getLastCellNum is one past the last used cell index, so cells A to E give 5 - 0 = 5; if
	 * column A is absent, say B to E, the result is 5 - 1 = 4 while callers still read from column
	 * 0.
	 */
	private int getColumnNumber(Row SNRow) {
		int columnNumber = 0;
		columnNumber = SNRow.getLastCellNum() - SNRow.getFirstCellNum();
		_cat.debug("total column number= " + columnNumber);

		return columnNumber;
	}

	private String getCellStringValue(Cell cell) {
		if (cell == null) {
			return "";
		}

		String cellStringValue = null;
		CellType cellType = cell.getCellType();

		if (cellType == CellType.NUMERIC) {
			// date cells are returned as formatted dates
			if(DateUtil.isCellDateFormatted(cell)){
				  return CtuUtil.formatDate(cell.getDateCellValue());
			 }
			// Here we force the number to be presented by decimal format, not scientific notation
			String strValue = String.format("%f", cell.getNumericCellValue());

			// here is the hack, to remove the unwanted '.00' in value
			int removePosition = strValue.indexOf(".00");
			// %f always prints six decimals, and a fraction made only of zeros is cut: 42.0 gives
			// 42.000000 and then 42, while 3.5 stays 3.500000 because no .00 follows its point.
			if (removePosition != -1 && strValue.substring(removePosition).matches("\\.0*")) {
				strValue = strValue.substring(0, removePosition);
			}

			cellStringValue = ""+strValue;
		} else if (cellType == CellType.STRING) {
			cellStringValue = cell.getRichStringCellValue().getString();
		} else {
			// Boolean, formula, blank and error cells all read as empty.
			cellStringValue = "";
		}

		return cellStringValue;
	}

	/**
	 * Writes task_obj_key_row for one row's identifier: a five-digit value is looked up as a task
	 * ID and a dotted number as a WBS code; an empty value, any other text or a failed lookup adds
	 * nothing.
	 */
	private void addTargetObjectInfoInFS(FormSetting fs, ValidationException ve, String taskIdentifier, int rowNumber) throws ServerException {
		if (taskIdentifier == null || taskIdentifier.equals("")) {
			return;
		}

		if (taskIdentifier.matches(TASK_ID_PATERN)) {
			addTaskObjKeyInFSByTaskID(fs, taskIdentifier, rowNumber, ve);
		} else if (taskIdentifier.matches(WBS_CODE_PATTERN)) {
			addTaskObjKeyInFSByWBSCode(fs, taskIdentifier, rowNumber, ve);
		}
	}

	private void addTaskObjKeyInFSByTaskID(FormSetting fs, String taskID, int rowNumber, ValidationException ve) throws ServerException {
		int taskObjKey = -1;

		// The lookup is scoped to this company and project, and only a key above 0 is written.
		taskObjKey = taskIF.getTaskKey(companyKey, projObjKey, taskID);
		_cat.debug("find task key(" + taskObjKey + ") by task id: " + taskID);

		if (taskObjKey > 0) {
			fs.put(CONST_TASK_OBJ_KEY + "_" + rowNumber, taskObjKey + "");
		}
	}

	private void addTaskObjKeyInFSByWBSCode(FormSetting fs, String wbsCode, int rowNumber, ValidationException ve) throws ServerException {
		Project proj = getProject(companyKey, projObjKey);
		if (proj == null) {
			throw new ServerException("project not found ! " + projObjKey);
		}

		// The code is trimmed first, so spaces around it in the cell do not matter.
		int taskObjKey = proj.getObjKeyByWBSCode(wbsCode.trim());

		if (taskObjKey > 0) {
			fs.put(CONST_TASK_OBJ_KEY + "_" + rowNumber, taskObjKey + "");
		}
	}

	/**
	 * Here the code names the parent directly: 0 means the project itself with type 1; otherwise
	 * it is the object at that code with its stored type. A key of 0 or less leaves the type at
	 * -1, and both values are still written.
	 */
	private void addParentInfoInFSForUdaSet23467(FormSetting fs, String wbsCode, int rowNumber) throws ServerException {
		// These locals shadow the fields of the same name, so the fields are not changed here.
		int parentObjKey = -1;
		int parentObjType = -1;
		Project proj = getProject(companyKey, projObjKey);
		if (proj == null) {
			throw new ServerException("project not found ! " + projObjKey);
		}	
		
		if (wbsCode.trim().equals("0")) {
			parentObjKey = projObjKey;
		} else {
			parentObjKey = proj.getObjKeyByWBSCode(wbsCode.trim());
		}
		if (parentObjKey == projObjKey) {
			parentObjType = 1;
		} else if (parentObjKey > 0) {
			parentObjType = objIF.getObjType(companyKey, parentObjKey);
		}
		
		fs.put(CONST_PARENT_OBJ_KEY + "_" + rowNumber, parentObjKey + "");
		fs.put(CONST_PARENT_OBJ_TYPE + "_" + rowNumber, parentObjType + "");
	}

	/**
	 * Here the code is the row's own WBS code, and the parent is derived from it: with no dot the
	 * project is the parent with type 1; otherwise the part before the last dot is the parent,
	 * e.g. 2.3.1 gives 2.3, with type 3 in a two-tier project and 2 otherwise.
	 */
	private void addParentInfoInFSForUdaSet0(FormSetting fs, String wbsCode, int rowNumber) throws ServerException {
		int parentObjKey = -1;
		int parentObjType = -1;
		String parentWBSCode = "";
		Project proj = getProject(companyKey, projObjKey);
		if (proj == null) {
			throw new ServerException("project not found ! " + projObjKey);
		}

		if (wbsCode.indexOf(".") <= 0) { // direct child of the project, e.g. 5
			parentObjKey = proj.getProjObjKey();
			parentObjType = 1;
		} else {
			parentWBSCode = wbsCode.substring(0, wbsCode.lastIndexOf("."));
			parentObjKey = proj.getObjKeyByWBSCode(parentWBSCode.trim());
			parentObjType = proj.getProjBase().isTwoTier() ? 3 : 2;
		}
		_cat.debug("wbs code, parentObjKey= " + wbsCode + ", " + parentObjKey);
		fs.put(CONST_PARENT_OBJ_KEY + "_" + rowNumber, parentObjKey + "");
		fs.put(CONST_PARENT_OBJ_TYPE + "_" + rowNumber, parentObjType + "");
	}

	private Company getCompany(int companyKey) throws ServerException {
		if (cachedCompany != null) {
			return cachedCompany;
		}
		Company comp = companyIF.findCompany(companyKey);
		cachedCompany = comp;
		return comp;
	}

	/**
	 * After the first non-null load, the cached project is returned and both arguments are
	 * ignored.
	 */
	private Project getProject(int companyKey, int projObjKey) throws ServerException {
		if (cachedProject != null) {
			return cachedProject;
		}
		Project proj = null;
		Company comp = getCompany(companyKey);
		if (spProjVersion >= 0) {
			proj = projectIF.getProject(comp, projObjKey, Integer.valueOf(spProjVersion));
		} else {
			proj = projectIF.getProject(comp, projObjKey);
		}
		cachedProject = proj;
		return proj;
	}

	/**
	 * Not cached, unlike company and project, so each call asks topicIF again.
	 */
	private Topic getTopic(int companyKey, int topicObjKey) throws ServerException {
		Topic topic = null;
		Company comp = getCompany(companyKey);
		topic = topicIF.getTopic(comp, topicObjKey);
		return topic;
	}

	/**
	 * Checks column-1 WBS codes for udaSet 0 in three stages: keep the codes relevant to the mode,
	 * require each kept code's parent to exist, then walk all codes sorted by top-level number and
	 * look up each one's predecessor. Only the parent stage adds messages; the predecessor stage
	 * only logs.
	 */
	private void checkWBSCodeExistanceForUdaSet0() throws ServerException, ValidationException {
		String wbsCode = "";
		String parentWbsCode = "";

		LinkedList<String> wbsCodesInExcel = new LinkedList<String>();
		ValidationException ve = new ValidationException();
		boolean isToUpdateTasks = !isToCreateTasks;
		Project proj = getProject(companyKey, projObjKey);

		// 检查数据库中的wbsCode是否存在
		for (int row = 0; row < dataArray.length; row++) {
			// Column index 1 is read as the row's WBS code.
			wbsCode = dataArray[row][1];
			if (!wbsCode.matches(WBS_CODE_PATTERN)) {// entries not in WBS code format are skipped
				continue;
			}

			// Update mode keeps only codes that exist and are not archived; create mode keeps only
			// codes not yet used, counting archived ones as used.
			if (isToUpdateTasks && !checkWBSCodeExistance(wbsCode, proj, true)) {
				continue;
			}

			if (isToCreateTasks && checkWBSCodeExistance(wbsCode, proj, false)) {
				// in task-creation mode, the id should be unique
				continue;
			}
			wbsCodesInExcel.add(wbsCode);
		}
		if (ve.hasMessage()) {
			throw ve;
		}

		// 检查在excel中的wbsCode的父wbsCode是否存在
		for (int i = 0; i < wbsCodesInExcel.size(); i++) {
			wbsCode = wbsCodesInExcel.get(i);
			// A top-level code has no parent to check; for 2.3.1 the parent is 2.3, which may
			// exist in the project or appear among the codes kept from this file.
			if (wbsCode.indexOf(".") <= 0) {
				continue;
			}
			parentWbsCode = wbsCode.substring(0, wbsCode.lastIndexOf("."));
			if (!checkWBSCodeExistance(parentWbsCode, proj, true) && !wbsCodesInExcel.contains(parentWbsCode)) {
				ve.addMessageWithArgs("msg.validation.create_task_parent_not_exist", wbsCode);
			}
		}
		//list排序
		List<String> list = new ArrayList<String>();
		Map<String, Integer> noKeyMap = new HashMap<String,Integer>();//wbs的编号对应数组的下标
		// Every column-1 value goes in, not only the kept ones; a duplicated code keeps its last
		// row index in noKeyMap.
		for(int row = 0 ; row < dataArray.length; row ++){
			list.add(dataArray[row][1]);
			noKeyMap.put(dataArray[row][1], row);
		}
		// The first sort is lexicographic; the second, stable sort orders by the first segment as
		// an integer, so ties keep lexicographic order. Example: 10, 2.1, 2 becomes 10, 2, 2.1 and
		// then 2, 2.1, 10.
		Collections.sort(list);
		Collections.sort(list ,  new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				String[] array1 = s1.split("\\.");
				if(array1.length > 0){
					s1 = array1[0];
				}
				String[] array2 = s2.split("\\.");
				if(array2.length > 0){
					s2 = array2[0];
				}
				// Every value must start with an integer segment; an empty cell or text makes
				// Integer.valueOf throw NumberFormatException.
				int val1 = Integer.valueOf(s1);
				int val2 = Integer.valueOf(s2);
				if (val1 < val2){
					return -1;
				}
				else if (val1 > val2){
					return 1;
				}
				else{
					return 0;
				}
			}		
		});
		int lastInteger = 1 ; 
		boolean hasChecked = false ;
		for(int i = 0 ; i < list.size(); i ++){
			if(!list.get(i).contains(".")){//Parent level，
				int value = Integer.valueOf(list.get(i));
				// A top-level number above 1 needs its predecessor, e.g. 4 needs 3, in the project
				// or earlier in the file.
				int lastValue = value - 1;
				boolean correctNumber = true;
				if(value ==0 || value ==1){// 0 and 1 have no predecessor to check
				}else{
					if(!checkWBSCodeExistance(String.valueOf(lastValue), proj, false)){//Check project
						correctNumber = false;
					}
					// lastInteger holds the previous top-level number seen, so 3 right after 2 is
					// accepted even when 2 is not in the project.
					if(!correctNumber && lastInteger + 1 == value ){//And check excel
						correctNumber = true;
					}
					lastInteger = value ;
				}			
			}else{//Sub level， to next level，is the current level + 1？
				String no = list.get(i);//current wbs
				String nextNo = "";
				if((i+1) < list.size()){
					nextNo = list.get(i+1);	
				}
				int nowPoint = 0;//The level of  current wbs
				int nextPoint = 0;//The level of next wbs
				// Dots are counted to get the depth: 1.1.3 has two and 1.2 has one.
				for(int j = 0 ; j < list.get(i).length(); j++){//Check the level of current no
					if(no.charAt(j) == '.'){
						nowPoint ++ ;
					}
				}
				if((i+1) < list.size()){//Check the level of next no
					for(int j = 0 ; j < list.get(i+1).length(); j++){
						if(nextNo.charAt(j) == '.'){
							nextPoint ++ ;
						}
					}
				}else{
					nextPoint = -1;
				}
				// At the same depth as the next entry, the predecessor code is built by
				// decrementing the last segment, e.g. 1.1.3 gives 1.1.2, and is looked up in the
				// project, then in the file.
				if(nowPoint == nextPoint && nowPoint >= 0 && nextPoint >= 0 && list.get(i).contains(".")){//同一level,且不是最后一个元素
					String taskNo = no;
					String nowTaskNo = no;
					String[] nowTaskNoArr = nowTaskNo.split("\\.");
					String[] nextTaskNoArr = nextNo.split("\\.");
					no = no.substring(no.lastIndexOf(".") + 1);
					nextNo = nextNo.substring(nextNo.lastIndexOf(".") + 1);
					int nowValue = Integer.valueOf(no);
					if(nowValue == 0 || nowValue == 1){//如果no为0或1，不用考虑它前面的元素
						
					}else{
						nowValue -- ;
						
						String lastValue = "";
						for(int k = 0; k< nowTaskNoArr.length - 1; k ++){
							lastValue = lastValue + nowTaskNoArr[k] + ".";//截取前面的层级，如1.1.1应该获得1.1.
						}
						lastValue = lastValue + nowValue;//或取前面一个编号
						if(checkWBSCodeExistance(String.valueOf(lastValue), proj, false)){//Check project
							_cat.debug("the value:"+ lastValue+" has in DB");
						}else{//Check excel
							if(noKeyMap.containsKey(lastValue)){
								_cat.debug("the value:"+ lastValue+" has in excel");
							}
						}
					}
					hasChecked = true;
				}else if(nextPoint == -1 && no.contains(".")){//最后一个元素
					String[] nowTaskNoArr = no.split("\\.");
					String taskNo = no;
					no = no.substring(no.lastIndexOf(".") + 1);
					int nowValue = Integer.valueOf(no);
					if(nowValue == 0 || nowValue == 1){//如果no为0或1，不用考虑它前面的元素
					}else{
						nowValue -- ;
						String lastValue = "";
						for(int k = 0; k< nowTaskNoArr.length - 1; k ++){
							lastValue = lastValue + nowTaskNoArr[k] + ".";//截取前面的层级，如1.1.1应该获得1.1.
						}
						lastValue = lastValue + nowValue;//或取前面一个编号
						if(checkWBSCodeExistance(String.valueOf(lastValue), proj, false)){//Check project
							_cat.debug("the value:"+ lastValue+" has in DB");
						}else{//Check excel
							if(noKeyMap.containsKey(lastValue)){
								_cat.debug("the value:"+ lastValue+" has in excel");
							}
						}
					}
					hasChecked = true;
				}else{//进入到更上一层
					// The lookup runs only when the depth changes by exactly one to the next
					// entry; larger jumps skip it.
					if(Math.abs(Integer.valueOf(nextPoint) - Integer.valueOf(nowPoint))  == 1 ){
						String taskNo = no;
						String nowTaskNo = no;
						String[] nowTaskNoArr = nowTaskNo.split("\\.");
						no = no.substring(no.lastIndexOf(".") + 1);
						nextNo = nextNo.substring(nextNo.lastIndexOf(".") + 1);
						int nowValue = Integer.valueOf(no);
						if(nowValue == 0 || nowValue == 1){//如果no为0或1，不用考虑它前面的元素
						}else{
							nowValue -- ;
							String lastValue = "";
							for(int k = 0; k< nowTaskNoArr.length - 1; k ++){
								lastValue = lastValue + nowTaskNoArr[k] + ".";//截取前面的层级，如1.1.1应该获得1.1.
							}
							lastValue = lastValue + nowValue;//或取前面一个编号
							if(checkWBSCodeExistance(String.valueOf(lastValue), proj, false)){//Check project
								_cat.debug("the value:"+ lastValue+" has in DB");
							}else{//Check excel
								if(noKeyMap.containsKey(lastValue)){
									_cat.debug("the value:"+ lastValue+" has in excel");
								}
							}
						}
					}
					_cat.debug("not same level.");
				}
				// hasChecked is reset whenever the depth differs between neighbours.
				if(nowPoint != nextPoint){
					hasChecked = false;
				}
				nowPoint = 0;
				nextPoint = 0 ;
			}	
		}	
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Checks each column-1 WBS code as a place to put tasks and gathers the problems from every
	 * row into one exception: unknown codes, missing or archived nodes, and levels where udaSet is
	 * not allowed. Types 1, 2 and 3 are matched to the project, topic and task messages.
	 */
	private void checkWBSCodeExistanceForUdaSet23467() throws ServerException, ValidationException {
		String wbsCode = "";
		int objtype = 0;

		ValidationException ve = new ValidationException();

		// 检查数据库中的wbsCode是否存在
		Project proj = getProject(companyKey, projObjKey);
		for (int row = 0; row < dataArray.length; row++) {
			wbsCode = dataArray[row][1];
			if (!wbsCode.matches(WBS_CODE_PATTERN)) {// entries not in WBS code format are skipped
				continue;
			}

			if (wbsCode.equals("0")) {
				objtype = 1;
			} else {
				int objKey = proj.getObjKeyByWBSCode(wbsCode);
				if(objKey == -1){
					// The row in the message is rowNumberOfFirstDataRow + index + 1, the 1-based
					// sheet row if no blank rows were dropped; e.g. first data row 3 and index 0
					// give row 4.
					ve.addMessageWithArgs("msg.validation.level_number_not_exist",(rowNumberOfFirstDataRow + row + 1),wbsCode);
					continue;
				}
				objtype = objIF.getObjType(companyKey, objKey);
			}

			// tmpVe refers to the same exception as ve, so every message below lands in the one
			// exception thrown after the loop.
			ValidationException tmpVe = ve;
			if (!checkWBSCodeExistance(wbsCode, proj, true)) {
				tmpVe.addMessageWithArgs("msg.validation.create_task_parent_not_exist", wbsCode);
			}

			if (objtype == 1 && !proj.getProjBase().isUdaSetValidOnProjLevel(udaSet)) {
				tmpVe.addMessageWithArgs("msg.validation.task_can_not_create_on_project", wbsCode);
			}

			if (objtype == 2 && !proj.getProjBase().isUdaSetValidOnTopicLevel(udaSet)) {
				tmpVe.addMessageWithArgs("msg.validation.task_can_not_create_on_topic", wbsCode);
			}

			if (objtype == 3 && !proj.getProjBase().isUdaSetValidOnTaskLevel(udaSet)) {
				tmpVe.addMessageWithArgs("msg.validation.task_can_not_create_on_task", wbsCode);
			}

			if (tmpVe.hasMessage()) {
			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * 0 always exists as the project root. With isIgnoreArchived true an archived node counts as
	 * missing; with false it counts as present.
	 */
	private boolean checkWBSCodeExistance(String wbsCode, Project proj, boolean isIgnoreArchived) {
		if (wbsCode.equals("0")) {
			return true;
		}
		WorkPackage nodeObj = proj.getObjByWBSCode(wbsCode);
		return nodeObj != null && (!isIgnoreArchived || !nodeObj.isArchived());
	}

	/**
	 * return valid userKey
	 * @throws ValidationException 
	 */
	private int getUserKey(String userID, int row, ValidationException ve)throws ValidationException {
		// The ID is trimmed before lookup; a null OBS, a null or blank ID, or an unknown user
		// yields 0, while a group entry still returns its key.
		if(companyOBS != null && userID != null && (userID = userID.trim()).length() > 0){
			UserBrief user = companyOBS.getUserByUserID(userID);
			if(user != null && user.isGroup()){
			}
			return user != null ? user.getUserKey() : 0;
		}
		return 0;
	}
}
