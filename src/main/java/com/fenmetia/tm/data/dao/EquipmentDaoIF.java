/*
 * Declares the operations on equipment categories, equipment rows and rm_embs_mod_log that
 * EquipmentDao implements with one SQL statement each. Callers pass in all keys and seq_no values,
 * and reads return lists, counts or maxima.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategoryBase;

import java.util.List;

public interface EquipmentDaoIF {

    List<EquipmentCategoryBase> loadAllCategories(int companyKey);

    List<EquipmentCategoryBase> loadSubCategories(int companyKey, int parentObjKey);

    List<Equipment> loadEquipments(int companyKey, int categoryObjKey);

    void createCategory(int companyKey, int parentKey, int categoryKey, int seqNo, String name, String code, String memo,
            String isDeletedFlag, String hasSubCategoriesFlag, String hasEquipments);

    void createEquipment(int companyKey, int categoryKey, int equipmentKey, int seqNo, int ownerKey, String name, String code,
            double costPerHour, int purchasePrice, int purchaseAt, String memo, String isArchivedFlag, String unit);

    void updateCategory(int companyKey, int parentKey, int categoryKey, int seqNo, String name, String code, String memo,
            String isDeletedFlag, String hasSubCategoriesFlag, String hasEquipments);

    /**
     * This narrower overload changes only name, code and memo, and it matches on company and
     * category key together.
     */
    void updateCategory(int companyKey, int categoryKey, String name, String code, String memo); 

    void updateEquipment(int equipmentKey, int ownerKey, String name, String code, float costPerHour,
            int purchasePrice, int purchaseAt, String memo, String isArchivedFlag, String unit);

    void moveEquipment(int equipmentKey, int categoryKey, int seqNo);

    void updateCategorySeqNo(int categoryKey, int seqNo);

    void updateCategoryHasSubcategoriesFlag(int categoryKey, String hasSubCategoriesFlag);

    void updateCategoryHasEquipmentsFlag(int categoryKey, String hasEquipmentsFlag);

    /**
     * Marks the category deleted instead of removing it; its children and equipment stay
     * unchanged.
     */
    void deleteCategory(int categoryKey);

    void archiveEquipment(int equipmentKey);

    void updateEquipmentSeqNo(int equipmentKey, int seqNo);

    int countActiveCategories(int companyKey, int parentObjKey);

    /**
     * parentObjKey here is the category that holds the equipment being counted.
     */
    int countEquipments(int companyKey, int parentObjKey);

    /**
     * Returns 0 when no rows match, instead of failing.
     */
    int loadCategoryMaxSeqNoInCategory(int companyKey, int parentObjKey);

    int loadEquipmentMaxSeqNoInCategory(int companyKey, int categoryObjKey);

    List<String> loadExistedCategoryCodes(int companyKey);

    List<String> loadExistedEquipmentCodes(int companyKey);

    void createRmEmbsModLog(int companyKey, int modLogKey, int embsObjKey, int modifiedBy, String reason);

}
