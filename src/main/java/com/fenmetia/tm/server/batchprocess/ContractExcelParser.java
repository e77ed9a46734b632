/*
 * Parses a configured row range of the first sheet of a workbook into DailyReportContract objects
 * and matching FormSetting maps, checking the item numbering against the code rules from
 * DailyReportCodeRule. All work happens in the constructor. init opens the workbook, then
 * genDataArray sorts rows into empty rows, continuation ("cross") rows whose item text joins the
 * row above, and data rows, and copies the five configured columns into dataArray. It then
 * validates the numbering and derives each row's level, rule, full combination number and parent
 * id, using one path for numbers containing ".", "," or "-" and another for plain numbers. The
 * private arrays are filled step by step and later steps read earlier ones, so per-row errors are
 * gathered into a ValidationException and either all results are built or the messages are thrown.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.DailyReportCodeRule;
import com.fenmetia.tm.data.DailyReportContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.IntStream;

import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance parses one file once; results are read through getContracts and getFsMap after
 * construction.
 */
public class ContractExcelParser {

    private final File file;

    /**
     * Copied to each contract through setProjObjKey.
     */
    private final int objKey;

    /**
     * Copied to each contract through setCompanyKey.
     */
    private final int comKey;

    /**
     * Column letters such as "A" or "AC"; joined with a 1-based row number they form cell
     * references like "C7", and converted to zero-based indexes they drive the empty-row check.
     */
    private final String numberCol;
    private final String itemCol;
    private final String unitCol;
    private final String contractCol;
    private final String priceCol;

    /**
     * 1-based Excel row numbers, both inclusive: loops run over zero-based rows startNumber - 1 up
     * to endNumber - 1, so 3 and 10 read sheet rows 3 to 10.
     */
    private final int startNumber;
    private final int endNumber;

    /**
     * Set by isCombinationNumber as soon as any number contains ".", "," or "-"; it switches
     * genDataArray to the combination-number path.
     */
    private boolean combinationNumberUsed = false;

    /**
     * Rule numbers (1-based indexes into DailyReportCodeRule.getRules()) in the order they are
     * first found, entry d being the rule of level d; 11 marks an empty slot and levelCounter is
     * the next free slot.
     */
    private final int[] level = new int[20];
    private int levelCounter = 0;

    /**
     * One row per data row with columns number, item, unit, contract quantity and price as trimmed
     * strings; in combination mode column 0 is later cut to its last segment, and createContract
     * turns empty quantity and price into null.
     */
    private String[][] dataArray;
    /**
     * For each dataArray row, its 1-based Excel row, used to tell the user where an error is.
     */
    List<Integer> dataArrayRowToExcelRow;

    /**
     * Zero-based sheet row to item text, for rows whose only filled cell is the item name; filled
     * by isEmptyRow and appended to the item of the data row above.
     */
    private final Map<Integer, String> crossRows = new HashMap<>();

    /**
     * Full number per data row, such as "1.2.3"; read as given in combination mode, built by
     * genCombinationNumber otherwise.
     */
    private String[] combinationNoArray;
    /**
     * Per data row: [0] is the level, 0 for top, and [1] the 1-based rule number.
     */
    private int[][] levelArray;

    /**
     * Per data row: [0] the id, numbered from 1 in row order, and [1] the parent's id, 0 at top
     * level.
     */
    private int[][] idArray;

    private static final Logger logger = LoggerFactory
            .getLogger(ContractExcelParser.class);

    /**
     * Counts used only for the debug log in genDataArray.
     */
    private int emptyRow = 0;
    private int normalRow = 0;

    /**
     * Replaced by setContracts with one contract per data row, in row order.
     */
    List<DailyReportContract> contracts = new ArrayList<>();

    /**
     * Data-row index from 0 to the same values as the contracts, as strings; filled by
     * createFormSetting.
     */
    Map<Integer, FormSetting<?>> fsMap;

