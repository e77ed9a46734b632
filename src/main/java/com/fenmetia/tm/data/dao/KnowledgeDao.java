/*
 * Reads and writes rows of the knowledge table for one company through the
 * NamedParameterJdbcTemplate obtained from DaoBase, and also lists search roots drawn from the
 * project and bulletin_board tables. Each method builds its SQL in a StringBuilder, binds its
 * arguments by name through a MapSqlParameterSource, and runs one statement; no state is kept
 * between calls. The two knowledge reads join doc_security_policy to add the policy name. The
 * writes return nothing and ignore the affected row count. Subclasses only change the db type set
 * on DaoBase, so they share every statement here.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.RootObjectForSearch;
import com.fenmetia.tm.data.dao.mapper.KnowledgeRowMapper;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Holds no fields of its own; every method fetches the template through
 * getNamedParameterJdbcTemplate() on each call.
 */
@Repository
public class KnowledgeDao extends DaoBase implements KnowledgeDaoIF {

    /**
     * Returns every knowledge row of the company as one flat list ordered by seq_no, leaving
     * parent_obj_key in each row for the caller to rebuild the tree. A company with no rows yields
     * an empty list, not null or an exception. Rows with equal seq_no come back in whatever order
     * the database picks.
     */
    @Override
    public List<Knowledge> loadAllKnowledges(final int companyKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT k.company_key, \n"); 
        _sql.append("     k.knowledge_obj_key, \n"); 
        _sql.append("     k.parent_obj_key, \n"); 
        _sql.append("     k.seq_no, \n"); 
        _sql.append("     k.name, \n"); 
        _sql.append("     k.description, \n"); 
        _sql.append("     k.is_archived_flag, \n"); 
        _sql.append("     k.policy_obj_key, \n"); 
        _sql.append("     dsp.policy_name \n"); 
        _sql.append(" FROM knowledge k \n"); 
        // The LEFT OUTER JOIN keeps knowledges whose policy_obj_key has no matching policy, and
        // policy_name is then NULL. Matching on company_key as well keeps a policy of another
        // company with the same key from joining.
        _sql.append(" LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = k.company_key \n"); 
        _sql.append("     AND dsp.policy_obj_key = k.policy_obj_key) \n"); 
        _sql.append(" WHERE k.company_key = :companyKey \n"); 
        _sql.append("   ORDER BY k.seq_no"); 
        
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new KnowledgeRowMapper());
    }

    /**
     * Fetches one knowledge by company and key. queryForObject expects exactly one row. No row
     * throws EmptyResultDataAccessException, and more than one throws
     * IncorrectResultSizeDataAccessException, so callers must handle the missing case as an
     * exception rather than test for null.
     */
    @Override
    public Knowledge loadKnowledge(final int companyKey, final int knowledgeObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT k.company_key, \n"); 
        _sql.append("     k.knowledge_obj_key, \n"); 
        _sql.append("     k.parent_obj_key, \n"); 
        _sql.append("     k.seq_no, \n"); 
        _sql.append("     k.name, \n"); 
        _sql.append("     k.description, \n"); 
        _sql.append("     k.is_archived_flag, \n"); 
        _sql.append("     k.policy_obj_key, \n"); 
        _sql.append("     dsp.policy_name \n"); 
        _sql.append(" FROM knowledge k \n"); 
        _sql.append(" LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = k.company_key \n"); 
        _sql.append("   AND dsp.policy_obj_key = k.policy_obj_key) \n"); 
        _sql.append(" WHERE k.company_key = :companyKey \n"); 
        _sql.append("  AND k.knowledge_obj_key = :knowledgeObjKey"); 
        
        
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("knowledgeObjKey", knowledgeObjKey);
        
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, new KnowledgeRowMapper());
    }
    
    /**
     * Builds the objects a search can start from: one row per project, with obj_type 'P', and one
     * per bulletin board, with obj_type 'B'. Column names come from the aliases of the first
     * SELECT. BeanPropertyRowMapper matches them to RootObjectForSearch properties, turning
     * underscores into camel case, for example task_label0 to taskLabel0. UNION, not UNION ALL,
     * drops rows that are identical in every column.
     */
    @Override
    public List<RootObjectForSearch> loadRootObjectForSearchs(final int companyKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT proj_obj_key AS obj_key, \n"); 
        _sql.append("     'P' AS obj_type, \n"); 
        _sql.append("     proj_name AS name, \n"); 
        _sql.append("     topic_label, \n"); 
        _sql.append("     task_label AS task_label0, \n"); 
        _sql.append("     second_task_label AS task_label2, \n"); 
        _sql.append("     third_task_label AS task_label3, \n"); 
        _sql.append("     fourth_task_label AS task_label4, \n"); 
        _sql.append("     fifth_task_label AS task_label6, \n"); 
        _sql.append("     sixth_task_label AS task_label7 \n"); 
        _sql.append(" FROM project \n"); 
        _sql.append("   WHERE company_key = :companyKey \n"); 
        _sql.append(" UNION \n"); 
        // Boards tied to a project take the project's name, and the join on proj_obj_key limits
        // this branch to projects that exist. The columns after the name are filled with literals
        // so each branch has the same ten columns.
        _sql.append(" SELECT b.bb_obj_key, \n"); 
        _sql.append("     'B', \n"); 
        _sql.append("     p.proj_name, \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '' \n"); 
        _sql.append(" FROM bulletin_board b, project p \n"); 
        _sql.append("   WHERE b.company_key = :companyKey \n"); 
        _sql.append("   AND b.proj_obj_key > 0 AND p.proj_obj_key = b.proj_obj_key \n"); 
        _sql.append(" UNION \n"); 
        // Boards with proj_obj_key = 0 use their own title instead. A board whose proj_obj_key is
        // below zero matches neither branch and is left out.
        _sql.append(" SELECT bb_obj_key, \n"); 
        _sql.append("     'B', \n"); 
        _sql.append("     title, \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '', \n"); 
        _sql.append("     '' \n"); 
        _sql.append(" FROM bulletin_board \n"); 
        _sql.append("   WHERE company_key = :companyKey AND proj_obj_key = 0"); 
        
        
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(RootObjectForSearch.class));
    }

    /**
     * Inserts one knowledge row with a key chosen by the caller. Nothing here generates
     * knowledgeObjKey or seq_no, so the caller must supply them. Database errors, such as a
     * duplicate key, reach the caller as Spring DataAccessException subclasses.
     */
    @Override
    public void createKnowledge(final int companyKey, final int knowledgeObjKey, final int parentObjKey, 
            final int seqNO, final String name, final String description, final String isArchivedFlag, final int docSecurityPolicyKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO knowledge(company_key, \n"); 
        _sql.append("    knowledge_obj_key, \n"); 
        _sql.append("    parent_obj_key, \n"); 
        _sql.append("    seq_no, \n"); 
        _sql.append("    name, \n"); 
        _sql.append("    description, \n"); 
        _sql.append("    is_archived_flag, \n");
        _sql.append("    policy_obj_key) \n"); 
        _sql.append(" VALUES (:companyKey, \n"); 
        _sql.append("    :knowledgeObjKey, \n"); 
        _sql.append("    :parentObjKey, \n"); 
        _sql.append("    :seqNO, \n"); 
        _sql.append("    :name, \n"); 
        _sql.append("    :description, \n"); 
        _sql.append("    :isArchivedFlag, \n"); 
        _sql.append("    :docSecurityPolicyKey)"); 
        
        // Each name added here must match a placeholder in the SQL. If a placeholder has no value,
        // the template throws before the statement runs.
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("knowledgeObjKey", knowledgeObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("seqNO", seqNO)
                .addValue("name", name)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("docSecurityPolicyKey", docSecurityPolicyKey);
        
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every editable column of one knowledge, so callers must pass the current values
     * for fields they do not mean to change. If no row matches the company and key, zero rows are
     * affected and the method returns silently.
     */
    @Override
    public void updateKnowledge(final int companyKey, final int knowledgeObjKey, final int parentObjKey, 
            final int seqNO, final String name, final String description, final String isArchivedFlag, final int docSecurityPolicyKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE knowledge set \n"); 
        _sql.append("  parent_obj_key = :parentObjKey, \n"); 
        _sql.append("  seq_no = :seqNO, \n"); 
        _sql.append("  name = :name, \n"); 
        _sql.append("  description = :description, \n"); 
        _sql.append("  is_archived_flag = :isArchivedFlag, \n"); 
        _sql.append("  policy_obj_key = :docSecurityPolicyKey \n"); 
        _sql.append(" WHERE company_key = :companyKey \n"); 
        _sql.append(" AND knowledge_obj_key = :knowledgeObjKey"); 
        
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("knowledgeObjKey", knowledgeObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("seqNO", seqNO)
                .addValue("name", name)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag)
                .addValue("docSecurityPolicyKey", docSecurityPolicyKey);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes only the parent and position of one knowledge. Its siblings keep their seq_no, so
     * gaps or ties at the old and new parents stay until they are renumbered.
     */
    @Override
    public void moveKnowledge(final int companyKey, final int knowledgeObjKey, final int parentObjKey, final int seqNO) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE knowledge set \n"); 
        _sql.append("    parent_obj_key = :parentObjKey, \n"); 
        _sql.append("    seq_no = :seqNO \n"); 
        _sql.append(" WHERE company_key = :companyKey \n"); 
        _sql.append("   AND knowledge_obj_key = :knowledgeObjKey"); 
        
        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("knowledgeObjKey", knowledgeObjKey)
                .addValue("parentObjKey", parentObjKey)
                .addValue("seqNO", seqNO);
 
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    /**
     * Sets seq_no on the rows matched by knowledge_obj_key alone; the statement has no company
     * condition.
     */
    @Override
    public void updateKnowledgeSeqNo(final int knowledgeObjKey, final int seqNO) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE knowledge SET \n"); 
        _sql.append("     seq_no = :seqNO \n"); 
        _sql.append(" WHERE knowledge_obj_key = :knowledgeObjKey"); 
        
        final SqlParameterSource params = new MapSqlParameterSource("knowledgeObjKey", knowledgeObjKey)
                .addValue("seqNO", seqNO);
        
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Lists the keys of the direct children of parentObjKey in seq_no order, again with no company
     * condition, and returns an empty list when there are none. Together with updateKnowledgeSeqNo
     * this lets a caller renumber siblings: for keys [7, 3, 9] it can write seq_no 1, 2 and 3 in
     * turn.
     */
    @Override
    public List<Integer> getKnowledgeObjKeys(final int parentObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT knowledge_obj_key \n"); 
        _sql.append(" FROM knowledge \n"); 
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n"); 
        _sql.append(" ORDER BY seq_no ASC");
        
        final SqlParameterSource params = new MapSqlParameterSource("parentObjKey", parentObjKey);
        
        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
    }
}
