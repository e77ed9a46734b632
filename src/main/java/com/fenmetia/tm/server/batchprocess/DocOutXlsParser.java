/*
 * Reads the first sheet of an uploaded Excel workbook of outgoing documents and turns each data
 * row into a FormSetting of named fields, keyed by row index. The constructor does all the work.
 * It loads the company, then init finds the SN header row, whose cells hold numeric codes that
 * name each column. It copies that header into snArray and the rows below it into dataArray as
 * strings, and createFormSetting maps the codes to field keys, converts labels to stored codes and
 * validates each row. Messages from every row collect in one ValidationException thrown at the end
 * of init, and issuing ids already seen are shared across rows in issuingIdList.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DocOutXlsParser {
	private ApplicationContext ctx = AppUtil.getApplicationContext();
	private DocDeliveryIF docDeliveryIF = ctx.getBean(DocDeliveryIF.class);
	private CompanyIF companyIF = ctx.getBean(CompanyIF.class);
	private File file;
	/**
	 * objKey is passed to the receiving id lookup, and when it is 0 it can force the state of
	 * every row to editing.
	 */
	private int companyKey, objKey;
	private Company company;
	private CtuResourceBundle rb;
	/**
	 * When true, the electronic delivery label is rejected row by row instead of being converted.
	 */
	private boolean hasDocExchangeModule = false;

	/**
	 * One entry per sheet row from the data start to the last row, including rows that do not
	 * exist, which are filled with "". Column 0 is left out, so entry index j holds sheet column j
	 * + 1.
	 */
	private String[][] dataArray;
	/**
	 * Column codes read from the SN row, aligned with dataArray columns: index j holds sheet
	 * column j + 1.
	 */
	private String[] snArray;
	private Logger logger = LoggerFactory.getLogger(DocOutXlsParser.class);
	/**
	 * Trimmed issuing ids from earlier rows of this file, used to report duplicates inside the
	 * workbook.
	 */
	private List<String> issuingIdList;
	/**
	 * Result keyed by zero-based data row index; entries are added even for rows that produced
	 * messages.
	 */
	Map<Integer, FormSetting<?>> fsMap;

	/**
	 * The user's resource bundle supplies both the labels that cell text is compared against and
	 * the text of every message, so the sheet must be written in that user's language.
	 */
	public DocOutXlsParser(int companyKey, int objKey, boolean hasDocExchangeModule,
			File file, User user) throws ValidationException {
		this.hasDocExchangeModule = hasDocExchangeModule;
		this.companyKey = companyKey;
		this.objKey = objKey;
		this.file = file;
		this.rb = user.getResourceBundle();		
		this.fsMap = new HashMap<Integer, FormSetting<?>>();
		this.issuingIdList = new ArrayList<String>();
		// A lookup failure is only logged; the constructor goes on with company unset.
		try {
			company = companyIF.findCompany(companyKey);
		} catch (Exception e) {
			logger.error("fail to find company:" + e);
		}
		init();
	}

	private void init() throws ValidationException {
		String filePath = file.getPath();
		FileInputStream fis = null;
		ValidationException ve = new ValidationException();
		Workbook book;
		try {
			// The stream is closed in finally once WorkbookFactory has read the workbook. Only an
			// old binary format and I/O errors are turned into validation messages; other
			// exceptions pass through.
			fis = new FileInputStream(filePath);
			book = WorkbookFactory.create(fis);
		} catch (OldExcelFormatException oee) {
			logger.warn("old version excel file found ! " + oee);
			ve.addMessage("msg.validation.old_version_excel_file");
			throw ve;
		} catch (IOException ioe) {
			logger.warn("init ExcelParser failed! " + ioe);
			ve.addMessage("msg.validation.not_legal_doc_in_excel");
			throw ve;
		} finally {
			IOUtils.closeQuietly(fis);
		}

		Sheet sheet = book.getSheetAt(0);

		int snRowNum, dataStartRowNum, dataEndRowNum;
		// Row indexes are zero-based. The row right after the SN row is skipped as data and only
		// sets the column count; data starts two rows below.
		snRowNum = getSnRowNum(sheet);
		dataStartRowNum = snRowNum + 2;
		dataEndRowNum = sheet.getLastRowNum();
		// Rejects a missing SN row (-1), an SN row at index 0, and a sheet with no data rows, e.g.
		// SN at index 3 and last row 4 gives data start 5 > 4.
		if (snRowNum <= 0 || dataEndRowNum <= 0 || dataStartRowNum <= 0
				|| dataEndRowNum - dataStartRowNum < 0) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
			
		}
		// getLastCellNum is one past the last cell, so a row with cells 0..25 gives 26 columns,
		// including column 0.
		int totalDataColumn = getTotalDataColumn(sheet.getRow(snRowNum + 1));
		if (totalDataColumn <= 0) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			throw ve;
		}
		// snArray must be built before createFormSetting, which reads dataArray and snArray side
		// by side.
		createSnArray(sheet, snRowNum);
		createDataArray(sheet, dataStartRowNum, dataEndRowNum, totalDataColumn,
				sheet.getRow(snRowNum).getLastCellNum());
		// Passing the one-based number of the first data row makes messages show sheet row
		// numbers: SN at index 3 gives data index 5, and data row i = 0 is reported as row 6.
		createFormSetting(dataStartRowNum + 1, ve);
		if(ve.hasMessage()){
			throw ve;
		}

	}

	public Map<Integer, FormSetting<?>> getFsMap() {
		return this.fsMap;
	}

	/**
	 * Returns the index of the first row whose column 0 text matches the SN pattern, or -1 when
	 * none does.
	 */
	private int getSnRowNum(Sheet sheet) {
		int startRowNum = -1;
		Cell cell = null;
		for (Row row : sheet) {
			cell = row.getCell(0);
			if (cell != null && cell.getStringCellValue().matches(
					AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
				startRowNum = cell.getRowIndex();
				break;
			}
		}
		logger.debug("SN in row " + startRowNum);
		return startRowNum;
	}

	/**
	 * Returns -1 for a missing row. Otherwise it counts from the first to one past the last cell,
	 * so leading empty cells reduce the count.
	 */
	private int getTotalDataColumn(Row row) {
		int totalDataColumn = -1;
		if (row == null) {
			return totalDataColumn;
		}
		totalDataColumn = row.getLastCellNum() - row.getFirstCellNum();
		logger.debug("Total columns: " + totalDataColumn);
		return totalDataColumn;
	}


	/**
	 * position is the SN row's getLastCellNum, the width that the column codes cover.
	 */
	private void createDataArray(Sheet sheet, int dataStartRowNum,
			int dataEndRowNum, int totalDataColumn, int position) {
		int arrayRowNum = dataEndRowNum - dataStartRowNum + 1;
		// Drops column 0, so the data columns read are 1..totalDataColumn, e.g. 26 becomes 25 and
		// columns 1..25 are read.
		totalDataColumn--;
		dataArray = new String[arrayRowNum][totalDataColumn];
		int emptyRow = 0;
		int rowCount = 0;
		for (int rowNum = dataStartRowNum; rowNum <= dataEndRowNum; ++rowNum) {
			Row r = sheet.getRow(rowNum);

			// A missing row still takes a slot, so dataArray rows stay aligned with sheet rows and
			// with reported row numbers.
			if (r == null) {
				Arrays.fill(dataArray[rowCount], "");
				emptyRow++;
				rowCount ++;

			} else {
				Cell c;
				int columnCount = 0;

				for (int cn = 1; cn <= totalDataColumn; ++cn) {

					// Blank or missing cells become "", never null. Numbers are read as shown.
					c = r.getCell(cn, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);

					if (c == null) {
						dataArray[rowCount][columnCount] = "";

					} else {
						// DataFormatter gives numeric cells the text shown in Excel, e.g. a phone
						// number instead of a double; other cells are read as strings.
						String data = c.getCellType() == CellType.NUMERIC ? new DataFormatter().formatCellValue(c) : c.getStringCellValue();

						// cells beyond the SN header are appended to the last column
						if (r.getLastCellNum() > position
								&& cn == totalDataColumn) {
							// For example, position 26 and a row ending at 28 give count 2, so
							// cells 26 and 27 are joined onto column 25 with the separator between
							// the parts.
							int count = r.getLastCellNum() - position;
							StringBuilder sb = new StringBuilder(data);

							for (int i = 1; i <= count; i++) {
								Cell cell = r.getCell(cn + i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
								sb.append("+++++++++++++++++++++").append(
										cell == null ? "" : cell.getStringCellValue());
							}
							data = sb.toString();
						}
						dataArray[rowCount][columnCount] = data;
					}
					columnCount ++;
				}
				rowCount++;
			}
		}
	}

	/**
	 * Builds one entry per cell from column 1 to the last cell of the SN row, with "" for blank
	 * cells. Its length is getLastCellNum - 1, e.g. 25 for cells 0..25.
	 */
	private void createSnArray(Sheet sheet, int snRowNum) {
		Row row = sheet.getRow(snRowNum);
		int num = 0;
		int endNum = row.getLastCellNum() - 1;
		snArray = new String[endNum];

		for (int i = 1; i <= endNum; i++) {
			Cell c = row.getCell(i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);

			if (c == null) {
				snArray[num] = "";

			} else {
				snArray[num] = c.getStringCellValue();
			}

			num++;
		}
	}

	/**
	 * Each row gets its own FormSetting. Codes with no case are ignored, and the loop stops at the
	 * shorter of the row and the header. Required fields are checked as they are read; conversions
	 * and cross checks follow after the switch.
	 */
	private void createFormSetting(int dataStartRowNum, ValidationException ve) throws ValidationException {

		FormSetting<?> fs = null;

		for (int i = 0; i < dataArray.length; i++) {
			fs = new FormSetting<String>();

			for (int j = 0; j < dataArray[i].length && j < snArray.length; j++) {
                switch (Integer.parseInt(snArray[j])) {
                    case 4001:
                    	validationEmpty(dataArray[i][j], ve, i+dataStartRowNum, rb.getString("wm.label.doc_delivery_contact"));
                        fs.put("contact_person", dataArray[i][j]);
                        break;
                    case 4002:
                        fs.put("contact_phone", dataArray[i][j]);
                        break;
                    case 4003:
                        fs.put("contact_email", dataArray[i][j]);
                        break;
                    case 4004:
                        fs.put("contact_fax", dataArray[i][j]);
                        break;
                    case 4005:
                        fs.put("recipient", dataArray[i][j]);
                        break;
                    case 4006:
                        fs.put("recipient_postcode", dataArray[i][j]);
                        break;
                    case 4007:
                        fs.put("recipient_address", dataArray[i][j]);
                        break;
                    case 4008:
                        fs.put("issuer", dataArray[i][j]);
                        break;
                    case 4009:
                        fs.put("issued_at", dataArray[i][j]);
                        break;
                    case 4010:
                        fs.put("issuing_id", dataArray[i][j]);
                        break;
                    case 4011:
                        fs.put("issuer_address", dataArray[i][j]);
                        break;
                    case 4012:
                    	validationEmpty(dataArray[i][j], ve, i+dataStartRowNum, rb.getString("wm.label.doc_delivery_emergency_level"));
                        fs.put("speed", dataArray[i][j]);
                        break;
                    case 4013:
                        fs.put("classification", dataArray[i][j]);
                        break;
                    case 4014:
                        fs.put("attachments", dataArray[i][j]);
                        break;
                    case 4015:
                        fs.put("signature", dataArray[i][j]);
                        break;
                    case 4016:
                        fs.put("doc_summary", dataArray[i][j]);
                        break;
                    case 4017:
                    	validationEmpty(dataArray[i][j], ve, i+dataStartRowNum, rb.getString("wm.label.doc_delivery_send_summary"));
                        fs.put("subject", dataArray[i][j]);
                        break;
                    case 4018:
                    	validationEmpty(dataArray[i][j], ve, i+dataStartRowNum, rb.getString("wm.label.doc_delivery_progenitor"));
                    	// Windows line breaks inside the cell are treated as commas before the
                    	// names are split, so names listed on separate lines count as separate
                    	// recipients.
                    	List<String> issuedToNamesList = CtuUtil.makeTokens(dataArray[i][j].replaceAll("\r\n", ","), ",");
                    	// The list size differs from its distinct count only when a name appears
                    	// twice, e.g. A,B,A gives 3 against 2.
                    	if (issuedToNamesList.size() != issuedToNamesList.stream().distinct().count()) {
                            String msg = makeErrorMsg(i+dataStartRowNum,	"",	rb.getString("msg.validation.docExchange.out.receptor.cannot.repeat"));
                            ve.addMessage(msg);                    		
                    	}
                        fs.put("issued_to_names", dataArray[i][j]);                        
                        break;
                    case 4019:
                    	List<String> issuedCcNamesList = CtuUtil.makeTokens(dataArray[i][j].replaceAll("\r\n", ","), ",");	
                    	if (issuedCcNamesList.size() != issuedCcNamesList.stream().distinct().count()) {
                            String msg = makeErrorMsg(i+dataStartRowNum,	"",	rb.getString("msg.validation.docExchange.out.receptor.cannot.repeat"));
                            ve.addMessage(msg);                    		
                    	}
                        fs.put("issued_cc_names", dataArray[i][j]);
                        break;                    	
                    case 4020:
                        fs.put("department_title", dataArray[i][j]);
                        break;
                    case 4021:
                    	validationEmpty(dataArray[i][j], ve, i+dataStartRowNum, rb.getString("wm.label.doc_delivery_state"));
                        fs.put("state", dataArray[i][j]);
                        break;
                    case 4022:
                    	validationEmpty(dataArray[i][j], ve, i+dataStartRowNum, rb.getString("wm.label.doc_delivery_how_to_send"));
                        fs.put("delivery", dataArray[i][j]);
                        break;
                    case 4023:
                        fs.put("receiving_id", dataArray[i][j]);
                        break;
                    case 4024:
                        fs.put("note", dataArray[i][j]);
                        break;
                    case 4025:
                        fs.put("description", dataArray[i][j]);
                        break;

                }
			}
			// These checks run after every column is read, so each can look at the converted
			// values and see fields put by earlier checks.
			checkContactEmail(ve, fs, i + dataStartRowNum, rb.getString("wm.label.email"));
			checkIssueAt(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery.send_date"));
			checkSpeed(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery_emergency_level"));
			checkClassification(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery_secret_level"));
            // With objKey 0 and the company option on, the sheet's state is replaced, so
            // checkState does not run and its label is not validated.
            if (objKey == 0 && company.isDocDeliveryProcessSupported()) {
            	//--- 若支援公文簽核，該公文狀態 = 編輯狀態 ---
            	fs.put("state", String.valueOf(5));
            }
            else {
            	checkState(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery_state"));
            }
			checkDelivery(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery_how_to_send"));
			checkReceivingId(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery_receive_number"));
			checkIssuingId(ve, fs, i + dataStartRowNum, rb.getString("wm.label.doc_delivery_send_number"));

			// The key is the zero-based data row index, not the sheet row number.
			fsMap.put((i), fs);
		}
	}

	/**
	 * Blank values are skipped. A value that repeats an earlier row gets the in-file duplicate
	 * message and stops there. Otherwise it is recorded, and a stored record found by the count
	 * lookup with type "O" adds a separate message.
	 */
	private void checkIssuingId(ValidationException ve, FormSetting fs, int rowNum, String columnName) throws ValidationException {


		String value = (String) fs.getValue("issuing_id");

		if (value == null || value.length() <= 0) {
			return;
		}

		value = value.trim();
		boolean flag = docDeliveryIF.countOtherDocDeliveryWithIssuingId(companyKey, 0, "O", value) > 0;
		
		if (issuingIdList.contains(value)) {
			String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.issuing_id_error_xls"));
			ve.addMessage(msg);
			return;
		}
		
		if (value.length() > 0) {
			issuingIdList.add(value);
		}
		if (flag) {
			String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.issuing_id_error"));
			ve.addMessage(msg);
		}
	}

	/**
	 * Blank values are skipped. Unlike the issuing id check, a message is added when the lookup
	 * with type "I" finds zero records, so the value must already be found.
	 */
	private void checkReceivingId(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		String value = (String) fs.getValue("receiving_id");

		if (value == null || value.length() <= 0) {
			return;
		}

		value = value.trim();
		boolean flag = docDeliveryIF.countOtherDocDeliveryWithIssuingId(companyKey, objKey, 0,
						"I", value) == 0;

		if (flag) {
			String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.receiving_id_error"));
			ve.addMessage(msg);
		}

	}

	/**
	 * Maps the localized delivery label to a stored code 0..5. Any text that matches none of the
	 * labels gets a selection error.
	 */
	private void checkDelivery(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		String value = (String) fs.getValue("delivery");

		if (value.equals(rb.getString("wm.label.doc_delivery_by_mail"))) {
			fs.put("delivery", String.valueOf(0));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_by_email"))) {
			fs.put("delivery", String.valueOf(1));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_by_fax"))) {
			fs.put("delivery", String.valueOf(2));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_by_delivery"))) {
			fs.put("delivery", String.valueOf(3));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_in_person"))) {
			fs.put("delivery", String.valueOf(4));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_e_doc"))) {
			// With the exchange module, the label stays unconverted and the message names the row
			// but no column.
			if (hasDocExchangeModule) {
				String msg = String.format("%s%d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, rb.getString("msg.error.doc_delivery.e_doc_not_available_for_batch_create_with_doc_exchange"));
				ve.addMessage(msg);
			}
			else {
				fs.put("delivery", String.valueOf(5));
			}
			return;
		}

		String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.selection_error"));
		ve.addMessage(msg);
	}

	/**
	 * Maps the localized state labels to codes: waiting 1, editing 5, sent 2. Anything else,
	 * including an empty value, gets a selection error.
	 */
	private void checkState(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		String value = (String) fs.getValue("state");

		if (value.equals(rb.getString("wm.label.doc_delivery_outbound_state_waiting"))) {
			fs.put("state", String.valueOf(1));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_outbound_state_editing"))) {
			fs.put("state", String.valueOf(5));
			return;
			
		} else if (value.equals(rb.getString("wm.label.doc_delivery_outbound_state_sent"))) {
			fs.put("state", String.valueOf(2));
			return;
		}

		String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.selection_error"));
		ve.addMessage(msg);

	}

	private void checkClassification(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		String value = (String) fs.getValue("classification");

		// Classification is optional: an empty cell stays empty and is not a selection error.
		if (value.equals("")) {
			fs.put("classification", String.valueOf(""));
			return;
		}
		else if (value.equals(rb.getString("wm.label.doc_delivery_secret_level_slight"))) {
			fs.put("classification", String.valueOf(0));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_secret_level_secret"))) {
			fs.put("classification", String.valueOf(1));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_secret_level_extreme"))) {
			fs.put("classification", String.valueOf(2));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_secret_level_absolute"))) {
			fs.put("classification", String.valueOf(3));
			return;
		}

		String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.selection_error"));
		ve.addMessage(msg);
	}

	/**
	 * Maps the urgency labels to 0..2; there is no empty case, so a blank cell gets a selection
	 * error.
	 */
	private void checkSpeed(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		String value = (String) fs.getValue("speed");

		if (value.equals(rb.getString("wm.label.doc_delivery_emergency_level_ordinary"))) {
			fs.put("speed", String.valueOf(0));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_emergency_level_urgency"))) {
			fs.put("speed", String.valueOf(1));
			return;

		} else if (value.equals(rb.getString("wm.label.doc_delivery_emergency_level_emergency"))) {
			fs.put("speed", String.valueOf(2));
			return;
		}

		String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.selection_error"));
		ve.addMessage(msg);
	}

	private void checkIssueAt(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		// A throwaway ValidationException receives BasicValidation's own messages; only the
		// boolean result is used, and it is replaced by a message naming the row and column.
		if (!BasicValidation.validateDate(fs, "issued_at", true, new ValidationException())) {
			String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.column_format_error"));
			ve.addMessage(msg);
		}

	}

	private void checkContactEmail(ValidationException ve, FormSetting fs, int rowNum, String columnName) {

		if (!BasicValidation.validateEmailId(fs, "contact_email", true, new ValidationException())) {
			String msg = makeErrorMsg(rowNum, columnName, rb.getString("msg.validation.column_format_error"));
			ve.addMessage(msg);
		}

	}

	/**
	 * Treats null and "" as empty. makeErrorMsg gets a null text, so the message uses the generic
	 * column message.
	 */
	private void validationEmpty(String strValue, ValidationException ve, int rowNum, String columnName) {

		if (strValue == null || strValue.length() <= 0) {
			String msg = makeErrorMsg(rowNum, columnName, null);
			ve.addMessage(msg);
		}
	}

	/**
	 * Builds row label + row number + space + column name + text, e.g. row 6 and column Email give
	 * the label, "6 Email" and then the format error text. A null errorMsg falls back to the
	 * generic column message.
	 */
	private String makeErrorMsg(int rowNum, String columnName, String errorMsg) {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(rb.getString("msg.validation.not_legal_row_number")).append(rowNum).append(" ").append(columnName);

		if (errorMsg != null) {
			sb.append(errorMsg);
			
		} else {
			sb.append(rb.getString("msg.validation.not_legal_column_name"));
		}
		
		return sb.toString();
	}

}
