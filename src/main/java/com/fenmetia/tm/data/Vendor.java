/*
 * Vendor organization record that adds twelve vendor fields to the shared organization fields held
 * by OrganizationBase. An instance is built from explicit values, as a copy of another Vendor,
 * from the current row of a JDBC ResultSet, or empty for JAXB. toJSONObject exports it. The vendor
 * string getters turn null into "", so callers reading through them never see null for these
 * fields.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.bind.annotation.XmlRootElement;

import org.json.JSONObject;

/**
 * JAXB marshalling relies on the public no-argument constructor declared near the end of the
 * class.
 */
@XmlRootElement
public class Vendor extends OrganizationBase {
	/**
	 * Copies through the getters, so null vendor strings in src become "" in the copy. Every
	 * argument must sit in the same slot as the 24-parameter constructor. Most are adjacent
	 * Strings, so a swap still compiles.
	 */
	public Vendor(Vendor src){
		this(src.getOrgObjKey(), 
				src.getCompanyKey(), 
				src.getParentObjKey(), 
				src.getId(), 
				src.getName(), 
				src.getShortName(), 
				src.getIndustry(), 
				src.getVatNumber(), 
				src.getResponsiblePerson(), 
				src.getContact(), 
				src.getContactInfo(), 
				src.getAgentKey(), 
				src.getAgentName(), 
				src.getAgentID(), 
				src.getAddress(), 
				src.getPhone(), 
				src.getFax(), 
				src.getEmail(), 
				src.getDocServerId(), 
				src.getDocServerName(), 
				src.getNote(), 
				src.getSeqNO(), 
				src.getStatus(), 
				src.getType());
	}

    /**
     * Strings are stored as given, and null is allowed. The getters substitute "" when reading.
     */
    public Vendor(int orgObjKey, int companyKey, int parentObjKey, String id, String name, String shortName,
			String industry, String vatNumber, String responsiblePerson, String contact, String contactInfo,
            int agentKey, String agentName, String agentID, String address, String phone, String fax, String email,
            String docServerId, String docServerName, String note, int seqNO, String status, int type) {

        // The base fields are passed in the superclass order, not the order of this constructor's
        // parameters. docServerId, docServerName, note, seqNO, status and type come after email in
        // the parameter list but follow shortName here.
        super(orgObjKey, companyKey, parentObjKey, id, name, shortName, docServerId, docServerName, note, seqNO, status, type);

    	this.industry = industry;
    	this.vatNumber = vatNumber;
    	this.responsiblePerson = responsiblePerson;
    	this.contact = contact;
    	this.contactInfo = contactInfo;
    	this.agentKey = agentKey;
    	this.agentName = agentName;
    	this.agentID = agentID;
        this.address = address;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
    }

    /**
     * Reads the row the cursor is already on; the caller must have positioned it. A missing column
     * name makes the driver throw SQLException.
     */
    public Vendor(ResultSet _rs) throws SQLException {
        super(_rs);

        // Each string column that is SQL NULL is stored as "", so a row-built Vendor holds no null
        // vendor strings.
        String _tmpStrValue = null;

        _tmpStrValue = _rs.getString("industry"); industry = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("vat_number"); vatNumber = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("responsible_person"); responsiblePerson = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("contact"); contact = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("contact_info"); contactInfo = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        // JDBC getInt returns 0 for SQL NULL, so an absent agent is stored as key 0.
        // getAgentDisplayName treats 0 as "no agent".
        agentKey = _rs.getInt("agent_key");
        _tmpStrValue = _rs.getString("agent_name"); agentName = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("agent_id"); agentID = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("address"); address = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("phone"); phone = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("fax"); fax = ((_tmpStrValue == null) ? "" : _tmpStrValue);
        _tmpStrValue = _rs.getString("email"); email = ((_tmpStrValue == null) ? "" : _tmpStrValue);
    }

    /**
     * Keys are camelCase bean names, except seqNo, which is read from getSeqNO. Vendor strings
     * arrive through the null-to-"" getters, and the two int keys are written as numbers.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
       
        result.put("orgObjKey"       , getOrgObjKey());  
        result.put("companyKey"     , getCompanyKey()); 
        result.put("parentObjKey"    , getParentObjKey());
        result.put("id"              , getId());         
        result.put("name"            , getName());       
        result.put("shortName"       , getShortName());  
        result.put("docServerId"     , getDocServerId());
        result.put("docServerName"   , getDocServerName()); 
        result.put("note"            , getNote());            
        result.put("seqNo"           , getSeqNO());
		result.put("industry"        , getIndustry());
		result.put("vatNumber"       , getVatNumber());
		result.put("responsiblePerson", getResponsiblePerson());
		result.put("contact"         , getContact());
		result.put("contactInfo"     , getContactInfo());
		result.put("agentKey"        , getAgentKey());
		result.put("agentName"       , getAgentName());
		result.put("agentID"         , getAgentID());
        result.put("address"         , getAddress());
        result.put("phone"           , getPhone());
        result.put("fax"             , getFax());
        result.put("email"           , getEmail());
        result.put("status"          , getStatus());
        result.put("type"            , getType());

        return result;
    }
    
    public String getIndustry() {
		return (industry == null) ? "" : industry;
	}

	public String getVatNumber() {
		return (vatNumber == null) ? "" : vatNumber;
	}


	public String getResponsiblePerson() {
		return (responsiblePerson == null) ? "" : responsiblePerson;
	}

	public String getContact() {
		return (contact == null) ? "" : contact;
	}

	public String getContactInfo() {
		return (contactInfo == null) ? "" : contactInfo;
	}
	
    public int getAgentKey() {
		return agentKey;
	}
  
    public String getAgentName() {
		return (agentName == null) ? "" : agentName;
	}

    public String getAgentID() {
		return (agentID == null) ? "" : agentID;
	}
    
    /**
     * Example: agentKey 15, agentID "15" and agentName "Delta" give "Delta". With agentID "V-07"
     * the result is "Delta (V-07)". With agentKey 0 the result is "", whatever the name.
     */
    public String getAgentDisplayName() {
    	if (agentKey == 0)  return "";
    	
		// The key is compared as text, and getAgentID maps null to "". A missing id therefore
		// never matches a non-zero key and falls into the formatted branch, which prints "Delta
		// ()".
		return getAgentID().equals("" + agentKey) ? getAgentName() : String.format("%s (%s)", getAgentName(), getAgentID());
	}
    
    public String getAddress() {
		return (address == null) ? "" : address;
	}


	public String getPhone() {
		return (phone == null) ? "" : phone;
	}


	public String getFax() {
		return (fax == null) ? "" : fax;
	}


	public String getEmail() {
		return (email == null) ? "" : email;
	}



	/**
	 * Setters accept null without checks. The matching getters hide it as "".
	 */
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	
	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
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

	public void setAddress(String address) {
		this.address = address;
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
     * Leaves every vendor string null and agentKey 0 until setters or JAXB fill them in.
     */
    public Vendor() {
        super();
    }

    /**
     * Set by the constructors and setters above and read through the null-safe getters. agentKey 0
     * means no agent.
     */
    private String industry;
	private String vatNumber;
	private String responsiblePerson;
	private String contact;
	private String contactInfo;
    private int    agentKey;
    private String agentName;
    private String agentID;
    private String address;
    private String phone;
    private String fax;
    private String email;
}