    public ContractExcelParser(int comKey, int objKey, File file,
            String numberCol, String itemCol, String unitCol, String contractCol,
            String priceCol, int startNumber, int endNumber)
            throws ValidationException {
        this.comKey = comKey;
        this.objKey = objKey;
        this.file = file;
        this.numberCol = numberCol;
        this.itemCol = itemCol;
        this.unitCol = unitCol;
        this.contractCol = contractCol;
        this.priceCol = priceCol;
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        fsMap = new HashMap<>();

        // Both exception types can arise anywhere in the parse, for example from numbering deeper
        // than the fixed-size level and counter arrays, and are reported as one generic read
        // failure.
        try {
            init();
        } catch (ArrayIndexOutOfBoundsException ae) {
            logger.warn("wrong column setting!" + ae);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        } catch (NullPointerException ne) {
            logger.warn("wrong column setting! " + ne);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
    }// e:constructor

    private void init() throws ValidationException {
        String filePath = file.getPath();
        FileInputStream fis = null;
        Workbook book;
        // WorkbookFactory.create(InputStream) reads the whole stream, so closing it in finally
        // does not affect the loaded workbook.
        try {
            fis = new FileInputStream(filePath);
            book = WorkbookFactory.create(fis);
        } catch (OldExcelFormatException oee) {
            logger.warn("old version excel file found ! " + oee);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.old_version_excel_file");
            throw ve;
        } catch (IOException ioe) {
            logger.warn("init ExcelParser failed! " + ioe);
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.not_legal_org_excel_file");
            throw ve;
        } finally {
            IOUtils.closeQuietly(fis);
        }
        // Only the first sheet is read.
        Sheet sheet = book.getSheetAt(0);
        // Both bounds must be positive; their order is not checked here, and endNumber below
        // startNumber leaves every row out, which ends in the empty-file error.
        if (this.startNumber > 0 && this.endNumber > 0) {
            try {
                this.genDataArray(sheet, this.startNumber, this.endNumber);
            } finally {
                // The rule lists sit behind static DailyReportCodeRule methods, so the size set in
                // genDataArray outlives this parser; it is reset here, on success or failure, once
                // the list exceeds 500 entries.
                if (DailyReportCodeRule.codeRuleThree().length > 500) {
                    DailyReportCodeRule.resetNumberRelatedRules();
                }
            }
        } else {
            ValidationException ve = new ValidationException();
            logger.debug("error: startNumber or endNumber <= 0");
            ve.addMessage("msg.validation.excel_filed_check");
            throw ve;
        }

    }

    /**
     * Runs two passes over the row range and then the numbering steps; each step below fills
     * arrays that the next one reads.
     */
    private void genDataArray(Sheet sheet, int startNumber, int endNumber)
            throws ValidationException {
        Row dataRow = null;
        // Zero-based sheet column indexes in the order number, item, unit, quantity, price, used
        // by isEmptyRow.
        int[] columnNumbers = new int[5];
        // 0 means no separator seen yet; 1, 2 and 3 stand for ".", "," and "-", as set by
        // isCombinationNumber, and tempToken keeps the first non-zero type.
        int tokenType = 0;
        int tempToken = tokenType;

        int nonEmptyRows = 0;
        int rowCounter = 0;

        // prepare columnNumbers
        getFiledNumber(columnNumbers);
        Set<Integer> emptyRowNumber = new HashSet<>();

        // First pass: isEmptyRow also fills crossRows and the debug counters, and it returns false
        // for cross rows, so nonEmptyRows counts them too.
        for (int row = startNumber - 1; row < endNumber; row++) {
            dataRow = sheet.getRow(row);

            if (!isEmptyRow(row, dataRow, columnNumbers)) {
                nonEmptyRows++;
            } else {
                // (row == null)row為空 or (取出的column名稱內容皆為空(["", "", "", "", ""])
                emptyRowNumber.add(row);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(
                    "nonEmptyRows: {}, emptyRow: {}, crossRow: {}, normalRow: {}",
                    nonEmptyRows, emptyRow, crossRows.size(), normalRow);
        }

        if (nonEmptyRows == 0) {
            ValidationException ve = new ValidationException();
            ve.addMessage("msg.validation.empty_excel_file");
            throw ve;
        }

        // Cross rows merge into the row above and get no dataArray row: 12 non-empty rows with 2
        // cross rows give 10 data rows.
        int usedRow = nonEmptyRows - crossRows.size();

        int defaultRuleLengthOfNumbers = DailyReportCodeRule.codeRuleThree().length;
        // times is the number of rule lengths needed to cover the data rows: 120 rows with a rule
        // length of 50 give ceil(2.4) = 3.
        int times = (int) Math
                .ceil((double) usedRow / defaultRuleLengthOfNumbers);
        DailyReportCodeRule.setSizeOfNumberRelatedRules(times);

        dataArray = new String[usedRow][5];
        levelArray = new int[usedRow][2];
        combinationNoArray = new String[usedRow];
        dataArrayRowToExcelRow = new ArrayList<>(usedRow);

        // Second pass copies the five cells of each kept row; rowCounter is the dataArray index
        // and advances only for kept rows.
        for (int row = startNumber - 1; row < endNumber; row++) {
            if (crossRows.containsKey(row) || emptyRowNumber.contains(row)) {
                // skip cross rows and empty rows
                continue;
            }
            
            for (int column = 0; column < 5; column++) {
                // cell references use 1-based row numbers
                StringBuilder cellValue = new StringBuilder(getCellValue(sheet,
                        column, row + 1));

                // append the following cross rows to the item name
                if (row + 1 != endNumber && column == 1
                        && crossRows.containsKey(row + 1)) {
                    // Consecutive cross rows are joined with no separator, so item "Pipe" followed
                    // by cross rows "DN50" and "steel" becomes "PipeDN50steel". The row + 1 !=
                    // endNumber test stops the look-ahead at the last row of the range.
                    cellValue.append(crossRows.get(row + 1));

                    for (int counter = row + 2; counter < endNumber
                            && crossRows.containsKey(counter); counter++) {
                        cellValue.append(crossRows.get(counter));
                    }// e:inner for
                }// e:if

                if (rowCounter < dataArray.length) {
                    dataArray[rowCounter][column] = cellValue.toString().trim();
                }

                if (column == 0) {
                    // combinationNoArray takes the raw number before any splitting, so it keeps
                    // the full form, such as "1.2.3".
                    combinationNoArray[rowCounter] = dataArray[rowCounter][column];
                    // decide tokenType by currentParsedValue
                    tokenType = isCombinationNumber(
                            dataArray[rowCounter][column], tokenType);
                    // keep the first token type found
                    if (tempToken == 0) {
                        tempToken = tokenType;
                    } else if (tokenType != tempToken) {
                        // A later number with another separator does not change the type: "1.2"
                        // followed by "1-3" keeps type 1, so later steps split and count by "."
                        // for all rows.
                        tokenType = tempToken;
                    }
                }// e:if
            }// e:for

            if (rowCounter < dataArray.length && !emptyRowNumber.contains(row)
                    && !crossRows.containsKey(row)) {
                // Recorded only when the row took a dataArray slot, which keeps this list
                // index-aligned with dataArray.
                dataArrayRowToExcelRow.add(row + 1);
                rowCounter++;
            }
        }// e:for

        // Splitting must come first: the checks below compare each row's last segment in dataArray
        // with the rules, while combinationNoArray keeps the full number.
        if (this.combinationNumberUsed) {
            genIndependenceNumber(tokenType, dataArray);
        }

        // Both branches fill level and levelArray, which the order, parent and combination steps
        // below depend on.
        if (this.combinationNumberUsed) {
            genComNumRulesOfCode();
        } else {
            genRulesOfCode();
        }

        if (this.combinationNumberUsed) {
            checkCombinationNumberOrder(combinationNoArray.length, levelArray);
            checkCombinationNumberParent(combinationNoArray, levelArray,
                    dataArray);
        } else {
            // Plain numbers get their full combination number built here from level, levelArray
            // and the rule lists.
            genCombinationNumber(combinationNoArray.length, levelArray);
        }

        // On the plain path no separator was seen, so tokenType is still 0; setting it to 1 makes
        // getTokenNumber count the "." that genCombinationNumber puts between levels.
        if (tokenType == 0) {
            tokenType = 1;
        }

        // Parent ids are read from the final combination numbers. createContracts must run before
        // createFormSetting because it sets empty quantity and price cells to null, which the form
        // then writes as "0".
        genParentId(tokenType);
        this.setContracts(createContracts(dataArray, dataArrayRowToExcelRow));
        createFormSetting();
    }// e:genDataArray

    /**
     * Fills the five slots in the same order as the dataArray columns.
     */
    private void getFiledNumber(int[] columnNumbers) {
        columnNumbers[0] = getNumberOfFiled(numberCol);
        columnNumbers[1] = getNumberOfFiled(itemCol);
        columnNumbers[2] = getNumberOfFiled(unitCol);
        columnNumbers[3] = getNumberOfFiled(contractCol);
        columnNumbers[4] = getNumberOfFiled(priceCol);
    }

    // column letter to zero-based column index
    private int getNumberOfFiled(String letter) {
        // All letters count, case-insensitively: "c" gives 2 and "AA" gives 26.
        int asciiNumber = CellReference.convertColStringToIndex(letter);
        return asciiNumber;
    }

    /**
     * Builds a contract for every data row even when some rows are invalid, collecting all
     * messages in one ValidationException that is thrown at the end; otherwise returns one
     * contract per data row in sheet order.
     */
    private List<DailyReportContract> createContracts(String[][] dataArray,
            List<Integer> dataArrayRowToExcelRow) throws ValidationException {
        List<DailyReportContract> contracts = new ArrayList<>();
        ValidationException ve = new ValidationException();
        IntStream.range(0, dataArray.length).forEach(i -> contracts
                .add(createContract(i, dataArrayRowToExcelRow.get(i), ve)));
        if (ve.hasMessage()) {
            throw ve;
        }
        return contracts;
    }

    /**
     * Copies one data row into a contract; row is the dataArray index and excelRow the sheet row
     * named in messages.
     */
    private DailyReportContract createContract(int row, int excelRow,
            ValidationException ve) {
        DailyReportContract c = new DailyReportContract();
        c.setCompanyKey(this.comKey);
        c.setProjObjKey(this.objKey);
        c.setIndependenceNumber(dataArray[row][0]);
        c.setCombinationNumber(combinationNoArray[row]);
        c.setNumberLevel(levelArray[row][0]);
        c.setNumberRule(levelArray[row][1]);
        c.setItem(dataArray[row][1]);
        c.setUnit(dataArray[row][2]);
        try {
            // An empty cell leaves the quantity unset and stores null back into dataArray for
            // createFormSetting. A value Float.parseFloat rejects, such as "12 pcs" or "1,200",
            // adds a message naming the Excel row.
            if (dataArray[row][3].isEmpty()) {
                dataArray[row][3] = null;
            } else {
                c.setContractQuantity(Float.parseFloat(dataArray[row][3]));
            }
        } catch (Exception e) {
            ve.addMessageWithArgs(
                    "msg.validation.read_excel_file_invalid_contract_quantity",
                    excelRow);
        }
        try {
            if (dataArray[row][4].isEmpty()) {
                dataArray[row][4] = null;
            } else {
                c.setUnitPrice(Float.parseFloat(dataArray[row][4]));
            }
        } catch (Exception e) {
            ve.addMessageWithArgs("msg.validation.read_excel_file_invalid_price",
                    excelRow);
        }
        // Ids come from genParentId, which must already have run.
        c.setId(idArray[row][0]);
        c.setParentId(idArray[row][1]);
        return c;
    }

    /**
     * Reads one of the five configured cells of a 1-based sheet row; for column 2 with unit column
     * "C" and row 7 it reads "C7". A missing cell gives "". A column outside 0 to 4 leaves cr
     * null, and that exception, like one from a missing row, is rethrown and reported by the
     * constructor as a read failure.
     */
    private String getCellValue(Sheet sheet, int column, int rowNumber) {
        CellReference cr = null;
        String cellValue = "";

        switch (column) {
        case 0:
            cr = new CellReference(this.numberCol + rowNumber);
            break;
        case 1:
            cr = new CellReference(this.itemCol + rowNumber);
            break;
        case 2:
            cr = new CellReference(this.unitCol + rowNumber);
            break;
        case 3:
            cr = new CellReference(this.contractCol + rowNumber);
            break;
        case 4:
            cr = new CellReference(this.priceCol + rowNumber);
            break;
        default:
            break;
        }// e:switch
        try {
            Row row = sheet.getRow(cr.getRow());
            Cell cell = row.getCell(cr.getCol());
            if (cell != null) {
                cellValue = getCellStringValue(cell);
            }
            return cellValue;
        } catch (Exception e) {
            throw e;
        }
    }// e:getCellValue

    /**
     * Date-formatted numbers go through CtuUtil.formatDate, other numbers through "%f", and
     * strings are returned as they are; every other type, including formula, boolean and blank
     * cells, gives "".
     */
    private String getCellStringValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        String cellStringValue = null;

        CellType cellType = cell.getCellType();
        if (cellType == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                return CtuUtil.formatDate(cell.getDateCellValue());
            } else {
                // "%f" always gives six decimals, and an all-zero fraction is cut:
                // 3211.0 becomes "3211", while 12.5 stays "12.500000".
                String strValue = String
                        .format("%f", cell.getNumericCellValue());
                // Seven characters are cut, the dot and six zeros: "3211.000000" has length 11, so
                // substring(0, 4) leaves "3211".
                int removePosition = strValue.endsWith(".000000")
                        ? strValue.length() - 7 : -1;
                if (removePosition != -1) {
                    // remove ".00", ex: 3211.00 => 3211
                    strValue = strValue.substring(0, removePosition);
                }
                cellStringValue = strValue;
            }
        } else if (cellType == CellType.STRING) {
            cellStringValue = cell.getRichStringCellValue().getString();
        } else {
            cellStringValue = "";
        }
        return cellStringValue;
    }// e:getCellStringValue

