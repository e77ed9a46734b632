/*
 * Loads and updates user, vendor user, customer user and user group rows of one company through
 * the inherited NamedParameterJdbcTemplate, writing its SQL in T-SQL syntax (NVARCHAR casts,
 * getdate(), MERGE). Every method builds its statement in a StringBuilder, binds named parameters
 * such as :companyKey through a MapSqlParameterSource, and runs it once; the read methods hand
 * each row to UserRowMapper, UserBriefRowMapper, a BeanPropertyRowMapper for the subtype, or a
 * per-row conversion into string maps. The single-row loaders go through queryForObject, so their
 * joins and filters must yield exactly one row, while the finders return a possibly empty list and
 * accept caller SQL appended to their WHERE clause. Two of the reads append tm_group rows to the
 * user rows with a UNION, filling every user-only column with a fixed blank, zero, 'N' or NULL so
 * that groups travel through the same mapper. The class declares no fields; the constructor only
 * sets the inherited db type.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.VendorUser;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserBriefRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserRowMapper;
import com.google.common.base.CaseFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this as a repository bean. It extends UserDao and overrides its methods with
 * dialect-specific SQL; apart from the overridden methods, it uses only setDbType and
 * getNamedParameterJdbcTemplate from the base class.
 */
@Repository
public class UserMQDao extends UserDao {
    /**
     * The db type is set inside the constructor, after the UserDao constructor has run, so it is
     * already in place before Spring hands the bean to any caller.
     */
    public UserMQDao() {
        super();
        // The value 1 is passed to the inherited setter as it stands; nothing else in this class
        // reads it.
        this.setDbType(1);
    }

