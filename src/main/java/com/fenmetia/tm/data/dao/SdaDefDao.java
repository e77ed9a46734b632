/*
 * Reads and writes attribute definitions and their supporting rows through Spring's
 * NamedParameterJdbcTemplate, which comes from DaoBase, and binds every argument as a named
 * parameter. sda_def holds definitions per parent, with parent_obj_key 0 marking company-level
 * rows. sda_seq_no holds a per-parent position for those company-level rows. sda_set_base and
 * sda_set_def hold set templates and set headers, and same-shaped _gb and _en tables are only ever
 * read. Each method builds one SQL string, binds its arguments and runs a single statement. The
 * class declares no fields, so multi-step work such as cloning both definitions and order rows is
 * sequenced by callers.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SdaSetDef;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.SdaDefRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Implements SdaDefDaoIF method for method. No method catches anything, so template failures reach
 * the caller as Spring DataAccessException subclasses.
 */
@Repository
public class SdaDefDao extends DaoBase implements SdaDefDaoIF {

 /**
  * Fetches the one definition identified by company, parent, reference number and uda set.
  * queryForObject demands exactly one row: no match raises EmptyResultDataAccessException and
  * several raise IncorrectResultSizeDataAccessException, so a caller probing for an optional
  * definition has to catch the former.
  */
 @Override
 public SdaDef loadSdaDef(int companyKey, int parentObjKey,
   int sdaRefNo, int udaSet) {
  // Every SdaDef loader in this class selects these same columns in the same order and hands each
  // row to SdaDefRowMapper. A column added here belongs in the other loaders too, including both
  // halves of the union in loadProjSdaDefs.
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit,\n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_def \n");
  // Each fragment ends in a space or newline, so the next append never fuses two tokens. A new
  // condition has to keep that pattern.
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND parent_obj_key = :parentObjKey \n");
  sql.append("    AND sda_ref_no = :sdaRefNo \n");
  sql.append("    AND uda_set = :udaSet");
  // Map keys are matched to the :names in the SQL by name, so a placeholder without a matching key
  // fails only when the statement runs.
  return getNamedParameterJdbcTemplate()
    .queryForObject(sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
      .addValue("parentObjKey", parentObjKey).addValue("sdaRefNo", sdaRefNo)
      .addValue("udaSet", udaSet), new SdaDefRowMapper());
 }

 /**
  * Returns every definition of one parent in one uda set, with no company_key filter, so rows of
  * any company with that parent key match. uda_set leads the ORDER BY, but the WHERE fixes it, so
  * sda_seq_no alone decides the order. An unknown parent or set yields an empty list rather than
  * an exception.
  */
 @Override
 public List<SdaDef> loadSdaDefsByUdaSet(int parentObjKey, int udaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_def \n");
  sql.append("    WHERE parent_obj_key = :parentObjKey AND uda_set = :udaSet \n");
  sql.append("    ORDER BY uda_set,sda_seq_no ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaSet),
    new SdaDefRowMapper());
 }

