/*
 * Reads and writes the bulletin tables (boards, posts, attachments, roles, subscriptions, read
 * logs and digest logs) through the named-parameter JDBC template that DaoBase supplies. Each
 * method builds its SQL text in a StringBuilder and binds its arguments by name in a
 * MapSqlParameterSource. It then either maps the rows through a row mapper or runs a single
 * update. The class keeps no state of its own, so every call is one independent statement. The
 * readers return columns by position, so each select list keeps a fixed order and fills absent
 * values with constants such as 0 or ''. The inserts and flag changes leave board and post
 * counters alone; the separate increase and decrease methods change them.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinRole;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.BulletinAttachmentRowMapper;
import com.fenmetia.tm.data.dao.mapper.BulletinBoardRowMapper;
import com.fenmetia.tm.data.dao.mapper.BulletinPostBaseRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * DAO implementation of bulletin service
 */
@Repository
public class BulletinDao extends DaoBase implements BulletinDaoIF {

    /**
     * Builds one board row from two UNION branches. The first branch covers boards whose
     * proj_obj_key is at or below 0 and reads the board columns directly. The second covers boards
     * whose proj_obj_key is at or above 0 and takes the title, owner, type and knowledge type from
     * the project and its owner. queryForObject needs exactly one row back. No row raises
     * EmptyResultDataAccessException, and two distinct rows raise
     * IncorrectResultSizeDataAccessException.
     */
    @Override
    public BulletinBoard loadBulletinBoard(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     b.title, \n");
        // The first branch has no owner key or owner id, so 0 and '' hold those two positions.
        // UNION requires both branches to have the same number of columns in the same order.
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        _sql.append("     b.owners, \n");
        _sql.append("     b.members, \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     b.bulletin_type, \n");
        _sql.append("     b.post_count, \n");
        // reply_count comes from bulletin_reply_count through a left join. A board with no row
        // there still loads, with NULL in this column.
        _sql.append("     br.reply_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bb_obj_key = :bbObjKey \n");
        // A key of exactly 0 passes both this test and the one in the second branch. The second
        // branch adds a row only if a project row with proj_obj_key 0 also exists, and UNION then
        // drops any row that is identical in every column.
        _sql.append(" AND b.proj_obj_key <= 0 \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        // For project boards the title slot carries the project name, not bulletin_board.title.
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        // Builds 'name(id)' from the owner's user_name and the project's proj_owner_id; for
        // example 'U' and 'u1' give 'U(u1)'. In standard SQL a NULL in either operand makes the
        // whole value NULL. This text takes the position that holds b.owners in the first branch,
        // and '' takes the members position.
        _sql.append("     u.user_name || '(' || p.proj_owner_id || ')', \n");
        _sql.append("     '', \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     p.proj_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     p.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        // Both joins are inner joins. A project board whose project row or owner user row is
        // missing yields no row from this branch.
        _sql.append(" INNER JOIN project p ON (p.proj_obj_key = b.proj_obj_key) \n");
        _sql.append(" INNER JOIN tm_user u ON (u.user_key = p.proj_owner_key) \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bb_obj_key = :bbObjKey \n");
        _sql.append(" AND b.proj_obj_key >= 0");
        // The same BulletinBoardRowMapper reads both branches, so it finds project data in the
        // positions where the first branch puts board data.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bbObjKey", bbObjKey), new BulletinBoardRowMapper());
    }

    /**
     * Finds the board of one project by proj_obj_key, using only the project form of the select
     * list from loadBulletinBoard. A missing project, owner user or board yields no row, and
     * queryForObject throws EmptyResultDataAccessException. More than one board with that project
     * key throws IncorrectResultSizeDataAccessException.
     */
    @Override
    public BulletinBoard loadProjBulletinBoard(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        _sql.append("     u.user_name || '(' || p.proj_owner_id || ')', \n");
        _sql.append("     '', \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     p.proj_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     p.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" INNER JOIN project p ON (p.proj_obj_key = b.proj_obj_key) \n");
        _sql.append(" INNER JOIN tm_user u ON (u.user_key = p.proj_owner_key) \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        // Here the project key is the lookup key itself, so no sign test on proj_obj_key is
        // needed. A projObjKey of 0 or less matches only if a project row with that key exists.
        _sql.append(" AND b.proj_obj_key = :projObjKey");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("projObjKey", projObjKey), new BulletinBoardRowMapper());
    }

    /**
     * Lists every board of the company with the same two-branch UNION as loadBulletinBoard. query
     * returns an empty list when the company has no boards.
     */
    @Override
    public List<BulletinBoard> loadAllBulletinBoards(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        // Both branches give this column the alias title so that the ORDER BY at the end can name
        // it. That sort applies to the whole UNION result, not to each branch separately.
        _sql.append("     b.title as title, \n");
        // Unlike the single-board readers, this list puts the stored owner_key in the owner-key
        // slot of standalone boards instead of 0.
        _sql.append("     b.owner_key, \n");
        _sql.append("     '', \n");
        _sql.append("     b.owners, \n");
        _sql.append("     b.members, \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     b.bulletin_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append(" AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.proj_obj_key <= 0 \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     p.proj_name as title, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        _sql.append("     u.user_name || '(' || p.proj_owner_id || ')', \n");
        _sql.append("     '', \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     p.proj_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     p.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" INNER JOIN project p ON (p.proj_obj_key = b.proj_obj_key) \n");
        _sql.append(" INNER JOIN tm_user u ON (u.user_key = p.proj_owner_key) \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append(" AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.proj_obj_key >= 0 \n");
        // Sorting by title mixes project boards, sorted by project name, in among standalone
        // boards, sorted by their own title. proj_obj_key breaks ties between equal titles. For
        // example, rows ('B', -1), ('A', 5) and ('A', 3) come out as A 3, A 5, B -1.
        _sql.append(" ORDER BY title,proj_obj_key");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey), 
                new BulletinBoardRowMapper());
    }

    /**
     * Loads one post from bulletin_post_view together with its creator's id and name, its last
     * replier's id and name, and whether userKey has a subscription row for it. queryForObject
     * needs exactly one row, so an unknown post key raises EmptyResultDataAccessException.
     */
    @Override
    public BulletinPostBase loadBulletinPostBase(int companyKey, int userKey,
            int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        // uu is the last replier and comes from a left join. A post with no last_replied_by, or
        // one that names no user row, still loads with NULL in these two columns.
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        // This column is non-NULL only when bulletin_subscription holds a row for this user and
        // post. The mapper then receives the post key in this slot, and otherwise NULL.
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        // The subscription join ties bs to :bpObjKey rather than b.bp_obj_key. Both give the same
        // rows, because the WHERE clause fixes b.bp_obj_key to that same key. Two subscription
        // rows for one user and post would double the result and make queryForObject throw.
        _sql.append("     FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("         ON (bs.user_key = :userKey AND \n");
        _sql.append("         bs.bp_obj_key = :bpObjKey) \n");
        _sql.append("     LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        // The comma adds tm_user u as a cross join, and the WHERE condition u.user_key =
        // b.created_by narrows it to the creator. A post whose creator has no user row is
        // therefore not returned. Unlike uu, u is not restricted by company_key.
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bp_obj_key = :bpObjKey \n");
        _sql.append(" AND u.user_key = b.created_by");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey).addValue(
                        "userKey", userKey).addValue("bpObjKey", bpObjKey), 
                new BulletinPostBaseRowMapper());
    }

    /**
     * Does the same read as loadBulletinPostBase, but also requires a bulletin_digest_log row for
     * the post. A post never logged as a digest yields no row, and queryForObject throws. Two log
     * rows for the post yield two rows, and it also throws.
     */
    @Override
    public BulletinPostBase loadDigestedBulletinPostBase(int companyKey,
            int userKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        // The parent thread key from the digest log takes the position that holds parent_post_key
        // in the other post readers, so the mapper stores it in the same field.
        _sql.append("     bdl.parent_thread_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        _sql.append("     bs.bp_obj_key = :bpObjKey) \n");
        _sql.append("     LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        // bulletin_digest_log joins through the comma list. Its only link to the post is the
        // bdl.bp_obj_key condition below, and its company_key is not compared.
        _sql.append("     ,tm_user u,bulletin_digest_log bdl \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bp_obj_key = :bpObjKey \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        _sql.append(" AND bdl.bp_obj_key = b.bp_obj_key");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey).addValue(
                        "userKey", userKey).addValue("bpObjKey", bpObjKey), 
                new BulletinPostBaseRowMapper());
    }
    
    /**
     * Lists the top-level threads of one board that are not digests, each with the subscription
     * state of userKey. query returns an empty list when the board has no such threads.
     */
    @Override
    public List<BulletinPostBase> loadAllBulletinThreadsByBoard(int companyKey,
            int userKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        // Here bs is linked on b.bp_obj_key, so the subscription state for userKey is worked out
        // separately for each thread row.
        _sql.append("     bs.bp_obj_key = b.bp_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bb_obj_key = :bbObjKey \n");
        // Thread heads are the rows whose parent_post_key is 0. createBulletinPostBase inserts
        // that value, while postReply stores the key of the head.
        _sql.append(" AND b.parent_post_key = 0 \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        // is_digest_flag is written without the b alias. It resolves only while no other table in
        // this FROM list has a column of that name.
        _sql.append(" AND is_digest_flag = 'N' \n");
        // Sorting the 'Y'/'N' flag in descending order puts 'Y' rows before 'N' rows, so pinned
        // threads come first. Within each group, the thread with the newest reply comes first.
        _sql.append(" ORDER BY b.is_at_top_flag DESC,b.last_replied_at DESC");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", 
                        userKey).addValue("bbObjKey", bbObjKey), 
                        new BulletinPostBaseRowMapper());
    }
    
    /**
     * Counterpart of loadAllBulletinThreadsByBoard for digest threads. It keeps only top-level
     * rows with is_digest_flag 'Y' that also have a bulletin_digest_log row. It reports the log's
     * parent thread key in the parent-post slot.
     */
    @Override
    public List<BulletinPostBase> loadAllDigestedBulletinThreadsByBoard(
            int companyKey, int userKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     bdl.parent_thread_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        _sql.append("     bs.bp_obj_key = b.bp_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        // The digest log is an inner comma join. A digest thread without a log row is therefore
        // left out, and a thread with two log rows appears twice.
        _sql.append("     ,tm_user u,bulletin_digest_log bdl \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bb_obj_key = :bbObjKey \n");
        _sql.append(" AND b.parent_post_key = 0 \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        _sql.append(" AND bdl.bp_obj_key = b.bp_obj_key \n");
        _sql.append(" AND is_digest_flag = 'Y' \n");
        _sql.append(" ORDER BY b.is_at_top_flag DESC,b.last_replied_at DESC");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", 
                        userKey).addValue("bbObjKey", bbObjKey), 
                        new BulletinPostBaseRowMapper());
    }
    
    /**
     * Returns the replies of one thread, meaning the rows whose parent_post_key is the thread's
     * key, oldest first. The thread head itself has parent_post_key 0, so it is not among them.
     * Rows flagged deleted or archived are returned too, with their flags set.
     */
    @Override
    public List<BulletinPostBase> loadAllBulletinPostBasesByThread(
            int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     0, \n"); // placeholder for reply count
        _sql.append("     0, \n"); // placeholder for view count
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     '', \n"); // placeholder for last replied user id
        _sql.append("     '', \n"); // placeholder for last replied user name
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        // 0 fills the subscription slot, so no reply is reported as subscribed.
        _sql.append("     0, \n");
        _sql.append("     b.digest_state \n");
        // This query has no left joins, so tm_user u supplies only the author. The last replier's
        // id and name come from the '' placeholders above.
        _sql.append(" FROM bulletin_post_view b,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.parent_post_key = :bpObjKey \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        _sql.append(" ORDER BY b.created_at");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey).addValue(
                        "bpObjKey", bpObjKey), new BulletinPostBaseRowMapper());
    }
    
    /**
     * Lists the company's top-level threads with userKey's subscription state, narrowed by
     * extraWhere when it is given. Only :companyKey and :userKey are bound. extraWhere can refer
     * to those two names but not to any other named parameter, since no value would be supplied
     * for it.
     */
    @Override
    public List<BulletinPostBase> findBulletinThreads(int companyKey, int userKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        _sql.append("     bs.bp_obj_key = b.bp_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.parent_post_key = 0 \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        // extraWhere is appended as raw text after the fixed conditions, so it has to begin with a
        // connector such as AND. When it is null, only the fixed conditions apply.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append("\n");
        }

        // No ORDER BY is added here. The row order is whatever extraWhere specifies, or otherwise
        // whatever the database returns.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", 
                        userKey), new BulletinPostBaseRowMapper());
    }

    /**
     * Runs the same read as the three-argument findBulletinThreads, with an optional cap on the
     * number of rows.
     */
    @Override
    public List<BulletinPostBase> findBulletinThreads(int companyKey, int userKey, Literal extraWhere, Literal count) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        _sql.append("     bs.bp_obj_key = b.bp_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.parent_post_key = 0 \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append("\n");
        }

        // The cap is appended after extraWhere, so an ORDER BY inside extraWhere comes before it,
        // as SQL requires. count's text is inserted as is; for example, a count whose text is 20
        // gives ' LIMIT 20'. With null, no cap applies.
        if (count != null) {
            _sql.append(" LIMIT ").append(count.toString()).append("\n");
        }

        // Only the two fixed parameters are bound. extraWhere and count reach the database as
        // literal text.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new BulletinPostBaseRowMapper());
    }

