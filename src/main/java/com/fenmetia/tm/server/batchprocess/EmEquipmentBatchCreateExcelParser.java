/*
 * Reads the first sheet of an uploaded Excel workbook, turns each non-empty row from index 12
 * onward into an Equipment, and groups the accepted ones by category code in result. The
 * constructor records the IDs of every equipment already in the tree. parse then reads rows into
 * RowData, sorts them by code, runs the per-row validators, and builds an Equipment only for rows
 * that gathered no error. Row errors are collected per line number, copied into the shared ve in
 * line order, and parse throws ve if it holds any message.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class EmEquipmentBatchCreateExcelParser {
    private static final Logger LOG = LoggerFactory.getLogger(EmEquipmentBatchCreateExcelParser.class);
    public static final int DATA_ROW_START_INDEX = 12;
    /**
     * Last column checked by isThisRowEmpty; the memo column (9) lies outside this range, so a row
     * holding only a memo counts as empty and is skipped.
     */
    public static final int DATA_CELL_END_INDEX = 8;
    /**
     * Column indices are zero-based, so column 0 is never read and the code sits in the second
     * column.
     */
    private static final int CODE_CELL_INDEX = 1;
    private static final int NAME_CELL_INDEX = 2;
    private static final int ID_CELL_INDEX = 3;
    private static final int UNIT_CELL_INDEX = 4;
    private static final int COST_CELL_INDEX = 5;
    private static final int PURCHASE_PRICE_CELL_INDEX = 6;
    private static final int PURCHASE_AT_CELL_INDEX = 7;
    private static final int OWNER_CELL_INDEX = 8;
    private static final int MEMO_CELL_INDEX = 9;

    private NumberFormat integerFormat = new DecimalFormat("#,###"); //千分位
    private NumberFormat floatFormat = new DecimalFormat("#,###.#"); //千分位

    /**
     * Filled once by the constructor and read by isIdDuplicate; rows accepted during a parse are
     * tracked separately in newIdFromExcel.
     */
    private List<String> existedEuipmentIds = new ArrayList<>(); // IDs of all equipments already in the tree
    private EquipmentTreeRoot tree;
    private OBSRoot obsRoot;
    /**
     * Instance-level, so it keeps messages across parse calls; it receives both the per-row
     * messages and the generic unreadable-file message.
     */
    private ValidationException ve = new ValidationException();
    /**
     * Keys are category codes ordered by BSCode.ASCENDING; each list holds the Equipment built for
     * valid rows under that code, in sorted row order.
     */
    private TreeMap<String, List<Equipment>> result = Maps.newTreeMap(BSCode.ASCENDING);

    public EmEquipmentBatchCreateExcelParser(OBSRoot obsRoot, EquipmentTreeRoot<EquipmentCategory> tree) throws ServerException {
        this.obsRoot = obsRoot;
        this.tree = tree;
        for (Equipment equipment : tree.getAllEquipments()) {
            existedEuipmentIds.add(equipment.getId());
        }
    }

    /**
     * 把讀出的excel的一行資料存放.
     */
    private static class RowData {
        private String code;
        private String name;
        private String unit;
        private String id;
        private String cost;
        private String purchasePrice;
        private String purchaseAt;
        private String ownerId;
        private String memo;
        /**
         * One-based sheet line (POI row index plus one), used as the error-map key and shown in
         * the row header message.
         */
        private int lineNumOfRow;

        private RowData(String code, String name, String id, String unit, String cost, String purchasePrice, String purchaseAt, String ownerId, String memo, int lineNumOfRow) {
            this.code = code;
            this.name = name;
            this.id = id;
            this.unit = unit;
            this.cost = cost;
            this.purchasePrice = purchasePrice;
            this.purchaseAt = purchaseAt;
            this.ownerId = ownerId;
            this.memo = memo;
            this.lineNumOfRow = lineNumOfRow;
        }
    }

    /**
     * Any exception thrown while reading or building is logged and reduced to one generic message;
     * row errors still in the local map at that moment are not copied into ve, so the generic
     * message alone reports that run.
     */
    public void parse(UploadedFile ufile, EquipmentTreeRoot treeRoot) throws ValidationException, ServerException {
        try {
            parseInternally(ufile.getFile(), treeRoot);
        } catch (Exception e) {
            LOG.warn("Unable to parse excel", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }
        // Throwing ve is how both row errors and read failures reach the caller; when nothing is
        // thrown, result holds every accepted row.
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    public TreeMap<String, List<Equipment>> getResult() {
        return this.result;
    }

    /**
     * @param row
     * @return 一行RowData物件
     */
    private RowData parseRow(Row row) {
        // Each value comes trimmed from getCellStringValue, so absent cells give empty strings
        // rather than null, which lets later code call isEmpty directly.
        return new RowData(getCellStringValue(row, CODE_CELL_INDEX), getCellStringValue(row, NAME_CELL_INDEX)
                , getCellStringValue(row, ID_CELL_INDEX), getCellStringValue(row, UNIT_CELL_INDEX), getCellStringValue(row, COST_CELL_INDEX)
                , getCellStringValue(row, PURCHASE_PRICE_CELL_INDEX), getCellStringValue(row, PURCHASE_AT_CELL_INDEX), getCellStringValue(row, OWNER_CELL_INDEX)
                , getCellStringValue(row, MEMO_CELL_INDEX), row.getRowNum() + 1);
    }

    /**
     * 依據CODE排序
     *
     * @param listOfRowData 待排序的集合
     */
    private void sortByCode(List<RowData> listOfRowData) {
        Collections.sort(listOfRowData, new Comparator<RowData>() {
            @Override
            public int compare(RowData o1, RowData o2) {
                // Collections.sort is stable, so rows that share a code keep their sheet order.
                return BSCode.ASCENDING.compare(o1.code, o2.code);
            }
        });
    }

    /**
     * 產出Equipment 物件
     *
     * @param data
     * @return 新建的Equipment物件
     */
    private Equipment createEquipmentObj(RowData data) throws ServerException, ParseException {
        // A blank owner id, or a lookup returning null, leaves ownerKey 0 and ownerName empty
        // while the raw ownerId is still stored.
        int ownerKey = 0;
        String ownerName = "";
        UserBrief user = new UserBrief();
        if (!data.ownerId.isEmpty()) {
            user = obsRoot.getUserByUserID(data.ownerId);
            if (user != null) {
                ownerKey = user.getUserKey();
                ownerName = user.getUserName();
            }
        }
        float costPerHour = 0f;
        int purchasePrice = 0;
        int purchasedAt = 0;
        // Grouped input such as "1,250.5" parses to 1250.5 before CtuUtil.toFixedFloat is applied
        // with 2; blank fields keep the zero defaults.
        if (!data.cost.isEmpty())
            costPerHour = CtuUtil.toFixedFloat(floatFormat.parse(data.cost).floatValue(), 2);
        // Parsed with integerFormat here but floatFormat in validatePurchasePrice; in both cases
        // intValue drops the fraction, so "1,250.9" becomes 1250.
        if (!data.purchasePrice.isEmpty())
            purchasePrice = integerFormat.parse(data.purchasePrice).intValue();
        // Uses the same CtuDate constructor that validatePurchaseAt already ran, and stores the
        // text returned by toYYYYMMDD as an int.
        if (!data.purchaseAt.isEmpty())
            purchasedAt = Integer.parseInt(new CtuDate(data.purchaseAt).toYYYYMMDD());

        return new Equipment(tree.getCompanyKey(), -1, "", "", -1, -1, data.name, data.id,
                ownerKey, data.ownerId, ownerName, costPerHour, purchasePrice, purchasedAt, data.memo, "N", data.unit);
    }

    /**
     * 檢察資料格式，這裡所作的檢查檢查負責檢查以單一資源為基礎, eg.欄位資料格式, 性質是否美符合appliation context, 綜合判斷, IO等
     *
     * @param rowData
     * @param rowErrorsMap
     * @return 有任一ERROR在堆疊上返回True, 否則返回False
     */
    private boolean validateRowData(RowData rowData, List<String> newIdFromExcel, Map<Integer, ValidationException> rowErrorsMap) {
        // Every validator runs even after one fails, so a row reports all its problems at once;
        // validateId still records its id when only another field fails, so a later row with that
        // id is reported as a duplicate.
        validateBSCode(rowData, rowErrorsMap);
        validateName(rowData, rowErrorsMap);
        validateId(rowData, newIdFromExcel, rowErrorsMap);
        validateCost(rowData, rowErrorsMap);
        validatePurchasePrice(rowData, rowErrorsMap);
        validatePurchaseAt(rowData, rowErrorsMap);
        validateUserId(rowData, rowErrorsMap);

        // The key is this row's own line number, so errors of other rows never make this return
        // true.
        return rowErrorsMap.containsKey(rowData.lineNumOfRow);
    }

    private void validateUserId(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        // A blank owner is allowed; only a non-blank id that the OBS lookup cannot resolve is an
        // error, with the id as the message argument.
        if (!StringUtil.isBlank(rowData.ownerId))
            if (obsRoot.getUserByUserID(rowData.ownerId) == null) {
                mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.user_not_exist", rowData.ownerId);
            }

    }

    private void validatePurchaseAt(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        // Adds nothing to rowErrorsMap; the only check is whether constructing CtuDate throws, and
        // because nothing here catches, such an exception ends parseInternally and surfaces as
        // parse's generic message.
        if (!StringUtil.isBlank(rowData.purchaseAt))
            new CtuDate(rowData.purchaseAt);
    }

    private void validatePurchasePrice(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        if (!StringUtil.isBlank(rowData.purchasePrice)) {
            int purchasePrice = 0;
            try {
                // On ParseException purchasePrice stays 0, so the negative check cannot also fire;
                // "-300" gives the negative error while "abc" gives the not-int error.
                purchasePrice = floatFormat.parse(rowData.purchasePrice).intValue();
            } catch (ParseException e1) {
                mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.purchase_price_not_int", rowData.purchasePrice);
            }
            if (purchasePrice < 0)
                mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.purchase_price_is_negative", rowData.purchasePrice);
        }
    }

    private void validateCost(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        if (!StringUtil.isBlank(rowData.cost)) {
            float cost = 0f;
            try {
                // Same pattern as the purchase price: "-2.5" parses and then fails the negative
                // check, while unparseable text leaves cost at 0 and reports only the format
                // error.
                cost = CtuUtil.toFixedFloat(floatFormat.parse(rowData.cost).floatValue(), 2);
            } catch (ParseException e1) {
                mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.cost_per_hour_not_float", rowData.cost);
            }
            if (cost < 0)
                mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.cost_per_hour_is_negative", rowData.cost);
        }
    }

    private void validateId(RowData rowData, List<String> newIdFromExcel, Map<Integer, ValidationException> rowErrorsMap) {
        // Blank ids are rejected before the duplicate test, and only an id passing both is
        // recorded, so the first row in sorted order that claims an id keeps it.
        if (StringUtil.isBlank(rowData.id))
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.equipment.id.is.empty", null);
        else if (isIdDuplicate(rowData.id, newIdFromExcel, existedEuipmentIds))
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.equipment.id.duplicate", null);
        else newIdFromExcel.add(rowData.id);
    }

    private void validateName(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        if (StringUtil.isBlank(rowData.name))
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.equipment.name.is.empty", null);
    }

    private void validateBSCode(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        // The else-if chain reports only the first failing check; getCategoryByBSCode is reached
        // only after existBSCode confirmed the code, and a category with sub-categories is
        // rejected, so equipment attaches only to categories without children.
        if (StringUtil.isBlank(rowData.code))
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.code.is.empty", rowData.code);
        else if (!BSCode.isValid(rowData.code))
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.serialNumber_not_complete", rowData.code);
        else if (!tree.existBSCode(rowData.code))
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.create_equipment_parent_category_not_exist", rowData.code);
        else if (tree.getCategoryByBSCode(rowData.code).hasSubCategories())
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.parent_category_has_sub_categories", rowData.code);
    }

    /**
     * The first error for a line creates a ValidationException that begins with a row header
     * carrying the line number, so each row's messages form one block; later errors for that line
     * are appended to it.
     */
    private void mergeErrorMessagse(int lineNumOfRow, Map<Integer, ValidationException> rowErrorsMap, String errorMsg, Object args) {
        if (rowErrorsMap.containsKey(lineNumOfRow))
            rowErrorsMap.get(lineNumOfRow).addMessageWithArgs(errorMsg, args);
        else {
            ValidationException newRowError = new ValidationException();
            newRowError.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", lineNumOfRow);
            newRowError.addMessageWithArgs(errorMsg, args);
            rowErrorsMap.put(lineNumOfRow, newRowError);
        }

    }

    private boolean isIdDuplicate(String inputId, List<String> newIdFromExcel, List<String> existedIdFromTree) {
        // Tree ids are checked first, then ids accepted earlier in this batch; both are linear
        // list scans.
        return existedIdFromTree.contains(inputId) || newIdFromExcel.contains(inputId);
    }

    /**
     * 讀檔->取屬於-行資料->檢查資料是否正確->取描述的物件，並存入result
     *
     * @param file
     * @param treeRoot
     * @throws ServerException
     * @throws Exception
     */
    private void parseInternally(File file, EquipmentTreeRoot treeRoot) throws ServerException, Exception {
        Workbook wb;
        // The stream is closed right after WorkbookFactory.create, before any sheet is read.
        try (FileInputStream in = new FileInputStream(file)) {
            wb = WorkbookFactory.create(in);
        }
        Sheet sheet = wb.getSheetAt(0);
        List<RowData> listOfRowData = Lists.newArrayList();
        // getLastRowNum is zero-based and inclusive, hence the +1; rows POI never created come
        // back null and are skipped.
        for (int rowIndex = DATA_ROW_START_INDEX; rowIndex < sheet.getLastRowNum() + 1; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            if (row != null && !isThisRowEmpty(row))
                listOfRowData.add(parseRow(row));
        }
        // Validation runs in this sorted order, so when two rows share an id, the one whose code
        // sorts later is flagged as the duplicate; with equal codes, the one on the higher sheet
        // line is flagged.
        sortByCode(listOfRowData);
        List<String> newIdFromExcel = new ArrayList<>(); //這次批次新增裡，所有的資源設備編號
        // The TreeMap on line numbers lets the final loop emit messages in sheet order even though
        // rows were validated in code order.
        Map<Integer, ValidationException> rowErrorsMap = new TreeMap<>(); //key:row index, value = 該行堆疊的所有ERROR
        //檢查資料, 並產出 Equipment 物件
        for (RowData rowData : listOfRowData) {
            if (validateRowData(rowData, newIdFromExcel, rowErrorsMap)) continue;
            List<Equipment> newEquipmentsList = null;
            // Rows with the same code append to one list, so a category gathers all of its new
            // equipment under a single key.
            if (result.containsKey(rowData.code))
                newEquipmentsList = result.get(rowData.code);
            else newEquipmentsList = new ArrayList<>();
            newEquipmentsList.add(createEquipmentObj(rowData));
            result.put(rowData.code, newEquipmentsList);
        }
        // Runs only after every row is handled, so ve gets all row errors in ascending line order;
        // valid rows already in result stay there even when ve is thrown.
        for (Integer linNumOfRow : rowErrorsMap.keySet()) {
            ve.addMessages(rowErrorsMap.get(linNumOfRow).getMessages());
        }
    }

    private boolean isThisRowEmpty(Row row) {
        boolean isEmptyFlag = true;
        // Starts at column 1 to match the data columns; the first non-blank cell ends the scan.
        for (int cellIndex = 1; cellIndex <= DATA_CELL_END_INDEX; cellIndex++) {
            if (!this.getCellStringValue(row, cellIndex).isEmpty()) {
                isEmptyFlag = false;
                break;
            }
        }
        return isEmptyFlag;
    }

    private String getCellStringValue(Row row, int cellIndex) {
        // CREATE_NULL_AS_BLANK returns a blank cell rather than null for a missing cell, so
        // callers receive an empty string.
        Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
        // Forcing STRING changes the cell in the in-memory workbook so numeric cells can be read
        // as text; getStringCellValue would otherwise throw on a numeric cell.
        cell.setCellType(CellType.STRING);
        return cell.getStringCellValue().trim();
    }

}
