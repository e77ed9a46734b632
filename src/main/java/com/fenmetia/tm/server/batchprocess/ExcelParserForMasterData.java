package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBia;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Reads the first sheet of a master-data Excel file for one work sheet into SN values, column
 * names and one map per non-empty data row; validation problems go into the shared ve, which is
 * thrown on fatal ones.
 */
public class ExcelParserForMasterData {
    private Logger _cat = LoggerFactory.getLogger(getClass());

    private ApplicationContext ctx = AppUtil.getApplicationContext();
    private CompanyIF companyIF = ctx.getBean(CompanyIF.class);
    private WorkSheetIF workSheetIF = ctx.getBean(WorkSheetIF.class);
    private MasterDataIF masterDataIF = ctx.getBean(MasterDataIF.class);
    private ResourceIF resourceIF = ctx.getBean(ResourceIF.class);
    private ObjIF objIF = ctx.getBean(ObjIF.class);

    private final WorkSheet workSheet;
    private final User user;
    private int companyKey;
    private int udaSet;

    /**
     * Both stay -1 until init() succeeds; the first data row is always two rows below the SN row.
     */
    private int rowNumberOfFirstDataRow = -1;
    private int rowNumberOfLastDataRow = -1;
    private File excelFile;
    private float[] SNArray;
    private String[] ColumnNameArray;
    private String[][] dataArray;


    /**
     * One map per non-empty data row, keyed by the SN as a float string such as "12.0", "12.1" or
     * "40001.0".
     */
    List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    private boolean hasMasterDataID = false;
    private boolean isCreate = false;

    // variables for internal use
    private static final String CONST_WBS_CODE = "wbs_code";
    private static final String CONST_MASTERDATA_OBJ_KEY = "masterdata_obj_key";
    private static final String CONST_MASTERDATA_OWNER_KEY = "masterdata_owner_key";
    /**
     * Matches url attribute column heads such as "12_0" (text) and "12_1" (url).
     */
    private static final String URL_TYPE_ATTR_PATTERN = "[0-9]*_[01]";
    /**
     * Matches the float text of converted url SNs, e.g. "12.1" or "12.2"; "12.0" does not match.
     */
    private static final String URL_TYPE_ATTR_SN_PATTERN = "[0-9]*\\.[12]";
    private static final String WBS_CODE_PATTERN = "([0-9]+\\.)*[0-9]+$";
    private static final String MASTERDATA_ID_PATERN = "[0-9]{5}";

    private Company cachedCompany;
    private Project cachedProject;

    private CompanyOBS companyOBS;
    private final ValidationException ve;

    public float[] getSNArray() {
        return SNArray;
    }

    public String[] getColumnNameArray() {
        return ColumnNameArray;
    }

    public String[][] getDataArray() {
        return dataArray;
    }

    public List<HashMap<String, String>> getDataList() {
        return dataList;
    }

    public int getRowNumberOfFirstDataRow() {
        return rowNumberOfFirstDataRow;
    }

    public int getRowNumberOfLastDataRow() {
        return rowNumberOfLastDataRow;
    }

    /**
     * <pre>
     * initialize this class via excel file given by <code>file</code> and so on.
     * </pre>
     *
     * @param companyKey companyKey of company which sents this work sheet
     * @param workSheet  work sheet the master data belongs to
     * @param user       user whose language is used for attribute names
     * @param isCreate   whether the file is used to create master data
     * @param file       excel file to read
     * @param ve         collects the validation messages
     */
    public ExcelParserForMasterData(int companyKey, WorkSheet workSheet, User user, boolean isCreate, File file,
                                    ValidationException ve)
            throws ValidationException, ServerException {
        this.excelFile = file;
        this.workSheet = workSheet;
        this.user = user;
        this.companyKey = companyKey;
        // udaSet is fixed at 17, so the column-1 check in genSNArray never applies here; it also
        // selects the attribute order used by checkRequiredUdaAttrs.
        this.udaSet = 17;
        this.isCreate = isCreate;
        this.ve = ve;
        init();
    }

