package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/*
 * Inserts, updates and locks task rows and sets task flags.
 */
@Repository
public class TaskDao  extends DaoBase implements TaskDaoIF
{
	/**
	 * Inserts one task row from plan import data. The column list and the VALUES list are matched
	 * by position, so a column added or removed in one must be changed at the same place in the
	 * other. The named parameters are matched by name, so the addValue order does not matter.
	 */
	@Override
	public void createTaskByMpp(int taskObjKey, int companyKey, int projObjKey, 
			int parentObjKey, int seqNo, int processKey, int stateKey,
			int taskOwnerKey,int createdBy, String taskID, String taskDesc, 
			String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, 
			int udaSet, int sdaSet, int percentageEstMethod, int weight, int absWeight, 
			String sda0, String sda1, String sda2, String sda3, String sda4, 
			String sda5, String sda6, String sda7, String sda8, String sda9,
			String sda10, String sda11, String sda12, String sda13, String sda14,
			String sda15, String sda16, String sda17, String sda18, String sda19,
			String uda0, String uda1, String uda2, String uda3, String uda4, 
			String uda5, String uda6, String uda7, String uda8, String uda9,
			String uda10, String uda11, String uda12, String uda13, String uda14,
			String uda15, String uda16, String uda17, String uda18, String uda19,
			
			String uda60, String uda61, String uda62, String uda63, String uda64, 
			String uda65, String uda66, String uda67, String uda68, String uda69,
			String uda70, String uda71, String uda72, String uda73, String uda74, 
			String uda75, String uda76, String uda77, String uda78, String uda79,
			
			String knowledgeType, String isMilestoneFlag,
			int mppTaskUniqueID, String createdFromMPPFlag, String lockedColumnsRefNumbers, 
			String hasTaskFlag, String containSubTaskFlag) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" INSERT INTO Task( \n");
		_sql.append("    task_obj_key, \n");
		_sql.append("    company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    parent_obj_key, \n");
		_sql.append("    seq_no, \n");
		_sql.append("    process_key, \n");
		_sql.append("    state_key, \n");
		_sql.append("    task_owner_key, \n");
		_sql.append("    created_by, \n");
		_sql.append("    task_id, \n");
		_sql.append("    task_desc, \n");
		_sql.append("    access_list, \n");
		_sql.append("    user_group_access_list, \n");
		_sql.append("    subteam_access_list, \n");
		_sql.append("    org_access_list, \n");
		_sql.append("    uda_set, \n");
		_sql.append("    sda_set, \n");
		_sql.append("    percentage_est_method, \n");
		_sql.append("    weight, \n");
		_sql.append("    abs_weight, \n");
		_sql.append("    sda0, sda1, sda2, sda3, sda4, \n");		
		_sql.append("    sda5, sda6, sda7, sda8, sda9, \n");
		_sql.append("    sda10, sda11, sda12, sda13, sda14, \n");
		_sql.append("    sda15, sda16, sda17, sda18, sda19, \n");
		_sql.append("    uda0, uda1, uda2, uda3, uda4, \n");		
		_sql.append("    uda5, uda6, uda7, uda8, uda9, \n");
		_sql.append("    uda10, uda11, uda12, uda13, uda14, \n");
		_sql.append("    uda15, uda16, uda17, uda18, uda19, \n");
		
		// Only uda0 to uda19 and uda60 to uda79 are inserted. Columns uda20 to uda59 take whatever
		// default the table defines.
		_sql.append("    uda60, uda61, uda62, uda63, uda64, \n");
		_sql.append("    uda65, uda66, uda67, uda68, uda69, \n");
		_sql.append("    uda70, uda71, uda72, uda73, uda74, \n");
		_sql.append("    uda75, uda76, uda77, uda78, uda79, \n");
		
		_sql.append("    knowledge_type, \n");
		_sql.append("    is_milestone_flag, \n");
		// has_task gets hasTaskFlag and contain_tasks gets containSubTaskFlag. Both come from the
		// end of the parameter list, not from next to isMilestoneFlag.
		_sql.append("    has_task, \n");
		_sql.append("    on_cp_flag, \n");
		_sql.append("    mpp_task_unique_id, \n");
		_sql.append("    created_from_mpp_flag, \n");
		_sql.append("    locked_columns_ref_numbers, \n"); 
		_sql.append("    contain_tasks \n");
		_sql.append("    ) \n");
		
		_sql.append(" VALUES(\n");
		_sql.append("    :taskObjKey, \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :parentObjKey, \n");
		_sql.append("    :seqNo, \n");
		_sql.append("    :processKey, \n");
		_sql.append("    :stateKey, \n");
		_sql.append("    :taskOwnerKey, \n");
		_sql.append("    :createdBy, \n");
		_sql.append("    :taskID, \n");
		_sql.append("    :taskDesc, \n");
		_sql.append("    :accessList, \n");
		_sql.append("    :userGroupAccessList, \n");
		_sql.append("    :subTeamAccessList, \n");
		_sql.append("    :orgAccessList, \n");
		_sql.append("    :udaSet, \n");
		_sql.append("    :sdaSet, \n");
		_sql.append("    :percentageEstMethod, \n");
		_sql.append("    :weight, \n");
		_sql.append("    :absWeight, \n");
		_sql.append("    :sda0, :sda1, :sda2, :sda3, :sda4, \n");		
		_sql.append("    :sda5, :sda6, :sda7, :sda8, :sda9, \n");
		_sql.append("    :sda10, :sda11, :sda12, :sda13, :sda14, \n");
		_sql.append("    :sda15, :sda16, :sda17, :sda18, :sda19, \n");
		_sql.append("    :uda0, :uda1, :uda2, :uda3, :uda4, \n");		
		_sql.append("    :uda5, :uda6, :uda7, :uda8, :uda9, \n");
		_sql.append("    :uda10, :uda11, :uda12, :uda13, :uda14, \n");
		_sql.append("    :uda15, :uda16, :uda17, :uda18, :uda19, \n");
		_sql.append("    :uda60, :uda61, :uda62, :uda63, :uda64, \n");
		_sql.append("    :uda65, :uda66, :uda67, :uda68, :uda69, \n");
		_sql.append("    :uda70, :uda71, :uda72, :uda73, :uda74, \n");
		_sql.append("    :uda75, :uda76, :uda77, :uda78, :uda79, \n");
		_sql.append("    :knowledgeType, :isMilestoneFlag, \n");		
		_sql.append("    :hasTaskFlag, \n");
		// on_cp_flag is not taken from the caller. Every task created here starts with 'N'.
		_sql.append("    'N', \n");
		_sql.append("    :mppTaskUniqueID, \n");
		_sql.append("    :createdFromMPPFlag, \n");
		_sql.append("    :lockedColumnsRefNumbers, \n");
		_sql.append("    :containSubTaskFlag \n");
		_sql.append(" )");			
		
		// Every :name in the statement needs a matching addValue, or NamedParameterJdbcTemplate
		// rejects the statement before it reaches the database. Null strings are bound as SQL
		// NULL.
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey)
										.addValue("projObjKey", projObjKey)
										.addValue("parentObjKey", parentObjKey)
										.addValue("seqNo", seqNo)
										.addValue("processKey", processKey)
										.addValue("stateKey", stateKey)
										.addValue("taskOwnerKey", taskOwnerKey)
										.addValue("createdBy", createdBy)
										.addValue("taskID", taskID)
										.addValue("taskDesc", taskDesc)
										.addValue("accessList", accessList)
										.addValue("userGroupAccessList", userGroupAccessList)
										.addValue("subTeamAccessList", subTeamAccessList)
										.addValue("orgAccessList", orgAccessList)
										.addValue("udaSet", udaSet)
										.addValue("sdaSet", sdaSet)
										.addValue("percentageEstMethod", percentageEstMethod)
										.addValue("weight", weight)
										.addValue("absWeight", absWeight)
										.addValue("sda0", sda0)
										.addValue("sda1", sda1)
										.addValue("sda2", sda2)
										.addValue("sda3", sda3)
										.addValue("sda4", sda4)
										
										.addValue("sda5", sda5)
										.addValue("sda6", sda6)
										.addValue("sda7", sda7)
										.addValue("sda8", sda8)
										.addValue("sda9", sda9)
										
										.addValue("sda10", sda10)
										.addValue("sda11", sda11)
										.addValue("sda12", sda12)
										.addValue("sda13", sda13)
										.addValue("sda14", sda14)
										
										.addValue("sda15", sda15)
										.addValue("sda16", sda16)
										.addValue("sda17", sda17)
										.addValue("sda18", sda18)
										.addValue("sda19", sda19)
										
										.addValue("uda0", uda0)
										.addValue("uda1", uda1)
										.addValue("uda2", uda2)
										.addValue("uda3", uda3)
										.addValue("uda4", uda4)
										
										.addValue("uda5", uda5)
										.addValue("uda6", uda6)
										.addValue("uda7", uda7)
										.addValue("uda8", uda8)
										.addValue("uda9", uda9)
										
										.addValue("uda10", uda10)
										.addValue("uda11", uda11)
										.addValue("uda12", uda12)
										.addValue("uda13", uda13)
										.addValue("uda14", uda14)
										
										.addValue("uda15", uda15)
										.addValue("uda16", uda16)
										.addValue("uda17", uda17)
										.addValue("uda18", uda18)
										.addValue("uda19", uda19)
										
										.addValue("uda60", uda60)
										.addValue("uda61", uda61)
										.addValue("uda62", uda62)
										.addValue("uda63", uda63)
										.addValue("uda64", uda64)
										.addValue("uda65", uda65)
										.addValue("uda66", uda66)
										.addValue("uda67", uda67)
										.addValue("uda68", uda68)
										.addValue("uda69", uda69)
										
										.addValue("uda70", uda70)
										.addValue("uda71", uda71)
										.addValue("uda72", uda72)
										.addValue("uda73", uda73)
										.addValue("uda74", uda74)
										
										.addValue("uda75", uda75)
										.addValue("uda76", uda76)
										.addValue("uda77", uda77)
										.addValue("uda78", uda78)
										.addValue("uda79", uda79)
										
										.addValue("knowledgeType", knowledgeType)
										.addValue("isMilestoneFlag", isMilestoneFlag)
										.addValue("mppTaskUniqueID", mppTaskUniqueID)
										.addValue("createdFromMPPFlag", createdFromMPPFlag)
										.addValue("lockedColumnsRefNumbers", lockedColumnsRefNumbers)
										.addValue("hasTaskFlag", hasTaskFlag)
										.addValue("containSubTaskFlag", containSubTaskFlag);
										
		// The row count is discarded, so a failed insert only shows up as an exception.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Applies values read from a plan task to an existing row. The plan name is written to sda9,
	 * not task_desc. The row is matched by task key alone, with no company check, and
	 * last_modified_at is left as it was.
	 */
	@Override
	public void updateTaskByMppTask( int taskObjKey, int parentObjKey, int seqNo, String name, 
									int taskOwnerKey) {
		StringBuilder _sql = new StringBuilder();
		
		_sql.append(" UPDATE task SET \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
		_sql.append("    seq_no = :seqNo, \n");
		_sql.append("    sda9 = :name, \n");
		_sql.append("    task_owner_key = :taskOwnerKey \n");		
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("seqNo", seqNo)
				.addValue("name", name)
				.addValue("taskOwnerKey", taskOwnerKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Marks the task as locked by userKey. The WHERE clause does not test the current lock, so a
	 * call on a task already locked by another user replaces locked_by. If no row matches the key
	 * and company, nothing changes and no error is raised.
	 */
	@Override
	public void lockTask(int taskObjKey, int companyKey, int userKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    locked = 'Y', \n");
		_sql.append("    locked_by = :userKey, \n");
		_sql.append("    last_modified_at = now() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey \n");
		_sql.append("    AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey)
										.addValue("userKey", userKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	@Override
	public void unlockTask(int taskObjKey, int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    locked = 'N', \n");
		// An unlocked task stores 0 in locked_by rather than NULL, so a test for "no holder" has
		// to compare against 0. Any holder is cleared, whoever set the lock.
		_sql.append("    locked_by = 0, \n");
		_sql.append("    last_modified_at = now() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey \n");
		_sql.append("    AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Finds a task by its textual ID within one project. queryForObject throws
	 * EmptyResultDataAccessException when no row matches and
	 * IncorrectResultSizeDataAccessException when the ID occurs more than once in the project. A
	 * NULL key would fail when unboxed to int.
	 */
	@Override
	public int getTaskObjKey(int projObjKey, String taskID) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT task_obj_key FROM task \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND task_id = :taskId");
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), 
				new MapSqlParameterSource("projObjKey", projObjKey)
				.addValue("taskId", taskID),
				Integer.class);
	}

	/**
	 * Changes the description and stamps last_modified_at, matching on both task key and company.
	 */
	@Override
	public void updateTaskDesc(int taskObjKey, int companyKey, String taskDesc) {		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    task_desc = :taskDesc, \n");
		_sql.append("    last_modified_at = now() \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
											.addValue("companyKey", companyKey)
											.addValue("taskDesc", taskDesc);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Unlike the description and lock updates, the state change does not touch last_modified_at.
	 * The same holds for the sequence and owner updates below.
	 */
	@Override
	public void updateTaskState(int taskObjKey, int companyKey, int stateKey) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    state_key = :stateKey \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
									.addValue("companyKey", companyKey)
									.addValue("stateKey", stateKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Scoped by project rather than company. If the task does not belong to projObjKey, nothing
	 * changes and no error is raised.
	 */
	@Override
	public void updateTaskSeqNo(int projObjKey, int taskObjKey, int seqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    seq_no = :seqNo \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
										.addValue("taskObjKey", taskObjKey)
										.addValue("seqNo", seqNo);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateTaskOwner(int taskObjKey, int companyKey, int ownerKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    task_owner_key = :ownerKey \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("companyKey", companyKey)
										.addValue("ownerKey", ownerKey);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * This and the flag setters below match on task key only, with no company or project check.
	 * The flag string is written exactly as given.
	 */
	@Override
	public void setHasDocFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_doc = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void setHasUdaSet2TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set2_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void setHasUdaSet3TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set3_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void setHasUdaSet4TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set4_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void setHasUdaSet6TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set6_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}
	@Override
	public void setHasUdaSet7TaskFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_uda_set7_task = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
				.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

	@Override
	public void setHasIssueFlag(int taskObjKey, String flag) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task \n");
		_sql.append(" SET has_issue = :flag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey");
		
		SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
										.addValue("flag", flag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Nulls one uda column for every task in the project whose uda_set equals udaSet. Tasks in the
	 * same project that use another set keep their value.
	 */
	@Override
	public void clearUda(int projObjKey, int companyKey, int udaSet, Literal uda) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET ");
		// A column name cannot be passed as a bind parameter, so it is spliced into the SQL text.
		// uda.toString() must therefore yield the bare name of a column in the task table.
		_sql.append(" " + uda.toString() + " = null ");
		_sql.append(" \n");
		_sql.append(" WHERE proj_obj_key = :projObjKey \n");
		_sql.append("    AND company_key = :companyKey \n");
		_sql.append("    AND uda_set = :udaSet");
		
		SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
									.addValue("companyKey", companyKey)									
									.addValue("udaSet", udaSet);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
}
