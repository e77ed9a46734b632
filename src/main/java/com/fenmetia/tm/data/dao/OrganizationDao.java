/*
 * Stores and reads organization records, which are split between a shared organization table and
 * one detail table per kind: department (type 0), vendor (type 1) and customer (type 2). A detail
 * row is tied to its organization row by the same company_key and by the organization key reused
 * as department_key, vendor_key or customer_key. Each method builds its SQL in a StringBuilder,
 * binds named values through MapSqlParameterSource and runs it on the NamedParameterJdbcTemplate
 * obtained from DaoBase, so the class keeps no state of its own. The createXAndOrg methods insert
 * the organization row and then the detail row under one caller-supplied key. Reads extend one of
 * four shared SELECT builders with their own WHERE and ORDER BY clauses.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Has no fields; every method asks getNamedParameterJdbcTemplate() for the template at call time,
 * so calls share nothing but that template.
 */
@Repository
public class OrganizationDao extends DaoBase implements OrganizationDaoIF {

	/**
	 * Inserts an organization row with type 0 and status "A", then a department row under the same
	 * key. The key is never generated here: a caller passing newOrgKey 57 gets 57 back, so the
	 * caller must supply a key that is not yet in use. id must not be null, because it is
	 * lowercased before use. shortName, docServerId and note go only to organization, and the LDAP
	 * values go only to department.
	 */
	@Override
	public int createDepartmentAndOrg(int companyKey, int newOrgKey, int parentObjKey, int seqNo, String id, String name, String shortName, 
			String docServerId, String note, String ldapCN, String ldapOU, String ldapID) {
		// The id is stored lowercased, so "HR-01" is written as "hr-01". The org_id lookups in
		// this class compare exactly, so they must be given "hr-01" to find this row.
		createOrganization(newOrgKey, companyKey, parentObjKey, id.toLowerCase(), name, shortName, docServerId, note, 0, seqNo, "A");
		// The department starts with directed_by 0. Only the eight-argument updateDepartment sets
		// it later; the directed-by list columns are not written here at all.
		createDepartment(newOrgKey, companyKey, 0, ldapCN, ldapOU, ldapID);
		return newOrgKey;
	}

	/**
	 * Same two-step insert as createDepartmentAndOrg, with type 1 and a vendor detail row.
	 * agentKey is stored in vendor.agent_key, which the vendor reads later join to tm_user to
	 * supply agent_name and agentID.
	 */
	@Override
	public int createVendorAndOrg(int companyKey, int newOrgKey, int parentObjKey, int seqNo, String id, 
			String name, String shortName, String docServerId, String note, String vatNumber, String responsiblePerson, String address, String phone, 
			String fax, String email, String industry, String contact, String contactInfo, int agentKey) {
		createOrganization(newOrgKey, companyKey, parentObjKey, id.toLowerCase(), name, shortName, docServerId, note, 1, seqNo, "A");
		createVendor(newOrgKey, companyKey, vatNumber, responsiblePerson, address, phone, fax, email, industry, contact, contactInfo, agentKey);		
		return newOrgKey;
	}

	/**
	 * Same two-step insert with type 2 and a customer detail row. The customer row carries
	 * separate business and invoice addresses and zip codes, plus department_in_charge.
	 */
	@Override
	public int createCustomerAndOrg(int companyKey, int newOrgKey, int parentObjKey, int seqNo, String id, String name, String shortName, 
			String docServerId, String note, String vatNumber, String departmentInCharge, String responsiblePerson, String businessAddress, 
			String businessZipcode, String invoiceAddress, String invoiceZipcode, String phone, String fax, String email, String industry, 
			String contact, String contactInfo, int agentKey) {
		createOrganization(newOrgKey, companyKey, parentObjKey, id.toLowerCase(), name, shortName, docServerId, note, 2, seqNo, "A");
		createCustomer(newOrgKey, companyKey, vatNumber, departmentInCharge, responsiblePerson, businessAddress, businessZipcode, invoiceAddress, invoiceZipcode, phone, fax, email, industry, contact, contactInfo, agentKey);
		return newOrgKey;
	}

	/**
	 * Changes only parent_obj_key, org_id (lowercased) and org_name on organization, and the three
	 * LDAP columns on department. Short name, doc server, note, seq_no, status and directed_by
	 * keep their values. Nothing checks that the key belongs to a department; an update that
	 * matches no row changes nothing and raises no error.
	 */
	@Override
	public void updateDepartmentAndOrg(int companyKey, int orgObjKey, int parentObjKey, String id, String name, 
			String ldapCN, String ldapOU, String ldapID) {
		updateOrganization(orgObjKey, companyKey, parentObjKey, id.toLowerCase(), name);
		updateDepartment(orgObjKey, companyKey, ldapCN, ldapOU, ldapID);
	}

