/*
 * Runs the SQL for equipment categories, equipment rows and rm_embs_mod_log entries, one
 * named-parameter statement per method on the template that DaoBase provides. Categories form a
 * tree through parent_obj_key, and equipment rows belong to a category through category_obj_key.
 * Callers supply every object key and seq_no, so this class never allocates keys or renumbers
 * positions. Categories are soft-deleted and equipment archived by flag, and a category's two
 * has_* flags change only when a caller writes them. Writes ignore the row count update returns,
 * so a key that matches no row passes silently.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a bean in its own right and also extended by EquipmentMQDao and EquipmentOQDao,
 * which only call setDbType; this class itself never calls it.
 */
@Repository
public class EquipmentDao extends DaoBase implements EquipmentDaoIF {

    /**
     * Returns every non-deleted category of the company at all depths as one flat list; a caller
     * rebuilds the tree from parent_obj_key on each row. Spring's query gives an empty list, not
     * null, when nothing matches.
     */
    @Override
    public List<EquipmentCategoryBase> loadAllCategories(int companyKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     category_obj_key, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     name, \n");
        _sql.append("     code, \n");
        _sql.append("     memo, \n");
        _sql.append("     is_deleted_flag, \n");
        // The alias sets the label the mapper receives for this column, while the other columns
        // keep their table names.
        _sql.append("     has_subcategories_flag AS hasSubCategoriesFlag, \n");
        _sql.append("     has_equipments_flag \n");
        _sql.append(" FROM equip_category \n");
        _sql.append("  WHERE company_key = :companyKey \n");
        // Only rows holding exactly 'N' come back: deleteCategory writes 'Y', and any other flag
        // value is excluded as well.
        _sql.append("    AND is_deleted_flag = 'N' \n");
        // Sorting by category_obj_key after seq_no fixes the order of ties: seq 1 with key 20 and
        // seq 1 with key 10 give key 10 first.
        _sql.append("  ORDER BY seq_no, category_obj_key ASC");
       
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                BeanPropertyRowMapper.newInstance(EquipmentCategoryBase.class));
    }

    /**
     * Uses the same columns and order as loadAllCategories but returns only the direct children of
     * parentObjKey, one level deep, with deleted children left out.
     */
    @Override
    public List<EquipmentCategoryBase> loadSubCategories(int companyKey, int parentObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     category_obj_key, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     name, \n");
        _sql.append("     code, \n");
        _sql.append("     memo, \n");
        _sql.append("     is_deleted_flag, \n");
        _sql.append("     has_subcategories_flag  AS hasSubCategoriesFlag, \n");
        _sql.append("     has_equipments_flag \n");
        _sql.append(" FROM equip_category \n");
        _sql.append("   WHERE company_key = :companyKey \n");
        _sql.append("     AND parent_obj_key = :parentObjKey \n");
        _sql.append("     AND is_deleted_flag = 'N' \n");
        _sql.append("   ORDER BY seq_no, category_obj_key ASC");
       
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                BeanPropertyRowMapper.newInstance(EquipmentCategoryBase.class));
    }

    /**
     * Lists the equipment in one category, joining in the category code and name and the owner's
     * user id and name. Both joins are LEFT, so a row whose owner_key or category matches nothing
     * still comes back, with the joined columns null. There is no is_archived_flag filter, so
     * archived equipment is included.
     */
    @Override
    public List<Equipment> loadEquipments(int companyKey, int categoryObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT e.company_key, \n");
        _sql.append("     e.category_obj_key, \n");
        _sql.append("     c.code AS categoryId, \n");
        _sql.append("     c.name AS categoryName, \n");
        _sql.append("     e.equipment_obj_key, \n");
        _sql.append("     e.seq_no, \n");
        _sql.append("     e.name, \n");
        // Aliases such as Id, owner_id, purchased_at and categoryId set the labels the Equipment
        // mapping sees, so renaming one changes which label it gets.
        _sql.append("     e.code AS Id, \n");
        _sql.append("     e.owner_key, \n");
        _sql.append("     u.user_id AS owner_id, \n");
        _sql.append("     u.user_name AS owner_name, \n");
        _sql.append("     e.cost_per_hour, \n");
        _sql.append("     e.purchase_price, \n");
        _sql.append("     e.purchase_at AS purchased_at, \n");
        _sql.append("     e.memo, \n");
        _sql.append("     e.is_archived_flag, \n");
        _sql.append("     e.unit \n");
        _sql.append(" FROM equipment e \n");
        _sql.append(" LEFT JOIN tm_user u ON (u.user_key = e.owner_key) \n");
        _sql.append(" LEFT JOIN equip_category c ON (e.category_obj_key = c.category_obj_key) \n");
        _sql.append("   WHERE e.company_key = :companyKey \n");
        _sql.append("     AND e.category_obj_key = :categoryObjKey \n");
        _sql.append("   ORDER BY e.seq_no, e.equipment_obj_key ASC");
       
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("categoryObjKey", categoryObjKey),
                BeanPropertyRowMapper.newInstance(Equipment.class));
    }

    /**
     * Inserts one category row with every column taken from the arguments. categoryKey is not
     * generated here, so the caller must supply it. The parent's has_subcategories_flag is not
     * changed; that takes a separate updateCategoryHasSubcategoriesFlag call.
     */
    @Override
    public void createCategory(int companyKey, int parentKey, int categoryKey, int seqNo, String name, String code, String memo,
            String isDeletedFlag, String hasSubCategoriesFlag, String hasEquipments) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO equip_category (\n");
        _sql.append("     company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     category_obj_key, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     name, \n");
        _sql.append("     code, \n");
        _sql.append("     memo, \n");
        _sql.append("     is_deleted_flag, \n");
        _sql.append("     has_subcategories_flag, \n");
        _sql.append("     has_equipments_flag) \n");
        _sql.append(" VALUES( \n");        
        _sql.append("     :companyKey, \n");
        _sql.append("     :parentKey, \n");
        _sql.append("     :categoryKey, \n");
        _sql.append("     :seqNo, \n");
        _sql.append("     :name, \n");
        _sql.append("     :code, \n");
        _sql.append("     :memo, \n");
        _sql.append("     :isDeletedFlag, \n");
        _sql.append("     :hasSubCategoriesFlag, \n");
        _sql.append("     :hasEquipments \n");
        _sql.append(" )");

        // Each name must match its :placeholder exactly; note that hasEquipments is bound to
        // has_equipments_flag.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("parentKey", parentKey)
                .addValue("categoryKey", categoryKey)
                .addValue("seqNo", seqNo)
                .addValue("name", name)
                .addValue("code", code)
                .addValue("memo", memo)
                .addValue("isDeletedFlag", isDeletedFlag)
                .addValue("hasSubCategoriesFlag", hasSubCategoriesFlag)
                .addValue("hasEquipments", hasEquipments);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);        
    }

    /**
     * Inserts one equipment row, with equipmentKey and seqNo supplied by the caller. The
     * category's has_equipments_flag is not touched; updateCategoryHasEquipmentsFlag sets it
     * separately.
     */
    @Override
    public void createEquipment(int companyKey, int categoryKey, int equipmentKey, int seqNo, int ownerKey, String name, String code,
            double costPerHour, int purchasePrice, int purchaseAt, String memo, String isArchivedFlag, String unit) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO equipment (\n");
        _sql.append("     company_key, \n");
        _sql.append("     category_obj_key, \n");
        _sql.append("     equipment_obj_key, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     owner_key, \n");
        _sql.append("     name, \n");
        _sql.append("     code, \n");
        _sql.append("     cost_per_hour, \n");
        _sql.append("     purchase_price, \n");
        _sql.append("     purchase_at, \n");
        _sql.append("     memo, \n");
        _sql.append("     is_archived_flag, \n");
        _sql.append("     unit) \n");
        _sql.append(" VALUES( \n");
        _sql.append("      :companyKey, \n");
        _sql.append("      :categoryKey, \n");
        _sql.append("      :equipmentKey, \n");
        _sql.append("      :seqNo, \n");
        _sql.append("      :ownerKey, \n");
        _sql.append("      :name, \n");
        _sql.append("      :code, \n");
        _sql.append("      :costPerHour, \n");
        _sql.append("      :purchasePrice, \n");
        _sql.append("      :purchaseAt, \n");
        _sql.append("      :memo, \n");
        _sql.append("      :isArchivedFlag, \n");
        _sql.append("      :unit \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey) 
                .addValue("categoryKey", categoryKey)
                .addValue("equipmentKey", equipmentKey)
                .addValue("seqNo", seqNo)
                .addValue("ownerKey", ownerKey)
                .addValue("name", name)
                .addValue("code", code)
                .addValue("costPerHour", costPerHour)
                .addValue("purchasePrice", purchasePrice)
                .addValue("purchaseAt", purchaseAt)
                .addValue("memo", memo)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("unit", unit);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);        
    }

    /**
     * Rewrites every category column except category_obj_key, including company_key and
     * parent_obj_key. The row is matched by category_obj_key alone, so companyKey is written, not
     * used to match.
     */
    @Override
    public void updateCategory(int companyKey, int parentKey, int categoryKey, int seqNo, String name, String code, String memo,
            String isDeletedFlag, String hasSubCategoriesFlag, String hasEquipments) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equip_category SET \n");
        _sql.append("     company_key = :companyKey, \n");
        _sql.append("     parent_obj_key = :parentKey, \n");
        _sql.append("     seq_no = :seqNo, \n");
        _sql.append("     name = :name, \n");
        _sql.append("     code = :code, \n");
        _sql.append("     memo = :memo, \n");
        _sql.append("     is_deleted_flag = :isDeletedFlag, \n");
        _sql.append("     has_subcategories_flag = :hasSubCategoriesFlag, \n");
        _sql.append("     has_equipments_flag = :hasEquipments \n");
        _sql.append(" WHERE category_obj_key = :categoryKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("parentKey", parentKey)
                .addValue("categoryKey", categoryKey)
                .addValue("seqNo", seqNo)
                .addValue("name", name)
                .addValue("code", code)
                .addValue("memo", memo)
                .addValue("isDeletedFlag", isDeletedFlag)
                .addValue("hasSubCategoriesFlag", hasSubCategoriesFlag)
                .addValue("hasEquipments", hasEquipments) ;
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params); 
    }

    /**
     * Changes only name, code and memo. Unlike the ten-argument overload, the row must match both
     * companyKey and categoryKey, so a key belonging to another company updates nothing.
     */
    @Override
    public void updateCategory(int companyKey, int categoryKey, String name, String code, String memo) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equip_category SET \n");
        _sql.append("     name = :name, \n");
        _sql.append("     code = :code, \n");
        _sql.append("     memo = :memo \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("   AND category_obj_key = :categoryKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("categoryKey", categoryKey) 
                .addValue("name", name)
                .addValue("code", code)
                .addValue("memo", memo);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params); 
    }

    /**
     * Overwrites owner, name, code, cost, purchase data, memo, archive flag and unit for the row
     * matched by equipmentKey alone. category_obj_key, seq_no and company_key are left as they
     * are; moveEquipment changes the first two.
     */
    @Override
    public void updateEquipment(int equipmentKey, int ownerKey, String name, String code, float costPerHour,
            int purchasePrice, int purchaseAt, String memo, String isArchivedFlag, String unit) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equipment SET \n");
        _sql.append("     owner_key = :ownerKey, \n");
        _sql.append("     name = :name, \n");
        _sql.append("     code = :code, \n");
        _sql.append("     cost_per_hour = :costPerHour, \n");
        _sql.append("     purchase_price = :purchasePrice, \n");
        _sql.append("     purchase_at = :purchaseAt, \n");
        _sql.append("     memo = :memo, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag, \n");
        _sql.append("     unit = :unit \n");
        _sql.append(" WHERE equipment_obj_key = :equipmentKey");

        SqlParameterSource params = new MapSqlParameterSource("equipmentKey", equipmentKey)
                .addValue("ownerKey", ownerKey)
                .addValue("name", name)
                .addValue("code", code)
                .addValue("costPerHour", costPerHour)
                .addValue("purchasePrice", purchasePrice)
                .addValue("purchaseAt", purchaseAt)
                .addValue("memo", memo)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("unit", unit);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params); 
    }

    /**
     * Sets the new category and seq_no in one UPDATE, so the row never sits in the new category
     * with its old position. No other equipment in either category is renumbered, and neither
     * category's has_equipments_flag changes.
     */
    @Override
    public void moveEquipment(int equipmentKey, int categoryKey, int seqNo) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equipment SET \n");
        _sql.append("     seq_no = :seqNo, \n");
        _sql.append("     category_obj_key = :categoryKey \n");
        _sql.append("   WHERE equipment_obj_key = :equipmentKey");

        SqlParameterSource params = new MapSqlParameterSource("equipmentKey", equipmentKey) 
                .addValue("categoryKey", categoryKey)
                .addValue("seqNo", seqNo);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);  
    }

    /**
     * Sets seq_no on one category only. No sibling is shifted, so a reorder needs one call for
     * each category that moves.
     */
    @Override
    public void updateCategorySeqNo(int categoryKey, int seqNo) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equip_category SET \n");
        _sql.append("     seq_no = :seqNo \n");
        _sql.append(" WHERE category_obj_key = :categoryKey");

        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("categoryKey", categoryKey).addValue("seqNo", seqNo));
    }

    /**
     * Stores the flag string exactly as given. Nothing here checks the value or derives it from
     * countActiveCategories.
     */
    @Override
    public void updateCategoryHasSubcategoriesFlag(int categoryKey, String hasSubCategoriesFlag) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equip_category SET \n");
        _sql.append("     has_subcategories_flag = :hasSubCategoriesFlag \n");
        _sql.append("    WHERE category_obj_key = :categoryKey");

        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("categoryKey", categoryKey)
                        .addValue("hasSubCategoriesFlag", hasSubCategoriesFlag));
    }

    /**
     * Stores the flag string exactly as given. Nothing here derives it from countEquipments.
     */
    @Override
    public void updateCategoryHasEquipmentsFlag(int categoryKey, String hasEquipmentsFlag) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equip_category SET \n");
        _sql.append("     has_equipments_flag = :hasEquipmentsFlag \n");
        _sql.append("   WHERE category_obj_key = :categoryKey");

        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("categoryKey", categoryKey).addValue("hasEquipmentsFlag", hasEquipmentsFlag));
    }

    /**
     * Soft-deletes by setting is_deleted_flag to 'Y', after which the load queries and
     * countActiveCategories skip the row. Its subcategories and equipment are not touched, and
     * loadCategoryMaxSeqNoInCategory and loadExistedCategoryCodes still see it.
     */
    @Override
    public void deleteCategory(int categoryKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equip_category SET \n");
        _sql.append("     is_deleted_flag = 'Y' \n");
        _sql.append("   WHERE category_obj_key = :categoryKey");

        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("categoryKey", categoryKey));
    }

    /**
     * Archives by flag only. loadEquipments, countEquipments and the equipment max-seq and code
     * queries do not test is_archived_flag, so the row still shows up in each of them.
     */
    @Override
    public void archiveEquipment(int equipmentKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equipment SET \n");
        _sql.append("     is_archived_flag = 'Y' \n");
        _sql.append("   WHERE equipment_obj_key = :equipmentKey");

        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("equipmentKey", equipmentKey));
    }

    /**
     * Sets seq_no on one equipment row without moving it to another category or shifting its
     * neighbours.
     */
    @Override
    public void updateEquipmentSeqNo(int equipmentKey, int seqNo) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE equipment SET \n");
        _sql.append("     seq_no = :seqNo \n");
        _sql.append("   WHERE equipment_obj_key = :equipmentKey");

        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("equipmentKey", equipmentKey).addValue("seqNo", seqNo));
    }

    /**
     * Counts the non-deleted direct children of parentObjKey. COUNT(*) always returns exactly one
     * row, as queryForObject requires, so a parent with no children gives 0.
     */
    @Override
    public int countActiveCategories(int companyKey, int parentObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM equip_category \n");
        _sql.append("   WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("   AND company_key = :companyKey \n");
        _sql.append("   AND is_deleted_flag = 'N'");

        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                Integer.class);
    }

    /**
     * Counts the equipment in a category; here parentObjKey is compared with category_obj_key.
     * Archived rows are counted as well.
     */
    @Override
    public int countEquipments(int companyKey, int parentObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM equipment \n");
        _sql.append("     WHERE category_obj_key = :parentObjKey \n");
        _sql.append("     AND company_key = :companyKey");

        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                Integer.class);
    }

    /**
     * Returns the highest seq_no among the children of parentObjKey, deleted ones included,
     * because is_deleted_flag is not tested. MAX gives NULL when no rows match, and COALESCE turns
     * that into 0. Without it, queryForObject would return null, and unboxing that to the int
     * return would throw. Example: children with seq_no 1, 4 and 2 give 4; no children give 0.
     */
    @Override
    public int loadCategoryMaxSeqNoInCategory(int companyKey, int parentObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COALESCE(MAX(seq_no), 0) FROM equip_category \n");
        _sql.append("   WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("   AND company_key = :companyKey");

        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                Integer.class);
    }

    /**
     * Works like the category version, but for the equipment in categoryObjKey, archived rows
     * included: seq_no 3 and 7 give 7, and an empty category gives 0.
     */
    @Override
    public int loadEquipmentMaxSeqNoInCategory(int companyKey, int categoryObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COALESCE(MAX(seq_no), 0) FROM equipment \n");
        _sql.append("   WHERE category_obj_key = :categoryObjKey \n");
        _sql.append("   AND company_key = :companyKey");

        return this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("categoryObjKey", categoryObjKey),
                Integer.class);
    }

    /**
     * Returns the code of every category in the company, deleted ones too. There is no DISTINCT
     * and no ORDER BY, so repeated codes are kept and the order is whatever the database returns.
     */
    @Override
    public List<String> loadExistedCategoryCodes(int companyKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT code FROM equip_category WHERE company_key = :companyKey");

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey), String.class);
    }

    /**
     * Works like loadExistedCategoryCodes, but for equipment codes, with archived rows included.
     */
    @Override
    public List<String> loadExistedEquipmentCodes(int companyKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT code FROM equipment WHERE company_key = :companyKey");

        return this.getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey), String.class);
    }

    /**
     * Writes one rm_embs_mod_log row with a caller-supplied modLogKey. It runs as its own
     * statement, separate from the category and equipment writes in this class.
     */
    @Override
    public void createRmEmbsModLog(int companyKey, int modLogKey, int embsObjKey, int modifiedBy,
            String reason) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO rm_embs_mod_log( \n");
        _sql.append("     company_key, \n");
        _sql.append("     mod_log_key, \n");
        _sql.append("     embs_obj_key, \n");
        _sql.append("     modified_by, \n");
        _sql.append("     reason \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :modLogKey, \n");
        _sql.append("     :embsObjKey, \n");
        _sql.append("     :modifiedBy, \n");
        _sql.append("     :reason \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("modLogKey", modLogKey)
                .addValue("embsObjKey", embsObjKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("modifiedBy", modifiedBy)
                .addValue("reason", reason);
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);        
    }

}
