/*
 * Declares the server operations on material data: categories under a per-company tree root,
 * materials with revisioned instances, bill-of-material items, modification logs, search and POI
 * workbooks for batch category work. Many lookups and counts are scoped by a company key. Writes
 * on materials, instances and BOM items take the acting User, while category writes do not. It
 * extends IFServer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialModLog;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

public interface MaterialIF extends IFServer {

	MaterialCategory getCategory(int compKey);
	List<MaterialCategory> getAllCategories(int compKey);

	MaterialTreeRoot getMaterialTreeRoot(int compKey);
	
	void archiveCategories(int compKey, List<Integer> keys);
	void updateCategorySeqNos(int compKey, List<Integer> keys, List<Integer> seqNos);

	void createCategory(MaterialCategory newCat);
	/**
	 * The category and key maps are both keyed by Integer, and this is the only method declared to
	 * throw plain Exception.
	 */
	void createCategories(MaterialTreeRoot root, Map<Integer, MaterialCategory> cats,
			Map<Integer, String> keyMap) throws Exception;
	
	void createMaterials(User user, List<MaterialInstance> insts);
	
	void createMaterialInstances(User user, List<MaterialInstance> insts);
	/**
	 * When ignoreEngLock is true, the caller asks for the update to go ahead despite an
	 * engineering lock on the instance.
	 */
	void updateMaterialInstances(User user, List<MaterialInstance> insts, boolean ignoreEngLock);
	
	void publishMaterialInstances(User user, List<MaterialInstance> insts);
	
	void updateCategory(int compKey, MaterialCategory cat);
	void updateCategories(int compKey, List<MaterialCategory> cats) throws ServerException;
	
	/**
	 * The batch-create template needs no company key, while the update and manage templates take
	 * one and can throw ServerException.
	 */
	Workbook createBatchCreateCategoryTemplate(CtuResourceBundle Messages);
	Workbook createBatchUpdateCategoryTemplate(int compKey, CtuResourceBundle Messages) 
			throws ServerException;
	Workbook createBatchManageCategoryTemplate(int compKey, CtuResourceBundle Messages)
			throws ServerException;

	Material getMaterial(int compKey, int matKey);
	List<MaterialModLog> getMaterialLogs(int matKey);

	MaterialInstance getMaterialInstance(int compKey, int newKey);
	
	/**
	 * Matching by material number ignores case, and containsMaterialNoIgnoreCase applies the same
	 * rule to existence checks.
	 */
	MaterialInstance findMaterialInstanceByNoIgnoreCase(int compKey, String matNo);
	MaterialInstance findMaterialInstanceById(int compKey, String matId);
	
	List<MaterialInstance> loadMaterialInstanceByCategory(int compKey, int catKey);
	
	List<MaterialInstance> searchMaterial(int compKey, FormSetting<?> form) throws ServerException;

	void publishMaterialInstance(User user, MaterialInstance inst, int materialKey);
	
	/**
	 * @return newly created material key of new material
	 */
	int createMaterial(User user, MaterialInstance inst);
	
	void updateMaterialInstance(User user, MaterialInstance inst, boolean ignoreEngLock);

	boolean containsMaterialNoIgnoreCase(int compKey, String matNo);
	boolean containsRevisionInMaterial(int compKey, int matKey, String revision);
	
	int countMaterials(int compKey, int catKey);
	int countInstancesOfMaterial(int compKey, int matKey);
	
	MaterialInstance findMaterialInstanceByRevision(int compKey, int matKey, String revision);

	void addBomItems(User user, List<BomItem> items) throws ServerException;
	void updateBomItems(User user, List<BomItem> items) throws ServerException;
	
	void deleteMaterial(User user, MaterialInstance inst, int compKey);
	
	void disableMaterialInstance(User user, MaterialInstance inst, String remark);
	
	/**
	 * Returns keys rather than loaded objects, so callers fetch each parent separately, for
	 * example with getMaterial.
	 */
	List<Integer> findParentMaterialKeys(MaterialInstance child);
	
}
