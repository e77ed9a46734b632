/*
 * Holds one document-delivery record read from a database row and exposes it as a bean for forms,
 * search indexing and access checks. The ResultSet constructor fills the stored columns, while the
 * recipient, workflow and deadline fields are filled later through setters. inAccessList decides
 * visibility from the creator, the creating org, user-group and org access lists, and unit fields.
 * getSearchIndexData and the LuceneSubject overrides feed an index, while getValue, markLabel and
 * the bean serial number serve FormBean form handling. Workflow helpers format deadlines, wait
 * times and to-do owners, and a lazily parsed JSON status supplies e-document names that
 * getAllReceptorName uses in place of recipient names.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DocDelivery data class
 */
public class DocDelivery implements LuceneSubject,FormBean
{
	private static final Logger _cat = LoggerFactory.getLogger(DocDelivery.class);
	/**
	 * SimpleDateFormat keeps mutable state, so getDeadlineDisplay locks on this shared instance
	 * while formatting; the pattern puts the AM/PM marker before a 12-hour clock time.
	 */
	private static final SimpleDateFormat DEADLINE_FORMAT = new SimpleDateFormat("yyyy-MM-dd a hh:mm");
	/**
	 * Matches a whole issuing ID made of a non-empty prefix (group 1), a fixed two-character
	 * marker, optional whitespace, a digit run (group 2), optional whitespace and a fixed closing
	 * character; getSendTOName and getSendTOSerial read the two groups.
	 */
	private static final Pattern ISSUING_ID_PATTERN = Pattern.compile("(.+)\u5b57\u7b2c\\s?(\\d+)\\s?\u865f");
	/**
	 * Shared Jackson mapper, used here only to parse progenitorStatus into a map.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper(); 

	private int companyKey;
	private int projObjKey;
	private int docDeliveryKey;
	private int relatedProjObjKey;
	private String relatedProjName;
	private String type;
	private int createdBy;
	private int createdByOrgKey;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private String serialNumber;
	private String speed;
	private String classification;
	private String docSummary;
	private String subject;
	private String description;
	private String issuedToNames;
	private String manualIssuedToNames;
	private String addressIssuedToNames;
	private String issuedCcNames;
	private String manualIssuedCCNames;
	private String addressIssuedCCNames;
	private String authorizedTo;
	private String contactPerson;
	private String contactPhone;
	private String contactFax;
	private String contactEmail;
	private String state;
	private String issuedBy;
	private String issuedByOrg;
	private int issuedAt;
	private String inChargeOrg;
	private String delivery;
	private String issuingID;
	private String recipient;
	private String receivingID;
	private String replyingID;
	private String oriIssuingID;
	private int receivedAtByRecipient;
	private int dueTo;
	private String note;
	private String knowledgeObjKeys;
	private String isAbandonedFlag;
	private String attachments;
	private String issuer;
	private String signature;
	private String refUnit;
	private String coUnit;
	private String canBeAccessedByOrgStaffsFlag;
	private String userGroupAccessList;
	private String orgAccessList;
	private String issuerAddress;
	private String recipientPostcode;
	private String recipientAddress;
	private String departmentTitleExt;
	private int attachmentNumber;
	private String hasAttachmentInOriCopy;
	private String hasAttachmentInCopy;
	private int docType;
	private int docTypeCode;
	private String projName;
	private int projCompanyId;
	/**
	 * Ordered by setRecipients to follow the issued-to names and then the cc names; null until
	 * setRecipients runs.
	 */
	private List<DocDeliveryRecipient> recipients;
	private String orgId;
	private String documentId;
	private String recipientOrgName;
	private int processKey;
	private int processInstanceKey;
	private int stateInstanceKey;
	private String stateName;
	private Timestamp deadline;
	private String todoOwner;
	private String processName;
	private String isMultiDecisionFlag;
	private String isFinishedStateFlag;
	private String isRejectedStateFlag;
	private String processMessage;
	private String docWordAutoGen;
	private String docCodeAutoGen;
	private int sentCount;
	private Timestamp waitUntil;
	private String tag;
	
	/**
	 * Raw JSON text from the progenitor_status column; progenitorStatusMap caches its parsed form
	 * on first use.
	 */
	private String progenitorStatus;
	private Map<String, Object> progenitorStatusMap;

	private String orgName;
	private int receivedAt;



