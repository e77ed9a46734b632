/*
 * Reads the first sheet of an uploaded Excel workbook of incoming documents and turns each data
 * row into a FormSetting, keyed by the row's zero-based data index. The constructor does all the
 * work. It first loads the company's organization id-to-key map. Then init finds the row of
 * numeric column codes by its column 0 pattern and copies that row and the data rows below it into
 * string arrays. Last, createFormSetting maps each code to a field name and checks values against
 * localized labels, date parsing and stored records. Problems from every row are gathered and
 * thrown together as one ValidationException, so getFsMap is reachable only when the whole sheet
 * passed.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.server.DocDeliveryIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * 批次處理.
 *
 */
public class DocInXlsParser {

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * The service and DAO are looked up from AppUtil's application context when the instance is
	 * created, and the existence checks during parsing use them.
	 */
	private ApplicationContext ctx = AppUtil.getApplicationContext();
	private DocDeliveryIF docDeliveryIF = ctx.getBean(DocDeliveryIF.class);
	private OrganizationDaoIF organizationDaoIF = ctx.getBean(OrganizationDaoIF.class);

	private File file;
	/**
	 * objKey and projCompanyId are passed unchanged to the delivery queries that check existing
	 * numbers.
	 */
	private int objKey;
	private int projCompanyId;
	private Company company;
	/**
	 * One entry per sheet row from dataStartRowNum to the last row, with one column per sheet
	 * column from 1 onward; column 0 is not copied. snArray[k] holds the code heading sheet column
	 * k+1, so it lines up with dataArray[row][k].
	 */
	private String dataArray[][];
	private String snArray[];
	private CtuResourceBundle rb;
	/**
	 * Collects messages for all rows, so the user sees every problem at once instead of only the
	 * first.
	 */
	List<String> errorMessage = new ArrayList<String>();
	Map<Integer, FormSetting<?>> fsMap;
	/**
	 * Filled once in the constructor from all organizations of the company, and read by
	 * convertOrgIdToOrgObjKey.
	 */
	HashMap<String, String> orgIdToOrgObjKeyMap = new HashMap<String, String>();
	/**
	 * Trimmed receive numbers already seen earlier in this file, used to flag repeats within the
	 * same upload.
	 */
	HashMap<String, String> inputIssuingIdMap = new HashMap<String, String>();

	
    public DocInXlsParser(int objKey, int projCompanyId, File file, CtuResourceBundle rb, Company company)
            throws ValidationException {
        this.objKey = objKey;
        this.projCompanyId = projCompanyId;
        this.file = file;
        this.rb = rb;
        this.company = company;
        this.fsMap = new HashMap<>();
        // Must run before init, because createFormSetting, called from init, reads this map when
        // converting unit ids.
        createOrgIdToOrgObjKeyMap();
        init();
    }

