/*
 * Exports a list of document deliveries to an Excel (HSSF) sheet: a company line, a maker line, a
 * print-date line, one blank row, a header row, then one row per delivery. The rowNum field is the
 * shared row cursor. initHeaderRows resets it to 0 and leaves it at 5, and initDataRows continues
 * from there, so create must call them in that order. The isDisplaySummary flag adds one summary
 * column to both the header and the data rows, keeping them aligned. Each delivery's recipients
 * are split into main and copy names using the count of entries in its issued-to names string.
 */
package com.fenmetia.tm.server.excel.export;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.tm.data.User;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocDeliveryListExcelTemplate implements ExcelTemplateGenerateStrategy {
    private static final Logger logger = LoggerFactory.getLogger(DocDeliveryListExcelTemplate.class);
    /**
     * Only columns 0 to 19 get the default font style set in the constructor.
     */
    private static final int MAX_COLUMNS = 20;
    private final Workbook book;
    private final CreationHelper createHelper;
    private final Sheet ssfSheet;
    private int rowNum;
    private final CtuResourceBundle rb;
    private final String userName;
    private final Locale locale;
    private final String companyName;
    private final List<DocDelivery> docDeliveries;
    private final boolean isDisplaySummary;

    /**
     * Locale, display name and resource bundle are copied from the user up front, so labels and
     * the print date use the user's language.
     */
    public DocDeliveryListExcelTemplate(Company company, User user, List<DocDelivery> docDeliveries, boolean isDisplaySummary) {
        this.rb = user.getResourceBundle();
        this.userName = user.getDisplayName();
        this.locale = user.getLanguage().getLocale();
        this.companyName = company.getCompanyName();
        this.docDeliveries = docDeliveries;
        this.isDisplaySummary = isDisplaySummary;

        this.book = new HSSFWorkbook();
        this.createHelper = book.getCreationHelper();
        this.ssfSheet = book.createSheet();
        // A fixed font at 12 points is applied as the default style of every column up to
        // MAX_COLUMNS.
        Font font = book.createFont();
        font.setFontName("新細明體");
        font.setFontHeightInPoints((short) 12);
        CellStyle style = book.createCellStyle();
        style.setFont(font);
        for(int i = 0; i < MAX_COLUMNS; i++) {
            ssfSheet.setDefaultColumnStyle(i, style);
        }
    }

    @Override
    public Workbook create() {
        logger.info("export delivery out list excel");
        initHeaderRows();
        initDataRows();
        return this.book;
    }

    private void initHeaderRows() {
        // Resetting to 0 makes the header always start at the top, and the method leaves the
        // cursor at 5 for the data rows.
        rowNum = 0;
        //  row 1 & 2
        Row companyNameRow = ssfSheet.createRow(rowNum++);
        Cell cellCompanyValue = companyNameRow.createCell(0);
        cellCompanyValue.setCellValue(createHelper.createRichTextString(companyName));

        Row makerInfoRow = ssfSheet.createRow(rowNum++);
        Cell cellMakerInfoValue = makerInfoRow.createCell(0);
        cellMakerInfoValue.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_maker") + ":" + userName));

        // row 3
        Row printDateRow = ssfSheet.createRow(rowNum++);
        Cell cellPrintDateValue = printDateRow.createCell(0);
        // The print date is the current time, formatted for the user's locale.
        cellPrintDateValue.setCellValue(createHelper.createRichTextString(rb.getString("wm.label.multi_proj_report_date") + ":" + CtuUtil.formatDateTime(new Date(), locale)));

        // row blank
        rowNum++;

        // row header
        Row header =    ssfSheet.createRow(rowNum++);
        // Header cells hold 8 columns, or 9 when isDisplaySummary is true, matching the cells each
        // data row writes.
        int colNum = 0;
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery_send_number")));
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery.send_date")));
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery_contact")));
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery.state")));
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery_progenitor")));
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery_duplicate")));
        if (isDisplaySummary) {
            header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery.doc_summary")));
        }
        header.createCell(colNum++).setCellValue(createHelper.createRichTextString(rb.getString("wm.label.doc_delivery.subject")));
    }

    /**
     * Maps the codes "1", "2", "5", "6", "7" and "8" to localized outbound state labels. Null or
     * any other code, such as "3", gives an empty string.
     */
    private String getStateLabel(String state) {
        if (state == null) {
            return "";
        }
        switch (state) {
            case "1":
                return rb.getString("wm.label.doc_delivery_outbound_state_waiting");
            case "2":
                return rb.getString("wm.label.doc_delivery_outbound_state_sent");
            case "5":
                return rb.getString("wm.label.doc_delivery_outbound_state_editing");
            case "6":
                return rb.getString("wm.label.doc_delivery_outbound_state_system_confirmed");
            case "7":
                return rb.getString("wm.label.doc_delivery_outbound_state_receiver_confirmed");
            case "8":
                return rb.getString("wm.label.doc_delivery_outbound_state_receiver_rejected");
        }
        return "";
    }

    /**
     * Maps four fixed code strings to the same outbound state labels as getStateLabel. Null or any
     * unmatched code gives an empty string.
     */
    private String getReceptorStatusLabel(String statusCode){
        if (statusCode == null) {
            return "";
        }
        if (statusCode.equals("0x11")) {
            return rb.getString("wm.label.doc_delivery_outbound_state_sent");
        } else if (statusCode.equals("0x12")) {
            return rb.getString("wm.label.doc_delivery_outbound_state_system_confirmed");
        } else if (statusCode.equals("0x13")) {
            return rb.getString("wm.label.doc_delivery_outbound_state_receiver_confirmed");
        } else if (statusCode.equals("0x93")) {
            return rb.getString("wm.label.doc_delivery_outbound_state_receiver_rejected");
        }
        return "";
    }

    private void  initDataRows() {
        // colNum is declared outside the loop and is reset to 0 at the end of each pass.
        int colNum = 0;
        for (DocDelivery delivery: docDeliveries) {
            Row dataRow = ssfSheet.createRow(rowNum++);
            String stateLabel = getStateLabel(delivery.getState());
            List<DocDeliveryRecipient> receptors = delivery.getRecipients();
            String issueToNamesLabel = delivery.getIssuedToNames();
            // The number of comma-separated issued-to names decides how many recipients, taken
            // from the start of the list, count as main recipients.
            int issueToNamesLength = calculateLength(issueToNamesLabel);
            // column send number
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(delivery.getIssuingID()));
            // column send date
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(new CtuDate(delivery.getIssuedAt()).toString()));
            // column contact
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(delivery.getContactPerson()));
            // column status
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(stateLabel));
            // column issued to: the first recipients are the main ones, the rest are copies
            StringBuilder receptorToNameBuilder = new StringBuilder();
            StringBuilder receptorCcNameBuilder = new StringBuilder();
            // The split is by position. With issueToNamesLength 2 and recipients X, Y, Z, the main
            // column gets "X,Y" and the copy column gets "Z".
            for(int i = 0; i < receptors.size(); i++) {
                DocDeliveryRecipient receptor = receptors.get(i);
                String receptorName = receptor.getRecipientName();
                if (i < issueToNamesLength) {
                    if(receptorToNameBuilder.length() >0) {
                        receptorToNameBuilder.append(",");
                    }
                    receptorToNameBuilder.append(receptorName);
                } else {
                    if (receptorCcNameBuilder.length() > 0) {
                        receptorCcNameBuilder.append(",");
                    }
                    receptorCcNameBuilder.append(receptorName);
                }
            }
            // When there are no recipients, both name cells are written as empty strings.
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(receptorToNameBuilder.toString()));
            // column cc name
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(receptorCcNameBuilder.toString()));
            // column digest
            if(isDisplaySummary){
                dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(delivery.getDocSummary()));
            }
            // column doc subject
            dataRow.createCell(colNum++).setCellValue(createHelper.createRichTextString(delivery.getSubject()));

            // Without this reset, the next delivery's cells would continue to the right of the
            // previous row's last column.
            colNum = 0;
        }
    }

    /**
     * Counts comma-separated entries after dropping one leading and one trailing comma. For
     * example, ",A,B," becomes "A,B" and gives 2, and an empty string gives 0.
     */
    private int calculateLength(String str) {
        if(str.isEmpty()) {
            return 0;
        }
        if(str.startsWith(",")) {
            str = str.substring(1);
        }
        if(str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        // String.split drops trailing empty parts but keeps inner ones, so "A,,B" gives 3.
        String[] parts = str.split(",");
        return parts.length;
    }

}
