/*
 * Represents a customer organization, extending OrganizationBase with industry, VAT number,
 * contact, agent, address, phone, fax and email fields. It can be built as a copy of another
 * Customer, from all twenty-eight values, from a ResultSet row read by column name, or empty and
 * then filled by setters. Each full constructor hands the shared organization fields to the base
 * class and sets the customer fields itself. toJSONObject flattens base and customer fields into
 * one JSON object, and getAgentDisplayName formats the agent for display.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.bind.annotation.XmlRootElement;

import org.json.JSONObject;

/**
 * JAXB can marshal this class as a root element; unmarshalling relies on the public no-argument
 * constructor at the end of the class.
 */
@XmlRootElement
public class Customer extends OrganizationBase {

	/**
	 * Copies through src's getters into the full constructor. Most customer string getters turn
	 * null into "", so the copy may hold "" where src held null.
	 */
	public Customer(Customer src) {
		this(src.getOrgObjKey(), src.getCompanyKey(), src.getParentObjKey(), src.getId(), src.getName(),
			src.getShortName(), src.getIndustry(), src.getVatNumber(), src.getDepartmentInCharge(),
			src.getResponsiblePerson(), src.getContact(), src.getContactInfo(), src.getAgentKey(), src.getAgentName(),
			src.getAgentID(), src.getBusinessAddress(), src.getBusinessZipcode(), src.getInvoiceAddress(),
			src.getInvoiceZipcode(), src.getPhone(), src.getFax(), src.getEmail(), src.getDocServerId(),
			src.getDocServerName(), src.getNote(), src.getSeqNO(), src.getStatus(), src.getType());
	}

	/**
	 * The base fields docServerId, docServerName, note, seqNO, status and type come after the
	 * customer fields in this signature, but they reach OrganizationBase together with the leading
	 * six arguments.
	 */
	public Customer(int orgObjKey
	                , int companyKey
	                , int parentObjKey
	                , String id
	                , String name
	                , String shortName
	                , String industry
	                , String vatNumber
	                , String departmentInCharge
	                , String responsiblePerson
	                , String contact
	                , String contactInfo
	                , int agentKey
	                , String agentName
	                , String agentID
	                , String businessAddress
	                , String businessZipcode
	                , String invoiceAddress
	                , String invoiceZipcode
	                , String phone
	                , String fax
	                , String email
	                , String docServerId
	                , String docServerName
	                , String note
	                , int seqNO
	                , String status
	                , int type) {

		super(orgObjKey, companyKey, parentObjKey, id, name, shortName, docServerId, docServerName, note, seqNO,
			status, type);

		this.industry = industry;
		this.vatNumber = vatNumber;
		this.departmentInCharge = departmentInCharge;
		this.responsiblePerson = responsiblePerson;
		this.contact = contact;
		this.contactInfo = contactInfo;
		this.agentKey = agentKey;
		this.agentName = agentName;
		this.agentID = agentID;
		this.businessAddress = businessAddress;
		this.businessZipcode = businessZipcode;
		this.invoiceAddress = invoiceAddress;
		this.invoiceZipcode = invoiceZipcode;
		this.phone = phone;
		this.fax = fax;
		this.email = email;
	}

	/**
	 * The base constructor reads the shared columns first. This body then reads customer columns
	 * by name, so their position in the query does not matter, and it stores each null string
	 * column as "". agent_key goes through getInt, which returns 0 for SQL NULL.
	 */
	public Customer(ResultSet _rs) throws SQLException {
		super(_rs);

		String _tmpStrValue;

		_tmpStrValue = _rs.getString("industry");
		industry = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("vat_number");
		vatNumber = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("department_in_charge");
		departmentInCharge = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("responsible_person");
		responsiblePerson = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("contact");
		contact = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("contact_info");
		contactInfo = (_tmpStrValue == null ? "" : _tmpStrValue);

		agentKey = _rs.getInt("agent_key");

		_tmpStrValue = _rs.getString("agent_name");
		agentName = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("agent_id");
		agentID = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("business_address");
		businessAddress = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("business_zipcode");
		businessZipcode = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("invoice_address");
		invoiceAddress = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("invoice_zipcode");
		invoiceZipcode = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("phone");
		phone = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("fax");
		fax = (_tmpStrValue == null ? "" : _tmpStrValue);

		_tmpStrValue = _rs.getString("email");
		email = (_tmpStrValue == null ? "" : _tmpStrValue);
	}

	/**
	 * The key seqNo differs in case from the getter name getSeqNO. If getDepartmentInCharge
	 * returns null, org.json's put removes the key, so departmentInCharge is then absent from the
	 * result.
	 */
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();

