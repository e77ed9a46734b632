/*
 * Holds one customer's identifying, contact, address and agent data as plain fields with a getter
 * and a setter each, and no logic: nothing is validated, derived or kept in step between fields.
 * Unset int fields read 0 and unset strings read null.
 */
package tw.com.mt.tm.api.bean;

/**
 * A customer organisation as given to API users.
 */
public class Customer {

    /**
     * orgObjKey, companyKey and parentObjKey are plain ints, so code that reads 0 cannot tell a
     * key set to 0 from one never set.
     */
    private int orgObjKey;
    private int companyKey;
    private int parentObjKey;
    private String id;
    private String name;
    private String shortName;
    /**
     * docServerId and docServerName are stored separately; setting one leaves the other as it was.
     */
    private String docServerId;
    private String docServerName;
    private String note;
    private int seqNO;
    private String status;
    /**
     * type has no range check, so any int value, negative ones included, is stored.
     */
    private int type;
    private String industry;
    private String vatNumber;
    private String departmentInCharge;
    private String responsiblePerson;
    private String contact;
    private String contactInfo;
    /**
     * agentKey, agentName and agentID describe the agent in three fields that are never
     * synchronised, so a caller that changes the agent must set all three.
     */
    private int agentKey;
    private String agentName;
    private String agentID;
    /**
     * Business and invoice addresses each have their own zip code field, and none is copied to
     * another, so equal addresses must be set twice.
     */
    private String businessAddress;
    private String businessZipcode;
    private String invoiceAddress;
    private String invoiceZipcode;
    private String phone;
    private String fax;
    private String email;

    public int getOrgObjKey() {
        return orgObjKey;
    }

    /**
     * Setters store the argument as given, null included, and return nothing, so calls cannot be
     * chained.
     */
    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDocServerId() {
        return docServerId;
    }

    public void setDocServerId(String docServerId) {
        this.docServerId = docServerId;
    }

    public String getDocServerName() {
        return docServerName;
    }

    public void setDocServerName(String docServerName) {
        this.docServerName = docServerName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getSeqNO() {
        return seqNO;
    }

    public void setSeqNO(int seqNO) {
        this.seqNO = seqNO;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is a free string; any value is accepted, the empty string included.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    /**
     * vatNumber is a string, so leading zeros and separators are kept as given.
     */
    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getDepartmentInCharge() {
        return departmentInCharge;
    }

    public void setDepartmentInCharge(String departmentInCharge) {
        this.departmentInCharge = departmentInCharge;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public void setResponsiblePerson(String responsiblePerson) {
        this.responsiblePerson = responsiblePerson;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public int getAgentKey() {
        return agentKey;
    }

    public void setAgentKey(int agentKey) {
        this.agentKey = agentKey;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public String getBusinessZipcode() {
        return businessZipcode;
    }

    public void setBusinessZipcode(String businessZipcode) {
        this.businessZipcode = businessZipcode;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoiceZipcode() {
        return invoiceZipcode;
    }

    public void setInvoiceZipcode(String invoiceZipcode) {
        this.invoiceZipcode = invoiceZipcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The address is stored without any format check.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
