/*
 * Carries one full-text search record both ways between the application and a Lucene index. The
 * first constructor builds a record from raw values, and toLuceneDocument writes it into a Lucene
 * Document. The second constructor rebuilds a record from a search hit: it parses stored strings
 * back into ints and dates, re-checks the archived flag through the injected topic, task and doc
 * services, then runs init to set the outside-project flag. The is* predicates test the numeric
 * type code, and sometimes also parentObjType. Callers set labels, location, highlight and
 * permission flags afterwards, and toJson exports the fields together with every predicate.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * preConstruction = true has Spring inject the three services before the constructor body runs,
 * which the hit-reading constructor needs because it calls getDocIsArchived, and that uses them.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class CtuSearchDocument {
	
	@Autowired private TopicIF topicIF;
	@Autowired private TaskIF taskIF;
	@Autowired private DocIF docIF;
	
	private String id;
	private int objKey;
	private int rootObjKey;
	private int parentObjType;
	private String rootObjName;
	private int parentObjKey;
	private int udaSet;
	private int type;
	private String summary;
	private String description;
	private int createdBy;
	private CtuDate createdAt;
	private CtuDate lastModifiedAt;
	private String knowledgeTypes;
	private String isArchived;
	private String body;
	
	private String location; // topic location
	private String topicLabel;
	private String taskLabel;
	private String highlightedFragment;
	/**
	 * Starts true, so every record needs authorization until a caller clears it;
	 * permissionComputedFlag records whether that check has been done.
	 */
	private boolean needAuthorizationFlag = true;
	private boolean permissionComputedFlag = false;
	private boolean outsidesProjectFlag = false;
	/**
	 * The raw-value constructor sets this to -1. The hit-reading constructor never assigns it, so
	 * it stays 0 until setRootObjType is called.
	 */
	private int rootObjType;
	/**
	 * Starts as an empty string rather than null, so toJson emits the key even when no label was
	 * set.
	 */
	private String masterDataLabel = "";
	private float score = 0;
	
	public CtuSearchDocument(String id, int objKey, int rootObjKey,
			int parentObjKey, int parentObjType, int udaSet, int type,
			String summary, String description, int createdBy,
			CtuDate createdAt, CtuDate lastModifiedAt, String knowledgeTypes,
			String isArchived, String body) {
		super();
		this.id = id;
		this.objKey = objKey;
		this.rootObjKey = rootObjKey;
		this.parentObjKey = parentObjKey;
		this.parentObjType = parentObjType;
		this.udaSet = udaSet;
		this.type = type;
		this.summary = summary;
		this.description = description;
		this.createdBy = createdBy;
		this.createdAt = createdAt;
		this.lastModifiedAt = lastModifiedAt;
		this.knowledgeTypes = knowledgeTypes;
		this.isArchived = isArchived;
		this.body = body;
		// init is not called on this path, so outsidesProjectFlag stays false for records built
		// from raw values.
		this.rootObjType = -1;
	}

	public CtuSearchDocument(Company company, Document doc, int docCenterObjKey, float score) {
		// Reads back the "type-objKey" string that toLuceneDocument composes, for example "2-57"
		// for topic 57.
		this.id = doc.get("index_obj_key");
		// A missing or non-numeric stored value becomes 0 through getIntValue, so a hit with no
		// parent reads as parentObjKey 0.
		this.objKey = this.getIntValue( doc.get("obj_key") );
		this.rootObjKey = this.getIntValue( doc.get("root_obj_key") );
		this.parentObjKey = this.getIntValue( doc.get("parent_obj_key") );
		this.parentObjType = this.getIntValue( doc.get("parent_obj_type") );
		
		this.udaSet = this.getIntValue( doc.get("uda_set") );
		// type must be set before getDocIsArchived and init run below, because both branch on the
		// type predicates.
		this.type = this.getIntValue( doc.get("type") );
		this.summary = doc.get("summary");
		this.description = doc.get("description");
		this.createdBy = this.getIntValue( doc.get("created_by") );
		// A stored yyyymmdd-style int becomes a CtuDate again; a missing value falls back to a
		// no-argument CtuDate, never null.
		this.createdAt = this.getDateValue( doc.get("created_at") );
		this.lastModifiedAt = this.getDateValue( doc.get("last_modified_at") );
		// toLuceneDocument indexes this field without storing it, so a hit read from the index
		// usually has it null and the record gets an empty string.
		this.knowledgeTypes = (doc.get("knowledge_types") != null) ? doc.get("knowledge_types") : "";
		// This can call a topic, task or doc service, so a hit for such a type costs one lookup,
		// and company must be non-null for those types.
		this.isArchived = this.getDocIsArchived( company, doc.get("is_archived") );
		this.body = doc.get("body");
		this.score = score;
		
		// Runs last because it needs type, rootObjKey and parentObjKey already parsed.
		this.init(docCenterObjKey);
	}
	
	/**
	 * Marks the record as outside any project in three cases, checked in order: a TM doc whose
	 * root is the doc center (type 5, root equal to docCenterObjKey), a bulletin post with parent
	 * 0, or any record with root 0. Otherwise the flag keeps its false default.
	 */
	private void init(int docCenterObjKey) {
		if( this.isTMDoc() && this.rootObjKey == docCenterObjKey ){ //doc center doc:
			this.outsidesProjectFlag = true;
		} else if( this.isBulletinPost() && this.parentObjKey == 0 ) { // bulletin post doc:
			this.outsidesProjectFlag = true;
		}else if (this.rootObjKey == 0) { // no root object
		    this.outsidesProjectFlag = true;
		}
	}
	
	
	/**
	 * Dates are dereferenced, so createdAt and lastModifiedAt must be non-null. knowledge_types is
	 * indexed with commas turned into spaces, so "a,b" becomes the two words a and b, but it is
	 * not stored.
	 */
	public Document toLuceneDocument() {
		
		Document doc = new Document();
		
		// store and indexed but not analyzed (data is indexed so that it is searchable, but the index has one term
		// equal to the entire string)
		doc.add(new StringField("summary", this.getSummary(), Field.Store.YES));
		
		// index and tokenize for fulltext search, stored
		doc.add(new TextField("description", this.getDescription(), Field.Store.YES));
		// store and indexed but not analyzed
		doc.add(new StringField("root_obj_key", Integer.toString(this.getRootObjKey()), Field.Store.YES));
		// store and indexed but not analyzed
		doc.add(new StringField("parent_obj_key", Integer.toString(this.getParentObjKey()), Field.Store.YES));
		// store and indexed but not analyzed
		doc.add(new StringField("parent_obj_type", Integer.toString( this.getParentObjType() ), Field.Store.YES));

		// store and indexed but not analyzed
		doc.add(new StringField("obj_key", Integer.toString(this.getObjKey()), Field.Store.YES));
		// store and indexed but not analyzed
		doc.add(new StringField("uda_set", Integer.toString(this.getUdaSet()), Field.Store.YES));
		// stored numeric fields
		doc.add(new IntField("type", this.type, Field.Store.YES));
		doc.add(new IntField("created_by", this.createdBy, Field.Store.YES));
		// Dates are stored as ints from getYYYYMMDD, the same form getDateValue turns back into a
		// CtuDate when a hit is read.
		doc.add(new IntField("created_at", this.getCreatedAt().getYYYYMMDD(), Field.Store.YES));
		doc.add(new IntField("last_modified_at", this.getLastModifiedAt().getYYYYMMDD(), Field.Store.YES));

		// indexed but not stored
		doc.add(new TextField("knowledge_types", this.getKnowledgeTypes().replace(',', ' '), Field.Store.NO));
		// stored and indexed to filter final search result
		doc.add(new StringField("is_archived", this.getIsArchived(), Field.Store.YES));
		// stored and indexed to filter final search result
		doc.add(new StringField("index_obj_key", this.getType() + "-" + this.getObjKey(), Field.Store.YES));
		// stored and indexed for fulltext search
		doc.add(new TextField("body", this.getBody(), Field.Store.YES));
		
		// The index_obj_key field holds type and key joined by a dash, which becomes id when the
		// document is read back.
		return doc;
	}

	/**
	 * Integer.parseInt throws on null as well as on text, so "42" gives 42 while null, "" or "abc"
	 * all give 0.
	 */
	private int getIntValue(String strValue) {
		int result = 0;
		try {
			result = Integer.parseInt(strValue);
		} catch (Exception e) {
			// Suppress this exception and return default IntValue
		}
		return result;
	}
	
	/**
	 * Any parse failure, including a null string, yields a no-argument CtuDate instead of
	 * propagating.
	 */
	private CtuDate getDateValue(String strValue) {
		CtuDate result = null;
		try {
			result = new CtuDate( Integer.parseInt(strValue));
		} catch (Exception e) {
			result = new CtuDate();
		}
		return result;
	}

	/**
	 * For topics, tasks and TM docs, the live object's archived state wins: if it is archived the
	 * result is "Y", otherwise the stored value is kept. Every other type keeps the stored value
	 * without any lookup.
	 */
	private String getDocIsArchived(Company company, String isArchived) {
		String result = isArchived;
		if ( this.isTopic() ) { 
			TopicBase topicBase = topicIF.getTopicBase( company.getCompanyKey(), this.getObjKey());
			result = (topicBase.isArchived()) ? "Y" : isArchived;  
		} else if ( this.isTask() ) { 
			TaskBase taskBase = taskIF.getTaskBase( company.getCompanyKey(), this.getObjKey());
			result = (taskBase.isArchived()) ? "Y" : isArchived;  
		} else if ( this.isTMDoc() ) {
			Doc tmDoc = docIF.getDoc(company, this.getObjKey());
			result = (tmDoc.isArchived()) ? "Y" : isArchived;
		}
		return result;
	}

	//getters and setters-----------------------------------------------------------------------------------------------
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}

	public final int getObjKey() {
		return this.objKey;
	}

	public final int getRootObjKey() {
		return this.rootObjKey;
	}
	public final int getParentObjKey() {
		return this.parentObjKey;
	}

	public final int getUdaSet(){
		return this.udaSet;
	}
	public final int getType() {
		return this.type;
	}
	public final String getSummary() {
		return summary;
	}
	public final String getDescription() {
		return description;
	}

	public final CtuDate getCreatedAt() {
		return createdAt;
	}

	public final CtuDate getLastModifiedAt() {
		return lastModifiedAt;
	}
	public final String getKnowledgeTypes() {
		return knowledgeTypes;
	}
	public final String getIsArchived() {
		return isArchived;
	}
	public final String getBody() {
		return body;
	}
	
	public final int getCreatedBy() {
		return this.createdBy;
	}
	public final String getHighlightedFragment() {
		return highlightedFragment;
	}
	public final void setHighlightedFragment(String highlightedFragment) {
		this.highlightedFragment = highlightedFragment;
	}
	public final boolean needAuthorization(){
		return needAuthorizationFlag;
	}
	
	public final boolean hasComputed() {
		return permissionComputedFlag;
	}
	public final void setNeedAuthorizationFlag(boolean needAuthorization) {
		this.needAuthorizationFlag = needAuthorization;
	}
	public final void setPermissionComputedFlag(boolean permissionComputed) {
		this.permissionComputedFlag = permissionComputed;
	}

	/**
	 * The predicates below map fixed type codes; several codes, such as 17, are refined further by
	 * parentObjType.
	 */
	public final boolean isNews() {
		return this.type == 9;
	}

	public final boolean isEvent() {
		return this.type == 10;
	}

	public final boolean isExpert() {
		return this.type == 11;
	}

	public final boolean isBulletinPost() {
		return this.type == 12;
	}

	public final boolean isProject() {
		return this.type == 1;
	}

	public final boolean isTopic() {
		return this.type == 2;
	}

	public final boolean isTask() {
		return this.type == 3;
	}
	
	/**
	 * Covers two ranges: 4 to 8 and 13 to 14. For example 6 and 13 are TM docs, while 9 (news) is
	 * not.
	 */
	public final boolean isTMDoc() {
		return (this.type >= 4 && this.type <= 8) ||
				(this.type >= 13 && this.type <= 14);
	}

	public final boolean isDocDelivery() {
		return this.type == 16;
	}
	
	public final boolean isIMMeeting() {
		return this.type == 21;
	}

	/**
	 * Two codes, 27 and 28, both count as meetings.
	 */
	public final boolean isMeeting() {
		return this.type == 27 ||
			   this.type == 28;
	}
	
	public final boolean isIMIssue() {
		return this.type == 18;
	}
	
	public final boolean isIMAction() {
		return this.type == 19;
	}
	public final boolean isIMAttachment() {
		// Type 17 alone does not decide the category; for example parentObjType 11 or 17 makes an
		// IM attachment, 3 a data item attachment, 7 a bulletin post attachment and 27 a meeting
		// attachment.
		return this.type == 17 && this.hasMarsRelatedParent();
	}
	private boolean hasMarsRelatedParent() {
		// Accepts parent types 10, 11, 16, 17 and 18.
		return (this.parentObjType >= 10 && this.parentObjType <= 11) ||
		       (this.parentObjType >= 16 && this.parentObjType <= 18);
	}

	public final boolean isDataItemAttachment() {
		return this.type == 17 && this.parentObjType == 3;
	}

	public final boolean isBulletinPostAttachment() {
		return this.type == 17 && this.parentObjType == 7;
	}
	
	public final boolean isMeetingV2Attachment() {
		return this.type == 17 && this.parentObjType == 27;
	}

	public final boolean isOutsidesProject(){
		// Only init sets this, so it is false for records built by the raw-value constructor.
		return this.outsidesProjectFlag;
	}
	
	public final boolean isOrganization() {
		return this.type == 22;
	}
	
	public final boolean isUser() {
		return this.type == 23;
	}
	
	//raw lucene api: be careful---------------------------------------------------------------------------------------------
	@Deprecated
	public final String get(String field) {
		// Builds a whole new Lucene Document on every call just to read one field, so the same
		// non-null date precondition applies.
		return this.toLuceneDocument().get(field);
	}

	public final String getRootObjName() {
		return rootObjName;
	}

	public final void setRootObjName(String rootObjName) {
		this.rootObjName = rootObjName;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final String getTopicLabel() {
		return topicLabel;
	}
	
	public final String getTaskLabel() {
		return taskLabel;
	}
	
	public final void setTaskLabel(final String taskLabel) {
		this.taskLabel = taskLabel;
	}
	
	public final void setTopicLabel(final String topicLabel) {
		this.topicLabel = topicLabel;
	}

	public final boolean canApplyForAuthorization() {
		// True only when authorization is still needed and the type is not 10, 12, 17, 18, 19, 22
		// or 23. For example a topic (2) with the flag set gives true, while any attachment (17)
		// gives false.
		return this.needAuthorizationFlag && (this.type != 10 &&
											this.type != 12 &&
											this.type != 18 &&
											this.type != 19 &&
											this.type != 17 &&
											this.type != 22 &&
											this.type != 23);
	}

	public int getParentObjType() {
		return parentObjType;
	}

	public void setRootObjType(final int rootObjType) {
		this.rootObjType = rootObjType;
	}

	public int getRootObjType() {
		return rootObjType;
	}

	public final boolean isWorkSheet() {
		return this.type == 24;
	}
	
	public final boolean isMasterData() {
		return this.type == 25;
	}
	
	public final boolean isWorkItem() {
		return this.type == 26;
	} 
	
	public void setMasterDataLabel(String label) {
		this.masterDataLabel = label;
	}

	public String getMasterDataLabel() {
		return this.masterDataLabel;
	}
	
	public float getScore() {
		return this.score;
	}
	public void setScore(float score) {
		this.score = score;
	}

	public JSONObject toJson() {
		// org.json drops a key when it is put with a null value, so unset fields such as location
		// or highlightedFragment are absent rather than null. The predicate results follow the
		// fields so that consumers need not know the type codes.
		JSONObject json = new JSONObject();
		//private
		json.put("id", id);
		json.put("objKey", objKey);
		json.put("rootObjKey", rootObjKey);
		json.put("parentObjKey", parentObjKey);
		json.put("udaSet", udaSet);
		json.put("type", type);
		json.put("summary", summary);
		json.put("description", description);
		json.put("createdAt", createdAt);
		json.put("lastModifiedAt", lastModifiedAt);
		json.put("knowledgeTypes", knowledgeTypes);
		json.put("isArchived", isArchived);
		json.put("body", body);
		//private param
		json.put("createdBy", createdBy);
		json.put("parentObjType", parentObjType);
		json.put("rootObjType", rootObjType);
		json.put("rootObjName", rootObjName);
		json.put("location", location);
		json.put("topicLabel", topicLabel);
		json.put("taskLabel", taskLabel);
		json.put("masterDataLabel", masterDataLabel);
		json.put("highlightedFragment", highlightedFragment);
		json.put("needAuthorization", needAuthorization());
		json.put("hasComputed", hasComputed());
		
		json.put("isTMDoc",isTMDoc());
		json.put("isNews",isNews());
		json.put("isEvent",isEvent());
		json.put("isExpert",isExpert());
		json.put("isBulletinPost",isBulletinPost());
		json.put("isProject",isProject());
		json.put("isTopic",isTopic());
		json.put("isTask",isTask());
		json.put("isDocDelivery",isDocDelivery());
		json.put("isMeeting",isMeeting());
		json.put("isIMIssue",isIMIssue());
		json.put("isIMAction",isIMAction());
		json.put("isIMAttachment",isIMAttachment());
		json.put("hasMarsRelatedParent",hasMarsRelatedParent());
		json.put("isDataItemAttachment",isDataItemAttachment());
		json.put("isBulletinPostAttachment",isBulletinPostAttachment());
		json.put("isOutsidesProject",isOutsidesProject());
		json.put("isOrganization",isOrganization());
		json.put("isUser",isUser());
		json.put("canApplyForAuthorization",canApplyForAuthorization());
		json.put("isWorkSheet",isWorkSheet());
		json.put("isMasterData",isMasterData());
		json.put("isWorkItem",isWorkItem());
		json.put("isMeetingV2Attachment",isMeetingV2Attachment());
		return json;
	}
}
