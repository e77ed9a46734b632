/*
 * Reads organizations and people from an LDAP directory and checks logins against it, using
 * settings injected as Spring properties. Public entry points either open and close their own
 * context from ldapContextFactory and turn failures into messages on a ValidationException, or
 * take a caller's context and rethrow. Directory reads go through getAllObject, which runs a paged
 * search with searchPaged and then re-reads each entry's chosen attributes by its full name.
 * makeOrganizationList walks organizations depth first and hands out temporary numeric keys that
 * also derive people's keys and index the part-time supervisor map.
 */
package com.fenmetia.tm.server.ldap;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.VMUserInvalidPassword;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.UserBrief;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring keeps one shared bean of this class. Apart from the logger and the context factory, its
 * fields hold configuration read at startup, so methods share state only through the LdapContext
 * passed between them.
 */
@Service
public class LdapQuery {
	private Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private LdapContextFactory ldapContextFactory;

	/**
	 * Only values made entirely of the digits 0 and 1 are accepted; anything else, for example "2"
	 * or "abc", becomes 0.
	 */
	@Value("#{ \"${LdapServerType:0}\" matches '^[0-1]+$' ? \"${LdapServerType:0}\" : \"0\" }")
	private int ldapServerType;

	/**
	 * Base name for the organization walk, the person listings and the login search; a blank value
	 * makes searchPaged search relative to the context itself.
	 */
	@Value("${LdapBaseDN:}")
	private String ldapSearchLocation;

	@Value("${LdapUIDAttribute:}")
	private String ldapUidAttribute;

	/**
	 * Read by computeGUID, as raw bytes when isActiveDirerctory is true and as a string otherwise.
	 */
	@Value("${LdapObjectID:}")
	private String ldapObjIDAttribute;

	/**
	 * Attribute whose value is taken as an entry's distinguished name; for organizations it
	 * becomes the search base for their children and members.
	 */
	@Value("${LdapObjectDistinguishedName:}")
	private String ldapObjectDistinguishedAttribute;

	/**
	 * These filters are concatenated as raw text inside "(&" ... ")", so each must be a complete
	 * parenthesized filter such as "(a=b)" for the combined filter to stay well formed.
	 */
	@Value("${LdapStringPatternForValidObject:}")
	private String FILTER_VALID_OBJECT;

	@Value("${LdapStringPatternForInvalidObject:}")
	private String FILTER_INVALID_OBJECT;

	@Value("${LdapStringPatternForOrganization:}")
	private String FILTER_ORGANIZATION;

	@Value("${LdapStringPatternForPerson:}")
	private String FILTER_PERSON;

	@Value("${LdapStringPatternToSelectAll:}")
	private String FILTER_ALL;

	/**
	 * Accepts a positive integer without a leading zero, such as "500"; "0", "-5" or text falls
	 * back to 1000 entries per page.
	 */
	@Value("#{ \"${LdapSyncPageSize:1000}\" matches '^[1-9]+[0-9]*$' ? \"${LdapSyncPageSize:1000}\" : \"1000\" }")
	private int ldapSyncPageSize;

	/**
	 * Compares the raw property text, not the validated ldapServerType, with the AD constant; the
	 * result picks the binary or string id format in computeGUID.
	 */
	@Value("#{\"${LdapServerType:0}\" == T(com.fenmetia.tm.app.AppConstants).LDAP_SERVER_TYPE_AD}")
	private boolean isActiveDirerctory;

	// for person entry
	private String[] personAttrs = { "ou", "cn", "title", "telephoneNumber", "homePhone", "mobile",
			"facsimileTelephoneNumber", "mail" };

	// for organization entry
	private String[] orgAttrs = { "ou", "cn" };

	public List<SearchResult> searchPaged(LdapContext ctx, String name, String filter, SearchControls ctls)
			throws IOException, NamingException {
		// An empty composite name means the search runs at the context's own base.
		Name nameObj = new CompositeName();

		if (name != null && !name.isBlank()) {
			try {
				// The whole DN string goes in as a single component, so commas such as in
				// "ou=A,dc=b" are not split here.
				nameObj.add(name);
			} catch (InvalidNameException e) {
				_cat.error("Failed to search ldap server.", e);
				throw e;
			}
		}

		return searchPaged(ctx, nameObj, filter, ctls);
	}

