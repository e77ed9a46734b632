/*
 * Reads and writes rows of the status table for one company and project. It also runs two
 * reporting queries: one joins status with workitem and iteration counts, the other with
 * color_tag. Reads build on the shared column list from generateStatusSQL and map rows with the
 * status row mappers. Writes bind a Status through getParams, whose parameter names must match the
 * placeholders in the INSERT and UPDATE. Every call runs on the inherited
 * NamedParameterJdbcTemplate and returns either mapped rows or the affected row count.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.StatusColorTag;
import com.fenmetia.tm.data.StatusWorkItemCount;
import com.fenmetia.tm.data.dao.mapper.StatusColorTagRowMapper;
import com.fenmetia.tm.data.dao.mapper.StatusRowMapper;
import com.fenmetia.tm.data.dao.mapper.StatusWorkItemCountRowMapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Status Data Access Object.
 * This class handles reading and writing data to the table "status".
 */
@Repository
public class StatusDao extends DaoBase implements StatusDaoIF {

  /**
   * Constructor.
   */
  public StatusDao() {
    super();
  }

  /**
   * Generate the main part of SQL for status data.
   *
   * @return SQL
   */
  protected String generateStatusSQL() {
    // Ends with the FROM clause and a newline, so callers append only WHERE and ORDER BY text.
    return "SELECT " 
        + " status_obj_key, " 
        + " company_key, " 
        + " proj_obj_key, " 
        + " parent_obj_key, "
        + " priority, " 
        + " created_at, "
        + " created_by, "
        + " is_archived_flag, " 
        + " status_name,  " 
        + " is_completed_flag " 
        + " FROM status\n";
  }

