package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectRef;
import com.fenmetia.tm.data.SimpleWBSItem;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.SimpleWBSItemMapper;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Query values are bound as named parameters. Only fixed literals are appended to the SQL strings.
 */
@Repository
public class ProjectDao extends DaoBase implements ProjectDaoIF{
	
	/**
	 * Lists the enabled, non-doc-holder projects in the user's quick list that the user owns, is a
	 * member of, or can reach as a 'P' project.
	 */
	@Override
	public List<ProjectRef> loadProjectRefListByUserKey(int companyKey, int userKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.is_archived_flag \n");
		sql.append(" FROM project p \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// This filter always applies. A project the user owns or is a member of is still left out
		// unless it is in the user's quick_projects.
		sql.append("     AND p.proj_obj_key IN ( SELECT proj_obj_key FROM quick_projects WHERE company_key = :companyKey AND user_key = :userKey ) \n");
		sql.append("     AND ( \n");
		sql.append("         p.proj_owner_key = :userKey OR p.proj_obj_key IN ( \n");
		sql.append("             SELECT m.proj_obj_key FROM proj_member m \n");
		// Binding u to :userKey inside the join makes each OR branch a way the caller can match a
		// member row: directly ('U'), through the caller's org ('O'), or through a 'G' row whose
		// user_key is -99999 or -88888, chosen by whether the caller's org_type is 0.
		sql.append("             LEFT JOIN tm_user u ON u.company_key=m.company_key AND u.user_key = :userKey AND ( \n");
		sql.append("                 ( u.user_key=m.user_key AND m.member_type='").append("U").append("' ) \n");
		sql.append("                 OR ( u.org_obj_key=m.user_key AND m.member_type='").append("O").append("' ) \n");
		// These constants are concatenated into the SQL text, not bound. Changing them changes the
		// statement itself.
		sql.append("                 OR ( u.org_type=").append(0).append(" AND m.user_key=").append(-99999).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("                 OR ( u.org_type!=").append(0).append(" AND m.user_key=").append(-88888).append(" AND m.member_type='").append("G").append("' ) \n");
		sql.append("             ) \n");
		// Covers 'G' rows whose user_key is a real group key that the caller belongs to, as listed
		// in group_member.
		sql.append("             LEFT JOIN group_member g ON g.user_key = :userKey AND g.group_key=m.user_key AND m.member_type='").append("G").append("' \n");
		sql.append("             WHERE m.company_key = :companyKey AND ( \n");
		// Both joins are LEFT, so this test keeps only member rows matched by at least one of
		// them. A project can match several times, which the IN absorbs.
		sql.append("                 u.user_key IS NOT NULL OR g.group_key IS NOT NULL \n");
		sql.append("             ) \n");
		sql.append("         ) \n");
		sql.append("         OR ( \n");
		sql.append("             p.proj_type = '").append("P").append("' AND ( \n");
		// Passes only when a tm_user row exists for this company and user with user_type other
		// than 3. Then every enabled 'P' project in the caller's quick list is returned, even
		// without ownership or membership.
		sql.append("                 SELECT COUNT(user_key) FROM tm_user WHERE company_key = :companyKey AND user_key = :userKey AND user_type!=").append(3).append(" \n");
		sql.append("             ) > 0 \n");
		sql.append("         ) \n");
		sql.append("     ) \n");
		// proj_obj_key breaks ties between projects with equal names, so the order is repeatable.
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey);
		List<ProjectRef> list = getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjectRef.class));

		return list;
	}
	
	@Override
	public List<ProjectRef> loadProjectRefListWithSubordinates(int companyKey, int userKey, String subordinates) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.is_archived_flag \n");
		sql.append(" FROM project p  \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// The quick-list filter uses the caller's own key, not the subordinates' keys.
		sql.append("     AND p.proj_obj_key IN ( SELECT proj_obj_key FROM quick_projects WHERE company_key = :companyKey AND user_key = :userKey ) \n");
		sql.append("     AND p.proj_obj_key IN ( \n");
		sql.append("         SELECT m.proj_obj_key FROM proj_member m \n");
		// Only direct user membership ('U') of a subordinate counts. Org and group membership are
		// not considered here.
		sql.append("         WHERE m.company_key = :companyKey AND m.member_type='").append("U").append("' AND m.user_key IN (:subordinates) \n");
		// This query has no ORDER BY, so rows come back in whatever order the database yields.
		sql.append("     ) \n");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("userKey", userKey)
				.addValue("subordinates", parseKeyList(subordinates));
		
		List<ProjectRef> list = this.getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjectRef.class));
		return list;
	}

	/**
	 * Splits a comma-separated key string, trimming each token and skipping blank ones. For
	 * example, "3, ,7," gives [3, 7] and null gives an empty list. A non-numeric or
	 * out-of-int-range token throws NumberFormatException.
	 */
	private static List<Integer> parseKeyList(String keys) {
		List<Integer> result = new ArrayList<Integer>();
		if (keys == null) {
			return result;
		}
		for (String token : keys.split(",")) {
			String trimmed = token.trim();
			if (!trimmed.isEmpty()) {
				result.add(Integer.valueOf(trimmed));
			}
		}
		return result;
	}
	
	@Override
	public List<ProjectRef> loadProjectRefListBySuperUserKey(int companyKey, int superUserKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT p.proj_obj_key, \n");
		sql.append("     p.proj_name, \n");
		sql.append("     p.is_archived_flag \n");
		sql.append(" FROM project p \n");
		sql.append(" WHERE p.company_key = :companyKey \n");
		sql.append("     AND p.is_enabled_flag = 'Y' \n");
		sql.append("     AND p.is_doc_holder_flag = 'N' \n");
		// No ownership or membership check is made here. Every enabled, non-doc-holder project in
		// the super user's quick list is returned.
		sql.append("     AND p.proj_obj_key IN ( SELECT proj_obj_key FROM quick_projects WHERE company_key = :companyKey AND user_key = :superUserKey ) \n");
		sql.append(" ORDER BY p.proj_name, p.proj_obj_key");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("superUserKey", superUserKey);

		List<ProjectRef> list = this.getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ProjectRef.class));
		return list;
	}

    /**
     * Loads the tasks, topics and the project itself of one project;
     * objType is 3 for tasks, 2 for topics and 1 for the project.
     */
    @Override
    public List<SimpleWBSItem> loadSimpleItems(int projObjKey) {
    	StringBuilder sql = new StringBuilder();
    	sql.append(" SELECT task_obj_key, \n");
    	sql.append("     parent_obj_key, \n");
    	sql.append("     ").append(3).append(" AS objType, \n");
    	sql.append("     is_archived_flag \n");
    	sql.append(" FROM task \n");
    	sql.append(" WHERE proj_obj_key = :projObjKey \n");
    	sql.append(" UNION \n");
    	// A UNION takes its column names from the first SELECT, so topic and project keys also
    	// arrive under task_obj_key. UNION rather than UNION ALL also drops identical rows.
    	sql.append(" SELECT topic_obj_key, \n");
    	sql.append("     parent_obj_key, \n");
    	sql.append("     ").append(2).append(" AS objType, \n");
    	sql.append("     is_archived_flag \n");
    	sql.append(" FROM topic \n");
    	sql.append(" WHERE proj_obj_key = :projObjKey \n");
    	sql.append(" UNION \n");
    	sql.append(" SELECT proj_obj_key, \n");
    	// The project row has no parent and reports 0 in parent_obj_key.
    	sql.append("     0, \n");
    	sql.append("     ").append(1).append(" AS objType, \n");
    	sql.append("     is_archived_flag \n");
    	sql.append(" FROM project \n");
    	sql.append(" WHERE proj_obj_key = :projObjKey");
    	
    	SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey);
    	RowMapper<SimpleWBSItem> rowMapper = new SimpleWBSItemMapper();
    	List<SimpleWBSItem> list = getNamedParameterJdbcTemplate().query(sql.toString(), params, rowMapper);
        return list;
    }
    
    @Override
    public void saveProject(ProjectBase project) {
    	// The persisted flag alone chooses between update and insert. The key is passed in both
    	// cases.
    	if(project.isPersistedInDb()) {
    		// Arguments are positional and must stay in the order of the callee's parameters.
    		// Adjacent values of the same type would be stored in the wrong column without any
    		// error.
    		this.updateProjectBase(
    				project.getCompanyKey(),
    				project.getProjObjKey(),
    				project.getProjName(),
    				project.getProjID(),
    				project.getProjDesc(),
    				project.getProjOwnerKey(),
    				project.getProjOwnerID(),
    				project.getProjType(),
    				project.getProjImportance(),
    				project.getProjSponsor(),
    				project.getProjOfficeAddress(),
    				project.getStartDate(),
    				project.getEndDate(),
    				project.getProjStatus(),
    				project.getTopicLabel(),
    				project.getTaskLabel(),
    				project.getSecondTaskLabel(),
    				project.getThirdTaskLabel(),
    				project.getFourthTaskLabel(),
    				project.getFifthTaskLabel(),
    				project.getSixthTaskLabel(),
    				project.getCheckTopicAccessFlag(),
    				project.getCheckTaskAccessFlag(),
    				project.getIsThreeTierFlag(),
    				project.getTaskKeyIndex(),
    				project.getSecondTaskKeyIndex(),
    				project.getThirdTaskKeyIndex(),
    				project.getFourthTaskKeyIndex(),
    				project.getFifthTaskKeyIndex(),
    				project.getSixthTaskKeyIndex(),
    				project.getTaskSortingIndex(),
    				project.getSecondTaskSortingIndex(),
    				project.getThirdTaskSortingIndex(),
    				project.getFourthTaskSortingIndex(),
    				project.getFifthTaskSortingIndex(),
    				project.getSixthTaskSortingIndex(),
    				project.getTaskSortingOrder(),
    				project.getSecondTaskSortingOrder(),
    				project.getThirdTaskSortingOrder(),
    				project.getFourthTaskSortingOrder(),
    				project.getFifthTaskSortingOrder(),
    				project.getSixthTaskSortingOrder(),
    				project.getIsArchivedFlag(),
    				project.getIsGanttEnabledFlag(),
    				project.getIsTaskFlowEnabledFlag(),
    				project.getIsTriggerEnabledFlag(),
    				project.getUseWorkingDayFlag(),
    				project.getCpMarkedByFlag(),
    				project.getCpFloatCriteria(),
    				project.getEnabledUdaSets(),
    				project.getEnabledSdaSets(),
    				project.getKnowledgeTypes(),
    				project.getStatisticReportKey(),
    				project.getProjResourceEnabledFlag(),
    				project.getMarsEnabledFlag(),
    				project.getCostManagementEnableFlag(),
    				project.getDailyReportEnabledFlag(),
    				project.getQualityIssueEnabledFlag(),
    				project.getProjPhotoEnabledFlag(),
    				project.getCustomerKey(),
    				project.getObjective(),
    				project.getDeliverables(),
    				project.getBudget(),
    				project.getResources(),
    				project.getAssumptions(),
    				project.getConstraints(),
    				project.getOthers(),
    				project.getAuthorizedAt(),
    				project.getUdaSet0UniqueConstraint(),
    				project.getUdaSet1UniqueConstraint(),
    				project.getUdaSet2UniqueConstraint(),
    				project.getUdaSet3UniqueConstraint(),
    				project.getUdaSet4UniqueConstraint(),
    				project.getUdaSet6UniqueConstraint(),
    				project.getUdaSet7UniqueConstraint(),
    				project.getProcessKey(),
					project.getProcessInstanceKey(),
					project.getStateInstanceKey(),
					project.getSda0(),
    	    		project.getSda1(),
    	    		project.getSda2(),
    	    		project.getSda3(),
    	    		project.getSda4(),
    	    		project.getSda5(),
    	    		project.getSda6(),
    	    		project.getSda7(),
    	    		project.getSda8(),
    	    		project.getSda9(),
    	    		project.getSda10(),
    	    		project.getSda11(),
    	    		project.getSda12(),
    	    		project.getSda13(),
    	    		project.getSda14(),
    	    		project.getSda15(),
    	    		project.getSda16(),
    	    		project.getSda17(),
    	    		project.getSda18(),
    	    		project.getSda19(),
					project.getUda40(),
					project.getUda41(),
					project.getUda42(),
					project.getUda43(),
					project.getUda44(),
					project.getUda45(),
					project.getUda46(),
					project.getUda47(),
					project.getUda48(),
					project.getUda49(),
					project.getUda50(),
					project.getUda51(),
					project.getUda52(),
					project.getUda53(),
					project.getUda54(),
					project.getUda55(),
					project.getUda56(),
					project.getUda57(),
					project.getUda58(),
					project.getUda59()
					);
    	} else {
    		// A new project gets values that the update branch never writes, such as createdBy,
    		// createFromTemplateKey, isEnabledFlag and isDocHolderFlag. These are set only here.
    		this.createProjectBase(
    				project.getCompanyKey(),
    				project.getProjObjKey(),
    				project.getProjName(),
    				project.getProjID(),
    				project.getProjDesc(),
    				project.getProjOwnerKey(),
    				project.getProjOwnerID(),
    				project.getProjType(),
    				project.getProjImportance(),
    				project.getProjSponsor(),
    				project.getProjOfficeAddress(),
    				project.getStartDate(),
    				project.getEndDate(),
    				project.getProjStatus(),
    				project.getCreatedBy(),
    				project.getCreateFromTemplateKey(),
    				project.getTopicLabel(),
    				project.getTaskLabel(),
    				project.getSecondTaskLabel(),
    				project.getThirdTaskLabel(),
    				project.getFourthTaskLabel(),
    				project.getFifthTaskLabel(),
    				project.getSixthTaskLabel(),
    				project.getCheckTopicAccessFlag(),
    				project.getCheckTaskAccessFlag(),
    				project.getIsThreeTierFlag(),
    				project.getTaskKeyIndex(),
    				project.getSecondTaskKeyIndex(),
    				project.getThirdTaskKeyIndex(),
    				project.getFourthTaskKeyIndex(),
    				project.getFifthTaskKeyIndex(),
    				project.getSixthTaskKeyIndex(),
    				project.getTaskSortingIndex(),
    				project.getSecondTaskSortingIndex(),
    				project.getThirdTaskSortingIndex(),
    				project.getFourthTaskSortingIndex(),
    				project.getFifthTaskSortingIndex(),
    				project.getSixthTaskSortingIndex(),
    				project.getTaskSortingOrder(),
    				project.getSecondTaskSortingOrder(),
    				project.getThirdTaskSortingOrder(),
    				project.getFourthTaskSortingOrder(),
    				project.getFifthTaskSortingOrder(),
    				project.getSixthTaskSortingOrder(),
    				project.getProjBIAInvisibility(),
    				project.getProhibitTaskBatchEdit(),
    				project.getProhibitTaskArchive(),
    				project.getProhibitTaskMove(),
    				project.getIsEnabledFlag(),
    				project.getIsGanttEnabledFlag(),
    				project.getIsDocVersionEnabledFlag(),
    				project.getIsDocSecurityEnabledFlag(),
    				project.getIsTaskFlowEnabledFlag(),
    				project.getIsTriggerEnabledFlag(),
    				project.getIsDocDeliveryEnabledFlag(),
    				project.getIsProjSettingAlterableFlag(),
    				project.getUseWorkingDayFlag(),
    				project.getCpMarkedByFlag(),
    				project.getCpFloatCriteria(),
    				project.getIsDocHolderFlag(),
    				project.getIsSPProjFlag(),
    				project.getLoadCustomizedRptFlag(),
    				project.getEnabledUdaSets(),
    				project.getEnabledSdaSets(),
    				project.getEnabledUdasetConstraint(),
    				project.getKnowledgeTypes(),
    				project.getStatisticReportKey(),
    				project.getProjResourceEnabledFlag(),
    				project.getMarsEnabledFlag(),
    				project.getCostManagementEnableFlag(),
    				project.getDailyReportEnabledFlag(),
    				project.getQualityIssueEnabledFlag(),
    				project.getProjPhotoEnabledFlag(),
    				project.getCustomerKey(),
    				project.getObjective(),
    				project.getDeliverables(),
    				project.getBudget(),
    				project.getResources(),
    				project.getAssumptions(),
    				project.getConstraints(),
    				project.getOthers(),
    				project.getAuthorizedAt(),
    				project.getSda0(),
    	    		project.getSda1(),
    	    		project.getSda2(),
    	    		project.getSda3(),
    	    		project.getSda4(),
    	    		project.getSda5(),
    	    		project.getSda6(),
    	    		project.getSda7(),
    	    		project.getSda8(),
    	    		project.getSda9(),
    	    		project.getSda10(),
    	    		project.getSda11(),
    	    		project.getSda12(),
    	    		project.getSda13(),
    	    		project.getSda14(),
    	    		project.getSda15(),
    	    		project.getSda16(),
    	    		project.getSda17(),
    	    		project.getSda18(),
    	    		project.getSda19(),
					project.getUda40(),
					project.getUda41(),
					project.getUda42(),
					project.getUda43(),
					project.getUda44(),
					project.getUda45(),
					project.getUda46(),
					project.getUda47(),
					project.getUda48(),
					project.getUda49(),
					project.getUda50(),
					project.getUda51(),
					project.getUda52(),
					project.getUda53(),
					project.getUda54(),
					project.getUda55(),
					project.getUda56(),
					project.getUda57(),
					project.getUda58(),
					project.getUda59(),
					project.getAllowProjInfoEditByManager()
					);
    		}
    }
}
