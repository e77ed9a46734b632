package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryKeySeq;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryOrgPermission;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.tm.data.DocDeliveryUserPermission;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.DigitalRecordProcessRowMapper;
import com.fenmetia.tm.data.dao.mapper.DocDeliveryRecipientRowMapper;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordProcess;
import com.google.common.base.CaseFormat;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean. getNamedParameterJdbcTemplate and getJdbcTemplate are inherited, not
 * declared here, and every query in this class goes through one of them.
 */
@Repository
public class DocDeliveryDao extends DaoBase implements DocDeliveryDaoIF {

	/*
	 * Generators
	 */
	public String generateDocDeliverySQL() {
		// Builds the common SELECT ... FROM with all joins and no WHERE or ORDER BY. Every line
		// ends in a newline, so callers append "WHERE ..." directly and then add more clauses. The
		// aliases such as relatedProjName and issuingID set the column labels the row mapper
		// receives for those columns.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT d.company_key, \n");
		sql.append("    d.proj_obj_key, \n");
		sql.append("    d.doc_delivery_key, \n");
		sql.append("    d.related_proj_obj_key, \n");
		// Name of the related project, taken through the first project join on
		// related_proj_obj_key. Because that join is a LEFT OUTER JOIN, the value is null when no
		// project matches, for example when related_proj_obj_key is 0.
		sql.append("    p.proj_name as relatedProjName, \n");
		sql.append("    d.delivery_type as type, \n");
		sql.append("    d.created_by, \n");
		// The creator's organisation comes from tm_user and is matched on both user_key and
		// company_key. It is null when the creator has no user row in that company.
		sql.append("    u.org_obj_key as createdByOrgKey, \n");
		sql.append("    d.created_at, \n");
		sql.append("    d.last_modified_at, \n");
		sql.append("    d.serial_number, \n");
		sql.append("    d.speed, \n");
		sql.append("    d.classification, \n");
		sql.append("    d.doc_summary, \n");
		sql.append("    d.subject, \n");
		sql.append("    d.description, \n");
		sql.append("    d.issued_to_names, \n");
		sql.append("    d.issued_cc_names, \n");
		sql.append("    d.authorized_to, \n");
		sql.append("    d.contact_person, \n");
		sql.append("    d.contact_phone, \n");
		sql.append("    d.contact_fax, \n");
		sql.append("    d.contact_email, \n");
		sql.append("    d.state, \n");
		sql.append("    d.issued_by, \n");
		sql.append("    d.issued_by_org, \n");
		sql.append("    d.issued_at, \n");
		sql.append("    d.in_charge_org, \n");
		sql.append("    d.delivery, \n");
		sql.append("    d.issuing_id as issuingID, \n");
		sql.append("    d.recipient, \n");
		sql.append("    d.receiving_id as receivingID, \n");
		sql.append("    d.replying_id as replyingID, \n");
		sql.append("    d.ori_issuing_id as oriIssuingID, \n");
		sql.append("    d.received_at_by_recipient, \n");
		sql.append("    d.due_to, \n");
		sql.append("    d.note, \n");
		sql.append("    d.knowledge_obj_keys, \n");
		sql.append("    d.is_abandoned_flag, \n");
		sql.append("    d.attachments, \n");
		sql.append("    d.issuer, \n");
		sql.append("    d.signature, \n");
		sql.append("    d.ref_unit, \n");
		sql.append("    d.co_unit, \n");
		sql.append("    d.accessed_by_org_staffs_flag as canBeAccessedByOrgStaffsFlag, \n");
		sql.append("    d.user_group_access_list, \n");
		sql.append("    d.org_access_list, \n");
		sql.append("    d.issuer_address, \n");
		sql.append("    d.recipient_postcode, \n");
		sql.append("    d.recipient_address, \n");
		sql.append("    d.department_title_ext, \n");
		
		// copies and attachments processing
		sql.append("    (SELECT count(*) FROM doc_delivery_attachment a1 \n");
		sql.append("        WHERE d.doc_delivery_key = a1.parent_obj_key \n");
		sql.append("                AND d.proj_obj_key = a1.root_obj_key \n");
		sql.append("                AND d.company_key = a1.company_key \n");
		sql.append("                AND a1.is_deleted_flag = 'N' \n");
		sql.append("        ) AS attachment_number, \n");
		sql.append("    d.has_attachment_in_ori_copy, \n");
		sql.append("    d.has_attachment_in_copy, \n");
		
		// digital records
		sql.append("    d.doc_type, \n");
		sql.append("    d.doc_type_code, \n");
		// Name of the delivery's own project, from alias p2 joined on proj_obj_key. It differs
		// from relatedProjName, which comes from related_proj_obj_key.
		sql.append("    p2.proj_name, \n");
		sql.append("    d.proj_company_id, \n");
		sql.append("    d.org_id, \n");
		sql.append("    d.document_id, \n");
		// process_key comes from the process_instance join. It is null when process_instance_key
		// matches no instance, for example after clearProcessAndStateInstance sets the key to 0.
		sql.append("    pi.process_key, \n");

		// process mode
		sql.append("    d.process_instance_key, \n");
		sql.append("    d.state_instance_key, \n");

		// document code auto generate
		sql.append("    d.doc_word_auto_gen, \n");
		sql.append("    d.doc_code_auto_gen, \n");

		// document sent count
		sql.append("    d.sent_count, \n");

		// document wait until
		sql.append("    d.wait_until, \n");

		// document tag
		sql.append("    d.tag, \n");

		sql.append("    d.progenitor_status, \n");
		sql.append("    d.recipient_org_name, \n");
		sql.append("    d.received_at, \n");

		// process infomation
		sql.append("    s.display as state_name, \n");
		sql.append("    s.is_finished_state_flag, \n");
		sql.append("    s.is_rejected_state_flag, \n");
		sql.append("    td.deadline, \n");
		sql.append("    tow.todo_owner, \n");
		sql.append("    p3.process_name, \n");
		sql.append("    s.is_multi_decision_flag, \n");
		// Last select item, so it has no trailing comma before FROM. Any column added after it
		// must put a comma here.
		sql.append("    isu.memo as process_message \n");
		sql.append("FROM doc_delivery d \n");
		// The project and user joins are outer joins, so a delivery still appears when its related
		// project, its own project or its creator is missing. The missing columns come back as
		// null.
		sql.append("    LEFT OUTER JOIN project p ON p.company_key = d.company_key AND \n");
		sql.append("        p.proj_obj_key = d.related_proj_obj_key \n");
		sql.append("    LEFT OUTER JOIN project p2 ON p2.company_key = d.company_key AND \n");
		sql.append("        p2.proj_obj_key = d.proj_obj_key \n");
		sql.append("    LEFT OUTER JOIN tm_user u ON u.user_key = d.created_by AND u.company_key = d.company_key\n");

		// process mode
		// document state process information
		sql.append("    LEFT JOIN process_instance pi ON d.process_instance_key = pi.process_instance_key\n");
		sql.append("    LEFT JOIN process p3 ON p3.process_key = pi.process_key\n");
		sql.append("    LEFT JOIN state_instance s ON d.state_instance_key = s.state_instance_key\n");

		sql.append("    LEFT JOIN issue isu ON (d.process_instance_key > 0 AND isu.process_instance_key = d.process_instance_key)\n");
		sql.append("    LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = d.process_instance_key)\n");
		sql.append("    LEFT JOIN todo_owner tow ON (tow.company_key = d.company_key ");
		sql.append(" AND tow.obj_type = ").append(10);
		sql.append(" AND tow.obj_key = isu.issue_obj_key) \n");

		return sql.toString();
	}

	/**
	 * Outbound and inbound sorts are identical: most recently modified first. Rows with equal
	 * timestamps have no defined order.
	 */
	private String generateOutboundDocDeliverySortSQL() {
		return "ORDER BY d.last_modified_at DESC";
	}

	private String generateInboundDocDeliverySortSQL() {
		return "ORDER BY d.last_modified_at DESC";
	}

