/*
 * Builds an Excel (HSSF) sheet that shows one material and its bill of materials as a flat list.
 * create runs three steps in a fixed order on the single sheet made in the constructor: four label
 * rows about the material, a header row at HEADER_ROW_INDEX, then one row per BOM tree node
 * starting just below it. The BOM is built first, and its tree is walked in the order the tree
 * returns. Each node's edge supplies the child item written to that row.
 */
package com.fenmetia.tm.server.excel.export;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomGraph;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.BomTreeRoot;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.server.converter.MaterialConverter;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BomDisplayExcelTemplateStrategy implements ExcelTemplateGenerateStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(BomDisplayExcelTemplateStrategy.class);
    private Workbook book;
    private final CreationHelper creationHelper;
    private CtuResourceBundle rb;
    private Sheet sheet;
    private MaterialInstance instance;
    /**
     * Rows 0 to 3 hold the material info and row 4 stays blank, so the header sits at row 5 and
     * data starts at row 6.
     */
    public static final int HEADER_ROW_INDEX = 5;

    /**
     * The workbook, creation helper and sheet are made once here, so each create call writes into
     * this same workbook.
     */
    public BomDisplayExcelTemplateStrategy(MaterialInstance instance, CtuResourceBundle rb) {
        this.rb = rb;
        this.instance = instance;
        this.book = new HSSFWorkbook();
        this.creationHelper = book.getCreationHelper();
        this.sheet = book.createSheet();
    }

    @Override
    public Workbook create() {
        // The steps do not pass row positions to each other: info rows use fixed indexes 0 to 3,
        // and the other two steps derive theirs from HEADER_ROW_INDEX.
        initInfomationRows();
        initHeaderRow();
        initDataRow();
        return this.book;
    }

    /**
     * Each line is the localized label, a colon, then the material's value, all in column 0.
     */
    private void initInfomationRows() {
        Row row0 = sheet.createRow(0);
        row0.createCell(0).setCellValue(creationHelper.createRichTextString(rb.getString("wm.label.material.id") + ": " + instance.getMaterialId()));

        Row row1 = sheet.createRow(1);
        row1.createCell(0).setCellValue(creationHelper.createRichTextString(rb.getString("wm.label.material.no") + ": " + instance.getMaterialNo()));

        Row row2 = sheet.createRow(2);
        row2.createCell(0).setCellValue(creationHelper.createRichTextString(rb.getString("wm.label.material.name") + ": " + instance.getName()));

        Row row3 = sheet.createRow(3);
        row3.createCell(0).setCellValue(creationHelper.createRichTextString(rb.getString("wm.label.material.revision") + ": " + instance.getRevision()));

    }

    /**
     * Writes 11 header cells, and initDataRow writes the same 11 columns in the same order.
     * Inserting a column means changing both methods together.
     */
    private void initHeaderRow() {
        Row nameRow = sheet.createRow(HEADER_ROW_INDEX);
        int cellIdx = 0;
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.bom.material.level"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.parent.id"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.id"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.no"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.name"));


        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.quantity"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.unit"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.price.per.unit"));

        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.bom.material.calculated_type"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.revision"));
        nameRow.createCell(cellIdx++).setCellValue(rb.getString("wm.label.material.status"));
    }

    private void initDataRow() {
        // Both styles are made once per call and shared by every data row, not created per cell.
        CellStyle intStyle = book.createCellStyle();
        intStyle.setDataFormat(book.createDataFormat().getFormat("#,##0"));
        CellStyle floatStyle = book.createCellStyle();
        floatStyle.setDataFormat(book.createDataFormat().getFormat("#,##0.00"));

        // With HEADER_ROW_INDEX 5, the first BOM row goes to row 6.
        int rowIndex = HEADER_ROW_INDEX + 1;
        final Bom bom = this.instance.getBom();
        // If build throws, the error is logged and the export stops with an unchecked exception.
        try {
            // build must run before getBomTreeRoot, since the tree is read only after building.
            bom.build();
        } catch (ServerException e) {
            LOG.error("Fail to build bom.", e);
            throw new IllegalStateException("Fail to build bom.", e);
        }
        final BomTreeRoot treeRoot = bom.getBomTreeRoot();
        // Rows follow the list order from getAllNodesInOrder, so the sheet reads as a walk of the
        // tree.
        List<TreeNode> nodes = treeRoot.getAllNodesInOrder();
        for (TreeNode node : nodes) {
            // Each node's value is cast to a BomEdge, and its target item supplies the columns. A
            // node holding any other value type would fail with a ClassCastException here.
            BomItem item = ((BomGraph.BomEdge)node.getValue()).getTo();
            Row row = sheet.createRow(rowIndex++);
            int cellIdx = 0;

            // The level column shows the tree's serial number for this node, not a depth count.
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(treeRoot.getSerialNumberByNodeKey(node.getNodeKey())));
            // The parent column takes the edge item's material id, while the next three columns
            // take the subitem's id, number and name.
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(item.getMaterialId()));
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(item.getSubitemId()));
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(item.getSubitemNo()));
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(item.getSubitemName()));

            Cell quantityCell = row.createCell(cellIdx++);
            quantityCell.setCellStyle(intStyle);
            // Quantity is written as a number with the "#,##0" format, so it stays numeric in
            // Excel.
            quantityCell.setCellValue(item.getQuantity());
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(item.getSubitemUnit()));
            Cell pricePerUnitCell = row.createCell(cellIdx++);
            pricePerUnitCell.setCellStyle(floatStyle);
            // Price per unit uses the two-decimal format, so a value such as 1234.5 shows as
            // 1,234.50.
            pricePerUnitCell.setCellValue(item.getPricePerUnit());

            // nodes with children are calculated, leaves use actual values
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(node.hasChildren() ? rb.getString("wm.label.bom.material.calculated_type_cal") : rb.getString("wm.label.bom.material.calculated_type_actual")));
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(item.getSubitemRevision()));
            // The raw status is turned into a display name through the resource bundle before
            // being written.
            row.createCell(cellIdx++).setCellValue(creationHelper.createRichTextString(MaterialConverter.getStatusDisplayName(rb, item.getSubitemStatus())));

        }
    }
}