  @Override
  public Optional<Status> getStatus(int companyKey, int statusObjKey) {
    // With no matching row the Optional is empty; if several rows match, the first one returned is
    // used, in no set order.
    String statement = generateStatusSQL()
        + "  WHERE company_key = :companyKey AND"
        + "        status_obj_key = :statusObjKey";
    MapSqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey).addValue("statusObjKey", statusObjKey);
    // requireNonNull turns a missing template into a NullPointerException here instead of deeper
    // inside the query.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement, params,
        new StatusRowMapper()).stream().findFirst();
  }

  @Override
  public List<Status> loadProjectStatus(int companyKey, int projectObjKey) {
    // status_obj_key breaks ties between statuses of equal priority, so the order is stable.
    String statement = generateStatusSQL() + "    WHERE proj_obj_key = :projObjKey AND"
        + "          company_key = :companyKey" + "    ORDER BY priority, status_obj_key";
    MapSqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projectObjKey)
        .addValue("companyKey", companyKey);
    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement, params,
        new StatusRowMapper());
  }

  /**
   * The caller supplies status_obj_key; nothing is generated here. The return value is the JDBC
   * affected-row count, 1 when the row is inserted.
   */
  @Override
  public int createStatus(Status status) {
    StringBuilder statement = new StringBuilder();
    statement.append("INSERT INTO status(");
    statement.append("  status_obj_key,");
    statement.append("  company_key,");
    statement.append("  proj_obj_key,");
    statement.append("  parent_obj_key,");
    statement.append("  priority,");
    statement.append("  created_at,");
    statement.append("  created_by,");
    statement.append("  is_archived_flag,");
    statement.append("  status_name, ");
    statement.append("  is_completed_flag");
    statement.append(")   VALUES(");
    statement.append("      :statusObjKey,");
    statement.append("      :companyKey,");
    statement.append("      :projObjKey,");
    statement.append("      :parentObjKey,");
    statement.append("      :priority,");
    statement.append("      :createdAt,");
    statement.append("      :createdBy,");
    statement.append("      :isArchivedFlag,");
    statement.append("      :statusName,");
    statement.append("      :isCompletedFlag");
    statement.append("    )");
    SqlParameterSource params = getParams(status);
    return getNamedParameterJdbcTemplate().update(statement.toString(), params);
  }

  /**
   * Matches on status key and company key only and rewrites every other column, created_at and
   * created_by included. Returns 0 when no row matches.
   */
  @Override
  public int updateStatus(Status status) {
    StringBuilder statement = new StringBuilder();
    statement.append("UPDATE status SET");
    statement.append("  proj_obj_key = :projObjKey,");
    statement.append("  parent_obj_key = :parentObjKey,");
    statement.append("  priority = :priority,");
    statement.append("  created_at = :createdAt,");
    statement.append("  created_by = :createdBy,");
    statement.append("  is_archived_flag = :isArchivedFlag,");
    statement.append("  status_name = :statusName, ");
    statement.append("  is_completed_flag = :isCompletedFlag");
    statement.append("    WHERE status_obj_key = :statusObjKey AND");
    statement.append("          company_key = :companyKey");
    SqlParameterSource params = getParams(status);
    return getNamedParameterJdbcTemplate().update(statement.toString(), params);
  }

  @Override
  public int deleteStatus(Status status) {
    StringBuilder statement = new StringBuilder();
    statement.append("DELETE FROM status");
    statement.append("    WHERE status_obj_key = :statusObjKey AND");
    statement.append("          proj_obj_key = :projObjKey AND");
    statement.append("          company_key = :companyKey");
    getParams(status);
    // Binds only the three key values, so the delete also requires the project key to match; a
    // status filed under another project is left alone and 0 is returned.
    return getNamedParameterJdbcTemplate().update(statement.toString(),
        new MapSqlParameterSource("statusObjKey", status.getStatusObjKey())
            .addValue("projObjKey", status.getProjObjKey())
            .addValue("companyKey", status.getCompanyKey()));
  }

  /**
   * For each status of the project, counts workitems that are not archived and sit under a
   * non-archived iteration. For example, a status with three unarchived workitems, one of them in
   * an archived iteration, reports 2. Because the iteration join is INNER, statuses with no such
   * workitem drop out of the subquery and come back with a NULL workitem_count rather than 0.
   */
  @Override
  public List<StatusWorkItemCount> getStatusWorkItemCount(int companyKey, int projObjKey) {
    StringBuilder statement = new StringBuilder();
    statement.append(
        "SELECT s.status_obj_key, s.status_name, s.priority, workitem_count.workitem_count, " +
            "s.is_completed_flag");
    statement.append("  FROM status s");
    statement.append("  LEFT JOIN (");
    statement.append(
        "    SELECT ss.status_obj_key, count(w.workitem_obj_key) as workitem_count FROM status ss");
    statement.append(
        "      LEFT JOIN workitem w ON w.status_obj_key = ss.status_obj_key AND w" +
            ".is_archived_flag = 'N'");
    statement.append(
        "      INNER JOIN iteration it ON w.parent_obj_key = it.iteration_obj_key AND" +
            " it.is_archived_flag = 'N'");
    // The subquery groups across all companies and projects; the outer WHERE then keeps only the
    // requested project's statuses.
    statement.append("      GROUP BY ss.status_obj_key");
    statement.append(
        "  ) as workitem_count ON s.status_obj_key = workitem_count" +
            ".status_obj_key");
    statement.append("  WHERE s.company_key = :companyKey and s.proj_obj_key = :projObjKey");
    statement.append("  ORDER BY s.priority");
    return getNamedParameterJdbcTemplate().query(statement.toString(),
        new MapSqlParameterSource("projObjKey", projObjKey).addValue("companyKey", companyKey),
        new StatusWorkItemCountRowMapper());
  }

  /**
   * The INNER JOIN on color_tag.obj_key leaves out statuses with no color_tag row, and a status
   * with several rows appears once per row. There is no ORDER BY, so row order is not fixed.
   */
  @Override
  public List<StatusColorTag> getStatusColorTag(int companyKey, int projObjKey) {
    StringBuilder statement = new StringBuilder();
    statement.append(
        "Select s.status_obj_key, s.status_name, " +
            "c.background_color, c.foreground_color, c.tag");
    statement.append("  FROM status s");
    statement.append(
        "  INNER JOIN color_tag c ON s.status_obj_key = c.obj_key");
    statement.append("  WHERE s.company_key = :companyKey AND s.proj_obj_key = :projObjKey");
    return getNamedParameterJdbcTemplate().query(statement.toString(),
        new MapSqlParameterSource("projObjKey", projObjKey).addValue("companyKey", companyKey),
        new StatusColorTagRowMapper());
  }


  /**
   * Booleans become 'Y'/'N' flag strings, and the map holds every placeholder used by createStatus
   * and updateStatus.
   */
  private SqlParameterSource getParams(Status status) {
    SqlParameterSource params = new MapSqlParameterSource("statusObjKey", status.getStatusObjKey())
        .addValue("companyKey", status.getCompanyKey())
        .addValue("projObjKey", status.getProjObjKey())
        .addValue("parentObjKey", status.getParentObjKey())
        .addValue("priority",
            status.getPriority()).addValue("createdAt", status.getCreatedAt())
        .addValue("createdBy", status.getCreatedBy()).addValue("isArchivedFlag",
            status.isArchived() ? "Y" : "N")
        .addValue("statusName", status.getStatusName()).addValue("isCompletedFlag",
            status.isCompleted() ? "Y" : "N");
    return params;
  }
}
