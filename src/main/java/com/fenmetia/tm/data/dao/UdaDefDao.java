/*
 * Reads and writes user-defined attribute definitions in the uda_def table, with a few lookups
 * against mars_uda_def and sda_def, all through the NamedParameterJdbcTemplate that DaoBase
 * supplies. Each public method builds its SQL text in a StringBuilder, binds named parameters with
 * a MapSqlParameterSource and runs exactly one statement on the template. Objects.requireNonNull
 * checks the template first, so a missing template fails with NullPointerException before any SQL
 * is sent. The row-returning loads either share selectFieldsOfUdaDef or repeat its column list, so
 * UdaDefRowMapper always receives the same 25-column layout in the same order. Writes find a
 * definition by parent_obj_key, uda_set and uda_ref_no, and nothing is kept between calls.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.dao.mapper.UdaDefRowMapper;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Declares no fields of its own, so the only state any method depends on is whatever DaoBase keeps
 * behind getNamedParameterJdbcTemplate.
 */
@Repository
public class UdaDefDao extends DaoBase implements UdaDefDaoIF {
	
	// udaSet 103 selects the mars issue column layout with fixed values for the missing columns
	private StringBuilder selectFieldsOfUdaDef(int udaSet) {
        // Builds only the select list and returns the builder still open, so each caller must
        // append its own FROM, WHERE and ORDER BY clauses before running the query.
        StringBuilder _sql = new StringBuilder();
        // The leading spaces and trailing newlines keep the appended fragments from running into
        // each other when the caller concatenates its clauses.
        _sql.append(" SELECT company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     uda_ref_no, \n");
        _sql.append("     uda_type, \n");
        // In the 103 layout the constant 103 sits in the fifth position where uda_set would be, so
        // every returned row reports set 103 no matter what the table holds.
        if (udaSet == 103) {
        	 _sql.append(" 103, \n");
        }
        else {
        	 // Any udaSet other than 103 reads the stored uda_set column; callers that want the
        	 // normal layout pass 0.
        	 _sql.append(" uda_set, \n");
        }        
        _sql.append("     uda_name, \n");
        _sql.append("     uda_seq_no, \n");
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
        _sql.append("     allow_worker_edit,\n");
        _sql.append("     uda_is_required, \n");
        // In the 103 layout five constant values take the places of the aggregation and user-group
        // columns: an empty string, 'N', and three '*'. This keeps the column count equal to the
        // other branch.
        if (udaSet == 103) {
            _sql.append(" '', \n");
            _sql.append(" 'N', \n");
            _sql.append(" '*', \n");
            _sql.append(" '*', \n");
            _sql.append(" '*'  \n");
       }
        else {
            // The last entry of each branch has no trailing comma, because the next append begins
            // with its own comma.
            _sql.append(" aggregation_pattern, \n");
            _sql.append(" aggregate_from_flag, \n");
            _sql.append(" allow_view_user_groups, \n");
            _sql.append(" allow_edit_user_groups, \n");
            _sql.append(" allow_lock_user_groups \n");
        }
        // Both branches end without a comma, so this leading comma joins the final column. Either
        // way the list has 25 columns: 19 shared, 5 from the branch and this one.
        _sql.append(" , uda_select_print_type \n");
        return _sql;
	}

