/*
 * Reads and writes rows of the workitem table through Spring's NamedParameterJdbcTemplate, which
 * comes from the DaoBase parent, binding every value by name with MapSqlParameterSource. Each read
 * method adds WHERE, JOIN or ORDER BY text to a shared column list (generateWorkItemSQL or
 * generateTodoWorkItemSQL). Rows become WorkItem objects, or MyWorkItem objects when iteration
 * dates and the project name are also selected. Writes that take a whole WorkItem share getParams,
 * so each placeholder in the insert, update and delete statements must match a key added there.
 * createWorkItem fills the object key and timestamps on the caller's object and takes a
 * per-project lock before the insert computes the next id.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.dao.mapper.MyWorkItemRowMapper;
import com.fenmetia.tm.data.dao.mapper.WorkItemRowMapper;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.ws.rest.data.IterationSummaryRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean; the two subclasses below reuse every query unchanged and
 * only set a different DaoBase database type in their constructors.
 */
@Repository
public class WorkItemDao extends DaoBase implements WorkItemDaoIF {
    /**
     * Supplies new workitem_obj_key values; createWorkItem asks it for the next "obj_key" key
     * before binding.
     */
    @Autowired
    private GenKey genKey;


    /**
     * Column list for the plain loaders; it ends right after "FROM workitem" plus a newline, so
     * callers can add JOIN or WHERE text directly, and any column added here must also be one the
     * row mapper can read.
     */
    protected String generateWorkItemSQL() {
        return "SELECT "+

                " workitem.workitem_obj_key," +
                " workitem.company_key," +
                " workitem.proj_obj_key," +
                " workitem.parent_obj_key, " +

                "  workitem.status_obj_key," +
                " workitem.priority," +
                " workitem.created_at," +
                " workitem.created_by, " +

                "  workitem.last_modified_at," +
                " workitem.is_archived_flag," +
                " workitem.id," +
                " workitem.summary, " +

                "  workitem.description," +
                " workitem.owner," +
                " workitem.hours_planned," +
                " workitem.hours_spent," +
                " workitem.version " +
                " FROM workitem\n";
    }



    /**
     * Returns every item of the company, archived ones included, in no fixed order; no match gives
     * an empty list.
     */
    public List<WorkItem> loadAllCompanyWorkItem(int companyKey) {
        String statement =  generateWorkItemSQL() +
                "WHERE company_key = :companyKey\n";
        org.springframework.jdbc.core.namedparam.MapSqlParameterSource params =
                new MapSqlParameterSource()
                        .addValue("companyKey", companyKey);
        // requireNonNull makes a missing template from DaoBase fail here with a
        // NullPointerException rather than inside the query call.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement, params, new WorkItemRowMapper());
    }

