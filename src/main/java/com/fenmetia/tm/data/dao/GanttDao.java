/*
 * Reads and writes the data behind a Gantt view through the Spring JDBC templates inherited from
 * DaoBase. It covers per-user view settings and edit settings keyed by company, user and project,
 * percent-completion rows per object, the project's gantt_enabled_flag, and nightly S-curve
 * values. Each method builds its SQL with a StringBuilder, binds named parameters (positional ones
 * for the batch insert) and runs one statement; no state is kept in fields. Percent-completion
 * rows are created with committed_flag 'N', can be updated, and are then committed with 'Y' and a
 * committed_at value, after which loadPercentCompletionInPeriod no longer returns them.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.GanttEditSettings;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The Class GanttDao.
 */
@Repository
public class GanttDao extends DaoBase implements GanttDaoIF {

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#loadGanttSettings(int, int, int)
	 */
	@Override
	public GanttSettings loadGanttSettings(int companyKey, int userKey, int projObjKey) {
		// Fetches the single settings row for the company, user and project triple, turned into a
		// GanttSettings by the project's BeanPropertyRowMapper. queryForObject throws
		// EmptyResultDataAccessException when no row exists, which is not caught here, and also
		// throws when more than one row matches, so the table must hold at most one row per
		// triple.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, \n");
		_sql.append("    user_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    show_tasks_flag, \n");
		_sql.append("    from_date, \n");
		_sql.append("    to_date, \n");
		_sql.append("    interval, \n");
		_sql.append("    starting_point, \n");
		_sql.append("    wbs_depth, \n");
		_sql.append("    show_columns \n");
		_sql.append("FROM gantt_settings \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND user_key = :userKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("userKey", Integer.valueOf(userKey)).addValue("projObjKey", Integer.valueOf(projObjKey)), BeanPropertyRowMapper.newInstance(GanttSettings.class));
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#loadGanttEditSettings(int, int, int)
	 */
	@Override
	public GanttEditSettings loadGanttEditSettings(int companyKey, int userKey, int projObjKey) {
		// Same lookup and same exceptions as loadGanttSettings, but against gantt_edit_settings
		// and mapped to GanttEditSettings; a missing row throws instead of returning null.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, \n");
		_sql.append("    user_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    fixed_columns, \n");
		_sql.append("    normal_columns \n");
		_sql.append("FROM gantt_edit_settings \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND user_key = :userKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("userKey", Integer.valueOf(userKey)).addValue("projObjKey", Integer.valueOf(projObjKey)), BeanPropertyRowMapper.newInstance(GanttEditSettings.class));
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#loadPercentCompletions(int)
	 */
	@Override
	public List<PercentCompletion> loadPercentCompletions(int objKey) {
		// Returns every percent-completion row of one object, open or committed, oldest first by
		// created_at; query gives an empty list, not an exception, when nothing matches.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT pc_obj_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    percentage, \n");
		_sql.append("    created_at, \n");
		_sql.append("    committed_flag, \n");
		_sql.append("    committed_at \n");
		_sql.append("FROM percent_completion \n");
		_sql.append("WHERE obj_key = :objKey \n");
		_sql.append("ORDER BY created_at");
		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("objKey", Integer.valueOf(objKey)), BeanPropertyRowMapper.newInstance(PercentCompletion.class));
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#loadPercentCompletionsByProjKey(int)
	 */
	@Override
	public List<PercentCompletion> loadPercentCompletionsByProjKey(int projObjKey) {
		// Same columns and ordering as loadPercentCompletions, but gathers rows of every object
		// under one project, so rows of different objects are interleaved by created_at.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT pc_obj_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    percentage, \n");
		_sql.append("    created_at, \n");
		_sql.append("    committed_flag, \n");
		_sql.append("    committed_at \n");
		_sql.append("FROM percent_completion \n");
		_sql.append("WHERE proj_obj_key = :projObjKey \n");
		_sql.append("ORDER BY created_at");
		return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("projObjKey", Integer.valueOf(projObjKey)), BeanPropertyRowMapper.newInstance(PercentCompletion.class));
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#loadPercentCompletionInPeriod(int)
	 */
	@Override
	public PercentCompletion loadPercentCompletionInPeriod(int objKey) {
		try {
			StringBuilder _sql = new StringBuilder();
			_sql.append("SELECT pc_obj_key, \n");
			_sql.append("    proj_obj_key, \n");
			_sql.append("    obj_key, \n");
			_sql.append("    percentage, \n");
			_sql.append("    created_at, \n");
			_sql.append("    committed_flag, \n");
			_sql.append("    committed_at \n");
			_sql.append("FROM percent_completion \n");
			// The IS NULL test is needed because a NULL committed_flag makes committed_flag != 'Y'
			// unknown in SQL, which would drop that row; with it, a row counts as open unless its
			// flag is exactly 'Y'.
			_sql.append("WHERE obj_key = :objKey AND (committed_flag IS NULL OR committed_flag != 'Y')");
			// At most one open row per object is expected: two or more open rows raise
			// IncorrectResultSizeDataAccessException, which the catch below does not cover.
			PercentCompletion percentCompletion = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("objKey", Integer.valueOf(objKey)), BeanPropertyRowMapper.newInstance(PercentCompletion.class));
			return percentCompletion;
		} catch(EmptyResultDataAccessException e) {
			// Zero open rows, for example right after commitPercentCompletion set the object's
			// only row to 'Y', yields null, so callers must check for it.
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#createGanttSettings(int, int, int, java.lang.String, int, int, java.lang.String, int, int, java.lang.String)
	 */
	@Override
	public void createGanttSettings(int companyKey, int userKey, int projObjKey, String showTasksFlag, int fromDate, int toDate, String interval, int startingPoint, int wbsDepth, String showColumns) {
		// Inserts without checking for an existing row; since loadGanttSettings fails when two
		// rows share a company, user and project, replacing settings goes through
		// deleteGanttSettings for that triple first.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO gantt_settings( \n");
		_sql.append("    company_key, \n");
		_sql.append("    user_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    show_tasks_flag, \n");
		_sql.append("    from_date, \n");
		_sql.append("    to_date, \n");
		_sql.append("    interval, \n");
		_sql.append("    starting_point, \n");
		_sql.append("    wbs_depth, \n");
		_sql.append("    show_columns \n");
		_sql.append("    ) VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :userKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :showTasksFlag, \n");
		_sql.append("    :fromDate, \n");
		_sql.append("    :toDate, \n");
		_sql.append("    :interval, \n");
		_sql.append("    :startingPoint, \n");
		_sql.append("    :wbsDepth, \n");
		_sql.append("    :showColumns \n");
		_sql.append("    )");
		// The two strings are passed through as given, so a null showTasksFlag or showColumns is
		// written as SQL NULL.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("userKey", userKey).addValue("projObjKey", projObjKey).addValue("showTasksFlag", showTasksFlag).addValue("fromDate", fromDate).addValue("toDate", toDate).addValue("interval", interval).addValue("startingPoint", startingPoint).addValue("wbsDepth", wbsDepth).addValue("showColumns", showColumns);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#createGanttEditSettings(int, int, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void createGanttEditSettings(int companyKey, int userKey, int projObjKey, String fixedColumns, String normalColumns) {
		// Like createGanttSettings, inserts blindly, and loadGanttEditSettings throws when a
		// triple has two rows, so replacing edit settings goes through deleteGanttEditSettings
		// first.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO gantt_edit_settings( \n");
		_sql.append("    company_key, \n");
		_sql.append("    user_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    fixed_columns, \n");
		_sql.append("    normal_columns \n");
		_sql.append("    ) VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :userKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :fixedColumns, \n");
		_sql.append("    :normalColumns \n");
		_sql.append("    )");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("userKey", userKey).addValue("projObjKey", projObjKey).addValue("fixedColumns", fixedColumns).addValue("normalColumns", normalColumns);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#createPercentCompletion(int, int, int, float)
	 */
	@Override
	public void createPercentCompletion(int pcObjKey, int projObjKey, int objKey, float percentage) {
		// pcObjKey comes from the caller and is not generated here. The literal 'N' makes the new
		// row the open one that loadPercentCompletionInPeriod returns until
		// commitPercentCompletion flips it to 'Y'; created_at and committed_at are left out of the
		// insert.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO percent_completion( \n");
		_sql.append("    pc_obj_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    percentage, \n");
		_sql.append("    committed_flag \n");
		_sql.append("    ) VALUES (\n");
		_sql.append("    :pcObjKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    :percentage, \n");
		_sql.append("    'N' \n");
		_sql.append("    )");
		SqlParameterSource params = new MapSqlParameterSource("pcObjKey", Integer.valueOf(pcObjKey)).addValue("projObjKey", projObjKey).addValue("objKey", objKey).addValue("percentage", percentage);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#updatePercentCompletion(int, float)
	 */
	@Override
	public void updatePercentCompletion(int pcObjKey, float percentage) {
		// Changes the one row with this pcObjKey whatever its committed_flag, so a committed row
		// can still be altered here; a key that matches nothing is not an error.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE percent_completion SET \n");
		_sql.append("    percentage = :percentage \n");
		_sql.append("WHERE pc_obj_key = :pcObjKey");
		SqlParameterSource params = new MapSqlParameterSource("percentage", Float.valueOf(percentage)).addValue("pcObjKey", Integer.valueOf(pcObjKey));
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#updatePercentCompletionByObjKey(int, float)
	 */
	@Override
	public void updatePercentCompletionByObjKey(int objKey, float percentage) {
		// Unlike updatePercentCompletion, this matches on obj_key, so every row of the object,
		// open and committed, gets the same value; an object with rows at 40 and 60 ends with both
		// set to the new percentage.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE percent_completion SET \n");
		_sql.append("    percentage = :percentage \n");
		_sql.append("WHERE obj_key = :objKey");
		SqlParameterSource params = new MapSqlParameterSource("percentage", percentage).addValue("objKey", objKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#deletePercentCompletionByObjKey(int)
	 */
	@Override
	public void deletePercentCompletionByObjKey(int objKey) {
		// Removes all rows of the object, committed ones included.
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM percent_completion \n");
		_sql.append("WHERE obj_key = :objKey \n");
		SqlParameterSource params = new MapSqlParameterSource("objKey", Integer.valueOf(objKey));
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#commitPercentCompletion(int, int)
	 */
	@Override
	public void commitPercentCompletion(int pcObjKey, int committedAt) {
		// Sets committed_flag to 'Y' and stores committedAt as an int; from then on
		// loadPercentCompletionInPeriod skips the row, while loadPercentCompletions still lists
		// it.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE percent_completion SET \n");
		_sql.append("    committed_flag = 'Y', \n");
		_sql.append("    committed_at = :committedAt \n");
		_sql.append("WHERE pc_obj_key = :pcObjKey");
		SqlParameterSource params = new MapSqlParameterSource("committedAt", Integer.valueOf(committedAt)).addValue("pcObjKey", Integer.valueOf(pcObjKey));
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#deleteGanttSettings(int, int, int)
	 */
	@Override
	public void deleteGanttSettings(int companyKey, int userKey, int projObjKey) {
		// Removes the settings row for the triple; when none exists, zero rows are affected and no
		// error is raised.
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM gantt_settings \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND user_key = :userKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("userKey", userKey).addValue("projObjKey", projObjKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#deleteGanttEditSettings(int, int, int)
	 */
	@Override
	public void deleteGanttEditSettings(int companyKey, int userKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM gantt_edit_settings \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND user_key = :userKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("userKey", userKey).addValue("projObjKey", projObjKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.GanttDaoIF#enableGantt(int, int, boolean)
	 */
	@Override
	public void enableGantt(int companyKey, int projObjKey, boolean enable) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE project \n");
		// The flag is written into the SQL text rather than bound, but it can only be one of the
		// two fixed literals chosen from the boolean, so no caller text reaches the statement.
		_sql.append("   SET gantt_enabled_flag = ").append(enable ? "'Y'" : "'N'");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND company_key = :companyKey");
		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey).addValue("companyKey", companyKey);
		// requireNonNull makes a missing template fail at once with a NullPointerException. Both
		// project and company must match, so a project key under another company is left
		// untouched.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}
	
	/**
	 * Deletes every stored nightly S-curve point of the project and returns how many rows were
	 * removed, for example 30 for a project that held 30 dated values.
	 */
	@Override 
	public int deleteNightlySCurveData(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM nightly_proj_scurve_data \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", Integer.valueOf(companyKey)).addValue("projObjKey", Integer.valueOf(projObjKey));
		return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Inserts one row per list element in a single JDBC batch, using positional placeholders
	 * through the plain JdbcTemplate rather than named parameters. Existing rows are not removed,
	 * so writing a project's curve again without calling deleteNightlySCurveData first adds to
	 * what is already stored.
	 */
	@Override
	public int[] createNightlySCurveData(int companyKey, int projObjKey, List<SCurveDateAndValue> valueList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO nightly_proj_scurve_data( \n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    working_date, \n");
		_sql.append("    basic_value \n");
		_sql.append("    ) VALUES (\n");
		_sql.append("    ?, \n");
		_sql.append("    ?, \n");
		_sql.append("    ?, \n");
		_sql.append("    ?\n");
		_sql.append("    )");
		
		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {

			// Called for each index from 0 to getBatchSize() minus 1. The company and project keys
			// repeat on every row and only the date and value vary, so a three-element list yields
			// three rows with the same keys.
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				SCurveDateAndValue sCurveDateAndValue = valueList.get(i);
				
		    ps.setInt(1, companyKey);
		    ps.setInt(2, projObjKey);
		    ps.setInt(3, sCurveDateAndValue.getDateValue());
		    ps.setFloat(4, sCurveDateAndValue.getValue());
			}

			// Read from the live list, so the list must not shrink while the batch runs or get(i)
			// fails; an empty list inserts nothing.
			public int getBatchSize() {
				return valueList.size();
			}

			};
			// Returns one update count per element, in list order.
			return getJdbcTemplate().batchUpdate(_sql.toString(), setter);
	}
	
	/**
	 * Looks up the single point for a project and working date; the aliases date_value and value
	 * rename the stored columns for mapping onto SCurveDateAndValue. projObjKey arrives as a float
	 * and is bound that way. With no row for that date, queryForObject throws
	 * EmptyResultDataAccessException, which, unlike in loadPercentCompletionInPeriod, is not
	 * turned into null.
	 */
	@Override
	public SCurveDateAndValue loadNightlySCurveData(int companyKey, float projObjKey, int workingDate) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT \n");
		_sql.append("    \n");
		_sql.append("    working_date as date_value, \n");
		_sql.append("    basic_value as value \n");
		_sql.append("FROM nightly_proj_scurve_data \n");
		_sql.append("WHERE company_key = :companyKey AND proj_obj_key = :projObjKey  AND working_date = :workingDate ");
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("workingDate", workingDate), BeanPropertyRowMapper.newInstance(SCurveDateAndValue.class));
	}
}
