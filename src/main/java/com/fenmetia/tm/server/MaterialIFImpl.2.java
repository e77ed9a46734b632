/*
 * Service logic for materials and their versioned instances. It loads instances with their parent
 * instances and BOM items attached, builds an Excel template listing a company's category tree,
 * and builds search condition text from form input. It also manages the instance lifecycle. Edits
 * to an unpublished instance overwrite it in place, while edits to a published instance insert a
 * new UNPUBLISHED instance, mark the old instance's parents, and pass BOM items to the new key.
 * Publishing sets the material's current published instance to INVALID before marking the given
 * one PUBLISHED and updating the parents of the previous instance. Write paths build a DBLog only
 * when debug logging is on and save it after their work.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialModLog;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.StatusCode;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BomDaoIF;
import com.fenmetia.tm.data.dao.MaterialDaoIF;
import java.sql.Timestamp;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterialIFImpl implements MaterialIF {
	/**
	 * Besides normal logging, isDebugEnabled on this logger decides whether each write method
	 * builds and saves a DBLog, so dbLog is only dereferenced under the same check that created
	 * it.
	 */
	private static final Logger log = LoggerFactory.getLogger(MaterialIFImpl.class);

	@Autowired
	private MaterialDaoIF materialDao;

	@Autowired
	private BomDaoIF bomDao;

	@Override
	public Workbook createBatchManageCategoryTemplate(int companyKey, CtuResourceBundle rb) throws ServerException {
		Workbook wb = new HSSFWorkbook();
		
		CellStyle style = wb.createCellStyle();
		//Set cell type as 'Text'
		DataFormat format = wb.createDataFormat();
		// "@" is Excel's text format code, so IDs typed into these columns stay text instead of
		// being read as numbers.
		style.setDataFormat(format.getFormat("@"));

		Sheet sheet = wb.createSheet();
		// Columns 0 through 4 inclusive, the five columns used by the header and data rows.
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
		// Type labels per column: columns 1 to 3 share one type key and column 4, the note, uses
		// another.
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
		
		// Follows the eight header rows, indexes 0 to 7.
		int dataRowStartIndex = 8;
		
		MaterialTreeRoot tree = this.getMaterialTreeRoot(companyKey);
		List<MaterialCategory> categories = tree.getAllCategories();
		for (MaterialCategory category : categories) {
			// The parent's ID is found by looking up the category's parent object key in the same
			// tree.
			String parentId = tree.getCategory(category.getParentObjKey()).getCategoryId();
			String categoryId = category.getCategoryId();
			String categoryName = category.getName();
			String categoryNote = category.getNote();
			
			// Post-increment gives each category its own row in list order: the first goes to row
			// 8, the second to row 9, and so on.
			Row dataRow = sheet.createRow(dataRowStartIndex++);
			cellWithStyle(wb, dataRow, 1, CellType.STRING, "@").setCellValue(parentId);
			cellWithStyle(wb, dataRow, 2, CellType.STRING, "@").setCellValue(categoryId);
			cellWithStyle(wb, dataRow, 3, CellType.STRING, "@").setCellValue(categoryName);
			cellWithStyle(wb, dataRow, 4, CellType.STRING, "@").setCellValue(categoryNote);
		}
		
		return wb;
	}

	@Override
	public Material getMaterial(int companyKey, int materialKey) {
		// Returns null at once when the material is not found, so no instance queries run.
		Material material = materialDao.loadMaterial(companyKey, materialKey);
		if (material == null) {
			return null;
		}

		List<MaterialInstance> instances = materialDao.loadMaterialInstances(companyKey, materialKey);
		// Each instance gets two more DAO calls, one for parent instances and one for BOM items,
		// so a material with 3 instances makes 6 extra calls.
		for (MaterialInstance mi : instances) {
			int instanceKey = mi.getMaterialInstanceKey();
			mi.setParentInstances(materialDao.loadParentInstances(instanceKey));
			mi.setBom(new Bom(mi, bomDao.loadBomItems(instanceKey)));
		}
		
		// The material is returned only after every instance has its parents and BOM attached.
		material.addInstances(instances);
		return material;
	}

	@Override
	public List<MaterialModLog> getMaterialLogs(int materialKey) {
		return materialDao.loadLogs(materialKey);
	}

	@Override
	public MaterialInstance getMaterialInstance(int companyKey, int instanceKey) {
		// Same enrichment as getMaterial for a single instance. A null from the DAO is returned
		// unchanged.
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
		// The DAO reports no match by throwing EmptyResultDataAccessException. That exception is
		// caught and logged at info, and mi stays null, so callers get null for an unknown number.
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
		// The conditions built from the form are wrapped as a Literal and handed to
		// findMaterialInstances with the company key.
		StringBuilder query = new StringBuilder();
		appendMaterialSearchQuery(companyKey, input, query);
		return findMaterialInstances(companyKey, new Literal(query.toString()));
	}

	@Override
	@Transactional
	public int createMaterial(User user, MaterialInstance instanceToCreate) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(user, SubSystem.System, LoggingHelper.CREATE_MATERIAL_INSTANCE);
		
		// Passing false keeps the incoming instance's own status. The StringBuilder given here is
		// not read afterwards, so the version text it collects is not saved.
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
		
		// Same steps as the public overload.
		int instanceKey = this.createMaterialInstance(instanceToCreate, user, new StringBuilder(), false);	
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(instanceToCreate, Material.class));
		
		return instanceKey;
	}

	@Override
	public boolean containsMaterialNoIgnoreCase(int companyKey, String no) {
		// True when at least one instance number matches, ignoring case.
		return materialDao.countMaterialNoIgnoreCase(companyKey, no) > 0;
	}

	@Override
	public boolean containsRevisionInMaterial(int companyKey, int materialKey, String revision) {
		// True when the DAO counts one or more instances of this material with the given revision.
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
		
		// The stored row decides the path, not the incoming object. If no row matches, nothing is
		// written apart from the debug log.
		MaterialInstance oldInstance = materialDao.loadMaterialInstance(user.getCompanyKey(),
				instanceToUpdate.getMaterialInstanceKey());
		if (oldInstance != null) {
			// Published instances are not changed in place. A new instance is created and linked
			// in instead.
			if (oldInstance.isPublished()) {
				StringBuilder logBuilder = new StringBuilder();
				// Passing true forces the new row to UNPUBLISHED whatever status the incoming
				// instance carries.
				int newInstanceKey = this.createMaterialInstance(instanceToUpdate, user, logBuilder, true);
				// The new row is reloaded by its key so the parent update works on the stored
				// instance. The parents are looked up from the old key.
				this.updateParentToInvalid(user, materialDao.loadMaterialInstance(user.getCompanyKey(), newInstanceKey),
						oldInstance.getMaterialInstanceKey(), null, logBuilder);

				// BOM items are moved from the old key to the new one after the parents are
				// marked.
				this.updateBomItemRelationship(oldInstance, newInstanceKey);
				
				// Saves the version text gathered by the helpers followed by a line naming the new
				// key as source and the old key as target. For example, new 57 and old 42 gives
				// "Source ID: #57, Target ID: 42".
				materialDao.createLog(logBuilder.append(LoggingHelper.log(user, "Source ID: #" + newInstanceKey + ", Target ID: "+oldInstance.getMaterialInstanceKey())));
			} else {
				// Unpublished path: the listed fields are copied onto the loaded row and saved.
				// Fields not listed here, such as the category key, keep their stored values.
				oldInstance.setMaterialNo(instanceToUpdate.getMaterialNo());
				oldInstance.setName(instanceToUpdate.getName());
				oldInstance.setCategoryName(instanceToUpdate.getCategoryName());
				oldInstance.setRevision(instanceToUpdate.getRevision());
				oldInstance.setDescription(instanceToUpdate.getDescription());
				oldInstance.setModel(instanceToUpdate.getModel());
				oldInstance.setNameOnInvoice(instanceToUpdate.getNameOnInvoice());
				oldInstance.setManufacturer(instanceToUpdate.getManufacturer());
				oldInstance.setManufacturingLocation(instanceToUpdate.getManufacturingLocation());
				// Status is copied only when the caller asks for it. Otherwise the stored status
				// is kept.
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
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(instanceToUpdate, Material.class));
		
	}
	
	@Transactional
	private void updateBomItemRelationship(MaterialInstance instanceToUpdate, int newInstanceKey) {
		DBLog dbLog = null;
		if (log.isDebugEnabled())
			dbLog = new DBLog(null, SubSystem.System, LoggingHelper.UPDATE_BOM_ITEM_RELATIONSHIP);
		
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
		
		// Looks up the instance currently published for the same material. It is set to INVALID
		// with this user and time before the new one is published, leaving one PUBLISHED instance
		// per material from this step.
		MaterialInstance publishedInstance = materialDao.loadPublishedInstanceByMaterialKey(user.getCompanyKey(),
				instance.getMaterialKey());
		if (publishedInstance != null) {
			publishedInstance.setStatus(StatusCode.INVALID);
			publishedInstance.setLastModifiedByKey(user.getUserKey());
			publishedInstance.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
			materialDao.updateMaterialInstance(publishedInstance);
		}

		// No resource bundle is passed on, so the parent-update log lines receive a null bundle.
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
		// Two separate clock reads, so lastModifiedAt and publishedAt can differ by a few
		// milliseconds.
		instance.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
		instance.setPublishedAt(new Timestamp(System.currentTimeMillis()));
		materialDao.updateMaterialInstance(instance);
		logBuilder.append(LoggingHelper.log(user, ""));
		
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
		
		// Computed once for the version lines written for DISABLED parents.
		String newInstanceVisualKey = LoggingHelper.getInstanceVisualKey(instance.getMaterialInstanceKey());

		List<MaterialInstance> parentInstances = materialDao.loadParentInstances(lastInstanceKey);
		int hasUnpublishedParent = 0;
		int hasParent = 0;
		// Example: parents [PUBLISHED, UNPUBLISHED] with isDisable false gives the first
		// NEEDUPDATE and sets hasUnpublishedParent to 1, so the instance is set unpublished. With
		// isDisable true, both parents become NEEDUPDATE and the instance is left alone.
		for (MaterialInstance parent : parentInstances) {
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
			
			parent.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
			materialDao.updateMaterialInstance(parent);
			hasParent = 1;
		}
		// The unpublish check runs only on the non-disable path.
		if (!isDisable) {
			if (hasParent == 0 || hasUnpublishedParent == 1) {
				materialDao.updateInstanceToUnpublished(instance.getMaterialInstanceKey(), 
						user.getUserKey(), new Timestamp(System.currentTimeMillis()));
			}
		} 

		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}
	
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
			// Parents in any status other than PUBLISHED keep their status but are still saved
			// with a new timestamp.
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
		if (hasParent == 0 || hasUnpublishedParent == 1) {
			materialDao.updateInstanceToUnpublished(instance.getMaterialInstanceKey(), 
					user.getUserKey(), new Timestamp(System.currentTimeMillis()));
		} 

		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}
	

	/**
	 * Adds one condition per form field, each mapped to a column on the material (m) or instance
	 * (mi) alias. Text fields come first, then numeric and date fields, then status, keyword,
	 * category, parent material, UDA and BOM conditions. The category and UDA conditions also
	 * receive the company key.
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
		
		// Taken before the insert, so it names the instance being replaced rather than the new
		// row.
		String oldMaterialInstanceVisualKey = LoggingHelper
				.getInstanceVisualKey(instance.getMaterialInstanceKey());

		StatusCode status;
		// A replacement for a published instance always starts UNPUBLISHED. Otherwise the caller's
		// status is stored.
		if (currentIsPublished) {
			status = StatusCode.UNPUBLISHED;			
		} else {
			status = instance.getStatus();
		}
		// The creator is the given user and the creation time is now.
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
		
		instance.setLastModifiedByKey(user.getUserKey());
		instance.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));
		materialDao.updateMaterialInstance(instance);
		if (log.isDebugEnabled())
			materialDao.createLog(dbLog.toSuccess(MaterialInstance.class));
	}
}
