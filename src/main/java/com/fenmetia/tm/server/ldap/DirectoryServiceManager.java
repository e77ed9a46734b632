/*
 * Reads an organization tree and its people from an LDAP directory for one company. getRootOrg
 * opens a context and builds a root organization holding root-level staff. It then searches
 * first-level organizations and, for each, gathers staff and recurses into children before closing
 * the context. Valid users are also collected into the caller's map by user ID, and getOrgList
 * flattens the tree with the root first. Attribute names and filters come from configuration, and
 * organization keys come from one counter that keeps rising across calls. A failed search is
 * logged and only that branch is skipped.
 */
package com.fenmetia.tm.server.ldap;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationAD;
import com.fenmetia.tm.data.OrganizationBaseAD;
import com.fenmetia.tm.data.UserBrief;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DirectoryServiceManager {
	private static final Logger LOG = LoggerFactory.getLogger(DirectoryServiceManager.class);
	
	
	public static final String ATTRIBUTE_CN = "cn";
	public static final String ATTRIBUTE_SN = "sn";
	public static final String ATTRIBUTE_GIVEN_NAME = "givenName";
	
	
	@Autowired
	private LdapContextFactory ldapContextFactory;
	@Autowired
	private LdapQuery ldapQuery;
	
	/**
	 * The value must consist only of the digits 0 and 1, otherwise 0 is used; 0 selects the
	 * byte-to-hex form of object IDs in decodeLdapID.
	 */
	@Value("#{ \"${LdapServerType:0}\" matches '^[0-1]+$' ? \"${LdapServerType:0}\" : \"0\" }")
	private int directoryType;// 0: microsoft AD
	
	@Value("#{ \"${LdapSyncMode:0}\" matches '^[0-2]+$' ? \"${LdapSyncMode:0}\" : \"0\" }")
	private int syncMode;// valid "0", "1" or "2"
	
	@Value("${LdapStringPatternForOrganization:}")
	private String ldapStringPatternForOrganization;
	@Value("${LdapStringPatternForPerson:}")
	private String ldapStringPatternForPerson;
	
	@Value("${LdapUIDAttribute:}")
	private String ldapUIDAttr;
	@Value("${LdapOrgNameAttribute:ou}")
	private String ldapOrgNameAttr;
	@Value("${LdapUsernameAttribute:}")
	private String ldapUsernameAttr;
	@Value("${LdapEmailAttribute:mail}")
	private String ldapEmailAttr;
	@Value("${LdapDocServerNameAttribute:docServerName}")
	private String ldapDocServerNameAttr;
	@Value("${LdapWorkPhoneAttribute:telephoneNumber}")
	private String ldapWorkPhoneAttr;
	@Value("${LdapHomePhoneAttribute:homePhone}")
	private String ldapHomePhoneAttr;
	@Value("${LdapMobileAttribute:mobile}")
	private String ldapMobileAttr;
	@Value("${LdapFaxAttribute:facsimileTelephoneNumber}")
	private String ldapFaxAttr;
	@Value("${LdapObjectID:}")
	private String ldapObjectID;
	@Value("${LdapStringPatternForValidObject:}")
	private String ldapStringPatternForValidObject;
	@Value("${LdapStringPatternForInvalidObject:}")
	private String ldapStringPatternForInvalidObject;
	/**
	 * When this is false, every constructed user gets organization key 0 instead of its
	 * organization's key.
	 */
	@Value("#{\"${LdapSyncMode:0}\" == T(com.fenmetia.tm.app.AppConstants).LDAP_SYNC_MODE_BOTH}")
	private boolean syncOrg;
	
	/**
	 * genOrgKey pre-increments, so the first key handed out is 10000001.
	 */
	private int currentOrgKeySeqValue = 10000000;
	
	/**
	 * Several entries are configured names that default to empty, so the returned array can
	 * contain empty attribute IDs.
	 */
	private String[] getPersonAttrs() {
		String[] attrIDs = {
				ATTRIBUTE_CN,
				ATTRIBUTE_SN,
				ATTRIBUTE_GIVEN_NAME,
				ldapObjectID, ldapUIDAttr, ldapUsernameAttr, ldapEmailAttr,
				ldapDocServerNameAttr, ldapWorkPhoneAttr, ldapHomePhoneAttr,
				ldapMobileAttr, ldapFaxAttr} ;
		return attrIDs;
	}
	
	private boolean isMSAD() {
		return this.directoryType == 0;
	}
	
	/** construct the whole org tree
	 */
	private OrganizationAD constructOrgTree(LdapContext ctx, Company company, HashMap <String, UserBrief> retUserId2UserBrief) throws ServerException {
		if (retUserId2UserBrief == null) {
			retUserId2UserBrief = new HashMap <String, UserBrief> ();
		}
		String localEntryID = "";
		
		// build root org
		OrganizationBaseAD rootOrgBase = new OrganizationBaseAD(company.getCompanyKey(), 0, -1, "root", "", "root_org");
		OrganizationAD rootOrg = new OrganizationAD(rootOrgBase);
		// get staff at root level
		computeOrgStaffs(ctx, company, rootOrg, retUserId2UserBrief);
		
		// First-level organizations are searched from the empty base, so each one's path is just
		// its corrected result name.
		String searchBase = "";
		String[] attrIDs = {ldapObjectID, ldapOrgNameAttr};
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attrIDs);
        
        // search following the dir tree.
		try {
			List<SearchResult> answer  = ldapQuery.searchPaged(ctx, searchBase, ldapStringPatternForOrganization, ctls);
			// Loop through the search results
			for (SearchResult sr : answer) {
				String ldapPath = correctSearchResultName(sr.getName());
				String ou   = getValue(sr, ldapOrgNameAttr);

				localEntryID = "";
				try {
					// A missing object-ID attribute throws here; the organization is still built
					// with an empty local entry ID.
					localEntryID =  decodeLdapID(sr.getAttributes().get(ldapObjectID).get().toString());
				}catch (Exception e) {
					LOG.warn("get localEntryID in constructOrgTree failed!", e);
				}

				OrganizationBaseAD orgBase = new OrganizationBaseAD(company.getCompanyKey(), genOrgKey(), 0, ou, ldapPath, localEntryID);
				OrganizationAD org1 = new OrganizationAD(orgBase);
				
				// Staff are gathered before descending, so each organization is filled before its
				// children are visited.
				computeOrgStaffs(ctx, company, org1, retUserId2UserBrief);
				rootOrg.addChild(org1);
				
				findChildren(ctx, company, org1, retUserId2UserBrief);
			}
		}catch (NamingException | IOException e) {
			LOG.warn("search 1st level orgs failed!", e);
		}
		
		return rootOrg;
	}
	
	/** get staffs for org
	 */
	private void computeOrgStaffs(LdapContext ctx, Company company, OrganizationAD org1,
			HashMap<String, UserBrief> retUserId2UserBrief) throws ServerException {
		
		UserBrief user = null;
		LOG.info("search staffs for org: " + org1.getOrgBase().getName());
		OrganizationBaseAD orgBase = org1.getOrgBase();
		SearchControls ctls = new SearchControls();
		ctls.setReturningAttributes(getPersonAttrs());
		try {
			// get for valid staff
			List<SearchResult> answer = ldapQuery.searchPaged(ctx, orgBase.getLdapPath(), computeValidUserFilter(), ctls);
			for (SearchResult sr : answer) {
				// The search base is the organization's own path; for the root that path is empty.
				user = constructUser(company, syncOrg? orgBase.getOrganizationObjKey(): 0, 
						orgBase.getLdapPath(), sr, true);
				org1.addStaff(user);
				// Keyed by user ID, so a user found under two organizations keeps the later entry
				// in the map.
				retUserId2UserBrief.put(user.getUserID(), user);
				LOG.info("find staff: {}", user.getUserID());
			}
		}catch (IOException |NamingException e) {
			LOG.warn("search valid staffs failed!", e);
		}
		
		// get for invalid staff
		if (this.ldapStringPatternForInvalidObject == null || this.ldapStringPatternForInvalidObject.isEmpty()) {
			return;
		}
		try {
			List<SearchResult> answer = ldapQuery.searchPaged(ctx, orgBase.getLdapPath(), computeInvalidUserFilter(), ctls);
			// Invalid users join the organization's staff but are left out of the returned user
			// map.
			for (SearchResult sr : answer) {
				user = constructUser(company, syncOrg? orgBase.getOrganizationObjKey(): 0, 
						orgBase.getLdapPath(), sr, false);
				org1.addStaff(user);
				LOG.debug("find invalid staff: {}({}) under org: {}", new Object[] {user.getUserName(), user.getUserID(), orgBase.getName()});
			}
		}catch (IOException |NamingException e) {
			LOG.warn("search invalid staffs failed!", e);
		}
	}
	
	/** construct user information based on user SearchResult
	 */
	private UserBrief constructUser(Company company, int orgObjKey, String ldapPath,
			SearchResult sr, boolean isValidUser) throws ServerException  {
		String localEntryID = "";
		// Missing attributes come back as empty strings from getValue, so the user is still built
		// with blank fields.
		String cn = getValue(sr, ATTRIBUTE_CN);
		String userID = getValue(sr, ldapUIDAttr);
		try {
			localEntryID = decodeLdapID(getValue(sr, ldapObjectID));
		} catch (Exception e) {
			LOG.warn("compute objectGUID failed ! " + e);
		}
		
		UserBrief user = new UserBrief(
			0, orgObjKey, 0, "",
			userID.toLowerCase(), 
			computeUsername(cn, userID, sr),
			"", 0, "", 0,
			"S", 0,"",
			"",getValue(sr, ldapWorkPhoneAttr), 
			"", getValue(sr, ldapHomePhoneAttr),
			getValue(sr, ldapMobileAttr),
			getValue(sr, ldapFaxAttr),
			getValue(sr, ldapEmailAttr), 
			getValue(sr, ldapDocServerNameAttr),
			"", null, null, "Y",isValidUser? "N" : "Y", // user status: "Y" marks an invalid user
			cn,ldapPath,
			localEntryID,"N",
			"", 0, 0, 0,
			0, "","", 0, null, company.getCompanyName(),
			company.getLanguage(), company.getCompanyKey(),
			"N,N,N,N,N,N,N,N,N,N,N,N,N,N", null);
		
		return user;
	}
	
	/** compute username based on cn, userID in SearchResult
	 */
	private String computeUsername(String cn, String userID, SearchResult result) {
		// A configured username attribute takes precedence even when its value is missing, giving
		// an empty name.
		if (!StringUtil.isBlank(ldapUsernameAttr)) {
			return getValue(result, ldapUsernameAttr);
		}
		// compute username according to sn and givenName of result
		String givenName = getValue(result, ATTRIBUTE_GIVEN_NAME);
		String sn = getValue(result, ATTRIBUTE_SN);
		// Example: sn "Lee" and givenName "Ann" give "LeeAnn"; if either is empty, cn is used, and
		// userID only when cn is empty too.
		if( !(sn.isEmpty()|| givenName.isEmpty())){
			return sn.concat(givenName);
		}
		
		return cn.isEmpty()? userID: cn;
	}
	
	private void findChildren(LdapContext ctx, Company company, OrganizationAD org1,
			HashMap<String, UserBrief> retUserId2UserBrief) throws ServerException {
		String localEntryID = "";
        OrganizationBaseAD orgBase = org1.getOrgBase();
        
        String attrIDs[] = {ldapObjectID};
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(attrIDs);
        try {
        	List<SearchResult> answer  = ldapQuery.searchPaged(ctx, orgBase.getLdapPath(), ldapStringPatternForOrganization, ctls);
        	//Loop through the search results
			for (SearchResult sr : answer) {
				
				String srName = correctSearchResultName(sr.getName());
				// The child's full path is its relative name followed by the parent's path,
				// separated by a comma.
				String path = srName + "," + orgBase.getLdapPath();
				// The display name is everything after the first "=", e.g. "ou=Sales" gives
				// "Sales".
				String ou = srName.substring(srName.indexOf("=")+1);
				localEntryID = "";
				try {
					localEntryID = decodeLdapID(sr.getAttributes().get(ldapObjectID).get().toString());
				} catch (Exception e) {
					LOG.warn("get localEntryID in findChildren failed!", e);
				}
				OrganizationBaseAD child = new OrganizationBaseAD(company.getCompanyKey(), genOrgKey(), 
						orgBase.getOrganizationObjKey(), ou, path, 
						localEntryID);
				OrganizationAD childOrg = new OrganizationAD(child);
				
				computeOrgStaffs(ctx, company, childOrg, retUserId2UserBrief);
				org1.addChild(childOrg);
				// Depth-first recursion: each child's whole subtree is built before its next
				// sibling is searched.
				findChildren(ctx, company, childOrg, retUserId2UserBrief);
			}
		} catch (IOException | NamingException e) {
			LOG.warn("find child org failed!", e);
		}
	}
	
	private String decodeLdapID(String ldapID) {
		String byteGUID = "";
		
		if(this.isMSAD()) {
			// Each byte of the string becomes two backslashes followed by two hex digits, e.g.
			// byte 0x0a gives "\\0a".
			byte byteID[] = ldapID.getBytes();
			for (int c=0; c<byteID.length; c++){
				byteGUID += ("\\\\" + 
						AddLeadingZero(byteID[c] & 0xff));
			}
			return byteGUID;
		}else {
			return ldapID;	
		}

	}
	
	private String AddLeadingZero(int k){
		// Pads single hex digits: 10 gives "0a", 255 gives "ff".
		return (k<=0xF)?("0"+Integer.toHexString(k)):Integer.toHexString(k);
	}
	
	private String computeValidUserFilter() {
		if (this.ldapStringPatternForValidObject == null 
				|| this.ldapStringPatternForValidObject.isEmpty()) {
			return this.ldapStringPatternForPerson;
		}
		// Example: person filter "(objectClass=person)" with valid pattern "(x=1)" gives
		// "(&(objectClass=person)(x=1))".
		return "(&" + this.ldapStringPatternForPerson + this.ldapStringPatternForValidObject + ")";
	}
	
	private String computeInvalidUserFilter() {
		if (this.ldapStringPatternForInvalidObject == null 
				|| this.ldapStringPatternForInvalidObject.isEmpty()) {
			return this.ldapStringPatternForPerson;
		}
		return "(&" + this.ldapStringPatternForPerson + this.ldapStringPatternForInvalidObject + ")";
	}
	
	/**
	 * Convert an org tree to a list of orgs, depth-first.
	 */
	private void convertOrgTree2Array(OrganizationAD org, List<OrganizationAD> retOrgList) {
		if (org == null || retOrgList == null) {
			return;
		}
		// The parent is added before its children, so the root is always first in the list.
		retOrgList.add(org);
		for (OrganizationAD child : (List<OrganizationAD>) org.getChildren()) {
			convertOrgTree2Array(child, retOrgList);
		}
	}
	
	public OrganizationAD getRootOrg(Company company, HashMap<String,UserBrief> retUserId2UserBrief) throws ServerException {
		LdapContext ctx = null;
		try {
			try {
				ctx = ldapContextFactory.create();
			}catch (Throwable e)
			{
				// Any failure while creating the context, including errors, is wrapped so callers
				// see only ServerException.
				throw new ServerException("Failed to create LdapContext instance.", e);
			}
			return constructOrgTree(ctx, company, retUserId2UserBrief);
		}finally {
			// A ServerException thrown while closing replaces the built tree, or any exception
			// already in flight, because it is thrown from finally.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					final String exMsg = "Failed to close LdapContext.";
					LOG.info(exMsg, e);
					throw new ServerException(exMsg, e);
				}
			}
		}
	}
	
	/**
	 * Synchronized so concurrent tree builds never receive the same key.
	 */
	private synchronized int genOrgKey() {
		currentOrgKeySeqValue ++;
		return currentOrgKeySeqValue;
	}
	
	public List<OrganizationAD> getOrgList(Company company, HashMap<String,UserBrief> retUserId2UserBrief) throws ServerException {
		List<OrganizationAD> retOrgList = new LinkedList<OrganizationAD>();
		convertOrgTree2Array(getRootOrg(company, retUserId2UserBrief), retOrgList);
		return retOrgList;
	}
	
	private String getValue(SearchResult result, String attrName) {
		try {
			// A missing attribute fails here on null and falls through to the empty-string result.
			return result.getAttributes().get(attrName).get().toString();
		}catch (Exception e) {
			LOG.warn(String.format("get attribute(%s) value failes: %s", attrName, e));
		}
		return "";
	}
	
	private String correctSearchResultName(String srName) {
		if(srName == null) {
			return "";
		}
		// Strips at most one surrounding quote at each end.
		if(srName.startsWith("\"")) {
			srName = srName.substring(1);
		}
		if(srName.endsWith("\"")) {
			srName = srName.substring(0, srName.length()-1);
		}
		// A name holding a slash is rewritten with its value quoted, e.g. ou=A/B becomes ou="A/B";
		// the split is at the first "=".
		if(srName.contains("/") || srName.contains("\\/")) {
			String name = srName.substring(0, srName.indexOf("="));
			String val = srName.substring(srName.indexOf("=")+1);
			srName = String.format("%s=\"%s\"", name, val);
		}
		return srName;
	}
}