    /**
     * Loads one user of a company by key and maps it with UserRowMapper. The statement has two
     * SELECTs joined by UNION: the first reads tm_user with its company and organization, and the
     * second reads a tm_group row whose group_key equals userKey, so a group key also loads as a
     * User. queryForObject needs exactly one row. No match in either table raises
     * EmptyResultDataAccessException. If a user and a group share the key, the UNION returns two
     * rows whenever they differ in any column, which raises
     * IncorrectResultSizeDataAccessException.
     */
    @Override
    public User loadUserByUserKey(int companyKey, int userKey) {
        // Each fragment starts with a space and ends with a newline, so adjacent keywords and
        // column names never run together when the pieces are joined.
        StringBuilder _sql = new StringBuilder();
        // The column labels of the whole UNION come from this first SELECT, so the aliases here
        // (userID, orgKey, password, seqNO and so on) are also the labels under which the group
        // rows arrive.
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.company_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     u.passwd AS password, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.prefix, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        // org comes from the LEFT JOIN below and is NULL when no organization row matches all
        // three join columns.
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext, ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.attr1, ").append("\n");
        _sql.append("     u.attr2, ").append("\n");
        _sql.append("     u.attr3, ").append("\n");
        _sql.append("     u.attr4, ").append("\n");
        _sql.append("     u.about_me, ").append("\n");
        _sql.append("     u.recent_proj_obj_keys, ").append("\n");
        _sql.append("     u.recent_bp_obj_keys, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.default_login_goto, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        // In T-SQL, a CAST to NVARCHAR(1000) cuts longer text without raising an error. The other
        // casts in this select list cut text the same way at their own lengths, such as 255 for
        // the two addresses.
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.load_welcome_page_flag, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     CAST(u.vintage AS NVARCHAR(1000)) AS vintage, ").append("\n");
        _sql.append("     CAST(u.career AS NVARCHAR(1000)) AS career, ").append("\n");
        _sql.append("     CAST(u.expertise AS NVARCHAR(1000)) AS expertise, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     CAST(u.contact_address AS NVARCHAR(255)) AS contact_address, ").append("\n");
        _sql.append("     CAST(u.residence_address AS NVARCHAR(255)) AS residence_address, ").append("\n");
        _sql.append("     u.sex, ").append("\n");
        _sql.append("     u.identity_number, ").append("\n");
        _sql.append("     u.captcha_enabled, ").append("\n");
        _sql.append("     u.count_login_error, ").append("\n");
        _sql.append("     u.last_login_error, ").append("\n");
        // Company name and language come from the inner JOIN on company, so a user whose
        // company_key has no company row returns nothing.
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        _sql.append("     u.history_passwd1, ").append("\n");
        _sql.append("     u.history_passwd2, ").append("\n");
        _sql.append("     u.reset_passwd, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        _sql.append(" JOIN company c ON c.company_key = u.company_key ").append("\n");
        // The organization match requires company, key and type to agree. An org_obj_key that
        // exists only under another type leaves org NULL instead of joining the row of that other
        // type.
        _sql.append(" LEFT JOIN organization o ON (").append("\n");
        _sql.append("     o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key ").append("\n");
        _sql.append("     AND o.type = u.org_type) ").append("\n");
        // The same two parameter names are used again by the group branch at the end, and each is
        // bound only once below.
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        _sql.append("     AND u.user_key = :userKey ").append("\n");
        // UNION, not UNION ALL, drops rows that are equal in every column. Both SELECTs must list
        // the same number of columns (65 each) in the same order with compatible types. A column
        // added to the user branch therefore needs a placeholder at the same position in the group
        // branch.
        _sql.append(" UNION ").append("\n");
        // Group rows fill the user layout. group_key takes the user_key slot, group_id the userID
        // slot and group_name the user_name slot, and the casts give those two texts a fixed
        // NVARCHAR type for the UNION.
        _sql.append(" SELECT g.group_key, ").append("\n");
        _sql.append("     CAST(g.group_id AS NVARCHAR(100)), ").append("\n");
        _sql.append("     g.company_key, ").append("\n");
        // orgKey and org_type are 0 for a group, and the password slot that follows is an empty
        // string, not NULL.
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     CAST(g.group_name AS NVARCHAR(100)), ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     0, ").append("\n");
        // The group's status fills user_status, and the literal 4 fills user_type for every group
        // row.
        _sql.append("     g.status, ").append("\n");
        _sql.append("     4, ").append("\n");
        // Every slot from user_license_type through recent_bp_obj_keys is an empty string, twenty
        // in all, one for each user column at the same position of the first SELECT.
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        // Typed DATETIME NULLs fill the created_at and last_login slots, so group rows carry no
        // date in these two columns.
        _sql.append("     CAST(NULL AS DATETIME),\n");

        _sql.append("     CAST(NULL AS DATETIME),\n");
        _sql.append("     '', ").append("\n");
        // 'N' fills is_from_ldap_flag and is_archived_flag. The same literal also fills
        // is_org_supervisor_flag and load_welcome_page_flag further down, and blanks fill the
        // three LDAP name columns in between.
        _sql.append("     'N', ").append("\n");
        _sql.append("     'N', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     'N', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     'N', ").append("\n");
        // Zeros fill class_level, valid_duration, cost_std_time and cost_over_time. The blanks
        // after them fill the text columns from vintage to captcha_enabled.
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        // count_login_error is 0 for a group. last_login_error is an untyped NULL, which takes the
        // type of the user column at that position.
        _sql.append("     0, ").append("\n");
        _sql.append("     null, ").append("\n");
        // Company name and language come from the group's real company row. The companyLang alias
        // in this branch has no effect, because the first SELECT already named the column.
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        // Blanks fill history_passwd1, history_passwd2, reset_passwd and user_module_setting, and
        // the final NULL fills password_last_changed.
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     null ").append("\n");
        _sql.append(" FROM tm_group g ").append("\n");
        _sql.append(" JOIN company c ON c.company_key = g.company_key ").append("\n");
        // The group branch filters on the same companyKey and userKey, so only a group with
        // exactly that key in that company can join the result.
        _sql.append(" WHERE g.company_key = :companyKey AND g.group_key = :userKey");

        // Spring substitutes a named parameter at every place it appears, so these two values
        // serve both branches.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        // A new UserRowMapper built for this call turns the single row into the User.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, new UserRowMapper());
    }

    /**
     * Lists the company's users whose org_type is 0. It uses the same columns and joins as the
     * user branch of loadUserByUserKey, but no groups are included, and rows are mapped with
     * UserRowMapper. The organization join is LEFT, so these users appear even when their
     * organization row is missing, with org NULL. No match gives an empty list.
     */
    @Override
    public List<User> findInternalUser(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.company_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     u.passwd AS password, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.prefix, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext, ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.attr1, ").append("\n");
        _sql.append("     u.attr2, ").append("\n");
        _sql.append("     u.attr3, ").append("\n");
        _sql.append("     u.attr4, ").append("\n");
        _sql.append("     u.about_me, ").append("\n");
        _sql.append("     u.recent_proj_obj_keys, ").append("\n");
        _sql.append("     u.recent_bp_obj_keys, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.default_login_goto, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.load_welcome_page_flag, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     CAST(u.vintage AS NVARCHAR(1000)) AS vintage, ").append("\n");
        _sql.append("     CAST(u.career AS NVARCHAR(1000)) AS career, ").append("\n");
        _sql.append("     CAST(u.expertise AS NVARCHAR(1000)) AS expertise, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     CAST(u.contact_address AS NVARCHAR(255)) AS contact_address, ").append("\n");
        _sql.append("     CAST(u.residence_address AS NVARCHAR(255)) AS residence_address, ").append("\n");
        _sql.append("     u.sex, ").append("\n");
        _sql.append("     u.identity_number, ").append("\n");
        _sql.append("     u.captcha_enabled, ").append("\n");
        _sql.append("     u.count_login_error, ").append("\n");
        _sql.append("     u.last_login_error, ").append("\n");
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        _sql.append("     u.history_passwd1, ").append("\n");
        _sql.append("     u.history_passwd2, ").append("\n");
        _sql.append("     u.reset_passwd, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        _sql.append(" JOIN company c ON c.company_key = u.company_key ").append("\n");
        _sql.append(" LEFT JOIN organization o ON (").append("\n");
        _sql.append("     o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key ").append("\n");
        _sql.append("     AND o.type = u.org_type) ").append("\n");
        // The org_type filter is fixed at 0 here; the vendor and customer finders use 1 and 2.
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        _sql.append("     AND u.org_type = 0 ").append("\n");
        // extraWhere is optional. When it is given, its toString() text goes in unchanged after
        // the org_type condition, so it must read as a continuation of the WHERE clause, for
        // example AND u.user_key > 10 or an ORDER BY clause.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString());
        }
        // Only companyKey is bound, so extraWhere may refer to :companyKey but to no other named
        // parameter. Any other value it needs must already be written into its text.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // query returns every matching row as a User in a new list, which is empty rather than
        // null when nothing matches.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new UserRowMapper());
    }

    /**
     * Loads one vendor user by key, joining tm_user with vendor_user and mapping the row onto
     * VendorUser through BeanPropertyRowMapper. vendor_user is an inner join, so a user without a
     * vendor_user row yields no row, and queryForObject then raises
     * EmptyResultDataAccessException. The user columns stop at identity_number, so the captcha,
     * login-error and password-history columns are not part of this result.
     */
    @Override
    public VendorUser loadVendorUserByUserKey(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.company_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     u.passwd AS password, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.prefix, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext, ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.attr1, ").append("\n");
        _sql.append("     u.attr2, ").append("\n");
        _sql.append("     u.attr3, ").append("\n");
        _sql.append("     u.attr4, ").append("\n");
        _sql.append("     u.about_me, ").append("\n");
        _sql.append("     u.recent_proj_obj_keys, ").append("\n");
        _sql.append("     u.recent_bp_obj_keys, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.default_login_goto, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.load_welcome_page_flag, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     CAST(u.vintage AS NVARCHAR(1000)) AS vintage, ").append("\n");
        _sql.append("     CAST(u.career AS NVARCHAR(1000)) AS career, ").append("\n");
        _sql.append("     CAST(u.expertise AS NVARCHAR(1000)) AS expertise, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     CAST(u.contact_address AS NVARCHAR(255)) AS contact_address, ").append("\n");
        _sql.append("     CAST(u.residence_address AS NVARCHAR(255)) AS residence_address, ").append("\n");
        _sql.append("     u.sex, ").append("\n");
        _sql.append("     u.identity_number, ").append("\n");
        // The vendor_user columns follow the shared user columns. Each text column is cast to a
        // bounded NVARCHAR, which cuts longer values.
        _sql.append("     CAST(vu.mailing_address AS NVARCHAR(1000)) AS mailing_address, ").append("\n");
        _sql.append("     vu.vendor_user_type, ").append("\n");
        _sql.append("     CAST(vu.secretary_name AS NVARCHAR(100)) AS secretary_name, ").append("\n");
        _sql.append("     CAST(vu.secretary_phone AS NVARCHAR(100)) AS secretary_phone, ").append("\n");
        _sql.append("     CAST(vu.secretary_email AS NVARCHAR(255)) AS secretary_email, ").append("\n");
        _sql.append("     CAST(vu.personal_website AS NVARCHAR(255)) AS personal_website, ").append("\n");
        _sql.append("     CAST(vu.bank_name AS NVARCHAR(100)) AS bank_name, ").append("\n");
        _sql.append("     CAST(vu.bank_branch AS NVARCHAR(100)) AS bank_branch, ").append("\n");
        _sql.append("     CAST(vu.bank_account AS NVARCHAR(100)) AS bank_account, ").append("\n");
        _sql.append("     vu.personal_info_valid_duration, ").append("\n");
        // company_name and language come from the inner join on company, so a missing company row
        // also leaves no result.
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        _sql.append(" JOIN company c ON c.company_key = u.company_key ").append("\n");
        // Unlike the vendor finder below, this organization join is LEFT, so a vendor user without
        // a matching organization still loads, with org NULL.
        _sql.append(" LEFT JOIN organization o ON (").append("\n");
        _sql.append("     o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key ").append("\n");
        _sql.append("     AND o.type = u.org_type) ").append("\n");
        _sql.append(" JOIN vendor_user vu ON (").append("\n");
        _sql.append("     vu.company_key = u.company_key ").append("\n");
        _sql.append("     AND vu.user_key = u.user_key) ").append("\n");
        // No org_type condition applies here. Any tm_user row under this key that has a
        // vendor_user row loads.
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        _sql.append("     AND u.user_key = :userKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        // newInstance builds a new mapper for VendorUser on each call. The mapper class comes from
        // this project's mapper package, not from Spring.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(VendorUser.class));
    }

    /**
     * Lists the vendor users of the company (org_type 1). Organization and vendor_user are both
     * inner joins, so a user missing either row is left out. Text in extraWhere is appended as in
     * findInternalUser, and an empty list comes back when nothing matches.
     */
    @Override
    public List<VendorUser> findVendorUser(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.company_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     u.passwd AS password, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.prefix, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext, ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.attr1, ").append("\n");
        _sql.append("     u.attr2, ").append("\n");
        _sql.append("     u.attr3, ").append("\n");
        _sql.append("     u.attr4, ").append("\n");
        _sql.append("     u.about_me, ").append("\n");
        _sql.append("     u.recent_proj_obj_keys, ").append("\n");
        _sql.append("     u.recent_bp_obj_keys, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.default_login_goto, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.load_welcome_page_flag, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     CAST(u.vintage AS NVARCHAR(1000)) AS vintage, ").append("\n");
        _sql.append("     CAST(u.career AS NVARCHAR(1000)) AS career, ").append("\n");
        _sql.append("     CAST(u.expertise AS NVARCHAR(1000)) AS expertise, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     CAST(u.contact_address AS NVARCHAR(255)) AS contact_address, ").append("\n");
        _sql.append("     CAST(u.residence_address AS NVARCHAR(255)) AS residence_address, ").append("\n");
        _sql.append("     u.sex, ").append("\n");
        _sql.append("     u.identity_number, ").append("\n");
        _sql.append("     CAST(vu.mailing_address AS NVARCHAR(1000)) AS mailing_address, ").append("\n");
        _sql.append("     vu.vendor_user_type, ").append("\n");
        _sql.append("     CAST(vu.secretary_name AS NVARCHAR(100)) AS secretary_name, ").append("\n");
        _sql.append("     CAST(vu.secretary_phone AS NVARCHAR(100)) AS secretary_phone, ").append("\n");
        _sql.append("     CAST(vu.secretary_email AS NVARCHAR(255)) AS secretary_email, ").append("\n");
        _sql.append("     CAST(vu.personal_website AS NVARCHAR(255)) AS personal_website, ").append("\n");
        _sql.append("     CAST(vu.bank_name AS NVARCHAR(100)) AS bank_name, ").append("\n");
        _sql.append("     CAST(vu.bank_branch AS NVARCHAR(100)) AS bank_branch, ").append("\n");
        _sql.append("     CAST(vu.bank_account AS NVARCHAR(100)) AS bank_account, ").append("\n");
        _sql.append("     vu.personal_info_valid_duration, ").append("\n");
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        _sql.append(" JOIN company c ON c.company_key = u.company_key ").append("\n");
        // This organization join is inner, unlike the LEFT join in loadVendorUserByUserKey. A
        // vendor can therefore load by key yet be absent from this list when its organization row
        // does not match.
        _sql.append(" JOIN organization o ON (").append("\n");
        _sql.append("     o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key ").append("\n");
        _sql.append("     AND o.type = u.org_type) ").append("\n");
        _sql.append(" JOIN vendor_user vu ON (").append("\n");
        _sql.append("     vu.company_key = u.company_key ").append("\n");
        _sql.append("     AND vu.user_key = u.user_key) ").append("\n");
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        // Only users with org_type 1 are listed, and each must also have the vendor_user row
        // required by the join above.
        _sql.append("     AND u.org_type = 1 ").append("\n");
        // The append works as in findInternalUser: the text must continue the WHERE clause, and
        // :companyKey is the only parameter it may use.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString());
        }
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // Each row becomes a VendorUser through a mapper created for this call; an empty list
        // comes back when nothing matches.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(VendorUser.class));
    }

    /**
     * Loads one customer user by key from tm_user joined with customer_user, mapping the row onto
     * CustomerUser through BeanPropertyRowMapper. Organization and customer_user are both inner
     * joins here. The user therefore needs a matching organization row and a customer_user row, or
     * queryForObject raises EmptyResultDataAccessException.
     */
    @Override
    public CustomerUser loadCustomerUserByUserKey(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.company_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     u.passwd AS password, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.prefix, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext, ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.attr1, ").append("\n");
        _sql.append("     u.attr2, ").append("\n");
        _sql.append("     u.attr3, ").append("\n");
        _sql.append("     u.attr4, ").append("\n");
        _sql.append("     u.about_me, ").append("\n");
        _sql.append("     u.recent_proj_obj_keys, ").append("\n");
        _sql.append("     u.recent_bp_obj_keys, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.default_login_goto, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.load_welcome_page_flag, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     CAST(u.vintage AS NVARCHAR(1000)) AS vintage, ").append("\n");
        _sql.append("     CAST(u.career AS NVARCHAR(1000)) AS career, ").append("\n");
        _sql.append("     CAST(u.expertise AS NVARCHAR(1000)) AS expertise, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     CAST(u.contact_address AS NVARCHAR(255)) AS contact_address, ").append("\n");
        _sql.append("     CAST(u.residence_address AS NVARCHAR(255)) AS residence_address, ").append("\n");
        _sql.append("     u.sex, ").append("\n");
        _sql.append("     u.identity_number, ").append("\n");
        // The customer_user columns sit where the vendor queries put the vendor_user columns. The
        // only column whose name differs is customer_user_type.
        _sql.append("     CAST(cu.mailing_address AS NVARCHAR(1000)) AS mailing_address, ").append("\n");
        _sql.append("     cu.customer_user_type, ").append("\n");
        _sql.append("     CAST(cu.secretary_name AS NVARCHAR(100)) AS secretary_name, ").append("\n");
        _sql.append("     CAST(cu.secretary_phone AS NVARCHAR(100)) AS secretary_phone, ").append("\n");
        _sql.append("     CAST(cu.secretary_email AS NVARCHAR(255)) AS secretary_email, ").append("\n");
        _sql.append("     CAST(cu.personal_website AS NVARCHAR(255)) AS personal_website, ").append("\n");
        _sql.append("     CAST(cu.bank_name AS NVARCHAR(100)) AS bank_name, ").append("\n");
        _sql.append("     CAST(cu.bank_branch AS NVARCHAR(100)) AS bank_branch, ").append("\n");
        _sql.append("     CAST(cu.bank_account AS NVARCHAR(100)) AS bank_account, ").append("\n");
        _sql.append("     cu.personal_info_valid_duration, ").append("\n");
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        _sql.append(" JOIN company c ON c.company_key = u.company_key ").append("\n");
        // With an inner join on organization, a customer user whose org key, type and company do
        // not match an organization row returns no result.
        _sql.append(" JOIN organization o ON (").append("\n");
        _sql.append("     o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key ").append("\n");
        _sql.append("     AND o.type = u.org_type) ").append("\n");
        _sql.append(" JOIN customer_user cu ON (").append("\n");
        _sql.append("     cu.company_key = u.company_key ").append("\n");
        _sql.append("     AND cu.user_key = u.user_key) ").append("\n");
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        // As with vendors, no org_type condition applies when loading by key.
        _sql.append("     AND u.user_key = :userKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(CustomerUser.class));
    }

    /**
     * Lists the customer users of the company (org_type 2) with the same columns as
     * loadCustomerUserByUserKey. Organization and customer_user are inner joins, so users lacking
     * either row are left out. Text in extraWhere is appended after the filters and may use only
     * :companyKey.
     */
    @Override
    public List<CustomerUser> findCustomerUser(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.company_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     u.passwd AS password, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.prefix, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext, ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.attr1, ").append("\n");
        _sql.append("     u.attr2, ").append("\n");
        _sql.append("     u.attr3, ").append("\n");
        _sql.append("     u.attr4, ").append("\n");
        _sql.append("     u.about_me, ").append("\n");
        _sql.append("     u.recent_proj_obj_keys, ").append("\n");
        _sql.append("     u.recent_bp_obj_keys, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.default_login_goto, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.load_welcome_page_flag, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     CAST(u.vintage AS NVARCHAR(1000)) AS vintage, ").append("\n");
        _sql.append("     CAST(u.career AS NVARCHAR(1000)) AS career, ").append("\n");
        _sql.append("     CAST(u.expertise AS NVARCHAR(1000)) AS expertise, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     CAST(u.contact_address AS NVARCHAR(255)) AS contact_address, ").append("\n");
        _sql.append("     CAST(u.residence_address AS NVARCHAR(255)) AS residence_address, ").append("\n");
        _sql.append("     u.sex, ").append("\n");
        _sql.append("     u.identity_number, ").append("\n");
        _sql.append("     CAST(cu.mailing_address AS NVARCHAR(1000)) AS mailing_address, ").append("\n");
        _sql.append("     cu.customer_user_type, ").append("\n");
        _sql.append("     CAST(cu.secretary_name AS NVARCHAR(100)) AS secretary_name, ").append("\n");
        _sql.append("     CAST(cu.secretary_phone AS NVARCHAR(100)) AS secretary_phone, ").append("\n");
        _sql.append("     CAST(cu.secretary_email AS NVARCHAR(255)) AS secretary_email, ").append("\n");
        _sql.append("     CAST(cu.personal_website AS NVARCHAR(255)) AS personal_website, ").append("\n");
        _sql.append("     CAST(cu.bank_name AS NVARCHAR(100)) AS bank_name, ").append("\n");
        _sql.append("     CAST(cu.bank_branch AS NVARCHAR(100)) AS bank_branch, ").append("\n");
        _sql.append("     CAST(cu.bank_account AS NVARCHAR(100)) AS bank_account, ").append("\n");
        _sql.append("     cu.personal_info_valid_duration, ").append("\n");
        _sql.append("     c.company_name, ").append("\n");
        _sql.append("     c.language AS companyLang, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        // Company is a LEFT join in this finder, so a user whose company row is missing still
        // appears, with company_name and companyLang NULL. The by-key loader uses an inner join
        // instead.
        _sql.append(" LEFT JOIN company c ON c.company_key = u.company_key ").append("\n");
        _sql.append(" JOIN organization o ON (").append("\n");
        _sql.append("     o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key ").append("\n");
        _sql.append("     AND o.type = u.org_type) ").append("\n");
        _sql.append(" JOIN customer_user cu ON (").append("\n");
        _sql.append("     cu.company_key = u.company_key ").append("\n");
        _sql.append("     AND cu.user_key = u.user_key) ").append("\n");
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        // Only org_type 2 users are listed, and each must also have a customer_user row and a
        // matching organization row.
        _sql.append("     AND u.org_type = 2 ").append("\n");
        // The appended text follows the org_type condition directly, so it must begin with a
        // keyword that continues the statement, such as AND or ORDER BY.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString());
        }

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // Each row maps to a CustomerUser; no match gives an empty list.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(CustomerUser.class));
    }

    /**
     * Returns every user and every group of the company in one list, sorted by userID and mapped
     * with UserBriefRowMapper. The user branch selects a shorter column set than
     * loadUserByUserKey. The group branch fills those 44 columns with the same kind of
     * placeholders, again with 4 in user_type. Organization and company are LEFT joins, so no user
     * is dropped for a missing organization or company row.
     */
    @Override
    public List<UserBrief> loadUserBriefsByCompanyKey(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT u.user_key, ").append("\n");
        _sql.append("     u.org_obj_key AS orgKey, ").append("\n");
        _sql.append("     u.org_type, ").append("\n");
        _sql.append("     o.org_name AS org, ").append("\n");
        _sql.append("     u.user_id AS userID, ").append("\n");
        _sql.append("     u.user_name, ").append("\n");
        _sql.append("     u.title, ").append("\n");
        _sql.append("     u.admin_by_key, ").append("\n");
        _sql.append("     u.admin_by_id AS adminByID, ").append("\n");
        _sql.append("     u.seq_no AS seqNO, ").append("\n");
        _sql.append("     u.user_status, ").append("\n");
        _sql.append("     u.user_type, ").append("\n");
        _sql.append("     u.user_license_type, ").append("\n");
        _sql.append("     u.user_roles, ").append("\n");
        _sql.append("     u.work_phone, ").append("\n");
        _sql.append("     u.work_phone_ext , ").append("\n");
        _sql.append("     u.home_phone, ").append("\n");
        _sql.append("     u.mobile_phone, ").append("\n");
        _sql.append("     u.fax, ").append("\n");
        _sql.append("     u.email, ").append("\n");
        _sql.append("     u.doc_server_id, ").append("\n");
        _sql.append("     u.mobile_email, ").append("\n");
        _sql.append("     u.created_at, ").append("\n");
        _sql.append("     u.last_login, ").append("\n");
        _sql.append("     u.is_from_ldap_flag, ").append("\n");
        _sql.append("     u.is_archived_flag, ").append("\n");
        _sql.append("     u.ldap_cn AS ldapCN, ").append("\n");
        _sql.append("     u.ldap_ou AS ldapOU, ").append("\n");
        _sql.append("     u.ldap_id AS ldapID, ").append("\n");
        _sql.append("     u.is_org_supervisor_flag, ").append("\n");
        _sql.append("     CAST(u.ext_directed_org_list AS NVARCHAR(1000)) AS ext_directed_org_list, ").append("\n");
        _sql.append("     u.class_level, ").append("\n");
        _sql.append("     u.valid_duration, ").append("\n");
        _sql.append("     u.cost_std_time, ").append("\n");
        _sql.append("     u.cost_over_time, ").append("\n");
        _sql.append("     u.ex_department_name, ").append("\n");
        _sql.append("     u.captcha_enabled, ").append("\n");
        _sql.append("     u.count_login_error, ").append("\n");
        _sql.append("     u.last_login_error, ").append("\n");
        // The company name is labelled companyName here, not company_name as in the full user
        // queries, and both company values are cast to NVARCHAR(255).
        _sql.append("     CAST(c.company_name AS NVARCHAR(255)) AS companyName, ").append("\n");
        _sql.append("     CAST(c.language AS NVARCHAR(255)) AS companyLang, ").append("\n");
        // company_key is read from the LEFT JOINed company. It is therefore NULL for a user whose
        // company row is missing, even though u.company_key matched the filter.
        _sql.append("     c.company_key, ").append("\n");
        _sql.append("     u.user_module_setting, ").append("\n");
        _sql.append("     u.password_last_changed ").append("\n");
        _sql.append(" FROM tm_user u ").append("\n");
        // Both joins are LEFT, so a user with no matching organization or company row still
        // appears, with those columns NULL.
        _sql.append(" LEFT JOIN organization o ON (o.company_key = u.company_key ").append("\n");
        _sql.append("     AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) ").append("\n");
        _sql.append(" LEFT JOIN company c ON (c.company_key = u.company_key) ").append("\n");
        _sql.append(" WHERE u.company_key = :companyKey ").append("\n");
        // Both SELECTs hold 44 columns in the same order, and UNION drops rows equal in every
        // column. A column added to one branch needs a matching placeholder at the same position
        // in the other.
        _sql.append(" UNION ").append("\n");
        _sql.append(" SELECT g.group_key, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     '', ").append("\n");
        // The USER_ID alias has no effect, because a UNION takes its column names from the first
        // SELECT. group_id still lands in the userID column, and group_name lands in user_name.
        _sql.append("     CAST(g.group_id AS NVARCHAR(100)) AS USER_ID, ").append("\n");
        _sql.append("     CAST(g.group_name AS NVARCHAR(100)), ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     '', ").append("\n");
        // The seqNO alias here is likewise ignored; the 0 lands in the seqNO column named by the
        // user branch, and status fills user_status.
        _sql.append("     0 AS seqNO, ").append("\n");
        _sql.append("     status, ").append("\n");
        // Every group row carries user_type 4. The ten blanks that follow fill user_license_type
        // through mobile_email.
        _sql.append("     4, ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        // Typed DATETIME NULLs fill the created_at and last_login slots.
        _sql.append("     CAST(NULL AS DATETIME),\n");
        _sql.append("     CAST(NULL AS DATETIME),\n");
        // 'N' fills is_from_ldap_flag and is_archived_flag, blanks fill the three LDAP name
        // columns, and another 'N' fills is_org_supervisor_flag.
        _sql.append("     'N', ").append("\n");
        _sql.append("     'N', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     'N', ").append("\n");
        _sql.append("     '', ").append("\n");
        // Zeros fill class_level, valid_duration, cost_std_time and cost_over_time. The two blanks
        // after them fill ex_department_name and captcha_enabled.
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     0, ").append("\n");
        _sql.append("     '', ").append("\n");
        _sql.append("     '', ").append("\n");
        // count_login_error is 0 and last_login_error is NULL for a group.
        _sql.append("     0, ").append("\n");
        _sql.append("     null, ").append("\n");
        // The company columns carry the same casts as in the user branch. c.company_key is NULL
        // when the group's company row is missing, because this join is LEFT.
        _sql.append("     CAST(c.company_name AS NVARCHAR(255)), ").append("\n");
        _sql.append("     CAST(c.language AS NVARCHAR(255)), ").append("\n");
        _sql.append("     c.company_key, ").append("\n");
        // A blank fills user_module_setting, and an untyped NULL fills password_last_changed.
        _sql.append("     '', ").append("\n");
        _sql.append("     null ").append("\n");
        _sql.append(" FROM tm_group g ").append("\n");
        _sql.append(" LEFT JOIN company c ON c.company_key = g.company_key ").append("\n");
        _sql.append(" WHERE g.company_key = :companyKey ").append("\n");
        // ORDER BY after a UNION sorts the combined rows by the first branch's userID label, so
        // groups are interleaved with users by their group_id text. For example, a group with ID B
        // sits between users A and C.
        _sql.append(" ORDER BY userID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // UserBriefRowMapper maps each row; an empty list comes back when the company has neither
        // users nor groups.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new UserBriefRowMapper());
    }

    /**
     * Records a successful login in a single UPDATE: last_login takes the database's current time,
     * and count_login_error goes back to 0.
     */
    @Override
    public void setLastLogin(int userKey) {
        StringBuilder _sql = new StringBuilder();
        // getdate() is evaluated on the database server, so the stored time follows the server's
        // clock, not the JVM's.
        _sql.append(" UPDATE tm_user SET last_login = getdate()");
        _sql.append(", count_login_error = 0 ").append("\n");
        // The row is chosen by user_key. An unknown key updates no rows and raises no exception.
        _sql.append(" WHERE user_key = :userKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("userKey", userKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Stores errCount as the user's count_login_error and, on every third failure, also stamps
     * last_login_error with the database time. The caller supplies the running count; this method
     * neither reads nor increments the stored value.
     */
    @Override
    public void setLastLoginError(int userKey, int errCount) {
        StringBuilder _sql = new StringBuilder(" UPDATE tm_user SET ");
        // The stamp is written only for a positive multiple of 3. errCount 1 or 2 stores the count
        // alone, 3 and 6 also set last_login_error, and 0 stores 0 without a stamp: 0 % 3 is 0,
        // but the errCount > 0 test fails.
        if (errCount > 0 && errCount % 3 == 0) {
            // This fragment ends with a comma, so it must come before count_login_error, which is
            // always the last assignment. Without the fragment, the SET list holds only the count.
            _sql.append(" last_login_error = getdate(), ");
        }
        _sql.append(" count_login_error = :count ").append("\n");
        _sql.append(" WHERE user_key = :userKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("count", errCount)
                .addValue("userKey", userKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns the user groups that are project members, with each row converted into a map of
     * string values. The first SELECT finds groups of the given company that are members of type
     * 'G' of the project whose proj_obj_key equals workSheetObjKey. The second adds the groups
     * with the fixed keys bound as internalUserGroup and externalUserGroup when they are 'G'
     * members of that project, whatever their company_key. UNION drops a row that both branches
     * find.
     */
    @Override
    public List<Map<String, String>> getUserGroupInWSTeam(int companyKey, int workSheetObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT tmg.group_key, ").append("\n");
        _sql.append("     tmg.company_key, ").append("\n");
        _sql.append("     tmg.group_id AS userGroupId, ").append("\n");
        _sql.append("     tmg.group_name AS userGroupName, ").append("\n");
        _sql.append("     tmg.status, ").append("\n");
        // NVARCHAR(MAX) keeps the full description text, unlike the fixed-length casts elsewhere
        // in this class.
        _sql.append("     CAST(tmg.description AS NVARCHAR(MAX)) AS description ").append("\n");
        _sql.append(" FROM tm_group tmg ").append("\n");
        // Membership matches on both user_key and company_key, so a group counts only through a
        // proj_member row of its own company.
        _sql.append(" INNER JOIN proj_member pjm ON pjm.user_key=tmg.group_key AND pjm.company_key=tmg.company_key ").append("\n");
        _sql.append(" WHERE tmg.company_key = :companyKey ").append("\n");
        _sql.append(" AND pjm.proj_obj_key = :workSheetObjKey ").append("\n");
        // member_type 'G' limits the match to member rows that refer to groups; other member rows
        // with the same user_key are ignored.
        _sql.append(" AND pjm.member_type= 'G' ").append("\n");
        _sql.append(" UNION ").append("\n");
        _sql.append(" SELECT tmg.group_key, ").append("\n");
        _sql.append("     tmg.company_key, ").append("\n");
        _sql.append("     tmg.group_id AS userGroupId, ").append("\n");
        _sql.append("     tmg.group_name AS userGroupName, ").append("\n");
        _sql.append("     tmg.status, ").append("\n");
        _sql.append("     CAST(tmg.description AS NVARCHAR(MAX)) ").append("\n");
        _sql.append(" FROM tm_group tmg ").append("\n");
        // This join checks only user_key, and the WHERE clause has no company condition. The two
        // fixed groups are therefore found through any proj_member row of the project.
        _sql.append(" INNER JOIN proj_member pjm ON pjm.user_key=tmg.group_key ").append("\n");
        _sql.append(" WHERE pjm.proj_obj_key = :workSheetObjKey ").append("\n");
        _sql.append(" AND pjm.member_type= 'G' ").append("\n");
        // Only the two keys bound below qualify in this branch.
        _sql.append(" AND (tmg.group_key= :internalUserGroup OR tmg.group_key=:externalUserGroup) ").append("\n");

        // workSheetObjKey serves both branches, while -99999 and -88888 are used only by the
        // second.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("workSheetObjKey", workSheetObjKey)
                .addValue("internalUserGroup", -99999)
                .addValue("externalUserGroup", -88888);

        // requireNonNull turns a missing template into an immediate NullPointerException. Each
        // value is replaced by its toString(), so numeric keys come back as text such as "42";
        // null values stay null. Column labels are converted from lower_underscore to lowerCamel,
        // e.g. group_key becomes groupKey and company_key becomes companyKey. Each row is a
        // HashMap, so column order is not kept. An alias without underscores comes out all lower
        // case: userGroupId gives usergroupid, the key WorkSheetAppResource reads.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .queryForList(_sql.toString(), params)
                .stream()
                .map(row -> {
                    Map<String, String> newRow = new HashMap<>();
                    // A HashMap put with a repeated key keeps the last value, but the six labels
                    // here convert to six different keys.
                    for (String key : row.keySet()) {
                        Object value = row.get(key);
                        newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key), value != null ? value.toString() : null);
                    }
                    return newRow;
                })
                .collect(Collectors.toList());
    }

    /**
     * Records a hash value for a user, inserting (company_key, user_key, hash_value) into
     * signature_file_log only when that exact triple is not there yet. Repeating a call with the
     * same arguments therefore changes nothing.
     */
    @Override
    public void createSignatureFileLog(int companyKey, int userKey, String hashValue) {
        StringBuilder _sql = new StringBuilder();
        _sql.append("MERGE INTO signature_file_log AS target ").append("\n");
        // The VALUES row turns the three bound parameters into a one-row source table, whose
        // columns the ON and INSERT clauses refer to.
        _sql.append("USING (VALUES (:companyKey, :userKey, :hashValue)) AS source (company_key, user_key, hash_value) ").append("\n");
        // All three columns must match for the row to count as present. A null hashValue never
        // matches, because = with NULL is not true, so each such call inserts another row.
        _sql.append("ON target.company_key = source.company_key AND target.user_key = source.user_key AND target.hash_value = source.hash_value ").append("\n");
        // There is no WHEN MATCHED branch, so an existing row is left untouched.
        _sql.append("WHEN NOT MATCHED THEN ").append("\n");
        _sql.append("INSERT (company_key, user_key, hash_value) ").append("\n");
        // T-SQL requires a MERGE statement to end with a semicolon, which is why this one does.
        _sql.append("VALUES (source.company_key, source.user_key, source.hash_value);");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("hashValue", hashValue);

        // update reports 1 affected row for an insert and 0 when the triple already existed; the
        // count is not returned to the caller.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
}
