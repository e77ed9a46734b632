package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.dao.mapper.ActionRowMapper;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository whose queries all go through the named-parameter template obtained from
 * DaoBase.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

	/**
	 * Lists the company's non-archived actions visible to the user, as the union of four branches.
	 * When extraWhere is not null, it narrows every branch.
	 */
	@Override
	public List<Action> findActionsByUser(int companyKey, int userKey, Literal extraWhere) {
		StringBuilder _sql = new StringBuilder();

		// All four branches must select the same columns in the same order, since UNION pairs
		// columns by position. user_id and user_name appear twice (creator, action owner), as does
		// owner (action, issue). A change here must be made in every branch and match what
		// ActionRowMapper reads.
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
		_sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		// First branch: actions the user owns directly.
		_sql.append("     AND a.owner = :userKey 								\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");

		// 				Add extra where clause if necessary
		if (extraWhere != null) {
			// extraWhere.toString() is appended as text right after the last fixed condition. It
			// must therefore begin with its own connector such as AND, and may only use aliases
			// joined in every branch. The same fragment is added to each of the four branches.
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		_sql.append(" UNION 													\n");
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key  \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		// Second branch: actions on issues the user owns or manages, whoever owns the action
		// itself.
		_sql.append("     AND a.issue_obj_key IN ( 								\n");
		_sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE owner = :userKey \n");
		_sql.append("               OR manager = :userKey 						\n");
		_sql.append("     ) 													\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");
		//				Add extra where clause if necessary
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		_sql.append(" UNION 													\n");
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		_sql.append("     AND a.issue_obj_key IN ( 								\n");
		// Third branch: actions on the company's issues that have root_obj_key 0 and visibility
		// 'P'.
		_sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
		_sql.append("               AND root_obj_key = 0 							\n");
		// This scalar subquery gates the whole branch, which contributes rows only when the user's
		// org_type is 0. If no tm_user row matches, the subquery yields NULL, the comparison is
		// not true and the branch returns nothing.
		_sql.append("               AND ((SELECT org_type FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey) = 0) \n");
		_sql.append("               AND visibility = 'P' 							\n");
		_sql.append("     ) 													\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");
		//				Add extra where clause if necessary
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		_sql.append(" UNION 													\n");
		_sql.append(" SELECT isu.company_key, 									\n");
		_sql.append("     c.language, 											\n");
		_sql.append("     c.timezone_id, 										\n");
		_sql.append("     isu.root_obj_key, 									\n");
		_sql.append("     rp.proj_name, 										\n");
		_sql.append("     a.issue_obj_key, 										\n");
		_sql.append("     a.action_obj_key, 									\n");
		_sql.append("     a.summary, 											\n");
		_sql.append("     a.description, 										\n");
		_sql.append("     a.action_state_key, 									\n");
		_sql.append("     a.created_by, 										\n");
		_sql.append("     cu.user_id, 											\n");
		_sql.append("     cu.user_name, 										\n");
		_sql.append("     a.owner, 												\n");
		_sql.append("     ou.user_id, 											\n");
		_sql.append("     ou.user_name, 										\n");
		_sql.append("     ou.org_obj_key, 										\n");
		_sql.append("     ouorg.org_name, 										\n");
		_sql.append("     a.created_at, 										\n");
		_sql.append("     a.plan_start, 										\n");
		_sql.append("     a.plan_finish, 										\n");
		_sql.append("     a.actual_finish, 										\n");
		_sql.append("     a.memo, 												\n");
		_sql.append("     isu.owner, 											\n");
		_sql.append("     a.process_key, 										\n");
		_sql.append("     a.process_instance_key, 								\n");
		_sql.append("     a.workflow_state_key, 								\n");
		_sql.append("     a.workflow_state_instance_key, 						\n");
		_sql.append("     pro.process_id, 										\n");
		_sql.append("     pro.process_name, 									\n");
		_sql.append("     s.display, 											\n");
		_sql.append("     s.is_multi_decision_flag, 							\n");
		_sql.append("     asd.is_finish_flag, 									\n");
		_sql.append("     asd.is_terminate_flag, 								\n");
		_sql.append("     s.is_finished_state_flag, 							\n");
		_sql.append("     s.is_rejected_state_flag, 							\n");
		_sql.append("     td.deadline, 											\n");
		_sql.append("     tow.todo_owner, 										\n");
		_sql.append("     a.is_archived_flag, 									\n");
		_sql.append("     asd.state_name, 										\n");
		_sql.append("     it.action_processing_mode 							\n");

		_sql.append(" FROM action a 											\n");
		_sql.append(" JOIN company c ON c.company_key = a.company_key 			\n");
		_sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by 			\n");
		_sql.append(" JOIN tm_user ou ON ou.user_key = a.owner 					\n");
		_sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
		_sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
		_sql.append("     ) 													\n");
		_sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key 	\n");
		_sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
		_sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
		_sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
		_sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
		_sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
		_sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
		_sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		_sql.append("     AND a.issue_obj_key IN ( 								\n");
		_sql.append("          SELECT DISTINCT issue_obj_key FROM issue WHERE company_key = :companyKey \n");
		// Fourth branch: actions on issues whose root project has proj_type 'P' or is owned by the
		// user. It also covers projects listing the user as a member directly ('U'), through a
		// group the user belongs to ('G'), or through the user's org_obj_key ('O').
		_sql.append("               AND root_obj_key IN ( 						\n");
		_sql.append("                    SELECT DISTINCT proj_obj_key FROM project WHERE company_key = :companyKey \n");
		_sql.append("                         AND (proj_type = 'P' OR proj_owner_key = :userKey) \n");
		_sql.append("                    UNION 									\n");
		_sql.append("                    SELECT proj_obj_key FROM proj_member WHERE (user_key = :userKey and member_type = 'U') \n");
		_sql.append("                         OR 								\n");
		_sql.append("                              (member_type = 'G' AND user_key IN (SELECT group_key FROM group_member WHERE user_key = :userKey)) \n");
		_sql.append("                         OR 								\n");
		_sql.append("                              (member_type = 'O' AND user_key IN (SELECT org_obj_key FROM tm_user WHERE user_key = :userKey)) \n");
		_sql.append("               ) 											\n");
		_sql.append("     ) 													\n");
		_sql.append("     AND a.is_archived_flag = 'N' 							\n");

		//				Add extra where clause if necessary
		if (extraWhere != null) {
			_sql.append(" ").append(extraWhere.toString()).append(" ");
		}

		// Each named parameter is bound once and fills every occurrence of :companyKey and
		// :userKey across all four branches.
		SqlParameterSource namedParameters = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("userKey", userKey);
		// Returns an empty list when no branch matches.
		return getNamedParameterJdbcTemplate().query(_sql.toString(), namedParameters, new ActionRowMapper());
	}

	/**
	 * Returns the key of every non-archived action owned by ownerKey in the company. Nothing else
	 * narrows the set, and an empty list comes back when there are none.
	 */
	@Override
	public List<Integer> loadStandAloneActionsByActionOwner(int companyKey, int ownerKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(" SELECT a.action_obj_key 									\n");
		_sql.append(" FROM action a 											\n");
		_sql.append(" WHERE a.company_key = :companyKey 						\n");
		_sql.append("     AND a.owner = :ownerKey 								\n");
		_sql.append("     AND a.is_archived_flag = 'N'");

		SqlParameterSource namedParameters = new MapSqlParameterSource()
			.addValue("companyKey", companyKey)
			.addValue("ownerKey", ownerKey);
		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), namedParameters, Integer.class);
	}

	/**
	 * Ends at the FROM clause with a trailing newline so callers can append a WHERE directly. The
	 * column names selected here are what BeanPropertyRowMapper receives to fill IssueType.
	 */
	protected String generateIssueTypeSQL() {
		return "SELECT company_key,\n" +
			"issue_type_key,\n" +
			"issue_type_name,\n" +
			"description,\n" +
			"seq_no,\n" +
			"is_archived_flag,\n" +
			"can_be_deleted_flag,\n" +
			"processing_mode,\n" +
			"action_processing_mode,\n" +
			"default_security_level,\n" +
			"related_issue_types,\n" +
			"sort_field,\n" +
			"sort_order,\n" +
			"app_field_list1,\n" +
			"app_field_list2,\n" +
			"app_field_list3,\n" +
			"issue_print_setting,\n" +
			"paper_size_setting,\n" +
			"issue_type_coding_no,\n" +
			"record_time_sheet,\n" +
			"process_substitution,\n" +
			"show_attachment_flag,\n" +
			"property,\n" +
			"feature_type,\n" +
			"show_signature_record_flag\n" +
			"FROM issue_type\n";
	}

	/**
	 * Looks up by issue_type_key alone, with no company filter. Spring's queryForObject throws
	 * EmptyResultDataAccessException when no row matches and
	 * IncorrectResultSizeDataAccessException when more than one does. requireNonNull throws if no
	 * template is available.
	 */
	@Override
	public IssueType loadIssueType(final int issueTypeKey) {
		final var sql = generateIssueTypeSQL() + "WHERE issue_type_key = :issueTypeKey";
		final var params = new MapSqlParameterSource().addValue("issueTypeKey", issueTypeKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(
			sql,
			params,
			BeanPropertyRowMapper.newInstance(IssueType.class));
	}

	/**
	 * Uses query plus findFirst rather than queryForObject, so no match gives an empty Optional
	 * instead of an exception. If several types are flagged, there is no ORDER BY, so which one is
	 * returned is not fixed.
	 */
	@Override
	public Optional<IssueType> findProcessSubstitutionIssueType(int companyKey) {
		final var sql = generateIssueTypeSQL() + "WHERE company_key = :companyKey AND process_substitution = 'Y'\n";
		final var params = new MapSqlParameterSource().addValue("companyKey", companyKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
			sql,
			params,
			BeanPropertyRowMapper.newInstance(IssueType.class)).stream().findFirst();
	}

	/**
	 * The inner join keeps only issue types that have a proj_mars_enabled row. The archive flags,
	 * issue_type_seq_no and menu_group_key come from that per-project row, the rest from
	 * issue_type. Ends with a newline so a WHERE can follow.
	 */
	protected String generateProjIssueTypeSQL() {
		return "SELECT i.company_key,\n" +
			"p.proj_obj_key,\n" +
			"i.issue_type_key,\n" +
			"p.issue_type_seq_no,\n" +
			"i.issue_type_name,\n" +
			"i.description,\n" +
			"p.is_archived_flag,\n" +
			"p.is_archived_app_flag,\n" +
			"p.menu_group_key,\n" +
			"i.can_be_deleted_flag,\n" +
			"i.processing_mode,\n" +
			"i.action_processing_mode,\n" +
			"i.default_security_level,\n" +
			"i.related_issue_types,\n" +
			"i.sort_field,\n" +
			"i.sort_order,\n" +
			"i.app_field_list1,\n" +
			"i.app_field_list2,\n" +
			"i.app_field_list3,\n" +
			"i.issue_print_setting,\n" +
			"i.paper_size_setting,\n" +
			"i.issue_type_coding_no,\n" +
			"i.record_time_sheet,\n" +
			"i.process_substitution,\n" +
			"i.show_attachment_flag,\n" +
			"i.property,\n" +
			"i.feature_type,\n" +
			"i.show_signature_record_flag\n" +
			"FROM issue_type i\n" +
			"INNER JOIN proj_mars_enabled p ON p.issue_type_key = i.issue_type_key\n";
	}

	/**
	 * Exactly one matching row is expected; zero or several make queryForObject throw. The
	 * argument order (project first) differs from the order the parameters are added, which does
	 * not matter because binding is by name.
	 */
	@Override
	public ProjIssueType loadProjIssueType(int projObjKey, int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();

		_sql.append(generateProjIssueTypeSQL());
		_sql.append(" WHERE i.issue_type_key = :issueTypeKey");
		_sql.append(" AND p.proj_obj_key = :projObjKey");

		SqlParameterSource namedParameters = new MapSqlParameterSource()
			.addValue("issueTypeKey", issueTypeKey)
			.addValue("projObjKey", projObjKey);
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
			namedParameters, BeanPropertyRowMapper.newInstance(ProjIssueType.class));

	}

}