    /**
     * <pre>
     * initialize this class via excel file given by <code>excelFile</code> and so on.
     * </pre>
     *
     * @throws ValidationException
     * @throws ServerException
     */
    private void init() throws ValidationException, ServerException {
        int rowNumberOfSNRow = 0;
        int rowNumberOfColumnNameRow = 0;
        int columnNumber = 0;
        Workbook book = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this.excelFile);
            book = WorkbookFactory.create(fis);
        } catch (final FileNotFoundException fnf) {
            _cat.warn("Invalid file path ");
            ve.addMessage("Invalid file path ");
            throw (ve);
        } catch (final OldExcelFormatException oee) {
            _cat.warn("old version excel file found ! " + oee);
            ve.addMessage("msg.validation.old_version_excel_file");
            throw (ve);
        } catch (final IOException ioe) {
            _cat.warn("init ExcelParser failed! " + ioe);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw (ve);
        } finally {
            IOUtils.closeQuietly(fis);
        }

        // Access the first Sheet at excel file.
        final Sheet sheet = book.getSheetAt(0);

        // Find row number of SN(hidden uda_key) row.
        try {
            // getStringCellValue throws IllegalStateException when a first cell is numeric, so
            // such a sheet is reported as unreadable.
            rowNumberOfSNRow = this.findRowNumberOFSNRow(sheet);
        } catch (final IllegalStateException ise) {
            _cat.warn("read excel file failed! " + ise);
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw (ve);
        }
        // Layout rule: column names directly follow the SN row and data directly follows the
        // names, e.g. SN at row 2, names at 3, data from 4.
        rowNumberOfColumnNameRow = rowNumberOfSNRow + 1;
        this.rowNumberOfFirstDataRow = rowNumberOfColumnNameRow + 1;

        // Find row number of the Last Row(the last data row is not always the
        // last row because they can be inserted by user).
        this.rowNumberOfLastDataRow = sheet.getLastRowNum();

        // An SN row at index 0 is rejected as well as a missing one (-1), so the SN row must have
        // at least one row above it.
        if (rowNumberOfSNRow <= 0 || rowNumberOfColumnNameRow <= 0 || this.rowNumberOfFirstDataRow <= 0
                || rowNumberOfLastDataRow <= 0) {
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw (ve);
        }
        // Get the total column number of this sheet.
        columnNumber = this.getColumnNumber(sheet.getRow(rowNumberOfSNRow));
        if (columnNumber <= 0) {
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw ve;
        }

        // Generate a float array based on row with SN. SN variable is :
        // 1.uda_key for normal uda
        // 2.uda_key.1 for url attribute text box
        // 3.uda_key.2 for url attribute url box
        this.genSNArray(sheet, rowNumberOfSNRow, columnNumber);

        // Generate a string array based on row with SN.
        this.genColumnNameArray(columnNumber);

        // Collect the data of the non-empty rows between
        // rowNumberOfFirstDataRow and rowNumberOfLastDataRow.
        this.genDataArray(sheet, rowNumberOfFirstDataRow, rowNumberOfLastDataRow, columnNumber);
        companyOBS = resourceIF.getCompanyOBS(companyKey);
        _cat.debug("parsing Input excel end");

    }

    /**
     * <pre>
     * Generate a float array based on row with SN. <br>
     * float number varies : <p>
     * <ol>
     * <li>1.uda_key for normal uda</li>
     * <li>2.uda_key.1 for url attribute text box</li>
     * <li>3.uda_key.2 for url attribute url box</li>
     * </ol>
     * </p>
     * </pre>
     *
     * @param sheet
     * @param rowNumberOfSNRow
     * @param columnNumber
     */
    private void genSNArray(Sheet sheet, int rowNumberOfSNRow, int columnNumber)
            throws ValidationException, ServerException {
        float refNumber = -1.0f;
        this.SNArray = new float[columnNumber];
        final Row SNRow = sheet.getRow(rowNumberOfSNRow);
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
                ve.addMessage("msg.validation.read_excel_file_fails");
                throw ve;
            }
            // For normal non-url attribute, the SN is a number like 1,2,3,etc.
            // For url attribute X, the column heads are 'X_0' and 'X_1',
            // standing for text and url in url box of attribute X; they are
            // converted to 'X.1' and 'X.2'.
            if (cellValue.matches(URL_TYPE_ATTR_PATTERN)) {
                // "12_1" becomes "12.2" and "12_0" becomes "12.1"; the result contains no '_', so
                // the second replace cannot touch the first one's output.
                cellValue = cellValue.replaceAll("_1", ".2");
                cellValue = cellValue.replaceAll("_0", ".1");
            }
            boolean wrongCSVtoUpdate = udaSet != 17 &&
                    !isCreate && i == 1 && !cellValue.equalsIgnoreCase("40001");
            if (wrongCSVtoUpdate) {
                ve.addMessage("msg.validation.read_excel_file_fails");
                throw ve;
            }

            // On a parse failure refNumber keeps the previous column's value (-1 before any
            // number), so a non-numeric head repeats the prior SN; a null cell leaves 0.0.
            try {
                refNumber = Float.parseFloat(cellValue);
            } catch (final NumberFormatException e) {
                _cat.debug("parse sn failed ! " + e + " , this can be harmless.");
            }
            this.SNArray[i] = refNumber;
        }
        // Only adds messages; nothing here throws, so the caller must check ve.
        checkRequiredUdaAttrs(SNArray);
        _cat.debug("SN array: " + Arrays.toString(SNArray));
    }

    private void checkRequiredUdaAttrs(float[] snArray) throws ValidationException, ServerException {
        List<Float> SNList = new ArrayList<>();
        for (int i = 0; i < snArray.length; i++) {
            SNList.add(snArray[i]);
        }

        WorkSheetSetting workSheetSetting = workSheet.getWorkSheetSetting();
        WorkSheetAttribute workSheetAttribute = workSheet.getWorkSheetAttribute();
        HashMap<Integer, UdaDef> udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
        int keyIndex = workSheetAttribute.getMasterDataKeyIndex();

        // TreeMap keeps the missing-attribute messages in ascending ref number order.
        Map<Float, String> refNoToNameMap = new TreeMap<Float, String>();
        for (ProjAttributeDef def : workSheetAttribute.getUdaOrder(udaSet)) {
            int refNo = def.getRefNo();
            // && binds tighter than ||: required columns shown in the summary view, plus the
            // master data key column whatever its flags.
            if (def.isRequired() && def.isInSummaryView() || refNo == keyIndex) {
                UdaDef udaDef = udaDefHashMap.get(refNo);
                // url typed attributes are expected in their text column
                if (udaDef.getUdaType() == 9) {
                    refNoToNameMap.put(refNo + 0.1f, udaDef.getUdaName(user.getLanguage()));
                } else {
                    refNoToNameMap.put((float) refNo, udaDef.getUdaName(user.getLanguage()));
                }
            }
        }
        if (keyIndex == 40002) {
            refNoToNameMap.put(40002.0f, workSheetSetting.getBiaSummaryByLang(user));
        }

        for (Float refNo : refNoToNameMap.keySet()) {
            // contains uses Float.equals, so the SN parsed from the sheet must equal the expected
            // key exactly.
            if (!SNList.contains(refNo)) {
                ve.addMessageWithArgs("msg.validation.not.contain.required.attribute", refNo, refNoToNameMap.get(refNo));
            }
        }
    }

    /**
     * <pre>
     * Generate a string array based on row with SN. <br>
     * String ref number varies : <p>
     * <ol>
     * <li>1.uda_key for normal uda</li>
     * <li>2.uda_key.1 for url attribute text box</li>
     * <li>3.uda_key.2 for url attribute url box</li>
     * </ol>
     * </p>
     * and converted to the format : <p>
     * <ol>
     * <li>uda + uda_key for normal uda, the plain ref number for master data bia</li>
     * <li>.. + _0(title) / _1(url) for url attribute</li>
     * </ol>
     * Notice : SN = 40001, replaced with "wbs_code".
     * </p>
     * </pre>
     *
     * @param columnNumber
     */
    private void genColumnNameArray(int columnNumber) {
        int intRefNumber = -1;
        float floatRefNumber = -1;
        boolean isUrlTypeAttribute = false;
        String urlTypeAttributeIndex = "";
        String columnName = "";
        this.ColumnNameArray = new String[columnNumber];
        for (int i = 0; i < columnNumber; i++) {
            floatRefNumber = this.SNArray[i];
            // The cast truncates, e.g. 12.2 -> 12, so both url columns share the base ref number.
            intRefNumber = (int) floatRefNumber;

            if (("" + floatRefNumber).matches(URL_TYPE_ATTR_SN_PATTERN)) {
                isUrlTypeAttribute = true;
                // Keep only the digit after the point, then map 1 -> 0 before 2 -> 1; the other
                // order would turn both into 0. Example: 12.2 -> "2" -> "1" -> "uda12_1".
                urlTypeAttributeIndex = ("" + floatRefNumber).replaceAll("[0-9]*\\.", "");
                urlTypeAttributeIndex = urlTypeAttributeIndex.replace('1', '0');
                urlTypeAttributeIndex = urlTypeAttributeIndex.replace('2', '1');
            } else {
                isUrlTypeAttribute = false;
                urlTypeAttributeIndex = "";
            }

            // 40001 is the master data ID column; seeing it is what sets hasMasterDataID.
            if (intRefNumber == 40001) {
                columnName = CONST_WBS_CODE;
                hasMasterDataID = true;
            } else if (WorkSheetBia.isMasterDataBiaRefNo(intRefNumber)) {
                columnName = "" + intRefNumber;
            } else {
                columnName = "uda" + intRefNumber;
            }
            if (isUrlTypeAttribute) {
                columnName = columnName + "_" + urlTypeAttributeIndex;
            }
            this.ColumnNameArray[i] = columnName;
        }
        _cat.debug("Column Name Array: " + Arrays.toString(ColumnNameArray));
    }

    /**
     * <pre>
     * Collect the cell values of each non-empty row between <code>rowNumberOfFirstDataRow</code>
     * and <code>rowNumberOfLastDataRow</code> into a map keyed by SN, added to <code>dataList</code>.
     * </pre>
     *
     * @param sheet
     * @param rowNumberOfFirstDataRow
     * @param rowNumberOfLastDataRow
     * @param columnNumber
     */
    private void genDataArray(Sheet sheet, int rowNumberOfFirstDataRow, int rowNumberOfLastDataRow, int columnNumber)
            throws ValidationException {
        // How many non-empty rows at excel file ?
        int nonEmptyRows = 0;
        int rowCounter = 0;
        Row dataRow = null;
        Cell dataCell = null;
        // First pass only counts non-empty rows so an all-empty file is rejected before anything
        // is collected.
        for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
            dataRow = sheet.getRow(row);
            if (!this.isEmptyRow(dataRow, columnNumber))
                nonEmptyRows++;
        }

        _cat.debug("how many non-empty rows ? " + nonEmptyRows);

        if (nonEmptyRows <= 0) {
            ve.addMessage("msg.validation.empty_excel_file");
            throw ve;
        }

        this.dataArray = new String[nonEmptyRows][columnNumber];

        for (int row = rowNumberOfFirstDataRow; row <= rowNumberOfLastDataRow; row++) {
            dataRow = sheet.getRow(row);
            if (this.isEmptyRow(dataRow, columnNumber)) {
                continue;
            }
            HashMap<String, String> rowDataMap = new HashMap<String, String>();
            String cellValue;
            for (int column = 0; column < columnNumber; column++) {
                cellValue = "";
                dataCell = dataRow.getCell(column);
                if (dataCell != null) {
                    cellValue = this.getCellStringValue(dataCell);
                }
                // Columns with the same SN share one key, so the later column overwrites the
                // earlier value.
                rowDataMap.put("" + this.SNArray[column], cellValue);
            }
            dataList.add(rowDataMap);
        }
    }

    /**
     * <pre>
     * Check whether <code>dataRow</code> is empty, that is, all cell is empty string.
     * 1.dataRow is null==true
     * 2.dataRow isn't null 2.1 dataCell of all columns is null 2.2 dataCell of all columns ==""==true
     * </pre>
     *
     * @param dataRow
     * @param columnNumber
     * @return
     */
    private boolean isEmptyRow(Row dataRow, int columnNumber) {
        if (dataRow == null) {
            return true;
        }
        Cell dataCell = null;
        String cellValue = "";
        // cellValue is not reset per column, but it can only carry an empty value forward because
        // any non-empty value returns at once. Cells that are neither numeric nor string count as
        // empty.
        for (int column = 0; column < columnNumber; column++) {
            dataCell = dataRow.getCell(column);
            if (dataCell != null) {
                cellValue = this.getCellStringValue(dataCell);
            }
            if (!cellValue.isEmpty())
                return false;
        }
        return true;
    }

    /**
     * <pre>
     * Find out the row number of SN(Serial Number) row in excel file.
     * </pre>
     *
     * @return
     */
    private int findRowNumberOFSNRow(Sheet sheet) throws IllegalStateException {
        int rowNumber = 0;
        boolean SNRowFound = false;
        Row row = null;
        Cell firstCell = null;
        String firstCellStringValue = "";
        // Stops before getLastRowNum and at the first missing row, so an SN row on the last row or
        // below a blank row is not found and -1 is returned.
        for (; rowNumber < sheet.getLastRowNum(); rowNumber++) {
            row = sheet.getRow(rowNumber);
            if (row == null) {
                break;
            }
            // the SN row is recognized by its first cell
            firstCell = row.getCell(0);
            if (firstCell == null) {
                continue;
            }
            firstCellStringValue = firstCell.getStringCellValue();
            if (firstCellStringValue.matches(AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
                _cat.debug("SN row found at row " + rowNumber);
                SNRowFound = true;
                break;
            }
        }
        return SNRowFound ? rowNumber : -1;
    }

    /**
     * <pre>
     * Find out the column number of SN(Serial Number) row in excel file.
     * </pre>
     *
     * @param SNRow row of excel file
     * @return
     */
    private int getColumnNumber(Row SNRow) {
        int columnNumber = 0;
        columnNumber = SNRow.getLastCellNum() - SNRow.getFirstCellNum();
        _cat.debug("total column number= " + columnNumber);
        return columnNumber;
    }

    /**
     * <pre>
     * Get the string value of cell,which may be a double
     * </pre>
     *
     * @param cell
     * @return
     */
    private String getCellStringValue(Cell cell) {
        String cellStringValue = "";
        if (cell == null)
            return cellStringValue;

        CellType cellType = cell.getCellType();

        if (cellType == CellType.NUMERIC) {
            Double doubleObj = cell.getNumericCellValue();
            // "%f" gives six decimals and an all-zero fraction is dropped: 42.0 ->
            // "42.000000" -> "42", 3.5 stays "3.500000", 3.004 stays "3.004000".
            String strValue = String.format("%f", doubleObj.doubleValue());
            int removePosition = strValue.indexOf(".000000");
            if (removePosition != -1) {
                strValue = strValue.substring(0, removePosition);
            }
            cellStringValue = "" + strValue;
        } else if (cellType == CellType.STRING) {
            cellStringValue = cell.getRichStringCellValue().getString();
        } else {
            cellStringValue = "";
        }
        return cellStringValue;
    }


    /**
     * <pre>
     * This method is for adding the object key of the master data identified by
     *     <code>masterDataID</code> to result map. If no such master data exists,
     *     validation messages are added to <code>ve</code>.
     * </pre>
     *
     * @param result
     * @param ve
     * @param masterDataID
     * @param rowNumber
     * @throws ServerException
     */
    private void addTargetObjectInfo(HashMap<String, String> result, ValidationException ve,
                                     String masterDataID, int rowNumber) throws ServerException {
        if (masterDataID == null || masterDataID.equals(""))
            return;

        int masterDataObjKey = masterDataIF.getMasterDataObjKey(companyKey, workSheet.getWorkSheetObjKey(), masterDataID);
        if (masterDataObjKey > 0) {
            // Key is per data row, e.g. "masterdata_obj_key_0" for the first data row.
            result.put(CONST_MASTERDATA_OBJ_KEY + "_" + rowNumber, "" + masterDataObjKey);
        } else {
            // rowNumber is a zero-based data row index; adding the first data row index and 1
            // gives the row number shown in Excel, e.g. 3 + 0 + 1 = 4.
            ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
                    rowNumberOfFirstDataRow + rowNumber + 1);
            ve.addMessageWithArgs("msg.validation.update_fail_task_seq_not_exist", masterDataID);
        }
    }

    private int getUserKey(String userID, int row, ValidationException ve) throws ValidationException {
        // A blank or missing user ID, or no loaded company OBS, yields 0 without a message; the ID
        // is trimmed before lookup.
        if (companyOBS == null || userID == null || (userID = userID.trim()).length() <= 0)
            return 0;

        UserBrief user = companyOBS.getUserByUserID(userID);
        // Unknown IDs and groups are both reported as an inactive human and thrown at once, unlike
        // addTargetObjectInfo which only collects messages.
        if (user == null || user.isGroup()) {
            ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
                    rowNumberOfFirstDataRow + row + 1);
            ve.addMessageWithArgs("msg.validation.is_inactive_human", userID);
            throw ve;
        }
        return user.getUserKey();
    }
}