	@Override
	public List<DocDelivery> loadOutboundDocDeliveries(int companyKey, int projObjKey) {
		// Loads every outbound ('O') delivery of exactly one project, newest modification first,
		// then fills each delivery's recipients.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.proj_obj_key = :projObjKey \n");
		// The delivery type is an inline literal, not a bound parameter. The same pattern is used
		// for 'I' in the inbound readers.
		_sql.append("    AND d.delivery_type='").append("O").append("' \n");
		_sql.append(generateOutboundDocDeliverySortSQL());
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("projObjKey", projObjKey);
		
		// requireNonNull makes a missing template fail here with a NullPointerException instead of
		// deeper in the query call.
		List<DocDelivery> docDeliveries = Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	@Override
	public List<DocDelivery> findProjectOutboundDocDeliveries(int companyKey, int projObjKey, Literal extraWhere, int projCompanyId) {
		// Outbound deliveries of one project that also belong to the given proj_company_id. The
		// caller may narrow them further with extraWhere, and recipients are attached afterwards.
		StringBuilder sql = new StringBuilder();
		sql.append(generateDocDeliverySQL());
		sql.append("WHERE d.company_key = :companyKey \n");
		sql.append("    AND d.proj_obj_key = :projObjKey \n");
		sql.append("    AND d.delivery_type='").append("O").append("' \n");
		sql.append("    AND d.proj_company_id = :projCompanyId \n");
		// extraWhere is copied into the SQL verbatim after a space. It must be a complete fragment
		// that starts with a connector such as AND, and it may use the aliases d, p, p2, u, pi,
		// p3, s, isu, td and tow.
		if (extraWhere != null) {
			sql.append(" ");
			sql.append(extraWhere.toString());
			sql.append("\n");
		}
		// This repeats the user join's keys in WHERE. Rows whose creator has no tm_user row
		// therefore drop out here, even though the LEFT OUTER JOIN alone would keep them.
		sql.append("    AND (u.company_key = d.company_key AND \n");
		sql.append("        u.user_key = d.created_by) \n");
		sql.append(generateOutboundDocDeliverySortSQL());
		MapSqlParameterSource paramSource = new MapSqlParameterSource();
		paramSource.addValue("companyKey", companyKey);
		paramSource.addValue("projObjKey", projObjKey);
		paramSource.addValue("projCompanyId", projCompanyId);
		
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(sql.toString(), paramSource,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	/**
	 * Returns a fragment that starts with AND, to follow a WHERE. A non-zero projObjKey gives only
	 * an exact project match and both flags are ignored. With projObjKey 0,
	 * queryForAllProjectCompanyId false and showDocDeliverySharedToProject true, the result is:
	 * AND (proj_obj_key = 0 OR ((state '1','2','6','7','8','5','15' or '16') AND proj_company_id =
	 * 0)).
	 */
	public String generateOutboundQueryCondition(int projObjKey, boolean queryForAllProjectCompanyId,
			boolean showDocDeliverySharedToProject) {
		StringBuilder sql = new StringBuilder();
		// :projObjKey only appears in this branch. Callers still bind projObjKey in both cases,
		// and the unused entry does no harm.
		if (projObjKey != 0) {
			sql.append("   AND d.proj_obj_key = :projObjKey \n");
		}
		else {
			sql.append("   AND ( \n");
			sql.append("       d.proj_obj_key = 0 \n");
			sql.append("   OR ( \n");
			// States are written as quoted text literals because the state column is compared as
			// text here, in the same form that updateDocDeliveryState binds as a String.
			sql.append("       (d.state = '").append(1).append("' \n");
			sql.append("           OR d.state = '").append(2).append("' \n");
			sql.append("           OR d.state = '").append(6).append("' \n");
			sql.append("           OR d.state = '").append(7).append("' \n");
			sql.append("           OR d.state = '").append(8).append("' \n");
			
			// Three more states join the OR list only when shared deliveries are requested.
			if (showDocDeliverySharedToProject) {
				sql.append("           OR d.state = '").append(5).append("' \n");
				sql.append("           OR d.state = '").append(15).append("' \n");
				sql.append("           OR d.state = '").append(16).append("' \n");
			}
			
			sql.append("       ) \n");

			// Unless all project companies are requested, rows with a project are further limited
			// to proj_company_id 0.
			if (!queryForAllProjectCompanyId) {
				sql.append("       AND d.proj_company_id = 0");
			}

			// The first parenthesis closes the state-and-company branch of the OR, and the second
			// closes the group opened by "AND (". Without both, the outer OR would bind to
			// conditions appended later.
			sql.append("   ) \n");
			sql.append(" ) \n");
		}
		return sql.toString();
	}

	@Override
	public List<DocDelivery> findOutboundDocDeliveries(int companyKey, int projObjKey, Literal extraWhere,
			boolean queryForAllProjectCompanyId, boolean showDocDeliverySharedToProject) {
		// Outbound deliveries of a company, scoped by generateOutboundQueryCondition. The optional
		// extraWhere is appended after the type filter, and recipients are attached before the
		// list is returned.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		// The fragment starts with AND, so it goes straight after the company condition.
		_sql.append(generateOutboundQueryCondition(projObjKey, queryForAllProjectCompanyId,
				showDocDeliverySharedToProject));
		_sql.append("    AND d.delivery_type='").append("O").append("' \n");
		if (extraWhere != null) {
			_sql.append(" ");
			// StringBuilder.append(Object) writes extraWhere.toString(), the same text the other
			// readers append explicitly.
			_sql.append(extraWhere);
			_sql.append("\n");
		}
		_sql.append(generateOutboundDocDeliverySortSQL());

		MapSqlParameterSource paramSource = new MapSqlParameterSource();
		paramSource.addValue("companyKey", companyKey);
		// Always bound. When projObjKey is 0 the SQL has no :projObjKey placeholder and this entry
		// is simply not referenced.
		paramSource.addValue("projObjKey", projObjKey);
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				paramSource,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	@Override
	public List<DocDelivery> findOutboundDocDeliveries(int companyKey, int projObjKey, Literal extraWhere,
			boolean queryForAllProjectCompanyId) {
		// Shorter overload that keeps shared-to-project states out by passing false for
		// showDocDeliverySharedToProject.
		return findOutboundDocDeliveries(companyKey, projObjKey, extraWhere, queryForAllProjectCompanyId, false);
	}

	@Override
	public List<DocDelivery> loadInboundDocDeliveries(int companyKey, int projObjKey) {
		// Inbound ('I') deliveries of exactly one project, newest first, with recipients attached.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.proj_obj_key = :projObjKey \n");
		_sql.append("    AND d.delivery_type='").append("I").append("' \n");
		_sql.append(generateInboundDocDeliverySortSQL());
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	/**
	 * Fragment starting with AND. A non-zero projObjKey means an exact project match. With
	 * projObjKey 0 it keeps deliveries with no project, plus deliveries whose related project
	 * equals their own positive project and whose proj_company_id is 0. Example: proj 7, related
	 * 7, company id 0 qualifies; proj 7, related 8 does not.
	 */
	public String generateInboundQueryCondition(int projObjKey, boolean hasDocExchange) {
		StringBuilder sql = new StringBuilder();
		if (projObjKey != 0) {
			sql.append("    AND d.proj_obj_key = :projObjKey \n");
		}
		else {
			sql.append("    AND (d.proj_obj_key = 0 \n");
			sql.append("    OR ( \n");
			sql.append("       d.related_proj_obj_key = d.proj_obj_key \n");
			sql.append("       AND d.proj_obj_key > 0 \n");
			// This line has no trailing newline. The closing parenthesis on the next line still
			// separates it from the following text, so the SQL stays valid.
			sql.append("       AND d.proj_company_id = 0");
			sql.append("    ) \n");
			sql.append("    ) \n");
		}
		return sql.toString();
	}

	@Override
	public List<DocDelivery> findInboundDocDeliveries(int companyKey, int projObjKey, boolean hasDocExchange,
			Literal extraWhere, int projCompanyId) {
		// Inbound deliveries scoped by generateInboundQueryCondition, with an optional
		// proj_company_id filter and extraWhere. The mapped list is returned as is;
		// generateDocDeliveriesReceptors is not applied to it.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append(generateInboundQueryCondition(projObjKey, hasDocExchange)); // centralized
																				// query
																				// conditions
		_sql.append("    AND d.delivery_type='").append("I").append("' \n");
		// A negative projCompanyId, for example -1, leaves out the company-id filter. 0 and above
		// add an exact match.
		if (projCompanyId >= 0) {
			_sql.append("    AND d.proj_company_id = :projCompanyId \n");
		}
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append("\n");
		}
		_sql.append(generateInboundDocDeliverySortSQL());
		MapSqlParameterSource paramSource = new MapSqlParameterSource();
		paramSource.addValue("companyKey", companyKey);
		paramSource.addValue("projObjKey", projObjKey);
		// Bound even when the filter is skipped, which is harmless because the parameter is then
		// unreferenced.
		paramSource.addValue("projCompanyId", projCompanyId);
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				paramSource,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
	}

	@Override
	public Optional<DocDelivery> findDocDeliveryByDocumentId(int companyKey, String documentId) {
		// The base SQL already ends with a newline, so the WHERE can be concatenated directly.
		String sql = generateDocDeliverySQL()
				+ "WHERE d.company_key = :companyKey AND d.document_id = :documentId";
		MapSqlParameterSource paramSource = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("documentId", documentId);
		// Returns the first mapped row or an empty Optional. There is no ORDER BY, so when several
		// rows share the documentId, or the process joins repeat a row, which one comes first is
		// up to the database.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, paramSource,
				BeanPropertyRowMapper.newInstance(DocDelivery.class)).stream().findFirst();
	}

	@Override
	public List<DocDelivery> loadDocDeliveriesByType(int companyKey, int projObjKey, String type) {
		// Like the fixed-type loaders, but the delivery type is bound as :type, so any stored type
		// value can be requested.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.proj_obj_key = :projObjKey \n");
		_sql.append("    AND d.delivery_type= :type \n");
		_sql.append(generateInboundDocDeliverySortSQL());
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey)
						.addValue("type", type),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	@Override
	public List<DocDelivery> loadDocDeliveriesByCompanyKey(int companyKey) {
		// Every delivery of the company across all projects and types, newest first, with
		// recipients attached.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append(generateInboundDocDeliverySortSQL());
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	/**
	 * Counts inbound deliveries in state '11' that have a non-empty document_id, with one row per
	 * org_id. Its filters match getLoadDigitalDocDeliveriesToBeReceivedSQL, so a count for an org
	 * equals the length of that org's list.
	 */
	protected String getCountDigitalDocDeliveryToBeReceivedSQL() {
		return "SELECT d.org_id, COUNT(d.doc_delivery_key) as doc_count FROM doc_delivery d\n" +
				"WHERE d.company_key = :companyKey\n" +
				"AND d.delivery_type = 'I'\n" +
				"AND d.document_id IS NOT NULL AND d.document_id <> ''\n" +
				"AND d.state = '11'\n" +
				"GROUP BY d.org_id\n";
	}

	@Override
	public Map<String, BigDecimal> countDocDeliveriesToBeReceived(int companyKey) {
		String sql = getCountDigitalDocDeliveryToBeReceivedSQL();
		MapSqlParameterSource params = new MapSqlParameterSource(
				"companyKey", companyKey);

		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params)
				.stream().map(row -> {
					// Builds a new map per row, because the labels the driver returns may differ
					// in case from the names used below.
					Map<String, String> newRow = new HashMap<>();

					for (String key : row.keySet()) {
						// Lower-casing first lets CaseFormat convert both "DOC_COUNT" and
						// "doc_count" to "docCount".
						String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,
								key.toLowerCase());
						Object value = row.get(key);
						// A null value is stored as "0", so a null count still parses as
						// BigDecimal zero and a null org_id becomes the key "0".
						newRow.put(newKey, value == null ? "0" : value.toString());
					}

					return newRow;
				}).collect(Collectors.toMap(row -> row.get("orgId"),
						row -> new BigDecimal(row.get("docCount"))));
	}

	/**
	 * Base SELECT with the same filters as the count query, narrowed to one org_id and left
	 * unsorted.
	 */
	protected String getLoadDigitalDocDeliveriesToBeReceivedSQL() {
		return generateDocDeliverySQL() +
				"WHERE d.company_key = :companyKey\n" +
				"AND d.delivery_type = 'I'\n" +
				"AND d.org_id = :orgId\n" +
				"AND d.document_id IS NOT NULL AND d.document_id <> ''\n" +
				"AND d.state = '11'\n";
	}

	@Override
	public List<DocDelivery> loadDocDeliveriesToBeReceived(int companyKey, String orgId) {
		String sql = getLoadDigitalDocDeliveriesToBeReceivedSQL();
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgId", orgId);
		List<DocDelivery> docDeliveryList = Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.query(sql, params, BeanPropertyRowMapper
						.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveryList);
		return docDeliveryList;
	}

	@Override
	public List<DocDelivery> loadDocDeliveriesBySerialNumber(int companyKey, int projObjKey, String deliveryType,
			String serialNumber) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey\n");
		_sql.append("    AND d.proj_obj_key = :projKey\n");
		_sql.append("    AND d.serial_number = :serialNumber \n");
		_sql.append("    AND d.delivery_type = :deliveryType \n");
		_sql.append("    AND d.is_abandoned_flag = 'N'     \n");
		_sql.append(generateInboundDocDeliverySortSQL());
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projKey", projObjKey)
						.addValue("serialNumber", serialNumber)
						.addValue("deliveryType", deliveryType),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	@Override
	public List<DocDelivery> loadDocDeliveriesByIssuingId(int companyKey, int projObjKey, String deliveryType,
			String issuingId, int projCompanyId, boolean hasDocExchange) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey\n");
		_sql.append("    AND d.issuing_id = :issuingId \n");
		_sql.append("    AND d.delivery_type = :deliveryType \n");
		_sql.append("    AND d.is_abandoned_flag = 'N'     \n");
		_sql.append("    AND d.proj_company_id = :projCompanyId \n");
		if ("O".equals(deliveryType)) {
			_sql.append(generateOutboundQueryCondition(projObjKey, false, false));
		} else {
			_sql.append(generateInboundQueryCondition(projObjKey, hasDocExchange));
		}
		// The inbound sort is applied for both types; its ORDER BY is the same as the outbound
		// one.
		_sql.append(generateInboundDocDeliverySortSQL());
		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey)
						.addValue("issuingId", issuingId)
						.addValue("deliveryType", deliveryType)
						.addValue("projCompanyId", projCompanyId),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	@Override
	public DocDelivery loadDocDelivery(int companyKey, int projObjKey, int docDeliveryKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.proj_obj_key = :projObjKey \n");
		_sql.append("    AND d.doc_delivery_key = :docDeliveryKey \n");
		DocDelivery docDelivery = getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey)
						.addValue("docDeliveryKey", docDeliveryKey),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		// Recipients are loaded for this one key instead of through the company-wide loader used
		// for lists.
		docDelivery.setRecipients(loadDocDeliveryRecipients(companyKey, docDeliveryKey));
		return docDelivery;
	}

	@Override
	public DocDelivery loadDocDelivery(int companyKey, int docDeliveryKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.doc_delivery_key = :docDeliveryKey \n");
		DocDelivery docDelivery = getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("docDeliveryKey", docDeliveryKey),
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		docDelivery.setRecipients(loadDocDeliveryRecipients(companyKey, docDeliveryKey));
		return docDelivery;
	}

	@Override
	public List<DocDelivery> loadDocDeliveryByDocDeliveryKeys(int companyKey, Set<Integer> docDeliveryKeys) {
		// Returns early because an empty set would produce "IN ()", which is not valid SQL. A null
		// set throws NullPointerException here.
		if (docDeliveryKeys.size() == 0) {
			return new ArrayList<>(0);
		}

		StringBuilder sql = new StringBuilder();
		sql.append(generateDocDeliverySQL());
		sql.append("WHERE d.company_key = :companyKey \n");
		// The keys are Integers, so the joined text contains only digits, minus signs and commas.
		// Example: {3, 8} gives "IN (3,8)" in whatever order the set iterates.
		sql.append("    AND d.doc_delivery_key IN (").append(docDeliveryKeys.stream().map(Object::toString)
			.collect(Collectors.joining(","))).append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

		List<DocDelivery> docDeliveries = getNamedParameterJdbcTemplate().query(
				sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
		generateDocDeliveriesReceptors(companyKey, docDeliveries);
		return docDeliveries;
	}

	@Override
	public List<DocDeliveryModLog> loadDocDeliveryModLogs(int companyKey, int objKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT d.company_key, \n");
		_sql.append("    d.mod_log_key, \n");
		_sql.append("    d.obj_key, \n");
		_sql.append("    d.modified_at, \n");
		_sql.append("    d.modified_by, \n");
		_sql.append("    u.user_id AS modifiedByID, \n");
		_sql.append("    u.user_name AS modifiedByName, \n");
		_sql.append("    d.reason, \n");
		_sql.append("    d.process_id, \n");
		_sql.append("    d.status_code \n");
		_sql.append("FROM  doc_delivery_mod_log d, tm_user u \n");
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.obj_key = :objKey \n");
		_sql.append("    AND u.company_key = d.company_key \n");
		_sql.append("    AND u.user_key = d.modified_by \n");
		_sql.append("ORDER BY mod_log_key DESC");
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("objKey", objKey),
				BeanPropertyRowMapper.newInstance(DocDeliveryModLog.class));
	}

