package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.StringUtil;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class BatchTemplateReader {
	private final Integer indexOfColumn ; // -- define the index for column header
	private final Integer indexOfData ; // -- define the index user data (data start index)
	private Map<Integer, Integer> indexTocolumn ; // -- map index to column mapper (column index will read from excel)
	private List<TemplateRow> templateRows ; // -- batch template rows

	/**
	 * Reader for a batch template (excel) whose first sheet holds a row of column numbers and rows of user data.
	 * 
	 * @param indexOfColumn row index used as column number header
	 * @param indexOfData row index where user data starts, for example 2 means user input data start at row index 2, offset start at 0
	 */
	public BatchTemplateReader(Integer indexOfColumn, Integer indexOfData) {
		Preconditions.checkArgument(isValidIndex(indexOfColumn), "Index of Column must >= 0");
		Preconditions.checkArgument(isValidIndex(indexOfData), "Index of Data must >= 0");
		
		this.indexOfColumn = indexOfColumn ; 
		this.indexOfData = indexOfData ;
	}
	
	/**
	 * Retrieve a list column numbers based on the index of column
	 * @return null if read is not invoked, or List<Integer> of columns read
	 */
	public List<Integer> getColumnNumbers() {
		// Values come from a HashMap, so the list order is not guaranteed to follow the sheet's
		// column order.
		return (this.indexTocolumn == null)? null : new ArrayList<>(this.indexTocolumn.values());
	}
	
	/**
	 * Retrieve a list column values based on the Index of Data
	 * @return null if the read is not invoked, or List<TemplateRow> of read proper data (based on index)
	 */
	public List<TemplateRow> getTemplateRows() {
		return (this.templateRows == null)? null : new ArrayList<>(this.templateRows);
	}
	
	/**
	 * Read the file based on file template definition
	 * @param file
	 */
	public void read(File file) {
		try {
			this.readFileTemplate(file);
		} catch(Exception exp) {
			// Any failure, such as a missing file or an unreadable workbook, is rethrown unchecked
			// with the file path.
			throw new IllegalArgumentException(String.format("Unable to read template %s properly", file.getAbsolutePath()), exp);
		}
	} 
	
	private void readFileTemplate(File file) throws Exception {
		// Only the first sheet is read. The input stream is closed by try-with-resources.
		try (FileInputStream in = new FileInputStream(file)) {
			Workbook wb = WorkbookFactory.create(in);
			Sheet sheet = wb.getSheetAt(0);
			// The header row must be read first, because readTemplateRow looks up indexTocolumn. A
			// missing header row gives an empty map.
			this.indexTocolumn = (Map<Integer, Integer>) readColumns(sheet.getRow(this.indexOfColumn));
			this.templateRows = readTemplateRows(sheet);
		}
	}
	
	private Map<Integer, Integer> readColumns(Row row) {
		Map<Integer, Integer> numbers = new HashMap<>();
		if(row != null) {
			// getLastCellNum is one past the last cell index, so < covers every cell. It is -1 for
			// a row with no cells, and then the loop does not run.
			for(int index = 0; index < row.getLastCellNum(); index++) {
				String value = getStringCellValue(row, index);
				int sn = StringUtil.parseInteger(value, -1);
				// -1 counts as "no column number", so a header cell holding -1 is dropped along
				// with non-numeric cells.
				if(sn != -1) {
					numbers.put(index, sn);
				}
			}
		}
		
		return numbers;
	}
	
	private List<TemplateRow> readTemplateRows(Sheet sheet) {
		List<TemplateRow> rows = new ArrayList<>();
		// Inclusive bound, since getLastRowNum is the index of the last row. Rows absent from the
		// sheet are skipped, and empty TemplateRows are dropped.
		for(int index = this.indexOfData; index <= sheet.getLastRowNum(); index++) {
			Row row = sheet.getRow(index);
			if(row != null) {
				TemplateRow tr = readTemplateRow(row);
				if(!tr.isEmpty()) {
					rows.add(tr);
				}
			}
		}
		
		return rows;
	}
	
	private TemplateRow readTemplateRow(Row row) {
		// Keeps the zero-based sheet row number with the values.
		TemplateRow tr = new TemplateRow(row.getRowNum());
		for(Integer cellIndex : this.indexTocolumn.keySet()) {
			// Only cells under a numbered header are read. Absent cells come back as an empty
			// string.
			String value = getStringCellValue(row, cellIndex);
			Integer column = this.indexTocolumn.get(cellIndex) ;
			tr.putValue(column, value);
		}
		
		return tr;
	}
	
	private String getStringCellValue(Row row, int index) {

		Cell cell = row.getCell(index);
		if (cell != null) {
			// Forces string type so numeric cells read as text. This changes the cell in the
			// in-memory workbook.
			cell.setCellType(CellType.STRING);
			return cell.getStringCellValue().trim();
		}

		return "";

	}
	
	private boolean isValidIndex(Integer index) {
		// Rejects null and negatives. 0 is a valid index.
		return index != null && index >= 0 ;
	}
}
