/*
 * Reads and writes attribute definition rows in bia_def through the NamedParameterJdbcTemplate
 * inherited from DaoBase. These rows are keyed by company, parent object, set and reference
 * number. Template rows come from bia_def_base, which is read without any company or parent
 * filter. The create methods copy those templates into bia_def with INSERT ... SELECT, putting the
 * caller's company and parent keys on each copied row, and cloneBIADefs copies one parent's rows
 * to another parent. The update, delete and sequence methods then change single rows or whole sets
 * in place. Each method builds its SQL afresh and runs one statement, so no state is kept between
 * calls.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.dao.mapper.BiaDefRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a repository bean. BiaDefMQDao and BiaDefOQDao extend it and
 * differ only in the value they pass to setDbType, so every statement here is shared by both.
 */
@Repository
public class BiaDefDao extends DaoBase implements BiaDefDaoIF {
  // The AttributeDef aspect injects the company OBS into each loaded BiaDef.
  @Override
  public List<BiaDef> loadBiaDefs(int companyKey, int parentObjKey) {
    // Loads every definition of one parent object in one company, grouped by set and in sequence
    // order within each set. An unmatched company and parent pair gives an empty list rather than
    // an error.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT company_key, \n");
    _sql.append("            parent_obj_key, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def \n");
    // Values are bound by name from the MapSqlParameterSource passed to query, so they are never
    // spliced into the SQL text.
    _sql.append("        WHERE company_key = :companyKey \n");
    _sql.append("        AND parent_obj_key = :parentObjKey \n");

    // ASC applies to bia_seq_no only, and bia_set uses the SQL default, which is also ascending.
    _sql.append("        ORDER BY bia_set,bia_seq_no ASC");

    return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey), new BiaDefRowMapper());
  }

  // The AttributeDef aspect injects the company OBS into each loaded BiaDef.
  @Override
  public List<BiaDef> loadDefaultBiaDefsByBiaSet(int biaSet) {
    // Reads the templates of one set straight from bia_def_base, so the result shows the base
    // definitions and not any company's edited copies. Ordering by bia_seq_no alone is enough
    // because the WHERE clause fixes the set.
    StringBuilder _sql = new StringBuilder();
    // The constant 0 takes the place of company_key and parent_obj_key. This keeps the same column
    // count and order as loadBiaDefs, so the same BiaDefRowMapper can be used, and each returned
    // BiaDef carries 0 for both keys.
    _sql.append(" SELECT 0, \n");
    _sql.append("            0, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def_base \n");
    _sql.append("        WHERE bia_set = :biaSet \n");
    _sql.append("        ORDER BY bia_seq_no ASC");

    return this.getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("biaSet", biaSet), new BiaDefRowMapper());
  }

  @Override
  public void cloneBIADefs(int companyKey, int oldParentObjKey, int newParentObjKey) {
    // Copies every row of oldParentObjKey to newParentObjKey within one company in a single
    // statement. Only parent_obj_key changes, while flags, sequence numbers and user group lists
    // carry over unchanged. Rows already under the new parent are not removed first, and an old
    // parent with no rows inserts nothing.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO bia_def( \n");
    _sql.append("                company_key, \n");
    _sql.append("                parent_obj_key, \n");
    _sql.append("                bia_ref_no, \n");
    _sql.append("                bia_type, \n");
    _sql.append("                bia_set, \n");
    _sql.append("                bia_seq_no, \n");
    _sql.append("                bia_is_in_detail_view, \n");
    _sql.append("                bia_is_in_summary_view, \n");
    _sql.append("                bia_is_required, \n");
    _sql.append("                allow_view_user_groups, \n");
    _sql.append("                allow_edit_user_groups, \n");
    _sql.append("                allow_lock_user_groups, \n");
    _sql.append("                is_secret_show \n");
    _sql.append("        ) \n");
    // company_key is taken from the source row, and because the WHERE clause fixes it to
    // :companyKey, every copy stays in the same company.
    _sql.append("        SELECT company_key, \n");
    _sql.append("            :newParentObjKey, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def \n");
    _sql.append("        WHERE company_key = :companyKey AND parent_obj_key = :oldParentObjKey");

    // The row count returned by update is discarded, so the caller cannot tell how many rows were
    // cloned.
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("oldParentObjKey", oldParentObjKey).addValue("newParentObjKey", newParentObjKey));
  }

  @Override
  public void createDefaultBIADefs(int companyKey, int projObjKey) {
    // Seeds a parent with a copy of every row in bia_def_base across all sets. Each copy gets
    // companyKey and projObjKey, so n base rows give the parent n new rows.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO bia_def( \n");
    _sql.append("                company_key, \n");
    _sql.append("                parent_obj_key, \n");
    _sql.append("                bia_ref_no, \n");
    _sql.append("                bia_type, \n");
    _sql.append("                bia_set, \n");
    _sql.append("                bia_seq_no, \n");
    _sql.append("                bia_is_in_detail_view, \n");
    _sql.append("                bia_is_in_summary_view, \n");
    _sql.append("                bia_is_required, \n");
    _sql.append("                allow_view_user_groups, \n");
    _sql.append("                allow_edit_user_groups, \n");
    _sql.append("                allow_lock_user_groups, \n");
    _sql.append("                is_secret_show \n");
    _sql.append("        ) \n");
    // The two keys are selected as bound constants, so each template row comes out with the
    // caller's keys while its other columns come from the base table.
    _sql.append("        SELECT :companyKey, \n");
    _sql.append("            :projObjKey, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def_base");

    this.getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey));
  }

  @Override
  public void createWorkSheetDefaultBIADefs(int companyKey, int workSheetObjKey, int workSheetBiaSet, int masterDataBiaSet) {
    // Copies the templates of two sets into a worksheet. For example, workSheetBiaSet 3 and
    // masterDataBiaSet 5 copy every base row whose bia_set is 3 or 5. Passing the same set twice
    // copies that set once, because OR matches each row only a single time.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO bia_def( \n");
    _sql.append("                company_key, \n");
    _sql.append("                parent_obj_key, \n");
    _sql.append("                bia_ref_no, \n");
    _sql.append("                bia_type, \n");
    _sql.append("                bia_set, \n");
    _sql.append("                bia_seq_no, \n");
    _sql.append("                bia_is_in_detail_view, \n");
    _sql.append("                bia_is_in_summary_view, \n");
    _sql.append("                bia_is_required, \n");
    _sql.append("                allow_view_user_groups, \n");
    _sql.append("                allow_edit_user_groups, \n");
    _sql.append("                allow_lock_user_groups, \n");
    _sql.append("                is_secret_show \n");
    _sql.append("        ) \n");
    _sql.append("        SELECT :companyKey, \n");
    _sql.append("            :workSheetObjKey, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def_base \n");
    _sql.append("        WHERE bia_set = :workSheetBiaSet OR \n");
    _sql.append("              bia_set = :masterDataBiaSet \n");
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("workSheetObjKey", workSheetObjKey).addValue("workSheetBiaSet", workSheetBiaSet).addValue("masterDataBiaSet", masterDataBiaSet));
  }


  @Override
  public void createDefaultBIADefsByBiaSet(int companyKey, int projObjKey, int biaSet) {
    // Does the same copy as createDefaultBIADefs but limits it to one set, so a single set can be
    // added to a parent that already holds others. A set with no templates inserts nothing.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO bia_def( \n");
    _sql.append("                company_key, \n");
    _sql.append("                parent_obj_key, \n");
    _sql.append("                bia_ref_no, \n");
    _sql.append("                bia_type, \n");
    _sql.append("                bia_set, \n");
    _sql.append("                bia_seq_no, \n");
    _sql.append("                bia_is_in_detail_view, \n");
    _sql.append("                bia_is_in_summary_view, \n");
    _sql.append("                bia_is_required, \n");
    _sql.append("                allow_view_user_groups, \n");
    _sql.append("                allow_edit_user_groups, \n");
    _sql.append("                allow_lock_user_groups, \n");
    _sql.append("                is_secret_show \n");
    _sql.append("        ) \n");
    _sql.append("        SELECT :companyKey, \n");
    _sql.append("            :projObjKey, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def_base \n");
    _sql.append("        WHERE bia_set = :biaSet");

    this.getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("biaSet", biaSet));
  }

  @Override
  public void createBIADefFromBiaDefBase(int companyKey, int projObjKey, int biaSet, int biaRefNo) {
    // Copies the one template identified by set and reference number into the parent. It inserts
    // zero rows when no template matches.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" INSERT INTO bia_def( \n");
    _sql.append("                company_key, \n");
    _sql.append("                parent_obj_key, \n");
    _sql.append("                bia_ref_no, \n");
    _sql.append("                bia_type, \n");
    _sql.append("                bia_set, \n");
    _sql.append("                bia_seq_no, \n");
    _sql.append("                bia_is_in_detail_view, \n");
    _sql.append("                bia_is_in_summary_view, \n");
    _sql.append("                bia_is_required, \n");
    _sql.append("                allow_view_user_groups, \n");
    _sql.append("                allow_edit_user_groups, \n");
    _sql.append("                allow_lock_user_groups, \n");
    _sql.append("                is_secret_show \n");
    _sql.append("        ) \n");
    _sql.append("        SELECT :companyKey, \n");
    _sql.append("            :projObjKey, \n");
    _sql.append("            bia_ref_no, \n");
    _sql.append("            bia_type, \n");
    _sql.append("            bia_set, \n");
    _sql.append("            bia_seq_no, \n");
    _sql.append("            bia_is_in_detail_view, \n");
    _sql.append("            bia_is_in_summary_view, \n");
    _sql.append("            bia_is_required, \n");
    _sql.append("            allow_view_user_groups, \n");
    _sql.append("            allow_edit_user_groups, \n");
    _sql.append("            allow_lock_user_groups, \n");
    _sql.append("            is_secret_show \n");
    _sql.append("        FROM bia_def_base \n");
    _sql.append("        WHERE bia_set = :biaSet \n");
    _sql.append("        AND bia_ref_no = :biaRefNo");

    this.getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("biaSet", biaSet).addValue("biaRefNo", biaRefNo));
  }

  @Override
  public void updateBiaDef(int companyKey, int parentObjKey, int biaSet, int biaRefNo, String biaIsInDetailView, String biaIsInSummaryView, String biaIsRequired, String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups) {
    // Overwrites the six view, required and user group columns of the row with the given company,
    // parent, set and reference number, and leaves bia_type, bia_seq_no and is_secret_show
    // unchanged. Each value is written as given, so a null argument stores SQL NULL rather than
    // keeping the old value. If no row matches, nothing changes and no error is raised.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE bia_def SET \n");
    _sql.append("            bia_is_in_detail_view = :biaIsInDetailView, \n");
    _sql.append("            bia_is_in_summary_view = :biaIsInSummaryView, \n");
    _sql.append("            bia_is_required = :biaIsRequired, \n");
    _sql.append("            allow_view_user_groups = :allowViewUserGroups, \n");
    _sql.append("            allow_edit_user_groups = :allowEditUserGroups, \n");
    _sql.append("            allow_lock_user_groups = :allowLockUserGroups \n");
    _sql.append("        WHERE company_key = :companyKey \n");
    _sql.append("            AND parent_obj_key = :parentObjKey \n");
    _sql.append("            AND bia_set = :biaSet \n");
    _sql.append("            AND bia_ref_no = :biaRefNo");

    SqlParameterSource params = new MapSqlParameterSource("biaIsInDetailView", biaIsInDetailView).addValue("biaIsInSummaryView", biaIsInSummaryView).addValue("biaIsRequired", biaIsRequired).addValue("allowViewUserGroups", allowViewUserGroups).addValue("allowEditUserGroups", allowEditUserGroups).addValue("allowLockUserGroups", allowLockUserGroups).addValue("companyKey", companyKey).addValue("parentObjKey", parentObjKey).addValue("biaSet", biaSet).addValue("biaRefNo", biaRefNo);
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  @Override
  public void deleteBiaDef(int companyKey, int parentObjKey, int biaSet, int biaRefNo) {
    // Removes one definition by its full four-part key. The other rows of the set keep their
    // sequence numbers, so a gap can remain in bia_seq_no.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM bia_def \n");
    _sql.append("        WHERE company_key = :companyKey \n");
    _sql.append("        AND parent_obj_key = :parentObjKey \n");
    _sql.append("        AND bia_set = :biaSet \n");
    _sql.append("        AND bia_ref_no = :biaRefNo");

    SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("parentObjKey", parentObjKey).addValue("biaSet", biaSet).addValue("biaRefNo", biaRefNo);
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  @Override
  public void deleteBiaDefByBiaSet(int companyKey, int parentObjKey, int biaSet) {
    // Removes every definition of one set under the parent and leaves the parent's other sets in
    // place.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" DELETE FROM bia_def \n");
    _sql.append("        WHERE company_key = :companyKey \n");
    _sql.append("        AND parent_obj_key = :parentObjKey \n");
    _sql.append("        AND bia_set = :biaSet");

    SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("parentObjKey", parentObjKey).addValue("biaSet", biaSet);
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  @Override
  public void setBiaDefSeqNo(int companyKey, int parentObjKey, int biaSet, int biaRefNo, int biaSeqNo) {
    // Changes the position of one row only, and the other rows are not shifted. Reordering a set
    // therefore means calling this for each row whose number changes. Two rows given the same
    // number have no defined order between them in loadBiaDefs.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE bia_def \n");
    _sql.append("        SET bia_seq_no = :biaSeqNo \n");
    _sql.append("        WHERE company_key = :companyKey \n");
    _sql.append("        AND parent_obj_key = :parentObjKey \n");
    _sql.append("        AND bia_set = :biaSet \n");
    _sql.append("        AND bia_ref_no = :biaRefNo");

    SqlParameterSource params = new MapSqlParameterSource().addValue("biaSeqNo", biaSeqNo).addValue("companyKey", companyKey).addValue("parentObjKey", parentObjKey).addValue("biaSet", biaSet).addValue("biaRefNo", biaRefNo);
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }

  @Override
  public void setBiaDefIsInSummaryView(int companyKey, int parentObjKey, int biaRefNo, String isInSummaryViewFlag) {
    // Unlike the other row writers, this key omits bia_set, so the flag is set on every row under
    // the parent with that reference number, whatever set the row belongs to.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" UPDATE bia_def \n");
    _sql.append("        SET bia_is_in_summary_view = :isInSummaryViewFlag \n");
    _sql.append("        WHERE company_key = :companyKey \n");
    _sql.append("        AND parent_obj_key = :parentObjKey \n");
    _sql.append("        AND bia_ref_no = :biaRefNo");

    SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("parentObjKey", parentObjKey).addValue("biaRefNo", biaRefNo).addValue("isInSummaryViewFlag", isInSummaryViewFlag);
    this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
  }
}