	/**
	 * Reads every stored column by name; JDBC getInt returns 0 and getString/getTimestamp return
	 * null for SQL NULL, and a column missing from the result set raises SQLException. The
	 * recipient, workflow and deadline fields are not read here and stay at their defaults until
	 * their setters run.
	 */
	public DocDelivery(ResultSet rs) throws SQLException
	{
		companyKey = rs.getInt("company_key");
		projObjKey = rs.getInt("proj_obj_key");
		docDeliveryKey = rs.getInt("doc_delivery_key");
		relatedProjObjKey = rs.getInt("related_proj_obj_key");
		relatedProjName = rs.getString("relatedProjName");
		type = rs.getString("type");
		createdBy = rs.getInt("created_by");
		createdByOrgKey = rs.getInt("createdByOrgKey");
		createdAt = rs.getTimestamp("created_at");
		lastModifiedAt = rs.getTimestamp("last_modified_at");
		serialNumber = rs.getString("serial_number");
		speed = rs.getString("speed");
		classification = rs.getString("classification");
		docSummary = rs.getString("doc_summary");
		subject = rs.getString("subject");
		description = rs.getString("description");
		issuedToNames = rs.getString("issued_to_names");
		// These four are not read from the row; starting them as empty strings keeps their getters
		// from returning null until callers fill them.
		manualIssuedToNames = "";
		addressIssuedToNames = "";
		issuedCcNames = rs.getString("issued_cc_names");
		manualIssuedCCNames = "";
		addressIssuedCCNames = "";
		authorizedTo = rs.getString("authorized_to");
		contactPerson = rs.getString("contact_person");
		contactPhone = rs.getString("contact_phone");
		contactFax = rs.getString("contact_fax");
		contactEmail = rs.getString("contact_email");
		state = rs.getString("state");
		issuedBy = rs.getString("issued_by");
		issuedByOrg = rs.getString("issued_by_org");
		issuedAt = rs.getInt("issued_at");
		inChargeOrg = rs.getString("in_charge_org");
		delivery = rs.getString("delivery");
		issuingID = rs.getString("issuingID");
		recipient = rs.getString("recipient");
		receivingID = rs.getString("receivingID");
		replyingID = rs.getString("replyingID");
		oriIssuingID = rs.getString("oriIssuingID");
		receivedAtByRecipient = rs.getInt("received_at_by_recipient");
		dueTo = rs.getInt("due_to");
		note = rs.getString("note");
		knowledgeObjKeys = rs.getString("knowledge_obj_keys");
		isAbandonedFlag = rs.getString("is_abandoned_flag");
		attachments = rs.getString("attachments");
		issuer = rs.getString("issuer");
		signature = rs.getString("signature");
		refUnit = rs.getString("ref_unit");
		coUnit = rs.getString("co_unit");
		canBeAccessedByOrgStaffsFlag = rs.getString("canBeAccessedByOrgStaffsFlag");
		userGroupAccessList = rs.getString("user_group_access_list");
		orgAccessList = rs.getString("org_access_list");
		issuerAddress = rs.getString("issuer_address");
		recipientPostcode = rs.getString("recipient_postcode");
		recipientAddress = rs.getString("recipient_address");
		departmentTitleExt = rs.getString("department_title_ext");
		attachmentNumber = rs.getInt("attachment_number");
		hasAttachmentInOriCopy = rs.getString("has_attachment_in_ori_copy");
		hasAttachmentInCopy = rs.getString("has_attachment_in_copy");
		docType = rs.getInt("doc_type");
		docTypeCode = rs.getInt("doc_type_code");
		projName = rs.getString("proj_name");
		projCompanyId = rs.getInt("proj_company_id");
		orgId = rs.getString("org_id");
		documentId = rs.getString("document_id");
		docWordAutoGen = rs.getString("doc_word_auto_gen");
		docCodeAutoGen = rs.getString("doc_code_auto_gen");
		sentCount = rs.getInt("sent_count");
		waitUntil = rs.getTimestamp("waitUntil");
		tag = rs.getString("tag");
		progenitorStatus = rs.getString("progenitor_status");
		recipientOrgName = rs.getString("recipient_org_name");
		receivedAt = rs.getInt("received_at");
	}

	/**
	 * Returns the prefix before the fixed marker in issuingID, or empty text when the ID does not
	 * match the whole pattern. A null issuingID makes matcher throw, and the catch turns that into
	 * a logged error and an empty result.
	 */
	public String getSendTOName() {
		try {
			Matcher m = ISSUING_ID_PATTERN.matcher(issuingID);
			if (!m.matches()) {
				return "";
			}
			return m.group(1);
		} catch (Exception e) {
			_cat.error("Failed to parse send_to name", e);
			return "";
		}
	}

	/**
	 * Uses the same parsing as getSendTOName but returns the digit run, still as text, so any
	 * leading zeros are kept.
	 */
	public String getSendTOSerial() {
		try {
			Matcher m = ISSUING_ID_PATTERN.matcher(issuingID);
			if (!m.matches()) {
				return "";
			}
			return m.group(2);
		} catch (Exception e) {
			_cat.error("Failed to parse send_to serial", e);
			return "";
		}
	}

	public int getProjCompanyId()
	{
		return projCompanyId;
	}

	public void setProjCompanyId(int projCompanyId)
	{
		this.projCompanyId = projCompanyId;
	}

	/**
	 * Tokenizes the form produced by getIssuedCcNames, where commas have already become newlines,
	 * using CtuUtil.makeTokens with the \r\n delimiter.
	 */
	public List<String> getIssuedCcNamesList()
	{
		return CtuUtil.makeTokens(getIssuedCcNames(), "\r\n");
	}

	public List<String> getIssuedToNamesList()
	{
		return CtuUtil.makeTokens(getIssuedToNames(), "\r\n");
	}

	/**
	 * Line breaks are turned into commas first, so names entered one per line and names entered
	 * comma-separated both end up as separate tokens.
	 */
	public List<String> getIssuerList() {
		return CtuUtil.makeTokens(getIssuer().replaceAll("\r\n", ","), ",");
	}

