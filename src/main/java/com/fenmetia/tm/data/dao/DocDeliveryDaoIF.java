/*
 * Declares the data-access contract for document deliveries and the records attached to them:
 * attachments, modification logs, per-project key sequences, recipients, user and org permissions,
 * workflow state and auto-generate rules. Most methods take an int companyKey first, and many also
 * take projObjKey and docDeliveryKey, so nearly every call is scoped to one company. The create
 * methods receive their keys (docDeliveryKey, modLogKey, attachmentKey) as arguments instead of
 * returning them. A caller therefore allocates a key before inserting and reuses it for the
 * related rows. Lookups come back as lists, single objects or Optional.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;
import com.fenmetia.tm.data.DocDeliveryKeySeq;
import com.fenmetia.tm.data.DocDeliveryModLog;
import com.fenmetia.tm.data.DocDeliveryOrgPermission;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.tm.data.DocDeliveryUserPermission;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordProcess;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface DocDeliveryDaoIF {
	public List<DocDelivery> loadOutboundDocDeliveries(int companyKey, int projObjKey);

	/**
	 * This is the only outbound finder that takes an int limit; the other outbound finders take
	 * includeSubProject and, optionally, sentFlagOnly instead.
	 */
	public List<DocDelivery> findProjectOutboundDocDeliveries(int companyKey, int projObjKey, Literal keyword,
			int limit);

	public List<DocDelivery> findOutboundDocDeliveries(int companyKey, int projObjKey, Literal keyword,
			boolean includeSubProject, boolean sentFlagOnly);

	/**
	 * This overload drops the sentFlagOnly flag, so callers that need that filter must use the
	 * five-argument form.
	 */
	public List<DocDelivery> findOutboundDocDeliveries(int companyKey, int projObjKey, Literal keyword,
			boolean includeSubProject);

	public List<DocDelivery> loadInboundDocDeliveries(int companyKey, int projObjKey);

	/**
	 * The inbound finder takes contractFilter and its own inboundViewLimit, unlike the outbound
	 * finders.
	 */
	public List<DocDelivery> findInboundDocDeliveries(int companyKey, int projObjKey, boolean contractFilter,
			Literal keyword, int inboundViewLimit);

	/**
	 * The result is an Optional, so an unknown documentId comes back empty rather than null; the
	 * loadDocDelivery overloads return a bare DocDelivery instead.
	 */
	public Optional<DocDelivery> findDocDeliveryByDocumentId(int companyKey, String documentId);

	public List<DocDelivery> loadDocDeliveriesByType(int companyKey, int projObjKey, String deliveryType);

	public List<DocDelivery> loadDocDeliveriesByCompanyKey(int companyKey);

	public Map<String, BigDecimal> countDocDeliveriesToBeReceived(int companyKey);

	public List<DocDelivery> loadDocDeliveriesToBeReceived(int companyKey, String orgId);

	public List<DocDelivery> loadDocDeliveriesBySerialNumber(int companyKey, int projObjKey, String deliveryType,
			String serialNumber);

	public List<DocDelivery> loadDocDeliveriesByIssuingId(int companyKey, int projObjKey, String deliveryType,
			String serialNumber, int docType, boolean includeSysDoc);

	/**
	 * One overload is keyed by company, project and delivery, the other by company and delivery
	 * alone.
	 */
	public DocDelivery loadDocDelivery(int companyKey, int projObjKey, int docDeliveryKey);

	public DocDelivery loadDocDelivery(int companyKey, int docDeliveryKey);

	/**
	 * The keys arrive as a Set, so any duplicate keys are already collapsed before the call.
	 */
	public List<DocDelivery> loadDocDeliveryByDocDeliveryKeys(int companyKey, Set<Integer> docDeliveryKeys);

	public List<DocDeliveryModLog> loadDocDeliveryModLogs(int companyKey, int docDeliveryKey);

	public DocDeliveryKeySeq loadDocDeliveryKeySeq(int companyKey, int projObjKey, int docDeliveryKey);

	public List<DocDeliveryAttachment> loadDocDeliveryAttachments(int companyKey, int projObjKey, int docDeliveryKey);

	/**
	 * This is the counterpart of loadDocDeliveryAttachments and takes the same three keys.
	 */
	public List<DocDeliveryAttachment> loadDocDeliveryAttachmentsWithArchived(int companyKey, int projObjKey,
			int docDeliveryKey);

	public DocDeliveryAttachment loadDocDeliveryAttachment(int companyKey, int projObjKey, int docDeliveryKey,
			int attachmentKey);

	/**
	 * This overload locates an attachment by company and attachmentKey alone, without project or
	 * delivery.
	 */
	public DocDeliveryAttachment loadDocDeliveryAttachment(int companyKey, int attachmentKey);

	/**
	 * Every field is a separate positional argument, most of them String, so an argument shifted
	 * by one place still compiles; keep the declared order exactly. Unlike the update methods,
	 * create takes createdBy, usersPermitToView, projectStageInfo and mailId, and it has no
	 * issuingOutln.
	 */
	public void createDocDelivery(int companyKey, int docDeliveryKey, int projObjKey, int fromOutln, String fromName,
			int toOutln, String fromTitle, String fromCompany, String fromTel, String fromEmail, String toName,
			String toTitle, String toCompany, String toTel, String toEmail, String title, String content, String note,
			String attachmentsJSON, String issuingUserId, String deliveryType, int docType, String serialNumber,
			String referenceNumber, String relatedSerialsJSON, String issuingTime, String attachmentTitle,
			String attachmentType, String attachmentSize, int replyToKey, String platform, String issuingTitle,
			String docTypeDesc, String bgColor, String bgColorCode, String fontColor, String fontColorCode,
			String lineDrawing, String competitiveLevel, String competitiveType, String topic, String recipient,
			String cc, String ccOutln, String modelNumber, String revsionNumber, String supportingDoc,
			String supportingDocOther, int createdBy, int modifiedBy, int progress, String senderRequest,
			String recipientReply, String remark, String usersPermitToView, String projectStageInfo, String mailId,
			int reportType);

	/**
	 * This mirrors createDocDelivery, but it inserts int issuingOutln between replyToKey and
	 * platform and omits createdBy, usersPermitToView, projectStageInfo and mailId, so an argument
	 * list copied from the create call cannot be reused unchanged.
	 */
	public void updateDocDelivery(int companyKey, int docDeliveryKey, int projObjKey, int fromOutln, String fromName,
			int toOutln, String fromTitle, String fromCompany, String fromTel, String fromEmail, String toName,
			String toTitle, String toCompany, String toTel, String toEmail, String title, String content, String note,
			String attachmentsJSON, String issuingUserId, String deliveryType, int docType, String serialNumber,
			String referenceNumber, String relatedSerialsJSON, String issuingTime, String attachmentTitle,
			String attachmentType, String attachmentSize, int replyToKey, int issuingOutln, String platform,
			String issuingTitle, String docTypeDesc, String bgColor, String bgColorCode, String fontColor,
			String fontColorCode, String lineDrawing, String competitiveLevel, String competitiveType, String topic,
			String recipient, String cc, String ccOutln, String modelNumber, String revsionNumber,
			String supportingDoc, String supportingDocOther, int modifiedBy, int progress, String senderRequest,
			String recipientReply, String remark, int reportType);

	/**
	 * The parameters match updateDocDelivery except that senderRequest and recipientReply are
	 * absent, so remark follows progress directly.
	 */
	public void updateDocDeliveryInWithoutOrgId(int companyKey, int docDeliveryKey, int projObjKey, int fromOutln,
			String fromName, int toOutln, String fromTitle, String fromCompany, String fromTel, String fromEmail,
			String toName, String toTitle, String toCompany, String toTel, String toEmail, String title,
			String content, String note, String attachmentsJSON, String issuingUserId, String deliveryType,
			int docType, String serialNumber, String referenceNumber, String relatedSerialsJSON, String issuingTime,
			String attachmentTitle, String attachmentType, String attachmentSize, int replyToKey, int issuingOutln,
			String platform, String issuingTitle, String docTypeDesc, String bgColor, String bgColorCode,
			String fontColor, String fontColorCode, String lineDrawing, String competitiveLevel,
			String competitiveType, String topic, String recipient, String cc, String ccOutln, String modelNumber,
			String revsionNumber, String supportingDoc, String supportingDocOther, int modifiedBy, int progress,
			String remark, int reportType);

	/**
	 * This writes only attachmentsJSON, the same value that the create and update methods carry
	 * among their other arguments.
	 */
	public void updateDocDeliveryAttachmentsField(int companyKey, int projObjKey, int docDeliveryKey,
			String attachmentsJSON);
	
	public int updateDocDeliveryReceivedAtByRecipient(int companyKey, int docDeliveryKey, int recipient);

	/**
	 * The two overloads differ only in modifiedAt. The overrides of this form in DocDeliveryMQDao
	 * and DocDeliveryOQDao stamp modified_at from the database clock, while the next overload lets
	 * the caller supply the Timestamp.
	 */
	public void createDocDeliveryModLog(int companyKey, int modLogKey, int genOrObjKey, int modifiedBy, String remark);

	public void createDocDeliveryModLog(int companyKey, int modLogKey, int genOrObjKey, Timestamp modifiedAt,
			int modifiedBy, String remark);
	
	/**
	 * This takes the mod-log fields plus registerState and writeState.
	 */
	public void createDigitalRecordModLog(int companyKey, int modLogKey, int genOrObjKey, int modifiedBy, String remark,
			String registerState, String writeState);

	public void createDocDeliveryAttachment(int companyKey, int projectKey, int docDeliveryKey, int attachmentKey, int progress,
			int modifiedBy, String filename, String mimeType);

	/**
	 * The update form takes the create form's arguments plus templId and objectKey.
	 */
	public void updateDocDeliveryAttachment(int companyKey, int projectKey, int docDeliveryKey, int attachmentKey, int progress,
			int modifiedBy, String filename, String mimeType, String templId, String objectKey);

	/**
	 * Neither method takes a delivery or attachment key, so both are scoped to a whole company
	 * rather than to one attachment.
	 */
	public int setDocDeliveryAttachmentIsAfterWorkflow(int companyKey, boolean isAfterWorkflow);

	public int resetDocDeliveryAttachmentIsAfterWorkflow(int companyKey);

	public String getWriteLockFlag(int companyKey);

	/**
	 * Lock and unlock take the same company, project and delivery triple, so a lock addresses a
	 * delivery, not a single attachment.
	 */
	public void lockDocDeliveryAttachment(int companyKey, int projObjKey, int docDeliveryKey);

	public void unlockDocDeliveryAttachment(int companyKey, int projObjKey, int docDeliveryKey);

	/**
	 * createDocDeliverySeq, both increase methods and loadDocDeliveryKeySeq address one sequence
	 * record by the same company, project and delivery triple, with separate In and Out
	 * increments.
	 */
	public void createDocDeliverySeq(int companyKey, int projObjKey, int docDeliveryObjKey);

	public void increaseDocDeliverySeqIn(int companyKey, int projObjKey, int docDeliveryKey);

	public void increaseDocDeliverySeqOut(int companyKey, int projObjKey, int docDeliveryKey);

	public void updateDocDeliveryReplyID(int companyKey, int docDeliveryKey, String replyId);

	public void updateDocDeliveryAccessList(int companyKey, int docDeliveryKey, String accessList, Literal keyword,
			String issuingOutln, String recipient, String cc);

	public int updateDocDeliveryState(int companyKey, int docDeliveryKey, String instanceId);
	
	public int updateDocDeliveryStateForMigration(int companyKey, int docDeliveryKey, String instanceId);

	/**
	 * Unlike the two int-returning state updates, this one also takes progress and returns
	 * nothing.
	 */
	public void updateDocDeliveryStateAndIssuedAt(int companyKey, int docDeliveryKey, String instanceId, int progress);

	public int updateDocDeliveryProjObjKey(int companyKey, int docDeliveryKey, int projObjKey);

	public int assignDocDelivery(int companyKey, int docDeliveryKey, int assignProjKey, int assigneeKey);

	/**
	 * The source delivery key comes first and the target newDocDeliveryKey second.
	 */
	public int moveDocDeliveryAttachments(int companyKey, int docDeliveryKey, int newDocDeliveryKey);

	public List<DigitalRecordProcess> loadDigitalRecordProcess(int companyKey);

	public int createDocDeliveryDocumentId(int companyKey, int docDeliveryKey, String documentId);

	public String getDocDeliveryDocumentId(int companyKey, int docDeliveryKey);

	/**
	 * The three overloads narrow the same count: the first uses company and delivery only, one
	 * adds projObjKey, and one adds both projObjKey and projCompanyId.
	 */
	public int countOtherDocDeliveryWithIssuingId(int companyKey, int docDeliveryKey, String contractNo,
			String fileType);
	
	public int countOtherDocDeliveryWithIssuingIdAndProjCompanyId(int companyKey, int projObjKey, int projCompanyId,
			int docDeliveryKey, String contractNo, String fileType);
	
	public int countOtherDocDeliveryWithIssuingId(int companyKey, int projObjKey, int docDeliveryKey,
			String contractNo, String fileType);

	/**
	 * The result is a Set, so repeated ids appear once.
	 */
	public Set<String> getIssuingIds(int companyKey, int fromOutln, String fileType, int projObjKey);

	/**
	 * Here companyKey is a String, while every other method takes an int, and outlnPath is a boxed
	 * Boolean that can be passed as null.
	 */
	public int getDocDeliveryByCompanyKeyAndStateInDays(String companyKey, int docDeliveryKey, Timestamp since, String groupBy, Boolean outlnPath);

	/**
	 * Here docDeliveryKey is a String, unlike the int used by the other recipient methods; isSend
	 * and isActive are fixed at creation.
	 */
	public int createDocDeliveryRecipient(int companyKey, int projectKey, String docDeliveryKey, String recipient,
			String recipientType, String processId, boolean isSend, boolean isActive);

	public int removeDocDeliveryAllRecipient(int companyKey, int docDeliveryKey);

	public int addDocDeliveryRecipientProcessId(int companyKey, int docDeliveryKey, String recipient,
			String recipientType, Timestamp receivedAt);

	public int updateDocDeliveryRecipientProcessIdStatus(int companyKey, int docDeliveryKey, String processId,
			String recipientType, Timestamp receivedAt);

	/**
	 * This overload adds recipientId to the processId-based status update.
	 */
	public int updateDocDeliveryRecipientProcessIdStatus(int companyKey, int docDeliveryKey, String processId,
			String recipientId, String recipientType, Timestamp receivedAt);

	public List<DocDeliveryRecipient> loadDocDeliveryRecipients(int companyKey, int docDeliveryKey);

	public List<DocDeliveryRecipient> loadDocDeliveryRecipientsByCompany(int companyKey);

	public List<DocDeliveryUserPermission> loadDocDeliveryUserPremissionListByCompany(int companyKey, String userId);

	public List<DocDeliveryOrgPermission> loadDocDeliveryOrgPremissionListByCompany(int companyKey, String orgId);

	/**
	 * These take a list of user ids or org outlines, so one call covers many members.
	 */
	public void updateDocDeliveryUserPremissionAuthorizedMemberListByCompany(int companyKey, List<String> userId);

	public void updateDocDeliveryOrgPremissionAuthorizedMemberListByCompany(int companyKey, List<String> orgOutln);

	public List<DocDeliveryOrgPermission> isExtDirectedOrgInDocDeliveryPremissionOrgListByCompany(int companyKey,
			List<Integer> extDirectOrgList, String userId);

	/**
	 * This takes the whole DocDelivery plus companyKey and modifiedBy, rather than individual
	 * fields.
	 */
	public int adoptActionProcess(DocDelivery docDelivery, int companyKey, int modifiedBy);

	public void changeAllDocDeliveryState(int companyKey, String fromInstanceId, String toInstanceId);

	public void clearProcessAndStateInstance(int companyKey, String userId);

	/**
	 * This overload narrows the clearing with a documentId.
	 */
	public void clearProcessAndStateInstance(int companyKey, String userId, String documentId);

	public List<DocDelivery> findDocDeliveriesByTodos(int companyKey, List<ToDo> todos);

	/**
	 * The result is an Optional, so a company without a rule yields empty; the create method takes
	 * only companyKey, so it receives no rule values from the caller.
	 */
	public Optional<DocDeliveryAutoGenerateRule> loadDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey);
	public void createDocDeliveryAutoGenerateRuleByCompanyKey(int companyKey);
	public void updateDocDeliveryAutoGenerateRule(DocDeliveryAutoGenerateRule rule);
	/**
	 * These two methods take no companyKey and work on rules across all companies.
	 */
	public List<DocDeliveryAutoGenerateRule> getAllDocDeliveryAutoGenerateRule();
	public void updateAllDocDeliveryAutoGenerateRule(List<DocDeliveryAutoGenerateRule> ruleList);
	public void updateSentCountByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, int sentCount);
	public void updateWaitUntilByCompanyKeyAndDocDeliveryKey(int companyKey, int docDeliveryKey, Timestamp waitUntil);
	
	public void updateDocumentId(int companyKey, int docDeliveryKey, String documentId);
	
	public void updateTag(int companyKey, int docDeliveryKey, String tag);
	
	/**
	 * 取得未關聯專案的收發文
	 */
	public List<DocDelivery> findDocDeliveriesWithoutProjObjKey(int companyKey, Literal keyword);
}
