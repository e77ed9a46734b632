/*
 * Manages proj_member rows that link a project to members of three kinds: users, organizations and
 * groups. member_type 'U', 'O' or 'G' tells them apart, and user_key holds the member's key
 * whatever its kind. loadProjMembers looks up each member's id, name and status in tm_user,
 * organization or tm_group and maps the rows to ProjMember. getProjMembers returns the raw rows as
 * string maps with camelCase keys. The remaining methods insert one member, delete one member of a
 * given type, or clear a whole project.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.google.common.base.CaseFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ProjMemberDao extends DaoBase implements ProjMemberDaoIF {

	@Override
	public List<ProjMember> loadProjMembers(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     m.user_key AS member_key,  \n");
		_sql.append("     m.company_key,  \n");
		_sql.append("     u.user_id AS id,  \n");
		_sql.append("     u.user_name AS name,  \n");
		_sql.append("     m.member_type AS type,  \n");
		_sql.append("     u.user_status AS userStatus,  \n");
		_sql.append("     m.member_proj_permission AS permission,  \n");
		_sql.append("     m.member_proj_roles AS memberProjRoleTags \n");
		_sql.append(" FROM proj_member  m  \n");
		// Each branch renames its own id, name and status columns to id, name and userStatus, so
		// all three SELECTs have the same column list, as UNION needs.
		_sql.append(" JOIN tm_user u ON m.user_key = u.user_key AND m.member_type = 'U' \n");
		_sql.append(" WHERE m.proj_obj_key = :projObjKey  \n");
		// UNION, not UNION ALL, so rows equal in all eight columns appear once.
		_sql.append(" UNION \n");
		_sql.append(" SELECT \n");
		_sql.append("     m.user_key AS member_key,  \n");
		_sql.append("     m.company_key,  \n");
		_sql.append("     o.org_id AS id,  \n");
		_sql.append("     o.org_name AS name,  \n");
		_sql.append("     m.member_type AS type,  \n");
		_sql.append("     o.status AS userStatus,  \n");
		_sql.append("     m.member_proj_permission AS permission,  \n");
		_sql.append("     m.member_proj_roles AS memberProjRoleTags \n");
		_sql.append(" FROM proj_member  m  \n");
		_sql.append(
				" JOIN organization o ON m.user_key = o.org_obj_key AND o.company_key = :companyKey AND o.type = 0 AND m.member_type = 'O'  \n");
		_sql.append(" WHERE m.proj_obj_key = :projObjKey  \n");
		_sql.append(" UNION \n");
		_sql.append(" SELECT \n");
		_sql.append("     m.user_key AS member_key,  \n");
		_sql.append("     m.company_key,  \n");
		_sql.append("     g.group_id AS id,  \n");
		_sql.append("     g.group_name AS name,  \n");
		_sql.append("     m.member_type AS type,  \n");
		_sql.append("     g.status AS userStatus,  \n");
		_sql.append("     m.member_proj_permission AS permission,  \n");
		_sql.append("     m.member_proj_roles AS memberProjRoleTags \n");
		_sql.append(" FROM proj_member  m  \n");
		_sql.append(" JOIN tm_group g ON m.user_key = g.group_key AND m.member_type = 'G' \n");
		_sql.append(" WHERE m.proj_obj_key = :projObjKey  \n");
		// This ORDER BY sorts the whole union result by id and then by name, not just the group
		// branch.
		_sql.append(" ORDER BY id, name");

		// companyKey is used only by the organization branch; the user and group branches filter
		// by project alone.
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("projObjKey",
				projObjKey);

		return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(ProjMember.class));
	}

	@Override
	public void deleteProjMember(int projObjKey, int memberKey, String memberType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM proj_member WHERE \n");
		// memberType is part of the match, so a user and a group that share key 12 in one project
		// are deleted separately.
		_sql.append(" proj_obj_key = :projObjKey AND user_key = :memberKey AND member_type = :memberType");
		SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey)
				.addValue("memberKey", memberKey).addValue("memberType", memberType);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteProjMembers(int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		// Removes every member of the project, whatever its type or company.
		_sql.append(" DELETE FROM proj_member WHERE proj_obj_key = :projObjKey");
		SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void addProjMember(int companyKey, int projObjKey, int memberKey, String memberProjRoleTags,
			String memberType, String permission) {
		StringBuilder _sql = new StringBuilder();
		// The row is inserted without checking for an existing member; the role tags and
		// permission strings are stored as given.
		_sql.append(" INSERT INTO proj_member (company_key, \n");
		_sql.append("     proj_obj_key, \n");
		_sql.append("     user_key, \n");
		_sql.append("     member_proj_roles, \n");
		_sql.append("     member_type, \n");
		_sql.append("     member_proj_permission \n");
		_sql.append("     ) \n");
		_sql.append(" VALUES (:companyKey, \n");
		_sql.append("     :projObjKey, \n");
		_sql.append("     :memberKey, \n");
		_sql.append("     :memberProjRoleTags, \n");
		_sql.append("     :memberType, \n");
		_sql.append("     :permission \n");
		_sql.append("     )");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey).addValue("memberKey", memberKey)
				.addValue("memberProjRoleTags", memberProjRoleTags).addValue("memberType", memberType)
				.addValue("permission", permission);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public List<Map<String, String>> getProjMembers(int companyKey, int projObjKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT proj_obj_key, user_key, member_proj_roles, company_key, member_type \n");
		_sql.append(" FROM proj_member \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append(" AND company_key = :companyKey")
		    .append("  \n");
		// extraWhere must not be null, since length() is called on it. An empty string adds
		// nothing; otherwise the text follows the company condition, so it has to start with a
		// connector such as AND.
		if (extraWhere.length() > 0)
			_sql.append(extraWhere + "\n");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("projObjKey",
				projObjKey);

		// column names are converted to camel case and all values to strings
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
			.queryForList(_sql.toString(), params).stream().map(row -> {
				// For example, a row with member_proj_roles = "A" and user_key = 42 becomes
				// {memberProjRoles="A", userKey="42"}. Null values stay null, and HashMap does not
				// keep the column order.
				Map<String, String> newRow = new HashMap<>();
				for (String key : row.keySet()) {
					Object value = row.get(key);
					newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key),
							value == null ? null : value.toString());
				}
				return newRow;
			}).collect(Collectors.toList());
	}
}
