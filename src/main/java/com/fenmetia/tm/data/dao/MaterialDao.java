/*
 * Reads and writes material categories, materials, their per-revision instances and modification
 * logs in a relational database through Spring's named-parameter JDBC template. Each method builds
 * one SQL statement as text, binds its arguments by name through a MapSqlParameterSource and runs
 * it once, keeping no state between calls. Instance reads join material_instance to material, so
 * each returned row carries the parent's material_id and created_by, and an instance without its
 * material row is invisible to them. Writes return nothing, and single-row reads rely on
 * queryForObject, which throws when zero or several rows match.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialModLog;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MaterialCategoryRowMapper;
import com.fenmetia.tm.data.dao.mapper.MaterialInstanceMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean with no fields; every method gets its template from DaoBase and issues
 * exactly one statement. Each appended SQL fragment begins with a space or ends with a newline,
 * which keeps the joined pieces from running together, so new fragments must follow the same
 * habit. The instance reads repeat an identical select list feeding the same
 * MaterialInstanceMapper, so a column added to one of them belongs in each.
 */
@Repository
public class MaterialDao extends DaoBase implements MaterialDaoIF {

    /**
     * Looks a category up by key alone, with no company or is_deleted_flag filter, so a category
     * archived by archiveCategory is still returned here. queryForObject throws
     * EmptyResultDataAccessException when the key doesn't exist and
     * IncorrectResultSizeDataAccessException when more than one row matches, so a caller that
     * expects a possibly missing category has to catch it.
     */
    @Override
    public MaterialCategory loadCategory(int categoryKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     name, \n");
        _sql.append("     note, \n");
        _sql.append("     is_deleted_flag, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     category_id \n");
        _sql.append(" FROM material_category WHERE category_key = :categoryKey");


        // The row is turned into a MaterialCategory by MaterialCategoryRowMapper; the column list
        // above is what that mapper receives.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("categoryKey", categoryKey), new MaterialCategoryRowMapper());
    }

