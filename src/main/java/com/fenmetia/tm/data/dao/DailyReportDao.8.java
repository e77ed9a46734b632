package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractModLog;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Every query runs through the NamedParameterJdbcTemplate from DaoBase. requireNonNull throws
 * NullPointerException if none is configured. Values in a parameter source that the SQL does not
 * name are not bound.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {

    /**
     * 取得施工日誌特定事項
     *
     * @param companyKey
     * @param rootObjKey
     * @param dailyReportKey
     */
    @Override
    public DailyReportSpecificItem loadDailyReportSpecificItem(int companyKey, int rootObjKey, int dailyReportKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, \n");
        _sql.append("    root_obj_key, \n");
        _sql.append("    daily_report_key, \n");
        _sql.append("    first_specific_item, \n");
        _sql.append("    second_specific_item, \n");
        _sql.append("    third_specific_item \n");
        _sql.append("FROM daily_report \n");
        _sql.append("WHERE company_key = ").append(":companyKey").append(" \n");
        // These lines end in a space instead of a newline. The space is what keeps the placeholder
        // and the following AND apart.
        _sql.append("    AND root_obj_key = ").append(":rootObjKey ");
        _sql.append("    AND daily_report_key = ").append(":dailyReportKey ");

        // queryForObject throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when more than one does.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("dailyReportKey", dailyReportKey),
                        BeanPropertyRowMapper.newInstance(DailyReportSpecificItem.class));
    }

    /**
     * 取得施工日誌key by reportDate
     *
     * @param companyKey
     * @param rootObjKey
     * @param reportDate
     */
    @Override
    public List<Integer> loadDailyReportKeyByFillDate(
            int companyKey,
            int rootObjKey,
            int reportDate,
            String isFrozenFlag,
            String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        // The tab at the start of each following fragment is the only separator between clauses,
        // because this line has no trailing whitespace.
        _sql.append("SELECT daily_report_key");
        _sql.append("\tFROM daily_report");
        _sql.append("\tWHERE company_key = :companyKey     ").append("\t\n");
        _sql.append("\t\tAND root_obj_key = :rootObjKey\t\t").append("\t\n");
        _sql.append("\t\tAND report_date = :reportDate\t\t").append("\t\n");
        _sql.append("\t\tAND is_frozen_flag = :isFrozenFlag\t\t").append("\t\n");
        _sql.append("\t\tAND is_archived_flag = :isArchivedFlag\t\t").append("\t\n");
        // Keys are returned oldest first by created_at. The list is empty when no report matches
        // all five filters.
        _sql.append("\t\tORDER BY created_at ASC\t\t\t").append("\t\n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .queryForList(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("reportDate", reportDate)
                        .addValue("isFrozenFlag", isFrozenFlag)
                        .addValue("isArchivedFlag", isArchivedFlag),
                        Integer.class);
    }

    @Override
    public List<DailyReportContract> loadTempDailyReportContract(int companyKey, int projObjKey, int version) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT\t").append("company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    independence_number, \n");
        _sql.append("    combination_number, \n");
        _sql.append("    item, \n");
        _sql.append("    unit, \n");
        _sql.append("    contract_quantity, \n");
        _sql.append("    unit_price, \n");
        _sql.append("    id, \n");
        _sql.append("    parent_id, \n");
        _sql.append("    number_rule, \n");
        _sql.append("    number_level, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    version \n");
        // This reads the _temp table, while createDailyReportContract writes
        // daily_report_contract.
        _sql.append("FROM daily_report_contract_temp \n");
        _sql.append("WHERE company_key = ").append(":companyKey").append(" \n");
        _sql.append("  AND proj_obj_key = ").append(":projObjKey").append(" \n");
        _sql.append("  AND version = ").append(":version").append(" \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("version", version),
                        BeanPropertyRowMapper.newInstance(DailyReportContract.class));
    }

    @Override
    public void createDailyReportContract(
            int companyKey,
            int rootObjKey,
            String indNum,
            String combNum,
            String item,
            String unit,
            Double quantity,
            Double price,
            int id,
            int pid,
            int numRule,
            int numLevel,
            int seqNo,
            int version) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contract ( \n");
        _sql.append("    company_key , \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    independence_number, \n");
        _sql.append("    combination_number, \n");
        _sql.append("    item, \n");
        _sql.append("    unit, \n");
        _sql.append("    contract_quantity, \n");
        _sql.append("    unit_price, \n");
        _sql.append("    id, \n");
        _sql.append("    parent_id, \n");
        _sql.append("    number_rule, \n");
        _sql.append("    number_level, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    version \n");
        _sql.append(") VALUES ( \n");
        _sql.append("    ").append(":companyKey").append(", \n");
        // The rootObjKey argument is stored in the proj_obj_key column.
        _sql.append("    ").append(":rootObjKey").append(", \n");
        _sql.append("    ").append(":indNum").append(", \n");
        _sql.append("    ").append(":combNum").append(", \n");
        _sql.append("    ").append(":item").append(", \n");
        _sql.append("    ").append(":unit").append(", \n");
        _sql.append("    ").append(":quantity").append(", \n");
        _sql.append("    ").append(":price").append(", \n");
        _sql.append("    ").append(":id").append(", \n");
        _sql.append("    ").append(":pid").append(", \n");
        _sql.append("    ").append(":numRule").append(", \n");
        _sql.append("    ").append(":numLevel").append(", \n");
        _sql.append("    ").append(":seqNo").append(", \n");
        _sql.append("    ").append(":version").append(" \n");
        _sql.append(")");

        // quantity and price are boxed and may be null, which inserts SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("indNum", indNum)
                .addValue("combNum", combNum)
                .addValue("item", item)
                .addValue("unit", unit)
                .addValue("quantity", quantity)
                .addValue("price", price)
                .addValue("id", id)
                .addValue("pid", pid)
                .addValue("numRule", numRule)
                .addValue("numLevel", numLevel)
                .addValue("seqNo", seqNo)
                .addValue("version", version);

        Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .update(_sql.toString(), params);
    }

    /**
     * This one list fixes the column order for the SELECT list, the INSERT column list and the
     * INSERT placeholders, so those three always line up. A column added here must also convert to
     * a property name that getPropertyValue answers.
     */
    private static final List<String> dailyReportContractVersionAttr = List.of(
            "company_key", "proj_obj_key", "version", "description", "state", "start_date", "version_comment");

    protected String genDailyReportContractVersionAttrSQL() {
        // This produces, for example, "company_key, \n proj_obj_key, \n version, ..." for use in
        // both SELECT and INSERT lists.
        return String.join(", \n ", dailyReportContractVersionAttr);
    }

    private String genCreateDailyReportContractVersionParamSQL() {
        // Each column becomes a named placeholder using its converted property name, joined in
        // list order.
        return dailyReportContractVersionAttr.stream()
                .map(x -> ":" + CtuUtil.convertInputColumnNameToBeanPropertyName(x))
                .collect(Collectors.joining(" , "));
    }

    private MapSqlParameterSource genDailyReportContractVersionParam(DailyReportContractVersion object) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        dailyReportContractVersionAttr.forEach(x -> {
            String columnName = CtuUtil.convertInputColumnNameToBeanPropertyName(x);
            params.addValue(columnName, object.getPropertyValue(columnName));
        });
        return params;
    }

    @Override
    public Optional<DailyReportContractVersion> loadNewestDailyReportContractVersion(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        // MAX over no matching rows still returns one row, holding NULL. The null check in
        // loadDailyReportContractVersion turns that into Optional.empty().
        _sql.append("SELECT MAX(version) \n");
        _sql.append("FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");

        try {
            Integer version = Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                    .queryForObject(_sql.toString(), new MapSqlParameterSource()
                            .addValue("companyKey", companyKey)
                            .addValue("projObjKey", projObjKey),
                            Integer.class);
            return loadDailyReportContractVersion(companyKey, projObjKey, version);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<DailyReportContractVersion> loadNewestFrozenDailyReportContractVersion(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT MAX(version) \n");
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        // Only rows with state 1 are considered. The literal is written into the SQL rather than
        // bound.
        _sql.append("  AND state = ").append(1).append(" \n");

        try {
            Integer version = Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                    .queryForObject(_sql.toString(), new MapSqlParameterSource()
                            .addValue("companyKey", companyKey)
                            .addValue("projObjKey", projObjKey),
                            Integer.class);
            return loadDailyReportContractVersion(companyKey, projObjKey, version);
        } catch (EmptyResultDataAccessException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<DailyReportContractVersion> loadDailyReportContractVersion(int companyKey, int projObjKey, Integer version) {
        if (version == null) {
            return Optional.empty();
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        _sql.append("  AND version = ").append(":version").append(" \n");

        // query plus findFirst yields Optional.empty() when no row matches, instead of the
        // exception queryForObject would throw.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("version", version),
                        BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class))
                .stream()
                .findFirst();
    }

    @Override
    public List<DailyReportContractVersion> loadDailyReportContractVersions(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        // Versions are returned in ascending order. The list is empty when the project has none.
        _sql.append("ORDER BY version \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey),
                        BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class));
    }

    @Override
    public Optional<DailyReportContractVersion> loadDailyReportContractVersionByReportDate(int companyKey, int projObjKey, int reportDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(" FROM daily_report_contract_version \n");
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey").append(" \n");
        _sql.append("  AND start_date <= ").append(":startDate").append(" \n");
        // The result is the highest version whose start_date is on or before reportDate, chosen by
        // version number and not by start date. With version 2 starting at 200 and version 3
        // starting at 150, reportDate 250 picks version 3.
        _sql.append("ORDER BY version desc \n");
        _sql.append("FETCH FIRST 1 ROWS ONLY \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("startDate", reportDate),
                        BeanPropertyRowMapper.newInstance(DailyReportContractVersion.class))
                .stream()
                .findFirst();
    }

    @Override
    public void createDailyReportContractVersion(DailyReportContractVersion object) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contract_version ( \n");
        _sql.append(genDailyReportContractVersionAttrSQL());
        _sql.append(") VALUES ( \n");
        _sql.append(genCreateDailyReportContractVersionParamSQL());
        _sql.append(") \n");

        Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .update(_sql.toString(), genDailyReportContractVersionParam(object));
    }

    @Override
    public void updateDailyReportContractVersion(DailyReportContractVersion object) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_contract_version SET \n");
        _sql.append(" description = :description, \n");
        _sql.append(" start_date = :startDate, \n");
        _sql.append(" version_comment = :versionComment \n");
        // The UPDATE binds :startDate, :versionComment, :projObjKey and :version from
        // genDailyReportContractVersionParam. Those names only resolve if the column-name
        // conversion produces exactly them. Only description, start_date and version_comment are
        // changed. The leading spaces on the next line keep ":projObjKey" and "AND" apart.
        _sql.append("WHERE proj_obj_key = ").append(":projObjKey");
        _sql.append("  AND version = ").append(":version");

        Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .update(_sql.toString(), genDailyReportContractVersionParam(object));
    }

    @Override
    public List<DailyReportContract> loadDailyReportContractParent() {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT\t").append("company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    MIN(id), \n");
        _sql.append("    version \n");
        _sql.append("FROM daily_report_contract \n");
        // This returns one row per company, project and version, across all projects.
        _sql.append("GROUP BY company_key, proj_obj_key, version \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource(),
                        BeanPropertyRowMapper.newInstance(DailyReportContract.class));
    }

    @Override
    public int insertDailyReportContractModLog(int companyKey, int projObjKey, int userKey, String reason) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_contract_mod_log ( \n");
        _sql.append(" company_key, ");
        _sql.append(" proj_obj_key, ");
        _sql.append(" modified_by, ");
        _sql.append(" reason ");
        _sql.append(") VALUES ( ");
        _sql.append(" :companyKey, ");
        _sql.append(" :projObjKey, ");
        _sql.append(" :modifiedBy, ");
        _sql.append(" :reason ");
        _sql.append(") \n");

        // This returns the affected row count from update. modified_at is not supplied here.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(_sql.toString(), new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("modifiedBy", userKey)
                .addValue("reason", reason));
    }

    @Override
    public List<DailyReportContractModLog> loadDailyReportContractModLogs(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT \n");
        _sql.append(" m.company_key, ");
        _sql.append(" m.proj_obj_key, ");
        _sql.append(" m.modified_at, ");
        _sql.append(" m.modified_by, ");
        _sql.append(" u.user_id as modifiedById, ");
        _sql.append(" u.user_name as modifiedByName, ");
        _sql.append(" m.reason ");

        _sql.append(" FROM daily_report_contract_mod_log m ");
        // The inner join leaves out log rows whose modified_by has no matching tm_user row. The
        // aliases modifiedById and modifiedByName carry the user columns into the result.
        _sql.append("INNER JOIN tm_user u ON m.modified_by = u.user_key ");
        _sql.append("WHERE m.company_key = :companyKey ");
        _sql.append("  AND m.proj_obj_key = :projObjKey ");
        // Entries are returned newest first.
        _sql.append("ORDER BY m.modified_at DESC ");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey),
                        BeanPropertyRowMapper.newInstance(DailyReportContractModLog.class));
    }

    @Override
    public List<DailyReportContractWorked> getDailyReportContractWorkedForExport(
            int companyKey,
            int projObjKey,
            int dailyReportKey,
            int reportDate,
            int version) {

        StringBuilder _sql = new StringBuilder();

        // Main query returning all columns needed for the export
        _sql.append("SELECT c.company_key, \n");
        _sql.append("       c.proj_obj_key AS root_obj_key, \n");
        // The bound dailyReportKey and reportDate are echoed as constant columns, so every
        // exported row carries them, even rows with no worked data.
        _sql.append("       :dailyReportKey AS daily_report_key, \n");
        _sql.append("       c.id AS contract_id, \n");
        _sql.append("       :reportDate AS report_date, \n");
        _sql.append("       c.independence_number, \n");
        _sql.append("       c.combination_number, \n");
        _sql.append("       c.item, \n");
        _sql.append("       c.unit, \n");

        // usage_amount - actual usage amount for the specific report date
        _sql.append("       COALESCE((SELECT SUM(w1.usage_amount) \n");
        _sql.append("                   FROM daily_report_contract_worked w1 \n");
        _sql.append("                  WHERE w1.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND w1.daily_report_contract_id = c.id \n");
        _sql.append("                    AND w1.version = c.version \n");
        _sql.append("                    AND w1.report_date = :reportDate), 0) AS usage_amount, \n");

        // is_summary - summary flag of this daily report's worked records, 'N' if none
        _sql.append("       COALESCE((SELECT MAX(w1.is_summary) \n");
        _sql.append("                   FROM daily_report_contract_worked w1 \n");
        _sql.append("                  WHERE w1.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND w1.daily_report_contract_id = c.id \n");
        _sql.append("                    AND w1.version = c.version \n");
        _sql.append("                    AND w1.daily_report_key = :dailyReportKey), 'N') AS is_summary, \n");

        // note - remark from contract worked record
        _sql.append("       COALESCE((SELECT MAX(w1.note) \n");
        _sql.append("                   FROM daily_report_contract_worked w1 \n");
        _sql.append("                  WHERE w1.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND w1.daily_report_contract_id = c.id \n");
        _sql.append("                    AND w1.version = c.version \n");
        _sql.append("                    AND w1.daily_report_key = :dailyReportKey), '') AS note, \n");

        _sql.append("       c.contract_quantity, \n");

        // accumulate_amount - sum of all records for the same combination_number up to the report date
        _sql.append("       COALESCE((SELECT SUM(w2.usage_amount) \n");
        _sql.append("                   FROM daily_report_contract_worked w2 \n");
        _sql.append("                   INNER JOIN daily_report_contract c2 \n");
        _sql.append("                      ON w2.root_obj_key = c2.proj_obj_key \n");
        _sql.append("                     AND w2.daily_report_contract_id = c2.id \n");
        _sql.append("                     AND w2.version = c2.version \n");
        _sql.append("                  WHERE w2.root_obj_key = c.proj_obj_key \n");
        _sql.append("                    AND c2.combination_number = c.combination_number \n");
        _sql.append("                    AND w2.report_date <= :reportDate), 0) AS accumulate_amount, \n");

        _sql.append("       c.parent_id, \n");
        _sql.append("       c.seq_no, \n");
        _sql.append("       c.version \n");
        _sql.append("FROM daily_report_contract c \n");
        _sql.append("WHERE c.company_key = :companyKey \n");
        _sql.append("  AND c.proj_obj_key = :projObjKey \n");
        _sql.append("  AND c.version = :version \n");
        _sql.append("ORDER BY c.seq_no ASC \n");

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .query(_sql.toString(), new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey)
                        .addValue("dailyReportKey", dailyReportKey)
                        .addValue("reportDate", reportDate)
                        .addValue("version", version),
                        BeanPropertyRowMapper.newInstance(DailyReportContractWorked.class));
    }

    @Override
    public DailyReportQuestionSetting loadDailyReportQuestionSettingByQuestionType(int companyKey, int rootObjKey, int questionType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drqs.company_key, \n");
        _sql.append("    drqs.root_obj_key, \n");
        _sql.append("    drqs.question_ref_no, \n");
        _sql.append("    drqs.question_type, \n");
        _sql.append("    drqs.question, \n");
        _sql.append("    drqs.seq_no, \n");
        _sql.append("    drqs.enabled \n");
        _sql.append("FROM daily_report_question_setting drqs \n");
        _sql.append("WHERE drqs.company_key = ").append(":companyKey").append(" \n");
        _sql.append("    AND drqs.root_obj_key = ").append(":rootObjKey").append(" \n");
        _sql.append("    AND drqs.question_type = ").append(":questionType");

        // This throws EmptyResultDataAccessException if no setting exists for the question type,
        // and IncorrectResultSizeDataAccessException if more than one does.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate())
                .queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("rootObjKey", rootObjKey)
                        .addValue("questionType", questionType),
                        BeanPropertyRowMapper.newInstance(DailyReportQuestionSetting.class));
    }

}