    private void setContracts(List<DailyReportContract> contracts) {
        this.contracts = contracts;
    }

    public List<DailyReportContract> getContracts() {
        return this.contracts;
    }

    /**
     * Returns true, so the row is skipped, for a missing row, for a row whose five configured
     * cells are blank, and for a row with only the item name among them but other cells filled
     * too. Returns false and records a cross row when the item name is the only filled cell in the
     * first 30 columns; returns false for a data row otherwise.
     */
    private boolean isEmptyRow(int row, Row dataRow, int[] columnNumbers) {
        if (dataRow == null) {
            return true;
        }
        Cell dataCell = null;
        String cellValue = "";

        // Trimmed values by column; only the item name at index 1 is kept, for cross rows.
        String[] cellValues = new String[columnNumbers.length];
        boolean isItemNumberEmpty = false;
        boolean isItemNameEmpty = false;
        boolean isUnitEmpty = false;
        boolean isContractAmountEmpty = false;
        boolean isPriceEmpty = false;
        for (int column = 0; column < columnNumbers.length; column++) {
            dataCell = dataRow.getCell(columnNumbers[column]);
            cellValue = getCellStringValue(dataCell).trim();
            if (cellValue.isEmpty()) {
                switch (column) {
                case 0:
                    isItemNumberEmpty = true;
                    break;
                case 1:
                    isItemNameEmpty = true;
                    break;
                case 2:
                    isUnitEmpty = true;
                    break;
                case 3:
                    isContractAmountEmpty = true;
                    break;
                case 4:
                    isPriceEmpty = true;
                    break;
                default:
                    break;
                }
            }

            cellValues[column] = cellValue;
        }// e:for

        // all five columns are empty
        if (isItemNumberEmpty && isItemNameEmpty && isUnitEmpty
                && isContractAmountEmpty && isPriceEmpty) {
            emptyRow++;
            return true;
        }

        // item number is empty
        if (isItemNumberEmpty) {
            if (!isItemNameEmpty && isUnitEmpty && isContractAmountEmpty
                    && isPriceEmpty) {
                // Scans columns 0 to 29 (A to AD) of the whole row, not only the configured ones;
                // formula cells count even though getCellStringValue returns "" for them.
                int cellWithValueCount = 0;

                for (int column = 0; column < 30; column++) {
                    dataCell = dataRow.getCell(column);
                    if (dataCell != null && (!getCellStringValue(dataCell)
                            .isBlank()
                            || dataCell.getCellType() == CellType.FORMULA)) {
                        cellWithValueCount = cellWithValueCount + 1;
                    }
                }

                // a cross row has only its item name filled
                if (cellWithValueCount != 1) {
                    // Any other filled cell means the row is not a continuation, so it is dropped
                    // as empty without raising the debug counters.
                    return true;
                } else {
                    crossRows.put(row, cellValues[1]);
                }
            }
            // With the number empty but another configured cell filled, the row is kept as a data
            // row without a number and without raising normalRow.
            return false;
        }

        // only the item number is filled
        if (isItemNameEmpty && isUnitEmpty && isContractAmountEmpty
                && isPriceEmpty) {
            // A row with only the number filled is kept as a data row but not counted in
            // normalRow.
            return false;
        }
        normalRow++;
        return false;
    }