    /**
     * Returns the live children of one parent within a company, sorted by seq_no; an unknown
     * parent or one without live children gives an empty list rather than an exception. Rows with
     * equal seq_no come back in no defined order. The filter matches countCategory exactly, so
     * that count equals the size of this list.
     */
    @Override
    public List<MaterialCategory> loadCategories(int companyKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     name, \n");
        _sql.append("     note, \n");
        _sql.append("     is_deleted_flag, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     category_id \n");
        _sql.append(" FROM material_category WHERE company_key = :companyKey \n");
        _sql.append(" AND parent_obj_key = :parentObjKey \n");
        // Only rows holding exactly 'N' count as live; archiveCategory sets 'Y', and a row whose
        // flag is null or any other value is also left out, because it fails the equality test.
        _sql.append(" AND is_deleted_flag = 'N' \n");
        _sql.append(" ORDER BY seq_no");

        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                new MaterialCategoryRowMapper()
        );
    }

    /**
     * Same live-row filter as loadCategories but without the parent condition, so categories from
     * every level come back in one flat list ordered only by seq_no. Children of different parents
     * interleave: two roots with seq 1 and 2 and a child of each with seq 1 and 2 come out as 1,
     * 1, 2, 2, and a caller must rebuild the tree from parent_obj_key.
     */
    @Override
    public List<MaterialCategory> loadAllCategories(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     name, \n");
        _sql.append("     note, \n");
        _sql.append("     is_deleted_flag, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     category_id \n");
        _sql.append(" FROM material_category WHERE company_key = :companyKey \n");
        _sql.append(" AND is_deleted_flag = 'N' \n");
        _sql.append(" ORDER BY seq_no");

        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                new MaterialCategoryRowMapper()
        );
    }

    /**
     * Soft delete: flips the flag to 'Y', so loadCategories, loadAllCategories and countCategory
     * stop seeing the category while loadCategory still finds it. The match is on category key
     * alone. Child categories and material instances whose category_key points here are not
     * touched and keep referring to it. Repeating the call, or passing an unknown key, changes
     * nothing and raises no error, because the row count returned by update is discarded.
     */
    @Override
    public void archiveCategory(int categoryKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_category \n");
        _sql.append(" SET is_deleted_flag = 'Y' \n");
        _sql.append(" WHERE category_key = :categoryKey");

        SqlParameterSource param = new MapSqlParameterSource("categoryKey", categoryKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), param);

    }

    /**
     * Writes one category's position without shifting its siblings, so reordering takes one call
     * per moved row. Swapping A at 1 and B at 2 means setting A to 2 and B to 1; after only the
     * first call both hold 2. The row is matched by key alone, with no company condition.
     */
    @Override
    public void updateCategorySeqNo(int categoryKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_category \n");
        _sql.append(" SET seq_no = :seqNo \n");
        _sql.append(" WHERE category_key = :categoryKey");

        SqlParameterSource params = new MapSqlParameterSource("categoryKey", categoryKey)
                .addValue("seqNo", seqNo);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The caller supplies categoryKey; nothing is generated or returned. is_deleted_flag is not in
     * the insert list, so it holds whatever the table gives it on insert, and the new category
     * appears in loadCategories and countCategory only if that stored value is 'N'.
     */
    @Override
    public void createCategory(int companyKey, int categoryKey, int parentObjKey, String name, String note, int seqNo, String categoryId) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO material_category ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     name, \n");
        _sql.append("     note, \n");
        _sql.append("     seq_no, \n");
        _sql.append("     category_id ) \n");
        _sql.append(" VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :categoryKey, \n");
        _sql.append("     :parentObjKey, \n");
        _sql.append("     :name, \n");
        _sql.append("     :note, \n");
        _sql.append("     :seqNo, \n");
        _sql.append("     :categoryId )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("categoryKey", categoryKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("name", name)
                .addValue("note", note)
                .addValue("seqNo", seqNo)
                .addValue("categoryId", categoryId);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites name, note and category_id of one category; parent_obj_key, seq_no and
     * is_deleted_flag stay as they are. company_key is part of the match, so a category key
     * belonging to another company updates nothing. A null note or categoryId is written as null.
     */
    @Override
    public void updateCategory(int companyKey, int categoryKey, String name, String note, String categoryId) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_category SET \n");
        _sql.append("        name = :name, \n");
        _sql.append("        note = :note, \n");
        _sql.append("        category_id = :categoryId \n");
        _sql.append("    WHERE company_key = :companyKey AND category_key = :categoryKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("categoryKey", categoryKey)
                .addValue("name", name)
                .addValue("note", note)
                .addValue("categoryId", categoryId);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Counts the live children of a parent with the same filter as loadCategories. COUNT(*) yields
     * exactly one row even when nothing matches, so queryForObject returns 0 instead of throwing,
     * and the Integer result is unboxed to int.
     */
    @Override
    public int countCategory(int companyKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM material_category \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append(" AND company_key = :companyKey \n");
        _sql.append(" AND is_deleted_flag = 'N'");


        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                Integer.class
        );
    }

    /**
     * Returns the change history of one material, newest first by modified_at. The comma join with
     * tm_user behaves as an inner join on modified_by, so a log entry whose modifier has no
     * tm_user row is left out of the result. There is no company condition; the material key alone
     * selects the logs.
     */
    @Override
    public List<MaterialModLog> loadLogs(int materialKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     m.mod_log_key, \n");
        _sql.append("     m.material_key, \n");
        _sql.append("     m.modified_at, \n");
        _sql.append("     m.modified_by, \n");
        // The user columns are renamed so the joined user fields arrive under names of their own
        // beside the log's own columns.
        _sql.append("     u.user_id AS id_of_modifier, \n");
        _sql.append("     u.user_name AS name_of_modifier, \n");
        _sql.append("     m.reason \n");
        _sql.append(" FROM material_mod_log m, tm_user u WHERE material_key = :materialKey \n");
        _sql.append(" AND u.user_key = m.modified_by \n");
        _sql.append(" ORDER BY modified_at DESC");


        // Each row is handed to a mapper built for the MaterialModLog class; an empty history
        // yields an empty list.
        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("materialKey", materialKey),
                BeanPropertyRowMapper.newInstance(MaterialModLog.class)
        );
    }

    /**
     * Adds one history entry with a key chosen by the caller. modified_at is not in the insert
     * list, so the value loadLogs later sorts on is whatever the table fills in on insert.
     * modifiedBy must equal a tm_user.user_key for the entry to show up in loadLogs, because of
     * that method's join.
     */
    @Override
    public void createLog(int modLogKey, int materialKey, int modifiedBy, String reason) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO material_mod_log ( \n");
        _sql.append("     mod_log_key, \n");
        _sql.append("     material_key, \n");
        _sql.append("     modified_by, \n");
        _sql.append("     reason) \n");
        _sql.append(" VALUES ( \n");
        _sql.append("     :modLogKey, \n");
        _sql.append("     :materialKey, \n");
        _sql.append("     :modifiedBy, \n");
        _sql.append("     :reason)");

        SqlParameterSource params = new MapSqlParameterSource("modLogKey", modLogKey)
                .addValue("materialKey", materialKey)
                .addValue("modifiedBy", modifiedBy)
                .addValue("reason", reason);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Loads only the material header row, matched by company and key, and none of its instance
     * fields. A missing row makes queryForObject throw EmptyResultDataAccessException.
     */
    @Override
    public Material loadMaterial(int companyKey, int materialKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     company_key, \n");
        _sql.append("     material_key, \n");
        _sql.append("     material_id, \n");
        _sql.append("     created_by \n");
        _sql.append(" FROM material \n");
        _sql.append(" WHERE  company_key = :companyKey \n");
        _sql.append(" AND material_key = :materialKey");


        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialKey", materialKey),
                BeanPropertyRowMapper.newInstance(Material.class)
        );
    }

    /**
     * Inserts the header row that instances hang off, using the caller's key. Every instance read
     * inner-joins material on material_key, so this row must exist before instances created with
     * createMaterialInstance can be read back. materialId is stored as given, and
     * findMaterialInstanceById later compares against it exactly.
     */
    @Override
    public void createMaterial(int companyKey, int materialKey, String materialId, int createdBy) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO material ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     material_key, \n");
        _sql.append("     material_id, \n");
        _sql.append("     created_by \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :materialKey, \n");
        _sql.append("     :materialId, \n");
        _sql.append("     :createdBy \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("materialKey", materialKey)
                .addValue("materialId", materialId)
                .addValue("createdBy", createdBy);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }



    /**
     * Fetches one instance by key within a company whatever its status or is_current_flag, so
     * status 4 rows and superseded revisions are returned too. It throws
     * EmptyResultDataAccessException when the key is unknown, or when the instance's material row
     * is missing, because of the inner join.
     */
    @Override
    public MaterialInstance loadMaterialInstance(int companyKey, int materialInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.company_key = :companyKey \n");
        _sql.append(" AND mi.material_instance_key = :materialInstanceKey");


        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialInstanceKey", materialInstanceKey),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Finds the instances whose bom_item rows list the given instance as a subitem, keeping only
     * rows flagged current and ordering them newest-modified first. The IN subquery collapses
     * duplicates: a parent naming the subitem on three bom_item rows is returned once. There is no
     * company or status condition, so a current parent with status 4 is still included.
     */
    @Override
    public List<MaterialInstance> loadParentInstances(int subitemInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.material_instance_key IN ( \n");
        _sql.append(" SELECT material_instance_key FROM bom_item \n");
        _sql.append(" WHERE subitem_instance_key = :subitemInstanceKey) \n");
        _sql.append(" AND mi.is_current_flag = 'Y' \n");
        _sql.append(" ORDER BY mi.last_modified_at DESC");




        // An instance used by no bom_item row, or used only by non-current parents, yields an
        // empty list.
        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("subitemInstanceKey", subitemInstanceKey),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Lists every revision of a material except status 4, current or not, newest modification
     * first. updateMaterialInstanceStatus, updateMaterialInstance and publishMaterialInstance all
     * set last_modified_at, so any of them moves the touched revision to the top of this list.
     */
    @Override
    public List<MaterialInstance> loadMaterialInstances(int companyKey, int materialKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.company_key = :companyKey \n");
        _sql.append(" AND mi.material_key = :materialKey \n");
        // A row whose status is null fails the <> comparison as well, because comparing null
        // yields unknown, so such rows are dropped along with status 4.
        _sql.append(" AND status <> 4 \n");
        _sql.append(" ORDER BY mi.last_modified_at DESC");


        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialKey", materialKey),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Inserts one revision row under a key supplied by the caller. published_at, published_by,
     * published_desc, last_modified_at and is_current_flag are not in the insert list, so they
     * take the table's values on insert. Reads filtered on is_current_flag = 'Y' see the row only
     * once that column holds 'Y', which updateIsCurrentFlag can set.
     */
    @Override
    public void createMaterialInstance(int companyKey, int materialInstanceKey, int materialKey, int categoryKey,
                                       String categoryName, String materialNo, String name, String revision, int status,
                                       String nameOnInvoice, String model, String manufacturer, String manufacturingLocation,
                                       String unit, float pricePerUnit, int unitPerPackage, int basicQuantity, int leadTime,
                                       int warrantyDuration, int maintenanceCycle, String note, String uda0, String uda1,
                                       String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8,
                                       String uda9, String uda10, String uda11, String uda12, String uda13, String uda14,
                                       String uda15, String uda16, String uda17, String uda18, String uda19) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO material_instance ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     material_instance_key, \n");
        _sql.append("     material_key, \n");
        _sql.append("     category_key, \n");
        _sql.append("     category_name, \n");
        _sql.append("     material_no, \n");
        _sql.append("     name, \n");
        _sql.append("     revision, \n");
        _sql.append("     status, \n");
        _sql.append("     name_on_invoice, \n");
        _sql.append("     model, \n");
        _sql.append("     manufacturer, \n");
        _sql.append("     manufacturing_location, \n");
        _sql.append("     unit, \n");
        _sql.append("     price_per_unit, \n");
        _sql.append("     unit_per_package, \n");
        _sql.append("     basic_quantity, \n");
        _sql.append("     lead_time, \n");
        _sql.append("     warranty_duration, \n");
        _sql.append("     maintenance_cycle, \n");
        _sql.append("     note, \n");
        _sql.append("     uda0, \n");
        _sql.append("     uda1, \n");
        _sql.append("     uda2, \n");
        _sql.append("     uda3, \n");
        _sql.append("     uda4, \n");
        _sql.append("     uda5, \n");
        _sql.append("     uda6, \n");
        _sql.append("     uda7, \n");
        _sql.append("     uda8, \n");
        _sql.append("     uda9, \n");
        _sql.append("     uda10, \n");
        _sql.append("     uda11, \n");
        _sql.append("     uda12, \n");
        _sql.append("     uda13, \n");
        _sql.append("     uda14, \n");
        _sql.append("     uda15, \n");
        _sql.append("     uda16, \n");
        _sql.append("     uda17, \n");
        _sql.append("     uda18, \n");
        _sql.append("     uda19 \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :materialInstanceKey, \n");
        _sql.append("     :materialKey, \n");
        _sql.append("     :categoryKey, \n");
        _sql.append("     :categoryName, \n");
        _sql.append("     :materialNo, \n");
        _sql.append("     :name, \n");
        _sql.append("     :revision, \n");
        _sql.append("     :status, \n");
        _sql.append("     :nameOnInvoice, \n");
        _sql.append("     :model, \n");
        _sql.append("     :manufacturer, \n");
        _sql.append("     :manufacturingLocation, \n");
        _sql.append("     :unit, \n");
        _sql.append("     :pricePerUnit, \n");
        _sql.append("     :unitPerPackage, \n");
        _sql.append("     :basicQuantity, \n");
        _sql.append("     :leadTime, \n");
        _sql.append("     :warrantyDuration, \n");
        _sql.append("     :maintenanceCycle, \n");
        _sql.append("     :note, \n");
        _sql.append("     :uda0, \n");
        _sql.append("     :uda1, \n");
        _sql.append("     :uda2, \n");
        _sql.append("     :uda3, \n");
        _sql.append("     :uda4, \n");
        _sql.append("     :uda5, \n");
        _sql.append("     :uda6, \n");
        _sql.append("     :uda7, \n");
        _sql.append("     :uda8, \n");
        _sql.append("     :uda9, \n");
        _sql.append("     :uda10, \n");
        _sql.append("     :uda11, \n");
        _sql.append("     :uda12, \n");
        _sql.append("     :uda13, \n");
        _sql.append("     :uda14, \n");
        _sql.append("     :uda15, \n");
        _sql.append("     :uda16, \n");
        _sql.append("     :uda17, \n");
        _sql.append("     :uda18, \n");
        _sql.append("     :uda19 \n");
        _sql.append(" )");

        // pricePerUnit is bound as a Java float, which keeps about seven significant digits:
        // 1234567.89f is held as 1234567.875 before it reaches the database.
        SqlParameterSource  params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("materialInstanceKey", materialInstanceKey)
                .addValue("materialKey", materialKey)
                .addValue("categoryKey", categoryKey)
                .addValue("categoryName", categoryName)
                .addValue("materialNo", materialNo)
                .addValue("name", name)
                .addValue("revision", revision)
                .addValue("status", status)
                .addValue("nameOnInvoice", nameOnInvoice)
                .addValue("model", model)
                .addValue("manufacturer", manufacturer)
                .addValue("manufacturingLocation", manufacturingLocation)
                .addValue("unit", unit)
                .addValue("pricePerUnit", pricePerUnit)
                .addValue("unitPerPackage", unitPerPackage)
                .addValue("basicQuantity", basicQuantity)
                .addValue("leadTime", leadTime)
                .addValue("warrantyDuration", warrantyDuration)
                .addValue("maintenanceCycle", maintenanceCycle)
                .addValue("note", note)
                .addValue("uda0", uda0)
                .addValue("uda1", uda1)
                .addValue("uda2", uda2)
                .addValue("uda3", uda3)
                .addValue("uda4", uda4)
                .addValue("uda5", uda5)
                .addValue("uda6", uda6)
                .addValue("uda7", uda7)
                .addValue("uda8", uda8)
                .addValue("uda9", uda9)
                .addValue("uda10", uda10)
                .addValue("uda11", uda11)
                .addValue("uda12", uda12)
                .addValue("uda13", uda13)
                .addValue("uda14", uda14)
                .addValue("uda15", uda15)
                .addValue("uda16", uda16)
                .addValue("uda17", uda17)
                .addValue("uda18", uda18)
                .addValue("uda19", uda19);

        // Names and placeholders above must stay in step; a placeholder without a matching
        // addValue makes the template throw before anything is executed.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Resolves a material's business id to its current, non-status-4 revision. The query starts
     * from material because material_id lives there. If no revision qualifies, queryForObject
     * throws EmptyResultDataAccessException; if two revisions are both flagged current, it throws
     * IncorrectResultSizeDataAccessException.
     */
    @Override
    public MaterialInstance findMaterialInstanceById(int companyKey, String materialId) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material m \n");
        _sql.append(" JOIN material_instance mi ON mi.material_key = m.material_key \n");
        // With an inner join, putting the current-flag test in the ON clause filters exactly as it
        // would in WHERE.
        _sql.append(" AND mi.is_current_flag = 'Y' \n");
        _sql.append(" WHERE m.company_key = :companyKey  \n");
        _sql.append(" AND m.material_id = :materialId");
        // The leading space keeps the placeholder and AND apart; without it the statement would
        // read :materialIdAND and fail to parse.
        _sql.append(" AND status <> 4");


        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialId", materialId),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Matches material_no without regard to case among current, non-status-4 instances of a
     * company. The same filter is used by countMaterialNoIgnoreCase, so a count of 1 there means
     * this method finds a row, 0 means it throws EmptyResultDataAccessException, and 2 or more
     * means it throws IncorrectResultSizeDataAccessException.
     */
    @Override
    public MaterialInstance findMaterialInstanceByNoIgnoreCase(int companyKey, String materialNo) {
        StringBuilder _sql = new StringBuilder();
        // Both sides are lowered: the column through lower() and the bind value here. "AB-12a"
        // becomes "ab-12a" and matches a stored "Ab-12A", whereas an unlowered "AB" could never
        // equal a lowered column. A null materialNo throws NullPointerException here, before any
        // query runs.
        materialNo = materialNo.toLowerCase();

        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.company_key = :companyKey  \n");
        _sql.append(" AND mi.is_current_flag = 'Y' \n");
        _sql.append(" AND lower(mi.material_no) = :materialNo");
        _sql.append(" AND status <> 4");


        // Only companyKey and the lowered number are bound; the comparison itself happens in the
        // database.
        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialNo", materialNo),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Finds one revision of a material by exact revision text, with no status or current-flag
     * condition, so status 4 and superseded revisions are found as well. It throws when no row
     * matches or when the same revision text occurs twice for the material.
     * countMaterialRevisionInMaterial compares with LIKE instead, so the two can disagree when the
     * revision contains % or _.
     */
    @Override
    public MaterialInstance findMaterialInstanceByRevision(int companyKey, int materialKey, String revision) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.company_key = :companyKey  \n");
        _sql.append(" AND mi.material_key = :materialKey \n");
        _sql.append(" AND revision = :revision");

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialKey", materialKey)
                        .addValue("revision", revision),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Returns current, non-status-4 instances of a company, optionally narrowed by criteria,
     * ordered by material_key. A null criteria returns them all; an empty result gives an empty
     * list.
     */
    @Override
    public List<MaterialInstance> findMaterialInstances(int companyKey, Literal criteria) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.company_key = :companyKey \n");
        _sql.append(" AND mi.is_current_flag = 'Y' \n");
        _sql.append(" AND status <> 4 \n");

        // criteria.toString() is inserted into the statement as written, after the fixed
        // conditions, so it must be complete SQL that continues the WHERE clause, for example
        // starting with AND. Only :companyKey is bound, so a named placeholder inside the criteria
        // text would have no value.
        if(criteria != null) {
            _sql.append(" ");
            _sql.append(criteria.toString());
            _sql.append("\n");
        }

        // The newline written after the criteria keeps ORDER BY from joining its last token.
        _sql.append(" ORDER BY m.material_key");

        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Lists the current, non-status-4 instances of one category in a company, ordered by
     * material_key. It uses the same conditions as countMaterials, so while each instance's
     * material row exists the list size equals that count. An empty or unknown category gives an
     * empty list.
     */
    @Override
    public List<MaterialInstance> loadMaterialInstancesByCategory(int companyKey, int categoryKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT \n");
        _sql.append("     mi.company_key, \n");
        _sql.append("     mi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     mi.category_key, \n");
        _sql.append("     mi.category_name, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     m.created_by, \n");
        _sql.append("     mi.material_no, \n");
        _sql.append("     mi.name, \n");
        _sql.append("     mi.revision, \n");
        _sql.append("     mi.published_at, \n");
        _sql.append("     mi.published_by, \n");
        _sql.append("     mi.published_desc, \n");
        _sql.append("     mi.status, \n");
        _sql.append("     mi.last_modified_at, \n");
        _sql.append("     mi.name_on_invoice, \n");
        _sql.append("     mi.model, \n");
        _sql.append("     mi.manufacturer, \n");
        _sql.append("     mi.manufacturing_location, \n");
        _sql.append("     mi.unit, \n");
        _sql.append("     mi.price_per_unit, \n");
        _sql.append("     mi.unit_per_package, \n");
        _sql.append("     mi.basic_quantity, \n");
        _sql.append("     mi.lead_time, \n");
        _sql.append("     mi.warranty_duration, \n");
        _sql.append("     mi.maintenance_cycle, \n");
        _sql.append("     mi.note, \n");
        _sql.append("     mi.uda0, \n");
        _sql.append("     mi.uda1, \n");
        _sql.append("     mi.uda2, \n");
        _sql.append("     mi.uda3, \n");
        _sql.append("     mi.uda4, \n");
        _sql.append("     mi.uda5, \n");
        _sql.append("     mi.uda6, \n");
        _sql.append("     mi.uda7, \n");
        _sql.append("     mi.uda8, \n");
        _sql.append("     mi.uda9, \n");
        _sql.append("     mi.uda10, \n");
        _sql.append("     mi.uda11, \n");
        _sql.append("     mi.uda12, \n");
        _sql.append("     mi.uda13, \n");
        _sql.append("     mi.uda14, \n");
        _sql.append("     mi.uda15, \n");
        _sql.append("     mi.uda16, \n");
        _sql.append("     mi.uda17, \n");
        _sql.append("     mi.uda18, \n");
        _sql.append("     mi.uda19, \n");
        _sql.append("     mi.is_current_flag \n");
        _sql.append(" FROM material_instance mi \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" WHERE mi.category_key = :categoryKey \n");
        _sql.append(" AND mi.company_key = :companyKey \n");
        _sql.append(" AND mi.is_current_flag = 'Y' \n");
        _sql.append(" AND status <> 4 \n");
        _sql.append(" ORDER BY mi.material_key");

        return getNamedParameterJdbcTemplate().query(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("categoryKey", categoryKey),
                new MaterialInstanceMapper()
        );
    }

    /**
     * Writes any status code given, with no check of the previous value, and stamps
     * last_modified_at. Setting 4 hides the row from every read that filters status <> 4, while
     * loadMaterialInstance and findMaterialInstanceByRevision still return it. A key outside the
     * company changes nothing.
     */
    @Override
    public void updateMaterialInstanceStatus(int companyKey, int materialInstanceKey, int status) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_instance SET status = :status, \n");
        _sql.append("     last_modified_at = now() \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND material_instance_key = :materialInstanceKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("materialInstanceKey", materialInstanceKey)
                .addValue("status", status);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Counts current, non-status-4 instances whose number matches without regard to case, lowering
     * both sides as findMaterialInstanceByNoIgnoreCase does. A null materialNo throws
     * NullPointerException at toLowerCase.
     */
    @Override
    public int countMaterialNoIgnoreCase(int companyKey, String materialNo) {
        StringBuilder _sql = new StringBuilder();
        materialNo = materialNo.toLowerCase();

        _sql.append(" SELECT COUNT(*) FROM material_instance \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND is_current_flag = 'Y' \n");
        _sql.append(" AND status <> 4 \n");
        _sql.append(" AND lower(material_no) = :materialNo");

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("materialNo", materialNo),
                Integer.class
        );
    }

    /**
     * Counts revisions of a material with LIKE, across every status and current flag and with no
     * company condition. % and _ inside revision act as wildcards, so "A%" counts A, A1 and AB,
     * while text without them compares like equality.
     */
    @Override
    public int countMaterialRevisionInMaterial(int materialKey, String revision) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM material_instance \n");
        _sql.append(" WHERE material_key = :materialKey \n");
        _sql.append(" AND revision like :revision");


        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("materialKey", materialKey)
                        .addValue("revision", revision),
                Integer.class
        );
    }


    /**
     * Counts current, non-status-4 instances in a category. It counts instance rows and needs no
     * join to material, which is why it can differ from loadMaterialInstancesByCategory only when
     * a material row is missing.
     */
    @Override
    public int countMaterials(int companyKey, int categoryKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM material_instance \n");
        _sql.append(" WHERE  company_key = :companyKey \n");
        _sql.append(" AND is_current_flag = 'Y' \n");
        _sql.append(" AND category_key = :categoryKey");
        _sql.append(" AND status <> 4");

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("categoryKey", categoryKey),
                Integer.class
        );
    }

    /**
     * Counts all non-status-4 revisions of a material, current or not. These are the conditions of
     * loadMaterialInstances, so the two agree while the material row exists.
     */
    @Override
    public int countInstancesOfMaterial(int companyKey, int materialKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM material_instance \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND material_key = :materialKey");
        _sql.append(" AND status <> 4");

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("materialKey", materialKey),
                Integer.class
        );
    }


    /**
     * Counts material header rows only. A material whose every instance has status 4, or which has
     * no instances at all, is still counted.
     */
    @Override
    public int countAllMaterials(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) FROM material \n");
        _sql.append(" WHERE  company_key = :companyKey");

        return getNamedParameterJdbcTemplate().queryForObject(
                _sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                Integer.class
        );
    }

    /**
     * Rewrites the editable fields of one revision, matched by instance key alone with no company
     * condition. company_key, material_key, status, the published columns and is_current_flag are
     * left alone, and last_modified_at is set to now(). Every listed column is overwritten, so a
     * caller must pass current values for fields it isn't changing; a null uda argument clears
     * that column.
     */
    @Override
    public void updateMaterialInstance(int materialInstanceKey, int categoryKey, String categoryName, String materialNo, String name, String revision, String nameOnInvoice, String model, String manufacturer, String manufacturingLocation, String unit, float pricePerUnit, int unitPerPackage, int basicQuantity, int leadTime, int warrantyDuration, int maintenanceCycle, String note, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_instance SET \n");
        _sql.append("     category_key = :categoryKey, \n");
        _sql.append("     category_name = :categoryName, \n");
        _sql.append("     material_no = :materialNo, \n");
        _sql.append("     name = :name, \n");
        _sql.append("     revision = :revision, \n");
        _sql.append("     last_modified_at = now(), \n");
        _sql.append("     name_on_invoice = :nameOnInvoice, \n");
        _sql.append("     model = :model, \n");
        _sql.append("     manufacturer = :manufacturer, \n");
        _sql.append("     manufacturing_location = :manufacturingLocation, \n");
        _sql.append("     unit = :unit, \n");
        _sql.append("     price_per_unit = :pricePerUnit, \n");
        _sql.append("     unit_per_package = :unitPerPackage, \n");
        _sql.append("     basic_quantity = :basicQuantity, \n");
        _sql.append("     lead_time = :leadTime, \n");
        _sql.append("     warranty_duration = :warrantyDuration, \n");
        _sql.append("     maintenance_cycle = :maintenanceCycle, \n");
        _sql.append("     note = :note, \n");
        _sql.append("     uda0 = :uda0, \n");
        _sql.append("     uda1 = :uda1, \n");
        _sql.append("     uda2 = :uda2, \n");
        _sql.append("     uda3 = :uda3, \n");
        _sql.append("     uda4 = :uda4, \n");
        _sql.append("     uda5 = :uda5, \n");
        _sql.append("     uda6 = :uda6, \n");
        _sql.append("     uda7 = :uda7, \n");
        _sql.append("     uda8 = :uda8, \n");
        _sql.append("     uda9 = :uda9, \n");
        _sql.append("     uda10 = :uda10, \n");
        _sql.append("     uda11 = :uda11, \n");
        _sql.append("     uda12 = :uda12, \n");
        _sql.append("     uda13 = :uda13, \n");
        _sql.append("     uda14 = :uda14, \n");
        _sql.append("     uda15 = :uda15, \n");
        _sql.append("     uda16 = :uda16, \n");
        _sql.append("     uda17 = :uda17, \n");
        _sql.append("     uda18 = :uda18, \n");
        _sql.append("     uda19 = :uda19 \n");
        _sql.append(" WHERE material_instance_key = :materialInstanceKey");

        SqlParameterSource params = new MapSqlParameterSource("materialInstanceKey", materialInstanceKey)
                .addValue("categoryKey", categoryKey)
                .addValue("categoryName", categoryName)
                .addValue("materialNo", materialNo)
                .addValue("name", name)
                .addValue("revision", revision)
                .addValue("nameOnInvoice", nameOnInvoice)
                .addValue("model", model)
                .addValue("manufacturer", manufacturer)
                .addValue("manufacturingLocation", manufacturingLocation)
                .addValue("unit", unit)
                .addValue("pricePerUnit", pricePerUnit)
                .addValue("unitPerPackage", unitPerPackage)
                .addValue("basicQuantity", basicQuantity)
                .addValue("leadTime", leadTime)
                .addValue("warrantyDuration", warrantyDuration)
                .addValue("maintenanceCycle", maintenanceCycle)
                .addValue("note", note)
                .addValue("uda0", uda0)
                .addValue("uda1", uda1)
                .addValue("uda2", uda2)
                .addValue("uda3", uda3)
                .addValue("uda4", uda4)
                .addValue("uda5", uda5)
                .addValue("uda6", uda6)
                .addValue("uda7", uda7)
                .addValue("uda8", uda8)
                .addValue("uda9", uda9)
                .addValue("uda10", uda10)
                .addValue("uda11", uda11)
                .addValue("uda12", uda12)
                .addValue("uda13", uda13)
                .addValue("uda14", uda14)
                .addValue("uda15", uda15)
                .addValue("uda16", uda16)
                .addValue("uda17", uda17)
                .addValue("uda18", uda18)
                .addValue("uda19", uda19);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets status to 1, stamps published_at and last_modified_at, and records the publisher,
     * description and revision, overwriting any earlier publish values on the row. is_current_flag
     * is not touched, so making this revision current and retiring the previous one are separate
     * updateIsCurrentFlag calls. The row must belong to companyKey or nothing changes.
     */
    @Override
    public void publishMaterialInstance(int companyKey, int materialInstanceKey, int publishedBy, String publishedDesc, String revision) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_instance \n");
        _sql.append("    SET status = 1, \n");
        _sql.append("        published_at = now(), \n");
        _sql.append("        published_by = :publishedBy, \n");
        _sql.append("        published_desc = :publishedDesc, \n");
        _sql.append("        last_modified_at = now(), \n");
        _sql.append("        revision = :revision \n");
        _sql.append("    WHERE company_key = :companyKey \n");
        _sql.append("        AND material_instance_key = :materialInstanceKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("materialInstanceKey", materialInstanceKey)
                .addValue("publishedBy", publishedBy)
                .addValue("publishedDesc", publishedDesc)
                .addValue("revision", revision);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes the flag on one row only. Moving the current revision from instance 10 to 11 takes
     * two calls, one clearing 10 and one setting 11 to 'Y'; if both are left at 'Y',
     * findMaterialInstanceById and findMaterialInstanceByNoIgnoreCase throw
     * IncorrectResultSizeDataAccessException. Reads test only for 'Y', so any other stored value
     * counts as not current.
     */
    @Override
    public void updateIsCurrentFlag(int companyKey, int materialInstanceKey, String isCurrentFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_instance SET is_current_flag = :isCurrentFlag \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND material_instance_key = :materialInstanceKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("materialInstanceKey", materialInstanceKey)
                .addValue("isCurrentFlag", isCurrentFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * uda.toString() is written into the statement as a column name and set to null on every
     * material_instance row of the company, across all materials, revisions, statuses and current
     * flags. A null uda throws NullPointerException before the query runs, and a name that isn't a
     * column makes the database reject the statement.
     */
    @Override
    public void clearUda(int companyKey, Literal uda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE material_instance SET ");
        _sql.append(" ");
        _sql.append(uda.toString() + " = null ");
        _sql.append(" \n");
        _sql.append(" WHERE company_key = :companyKey");

        SqlParameterSource param = new MapSqlParameterSource("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), param);
    }

    /**
     * Physically removes one instance row, unlike a status change to 4. The material row, its mod
     * logs and any bom_item rows naming this key are left in place. Because loadParentInstances
     * selects from material_instance, the deleted instance stops appearing among the parents of
     * its former subitems.
     */
    @Override
    public void deleteMaterialInstance(int companyKey, int instanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM material_instance \n");
        _sql.append("        WHERE company_key = :companyKey \n");
        _sql.append("        AND material_instance_key = :instanceKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("instanceKey", instanceKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
