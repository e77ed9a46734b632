/*
 * Loads, for one daily report, a row for every human-resource setting and every equipment-category
 * setting of the report's company and root object. Each row is joined to that report's own usage
 * amount and to a running total that also covers earlier reports. Both queries have the same
 * shape: start from the settings table, look up the name, attach the report, attach its usage row,
 * and order by seq_no. The class extends DailyReportDao, sets db type 2 in its constructor, and
 * overrides the two base loading methods.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DailyReportOQDao extends DailyReportDao {
    @SuppressWarnings("hiding")
    private static Logger _cat = LoggerFactory.getLogger(DailyReportOQDao.class);

    /**
     * The constructor.
     */
    public DailyReportOQDao() {
        // Sets db type 2, the same value the other OQ DAOs shown here set in their constructors.
        setDbType(2);
    }

    @Override
    public List<DailyReportHumanResource> loadDailyReportHumanResourcesIncludeDummyData(int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT dr.daily_report_key, \n");
        _sql.append("    drhs.rc_obj_key, \n");
        _sql.append("    rc.name as rcName, \n");
        _sql.append("    drhs.sl_obj_key, \n");
        _sql.append("    sl.name as slName, \n");
        _sql.append("    drhs.hr_code, \n");
        _sql.append("    drhs.hr_unit, \n");
        _sql.append("    drhs.seq_no, \n");
        _sql.append("    drhr.usage_amount, \n");
        // totalUsageAmount sums usage_amount for the same rc and sl pair over this report plus
        // each earlier report (report_date before this one) of the same company, root and org
        // whose parent_obj_key equals its root_obj_key. Example: 4 today and 6 and 2 on two
        // earlier matching reports gives 12. When no rows match, SUM yields NULL, not 0.
        _sql.append("    (SELECT SUM(subdrhr.usage_amount) \n");
        _sql.append("        FROM daily_report_human_resource subdrhr \n");
        _sql.append("        WHERE (subdrhr.daily_report_key = dr.daily_report_key OR subdrhr.daily_report_key IN ( \n");
        _sql.append("            SELECT subdr.daily_report_key \n");
        _sql.append("            FROM daily_report subdr \n");
        _sql.append("            WHERE subdr.company_key = dr.company_key \n");
        _sql.append("            AND subdr.root_obj_key = dr.root_obj_key \n");
        _sql.append("            AND subdr.parent_obj_key = subdr.root_obj_key \n");
        _sql.append("            AND subdr.report_date < dr.report_date \n");
        _sql.append("            AND subdr.org_obj_key = dr.org_obj_key \n");
        _sql.append("            )) \n");
        _sql.append("        AND subdrhr.rc_obj_key = drhs.rc_obj_key \n");
        _sql.append("        AND subdrhr.sl_obj_key = drhs.sl_obj_key) as totalUsageAmount, \n");
        _sql.append("    CASE WHEN EXISTS (SELECT daily_report_key FROM daily_report_human_resource) THEN 'Y' ELSE 'N' END as isDummyData \n");
        _sql.append("FROM daily_report_hr_setting drhs \n");
        // The > 0 test stops a zero or negative key from joining. An archived category also fails
        // the join, so the setting row still appears, but with a null rcName.
        _sql.append("    LEFT JOIN res_category rc ON (drhs.rc_obj_key > 0 AND rc.rc_obj_key = drhs.rc_obj_key AND rc.is_archived_flag = 'N') \n");
        _sql.append("    LEFT JOIN skill_level sl ON (drhs.sl_obj_key > 0 AND sl.sl_obj_key = drhs.sl_obj_key) \n");
        // The report is joined on its key alone, so every setting row pairs with the same single
        // report. The WHERE clause then keeps only the settings of that report's company and root.
        _sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
        // A setting with no usage row for this report is still returned, with usage_amount NULL.
        _sql.append("    LEFT JOIN daily_report_human_resource drhr ON (drhr.daily_report_key = dr.daily_report_key AND drhr.rc_obj_key = drhs.rc_obj_key AND drhr.sl_obj_key = drhs.sl_obj_key) \n");
        _sql.append("WHERE drhs.company_key = dr.company_key \n");
        _sql.append("    AND drhs.root_obj_key = dr.root_obj_key \n");
        _sql.append("ORDER BY drhs.seq_no");

        // requireNonNull makes a missing template fail here with a NullPointerException. The
        // :dailyReportKey placeholder must match the key given to the parameter source.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("dailyReportKey", dailyReportKey),
                BeanPropertyRowMapper.newInstance(DailyReportHumanResource.class));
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
        // Sums the category's usage_amount over the reports the WHERE clause selects. These
        // include earlier ones (report_date before this report's) of the same company, root and
        // org whose parent_obj_key equals root_obj_key. SUM over no rows yields NULL.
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
        _sql.append("    CASE WHEN EXISTS (SELECT daily_report_key FROM daily_report_equip_category) THEN 'Y' ELSE 'N' END as isDummyData \n");
        _sql.append("FROM daily_report_eq_setting dres \n");
        // A non-positive or unmatched category key leaves categoryName null but keeps the setting
        // row.
        _sql.append("    LEFT JOIN equip_category ec ON (dres.category_obj_key > 0 AND ec.category_obj_key = dres.category_obj_key) \n");
        _sql.append("    LEFT JOIN daily_report dr ON (dr.daily_report_key = :dailyReportKey) \n");
        _sql.append("    LEFT JOIN daily_report_equip_category drec ON (drec.daily_report_key = dr.daily_report_key AND drec.category_obj_key = dres.category_obj_key AND ec.is_deleted_flag = 'N') \n");
        _sql.append("WHERE dres.company_key = dr.company_key \n");
        _sql.append("    AND dres.root_obj_key = dr.root_obj_key \n");
        _sql.append("ORDER BY dres.seq_no");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("dailyReportKey", dailyReportKey),
                BeanPropertyRowMapper.newInstance(DailyReportEquipmentCategory.class));
    }
}
