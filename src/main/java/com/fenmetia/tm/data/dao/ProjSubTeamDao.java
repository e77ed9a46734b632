/*
 * Reads and writes project sub-teams and their members using named-parameter SQL, run through the
 * NamedParameterJdbcTemplate that DaoBase supplies. Each method builds its own statement and
 * parameter map and the class has no fields, so calls can come in any order. ProjSubTeamMQDao and
 * ProjSubTeamOQDao reuse every query; their constructors only set a db type number. Reads are
 * mapped onto ProjSubTeamBase or ProjSubTeamMember, and the two single-row lookups return null
 * when no row matches. The user_key column of proj_sub_team_member is matched against users,
 * groups and group membership alike.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;
import java.util.Objects;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ProjSubTeamDao extends DaoBase implements ProjSubTeamDaoIF {

    @Override
    public List<ProjSubTeamBase> loadProjSubTeams(int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     proj_sub_team_key, \n");
        _sql.append("     sub_team_name \n");
        _sql.append(" FROM proj_sub_team \n");
        // No newline ends this fragment, so the leading space of the next fragment is all that
        // separates the key from ORDER BY.
        _sql.append(" WHERE proj_obj_key = :projObjKey");
        _sql.append(" ORDER BY sub_team_name");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);

        // Rows come back sorted by sub_team_name, and a project with no sub-teams gives an empty
        // list.
        return getNamedParameterJdbcTemplate()
                .query(_sql.toString(),
                        params,
                        BeanPropertyRowMapper.newInstance(ProjSubTeamBase.class));
    }

    @Override
    public List<ProjSubTeamBase> loadAllCompanyProjSubTeams(int companyKey) {
        // The WHERE conditions test columns of p, so a sub-team whose project row is missing fails
        // them and drops out even with the LEFT JOIN. Only teams of enabled projects in the given
        // company whose is_doc_holder_flag is 'N' remain, sorted by project name and then by
        // sub-team name.
        String sql = "SELECT pst.proj_obj_key, pst.proj_sub_team_key, pst.sub_team_name\n" +
                "FROM proj_sub_team pst\n" +
                "LEFT JOIN project p ON p.proj_obj_key = pst.proj_obj_key\n" +
                "WHERE p.company_key = :companyKey AND\n" +
                "p.is_enabled_flag = 'Y'\n" +
                "AND p.is_doc_holder_flag = 'N'\n" +
                "ORDER BY p.proj_name, sub_team_name\n";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // The requireNonNull wrapper makes a null template fail here at once with a
        // NullPointerException.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .query(sql,
                        params,
                        BeanPropertyRowMapper.newInstance(ProjSubTeamBase.class));
    }

    @Override
    public List<ProjSubTeamBase> loadProjSubTeamsByUserKey(int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     proj_sub_team_key, \n");
        _sql.append("     sub_team_name \n");
        _sql.append(" FROM proj_sub_team \n");
        // A team qualifies through either branch: a member row holding the user's own key, or a
        // member row holding a group key that the user belongs to. For example, user 7 is in group
        // 30 and team 5 lists only user_key 30, so team 5 is returned through the second branch.
        // IN lists each team once even when both branches match it.
        _sql.append(" WHERE proj_sub_team_key IN \n");
        _sql.append("     (SELECT proj_sub_team_key FROM proj_sub_team_member \n");
        _sql.append("      WHERE user_key=:userKey \n");
        _sql.append("      UNION \n");
        _sql.append("      SELECT proj_sub_team_key \n");
        _sql.append("      FROM proj_sub_team_member \n");
        _sql.append("      JOIN group_member ON proj_sub_team_member.user_key = group_member.group_key \n");
        _sql.append("      WHERE group_member.user_key=:userKey)");
        _sql.append(" ORDER BY sub_team_name");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("userKey", userKey);

        return getNamedParameterJdbcTemplate()
                .query(_sql.toString(),
                        params,
                        BeanPropertyRowMapper.newInstance(ProjSubTeamBase.class));
    }

    @Override
    public List<ProjSubTeamMember> loadProjSubTeamMembers(int projSubTeamKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     stm.proj_sub_team_key, \n");
        _sql.append("     stm.user_key, \n");
        // The UNION stacks user rows from tm_user over group rows from tm_group, and the output
        // column names come from this first branch.
        _sql.append("     u.user_id AS userID, \n");
        _sql.append("     u.user_name AS userName, \n");
        _sql.append("     u.user_status AS userStatus, \n");
        _sql.append("     u.user_type AS userType\n");
        _sql.append(" FROM tm_user u, proj_sub_team_member stm \n");
        _sql.append(" WHERE stm.proj_sub_team_key = :projSubTeamKey \n");
        _sql.append("    AND u.user_key = stm.user_key \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT \n");
        _sql.append("     stm.proj_sub_team_key, \n");
        _sql.append("     stm.user_key, \n");
        _sql.append("     g.group_id AS userID, \n");
        _sql.append("     g.group_name AS userName, \n");
        _sql.append("     g.status AS userStatus, \n");
        // Group rows get the fixed userType 4 instead of a stored type. A member key found in both
        // tm_user and tm_group gives one row from each branch, while UNION removes only rows that
        // repeat exactly.
        _sql.append("     4 AS userType\n");
        _sql.append(" FROM tm_group g, proj_sub_team_member stm \n");
        _sql.append(" WHERE stm.proj_sub_team_key = :projSubTeamKey \n");
        _sql.append(" AND g.group_key = stm.user_key");
        // This ordering applies to the whole union result, not only to the group branch.
        _sql.append(" ORDER BY userID, userName ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projSubTeamKey", projSubTeamKey);

        return getNamedParameterJdbcTemplate()
                .query(_sql.toString(),
                        params,
                        BeanPropertyRowMapper.newInstance(ProjSubTeamMember.class));
    }

    @Override
    public void createProjSubTeam(int projObjKey, int projSubTeamKey, String subTeamName) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" INSERT INTO proj_sub_team (proj_obj_key, \n");
        _sql.append("     proj_sub_team_key, \n");
        _sql.append("     sub_team_name) \n");
        _sql.append(" VALUES (:projObjKey, \n");
        _sql.append("     :projSubTeamKey,\n");
        _sql.append("     :subTeamName)");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("projSubTeamKey", projSubTeamKey)
                .addValue("subTeamName", subTeamName);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public void updateProjSubTeam(int projObjKey, int projSubTeamKey, String subTeamName) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE proj_sub_team \n");
        _sql.append(" SET sub_team_name = :subTeamName \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND proj_sub_team_key = :projSubTeamKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("projSubTeamKey", projSubTeamKey)
                .addValue("subTeamName", subTeamName);

        // The affected-row count is discarded, so a project and team key pair that matches no row
        // is a silent no-op.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public void deleteProjSubTeam(int projObjKey, int projSubTeamKey) {
        StringBuilder _sql = new StringBuilder();

        // This statement deletes only the team row and leaves its proj_sub_team_member rows in
        // place; deleteProjSubTeamMember removes those separately.
        _sql.append(" DELETE FROM proj_sub_team \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND proj_sub_team_key = :projSubTeamKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("projSubTeamKey", projSubTeamKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public void deleteProjSubTeamMember(int projSubTeamKey) {
        StringBuilder _sql = new StringBuilder();

        // This removes every member row of the team, users and groups alike. No method here
        // removes a single member.
        _sql.append(" DELETE FROM proj_sub_team_member \n");
        _sql.append(" WHERE proj_sub_team_key = :projSubTeamKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projSubTeamKey", projSubTeamKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public void addProjSubTeamMember(int projSubTeamKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        // The value stored in user_key may be a user key or a group key, because the member
        // queries match it against both tm_user and tm_group.
        _sql.append(" INSERT INTO proj_sub_team_member (proj_sub_team_key, user_key) \n");
        _sql.append("    VALUES (:projSubTeamKey, :userKey)");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projSubTeamKey", projSubTeamKey)
                .addValue("userKey", userKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);

    }

    @Override
    public ProjSubTeamBase getProjSubTeamBaseBySubTeamName(int projObjKey, String subTeamName) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     proj_sub_team_key, \n");
        _sql.append("     sub_team_name \n");
        _sql.append(" FROM proj_sub_team  \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey");
        // The name must match exactly within one project. A null subTeamName never compares equal
        // in SQL, so the query finds no row and the method returns null.
        _sql.append(" AND sub_team_name = :subTeamName ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("subTeamName", subTeamName);

        // queryForObject throws EmptyResultDataAccessException on zero rows, which becomes null
        // here. More than one matching row raises IncorrectResultSizeDataAccessException instead,
        // which is not caught and reaches the caller.
        try {
            return getNamedParameterJdbcTemplate()
                    .queryForObject(_sql.toString(),
                            params,
                            BeanPropertyRowMapper.newInstance(ProjSubTeamBase.class));

        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    @Override
    public ProjSubTeamBase getProjSubTeamBaseBySubTeamKey(int projObjKey, int subTeamKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     proj_sub_team_key, \n");
        _sql.append("     sub_team_name \n");
        _sql.append(" FROM proj_sub_team  \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey");
        _sql.append(" AND proj_sub_team_key = :subTeamKey ");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("subTeamKey", subTeamKey);

        // Same null-on-missing handling as the name lookup, but matched on the project key and
        // sub-team key pair.
        try {
            return getNamedParameterJdbcTemplate()
                    .queryForObject(_sql.toString(),
                            params,
                            BeanPropertyRowMapper.newInstance(ProjSubTeamBase.class));

        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
}
