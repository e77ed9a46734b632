package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.Vendor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The organization data access object interface
 */
public interface OrganizationDaoIF {

	/**
	 * Insert new department and organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgType					The organization type.
	 * @param seqNo						The sequence number.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param orgFax					The organization fax number.
	 * @param OrgEmail					The organization email.
	 * @param orgAddress				The organization address.
	 * @param orgWebsite				The organization website url.
	 * @return int	The newly created organization object key.
	 */
	public int createDepartmentAndOrg(
			int companyKey,
			int parentObjKey,
			int orgType,
			int seqNo,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String OrgEmail,
			String orgAddress,
			String orgWebsite);
	
	/**
	 * Insert new vendor and organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgType					The organization type.
	 * @param seqNo						The sequence number.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param orgFax					The organization fax number.
	 * @param orgEmail					The organization email.
	 * @param orgAddress				The organization address.
	 * @param orgCity					The organization city.
	 * @param orState					The organization state.
	 * @param orgZip					The organization zip code.
	 * @param orgCountry				The organization country.
	 * @param orgContact				The organization contact info.
	 * @param orgContactPhone			The organization contact phone number
	 * @param orgContactEmail			The organization contact email.
	 * @param vendorType				The vendor type.
	 * @return int						The newly created vendor object key.
	 */
	public int createVendorAndOrg(
			int companyKey,
			int parentObjKey,
			int orgType,
			int seqNo,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String orgEmail,
			String orgAddress,
			String orgCity,
			String orState,
			String orgZip,
			String orgCountry,
			String orgContact,
			String orgContactPhone,
			String orgContactEmail,
			int vendorType);
	
	/**
	 * Insert new customer and organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgType					The organization type.
	 * @param seqNo						The sequence number.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param orgFax					The organization fax number.
	 * @param orgEmail					The organization email.
	 * @param orgAddress				The organization address.
	 * @param orgCity					The organization city.
	 * @param orState					The organization state.
	 * @param orgZip					The organization zip code.
	 * @param orgCountry				The organization country.
	 * @param orgContact				The organization contact info.
	 * @param orgContactPhone			The organization contact phone number
	 * @param orgContactEmail			The organization contact email.
	 * @param orgWebsite				The organization website url.
	 * @param orgNotes					The organization notes.
	 * @param orTaxId					The organization tax Id.
	 * @param orgAccountNo				The organization account number.
	 * @param customerType				The customer type.
	 * @return int						The newly created customer object key.
	 */
	public int createCustomerAndOrg(
			int companyKey,
			int parentObjKey,
			int orgType,
			int seqNo,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String orgEmail,
			String orgAddress,
			String orgCity,
			String orState,
			String orgZip,
			String orgCountry,
			String orgContact,
			String orgContactPhone,
			String orgContactEmail,
			String orgWebsite,
			String orgNotes,
			String orTaxId,
			String orgAccountNo,
			int customerType);
	
	/**
	 * Update a department and organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param orgObjKey					The organization object key.
	 * @param parentObjKey			    The parent object key.
	 * @param deptName					The department name.
	 * @param deptDesc					The department description.
	 * @param deptPhone					The department phone number.
	 * @param deptFax					The department fax number.
	 * @param deptEmail					The department email.
	 */
	public void updateDepartmentAndOrg(
			int companyKey,
			int orgObjKey,
			int parentObjKey,
			String deptName,
			String deptDesc,
			String deptPhone,
			String deptFax,
			String deptEmail);
	
	/**
	 * Retrieve a department record from the database by department object key.
	 * 
	 * @param companyKey		The company key.
	 * @param deptObjKey	    The department object key.
	 * @return Department
	 */
	public Department loadDepartment(int companyKey, int deptObjKey);	
	
	/**
	 * Retrieve a customer record from the database by customer object key.
	 * 
	 * @param companyKey		        The company key.
	 * @param customerObjKey	        The customer object key.
	 * @return Customer
	 */
	public Customer loadCustomer(int companyKey, int customerObjKey);

	/**
	 * Retrieve all customer records from the database
	 * 
	 * @param companyKey		        The company key.
	 * @return List<Customer>
	 */
	public List<Customer> loadAllCustomers(int companyKey);
	
	/**
	 * Retrieve customer records from the database by customer Id
	 * 
	 * @param companyKey		        The company key.
	 * @param orgId		     The customer Id
	 * @return List<Customer>
	 */
	public List<Customer> loadCustomersById(int companyKey, String orgId);
	
	/**
	 * Retrieve a vendor record from the database by vendor object key.
	 * 
	 * @param companyKey		The company key.
	 * @param vendorObjKey	    The vendor object key.
	 * @return Vendor
	 */
	public Vendor loadVendor(int companyKey, int vendorObjKey);

