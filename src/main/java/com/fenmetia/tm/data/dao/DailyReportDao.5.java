package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Data access for the daily report settings tables. Every statement is limited by company_key and
 * root_obj_key, so one company's rows are never read or changed through another company's key.
 */
@Repository
public class DailyReportDao extends DaoBase implements DailyReportDaoIF {

    /**
     * Removes every row that matches all three keys. The returned row count is discarded, so
     * deleting a category that has no rows is a silent no-op.
     */
    @Override
    public void deleteDailyReportEquipmentCategorySetting(int companyKey, int rootObjKey, int categoryObjKey) {
        StringBuilder _sql = new StringBuilder();
        // The newlines only make the SQL readable when it is printed or logged. The trailing
        // spaces are what keep keywords apart, so keep them when editing fragments.
        _sql.append("DELETE FROM daily_report_eq_setting ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND category_obj_key = :categoryObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("categoryObjKey", categoryObjKey);
        // requireNonNull makes a missing JDBC template fail with NullPointerException before any
        // SQL runs. Without it the failure would surface later and less clearly.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * queryForObject throws instead of returning null when no question matches the three keys. It
     * also throws if more than one row matches.
     */
    @Override
    public DailyReportQuestionSetting loadDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drqs.company_key, ").append("\n");
        _sql.append("    drqs.root_obj_key, ").append("\n");
        _sql.append("    drqs.question_ref_no, ").append("\n");
        _sql.append("    drqs.question_type, ").append("\n");
        _sql.append("    drqs.question, ").append("\n");
        _sql.append("    drqs.seq_no, ").append("\n");
        _sql.append("    drqs.enabled ").append("\n");
        _sql.append("FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("    AND drqs.root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND drqs.question_ref_no = :questionRefNo");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("questionRefNo", questionRefNo),
          BeanPropertyRowMapper.newInstance(DailyReportQuestionSetting.class));
    }

    @Override
    public List<DailyReportQuestionSetting> findDailyReportQuestionSettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT drqs.company_key, ").append("\n");
        _sql.append("    drqs.root_obj_key, ").append("\n");
        _sql.append("    drqs.question_ref_no, ").append("\n");
        _sql.append("    drqs.question_type, ").append("\n");
        _sql.append("    drqs.question, ").append("\n");
        _sql.append("    drqs.seq_no, ").append("\n");
        _sql.append("    drqs.enabled ").append("\n");
        _sql.append("FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("    AND drqs.root_obj_key = :rootObjKey ").append("\n");
        // extraWhere is pasted into the SQL text exactly as given, straight after the root_obj_key
        // filter. It must start with its own connective, such as "AND ...". It can refer only to
        // :companyKey and :rootObjKey, because no other parameters are bound. The leading space
        // and trailing newline keep it from running into the line before and the ORDER BY after.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere).append("\n");
        }
        // The result is ordered by seq_no only. That column is the display position set on create
        // and changed by resequenceDailyReportQuestionSetting.
        _sql.append("ORDER BY drqs.seq_no");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportQuestionSetting.class));
    }

    @Override
    public int countDailyReportQuestionSettings(int companyKey, int rootObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT count(1) ").append("\n");
        _sql.append("FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("    AND drqs.root_obj_key = :rootObjKey ").append("\n");
        if (extraWhere != null) {
            // Keep this fragment identical to the one in findDailyReportQuestionSettings. The
            // count only matches the size of that list when both queries get the same extraWhere.
            _sql.append(" ").append(extraWhere).append("\n");
        }
        // count(1) always yields exactly one non-null row, even when nothing matches, so the
        // returned Integer can be unboxed to int.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          Integer.class);
    }

    /**
     * Copies every question row of srcRootObjKey under targetRootObjKey in one INSERT ... SELECT.
     * The copy keeps question_ref_no, seq_no and enabled unchanged. Rows already under the target
     * are not removed first. Passing the same key for source and target re-inserts the same rows.
     * An empty source inserts nothing and raises no error.
     */
    @Override
    public void cloneDailyReportQuestionSettings(int companyKey, int srcRootObjKey, int targetRootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_question_setting( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    question_ref_no, ").append("\n");
        _sql.append("    question_type, ").append("\n");
        _sql.append("    question, ").append("\n");
        _sql.append("    seq_no, ").append("\n");
        _sql.append("    enabled ").append("\n");
        _sql.append(") ( SELECT ").append("\n");
        _sql.append("        drqs.company_key, ").append("\n");
        _sql.append("        :targetRootObjKey, ").append("\n");
        _sql.append("        drqs.question_ref_no, ").append("\n");
        _sql.append("        drqs.question_type, ").append("\n");
        _sql.append("        drqs.question, ").append("\n");
        _sql.append("        drqs.seq_no, ").append("\n");
        _sql.append("        drqs.enabled ").append("\n");
        _sql.append("    FROM daily_report_question_setting drqs ").append("\n");
        _sql.append("    WHERE drqs.company_key = :companyKey ").append("\n");
        _sql.append("        AND drqs.root_obj_key = :srcRootObjKey ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("srcRootObjKey", srcRootObjKey)
          .addValue("targetRootObjKey", targetRootObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * questionRefNo and seqNo are supplied by the caller. Nothing here checks whether they are
     * already used under this root.
     */
    @Override
    public void createDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, int questionType, String question, int seqNo, String enabled) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_question_setting( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    question_ref_no, ").append("\n");
        _sql.append("    question_type, ").append("\n");
        _sql.append("    question, ").append("\n");
        _sql.append("    seq_no, ").append("\n");
        _sql.append("    enabled ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :questionRefNo, ").append("\n");
        _sql.append("    :questionType, ").append("\n");
        _sql.append("    :question, ").append("\n");
        _sql.append("    :seqNo, ").append("\n");
        _sql.append("    :enabled ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("questionType", questionType)
          .addValue("question", question)
          .addValue("seqNo", seqNo)
          .addValue("enabled", enabled);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public void createDailyReportMaterialSetting(int companyKey, int rootObjKey, int materialObjKey, String name, String unit, Double quantity, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_materials( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    material_obj_key, ").append("\n");
        _sql.append("    name, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    quantity, ").append("\n");
        _sql.append("    seq_no ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :materialObjKey, ").append("\n");
        _sql.append("    :name, ").append("\n");
        _sql.append("    :unit, ").append("\n");
        _sql.append("    :quantity, ").append("\n");
        _sql.append("    :seqNo ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("materialObjKey", materialObjKey)
          .addValue("name", name)
          .addValue("unit", unit)
          .addValue("quantity", quantity)
          .addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * seq_no is bound on create but is not part of this SET list. The seqNo argument is accepted
     * and ignored, so a material's position never changes through this method.
     */
    @Override
    public void updateDailyReportMaterialSetting(int companyKey, int rootObjKey, int materialObjKey, String name, String unit, Double quantity, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_materials SET ").append("\n");
        _sql.append("    name = :name, ").append("\n");
        _sql.append("    unit = :unit, ").append("\n");
        _sql.append("    quantity = :quantity ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND material_obj_key = :materialObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("materialObjKey", materialObjKey)
          .addValue("name", name)
          .addValue("unit", unit)
          .addValue("quantity", quantity);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public DailyReportMaterial loadDailyReportMaterial(int companyKey, int rootObjKey, int materialObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    material_obj_key, ").append("\n");
        _sql.append("    name, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    quantity, ").append("\n");
        _sql.append("    seq_no ").append("\n");
        _sql.append("FROM daily_report_materials ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND material_obj_key = :materialObjKey");
        // queryForObject throws when the material does not exist. It never returns null for a
        // missing row.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey)
            .addValue("materialObjKey", materialObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportMaterial.class));
    }

    @Override
    public List<DailyReportMaterial> loadDailyReportMaterials(int companyKey, int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    material_obj_key, ").append("\n");
        _sql.append("    name, ").append("\n");
        _sql.append("    unit, ").append("\n");
        _sql.append("    quantity, ").append("\n");
        _sql.append("    seq_no ").append("\n");
        _sql.append("FROM daily_report_materials ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        // There is no ORDER BY here, unlike the question list. Rows come back in whatever order
        // the database chooses, even though seq_no is selected.
        _sql.append("    AND root_obj_key = :rootObjKey ");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportMaterial.class));
    }

    /**
     * As with the other deletes, a missing material is not reported, because the affected row
     * count is ignored.
     */
    @Override
    public void deleteDailyReportMaterialSetting(int companyKey, int rootObjKey, int materialObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_materials ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND material_obj_key = :materialObjKey ").append("\n");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("materialObjKey", materialObjKey);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Only the question text changes. If no row matches, the update affects nothing and no error
     * is raised.
     */
    @Override
    public void updateDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, String question) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_question_setting SET ").append("\n");
        _sql.append("    question = :question ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("question", question);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Sets seq_no for one question only. Other questions under the same root are not shifted. The
     * caller must renumber them if it wants distinct positions, because
     * findDailyReportQuestionSettings sorts on seq_no alone and tied rows come back in no fixed
     * order.
     */
    @Override
    public void resequenceDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_question_setting SET ").append("\n");
        _sql.append("    seq_no = :seqNo ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("seqNo", seqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * enabled is stored as the string passed in. This method does not check or convert its value.
     */
    @Override
    public void updateEnableDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo, String enabled) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE daily_report_question_setting SET ").append("\n");
        _sql.append("    enabled = :enabled ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo)
          .addValue("enabled", enabled);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Deleting a question leaves a gap in the seq_no values of the remaining questions. Nothing
     * here closes that gap.
     */
    @Override
    public void deleteDailyReportQuestionSetting(int companyKey, int rootObjKey, int questionRefNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM daily_report_question_setting ").append("\n");
        _sql.append("WHERE company_key = :companyKey ").append("\n");
        _sql.append("    AND root_obj_key = :rootObjKey ").append("\n");
        _sql.append("    AND question_ref_no = :questionRefNo");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("questionRefNo", questionRefNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * queryForObject expects exactly one row per company and root. It throws when no attribute row
     * exists yet, and also when more than one matches. Callers that may run before
     * createDailyReportAdditionalAttr must handle the empty case.
     */
    @Override
    public DailyReportAdditionalAttr loadDailyReportAdditionalAttr(int companyKey, int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT draa.company_key, ").append("\n");
        _sql.append("    draa.root_obj_key, ").append("\n");
        _sql.append("    draa.report_note, ").append("\n");
        _sql.append("    draa.weather_am_field, ").append("\n");
        _sql.append("    draa.weather_pm_field, ").append("\n");
        _sql.append("    draa.report_date_field, ").append("\n");
        _sql.append("    draa.contract_item_col, ").append("\n");
        _sql.append("    draa.contract_usage_amount_col, ").append("\n");
        _sql.append("    draa.contract_note_col, ").append("\n");
        _sql.append("    draa.mt_name_col, ").append("\n");
        _sql.append("    draa.mt_usage_amount_col, ").append("\n");
        _sql.append("    draa.mt_note_col, ").append("\n");
        _sql.append("    draa.hr_name_col, ").append("\n");
        _sql.append("    draa.hr_usage_amount_col, ").append("\n");
        _sql.append("    draa.eq_name_col, ").append("\n");
        _sql.append("    draa.eq_usage_amount_col, ").append("\n");
        _sql.append("    draa.table_title, ").append("\n");
        _sql.append("    draa.table_footer, ").append("\n");
        _sql.append("    draa.table_subtitle, ").append("\n");
        _sql.append("    draa.is_holiday_included ").append("\n");
        _sql.append("FROM daily_report_additional_attr draa ").append("\n");
        _sql.append("WHERE draa.company_key = :companyKey ").append("\n");
        _sql.append("    AND draa.root_obj_key = :rootObjKey");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), 
          new MapSqlParameterSource("companyKey", companyKey)
            .addValue("rootObjKey", rootObjKey),
          BeanPropertyRowMapper.newInstance(DailyReportAdditionalAttr.class));
    }

    /**
     * attrs must not be null, since every getter is called while the parameters are built. That
     * happens before any SQL is sent. companyKey and rootObjKey come from the arguments, not from
     * attrs. Each parameter name must match its placeholder in the VALUES list, or the update
     * fails when the named parameters are resolved.
     */
    @Override
    public void createDailyReportAdditionalAttr(int companyKey, int rootObjKey, DailyReportAdditionalAttr attrs) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO daily_report_additional_attr( ").append("\n");
        _sql.append("    company_key, ").append("\n");
        _sql.append("    root_obj_key, ").append("\n");
        _sql.append("    report_note, ").append("\n");
        _sql.append("    weather_am_field, ").append("\n");
        _sql.append("    weather_pm_field, ").append("\n");
        _sql.append("    report_date_field, ").append("\n");
        _sql.append("    contract_item_col, ").append("\n");
        _sql.append("    contract_usage_amount_col, ").append("\n");
        _sql.append("    contract_note_col, ").append("\n");
        _sql.append("    mt_name_col, ").append("\n");
        _sql.append("    mt_usage_amount_col, ").append("\n");
        _sql.append("    mt_note_col, ").append("\n");
        _sql.append("    hr_name_col, ").append("\n");
        _sql.append("    hr_usage_amount_col, ").append("\n");
        _sql.append("    eq_name_col, ").append("\n");
        _sql.append("    eq_usage_amount_col, ").append("\n");
        _sql.append("    table_title, ").append("\n");
        _sql.append("    table_footer, ").append("\n");
        _sql.append("    table_subtitle, ").append("\n");
        _sql.append("    is_holiday_included ").append("\n");
        _sql.append(") VALUES ( ").append("\n");
        _sql.append("    :companyKey, ").append("\n");
        _sql.append("    :rootObjKey, ").append("\n");
        _sql.append("    :reportNote, ").append("\n");
        _sql.append("    :weatherAmField, ").append("\n");
        _sql.append("    :weatherPmField, ").append("\n");
        _sql.append("    :reportDateField, ").append("\n");
        _sql.append("    :contractItemCol, ").append("\n");
        _sql.append("    :contractUsageAmountCol, ").append("\n");
        _sql.append("    :contractNoteCol, ").append("\n");
        _sql.append("    :mtNameCol, ").append("\n");
        _sql.append("    :mtUsageAmountCol, ").append("\n");
        _sql.append("    :mtNoteCol, ").append("\n");
        _sql.append("    :hrNameCol, ").append("\n");
        _sql.append("    :hrUsageAmountCol, ").append("\n");
        _sql.append("    :eqNameCol, ").append("\n");
        _sql.append("    :eqUsageAmountCol, ").append("\n");
        _sql.append("    :tableTitle, ").append("\n");
        _sql.append("    :tableFooter, ").append("\n");
        _sql.append("    :tableSubtitle, ").append("\n");
        _sql.append("    :isHolidayIncluded ").append("\n");
        _sql.append(")");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
          .addValue("rootObjKey", rootObjKey)
          .addValue("reportNote", attrs.getReportNote())
          .addValue("weatherAmField", attrs.getWeatherAmField())
          .addValue("weatherPmField", attrs.getWeatherPmField())
          .addValue("reportDateField", attrs.getReportDateField())
          .addValue("contractItemCol", attrs.getContractItemCol())
          .addValue("contractUsageAmountCol", attrs.getContractUsageAmountCol())
          .addValue("contractNoteCol", attrs.getContractNoteCol())
          .addValue("mtNameCol", attrs.getMtNameCol())
          .addValue("mtUsageAmountCol", attrs.getMtUsageAmountCol())
          .addValue("mtNoteCol", attrs.getMtNoteCol())
          .addValue("hrNameCol", attrs.getHrNameCol())
          .addValue("hrUsageAmountCol", attrs.getHrUsageAmountCol())
          .addValue("eqNameCol", attrs.getEqNameCol())
          .addValue("eqUsageAmountCol", attrs.getEqUsageAmountCol())
          .addValue("tableTitle", attrs.getTableTitle())
          .addValue("tableFooter", attrs.getTableFooter())
          .addValue("tableSubtitle", attrs.getTableSubtitle())
          .addValue("isHolidayIncluded", attrs.getIsHolidayIncluded());
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

}
