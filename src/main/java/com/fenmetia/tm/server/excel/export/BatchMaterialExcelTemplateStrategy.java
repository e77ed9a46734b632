/*
 * Builds an .xls workbook with three sheets, Parts, BOM and Categories, that lists the given
 * materials, each material's BOM items and every category of the material tree in a batch template
 * layout. The constructor creates the workbook and sheets and gives the fixed columns a text
 * default style. create() then fills the sheets in a fixed order: explanation rows 0 to 6, a type
 * row 7, a code row 8 and a name row 9, then data from row 10 (from row 3 on Categories). Column
 * positions come from the index fields, with user-defined attribute columns appended from column
 * 19. Text cells written through cellWithStyle all share one lazily created style.
 */
package com.fenmetia.tm.server.excel.export;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.UdaDef;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchMaterialExcelTemplateStrategy implements ExcelTemplateGenerateStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(BatchMaterialExcelTemplateStrategy.class);
	// @formatter:off
	private Workbook 			book; 
	/**
	 * Source of every label, header name and type name, looked up by key through getString.
	 */
	private CtuResourceBundle 	rb				= null;
	/**
	 * Supplies the category list for the Categories sheet and maps each material's category key to
	 * the category id shown on Parts.
	 */
	private MaterialTreeRoot 	tree			= null;
	/**
	 * Each definition adds one Parts column from 19 on. The list order is the column order in the
	 * type, code, name and data rows alike.
	 */
	private List<UdaDef> 		materialUdaDefs 		= null;
	/**
	 * Each instance yields one Parts row and one BOM row per item of its BOM.
	 */
	private List<MaterialInstance> materialInstances	= null;
	// @formatter:on

	private Sheet partSheet = null;
	private Sheet bomSheet	= null;
	private Sheet categorySheet = null;
	
	/**
	 * Column 0 of Parts and BOM holds the row label (type, code, column name), so data columns
	 * start at 1.
	 */
	private int index_file_description = 0;				// file format description
	// material sheet
	private int index_part_material_id = 1;			// material id
	private int index_part_material_no = 2;			// material no
	private int index_part_material_category_id = 3;		// category id
	private int index_part_status = 4;
	private int index_part_name = 5;
	private int index_part_name_on_invoice = 6;
	private int index_part_model = 7;
	private int index_part_revision = 8;
	private int index_part_manufacturer = 9;
	private int index_part_manufacturer_location = 10;
	private int index_part_unit = 11;
	private int index_part_price_pre_unit = 12;
	private int index_part_unit_pre_package = 13;
	private int index_part_basic_quantity = 14;
	private int index_part_lead_time = 15;
	private int index_part_warranty_duration = 16;
	private int index_part_maintenance_cycle = 17;
	/**
	 * Last fixed Parts column. The constructor's style loop stops here, and the value 19 used as
	 * the first attribute column in three methods is this index plus one, so adding a fixed column
	 * means moving all of them.
	 */
	private int index_part_note = 18;

	// bom sheet
	private int index_bom_parent_id = 1;
	private int index_bom_subitem_instance_id = 2;
	private int index_bom_parent_no = 3;
	private int index_bom_subitem_no = 4;
	private int index_bom_quantity = 5;
	private int index_bom_description = 6;
	private int index_bom_note = 7;
	private int index_bom_material_status = 8;
	private int index_bom_material_name = 9;
	private int index_bom_material_unit = 10;
	private int index_bom_material_price_pre_unit = 11;
	private int index_bom_material_price = 12;
	/**
	 * Last BOM column; it bounds the constructor's default-style loop for the BOM sheet.
	 */
	private int index_bom_material_calculated_type = 13;
	
	/**
	 * Categories has no label column, so its data starts in column 0.
	 */
	private int index_category_id = 0;
	private int index_category_name = 1;
	private int index_category_note = 2;
	
	/**
	 * Single style shared by every cell made in cellWithStyle. It is created on first use and
	 * reused afterwards.
	 */
	CellStyle _styleAt = null;

	public BatchMaterialExcelTemplateStrategy(CtuResourceBundle rb, MaterialTreeRoot tree,
			List<UdaDef> udaDefs, List<MaterialInstance> materialInstances) {
		this.rb = rb;
		this.tree = tree;
		this.materialUdaDefs = udaDefs;
		this.materialInstances = materialInstances;
		
		// 物料信息下载excel format
		this.book = new HSSFWorkbook();
		// The "@" format is Excel's text format, so values typed into these columns later stay
		// text, for example a number typed as 00123 keeps its leading zeros.
		CellStyle style = book.createCellStyle();
		DataFormat format = book.createDataFormat();  
		style.setDataFormat(format.getFormat("@")); 
		partSheet = book.createSheet("Parts");
		// Inclusive bound, so columns 0 to 18 get the text default. Attribute columns from 19 on
		// get no default style.
		for(int i = 0; i <= index_part_note; i++) {
			partSheet.setDefaultColumnStyle(i, style);
        }
		
		bomSheet = book.createSheet("BOM");
		for(int i = 0; i <= index_bom_material_calculated_type; i++) {
			bomSheet.setDefaultColumnStyle(i, style);
        }
		
		// No default column style is set here; category cells are styled one by one in
		// setCategoryDataRow.
		categorySheet = book.createSheet("Categories");
	}

	@Override
	public Workbook create() {
		// Each step writes to distinct rows: 0 to 6, then 7, then 8 and 9 (2 on Categories), then
		// data. The data steps depend on the header rows ending at row 9, which is why material
		// and BOM data start at row 10.
		initConsiderationRows();
		initTypeRow();
		initHeaderRow();
		setCategoryDataRow();
		setMaterialDataRow();
		setBOMDateRow();
		return book;
	}
	
	/**
	 * Writes the explanatory text into column 0 of rows 0 to 6 on Parts and BOM, and rows 0 and 1
	 * on Categories. Parts and BOM share the title, column and rule texts but differ in rows 3 and
	 * 4.
	 */
	private void initConsiderationRows() {
		// part sheet
		partSheet.createRow(0).createCell(0).setCellValue(rb.getString("wm.label.csv_explain_title_xls"));
		partSheet.createRow(1).createCell(0).setCellValue(rb.getString("wm.label.material.batch.column.desc"));
		partSheet.createRow(2).createCell(0).setCellValue(rb.getString("wm.label.material.batch.rule.desc"));
		partSheet.createRow(3).createCell(0).setCellValue(rb.getString("wm.label.material.batch.accepted.action"));
		partSheet.createRow(4).createCell(0).setCellValue(rb.getString("wm.label.material.batch.status.desc"));
		// Row 5 is left empty as a spacer. Row 7 is left for initTypeRow.
		partSheet.createRow(5);
		partSheet.createRow(6).createCell(0).setCellValue(rb.getString("wm.label.csv_input_theorem_three_xls"));
		
		// bom sheet
		bomSheet.createRow(0).createCell(0).setCellValue(rb.getString("wm.label.csv_explain_title_xls"));
		bomSheet.createRow(1).createCell(0).setCellValue(rb.getString("wm.label.material.batch.column.desc"));
		bomSheet.createRow(2).createCell(0).setCellValue(rb.getString("wm.label.material.batch.rule.desc"));
		bomSheet.createRow(3).createCell(0).setCellValue(rb.getString("wm.label.bom.batch.rule.desc1"));
		bomSheet.createRow(4).createCell(0).setCellValue(rb.getString("wm.label.bom.batch.rule.desc2"));
		bomSheet.createRow(5);
		bomSheet.createRow(6).createCell(0).setCellValue(rb.getString("wm.label.csv_input_theorem_three_xls"));
		
		// category sheet
		categorySheet.createRow(0).createCell(0).setCellValue(rb.getString("wm.label.material.batch.sheet.category.desc"));
		// Empty row so the category header lands at row 2.
		categorySheet.createRow(1);
	}

	/**
	 * Writes row 8 with a numeric code per column and row 9 with the localized column names.
	 * Labels go in column 0 of both rows.
	 */
	private void initHeaderRow() {
		// 第一个区域是col id, 第二个区域为col name(必填列的列名后加*)
		int uda_row_index = 8;
		Row partCode = partSheet.createRow(uda_row_index++); 
		partCode.createCell(index_file_description).setCellValue(rb.getString("wm.label.material.category.batch.code"));
		partCode.createCell(index_part_material_id).setCellValue(8001);
		partCode.createCell(index_part_material_no).setCellValue(8003);
		partCode.createCell(index_part_material_category_id).setCellValue(8030);
		partCode.createCell(index_part_status).setCellValue(8009);
		partCode.createCell(index_part_name).setCellValue(8004);
		partCode.createCell(index_part_name_on_invoice).setCellValue(8011);
		partCode.createCell(index_part_model).setCellValue(8012);
		partCode.createCell(index_part_revision).setCellValue(8005);
		partCode.createCell(index_part_manufacturer).setCellValue(8013);
		partCode.createCell(index_part_manufacturer_location).setCellValue(8014);
		partCode.createCell(index_part_unit).setCellValue(8015);
		partCode.createCell(index_part_price_pre_unit).setCellValue(8016);
		partCode.createCell(index_part_unit_pre_package).setCellValue(8017);
		partCode.createCell(index_part_basic_quantity).setCellValue(8018);
		partCode.createCell(index_part_lead_time).setCellValue(8019);
		partCode.createCell(index_part_warranty_duration).setCellValue(8020);
		partCode.createCell(index_part_maintenance_cycle).setCellValue(8021);
		partCode.createCell(index_part_note).setCellValue(8023);
		
		Row partName = partSheet.createRow(uda_row_index++);
		partName.createCell(index_file_description).setCellValue(rb.getString("wm.label.csv_column_name"));
		partName.createCell(index_part_material_id).setCellValue(rb.getString("wm.label.material.id"));
		partName.createCell(index_part_material_no).setCellValue(rb.getString("wm.label.bom.material.id"));
		// A trailing asterisk marks a required column. On Parts only the category id and status
		// carry it among the fixed columns.
		partName.createCell(index_part_material_category_id).setCellValue(rb.getString("wm.label.material.category.id")+"*");
		partName.createCell(index_part_status).setCellValue(rb.getString("wm.label.material.status")+"*");// required
		partName.createCell(index_part_name).setCellValue(rb.getString("wm.label.material.name"));
		partName.createCell(index_part_name_on_invoice).setCellValue(rb.getString("wm.label.material.name.on.invoice"));
		partName.createCell(index_part_model).setCellValue(rb.getString("wm.label.material.model"));
		partName.createCell(index_part_revision).setCellValue(rb.getString("wm.label.material.revision"));
		partName.createCell(index_part_manufacturer).setCellValue(rb.getString("wm.label.material.manufacturer"));
		partName.createCell(index_part_manufacturer_location).setCellValue(rb.getString("wm.label.material.manufacturing.location"));
		partName.createCell(index_part_unit).setCellValue(rb.getString("wm.label.material.unit"));
		partName.createCell(index_part_price_pre_unit).setCellValue(rb.getString("wm.label.material.price.per.unit"));
		partName.createCell(index_part_unit_pre_package).setCellValue(rb.getString("wm.label.material.unit.per.package"));
		partName.createCell(index_part_basic_quantity).setCellValue(rb.getString("wm.label.material.basic.quantity"));
		partName.createCell(index_part_lead_time).setCellValue(rb.getString("wm.label.material.lead.time"));
		partName.createCell(index_part_warranty_duration).setCellValue(rb.getString("wm.label.material.warranty.duration"));
		partName.createCell(index_part_maintenance_cycle).setCellValue(rb.getString("wm.label.material.maintenance.cycle"));
		partName.createCell(index_part_note).setCellValue(rb.getString("wm.label.material.note"));
		
		// Each definition gets its reference number in the code row and its name, starred when
		// required, in the name row. partCode uses udaIndex before the increment in the same pass,
		// so both land in one column. With two definitions, the first fills column 19 in both rows
		// and the second column 20.
		int udaIndex = 19;
		for (UdaDef uda : materialUdaDefs) {
			partCode.createCell(udaIndex).setCellValue(uda.getRefNo());
			if (uda.isRequired()) {
				partName.createCell(udaIndex++).setCellValue(uda.getName()+"*");
			} else {
				partName.createCell(udaIndex++).setCellValue(uda.getName());
			}
		}
		
		// The BOM code row labels column 0 and codes columns 1 to 7 only.
		int ref_start_row_index = 8;
		Row bomCode = bomSheet.createRow(ref_start_row_index++);
		bomCode.createCell(index_file_description).setCellValue(rb.getString("wm.label.material.category.batch.code"));
		bomCode.createCell(index_bom_parent_id).setCellValue(8001);
		bomCode.createCell(index_bom_subitem_instance_id).setCellValue(8033);
		bomCode.createCell(index_bom_parent_no).setCellValue(8003);
		bomCode.createCell(index_bom_subitem_no).setCellValue(8035);
		bomCode.createCell(index_bom_quantity).setCellValue(8040);
		bomCode.createCell(index_bom_description).setCellValue(8041);
		bomCode.createCell(index_bom_note).setCellValue(8042);
		
		Row bomName = bomSheet.createRow(ref_start_row_index++);
		bomName.createCell(index_file_description).setCellValue(rb.getString("wm.label.csv_column_name"));
		bomName.createCell(index_bom_parent_id).setCellValue(rb.getString("wm.label.material.parent.id"));
		bomName.createCell(index_bom_subitem_instance_id).setCellValue(rb.getString("wm.label.material.id"));
		bomName.createCell(index_bom_parent_no).setCellValue(rb.getString("wm.label.bom.material.parent_id"));
		bomName.createCell(index_bom_subitem_no).setCellValue(rb.getString("wm.label.bom.material.id"));
		bomName.createCell(index_bom_quantity).setCellValue(rb.getString("wm.label.bom.material.quantity"));
		bomName.createCell(index_bom_description).setCellValue(rb.getString("wm.label.bom.material.desc"));
		bomName.createCell(index_bom_note).setCellValue(rb.getString("wm.label.bom.material.note"));
		
		// Columns 8 to 13 get a name here but no code and no type cell. setBOMDateRow fills them
		// from each item's subitem fields.
		bomName.createCell(index_bom_material_status).setCellValue(rb.getString("wm.label.material.status"));
		bomName.createCell(index_bom_material_name).setCellValue(rb.getString("wm.label.bom.material.specification"));
		bomName.createCell(index_bom_material_unit).setCellValue(rb.getString("wm.label.material.unit"));
		bomName.createCell(index_bom_material_price_pre_unit).setCellValue(rb.getString("wm.label.bom.material.price_per_unit"));
		bomName.createCell(index_bom_material_price).setCellValue(rb.getString("wm.label.bom.material.price"));
		bomName.createCell(index_bom_material_calculated_type).setCellValue(rb.getString("wm.label.bom.material.calculated_type"));
		
		// Categories has a single header row at index 2 and no code or type row.
		int ref_category_start_row_index = 2;
		Row categpryName = categorySheet.createRow(ref_category_start_row_index++);
		categpryName.createCell(index_category_id).setCellValue(rb.getString("wm.label.material.category.id"));
		categpryName.createCell(index_category_name).setCellValue(rb.getString("wm.label.material.category.name"));
		categpryName.createCell(index_category_note).setCellValue(rb.getString("wm.label.material.category.note"));
	}
	
	/**
	 * Fills row 7 with each column's type name. The text is looked up as "uda_type." plus a
	 * number: for example price per unit uses "uda_type.8", the count-like fields use
	 * "uda_type.1", and the note uses "uda_type.6".
	 */
	private void initTypeRow() {
		//添加各列数据的类型（row index 7）
		
		int uda_type_row_index = 7;
		Row partFormat = partSheet.createRow(uda_type_row_index);
		
		partFormat.createCell(index_file_description).setCellValue(rb.getString("wm.label.csv_column_style"));
		partFormat.createCell(index_part_material_id).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_material_no).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_material_category_id).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_status).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_name).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_name_on_invoice).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_model).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_revision).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_manufacturer).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_manufacturer_location).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_unit).setCellValue(rb.getString("uda_type.2"));
		partFormat.createCell(index_part_price_pre_unit).setCellValue(rb.getString("uda_type.8"));
		partFormat.createCell(index_part_unit_pre_package).setCellValue(rb.getString("uda_type.1"));
		partFormat.createCell(index_part_basic_quantity).setCellValue(rb.getString("uda_type.1"));
		partFormat.createCell(index_part_lead_time).setCellValue(rb.getString("uda_type.1"));
		partFormat.createCell(index_part_warranty_duration).setCellValue(rb.getString("uda_type.1"));
		partFormat.createCell(index_part_maintenance_cycle).setCellValue(rb.getString("uda_type.1"));
		partFormat.createCell(index_part_note).setCellValue(rb.getString("uda_type.6"));
		
		// Same start column and same list order as in initHeaderRow, so each type label sits above
		// its attribute's code and name. A definition whose getType() returns 3 is labelled with
		// the text of "uda_type.3".
		int udaIndex = 19;
		for (UdaDef uda : materialUdaDefs) {
			int type = uda.getType();
			partFormat.createCell(udaIndex++).setCellValue(rb.getString("uda_type."+type));
		}
		
		// The BOM type row covers columns 0 to 7, matching the columns that carry a code.
		Row bomFormat = bomSheet.createRow(uda_type_row_index);
		
		bomFormat.createCell(index_file_description).setCellValue(rb.getString("wm.label.csv_column_style"));
		bomFormat.createCell(index_bom_parent_id).setCellValue(rb.getString("uda_type.2"));
		bomFormat.createCell(index_bom_subitem_instance_id).setCellValue(rb.getString("uda_type.2"));
		bomFormat.createCell(index_bom_parent_no).setCellValue(rb.getString("uda_type.2"));
		bomFormat.createCell(index_bom_subitem_no).setCellValue(rb.getString("uda_type.2"));
		bomFormat.createCell(index_bom_quantity).setCellValue(rb.getString("uda_type.8"));
		bomFormat.createCell(index_bom_description).setCellValue(rb.getString("uda_type.6"));
		bomFormat.createCell(index_bom_note).setCellValue(rb.getString("uda_type.6"));
	}

	/**
	 * Writes one row per category from row 3, just under the header at row 2, in the order the
	 * tree returns them. An empty list leaves only the header.
	 */
	private void setCategoryDataRow() {
		int dataRowStartIndex = 3;
		List<MaterialCategory> categories = tree.getAllCategories();
		for(MaterialCategory category : categories) {
			String categoryId = category.getCategoryId();
			String categoryName = category.getName();
			String categoryNote = category.getNote();
			Row categoryData = categorySheet.createRow(dataRowStartIndex++);
			cellWithStyle(categoryData, index_category_id, CellType.STRING, "@").setCellValue(categoryId);
			cellWithStyle(categoryData, index_category_name, CellType.STRING, "@").setCellValue(categoryName);
			cellWithStyle(categoryData, index_category_note, CellType.STRING, "@").setCellValue(categoryNote);
		}
	}
	
	/**
	 * Writes one Parts row per material instance from row 10, just under the name row, in list
	 * order.
	 */
	private void setMaterialDataRow() {
		int partIndex = 10;
		for (MaterialInstance instance : materialInstances) {
			Row partDate = partSheet.createRow(partIndex++);
			cellWithStyle(partDate, index_part_material_id, CellType.STRING, "@").setCellValue(instance.getMaterialId());
			cellWithStyle(partDate, index_part_material_no, CellType.STRING, "@").setCellValue(instance.getMaterialNo());
			// The category key is resolved through the tree to the category id, the same value
			// listed in column 0 of Categories.
			cellWithStyle(partDate, index_part_material_category_id, CellType.STRING, "@").setCellValue(tree.getCategory(instance.getCategoryKey()).getCategoryId());
			// Status and the numeric fields below are written as numeric cells without the shared
			// text style, although their column default from the constructor is text.
			partDate.createCell(index_part_status, CellType.NUMERIC).setCellValue(instance.getStatus());
			cellWithStyle(partDate, index_part_name, CellType.STRING, "@").setCellValue(instance.getName());
			cellWithStyle(partDate, index_part_name_on_invoice, CellType.STRING, "@").setCellValue(instance.getNameOnInvoice());
			cellWithStyle(partDate, index_part_model, CellType.STRING, "@").setCellValue(instance.getModel());
			cellWithStyle(partDate, index_part_revision, CellType.STRING, "@").setCellValue(instance.getRevision());
			cellWithStyle(partDate, index_part_manufacturer, CellType.STRING, "@").setCellValue(instance.getManufacturer());
			cellWithStyle(partDate, index_part_manufacturer_location, CellType.STRING, "@").setCellValue(instance.getManufacturingLocation());
			cellWithStyle(partDate, index_part_unit, CellType.STRING, "@").setCellValue(instance.getUnit());
			partDate.createCell(index_part_price_pre_unit, CellType.NUMERIC).setCellValue(instance.getPricePerUnit());
			partDate.createCell(index_part_unit_pre_package, CellType.NUMERIC).setCellValue(instance.getUnitPerPackage());
			partDate.createCell(index_part_basic_quantity, CellType.NUMERIC).setCellValue(instance.getBasicQuantity());
			partDate.createCell(index_part_lead_time, CellType.NUMERIC).setCellValue(instance.getLeadTime());
			partDate.createCell(index_part_warranty_duration, CellType.NUMERIC).setCellValue(instance.getWarrantyDuration());
			partDate.createCell(index_part_maintenance_cycle, CellType.NUMERIC).setCellValue(instance.getMaintenanceCycle());
			cellWithStyle(partDate, index_part_note, CellType.STRING, "@").setCellValue(instance.getNote());
			
			// Attribute values fill columns 19 onward in the same order as their headers.
			int udaIndex = 19;
			for (UdaDef uda : materialUdaDefs) {
				// The reference number written in the code row is also the key used to fetch this
				// instance's value for the attribute.
				int refNo = uda.getRefNo();
				// uda types 1, 8 and 11 are written as numeric cells
				if (uda.getUdaType() == 1 || uda.getUdaType() == 8 || uda.getUdaType() == 11) {
					// Per the comment above, types 1, 8 and 11 get a numeric cell. All other types
					// get a text-styled cell. Both take the value as formatted by the definition.
					partDate.createCell(udaIndex++, CellType.NUMERIC).setCellValue(uda.formatUda(instance.getUdaValue(refNo)));
				} else {
					// Text-styled branch for all remaining attribute types.
					cellWithStyle(partDate, udaIndex++, CellType.STRING, "@").setCellValue(uda.formatUda(instance.getUdaValue(refNo)));
				}
			}
		}
	}

	/**
	 * Writes every BOM item of every instance, one row each. Because bomIndex is not reset per
	 * instance, the items of one material follow the previous material's items with no gap. For
	 * example, two items for the first material fill rows 10 and 11, and the next material's items
	 * start at row 12.
	 */
	private void setBOMDateRow() {
		int bomIndex = 10; //记录BOM将要插入的行
		
		for (MaterialInstance instance : materialInstances) {
			Bom bom = instance.getBom();
			try {
				// build() prepares the BOM before its items are read. If it throws, the error is
				// logged and items are still read from the same BOM, so the export continues past
				// one failing material.
				bom.build();
			} catch (ServerException e) {
				LOG.error("Fail to bulid bom.", e);
			}
			
			// An instance whose BOM has no items adds no rows.
			List<BomItem> items = bom.getAllItems();
			for (BomItem bomItem : items) {
				Row bomData = bomSheet.createRow(bomIndex++);
				
				// The parent id and parent number repeat the owning instance's values on every
				// item row.
				cellWithStyle(bomData, index_bom_parent_id, CellType.STRING, "@").setCellValue(instance.getMaterialId());
				cellWithStyle(bomData, index_bom_subitem_instance_id, CellType.STRING, "@").setCellValue(bomItem.getSubitemId());
				cellWithStyle(bomData, index_bom_parent_no, CellType.STRING, "@").setCellValue(instance.getMaterialNo());
				cellWithStyle(bomData, index_bom_subitem_no, CellType.STRING, "@").setCellValue(bomItem.getSubitemNo());
				bomData.createCell(index_bom_quantity, CellType.NUMERIC).setCellValue(bomItem.getQuantity());
				cellWithStyle(bomData, index_bom_description, CellType.STRING, "@").setCellValue(bomItem.getDescription());
				cellWithStyle(bomData, index_bom_note, CellType.STRING, "@").setCellValue(bomItem.getNote());
				
				// Status, unit, unit price and price of the subitem are written as numeric cells.
				// The subitem name column is text-styled.
				bomData.createCell(index_bom_material_status, CellType.NUMERIC).setCellValue(bomItem.getSubitemStatus());
				cellWithStyle(bomData, index_bom_material_name, CellType.STRING, "@").setCellValue(bomItem.getSubitemName());
				bomData.createCell(index_bom_material_unit, CellType.NUMERIC).setCellValue(bomItem.getSubitemUnit());
				bomData.createCell(index_bom_material_price_pre_unit, CellType.NUMERIC).setCellValue(bomItem.getPricePerUnit());
				bomData.createCell(index_bom_material_price, CellType.NUMERIC).setCellValue(bomItem.getPrice());
				
				// Chooses the calculated-type label. If the BOM holds sub-items under this item's
				// subitem instance key, the row gets the "calculated" label. Otherwise it gets the
				// "actual" label.
				if (bom.hasSubItem(bomItem.getSubitemInstanceKey())) {
					cellWithStyle(bomData, index_bom_material_calculated_type, CellType.STRING, "@").setCellValue(rb.getString("wm.label.bom.material.calculated_type_cal"));
				} else {
					cellWithStyle(bomData, index_bom_material_calculated_type, CellType.STRING, "@").setCellValue(rb.getString("wm.label.bom.material.calculated_type_actual"));
				}
			}
		}
	}
	
	/**
	 * Creates a cell of the given type at the given column and gives it the single shared style.
	 */
	private Cell cellWithStyle(Row row, int index, CellType cellType, String dataFormat) {
		CellStyle style = null;
	    if (_styleAt == null) {
	      _styleAt = book.createCellStyle();
	    }
	    style = _styleAt;
    	DataFormat formatter = book.createDataFormat();
    	// The data format is set on the shared style at each call. Every cell already using that
    	// style takes on whatever format is passed last. All current callers pass "@", so all such
    	// cells stay text. A call with another format would change every earlier cell too.
    	style.setDataFormat(formatter.getFormat(dataFormat));
	    // The cell type passed in is applied when the cell is created, before the caller sets its
	    // value.
	    Cell cell = row.createCell(index, cellType);
	    cell.setCellStyle(style);
	    return cell;
	 }
}