	public int getDocType()
	{
		return docType;
	}

	public void setDocType(int docType)
	{
		this.docType = docType;
	}

	public int getDocTypeCode()
	{
		return docTypeCode;
	}

	public void setDocTypeCode(int docTypeCode)
	{
		this.docTypeCode = docTypeCode;
	}

	/**
	 * Replaces a null field with empty text in place, so after the first call the field itself is
	 * no longer null.
	 */
	public String getHasAttachmentInOriCopy()
	{
		if(hasAttachmentInOriCopy==null)
			hasAttachmentInOriCopy = "";
		return hasAttachmentInOriCopy;
	}

	public void setHasAttachmentInOriCopy(String hasAttachmentInOriCopy)
	{
		this.hasAttachmentInOriCopy = hasAttachmentInOriCopy;
	}

	public String getHasAttachmentInCopy()
	{
		if(hasAttachmentInCopy==null)
			hasAttachmentInCopy = "";
		return hasAttachmentInCopy;
	}

	public void setHasAttachmentInCopy(String hasAttachmentInCopy)
	{
		this.hasAttachmentInCopy = hasAttachmentInCopy;
	}

	private String[] descriptions;
	/**
	 * Recomputed from the current description on every call, so the array always reflects the
	 * latest description; an empty description gives one empty element.
	 */
	public String[] getDescriptions()
	{
		computeDescriptions();
		return descriptions;
	}

	private void computeDescriptions()
	{
		// \Q...\E quotes the run of plus signs, so split treats it as literal separator text
		// rather than as a regex quantifier.
		descriptions = getDescription().split("\\Q+++++++++++++++++++++\\E");
	}