	public List<SearchResult> searchPaged(LdapContext ctx, Name name, String filter, SearchControls ctls)
			throws IOException, NamingException {
		List<SearchResult> ret = new LinkedList<>();
		byte[] cookie = null;

		try {
			// The first page request is non-critical, so a server without paging support still
			// answers with its full result.
			ctx.setRequestControls(new Control[] { new PagedResultsControl(ldapSyncPageSize, false) });
			do {
				// Resetting the cookie first means a response without a paging control ends the
				// loop after one page.
				cookie = null;

				// Every page repeats the same name, filter and controls; only the cookie in the
				// request control moves the server on.
				NamingEnumeration<SearchResult> rsEnum = ctx.search(name, filter, ctls);

				while (rsEnum.hasMoreElements()) {
					ret.add(rsEnum.nextElement());
				}

				Control[] controls = ctx.getResponseControls();

				if (controls != null) {
					for (Control c : controls) {
						if (c instanceof PagedResultsResponseControl pc) {
							// A null cookie means the server has no more entries. Example: 2500
							// matches with a page size of 1000 take three searches, the third
							// ending the loop.
							cookie = pc.getCookie();
							break;
						}
					}
				}

				// Later pages carry the cookie and are marked critical, so the server must
				// continue the paged result or fail the search.
				ctx.setRequestControls(new Control[] { new PagedResultsControl(ldapSyncPageSize, cookie, Control.CRITICAL) });
			} while (cookie != null);
		} catch (IOException | NamingException e) {
			_cat.debug("Failed to search ldap server.", e);
			// The exception is only logged at debug level; callers decide how to report it.
			throw e;
		}

		return ret;
	}

	public List<Organization> getAllOrganizations(Company company, List<UserBrief> allpersonList)
			throws ValidationException {
		// partTimeSupervisors : orgKey, UserBrief
		Map<String, List<UserBrief>> orgMapToPartTimeSupervisors = getOrgMapToPartTimeSupervisors(allpersonList);

		// Collects messages from any failure below; it is thrown from the finally block only when
		// something was recorded.
		ValidationException ve = new ValidationException();

		List<Organization> organizationList = new LinkedList<>();
		LdapContext ctx = null;

		try {
			ctx = ldapContextFactory.create();

			if (ctx != null) {
				// A parent key of 0 makes the first top-level organization key 1; the walk starts
				// one level below the configured base.
				makeOrganizationList(ctx, company, ldapSearchLocation, 0, organizationList, orgMapToPartTimeSupervisors);
			}
		} catch (CommunicationException ce) {
			// CommunicationException, AuthenticationException and NameNotFoundException are all
			// NamingException subclasses, so they must be caught before the general
			// NamingException; each records one labelled message key.
			showErrorMsg(ve, "connect_error", "Communicate with AD failed!!");
		} catch (AuthenticationException authe) {
			// indexOf > 0 needs the code after the first character, so a message that starts with
			// the code matches nothing. An unmatched code records a general authentication error.
			if (authe.getMessage().indexOf("525") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.no_the_ad_user");
			} else if (authe.getMessage().indexOf("52e") > 0) {
				showErrorMsg(ve, "password", "msg.validation.invalid_password");
			} else if (authe.getMessage().indexOf("530") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.not_allow_at_present");
			} else if (authe.getMessage().indexOf("531") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.not_permitted_station");
			} else if (authe.getMessage().indexOf("532") > 0) {
				showErrorMsg(ve, "password", "msg.validation.invalid_password");
			} else if (authe.getMessage().indexOf("533") > 0) {
				showErrorMsg(ve, "user_id", "msg.validation.user_not_active");
			} else if (authe.getMessage().indexOf("701") > 0) {
				showErrorMsg(ve, "user_id", "msg.validation.user_not_active");
			} else if (authe.getMessage().indexOf("773") > 0) {
				showErrorMsg(ve, "password", "msg.validation.need_to_reset");
			} else {
				showErrorMsg(ve, "connect_error", "msg.validation.ldap_authentication_error");
			}
		} catch (NameNotFoundException nnfe) {
			showErrorMsg(ve, "connect_error", "msg.validation.no_the_ad_user");
		} catch (NamingException ne) {
			showErrorMsg(ve, "connect_error", "msg.validation.not_allow_at_present");
		} catch (IOException ioe) {
			showErrorMsg(ve, "connect_error", "msg.validation.can_not_connect");
		} finally {
			// The context is closed before any recorded message is thrown.
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (NamingException e) {
				// Ignore
			}

			// Throwing here replaces the normal return, so callers get either the full list or the
			// collected messages.
			if (ve.hasMessage()) {
				throw ve;
			}
		}

		return organizationList;
	}

