package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * SQL operations for daily reports: updating report fields, cloning and freezing reports,
 * and reading or writing contractor and material quantity rows.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF
{

    @Override
    public void updateDailyReport(
        int dailyReportKey,
        int forenoonWeather,
        int afternoonWeather,
        float schedulePercentage,
        float performancePercentage,
        String answer0,
        String answer1,
        String answer2,
        String answer3,
        String answer4,
        String answer5,
        String answer6,
        String answer7,
        String answer8,
        String answer9,
        String answer10,
        String answer11,
        String answer12,
        String answer13,
        String answer14,
        String answer15,
        String answer16,
        String answer17,
        String answer18,
        String answer19,
        String firstSpecificConstructionItem,
        String secondSpecificConstructionItem,
        String thirdSpecificConstructionItem)
    {

        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report SET \n");
        _sql.append("    forenoon_weather = :forenoonWeather, \n");
        _sql.append("    afternoon_weather = :afternoonWeather, \n");
        _sql.append("    performance_percentage = :performancePercentage, \n");
        _sql.append("    schedule_percentage = :schedulePercentage, \n");
        _sql.append("    answer0 = :answer0, \n");
        _sql.append("    answer1 = :answer1, \n");
        _sql.append("    answer2 = :answer2, \n");
        _sql.append("    answer3 = :answer3, \n");
        _sql.append("    answer4 = :answer4, \n");
        _sql.append("    answer5 = :answer5, \n");
        _sql.append("    answer6 = :answer6, \n");
        _sql.append("    answer7 = :answer7, \n");
        _sql.append("    answer8 = :answer8, \n");
        _sql.append("    answer9 = :answer9, \n");
        _sql.append("    answer10 = :answer10, \n");
        _sql.append("    answer11 = :answer11, \n");
        _sql.append("    answer12 = :answer12, \n");
        _sql.append("    answer13 = :answer13, \n");
        _sql.append("    answer14 = :answer14, \n");
        _sql.append("    answer15 = :answer15, \n");
        _sql.append("    answer16 = :answer16, \n");
        _sql.append("    answer17 = :answer17, \n");
        _sql.append("    answer18 = :answer18, \n");
        _sql.append("    answer19 = :answer19, \n");
        _sql.append("    first_specific_item = :firstSpecificConstructionItem, \n");
        _sql.append("    second_specific_item = :secondSpecificConstructionItem, \n");
        _sql.append("    third_specific_item = :thirdSpecificConstructionItem  \n");
        // Every listed column is overwritten. A null argument writes NULL instead of leaving the
        // old value. If the key matches no row, nothing changes and no error is raised.
        _sql.append("WHERE daily_report_key = :dailyReportKey");

        // Placeholders are matched by name, so the order here need not follow the SET list. In the
        // SQL, schedule and performance are in the other order.
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("dailyReportKey", dailyReportKey)
            .addValue("forenoonWeather", forenoonWeather)
            .addValue("afternoonWeather", afternoonWeather)
            .addValue("schedulePercentage", schedulePercentage)
            .addValue("performancePercentage", performancePercentage)
            .addValue("answer0", answer0)
            .addValue("answer1", answer1)
            .addValue("answer2", answer2)
            .addValue("answer3", answer3)
            .addValue("answer4", answer4)
            .addValue("answer5", answer5)
            .addValue("answer6", answer6)
            .addValue("answer7", answer7)
            .addValue("answer8", answer8)
            .addValue("answer9", answer9)
            .addValue("answer10", answer10)
            .addValue("answer11", answer11)
            .addValue("answer12", answer12)
            .addValue("answer13", answer13)
            .addValue("answer14", answer14)
            .addValue("answer15", answer15)
            .addValue("answer16", answer16)
            .addValue("answer17", answer17)
            .addValue("answer18", answer18)
            .addValue("answer19", answer19)
            .addValue("firstSpecificConstructionItem", firstSpecificConstructionItem)
            .addValue("secondSpecificConstructionItem", secondSpecificConstructionItem)
            .addValue("thirdSpecificConstructionItem", thirdSpecificConstructionItem);

        // This fails at once with a NullPointerException if no template is configured, before any
        // SQL is sent.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void clearAllDailyReportAnswerValue(int companyKey, int rootObjKey, int questionRefNo)
    {
        StringBuilder _sql = new StringBuilder();
        // A column name cannot be a bound parameter, so the answer number is concatenated into the
        // SQL. Being an int, it adds only digits. It should be 0 to 19, matching the answer
        // columns this class reads and writes. Every report under the root in that company is
        // cleared, not a single report.
        _sql.append("UPDATE daily_report SET answer").append(questionRefNo).append(" = '' \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("questionRefNo", questionRefNo);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void cloneDailyReportAsSubver(int srcDailyReportKey, int newDailyReportKey, int createdBy, int targetParentObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    created_by, \n");
        _sql.append("    report_date, \n");
        _sql.append("    org_obj_key, \n");
        _sql.append("    forenoon_weather, \n");
        _sql.append("    afternoon_weather, \n");
        _sql.append("    schedule_percentage, \n");
        _sql.append("    performance_percentage, \n");
        _sql.append("    is_frozen_flag, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    answer0, \n");
        _sql.append("    answer1, \n");
        _sql.append("    answer2, \n");
        _sql.append("    answer3, \n");
        _sql.append("    answer4, \n");
        _sql.append("    answer5, \n");
        _sql.append("    answer6, \n");
        _sql.append("    answer7, \n");
        _sql.append("    answer8, \n");
        _sql.append("    answer9, \n");
        _sql.append("    answer10, \n");
        _sql.append("    answer11, \n");
        _sql.append("    answer12, \n");
        _sql.append("    answer13, \n");
        _sql.append("    answer14, \n");
        _sql.append("    answer15, \n");
        _sql.append("    answer16, \n");
        _sql.append("    answer17, \n");
        _sql.append("    answer18, \n");
        _sql.append("    answer19 \n");
        // The insert and select lists are matched by position, not name. A column added to one
        // list must be added at the same place in the other. If srcDailyReportKey matches no row,
        // nothing is inserted and no error is raised.
        _sql.append("    ) ( SELECT \n");
        _sql.append("        dr.company_key, \n");
        _sql.append("        dr.root_obj_key, \n");
        // The three bound values in this select line up with parent_obj_key, daily_report_key and
        // created_by in the insert list above. Moving them breaks that pairing.
        _sql.append("        :targetParentObjKey, \n");  //Only difference is parent_obj_key
        _sql.append("        :newDailyReportKey, \n");  //Only difference is daily_report_key
        _sql.append("        :createdBy, \n");   //Only difference is created_by
        _sql.append("        dr.report_date, \n");
        _sql.append("        dr.org_obj_key, \n");
        _sql.append("        dr.forenoon_weather, \n");
        _sql.append("        dr.afternoon_weather, \n");
        _sql.append("        dr.schedule_percentage, \n");
        _sql.append("        dr.performance_percentage, \n");
        // The frozen and archived flags are copied as they are, so a clone of a frozen report
        // starts out frozen.
        _sql.append("        dr.is_frozen_flag, \n");
        _sql.append("        dr.is_archived_flag, \n");
        _sql.append("        dr.answer0, \n");
        _sql.append("        dr.answer1, \n");
        _sql.append("        dr.answer2, \n");
        _sql.append("        dr.answer3, \n");
        _sql.append("        dr.answer4, \n");
        _sql.append("        dr.answer5, \n");
        _sql.append("        dr.answer6, \n");
        _sql.append("        dr.answer7, \n");
        _sql.append("        dr.answer8, \n");
        _sql.append("        dr.answer9, \n");
        _sql.append("        dr.answer10, \n");
        _sql.append("        dr.answer11, \n");
        _sql.append("        dr.answer12, \n");
        _sql.append("        dr.answer13, \n");
        _sql.append("        dr.answer14, \n");
        _sql.append("        dr.answer15, \n");
        _sql.append("        dr.answer16, \n");
        _sql.append("        dr.answer17, \n");
        _sql.append("        dr.answer18, \n");
        _sql.append("        dr.answer19 \n");
        _sql.append("    FROM daily_report dr \n");
        _sql.append("    WHERE dr.daily_report_key = :srcDailyReportKey \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("srcDailyReportKey", srcDailyReportKey)
            .addValue("newDailyReportKey", newDailyReportKey)
            .addValue("createdBy", createdBy)
            .addValue("targetParentObjKey", targetParentObjKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void updateDailyReportFrozenFlag(int dailyReportKey, String isFrozenFlag)
    {
        StringBuilder _sql = new StringBuilder();
        // Only the flag changes. Clones made earlier by cloneDailyReportAsSubver keep whatever
        // flag they copied.
        _sql.append("UPDATE daily_report SET is_frozen_flag = :isFrozenFlag \n");
        _sql.append("    WHERE daily_report_key = :dailyReportKey");


        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("dailyReportKey", dailyReportKey)
            .addValue("isFrozenFlag", isFrozenFlag);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public DailyReportContractor loadDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drc.company_key, \n");
        _sql.append("    drc.root_obj_key, \n");
        _sql.append("    drc.org_obj_key, \n");
        _sql.append("    o.org_name, \n");
        _sql.append("    drc.firm_name, \n");
        _sql.append("    drc.form_no, \n");
        _sql.append("    drc.commencement_date, \n");
        _sql.append("    drc.scheduled_completion_date, \n");
        _sql.append("    drc.contract_money, \n");
        _sql.append("    drc.changed_contract_money, \n");
        _sql.append("    drc.changed_times \n");
        _sql.append("FROM daily_report_contractor drc \n");
        // The organization row is joined whenever org_obj_key is not 0. For org_obj_key 0, it is
        // joined only if o.type is 0. With no match the row is still returned, and org_name is
        // NULL.
        _sql.append("    LEFT JOIN organization o ON (o.company_key = drc.company_key AND o.org_obj_key = drc.org_obj_key AND (o.type = 0 OR drc.org_obj_key != 0)) \n");
        _sql.append("WHERE drc.company_key = :companyKey \n");
        _sql.append("    AND drc.root_obj_key = :rootObjKey \n");
        _sql.append("    AND drc.org_obj_key = :orgObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("orgObjKey", orgObjKey);

        // Spring's queryForObject expects exactly one row. No contractor for the company, root and
        // org raises an exception instead of returning null, and so do duplicates.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(DailyReportContractor.class));
    }

    @Override
    public List<DailyReportMaterialQuantity> loadDailyReportMaterialQuantity(
            int dailyReportKey,
            int rootObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drmq.daily_report_key, \n");
        _sql.append("    drmq.material_obj_key, \n");
        _sql.append("    drmq.usage_amount, \n");
        _sql.append("    drmq.memo, \n");
        _sql.append("    drm.company_key, \n");
        _sql.append("    drm.root_obj_key, \n");
        _sql.append("    drm.name, \n");
        _sql.append("    drm.unit, \n");
        _sql.append("    drm.quantity, \n");
        // This total adds usage_amount over every row for the material, with no root or date
        // filter. It therefore grows with later reports and differs from the cumulative variant
        // below.
        _sql.append("    (SELECT SUM (usage_amount)  \n");
        _sql.append("    FROM daily_report_material_quantity \n");
        _sql.append("    WHERE material_obj_key = drmq.material_obj_key) AS total \n");
        _sql.append("    from daily_report_material_quantity drmq \n");
        _sql.append("    join daily_report_materials drm  \n");
        _sql.append("    on drm.material_obj_key = drmq.material_obj_key \n");
        // The join condition is repeated on the next line. Rows are limited to materials
        // registered under the given root.
        _sql.append("    WHERE drmq.daily_report_key = :dailyReportKey \n");
        _sql.append("    and drmq.material_obj_key = drm.material_obj_key \n");
        _sql.append("    and drm.root_obj_key = :rootObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(DailyReportMaterialQuantity.class));
    }

    @Override
    public List<DailyReportMaterialQuantity> loadDailyReportMaterialQuantityWithCumulativeTotal(
            int dailyReportKey,
            int rootObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drmq.daily_report_key, \n");
        _sql.append("    drmq.material_obj_key, \n");
        _sql.append("    drmq.usage_amount, \n");
        _sql.append("    drmq.memo, \n");
        _sql.append("    drm.company_key, \n");
        _sql.append("    drm.root_obj_key, \n");
        _sql.append("    drm.name, \n");
        _sql.append("    drm.unit, \n");
        _sql.append("    drm.quantity, \n");
        // Running total for each material: this report's usage plus all usage of the same material
        // in earlier reports of the same root. For example, earlier reports using 3 and 5 and this
        // report using 2 give a total of 10. COALESCE turns the NULL that SUM yields when there
        // are no earlier rows into 0, so the first report's total equals its own usage.
        _sql.append("    drmq.usage_amount + COALESCE(( \n");
        _sql.append("        SELECT SUM(q.usage_amount) \n");
        _sql.append("        FROM daily_report_material_quantity q \n");
        _sql.append("        JOIN daily_report r ON r.daily_report_key = q.daily_report_key \n");
        _sql.append("        WHERE q.material_obj_key = drmq.material_obj_key \n");
        _sql.append("        AND r.root_obj_key = :rootObjKey \n");
        // The strict less-than leaves out this report and any other report with the same
        // report_date, so usage from same-day reports never enters each other's totals.
        _sql.append("        AND r.report_date < ( \n");
        _sql.append("            SELECT report_date FROM daily_report WHERE daily_report_key = :dailyReportKey) \n");
        _sql.append("    ), 0) AS total \n");
        _sql.append("from daily_report_material_quantity drmq \n");
        _sql.append("    join daily_report_materials drm  \n");
        _sql.append("    on drm.material_obj_key = drmq.material_obj_key \n");
        _sql.append("    WHERE drmq.daily_report_key = :dailyReportKey \n");
        _sql.append("    and drm.root_obj_key = :rootObjKey ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(DailyReportMaterialQuantity.class));
    }

    @Override
    public List<DailyReportMaterialQuantity> loadDailyReportKeys(
            int dailyReportKey,
            int rootObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        // Keys of reports in the same root dated strictly before the given report. If the given
        // key matches no row, the subquery yields NULL and no keys are returned.
        _sql.append("select daily_report_key \n");
        _sql.append("    from daily_report \n");
        _sql.append("    where root_obj_key = :rootObjKey \n");
        _sql.append("    and report_date < \n");
        _sql.append("    (select report_date from daily_report \n");
        _sql.append("    where daily_report_key = :dailyReportKey) ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("rootObjKey", rootObjKey);

        // Only daily_report_key is selected, so each returned object carries nothing else from
        // this query.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(DailyReportMaterialQuantity.class));
    }

    @Override
    public List<DailyReportContractor> findDailyReportContractors(int companyKey, int rootObjKey, Literal extraWhere)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drc.company_key, \n");
        _sql.append("    drc.root_obj_key, \n");
        _sql.append("    drc.org_obj_key, \n");
        _sql.append("    o.org_name, \n");
        _sql.append("    drc.firm_name, \n");
        _sql.append("    drc.form_no, \n");
        _sql.append("    drc.commencement_date, \n");
        _sql.append("    drc.scheduled_completion_date, \n");
        _sql.append("    drc.contract_money, \n");
        _sql.append("    drc.changed_contract_money, \n");
        _sql.append("    drc.changed_times \n");
        _sql.append("FROM daily_report_contractor drc \n");
        _sql.append("    LEFT JOIN organization o ON (o.company_key = drc.company_key AND o.org_obj_key = drc.org_obj_key AND (o.type = 0 OR drc.org_obj_key != 0)) \n");
        _sql.append("WHERE drc.company_key = :companyKey \n");
        _sql.append("    AND drc.root_obj_key = :rootObjKey \n");

        // extraWhere is pasted straight after the root condition, so it must begin with its own
        // AND or OR. Only companyKey and rootObjKey are bound, so any other named placeholder
        // inside it has no value. It must come before ORDER BY, which is appended next.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }

        // Ordering by org_obj_key places the org 0 row, if any, first among non-negative keys.
        _sql.append("        ORDER BY drc.org_obj_key");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(DailyReportContractor.class));

    }

    @Override
    public int countDailyReportContractors(int companyKey, int rootObjKey, Literal extraWhere)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT count(1) \n");
        _sql.append("FROM daily_report_contractor drc \n");
        _sql.append("WHERE drc.company_key = :companyKey \n");
        _sql.append("    AND drc.root_obj_key = :rootObjKey \n");

        // The same extraWhere text is used by the find query, but this query has no organization
        // join. It should refer only to the drc alias for the count to match the list.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey);

        // count(1) always yields one row, so the result is never null.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), params, Integer.class);
    }

    @Override
    public void createDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey, String formNo,
                                            int commencementDate, int scheduledCompletionDate,
                                            double contractMoney, double changedContractMoney, int changedTimes, String firmName)
    {
        StringBuilder _sql = new StringBuilder();
        // One contractor row per company, root and org is what the load method expects. Inserting
        // a second row with the same three keys makes that single-row load fail.
        _sql.append("INSERT INTO daily_report_contractor( \n");
        _sql.append("    company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    org_obj_key, \n");
        _sql.append("    form_no, \n");
        _sql.append("    commencement_date, \n");
        _sql.append("    scheduled_completion_date, \n");
        _sql.append("    contract_money, \n");
        _sql.append("    changed_contract_money, \n");
        _sql.append("    changed_times, \n");
        _sql.append("    firm_name \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :rootObjKey, \n");
        _sql.append("    :orgObjKey, \n");
        _sql.append("    :formNo, \n");
        _sql.append("    :commencementDate, \n");
        _sql.append("    :scheduledCompletionDate, \n");
        _sql.append("    :contractMoney, \n");
        _sql.append("    :changedContractMoney, \n");
        _sql.append("    :changedTimes, \n");
        _sql.append("    :firmName \n");
        _sql.append(")");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("orgObjKey", orgObjKey)
            .addValue("formNo", formNo)
            .addValue("commencementDate", commencementDate)
            .addValue("scheduledCompletionDate", scheduledCompletionDate)
            .addValue("contractMoney", contractMoney)
            .addValue("changedContractMoney", changedContractMoney)
            .addValue("changedTimes", changedTimes)
            .addValue("firmName", firmName);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void updateDailyReportContractor(int companyKey, int rootObjKey, int orgObjKey, String formNo,
                                            int commencementDate, int scheduledCompletionDate,
                                            double contractMoney, double changedContractMoney, int changedTimes, String firmName)
    {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_contractor SET \n");
        _sql.append("    form_no = :formNo, \n");
        _sql.append("    commencement_date = :commencementDate, \n");
        _sql.append("    scheduled_completion_date = :scheduledCompletionDate, \n");
        _sql.append("    contract_money = :contractMoney, \n");
        _sql.append("    changed_contract_money = :changedContractMoney, \n");
        _sql.append("    changed_times = :changedTimes, \n");
        _sql.append("    firm_name = :firmName \n");
        // Rows are found by company, root and org together. If no such contractor row exists, zero
        // rows are updated without error, so a row must be created first.
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND root_obj_key = :rootObjKey \n");
        _sql.append("    AND org_obj_key = :orgObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("orgObjKey", orgObjKey)
            .addValue("formNo", formNo)
            .addValue("commencementDate", commencementDate)
            .addValue("scheduledCompletionDate", scheduledCompletionDate)
            .addValue("contractMoney", contractMoney)
            .addValue("changedContractMoney", changedContractMoney)
            .addValue("changedTimes", changedTimes)
            .addValue("firmName", firmName);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

}