	@Override
	public DocDeliveryKeySeq loadDocDeliveryKeySeq(int companyKey, int projObjKey, int year) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    sn_year, \n");
		_sql.append("    current_value_in, \n");
		_sql.append("    current_value_out \n");
		_sql.append("FROM  doc_delivery_sn \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND sn_year = :year");
		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("projObjKey", projObjKey)
						.addValue("year", year),
				BeanPropertyRowMapper.newInstance(DocDeliveryKeySeq.class));
	}

	/**
	 * Shared attachment SELECT with no WHERE. The creator join is an inner join, so attachments
	 * without a creator user are left out. The lock-holder join is FULL OUTER, which also produces
	 * user-only rows, but callers' WHERE clauses on d columns discard those. Neither user join
	 * compares company_key.
	 */
	public String generateDocDeliveryAttachmentSQL() {
		return "SELECT d.company_key,\n" +
				"d.attach_obj_key,\n" +
				"d.root_obj_key,\n" +
				"d.parent_obj_key,\n" +
				"d.created_by,\n" +
				"u1.user_id as createdByID,\n" +
				"u1.user_name as createdByName,\n" +
				"d.created_at,\n" +
				"d.last_modified_at,\n" +
				"d.file_size,\n" +
				"d.summary,\n" +
				"d.app_long_data,\n" +
				"d.app_short_data,\n" +
				"d.w_locked as isLockedFlag,\n" +
				"d.w_locked_by as lockedBy,\n" +
				"u2.user_id as lockedByID,\n" +
				"u2.user_name as lockedByName,\n" +
				"d.is_deleted_flag,\n" +
				"d.is_after_workflow\n" +
				"FROM doc_delivery_attachment d\n" +
				"JOIN tm_user u1 ON (\n" +
				"u1.user_key = d.created_by\n" +
				")\n" +
				"FULL OUTER JOIN tm_user u2 ON (\n" +
				"u2.user_key = d.w_locked_by\n" +
				")\n";
	}

	@Override
	public List<DocDeliveryAttachment> loadDocDeliveryAttachments(int companyKey, int rootObjKey, int parentObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliveryAttachmentSQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.root_obj_key = :rootObjKey \n");
		_sql.append("    AND d.parent_obj_key = :parentObjKey \n");
		_sql.append("    AND d.is_deleted_flag = 'N' \n");
		_sql.append("ORDER BY attach_obj_key DESC");
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("rootObjKey", rootObjKey)
						.addValue("parentObjKey", parentObjKey),
				BeanPropertyRowMapper.newInstance(DocDeliveryAttachment.class));
	}

	@Override
	public List<DocDeliveryAttachment> loadDocDeliveryAttachmentsWithArchived(int companyKey, int rootObjKey,
			int parentObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliveryAttachmentSQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.root_obj_key = :rootObjKey \n");
		_sql.append("    AND d.parent_obj_key = :parentObjKey \n");
		_sql.append("ORDER BY attach_obj_key DESC");
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("rootObjKey", rootObjKey)
						.addValue("parentObjKey", parentObjKey),
				BeanPropertyRowMapper.newInstance(DocDeliveryAttachment.class));
	}

	@Override
	public DocDeliveryAttachment loadDocDeliveryAttachment(int companyKey, int rootObjKey, int parentObjKey,
			int attachObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliveryAttachmentSQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		_sql.append("    AND d.root_obj_key = :rootObjKey \n");
		_sql.append("    AND d.parent_obj_key = :parentObjKey \n");
		_sql.append("    AND d.attach_obj_key = :attachObjKey");
		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
						.addValue("rootObjKey", rootObjKey)
						.addValue("parentObjKey", parentObjKey)
						.addValue("attachObjKey", attachObjKey),
				BeanPropertyRowMapper.newInstance(DocDeliveryAttachment.class));
	}

	@Override
	public DocDeliveryAttachment loadDocDeliveryAttachment(int companyKey, int attachObjKey) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateDocDeliveryAttachmentSQL());
		sql.append("WHERE d.company_key = :companyKey \n");
		sql.append("    AND d.attach_obj_key = :attachObjKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("attachObjKey", attachObjKey);
		return getNamedParameterJdbcTemplate().queryForObject(
				sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(DocDeliveryAttachment.class));
	}

	// Create document delivery
	@Override
	public void createDocDelivery(int companyKey, int projObjKey, int docDeliveryKey, int relatedProjObjKey,
			String type, int createdBy, String serialNumber, String speed, String classification,
			String subject, String description, String issuedToNames, String issuedCcNames,
			String authorizedTo, String contactPerson, String contactPhone, String contactFax,
			String contactEmail, String state, String issuedBy, String issuedByOrg, int issuedAt,
			String orgInCharge, String delivery, String issuingID, String recipient,
			String receivingID, String replyingID, String oriIssuingID, int dueTo, String note,
			String knowledgeObjKeys, String isAbandonedFlag, String attachments, String issuer,
			String signature, String refUnit, String coUnit, String canBeAccessedByOrgStaffsFlag,
			String userGroupAccessList, String orgAccessList,
			String issuerAddress, String recipientPostcode, String recipientAddress,
			String departmentTitleExt, String docSummary, String hasAttachmentInOriCopy,
			String hasAttachmentInCopy, int docType, int docTypeCode, int projCompanyId,
			String orgId, String documentId, String docWordAutoGen, String docCodeAutoGen,
			String progenitorStatus, String recipientOrgName, int receivedAt) {
		
		// Inserts one delivery row. sent_count always starts at 0. created_at, last_modified_at,
		// wait_until, tag and the process and state instance keys are not in the column list, so
		// they take the table's defaults.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery(company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    doc_delivery_key, \n");
		_sql.append("    related_proj_obj_key, \n");
		_sql.append("    delivery_type, \n");
		_sql.append("    created_by, \n");
		_sql.append("    serial_number, \n");
		_sql.append("    speed, \n");
		_sql.append("    classification, \n");
		_sql.append("    subject, \n");
		_sql.append("    description, \n");
		_sql.append("    issued_to_names, \n");
		_sql.append("    issued_cc_names, \n");
		_sql.append("    authorized_to, \n");
		_sql.append("    contact_person, \n");
		_sql.append("    contact_phone, \n");
		_sql.append("    contact_fax, \n");
		_sql.append("    contact_email, \n");
		_sql.append("    state, \n");
		_sql.append("    issued_by, \n");
		_sql.append("    issued_by_org, \n");
		_sql.append("    issued_at, \n");
		_sql.append("    in_charge_org, \n");
		_sql.append("    delivery, \n");
		_sql.append("    issuing_id, \n");
		_sql.append("    recipient, \n");
		_sql.append("    receiving_id, \n");
		_sql.append("    replying_id, \n");
		_sql.append("    ori_issuing_id, \n");
		_sql.append("    due_to, \n");
		_sql.append("    note, \n");
		_sql.append("    knowledge_obj_keys, \n");
		_sql.append("    is_abandoned_flag, \n");
		_sql.append("    attachments, \n");
		_sql.append("    issuer, \n");
		_sql.append("    signature, \n");
		_sql.append("    doc_summary, \n");
		_sql.append("    ref_unit, \n");
		_sql.append("    co_unit, \n");
		_sql.append("    accessed_by_org_staffs_flag, \n");
		_sql.append("    user_group_access_list, \n");
		_sql.append("    org_access_list, \n");
		_sql.append("    issuer_address, \n");
		_sql.append("    recipient_postcode, \n");
		_sql.append("    recipient_address, \n");
		_sql.append("    department_title_ext, \n");
		_sql.append("    has_attachment_in_ori_copy, \n");
		_sql.append("    has_attachment_in_copy, \n");
		_sql.append("    doc_type, \n");
		_sql.append("    doc_type_code, \n");
		_sql.append("    proj_company_id, \n");
		_sql.append("    org_id, \n");
		_sql.append("    document_id, \n");
		_sql.append("    doc_word_auto_gen, \n");
		_sql.append("    doc_code_auto_gen, \n");
		_sql.append("    sent_count, \n");
		_sql.append("    progenitor_status, \n");
		_sql.append("    recipient_org_name, \n");
		_sql.append("    received_at \n");
		_sql.append("    ) \n");
		// The VALUES placeholders must follow the column list one for one. doc_summary sits after
		// signature in both lists, so a column added to one list must go at the same position in
		// the other.
		_sql.append("VALUES(:companyKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :docDeliveryKey, \n");
		_sql.append("    :relatedProjObjKey, \n");
		_sql.append("    :type, \n");
		_sql.append("    :createdBy, \n");
		_sql.append("    :serialNumber, \n");
		_sql.append("    :speed, \n");
		_sql.append("    :classification, \n");
		_sql.append("    :subject, \n");
		_sql.append("    :description, \n");
		_sql.append("    :issuedToNames, \n");
		_sql.append("    :issuedCcNames, \n");
		_sql.append("    :authorizedTo, \n");
		_sql.append("    :contactPerson, \n");
		_sql.append("    :contactPhone, \n");
		_sql.append("    :contactFax, \n");
		_sql.append("    :contactEmail, \n");
		_sql.append("    :state, \n");
		_sql.append("    :issuedBy, \n");
		_sql.append("    :issuedByOrg, \n");
		_sql.append("    :issuedAt, \n");
		_sql.append("    :orgInCharge, \n");
		_sql.append("    :delivery, \n");
		_sql.append("    :issuingID, \n");
		_sql.append("    :recipient, \n");
		_sql.append("    :receivingID, \n");
		_sql.append("    :replyingID, \n");
		_sql.append("    :oriIssuingID, \n");
		_sql.append("    :dueTo, \n");
		_sql.append("    :note, \n");
		_sql.append("    :knowledgeObjKeys, \n");
		_sql.append("    :isAbandonedFlag, \n");
		_sql.append("    :attachments, \n");
		_sql.append("    :issuer, \n");
		_sql.append("    :signature, \n");
		_sql.append("    :docSummary, \n");
		_sql.append("    :refUnit, \n");
		_sql.append("    :coUnit, \n");
		_sql.append("    :canBeAccessedByOrgStaffsFlag, \n");
		_sql.append("    :userGroupAccessList, \n");
		_sql.append("    :orgAccessList, \n");
		_sql.append("    :issuerAddress, \n");
		_sql.append("    :recipientPostcode, \n");
		_sql.append("    :recipientAddress, \n");
		_sql.append("    :departmentTitleExt, \n");
		_sql.append("    :hasAttachmentInOriCopy, \n");
		_sql.append("    :hasAttachmentInCopy, \n");
		_sql.append("    :docType, \n");
		_sql.append("    :docTypeCode, \n");
		_sql.append("    :projCompanyId, \n");
		_sql.append("    :orgId, \n");
		_sql.append("    :documentId, \n");
		_sql.append("    :docWordAutoGen, \n");
		_sql.append("    :docCodeAutoGen, \n");
		_sql.append("    :sentCount, \n");
		_sql.append("    :progenitorStatus, \n");
		_sql.append("    :recipientOrgName, \n");
		_sql.append("    :receivedAt \n");
		_sql.append(") \n");
		
		// The order of these addValue calls does not matter, because values are matched by name.
		// sentCount is the fixed 0 rather than a parameter of the method.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("relatedProjObjKey", relatedProjObjKey)
				.addValue("type", type)
				.addValue("createdBy", createdBy)
				.addValue("serialNumber", serialNumber)
				.addValue("speed", speed)
				.addValue("classification", classification)
				.addValue("subject", subject)
				.addValue("description", description)
				.addValue("issuedToNames", issuedToNames)
				.addValue("issuedCcNames", issuedCcNames)
				.addValue("authorizedTo", authorizedTo)
				.addValue("contactPerson", contactPerson)
				.addValue("contactPhone", contactPhone)
				.addValue("contactFax", contactFax)
				.addValue("contactEmail", contactEmail)
				.addValue("state", state)
				.addValue("issuedBy", issuedBy)
				.addValue("issuedByOrg", issuedByOrg)
				.addValue("issuedAt", issuedAt)
				.addValue("orgInCharge", orgInCharge)
				.addValue("delivery", delivery)
				.addValue("issuingID", issuingID)
				.addValue("recipient", recipient)
				.addValue("receivingID", receivingID)
				.addValue("replyingID", replyingID)
				.addValue("oriIssuingID", oriIssuingID)
				.addValue("dueTo", dueTo)
				.addValue("note", note)
				.addValue("knowledgeObjKeys", knowledgeObjKeys)
				.addValue("isAbandonedFlag", isAbandonedFlag)
				.addValue("attachments", attachments)
				.addValue("issuer", issuer)
				.addValue("signature", signature)
				.addValue("docSummary", docSummary)
				.addValue("refUnit", refUnit)
				.addValue("coUnit", coUnit)
				.addValue("canBeAccessedByOrgStaffsFlag", canBeAccessedByOrgStaffsFlag)
				.addValue("userGroupAccessList", userGroupAccessList)
				.addValue("orgAccessList", orgAccessList)
				.addValue("issuerAddress", issuerAddress)
				.addValue("recipientPostcode", recipientPostcode)
				.addValue("recipientAddress", recipientAddress)
				.addValue("departmentTitleExt", departmentTitleExt)
				.addValue("hasAttachmentInOriCopy", hasAttachmentInOriCopy)
				.addValue("hasAttachmentInCopy", hasAttachmentInCopy)
				.addValue("docType", docType)
				.addValue("docTypeCode", docTypeCode)
				.addValue("projCompanyId", projCompanyId)
				.addValue("orgId", orgId)
				.addValue("documentId", documentId)
				.addValue("docWordAutoGen", docWordAutoGen)
				.addValue("docCodeAutoGen", docCodeAutoGen)
				.addValue("sentCount", 0)
				.addValue("progenitorStatus", progenitorStatus)
				.addValue("recipientOrgName", recipientOrgName)
				.addValue("receivedAt", receivedAt);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	// Update document delivery
	@Override
	public void updateDocDelivery(int companyKey, int projObjKey, int docDeliveryKey, int relatedProjObjKey,
			String type, int createdBy, String serialNumber, String speed, String classification,
			String subject, String description, String issuedToNames, String issuedCcNames,
			String authorizedTo, String contactPerson, String contactPhone, String contactFax,
			String contactEmail, String state, String issuedBy, String issuedByOrg, int issuedAt,
			String orgInCharge, String delivery, String issuingID, String recipient,
			String receivingID, String replyingID, String oriIssuingID, int receivedAtByRecipient,
			int dueTo, String note, String knowledgeObjKeys, String isAbandonedFlag,
			String attachments, String issuer, String signature, String refUnit, String coUnit,
			String canBeAccessedByOrgStaffsFlag, String userGroupAccessList, String orgAccessList,
			String issuerAddress, String recipientPostcode, String recipientAddress,
			String departmentTitleExt, String docSummary, String hasAttachmentInOriCopy,
			String hasAttachmentInCopy, int docType, int docTypeCode, String orgId,
			String progenitorStatus, String recipientOrgName, int receivedAt) {
		
		// Overwrites the editable columns of one delivery found by company, project and key, and
		// stamps last_modified_at with the JVM clock. delivery_type, created_by, serial_number,
		// proj_company_id and document_id are not in the SET list and keep their stored values.
		// When no row matches, nothing changes and no error is raised.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    related_proj_obj_key = :relatedProjObjKey, \n");
		_sql.append("    last_modified_at = :lastModifiedAt, \n");
		_sql.append("    speed = :speed, \n");
		_sql.append("    classification = :classification, \n");
		_sql.append("    subject = :subject, \n");
		_sql.append("    description = :description, \n");
		_sql.append("    issued_to_names = :issuedToNames, \n");
		_sql.append("    issued_cc_names = :issuedCcNames, \n");
		_sql.append("    authorized_to = :authorizedTo, \n");
		_sql.append("    contact_person = :contactPerson, \n");
		_sql.append("    contact_phone = :contactPhone, \n");
		_sql.append("    contact_fax = :contactFax, \n");
		_sql.append("    contact_email = :contactEmail, \n");
		_sql.append("    state = :state, \n");
		_sql.append("    issued_by = :issuedBy, \n");
		_sql.append("    issued_by_org = :issuedByOrg, \n");
		_sql.append("    issued_at = :issuedAt, \n");
		_sql.append("    in_charge_org = :orgInCharge, \n");
		_sql.append("    delivery = :delivery, \n");
		_sql.append("    issuing_id = :issuingID, \n");
		_sql.append("    recipient = :recipient, \n");
		_sql.append("    receiving_id = :receivingID, \n");
		_sql.append("    replying_id = :replyingID, \n");
		_sql.append("    ori_issuing_id = :oriIssuingID, \n");
		_sql.append("    received_at_by_recipient = :receivedAtByRecipient, \n");
		_sql.append("    due_to = :dueTo, \n");
		_sql.append("    note = :note, \n");
		_sql.append("    knowledge_obj_keys = :knowledgeObjKeys, \n");
		_sql.append("    is_abandoned_flag = :isAbandonedFlag, \n");
		_sql.append("    attachments = :attachments, \n");
		_sql.append("    issuer = :issuer, \n");
		_sql.append("    signature = :signature, \n");
		_sql.append("    doc_summary = :docSummary, \n");
		_sql.append("    ref_unit = :refUnit, \n");
		_sql.append("    co_unit = :coUnit, \n");
		_sql.append("    accessed_by_org_staffs_flag = :canBeAccessedByOrgStaffsFlag, \n");
		_sql.append("    user_group_access_list = :userGroupAccessList, \n");
		_sql.append("    org_access_list = :orgAccessList, \n");
		_sql.append("    issuer_address = :issuerAddress, \n");
		_sql.append("    recipient_postcode = :recipientPostcode, \n");
		_sql.append("    recipient_address = :recipientAddress, \n");
		_sql.append("    department_title_ext = :departmentTitleExt, \n");
		_sql.append("    has_attachment_in_ori_copy = :hasAttachmentInOriCopy, \n");
		_sql.append("    has_attachment_in_copy = :hasAttachmentInCopy, \n");
		_sql.append("    doc_type = :docType, \n");
		_sql.append("    doc_type_code = :docTypeCode, \n");
		_sql.append("    org_id = :orgId, \n");
		_sql.append("    progenitor_status = :progenitorStatus, \n");
		_sql.append("    recipient_org_name = :recipientOrgName, \n");
		_sql.append("    received_at = :receivedAt \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		// type, createdBy and serialNumber are bound here but appear nowhere in the UPDATE text.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("relatedProjObjKey", relatedProjObjKey)
				.addValue("type", type)
				.addValue("createdBy", createdBy)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("serialNumber", serialNumber)
				.addValue("speed", speed)
				.addValue("classification", classification)
				.addValue("subject", subject)
				.addValue("description", description)
				.addValue("issuedToNames", issuedToNames)
				.addValue("issuedCcNames", issuedCcNames)
				.addValue("authorizedTo", authorizedTo)
				.addValue("contactPerson", contactPerson)
				.addValue("contactPhone", contactPhone)
				.addValue("contactFax", contactFax)
				.addValue("contactEmail", contactEmail)
				.addValue("state", state)
				.addValue("issuedBy", issuedBy)
				.addValue("issuedByOrg", issuedByOrg)
				.addValue("issuedAt", issuedAt)
				.addValue("orgInCharge", orgInCharge)
				.addValue("delivery", delivery)
				.addValue("issuingID", issuingID)
				.addValue("recipient", recipient)
				.addValue("receivingID", receivingID)
				.addValue("replyingID", replyingID)
				.addValue("oriIssuingID", oriIssuingID)
				.addValue("receivedAtByRecipient", receivedAtByRecipient)
				.addValue("dueTo", dueTo)
				.addValue("note", note)
				.addValue("knowledgeObjKeys", knowledgeObjKeys)
				.addValue("isAbandonedFlag", isAbandonedFlag)
				.addValue("attachments", attachments)
				.addValue("issuer", issuer)
				.addValue("signature", signature)
				.addValue("docSummary", docSummary)
				.addValue("refUnit", refUnit)
				.addValue("coUnit", coUnit)
				.addValue("canBeAccessedByOrgStaffsFlag", canBeAccessedByOrgStaffsFlag)
				.addValue("userGroupAccessList", userGroupAccessList)
				.addValue("orgAccessList", orgAccessList)
				.addValue("issuerAddress", issuerAddress)
				.addValue("recipientPostcode", recipientPostcode)
				.addValue("recipientAddress", recipientAddress)
				.addValue("departmentTitleExt", departmentTitleExt)
				.addValue("hasAttachmentInOriCopy", hasAttachmentInOriCopy)
				.addValue("hasAttachmentInCopy", hasAttachmentInCopy)
				.addValue("docType", docType)
				.addValue("docTypeCode", docTypeCode)
				.addValue("orgId", orgId)
				.addValue("progenitorStatus", progenitorStatus)
				.addValue("recipientOrgName", recipientOrgName)
				.addValue("receivedAt", receivedAt);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateDocDeliveryInWithoutOrgId(int companyKey, int projObjKey, int docDeliveryKey,
			int relatedProjObjKey, String type, int createdBy, String serialNumber,
			String speed, 	String classification, String subject, String description,
			String issuedToNames, String issuedCcNames, String authorizedTo, String contactPerson,
			String contactPhone, String contactFax, String contactEmail, String state, String issuedBy,
			String issuedByOrg, int issuedAt, String orgInCharge, String delivery, String issuingID,
			String recipient, String receivingID, String replyingID, String oriIssuingID,
			int receivedAtByRecipient, int dueTo, String note, String knowledgeObjKeys,
			String isAbandonedFlag, String attachments, String issuer, String signature,
			String refUnit, String coUnit, String canBeAccessedByOrgStaffsFlag,
			String userGroupAccessList, String orgAccessList, String issuerAddress,
			String recipientPostcode, String recipientAddress, String departmentTitleExt,
			String docSummary, String hasAttachmentInOriCopy, String hasAttachmentInCopy,
			int docType, int docTypeCode, String progenitorStatus, int receivedAt) {
		
		// Same update as updateDocDelivery except that org_id, recipient_org_name and
		// progenitor_status are not written and keep their stored values.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    related_proj_obj_key = :relatedProjObjKey, \n");
		_sql.append("    last_modified_at = :lastModifiedAt, \n");
		_sql.append("    speed = :speed, \n");
		_sql.append("    classification = :classification, \n");
		_sql.append("    subject = :subject, \n");
		_sql.append("    description = :description, \n");
		_sql.append("    issued_to_names = :issuedToNames, \n");
		_sql.append("    issued_cc_names = :issuedCcNames, \n");
		_sql.append("    authorized_to = :authorizedTo, \n");
		_sql.append("    contact_person = :contactPerson, \n");
		_sql.append("    contact_phone = :contactPhone, \n");
		_sql.append("    contact_fax = :contactFax, \n");
		_sql.append("    contact_email = :contactEmail, \n");
		_sql.append("    state = :state, \n");
		_sql.append("    issued_by = :issuedBy, \n");
		_sql.append("    issued_by_org = :issuedByOrg, \n");
		_sql.append("    issued_at = :issuedAt, \n");
		_sql.append("    in_charge_org = :orgInCharge, \n");
		_sql.append("    delivery = :delivery, \n");
		_sql.append("    issuing_id = :issuingID, \n");
		_sql.append("    recipient = :recipient, \n");
		_sql.append("    receiving_id = :receivingID, \n");
		_sql.append("    replying_id = :replyingID, \n");
		_sql.append("    ori_issuing_id = :oriIssuingID, \n");
		_sql.append("    received_at_by_recipient = :receivedAtByRecipient, \n");
		_sql.append("    due_to = :dueTo, \n");
		_sql.append("    note = :note, \n");
		_sql.append("    knowledge_obj_keys = :knowledgeObjKeys, \n");
		_sql.append("    is_abandoned_flag = :isAbandonedFlag, \n");
		_sql.append("    attachments = :attachments, \n");
		_sql.append("    issuer = :issuer, \n");
		_sql.append("    signature = :signature, \n");
		_sql.append("    doc_summary = :docSummary, \n");
		_sql.append("    ref_unit = :refUnit, \n");
		_sql.append("    co_unit = :coUnit, \n");
		_sql.append("    accessed_by_org_staffs_flag = :canBeAccessedByOrgStaffsFlag, \n");
		_sql.append("    user_group_access_list = :userGroupAccessList, \n");
		_sql.append("    org_access_list = :orgAccessList, \n");
		_sql.append("    issuer_address = :issuerAddress, \n");
		_sql.append("    recipient_postcode = :recipientPostcode, \n");
		_sql.append("    recipient_address = :recipientAddress, \n");
		_sql.append("    department_title_ext = :departmentTitleExt, \n");
		_sql.append("    has_attachment_in_ori_copy = :hasAttachmentInOriCopy, \n");
		_sql.append("    has_attachment_in_copy = :hasAttachmentInCopy, \n");
		_sql.append("    doc_type = :docType, \n");
		_sql.append("    doc_type_code = :docTypeCode, \n");
		_sql.append("    received_at = :receivedAt \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		// The lastModifiedAt value is taken from the JVM clock when the parameters are built, just
		// before the update runs.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("relatedProjObjKey", relatedProjObjKey)
				.addValue("type", type)
				.addValue("createdBy", createdBy)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("serialNumber", serialNumber)
				.addValue("speed", speed)
				.addValue("classification", classification)
				.addValue("subject", subject)
				.addValue("description", description)
				.addValue("issuedToNames", issuedToNames)
				.addValue("issuedCcNames", issuedCcNames)
				.addValue("authorizedTo", authorizedTo)
				.addValue("contactPerson", contactPerson)
				.addValue("contactPhone", contactPhone)
				.addValue("contactFax", contactFax)
				.addValue("contactEmail", contactEmail)
				.addValue("state", state)
				.addValue("issuedBy", issuedBy)
				.addValue("issuedByOrg", issuedByOrg)
				.addValue("issuedAt", issuedAt)
				.addValue("orgInCharge", orgInCharge)
				.addValue("delivery", delivery)
				.addValue("issuingID", issuingID)
				.addValue("recipient", recipient)
				.addValue("receivingID", receivingID)
				.addValue("replyingID", replyingID)
				.addValue("oriIssuingID", oriIssuingID)
				.addValue("receivedAtByRecipient", receivedAtByRecipient)
				.addValue("dueTo", dueTo)
				.addValue("note", note)
				.addValue("knowledgeObjKeys", knowledgeObjKeys)
				.addValue("isAbandonedFlag", isAbandonedFlag)
				.addValue("attachments", attachments)
				.addValue("issuer", issuer)
				.addValue("signature", signature)
				.addValue("docSummary", docSummary)
				.addValue("refUnit", refUnit)
				.addValue("coUnit", coUnit)
				.addValue("canBeAccessedByOrgStaffsFlag", canBeAccessedByOrgStaffsFlag)
				.addValue("userGroupAccessList", userGroupAccessList)
				.addValue("orgAccessList", orgAccessList)
				.addValue("issuerAddress", issuerAddress)
				.addValue("recipientPostcode", recipientPostcode)
				.addValue("recipientAddress", recipientAddress)
				.addValue("departmentTitleExt", departmentTitleExt)
				.addValue("hasAttachmentInOriCopy", hasAttachmentInOriCopy)
				.addValue("hasAttachmentInCopy", hasAttachmentInCopy)
				.addValue("docType", docType)
				.addValue("docTypeCode", docTypeCode)
				.addValue("receivedAt", receivedAt);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateDocDeliveryAttachmentsField(int companyKey, int projObjKey, int docDeliveryKey, String attachments) {
		// Replaces only the attachments text of one delivery and refreshes last_modified_at. Like
		// the full updates, it matches the project as well, so a wrong projObjKey changes nothing.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    attachments = :attachments, \n");
		_sql.append("    last_modified_at = :lastModifiedAt \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("projObjKey", projObjKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("attachments", attachments);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	@Override
	public int updateDocDeliveryReceivedAtByRecipient(int companyKey, int docDeliveryKey,
			int receivedAtByRecipient) {
		// Sets received_at_by_recipient by company and key without touching last_modified_at.
		// Returns the number of rows changed, 0 when the key is absent.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery SET \n");
		sql.append("  received_at_by_recipient = :receivedAtByRecipient \n");
		sql.append("WHERE company_key = :companyKey \n");
		sql.append("  AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("receivedAtByRecipient", receivedAtByRecipient);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public void createDocDeliveryModLog(int companyKey, int modLogKey, int objKey, int modifiedBy, String reason) {
		// The log time comes from the database's now(). The overload below takes the time from the
		// caller, and createDigitalRecordModLog uses the JVM clock, so rows written through
		// different paths can reflect different clocks.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery_mod_log (\n");
		_sql.append("    company_key, \n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason \n");
		_sql.append(") VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :modLogKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    now(), \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("modLogKey", modLogKey)
				.addValue("objKey", objKey)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void createDocDeliveryModLog(int companyKey, int modLogKey, int objKey, Timestamp time,
			int modifiedBy, String reason) {
		
		// Same insert with a caller-supplied modified_at, for example to record a time that has
		// already passed.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery_mod_log (\n");
		_sql.append("    company_key, \n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason \n");
		_sql.append(") VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :modLogKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    :time, \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("modLogKey", modLogKey)
				.addValue("objKey", objKey)
				.addValue("time", time)
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void createDigitalRecordModLog(int companyKey, int modLogKey, int objKey, int modifiedBy, String reason, String processId, String statusCode) {
		
		// Also records process_id and status_code, which loadDocDeliveryModLogs reads back.
		// modified_at is the JVM time at the moment of the call.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery_mod_log (\n");
		_sql.append("    company_key, \n");
		_sql.append("    mod_log_key, \n");
		_sql.append("    obj_key, \n");
		_sql.append("    modified_at, \n");
		_sql.append("    modified_by, \n");
		_sql.append("    reason, \n");
		_sql.append("    process_id, \n");
		_sql.append("    status_code \n");
		_sql.append(") VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :modLogKey, \n");
		_sql.append("    :objKey, \n");
		_sql.append("    :modifiedAt, \n");
		_sql.append("    :modifiedBy, \n");
		_sql.append("    :reason, \n");
		_sql.append("    :processId, \n");
		_sql.append("    :statusCode \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("modLogKey", modLogKey)
				.addValue("objKey", objKey)
				.addValue("modifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("modifiedBy", modifiedBy)
				.addValue("reason", reason)
				.addValue("processId", processId)
				.addValue("statusCode", statusCode);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void createDocDeliveryAttachment(int companyKey, int attachObjKey, int rootObjKey, int parentObjKey,
			int createdBy, int fileSize, String appLongData, String appShortData) {
		// New attachment row with an empty summary and is_deleted_flag 'N'. w_locked, w_locked_by,
		// last_modified_at and is_after_workflow are left to the table's defaults.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery_attachment (\n");
		_sql.append("    company_key, \n");
		_sql.append("    attach_obj_key, \n");
		_sql.append("    root_obj_key, \n");
		_sql.append("    parent_obj_key, \n");
		_sql.append("    created_by, \n");
		_sql.append("    file_size, \n");
		_sql.append("    summary, \n");
		_sql.append("    app_long_data, \n");
		_sql.append("    app_short_data, \n");
		_sql.append("    is_deleted_flag \n");
		_sql.append(") VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :attachObjKey, \n");
		_sql.append("    :rootObjKey, \n");
		_sql.append("    :parentObjKey, \n");
		_sql.append("    :createdBy, \n");
		_sql.append("    :fileSize, \n");
		_sql.append("    '', \n");
		_sql.append("    :appLongData, \n");
		_sql.append("    :appShortData, \n");
		_sql.append("    'N' \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("attachObjKey", attachObjKey)
				.addValue("rootObjKey", rootObjKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("createdBy", createdBy)
				.addValue("fileSize", fileSize)
				.addValue("appLongData", appLongData)
				.addValue("appShortData", appShortData);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateDocDeliveryAttachment(int companyKey, int attachObjKey, int rootObjKey, int parentObjKey,
			int createdBy, int fileSize, String summary, String appLongData, String appShortData,
			String isDeletedFlag) {
		// Rewrites one attachment. The WHERE includes created_by, so only the creator's row is
		// updated; another user's call changes nothing and no error is raised. parent_obj_key is
		// in SET, so this can move the attachment to another parent under the same root.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_attachment SET \n");
		_sql.append("    last_modified_at = :lastModifiedAt, \n");
		_sql.append("    parent_obj_key = :parentObjKey, \n");
		_sql.append("    file_size = :fileSize, \n");
		_sql.append("    summary = :summary, \n");
		_sql.append("    app_long_data = :appLongData, \n");
		_sql.append("    app_short_data = :appShortData, \n");
		_sql.append("    is_deleted_flag = :isDeletedFlag \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND attach_obj_key = :attachObjKey \n");
		_sql.append("    AND root_obj_key = :rootObjKey \n");
		_sql.append("    AND created_by = :createdBy");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("attachObjKey", attachObjKey)
				.addValue("rootObjKey", rootObjKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("createdBy", createdBy)
				.addValue("fileSize", fileSize)
				.addValue("summary", summary)
				.addValue("appLongData", appLongData)
				.addValue("appShortData", appShortData)
				.addValue("isDeletedFlag", isDeletedFlag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public int setDocDeliveryAttachmentIsAfterWorkflow(int attachObjKey, boolean isAfterWorkflow) {
		// Sets the flag to 'Y' or 'N' by attach_obj_key alone, with no company filter. Returns the
		// number of rows changed.
		String sql = "UPDATE doc_delivery_attachment SET is_after_workflow = :isAfterWorkflow\n" +
				"WHERE attach_obj_key = :attachObjKey\n";
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("attachObjKey", attachObjKey)
				.addValue("isAfterWorkflow", isAfterWorkflow ? "Y" : "N");
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}

	@Override
	public int resetDocDeliveryAttachmentIsAfterWorkflow(int docDeliveryKey) {
		// Resets the flag to 'N' on every attachment whose parent is the given delivery key, in
		// any company or root.
		String sql = "UPDATE doc_delivery_attachment SET is_after_workflow = 'N'\n" +
				"WHERE parent_obj_key = :docDeliveryKey\n";
		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("docDeliveryKey", docDeliveryKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}
	
	@Override
	public String getWriteLockFlag(int attachObjKey) {
		// Returns the raw w_locked value, or null when the column is null. queryForObject throws
		// when no attachment has the key.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT w_locked \n");
		_sql.append("FROM doc_delivery_attachment \n");
		_sql.append("WHERE attach_obj_key = :attachObjKey");
		
		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				new MapSqlParameterSource("attachObjKey", attachObjKey),
				String.class);
	}

	@Override
	public void lockDocDeliveryAttachment(int companyKey, int attachObjKey, int lockedBy) {
		// Writes 'Y' and the locker's key whatever the current flag is. getWriteLockFlag is the
		// method that reads the flag.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_attachment SET \n");
		_sql.append("    w_locked = 'Y', \n");
		_sql.append("    w_locked_by = :lockedBy \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND attach_obj_key = :attachObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("attachObjKey", attachObjKey)
				.addValue("lockedBy", lockedBy);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void unlockDocDeliveryAttachment(int companyKey, int attachObjKey, int lockedBy) {
		// Clears the flag to 'N' but still writes the caller's key into w_locked_by, so that
		// column keeps the last user who touched the lock.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_attachment SET \n");
		_sql.append("    w_locked = 'N', \n");
		_sql.append("    w_locked_by = :lockedBy \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND attach_obj_key = :attachObjKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("attachObjKey", attachObjKey)
				.addValue("lockedBy", lockedBy);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void createDocDeliverySeq(int companyKey, int projObjKey, int year) {
		// Creates the counter row for a project and year. current_value_in and current_value_out
		// are not set and take the table's defaults. Running it twice for the same keys adds a
		// second row, unless a key constraint rejects it.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery_sn (company_key, \n");
		_sql.append("    proj_obj_key, \n");
		_sql.append("    sn_year) \n");
		_sql.append("VALUES (:companyKey, \n");
		_sql.append("    :projObjKey, \n");
		_sql.append("    :year \n");
		_sql.append(")");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("year", year);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void increaseDocDeliverySeqIn(int companyKey, int projObjKey, int year) {
		// The increment is one UPDATE computed in the database, so concurrent calls each add
		// exactly one. Read the new value back with loadDocDeliveryKeySeq. A missing row means
		// zero rows change and no error is raised.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_sn SET \n");
		_sql.append("    current_value_in=current_value_in + 1 \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND sn_year = :year");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("year", year);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void increaseDocDeliverySeqOut(int companyKey, int projObjKey, int year) {
		// Outbound counterpart of increaseDocDeliverySeqIn, incrementing current_value_out the
		// same way.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_sn SET \n");
		_sql.append("    current_value_out=current_value_out + 1 \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND sn_year = :year");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("projObjKey", projObjKey)
				.addValue("year", year);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/*
	 * Update document delivery reply ID
	 */
	@Override
	public void updateDocDeliveryReplyID(int companyKey, int docDeliveryKey, String replyID) {
		// Sets replying_id by company and key without refreshing last_modified_at.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    replying_id = :replyID \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("replyID", replyID);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/*
	 * Update document delivery can be accessed by organization workspace staffs flag
	 */
	@Override
	public void updateDocDeliveryAccessList(int companyKey, int projObjKey, String type, Literal extraWhere,
			String canBeAccessedByOrgStaffsFlag,
			String userGroupAccessList, String orgAccessList) {
		// Bulk update covering every delivery of one project and type, narrowed only by the
		// optional extraWhere. Each matched row gets the same flag, both access lists and a new
		// last_modified_at.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    last_modified_at = :lastModifiedAt, \n");
		_sql.append("    accessed_by_org_staffs_flag = :canBeAccessedByOrgStaffsFlag, \n");
		_sql.append("    user_group_access_list = :userGroupAccessList, \n");
		_sql.append("    org_access_list = :orgAccessList \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND proj_obj_key = :projObjKey \n");
		_sql.append("    AND delivery_type = :type \n");
		// extraWhere is copied verbatim and must start with a connector such as AND. Without it,
		// every delivery of that project and type is changed.
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere.toString());
			_sql.append("\n");
		}
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("projObjKey", projObjKey)
				.addValue("type", type)
				.addValue("canBeAccessedByOrgStaffsFlag", canBeAccessedByOrgStaffsFlag)
				.addValue("userGroupAccessList", userGroupAccessList)
				.addValue("orgAccessList", orgAccessList);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/*
	 * Update document delivery state
	 */
	@Override
	public int updateDocDeliveryState(int companyKey, int docDeliveryKey, String state) {
		// The "state <> :state" guard leaves a row alone when it already has the target state, so
		// its last_modified_at stays unchanged. Example: setting '3' on a row already in '3'
		// returns 0, the same result as a missing key.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    last_modified_at = :lastModifiedAt, \n");
		_sql.append("    state = :state \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		_sql.append("    AND state <> :state");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("state", state);
		return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public int updateDocDeliveryStateForMigration(int companyKey, int docDeliveryKey, String state) {
		// Same guarded state change, but last_modified_at is not touched, so the modification
		// order shown by the sorted readers is kept.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET state = :state \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		_sql.append("    AND state <> :state");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("state", state);
		return getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateDocDeliveryStateAndIssuedAt(int companyKey, int docDeliveryKey, String state, int issuedAt) {
		// Sets state and issued_at and refreshes last_modified_at. There is no guard on the
		// current state, and no row count is returned.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery SET \n");
		sql.append("    last_modified_at = :lastModifiedAt, \n");
		sql.append("    state = :state, \n");
		sql.append("    issued_at = :issuedAt \n");
		sql.append("WHERE company_key = :companyKey \n");
		sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("state", state)
				.addValue("issuedAt", issuedAt);
		getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	@Override
	public int updateDocDeliveryProjObjKey(int companyKey, int docDeliveryKey, int projObjKey) {
		// Moves a delivery to another project. Its attachments keep their old root_obj_key until
		// moveDocDeliveryAttachments runs, and until then the attachment_number subquery, which
		// matches on the project key, counts 0 for them.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery SET \n");
		sql.append("    last_modified_at = :lastModifiedAt, \n");
		sql.append("    proj_obj_key = :projObjKey \n");
		sql.append("WHERE company_key = :companyKey \n");
		sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("projObjKey", projObjKey);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	@Override
	public int assignDocDelivery(int companyKey, int docDeliveryKey, int projObjKey, int projCompanyId) {
		// Sets both proj_obj_key and related_proj_obj_key to the same project. With projCompanyId
		// 0 and a positive key, the row then matches the related-equals-own branch of
		// generateInboundQueryCondition.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery SET \n");
		sql.append("    last_modified_at = :lastModifiedAt, \n");
		sql.append("    proj_obj_key = :projObjKey, \n");
		sql.append("    related_proj_obj_key = :projObjKey, \n");
		sql.append("    proj_company_id = :projCompanyId \n");
		sql.append("WHERE company_key = :companyKey \n");
		sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("projObjKey", projObjKey)
				.addValue("projCompanyId", projCompanyId);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	@Override
	public int moveDocDeliveryAttachments(int companyKey, int docDeliveryKey, int projObjKey) {
		// Re-roots every attachment of a delivery, by parent key and company, to the given
		// project. This keeps them visible to the attachment queries and the count subquery that
		// match on root_obj_key.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery_attachment SET \n");
		sql.append("    last_modified_at = :lastModifiedAt, \n");
		sql.append("    root_obj_key = :projObjKey \n");
		sql.append("WHERE company_key = :companyKey \n");
		sql.append("    AND parent_obj_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("projObjKey", projObjKey);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public List<DigitalRecordProcess> loadDigitalRecordProcess(int companyKey) {
		// Reads all recipient rows of a company and filters them in memory: process id present,
		// status code not one of two excluded codes, and modifiedAt present and no older than the
		// keep window.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT doc_delivery_key, recipient_name, process_id, status_code, send_at \n");
		sql.append("FROM doc_delivery_recipient \n");
		sql.append("WHERE company_key=:companyKey");
		// Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000. The int product
		// 1,209,600 is multiplied by the long 1000L.
		long MAX_KEEP_TIME = 14 * 24 * 60 * 60 * 1000L;
		// Taken once before the query, so every row is measured against the same instant. Example:
		// a row modified 15 days earlier is 1,296,000,000 ms old, which is over the limit, so it
		// is dropped.
		long currentTime = System.currentTimeMillis();

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(
				sql.toString(),
				params,
				new DigitalRecordProcessRowMapper()).stream()
				.filter(p -> p.getProcessId() != null)
				.filter(p -> !"0x13".equals(p.getStatusCode()))
				.filter(p -> !"0x93".equals(p.getStatusCode()))
				.filter(p -> p.getModifiedAt() != null)
				.filter(p -> (currentTime - p.getModifiedAt().getTime()) <= MAX_KEEP_TIME)
				.collect(Collectors.toList());
	}

    @Override
    public int createDocDeliveryDocumentId(int companyKey,
                                           int docDeliveryKey,
                                           String documentId) {
	    // Stores a document id in a separate table whose column is literally named documentId.
	    // Returns the number of rows inserted.
	    StringBuilder sql = new StringBuilder();
	    sql.append("INSERT INTO doc_delivery_document_id(doc_delivery_key, company_key, documentId) \n");
	    sql.append("VALUES (:docDeliveryKey, :companyKey, :documentId)");
	    SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("docDeliveryKey", docDeliveryKey)
                .addValue("documentId", documentId);
	    return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public String getDocDeliveryDocumentId(int companyKey,
                                           int docDeliveryKey) {
	    // Reads that stored id back. queryForObject throws when no row exists, and also when
	    // several rows share the key pair.
	    StringBuilder sql = new StringBuilder();
	    sql.append("SELECT documentId FROM doc_delivery_document_id ddd \n");
	    sql.append("WHERE ddd.doc_delivery_key = :docDeliveryKey \n");
	    sql.append("    AND ddd.company_key = :companyKey");
	    SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("docDeliveryKey", docDeliveryKey);
	    return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, String.class);
    }

    @Override
    public int countOtherDocDeliveryWithIssuingId(int companyKey, int docDeliveryKey, String deliveryType,
			String issuingId) {
		// Counts deliveries of the same type in the company that carry this issuing id, excluding
		// the delivery itself and abandoned ones. Example: only the delivery's own row holds the
		// id, so the result is 0.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(doc_delivery_key) \n");
		sql.append("FROM doc_delivery d \n");
		sql.append("WHERE d.company_key = :companyKey \n");
		sql.append("    AND d.issuing_id = :issuingId \n");
		sql.append("    AND d.delivery_type = :deliveryType \n");
		sql.append("    AND d.doc_delivery_key <> :docDeliveryKey \n");
		sql.append("    AND d.is_abandoned_flag <> 'Y' \n");
		SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issuingId", issuingId)
                .addValue("deliveryType", deliveryType)
                .addValue("docDeliveryKey", docDeliveryKey);
		// COUNT never returns null, so unboxing the Integer to int cannot fail.
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
	}

    @Override
    public int countOtherDocDeliveryWithIssuingIdAndProjCompanyId(int companyKey, int projObjKey, int projCompanyId,
			int docDeliveryKey, String deliveryType, String issuingId) {
		// Same count limited to one project and one project company.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(doc_delivery_key) \n");
		sql.append("FROM doc_delivery d \n");
		sql.append("WHERE d.company_key = :companyKey \n");
		sql.append("    AND d.issuing_id = :issuingId \n");
		sql.append("    AND d.proj_obj_key = :projObjKey \n");
		sql.append("    AND d.proj_company_id = :projCompanyId \n");
		sql.append("    AND d.delivery_type = :deliveryType \n");
		sql.append("    AND d.doc_delivery_key <> :docDeliveryKey \n");
		sql.append("    AND d.is_abandoned_flag <> 'Y' \n");
		SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("projCompanyId", projCompanyId)
                .addValue("issuingId", issuingId)
                .addValue("deliveryType", deliveryType)
                .addValue("docDeliveryKey", docDeliveryKey);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
	}

    @Override
    public int countOtherDocDeliveryWithIssuingId(int companyKey, int projObjKey, int docDeliveryKey, String deliveryType,
			String issuingId) {
		// Same count limited to one project but across all project companies.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT count(doc_delivery_key) \n");
		sql.append("FROM doc_delivery d \n");
		sql.append("WHERE d.company_key = :companyKey \n");
		sql.append("    AND d.proj_obj_key = :projObjKey \n");
		sql.append("    AND d.issuing_id = :issuingId \n");
		sql.append("    AND d.doc_delivery_key <> :docDeliveryKey \n");
		sql.append("    AND d.delivery_type = :deliveryType \n");
		sql.append("    AND d.is_abandoned_flag <> 'Y' \n");
		SqlParameterSource params = new MapSqlParameterSource()
                 .addValue("companyKey", companyKey)
                 .addValue("projObjKey", projObjKey)
                 .addValue("issuingId", issuingId)
                 .addValue("docDeliveryKey", docDeliveryKey)
                 .addValue("deliveryType", deliveryType);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
	}

	@Override
	public Set<String> getIssuingIds(int companyKey, int projObjKey, String deliveryType, int projCompanyId) {
		// Collects the issuing ids of non-abandoned deliveries for one project, type and project
		// company. The HashSet removes duplicates, and null ids collapse into a single null
		// element.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT d.issuing_id \n");
		sql.append("FROM doc_delivery d \n");
		sql.append("WHERE d.company_key = :companyKey \n");
		sql.append("    AND d.proj_obj_key = :projObjKey \n");
		sql.append("    AND d.delivery_type = :deliveryType \n");
		sql.append("    AND d.is_abandoned_flag <> 'Y' \n");
		sql.append("    AND d.proj_company_id = :projCompanyId \n");
		SqlParameterSource params = new MapSqlParameterSource()
                 .addValue("companyKey", companyKey)
				 .addValue("projObjKey", projObjKey)
                 .addValue("deliveryType", deliveryType)
                 .addValue("projCompanyId", projCompanyId);
		return new HashSet<>(getNamedParameterJdbcTemplate().queryForList(sql.toString(), params, String.class));
	}

	@Override
	public int getDocDeliveryByCompanyKeyAndStateInDays(String deliveryType, int companyKey,
			Timestamp afterDay, String state, Boolean hasDocExchange) {
		// Counts non-abandoned deliveries in one state since a cut-off. For "O" the cut-off is
		// compared with last_modified_at as a Timestamp. For "I" it is compared with received_at
		// as an eight-digit yyyyMMdd integer. deliveryType must be non-null and either "O" or "I",
		// otherwise :afterDay is never bound. hasDocExchange must be non-null because it is
		// unboxed.
		StringBuilder sql = new StringBuilder();
		MapSqlParameterSource params = new MapSqlParameterSource();
		sql.append("SELECT count(doc_delivery_key) FROM doc_delivery d \n");
		sql.append("WHERE  d.company_key = :companyKey\n");
		params.addValue("companyKey", companyKey);
		if(deliveryType.equals("O")) {
			sql.append("    AND d.last_modified_at >= :afterDay\n");
		}else {
			sql.append("    AND d.received_at >= :afterDay\n");
		}
		if (deliveryType.equals("O")) {
				params.addValue("afterDay", afterDay);
		} else if (deliveryType.equals("I")) {
				String strTmp = "";
				// SimpleDateFormat renders the Timestamp's calendar day in the JVM's default time
				// zone, and parseInt turns that text into the integer form compared with
				// received_at.
				DateFormat issuedAtFormat = new SimpleDateFormat("yyyyMMdd");
				strTmp = issuedAtFormat.format(afterDay);
				int number = Integer.parseInt(strTmp);
				params.addValue("afterDay", number);
		}
		sql.append("    AND d.delivery_type = :deliveryType\n");
		params.addValue("deliveryType", deliveryType);
		if ("O".equals(deliveryType)) {
			// The company-wide outbound fragment with projObjKey 0: rows with proj_company_id 0
			// only, shared states included.
			sql.append(generateOutboundQueryCondition(0, false, true));
		} else {
			sql.append(generateInboundQueryCondition(0, hasDocExchange));
		}

		// These two conditions follow the fragment, which starts with AND and ends its own
		// parentheses, so they combine with AND at the top level.
		sql.append("       AND d.state = :state  \n");
		sql.append("       AND d.is_abandoned_flag <> 'Y' \n");
		params.addValue("state", state);
		return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, Integer.class);
	}
	
	@Override
	public int createDocDeliveryRecipient(int companyKey, int docDeliveryKey, String orgId, String recipientName,
			String recipientPostcode, String recipientAddress,boolean isCc,boolean isEx) {
		// Adds one recipient. process_id and status_code start as empty strings and are filled
		// later by addDocDeliveryRecipientProcessId and updateDocDeliveryRecipientProcessIdStatus.
		// The two booleans are stored as 'Y' or 'N'.
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO doc_delivery_recipient(company_key, doc_delivery_key, org_id, recipient_name, recipient_postcode, recipient_address, process_id, status_code, is_cc, is_ex) \n");
		sql.append("VALUES (:companyKey, :docDeliveryKey, :orgId, :recipientName, :recipientPostcode, :recipientAddress, :processId, :statusCode, :isCc, :isEx)");
		SqlParameterSource params = new MapSqlParameterSource()
               .addValue("companyKey", companyKey)
               .addValue("docDeliveryKey", docDeliveryKey)
               .addValue("orgId", orgId)
               .addValue("recipientName", recipientName)
               .addValue("recipientPostcode", recipientPostcode)
               .addValue("recipientAddress", recipientAddress)
               .addValue("processId", "")
               .addValue("statusCode", "")
               .addValue("isCc", isCc ? "Y" : "N")
               .addValue("isEx", isEx ? "Y" : "N");
			return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	@Override
	public int removeDocDeliveryAllRecipient(int companyKey, int docDeliveryKey) {
		 // Deletes every recipient of a delivery and returns how many rows were removed, 0 when it
		 // had none.
		 StringBuilder sql = new StringBuilder();
		 sql.append("DELETE FROM doc_delivery_recipient \n");
		 sql.append("    WHERE company_key=:companyKey \n");
		 sql.append("        AND doc_delivery_key=:docDeliveryKey");
		 SqlParameterSource params = new MapSqlParameterSource()
	               .addValue("companyKey", companyKey)
	               .addValue("docDeliveryKey", docDeliveryKey);
		 return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public int addDocDeliveryRecipientProcessId(int companyKey, int docDeliveryKey, String recipientName, String processId, Timestamp sendAt) {
		// Records the process id and send time for the recipient with this name, but only on rows
		// with is_ex 'Y'. A return of 0 means no such external recipient matched.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery_recipient \n"); 
		sql.append("    SET process_id=:processId, \n");
		sql.append("        send_at=:sendAt \n");
		sql.append("    WHERE company_key=:companyKey \n");
		sql.append("        AND doc_delivery_key=:docDeliveryKey \n");
		sql.append("        AND recipient_name=:recipientName \n");
		sql.append("        AND is_ex = 'Y' \n");
		SqlParameterSource params = new MapSqlParameterSource()
	               .addValue("companyKey", companyKey)
	               .addValue("docDeliveryKey", docDeliveryKey)
	               .addValue("recipientName", recipientName)
	               .addValue("processId",processId)
	               .addValue("sendAt", sendAt);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public int updateDocDeliveryRecipientProcessIdStatus(int companyKey, int docDeliveryKey, String processId,
			String statusCode, Timestamp modifiedAt) {
		// Updates status and modified_at on every recipient of the delivery that holds this
		// process id.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery_recipient \n"); 
		sql.append("    SET status_code=:statusCode, \n");
		sql.append("        modified_at=:modifiedAt \n");
		sql.append("    WHERE company_key=:companyKey \n");
		sql.append("        AND doc_delivery_key=:docDeliveryKey \n");
		sql.append("        AND process_id=:processId");
		SqlParameterSource params = new MapSqlParameterSource()
	               .addValue("companyKey", companyKey)
	               .addValue("docDeliveryKey", docDeliveryKey)
	               .addValue("processId",processId)
	               .addValue("statusCode", statusCode)
	               .addValue("modifiedAt", modifiedAt);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}
	
	@Override
	public int updateDocDeliveryRecipientProcessIdStatus(int companyKey, int docDeliveryKey, String recipientName,String processId,
			String statusCode, Timestamp modifiedAt) {
		// Same as the overload above, further narrowed to one recipient name.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE doc_delivery_recipient \n"); 
		sql.append("    SET status_code=:statusCode, \n");
		sql.append("        modified_at=:modifiedAt \n");
		sql.append("    WHERE company_key=:companyKey \n");
		sql.append("        AND doc_delivery_key=:docDeliveryKey \n");
		sql.append("        AND recipient_name=:recipientName \n");
		sql.append("        AND process_id=:processId");
		SqlParameterSource params = new MapSqlParameterSource()
	               .addValue("companyKey", companyKey)
	               .addValue("docDeliveryKey", docDeliveryKey)
	               .addValue("recipientName", recipientName)
	               .addValue("processId",processId)
	               .addValue("statusCode", statusCode)
	               .addValue("modifiedAt", modifiedAt);
		return getNamedParameterJdbcTemplate().update(sql.toString(), params);
	}

	@Override
	public List<DocDeliveryRecipient> loadDocDeliveryRecipients(int companyKey, int docDeliveryKey) {
		// Returns the delivery's recipients in database order. The stream collect puts them in a
		// new list.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT company_key, doc_delivery_key, org_id, recipient_name, recipient_postcode, recipient_address, process_id, status_code, is_cc, is_ex, send_at, modified_at \n");
		sql.append("    FROM doc_delivery_recipient \n");
		sql.append("    WHERE company_key=:companyKey \n");
		sql.append("        AND doc_delivery_key=:docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource()
	               .addValue("companyKey", companyKey)
	               .addValue("docDeliveryKey", docDeliveryKey);
		return getNamedParameterJdbcTemplate().query(
				sql.toString(), 
				params,
				new DocDeliveryRecipientRowMapper()).
				stream().collect(Collectors.toList());
	}

	@Override
	public List<DocDeliveryRecipient> loadDocDeliveryRecipientsByCompany(int companyKey) {
		// Every recipient row of a company. generateDocDeliveriesReceptors reads this to fill
		// recipients for whole lists in one query.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT company_key, doc_delivery_key, org_id, recipient_name, recipient_postcode, recipient_address, process_id, status_code, is_cc, is_ex, send_at, modified_at \n");
		sql.append("    FROM doc_delivery_recipient \n");
		sql.append("    WHERE company_key=:companyKey");
		SqlParameterSource params = new MapSqlParameterSource()
	               .addValue("companyKey", companyKey);
		return getNamedParameterJdbcTemplate().query(
				sql.toString(), 
				params,
				new DocDeliveryRecipientRowMapper()).
				stream().collect(Collectors.toList());
	}

	/**
	 * Runs one company-wide recipient query, then filters it once for each delivery, so the work
	 * grows with deliveries × recipients. Each delivery receives a new list, which is empty when
	 * nothing matches. Example: deliveries 5 and 9 with two recipients for 5 give 5 a two-item
	 * list and 9 an empty one. The query runs even when docDeliveries is empty.
	 */
	private void generateDocDeliveriesReceptors(int companyKey, List<DocDelivery> docDeliveries) {
		List<DocDeliveryRecipient> allRecipients = loadDocDeliveryRecipientsByCompany(companyKey);

		for (DocDelivery docDelivery : docDeliveries) {
			List<DocDeliveryRecipient> recipients = allRecipients.stream()
					.filter(r -> r.getDocDeliveryKey() == docDelivery.getDocDeliveryKey())
					.collect(Collectors.toList());
			docDelivery.setRecipients(recipients);
		}
	}

	@Override
	public List<DocDeliveryUserPermission> loadDocDeliveryUserPremissionListByCompany(int companyKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, user_key, is_authorized_member \n");
		_sql.append("FROM doc_delivery_user_permission \n");
		_sql.append("WHERE company_key = :companyKey \n");
		if (extraWhere.length() > 0) {
			_sql.append(extraWhere);
		}

		List<DocDeliveryUserPermission> docDeliveriesUserPermissionList = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey),
				BeanPropertyRowMapper.newInstance(DocDeliveryUserPermission.class));

		return docDeliveriesUserPermissionList;
	}

	@Override
	public List<DocDeliveryOrgPermission> loadDocDeliveryOrgPremissionListByCompany(int companyKey, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, org_obj_key, is_authorized_member \n");
		_sql.append("FROM doc_delivery_org_permission \n");
		_sql.append("WHERE company_key = :companyKey \n");
		if (extraWhere.length() > 0) {
			_sql.append(extraWhere);
		}

		List<DocDeliveryOrgPermission> docDeliveriesOrgPermissionList = getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey),
				BeanPropertyRowMapper.newInstance(DocDeliveryOrgPermission.class));

		return docDeliveriesOrgPermissionList;
	}

	@Override
	public void updateDocDeliveryUserPremissionAuthorizedMemberListByCompany(int companyKey, List<String> userKeyList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE \n");
		_sql.append("FROM doc_delivery_user_permission \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("AND is_authorized_member = 'Y' \n");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
		
		if (userKeyList.size() > 0) {
			StringBuilder _sql2 = new StringBuilder();
			_sql2.append("INSERT INTO doc_delivery_user_permission( \n");
			_sql2.append("    company_key, \n");
			_sql2.append("    user_key, \n");
			_sql2.append("    is_authorized_member \n");
			_sql2.append("    ) VALUES (\n");
			_sql2.append("    ?, \n");
			_sql2.append("    ?, \n");
			_sql2.append("    ?\n");
			_sql2.append("    )");

			// Batch item i writes list entry i. Integer.parseInt throws NumberFormatException for
			// a non-numeric entry, which stops the batch.
			BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					int userKeyObj = Integer.parseInt(userKeyList.get(i));
					ps.setInt(1, companyKey);
					ps.setInt(2, userKeyObj);
					ps.setString(3, "Y");
				}

				@Override
				public int getBatchSize() {
					return userKeyList.size();
				}
			};

			// Uses the plain JdbcTemplate, because BatchPreparedStatementSetter fills the
			// positional ? placeholders.
			getJdbcTemplate().batchUpdate(_sql2.toString(), setter);
		}
	}

	@Override
	public void updateDocDeliveryOrgPremissionAuthorizedMemberListByCompany(int companyKey, List<String> orgKeyList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("DELETE \n");
		_sql.append("FROM doc_delivery_org_permission \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("AND is_authorized_member = 'Y' \n");

		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);

		if (orgKeyList.size() > 0) {
			StringBuilder _sql2 = new StringBuilder();
			_sql2.append("INSERT INTO doc_delivery_org_permission( \n");
			_sql2.append("    company_key, \n");
			_sql2.append("    org_obj_key, \n");
			_sql2.append("    is_authorized_member \n");
			_sql2.append("    ) VALUES (\n");
			_sql2.append("    ?, \n");
			_sql2.append("    ?, \n");
			_sql2.append("    ?\n");
			_sql2.append("    )");

			BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					// Each entry must parse as an int; it fills the second placeholder of batch
					// item i.
					int orgKeyObj = Integer.parseInt(orgKeyList.get(i));
					ps.setInt(1, companyKey);
					ps.setInt(2, orgKeyObj);
					ps.setString(3, "Y");
				}

				@Override
				public int getBatchSize() {
					return orgKeyList.size();
				}
			};
			getJdbcTemplate().batchUpdate(_sql2.toString(), setter);
		}
	}

	@Override
	public List<DocDeliveryOrgPermission> isExtDirectedOrgInDocDeliveryPremissionOrgListByCompany(
			int companyKey, List<Integer> extDirectedOrgList, String extraWhere) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, org_obj_key, is_authorized_member \n");
		_sql.append("FROM doc_delivery_org_permission \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("AND org_obj_key IN ( :extDirectedOrgList ) \n");
		if (extraWhere.length() > 0) {
			_sql.append(extraWhere);
		}
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("extDirectedOrgList", extDirectedOrgList);
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(DocDeliveryOrgPermission.class));
	}

	@Override
	public int adoptActionProcess(DocDelivery docDelivery, int processInstanceKey, int stateInstanceKey) {
		// Links a delivery to a process and state instance by key alone, with no company filter.
		// Only getDocDeliveryKey is read from the object, and the object's own fields are not
		// updated.
		String sql = "UPDATE doc_delivery SET process_instance_key = :processInstanceKey,\n" +
				"state_instance_key = :stateInstanceKey\n" +
				"WHERE doc_delivery_key = :docDeliveryKey";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("docDeliveryKey", docDelivery.getDocDeliveryKey())
				.addValue("processInstanceKey", processInstanceKey)
				.addValue("stateInstanceKey", stateInstanceKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}

	@Override
	public void changeAllDocDeliveryState(int companyKey, String state1, String state2) {
		// Bulk move of every delivery in the company from state1 to state2. It does not refresh
		// last_modified_at or return a count.
		String sql = "UPDATE doc_delivery SET state = :state2\n" +
				"WHERE company_key = :companyKey AND state = :state1";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("state1", state1)
				.addValue("state2", state2);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}

	@Override
	public void clearProcessAndStateInstance(int companyKey, String deliveryType) {
		// Sets both instance keys to 0 for a whole company and delivery type. In
		// generateDocDeliverySQL the process columns then come back null, and the issue join is
		// skipped because the key is no longer above 0.
		String sql = "UPDATE doc_delivery SET process_instance_key = 0, state_instance_key = 0\n" +
				"WHERE company_key = :companyKey AND delivery_type = :deliveryType";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("deliveryType", deliveryType);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}

	@Override
	public void clearProcessAndStateInstance(int companyKey, String deliveryType, String state) {
		// Same reset limited to deliveries in one state.
		String sql = "UPDATE doc_delivery SET process_instance_key = 0, state_instance_key = 0\n" +
				"WHERE company_key = :companyKey AND delivery_type = :deliveryType AND state = :state";
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("deliveryType", deliveryType)
				.addValue("state", state);
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
	}

	@Override
	public List<DocDelivery> findDocDeliveriesByTodos(int companyKey, List<ToDo> todoList) {
		if (todoList.isEmpty()) return new ArrayList<>();
		String processInstanceKeys = todoList.stream().map(ToDo::getProcessInstanceKey)
				.map(Object::toString).collect(Collectors.joining(","));
		// The extra newline only adds whitespace, because the base SQL already ends with one.
		String sql = generateDocDeliverySQL() + "\n" +
				"WHERE d.company_key = :companyKey AND\n" +
				"d.process_instance_key IN (" + processInstanceKeys + ")";
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
	}

	@Override
	public Optional<DocDeliveryAutoGenerateRule> loadDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, document_word_active, document_word, document_code_rule_no, rule_one_next_serial, rule_two_next_serial, rule_three_next_serial, rule_four_next_serial, rule_five_next_serial \n");
		_sql.append("FROM doc_delivery_auto_gen_rule \n");
		_sql.append("WHERE company_key = :companyKey \n");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey);
		
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(DocDeliveryAutoGenerateRule.class))
				.stream().findFirst();
	}

	@Override
	public void createDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey) {
		// Seeds a company's rule: document word inactive ('N') and empty, rule number 0, and all
		// five next-serial counters at 1.
		StringBuilder _sql = new StringBuilder();
		_sql.append("INSERT INTO doc_delivery_auto_gen_rule (\n");
		_sql.append("    company_key, \n");
		_sql.append("    document_word_active, \n");
		_sql.append("    document_word, \n");
		_sql.append("    document_code_rule_no, \n");
		_sql.append("    rule_one_next_serial, \n");
		_sql.append("    rule_two_next_serial, \n");
		_sql.append("    rule_three_next_serial, \n");
		_sql.append("    rule_four_next_serial, \n");
		_sql.append("    rule_five_next_serial \n");
		_sql.append(") VALUES (\n");
		_sql.append("    :companyKey, \n");
		_sql.append("    :documentWordActive, \n");
		_sql.append("    :documentWord, \n");
		_sql.append("    :documentCodeRuleNo, \n");
		_sql.append("    :rule1NextSerial, \n");
		_sql.append("    :rule2NextSerial, \n");
		_sql.append("    :rule3NextSerial, \n");
		_sql.append("    :rule4NextSerial, \n");
		_sql.append("    :rule5NextSerial \n");
		_sql.append(")");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("documentWordActive", "N")
				.addValue("documentWord", "")
				.addValue("documentCodeRuleNo", 0)
				.addValue("rule1NextSerial", 1)
				.addValue("rule2NextSerial", 1)
				.addValue("rule3NextSerial", 1)
				.addValue("rule4NextSerial", 1)
				.addValue("rule5NextSerial", 1);
		
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateDocDeliveryAutoGenerateRule(DocDeliveryAutoGenerateRule docDeliveryAutoGenerateRule) {
		// Writes every rule column, found by the rule's own company key. When no row matches,
		// nothing changes.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_auto_gen_rule \n");
		_sql.append("SET document_word_active = :documentWordActive, \n");
		_sql.append("document_word = :documentWord, \n");
		_sql.append("document_code_rule_no = :documentCodeRuleNo, \n");
		_sql.append("rule_one_next_serial = :ruleOneNextSerial, \n");
		_sql.append("rule_two_next_serial = :ruleTwoNextSerial, \n");
		_sql.append("rule_three_next_serial = :ruleThreeNextSerial, \n");
		_sql.append("rule_four_next_serial = :ruleFourNextSerial, \n");
		_sql.append("rule_five_next_serial = :ruleFiveNextSerial \n");
		_sql.append("WHERE company_key = :companyKey ");
		
		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("documentWordActive", docDeliveryAutoGenerateRule.getDocumentWordActive())
				.addValue("documentWord", docDeliveryAutoGenerateRule.getDocumentWord())
				.addValue("documentCodeRuleNo", docDeliveryAutoGenerateRule.getDocumentCodeRuleNo())
				.addValue("ruleOneNextSerial", docDeliveryAutoGenerateRule.getRuleOneNextSerial())
				.addValue("ruleTwoNextSerial", docDeliveryAutoGenerateRule.getRuleTwoNextSerial())
				.addValue("ruleThreeNextSerial", docDeliveryAutoGenerateRule.getRuleThreeNextSerial())
				.addValue("ruleFourNextSerial", docDeliveryAutoGenerateRule.getRuleFourNextSerial())
				.addValue("ruleFiveNextSerial", docDeliveryAutoGenerateRule.getRuleFiveNextSerial())
				.addValue("companyKey", docDeliveryAutoGenerateRule.getCompanyKey());
		
		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	@Override
	public List<DocDeliveryAutoGenerateRule> getAllDocDeliveryAutoGenerateRule() {
		// All rules, ordered by company key ascending, with no parameters to bind.
		StringBuilder _sql = new StringBuilder();
		_sql.append("SELECT company_key, document_word_active, document_word, document_code_rule_no, rule_one_next_serial, rule_two_next_serial, rule_three_next_serial, rule_four_next_serial, rule_five_next_serial \n");
		_sql.append("FROM doc_delivery_auto_gen_rule \n");
		_sql.append("ORDER BY company_key asc \n");
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource(),
				BeanPropertyRowMapper.newInstance(DocDeliveryAutoGenerateRule.class));
	}

	@Override
	public void updateAllDocDeliveryAutoGenerateRule(List<DocDeliveryAutoGenerateRule> toBeUpdatedList) {
		// Batch-writes only the five next-serial counters for each listed rule; the word settings
		// are not written. Statement i uses list element i: the five serials fill placeholders 1
		// to 5 and the company key fills 6.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery_auto_gen_rule \n");
		_sql.append("SET rule_one_next_serial = ?, \n");
		_sql.append("rule_two_next_serial = ?, \n");
		_sql.append("rule_three_next_serial = ?, \n");
		_sql.append("rule_four_next_serial = ?, \n");
		_sql.append("rule_five_next_serial = ? \n");
		_sql.append("WHERE company_key = ? ");

		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setInt(1, toBeUpdatedList.get(i).getRuleOneNextSerial());
				ps.setInt(2, toBeUpdatedList.get(i).getRuleTwoNextSerial());
				ps.setInt(3, toBeUpdatedList.get(i).getRuleThreeNextSerial());
				ps.setInt(4, toBeUpdatedList.get(i).getRuleFourNextSerial());
				ps.setInt(5, toBeUpdatedList.get(i).getRuleFiveNextSerial());
				ps.setInt(6, toBeUpdatedList.get(i).getCompanyKey());
			}

			@Override
			public int getBatchSize() {
				return toBeUpdatedList.size();
			}
		};

		getJdbcTemplate().batchUpdate(_sql.toString(), setter);
	}

	@Override
	public void updateSentCountByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, int sentCount) {
		// Stores an absolute sent_count rather than adding to it, so the caller supplies the new
		// total.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    sent_count = :sentCount \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("sentCount", sentCount)
				.addValue("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey);

		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	@Override
	public void updateWaitUntilByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, Timestamp waitUntil) {
		// Sets wait_until. Passing null binds SQL NULL and clears the value.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    wait_until = :waitUntil \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");

		SqlParameterSource params = new MapSqlParameterSource()
				.addValue("waitUntil", waitUntil)
				.addValue("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey);

		Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
	}

	@Override
	public void updateDocumentId(int companyKey, int docDeliveryKey, String documentId) {
		// Only document_id is written; last_modified_at keeps its stored value.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    document_id = :documentId \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("lastModifiedAt", new Timestamp(System.currentTimeMillis()))
				.addValue("documentId", documentId);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateTag(int companyKey, int docDeliveryKey, String tag) {
		// Replaces the tag text of one delivery without refreshing last_modified_at.
		StringBuilder _sql = new StringBuilder();
		_sql.append("UPDATE doc_delivery SET \n");
		_sql.append("    tag = :tag \n");
		_sql.append("WHERE company_key = :companyKey \n");
		_sql.append("    AND doc_delivery_key = :docDeliveryKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("docDeliveryKey", docDeliveryKey)
				.addValue("tag", tag);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public List<DocDelivery> findDocDeliveriesWithoutProjObjKey(int companyKey, Literal extraWhere) {
		// Company-wide search with no project or type filter. Any narrowing comes from extraWhere,
		// which must start with AND, and recipients are not attached to the results.
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateDocDeliverySQL());
		_sql.append("WHERE d.company_key = :companyKey \n");
		if (extraWhere != null) {
			_sql.append(" ");
			_sql.append(extraWhere);
			_sql.append("\n");
		}
		_sql.append(generateInboundDocDeliverySortSQL());
		MapSqlParameterSource paramSource = new MapSqlParameterSource();
		paramSource.addValue("companyKey", companyKey);
		return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(
				_sql.toString(),
				paramSource,
				BeanPropertyRowMapper.newInstance(DocDelivery.class));
	}
}
