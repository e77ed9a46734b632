/*
 * Reads and writes iteration rows, keyed by company, project and iteration key, through Spring's
 * named-parameter JDBC template. Reads map rows with IterationRowMapper. Create and update share
 * one parameter map from getParams, which binds all ten columns. A project's iterations come back
 * ordered by priority, and every write returns the affected row count.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.dao.mapper.IterationRowMapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.val;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class IterationDao extends DaoBase implements IterationDaoIF {
    /**
     * Base SELECT of all ten columns with no WHERE clause; callers append a filter that starts
     * with spaces so the words stay apart.
     */
    protected String generateIterationSQL() {
        return "SELECT  iteration_obj_key,  company_key,  proj_obj_key,  priority,  created_at,  created_by,  is_archived_flag,  iteration_name,  planned_start,  planned_finish" +
                "    FROM iteration";
    }

    @Override
    public Optional<Iteration> getIteration(int companyKey, int projObjKey, int iterationObjKey) {
        val statement = generateIterationSQL() +
                "    WHERE proj_obj_key = :projObjKey AND" +
                "          company_key = :companyKey AND" +
                "          iteration_obj_key = :iterationObjKey";
        val params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey)
                .addValue("iterationObjKey", iterationObjKey);
        // The three keys pick at most one row; none gives an empty Optional.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement, params, new IterationRowMapper())
                .stream()
                .findFirst();
    }

    @Override
    public List<Iteration> loadIteration(int companyKey, int projObjKey) {
        // Repeats the column list of generateIterationSQL inline. Each fragment starts with
        // spaces; without them "  planned_finish" and "  FROM iteration" would join as
        // "planned_finishFROM iteration".
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT");
        statement.append("  iteration_obj_key,");
        statement.append("  company_key,");
        statement.append("  proj_obj_key,");
        statement.append("  priority,");
        statement.append("  created_at,");
        statement.append("  created_by,");
        statement.append("  is_archived_flag,");
        statement.append("  iteration_name,");
        statement.append("  planned_start,");
        statement.append("  planned_finish");
        statement.append("  FROM iteration");
        statement.append("  WHERE proj_obj_key = :projObjKey AND");
        statement.append("        company_key = :companyKey");
        // Lowest priority value first; an unknown project gives an empty list.
        statement.append("  ORDER BY priority");

        return getNamedParameterJdbcTemplate().query(statement.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey).addValue("companyKey", companyKey),
                new IterationRowMapper());
    }

    @Override
    public int createIteration(Iteration iteration) {
        StringBuilder statement = new StringBuilder();
        statement.append("INSERT INTO iteration(");
        statement.append("  iteration_obj_key,");
        statement.append("  company_key,");
        statement.append("  proj_obj_key,");
        statement.append("  priority,");
        statement.append("  created_at,");
        statement.append("  created_by,");
        statement.append("  is_archived_flag,");
        statement.append("  iteration_name,");
        statement.append("  planned_start,");
        statement.append("  planned_finish");
        statement.append(")   VALUES(");
        statement.append("      :iterationObjKey,");
        statement.append("      :companyKey,");
        statement.append("      :projObjKey,");
        statement.append("      :priority,");
        statement.append("      :createdAt,");
        statement.append("      :createdBy,");
        statement.append("      :isArchivedFlag,");
        statement.append("      :iterationName,");
        statement.append("      :plannedStart,");
        statement.append("      :plannedFinish");
        statement.append("    )");

        // Supplies every column the INSERT names, including created_at and created_by.
        SqlParameterSource params = getParams(iteration);

        return getNamedParameterJdbcTemplate().update(statement.toString(), params);
    }

    @Override
    public int updateIteration(Iteration iteration) {
        // Only priority, the archived flag, the name and the planned dates change, so created_at
        // and created_by keep their stored values. Their bound values go unused because the SQL
        // never names them.
        StringBuilder statement = new StringBuilder();
        statement.append("UPDATE iteration SET");
        statement.append("  priority = :priority,");
        statement.append("  is_archived_flag = :isArchivedFlag,");
        statement.append("  iteration_name = :iterationName,");
        statement.append("  planned_start = :plannedStart,");
        statement.append("  planned_finish = :plannedFinish");
        statement.append(" WHERE iteration_obj_key = :iterationObjKey AND");
        statement.append("       proj_obj_key = :projObjKey AND");
        statement.append("       company_key = :companyKey");

        SqlParameterSource params = getParams(iteration);

        // Returns 0 when no row matches all three keys.
        return getNamedParameterJdbcTemplate().update(statement.toString(), params);
    }

    @Override
    public int deleteIteration(Iteration iteration) {
        StringBuilder statement = new StringBuilder();
        statement.append("DELETE FROM iteration");
        statement.append("  WHERE iteration_obj_key = :iterationObjKey AND");
        statement.append("        proj_obj_key = :projObjKey AND");
        statement.append("        company_key = :companyKey");

        // Only the three keys of the passed iteration are used; its other fields are ignored.
        return getNamedParameterJdbcTemplate().update(statement.toString(),
                new MapSqlParameterSource("iterationObjKey", iteration.getIterationObjKey())
                        .addValue("companyKey", iteration.getCompanyKey())
                        .addValue("projObjKey", iteration.getProjObjKey()));
    }

    /**
     * The archived state is stored as the text Y or N in is_archived_flag, not as a boolean.
     */
    private SqlParameterSource getParams(Iteration iteration) {
        SqlParameterSource params =
                new MapSqlParameterSource("iterationObjKey", iteration.getIterationObjKey())
                        .addValue("companyKey", iteration.getCompanyKey())
                        .addValue("projObjKey", iteration.getProjObjKey())
                        .addValue("priority", iteration.getPriority())
                        .addValue("createdAt", iteration.getCreatedAt())
                        .addValue("createdBy", iteration.getCreatedBy())
                        .addValue("isArchivedFlag", iteration.isArchived() ? "Y" : "N")
                        .addValue("iterationName", iteration.getIterationName())
                        .addValue("plannedStart", iteration.getPlannedStart())
                        .addValue("plannedFinish", iteration.getPlannedFinish());

        return params;
    }
}