	// Map<key=orgKey, partTimeSupervisors>
	private Map<String, List<UserBrief>> getOrgMapToPartTimeSupervisors(List<UserBrief> allpersonList) {
		Map<String, List<UserBrief>> map = new HashMap<>();

		// Only supervisors with a non-blank extra organization list contribute; everyone else is
		// skipped.
		for (UserBrief ub : allpersonList) {
			if (ub.isOrgSupervisor() && ub.getExtDirectedOrgList().trim().length() > 0) {
				// A user listed for several keys lands in each key's list; a key repeated in one
				// user's list adds that user twice.
				for (String orgKey : CtuUtil.makeTokens(ub.getExtDirectedOrgList(), ",")) {
					List<UserBrief> supervisors = map.get(orgKey);
					if (supervisors == null) {
						supervisors = new ArrayList<>();
						// The list is created on first use of a key, so every value in the map
						// holds at least one supervisor.
						map.put(orgKey, supervisors);
					}
					supervisors.add(ub);
				}
			}
		}
		return map;
	}

	public int makeOrganizationList(LdapContext ctx, Company company, String parentDistinguishName,
			int parentTmpOrgKey, List<Organization> organizationList,
			Map<String, List<UserBrief>> orgMapToPartTimeSupervisors) throws IOException, NamingException {
		// The first child at this level takes the key after its parent; later siblings take
		// whatever key the previous subtree leaves free.
		int tmpOrgKey = parentTmpOrgKey + 1;
		if (ctx != null) {
			// The organization filter with no subtree flag searches only the entries directly
			// below parentDistinguishName.
			List<Attributes> objects = getAllObject(ctx, parentDistinguishName, FILTER_ORGANIZATION, false);

			if (objects != null) {
				for (int seqNo = 0; seqNo < objects.size(); seqNo++) {
					Attributes attrs = objects.get(seqNo);

					String distinguishName = "";
					try {
						// A missing or non-string DN leaves an empty name, which is still used
						// below as the base for members and children.
						distinguishName = (String) attrs.get(ldapObjectDistinguishedAttribute).get();
					} catch (Exception e) {
						distinguishName = "";
					}

					List<UserBrief> personnels = null;
					try {
						// Members are read one level below the organization with FILTER_PERSON
						// alone, so inactive entries are included.
						personnels = getPersonnels(ctx, company, tmpOrgKey, distinguishName);
						// The supervisor map is keyed by the temporary organization key as text,
						// for example "3", so it only lines up with keys assigned in this same
						// walk.
						List<UserBrief> partTimeSupervisors = orgMapToPartTimeSupervisors.get(String.valueOf(tmpOrgKey));
						if (partTimeSupervisors != null) {
							// Part-time supervisors are appended after the directory members, into
							// the list getPersonnels just built.
							personnels.addAll(partTimeSupervisors);
						}
					} catch (NamingException ne) {
						_cat.debug("getPersonnels failed");
						throw ne;
					}

					Organization organization = null;
					try {
						// seqNo is the entry's position among its siblings in the search result.
						organization = getOrganizationByAttributes(company, tmpOrgKey, parentTmpOrgKey, seqNo, attrs,
								personnels);
					} catch (NamingException ne) {
						_cat.debug("getOrganizationByAttributes failed");
						throw ne;
					}
					organizationList.add(organization);

					// recurse into sub-organizations; returns the last temporary org key used
					int nextTmpOrgKey = makeOrganizationList(ctx, company, distinguishName, tmpOrgKey, organizationList,
							orgMapToPartTimeSupervisors);
					// Example: root call with parent 0. Org A gets key 1; its recursion gives
					// child B key 2, and B's own recursion returns 3. A's level therefore returns
					// 3, so A's next sibling C gets key 3.
					tmpOrgKey = nextTmpOrgKey;
				}
			}
		}

		return tmpOrgKey;
	}

	public List<UserBrief> getAllPersonnels(Company company, int tmpOrgKey, boolean isActive)
			throws ValidationException {
		// Searches the whole subtree under the base with the same temporary org key for everyone.
		return getPersonnels(ldapSearchLocation, company, tmpOrgKey, true, isActive);
	}