	/**
	 * Retrieve all vendor records from the database
	 * 
	 * @param companyKey		        The company key.
	 * @return List<Vendor>
	 */
	public List<Vendor> loadAllVendors(int companyKey);
	
	/**
	 * Retrieve an organization record from the database by organization and parent object key.
	 *
	 * @param companyKey			The company key.
	 * @param orgObjKey			The organization object key.
	 * @param parentObjKey		    The parent object key.
	 * @return OrganizationBase
	 */
	public OrganizationBase loadOrganizationBase(int companyKey, int orgObjKey, int parentObjKey);

	/**
	 * Retrieves an organization by object key.
	 *
	 * @param companyKey    The company key.
	 * @param orgObjKey      The organization object key.
	 * @return OrganizationBase
	 */
	public OrganizationBase loadOrganizationBase(int companyKey, int orgObjKey);

	/**
	 * Returns the list of Organizations
	 * by the given parent object key and organization type
	 *
	 * @param companyKey				    The company key.
	 * @param parentObjKey					The parent object key.
	 * @param orgType						The organization type.
	 * @return List<OrganizationBase>
	 */
	public List<OrganizationBase> loadOrganizationsByParentObjKey(int companyKey, int parentObjKey, int orgType);

	/**
	 * Returns the children of an organization, of every type, in sequence order
	 *
	 * @param parentObjKey					The parent object key.
	 * @return List<OrganizationBase>
	 */
	public List<OrganizationBase> loadChildOrganizations(int parentObjKey);

	/**
	 * Returns the list of Organizations
	 * by the parent object keys and organization type
	 *
	 * @param companyKey				    The company key.
	 * @param parentObjKeys					The parent object keys.
	 * @param orgType						The organization type.
	 * @return List<OrganizationBase>
	 */
	public List<OrganizationBase> loadOrganizationsByParentObjKeys(int companyKey, Collection<Integer> parentObjKeys, int orgType);

	/**
	 * Returns the number of sub organization
	 * by the given parent object key and organization type
	 *
	 * @param companyKey				    The company key.
	 * @param parentObjKey					The parent object key.
	 * @param orgType						The organization type.
	 * @return the number of organizations
	 */
	public int countOrganizations(int companyKey, int parentObjKey, int orgType);

	/**
	 * Returns the organization by the organization Id
	 *
	 * @param companyKey				    The company key.
	 * @param orgType						The organization type.
	 * @param orgId							The organization id
	 * @return OrganizationBase
	 */
	public OrganizationBase loadOrganizationByOrgId(int companyKey, int orgType, String orgId);	
	
	/**
	 * Retrieves a department by the department Id
	 *
	 * @param companyKey						The company key.
	 * @param orgId							    The organization id
	 * @return Department
	 */
	public Department loadDepartmentByOrgId(int companyKey, String orgId);	
	
	/**
	 * Returns the list of all Organizations of the company
	 *
	 * @param companyKey				    The company key.
	 * @return List<OrganizationBase>
	 */
	public List<OrganizationBase> loadAllOrganizations(int companyKey);
	
	/**
	 * Insert new organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgType					The organization type.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param OrgEmail					The organization email.
	 * @param seqNo						The sequence number.
	 * @param orgLevel					The organization level.
	 * @param orgNotes					The organization notes.
	 */
	public void createOrganization(
			int companyKey,
			int parentObjKey,
			int orgType,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String OrgEmail,
			int seqNo,
			int orgLevel,
			String orgNotes);
	
	/**
	 * Insert new department to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgType					The organization type.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param deptDesc					The organization description.
	 */
	public void createDepartment(
			int companyKey,
			int parentObjKey,
			int orgType,
			String orgId,
			String orgName,
			String deptDesc);
	
	/**
	 * Insert new vendor to the database.
	 *
	 * @param companyKey		The company key.
	 * @param parentObjKey		The parent object key.
	 * @param orgId				The vendor Id.
	 * @param orgName			The vendor name.
	 * @param orgDesc			The vendor description
	 * @param orgPhone			The vendor phone number.
	 * @param orgFax			The vendor fax number.
	 * @param orgEmail			The vendor email.
	 * @param orgAddress	    The vendor address.
	 * @param orgCity			The vendor city.
	 * @param orgZip             The vendor zip code.
	 * @param vendorType	    The vendor type.
	 */
	public void createVendor(
			int companyKey,
			int parentObjKey,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String orgEmail,
			String orgAddress,
			String orgCity,
			String orgZip,
			int vendorType);
	
