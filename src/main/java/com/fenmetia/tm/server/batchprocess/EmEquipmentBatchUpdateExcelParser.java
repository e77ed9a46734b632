/*
 * Reads the first sheet of an uploaded Excel workbook and turns each non-empty data row into an
 * updated copy of equipment that already exists in the tree. Rows are first read into RowData,
 * then checked for IDs repeated within the sheet, then validated field by field. Rows without
 * errors are cloned from the tree, overwritten with the cell values, and stored by ID in the
 * result map. Per-row errors are kept in a map keyed by sheet line number and copied in line order
 * into one ValidationException, which parse throws.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Equipment;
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

public class EmEquipmentBatchUpdateExcelParser {
	private static final Logger LOG = LoggerFactory.getLogger(EmEquipmentBatchUpdateExcelParser.class);
	/**
	 * Zero-based POI column indexes, so column 0 is never read, not even by the empty-row check.
	 */
	private static final int ID_CELL_INDEX = 1;
	private static final int NAME_CELL_INDEX = 2;
	private static final int UNIT_CELL_INDEX = 3;
	private static final int COST_CELL_INDEX = 4;
	private static final int PURCHASE_PRICE_CELL_INDEX = 5;
	private static final int PURCHASE_AT_CELL_INDEX = 6;
	private static final int OWNER_CELL_INDEX = 7;
	private static final int MEMO_CELL_INDEX = 8;
    /**
     * Zero-based, so data starts on the sheet's 13th row; the rows above it are skipped.
     */
    public static final int DATA_ROW_START_INDEX = 12;
    public static final int DATA_CELL_END_INDEX = 8;	
	
	private EquipmentTreeRoot tree;
	/**
	 * Instance field shared by every parse call, so a second call on the same parser adds to the
	 * messages and results of the first.
	 */
	private ValidationException ve = new ValidationException();
	/**
	 * Holds the updated copies keyed by equipment ID, ordered by the BSCode.ASCENDING comparator
	 * rather than by sheet order.
	 */
	private TreeMap<String, Equipment> result = Maps.newTreeMap(BSCode.ASCENDING);
	private OBSRoot obsRoot;
	
	private NumberFormat integerFormat = new DecimalFormat("#,###");
	private NumberFormat floatFormat = new DecimalFormat("#,###.#");
	
    public EmEquipmentBatchUpdateExcelParser(OBSRoot obsRoot, EquipmentTreeRoot tree) {
    	this.obsRoot = obsRoot;
    	this.tree = tree;
    }	
	
	/**
	 * Trimmed text of one row's cells, never null because missing cells are read as blank, plus
	 * the 1-based line number used in error messages.
	 */
	private static class RowData {
		private String id;
		private String name;
		private String unit;
		private String cost;
		private String purchasePrice;
		private String purchaseAt;
		private String ownerId;
		private String memo;
		private int lineNumOfRow;
		
		private RowData (String id, String name, String unit, String cost, String purchasePrice, String purchaseAt, String ownerId, String memo, int lineNumOfRow) {
			this.id = id;
			this.name = name;
			this.unit = unit;
			this.cost = cost;
			this.purchasePrice = purchasePrice;
			this.purchaseAt = purchaseAt;
			this.ownerId = ownerId;
			this.memo = memo;
			this.lineNumOfRow = lineNumOfRow;			
		}
	}
	
	public TreeMap<String, Equipment> getResult() { return result; }
	
	private RowData parseRow(Row row) {
		 return new RowData(getCellStringValue(row, ID_CELL_INDEX),
				 getCellStringValue(row, NAME_CELL_INDEX), 
				 getCellStringValue(row, UNIT_CELL_INDEX), 
				 getCellStringValue(row, COST_CELL_INDEX),
				 getCellStringValue(row, PURCHASE_PRICE_CELL_INDEX),
				 getCellStringValue(row, PURCHASE_AT_CELL_INDEX),
				 getCellStringValue(row, OWNER_CELL_INDEX),
				 getCellStringValue(row, MEMO_CELL_INDEX),
				 row.getRowNum() + 1);
	}

	public void parse(UploadedFile file) throws ValidationException {
        try {
            parseInternally(file.getFile());
        } catch (Exception e) {
            LOG.warn("Fail to parse excel", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }
        // Thrown only when some message was collected, so a clean sheet returns normally and the
        // caller reads getResult.
        if (ve.hasMessage()) throw ve;		
	}
	
	private void parseInternally(File file) throws Exception {
        Workbook wb = WorkbookFactory.create(new FileInputStream(file));
        Sheet sheet = wb.getSheetAt(0);		
        Map<String, Integer> equipmentIDToKeyMap = tree.getEquipmentIdToKeyMap();
        List<RowData> listOfRowData = Lists.newArrayList();
        
        // getLastRowNum is the index of the last row, not a count, so the +1 makes the loop
        // include that row.
        for (int rowIndex = DATA_ROW_START_INDEX;  rowIndex < sheet.getLastRowNum() + 1; rowIndex++) {
        	Row row = sheet.getRow(rowIndex);
        	// Gaps inside the data are skipped rather than stopping the loop.
        	if (row == null || isThisRowEmpty(row)) continue;        	
        	listOfRowData.add(parseRow(row));
        }
        
        Map<String, Integer> idAndKeyMappingFromTree = tree.getEquipmentIdToKeyMap();
        
        Map<Integer, ValidationException> rowErrorsMap = new TreeMap<Integer, ValidationException>();
        
        //Pre-Validate ID duplicated
        validateDuplicateIds(idAndKeyMappingFromTree, listOfRowData, rowErrorsMap);
        
        //Validate and parse each imported data
        for (RowData rowData : listOfRowData) {
        	// A row flagged as a duplicate already has an entry, so it is skipped even if all of
        	// its fields are valid.
        	if (validateRowData(rowData, rowErrorsMap)) continue;        	
        	result.put(rowData.id, this.createEquipmentObj(equipmentIDToKeyMap, rowData));
        }
        
        // TreeMap keys are ascending, so messages come out in sheet line order.
        for (Integer linNumOfRow : rowErrorsMap.keySet()) {
        	ve.addMessages(rowErrorsMap.get(linNumOfRow).getMessages());
        }
	}	

	private void validateDuplicateIds(Map<String, Integer> idAndKeyMappingFromTree, List<RowData> currentRowDatas, Map<Integer, ValidationException> rowErrorsMap) {
		// Blank IDs are neither counted nor flagged, because validateId reports them separately.
		Map<String, Integer> idCountsMap = new HashMap<String, Integer>();
		
    	for (RowData rowData : currentRowDatas) {
    		String id = rowData.id;
    		if (id == null || id.isEmpty()) continue;
    		
    		if (idCountsMap.keySet().contains(id)) {
    			idCountsMap.put(id, idCountsMap.get(id) + 1);
    		} else {
    			idCountsMap.put(id, 1);
    		}
    	}
    	
    	for (RowData rowData : currentRowDatas) {
    		String id = rowData.id;
    		if (id == null || id.isEmpty()) continue;
    		
    		if (idCountsMap.get(id) > 1) {
    			ValidationException rowError = new ValidationException();
    			rowError.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowData.lineNumOfRow);
				rowError.addMessageWithArgs("msg.validation.rm_em.equipment.id.duplicate", rowData.lineNumOfRow);
				// This new exception replaces any earlier entry for the line, and the later
				// validators append to it through mergeErrorMessagse.
				rowErrorsMap.put(rowData.lineNumOfRow, rowError);    			
    		}
    	}		
	}	
	
	private boolean isThisRowEmpty(Row row) {
		boolean isEmptyFlag = true;
		// Columns 1 to 8 match the data columns, so text only in column 0 still counts as an empty
		// row.
		for (int cellIndex = 1; cellIndex <= DATA_CELL_END_INDEX ; cellIndex++){
			if (!getCellStringValue(row, cellIndex).isEmpty()) {
				isEmptyFlag = false;
				break;
			}
		}
		
		return isEmptyFlag;
	}
	
	/**
	 * Every validator runs, so a row reports all of its problems at once. The result is true when
	 * the row has any error, including one from the duplicate check.
	 */
	private boolean validateRowData(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
		validateName(rowData, rowErrorsMap);
		validateId(rowData, rowErrorsMap);
		validateCost(rowData, rowErrorsMap);
		validatePurchasePrice(rowData, rowErrorsMap);
		validatePurchaseAt(rowData, rowErrorsMap);
		validateUserId(rowData, rowErrorsMap);
		
		return rowErrorsMap.containsKey(rowData.lineNumOfRow);
	}	
	
	private void mergeErrorMessagse(int lineNumOfRow, Map<Integer, ValidationException> rowErrorsMap, String errorMsg, Object args) {
		// The row-header message is added only when the line has no entry yet, so each row's
		// messages start with exactly one header.
		if (rowErrorsMap.get(lineNumOfRow) != null) {
			rowErrorsMap.get(lineNumOfRow).addMessageWithArgs(errorMsg, args);
		} else {
			ValidationException newRowError = new ValidationException();
			newRowError.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", lineNumOfRow);
			newRowError.addMessageWithArgs(errorMsg, args);	
			rowErrorsMap.put(lineNumOfRow, newRowError);
		}
	}	
	
	private void validateUserId(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
		if (!StringUtil.isBlank(rowData.ownerId)) {
			if (obsRoot.getUserByUserID(rowData.ownerId) == null) {
				mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.user_not_exist", rowData.ownerId);
			}
		}
	}
	
	private void validatePurchaseAt(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
		// Nothing goes into the row errors here; if the CtuDate constructor throws, the exception
		// leaves parseInternally and parse reports the generic file message.
		if (!StringUtil.isBlank(rowData.purchaseAt)) new CtuDate(rowData.purchaseAt);
	}
	
	private void validatePurchasePrice(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
		if (!StringUtil.isBlank(rowData.purchasePrice)) {
			int purchasePrice = 0;
			// On a parse failure the value stays 0, so the negative check below cannot add a
			// second message for the same cell. Example: "-3" parses and is flagged as negative.
			try {purchasePrice = floatFormat.parse(rowData.purchasePrice).intValue();} 
				catch(ParseException e1) { mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.purchase_price_not_int", rowData.purchasePrice); }
			if (purchasePrice < 0 ) mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.purchase_price_is_negative", rowData.purchasePrice);
		}
	}
	
	private void validateCost(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
		if (!StringUtil.isBlank(rowData.cost)) {
			float cost = 0;
			// Same pattern as the purchase price: a failed parse leaves cost at 0, so only the
			// not-a-float message is recorded.
			try {cost = CtuUtil.toFixedFloat(floatFormat.parse(rowData.cost).floatValue(), 2);} 
				catch(ParseException e1) { mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.cost_per_hour_not_float", rowData.cost); }
			if (cost < 0 ) mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.cost_per_hour_is_negative", rowData.cost);
		}
	}
	
	private void validateId(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
        if (StringUtil.isBlank(rowData.id)) {
            mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.equipment.id.is.empty", null);
        } else if (!tree.getEquipmentIdToKeyMap().containsKey(rowData.id)) {
        	mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.update_equipment_not_exist", rowData.id);
		}
	}

	private void validateName(RowData rowData, Map<Integer, ValidationException> rowErrorsMap) {
		if (StringUtil.isBlank(rowData.name)) {
			mergeErrorMessagse(rowData.lineNumOfRow, rowErrorsMap, "msg.validation.rm_em.equipment.name.is.empty", null);
		}		
	}	
	
	private Equipment createEquipmentObj(Map<String, Integer> equipmentIDToKeyMap, RowData data) throws ParseException {
		// Returns null when the tree has no equipment for the key; the clone keeps the stored
		// record unchanged until the caller applies the result.
		if (tree.getEquipment(equipmentIDToKeyMap.get(data.id)) != null) {
			Equipment copy = (Equipment) tree.getEquipment(equipmentIDToKeyMap.get(data.id)).clone();
			copy.setName(data.name);
			copy.setUnit(data.unit);
			copy.setCostPerHour(CtuUtil.toFixedFloat(floatFormat.parse(data.cost).floatValue(), 2));
			copy.setPurchasePrice(integerFormat.parse(data.purchasePrice).intValue());
			copy.setPurchasedAt(new CtuDate(data.purchaseAt).getYYYYMMDD());
			// A blank owner clears all three owner fields. An unknown owner keeps the clone's
			// existing owner, but validateUserId has already rejected such rows.
			if (data.ownerId.isEmpty()) {
				copy.setOwnerId("");
				copy.setOwnerKey(0);
				copy.setOwnerName("");
			} else {
				UserBrief user = obsRoot.getUserByUserID(data.ownerId);
				if (user != null) {
					copy.setOwnerId(data.ownerId);
					copy.setOwnerKey(user.getUserKey());
					copy.setOwnerName(user.getUserName());
				}
			}
			copy.setMemo(data.memo);

			return copy;
		} else {
			return null;
		}
	}
	
	private String getCellStringValue(Row row, int cellIndex) {
		// Missing cells are returned as blanks, so the value is never null.
		Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
		// Forcing string type makes numeric cells readable as text, so numbers and dates arrive as
		// strings for the format parsers.
		cell.setCellType(CellType.STRING);
		return cell.getStringCellValue().trim();
	}
}
