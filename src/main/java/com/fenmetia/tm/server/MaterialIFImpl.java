package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.MaterialTreeRootBuilder;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import java.util.Map;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialModLog;
import com.fenmetia.tm.data.StatusCode;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreator;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.annotation.Transactional;

// @formatter:off

@Service
public class MaterialIFImpl implements MaterialIF {
	    private static final Logger log = LoggerFactory.getLogger(MaterialIFImpl.class);

	private static final String TREEROOT_CACHE_ID = "material_treeroot";

	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private GenKey genKey;
	@Autowired
	private MaterialDaoIF materialDao;
	@Autowired
	private BomDaoIF bomDao;
	@Autowired
	private UdaIF udaIF;

	/**
	 * Each ajc$tjp field holds one JoinPoint.StaticPart describing a single method execution or
	 * call site. All stay null until ajc$preClinit assigns them, so it has to run before any
	 * advice reads them.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	/**
	 * One join point static part per advised call site. Each is passed to the advice for the call
	 * site it describes.
	 */
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	/**
	 * Each ajc$tjp_ field identifies the join point handed to an aspect for one call site below, so
	 * a call must keep using its own field.
	 */
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;
	private static JoinPoint.StaticPart ajc$tjp_64;
	private static JoinPoint.StaticPart ajc$tjp_65;
	private static JoinPoint.StaticPart ajc$tjp_66;
	private static JoinPoint.StaticPart ajc$tjp_67;
	private static JoinPoint.StaticPart ajc$tjp_68;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_71;
	private static JoinPoint.StaticPart ajc$tjp_72;
	private static JoinPoint.StaticPart ajc$tjp_73;
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;

	static {
		// This runs before the logger is created. The ajc$tjp fields get no value anywhere else in
		// this class, yet every write method passes one to Factory.makeJP.
		ajc$preClinit();
		log = LoggerFactory.getLogger(MaterialIFImpl.class);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public MaterialCategory getCategory(int materialCategoryKey) {
		return materialDao.loadCategory(materialCategoryKey);
	}

	@Override
	public List<MaterialCategory> getAllCategories(int companyKey) {
		return materialDao.loadAllCategories(companyKey);
	}

	@Override
	public MaterialTreeRoot getMaterialTreeRoot(int companyKey) {
		// Each call reloads every category and builds a new tree. Nothing in this method caches
		// the result.
		return new MaterialTreeRootBuilder(companyKey, getAllCategories(companyKey)).build();
	}

	@Override
	@Transactional
	public void archiveCategories(int companyKey, List<Integer> materialCategoryKeys) {
		// the method body runs through the transaction-retry aspect
		try {
			// The int is boxed with Conversions.intObject so the join point holds its arguments as
			// objects.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(companyKey), materialCategoryKeys);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			// The target comes first, then each argument in declared order, then the join point.
			// Every write method below builds its state array in this same order.
			Object[] state = new Object[] { this, Conversions.intObject(companyKey), materialCategoryKeys, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure3(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Any Throwable from the aspect call, checked or not, goes to rethrow$. This matters
			// because most of these signatures declare no checked exception.
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void updateCategorySeqNos(int companyKey, List<Integer> materialCategoryKeys, List<Integer> newSeqNos) {
		try {
			// With three arguments the join point is built from an Object[]. The one- and
			// two-argument methods use the makeJP overloads that take the arguments directly.
			Object[] args = new Object[] { Conversions.intObject(companyKey), materialCategoryKeys, newSeqNos };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, Conversions.intObject(companyKey), materialCategoryKeys, newSeqNos, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure7(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void createCategory(MaterialCategory materialCategory) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, materialCategory);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, materialCategory, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure11(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void createCategories(MaterialTreeRoot materialTreeRoot, Map<Integer, MaterialCategory> categoryHashMap, Map<Integer, String> categoryParentHashMap) throws Exception {
		try {
			Object[] args = new Object[] { materialTreeRoot, categoryHashMap, categoryParentHashMap };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, materialTreeRoot, categoryHashMap, categoryParentHashMap, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure17(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void createMaterials(User u, List<MaterialInstance> materialInstances) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, u, materialInstances);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, u, materialInstances, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure25(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void createMaterialInstances(User u, List<MaterialInstance> materialInstances) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, u, materialInstances);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, u, materialInstances, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure35(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void updateMaterialInstances(User u, List<MaterialInstance> materialInstances, boolean onlyUpdateReference) {
		try {
			// The boolean is boxed for the join point here and boxed again for the state array
			// below. Both must stay in the same position among the arguments.
			Object[] args = new Object[] { u, materialInstances, Conversions.booleanObject(onlyUpdateReference) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, args);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, u, materialInstances, Conversions.booleanObject(onlyUpdateReference), joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure49(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void publishMaterialInstances(User u, List<MaterialInstance> materialInstances) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, u, materialInstances);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, u, materialInstances, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure71(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void updateCategory(int currentSeriesKey, MaterialCategory materialCategory) {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, Conversions.intObject(currentSeriesKey), materialCategory);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, Conversions.intObject(currentSeriesKey), materialCategory, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure75(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void updateCategories(int currentSeriesKey, List<MaterialCategory> toUpdateCategories) throws ServerException {
		try {
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, Conversions.intObject(currentSeriesKey), toUpdateCategories);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] state = new Object[] { this, Conversions.intObject(currentSeriesKey), toUpdateCategories, joinPoint };
			aspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure79(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	public Workbook createBatchCreateCategoryTemplate(CtuResourceBundle rs) {
		// HSSFWorkbook writes the binary .xls format. Its row indexes must stay within 0..65535.
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// rowIdx is post-incremented, so the header rows take indexes 0 to 7 and any further row
		// starts at 8.
		int rowIdx = 0;
		Row row;
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_explain_title_xls"));
		row = sheet.createRow(rowIdx++);
		// The label and the description are joined by a colon with no space.
		row.createCell(0).setCellValue(String.format("%s:%s", rs.getString("wm.label.csv_at"),
		                                             rs.getString("wm.label.material.category.batch.create.template.desc")));
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.material.category.batch.column.desc"));
		// 写规则
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.material.category.batch.rule.desc"));
		// 空
		row = sheet.createRow(rowIdx++);
		// 三个逻辑关系
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_input_theorem_three_xls"));
		// Row 6 describes each column's format. Column 0 holds the row label, and columns 1 to 3
		// line up with the headings in row 7.
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_column_style"));
		row.createCell(1).setCellValue(rs.getString("wm.label.csv_number"));
		row.createCell(2).setCellValue(rs.getString("sda_type.2"));
		row.createCell(3).setCellValue(rs.getString("sda_type.6"));
		// 列名1
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_column_name"));
		// Column 1 is the location here, while the update template puts the series number there.
		// Rows 0 to 7 of the two templates otherwise match, so a change to one usually belongs in
		// the other too.
		row.createCell(1).setCellValue("*" + rs.getString("wm.label.location"));
		row.createCell(2).setCellValue("*" + rs.getString("wm.label.material.category.name"));
		row.createCell(3).setCellValue(rs.getString("wm.label.material.category.note"));
		return wb;
	}

	@Override
	public Workbook createBatchUpdateCategoryTemplate(int currentSeriesKey, CtuResourceBundle rs) throws ServerException {
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		int rowIdx = 0;
		Row row;
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_explain_title_xls"));
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(String.format("%s:%s", rs.getString("wm.label.csv_at"),
		                                             rs.getString("wm.label.material.category.batch.update.template.desc")));
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.material.category.batch.column.desc"));
		// 写规则
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.material.category.batch.rule.desc"));
		// 空
		row = sheet.createRow(rowIdx++);
		// 三个逻辑关系
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_input_theorem_three_xls"));
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_column_style"));
		row.createCell(1).setCellValue(rs.getString("wm.label.csv_number"));
		row.createCell(2).setCellValue(rs.getString("sda_type.2"));
		row.createCell(3).setCellValue(rs.getString("sda_type.6"));
		// 列名1
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_column_name"));
		// Only this heading differs from the create template. Column 1 holds the serial number,
		// which the tree derives from a node's position.
		row.createCell(1).setCellValue("*" +rs.getString("wm.label.material.series.number"));
		row.createCell(2).setCellValue("*" +rs.getString("wm.label.material.category.name"));
		row.createCell(3).setCellValue(rs.getString("wm.label.material.category.note"));

		MaterialTreeRoot materialTreeRoot = getMaterialTreeRoot(currentSeriesKey);

		// If there are no categories, the workbook holds only the eight header rows.
		List<MaterialCategory> categories = materialTreeRoot.getAllCategories();

		Row tmp = null;
		// Each category gets one row, starting at index 8, in the order getAllCategories returns.
		// With eight header rows and a last index of 65535, at most 65528 categories fit. A larger
		// list makes createRow throw.
		for (MaterialCategory materialCategory : categories) {
			// The serial number comes from the node's place in the tree rather than from a field
			// on the category, so it can change when the tree changes.
			String seriesNumber = materialTreeRoot.getSerialNumberByNodeKey(materialCategory.getCategoryKey());
			String name = materialCategory.getName();
			String note = materialCategory.getNote();
			// Column 0 is left empty in data rows so that columns 1 to 3 sit under the headings in
			// row 7.
			tmp = sheet.createRow(rowIdx++);
			tmp.createCell(1).setCellValue(seriesNumber);
			tmp.createCell(2).setCellValue(name);
			// In POI, a null name or note leaves the cell blank instead of failing.
			tmp.createCell(3).setCellValue(note);

		}

		return wb;
	}

	@Override
	public Workbook createBatchManageCategoryTemplate(int companyKey, CtuResourceBundle rb) throws ServerException {
		Workbook wb = new HSSFWorkbook();
		
		CellStyle style = wb.createCellStyle();
		//Set cell type as 'Text'
		DataFormat format = wb.createDataFormat();
		// "@" is the spreadsheet Text format, so IDs such as "007" keep leading zeros instead of
		// becoming numbers.
		style.setDataFormat(format.getFormat("@"));

		Sheet sheet = wb.createSheet();
		// Columns 0 to 4 cover the label column plus the four data columns.
		for (int i = 0; i <= 4; i ++) {
			//The cell type as 'Text'
			sheet.setDefaultColumnStyle(i, style);
		}
		//CSV/Excel format explanation
		sheet.createRow(0).createCell(0).setCellValue(rb.getString("wm.label.csv_explain_title_xls"));
		sheet.createRow(1).createCell(0).setCellValue(rb.getString("wm.label.material.category.batch.column.desc"));
		sheet.createRow(2).createCell(0).setCellValue(rb.getString("wm.label.material.category.batch.rule.desc"));
		//CSV/Excel format BLANK line 1
		sheet.createRow(3);
		sheet.createRow(4).createCell(0).setCellValue(rb.getString("wm.label.csv_input_theorem_three_xls"));
		// The type row lines up with the name row below. Columns 1 to 3 share one type and the
		// note column has another.
		Row formatRow = sheet.createRow(5);
		formatRow.createCell(0).setCellValue(rb.getString("wm.label.csv_column_style"));
		formatRow.createCell(1).setCellValue(rb.getString("sda_type.2"));
		formatRow.createCell(2).setCellValue(rb.getString("sda_type.2"));
		formatRow.createCell(3).setCellValue(rb.getString("sda_type.2"));
		formatRow.createCell(4).setCellValue(rb.getString("sda_type.6"));
		sheet.createRow(6).createCell(0).setCellValue(rb.getString("wm.label.material.category.batch.code"));
		Row nameRow = sheet.createRow(7);
		nameRow.createCell(0).setCellValue(rb.getString("wm.label.csv_column_name"));
		nameRow.createCell(1).setCellValue(rb.getString("wm.label.material.category.parent.id"));
		// A trailing "*" marks the ID and name columns as required.
		nameRow.createCell(2).setCellValue(rb.getString("wm.label.material.category.id") + "*");
		nameRow.createCell(3).setCellValue(rb.getString("wm.label.material.category.name") + "*");
		nameRow.createCell(4).setCellValue(rb.getString("wm.label.material.category.note"));
		
		// Rows 0 to 7 hold the explanation, type and header rows, so category data starts on row
		// 8. Column 0 stays empty on data rows.
		int dataRowStartIndex = 8;
		
		MaterialTreeRoot tree = this.getMaterialTreeRoot(companyKey);
		List<MaterialCategory> categories = tree.getAllCategories();
		for (MaterialCategory category : categories) {
			// Every listed category's parent key is expected to resolve to a category in the same
			// tree.
			String parentId = tree.getCategory(category.getParentObjKey()).getCategoryId();
			String categoryId = category.getCategoryId();
			String categoryName = category.getName();
			String categoryNote = category.getNote();
			
			Row dataRow = sheet.createRow(dataRowStartIndex++);
			// Data columns 1 to 4 follow the header order: parent ID, ID, name, note.
			cellWithStyle(wb, dataRow, 1, CellType.STRING, "@").setCellValue(parentId);
			cellWithStyle(wb, dataRow, 2, CellType.STRING, "@").setCellValue(categoryId);
			cellWithStyle(wb, dataRow, 3, CellType.STRING, "@").setCellValue(categoryName);
			cellWithStyle(wb, dataRow, 4, CellType.STRING, "@").setCellValue(categoryNote);
		}
		
		return wb;
	}

	@Override
	public Material getMaterial(int companyKey, int materialKey) {
		Material material = materialDao.loadMaterial(companyKey, materialKey);
		if (material == null) {
			return null;
		}

		// Each instance gets its parents and a Bom loaded separately, so N instances cost 2N extra
		// queries.
		List<MaterialInstance> instances = materialDao.loadMaterialInstances(companyKey, materialKey);
		for (MaterialInstance mi : instances) {
			int instanceKey = mi.getMaterialInstanceKey();
			mi.setParentInstances(materialDao.loadParentInstances(instanceKey));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(instanceKey)));
		}
		
		material.addInstances(instances);
		return material;
	}

	@Override
	public List<MaterialModLog> getMaterialLogs(int materialKey) {
		return materialDao.loadLogs(materialKey);
	}

	@Override
	public MaterialInstance getMaterialInstance(int companyKey, int instanceKey) {
		MaterialInstance mi = materialDao.loadMaterialInstance(companyKey, instanceKey);
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(instanceKey));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(instanceKey)));
		}
		return mi;
	}

	@Override
	public MaterialInstance findMaterialInstanceByNoIgnoreCase(int companyKey, String materialNo) {
		// Not found is signalled here by EmptyResultDataAccessException rather than a null result.
		// The method then returns null.
		MaterialInstance mi = null;
		try {
			mi = materialDao.findMaterialInstanceByNoIgnoreCase(companyKey, materialNo);
			mi.setParentInstances(materialDao.loadParentInstances(mi.getMaterialInstanceKey()));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(mi.getMaterialInstanceKey())));
		} catch (EmptyResultDataAccessException e) {
			log.info("There is not material instance.");
		}
		return mi;
	}

	@Override
	public List<MaterialInstance> loadMaterialInstanceByCategory(int companyKey, int categoryKey) {
		return materialDao.loadMaterialInstancesByCategory(companyKey, categoryKey);
	}

	@Override
	public List<MaterialInstance> searchMaterial(int companyKey, FormSetting<?> input) throws ServerException {
		StringBuilder query = new StringBuilder();
		appendMaterialSearchQuery(companyKey, input, query);
		// The assembled condition text is passed as a Literal to the instance lookup.
		return findMaterialInstances(companyKey, new Literal(query.toString()));
	}

	@Override
	@Transactional
	public int createMaterial(User user, MaterialInstance instanceToCreate) {
		DBLog dbLog = null;
		// The DBLog is built only when debug logging is on. toSuccess is guarded by the same
		// check, so it never sees a null dbLog.
		if (log.isDebugEnabled())
			dbLog = new DBLog(user, SubSystem.System, LoggingHelper.CREATE_MATERIAL_INSTANCE);
		
		// The change text appended by createMaterialInstance goes into a throwaway builder and is
		// not stored. With false, the caller's status is kept.
		int instanceKey = this.createMaterialInstance(instanceToCreate, user, new StringBuilder(), false);
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(instanceToCreate, Material.class));
		
		return instanceKey;
	}

	@Transactional
	private int createMaterial(int companyKey, User user, CtuResourceBundle rb, MaterialInstance instanceToCreate) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(user, SubSystem.System, LoggingHelper.CREATE_MATERIAL_INSTANCE);
		
		int instanceKey = this.createMaterialInstance(instanceToCreate, user, new StringBuilder(), false);	
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(instanceToCreate, Material.class));
		
		return instanceKey;
	}

	@Override
	public boolean containsMaterialNoIgnoreCase(int companyKey, String no) {
		return materialDao.countMaterialNoIgnoreCase(companyKey, no) > 0;
	}

	@Override
	public boolean containsRevisionInMaterial(int companyKey, int materialKey, String revision) {
		return materialDao.countMaterialRevisionInMaterial(materialKey, revision) > 0;
	}

	@Override
	public int countMaterials(int companyKey, int categoryKey) {
		return materialDao.countMaterials(companyKey, categoryKey);
	}

	@Override
	public int countInstancesOfMaterial(int companyKey, int materialKey) {
		return materialDao.countInstancesOfMaterial(companyKey, materialKey);
	}
	
	@Override
	@Transactional
	public void updateMaterialInstance(User user, MaterialInstance instanceToUpdate, boolean updateStatusFlag) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(user, SubSystem.System, LoggingHelper.UPDATE_MATERIAL_INSTANCE);
		
		MaterialInstance oldInstance = materialDao.loadMaterialInstance(user.getCompanyKey(),
				instanceToUpdate.getMaterialInstanceKey());
		if (oldInstance != null) {
			// A published instance is never edited in place. The edit is saved as a new instance
			// row, the parents of the old row are re-evaluated, and BOM items that pointed at the
			// old key are moved to the new key.
			if (oldInstance.isPublished()) {
				StringBuilder logBuilder = new StringBuilder();
				int newInstanceKey = this.createMaterialInstance(instanceToUpdate, user, logBuilder, true);
				this.updateParentToInvalid(user, oldInstance, newInstanceKey, null, logBuilder);

				this.updateBomItemRelationship(oldInstance, newInstanceKey);
				
				// Source is the newly created instance and target is the one it replaces.
				materialDao.createLog(logBuilder.append(LoggingHelper.log(user, "Source ID: #" + newInstanceKey + ", Target ID: "+oldInstance.getMaterialInstanceKey())));
			} else {
				// Only these fields are copied onto the stored row. Its material key and category
				// key stay as stored, and status changes only when updateStatusFlag is set.
				oldInstance.setMaterialNo(instanceToUpdate.getMaterialNo());
				oldInstance.setName(instanceToUpdate.getName());
				oldInstance.setCategoryName(instanceToUpdate.getCategoryName());
				oldInstance.setRevision(instanceToUpdate.getRevision());
				oldInstance.setDescription(instanceToUpdate.getDescription());
				oldInstance.setModel(instanceToUpdate.getModel());
				oldInstance.setNameOnInvoice(instanceToUpdate.getNameOnInvoice());
				oldInstance.setManufacturer(instanceToUpdate.getManufacturer());
				oldInstance.setManufacturingLocation(instanceToUpdate.getManufacturingLocation());
				if(updateStatusFlag) {
					oldInstance.setStatus(instanceToUpdate.getStatus());
				}
				oldInstance.setNote(instanceToUpdate.getNote());
				oldInstance.setPricePerUnit(instanceToUpdate.getPricePerUnit());
				oldInstance.setUnit(instanceToUpdate.getUnit());
				oldInstance.setLeadTime(instanceToUpdate.getLeadTime());
				oldInstance.setWarrantyDuration(instanceToUpdate.getWarrantyDuration());
				oldInstance.setMaintenanceCycle(instanceToUpdate.getMaintenanceCycle());
				oldInstance.setUnitPerPackage(instanceToUpdate.getUnitPerPackage());
				oldInstance.setBasicQuantity(instanceToUpdate.getBasicQuantity());
				oldInstance.setConsumable(instanceToUpdate.isConsumable());

				materialDao.updateMaterialInstance(oldInstance);	
			}
		}
		// This runs even when no stored instance was found, so the success log is written for a
		// key that matched nothing.
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(instanceToUpdate, Material.class));
		
	}
	
	@Transactional
	private void updateBomItemRelationship(MaterialInstance instanceToUpdate, int newInstanceKey) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(null, SubSystem.System, LoggingHelper.UPDATE_BOM_ITEM_RELATIONSHIP);
		
		// Every BOM item that referenced the old instance key now references the new one. This
		// must run after the new row exists so the key is valid.
		bomDao.updateItemKey(instanceToUpdate.getMaterialInstanceKey(), newInstanceKey);

		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(BomItem.class));
	}


	@Override
	@Transactional
	public void publishMaterialInstance(User user, MaterialInstance instance, int lastInstanceKey) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(user, SubSystem.System, LoggingHelper.PUBLISH_MATERIAL_INSTANCE);
		
		MaterialInstance publishedInstance = materialDao.loadPublishedInstanceByMaterialKey(user.getCompanyKey(),
				instance.getMaterialKey());
		// The material's currently published instance is made INVALID before the new one is
		// published. This keeps at most one PUBLISHED instance per material.
		if (publishedInstance != null) {
			publishedInstance.setStatus(StatusCode.INVALID);
			publishedInstance.setLastModifiedByKey(user.getUserKey());
			publishedInstance.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
			materialDao.updateMaterialInstance(publishedInstance);
		}

		this.publishMaterialInstance(instance,user,null,lastInstanceKey);
		
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}