	/**
	 * Builds the shared customer SELECT: the common organization columns, the customer detail
	 * columns, the doc server name, and the agent's user name and id. It ends after the joins, so
	 * each caller appends a clause that starts with a space. Aliases such as seqNO, docServerName
	 * and agentID set the column labels handed to BeanPropertyRowMapper.
	 */
	private String generateGetCustomerSQL(){
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT o.org_obj_key, \n");
		_sql.append("     o.company_key, \n");
		_sql.append("     o.parent_obj_key, \n");
		_sql.append("     o.org_id AS id, \n");
		_sql.append("     o.org_name AS name, \n");
		_sql.append("     o.org_short_name AS shortName,\n");
		_sql.append("     o.doc_server_id, \n");
		_sql.append("     ds.server_name AS docServerName, \n");
		_sql.append("     o.note,\n");
		_sql.append("     o.seq_no AS seqNO, \n");
		_sql.append("     o.status, \n");
		_sql.append("     o.type, \n");
		_sql.append("     c.industry, \n");
		_sql.append("     c.vat_number, \n");
		_sql.append("     c.department_in_charge, \n");
		_sql.append("     c.responsible_person, \n");
		_sql.append("     c.contact, \n");
		_sql.append("     c.contact_info, \n");
		_sql.append("     c.agent_key, \n");
		_sql.append("     u.user_name AS agent_name, \n");
		_sql.append("     u.user_id AS agentID, \n");
		_sql.append("     c.business_address, \n");
		_sql.append("     c.business_zipcode, \n");
		_sql.append("     c.invoice_address, \n");
		_sql.append("     c.invoice_zipcode, \n");
		_sql.append("     c.phone, \n");
		_sql.append("     c.fax, \n");
		_sql.append("     c.email \n");
		_sql.append(" FROM organization o \n");
		// Every caller puts a WHERE condition on o columns. That drops rows that exist only in
		// customer, doc_server or tm_user, so each result row is an organization row, with
		// customer columns null when no customer row shares its keys.
		_sql.append(" FULL JOIN customer c ON (");
		_sql.append("c.company_key = o.company_key \n");
		_sql.append("     AND c.customer_key = o.org_obj_key ) \n");
		_sql.append(" FULL JOIN doc_server ds ON (");
		_sql.append("ds.company_key = o.company_key \n");
		_sql.append("     AND ds.server_id = o.doc_server_id) \n");
		// The agent user is matched on agent_key alone. When no tm_user row has that key,
		// agent_name and agentID come back null.
		_sql.append(" FULL JOIN tm_user u ON c.agent_key = u.user_key \n");
		return _sql.toString();
	}
	
	/**
	 * queryForObject needs exactly one row. Zero rows throw EmptyResultDataAccessException and
	 * more than one throws IncorrectResultSizeDataAccessException. A key that belongs to a vendor
	 * or department counts as zero rows here, because the filter is type 2.
	 */
	@Override
	public Customer loadCustomer(int companyKey, int orgObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetCustomerSQL());		
		// The literal 2 is appended into the SQL text, giving "o.type = 2"; it is not a bound
		// parameter.
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(2).append(" \n");
		_sql.append("     AND o.org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("orgObjKey", orgObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Customer.class));
	}
	
