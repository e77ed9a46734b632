package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.WorkPackage;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for the task table. UDA columns are named by ref number (udaN), so their names are
 * built into the SQL text, while keys and values are bound as named parameters wherever the code
 * uses them.
 */
@SuppressWarnings("unchecked")
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {
	
	/**
	 * Calculation UDA by sql <br><br>
	 * 
	 * For example: <br>
	 * UPDATE task SET uda61 = CASE <br>
	 * WHEN 1 <> 1 OR uda60 = '' OR uda60 IS NULL OR uda61 = '' OR uda61 IS NULL THEN NULL <br>
	 * ELSE <br>
	 * CAST(NULLIF(uda60, '') AS decimal)/CAST(NULLIF(uda61, '') AS decimal) <br>
	 * END <br>
	 * WHERE proj_obj_key = :projObjKey <br>
	 * 
	 * 
	 * If set ref no A or B to -1, the constant number is used instead of A or B in Calculation <br><br>
	 * 
	 * For example: <br>
	 * UPDATE task SET uda61 = CASE WHEN 1 <> 1 
	 * OR uda10 = '' OR uda10 IS NULL 
	 * THEN NULL ELSE <br>
	 * CAST(NULLIF(uda10, '') AS decimal)/50.0 
	 * END <br>
	 * WHERE proj_obj_key = :projObjKey <br>
	 * 
	 * @param projObjKey Project Object key
	 * @param uda UDA definition
	 */
	@Override
	public void calculationUdaBySql(int projObjKey, UdaDef uda) {
		StringBuilder _sql = new StringBuilder();
		// The target column comes from the definition's own ref number, e.g. ref no 61 writes
		// uda61.
		_sql.append("UPDATE task SET uda").append(uda.getRefNo()).append(" = ");
		
		int refNo1 = uda.getCalculationRefNo1();
		int refNo2 = uda.getCalculationRefNo2();
		// The always-false seed lets each null check below start with OR without tracking which is
		// first. If both ref numbers are -1 it stays false, so ELSE always computes from the two
		// constants.
		_sql.append("CASE WHEN 1 <> 1"); // default condition operator is OR
		
		// A column operand that is empty or NULL makes the result NULL instead of reaching the
		// cast, e.g. uda60 = '' gives uda61 = NULL.
		if (refNo1 != -1) {
			_sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo1, refNo1));
		}
		if (refNo2 != -1) {
			_sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo2, refNo2));
		}
		
		_sql.append(" THEN NULL ELSE \n");
		
		// column value or constant number
		_sql.append((refNo1 != -1)
				? "CAST(NULLIF(uda" + refNo1 + ", '') AS decimal)"
				: uda.getCalculationRefNo1Num());

		// Operation codes map as 0 to +, 1 to -, 2 to *, and 3 to /.
		switch (uda.getCalculationOperation()) {
		case 0: _sql.append("+"); break;
		case 1: _sql.append("-"); break;
		case 2: _sql.append("*"); break;
		case 3: _sql.append("/"); break;	
		}

		// column value or constant number
		_sql.append((refNo2 != -1)
				? "CAST(NULLIF(uda" + refNo2 + ", '') AS decimal)"
				: uda.getCalculationRefNo2Num());

		_sql.append(" END \n")
			.append("WHERE proj_obj_key = :projObjKey");

		// Every task row of the project is recalculated in one statement, not just one task.
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(),
				new MapSqlParameterSource("projObjKey", projObjKey));
	}

	/**
	 * Update aggregate UDA into task by summing the values of the children
	 * 
	 * @param nodes List of work package nodes whose children are aggregated
	 * @param udaListSetByAggregation List of aggregate UDA to set value in task table
	 * 
	 */
	@Override
	public void aggregateUdaBySql(List<TreeNode<WorkPackage>> nodes, List<UdaDef> udaListSetByAggregation) {

		StringBuilder _sql = new StringBuilder();   	      
		// There is only a WHEN MATCHED branch, so this statement updates existing parent rows and
		// never inserts.
		_sql.append("MERGE INTO task \n");
        _sql.append("USING (SELECT parent_obj_key, \n");
        
		StringBuilder _sql2 = new StringBuilder();
        
		for (int i = 0; i < udaListSetByAggregation.size(); i++) {
			
			// Both lists get a separator before every item but the first. They are filled in the
			// same order, so each selected udaN lines up with its assignment.
			if (i != 0) { 
				_sql.append(" ,\n");
				_sql2.append(" ,\n");
			}
			
			int refNo = udaListSetByAggregation.get(i).getRefNo();
			
			// These assignments become the SET clause after WHEN MATCHED.
			_sql2.append(String.format("uda%d = sub.uda%d", refNo, refNo));
			
			// A parent gets a sum only when every child holds a value. With children '2', '3' and
			// '', COUNT(*) is 3 but the non-empty count is 2, so the parent gets NULL. With '2'
			// and '3' it gets 5.
			_sql.append(String.format("  CASE WHEN COUNT(*) <> COUNT(NULLIF(uda%d, '')) THEN NULL \n", refNo))
				.append(String.format("  ELSE SUM(CAST(NULLIF(uda%d, '') AS decimal)) END AS uda%d", refNo, refNo));
		}

	    _sql.append(" FROM task \n");
	    _sql.append("WHERE parent_obj_key IN ( ");
    	// Node keys are joined into the text, e.g. keys 4 and 9 give IN ( 4, 9). The method
    	// expects at least one node and at least one UDA.
    	_sql.append(nodes.stream().map(x -> String.valueOf(x.getValue().getKey())).collect(Collectors.joining(", "))).append(") \n");
        // Each child group is matched back to the task whose key equals its parent key, so the
        // sums land on the parent rows. A parent with no child rows is not in the subquery and
        // keeps its values.
        _sql.append("GROUP BY parent_obj_key) sub ON (task_obj_key = sub.parent_obj_key) \n");
        
	    _sql.append("WHEN MATCHED THEN UPDATE SET ").append(_sql2).append(" \n");
        
	    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), new MapSqlParameterSource());
	}

	/**
	 * 
	 * refresh calculation uda after input task
	 * 
	 * @param companyKey company key
	 * @param proj project object
	 * @param node current edit task
	 * @param udaListForCalculation calculation uda list to update
	 * @param udaSetForCalculation uda list needed for calculation
	 */
	@Override
	public void refreshCalculationUda(int companyKey, Project proj, TreeNode<WorkPackage> node, List<UdaDef> udaListForCalculation, List<UdaDef> udaSetForCalculation) {
		
		StringBuilder _sql = new StringBuilder();
		
	    _sql.append("UPDATE task SET \n");
	    
	    // There is one assignment per calculated UDA. Each placeholder name must match a parameter
	    // added in the loop below, and the list must not be empty.
	    _sql.append(udaListForCalculation.stream()
	    								 .map(uda -> String.format("uda%d = :uda%d ", uda.getRefNo(), uda.getRefNo()))
	    								 .collect(Collectors.joining(", \n")));

	    // The company key is checked together with the task key, so a task key from another
	    // company updates nothing.
	    _sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
	    
	    TaskBase task = node.getValue();
		
		// The returned array is indexed by zero-based sequence position, not by ref number.
		BigDecimal[] udaValues = proj.getProjUda().processUdaInputValuesByCalculation(task, 40, udaListForCalculation, udaSetForCalculation);

		MapSqlParameterSource params = new MapSqlParameterSource();
		
		// create parameters
		for (UdaDef uda : udaListForCalculation) {
			// The ref number is converted to that sequence position before indexing. Indexing by
			// the raw ref number would read the wrong slot.
			params.addValue("uda" + uda.getRefNo(), udaValues[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(uda.getRefNo())]);
		}
		
		params.addValue("taskObjKey", task.getTaskObjKey());
		params.addValue("companyKey", companyKey);

		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);

	}

	
	/***
	 * Update task by MPP import.
	 */
	@Override
	public void updateTaskByMpp(int taskObjKey, int companyKey, int parentObjKey,
			int seqNo, int processKey, int processInstanceKey, int stateKey,
			int stateInstanceKey, int taskOwnerKey, String isArchivedFlag,
			String taskDesc, String accessList, String userGroupAccessList,
			String subTeamAccessList, String orgAccessList, int udaSet, int sdaSet,
			int percentageEstMethod, int weight, int absWeight,
			String sda0, String sda1, String sda2, String sda3, String sda4,
			String sda5, String sda6, String sda7, String sda8, String sda9,
			String sda10, String sda11, String sda12, String sda13,
			String sda14, String sda15, String sda16, String sda17,
			String sda18, String sda19, String uda0, String uda1, String uda2,
			String uda3, String uda4, String uda5, String uda6, String uda7,
			String uda8, String uda9, String uda10, String uda11, String uda12,
			String uda13, String uda14, String uda15, String uda16,
			String uda17, String uda18, String uda19, String uda60,
			String uda61, String uda62, String uda63, String uda64,
			String uda65, String uda66, String uda67, String uda68,
			String uda69, String uda70, String uda71, String uda72,
			String uda73, String uda74, String uda75, String uda76,
			String uda77, String uda78, String uda79, String knowledgeType, String isMilestoneFlag,
			String hasTaskFlag, String isOnCpFlag, String lockedColumnsRefNumbers, String containSubTaskFlag) {
		
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE task SET \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
		_sql.append("    seq_No = :seqNo, \n");
		_sql.append("    process_key = :processKey, \n");
		_sql.append("    process_instance_key = :processInstanceKey, \n");
		_sql.append("    state_key = :stateKey, \n");
		_sql.append("    state_instance_key = :stateInstanceKey, \n");
		_sql.append("    task_owner_key = :taskOwnerKey, \n");
		_sql.append("    is_archived_flag = :isArchivedFlag, \n");
		_sql.append("    task_desc = :taskDesc, \n");
		_sql.append("    access_list = :accessList, \n");
		_sql.append("    user_group_access_list = :userGroupAccessList, \n");
		_sql.append("    subteam_access_list =:subTeamAccessList, \n");
		_sql.append("    org_access_list =:orgAccessList, \n");
		// The timestamp comes from the database clock, not from a parameter.
		_sql.append("    last_modified_at = now(), \n");
		_sql.append("    uda_set = :udaSet, \n");
		_sql.append("    sda_set = :sdaSet, \n");
		_sql.append("    percentage_est_method = :percentageEstMethod, \n");
		_sql.append("    weight = :weight, \n");
		_sql.append("    abs_weight = :absWeight, \n");
		_sql.append("    sda0 = :sda0, \n");
		_sql.append("    sda1 = :sda1, \n");
		_sql.append("    sda2 = :sda2, \n");
		_sql.append("    sda3 = :sda3, \n");
		_sql.append("    sda4 = :sda4, \n");
		_sql.append("    sda5 = :sda5, \n");
		_sql.append("    sda6 = :sda6, \n");
		_sql.append("    sda7 = :sda7, \n");
		_sql.append("    sda8 = :sda8, \n");
		_sql.append("    sda9 = :sda9, \n");
		_sql.append("    sda10 = :sda10, \n");
		_sql.append("    sda11 = :sda11, \n");
		_sql.append("    sda12 = :sda12, \n");
		_sql.append("    sda13 = :sda13, \n");
		_sql.append("    sda14 = :sda14, \n");
		_sql.append("    sda15 = :sda15, \n");
		_sql.append("    sda16 = :sda16, \n");
		_sql.append("    sda17 = :sda17, \n");
		_sql.append("    sda18 = :sda18, \n");
		_sql.append("    sda19 = :sda19, \n");
		// All UDA columns 0 to 19 and 60 to 79 are overwritten, so a null argument clears the
		// stored value.
		_sql.append("    uda0 = :uda0, \n");
		_sql.append("    uda1 = :uda1, \n");
		_sql.append("    uda2 = :uda2, \n");
		_sql.append("    uda3 = :uda3, \n");
		_sql.append("    uda4 = :uda4, \n");
		_sql.append("    uda5 = :uda5, \n");
		_sql.append("    uda6 = :uda6, \n");
		_sql.append("    uda7 = :uda7, \n");
		_sql.append("    uda8 = :uda8, \n");
		_sql.append("    uda9 = :uda9, \n");
		_sql.append("    uda10 = :uda10, \n");
		_sql.append("    uda11 = :uda11, \n");
		_sql.append("    uda12 = :uda12, \n");
		_sql.append("    uda13 = :uda13, \n");
		_sql.append("    uda14 = :uda14, \n");
		_sql.append("    uda15 = :uda15, \n");
		_sql.append("    uda16 = :uda16, \n");
		_sql.append("    uda17 = :uda17, \n");
		_sql.append("    uda18 = :uda18, \n");
		_sql.append("    uda19 = :uda19, \n");
		_sql.append("    uda60 = :uda60, \n");
		_sql.append("    uda61 = :uda61, \n");
		_sql.append("    uda62 = :uda62, \n");
		_sql.append("    uda63 = :uda63, \n");
		_sql.append("    uda64 = :uda64, \n");
		_sql.append("    uda65 = :uda65, \n");
		_sql.append("    uda66 = :uda66, \n");
		_sql.append("    uda67 = :uda67, \n");
		_sql.append("    uda68 = :uda68, \n");
		_sql.append("    uda69 = :uda69, \n");
		_sql.append("    uda70 = :uda70, \n");
		_sql.append("    uda71 = :uda71, \n");
		_sql.append("    uda72 = :uda72, \n");
		_sql.append("    uda73 = :uda73, \n");
		_sql.append("    uda74 = :uda74, \n");
		_sql.append("    uda75 = :uda75, \n");
		_sql.append("    uda76 = :uda76, \n");
		_sql.append("    uda77 = :uda77, \n");
		_sql.append("    uda78 = :uda78, \n");
		_sql.append("    uda79 = :uda79, \n");
		_sql.append("    knowledge_type = :knowledgeType, \n");
		_sql.append("    is_milestone_flag = :isMilestoneFlag, \n");
		_sql.append("    has_task = :hasTaskFlag,\n");
		_sql.append("    on_cp_flag = :isOnCpFlag, \n");
		_sql.append("    locked_columns_ref_numbers = :lockedColumnsRefNumbers, \n");
		_sql.append("    contain_tasks = :containSubTaskFlag \n");
		_sql.append(" WHERE task_obj_key = :taskObjKey AND company_key = :companyKey");
	    
		// Every placeholder in the statement above needs a value with the same name here. The task
		// and company keys used by the WHERE clause are added first.
		SqlParameterSource params = new MapSqlParameterSource(
				"taskObjKey", taskObjKey).addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("seqNo", seqNo)
				.addValue("processKey", processKey)
				.addValue("processInstanceKey", processInstanceKey)
				.addValue("stateKey", stateKey)
				.addValue("stateInstanceKey", stateInstanceKey)
				.addValue("taskOwnerKey", taskOwnerKey)
				.addValue("isArchivedFlag", isArchivedFlag)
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
				.addValue("hasTaskFlag", hasTaskFlag)
				.addValue("isOnCpFlag", isOnCpFlag)
				.addValue("lockedColumnsRefNumbers", lockedColumnsRefNumbers)
				.addValue("containSubTaskFlag", containSubTaskFlag);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
	}

}
