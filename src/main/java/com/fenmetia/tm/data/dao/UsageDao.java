/*
 * Reads and writes the usage table, which holds topic, task and document counts plus disk usage
 * for each company and project, with each row keyed by company_key and proj_obj_key. A
 * proj_obj_key of 0 marks the company-wide row, while project rows are joined to the project table
 * on proj_obj_key when read. Each write sets as_of_date to now(). The update methods only change
 * existing rows, so createCompUsage or createProjUsage must run first for a key pair; otherwise
 * the update matches no row and nothing is stored.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository 
public class UsageDao extends DaoBase implements UsageDaoIF {
    /**
     * Selects the company-wide row; aliases such as activeTopicCount name the values for the row
     * mapper that builds the Usage.
     */
    public Usage loadCompanyDiskUsage(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.company_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        // The company row has no project, so projName, projOwner and projIsArchived come back as
        // empty strings, keeping the same column set as loadProjUsage.
        _sql.append("    '' as projName, \n");
        _sql.append("    '' as projOwner, \n");
        _sql.append("    '' as projIsArchived, \n");
        _sql.append("    u.act_topic_count as activeTopicCount, \n");
        _sql.append("    u.inact_topic_count as inactiveTopicCount, \n");
        _sql.append("    u.act_task_count as activeTaskCount, \n");
        _sql.append("    u.inact_task_count as inactiveTaskCount, \n");
        _sql.append("    u.act_doc_count as activeDocCount, \n");
        _sql.append("    u.inact_doc_count as inactiveDocCount, \n");
        _sql.append("    u.disk_usage, \n");
        _sql.append("    u.as_of_date \n");
        _sql.append("FROM usage u \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.proj_obj_key= 0");
        return (Usage) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey), BeanPropertyRowMapper.newInstance(Usage.class));
    }

    /**
     * The comma join needs a project row with the same proj_obj_key, so a usage row whose project
     * is missing gives no result rather than a row with blank project fields.
     */
    public Usage loadProjUsage(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.company_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.proj_owner_id as projOwner, \n");
        _sql.append("    p.is_archived_flag as projIsArchived, \n");
        _sql.append("    u.act_topic_count as activeTopicCount, \n");
        _sql.append("    u.inact_topic_count as inactiveTopicCount, \n");
        _sql.append("    u.act_task_count as activeTaskCount, \n");
        _sql.append("    u.inact_task_count as inactiveTaskCount, \n");
        _sql.append("    u.act_doc_count as activeDocCount, \n");
        _sql.append("    u.inact_doc_count as inactiveDocCount, \n");
        _sql.append("    u.disk_usage, \n");
        _sql.append("    u.as_of_date \n");
        _sql.append("FROM project p, usage u \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND u.proj_obj_key= :projObjKey \n");
        _sql.append("    AND p.proj_obj_key = u.proj_obj_key");
        return (Usage) getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey), BeanPropertyRowMapper.newInstance(Usage.class));
    }

    /**
     * Lists a company's project rows in ascending proj_obj_key order, keeping only projects whose
     * is_doc_holder_flag is 'N'.
     */
    public List<Usage> loadProjUsageList(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("SELECT u.company_key, \n");
        _sql.append("    u.proj_obj_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    p.proj_owner_id  as projOwner, \n");
        _sql.append("    p.is_archived_flag as projIsArchived, \n");
        _sql.append("    u.act_topic_count as activeTopicCount, \n");
        _sql.append("    u.inact_topic_count as inactiveTopicCount, \n");
        _sql.append("    u.act_task_count as activeTaskCount, \n");
        _sql.append("    u.inact_task_count as inactiveTaskCount, \n");
        _sql.append("    u.act_doc_count as activeDocCount, \n");
        _sql.append("    u.inact_doc_count as inactiveDocCount, \n");
        _sql.append("    u.disk_usage, \n");
        _sql.append("    u.as_of_date \n");
        // The company row is left out unless a project itself has proj_obj_key 0, because every
        // row must match a project.
        _sql.append("FROM project p, usage u \n");
        _sql.append("WHERE u.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = u.proj_obj_key \n");
        _sql.append("    AND p.is_doc_holder_flag = 'N' \n");
        _sql.append("ORDER BY u.proj_obj_key");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey), BeanPropertyRowMapper.newInstance(Usage.class));
    }

    /**
     * Inserts only the keys and as_of_date; the counts and disk_usage start with whatever the
     * column defaults give.
     */
    public void createCompUsage(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO usage(company_key, proj_obj_key, as_of_date) \n");
        // The literal 0 is the key that loadCompanyDiskUsage and updateDiskUsageByCompany look
        // for.
        _sql.append("VALUES (:companyKey, 0, now())");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Must run once for a project before its counts or disk usage can be updated.
     */
    public void createProjUsage(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("INSERT INTO usage(company_key, proj_obj_key, as_of_date) \n");
        _sql.append("VALUES (:companyKey, :projObjKey, now())");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites both topic counts with the given values rather than adding to them;
     * increaseTaskCount is the relative form for tasks.
     */
    public void updateTopicCount(int companyKey, int projObjKey, int actTopicCount, int inactTopicCount) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_topic_count = :actTopicCount, \n");
        _sql.append("    inact_topic_count = :inactTopicCount, \n");
        _sql.append("    as_of_date = now() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("actTopicCount", actTopicCount).addValue("inactTopicCount", inactTopicCount);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same absolute overwrite as updateTopicCount, applied to the task columns.
     */
    public void updateTaskCount(int companyKey, int projObjKey, int actTaskCount, int inactTaskCount) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_task_count = :actTaskCount, \n");
        _sql.append("    inact_task_count = :inactTaskCount, \n");
        _sql.append("    as_of_date = now() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("actTaskCount", actTaskCount).addValue("inactTaskCount", inactTaskCount);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Adds amount to act_task_count inside the database, so the caller never reads the current
     * value, and inact_task_count is untouched. For example, 5 active tasks with amount 3 give 8,
     * and amount -2 gives 3. If act_task_count is NULL, the SQL sum stays NULL.
     */
    public void increaseTaskCount(int companyKey, int projObjKey, int amount) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_task_count = act_task_count + :amount, \n");
        _sql.append("    as_of_date = now() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("amount", amount);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Same absolute overwrite, applied to the document columns.
     */
    public void updateDocCount(int companyKey, int projObjKey, int actDocCount, int inactDocCount) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET act_doc_count = :actDocCount, \n");
        _sql.append("    inact_doc_count = :inactDocCount, \n");
        _sql.append("    as_of_date = now() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("actDocCount", actDocCount).addValue("inactDocCount", inactDocCount);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * disk_usage is bound as a long; with projObjKey 0 this updates the company row exactly as
     * updateDiskUsageByCompany does.
     */
    public void updateDiskUsageByProject(int companyKey, int projObjKey, long diskUsage) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET disk_usage = :diskUsage, \n");
        _sql.append("    as_of_date = now() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("diskUsage", diskUsage);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Fixes proj_obj_key at 0, so only the company-wide row changes; project rows keep their own
     * values and are not summed into it.
     */
    public void updateDiskUsageByCompany(int companyKey, long diskUsage) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE usage \n");
        _sql.append("SET disk_usage = :diskUsage, \n");
        _sql.append("    as_of_date = now() \n");
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = 0");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("diskUsage", diskUsage);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
