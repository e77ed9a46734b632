package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialTreeRoot;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterialCategoryBatchManageExcelParser {

	private static final Logger LOG = LoggerFactory.getLogger(MaterialCategoryBatchManageExcelParser.class);

	/**
	 * Cell indexes are zero-based, so column 0 is never read.
	 */
	private static final int PARENT_ID_CELL_INDEX = 1; 	// excel parent id colum
	private static final int ID_CELL_INDEX = 2;
	private static final int NAME_CELL_INDEX = 3;
	private static final int NOTE_CELL_INDEX = 4;
	/**
	 * Zero-based, so data starts at the sheet's ninth row.
	 */
	private static final int DATA_ROW_START_INDEX = 8;
	
	private MaterialTreeRoot<MaterialCategory> tree;
	/**
	 * TreeMap iterates in ascending key order, so all new rows come before modified ones.
	 */
	private Map<Integer, MaterialCategory> result = new TreeMap<>();					// key: negative is new created material, positive is modified material
	private ValidationException ve = new ValidationException();
	private Set<Integer> praentObjkeySet = new TreeSet<>();
	private Map<Integer, String> newMaterialCategoryParentIds = new TreeMap<>();		// key: temporary negative parent objKey, value: parent categoryId

	public MaterialCategoryBatchManageExcelParser(MaterialTreeRoot treeRoot) {
		this.tree = treeRoot;
	}

	/**
	 * key: negative is new create data, positive is modified data which key is categoryKey
	 */
	public Map<Integer, MaterialCategory> getResult() {
		return this.result;
	}

	public Map<Integer, String> getNewMaterialCategoryParentIds() {
		return this.newMaterialCategoryParentIds;
	}

	private List<String> getAllCategoryIds() {
		List<String> categoryIds = new LinkedList<String>();
		for(MaterialCategory c : tree.getAllCategories()) {
			categoryIds.add(c.getCategoryId());
		}

		return categoryIds;
	}

	private boolean isNewCategory(String categoryId) {
		boolean isNew = true;
		List<String> allCategoryIds = getAllCategoryIds();
		if(allCategoryIds.contains(categoryId)) {
			isNew = false;
		}
		
		return isNew;
	}

	private MaterialCategory getCategory(String id) {
		MaterialCategory category = null;
		for(MaterialCategory c : tree.getAllCategories()) {
			if(id.equals(c.getCategoryId())) {
				category = c;
				break;
			}
		}

		return category;
	}

	/**
	 * parse operation
	 */
	public void parse(File file) throws ValidationException {
		// Any parse failure becomes one generic message; row messages collected earlier are thrown
		// together with it.
		try {
			parseInternally(file);
		} catch (Exception e) {
			LOG.warn("Fail to parse excel", e);
			ve.addMessage("msg.validation.not_legal_org_excel_file");
		}

		// validate there is any error
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	// parse material data from excel file
	private void parseInternally(File file) throws Exception {

		Workbook wb;
		try (FileInputStream in = new FileInputStream(file)) {
			wb = WorkbookFactory.create(in);
		}
		List<RowData> rowDatas = new LinkedList<RowData>();
		try {
			Sheet sheet = wb.getSheetAt(0);

			// getLastRowNum() is the zero-based index of the last row, hence the +1 to include it.
			for (int rowIndex = DATA_ROW_START_INDEX; rowIndex < sheet.getLastRowNum()+1; rowIndex++) {
				Row row = sheet.getRow(rowIndex);
				if(row == null) {
					continue;
				}

				if(hasNoData(row)) {
					continue;
				}

				RowData rowData = parseRowDate(row);
				rowDatas.add(rowData);
			}
		} finally {
			wb.close();
		}

		// All rows are read before validating so a parent id may be defined by any row in the
		// file, earlier or later.
		for(RowData rowData : rowDatas) {
			// validate row data all correct or not
			validateRowData(rowData, rowDatas);

			if(isNewCategory(rowData.id)) {
				// Row 9 in the sheet gives key -9; row numbers are unique, so new rows never
				// collide.
				result.put(0 - rowData.lineNumOfRow, createCategory(rowData));
				newMaterialCategoryParentIds.put(0 - rowData.lineNumOfRow, rowData.parentId);
			} else {
				// A second row with the same existing id replaces the earlier one under the same
				// categoryKey.
				result.put(getCategory(rowData.id).getCategoryKey(), cloneUpdatedData(getCategory(rowData.id), rowData.parentId, rowData.id, rowData.name, rowData.note, rowData.lineNumOfRow));
				newMaterialCategoryParentIds.put(0 - rowData.lineNumOfRow, rowData.parentId);
			}
		}

		validateCategoryName();
	}

	// validate name has duplicate or not in same tree level
	private void validateCategoryName() {
		boolean isReapt = false;
		String reaptName = "";
		List<String> names = new LinkedList<String>();
		Map<Integer, MaterialCategory> allCategoryMap = new HashMap<Integer, MaterialCategory>();
		for(MaterialCategory c : tree.getAllCategories()) {
			allCategoryMap.put(c.getCategoryKey(), c);
		}
		for(Entry<Integer, MaterialCategory> entry : result.entrySet()) {
			allCategoryMap.put(entry.getKey(), entry.getValue());
			praentObjkeySet.add(parentGroupKey(entry.getValue().getParentObjKey()));
		}
		
		// Names are compared only among rows of this file under the same parent key; one message
		// per parent, naming the last duplicate found.
		for(Integer objKey : praentObjkeySet) {
			List<String> tempNames = new LinkedList<String>();
			for(Entry<Integer, MaterialCategory> category : result.entrySet()) {
				if(objKey == parentGroupKey(category.getValue().getParentObjKey())) {
					tempNames.add(category.getValue().getName());
				}
			}
			for(String n : tempNames) {
				if(names.contains(n)) {
					reaptName = n;
					isReapt = true;
				} else {
					names.add(n);
				}
			}
			
			if(isReapt) {
				ve.addMessageWithArgs("msg.validation.material.category.name.duplicate.in.tree.level", reaptName);
			}
			isReapt = false;
			reaptName = "";
			names.clear();
		}
	}

	// rows under the same new parent carry different temporary keys; group them by the first such key
	private int parentGroupKey(int parentObjKey) {
		if(parentObjKey >= 0) {
			return parentObjKey;
		}
		String parentId = newMaterialCategoryParentIds.get(parentObjKey);
		for(Entry<Integer, String> entry : newMaterialCategoryParentIds.entrySet()) {
			if(entry.getValue().equals(parentId)) {
				return entry.getKey();
			}
		}
		return parentObjKey;
	}

	// validate row data correct
	private void validateRowData(RowData rowData, List<RowData> parseData) {
		ValidationException rowError = new ValidationException();
		List<String> tempIds = new LinkedList<String>();
		
		for(RowData row : parseData) {
			tempIds.add(row.id);
		}
		
		// validate parent id is empty or not 
		if(rowData.parentId.isEmpty()) {
			rowError.addMessage("msg.validation.material.category.parent.id.is.empty");
		}
		
		// validate parentId belong to exist category or not
		if(!getAllCategoryIds().contains(rowData.parentId) && !rowData.parentId.equals("0") && !tempIds.contains(rowData.parentId)) {
			rowError.addMessageWithArgs("msg.validation.material.category.batch.parent.not.found", rowData.parentId);
		}

		// validate id is empty or not
		if(rowData.id.isEmpty()) {
			rowError.addMessage("msg.validation.material.category.id.is.empty");
		}

		// validate name is empty or not 
		if(rowData.name.isEmpty()) {
			rowError.addMessage("msg.validation.material.category.name.is.empty");
		}

		if (rowError.hasMessage()) {
			ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowData.lineNumOfRow);
			ve.addMessages(rowError.getMessages());
		}
	}

	// parse material category data date from excel row
	private RowData parseRowDate(Row row) {
		String parentId = getParentId(row);

		return new RowData(parentId,
						getCellStringValue(row, ID_CELL_INDEX),
						getCellStringValue(row, NAME_CELL_INDEX),
						getCellStringValue(row, NOTE_CELL_INDEX),
						row.getRowNum()+1);
	}

	// validate row has data or not
	private boolean hasNoData(Row row) {
		return getCellStringValue(row, PARENT_ID_CELL_INDEX).isEmpty()
				&& getCellStringValue(row, ID_CELL_INDEX).isEmpty()
				&& getCellStringValue(row, NAME_CELL_INDEX).isEmpty()
				&& getCellStringValue(row, NOTE_CELL_INDEX).isEmpty();
	}

	// get cell value string format
	private String getCellStringValue(Row row, int cellIndex) {
		// Missing cells come back blank, so every column yields a string, never null.
		Cell cell = row.getCell(cellIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
		// Forces numeric cells to be read as text so ids typed as numbers still compare as
		// strings.
		cell.setCellType(CellType.STRING);
		
		return cell.getStringCellValue().trim();
	}

	// get parent id string format
	private String getParentId(Row row) {
		String parentId = getCellStringValue(row, PARENT_ID_CELL_INDEX);
		// An empty parent column means the category sits under the root.
		if(parentId.isEmpty()) {
			parentId = "0";
		}

		return parentId;
	}

	// create new material category data
	private MaterialCategory createCategory(RowData data) {
		// Category key -1 is a placeholder until the batch creator assigns a real key.
		MaterialCategory category = new MaterialCategory(tree.getCompanyKey(), -1,
							// new parent constrain: 1. parent is root directory 2. parent belong to exist category 3. data row belong to new create category
							data.parentId.equals("0")? 0 : getCategory(data.parentId) == null? 0 - data.lineNumOfRow : getCategory(data.parentId).getCategoryKey(), 
							data.name, data.note, "N", -1, data.id);

		return category;
	}

	// create new clone data from old material category
	private MaterialCategory cloneUpdatedData(MaterialCategory category, String newParentId, String newId, String newName, String newNote, int lineNumOfRow) {
		// "0" maps to root key 0; a parent that is new in this file gets the row's temporary key, as in createCategory.
		int parentObjKey = newParentId.equals("0")? 0 : getCategory(newParentId) == null? 0 - lineNumOfRow : getCategory(newParentId).getCategoryKey();
		MaterialCategory copy = MaterialCategory.copyOf(category);

		copy.setParentObjKey(parentObjKey);
		copy.setCategoryId(newId);
		copy.setName(newName);
		copy.setNote(newNote);

		return copy;
	}
	
	/**
	 * internal class for holding row data
	 */
	private static class RowData {

		private String parentId;
		private String id;
		private String name;
		private String note = "";
		private int lineNumOfRow;

		private RowData(String parentId, String id, String name, String note, int lineNumOfRow) {
			this.parentId = parentId;
			this.id = id;
			this.name = name;
			this.note = note;
			this.lineNumOfRow = lineNumOfRow;
		}
	}
}
