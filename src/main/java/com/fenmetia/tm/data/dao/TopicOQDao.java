/*
 * Loads and updates rows of the topic table through Spring's NamedParameterJdbcTemplate, which
 * comes from the inherited getNamedParameterJdbcTemplate. Each read method builds one SELECT in a
 * StringBuilder, binds its named parameters with a MapSqlParameterSource, and turns every result
 * row into a TopicBase through a new TopicBaseRowMapper. The read methods differ only in their
 * WHERE filters, in how they choose the schedule_activity row, and in whether they join project
 * and percent_completion_view. All of them emit the same columns in the same order. The class
 * declares no fields of its own, so the only setup it needs is the constructor's setDbType(2) call
 * on TopicDao, and its methods may be called in any order.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.dao.mapper.TopicBaseRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring stereotype that makes this class a repository bean found by component scanning. As a
 * subclass of TopicDao it replaces the parent's query methods with the SQL below, while connection
 * access and the database type setting stay in the parent.
 */
@Repository
public class TopicOQDao extends TopicDao {

	/**
	 * Passes the value 2 to the inherited setDbType before any query can run. What that value
	 * selects is decided inside TopicDao, not here. Every instance built through this constructor
	 * carries it, so a caller that needs a different setting must set it again after construction.
	 */
	public TopicOQDao() {
		this.setDbType(2);
	}

	
	/**
	 * Returns the non-document-holder topics of one project whose parent_obj_key equals the given
	 * parent, so it yields one level of the topic tree. The result is ordered by seq_no, with
	 * topic_obj_key breaking ties. An unknown project or parent gives an empty list, not an error.
	 * Every joined table except project is a LEFT OUTER JOIN, so a topic missing owner, process,
	 * schedule or policy rows is still returned with NULL in those columns.
	 */
	@Override
	public List<TopicBase> loadTopics(int projObjKey, int parentObjKey) {
		// The SQL is built line by line with a newline after each fragment. Each fragment also
		// carries its own leading and trailing spaces, so keywords never run together even if the
		// newlines are removed.
		StringBuilder _sql = new StringBuilder();
		_sql.append( " SELECT t.topic_obj_key, " ).append( "\n" );
		_sql.append( "    t.proj_obj_key, " ).append( "\n" );
		_sql.append( "    t.parent_obj_key, " ).append( "\n" );
		_sql.append( "    t.state_key, " ).append( "\n" );
		// The project name comes from the comma-joined project table, which requires a matching
		// project row. A topic whose proj_obj_key has no project row is therefore left out instead
		// of appearing with a NULL name.
		_sql.append( "    p.proj_name, " ).append( "\n" );
		_sql.append( "    s.display, " ).append( "\n" );
		_sql.append( "    t.topic_owner_key, " ).append( "\n" );
         
         
		// The owner's user_id and user_name come from alias u2. The creator's further down come
		// from alias u, so the result set holds two columns labelled user_id and two labelled
		// user_name. Only their position tells the owner's apart from the creator's, which is why
		// this order has to match the other select methods.
		_sql.append( "    u2.user_id, " ).append( "\n" );
		_sql.append( "    u2.user_name, " ).append( "\n" );
		_sql.append( "    t.process_key, " ).append( "\n" );
         
		_sql.append( "    pro.process_id, " ).append( "\n" );
		_sql.append( "    pro.process_name, " ).append( "\n" );
		
		_sql.append( "    t.process_instance_key, " ).append( "\n" );
		_sql.append( "    t.state_instance_key, " ).append( "\n" );
		
		
		_sql.append( "    td.deadline, " ).append("\n");
		_sql.append( "    tow.todo_owner, ").append("\n");
		_sql.append( "    t.seq_no, ").append("\n");
		
		_sql.append( "    t.created_at, " ).append( "\n" );
		_sql.append( "    t.last_modified_at, " ).append( "\n" );
		_sql.append( "    t.created_by, " ).append( "\n" );
		// Creator details come from the second tm_user join (alias u), matched on t.created_by.
		// They are NULL when that key has no user row.
		_sql.append( "    u.user_id, " ).append( "\n" );
		_sql.append( "    u.user_name, " ).append( "\n" );
		_sql.append( "    t.is_archived_flag, " ).append( "\n" );
		_sql.append( "    t.topic_summary, " ).append( "\n" );
		_sql.append( "    t.topic_desc, " ).append( "\n" );
		_sql.append( "    t.access_list, " ).append( "\n" );
		_sql.append( "    t.user_group_access_list, " ).append( "\n" );
		_sql.append( "    t.subteam_access_list, " ).append( "\n" );
		_sql.append( "    t.org_access_list, " ).append( "\n" );
		_sql.append( "    t.has_doc, " ).append( "\n" );
		_sql.append( "    t.has_topic, " ).append( "\n" );
		_sql.append( "    t.has_task, " ).append( "\n" );
		_sql.append( "    t.has_uda_set2_task, " ).append( "\n" );
		_sql.append( "    t.has_uda_set3_task, " ).append( "\n" );
		_sql.append( "    t.has_uda_set4_task, " ).append( "\n" );
		_sql.append( "    t.has_uda_set6_task, " ).append( "\n" );
		_sql.append( "    t.has_uda_set7_task, " ).append( "\n" );
		_sql.append( "    t.has_issue, " ).append( "\n" );
        _sql.append( "    t.contain_topics, " ).append( "\n" );
        _sql.append( "    t.is_doc_holder_flag, ").append("\n");
        // This flag comes from the state instance row, not the topic row, so it is NULL when the
        // topic has no state instance.
        _sql.append( "    s.is_multi_decision_flag, ").append("\n");
	    
	    _sql.append( "    t.weight, ").append("\n");
	    _sql.append( "    t.abs_weight, ").append("\n");
	    // The planned dates come from task_schedule, while the start and finish dates just after
	    // come from the schedule_activity row of the latest baseline. The two sets can therefore
	    // differ, and either can be NULL on its own.
	    _sql.append( "    ts.planned_start, ").append("\n");
        _sql.append( "    ts.planned_finish, ").append("\n");
	    _sql.append( "    sa.start_date, ").append("\n");
	    _sql.append( "    sa.finish_date, ").append("\n");
	    // Completion comes from percent_completion_view matched on the topic key alone. A topic
	    // without a row there gets NULL, not zero.
	    _sql.append( "    pcv.percent_completion, ").append("\n");
	    
	    _sql.append( "    ts.early_start, " ).append( "\n" );
		_sql.append( "    ts.early_finish, " ).append( "\n" );
		_sql.append( "    ts.late_start, " ).append( "\n" );
		_sql.append( "    ts.late_finish, " ).append( "\n" );
		_sql.append( "    ts.actual_start, " ).append( "\n" );
		_sql.append( "    ts.actual_finish, " ).append( "\n" );
		_sql.append( "    ts.estimated_finish, " ).append( "\n" );
		_sql.append( "    ts.remaining_duration, " ).append( "\n" );
		_sql.append( "    ts.original_duration, " ).append( "\n" );
		_sql.append( "    ts.actual_duration, " ).append( "\n" );
		_sql.append( "    ts.duration_at_completion, " ).append( "\n" );
		// sa.duration is the only baseline-derived duration. Every other duration and float value
		// in this block is read from task_schedule.
		_sql.append( "    sa.duration,\n" );
		_sql.append( "    ts.total_float, " ).append( "\n" );
		_sql.append( "    ts.start_date_variance, " ).append( "\n" );
		_sql.append( "    ts.finish_date_variance, " ).append( "\n" );
		
	    
        // The user-defined attribute columns come in two blocks, 20 to 39 and 80 to 99, forty
        // columns in all. updateTopic writes exactly these forty, so adding one here without
        // adding it there leaves it read-only.
        _sql.append( "    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, " ).append( "\n" );
        _sql.append( "    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, " ).append( "\n" );
        _sql.append( "    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, " ).append( "\n" );
        _sql.append( "    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, " ).append( "\n" );
        _sql.append( "    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, " ).append( "\n" );
        _sql.append( "    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, " ).append( "\n" );
        _sql.append( "    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, " ).append( "\n" );
        _sql.append( "    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, " ).append( "\n" );
        _sql.append( "    t.knowledge_type, " ).append( "\n" );
        _sql.append( "    t.is_milestone_flag, " ).append( "\n" );
        _sql.append( "    t.policy_obj_key, " ).append( "\n" );
        // The last select item has no trailing comma, since the FROM clause comes next. Any column
        // added after it needs a comma added to this line.
        _sql.append( "    dsp.policy_name " ).append( "\n" );
		

		// Topic rows are the driving table, and every other table hangs off alias t.
		_sql.append( " FROM topic t " ).append( "\n" );
		// The state instance is matched on t.state_instance_key only. A topic with a NULL or
		// dangling key keeps its row and gets NULL display and decision-flag values.
		_sql.append( " LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key " ).append( "\n" );
		// Schedule data is matched by treating the topic key as a task key in task_schedule.
		_sql.append( " LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key " ).append( "\n" );
		_sql.append( " LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key " ).append( "\n" );
		// The to_do row must match both the topic key and the topic's current process instance. A
		// to_do left from an earlier process instance is therefore not picked up.
		_sql.append( " LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key " ).append( "\n" );
		_sql.append( "    AND td.process_instance_key = t.process_instance_key) " ).append( "\n" );
		_sql.append( " LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key " ).append( "\n" );
		_sql.append( "    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) " ).append( "\n" );
        // Processes are looked up per company, so a process key is only resolved within the
        // topic's own company.
        _sql.append( " LEFT OUTER JOIN process pro ON pro.company_key = t.company_key " ).append( "\n" );
		_sql.append( "    AND pro.process_key = t.process_key " ).append( "\n" );
        
		_sql.append( " LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key " ).append( "\n" );
		// The security policy is matched on both company and policy key. A topic with no policy or
		// an unknown one returns NULL policy_name while still returning its policy_obj_key.
		_sql.append( " LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key " ).append( "\n" );
		_sql.append( "    AND dsp.policy_obj_key = t.policy_obj_key) " ).append( "\n" );
		// This join brings in the percent_completion column selected earlier.
		_sql.append( " LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key " ).append( "\n" );
		// The view supplies the project's latest baseline key. It is used only to narrow the
		// schedule_activity join that follows.
		_sql.append( " LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // A schedule_activity row counts only if it belongs to the latest baseline draft of the
        // project. If the project has no row in the baseline view, the key compared against is
        // NULL, so no activity matches and the sa columns are NULL.
        _sql.append( " LEFT OUTER JOIN schedule_activity sa ON ( ").append("\n");
        _sql.append( "    sa.task_obj_key = t.topic_obj_key AND ").append("\n");
        _sql.append( "    sa.draft_key = plbv.latest_baseline_key ").append("\n");
        // project p joins with a comma rather than a JOIN keyword. Its match condition sits in the
        // WHERE clause, so it behaves as an inner join and drops topics without a project row.
        _sql.append( "    ) , project p ").append("\n");
        // Both keys are bound as named parameters from the int arguments, so callers pass numbers
        // only and never SQL text.
        _sql.append( " WHERE t.proj_obj_key = :projObjKey " ).append( "\n" );
        // Restricting to a single parent is what makes this overload list one tree level. The
        // one-argument overload drops this line.
        _sql.append( "    AND t.parent_obj_key = :parentObjKey " ).append( "\n" );
        // This condition links the comma-joined project table to the topic. Without it every topic
        // would pair with every project row.
        _sql.append( "    AND p.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // Topics flagged 'Y' as document holders are excluded here. They are served by
        // loadDocHoldingTopics instead.
        _sql.append( "    AND t.is_doc_holder_flag = 'N' " ).append( "\n" );
        // With topic_obj_key as a second sort key, topics sharing a seq_no, for example two topics
        // with seq_no 3 and keys 40 and 12, always come back as 12 then 40, never in an arbitrary
        // order.
        _sql.append( " ORDER BY t.seq_no,t.topic_obj_key ASC" );

        // query runs the statement once and passes each row to the row mapper. The result is a
        // list in row order, and it is empty when nothing matches.
        List<TopicBase> topics = getNamedParameterJdbcTemplate().query( _sql.toString(),
            new MapSqlParameterSource( "projObjKey", projObjKey )
                .addValue( "parentObjKey", parentObjKey ), new TopicBaseRowMapper() );
        
        // The list from query is returned as is, without any extra filtering or de-duplication.
        return topics;
    }
    
    /**
     * Returns every non-document-holder topic in the project at any depth, as a flat list ordered
     * by seq_no then topic_obj_key. Child topics are not placed under their parents, so callers
     * that need a tree must group on parent_obj_key themselves. The select list and joins are the
     * same as in the two-argument overload.
     */
    @Override
    public List<TopicBase> loadTopics(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        // The column order here must match the other select methods, because the same
        // TopicBaseRowMapper type reads the rows of every method.
        _sql.append( " SELECT t.topic_obj_key, " ).append( "\n" );
        _sql.append( "    t.proj_obj_key, " ).append( "\n" );
        _sql.append( "    t.parent_obj_key, " ).append( "\n" );
        _sql.append( "    t.state_key, " ).append( "\n" );
        _sql.append( "    p.proj_name, " ).append( "\n" );
        _sql.append( "    s.display, " ).append( "\n" );
        _sql.append( "    t.topic_owner_key, " ).append( "\n" );
        
        // As in the other select methods, the owner's user columns come before the creator's, and
        // only their position tells them apart.
        _sql.append( "    u2.user_id, " ).append( "\n" );
        _sql.append( "    u2.user_name, " ).append( "\n" );
        _sql.append( "    t.process_key, " ).append( "\n" );
        
        _sql.append( "    pro.process_id, " ).append( "\n" );
        _sql.append( "    pro.process_name, " ).append( "\n" );
        
        _sql.append( "    t.process_instance_key, " ).append( "\n" );
        _sql.append( "    t.state_instance_key, " ).append( "\n" );
        
        
        _sql.append( "    td.deadline, " ).append("\n");
        _sql.append( "    tow.todo_owner, ").append("\n");
        _sql.append( "    t.seq_no, ").append("\n");
        
        _sql.append( "    t.created_at, " ).append( "\n" );
        _sql.append( "    t.last_modified_at, " ).append( "\n" );
        _sql.append( "    t.created_by, " ).append( "\n" );
        _sql.append( "    u.user_id, " ).append( "\n" );
        _sql.append( "    u.user_name, " ).append( "\n" );
        _sql.append( "    t.is_archived_flag, " ).append( "\n" );
        _sql.append( "    t.topic_summary, " ).append( "\n" );
        _sql.append( "    t.topic_desc, " ).append( "\n" );
        _sql.append( "    t.access_list, " ).append( "\n" );
        _sql.append( "    t.user_group_access_list, " ).append( "\n" );
        _sql.append( "    t.subteam_access_list, " ).append( "\n" );
        _sql.append( "    t.org_access_list, " ).append( "\n" );
        _sql.append( "    t.has_doc, " ).append( "\n" );
        _sql.append( "    t.has_topic, " ).append( "\n" );
        _sql.append( "    t.has_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set2_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set3_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set4_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set6_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set7_task, " ).append( "\n" );
        _sql.append( "    t.has_issue, " ).append( "\n" );
        _sql.append( "    t.contain_topics, " ).append( "\n" );
        _sql.append( "    t.is_doc_holder_flag, ").append("\n");
        _sql.append( "    s.is_multi_decision_flag, ").append("\n");
        
        _sql.append( "    t.weight, ").append("\n");
        _sql.append( "    t.abs_weight, ").append("\n");
        _sql.append( "    ts.planned_start, ").append("\n");
        _sql.append( "    ts.planned_finish, ").append("\n");
        _sql.append( "    sa.start_date, ").append("\n");
        _sql.append( "    sa.finish_date, ").append("\n");
        // NULL when the topic has no row in percent_completion_view. The document-holder variant
        // for a whole project fills this slot with 0.0 instead.
        _sql.append( "    pcv.percent_completion, ").append("\n");
        
        _sql.append( "    ts.early_start, " ).append( "\n" );
        _sql.append( "    ts.early_finish, " ).append( "\n" );
        _sql.append( "    ts.late_start, " ).append( "\n" );
        _sql.append( "    ts.late_finish, " ).append( "\n" );
        _sql.append( "    ts.actual_start, " ).append( "\n" );
        _sql.append( "    ts.actual_finish, " ).append( "\n" );
        _sql.append( "    ts.estimated_finish, " ).append( "\n" );
        _sql.append( "    ts.remaining_duration, " ).append( "\n" );
        _sql.append( "    ts.original_duration, " ).append( "\n" );
        _sql.append( "    ts.actual_duration, " ).append( "\n" );
        _sql.append( "    ts.duration_at_completion, " ).append( "\n" );
        _sql.append( "    sa.duration,\n" );
        _sql.append( "    ts.total_float, " ).append( "\n" );
        _sql.append( "    ts.start_date_variance, " ).append( "\n" );
        _sql.append( "    ts.finish_date_variance, " ).append( "\n" );
        
        
        _sql.append( "    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, " ).append( "\n" );
        _sql.append( "    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, " ).append( "\n" );
        _sql.append( "    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, " ).append( "\n" );
        _sql.append( "    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, " ).append( "\n" );
        _sql.append( "    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, " ).append( "\n" );
        _sql.append( "    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, " ).append( "\n" );
        _sql.append( "    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, " ).append( "\n" );
        _sql.append( "    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, " ).append( "\n" );
        _sql.append( "    t.knowledge_type, " ).append( "\n" );
        _sql.append( "    t.is_milestone_flag, " ).append( "\n" );
        _sql.append( "    t.policy_obj_key, " ).append( "\n" );
        // No trailing comma, because this is the last select item before FROM.
        _sql.append( "    dsp.policy_name " ).append( "\n" );
        
        
        _sql.append( " FROM topic t " ).append( "\n" );
        // The join list is the same as in the two-argument overload, so the same NULL and
        // duplicate-row rules apply.
        _sql.append( " LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( "    AND td.process_instance_key = t.process_instance_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN process pro ON pro.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND pro.process_key = t.process_key " ).append( "\n" );
        
        _sql.append( " LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND dsp.policy_obj_key = t.policy_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key " ).append( "\n" );
        // Provides the latest baseline key for the schedule_activity condition below. Without a
        // row here the sa columns are NULL.
        _sql.append( " LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // Only activities of the latest baseline draft are joined. Activities from other drafts of
        // the same task are ignored.
        _sql.append( " LEFT OUTER JOIN schedule_activity sa " ).append("\n");
        _sql.append( "    ON ( sa.task_obj_key = t.topic_obj_key " ).append("\n");
        _sql.append( "    AND sa.draft_key = plbv.latest_baseline_key ").append("\n");
        // The comma join to project again acts as an inner join through the WHERE condition, so
        // topics without a project row are dropped.
        _sql.append( "    ) , project p ").append("\n");
        // Only the project key is bound. Leaving out the parent filter is what returns the whole
        // project instead of one level.
        _sql.append( " WHERE t.proj_obj_key = :projObjKey " ).append( "\n" );
        _sql.append( "    AND p.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // Document-holder topics are excluded, just as in the two-argument overload.
        _sql.append( "    AND t.is_doc_holder_flag = 'N' " ).append( "\n" );
        // The tie-break on topic_obj_key keeps the flat list in the same order from call to call.
        _sql.append( " ORDER BY t.seq_no,t.topic_obj_key ASC" );

        // One named parameter, projObjKey, is bound. The returned list is empty when the project
        // has no matching topics.
        List<TopicBase> topics = getNamedParameterJdbcTemplate().query( _sql.toString(),
            new MapSqlParameterSource( "projObjKey", projObjKey ), new TopicBaseRowMapper() );
        
        return topics;
    }

    /**
     * Returns the document-holder topics, those flagged 'Y', directly under one parent in a
     * project. The columns, joins and ordering are the same as loadTopics with a parent, so each
     * returned TopicBase carries the same fields. Only the flag test is reversed.
     */
    @Override
    public List<TopicBase> loadDocHoldingTopics(int projObjKey, int parentObjKey) {
        StringBuilder _sql = new StringBuilder();
        // The column order is kept the same as in the other methods, so the same row mapper can be
        // used here.
        _sql.append( " SELECT t.topic_obj_key, " ).append( "\n" );
        _sql.append( "    t.proj_obj_key, " ).append( "\n" );
        _sql.append( "    t.parent_obj_key, " ).append( "\n" );
        _sql.append( "    t.state_key, " ).append( "\n" );
        _sql.append( "    p.proj_name, " ).append( "\n" );
        _sql.append( "    s.display, " ).append( "\n" );
        _sql.append( "    t.topic_owner_key, " ).append( "\n" );

        
        // Owner user columns come first and creator ones later. They share labels, so only
        // position tells them apart.
        _sql.append( "    u2.user_id, " ).append( "\n" );
        _sql.append( "    u2.user_name, " ).append( "\n" );
        _sql.append( "    t.process_key, " ).append( "\n" );
        
        _sql.append( "    pro.process_id, " ).append( "\n" );
        _sql.append( "    pro.process_name, " ).append( "\n" );
        
        _sql.append( "    t.process_instance_key, " ).append( "\n" );
        _sql.append( "    t.state_instance_key, " ).append( "\n" );
        
        
        _sql.append( "    td.deadline, " ).append("\n");
        _sql.append( "    tow.todo_owner, ").append("\n");
        _sql.append( "    t.seq_no, ").append("\n");
        _sql.append( "    t.created_at, " ).append( "\n" );
        _sql.append( "    t.last_modified_at, " ).append( "\n" );
        _sql.append( "    t.created_by, " ).append( "\n" );
        _sql.append( "    u.user_id, " ).append( "\n" );
        _sql.append( "    u.user_name, " ).append( "\n" );
        _sql.append( "    t.is_archived_flag, " ).append( "\n" );
        _sql.append( "    t.topic_summary, " ).append( "\n" );
        _sql.append( "    t.topic_desc, " ).append( "\n" );
        _sql.append( "    t.access_list, " ).append( "\n" );
        _sql.append( "    t.user_group_access_list, " ).append( "\n" );
        _sql.append( "    t.subteam_access_list, " ).append( "\n" );
        _sql.append( "    t.org_access_list, " ).append( "\n" );
        _sql.append( "    t.has_doc, " ).append( "\n" );
        _sql.append( "    t.has_topic, " ).append( "\n" );
        _sql.append( "    t.has_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set2_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set3_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set4_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set6_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set7_task, " ).append( "\n" );
        _sql.append( "    t.has_issue, " ).append( "\n" );
        _sql.append( "    t.contain_topics, " ).append( "\n" );
        _sql.append( "    t.is_doc_holder_flag, ").append("\n");
        _sql.append( "    s.is_multi_decision_flag, ").append("\n");
        
        _sql.append( "    t.weight, ").append("\n");
        _sql.append( "    t.abs_weight, ").append("\n");
        _sql.append( "    ts.planned_start, ").append("\n");
        _sql.append( "    ts.planned_finish, ").append("\n");
        _sql.append( "    sa.start_date, ").append("\n");
        _sql.append( "    sa.finish_date, ").append("\n");
        _sql.append( "    pcv.percent_completion, ").append("\n");
        
        // The wider indent on this fragment is whitespace only and has no effect on the SQL.
        _sql.append( "       ts.early_start, " ).append( "\n" );
        _sql.append( "    ts.early_finish, " ).append( "\n" );
        _sql.append( "    ts.late_start, " ).append( "\n" );
        _sql.append( "    ts.late_finish, " ).append( "\n" );
        _sql.append( "    ts.actual_start, " ).append( "\n" );
        _sql.append( "    ts.actual_finish, " ).append( "\n" );
        _sql.append( "    ts.estimated_finish, " ).append( "\n" );
        _sql.append( "    ts.remaining_duration, " ).append( "\n" );
        _sql.append( "    ts.original_duration, " ).append( "\n" );
        _sql.append( "    ts.actual_duration, " ).append( "\n" );
        _sql.append( "    ts.duration_at_completion, " ).append( "\n" );
        _sql.append( "    sa.duration,\n" );
        _sql.append( "    ts.total_float, " ).append( "\n" );
        _sql.append( "    ts.start_date_variance, " ).append( "\n" );
        _sql.append( "    ts.finish_date_variance, " ).append( "\n" );
        
        _sql.append( "    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, " ).append( "\n" );
        _sql.append( "    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, " ).append( "\n" );
        _sql.append( "    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, " ).append( "\n" );
        _sql.append( "    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, " ).append( "\n" );
        _sql.append( "    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, " ).append( "\n" );
        _sql.append( "    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, " ).append( "\n" );
        _sql.append( "    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, " ).append( "\n" );
        _sql.append( "    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, " ).append( "\n" );
        _sql.append( "    t.knowledge_type, " ).append( "\n" );
        _sql.append( "    t.is_milestone_flag, " ).append( "\n" );
        _sql.append( "    t.policy_obj_key, " ).append( "\n" );
        // Last select item, so no comma follows.
        _sql.append( "    dsp.policy_name " ).append( "\n" );

        _sql.append( " FROM topic t " ).append( "\n" );
        // Every join from here to schedule_activity is the same as in loadTopics, with the same
        // NULL handling when a related row is missing.
        _sql.append( " LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( "    AND td.process_instance_key = t.process_instance_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN process pro ON pro.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND pro.process_key = t.process_key " ).append( "\n" );
        
        _sql.append( " LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND dsp.policy_obj_key = t.policy_obj_key) " ).append( "\n" );
        // Completion is joined here, unlike the whole-project document-holder query, which puts
        // 0.0 in its place.
        _sql.append( " LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // Only the activity in the latest baseline draft of the project is matched. It is NULL
        // when the project has no baseline.
        _sql.append( " LEFT OUTER JOIN schedule_activity sa " ).append("\n");
        _sql.append( "    ON ( sa.task_obj_key = t.topic_obj_key " ).append("\n");
        _sql.append( "    AND sa.draft_key = plbv.latest_baseline_key ").append("\n");
        _sql.append( "    ) " ).append("\n");
        // The comma join to project on the next condition drops document-holder topics whose
        // project row is missing.
        _sql.append( "    , project p ").append( "\n" );
        _sql.append( " WHERE t.proj_obj_key = :projObjKey " ).append( "\n" );
        _sql.append( "    AND t.parent_obj_key = :parentObjKey " ).append( "\n" );
        _sql.append( "    AND p.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // This flag test is the only filter that differs from the matching loadTopics overload.
        // Changing one query without the other can make a topic show up in both lists or in
        // neither.
        _sql.append( "    AND t.is_doc_holder_flag = 'Y' " ).append( "\n" );
        _sql.append( " ORDER BY t.seq_no,t.topic_obj_key ASC" );

        // The parameters are added in a different order than in loadTopics. Named binding ignores
        // that order, so both queries bind the same values.
        List<TopicBase> topics = getNamedParameterJdbcTemplate().query( _sql.toString(),
            new MapSqlParameterSource( "parentObjKey", parentObjKey )
                .addValue( "projObjKey", projObjKey ), new TopicBaseRowMapper() );
        
        // The list is returned in seq_no then topic_obj_key order, and it is empty if the parent
        // holds no document-holder topics.
        return topics;
    }

    /**
     * Returns every document-holder topic of a project at any depth. Unlike the other select
     * methods it joins neither project nor percent_completion_view, and puts constants in their
     * column slots so the row layout stays the same. Because project is not joined, topics are
     * returned even when their project row is missing.
     */
    @Override
    public List<TopicBase> loadDocHoldingTopics(int projObjKey) {
        
        StringBuilder _sql = new StringBuilder();
        _sql.append( " SELECT t.topic_obj_key, " ).append( "\n" );
        _sql.append( "    t.proj_obj_key, " ).append( "\n" );
        _sql.append( "    t.parent_obj_key, " ).append( "\n" );
        _sql.append( "    t.state_key, " ).append( "\n" );
        // An empty string literal stands in the project-name slot. The project table is not joined
        // in this query, and the literal keeps the column count and position the same as the other
        // methods.
        _sql.append( "    '', " ).append( "\n" );
        _sql.append( "    s.display, " ).append( "\n" );
        _sql.append( "    t.topic_owner_key, " ).append( "\n" );

        
        // Owner user columns, placed as in the other methods.
        _sql.append( "    u2.user_id, " ).append( "\n" );
        _sql.append( "    u2.user_name, " ).append( "\n" );
        _sql.append( "    t.process_key, " ).append( "\n" );
        
        _sql.append( "    pro.process_id, " ).append( "\n" );
        _sql.append( "    pro.process_name, " ).append( "\n" );
        
        _sql.append( "    t.process_instance_key, " ).append( "\n" );
        _sql.append( "    t.state_instance_key, " ).append( "\n" );
        
        
        _sql.append( "    td.deadline, " ).append("\n");
        _sql.append( "    tow.todo_owner, ").append("\n");
        _sql.append( "    t.seq_no, ").append("\n");
        _sql.append( "    t.created_at, " ).append( "\n" );
        _sql.append( "    t.last_modified_at, " ).append( "\n" );
        _sql.append( "    t.created_by, " ).append( "\n" );
        _sql.append( "    u.user_id, " ).append( "\n" );
        _sql.append( "    u.user_name, " ).append( "\n" );
        _sql.append( "    t.is_archived_flag, " ).append( "\n" );
        _sql.append( "    t.topic_summary, " ).append( "\n" );
        _sql.append( "    t.topic_desc, " ).append( "\n" );
        _sql.append( "    t.access_list, " ).append( "\n" );
        _sql.append( "    t.user_group_access_list, " ).append( "\n" );
        _sql.append( "    t.subteam_access_list, " ).append( "\n" );
        _sql.append( "    t.org_access_list, " ).append( "\n" );
        _sql.append( "    t.has_doc, " ).append( "\n" );
        _sql.append( "    t.has_topic, " ).append( "\n" );
        _sql.append( "    t.has_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set2_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set3_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set4_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set6_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set7_task, " ).append( "\n" );
        _sql.append( "    t.has_issue, " ).append( "\n" );
        _sql.append( "    t.contain_topics, " ).append( "\n" );
        _sql.append( "    t.is_doc_holder_flag, ").append("\n");
        _sql.append( "    s.is_multi_decision_flag, ").append("\n");
        
        _sql.append( "    t.weight, ").append("\n");
        _sql.append( "    t.abs_weight, ").append("\n");
        _sql.append( "    ts.planned_start, ").append("\n");
        _sql.append( "    ts.planned_finish, ").append("\n");
        _sql.append( "    sa.start_date, ").append("\n");
        _sql.append( "    sa.finish_date, ").append("\n");
        // The constant 0.0 takes the completion slot because percent_completion_view is not joined
        // here. Every returned topic therefore reports 0.0 completion, whatever its real progress.
        _sql.append( "    0.0, ").append("\n");
        
        _sql.append( "    ts.early_start, " ).append( "\n" );
        _sql.append( "    ts.early_finish, " ).append( "\n" );
        _sql.append( "    ts.late_start, " ).append( "\n" );
        _sql.append( "    ts.late_finish, " ).append( "\n" );
        _sql.append( "    ts.actual_start, " ).append( "\n" );
        _sql.append( "    ts.actual_finish, " ).append( "\n" );
        _sql.append( "    ts.estimated_finish, " ).append( "\n" );
        _sql.append( "    ts.remaining_duration, " ).append( "\n" );
        _sql.append( "    ts.original_duration, " ).append( "\n" );
        _sql.append( "    ts.actual_duration, " ).append( "\n" );
        _sql.append( "    ts.duration_at_completion, " ).append( "\n" );
        _sql.append( "    sa.duration,\n" );
        _sql.append( "    ts.total_float, " ).append( "\n" );
        _sql.append( "    ts.start_date_variance, " ).append( "\n" );
        _sql.append( "    ts.finish_date_variance, " ).append( "\n" );

        
        _sql.append( "    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, " ).append( "\n" );
        _sql.append( "    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, " ).append( "\n" );
        _sql.append( "    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, " ).append( "\n" );
        _sql.append( "    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, " ).append( "\n" );
        _sql.append( "    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, " ).append( "\n" );
        _sql.append( "    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, " ).append( "\n" );
        _sql.append( "    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, " ).append( "\n" );
        _sql.append( "    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, " ).append( "\n" );
        _sql.append( "    t.knowledge_type, " ).append( "\n" );
        _sql.append( "    t.is_milestone_flag, " ).append( "\n" );
        _sql.append( "    t.policy_obj_key, " ).append( "\n" );
        // Last select item, so no comma follows.
        _sql.append( "    dsp.policy_name " ).append( "\n" );

        _sql.append( " FROM topic t " ).append( "\n" );
        // The same set of LEFT OUTER JOINs as in the other methods, apart from the completion view
        // and project, which are left out.
        _sql.append( " LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( "    AND td.process_instance_key = t.process_instance_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN process pro ON pro.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND pro.process_key = t.process_key " ).append( "\n" );
        
        _sql.append( " LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND dsp.policy_obj_key = t.policy_obj_key) " ).append( "\n" );
        // The view is still joined, because the baseline key it supplies selects the
        // schedule_activity row below.
        _sql.append( " LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // Only the activity from the project's latest baseline draft is matched. With no baseline,
        // the sa dates and duration are NULL.
        _sql.append( " LEFT OUTER JOIN schedule_activity sa " ).append("\n");
        _sql.append( "    ON ( sa.task_obj_key = t.topic_obj_key " ).append("\n");
        _sql.append( "    AND sa.draft_key = plbv.latest_baseline_key ").append("\n");
        // The closing parenthesis ends the FROM list. No project table follows, so there is no
        // project condition in the WHERE clause.
        _sql.append( "    ) " ).append("\n");
        // Filters by project and by the document-holder flag only. There is no parent filter, so
        // every level of the tree is included.
        _sql.append( " WHERE t.proj_obj_key = :projObjKey " ).append( "\n" );
        _sql.append( "    AND t.is_doc_holder_flag = 'Y' " ).append( "\n" );
        
        // Sorted by seq_no, then topic_obj_key to break ties, as in the other methods.
        _sql.append( " ORDER BY t.seq_no,t.topic_obj_key ASC" );

        // Only projObjKey is bound. The result is empty when the project has no document-holder
        // topics.
        List<TopicBase> topics = getNamedParameterJdbcTemplate().query( _sql.toString(),
            new MapSqlParameterSource( "projObjKey", projObjKey ), new TopicBaseRowMapper() );
        
        return topics;
    }

    /**
     * Searches all non-document-holder topics of a company, narrowed further by caller-supplied
     * SQL text. It picks the baseline activity in a different way from the loadTopics methods. For
     * each activity row, a correlated subquery compares its draft_key with the largest draft_key
     * among schedule_draft rows of the same project with version_type 'B'. The row layout is
     * otherwise the same as the other select methods.
     */
    @Override
    public List<TopicBase> findTopics(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        // The same column order as the other methods, so the same row mapper type can read these
        // rows.
        _sql.append( " SELECT t.topic_obj_key, " ).append( "\n" );
        _sql.append( "    t.proj_obj_key, " ).append( "\n" );
        _sql.append( "    t.parent_obj_key, " ).append( "\n" );
        _sql.append( "    t.state_key, " ).append( "\n" );
        _sql.append( "    p.proj_name, " ).append( "\n" );
        _sql.append( "    s.display, " ).append( "\n" );
        _sql.append( "    t.topic_owner_key, " ).append( "\n" );
        
        // Owner user columns. The creator's, with the same labels, come later.
        _sql.append( "    u2.user_id, " ).append( "\n" );
        _sql.append( "    u2.user_name, " ).append( "\n" );
        _sql.append( "    t.process_key, " ).append( "\n" );
        
        _sql.append( "    pro.process_id, " ).append( "\n" );
        _sql.append( "    pro.process_name, " ).append( "\n" );
        
        _sql.append( "    t.process_instance_key, " ).append( "\n" );
        _sql.append( "    t.state_instance_key, " ).append( "\n" );
        
        
        _sql.append( "    td.deadline, " ).append("\n");
        _sql.append( "    tow.todo_owner, ").append("\n");
        _sql.append( "    t.seq_no, ").append("\n");
        
        _sql.append( "    t.created_at, " ).append( "\n" );
        _sql.append( "    t.last_modified_at, " ).append( "\n" );
        _sql.append( "    t.created_by, " ).append( "\n" );
        _sql.append( "    u.user_id, " ).append( "\n" );
        _sql.append( "    u.user_name, " ).append( "\n" );
        _sql.append( "    t.is_archived_flag, " ).append( "\n" );
        _sql.append( "    t.topic_summary, " ).append( "\n" );
        _sql.append( "    t.topic_desc, " ).append( "\n" );
        _sql.append( "    t.access_list, " ).append( "\n" );
        _sql.append( "    t.user_group_access_list, " ).append( "\n" );
        _sql.append( "    t.subteam_access_list, " ).append( "\n" );
        _sql.append( "    t.org_access_list, " ).append( "\n" );
        _sql.append( "    t.has_doc, " ).append( "\n" );
        _sql.append( "    t.has_topic, " ).append( "\n" );
        _sql.append( "    t.has_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set2_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set3_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set4_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set6_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set7_task, " ).append( "\n" );
        _sql.append( "    t.has_issue, " ).append( "\n" );
        _sql.append( "    t.contain_topics, " ).append( "\n" );
        _sql.append( "    t.is_doc_holder_flag, ").append("\n");
        _sql.append( "    s.is_multi_decision_flag, ").append("\n");
        
        _sql.append( "    t.weight, ").append("\n");
        _sql.append( "    t.abs_weight, ").append("\n");
        _sql.append( "    ts.planned_start, ").append("\n");
        _sql.append( "    ts.planned_finish, ").append("\n");
        _sql.append( "    sa.start_date, ").append("\n");
        _sql.append( "    sa.finish_date, ").append("\n");
        // Read from percent_completion_view, joined below. NULL when the topic has no completion
        // row.
        _sql.append( "    pcv.percent_completion, ").append("\n");
        
        _sql.append( "    ts.early_start, " ).append( "\n" );
        _sql.append( "    ts.early_finish, " ).append( "\n" );
        _sql.append( "    ts.late_start, " ).append( "\n" );
        _sql.append( "    ts.late_finish, " ).append( "\n" );
        _sql.append( "    ts.actual_start, " ).append( "\n" );
        _sql.append( "    ts.actual_finish, " ).append( "\n" );
        _sql.append( "    ts.estimated_finish, " ).append( "\n" );
        _sql.append( "    ts.remaining_duration, " ).append( "\n" );
        _sql.append( "    ts.original_duration, " ).append( "\n" );
        _sql.append( "    ts.actual_duration, " ).append( "\n" );
        _sql.append( "    ts.duration_at_completion, " ).append( "\n" );
        _sql.append( "    sa.duration,\n" );
        _sql.append( "    ts.total_float, " ).append( "\n" );
        _sql.append( "    ts.start_date_variance, " ).append( "\n" );
        _sql.append( "    ts.finish_date_variance, " ).append( "\n" );
        
        
        _sql.append( "    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, " ).append( "\n" );
        _sql.append( "    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, " ).append( "\n" );
        _sql.append( "    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, " ).append( "\n" );
        _sql.append( "    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, " ).append( "\n" );
        _sql.append( "    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, " ).append( "\n" );
        _sql.append( "    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, " ).append( "\n" );
        _sql.append( "    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, " ).append( "\n" );
        _sql.append( "    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, " ).append( "\n" );
        _sql.append( "    t.knowledge_type, " ).append( "\n" );
        _sql.append( "    t.is_milestone_flag, " ).append( "\n" );
        _sql.append( "    t.policy_obj_key, " ).append( "\n" );
        // Last select item, so no comma follows.
        _sql.append( "    dsp.policy_name " ).append( "\n" );

        _sql.append( " FROM topic t " ).append( "\n" );
        // The same LEFT OUTER JOINs as in loadTopics up to the completion view, with the same NULL
        // and duplicate-row rules.
        _sql.append( " LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( "    AND td.process_instance_key = t.process_instance_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN process pro ON pro.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND pro.process_key = t.process_key " ).append( "\n" );
        
        _sql.append( " LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND dsp.policy_obj_key = t.policy_obj_key) " ).append( "\n" );
        // Completion is joined on the topic key alone, as in the loadTopics methods.
        _sql.append( " LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key " ).append( "\n" );
        
        // A derived table, also aliased sa, replaces the baseline-view join used elsewhere. It
        // keeps only activity rows whose draft_key equals the highest draft_key of a
        // schedule_draft row in the same project with version_type 'B'. For example, if a
        // project's drafts of that type have keys 5 and 9, only activities in draft 9 take part in
        // the join.
        _sql.append( " LEFT OUTER JOIN (SELECT * FROM schedule_activity sa " ).append("\n");
        _sql.append( "    WHERE sa.draft_key = (SELECT max(draft_key) FROM schedule_draft sd " ).append("\n");
        // If a project has no schedule_draft row of that type, max returns NULL. The equality then
        // fails for all its activities, and every topic of that project gets NULL sa columns.
        _sql.append( "    WHERE sd.proj_obj_key = sa.proj_obj_key AND version_type = 'B')) sa " ).append("\n");
        // After the baseline filter, activities are matched to topics by task key only.
        _sql.append( "    ON (sa.task_obj_key = t.topic_obj_key) " ).append("\n");
        
        // project joins with a comma and a WHERE condition, so topics whose project row is missing
        // are dropped from the search.
        _sql.append( "    , project p ").append( "\n" );
        // The company key is the only bound parameter, so any named parameter referenced inside
        // extraWhere other than :companyKey has no value to bind.
        _sql.append( " WHERE t.company_key = :companyKey " ).append( "\n" );
        _sql.append( "    AND p.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        // Document-holder topics never appear in this search, whatever extraWhere contains.
        _sql.append( "    AND t.is_doc_holder_flag = 'N' " ).append( "\n" );
        
        // When extraWhere is not null, its toString text is inserted directly after the fixed
        // conditions and before ORDER BY. It is not bound as a parameter, so it must be a complete
        // SQL fragment that starts with its own connector such as AND. For example, a Literal
        // whose text is AND t.has_issue = 'Y' narrows the result to those topics. Null adds
        // nothing.
        if(extraWhere != null) {
            _sql.append( " " ).append(extraWhere.toString()).append( " \n" );
        }        
        // The sort is fixed and comes after any extra conditions, so extraWhere cannot carry its
        // own ORDER BY.
        _sql.append( " ORDER BY t.seq_no ASC, topic_obj_key ASC" );

        // Binds companyKey only. The list is empty when no topic of the company passes every
        // condition.
        List<TopicBase> topics = getNamedParameterJdbcTemplate().query( _sql.toString(),
            new MapSqlParameterSource( "companyKey", companyKey ), new TopicBaseRowMapper() );
        
        return topics;
    }

    /**
     * Works like the company-wide findTopics but also limits results to one project, through an
     * extra bound condition on t.proj_obj_key. The caller's extraWhere text is still appended
     * after the fixed conditions.
     */
    @Override
    public List<TopicBase> findTopics(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        // The column order is kept the same as in the other select methods for the shared row
        // mapper type.
        _sql.append( " SELECT t.topic_obj_key, " ).append( "\n" );
        _sql.append( "    t.proj_obj_key, " ).append( "\n" );
        _sql.append( "    t.parent_obj_key, " ).append( "\n" );
        _sql.append( "    t.state_key, " ).append( "\n" );
        _sql.append( "    p.proj_name, " ).append( "\n" );
        _sql.append( "    s.display, " ).append( "\n" );
        _sql.append( "    t.topic_owner_key, " ).append( "\n" );
        
        // Owner user columns. The creator's, with the same labels, follow later.
        _sql.append( "    u2.user_id, " ).append( "\n" );
        _sql.append( "    u2.user_name, " ).append( "\n" );
        _sql.append( "    t.process_key, " ).append( "\n" );
        
        _sql.append( "    pro.process_id, " ).append( "\n" );
        _sql.append( "    pro.process_name, " ).append( "\n" );
        
        _sql.append( "    t.process_instance_key, " ).append( "\n" );
        _sql.append( "    t.state_instance_key, " ).append( "\n" );
        
        
        _sql.append( "    td.deadline, " ).append("\n");
        _sql.append( "    tow.todo_owner, ").append("\n");
        _sql.append( "    t.seq_no, ").append("\n");
        
        _sql.append( "    t.created_at, " ).append( "\n" );
        _sql.append( "    t.last_modified_at, " ).append( "\n" );
        _sql.append( "    t.created_by, " ).append( "\n" );
        _sql.append( "    u.user_id, " ).append( "\n" );
        _sql.append( "    u.user_name, " ).append( "\n" );
        _sql.append( "    t.is_archived_flag, " ).append( "\n" );
        _sql.append( "    t.topic_summary, " ).append( "\n" );
        _sql.append( "    t.topic_desc, " ).append( "\n" );
        _sql.append( "    t.access_list, " ).append( "\n" );
        _sql.append( "    t.user_group_access_list, " ).append( "\n" );
        _sql.append( "    t.subteam_access_list, " ).append( "\n" );
        _sql.append( "    t.org_access_list, " ).append( "\n" );
        _sql.append( "    t.has_doc, " ).append( "\n" );
        _sql.append( "    t.has_topic, " ).append( "\n" );
        _sql.append( "    t.has_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set2_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set3_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set4_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set6_task, " ).append( "\n" );
        _sql.append( "    t.has_uda_set7_task, " ).append( "\n" );
        _sql.append( "    t.has_issue, " ).append( "\n" );
        _sql.append( "    t.contain_topics, " ).append( "\n" );
        _sql.append( "    t.is_doc_holder_flag, ").append("\n");
        _sql.append( "    s.is_multi_decision_flag, ").append("\n");
        
        _sql.append( "    t.weight, ").append("\n");
        _sql.append( "    t.abs_weight, ").append("\n");
        _sql.append( "    ts.planned_start, ").append("\n");
        _sql.append( "    ts.planned_finish, ").append("\n");
        _sql.append( "    sa.start_date, ").append("\n");
        _sql.append( "    sa.finish_date, ").append("\n");
        // NULL when the topic has no row in percent_completion_view.
        _sql.append( "    pcv.percent_completion, ").append("\n");
        
        _sql.append( "    ts.early_start, " ).append( "\n" );
        _sql.append( "    ts.early_finish, " ).append( "\n" );
        _sql.append( "    ts.late_start, " ).append( "\n" );
        _sql.append( "    ts.late_finish, " ).append( "\n" );
        _sql.append( "    ts.actual_start, " ).append( "\n" );
        _sql.append( "    ts.actual_finish, " ).append( "\n" );
        _sql.append( "    ts.estimated_finish, " ).append( "\n" );
        _sql.append( "    ts.remaining_duration, " ).append( "\n" );
        _sql.append( "    ts.original_duration, " ).append( "\n" );
        _sql.append( "    ts.actual_duration, " ).append( "\n" );
        _sql.append( "    ts.duration_at_completion, " ).append( "\n" );
        _sql.append( "    sa.duration,\n" );
        _sql.append( "    ts.total_float, " ).append( "\n" );
        _sql.append( "    ts.start_date_variance, " ).append( "\n" );
        _sql.append( "    ts.finish_date_variance, " ).append( "\n" );
        
        _sql.append( "    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, " ).append( "\n" );
        _sql.append( "    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, " ).append( "\n" );
        _sql.append( "    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, " ).append( "\n" );
        _sql.append( "    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, " ).append( "\n" );
        _sql.append( "    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, " ).append( "\n" );
        _sql.append( "    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, " ).append( "\n" );
        _sql.append( "    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, " ).append( "\n" );
        _sql.append( "    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, " ).append( "\n" );
        _sql.append( "    t.knowledge_type, " ).append( "\n" );
        _sql.append( "    t.is_milestone_flag, " ).append( "\n" );
        _sql.append( "    t.policy_obj_key, " ).append( "\n" );
        // Last select item, so no comma follows.
        _sql.append( "    dsp.policy_name " ).append( "\n" );

        _sql.append( " FROM topic t " ).append( "\n" );
        // The same LEFT OUTER JOINs as in the company-wide search.
        _sql.append( " LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key " ).append( "\n" );
        _sql.append( "    AND td.process_instance_key = t.process_instance_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN process pro ON pro.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND pro.process_key = t.process_key " ).append( "\n" );
        
        _sql.append( " LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key " ).append( "\n" );
        _sql.append( "    AND dsp.policy_obj_key = t.policy_obj_key) " ).append( "\n" );
        _sql.append( " LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key " ).append( "\n" );
        
        // The same derived baseline table as in the company-wide search. Activities are kept only
        // when they belong to the highest draft_key of version_type 'B' for their project.
        _sql.append( " LEFT OUTER JOIN (SELECT * FROM schedule_activity sa " ).append("\n");
        _sql.append( "    WHERE sa.draft_key = (SELECT max(draft_key) FROM schedule_draft sd " ).append("\n");
        _sql.append( "    WHERE sd.proj_obj_key = sa.proj_obj_key AND version_type = 'B')) sa " ).append("\n");
        _sql.append( "    ON (sa.task_obj_key = t.topic_obj_key) " ).append("\n");
        
        // The comma join to project together with its WHERE condition drops topics without a
        // project row.
        _sql.append( "    , project p ").append( "\n" );
        _sql.append( " WHERE t.company_key = :companyKey " ).append( "\n" );
        // Both companyKey and projObjKey must match. A project key from another company returns an
        // empty list.
        _sql.append( "    AND t.proj_obj_key = :projObjKey " ).append( "\n" );
        _sql.append( "    AND p.proj_obj_key = t.proj_obj_key " ).append( "\n" );
        _sql.append( "    AND t.is_doc_holder_flag = 'N' " ).append( "\n" );
        // extraWhere is inserted as raw text before ORDER BY when not null. It may use :companyKey
        // and :projObjKey, the only two parameters bound in this method.
        if(extraWhere != null) {
            _sql.append( " " ).append(extraWhere.toString()).append( " \n" );
        }       
        // The fixed sort follows any caller conditions.
        _sql.append( " ORDER BY t.seq_no ASC, topic_obj_key ASC" );
        
        // Both parameters are bound by name, and the order they are added in does not matter.
        List<TopicBase> topics = getNamedParameterJdbcTemplate().query( _sql.toString(),
            new MapSqlParameterSource( "companyKey", companyKey )
                .addValue( "projObjKey", projObjKey ), new TopicBaseRowMapper() );
        
        return topics;
    }
    
    /**
     * Overwrites the editable fields of one topic in a single UPDATE. The row is picked by topic
     * key and company key together. Every listed column is always written, so the caller must pass
     * current values for any field it does not mean to change; a null String stores SQL NULL.
     * proj_obj_key, created_at, created_by, weight and the has_ flags are not touched, and
     * last_modified_at is set by the database clock.
     */
    @Override
    public void updateTopic(int topicObjKey, int companyKey, int topicOwnerKey, int parentObjKey,
        int stateKey, int processKey, int processInstanceKey, int stateInstanceKey, int seqNo,
        String isArchivedFlag, String topicSummary, String topicDesc, String accessList,
        String userGroupAccessList, String subTeamAccessList, String orgAccessList,
        String containSubTopicFlag, String isDocHolderFlag, String uda20, String uda21, String uda22, 
        String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, 
        String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, 
        String uda37, String uda38, String uda39, String uda80, String uda81, String uda82, String uda83, 
        String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, 
        String uda91, String uda92, String uda93, String uda94, String uda95, String uda96, String uda97, 
        String uda98, String uda99, String knowledgeType, String isMilestoneFlag, int docSecurityPolicyKey) {
        // The SET list and the parameter map below must name the same placeholders. A placeholder
        // with no matching value makes the template fail when it runs the update.
        StringBuilder _sql = new StringBuilder();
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
        // The timestamp comes from the database's CURRENT_TIMESTAMP rather than a Java value, so
        // it reflects the database server's clock at the moment of the update.
        _sql.append("    last_modified_at = CURRENT_TIMESTAMP, \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        // The missing space after the equals sign is harmless, since named parameter parsing
        // starts at the colon.
        _sql.append("    subteam_access_list =:subTeamAccessList, \n");
        _sql.append("    org_access_list =:orgAccessList, \n");
        // The containSubTopicFlag argument is stored in the contain_topics column, which the
        // select methods read back under that name.
        _sql.append("    contain_topics = :containSubTopicFlag, \n");
        // Writing this flag moves a topic between the loadTopics and loadDocHoldingTopics results,
        // since those queries filter on it being 'N' or 'Y'.
        _sql.append("    is_doc_holder_flag = :isDocHolderFlag, \n");
        // The forty uda columns written here match the forty selected by the read methods, in
        // blocks 20 to 39 and 80 to 99.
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
        
        // The docSecurityPolicyKey argument goes into policy_obj_key. This is the last SET item,
        // so no comma follows it.
        _sql.append("    policy_obj_key = :docSecurityPolicyKey \n");
        // Requiring both keys means a topic key passed with the wrong company matches no row. The
        // statement then changes nothing and raises no error.
        _sql.append(" WHERE topic_obj_key = :topicObjKey AND company_key = :companyKey");
        
        // The int arguments are bound as numbers, so those columns can never be set to NULL
        // through this method. The String arguments are bound as given, including null.
        SqlParameterSource params = new MapSqlParameterSource("topicObjKey", topicObjKey).addValue(
            "companyKey", companyKey).addValue("topicOwnerKey", topicOwnerKey).addValue(
            "parentObjKey", parentObjKey).addValue("stateKey", stateKey).addValue("processKey",
            processKey).addValue("processInstanceKey", processInstanceKey).addValue(
            "stateInstanceKey", stateInstanceKey).addValue("seqNo", seqNo).addValue(
            "isArchivedFlag", isArchivedFlag).addValue("topicSummary", topicSummary).addValue(
            "topicDesc", topicDesc).addValue("accessList", accessList).addValue(
            "userGroupAccessList", userGroupAccessList).addValue("subTeamAccessList",
            subTeamAccessList).addValue("orgAccessList", orgAccessList).addValue(
            "containSubTopicFlag", containSubTopicFlag).addValue("isDocHolderFlag", isDocHolderFlag)
            .addValue("uda20", uda20).addValue("uda21", uda21).addValue("uda22", uda22).addValue("uda23", uda23)
            .addValue("uda24", uda24).addValue("uda25", uda25).addValue("uda26", uda26).addValue("uda27", uda27)
            .addValue("uda28", uda28).addValue("uda29", uda29).addValue("uda30", uda30).addValue("uda31", uda31)
            .addValue("uda32", uda32).addValue("uda33", uda33).addValue("uda34", uda34).addValue("uda35", uda35)
            .addValue("uda36", uda36).addValue("uda37", uda37).addValue("uda38", uda38).addValue("uda39", uda39)
            .addValue("uda80", uda80).addValue("uda81", uda81).addValue("uda82", uda82).addValue("uda83", uda83)
            .addValue("uda84", uda84).addValue("uda85", uda85).addValue("uda86", uda86).addValue("uda87", uda87)
            .addValue("uda88", uda88).addValue("uda89", uda89).addValue("uda90", uda90).addValue("uda91", uda91)
            .addValue("uda92", uda92).addValue("uda93", uda93).addValue("uda94", uda94).addValue("uda95", uda95)
            .addValue("uda96", uda96).addValue("uda97", uda97).addValue("uda98", uda98).addValue("uda99", uda99)
            .addValue("knowledgeType",knowledgeType).addValue("isMilestoneFlag", isMilestoneFlag)
            .addValue("docSecurityPolicyKey", docSecurityPolicyKey);
            
        // update returns the number of affected rows, but that count is discarded here. Callers
        // cannot tell an update of one row from an update that matched nothing.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    
}
