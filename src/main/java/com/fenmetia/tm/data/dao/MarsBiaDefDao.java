/*
 * Repository that reads and writes rows of mars_bia_def, the per-company, per-parent definitions,
 * and reads template rows from mars_bia_def_base. Each method builds its SQL in a StringBuilder,
 * binds named parameters through a MapSqlParameterSource, and runs the statement on the
 * NamedParameterJdbcTemplate that DaoBase supplies. Reads turn rows into MarsBiaDef or MarsBiaTag
 * objects with the project's BeanPropertyRowMapper. createDefaultBiaDefs copies the base rows into
 * mars_bia_def for one company and parent. loadDefaultMarsBiaDefs returns those same base rows
 * without writing anything.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for the bia definition tables; MarsBiaDefMQDao and MarsBiaDefOQDao extend
 * it and only change the db type in their constructors.
 */
@Repository
public class MarsBiaDefDao extends DaoBase implements MarsBiaDefDaoIF {
	/**
	 * Selects companyKey and parentObjKey back as constant columns, so each template row looks
	 * like a company row even though none is stored. For example, companyKey 7, parentObjKey 12
	 * and biaSet 1 give every returned row company_key 7 and parent_obj_key 12. bia_name and
	 * bia_description are not selected, and with no ORDER BY the row order is whatever the
	 * database returns.
	 */
	@Override
	public List<MarsBiaDef> loadDefaultMarsBiaDefs(int companyKey, int parentObjKey, int biaSet) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT :companyKey AS company_key, \n");
		_sql.append("     :parentObjKey AS parent_obj_key, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_seq_no, \n");
		_sql.append("     bia_is_in_detail_view, \n");
		_sql.append("     bia_is_in_summary_view, \n");
		// The stored flag column is labelled bia_is_required, the same label loadMarsBiaDefs uses,
		// so both MarsBiaDef reads present the flag under one name.
		_sql.append("     bia_is_required_flag AS bia_is_required \n");
		_sql.append(" FROM mars_bia_def_base \n");
		_sql.append(" WHERE bia_set = :biaSet");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("biaSet", biaSet);
		// requireNonNull throws a NullPointerException at once if DaoBase has no template, rather
		// than failing later inside the query call.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsBiaDef.class));
	}

	/**
	 * Filters only by company and set, not by parent object, so rows from several parents come
	 * back interleaved by bia_seq_no. Unlike the default load, this one includes bia_name and
	 * bia_description.
	 */
	@Override
	public List<MarsBiaDef> loadMarsBiaDefs(int companyKey, int biaSet) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_seq_no, \n");
		_sql.append("     bia_is_in_detail_view, \n");
		_sql.append("     bia_is_in_summary_view, \n");
		_sql.append("     bia_is_required_flag AS bia_is_required, \n");
		_sql.append("     bia_name, \n");
		_sql.append("     bia_description \n");
		_sql.append(" FROM mars_bia_def \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND bia_set = :biaSet \n");
		_sql.append(" ORDER BY bia_seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("biaSet", biaSet);
		return Objects.requireNonNull(Objects.requireNonNull(getNamedParameterJdbcTemplate()))
				.query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsBiaDef.class));
	}

	/**
	 * Returns every set's rows for one parent, ordered by bia_seq_no, and keeps the raw
	 * bia_is_required_flag label for MarsBiaTag. It returns an empty list when nothing matches.
	 */
	@Override
	public List<MarsBiaTag> loadMarsBiaTags(int companyKey, int parentObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_is_required_flag, \n");
		_sql.append("     bia_tag_name \n");
		_sql.append(" FROM mars_bia_def \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append(" ORDER BY bia_seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsBiaTag.class));
	}

	/**
	 * queryForObject needs exactly one matching row: it throws EmptyResultDataAccessException when
	 * there are none and IncorrectResultSizeDataAccessException when there are several. Several
	 * rows are possible here because bia_set is not part of the filter, so one ref number present
	 * in two sets for the same parent makes this call fail.
	 */
	@Override
	public MarsBiaTag loadMarsBiaTag(int companyKey, int parentObjKey, int biaRefNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_is_required_flag, \n");
		_sql.append("     bia_tag_name \n");
		_sql.append(" FROM mars_bia_def \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append("     AND bia_ref_no = :biaRefNo \n");
		_sql.append(" ORDER BY bia_seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey).addValue("biaRefNo", biaRefNo);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(MarsBiaTag.class));
	}

	/**
	 * Returns the number of rows updated, which is 0 when the four-part key matches nothing.
	 * bia_type, bia_seq_no and bia_tag_name are left as they are; the seq number and tag have
	 * their own setters below.
	 */
	@Override
	public int updateMarsBiaDef(MarsBiaDef marsBiaDef) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE mars_bia_def SET \n");
		_sql.append("   bia_is_required_flag = :biaIsRequired, \n");
		_sql.append("   bia_is_in_detail_view = :biaIsInDetailView, \n");
		_sql.append("   bia_is_in_summary_view = :biaIsInSummaryView, \n");
		_sql.append("   bia_name = :biaName, \n");
		_sql.append("   bia_description = :biaDescription \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("   AND parent_obj_key = :parentObjKey \n");
		_sql.append("   AND bia_set = :biaSet \n");
		_sql.append("   AND bia_ref_no = :biaRefNo");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", marsBiaDef.getCompanyKey())
				.addValue("parentObjKey", marsBiaDef.getParentObjKey())
				.addValue("biaSet", marsBiaDef.getUdaSet())
				.addValue("biaRefNo", marsBiaDef.getBiaRefNo())
				.addValue("biaName",marsBiaDef.getBiaName())
				.addValue("biaIsRequired", marsBiaDef.getBiaIsRequired())
				.addValue("biaIsInDetailView", marsBiaDef.getBiaIsInDetailView())
				.addValue("biaIsInSummaryView", marsBiaDef.getBiaIsInSummaryView())
				.addValue("biaDescription", marsBiaDef.getBiaDescription());
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * The WHERE clause has no bia_set, so the new tag name is written to every set's row that
	 * shares this ref number under the parent. The updated-row count is discarded.
	 */
	@Override
	public void updateMarsBiaTag(int companyKey, int parentObjKey, int biaRefNo, String biaTagName) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE mars_bia_def \n");
		_sql.append(" SET bia_tag_name = :biaTagName \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append("     AND bia_ref_no = :biaRefNo");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("biaRefNo",biaRefNo)
				.addValue("biaTagName",biaTagName);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Copies every row of mars_bia_def_base, with no bia_set filter, into mars_bia_def, using
	 * issueTypeKey as parent_obj_key. bia_name, bia_description and bia_tag_name are not supplied.
	 * Each call inserts the full base set again.
	 */
	@Override
	public void createDefaultBiaDefs(int companyKey, int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_bia_def( \n");
		_sql.append("     company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_seq_no, \n");
		_sql.append("     bia_is_in_detail_view, \n");
		_sql.append("     bia_is_in_summary_view, \n");
		_sql.append("     bia_is_required_flag \n");
		_sql.append(" ) \n");
		_sql.append(" SELECT :companyKey, \n");
		_sql.append("     :issueTypeKey, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_seq_no, \n");
		_sql.append("     bia_is_in_detail_view, \n");
		_sql.append("     bia_is_in_summary_view, \n");
		_sql.append("     bia_is_required_flag \n");
		_sql.append(" FROM mars_bia_def_base");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("issueTypeKey", issueTypeKey);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Changes only this row's bia_seq_no, which the load methods sort by. No other rows are
	 * shifted, so the caller must keep the numbers distinct. For example, moving a row from 3 to 1
	 * while another row already holds 1 leaves two rows at 1, and their order is then undefined.
	 */
	@Override
	public void setBiaDefSeqNo(int companyKey, int parentObjKey, int biaSet, int biaRefNo, int biaSeqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE mars_bia_def \n");
		_sql.append(" SET bia_seq_no = :biaSeqNo \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append("     AND bia_set = :biaSet \n");
		_sql.append("     AND bia_ref_no = :biaRefNo");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("biaSet", biaSet)
				.addValue("biaRefNo", biaRefNo)
				.addValue("biaSeqNo", biaSeqNo);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Stores detailViewFlag exactly as given; no value check is made here.
	 */
	@Override
	public void setBiaDefDetailView(int companyKey, int parentObjKey, int biaSet, int biaRefNo, String detailViewFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE mars_bia_def \n");
		_sql.append(" SET bia_is_in_detail_view = :detailViewFlag \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append("     AND bia_set = :biaSet \n");
		_sql.append("     AND bia_ref_no = :biaRefNo");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("biaSet", biaSet)
				.addValue("biaRefNo", biaRefNo)
				.addValue("detailViewFlag", detailViewFlag);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Stores summaryViewFlag exactly as given, in the same way as the detail-view setter.
	 */
	@Override
	public void setBiaDefSummaryView(int companyKey, int parentObjKey, int biaSet, int biaRefNo, String summaryViewFlag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE mars_bia_def \n");
		_sql.append(" SET bia_is_in_summary_view = :summaryViewFlag \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append("     AND bia_set = :biaSet \n");
		_sql.append("     AND bia_ref_no = :biaRefNo");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("biaSet", biaSet)
				.addValue("biaRefNo", biaRefNo)
				.addValue("summaryViewFlag", summaryViewFlag);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	/**
	 * Inserts a single row from explicit values. Parameters bind by name, so the Java argument
	 * order does not have to follow the SQL column order, which differs from it.
	 */
	@Override
	public void createBiaDef(int parentObjKey, int set, int refNo, int type, int seqNo, String isInDetailView, String isInSummaryView, int companyKey, String isRequiredFlag, String tagName, String biaName, String biaDescription) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO mars_bia_def( \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     bia_set, \n");
		_sql.append("     bia_ref_no, \n");
		_sql.append("     bia_type, \n");
		_sql.append("     bia_seq_no, \n");
		_sql.append("     bia_is_in_detail_view, \n");
		_sql.append("     bia_is_in_summary_view, \n");
		_sql.append("     company_key, \n");
		_sql.append("     bia_is_required_flag, \n");
		_sql.append("     bia_tag_name, \n");
		_sql.append("     bia_name ,\n");
		_sql.append("     bia_description \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :parentObjKey, \n");
		_sql.append("     :set, \n");
		_sql.append("     :refNo, \n");
		_sql.append("     :type, \n");
		_sql.append("     :seqNo, \n");
		_sql.append("     :isInDetailView, \n");
		_sql.append("     :isInSummaryView, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :isRequiredFlag, \n");
		_sql.append("     :tagName, \n");
		_sql.append("     :biaName, \n");
		_sql.append("     :biaDescription \n");
		_sql.append(" ) \n");

		SqlParameterSource params = new MapSqlParameterSource().addValue("parentObjKey", parentObjKey)
				.addValue("set", set)
				.addValue("refNo", refNo)
				.addValue("type", type)
				.addValue("seqNo", seqNo)
				.addValue("isInDetailView", isInDetailView)
				.addValue("isInSummaryView", isInSummaryView)
				.addValue("companyKey", companyKey)
				.addValue("isRequiredFlag", isRequiredFlag)
				.addValue("tagName", tagName)
				.addValue("biaName",biaName)
				.addValue("biaDescription", biaDescription);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}
}
