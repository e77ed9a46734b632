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

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Service for departments, vendors and customers belonging to objKey.
 */
public interface OrganizationIF extends IFServer {
	List<Department> getDepartments(int objKey) throws ServerException;

    /**
     * Get the departments specified by objKey and status
     *
     * @param objKey
     * @param departmentOpsEnum status of the departments(ACTIVE/ARCHIVED)
     * @return departments with the given status
     * @throws ServerException
     */
	List<Department> getDepartmentsIsStatus(int objKey , String departmentOpsEnum) throws ServerException;
	/**
	 * Departments below parentObjKey, selected by the same status string as
	 * getDepartmentsIsStatus.
	 */
	List<Department> getDepartments4Parent(int objKey, int parentObjKey, String departmentOpsEnum) throws ServerException;

    /**
     * Get the department specified by objKey and departmentKey
     *
     * @param objKey
     * @param departmentKey
     * @return department
     * @throws ServerException
     */
	Department getDepartment(int objKey , int departmentKey) throws ServerException;

    /**
     * Get the department specified by orgId
     *
     * @param objKey
     * @param orgId
     * @return department with the given orgId
     * @throws ServerException
     */
	Department getDepartmentByOrgId(int objKey , String orgId) throws ServerException;

    /**
     * Get all vendors
     *
     * @param objKey
     * @return list of vendors
     * @throws ServerException
     */
	List<Vendor> getVendors(int objKey) throws ServerException;

    /**
     * Get the vendor specified by objKey and vendorKey
     * @param objKey
     * @param vendorKey
     * @return vendor
     * @throws ServerException
     */
	Vendor getVendor(int objKey , int vendorKey) throws ServerException;

    /**
     * Get all customers
     *
     * @param objKey
     * @return list of customers
     * @throws ServerException
     */
	List<Customer> getCustomers(int objKey) throws ServerException;

	/**
	 * Get the customers specified by objKey and orgId
	 * @param objKey
	 * @param orgId
	 * @return list of customers
	 */
	List<Customer> getCustomersById(int objKey, String orgId);

	/**
	 * Get the customer specified by objKey and customerKey
	 * @param objKey
	 * @param customerKey
	 * @return customer
	 */
	Customer getCustomer(int objKey , int customerKey) throws ServerException;

	/**
	 * createVendor declares no checked exception, unlike createDepartment and createCustomer, so
	 * callers get no compile-time prompt to handle its failures.
	 */
	int createDepartment(Department department, int objKey, int userKey) throws ServerException;
	List<Integer> createDepartments(List<Department> departments,int objKey,int userKey) throws ServerException;
	List<Integer> createDepartmentsForStatus(List<Department> departments,int objKey,int userKey) throws ServerException;
	int createVendor(Vendor vendor, int objKey, int userKey);
	List<Integer> createVendors(List<Vendor> vendors,int objKey,int userKey) throws ServerException;
	int createCustomer(Customer customer, int objKey, int userKey) throws ServerException;
	List<Integer> createCustomers(List<Customer> customers,int objKey,int userKey) throws ServerException;

	/**
	 * Archives the given organization keys within objKey.
	 */
	void archiveOrganizations(List<Integer> organizationKeys, int objKey);

	/**
	 * Prefer this lookup over the deprecated overload below that also takes companyKey and
	 * organizationType.
	 */
	OrganizationBase getOrganizationBase(int organizationKey, int objKey);
	void updateDepartment(Department department);
	void updateVendor(Vendor department);
	void updateCustomer(Customer department);

	void updateDepartments(List<Department> departments);
	void updateVendors(List<Vendor> vendors);
	void updateCustomers(List<Customer> customers);

    /**
     * Convert OrganizationBase (as retrieved from, e.g., an issue object)
     * to Department. Transcribe common attributes only.
     *
     * @param orgBase
     * @return newly instantiated Department with common attributes transcribed
     */
	Department convertToDepartment(OrganizationBase orgBase);

	@Deprecated
    OrganizationBase getOrganizationBase(int organizationKey, int companyKey , int organizationType) throws ServerException;

    /**
     * These build entity lists from a FormSetting for the matching update methods.
     */
    List<Department> makeDepartmentListFromFsForUpdate(FormSetting<?> currentFormSetting, Company company);
	List<Vendor> makeVendorListFromFsForUpdate(FormSetting<?> currentFormSetting, Company company);
	List<Customer> makeCustomerListFromFsForUpdate(FormSetting<?> currentFormSetting, Company company);
	
	public void createOrgFulltextSearchIndex(Company company, int objKey);
	
	/**
	 * Get the OrgIds by specified objKey
	 * @param objKey
	 */
	public List<String> getOrgId(int objKey);
	
	List<Map<String, String>> getOrganizationInWSTeam(int objKey, int wsTeamKey);
	
	List<Map<String, String>> getOrganizationByOrgNameInWSTeam(int objKey, String orgFullName, int wsTeamKey) ;
	
	Map<String,Object> getOrganizationByOrgKeyInWSTeam(int objKey,int orgKey,int wsTeamKey);
	/**
	 * Tests whether ancestorKey lies above childKey in the hierarchy of orgKey.
	 */
	boolean isAncestorOrganization(int orgKey, int childKey, int ancestorKey);

    /**
     * Restores the departments listed in objs on behalf of userKey.
     */
    void unArchiveDepartments(int objKey, int userKey, JSONArray objs);

    /**
     * Validate external organization
     * @param company
     * @param fs
     * @param messages
     * @param org
     * @throws ValidationException
     */
	void validateExternalOrg(Company company, FormSetting<?> fs, CtuResourceBundle messages, OrganizationBase org) throws ValidationException;
}