    /**
     * Fills snArray, dataArray and fsMap in that order. Every failure leaves through a
     * ValidationException, holding a resource key for file and layout errors or localized texts
     * for row errors.
     */
    private void init() throws ValidationException {
        String format = "msg.validation.not_legal_org_excel_file";
        String filePath = file.getPath();
        FileInputStream fis = null;
        Workbook book;
        try {
            fis = new FileInputStream(filePath);
            book = WorkbookFactory.create(fis);
        } catch (OldExcelFormatException oee) {
            logger.warn("old version excel file found ! " + oee);
            format = "msg.validation.old_version_excel_file";
            ValidationException ve = new ValidationException();
            ve.addMessage(format);
            throw ve;
        } catch (IOException ioe) {
            logger.warn("init ExcelParser failed! " + ioe);
            ValidationException ve = new ValidationException();
            ve.addMessage(format);
            throw ve;
        } finally {
            // Runs whether or not reading succeeded; the workbook built from the stream is used
            // after this point.
            IOUtils.closeQuietly(fis);
        }

        Sheet sheet = book.getSheetAt(0);

        int snRowNum = getSnRowNum(sheet);
        logger.debug("snRowNum", String.valueOf(snRowNum));
		
		// The row right after the code row is not treated as data and is only measured for the
		// column count. Example: a code row at index 3 makes index 4 the measured row and index 5
		// the first data row.
		int dataStartRowNum = snRowNum + 2;
		int dataEndRowNum = sheet.getLastRowNum();

        // Rejects a code row that was not found (-1), a code row at index 0, and a sheet with no
        // row after the skipped one. Example: code row 3 with last row 4 gives 4 - 5 < 0.
        if (snRowNum <= 0 || dataEndRowNum <= 0 || dataStartRowNum <= 0 || (dataEndRowNum - dataStartRowNum) < 0) {
            ValidationException ve = new ValidationException();
            ve.addMessage(format);
            throw ve;
        }
		
		// The width comes from the row after the code row, while the code row's own last cell
		// number is passed on as the limit beyond which extra cells are merged.
		int totalDataColumn = getTotalDataColumn(sheet.getRow(snRowNum+1));

        if (totalDataColumn <= 0) {
            ValidationException ve = new ValidationException();
            ve.addMessage(format);
            throw ve;
        }
		
		createSnArray(sheet, snRowNum);
        createDataArray(sheet, dataStartRowNum, dataEndRowNum, totalDataColumn,
                sheet.getRow(snRowNum).getLastCellNum());

        logger.debug("dataArray");
        logger.debug(String.valueOf(dataArray));
        logger.debug("snArray");
        logger.debug(String.valueOf(snArray));

        logger.debug("dataArray");
        logger.debug(Arrays.deepToString(dataArray));
        logger.debug("snArray");
        logger.debug(Arrays.toString(snArray));

        // dataStartRowNum is needed only to turn array indexes back into sheet row numbers for
        // messages.
        createFormSetting(dataStartRowNum);

        // Thrown from the constructor, so a caller never gets an instance whose fsMap holds rows
        // with errors.
        if (!errorMessage.isEmpty()) {
            ValidationException ve = new ValidationException();
            for (String message : errorMessage) {
                ve.addMessage(message);
            }
            throw ve;
        }
    }

    /**
     * Keys are zero-based data-row indexes, where key 0 is sheet row dataStartRowNum. Each value
     * holds only the fields whose codes appear in the code row and whose values were accepted.
     */
    public Map<Integer, FormSetting<?>> getFsMap() {
        return fsMap;
    }

    /**
     * Column 0 must hold a text cell or none in every row up to the code row; getStringCellValue
     * throws on numeric cells. Returns -1 if no row matches.
     */
    private int getSnRowNum(Sheet sheet) {
        int startRowNum = -1;
        Row row = null;
        Cell cell = null;
        // Rows are scanned in sheet order and the loop stops at the first match, so a second code
        // row further down is treated as data.
        for (Iterator<Row> rit = sheet.iterator(); rit.hasNext();) {
            row = rit.next();
            cell = row.getCell(0);
            if (cell != null && cell.getStringCellValue().matches(AppConstants.BATCH_EXCEL_CONST_SN_PATTERN)) {
                startRowNum = cell.getRowIndex();
                break;
            }
        }
        return startRowNum;
    }

    /**
     * Counts the row's cells as lastCellNum minus firstCellNum, where lastCellNum is one past the
     * last index, and returns -1 for a missing row. Example: cells in columns 0 to 22 give 23 - 0
     * = 23.
     */
    private int getTotalDataColumn(Row row) {
        int totalDataColumn = -1;
        if (row == null) {
            return totalDataColumn;
        }
        totalDataColumn = row.getLastCellNum() - row.getFirstCellNum();
        return totalDataColumn;
    }