	// The AttributeDef aspect injects the company OBS into the definitions returned by the load methods.
	@Override
	public UdaDef loadUdaDef(int parentObjKey, int udaSet, int udaRefNo) {
		// Passing 0 selects the stored uda_set, aggregation and user-group columns rather than the
		// fixed 103 values.
		final StringBuilder _sql = selectFieldsOfUdaDef(0);
		_sql.append(" FROM uda_def \n");
		// The three conditions together form the key that updateUdaDef, deleteUdaDef and the
		// single-value lookups also use to pick out one definition.
		_sql.append(" WHERE parent_obj_key = :parentObjKey \n");
		_sql.append("     AND uda_set = :udaSet \n");
		_sql.append("     AND uda_ref_no = :udaRefNo");

		// queryForObject requires exactly one row. Spring throws EmptyResultDataAccessException
		// when no row matches and IncorrectResultSizeDataAccessException when several do, so a
		// missing definition reaches the caller as an exception, never as null.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.queryForObject(
						_sql.toString(),
						new MapSqlParameterSource("parentObjKey", parentObjKey).addValue("udaSet", udaSet).addValue(
								"udaRefNo", udaRefNo), new UdaDefRowMapper());
	}

	@Override
	public List<UdaDef> loadUdaDefs(final int parentObjKey) {
		// Uses the full stored layout and filters only by parent, so every set belonging to that
		// parent is returned.
		final StringBuilder _sql = selectFieldsOfUdaDef(0);
		_sql.append(" FROM uda_def \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        // Sorting by set and then by sequence keeps each set's definitions together in display
        // order. A parent with no definitions gives an empty list rather than an exception.
        _sql.append(" ORDER BY uda_set,uda_seq_no ASC");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey),
                new UdaDefRowMapper());
	}

	@Override
	public List<UdaDef> loadMarsIssueUdaDefs(int companyKey) {
        // The 103 layout reports every row as set 103 with constant aggregation and user-group
        // values, so mars_uda_def rows come back through the same row mapper as uda_def rows.
        final StringBuilder _sql = selectFieldsOfUdaDef(103);
        _sql.append(" FROM mars_uda_def \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        // There is no set or parent filter, so all of the company's definitions return, grouped by
        // parent_obj_key and then ordered by seq no within each parent.
        _sql.append(" ORDER BY parent_obj_key ASC, uda_seq_no ASC");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey),
                new UdaDefRowMapper());
    }

	@Override
	public List<UdaDef> loadMarsIssueUdaDefs(int companyKey, int parentObjKey) {
        // Passing 0 here means uda_set and the aggregation and user-group columns are read from
        // mars_uda_def itself instead of being fixed as in the single-argument overload.
        final StringBuilder _sql = selectFieldsOfUdaDef(0);
        _sql.append(" FROM mars_uda_def \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND parent_obj_key = :parentObjKey \n");
        // Both filters narrow the rows to one parent of one company, and the sort gives
        // set-then-sequence order as in loadUdaDefs.
        _sql.append(" ORDER BY uda_set ASC, uda_seq_no ASC");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey),
                new UdaDefRowMapper());
    }

	@Override
	public List<UdaDef> loadUdaDefsByUdaSet(int companyKey, int udaSet) {
		// The select list is written out inline but has the same 25 columns in the same order as
		// selectFieldsOfUdaDef with a set other than 103, so UdaDefRowMapper reads it the same
		// way.
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     uda_ref_no, \n");
		_sql.append("     uda_type, \n");
		_sql.append("     uda_set, \n");
		_sql.append("     uda_name, \n");
		_sql.append("     uda_seq_no, \n");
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
        _sql.append("     allow_worker_edit, \n");
		_sql.append("     uda_is_required, \n");
        _sql.append("     aggregation_pattern, \n");
        _sql.append("     aggregate_from_flag, \n");
        _sql.append("     allow_view_user_groups, \n");
        _sql.append("     allow_edit_user_groups, \n");
        _sql.append("     allow_lock_user_groups, \n");
		_sql.append("     uda_select_print_type \n");
		_sql.append(" FROM uda_def \n");
		// Filters by company rather than by parent, so this set's definitions from every parent
		// object of the company come back together. Because the order is only by seq no, rows from
		// different parents with equal seq nos have no fixed relative order.
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND uda_set = :udaSet \n");
		_sql.append(" ORDER BY uda_seq_no ASC");
		// query returns an empty list when nothing matches, so callers need no special handling
		// for a company or set without definitions.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("udaSet", udaSet),
				new UdaDefRowMapper());
	}

	@Override
	public List<UdaDef> loadUdaDefsByUdaSet(int companyKey, int parentObjKey, int udaSet) {
		// Repeats the previous select list with one more condition, so changing the columns means
		// editing both copies and the helper.
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     uda_ref_no, \n");
		_sql.append("     uda_type, \n");
		_sql.append("     uda_set, \n");
		_sql.append("     uda_name, \n");
		_sql.append("     uda_seq_no, \n");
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
        _sql.append("     allow_worker_edit, \n");
		_sql.append("     uda_is_required, \n");
        _sql.append("     aggregation_pattern, \n");
        _sql.append("     aggregate_from_flag, \n");
        _sql.append("     allow_view_user_groups, \n");
        _sql.append("     allow_edit_user_groups, \n");
        _sql.append("     allow_lock_user_groups, \n");
		_sql.append("     uda_select_print_type \n");
		_sql.append(" FROM uda_def \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		// Adding the parent filter limits the result to one parent's definitions in a single set,
		// ordered by seq no.
		_sql.append("     AND parent_obj_key = :parentObjKey \n");
		_sql.append("     AND uda_set = :udaSet \n");
		_sql.append(" ORDER BY uda_seq_no ASC");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("parentObjKey", parentObjKey).addValue("udaSet", udaSet),
				new UdaDefRowMapper());
	}

	/**
	 * Copies every definition of oldParentObjKey within companyKey to newParentObjKey in one
	 * INSERT ... SELECT, so the copy needs no Java-side loop or row mapping.
	 */
	@Override
    public void cloneUdaDefs(int companyKey,
            int oldParentObjKey, int newParentObjKey) {
        final StringBuilder _sql = new StringBuilder();
        // The insert column list and the select list below must keep the same order and length,
        // because the database pairs them by position.
        _sql.append(" INSERT INTO uda_def( \n");
        _sql.append("     company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     uda_ref_no, \n");
        _sql.append("     uda_type, \n");
        _sql.append("     uda_set, \n");
        _sql.append("     uda_name, \n");
        _sql.append("     uda_seq_no, \n");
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
        _sql.append("     allow_worker_edit, \n");
        _sql.append("     uda_is_required, \n");
        _sql.append("     aggregation_pattern, \n");
        _sql.append("     aggregate_from_flag, \n");
        _sql.append("     allow_view_user_groups, \n");
        _sql.append("     allow_edit_user_groups, \n");
        _sql.append("     allow_lock_user_groups, \n");
        _sql.append("     uda_select_print_type \n");
        _sql.append("     ) \n");
        _sql.append(" SELECT company_key, \n");
        // Only the parent key is replaced, bound as a constant in the select list. For example,
        // cloning parent 10 to 20 when parent 10 has three rows inserts three rows with
        // parent_obj_key 20 and the same ref nos, sets and seq nos.
        _sql.append("     :newParentObjKey, \n");
        _sql.append("     uda_ref_no, \n");
        _sql.append("     uda_type, \n");
        _sql.append("     uda_set, \n");
        _sql.append("     uda_name, \n");
        _sql.append("     uda_seq_no, \n");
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
        _sql.append("     allow_worker_edit, \n");
        _sql.append("     uda_is_required, \n");
        _sql.append("     aggregation_pattern, \n");
        _sql.append("     aggregate_from_flag, \n");
        _sql.append("     allow_view_user_groups, \n");
        _sql.append("     allow_edit_user_groups, \n");
        _sql.append("     allow_lock_user_groups, \n");
        _sql.append("     uda_select_print_type \n");
        _sql.append(" FROM uda_def \n");
        // Rows with oldParentObjKey under other companies are not copied. If the old parent has no
        // definitions, nothing is inserted and no error is raised.
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND parent_obj_key = :oldParentObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
        .addValue("oldParentObjKey", oldParentObjKey)
        .addValue("newParentObjKey", newParentObjKey);
        // The row count that update returns is discarded, so callers cannot tell from here how
        // many definitions were copied.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Inserts one definition with every value supplied by the caller. uda_select_print_type is not
     * among the listed columns, so this statement gives it no value.
     */
    @Override
    public void createUdaDef(int companyKey,
            int parentObjKey, int udaRefNo,
            int udaType, int udaSet, String udaName, int udaSeqNo,
            String udaIsInSummaryView, String udaSelections,
            int udaDefaultSelectionIndex, String udaAllowMultipleSelection,
            String udaAttr1, String udaAttr2, String udaAttr3, String udaAttr4,
            String udaAttr5, String udaAttr6,
            String allowWorkerEdit, String udaIsRequired, String aggregationPattern,
            String aggregateFromFlag, String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups) {
        final StringBuilder _sql = new StringBuilder();
        // The 24 listed columns must match the 24 placeholders in VALUES one for one and in order.
        _sql.append(" INSERT INTO uda_def( \n");
        _sql.append("     company_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     uda_ref_no, \n");
        _sql.append("     uda_type, \n");
        _sql.append("     uda_set, \n");
        _sql.append("     uda_name, \n");
        _sql.append("     uda_seq_no, \n");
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
        _sql.append("     allow_worker_edit, \n");
        _sql.append("     uda_is_required, \n");
        _sql.append("     aggregation_pattern, \n");
        _sql.append("     aggregate_from_flag, \n");
        _sql.append("     allow_view_user_groups, \n");
        _sql.append("     allow_edit_user_groups, \n");
        _sql.append("     allow_lock_user_groups \n");
        _sql.append("     ) \n");
        // Each placeholder lines up with the column in the same position above, so adding a column
        // means adding it to both lists and to the parameter map.
        _sql.append("     VALUES(\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :parentObjKey, \n");
        _sql.append("     :udaRefNo, \n");
        _sql.append("     :udaType, \n");
        _sql.append("     :udaSet, \n");
        _sql.append("     :udaName, \n");
        _sql.append("     :udaSeqNo, \n");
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
        _sql.append("     :allowWorkerEdit, \n");
        _sql.append("     :udaIsRequired, \n");
        _sql.append("     :aggregationPattern, \n");
        _sql.append("     :aggregateFromFlag, \n");
        _sql.append("     :allowViewUserGroups, \n");
        _sql.append("     :allowEditUserGroups, \n");
        _sql.append("     :allowLockUserGroups \n");
        _sql.append(" )");
        // Every placeholder name needs a matching key here. Strings are bound as given, so a null
        // argument is stored as SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource()
                                         .addValue("companyKey", companyKey)
                                         .addValue("parentObjKey", parentObjKey)
                                         .addValue("udaRefNo", udaRefNo)
                                         .addValue("udaType", udaType)
                                         .addValue("udaSet", udaSet)
                                         .addValue("udaName", udaName)
                                         .addValue("udaSeqNo", udaSeqNo)
                                         .addValue("udaIsInSummaryView", udaIsInSummaryView)
                                         .addValue("udaSelections", udaSelections)
                                         .addValue("udaDefaultSelectionIndex", udaDefaultSelectionIndex)
                                         .addValue("udaAllowMultipleSelection", udaAllowMultipleSelection)
                                         .addValue("udaAttr1", udaAttr1)
                                         .addValue("udaAttr2", udaAttr2)
                                         .addValue("udaAttr3", udaAttr3)
                                         .addValue("udaAttr4", udaAttr4)
                                         .addValue("udaAttr5", udaAttr5)
                                         .addValue("udaAttr6", udaAttr6)
                                         .addValue("allowWorkerEdit", allowWorkerEdit)
                                         .addValue("udaIsRequired", udaIsRequired)
                                         .addValue("aggregationPattern", aggregationPattern)
                                         .addValue("aggregateFromFlag", aggregateFromFlag)
                                         .addValue("allowViewUserGroups", allowViewUserGroups)
                                         .addValue("allowEditUserGroups", allowEditUserGroups)
                                         .addValue("allowLockUserGroups", allowLockUserGroups)
                                         ;
        // One call inserts one row, and any database error, such as a duplicate key, surfaces as
        // an exception from the template.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Overwrites every editable column of the definition with the given parent, set and ref no.
     * company_key, uda_seq_no and uda_select_print_type are left unchanged, while seq no is
     * changed through setUdaDefSeqNo or resetUdaDefSeqNo.
     */
    @Override
    public void updateUdaDef(int parentObjKey,
            int udaSet, int udaRefNo, int udaType, String udaName,
            String udaIsInSummaryView, String udaSelections,
            int udaDefaultSelectionIndex, String udaAllowMultipleSelection,
            String udaAttr1, String udaAttr2, String udaAttr3, String udaAttr4,
            String udaAttr5, String udaAttr6,
            String allowWorkerEdit, String udaIsRequired, String aggregationPattern,
            String aggregateFromFlag, String allowViewUserGroups, String allowEditUserGroups, String allowLockUserGroups) {

        final StringBuilder _sql = new StringBuilder();
        // Key columns appear only in the WHERE clause, so this statement can never move a
        // definition to another parent, set or ref no.
        _sql.append(" UPDATE uda_def SET \n");
        _sql.append("     uda_type = :udaType, \n");
        _sql.append("     uda_name = :udaName, \n");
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
        _sql.append("     allow_worker_edit = :allowWorkerEdit, \n");
        _sql.append("     uda_is_required = :udaIsRequired, \n");
        _sql.append("     aggregation_pattern = :aggregationPattern, \n");
        _sql.append("     aggregate_from_flag = :aggregateFromFlag, \n");
        _sql.append("     allow_view_user_groups = :allowViewUserGroups, \n");
        _sql.append("     allow_edit_user_groups = :allowEditUserGroups, \n");
        _sql.append("     allow_lock_user_groups = :allowLockUserGroups \n");
        // The condition has no company_key, so parent, set and ref no alone pick the row. When
        // nothing matches, zero rows change and no exception is thrown.
        _sql.append("    WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("     AND uda_set = :udaSet \n");
        _sql.append("     AND uda_ref_no = :udaRefNo");
        // udaType and udaDefaultSelectionIndex are bound as ints, while all the flag and attribute
        // columns are bound as strings exactly as passed.
        SqlParameterSource params = new MapSqlParameterSource()
                                         .addValue("parentObjKey", parentObjKey)
                                         .addValue("udaRefNo", udaRefNo)
                                         .addValue("udaType", udaType)
                                         .addValue("udaSet", udaSet)
                                         .addValue("udaName", udaName)
                                         .addValue("udaIsInSummaryView", udaIsInSummaryView)
                                         .addValue("udaSelections", udaSelections)
                                         .addValue("udaDefaultSelectionIndex", udaDefaultSelectionIndex)
                                         .addValue("udaAllowMultipleSelection", udaAllowMultipleSelection)
                                         .addValue("udaAttr1", udaAttr1)
                                         .addValue("udaAttr2", udaAttr2)
                                         .addValue("udaAttr3", udaAttr3)
                                         .addValue("udaAttr4", udaAttr4)
                                         .addValue("udaAttr5", udaAttr5)
                                         .addValue("udaAttr6", udaAttr6)
                                         .addValue("allowWorkerEdit", allowWorkerEdit)
                                         .addValue("udaIsRequired", udaIsRequired)
                                         .addValue("aggregationPattern", aggregationPattern)
                                         .addValue("aggregateFromFlag", aggregateFromFlag)
                                         .addValue("allowViewUserGroups", allowViewUserGroups)
                                         .addValue("allowEditUserGroups", allowEditUserGroups)
                                         .addValue("allowLockUserGroups", allowLockUserGroups)
                                         ;
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Changes only uda_name and leaves all other columns alone. A key that matches nothing updates
     * zero rows without any error.
     */
    @Override
    public void updateUdaDefName(int parentObjKey, int udaSet,
            int udaRefNo, String newUdaName) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE uda_def SET \n");
        _sql.append("    uda_name = :newUdaName \n");
        _sql.append("WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    AND uda_set = :udaSet \n");
        _sql.append("    AND uda_ref_no = :udaRefNo");
        SqlParameterSource params = new MapSqlParameterSource()
                                          .addValue("newUdaName", newUdaName)
                                          .addValue("parentObjKey", parentObjKey)
                                          .addValue("udaSet", udaSet)
                                          .addValue("udaRefNo", udaRefNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);        
    }

    /**
     * Removes one definition by its three-part key. The remaining rows in the set are not
     * renumbered, so their seq nos can have gaps until resetUdaDefSeqNo or setUdaDefSeqNo is
     * called.
     */
    @Override
    public void deleteUdaDef(int parentObjKey, int udaSet, int udaRefNo) {

        final StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM uda_def \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    AND uda_set = :udaSet \n");
        _sql.append("    AND uda_ref_no = :udaRefNo");
        SqlParameterSource params = new MapSqlParameterSource()
                                          .addValue("parentObjKey", parentObjKey)
                                          .addValue("udaRefNo", udaRefNo)
                                          .addValue("udaSet", udaSet);
        // A key that matches no row deletes nothing and returns normally.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Works on mars_uda_def and matches issueType against parent_obj_key. Unlike deleteUdaDef, it
     * also filters by company and has no uda_set condition, so the ref no is matched across every
     * set of that issue type.
     */
    @Override
    public void deleteMarsIssueUdaDef(int companyKey, int issueType, int udaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM mars_uda_def \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND parent_obj_key = :issueType \n");
        _sql.append("     AND uda_ref_no = :udaRefNo");
        SqlParameterSource params = new MapSqlParameterSource()
                                          .addValue("companyKey", companyKey)
                                          .addValue("issueType", issueType)
                                          .addValue("udaRefNo", udaRefNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Writes one definition's seq no directly. Nothing here checks whether the number is already
     * used by another definition in the same set.
     */
    @Override
    public void setUdaDefSeqNo(int parentObjKey, int udaSet, int udaRefNo, int udaSeqNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE uda_def \n");
        _sql.append("     SET uda_seq_no = :udaSeqNo \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    AND uda_set = :udaSet \n");
        _sql.append("    AND uda_ref_no = :udaRefNo");
        SqlParameterSource params = new MapSqlParameterSource()
                                          .addValue("parentObjKey", parentObjKey)
                                          .addValue("udaRefNo", udaRefNo)
                                          .addValue("udaSet", udaSet)
                                          .addValue("udaSeqNo", udaSeqNo);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Renumbers every definition of one set at once from its ref no. With offset 100, ref nos 1, 2
     * and 5 get seq nos 101, 102 and 105, so sorting by seq no then gives ref-no order.
     */
    @Override
    public void resetUdaDefSeqNo(int parentObjKey, int udaSet, int offset) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE uda_def \n");
        // The database computes the value per row in a single statement. An offset of 0 makes each
        // seq no equal to its ref no.
        _sql.append("     SET uda_seq_no = uda_ref_no + :offset \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append("    AND uda_set = :udaSet");
        // The offset is bound like any other parameter, so a negative value simply shifts the
        // numbers down.
        SqlParameterSource params = new MapSqlParameterSource()
                                          .addValue("parentObjKey", parentObjKey)
                                          .addValue("udaSet", udaSet)
                                          .addValue("offset", offset);
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    /**
     * Returns the name of the definition with the given parent, set and ref no. queryForObject
     * throws when no row or more than one row matches, and returns null if uda_name itself is
     * null.
     */
    @Override
    public String loadUdaDefNameOfUniqueConstraint(int parentObjKey, int udaSet,
            int udaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT d.uda_name \n");
        _sql.append(" FROM uda_def d \n");
        _sql.append(" WHERE d.parent_obj_key = :parentObjKey \n");
        _sql.append(" AND d.uda_set = :udaSet \n");
        _sql.append(" AND d.uda_ref_no = :udaRefNo \n");
        // String.class makes Spring read the single selected column as a String value.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("udaRefNo", udaRefNo), String.class);
    }

    /**
     * Runs the same kind of lookup against sda_def, which also has a uda_set column but is keyed
     * by sda_ref_no and returns sda_name.
     */
    @Override
    public String loadSdaDefNameOfUniqueConstraint(int parentObjKey, int udaSet,
            int sdaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT d.sda_name \n");
        _sql.append(" FROM sda_def d \n");
        _sql.append(" WHERE d.parent_obj_key = :parentObjKey \n");
        _sql.append(" AND d.uda_set = :udaSet \n");
        _sql.append(" AND d.sda_ref_no = :sdaRefNo \n");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("sdaRefNo", sdaRefNo), String.class);
    }

    /**
     * The Integer result is unboxed to int on return, so a null uda_type throws
     * NullPointerException. A missing row throws EmptyResultDataAccessException, as with the name
     * lookups.
     */
    @Override
    public int loadUdaDefTypeOfUniqueConstraint(int parentObjKey, int udaSet,
            int udaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT d.uda_type \n");
        _sql.append(" FROM uda_def d \n");
        _sql.append(" WHERE d.parent_obj_key = :parentObjKey \n");
        _sql.append(" AND d.uda_set = :udaSet \n");
        _sql.append(" AND d.uda_ref_no = :udaRefNo \n");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("udaRefNo", udaRefNo), Integer.class);
    }

    /**
     * Reads sda_type from sda_def. The parameter named udaRefNo is bound to the sda_ref_no column,
     * and the return value is unboxed just as in the uda_def variant.
     */
    @Override
    public int loadSdaDefTypeOfUniqueConstraint(int parentObjKey, int udaSet,
            int udaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT d.sda_type \n");
        _sql.append(" FROM sda_def d \n");
        _sql.append(" WHERE d.parent_obj_key = :parentObjKey \n");
        _sql.append(" AND d.uda_set = :udaSet \n");
        _sql.append(" AND d.sda_ref_no = :udaRefNo \n");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("udaRefNo", udaRefNo), Integer.class);
    }

    /**
     * Runs the same query as loadUdaDefNameOfUniqueConstraint under the alias u, and throws in the
     * same way when the key matches no row or more than one.
     */
    @Override
    public String loadUdaName(int parentObjKey, int udaSet, int udaRefNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.uda_name \n");
        _sql.append(" FROM uda_def u \n");
        _sql.append(" WHERE u.parent_obj_key = :parentObjKey \n");
        _sql.append(" AND u.uda_set = :udaSet \n");
        _sql.append(" AND u.uda_ref_no = :udaRefNo \n");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(),
                new MapSqlParameterSource("parentObjKey", parentObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("udaRefNo", udaRefNo), String.class);
    }    

}
