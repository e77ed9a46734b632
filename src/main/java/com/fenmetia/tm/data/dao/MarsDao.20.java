package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

	/**
	 * Returns the highest issue_type_seq_no among the project's issue types in newGroupKey with
	 * the given archive flag, leaving out issueTypeKey itself and archived issue types. Returns 0
	 * when none match.
	 */
	@Override
	public int getSeqNoDescInGroupWithArchivedFlag(
			final int companyKey,
			final int projKey,
			final String archivedFlag,
			final int newGroupKey, 
			final int issueTypeKey) {
		
		StringBuilder _countSql = new StringBuilder();
		_countSql.append(" SELECT COUNT(p.issue_type_seq_no) \n");
		_countSql.append(" FROM proj_mars_enabled p \n");
		_countSql.append(" INNER JOIN issue_type it ON it.company_key = p.company_key AND it.issue_type_key = p.issue_type_key \n");
		// This join links groups by company only. The relation join and the newGroupKey filter are
		// what narrow it to a single group.
		_countSql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key  \n");
		_countSql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
		_countSql.append(" WHERE itg.issue_type_group_key = :newGroupKey \n");
		_countSql.append("     AND p.company_key = :companyKey   \n");
		_countSql.append("     AND p.proj_obj_key = :projKey \n");
		_countSql.append("     AND p.is_archived_flag = :archivedFlag \n");
		_countSql.append("     AND p.issue_type_key!= :issueTypeKey \n");
		_countSql.append("     AND it.is_archived_flag='N' \n");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("newGroupKey", newGroupKey)
				.addValue("companyKey", companyKey)
				.addValue("projKey", projKey)
				.addValue("archivedFlag", archivedFlag)
				.addValue("issueTypeKey", issueTypeKey);
		
		// Spring's queryForObject throws when a query returns no rows, so the count runs first and
		// the fetch below only runs when at least one row qualifies. COUNT of the column skips
		// rows whose issue_type_seq_no is null.
		int countResult = this.getNamedParameterJdbcTemplate().queryForObject(_countSql.toString(), params, Integer.class);
		// No other unarchived issue type of this group has a sequence number in the project, so 0
		// is returned. For example, a caller adding 1 would then get 1.
		if(countResult == 0) {
			return 0;
		}
		// The WHERE clause must stay identical to the count query above. If they differ, the count
		// can pass while this query finds no rows and throws.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT p.issue_type_seq_no \n");
		_sql.append(" FROM proj_mars_enabled p \n");
		_sql.append(" INNER JOIN issue_type it ON it.company_key = p.company_key AND it.issue_type_key = p.issue_type_key \n");
		_sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key  \n");
		_sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
		_sql.append(" WHERE itg.issue_type_group_key = :newGroupKey \n");
		_sql.append("     AND p.company_key = :companyKey   \n");
		_sql.append("     AND p.proj_obj_key = :projKey \n");
		_sql.append("     AND p.is_archived_flag = :archivedFlag \n");
		_sql.append("     AND p.issue_type_key!= :issueTypeKey \n");
		_sql.append("     AND it.is_archived_flag='N' \n");
		_sql.append("     ORDER BY p.issue_type_seq_no DESC \n");
		_sql.append(" FETCH FIRST 1 ROWS ONLY \n");
		int result = this.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
		return result;
	}
	
	/**
	 * Sets the sequence number whatever the archive flag of the row.
	 */
	@Override
	public void updateIssueTypeSeqInProj(final int companyKey, final int projKey, final int issueTypeKey, final int newSeqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_mars_enabled  \n");
		_sql.append(" SET issue_type_seq_no = :newSeqNo \n");
		_sql.append(" WHERE company_key = :companyKey  \n");
		_sql.append(" AND issue_type_key = :issueTypeKey \n");
		_sql.append(" AND proj_obj_key = :projKey \n");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projKey", projKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("newSeqNo", newSeqNo);
		
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	// ---- IssueTypeMenuGroup CRUD ----

	@Override
	public List<IssueTypeMenuGroup> loadIssueTypeMenuGroups(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT company_key, proj_obj_key, menu_group_key, menu_group_name, sort_order \n");
		_sql.append(" FROM proj_issue_type_menu_group \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey \n");
		_sql.append(" ORDER BY sort_order ASC, menu_group_key ASC");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		List<IssueTypeMenuGroup> menuGroups = this.getNamedParameterJdbcTemplate().query(
				_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueTypeMenuGroup.class));
		// Set isDefaultFlag: first key by convention (key=1) is default
		for (IssueTypeMenuGroup menuGroup : menuGroups) {
			// The default group is chosen by key, not by sort order. Key 1 is the key that
			// insertDefaultIssueTypeMenuGroupIfAbsent creates and that cloneIssueTypeMenuGroups
			// copies unchanged.
			menuGroup.setIsDefaultFlag(menuGroup.getMenuGroupKey() == 1 ? "Y" : "N");
		}
		return menuGroups;
	}

	@Override
	public int insertIssueTypeMenuGroup(int companyKey, int projObjKey, String menuGroupName) {
		SqlParameterSource keyParams = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);

		// computes the next available menu group key (max + 1) to avoid collisions
		String keySql = " SELECT COALESCE(MAX(menu_group_key), 0) + 1 FROM proj_issue_type_menu_group \n" +
				" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey";
		// The key is one more than the project's highest key, and the first key is 1. For example,
		// keys 1, 2 and 5 give 6. The key and sort_order are computed separately, because
		// reordering can make them differ.
		int newMenuGroupKey = this.getNamedParameterJdbcTemplate().queryForObject(keySql, keyParams, Integer.class);

		// computes the next sort_order (max + 1) to place the new group at the end
		String seqSql = " SELECT COALESCE(MAX(sort_order), 0) + 1 FROM proj_issue_type_menu_group \n" +
				" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey";
		// The new group goes after the current highest sort_order. For example, sort orders 1 and
		// 3 give 4, and an empty project gives 1.
		int newSeqNo = this.getNamedParameterJdbcTemplate().queryForObject(seqSql, keyParams, Integer.class);

		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_issue_type_menu_group ( \n");
		_sql.append("     company_key, proj_obj_key, menu_group_key, menu_group_name, sort_order \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, :projObjKey, :menuGroupKey, :menuGroupName, :groupSeqNo \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", newMenuGroupKey)
				.addValue("menuGroupName", menuGroupName)
				.addValue("groupSeqNo", newSeqNo);
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		// Returns the generated key so the caller can refer to the new group.
		return newMenuGroupKey;
	}

	@Override
	public void createIssueTypeMenuGroup(int companyKey, int projObjKey, int menuGroupKey, String menuGroupName, int sortOrder) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO proj_issue_type_menu_group ( \n");
		_sql.append("     company_key, proj_obj_key, menu_group_key, menu_group_name, sort_order \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :companyKey, :projObjKey, :menuGroupKey, :menuGroupName, :sortOrder \n");
		_sql.append(" )");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey)
				.addValue("menuGroupName", (menuGroupName == null || menuGroupName.isEmpty()) ? null : menuGroupName)
				.addValue("sortOrder", sortOrder);
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateIssueTypeMenuGroupName(int companyKey, int projObjKey, int menuGroupKey, String menuGroupName) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_issue_type_menu_group \n");
		_sql.append(" SET menu_group_name = :menuGroupName \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey \n");
		_sql.append(" AND menu_group_key = :menuGroupKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey)
				.addValue("menuGroupName", menuGroupName);
		// Unlike createIssueTypeMenuGroup, this stores an empty name as an empty string rather
		// than null.
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateIssueTypeMenuGroupSortOrder(int companyKey, int projObjKey, List<Map<String, Object>> sortList) {
		String sql = " UPDATE proj_issue_type_menu_group \n" +
				" SET sort_order = :seqNo \n" +
				" WHERE company_key = :companyKey \n" +
				" AND proj_obj_key = :projObjKey \n" +
				" AND menu_group_key = :menuGroupKey";
		// Each entry needs "menuGroupKey" and "seqNo". A missing entry binds null. Groups not
		// listed keep their sort_order, and an empty list changes nothing.
		for (Map<String, Object> sortObj : sortList) {
			SqlParameterSource params = new MapSqlParameterSource()
					.addValue("companyKey", companyKey)
					.addValue("projObjKey", projObjKey)
					.addValue("menuGroupKey", sortObj.get("menuGroupKey"))
					.addValue("seqNo", sortObj.get("seqNo"));
			this.getNamedParameterJdbcTemplate().update(sql, params);
		}
	}

	@Override
	public void deleteIssueTypeMenuGroup(int companyKey, int projObjKey, int menuGroupKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM proj_issue_type_menu_group \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey \n");
		_sql.append(" AND menu_group_key = :menuGroupKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey);
		// Rows in proj_mars_enabled that still point at this menu_group_key are left as they are.
		// countEnabledIssueTypesInMenuGroup reports how many unarchived ones remain.
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void deleteAllIssueTypeMenuGroups(int companyKey, int projObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" DELETE FROM proj_issue_type_menu_group \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND proj_obj_key = :projObjKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public int countIssueTypeMenuGroups(int companyKey, int projObjKey) {
		String sql = " SELECT COUNT(*) FROM proj_issue_type_menu_group \n" +
				" WHERE company_key = :companyKey AND proj_obj_key = :projObjKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		return this.getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	@Override
	public int countEnabledIssueTypesInMenuGroup(int companyKey, int projObjKey, int menuGroupKey) {
		String sql = " SELECT COUNT(*) FROM proj_mars_enabled \n" +
				" WHERE company_key = :companyKey \n" +
				" AND proj_obj_key = :projObjKey \n" +
				" AND menu_group_key = :menuGroupKey \n" +
				" AND is_archived_flag = 'N'";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("menuGroupKey", menuGroupKey);
		return this.getNamedParameterJdbcTemplate().queryForObject(sql, params, Integer.class);
	}

	@Override
	public Integer getEnabledMenuGroupKeyOfIssueType(int companyKey, int projObjKey, int issueTypeKey) {
		String sql = " SELECT menu_group_key FROM proj_mars_enabled \n" +
				" WHERE company_key = :companyKey \n" +
				" AND proj_obj_key = :projObjKey \n" +
				" AND issue_type_key = :issueTypeKey \n" +
				" AND is_archived_flag = 'N'";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("issueTypeKey", issueTypeKey);
		// queryForList is used instead of queryForObject so that a missing row returns null
		// instead of throwing. With no ORDER BY, the row picked when several match is not fixed.
		List<Integer> keys = this.getNamedParameterJdbcTemplate().queryForList(sql, params, Integer.class);
		return keys.isEmpty() ? null : keys.get(0);
	}

	@Override
	public void insertDefaultIssueTypeMenuGroupIfAbsent(int companyKey, int projObjKey) {
		// If any group exists, even one that is not key 1, nothing is inserted.
		if (countIssueTypeMenuGroups(companyKey, projObjKey) > 0) {
			return;
		}
		String sql = " INSERT INTO proj_issue_type_menu_group ( \n" +
				"     company_key, proj_obj_key, menu_group_key, sort_order \n" +
				" ) VALUES ( \n" +
				"     :companyKey, :projObjKey, 1, 1 \n" +
				" )";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		this.getNamedParameterJdbcTemplate().update(sql, params);
	}

	/**
	 * Copies every menu group of oldParentObjKey to newParentObjKey with the same keys and sort
	 * orders, so key 1 stays the default. If the old parent has no groups, nothing is inserted.
	 */
	@Override
	public void cloneIssueTypeMenuGroups(int companyKey, int oldParentObjKey, int newParentObjKey) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO proj_issue_type_menu_group(");
		sql.append("  company_key,");
		sql.append("  proj_obj_key,");
		sql.append("  menu_group_key,");
		sql.append("  menu_group_name,");
		sql.append("  sort_order)");
		sql.append("  SELECT company_key,");
		sql.append("    :newParentObjKey,");
		sql.append("    menu_group_key,");
		sql.append("    menu_group_name,");
		sql.append("    sort_order");
		sql.append("  FROM proj_issue_type_menu_group");
		sql.append("  WHERE company_key = :companyKey AND");
		sql.append("        proj_obj_key = :oldParentObjKey");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("oldParentObjKey", oldParentObjKey)
				.addValue("newParentObjKey", newParentObjKey);
		this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public IssueTypeGroup getIssueTypeGroupByIssueTypeKey(final int companyKey, final int issueTypeKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT itg.* \n");
		_sql.append(" FROM issue_type_group itg \n");
		// The WHERE filter on itgr.issue_type_key drops unmatched rows, so this behaves like an
		// inner join.
		_sql.append(" LEFT JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key \n");
		_sql.append(" WHERE itg.company_key = :companyKey \n");
		_sql.append(" AND itgr.issue_type_key = :issueTypeKey \n");

		SqlParameterSource params	 = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("issueTypeKey", issueTypeKey);
		// queryForObject throws unless exactly one group matches. Neither an unlinked issue type
		// nor one in several groups returns a value.
		return this.getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(IssueTypeGroup.class));
	}



	@Override
	public List<IssueTypeGroup> loadUnarchivedProjIssueTypeGroups(final int companyKey, final int projObjKey) {
		// These aliases must match those used in loadAllProjectIssueTypeGroups.
		Literal literal = new Literal(" AND i.is_archived_flag = 'N' AND p.is_archived_flag = 'N' ");
		return loadAllProjectIssueTypeGroups(companyKey, projObjKey, literal);
	}

	@Override
	public List<IssueTypeGroup> loadUnarchivedProjIssueTypeGroupWithProcessType(final int companyKey, final int projObjKey) {
		// Excludes issue types with processing mode 'P'
		Literal literal = new Literal(" AND i.is_archived_flag = 'N' AND p.is_archived_flag = 'N' AND i.processing_mode != 'P' ");
		return loadAllProjectIssueTypeGroups(companyKey, projObjKey, literal);
	}

	/**
	 * loads task issue type groups for task/project
	 * @param companyKey
	 * @param projObjKey
	 * @param extraWhere
	 * @return
	 */
	@Override
	public List<IssueTypeGroup> loadAllProjectIssueTypeGroups(final int companyKey, final int projObjKey, final Literal extraWhere) {
		// Build SQL
		StringBuilder _sql = new StringBuilder();

		// Select Issue Type Group
		_sql.append(" SELECT itg.issue_type_group_key, itg.issue_type_group_name, itg.group_sort_order \n");
		_sql.append(" FROM issue_type i \n");
		_sql.append(" INNER JOIN proj_mars_enabled p ON p.issue_type_key = i.issue_type_key \n");
		_sql.append(" INNER JOIN issue_type_group itg ON itg.company_key = p.company_key \n");
		_sql.append(" INNER JOIN issue_type_group_relation itgr ON itgr.issue_type_group_key = itg.issue_type_group_key AND itgr.issue_type_key = p.issue_type_key \n");
		_sql.append(" WHERE i.company_key = :companyKey \n");
		_sql.append(" AND p.proj_obj_key = :projObjKey \n");

		// Extra conditions (e.g. processing_mode, archived state)
		if (extraWhere != null) {
			// extraWhere is pasted into the SQL as raw text. It must start with AND and may use
			// only the aliases i, p, itg and itgr. A null value adds no filter, so archived rows
			// are included.
			_sql.append(" ").append(extraWhere.toString()).append(" \n");
		}

		// A group appears once per enabled issue type, so GROUP BY folds those rows into one row
		// per group.
		_sql.append(" GROUP BY itg.issue_type_group_key, itg.issue_type_group_name, itg.group_sort_order \n");
		_sql.append(" ORDER BY itg.group_sort_order ASC, itg.issue_type_group_key ASC");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueTypeGroup.class));
	}

	/**
	 * gets issue type list from task obj key
	 * @param companyKey
	 * @param projObjKey
	 * @param taskObjKey
	 * @param isTaskFlowEnabled
	 * @return
	 */
	@Override
	public List<IssueType> getIssueTypeByProjParentObjKey(final int companyKey, final int projObjKey, final int taskObjKey,  final boolean isTaskFlowEnabled) {
		// Combines issue types of unarchived issues directly under the task with issue types set
		// to be shown for that task. Both parts require the issue type to be unarchived and
		// enabled for the project.
		StringBuilder _sql = new StringBuilder();

		// L1: get issue types of the issues under the task
		_sql.append(" SELECT it.issue_type_key, it.issue_type_name, it.processing_mode FROM \n");
		_sql.append(" ( \n");
		_sql.append(" SELECT it.issue_type_key, it.issue_type_name, it.processing_mode \n");
		_sql.append(" FROM issue i \n");
		_sql.append(" INNER JOIN issue_type it ON i.issue_type=it.issue_type_key \n");
		_sql.append(" INNER JOIN proj_mars_enabled pme ON pme.issue_type_key = i.issue_type AND pme.company_key = i.company_key AND pme.proj_obj_key = i.root_obj_key \n");
		_sql.append(" WHERE i.root_obj_key=:projObjKey \n");
		_sql.append(" AND i.company_key=:companyKey \n");
		_sql.append(" AND i.parent_obj_key=:taskKey \n");
		_sql.append(" AND pme.is_archived_flag='N' \n");
		_sql.append(" AND it.is_archived_flag='N' \n");
		_sql.append(" AND i.is_archived_flag='N' \n");

		// The 'S' filter is added to each branch of the UNION separately. Both must change
		// together, or the other branch lets other modes through.
		if (!isTaskFlowEnabled) {
			_sql.append(" AND it.processing_mode='S' \n");
		}

		// L2: union with get issue type from task setting and split by parent obj key
		_sql.append(" UNION \n");
		_sql.append(" SELECT it.issue_type_key, it.issue_type_name, it.processing_mode \n");
		_sql.append(" FROM issue_type it \n");
		_sql.append(" INNER JOIN proj_mars_enabled pme ON pme.issue_type_key = it.issue_type_key AND pme.company_key = it.company_key \n");
		_sql.append(" INNER JOIN proj_task_show_setting ptss ON ptss.company_key = pme.company_key AND ptss.issue_type_key = pme.issue_type_key AND ptss.proj_obj_key = pme.proj_obj_key \n");
		_sql.append(" WHERE pme.proj_obj_key=:projObjKey \n");
		_sql.append(" AND pme.company_key=:companyKey \n");
		_sql.append(" AND pme.is_archived_flag='N' \n");
		_sql.append(" AND it.is_archived_flag='N' \n");
		_sql.append(" AND ptss.task_obj_key=:taskKey \n");
		_sql.append(" AND ptss.is_show_task='Y' \n");

		if (!isTaskFlowEnabled) {
			_sql.append(" AND it.processing_mode='S' \n");
		}

		_sql.append(" ) it \n");
		// Ordering applies to the combined result, not to each branch.
		_sql.append(" ORDER BY it.issue_type_key  \n");

		SqlParameterSource params= new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("taskKey", taskObjKey)
				.addValue("projObjKey", projObjKey);

		List<IssueType> issueTypeList = this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
				BeanPropertyRowMapper.newInstance(IssueType.class));

		return issueTypeList;
	}

	/**
	 * Updates data for a row in proj_task_show_setting table
	 * @param companyKey
	 * @param projObjKey
	 * @param issueTypeKey
	 * @param isShowTask
	 * @param taskKey
	 */
	@Override
	public void updateIsShowTask(final int companyKey, final int projObjKey, final int issueTypeKey, final String isShowTask, final int taskKey) {
		// Only an existing row is changed. If no row matches, nothing is updated, no row is
		// inserted and no error is raised.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE proj_task_show_setting  \n");
		_sql.append(" SET is_show_task = :isShowTask \n");
		_sql.append(" WHERE company_key = :companyKey  \n");
		_sql.append(" AND issue_type_key = :issueTypeKey \n");
		_sql.append(" AND proj_obj_key = :projKey \n");
		_sql.append(" AND task_obj_key = :taskKey \n");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projKey", projObjKey)
				.addValue("issueTypeKey", issueTypeKey)
				.addValue("taskKey", taskKey)
				.addValue("isShowTask", isShowTask);

		this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