    /**
     * For numbers with separators, derives each row's level from its separator count and matches
     * its last segment against the rules. It records in level the rule of each level in order of
     * first appearance and collects invalid-rule messages, which are thrown together at the end.
     */
    private void genComNumRulesOfCode() throws ValidationException {
        String value = "";
        String lastValue = "";
        // Per level: -1 until the first row at that level matches a rule, then 0, so only that
        // first match is appended to level. Levels of 20 or more overflow this array, which the
        // constructor reports as a read failure.
        int[] levelNums = new int[20];
        ValidationException ve = new ValidationException();

        // all value set to -1
        Arrays.fill(levelNums, -1);
        // all value set to 11
        Arrays.fill(this.level, 11);

        List<String[]> rules = DailyReportCodeRule.getRules();

        int lastLevelNum = -1;
        for (int row = 0; row < dataArray.length; row++) {
            value = combinationNoArray[row];
            // Outside the parenthesized case only the final character is compared with the rules,
            // so "3.12" is matched as "2".
            lastValue = combinationNoArray[row]
                    .substring(combinationNoArray[row].length() - 1);
            // parenthesized number must be in rule 9 or 10
            if (lastValue.contains(")")) {
                boolean isExistsInRule9Or10 = false;
                // A number ending in ")" is compared from its last "(" onward: "1.2.(3)" gives
                // "(3)", which must appear in the rule lists at index 8 or 9.
                lastValue = combinationNoArray[row]
                        .substring(combinationNoArray[row].lastIndexOf("("));

                for (String s : rules.get(8)) {
                    if (lastValue.equals(s)) {
                        isExistsInRule9Or10 = true;
                        break;
                    }
                }
                if (!isExistsInRule9Or10) {
                    for (String s : rules.get(9)) {
                        if (lastValue.equals(s)) {
                            isExistsInRule9Or10 = true;
                            break;
                        }
                    }
                }
                if (!isExistsInRule9Or10) {
                    ve.addMessageWithArgs(
                            "msg.validation.read_excel_file_invalid_rule",
                            dataArrayRowToExcelRow.get(row));
                }
            }

            int nowLevelNum = 0;
            boolean levelUsed = false;

            // count separators to get the level
            for (int i = 0; i < value.length(); i++) {
                String str = value.substring(i, i + 1);
                if (str.equals(".") || str.equals(",") || str.equals("-")) {
                    nowLevelNum++;
                }
            }// e:for

            if (lastLevelNum < nowLevelNum) {
                if (lastLevelNum + 1 != nowLevelNum) {
                    ve.addMessageWithArgs(
                            "msg.validation.read_excel_file_invalid_rule",
                            dataArrayRowToExcelRow.get(row));
                }
                lastLevelNum = nowLevelNum;
            }

            // Each rule list containing lastValue sets levelArray[row][1], so with several
            // matching lists the last one wins for now; genLevel below overwrites it with
            // level[nowLevelNum] anyway.
            for (int i = 0; i <= 9; i++) {
                String[] rule = rules.get(i);
                for (String s : rule) {
                    if (lastValue.equals(s)) {
                        if (levelNums[nowLevelNum] != 0) {
                            levelNums[nowLevelNum] = 0;
                        } else {
                            levelUsed = true;
                        }
                        levelArray[row][1] = i + 1;
                        // When levels first appear in order 0, 1, 2, this makes level[d] the rule
                        // of the first row at level d.
                        if (!levelUsed) {
                            level[levelCounter] = i + 1;
                            levelCounter = levelCounter + 1;
                        }
                        levelUsed = false;
                        break;
                    }
                }
            }// e:for(level:0~9)

            if (logger.isDebugEnabled()) {
                StringBuilder log = new StringBuilder();
                for (int i = 0; i < level.length; i++) {
                    log.append("RULES: (").append(i).append(")").append(level[i])
                            .append("\n");
                }
                logger.debug(log.toString());
            }

            // Every row at a level takes that level's recorded rule, whatever its own last segment
            // matched; if nothing was recorded for that level, the rule is 11.
            genLevel(level, row, nowLevelNum);
        }// e:for

        if (ve.hasMessage()) {
            throw ve;
        }
    }// end genComNumRulesOfCode

