/*
 * Represents a department on top of OrganizationBase, adding a director key and ID,
 * comma-separated internal and external supervisor key lists, and LDAP name fields. Instances come
 * from a query row, a full argument list, a copy or the no-arg constructor, and toJSONObject
 * exports base and own fields under fixed keys. The managedBy checks split the lists on commas and
 * look for the user key as a decimal string token.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.json.JSONObject;

/**
 * Marks the class as a JAXB root element so it can be marshalled as XML.
 */
@XmlRootElement
public class Department extends OrganizationBase {
    private int directedBy;
    private String directedByID;
    /**
     * Comma-separated internal user keys, for example "12,34", matched by managedBy and
     * directManagedBy.
     */
    private String directedByList;
    /**
     * Comma-separated external user keys, matched by managedBy and extDirectManagedBy.
     */
    private String extDirectedByList;
    private String ldapCN;
    private String ldapOU;
    private String ldapID;
    
    /**
     * Copies through the getters, so null strings that this class's getters turn into "" arrive as
     * "" in the copy.
     */
    public Department(Department src) {
        this(src.getOrgObjKey(),
            src.getCompanyKey(),
            src.getParentObjKey(),
            src.getId(),
            src.getName(),
            src.getShortName(),
            src.getDocServerId(),
            src.getDocServerName(),
            src.getNote(),
            src.getSeqNO(),
            src.getDirectedBy(),
            src.getDirectedByID(),
            src.getDirectedByList(),
            src.getExtDirectedByList(),
            src.getStatus(),
            src.getLdapCN(),
            src.getLdapOU(),
            src.getLdapID(),
            src.getType());
    }
    


    public Department(int orgObjKey,
        int companyKey,
        int parentObjKey,
        String id, 
        String name, 
        String shortName, 
        String docServerId,
        String docServerName,
        String note,
        int seqNO,
        int directedBy,
        String directedByID,
        String directedByList,
        String extDirectedByList,        
        String status,
        String ldapCN,
        String ldapOU,
        String ldapID, 
        int type) {
        
        // The base constructor takes the shared organization fields; the setters then store the
        // department fields as given, nulls included.
        super(orgObjKey, companyKey, parentObjKey, id, name, shortName, docServerId, docServerName, note, seqNO, status, type);
        setDirectedBy(directedBy);
        setDirectedByID(directedByID);
        setDirectedByList(directedByList);
        setExtDirectedByList(extDirectedByList);
        
        setLdapCN(ldapCN);
        setLdapOU(ldapOU);
        setLdapID(ldapID);
    }
    
    /**
     * Column names must match the query; the director's ID comes from "user_id", and each null
     * string column is stored as "".
     */
    public Department(ResultSet _rs) throws SQLException {
        super(_rs);
        String _tmpStrValue = null;
        // JDBC getInt returns 0 for SQL NULL, so a missing director is stored as 0.
        setDirectedBy(_rs.getInt("directed_by"));
        
        _tmpStrValue = _rs.getString("user_id");
        setDirectedByID(_tmpStrValue == null ? "" : _tmpStrValue);
        
        _tmpStrValue = _rs.getString("directed_by_list");
        setDirectedByList(_tmpStrValue == null ? "" : _tmpStrValue);

        _tmpStrValue = _rs.getString("ext_directed_by_list");
        setExtDirectedByList(_tmpStrValue == null ? "" : _tmpStrValue);        
        
        _tmpStrValue = _rs.getString("ldap_cn");
        setLdapCN(_tmpStrValue == null ? "" : _tmpStrValue);

        _tmpStrValue = _rs.getString("ldap_ou");
        setLdapOU(_tmpStrValue == null ? "" : _tmpStrValue);
        
        _tmpStrValue = _rs.getString("ldap_id");
        setLdapID(_tmpStrValue == null ? "" : _tmpStrValue);        
    }

