/*
 * Declares the data-access contract for material categories, materials, material instances and
 * per-material modification logs. Most lookups and counts take a companyKey so results stay within
 * one company, while several category and instance operations are addressed by their own key
 * alone. Creation methods receive the new row's key from the caller and return nothing, so the key
 * must be obtained before the call.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialModLog;

import java.util.List;

public interface MaterialDaoIF {

	MaterialCategory loadCategory(int categoryKey);
	List<MaterialCategory> loadCategories(int companyKey, int parentCategoryKey);
	List<MaterialCategory> loadAllCategories(int companyKey);
	void archiveCategory(int categoryKey);
	void updateCategorySeqNo(int categoryKey, int seqNo);
	/**
	 * The categoryKey is passed in by the caller rather than produced by this method, and the
	 * category is created under companyKey with createdBy recorded alongside its name and summary.
	 */
	void createCategory(int companyKey, int categoryKey,
			int createdBy, String categoryName, String summary, int seqNo, String materialId);
	void updateCategory(int categoryKey, int lastModifiedBy, String categoryName, String summary, String materialId);
	int countCategory(int companyKey, int parentCategoryKey);
	List<MaterialModLog> loadLogs(int materialKey);
	void createLog(int materialKey, int lastModifiedBy, int action, String summary);
	Material loadMaterial(int companyKey, int materialKey);
	void createMaterial(int companyKey, int materialKey, String materialId, int categoryKey);
	MaterialInstance loadMaterialInstance(int companyKey, int materialKey);
	List<MaterialInstance> loadParentInstances(int materialInstanceKey);
	List<MaterialInstance> loadMaterialInstances(int companyKey, int materialKey);
	/**
	 * The instance gets its own caller-supplied materialInstanceKey under an existing materialKey,
	 * and carries categoryName next to categoryKey. Its many parameters, including uda0 to uda19,
	 * are positional, so two arguments of the same type can be swapped without a compile error.
	 */
	void createMaterialInstance(int companyKey, int materialInstanceKey,
			int materialKey, int status, String revision, String materialNo, String name,
			String categoryName, int categoryKey,
			String nameOnInvoice, String model, String manufacturer, String manufacturingLocation,
			String unit, float pricePerUnit, int unitPerPackage, int basicQuantity, int leadTime, int warrantyDuration,
			int maintenanceCycle,  String note, String uda0,
			String uda1, String uda2, String uda3, String uda4, String uda5,
			String uda6, String uda7, String uda8, String uda9, String uda10,
			String uda11, String uda12, String uda13, String uda14, String uda15,
			String uda16, String uda17, String uda18, String uda19);
	MaterialInstance findMaterialInstanceById(int companyKey, String materialId);
	MaterialInstance findMaterialInstanceByNoIgnoreCase(int companyKey, String materialNo);
	/**
	 * The first argument is named key here; MaterialMQDao names it companyKey and filters rows on
	 * company_key with it.
	 */
	MaterialInstance findMaterialInstanceByRevision(int key, int materialKey, String revision);
	List<MaterialInstance> findMaterialInstances(int companyKey, Literal filter);
	List<MaterialInstance> loadMaterialInstancesByCategory(int companyKey, int categoryKey);	
	void updateMaterialInstanceStatus(int companyKey, int materialInstanceKey, int status);
	int countMaterialNoIgnoreCase(int key, String materialNo);
	int countMaterialRevisionInMaterial(int materialKey, String revision);
	int countMaterials(int companyKey, int categoryKey);
	int countInstancesOfMaterial(int companyKey, int materialKey);
	int countAllMaterials(int companyKey);

	/**
	 * Unlike createMaterialInstance, this takes no companyKey and no status; the instance is
	 * picked by the first argument alone.
	 */
	void updateMaterialInstance(int key,
			int categoryKey, String categoryName, String materialNo,
			String name, String revision, String nameOnInvoice,
			String model, String manufacturer, String manufacturingLocation,
			String unit, float pricePerUnit, int unitPerPackage,
			int basicQuantity, int leadTime, int warrantyDuration,
			int maintenanceCycle, String note, String uda0,
			String uda1, String uda2, String uda3, String uda4, String uda5,
			String uda6, String uda7, String uda8, String uda9, String uda10,
			String uda11, String uda12, String uda13, String uda14, String uda15,
			String uda16, String uda17, String uda18, String uda19);
	void publishMaterialInstance(int companyKey, int key, int publishedBy,
			String publishedDesc, String revision);
	void updateIsCurrentFlag(int companyKey, int basedOn, String isCurrentFlag);
	void clearUda(int key, Literal filter);
	void deleteMaterialInstance(int companyKey, int materialInstanceKey);
}