		result.put("orgObjKey", getOrgObjKey());
		result.put("companyKey", getCompanyKey());
		result.put("parentObjKey", getParentObjKey());
		result.put("id", getId());
		result.put("name", getName());
		result.put("shortName", getShortName());
		result.put("docServerId", getDocServerId());
		result.put("docServerName", getDocServerName());
		result.put("note", getNote());
		result.put("seqNo", getSeqNO());

		result.put("industry", getIndustry());
		result.put("vatNumber", getVatNumber());
		result.put("departmentInCharge", getDepartmentInCharge());
		result.put("responsiblePerson", getResponsiblePerson());
		result.put("contact", getContact());
		result.put("contactInfo", getContactInfo());
		result.put("agentKey", getAgentKey());
		result.put("agentName", getAgentName());
		result.put("agentID", getAgentID());
		result.put("businessAddress", getBusinessAddress());
		result.put("businessZipcode", getBusinessZipcode());
		result.put("invoiceAddress", getInvoiceAddress());
		result.put("invoiceZipcode", getInvoiceZipcode());
		result.put("phone", getPhone());
		result.put("fax", getFax());
		result.put("email", getEmail());

		result.put("status", getStatus());
		result.put("type", getType());

		return result;
	}

	private String industry;

	public String getIndustry() {
		return industry == null ? "" : industry;
	}

	private String vatNumber;

	public String getVatNumber() {
		return vatNumber == null ? "" : vatNumber;
	}

	private String departmentInCharge;

	/**
	 * Unlike the other string getters in this class, this one returns null when the field is null.
	 */
	public String getDepartmentInCharge() {
		return departmentInCharge;
	}

	private String responsiblePerson;

	public String getResponsiblePerson() {
		return responsiblePerson == null ? "" : responsiblePerson;
	}

	private String contact;

	public String getContact() {
		return contact == null ? "" : contact;
	}

	private String contactInfo;

	public String getContactInfo() {
		return contactInfo == null ? "" : contactInfo;
	}

	/**
	 * 0 by default or when agent_key was SQL NULL; getAgentDisplayName returns "" for 0.
	 */
	private int agentKey;

	public int getAgentKey() {
		return agentKey;
	}

	private String agentName;

	public String getAgentName() {
		return agentName == null ? "" : agentName;
	}

	private String agentID;

	public String getAgentID() {
		return agentID == null ? "" : agentID;
	}

	/**
	 * The ID is shown only when it differs from the key's decimal text. Example: agentKey 12 with
	 * agentID "12" and agentName "North Desk" gives "North Desk", while agentID "AG-7" gives
	 * "North Desk (AG-7)". With agentKey 0 the result is "" whatever the name.
	 */
	public String getAgentDisplayName() {
		if (agentKey == 0) {
			return "";
		}
		if (getAgentID().equals("" + agentKey)) {
			return getAgentName();
		}
		return String.format("%s (%s)", getAgentName(), getAgentID());
	}

	private String businessAddress;

	public String getBusinessAddress() {
		return businessAddress == null ? "" : businessAddress;
	}

	private String businessZipcode;

	public String getBusinessZipcode() {
		return businessZipcode == null ? "" : businessZipcode;
	}

	private String invoiceAddress;

	public String getInvoiceAddress() {
		return invoiceAddress == null ? "" : invoiceAddress;
	}

	private String invoiceZipcode;

	public String getInvoiceZipcode() {
		return invoiceZipcode == null ? "" : invoiceZipcode;
	}

	private String phone;

	public String getPhone() {
		return phone == null ? "" : phone;
	}

	private String fax;

	public String getFax() {
		return fax == null ? "" : fax;
	}

	private String email;

	public String getEmail() {
		return email == null ? "" : email;
	}

	/**
	 * Setters store values as given, including null; any null-to-"" mapping happens in the getters
	 * on read.
	 */
	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public void setDepartmentInCharge(String departmentInCharge) {
		this.departmentInCharge = departmentInCharge;
	}

	public void setResponsiblePerson(String responsiblePerson) {
		this.responsiblePerson = responsiblePerson;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setAgentKey(int agentKey) {
		this.agentKey = agentKey;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	public void setBusinessZipcode(String businessZipcode) {
		this.businessZipcode = businessZipcode;
	}

	public void setInvoiceAddress(String invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public void setInvoiceZipcode(String invoiceZipcode) {
		this.invoiceZipcode = invoiceZipcode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Leaves every customer field null or 0, so most string getters return "" until a value is
	 * set. The base state comes from OrganizationBase's implicit no-argument super call.
	 */
	public Customer() {

	}
}
