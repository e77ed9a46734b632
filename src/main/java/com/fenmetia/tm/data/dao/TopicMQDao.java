/*
 * Writes a full update of one topic row, identified by topic key and company key, for the database
 * type this subclass sets. The method takes every writable field as a separate argument and builds
 * a fixed UPDATE. It binds each argument under the placeholder of the same name and runs the
 * statement on the inherited named-parameter JDBC template.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository subclass of TopicDao. Its one override replaces the topic update with SQL for
 * its database type.
 */
@Repository
public class TopicMQDao extends TopicDao {

	public TopicMQDao() {
		// Passes 1 to the inherited setter at construction, before updateTopic can run.
		this.setDbType(1);
	}

	/**
	 * Overwrites every listed column with the argument given, so a caller changing one field must
	 * still pass the current values of all others. A null String argument is bound as SQL NULL.
	 * Only uda20 to uda39 and uda80 to uda99 are written. Columns not in the SET list keep their
	 * stored values.
	 */
	@Override
	public void updateTopic(int topicObjKey, int companyKey, int topicOwnerKey, int parentObjKey, int stateKey, int processKey, int processInstanceKey,
			int stateInstanceKey, int seqNo, String isArchivedFlag, String topicSummary, String topicDesc, String accessList, String userGroupAccessList,
			String subTeamAccessList, String orgAccessList, String containSubTopicFlag, String isDocHolderFlag, String uda20, String uda21, String uda22,
			String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32,
			String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda80, String uda81, String uda82,
			String uda83, String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, String uda91, String uda92,
			String uda93, String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeType,
			String isMilestoneFlag, int docSecurityPolicyKey) {
		final StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE topic SET \n");
		_sql.append("    topic_owner_key = :topicOwnerKey, \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
		_sql.append("    state_key = :stateKey, \n");
		_sql.append("    process_key = :processKey, \n");
		_sql.append("    process_instance_key = :processInstanceKey, \n");
		_sql.append("    state_instance_key = :stateInstanceKey, \n");
		_sql.append("    seq_no = :seqNo, \n");
		_sql.append("    is_archived_flag = :isArchivedFlag, \n");
		_sql.append("    topic_summary = :topicSummary, \n");
		_sql.append("    topic_desc = :topicDesc, \n");
		// The modification time comes from the database's getdate() function rather than from a
		// parameter, so it reflects the database server's clock.
		_sql.append("    last_modified_at = getdate(), \n");
		_sql.append("    access_list = :accessList, \n");
		_sql.append("    user_group_access_list = :userGroupAccessList, \n");
		_sql.append("    subteam_access_list =:subTeamAccessList, \n");
		_sql.append("    org_access_list =:orgAccessList, \n");
		_sql.append("    contain_topics = :containSubTopicFlag, \n");
		_sql.append("    is_doc_holder_flag = :isDocHolderFlag, \n");
		_sql.append("    uda20 = :uda20, \n");
		_sql.append("    uda21 = :uda21, \n");
		_sql.append("    uda22 = :uda22, \n");
		_sql.append("    uda23 = :uda23, \n");
		_sql.append("    uda24 = :uda24, \n");
		_sql.append("    uda25 = :uda25, \n");
		_sql.append("    uda26 = :uda26, \n");
		_sql.append("    uda27 = :uda27, \n");
		_sql.append("    uda28 = :uda28, \n");
		_sql.append("    uda29 = :uda29, \n");
		_sql.append("    uda30 = :uda30, \n");
		_sql.append("    uda31 = :uda31, \n");
		_sql.append("    uda32 = :uda32, \n");
		_sql.append("    uda33 = :uda33, \n");
		_sql.append("    uda34 = :uda34, \n");
		_sql.append("    uda35 = :uda35, \n");
		_sql.append("    uda36 = :uda36, \n");
		_sql.append("    uda37 = :uda37, \n");
		_sql.append("    uda38 = :uda38, \n");
		_sql.append("    uda39 = :uda39, \n");
		_sql.append("    uda80 = :uda80, \n");
		_sql.append("    uda81 = :uda81, \n");
		_sql.append("    uda82 = :uda82, \n");
		_sql.append("    uda83 = :uda83, \n");
		_sql.append("    uda84 = :uda84, \n");
		_sql.append("    uda85 = :uda85, \n");
		_sql.append("    uda86 = :uda86, \n");
		_sql.append("    uda87 = :uda87, \n");
		_sql.append("    uda88 = :uda88, \n");
		_sql.append("    uda89 = :uda89, \n");
		_sql.append("    uda90 = :uda90, \n");
		_sql.append("    uda91 = :uda91, \n");
		_sql.append("    uda92 = :uda92, \n");
		_sql.append("    uda93 = :uda93, \n");
		_sql.append("    uda94 = :uda94, \n");
		_sql.append("    uda95 = :uda95, \n");
		_sql.append("    uda96 = :uda96, \n");
		_sql.append("    uda97 = :uda97, \n");
		_sql.append("    uda98 = :uda98, \n");
		_sql.append("    uda99 = :uda99, \n");
		_sql.append("    knowledge_type = :knowledgeType, \n");
		_sql.append("    is_milestone_flag = :isMilestoneFlag, \n");
		_sql.append("    policy_obj_key = :docSecurityPolicyKey \n");
		// Matching on company key as well as topic key means a topic key paired with a different
		// company updates no row.
		_sql.append(" WHERE topic_obj_key = :topicObjKey AND company_key = :companyKey");

		// Each addValue name must equal a placeholder in the SQL. For example, renaming :seqNo in
		// the statement without renaming "seqNo" here makes the template throw for an unbound
		// parameter. Extra names are simply not used.
		SqlParameterSource params = new MapSqlParameterSource("topicObjKey", topicObjKey).addValue("companyKey", companyKey)
				.addValue("topicOwnerKey", topicOwnerKey).addValue("parentObjKey", parentObjKey).addValue("stateKey", stateKey)
				.addValue("processKey", processKey).addValue("processInstanceKey", processInstanceKey).addValue("stateInstanceKey", stateInstanceKey)
				.addValue("seqNo", seqNo).addValue("isArchivedFlag", isArchivedFlag).addValue("topicSummary", topicSummary).addValue("topicDesc", topicDesc)
				.addValue("accessList", accessList).addValue("userGroupAccessList", userGroupAccessList)
				.addValue("subTeamAccessList", subTeamAccessList).addValue("orgAccessList", orgAccessList)
				.addValue("containSubTopicFlag", containSubTopicFlag).addValue("isDocHolderFlag", isDocHolderFlag).addValue("uda20", uda20)
				.addValue("uda21", uda21).addValue("uda22", uda22).addValue("uda23", uda23).addValue("uda24", uda24).addValue("uda25", uda25)
				.addValue("uda26", uda26).addValue("uda27", uda27).addValue("uda28", uda28).addValue("uda29", uda29).addValue("uda30", uda30)
				.addValue("uda31", uda31).addValue("uda32", uda32).addValue("uda33", uda33).addValue("uda34", uda34).addValue("uda35", uda35)
				.addValue("uda36", uda36).addValue("uda37", uda37).addValue("uda38", uda38).addValue("uda39", uda39).addValue("uda80", uda80)
				.addValue("uda81", uda81).addValue("uda82", uda82).addValue("uda83", uda83).addValue("uda84", uda84).addValue("uda85", uda85)
				.addValue("uda86", uda86).addValue("uda87", uda87).addValue("uda88", uda88).addValue("uda89", uda89).addValue("uda90", uda90)
				.addValue("uda91", uda91).addValue("uda92", uda92).addValue("uda93", uda93).addValue("uda94", uda94).addValue("uda95", uda95)
				.addValue("uda96", uda96).addValue("uda97", uda97).addValue("uda98", uda98).addValue("uda99", uda99)
				.addValue("knowledgeType", knowledgeType).addValue("isMilestoneFlag", isMilestoneFlag).addValue("docSecurityPolicyKey", docSecurityPolicyKey);

		// The row count that update returns is not checked, so a key matching no row ends without
		// any error.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
