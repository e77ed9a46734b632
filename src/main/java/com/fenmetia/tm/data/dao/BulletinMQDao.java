/*
 * Reads and updates bulletin boards and posts through the NamedParameterJdbcTemplate inherited
 * from BulletinDao, overriding its methods with SQL that uses TOP, getdate(), NVARCHAR casts and +
 * string concatenation. The board loaders merge standalone boards with project boards, whose
 * title, owner and type come from the project and its owning user, and pass the rows to
 * BulletinBoardRowMapper. Thread search returns posts mapped by BulletinPostBaseRowMapper. The
 * counter methods adjust post and reply counts in place and keep the last-posted and last-replied
 * fields in step. Each method builds its SQL afresh and binds keys as named parameters, so no
 * state is shared between calls.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.dao.mapper.BulletinBoardRowMapper;
import com.fenmetia.tm.data.dao.mapper.BulletinPostBaseRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this subclass as a repository bean, and each method shown replaces the
 * BulletinDao version of the same signature.
 */
@Repository
public class BulletinMQDao extends BulletinDao
{
    /**
     * Passes a fixed type value to the inherited setDbType once, when the object is built and
     * before any query can run.
     */
    public BulletinMQDao()
    {
        setDbType(1);
    }
    
    /**
     * Loads one board by company and board key, taking the standalone branch of the UNION when
     * proj_obj_key is not positive and the project branch when it is not negative.
     */
    @Override
    public BulletinBoard loadBulletinBoard(int companyKey, int bbObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     b.title, \n");
        // Standalone boards have no project owner, so literal 0 and '' fill the owner key and
        // owner id slots that the project branch fills from the project table. Both UNION branches
        // must keep the same column count and order.
        _sql.append("     0, \n");
        _sql.append("     '', \n");
        // The casts give the list columns one string type in both branches. Any content longer
        // than 4000 characters is cut to that length.
        _sql.append("     CAST(b.owners as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.members as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.access_list as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.user_group_access_list as NVARCHAR(4000)), \n");
        _sql.append("     b.bulletin_type, \n");
        _sql.append("     b.post_count, \n");
        // Comes from a LEFT OUTER JOIN, so it is NULL when bulletin_reply_count has no row for
        // this board.
        _sql.append("     br.reply_count, \n");
        _sql.append("     b.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append("     )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append("     AND b.bb_obj_key = :bbObjKey \n");
        _sql.append("     AND b.proj_obj_key <= 0 \n");
        // UNION, unlike UNION ALL, merges rows that are equal in every column into one.
        _sql.append(" UNION \n");
        
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        // Fills the owners slot with the owner's display text. For example, user_name 'abc' and
        // proj_owner_id 'p1' give 'abc(p1)'.
        _sql.append("     u.user_name + '(' + p.proj_owner_id + ')', \n");
        // Project boards return an empty string in the members slot.
        _sql.append("     '', \n");
        _sql.append("     CAST(b.access_list as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.user_group_access_list as NVARCHAR(4000)), \n");
        // The project's type and knowledge type stand in for the board's own bulletin_type and
        // knowledge_type columns.
        _sql.append("     p.proj_type, \n");
        _sql.append("     b.post_count, \n");
        _sql.append("     br.reply_count, \n");
        _sql.append("     p.knowledge_type, \n");
        _sql.append("     b.post_categories, \n");
        _sql.append("     b.post_states, \n");
        _sql.append("     b.last_posted_at \n");
        _sql.append(" FROM bulletin_board b \n");
        // These are inner joins, so this branch yields no row when the project or its owning user
        // row is absent.
        _sql.append(" INNER JOIN project p ON (p.proj_obj_key = b.proj_obj_key) \n");
        _sql.append(" INNER JOIN tm_user u ON (u.user_key = p.proj_owner_key) \n");
        _sql.append(" LEFT OUTER JOIN bulletin_reply_count br ON (\n");
        _sql.append("     br.company_key = b.company_key \n");
        _sql.append("     AND br.bb_obj_key = b.bb_obj_key \n");
        _sql.append("     )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.bb_obj_key = :bbObjKey \n");
        _sql.append(" AND b.proj_obj_key >= 0");

        // queryForObject throws when the UNION yields no row or more than one row, instead of
        // returning null.
        return getNamedParameterJdbcTemplate().queryForObject(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", bbObjKey), 
            new BulletinBoardRowMapper());
    }