	public List<UserBrief> getPersonnels(Company company, int tmpOrgKey, boolean isActive) throws ValidationException {
		// Searches only the entries directly below the configured base.
		return getPersonnels(ldapSearchLocation, company, tmpOrgKey, isActive);
	}

	public List<UserBrief> getPersonnels(String ldapSearchLocation, Company company, int tmpOrgKey, boolean isActive)
			throws ValidationException {
		return getPersonnels(ldapSearchLocation, company, tmpOrgKey, false, isActive);
	}

	private List<UserBrief> getPersonnels(String ldapSearchLocation, Company company, int tmpOrgKey,
			boolean isSearchSubTree, boolean isActive) throws ValidationException {
		ValidationException ve = new ValidationException();

		LdapContext ctx = null;

		List<UserBrief> personnels = new LinkedList<>();

		try {
			ctx = ldapContextFactory.create();

			if (ctx != null) {
				// With isActive the filter is "(&" + FILTER_PERSON + FILTER_VALID_OBJECT + ")", so
				// entries must match both; otherwise the person filter is used alone.
				String filter = isActive ? ("(&" + FILTER_PERSON + FILTER_VALID_OBJECT + ")") : (FILTER_PERSON);

				List<Attributes> objects = getAllObject(ctx, ldapSearchLocation, filter, isSearchSubTree);
				if (objects != null) {
					for (int seqNo = 0; seqNo < objects.size(); seqNo++) {
						Attributes attrs = objects.get(seqNo);
						// Every person here shares tmpOrgKey, and seqNo makes each user key
						// distinct.
						UserBrief ub = getUserBriefByAttributes(company, tmpOrgKey, seqNo, attrs);

						personnels.add(ub);
					}
				}
			}
		} catch (CommunicationException ce) {
			showErrorMsg(ve, "connect_error", "Communicate with AD failed!!");
		} catch (AuthenticationException authe) {
			if (authe.getMessage().indexOf("525") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.no_the_ad_user");
			} else if (authe.getMessage().indexOf("52e") > 0) {
				showErrorMsg(ve, "password", "msg.validation.invalid_password");
			} else if (authe.getMessage().indexOf("530") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.not_allow_at_present");
			} else if (authe.getMessage().indexOf("531") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.not_permitted_station");
			} else if (authe.getMessage().indexOf("532") > 0) {
				showErrorMsg(ve, "password", "msg.validation.invalid_password");
			} else if (authe.getMessage().indexOf("533") > 0) {
				showErrorMsg(ve, "user_id", "msg.validation.user_not_active");
			} else if (authe.getMessage().indexOf("701") > 0) {
				showErrorMsg(ve, "user_id", "msg.validation.user_not_active");
			} else if (authe.getMessage().indexOf("773") > 0) {
				showErrorMsg(ve, "password", "msg.validation.need_to_reset");
			} else {
				showErrorMsg(ve, "connect_error", "msg.validation.ldap_authentication_error");
			}
		} catch (NameNotFoundException nnfe) {
			showErrorMsg(ve, "connect_error", "msg.validation.no_the_ad_user");
		} catch (NamingException ne) {
			showErrorMsg(ve, "connect_error", "msg.validation.not_allow_at_present");
		} catch (IOException e) {
			showErrorMsg(ve, "connect_error", "msg.validation.can_not_connect");
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (NamingException e) {
				// Ignore
			}

			// The context is already closed at this point, so throwing leaks nothing.
			if (ve.hasMessage()) {
				throw ve;
			}
		}

		return personnels;
	}

	public List<UserBrief> getPersonnels(LdapContext ctx, Company company, int tmpOrgKey, String ldapSearchLocation)
			throws IOException, NamingException {
		List<Attributes> objects = new LinkedList<>();
		try {
			// Uses the caller's context and leaves it open; unlike the standalone variant, it
			// never adds the valid-object filter.
			objects = getAllObject(ctx, ldapSearchLocation, FILTER_PERSON, false);
		} catch (IOException | NamingException e) {
			_cat.debug("call getAllObject in getPersonnels failed ", e);
			throw e;
		}

		List<UserBrief> personnels = new LinkedList<>();
		if (objects != null) {
			for (int seqNo = 0; seqNo < objects.size(); seqNo++) {
				Attributes attrs = objects.get(seqNo);
				UserBrief ub = null;
				try {
					ub = getUserBriefByAttributes(company, tmpOrgKey, seqNo, attrs);
				} catch (NamingException ne) {
					_cat.debug("call getUserBriefByAttributes in getPersonnels failed", ne);
					throw ne;
				}

				personnels.add(ub);
			}
		}

		return personnels;
	}

