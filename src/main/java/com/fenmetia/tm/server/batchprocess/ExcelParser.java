/*
 * Reads the first sheet of an uploaded Excel workbook and turns its rows into a FormSetting for
 * batch creation or update of tasks, with each value keyed by its field name plus its row index.
 * Construction does all of the parsing. init finds the reference-number (SN) row and maps each
 * reference number to a form field name. It then copies the non-empty data rows as strings and
 * checks the level-number column (WBS codes) against the project. generateFormSetting later walks
 * that cached grid: it turns owner user IDs into user keys and adds each row's target task key or
 * parent object key. The company, the project and the company OBS are each loaded once into
 * fields, so changes made to them while a parser is in use are not seen.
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
import com.fenmetia.tm.data.ProjAttributeDef;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * One instance handles one file. A constructor either fails with a ValidationException or leaves
 * SNArray, ColumnNameArray and dataArray filled in, ready for generateFormSetting.
 */
public class ExcelParser {

	/**
	 * These field initializers run before any constructor body, so the Spring context from AppUtil
	 * must already be available when a parser is created.
	 */
	private ApplicationContext ctx = AppUtil.getApplicationContext();
	private CompanyIF companyIF = ctx.getBean(CompanyIF.class);
	private ProjectIF projectIF = ctx.getBean(ProjectIF.class);
	private TopicIF topicIF = ctx.getBean(TopicIF.class);
	private TaskIF taskIF = ctx.getBean(TaskIF.class);
	private ResourceIF resourceIF = ctx.getBean(ResourceIF.class);
	private ObjIF objIF = ctx.getBean(ObjIF.class);

	private int companyKey;
	private int projObjKey;
	/**
	 * A value of 0 selects the path where each row's parent comes from the prefix of its own WBS
	 * code. Any other value treats the column-1 code as the parent under which the new task is
	 * created.
	 */
	private int udaSet;
	/**
	 * This is read only by the column-1 marker check in genSNArray. The two constructors that take
	 * spProjVersion leave it false.
	 */
	private boolean isThreeTierProj;
	// sp proj version, -1 for normal proj
	private int spProjVersion = -1;
	// parent obj keys, will map to parent_obj_key/parent_obj_type of formSetting
	private int parentObjKey = -1;
	/**
	 * Both parent fields stay -1 unless a constructor receives them. They are written to every row
	 * only when both are non-negative.
	 */
	private int parentObjType = -1;
	/**
	 * Zero-based sheet index. Row messages report rowNumberOfFirstDataRow + row + 1, which makes
	 * them one-based. For example, with the SN row at index 3, data starts at index 5 and
	 * dataArray row 0 is reported as row 6.
	 */
	private int rowNumberOfFirstDataRow = -1;
	/**
	 * Taken from the sheet, so it counts trailing empty rows that genDataArray drops.
	 */
	private int rowNumberOfLastDataRow = -1;
	private File excelFile;

	// inner use
	private float[] SNArray;
	/**
	 * Form field base names, parallel to SNArray by column index.
	 */
	private String[] ColumnNameArray;
	/**
	 * Holds the non-empty data rows only, so the row index counts kept rows. Every cell is held as
	 * text produced by getCellStringValue.
	 */
	private String[][] dataArray;
	/**
	 * genColumnNameArray sets these two flags from the marker numbers 1000 and 10101010. init and
	 * generateFormSetting read them to decide how the column-1 value is used.
	 */
	private boolean hasTaskID = false;
	private boolean hasWBSCode = false;
	private boolean hasParentObjKey = false;
	private boolean isToCreateTasks = false;

	private static final String CONST_WBS_CODE = "wbs_code";
	private static final String CONST_PARENT_OBJ_KEY = "parent_obj_key";
	private static final String CONST_PARENT_OBJ_TYPE = "parent_obj_type";
	private static final String CONST_TASK_OBJ_KEY = "task_obj_key";
	private static final String CONST_TASK_OWNER_KEY = "task_owner_key";
	/**
	 * SN cells such as "12_0" or "12_1" name one of two parts of a URL-type attribute. genSNArray
	 * rewrites them to "12.1" and "12.2" so that they parse as floats.
	 */
	private static final String URL_TYPE_ATTR_PATTERN = "[0-9]*_[01]";
	/**
	 * Matches the String form of such a float, for example "12.2". Whole numbers print as "12.0"
	 * and do not match.
	 */
	private static final String URL_TYPE_ATTR_SN_PATTERN = "[0-9]*\\.[12]";
	/**
	 * Dotted digit groups such as "3" or "3.2.1", with no leading or trailing dot.
	 */
	private static final String WBS_CODE_PATTERN = "([0-9]+\\.)*[0-9]+$";
	/**
	 * Exactly five digits. "12345" also matches WBS_CODE_PATTERN, so addTargetObjectInfoInFS tests
	 * this pattern first.
	 */
	private static final String TASK_ID_PATTERN = "[0-9]{5}";

	private static final Logger _cat = LoggerFactory.getLogger(ExcelParser.class);

