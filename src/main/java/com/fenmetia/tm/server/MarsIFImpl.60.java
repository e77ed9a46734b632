/*
 * Moves issue types between groups and creates issue substitution processes, with each operation
 * split into a static body that does the work and a companion that packs the same arguments into a
 * closure and passes it to Spring's AspectJ transaction advice. The group move sends every
 * per-type update through the TransRetry advice. It first relinks the type to its new group and
 * then resequences it within each project. Substitution creation validates the JSON request, does
 * the database work, indexes the new issue and sends an email. Attachment appending copies files
 * from a doc delivery or a document into the company attachment folder and registers each copy on
 * the issue. All static bodies reach the injected DAO, key generator and collaborators through the
 * MarsIFImpl instance passed as mars.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.data.DocDeliveryRecipient;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject
{
	/**
	 * Logger used by the static bodies for copy steps, temporary-file deletion and creation
	 * failures.
	 */
	static final Logger LOGGER;
	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	NotifierIF notifierIF;
	@Autowired
	private DocDeliveryIF docDeliveryIF;
	@Autowired
	private CompanyIF companyIF;
	/**
	 * DAO for every issue-type group and sequence read and write below; the static bodies reach it
	 * as mars.MarsDao.
	 */
	@Autowired
	private MarsDaoIF MarsDao;
	/**
	 * Issues a new attachment_obj_key for each stored file, and that key also becomes the file's
	 * name inside the attachment folder.
	 */
	@Autowired
	private GenKey genKey;
	@Autowired
	private DocIF docIF;
	@Autowired
	private DigitalRecordIF digitalRecordIF;
	/**
	 * Join point static parts handed to Factory.makeJP and to the transaction advice; each one
	 * identifies the advised call it is passed with.
	 */
	private static JoinPoint.StaticPart ajc$tjp_314;
	private static JoinPoint.StaticPart ajc$tjp_315;
	private static JoinPoint.StaticPart ajc$tjp_316;
	private static JoinPoint.StaticPart ajc$tjp_317;
	private static JoinPoint.StaticPart ajc$tjp_318;
	private static JoinPoint.StaticPart ajc$tjp_319;
	private static JoinPoint.StaticPart ajc$tjp_321;
	private static JoinPoint.StaticPart ajc$tjp_322;

	/**
	 * Carries the issue and project produced by the database work, so the caller can index the
	 * issue and email about it without loading either again.
	 */
	private static class CreatedSubstitution {
		Issue newIssue;
		Project proj;
	}

	/**
	 * Moves the given issue types from currentGroupKey to moveToGroupKey. If no project uses them,
	 * only the group relation changes. Otherwise every affected project's types are relinked and
	 * then appended to the end of the target group in that project.
	 */
	static final void issueTypeListMoveGroup_aroundBody932(MarsIFImpl mars, Integer[] tmpIssueTypeList, int currentGroupKey, int moveToGroupKey, int companyKey, JoinPoint tjp)
	{
		try
		{
			// Arrays.asList wraps the array in a fixed-size list; a null element fails on unboxing
			// in the int loops below.
			List<Integer> issueTypeList = Arrays.asList(tmpIssueTypeList);
			List<ProjIssueType> projOfissueTypeList = mars.MarsDao.getProjOfIssueTypeList(companyKey, issueTypeList);
			// No project uses these types, so each type is relinked once and the method returns,
			// skipping resequencing because that step needs a project key.
			if(projOfissueTypeList.size() == 0)
			{
				for (int issueTypeKey : issueTypeList)
				{
					// updateIssueTypeGroupRelationMoveType, called through the TransRetry advice
					Object[] jpArgs = new Object[]{Conversions.intObject(currentGroupKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(issueTypeKey)};
					JoinPoint moveJoinPoint = Factory.makeJP(ajc$tjp_314, mars, mars, jpArgs);
					TransRetryAspect transRetryAspect = TransRetryAspect.aspectOf();
					Object[] closureArgs = new Object[]{mars, mars, Conversions.intObject(currentGroupKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(issueTypeKey), moveJoinPoint};
					// Each issue type gets its own retry-advised call rather than one batched
					// update.
					transRetryAspect.annoteAboveMethod(new MarsIFImpl$AjcClosure927(closureArgs).linkClosureAndJoinPoint(4112));
				}
				return;
			}
			// The relink call takes no project key, so a type used by several projects is relinked
			// once per project entry. If two entries share a project key, that project's types are
			// appended again, each time one past the current highest.
			for (ProjIssueType projIssueTypeObj : projOfissueTypeList)
			{
				int projObjKey = projIssueTypeObj.getProjObjKey();
				// Types are handled in the order this call returns, and appending them one at a
				// time keeps that order in the target group.
				List<ProjIssueType> orderProjIssueTypeList = mars.MarsDao.getSeqOrderByIssueTypeListInProj(companyKey, projObjKey, issueTypeList);
				for (ProjIssueType orderProjIssueTypeListObj : orderProjIssueTypeList)
				{
					int currentIssueTypeKey = orderProjIssueTypeListObj.getIssueTypeKey();
					// The archived flag is passed on so the new sequence number is taken among
					// types carrying the same flag.
					String currentIssueTypeArchivedFlag = orderProjIssueTypeListObj.getIsArchivedFlag();

					// updateIssueTypeGroupRelationMoveType, called through the TransRetry advice
					Object[] moveJpArgs = new Object[]{Conversions.intObject(currentGroupKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(currentIssueTypeKey)};
					JoinPoint moveJoinPoint = Factory.makeJP(ajc$tjp_315, mars, mars, moveJpArgs);
					TransRetryAspect moveAspect = TransRetryAspect.aspectOf();
					Object[] moveClosureArgs = new Object[]{mars, mars, Conversions.intObject(currentGroupKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(currentIssueTypeKey), moveJoinPoint};
					// For each type the relink runs before its resequencing call.
					moveAspect.annoteAboveMethod(new MarsIFImpl$AjcClosure929(moveClosureArgs).linkClosureAndJoinPoint(4112));

					// updateIssueTypeSeqInProj, called through the TransRetry advice
					Object[] seqJpArgs = new Object[]{Conversions.intObject(companyKey), Conversions.intObject(currentIssueTypeKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(projObjKey), currentIssueTypeArchivedFlag};
					JoinPoint seqJoinPoint = Factory.makeJP(ajc$tjp_316, mars, mars, seqJpArgs);
					TransRetryAspect seqAspect = TransRetryAspect.aspectOf();
					Object[] seqClosureArgs = new Object[]{mars, mars, Conversions.intObject(companyKey), Conversions.intObject(currentIssueTypeKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(projObjKey), currentIssueTypeArchivedFlag, seqJoinPoint};
					seqAspect.annoteAboveMethod(new MarsIFImpl$AjcClosure931(seqClosureArgs).linkClosureAndJoinPoint(4112));
				}
			}
		}
		catch (Throwable e)
		{
			// Any Throwable, checked or not, is handed to rethrow$, and whatever that returns is
			// thrown.
			throw rethrow$(e);
		}
	}

	/**
	 * Boxes the arguments into a closure and runs it under the transaction advice identified by
	 * ajc$tjp_317, so the whole move loop sits inside one advice invocation.
	 */
	static final void issueTypeListMoveGroup_aroundBody934(MarsIFImpl mars, Integer[] tmpIssueTypeList, int currentGroupKey, int moveToGroupKey, int companyKey, JoinPoint tjp)
	{
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[]{mars, tmpIssueTypeList, Conversions.intObject(currentGroupKey), Conversions.intObject(moveToGroupKey), Conversions.intObject(companyKey), tjp};
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(mars, new MarsIFImpl$AjcClosure933(args), ajc$tjp_317);
	}

	/**
	 * Delegates straight to the DAO; transaction and retry behaviour come only from the advice
	 * around its callers.
	 */
	static final void updateIssueTypeGroupRelationMoveType_aroundBody936(MarsIFImpl mars, int originIssueTypeGroupKey, int moveToIssueTypeGroupKey, int issueTypeKey, JoinPoint tjp)
	{
		mars.MarsDao.updateIssueTypeGroupRelationMoveType(originIssueTypeGroupKey, moveToIssueTypeGroupKey, issueTypeKey);
	}

	static final void updateIssueTypeGroupRelationMoveType_aroundBody938(MarsIFImpl mars, int originIssueTypeGroupKey, int moveToIssueTypeGroupKey, int issueTypeKey, JoinPoint tjp)
	{
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[]{mars, Conversions.intObject(originIssueTypeGroupKey), Conversions.intObject(moveToIssueTypeGroupKey), Conversions.intObject(issueTypeKey), tjp};
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(mars, new MarsIFImpl$AjcClosure937(args), ajc$tjp_318);
	}

	/**
	 * Sets the type's sequence in the project to one past the number the DAO reports for the new
	 * group; for example, a reported 7 makes the type 8.
	 */
	static final void updateIssueTypeSeqInProj_aroundBody940(MarsIFImpl mars, int companyKey, int issueTypeKey, int newGroupKey, int projKey, String archivedFlag, JoinPoint tjp)
	{
		int lastSeqNoInGroupWithArchivedFlag = mars.MarsDao.getSeqNoDescInGroupWithArchivedFlag(companyKey, projKey, archivedFlag, newGroupKey, issueTypeKey);
		mars.MarsDao.updateIssueTypeSeqInProj(companyKey, projKey, issueTypeKey, (lastSeqNoInGroupWithArchivedFlag + 1));
	}

	static final void updateIssueTypeSeqInProj_aroundBody942(MarsIFImpl mars, int companyKey, int issueTypeKey, int newGroupKey, int projKey, String archivedFlag, JoinPoint tjp)
	{
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[]{mars, Conversions.intObject(companyKey), Conversions.intObject(issueTypeKey), Conversions.intObject(newGroupKey), Conversions.intObject(projKey), archivedFlag, tjp};
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(mars, new MarsIFImpl$AjcClosure941(args), ajc$tjp_319);
	}

	/**
	 * Calls getMarsModule on target, not on mars, and passes any Throwable through rethrow$.
	 */
	static final MarsModule getMarsModule_aroundBody944(MarsIFImpl mars, MarsIFImpl target, Company company, JoinPoint tjp)
	{
		try
		{
			return target.getMarsModule(company);
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	/**
	 * Copies source files for the originator into the company attachment folder and records each
	 * copy as an attachment of the issue. Originator type 24 reads a doc delivery, type 6 reads a
	 * document, and any other type adds nothing.
	 */
	static final void appendAttachmentToIssueSubstitutionProcess_aroundBody946(MarsIFImpl mars, Company company, User user, Issue issue, int originatorKey, int originatorType, JSONObject request, JoinPoint tjp)
	{
		try
		{
			// Every file stored below lands in this folder under its generated attachment key.
			Path folder = Paths.get(mars.companyIF.getCompanyAttachmentDir(company));
			// Doc delivery path: all delivery attachments are copied first, then a print PDF is
			// added according to the delivery type.
			if (originatorType == 24)
			{
				DocDelivery docDelivery = mars.docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), originatorKey);
				List<DocDeliveryAttachment> attachments = mars.docDeliveryIF.loadDocDeliveryAttachments(company.getCompanyKey(), docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(), false);
				for (DocDeliveryAttachment a : attachments)
				{
					// copy doc delivery attachment into mars process' directory
					int attachmentObjKey = mars.genKey.genKey("attachment_obj_key");
					// appShortData is split on semicolons; for example, "a;text/plain;txt;b"
					// yields extension "txt" (second last part) and mime type "text/plain" (second
					// part), while a single part yields empty strings for both.
					String[] appShortData = a.getAppShortData().split(";");
					// the second last word represents file extension hopefully
					String fileExtension = appShortData.length >= 2 ? appShortData[appShortData.length - 2] : "";
					// the second word represents mimetype
					String fileMimeType = appShortData.length > 1 ? appShortData[1] : "";

					Path source = Paths.get(CompanyIFImpl.makeDocFilePath(mars.companyIF.getDocDeliveryFileDir(company), a.getAttachObjKey()));
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("copy doc delivery attachment to issue substitution process: {} -> {}", source, target);
					// Files.copy without options throws if the target already exists. Any copy
					// failure leaves the loop and surfaces through the outer catch.
					Files.copy(source, target);
					// create attachment object in issue
					mars.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						a.getAppLongData(),
						a.getAppLongData(),
						a.getFileSize(),
						fileExtension.toUpperCase(),
						fileMimeType,
						"",
						2);
				}
				// Type "I" also stores the received print.pdf kept under the digital record
				// directory's received/documentId folder.
				if ("I".equals(docDelivery.getType()))
				{
					int attachmentObjKey = mars.genKey.genKey("attachment_obj_key");
					// Any failure in this block, including a missing print.pdf, is swallowed. The
					// delivery's other attachments stay recorded, and no PDF attachment is added
					// for this case.
					try
					{
					String documentId = mars.docDeliveryIF.getDocDeliveryDocumentId(company.getCompanyKey(), docDelivery.getDocDeliveryKey());
					Path source = Paths.get(mars.companyIF.getDigitalRecordDir(company), "received", documentId, "print.pdf");
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("copy received E_DOC to issue substitution process: {} -> {}", source, target);


					Files.copy(source, target);
					mars.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						"print.pdf",
						"print.pdf",
						(int)source.toFile().length(),
						"PDF",
						"application/pdf",
						"",
						2);
					}catch (Exception e)
					{}}
				else if ("O".equals(docDelivery.getType()))
				{
					// Type "O" renders the outbound delivery into an in-memory PDF and stores it
					// as print.pdf.
					int attachmentObjKey = mars.genKey.genKey("attachment_obj_key");
					// A delivery value equal to the string "5" selects the path that builds the
					// PDF through a temporary DI file.
					boolean isEDoc = String.valueOf(5).equals(docDelivery.getDelivery());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					File tmpDI = null;
					File tmpPDF = null;
					String chosenAttachmentKeys = "";
					// chosenAttachmentKeys stays empty when the request lacks it, and both PDF
					// paths receive it.
					if(request.has("chosenAttachmentKeys"))
						chosenAttachmentKeys = request.getString("chosenAttachmentKeys");
					if (isEDoc)
					{
						FormSetting tmpFs = new FormSetting<String, Object>();
						tmpFs.put("card_number", "fakeCardNumber");
						tmpFs.put("org_unit_id", docDelivery.getOrgId());
						tmpFs.put("sendOutList", Integer.toString(docDelivery.getDocDeliveryKey()));
						tmpFs.put("issuer", docDelivery.getIssuer().equals(company.getCompanyName()) ? company.getCompanyName() : docDelivery.getIssuer());
						String recipientName = "";
						// The name comes from the first recipient: its org ID is looked up in the
						// progenitor names merged with the duplicate names (duplicates win on
						// equal keys). The recipient's own name is used when the org ID is null or
						// not found, and an empty recipient list makes get(0) throw.
						if (docDelivery.getRecipients() != null)
						{
							Map<String,String> docNamesMap = docDelivery.getProgenitorEDocNames();
							docNamesMap.putAll(docDelivery.getDuplicateEDocNames());
							DocDeliveryRecipient recipient = docDelivery.getRecipients().get(0);
							recipientName = (recipient.getOrgId() == null || !docNamesMap.containsKey(recipient.getOrgId())) 
								? recipient.getRecipientName() : docNamesMap.get(recipient.getOrgId());
						}
						mars.docDeliveryIF.putAttachmentInfoIntoFormSetting(company.getCompanyKey(), docDelivery.getProjObjKey(), docDelivery.getDocDeliveryKey(),chosenAttachmentKeys,tmpFs);
						tmpDI = mars.digitalRecordIF.createDIByOutboundDocDelivery(company, user, tmpFs, new ValidationException(), recipientName);

						// The temporary DI becomes a temporary PDF, whose bytes then replace the
						// empty baos created above.
						tmpPDF = mars.docDeliveryIF.createOutboundDocDeliveryPdfWithDIByJAgent(tmpDI);
						baos = mars.docDeliveryIF.createBAOSByOutboundDocDeliveryPdfCreatedWithDIByJAgent(tmpPDF);
					}
					else
					{
						// Other deliveries have their PDF written straight into baos.
						mars.docDeliveryIF.createDocDeliveryPdf(company, user, docDelivery, baos, null, "",chosenAttachmentKeys);
					}
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("create doc delivery PDF to issue substitution process: {}", target);
					// Files.write creates or replaces the target, and the recorded size is the
					// byte count held in baos.
					Files.write(target, baos.toByteArray());
					mars.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						"print.pdf",
						"print.pdf",
						baos.size(),
						"PDF",
						"application/pdf",
						"",
						2);
					// delete tmp DI
					if (tmpDI != null && tmpDI.delete())
					{
						LOGGER.info("tmp di deleted");
					}

					// delete tmp PDF
					if (tmpPDF != null && tmpPDF.delete())
					{
						LOGGER.info("tmp pdf deleted");
					}
				}
			}
			else if (originatorType == 6)
			{
				Doc doc = mars.docIF.getDoc(company.getCompanyKey(), originatorKey);
				// Only documents of docType 2 have a file copied; other document types add
				// nothing.
				if (doc.getDocType() == 2)
				{
					// copy actual document file into mars process' directory
					File docFile = mars.docIF.getFileByDoc(company, doc.getProjObjKey(), doc.getDocObjKey());

					int attachmentObjKey = mars.genKey.genKey("attachment_obj_key");
					Path target = Paths.get(folder.toString(), String.valueOf(attachmentObjKey));
					LOGGER.info("attach doc to issue substitution process: copy {} to {}", docFile, target);

					Files.copy(docFile.toPath(), target);

					// When appLongData is set, originalFileName wins unless the two match ignoring
					// case. For example, "Plan.PDF" with "plan.pdf" keeps "Plan.PDF", but "Plan"
					// with "plan.pdf" gives "plan.pdf". A null originalFileName here gives null. A
					// blank appLongData falls back to originalFileName and then to an empty
					// string.
					String appLongData = doc.getAppLongData(),
						originalFileName = doc.getOriginalFileName(),
						filename;

					if (appLongData != null && !appLongData.isBlank())
					{
						filename = appLongData.equalsIgnoreCase(originalFileName) ? appLongData : originalFileName;
					}
					else if (originalFileName != null && !originalFileName.isBlank())
					{
						filename = originalFileName;
					}
					else
					{
						filename = "";
					}

					// create attachment object in issue
					mars.attachmentIF.createAttachment(
						company.getCompanyKey(),
						attachmentObjKey,
						issue.getIssueObjKey(),
						10,
						user.getUserKey(),
						// name
						filename,
						doc.getDocSummary(),
						// size
						doc.getSize(),
						// fileExt
						doc.getFileExtension().toUpperCase(),
						// mimeType
						doc.getFileType(),
						"",
							2);
						}
					}

			}
		catch (Throwable e)
		{
			// Copy and DAO failures are handed to rethrow$ and thrown from there.
			throw rethrow$(e);
		}
	}

	/**
	 * Runs the attachment copy under the transaction advice identified by ajc$tjp_321, with the
	 * arguments boxed into a closure.
	 */
	static final void appendAttachmentToIssueSubstitutionProcess_aroundBody948(MarsIFImpl mars, Company company, User user, Issue issue, int originatorKey, int originatorType, JSONObject request, JoinPoint tjp)
	{
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[]{mars, company, user, issue, Conversions.intObject(originatorKey), Conversions.intObject(originatorType), request, tjp};
		transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(mars, new MarsIFImpl$AjcClosure947(args), ajc$tjp_321);
	}

	/**
	 * Creates the substitution issue and returns its issue object key. Every failure reaches the
	 * caller as a ValidationException holding readable messages.
	 */
	static final int createIssueSubstitutionProcess_aroundBody950(MarsIFImpl mars, Company company, User user, JSONObject request, JoinPoint tjp)
	{
		try
		{
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		// A missing issue type, process, action and summary are all collected into ve before it is
		// thrown, so every problem is reported at once.
		Optional issueType = mars.MarsDao.findProcessSubstitutionIssueType(company.getCompanyKey());
		if (issueType.isEmpty())
		{
			ve.addMessage(rb.getString("msg.error.process_substitution.no_issue_type"));
		}
		// Each validator receives ve and the localized message for its own field.
		int processKey = mars.validateAndGetInt(request, "processKey", ve, rb.getString("msg.error.process_substitution.no_process_selected"));
		int workFlowStateKey = mars.validateAndGetInt(request, "workflowStateKey", ve, rb.getString("msg.error.process_substitution.no_action_selected"));
		String summary = mars.validateAndGetString(request, "summary", ve, rb.getString("msg.error.process_substitution.summary_required"));

		if (ve.hasMessage())
		{

			throw ve;
		}

		try
		{
			// These three keys are read without validation; a missing one makes JSONObject.getInt
			// throw JSONException, which the catch below turns into a message in ve.
			int rootObjKey = request.getInt("rootObjKey"),
				originatorKey = request.getInt("originatorKey"),
				originatorType = request.getInt("originatorType");

			// The Optional issue type is passed unopened, and the check above ensures it is
			// present here. Memo, uda0 and selectedTodoOwners default to empty strings.
			CreatedSubstitution created = mars.doCreateIssueSubstitutionProcessDbWork(company, user, processKey, workFlowStateKey, summary, rootObjKey, originatorKey, originatorType, issueType, mars.getOrDefault(request, "memo", ""), mars.getOrDefault(request, "uda0", ""), mars.getOrDefault(request, "selectedTodoOwners", ""), request);
			// Indexing follows the database work, and its failures are reported through ve like
			// any other.
			mars.createIssueLuceneIndexes(company, created.newIssue);

			// notification failures are ignored
			try
			{
				// Email failures are caught here so that they never fail the creation.
				mars.notifierIF.emailMarsIssueAssignNotification(company, user, created.proj, created.newIssue.getIssueObjKey(), true, true);
			}
			catch(Exception ignored)
			{
			}

			return created.newIssue.getIssueObjKey();
		}
		catch (Exception e)
		{
			// Each failure is logged and rethrown as ve: messages from a ValidationException are
			// copied over, and any other exception contributes its toString text. ve holds no
			// earlier messages here, since it would otherwise have been thrown above.
			LOGGER.error("fail to create issue substitution process", e);
			if (e instanceof ValidationException)
			{
				for (ValidationMessage msg: ((ValidationException)e).getMessages())
					ve.addMessage(msg.getMessage());
			}
			else
				ve.addMessage(e.toString());
			throw ve;
		}
		}
		catch (Throwable e)
		{
			// Both the validation ve and any other Throwable pass through rethrow$.
			throw rethrow$(e);
		}
	}

	/**
	 * Runs creation under the transaction advice identified by ajc$tjp_322 and unboxes the advice
	 * result with Conversions.intValue to return the issue key.
	 */
	static final int createIssueSubstitutionProcess_aroundBody952(MarsIFImpl mars, Company company, User user, JSONObject request, JoinPoint tjp)
	{
		AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[]{mars, company, user, request, tjp};
		return Conversions.intValue(transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(mars, new MarsIFImpl$AjcClosure951(args), ajc$tjp_322));
	}
}