	private UserBrief getUserBriefByAttributes(Company company, int tmpOrgKey, int seqNo, Attributes attrs)
			throws NamingException {
		String distinguishName = getAttributeValue(attrs, ldapObjectDistinguishedAttribute);

		String ldapOU = "";

		try {
			// The DN is reduced to its OU path and then to plain names. Example:
			// "CN=Ann,OU=East,OU=Sales,DC=x" gives "OU=East,OU=Sales" and then "East,Sales".
			String ldapQueryOU = getLdapQueryOUFromDN(distinguishName);
			ldapOU = getLdapOUString(ldapQueryOU);
		} catch (RuntimeException e) {
			// Any runtime failure while parsing the DN leaves ldapOU empty rather than failing the
			// user.
			ldapOU = "";
		}

		// Example: org key 3 and position 7 give 300007. Keys stay distinct while an organization
		// has fewer than 100000 entries.
		int userKey = tmpOrgKey * 100000 + seqNo;

		String ldapID = computeGUID(attrs);

		// The constructor is positional; only the arguments with trailing comments carry directory
		// data, and the rest are fixed values.
		UserBrief ub = new UserBrief(userKey, // userKey
				tmpOrgKey, 0, "", getAttributeValue(attrs, ldapUidAttribute), // loginID
				getAttributeValue(attrs, "cn"), // userName
				getAttributeValue(attrs, "title"), // title
				0, "", seqNo, "A", 7, "N", "",
				getAttributeValue(attrs, "telephoneNumber"), // telephoneNumber
				"", getAttributeValue(attrs, "homePhone"), // homePhone
				getAttributeValue(attrs, "mobile"), // mobile
				getAttributeValue(attrs, "facsimileTelephoneNumber"), // faxNo
				getAttributeValue(attrs, "mail"), // mail
				getAttributeValue(attrs, "docServerName"), // server
				"", null, null, "Y", "N", getAttributeValue(attrs, "cn"), // ldapCN
				ldapOU, // ldapOU
				ldapID, // ldapID
				"N", "", 0, 0, 0, 0, "", "", 0, null, "", "", company.getCompanyKey(), "Y,N,Y,N,Y,N,Y,N,Y,N,Y,N,Y,N",
				null);
		return ub;
	}

	private String getAttributeValue(Attributes attrs, String keyWord) throws NamingException {
		String value = "";

		try {
			// A missing attribute makes attrs.get return null and a non-string value fails the
			// cast; both runtime errors give "". Only the first value of a multi-valued attribute
			// is read.
			value = (String) attrs.get(keyWord).get();
		} catch (RuntimeException e) {
			value = "";
		}

		return value;
	}

	private Organization<Department>
			getOrganizationByAttributes(Company company, int tmpOrgKey, int tmpParentOrgKey, int seqNo,
					Attributes attrs, List<UserBrief> personnels) throws NamingException {
		// A null attribute set yields a null organization, which makeOrganizationList still adds
		// to its list.
		if (attrs == null) {
			return null;
		}

		String orgName = "";
		try {
			orgName = (String) attrs.get("ou").get();
		} catch (RuntimeException e) {
			orgName = "";
		}

		String distinguishName = "";
		try {
			distinguishName = (String) attrs.get(ldapObjectDistinguishedAttribute).get();
		} catch (RuntimeException e) {
			distinguishName = "";
		}
		_cat.debug("distinguishName = " + distinguishName);

		String ldapCN = "";
		try {
			// ldapCN is also read from "ou", so it always equals orgName.
			ldapCN = (String) attrs.get("ou").get();
		} catch (RuntimeException e) {
			ldapCN = "";
		}

		String ldapOU = "";

		try {
			String ldapQueryOU = getLdapQueryOUFromDN(distinguishName);
			ldapOU = getLdapOUString(ldapQueryOU);
		} catch (RuntimeException e) {
			ldapOU = "";
		}

		_cat.debug("ldapCN = " + ldapCN);

		String ldapID = computeGUID(attrs);

		// orgCode is derived from the temporary key, for example "ou3" for key 3.
		Department department = new Department(tmpOrgKey, // orgKey
				company.getCompanyKey(), // companyKey
				tmpParentOrgKey, // parentOrgKey
				"ou" + tmpOrgKey, // orgCode
				orgName.toString(), // orgName
				"", // opDBProc
				"", // status
				"", // emRef
				"", // company
				seqNo, // seqNo
				0, // tkTypeKey
				"", "", "", "A", ldapCN, // ldapCN
				ldapOU, // ldapOU
				ldapID, // ldapID
				0);

		return new Organization<>(department, personnels);
	}

