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
import org.springframework.transaction.annotation.Transactional;

// @formatter:off

@Service
public class MaterialIFImpl implements MaterialIF {
	private static final Logger log;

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

}
// @formatter:on
