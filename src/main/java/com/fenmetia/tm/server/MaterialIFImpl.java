/*
 * Spring service for material categories, materials with their revisioned instances, bills of
 * materials (BOM) and the change log; it also builds Excel templates and search SQL for them. A
 * material owns instances, and the one flagged current with 'Y' is the working revision. Editing a
 * published instance clears that flag and inserts a new instance under a fresh key, and
 * updateBomItemRelationship then repoints parent BOM rows to it. Publishing and disabling walk up
 * the parent chain through updateParentToInvalid. Change text is gathered in a StringBuilder and
 * written by createLog.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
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
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreator;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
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
import org.springframework.transaction.annotation.Transactional;
import lombok.SneakyThrows;
import com.fenmetia.framework.spring.transRetry.TransRetry;

// @formatter:off

@Service
public class MaterialIFImpl implements MaterialIF {
	    /**
	     * Used only by findMaterialInstanceByNoIgnoreCase; elsewhere, local builders named log
	     * hide this field.
	     */
	    private static final Logger log = LoggerFactory.getLogger(MaterialIFImpl.class);

	private static final String TREEROOT_CACHE_ID = "material_treeroot";

	/**
	 * dbUtil builds and escapes the SQL fragments of the material search.
	 */
	@Autowired
	private DBUtil dbUtil;
	/**
	 * genKey supplies every new key in this class, always under the name "material_key":
	 * materials, instances, categories and log entries.
	 */
	@Autowired
	private GenKey genKey;
	@Autowired
	private MaterialDaoIF materialDao;
	@Autowired
	private BomDaoIF bomDao;
	/**
	 * udaIF supplies the company's material UDA definitions, which the change log and the UDA
	 * search use.
	 */
	@Autowired
	private UdaIF udaIF;



	/**
	 * No-op lifecycle hooks; the service holds no state besides its injected collaborators.
	 */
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
		// The tree is built afresh from all of the company's categories on each call, and nothing
		// is cached here, so the search and template code that call it each reload the categories.
		return new MaterialTreeRootBuilder(companyKey, getAllCategories(companyKey)).build();
	}

	@TransRetry
	@Override
	@Transactional
	public void archiveCategories(int companyKey, List<Integer> materialCategoryKeys) {
		// Categories are archived one at a time, in the given order, within the one transaction;
		// an empty list does nothing.
		for (int categoryKey : materialCategoryKeys)
			this.materialDao.archiveCategory(categoryKey);
	}

	/**
	 * newSeqNos must have at least as many entries as materialCategoryKeys, or get(i) throws
	 * IndexOutOfBoundsException; extra seqNos are ignored.
	 */
	@TransRetry
	@Override
	@Transactional
	public void updateCategorySeqNos(int companyKey, List<Integer> materialCategoryKeys, List<Integer> newSeqNos) {
		// The two lists are read in parallel: the key at index i gets the seqNo at index i.
		for (int i = 0; i < materialCategoryKeys.size(); i++)
			this.materialDao.updateCategorySeqNo(materialCategoryKeys.get(i), newSeqNos.get(i));
	}

	/**
 * <pre>
 * This class can deal with material service - (like material tree,
 * material category tree, update material, publish material and etc.)
 * </pre>
 *
 */
	// body of createCategory
	@TransRetry
	@Override
	@Transactional
	public void createCategory(MaterialCategory base) {
		// Category keys come from the same generator as materials and instances.
		int categoryKey = this.genKey.genKey("material_key");
		// The new category goes last among its siblings: a parent that already has three children
		// gives seqNo 4.
		int seqNo = this.materialDao.countCategory(base.getCompanyKey(), base.getParentObjKey())  + 1;
		this.materialDao.createCategory(base.getCompanyKey(), categoryKey, base.getParentObjKey(), base.getName(), base.getNote(),seqNo, base.getCategoryId());
	}

	@TransRetry
	@Override
	@Transactional
	public void createCategories(MaterialTreeRoot tree, Map<Integer, MaterialCategory> parsedCategories, Map<Integer, String> newMaterialCategoryParentIds) throws Exception {
		// The whole batch is delegated to MaterialCategoryBatchCreator; an exception from create
		// propagates out of this method, which declares throws Exception.
		MaterialCategoryBatchCreator creator = new MaterialCategoryBatchCreator(parsedCategories, newMaterialCategoryParentIds);
		creator.create();
	}

	// body of createMaterials: creates every material, then publishes the released ones
	@TransRetry
	@Override
	@Transactional
	public void createMaterials(User user, List<MaterialInstance> materials) {
		CtuResourceBundle resourceBundle = user.getResourceBundle();
		int company = user.getCompanyKey();
		// Holds the keys of materials to publish, in creation order; publishing starts only after
		// every material in the list has been created.
		List<Integer> publish = Lists.newLinkedList();
		for (MaterialInstance instanceToCreate : (List<MaterialInstance>) materials) {
			int materialKey = createMaterial(company, user, resourceBundle, instanceToCreate);

			// Only instances submitted with status 1 are queued for publishing; the others stay as
			// created.
			if (instanceToCreate.getStatus() == 1) {
				publish.add(Integer.valueOf(materialKey));
			}
		}
		for (Integer key : publish) {
			// The material is reloaded so that the instance handed to publishing carries the
			// parent instances and BOM read back from the database.
			MaterialInstance instance = this.getMaterial(company, key).getCurrentInstance();
			int lastInstanceKey = instance.getMaterialInstanceKey();
			// The instance's own key serves as lastInstanceKey, so any published parent row is
			// pointed at this very instance.
			publishMaterialInstance(instance, user, resourceBundle, lastInstanceKey);
		}
	}

	// body of createMaterialInstances
	@TransRetry
	@Override
	@Transactional
	public void createMaterialInstances(User user, List<MaterialInstance> materialInstances) {
		for (MaterialInstance instanceToCreate : (List<MaterialInstance>) materialInstances) {
			StringBuilder sb = new StringBuilder();

			// Clears the current flag on the key the caller supplied, which is taken as the
			// revision being replaced. This must run before createMaterialInstance, because that
			// call overwrites the instance's key with the new one.
			this.materialDao.updateIsCurrentFlag(user.getCompanyKey(), instanceToCreate.getMaterialInstanceKey(), "N");
			LogUtil.addLogMsg(sb, user.getResourceBundle()
					.getString("wm.label.material.btn.edit"), "");

			// true copies the BOM rows stored for the replaced revision into the new one before
			// the incoming BOM is diffed.
			int instanceKey = createMaterialInstance(instanceToCreate, user, sb, true);
// Parent BOM rows that pointed at this material are recreated against the new instance key,
// keeping their quantity, description and note.
updateBomItemRelationship(instanceToCreate, instanceKey);

			int userKey = user.getUserKey();
			int materialKey = instanceToCreate.getMaterialKey();
			String note = sb.toString();
			// Writes one log per instance under its material key: the edit label followed by the
			// BOM differences that createMaterialInstance appended.
			createLog(userKey, materialKey, note);
		}
	}

	// body of updateMaterialInstances: a published instance gets a new instance, an unpublished one is updated in place
	@TransRetry
	@Override
	@Transactional
	public void updateMaterialInstances(User user, List<MaterialInstance> materialInstances, boolean updateStatusFlag) {
		CtuResourceBundle rb = user.getResourceBundle();
		for (MaterialInstance instanceToUpdate : (List<MaterialInstance>) materialInstances) {
			StringBuilder sb = new StringBuilder();
			int materialKey = instanceToUpdate.getMaterialKey();
			int companyKey = instanceToUpdate.getCompanyKey();
			int instanceKey = instanceToUpdate.getMaterialInstanceKey();
			// The stored row, not the incoming object, decides whether a new revision is needed.
			MaterialInstance currentInstance = this.materialDao.loadMaterialInstance(companyKey, instanceKey);
			if (currentInstance.isPublished()) {
				this.materialDao.updateIsCurrentFlag(user.getCompanyKey(), instanceKey, "N");

				// The new revision copies the stored BOM first (last argument true). instanceKey
				// above still holds the old key, because it was read before this call changed it.
				int newInstanceKey = createMaterialInstance(instanceToUpdate, user, sb, true);
updateBomItemRelationship(instanceToUpdate, newInstanceKey);
			} else {
				updateMaterialInstance(user, sb, instanceToUpdate);
			}
			if (updateStatusFlag) {
				// After the published branch, getMaterialInstanceKey returns the new revision's
				// key, so the status lands on the new row; in the other branch it is the row
				// updated in place.
				this.materialDao.updateMaterialInstanceStatus(instanceToUpdate.getCompanyKey(), instanceToUpdate.getMaterialInstanceKey(), instanceToUpdate.getStatus());
				// Status 3 is also the value disableMaterialInstance writes; here it adds the
				// disable message to this material's log.
				if (instanceToUpdate.getStatus() == 3) {
					LogUtil.addLogMsg(sb, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.disable"), rb.getString("wm.label.material.desc"), rb.getString("wm.label.batch.create.and.update.material")), "");

					// The cascade receives the old key as lastInstanceKey and isDisable true, so
					// it takes its disable path for every published or unpublished parent.
					updateParentToInvalid(user, instanceToUpdate, instanceKey, rb, sb, true);
				} else {
					LogUtil.addLogMsg(sb, MessageFormat.format("{0} {1}", rb.getString("wm.label.material.status"), rb.getString("wm.label.modified")), "");
				}
			}
			int userKey = user.getUserKey();
			String note = sb.toString();
			// The material's own log is written after any parent logs from the cascade; an empty
			// text writes nothing.
			createLog(userKey, materialKey, note);
		}
	}

	@TransRetry
	@Override
	@Transactional
	public void publishMaterialInstances(User user, List<MaterialInstance> bases) {
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log;
		Material material;
		for(MaterialInstance base: bases) {
			log = new StringBuilder();
			// Loaded once before any change, so material.getCurrentInstance() and the instance
			// count below reflect the state before this base is applied.
			material = this.getMaterial(user.getCompanyKey(), base.getMaterialKey()); 
			//check if the revision is new
			if(!this.containsRevisionInMaterial(base.getCompanyKey(), base.getMaterialKey(), base.getRevision())) {
				// A material with a single instance is revised in place: its row is updated and
				// published, with its own key as lastInstanceKey.
				if(material.getInstances().size() == 1) {
					updateMaterialInstance(user, log, base);
					int userKey = user.getUserKey();
					int materialKey = base.getMaterialKey();
					String reason = log.toString();
					createLog(userKey, materialKey, reason);
					int lastInstanceKey = base.getMaterialInstanceKey();
					publishMaterialInstance(base, user, rb, lastInstanceKey);
				} else {
					// revise the existing instance
					int oldInstanceKey = base.getMaterialInstanceKey();
					// With several instances the old current revision is kept and a new one is
					// inserted. The last argument false means the stored BOM is not copied; only
					// the BOM carried by base is persisted.
					this.materialDao.updateIsCurrentFlag(user.getCompanyKey(), oldInstanceKey, "N");
					int nextInstanceKey = createMaterialInstance(base, user, log, false);
					updateBomItemRelationship(base, nextInstanceKey);
					createLog(user.getUserKey(), base.getMaterialKey(), log.toString());
					// Reloaded so the instance being published carries its stored parent instances
					// and BOM. The old key is passed as lastInstanceKey so that published parent
					// rows can be pointed back at it.
					MaterialInstance nextMaterialInstance = this.getMaterialInstance(base.getCompanyKey(), nextInstanceKey);
					publishMaterialInstance(nextMaterialInstance, user, rb, oldInstanceKey);
				}
			} else {
				// The revision already exists, so the row is updated in place. It is published
				// only when the pre-update current instance was unpublished and the material has
				// exactly one instance; with two instances, for example, the update is the only
				// effect.
				MaterialInstance currentInstance = material.getCurrentInstance();
				updateMaterialInstance(user, log, base);
				int userKey = user.getUserKey();
				int materialKey = base.getMaterialKey();
				String reason = log.toString();
				createLog(userKey, materialKey, reason);
				//check if the current instance is published
				if(!currentInstance.isPublished()) {
					if(material.getInstances().size() == 1) {
						int lastInstanceKey = base.getMaterialInstanceKey();
						publishMaterialInstance(base, user, rb, lastInstanceKey);
					}
				}
			}
		}
	}

	@TransRetry
	@Override
	@Transactional
	public void updateCategory(int companyKey, MaterialCategory category) {
		// A null category is ignored; the update uses the category's own company key.
		if(category != null)
			this.materialDao.updateCategory(category.getCompanyKey(), category.getCategoryKey(), category.getName(), category.getNote(), category.getCategoryId());
	}

	@TransRetry
	@Override
	@Transactional
	public void updateCategories(int companyKey, List<MaterialCategory> categories) throws ServerException {
		// Each category is written with its own company key inside the one transaction; an empty
		// list does nothing.
		for(MaterialCategory category: categories)
			this.materialDao.updateCategory(category.getCompanyKey(), category.getCategoryKey(), category.getName(), category.getNote(), category.getCategoryId());
	}

	@Override
	public Workbook createBatchCreateCategoryTemplate(CtuResourceBundle rs) {
		// HSSFWorkbook gives the binary .xls format. rowIdx++ creates each row at the current
		// index and then advances, so the header fills rows 0 to 7 and the template carries no
		// data rows.
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		int rowIdx = 0;
		Row row;
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_explain_title_xls"));
		row = sheet.createRow(rowIdx++);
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
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_column_style"));
		row.createCell(1).setCellValue(rs.getString("wm.label.csv_number"));
		row.createCell(2).setCellValue(rs.getString("sda_type.2"));
		row.createCell(3).setCellValue(rs.getString("sda_type.6"));
		// 列名1
		row = sheet.createRow(rowIdx++);
		row.createCell(0).setCellValue(rs.getString("wm.label.csv_column_name"));
		// A leading '*' marks the required columns, location and name; the note may be left blank.
		row.createCell(1).setCellValue("*" + rs.getString("wm.label.location"));
		row.createCell(2).setCellValue("*" + rs.getString("wm.label.material.category.name"));
		row.createCell(3).setCellValue(rs.getString("wm.label.material.category.note"));
		return wb;
	}

	@Override
	public Workbook createBatchUpdateCategoryTemplate(int currentSeriesKey, CtuResourceBundle rs) throws ServerException {
		// Same eight header rows as the create template, except that column 1 holds the series
		// number; one row per existing category follows.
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
		row.createCell(1).setCellValue("*" +rs.getString("wm.label.material.series.number"));
		row.createCell(2).setCellValue("*" +rs.getString("wm.label.material.category.name"));
		row.createCell(3).setCellValue(rs.getString("wm.label.material.category.note"));

		// currentSeriesKey is handed to getMaterialTreeRoot as its company key.
		MaterialTreeRoot materialTreeRoot = getMaterialTreeRoot(currentSeriesKey);

		List<MaterialCategory> categories = materialTreeRoot.getAllCategories();

		Row tmp = null;
		// Data rows start at row 8 and leave column 0 empty; the series number comes from the
		// tree's getSerialNumberByNodeKey for the category key.
		for (MaterialCategory materialCategory : categories) {
			String seriesNumber = materialTreeRoot.getSerialNumberByNodeKey(materialCategory.getCategoryKey());
			String name = materialCategory.getName();
			String note = materialCategory.getNote();
			tmp = sheet.createRow(rowIdx++);
			tmp.createCell(1).setCellValue(seriesNumber);
			tmp.createCell(2).setCellValue(name);
			tmp.createCell(3).setCellValue(note);

		}

		return wb;
	}

	@Override
	public Workbook createBatchManageCategoryTemplate(int companyKey, CtuResourceBundle rb) throws ServerException {
		// Unlike the other two templates, rows sit at fixed indexes and columns 0 to 4 default to
		// text format. Values typed into the sheet, such as IDs with leading zeros, then stay text
		// instead of being read as numbers.
		Workbook wb = new HSSFWorkbook();
		
		CellStyle style = wb.createCellStyle();
		//Set cell type as 'Text'
		DataFormat format = wb.createDataFormat();
		// '@' is Excel's text format code.
		style.setDataFormat(format.getFormat("@"));

		Sheet sheet = wb.createSheet();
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
		nameRow.createCell(2).setCellValue(rb.getString("wm.label.material.category.id") + "*");
		nameRow.createCell(3).setCellValue(rb.getString("wm.label.material.category.name") + "*");
		nameRow.createCell(4).setCellValue(rb.getString("wm.label.material.category.note"));
		
		// Rows 0 to 7 are header rows; category rows start at 8.
		int dataRowStartIndex = 8;
		
		MaterialTreeRoot tree = this.getMaterialTreeRoot(companyKey);
		List<MaterialCategory> categories = tree.getAllCategories();
		for (MaterialCategory category : categories) {
			// Column 1 holds the parent's category ID, found by looking up the parent key in the
			// tree.
			String parentId = tree.getCategory(category.getParentObjKey()).getCategoryId();
			String categoryId = category.getCategoryId();
			String categoryName = category.getName();
			String categoryNote = category.getNote();
			
			Row dataRow = sheet.createRow(dataRowStartIndex++);
			// cellWithStyle reuses the first workbook style with the '@' format, which exists
			// after the setup above. All data cells therefore share one style instead of each
			// adding another to the workbook.
			cellWithStyle(wb, dataRow, 1, CellType.STRING, "@").setCellValue(parentId);
			cellWithStyle(wb, dataRow, 2, CellType.STRING, "@").setCellValue(categoryId);
			cellWithStyle(wb, dataRow, 3, CellType.STRING, "@").setCellValue(categoryName);
			cellWithStyle(wb, dataRow, 4, CellType.STRING, "@").setCellValue(categoryNote);
		}
		
		return wb;
	}

	@Override
	public Material getMaterial(int companyKey, int materialKey) {
		// Returns null when the material row is absent. Otherwise every instance is filled with
		// its parent instances and BOM, which costs two more DAO loads per instance.
		Material material = materialDao.loadMaterial(companyKey, materialKey);
		if (material == null) {
			return null;
		}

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
		// Null-safe: a missing instance is returned as null, without the parent and BOM loads.
		MaterialInstance mi = materialDao.loadMaterialInstance(companyKey, instanceKey);
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(instanceKey));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(instanceKey)));
		}
		return mi;
	}

	@Override
	public MaterialInstance findMaterialInstanceByNoIgnoreCase(int companyKey, String materialNo) {
		MaterialInstance mi = null;
		try {
			// A missing row arrives as Spring's EmptyResultDataAccessException. Catching it makes
			// the method return null, matching the other finders.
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
		// Each helper appends conditions led by AND, so an empty form yields an empty criteria
		// string.
		StringBuilder query = new StringBuilder();
		appendMaterialSearchQuery(companyKey, input, query);
		return findMaterialInstances(companyKey, new Literal(query.toString()));
	}

	@Override
	@Transactional
	public int createMaterial(User user, MaterialInstance initialMaterialInstance) {
		CtuResourceBundle rb = user.getResourceBundle();
		int companyKey = user.getCompanyKey();
		int userKey = user.getUserKey();
		StringBuilder log = new StringBuilder();
		//create a new material
		int materialKey = this.genKey.genKey("material_key");
		// The material ID comes from the company's material count: with 41 materials the next ID
		// is genMaterialID(42), giving "00000042".
		int materialNumber = this.materialDao.countAllMaterials(companyKey);
		String materialId = this.genMaterialID(materialNumber + 1);
		this.materialDao.createMaterial(companyKey, materialKey, materialId, userKey);
		LogUtil.addLogMsg(log, rb.getString("wm.label.new"), "");
		//create the initial material instance
		initialMaterialInstance.setCompanyKey(companyKey);
		initialMaterialInstance.setMaterialKey(materialKey);
		initialMaterialInstance.setMaterialId(materialId);
		// false because a brand-new material has no stored BOM to copy. The call also stores the
		// new instance key back into initialMaterialInstance.
		createMaterialInstance(initialMaterialInstance, user, log, false);
		int logUserKey = user.getUserKey();
		String reason = log.toString();
		createLog(logUserKey, materialKey, reason);
		// The material key is returned, not the instance key.
		return materialKey;
	}

	@Transactional
	private int createMaterial(int companyKey, User user, CtuResourceBundle rb, MaterialInstance instanceToCreate) {
		StringBuilder log = new StringBuilder();
		int materialKey = this.genKey.genKey("material_key");
		int count = this.materialDao.countAllMaterials(companyKey);
		// generate material ID 
		String materialId = this.genMaterialID(count + 1);
		this.materialDao.createMaterial(companyKey, materialKey, materialId, user.getUserKey());

		LogUtil.addLogMsg(log, rb.getString("wm.label.new"), "");

		// create material instance
		instanceToCreate.setCompanyKey(companyKey);
		instanceToCreate.setMaterialKey(materialKey);
		instanceToCreate.setMaterialId(materialId);
		createMaterialInstance(instanceToCreate, user, log, false);

		int userKey = user.getUserKey();
		String logText = log.toString();
		createLog(userKey, materialKey, logText);

		return materialKey;
	}

	@Override
	public boolean containsMaterialNoIgnoreCase(int companyKey, String no) {
		// True when at least one material number matches, ignoring case.
		return materialDao.countMaterialNoIgnoreCase(companyKey, no) > 0;
	}

	@Override
	public boolean containsRevisionInMaterial(int companyKey, int materialKey, String revision) {
		// True when the material already has an instance with this revision.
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
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log = new StringBuilder();
		int companyKey = user.getCompanyKey();
		// Read before any change, because in the published branch createMaterialInstance replaces
		// the key held by instanceToUpdate.
		int instanceKey = instanceToUpdate.getMaterialInstanceKey();
		// if this is a published material instance, a new instance is created
		if (instanceToUpdate.isPublished()) {
			// mark the old instance as not current
			this.materialDao.updateIsCurrentFlag(companyKey, instanceKey, "N");
			// log
			MaterialInstance old = this.materialDao.loadMaterialInstance(companyKey, instanceKey);
			// The old row is loaded before the new revision exists, so the change log compares the
			// stored published values with the incoming ones.
			this.makeUpdateMaterialInstanceLog(user, log, old, instanceToUpdate);
			// The new revision is inserted with status 0.
			instanceToUpdate.setStatus(0);

			// true copies the BOM rows stored for the old revision before the incoming BOM is
			// diffed and persisted.
			int newInstanceKey = createMaterialInstance(instanceToUpdate, user, log, true);
updateBomItemRelationship(instanceToUpdate, newInstanceKey);
		} else {
			updateMaterialInstance(user, log, instanceToUpdate);
		}
		
		// After the published branch this targets the new revision's key.
		if (updateStatusFlag) {
			this.materialDao.updateMaterialInstanceStatus(companyKey, instanceToUpdate.getMaterialInstanceKey(),
					instanceToUpdate.getStatus());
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
		String logText = log.toString();
		createLog(userKey, materialKey, logText);
	}
	
	@Transactional
	private void updateBomItemRelationship(MaterialInstance instanceToUpdate, int newInstanceKey) {
		int companyKey = instanceToUpdate.getCompanyKey();
		int materialKey = instanceToUpdate.getMaterialKey();
		
		for (MaterialInstance parentInstanceRef : instanceToUpdate.getParentInstances()) {
			MaterialInstance currentParentInstance = this.getMaterialInstance(companyKey, parentInstanceRef.getMaterialInstanceKey());
			BomItem item = currentParentInstance.getBom().getBomItem(materialKey);
			// create new
			this.bomDao.createBomItem(item.getMaterialInstanceKey(), newInstanceKey, item.getQuantity(), item.getDescription(), item.getNote());
			// delete old
			this.bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
		}
	}


	@Override
	@Transactional
	public void publishMaterialInstance(User user, MaterialInstance instance, int lastInstanceKey) {
		CtuResourceBundle rb = user.getResourceBundle();
		this.materialDao.publishMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey(),
				user.getUserKey(), instance.getPublishedDesc(), instance.getRevision());
		StringBuilder log = new StringBuilder();
		LogUtil.addLogMsg(log, MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.publish"), 
				rb.getString("wm.label.material.revision"), instance.getRevision()), "");

		int userKey = user.getUserKey();
		int materialKey = instance.getMaterialKey();
		String logText = log.toString();
		createLog(userKey, materialKey, logText);

		// update all related bom items to invalid
		updateParentToInvalid(user, instance, lastInstanceKey, rb, log, false);
	}

	/**
 * Business Service Implementation for Material
 *
 */
	// Body of publishMaterialInstance(MaterialInstance, User, CtuResourceBundle, int)
	@SneakyThrows
	@Transactional
	private void publishMaterialInstance(MaterialInstance instance, User user, CtuResourceBundle rb, int lastInstanceKey) {
        // Order matters: the instance is published first, then the publish log is written, then
        // parents are updated, all within the one transaction opened by
        // publishMaterialInstance_aroundBody126.
        // Mark the instance as published
        this.materialDao.publishMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey(),
                user.getUserKey(), instance.getPublishedDesc(), instance.getRevision());

        // Create the log (Publish)
        StringBuilder logBuilder = new StringBuilder();
        // The message is the publish label, the revision label, then the revision: revision B
        // gives "<publish> <revision>: B" in the user's language.
        LogUtil.addLogMsg(logBuilder,
                MessageFormat.format("{0} {1}: {2}", rb.getString("wm.label.material.btn.publish"),
                rb.getString("wm.label.material.revision"), instance.getRevision()), "");
        int userKey = user.getUserKey();
        int materialKey = instance.getMaterialKey();
        String logMsg = logBuilder.toString();
        createLog(userKey, materialKey, logMsg);

        // Update the parent instances without disabling them
        boolean isDisable = false;
        updateParentToInvalid(user, instance, lastInstanceKey, rb, logBuilder, isDisable);
	}
	
	// Body of updateParentToInvalid(User, MaterialInstance, int, CtuResourceBundle, StringBuilder, boolean)
	@Transactional
	private void updateParentToInvalid(User user, MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder logBuilder, boolean isDisable) {
        // Walks each parent of instance at its material's current revision. A published parent is
        // never edited in place: its current flag is cleared, a copy with its stored BOM is
        // inserted under a new key and marked MATERIAL_STATUS_INVALID, its own parents are
        // relinked to that copy, and a log is written under the parent's material. isDisable
        // chooses between removing this child and repointing it.
        int companyKey = instance.getCompanyKey();
        int materialKey = instance.getMaterialKey();
        for (MaterialInstance mi : instance.getParentInstances()) {
            // Uses the parent material's current instance rather than the stored reference, so a
            // parent revised since the reference was recorded is handled at its latest revision.
            MaterialInstance parent = this.getMaterial(companyKey, mi.getMaterialKey()).getCurrentInstance();
            // Read before createMaterialInstance replaces the parent's key; it names the old
            // published parent row.
            int oldInstanceKey = parent.getMaterialInstanceKey();
            if (parent.isPublished()) {
                if (isDisable) {
                    // Change the current flag
                    this.materialDao.updateIsCurrentFlag(companyKey, parent.getMaterialInstanceKey(), "N");
int parentNewInstanceKey = createMaterialInstance(parent, user, logBuilder, true);
                    this.materialDao.updateMaterialInstanceStatus(companyKey, parentNewInstanceKey, AppConstants.MATERIAL_STATUS_INVALID);

                    // Remove this parent Bom Item
                    int subitemInstanceKey = lastInstanceKey > 0 ? lastInstanceKey
                            : instance.getMaterialInstanceKey();
                    // Removes the child row from the new parent copy, using lastInstanceKey when
                    // it is positive and otherwise the instance's own key. disableMaterialInstance
                    // passes -1, so there the instance's own key is used.
                    this.bomDao.deleteBomItem(parentNewInstanceKey, subitemInstanceKey);
                    // Keeps the in-memory parent BOM in step with the deleted row.
                    parent.getBom().removeItem(materialKey);
                    updateBomItemRelationship(parent, parentNewInstanceKey);

                    // Create the log (Disable)
                    logBuilder = new StringBuilder();
                    // A new builder per parent, so each parent log holds only its own message;
                    // reassigning the parameter leaves the caller's builder reference as it was.
                    LogUtil.addLogMsg(logBuilder,
                            MessageFormat.format("{0} {1} {2} {3} {4}: {5}", rb.getString("log.changed"),
                            rb.getString("wm.label.bom_sub_item"), instance.getMaterialId(),
                            rb.getString("wm.label.material.status.disabled"),
                            rb.getString("wm.label.material.revision"), instance.getRevision()), "");
                    int userKey = user.getUserKey();
                    int parentMaterialKey = parent.getMaterialKey();
                    String logMsg = logBuilder.toString();
                    createLog(userKey, parentMaterialKey, logMsg);
                } else {
                    // Change the current flag
                    this.materialDao.updateIsCurrentFlag(companyKey, parent.getMaterialInstanceKey(), "N");
// Same copy-and-invalidate step as the disable branch; the difference lies only in how this
// child's row is treated.
int parentNewInstanceKey = createMaterialInstance(parent, user, logBuilder, true);
                    this.materialDao.updateMaterialInstanceStatus(companyKey, parentNewInstanceKey, AppConstants.MATERIAL_STATUS_INVALID);

                    // Update this parent Bom Item
                    if (lastInstanceKey > 0) {
                        // Only with a positive lastInstanceKey: the old published parent row is
                        // repointed from the subitem it holds to lastInstanceKey. The copy under
                        // the new key was made first, so the new parent revision keeps the item as
                        // loaded, while the published parent row refers to lastInstanceKey.
                        BomItem item = parent.getBom().getBomItem(materialKey);
                        this.bomDao.deleteBomItem(oldInstanceKey, item.getSubitemInstanceKey());
                        this.bomDao.createBomItem(oldInstanceKey, lastInstanceKey, item.getQuantity(),
                                item.getDescription(), item.getNote());
                    }
                    updateBomItemRelationship(parent, parentNewInstanceKey);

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
                    createLog(userKey, parentMaterialKey, logMsg);
                }
            } else if (isDisable) {
                // Unpublished parent: only remove the Bom Item
                int subitemInstanceKey = lastInstanceKey > 0 ? lastInstanceKey : instance.getMaterialInstanceKey();
                // An unpublished parent is edited directly: only its BOM row for this child is
                // deleted, and no new revision is made. When publishing, an unpublished parent is
                // left as it is.
                this.bomDao.deleteBomItem(parent.getMaterialInstanceKey(), subitemInstanceKey);
                parent.getBom().removeItem(materialKey);
            }
// Recurses for every parent, published or not, with the parent's former key as lastInstanceKey.
// The five-argument form is used, so levels above the first follow its rules. A cycle in parent
// references would recurse until the stack overflows.
updateParentToInvalid(user, parent, oldInstanceKey, rb, logBuilder);
        }
	}
	
	/**
	 * Same as the six-argument form with isDisable false. The unpublished fallback therefore
	 * always applies.
	 */
	// Marks every published parent of the instance as invalid.
	@Transactional
	private void updateParentToInvalid(User user, MaterialInstance instance, int lastInstanceKey, CtuResourceBundle rb, StringBuilder log) {
  // Each published current parent is copied to a new key marked MATERIAL_STATUS_INVALID, its old
  // row is repointed to lastInstanceKey when positive, its parents are relinked, and a log with
  // the invalid status label is written. Unpublished parents get no change, only the recursion.
  // The company key comes from the user, not the instance.
  int companyKey = user.getCompanyKey();
  final int materialKey = instance.getMaterialKey();
  for (MaterialInstance parentMiOri : instance.getParentInstances()) {
    MaterialInstance parentMi = this.getMaterial(companyKey, parentMiOri.getMaterialKey()).getCurrentInstance();
    int oldParentKey = parentMi.getMaterialInstanceKey();
    if (parentMi.isPublished()) {
      this.materialDao.updateIsCurrentFlag(companyKey, parentMi.getMaterialInstanceKey(), "N");
      StringBuilder noLog = null;
      boolean currentIsPublished = true;
      // The copy is made with a null log, so the parent's BOM differences are not collected; true
      // still copies its stored BOM.
      int newKey = createMaterialInstance(parentMi, user, noLog, currentIsPublished);
      this.materialDao.updateMaterialInstanceStatus(companyKey, newKey, AppConstants.MATERIAL_STATUS_INVALID);
      // Same repointing as the six-argument form: the old parent row gets lastInstanceKey, after
      // the copy under the new key has been taken.
      if (lastInstanceKey > 0) {
        BomItem item = parentMi.getBom().getBomItem(materialKey);
        this.bomDao.deleteBomItem(oldParentKey, item.getSubitemInstanceKey());
        this.bomDao.createBomItem(oldParentKey, lastInstanceKey, item.getQuantity(),
            item.getDescription(), item.getNote());
      }
      updateBomItemRelationship(parentMi, newKey);
      // A fresh builder, so each parent's log holds only its own message.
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
      createLog(userKey, parentMaterialKey, reason);
    }
    // Recurses with the parent, which holds its new key when it was copied, and with its former
    // key.
    updateParentToInvalid(user, parentMi, oldParentKey, rb, log);
  }
	}
	

	/**
	 * Builds the search criteria in a fixed order. Each helper adds nothing when its input is
	 * empty, and every added condition is joined with AND, so all filled fields must match.
	 */
	protected void appendMaterialSearchQuery(int companyKey, FormSetting<?> input, StringBuilder query)
			throws ServerException {
		// Text fields become LIKE conditions built by dbUtil, one per distinct value.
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
		
		// Numeric fields use unquoted equality on integer values.
		appendQueryForNumber(query, input, "price_per_unit", "mi.price_per_unit");
		appendQueryForNumber(query, input, "unit_per_package", "mi.unit_per_package");
		appendQueryForNumber(query, input, "basic_quantity", "mi.basic_quantity");
		appendQueryForNumber(query, input, "lead_time", "mi.lead_time");
		appendQueryForNumber(query, input, "warranty_duration", "mi.warranty_duration");
		appendQueryForNumber(query, input, "maintenance_cycle", "mi.maintenance_cycle");

		// Date fields match whole days.
		appendDateQuery(query, input, "published_at", "mi.published_at");
		appendDateQuery(query, input, "modified_at", "mi.last_modified_at");
		
		// Status values are ORed together, and the keyword spans three columns; the remaining
		// filters expand categories, exclude parents and search UDAs and BOM contents.
		appendStatusQuery(query, input);
		appendKeywordQuery(query, input);
		appendCategoriesQuery(query, companyKey, input);
		appendParentMaterialQuery(query, input);
		appendUdaQuery(companyKey, query, input);
		appendBomQuery(query, input);
	}
	
	@Transactional
	private int createMaterialInstance(MaterialInstance instance, User user, StringBuilder log, boolean currentIsPublished) {
  // Every instance insert gets a fresh key, which is written back into the passed object; callers
  // that still need the old key read it before calling.
  int newKey = this.genKey.genKey("material_key");
  instance.setMaterialInstanceKey(newKey);
  this.materialDao.createMaterialInstance(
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

  // With currentIsPublished true, the BOM items loaded from the database (getOldItems) are
  // inserted directly under the new key, carrying the stored BOM forward to the new revision.
  Bom bom = instance.getBom();
  if (currentIsPublished) {
    for (BomItem item : bom.getOldItems()) {
      this.bomDao.createBomItem(newKey, item.getSubitemInstanceKey(), item.getQuantity(), item.getDescription(), item.getNote());
    }
  }
  // Every in-memory item is restamped with the new parent's material key, instance key and
  // material ID before the diff and persist below.
  for (BomItem item : bom.getAllItems()) {
    item.setMaterialKey(instance.getMaterialKey());
    item.setMaterialInstanceKey(newKey);
    item.setMaterialId(instance.getMaterialId());
  }
  // diff gets no baseline BOM here, unlike updateMaterialInstance, which diffs against the stored
  // one; persist follows the diff.
  bom.diff(null, user.getResourceBundle());
  bom.persist();
  // A null log skips the collection. Otherwise each difference goes on its own line, with '\n'
  // added only when the log already has text: text "New" plus differences d1 and d2 ends as
  // "New\nd1\nd2".
  if (log != null) {
    for (String item : bom.getDifferences()) {
      if (log.length() > 0) {
        log.append('\n');
      }
      log.append(item);
    }
  }
  
  return newKey;
	}
	
	@Transactional
	private void updateMaterialInstance(User user, StringBuilder log, MaterialInstance instance) {
  // The stored row and BOM are read before the update, so both the field log and the BOM diff
  // compare against the pre-update state.
  MaterialInstance oldInstance = this.materialDao.loadMaterialInstance(instance.getCompanyKey(), instance.getMaterialInstanceKey());
  Bom oldBom = new Bom(oldInstance, this.bomDao.loadBomItems(oldInstance.getMaterialInstanceKey()));
  // Status, company and material are not among the updated columns; status has its own DAO call.
  this.materialDao.updateMaterialInstance(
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
  
  this.makeUpdateMaterialInstanceLog(user, log, oldInstance, instance);
  
  Bom bom = instance.getBom();
  // Unlike createMaterialInstance, the diff has the stored BOM as its baseline.
  bom.diff(oldBom, user.getResourceBundle());
  bom.persist();
  // There is no null check here, unlike createMaterialInstance, so log must be non-null.
  for (String item : bom.getDifferences()) {
    if (log.length() > 0) {
      log.append('\n');
    }
    log.append(item);
  }
	}


	protected void makeUpdateMaterialInstanceLog(User user, StringBuilder log, MaterialInstance old,
			MaterialInstance update) {
		CtuResourceBundle rb = user.getResourceBundle();
		// The edit label comes first, then one change entry per field in display order.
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
		// Price is compared in its formatted form, and the numbers through String.valueOf: a lead
		// time of 5 versus 7 is compared as "5" and "7".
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

		// UDA fields come from the company's definitions, labelled by UDA name and formatted by
		// each definition; UDA columns without a definition are not logged.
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
		// An empty value skips the field.
		if (input.getValue(inputName).isEmpty())
			return;
		// A HashSet removes duplicates, so conditions come in hash order rather than input order.
		// Each distinct value adds its own AND, so a row must match all of them: two names "bolt"
		// and "nut" both have to match.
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

		for (String value : values) {
			// Each date d yields d <= column < d plus one day, a half-open range that covers the
			// whole day whatever the time part. The lower bound is the escaped raw value; the
			// upper bound is reformatted as yyyy-MM-dd.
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

		// Values are read as integers and deduplicated; each becomes an unquoted equality, so
		// several values for one field must all hold.
		for (Integer value : new HashSet<>(input.getIntegers(inputName))) {
			query.append(" AND ").append(columnName).append(" = ").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString())).append(" ");
		}
	}

	private void appendParentMaterialQuery(StringBuilder query, FormSetting<?> input) throws ServerException {
		// Needs both the material's own key and its parent keys; with only one of them nothing is
		// added.
		if (input.getValue("parent_material_keys").isEmpty() || input.getValue("material_key").isEmpty())
			return;

		Set<Integer> keysToSearch = Sets.newHashSet();
		// getInt is given -1 as its default.
		keysToSearch.add(input.getInt("material_key", -1));
		keysToSearch.addAll(input.getIntegers("parent_material_keys"));

		// Excludes the material itself and every listed parent: material_key 7 with parents 3 and
		// 5 excludes keys 7, 3 and 5.
		query.append("AND mi.material_key NOT ");
		query.append(dbUtil.genInClause(keysToSearch, false));
	}

	private void appendCategoriesQuery(StringBuilder query, int companyKey, FormSetting<?> input)
			throws ServerException {
		// skip if no category_keys
		if (input.getValue("category_keys").isEmpty())
			return;

		// Each selected category also pulls in all its descendants from a freshly built tree. The
		// set removes keys reached twice, as when a parent and one of its children are both
		// chosen.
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
			// Form field and column share the name uda<refNo>: refNo 4 is field uda4 and column
			// mi.uda4.
			String inputName = "uda" + udaDef.getRefNo();

			if (input.getValue(inputName).isEmpty())
				continue;

			// Types 8, 1 and 11 use exact equality on integer values; any other type falls back to
			// LIKE.
			switch (udaDef.getType()) {
				// UDA types matched by number
				case 8:
				case 1:
				case 11:
					appendUdaQueryForNumber(query, input, inputName, "mi." + inputName);
					break;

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
			// Unlike appendQueryForNumber, the value is placed in quotes.
			query.append("AND ").append(columnName).append(" = '").append(dbUtil.escapeSpecialCharacters4NonlikeCondition(value.toString())).append("' ");
		}
	}
	
	private void appendBomQuery(StringBuilder query, FormSetting<?> input) throws ServerException {
		if (input.getValue("bom_contains").isEmpty())
			return;
		String bomContainsKeyword = input.getValue("bom_contains");

		// Keeps instances whose BOM has a subitem that is a current instance (is_current_flag 'Y')
		// whose material ID, number or name matches the keyword.
		query.append(" AND mi.material_instance_key in ( ");
		query.append("    SELECT bi.material_instance_key FROM bom_item AS bi ");
		query.append("    JOIN material_instance submi ON submi.material_instance_key = bi.subitem_instance_key ");
		query.append("    WHERE bi.subitem_instance_key in ( ");
		// Inside this subquery the alias mi names the inner material_instance, not the outer row.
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

		// The three LIKEs are ORed inside parentheses, so the OR stays within this condition and
		// does not loosen the surrounding ANDs.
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

		// Status values are ORed inside one parenthesised group, in input order and without
		// deduplication: 1 and 2 give roughly ( mi.status = 1 OR mi.status = 2 ).
		query.append(" AND ( ");
		List<Integer> status = input.getIntegers("status");
		for (int i = 0; i < status.size(); i++) {
			Integer value = status.get(i);
			if (i > 0) {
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
    // Empty text writes no log row, so calls with nothing collected do nothing.
    if (reason.isEmpty()) {
      return;
    }
    // Log keys come from the same "material_key" generator as materials and instances.
    int modLogKey = this.genKey.genKey("material_key");
    this.materialDao.createLog(modLogKey, materialKey, userKey, reason);
	}

	private String getTreeRootCacheId(int companyKey) {
		// Company 12 gives "material_treeroot#12".
		return String.format("%s#%s", "material_treeroot", companyKey);
	}

	private String genMaterialID(int countNum) {
		// Left-pads to eight digits: 42 gives "00000042". A number of eight or more digits is
		// returned unchanged, never truncated.
		String s = Integer.toString(countNum);
		int len = s.length();
		String oooooooo = "00000000";
		// substring(0, 8 - len) takes exactly the zeros needed; for three digits that is five
		// zeros.
		String filler = len < 8 ? oooooooo.substring(0, 8 - len) : "";
		return filler + s;
	}

	@Override
	@Transactional
	public void addBomItems(User user, List<BomItem> list) throws ServerException {
  CtuResourceBundle rb = user.getResourceBundle();
  int companyKey = user.getCompanyKey();
  // Items are grouped by parent instance key, so each parent is loaded once and all its additions
  // build up in one in-memory BOM.
  Map<Integer, MaterialInstance> map = new HashMap<>();
  for (BomItem item : list) {
    int key = item.getMaterialInstanceKey();
    MaterialInstance parentMi = null;
    if (map.containsKey(key)) {
      parentMi = map.get(key);
    } else {
      parentMi = this.getMaterialInstance(companyKey, key);
    }

    Bom bom = parentMi.getBom();
    bom.addItem(item);
    map.put(key, parentMi);
  }
  for (MaterialInstance parentMi : map.values()) {
    // The stored BOM is reloaded as the baseline and diffed against the accumulated one before
    // persist, one parent at a time.
    Bom oldBom = new Bom(parentMi, this.bomDao.loadBomItems(parentMi.getMaterialInstanceKey()));
    Bom newBom = parentMi.getBom();
    newBom.diff(oldBom, rb);
    newBom.persist();
  }
	}

	@Override
	@Transactional
	public void updateBomItems(User user, List<BomItem> list) throws ServerException {
  CtuResourceBundle rb = user.getResourceBundle();
  int companyKey = user.getCompanyKey();
  // Same grouping as addBomItems; quantity, description and note are replaced per subitem key on
  // the parent's in-memory BOM.
  Map<Integer, MaterialInstance> map = new HashMap<>();
  for (BomItem item : list) {
    int key = item.getMaterialInstanceKey();
    MaterialInstance parentMi = null;
    if (map.containsKey(key)) {
      parentMi = map.get(key);
    } else {
      parentMi = this.getMaterialInstance(companyKey, key);
    }

    Bom bom = parentMi.getBom();
    bom.updateItemQuantity(item.getSubitemKey(), item.getQuantity());
    bom.updateItemDesc(item.getSubitemKey(), item.getDescription());
    bom.updateItemNote(item.getSubitemKey(), item.getNote());

    map.put(key, parentMi);
  }
  for (MaterialInstance parentMi : map.values()) {
    Bom oldBom = new Bom(parentMi, this.bomDao.loadBomItems(parentMi.getMaterialInstanceKey()));
    Bom newBom = parentMi.getBom();
    newBom.diff(oldBom, rb);
    newBom.persist();
  }
	}

	@Override
	public MaterialInstance findMaterialInstanceById(int companyKey, String id) {
		// Same null-safe filling as getMaterialInstance, looked up by ID.
		MaterialInstance mi = materialDao.findMaterialInstanceById(companyKey, id);
		if (mi != null) {
			mi.setParentInstances(materialDao.loadParentInstances(mi.getMaterialInstanceKey()));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(mi.getMaterialInstanceKey())));
		}
		return mi;
	}

	@Override
	public MaterialInstance findMaterialInstanceByRevision(int companyKey, int materialKey, String revision) {
		MaterialInstance mi = materialDao.findMaterialInstanceByRevision(companyKey, materialKey, revision);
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
		// Collects every ancestor material key depth-first, and keys can repeat: parents B and C
		// that both sit under D give B, D, C, D.
		addParentMaterialKeys(parentMaterialKeys, instance.getParentInstances());
		return parentMaterialKeys;
	}

	private void addParentMaterialKeys(List<Integer> parentMaterialKeys, List<MaterialInstance> parentInstances) {
		// Null ends the recursion.
		if (parentInstances == null) {
			return;
		}

		for (MaterialInstance mi : parentInstances) {
			parentMaterialKeys.add(mi.getMaterialKey());
			// Reloaded through getMaterialInstance, which fills in its parent instances for the
			// next level.
			mi = getMaterialInstance(mi.getCompanyKey(), mi.getMaterialInstanceKey());
			addParentMaterialKeys(parentMaterialKeys, mi.getParentInstances());
		}
	}

	/**
	 * Reuses a CellStyle of the workbook with the given Excel format string, such as "0.00",
	 * creating one only when none exists, and applies it to the new cell.
	 */
	private Cell cellWithStyle(Workbook book, Row row, int index, CellType cellType, String dataFormat) {
		// getFormat returns the index of the format string, adding the format to the workbook if
		// needed.
		DataFormat formatter = book.createDataFormat();
		short formatIndex = formatter.getFormat(dataFormat);
		CellStyle style = null;
		// Scans styles in index order and stops at the first with that format index; a new style
		// is created only when none matches.
		for (int i = 0; i < book.getNumCellStyles() && style == null; i++) {
			if (book.getCellStyleAt(i).getDataFormat() == formatIndex) {
				style = book.getCellStyleAt(i);
			}
		}
		if (style == null) {
			style = book.createCellStyle();
			style.setDataFormat(formatIndex);
		}

		// The cell gets the requested type before the style is applied.
		Cell cell = row.createCell(index, cellType);
		cell.setCellStyle(style);
		return cell;
	}

    /**
 * <p>Purpose: material interface imp</p>
 */

    @Transactional
    public void deleteMaterial(User user, MaterialInstance instance, int lastInstanceKey) {
        int companyKey = user.getCompanyKey();
        CtuResourceBundle rb = user.getResourceBundle();
        // A lastInstanceKey of zero or below means there is no previous revision to fall back to:
        // the instance is kept and its status set to 4. Otherwise the previous revision becomes
        // current again and this instance row is deleted.
        boolean singleInstance = lastInstanceKey <= 0;

        if (singleInstance) {
            materialDao.updateMaterialInstanceStatus(companyKey, instance.getMaterialInstanceKey(), 4);
        } else {
            materialDao.updateIsCurrentFlag(user.getCompanyKey(), lastInstanceKey, "Y");
            materialDao.deleteMaterialInstance(companyKey, instance.getMaterialInstanceKey());
            // Each parent BOM row for this material is repointed to lastInstanceKey, creating the
            // new row before deleting the old one, as in updateBomItemRelationship.
            for (MaterialInstance mi : instance.getParentInstances()) {
                MaterialInstance parent = getMaterialInstance(companyKey, mi.getMaterialInstanceKey());
                BomItem item = parent.getBom().getBomItem(instance.getMaterialKey());
                bomDao.createBomItem(item.getMaterialInstanceKey(), lastInstanceKey, item.getQuantity(), item.getDescription(), item.getNote());
                // delete the old subitem.
                bomDao.deleteBomItem(item.getMaterialInstanceKey(), item.getSubitemInstanceKey());
            }
        }

        // Both branches remove this instance's own BOM rows, taken from its in-memory BOM, which
        // must therefore be loaded, for example through getMaterialInstance.
        deleteBOMSubItemsOfMaterialInstance(instance);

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

        // Writes status 3 to the instance itself. The cascade below uses -1 as lastInstanceKey and
        // isDisable true, so parents delete the BOM row whose subitem is this instance's own key.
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
}