	/**
	 * Insert new customer to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param orgFax					The organization fax number.
	 * @param orgEmail					The organization email.
	 * @param orgAddress				The organization address.
	 * @param orgCity					The organization city.
	 * @param orState					The organization state.
	 * @param orgZip					The organization zip code.
	 * @param orgCountry				The organization country.
	 * @param orgContact				The organization contact info.
	 * @param orgContactPhone			The organization contact phone number
	 * @param customerType	            The customer type.
	 */
	public void createCustomer(
			int companyKey,
			int parentObjKey,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String orgEmail,
			String orgAddress,
			String orgCity,
			String orState,
			String orgZip,
			String orgCountry,
			String orgContact,
			String orgContactPhone,
			int customerType);	
	
	/**
	 * Update an existing organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param orgObjKey					The organization object key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param OrgEmail					The organization email.
	 * @param seqNo						The sequence number.
	 * @param orgNotes					The organization notes.
	 */
	public void updateOrganization(
			int companyKey,
			int orgObjKey,
			int parentObjKey,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String OrgEmail,
			int seqNo,
			String orgNotes);
	
	/**
	 * Update an existing organization to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param orgObjKey					The organization object key.
	 * @param parentObjKey			    The parent object key.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 */
	public void updateOrganization(
			int companyKey,
			int orgObjKey,
			int parentObjKey,
			String orgName,
			String orgDesc);
	
	/**
	 * Update an existing department to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param deptObjKey					The department object key.
	 * @param deptName					The department name.
	 * @param deptDesc					The department description.
	 * @param deptPhone					The department phone number.
	 */
	public void updateDepartment(
			int companyKey,
			int deptObjKey,
			String deptName,
			String deptDesc,
			String deptPhone);
	
	/**
	 * Update an existing department to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param deptObjKey					The department object key.
	 * @param parentObjKey			    The parent object key.
	 * @param deptName					The department name.
	 * @param deptDesc					The department description.
	 * @param deptPhone					The department phone number.
	 * @param deptFax					The department fax number.
	 * @param deptEmail					The department email.
	 */
	public void updateDepartment(
			int companyKey,
			int deptObjKey,
			int parentObjKey,
			String deptName,
			String deptDesc,
			String deptPhone,
			String deptFax,
			String deptEmail);
	
	/**
	 * Update an existing vendor to the database.
	 *
	 * @param companyKey		The company key.
	 * @param vendorObjKey		The vendor object key.
	 * @param orgId				The vendor Id.
	 * @param orgName			The vendor name.
	 * @param orgDesc			The vendor description
	 * @param orgPhone			The vendor phone number.
	 * @param orgFax			The vendor fax number.
	 * @param orgEmail			The vendor email.
	 * @param orgAddress	    The vendor address.
	 * @param orgCity			The vendor city.
	 * @param orgZip            The vendor zip code.
	 * @param vendorType	    The vendor type.
	 */
	public void updateVendor(
			int companyKey,
			int vendorObjKey,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String orgEmail,
			String orgAddress,
			String orgCity,
			String orgZip,
			int vendorType);
	
	/**
	 * Update an existing customer to the database.
	 * 
	 * @param companyKey				The company key.
	 * @param customerObjKey			The customer object key.
	 * @param orgId						The organization Id.
	 * @param orgName					The organization name.
	 * @param orgDesc					The organization description.
	 * @param orgPhone					The organization phone number.
	 * @param orgFax					The organization fax number.
	 * @param orgEmail					The organization email.
	 * @param orgAddress				The organization address.
	 * @param orgCity					The organization city.
	 * @param orState					The organization state.
	 * @param orgZip					The organization zip code.
	 * @param orgCountry				The organization country.
	 * @param orgContact				The organization contact info.
	 * @param orgContactPhone			The organization contact phone number
	 * @param customerType	            The customer type.
	 */
	public void updateCustomer(
			int companyKey,
			int customerObjKey,
			String orgId,
			String orgName,
			String orgDesc,
			String orgPhone,
			String orgFax,
			String orgEmail,
			String orgAddress,
			String orgCity,
			String orState,
			String orgZip,
			String orgCountry,
			String orgContact,
			String orgContactPhone,
			int customerType);	
	
	/**
	 * Update document server for an organization object.
	 * 
	 * @param companyKey				    The company key.
	 * @param orgObjKey				        The organization object key.
	 * @param docServer				        The document server path.
	 */	
	public void updateOrganizationDocServer(int companyKey, int orgObjKey, String docServer);

	/**
	 * Move the given organization to a new parent with the specified sequence number.
	 *
	 * @param companyKey 		The company key
	 * @param orgObjKey 		The organization object key
	 * @param parentObjKey 		The new parent object key
	 * @param seqNo 			The sequence number
	 */
	public void moveOrganization(int companyKey, int orgObjKey, int parentObjKey, int seqNo);

