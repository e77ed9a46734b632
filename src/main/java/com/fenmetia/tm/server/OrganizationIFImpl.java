/*
 * Service-layer operations for a company's departments, vendors and customers. Reads go straight
 * to OrganizationDao. Each create asks resourceIF.genOrgObjKey() for a new key and passes that key
 * and the entity's fields to a single DAO create call. Each update writes the shared organization
 * columns first and then the subtype-specific columns, inside one Spring transaction. The form
 * helpers rebuild entities from numbered form rows, filling untouched fields from the stored
 * record. The remaining methods handle search indexing, ancestor checks in the department tree,
 * un-archiving and validation of external organizations.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrganizationIFImpl implements OrganizationIF {
	/**
	 * The logger is keyed to the interface class, so this class's warnings appear under the
	 * OrganizationIF logger name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(OrganizationIF.class);

	@Autowired
	private OrganizationDaoIF OrganizationDao;
	@Autowired
	private LogDaoIF logDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private SearchIF searchIF;

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	@Override
	public List<Department> getDepartments(int companyKey) {
		return OrganizationDao.loadAllDepartments(companyKey);
	}

	@Override
	public List<Department> getDepartmentsIsStatus(int companyKey, String status){
		return OrganizationDao.loadAllDepartmentsIsStatus(companyKey, status);
	}
	
	@Override
	public List<Department> getDepartments4Parent(int companyKey, int parentObjKey, String status){
		return OrganizationDao.loadAllDepartments4Parent(companyKey, parentObjKey, status);
	}
	
	@Override
	public Department getDepartment(int companyKey, int orgKey) {
		return OrganizationDao.loadDepartment(companyKey, orgKey);
	}
	
	@Override
	public final Department getDepartmentByOrgId(int companyKey, String orgId) {
		return OrganizationDao.loadDepartmentByOrgId(companyKey, orgId);
	}

	@Override
	public List<Vendor> getVendors(int companyKey) {
		return OrganizationDao.loadAllVendors(companyKey);
	}

	@Override
	public Vendor getVendor(int companyKey, int orgKey) {
		return OrganizationDao.loadVendor(companyKey, orgKey);
	}

	@Override
	public List<Customer> getCustomers(int companyKey) {
		return OrganizationDao.loadAllCustomers(companyKey);
	}

	@Override
	public List<Customer> getCustomersById(int companyKey, String id) {
		return OrganizationDao.loadCustomersById(companyKey, id);
	}
	
	@Override
	public Customer getCustomer(int companyKey, int orgKey) {
		return OrganizationDao.loadCustomer(companyKey, orgKey);
	}

	/**
	 * The department id is passed exactly as given, while vendor and customer ids are lowercased.
	 * userKey is not used here, and no log entry is written, unlike createDepartments.
	 */
	@Override
	@Transactional
	public int createDepartment(Department department, int companyKey, int userKey) throws ServerException {
		int newOrgKey = resourceIF.genOrgObjKey();
		OrganizationDao.createDepartmentAndOrg(companyKey, newOrgKey, department.getParentObjKey(),
			department.getSeqNO(), department.getId(), department.getName(), department.getShortName(), department.getDocServerId(),
			department.getNote(), department.getLdapCN(), department.getLdapOU(), department.getLdapID());
		return newOrgKey;
	}

	@Override
	@Transactional
	public int createVendor(Vendor vendor, int companyKey, int userKey) {
		// The key comes from resourceIF.genOrgObjKey(), as in the other create methods.
		int newOrgKey = resourceIF.genOrgObjKey();
		// The id is lowercased before storage; validateExternalOrg compares against
		// orgId.toLowerCase() and depends on stored ids being lower case. A null id throws
		// NullPointerException here, before the DAO call.
		OrganizationDao.createVendorAndOrg(companyKey, newOrgKey, vendor.getParentObjKey(), vendor.getSeqNO(),
			vendor.getId().toLowerCase(), vendor.getName(), vendor.getShortName(), vendor.getDocServerId(), vendor.getNote(),
			vendor.getVatNumber(), vendor.getResponsiblePerson(), vendor.getAddress(), vendor.getPhone(), vendor.getFax(),
			vendor.getEmail(), vendor.getIndustry(), vendor.getContact(), vendor.getContactInfo(), vendor.getAgentKey());
		return newOrgKey;
	}

	@Override
	@Transactional
	public int createCustomer(Customer customer, int companyKey, int userKey) throws ServerException {
		int newOrgKey = resourceIF.genOrgObjKey();
		OrganizationDao.createCustomerAndOrg(companyKey, newOrgKey, customer.getParentObjKey(), customer.getSeqNO(),
			customer.getId().toLowerCase(), customer.getName(), customer.getShortName(), customer.getDocServerId(), customer.getNote(),
			customer.getVatNumber(), customer.getDepartmentInCharge(), customer.getResponsiblePerson(), customer.getBusinessAddress(), customer.getBusinessZipcode(),
			customer.getInvoiceAddress(), customer.getInvoiceZipcode(), customer.getPhone(), customer.getFax(), customer.getEmail(),
			customer.getIndustry(), customer.getContact(), customer.getContactInfo(), customer.getAgentKey());
		return newOrgKey;
	}
	
	/**
	 * Archives each key with its own DAO call, in list order, within one transaction. An unchecked
	 * exception from any call rolls back the earlier archives under Spring's default rules. An
	 * empty list does nothing.
	 */
	@Override
	@Transactional
	public void archiveOrganizations(List<Integer> toArchivedOrgKeys, int companyKey) {
		for (int orgKey : toArchivedOrgKeys) {
			OrganizationDao.archiveOrganization(orgKey, companyKey);
		}

	}

	@Override
	public OrganizationBase getOrganizationBase(int companyKey, int orgObjKey) {
		// For key 0 the DAO's three-argument overload is called with a trailing 0; every other key
		// uses the two-argument load. This is unrelated to this class's own
		// getOrganizationBase(int, int, int), which dispatches on an org type instead.
		if(orgObjKey == 0){
			return OrganizationDao.loadOrganizationBase(companyKey, orgObjKey, 0);
		}
		return OrganizationDao.loadOrganizationBase(companyKey, orgObjKey);
	}

	@Override
	@Transactional
	public void updateDepartment(Department dep) {
		// The shared organization columns, including status and seqNO, are written first and the
		// department-specific columns second. Both writes share the transaction, so either both
		// apply or neither does.
		OrganizationDao.updateOrganization(dep.getOrgObjKey(), dep.getCompanyKey(), dep.getParentObjKey(),
				dep.getId(), dep.getName(), dep.getShortName(), dep.getDocServerId(), dep.getNote(), dep.getSeqNO(), dep.getStatus());
		OrganizationDao.updateDepartment(dep.getOrgObjKey(), dep.getCompanyKey(), dep.getDirectedBy(),
				dep.getDirectedByList(),dep.getExtDirectedByList(),
				dep.getLdapCN(), dep.getLdapOU(), dep.getLdapID());
	}

	@Override
	@Transactional
	public void updateVendor(Vendor vendor) {
		OrganizationDao.updateOrganization(vendor.getOrgObjKey(), vendor.getCompanyKey(), vendor.getParentObjKey(),
				vendor.getId(), vendor.getName(), vendor.getShortName(), vendor.getDocServerId(), vendor.getNote(), vendor.getSeqNO(), vendor.getStatus());
		OrganizationDao.updateVendor(vendor.getOrgObjKey(), vendor.getCompanyKey(), vendor.getVatNumber(),
				vendor.getResponsiblePerson(), vendor.getAddress(), vendor.getPhone(), vendor.getFax(), vendor.getEmail(),
				vendor.getIndustry(), vendor.getContact(), vendor.getContactInfo(), vendor.getAgentKey());
	}

	@Override
	@Transactional
	public void updateCustomer(Customer cus) {
		OrganizationDao.updateOrganization(cus.getOrgObjKey(), cus.getCompanyKey(), cus.getParentObjKey(), cus.getId(),
				cus.getName(), cus.getShortName(), cus.getDocServerId(), cus.getNote(), cus.getSeqNO(), cus.getStatus());
		OrganizationDao.updateCustomer(cus.getOrgObjKey(), cus.getCompanyKey(), cus.getVatNumber(), cus.getDepartmentInCharge(), cus.getResponsiblePerson(),
				cus.getBusinessAddress(), cus.getBusinessZipcode(), cus.getInvoiceAddress(),
				cus.getInvoiceZipcode(), cus.getPhone(), cus.getFax(), cus.getEmail(), cus.getIndustry(),
				cus.getContact(), cus.getContactInfo(), cus.getAgentKey());
	}
	
	/**
	 * Returns the new keys in the same order as the input list, so index i of the result belongs
	 * to departmentList.get(i). An audit log entry is written per department. An empty input
	 * returns an empty list.
	 */
	@Override
	@Transactional
	public List<Integer> createDepartments(List<Department> departmentList, int companyKey, int userKey)
		throws ServerException {
		List<Integer> newOrgKeyList = new ArrayList<Integer>();
		for(Department dep : departmentList){
			int newOrgKey = resourceIF.genOrgObjKey();
			OrganizationDao.createDepartmentAndOrg(companyKey, newOrgKey, dep.getParentObjKey(),
				dep.getSeqNO(), dep.getId(), dep.getName(), dep.getShortName(), dep.getDocServerId(),
				dep.getNote(), dep.getLdapCN(), dep.getLdapOU() ,dep.getLdapID());
			logDao.log(companyKey, userKey, "new department: " + newOrgKey);
			newOrgKeyList.add(newOrgKey);
		}
		return newOrgKeyList;
	}
	
	/**
	 * REQUIRES_NEW suspends any caller transaction and commits these departments on their own.
	 * They stay created even if the caller's transaction later rolls back.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public List<Integer> createDepartmentsForStatus(List<Department> departmentList, int companyKey, int userKey)
		throws ServerException {
		List<Integer> newOrgKeyList = new ArrayList<Integer>();
		for(Department dep : departmentList){
			int newOrgKey = resourceIF.genOrgObjKey();
			OrganizationDao.createDepartmentAndOrg(companyKey, newOrgKey, dep.getParentObjKey(),
				dep.getSeqNO(), dep.getId(), dep.getName(), dep.getShortName(), dep.getDocServerId(),
				dep.getNote(), dep.getLdapCN(), dep.getLdapOU() ,dep.getLdapID());
			logDao.log(companyKey, userKey, "new department: " + newOrgKey);
			
			// Any status other than exactly "A" archives the department right after it is created.
			// For example, status "S" yields a created-then-archived row. A null status throws
			// NullPointerException.
			if(!dep.getStatus().equals("A")){
				OrganizationDao.archiveOrganization(newOrgKey, companyKey);
			}
			
			// The directed-by lists are written only when non-empty, so an empty list leaves
			// whatever the create call stored. The same applies to the external list below.
			if(!dep.getDirectedByList().isEmpty()){
				OrganizationDao.updateDepartmentDirectedByList(newOrgKey, companyKey, dep.getDirectedByList());
			}
			if(!dep.getExtDirectedByList().isEmpty()){
				OrganizationDao.updateDepartmentExtDirectedByList(newOrgKey, companyKey, dep.getExtDirectedByList());
			}
			
			newOrgKeyList.add(newOrgKey);
		}
		return newOrgKeyList;
	}

	@Override
	@Transactional
	public List<Integer> createVendors(List<Vendor> vendorList, int companyKey, int userKey)
		throws ServerException {
		List<Integer> newOrgKeyList = new ArrayList<Integer>();
		for(Vendor vendor : vendorList){
			int newOrgKey = resourceIF.genOrgObjKey();
			OrganizationDao.createVendorAndOrg(companyKey, newOrgKey, vendor.getParentObjKey(),
				vendor.getSeqNO(), vendor.getId().toLowerCase(), vendor.getName(), vendor.getShortName(), vendor.getDocServerId(),
				vendor.getNote(), vendor.getVatNumber(),
				vendor.getResponsiblePerson(), vendor.getAddress(), vendor.getPhone(), vendor.getFax(),
				vendor.getEmail(), vendor.getIndustry(), vendor.getContact(), vendor.getContactInfo(), vendor.getAgentKey());
			logDao.log(companyKey, userKey, "new vendor: " + newOrgKey);
			newOrgKeyList.add(newOrgKey);
		}
		return newOrgKeyList;
	}
	
	@Override
	@Transactional
	public List<Integer> createCustomers(List<Customer> customerList, int companyKey, int userKey)
		throws ServerException {
		List<Integer> newOrgKeyList = new ArrayList<Integer>();
		for(Customer cus : customerList){
			int newOrgKey = resourceIF.genOrgObjKey();
			OrganizationDao.createCustomerAndOrg(companyKey, newOrgKey, cus.getParentObjKey(),
				cus.getSeqNO(), cus.getId().toLowerCase(), cus.getName(), cus.getShortName(), cus.getDocServerId(),
				cus.getNote(), cus.getVatNumber(),
				cus.getDepartmentInCharge(), cus.getResponsiblePerson(), cus.getBusinessAddress(), cus.getBusinessZipcode(),
				cus.getInvoiceAddress(), cus.getInvoiceZipcode(), cus.getPhone(), cus.getFax(),
				cus.getEmail(), cus.getIndustry(), cus.getContact(), cus.getContactInfo(), cus.getAgentKey());
			logDao.log(companyKey, userKey, "new customer: " + newOrgKey);
			newOrgKeyList.add(newOrgKey);
		}
		return newOrgKeyList;
	}

	/**
	 * A non-internal base yields null. An internal base that is already a Department is returned
	 * as the same instance. Otherwise the full Department is reloaded by company key and
	 * orgObjKey.
	 */
	@Override
	public Department convertToDepartment(OrganizationBase orgBase) {
		if(!orgBase.isInternal()){
			return null;
		}else{
			if(orgBase instanceof Department){
				return (Department)orgBase;
			}
			return getDepartment(orgBase.getCompanyKey(), orgBase.getOrgObjKey());
		}
	}
	
	/**
	 * Any orgType outside the three handled values, for example 3 or -1, falls through and returns
	 * null rather than throwing.
	 */
	@Override
	public OrganizationBase getOrganizationBase(int companyKey, int orgKey, int orgType) {
		// 0: department, 1: vendor, 2: customer
		if(orgType == 0){
			return getDepartment(companyKey, orgKey);
		}else if(orgType == 1){
			return getVendor(companyKey, orgKey);
		}else if(orgType == 2){
			return getCustomer(companyKey, orgKey);
		}
		
		return null;
	}
	
	@Override
	@Transactional
	public void updateDepartments(List<Department> departments) {
		// Applies the same two-step write as updateDepartment to each element, but all elements
		// share one transaction. A failure on the third department therefore also undoes the first
		// two under Spring's default rollback rules.
		for(Department dep : departments){
			OrganizationDao.updateOrganization(dep.getOrgObjKey(), dep.getCompanyKey(), dep.getParentObjKey(),
					dep.getId(), dep.getName(), dep.getShortName(), dep.getDocServerId(), dep.getNote(), dep.getSeqNO(), dep.getStatus());
			OrganizationDao.updateDepartment(dep.getOrgObjKey(), dep.getCompanyKey(), dep.getDirectedBy(),
					dep.getDirectedByList(),dep.getExtDirectedByList(),
					dep.getLdapCN(), dep.getLdapOU(), dep.getLdapID());
		}
	}
	
	@Override
	@Transactional
	public void updateVendors(List<Vendor> vendors) {
		for(Vendor vendor : vendors){
			OrganizationDao.updateOrganization(vendor.getOrgObjKey(), vendor.getCompanyKey(), vendor.getParentObjKey(),
					vendor.getId(), vendor.getName(), vendor.getShortName(), vendor.getDocServerId(), vendor.getNote(), vendor.getSeqNO(), vendor.getStatus());
			OrganizationDao.updateVendor(vendor.getOrgObjKey(), vendor.getCompanyKey(), vendor.getVatNumber(),
					vendor.getResponsiblePerson(), vendor.getAddress(), vendor.getPhone(), vendor.getFax(), vendor.getEmail(),
					vendor.getIndustry(), vendor.getContact(), vendor.getContactInfo(), vendor.getAgentKey());
		}
	}
	
	@Override
	@Transactional
	public void updateCustomers(List<Customer> customers) {
		for(Customer cus : customers){
			OrganizationDao.updateOrganization(cus.getOrgObjKey(), cus.getCompanyKey(), cus.getParentObjKey(), cus.getId(),
					cus.getName(), cus.getShortName(), cus.getDocServerId(), cus.getNote(), cus.getSeqNO(), cus.getStatus());
			OrganizationDao.updateCustomer(cus.getOrgObjKey(), cus.getCompanyKey(), cus.getVatNumber(),
					cus.getDepartmentInCharge(), cus.getResponsiblePerson(), cus.getBusinessAddress(), cus.getBusinessZipcode(), cus.getInvoiceAddress(),
					cus.getInvoiceZipcode(), cus.getPhone(), cus.getFax(), cus.getEmail(), cus.getIndustry(),
					cus.getContact(), cus.getContactInfo(), cus.getAgentKey());
		}
	}

	/**
	 * Form rows are numbered 1..rowNum and every field name carries the suffix _i. A missing or
	 * non-positive rowNum logs a warning and returns an empty list.
	 */
	@Override
	public List<Department> makeDepartmentListFromFsForUpdate(FormSetting<?> fs, Company company) {
		List<Department> updateDepartments = Lists.newLinkedList();
		int rowNum = fs.getInt("rowNum", 0);
		if(rowNum <= 0){
			logger.warn("rowNum should be positive integer! rowNum:" + rowNum);
			return updateDepartments;
		}
		int companyKey = company.getCompanyKey();
		for(int i=1;i<=rowNum;i++){
			int orgKey = fs.getInt("org_key_" + i, -1);
			String name = fs.getValue("org_name_" + i);
			String id = fs.getValue("org_id_" + i);
			
			// Rows with a missing key (default -1), a non-positive key, or an empty name or id are
			// skipped silently. The returned list can therefore be shorter than rowNum.
			if(orgKey<=0 || name.isEmpty() || id.isEmpty()){
				continue;
			}
			
			// The stored department supplies every value the form does not control, and serves as
			// the default for the optional fields.
			Department oldDep = getDepartment(companyKey, orgKey);
			
			// Only id, name, short name, doc server id and note come from the form. Parent, seqNO,
			// directed-by data, status, LDAP fields and type always keep their stored values.
			// Example: row 2 with org_key_2=15 and no org_short_name_2 keeps department 15's
			// stored short name.
			Department newDepartment = new Department(orgKey, companyKey, oldDep.getParentObjKey(), id, name,
				fs.getValue("org_short_name_" + i, oldDep.getShortName()),
				fs.getValue("doc_server_id_" + i, oldDep.getDocServerId()),
				oldDep.getDocServerName(), fs.getValue("note_" + i, oldDep.getNote()),
				oldDep.getSeqNO(), oldDep.getDirectedBy(), oldDep.getDirectedByID(), 
				oldDep.getDirectedByList(), oldDep.getExtDirectedByList(),
				oldDep.getStatus(), oldDep.getLdapCN(), oldDep.getLdapOU(), oldDep.getLdapID(), 
				oldDep.getType());
			updateDepartments.add(newDepartment);
		}
		return updateDepartments;
	}

	/**
	 * Follows the same row scheme and skip rules as the department variant, but loads the stored
	 * Vendor for defaults.
	 */
	@Override
	public List<Vendor> makeVendorListFromFsForUpdate(FormSetting<?> fs, Company company) {
		List<Vendor> updateVendors = Lists.newLinkedList();
		int rowNum = fs.getInt("rowNum", 0);
		if(rowNum <= 0){
			logger.warn("rowNum should be positive integer! rowNum:" + rowNum);
			return updateVendors;
		}
		int companyKey = company.getCompanyKey();
		for(int i=1;i<=rowNum;i++){
			int orgKey = fs.getInt("org_key_" + i, -1);
			String name = fs.getValue("org_name_" + i);
			String id = fs.getValue("org_id_" + i);
			
			if(orgKey<=0 || name.isEmpty() || id.isEmpty()){
				continue;
			}
			
			Vendor oldVen = getVendor(companyKey, orgKey);
			
			// The form can change short name, VAT number, responsible person, address, phone, fax,
			// email, doc server id and note. Industry, contact, agent data, doc server name,
			// seqNO, status and type are always copied from the stored vendor.
			Vendor newVendor = new Vendor(orgKey, companyKey, oldVen.getParentObjKey(), id, name,
				fs.getValue("org_short_name_" + i, oldVen.getShortName()),
				oldVen.getIndustry(),
				fs.getValue("vat_number_" + i, oldVen.getVatNumber()),
				fs.getValue("responsible_person_" + i, oldVen.getResponsiblePerson()),
				oldVen.getContact(), oldVen.getContactInfo(),
				oldVen.getAgentKey(), oldVen.getAgentName(), oldVen.getAgentID(),
				fs.getValue("address_" + i, oldVen.getAddress()),
				fs.getValue("phone_" + i, oldVen.getPhone()),
				fs.getValue("fax_" + i, oldVen.getFax()),
				fs.getValue("email_" + i, oldVen.getEmail()),
				fs.getValue("doc_server_id_" + i, oldVen.getDocServerId()),
				oldVen.getDocServerName(),
				fs.getValue("note_" + i, oldVen.getNote()),
				oldVen.getSeqNO(),
				oldVen.getStatus(), oldVen.getType());
			updateVendors.add(newVendor);
		}
		return updateVendors;
	}

	/**
	 * Follows the same row scheme and skip rules as the department variant. The list holds updated
	 * copies of existing customers; no new customers are built.
	 */
	@Override
	public List<Customer> makeCustomerListFromFsForUpdate(FormSetting<?> fs, Company company) {
		List<Customer> addOrgs = Lists.newLinkedList();
		int rowNum = fs.getInt("rowNum", 0);
		if(rowNum <= 0){
			logger.warn("rowNum should be positive integer! rowNum:" + rowNum);
			return addOrgs;
		}
		int companyKey = company.getCompanyKey();
		for(int i=1;i<=rowNum;i++){
			int orgKey = fs.getInt("org_key_" + i, -1);
			String name = fs.getValue("org_name_" + i);
			String id = fs.getValue("org_id_" + i);
			
			if(orgKey<=0 || name.isEmpty() || id.isEmpty()){
				continue;
			}
			
			Customer oldCus = getCustomer(companyKey, orgKey);
			
			// Form-controlled fields are short name, VAT number, department in charge, responsible
			// person, business and invoice address and zipcode, phone, fax, email, doc server id
			// and note. Industry, contact, agent data, doc server name, seqNO, status and type are
			// always copied from the stored customer.
			Customer newCustomer = new Customer(orgKey, companyKey, oldCus.getParentObjKey(), id, name,
				fs.getValue("org_short_name_" + i, oldCus.getShortName()),
				oldCus.getIndustry(),
				fs.getValue("vat_number_" + i, oldCus.getVatNumber()),
				fs.getValue("department_in_charge_" + i, oldCus.getDepartmentInCharge()),
				fs.getValue("responsible_person_" + i, oldCus.getResponsiblePerson()),
				oldCus.getContact(), oldCus.getContactInfo(),
				oldCus.getAgentKey(), oldCus.getAgentName(), oldCus.getAgentID(),
				fs.getValue("business_address_" + i, oldCus.getBusinessAddress()),
				fs.getValue("business_zipcode_" + i, oldCus.getBusinessZipcode()),
				fs.getValue("invoice_address_" + i, oldCus.getInvoiceAddress()),
				fs.getValue("invoice_zipcode_" + i, oldCus.getInvoiceZipcode()),
				fs.getValue("phone_" + i, oldCus.getPhone()),
				fs.getValue("fax_" + i, oldCus.getFax()),
				fs.getValue("email_" + i, oldCus.getEmail()),
				fs.getValue("doc_server_id_" + i, oldCus.getDocServerId()),
				oldCus.getDocServerName(),
				fs.getValue("note_" + i, oldCus.getNote()),
				oldCus.getSeqNO(),
				oldCus.getStatus(), oldCus.getType());
			addOrgs.add(newCustomer);
		}
		return addOrgs;
	}
	
	@Override
	public void createOrgFulltextSearchIndex(Company company, int orgKey) {
		// Goes through the two-argument getOrganizationBase, so orgKey 0 takes that method's
		// special DAO branch.
		OrganizationBase org = getOrganizationBase(company.getCompanyKey(), orgKey);
		// The numeric arguments are passed to the search service exactly as written.
		searchIF.createSearchIndex(company, 22, org, 0, 0);
	}

	@Override
	public List<String> getOrgId(int companyKey){
		return OrganizationDao.loadOrgId(companyKey);
	}
	
	@Override
	public List<Map<String,String>> getOrganizationInWSTeam(int companyKey, int workSheetObjKey){
		return OrganizationDao.getOrganizationInWSTeam(companyKey, workSheetObjKey);
	}
	
	@Override
	public List<Map<String,String>> getOrganizationByOrgNameInWSTeam(int companyKey, String orgName, int workSheetObjKey){
		return OrganizationDao.getOrganizationByOrgNameInWSTeam(companyKey, orgName, workSheetObjKey);
	}

	@Override
	public Map<String, Object> getOrganizationByOrgKeyInWSTeam(int companyKey, int orgKey, int workSheetObjKey) {
		return OrganizationDao.getOrganizationByOrgKeyInWSTeam(companyKey, orgKey, workSheetObjKey);
	}
	
	/**
	 * Walks up the department parent chain from orgObjKey and reports whether ancestorOrgObjKey
	 * appears as a parent along the way. Lookup failures end the walk with false.
	 */
	@Override
	public boolean isAncestorOrganization(int companyKey, int ancestorOrgObjKey, int orgObjKey) {
		Department dep = null;
		try{
			dep = getDepartment(companyKey, orgObjKey);
		}catch(Exception e){
			return false;
		}
		
		// A direct parent match ends the search at once, with no further lookups.
		if(dep.getParentObjKey() == ancestorOrgObjKey){
			return true;
		}
		
		// walk up the parent chain until the ancestor or the root is reached
        for (;;) {
			try{
				// Each pass loads the current department's parent and tests that parent's own
				// parent. Example: ancestor 5, department 12 with parent 8, department 8 with
				// parent 5. The check at 485 fails (8 is not 5), this load fetches department 8,
				// and its parent 5 returns true.
				dep = getDepartment(companyKey, dep.getParentObjKey());
				
				if(dep.getParentObjKey() == ancestorOrgObjKey){
					return true;
				}
				
				// Reaching the department with key 0 stops the walk with false, but only when the
				// ancestor asked for is not 0. When ancestorOrgObjKey is 0, the walk ends only on
				// a parent match or an exception.
				if(dep.getOrgObjKey() == 0 && ancestorOrgObjKey != 0){
					return false;
				}
			}catch(Exception e){
				return false;
			}
        }
	}

	@Override
	public void unArchiveDepartments(int companyKey, int orgType, JSONArray request) {
		// Each element of the JSON array is read as a string and collected in array order. An
		// empty array hands an empty list to the DAO.
		ArrayList<String> orgList = new ArrayList<String>();
		for (int i = 0; i < request.length(); i++) {
			orgList.add(request.getString(i));
		}
		OrganizationDao.unArchiveDepartments(companyKey, orgType, orgList);
	}

	@Override
	public void validateExternalOrg(Company company, FormSetting<?> fs, CtuResourceBundle rb,
		OrganizationBase oldOrgBase)
		throws ValidationException {
		// Problems are collected into this one exception so the user sees every message at once.
		// It is thrown only at the end, if at least one message was added.
		ValidationException ve = new ValidationException();

		BasicValidation.validateEmpty(fs, "org_name", rb.getString("wm.label.om.company.name"), false, ve);
		BasicValidation.validateEmpty(fs, "org_id", rb.getString("wm.label.om.company.id"), false, ve);
		String orgId = fs.getValue("org_id");

		// The duplicate check scans every organization base of the company, not only external
		// ones.
		List<OrganizationBase> dbOrgs = resourceIF.getOrganizationBases(company.getCompanyKey());
		for(OrganizationBase org:dbOrgs) {
			// Suspended organizations do not count as duplicates, and neither does the
			// organization being edited (matched by orgObjKey). The lowercased submitted id is
			// compared, so "ABC" collides with a stored "abc".
			if (!org.isSuspended() &&
					org.getId().equals(orgId.toLowerCase()) &&
					(oldOrgBase == null || oldOrgBase.getOrgObjKey() != org.getOrgObjKey())) {
				fs.markLabel("org_id");
				ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
				// Stops at the first collision so the duplicate message is added once.
				break;
			}
		}

		// Allows only ASCII letters, digits, hyphen and underscore. The pattern itself also
		// accepts the empty string, which is left to the empty-field check above.
		if(!orgId.matches("[-_A-Za-z0-9]*")){
			fs.markLabel("org_id");
			ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");
		}

		// a VAT number is either empty or eight digits
		String vatNumber = fs.getValue("vat_number");
		// Example: "12345678" passes, "" passes, "1234567" (seven digits) and "1234567a" both mark
		// the field and add the wrong-VAT message.
		if(vatNumber.length() == 8 && vatNumber.matches("[0-9]*")){
			try {
				Integer.parseInt(vatNumber);
			}
			catch (NumberFormatException nfe) {
				fs.markLabel("vat_number");
				ve.addMessage("msg.validation.vat_number_is_wrong");
			}
		}
		else if(!vatNumber.isEmpty()){
			fs.markLabel("vat_number");
			ve.addMessage("msg.validation.vat_number_is_wrong");
		}

		// The email field goes through BasicValidation, which adds any message to the same
		// collected exception.
		BasicValidation.validateEmailId(fs, "email", true, ve);

		if(ve.hasMessage()){
			throw ve;
		}
	}
}