	@Transactional
	private void publishMaterialInstance(MaterialInstance instance,User user, CtuResourceBundle rb, int lastInstanceKey) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(user, SubSystem.System, LoggingHelper.PUBLISH_MATERIAL_INSTANCE);
		
		StringBuilder logBuilder = new StringBuilder();
		
		instance.setStatus(StatusCode.PUBLISHED);
		instance.setLastModifiedByKey(user.getUserKey());
		instance.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
		// publishedAt and lastModifiedAt come from separate clock reads and may differ by a
		// millisecond.
		instance.setPublishedAt(new Timestamp(System.currentTimeMillis()));
		materialDao.updateMaterialInstance(instance);
		logBuilder.append(LoggingHelper.log(user, ""));
		
		// Passing true takes the disable branch: DISABLED parents of the previous version become
		// INVALID, and all other parents need an update.
		this.updateParentToInvalid(user, instance, lastInstanceKey, rb, logBuilder,true);
		
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(instance, Material.class));
	}
	
	@Transactional
	private void updateParentToInvalid(User user, MaterialInstance instance, int lastInstanceKey, 
			CtuResourceBundle rb, StringBuilder logBuilder, boolean isDisable) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(null, SubSystem.System, LoggingHelper.UPDATE_PARENT_INSTANCES_TO_INVALID);
		
		String newInstanceVisualKey = LoggingHelper.getInstanceVisualKey(instance.getMaterialInstanceKey());

		// Parents are looked up by lastInstanceKey, not by the instance's own key. For a new
		// version, the parents of the previous version are the ones affected.
		List<MaterialInstance> parentInstances = materialDao.loadParentInstances(lastInstanceKey);
		int hasUnpublishedParent = 0;
		int hasParent = 0;
		for (MaterialInstance parent : parentInstances) {
			 // In disable mode, DISABLED parents become INVALID and every other parent becomes
			 // NEEDUPDATE, whatever its current status. The unpublished fallback below is skipped.
			 if (isDisable) {
				 if (parent.getStatus() == StatusCode.DISABLED) {
					parent.setStatus(StatusCode.INVALID);
					logBuilder.append(LoggingHelper.log(user, "New version of " + newInstanceVisualKey + " (replace " + LoggingHelper.getInstanceVisualKey(parent.getMaterialInstanceKey()) + ")"));
				}  else {
					parent.setStatus(StatusCode.NEEDUPDATE);
					logBuilder.append(LoggingHelper.logSys(rb, "Parent instance", "have big change, needs to update"));
				}
			} else {
				if (parent.getStatus() == StatusCode.PUBLISHED) {
					parent.setStatus(StatusCode.NEEDUPDATE);
					logBuilder.append(LoggingHelper.logSys(rb, "Parent instance", "have big change, needs to update"));
				} else if (parent.getStatus() == StatusCode.UNPUBLISHED) {
					hasUnpublishedParent = 1;
				}
			}
			
			// Every parent gets a new timestamp and is written back, even when its status did not
			// change.
			parent.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
			materialDao.updateMaterialInstance(parent);
			hasParent = 1;
		}
		// Only when not disabling: the instance is set back to unpublished if it has no parents at
		// all, or if any parent is still UNPUBLISHED. For example, parents [PUBLISHED,
		// UNPUBLISHED] make the first NEEDUPDATE and revert the instance. An empty parent list
		// also reverts it.
		if (!isDisable) {
			if (hasParent == 0 || hasUnpublishedParent == 1) {
				materialDao.updateInstanceToUnpublished(instance.getMaterialInstanceKey(), 
						user.getUserKey(), new Timestamp(System.currentTimeMillis()));
			}
		} 

		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}
	
	/**
	 * Same as the six-argument form with isDisable false. The unpublished fallback therefore
	 * always applies.
	 */
	@Transactional
	private void updateParentToInvalid(User user, MaterialInstance instance, int lastInstanceKey, 
			CtuResourceBundle rb, StringBuilder logBuilder) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(null, SubSystem.System, LoggingHelper.UPDATE_PARENT_INSTANCES_TO_INVALID);
		
		List<MaterialInstance> parentInstances = materialDao.loadParentInstances(lastInstanceKey);
		int hasUnpublishedParent = 0;
		int hasParent = 0;
		for (MaterialInstance parent : parentInstances) {
			if (parent.getStatus() == StatusCode.PUBLISHED) {
				parent.setStatus(StatusCode.NEEDUPDATE);
				logBuilder.append(LoggingHelper.logSys(rb, "Parent instance", "have big change, needs to update"));
			} else if (parent.getStatus() == StatusCode.UNPUBLISHED) {
				hasUnpublishedParent = 1;
			}
			
			parent.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
			materialDao.updateMaterialInstance(parent);
			hasParent = 1;
		}
		// If there are no parents, or any parent is UNPUBLISHED, the instance is set back to
		// unpublished.
		if (hasParent == 0 || hasUnpublishedParent == 1) {
			materialDao.updateInstanceToUnpublished(instance.getMaterialInstanceKey(), 
					user.getUserKey(), new Timestamp(System.currentTimeMillis()));
		} 

		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}
	

	/**
	 * In each call, the second argument is the form field name and the third is the qualified
	 * column it filters. Clauses are appended to the query in this order.
	 */
	protected void appendMaterialSearchQuery(int companyKey, FormSetting<?> input, StringBuilder query)
			throws ServerException {
		appendLikeQuery(query, input, "material_id", "m.material_id");
		appendLikeQuery(query, input, "material_no", "mi.material_no");
		appendLikeQuery(query, input, "material_name", "mi.name");
		appendLikeQuery(query, input, "category_name", "mi.category_name");
		appendLikeQuery(query, input, "revision", "mi.revision");
		appendLikeQuery(query, input, "model", "mi.model");
		appendLikeQuery(query, input, "name_on_invoice", "mi.name_on_invoice");
		appendLikeQuery(query, input, "manufacturer", "mi.manufacturer");
		appendLikeQuery(query, input, "manufacturing_location", "mi.manufacturing_location");
		appendLikeQuery(query, input, "unit", "mi.unit");
		appendLikeQuery(query, input, "note", "mi.note");
		
		appendQueryForNumber(query, input, "price_per_unit", "mi.price_per_unit");
		appendQueryForNumber(query, input, "unit_per_package", "mi.unit_per_package");
		appendQueryForNumber(query, input, "basic_quantity", "mi.basic_quantity");
		appendQueryForNumber(query, input, "lead_time", "mi.lead_time");
		appendQueryForNumber(query, input, "warranty_duration", "mi.warranty_duration");
		appendQueryForNumber(query, input, "maintenance_cycle", "mi.maintenance_cycle");

		appendDateQuery(query, input, "published_at", "mi.published_at");
		appendDateQuery(query, input, "modified_at", "mi.last_modified_at");
		
		appendStatusQuery(query, input);
		appendKeywordQuery(query, input);
		appendCategoriesQuery(query, companyKey, input);
		appendParentMaterialQuery(query, input);
		appendUdaQuery(companyKey, query, input);
		appendBomQuery(query, input);
	}
	
	@Transactional
	private int createMaterialInstance(MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(null, SubSystem.System, LoggingHelper.CREATE_MATERIAL_INSTANCE_ACTION);
		
		// The visual key is taken from the incoming key before insertion, so the log reads "New
		// version of <new> (replace <old>)".
		String oldMaterialInstanceVisualKey = LoggingHelper
				.getInstanceVisualKey(instance.getMaterialInstanceKey());

		StatusCode status;
		// A new version of a published instance always starts as UNPUBLISHED, whatever status the
		// caller asked for. Otherwise the requested status is stored as given.
		if (currentIsPublished) {
			status = StatusCode.UNPUBLISHED;			
		} else {
			status = instance.getStatus();
		}
		int instanceKey = materialDao.createMaterialInstance(instance.getMaterialKey(), instance.getMaterialNo(),
				instance.getName(), instance.getCategoryKey(), instance.getCategoryName(), instance.getRevision(),
				instance.getDescription(), instance.getModel(), instance.getNameOnInvoice(),
				instance.getManufacturer(), instance.getManufacturingLocation(), status, instance.getNote(),
				instance.getPricePerUnit(), instance.getUnit(), instance.getLeadTime(), instance.getWarrantyDuration(),
				instance.getMaintenanceCycle(), instance.getUnitPerPackage(), instance.getBasicQuantity(),
				instance.isConsumable(), user.getUserKey(), new Timestamp(System.currentTimeMillis()));
		
		String newMaterialInstanceVisualKey = LoggingHelper.getInstanceVisualKey(instanceKey);
		logBuilder.append(LoggingHelper.log(user, "New version of " + newMaterialInstanceVisualKey + " (replace " + oldMaterialInstanceVisualKey + ")"));
		
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
		
		return instanceKey;
	}
	
	@Transactional
	private void updateMaterialInstance(User user, StringBuilder logBuilder, MaterialInstance instance) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(null, SubSystem.System, LoggingHelper.UPDATE_MATERIAL_INSTANCE_ACTION);
		
		// The modifier and modification time are stamped on the instance before it is written.
		instance.setLastModifiedByKey(user.getUserKey());
		instance.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
		materialDao.updateMaterialInstance(instance);
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}

    /**
 * Service for material records. The append* helpers add SQL fragments that begin with AND, so the
 * query they extend must already have a WHERE condition.
 */

	/**
	 * Appends one change line per field and then one per material UDA defined for the company. UDA
	 * values are formatted by their definitions before comparing.
	 */
	protected void makeUpdateMaterialInstanceLog(User user, StringBuilder log, MaterialInstance old,
			MaterialInstance update) {
		CtuResourceBundle rb = user.getResourceBundle();
		LogUtil.addLogMsg(log, rb.getString("wm.label.material.btn.edit"), "");
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.category"), old.getCategoryName(),
				update.getCategoryName(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.no"), old.getMaterialNo(), update.getMaterialNo(),
				rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.name"), old.getName(), update.getName(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.revision"), old.getRevision(), update.getRevision(),
				rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.name.on.invoice"), old.getNameOnInvoice(),
				update.getNameOnInvoice(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.model"), old.getModel(), update.getModel(), rb,
				true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.manufacturer"), old.getManufacturer(),
				update.getManufacturer(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.manufacturing.location"),
				old.getManufacturingLocation(), update.getManufacturingLocation(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.unit"), old.getUnit(), update.getUnit(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.price.per.unit"), old.getFormattedPricePerUnit(),
				update.getFormattedPricePerUnit(), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.unit.per.package"),
				String.valueOf(old.getUnitPerPackage()), String.valueOf(update.getUnitPerPackage()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.basic.quantity"),
				String.valueOf(old.getBasicQuantity()), String.valueOf(update.getBasicQuantity()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.lead.time"), String.valueOf(old.getLeadTime()),
				String.valueOf(update.getLeadTime()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.warranty.duration"),
				String.valueOf(old.getWarrantyDuration()), String.valueOf(update.getWarrantyDuration()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.maintenance.cycle"),
				String.valueOf(old.getMaintenanceCycle()), String.valueOf(update.getMaintenanceCycle()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.material.note"), old.getNote(), update.getNote(), rb, true);

		List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(update.getCompanyKey());
		for (UdaDef udaDef : udaDefs) {
			int refNo = udaDef.getRefNo();
			LogUtil.makeChangeLog(log, udaDef.getUdaName(), udaDef.formatUda(old.getUdaValue(refNo)),
					udaDef.formatUda(update.getUdaValue(refNo)), rb, true);
		}
	}

	private List<MaterialInstance> findMaterialInstances(int companyKey, Literal criteria) {
		return materialDao.findMaterialInstances(companyKey, criteria);
	}

	// ***************************************************************************
	// SEARCH MATERIAL
	// append like query
	private void appendLikeQuery(StringBuilder query, FormSetting<?> input, String inputName, String columnName) {
		if (input.getValue(inputName).isEmpty())
			return;
		// Duplicate values are merged. Each remaining value adds another ANDed LIKE, so a row must
		// match all of them.
		Set<String> values = Sets.<String>newHashSet(input.getStrings(inputName));

		for (String value : values) {
			query.append("AND ");
			query.append(dbUtil.genLIKECondition(columnName, value));
		}
	}

	private void appendDateQuery(StringBuilder query, FormSetting<?> input, String inputName, String columnName)
			throws ServerException {
		if (input.getValue(inputName).isEmpty())
			return;
		Set<String> values = Sets.<String>newHashSet(input.getStrings(inputName));

		// A value D matches the whole day: column >= 'D' AND column < the day after D, formatted
		// yyyy-MM-dd. Each distinct value adds its own ANDed range.
		for (String value : values) {
			CtuDate dateTo = new CtuDate(value);
			dateTo.addDays(1);
			query.append(" AND ");
			query.append(columnName).append(" >= '").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value)).append("' AND ");
			query.append(columnName).append(" < '").append(DateFormatUtils.format(dateTo.toDate(), "yyyy-MM-dd")).append("' ");

		}
	}

	// append equality query for number
	private void appendQueryForNumber(StringBuilder query, FormSetting<?> input, String inputName, String columnName) {
		if (input.getValue(inputName).isEmpty())
			return;

		for (Integer value : new HashSet<>(input.getIntegers(inputName))) {
			query.append(" AND ").append(columnName).append(" = ").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString())).append(" ");
		}
	}

	private void appendParentMaterialQuery(StringBuilder query, FormSetting<?> input) throws ServerException {
		// Nothing is excluded unless both inputs are present, so the -1 default below is never
		// used.
		if (input.getValue("parent_material_keys").isEmpty() || input.getValue("material_key").isEmpty())
			return;

		Set<Integer> keysToSearch = Sets.newHashSet();
		keysToSearch.add(input.getInt("material_key", -1));
		keysToSearch.addAll(input.getIntegers("parent_material_keys"));

		// Leaves out the given material and every listed parent.
		query.append("AND mi.material_key NOT ");
		query.append(dbUtil.genInClause(keysToSearch, false));
	}

	private void appendCategoriesQuery(StringBuilder query, int companyKey, FormSetting<?> input)
			throws ServerException {
		// skip if no category_keys
		if (input.getValue("category_keys").isEmpty())
			return;

		// A chosen category also matches all of its descendant categories. The set merges
		// overlapping branches so each key appears once in the IN clause.
		MaterialTreeRoot tree = getMaterialTreeRoot(companyKey);
		Set<Integer> keysToSearch = Sets.newHashSet();
		for (Integer key : input.getIntegers("category_keys")) {
			keysToSearch.add(key);
			List<TreeNode> childNodes = tree.getAllChildren(key);
			for (TreeNode node : childNodes) {
				keysToSearch.add(((MaterialCategory) node.getValue()).getCategoryKey());
			}
		}

		query.append("AND mi.category_key ");
		query.append(dbUtil.genInClause(keysToSearch, false));
	}

	private void appendUdaQuery(int companyKey, StringBuilder query, FormSetting<?> input) throws ServerException {
		List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(companyKey);
		for (UdaDef udaDef : udaDefs) {
			// The form field and the column share the name, e.g. refNo 3 gives input "uda3" and
			// column mi.uda3.
			String inputName = "uda" + udaDef.getRefNo();

			if (input.getValue(inputName).isEmpty())
				continue;

			switch (udaDef.getType()) {
				// UDA types matched by number
				case 8:
				case 1:
				case 11:
					appendUdaQueryForNumber(query, input, inputName, "mi." + inputName);
					break;

				// Every other UDA type is matched with LIKE.
				default:
					appendLikeQuery(query, input, inputName, "mi." + inputName);
			}
		}
	}
	
	// append equality query for numeric UDA
	private void appendUdaQueryForNumber(StringBuilder query, FormSetting<?> input, String inputName, String columnName) {
		if (input.getValue(inputName).isEmpty())
			return;

		for (Integer value : new HashSet<>(input.getIntegers(inputName))) {
			// The number is compared as a quoted literal, unlike appendQueryForNumber.
			query.append("AND ").append(columnName).append(" = '").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString())).append("' ");
		}
	}
	
	/**
	 * Keeps instances whose BOM has a direct sub-item whose current instance matches the keyword
	 * by material id, number or name. Only one BOM level is searched.
	 */
	private void appendBomQuery(StringBuilder query, FormSetting<?> input) throws ServerException {
		if (input.getValue("bom_contains").isEmpty())
			return;
		String bomContainsKeyword = input.getValue("bom_contains");

		query.append(" AND mi.material_instance_key in ( ");
		query.append("    SELECT bi.material_instance_key FROM bom_item AS bi ");
		query.append("    JOIN material_instance submi ON submi.material_instance_key = bi.subitem_instance_key ");
		query.append("    WHERE bi.subitem_instance_key in ( ");
		// The alias mi here belongs to the subquery's own material_instance, not to the outer mi.
		query.append("        SELECT mi.material_instance_key FROM material_instance AS mi ");
		query.append("        JOIN material m ON mi.material_key = m.material_key ");
		query.append("        WHERE mi.is_current_flag = 'Y' AND ( ");
		query.append(dbUtil.genLIKECondition("m.material_id", bomContainsKeyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.material_no", bomContainsKeyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.name", bomContainsKeyword)).append(" ) ");
		query.append(" ) ");
		query.append(" ) ");
	}

	private void appendKeywordQuery(StringBuilder query, FormSetting<?> input) {
		if (input.getValue("keyword").isEmpty()) {
			return;
		}
		String keyword = input.getValue("keyword");

		query.append(" AND (");
		query.append(dbUtil.genLIKECondition("m.material_id", keyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.material_no", keyword)).append(" OR ");
		query.append(dbUtil.genLIKECondition("mi.name", keyword));
		query.append(") ");
	}

	private void appendStatusQuery(StringBuilder query, FormSetting<?> input) {
		if (input.getValue("status").isEmpty()) {
			return;
		}

		// The chosen statuses are joined with OR inside one parenthesised group. OR is written
		// only when the value is not at the head of the list.
		query.append(" AND ( ");
		List<Integer> status = input.getIntegers("status");
		for (Integer value : status) {
			if (status.indexOf(value) > 0) {
				query.append(" OR ");
			}
			query.append(" mi.status ");
			query.append(" = ");
			query.append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString()));
			query.append(" ");
		}
		query.append(" ) ");
	}

	@Transactional
	private void createLog(int userKey, int materialKey, String reason) {
		materialDao.createBomItemLog(userKey, materialKey, reason);
	}

	private String getTreeRootCacheId(int companyKey) {
		// Gives one cache entry per company, e.g. companyKey 12 gives "material_treeroot#12".
		return String.format("%s#%s", "material_treeroot", companyKey);
	}

	/**
	 * Left-pads with zeros to eight digits, e.g. 42 gives "00000042". Numbers with eight or more
	 * digits are returned unchanged.
	 */
	private String genMaterialID(int countNum) {
		String s = Integer.toString(countNum);
		int len = s.length();
		String oooooooo = "00000000";
		String filler = len < 8 ? oooooooo.substring(0, 8 - len) : "";
		return filler + s;
	}

	@Override
	@Transactional
	public void addBomItems(User user, List<BomItem> parseList) throws ServerException {
		// A null or empty list does nothing.
		if (parseList == null || parseList.isEmpty()) {
			return;
		}

		for (BomItem bomItem : parseList) {
			addBomItem(user, bomItem, null, null);
		}
	}

	@Override
	@Transactional
	public void updateBomItems(User user, List<BomItem> parseList) throws ServerException {
		// A null or empty list does nothing.
		if (parseList == null || parseList.isEmpty()) {
			return;
		}

		for (BomItem re : parseList) {
			updateBomItem(user, re);
		}
	}

	@Override
	public MaterialInstance findMaterialInstanceById(int companyKey, String id) {
		MaterialInstance mi = materialDao.findMaterialInstanceById(companyKey, id);
		// Returns null when no instance matches. Parents and BOM are loaded only for a found
		// instance.
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(mi.getMaterialInstanceKey()));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(mi.getMaterialInstanceKey())));
		}
		return mi;
	}

	@Override
	public MaterialInstance findMaterialInstanceByRevision(int companyKey, int materialKey, String revision) {
		MaterialInstance mi = materialDao.findMaterialInstanceByRevision(companyKey, materialKey, revision);
		// Returns null when no instance matches. Parents and BOM are loaded only for a found
		// instance.
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(mi.getMaterialInstanceKey()));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(mi.getMaterialInstanceKey())));
		}
		return mi;
	}

	@Override
	public List<Integer> findParentMaterialKeys(MaterialInstance instance) {
		// find parent material
		List<Integer> parentMaterialKeys = new ArrayList<Integer>();
		addParentMaterialKeys(parentMaterialKeys, instance.getParentInstances());
		return parentMaterialKeys;
	}

	/**
	 * Walks up the parent chain depth-first. A key is added once for every path that reaches it,
	 * so the list can hold repeats.
	 */
	private void addParentMaterialKeys(List<Integer> parentMaterialKeys, List<MaterialInstance> parentInstances) {
		if (parentInstances == null) {
			return;
		}

		for (MaterialInstance mi : parentInstances) {
			parentMaterialKeys.add(mi.getMaterialKey());
			// Each parent is reloaded so that its own parent instances are read for the next
			// level.
			mi = getMaterialInstance(mi.getCompanyKey(), mi.getMaterialInstanceKey());
			addParentMaterialKeys(parentMaterialKeys, mi.getParentInstances());
		}
	}

	/**
	 * Each call creates a new CellStyle and applies the given Excel format string, such as "0.00",
	 * to the new cell.
	 */
	private Cell cellWithStyle(Workbook book, Row row, int index, CellType cellType, String dataFormat) {
		CellStyle style = book.createCellStyle();
		DataFormat formatter = book.createDataFormat();
		style.setDataFormat(formatter.getFormat(dataFormat));

		Cell cell = row.createCell(index, cellType);
		cell.setCellStyle(style);
		return cell;
	}

    /**
 * <pre>
 * This class can deal with material service - (like material tree,
 * material category tree, update material, publish material and etc.)
 * </pre>
 *
 */

	// body of createCategory
	static final void createCategory_aroundBody8(MaterialIFImpl self, MaterialCategory base, JoinPoint joinPoint) {
		// The category key is drawn from the "material_key" sequence before the row is inserted.
		int categoryKey = self.genKey.genKey("material_key");
		// The new category goes last among its siblings. For example, a parent with 3 categories
		// gives seqNo 4, and an empty parent gives 1.
		int seqNo = self.materialDao.countCategory(base.getCompanyKey(), base.getParentObjKey())  + 1;
		self.materialDao.createCategory(base.getCompanyKey(), categoryKey, base.getParentObjKey(), base.getName(), base.getNote(),seqNo, base.getCategoryId());
	}

	// runs createCategory inside the transaction advice
	static final void createCategory_aroundBody10(MaterialIFImpl self, MaterialCategory base, JoinPoint joinPoint) {
		// The whole createCategory body runs inside a single transaction advice.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, base, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure9(args), ajc$tjp_2);
	}

	static final void create_aroundBody12(MaterialIFImpl self, MaterialCategoryBatchCreator creator, JoinPoint joinPoint) {
		try {
			creator.create();
		} catch (Throwable thrown) {
			// Any Throwable from the batch creator is passed to rethrow$ rather than declared on
			// this method.
			throw rethrow$(thrown);
		}
	}

	// body of createCategories: the batch creation runs through the retry advice
	static final void createCategories_aroundBody14(MaterialIFImpl self, MaterialTreeRoot tree, Map parsedCategories,
			Map newMaterialCategoryParentIds, JoinPoint joinPoint) {
		try {
			// Both maps go to the batch creator as given. This method only starts it under the
			// retry advice.
			MaterialCategoryBatchCreator creator = new MaterialCategoryBatchCreator(parsedCategories, newMaterialCategoryParentIds);
			JoinPoint createPoint = Factory.makeJP(ajc$tjp_3, self, creator);
			TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
			Object[] args = new Object[] { self, creator, createPoint };
			retryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure13(args).linkClosureAndJoinPoint(4112));
		} catch (Throwable thrown) {
			// Any Throwable from building or advising the batch is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

	// runs createCategories inside the transaction advice
	static final void createCategories_aroundBody16(MaterialIFImpl self, MaterialTreeRoot tree, Map parsedCategories,
			Map newMaterialCategoryParentIds, JoinPoint joinPoint) {
		// The transaction advice wraps the whole batch, and the batch creation runs under the
		// retry advice inside it.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, tree, parsedCategories, newMaterialCategoryParentIds, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure15(args), ajc$tjp_4);
	}

	static final int createMaterial_aroundBody18(MaterialIFImpl self, MaterialIFImpl target, int company, User user,
			CtuResourceBundle rb, MaterialInstance instanceToCreate, JoinPoint joinPoint) {
		// The call goes through target, so the createMaterial method itself does the work.
		return target.createMaterial(company, user, rb, instanceToCreate);
	}

	static final void publishMaterialInstance_aroundBody20(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instance, User user, CtuResourceBundle resourceBundle, int lastInstanceKey, JoinPoint joinPoint) {
		// The call goes through target, so publishMaterialInstance itself does the work.
		target.publishMaterialInstance(instance, user, resourceBundle, lastInstanceKey);
	}

	// body of createMaterials: creates every material, then publishes the released ones
	static final void createMaterials_aroundBody22(MaterialIFImpl self, User user, List materials, JoinPoint joinPoint) {
		try {
			CtuResourceBundle resourceBundle = user.getResourceBundle();
			int company = user.getCompanyKey();
			List<Integer> publish = Lists.newLinkedList();
			// Each element must be a MaterialInstance, or the cast throws ClassCastException. An
			// empty list creates and publishes nothing.
			for (MaterialInstance instanceToCreate : (List<MaterialInstance>) materials) {
				// These are the arguments the advice sees for createMaterial. The closure array
				// below adds self, target and the join point, in the same order as the parameters
				// of createMaterial_aroundBody18.
				Object[] jpArgs = new Object[] { Conversions.intObject(company), user, resourceBundle, instanceToCreate };
				JoinPoint createPoint = Factory.makeJP(ajc$tjp_5, self, self, jpArgs);
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] args = new Object[] { self, self, Conversions.intObject(company), user, resourceBundle,
						instanceToCreate, createPoint };
				// The advice returns the created material's key boxed, so it is unboxed here.
				int materialKey = Conversions.intValue(retryAspect.annoteAboveMethod(
						new MaterialIFImpl$AjcClosure19(args).linkClosureAndJoinPoint(4112)));

				// Only instances with status 1 are queued for publishing. Publishing waits until
				// every material in the list has been created, so no publish runs between two
				// creates.
				if (instanceToCreate.getStatus() == 1) {
					publish.add(Integer.valueOf(materialKey));
				}
			}
			for (Integer key : publish) {
				// The material is reloaded to get its current instance. That instance's own key
				// becomes lastInstanceKey for the publish call.
				MaterialInstance instance = self.getMaterial(company, key).getCurrentInstance();
				int lastInstanceKey = instance.getMaterialInstanceKey();
				Object[] jpArgs = new Object[] { instance, user, resourceBundle, Conversions.intObject(lastInstanceKey) };
				JoinPoint publishPoint = Factory.makeJP(ajc$tjp_6, self, self, jpArgs);
				TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
				Object[] args = new Object[] { self, self, instance, user, resourceBundle,
						Conversions.intObject(lastInstanceKey), publishPoint };
				retryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure21(args).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable thrown) {
			// Any Throwable from a create or publish step is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

	// runs createMaterials inside the transaction advice
	static final void createMaterials_aroundBody24(MaterialIFImpl self, User user, List materials, JoinPoint joinPoint) {
		// One transaction covers every create and publish in the list. Each single step inside it
		// goes through the retry advice on its own.
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, user, materials, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure23(args), ajc$tjp_7);
	}

	static final int createMaterialInstance_aroundBody26(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToCreate, User user, StringBuilder sb, boolean currentIsPublished, JoinPoint joinPoint) {
		// The call goes through target, so createMaterialInstance itself does the work.
		return target.createMaterialInstance(instanceToCreate, user, sb, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody28(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		// The call goes through target, so updateBomItemRelationship itself does the work.
		target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
	}

	static final void createLog_aroundBody30(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String note, JoinPoint joinPoint) {
		// The call goes through target, so createLog itself does the work.
		target.createLog(userKey, materialKey, note);
	}

	// body of createMaterialInstances
	static final void createMaterialInstances_aroundBody32(MaterialIFImpl self, User user, List materialInstances,
			JoinPoint joinPoint) {
		try {
			// Each element must be a MaterialInstance. An empty list leaves the transaction with
			// no work.
			for (MaterialInstance instanceToCreate : (List<MaterialInstance>) materialInstances) {
				// A fresh builder for each instance keeps log notes from carrying over to the next
				// instance.
				StringBuilder sb = new StringBuilder();

				// The old instance loses its current flag before the replacement is created with
				// currentIsPublished true. Only the new instance should end up current.
				self.materialDao.updateIsCurrentFlag(user.getCompanyKey(), instanceToCreate.getMaterialInstanceKey(), "N");
				LogUtil.addLogMsg(sb, user.getResourceBundle()
						.getString("wm.label.material.btn.edit"), "");

				Object[] createJpArgs = new Object[] { instanceToCreate, user, sb, Conversions.booleanObject(true) };
				JoinPoint createPoint = Factory.makeJP(ajc$tjp_8, self, self, createJpArgs);
				TransRetryAspect createRetryAspect = TransRetryAspect.aspectOf();
				Object[] createArgs = new Object[] { self, self, instanceToCreate, user, sb,
						Conversions.booleanObject(true), createPoint };
				// The returned key is the new instance. The BOM update below needs it to re-point
				// the items.
				int instanceKey = Conversions.intValue(createRetryAspect.annoteAboveMethod(
						new MaterialIFImpl$AjcClosure27(createArgs).linkClosureAndJoinPoint(4112)));

				JoinPoint bomPoint = Factory.makeJP(ajc$tjp_9, self, self, instanceToCreate, Conversions.intObject(instanceKey));
				TransRetryAspect bomRetryAspect = TransRetryAspect.aspectOf();
				Object[] bomArgs = new Object[] { self, self, instanceToCreate, Conversions.intObject(instanceKey), bomPoint };
				bomRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure29(bomArgs).linkClosureAndJoinPoint(4112));

				// The log entry uses the material key, not an instance key, so it stays with the
				// material across instances.
				int userKey = user.getUserKey();
				int materialKey = instanceToCreate.getMaterialKey();
				String note = sb.toString();
				Object[] logJpArgs = new Object[] { Conversions.intObject(userKey), Conversions.intObject(materialKey), note };
				JoinPoint logPoint = Factory.makeJP(ajc$tjp_10, self, self, logJpArgs);
				TransRetryAspect logRetryAspect = TransRetryAspect.aspectOf();
				Object[] logArgs = new Object[] { self, self, Conversions.intObject(userKey), Conversions.intObject(materialKey),
						note, logPoint };
				logRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure31(logArgs).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable thrown) {
			// Any Throwable from a create, BOM or log step is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

	// runs createMaterialInstances inside the transaction advice
	static final void createMaterialInstances_aroundBody34(MaterialIFImpl self, User user, List materialInstances,
			JoinPoint joinPoint) {
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { self, user, materialInstances, joinPoint };
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure33(args), ajc$tjp_11);
	}

	static final int createMaterialInstance_aroundBody36(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToCreate, User user, StringBuilder sb, boolean currentIsPublished, JoinPoint joinPoint) {
		return target.createMaterialInstance(instanceToCreate, user, sb, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody38(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
	}

	static final void updateMaterialInstance_aroundBody40(MaterialIFImpl self, MaterialIFImpl target, User user,
			StringBuilder sb, MaterialInstance instanceToUpdate, JoinPoint joinPoint) {
		target.updateMaterialInstance(user, sb, instanceToUpdate);
	}

	static final void updateParentToInvalid_aroundBody42(MaterialIFImpl self, MaterialIFImpl target, User user,
			MaterialInstance instanceToUpdate, int lastInstanceKey, CtuResourceBundle rb, StringBuilder sb, boolean isDisable,
			JoinPoint joinPoint) {
		target.updateParentToInvalid(user, instanceToUpdate, lastInstanceKey, rb, sb, isDisable);
	}

	static final void createLog_aroundBody44(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String note, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, note);
	}

	// body of updateMaterialInstances: a published instance gets a new instance, an unpublished one is updated in place
	static final void updateMaterialInstances_aroundBody46(MaterialIFImpl self, User user, List materialInstances,
			boolean updateStatusFlag, JoinPoint joinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			for (MaterialInstance instanceToUpdate : (List<MaterialInstance>) materialInstances) {
				// Notes for this instance collect here from the create, update and status steps,
				// and are written once at the end of the loop.
				StringBuilder sb = new StringBuilder();
				int materialKey = instanceToUpdate.getMaterialKey();
				int companyKey = instanceToUpdate.getCompanyKey();
				int instanceKey = instanceToUpdate.getMaterialInstanceKey();
				MaterialInstance currentInstance = self.materialDao.loadMaterialInstance(companyKey, instanceKey);
				// A published instance is never edited in place. It is marked not current, a
				// replacement instance is created, and its BOM items are moved to the new key.
				// Only an unpublished instance is updated directly.
				if (currentInstance.isPublished()) {
					self.materialDao.updateIsCurrentFlag(user.getCompanyKey(), instanceKey, "N");

					Object[] createJpArgs = new Object[] { instanceToUpdate, user, sb, Conversions.booleanObject(true) };
					JoinPoint createPoint = Factory.makeJP(ajc$tjp_12, self, self, createJpArgs);
					TransRetryAspect createRetryAspect = TransRetryAspect.aspectOf();
					Object[] createArgs = new Object[] { self, self, instanceToUpdate, user, sb,
							Conversions.booleanObject(true), createPoint };
					int newInstanceKey = Conversions.intValue(createRetryAspect.annoteAboveMethod(
							new MaterialIFImpl$AjcClosure37(createArgs).linkClosureAndJoinPoint(4112)));

					JoinPoint bomPoint = Factory.makeJP(ajc$tjp_13, self, self, instanceToUpdate, Conversions.intObject(newInstanceKey));
					TransRetryAspect bomRetryAspect = TransRetryAspect.aspectOf();
					Object[] bomArgs = new Object[] { self, self, instanceToUpdate, Conversions.intObject(newInstanceKey), bomPoint };
					bomRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure39(bomArgs).linkClosureAndJoinPoint(4112));
				} else {
					Object[] updateJpArgs = new Object[] { user, sb, instanceToUpdate };
					JoinPoint updatePoint = Factory.makeJP(ajc$tjp_14, self, self, updateJpArgs);
					TransRetryAspect updateRetryAspect = TransRetryAspect.aspectOf();
					Object[] updateArgs = new Object[] { self, self, user, sb, instanceToUpdate, updatePoint };
					updateRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure41(updateArgs).linkClosureAndJoinPoint(4112));
				}
				if (updateStatusFlag) {
					// The stored status is set from the incoming instance only when
					// updateStatusFlag is true. Otherwise the status is left as loaded.
					self.materialDao.updateMaterialInstanceStatus(instanceToUpdate.getCompanyKey(), instanceToUpdate.getMaterialInstanceKey(), instanceToUpdate.getStatus());
					// Status 3 disables the material: a disable note is logged and
					// updateParentToInvalid runs with isDisable true. Any other status only logs
					// that the status was modified.
					if (instanceToUpdate.getStatus() == 3) {
						LogUtil.addLogMsg(sb, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.disable"), rb.getString("wm.label.material.desc"), rb.getString("wm.label.batch.create.and.update.material")), "");

						// The key passed as lastInstanceKey is the one read at the top of the
						// loop, before any new instance is created. In the published branch it is
						// therefore the replaced instance, not newInstanceKey.
						Object[] invalidJpArgs = new Object[] { user, instanceToUpdate, Conversions.intObject(instanceKey), rb, sb,
								Conversions.booleanObject(true) };
						JoinPoint invalidPoint = Factory.makeJP(ajc$tjp_15, self, self, invalidJpArgs);
						TransRetryAspect invalidRetryAspect = TransRetryAspect.aspectOf();
						Object[] invalidArgs = new Object[] { self, self, user, instanceToUpdate, Conversions.intObject(instanceKey),
								rb, sb, Conversions.booleanObject(true), invalidPoint };
						invalidRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure43(invalidArgs).linkClosureAndJoinPoint(4112));
					} else {
						LogUtil.addLogMsg(sb, MessageFormat.format("{0} {1}", rb.getString("wm.label.material.status"), rb.getString("wm.label.modified")), "");
					}
				}
				// Each material gets one log entry that holds every note gathered in sb during
				// this pass.
				int userKey = user.getUserKey();
				String note = sb.toString();
				Object[] logJpArgs = new Object[] { Conversions.intObject(userKey), Conversions.intObject(materialKey), note };
				JoinPoint logPoint = Factory.makeJP(ajc$tjp_16, self, self, logJpArgs);
				TransRetryAspect logRetryAspect = TransRetryAspect.aspectOf();
				Object[] logArgs = new Object[] { self, self, Conversions.intObject(userKey), Conversions.intObject(materialKey),
						note, logPoint };
				logRetryAspect.annoteAboveMethod(new MaterialIFImpl$AjcClosure45(logArgs).linkClosureAndJoinPoint(4112));
			}
		} catch (Throwable thrown) {
			// Any Throwable from an update, status or log step is passed to rethrow$.
			throw rethrow$(thrown);
		}
	}

    /**
 * Material service. Each public operation runs inside transaction advice, and each inner step also
 * goes through TransRetryAspect advice.
 */
	
	// runs the update body inside the transaction advice
	static final void updateMaterialInstances_aroundBody48(MaterialIFImpl ajc$this, User user, List<MaterialInstance> bases, boolean updateStatusFlag, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure47(new Object[] {ajc$this, user, bases, updateStatusFlag, joinPoint}), ajc$tjp_17);
	}
	/**
	 * Closure targets like this one invoke the instance method on `ajc$target`, so the advice
	 * wrapped around the call runs before the method itself.
	 */
	static final void updateMaterialInstance_aroundBody50(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, User user, StringBuilder log, MaterialInstance base, JoinPoint joinPoint) {
		ajc$target.updateMaterialInstance(user, log, base);
	}

	static final void createLog_aroundBody52(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, int userKey, int materialKey, String log, JoinPoint joinPoint) {
		ajc$target.createLog(userKey, materialKey, log);
	}

	static final void publishMaterialInstance_aroundBody54(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, CtuResourceBundle rb, int materialInstanceKey, JoinPoint joinPoint) {
		ajc$target.publishMaterialInstance(instance, user, rb, materialInstanceKey);
	}

	static final int createMaterialInstance_aroundBody56(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return ajc$target.createMaterialInstance(instance, user, log, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody58(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, int nextInstanceKey, JoinPoint joinPoint) {
		ajc$target.updateBomItemRelationship(instance, nextInstanceKey);
	}

	static final void publishMaterialInstance_aroundBody60(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, CtuResourceBundle rb, int materialInstanceKey, JoinPoint joinPoint) {
		ajc$target.publishMaterialInstance(instance, user, rb, materialInstanceKey);
	}

	static final void updateMaterialInstance_aroundBody62(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, User user, StringBuilder log, MaterialInstance instance, JoinPoint joinPoint) {
		ajc$target.updateMaterialInstance(user, log, instance);
	}

	static final void createLog_aroundBody64(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, int userKey, int materialKey, String log, JoinPoint joinPoint) {
		ajc$target.createLog(userKey, materialKey, log);
	}

	static final void publishMaterialInstance_aroundBody66(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance instance, User user, CtuResourceBundle rb, int materialInstanceKey, JoinPoint joinPoint) {
		ajc$target.publishMaterialInstance(instance, user, rb, materialInstanceKey);
	}

	static final void publishMaterialInstances_aroundBody68(MaterialIFImpl ajc$this, User user, List<MaterialInstance> bases, JoinPoint ajc$thisJoinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			StringBuilder log;
			Material material;
			JoinPoint joinPoint;
			// An empty list does nothing. A null list throws, and the exception is rethrown below.
			for(MaterialInstance base: bases) {
				// Each base gets a fresh builder, so messages from one material never end up in
				// another material's log entry.
				log = new StringBuilder();
				material = ajc$this.getMaterial(user.getCompanyKey(), base.getMaterialKey()); 
				//check if the revision is new
				if(!ajc$this.containsRevisionInMaterial(base.getCompanyKey(), base.getMaterialKey(), base.getRevision())) {
					// A material with a single instance is updated in place, logged and published
					// under its own key. No second instance is created for it.
					if(material.getInstances().size() == 1) {
						joinPoint = Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, new Object[] {user, log, base});
						// Each step goes through TransRetryAspect advice instead of calling the
						// method directly, so every step is its own advised unit.
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure51(new Object[] {ajc$this, ajc$this, user, log, base, joinPoint}).linkClosureAndJoinPoint(4112));
						int userKey = user.getUserKey();
						int materialKey = base.getMaterialKey();
						// The log text is read only after the update has had its chance to append
						// to the shared builder. Reading it earlier would record an empty reason.
						String reason = log.toString();
						joinPoint = Factory.makeJP(ajc$tjp_19, ajc$this, ajc$this, new Object[] {userKey, materialKey, reason});
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure53(new Object[] {ajc$this, ajc$this, userKey, materialKey, reason, joinPoint}).linkClosureAndJoinPoint(4112));
						int lastInstanceKey = base.getMaterialInstanceKey();
						joinPoint = Factory.makeJP(ajc$tjp_20, ajc$this, ajc$this, new Object[] {base, user, rb, lastInstanceKey});
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure55(new Object[] {ajc$this, ajc$this, base, user, rb, lastInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
					} else {
						// revise the existing instance
						int oldInstanceKey = base.getMaterialInstanceKey();
						// The old instance stops being current before its successor is created, so
						// the new instance is not created while the old one is still marked
						// current.
						ajc$this.materialDao.updateIsCurrentFlag(user.getCompanyKey(), oldInstanceKey, "N");
						joinPoint = Factory.makeJP(ajc$tjp_21, ajc$this, ajc$this, new Object[] {base, user, log, false});
						// The key of the new instance comes back boxed through the advice and is
						// unboxed here. Later steps rely on it to link BOM items and to reload the
						// instance.
						int nextInstanceKey = Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure57(new Object[] {ajc$this, ajc$this, base, user, log, false, joinPoint}).linkClosureAndJoinPoint(4112)));
						joinPoint = Factory.makeJP(ajc$tjp_22, ajc$this, ajc$this, base, nextInstanceKey);
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure59(new Object[] {ajc$this, ajc$this, base, nextInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
						// The new instance is read back after the BOM relationship update, so
						// publishing works on its stored state rather than on `base`. The old
						// instance key is what gets passed as the key argument.
						MaterialInstance nextMaterialInstance = ajc$this.getMaterialInstance(base.getCompanyKey(), nextInstanceKey);
						joinPoint = Factory.makeJP(ajc$tjp_23, ajc$this, ajc$this, new Object[] {nextMaterialInstance, user, rb, oldInstanceKey});
						TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure61(new Object[] {ajc$this, ajc$this, nextMaterialInstance, user, rb, oldInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
					}
				} else {
					// The current instance is taken from the material loaded before the update.
					// The published check below therefore sees the state as it was before this
					// pass.
					MaterialInstance currentInstance = material.getCurrentInstance();
					joinPoint = Factory.makeJP(ajc$tjp_24, ajc$this, ajc$this, new Object[] {user, log, base});
					TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure63(new Object[] {ajc$this, ajc$this, user, log, base, joinPoint}).linkClosureAndJoinPoint(4112));
					int userKey = user.getUserKey();
					int materialKey = base.getMaterialKey();
					String reason = log.toString();
					joinPoint = Factory.makeJP(ajc$tjp_25, ajc$this, ajc$this, new Object[] {userKey, materialKey, reason});
					TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure65(new Object[] {ajc$this, ajc$this, userKey, materialKey, reason, joinPoint}).linkClosureAndJoinPoint(4112));
					//check if the current instance is published
					if(!currentInstance.isPublished()) {
						if(material.getInstances().size() == 1) {
							int lastInstanceKey = base.getMaterialInstanceKey();
							joinPoint = Factory.makeJP(ajc$tjp_26, ajc$this, ajc$this, new Object[] {base, user, rb, lastInstanceKey});
							TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure67(new Object[] {ajc$this, ajc$this, base, user, rb, lastInstanceKey, joinPoint}).linkClosureAndJoinPoint(4112));
						}
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	// runs the publish body inside the transaction advice
	static final void publishMaterialInstances_aroundBody70(MaterialIFImpl ajc$this, User user, List<MaterialInstance> bases, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure69(new Object[] {ajc$this, user, bases, joinPoint}), ajc$tjp_27);
	}


	static final void updateCategory_aroundBody72(MaterialIFImpl ajc$this, int companyKey, MaterialCategory category, JoinPoint ajc$thisJoinPoint) {
		// A null category is ignored. Company and category keys come from the category object, not
		// from `companyKey`.
		if(category != null)
			ajc$this.materialDao.updateCategory(category.getCompanyKey(), category.getCategoryKey(), category.getName(), category.getNote(), category.getCategoryId()); 
	}
	// runs the category update inside the transaction advice
	static final void updateCategory_aroundBody74(MaterialIFImpl ajc$this, int companyKey, MaterialCategory category, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure73(new Object[] {ajc$this, companyKey, category, joinPoint}), ajc$tjp_28);
	}

	static final void updateCategories_aroundBody76(MaterialIFImpl ajc$this, int companyKey, List<MaterialCategory> categories, JoinPoint ajc$thisJoinPoint) {
		// Each category is written with its own company key. A null element throws and aborts the
		// loop.
		for(MaterialCategory category: categories)
			ajc$this.materialDao.updateCategory(category.getCompanyKey(), category.getCategoryKey(), category.getName(), category.getNote(), category.getCategoryId());
	}
	// runs the categories update inside the transaction advice
	static final void updateCategories_aroundBody78(MaterialIFImpl ajc$this, int companyKey, List<MaterialCategory> categories, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new MaterialIFImpl$AjcClosure77(new Object[] {ajc$this, companyKey, categories, joinPoint}), ajc$tjp_29);
	}


	static final int createMaterialInstance_aroundBody80(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, MaterialInstance initialMaterialInstance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return ajc$target.createMaterialInstance(initialMaterialInstance, user, log, currentIsPublished);
	}

	static final void createLog_aroundBody82(MaterialIFImpl ajc$this, MaterialIFImpl ajc$target, int userKey, int materialKey, String log, JoinPoint joinPoint) {
		ajc$target.createLog(userKey, materialKey, log);
	}

	static final int createMaterial_aroundBody84(MaterialIFImpl ajc$this, User user, MaterialInstance initialMaterialInstance, JoinPoint ajc$thisJoinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			int companyKey = user.getCompanyKey();
			int userKey = user.getUserKey();
			StringBuilder log = new StringBuilder();
			//create a new material
			int materialKey = ajc$this.genKey.genKey("material_key");
			int materialNumber = ajc$this.materialDao.countAllMaterials(companyKey);
			// The id is derived from the number of existing materials plus one. For example, 5
			// existing materials give genMaterialID(6).
			String materialId = ajc$this.genMaterialID(materialNumber + 1);
			ajc$this.materialDao.createMaterial(companyKey, materialKey, materialId, userKey);
			// The "new" label is appended before the instance is created, so it comes first in the
			// material's log entry.
			LogUtil.addLogMsg(log, rb.getString("wm.label.new"), "");
			//create the initial material instance
			initialMaterialInstance.setCompanyKey(companyKey);
			initialMaterialInstance.setMaterialKey(materialKey);
			initialMaterialInstance.setMaterialId(materialId);
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, ajc$this, ajc$this, new Object[] {initialMaterialInstance, user, log, false});
			// The new instance key is discarded. Callers receive only the material key.
			Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure81(new Object[] {ajc$this, ajc$this, initialMaterialInstance, user, log, false, joinPoint}).linkClosureAndJoinPoint(4112)));
			int logUserKey = user.getUserKey();
			String reason = log.toString();
			joinPoint = Factory.makeJP(ajc$tjp_31, ajc$this, ajc$this, new Object[] {logUserKey, materialKey, reason});
			TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure83(new Object[] {ajc$this, ajc$this, logUserKey, materialKey, reason, joinPoint}).linkClosureAndJoinPoint(4112));
			return materialKey;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
 * Service that creates, updates and publishes materials. createLog, createMaterialInstance,
 * updateMaterialInstance, updateBomItemRelationship and updateParentToInvalid are each called
 * through TransRetryAspect.annoteAboveMethod with a closure. The create, update, publish and BOM
 * bodies are run through AnnotationTransactionAspect.
 */

	// transactional wrapper of createMaterial(User, MaterialInstance)
	static final int createMaterial_aroundBody86(MaterialIFImpl self, User user, MaterialInstance instanceToCreate,
			JoinPoint joinPoint) {
		// The body runs inside the annotation transaction aspect. Its result comes back as an
		// object and is unboxed with Conversions.intValue.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = self;
		args[1] = user;
		args[2] = instanceToCreate;
		args[3] = joinPoint;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure85(args), ajc$tjp_32));
	}

	static final int createMaterialInstance_aroundBody88(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return target.createMaterialInstance(instance, user, log, currentIsPublished);
	}

	static final void createLog_aroundBody90(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	static final int createMaterial_aroundBody92(MaterialIFImpl self, int companyKey, User user,
			CtuResourceBundle rb, MaterialInstance instanceToCreate, JoinPoint joinPoint) {
		try {
			StringBuilder log = new StringBuilder();
			int materialKey = self.genKey.genKey("material_key");
			// The new ID is derived from the company's current material count. With 41 materials,
			// genMaterialID receives 42.
			int count = self.materialDao.countAllMaterials(companyKey);
			// generate material ID 
			String materialId = self.genMaterialID(count + 1);
			// The material row is written before its instance, which refers to it by materialKey.
			self.materialDao.createMaterial(companyKey, materialKey, materialId, user.getUserKey());

			LogUtil.addLogMsg(log, rb.getString("wm.label.new"), "");

			// create material instance
			instanceToCreate.setCompanyKey(companyKey);
			// Company key, material key and ID are set on the instance before it is created. Until
			// now only the material row written above carries them.
			instanceToCreate.setMaterialKey(materialKey);
			instanceToCreate.setMaterialId(materialId);
			Object[] instanceArgs = new Object[4];
			instanceArgs[0] = instanceToCreate;
			instanceArgs[1] = user;
			instanceArgs[2] = log;
			instanceArgs[3] = Conversions.booleanObject(false);
			// The join point and the closure array carry the same four arguments in the same
			// order. The closure array adds self twice, as caller and target, and puts the join
			// point last.
			JoinPoint instanceJoinPoint = Factory.makeJP(ajc$tjp_33, self, self, instanceArgs);
			TransRetryAspect instanceRetry = TransRetryAspect.aspectOf();
			Object[] instanceClosureArgs = new Object[7];
			instanceClosureArgs[0] = self;
			instanceClosureArgs[1] = self;
			instanceClosureArgs[2] = instanceToCreate;
			instanceClosureArgs[3] = user;
			instanceClosureArgs[4] = log;
			instanceClosureArgs[5] = Conversions.booleanObject(false);
			instanceClosureArgs[6] = instanceJoinPoint;
			// The returned instance key is discarded here. createMaterial returns the material key
			// instead.
			Conversions.intValue(instanceRetry.annoteAboveMethod(
					new MaterialIFImpl$AjcClosure89(instanceClosureArgs).linkClosureAndJoinPoint(4112)));

			int userKey = user.getUserKey();
			// The log text is read only after createMaterialInstance has run, because that call
			// receives the same StringBuilder and may append to it. Reading it earlier would drop
			// those entries.
			String logText = log.toString();
			Object[] logArgs = new Object[3];
			logArgs[0] = Conversions.intObject(userKey);
			logArgs[1] = Conversions.intObject(materialKey);
			logArgs[2] = logText;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_34, self, self, logArgs);
			TransRetryAspect logRetry = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[6];
			logClosureArgs[0] = self;
			logClosureArgs[1] = self;
			logClosureArgs[2] = Conversions.intObject(userKey);
			logClosureArgs[3] = Conversions.intObject(materialKey);
			logClosureArgs[4] = logText;
			logClosureArgs[5] = logJoinPoint;
			logRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure91(logClosureArgs).linkClosureAndJoinPoint(4112));

			return materialKey;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// transactional wrapper of createMaterial(int, User, CtuResourceBundle, MaterialInstance)
	static final int createMaterial_aroundBody94(MaterialIFImpl self, int companyKey, User user, CtuResourceBundle rb,
			MaterialInstance instanceToCreate, JoinPoint joinPoint) {
		// The arguments are boxed into the array by position, with ints going through Conversions,
		// so companyKey travels as an object.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = Conversions.intObject(companyKey);
		args[2] = user;
		args[3] = rb;
		args[4] = instanceToCreate;
		args[5] = joinPoint;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure93(args), ajc$tjp_35));
	}

	static final int createMaterialInstance_aroundBody96(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished, JoinPoint joinPoint) {
		return target.createMaterialInstance(instance, user, log, currentIsPublished);
	}

	static final void updateBomItemRelationship_aroundBody98(MaterialIFImpl self, MaterialIFImpl target,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
	}

	static final void updateMaterialInstance_aroundBody100(MaterialIFImpl self, MaterialIFImpl target, User user,
			StringBuilder log, MaterialInstance instance, JoinPoint joinPoint) {
		target.updateMaterialInstance(user, log, instance);
	}

	static final void createLog_aroundBody102(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	static final void updateMaterialInstance_aroundBody104(MaterialIFImpl self, User user,
			MaterialInstance instanceToUpdate, boolean updateStatusFlag, JoinPoint joinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			StringBuilder log = new StringBuilder();
			int companyKey = user.getCompanyKey();
			// The key is read before any branch runs, so the published branch clears the current
			// flag on the original instance, not on its copy.
			int instanceKey = instanceToUpdate.getMaterialInstanceKey();
			// if this is a published material instance, a new instance is created
			if (instanceToUpdate.isPublished()) {
				// mark the old instance as not current
				self.materialDao.updateIsCurrentFlag(companyKey, instanceKey, "N");
				// log
				MaterialInstance old = self.materialDao.loadMaterialInstance(companyKey, instanceKey);
				// The stored instance is loaded after its current flag is cleared but before the
				// new instance exists. The log therefore compares the caller's edits against the
				// saved values of the published instance.
				self.makeUpdateMaterialInstanceLog(user, log, old, instanceToUpdate);
				// The copy made from a published instance starts at status 0 and is created with
				// currentIsPublished set to true.
				instanceToUpdate.setStatus(0);

				Object[] instanceArgs = new Object[4];
				instanceArgs[0] = instanceToUpdate;
				instanceArgs[1] = user;
				instanceArgs[2] = log;
				instanceArgs[3] = Conversions.booleanObject(true);
				JoinPoint instanceJoinPoint = Factory.makeJP(ajc$tjp_36, self, self, instanceArgs);
				TransRetryAspect instanceRetry = TransRetryAspect.aspectOf();
				Object[] instanceClosureArgs = new Object[7];
				instanceClosureArgs[0] = self;
				instanceClosureArgs[1] = self;
				instanceClosureArgs[2] = instanceToUpdate;
				instanceClosureArgs[3] = user;
				instanceClosureArgs[4] = log;
				instanceClosureArgs[5] = Conversions.booleanObject(true);
				instanceClosureArgs[6] = instanceJoinPoint;
				// The key returned by createMaterialInstance is the only link to the new copy. The
				// BOM step below needs it to repoint the parents' BOM items.
				int newInstanceKey = Conversions.intValue(instanceRetry.annoteAboveMethod(
						new MaterialIFImpl$AjcClosure97(instanceClosureArgs).linkClosureAndJoinPoint(4112)));

				// change the BOM relationship of parent instances
				JoinPoint bomJoinPoint = Factory.makeJP(ajc$tjp_37, self, self, instanceToUpdate,
						Conversions.intObject(newInstanceKey));
				TransRetryAspect bomRetry = TransRetryAspect.aspectOf();
				Object[] bomClosureArgs = new Object[5];
				bomClosureArgs[0] = self;
				bomClosureArgs[1] = self;
				bomClosureArgs[2] = instanceToUpdate;
				bomClosureArgs[3] = Conversions.intObject(newInstanceKey);
				bomClosureArgs[4] = bomJoinPoint;
				bomRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure99(bomClosureArgs).linkClosureAndJoinPoint(4112));
			} else {
				Object[] updateArgs = new Object[3];
				updateArgs[0] = user;
				updateArgs[1] = log;
				updateArgs[2] = instanceToUpdate;
				JoinPoint updateJoinPoint = Factory.makeJP(ajc$tjp_38, self, self, updateArgs);
				TransRetryAspect updateRetry = TransRetryAspect.aspectOf();
				Object[] updateClosureArgs = new Object[6];
				updateClosureArgs[0] = self;
				updateClosureArgs[1] = self;
				updateClosureArgs[2] = user;
				updateClosureArgs[3] = log;
				updateClosureArgs[4] = instanceToUpdate;
				updateClosureArgs[5] = updateJoinPoint;
				updateRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure101(updateClosureArgs).linkClosureAndJoinPoint(4112));
			}
			
			// When updateStatusFlag is false, the stored status is left alone. The one exception
			// is a published instance, whose copy was already created with status 0.
			if (updateStatusFlag) {
				self.materialDao.updateMaterialInstanceStatus(companyKey, instanceToUpdate.getMaterialInstanceKey(),
						instanceToUpdate.getStatus());
				// Status 3 gets its own log message built from three bundle labels. Any other
				// status gets the generic status-modified message.
				if (instanceToUpdate.getStatus() == 3) {
					LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.disable"), 
					rb.getString("wm.label.material.desc"), rb.getString("wm.label.batch.create.and.update.material")), "");
				} else {
					LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}", rb.getString("wm.label.material.status"),
							rb.getString("wm.label.modified")), "");
				}
			}

			int userKey = user.getUserKey();
			int materialKey = instanceToUpdate.getMaterialKey();
			// The status messages above are appended before the text is read, so they land in the
			// same log record as the update entries.
			String logText = log.toString();
			Object[] logArgs = new Object[3];
			logArgs[0] = Conversions.intObject(userKey);
			logArgs[1] = Conversions.intObject(materialKey);
			logArgs[2] = logText;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_39, self, self, logArgs);
			TransRetryAspect logRetry = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[6];
			logClosureArgs[0] = self;
			logClosureArgs[1] = self;
			logClosureArgs[2] = Conversions.intObject(userKey);
			logClosureArgs[3] = Conversions.intObject(materialKey);
			logClosureArgs[4] = logText;
			logClosureArgs[5] = logJoinPoint;
			logRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure103(logClosureArgs).linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// transactional wrapper of updateMaterialInstance(User, MaterialInstance, boolean)
	static final void updateMaterialInstance_aroundBody106(MaterialIFImpl self, User user, MaterialInstance instanceToUpdate,
			boolean updateStatusFlag, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = user;
		args[2] = instanceToUpdate;
		args[3] = Conversions.booleanObject(updateStatusFlag);
		args[4] = joinPoint;
		// The body is void, so the value returned by the aspect is ignored.
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure105(args), ajc$tjp_40);
	}

	static final void updateBomItemRelationship_aroundBody108(MaterialIFImpl self,
			MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
		int companyKey = instanceToUpdate.getCompanyKey();
		int materialKey = instanceToUpdate.getMaterialKey();
		
		// An instance with no parent instances leaves every BOM unchanged.
		for (MaterialInstance parentInstanceRef : instanceToUpdate.getParentInstances()) {
			MaterialInstance currentParentInstance = self.getMaterialInstance(companyKey, parentInstanceRef.getMaterialInstanceKey());
			// Each parent is reloaded by key so that its stored BOM is read. The item is looked up
			// by material key because it still points at the old instance. The new item is created
			// before the old one is deleted, copying quantity, description and note, so the parent
			// keeps the subitem between the two calls.
			BomItem item = currentParentInstance.getBom().getBomItem(materialKey);
			// create new
			self.bomDao.createBomItem(item.getMaterialInstanceKey(), newInstanceKey, item.getQuantity(), item.getDescription(), item.getNote());
			// delete old
			self.bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
		}
	}

	// transactional wrapper of updateBomItemRelationship(MaterialInstance, int)
	static final void updateBomItemRelationship_aroundBody110(MaterialIFImpl self, MaterialInstance instanceToUpdate,
			int newInstanceKey, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = self;
		args[1] = instanceToUpdate;
		args[2] = Conversions.intObject(newInstanceKey);
		args[3] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure109(args), ajc$tjp_41);
	}

	static final void createLog_aroundBody112(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	static final void updateParentToInvalid_aroundBody114(MaterialIFImpl self, MaterialIFImpl target, User user,
			MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, boolean isDisable,
			JoinPoint joinPoint) {
		target.updateParentToInvalid(user, instance, lastInstanceKey, rb, log, isDisable);
	}

	static final void publishMaterialInstance_aroundBody116(MaterialIFImpl self, User user,
			MaterialInstance instance, int lastInstanceKey, JoinPoint joinPoint) {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			// The publish row is written first, then the log, and then the parents referencing
			// lastInstanceKey are updated with isDisable set to false.
			self.materialDao.publishMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey(),
					user.getUserKey(), instance.getPublishedDesc(), instance.getRevision());
			StringBuilder log = new StringBuilder();
			LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.publish"), 
					rb.getString("wm.label.material.revision"), instance.getRevision()), "");

			int userKey = user.getUserKey();
			int materialKey = instance.getMaterialKey();
			// The log text is captured here, before updateParentToInvalid receives the same
			// StringBuilder, so anything that call appends is not part of this log record.
			String logText = log.toString();
			Object[] logArgs = new Object[3];
			logArgs[0] = Conversions.intObject(userKey);
			logArgs[1] = Conversions.intObject(materialKey);
			logArgs[2] = logText;
			JoinPoint logJoinPoint = Factory.makeJP(ajc$tjp_42, self, self, logArgs);
			TransRetryAspect logRetry = TransRetryAspect.aspectOf();
			Object[] logClosureArgs = new Object[6];
			logClosureArgs[0] = self;
			logClosureArgs[1] = self;
			logClosureArgs[2] = Conversions.intObject(userKey);
			logClosureArgs[3] = Conversions.intObject(materialKey);
			logClosureArgs[4] = logText;
			logClosureArgs[5] = logJoinPoint;
			logRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure113(logClosureArgs).linkClosureAndJoinPoint(4112));

			// update all related bom items to invalid
			Object[] invalidArgs = new Object[6];
			invalidArgs[0] = user;
			invalidArgs[1] = instance;
			invalidArgs[2] = Conversions.intObject(lastInstanceKey);
			invalidArgs[3] = rb;
			invalidArgs[4] = log;
			invalidArgs[5] = Conversions.booleanObject(false);
			JoinPoint invalidJoinPoint = Factory.makeJP(ajc$tjp_43, self, self, invalidArgs);
			TransRetryAspect invalidRetry = TransRetryAspect.aspectOf();
			Object[] invalidClosureArgs = new Object[9];
			invalidClosureArgs[0] = self;
			invalidClosureArgs[1] = self;
			invalidClosureArgs[2] = user;
			invalidClosureArgs[3] = instance;
			invalidClosureArgs[4] = Conversions.intObject(lastInstanceKey);
			invalidClosureArgs[5] = rb;
			invalidClosureArgs[6] = log;
			invalidClosureArgs[7] = Conversions.booleanObject(false);
			invalidClosureArgs[8] = invalidJoinPoint;
			invalidRetry.annoteAboveMethod(new MaterialIFImpl$AjcClosure115(invalidClosureArgs).linkClosureAndJoinPoint(4112));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	// transactional wrapper of publishMaterialInstance(User, MaterialInstance, int)
	static final void publishMaterialInstance_aroundBody118(MaterialIFImpl self, User user, MaterialInstance instance,
			int lastInstanceKey, JoinPoint joinPoint) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = user;
		args[2] = instance;
		args[3] = Conversions.intObject(lastInstanceKey);
		args[4] = joinPoint;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new MaterialIFImpl$AjcClosure117(args), ajc$tjp_44);
	}

	static final void createLog_aroundBody120(MaterialIFImpl self, MaterialIFImpl target, int userKey, int materialKey,
			String reason, JoinPoint joinPoint) {
		target.createLog(userKey, materialKey, reason);
	}

	static final void updateParentToInvalid_aroundBody122(MaterialIFImpl self, MaterialIFImpl target, User user,
			MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, boolean isDisable,
			JoinPoint joinPoint) {
		target.updateParentToInvalid(user, instance, lastInstanceKey, rb, log, isDisable);
	}

    /**
 * Business Service Implementation for Material
 *
 */

    // Body of publishMaterialInstance(MaterialInstance, User, CtuResourceBundle, int)
    static final void publishMaterialInstance_aroundBody124(MaterialIFImpl ajc$this, MaterialInstance instance,
            User user, CtuResourceBundle rb, int lastInstanceKey, JoinPoint joinPoint) {
        // Order matters: the instance is published first, then the publish log is written, then
        // parents are updated, all within the one transaction opened by
        // publishMaterialInstance_aroundBody126.
        try {
            // Mark the instance as published
            ajc$this.materialDao.publishMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey(),
                    user.getUserKey(), instance.getPublishedDesc(), instance.getRevision());

            // Create the log (Publish)
            StringBuilder logBuilder = new StringBuilder();
            LogUtil.addLogMsg(logBuilder,
                    MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.publish"),
                    rb.getString("wm.label.material.revision"), instance.getRevision()), "");
            // Read once and shared by the join point and the closure, so both see the same
            // arguments.
            int userKey = user.getUserKey();
            int materialKey = instance.getMaterialKey();
            String logMsg = logBuilder.toString();
            JoinPoint createLogPoint = Factory.makeJP(ajc$tjp_45, ajc$this, ajc$this, new Object[] {
                    Conversions.intObject(userKey), Conversions.intObject(materialKey), logMsg });
            // createLog runs through TransRetryAspect.annoteAboveMethod rather than being called
            // directly.
            TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure121(new Object[] {
                    ajc$this, ajc$this, Conversions.intObject(userKey), Conversions.intObject(materialKey), logMsg,
                    createLogPoint }).linkClosureAndJoinPoint(4112));

            // Update the parent instances without disabling them
            boolean isDisable = false;
            JoinPoint updateParentPoint = Factory.makeJP(ajc$tjp_46, ajc$this, ajc$this, new Object[] {
                    user, instance, Conversions.intObject(lastInstanceKey), rb, logBuilder,
                    Conversions.booleanObject(isDisable) });
            // The caller's logBuilder, already holding the publish message, is passed on to the
            // parent update.
            TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure123(new Object[] {
                    ajc$this, ajc$this, user, instance, Conversions.intObject(lastInstanceKey), rb, logBuilder,
                    Conversions.booleanObject(isDisable), updateParentPoint }).linkClosureAndJoinPoint(4112));
        } catch (Throwable thrown) {
            // Any Throwable leaves through rethrow$, so this method declares no checked
            // exceptions.
            throw rethrow$(thrown);
        }
    }

    // Runs publishMaterialInstance_aroundBody124 inside a transaction
    static final void publishMaterialInstance_aroundBody126(MaterialIFImpl ajc$this, MaterialInstance instance,
            User user, CtuResourceBundle rb, int lastInstanceKey, JoinPoint joinPoint) {
        // Wraps the publish body in the transaction aspect, so the DAO calls, logs and parent
        // updates commit or roll back together.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MaterialIFImpl$AjcClosure125(new Object[] {
                        ajc$this, instance, user, rb, Conversions.intObject(lastInstanceKey), joinPoint }),
                ajc$tjp_47);
    }

    /**
     * Forwards unchanged to target. The join point argument is not used.
     */
    static final int createMaterialInstance_aroundBody128(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished,
            JoinPoint joinPoint) {
        return target.createMaterialInstance(instance, user, logBuilder, currentIsPublished);
    }

    static final void updateBomItemRelationship_aroundBody130(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
        target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
    }

    static final void createLog_aroundBody132(MaterialIFImpl ajc$this, MaterialIFImpl target, int userKey,
            int materialKey, String reason, JoinPoint joinPoint) {
        target.createLog(userKey, materialKey, reason);
    }

    static final int createMaterialInstance_aroundBody134(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished,
            JoinPoint joinPoint) {
        return target.createMaterialInstance(instance, user, logBuilder, currentIsPublished);
    }

    static final void updateBomItemRelationship_aroundBody136(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
        target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
    }

    static final void createLog_aroundBody138(MaterialIFImpl ajc$this, MaterialIFImpl target, int userKey,
            int materialKey, String reason, JoinPoint joinPoint) {
        target.createLog(userKey, materialKey, reason);
    }

    /**
     * Forwards to the five-argument overload on target. The join point argument is not used.
     */
    static final void updateParentToInvalid_aroundBody140(MaterialIFImpl ajc$this, MaterialIFImpl target, User user,
            MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder,
            JoinPoint joinPoint) {
        target.updateParentToInvalid(user, instance, lastInstanceKey, rb, logBuilder);
    }

    // Body of updateParentToInvalid(User, MaterialInstance, int, CtuResourceBundle, StringBuilder, boolean)
    static final void updateParentToInvalid_aroundBody142(MaterialIFImpl ajc$this, User user, MaterialInstance instance,
            int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder, boolean isDisable,
            JoinPoint joinPoint) {
        try {
            int companyKey = instance.getCompanyKey();
            int materialKey = instance.getMaterialKey();
            // Each listed parent is looked up again through getMaterial(...).getCurrentInstance(),
            // so the work acts on that material's current instance rather than the object held in
            // the list. An empty parent list makes this a no-op.
            for (MaterialInstance mi : instance.getParentInstances()) {
                MaterialInstance parent = ajc$this.getMaterial(companyKey, mi.getMaterialKey()).getCurrentInstance();
                // Read before a new instance is created. It is passed up as lastInstanceKey, so
                // the next level sees the key this parent had when the call began.
                int oldInstanceKey = parent.getMaterialInstanceKey();
                // Only a published parent gets a new revision. An unpublished parent is changed in
                // place, and only when disabling. Otherwise only the walk up to its own parents
                // happens.
                if (parent.isPublished()) {
                    if (isDisable) {
                        // Change the current flag
                        ajc$this.materialDao.updateIsCurrentFlag(companyKey, parent.getMaterialInstanceKey(), "N");

                        // Create a new instance and make it as current
                        JoinPoint createPoint = Factory.makeJP(ajc$tjp_48, ajc$this, ajc$this, new Object[] {
                                parent, user, logBuilder, Conversions.booleanObject(true) });
                        // Returns the new parent instance key. true is passed as
                        // currentIsPublished because this branch only runs for published parents.
                        int parentNewInstanceKey = Conversions.intValue(TransRetryAspect.aspectOf()
                                .annoteAboveMethod(new MaterialIFImpl$AjcClosure129(new Object[] {
                                        ajc$this, ajc$this, parent, user, logBuilder,
                                        Conversions.booleanObject(true), createPoint })
                                        .linkClosureAndJoinPoint(4112)));
                        ajc$this.materialDao.updateMaterialInstanceStatus(companyKey, parentNewInstanceKey, 2);

                        // Remove this parent Bom Item
                        int subitemInstanceKey = lastInstanceKey > 0 ? lastInstanceKey
                                : instance.getMaterialInstanceKey();
                        // This deletes from the new parent instance. The in-memory BOM is then
                        // trimmed too, so the parent object handed on below no longer lists the
                        // item.
                        ajc$this.bomDao.deleteBomItem(parentNewInstanceKey, subitemInstanceKey);
                        parent.getBom().removeItem(materialKey);
                        JoinPoint updateBomPoint = Factory.makeJP(ajc$tjp_49, ajc$this, ajc$this, parent,
                                Conversions.intObject(parentNewInstanceKey));
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure131(new Object[] {
                                ajc$this, ajc$this, parent, Conversions.intObject(parentNewInstanceKey),
                                updateBomPoint }).linkClosureAndJoinPoint(4112));

                        // Create the log (Disable)
                        logBuilder = new StringBuilder();
                        LogUtil.addLogMsg(logBuilder,
                                MessageFormat.format("{0} {1} {2} {3} {4}: {5}", rb.getString("log.changed"),
                                rb.getString("wm.label.bom_sub_item"), instance.getMaterialId(),
                                rb.getString("wm.label.material.status.disabled"),
                                rb.getString("wm.label.material.revision"), instance.getRevision()), "");
                        int userKey = user.getUserKey();
                        int parentMaterialKey = parent.getMaterialKey();
                        String logMsg = logBuilder.toString();
                        JoinPoint createLogPoint = Factory.makeJP(ajc$tjp_50, ajc$this, ajc$this, new Object[] {
                                Conversions.intObject(userKey), Conversions.intObject(parentMaterialKey), logMsg });
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure133(new Object[] {
                                ajc$this, ajc$this, Conversions.intObject(userKey),
                                Conversions.intObject(parentMaterialKey), logMsg, createLogPoint })
                                .linkClosureAndJoinPoint(4112));
                    } else {
                        // Change the current flag
                        ajc$this.materialDao.updateIsCurrentFlag(companyKey, parent.getMaterialInstanceKey(), "N");

                        // Create a new instance and make it as current
                        JoinPoint createPoint = Factory.makeJP(ajc$tjp_51, ajc$this, ajc$this, new Object[] {
                                parent, user, logBuilder, Conversions.booleanObject(true) });
                        int parentNewInstanceKey = Conversions.intValue(TransRetryAspect.aspectOf()
                                .annoteAboveMethod(new MaterialIFImpl$AjcClosure135(new Object[] {
                                        ajc$this, ajc$this, parent, user, logBuilder,
                                        Conversions.booleanObject(true), createPoint })
                                        .linkClosureAndJoinPoint(4112)));
                        ajc$this.materialDao.updateMaterialInstanceStatus(companyKey, parentNewInstanceKey, 2);

                        // Update this parent Bom Item
                        if (lastInstanceKey > 0) {
                            BomItem item = parent.getBom().getBomItem(materialKey);
                            ajc$this.bomDao.deleteBomItem(oldInstanceKey, item.getSubitemInstanceKey());
                            ajc$this.bomDao.createBomItem(oldInstanceKey, lastInstanceKey, item.getQuantity(),
                                    item.getDescription(), item.getNote());
                        }
                        JoinPoint updateBomPoint = Factory.makeJP(ajc$tjp_52, ajc$this, ajc$this, parent,
                                Conversions.intObject(parentNewInstanceKey));
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure137(new Object[] {
                                ajc$this, ajc$this, parent, Conversions.intObject(parentNewInstanceKey),
                                updateBomPoint }).linkClosureAndJoinPoint(4112));

                        // Create the log (Publish)
                        logBuilder = new StringBuilder();
                        LogUtil.addLogMsg(logBuilder,
                                MessageFormat.format("{0} {1} {2} {3} {4}: {5}", rb.getString("log.changed"),
                                rb.getString("wm.label.bom_sub_item"), instance.getMaterialId(),
                                rb.getString("wm.label.material.status.published"),
                                rb.getString("wm.label.material.revision"), instance.getRevision()), "");
                        int userKey = user.getUserKey();
                        int parentMaterialKey = parent.getMaterialKey();
                        String logMsg = logBuilder.toString();
                        JoinPoint createLogPoint = Factory.makeJP(ajc$tjp_53, ajc$this, ajc$this, new Object[] {
                                Conversions.intObject(userKey), Conversions.intObject(parentMaterialKey), logMsg });
                        TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure139(new Object[] {
                                ajc$this, ajc$this, Conversions.intObject(userKey),
                                Conversions.intObject(parentMaterialKey), logMsg, createLogPoint })
                                .linkClosureAndJoinPoint(4112));
                    }
                } else if (isDisable) {
                    // Unpublished parent: only remove the Bom Item
                    int subitemInstanceKey = lastInstanceKey > 0 ? lastInstanceKey : instance.getMaterialInstanceKey();
                    ajc$this.bomDao.deleteBomItem(parent.getMaterialInstanceKey(), subitemInstanceKey);
                    parent.getBom().removeItem(materialKey);
                }

                // Continue with the parents of this parent
                JoinPoint updateParentPoint = Factory.makeJP(ajc$tjp_54, ajc$this, ajc$this, new Object[] {
                        user, parent, Conversions.intObject(oldInstanceKey), rb, logBuilder });
                // Uses the five-argument overload, which takes no isDisable flag.
                TransRetryAspect.aspectOf().annoteAboveMethod(new MaterialIFImpl$AjcClosure141(new Object[] {
                        ajc$this, ajc$this, user, parent, Conversions.intObject(oldInstanceKey), rb, logBuilder,
                        updateParentPoint }).linkClosureAndJoinPoint(4112));
            }
        } catch (Throwable thrown) {
            // Failures from any parent level, including deeper recursion, leave through rethrow$.
            throw rethrow$(thrown);
        }
    }

    // Runs updateParentToInvalid_aroundBody142 inside a transaction
    static final void updateParentToInvalid_aroundBody144(MaterialIFImpl ajc$this, User user,
            MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder,
            boolean isDisable, JoinPoint joinPoint) {
        // Wraps the parent walk in the transaction aspect. Each recursive step goes through
        // TransRetryAspect from inside it.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MaterialIFImpl$AjcClosure143(new Object[] {
                        ajc$this, user, instance, Conversions.intObject(lastInstanceKey), rb, logBuilder,
                        Conversions.booleanObject(isDisable), joinPoint }),
                ajc$tjp_55);
    }

    static final int createMaterialInstance_aroundBody146(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instance, User user, StringBuilder logBuilder, boolean currentIsPublished,
            JoinPoint joinPoint) {
        return target.createMaterialInstance(instance, user, logBuilder, currentIsPublished);
    }

    static final void updateBomItemRelationship_aroundBody148(MaterialIFImpl ajc$this, MaterialIFImpl target,
            MaterialInstance instanceToUpdate, int newInstanceKey, JoinPoint joinPoint) {
        target.updateBomItemRelationship(instanceToUpdate, newInstanceKey);
    }

    static final void createLog_aroundBody150(MaterialIFImpl ajc$this, MaterialIFImpl target, int userKey,
            int materialKey, String reason, JoinPoint joinPoint) {
        target.createLog(userKey, materialKey, reason);
    }

    static final void updateParentToInvalid_aroundBody152(MaterialIFImpl ajc$this, MaterialIFImpl target, User user,
            MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder,
            JoinPoint joinPoint) {
        target.updateParentToInvalid(user, instance, lastInstanceKey, rb, logBuilder);
    }

    /**
 * Service methods here run inside Spring's annotation transaction aspect, and each call into a
 * persisting step goes through TransRetryAspect.aspectOf().annoteAboveMethod with its own closure
 * and join point.
 */

  // Marks every published parent of the instance as invalid; each woven call below runs through the retry aspect.
  static final void updateParentToInvalid_aroundBody154(MaterialIFImpl ajc$this, User user, MaterialInstance instance,
      int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, JoinPoint point) {
    try {
      int companyKey = user.getCompanyKey();
      final int materialKey = instance.getMaterialKey();
      for (MaterialInstance parentMiOri : instance.getParentInstances()) {
        // The parent is re-read through getMaterial(...).getCurrentInstance(), so the published
        // flag and keys come from the current stored instance, not from the copy in
        // getParentInstances().
        MaterialInstance parentMi = ajc$this.getMaterial(companyKey, parentMiOri.getMaterialKey()).getCurrentInstance();
        // Captured before a new instance is created. It is the key of the instance that keeps the
        // old BOM and is handed to the recursive call as its lastInstanceKey.
        int oldParentKey = parentMi.getMaterialInstanceKey();
        if (parentMi.isPublished()) {
          // The old parent instance stops being current before the replacement is created, so only
          // one instance of the material is left flagged current.
          ajc$this.materialDao.updateIsCurrentFlag(companyKey, parentMi.getMaterialInstanceKey(), "N");
          StringBuilder noLog = null;
          boolean currentIsPublished = true;
          JoinPoint createPoint = Factory.makeJP(ajc$tjp_56, ajc$this, ajc$this,
              new Object[] {parentMi, user, noLog, Conversions.booleanObject(currentIsPublished)});
          // Passing true makes createMaterialInstance copy the parent's old BOM items onto the new
          // key. Passing a null log means no differences are collected.
          int newKey = Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
              new MaterialIFImpl$AjcClosure147(new Object[] {ajc$this, ajc$this, parentMi, user, noLog,
                  Conversions.booleanObject(currentIsPublished), createPoint}).linkClosureAndJoinPoint(4112)));
          ajc$this.materialDao.updateMaterialInstanceStatus(companyKey, newKey, 2); // 2 invalid
          // Only when a newer child instance key was passed in. The old parent instance's item for
          // this material is deleted and recreated against lastInstanceKey with the same quantity,
          // description and note. The delete comes first so the old parent keeps one entry for the
          // sub-item.
          if (lastInstanceKey > 0) {
            BomItem item = parentMi.getBom().getBomItem(materialKey);
            ajc$this.bomDao.deleteBomItem(oldParentKey, item.getSubitemInstanceKey());
            ajc$this.bomDao.createBomItem(oldParentKey, lastInstanceKey, item.getQuantity(),
                item.getDescription(), item.getNote());
          }
          JoinPoint newKeyPoint = Factory.makeJP(ajc$tjp_57, ajc$this, ajc$this, parentMi,
              Conversions.intObject(newKey));
          TransRetryAspect.aspectOf().annoteAboveMethod(
              new MaterialIFImpl$AjcClosure149(new Object[] {ajc$this, ajc$this, parentMi,
                  Conversions.intObject(newKey), newKeyPoint}).linkClosureAndJoinPoint(4112));
          // A fresh builder replaces the caller's log, so the message below is not added to the
          // caller's text. This builder is also what the recursive call receives.
          log = new StringBuilder();
          LogUtil.addLogMsg(log, MessageFormat.format("{0} {1} {2} {3} {4}: {5}", 
              rb.getString("log.changed"),
              rb.getString("wm.label.bom_sub_item"),
              instance.getMaterialId(),
              rb.getString("wm.label.material.status.invalid"),
              rb.getString("wm.label.material.revision"),
              instance.getRevision()), "");
          int userKey = user.getUserKey();
          int parentMaterialKey = parentMi.getMaterialKey();
          String reason = log.toString();
          // The message is stored against the parent material, not against the changed sub-item.
          JoinPoint logPoint = Factory.makeJP(ajc$tjp_58, ajc$this, ajc$this,
              new Object[] {Conversions.intObject(userKey), Conversions.intObject(parentMaterialKey), reason});
          TransRetryAspect.aspectOf().annoteAboveMethod(
              new MaterialIFImpl$AjcClosure151(new Object[] {ajc$this, ajc$this, Conversions.intObject(userKey),
                  Conversions.intObject(parentMaterialKey), reason, logPoint}).linkClosureAndJoinPoint(4112));
        }
        // continue with the parent's own parents
        JoinPoint parentPoint = Factory.makeJP(ajc$tjp_59, ajc$this, ajc$this,
            new Object[] {user, parentMi, Conversions.intObject(oldParentKey), rb, log});
        TransRetryAspect.aspectOf().annoteAboveMethod(
            new MaterialIFImpl$AjcClosure153(new Object[] {ajc$this, ajc$this, user, parentMi,
                Conversions.intObject(oldParentKey), rb, log, parentPoint}).linkClosureAndJoinPoint(4112));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Runs updateParentToInvalid_aroundBody154 inside the transaction aspect. All changes made
   * during one walk up the parent chain belong to that transaction.
   */
  static final void updateParentToInvalid_aroundBody156(MaterialIFImpl ajc$this, User user, MaterialInstance instance,
      int lastInstanceKey, CtuResourceBundle rb, StringBuilder log, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, instance, Conversions.intObject(lastInstanceKey), rb, log, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure155(args), ajc$tjp_60);
  }

  static final void persist_aroundBody158(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  /**
   * Gives the instance a new key and writes it. Note that setMaterialInstanceKey changes the
   * caller's object. With currentIsPublished, the old BOM items are written under the new key
   * before the BOM is persisted.
   */
  static final int createMaterialInstance_aroundBody160(MaterialIFImpl ajc$this, MaterialInstance instance, User user,
      StringBuilder log, boolean currentIsPublished, JoinPoint point) {
    try {
      // The "material_key" sequence supplies both instance keys and log keys (see createLog).
      int newKey = ajc$this.genKey.genKey("material_key");
      instance.setMaterialInstanceKey(newKey);
      ajc$this.materialDao.createMaterialInstance(
          instance.getCompanyKey(),
          newKey,
          instance.getMaterialKey(),
          instance.getCategoryKey(),
          instance.getCategoryName(),
          instance.getMaterialNo(),
          instance.getName(),
          instance.getRevision(),
          instance.getStatus(),
          instance.getNameOnInvoice(),
          instance.getModel(),
          instance.getManufacturer(),
          instance.getManufacturingLocation(),
          instance.getUnit(),
          instance.getPricePerUnit(),
          instance.getUnitPerPackage(),
          instance.getBasicQuantity(),
          instance.getLeadTime(),
          instance.getWarrantyDuration(),
          instance.getMaintenanceCycle(),
          instance.getNote(),
          instance.getUda0(), instance.getUda1(), instance.getUda2(), instance.getUda3(), instance.getUda4(), 
          instance.getUda5(), instance.getUda6(), instance.getUda7(), instance.getUda8(), instance.getUda9(), 
          instance.getUda10(), instance.getUda11(), instance.getUda12(), instance.getUda13(), instance.getUda14(), 
          instance.getUda15(), instance.getUda16(), instance.getUda17(), instance.getUda18(), instance.getUda19()
          );

      Bom bom = instance.getBom();
      if (currentIsPublished) {
        for (BomItem item : bom.getOldItems()) {
          ajc$this.bomDao.createBomItem(newKey, item.getSubitemInstanceKey(), item.getQuantity(), item.getDescription(), item.getNote());
        }
      }
      // Every item is re-stamped with the new key and material before diff and persist, so nothing
      // is saved against the previous instance.
      for (BomItem item : bom.getAllItems()) {
        item.setMaterialKey(instance.getMaterialKey());
        item.setMaterialInstanceKey(newKey);
        item.setMaterialId(instance.getMaterialId());
      }
      // Diffs against null because the new instance has no earlier stored BOM.
      bom.diff(null, user.getResourceBundle());
      JoinPoint persistPoint = Factory.makeJP(ajc$tjp_61, ajc$this, bom);
      TransRetryAspect.aspectOf().annoteAboveMethod(
          new MaterialIFImpl$AjcClosure159(new Object[] {ajc$this, bom, persistPoint}).linkClosureAndJoinPoint(4112));
      // Log is optional here. Difference lines are joined with '\n', and none is added before the
      // first line when the log starts empty.
      if (log != null) {
        for (String item : bom.getDifferences()) {
          if (log.length() > 0) {
            log.append('\n');
          }
          log.append(item);
        }
      }
      
      return newKey;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final int createMaterialInstance_aroundBody162(MaterialIFImpl ajc$this, MaterialInstance instance, User user,
      StringBuilder log, boolean currentIsPublished, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, instance, user, log, Conversions.booleanObject(currentIsPublished), point};
    return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure161(args), ajc$tjp_62));
  }

  static final void persist_aroundBody164(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  static final void updateMaterialInstance_aroundBody166(MaterialIFImpl ajc$this, User user, StringBuilder log,
      MaterialInstance instance, JoinPoint point) {
    try {
      // The old instance and BOM are loaded before the update so the log and diff compare the old
      // state with the new one. Loading them after the update would compare the new values with
      // themselves.
      MaterialInstance oldInstance = ajc$this.materialDao.loadMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey());
      Bom oldBom = new Bom(oldInstance, ajc$this.bomDao.loadBomItems(oldInstance.getMaterialInstanceKey()));
      ajc$this.materialDao.updateMaterialInstance(
          instance.getMaterialInstanceKey(),
          instance.getCategoryKey(),
          instance.getCategoryName(),
          instance.getMaterialNo(),
          instance.getName(),
          instance.getRevision(),
          instance.getNameOnInvoice(),
          instance.getModel(),
          instance.getManufacturer(),
          instance.getManufacturingLocation(),
          instance.getUnit(),
          instance.getPricePerUnit(),
          instance.getUnitPerPackage(),
          instance.getBasicQuantity(),
          instance.getLeadTime(),
          instance.getWarrantyDuration(),
          instance.getMaintenanceCycle(),
          instance.getNote(),
          instance.getUda0(), instance.getUda1(), instance.getUda2(), instance.getUda3(), instance.getUda4(), 
          instance.getUda5(), instance.getUda6(), instance.getUda7(), instance.getUda8(), instance.getUda9(), 
          instance.getUda10(), instance.getUda11(), instance.getUda12(), instance.getUda13(), instance.getUda14(), 
          instance.getUda15(), instance.getUda16(), instance.getUda17(), instance.getUda18(), instance.getUda19()
          );
      
      ajc$this.makeUpdateMaterialInstanceLog(user, log, oldInstance, instance);
      
      Bom bom = instance.getBom();
      bom.diff(oldBom, user.getResourceBundle());
      JoinPoint persistPoint = Factory.makeJP(ajc$tjp_63, ajc$this, bom);
      TransRetryAspect.aspectOf().annoteAboveMethod(
          new MaterialIFImpl$AjcClosure165(new Object[] {ajc$this, bom, persistPoint}).linkClosureAndJoinPoint(4112));
      // Unlike createMaterialInstance, log is used without a null check here, so callers must pass
      // a builder.
      for (String item : bom.getDifferences()) {
        if (log.length() > 0) {
          log.append('\n');
        }
        log.append(item);
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final void updateMaterialInstance_aroundBody168(MaterialIFImpl ajc$this, User user, StringBuilder log,
      MaterialInstance instance, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, log, instance, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure167(args), ajc$tjp_64);
  }

  static final void createLog_aroundBody170(MaterialIFImpl ajc$this, int userKey, int materialKey, String reason,
      JoinPoint point) {
    // An empty reason writes nothing and uses no key. A null reason throws.
    if (reason.isEmpty()) {
      return;
    }
    int modLogKey = ajc$this.genKey.genKey("material_key");
    ajc$this.materialDao.createLog(modLogKey, materialKey, userKey, reason);
  }

  static final void createLog_aroundBody172(MaterialIFImpl ajc$this, int userKey, int materialKey, String reason,
      JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, Conversions.intObject(userKey), Conversions.intObject(materialKey), reason, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure171(args), ajc$tjp_65);
  }

  static final void persist_aroundBody174(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  static final void addBomItems_aroundBody176(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    try {
      CtuResourceBundle rb = user.getResourceBundle();
      int companyKey = user.getCompanyKey();
      // Items are grouped by parent instance key. Each parent is loaded once and persisted once,
      // after all of its items have been applied. For example, three items for parents 7, 7 and 9
      // cause two loads and two persists.
      Map<Integer, MaterialInstance> map = new HashMap<>();
      for (BomItem item : list) {
        int key = item.getMaterialInstanceKey();
        MaterialInstance parentMi = null;
        if (map.containsKey(key)) {
          parentMi = map.get(key);
        } else {
          parentMi = ajc$this.getMaterialInstance(companyKey, key);
        }

        Bom bom = parentMi.getBom();
        bom.addItem(item);
        // The put is repeated for parents already in the map, which leaves the same instance in
        // place.
        map.put(key, parentMi);
      }
      // HashMap iteration order is unspecified, so the order in which parents are persisted is not
      // fixed.
      for (MaterialInstance parentMi : map.values()) {
        // The stored BOM is reloaded for the diff because newBom already contains the added items.
        Bom oldBom = new Bom(parentMi, ajc$this.bomDao.loadBomItems(parentMi.getMaterialInstanceKey()));
        Bom newBom = parentMi.getBom();
        newBom.diff(oldBom, rb);
        JoinPoint persistPoint = Factory.makeJP(ajc$tjp_66, ajc$this, newBom);
        TransRetryAspect.aspectOf().annoteAboveMethod(
            new MaterialIFImpl$AjcClosure175(new Object[] {ajc$this, newBom, persistPoint}).linkClosureAndJoinPoint(4112));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final void addBomItems_aroundBody178(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, list, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure177(args), ajc$tjp_67);
  }

  static final void persist_aroundBody180(MaterialIFImpl ajc$this, Bom bom, JoinPoint point) {
    bom.persist();
  }

  static final void updateBomItems_aroundBody182(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    try {
      CtuResourceBundle rb = user.getResourceBundle();
      int companyKey = user.getCompanyKey();
      Map<Integer, MaterialInstance> map = new HashMap<>();
      for (BomItem item : list) {
        int key = item.getMaterialInstanceKey();
        MaterialInstance parentMi = null;
        if (map.containsKey(key)) {
          parentMi = map.get(key);
        } else {
          parentMi = ajc$this.getMaterialInstance(companyKey, key);
        }

        Bom bom = parentMi.getBom();
        // Items are matched by getSubitemKey, and all three fields are overwritten from the
        // incoming item.
        bom.updateItemQuantity(item.getSubitemKey(), item.getQuantity());
        bom.updateItemDesc(item.getSubitemKey(), item.getDescription());
        bom.updateItemNote(item.getSubitemKey(), item.getNote());

        map.put(key, parentMi);
      }
      for (MaterialInstance parentMi : map.values()) {
        Bom oldBom = new Bom(parentMi, ajc$this.bomDao.loadBomItems(parentMi.getMaterialInstanceKey()));
        Bom newBom = parentMi.getBom();
        newBom.diff(oldBom, rb);
        JoinPoint persistPoint = Factory.makeJP(ajc$tjp_68, ajc$this, newBom);
        TransRetryAspect.aspectOf().annoteAboveMethod(
            new MaterialIFImpl$AjcClosure181(new Object[] {ajc$this, newBom, persistPoint}).linkClosureAndJoinPoint(4112));
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  static final void updateBomItems_aroundBody184(MaterialIFImpl ajc$this, User user, List<BomItem> list, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[] {ajc$this, user, list, point};
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
        new MaterialIFImpl$AjcClosure183(args), ajc$tjp_69);
  }

  /**
   * Calls through owner, so that instance's own woven advice applies to the call.
   */
  static final void deleteBOMSubItemsOfMaterialInstance_aroundBody186(MaterialIFImpl ajc$this, MaterialIFImpl owner,
      MaterialInstance instance, JoinPoint point) {
    owner.deleteBOMSubItemsOfMaterialInstance(instance);
  }

  static final void createLog_aroundBody188(MaterialIFImpl ajc$this, MaterialIFImpl owner, int userKey, int materialKey,
      String reason, JoinPoint point) {
    owner.createLog(userKey, materialKey, reason);
  }

    /**
 * <p>Purpose: material interface imp</p>
 */

    @Transactional
    public void deleteMaterial(User user, MaterialInstance instance, int lastInstanceKey) {
        int companyKey = user.getCompanyKey();
        CtuResourceBundle rb = user.getResourceBundle();
        // A lastInstanceKey of zero or less means there is no earlier instance to fall back to, so
        // the instance is only given status 4 and its rows are kept.
        boolean singleInstance = lastInstanceKey <= 0;

        if (singleInstance) {
            materialDao.updateMaterialInstanceStatus(companyKey, instance.getMaterialInstanceKey(), 4);
        } else {
            // The earlier instance is flagged current again before this one is deleted.
            materialDao.updateIsCurrentFlag(user.getCompanyKey(), lastInstanceKey, "Y");
            materialDao.deleteMaterialInstance(companyKey, instance.getMaterialInstanceKey());
            // Each parent's BOM item for this material is moved to the earlier instance: a new
            // item is created with the same quantity, description and note, then the old one is
            // removed.
            for (MaterialInstance mi : instance.getParentInstances()) {
                MaterialInstance parent = getMaterialInstance(companyKey, mi.getMaterialInstanceKey());
                BomItem item = parent.getBom().getBomItem(instance.getMaterialKey());
                bomDao.createBomItem(item.getMaterialInstanceKey(), lastInstanceKey, item.getQuantity(), item.getDescription(), item.getNote());
                // delete the old subitem.
                bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
            }
        }

        // This runs in both branches, so the instance's own BOM rows are removed whether it was
        // deleted or only given status 4.
        deleteBOMSubItemsOfMaterialInstance(instance);

        // This local builder shadows the class logger inside the method.
        StringBuilder log = new StringBuilder();
        LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}",
                rb.getString("wm.label.material.btn.delete"),
                rb.getString("wm.label.material.revision"),
                instance.getRevision()),
                "");
        createLog(user.getUserKey(), instance.getMaterialKey(), log.toString());
    }

    @Transactional
    private void deleteBOMSubItemsOfMaterialInstance(MaterialInstance instance) {
        int instanceKey = instance.getMaterialInstanceKey();
        Bom bom = instance.getBom();
        for (BomItem bomItem : bom.getAllItems()) {
            bomDao.deleteBomItem(instanceKey, bomItem.getSubitemInstanceKey());
        }
    }

    @Transactional
    public void disableMaterialInstance(User user, MaterialInstance instance, String desc) {
        CtuResourceBundle rb = user.getResourceBundle();
        int instanceKey = instance.getMaterialInstanceKey();

        materialDao.updateMaterialInstanceStatus(user.getCompanyKey(), instanceKey, 3);

        StringBuilder log = new StringBuilder();
        LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}",
                rb.getString("wm.label.material.btn.disable"),
                rb.getString("wm.label.material.desc"),
                desc),
                "");
        createLog(user.getUserKey(), instance.getMaterialKey(), log.toString());

        this.updateParentToInvalid(user, instance,-1,rb,log,true);
    }

    // Builds the AspectJ join point descriptors for the woven method executions and calls.
    private static void ajc$preClinit() {
        // The file name and class given here become the source location reported by every
        // StaticPart this factory builds. The trailing int of each makeSJP call is the line that
        // location reports.
        Factory factory = new Factory("MaterialIFImpl.java", MaterialIFImpl.class);
        // Each signature string is colon-separated: parameter types, then parameter names, then
        // declared exceptions ("" for none), then the return type. The leading modifier string
        // follows java.lang.reflect.Modifier, "1" for public and "2" for private. Here tjp_0
        // describes executing public void archiveCategories(int companyKey, List categoryKeys).
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "archiveCategories", "com.fenmetia.tm.server.MaterialIFImpl", "int:java.util.List", "companyKey:categoryKeys", "", "void"), 87);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCategorySeqNos", "com.fenmetia.tm.server.MaterialIFImpl", "int:java.util.List:java.util.List", "companyKey:categoryKeys:seqNos", "", "void"), 96);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCategory", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialCategory", "base", "", "void"), 108);
        // Assignment order has no effect, because no statement reads another field. Entries can be
        // reordered or added without touching the rest.
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCategories", "com.fenmetia.tm.server.MaterialIFImpl", "int:java.util.List", "companyKey:basesToUpdate", "com.fenmetia.framework.common.ServerException", "void"), 249);
        // A "method-call" part describes a call site rather than a method body. tjp_3 is a call to
        // MaterialCategoryBatchCreator.create, which declares java.lang.Exception.
        ajc$tjp_3 = factory.makeSJP("method-call", factory.makeMethodSig("1", "create", "com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreator", "", "", "java.lang.Exception", "void"), 120);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCategories", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialTreeRoot:java.util.Map:java.util.Map", "tree:parsedResult:newMaterialCategoryParentIds", "java.lang.Exception", "void"), 120);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createMaterials", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parsedList", "", "void"), 126);
        // publishMaterialInstance is overloaded as well. This is the public (User,
        // MaterialInstance, int) form, and tjp_47 is a private form that also takes a
        // CtuResourceBundle before lastInstanceKey.
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int", "user:instance:lastInstanceKey", "", "void"), 574);
        // createMaterial is overloaded. This private four-argument form (companyKey, user, rb,
        // instanceToCreate) returns int, as does the public two-argument form in tjp_32.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "int:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.data.MaterialInstance", "companyKey:user:rb:instanceToCreate", "", "int"), 479);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 559);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 763);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 812);
        // updateMaterialInstance exists as this public form taking a boolean updateStatusFlag and
        // as a private form (User, StringBuilder, MaterialInstance) in tjp_64. Call sites tjp_14,
        // tjp_18, tjp_24 and tjp_38 refer to the private form.
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:boolean", "user:instanceToUpdate:updateStatusFlag", "", "void"), 519);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMaterialInstances", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List:boolean", "user:parsedList:updateStatusFlag", "", "void"), 163);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int", "user:instance:lastInstanceKey", "", "void"), 1308);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deleteBOMSubItemsOfMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance", "instance", "", "void"), 1345);
        ajc$tjp_76 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "disableMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:java.lang.String", "user:instance:desc", "", "void"), 1355);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createMaterialInstances", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parsedList", "", "void"), 147);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishMaterialInstances", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parsedList", "", "void"), 206);
        ajc$tjp_33 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 489);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance", "user:instanceToCreate", "", "int"), 455);
        // addBomItems and updateBomItems both declare com.fenmetia.framework.common.ServerException.
        // The parameter name recorded for each is parseList.
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addBomItems", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parseList", "com.fenmetia.framework.common.ServerException", "void"), 1226);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateBomItems", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parseList", "com.fenmetia.framework.common.ServerException", "void"), 1255);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 592);
        ajc$tjp_26 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 230);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCategory", "com.fenmetia.tm.server.MaterialIFImpl", "int:com.fenmetia.tm.data.MaterialCategory", "companyKey:base", "", "void"), 239);
        ajc$tjp_12 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 172);
        ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 600);
        ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 471);
        ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 533);
        ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 175);
        ajc$tjp_49 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 629);
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 198);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 221);
        // tjp_65 is the only execution descriptor for createLog. Calls to it each get a separate
        // "method-call" descriptor (tjp_10, tjp_16, tjp_19, tjp_25 and others), told apart by the
        // line they report, so one execution can be reached through many call-site parts.
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 1189);
        ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 155);
        // This call descriptor names com.fenmetia.tm.data.Bom as the declaring type rather than this
        // class. Its method takes no parameters and returns void; tjp_61, tjp_63, tjp_66 and
        // tjp_68 describe the same method at different call sites.
        ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 1247);
        ajc$tjp_52 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 651);
        ajc$tjp_18 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 213);
        // updateParentToInvalid has two overloads: this one ends with boolean isDisable, while the
        // one in tjp_60 has no such parameter. Only the parameter-type and parameter-name strings
        // keep their descriptors apart.
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 608);
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 214);
        ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 583);
        ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 531);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 1364);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "int:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.data.MaterialInstance", "companyKey:user:rb:instanceToCreate", "", "int"), 130);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 173);
        ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 602);
        ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 636);
        ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 833);
        ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 491);
        ajc$tjp_25 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 228);
        ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 704);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 215);
        ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 469);
        ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 1333);
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 139);
        ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder", "user:instance:lastInstanceKey:rb:log", "", "void"), 707);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder", "user:instance:lastInstanceKey:rb:log", "", "void"), 677);
        ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 793);
        ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 585);
        ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 220);
        ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 620);
        ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 1278);
        ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 154);
        ajc$tjp_24 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 227);
        ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 688);
        ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 153);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 219);
        ajc$tjp_75 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 1366);
        ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 554);
        ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder", "user:instance:lastInstanceKey:rb:log", "", "void"), 670);
        ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 530);
        ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 697);
        ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 641);
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 188);
        ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("2", "deleteBOMSubItemsOfMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance", "instance", "", "void"), 1327);
        ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 659);
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the throwable leaves unchanged whether
        // checked or not, and a caller lets T infer as RuntimeException so no throws clause is
        // needed. It never returns; the RuntimeException return type only lets a caller write
        // throw rethrow$(e) to end a branch. A null argument makes the throw raise
        // NullPointerException instead.
        throw (T) thrown;
    }
}
