package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {

    /**
     * Loads the worked rows of one daily report with their contract columns, ordered by contract
     * id. A worked row is only returned if a contract row exists with the same project, id and
     * version.
     */
    @Override
    public List<DailyReportContractWorked> getDailyReportContractWorked(int dailyReportKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT\tc.company_key, ").append("\n");
        _sql.append("    c.proj_obj_key as proj_obj_key, ").append("\n");
        _sql.append("    c.id as contract_id, ").append("\n");
        _sql.append("    w.daily_report_key, ").append("\n");
        _sql.append("    w.report_date, ").append("\n");
        _sql.append("    w.usage_amount, ").append("\n");
        _sql.append("    w.is_summary, ").append("\n");
        _sql.append("    w.note, ").append("\n");
        _sql.append("    c.independence_number, ").append("\n");
        _sql.append("    c.combination_number, ").append("\n");
        _sql.append("    c.item, ").append("\n");
        _sql.append("    c.unit, ").append("\n");
        _sql.append("    c.contract_quantity, ").append("\n");
        // Running total per row: sums usage_amount over all worked rows of the same root object
        // whose contract shares this row's combination_number, up to and including this row's
        // report_date, across every daily report. Rows dated 3, 5 and 7 with usage 2, 4 and 1 give
        // 2, 6 and 7. COALESCE turns an empty match into 0.
        _sql.append("    (SELECT COALESCE(SUM(w2.usage_amount),0) ").append("\n");
        _sql.append("      FROM daily_report_contract_worked w2 ").append("\n");
        _sql.append("     INNER JOIN daily_report_contract c2 ").append("\n");
        _sql.append("        ON w2.root_obj_key = c2.proj_obj_key ").append("\n");
        _sql.append("       AND w2.daily_report_contract_id = c2.id ").append("\n");
        _sql.append("       AND w2.version = c2.version ").append("\n");
        _sql.append("     WHERE w2.root_obj_key = w.root_obj_key ").append("\n");
        _sql.append("       AND c2.combination_number = c.combination_number ").append("\n");
        _sql.append("       AND w2.report_date <= w.report_date) AS accumulate_amount, ").append("\n");
        _sql.append("    c.parent_id, ").append("\n");
        _sql.append("    c.seq_no, ").append("\n");
        _sql.append("    c.version ").append("\n");
        _sql.append("FROM daily_report_contract_worked w ").append("\n");
        _sql.append("INNER JOIN daily_report_contract c ").append("\n");
        _sql.append("   ON w.root_obj_key = c.proj_obj_key ").append("\n");
        _sql.append("  AND w.daily_report_contract_id = c.id ").append("\n");
        _sql.append("  AND w.version = c.version ").append("\n");
        _sql.append("WHERE w.daily_report_key = :dailyReportKey ").append("\n");
        _sql.append("ORDER BY w.daily_report_contract_id ");
        // Fails with NullPointerException at once if no template is available, instead of failing
        // later inside query.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource().addValue("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));
    }

    /**
     * Loads worked rows of one project and contract version strictly before or strictly after a
     * report date, ordered by contract id.
     */
    @Override
    public List<DailyReportContractWorked> loadDailyReportContractWorked(int rootObjKey, int version, int reportDate,
            boolean isBefore) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT c.company_key, ").append("\n");
        _sql.append("    c.proj_obj_key as root_obj_key, ").append("\n");
        _sql.append("    c.id as contract_id, ").append("\n");
        _sql.append("    w.daily_report_key, ").append("\n");
        _sql.append("    w.report_date, ").append("\n");
        _sql.append("    w.usage_amount, ").append("\n");
        _sql.append("    w.is_summary, ").append("\n");
        _sql.append("    w.note as note, ").append("\n");
        _sql.append("    c.independence_number, ").append("\n");
        _sql.append("    c.combination_number, ").append("\n");
        _sql.append("    c.item, ").append("\n");
        _sql.append("    c.unit, ").append("\n");
        _sql.append("    c.contract_quantity, ").append("\n");
        _sql.append("    c.parent_id, ").append("\n");
        _sql.append("    c.seq_no, ").append("\n");
        _sql.append("    c.version ").append("\n");
        _sql.append(" FROM daily_report_contract_worked w ").append("\n");
        _sql.append("INNER JOIN daily_report_contract c ON ").append("\n");
        _sql.append("      w.company_key = c.company_key ").append("\n");
        _sql.append("  AND w.root_obj_key = c.proj_obj_key ").append("\n");
        _sql.append("  AND w.daily_report_contract_id = c.id ").append("\n");
        _sql.append("  AND w.version = c.version ").append("\n");
        // The comparison operator comes from one of two fixed literals, never from input. Both are
        // strict, so rows dated exactly reportDate are left out in either mode.
        _sql.append("WHERE w.report_date ").append(isBefore ? "<" : ">").append(" :reportDate ").append("\n");
        _sql.append("  AND w.version = :version ").append("\n");
        _sql.append("  AND w.root_obj_key = :rootObjKey ").append("\n");
        _sql.append("ORDER BY w.daily_report_contract_id ");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("reportDate", reportDate)
                .addValue("version", version)
                .addValue("rootObjKey", rootObjKey),
            BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));

    }

    /**
     * Loads worked rows of one company, project and version for the given contract ids.
     */
    @Override
    public List<DailyReportContractWorked> loadDailyReportContractWorkedByIds(int companyKey, int projObjKey,
            int version, List<Integer> ids) {
        // Returning early means no query is built with an empty id list. The caller gets a new,
        // modifiable empty list.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        
        final StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT c.company_key, ").append("\n");
        _sql.append("    c.proj_obj_key as proj_obj_key, ").append("\n");
        _sql.append("    c.id as contract_id, ").append("\n");
        _sql.append("    w.daily_report_key, ").append("\n");
        _sql.append("    w.usage_amount as usage_amount, ").append("\n");
        _sql.append("    w.is_summary as is_summary, ").append("\n");
        _sql.append("    w.note as note, ").append("\n");
        _sql.append("    c.independence_number as independence_number, ").append("\n");
        _sql.append("    c.combination_number as combination_number, ").append("\n");
        _sql.append("    c.item as item, ").append("\n");
        _sql.append("    c.unit as unit, ").append("\n");
        _sql.append("    c.contract_quantity as contract_quantity, ").append("\n");
        _sql.append("    c.parent_id as parent_id, ").append("\n");
        _sql.append("    c.version, ").append("\n");
        _sql.append("    w.report_date ").append("\n");
        _sql.append(" FROM daily_report_contract_worked w ").append("\n");
        _sql.append("INNER JOIN daily_report_contract c ON ").append("\n");
        _sql.append("      w.company_key = c.company_key ").append("\n");
        _sql.append("  AND w.root_obj_key = c.proj_obj_key ").append("\n");
        _sql.append("  AND w.daily_report_contract_id = c.id ").append("\n");
        _sql.append("  AND w.version = c.version ").append("\n");
        _sql.append("WHERE w.company_key = :companyKey ").append("\n");
        _sql.append("  AND w.root_obj_key = :projObjKey ").append("\n");
        _sql.append("  AND w.version = :version ").append("\n");
        // The id filter is appended as generated SQL text, not as a bound parameter, so it must
        // stay after the bound conditions and before ORDER BY.
        _sql.append(dbUtil.generateInClauseForIntegerList(ids, "w.daily_report_contract_id", " "));
        // Unlike the other loaders, rows come back in report-date order, oldest first, and seq_no
        // is not selected.
        _sql.append("ORDER BY w.report_date ASC ");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("version", version),
            BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));

    }

    /**
     * Returns the share of the contract value reported as worked up to reportDate. Returns 0 when
     * no rate can be computed.
     */
    @Override
    public float getDailyReportActualFinishedRate(int companyKey, int projObjKey, int reportDate) {
        // The contract version is picked by report date. With no version for that date there is
        // nothing to divide by, so the rate is 0.
        Optional<DailyReportContractVersion> op = this.loadDailyReportContractVersionByReportDate(companyKey, projObjKey,
                reportDate);
        if (op.isEmpty()) {
            return 0;
        }
        DailyReportContractVersion version = op.get();
        // Rate is the worked value over the contract value of the chosen version. Usage 5 at unit
        // price 10 against a contract total of 200 gives 50 / 200 = 0.25. NULLIF turns a zero
        // contract total into NULL instead of a division error, and that NULL ends up as 0 below.
        String sql = "SELECT COALESCE(SUM(w.usage_amount * c.unit_price), 0) \n"
                + " / \n"
                + "NULLIF((SELECT SUM(contract_quantity * unit_price) "
                + "   FROM daily_report_contract ic \n"
                + "  WHERE ic.company_key = c.company_key \n"
                + "    AND ic.proj_obj_key = c.proj_obj_key \n"
                + "    AND ic.version = :version), 0) as actual_rate \n"
                + " FROM daily_report_contract c \n"
                + " LEFT JOIN daily_report_contract_worked w "
                + "   ON w.company_key = c.company_key \n"
                + "  AND w.root_obj_key = c.proj_obj_key \n"
                + "  AND w.daily_report_contract_id = c.id \n"
                + "  AND w.version = c.version \n"
                + "  AND w.root_obj_key = w.parent_obj_key \n"
                + "WHERE c.proj_obj_key = :projObjKey \n"
                + "  AND c.company_key = :companyKey \n"
                + "  AND w.report_date <= :reportDate \n"
                + "  AND c.version <= :version \n"
                + "GROUP BY c.company_key, c.proj_obj_key \n";
        try {
            Float result = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql, new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("projObjKey", projObjKey)
                    .addValue("reportDate", reportDate)
                    .addValue("version", version.getVersion()), Float.class);

            // A NULL rate, for example from a zero contract total, is reported as 0 rather than
            // returned as null.
            if (result == null) {
                return 0;
            }
            return result;
        } catch (EmptyResultDataAccessException e) {
            return 0;
        } catch (DataAccessException e) {
            _cat.warn("companyKey: {}, projObjKey: {}, version: {}, get total with 0", companyKey, projObjKey,
                    version.getVersion(), e);
            return 0;
        }
    }

    /**
     * Inserts one worked row. is_summary is passed through as given.
     */
    @Override
    public void createDailyReportContractWorked(int companyKey, int rootObjKey, int parentObjKey, int dailyReportKey,
            int reportDate, int dailyReportContractId, String IsSummary, double usageAmount, String note, int version) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO daily_report_contract_worked( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    parent_obj_key, ").append("\n");
        _sql.append("    daily_report_key, ").append("\n");
        _sql.append("    report_date, ").append("\n");
        _sql.append("    daily_report_contract_id, ").append("\n");
        _sql.append("    is_summary, ").append("\n");
        _sql.append("    usage_amount, ").append("\n");
        _sql.append("    note, ").append("\n");
        _sql.append("    version ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :parentObjKey, ").append("\n");
        _sql.append("    :dailyReportKey, ").append("\n");
        _sql.append("    :reportDate, ").append("\n");
        _sql.append("    :dailyReportContractId, ").append("\n");
        _sql.append("    :IsSummary, ").append("\n");
        // usage_amount is written as the double's Java text form instead of through a named
        // parameter, so it has no entry in params below.
        _sql.append("    ").append(usageAmount).append(", ").append("\n");
        _sql.append("    :note, ").append("\n");
        _sql.append("    :version ").append("\n");
        _sql.append(")");

        final SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey)
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("reportDate", reportDate)
            .addValue("dailyReportContractId", dailyReportContractId)
            .addValue("IsSummary", IsSummary)
            .addValue("note", note)
            .addValue("version", version);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Removes every worked row of the daily report. No company or project filter is applied.
     */
    @Override
    public void deleteDailyReportContractWorked(int dailyReportKey) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM daily_report_contract_worked ").append("\n");
        _sql.append("WHERE daily_report_key = :dailyReportKey ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource("dailyReportKey", dailyReportKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Copies every worked row of the source daily report under the target report key. A source
     * with no rows inserts nothing.
     */
    @Override
    public void cloneDailyReportContractWorked(int srcDailyReportKey, int targetDailyReportKey) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO daily_report_contract_worked( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    parent_obj_key, ").append("\n");
        _sql.append("    daily_report_key, ").append("\n");
        _sql.append("    report_date, ").append("\n");
        _sql.append("    daily_report_contract_id, ").append("\n");
        _sql.append("    is_summary, ").append("\n");
        _sql.append("    usage_amount, ").append("\n");
        _sql.append("    note, ").append("\n");
        _sql.append("    version ").append("\n");
        _sql.append(") ").append("( SELECT ").append("\n");
        _sql.append("    w.company_key, ").append("\n");
        _sql.append("    w.root_obj_key, ").append("\n");
        // The source key is written into parent_obj_key and the target key into daily_report_key.
        // Every other column is copied unchanged from the source rows.
        _sql.append("    :srcDailyReportKey, ").append("\n");
        _sql.append("    :targetDailyReportKey, ").append("\n");
        _sql.append("    w.report_date, ").append("\n");
        _sql.append("    w.daily_report_contract_id, ").append("\n");
        _sql.append("    w.is_summary, ").append("\n");
        _sql.append("    w.usage_amount, ").append("\n");
        _sql.append("    w.note, ").append("\n");
        _sql.append("    w.version ").append("\n");
        _sql.append(" FROM daily_report_contract_worked w ").append("\n");
        _sql.append("WHERE w.daily_report_key = :srcDailyReportKey ").append("\n");
        _sql.append(")");

        final SqlParameterSource params = new MapSqlParameterSource("srcDailyReportKey", srcDailyReportKey)
            .addValue("targetDailyReportKey", targetDailyReportKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Re-points worked rows of one daily report from one contract id and version to another. A row
     * must match both the old id and the old version, otherwise it is left untouched and the call
     * changes nothing.
     */
    @Override
    public void convertDailyReportContractWorked(int dailyReportKey, int projObjKey, int oldId, int newId, int oldVersion, int newVersion) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE daily_report_contract_worked SET ").append("\n");
        _sql.append("    daily_report_contract_id = :newId, ").append("\n");
        _sql.append("    version = :newVersion ").append("\n");
        _sql.append("WHERE daily_report_key = :dailyReportKey ").append("\n");
        _sql.append("  AND root_obj_key = :projObjKey ").append("\n");
        _sql.append("  AND daily_report_contract_id = :oldId ").append("\n");
        _sql.append("  AND version = :oldVersion ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource()
            .addValue("newId", newId)
            .addValue("oldVersion", oldVersion)
            .addValue("newVersion", newVersion)
            .addValue("dailyReportKey", dailyReportKey)
            .addValue("projObjKey", projObjKey)
            .addValue("oldId", oldId)
        ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Removes the contract rows of a single version only. Worked rows that refer to them are not
     * touched here.
     */
    @Override
    public void deleteDailyReportContract(int companyKey, int projObjKey, int version) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM daily_report_contract ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND proj_obj_key = :projObjKey ").append("\n");
        _sql.append("    AND version = :version ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("version", version);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

    }

    /**
     * Inserts one row into the temp contract table. contractQuantity and unitPrice are bound as
     * floats.
     */
    @Override
    public void createDailyReportContractTemp(int companyKey, int rootObjKey, String independenceNumber,
            String combinationNumber, String item, String unit, float contractQuantity, float unitPrice, int numberRule,
            int numberLevel, int id, int parentId, int version) {

        final StringBuilder _sql = new StringBuilder();

        _sql.append("INSERT INTO daily_report_contract_temp( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    proj_obj_key, ").append("\n");
        _sql.append("    independence_number, ").append("\n");
        _sql.append("    combination_number, ").append("\n");
        _sql.append("    item, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    contract_quantity, ").append("\n");
        _sql.append("    unit_price, ").append("\n");
        _sql.append("    id, ").append("\n");
        _sql.append("    parent_id, ").append("\n");
        _sql.append("    number_rule, ").append("\n");
        _sql.append("    number_level, ").append("\n");
        _sql.append("    seq_no, ").append("\n");
        _sql.append("    version ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :independenceNumber, ").append("\n");
        _sql.append("    :combinationNumber, ").append("\n");
        _sql.append("    :item, ").append("\n");
        _sql.append("    :unit, ").append("\n");
        _sql.append("    :contractQuantity, ").append("\n");
        _sql.append("    :unitPrice, ").append("\n");
        _sql.append("    :id, ").append("\n");
        _sql.append("    :parentId, ").append("\n");
        _sql.append("    :numberRule, ").append("\n");
        _sql.append("    :numberLevel, ").append("\n");
        // seq_no is filled from the same id parameter, so a freshly inserted temp row always has
        // seq_no equal to id.
        _sql.append("    :id, ").append("\n");
        _sql.append("    :version ").append("\n");
        _sql.append(")");

        final SqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("independenceNumber", independenceNumber)
            .addValue("combinationNumber", combinationNumber)
            .addValue("item", item)
            .addValue("unit", unit)
            .addValue("contractQuantity", contractQuantity)
            .addValue("unitPrice", unitPrice)
            .addValue("id", id)
            .addValue("parentId", parentId)
            .addValue("numberRule", numberRule)
            .addValue("numberLevel", numberLevel)
            .addValue("version", version);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Removes the temp contract rows of one company, project and version.
     */
    @Override
    public void deleteDailyReportContractTemp(int companyKey, int rootObjKey, int version) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("DELETE FROM daily_report_contract_temp ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("  AND proj_obj_key = :rootObjKey ").append("\n");
        _sql.append("  AND version = :version ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("version", version)
            ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Marks a contract version as frozen by writing state 1. The WHERE clause names only project
     * and version.
     */
    @Override
    public void freezeDailyReportContract(int companyKey, int projObjKey, int version) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE daily_report_contract_version ").append("\n");
        _sql.append("SET state = ").append(1).append(" ").append("\n");
        _sql.append("WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append("  AND version = :version ").append("\n");

        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("version", version)
                ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Returns the project's frozen flag as stored. Returns "N" when the project row does not
     * exist.
     */
    @Override
    @Deprecated
    public String loadDailyReportContractFrozen(int companyKey, int rootObjKey) {
        final StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT is_dr_contract_frozen ").append("\n");
        _sql.append(" FROM project ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("  AND proj_obj_key = :rootObjKey ");

        try {
            return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                    new MapSqlParameterSource()
                            .addValue("companyKey", companyKey)
                            .addValue("rootObjKey", rootObjKey)
                    , String.class
            );
        } catch (EmptyResultDataAccessException e) {
            return "N";
        }
    }

    /**
     * Loads the three specific-item texts for one daily report. The result is an empty list when
     * the report is not found.
     */
    @Override
    public List<DailyReportSpecificItem> loadDailyReportSpecificItems(int companyKey, int rootObjKey, int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    daily_report_key, ").append("\n");
        _sql.append("    first_specific_item, ").append("\n");
        _sql.append("    second_specific_item, ").append("\n");
        _sql.append("    third_specific_item ").append("\n");
        _sql.append("FROM daily_report ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ");
        _sql.append("    AND daily_report_key = :dailyReportKey ");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                    .addValue("rootObjKey", rootObjKey)
                    .addValue("dailyReportKey", dailyReportKey),
            BeanPropertyRowMapper.newInstance(DailyReportSpecificItem.class));
    }

    /**
     * All three items are overwritten together, so a caller changing one must pass the current
     * values of the other two.
     */
    @Override
    public void updateDailyReportSpecificItem(int companyKey, int rootObjKey, int dailyReportKey, String firstItem, String secondItem, String thirdItem) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("UPDATE daily_report ").append("\n");
        _sql.append("SET first_specific_item = :firstItem,  ").append("\n");
        _sql.append("second_specific_item = :secondItem,  ").append("\n");
        _sql.append("third_specific_item = :thirdItem  ").append("\n");
        // The next fragments start with spaces, which keep the clauses apart even though no
        // newline is appended here.
        _sql.append("WHERE company_key = :companyKey");
        _sql.append("    AND root_obj_key = :rootObjKey ");
        _sql.append("    AND daily_report_key = :dailyReportKey ");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("dailyReportKey", dailyReportKey)
                .addValue("firstItem", firstItem)
                .addValue("secondItem", secondItem)
                .addValue("thirdItem", thirdItem)
                ;

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

}