	/**
	 * Holds user-group keys prefixed with G# so inAccessList can test membership by lookup;
	 * entries are only added, never removed.
	 */
	private Set<String> _accessSet = new HashSet<>();
	/**
	 * Adds each trimmed comma-separated token of userGroupAccessList to _accessSet; a null or
	 * empty list adds nothing.
	 */
	private void initAccess() {
		if (userGroupAccessList != null && !userGroupAccessList.isEmpty()) {
			StringTokenizer tokens = new StringTokenizer(userGroupAccessList, ",");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken().trim();
				_accessSet.add("G#" + token);
			}
		}
	}

	/**
	 * Checks in order: the creator, staff of the creating org when the org flag is Y, a user
	 * sharing a listed group, a supervisor of an org in orgAccessList, and, for type I, a member
	 * of an org listed in the in-charge, reference or co-unit fields. The first match returns
	 * true. Example: with orgAccessList "4,x,9", a supervisor of org 9 gets true and the token x
	 * is skipped, while a non-supervisor of org 9 falls through to the later checks.
	 */
	public boolean inAccessList(User user)
	{
		// Runs before the null check so that _accessSet is filled before the group test below.
		initAccess();
		if (user == null)
		{
			return false;
		}

		if (user.getUserKey() == createdBy) { return true; }

		// Say yes if you can view this document by your org
		if ("Y".equals(canBeAccessedByOrgStaffsFlag) && user.getOrgKey() == createdByOrgKey)
		{
			return true;
		}

		if (userGroupAccessList != null && !userGroupAccessList.isEmpty() ) {
			// Each of the user's comma-separated group keys is trimmed and looked up with the same
			// G# prefix that initAccess adds.
			StringTokenizer tokens = new StringTokenizer(user.getUserGroupKeys(), ",");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken().trim();
				if (_accessSet.contains("G#" + token)) {
					return true;
				}
			}
		}

		if (orgAccessList != null && !orgAccessList.isEmpty() ) {
			StringTokenizer tokens = new StringTokenizer(orgAccessList, ",");
			while( tokens.hasMoreTokens() ) {
				try {
					// Tokens are parsed without trimming, so the list "4, 9" yields " 9", which
					// fails to parse and is skipped.
					int token = Integer.parseInt(tokens.nextToken());
					if ( user.getOrgKey() ==  token && user.isOrgSupervisor()) { 
						return true;
					}
				} catch (Exception e) {
					// Do nothing...
				}
			}
		}
		
		// INDIRECT mode: (the document type must be "I") 
		//   * if you are in "in_Charge_Org", "ref_Unit", "coUnit" 
		//    --> then you are in the access list
		if ( !"O".equals(type) && "I".equals(type) ) {
			// Each of the three unit fields may itself hold several comma-separated org keys; null
			// or empty fields are skipped.
			String[] accessArray = { inChargeOrg, refUnit, coUnit };
			for ( String s : accessArray ) { // Loop all the access(es) we have
				if ( s == null || s.isEmpty() ) { continue; }
				StringTokenizer tokens = new StringTokenizer(s, ",");
				while( tokens.hasMoreTokens() ) {
					try {
						int token = Integer.parseInt(tokens.nextToken());
						if ( user.getOrgKey() == token ) {
							return true;
						}
					} catch (Exception e) {}
				}
			}
		}
	
		return false;
	}

	/**
	 * Only the exact flag Y counts; null, empty or lowercase y all mean not abandoned.
	 */
	public boolean isAbandoned()
	{
		return "Y".equals(isAbandonedFlag);
	}

	/**
	 * Returns one int per comma-separated token of inChargeOrg, in the same order as
	 * CtuUtil.makeTokens splits them.
	 */
	public int[] getInChargeOrgObjKeys()
	{
		int[] result = null;
		int orgObjKey = -1;

		List<String> orgObjKeyStrLst =
								 CtuUtil.makeTokens(inChargeOrg, ",");
		result = new int[orgObjKeyStrLst.size()];
		for( int i=0; i<orgObjKeyStrLst.size(); i++ )
		{
			try{ orgObjKey = Integer.parseInt(orgObjKeyStrLst.get(i)); }
			catch(Exception e) {}
			result[i]=orgObjKey;
		}
		return result;
	}

	/**
	 * Builds the free-text body for the search index by joining these fields with single spaces in
	 * this fixed order. It reads the raw fields, so the name lists are indexed in their stored
	 * comma form rather than in the newline form the getters return.
	 */
	public String getSearchIndexData()
	{
		List<String> searchArray = new ArrayList<String>();
		
		searchArray.add(relatedProjName);
		searchArray.add(serialNumber);
		searchArray.add(issuedToNames);
		searchArray.add(issuedCcNames);
		searchArray.add(contactPerson);
		searchArray.add(contactPhone);
		searchArray.add(contactFax);
		searchArray.add(contactEmail);
		searchArray.add(issuedBy);
		searchArray.add(issuedByOrg);
		searchArray.add(delivery);
		searchArray.add(issuingID);
		searchArray.add(recipient);
		searchArray.add(receivingID);
		searchArray.add(replyingID);
		searchArray.add(oriIssuingID);
		searchArray.add(note);
		searchArray.add(attachments);
		searchArray.add(recipientPostcode);
		searchArray.add(recipientAddress);
		searchArray.add(docSummary);

		return CtuUtil.joinTokens(searchArray, " ");
	}



	/**
	 * Copies the three access-control fields into the form setting; the org-staff flag goes under
	 * the key accessed_by_org_staffs_flag, not under its field name.
	 */
	@Override
	public void toFormSetting(FormSetting fs)
	{
		fs.put("accessed_by_org_staffs_flag",
						canBeAccessedByOrgStaffsFlag);
		fs.put("user_group_access_list",
						userGroupAccessList);
		fs.put("org_access_list",
						orgAccessList);
	}



	/**
	 * Leaves every field at its Java default; the bean is then filled from a form or through
	 * setters.
	 */
	public DocDelivery(){}
	
	/**
	 * Indexed objects are rooted at the project; this class reports no parent object (key 0) with
	 * parent type 1.
	 */
	@Override
	public int getRootObjKey(){ return getProjObjKey(); }
	@Override
	public int getParentObjKey(){return 0;}
	@Override
	public int getParentObjType(){return 1;}

	@Override
	public int getObjKey() {
		return getDocDeliveryKey();
	}

	/**
	 * Type O documents use attribute set 1; every other type, including empty, returns -999.
	 */
	@Override
	public int getUdaSet() {
		return ("O".equals(getType())) ? 1 : -999;
	}
	
	/**
	 * Joins issuedAt when it is non-zero, issuingID when it is non-empty, and the subject, with a
	 * space after each of the first two. Example: issuedAt 5, issuingID "A12" and subject "Plan"
	 * give "5 A12 Plan"; with issuedAt 0 and no ID the result is just "Plan".
	 */
	@Override
	public String getSummary() {
		String summary =  "";
		if(getIssuedAt()!=0)
			summary = getIssuedAt()+" ";
		if(!getIssuingID().isEmpty())
			summary += getIssuingID()+" ";
		summary += getSubject();
		return summary;
	}
	
	@Override
	public boolean descIsHTML() {
		return false;
	}

	/**
	 * Set from outside and returned as is for indexing; starts empty rather than null.
	 */
	private String attributeData = "";
	public void setAttributeData(String data) {
		attributeData = data;
	}
	@Override
	public String getAttributeData() {
		return attributeData;
	}

	@Override
	public String getKnowledgeTypes() {
		return getKnowledgeObjKeys();
	}


	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey1) {
		companyKey = companyKey1;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey1) {
		projObjKey = projObjKey1;
	}

	public int getDocDeliveryKey() {
		return docDeliveryKey;
	}

	public void setDocDeliveryKey(int docDeliveryKey1) {
		docDeliveryKey = docDeliveryKey1;
	}

	public int getRelatedProjObjKey() {
		return relatedProjObjKey;
	}

	public void setRelatedProjObjKey(int relatedProjObjKey1) {
		relatedProjObjKey = relatedProjObjKey1;
	}

	public String getRelatedProjName() {
		return (relatedProjName==null)?"":relatedProjName;
	}

	public void setRelatedProjName(String relatedProjName1) {
		relatedProjName = relatedProjName1;
	}

	public String getType() {
		return (type==null)?"":type;
	}

	public void setType(String type1) {
		type = type1;
	}

	@Override
	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy1) {
		createdBy = createdBy1;
	}

	public int getCreatedByOrgKey() {
		return createdByOrgKey;
	}

	public void setCreatedByOrgKey(int createdByOrgKey1) {
		createdByOrgKey = createdByOrgKey1;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt1) {
		createdAt = createdAt1;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt1) {
		lastModifiedAt = lastModifiedAt1;
	}

	public String getSerialNumber() {
		return (serialNumber==null)?"":serialNumber;
	}

	public void setSerialNumber(String serialNumber1) {
		serialNumber = serialNumber1;
	}
	
	public String getSpeed() {
		return (speed==null)?"":speed;
	}

	public void setSpeed(String speed1) {
		speed = speed1;
	}
	
	public String getClassification() {
		return (classification==null)?"":classification;
	}

	public void setClassification(String classification1) {
		classification = classification1;
	}
	
	public String getDocSummary() {
		return (docSummary==null)?"":docSummary;
	}

	public void setDocSummary(String docSummary1) {
		docSummary = docSummary1;
	}

	public String getSubject() {
		return (subject==null)?"":subject;
	}

	public void setSubject(String subject1) {
		subject = subject1;
	}

	@Override
	public String getDescription() {
		return (description==null)?"":description;
	}

	public void setDescription(String description1) {
		description = description1;
	}

	/**
	 * Commas are replaced by newline characters, so callers see one name per line whether the
	 * stored list used commas or line breaks.
	 */
	public String getIssuedToNames() {
		return (issuedToNames==null)?"":
							issuedToNames.replaceAll(",", "\n");
	}

	public void setIssuedToNames(String issuedToNames1) {
		issuedToNames = issuedToNames1;
	}

	public void setManualIssuedToNames(String manualIssuedToNames1) {
		manualIssuedToNames = manualIssuedToNames1;
	}
	
	/**
	 * Unlike most getters here, this returns the field exactly as set, so a null passed to the
	 * setter comes back as null.
	 */
	public String getManualIssuedToNames() {
		return manualIssuedToNames;
	}

	public void setAddressIssuedToNames(String addressIssuedToNames1) {
		addressIssuedToNames = addressIssuedToNames1;
	}

	public String getAddressIssuedToNames() {
		return addressIssuedToNames;
	}

	public String getIssuedCcNames() {
		return (issuedCcNames==null)?"":
								issuedCcNames.replaceAll(",", "\n");
	}

	public void setIssuedCcNames(String issuedCcNames1) {
		issuedCcNames = issuedCcNames1;
	}

	public void setManualIssuedCCNames(String manualIssuedCCNames1) {
		manualIssuedCCNames = manualIssuedCCNames1;
	}
	
	/**
	 * Adds the null guard that the matching to-names getter lacks.
	 */
	public String getManualIssuedCCNames() {
		return (manualIssuedCCNames==null)?"":manualIssuedCCNames;
	}

	public void setAddressIssuedCCNames(String addressIssuedCCNames1) {
		addressIssuedCCNames = addressIssuedCCNames1;
	}
	
	public String getAddressIssuedCCNames() {
		return addressIssuedCCNames;
	}

	public String getAuthorizedTo() {
		return (authorizedTo==null)?"":authorizedTo;
	}

	public void setAuthorizedTo(String authorizedTo1) {
		authorizedTo = authorizedTo1;
	}

	public String getContactPerson() {
		return (contactPerson==null)?"":contactPerson;
	}

	public void setContactPerson(String contactPerson1) {
		contactPerson = contactPerson1;
	}

	public String getContactPhone() {
		return (contactPhone==null)?"":contactPhone;
	}

	public void setContactPhone(String contactPhone1) {
		contactPhone = contactPhone1;
	}

	public String getContactFax() {
		return (contactFax==null)?"":contactFax;
	}

	public void setContactFax(String contactFax1) {
		contactFax = contactFax1;
	}

	public String getContactEmail() {
		return (contactEmail==null)?"":contactEmail;
	}

	public void setContactEmail(String contactEmail1) {
		contactEmail = contactEmail1;
	}

	public String getState() {
		return (state==null)?"":state;
	}

	public void setState(String state1) {
		state = state1;
	}

	public String getIssuedBy() {
		return (issuedBy==null)?"":issuedBy;
	}

	public void setIssuedBy(String issuedBy1) {
		issuedBy = issuedBy1;
	}

	public String getIssuedByOrg() {
		return (issuedByOrg==null)?"":issuedByOrg;
	}

	public void setIssuedByOrg(String issuedByOrg1) {
		issuedByOrg = issuedByOrg1;
	}

	public int getIssuedAt() {
		return issuedAt;
	}

	public void setIssuedAt(int issuedAt1) {
		issuedAt = issuedAt1;
	}

	public String getInChargeOrg() {
		return (inChargeOrg==null)?"":inChargeOrg;
	}

	public void setInChargeOrg(String inChargeOrg1) {
		inChargeOrg = inChargeOrg1;
	}

	public String getDelivery() {
		return (delivery==null)?"":delivery;
	}

	public void setDelivery(String delivery1) {
		delivery = delivery1;
	}

	public String getIssuingID() {
		return (issuingID==null)?"":issuingID;
	}

	public void setIssuingID(String issuingID1) {
		issuingID = issuingID1;
	}

	public String getRecipient() {
		return (recipient==null)?"":recipient;
	}

	public void setRecipient(String recipient1) {
		recipient = recipient1;
	}

	public String getReceivingID() {
		return (receivingID==null)?"":receivingID;
	}

	public void setReceivingID(String receivingID1) {
		receivingID = receivingID1;
	}

	public String getReplyingID() {
		return (replyingID==null)?"":replyingID;
	}

	public void setReplyingID(String replyingID1) {
		replyingID = replyingID1;
	}

	public String getOriIssuingID() {
		return (oriIssuingID==null)?"":oriIssuingID;
	}

	public void setOriIssuingID(String oriIssuingID1) {
		oriIssuingID = oriIssuingID1;
	}

	public int getReceivedAtByRecipient() {
		return receivedAtByRecipient;
	}

	public void setReceivedAtByRecipient(int receivedAtByRecipient1) {
		receivedAtByRecipient = receivedAtByRecipient1;
	}

	public int getDueTo() {
		return dueTo;
	}

	public void setDueTo(int dueTo1) {
		dueTo = dueTo1;
	}
	
	public int getAttachmentNumber() {
		return attachmentNumber;
	}

	public void setAttachmentNumber(int attachmentNumber1) {
		attachmentNumber = attachmentNumber1;
	}

	public String getNote() {
		return (note==null)?"":note;
	}

	public void setNote(String note1) {
		note = note1;
	}

	public String getKnowledgeObjKeys() {
		return (knowledgeObjKeys==null)?"":knowledgeObjKeys;
	}

	public void setKnowledgeObjKeys(String knowledgeObjKeys1) {
		knowledgeObjKeys = knowledgeObjKeys1;
	}

	public String getIsAbandonedFlag() {
		return (isAbandonedFlag==null)?"":isAbandonedFlag;
	}
	
	public void setIsAbandonedFlag(String isAbandonedFlag1) {
		isAbandonedFlag = isAbandonedFlag1;
	}
	
	public String getAttachments() {
		return (attachments==null)?"":attachments;
	}
	
	public void setAttachments(String attachments1) {
		attachments = attachments1;
	}
	
	public String getIssuer(){
		return (issuer==null)?"":issuer;
	}

	public void setIssuer(String issuer1){
		issuer = issuer1;
	}

	public String getSignature(){
		return (signature==null)?"":signature;
	}

	public void setSignature(String signature1){
		signature = signature1;
	}

	public String getRefUnit(){
		return (refUnit==null)?"":refUnit;
	}

	public void setRefUnit(String refUnit1){
		refUnit = refUnit1;
	}

	public String getCoUnit(){
		return (coUnit==null)?"":coUnit;
	}

	public void setCoUnit(String coUnit1){
		coUnit = coUnit1;
	}

	public String getCanBeAccessedByOrgStaffsFlag() {
		return (canBeAccessedByOrgStaffsFlag == null)?"":canBeAccessedByOrgStaffsFlag;
	}
	
	public void setCanBeAccessedByOrgStaffsFlag(String flag) {
		canBeAccessedByOrgStaffsFlag = flag;
	}

	public String getUserGroupAccessList() {
		return (userGroupAccessList == null)? "" : userGroupAccessList;
	}

	public void setUserGroupAccessList(String list) {
		userGroupAccessList = list;
	}

	public String getOrgAccessList() {
		return (orgAccessList == null) ? "" : orgAccessList;
	}

	public void setOrgAccessList(String list) {
		orgAccessList = list;
	}
	
	public String getIssuerAddress() {
		return (issuerAddress == null)?"":issuerAddress;
	}

	public void setIssuerAddress(String address) {
		issuerAddress = address;
	}
	
	public String getRecipientPostcode() {
		return (recipientPostcode == null)?"":recipientPostcode;
	}

	public void setRecipientPostcode(String postcode) {
		recipientPostcode = postcode;
	}
	
	public String getRecipientAddress() {
		return (recipientAddress == null)?"":recipientAddress;
	}

	public void setRecipientAddress(String address) {
		recipientAddress = address;
	}
	
	public String getDepartmentTitleExt() {
		return (departmentTitleExt == null)? "" : departmentTitleExt;
	}
	
	public void setDepartmentTitleExt(String title) {
		departmentTitleExt = title;
	}
	
	
	/**
	 * Stays -1 for a single bean on a form; a non-negative value marks this bean as one of
	 * several, and computeInputColumnName then adds a suffix to its input names.
	 */
	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber)
	{
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber()
	{
		return beanSerialNumber;
	}
	public String getProjName()
	{
		return projName;
	}
	public void setProjName(String projName)
	{
		this.projName = projName;
	}
	public String getDocWordAutoGen()
	{
		return docWordAutoGen;
	}
	public void setDocWordAutoGen(String docWordAutoGen)
	{
		this.docWordAutoGen = docWordAutoGen;
	}
	/**
	 * Case-insensitive, so y and Y both count, while null counts as false.
	 */
	public boolean isDocWordAutoGenFlag()
	{
		return "Y".equalsIgnoreCase(docWordAutoGen);
	}
	public String getDocCodeAutoGen()
	{
		return docCodeAutoGen;
	}
	public void setDocCodeAutoGen(String docCodeAutoGen)
	{
		this.docCodeAutoGen = docCodeAutoGen;
	}
	public boolean isDocCodeAutoGenFlag()
	{
		return "Y".equalsIgnoreCase(docCodeAutoGen);
	}
	public int getSentCount() {
		return sentCount;
	}
	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	public Timestamp getWaitUntil() {
		return waitUntil;
	}
	public void setWaitUntil(Timestamp waitUntil) {
		this.waitUntil = waitUntil;
	}
	/**
	 * True only while waitUntil lies strictly in the future; a null waitUntil means the document
	 * is not waiting.
	 */
	public boolean isWaiting() {
		return waitUntil != null && waitUntil.after(
						new Timestamp(System.currentTimeMillis()));
	}
	/**
	 * Returns whole seconds from now until waitUntil, truncated by Duration.getSeconds; for
	 * example, 90.7 seconds left gives 90. The clamp to zero covers the deadline passing between
	 * the isWaiting check and the second clock read.
	 */
	public long getWaitSeconds() {
		if( isWaiting() ) {
			LocalDateTime dateTime = waitUntil.toLocalDateTime();
			LocalDateTime now = LocalDateTime.now();
			Duration duration = Duration.between(now, dateTime);
			long waitSeconds = duration.getSeconds();
			return (waitSeconds<=0) ? 0 : waitSeconds;
		} else {
			return 0;
		}
	}


	/**
	 * Property names reported through markLabel, kept in the order received, duplicates included.
	 */
	private List<String> invalidFieldNames = 
			new LinkedList<String>();
	@Override
	public void markLabel(String name)
	{
		invalidFieldNames.add(name);
	}
	/**
	 * Converts each collected property name to its form input name, including any bean serial
	 * suffix, and marks that label on the form setting.
	 */
	private void markFormSettingLabel(FormSetting fs)
	{
		for (String label : invalidFieldNames)
		{
			fs.markLabel(computeInputColumnName(label));
		}
	}



	private PropertyUtilsBean pUtil = 
							new PropertyUtilsBean();
	/**
	 * Reads a simple bean property through its getter and returns its string form. An unknown
	 * name, a getter that throws, or a null value all yield empty text. Primitive values come back
	 * as their decimal text, so docType 3 gives "3".
	 */
	@Override
	public String getValue(String name)
	{
		try
		{
			return pUtil.getSimpleProperty
							(this, name).toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Convert the bean property name into the html
	 * input column name...Note it would take the
	 * bean serial number into account
	 */
	private String computeInputColumnName
										(String propertyName)
	{
		// Example: with bean serial number 2 the converted column name gets "_2" appended; with
		// the default -1 it is used unchanged.
		if(beanSerialNumber<0)
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName
											(propertyName);
		}
		else
		{
			return CtuUtil.convertBeanPropertyNameToInputColumnName
											(propertyName)+
											"_"+beanSerialNumber;
		}
	}



	/**
	 * Null until setRecipients runs.
	 */
	public List<DocDeliveryRecipient> getRecipients()
	{
		return recipients;
	}
	
	/**
	 * Reorders recipients to follow the issued-to names and then the cc names. For each name, the
	 * first remaining recipient whose name or org ID equals it is appended and removed from the
	 * given list, so a repeated name picks up the next recipient with that name. Names with no
	 * match are skipped, and recipients that no name matches are not kept. Example: names [B, A]
	 * with recipients [A, B, C] give [B, A], and the caller's list is left holding [C].
	 */
	public void setRecipients(List<DocDeliveryRecipient> recipients) {
		List<DocDeliveryRecipient> sortedRecipients = new ArrayList<>();
		List<String> allName = getIssuedToNamesList();
		allName.addAll(getIssuedCcNamesList());
		for (String name : allName) {
			// Starting index at the list size marks no match, since any real index is smaller.
			int index = recipients.size();
			for(DocDeliveryRecipient recipient: recipients) {
				if (name.equals(recipient.getRecipientName())||name.equals(recipient.getOrgId())){
					sortedRecipients.add(recipient);
					index = recipients.indexOf(recipient);
					break;
				}
			}
			if (index == recipients.size()) {
				continue;
			} else {
				recipients.remove(index);
			}
		}
		this.recipients = sortedRecipients;
	}

	public String getOrgId()
	{
		return orgId;
	}
	public void setOrgId(String orgId)
	{
		this.orgId = orgId;
	}
	public String getDocumentId()
	{
		return documentId;
	}
	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	public String getRecipientOrgName() {
		return recipientOrgName;
	}

	public void setRecipientOrgName(String recipientOrgName) {
		this.recipientOrgName = recipientOrgName;
	}

	public int getProcessKey() {
		return processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	public int getStateInstanceKey() {
		return stateInstanceKey;
	}

	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	/**
	 * Returns empty text when no deadline is set; otherwise the date followed by the AM/PM marker
	 * and a 12-hour time.
	 */
	public String getDeadlineDisplay() {
		if (deadline == null) {
			return "";
		}
		synchronized (DEADLINE_FORMAT) {
			return DEADLINE_FORMAT.format(deadline);
		}
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public String getTodoOwner() {
		return todoOwner;
	}

	public void setTodoOwner(String todoOwner) {
		this.todoOwner = todoOwner;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getIsMultiDecisionFlag() {
		return isMultiDecisionFlag;
	}

	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	public String getProcessMessage() {
		return processMessage;
	}

	public void setProcessMessage(String processMessage) {
		this.processMessage = processMessage;
	}

	

	public String getIsFinishedStateFlag() {
		return isFinishedStateFlag;
	}

	public void setIsFinishedStateFlag(String isFinishedStateFlag) {
		this.isFinishedStateFlag = isFinishedStateFlag;
	}

	public String getIsRejectedStateFlag() {
		return isRejectedStateFlag;
	}

	public void setIsRejectedStateFlag(String isRejectedStateFlag) {
		this.isRejectedStateFlag = isRejectedStateFlag;
	}

	/**
	 * Either flag equal to Y counts; null flags count as not set.
	 */
	public boolean isFinishedOrRejectedState() {
		return "Y".equals(isFinishedStateFlag)||"Y".equals(isRejectedStateFlag);
	}

	public String getProgenitorStatus() {
		return progenitorStatus;
	}

	public void setProgenitorStatus(String progenitorStatus) {
		this.progenitorStatus = progenitorStatus;
	}

	/**
	 * Parses progenitorStatus once and caches the result; a null, malformed or non-object value
	 * becomes an immutable empty map. Later calls to setProgenitorStatus do not clear the cached
	 * map.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getProgenitorStatusMap() {
		if (progenitorStatusMap == null) {
			try {
				progenitorStatusMap = objectMapper.readValue(progenitorStatus, Map.class);
			} catch (JsonProcessingException | IllegalArgumentException e) {
				progenitorStatusMap = Collections.emptyMap();
			}
		}
		return progenitorStatusMap;
	}

	/**
	 * True only when the JSON holds the string Y under progenitor_updated; a JSON boolean true
	 * does not count.
	 */
	public boolean isProgenitorUpdated() {
		return "Y".equals(getProgenitorStatusMap().get("progenitor_updated"));
	}

	public boolean isDuplicateUpdated() {
		return "Y".equals(getProgenitorStatusMap().get("duplicate_updated"));
	}

	/**
	 * Returns the progenitor_e_doc_names object from the status JSON, read as org ID to name. A
	 * fresh empty map comes back when the progenitor flag is not Y or the key is absent.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getProgenitorEDocNames() {
		if (isProgenitorUpdated()) {
			return (Map<String, String>) getProgenitorStatusMap().getOrDefault("progenitor_e_doc_names", new HashMap<>());
		}
		return new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getDuplicateEDocNames() {
		if (isDuplicateUpdated()) {
			return (Map<String, String>) getProgenitorStatusMap().getOrDefault("duplicate_e_doc_names", new HashMap<>());
		}
		return new HashMap<>();
	}

	public String getTodoOwnerByDoneState(User user) {
		CtuResourceBundle rb = user.getResourceBundle();
		if(todoOwner.length()>0 && getIsMultiDecisionFlag().equals("Y")){
			List<String> doneTodoUser =new ArrayList<String>();
			List<String> undoneTodoUser =new ArrayList<String>();
			String[] todoUser = todoOwner.split(",");
			for(String s : todoUser ){
				String lastChar = s.substring(s.length() - 1);
				if(lastChar.equals("*")) {
					doneTodoUser.add(s.substring(0,s.length() - 1) );
				}else{
					undoneTodoUser.add(s);
				}
			}
			String result="";
			// Each part is added only when it has entries, so when only one group has entries the
			// result holds just that labelled list.
			if(undoneTodoUser.size()>0){
				result=rb.getString("wm.label.state_undone") + ": "+  String.join(",",undoneTodoUser) + " ";
			}
			if(doneTodoUser.size()>0){
				result=result+rb.getString("wm.label.state_done") + ": " + String.join(",",doneTodoUser);
			}

			return result;
		}else {
			return todoOwner;
		}
	}

	/**
	 * Lists each recipient in stored order, using the e-document name keyed by its org ID when
	 * there is one and its recipient name otherwise, joined by commas. Duplicate names are added
	 * after progenitor names, so for the same org ID the duplicate name wins. Needs setRecipients
	 * to have run first.
	 */
	public String getAllReceptorName() {
		Map<String, String> docNamesMap =  getProgenitorEDocNames();
		docNamesMap.putAll(getDuplicateEDocNames());
		return recipients.stream()
			.map(recipient -> {
				if (recipient.getOrgId()!=null && docNamesMap.containsKey(recipient.getOrgId())) {
					return docNamesMap.get(recipient.getOrgId());
				}
				return recipient.getRecipientName();
			})
			.collect(Collectors.joining(","));
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The tag holds comma-separated user keys, and a key must equal the decimal text exactly: with
	 * tag "3,7" user 7 is active, but "3, 7" would not match because of the space.
	 */
	public boolean isTagActivatedForUser(int userKey) {
		String tag = getTag();
		return  tag != null && !tag.isBlank() && 
						Arrays.stream(tag.split(","))
						.anyMatch(key -> key.equals(Integer.toString(userKey)));
	}

	public int getReceivedAt() {
		return receivedAt;
	}

	public void setReceivedAt(int receivedAt) {
		this.receivedAt = receivedAt;
	}

	
}
