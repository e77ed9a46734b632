/*
 * Reads, inserts and deletes rows of tm_calendar using named-parameter SQL that each method builds
 * itself and runs on the template from DaoBase, mapping query rows into TMCalendar beans. Every
 * statement filters on company_key, so a key from one company never touches another company's
 * entries. The loaders join tm_user on created_by to add the creator's user_id and user_name as
 * createdByID and createdByName. The list loaders can add entries whose proj_obj_key is 0 to a
 * project's own entries. The MQ and OQ subclasses only call setDbType.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Declares no fields of its own and builds fresh SQL on every call, so its methods need no
 * particular calling order.
 */
@Repository
public class TMCalendarDao extends DaoBase implements TMCalendarDaoIF {
    /**
     * Fetches one entry by key within a company. The creator is joined as an inner join through
     * the WHERE clause, so an entry whose created_by matches no tm_user row is not found either.
     * queryForObject expects exactly one row, so a missing entry raises an exception instead of
     * returning null.
     */
    @Override
    public TMCalendar loadTMCalendar(int calObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT c.cal_obj_key, "+ "\n");
        _sql.append("     c.company_key, "+ "\n");
        _sql.append("     c.proj_obj_key, "+ "\n");
        _sql.append("     c.cal_type, "+ "\n");
        _sql.append("     c.cal_desc, "+ "\n");
        _sql.append("     c.created_by, "+ "\n");
        // Aliased so these tm_user columns carry the bean property names createdByID and
        // createdByName, which tm_calendar itself does not have.
        _sql.append("     u.user_id AS createdByID, "+ "\n");
        _sql.append("     u.user_name AS createdByName, "+ "\n");
        _sql.append("     c.cal_date, "+ "\n");
        _sql.append("     c.repeat_type, "+ "\n");
        _sql.append("     c.repeat_gap, "+ "\n");
        _sql.append("     c.repeat_end_date, "+ "\n");
        _sql.append("     c.repeat_modifier "+ "\n");
        _sql.append(" FROM tm_user u, "+ "\n");
        _sql.append("   tm_calendar c"+ "\n");
        _sql.append(" WHERE c.company_key = :companyKey "+ "\n");
        _sql.append("   AND c.cal_obj_key = :calObjKey "+ "\n");
        _sql.append("   AND u.user_key = c.created_by");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
            new MapSqlParameterSource("calObjKey", calObjKey)
                .addValue("companyKey", companyKey), BeanPropertyRowMapper.newInstance(TMCalendar.class));
    }

    /**
     * Lists a project's entries plus every company entry with proj_obj_key 0, earliest cal_date
     * first, giving the same rows as the three-argument overload with withSystemCalendar true.
     * Example: projObjKey 7 returns rows keyed 7 and 0 but not 8. No match yields an empty list.
     */
    @Override
    public List<TMCalendar> loadTMCalendarList(int projObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT c.cal_obj_key, "+ "\n");
        _sql.append("     c.company_key, "+ "\n");
        _sql.append("     c.proj_obj_key, "+ "\n");
        _sql.append("     c.cal_type, "+ "\n");
        _sql.append("     c.cal_desc, "+ "\n");
        _sql.append("     c.created_by, "+ "\n");
        _sql.append("     u.user_id AS createdByID, "+ "\n");
        _sql.append("     u.user_name AS createdByName, "+ "\n");
        _sql.append("     c.cal_date, "+ "\n");
        _sql.append("     c.repeat_type, "+ "\n");
        _sql.append("     c.repeat_gap, "+ "\n");
        _sql.append("     c.repeat_end_date, "+ "\n");
        _sql.append("     c.repeat_modifier "+ "\n");
        _sql.append(" FROM tm_user u, "+ "\n");
        _sql.append("   tm_calendar c"+ "\n");
        _sql.append(" WHERE c.company_key = :companyKey "+ "\n");
        _sql.append("   AND (c.proj_obj_key = :projObjKey OR c.proj_obj_key = 0) "+ "\n");
        _sql.append("   AND u.user_key = c.created_by "+ "\n");
        // Entries that share a cal_date come back in no fixed order relative to each other.
        _sql.append(" ORDER BY cal_date ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
            new MapSqlParameterSource("projObjKey", projObjKey).addValue("companyKey", companyKey),
            BeanPropertyRowMapper.newInstance(TMCalendar.class));
    }

    /**
     * Runs the same query as the two-argument form, except that the flag chooses the project
     * filter.
     */
    @Override
    public List<TMCalendar> loadTMCalendarList(int projObjKey, int companyKey, boolean withSystemCalendar) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT c.cal_obj_key, "+ "\n");
        _sql.append("     c.company_key, "+ "\n");
        _sql.append("     c.proj_obj_key, "+ "\n");
        _sql.append("     c.cal_type, "+ "\n");
        _sql.append("     c.cal_desc, "+ "\n");
        _sql.append("     c.created_by, "+ "\n");
        _sql.append("     u.user_id AS createdByID, "+ "\n");
        _sql.append("     u.user_name AS createdByName, "+ "\n");
        _sql.append("     c.cal_date, "+ "\n");
        _sql.append("     c.repeat_type, "+ "\n");
        _sql.append("     c.repeat_gap, "+ "\n");
        _sql.append("     c.repeat_end_date, "+ "\n");
        _sql.append("     c.repeat_modifier "+ "\n");
        _sql.append(" FROM tm_user u, "+ "\n");
        _sql.append("   tm_calendar c"+ "\n");
        _sql.append(" WHERE c.company_key = :companyKey "+ "\n");
        // With true, rows with proj_obj_key 0 are added; with false, only rows equal to projObjKey
        // remain. Example: projObjKey 7 with false drops the proj_obj_key 0 rows. Passing
        // projObjKey 0 makes both branches return the same rows.
        if (withSystemCalendar) {
            _sql.append("   AND (c.proj_obj_key = :projObjKey OR c.proj_obj_key = 0) "+ "\n");
        } else {
            _sql.append("   AND c.proj_obj_key = :projObjKey "+ "\n");
        }        
        _sql.append("   AND u.user_key = c.created_by "+ "\n");
        _sql.append(" ORDER BY cal_date ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
            new MapSqlParameterSource("projObjKey", projObjKey).addValue("companyKey", companyKey),
            BeanPropertyRowMapper.newInstance(TMCalendar.class));
    }

    /**
     * Inserts one entry under a calObjKey the caller supplies; no key is generated here, so only
     * the table's constraints can reject a reused key. calDate, repeatGap and repeatEndDate are
     * stored as given, with no check against each other. cal_type is read by the loaders but not
     * written by this insert, so its value comes from the table.
     */
    @Override
    public void createTMCalendar(int calObjKey, int companyKey, int projObjKey, String calDesc, int createdBy,
        int calDate, int repeatType, int repeatGap, int repeatEndDate, String repeatModifier) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO tm_calendar( "+ "\n");
        _sql.append("     cal_obj_key, "+ "\n");
        _sql.append("     company_key, "+ "\n");
        _sql.append("     proj_obj_key, "+ "\n");
        _sql.append("     cal_desc, "+ "\n");
        _sql.append("     created_by, "+ "\n");
        _sql.append("     cal_date, "+ "\n");
        _sql.append("     repeat_type, "+ "\n");
        _sql.append("     repeat_gap, "+ "\n");
        _sql.append("     repeat_end_date, "+ "\n");
        _sql.append("     repeat_modifier "+ "\n");
        _sql.append(" ) "+ "\n");
        _sql.append(" VALUES("+ "\n");
        _sql.append("    :calObjKey, "+ "\n");
        _sql.append("    :companyKey, "+ "\n");
        _sql.append("    :projObjKey, "+ "\n");
        _sql.append("    :calDesc, "+ "\n");
        _sql.append("    :createdBy, "+ "\n");
        _sql.append("    :calDate, "+ "\n");
        _sql.append("    :repeatType, "+ "\n");
        _sql.append("    :repeatGap, "+ "\n");
        _sql.append("    :repeatEndDate, "+ "\n");
        _sql.append("    :repeatModifier "+ "\n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource("calObjKey", calObjKey)
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("calDesc", calDesc)
            .addValue("createdBy", createdBy)
            .addValue("calDate", calDate)
            .addValue("repeatType", repeatType)
            .addValue("repeatGap", repeatGap)
            .addValue("repeatEndDate", repeatEndDate)
            .addValue("repeatModifier", repeatModifier);

        // The affected-row count that update returns is discarded.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes one entry, scoped by company, so a key belonging to another company removes nothing;
     * matching no row is not an error.
     */
    @Override
    public void deleteTMCalendar(int calObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM tm_calendar "+ "\n");
        _sql.append(" WHERE cal_obj_key = :calObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("calObjKey", calObjKey)
            .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes every entry of one project within a company. The parameter order puts companyKey
     * first, the reverse of the loaders. Passing projObjKey 0 removes the company's proj_obj_key 0
     * rows, the same rows the loaders add with withSystemCalendar.
     */
    @Override
    public void deleteTMCalendarByProjectKey(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM tm_calendar "+ "\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND company_key = :companyKey");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
            .addValue("companyKey", companyKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

}