 /**
  * Returns all definitions of a parent, grouped by uda set and then ordered by sequence within
  * each set. Example: rows (set 2, seq 1), (set 1, seq 5) and (set 1, seq 3) come back as (1,3),
  * (1,5), (2,1). Passing 0 returns the company-level rows of every company, because company_key is
  * not filtered.
  */
 @Override
 public List<SdaDef> loadSdaDefsByParent(int parentObjKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_def \n");
  sql.append("    WHERE parent_obj_key = :parentObjKey \n");
  sql.append("    ORDER BY uda_set,sda_seq_no ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("parentObjKey", parentObjKey), new SdaDefRowMapper());
 }

 /**
  * Filters on sda_set rather than uda_set, so one call can span several uda sets. The ORDER BY
  * then groups those by uda_set before sequence.
  */
 @Override
 public List<SdaDef> loadSdaDefsBySdaSet(int companyKey, int parentObjKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_def \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND parent_obj_key = :parentObjKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("ORDER BY uda_set,sda_seq_no ASC");
  return getNamedParameterJdbcTemplate()
    .query(sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
      .addValue("parentObjKey", parentObjKey).addValue("sdaSet", sdaSet),
      new SdaDefRowMapper());
 }

 /*
  * For a non-zero parent, the company-level defs (parent_obj_key = 0) are added,
  * ordered by the parent's own sequence numbers from sda_seq_no.
  */
 @Override
  public List<SdaDef> loadProjSdaDefs(int companyKey, int parentObjKey) {      
  // When parentObjKey is 0, only this first SELECT runs and returns the company-level rows with
  // the sda_seq_no stored on them. The union is not appended in that case, because its second
  // SELECT would read those same parent_obj_key 0 rows.
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("    FROM sda_def \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND parent_obj_key = :parentObjKey \n");

  // The LEFT OUTER JOIN keeps every company-level definition even when this parent has no
  // sda_seq_no row for it, and such a row comes back with a null sda_seq_no. The parent key sits
  // in the ON clause, so it limits which order rows join, not which definitions appear. UNION also
  // drops any row identical to one from the first SELECT.
  if (parentObjKey !=0 ){
     sql.append("UNION \n");
     sql.append("    SELECT sd.company_key, \n");
     sql.append("        sd.parent_obj_key, \n");
     sql.append("        sd.uda_set, \n");
     sql.append("        sd.sda_ref_no, \n");
     sql.append("        sd.sda_type, \n");
     sql.append("        sd.sda_set, \n");
     sql.append("        sd.sda_name, \n");
     // The position comes from the parent's sda_seq_no row, not from the definition, which lets
     // one company-level definition sit at a different place under each parent. Example: a
     // definition with reference 4, uda set 1 and stored sequence 4, plus an order row (parent 77,
     // uda set 1, reference 4, seq 1), is returned with sda_seq_no 1 for parent 77.
     sql.append("        ssn.sda_seq_no, \n");
     sql.append("        sd.sda_is_in_summary_view, \n");
     sql.append("        sd.sda_selections, \n");
     sql.append("        sd.sda_default_selection_index, \n");
     sql.append("        sd.sda_allow_multiple_selection, \n");
     sql.append("        sd.sda_attr1, \n");
     sql.append("        sd.sda_attr2, \n");
     sql.append("        sd.sda_attr3, \n");
     sql.append("        sd.sda_attr4, \n");
     sql.append("        sd.sda_attr5, \n");
     sql.append("        sd.sda_attr6, \n");
     sql.append("        sd.allow_worker_edit, \n");
     sql.append("        sd.sda_is_required, \n");
     sql.append("        sd.enabled_flag, \n");
     sql.append("        sd.appear_for_setting \n");
     sql.append("    FROM sda_def sd \n");
     sql.append("    LEFT OUTER JOIN sda_seq_no ssn ON \n");
     sql.append("        (ssn.parent_obj_key = :parentObjKey \n");
     sql.append("        AND ssn.uda_set = sd.uda_set \n");
     sql.append("        AND ssn.sda_ref_no = sd.sda_ref_no \n");
     sql.append("        ) \n");
     sql.append("    WHERE sd.company_key = :companyKey \n");
     sql.append("        AND sd.parent_obj_key = 0  \n");
  }
  // With the union present, this ORDER BY sorts the combined rows of both SELECTs. Its unqualified
  // names refer to the result columns of the union, not to either table.
  sql.append("ORDER BY uda_set,sda_seq_no ASC");

  // Both names are bound in either case, and :parentObjKey is used by the first SELECT whether or
  // not the union is appended.
  return getNamedParameterJdbcTemplate()
    .query(sql.toString(),
      new MapSqlParameterSource("companyKey", companyKey)
      .addValue("parentObjKey", parentObjKey),
      new SdaDefRowMapper());
 }

 /**
  * Lists only the company-level definitions for which this parent has an order row in the given
  * uda set, in the parent's order. The query starts from sda_seq_no and inner-joins sda_def. A
  * definition without an order row is left out, and so is an order row without a matching
  * company-level definition.
  */
 @Override
  public List<SdaDef> loadProjDocSdaDefsFromSdaSeqNoTable(int companyKey, int parentObjKey, int udaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT sd.company_key, \n");
  sql.append("    sd.parent_obj_key, \n");
  sql.append("    sd.uda_set, \n");
  sql.append("    sd.sda_ref_no, \n");
  sql.append("    sd.sda_type, \n");
  sql.append("    sd.sda_set, \n");
  sql.append("    sd.sda_name, \n");
  // As in the union of loadProjSdaDefs, the position returned is the parent's value from
  // sda_seq_no rather than the one stored on the definition.
  sql.append("    ssn.sda_seq_no, \n");
  sql.append("    sd.sda_is_in_summary_view, \n");
  sql.append("    sd.sda_selections, \n");
  sql.append("    sd.sda_default_selection_index, \n");
  sql.append("    sd.sda_allow_multiple_selection, \n");
  sql.append("    sd.sda_attr1, \n");
  sql.append("    sd.sda_attr2, \n");
  sql.append("    sd.sda_attr3, \n");
  sql.append("    sd.sda_attr4, \n");
  sql.append("    sd.sda_attr5, \n");
  sql.append("    sd.sda_attr6, \n");
  sql.append("    sd.allow_worker_edit, \n");
  sql.append("    sd.sda_is_required, \n");
  sql.append("    sd.enabled_flag, \n");
  sql.append("    sd.appear_for_setting \n");
  sql.append("FROM sda_seq_no ssn \n");

  sql.append("INNER JOIN sda_def sd ON \n");
  // sd.parent_obj_key = 0 ties the join to company-level definitions of the company, while the
  // WHERE clause below picks whose order rows are read.
  sql.append("    (sd.parent_obj_key = 0 \n");
  sql.append("    AND sd.company_key = :companyKey \n");
  sql.append("    AND ssn.uda_set = sd.uda_set \n");
  sql.append("    AND ssn.sda_ref_no = sd.sda_ref_no \n");
  sql.append("    ) \n");

  sql.append("WHERE \n");
  sql.append("    ssn.uda_set = :udaSet \n");
  sql.append("    AND ssn.parent_obj_key = :parentObjKey \n");
  sql.append("ORDER BY sda_seq_no ASC");

  return getNamedParameterJdbcTemplate().query(sql.toString(), new MapSqlParameterSource("companyKey", companyKey)
    .addValue("parentObjKey", parentObjKey).addValue("udaSet", udaSet), new SdaDefRowMapper());
 }
 
 /**
  * Returns the template rows of one set for one company, sorted by their own sda_seq_no. These
  * rows carry default_enabled instead of enabled_flag and have no parent or uda set columns. They
  * are built through the project's BeanPropertyRowMapper for SdaSetBase, and a set with no rows
  * gives an empty list.
  */
 @Override
  public List<SdaSetBase> loadSdaSetBases(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit,\n");
  sql.append("    sda_is_required, \n");
  sql.append("    default_enabled, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_set_base \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("    ORDER BY sda_seq_no ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet),
    BeanPropertyRowMapper.newInstance(SdaSetBase.class));
 }