	private String computeGUID(Attributes attrs) throws NamingException {
		String result = "";
		if (isActiveDirerctory) {
			// On the AD path the id attribute is expected as a byte array; the cast fails for any
			// other value.
			byte[] GUID = (byte[]) attrs.get(ldapObjIDAttribute).get();
			String byteGUID = "";

			for (int c = 0; c < GUID.length; c++) {
				// Masking with 0xFF turns a signed byte into 0 to 255. Example: bytes 10 and -1
				// produce two backslashes and "0a", then two backslashes and "ff".
				byteGUID = byteGUID + "\\\\" + AddLeadingZero((int) GUID[c] & 0xFF);
			}

			result = byteGUID;
		} else {
			result = (String) attrs.get(ldapObjIDAttribute).get();
		}
		return result;
	}

	// add a leading zero if required in ID
	private String AddLeadingZero(int k) {
		// Pads single-digit values so each byte takes two hex digits: 10 gives "0a" and 171 gives
		// "ab".
		return (k <= 0xF) ? "0" + Integer.toHexString(k) : Integer.toHexString(k);
	}

	private String[] computeReturnAttrs(boolean searchForOrg) {
		String[] returnAttrs = null;
		if (searchForOrg) {
			// Organization entries request 4 attributes: the two from orgAttrs plus the id and DN
			// attributes.
			returnAttrs = new String[orgAttrs.length + 2];
			System.arraycopy(orgAttrs, 0, returnAttrs, 0, orgAttrs.length);

			returnAttrs[orgAttrs.length] = ldapObjIDAttribute;
			returnAttrs[orgAttrs.length + 1] = ldapObjectDistinguishedAttribute;
		} else {
			// Person entries request 11 attributes: the 8 from personAttrs plus id, uid and DN
			// attributes.
			returnAttrs = new String[personAttrs.length + 3];
			System.arraycopy(personAttrs, 0, returnAttrs, 0, personAttrs.length);

			returnAttrs[personAttrs.length] = ldapObjIDAttribute;
			returnAttrs[personAttrs.length + 1] = ldapUidAttribute;
			returnAttrs[personAttrs.length + 2] = ldapObjectDistinguishedAttribute;
		}

		return returnAttrs;
	}

	public List<Attributes> getAllObject(LdapContext ctx, String ldapSearchLocation, String filter,
			boolean isSearchSubTree) throws IOException, NamingException {
		List<Attributes> ret = new LinkedList<>();
		// The attribute set is chosen by whether the filter text contains the organization filter,
		// not by a separate flag.
		boolean searchForOrg = filter.indexOf(FILTER_ORGANIZATION) >= 0;

		String[] returnAttrs = computeReturnAttrs(searchForOrg);

		// returning attributes are requested per entry via getAttributes below
		SearchControls ctls = new SearchControls();

		// Without the flag, SearchControls keeps its default one-level scope.
		if (isSearchSubTree) {
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		}

		if (ctx != null) {
			try {
				List<SearchResult> srList = searchPaged(ctx, ldapSearchLocation, filter, ctls);

				for (SearchResult sr : srList) {
					// The result name is relative to the base, so it is prefixed to it. Example:
					// base "ou=Sales,dc=x" and result "ou=East" give "ou=East,ou=Sales,dc=x"; a
					// blank result name means the base entry itself.
					StringBuilder objCn = new StringBuilder().append(
							ldapSearchLocation == null || ldapSearchLocation.isBlank() ? "" : ldapSearchLocation);
					if (!sr.getName().isBlank()) {
						objCn.insert(0, objCn.length() > 0 ? "," : "").insert(0, sr.getName());
					}

					// Each entry costs one extra read request, and the returned list follows the
					// search result order.
					ret.add(ctx.getAttributes(objCn.toString(), returnAttrs));
				}
			} catch (IOException | NamingException e) {
				_cat.debug("getAllObject():", e);
				throw e;
			}
		}

		return ret;
	}

