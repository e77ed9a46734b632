package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserWSIF extends WSIFBase {
    private Logger _cat = LoggerFactory.getLogger(this.getClass());

    /**
     * Serialize user.
     * @param user User object to be serialized
     * @return data data of serialized user
     * @throws JSONException
     */
    private JSONObject serialize(User user) throws JSONException {
        JSONObject data = new JSONObject();

        data.put("userKey", user.getUserKey());
        data.put("userID", user.getUserID());
        data.put("companyKey", user.getCompanyKey());
        data.put("orgKey", user.getOrgKey());
        data.put("orgType", user.getOrgType());

        data.put("userName", user.getUserName());
        data.put("userStatus", user.getUserStatus());
        data.put("userType", user.getUserType());
        data.put("prefix", user.getPrefix());

        data.put("title", user.getTitle());
        data.put("workPhone", user.getWorkPhone());
        data.put("workPhoneExt", user.getWorkPhoneExt());
        data.put("homePhone", user.getHomePhone());
        data.put("mobilePhone", user.getMobilePhone());
        data.put("fax", user.getFax());
        data.put("email", user.getEmail());

        data.put("docServerId", user.getDocServerId());

        data.put("mobileEmail", user.getMobileEmail());
        data.put("attr1", user.getAttr1());
        data.put("attr2", user.getAttr2());
        data.put("attr3", user.getAttr3());
        data.put("attr4", user.getAttr4());
        data.put("aboutMe", user.getAboutMe());
        data.put("lastLogin", user.getLastLogin());

        data.put("isFromLdapFlag", user.getIsFromLdapFlag());
        data.put("isArchivedFlag", user.getIsArchivedFlag());
        data.put("ldapCN", user.getLdapCN());
        data.put("ldapOU", user.getLdapOU());
        data.put("ldapID", user.getLdapID());

        return data;
    }

	/**validation token check, and the company asked for is the token's. return false if check failed otherwise return true.*/
	private boolean checkSecurityToken(String securityToken, int companyKey, JSONObject response) throws JSONException{
		APIUserInfo api = getAPIUserInfo(securityToken);
		if(super.checkSecurity(securityToken) < 0 || companyIF.findCompany(api.getDomainID(), api.getCompanyID()).getCompanyKey() != companyKey) {
			_cat.warn("check Security is failed");
			response.put("status", 1);
			response.put("msg", "security check failed");
			return false;
		} else {
			return true;
		}
	}

    /**
     * Get user by user key (unique database key).
     * @param securityToken security token
     * @param companyKey company key
     * @param userKey user key
     * @return data representation of user
     * @throws JSONException
     */
    public String getUserByUserKey(String securityToken, int companyKey, int userKey) throws JSONException {
    	JSONObject result = new JSONObject();
        if (!checkSecurityToken(securityToken, companyKey, result)){
        	//validation token check
        	return result.toString();
        }

        try {
            Company comp = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(comp, userKey);
            JSONObject data = serialize(user);
            result.put("status", 0);
            result.put("data", data);
        } catch (Exception e) {
        	result.put("status", 2);
            _cat.error("fail to get user", e);
        }

        return result.toString();
    }

    /**
     * Get user by user ID.
     * @param securityToken security token
     * @param companyKey company key
     * @param userID user ID
     * @return data representation of user
     * @throws JSONException
     */
    public String getUserByID(String securityToken, int companyKey, String userID) throws JSONException {
    	JSONObject result = new JSONObject();
        if (!checkSecurityToken(securityToken, companyKey, result)){
        	//validation token check
        	return result.toString();
        }

        try {
            Company comp = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserID(comp, userID);
            JSONObject data = serialize(user);
            result.put("status", 0);
            result.put("data", data);
        } catch (Exception e) {
        	result.put("status", 2);
            _cat.error("fail to get user", e);
        }

        return result.toString();
    }

    /**
     * Get user's organization tree path name.
     * @param securityToken security token
     * @param companyKey company key
     * @param userKey user key
     * @return data tree path name from root as JSONArray
     * @throws Exception
     */
	public String getUserOrganizations(String securityToken, int companyKey, int userKey) throws Exception {
    	JSONObject result = new JSONObject();
        if (!checkSecurityToken(securityToken, companyKey, result)){
        	//validation token check
        	return result.toString();
        }

        try {
            Company comp = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(comp, userKey);
            OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
            int parentOrgKey = user.getOrgKey();
            JSONArray orgList = new JSONArray();
            for(int i =0; i<1000 && parentOrgKey != 0; i++){
				Organization org = obsRoot.getOrganization(parentOrgKey);
				orgList.put(org.getName());
				parentOrgKey = org.getTreeParentObjKey();
			}
			Organization rootOrg = obsRoot.getOrganization(0);
			orgList.put(rootOrg.getName());

			result.put("status", 0);
			result.put("data", orgList);
        } catch (Exception e) {
        	result.put("status", 2);
            _cat.error("fail to get user organizations", e);
        }

        return result.toString();
	}
}