    public JSONObject toJSONObject(){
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
        // The key is "seqNo" while the getter is getSeqNO; JSON readers must use this spelling.
        result.put("seqNo", getSeqNO());
        
        result.put("directedBy", getDirectedBy());
        result.put("directedByID", getDirectedByID());
        result.put("directedByList", getDirectedByList());
        result.put("extDirectedByList", getExtDirectedByList());
        
        result.put("status", getStatus());
        
        result.put("ldapCN", getLdapCN());
        result.put("ldapOU", getLdapOU());
        result.put("ldapID", getLdapID());
        result.put("type", getType());
        return result;
    }

    /**
     * User 34 matches "12,34" in either list; List.contains compares whole tokens, so user 3 does
     * not match "34".
     */
    public boolean managedBy(int userKey){
    	//掃描內外部帳號，是否存在userKey
        if(getDirectedByList() == null && getExtDirectedByList() == null){
            //沒有指定管理人
            return false;
        } else {
            List<String> dList = CtuUtil.makeTokens(getDirectedByList(), ",");
            List<String> extdList = CtuUtil.makeTokens(getExtDirectedByList(), ",");
            return dList.contains(String.valueOf(userKey)) || extdList.contains(String.valueOf(userKey));
        }
    }
    
    /**
     * Same token test limited to the internal list.
     */
    public boolean directManagedBy(int userKey){
    	//判斷使用者之內外部關係是否存在於內部帳號(忽略外部帳號)
        if(getDirectedByList() == null){
            //沒有內部督導人
            return false;
        } else {
            List<String> dList = CtuUtil.makeTokens(getDirectedByList(), ",");
            return dList.contains(String.valueOf(userKey));
        }
    }    
    
    /**
     * Same token test limited to the external list.
     */
    public boolean extDirectManagedBy(int userKey){
    	//判斷使用者之內外部關係是否存在於外部帳號(忽略內部帳號)
        if(getExtDirectedByList() == null){
            //沒有外部部門特殊監工
            return false;
        } else {
            List<String> extdList = CtuUtil.makeTokens(getExtDirectedByList(), ",");
            return extdList.contains(String.valueOf(userKey));
        }
    }    
    
    /**
     * True when either list has non-blank text; it does not check that the text holds valid keys.
     */
    public boolean hasSupervisor() {
        return !StringUtil.isBlank(getDirectedByList()) || !StringUtil.isBlank(getExtDirectedByList());
    }


    public List<String> listDirectedByList() {
        return CtuUtil.makeTokens(getDirectedByList(), ",");
    }

    public List<String> listExtDirectedByList() {
        return CtuUtil.makeTokens(getExtDirectedByList(), ",");
    }

    public int getDirectedBy() {
        return directedBy;
    }

    /**
     * These getters turn null into "", so callers never get null for the ID, lists or LDAP fields.
     */
    public String getDirectedByID() {
        return directedByID == null ? "" : directedByID;
    }

    public String getDirectedByList() {
        return directedByList == null ? "" : directedByList;
    }

    public String getExtDirectedByList() {
        return extDirectedByList == null ? "" : extDirectedByList;
    }
    
    public String getLdapCN() {
        return ldapCN == null ? "" : ldapCN;
    }

    public String getLdapOU() {
        return ldapOU == null ? "" : ldapOU;
    }

    public String getLdapID() {
        return ldapID == null ? "" : ldapID;
    }

    /**
     * Leaves department fields null; the getters still report them as "".
     */
    public Department() {
        super();
    }

    public void setDirectedBy(int directedBy) {
        this.directedBy = directedBy;
    }

    public void setDirectedByID(String directedByID) {
        this.directedByID = directedByID;
    }

    public void setDirectedByList(String directedByList) {
        this.directedByList = directedByList;
    }

    public void setExtDirectedByList(String extDirectedByList) {
        this.extDirectedByList = extDirectedByList;
    }
    
    public void setLdapCN(String ldapCN) {
        this.ldapCN = ldapCN;
    }
    
    public void setLdapOU(String ldapOU) {
        this.ldapOU = ldapOU;
    }    
    
    public void setLdapID(String ldapID) {
        this.ldapID = ldapID;
    }    
}