	public boolean checkLogin(String userID, String userPassword) throws ValidationException {
		ValidationException ve = new ValidationException();
		LdapContext ctx = null;

		boolean isUser = false;
		SearchControls searchCtrls = new SearchControls();
		// An empty attribute array asks for entries without attributes; only their names are
		// needed here.
		searchCtrls.setReturningAttributes(new String[] {});
		searchCtrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		String filter = null;
		String fullDN = "";
		try {
			// A null or empty password is rejected before any connection; the thrown ve passes the
			// catch blocks below and the finally block throws it again.
			if (userPassword == null || userPassword.length() <= 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.ldap_authentication_error_no_empty");
				throw ve;
			}

			// 登入的帳號，應該在 ldapSearchLocation 下動態查到DN。所以底下設定 forcedRootBaseDN
			// 為空字串
			String forcedRootBaseDN = "";
			ctx = ldapContextFactory.create(forcedRootBaseDN);
			// The user id is escaped before being placed in the filter; a null id becomes the text
			// "null".
			filter = "(&(" + ldapUidAttribute + "=" + escapeLdapFilterValue(userID) + ")";
			filter += FILTER_PERSON;
			filter += FILTER_VALID_OBJECT;
			filter += ")";

			_cat.info("filter used to search an user entry when checking login: " + filter);
			// 登入的帳號，應該在 ldapSearchLocation 下動態查到DN。所以底下的 searchCtls 類別的 Name
			// 參數應該傳 ldapSearchLocation
			List<SearchResult> answer = searchPaged(ctx, ldapSearchLocation, filter, searchCtrls);

			if (answer.isEmpty()) {
				// This synthetic message is exactly "525", which is why the handler below tests
				// indexOf with >= 0.
				throw new AuthenticationException("525");
			} else {
				// If several entries match, only the first is used.
				SearchResult si = answer.iterator().next();
				// getNameInNamespace gives the entry's full DN, which the second bind needs.
				fullDN = si.getNameInNamespace();
			}

			_cat.debug("user's distinguishName= " + fullDN);
			// The lookup context is closed before binding as the user.
			ctx.close();

			ctx = ldapContextFactory.create(fullDN, userPassword, forcedRootBaseDN);
			// The result is ignored; this search only confirms that the context bound with the
			// user's password works.
			searchPaged(ctx, ldapSearchLocation, filter, searchCtrls);
			isUser = true;
		} catch (AuthenticationException authe) {
			_cat.warn("AuthenticationException: " + authe);
			if (authe.getMessage().indexOf("525") >= 0) {
				showErrorMsg(ve, "no_such_user", "msg.validation.no_the_ad_user");
			} else if (authe.getMessage().indexOf("52e") > 0) {
				// Password-related codes add a VMUserInvalidPassword message instead of a labelled
				// one.
				ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_password"));
				_cat.warn("ldap login rejected with invalid password");
			} else if (authe.getMessage().indexOf("530") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.not_allow_at_present");
			} else if (authe.getMessage().indexOf("531") > 0) {
				showErrorMsg(ve, "connect_error", "msg.validation.not_permitted_station");
			} else if (authe.getMessage().indexOf("532") > 0) {
				ve.addMessage(new VMUserInvalidPassword("msg.validation.invalid_password"));
				_cat.warn("ldap login rejected with invalid password");
			} else if (authe.getMessage().indexOf("533") > 0) {
				showErrorMsg(ve, "user_id", "msg.validation.user_not_active");
			} else if (authe.getMessage().indexOf("701") > 0) {
				showErrorMsg(ve, "user_id", "msg.validation.user_not_active");
			} else if (authe.getMessage().indexOf("773") > 0) {
				showErrorMsg(ve, "password", "msg.validation.need_to_reset");
			} else {
				ve.addMessage(new VMUserInvalidPassword("msg.validation.ldap_authentication_error"));
				_cat.warn("ldap authentication failed");
			}
		} catch (NameNotFoundException nnfe) {
			_cat.warn("NameNotFoundException: " + nnfe);
			showErrorMsg(ve, "connect_error", "msg.validation.no_the_ad_user");
		} catch (NamingException ne) {
			_cat.warn("NamingException: " + ne);
			// Unlike the listing methods, a general NamingException here maps to the
			// authentication error key.
			showErrorMsg(ve, "connect_error", "msg.validation.ldap_authentication_error");
		} catch (IOException ioe) {
			_cat.warn("IOException:", ioe);
			showErrorMsg(ve, "connect_error", "msg.validation.can_not_connect");
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (NamingException e) {
				// Ignore
			}

			if (ve.hasMessage()) {
				// Every handled failure adds a message, so a normal return only ever carries true.
				isUser = false;
				throw ve;
			}
		}

		return isUser;
	}

