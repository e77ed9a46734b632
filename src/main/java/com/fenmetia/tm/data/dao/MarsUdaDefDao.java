/*
 * Reads and writes three tables through the NamedParameterJdbcTemplate that DaoBase supplies. The
 * tables are mars_uda_def (definition rows), mars_uda_tag (tag names keyed by issue type and
 * reference number) and quality_issue_file (file records joined to tm_user to pick up the
 * creator's id and name). Every method builds its SQL text in a StringBuilder with named
 * placeholders and binds each value through a MapSqlParameterSource, so caller values never become
 * part of the SQL text. Definition reads share one column list from generateMarsUdaDefSQL and
 * narrow it with a WHERE clause. Writes either return Spring's affected-row count or discard it,
 * and no state is held between calls apart from the template from the base class.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.MarsUdaDefRowMapper;
import com.fenmetia.tm.data.dao.mapper.MarsUdaTagRowMapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean behind MarsUdaDefDaoIF. In loadMarsUdaDef, updateMarsUdaDef,
 * deleteMarsUdaDef and the three set methods, the four columns company_key, parent_obj_key,
 * uda_set and uda_ref_no together pick out one mars_uda_def row, and those methods bind all four
 * as separate placeholders.
 */
@Repository
public class MarsUdaDefDao extends DaoBase implements MarsUdaDefDaoIF {
  /**
   * Builds the shared SELECT-and-FROM prefix with no WHERE clause, so every caller must append its
   * own filter. Each appended fragment starts with a space or newline, which keeps tokens apart
   * when the pieces are joined. A column added here is only selected; reading it into a MarsUdaDef
   * is left to MarsUdaDefRowMapper.
   */
  private String generateMarsUdaDefSQL() {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT company_key, \n");
    _sql.append("     parent_obj_key, \n");
    _sql.append("     uda_ref_no, \n");
    _sql.append("     uda_type, \n");
    _sql.append("     uda_set, \n");
    _sql.append("     uda_name, \n");
    _sql.append("     uda_seq_no, \n");
    _sql.append("     uda_is_in_detail_view, \n");
    _sql.append("     uda_is_in_summary_view, \n");
    _sql.append("     uda_selections, \n");
    _sql.append("     uda_default_selection_index, \n");
    _sql.append("     uda_allow_multiple_selection, \n");
    _sql.append("     uda_attr1, \n");
    _sql.append("     uda_attr2, \n");
    _sql.append("     uda_attr3, \n");
    _sql.append("     uda_attr4, \n");
    _sql.append("     uda_attr5, \n");
    _sql.append("     uda_attr6, \n");
    _sql.append("     uda_attr7, \n");
    _sql.append("     uda_attr8, \n");
    _sql.append("     uda_setting, \n");
    _sql.append("     allow_worker_edit,\n");
    _sql.append("     uda_is_required, \n");
    _sql.append("     aggregation_pattern, \n");
    _sql.append("     aggregate_from_flag, \n");
    _sql.append("     allow_view_user_groups, \n");
    _sql.append("     allow_edit_user_groups, \n");
    _sql.append("     allow_lock_user_groups, \n");
    _sql.append("     uda_select_print_type, \n");
    // The last column takes no comma, and the FROM fragment below begins with a space, so the two
    // never run together.
    _sql.append("     uda_description");
    _sql.append(" FROM mars_uda_def \n");

    return _sql.toString();
  }

  // The AttributeDef aspect injects the company OBS into the loaded definition.
  @Override
  public MarsUdaDef loadMarsUdaDef(
      final int companyKey, final int parentObjKey, final int udaSet, final int udaRefNo) {
    // A fresh builder per call reuses the prefix text, so the four-key filter below never leaks
    // into the list queries that also start from generateMarsUdaDefSQL.
    StringBuilder _sql = new StringBuilder();
    _sql.append(generateMarsUdaDefSQL());
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND parent_obj_key = :parentObjKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("udaSet", udaSet)
            .addValue("udaRefNo", udaRefNo);

    // Spring's queryForObject expects exactly one row. With no row for the four keys it throws
    // EmptyResultDataAccessException rather than returning null, and with several rows it throws
    // IncorrectResultSizeDataAccessException, so callers cannot test the result for absence.
    return getNamedParameterJdbcTemplate()
        .queryForObject(_sql.toString(), params, new MarsUdaDefRowMapper());
  }