	/**
	 * Archives given organization.
	 *
	 * @param companyKey 	The company key
	 * @param orgObjKey 	The organization object key
	 */
	public void archiveOrganization(int companyKey, int orgObjKey);
	
	/**
	 * Get the list of organization object keys under a parent object
	 * 
	 * @param comanyKey                   The company key.
	 * @param parentObjKey                The parent object key.
	 * @param orgType                     The organization type.
	 * @return List
	 */
	public List<Integer> getOrgObjKeys(int comanyKey, int parentObjKey, int orgType);
	
	/**
	 * Update the sequence number of an organization
	 * 
	 * @param orgObjKey	    The organization object key.
	 * @param companyKey    The company key.
	 * @param seqNo         The sequence number.
	 */
	public void updateOrganizationSeqNo(int orgObjKey, int companyKey, int seqNo);

	/**
	 * Update the directed by list of a department
	 * 
	 * @param companyKey 	   The company key.
	 * @param deptObjKey       The department object key.
	 * @param directedByList   The directed by list for the department
	 */
	public void updateDepartmentDirectedByList(int companyKey, int deptObjKey, String directedByList);	
	
	/**
	 * Update the extended directed by list of a department
	 * 
	 * @param companyKey 	   The company key.
	 * @param deptObjKey       The department object key.
	 * @param directedByList   The extended directed by list for the department
	 */
	public void updateDepartmentExtDirectedByList(int companyKey, int deptObjKey, String directedByList);
	
	/**
	 * Update the name of an organization.
	 * 
	 * @param companyKey	    The company key.
	 * @param orgObjKey			The organization object key.
	 * @param orgType	        The organization type.
	 * @param orgName	        The organization name.
	 */
	public void updateOrganizationName(int companyKey, int orgObjKey, int orgType, String orgName);

	/**
	 * Retrieve all department records from the database
	 * 
	 * @param companyKey		        The company key
	 * @return List<Department>
	 */
	public List<Department> loadAllDepartments(int companyKey);
	
	/**
	 * Retrieve all department records with the given status from the database
	 * 
	 * @param companyKey		        The company key
	 * @param status            The active status flag
	 * @return List<Department>
	 */
	public List<Department> loadAllDepartmentsIsStatus(int companyKey, String status);
	
	/**
	 * Retrieve all department records with a specific parent obj key from the database
	 * 
	 * @param companyKey		        The company key
	 * @param parentObjKey				The parent obj key
	 * @param status            		The active status flag
	 * @return List<Department>
	 */
	public List<Department> loadAllDepartments4Parent(int companyKey, int parentObjKey, String status);

	/**
	 * Retrieve all organization Id records from the database
	 * 
	 * @param companyKey		        The company key
	 * @return List<String>
	 */
	public List<String> loadOrgId(int companyKey);	
	
	/**
	 * Returns a list of organization names and their keys.
	 *
	 * @param companyKey				    The company key
	 * @param justDepartments				    Flag to only get departments
	 *
	 * @return List 		Organization names and their keys.
	 */
	public List<Map<String, String>> getOrganizationNodes(int companyKey, boolean justDepartments);
	
	/**
	 * Returns a list of organization names and their keys by type
	 *
	 * @param companyKey				    The company key
	 * @param orgType				        The organization type
	 *
	 * @return List 		Organization names and their keys.
	 */
	public List<Map<String, String>> getOrganizationByType(int companyKey, int orgType);

	/**
	 * The method gets the list of organizations in the team of a project
	 *
	 * @param companyKey	The company key
	 * @param projKey	The project key
	 * @return  List<Map<String, String>>
	 */
	public List<Map<String, String>>getOrganizationInWSTeam(int companyKey, int projKey);

	/**
	 * The method gets the list of organizations by their name in team.
	 *
	 * @param companyKey	The company key
	 * @param orgName      organization name
	 * @param projKey	The project key
	 * @return  List<Map<String, String>>
	 */
	public List<Map<String, String>>getOrganizationByOrgNameInWSTeam(int companyKey, String orgName, int projKey);

	/**
	 * The method gets the organization information in the team of a project
	 *
	 * @param companyKey	The company key
	 * @param objectKey		The organization object Key
	 * @param projKey	The project key
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getOrganizationByOrgKeyInWSTeam(int companyKey, int objectKey, int projKey);

	/**
	 * Unarchive departments passed as a list of department ids under an organization
	 *
	 * @param companyKey 		The company key
	 * @param orgObjKey 		The organization object key
	 * @param deptIds 			The department ids
	 */
	public void unArchiveDepartments(int companyKey, int orgObjKey, ArrayList<String> deptIds);	
}