 /**
  * Uses the same columns, filter and order as loadSdaSetBases, read from sda_set_base_gb. The
  * three template loaders differ only in table name, so a column change normally applies to all
  * three.
  */
 @Override
 public List<SdaSetBase> loadSdaSetBasesGB(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit,\n");
  sql.append("    sda_is_required, \n");
  sql.append("    default_enabled, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_set_base_gb \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("ORDER BY sda_seq_no ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet),
    BeanPropertyRowMapper.newInstance(SdaSetBase.class));
 }

 /**
  * Counterpart of loadSdaSetBasesGB against sda_set_base_en. Nothing falls back to sda_set_base: a
  * set missing from this table yields an empty list even when the base table has it.
  */
 @Override
 public List<SdaSetBase> loadSdaSetBasesEN(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit,\n");
  sql.append("    sda_is_required, \n");
  sql.append("    default_enabled, \n");
  sql.append("    appear_for_setting \n");
  sql.append("FROM sda_set_base_en \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("ORDER BY sda_seq_no ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet),
    BeanPropertyRowMapper.newInstance(SdaSetBase.class));
 }

 /**
  * Fetches one template row keyed by company, set and reference number, read only from
  * sda_set_base. As with every queryForObject call here, no match throws
  * EmptyResultDataAccessException instead of returning null.
  */
 @Override
 public SdaSetBase loadSdaSetBase(int companyKey, int sdaSet, int sdaRefNo) {
  StringBuilder sql = new StringBuilder();
  sql.append(" SELECT company_key, \n");
  sql.append("            sda_set, \n");
  sql.append("            sda_ref_no, \n");
  sql.append("            sda_name, \n");
  sql.append("            sda_type, \n");
  sql.append("            sda_seq_no, \n");
  sql.append("            sda_is_in_summary_view, \n");
  sql.append("            sda_selections, \n");
  sql.append("            sda_default_selection_index, \n");
  sql.append("            sda_allow_multiple_selection, \n");
  sql.append("            sda_attr1, \n");
  sql.append("            sda_attr2, \n");
  sql.append("            sda_attr3, \n");
  sql.append("            sda_attr4, \n");
  sql.append("            sda_attr5, \n");
  sql.append("            sda_attr6, \n");
  sql.append("            allow_worker_edit,\n");
  sql.append("            sda_is_required, \n");
  sql.append("            default_enabled, \n");
  sql.append("            appear_for_setting \n");
  sql.append("        FROM sda_set_base \n");
  sql.append("        WHERE company_key = :companyKey \n");
  sql.append("        AND sda_set = :sdaSet \n");
  sql.append("        AND sda_ref_no = :sdaRefNo");
  return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet)
      .addValue("sdaRefNo", sdaRefNo),
    BeanPropertyRowMapper.newInstance(SdaSetBase.class));
 }

 /**
  * Fetches the header of one set for one company from sda_set_def. Only the given company matches,
  * not company 0 as in loadSdaSetDefs, and queryForObject requires exactly one row.
  */
 @Override
 public SdaSetDef loadSdaSetDef(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description \n");
  sql.append("FROM sda_set_def \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("ORDER BY sda_set ASC");
  return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet),
    BeanPropertyRowMapper.newInstance(SdaSetDef.class));
 }

 /**
  * Runs the same lookup against sda_set_def_en alone, with no union to the base table as
  * loadSdaSetDefsEN has. A set present only in sda_set_def therefore throws
  * EmptyResultDataAccessException here.
  */
 @Override
 public SdaSetDef loadSdaSetDefEN(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description \n");
  sql.append("FROM sda_set_def_en \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("ORDER BY sda_set ASC");
  return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet),
    BeanPropertyRowMapper.newInstance(SdaSetDef.class));
 }

 /**
  * Runs the same lookup against sda_set_def_gb. The one-row rule and the absence of a fallback to
  * sda_set_def match loadSdaSetDefEN.
  */
 @Override
 public SdaSetDef loadSdaSetDefGB(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description \n");
  sql.append("FROM sda_set_def_gb \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("ORDER BY sda_set ASC");
  return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey).addValue("sdaSet", sdaSet),
    BeanPropertyRowMapper.newInstance(SdaSetDef.class));
 }

 /**
  * Returns the company's own set headers together with the company 0 headers. Sorting by
  * company_key first puts company 0 ahead of any positive company key, and sets ascend within each
  * company. Example: rows (5, 12), (0, 3) and (5, 1) come back as (0, 3), (5, 1), (5, 12). When
  * companyKey is 0, the two conditions select the same rows.
  */
 @Override
 public List<SdaSetDef> loadSdaSetDefs(int companyKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description \n");
  sql.append("FROM sda_set_def \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    OR company_key = 0 \n");
  sql.append("ORDER BY company_key ASC, sda_set ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey),
    BeanPropertyRowMapper.newInstance(SdaSetDef.class));
 }

 /**
  * Merges headers from sda_set_def_gb with headers from sda_set_def. UNION removes only rows
  * identical in all four columns. A set stored in both tables with different names or descriptions
  * therefore appears twice, once per table, while identical rows collapse into one.
  */
 @Override
 public List<SdaSetDef> loadSdaSetDefsGB(int companyKey) {
  StringBuilder sql = new StringBuilder();
  sql.append(" SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description \n");
  sql.append("FROM sda_set_def_gb \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    OR company_key = 0 \n");
  sql.append("UNION \n");
  sql.append("    SELECT company_key, \n");
  sql.append("        sda_set, \n");
  sql.append("        sda_set_name, \n");
  sql.append("        sda_set_description \n");
  sql.append("    FROM sda_set_def \n");
  sql.append("    WHERE company_key = :companyKey \n");
  sql.append("        OR company_key = 0 \n");
  // AND binds tighter than OR, so this WHERE reads as company_key = :companyKey OR (company_key =
  // 0 AND sda_set >= 10000). Every sda_set_def row of the given company is included, but company 0
  // rows only from set 10000 upward.
  sql.append("        AND sda_set >= 10000 \n");
  // This ORDER BY sorts the combined result of both SELECTs, not just the second one.
  sql.append("ORDER BY company_key ASC, sda_set ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey),
    BeanPropertyRowMapper.newInstance(SdaSetDef.class));
 }

 /**
  * Performs the same merge as loadSdaSetDefsGB using sda_set_def_en, with the same operator
  * precedence in the second WHERE and the same duplicate handling.
  */
 @Override
 public List<SdaSetDef> loadSdaSetDefsEN(int companyKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("SELECT company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description \n");
  sql.append("FROM sda_set_def_en \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    OR company_key = 0 \n");
  sql.append("UNION \n");
  sql.append("    SELECT company_key, \n");
  sql.append("        sda_set, \n");
  sql.append("        sda_set_name, \n");
  sql.append("        sda_set_description \n");
  sql.append("    FROM sda_set_def \n");
  sql.append("    WHERE company_key = :companyKey \n");
  sql.append("        OR company_key = 0 \n");
  sql.append("        AND sda_set >= 10000 \n");
  sql.append("ORDER BY company_key ASC, sda_set ASC");
  return getNamedParameterJdbcTemplate().query(sql.toString(),
    new MapSqlParameterSource("companyKey", companyKey),
    BeanPropertyRowMapper.newInstance(SdaSetDef.class));
 }

 /**
  * Inserts one header into sda_set_def. The _gb and _en tables are not written anywhere in this
  * class. No existence check runs first, so whether a repeated key is rejected depends on the
  * table's constraints.
  */
 @Override
 public void createSdaSetDef(int companyKey, int sdaSet, String sdaSetName,
   String sdaSetDescription) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_set_def( \n");
  sql.append("    company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_set_name, \n");
  sql.append("    sda_set_description) \n");
  sql.append("    VALUES( \n");
  sql.append("        :companyKey, \n");
  sql.append("        :sdaSet, \n");
  sql.append("        :sdaSetName, \n");
  sql.append("        :sdaSetDescription)");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet).addValue("sdaSetName", sdaSetName)
    .addValue("sdaSetDescription", sdaSetDescription);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Adds one order row placing reference sdaRefNo of uda set udaSet at position sdaSeqNo under
  * parentObjKey. loadProjSdaDefs and loadProjDocSdaDefsFromSdaSeqNoTable read these rows back
  * through their joins. An existing row is not replaced; changing a position goes through
  * updateSdaSeqNo.
  */
 @Override
 public void createSdaSeqNo(int parentObjKey, int udaSet, int sdaRefNo, int sdaSeqNo) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_seq_no( \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_seq_no \n");
  sql.append("    )VALUES( \n");
  sql.append("        :parentObjKey, \n");
  sql.append("        :udaSet, \n");
  sql.append("        :sdaRefNo, \n");
  sql.append("        :sdaSeqNo)");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey)
    .addValue("udaSet", udaSet).addValue("sdaRefNo", sdaRefNo).addValue("sdaSeqNo",
      sdaSeqNo);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Copies every order row of the old parent to the new parent in one INSERT ... SELECT, keeping
  * uda set, reference and position. An old parent with no rows copies nothing and raises no error.
  * Rows the new parent already has are not removed first.
  */
 @Override
 public void cloneSdaSeqNo(int oldParentObjKey, int newParentObjKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_seq_no( \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_seq_no \n");
  sql.append("    ) \n");
  // Only the parent key is replaced by a bound value. The selected columns map to the INSERT list
  // by position, so both lists have to keep the same order.
  sql.append("    SELECT :newParentObjKey, \n");
  sql.append("        uda_set, \n");
  sql.append("        sda_ref_no, \n");
  sql.append("        sda_seq_no \n");
  sql.append("    FROM sda_seq_no \n");
  sql.append("    WHERE parent_obj_key = :oldParentObjKey");
  SqlParameterSource params = new MapSqlParameterSource("oldParentObjKey", oldParentObjKey)
    .addValue("newParentObjKey", newParentObjKey);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Removes the order rows of one reference in one uda set under every parent, since parent_obj_key
  * is not part of the filter.
  */
 @Override
 public void deleteSdaSeqNo(int udaSet, int sdaRefNo) {
  StringBuilder sql = new StringBuilder();
  sql.append("DELETE FROM sda_seq_no \n");
  sql.append("WHERE uda_set = :udaSet \n");
  sql.append("    AND sda_ref_no = :sdaRefNo");
  SqlParameterSource params = new MapSqlParameterSource("udaSet", udaSet).addValue(
    "sdaRefNo", sdaRefNo);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Removes all order rows of one parent across every uda set. The definitions in sda_def are left
  * as they are.
  */
 @Override
 public void deleteSdaSeqNosByParentObjKey(int parentObjKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("DELETE FROM sda_seq_no \n");
  sql.append("    WHERE parent_obj_key = :parentObjKey");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Moves one reference to a new position for one parent. If no matching row exists, the UPDATE
  * changes nothing, and because the row count from update is discarded the caller gets no sign of
  * it. createSdaSeqNo is what adds a missing row.
  */
 @Override
 public void updateSdaSeqNo(int parentObjKey, int udaSet, int sdaRefNo, int sdaSeqNo) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_seq_no \n");
  sql.append("    SET sda_seq_no = :sdaSeqNo \n");
  sql.append("WHERE parent_obj_key = :parentObjKey \n");
  sql.append("    AND uda_set = :udaSet \n");
  sql.append("    AND sda_ref_no = :sdaRefNo");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey)
    .addValue("udaSet", udaSet).addValue("sdaRefNo", sdaRefNo).addValue("sdaSeqNo",
      sdaSeqNo);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Resets every order row of one parent and uda set to its reference number plus offset, so
  * positions follow reference order again. Example: offset 100 turns references 1, 2 and 7 into
  * positions 101, 102 and 107, keeping the gaps. Offset 0 makes each position equal its reference.
  */
 @Override
 public void restoreDefaultSeqNoForSdaSeqNos(
   int parentObjKey, int udaSet, int offset) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_seq_no \n");
  sql.append("   SET sda_seq_no = sda_ref_no + :offset \n");
  sql.append("WHERE parent_obj_key = :parentObjKey \n");
  sql.append("   AND uda_set = :udaSet");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey)
    .addValue("udaSet", udaSet).addValue("offset", offset);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }
  
 /**
  * Rewrites the name and description of one header in sda_set_def. Company and set only identify
  * the row and are not changed. A missing header leaves zero rows changed, without error.
  */
 @Override
 public void updateSdaSetDef(int companyKey, int sdaSet, String sdaSetName,
   String sdaSetDescription) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_set_def \n");
  sql.append("    SET sda_set_name = :sdaSetName, \n");
  sql.append("        sda_set_description = :sdaSetDescription \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet).addValue("sdaSetName", sdaSetName)
    .addValue("sdaSetDescription", sdaSetDescription);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Deletes only the header row. The set's template rows in sda_set_base are removed separately, by
  * deleteSdaSetBases.
  */
 @Override
 public void deleteSdaSetDef(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("DELETE FROM sda_set_def \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Deletes every template row of one set for one company. The header and any sda_def rows already
  * copied from the set are left untouched.
  */
 @Override
 public void deleteSdaSetBases(int companyKey, int sdaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append("DELETE FROM sda_set_base \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND sda_set = :sdaSet");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Inserts one template row. default_enabled is not in the column list, so a new row gets whatever
  * the table supplies for an omitted column. Setting it takes a later updateSdaSetBase call, which
  * does write that column.
  */
 @Override
 public void createSdaSetBase(int companyKey, int sdaSet, int sdaRefNo, String sdaName,
   int sdaType, int sdaSeqNo, String sdaIsInSummaryView, String sdaSelections,
   int sdaDefaultSelectionIndex, String sdaAllowMultipleSelection, String sdaAttr1,
   String sdaAttr2, String sdaAttr3, String sdaAttr4, String sdaAttr5, String sdaAttr6,
   String allowWorkerEdit, String sdaIsRequired,String appearForSetting) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_set_base( \n");
  sql.append("    company_key, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    appear_for_setting) \n");
  sql.append("    VALUES( \n");
  sql.append("        :companyKey, \n");
  sql.append("        :sdaSet, \n");
  sql.append("        :sdaRefNo, \n");
  sql.append("        :sdaType, \n");
  sql.append("        :sdaName, \n");
  sql.append("        :sdaSeqNo, \n");
  sql.append("        :sdaIsInSummaryView, \n");
  sql.append("        :sdaSelections, \n");
  sql.append("        :sdaDefaultSelectionIndex,\n");
  sql.append("        :sdaAllowMultipleSelection,\n");
  sql.append("        :sdaAttr1,\n");
  sql.append("        :sdaAttr2,\n");
  sql.append("        :sdaAttr3,\n");
  sql.append("        :sdaAttr4,\n");
  sql.append("        :sdaAttr5,\n");
  sql.append("        :sdaAttr6,\n");
  sql.append("        :allowWorkerEdit,\n");
  sql.append("        :sdaIsRequired, \n");
  sql.append("        :appearForSetting)");
  // Values are matched to placeholders by key rather than by argument position, so the addValue
  // order need not follow the column list.
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet).addValue("sdaRefNo", sdaRefNo).addValue("sdaName",
      sdaName).addValue("sdaType", sdaType).addValue("sdaSeqNo", sdaSeqNo)
    .addValue("sdaIsInSummaryView", sdaIsInSummaryView).addValue("sdaSelections",
      sdaSelections).addValue("sdaDefaultSelectionIndex", sdaDefaultSelectionIndex)
    .addValue("sdaAllowMultipleSelection", sdaAllowMultipleSelection)
    .addValue("sdaAttr1", sdaAttr1).addValue("sdaAttr2", sdaAttr2).addValue(
      "sdaAttr3", sdaAttr3).addValue("sdaAttr4", sdaAttr4).addValue("sdaAttr5",
      sdaAttr5).addValue("sdaAttr6", sdaAttr6).addValue("allowWorkerEdit",
      allowWorkerEdit).addValue("sdaIsRequired", sdaIsRequired)
    .addValue("appearForSetting", appearForSetting);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }
 
 /**
  * Overwrites every non-key column of one template row, including default_enabled. Company, set
  * and reference number form the WHERE clause and stay fixed. Each column is assigned
  * unconditionally, so callers must pass current values for fields meant to stay as they are.
  */
 @Override
 public void updateSdaSetBase(int companyKey, int sdaSet, int sdaRefNo, String sdaName,
   int sdaType, int sdaSeqNo, String sdaIsInSummaryView, String sdaSelections,
   int sdaDefaultSelectionIndex, String sdaAllowMultipleSelection, String sdaAttr1,
   String sdaAttr2, String sdaAttr3, String sdaAttr4, String sdaAttr5, String sdaAttr6,
   String allowWorkerEdit, String sdaIsRequired, String defaultEnabled, String appearForSetting) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_set_base SET \n");
  sql.append("    sda_type = :sdaType, \n");
  sql.append("    sda_name = :sdaName, \n");
  sql.append("    sda_seq_no = :sdaSeqNo, \n");
  sql.append("    sda_is_in_summary_view = :sdaIsInSummaryView, \n");
  sql.append("    sda_selections = :sdaSelections, \n");
  sql.append("    sda_default_selection_index = :sdaDefaultSelectionIndex, \n");
  sql.append("    sda_allow_multiple_selection = :sdaAllowMultipleSelection, \n");
  sql.append("    sda_attr1 = :sdaAttr1, \n");
  sql.append("    sda_attr2 = :sdaAttr2, \n");
  sql.append("    sda_attr3 = :sdaAttr3, \n");
  sql.append("    sda_attr4 = :sdaAttr4, \n");
  sql.append("    sda_attr5 = :sdaAttr5, \n");
  sql.append("    sda_attr6 = :sdaAttr6, \n");
  sql.append("    allow_worker_edit = :allowWorkerEdit, \n");
  sql.append("    sda_is_required = :sdaIsRequired, \n");
  sql.append("    default_enabled = :defaultEnabled, \n");
  sql.append("    appear_for_setting = :appearForSetting \n");
  sql.append("WHERE company_key = :companyKey AND sda_set = :sdaSet \n");
  sql.append("    AND sda_ref_no = :sdaRefNo");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet).addValue("sdaRefNo", sdaRefNo).addValue("sdaName",
      sdaName).addValue("sdaType", sdaType).addValue("sdaSeqNo", sdaSeqNo)
    .addValue("sdaIsInSummaryView", sdaIsInSummaryView).addValue("sdaSelections",
      sdaSelections).addValue("sdaDefaultSelectionIndex", sdaDefaultSelectionIndex)
    .addValue("sdaAllowMultipleSelection", sdaAllowMultipleSelection)
    .addValue("sdaAttr1", sdaAttr1).addValue("sdaAttr2", sdaAttr2).addValue(
      "sdaAttr3", sdaAttr3).addValue("sdaAttr4", sdaAttr4).addValue("sdaAttr5",
      sdaAttr5).addValue("sdaAttr6", sdaAttr6).addValue("allowWorkerEdit",
      allowWorkerEdit).addValue("sdaIsRequired", sdaIsRequired).addValue(
      "defaultEnabled", defaultEnabled).addValue("appearForSetting", appearForSetting);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Copies all definitions of the old parent within one company to the new parent in one statement,
  * keeping each row's stored position and flags. sda_seq_no is not touched; cloneSdaSeqNo copies
  * those rows separately.
  */
 @Override
 public void cloneSDADefs(int companyKey, int oldParentObjKey, int newParentObjKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_def( \n");
  sql.append("    company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("    ) \n");
  // The SELECT list mirrors the INSERT list column for column, with only parent_obj_key swapped
  // for :newParentObjKey. Adding a column to one list and not the other shifts every later value
  // into the wrong column.
  sql.append("    SELECT company_key, \n");
  sql.append("        :newParentObjKey, \n");
  sql.append("        sda_ref_no, \n");
  sql.append("        sda_type, \n");
  sql.append("        sda_set, \n");
  sql.append("        uda_set, \n");
  sql.append("        sda_name, \n");
  sql.append("        sda_seq_no, \n");
  sql.append("        sda_is_in_summary_view, \n");
  sql.append("        sda_selections, \n");
  sql.append("        sda_default_selection_index, \n");
  sql.append("        sda_allow_multiple_selection, \n");
  sql.append("        sda_attr1, \n");
  sql.append("        sda_attr2, \n");
  sql.append("        sda_attr3, \n");
  sql.append("        sda_attr4, \n");
  sql.append("        sda_attr5, \n");
  sql.append("        sda_attr6, \n");
  sql.append("        allow_worker_edit, \n");
  sql.append("        sda_is_required, \n");
  sql.append("        enabled_flag, \n");
  sql.append("        appear_for_setting \n");
  sql.append("    FROM sda_def \n");
  sql.append("    WHERE company_key = :companyKey \n");
  sql.append("        AND parent_obj_key = :oldParentObjKey");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("oldParentObjKey", oldParentObjKey).addValue("newParentObjKey",
      newParentObjKey);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Creates definitions for a parent from a set's templates. The source rows are the company 0
  * templates of sdaSet, whatever companyKey is. The copies are stamped with companyKey,
  * newProjObjKey and udaSet, and keep sda_set, reference numbers and positions from the templates.
  */
 @Override
 public void cloneSDADefsFromSdaSetBase(
   int companyKey, int sdaSet, int udaSet, int newProjObjKey) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_def( \n");
  sql.append("    company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("    ) \n");
  // This INSERT lists sda_ref_no before uda_set, unlike createSdaDef. The SELECT below follows
  // this statement's own order position by position.
  sql.append("    SELECT :companyKey, \n");
  sql.append("        :newProjObjKey, \n");
  sql.append("        sda_ref_no, \n");
  sql.append("        sda_type, \n");
  sql.append("        sda_set, \n");
  sql.append("        :udaSet, \n");
  sql.append("        sda_name, \n");
  sql.append("        sda_seq_no, \n");
  sql.append("        sda_is_in_summary_view, \n");
  sql.append("        sda_selections, \n");
  sql.append("        sda_default_selection_index, \n");
  sql.append("        sda_allow_multiple_selection, \n");
  sql.append("        sda_attr1, \n");
  sql.append("        sda_attr2, \n");
  sql.append("        sda_attr3, \n");
  sql.append("        sda_attr4, \n");
  sql.append("        sda_attr5, \n");
  sql.append("        sda_attr6, \n");
  sql.append("        allow_worker_edit, \n");
  sql.append("        sda_is_required, \n");
  // The template's default_enabled lands in the definition's enabled_flag because it occupies that
  // position in the INSERT list.
  sql.append("        default_enabled, \n");
  sql.append("        appear_for_setting \n");
  sql.append("    FROM sda_set_base \n");
  // company_key = 0 is a literal, so templates stored under the caller's own company are not read
  // by this copy.
  sql.append("    WHERE company_key = 0 \n");
  sql.append("        AND sda_set = :sdaSet");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet).addValue("udaSet", udaSet)
    .addValue("newProjObjKey", newProjObjKey);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }
 
 /**
  * Inserts one definition with every column supplied by the caller, including its position and
  * enabled flag. No matching sda_seq_no row is added here; that takes a separate createSdaSeqNo
  * call.
  */
 @Override
 public void createSdaDef(int companyKey, int parentObjKey, int udaSet, int sdaRefNo,
   int sdaType, int sdaSet, String sdaName, int sdaSeqNo, String sdaIsInSummaryView,
   String sdaSelections, int sdaDefaultSelectionIndex, String sdaAllowMultipleSelection,
   String sdaAttr1, String sdaAttr2, String sdaAttr3, String sdaAttr4, String sdaAttr5,
   String sdaAttr6, String allowWorkerEdit, String sdaIsRequired, String enabledFlag,
   String appearForSetting) {
  StringBuilder sql = new StringBuilder();
  sql.append("INSERT INTO sda_def( \n");
  sql.append("    company_key, \n");
  sql.append("    parent_obj_key, \n");
  sql.append("    uda_set, \n");
  sql.append("    sda_ref_no, \n");
  sql.append("    sda_type, \n");
  sql.append("    sda_set, \n");
  sql.append("    sda_name, \n");
  sql.append("    sda_seq_no, \n");
  sql.append("    sda_is_in_summary_view, \n");
  sql.append("    sda_selections, \n");
  sql.append("    sda_default_selection_index, \n");
  sql.append("    sda_allow_multiple_selection, \n");
  sql.append("    sda_attr1, \n");
  sql.append("    sda_attr2, \n");
  sql.append("    sda_attr3, \n");
  sql.append("    sda_attr4, \n");
  sql.append("    sda_attr5, \n");
  sql.append("    sda_attr6, \n");
  sql.append("    allow_worker_edit, \n");
  sql.append("    sda_is_required, \n");
  sql.append("    enabled_flag, \n");
  sql.append("    appear_for_setting \n");
  sql.append("    ) \n");
  sql.append("    VALUES(\n");
  sql.append("        :companyKey, \n");
  sql.append("        :parentObjKey, \n");
  sql.append("        :udaSet, \n");
  sql.append("        :sdaRefNo, \n");
  sql.append("        :sdaType, \n");
  sql.append("        :sdaSet, \n");
  sql.append("        :sdaName, \n");
  sql.append("        :sdaSeqNo, \n");
  sql.append("        :sdaIsInSummaryView, \n");
  sql.append("        :sdaSelections, \n");
  sql.append("        :sdaDefaultSelectionIndex, \n");
  sql.append("        :sdaAllowMultipleSelection, \n");
  sql.append("        :sdaAttr1, \n");
  sql.append("        :sdaAttr2, \n");
  sql.append("        :sdaAttr3, \n");
  sql.append("        :sdaAttr4, \n");
  sql.append("        :sdaAttr5, \n");
  sql.append("        :sdaAttr6, \n");
  sql.append("        :allowWorkerEdit, \n");
  sql.append("        :sdaIsRequired, \n");
  sql.append("        :enabledFlag, \n");
  sql.append("        :appearForSetting \n");
  sql.append("        )");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("parentObjKey", parentObjKey).addValue("udaSet", udaSet).addValue(
      "sdaRefNo", sdaRefNo).addValue("sdaType", sdaType).addValue("sdaSet", sdaSet)
    .addValue("sdaName", sdaName).addValue("sdaSeqNo", sdaSeqNo).addValue(
      "sdaIsInSummaryView", sdaIsInSummaryView).addValue("sdaSelections", sdaSelections)
    .addValue("sdaDefaultSelectionIndex", sdaDefaultSelectionIndex).addValue(
      "sdaAllowMultipleSelection", sdaAllowMultipleSelection).addValue("sdaAttr1",
      sdaAttr1).addValue("sdaAttr2", sdaAttr2).addValue("sdaAttr3", sdaAttr3)
    .addValue("sdaAttr4", sdaAttr4).addValue("sdaAttr5", sdaAttr5).addValue("sdaAttr6",
      sdaAttr6).addValue("allowWorkerEdit", allowWorkerEdit).addValue("sdaIsRequired",
      sdaIsRequired).addValue("enabledFlag", enabledFlag).addValue("appearForSetting",
      appearForSetting);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Rewrites the editable columns of one definition, keyed by company, parent, reference number and
  * uda set. sda_set and sda_seq_no are not in the SET list, so they keep their values. Positions
  * change through updateSdaDefSeqNo or restoreDefaultSeqNoForSdaDefs.
  */
 @Override
 public void updateSdaDef(int companyKey, int parentObjKey, int sdaRefNo, int udaSet,
   int sdaType, String sdaName, String sdaIsInSummaryView, String sdaSelections,
   int sdaDefaultSelectionIndex, String sdaAllowMultipleSelection, String sdaAttr1,
   String sdaAttr2, String sdaAttr3, String sdaAttr4, String sdaAttr5, String sdaAttr6,
   String allowWorkerEdit, String sdaIsRequired, String enabledFlag,
   String appearForSetting) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_def SET \n");
  sql.append("    sda_type = :sdaType, \n");
  sql.append("    sda_name = :sdaName, \n");
  sql.append("    sda_is_in_summary_view = :sdaIsInSummaryView, \n");
  sql.append("    sda_selections = :sdaSelections, \n");
  sql.append("    sda_default_selection_index = :sdaDefaultSelectionIndex, \n");
  sql.append("    sda_allow_multiple_selection = :sdaAllowMultipleSelection, \n");
  sql.append("    sda_attr1 = :sdaAttr1, \n");
  sql.append("    sda_attr2 = :sdaAttr2, \n");
  sql.append("    sda_attr3 = :sdaAttr3, \n");
  sql.append("    sda_attr4 = :sdaAttr4, \n");
  sql.append("    sda_attr5 = :sdaAttr5, \n");
  sql.append("    sda_attr6 = :sdaAttr6, \n");
  sql.append("    allow_worker_edit = :allowWorkerEdit, \n");
  sql.append("    sda_is_required = :sdaIsRequired, \n");
  sql.append("    enabled_flag = :enabledFlag, \n");
  sql.append("    appear_for_setting = :appearForSetting \n");
  sql.append("WHERE parent_obj_key = :parentObjKey \n");
  sql.append("    AND company_key = :companyKey \n");
  sql.append("    AND sda_ref_no = :sdaRefNo \n");
  sql.append("    AND uda_set = :udaSet");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("parentObjKey", parentObjKey).addValue("sdaRefNo", sdaRefNo).addValue(
      "udaSet", udaSet).addValue("sdaType", sdaType).addValue("sdaName", sdaName)
    .addValue("sdaIsInSummaryView", sdaIsInSummaryView).addValue("sdaSelections",
      sdaSelections).addValue("sdaDefaultSelectionIndex", sdaDefaultSelectionIndex)
    .addValue("sdaAllowMultipleSelection", sdaAllowMultipleSelection)
    .addValue("sdaAttr1", sdaAttr1).addValue("sdaAttr2", sdaAttr2).addValue(
      "sdaAttr3", sdaAttr3).addValue("sdaAttr4", sdaAttr4).addValue("sdaAttr5",
      sdaAttr5).addValue("sdaAttr6", sdaAttr6).addValue("allowWorkerEdit",
      allowWorkerEdit).addValue("sdaIsRequired", sdaIsRequired).addValue("enabledFlag",
      enabledFlag).addValue("appearForSetting", appearForSetting);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Removes one template row. sda_def rows already copied from it by cloneSDADefsFromSdaSetBase
  * remain.
  */
 @Override
 public void deleteSdaSetBase(int companyKey, int sdaSet, int sdaRefNo) {
  StringBuilder sql = new StringBuilder();
  sql.append("DELETE FROM sda_set_base \n");
  sql.append("WHERE company_key = :companyKey AND sda_set = :sdaSet \n");
  sql.append("    AND sda_ref_no = :sdaRefNo");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("sdaSet", sdaSet).addValue("sdaRefNo", sdaRefNo);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Removes definitions by company, parent, sda_set and reference number. uda_set is not in the
  * filter, so that reference under that sda_set goes from every uda set of the parent. Order rows
  * in sda_seq_no are left for deleteSdaSeqNo.
  */
 @Override
 public void deleteSdaDef(int companyKey, int parentObjKey, int sdaSet, int sdaRefNo) {
  StringBuilder sql = new StringBuilder();
  sql.append("DELETE FROM sda_def \n");
  sql.append("WHERE company_key = :companyKey \n");
  sql.append("    AND parent_obj_key = :parentObjKey \n");
  sql.append("    AND sda_set = :sdaSet \n");
  sql.append("    AND sda_ref_no = :sdaRefNo");
  SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
    .addValue("parentObjKey", parentObjKey).addValue("sdaSet", sdaSet).addValue(
      "sdaRefNo", sdaRefNo);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Removes all definitions of one parent that carry one sda_set within one uda set. company_key is
  * not part of the filter.
  */
 @Override
 public void deleteSdaDefs(int parentObjKey, int sdaSet, int udaSet) {
  StringBuilder sql = new StringBuilder();
  sql.append(" DELETE FROM sda_def \n");
  sql.append("        WHERE parent_obj_key = :parentObjKey \n");
  sql.append("        AND sda_set = :sdaSet \n");
  sql.append("        AND uda_set = :udaSet");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey)
    .addValue("sdaSet", sdaSet).addValue("udaSet", udaSet);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Sets the position stored on the definition row itself, the value that loadSdaDefsByUdaSet and
  * loadSdaDefsByParent sort by. Order rows in sda_seq_no are untouched, and no company filter is
  * applied.
  */
 @Override
 public void updateSdaDefSeqNo(int parentObjKey, int udaSet, int sdaRefNo, int sdaSeqNo) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_def \n");
  sql.append("    SET sda_seq_no = :sdaSeqNo \n");
  sql.append("WHERE parent_obj_key = :parentObjKey AND uda_set = :udaSet \n");
  sql.append("    AND sda_ref_no = :sdaRefNo");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey)
    .addValue("udaSet", udaSet).addValue("sdaRefNo", sdaRefNo).addValue("sdaSeqNo",
      sdaSeqNo);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }

 /**
  * Applies the same reset as restoreDefaultSeqNoForSdaSeqNos to sda_def rows; with offset 10,
  * reference 3 gets position 13. Every definition of the parent in that uda set is reset in one
  * statement.
  */
 @Override
 public void restoreDefaultSeqNoForSdaDefs(
   int parentObjKey, int udaSet, int offset) {
  StringBuilder sql = new StringBuilder();
  sql.append("UPDATE sda_def \n");
  sql.append("    SET sda_seq_no = sda_ref_no + :offset \n");
  sql.append("WHERE parent_obj_key = :parentObjKey AND uda_set = :udaSet");
  SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey)
    .addValue("udaSet", udaSet).addValue("offset", offset);
  getNamedParameterJdbcTemplate().update(sql.toString(), params);
 }
 
 /**
  * Fetches just the name of one definition as a single String column. With no company filter,
  * parent, uda set and reference must pick exactly one row across all companies, or queryForObject
  * throws.
  */
 @Override
 public String loadSdaName(int parentObjKey, int udaSet, int sdaRefNo) {
  StringBuilder sql = new StringBuilder();
  sql.append(" SELECT u.sda_name \n");
  sql.append(" FROM sda_def u \n");
  sql.append(" WHERE u.parent_obj_key = :parentObjKey \n");
  sql.append(" AND u.uda_set = :udaSet \n");
  sql.append(" AND u.sda_ref_no = :sdaRefNo \n");
  return getNamedParameterJdbcTemplate().queryForObject(sql.toString(),
    new MapSqlParameterSource("parentObjKey", parentObjKey)
      .addValue("udaSet", udaSet).addValue("sdaRefNo", sdaRefNo),
    String.class);
 }
}