    /**
     * position is the code row's lastCellNum; cells at or past it in a data row are merged into
     * the last column.
     */
    private void createDataArray(Sheet sheet, int dataStartRowNum, int dataEndRowNum, int totalDataColumn,
            int position) {

		int arrayRowNum = dataEndRowNum - dataStartRowNum +1;
		// The decrement drops column 0. With 23 measured cells, the copy reads sheet columns 1
		// through 22 into array columns 0 through 21.
		totalDataColumn = totalDataColumn-1;
		dataArray = new String[arrayRowNum][totalDataColumn];

		int emptyRow = 0;
		int rowCount = 0;
		for(int rowNum = dataStartRowNum; rowNum <= dataEndRowNum; rowNum++) {

			Row r = sheet.getRow(rowNum);
			// A missing row still takes its slot, with empty entries, so array index i stays at
			// sheet row dataStartRowNum + i.
			if(r == null) {
				// skip on empty row.
				Arrays.fill(dataArray[rowCount], "");
				emptyRow++;
				rowCount++;
				continue;
			}

			int columnCount = 0;
			for(int cn = 1; cn <= totalDataColumn; cn++) {
				// RETURN_BLANK_AS_NULL makes blank cells behave like missing ones, and both are
				// stored as "".
				Cell c = r.getCell(cn, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
	
				if(c == null) {
					// empty cell becomes an empty string.
					dataArray[rowCount][columnCount] = "";
				}else {
                    // Numeric cells, dates included, are rendered as Excel displays them through
                    // DataFormatter, and other cells are read with getStringCellValue.
                    String data = c.getCellType() == CellType.NUMERIC ? new DataFormatter().formatCellValue(c) : c.getStringCellValue();
                    // When a data row runs past the code row's width, the cells beyond it are
                    // appended to the last column's text with a long plus-sign separator. Example:
                    // code row lastCellNum 23, row lastCellNum 25, last column 22 give count 2, so
                    // cells 23 and 24 are appended. This happens only when that last cell is not
                    // blank, because blank cells take the branch above.
                    if(r.getLastCellNum() > position && cn==totalDataColumn) {
                        int count = r.getLastCellNum() - position;
                        StringBuilder sb = new StringBuilder(data);
                        logger.debug("extra description cell count={}", count);
                        Cell cell;
                        for(int i = 1; i<=count; i++) {
                            cell = r.getCell(cn+i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                            sb.append("+++++++++++++++++++++").append(cell == null ? "" : cell.getStringCellValue());
                        }
                        data = sb.toString();
                        logger.debug("merged description data={}", data);
                    }
                    dataArray[rowCount][columnCount] = data;
                }
                columnCount++;

			}
			rowCount++;

		}

    }
    
    /**
     * Reads codes from sheet columns 1 to lastCellNum-1 into indexes 0 onward. Blank cells keep
     * their position as "" so that each code stays aligned with its data column. Code cells are
     * read with getStringCellValue, so they must be text cells.
     */
    private void createSnArray(Sheet sheet, int snRowNum) {

		Row row = sheet.getRow(snRowNum);

    	int num = 0;
    	int endNum = row.getLastCellNum()-1;
    	snArray = new String[endNum];
    	
    	for(int i = 1; i <= endNum; i++) {
    		Cell c = row.getCell(i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
    		if(c == null) {
    			// empty cell becomes an empty string.
    			snArray[num] = "";
    		}else {
    			snArray[num] = c.getStringCellValue();
    		}
    		num++;
    	}

    }

    /**
     * For each data row, builds a fresh FormSetting by pairing each dataArray column with the code
     * at the same index. Messages quote the sheet row as Excel shows it: index i plus
     * dataStartRowNum plus one, so i = 0 with data starting at index 5 reads as row 6. A missing
     * sheet row arrives as all empty strings and goes through the same checks.
     */
    private void createFormSetting(int dataStartRowNum) {

		FormSetting<?> fs = null;
		for(int i = 0; i < dataArray.length; i++ ) {
			
			fs = new FormSetting<>();

            // j stops at the shorter of the two widths, and codes that match no case are ignored.
            for(int j = 0; j < dataArray[i].length && j < snArray.length; j++) {

                // The code text is parsed as an integer, so every code cell within the data width
                // must hold digits.
                switch(Integer.parseInt(snArray[j])) {
                case 3001: // 回復單位
					fs.put("issued_by_org", dataArray[i][j]);
					// The value is stored before the required check, so the field is present even
					// when it is flagged empty.
					if(dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery.reply_org") + ":"+ rb.getString("msg.validation.value_required"));
					}
					break;
				case 3002: // 回覆人員
					fs.put("issued_by", dataArray[i][j]);
					break;
				case 3003: // 收件日期
					fs.put("issued_at", dataArray[i][j]);
					if(dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery.receive_date") + ":"+ rb.getString("msg.validation.value_required"));
					} else if(!checkDate(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery.receive_date") + ":"+ rb.getString("msg.validation.bad_format"));
					}
					break;
				case 3004: // 收件文號
					fs.put("issuing_id", dataArray[i][j]);
					if(dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_receive_number") + ":"+ rb.getString("msg.validation.value_required"));
					} else if (isIssuingIdExist(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.in_doc_delivery_receive_number_already_exist"));
					} else if (inputIssuingIdMap.containsKey(dataArray[i][j].trim())) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.in_doc_delivery_receive_number_duplicated"));
					}
					// Stored even when flagged, so later rows with the same number are reported as
					// duplicates too. The database check trims the value, and so does this map's
					// key.
					inputIssuingIdMap.put(dataArray[i][j].trim(), dataArray[i][j]);
					break;
				case 3005: // 緊急等級
					// Values are compared exactly against the localized labels from rb, so
					// spelling and spacing must match. Only a recognized label sets
					// emergency_level to "0", "1" or "2".
					if(dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_emergency_level") + ":"+ rb.getString("msg.validation.value_required"));
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_emergency_level_ordinary"))) {
						fs.put("emergency_level", "0");
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_emergency_level_urgency"))) {
						fs.put("emergency_level", "1");
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_emergency_level_emergency"))) {
						fs.put("emergency_level", "2");
					} else {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_emergency_level") + ":"+ rb.getString("msg.validation.quality_issue_selection"));
					}
					break;
				case 3006: // 機密等級
					// Unlike emergency level, an empty secret level is allowed and is stored as
					// "".
					if (dataArray[i][j].equals("")) {
						fs.put("secret_level", "");
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_secret_level_slight"))) {
						fs.put("secret_level", "0");
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_secret_level_secret"))) {
						fs.put("secret_level", "1");
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_secret_level_extreme"))) {
						fs.put("secret_level", "2");
					}else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_secret_level_absolute"))) {
						fs.put("secret_level", "3");
					} else {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_secret_level") + ":"+ rb.getString("msg.validation.quality_issue_selection"));
					}
					break;
				case 3007: // 附件
					fs.put("attachments", dataArray[i][j]);
					break;
				case 3008: // 會銜機關
					fs.put("signature", dataArray[i][j]);
					break;
				case 3009: // 說明
					fs.put("doc_summary", dataArray[i][j]);
					break;
				case 3010: // 主旨
					fs.put("subject", dataArray[i][j]);
					if(dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery.subject") + ":"+ rb.getString("msg.validation.value_required"));
					}
					break;
				case 3011: // 依據
					fs.put("progenitor", dataArray[i][j]);
					if(dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_progenitor") + ":"+ rb.getString("msg.validation.value_required"));
					}
					break;
				case 3012: // 副本
					fs.put("duplicate", dataArray[i][j]);
					break;
				case 3013: // 收送方式
					if (dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) + " " + rb.getString("wm.label.in_doc_delivery_send_type") + ":" + rb.getString("msg.validation.value_required"));
					} else {
						if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_by_mail"))) {
							fs.put("how_to_delivery", "0");
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_by_email"))) {//e-mail通知
							fs.put("how_to_delivery", "1");
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_by_fax"))) {//傳真
							fs.put("how_to_delivery", "2");
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_by_delivery"))) {//人工遞送
							fs.put("how_to_delivery", "3");
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_in_person"))) {
							fs.put("how_to_delivery", "4");
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_e_doc"))) {
                            // The electronic-document method is refused for companies with the
                            // document exchange module; for other companies it maps to "5".
                            if (company.hasDocExchangeModule()) {
                                String msg = String.format("%s:%d %s",
                                        rb.getString("msg.validation.batch_create_task"), (i + dataStartRowNum + 1),
                                        rb.getString(
                                                "msg.error.doc_delivery.e_doc_not_available_for_batch_create_with_doc_exchange"));
                                errorMessage.add(msg);
                            } else {
                                fs.put("how_to_delivery", "5");
                            }
                        } else {
							errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" " + rb.getString("wm.label.in_doc_delivery_send_type") + ":" + rb.getString("msg.validation.quality_issue_selection"));
						}
					}
					break;
				case 3014: // 上游來函
					fs.put("ori_issuing_id", dataArray[i][j]);
					// The upstream number is optional, but a non-empty one must match an outgoing
					// delivery.
					if (!dataArray[i][j].equals("") && !isOriIssuingIdExist(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) + " " + rb.getString("wm.label.doc_delivery.ori_source_number_not_found"));
					}
					break;
				case 3015: // 承辦單位
					// A unit cell may hold several ids separated by commas. All of them must
					// exist, and only then are they stored as comma-joined organization keys.
					if (!dataArray[i][j].equals("") && !isOrgIdExist(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.work_unit") + ":"+ rb.getString("msg.warning.not_found"));
					} else if (!dataArray[i][j].equals("")) {
						fs.put("in_charge_org", convertOrgIdToOrgObjKey(dataArray[i][j]));
					}
					break;
				case 3016: // 需會辦單位
					if (!dataArray[i][j].equals("") && !isOrgIdExist(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_co_unit") + ":"+ rb.getString("msg.warning.not_found"));
					} else if (!dataArray[i][j].equals("")) {
						fs.put("co_unit", convertOrgIdToOrgObjKey(dataArray[i][j]));
					}
					break;
				case 3017: // 需協調單位
					if (!dataArray[i][j].equals("") && !isOrgIdExist(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery_ref_unit") + ":"+ rb.getString("msg.warning.not_found"));
					} else if (!dataArray[i][j].equals("")) {
						fs.put("ref_unit", convertOrgIdToOrgObjKey(dataArray[i][j]));
					}
					break;
				case 3018: // 期限
					fs.put("due_to", dataArray[i][j]);
					// The deadline is optional but must parse as a date when given.
					if (!dataArray[i][j].equals("") && !checkDate(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery.dead_line") + ":"+ rb.getString("msg.validation.bad_format"));
					}
					break;
				case 3019: // 狀態
					if (dataArray[i][j].equals("")) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) + " " + rb.getString("wm.label.states") + ":" + rb.getString("msg.validation.value_required"));
					} else {
						// State labels map to the stored codes 9, 3 and 4, which are not
						// consecutive.
						if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_inbound_state_authorize"))) {
							fs.put("delivery_state", String.valueOf(9));
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_inbound_state_received"))) {
							fs.put("delivery_state", String.valueOf(3));
						} else if (dataArray[i][j].equals(rb.getString("wm.label.doc_delivery_inbound_state_closed"))) {
							fs.put("delivery_state", String.valueOf(4));
						} else {
							errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" " + rb.getString("wm.label.states") + ":" + rb.getString("msg.validation.quality_issue_selection"));
						}
					}
					break;
				case 3020: // 備註
					fs.put("note", dataArray[i][j]);
					break;
				case 3021: // 內容概述
					fs.put("description", dataArray[i][j]);
					break;
				case 3022: // 發文日期
					fs.put("received_at", dataArray[i][j]);
					if (!checkDate(dataArray[i][j])) {
						errorMessage.add(rb.getString("msg.validation.batch_create_task") + ":" + (i + dataStartRowNum + 1) +" "+ rb.getString("wm.label.doc_delivery.issue_date") + ":"+ rb.getString("msg.validation.bad_format"));
					}
					break;
                } // switch
            }
        	// Every row is stored whether or not it was flagged; init throws afterwards if any
        	// message was collected.
        	fsMap.put(i, fs);
		}

    }

    /**
     * A date is valid when the CtuDate constructor accepts it, and any exception counts as
     * invalid.
     */
    private boolean checkDate(String date) {
        try {
            new CtuDate(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks up the trimmed number among the outgoing deliveries of objKey, first by issuing id
     * and, only when that finds nothing, by serial number. The results are then filtered for an
     * exact match on whichever field produced them, so a result list holding no equal value still
     * counts as not found.
     */
    private boolean isOriIssuingIdExist(String oriIssuingId) {
		boolean findByDocNo = false, findBySerial = false;
		DocDelivery docDeliveryOut = null;
		String queryInNo = oriIssuingId.trim();
		FormSetting<?> queryFs = new FormSetting<>();
		queryFs.putString("issuing_id", queryInNo);
        List<DocDelivery> outDeliveryList = docDeliveryIF.loadDocDeliveryOutList(company, objKey, queryFs);
		if(outDeliveryList != null && outDeliveryList.size() > 0) {
			findByDocNo = true;
		}
		
		// fall back to searching by serial number
		if(outDeliveryList == null || outDeliveryList.size() == 0) {
			queryFs.clear();
			queryFs.putString("serial", queryInNo);
            outDeliveryList = docDeliveryIF.loadDocDeliveryOutList(company, objKey, queryFs);
			if(outDeliveryList != null && outDeliveryList.size() > 0) {
				findBySerial = true;
			}
		}
		
		boolean exist = false, stateNotSend = false;
		if(outDeliveryList != null && outDeliveryList.size() > 0) {
			for (Iterator<DocDelivery> it = outDeliveryList.iterator(); it.hasNext();) {
				DocDelivery delivery = it.next();
				if((findByDocNo && delivery.getIssuingID().equals(queryInNo)) || (findBySerial && delivery.getSerialNumber().equals(queryInNo))) {
					docDeliveryOut = delivery;
					exist = true;
					if(docDeliveryOut.getState().equals("1")) {
						stateNotSend = true;
					}
				}
			}
		}
    	return exist;
    }
    
    /**
     * A value with a comma has all whitespace removed and is split, so " D01, D02 " checks D01 and
     * D02. A value without a comma is used as it is, spaces included. Every id must load, and the
     * first lookup that throws makes the whole value invalid.
     */
    private boolean isOrgIdExist(String orgId) {

    	String[] orgIdArray;

    	if(orgId.contains(",")) {
    		String removeSpaceOrgId = orgId.replaceAll("\\s+","");
    		logger.debug("removeSpaceOrgId");
    		logger.debug(removeSpaceOrgId);
    		orgIdArray = removeSpaceOrgId.split(",");
    	}else {
    		orgIdArray = new String[] {orgId};
    	}
    	logger.debug(Arrays.toString(orgIdArray));

		// the lookup throws when an id is unknown
		try {
			for(String id : orgIdArray) {
				organizationDaoIF.loadDepartmentByOrgId(company.getCompanyKey(), id);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
    }
    
    /**
     * Splits the value the same way as isOrgIdExist and replaces each id with its key from
     * orgIdToOrgObjKeyMap, joined by commas. Example: "D01, D02" with keys 12 and 34 gives
     * "12,34". It is called only after isOrgIdExist has passed.
     */
    private String convertOrgIdToOrgObjKey(String orgId) {

    	String[] orgIdArray;

    	if(orgId.contains(",")) {
    		String removeSpaceOrgId = orgId.replaceAll("\\s+","");
    		orgIdArray = removeSpaceOrgId.split(",");    		
    	}else {
    		orgIdArray = new String[] {orgId};
    	}

    	StringBuilder orgObjKey = new StringBuilder();

		for(String id : orgIdArray) {
			if(orgObjKey.toString().isEmpty()) {
				orgObjKey.append(orgIdToOrgObjKeyMap.get(id));
			}else {
				orgObjKey.append("," + orgIdToOrgObjKeyMap.get(id));
			}
		}
		return orgObjKey.toString();
		
    }
    
    /**
     * Builds the id-to-key map from every organization of the company, storing keys as strings. A
     * later organization with the same id replaces an earlier one.
     */
    private void createOrgIdToOrgObjKeyMap() {
		List<OrganizationBase> list = organizationDaoIF.loadAllOrganizations(company.getCompanyKey());
		for(int i = 0; i < list.size(); i++) {
			list.get(i);
			orgIdToOrgObjKeyMap.put(list.get(i).getId(),String.valueOf(list.get(i).getOrgObjKey()));
		}
    }
    
    /**
     * Counts stored deliveries with the trimmed number for this company, objKey and projCompanyId,
     * passing 0 and "I" as given. Any count above zero means the number is already taken.
     */
    private boolean isIssuingIdExist(String issuingId) {
    	String receiveNo = issuingId.trim();
    	boolean exist = docDeliveryIF.countOtherDocDeliveryWithIssuingIdAndProjCompanyId(company.getCompanyKey(), objKey, projCompanyId, 0, "I", receiveNo) > 0 ? true : false;
    	return exist;
    }
	
}