    /**
     * On a match, sets the row's rule to ruleNumber + 1 and appends it to level if it is not
     * already there, so level lists rules in order of first use.
     */
    private boolean hasCorrectRule(List<String[]> rules, int row, int ruleNumber,
            String value) {
        for (int i = 0; i < rules.get(ruleNumber).length; i++) {
            if (value.equals(rules.get(ruleNumber)[i])) {
                levelArray[row][1] = ruleNumber + 1;
                if (!isRuleRecorded(level, levelCounter, ruleNumber)) {
                    level[levelCounter] = ruleNumber + 1;
                    levelCounter++;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * For plain numbers, finds for each row the first rule list (indexes 0 to 9) containing its
     * number and takes the row's level from where that rule sits in level. Rows found in no list
     * are reported, and all messages are thrown together at the end.
     */
    private void genRulesOfCode() throws ValidationException {
        String value = "";
        boolean hasRule = false;
        boolean isCorrectRule = false;
        ValidationException ve = new ValidationException();

        for (int i = 0; i < 10; i++) {
            // 11 marks a level with no rule yet
            this.level[i] = 11;
        }

        List<String[]> rules = DailyReportCodeRule.getRules();

        for (int row = 0; row < dataArray.length; row++) {
            value = dataArray[row][0];

            // hasRule skips the remaining calls after the first match, so a number present in
            // several lists takes the lowest rule number.
            if (!hasRule) {
                boolean status1 = hasCorrectRule(rules, row, 0, value);
                isCorrectRule = status1;
                hasRule = status1;
            }
            if (!hasRule) {
                boolean status2 = hasCorrectRule(rules, row, 1, value);
                isCorrectRule = status2;
                hasRule = status2;
            }
            if (!hasRule) {
                boolean status3 = hasCorrectRule(rules, row, 2, value);
                isCorrectRule = status3;
                hasRule = status3;
            }
            if (!hasRule) {
                boolean status4 = hasCorrectRule(rules, row, 3, value);
                isCorrectRule = status4;
                hasRule = status4;
            }
            if (!hasRule) {
                boolean status5 = hasCorrectRule(rules, row, 4, value);
                isCorrectRule = status5;
                hasRule = status5;
            }
            if (!hasRule) {
                boolean status6 = hasCorrectRule(rules, row, 5, value);
                isCorrectRule = status6;
                hasRule = status6;
            }
            if (!hasRule) {
                boolean status7 = hasCorrectRule(rules, row, 6, value);
                isCorrectRule = status7;
                hasRule = status7;
            }
            if (!hasRule) {
                boolean status8 = hasCorrectRule(rules, row, 7, value);
                isCorrectRule = status8;
                hasRule = status8;
            }
            if (!hasRule) {
                boolean status9 = hasCorrectRule(rules, row, 8, value);
                isCorrectRule = status9;
                hasRule = status9;
            }
            if (!hasRule) {
                boolean status10 = hasCorrectRule(rules, row, 9, value);
                isCorrectRule = status10;
                hasRule = status10;
            }

            if (!isCorrectRule) {
                ve.addMessageWithArgs(
                        "msg.validation.read_excel_file_invalid_rule",
                        dataArrayRowToExcelRow.get(row));
            }
            isCorrectRule = false;

            if (logger.isDebugEnabled()) {
                StringBuilder log = new StringBuilder();
                for (int i = 0; i < level.length; i++) {
                    log.append("RULES: (").append(i).append(")").append(level[i])
                            .append("\n");
                }
                logger.debug(log.toString());
            }

            // If the first row used rule 3 and a later row first used rule 7, level starts [3, 7,
            // 11, ...] and rows of rule 7 get level 1.
            genLevel(level, row);
            hasRule = false;
        }// e:for

        if (ve.hasMessage()) {
            throw ve;
        }
    }// e:genRulesOfCode

    /**
     * Returns true when s2 directly follows s1 in rule or equals it, and false when s1 is not in
     * rule: with rule {"a", "b", "c"}, ("a", "b") and ("a", "a") give true and ("a", "c") gives
     * false.
     */
    private boolean checkOrder(String s1, String s2, String[] rule) {
        logger.debug("S1 is: " + s1 + " && S2 is: " + s2);
        for (int i = 0; i < rule.length; i++) {
            if (s1.equals(rule[i])) {
                if (i + 1 < rule.length && s2.equals(rule[i + 1])) {
                    return true;
                }
                return s1.equals(s2);
            }
        }
        return false;
    }

    /**
     * For plain numbers, row is the row count. Checks each number is the next entry of its level's
     * rule list and builds its combination number from the current entries of all shallower
     * levels, joined by ".": with lists {"A", "B"} for level 0 and {"x", "y"} for level 1, rows A,
     * x, y, B, x become "A", "A.x", "A.y", "B", "B.x".
     */
    private void genCombinationNumber(int row, int[][] levelArray)
            throws ValidationException {
        String value = "";
        // mother[d] is the index, in level d's list, of the last number seen at that level, and -1
        // before the first; initLevelNumber resets deeper levels when a parent level repeats.
        int[] mother = new int[10];
        
        Arrays.fill(mother, -1);
        List<String[]> ruleString = new ArrayList<>();
        ValidationException ve = new ValidationException();
        
        // ruleString holds the list of each used level in level order, so ruleString.get(d) is
        // level d's list.
        for (int j : level) {
            if (j != 11) {
                ruleString.add(DailyReportCodeRule.getRule(j));
            }
        }
        logger.debug("row: " + row);

        List<String[]> rules = DailyReportCodeRule.getRules();

        String ruleValue;

        try {
            String dot = ".";
            for (int i = 0; i < row; i++) {
                logger.debug("VALUE IS " + dataArray[i][0]);
                if (levelArray[i][0] == 0) {
                    mother = initLevelNumber(0, mother);
                    // The expected number is the entry after the last one used at this level.
                    // Running past the end of the list throws ArrayIndexOutOfBoundsException
                    // outside the inner try, which ends the check at once with a read-failure
                    // message.
                    ruleValue = rules.get(level[0] - 1)[mother[0] + 1];
                    try {                        
                        value = dataArray[i][0];
                        logger.debug("(1)input vs. rule : " + dataArray[i][0]
                                + " vs. " + ruleValue);
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    // The counter advances even on a mismatch, so one wrong number is reported
                    // without shifting the expected values of its siblings.
                    mother[0]++;
                }
                if (levelArray[i][0] == 1) {
                    mother = initLevelNumber(1, mother);
                    ruleValue = rules.get(level[1] - 1)[mother[1] + 1];
                    logger.debug("ruleValue1? " + rules.get(level[1] - 1)[mother[0] + 1]);
                    try {
                        // The parent's entry is read with mother[0]; if no level-0 row came
                        // before, the index is -1 and the exception is caught below as an
                        // item-rule error.
                        value = ruleString.get(0)[mother[0]] + dot
                                + dataArray[i][0];
                        logger.debug("(2)input vs. rule : " + dataArray[i][0]
                                + " vs. " + ruleValue);
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[1]++;
                }
                if (levelArray[i][0] == 2) {
                    mother = initLevelNumber(2, mother);
                    logger.debug("ruleValue1? " + rules.get(level[2] - 1)[mother[0] + 1]);
                    
                    ruleValue = rules.get(level[2] - 1)[mother[2] + 1];
                    boolean isCorrectLevel = true;
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + dataArray[i][0];
                        logger.debug("(3)input vs. rule : " + dataArray[i][0]
                                + " vs. " + ruleValue);
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[2]++;
                }
                if (levelArray[i][0] == 3) {
                    mother = initLevelNumber(3, mother);
                    logger.debug("ruleValue1? " + rules.get(level[3] - 1)[mother[3] + 1]);
                    ruleValue = rules.get(level[3] - 1)[mother[3] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + dataArray[i][0];
                        logger.debug("(4)input vs. rule : " + dataArray[i][0]
                                + " vs. " + ruleValue);
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[3]++;
                }
                if (levelArray[i][0] == 4) {
                    mother = initLevelNumber(4, mother);
                    logger.debug("ruleValue1? " + rules.get(level[4] - 1)[mother[3] + 1]);
                    ruleValue = rules.get(level[4] - 1)[mother[4] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + ruleString.get(3)[mother[3]] + dot
                                + dataArray[i][0];
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[4]++;
                }
                if (levelArray[i][0] == 5) {
                    mother = initLevelNumber(5, mother);
                    ruleValue = rules.get(level[5] - 1)[mother[5] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + ruleString.get(3)[mother[3]] + dot
                                + ruleString.get(4)[mother[4]] + dot
                                + dataArray[i][0];
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[5]++;
                }
                if (levelArray[i][0] == 6) {
                    mother = initLevelNumber(6, mother);
                    ruleValue = rules.get(level[6] - 1)[mother[6] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + ruleString.get(3)[mother[3]] + dot
                                + ruleString.get(4)[mother[4]] + dot
                                + ruleString.get(5)[mother[5]] + dot
                                + dataArray[i][0];
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[6]++;
                }
                if (levelArray[i][0] == 7) {
                    mother = initLevelNumber(7, mother);
                    ruleValue = rules.get(level[7] - 1)[mother[7] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + ruleString.get(3)[mother[3]] + dot
                                + ruleString.get(4)[mother[4]] + dot
                                + ruleString.get(5)[mother[5]] + dot
                                + ruleString.get(6)[mother[6]] + dot
                                + dataArray[i][0];
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[7]++;
                }
                if (levelArray[i][0] == 8) {
                    mother = initLevelNumber(8, mother);
                    ruleValue = rules.get(level[8] - 1)[mother[8] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + ruleString.get(3)[mother[3]] + dot
                                + ruleString.get(4)[mother[4]] + dot
                                + ruleString.get(5)[mother[5]] + dot
                                + ruleString.get(6)[mother[6]] + dot
                                + ruleString.get(7)[mother[7]] + dot
                                + dataArray[i][0];
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[8]++;
                }
                if (levelArray[i][0] == 9) {
                    mother = initLevelNumber(9, mother);
                    ruleValue = rules.get(level[9] - 1)[mother[9] + 1];
                    try {
                        value = ruleString.get(0)[mother[0]] + dot
                                + ruleString.get(1)[mother[1]] + dot
                                + ruleString.get(2)[mother[2]] + dot
                                + ruleString.get(3)[mother[3]] + dot
                                + ruleString.get(4)[mother[4]] + dot
                                + ruleString.get(5)[mother[5]] + dot
                                + ruleString.get(6)[mother[6]] + dot
                                + ruleString.get(7)[mother[7]] + dot
                                + ruleString.get(8)[mother[8]] + dot
                                + dataArray[i][0];
                        if (!dataArray[i][0].equals(ruleValue)) {
                            ve.addMessageWithArgs(
                                    "msg.validation.read_excel_file_invalid_item_rule",
                                    dataArrayRowToExcelRow.get(i));
                        }
                    } catch (Exception e) {
                        ve.addMessageWithArgs(
                                "msg.validation.read_excel_file_invalid_item_rule",
                                dataArrayRowToExcelRow.get(i));
                    }
                    mother[9]++;
                }
                // The built number replaces the plain one, so combinationNoArray holds full
                // numbers for genParentId.
                combinationNoArray[i] = value;
            }// e:outer for
        } catch (ArrayIndexOutOfBoundsException e) {
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }// end genCombinationNumber(int row, int[][] levelArray)

    /**
     * For numbers given with separators, checks that each row's last segment is the next entry in
     * its level's rule list. It uses the same per-level counters and reset as genCombinationNumber
     * but builds no numbers; a level list that runs out ends the check with a read-failure
     * message.
     */
    private void checkCombinationNumberOrder(int rowCount, int[][] levelArray)
            throws ValidationException {
        int[] mother = new int[10];
        Arrays.fill(mother, -1);

        ValidationException ve = new ValidationException();

        List<String[]> rules = DailyReportCodeRule.getRules();
        String ruleValue;

        try {
            for (int row = 0; row < rowCount; row++) {
                switch (levelArray[row][0]) {
                case 0:
                    mother = initLevelNumber(0, mother);
                    ruleValue = rules.get(level[0] - 1)[mother[0] + 1];
                    validate(row, ruleValue, ve);
                    mother[0]++;
                    break;
                case 1:
                    mother = initLevelNumber(1, mother);
                    ruleValue = rules.get(level[1] - 1)[mother[1] + 1];
                    validate(row, ruleValue, ve);
                    mother[1]++;
                    break;
                case 2:
                    mother = initLevelNumber(2, mother);
                    ruleValue = rules.get(level[2] - 1)[mother[2] + 1];
                    validate(row, ruleValue, ve);
                    mother[2]++;
                    break;
                case 3:
                    mother = initLevelNumber(3, mother);
                    ruleValue = rules.get(level[3] - 1)[mother[3] + 1];
                    validate(row, ruleValue, ve);
                    mother[3]++;
                    break;
                case 4:

                    mother = initLevelNumber(4, mother);
                    ruleValue = rules.get(level[4] - 1)[mother[4] + 1];
                    validate(row, ruleValue, ve);
                    mother[4]++;
                    break;
                case 5:
                    mother = initLevelNumber(5, mother);
                    ruleValue = rules.get(level[5] - 1)[mother[5] + 1];
                    validate(row, ruleValue, ve);
                    mother[5]++;
                    break;
                case 6:
                    mother = initLevelNumber(6, mother);
                    ruleValue = rules.get(level[6] - 1)[mother[6] + 1];
                    validate(row, ruleValue, ve);
                    mother[6]++;
                    break;
                case 7:
                    mother = initLevelNumber(7, mother);
                    ruleValue = rules.get(level[7] - 1)[mother[7] + 1];
                    validate(row, ruleValue, ve);
                    mother[7]++;
                    break;
                case 8:
                    mother = initLevelNumber(8, mother);
                    ruleValue = rules.get(level[8] - 1)[mother[8] + 1];
                    validate(row, ruleValue, ve);
                    mother[8]++;
                    break;
                case 9:
                    mother = initLevelNumber(9, mother);
                    ruleValue = rules.get(level[9] - 1)[mother[9] + 1];
                    validate(row, ruleValue, ve);
                    mother[9]++;
                    break;
                default:
                    break;
                }
            }// e:for
        } catch (ArrayIndexOutOfBoundsException e) {
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }// end checkCombinationNumberOrder

    /**
     * Checks that each number without its last segment equals the number of its parent row, the
     * nearest earlier row at a shallower level.
     */
    private void checkCombinationNumberParent(String[] combinationNoArray,
            int[][] levelArray, String[][] dataArray) throws ValidationException {
        
        ValidationException ve = new ValidationException();
        // TreeMap iterates in row order, so messages come out sorted by row.
        Map<Integer, Integer> parentRowIndexMap = new TreeMap<>();

        int rowCount = combinationNoArray.length;
        try {
            // Rows below level 0 with no shallower row before them get no parent entry and are not
            // checked.
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                if (levelArray[rowIndex][0] > 0) {
                    for (int i = rowIndex - 1; i >= 0; i--) {
                        if (levelArray[i][0] < levelArray[rowIndex][0]) {
                            parentRowIndexMap.put(rowIndex, i);
                            break;
                        }
                    }
                }
            }// e:for

            for (int rowIndex : parentRowIndexMap.keySet()) {
                String combinationNumber = combinationNoArray[rowIndex];
                String lastLayerNumberOfData = dataArray[rowIndex][0];
                // Cuts the last segment and the separator before it: "2.3.1" with last segment "1"
                // gives lastIndexOf 4 and substring(0, 3), which is "2.3".
                String toBeValidatedParentLayerNumber = combinationNumber
                        .substring(0, combinationNumber
                                .lastIndexOf(lastLayerNumberOfData) - 1);
                int parentLayerRowIndex = parentRowIndexMap.get(rowIndex);
                if (!toBeValidatedParentLayerNumber
                        .equals(combinationNoArray[parentLayerRowIndex])) {
                    ve.addMessageWithArgs(
                            "msg.validation.read_excel_file_invalid_rule",
                            dataArrayRowToExcelRow.get(rowIndex));
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            ve.addMessage("msg.validation.read_excel_file_fails");
            throw ve;
        }
        
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Adds an item-rule message for the row unless its number in dataArray equals ruleValue
     * exactly; any exception during the check, including one in the debug log, becomes the same
     * message.
     */
    private void validate(int row, String ruleValue, ValidationException ve) {
        try {
            if (logger.isDebugEnabled()) {
                String lastlLayerValue = dataArray[row][0]
                        .substring(dataArray[row][0].length() - 1);
                if (lastlLayerValue.contains(")")) {
                    lastlLayerValue = dataArray[row][0]
                            .substring(dataArray[row][0].lastIndexOf(")") - 2);
                }
                logger.debug("check:" + lastlLayerValue + " & " + ruleValue);
            }
            if (!dataArray[row][0].equals(ruleValue)) {
                ve.addMessageWithArgs(
                        "msg.validation.read_excel_file_invalid_item_rule",
                        dataArrayRowToExcelRow.get(row));
            }
        } catch (Exception e) {
            ve.addMessageWithArgs(
                    "msg.validation.read_excel_file_invalid_item_rule",
                    dataArrayRowToExcelRow.get(row));
        }
    }

    /**
     * When level levelNumber has been used before, sets all deeper counters to -1, so numbering
     * under a new parent starts again at the first entry; the array is changed in place and
     * returned.
     */
    private int[] initLevelNumber(int levelNumber, int[] recordArr) {
        if (recordArr[levelNumber] >= 0) {
            for (int j = (levelNumber + 1); j < recordArr.length; j++) {
                recordArr[j] = -1;
            }
        }
        return recordArr;
    }

    /**
     * rule is a zero-based list index while le holds 1-based rule numbers, hence the + 1; only the
     * first levCount entries are searched.
     */
    private boolean isRuleRecorded(int[] le, int levCount, int rule) {
        boolean record = false;
        rule = rule + 1;
        for (int i = 0; i < levCount; i++) {
            if (le[i] == rule) {
                record = true;
                break;
            }
        }// e:for
        return record;
    }

    /**
     * Sets a plain-number row's level to the index in le of its rule; entries filled through
     * hasCorrectRule do not repeat.
     */
    private void genLevel(int[] le, int row) {
        for (int i = 0; i < le.length; i++) {
            if (levelArray[row][1] == le[i]) {
                levelArray[row][0] = i;
            }
        }
    }

    /**
     * The level comes from the separator count and the rule from that level's entry in le,
     * replacing whatever rule the row matched itself.
     */
    private void genLevel(int[] le, int row, int levelNum) {
        if (logger.isDebugEnabled()) {
            logger.debug("genLevel: " + levelArray[row][0] + " & "
                    + levelArray[row][1]);
        }
        levelArray[row][1] = le[levelNum];
        levelArray[row][0] = levelNum;
    }

    /**
     * Returns 1, 3 or 2 for a value containing ".", "-" or ","; the checks run in that order, so a
     * later one wins: "1.2-3" gives 3 and "1-2,3" gives 2. A value with none returns the incoming
     * tokenType unchanged.
     */
    private int isCombinationNumber(String value, int tokenType) {
        if (value.contains(".")) {
            tokenType = 1;
            this.combinationNumberUsed = true;
        }
        if (value.contains("-")) {
            tokenType = 3;
            this.combinationNumberUsed = true;
        }
        if (value.contains(",")) {
            tokenType = 2;
            this.combinationNumberUsed = true;
        }
        return tokenType;
    }

    public Map<Integer, FormSetting<?>> getFsMap() {
        return fsMap;
    }

    /**
     * Builds one FormSetting per data row, keyed by its index from 0, with every value as a
     * string. It must run after genParentId and after createContracts, whose null markers for
     * empty quantity and price become "0" here.
     */
    private void createFormSetting() {
        for (int i = 0; i < dataArray.length; i++) {
            FormSetting<?> fs = new FormSetting<>();
            fs.put("independence_number", dataArray[i][0]);
            fs.put("combination_number", combinationNoArray[i]);
            fs.put("number_rule", String.valueOf(levelArray[i][1]));
            fs.put("number_level", String.valueOf(levelArray[i][0]));
            fs.put("item", dataArray[i][1]);
            fs.put("unit", dataArray[i][2]);
            if (dataArray[i][3] == null) {
                fs.put("contract_quantity", String.valueOf(0));
            } else {
                fs.put("contract_quantity", dataArray[i][3]);
            }
            if (dataArray[i][4] == null) {
                fs.put("unit_price", String.valueOf(0));
            } else {
                fs.put("unit_price", dataArray[i][4]);
            }
            fs.put("id", String.valueOf(idArray[i][0]));
            fs.put("parent_id", String.valueOf(idArray[i][1]));
            fsMap.put(i, fs);
        }
    }

    /**
     * Numbers the rows 1, 2, ... and gives each the id of the latest row one level up, counting
     * the level as separators of tokenType: "1", "1.1", "1.1.1", "1.2", "2" get parents 0, 1, 2,
     * 1, 0.
     */
    private void genParentId(int tokenType) {
        idArray = new int[dataArray.length][2];
        // parentId[d] is the id of the last row seen at level d; levels of 10 or more overflow it,
        // and the constructor reports a read failure.
        int[] parentId = new int[10];
        for (int i = 0; i < dataArray.length; i++) {
            idArray[i][0] = i + 1;
        }
        for (int i = 0; i < dataArray.length; i++) {
            int points = getTokenNumber(combinationNoArray[i], tokenType);
            if (points <= 0) {
                parentId[0] = idArray[i][0];
                idArray[i][1] = 0;
            } else {
                parentId[points] = idArray[i][0];
                idArray[i][1] = parentId[points - 1];
            }
        }
    }

    /**
     * Cuts each number to its last segment and checks that all rows at one level, by segment
     * count, use the same rule list as the first row at that level; "3.2.1" is stored as "1" at
     * level index 2.
     */
    private void genIndependenceNumber(int tokenType, String[][] dataArray)
            throws ValidationException {
        String token = "";
        ValidationException ve = new ValidationException();
        switch (tokenType) {
        case 1:
            // split takes a regular expression, in which a bare "." would match every character.
            token = "\\.";
            break;
        case 2:
            token = ",";
            break;
        case 3:
            token = "-";
            break;
        default:
            break;
        }
        int[] tempLevel = new int[10];
        // tempLevel[d] is the rule number of the first row with d + 1 segments, and -1 until set.
        // A segment found in no list also gives -1, so it raises no message here and leaves the
        // level unset for the next row.
        Arrays.fill(tempLevel, -1);
        for (int i = 0; i < dataArray.length; i++) {
            // split drops trailing empty strings, so "1.2." gives two segments; a value made only
            // of separators gives none, and the -1 index that follows is reported by the
            // constructor as a read failure, as are more than 10 segments.
            String[] numbers = dataArray[i][0].split(token);
            if (tempLevel[numbers.length - 1] == -1) {
                tempLevel[numbers.length - 1] = checkCombNumRules(
                        numbers[numbers.length - 1]);
            }
            if (tempLevel[numbers.length - 1] != checkCombNumRules(
                    numbers[numbers.length - 1])) {
                ve.addMessageWithArgs(
                        "msg.validation.read_excel_file_invalid_rule",
                        dataArrayRowToExcelRow.get(i));
            }
            dataArray[i][0] = numbers[numbers.length - 1];
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }// end genIndependenceNumber

    /**
     * Returns the 1-based number of the first rule list containing the trimmed segment, or -1.
     */
    private int checkCombNumRules(String level) {
        level = level.trim();
        List<String[]> rules = DailyReportCodeRule.getRules();
        for (int i = 0; i < rules.size(); i++) {
            for (String s : rules.get(i)) {
                if (level.equals(s)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Counts non-overlapping occurrences of the separator for tokenType, which must be 1, 2 or 3;
     * genDataArray ensures this by turning 0 into 1. With type 1, "1.2.3" gives 2 and "1-2" gives
     * 0.
     */
    private int getTokenNumber(String data, int tokenType) {
        String token = "";
        int count = 0;
        int index = 0;

        switch (tokenType) {
        case 1:
            token = ".";
            break;
        case 2:
            token = ",";
            break;
        case 3:
            token = "-";
            break;
        default:
            break;
        }

        while ((index = data.indexOf(token, index)) != -1) {
            index += token.length();
            count++;
        }
        return count;
    }
}