    /**
     * Looks a board up by its project key rather than its board key, using only the project-branch
     * shape. It throws when the project has no board, or no matching project or owner row.
     */
    @Override
    public BulletinBoard loadProjBulletinBoard(int companyKey, int projObjKey)
    {
        StringBuilder _sql = new StringBuilder();
        
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        // The column layout matches the project branch of loadBulletinBoard, so the same row
        // mapper reads both.
        _sql.append("     u.user_name + '(' + p.proj_owner_id + ')', \n");
        _sql.append("     '', \n");
        _sql.append("     CAST(b.access_list as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.user_group_access_list as NVARCHAR(4000)), \n");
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
        _sql.append("     )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append("     AND b.proj_obj_key = :projObjKey");

        return getNamedParameterJdbcTemplate().queryForObject(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey), 
            new BulletinBoardRowMapper());
    }

    /**
     * Lists every board of a company, both standalone and project boards, in one sorted list.
     */
    @Override
    public List<BulletinBoard> loadAllBulletinBoards(int companyKey)
    {
        StringBuilder _sql = new StringBuilder();
        
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     b.title as title, \n");         // for sort.
        // Unlike loadBulletinBoard, the standalone branch here returns the board's owner_key in
        // the fifth slot instead of 0.
        _sql.append("     b.owner_key, \n");
        _sql.append("     '', \n");
        _sql.append("     CAST(b.owners as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.members as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.access_list as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.user_group_access_list as NVARCHAR(4000)), \n");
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
        _sql.append("     )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append("     AND b.proj_obj_key <= 0 \n");
        _sql.append(" UNION \n");
        
        _sql.append(" SELECT b.company_key, \n");
        _sql.append("     b.bb_obj_key, \n");
        _sql.append("     b.proj_obj_key, \n");
        _sql.append("     p.proj_name as title, \n");
        _sql.append("     p.proj_owner_key, \n");
        _sql.append("     p.proj_owner_id, \n");
        _sql.append("     u.user_name + '(' + p.proj_owner_id + ')', \n");
        _sql.append("     '', \n");
        _sql.append("     CAST(b.access_list as NVARCHAR(4000)), \n");
        _sql.append("     CAST(b.user_group_access_list as NVARCHAR(4000)), \n");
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
        _sql.append("     )\n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        _sql.append(" AND b.proj_obj_key >= 0 \n");
        // In a UNION the ORDER BY sorts the combined result by the first branch's column names.
        // Aliasing both title columns as title lets board titles and project names sort together,
        // with proj_obj_key breaking ties.
        _sql.append(" ORDER BY title,proj_obj_key");

        // query returns an empty list when the company has no matching boards.
        return getNamedParameterJdbcTemplate().query(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey), 
            new BulletinBoardRowMapper());
    }
    
    /**
     * Returns top-level posts of a company with author, last replier and the caller's
     * subscription. count, when given, limits the rows, and extraWhere appends further conditions.
     */
    @Override
    public List<BulletinPostBase> findBulletinThreads(int companyKey, int userKey, 
        Literal extraWhere, Literal count)
    {
        StringBuilder _sql = new StringBuilder();
        
        _sql.append(" SELECT \n");
        // count is written straight into the SQL text as TOP n. When it is null, all matching rows
        // are returned.
        if (count != null) {
            _sql.append(" Top ");
            _sql.append(count.toString());
            _sql.append(" ");
        }
        _sql.append("     b.company_key, \n");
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
        // Non-null only when userKey has a bulletin_subscription row for this post, so it marks
        // the posts the user subscribes to.
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");
        // The subscription join sits in the ON clause rather than WHERE, so posts without a
        // subscription are still returned.
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        _sql.append("     bs.bp_obj_key = b.bp_obj_key) \n");
        // uu joins the last replier, so its columns are NULL when last_replied_by matches no user
        // of the same company.
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        // The comma join with the u.user_key condition in WHERE acts as an inner join, so posts
        // whose creator has no tm_user row are dropped.
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE b.company_key = :companyKey \n");
        // parent_post_key 0 restricts the result to thread starters. Replies carry their parent's
        // key here.
        _sql.append(" AND b.parent_post_key = 0 \n");
        _sql.append(" AND u.user_key = b.created_by \n");
        // The text is appended after the fixed conditions, so it must begin with a connective such
        // as AND, and it may use :companyKey and :userKey.
        if (extraWhere != null) {
            _sql.append(" ");
            _sql.append(extraWhere.toString());
            _sql.append("\n");
        }

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
            .addValue("userKey", userKey)
            .addValue("count", count);
        
        return getNamedParameterJdbcTemplate().query(
            _sql.toString(), params, new BulletinPostBaseRowMapper());
    }

    /**
     * Records one new reply on a post: it adds 1 to reply_count and stamps the reply time and
     * replier.
     */
    @Override
    public void increaseReplyCount(int companyKey, int bpObjKey, int createdBy)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_post set \n");
        // The increment happens inside the UPDATE, so the count is never read into Java and
        // written back.
        _sql.append("     reply_count = reply_count+1, \n");
        // The time comes from the database clock, not from the application server.
        _sql.append("     last_replied_at = getdate(), \n");
        _sql.append("     last_replied_by = :createdBy \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        
        // The affected-row count is not checked, so keys that match no post change nothing and
        // raise no error.
        getNamedParameterJdbcTemplate().update(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("bpObjKey", bpObjKey)
                .addValue("createdBy", createdBy));
    }

    /**
     * Undoes one reply on a post: it subtracts 1 from reply_count and recomputes the last reply
     * from the remaining replies.
     */
    @Override
    public void decreaseReplyCount(int companyKey, int bpObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     reply_count = reply_count-1, \n");
        // Picks the newest reply with is_deleted_flag 'N', so the removed reply must already be
        // flagged deleted before this runs, or it would be chosen again. Both subqueries yield
        // NULL when no reply remains.
        _sql.append("     last_replied_at = (SELECT top 1 created_at FROM bulletin_post \n");
        _sql.append("         WHERE parent_post_key = :bpObjKey AND \n");
        _sql.append("         is_deleted_flag = 'N' \n");
        _sql.append("         ORDER BY created_at DESC ), \n");
        // This repeats the ordering of the subquery above, so last_replied_by and last_replied_at
        // describe the same reply.
        _sql.append("     last_replied_by = (SELECT top 1 created_by FROM bulletin_post \n");
        _sql.append("         WHERE parent_post_key = :bpObjKey AND \n");
        _sql.append("         is_deleted_flag = 'N' \n");
        _sql.append("         ORDER BY created_at DESC ) \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");
        
        getNamedParameterJdbcTemplate().update(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("bpObjKey", bpObjKey));
    }

    /**
     * Records a new post on a board: it adds 1 to post_count and sets last_posted_at to the
     * database time.
     */
    @Override
    public void increasePostCount(int companyKey, int bbObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_count = post_count+1, \n");
        _sql.append("     last_posted_at = getdate() \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");

        getNamedParameterJdbcTemplate().update(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("bbObjKey", bbObjKey));
    }

    /**
     * Undoes one post on a board: it subtracts 1 from post_count and resets last_posted_at from
     * the posts left. The removed post must already carry is_deleted_flag other than 'N', or its
     * own time is picked again.
     */
    @Override
    public void decreasPostCount(int companyKey, int bbObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_count = post_count - 1, \n");
        // Takes the newest non-deleted bulletin_post row of the board with no filter on
        // parent_post_key. The result is NULL when the board has no such posts.
        _sql.append("     last_posted_at = (SELECT top 1 created_at FROM bulletin_post  \n");
        _sql.append("         WHERE company_key = :companyKey AND bb_obj_key = :bbObjKey \n");
        _sql.append("         AND is_deleted_flag = 'N' ORDER BY created_at DESC) \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");

        getNamedParameterJdbcTemplate().update(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("bbObjKey", bbObjKey));
    }

    /**
     * Moves the board's last_posted_at to the current database time and leaves post_count
     * unchanged.
     */
    @Override
    public void updateLastPostedAt(int companyKey, int bbObjKey)
    {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     last_posted_at = getdate() \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");

        getNamedParameterJdbcTemplate().update(
            _sql.toString(),
            new MapSqlParameterSource("companyKey", companyKey)
                .addValue("bbObjKey", bbObjKey));
    }
}
