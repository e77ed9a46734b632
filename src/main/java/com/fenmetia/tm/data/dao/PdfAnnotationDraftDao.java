/*
 * Keeps one text draft per combination of company, issue object, process instance, state instance
 * and user in pdf_annotation_draft. saveDraft deletes any row under those five keys and then
 * inserts the new content with the current time. getDraft reads a single value and expects at most
 * one row per key, which holds when writes go through saveDraft. getDraftsByProcess lists every
 * draft of one process across states and users, adding each user's name and id and each state's
 * name.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.PdfAnnotationDraft;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class PdfAnnotationDraftDao extends DaoBase implements PdfAnnotationDraftDaoIF {

	@Override
	public void saveDraft(int companyKey, int issueObjKey, int processInstanceKey, int stateInstanceKey, int userKey,
			String content) {
		// Deleting first turns the insert into a replace; without it a second save for the same
		// keys could leave two rows, and getDraft's queryForObject would then fail instead of
		// returning one value.
		deleteDraft(companyKey, issueObjKey, processInstanceKey, stateInstanceKey, userKey);

		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO pdf_annotation_draft ( \n");
		_sql.append("    company_key, \n");
		_sql.append("    issue_obj_key, \n");
		_sql.append("    process_instance_key, \n");
		_sql.append("    state_instance_key, \n");
		_sql.append("    user_key, \n");
		_sql.append("    content, \n");
		_sql.append("    updated_at \n");
		_sql.append(") VALUES ( \n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :issueObjKey, \n");
		_sql.append("    :processInstanceKey, \n");
		_sql.append("    :stateInstanceKey, \n");
		_sql.append("    :userKey, \n");
		_sql.append("    :content, \n");
		_sql.append("    :updatedAt \n");
		_sql.append(")");

		MapSqlParameterSource p = new MapSqlParameterSource();
		p.addValue("companyKey", companyKey);
		p.addValue("issueObjKey", issueObjKey);
		p.addValue("processInstanceKey", processInstanceKey);
		p.addValue("stateInstanceKey", stateInstanceKey);
		p.addValue("userKey", userKey);
		p.addValue("content", content);
		// updated_at comes from the application clock at save time, not from the database, and is
		// the second sort key in getDraftsByProcess.
		p.addValue("updatedAt", new Timestamp(System.currentTimeMillis()));

		getNamedParameterJdbcTemplate().update(_sql.toString(), p);
	}

	@Override
	public String getDraft(int companyKey, int issueObjKey, int processInstanceKey, int stateInstanceKey, int userKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT content FROM pdf_annotation_draft \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("AND issue_obj_key = :issueObjKey \n");
		_sql.append("AND process_instance_key = :processInstanceKey \n");
		_sql.append("AND state_instance_key = :stateInstanceKey \n");
		_sql.append("AND user_key = :userKey");

		MapSqlParameterSource p = new MapSqlParameterSource();
		p.addValue("companyKey", companyKey);
		p.addValue("issueObjKey", issueObjKey);
		p.addValue("processInstanceKey", processInstanceKey);
		p.addValue("stateInstanceKey", stateInstanceKey);
		p.addValue("userKey", userKey);

		try {
			return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), p, String.class);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<PdfAnnotationDraft> getDraftsByProcess(int companyKey, int issueObjKey, int processInstanceKey) {
		StringBuilder _sql = new StringBuilder();
		appendDraftSelect(_sql);
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("AND d.issue_obj_key = :issueObjKey \n");
		_sql.append("AND d.process_instance_key = :processInstanceKey \n");
		// Rows are grouped by state instance, then ordered oldest save first, then by user key;
		// e.g. two drafts on state 7 saved at 09:00 by user 3 and at 08:00 by user 9 come out with
		// user 9 first.
		_sql.append("ORDER BY d.state_instance_key ASC, d.updated_at ASC, d.user_key ASC");

		MapSqlParameterSource p = new MapSqlParameterSource();
		p.addValue("companyKey", companyKey);
		p.addValue("issueObjKey", issueObjKey);
		p.addValue("processInstanceKey", processInstanceKey);

		// Spring's BeanPropertyRowMapper fills PdfAnnotationDraft by matching column names such as
		// state_instance_name to camelCase property names.
		return getNamedParameterJdbcTemplate().query(_sql.toString(), p,
				BeanPropertyRowMapper.newInstance(PdfAnnotationDraft.class));
	}

	/**
	 * Writes the shared SELECT and FROM part and stops after the joins, so the caller appends its
	 * own WHERE and ORDER BY on alias d.
	 */
	private void appendDraftSelect(StringBuilder _sql) {
		_sql.append("SELECT \n");
		_sql.append("    d.process_instance_key, \n");
		_sql.append("    d.state_instance_key, \n");
		_sql.append("    s.state_instance_name, \n");
		_sql.append("    d.user_key, \n");
		_sql.append("    u.user_name, \n");
		_sql.append("    u.user_id, \n");
		_sql.append("    d.content, \n");
		_sql.append("    d.updated_at \n");
		_sql.append("FROM pdf_annotation_draft d \n");
		// The inner join drops drafts whose user has no tm_user row in the same company.
		_sql.append("JOIN tm_user u ON u.company_key = d.company_key AND u.user_key = d.user_key \n");
		// LEFT JOIN keeps drafts that have no state_instance row; state_instance_name is then
		// null.
		_sql.append("LEFT JOIN state_instance s ON s.state_instance_key = d.state_instance_key \n");
	}

	@Override
	public void deleteDraft(int companyKey, int issueObjKey, int processInstanceKey, int stateInstanceKey, int userKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE FROM pdf_annotation_draft \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("AND issue_obj_key = :issueObjKey \n");
		_sql.append("AND process_instance_key = :processInstanceKey \n");
		_sql.append("AND state_instance_key = :stateInstanceKey \n");
		_sql.append("AND user_key = :userKey");

		MapSqlParameterSource p = new MapSqlParameterSource();
		p.addValue("companyKey", companyKey);
		p.addValue("issueObjKey", issueObjKey);
		p.addValue("processInstanceKey", processInstanceKey);
		p.addValue("stateInstanceKey", stateInstanceKey);
		p.addValue("userKey", userKey);

		// Matching no row is not an error, and the affected-row count is ignored.
		getNamedParameterJdbcTemplate().update(_sql.toString(), p);
	}
}