	public float[] getSNArray() {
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
	 * Constructor for a normal project: spProjVersion stays -1 and no preset parent is applied.
	 */
	public ExcelParser(int companyKey, int projObjKey, int udaSet, boolean isToCreateTasks, File excelFile, boolean isThreeTierProj) throws ValidationException, ServerException {
		this.excelFile = excelFile;
		this.projObjKey = projObjKey;
		this.companyKey = companyKey;
		this.udaSet = udaSet;
		this.isThreeTierProj = isThreeTierProj;
		this.isToCreateTasks = isToCreateTasks;

		init();
	}

	/**
	 * Constructor for a versioned project. A version of 0 or more makes getProject use the
	 * versioned lookup. isThreeTierProj keeps its default of false.
	 */
	public ExcelParser(int companyKey, int projObjKey, int spProjVersion, int udaSet, boolean isToCreateTasks, File excelFile) throws ValidationException, ServerException {
		this.excelFile = excelFile;
		this.projObjKey = projObjKey;
		this.spProjVersion = spProjVersion;
		this.companyKey = companyKey;
		this.udaSet = udaSet;
		this.isToCreateTasks = isToCreateTasks;

		init();
	}

	/**
	 * Like the first constructor, but applies a fixed parent to every row, provided both parent
	 * values are non-negative.
	 */
	public ExcelParser(int companyKey, int projObjKey, int udaSet, int parentObjKey, int parentObjType,
	                   boolean isToCreateTasks, File excelFile, boolean isThreeTierProj)
			throws ValidationException, ServerException {

		this.excelFile = excelFile;
		this.projObjKey = projObjKey;
		this.companyKey = companyKey;
		this.udaSet = udaSet;
		this.isToCreateTasks = isToCreateTasks;

		this.parentObjKey = parentObjKey;
		this.parentObjType = parentObjType;
		this.isThreeTierProj = isThreeTierProj;

		if (parentObjKey >= 0 && parentObjType >= 0) {
			hasParentObjKey = true;
		}

		init();
	}

	/**
	 * Versioned-project constructor that also takes a fixed parent for every row.
	 */
	public ExcelParser(int companyKey, int projObjKey, int spProjVersion, int udaSet, int parentObjKey, int parentObjType, boolean isToCreateTasks, File excelFile)
			throws ValidationException, ServerException {
		this.excelFile = excelFile;
		this.projObjKey = projObjKey;
		this.spProjVersion = spProjVersion;
		this.companyKey = companyKey;
		this.udaSet = udaSet;
		this.isToCreateTasks = isToCreateTasks;

		this.parentObjKey = parentObjKey;
		this.parentObjType = parentObjType;

		if (parentObjKey >= 0 && parentObjType >= 0) {
			hasParentObjKey = true;
		}

		init();
	}

	/**
	 * The order of steps is required. genColumnNameArray reads SNArray and sets the flags that
	 * choose the WBS checks, and those checks read dataArray. The OBS is loaded only after every
	 * check has passed.
	 */
	private void init() throws ValidationException, ServerException {
		Workbook book = null;
		String filePath = excelFile.getPath();
		FileInputStream fis = null;

		try {
			// The stream is closed in finally, whether or not the workbook is created.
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
			IOUtils.closeQuietly(fis);
		}

		//for the first sheet only
		Sheet sheet = book.getSheetAt(0);
		int rowNumberOfSNRow;

		try {
			// findRowNumberOFSNRow reads column A as text. A numeric cell there throws
			// IllegalStateException, which is turned into the read-failure message.
			rowNumberOfSNRow = findRowNumberOFSNRow(sheet);
		} catch (IllegalStateException ise) {
			_cat.warn("read excel file failed! " + ise);
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.read_excel_file_fails");
			throw ve;
		}

		// The column-name row sits directly under the SN row and data starts right after it. For
		// example, SN at index 2 gives names at 3 and data from 4.
		int rowNumberOfColumnNameRow = rowNumberOfSNRow + 1;
		rowNumberOfFirstDataRow = rowNumberOfColumnNameRow + 1;
		rowNumberOfLastDataRow = sheet.getLastRowNum();

		// This rejects a sheet with no SN row (-1), an SN row at index 0, and a sheet with no rows
		// after row 0.
		if (rowNumberOfSNRow <= 0 || rowNumberOfColumnNameRow <= 0
				|| rowNumberOfFirstDataRow <= 0 || rowNumberOfLastDataRow <= 0) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		}

		// For an SN row with cells A through E, the first cell number is 0 and the last is 5, one
		// past the last cell, which gives 5 columns.
		int columnsCount = getColumnsCount(sheet.getRow(rowNumberOfSNRow));

		if (columnsCount <= 0) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		}

		// Reading the SN row also checks the column-1 marker and the required attributes, so a bad
		// file fails here, before any data is read.
		genSNArray(sheet, rowNumberOfSNRow, columnsCount);
		genColumnNameArray(columnsCount);
		genDataArray(sheet, rowNumberOfFirstDataRow, rowNumberOfLastDataRow, columnsCount);

		// add check
		if (hasWBSCode && udaSet != 0)
			checkWBSCodeExistenceForUdaSet23467();
		// check WBS Codes when UdaSet is 0
		if (hasWBSCode && udaSet == 0) {
			// With udaSet 0 the codes are checked for format, for existence (update) or absence
			// (create), for a known parent and for gap-free numbering. With any other udaSet, the
			// call just above checked them as parent codes instead.
			checkWBSCodeExistenceForUdaSet0();
		}