	// escapes the special characters of an LDAP search filter value (RFC 4515)
	private static String escapeLdapFilterValue(String value) {
		// A null value returns null rather than an empty string.
		if (value == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		// Example: "a*(b)" becomes "a\2a\28b\29"; characters not listed are copied unchanged.
		for (char ch : value.toCharArray()) {
			switch (ch) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	public static String getLdapQueryCNString(String ldapCN, boolean isOU) {
		// result=ou=Tech Service Dept. or cn=Tech Service Dept.
		StringBuilder sb = new StringBuilder();

		// An empty name returns an empty string with no prefix.
		if (!ldapCN.equals("")) {
			if (isOU) {
				sb.append("ou=" + ldapCN);
			} else {
				sb.append("cn=" + ldapCN);
			}
		}

		return sb.toString();
	}

	public String getLdapQueryOUFromDN(String distinguishName) {
		// Input:
		// CN=xxx,OU=aaa,OU=bbb,DC=xxx,DC=xxx
		// Result:
		// OU=aaa,OU=bbb

		StringBuilder sb = new StringBuilder();
		// Tokens come from CtuUtil.makeTokens on ","; an empty DN gives an empty result.
		if (!distinguishName.equals("")) {
			List<String> objects = CtuUtil.makeTokens(distinguishName, ",");
			if (objects != null) {
				for (int i = 0; i < objects.size(); i++) {
					// The first component is the entry itself, so it is skipped even when it is an
					// OU.
					if (i != 0) {
						String object = objects.get(i);

						// The prefix test ignores case, but each component is copied with its
						// original case.
						if (object.toLowerCase().startsWith("ou=")) {
							if (sb.length() > 0) {
								sb.append(",");
							}

							sb.append(object);
						}
					}
				}
			}
		}
		return sb.toString();
	}

	public static String getLdapQueryOUString(String ldapOU) {
		// Input:
		// Tech Service Dept.,ZZZ,XXX
		// Result:
		// ou=Tech Service Dept.,ou=ZZZ,ou=XXX

		StringBuilder sb = new StringBuilder();
		// Example: "East,Sales" becomes "ou=East,ou=Sales"; an empty input gives "".
		if (!ldapOU.equals("")) {
			List<String> objects = CtuUtil.makeTokens(ldapOU, ",");
			for (String ou : objects) {
				if (sb.length() > 0) {
					sb.append(",");
				}

				sb.append("ou=" + ou);
			}
		}

		return sb.toString();
	}

	public String getLdapOUString(String ldapQueryOU) {
		// Input:
		// ou=ZZZ,ou=Tech Service Dept.
		// Result:
		// ZZZ,Tech Service Dept.

		StringBuilder sb = new StringBuilder();
		if (!ldapQueryOU.equals("")) {
			List<String> objects = CtuUtil.makeTokens(ldapQueryOU, ",");
			for (String ou : objects) {
				// A token without "=" has index -1, so substring(0) keeps it whole.
				int equalPos = ou.indexOf("=");
				String ldapOU = ou.substring(equalPos + 1);

				if (sb.length() > 0) {
					sb.append(",");
				}

				sb.append(ldapOU);
			}
		}

		return sb.toString();
	}

	private void showErrorMsg(ValidationException ve, String label, String msg) {
		// A null message is logged and stored as an empty string.
		if (msg == null) {
			msg = "";
		}

		// With no exception object the message is only logged; without a label it is added
		// unlabelled.
		if (ve == null) {
			_cat.warn("ldap error message={}", msg);
		} else if (label == null || label.equals("")) {
			ve.addMessage(msg);
			_cat.warn("ldap error message={}", msg);
		} else {
			ve.addMessage(label, msg);
			_cat.warn("ldap error label={} message={}", label, msg);
		}
	}

	private String getRealLdapUrl(String ldapUrl) {
		StringBuilder ldapRealURL = new StringBuilder();

		if (!ldapUrl.startsWith("ldap://")) {
			ldapRealURL.append("ldap://");
		}

		ldapRealURL.append(ldapUrl);

		if (!ldapUrl.endsWith("/")) {
			ldapRealURL.append("/");
		}

		return ldapRealURL.toString();
	}
}