    /**
     * Items of one project, lowest priority value first; items with equal priority come back in
     * whatever order the database returns.
     */
    public List<WorkItem> loadWorkItemsByProject(int companyKey, int projObjKey) {
        String statement =  generateWorkItemSQL() +
                "WHERE company_key = :companyKey AND proj_obj_key = :projObjKey\n" +
                "ORDER BY priority";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement,
                params, new WorkItemRowMapper());
    }

    /**
     * Matches on company and object key only, not project; findFirst keeps the first row if
     * several match, and no match gives Optional.empty().
     */
    public Optional<WorkItem> loadWorkItem(int companyKey, int workItemObjKey) {
        String statement =  generateWorkItemSQL() +
                "WHERE company_key = :companyKey AND workitem_obj_key = :workItemObjKey\n";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workItemObjKey", workItemObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement,
                params, new WorkItemRowMapper()).stream().findFirst();
    }

    /**
     * Items directly under one parent key inside a project, ordered by priority; items of the same
     * parent in another project are not returned.
     */
    public List<WorkItem> loadWorkItemsByParent(int companyKey, int projObjKey, int parentObjKey) {
        String statement =  generateWorkItemSQL() +
                "WHERE company_key = :companyKey AND\n" +
                "      proj_obj_key = :projObjKey AND\n" +
                "      parent_obj_key = :parentObjKey\n" +
                "ORDER BY priority\n";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement,
                params, new WorkItemRowMapper());
    }

    /**
     * Same filter as loadWorkItemsByParent, further narrowed to a single status_obj_key, still
     * ordered by priority.
     */
    public List<WorkItem> loadStatusWorkItems(int companyKey, int projObjKey, int parentObjKey, int statusObjKey) {
        String statement = generateWorkItemSQL() +
                "WHERE company_key = :companyKey\n" +
                "  AND proj_obj_key = :projObjKey\n" +
                "  AND parent_obj_key = :parentObjKey\n" +
                "  AND status_obj_key = :statusObjKey\n" +
                "ORDER BY priority\n";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("statusObjKey", statusObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement, params, new WorkItemRowMapper());
    }

    // Selects work items with a non-completed status in non-archived iterations, together with iteration dates and project name.

    protected String generateTodoWorkItemSQL(){
        // The completion, archive and project checks sit in the ON clauses of inner joins, so an
        // item is dropped unless its status is not completed, its parent is a non-archived
        // iteration and its project row exists; callers append their WHERE text after the closing
        // parenthesis and newline.
        return "SELECT " +
                " workitem.workitem_obj_key, " +
                " workitem.company_key, " +
                " workitem.proj_obj_key, " +
                " workitem.parent_obj_key, " +
                " workitem.status_obj_key, " +
                " workitem.priority, " +
                " workitem.created_at, " +
                " workitem.created_by, " +
                " workitem.last_modified_at, " +
                " workitem.is_archived_flag, " +
                " workitem.id, " +
                " workitem.summary, " +
                " workitem.description, " +
                " workitem.owner, " +
                " workitem.hours_planned, " +
                " workitem.hours_spent, " +
                " workitem.version, " +
                " iteration.planned_start, " +
                " iteration.planned_finish, " +
                " project.proj_name " +
                " FROM (((workitem INNER JOIN status ON workitem.status_obj_key = status.status_obj_key AND status.is_completed_flag = 'N')\n" +
                "INNER JOIN iteration ON workitem.parent_obj_key = iteration.iteration_obj_key AND iteration.is_archived_flag = 'N')\n" +
                "INNER JOIN project ON workitem.proj_obj_key = project.proj_obj_key )\n";
    }

    /**
     * Open items owned by one user in one company. The parent iteration must belong to a project
     * that has no process instance (null or 0) or whose state instance is neither finished nor
     * rejected, and the item itself must not be archived. Example: a project with
     * process_instance_key 7 whose state instance is flagged finished drops out, while one with
     * process_instance_key 0 passes whatever its state. There is no ORDER BY, so the order is
     * undefined.
     */
    public List<MyWorkItem> loadToDoWorkItems(int companyKey, int userKey){
        String statement = generateTodoWorkItemSQL() +
                "  WHERE workitem.parent_obj_key\n" +
                "        IN(select iteration_obj_key FROM iteration WHERE iteration.proj_obj_key\n" +
                "        IN(select proj_obj_key FROM project WHERE project.process_instance_key is null or project.process_instance_key = 0 or project.state_instance_key\n" +
                "        IN(select state_instance_key FROM state_instance WHERE is_finished_state_flag = 'N' AND is_rejected_state_flag = 'N'))) AND\n" +
                "        workitem.is_archived_flag = 'N' AND\n" +
                "        workitem.company_key = :companyKey AND\n" +
                "        workitem.owner = :ownerObjKey\n";

        org.springframework.jdbc.core.namedparam.MapSqlParameterSource params =
                new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("ownerObjKey", userKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement,
                params, new MyWorkItemRowMapper());
    }

    /**
     * Counterpart of loadToDoWorkItems for items whose parent is a non-archived task in a project
     * with project_management_type 'hybrid', using the same project-state, archive and owner
     * filters. No iteration dates or project name are selected, so rows map to plain WorkItem.
     */
    public List<WorkItem> loadToDoHybridWorkItems(int companyKey, int userKey){
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT");
        statement.append("  workitem.workitem_obj_key,");
        statement.append("  workitem.company_key,");
        statement.append("  workitem.proj_obj_key,");
        statement.append("  workitem.parent_obj_key,");
        statement.append("  workitem.status_obj_key,");
        statement.append("  workitem.priority,");
        statement.append("  workitem.created_at,");
        statement.append("  workitem.created_by,");
        statement.append("  workitem.last_modified_at,");
        statement.append("  workitem.is_archived_flag,");
        statement.append("  workitem.id,");
        statement.append("  workitem.summary,");
        statement.append("  workitem.description,");
        statement.append("  workitem.owner,");
        statement.append("  workitem.hours_planned,");
        statement.append("  workitem.hours_spent,");
        statement.append("  workitem.version");
        // The joined project row provides project_management_type for the WHERE clause, while the
        // task join drops items whose parent is not a non-archived task.
        statement.append("  FROM (((workitem INNER JOIN status ON workitem.status_obj_key = status.status_obj_key AND status.is_completed_flag = 'N')" +
                "INNER JOIN project ON workitem.proj_obj_key = project.proj_obj_key)" +
                "INNER JOIN task ON workitem.parent_obj_key = task.task_Obj_Key and task.is_archived_flag = 'N')");
        statement.append("  WHERE workitem.proj_obj_key ");
        statement.append("        IN(select proj_obj_key FROM project WHERE project.process_instance_key is null or project.process_instance_key = 0 or project.state_instance_key ");
        statement.append("        IN(select state_instance_key FROM state_instance WHERE is_finished_state_flag = 'N' AND is_rejected_state_flag = 'N')) AND");
        statement.append("        project.project_management_type = 'hybrid' AND");
        statement.append("        workitem.is_archived_flag = 'N' AND");
        statement.append("        workitem.company_key = :companyKey AND");
        statement.append("        workitem.owner = :ownerObjKey ");

        // The one-pair constructor binds companyKey and addValue adds the owner, matching the two
        // placeholders in the text.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(statement.toString(),
                        new MapSqlParameterSource("companyKey", companyKey).addValue("ownerObjKey", userKey),
                        new WorkItemRowMapper());
    }

    /**
     * Loads to-do style rows (with iteration dates and project name) for chosen object keys,
     * whatever their owner, sorted by object key. An empty set returns a new list at once because
     * "IN()" with nothing inside is not valid SQL; a null set throws at isEmpty.
     */
    public List<MyWorkItem> findWorkItemByState(int companyKey, Set<Integer> workItemObjKeys) {
        if (workItemObjKeys.isEmpty()) {
            return new ArrayList<>();
        }
        // The keys are written into the SQL text as decimal numbers joined by commas in the set's
        // iteration order, for example {12, 5} may give "IN(12,5)", while companyKey stays a bound
        // parameter.
        String statement  = generateTodoWorkItemSQL() +
                "  WHERE workitem.parent_obj_key " +
                "        IN(select iteration_obj_key FROM iteration WHERE iteration.proj_obj_key " +
                "        IN(select proj_obj_key FROM project WHERE project.process_instance_key is null or project.process_instance_key = 0 or project.state_instance_key " +
                "        IN(select state_instance_key FROM state_instance WHERE is_finished_state_flag = 'N' AND is_rejected_state_flag = 'N'))) AND" +
                "        workitem.is_archived_flag = 'N' AND" +
                "        workitem.company_key = :companyKey\n" +
                " AND workitem.workitem_obj_key IN(" +
                workItemObjKeys.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(",")) +
                ")\n" +
                " ORDER BY workitem.workitem_obj_key\n";

        org.springframework.jdbc.core.namedparam.MapSqlParameterSource params =
                new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement,
                params, new MyWorkItemRowMapper());
    }

    /**
     * Counterpart of findWorkItemByState for hybrid projects: open, non-archived items of the
     * company whose project passes the same state filter. Unlike loadToDoHybridWorkItems there is
     * no task join, so the parent is not checked.
     */
    public List<WorkItem> findHybridWorkItemByState(int companyKey, Literal extraWhere) {
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT");
        statement.append("  workitem.workitem_obj_key,");
        statement.append("  workitem.company_key,");
        statement.append("  workitem.proj_obj_key,");
        statement.append("  workitem.parent_obj_key,");
        statement.append("  workitem.status_obj_key,");
        statement.append("  workitem.priority,");
        statement.append("  workitem.created_at,");
        statement.append("  workitem.created_by,");
        statement.append("  workitem.last_modified_at,");
        statement.append("  workitem.is_archived_flag,");
        statement.append("  workitem.id,");
        statement.append("  workitem.summary,");
        statement.append("  workitem.description,");
        statement.append("  workitem.owner,");
        statement.append("  workitem.hours_planned,");
        statement.append("  workitem.hours_spent,");
        statement.append("  workitem.version");
        statement.append("  FROM ((workitem INNER JOIN status ON workitem.status_obj_key = status.status_obj_key AND status.is_completed_flag = 'N')" +
                "INNER JOIN project ON workitem.proj_obj_key = project.proj_obj_key)");
        statement.append("  WHERE workitem.proj_obj_key ");
        statement.append("        IN(select proj_obj_key FROM project WHERE project.process_instance_key is null or project.process_instance_key = 0 or project.state_instance_key ");
        statement.append("        IN(select state_instance_key FROM state_instance WHERE is_finished_state_flag = 'N' AND is_rejected_state_flag = 'N')) AND");
        statement.append("        project.project_management_type = 'hybrid' AND");
        statement.append("        workitem.is_archived_flag = 'N' AND");
        statement.append("        workitem.company_key = :companyKey");

        // extraWhere is appended as written, through its toString, right after the company
        // condition, so its text must begin with a connector such as AND; null adds nothing and
        // returns all matching items.
        if (extraWhere != null) {
            statement.append(" ");
            statement.append(extraWhere);
            statement.append(" \n");
        }
        // The ORDER BY comes after the optional text, which keeps extraWhere inside the WHERE
        // clause.
        statement.append(" ORDER BY workitem.workitem_obj_key");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(statement.toString(),
                        new MapSqlParameterSource("companyKey", companyKey),
                        new WorkItemRowMapper());
    }

    /**
     * Items of one project for a summary view. With hybrid true, all items of the project are
     * returned, sorted by status priority and then item priority, and the request is not read.
     * Otherwise only items under the requested iterations are returned, sorted by iteration,
     * status and then item priority. Neither branch filters on completion or on the item's own
     * archive flag.
     */
    public List<WorkItem> loadWorkItemSummary(int companyKey, int projObjKey, IterationSummaryRequest request, boolean hybrid) {
        String statement = generateWorkItemSQL();
        if(hybrid){
            statement += "INNER JOIN status ON workitem.status_obj_key = status.status_obj_key \n" +
                    "WHERE workitem.company_key = :companyKey AND workitem.proj_obj_key = :projObjKey \n" +
                    "ORDER BY status.priority, workitem.priority \n";
        } else {
            // Checked before any SQL is built, so a request with no iterations never reaches the
            // database; a null list would throw here.
            if (request.getIterationObjKeys().isEmpty()) {
                return new ArrayList<>();
            }

            // The iteration join both supplies iteration.priority for sorting and drops items of
            // archived iterations; dbUtil, inherited from DaoBase, builds the condition on the
            // requested keys for the parent column, and its result sits between the WHERE
            // conditions and ORDER BY.
            statement += "INNER JOIN iteration ON workitem.parent_obj_key = iteration.iteration_obj_key AND iteration.is_archived_flag = 'N' \n" +
                    "INNER JOIN status ON workitem.status_obj_key = status.status_obj_key \n" +
                    "WHERE workitem.company_key = :companyKey AND workitem.proj_obj_key = :projObjKey \n" +
                    dbUtil.generateInClauseForIntegerList(request.getIterationObjKeys(), "workitem.parent_obj_Key", "") +
                    "ORDER BY iteration.priority, status.priority, workitem.priority \n";
        }

        org.springframework.jdbc.core.namedparam.MapSqlParameterSource params =
                new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("projObjKey", projObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(statement,
                params, new WorkItemRowMapper());
    }


    // The id is the next free number within the company and project.
    protected String generateCreateWorkItemSQL() {
        // Each column has a same-named placeholder from getParams except id, which the subquery
        // fills: if the project's highest id is 41 the new row gets 42, and for a project with no
        // items COALESCE turns the null maximum into 0, so the first id is 1. :companyKey and
        // :projObjKey are each bound twice from the same values.
        return  "INSERT INTO workitem( " +

                " workitem_obj_key, " +
                " company_key, " +
                " proj_obj_key, " +
                " parent_obj_key, " +

                " status_obj_key, " +
                " priority, " +
                " created_at, " +
                " created_by, " +

                " last_modified_at, " +
                " is_archived_flag, " +
                " id, " +
                " summary, " +

                " description, " +
                " owner, " +
                " hours_planned, " +
                " hours_spent, " +

                " version" +
                ")  " +
                " VALUES( " +
                "     :workItemObjKey, " +
                "     :companyKey, " +
                "     :projObjKey, " +
                "     :parentObjKey, " +

                "     :statusObjKey, " +
                "     :priority, " +
                "     :createdAt, " +
                "     :createdBy, " +

                "     :lastModifiedAt, " +
                "     :isArchivedFlag, " +
                "     (SELECT COALESCE(MAX(id), 0) + 1 FROM workitem WHERE company_key = :companyKey AND proj_obj_key = :projObjKey), " +
                "     :summary, " +

                "     :description, " +
                "     :owner, " +
                "     :hoursPlanned, " +
                "     :hoursSpent, " +

                "     :version " +
                "   )";
    }


    /**
     * Sets a new object key and the created and modified times on the caller's object, so the
     * caller sees them after the call, then inserts and returns the row count. The id computed by
     * the database is not copied back onto the object. The two clock reads are separate, so the
     * two timestamps can differ by a millisecond.
     */
    public int createWorkItem(WorkItem workItem) {
        workItem.setWorkItemObjKey(genKey.genKey("obj_key"));
        workItem.setCreatedAt(new Timestamp(System.currentTimeMillis()));
        workItem.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));

        // Creations in one project wait here for each other's transaction to end, so two of them do
        // not read the same maximum id.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList("SELECT pg_advisory_xact_lock(:companyKey, :projObjKey)", getParams(workItem));
        // The id value bound by getParams is not used in the insert, because the statement
        // computes id itself.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(generateCreateWorkItemSQL(), getParams(workItem));
    }

    /**
     * Overwrites every changeable column from the object; company, project and object key only
     * locate the row, and created_at, created_by and id are never changed by this statement.
     */
    protected String generateUpdateWorkItemSQL() {
        return "UPDATE workitem SET " +
                " parent_obj_key = :parentObjKey, " +
                " status_obj_key = :statusObjKey, " +
                " priority = :priority, " +
                " last_modified_at = :lastModifiedAt, " +
                " is_archived_flag = :isArchivedFlag, " +
                " summary = :summary, " +
                " description = :description, " +
                " owner = :owner, " +
                " hours_planned = :hoursPlanned, " +
                " hours_spent = :hoursSpent, " +
                " version = :version " +

                " WHERE proj_obj_key = :projObjKey AND " +
                "       company_key = :companyKey AND " +
                "       workitem_obj_key = :workItemObjKey";
    }


    /**
     * Stamps the modified time on the caller's object before binding; returns 0 when no row
     * matches company, project and object key, for example when the object's project differs from
     * the stored one.
     */
    public int updateWorkItem(WorkItem workItem) {
        workItem.setLastModifiedAt(new Timestamp(new Date().getTime()));
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(generateUpdateWorkItemSQL(), getParams(workItem));
    }


    /**
     * Matches on the same three keys as the update; the other values bound by getParams are
     * unused, and the result is 0 when nothing matched.
     */
    public int deleteWorkItem(WorkItem workItem) {
        String statement = "DELETE FROM workitem\n" +
                " WHERE proj_obj_key = :projObjKey AND\n" +
                "       company_key = :companyKey AND\n" +
                "       workitem_obj_key = :workItemObjKey\n";
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(statement, getParams(workItem));
    }

    /**
     * Picks the row by object key alone, with no company or project check; true is stored as 'Y'
     * and false as 'N', the same values the loaders test with 'N'.
     */
    public int setWorkItemArchive(int workItemObjKey, boolean archived) {
        String statement = " UPDATE workitem\n" +
                "SET is_archived_flag = :isArchivedFlag\n" +
                "WHERE workitem_obj_key = :workItemObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("workItemObjKey", workItemObjKey)
                .addValue("isArchivedFlag", archived ? "Y" : "N");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(statement, params);
    }

    /**
     * Archives or restores every item under one parent within a company in a single statement and
     * returns how many rows changed, 0 when the parent has none.
     */
    public int setAllWorkItemsArchived(int companyKey, int parentObjKey, boolean archived) {
        String statement = " UPDATE workitem \n" +
                " SET is_archived_flag = :isArchivedFlag \n" +
                " WHERE company_key = :companyKey AND parent_obj_key = :parentObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("isArchivedFlag", archived ? "Y" : "N");
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(statement, params);
    }

    /**
     * Changes only the parent key; project, status and priority keep their values, and the object
     * key alone picks the row.
     */
    public int moveWorkItem(int workItemObjKey, int parentObjKey) {
        String statement = " UPDATE workitem \n" +
                " SET parent_obj_key = :parentObjKey \n" +
                " WHERE workitem_obj_key = :workItemObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("workItemObjKey", workItemObjKey)
                .addValue("parentObjKey", parentObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(statement, params);
    }

    /**
     * Named values for each column used by the insert, update and delete statements, with archived
     * stored as 'Y' or 'N' and the owner key bound under the column name owner. Named-parameter
     * statements only read the names they contain, so one source serves all three.
     */
    protected MapSqlParameterSource getParams(WorkItem workItem) {
        return new MapSqlParameterSource("workItemObjKey", workItem.getWorkItemObjKey())

                .addValue("companyKey", workItem.getCompanyKey())
                .addValue("projObjKey", workItem.getProjObjKey())
                .addValue("parentObjKey", workItem.getParentObjKey())

                .addValue("statusObjKey", workItem.getStatusObjKey())
                .addValue("priority", workItem.getPriority())
                .addValue("createdAt", workItem.getCreatedAt())
                .addValue("createdBy", workItem.getCreatedBy())

                .addValue("lastModifiedAt", workItem.getLastModifiedAt())
                .addValue("isArchivedFlag", workItem.isArchived() ? "Y" : "N")
                .addValue("id", workItem.getId())
                .addValue("summary", workItem.getSummary())

                .addValue("description", workItem.getDescription())
                .addValue("owner", workItem.getOwnerObjKey())
                .addValue("hoursPlanned", workItem.getHoursPlanned())
                .addValue("hoursSpent", workItem.getHoursSpent())

                .addValue("version", workItem.getVersion());
    }
}
