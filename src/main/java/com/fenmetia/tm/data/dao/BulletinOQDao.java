/*
 * Overrides the bulletin board queries of BulletinDao with SQL that uses the ROWNUM and ROWID
 * pseudo-columns, and registers as a Spring repository with database type 2. One query lists
 * top-level threads with their creator, their last replier and the caller's subscription. The
 * other methods keep the counters and timestamps stored on bulletin_board and bulletin_post in
 * step as posts and replies are added or removed. Each update binds its keys as named parameters
 * and discards the returned row count, so a key that matches nothing changes nothing and raises no
 * error.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.dao.mapper.BulletinPostBaseRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class BulletinOQDao extends BulletinDao {

    /**
     * Sets database type 2 on the base class, the same value ColorTagOQDao and CompanyOQDao set.
     */
    public BulletinOQDao() {
        setDbType(2);
    }

    /**
     * Returns one company's top-level threads, those with parent_post_key 0. Each row is joined to
     * its creator, its last replier and, when there is one, the given user's subscription to the
     * thread. Both extraWhere and count are written into the SQL as text rather than bound as
     * parameters.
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
        // A non-null value here means the user has a subscription row for the thread, and it then
        // equals the thread key; without a subscription it is null because the join below is
        // outer.
        _sql.append("     bs.bp_obj_key, \n");
        _sql.append("     b.digest_state \n");

        // The second user_id and user_name pair comes from uu, the last replier; the first pair
        // comes from u, the creator.
        _sql.append(" FROM bulletin_post_view b LEFT OUTER JOIN bulletin_subscription bs \n");
        _sql.append("     ON (bs.user_key = :userKey AND \n");
        _sql.append("     bs.bp_obj_key = b.bp_obj_key) \n");
        // This join is also outer, so a thread with no last replier, or whose replier is not found
        // in this company, still appears with null replier fields.
        _sql.append(" LEFT OUTER JOIN tm_user uu ON (uu.company_key = b.company_key AND \n");
        _sql.append("     uu.user_key = b.last_replied_by) \n");
        // The creator join is an inner comma join completed in the WHERE clause, so a thread whose
        // created_by has no tm_user row is left out.
        _sql.append("     ,tm_user u \n");
        _sql.append(" WHERE \n");

        // The row cap is written inline before the other conditions, so count 20 gives ROWNUM <=
        // 20 AND b.company_key = .... With no ORDER BY, the cap keeps whichever matching rows the
        // database produces first.
        if (count != null) {
            _sql.append(" ROWNUM <= ");
            _sql.append(count.toString());
            _sql.append(" AND \n");
        }

        _sql.append(" b.company_key = :companyKey \n");
        _sql.append(" AND b.parent_post_key = 0 \n");

        _sql.append(" AND u.user_key = b.created_by \n");
        // extraWhere follows a complete condition, so its text has to begin with a connector such
        // as AND for the SQL to be valid.
        if (extraWhere != null) {
            _sql.append(" " + extraWhere.toString() + "\n");
        }

        _sql.append("");
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey).addValue("extraWhere", extraWhere).addValue("count", count);
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new BulletinPostBaseRowMapper());
    }

    /**
     * Stamps the board with the database's current_timestamp, not the JVM clock, and leaves
     * post_count as it is.
     */
    @Override
    public void updateLastPostedAt(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     last_posted_at = current_timestamp \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");

        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Increments post_count and stamps last_posted_at in a single UPDATE.
     */
    @Override
    public void increasePostCount(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_count = post_count+1, \n");
        _sql.append("     last_posted_at = current_timestamp \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");

        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Records a new reply on a thread: it bumps reply_count and sets createdBy as the last
     * replier, at the database's current time.
     */
    @Override
    public void increaseReplyCount(int companyKey, int bpObjKey, int createdBy) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     reply_count = reply_count+1, \n");
        _sql.append("     last_replied_at = current_timestamp, \n");
        _sql.append("     last_replied_by = :createdBy \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");

        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("bpObjKey", bpObjKey).addValue("createdBy", createdBy));
    }

    /**
     * Decrements post_count and recomputes last_posted_at as the newest created_at among the
     * board's posts whose is_deleted_flag is 'N'. The removed post must already be flagged before
     * this call, or its time still counts. When no such posts are left, MAX gives NULL and
     * last_posted_at becomes NULL.
     */
    @Override
    public void decreasPostCount(int companyKey, int bbObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_board set \n");
        _sql.append("     post_count = post_count - 1, \n");
        _sql.append("     last_posted_at = (SELECT MAX(created_at) FROM bulletin_post  \n");
        _sql.append("         WHERE bb_obj_key = :bbObjKey AND is_deleted_flag = 'N') \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bb_obj_key = :bbObjKey");

        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("bbObjKey", bbObjKey));
    }

    /**
     * Reverses increaseReplyCount. The last reply time and last replier are recomputed from
     * replies whose parent_post_key is this post and whose is_deleted_flag is 'N', so the removed
     * reply must be flagged first.
     */
    @Override
    public void decreaseReplyCount(int companyKey, int bpObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE bulletin_post set \n");
        _sql.append("     reply_count = reply_count-1, \n");
        _sql.append("     last_replied_at = (\n");
        _sql.append("     SELECT MAX(created_at) FROM bulletin_post \n");
        _sql.append("     WHERE parent_post_key = :bpObjKey \n");
        _sql.append("     AND is_deleted_flag = 'N' ), \n");
        // The last replier is the creator of the remaining reply with the largest ROWID, chosen
        // separately from the MAX(created_at) above. When no replies remain, both subqueries yield
        // NULL.
        _sql.append("     last_replied_by = (SELECT created_by FROM bulletin_post bp \n");
        _sql.append("         WHERE bp.ROWID = ( \n");
        _sql.append("             SELECT MAX(ROWID) FROM bulletin_post \n");
        _sql.append("             WHERE parent_post_key = :bpObjKey \n");
        _sql.append("             AND is_deleted_flag = 'N' \n");
        _sql.append("             ) \n");
        _sql.append("     ) \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND bp_obj_key = :bpObjKey");

        getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("companyKey", companyKey).addValue("bpObjKey", bpObjKey));
    }
}