  // The AttributeDef aspect injects the company OBS into each loaded definition.
  @Override
  public List<MarsUdaDef> loadAllMarsUdaDefs(final int companyKey, final int udaSet) {
    // Lists every definition of one set for a company across all parent objects, with no filter on
    // parent_obj_key.
    StringBuilder _sql = new StringBuilder();
    _sql.append(generateMarsUdaDefSQL());
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    // Rows come back in ascending uda_seq_no order, the value written by setMarsUdaDefSeqNo. Rows
    // that share a sequence number have no fixed order relative to each other. An empty list,
    // never null, is returned when nothing matches.
    _sql.append(" ORDER BY uda_seq_no ASC");

    SqlParameterSource params =
        new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("udaSet", udaSet);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MarsUdaDefRowMapper());
  }

  // The AttributeDef aspect injects the company OBS into each loaded definition.
  @Override
  public List<MarsUdaDef> loadAllMarsUdaDefsByIssueTypeKey(
      final int companyKey, final int issueTypeKey, final int udaSet) {
    // Same list query as loadAllMarsUdaDefs, narrowed to one parent object.
    StringBuilder _sql = new StringBuilder();
    _sql.append(generateMarsUdaDefSQL());
    _sql.append(" WHERE company_key = :companyKey \n");
    // The issue type key is matched against parent_obj_key, so here a definition's parent object
    // is an issue type. For example, companyKey 5, issueTypeKey 12 and udaSet 1 return the set-1
    // rows of company 5 whose parent_obj_key is 12, ordered by sequence number.
    _sql.append("     AND parent_obj_key = :issueTypeKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append(" ORDER BY uda_seq_no ASC");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("udaSet", udaSet);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MarsUdaDefRowMapper());
  }

  /**
   * Returns all tag rows for one issue type within a company, sorted by reference number, with
   * every uda_set mixed into the one list. An empty list comes back when the issue type has no
   * tags.
   */
  @Override
  public List<MarsUdaTag> loadMarsUdaTags(
      final int companyKey, final int issueTypeKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT issue_type_key, \n");
    _sql.append("     uda_ref_no, \n");
    _sql.append("     uda_set, \n");
    _sql.append("     company_key, \n");
    _sql.append("     uda_tag_name, \n");
    _sql.append("     uda_type \n");
    _sql.append(" FROM mars_uda_tag \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND issue_type_key = :issueTypeKey \n");
    _sql.append(" ORDER BY uda_ref_no ASC");

    SqlParameterSource params =
            new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("issueTypeKey", issueTypeKey);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new MarsUdaTagRowMapper());
  }

  /**
   * Looks up one tag by reference number and issue type alone, without company or set. Spring's
   * queryForObject throws when no row matches, and also when the pair occurs in more than one
   * company or set.
   */
  @Override
  public MarsUdaTag loadMarsUdaTag(
          final int issueTypeKey, final int udaRefNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT issue_type_key, \n");
    _sql.append("     uda_ref_no, \n");
    _sql.append("     uda_set, \n");
    _sql.append("     company_key, \n");
    _sql.append("     uda_tag_name, \n");
    _sql.append("     uda_type \n");
    _sql.append(" FROM mars_uda_tag \n");
    _sql.append(" WHERE uda_ref_no = :udaRefNo \n");
    _sql.append("     AND issue_type_key = :issueTypeKey \n");
    _sql.append(" ORDER BY uda_ref_no ASC");

    SqlParameterSource params =
            new MapSqlParameterSource()
                    .addValue("udaRefNo", udaRefNo)
                    .addValue("issueTypeKey", issueTypeKey);

    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, new MarsUdaTagRowMapper());
  }

  /**
   * Returns the file records of one issue type and quality issue type, each carrying its creator's
   * user id and name under the aliases createdById and createdByName.
   */
  @Override
  public List<TagFile> loadTagFiles(final int issueTypeKey, final int qualityIssueType) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT t.company_key, \n");
    _sql.append("    t.tag_file_obj_key, \n");
    _sql.append("    t.issue_type_key, \n");
    _sql.append("    t.created_at, \n");
    _sql.append("    t.created_by, \n");
    _sql.append("    u.user_id as createdById, \n");
    _sql.append("    u.user_name as createdByName, \n");
    _sql.append("    t.file_size, \n");
    _sql.append("    t.app_long_data, \n");
    _sql.append("    t.app_short_data, \n");
    _sql.append("    t.quality_issue_type \n");
    // The comma join with the u.user_key condition below acts as an inner join, so a file whose
    // created_by has no tm_user row is left out of the result instead of coming back with empty
    // creator fields.
    _sql.append("FROM quality_issue_file t, tm_user u \n");
    _sql.append("WHERE t.issue_type_key = :issueTypeKey \n");
    _sql.append("    AND t.quality_issue_type = :qualityIssueType \n");
    // Only rows whose archive flag is exactly 'N' are returned. A row stored through createTagFile
    // with any other flag value stays in the table but never appears here or in getTagFile.
    _sql.append("    AND t.is_archived_flag = 'N' \n");
    _sql.append("    AND u.user_key = t.created_by");
    return getNamedParameterJdbcTemplate()
        .query(
            _sql.toString(),
            new MapSqlParameterSource("issueTypeKey", issueTypeKey)
                    .addValue("qualityIssueType", qualityIssueType),
            BeanPropertyRowMapper.newInstance(TagFile.class));
  }

  /**
   * Fetches one file record by its object key through the same user join and archive filter as
   * loadTagFiles. Its column list does not include quality_issue_type. Spring throws when the key
   * is unknown, archived, or its creator has no user row.
   */
  @Override
  public TagFile getTagFile(final int tagFileObjKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT t.company_key, \n");
    _sql.append("    t.tag_file_obj_key, \n");
    _sql.append("    t.issue_type_key, \n");
    _sql.append("    t.created_at, \n");
    _sql.append("    t.created_by, \n");
    _sql.append("    u.user_id as createdById, \n");
    _sql.append("    u.user_name as createdByName, \n");
    _sql.append("    t.file_size, \n");
    _sql.append("    t.app_long_data, \n");
    _sql.append("    t.app_short_data \n");
    _sql.append("FROM quality_issue_file t, tm_user u \n");
    _sql.append("WHERE t.tag_file_obj_key = :tagFileObjKey \n");
    _sql.append("    AND t.is_archived_flag = 'N' \n");
    _sql.append("    AND u.user_key = t.created_by");
    return getNamedParameterJdbcTemplate()
        .queryForObject(
            _sql.toString(),
            new MapSqlParameterSource("tagFileObjKey", tagFileObjKey),
            BeanPropertyRowMapper.newInstance(TagFile.class));
  }

  /**
   * Inserts one full definition row from the bean and returns Spring's affected-row count, which
   * is 1 when the insert succeeds. A duplicate key or other database error surfaces as Spring's
   * DataAccessException hierarchy rather than as a 0 return.
   */
  @Override
  public int createMarsUdaDef(MarsUdaDef marsUdaDef) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO mars_uda_def( \n");
    _sql.append("     company_key, \n");
    _sql.append("     parent_obj_key, \n");
    // The column list and the VALUES list are positional, so a column added here needs a
    // placeholder at the same position below and a matching addValue key.
    _sql.append("     uda_ref_no, \n");
    _sql.append("     uda_type, \n");
    _sql.append("     uda_set, \n");
    _sql.append("     uda_name, \n");
    _sql.append("     uda_seq_no, \n");
    _sql.append("     uda_is_in_detail_view, \n");
    _sql.append("     uda_is_in_summary_view, \n");
    _sql.append("     uda_selections, \n");
    _sql.append("     uda_default_selection_index, \n");
    _sql.append("     uda_allow_multiple_selection, \n");
    _sql.append("     uda_attr1, \n");
    _sql.append("     uda_attr2, \n");
    _sql.append("     uda_attr3, \n");
    _sql.append("     uda_attr4, \n");
    _sql.append("     uda_attr5, \n");
    _sql.append("     uda_attr6, \n");
    _sql.append("     uda_attr7, \n");
    _sql.append("     uda_attr8, \n");
    _sql.append("     uda_setting, \n");
    _sql.append("     allow_worker_edit, \n");
    _sql.append("     uda_is_required, \n");
    _sql.append("     aggregation_pattern, \n");
    _sql.append("     aggregate_from_flag, \n");
    _sql.append("     allow_view_user_groups, \n");
    _sql.append("     allow_edit_user_groups, \n");
    _sql.append("     allow_lock_user_groups, \n");
    _sql.append("     uda_select_print_type, \n");
    _sql.append("     uda_description \n");
    _sql.append(" ) \n");
    _sql.append(" VALUES(\n");
    _sql.append("     :companyKey, \n");
    _sql.append("     :parentObjKey, \n");
    _sql.append("     :udaRefNo, \n");
    _sql.append("     :udaType, \n");
    _sql.append("     :udaSet, \n");
    _sql.append("     :udaName, \n");
    _sql.append("     :udaSeqNo, \n");
    _sql.append("     :udaIsInDetailView, \n");
    _sql.append("     :udaIsInSummaryView, \n");
    _sql.append("     :udaSelections, \n");
    _sql.append("     :udaDefaultSelectionIndex, \n");
    _sql.append("     :udaAllowMultipleSelection, \n");
    _sql.append("     :udaAttr1, \n");
    _sql.append("     :udaAttr2, \n");
    _sql.append("     :udaAttr3, \n");
    _sql.append("     :udaAttr4, \n");
    _sql.append("     :udaAttr5, \n");
    _sql.append("     :udaAttr6, \n");
    _sql.append("     :udaAttr7, \n");
    _sql.append("     :udaAttr8, \n");
    _sql.append("     :udaSetting, \n");
    _sql.append("     :allowWorkerEdit, \n");
    _sql.append("     :udaIsRequired, \n");
    _sql.append("     :aggregationPattern, \n");
    _sql.append("     :aggregateFromFlag, \n");
    _sql.append("     :allowViewUserGroups, \n");
    _sql.append("     :allowEditUserGroups, \n");
    _sql.append("     :allowLockUserGroups, \n");
    // The placeholder name differs from its column uda_select_print_type. It must stay identical
    // to the key passed to addValue for the print type, and updateMarsUdaDef uses the same name.
    _sql.append("     :udaSelectionPrintSettingType, \n");
    _sql.append("     :udaDescription \n");
    _sql.append(" )");

    // The reference number comes from getRefNo and the sequence number from getSeqNo.
    // aggregation_pattern, aggregate_from_flag and the three user-group columns are all bound to
    // one fixed literal instead of being read from marsUdaDef, and updateMarsUdaDef never sets
    // them, so neither write path carries caller values for those five columns.
    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", marsUdaDef.getCompanyKey())
            .addValue("parentObjKey", marsUdaDef.getParentObjKey())
            .addValue("udaRefNo", marsUdaDef.getRefNo())
            .addValue("udaType", marsUdaDef.getUdaType())
            .addValue("udaSet", marsUdaDef.getUdaSet())
            .addValue("udaName", marsUdaDef.getUdaName())
            .addValue("udaSeqNo", marsUdaDef.getSeqNo())
            .addValue("udaIsInDetailView", marsUdaDef.getUdaIsInDetailView())
            .addValue("udaIsInSummaryView", marsUdaDef.getUdaIsInSummaryView())
            .addValue("udaSelections", marsUdaDef.getUdaSelections())
            .addValue("udaDefaultSelectionIndex", marsUdaDef.getUdaDefaultSelectionIndex())
            .addValue("udaAllowMultipleSelection", marsUdaDef.getUdaAllowMultipleSelection())
            .addValue("udaAttr1", marsUdaDef.getUdaAttr1())
            .addValue("udaAttr2", marsUdaDef.getUdaAttr2())
            .addValue("udaAttr3", marsUdaDef.getUdaAttr3())
            .addValue("udaAttr4", marsUdaDef.getUdaAttr4())
            .addValue("udaAttr5", marsUdaDef.getUdaAttr5())
            .addValue("udaAttr6", marsUdaDef.getUdaAttr6())
            .addValue("udaAttr7", marsUdaDef.getUdaAttr7())
            .addValue("udaAttr8", marsUdaDef.getUdaAttr8())
            .addValue("udaSetting", marsUdaDef.getUdaSetting())
            .addValue("allowWorkerEdit", marsUdaDef.getAllowWorkerEdit())
            .addValue("udaIsRequired", marsUdaDef.getUdaIsRequired())
            .addValue("aggregationPattern", "")
            .addValue("aggregateFromFlag", "")
            .addValue("allowViewUserGroups", "")
            .addValue("allowEditUserGroups", "")
            .addValue("allowLockUserGroups", "")
            .addValue("udaSelectionPrintSettingType", marsUdaDef.getUdaSelectPrintType())
            .addValue("udaDescription", marsUdaDef.getUdaDescription());

    // Objects.requireNonNull turns a missing template into a NullPointerException at this point.
    // Otherwise the result is the row count returned by update.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Inserts one tag row from six separate arguments and discards the affected-row count, so a
   * caller learns of failure only through an exception. The argument order follows the column
   * order of the insert.
   */
  @Override
  public void createMarsUdaTag(
          int issueTypeKey, int udaRefNo, int udaSet, int companyKey, String udaTagName, int udaType) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO mars_uda_tag( \n");
    _sql.append("     issue_type_key, \n");
    _sql.append("     uda_ref_no, \n");
    _sql.append("     uda_set, \n");
    _sql.append("     company_key, \n");
    _sql.append("     uda_tag_name, \n");
    _sql.append("     uda_type \n");
    _sql.append(" ) \n");
    _sql.append(" VALUES(\n");
    _sql.append("     :issueTypeKey, \n");
    _sql.append("     :udaRefNo, \n");
    _sql.append("     :udaSet, \n");
    _sql.append("     :companyKey, \n");
    _sql.append("     :udaTagName, \n");
    _sql.append("     :udaType \n");
    _sql.append(" )");

    // Each key passed to addValue must match a placeholder name exactly; an unmatched placeholder
    // makes Spring reject the statement when it runs.
    SqlParameterSource params =
            new MapSqlParameterSource()
                    .addValue("issueTypeKey", issueTypeKey)
                    .addValue("udaRefNo", udaRefNo)
                    .addValue("udaSet", udaSet)
                    .addValue("companyKey", companyKey)
                    .addValue("udaTagName", udaTagName)
                    .addValue("udaType", udaType);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Inserts a file record whose object key, creation time and archive flag all come from the
   * caller; this method generates no key or timestamp. For the row to be visible through
   * loadTagFiles or getTagFile, isArchivedFlag must be 'N' and createdBy must match a
   * tm_user.user_key.
   */
  @Override
  public void createTagFile(
      int companyKey,
      int tagFileObjKey,
      int issueTypeKey,
      Timestamp createdAt,
      int createdBy,
      int fileSize,
      String appLongData,
      String appShortData,
      String isArchivedFlag,
      int qualityIssueType) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("INSERT INTO quality_issue_file( \n");
    _sql.append("    company_key, \n");
    _sql.append("    tag_file_obj_key, \n");
    _sql.append("    issue_type_key, \n");
    _sql.append("    created_at, \n");
    _sql.append("    created_by, \n");
    _sql.append("    file_size, \n");
    _sql.append("    app_long_data, \n");
    _sql.append("    app_short_data, \n");
    _sql.append("    is_archived_flag, \n");
    _sql.append("    quality_issue_type \n");
    _sql.append(") VALUES ( \n");
    _sql.append("    :companyKey, \n");
    _sql.append("    :tagFileObjKey, \n");
    _sql.append("    :issueTypeKey, \n");
    _sql.append("    :createdAt, \n");
    _sql.append("    :createdBy, \n");
    _sql.append("    :fileSize, \n");
    _sql.append("    :appLongData, \n");
    _sql.append("    :appShortData, \n");
    _sql.append("    :isArchivedFlag, \n");
    _sql.append("    :qualityIssueType \n");
    _sql.append(")");

    // The company key is passed to the MapSqlParameterSource constructor and the remaining values
    // are chained onto it, giving the same ten named values as the placeholders above.
    SqlParameterSource params =
        new MapSqlParameterSource("companyKey", companyKey)
            .addValue("tagFileObjKey", tagFileObjKey)
            .addValue("issueTypeKey", issueTypeKey)
            .addValue("createdAt", createdAt)
            .addValue("createdBy", createdBy)
            .addValue("fileSize", fileSize)
            .addValue("appLongData", appLongData)
            .addValue("appShortData", appShortData)
            .addValue("isArchivedFlag", isArchivedFlag)
            .addValue("qualityIssueType", qualityIssueType);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Renames a tag by issue type and reference number only. Every mars_uda_tag row sharing that
   * pair gets the new name, whatever its company or set. A pair with no match updates nothing and
   * raises no error.
   */
  @Override
  public void updateMarsUdaTag(int issueTypeKey, int udaRefNo, String udaTagName) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE mars_uda_tag \n");
    _sql.append(" SET uda_tag_name = :udaTagName \n");
    _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
    _sql.append("     AND uda_ref_no = :udaRefNo \n");

    SqlParameterSource params =
            new MapSqlParameterSource()
                    .addValue("udaTagName", udaTagName)
                    .addValue("issueTypeKey", issueTypeKey)
                    .addValue("udaRefNo", udaRefNo);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Rewrites every descriptive column of one definition found by its four key columns and returns
   * the count of rows changed, which is 0 when no row matches. The key columns and uda_seq_no are
   * not in the SET list, so this method cannot move a definition or reorder it; ordering goes
   * through setMarsUdaDefSeqNo.
   */
  @Override
  public int updateMarsUdaDef(MarsUdaDef marsUdaDef) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE mars_uda_def SET \n");
    _sql.append("     uda_type = :udaType, \n");
    _sql.append("     uda_name = :udaName, \n");
    _sql.append("     uda_is_in_detail_view = :udaIsInDetailView, \n");
    _sql.append("     uda_is_in_summary_view = :udaIsInSummaryView, \n");
    _sql.append("     uda_selections = :udaSelections, \n");
    _sql.append("     uda_default_selection_index = :udaDefaultSelectionIndex, \n");
    _sql.append("     uda_allow_multiple_selection = :udaAllowMultipleSelection, \n");
    _sql.append("     uda_attr1 = :udaAttr1, \n");
    _sql.append("     uda_attr2 = :udaAttr2, \n");
    _sql.append("     uda_attr3 = :udaAttr3, \n");
    _sql.append("     uda_attr4 = :udaAttr4, \n");
    _sql.append("     uda_attr5 = :udaAttr5, \n");
    _sql.append("     uda_attr6 = :udaAttr6, \n");
    _sql.append("     uda_attr7 = :udaAttr7, \n");
    _sql.append("     uda_attr8 = :udaAttr8, \n");
    _sql.append("     uda_setting = :udaSetting, \n");
    // The space before each comma on this line and the next is harmless to the SQL parser.
    _sql.append("     allow_worker_edit = :allowWorkerEdit , \n");
    _sql.append("     uda_is_required = :udaIsRequired , \n");
    _sql.append("     uda_select_print_type = :udaSelectionPrintSettingType, \n");
    _sql.append("     uda_description = :udaDescription \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND parent_obj_key = :parentObjKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", marsUdaDef.getCompanyKey())
            .addValue("parentObjKey", marsUdaDef.getParentObjKey())
            .addValue("udaSet", marsUdaDef.getUdaSet())
            .addValue("udaRefNo", marsUdaDef.getUdaRefNo())
            .addValue("udaType", marsUdaDef.getUdaType())
            .addValue("udaName", marsUdaDef.getUdaName())
            .addValue("udaIsInDetailView", marsUdaDef.getUdaIsInDetailView())
            .addValue("udaIsInSummaryView", marsUdaDef.getUdaIsInSummaryView())
            .addValue("udaSelections", marsUdaDef.getUdaSelections())
            .addValue("udaDefaultSelectionIndex", marsUdaDef.getUdaDefaultSelectionIndex())
            .addValue("udaAllowMultipleSelection", marsUdaDef.getUdaAllowMultipleSelection())
            .addValue("udaAttr1", marsUdaDef.getUdaAttr1())
            .addValue("udaAttr2", marsUdaDef.getUdaAttr2())
            .addValue("udaAttr3", marsUdaDef.getUdaAttr3())
            .addValue("udaAttr4", marsUdaDef.getUdaAttr4())
            .addValue("udaAttr5", marsUdaDef.getUdaAttr5())
            .addValue("udaAttr6", marsUdaDef.getUdaAttr6())
            .addValue("udaAttr7", marsUdaDef.getUdaAttr7())
            .addValue("udaAttr8", marsUdaDef.getUdaAttr8())
            .addValue("udaSetting", marsUdaDef.getUdaSetting())
            .addValue("allowWorkerEdit", marsUdaDef.getAllowWorkerEdit())
            .addValue("udaIsRequired", marsUdaDef.getUdaIsRequired())
            .addValue("udaSelectionPrintSettingType", marsUdaDef.getUdaSelectPrintType())
            .addValue("udaDescription", marsUdaDef.getUdaDescription());

    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
  }

  /**
   * Removes one definition row by its four key columns. Tag rows in mars_uda_tag for the same
   * reference number are handled by deleteMarsUdaTag, which this method does not call. Deleting a
   * key that does not exist affects no rows and raises no error.
   */
  @Override
  public void deleteMarsUdaDef(
      final int companyKey, final int parentObjKey, final int udaSet, final int udaRefNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM mars_uda_def \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND parent_obj_key = :parentObjKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("udaSet", udaSet)
            .addValue("udaRefNo", udaRefNo);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Deletes tag rows matching company, issue type, set and reference number. Here the company and
   * set narrow the match, unlike updateMarsUdaTag and loadMarsUdaTag, which key on issue type and
   * reference number alone.
   */
  @Override
  public void deleteMarsUdaTag(int companyKey, int issueTypeKey, int udaSet, int udaRefNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM mars_uda_tag \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND issue_type_key = :issueTypeKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
            new MapSqlParameterSource()
                    .addValue("companyKey", companyKey)
                    .addValue("issueTypeKey", issueTypeKey)
                    .addValue("udaSet", udaSet)
                    .addValue("udaRefNo", udaRefNo);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Deletes a file record by company and object key without checking the archive flag, so rows
   * hidden from the two loads by a flag other than 'N' are removed as well. Unknown keys delete
   * nothing silently.
   */
  @Override
  public void deleteTagFile(int companyKey, int tagFileObjKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM quality_issue_file \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND tag_file_obj_key = :tagFileObjKey \n");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("tagFileObjKey", tagFileObjKey);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Writes only the sort position read back by the ORDER BY in both list queries. For example,
   * with definitions A at 1 and B at 2, swapping them takes two calls, A to 2 and B to 1. After
   * the first call both rows hold 2 until the second call runs, and each call runs as its own
   * statement here.
   */
  @Override
  public void setMarsUdaDefSeqNo(
      final int companyKey, final int parentObjKey, final int udaSet, final int udaRefNo, final int udaSeqNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE mars_uda_def \n");
    _sql.append(" SET uda_seq_no = :udaSeqNo \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND parent_obj_key = :parentObjKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("udaSet", udaSet)
            .addValue("udaRefNo", udaRefNo)
            .addValue("udaSeqNo", udaSeqNo);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Writes the detail-view flag string as given, with no check on its value, to the one definition
   * named by the four keys; the same flag is also written in full by updateMarsUdaDef.
   */
  @Override
  public void setUdaDefDetailView(
          final int companyKey, final int parentObjKey, final int udaSet, final int udaRefNo, final String detailViewFlag) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE mars_uda_def \n");
    _sql.append(" SET uda_is_in_detail_view = :detailViewFlag \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND parent_obj_key = :parentObjKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("udaSet", udaSet)
            .addValue("udaRefNo", udaRefNo)
            .addValue("detailViewFlag", detailViewFlag);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Counterpart of setUdaDefDetailView for uda_is_in_summary_view, with the same four-key match
   * and the same unchecked flag string.
   */
  @Override
  public void setUdaDefSummaryView(
          final int companyKey, final int parentObjKey, final int udaSet, final int udaRefNo, final String summaryViewFlag) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE mars_uda_def \n");
    _sql.append(" SET uda_is_in_summary_view = :summaryViewFlag \n");
    _sql.append(" WHERE company_key = :companyKey \n");
    _sql.append("     AND parent_obj_key = :parentObjKey \n");
    _sql.append("     AND uda_set = :udaSet \n");
    _sql.append("     AND uda_ref_no = :udaRefNo");

    SqlParameterSource params =
        new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("udaSet", udaSet)
            .addValue("udaRefNo", udaRefNo)
            .addValue("summaryViewFlag", summaryViewFlag);

    getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  /**
   * Reads only the type of a definition, matched by parent object and reference number without
   * company or set. The Integer from queryForObject is unboxed into the int return. Spring throws
   * when no row matches, or when those two keys occur in more than one company or set.
   */
  @Override
  public int loadUdaDefType(final int parentObjKey, final int udaRefNo) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT uda_type   \n");
    _sql.append(" FROM mars_uda_def \n");
    _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
    _sql.append(" AND uda_ref_no = :udaRefNo \n");

    return getNamedParameterJdbcTemplate()
        .queryForObject(
            _sql.toString(),
            new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaRefNo", udaRefNo),
            Integer.class);
  }
}
