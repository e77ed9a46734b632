package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * DAO class for daily report data. Its SQL operations rely on the inherited
 * named parameter JDBC template.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {
    /**
     * This sets seq_no on the setting row identified by the four keys. If no row matches, the
     * update changes nothing and no error is raised, because the affected-row count is ignored.
     */
    @Override
    public void resequenceDailyReportHumanResourceSetting(int companyKey, int rootObjKey, int rcObjKey, int slObjKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_hr_setting SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey).addValue("slObjKey", slObjKey).addValue("seqNo", seqNo);
        // This fails fast with a NullPointerException if the inherited template has not been set,
        // rather than failing later on a null dereference.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * The four keys identify a single setting row. A non-matching key set deletes nothing.
     */
    @Override
    public void deleteDailyReportHumanResourceSetting(int companyKey, int rootObjKey, int rcObjKey, int slObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_hr_setting \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND rc_obj_key = :rcObjKey \n");
        _sql.append("    AND sl_obj_key = :slObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("rcObjKey", rcObjKey).addValue("slObjKey", slObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public List<DailyReportEquipmentCategory> loadDailyReportEquipmentCategories(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drec.daily_report_key, \n");
        _sql.append("    drec.category_obj_key, \n");
        _sql.append("    ec.name as categoryName, \n");
        _sql.append("    dres.category_code, \n");
        _sql.append("    dres.category_unit, \n");
        _sql.append("    dres.seq_no, \n");
        _sql.append("    drec.usage_amount, \n");
        // totalUsageAmount is a running total for this category. It adds this report's own usage
        // to the usage of every report for the same company, root and org dated strictly earlier
        // whose parent_obj_key equals its root_obj_key. For example, earlier amounts of 2.0 and
        // 3.5 plus 1.5 today give 7.0. Other reports on the same date are not counted.
        _sql.append("    (SELECT SUM(subdrec.usage_amount) \n");
        _sql.append("        FROM daily_report_equip_category subdrec \n");
        _sql.append("        WHERE (subdrec.daily_report_key = drec.daily_report_key OR subdrec.daily_report_key IN ( \n");
        _sql.append("            SELECT subdr.daily_report_key \n");
        _sql.append("            FROM daily_report subdr \n");
        _sql.append("            WHERE subdr.company_key = dr.company_key \n");
        _sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
        _sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
        _sql.append("            AND subdr.report_date < dr.report_date \n");
        _sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
        _sql.append("            )) \n");
        _sql.append("        AND subdrec.category_obj_key = drec.category_obj_key) as totalUsageAmount, \n");
        // Every row here comes from a stored usage row, so the flag is a constant. It keeps the
        // column set equal to loadDailyReportEquipmentCategoriesIncludeDummyData so both map to
        // the same bean.
        _sql.append("    'N' as isDummyData \n");
        _sql.append("FROM daily_report_equip_category drec \n");
        // Non-positive category keys never match here and so leave categoryName null.
        _sql.append("    LEFT JOIN equip_category ec ON (drec.category_obj_key > 0 AND ec.category_obj_key = drec.category_obj_key) \n");
        _sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = drec.daily_report_key) \n");
        // The comma join pairs each usage row with its setting row through the conditions in the
        // WHERE. A category with no setting for the report's company and root is omitted, and
        // seq_no comes from the setting.
        _sql.append("        , daily_report_eq_setting dres \n");
        _sql.append("WHERE drec.daily_report_key = :dailyReportKey \n");
        // The WHERE tests ec.is_deleted_flag, so rows whose category has no equip_category match,
        // or is flagged deleted, are dropped.
        _sql.append("    AND (dres.company_key = dr.company_key AND dres.root_obj_key = dr.root_obj_key AND dres.category_obj_key = drec.category_obj_key AND ec.is_deleted_flag = 'N') \n");
        _sql.append("ORDER BY dres.seq_no");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategory.class));
    }

    @Override
    public List<DailyReportEquipmentCategory> loadDailyReportEquipmentCategoriesIncludeDummyData(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT dr.daily_report_key, \n");
        _sql.append("    dres.category_obj_key, \n");
        _sql.append("    ec.name as categoryName, \n");
        _sql.append("    dres.category_code, \n");
        _sql.append("    dres.category_unit, \n");
        _sql.append("    dres.seq_no, \n");
        _sql.append("    drec.usage_amount, \n");
        // This is the same running total as in loadDailyReportEquipmentCategories, but keyed on
        // the setting's category. For a dummy row drec is null, so only earlier reports are
        // summed, and the total is NULL when there are none.
        _sql.append("    (SELECT SUM(subdrec.usage_amount) \n");
        _sql.append("        FROM daily_report_equip_category subdrec \n");
        _sql.append("        WHERE (subdrec.daily_report_key = drec.daily_report_key OR subdrec.daily_report_key IN ( \n");
        _sql.append("            SELECT subdr.daily_report_key \n");
        _sql.append("            FROM daily_report subdr \n");
        _sql.append("            WHERE subdr.company_key = dr.company_key \n");
        _sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
        _sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
        _sql.append("            AND subdr.report_date < dr.report_date \n");
        _sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
        _sql.append("            )) \n");
        _sql.append("        AND subdrec.category_obj_key = dres.category_obj_key) as totalUsageAmount, \n");
        // This is true when the report has no usage row for this setting's category. Such rows
        // carry a null usage_amount and exist so that every configured category is listed.
        _sql.append("    (drec IS NULL) as isDummyData  \n");
        _sql.append("FROM daily_report_eq_setting dres \n");
        _sql.append("    LEFT JOIN equip_category ec ON (dres.category_obj_key > 0 AND ec.category_obj_key = dres.category_obj_key) \n");
        // The report is joined on the key alone. If no report has that key, dr is all NULL, the
        // WHERE comparisons below fail, and the result is an empty list.
        _sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
        // The deleted-flag test sits in the join rather than the WHERE. A category that is flagged
        // deleted or missing from equip_category therefore still yields a row, but as a dummy with
        // no usage.
        _sql.append("    LEFT JOIN daily_report_equip_category drec ON (drec.daily_report_key = dr.daily_report_key AND drec.category_obj_key = dres.category_obj_key AND ec.is_deleted_flag = 'N') \n");
        _sql.append("WHERE dres.company_key = dr.company_key \n");
        _sql.append("    AND dres.root_obj_key = dr.root_obj_key \n");
        _sql.append("ORDER BY dres.seq_no");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategory.class));
    }

    /**
     * One usage row is inserted per call. Calling it twice for the same report and category adds a
     * second row, which both report loaders then return.
     */
    @Override
    public void createDailyReportEquipmentCategory(int dailyReportKey, int categoryObjKey, double usageAmount) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_equip_category( \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    usage_amount \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :dailyReportKey, \n");
        _sql.append("    :categoryObjKey, \n");
        _sql.append("    :usageAmount \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey).addValue("categoryObjKey", categoryObjKey).addValue("usageAmount", usageAmount);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void createDailyReportMaterialQuantity(int dailyReportKey, int materialObjKey, double usageAmount, String memo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_material_quantity( \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    material_obj_key, \n");
        _sql.append("    usage_amount, \n");
        _sql.append("    memo \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :dailyReportKey, \n");
        _sql.append("    :materialObjKey, \n");
        _sql.append("    :usageAmount, \n");
        _sql.append("    :memo \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey).addValue("materialObjKey", materialObjKey).addValue("usageAmount", usageAmount).addValue("memo", memo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * This clears all material quantities of the report, typically before they are re-created row
     * by row.
     */
    @Override
    public void deleteDailyReportMaterialQuantity(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_material_quantity \n");
        _sql.append("WHERE daily_report_key = :dailyReportKey");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * This clears all equipment usage of one report. Settings and other reports are untouched.
     */
    @Override
    public void deleteDailyReportEquipmentCategories(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_equip_category \n");
        _sql.append("WHERE daily_report_key = :dailyReportKey");

        SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void deleteAllDailyReportEquipmentCategories(int companyKey, int rootObjKey, int categoryObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_equip_category \n");
        // This removes the category's usage from every report under the given company and root.
        // Reports under other roots keep theirs.
        _sql.append("WHERE daily_report_key IN (SELECT daily_report_key FROM daily_report WHERE company_key = :companyKey AND root_obj_key = :rootObjKey) \n");
        _sql.append("    AND category_obj_key = :categoryObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Every usage row of the source report is copied to the target with the same category and
     * amount. Rows already on the target are left in place, so clearing it first avoids
     * duplicates. An empty source inserts nothing.
     */
    @Override
    public void cloneDailyReportEquipmentCategories(int srcDailyReportKey, int targetDailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_equip_category( \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    usage_amount \n");
        _sql.append(") ( SELECT \n");
        _sql.append("       :targetDailyReportKey, \n");
        _sql.append("        drec.category_obj_key, \n");
        _sql.append("       drec.usage_amount \n");
        _sql.append("    FROM daily_report_equip_category drec \n");
        _sql.append("    WHERE drec.daily_report_key = :srcDailyReportKey \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("srcDailyReportKey", srcDailyReportKey).addValue("targetDailyReportKey", targetDailyReportKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public List<DailyReportEquipmentCategorySetting> findDailyReportEquipmentCategorySettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT dres.company_key, \n");
        _sql.append("            dres.root_obj_key, \n");
        _sql.append("            dres.category_obj_key, \n");
        _sql.append("            ec.name as categoryName, \n");
        _sql.append("            dres.category_code, \n");
        _sql.append("            dres.category_unit, \n");
        _sql.append("            dres.seq_no \n");
        _sql.append("        FROM daily_report_eq_setting dres \n");
        // Unlike the report loaders, this join also matches company_key.
        _sql.append("        LEFT JOIN equip_category ec ON (ec.company_key = dres.company_key AND ec.category_obj_key = dres.category_obj_key) \n");
        _sql.append("        WHERE dres.company_key = :companyKey \n");
        _sql.append("            AND dres.root_obj_key = :rootObjKey \n");
        _sql.append("            AND ec.is_deleted_flag = 'N' \n");
        // extraWhere is appended verbatim after the fixed conditions and before ORDER BY. It must
        // begin with a connective such as AND. Only :companyKey and :rootObjKey are bound, so it
        // may use no other named parameter.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }
        // category_obj_key breaks ties between settings that share a seq_no, so the order is
        // stable.
        _sql.append("        ORDER BY dres.seq_no, dres.category_obj_key");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey),
            BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategorySetting.class));
    }

    @Override
    public int countDailyReportEquipmentCategorySettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT count(1) \n");
        _sql.append("FROM daily_report_eq_setting dres \n");
        _sql.append("WHERE dres.company_key = :companyKey \n");
        _sql.append("    AND dres.root_obj_key = :rootObjKey \n");

        // No equip_category alias is joined here. An extraWhere shared with
        // findDailyReportEquipmentCategorySettings must refer only to dres columns, or this count
        // fails.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }

        // count(1) always returns exactly one row, so the Integer is never null when unboxed to
        // int.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey), Integer.class);
    }

    /**
     * Only settings whose category exists in equip_category for the same company and is not
     * flagged deleted are copied. The company, codes, units and seq_no carry over, and only the
     * root changes.
     */
    @Override
    public void cloneDailyReportEquipmentCategorySettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_eq_setting( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    category_code, \n");
        _sql.append("    category_unit, \n");
        _sql.append("    seq_no \n");
        _sql.append(") ( SELECT \n");
        _sql.append("        dres.company_key, \n");
        _sql.append("        :targetRootObjKey, \n");
        _sql.append("        dres.category_obj_key, \n");
        _sql.append("        dres.category_code, \n");
        _sql.append("        dres.category_unit, \n");
        _sql.append("        dres.seq_no \n");
        _sql.append("    FROM daily_report_eq_setting dres \n");
        _sql.append("    LEFT JOIN equip_category ec ON (ec.company_key = dres.company_key AND ec.category_obj_key = dres.category_obj_key) \n");
        _sql.append("    WHERE dres.company_key = :companyKey \n");
        _sql.append("        AND dres.root_obj_key = :srcRootObjKey \n");
        _sql.append("        AND ec.is_deleted_flag = 'N' \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("srcRootObjKey", srcRootObjKey).addValue("targetRootObjKey", targetRootObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * All material rows of the source root are copied unfiltered, with only root_obj_key replaced.
     * Existing target rows are kept.
     */
    @Override
    public void cloneDailyReportMaterialSettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_materials( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    material_obj_key, \n");
        _sql.append("    name, \n");
        _sql.append("    unit, \n");
        _sql.append("    quantity, \n");
        _sql.append("    seq_no \n");
        _sql.append(") ( SELECT \n");
        _sql.append("        company_key, \n");
        _sql.append("        :targetRootObjKey, \n");
        _sql.append("        material_obj_key, \n");
        _sql.append("        name, \n");
        _sql.append("        unit, \n");
        _sql.append("        quantity, \n");
        _sql.append("        seq_no \n");
        _sql.append("    FROM daily_report_materials \n");
        _sql.append("    WHERE company_key = :companyKey \n");
        _sql.append("        AND root_obj_key = :srcRootObjKey \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("srcRootObjKey", srcRootObjKey).addValue("targetRootObjKey", targetRootObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * seq_no is stored exactly as given. Keeping it unique within the company and root is up to
     * the caller, since the listings order by it.
     */
    @Override
    public void createDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey, String categoryCode, String categoryUnit, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_eq_setting( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    category_obj_key, \n");
        _sql.append("    category_code, \n");
        _sql.append("    category_unit, \n");
        _sql.append("    seq_no \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :rootObjKey, \n");
        _sql.append("    :categoryObjKey, \n");
        _sql.append("    :categoryCode, \n");
        _sql.append("    :categoryUnit, \n");
        _sql.append("    :seqNo \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey).addValue("categoryCode", categoryCode).addValue("categoryUnit", categoryUnit).addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Only the code and unit change. seq_no is left as it is, and
     * resequenceDailyReportEquipmentCategorySetting alters it separately.
     */
    @Override
    public void updateDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey, String categoryCode, String categoryUnit) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_eq_setting SET \n");
        _sql.append("    category_code = :categoryCode, \n");
        _sql.append("    category_unit = :categoryUnit \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND category_obj_key = :categoryObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey).addValue("categoryCode", categoryCode).addValue("categoryUnit", categoryUnit);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * This moves one setting to the given position. Other settings keep their seq_no, so the
     * caller must renumber them to avoid ties.
     */
    @Override
    public void resequenceDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_eq_setting SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND category_obj_key = :categoryObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue("categoryObjKey", categoryObjKey).addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

}
