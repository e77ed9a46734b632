/*
 * Handles the web requests that add, edit and bulk-import organizations of three types (0
 * department, 1 vendor, 2 customer), registering each handler with the ASP dispatcher once the
 * bean is built. A handler reads the request's FormSetting and resolves the org type; getOrgType
 * also saves that type in the session so later requests can reuse it. It then checks OBS
 * management rights against a parent node, validates, and writes through OrganizationIF. After
 * each successful write it rebuilds search index entries (delete then create, type 22) and clears
 * the cached OBS trees in the session and in ResourceIF. Validation failures re-render the form
 * with messages and keep the user's input; success sets a done message, buttons and the menu
 * display.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.batchprocess.BatchTemplateReader;
import com.fenmetia.tm.server.batchprocess.DepartmentBatchCreateTemplateParser;
import com.fenmetia.tm.server.batchprocess.DepartmentBatchCreator;
import com.fenmetia.tm.server.batchprocess.DepartmentBatchUpdateTemplateParser;
import com.fenmetia.tm.server.batchprocess.ExternalOrganizationBatchCreateTemplateParser;
import com.fenmetia.tm.server.batchprocess.ExternalOrganizationBatchUpdateTemplateParser;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class OrganizationWIF {
	private static final Logger LOG = LoggerFactory.getLogger(OrganizationWIF.class);
	@Autowired
	private Application app;
	@Autowired
	private VirtualSession session;
	/**
	 * Dispatcher chosen by the "ASP" qualifier; registerRequests binds request tags to handlers on
	 * it, and the handlers use it again to forward to other tags.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	
	/**
	 * Used only to get the company's temporary directory for Excel uploads; Spring injection
	 * replaces the null initial value.
	 */
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private DocIF docIF;
	@Autowired
	private FileIF fileIF;
	@Autowired
	private OrganizationIF organizationIF;
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private SearchIF searchIF;

	
	/**
	 * Runs once after injection. Each tag maps to one private handler, usually in pairs: a tag
	 * that shows a form and a "do" tag that handles its submit. rm_obs_do_update_external_org is
	 * served by doUpdateExtrenalOrg, and rm_obs_update_external_org by updateExternalOrg.
	 */
	@PostConstruct
	private void registerRequests(){
		rm.registerProcessRequest("rm_obs_add_organizations", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				addOrganizations(cont);
			}
		});
		rm.registerProcessRequest("rm_obs_do_add_external_org", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doAddExternalOrg(cont);
			}
		});
		rm.registerProcessRequest("rm_obs_do_update_external_org", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doUpdateExtrenalOrg(cont);
			}
		});

		rm.registerProcessRequest("rm_obs_do_edit_organizations", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doQuickUpdateOrganizations(cont);
			}
		});

		rm.registerProcessRequest("import_unit_data_from_excel", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				importUnitDataFromExcel(cont);
			}
		});

		rm.registerProcessRequest("rm_obs_do_add_internal_org", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doAddInternalOrg(cont);
			}
		});

		rm.registerProcessRequest("rm_obs_edit_organizations", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				quickUpdateOrganizations(cont);
			}
		});
		rm.registerProcessRequest("rm_obs_update_external_org", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				updateExternalOrg(cont);  
			}
		});
	}
	
	/**
	 * Prepares the add form under the node given by parentKey, which defaults to 0. The
	 * authorization check runs before anything is put into the context, so an unauthorized user
	 * gets the exception and no form.
	 */
	private void addOrganizations(WebContext cont) throws ServerException{

		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);
		fs.put("isAdd", "Y");
		int parentKey = fs.getInt("parentKey", 0);
		int orgType = getOrgType(cont, fs);
		OBSRoot orgTree = getOrgTree(cont, orgType);
		// The current highest sequence under the parent is kept in the form; on submit the create
		// builders add one to it, so maxSeq 4 gives the new org sequence 5.
		int maxSeq = resourceIF.getMaxSeq(company.getCompanyKey(), parentKey, orgType) ;
		fs.put("maxSeq", "" + maxSeq);
		checkOBSAuth(company, user, orgTree, parentKey, orgType);
		
		// The doc server list is offered only when the company has the distributed doc service
		// module.
		if (company.hasDistributedDocServiceModule()) {
			cont.put("hasDocServer", company.hasDistributedDocServiceModule());
			List activeDocServers = docIF.loadDocServers(company);
			cont.put("docServers", activeDocServers);
		}
		cont.put("orgTree", orgTree);
		cont.put("orgType", String.valueOf(orgType));
		TMWMUtil.setFormSetting(cont, fs);
		
		// Type 0 uses the department form and types 1 and 2 the external-org form. Any other type
		// sets no display.
		if (orgType == 0) {
			TMWMUtil.setDisplay(cont, null, getOrgMenuTagByOrgType(orgType), "rm_obs_add_organizations");
		} else if (orgType == 1 || orgType == 2) {  // vendor or customer
			TMWMUtil.setDisplay(cont, null, getOrgMenuTagByOrgType(orgType), "rm_obs_add_external_org");
		}

	}

	
	/**
	 * Handles the external-org edit submit. It loads the org by org_key from the tree, checks
	 * rights on that org's parent, rebuilds the vendor or customer from the form, saves it,
	 * reindexes it and clears the caches.
	 */
	private void doUpdateExtrenalOrg(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);		
		// -1 means org_key was missing. This check comes before the cancel check, so a cancel
		// without org_key also throws.
		int orgKey = fs.getInt("org_key", -1);
		if(orgKey==-1){
			throw new InvalidParameterServerException(" orgKey not find!");
		}
		
		if (isCancel(cont)) {
			rm.forwardRequest(cont, getOrgMenuTagByOrgType(orgType));
			return;
		}		
		
		OBSRoot orgTree = getOrgTree(cont, orgType);
		// Rights are checked against the org's parent node, not the org itself, which matches how
		// the add path checks against parentKey.
		Organization organization = orgTree.getOrganization(orgKey);
		OrganizationBase ob = organization.getOrgBase();
		checkOBSAuth(company, user, orgTree, ob.getParentObjKey(), orgType);
		
		try {
			if (ob.isVendor()) {
				// The builder validates first and throws ValidationException before anything is
				// saved, so a failed form leaves the stored org unchanged.
				Vendor v = makeVendorFromFsForUpdate(company, fs, user, (Vendor)ob);
				organizationIF.updateVendor(v);		
			} else if (ob.isCustomer()) {
				Customer c = makeCustomerFromFsForUpdate(company, fs, user, (Customer)ob);
				organizationIF.updateCustomer(c);		
			}

			// The old index entry is dropped before a new one is built from the saved values, so
			// the index holds one current entry per org.
			searchIF.deleteSearchIndex(company, orgKey, 22);
			organizationIF.createOrgFulltextSearchIndex(company, orgKey);
			// The update time is bumped first and the session and server tree caches are cleared
			// next, so the next getOrgTree call reloads the edited org.
			setCachedOBSUpdateTime();
			clearCacheOBSTree(cont, orgType);
		} catch (ValidationException ve) {
			// Re-renders the external form in edit mode with the messages. The FormSetting still
			// holds the submitted values, and the unchanged organization is passed for the fields.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			fs.put("isEdit", "Y");
			cont.put("orgType", ""+orgType);
			cont.put("orgTree", orgTree);
			cont.put("organization", organization);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getOrgMenuTagByOrgType(orgType), "rm_obs_add_external_org");
			return;
		}
		
		if (ob.isVendor()) {
			TMWMUtil.setDoneMessage(cont, "msg.done.edit_vendor");
			// The done button returns to the vendor tree focused on the edited org through
			// okey=orgObjKey.
			TMWMUtil.setDoneButton(cont, 1, "button.done", "om_vendor_obs_show?okey="+ob.getOrgObjKey()+"&focus=Y", null, null);
			TMWMUtil.setDisplay(cont, null, "om_vendor_obs_show", null);
		} else if (ob.isCustomer()) {
			TMWMUtil.setDoneMessage(cont, "msg.done.edit_customer");
			TMWMUtil.setDoneButton(cont, 1, "button.done", "om_customer_obs_show?okey="+ob.getOrgObjKey()+"&focus=Y", null, null);
			TMWMUtil.setDisplay(cont, null, "om_customer_obs_show", null);
		}

	}

	/**
	 * Passes if the user can manage the whole OBS, or can manage the node orgKey in orgTree;
	 * otherwise it logs and throws AccessViolationServerException. With a null user both checks
	 * are false and the message shows "null". With a null tree only the whole-OBS right is
	 * checked.
	 */
	private void checkOBSAuth(Company company, User user, OBSRoot orgTree, int orgKey, int orgType) throws ServerException {

		boolean isHRBSManager = false;
		if (user != null) {
			isHRBSManager = resourceIF.canManageOBS(user);
		}
		boolean isOrgnizationManager = user != null && orgTree != null ? 
				resourceIF.canManageOrganization(company, user, orgTree, orgKey) : false;
		if (isHRBSManager || isOrgnizationManager) {
			// OK
		} else {
			Integer userKey = user == null ? null : user.getUserKey();
			LOG.warn("user " + userKey + " has no auth to manage organizations");
			throw new AccessViolationServerException("user " + userKey + " has no auth to manage organizations");
		}
		
	}

	/**
	 * Gives the menu tag for the org type's tree page; handlers use it both for the display and as
	 * the cancel or done target.
	 */
	private String getOrgMenuTagByOrgType(int orgType) {

		return resourceIF.getOrgMenuTagByOrgType(orgType);
		
	}

	// org_type: 1--vendor 2--customer
	private void doAddExternalOrg(WebContext cont) throws SkipTemplateException, ServerException {
		/**
		 * Customer. Vendor相关的业务
		 */
		Company company = TMWMUtil.getCompany(cont);
		// Handles the new-vendor or new-customer submit. Cancel is checked before authorization,
		// so cancelling needs no rights.
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = TMWMUtil.newFormSetting(cont);
		// External orgs are always created at top level: rights are checked against key 0, and the
		// continue button passes parentKey=0.
		int parentKey=0;
		int orgType = getOrgType(cont, fs);
		if (isCancel(cont)) {
			rm.forwardRequest(cont, getOrgMenuTagByOrgType(orgType));
			return;
		}

		
		checkOBSAuth(company, user, getOrgTree(cont, orgType), parentKey, orgType);
		int externalOrgKey=0;
		
		try {
			
			// Type 1 builds a Vendor and type 2 a Customer. Both builders validate first, so a bad
			// form throws before anything is created.
			if (orgType == 1) {
				Vendor v = makeVendorFromFsForCreate(company, fs, user);		
				externalOrgKey = organizationIF.createVendor(v,
						company.getCompanyKey(), user.getUserKey());
			} else if (orgType == 2) {
				Customer c = makeCustomerFromFsForCreate(company, fs, user);		
				externalOrgKey = organizationIF.createCustomer(c,
						company.getCompanyKey(), user.getUserKey());
			}
			
			// Indexes the key returned by the create call. For an orgType other than 1 or 2,
			// externalOrgKey keeps its starting value of 0.
			organizationIF.createOrgFulltextSearchIndex(company, externalOrgKey);
			
			setCachedOBSUpdateTime();
			clearCacheOBSTree(cont, orgType);

		} catch (ValidationException ve) {
			// On failure the form is marked as add mode again, and maxSeq is read fresh from the
			// store at parent 0. It then forwards to rm_obs_add_organizations, whose registered
			// handler is addOrganizations.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			fs.put("isAdd", "Y");
			int maxSeq = resourceIF.getMaxSeq(company.getCompanyKey(), parentKey, orgType);
			
			fs.put("maxSeq", "" + maxSeq);
			OBSRoot orgTree = getOrgTree(cont, orgType);
			cont.put("orgType", ""+orgType);
			cont.put("orgTree", orgTree);
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "rm_obs_add_organizations");
			return;
		}
		
		TMWMUtil.setDoneMessage(cont, "msg.done.add_organization");
		// Button 1 reopens the add form under the same parent, and button 2 returns to the type's
		// tree page.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_obs_add_organizations", "parentKey", "" + parentKey);
		TMWMUtil.setDoneButton(cont, 2, "button.done", getOrgMenuTagByOrgType(orgType), null, null);
		TMWMUtil.setDisplay(cont, null, getOrgMenuTagByOrgType(orgType), null);	


	}

	/**
	 * Validates with no old org, so any non-suspended org with the same id counts as a duplicate.
	 * Key and parent are 0, the agent name and id and the doc server name are empty, status is
	 * "A", and the last argument is 2, which matches the customer org type. The sequence is the
	 * form's maxSeq plus one, e.g. 7 gives 8.
	 */
	public Customer makeCustomerFromFsForCreate(Company company, FormSetting<?> fs, User user) throws ServerException, ValidationException {

		validationExternalOrg(company, fs, user.getResourceBundle(), null);


		int maxSeq = fs.getInt("maxSeq", 0);
		++maxSeq;
		
		return new Customer(0, company.getCompanyKey(), 0, 
				fs.getValue("org_id"), fs.getValue("org_name"),
				fs.getValue("org_short_name"), fs.getValue("industry"), fs.getValue("vat_number"),
				fs.getValue("department_in_charge"), fs.getValue("responsible_person"),
				fs.getValue("contact"), fs.getValue("contact_info"), 
				fs.getInt("agent_key", 0), "", "", 
				fs.getValue("business_address"),
				fs.getValue("business_zipcode"), 
				fs.getValue("invoice_address"),
				fs.getValue("invoice_zipcode"), 
				fs.getValue("phone"), fs.getValue("fax"), fs.getValue("email"), 
				fs.getValue("doc_server_id"), "", 

				fs.getValue("note"), maxSeq, "A", 2);

	}

	/**
	 * Same as the customer builder, but with one "address" field instead of business and invoice
	 * addresses, no department_in_charge, and 1 as the last argument, which matches the vendor org
	 * type.
	 */
	public Vendor makeVendorFromFsForCreate(Company company, FormSetting<?> fs, User user) throws ServerException, ValidationException {

		validationExternalOrg(company, fs, user.getResourceBundle(), null);

		int maxSeq = fs.getInt("maxSeq", 0);
		++maxSeq;

		return new Vendor(0, company.getCompanyKey(), 0, 
				fs.getValue("org_id"), fs.getValue("org_name"),
				fs.getValue("org_short_name"), fs.getValue("industry"), fs.getValue("vat_number"),
				fs.getValue("responsible_person"),
				fs.getValue("contact"), fs.getValue("contact_info"), 
				fs.getInt("agent_key", 0), "", "", 
				fs.getValue("address"), 
				fs.getValue("phone"), fs.getValue("fax"), fs.getValue("email"),
				fs.getValue("doc_server_id"), "", 
				fs.getValue("note"), maxSeq, "A", 1);

	}

	
	/**
	 * Each field takes the form value and falls back to the stored value through the two-argument
	 * getValue. Keys, parent, agent name and id, doc server name, sequence, status and type always
	 * come from the old customer. Passing oldCustomer to validation lets it keep its own id.
	 */
	public Customer makeCustomerFromFsForUpdate(Company company, FormSetting<?> fs, User user,
			Customer oldCustomer) throws ServerException, ValidationException {
		validationExternalOrg(company, fs, user.getResourceBundle(), oldCustomer);

		return new Customer(oldCustomer.getOrgObjKey(), oldCustomer.getCompanyKey(), 
				oldCustomer.getParentObjKey(),
				fs.getValue("org_id", oldCustomer.getId()),
				fs.getValue("org_name", oldCustomer.getName()),
				fs.getValue("org_short_name", oldCustomer.getShortName()), 
				fs.getValue("industry", oldCustomer.getIndustry()), 
				fs.getValue("vat_number", oldCustomer.getVatNumber()),
				fs.getValue("department_in_charge", oldCustomer.getDepartmentInCharge()), 
				fs.getValue("responsible_person", oldCustomer.getResponsiblePerson()),
				fs.getValue("contact", oldCustomer.getContact()), 
				fs.getValue("contact_info", oldCustomer.getContactInfo()), 
				fs.getInt("agent_key", oldCustomer.getAgentKey()), 
				oldCustomer.getAgentName(), oldCustomer.getAgentID(), 
				fs.getValue("business_address", oldCustomer.getBusinessAddress()),
				fs.getValue("business_zipcode", oldCustomer.getBusinessZipcode()), 
				fs.getValue("invoice_address", oldCustomer.getInvoiceAddress()),
				fs.getValue("invoice_zipcode", oldCustomer.getInvoiceZipcode()), 
				fs.getValue("phone", oldCustomer.getPhone()), 
				fs.getValue("fax", oldCustomer.getFax()), 
				fs.getValue("email", oldCustomer.getEmail()),
				fs.getValue("doc_server_id", oldCustomer.getDocServerId()), oldCustomer.getDocServerName(),
				fs.getValue("note", oldCustomer.getNote()), 
				oldCustomer.getSeqNO(), oldCustomer.getStatus(), oldCustomer
						.getType());

	}

	/**
	 * Same merge rule as makeCustomerFromFsForUpdate, using the vendor's single address field.
	 */
	public Vendor makeVendorFromFsForUpdate(Company company, FormSetting<?> fs, User user,
			Vendor oldVendor) throws ServerException, ValidationException {
		validationExternalOrg(company, fs, user.getResourceBundle(), oldVendor);

		return new Vendor(oldVendor.getOrgObjKey(), 
				oldVendor.getCompanyKey(), oldVendor.getParentObjKey(),
				fs.getValue("org_id", oldVendor.getId()),
				fs.getValue("org_name", oldVendor.getName()),
				fs.getValue("org_short_name", oldVendor.getShortName()), 
				fs.getValue("industry", oldVendor.getIndustry()), 
				fs.getValue("vat_number", oldVendor.getVatNumber()),
				fs.getValue("responsible_person", oldVendor.getResponsiblePerson()),
				fs.getValue("contact", oldVendor.getContact()), 
				fs.getValue("contact_info", oldVendor.getContactInfo()), 
				fs.getInt("agent_key", oldVendor.getAgentKey()), 
				oldVendor.getAgentName(), oldVendor.getAgentID(), 
				fs.getValue("address", oldVendor.getAddress()),
				fs.getValue("phone", oldVendor.getPhone()),
				fs.getValue("fax", oldVendor.getFax()), fs.getValue("email", oldVendor.getEmail()),
				fs.getValue("doc_server_id", oldVendor.getDocServerId()), oldVendor.getDocServerName(), 
				fs.getValue("note", oldVendor.getNote()), oldVendor.getSeqNO(), 
				oldVendor.getStatus(), oldVendor.getType());

	}

	
	
	/**
	 * Collects every problem into one ValidationException and throws only at the end, so the user
	 * sees all messages at once. Each failing field is also marked on the form with markLabel.
	 */
	private void validationExternalOrg(Company company, FormSetting<?> fs, CtuResourceBundle rb,
			OrganizationBase oldOrgBase) throws ServerException, ValidationException {

		ValidationException ve = new ValidationException();

		BasicValidation.validateEmpty(fs, "org_name", rb.getString("wm.label.om.company.name"), false, ve);
		BasicValidation.validateEmpty(fs, "org_id", rb.getString("wm.label.om.company.id"), false, ve);

		String orgId = fs.getValue("org_id");
		// Duplicate ids are checked against all org bases of the company, so a vendor id can clash
		// with a customer or department id.
		List dbOrgs = resourceIF.getOrganizationBases(company.getCompanyKey());

		for (Iterator<OrganizationBase> it=dbOrgs.iterator(); it.hasNext();) {
			OrganizationBase org = it.next();
			// Suspended orgs are skipped, so their ids can be reused.
			if (org.isSuspended()) {
				continue;
			}

			
			//如果是update发现又一个orgObjKey不相同的，但是id相同的公司，就是id重复了
			//如果不是update，只要id相同就是id重复
			if (org.getId().equalsIgnoreCase(orgId)
					&& (oldOrgBase == null || oldOrgBase.getOrgObjKey()!=org.getOrgObjKey())) {
				fs.markLabel("org_id");
				ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
				break;
			}
		}
		
		// Ids may use only letters, digits, hyphen and underscore. An empty id matches this
		// pattern and is left to the required check above.
		if (!orgId.matches("[-_A-Za-z0-9]*")) {
			fs.markLabel("org_id");
			ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");	
		}
		
		String vatNumber = fs.getValue("vat_number");
		// An empty VAT number is allowed; otherwise it must be exactly 8 digits, so "1234567" and
		// "1234567A" both fail.
		if (vatNumber.length()==0) {
			//ok
		} else if (vatNumber.length()!=8 || !vatNumber.matches("[0-9]*")){
			fs.markLabel("vat_number");
			ve.addMessage("msg.validation.vat_number_is_wrong");
		} else {
			try{
				Integer.parseInt(vatNumber);
			}catch(NumberFormatException nfe){
				fs.markLabel("vat_number");
				ve.addMessage("msg.validation.vat_number_is_wrong");
			}
		}
		
		BasicValidation.validateEmailId(fs, "email", true, ve);
		if (ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Clears every per-type tree cache kept in the session under the domain ID, then the
	 * server-side tree from ResourceIF. This makes the next getOrgTree return fresh data. Handlers
	 * call it after each successful write.
	 */
	private void clearCacheOBSTree(WebContext cont, int orgType) {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		String domainID = domain.getDomainID();
		session.setAttribute(cont, domainID, "orgTree_" + orgType, null);
		session.setAttribute(cont, domainID, "checkList_" + orgType, null);
		session.setAttribute(cont, domainID, "moveOrgs_" + orgType, null);
		session.setAttribute(cont, domainID, "sortedOrgs_" + orgType, null);
		session.setAttribute(cont, domainID, "rootOrg_" + orgType, null);

		String prefix =(String) cont.get("prefix");
		// The prefixed rootOrg key uses the context's prefix when one is set, and
		// "addProjectTeamTree" otherwise, e.g. "addProjectTeamTreerootOrg_1" for vendors.
		if (prefix != null) {
			session.removeAttribute(cont, domainID, prefix + "rootOrg_" + orgType);
		} else {
			prefix = "addProjectTeamTree";
			session.removeAttribute(cont, domainID, prefix + "rootOrg_" + orgType);
		}

		resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
		session.setAttribute(cont, domainID, "selectResourceTree_" + orgType, null);
		session.removeAttribute(cont, domainID, "allPersonsOrgMap_" + orgType);
		session.removeAttribute(cont, domainID, "userKeyM2OrgKeyMap_" + orgType);
	}
	
	/**
	 * Any value counts as cancel, even an empty one; only the presence of the parameter matters.
	 */
	private boolean isCancel(WebContext cont) {
		return (cont.getRequest().getParameter("cancel") != null);
	}
	
	private OBSRoot getOrgTree(WebContext cont, int orgType) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// True only when the context value reads "Y" in any case. A missing value becomes the
		// string "null" through String.valueOf, so it gives false.
		boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
		return resourceIF.getOBSTree(company.getCompanyKey(), orgType, isLdap);
	}
	
	/**
	 * The form's orgType wins, then the context's (a String parsed to int, which throws on
	 * non-numeric text), then the session's, then 0. The result is always saved to the session.
	 * For example, a form with orgType=2 returns 2, and a later request with none also gets 2.
	 */
	private int getOrgType(WebContext cont, FormSetting<?> fs) {
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		int orgType = 0; // 0--dept 1--vendor 2--customer

		if (fs.containsKey("orgType")) {
			orgType = fs.getInt("orgType", 0);
		} else if (cont.containsKey("orgType")) {
			orgType = Integer.parseInt((String)cont.get("orgType"));
		} else {			
			Object tmp = session.getAttribute(cont, domainID, "orgType");
			if (tmp != null) {
				orgType = (Integer)tmp;
			}
		}		
		session.setAttribute(cont, domainID, "orgType", orgType);
		return orgType;
	}
	
	public void setCachedOBSUpdateTime() {
		resourceIF.setCachedOBSUpdateTime();
	}
	
	/**
	 * Saves a multi-row edit of checked orgs. Rows are validated together, rights are checked for
	 * every org's parent before any update, and one failure stops the whole batch.
	 */
	private void doQuickUpdateOrganizations(WebContext cont) throws SkipTemplateException,
			ServerException {

		FormSetting fs = TMWMUtil.newFormSetting(cont);		
		int orgType = getOrgType(cont, fs);
		// inQueryStep decides where cancel and done lead: back to the query results
		// (rm_obs_do_query) or to the type's tree page.
		boolean inQueryStep = fs.getValue("inQueryStep").equalsIgnoreCase("Y");
		cont.put("inQueryStep", inQueryStep);

		String menuTag = getOrgMenuTagByOrgType(orgType);
		
		if (isCancel(cont)) {
			cont.put("orgType", ""+orgType);
			if (inQueryStep) {
				rm.forwardRequest(cont, "rm_obs_do_query");
			} else {
				rm.forwardRequest(cont, menuTag);
			}
			return ; 
		}		
		

		Company company = TMWMUtil.getCompany(cont);
		Domain domain = TMWMUtil.getDomain(cont);

		// validation
		ValidationException ve = new ValidationException();
		CompanyOBS companyOBS = resourceIF.getCompanyOBS(company.getCompanyKey());
		validateQuickUpdateOrganizations(fs, ve, companyOBS, orgType);
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// The checked orgs come back from the session, where quickUpdateOrganizations saved
			// them, so the failed form can show the same rows.
			List checkList = (List) session.getAttribute(cont, domain.getDomainID(), "checkList_"+orgType);
			fs.put("isEdit", "Y");
			OBSRoot orgTree = getOrgTree(cont, orgType);
			cont.put("orgTree", orgTree);
			cont.put("orgType", ""+orgType);
			cont.put("checkList", checkList);
			
			if (company.hasDistributedDocServiceModule()) {
				cont.put("hasDocServer", company.hasDistributedDocServiceModule());
				// This failure path lists docIF.loadActiveDocServers, while the other form paths
				// use loadDocServers.
				List activeDocServers = docIF.loadActiveDocServers(company);
				cont.put("docServers", activeDocServers);
			}

			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, getOrgMenuTagByOrgType(orgType), "rm_obs_add_organizations");
			return;
		}
		
		// Keys of every row to update, used first for the rights check and then for reindexing.
		List updateOrgKeys = new ArrayList();
		User user = TMWMUtil.getUser(cont);
		OBSRoot orgTree = getOrgTree(cont, orgType);
		
		if(orgType == 0){ // dept
			List departments = organizationIF.makeDepartmentListFromFsForUpdate(fs,
					company);
			for (Iterator<Department> it = departments.iterator(); it.hasNext();) {
				Department d = (Department) it.next();
				updateOrgKeys.add(d.getOrgObjKey());
			}
			
			// All parents are checked before updateDepartments runs, so an unauthorized row blocks
			// every row.
			checkOBSAuthForOrgs(company, user, orgTree, updateOrgKeys, orgType);
			organizationIF.updateDepartments(departments);
		} else if (orgType == 1) { //Vendor
			List vendors = organizationIF.makeVendorListFromFsForUpdate(fs,
					company);
			for (Iterator<Vendor> it = vendors.iterator(); it.hasNext();) {
				Vendor v = (Vendor) it.next();
				updateOrgKeys.add(v.getOrgObjKey());
			}
			checkOBSAuthForOrgs(company, user, orgTree, updateOrgKeys, orgType);
			organizationIF.updateVendors(vendors);
		} else if (orgType == 2) { //customer
			List customers = organizationIF.makeCustomerListFromFsForUpdate(fs,
					company);
			
			for (Iterator<Customer> it = customers.iterator(); it.hasNext();) {
				
				Customer c = (Customer) it.next();
				updateOrgKeys.add(c.getOrgObjKey());
		
			}
			checkOBSAuthForOrgs(company, user, orgTree, updateOrgKeys, orgType);
			organizationIF.updateCustomers(customers);
		}


		// Each updated org's index entry is deleted and rebuilt, as in the single-org edit.
		for (Iterator it = updateOrgKeys.iterator(); it.hasNext();) {
			int orgKey = ((Integer)it.next()).intValue();
			
			searchIF.deleteSearchIndex(company, orgKey, 22);
			organizationIF.createOrgFulltextSearchIndex(company, orgKey);
		}
		
		setCachedOBSUpdateTime();
		clearCacheOBSTree(cont, orgType);

		TMWMUtil.setDoneMessage(cont, "msg.done.edit_organization");
		TMWMUtil.setDoneButton(cont, 1, "button.done",
				inQueryStep ? 
					"rm_obs_do_query?inQueryStep=Y" : menuTag);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	

	/**
	 * Looks up each key in the tree and checks rights on its parent. The first org the user cannot
	 * manage throws and stops the loop.
	 */
	private void checkOBSAuthForOrgs(Company company, User user, OBSRoot orgTree, List orgKeys, int orgType) throws ServerException {
		for (Iterator it = orgKeys.iterator(); it.hasNext();) {
			Organization org = orgTree.getOrganization(((Integer) it.next()).intValue());
			checkOBSAuth(company, user, orgTree, org.getOrgBase().getParentObjKey(), orgType);
		}
	}

	/**
	 * Checks rows 1 to rowNum (default 5), reading fields with the row number as suffix, such as
	 * org_name_3. Unlike the add check, every row needs both a name and an id.
	 */
	private void validateQuickUpdateOrganizations(FormSetting fs,
			ValidationException ve, CompanyOBS obs, int orgType) {
		int rowNum = fs.getInt("rowNum", 5);

		Set parsedId = new HashSet();
		for (int i = 1; i <= rowNum; i++) {

			// A missing key gives -1, so any existing org with the row's id counts as a different
			// org and is reported as a duplicate.
			int orgKey = fs.getInt("org_key_"+i, -1);
			
			String nameKey = "org_name_" + i;
			String name = fs.getValue(nameKey);
				if (name.isEmpty()) {
					fs.markLabel(nameKey);
					if(orgType==0){
						ve.addMessage("msg.validation.organization.name.is.required");
					}else{
						ve.addMessage("msg.validation.vendor.customer.name.is.required");
					}
				}

				String idKey = "org_id_" + i;
				String id = fs.getValue(idKey);
				if (id.isEmpty()) {
					fs.markLabel(idKey);
					if(orgType==0){
					ve.addMessage("msg.validation.organization.id.is.required");
					}else{
						ve.addMessage("msg.validation.vendor.customer.id.is.required");
					}
				} else if (!id.matches("[-_A-Za-z0-9]*")) {
					fs.markLabel(idKey);
					ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");					
				} else {					
					// Duplicate when the id appeared in an earlier row, or belongs to an existing
					// org with another key. For example, if row 1 keeps id "A1" for org 10 it
					// passes, but a row 2 that also uses "A1" is reported.
					Organization org = obs.getOrganizationByOrgId(id); 					
					boolean hasOtherOrgWithTheSameId = org != null && org.getOrgObjKey() != orgKey;
					if (parsedId.contains(id) || hasOtherOrgWithTheSameId) {
						fs.markLabel(idKey);
						ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
					}
					// Ids are compared with a case-sensitive HashSet, unlike the case-insensitive
					// check in validationExternalOrg.
					parsedId.add(id);
					String vatKey = "vat_number_" + i;
					String vat = fs.getValue(vatKey);
					// VAT is checked only for rows whose id passed; empty is allowed, otherwise
					// exactly 8 digits.
					if(!vat.isEmpty() && !vat.matches("\\d{8}")){
						fs.markLabel(vatKey);
						ve.addMessage("msg.validation.vat_number_is_wrong");
					}
				}
		}

	}
	
	
	/**
	 * 
	 * 1. check format  
	 * 2. parse target 
	 * 3. batch create or update
	 * 4. done 
	 * 
	 */
	private void importUnitDataFromExcel(WebContext cont) throws SkipTemplateException,
			ServerException {
		// Follows the four steps above. The type comes from the form's org_type rather than
		// getOrgType, so nothing is saved to the session. A missing value gives -1, which
		// checkOrgType rejects. Rights are checked at root key 0.
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int orgType = fs.getInt("org_type", -1);
		checkOrgType(orgType);
		checkOBSAuth(company, TMWMUtil.getUser(cont), getOrgTree(cont, orgType), 0, orgType);
		
		// Create mode is the default; update mode is chosen only by the presence of an isUpdate
		// field.
		boolean isCreate = !fs.containsKey("isUpdate");
		
		UploadedFile uFile = null;
		try{
			// The upload is stored in the company's temporary directory. The finally block deletes
			// it after both success and validation failure.
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(company));
			File file = uFile.getFile();
			
			if (0 == orgType) {
				doDepartmentBatchOperation(cont, file, isCreate);
			} else if (1 == orgType) {
				doVendorBatchOperation(cont, file, isCreate);
			} else if (2 == orgType) {
				doCustomerBatchOperation(cont, file, isCreate);
			}
		} catch (ValidationException ve) {
			// Puts back whichever upload mode flag the form carried, checked in this order, so the
			// r_upload_excel page reopens in the same mode with the messages.
			if (fs.containsKey("batAddObs")) {
				cont.put("batAddObs", "true");
			} else if (fs.containsKey("batUpdateObs")){
				cont.put("batUpdateObs", "true");
			} else if (fs.containsKey("batAddPersion")){
				cont.put("batAddPersion", "true");
			} else if (fs.containsKey("batUpdatePersion")){
				cont.put("batUpdatePersion", "true");
			}
			
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "r_upload_excel");
			return ;
		} finally {
			FileUtil.deleteFile(uFile);
		}
		
		// Only the session and server caches are cleared here; the done message depends on create
		// or update mode.
		clearCacheOBSTree(cont, orgType);
		if(isCreate){
			TMWMUtil.setDoneMessage(cont, "msg.done.success_to_create_obs_structure");
		}else{
			TMWMUtil.setDoneMessage(cont, "msg.done.success_to_update_obs_structure");
		}
		
		String menuTag = resourceIF.getOrgMenuTagByOrgType(orgType);

		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	/**
	 * Allows only the three known types, so a missing org_type fails before any file is read.
	 */
	private void checkOrgType(int orgType) throws InvalidParameterServerException {
		if(orgType!=0&&orgType!=1&&orgType!=2){
			throw new InvalidParameterServerException("Unknown orgType " + orgType);
		}
	}

	/**
	 * create or update departments from an imported file
	 */
	private void doDepartmentBatchOperation(WebContext cont, File templateFile
			, boolean isCreate) throws ServerException, ValidationException {
			// Reads the file with BatchTemplateReader. In create mode the parser output goes to
			// DepartmentBatchCreator under the internal OBS, and the returned new keys are
			// indexed. In update mode the parsed departments are saved and reindexed.
			User user = TMWMUtil.getUser(cont);	
			
			CompanyOBS companyOBS = resourceIF.getCompanyOBS(TMWMUtil.getCompany(cont).getCompanyKey());
			Company company = TMWMUtil.getCompany(cont);
			
			BatchTemplateReader reader = new BatchTemplateReader(9,11);
			reader.read(templateFile);
			
			if(isCreate){
				DepartmentBatchCreateTemplateParser parser = new DepartmentBatchCreateTemplateParser(companyOBS);
				// The parser checks the rows against the current company OBS and reports problems
				// as ValidationException, which the import handler turns into messages.
				Map parseResult = parser.parse(reader.getColumnNumbers(), reader.getTemplateRows());
				final DepartmentBatchCreator creator = new DepartmentBatchCreator(app, companyOBS.getInternalOBS(), user.getUserKey(), parseResult);
				// creator.create() runs through TransRetryAspect
				List newOrgKeys = creator.create();
				
				// Only the keys returned by create are indexed, one full-text entry per new
				// department.
				for (Iterator it = newOrgKeys.iterator(); it.hasNext();) {
					int orgKey = ((Integer)it.next()).intValue();
					organizationIF.createOrgFulltextSearchIndex(company, orgKey);
				}
				
			}else{// batch update 
				DepartmentBatchUpdateTemplateParser parser = new DepartmentBatchUpdateTemplateParser(companyOBS);
				List departments = parser.parse(reader.getColumnNumbers(), reader.getTemplateRows());			
				organizationIF.updateDepartments(departments);
				
				for (Iterator<Department> it = departments.iterator(); it.hasNext();) {
					Department d =  it.next();
					searchIF.deleteSearchIndex(company, d.getOrgObjKey(), 22);
					organizationIF.createOrgFulltextSearchIndex(company, d.getOrgObjKey());
				}
			}
	}

	/**
	 * Same create and update flow as departments, with vendor parsers: create indexes the returned
	 * new keys, and update deletes and rebuilds each vendor's index entry.
	 */
	private void doVendorBatchOperation(WebContext cont, File templateFile
			, boolean isCreate) throws ServerException, ValidationException {
			
			Company company = TMWMUtil.getCompany(cont);
			int companyKey = company.getCompanyKey();
			User user = TMWMUtil.getUser(cont);
			CompanyOBS companyOBS = resourceIF.getCompanyOBS(companyKey);
			
			
			BatchTemplateReader reader = new BatchTemplateReader(9,11);
			reader.read(templateFile);
			
			if(isCreate){ //Create 
				ExternalOrganizationBatchCreateTemplateParser parser = new ExternalOrganizationBatchCreateTemplateParser(companyOBS);
				List vendors = parser.parseVendors(reader.getColumnNumbers(), reader.getTemplateRows());
				List newOrgKeys = organizationIF.createVendors(vendors, companyKey, user.getUserKey());
				for (Iterator it = newOrgKeys.iterator(); it.hasNext();) {
					int newOrgKey = ((Integer)it.next()).intValue();
					organizationIF.createOrgFulltextSearchIndex(company, newOrgKey);
				}
			}else{// batch update 
				ExternalOrganizationBatchUpdateTemplateParser parser = new ExternalOrganizationBatchUpdateTemplateParser(companyOBS);
				List vendors = parser.parseVendors(reader.getColumnNumbers(), reader.getTemplateRows());			
				organizationIF.updateVendors(vendors);
				
				for (Iterator it = vendors.iterator(); it.hasNext();) {
					Vendor v = (Vendor)it.next();
					searchIF.deleteSearchIndex(company, v.getOrgObjKey(), 22);
					organizationIF.createOrgFulltextSearchIndex(company, v.getOrgObjKey());
					
				}
			}
	}

	/**
	 * Same as the vendor batch flow, using the parsers' customer methods and OrganizationIF's
	 * customer calls.
	 */
	private void doCustomerBatchOperation(WebContext cont, File templateFile
			, boolean isCreate) throws ServerException, ValidationException {
			
			Company company = TMWMUtil.getCompany(cont);
			int companyKey = company.getCompanyKey();
			
			User user = TMWMUtil.getUser(cont);
			CompanyOBS companyOBS = resourceIF.getCompanyOBS(companyKey);
			
			
			BatchTemplateReader reader = new BatchTemplateReader(9,11);
			reader.read(templateFile);
			
			if(isCreate){ //Create 
				ExternalOrganizationBatchCreateTemplateParser parser = new ExternalOrganizationBatchCreateTemplateParser(companyOBS);
				List customers = parser.parseCustomers(reader.getColumnNumbers(), reader.getTemplateRows());	
				List newOrgKeys =  organizationIF.createCustomers(customers, companyKey, user.getUserKey());
				for (Iterator it = newOrgKeys.iterator(); it.hasNext();) {
					int newOrgKey = ((Integer)it.next()).intValue();
					organizationIF.createOrgFulltextSearchIndex(company, newOrgKey);
				}
			}else{// batch update 
				ExternalOrganizationBatchUpdateTemplateParser parser = new ExternalOrganizationBatchUpdateTemplateParser(companyOBS);
				List customers = parser.parseCustomers(reader.getColumnNumbers(), reader.getTemplateRows());							
				organizationIF.updateCustomers(customers);
				for (Iterator it = customers.iterator(); it.hasNext();) {
					Customer c =  (Customer)it.next();
					searchIF.deleteSearchIndex(company, c.getOrgObjKey(), 22);
					organizationIF.createOrgFulltextSearchIndex(company, c.getOrgObjKey());
				}
			}
	}
	
	/**
	 * Handles the add-department submit. Cancel comes first, then rights on parentKey, then row
	 * validation. On errors it forwards back to the add form with the submitted values; otherwise
	 * it creates the departments, indexes them, bumps the update time and clears the caches.
	 */
	private void doAddInternalOrg(WebContext cont) throws SkipTemplateException, ServerException {
		ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		int orgType = getOrgType(cont, fs);
		
		String menuTag = resourceIF.getOrgMenuTagByOrgType(orgType);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, menuTag);
			return;
		}		
		

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		ValidationException ve = new ValidationException();
		CompanyOBS companyOBS = resourceIF.getCompanyOBS(company.getCompanyKey());
		checkOBSAuth(company, user, getOrgTree(cont, orgType), fs.getInt("parentKey", 0), orgType);
		validateAddDepartments(fs, ve, companyOBS);
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "rm_obs_add_organizations");
			return ;
		}
		
		//begin add
		//add dept
		int parentKey = fs.getInt("parentKey", 0);
		// Validation has already passed here, so every row with a name and id becomes a department
		// under parentKey.
		List orgsToAdd = makeDepartments(fs, parentKey, orgType, company.getCompanyKey());
		

		// The returned keys are used only for indexing.
		List departmentKeys = organizationIF.createDepartments(orgsToAdd, company.getCompanyKey(), user.getUserKey());

		for (Iterator it = departmentKeys.iterator(); it.hasNext();) {
			int orgKey = ((Integer)it.next()).intValue();
			organizationIF.createOrgFulltextSearchIndex(company, orgKey);
		}
		
		resourceIF.setCachedOBSUpdateTime();
		clearCacheOBSTree(cont, orgType);

		TMWMUtil.setDoneMessage(cont, "msg.done.add_organization");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_obs_add_organizations", "parentKey", String.valueOf(parentKey));
		TMWMUtil.setDoneButton(cont, 2, "button.done",
				menuTag);
		TMWMUtil.setDisplay(cont, null, menuTag, null);	
	}
	
	/**
	 * Blank rows, with no name and no id, are skipped. A row with either value must have both and
	 * a well-formed id. The id must not repeat an earlier row or an existing org. At least one
	 * non-blank row is required.
	 */
	private void validateAddDepartments(FormSetting fs, ValidationException ve, CompanyOBS obs) {
		int rowNum = fs.getInt("rowNum", 5);

		boolean containsAnyData = false;
		Set parsedId = new HashSet();
		for (int i = 1; i <= rowNum; i++) {

			String nameKey = "org_name_" + i;
			String name = fs.getValue(nameKey);

			String idKey = "org_id_" + i;
			String id = fs.getValue(idKey);

			boolean containsNameOrId = !name.isEmpty() || !id.isEmpty();
			containsAnyData |= containsNameOrId;
			if (containsNameOrId) {
				if (name.isEmpty()) {
					fs.markLabel(nameKey);
					ve.addMessage("msg.validation.organization.name.is.required");
				}

				if (id.isEmpty()) {
					fs.markLabel(idKey);
					ve.addMessage("msg.validation.organization.id.is.required");
				} else if (!id.matches("[-_A-Za-z0-9]*")) {
					fs.markLabel(idKey);
					ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");					
				} else {					
					// An existing id is rejected outright here, because a new department has no
					// key of its own to match.
					if (parsedId.contains(id) || obs.containsOrganization(id) ) {
						fs.markLabel(idKey);
						ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
					}
					parsedId.add(id);
				}
			}
		}
		if (!containsAnyData) {
			ve.addMessage("msg.validation.at_least_one_value_required");
		}

	}
	
	/**
	 * Builds one Department per row whose trimmed name and id are both non-empty, and gives them
	 * consecutive sequence numbers. For example, with maxSeq 3 and only rows 1 and 3 filled, they
	 * get 4 and 5. Without rowNum, or with rowNum 0 or less, it returns an empty list.
	 */
	private List<Department> makeDepartments(FormSetting fs, int parentObjKey, int orgType, int companyKey) {
		List orgs = new ArrayList();
		int rowNum = 0;
		if (fs.containsKey("rowNum")) {
			rowNum = fs.getInt("rowNum", 5);
		}
		if (rowNum <= 0) {
			LOG.warn("rowNum shouldn't be 0!");
			return orgs;
		}
		int maxSeq = fs.getInt("maxSeq", 0);

		for (int i = 1; i <= rowNum; i++) {
			// Values are trimmed here, but validateAddDepartments checked them untrimmed.
			String name = fs.getValue("org_name_" + i).trim();
			String id = fs.getValue("org_id_" + i).trim();
			if (!name.isEmpty() && !id.isEmpty()) {
				String orgShortName = fs.getValue("org_short_name_" + i);
				String note = fs.getValue("note_" + i);
				String docServerId = fs.getValue("doc_server_id_" + i);
				// Only type 0 adds an entry, so other types give an empty list.
				if (orgType == 0) {
					Department ob = new Department(0, companyKey, parentObjKey,
							id, name, orgShortName, docServerId,
							"", note, ++maxSeq, 0, "",
							"", "", "A", "", "", "", 0);
					orgs.add(ob);
				}
			}
		}
		
		return orgs;
	}	

	
	
	/**
	 * Shows the multi-row edit form for the checked orgs. With no orgCheck value it adds a message
	 * and forwards back to the query results or the tree page.
	 */
	private void quickUpdateOrganizations(WebContext cont) throws SkipTemplateException, ServerException {
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);
		User user = TMWMUtil.getUser(cont);
		Company company = TMWMUtil.getCompany(cont);

		ValidationException ve = new ValidationException();
		int orgType = getOrgType(cont, fs);
		boolean inQueryStep = fs.getValue("inQueryStep").equalsIgnoreCase("Y");
		cont.put("inQueryStep", inQueryStep);		
		if(fs.getValue("orgCheck").isEmpty()){
			ve.addMessage("msg.validation.rm_obs_organization_please_check");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("orgType", ""+orgType);
			if (inQueryStep) {
				rm.forwardRequest(cont, "rm_obs_do_query");
			} else {
				rm.forwardRequest(cont, resourceIF.getOrgMenuTagByOrgType(orgType));
			}
			return ;
		}
		
		int parentKey = fs.getInt("parentKey", 0);
		OBSRoot orgTree = getOrgTree(cont, orgType);
		// Outside the query step, every checked org is expected under parentKey, so rights are
		// checked once here.
		if(!inQueryStep)
			checkOBSAuth(company, user, orgTree, parentKey, orgType);

		fs.put("isEdit", "Y");
		List orgKeys = fs.getIntegers("orgCheck");
		List checkList = new LinkedList();
		
		if (orgKeys.size() == 0) {
			LOG.warn("edit_organizations : orgKeys is null,shouldn't happen.");
		} else {
			for (Iterator it=orgKeys.iterator(); it.hasNext();) {
				Integer orgObjKey = (Integer)it.next();
				Organization org1 = orgTree.getOrganization(orgObjKey.intValue());
				// The per-org check is repeated only for orgs the parentKey check did not cover:
				// any org in the query step, or an org whose parent differs from parentKey.
				if (inQueryStep || org1.getOrgBase().getParentObjKey() != parentKey)
					checkOBSAuth(company, user, orgTree, org1.getOrgBase().getParentObjKey(), orgType);	
				checkList.add(org1);
			}
		}
		
		if (company.hasDistributedDocServiceModule()) {
			cont.put("hasDocServer", company.hasDistributedDocServiceModule());
			List activeDocServers = docIF.loadDocServers(company);
			cont.put("docServers", activeDocServers);
		}
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		// The checked orgs are saved per type so that doQuickUpdateOrganizations can show them
		// again on a validation failure. clearCacheOBSTree removes them after a save.
		session.setAttribute(cont, domainID, "checkList_"+orgType, checkList);
		
		cont.put("checkList", checkList);
		cont.put("orgTree", orgTree);
		cont.put("orgType", ""+orgType);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), "rm_obs_add_organizations");
		
	}

	/**
	 * Shows the edit form for one vendor or customer, found by org_key in the tree, after checking
	 * rights on its parent. It reuses the external add template in edit mode.
	 */
	private void updateExternalOrg(WebContext cont) throws ServerException {
		
		Company company = TMWMUtil.getCompany(cont);
		ProjectPath.getCachedProjectPath(cont, this.session, false);
		FormSetting fs = new FormSetting(cont.getRequest());
		User user = TMWMUtil.getUser(cont);
		int orgType = getOrgType(cont, fs);
		
		int orgKey = fs.getInt("org_key", -1);
		if(orgKey==-1){
			throw new InvalidParameterServerException(" orgKey not find!");
		}		
		
		OBSRoot orgTree = getOrgTree(cont, orgType);
		Organization organization = orgTree.getOrganization(orgKey);
		checkOBSAuth(company, user, orgTree, organization.getOrgBase().getParentObjKey(), orgType);
		if (company.hasDistributedDocServiceModule()) {
			cont.put("hasDocServer", company.hasDistributedDocServiceModule());
			List activeDocServers = docIF.loadDocServers(company);
			cont.put("docServers", activeDocServers);
		}
		
		fs.put("isEdit", "Y");
		cont.put("orgTree", orgTree);
		cont.put("orgType", String.valueOf(orgType));
		cont.put("organization", organization);
		TMWMUtil.setFormSetting(cont, fs);	
		TMWMUtil.setDisplay(cont, null, resourceIF.getOrgMenuTagByOrgType(orgType), "rm_obs_add_external_org");	
	}

	
}