		// Loaded after validation. getUserKey returns 0 for every owner while this is null.
		companyOBS = resourceIF.getCompanyOBS(companyKey);
	}

	/**
	 * Each value is stored under "<column name>_<row>". For example, column uda5 in dataArray row
	 * 2 becomes "uda5_2". Lookup failures are collected in ve and thrown together after all rows.
	 * An unknown owner, though, makes getUserKey throw at once.
	 */
	public FormSetting generateFormSetting()
			throws ValidationException, ServerException {

		String columnName = "";
		String columnValue = "";
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting();

		for (int row = 0; row < dataArray.length; row++) {
			// These preset parent keys are put before the row's columns. Any later put of the same
			// key for this row, from the udaSet≠0 parent lookup, comes after them.
			if (hasParentObjKey) {
				fs.put(CONST_PARENT_OBJ_KEY + "_" + row, "" + parentObjKey);
				fs.put(CONST_PARENT_OBJ_TYPE + "_" + row, "" + parentObjType);
			}

			for (int col = 0; col < ColumnNameArray.length; col++) {
				columnName = ColumnNameArray[col];
				columnValue = dataArray[row][col];
				//get owner key from user id
				if (columnName.equals(CONST_TASK_OWNER_KEY)) {
					// The owner column holds a user ID as text and is replaced by that user's key.
					// It becomes 0 when the cell is blank or no OBS was loaded.
					columnValue = getUserKey(columnValue, row, ve) + "";
				}
				columnName = columnName + "_" + row;
				fs.put(columnName, columnValue);

				// for update task
				if (hasTaskID && col == 1) {
					// In update mode column 1 holds a five-digit task ID or a WBS code naming the
					// task to change. Its key is added as task_obj_key_<row>.
					addTargetObjectInfoInFS(fs, ve, columnValue, row);
				}
				// When udaSet is not 0, the column-1 code names the parent of the new task, with
				// "0" meaning the project itself.
				if (hasWBSCode && col == 1 && udaSet != 0) {
					addParentInfoInFSForUdaSet23467(fs, columnValue, row);
				}
				// use WBS Code to find parent when UdaSet is 0
				if (hasWBSCode && col == 1 && udaSet == 0 && isToCreateTasks) {
					// When creating with udaSet 0, the parent is the task whose code is this code
					// minus its last segment.
					addParentInfoInFSForUdaSet0(fs, columnValue, row);
				}
				// update existing tasks found by WBS Code
				if (hasWBSCode && col == 1 && udaSet == 0 && !isToCreateTasks) {
					// When updating with udaSet 0, the code names the existing task itself.
					addTargetObjectInfoInFS(fs, ve, columnValue, row);
				}
			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}

		// The sheet bounds go into the setting so that callers can relate keys to sheet rows.
		fs.put("RowNumberOfFirstDataRow", "" + rowNumberOfFirstDataRow);
		fs.put("RowNumberOfLastDataRow", "" + rowNumberOfLastDataRow);

		return fs;
	}

	/**
	 * Each SN cell must be text. getStringCellValue throws IllegalStateException on a numeric
	 * cell, and that is reported as a read failure. For example, "7_1" becomes "7.2", which is
	 * stored as 7.2f.
	 */
	private void genSNArray(Sheet sheet, int rowNumberOfSNRow, int columnNumber) throws ValidationException, ServerException {
		float refNumber = -1;
		SNArray = new float[columnNumber];
		Row SNRow = sheet.getRow(rowNumberOfSNRow);
		Cell cell = null;
		String cellValue = "";

		for (int i = 0; i < columnNumber; i++) {
			cell = SNRow.getCell(i);
			if (cell == null) {
				continue;
			}
			try {
				cellValue = cell.getStringCellValue();
			} catch (IllegalStateException ise) {
				_cat.warn("read excel file failed! " + ise);
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.read_excel_file_fails");
				throw ve;
			}

			// for url type attribute, change index from 0/1 to .1/.2
			if (cellValue.matches(URL_TYPE_ATTR_PATTERN)) {
				// "15_0" becomes "15.1" and "15_1" becomes "15.2". The pattern allows only one
				// underscore, so only one replacement can apply.
				cellValue = cellValue.replaceAll("_1", ".2");
				cellValue = cellValue.replaceAll("_0", ".1");
			}

			// for wrong excel file to create tasks
			boolean wrongCSVtoCreate = isToCreateTasks && i == 1 && (!isThreeTierProj || udaSet != 0)
					&& !cellValue.equalsIgnoreCase("10101010");
			// for wrong excel file to update tasks
			boolean wrongCSVtoUpdate = udaSet != 0 && !isToCreateTasks && i == 1 && !cellValue.equalsIgnoreCase("1000");

			// Column 1 must hold the marker "10101010" when creating tasks, except in a three-tier
			// project with udaSet 0. It must hold "1000" when updating with a non-zero udaSet.
			// Otherwise the file is rejected as unreadable.
			if (wrongCSVtoCreate || wrongCSVtoUpdate) {
				ValidationException ve = new ValidationException();
				ve.addMessage("msg.validation.read_excel_file_fails");
				throw ve;
			}

			try {
				// Text that is not a number keeps refNumber from the previous column and does not
				// stop parsing.
				refNumber = Float.parseFloat(cellValue);
			} catch (NumberFormatException e) {
				if (_cat.isDebugEnabled()) {
					_cat.debug("parse sn failed! {}, this can be harmless.", e.getMessage());
				}
			}
			SNArray[i] = refNumber;
		}

		// Runs only after every column has a reference number.
		checkRequiredSdaAndUdaAttrs(SNArray);
	}

	/**
	 * Builds the reference numbers of all required attributes for this udaSet and reports each one
	 * that is absent from the SN row. The messages are sorted by reference number because the map
	 * is a TreeMap. All of them are thrown together.
	 */
	private void checkRequiredSdaAndUdaAttrs(float[] snArray) throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();
		List<Float> SNList = new ArrayList<>();

		for (float v : snArray) {
			SNList.add(v);
		}

		//Use TreeMap, so missing attribute Refno will sort in ASC
		Map<Float, String> refNoToNameMap = new TreeMap<>();

		// check required sda
		for (ProjAttributeDef def : projectIF.getProjAttribute(companyKey, projObjKey).getSdaOrder(udaSet)) {
			if (def.isRequired()) {
				//sda ref numbers are offset by 10000
				int refNo = def.getRefNo() + 10000;
				refNoToNameMap.put((float) refNo, def.getName());
			}
		}

		// check required uda
		for (ProjAttributeDef def : projectIF.getProjAttribute(companyKey, projObjKey).getUdaOrder(udaSet)) {
			if (def.isRequired()) {
				int refNo = def.getRefNo();
				refNoToNameMap.put((float) refNo, def.getName());
			}
		}

		for (Float refNo : refNoToNameMap.keySet()) {
			// SNList holds boxed floats, so the match is Float.equals. A URL part stored as 7.1
			// does not count as 7.0.
			if (!SNList.contains(refNo)) {
				ve.addMessageWithArgs("msg.validation.not.contain.required.attribute", refNo, refNoToNameMap.get(refNo));
			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Maps each reference number to a field name. 10101010 and 1000 both give wbs_code and set
	 * hasWBSCode or hasTaskID. 1001 to 9999 index the AppConstants table at n-1000. 10000 and
	 * above give "sda" plus n-10000, and anything lower gives "uda" plus n. For example, 1003
	 * gives table[3], 10002 gives sda2 and 7 gives uda7.
	 */
	private void genColumnNameArray(int columnNumber) {
		int intRefNumber = -1;
		float floatRefNumber = -1;
		boolean isUrlTypeAttribute = false;
		String urlTypeAttributeIndex = "";
		String columnName = "";

		ColumnNameArray = new String[columnNumber];

		for (int i = 0; i < columnNumber; i++) {
			floatRefNumber = SNArray[i];
			intRefNumber = (int) floatRefNumber;

			//for url type attribute
			if (("" + floatRefNumber).matches(URL_TYPE_ATTR_SN_PATTERN)) {
				isUrlTypeAttribute = true;
				urlTypeAttributeIndex = ("" + floatRefNumber).replaceAll("[0-9]*\\.", "");
				urlTypeAttributeIndex = urlTypeAttributeIndex.replace('1', '0');
				urlTypeAttributeIndex = urlTypeAttributeIndex.replace('2', '1');
			} else {
				isUrlTypeAttribute = false;
				urlTypeAttributeIndex = "";
			}

			// Checked before the 10000-and-above branch, so this marker never becomes an sda name.
			if (intRefNumber == 10101010) {
				columnName = CONST_WBS_CODE;
				hasWBSCode = true;
			} else if (intRefNumber == 1000) {
				columnName = CONST_WBS_CODE;
				hasTaskID = true;
			} else if (intRefNumber >= 1000 && intRefNumber < 10000) {
				columnName = AppConstants.getDefaultTaskBiaFormSettingName[intRefNumber - 1000];
			} else if (intRefNumber >= 10000) {
				columnName = "sda" + (intRefNumber - 10000);
			} else {
				columnName = "uda" + intRefNumber;
			}

			if (isUrlTypeAttribute) {
				columnName = columnName + "_" + urlTypeAttributeIndex;
			}

			ColumnNameArray[i] = columnName;
		}
	}

	/**
	 * Works in two passes. The first collects the sheet indices of non-empty rows. The second
	 * copies the first columnsCount cells of each such row as text, packing them into consecutive
	 * dataArray rows. A file with no data rows left is rejected as empty.
	 */
	private void genDataArray(Sheet sheet, int rowNumberOfFirstDataRow, int rowNumberOfLastDataRow, int columnsCount) throws ValidationException {

		List<Integer> nonEmptyRowsList = new ArrayList<>();
		int rowCounter = 0;

		for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
			Row dataRow = sheet.getRow(row);
			if (!isEmptyRow(dataRow, columnsCount)) {
				nonEmptyRowsList.add(row);
			}
		}

		if (_cat.isDebugEnabled()) {
			_cat.debug("how many non-empty rows? {}", nonEmptyRowsList.size());
		}

		if (nonEmptyRowsList.isEmpty()) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.empty_excel_file");
			throw ve;
		}

		dataArray = new String[nonEmptyRowsList.size()][columnsCount];

		for (int row : nonEmptyRowsList) {
			Row dataRow = sheet.getRow(row);

			for (int column = 0; column < columnsCount; column++) {
				Cell dataCell = dataRow.getCell(column);
				dataArray[rowCounter][column] = getCellStringValue(dataCell);
			}

			rowCounter++;
		}
	}

	/**
	 * A null row is empty. Otherwise the row is non-empty as soon as one of its first columnNumber
	 * cells formats to non-empty text. Formula, boolean and blank cells format to "", so a row
	 * holding only those counts as empty.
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
			if (!cellValue.isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans from the top and returns the first row whose column-A text matches the SN pattern. It
	 * stops with -1 at the first missing row. A numeric column-A cell throws
	 * IllegalStateException, which init handles.
	 */
	private int findRowNumberOFSNRow(Sheet sheet) throws IllegalStateException {
		for (int rowNumber = 0; rowNumber < sheet.getLastRowNum(); rowNumber++) {
			Row row = sheet.getRow(rowNumber);

			if (row == null) {
				break;
			}
			//match the first column against the SN pattern
			if (row.getCell(0) != null && row.getCell(0).getStringCellValue().matches(AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
				if (_cat.isDebugEnabled()) {
					_cat.debug("SN row found at row " + rowNumber);
				}
				return rowNumber;
			}
		}

		return -1;
	}

	private int getColumnsCount(Row SNRow) {
		// getLastCellNum is one past the last cell index. With cells B through F, 6 - 1 gives 5.
		int columnsCount = SNRow.getLastCellNum() - SNRow.getFirstCellNum();

		if (_cat.isDebugEnabled()) {
			_cat.debug("total column number= " + columnsCount);
		}

		return columnsCount;
	}

	/**
	 * Turns any cell into the text stored in dataArray. Null and non-numeric, non-string cells
	 * give "".
	 */
	private String getCellStringValue(Cell cell) {
		if (cell == null) {
			return "";
		}

		switch (cell.getCellType()) {
			case NUMERIC:
				if (DateUtil.isCellDateFormatted(cell)) {
					// Date-formatted numeric cells are rendered with CtuUtil.formatDate rather
					// than as their raw numeric value.
					return CtuUtil.formatDate(cell.getDateCellValue());
				} else {
					// The default-locale NumberFormat groups digits and keeps at most three
					// fraction digits. For example, under an English locale 1234.5678 becomes
					// "1,234.568".
					return NumberFormat.getInstance().format(cell.getNumericCellValue());
				}
			case STRING:
				return cell.getRichStringCellValue().getString();
			default:
				return "";
		}
	}

	/**
	 * A blank identifier adds nothing. Five digits are looked up as a task ID and other dotted
	 * codes as WBS codes. Anything else adds a row-numbered "task does not exist" message to ve.
	 */
	private void addTargetObjectInfoInFS(FormSetting fs, ValidationException ve, String taskIdentifier, int rowNumber)
			throws ServerException {

		if (taskIdentifier == null || taskIdentifier.isEmpty()) {
			return;
		} else if (taskIdentifier.matches(TASK_ID_PATTERN)) {
			// find task key by task id
			addTaskObjKeyInFSByTaskID(fs, taskIdentifier, rowNumber, ve);
		} else if (taskIdentifier.matches(WBS_CODE_PATTERN)) {
			// find task key by wbs code
			addTaskObjKeyInFSByWBSCode(fs, taskIdentifier, rowNumber, ve);
		} else {
			// The row is reported one-based on the sheet. For example, with the first data row at
			// 5, dataArray row 0 is reported as 6.
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + rowNumber + 1);
			ve.addMessageWithArgs("msg.validation.update_fail_task_seq_not_exist", taskIdentifier);
		}
	}

	private void addTaskObjKeyInFSByTaskID(FormSetting fs, String taskID, int rowNumber, ValidationException ve) throws ServerException {
		// A key of 0 or less means no task was found for this ID.
		int taskObjKey = taskIF.getTaskKey(companyKey, projObjKey, taskID);

		if (_cat.isDebugEnabled()) {
			_cat.debug("find task key({}) by task id: {}", taskObjKey, taskID);
		}

		if (taskObjKey > 0) {
			// The task key is added as "task_obj_key_<row>", next to the row's column values.
			fs.put(CONST_TASK_OBJ_KEY + "_" + rowNumber, "" + taskObjKey);
		} else {
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + rowNumber + 1);
			ve.addMessageWithArgs("msg.validation.update_fail_task_seq_not_exist", taskID);
		}
	}

	private void addTaskObjKeyInFSByWBSCode(FormSetting fs, String wbsCode, int rowNumber, ValidationException ve) throws ServerException {

		Project proj = getProject(companyKey, projObjKey);

		if (proj == null) {
			throw new ServerException("project not found ! " + projObjKey);
		}

		// The code is trimmed before lookup. The project comes from the getProject cache, so every
		// row reuses one project.
		int taskObjKey = proj.getObjKeyByWBSCode(wbsCode.trim());

		if (taskObjKey > 0) {
			fs.put(CONST_TASK_OBJ_KEY + "_" + rowNumber, "" + taskObjKey);
		} else {
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + rowNumber + 1);
			ve.addMessageWithArgs("msg.validation.update_fail_task_seq_not_exist", wbsCode);
		}
	}

	/**
	 * The code "0" selects the project itself with type 1. Otherwise the code is looked up. A
	 * matching key gets type 1 when it is the project key, or its type from objIF when it is
	 * positive. For a key that is not found, the type stays -1.
	 */
	private void addParentInfoInFSForUdaSet23467(FormSetting fs, String wbsCode, int rowNumber) throws ServerException {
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

		fs.put(CONST_PARENT_OBJ_KEY + "_" + rowNumber, "" + parentObjKey);
		fs.put(CONST_PARENT_OBJ_TYPE + "_" + rowNumber, "" + parentObjType);

	}

	// use WBS Code to find parent when UdaSet is 0
	private void addParentInfoInFSForUdaSet0(FormSetting fs, String wbsCode, int rowNumber) throws ServerException {
		int parentObjKey = -1;
		int parentObjType = -1;
		String parentWBSCode = "";

		Project proj = getProject(companyKey, projObjKey);

		if (proj == null) {
			throw new ServerException("project not found ! " + projObjKey);
		}

		if (wbsCode.indexOf(".") <= 0) {
			// proj.getProjObjKey is used here, unlike the other parent lookup, which uses the
			// constructor's projObjKey.
			parentObjKey = proj.getProjObjKey();
			parentObjType = 1;
		} else {
			parentWBSCode = wbsCode.substring(0, wbsCode.lastIndexOf("."));
			parentObjKey = proj.getObjKeyByWBSCode(parentWBSCode.trim());
			parentObjType = (proj.getProjBase().isTwoTier() ? 3 : 2);
		}

		if (_cat.isDebugEnabled()) {
			_cat.debug("wbs code, parentObjKey= {}, {}", wbsCode, parentObjKey);
		}

		fs.put(CONST_PARENT_OBJ_KEY + "_" + rowNumber, "" + parentObjKey);
		fs.put(CONST_PARENT_OBJ_TYPE + "_" + rowNumber, "" + parentObjType);

	}

	/**
	 * Filled on first use. A null lookup result is not stored, so the next call fetches again.
	 */
	private Company cachedCompany;
	private Project cachedProject;
	// note: company obs assuming not changed during batch process
	private CompanyOBS companyOBS;

	private Company getCompany(int companyKey) throws ServerException {
		if (cachedCompany != null) {
			return cachedCompany;
		}
		Company comp = companyIF.findCompany(companyKey);
		cachedCompany = comp;
		return comp;
	}

	/**
	 * A non-negative spProjVersion selects the versioned project lookup.
	 */
	private Project getProject(int companyKey, int projObjKey) throws ServerException {
		// note: current project assuming not changed during process
		if (cachedProject != null) {
			return cachedProject;
		}

		Project proj = null;
		Company comp = getCompany(companyKey);

		if (spProjVersion >= 0) {// get sp proj
			proj = projectIF.getProject(comp, projObjKey, Integer.valueOf(spProjVersion));
		} else {//get normal proj
			proj = projectIF.getProject(comp, projObjKey);
		}

		cachedProject = proj;
		return proj;
	}

	/**
	 * Not cached, unlike the company and the project. Each call goes to topicIF.
	 */
	private Topic getTopic(int companyKey, int topicObjKey) throws ServerException {
		Topic topic = null;
		Company comp = getCompany(companyKey);
		topic = topicIF.getTopic(comp, topicObjKey);
		return topic;
	}

	/**
	 * Runs in three phases. First, each column-1 code must be well formed: when updating it must
	 * exist and not be archived, and when creating it must not exist, even archived. Those errors
	 * are thrown at once. Second, each dotted code needs its parent, either live in the project or
	 * present in the file. Third, the numbering must have no gaps. The second and third phases
	 * throw their messages together at the end.
	 */
	private void checkWBSCodeExistenceForUdaSet0() throws ServerException, ValidationException {
		String wbsCode = "";
		String parentWbsCode = "";
		List<String> wbsCodesInExcel = new ArrayList<>();
		ValidationException ve = new ValidationException();
		boolean isToUpdateTasks = !isToCreateTasks;
		Project proj = getProject(companyKey, projObjKey);

		for (int row = 0; row < dataArray.length; row++) {
			// Column 1 is taken to be the WBS column; genSNArray has already checked its marker.
			wbsCode = dataArray[row][1];

			if (!wbsCode.matches(WBS_CODE_PATTERN)) {
				ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + row + 1);
				if (wbsCode.isEmpty()) {
					ve.addMessage("msg.validation.level_number_is_empty");
				} else {
					ve.addMessageWithArgs("msg.validation.level_number_not_complete", wbsCode);
				}
			} else if (isToUpdateTasks && !checkWBSCodeExistence(wbsCode, proj, true)) {
				//for updating tasks, wbs code does not exist
				ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + row + 1);
				ve.addMessageWithArgs("msg.validation.update_fail_task_seq_not_exist", wbsCode);
			} else if (isToCreateTasks && checkWBSCodeExistence(wbsCode, proj, false)) {
				//for creating tasks, wbs code exists already (archived ones included)
				ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + row + 1);
				ve.addMessageWithArgs("msg.validation.create_fail_number_task_exist", wbsCode);
			} else {
				wbsCodesInExcel.add(wbsCode);
			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}

		//for creating tasks,wbs code, check parent numbers
		for (int i = 0; i < wbsCodesInExcel.size(); i++) {
			wbsCode = wbsCodesInExcel.get(i);
			// For example, "3.2" needs "3" to be either live in the project or one of the valid
			// codes in this file.
			if (wbsCode.indexOf(".") > 0) {//create tasks, parent wbs code not in the input area and also not exists
				parentWbsCode = wbsCode.substring(0, wbsCode.lastIndexOf("."));
				if (!checkWBSCodeExistence(parentWbsCode, proj, true) && !wbsCodesInExcel.contains(parentWbsCode)) {
					ve.addMessageWithArgs("msg.validation.create_task_parent_not_exist", wbsCode);
				}
			}
		}

		//collect wbs codes of the excel and sort them
		List<String> s = new ArrayList<>();
		// Maps each code to its dataArray row so that messages can name the sheet row. A repeated
		// code keeps its last row.
		Map<String, Integer> noKeyMap = new HashMap<>();

		for (int row = 0; row < dataArray.length; row++) {
			s.add(dataArray[row][1]);
			noKeyMap.put(dataArray[row][1], row);
		}

		// Sorts the codes as plain strings and then by their top-level number; List.sort is
		// stable. For example, ["10","2.1","2","1.3"] becomes ["1.3","10","2","2.1"] and then
		// ["1.3","2","2.1","10"].
		Collections.sort(s);// in ascending order

		//then stable sort by the top level number
		s.sort((s1, s2) -> {
			String[] array1 = s1.split("\\.");
			if (array1.length > 0) {
				s1 = array1[0];
			}
			String[] array2 = s2.split("\\.");
			if (array2.length > 0) {
				s2 = array2[0];
			}

			// Every code here has already matched WBS_CODE_PATTERN, or phase one would have
			// thrown, so the first segment is all digits.
			int val1 = Integer.parseInt(s1);
			int val2 = Integer.parseInt(s2);
			return Integer.compare(val1, val2);
		});

		//Judge whether all numbers are continuous or not
		int lastInteger = 1;
		boolean hasChecked = false;


		for (int i = 0; i < s.size(); i++) {
			if (!s.get(i).contains(".")) {//top level number
				int value = Integer.parseInt(s.get(i));
				int lastValue = value - 1;

				boolean correctNumber = true;

				// numbers of const task and main task can begin with 0 or 1
				if (value == 0 || value == 1) {
					continue;
				}

				// A predecessor counts even when archived. Only the project is checked here, not
				// the file.
				if (!checkWBSCodeExistence(String.valueOf(lastValue), proj, false)) {
					//previous wbs code number does not exist
					correctNumber = false;
				}

				// A gap is reported only when the project lacks n-1 and the file's previous
				// top-level code is not n-1. For example, new codes 1, 2, 3 pass, while 1 and 3
				// fail at 3 because 2 exists nowhere.
				if (!correctNumber && lastInteger + 1 != value) {
					if (_cat.isDebugEnabled()) {
						_cat.debug("wrong number type 1: {} not exist", lastValue);
					}

					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + noKeyMap.get(s.get(i)) + 1);
					ve.addMessageWithArgs("msg.validation.create_task_no", s.get(i));

				}

				lastInteger = value;
			} else {//nested number such as 1.2.3
				// For a nested code, the number of dots is compared with the next sorted code to
				// choose a branch. All three branches make the same check, so every nested code is
				// checked. A last segment n greater than 1 needs the sibling with segment n-1, in
				// the project or in the file.
				String no = s.get(i);
				String nextNo = "";
				if (i + 1 < s.size()) {
					nextNo = s.get(i + 1);
				}
				int nowPoint = 0;
				int nextPoint = 0;

				//Count the dots of the current and the next number
				for (int j = 0; j < s.get(i).length(); j++) {
					if (no.charAt(j) == '.') {
						nowPoint++;
					}
				}
				//-1 marks the last item
				if (i + 1 < s.size()) {
					for (int j = 0; j < s.get(i + 1).length(); j++) {
						if (nextNo.charAt(j) == '.') {
							nextPoint++;
						}
					}
				} else {
					// -1 marks that there is no next code, which sends this code to the last-item
					// branch.
					nextPoint = -1;
				}


				// At the same level
				if (nowPoint == nextPoint && nowPoint >= 0 && s.get(i).contains(".")) {
					//Carry out the following operations
					String taskNo = no;

					String nowTaskNo = no;
					String[] nowTaskNoArr = nowTaskNo.split("\\.");//split input array
					no = no.substring(no.lastIndexOf(".") + 1);
					nextNo = nextNo.substring(nextNo.lastIndexOf(".") + 1);

					int nowValue = Integer.parseInt(no);

					//the first number of a level needs no predecessor
					if (nowValue != 0 && nowValue != 1) {
						nowValue = nowValue - 1;

						StringBuilder lastValue = new StringBuilder();
						// Rebuilds the sibling code. For example, "3.1.5" becomes "3.1." with 4
						// appended, giving "3.1.4".
						for (int k = 0; k < nowTaskNoArr.length - 1; k++) {
							lastValue.append(nowTaskNoArr[k]).append(".");
						}
						lastValue.append(nowValue);

						//Go back to the database and see if there are any saved values
						if (checkWBSCodeExistence(lastValue.toString(), proj, false)) {
							if (_cat.isDebugEnabled()) {
								_cat.debug("the value: {} has in DB", lastValue);
							}
						} else if (noKeyMap.containsKey(lastValue.toString())) {
							//found in the excel
							if (_cat.isDebugEnabled()) {
								_cat.debug("the value: {} has in excel", lastValue);
							}
						} else {//previous number is neither in DB nor in excel
							// The row comes from noKeyMap, so the message names the sheet row of
							// the code being checked.
							ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + noKeyMap.get(taskNo) + 1);
							ve.addMessageWithArgs("msg.validation.create_task_no", taskNo);
							if (_cat.isDebugEnabled()) {
								_cat.debug("wrong number type 2: {} not exist", lastValue);
							}
						}
					}
					hasChecked = true;
				} else if (nextPoint == -1 && no.contains(".")) {//Consider the last item
					String[] nowTaskNoArr = no.split("\\.");//split input array
					String taskNo = no;
					no = no.substring(no.lastIndexOf(".") + 1);

					int nowValue = Integer.parseInt(no);

					//the first number of a level needs no predecessor
					if (nowValue != 0 && nowValue != 1) {
						nowValue = nowValue - 1;

						StringBuilder lastValue = new StringBuilder();
						for (int k = 0; k < nowTaskNoArr.length - 1; k++) {
							lastValue.append(nowTaskNoArr[k]).append(".");
						}
						lastValue.append(nowValue);

						//Go back to the database and see if there are any saved values
						if (checkWBSCodeExistence(lastValue.toString(), proj, false)) {
							if (_cat.isDebugEnabled()) {
								_cat.debug("the value: {} has in DB", lastValue);
							}
						} else if (noKeyMap.containsKey(lastValue.toString())) {
							//found in the excel
							if (_cat.isDebugEnabled()) {
								_cat.debug("the value: {} has in excel", lastValue);
							}
						} else {//previous number is neither in DB nor in excel
							ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + noKeyMap.get(taskNo) + 1);
							ve.addMessageWithArgs("msg.validation.create_task_no", taskNo);

							if (_cat.isDebugEnabled()) {
								_cat.debug("wrong number type 3: {} not exist", lastValue);
							}
						}
					}
					hasChecked = true;
				} else {
					if (nextPoint != nowPoint) {
						//Carry out the following operations
						String taskNo = no;

						String nowTaskNo = no;
						String[] nowTaskNoArr = nowTaskNo.split("\\.");//split input array
						no = no.substring(no.lastIndexOf(".") + 1);
						nextNo = nextNo.substring(nextNo.lastIndexOf(".") + 1);

						int nowValue = Integer.parseInt(no);

						//the first number of a level needs no predecessor
						if (nowValue != 0 && nowValue != 1) {
							nowValue = nowValue - 1;

							StringBuilder lastValue = new StringBuilder();
							for (int k = 0; k < nowTaskNoArr.length - 1; k++) {
								lastValue.append(nowTaskNoArr[k]).append(".");
							}
							lastValue.append(nowValue);

							//Go back to the database and see if there are any saved values
							if (checkWBSCodeExistence(lastValue.toString(), proj, false)) {
								if (_cat.isDebugEnabled()) {
									_cat.debug("the value: {} has in DB", lastValue);
								}
							} else if (noKeyMap.containsKey(lastValue.toString())) {
								//found in the excel
								if (_cat.isDebugEnabled()) {
									_cat.debug("the value: {} has in excel", lastValue);
								}
							} else {//previous number is neither in DB nor in excel
								ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + noKeyMap.get(taskNo) + 1);
								ve.addMessageWithArgs("msg.validation.create_task_no", taskNo);
								if (_cat.isDebugEnabled()) {
									_cat.debug("wrong number type 4: {} not exist", lastValue);
								}
							}
						}
					}
					_cat.debug("not same level.");
				}

				if (nowPoint != nextPoint) {
					hasChecked = false;
				}
				nowPoint = 0;
				nextPoint = 0;
			}
		}


		// Throws together the parent messages from phase two and the numbering messages from phase
		// three.
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Each column-1 code here names the parent of a new task. It must be well formed and must be
	 * "0" or an existing code; a code that is not found is reported with its row, and that row
	 * gets no further checks. The parent must also not be archived. Types 1, 2 and 3 are checked
	 * against whether udaSet is allowed on the project, topic or task level, matching their
	 * message keys.
	 */
	private void checkWBSCodeExistenceForUdaSet23467() throws ServerException, ValidationException {
		String wbsCode = "";
		int objType = 0;
		ValidationException ve = new ValidationException();
		Project proj = getProject(companyKey, projObjKey);

		for (int row = 0; row < dataArray.length; row++) {
			wbsCode = dataArray[row][1];

			if (!wbsCode.matches(WBS_CODE_PATTERN)) {
				ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + row + 1);
				if (wbsCode.isEmpty()) {
					ve.addMessage("msg.validation.level_number_is_empty");
				} else {
					ve.addMessageWithArgs("msg.validation.level_number_not_complete", wbsCode);
				}
			} else {

				if (wbsCode.equals("0")) {
					objType = 1;
				} else {
					int objKey = proj.getObjKeyByWBSCode(wbsCode);

					// -1 from getObjKeyByWBSCode means the code is not in the project.
					if (objKey == -1) {
						ve.addMessageWithArgs("msg.validation.level_number_not_exist", rowNumberOfFirstDataRow + row + 1, wbsCode);
						continue;
					}

					objType = objIF.getObjType(companyKey, objKey);
				}


				// Per-row messages are gathered here first, so that a single row header can be
				// placed in front of them.
				ValidationException tmpVe = new ValidationException();

				if (!checkWBSCodeExistence(wbsCode, proj, true)) {
					tmpVe.addMessageWithArgs("msg.validation.create_task_parent_not_exist", wbsCode);
				}

				//check whether parent type's Uda Set is valid
				if (objType == 1 && !proj.getProjBase().isUdaSetValidOnProjLevel(udaSet)) {
					tmpVe.addMessageWithArgs("msg.validation.task_can_not_create_on_project", wbsCode);
				}

				if (objType == 2 && !proj.getProjBase().isUdaSetValidOnTopicLevel(udaSet)) {
					tmpVe.addMessageWithArgs("msg.validation.task_can_not_create_on_topic", wbsCode);
				}

				if (objType == 3 && !proj.getProjBase().isUdaSetValidOnTaskLevel(udaSet)) {
					tmpVe.addMessageWithArgs("msg.validation.task_can_not_create_on_task", wbsCode);
				}

				// if check parent fail, add message to ve which is root exception
				if (tmpVe.hasMessage()) {
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + row + 1);
					ve.addMessages(tmpVe.getMessages());
				}

			}
		}

		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * "0" stands for the project and always exists. Otherwise the node must exist, and when
	 * isIgnoreArchived is true it must also not be archived. For example, an archived node gives
	 * false with true and true with false.
	 */
	private boolean checkWBSCodeExistence(String wbsCode, Project proj, boolean isIgnoreArchived) {
		if (wbsCode.equals("0")) {
			return true;
		}
		// wbs code not exists when null, or is archived
		WorkPackage nodeObj = proj.getObjByWBSCode(wbsCode);
		return nodeObj != null && (!isIgnoreArchived || !nodeObj.isArchived());
	}

	/**
	 * Trims the ID before lookup. A blank ID, or no OBS, gives 0. An unknown ID or a group adds
	 * its row and ID to the shared ve and throws that ve at once, so it also carries messages from
	 * earlier rows of generateFormSetting.
	 */
	private int getUserKey(String userID, int row, ValidationException ve) throws ValidationException {
		if (companyOBS == null || userID == null || (userID = userID.trim()).isEmpty()) {
			return 0;
		}

		UserBrief user = companyOBS.getUserByUserID(userID);

		if (user == null || user.isGroup()) {
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNumberOfFirstDataRow + row + 1);
			ve.addMessageWithArgs("msg.validation.is_inactive_human", userID);
			throw ve;
		}

		return user.getUserKey();
	}

}