	/**
	 * Returns every type 2 organization of the company in ascending seq_no order, whatever its
	 * status. The list is empty rather than null when there are none.
	 */
	@Override
	public List<Customer> loadAllCustomers(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetCustomerSQL());		
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(2).append(" \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().
				addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Customer.class));
	}
	
	/**
	 * The id is compared exactly and is not lowercased here, unlike in the create paths, so
	 * callers looking up rows written by createCustomerAndOrg must pass the lowercase form. The
	 * query allows several rows to carry the same org_id, which is why a list ordered by seq_no is
	 * returned.
	 */
	@Override
	public List<Customer> loadCustomersById(int companyKey, String id) {
		StringBuilder sql = new StringBuilder();
		sql.append(generateGetCustomerSQL());
		sql.append("    WHERE o.company_key = :companyKey AND o.type = 2 AND org_id = :orgId");
		sql.append("    ORDER BY o.seq_no ASC");
		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("orgId", id);
		return getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(Customer.class));
	}
	
	/**
	 * Builds the shared vendor SELECT. It has the same organization, doc server and agent columns
	 * as the customer SELECT, but the vendor detail has a single address and no
	 * department_in_charge or zip codes.
	 */
	private String generateGetVendorSQL(){
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT o.org_obj_key, \n");
		_sql.append("     o.company_key, \n");
		_sql.append("     o.parent_obj_key, \n");
		_sql.append("     o.org_id AS id, \n");
		_sql.append("     o.org_name AS name, \n");
		_sql.append("     o.org_short_name AS shortName, \n");
		_sql.append("     o.doc_server_id, \n");
		_sql.append("     ds.server_name AS docServerName, \n");
		_sql.append("     o.note, \n");
		_sql.append("     o.seq_no AS seqNO, \n");
		_sql.append("     o.status, \n");
		_sql.append("     o.type, \n");
		_sql.append("     v.industry, \n");
		_sql.append("     v.vat_number, \n");
		_sql.append("     v.responsible_person, \n");
		_sql.append("     v.contact, \n");
		_sql.append("     v.contact_info, \n");
		_sql.append("     v.agent_key, \n");
		_sql.append("     u.user_name AS agent_name, \n");
		_sql.append("     u.user_id AS agentID, \n");
		_sql.append("     v.address, \n");
		_sql.append("     v.phone, \n");
		_sql.append("     v.fax, \n");
		_sql.append("     v.email \n");
		_sql.append(" FROM organization o \n");
		// As with customers, the callers' WHERE on o columns keeps only organization rows; the
		// vendor columns are null when no vendor row matches.
		_sql.append(" FULL JOIN vendor v ON (");
		_sql.append("v.company_key = o.company_key \n");
		_sql.append("     AND v.vendor_key = o.org_obj_key ) \n");
		_sql.append(" FULL JOIN doc_server ds ON (");
		_sql.append("ds.company_key = o.company_key \n");
		_sql.append("     AND ds.server_id = o.doc_server_id) \n");
		_sql.append(" FULL JOIN tm_user u ON v.agent_key = u.user_key \n");
		return _sql.toString();
	}
	
	/**
	 * Needs exactly one type 1 row. Zero rows, including a key that belongs to another type, throw
	 * EmptyResultDataAccessException.
	 */
	@Override
	public Vendor loadVendor(int companyKey, int orgObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetVendorSQL());		
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(1).append(" \n");
		_sql.append("     AND o.org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("orgObjKey", orgObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Vendor.class));
	}
	
	/**
	 * Returns all type 1 organizations of the company in seq_no order, active and archived alike.
	 */
	@Override
	public List<Vendor> loadAllVendors(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetVendorSQL());		
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(1).append(" \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().
				addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Vendor.class));
	}	
	
	/**
	 * Builds the SELECT for columns common to every organization type, joined only to doc_server
	 * for the server name. The department, vendor and customer tables are not read, so the result
	 * maps to OrganizationBase whatever the type.
	 */
	private String generateGetOrganizationBaseSQL(){
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT o.org_obj_key, \n");
		_sql.append("     o.company_key, \n");
		_sql.append("     o.parent_obj_key, \n");
		_sql.append("     o.org_id AS id, \n");
		_sql.append("     o.org_name AS name, \n");
		_sql.append("     o.org_short_name AS shortName,\n");
		_sql.append("     o.doc_server_id, \n");
		_sql.append("     ds.server_name AS docServerName, \n");
		_sql.append("     o.note,\n");
		_sql.append("     o.seq_no AS seqNO, \n");
		_sql.append("     o.status, \n");
		_sql.append("     o.type \n");
		_sql.append(" FROM organization o \n");
		// docServerName is null when no doc_server row matches both company_key and doc_server_id.
		_sql.append(" FULL JOIN doc_server ds ON (");
		_sql.append("ds.company_key = o.company_key \n");
		_sql.append("     AND ds.server_id = o.doc_server_id) \n");
		
		return _sql.toString();
	}
	
	/**
	 * The type filter makes a key of another type behave as missing, so queryForObject throws
	 * EmptyResultDataAccessException.
	 */
	@Override
	public OrganizationBase loadOrganizationBase(int companyKey, int orgObjKey, int orgType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.org_obj_key = :orgObjKey \n");
		_sql.append("     AND o.type = :orgType");

		SqlParameterSource params = 
				new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("orgObjKey", orgObjKey)
						.addValue("orgType", orgType);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}
	
	/**
	 * Has no type filter, so it relies on org_obj_key and company_key together naming one row.
	 * Zero rows throw EmptyResultDataAccessException and several throw
	 * IncorrectResultSizeDataAccessException.
	 */
	@Override
	public OrganizationBase loadOrganizationBase(int companyKey, int orgObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("orgObjKey", orgObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}
	
	/**
	 * Returns only direct children of one parent, of one type, in seq_no order. Grandchildren need
	 * further calls, or loadOrganizationsByParentObjKeys with the child keys.
	 */
	@Override
	public List<OrganizationBase> loadOrganizationsByParentObjKey(int companyKey, int parentObjKey, int orgType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.parent_obj_key = :parentObjKey \n");
		_sql.append("     AND o.type = :orgType \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("orgType", orgType);
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}

	/**
	 * Filters on parent_obj_key alone. Children of every type, and in any company that uses the
	 * same parent key, are returned, sorted by seq_no.
	 */
	@Override
	public List<OrganizationBase> loadChildOrganizations(int parentObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());
		_sql.append(" WHERE o.parent_obj_key = :parentObjKey \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				new MapSqlParameterSource().addValue("parentObjKey", parentObjKey),
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}

	/**
	 * Fetches children of several parents in one query, with the same company and type filters as
	 * the single-parent form.
	 */
	@Override
	public List<OrganizationBase> loadOrganizationsByParentObjKeys(int companyKey, Collection<Integer> parentObjKeys, int orgType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		// The keys are joined with commas straight into the SQL text rather than bound, so parents
		// 3 and 7 give "o.parent_obj_key in (3,7)". Rows from different parents are mixed together
		// in one seq_no order.
		_sql.append("     AND o.parent_obj_key in (").append(StringUtils.join(parentObjKeys, ",")).append(") \n");
		_sql.append("     AND o.type = :orgType \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgType", orgType);
		
		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}
	
	/**
	 * count(*) always returns one row, so queryForObject does not throw when nothing matches; it
	 * returns 0.
	 */
	@Override
	public int countOrganizations(int companyKey, int parentObjKey, int orgType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT count(*) FROM organization o \n");		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.parent_obj_key = :parentObjKey \n");
		_sql.append("     AND o.type = :orgType");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("orgType", orgType);
		
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
	}
	
	/**
	 * Looks up one organization by its org_id within a type. The comparison is exact, so the case
	 * must match the stored id. Zero or several matches throw, as with any queryForObject call.
	 */
	@Override
	public OrganizationBase loadOrganizationByOrgId(int companyKey, int orgType, String orgId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.type = :orgType \n");
		_sql.append("     AND o.org_id = :orgId");

		SqlParameterSource params = 
				new MapSqlParameterSource()
					.addValue("companyKey", companyKey)
					.addValue("orgType", orgType)
					.addValue("orgId", orgId);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}
	
	/**
	 * Returns every organization of the company, across all types and statuses, in seq_no order.
	 */
	@Override
	public List<OrganizationBase> loadAllOrganizations(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetOrganizationBaseSQL());		
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = 
				new MapSqlParameterSource().addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(OrganizationBase.class));
	}	
	
	/**
	 * Inserts the common organization row. The column list and the VALUES placeholders are paired
	 * by position, eleven each. The createXAndOrg methods call it with type 0, 1 or 2, status "A"
	 * and a lowercased id; a direct caller supplies its own type and status, and the id is stored
	 * exactly as given.
	 */
	@Override
	public void createOrganization(int orgObjKey, int companyKey, int parentObjKey, String id, String name, String orgShortName, 
			String docServerId, String note, int type, int seqNO, String status) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO organization(\n");
		_sql.append("     org_obj_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     parent_obj_key, \n");
		_sql.append("     org_id, \n");
		_sql.append("     org_name, \n");
		_sql.append("     org_short_name,\n");
		_sql.append("     doc_server_id, \n");
		_sql.append("     note,\n");
		_sql.append("     type, \n");
		_sql.append("     seq_no, \n");
		_sql.append("     status \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :orgObjKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :parentObjKey, \n");
		_sql.append("     :id, \n");
		_sql.append("     :name, \n");
		_sql.append("     :orgShortName, \n");
		_sql.append("     :docServerId, \n");
		_sql.append("     :note, \n");
		_sql.append("     :type, \n");
		_sql.append("     :seqNO, \n");
		_sql.append("     :status)");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("id", id)
				.addValue("name", name)
				.addValue("orgShortName", orgShortName)
				.addValue("docServerId", docServerId)
				.addValue("note", note)
				.addValue("type", type)
				.addValue("seqNO", seqNO)
				.addValue("status", status);

		// The affected-row count from update is discarded. A failing insert, such as one with a
		// key that already exists, surfaces as a Spring DataAccessException thrown to the caller.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes the department detail row, reusing orgObjKey as department_key. directed_by_list and
	 * ext_directed_by_list are not in the column list, so they take whatever the table gives them
	 * by default.
	 */
	@Override
	public void createDepartment(int orgObjKey, int companyKey, int directedBy, String ldapCN, String ldapOU, String ldapID) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO department(\n");
		_sql.append("     department_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     directed_by, \n");
		_sql.append("     ldap_cn, \n");
		_sql.append("     ldap_ou, \n");
		_sql.append("     ldap_id \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :orgObjKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :directedBy, \n");
		_sql.append("     :ldapCN, \n");
		_sql.append("     :ldapOU, \n");
		_sql.append("     :ldapID)");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("directedBy", directedBy)
				.addValue("ldapCN", ldapCN)
				.addValue("ldapOU", ldapOU)
				.addValue("ldapID", ldapID);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes the vendor detail row under orgObjKey as vendor_key. Any of the String values may be
	 * null; they are bound as given.
	 */
	@Override
	public void createVendor(int orgObjKey, int companyKey, String vatNumber, String responsiblePerson, 
			String address, String phone, String fax, String email, String industry, String contact, String contactInfo, int agentKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO vendor(\n");
		_sql.append("     vendor_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     vat_number,\n");
		_sql.append("     responsible_person,\n");
		_sql.append("     address,\n");
		_sql.append("     phone,\n");
		_sql.append("     fax,\n");
		_sql.append("     email,\n");
		_sql.append("     industry,\n");
		_sql.append("     contact,\n");
		_sql.append("     contact_info,\n");
		_sql.append("     agent_key \n");
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :orgObjKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :vatNumber, \n");
		_sql.append("     :responsiblePerson, \n");
		_sql.append("     :address, \n");
		_sql.append("     :phone, \n");
		_sql.append("     :fax, \n");
		_sql.append("     :email, \n");
		_sql.append("     :industry, \n");
		_sql.append("     :contact, \n");
		_sql.append("     :contactInfo, \n");
		_sql.append("     :agentKey)");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("vatNumber", vatNumber)
				.addValue("responsiblePerson", responsiblePerson)
				.addValue("address", address)
				.addValue("phone", phone)
				.addValue("fax", fax)
				.addValue("email", email)
				.addValue("industry", industry)
				.addValue("contact", contact)
				.addValue("contactInfo", contactInfo)
				.addValue("agentKey", agentKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Writes the customer detail row under orgObjKey as customer_key. The column order here
	 * differs from the argument order, so adding a column means extending the column list, the
	 * VALUES list and the parameter map together.
	 */
	@Override
	public void createCustomer(int orgObjKey, int companyKey, String vatNumber, String departmentInCharge, String responsiblePerson, 
			String businessAddress, String businessZipcode, String invoiceAddress, String invoiceZipcode, 
			String phone, String fax, String email, String industry, String contact, String contactInfo, int agentKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" INSERT INTO customer(\n");
		_sql.append("     customer_key, \n");
		_sql.append("     company_key, \n");
		_sql.append("     vat_number,\n");
		_sql.append("     responsible_person,\n");
		_sql.append("     business_address,\n");
		_sql.append("     phone,\n");
		_sql.append("     fax,\n");
		_sql.append("     email,\n");
		_sql.append("     industry,\n");
		_sql.append("     contact,\n");
		_sql.append("     contact_info,\n");
		_sql.append("     agent_key,\n");
		_sql.append("     business_zipcode,\n");
		_sql.append("     invoice_address,\n");
		_sql.append("     invoice_zipcode,\n");
		_sql.append("     department_in_charge\n");
		// The placeholders follow the column list, not the method signature. For example,
		// agent_key is the twelfth column and :agentKey the twelfth value, and business_zipcode
		// follows it in both lists.
		_sql.append(" ) VALUES ( \n");
		_sql.append("     :orgObjKey, \n");
		_sql.append("     :companyKey, \n");
		_sql.append("     :vatNumber, \n");
		_sql.append("     :responsiblePerson, \n");
		_sql.append("     :businessAddress, \n");
		_sql.append("     :phone, \n");
		_sql.append("     :fax, \n");
		_sql.append("     :email, \n");
		_sql.append("     :industry, \n");
		_sql.append("     :contact, \n");
		_sql.append("     :contactInfo, \n");
		// This line has no trailing newline, but the next fragment starts with spaces, so the
		// tokens stay separated.
		_sql.append("     :agentKey,");
		_sql.append("     :businessZipcode,\n");
		_sql.append("     :invoiceAddress,\n");
		_sql.append("     :invoiceZipcode,\n");
		_sql.append("     :departmentInCharge) \n");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("vatNumber", vatNumber)
				.addValue("responsiblePerson", responsiblePerson)
				.addValue("businessAddress", businessAddress)
				.addValue("phone", phone)
				.addValue("fax", fax)
				.addValue("email", email)
				.addValue("industry", industry)
				.addValue("contact", contact)
				.addValue("contactInfo", contactInfo)
				.addValue("agentKey", agentKey)
				.addValue("businessZipcode", businessZipcode)
				.addValue("invoiceAddress", invoiceAddress)
				.addValue("invoiceZipcode", invoiceZipcode)
				.addValue("departmentInCharge", departmentInCharge);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Overwrites every listed column, including with null where a null is passed. The id is stored
	 * as given, not lowercased as in updateDepartmentAndOrg. type and company_key cannot be
	 * changed through this method.
	 */
	@Override
	public void updateOrganization(int orgObjKey, int companyKey, int parentObjKey, String id, String name, String orgShortName, 
			String docServerId, String note, int seqNO, String status) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET parent_obj_key = :parentObjKey, \n");
		_sql.append("     org_id = :id, \n");
		_sql.append("     org_name = :name, \n");
		_sql.append("     org_short_name = :orgShortName,\n");
		_sql.append("     doc_server_id = :docServerId,\n");
		_sql.append("     note = :note,\n");
		_sql.append("     seq_no = :seqNO, \n");
		_sql.append("     status = :status \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("id", id)
				.addValue("name", name)
				.addValue("orgShortName", orgShortName)
				.addValue("docServerId", docServerId)
				.addValue("note", note)
				.addValue("seqNO", seqNO)
				.addValue("status", status);

		// An update that matches no row reports zero affected rows, which is discarded, so a wrong
		// key passes silently.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * A narrower update, used by updateDepartmentAndOrg, that leaves short name, doc server, note,
	 * seq_no and status unchanged.
	 */
	@Override
	public void updateOrganization(int orgObjKey, int companyKey, int parentObjKey, String id, String name) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET parent_obj_key = :parentObjKey, \n");
		_sql.append("     org_id = :id, \n");
		_sql.append("     org_name = :name \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("id", id)
				.addValue("name", name);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Changes only the three LDAP columns. directed_by and both directed-by lists keep their
	 * values.
	 */
	@Override
	public void updateDepartment(int orgObjKey, int companyKey, String ldapCN, String ldapOU, String ldapID) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE department \n");
		_sql.append(" SET ldap_cn = :ldapCN, \n");
		_sql.append("     ldap_ou = :ldapOU, \n");
		_sql.append("     ldap_id = :ldapID \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND department_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("ldapCN", ldapCN)
				.addValue("ldapOU", ldapOU)
				.addValue("ldapID", ldapID);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Full department update. directed_by and the two list columns are written alongside the LDAP
	 * values. The list strings are stored as passed; their format is not checked here.
	 */
	@Override
	public void updateDepartment(int orgObjKey, int companyKey, int directedBy, String directedByList, 
			String extDirectedByList, String ldapCN, String ldapOU, String ldapID) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE department \n");
		_sql.append(" SET directed_by = :directedBy, \n");
		_sql.append("     directed_by_list = :directedByList, \n");
		_sql.append("     ext_directed_by_list = :extDirectedByList, \n");
		_sql.append("     ldap_cn = :ldapCN, \n");
		_sql.append("     ldap_ou = :ldapOU, \n");
		_sql.append("     ldap_id = :ldapID \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND department_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("directedBy", directedBy)
				.addValue("directedByList", directedByList)
				.addValue("extDirectedByList", extDirectedByList)
				.addValue("ldapCN", ldapCN)
				.addValue("ldapOU", ldapOU)
				.addValue("ldapID", ldapID);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Overwrites every vendor detail column for the given key and company. Organization columns
	 * such as name and status are not touched.
	 */
	@Override
	public void updateVendor(int orgObjKey, int companyKey, String vatNumber, String responsiblePerson, String address, 
			String phone, String fax, String email, String industry, String contact, String contactInfo, int agentKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE vendor \n");
		_sql.append(" SET vat_number = :vatNumber,\n");
		_sql.append("     responsible_person = :responsiblePerson,\n");
		_sql.append("     address = :address,\n");
		_sql.append("     phone = :phone,\n");
		_sql.append("     fax = :fax,\n");
		_sql.append("     email = :email, \n");
		_sql.append("     industry = :industry, \n");
		_sql.append("     contact = :contact, \n");
		_sql.append("     contact_info = :contactInfo, \n");
		_sql.append("     agent_key = :agentKey \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND vendor_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("vatNumber", vatNumber)
				.addValue("responsiblePerson", responsiblePerson)
				.addValue("address", address)
				.addValue("phone", phone)
				.addValue("fax", fax)
				.addValue("email", email)
				.addValue("industry", industry)
				.addValue("contact", contact)
				.addValue("contactInfo", contactInfo)
				.addValue("agentKey", agentKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Overwrites every customer detail column, including both address and zip-code pairs. Like
	 * updateVendor, it leaves the organization row alone.
	 */
	@Override
	public void updateCustomer(int orgObjKey, int companyKey, String vatNumber, String departmentInCharge, String responsiblePerson,
			String businessAddress, String businessZipcode, String invoiceAddress, String invoiceZipcode, 
			String phone, String fax, String email, String industry, String contact, String contactInfo, int agentKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE customer \n");
		_sql.append(" SET vat_number = :vatNumber,\n");
		_sql.append("     department_in_charge = :departmentInCharge,\n");
		_sql.append("     responsible_person = :responsiblePerson,\n");
		_sql.append("     business_address = :businessAddress,\n");
		_sql.append("     business_zipcode = :businessZipcode,\n");
		_sql.append("     invoice_address = :invoiceAddress,\n");
		_sql.append("     invoice_zipcode = :invoiceZipcode,\n");
		_sql.append("     phone = :phone,\n");
		_sql.append("     fax = :fax,\n");
		_sql.append("     email = :email, \n");
		_sql.append("     industry = :industry, \n");
		_sql.append("     contact = :contact, \n");
		_sql.append("     contact_info = :contactInfo, \n");
		_sql.append("     agent_key = :agentKey \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND customer_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("vatNumber", vatNumber)
				.addValue("departmentInCharge", departmentInCharge)
				.addValue("responsiblePerson", responsiblePerson)
				.addValue("businessAddress", businessAddress)
				.addValue("businessZipcode", businessZipcode)
				.addValue("invoiceAddress", invoiceAddress)
				.addValue("invoiceZipcode", invoiceZipcode)
				.addValue("phone", phone)
				.addValue("fax", fax)
				.addValue("email", email)
				.addValue("industry", industry)
				.addValue("contact", contact)
				.addValue("contactInfo", contactInfo)
				.addValue("agentKey", agentKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Changes only doc_server_id. Reads derive docServerName from the doc_server join, so the name
	 * they return follows this change.
	 */
	@Override
	public void updateOrganizationDocServer(int orgObjKey, int companyKey, String docServerId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET doc_server_id = :docServerId \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("docServerId", docServerId);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Sets the parent and the position together. Siblings' seq_no values are not renumbered, so
	 * avoiding ties or gaps is up to the caller; reads sort by seq_no ascending, with tied order
	 * left to the database.
	 */
	@Override
	public void moveOrganization(int orgObjKey, int companyKey, int parentObjKey, int seqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET parent_obj_key = :parentObjKey, \n");
		_sql.append("     seq_no = :seqNo \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("seqNo", seqNo);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	@Override
	public void archiveOrganization(int orgObjKey, int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		// The status is set to 'S' for any type. The department, vendor or customer detail row is
		// left as it is. Only getOrganizationNodes without showArchived, getOrganizationByType and
		// the status-filtered department reads leave such rows out.
		_sql.append(" SET status = 'S' \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Returns only the keys of direct children of one type, in seq_no order, without loading the
	 * other columns.
	 */
	@Override
	public List<Integer> getOrgObjKeys(int companyKey, int parentObjKey, int orgType) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT org_obj_key \n");
		_sql.append(" FROM organization \n");
		_sql.append(" WHERE parent_obj_key = :parentObjKey and type = :orgType \n");
		// A row whose org_obj_key is 0 is never returned, even if its parent, type and company
		// match.
		_sql.append("     and company_key =:companyKey and org_obj_key!=0 \n");
		_sql.append(" ORDER BY seq_no ASC");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("orgType", orgType);
		
		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
	}

	/**
	 * Returns every org_id of the company across all types and statuses, duplicates included,
	 * ordered by org_obj_key rather than seq_no.
	 */
	@Override
	public List<String> loadOrgId(int compamyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT org_id \n");
		_sql.append(" FROM organization \n");
		_sql.append(" WHERE company_key =:companyKey \n");
		_sql.append(" ORDER BY org_obj_key ASC");

		SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", compamyKey);

		return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, String.class);
	}

	/**
	 * The WHERE clause matches on org_obj_key and company_key, so a key present in several companies
	 * has its seq_no changed in the given company only.
	 */
	@Override
	public void updateOrganizationSeqNo(int orgObjKey, int companyKey, int seqNo) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET seq_no = :seqNo \n");
		_sql.append(" WHERE org_obj_key = :orgObjKey AND company_key = :companyKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("seqNo", seqNo);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Changes only directed_by_list; directed_by and the external list keep their values.
	 */
	@Override
	public void updateDepartmentDirectedByList(int orgObjKey, int companyKey, String directedByList ) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE department \n");
		_sql.append(" SET directed_by_list = :directedByList \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND department_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("directedByList", directedByList);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Changes only ext_directed_by_list, the counterpart of updateDepartmentDirectedByList.
	 */
	@Override
	public void updateDepartmentExtDirectedByList(int orgObjKey, int companyKey, String extDirectedByList ) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE department \n");
		_sql.append(" SET ext_directed_by_list = :extDirectedByList \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND department_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("orgObjKey", orgObjKey)
				.addValue("companyKey", companyKey)
				.addValue("extDirectedByList", extDirectedByList);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	@Override
	public void updateOrganizationName(int companyKey, int orgObjKey, int orgType, String orgName) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET org_name = :orgName \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND org_obj_key = :orgObjKey \n");
		// Because the type is also matched, a key of a different type updates nothing and raises
		// no error.
		_sql.append("     AND type = :orgType");

		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgObjKey", orgObjKey)
				.addValue("orgType", orgType)
				.addValue("orgName", orgName);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
	
	/**
	 * Builds the shared department SELECT: the common organization columns, the department's
	 * directed-by fields, and the LDAP values aliased as ldapCN, ldapOU and ldapID.
	 */
	private String generateGetDepartmentSQL() {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT o.org_obj_key, \n");
		_sql.append("     o.company_key, \n");
		_sql.append("     o.parent_obj_key, \n");
		_sql.append("     o.org_id AS id, \n");
		_sql.append("     o.org_name AS name, \n");
		_sql.append("     o.org_short_name AS shortName,\n");
		_sql.append("     o.doc_server_id, \n");
		_sql.append("     ds.server_name AS docServerName, \n");
		_sql.append("     o.note,\n");
		_sql.append("     o.seq_no AS seqNO, \n");
		_sql.append("     o.status, \n");
		_sql.append("     o.type, \n");
		_sql.append("     d.directed_by, \n");
		_sql.append("     u.user_id AS directedByID, \n");
		_sql.append("     d.directed_by_list, \n");
		_sql.append("     d.ext_directed_by_list, \n");
		_sql.append("     d.ldap_cn AS ldapCN, \n");
		_sql.append("     d.ldap_ou AS ldapOU, \n");
		_sql.append("     d.ldap_id AS ldapID \n");		
		_sql.append(" FROM organization o \n");
		_sql.append(" FULL JOIN department d ON (");
		_sql.append("d.company_key = o.company_key \n");
		_sql.append("     AND d.department_key = o.org_obj_key ) \n");
		// directedByID is the user_id of the tm_user whose key equals directed_by. It is null when
		// no user has that key, for example while directed_by holds a value no user key matches.
		_sql.append(" FULL JOIN tm_user u ON u.user_key = d.directed_by \n");
		_sql.append(" FULL JOIN doc_server ds ON (");
		_sql.append("ds.company_key = o.company_key \n");
		_sql.append("     AND ds.server_id = o.doc_server_id) \n");
		
		return _sql.toString();
	}
	
	/**
	 * Needs exactly one type 0 row for the key. A vendor or customer key, or a missing one, throws
	 * EmptyResultDataAccessException.
	 */
	@Override
	public Department loadDepartment(int companyKey, int orgObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetDepartmentSQL());		
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(0).append(" \n");
		_sql.append("     AND o.org_obj_key = :orgObjKey");

		SqlParameterSource params = 
				new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("orgObjKey", orgObjKey);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Department.class));
	}
	
	/**
	 * Returns all type 0 rows of the company in seq_no order, whatever their status.
	 */
	@Override
	public List<Department> loadAllDepartments(int companyKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetDepartmentSQL());		
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(0).append(" \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().
				addValue("companyKey", companyKey);

		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Department.class));
	}

	/**
	 * Like loadAllDepartments, but keeps only rows whose status equals the given value exactly,
	 * such as "A" or "S".
	 */
	@Override
	public List<Department> loadAllDepartmentsIsStatus(int companyKey, String status) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetDepartmentSQL());
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(0).append(" AND o.status = :status \n");
		_sql.append(" ORDER BY o.seq_no ASC");

		SqlParameterSource params = new MapSqlParameterSource().
				addValue("companyKey", companyKey)
				.addValue("status", status);


		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Department.class));
	}

	@Override
	public List<Department> loadAllDepartments4Parent(int companyKey, int parentObjKey, String status) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetDepartmentSQL());
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(0).append(" \n");
		_sql.append(" AND o.parent_obj_key = :parentObjKey \n");
		// status "N" disables the status filter
		if (!"N".equals(status)) {
			_sql.append(" AND o.status = :status \n");
		}
		_sql.append(" ORDER BY o.seq_no ASC");

		// The status value is added to the parameters in every case. When the clause above is
		// skipped, no placeholder refers to it, so binding it has no effect.
		SqlParameterSource params = new MapSqlParameterSource().
				addValue("companyKey", companyKey)
				.addValue("parentObjKey", parentObjKey)
				.addValue("status", status);


		return getNamedParameterJdbcTemplate().query(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Department.class));
	}

	/**
	 * Exact, case-sensitive org_id match within departments. Zero or several matches throw from
	 * queryForObject.
	 */
	@Override
	public Department loadDepartmentByOrgId(int companyKey, String orgId) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(generateGetDepartmentSQL());		
		_sql.append(" WHERE o.company_key = :companyKey AND o.type = ").append(0).append(" \n");
		_sql.append("     AND o.org_id = :orgId");

		SqlParameterSource params = 
				new MapSqlParameterSource()
						.addValue("companyKey", companyKey)
						.addValue("orgId", orgId);

		return getNamedParameterJdbcTemplate().queryForObject(
				_sql.toString(),
				params,
				BeanPropertyRowMapper.newInstance(Department.class));
	}

	/**
	 * Returns the department tree nodes of a company as string maps. Each row is turned into a map
	 * with camelCase keys and string values, so a row {org_obj_key=12, parent_obj_key=4, seq_no=3}
	 * becomes {orgObjKey="12", parentObjKey="4", seqNo="3"}.
	 */
	@Override
	public List<Map<String, String>> getOrganizationNodes(int companyKey, boolean showArchived) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT org_id, org_obj_key, org_name, parent_obj_key, seq_no\n");
		sql.append("FROM organization\n");
		sql.append("WHERE type = ").append(0).append("\n");
		sql.append("AND company_key = :companyKey\n");
		// The row whose key is 0 is left out of the node list.
		sql.append("AND org_obj_key <> 0\n");
		if(!showArchived) {
			// When showArchived is false, only rows whose status is exactly 'A' are kept, so 'S'
			// rows and any other status are hidden.
			sql.append("AND status = '").append("A").append("'\n");
		}
		sql.append("ORDER BY seq_no");

		SqlParameterSource params = new MapSqlParameterSource(
				"companyKey", companyKey);

		// requireNonNull throws a NullPointerException at once if no template is available, before
		// any SQL is run.
		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.queryForList(sql.toString(), params)
				.stream()
				.map(row -> {
					Map<String, String> newRow = new HashMap<>();
					for(String key : row.keySet() ) {
						Object value = row.get(key);
						// A null column value stays null in the map rather than becoming the text
						// "null".
						newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key), value != null ? value.toString(): null);
					}
					return newRow;
				}).collect(Collectors.toList());
	}

	/**
	 * Returns the active rows of one type, excluding key 0, as string maps with camelCase keys,
	 * ordered by seq_no.
	 */
	@Override
	public List<Map<String, String>> getOrganizationByType(int companyKey, int type) {
		String sql = "SELECT org_id, org_obj_key, org_name, seq_no FROM organization\n" +
				"WHERE type = :type AND company_key = :companyKey AND org_obj_key != 0\n" +
				"AND status = 'A'\n" +
				"ORDER BY seq_no";

		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("type", type)
				.addValue("companyKey", companyKey);

		return Objects.requireNonNull(getNamedParameterJdbcTemplate())
				.queryForList(sql, params)
				.stream()
				.map(row ->
				{
					Map<String, String> newRow = new HashMap<>();
					for (String key : row.keySet()) {
						// The label is lowercased before conversion, so "ORG_OBJ_KEY" and
						// "org_obj_key" both become "orgObjKey". Each value is turned into text
						// with toString.
						newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase()), row.get(key).toString());
					}
					return newRow;
				}).collect(Collectors.toList());
	}

	/**
	 * Finds organizations with the given exact name that appear as project members of type 'O'.
	 * proj_member.user_key is matched against org_obj_key. Several organizations sharing the name
	 * give several maps.
	 */
	@Override
	public List<Map<String, String>> getOrganizationByOrgNameInWSTeam(int companyKey, String orgName, int workSheetObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT o.org_obj_key, \n");
		_sql.append("     o.company_key, \n");
		_sql.append("     o.parent_obj_key, \n");
		_sql.append("     o.org_id, \n");
		_sql.append("     o.org_name, \n");
		_sql.append("     o.type, \n");
		_sql.append("     o.status, \n");
		_sql.append("     o.seq_no \n");
		_sql.append(" FROM organization o \n");
		// The inner join drops organizations that are not members of the given project.
		_sql.append(" INNER JOIN proj_member pjm ON pjm.user_key=o.org_obj_key \n");
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.org_name = :orgName \n");
		_sql.append("     AND pjm.proj_obj_key= :workSheetObjKey \n");
		_sql.append("     AND pjm.member_type= 'O' \n");

		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgName", orgName)
				.addValue("workSheetObjKey", workSheetObjKey);

		try {
			return Objects.requireNonNull(getNamedParameterJdbcTemplate())
					.queryForList(_sql.toString(), params)
					.stream()
					.map(row ->
					{
						Map<String, String> newRow = new HashMap<>();
						for (String key : row.keySet()) {
							newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase()), row.get(key).toString());
						}
						return newRow;
					}).collect(Collectors.toList());
		} catch (EmptyResultDataAccessException e) {
			// When the template raises EmptyResultDataAccessException the method returns null. A
			// query that simply matches nothing yields an empty list, so callers should treat null
			// and an empty list alike.
			return null;
		}
	}

	/**
	 * Returns the raw row as produced by queryForMap: column labels as the database reports them
	 * and values in their JDBC types, not camelCase strings as in the list methods above.
	 */
	@Override
	public Map<String, Object> getOrganizationByOrgKeyInWSTeam(int companyKey, int orgObjKey, int workSheetObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT o.org_obj_key, \n");
		_sql.append("     o.company_key, \n");
		_sql.append("     o.parent_obj_key, \n");
		_sql.append("     o.org_id, \n");
		_sql.append("     o.org_name, \n");
		_sql.append("     o.type, \n");
		_sql.append("     o.status, \n");
		_sql.append("     o.seq_no \n");
		_sql.append(" FROM organization o \n");
		_sql.append(" INNER JOIN proj_member pjm ON pjm.user_key=o.org_obj_key \n");
		_sql.append(" WHERE o.company_key = :companyKey \n");
		_sql.append("     AND o.org_obj_key = :orgObjKey \n");
		_sql.append("     AND pjm.proj_obj_key= :workSheetObjKey \n");
		_sql.append("     AND pjm.member_type= 'O' \n");

		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgObjKey", orgObjKey)
				.addValue("workSheetObjKey", workSheetObjKey);

		try {
			// queryForMap needs exactly one row. If the organization is listed more than once for
			// the project, IncorrectResultSizeDataAccessException is thrown and is not caught
			// here.
			return getNamedParameterJdbcTemplate().queryForMap(_sql.toString(), params);
		} catch (EmptyResultDataAccessException e) {
			// No membership row for this organization and project gives null rather than an
			// exception.
			return null;
		}
	}

	/**
	 * Lists every organization that is a type 'O' member of the project, with its member roles,
	 * converted to camelCase string maps such as memberProjRoles and orgObjKey. No ORDER BY is
	 * given, so the row order is up to the database.
	 */
	@Override
	public List<Map<String, String>> getOrganizationInWSTeam(int companyKey, int workSheetObjKey) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT pjm.member_proj_roles, pjm.member_type, o.org_obj_key, o.org_id, o.org_name ,o.status \n");
		_sql.append(" FROM organization o \n");
		// The join matches both the key and the company, and the company filter below is applied
		// on the proj_member side.
		_sql.append(" INNER JOIN proj_member pjm ON pjm.user_key=o.org_obj_key AND pjm.company_key = o.company_key \n");
		_sql.append(" WHERE pjm.company_key = :companyKey \n");
		_sql.append("     AND pjm.proj_obj_key= :workSheetObjKey \n");
		_sql.append("     AND pjm.member_type='O' \n");

		MapSqlParameterSource params = new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("workSheetObjKey", workSheetObjKey);
		try {
			return Objects.requireNonNull(getNamedParameterJdbcTemplate())
					.queryForList(_sql.toString(), params)
					.stream()
					.map(row ->
					{
						Map<String, String> newRow = new HashMap<>();
						for (String key : row.keySet()) {
							newRow.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase()), row.get(key).toString());
						}
						return newRow;
					}).collect(Collectors.toList());
		} catch (EmptyResultDataAccessException e) {
			// Null is returned only when the template raises EmptyResultDataAccessException; no
			// matching members gives an empty list.
			return null;
		}
	}

	/**
	 * Sets status back to 'A' for the listed keys of one type in one company, undoing
	 * archiveOrganization. Keys that match no row are ignored.
	 */
	@Override
	public void unArchiveDepartments(int companyKey, int orgType, ArrayList<String> orgList) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE organization \n");
		_sql.append(" SET status = 'A' \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append("     AND type = :orgType \n");
		// keys arrive as strings, so they are compared as text
		_sql.append("     AND CAST(org_obj_key AS VARCHAR(20)) IN (:orgList) \n");

		// NamedParameterJdbcTemplate expands the list into one placeholder per element, so
		// ["12","15"] becomes IN (?, ?). Because keys are compared as text, "012" would not match
		// key 12.
		SqlParameterSource params = 
				new MapSqlParameterSource()
				.addValue("companyKey", companyKey)
				.addValue("orgType", orgType)
				.addValue("orgList", orgList);

		// Every matched row is updated in a single statement; the affected-row count is discarded.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
