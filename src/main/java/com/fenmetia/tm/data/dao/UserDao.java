/*
 * Maps users, external user details, groups and memberships, per-user page settings, e-dashboard
 * authorizations, push tokens and signature hashes to and from PostgreSQL, and keeps no state
 * beyond two static column lists. Reads start from one of three SELECT builders, append a WHERE,
 * and hand each row to a mapper that relies on the column order or labels those builders fix. A
 * column added to a builder therefore has to reach its mapper and every UNION branch that imitates
 * it. Writes either set a whole editable row or go through small helpers that set one column or
 * share a parameter builder between an insert and an update. Several inserts skip rows that
 * already exist through INSERT ... SELECT ... WHERE NOT EXISTS, and two create methods read back
 * the row they just wrote.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Account;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.VendorUser;
import com.fenmetia.tm.data.dao.mapper.AccountRowMapper;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserBriefRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserKeyRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserMiniBeanRowMapper;
import com.fenmetia.tm.data.dao.mapper.UserRowMapper;
import com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * PostgreSQL data access for users, user groups, push tokens and signature logs. Every statement
 * binds its values as named parameters and runs through the template supplied by DaoBase. Several
 * parameter names in UserDaoIF do not tell what the callers pass; the names here follow the callers.
 */
@Repository
public class UserDao extends DaoBase implements UserDaoIF {

