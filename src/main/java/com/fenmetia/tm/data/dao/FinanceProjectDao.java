/*
 * Reads and writes finance project rows through Spring JDBC templates and records each change
 * through the finance log DAO. Saving calls findOne first, inserting when no row exists and
 * otherwise updating, then logging a localized diff of old and new values. Archiving reads the
 * current flags before the batch update, so logs are written only for rows whose flag actually
 * changes. Queries share one SELECT base and one ORDER BY clause, both protected methods that
 * database-specific subclasses can override.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.FinanceProject;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.mapper.FinanceProjectRowMapper;
import com.fenmetia.tm.db.GenKey;
import com.google.common.base.CaseFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class FinanceProjectDao extends DaoBase implements FinanceProjectDaoIF {

    @Autowired
    private GenKey genKey;

    @Autowired
    private FinanceLogDaoIF financeLogDaoIF;

    /**
     * Bean property names for the insert, in column order; insert derives both the column list and
     * the named placeholders from this array, so each entry must also be a key produced by toMap.
     */
    public static final String[] COLUMNS = new String[]{
        "companyKey", "projObjKey", "projName", "projId", "status", "isArchivedFlag"
    };

    /**
     * Maps a status code to its resource key so computeDiff can log localized labels instead of 0
     * or 1.
     */
    public static final Map<Integer, String> STATUS_RESOURCE_NAME = new HashMap<>() {
        {
            put(0, "wm.label.finance.proj_status_in_progress");
            put(1, "wm.label.finance.proj_status_closed");
        }
    };

    /**
     * Flattens a project into bean-property keys for SQL parameters and diffs; the archived
     * boolean becomes "Y" or "N" to match the is_archived_flag column.
     */
    protected Map<String, Object> toMap(FinanceProject project) {
        return new HashMap<>() {
            {
                put("companyKey", project.getCompanyKey());
                put("projObjKey", project.getProjObjKey());
                put("projName", project.getProjName());
                put("projId", project.getProjId());
                put("status", project.getStatus());
                put("isArchivedFlag", project.isArchived() ? "Y" : "N");
            }
        };
    }

    protected MapSqlParameterSource prepareParams(FinanceProject project) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        Map<String, Object> data = toMap(project);
        for (String key: data.keySet()) {
            params.addValue(key, data.get(key));
        }
        return params;
    }

    /**
     * A zero projObjKey means no key has been assigned yet, so one is generated before the insert;
     * the caller's project object is changed in place.
     */
    protected int insert(FinanceProject project, User modifiedBy) {
        if (project.getProjObjKey() == 0) {
            project.setProjObjKey(genKey.genKey("obj_key"));
        }
        // Column names are converted from camel case, for example "isArchivedFlag" to
        // "is_archived_flag", while placeholders keep the camel name, giving ":isArchivedFlag".
        String sql = "INSERT INTO finance_project(" +
            Arrays.stream(COLUMNS).map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c))
                .collect(Collectors.joining(",")) +
            ") VALUES (" +
            Arrays.stream(COLUMNS).map(c -> ":" + c).collect(Collectors.joining(",")) +
            ")";
        MapSqlParameterSource params = prepareParams(project);
        int result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .update(sql, params);
        // The creation log uses a fixed message rather than a field diff.
        CtuResourceBundle rb = modifiedBy.getResourceBundle();
        String log = rb.getString("log.finance.create_virtual_project");
        this.financeLogDaoIF.createFinanceLog(project.getCompanyKey(), project.getProjObjKey(), modifiedBy.getUserKey(), log);
        return result;
    }

    /**
     * Builds one block per changed field, in the form "* <changed> <label>:" followed by
     * tab-indented old and new value lines. It returns an empty string when all four fields are
     * equal.
     */
    protected String computeDiff(FinanceProject oldProject, FinanceProject newProject, CtuResourceBundle rb) {
        Map<String, Object> data1 = this.toMap(oldProject);
        Map<String, Object> data2 = this.toMap(newProject);
        String[] fields = new String[]{"projName", "projId", "status", "isArchivedFlag"};
        String[] fieldName = new String[]{"wm.label.finance.proj_name", "wm.label.finance.proj_id",
            "wm.label.finance.proj_status", "wm.label.finance.proj_is_archived"};
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            Object v1 = data1.get(fields[i]);
            Object v2 = data2.get(fields[i]);
            try {
                // Status codes are swapped for localized labels; for example, 0 to 1 logs the
                // in-progress label as old and the closed label as new. If the lookup throws, for
                // example on a null or unmapped code, the raw values are compared instead.
                if ("status".equals(fields[i])) {
                    v1 = rb.getString(STATUS_RESOURCE_NAME.get((Integer) v1));
                    v2 = rb.getString(STATUS_RESOURCE_NAME.get((Integer) v2));
                }
            } catch (Exception e) {
                // ignore
            }
            if (! Objects.equals(v1, v2)) {
                log.append("* ").append(rb.getString("log.changed")).append(" ").append(rb.getString(fieldName[i]))
                    .append(":\n");
                log.append("\t").append(rb.getString("log.old_value")).append(": ").append(v1).append("\n");
                log.append("\t").append(rb.getString("log.new_value")).append(": ").append(v2).append("\n");
            }
        }
        return log.toString();
    }

    /**
     * The existing row must be read before the UPDATE runs so the diff sees the old values. A log
     * entry is written after every update, even when the diff is empty.
     */
    @Override
    public int saveFinanceProject(FinanceProject project, User modifiedBy) {
        // find existing
        Optional<FinanceProject> existing = findOne(project.getCompanyKey(), project.getProjObjKey());
        if (existing.isEmpty()) {
            return insert(project, modifiedBy);
        }
        CtuResourceBundle rb = modifiedBy.getResourceBundle();
        // Only name, id and status are written here; archiving goes through setArchived.
        String sql = "UPDATE finance_project SET\n" +
            "proj_name = :projName, proj_id = :projId, status = :status\n" +
            "WHERE proj_obj_key = :projObjKey";
        MapSqlParameterSource params = this.prepareParams(project);
        int result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .update(sql, params);
        String log = this.computeDiff(existing.get(), project, rb);
        this.financeLogDaoIF.createFinanceLog(project.getCompanyKey(), project.getProjObjKey(), modifiedBy.getUserKey(), log);
        return result;
    }

    /**
     * An empty set returns at once, which also avoids building an empty IN list.
     */
    @Override
    public void setArchived(Set<Integer> projObjKeys, boolean archived, User user) {
        if (projObjKeys.isEmpty()) {
            return;
        }
        // check archive states
        String sql = "SELECT proj_obj_key, is_archived_flag FROM finance_project\n" +
            "WHERE proj_obj_key IN (" + projObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
        // Pre-update flags are keyed by the key column's string form, so later lookups use
        // key.toString().
        Map<String, Boolean> archiveStates = Objects.requireNonNull(getJdbcTemplate()).queryForList(sql).stream()
            .collect(Collectors.toMap(
                entry -> entry.get("proj_obj_key").toString(),
                entry -> "Y".equals(entry.get("is_archived_flag"))
            ));

        // Copying the set into a list gives the batch setter a stable index from 0 to
        // getBatchSize() - 1.
        List<Integer> keys = new ArrayList<>(projObjKeys);
        sql = "UPDATE finance_project SET is_archived_flag = ? WHERE proj_obj_key = ?";
        Objects.requireNonNull(getJdbcTemplate()).batchUpdate(sql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement statement, int i) throws SQLException {
                statement.setString(1, (archived) ? "Y" : "N");
                statement.setInt(2, (keys.get(i)));
            }

            @Override
            public int getBatchSize() {
                return keys.size();
            }
        });
        CtuResourceBundle rb = user.getResourceBundle();

        // write logs
        for (Integer key: keys) {
            if (! archiveStates.containsKey(key.toString())) {
                continue;
            }
            Boolean b = archiveStates.get(key.toString());
            if (b.booleanValue() == archived) {
                continue;
            }
            StringBuilder log = new StringBuilder();
            log.append("* ").append(rb.getString("log.changed")).append(" ").append(
                rb.getString("wm.label.finance.proj_is_archived")).append(":\n");
            log.append("\t").append(rb.getString("log.old_value")).append(": ").append(
                (archiveStates.get(key.toString())) ? "Y": "N"
            ).append("\n");
            log.append("\t").append(rb.getString("log.new_value")).append(": ").append(
                (archived) ? "Y": "N"
            ).append("\n");
            // The log's company comes from the user, not from the project row.
            this.financeLogDaoIF.createFinanceLog(user.getCompanyKey(), key, user.getUserKey(), log.toString());
        }
    }

    /**
     * Left joins keep finance projects that have no linked project row or no attachments; those
     * columns come back null. The trailing newline lets callers append a WHERE clause directly.
     */
    protected String getQueryFinanceProjectSQL() {
        return "SELECT fp.*, p.proj_name as project_name, p.proj_id as project_id,\n" +
            "counts.attachment_count\n" +
            "FROM finance_project fp\n" +
            "LEFT JOIN project p ON p.proj_obj_key = fp.proj_obj_key\n" +
            "LEFT JOIN (\n" +
            "  SELECT COUNT(attachment_obj_key) as attachment_count, parent_obj_key\n" +
            "  FROM finance_attachment\n" +
            "  GROUP BY parent_obj_key\n" +
            ") counts ON counts.parent_obj_key = fp.proj_obj_key\n";
    }

    @Override
    public Optional<FinanceProject> findOne(int companyKey, int projObjKey) {
        String sql = getQueryFinanceProjectSQL() +
            "WHERE fp.company_key = :companyKey AND fp.proj_obj_key = :projObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey);
        // With the company and key both fixed, the first row found is returned, or empty when none
        // matches.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceProjectRowMapper())
            .stream()
            .findAny();
    }

    @Override
    public List<Map<String, String>> queryNonVirtual(int companyKey) {
        String sql = "SELECT p.proj_obj_key, p.proj_name, p.proj_id FROM project p\n" +
            "LEFT JOIN state_instance psi ON (psi.state_instance_key = p.state_instance_key) \n" +
            "WHERE p.company_key = :companyKey\n" +
            "AND p.is_archived_flag = 'N'\n" +
            "AND ((p.gantt_enabled_flag = 'Y' AND p.project_management_type = 'traditional')\n" +
            "OR (p.project_management_type = 'agile')" +
            "OR (p.gantt_enabled_flag = 'Y' AND p.project_management_type = 'hybrid'))" +
            "AND p.is_three_tier <> 'Y'\n" +
            "AND (psi.is_finished_state_flag <> 'Y' OR psi.is_finished_state_flag IS NULL)\n" +
            "AND (psi.is_rejected_state_flag <> 'Y' OR psi.is_rejected_state_flag IS NULL)\n" +
            "ORDER BY p.proj_name\n";
        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params).stream()
            .map(row -> {
                // camel-case the column names and stringify the values
                Map<String, String> newEntry = new HashMap<>();
                for (String key: row.keySet()) {
                    // Lower-casing first means drivers that report upper-case labels such as
                    // PROJ_OBJ_KEY still give "projObjKey".
                    String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase());
                    Object value = row.get(key);
                    // Every value is turned into a string, while null stays null instead of
                    // becoming "null".
                    newEntry.put(newKey, (value != null) ? value.toString() : null);
                }
                return newEntry;
            }).collect(Collectors.toList());
    }

    /**
     * Sorts by status, then by the linked project's id when present, else by the finance project's
     * own id.
     */
    protected String getProjectOrderSql() {
        return "ORDER BY fp.status, (CASE WHEN p.proj_id IS NOT NULL THEN p.proj_id ELSE fp.proj_id END)";
    }

    @Override
    public List<FinanceProject> query(int companyKey, boolean showArchived) {
        String sql = getQueryFinanceProjectSQL() +
            "WHERE fp.company_key = :companyKey\n";
        // Archived rows are filtered out unless they were requested.
        if (! showArchived) {
            sql += "AND fp.is_archived_flag = 'N'\n";
        }
        sql += getProjectOrderSql();
        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceProjectRowMapper());
    }

    @Override
    public List<FinanceProject> query(int companyKey, Set<Integer> projObjKeys) {
        // An empty key set returns an empty list without running a query.
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        String sql = getQueryFinanceProjectSQL() +
            "WHERE fp.company_key = :companyKey\n" +
            "AND fp.proj_obj_key IN (" + projObjKeys.stream().map(String::valueOf)
                .collect(Collectors.joining(",")) + ")";
        MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceProjectRowMapper());
    }

    /**
     * Two counts, one from finance_project and one from project, each excluding the project being
     * checked, so a project never matches its own id.
     */
    protected String generateFindProjectsWithIdSQL() {
        return "SELECT COUNT(fp.proj_obj_key) FROM finance_project fp\n"
            + "WHERE UPPER(TRIM(fp.proj_id)) = :projId AND fp.company_key = :companyKey AND fp.proj_obj_key <> :projObjKey\n"
            + "UNION ALL SELECT COUNT(p.proj_obj_key) FROM project p\n"
            + "WHERE UPPER(TRIM(p.proj_id)) = :projId AND p.company_key = :companyKey AND p.proj_obj_key <> :projObjKey\n";
    }

    @Override
    public int findProjectsWithId(int companyKey, int projObjKey, String projId) {
        // A null or blank id counts as having no duplicates.
        if (projId == null || projId.trim().isEmpty()) {
            return 0;
        }
        String sql = generateFindProjectsWithIdSQL();
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("projId", projId.trim().toUpperCase());
        // The UNION ALL yields two count rows that are summed; for example, 1 match in
        // finance_project and 2 in project give 3.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .queryForList(sql, params, Integer.class).stream().reduce(0, Integer::sum);
    }
}