    /**
     * Lists the company's posts, most recent reply first, narrowed by extraWhere. Thread heads and
     * replies both come back because no parent_post_key test is made. The method takes no user
     * argument, so the subscription slot is fixed at 0.
     */
    @Override
    public List<BulletinPostBase> findBulletinPostBases(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     0, \n");
        _sql.append("     b.digest_state \n");
        // This query has no subscription join. The last replier still comes from uu through a left
        // join, and the author comes from u through the comma join.
        _sql.append(" FROM bulletin_post_view b \n");
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by), tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        // extraWhere is placed before the fixed ORDER BY, so it may carry only conditions. An
        // ORDER BY or LIMIT of its own would land ahead of this ORDER BY and make the SQL invalid.
        // Only :companyKey is bound.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append("\n");
        }

        _sql.append(" ORDER BY b.last_replied_at desc");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey), 
                        new BulletinPostBaseRowMapper());
    }
    
    /**
     * Runs the same query as findBulletinPostBases except for the subscription slot. That slot
     * holds the constant 1 for every row instead of 0, and bulletin_subscription is not read.
     * Beyond company and creator, extraWhere alone decides which posts come back. Only :companyKey
     * is bound, so any user filter in extraWhere has to be written as literal text.
     */
    @Override
    public List<BulletinPostBase> loadSubscribeBulletinPostBases(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     b.bp_obj_key, \n");
        _sql.append("     b.parent_obj_key, \n");
        _sql.append("     b.parent_post_key, \n");
        _sql.append("     b.created_at, \n");
        _sql.append("     b.created_by, \n");
        _sql.append("     u.user_id, \n");
        _sql.append("     u.user_name, \n");
        _sql.append("     b.summary, \n");
        _sql.append("     b.description, \n");
        _sql.append("     b.reply_count, \n");
        _sql.append("     b.view_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_category, \n");
        _sql.append("     b.post_state, \n");
        _sql.append("     b.last_replied_at, \n");
        _sql.append("     b.last_replied_by, \n");
        _sql.append("     uu.user_id, \n");
        _sql.append("     uu.user_name, \n");
        _sql.append("     b.last_accessed_at, \n");
        _sql.append("     b.has_doc_flag, \n");
        _sql.append("     b.is_archived_flag, \n");
        _sql.append("     b.is_deleted_flag, \n");
        _sql.append("     b.is_digest_flag, \n");
        _sql.append("     b.has_been_digested_flag, \n");
        _sql.append("     b.is_at_top_flag, \n");
        _sql.append("     1, \n");
        _sql.append("     b.digest_state \n");
        _sql.append(" FROM bulletin_post_view b \n");
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append("\n");
        }

        // As in findBulletinPostBases, extraWhere must hold only conditions, because this ORDER BY
        // follows it.
        _sql.append(" ORDER BY b.last_replied_at desc");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), 
                new MapSqlParameterSource("companyKey", companyKey), 
                        new BulletinPostBaseRowMapper());
    }

    /**
     * Lists every attachment row of the company, in no set order. Rows flagged deleted are
     * included. query returns an empty list when there are none.
     */
    @Override
    public List<BulletinAttachment> loadAttachmentsByCompanyKey(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT attach_obj_key, \n");
        _sql.append("      company_key, \n");
        _sql.append("      root_obj_key, \n");
        _sql.append("      parent_obj_key, \n");
        _sql.append("      file_size, \n");
        _sql.append("      attach_summary, \n");
        _sql.append("      app_long_data, \n");
        _sql.append("      app_short_data, \n");
        _sql.append("      is_deleted_flag \n");
        _sql.append(" FROM bulletin_attachment \n");
        _sql.append(" WHERE company_key = :companyKey");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", 
                companyKey), new BulletinAttachmentRowMapper());
    }

    /**
     * Lists the attachments of one parent object under one root object. Deleted rows are included,
     * so the caller sees is_deleted_flag for each.
     */
    @Override
    public List<BulletinAttachment> loadAttachmentsByParentObjKey(
            int companyKey, int rootObjKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT attach_obj_key, \n");
        _sql.append("      company_key, \n");
        _sql.append("      root_obj_key, \n");
        _sql.append("      parent_obj_key, \n");
        _sql.append("      file_size, \n");
        _sql.append("      attach_summary, \n");
        _sql.append("      app_long_data, \n");
        _sql.append("      app_short_data, \n");
        _sql.append("      is_deleted_flag \n");
        _sql.append(" FROM bulletin_attachment \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND root_obj_key = :rootObjKey \n");
        _sql.append(" AND parent_obj_key = :parentObjKey");
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", 
                companyKey).addValue("rootObjKey", rootObjKey).addValue(
                        "parentObjKey", parentObjKey), new BulletinAttachmentRowMapper());
    }

    /**
     * Loads one attachment by root key and attachment key. queryForObject raises
     * EmptyResultDataAccessException when no row matches, including when the attachment exists
     * under a different root. A row flagged deleted is still returned.
     */
    @Override
    public BulletinAttachment loadAttachment(int companyKey, int rootObjKey,
            int attachObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT attach_obj_key, \n");
        _sql.append("      company_key, \n");
        _sql.append("      root_obj_key, \n");
        _sql.append("      parent_obj_key, \n");
        _sql.append("      file_size, \n");
        _sql.append("      attach_summary, \n");
        _sql.append("      app_long_data, \n");
        _sql.append("      app_short_data, \n");
        _sql.append("      is_deleted_flag \n");
        _sql.append(" FROM bulletin_attachment \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND root_obj_key = :rootObjKey \n");
        _sql.append(" AND attach_obj_key = :attachObjKey");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", 
                companyKey).addValue("rootObjKey", rootObjKey).addValue(
                        "attachObjKey", attachObjKey), new BulletinAttachmentRowMapper());
    }

    /**
     * Loads the role of one user on one board. A missing role row makes queryForObject throw
     * EmptyResultDataAccessException rather than return null. Two rows for the same user and board
     * make it throw IncorrectResultSizeDataAccessException. Unlike the other readers, this one
     * maps through the BeanPropertyRowMapper factory of the mapper package instead of a dedicated
     * mapper class.
     */
    @Override
    public BulletinRole loadBulletinRole(int companyKey, int bbObjKey,
            int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("     bb_obj_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     role \n");
        _sql.append(" FROM bulletin_role \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey \n");
        _sql.append(" AND user_key =  :userKey");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", 
                companyKey).addValue("bbObjKey", bbObjKey).addValue("userKey", 
                userKey), BeanPropertyRowMapper.newInstance(BulletinRole.class));
    }

    /**
     * Inserts a board row whose keys the caller chooses; no key is generated here. post_count,
     * post_categories, post_states and last_posted_at are not in the column list, so they take the
     * table defaults.
     */
    @Override
    public void createBulletinBoard(int companyKey, int bbObjKey,
            int projObjKey, String title, int ownerKey, String owners,
            String members, String accessList, String userGroupAccessList,
            String bulletinType, String knowledgeType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_board(company_key, \n");
        _sql.append("     bb_obj_key, \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     title, \n");
        _sql.append("     owner_key, \n");
        _sql.append("     owners, \n");
        _sql.append("     members, \n");
        _sql.append("     access_list, \n");
        _sql.append("     user_group_access_list, \n");
        _sql.append("     bulletin_type, \n");
        _sql.append("     knowledge_type \n");
        _sql.append("     ) \n");
        _sql.append(" VALUES (:companyKey, \n");
        _sql.append("     :bbObjKey, \n");
        _sql.append("     :projObjKey, \n");
        _sql.append("     :title, \n");
        _sql.append("     :ownerKey, \n");
        _sql.append("     :owners, \n");
        _sql.append("     :members, \n");
        _sql.append("     :accessList, \n");
        _sql.append("     :userGroupAccessList, \n");
        _sql.append("     :bulletinType, \n");
        _sql.append("     :knowledgeType \n");
        _sql.append("     )");
        // Each named placeholder in the VALUES list has a matching addValue. A name left unbound
        // would make the template fail before the statement runs.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("projObjKey", projObjKey).addValue("title", 
                        title).addValue("ownerKey", ownerKey).addValue("owners", 
                                owners).addValue("members", members).addValue("accessList", 
                                        accessList).addValue("userGroupAccessList", userGroupAccessList).addValue(
                                                "bulletinType", bulletinType).addValue("knowledgeType", 
                                                        knowledgeType);
        // The row count from update is discarded. A failed insert, such as a constraint violation,
        // surfaces as a Spring DataAccessException.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites the editable columns of one board. proj_obj_key, the counters, post_categories
     * and post_states are left untouched; categories and states change through
     * updateBulletinBoardAttrs. The update count is discarded, so an unknown board key passes
     * without any signal.
     */
    @Override
    public void updateBulletinBoard(int companyKey, int bbObjKey, String title,
            int ownerKey, String owners, String members, String accessList,
            String userGroupAccessList, String bulletinType,
            String knowledgeType) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_board SET \n");
        // For project boards the readers show the project name rather than this title, but
        // getBulletinBoardByTitle still matches on this column.
        _sql.append("     title = :title, \n");
        _sql.append("     owner_key = :ownerKey, \n");
        _sql.append("     owners = :owners, \n");
        _sql.append("     members = :members, \n");
        _sql.append("     access_list = :accessList, \n");
        _sql.append("     user_group_access_list = :userGroupAccessList, \n");
        _sql.append("     bulletin_type = :bulletinType, \n");
        _sql.append("     knowledge_type = :knowledgeType \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("title", title).addValue("ownerKey", 
                        ownerKey).addValue("owners", owners).addValue("members", 
                                members).addValue("accessList", accessList).addValue("userGroupAccessList", 
                                        userGroupAccessList).addValue("bulletinType", bulletinType).addValue(
                                                "knowledgeType", knowledgeType);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    
    /**
     * In one statement, moves every post of the company whose parent_obj_key is oldDocObjKey to
     * newDocObjKey. Thread heads and replies move alike, and no post key limits the change. With
     * equal keys the rows are rewritten unchanged; with no match nothing happens.
     */
    @Override
    public void updateBulletinPostParentKey(int companyKey, int oldDocObjKey,
            int newDocObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post SET \n");
        _sql.append("     parent_obj_key = :newDocObjKey \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND parent_obj_key = :oldDocObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("oldDocObjKey", 
                        oldDocObjKey).addValue("newDocObjKey", newDocObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts a thread head. Columns not listed, such as reply_count, view_count, created_at and
     * is_deleted_flag, take the table defaults. reply_count and last_posted_at on the board are
     * not touched here.
     */
    @Override
    public void createBulletinPostBase(int companyKey, int bbObjKey,
            int bpObjKey, int parentObjKey, int parentObjType, int createdBy, String summary,
            String description, String postCategory, String postState,
            String hasDocFlag, String isDigestFlag, String digestState) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_post(company_key, \n");
        _sql.append("     bb_obj_key, \n");
        _sql.append("     bp_obj_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     parent_obj_type, \n");
        _sql.append("     parent_post_key, \n");
        _sql.append("     created_by, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     post_category, \n");
        _sql.append("     post_state, \n");
        _sql.append("     has_doc_flag, \n");
        _sql.append("     is_digest_flag, \n");
        _sql.append("     has_been_digested_flag, \n");
        _sql.append("     is_at_top_flag, \n");
        _sql.append("     digest_state, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" ) VALUES (:companyKey, \n");
        _sql.append("     :bbObjKey, \n");
        _sql.append("     :bpObjKey, \n");
        _sql.append("     :parentObjKey, \n");
        _sql.append("     :parentObjType, \n");
        // This 0 marks the row as a thread head rather than a reply, which is the value the thread
        // readers test parent_post_key against.
        _sql.append("     0, \n");
        _sql.append("     :createdBy, \n");
        _sql.append("     :summary, \n");
        _sql.append("     :description, \n");
        _sql.append("     :postCategory, \n");
        _sql.append("     :postState, \n");
        _sql.append("     :hasDocFlag, \n");
        _sql.append("     :isDigestFlag, \n");
        // In list order, these two 'N' literals fill has_been_digested_flag and is_at_top_flag.
        // The 'N' after :digestState fills is_archived_flag.
        _sql.append("     'N', \n");
        _sql.append("     'N', \n");
        _sql.append("     :digestState, \n");
        _sql.append("     'N' \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("bpObjKey", bpObjKey).addValue("parentObjKey", 
                        parentObjKey).addValue("parentObjType", parentObjType).addValue(
                                "createdBy", createdBy).addValue("summary", summary).addValue(
                                        "description", description).addValue("postCategory", postCategory).addValue(
                                                "postState", postState).addValue("hasDocFlag", hasDocFlag).addValue(
                                                        "isDigestFlag", isDigestFlag).addValue("digestState", digestState);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts one attachment row with an attachment key chosen by the caller. The Java argument
     * size is stored in file_size, and is_deleted_flag takes the table default.
     */
    @Override
    public void createBulletinAttachment(int attachObjKey, int companyKey,
            int rootObjKey, int parentObjKey, int size, String attachSummary,
            String appLongData, String appShortData) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_attachment( \n");
        _sql.append("     attach_obj_key, \n");
        _sql.append("     company_key, \n");
        _sql.append("     root_obj_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     file_size, \n");
        _sql.append("     attach_summary, \n");
        _sql.append("     app_long_data, \n");
        _sql.append("     app_short_data) \n");
        _sql.append(" VALUES(\n");
        _sql.append("     :attachObjKey, \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :rootObjKey, \n");
        _sql.append("     :parentObjKey, \n");
        _sql.append("     :size, \n");
        _sql.append("     :attachSummary, \n");
        _sql.append("     :appLongData, \n");
        _sql.append("     :appShortData \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource("attachObjKey", attachObjKey).addValue(
                "companyKey", companyKey).addValue("rootObjKey", rootObjKey).addValue(
                        "parentObjKey", parentObjKey).addValue("size", size).addValue(
                                "attachSummary", attachSummary).addValue("appLongData", 
                                        appLongData).addValue("appShortData", appShortData);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Adds one role row for a user on a board. Nothing here checks whether that user already has
     * one, while loadBulletinRole expects a single row per user and board.
     */
    @Override
    public void createBulletinRole(int companyKey, int bbObjKey, int userKey,
            String role) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_role( \n");
        _sql.append("     company_key, \n");
        _sql.append("     bb_obj_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     role) \n");
        _sql.append(" VALUES(\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :bbObjKey, \n");
        _sql.append("     :userKey, \n");
        _sql.append("     :role \n");
        _sql.append(" )");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("userKey", userKey).addValue("role", 
                        role);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Removes every role row of the board in one statement, whatever the user. createBulletinRole
     * adds role rows, one per call.
     */
    @Override
    public void deleteBulletinRoles(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM bulletin_role \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Sets the archived flag on one post only. The replies of a thread carry their own flag, and
     * archiving the head does not change them.
     */
    @Override
    public void archiveBulletinPost(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post \n");
        _sql.append("     SET is_archived_flag = 'Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Reverses archiveBulletinPost for one post. On a post that is not archived it simply writes
     * 'N' again.
     */
    @Override
    public void unarchiveBulletinPost(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post \n");
        _sql.append("     SET is_archived_flag = 'N' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Performs a soft delete: the row stays and only is_deleted_flag becomes 'Y'. Neither the
     * thread's reply_count nor the board's post_count changes here. The readers in this class
     * still return the row, with the flag set.
     */
    @Override
    public void deleteBulletinPost(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post \n");
        _sql.append("     SET is_deleted_flag = 'Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Soft-deletes one attachment, matched on company, root and attachment key. The row stays
     * readable through the attachment loaders, with the flag set.
     */
    @Override
    public void deleteBulletinAttachment(int attachObjKey, int companyKey,
            int rootObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_attachment \n");
        _sql.append("     SET is_deleted_flag = 'Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND root_obj_key = :rootObjKey \n");
        _sql.append(" AND attach_obj_key = :attachObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "attachObjKey", attachObjKey).addValue("companyKey", companyKey).addValue(
                        "rootObjKey", rootObjKey));
    }

    /**
     * Inserts a reply row that points at its thread head through parentPostKey. Columns not
     * listed, including the digest, pin and archive flags and the counters, take the table
     * defaults. Only increaseReplyCount changes the head's reply_count and last-reply data.
     */
    @Override
    public void postReply(int companyKey, int bbObjKey, int bpObjKey,
            int parentObjKey, int parentObjType, int parentPostKey, int createdBy,
            String summary, String description, String hasDocFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_post(company_key, \n");
        _sql.append("     bb_obj_key, \n");
        _sql.append("     bp_obj_key, \n");
        _sql.append("     parent_obj_key, \n");
        _sql.append("     parent_obj_type, \n");
        _sql.append("     parent_post_key, \n");
        _sql.append("     created_by, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     has_doc_flag) \n");
        _sql.append(" VALUES (:companyKey, \n");
        _sql.append("     :bbObjKey, \n");
        _sql.append("     :bpObjKey, \n");
        _sql.append("     :parentObjKey, \n");
        _sql.append("     :parentObjType, \n");
        // parentPostKey has to be the head's bp_obj_key. loadAllBulletinPostBasesByThread and
        // decreaseReplyCount find a thread's replies by that value.
        _sql.append("     :parentPostKey, \n");
        _sql.append("     :createdBy, \n");
        _sql.append("     :summary, \n");
        _sql.append("     :description, \n");
        _sql.append("     :hasDocFlag)");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("bpObjKey", bpObjKey).addValue("parentObjKey", 
                        parentObjKey).addValue("parentObjType", parentObjType).addValue(
                                "parentPostKey", parentPostKey).addValue("createdBy", 
                                        createdBy).addValue("summary", summary).addValue("description", 
                                                description).addValue("hasDocFlag", hasDocFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Increments the thread head's reply count and records the time and author of the newest
     * reply. The time comes from the database clock through now(), not from the application.
     */
    @Override
    public void increaseReplyCount(int companyKey, int bpObjKey, int createdBy) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post set \n");
        // The database adds one to the stored value, rather than Java writing back a count read
        // earlier. In SQL, a NULL reply_count stays NULL after +1.
        _sql.append("     reply_count = reply_count+1, \n");
        _sql.append("     last_replied_at = now(), \n");
        _sql.append("     last_replied_by = :createdBy \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey).addValue(
                        "createdBy", createdBy));
    }

    /**
     * Lowers the thread head's reply count by one and recomputes its last reply from the newest
     * remaining reply that is not flagged deleted. The decrement has no lower bound here, so a
     * count of 0 becomes -1.
     */
    @Override
    public void decreaseReplyCount(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     reply_count = reply_count-1, \n");
        // Both subqueries pick the newest reply of the thread whose is_deleted_flag is 'N'. For
        // example, replies at 10:00 by user 7 and at 11:00 by user 9, with the 11:00 one flagged
        // deleted, give 10:00 and 7. With no such reply left, both columns become NULL.
        _sql.append("     last_replied_at = (SELECT created_at FROM bulletin_post \n");
        // Deleted replies are skipped, so deleteBulletinPost has to run on the reply first.
        // Otherwise the removed reply is still taken as the newest. These subqueries do not test
        // company_key.
        _sql.append("         WHERE parent_post_key = :bpObjKey AND \n");
        _sql.append("         is_deleted_flag = 'N' \n");
        _sql.append("         ORDER BY created_at DESC LIMIT 1), \n");
        _sql.append("     last_replied_by = (SELECT created_by FROM bulletin_post \n");
        _sql.append("         WHERE parent_post_key = :bpObjKey AND \n");
        _sql.append("         is_deleted_flag = 'N' \n");
        _sql.append("         ORDER BY created_at DESC LIMIT 1) \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Adds one to the post's view count in the database. Every call counts, with no check per
     * user.
     */
    @Override
    public void updateViewCount(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     view_count = view_count+1 \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Adds one to the board's post_count and sets last_posted_at to the database time.
     */
    @Override
    public void increasePostCount(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_count = post_count+1, \n");
        _sql.append("     last_posted_at = now() \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Lowers the board's post_count by one and recomputes last_posted_at from the board's posts.
     * As in decreaseReplyCount, the count has no lower bound here, so 0 becomes -1.
     */
    @Override
    public void decreasPostCount(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_count = post_count - 1, \n");
        // This takes the newest created_at among the bulletin_post rows of the board not flagged
        // deleted, replies included. It is NULL when the board has none.
        _sql.append("     last_posted_at = (SELECT created_at FROM bulletin_post  \n");
        // This subquery matches on bb_obj_key alone, not company_key. A post still flagged 'N' is
        // counted as remaining, so deleteBulletinPost has to flag the post before this runs for
        // its time to drop out.
        _sql.append("         WHERE bb_obj_key = :bbObjKey AND is_deleted_flag = 'N' \n");
        _sql.append("         ORDER BY created_at DESC LIMIT 1) \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Sets last_posted_at to the database time. Unlike increasePostCount, it leaves post_count as
     * it is.
     */
    @Override
    public void updateLastPostedAt(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("      last_posted_at = now() \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Replaces the board's post_categories and post_states strings exactly as given. Their content
     * is not checked here.
     */
    @Override
    public void updateBulletinBoardAttrs(int companyKey, int bbObjKey,
            String postCategories, String postStates) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_categories = :postCategories, \n");
        _sql.append("     post_states = :postStates \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("postCategories", postCategories).addValue(
                        "postStates", postStates);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets has_been_digested_flag on one post. It writes no bulletin_digest_log row;
     * createBulletinDigestLog adds that row, which the digested loaders need.
     */
    @Override
    public void markBulletinThreadAsDigisted(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     has_been_digested_flag='Y' \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Overwrites the editable fields of one post. The WHERE clause also checks bbObjKey, so a post
     * key paired with the wrong board key updates nothing. The discarded update count gives the
     * caller no sign of that.
     */
    @Override
    public void updateBulletinPostAttrs(int companyKey, int bbObjKey,
            int bpObjKey, String summary, String description, String postCategory,
            String postState, String digestState, String isAtTopFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     post_category = :postCategory, \n");
        _sql.append("     post_state = :postState, \n");
        _sql.append("     digest_state = :digestState, \n");
        // isAtTopFlag is stored as given. The thread lists sort on it in descending order, so 'Y'
        // puts a thread above the 'N' ones.
        _sql.append("     is_at_top_flag = :isAtTopFlag \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", 
                bbObjKey).addValue("bpObjKey", bpObjKey).addValue("summary", 
                        summary).addValue("description", description).addValue("postCategory", 
                                postCategory).addValue("postState", postState).addValue(
                                        "digestState", digestState).addValue("isAtTopFlag", isAtTopFlag);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Adds one subscription row for a user and thread. Nothing here checks for an existing row.
     * The post readers that join bulletin_subscription per user return a post once for each
     * matching row.
     */
    @Override
    public void subscribeBulletinThread(int companyKey, int userKey,
            int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_subscription( \n");
        _sql.append("     company_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     bp_obj_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :userKey, \n");
        _sql.append("     :bpObjKey \n");
        _sql.append(" )");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("userKey", userKey).addValue(
                        "bpObjKey", bpObjKey));
    }

    /**
     * Deletes all of the user's subscription rows for the post, if there are several. company_key
     * is not part of the match.
     */
    @Override
    public void unsubscribeBulletinThread(int userKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM bulletin_subscription \n");
        _sql.append("     WHERE \n");
        _sql.append("     user_key = :userKey AND \n");
        _sql.append("     bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "userKey", userKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Inserts a bulletin_log row for a user and post; deleteBulletinLog removes it by the same
     * user and post key. Nothing here checks for an existing row.
     */
    @Override
    public void createBulletinLog(int companyKey, int userKey,
            int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_log (\n");
        _sql.append("     company_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     bp_obj_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :userKey, \n");
        _sql.append("     :bpObjKey \n");
        _sql.append(" )");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("userKey", userKey).addValue(
                        "bpObjKey", bpObjKey));
    }

    /**
     * Records which thread a digest post belongs to. The digested loaders join this row on
     * bp_obj_key and report parent_thread_key in place of parent_post_key. A digest post without
     * this row does not appear in their results.
     */
    @Override
    public void createBulletinDigestLog(int companyKey, int bpObjKey,
            int parentThreadKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bulletin_digest_log (\n");
        _sql.append("     company_key, \n");
        _sql.append("     bp_obj_key, \n");
        _sql.append("     parent_thread_key \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :bpObjKey, \n");
        _sql.append("     :parentThreadKey \n");
        _sql.append(" )");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("bpObjKey", bpObjKey).addValue(
                        "parentThreadKey", parentThreadKey));
    }

    /**
     * Removes every bulletin_log row for the user and post, ignoring company_key. No matching rows
     * is not an error.
     */
    @Override
    public void deleteBulletinLog(int userKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM bulletin_log \n");
        _sql.append("     WHERE \n");
        _sql.append("     user_key = :userKey\n");
        _sql.append("     AND bp_obj_key = :bpObjKey");
        getNamedParameterJdbcTemplate().update(_sql.toString(), new MapSqlParameterSource(
                "userKey", userKey).addValue("bpObjKey", bpObjKey));
    }

    /**
     * Finds one board by its stored title, using the same two-branch UNION as loadBulletinBoard.
     * For project boards the match is on bulletin_board.title, while the returned title is the
     * project name, so the two can differ. Two boards with that title in the company make
     * queryForObject throw IncorrectResultSizeDataAccessException, and none makes it throw
     * EmptyResultDataAccessException.
     */
    @Override
    public BulletinBoard getBulletinBoardByTitle(int companyKey, String title) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     b.title, \n");
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        _sql.append("     b.owners, \n");
        _sql.append("     b.members, \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     b.bulletin_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.title = :title \n");
        _sql.append(" AND b.proj_obj_key <= 0 \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        // Builds the same 'name(id)' owner text as in loadBulletinBoard, for example 'U(u1)'.
        _sql.append("     u.user_name || '(' || p.proj_owner_id || ')', \n");
        _sql.append("     '', \n");
        _sql.append("     b.access_list, \n");
        _sql.append("     b.user_group_access_list, \n");
        _sql.append("     p.proj_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     p.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" INNER JOIN project p ON (p.proj_obj_key = b.proj_obj_key) \n");
        _sql.append(" INNER JOIN tm_user u ON (u.user_key = p.proj_owner_key) \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append(" )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.title = :title \n");
        _sql.append(" AND b.proj_obj_key >= 0");
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource(
                "companyKey", companyKey).addValue("title", title), new BulletinBoardRowMapper());
    }

    /**
     * Load all bulletin posts by bulletin boards
     *
     * @param companyKey company key
     * @param userKey user key
     * @param bbObjKey bulletin board key
     *
     * @return a list of <tt>BulletinPostBase</tt> object
     */
    @Override
    public List<BulletinPostBase> loadAllBulletinPostsByBulletinBoards(
            int companyKey, int userKey, int bbObjKey) {
        // This builder adds no newlines, so each fragment starts with spaces to keep tokens apart.
        // For example, 'b.company_key,' is followed by '     b.bb_obj_key,'. A new fragment
        // without a leading space would run into the previous one.
        StringBuilder statement = new StringBuilder();
        statement.append(" SELECT b.company_key,");
        statement.append("     b.bb_obj_key,");
        statement.append("     b.title,");
        statement.append("     b.bp_obj_key,");
        statement.append("     b.parent_obj_key,");
        statement.append("     b.parent_post_key,");
        statement.append("     b.created_at,");
        statement.append("     b.created_by,");
        statement.append("     u.user_id,");
        statement.append("     u.user_name,");
        statement.append("     b.summary,");
        statement.append("     b.description,");
        statement.append("     b.reply_count,");
        statement.append("     b.view_count,");
        statement.append("     b.knowledge_type,");
        statement.append("     b.post_category,");
        statement.append("     b.post_state,");
        statement.append("     b.last_replied_at,");
        statement.append("     b.last_replied_by,");
        statement.append("     uu.user_id,");
        statement.append("     uu.user_name,");
        statement.append("     b.last_accessed_at,");
        statement.append("     b.has_doc_flag,");
        statement.append("     b.is_archived_flag,");
        statement.append("     b.is_deleted_flag,");
        statement.append("     b.is_digest_flag,");
        statement.append("     b.has_been_digested_flag,");
        statement.append("     b.is_at_top_flag,");
        statement.append("     bs.bp_obj_key,");
        statement.append("     b.digest_state");
        statement.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs");
        statement.append("     ON (bs.user_key = :userKey AND");
        statement.append("     bs.bp_obj_key = b.bp_obj_key)");
        statement.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND");
        statement.append("     uu.user_key = b.last_replied_by)");
        statement.append("     , tm_user u");
        statement.append(" WHERE b.company_key = :companyKey");
        // There is no parent_post_key or digest test. Heads, replies and digests of the board all
        // come back, pinned ones first, then newest reply first.
        statement.append(" AND b.bb_obj_key = :bbObjKey");
        statement.append(" AND u.user_key = b.created_by");
        statement.append(" ORDER BY b.is_at_top_flag DESC, b.last_replied_at DESC");

        return this.getNamedParameterJdbcTemplate().query(
                statement.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey)
                        .addValue("bbObjKey", bbObjKey), new BulletinPostBaseRowMapper());
    }

    /**
     * Get the BulletinPostBase
     *
     * @param companyKey the key of the company that the user belongs to
     * @param bpObjKey the key of the BulletinPostBase to load
     *
     * @return the BulletinPostBase found
     */
    @Override
    public BulletinPostBase getBulletinPostBase(int companyKey, int bpObjKey) {
        // Loads one post by key without a user key. The subscription slot therefore reports
        // whether any user subscribes to the post.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT b.company_key,");
        sql.append("  b.bb_obj_key,");
        sql.append("  b.title,");
        sql.append("  b.bp_obj_key,");
        sql.append("  b.parent_obj_key,");
        sql.append("  b.parent_post_key,");
        sql.append("  b.created_at,");
        sql.append("  b.created_by,");
        sql.append("  u.user_id,");
        sql.append("  u.user_name,");
        sql.append("  b.summary,");
        sql.append("  b.description,");
        sql.append("  b.reply_count,");
        sql.append("  b.view_count,");
        sql.append("  b.knowledge_type,");
        sql.append("  b.post_category,");
        sql.append("  b.post_state,");
        sql.append("  b.last_replied_at,");
        sql.append("  b.last_replied_by,");
        sql.append("  uu.user_id,");
        sql.append("  uu.user_name,");
        sql.append("  b.last_accessed_at,");
        sql.append("  b.has_doc_flag,");
        sql.append("  b.is_archived_flag,");
        sql.append("  b.is_deleted_flag,");
        sql.append("  b.is_digest_flag,");
        sql.append("  b.has_been_digested_flag,");
        sql.append("  b.is_at_top_flag,");
        sql.append("  bs.bp_obj_key,");
        sql.append("  b.digest_state");
        sql.append("  FROM bulletin_post_view b");
        // Subscriptions are reduced to distinct post keys across all users. The joined row exists
        // when anyone subscribes to this post, and DISTINCT keeps it to at most one, so
        // queryForObject still sees a single row.
        sql.append("    LEFT OUTER JOIN (SELECT DISTINCT bp_obj_key FROM bulletin_subscription) bs");
        sql.append("      ON (bs.bp_obj_key = :bpObjKey)");
        sql.append("    LEFT OUTER JOIN tm_user uu");
        sql.append("      ON (uu.company_key = b.company_key AND uu.user_key = b.last_replied_by)");
        // As in the other post readers, the comma join plus u.user_key = b.created_by drops a post
        // whose creator has no user row. queryForObject then throws
        // EmptyResultDataAccessException.
        sql.append("    ,tm_user u");
        sql.append("  WHERE b.company_key = :companyKey");
        sql.append("    AND b.bp_obj_key = :bpObjKey");
        sql.append("    AND u.user_key = b.created_by");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bpObjKey", bpObjKey);

        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new BulletinPostBaseRowMapper());
    }

    /**
     * Load a BulletinAttachment
     *
     * @param companyKey the key of the company that the user belongs to
     * @param attachObjKey the key of the BulletinAttachment to load
     *
     * @return the BulletinAttachment found
     */
    @Override
    public BulletinAttachment loadBulletinAttachment(int companyKey, int attachObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT attach_obj_key,");
        sql.append("      company_key,");
        sql.append("      root_obj_key,");
        sql.append("      parent_obj_key,");
        sql.append("      file_size,");
        sql.append("      attach_summary,");
        sql.append("      app_long_data,");
        sql.append("      app_short_data,");
        sql.append("      is_deleted_flag");
        // Only company and attachment key are matched here, whereas loadAttachment also requires
        // the root key. A deleted attachment still loads.
        sql.append("  FROM bulletin_attachment \n");
        sql.append("  WHERE company_key = :companyKey");
        sql.append("    AND attach_obj_key = :attachObjKey");

        return getNamedParameterJdbcTemplate().queryForObject(
                sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("attachObjKey", attachObjKey),
                new BulletinAttachmentRowMapper());
    }

    /**
     * Set HAS_DOC attribute of a bulletin post
     *
     * @param companyKey the company key
     * @param bbObjKey the bulletin board key
     * @param bpObjKey the bulletin post key
     * @param hasDoc whether the post has a document
     * @return the number of rows updated
     */
    @Override
    public int setHasDocFlag(int companyKey, int bbObjKey, int bpObjKey, boolean hasDoc) {
        StringBuilder sql = new StringBuilder();
        // The fragments join as 'set  has_doc_flag'. The leading spaces in each fragment keep the
        // words apart, since no newlines are added.
        sql.append("UPDATE bulletin_post set");
        sql.append("  has_doc_flag = :hasDocFlag");
        sql.append("  WHERE company_key = :companyKey");
        sql.append(" AND bb_obj_key = :bbObjKey");
        sql.append(" AND bp_obj_key = :bpObjKey");

        // The boolean becomes the 'Y'/'N' text stored in has_doc_flag; for example, true writes
        // 'Y'.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", bbObjKey)
                .addValue("bpObjKey", bpObjKey).addValue("hasDocFlag", hasDoc ? "Y" : "N");

        // Unlike the other writers, this method returns the row count from update. It is 1 when
        // the post exists in that board, and 0 when the company, board and post keys match
        // nothing.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

} // end of class