	/**
	 * The 65 user columns in the order the User(ResultSet) constructor reads them, followed by the
	 * joins; callers append their own WHERE.
	 */
	protected String generateUserSQL(boolean leftJoinOrg) {
		// Returns only the SELECT, FROM and JOIN text; every caller appends its own WHERE, and
		// several of them add an extra JOIN to group_member or proj_member first.
		StringBuilder sql = new StringBuilder();
		// PostgreSQL folds the unquoted aliases userID, orgKey, seqNO, adminByID and ldapCN to
		// lower case, so the result set labels them userid, orgkey, seqno, adminbyid and ldapcn.
		sql.append(" SELECT u.user_key, u.user_id AS userID, u.company_key, u.org_obj_key AS orgKey, u.org_type, \n");
		sql.append("     u.passwd AS password, u.user_name, u.admin_by_key, u.admin_by_id AS adminByID, u.seq_no AS seqNO, \n");
		sql.append("     u.user_status, u.user_type, u.user_license_type, u.user_roles, u.prefix, u.title, \n");
		sql.append("     o.org_name AS org, u.work_phone, u.work_phone_ext, u.home_phone, u.mobile_phone, u.fax, u.email, \n");
		sql.append("     u.doc_server_id, u.mobile_email, u.attr1, u.attr2, u.attr3, u.attr4, u.about_me, \n");
		sql.append("     u.recent_proj_obj_keys, u.recent_bp_obj_keys, u.created_at, u.last_login, u.default_login_goto, \n");
		sql.append("     u.is_from_ldap_flag, u.is_archived_flag, u.ldap_cn AS ldapCN, u.ldap_ou AS ldapOU, u.ldap_id AS ldapID, \n");
		sql.append("     u.is_org_supervisor_flag, u.ext_directed_org_list, u.load_welcome_page_flag, u.class_level, \n");
		sql.append("     u.valid_duration, u.cost_std_time, u.cost_over_time, u.vintage, u.career, u.expertise, \n");
		sql.append("     u.ex_department_name, u.contact_address, u.residence_address, u.sex, u.identity_number, \n");
		sql.append("     u.captcha_enabled, u.count_login_error, u.last_login_error, c.company_name, c.language AS companyLang, \n");
		sql.append("     u.history_passwd1, u.history_passwd2, u.reset_passwd, u.user_module_setting, u.password_last_changed \n");
		sql.append(" FROM tm_user u \n");
		// The company join is always inner, so a user whose company row is missing drops out of
		// every query built here, whatever leftJoinOrg says.
		sql.append(" JOIN company c ON c.company_key = u.company_key \n");
		// With LEFT JOIN, a user with no matching organization still comes back, with a null org
		// name; with an inner join that user is left out. The match also needs o.type =
		// u.org_type, so an org key of another org type finds nothing. Every caller in this class
		// passes true.
		sql.append(leftJoinOrg ? " LEFT JOIN" : " JOIN");
		sql.append(" organization o ON (o.company_key = u.company_key AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
		return sql.toString();
	}

	/**
	 * The 44 brief columns in the order the UserBrief(ResultSet) constructor reads them.
	 */
	protected String generateUserBriefSQL() {
		// Both joins are LEFT here, unlike the full user select, so a brief exists even for a user
		// with no organization or company row, whose org and company columns are then null.
		// Password, history, attribute and profile columns are not selected.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT u.user_key, u.org_obj_key AS orgKey, u.org_type, o.org_name AS org, u.user_id AS userID, \n");
		sql.append("     u.user_name, u.title, u.admin_by_key, u.admin_by_id AS adminByID, u.seq_no AS seqNO, u.user_status, \n");
		sql.append("     u.user_type, u.user_license_type, u.user_roles, u.work_phone, u.work_phone_ext, u.home_phone, \n");
		sql.append("     u.mobile_phone, u.fax, u.email, u.doc_server_id, u.mobile_email, u.created_at, u.last_login, \n");
		sql.append("     u.is_from_ldap_flag, u.is_archived_flag, u.ldap_cn AS ldapCN, u.ldap_ou AS ldapOU, u.ldap_id AS ldapID, \n");
		sql.append("     u.is_org_supervisor_flag, u.ext_directed_org_list, u.class_level, u.valid_duration, u.cost_std_time, \n");
		sql.append("     u.cost_over_time, u.ex_department_name, u.captcha_enabled, u.count_login_error, u.last_login_error, \n");
		// company_name is aliased companyName here but left unaliased in the full user select, so
		// the two result sets label it companyname and company_name.
		sql.append("     c.company_name AS companyName, c.language AS companyLang, u.company_key, u.user_module_setting, \n");
		sql.append("     u.password_last_changed \n");
		sql.append(" FROM tm_user u \n");
		sql.append(" LEFT JOIN organization o ON (o.company_key = u.company_key \n");
		sql.append("     AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
		sql.append(" LEFT JOIN company c ON (c.company_key = u.company_key) \n");
		return sql.toString();
	}

	/**
	 * The user columns followed by the ten columns of the vendor_user or customer_user row joined
	 * as x; the bean property mapper matches them by name.
	 */
	private String generateExternalUserSQL(String userTypeColumn, String table, boolean leftJoinCompany) {
		// Repeats the full user column list up to identity_number, then adds the ten x columns,
		// company name and language, module setting and password date. The captcha, login error,
		// history and reset password columns of the full select are not included.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT u.user_key, u.user_id AS userID, u.company_key, u.org_obj_key AS orgKey, u.org_type, \n");
		sql.append("     u.passwd AS password, u.user_name, u.admin_by_key, u.admin_by_id AS adminByID, u.seq_no AS seqNO, \n");
		sql.append("     u.user_status, u.user_type, u.user_license_type, u.user_roles, u.prefix, u.title, \n");
		sql.append("     o.org_name AS org, u.work_phone, u.work_phone_ext, u.home_phone, u.mobile_phone, u.fax, u.email, \n");
		sql.append("     u.doc_server_id, u.mobile_email, u.attr1, u.attr2, u.attr3, u.attr4, u.about_me, \n");
		sql.append("     u.recent_proj_obj_keys, u.recent_bp_obj_keys, u.created_at, u.last_login, u.default_login_goto, \n");
		sql.append("     u.is_from_ldap_flag, u.is_archived_flag, u.ldap_cn AS ldapCN, u.ldap_ou AS ldapOU, u.ldap_id AS ldapID, \n");
		sql.append("     u.is_org_supervisor_flag, u.ext_directed_org_list, u.load_welcome_page_flag, u.class_level, \n");
		sql.append("     u.valid_duration, u.cost_std_time, u.cost_over_time, u.vintage, u.career, u.expertise, \n");
		sql.append("     u.ex_department_name, u.contact_address, u.residence_address, u.sex, u.identity_number, \n");
		// The type column is spliced in because it is named vendor_user_type in one table and
		// customer_user_type in the other; the callers pass only those two literals.
		sql.append("     x.mailing_address, x.").append(userTypeColumn).append(", x.secretary_name, x.secretary_phone, \n");
		sql.append("     x.secretary_email, x.personal_website, x.bank_name, x.bank_branch, x.bank_account, \n");
		sql.append("     x.personal_info_valid_duration, c.company_name, c.language AS companyLang, \n");
		sql.append("     u.user_module_setting, u.password_last_changed \n");
		sql.append(" FROM tm_user u \n");
		// leftJoinCompany loosens only the company join. The organization join below is always
		// inner, and loadVendorUserByUserKey rewrites its text to loosen it.
		sql.append(leftJoinCompany ? " LEFT JOIN" : " JOIN").append(" company c ON c.company_key = u.company_key \n");
		sql.append(" JOIN organization o ON (o.company_key = u.company_key \n");
		sql.append("     AND o.org_obj_key = u.org_obj_key AND o.type = u.org_type) \n");
		// The join to x is inner on both company and user key, so a user without a row in the
		// vendor or customer table never comes back, whatever its org_type.
		sql.append(" JOIN ").append(table).append(" x ON (x.company_key = u.company_key AND x.user_key = u.user_key) \n");
		return sql.toString();
	}

	/**
	 * A user row, or a tm_group row shaped like a user when the key belongs to a group of the
	 * company. No match throws EmptyResultDataAccessException.
	 */
	@Override
	public User loadUserByUserKey(int companyKey, int userKey) {
		// Both UNION branches filter on the same :companyKey and :userKey, so at most one user row
		// and one group row can match. If a user and a group share the key, two rows come back and
		// queryForObject throws IncorrectResultSizeDataAccessException.
		StringBuilder sql = new StringBuilder();
		sql.append(generateUserSQL(true));
		sql.append(" WHERE u.company_key = :companyKey AND u.user_key = :userKey \n");
		sql.append(" UNION \n");
		// Same 65 positions as the user branch; group rows take user_type 4.
		sql.append(" SELECT g.group_key, g.group_id, g.company_key, 0, 0, '', g.group_name, 0, '', 0, g.status, 4, \n");
		// These twenty empty strings fill positions 13 to 32 (licence type through
		// recent_bp_obj_keys). The casts on the following lines line up with created_at,
		// last_login, last_login_error and password_last_changed, so UNION sees timestamp against
		// timestamp.
		sql.append("     '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', \n");
		sql.append("     CAST(NULL AS timestamp), CAST(NULL AS timestamp), '', 'N', 'N', '', '', '', 'N', '', 'N', \n");
		sql.append("     0, 0, 0, 0, '', '', '', '', '', '', '', '', '', 0, CAST(NULL AS timestamp), \n");
		// Company language fills the companyLang slot. The four empty strings stand for the
		// history passwords, the reset password and the module setting, and the closing cast
		// stands for password_last_changed.
		sql.append("     c.company_name, c.language, '', '', '', '', CAST(NULL AS timestamp) \n");
		sql.append(" FROM tm_group g \n");
		// The group branch joins company inner as well, so a group whose company row is missing is
		// not found either.
		sql.append(" JOIN company c ON c.company_key = g.company_key \n");
		sql.append(" WHERE g.company_key = :companyKey AND g.group_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);
		// A group key therefore gives a User with user_type 4, org key and org type 0, the group
		// ID in the login ID slot, the group name in the user name slot and 'N' for the archived
		// and supervisor flags.
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new UserRowMapper());
	}

	/**
	 * Internal (org_type 0) users. extraWhere is appended as given and must start with AND or
	 * ORDER BY; it can only refer to :companyKey.
	 */
	@Override
	public List<User> findInternalUser(int companyKey, Literal extraWhere) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateUserSQL(true));
		// org_type 0 picks internal users. No ORDER BY is added here, so row order is whatever
		// extraWhere sets or the database returns.
		sql.append(" WHERE u.company_key = :companyKey AND u.org_type = 0 \n");
		// A null extraWhere adds nothing, leaving all internal users of the company.
		if (extraWhere != null) {
			sql.append(" ").append(extraWhere.toString());
		}
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, new UserRowMapper());
	}

	/**
	 * Looks up one vendor user by key. Unlike findVendorUser it has no org_type filter, so any
	 * user with a vendor_user row matches; no match throws EmptyResultDataAccessException.
	 */
	@Override
	public VendorUser loadVendorUserByUserKey(int companyKey, int userKey) {
		// The replace turns the single inner organization join into a LEFT join. The company join
		// text reads " JOIN company c", so the replace leaves it inner.
		String sql = generateExternalUserSQL("vendor_user_type", "vendor_user", false)
				.replace(" JOIN organization o", " LEFT JOIN organization o")
				+ " WHERE u.company_key = :companyKey AND u.user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, BeanPropertyRowMapper.newInstance(VendorUser.class));
	}

	/**
	 * Vendor (org_type 1) users; extraWhere follows the rule of findInternalUser.
	 */
	@Override
	public List<VendorUser> findVendorUser(int companyKey, Literal extraWhere) {
		StringBuilder sql = new StringBuilder();
		// The company and organization joins both stay inner here, so a vendor user whose
		// organization row is missing is found by loadVendorUserByUserKey but not listed here.
		sql.append(generateExternalUserSQL("vendor_user_type", "vendor_user", false));
		sql.append(" WHERE u.company_key = :companyKey AND u.org_type = 1 \n");
		if (extraWhere != null) {
			sql.append(" ").append(extraWhere.toString());
		}
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(VendorUser.class));
	}

	/**
	 * Looks up one customer user by key, with no org_type filter and with inner company and
	 * organization joins; no match throws EmptyResultDataAccessException, and two matching rows
	 * throw IncorrectResultSizeDataAccessException.
	 */
	@Override
	public CustomerUser loadCustomerUserByUserKey(int companyKey, int userKey) {
		String sql = generateExternalUserSQL("customer_user_type", "customer_user", false)
				+ " WHERE u.company_key = :companyKey AND u.user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, BeanPropertyRowMapper.newInstance(CustomerUser.class));
	}

	/**
	 * Customer (org_type 2) users; extraWhere follows the rule of findInternalUser.
	 */
	@Override
	public List<CustomerUser> findCustomerUser(int companyKey, Literal extraWhere) {
		StringBuilder sql = new StringBuilder();
		// true loosens only the company join: a customer with no company row still appears, with
		// null company name and language, while the organization join stays inner.
		sql.append(generateExternalUserSQL("customer_user_type", "customer_user", true));
		sql.append(" WHERE u.company_key = :companyKey AND u.org_type = 2 \n");
		if (extraWhere != null) {
			sql.append(" ").append(extraWhere.toString());
		}
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(CustomerUser.class));
	}

	/**
	 * Exactly one user must match; none throws EmptyResultDataAccessException.
	 */
	@Override
	public User loadUserByUserID(int companyKey, String userID) {
		// Two users with the same login ID in one company make queryForObject throw
		// IncorrectResultSizeDataAccessException.
		String sql = generateUserSQL(true) + " WHERE u.company_key = :companyKey AND u.user_id = :userID";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userID", userID);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, new UserRowMapper());
	}

	/**
	 * Members of one group, from group_member; group keys are unique across companies.
	 */
	@Override
	public List<User> loadUsersByGroupKey(int groupKey) {
		// The only filter is gm.group_key, with no company key. The group_member join matches both
		// company and user key, so a member row counts only for a user of its own company.
		String sql = generateUserSQL(true)
				+ " JOIN group_member gm ON (gm.company_key = u.company_key AND gm.user_key = u.user_key) \n"
				+ " WHERE gm.group_key = :groupKey ORDER BY u.user_id";
		SqlParameterSource params = new MapSqlParameterSource().addValue("groupKey", groupKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	@Override
	public List<User> loadUsersByClassLevel(int companyKey, int classLevel) {
		// One exact class level, ordered by login ID; archived and inactive users are included.
		String sql = generateUserSQL(true)
				+ " WHERE u.company_key = :companyKey AND u.class_level = :classLevel ORDER BY u.user_id";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("classLevel", classLevel);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	/**
	 * An empty collection matches no user.
	 */
	@Override
	public List<User> loadUsersByClassLevel(int companyKey, Collection<Integer> classLevels) {
		// A null or empty collection is answered without a query, so IN (:classLevels) is only
		// expanded from at least one value. The result is a new mutable list.
		if (classLevels == null || classLevels.isEmpty()) {
			return new ArrayList<User>();
		}
		String sql = generateUserSQL(true)
				+ " WHERE u.company_key = :companyKey AND u.class_level IN (:classLevels) ORDER BY u.user_id";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("classLevels", classLevels);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	@Override
	public List<User> loadUsersByOrgKey(int companyKey, int orgKey) {
		// Sorted by seq_no, then by login ID for ties. For example, seq 1 "zed", seq 1 "amy" and
		// seq 2 "bob" come back as amy, zed, bob.
		String sql = generateUserSQL(true)
				+ " WHERE u.company_key = :companyKey AND u.org_obj_key = :orgKey ORDER BY u.seq_no, u.user_id";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgKey", orgKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	/**
	 * Active ('A') users that are not archived in any of the organizations; an empty collection
	 * matches no user.
	 */
	@Override
	public List<User> loadActiveUsersByOrgKeys(int companyKey, Collection<Integer> orgKeys) {
		// Same guard as loadUsersByClassLevel: a null or empty collection returns a new empty list
		// without a query.
		if (orgKeys == null || orgKeys.isEmpty()) {
			return new ArrayList<User>();
		}
		// COALESCE makes a null archived flag count as not archived. Status must be exactly 'A',
		// so any other status, null included, is left out. The inner company join of the full user
		// select still applies.
		String sql = generateUserSQL(true)
				+ " WHERE u.company_key = :companyKey AND u.org_obj_key IN (:orgKeys) \n"
				+ "     AND u.user_status = 'A' AND COALESCE(u.is_archived_flag, 'N') <> 'Y' ORDER BY u.seq_no, u.user_id";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgKeys", orgKeys);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	/**
	 * Same selection as loadActiveUsersByOrgKeys, keys only.
	 */
	@Override
	public List<Integer> loadActiveUserKeysByOrgKeys(int companyKey, Collection<Integer> orgKeys) {
		// A null or empty collection returns an empty list without touching the database.
		if (orgKeys == null || orgKeys.isEmpty()) {
			return new ArrayList<Integer>();
		}
		// Reads tm_user alone, without the company and organization joins. It can therefore return
		// keys of users whose company row is missing, and it sorts by user key rather than
		// sequence number.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT u.user_key FROM tm_user u \n");
		sql.append(" WHERE u.company_key = :companyKey AND u.org_obj_key IN (:orgKeys) \n");
		sql.append("     AND u.user_status = 'A' AND COALESCE(u.is_archived_flag, 'N') <> 'Y' ORDER BY u.user_key");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgKeys", orgKeys);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, new UserKeyRowMapper());
	}

	@Override
	public List<User> loadAllUsersByCompanyKey(int companyKey) {
		// Every user of the company, archived, suspended and external ones included, sorted by
		// login ID.
		String sql = generateUserSQL(true) + " WHERE u.company_key = :companyKey ORDER BY u.user_id";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	/**
	 * extraWhere (e.g. " AND u.user_status = 'A'") is appended as given after the company
	 * condition; it can only refer to :companyKey.
	 */
	@Override
	public List<User> loadCompanyUsers(int companyKey, String extraWhere) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateUserSQL(true));
		sql.append(" WHERE u.company_key = :companyKey \n");
		if (extraWhere != null) {
			sql.append(" ").append(extraWhere);
		}
		// ORDER BY comes after extraWhere, so extraWhere must be a condition only; an ORDER BY of
		// its own would give the statement two.
		sql.append(" ORDER BY u.user_id");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, new UserRowMapper());
	}

	@Override
	public List<User> loadCompanyInternalUsers(int companyKey) {
		// org_type 0 means internal, the same value findInternalUser and getUserNodes filter on.
		return loadCompanyUsers(companyKey, " AND u.org_type = 0");
	}

	@Override
	public List<User> loadCompanyExternalUsers(int companyKey) {
		// Takes every non-zero org_type, vendor (1) and customer (2) alike. A null org_type
		// matches neither this nor the internal variant, because comparisons with null are never
		// true.
		return loadCompanyUsers(companyKey, " AND u.org_type <> 0");
	}

	/**
	 * Users whose comma-separated role list holds doc_admin, as User.isDocAdmin reads it.
	 */
	@Override
	public List<User> loadDocAdminUsers(int companyKey) {
		// Commas around the list let whole entries match. For example, "admin,doc_admin" becomes
		// ",admin,doc_admin," and matches, "doc_admin2" becomes ",doc_admin2," and does not, and
		// null roles become ",," and do not.
		return loadCompanyUsers(companyKey, " AND (',' || COALESCE(u.user_roles, '') || ',') LIKE '%,doc_admin,%'");
	}

	@Override
	public List<User> loadUsersByGroupID(int companyKey, String groupID) {
		// The group is matched by its group_id inside the company. Both joins line up on company
		// key, so members and groups of other companies never mix.
		String sql = generateUserSQL(true)
				+ " JOIN group_member gm ON (gm.company_key = u.company_key AND gm.user_key = u.user_key) \n"
				+ " JOIN tm_group g ON (g.company_key = gm.company_key AND g.group_key = gm.group_key) \n"
				+ " WHERE u.company_key = :companyKey AND g.group_id = :groupID ORDER BY u.user_id";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("groupID", groupID);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
	}

	@Override
	public UserBrief loadUserBrief(int companyKey, int userKey) {
		// No match throws EmptyResultDataAccessException and several throw
		// IncorrectResultSizeDataAccessException. Because of the LEFT joins, a user without an
		// organization or company row is still returned.
		String sql = generateUserBriefSQL() + " WHERE u.company_key = :companyKey AND u.user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, new UserBriefRowMapper());
	}

	@Override
	public UserBrief loadUserBrief(int companyKey, String userId) {
		// Same lookup keyed by login ID; the same exceptions apply when zero or several users
		// carry that ID.
		String sql = generateUserBriefSQL() + " WHERE u.company_key = :companyKey AND u.user_id = :userId";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userId", userId);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, new UserBriefRowMapper());
	}

	/**
	 * Every user of the company plus every group, shaped like a brief (user_type 4), sorted by ID.
	 */
	@Override
	public List<UserBrief> loadUserBriefsByCompanyKey(int companyKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateUserBriefSQL());
		sql.append(" WHERE u.company_key = :companyKey \n");
		sql.append(" UNION \n");
		// The group fills the user key slot with group_key, position 5 with group_id and position
		// 6 with group_name. It sets org key, org type and org name to 0, 0 and '', takes status
		// from tm_group and type 4.
		sql.append(" SELECT g.group_key, 0, 0, '', g.group_id, g.group_name, '', 0, '', 0, g.status, 4, \n");
		// The ten empty strings cover licence type through mobile e-mail. The two casts line up
		// with created_at and last_login; the casts on the next two lines line up with
		// last_login_error and password_last_changed.
		sql.append("     '', '', '', '', '', '', '', '', '', '', CAST(NULL AS timestamp), CAST(NULL AS timestamp), \n");
		sql.append("     'N', 'N', '', '', '', 'N', '', 0, 0, 0, 0, '', '', 0, CAST(NULL AS timestamp), \n");
		sql.append("     c.company_name, c.language, c.company_key, '', CAST(NULL AS timestamp) \n");
		sql.append(" FROM tm_group g \n");
		// LEFT JOIN here, while loadUserByUserKey joins groups to company inner, so a group
		// without a company row still appears, with null company columns.
		sql.append(" LEFT JOIN company c ON c.company_key = g.company_key \n");
		sql.append(" WHERE g.company_key = :companyKey \n");
		// ORDER BY 5 sorts the whole union by its fifth column: the login ID for users and the
		// group ID for groups. The two kinds interleave, so users "amy" and "zed" with group "dev"
		// come back as amy, dev, zed.
		sql.append(" ORDER BY 5");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, new UserBriefRowMapper());
	}

	/**
	 * Users flagged as organization supervisors.
	 */
	@Override
	public List<UserBrief> loadSupervisorUserBriefsByCompanyKey(int companyKey) {
		// Only an exact 'Y' counts; 'N' and null are left out. The LEFT joins keep supervisors who
		// have no organization row.
		String sql = generateUserBriefSQL()
				+ " WHERE u.company_key = :companyKey AND u.is_org_supervisor_flag = 'Y' ORDER BY u.user_id";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserBriefRowMapper());
	}

	/**
	 * Parameters follow the callers: key, company, org type and org, sequence number, login ID,
	 * encrypted password, name, administrator, status, type, licence, roles, contact and LDAP
	 * columns, class level, validity date (yyyymmdd), costs, profile columns and captcha setting.
	 * created_at and password_last_changed take the database clock; the user starts unarchived
	 * with no failed logins.
	 */
	@Override
	public void createUser(int userKey, int companyKey, int orgType, int orgKey, int seqNo, String userID,
			String password, String userName, int adminByKey, String adminByID, String userStatus, int userType,
			String userLicenseType, String userRoles, String prefix, String title, String workPhone, String workPhoneExt,
			String homePhone, String mobilePhone, String fax, String email, String docServerId, String mobileEmail,
			String attr1, String attr2, String attr3, String attr4, String aboutMe, String isFromLdapFlag, String ldapCN,
			String ldapOU, String ldapID, String isOrgSupervisorFlag, String extDirectedOrgList, int classLevel,
			int validDuration, int costStdTime, int costOverTime, String vintage, String career, String expertise,
			String exDepartmentName, String contactAddress, String residenceAddress, String sex, String identityNumber,
			String captchaEnabled) {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO tm_user (user_key, company_key, org_type, org_obj_key, seq_no, user_id, passwd, \n");
		sql.append("     user_name, admin_by_key, admin_by_id, user_status, user_type, user_license_type, user_roles, \n");
		sql.append("     prefix, title, work_phone, work_phone_ext, home_phone, mobile_phone, fax, email, doc_server_id, \n");
		sql.append("     mobile_email, attr1, attr2, attr3, attr4, about_me, is_from_ldap_flag, ldap_cn, ldap_ou, ldap_id, \n");
		sql.append("     is_org_supervisor_flag, ext_directed_org_list, class_level, valid_duration, cost_std_time, \n");
		sql.append("     cost_over_time, vintage, career, expertise, ex_department_name, contact_address, \n");
		sql.append("     residence_address, sex, identity_number, captcha_enabled, is_archived_flag, count_login_error, \n");
		sql.append("     created_at, password_last_changed) \n");
		sql.append(" VALUES (:userKey, :companyKey, :orgType, :orgKey, :seqNo, :userID, :password, \n");
		sql.append("     :userName, :adminByKey, :adminByID, :userStatus, :userType, :userLicenseType, :userRoles, \n");
		sql.append("     :prefix, :title, :workPhone, :workPhoneExt, :homePhone, :mobilePhone, :fax, :email, :docServerId, \n");
		sql.append("     :mobileEmail, :attr1, :attr2, :attr3, :attr4, :aboutMe, :isFromLdapFlag, :ldapCN, :ldapOU, :ldapID, \n");
		sql.append("     :isOrgSupervisorFlag, :extDirectedOrgList, :classLevel, :validDuration, :costStdTime, \n");
		sql.append("     :costOverTime, :vintage, :career, :expertise, :exDepartmentName, :contactAddress, \n");
		// Columns left out of the list, such as last_login, last_login_error,
		// load_welcome_page_flag, recent keys, default_login_goto, history and reset passwords and
		// user_module_setting, take whatever the table defines for them.
		sql.append("     :residenceAddress, :sex, :identityNumber, :captchaEnabled, 'N', 0, \n");
		// In PostgreSQL now() returns the start time of the current transaction, so created_at and
		// password_last_changed receive the same instant.
		sql.append("     now(), now())");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("userKey", userKey).addValue("companyKey", companyKey).addValue("orgType", orgType)
				.addValue("orgKey", orgKey).addValue("seqNo", seqNo).addValue("userID", userID)
				.addValue("password", password).addValue("userName", userName).addValue("adminByKey", adminByKey)
				.addValue("adminByID", adminByID).addValue("userStatus", userStatus).addValue("userType", userType)
				.addValue("userLicenseType", userLicenseType).addValue("userRoles", userRoles)
				.addValue("prefix", prefix).addValue("title", title).addValue("workPhone", workPhone)
				.addValue("workPhoneExt", workPhoneExt).addValue("homePhone", homePhone)
				.addValue("mobilePhone", mobilePhone).addValue("fax", fax).addValue("email", email)
				.addValue("docServerId", docServerId).addValue("mobileEmail", mobileEmail)
				.addValue("attr1", attr1).addValue("attr2", attr2).addValue("attr3", attr3).addValue("attr4", attr4)
				.addValue("aboutMe", aboutMe).addValue("isFromLdapFlag", isFromLdapFlag).addValue("ldapCN", ldapCN)
				.addValue("ldapOU", ldapOU).addValue("ldapID", ldapID)
				.addValue("isOrgSupervisorFlag", isOrgSupervisorFlag).addValue("extDirectedOrgList", extDirectedOrgList)
				.addValue("classLevel", classLevel).addValue("validDuration", validDuration)
				.addValue("costStdTime", costStdTime).addValue("costOverTime", costOverTime)
				.addValue("vintage", vintage).addValue("career", career).addValue("expertise", expertise)
				.addValue("exDepartmentName", exDepartmentName).addValue("contactAddress", contactAddress)
				.addValue("residenceAddress", residenceAddress).addValue("sex", sex)
				.addValue("identityNumber", identityNumber).addValue("captchaEnabled", captchaEnabled);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Parameters follow the callers: user key, company, then the vendor_user columns.
	 */
	@Override
	public void createVendorUser(int userKey, int companyKey, String mailingAddress, int vendorUserType,
			String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite, String bankName,
			String bankBranch, String bankAccount, int personalInfoValidDuration) {
		// Passes the vendor table and its type column name. insertExternalUser takes the user key
		// before the company key, although the insert writes company_key first.
		insertExternalUser("vendor_user", "vendor_user_type", userKey, companyKey, mailingAddress, vendorUserType,
				secretaryName, secretaryPhone, secretaryEmail, personalWebsite, bankName, bankBranch, bankAccount,
				personalInfoValidDuration);
	}

	@Override
	public void createCustomerUser(int userKey, int companyKey, String mailingAddress, int customerUserType,
			String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite, String bankName,
			String bankBranch, String bankAccount, int personalInfoValidDuration) {
		// Passes the customer table and its type column name to the same insert used for vendors.
		insertExternalUser("customer_user", "customer_user_type", userKey, companyKey, mailingAddress, customerUserType,
				secretaryName, secretaryPhone, secretaryEmail, personalWebsite, bankName, bankBranch, bankAccount,
				personalInfoValidDuration);
	}

	/**
	 * Shared by insert and update, so both statements bind the same names. The type value always
	 * goes in as :type and the validity as :duration, whichever table is used.
	 */
	private MapSqlParameterSource externalUserParams(int userKey, int companyKey, String mailingAddress, int type,
			String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite, String bankName,
			String bankBranch, String bankAccount, int personalInfoValidDuration) {
		return new MapSqlParameterSource()
				.addValue("userKey", userKey).addValue("companyKey", companyKey)
				.addValue("mailingAddress", mailingAddress).addValue("type", type)
				.addValue("secretaryName", secretaryName).addValue("secretaryPhone", secretaryPhone)
				.addValue("secretaryEmail", secretaryEmail).addValue("personalWebsite", personalWebsite)
				.addValue("bankName", bankName).addValue("bankBranch", bankBranch).addValue("bankAccount", bankAccount)
				.addValue("duration", personalInfoValidDuration);
	}

	private void insertExternalUser(String table, String typeColumn, int userKey, int companyKey, String mailingAddress,
			int type, String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite,
			String bankName, String bankBranch, String bankAccount, int personalInfoValidDuration) {
		StringBuilder sql = new StringBuilder();
		// table and typeColumn are concatenated from the two literal pairs the create methods
		// pass.
		sql.append(" INSERT INTO ").append(table).append(" (company_key, user_key, mailing_address, ").append(typeColumn);
		sql.append(", \n     secretary_name, secretary_phone, secretary_email, personal_website, bank_name, bank_branch, \n");
		sql.append("     bank_account, personal_info_valid_duration) \n");
		sql.append(" VALUES (:companyKey, :userKey, :mailingAddress, :type, :secretaryName, :secretaryPhone, \n");
		sql.append("     :secretaryEmail, :personalWebsite, :bankName, :bankBranch, :bankAccount, :duration)");
		getNamedParameterJdbcTemplate().update(sql.toString(), externalUserParams(userKey, companyKey, mailingAddress,
				type, secretaryName, secretaryPhone, secretaryEmail, personalWebsite, bankName, bankBranch, bankAccount,
				personalInfoValidDuration));
	}

	private void updateExternalUser(String table, String typeColumn, int userKey, int companyKey, String mailingAddress,
			int type, String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite,
			String bankName, String bankBranch, String bankAccount, int personalInfoValidDuration) {
		StringBuilder sql = new StringBuilder();
		// Matches on company and user key. A user without a row in that table gets no row changed
		// and no error, because the update count is not returned.
		sql.append(" UPDATE ").append(table).append(" SET mailing_address = :mailingAddress, ");
		sql.append(typeColumn).append(" = :type, \n");
		sql.append("     secretary_name = :secretaryName, secretary_phone = :secretaryPhone, \n");
		sql.append("     secretary_email = :secretaryEmail, personal_website = :personalWebsite, bank_name = :bankName, \n");
		sql.append("     bank_branch = :bankBranch, bank_account = :bankAccount, personal_info_valid_duration = :duration \n");
		sql.append(" WHERE company_key = :companyKey AND user_key = :userKey");
		getNamedParameterJdbcTemplate().update(sql.toString(), externalUserParams(userKey, companyKey, mailingAddress,
				type, secretaryName, secretaryPhone, secretaryEmail, personalWebsite, bankName, bankBranch, bankAccount,
				personalInfoValidDuration));
	}

	/**
	 * Parameters follow the callers: company, org type and org, user key, name, administrator,
	 * sequence number, status, roles, contact and LDAP columns, class level, validity date, costs
	 * and profile columns. The login ID and password are left as they are.
	 */
	@Override
	public void updateUser(int companyKey, int orgType, int orgKey, int userKey, String userName, int adminByKey,
			String adminByID, int seqNo, String userStatus, String userRoles, String prefix, String title,
			String workPhone, String workPhoneExt, String homePhone, String mobilePhone, String fax, String email,
			String docServerId, String mobileEmail, String attr1, String attr2, String attr3, String attr4,
			String aboutMe, String isFromLdapFlag, String isArchivedFlag, String ldapCN, String ldapOU, String ldapID,
			String isOrgSupervisorFlag, String extDirectedOrgList, int classLevel, int validDuration, int costStdTime,
			int costOverTime, String vintage, String career, String expertise, String exDepartmentName,
			String contactAddress, String residenceAddress, String sex, String identityNumber) {
		StringBuilder sql = new StringBuilder();
		// user_type, user_license_type and captcha_enabled are not in this SET list either. In
		// this class captcha_enabled is written only by createUser, and the licence by
		// changeLicenseType, setUserLicenseAndModule and updateTMUserAndLicenseType.
		sql.append(" UPDATE tm_user SET org_type = :orgType, org_obj_key = :orgKey, user_name = :userName, \n");
		sql.append("     admin_by_key = :adminByKey, admin_by_id = :adminByID, seq_no = :seqNo, user_status = :userStatus, \n");
		sql.append("     user_roles = :userRoles, prefix = :prefix, title = :title, work_phone = :workPhone, \n");
		sql.append("     work_phone_ext = :workPhoneExt, home_phone = :homePhone, mobile_phone = :mobilePhone, fax = :fax, \n");
		sql.append("     email = :email, doc_server_id = :docServerId, mobile_email = :mobileEmail, attr1 = :attr1, \n");
		sql.append("     attr2 = :attr2, attr3 = :attr3, attr4 = :attr4, about_me = :aboutMe, \n");
		sql.append("     is_from_ldap_flag = :isFromLdapFlag, is_archived_flag = :isArchivedFlag, ldap_cn = :ldapCN, \n");
		sql.append("     ldap_ou = :ldapOU, ldap_id = :ldapID, is_org_supervisor_flag = :isOrgSupervisorFlag, \n");
		sql.append("     ext_directed_org_list = :extDirectedOrgList, class_level = :classLevel, \n");
		sql.append("     valid_duration = :validDuration, cost_std_time = :costStdTime, cost_over_time = :costOverTime, \n");
		sql.append("     vintage = :vintage, career = :career, expertise = :expertise, \n");
		sql.append("     ex_department_name = :exDepartmentName, contact_address = :contactAddress, \n");
		sql.append("     residence_address = :residenceAddress, sex = :sex, identity_number = :identityNumber \n");
		sql.append(" WHERE company_key = :companyKey AND user_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("orgType", orgType).addValue("orgKey", orgKey)
				.addValue("userKey", userKey).addValue("userName", userName).addValue("adminByKey", adminByKey)
				.addValue("adminByID", adminByID).addValue("seqNo", seqNo).addValue("userStatus", userStatus)
				.addValue("userRoles", userRoles).addValue("prefix", prefix).addValue("title", title)
				.addValue("workPhone", workPhone).addValue("workPhoneExt", workPhoneExt)
				.addValue("homePhone", homePhone).addValue("mobilePhone", mobilePhone).addValue("fax", fax)
				.addValue("email", email).addValue("docServerId", docServerId).addValue("mobileEmail", mobileEmail)
				.addValue("attr1", attr1).addValue("attr2", attr2).addValue("attr3", attr3).addValue("attr4", attr4)
				.addValue("aboutMe", aboutMe).addValue("isFromLdapFlag", isFromLdapFlag)
				.addValue("isArchivedFlag", isArchivedFlag).addValue("ldapCN", ldapCN).addValue("ldapOU", ldapOU)
				.addValue("ldapID", ldapID).addValue("isOrgSupervisorFlag", isOrgSupervisorFlag)
				.addValue("extDirectedOrgList", extDirectedOrgList).addValue("classLevel", classLevel)
				.addValue("validDuration", validDuration).addValue("costStdTime", costStdTime)
				.addValue("costOverTime", costOverTime).addValue("vintage", vintage).addValue("career", career)
				.addValue("expertise", expertise).addValue("exDepartmentName", exDepartmentName)
				.addValue("contactAddress", contactAddress).addValue("residenceAddress", residenceAddress)
				.addValue("sex", sex).addValue("identityNumber", identityNumber);
		// The update count is dropped, so a key that matches no user changes nothing and raises no
		// error.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public void updateVendorUser(int userKey, int companyKey, String mailingAddress, int vendorUserType,
			String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite, String bankName,
			String bankBranch, String bankAccount, int personalInfoValidDuration) {
		updateExternalUser("vendor_user", "vendor_user_type", userKey, companyKey, mailingAddress, vendorUserType,
				secretaryName, secretaryPhone, secretaryEmail, personalWebsite, bankName, bankBranch, bankAccount,
				personalInfoValidDuration);
	}

	@Override
	public void updateCustomerUser(int userKey, int companyKey, String mailingAddress, int customerUserType,
			String secretaryName, String secretaryPhone, String secretaryEmail, String personalWebsite, String bankName,
			String bankBranch, String bankAccount, int personalInfoValidDuration) {
		updateExternalUser("customer_user", "customer_user_type", userKey, companyKey, mailingAddress, customerUserType,
				secretaryName, secretaryPhone, secretaryEmail, personalWebsite, bankName, bankBranch, bankAccount,
				personalInfoValidDuration);
	}

	/**
	 * Refreshes a user from the directory service, matched by login ID within the company.
	 */
	@Override
	public void updateUserFromDirectory(int companyKey, int orgKey, String userID, String userName, String userStatus,
			String workPhone, String homePhone, String mobilePhone, String fax, String email, String mobileEmail,
			String isArchivedFlag, String ldapCN, String ldapOU, String ldapID, String isOrgSupervisorFlag,
			String extDirectedOrgList) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE tm_user SET org_obj_key = :orgKey, user_name = :userName, user_status = :userStatus, \n");
		sql.append("     work_phone = :workPhone, home_phone = :homePhone, mobile_phone = :mobilePhone, fax = :fax, \n");
		sql.append("     email = :email, mobile_email = :mobileEmail, is_archived_flag = :isArchivedFlag, \n");
		sql.append("     ldap_cn = :ldapCN, ldap_ou = :ldapOU, ldap_id = :ldapID, \n");
		sql.append("     is_org_supervisor_flag = :isOrgSupervisorFlag, ext_directed_org_list = :extDirectedOrgList \n");
		// Keyed by user_id rather than user_key, so the directory's login ID must equal
		// tm_user.user_id. org_type, roles, type and licence stay as stored.
		sql.append(" WHERE company_key = :companyKey AND user_id = :userID");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("orgKey", orgKey).addValue("userID", userID)
				.addValue("userName", userName).addValue("userStatus", userStatus).addValue("workPhone", workPhone)
				.addValue("homePhone", homePhone).addValue("mobilePhone", mobilePhone).addValue("fax", fax)
				.addValue("email", email).addValue("mobileEmail", mobileEmail).addValue("isArchivedFlag", isArchivedFlag)
				.addValue("ldapCN", ldapCN).addValue("ldapOU", ldapOU).addValue("ldapID", ldapID)
				.addValue("isOrgSupervisorFlag", isOrgSupervisorFlag).addValue("extDirectedOrgList", extDirectedOrgList);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Parameters follow the caller: company, org type, user key, name, administrator, status,
	 * roles, about-me text and e-mail.
	 */
	@Override
	public void updateGuest(int companyKey, int orgType, int userKey, String userName, int adminByKey,
			String adminByID, String userStatus, String userRoles, String aboutMe, String email) {
		StringBuilder sql = new StringBuilder();
		// Only eight columns change; org_obj_key, contact numbers apart from e-mail, LDAP columns
		// and profile columns keep their values.
		sql.append(" UPDATE tm_user SET org_type = :orgType, user_name = :userName, admin_by_key = :adminByKey, \n");
		sql.append("     admin_by_id = :adminByID, user_status = :userStatus, user_roles = :userRoles, \n");
		sql.append("     about_me = :aboutMe, email = :email \n");
		sql.append(" WHERE company_key = :companyKey AND user_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("orgType", orgType).addValue("userKey", userKey)
				.addValue("userName", userName).addValue("adminByKey", adminByKey).addValue("adminByID", adminByID)
				.addValue("userStatus", userStatus).addValue("userRoles", userRoles).addValue("aboutMe", aboutMe)
				.addValue("email", email);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Parameters follow the caller: the user is moved to orgKey and gets the supervisor flag and
	 * externally directed org list given.
	 */
	@Override
	public void changeSupervisorPrivilege(int companyKey, int userKey, int orgKey, String isOrgSupervisorFlag,
			String extDirectedOrgList) {
		StringBuilder sql = new StringBuilder();
		// org_type is not touched, so orgKey must be an organization of the user's current org
		// type for the org join (o.type = u.org_type) to find it.
		sql.append(" UPDATE tm_user SET org_obj_key = :orgKey, is_org_supervisor_flag = :isOrgSupervisorFlag, \n");
		sql.append("     ext_directed_org_list = :extDirectedOrgList \n");
		sql.append(" WHERE company_key = :companyKey AND user_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("orgKey", orgKey)
				.addValue("isOrgSupervisorFlag", isOrgSupervisorFlag).addValue("extDirectedOrgList", extDirectedOrgList);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Sets one column of one user; the column name is always a literal of this class.
	 */
	private int updateUserColumn(int companyKey, int userKey, String column, Object value) {
		// Returns the rows changed, 0 when no user of the company has that key. Most callers drop
		// the count, while updateResetPassword returns it.
		String sql = " UPDATE tm_user SET " + column + " = :value WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("value", value);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public void changeExtDirectedOrg(int companyKey, int userKey, String extDirectedOrg) {
		updateUserColumn(companyKey, userKey, "ext_directed_org_list", extDirectedOrg);
	}

	@Override
	public void changeEmail(int companyKey, int userKey, String email) {
		updateUserColumn(companyKey, userKey, "email", email);
	}

	/**
	 * Stores the already encrypted password and stamps password_last_changed.
	 */
	@Override
	public void changePassword(int companyKey, int userKey, String password) {
		// Stamps password_last_changed even when the new password equals the stored one, unlike
		// updateTMUserColumns, which stamps only on a real change. The history columns are left
		// alone.
		String sql = " UPDATE tm_user SET passwd = :password, password_last_changed = now() \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("password", password);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public void changeUserStatus(int companyKey, int userKey, String status) {
		// Any status text is stored as given; only 'A' counts as active for
		// loadActiveUsersByOrgKeys and loadActiveUserKeysByOrgKeys.
		updateUserColumn(companyKey, userKey, "user_status", status);
	}

	@Override
	public void changeLicenseType(int companyKey, int userKey, String licenseType) {
		updateUserColumn(companyKey, userKey, "user_license_type", licenseType);
	}

	@Override
	public void setRecentProjObjKeys(int companyKey, int userKey, String projObjKeys) {
		// The recent project keys are stored as one text value exactly as passed;
		// setRecentBpObjKeys below does the same for its column.
		updateUserColumn(companyKey, userKey, "recent_proj_obj_keys", projObjKeys);
	}

	@Override
	public void setRecentBpObjKeys(int companyKey, int userKey, String bpObjKeys) {
		updateUserColumn(companyKey, userKey, "recent_bp_obj_keys", bpObjKeys);
	}

	/**
	 * Stamps last_login with the database clock and clears the failed-login count; matched on
	 * user_key alone.
	 */
	@Override
	public void setLastLogin(int userKey) {
		// Clearing count_login_error here restarts the counting that setLastLoginError stamps at
		// every third failure.
		String sql = " UPDATE tm_user SET last_login = now(), count_login_error = 0 WHERE user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource().addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Stores errCount as given; last_login_error moves only when the count is a positive multiple
	 * of 3.
	 */
	@Override
	public void setLastLoginError(int userKey, int errCount) {
		StringBuilder sql = new StringBuilder(" UPDATE tm_user SET ");
		// For example, errCount 3 and 6 stamp last_login_error, while 1, 2, 4 and 5 only store the
		// count, and 0 stores 0 without a stamp. The count is not incremented here; the caller
		// computes it.
		if (errCount > 0 && errCount % 3 == 0) {
			sql.append(" last_login_error = now(), ");
		}
		sql.append(" count_login_error = :count WHERE user_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("count", errCount)
				.addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public void setDefaultLoginGoto(int userKey, String defaultLoginGoto) {
		// Matched on user_key alone, like setLastLogin and setLastLoginError, so no company key is
		// needed.
		String sql = " UPDATE tm_user SET default_login_goto = :defaultLoginGoto WHERE user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("userKey", userKey).addValue("defaultLoginGoto", defaultLoginGoto);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Writes a login line with the remote address to tm_log.
	 */
	@Override
	public void logLogin(int companyKey, int userKey, String remoteIP) {
		String sql = " INSERT INTO tm_log (company_key, user_key, message) VALUES (:companyKey, :userKey, :message)";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey)
				.addValue("message", "login from " + remoteIP);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Parameters follow the caller: company, user, old type, new type. The type changes only when
	 * the stored type is still the old one.
	 */
	@Override
	public void changeUserType(int companyKey, int userKey, int oldUserType, int newUserType) {
		// For example, old type 2 and new type 1 change a stored 2 to 1. A stored 3 is left as it
		// is, and nothing tells the caller, since the count is dropped.
		String sql = " UPDATE tm_user SET user_type = :newUserType \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey AND user_type = :oldUserType";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey)
				.addValue("oldUserType", oldUserType).addValue("newUserType", newUserType);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Shared by the tm_group reads so UserGroup is always built from the same six columns in the
	 * same order, through the alias g. The public getUserGroupInWSTeam writes its own list
	 * instead.
	 */
	private static final String USER_GROUP_COLUMNS = " SELECT g.group_key, g.company_key, g.group_id, g.group_name, g.status, g.description \n";

	@Override
	public List<UserGroup> loadUserGroupByCompanyKey(int companyKey) {
		// All groups of the company, whatever their status, sorted by group ID.
		String sql = USER_GROUP_COLUMNS + " FROM tm_group g WHERE g.company_key = :companyKey ORDER BY g.group_id";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql, params, (rs, rowNum) -> new UserGroup(rs));
	}

	/**
	 * Exactly one group must match; none throws EmptyResultDataAccessException.
	 */
	@Override
	public UserGroup loadUserGroupByGroupKey(int groupKey) {
		// Filters on group_key alone with no company key; several matches would throw
		// IncorrectResultSizeDataAccessException.
		String sql = USER_GROUP_COLUMNS + " FROM tm_group g WHERE g.group_key = :groupKey";
		SqlParameterSource params = new MapSqlParameterSource().addValue("groupKey", groupKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, (rs, rowNum) -> new UserGroup(rs));
	}

	@Override
	public List<UserGroup> loadUserGroupsByUserKey(int companyKey, int userKey) {
		// Groups are reached through group_member on both company and group key, so only
		// memberships inside the given company count.
		String sql = USER_GROUP_COLUMNS + " FROM tm_group g \n"
				+ " JOIN group_member gm ON (gm.company_key = g.company_key AND gm.group_key = g.group_key) \n"
				+ " WHERE g.company_key = :companyKey AND gm.user_key = :userKey ORDER BY g.group_id";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().query(sql, params, (rs, rowNum) -> new UserGroup(rs));
	}

	/**
	 * Parameters follow the caller: group key, company, group ID, name, status and description.
	 */
	@Override
	public void createUserGroup(int groupKey, int companyKey, String groupID, String groupName, String status,
			String description) {
		String sql = " INSERT INTO tm_group (group_key, company_key, group_id, group_name, status, description) \n"
				+ " VALUES (:groupKey, :companyKey, :groupID, :groupName, :status, :description)";
		getNamedParameterJdbcTemplate().update(sql, userGroupParams(groupKey, companyKey, groupID, groupName, status, description));
	}

	@Override
	public void updateUserGroup(int groupKey, int companyKey, String groupID, String groupName, String status,
			String description) {
		// group_id can be renamed too, since the row is matched on company and group key only.
		String sql = " UPDATE tm_group SET group_id = :groupID, group_name = :groupName, status = :status, \n"
				+ "     description = :description WHERE company_key = :companyKey AND group_key = :groupKey";
		getNamedParameterJdbcTemplate().update(sql, userGroupParams(groupKey, companyKey, groupID, groupName, status, description));
	}

	private SqlParameterSource userGroupParams(int groupKey, int companyKey, String groupID, String groupName,
			String status, String description) {
		// One builder for both createUserGroup and updateUserGroup keeps their parameter names
		// identical.
		return new MapSqlParameterSource()
				.addValue("groupKey", groupKey).addValue("companyKey", companyKey).addValue("groupID", groupID)
				.addValue("groupName", groupName).addValue("status", status).addValue("description", description);
	}

	/**
	 * Parameters follow the callers: group key, company, member user key.
	 */
	@Override
	public void addUserToUserGroup(int groupKey, int companyKey, int userKey) {
		// Plain insert without an existence check, unlike the NOT EXISTS inserts used for push
		// tokens, signature hashes and home page layouts.
		String sql = " INSERT INTO group_member (company_key, group_key, user_key) VALUES (:companyKey, :groupKey, :userKey)";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("groupKey", groupKey).addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Parameters follow the caller: group key, company.
	 */
	@Override
	public void removeUsersFromUserGroup(int groupKey, int companyKey) {
		// Removes every member of the group at once; the tm_group row itself stays, so
		// updateUserGroup and addUserToUserGroup still work on it.
		String sql = " DELETE FROM group_member WHERE company_key = :companyKey AND group_key = :groupKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("groupKey", groupKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Parameters follow the callers: company, user, login ID, encrypted password, type, roles and
	 * administrator. The new password is stamped as changed now; the person's account becomes active
	 * (status A; a person without an account is kept in status S).
	 */
	@Override
	public void authorizeTMUser(int companyKey, int userKey, String userID, String password, int userType,
			String userRoles, int adminByKey, String adminByID) {
		// Passes status "A" and a null licence type, so the status always becomes A and the
		// licence column stays as stored.
		updateTMUserColumns(companyKey, userKey, userID, password, userType, userRoles, "A", adminByKey, adminByID, null);
	}

	@Override
	public void updateTMUser(int companyKey, int userKey, String userID, String password, int userType,
			String userRoles, String userStatus, int adminByKey, String adminByID) {
		// A null licence type keeps the stored licence; a null userStatus keeps the stored status.
		updateTMUserColumns(companyKey, userKey, userID, password, userType, userRoles, userStatus, adminByKey, adminByID, null);
	}

	@Override
	public void updateTMUserAndLicenseType(int companyKey, int userKey, String userID, String password, int userType,
			String userRoles, String userStatus, int adminByKey, String adminByID, String userLicenseType) {
		// The only one of the three callers that can write user_license_type.
		updateTMUserColumns(companyKey, userKey, userID, password, userType, userRoles, userStatus, adminByKey, adminByID,
				userLicenseType);
	}

	/**
	 * A null status or licence type leaves that column as it is.
	 */
	private void updateTMUserColumns(int companyKey, int userKey, String userID, String password, int userType,
			String userRoles, String userStatus, int adminByKey, String adminByID, String userLicenseType) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE tm_user SET user_id = :userID, user_type = :userType, user_roles = :userRoles, \n");
		sql.append("     admin_by_key = :adminByKey, admin_by_id = :adminByID, \n");
		// IS DISTINCT FROM treats a stored null as different, so a first password also stamps the
		// date. The right-hand passwd is the value from before this UPDATE, whatever the order of
		// the SET items. For example, the same encrypted text keeps the old date, while different
		// text stamps now().
		sql.append("     password_last_changed = CASE WHEN passwd IS DISTINCT FROM :password THEN now() ELSE password_last_changed END, \n");
		sql.append("     passwd = :password");
		// userStatus and userLicenseType are bound below even when their SET items are omitted;
		// the template reads only the names that appear in the SQL.
		if (userStatus != null) {
			sql.append(", user_status = :userStatus");
		}
		if (userLicenseType != null) {
			sql.append(", user_license_type = :userLicenseType");
		}
		sql.append(" \n WHERE company_key = :companyKey AND user_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("userID", userID)
				.addValue("password", password).addValue("userType", userType).addValue("userRoles", userRoles)
				.addValue("userStatus", userStatus).addValue("adminByKey", adminByKey).addValue("adminByID", adminByID)
				.addValue("userLicenseType", userLicenseType);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Parameters follow the callers: company, user key. The user's status becomes 'S'.
	 */
	@Override
	public void suspendUserAccount(int companyKey, int userKey) {
		// Only the status changes to S; the archived flag and login counters stay as they are.
		updateUserColumn(companyKey, userKey, "user_status", "S");
	}

	/**
	 * Parameters follow the callers: company, user key.
	 */
	@Override
	public void archiveUser(int companyKey, int userKey) {
		// Only the archived flag changes, so the status may still be 'A'. The active lookups leave
		// such a user out through their COALESCE(is_archived_flag, 'N') <> 'Y' test.
		updateUserColumn(companyKey, userKey, "is_archived_flag", "Y");
	}

	/**
	 * Archives every unarchived user whose validity date (yyyymmdd in valid_duration) lies before
	 * today, in all companies, and returns how many were archived.
	 */
	public int archiveUsersAfterValidDuration() {
		// valid_duration > 0 leaves users with zero or a negative value unarchived forever. With
		// no company filter, the statement covers every company in one pass and returns the total
		// rows changed.
		String sql = " UPDATE tm_user SET is_archived_flag = 'Y' \n"
				+ " WHERE COALESCE(is_archived_flag, 'N') <> 'Y' AND valid_duration > 0 \n"
				+ "     AND valid_duration < CAST(to_char(current_date, 'YYYYMMDD') AS integer)";
		return getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource());
	}

	@Override
	public void changeUserOrg(int companyKey, int userKey, int orgKey, int seqNo) {
		// org_type is not touched, so the new org key has to match the user's current org type for
		// the organization join to find it.
		String sql = " UPDATE tm_user SET org_obj_key = :orgKey, seq_no = :seqNo \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey)
				.addValue("orgKey", orgKey).addValue("seqNo", seqNo);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public void updateLoadWelcomePageFlag(int companyKey, int userKey, String welcomePageFlag) {
		updateUserColumn(companyKey, userKey, "load_welcome_page_flag", welcomePageFlag);
	}

	/**
	 * Stores the two encrypted history passwords; returns the number of rows changed.
	 */
	@Override
	public int updateHistoryPasswords(int companyKey, int userKey, String historyPasswd1, String historyPasswd2) {
		// Both history slots are overwritten together, so a caller keeps a slot unchanged only by
		// passing its current value back.
		String sql = " UPDATE tm_user SET history_passwd1 = :historyPasswd1, history_passwd2 = :historyPasswd2 \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey)
				.addValue("historyPasswd1", historyPasswd1).addValue("historyPasswd2", historyPasswd2);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public int updateResetPassword(int companyKey, int userKey, String resetPasswd) {
		// The row count from updateUserColumn is passed on: 1 when the user exists in the company,
		// 0 otherwise.
		return updateUserColumn(companyKey, userKey, "reset_passwd", resetPasswd);
	}

	/**
	 * Null when the user has no main page settings yet.
	 */
	@Override
	public UserMainpageConf loadUserMainpageConf(int companyKey, int userKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT company_key, user_key, remaining_days_scale, remaining_days_max_remain_days, \n");
		sql.append("     remaining_days_max_delay_days, milestones_scale, milestones_days_before_today, \n");
		sql.append("     milestones_days_after_today, forum_info_days_before_today, mainpage_field_setting \n");
		sql.append(" FROM user_mainpage_conf WHERE company_key = :companyKey AND user_key = :userKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		// query and first element are used instead of queryForObject, so a missing row gives null
		// rather than EmptyResultDataAccessException. If several rows exist, the first one
		// returned wins.
		List<UserMainpageConf> l = getNamedParameterJdbcTemplate().query(sql.toString(), params,
				(rs, rowNum) -> new UserMainpageConf(rs));
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * The seven numbers and the field setting go into the columns in the order the
	 * UserMainpageConf bean reads them.
	 */
	@Override
	public void createUserMainpageConf(int companyKey, int userKey, int remainingDaysScale,
			int remainingDaysMaxRemainDays, int remainingDaysMaxDelayDays, int milestonesScale,
			int milestonesDaysBeforeToday, int milestonesDaysAfterToday, int forumInfoDaysBeforeToday,
			String mainpageFieldSetting) {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO user_mainpage_conf (company_key, user_key, remaining_days_scale, \n");
		sql.append("     remaining_days_max_remain_days, remaining_days_max_delay_days, milestones_scale, \n");
		sql.append("     milestones_days_before_today, milestones_days_after_today, forum_info_days_before_today, \n");
		sql.append("     mainpage_field_setting) \n");
		sql.append(" VALUES (:companyKey, :userKey, :remainingDaysScale, :remainingDaysMaxRemainDays, \n");
		sql.append("     :remainingDaysMaxDelayDays, :milestonesScale, :milestonesDaysBeforeToday, \n");
		// The field setting is bound as :setting rather than by its column name, matching
		// mainpageParams.
		sql.append("     :milestonesDaysAfterToday, :forumInfoDaysBeforeToday, :setting)");
		getNamedParameterJdbcTemplate().update(sql.toString(), mainpageParams(companyKey, userKey, remainingDaysScale,
				remainingDaysMaxRemainDays, remainingDaysMaxDelayDays, milestonesScale, milestonesDaysBeforeToday,
				milestonesDaysAfterToday, forumInfoDaysBeforeToday, mainpageFieldSetting));
	}

	@Override
	public void updateUserMainpageConf(int companyKey, int userKey, int remainingDaysScale,
			int remainingDaysMaxRemainDays, int remainingDaysMaxDelayDays, int milestonesScale,
			int milestonesDaysBeforeToday, int milestonesDaysAfterToday, int forumInfoDaysBeforeToday,
			String mainpageFieldSetting) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE user_mainpage_conf SET remaining_days_scale = :remainingDaysScale, \n");
		sql.append("     remaining_days_max_remain_days = :remainingDaysMaxRemainDays, \n");
		sql.append("     remaining_days_max_delay_days = :remainingDaysMaxDelayDays, milestones_scale = :milestonesScale, \n");
		sql.append("     milestones_days_before_today = :milestonesDaysBeforeToday, \n");
		sql.append("     milestones_days_after_today = :milestonesDaysAfterToday, \n");
		sql.append("     forum_info_days_before_today = :forumInfoDaysBeforeToday, \n");
		sql.append("     mainpage_field_setting = :setting \n");
		// Matched on company and user key; without a stored row nothing changes and nothing is
		// inserted.
		sql.append(" WHERE company_key = :companyKey AND user_key = :userKey");
		getNamedParameterJdbcTemplate().update(sql.toString(), mainpageParams(companyKey, userKey, remainingDaysScale,
				remainingDaysMaxRemainDays, remainingDaysMaxDelayDays, milestonesScale, milestonesDaysBeforeToday,
				milestonesDaysAfterToday, forumInfoDaysBeforeToday, mainpageFieldSetting));
	}

	/**
	 * The defaults are those the main page setup falls back to for a missing parameter.
	 */
	@Override
	public UserMainpageConf createUserMainpageConf(int companyKey, int userKey) {
		// Plain insert with the AppConstants defaults and an empty field setting, then a
		// read-back. Unlike createUserHomepageConf(int, int), there is no existence check before
		// the insert.
		createUserMainpageConf(companyKey, userKey, AppConstants.MAINPAGE_REMAINING_DAYS_BAR_CHART_DEFAULT_SCALE,
				AppConstants.MAINPAGE_REMAINING_DAYS_BAR_CHART_DEFAULT_MAX_REMAINING_DAYS,
				AppConstants.MAINPAGE_REMAINING_DAYS_BAR_CHART_DEFAULT_MAX_DELAY_DAYS,
				AppConstants.MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_SCALE,
				AppConstants.MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_HOW_LONG_BEFORE_TODAY,
				AppConstants.MAINPAGE_MILESTONES_BAR_CHART_DEFAULT_HOW_LONG_AFTER_TODAY,
				AppConstants.MAINPAGE_FORUM_INFO_DEFAULT_HOW_LONG_BEFORE_TODAY, "");
		// The read-back returns the stored row, so the caller gets values as the database holds
		// them.
		return loadUserMainpageConf(companyKey, userKey);
	}

	@Override
	public void updateUserMainpageConf(UserMainpageConf conf) {
		// The key comes from conf itself; a conf whose company and user have no stored row changes
		// nothing.
		updateUserMainpageConf(conf.getCompanyKey(), conf.getUserKey(), conf.getRemainingDaysScale(),
				conf.getRemainingDaysMaxRemainDays(), conf.getRemainingDaysMaxDelayDays(), conf.getMilestonesScale(),
				conf.getMilestonesDaysBeforeToday(), conf.getMilestonesDaysAfterToday(),
				conf.getForumInfoDaysBeforeToday(), conf.getMainpageFieldSetting());
	}

	private SqlParameterSource mainpageParams(int companyKey, int userKey, int remainingDaysScale,
			int remainingDaysMaxRemainDays, int remainingDaysMaxDelayDays, int milestonesScale,
			int milestonesDaysBeforeToday, int milestonesDaysAfterToday, int forumInfoDaysBeforeToday, String setting) {
		// One builder for insert and update, so both statements use the same parameter names.
		return new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey)
				.addValue("remainingDaysScale", remainingDaysScale)
				.addValue("remainingDaysMaxRemainDays", remainingDaysMaxRemainDays)
				.addValue("remainingDaysMaxDelayDays", remainingDaysMaxDelayDays)
				.addValue("milestonesScale", milestonesScale)
				.addValue("milestonesDaysBeforeToday", milestonesDaysBeforeToday)
				.addValue("milestonesDaysAfterToday", milestonesDaysAfterToday)
				.addValue("forumInfoDaysBeforeToday", forumInfoDaysBeforeToday).addValue("setting", setting);
	}

	/**
	 * Type, status, validity date, licence and module setting of every user of the company.
	 */
	@Override
	public List<Account> loadAccounts(int companyKey) {
		// Every tm_user row of the company, archived and suspended ones included. The rows carry
		// no user key or login ID.
		String sql = " SELECT user_type, user_status, valid_duration, user_license_type, user_module_setting \n"
				+ " FROM tm_user WHERE company_key = :companyKey";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new AccountRowMapper());
	}

	/**
	 * Every e-dashboard authorization the user holds, administrator or not.
	 */
	@Override
	public int howManyEDashboardAuthByUser(int companyKey, int userKey) {
		// COUNT(*) always returns one row, so queryForObject never throws for an unknown user and
		// returns 0 instead.
		String sql = " SELECT COUNT(*) FROM edashboard_auth WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	@Override
	public int howManyEDashboardAdminAuthByUser(int companyKey, int userKey) {
		// Counts only rows whose admin flag is 'Y'; null or other flag values are not counted.
		String sql = " SELECT COUNT(*) FROM edashboard_auth \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey AND is_admin_flag = 'Y'";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	@Override
	public void removeEDashboardAdminAuthByUser(int companyKey, int userKey) {
		// Removes only the admin rows. The user's non-admin authorizations stay, so
		// howManyEDashboardAuthByUser can still be above zero afterwards.
		String sql = " DELETE FROM edashboard_auth \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey AND is_admin_flag = 'Y'";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public void createEDashboardAdminAuthByUser(int companyKey, int userKey) {
		// Plain insert with no existence check; each call adds another admin row.
		String sql = " INSERT INTO edashboard_auth (company_key, user_key, is_admin_flag) VALUES (:companyKey, :userKey, 'Y')";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public void createUserHomepageConf(int companyKey, int userKey, String layout) {
		// Plain insert of the given layout, with no existence check, unlike the no-layout overload
		// below.
		String sql = " INSERT INTO user_homepage_conf (company_key, user_key, layout) VALUES (:companyKey, :userKey, :layout)";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("layout", layout);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public UserHomepageConf createUserHomepageConf(int companyKey, int userKey) {
		// The NOT EXISTS guard inserts an empty layout only when the user has none, and keeps an
		// existing layout. The read-back then returns whichever row is stored.
		String sql = " INSERT INTO user_homepage_conf (company_key, user_key, layout) \n"
				+ " SELECT :companyKey, :userKey, :layout WHERE NOT EXISTS (SELECT 1 FROM user_homepage_conf \n"
				+ "     WHERE company_key = :companyKey AND user_key = :userKey)";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("layout", "");
		getNamedParameterJdbcTemplate().update(sql, params);
		return loadUserHomepageConf(companyKey, userKey);
	}

	/**
	 * Null when the user has no home page layout yet.
	 */
	@Override
	public UserHomepageConf loadUserHomepageConf(int companyKey, int userKey) {
		// Read through query and first element, so a missing row gives null rather than an
		// exception.
		String sql = " SELECT company_key, user_key, layout FROM user_homepage_conf \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		List<UserHomepageConf> l = getNamedParameterJdbcTemplate().query(sql, params,
				(rs, rowNum) -> new UserHomepageConf(rs));
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public void updateUserHomepageConf(int companyKey, int userKey, String layout) {
		// Without a stored row, the UPDATE changes nothing and inserts nothing; a row from
		// createUserHomepageConf has to exist first.
		String sql = " UPDATE user_homepage_conf SET layout = :layout WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("layout", layout);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public List<UserMiniBean> getUserNameAndUserIdByCompanyKey(int companyKey) {
		// Key, company, name and login ID of every user of the company, archived and inactive ones
		// included, sorted by login ID.
		String sql = " SELECT user_key, company_key, user_name, user_id FROM tm_user \n"
				+ " WHERE company_key = :companyKey ORDER BY user_id";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserMiniBeanRowMapper());
	}

	/**
	 * Administrators are users of type 1, as User.isAdmin reads it.
	 */
	@Override
	public List<UserMiniBean> getAdminUsers(int companyKey) {
		String sql = " SELECT user_key, company_key, user_name, user_id FROM tm_user \n"
				+ " WHERE company_key = :companyKey AND user_type = 1 ORDER BY user_id";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(sql, params, new UserMiniBeanRowMapper());
	}

	/**
	 * Rows of the query with lowerCamel keys and every value as text (null stays null).
	 */
	private List<Map<String, String>> queryForStringMaps(String sql, SqlParameterSource params) {
		// queryForList gives each row as column label to value. CaseFormat turns "org_obj_key"
		// into "orgObjKey" and "is_org_supervisor_flag" into "isOrgSupervisorFlag", while a label
		// with no underscore such as "usergroupid" stays as it is. An integer 12 becomes "12".
		return getNamedParameterJdbcTemplate().queryForList(sql, params).stream().map(row -> {
			// Each row goes into a HashMap, so the column order of the SELECT is not kept in the
			// row maps.
			Map<String, String> newRow = new HashMap<>();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, e.getKey()),
						e.getValue() != null ? e.getValue().toString() : null);
			}
			return newRow;
		}).collect(Collectors.toList());
	}

	/**
	 * Internal users as tree nodes (userKey, userId, userName, orgObjKey, seqNo,
	 * isOrgSupervisorFlag, extDirectedOrgList); archived users only when showArchived, as the
	 * callers pass it.
	 */
	@Override
	public List<Map<String, String>> getUserNodes(int companyKey, boolean showArchived) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT user_key, user_id, user_name, org_obj_key, seq_no, is_org_supervisor_flag, \n");
		sql.append("     ext_directed_org_list \n");
		sql.append(" FROM tm_user WHERE company_key = :companyKey AND org_type = 0 \n");
		// COALESCE keeps users with a null archived flag when archived users are hidden.
		if (!showArchived) {
			sql.append("     AND COALESCE(is_archived_flag, 'N') <> 'Y' \n");
		}
		// Sequence number first, then login ID, the same order loadUsersByOrgKey uses.
		sql.append(" ORDER BY seq_no, user_id");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return queryForStringMaps(sql.toString(), params);
	}

	private User getUserInWSTeam(int companyKey, String condition, MapSqlParameterSource params, int workSheetObjKey) {
		// condition is spliced into the SQL; the two public callers pass fixed text that names
		// only their own parameter.
		String sql = generateUserSQL(true)
				+ " JOIN proj_member pjm ON (pjm.company_key = u.company_key AND pjm.user_key = u.user_key) \n"
				+ " WHERE u.company_key = :companyKey AND pjm.proj_obj_key = :workSheetObjKey \n"
				+ "     AND COALESCE(pjm.member_type, '') <> 'G' AND " + condition;
		// The source passed in receives companyKey and workSheetObjKey here, so each caller builds
		// a new one.
		params.addValue("companyKey", companyKey).addValue("workSheetObjKey", workSheetObjKey);
		List<User> l = getNamedParameterJdbcTemplate().query(sql, params, new UserRowMapper());
		// The first row wins when several match, and the result is null when none do; there is no
		// ORDER BY.
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * The user when it is a member of the work sheet team, otherwise null.
	 */
	@Override
	public User getUserByUserIDInWSTeam(int companyKey, String userID, int workSheetObjKey) {
		return getUserInWSTeam(companyKey, "u.user_id = :userID", new MapSqlParameterSource().addValue("userID", userID),
				workSheetObjKey);
	}

	@Override
	public User getUserByUserKeyInWSTeam(int companyKey, int userKey, int workSheetObjKey) {
		// Same check keyed by user key; returns null when the user is not a non-group member of
		// that work sheet.
		return getUserInWSTeam(companyKey, "u.user_key = :userKey", new MapSqlParameterSource().addValue("userKey", userKey),
				workSheetObjKey);
	}

	/**
	 * Groups that are 'G' members of the work sheet: the company's own groups and the two virtual
	 * groups (-99999 internal users, -88888 external users). The unquoted aliases come back lower
	 * case, so the rows carry groupKey, usergroupid and usergroupname, the keys that
	 * WorkSheetAppResource reads.
	 */
	@Override
	public List<Map<String, String>> getUserGroupInWSTeam(int companyKey, int workSheetObjKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT tmg.group_key, tmg.company_key, tmg.group_id AS userGroupId, \n");
		sql.append("     tmg.group_name AS userGroupName, tmg.status, tmg.description \n");
		sql.append(" FROM tm_group tmg \n");
		// proj_member is joined on the key alone. For company groups the condition below also
		// requires pjm.company_key to equal the group's company.
		sql.append(" JOIN proj_member pjm ON pjm.user_key = tmg.group_key \n");
		sql.append(" WHERE pjm.proj_obj_key = :workSheetObjKey AND pjm.member_type = 'G' \n");
		sql.append("     AND ((tmg.company_key = :companyKey AND pjm.company_key = tmg.company_key) \n");
		// The two virtual group keys skip both company checks, so only the work sheet and member
		// type 'G' narrow them.
		sql.append("         OR tmg.group_key = :internalUserGroup OR tmg.group_key = :externalUserGroup)");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("workSheetObjKey", workSheetObjKey)
				.addValue("internalUserGroup", -99999)
				.addValue("externalUserGroup", -88888);
		return queryForStringMaps(sql.toString(), params);
	}

	private UserGroup getUserGroupInWSTeam(int companyKey, String condition, MapSqlParameterSource params,
			int workSheetObjKey) {
		String sql = USER_GROUP_COLUMNS + " FROM tm_group g \n"
				+ " JOIN proj_member pjm ON pjm.user_key = g.group_key \n"
				+ " WHERE pjm.proj_obj_key = :workSheetObjKey AND pjm.member_type = 'G' \n"
				+ "     AND (g.company_key = :companyKey OR g.group_key IN (-99999, -88888)) AND " + condition;
		params.addValue("companyKey", companyKey).addValue("workSheetObjKey", workSheetObjKey);
		// The first row wins if several match, and the result is null when none match.
		List<UserGroup> l = getNamedParameterJdbcTemplate().query(sql, params, (rs, rowNum) -> new UserGroup(rs));
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Looks the group up by its group ID (the callers pass the ID); null when it is not a member.
	 */
	@Override
	public UserGroup getUserGroupByGroupNameInWSTeam(int companyKey, String groupID, int workSheetObjKey) {
		// condition names only :groupID, the one extra value the source carries.
		return getUserGroupInWSTeam(companyKey, "g.group_id = :groupID",
				new MapSqlParameterSource().addValue("groupID", groupID), workSheetObjKey);
	}

	@Override
	public UserGroup getUserGroupByGroupKeyInWSTeam(int companyKey, int groupKey, int workSheetObjKey) {
		return getUserGroupInWSTeam(companyKey, "g.group_key = :groupKey",
				new MapSqlParameterSource().addValue("groupKey", groupKey), workSheetObjKey);
	}

	/**
	 * designClause is appended as given after the internal-user condition; it can only refer to
	 * :companyKey.
	 */
	@Override
	public List<User> findCompanyInternalUsers(int companyKey, String designClause) {
		// A null designClause adds nothing. loadCompanyUsers appends ORDER BY u.user_id
		// afterwards, so designClause must not carry an ORDER BY of its own.
		return loadCompanyUsers(companyKey, " AND u.org_type = 0 " + (designClause == null ? "" : designClause));
	}

	@Override
	public List<User> findCompanyExternalUsers(int companyKey, String designClause) {
		// Same as the internal variant, but with every non-zero org_type.
		return loadCompanyUsers(companyKey, " AND u.org_type <> 0 " + (designClause == null ? "" : designClause));
	}

	/**
	 * Tokens are keyed by company and login ID, not by user key. The send counters that
	 * updateSendResponseCount writes are not among the selected columns.
	 */
	private static final String PUSH_TOKEN_COLUMNS = " SELECT t.company_key, t.user_id, t.package_name, t.token, t.created_at \n";

	/**
	 * Tokens of one user (by user key) for one app package.
	 */
	@Override
	public List<PushNotificationToken> findAllPushNotificationTokensForUser(int userKey, String packageName) {
		// The join resolves the user key to its company and login ID, because
		// push_notification_token stores no user key.
		String sql = PUSH_TOKEN_COLUMNS + " FROM push_notification_token t \n"
				+ " JOIN tm_user u ON (u.company_key = t.company_key AND u.user_id = t.user_id) \n"
				+ " WHERE u.user_key = :userKey AND t.package_name = :packageName";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("userKey", userKey).addValue("packageName", packageName);
		return getNamedParameterJdbcTemplate().query(sql, params, BeanPropertyRowMapper.newInstance(PushNotificationToken.class));
	}

	@Override
	public Optional<PushNotificationToken> findPushNotificationToken(int companyKey, String userID, String deviceToken) {
		// The first row or Optional.empty(). There is no ORDER BY, so which duplicate comes back
		// is not fixed.
		String sql = PUSH_TOKEN_COLUMNS + " FROM push_notification_token t \n"
				+ " WHERE t.company_key = :companyKey AND t.user_id = :userID AND t.token = :token";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userID", userID).addValue("token", deviceToken);
		return getNamedParameterJdbcTemplate()
				.query(sql, params, BeanPropertyRowMapper.newInstance(PushNotificationToken.class)).stream().findFirst();
	}

	@Override
	public Optional<PushNotificationToken> findPushNotificationToken(String deviceToken) {
		// Searches by token alone, across every company and user.
		String sql = PUSH_TOKEN_COLUMNS + " FROM push_notification_token t WHERE t.token = :token";
		SqlParameterSource params = new MapSqlParameterSource().addValue("token", deviceToken);
		return getNamedParameterJdbcTemplate()
				.query(sql, params, BeanPropertyRowMapper.newInstance(PushNotificationToken.class)).stream().findFirst();
	}

	/**
	 * Stores the token unless the same company, user and token are already stored; returns the
	 * number of rows inserted.
	 */
	@Override
	public int savePushNotificationToken(PushNotificationToken pushNotificationToken) {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO push_notification_token (company_key, user_id, package_name, token, created_at) \n");
		sql.append(" SELECT :companyKey, :userID, :packageName, :token, now() \n");
		sql.append(" WHERE NOT EXISTS (SELECT 1 FROM push_notification_token \n");
		// The package name is not part of the check, so a stored row for the same company, user
		// and token blocks the insert even under another package. Returns 1 when a row is inserted
		// and 0 when it is blocked.
		sql.append("     WHERE company_key = :companyKey AND user_id = :userID AND token = :token)");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", pushNotificationToken.getCompanyKey())
				.addValue("userID", pushNotificationToken.getUserId())
				.addValue("packageName", pushNotificationToken.getPackageName())
				.addValue("token", pushNotificationToken.getToken());
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	/**
	 * Counts one more successful or failed send for the token; returns the rows changed.
	 */
	@Override
	public int updateSendResponseCount(String deviceToken, boolean success) {
		// The column is picked from two literals, so only those two names are ever spliced into
		// the SQL.
		String column = success ? "send_success_count" : "send_failure_count";
		// COALESCE makes a null counter start at 1. Every row holding the token is counted, in any
		// company.
		String sql = " UPDATE push_notification_token SET " + column + " = COALESCE(" + column + ", 0) + 1 \n"
				+ " WHERE token = :token";
		SqlParameterSource params = new MapSqlParameterSource().addValue("token", deviceToken);
		return getNamedParameterJdbcTemplate().update(sql, params);
	}

	@Override
	public int deletePushNotificationToken(PushNotificationToken pushNotificationToken) {
		// The package name is ignored, so rows of every package with that company, user and token
		// are removed; returns how many.
		String sql = " DELETE FROM push_notification_token \n"
				+ " WHERE company_key = :companyKey AND user_id = :userID AND token = :token";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", pushNotificationToken.getCompanyKey())
				.addValue("userID", pushNotificationToken.getUserId())
				.addValue("token", pushNotificationToken.getToken());
		return getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Non-empty e-mail addresses of the given users; an empty set gives an empty list.
	 */
	@Override
	public List<String> findAllUserEmails(int companyKey, Set<Integer> selectUserKeySet) {
		// A null or empty set returns an empty list without a query.
		if (selectUserKeySet == null || selectUserKeySet.isEmpty()) {
			return new ArrayList<String>();
		}
		String sql = " SELECT email FROM tm_user \n"
				+ " WHERE company_key = :companyKey AND user_key IN (:userKeys) AND COALESCE(email, '') <> ''";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKeys", selectUserKeySet);
		return getNamedParameterJdbcTemplate().queryForList(sql, params, String.class);
	}

	@Override
	public void deletePushNotificationByUserKey(int userKey) {
		// DELETE ... USING joins tm_user to find the login ID for the key, then removes that
		// user's tokens for every package.
		String sql = " DELETE FROM push_notification_token t USING tm_user u \n"
				+ " WHERE u.company_key = t.company_key AND u.user_id = t.user_id AND u.user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource().addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Inserts the company, user and hash triple only when it is not stored yet.
	 */
	@Override
	public void createSignatureFileLog(int companyKey, int userKey, String hashValue) {
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT INTO signature_file_log (company_key, user_key, hash_value) \n");
		sql.append(" SELECT :companyKey, :userKey, :hashValue \n");
		sql.append(" WHERE NOT EXISTS (SELECT 1 FROM signature_file_log \n");
		sql.append("     WHERE company_key = :companyKey AND user_key = :userKey AND hash_value = :hashValue)");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("hashValue", hashValue);
		// Running it twice with the same triple inserts one row and raises no error.
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public Set<String> loadSignatureFileLog(int userKey) {
		// Filters on user key alone, across companies. The HashSet drops duplicate hashes and any
		// order.
		String sql = " SELECT hash_value FROM signature_file_log WHERE user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource().addValue("userKey", userKey);
		return new HashSet<String>(getNamedParameterJdbcTemplate().queryForList(sql, params, String.class));
	}

	@Override
	public void deleteSignatureFileLog(int companyKey, int userKey, String hashValue) {
		String sql = " DELETE FROM signature_file_log \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey AND hash_value = :hashValue";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey).addValue("hashValue", hashValue);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * One object (userKey, userId, userName) per given user, in the order of userKeys; keys with
	 * no user in the company are left out.
	 */
	@Override
	public JSONArray parseCounterSignUserMap(int companyKey, List<Integer> userKeys) {
		JSONArray array = new JSONArray();
		// A null or empty list returns the empty array without a query.
		if (userKeys == null || userKeys.isEmpty()) {
			return array;
		}
		String sql = " SELECT user_key, user_id, user_name FROM tm_user \n"
				+ " WHERE company_key = :companyKey AND user_key IN (:userKeys)";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKeys", userKeys);
		Map<Integer, JSONObject> byKey = new HashMap<>();
		// The row callback runs once per row and keys each object by user key, so the loop below
		// can restore the caller's order.
		getNamedParameterJdbcTemplate().query(sql, params, rs -> {
			JSONObject o = new JSONObject();
			o.put("userKey", rs.getInt("user_key"));
			o.put("userId", rs.getString("user_id"));
			o.put("userName", rs.getString("user_name"));
			byKey.put(rs.getInt("user_key"), o);
		});
		// For example, userKeys [7, 3, 9] with no user 9 gives the objects for 7 and then 3. A key
		// listed twice puts the same JSONObject into the array twice.
		for (Integer userKey : userKeys) {
			if (byKey.containsKey(userKey)) {
				array.put(byKey.get(userKey));
			}
		}
		return array;
	}

	@Override
	public void updateUserModuleInfo(int companyKey, String userId, String moduleInfo) {
		// Matched on login ID rather than user key; an unknown ID changes nothing.
		String sql = " UPDATE tm_user SET user_module_setting = :moduleInfo \n"
				+ " WHERE company_key = :companyKey AND user_id = :userId";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userId", userId).addValue("moduleInfo", moduleInfo);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * An empty list changes nothing.
	 */
	@Override
	public void updateUserModuleInfo(int companyKey, List<String> authorizedUserIDs, String moduleInfo) {
		// Returns before querying, so IN (:userIds) is never expanded from an empty list.
		if (authorizedUserIDs == null || authorizedUserIDs.isEmpty()) {
			return;
		}
		String sql = " UPDATE tm_user SET user_module_setting = :moduleInfo \n"
				+ " WHERE company_key = :companyKey AND user_id IN (:userIds)";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userIds", authorizedUserIDs)
				.addValue("moduleInfo", moduleInfo);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Parameters follow the caller: company, user key, licence type and module setting.
	 */
	@Override
	public void setUserLicenseAndModule(int companyKey, int userKey, String licenseType, String moduleSetting) {
		// Both columns change in one statement, unlike changeLicenseType and updateUserModuleInfo,
		// which each change one.
		String sql = " UPDATE tm_user SET user_license_type = :licenseType, user_module_setting = :moduleSetting \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey)
				.addValue("licenseType", licenseType).addValue("moduleSetting", moduleSetting);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Users that never had password_last_changed set get the current time.
	 */
	@Override
	public void initPasswordLastChangedForLegacyUsers(int companyKey) {
		// Rows already stamped are not touched, so a repeat run changes only rows that are still
		// null.
		String sql = " UPDATE tm_user SET password_last_changed = now() \n"
				+ " WHERE company_key = :companyKey AND password_last_changed IS NULL";
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Exactly one user must match; none throws EmptyResultDataAccessException.
	 */
	@Override
	public int loadUserOrgObjKey(int companyKey, int userKey) {
		// COALESCE turns a null org key into 0. No user throws EmptyResultDataAccessException, and
		// more than one throws IncorrectResultSizeDataAccessException.
		String sql = " SELECT COALESCE(org_obj_key, 0) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	/**
	 * Company administrators are users of type 1, as User.isAdmin reads it.
	 */
	@Override
	public boolean isCompanyAdmin(int companyKey, int userKey) {
		// COUNT(*) always yields one non-null row, so the unboxing for the > 0 test never meets a
		// null.
		String sql = " SELECT COUNT(*) FROM tm_user \n"
				+ " WHERE company_key = :companyKey AND user_key = :userKey AND user_type = 1";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey).addValue("userKey", userKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class) > 0;
	}

}
