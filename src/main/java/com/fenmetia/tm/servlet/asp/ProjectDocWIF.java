package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import java.util.List;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocSecurityPolicy;
import com.fenmetia.tm.data.DocSecurityPolicyRule;
import com.fenmetia.tm.data.DocSecurityRule;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.PhotoBaseBean;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjDiInfo;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.TriggerLog;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.AuthorizationUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Lists;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;
import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;
import net.fortuna.ical4j.util.Strings;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webmacro.servlet.WebContext;
import org.springframework.stereotype.Controller;

/*
 * Holds the injected service dependencies and a helper that builds an issue
 * authorizer for PDF review on a given company, user and issue.
 */
@Controller
public class ProjectDocWIF {
	//
	// Class members
	//
	/**
	 * for logging
	 */
	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);
	@Autowired
	private Application app;
	//
	// Instance members
	//
	@Autowired
	private VirtualSession session;
	/**
	 * The qualifier picks the dispatch manager bean named "ASP". The handlers below are reachable
	 * only through that manager.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private DocIF docIF = null;
	@Autowired
	private DocSecurityIF docSecurityIF = null;
	@Autowired
	private NotifierIF _notifierIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private TopicIF topicIF = null;
	@Autowired
	private DocVersionIF _docVersionIF = null;
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private UserIF userIF = null;
	@Autowired
	private UdaIF udaif = null;
	@Autowired
	private ProjectDaoIF projectDaoIF = null;
	@Autowired
	private MarsIF marsIF = null;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private DataSource tmDB;
	@Autowired
	private GenKey genKey;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private FileUtil fileUtil;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private SnGeneratorIF snGeneratorIF;
	@Autowired
	private UdaIF udaIF = null;

	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private TriggerIF triggerIF = null;
	@Autowired
	private FolderIF folderIF;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private PdfWaterMarkIF pdfWaterMarkIF;

	@Autowired
	private DocIF _docIF = null;

	/**
	 * Builds the issue authorizer used for PDF review, or returns null when there is no issue or
	 * it belongs to another company. Callers must handle the null result.
	 */
	private MarsIssueAuthorizer getPdfReviewIssueAuthorizer(Company aCompany, User aUser, Issue aIssue) throws ServerException {
		// Short-circuit order matters: aCompany is dereferenced only when aIssue is non-null, so a
		// null issue returns null even with a null company.
		if (aIssue == null || aIssue.getCompanyKey() != aCompany.getCompanyKey()) {
			return null;
		}
		// The OBS tree and the owner list are loaded before the branch because both getInstance
		// overloads take them.
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(aCompany.getCompanyKey(), aUser.getOrgType(), app.isLdapSupport());
		List<UserBrief> ownerList = _taskFlowIF.getTodoOwnersByObjKey(
				aCompany.getCompanyKey(),
				aIssue.getIssueObjKey(),
				10);
		// Project issues get the project-aware overload, with the project resolved from the
		// issue's root object key.
		if (aIssue.isProjIssue()) {
			Project project = projectIF.getProject(aCompany, aIssue.getRootObjKey());
			return MarsIssueAuthorizer.getInstance(
					aIssue,
					aUser,
					obsRoot,
					project,
					ownerList,
					marsIF,
					companyIF);
		}
		else {
			// Issues outside a project are authorized without a project context.
			return MarsIssueAuthorizer.getInstance(
					aIssue,
					aUser,
					obsRoot,
					ownerList,
					marsIF,
					companyIF);
		}
	}

    /**
 * Binds request names to handler methods of this class. Each ProcessRequest only forwards the
 * WebContext, except pdf_review_annotation, whose checks run inline.
 */
	
	/**
	 * Runs once after field injection, so rm, docIF and marsIF are set before any handler is
	 * registered. The request-name strings are what clients send, so renaming one breaks every
	 * caller that still uses the old name.
	 */
	@PostConstruct
	private void registerRequests() {
		
		rm.registerProcessRequest("pd_drag_and_drop_to_create_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					dragAndDropToCreateFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_drag_and_drop_to_update_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					dragAndDropToUpdateFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_drag_and_drop_to_create_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					dragAndDropToCreatePhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_reload_dss_doc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					reloadDssDoc(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_add_doc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addDoc(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_view_doc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewDoc(cont);
				}
			}
		);

		// The request name pd_management_k_log maps to viewDocLog, so search by the string rather
		// than the method name.
		rm.registerProcessRequest("pd_management_k_log",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewDocLog(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_add_notes",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addNotes(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_add_notes",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddNotes(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_notes",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateNotes(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_notes",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateNotes(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_qv_notes",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					quickViewNotes(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_add_href",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addHref(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_add_href",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddHref(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_href",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateHref(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_href",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateHref(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_add_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addFolder(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_add_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddFolder(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateFolder(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateFolder(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_add_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_add_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_reload_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					reloadFile(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_do_reload_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doReloadFile(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_upd_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_download_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					downloadFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_preview_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					previewFile(cont);
				}
			}
		);

		// the confidential preview is the page previewFile shows for a PDF that may not be downloaded
		rm.registerProcessRequest("pd_preview_confidential_pdf",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					previewFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_preview_thumbnail",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					previewThumbnail(cont);
				}
			}
		);

		// This request name has no pd_ prefix and must be sent exactly as written.
		rm.registerProcessRequest("pdf_review_annotation",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					Company company = TMWMUtil.getCompany(cont);
					// The module check comes first, so a company without the module gets an access
					// violation before mode or issueObjKey are read.
					if (!company.hasPdfReviewAnnotationModule()) {
						throw new AccessViolationServerException("no permission to access PDF review annotation");
					}

					FormSetting fs = new FormSetting<>(cont.getRequest());
					String mode = fs.getValue("mode");
					// The comparison is exact and case-sensitive, so "Edit" or a missing mode is
					// rejected. Calling equals on the literal keeps a null mode from throwing a
					// NullPointerException.
					if (!"edit".equals(mode) && !"view".equals(mode)) {
						throw new InvalidParameterServerException("invalid pdf review mode");
					}

					int issueObjKey = fs.getInt("issueObjKey", -1);
					Issue issue = marsIF.getIssue(issueObjKey);
	
					User user = TMWMUtil.getUser(cont);
					MarsIssueAuthorizer authorizer = getPdfReviewIssueAuthorizer(company, user, issue);
					// Editing needs the workflow to be processing and not closed, and then either
					// super-user rights or being the workflow executor. A super user skips the
					// executor check but not the workflow-state check, so a closed issue stays
					// read-only for everyone.
					boolean canEdit = (authorizer != null) &&
						authorizer.isWorkFlowProcessingAndNotClose() &&
						(user.isSuperUser() || authorizer.isWorkFlowExecutor());
					// View mode needs only canView. Edit mode needs canView and canEdit together.
					// A null authorizer makes both flags false, so the request fails here with an
					// access violation.
					boolean canAccess = (authorizer != null) && authorizer.canView() && ("view".equals(mode) || canEdit);
					// This check throws whenever the authorizer is null. Within this method, issue
					// is first dereferenced below, only after this check has passed.
					if (!canAccess) {
						throw new AccessViolationServerException("no permission to access PDF review issue");
					}

					// originator type 6 is a document
					if (issue.getOriginatorType() != 6) {
						throw new InvalidParameterServerException("pdf review issue originator is not a document");
					}

					// The caller's company key, not one taken from the request, is paired with the
					// issue's originator key for this lookup.
					Doc annotationDoc = docIF.getDoc(
						company.getCompanyKey(), issue.getOriginatorKey()
					);
					// A missing document and a non-PDF document give the same error.
					// equalsIgnoreCase accepts "pdf" or "Pdf" and returns false for a null
					// extension, so a document without an extension is rejected too.
					if (annotationDoc == null || !"PDF".equalsIgnoreCase(annotationDoc.getFileExtension())) {
						throw new InvalidParameterServerException("pdf review issue originator is not a PDF");
					}

					// Only the checked mode and issue key are put into the context. The Doc and
					// Issue loaded above are not passed to the template by this handler.
					cont.put("mode", mode);
					cont.put("issueObjKey", issueObjKey);
					TMWMUtil.setDisplay(cont, null, "pdf_review_annotation", "pdf_review_annotation");
				}
			}
		);
		
		rm.registerProcessRequest("pd_batch_download_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchDownloadFile(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_delete_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					deleteFile(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_add_msg",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addMsg(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_add_msg",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddMsg(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_msg",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateMsg(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_msg",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateMsg(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_move",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					move(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_move",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doMove(cont);
				}
			}
		);

		
		rm.registerProcessRequest("pd_management",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					// cacheDocManagementMenu is called with true before docManagement runs. Among
					// the requests registered here, pd_management is the only one that does this.
					cacheDocManagementMenu(cont, true);
					docManagement(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_folder_management",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					folderManagement(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_move_doc_to_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchMoveDocToFolder(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_move_to_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchMoveDocToFolder(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_move_photo_to_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchMovePhotoToFolder(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_do_move_photo_to_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doMovePhotosToFolder(cont);
				}
			}
		);

		// diAttachmentMenus and diUdaSets are parallel arrays, so entry i of one pairs with entry
		// i of the other. For example, "pd_management_task6" gets set 6. The loop bound uses the
		// menu array, so diUdaSets must be at least as long, or registration fails with
		// ArrayIndexOutOfBoundsException during startup. Sets 1 and 5 get no menu here.
		String[] diAttachmentMenus = { "pd_management_task2", "pd_management_task3", "pd_management_task4",
				"pd_management_task6", "pd_management_task7" };
		int[] diUdaSets = { 2, 3, 4, 6, 7 };
		for (int i = 0; i < diAttachmentMenus.length; i++) {
			// A final copy is made on each pass because the anonymous class cannot capture the
			// changing loop index. Each handler keeps its own set number.
			final int diUdaSet = diUdaSets[i];
			rm.registerProcessRequest(diAttachmentMenus[i], new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					diAttachments(cont, diUdaSet);
				}
			});
		}


		rm.registerProcessRequest("pd_send_mail",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					sendDocMail(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_send_mail_for_document_center",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						sendDocMailForDocumentCenter(cont);
					}
				}
			);
		
		rm.registerProcessRequest("pd_do_send_mail",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doSendDocMail(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_batch_move",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchMove(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_batch_move",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doBatchMove(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_batch_lock_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchLockFile(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_batch_unlock_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchUnlockFile(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_batch_archived",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchArchived(cont);
				}
			}
		);

		// Freeze and unfreeze share batchFreeze. The flag is true for pd_batch_freeze and false
		// for pd_batch_unfreeze.
		rm.registerProcessRequest("pd_batch_freeze",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchFreeze(cont, true);
				}
			}
		);

		rm.registerProcessRequest("pd_batch_unfreeze",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchFreeze(cont, false);
				}
			}
		);
		
		rm.registerProcessRequest("pd_add_codoc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addCodoc(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_add_codoc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddCodoc(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_codoc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateCodoc(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_codoc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateCodoc(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_qv_codoc",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					quickViewCodoc(cont);
				}
			}
		);
		
		// doc_base and doc_base_menu_new both call docBase, so a change to docBase affects both
		// request names.
		rm.registerProcessRequest("doc_base",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					docBase(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_base_setting",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					docBaseSetting(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_base_menu_new",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					docBase(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_preview_batch_upload",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					previewBatchAddFiles(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_delete_upload_files",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					deleteUploadFiles(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_quick_edit_docs",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchEditDocs(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_quick_update_process",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					batchEditDocs(cont);
				}
			}
		);

		rm.registerProcessRequest("pd_do_quick_edit_docs",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doQuickEditDocs(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_single_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					uploadSingleFile(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_single_file",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUploadSingleFile(cont);
				}
			}
		);

		rm.registerProcessRequest("doc_secure_parameters_set",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateDocSecuritySet(cont);
				}
			}
		);

		rm.registerProcessRequest("update_doc_secure_parameters_set",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateDocSecuritySet(cont);
				}
			}
		);

		rm.registerProcessRequest("doc_secure_view_policies",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewDocSecurityPolicies(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_add_policy",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addDocSecurityPolicy(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_do_add_policy",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddDocSecurityPolicy(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_update_policy",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateDocSecurityPolicy(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_do_update_policy",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateDocSecurityPolicy(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_view_policy_rules",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewDocSecurityPolicyRules(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_add_rule",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					addDocSecurityRule(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_do_add_rule",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doAddDocSecurityRule(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_update_rule",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updateDocSecurityRule(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_do_update_rule",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doUpdateDocSecurityRule(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_preview_watermark",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					previewWaterMark(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_watermark_set",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					setCustWatermark(cont);
				}
			}
		);
		
		rm.registerProcessRequest("update_doc_security_watermark_set",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doSetCustWatermark(cont);
				}
			}
		);
		
		rm.registerProcessRequest("doc_secure_watermark_img",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					watermarkImg(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_add_multiple_required_file",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						addMultipleRequiredFile(cont);
					}
				}
			);
		
		rm.registerProcessRequest("pd_do_add_multiple_required_file",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						doAddMultipleRequiredFile(cont);
					}
				}
			);
		
		rm.registerProcessRequest("pd_do_validate_doc",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						doValidateDoc(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_setup",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						setupDocServer(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_create",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						createDocServer(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_save",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						doSaveDocServer(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_security",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						securityFactory(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_edit",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						editDocServer(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_status",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						doUpdateDocServerStatus(cont);
					}
				}
			);
		
		rm.registerProcessRequest("doc_server_default",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						setDocServerDefault(cont);
					}
				}
			);

		rm.registerProcessRequest("external_users_access_doc_center_setting",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						updateDocCenterAccessControl(cont);
					}
				}
			);
		
		rm.registerProcessRequest("do_external_users_access_doc_center_setting",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						doUpdateDocCenterAccessControl(cont);
					}
				}
			);
		
		/**图册开始**/
		rm.registerProcessRequest("p_view_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewProjPhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("p_view_photo_folder",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewFolderPhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_download_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					downloadPhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_preview_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					previewPhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_create_thumbnail_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					createThumbnailPhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_upd_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					updatePhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_upd_photo",
				new ProcessRequest() {
					@Override
					public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
						doUpdatePhoto(cont);
					}
				}
			);
		
		rm.registerProcessRequest("pd_do_delete_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doDeletePhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("pd_do_batch_download_photo",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					doBatchDownloadPhoto(cont);
				}
			}
		);
		
		rm.registerProcessRequest("p_view_photo_log",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					viewPhotoLog(cont);
				}
			}
		);
		
		rm.registerProcessRequest("p_upload_photo_category",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					uploadPhotoCategory(cont);
				}
			}
		);
		
		rm.registerProcessRequest("p_import_photo_category_from_xls",
			new ProcessRequest() {
				@Override
				public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
					importPhotoFromXls(cont);
				}
			}
		);
		/**图册结束**/
	}

    /**
 * Serves the project document pages. Per-user state such as tree expansion and the selected object
 * is kept in the VirtualSession, scoped by the domain ID.
 */

    /**
     * Any "cancel" parameter counts, even an empty one; only its presence is checked.
     */
    private boolean isCancel( WebContext cont ) {
    	return cont.getRequest().getParameter("cancel") != null;
    }

	private Doc computeDoc( Company company, FormSetting fs, int docType ) throws ServerException {
		Doc doc = computeDoc(company,fs);
		if ( doc.getDocType() != docType ) 
			throw new InvalidParameterServerException( "wrong doc type: " + doc.getDocObjKey() + " is not " + docType );
		return doc;
	}

	/**
	 * Accepts either of two types, so a document and its subdocument type can share one page. The
	 * error message names only docType.
	 */
	private Doc computeCodoc( Company company, FormSetting fs, int docType, int subDocType ) throws ServerException {
		Doc doc = computeDoc(company,fs);
		if ( doc.getDocType() != docType && doc.getDocType() != subDocType ) 
			throw new InvalidParameterServerException( "wrong doc type: " + doc.getDocObjKey() + " is not " + docType );
		return doc;
	}    
    
    /**
     * A missing or unparsable "dkey" falls back to -1 and is rejected here. A key of 0 still goes
     * to the lookup and fails only if no document is found.
     */
    private Doc computeDoc( Company company, FormSetting fs ) throws ServerException {
		int dkey = fs.getInt("dkey",-1);
		if ( dkey < 0 )
			throw new InvalidParameterServerException("missing dkey ");
	
		Doc doc = docIF.getDoc(company,dkey);
		if ( doc == null )
			throw new InvalidParameterServerException("invalid dkey " + dkey );
	
		return doc;
    }

	private Doc computeDoc( Company company, int dkey ) throws ServerException {
		if ( dkey < 0 )
			throw new InvalidParameterServerException("missing dkey ");
	
		Doc doc = docIF.getDoc(company,dkey);
		if ( doc == null )
			throw new InvalidParameterServerException("invalid dkey " + dkey );
	
		return doc;
    }
    
	/**
	 * Appends the named documents to docList and returns true if any of them was created by
	 * someone other than user. Keys that do not parse become 0. Keys with no matching document are
	 * logged and skipped. A subdocument in the list throws, but documents already added stay in
	 * docList.
	 */
	private boolean computeDocList(
			Company company, FormSetting fs, User user,
			List<Doc> docList, List<String> docObjKeys )
					throws ServerException {

		boolean isUserHasNoRigthToAllDocs = false;

		Iterator<String> it = docObjKeys.iterator();
		while ( it.hasNext() ) {
			String tmpStr = it.next();
			int dKey = 0;
			try {
				dKey = Integer.parseInt(tmpStr);
			} catch (NumberFormatException e) {
				_cat.warn("~accident~ : dKey is not int:" + tmpStr);
				dKey = 0;
			}
			Doc doc = docIF.getDoc(company,dKey);
			if ( doc == null ) {
				_cat.warn("invalid dkey " + dKey);
				continue;
			}


			if ( user.getUserKey() != doc.getCreatedBy() ) {
				isUserHasNoRigthToAllDocs = true;
			}

			if ( doc.isSubdoc() )
				throw new InvalidParameterServerException("cannot move subdoc " + doc.getDocObjKey() );
			docList.add(doc);

			// a doc of type 5 lists the keys of its subdocs (type 6) in its app short data
			if ( doc.getDocType() == 5 ) {				
				// For example, app short data "12, 15" adds documents 12 and 15, but only those
				// that exist and are of type 6. Bad tokens become key 0.
				String strSubDoc = doc.getAppShortData().trim();
				if ( strSubDoc.length() > 0) {
					List<String> keysForSubdoc = CtuUtil.makeTokens( strSubDoc, ", " );
					for ( int i = 0; i < keysForSubdoc.size();  i++) {
						String subdocKey = keysForSubdoc.get(i);
						int nSubdocKey = 0;
						try {
							nSubdocKey = Integer.parseInt(subdocKey);
						} catch (NumberFormatException e) {
							nSubdocKey = 0;
						}
						Doc subdoc = docIF.getDoc(company,nSubdocKey);
						if ( subdoc != null && subdoc.getDocType() == 6)
							docList.add(subdoc);
					}
				}
			}
		}
		return isUserHasNoRigthToAllDocs;
	}

	private List<Doc> getCurrentFolders( WebContext cont, ProjectPath pp ) throws ServerException {
		int parentObjKey = pp.getObjKey();
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		
		// With a UDA set active, folders are read under the UDA task unless the request names a
		// different positive objKey. A missing (-1) or 0 objKey uses the task's key.
		int nCurrentUdaSet = pp.getCurrentUdaSet();
		if ( nCurrentUdaSet != 0 ) {
			Task t = pp.getUDA234Task();
			if ( t != null ) {
				int parentFsObjKey = fs.getInt("objKey",-1);
				if(parentFsObjKey<=0||parentFsObjKey == t.getTaskObjKey())
					parentObjKey = t.getTaskObjKey();
			}
		}

		List<Doc> listResult = docIF.getDocFolders( TMWMUtil.getCompany(cont), parentObjKey, 0 );
		if ( !pp.canManage() )
			listResult = docIF.filterDocsWithAccessList( pp.getProjObjKey(), TMWMUtil.getUser(cont), listResult );
		return listResult;
	}

    /**
     * A null doc means a new document is being added. The template gets either the running
     * process, when the document has a state instance, or the processes it may start.
     */
    private void dealWithProcessStateFlowOfOneDoc( WebContext cont, String processUrl, Doc doc ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        boolean isDocBase = isDocBase( cont );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true,isDocBase);
        FormSetting fs = new FormSetting(cont.getRequest());
        Project project = pp.getProject();
        ProjectBase projBase = project.getProjBase();
        int companyKey = company.getCompanyKey();

        int udaSet = 5;
        boolean isAddNew = doc == null;

        boolean isProcess = false;
        // udaSet ends up 5 in both branches. The document-base view checks the project-wide task
        // flow flag, while other views check it for that UDA set.
        if ( isDocBase ) {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled() ) {
                isProcess = true;
                udaSet = 5;
            }
        } else {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled(udaSet) ) {
                isProcess = true;
            }
        }
        if ( isProcess ) {

            boolean processAlreadyStart = false;
            if ( !isAddNew ) {
                if ( doc.getStateInstanceKey() != 0 ) {
                    processAlreadyStart = true;
                    ProcessInstance processInstance = _taskFlowIF.loadProcessInstance( companyKey, doc.getProcessInstanceKey());
                    List stateTransInstanceList = _taskFlowIF.loadStateTransitionInstances( doc.getProcessInstanceKey(), doc.getStateInstanceKey() );

                    TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile( company, doc );
                    cont.put( "preVersionProcessState", preVersionProcessState );
                    cont.put( "processInstance", processInstance );
                    cont.put( "stateInstanceKey", doc.getStateInstanceKey() );
                    cont.put( "stateTransInstanceList", stateTransInstanceList );
                }
            }

            if ( !processAlreadyStart ) {

                List<ProjProcess> projProcessList = project.getProjProcesses( udaSet );
                List<com.fenmetia.tm.data.Process> processList = new ArrayList<com.fenmetia.tm.data.Process>();
                int defaultProcessKey = 0;
                // If several processes are marked default, the last one wins. If none is, the key
                // stays 0.
                for ( ProjProcess projProcess : projProcessList ) {
                    processList.add( _taskFlowIF.loadProcess( company.getCompanyKey(), projProcess.getProcessKey() ) );
                    if ( projProcess.isDefaultProcess() ) {
                        defaultProcessKey = projProcess.getProcessKey();
                    }
                }
                // Precedence: request "process_key" first (-999 if unparsable), then the
                // document's own non-zero process key, then the default.
                int processKey = -999;
                if ( fs.containsKey("process_key") ) {
                    processKey = fs.getInt("process_key", -999);
                } else if ( !isAddNew ) {
                    if ( doc.getProcessKey() != 0 ) {
                        processKey = doc.getProcessKey();
                    } else {
                        processKey = defaultProcessKey;
                    }
                } else {
                    processKey = defaultProcessKey;
                }
                cont.put( "processKey", processKey );
                cont.put( "transitions", _taskFlowIF.loadStateTransitions( company.getCompanyKey(), processKey, 0 ) );
                cont.put( "processList", processList );
            }
            cont.put( "processAlreadyStart", processAlreadyStart );

            cont.put( "processUrl", processUrl );
            if ( doc != null )
                cont.put( "processDoc", doc );
        }
        // With no "updateContent" parameter the basic section is shown. An unknown value sets
        // neither flag.
        if ( fs.containsKey( "updateContent" ) ) {
            if ( fs.getValue( "updateContent" ).equals( "basic" ) ) {
                cont.put( "updateBasic", true );
            } else if ( fs.getValue( "updateContent" ).equals( "process" ) ) {
                cont.put( "updateProcess", true );
            }
        } else {
            cont.put( "updateBasic", true );
        }
    }

    /**
     * A null docList means every document is new. An empty list returns before anything is put
     * into the context, so the template gets no process data.
     */
    private void dealWithProcessStateFlowOfMultiDoc( WebContext cont, String processUrl, List docList ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);

        boolean isDocBase = isDocBase( cont );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true,isDocBase);
        Project project = pp.getProject();
        ProjectBase projBase = project.getProjBase();

        int udaSet = 5;
        boolean isAllAddNew = docList == null;
        HashMap docKeyToTransInstKeyMap = new HashMap();

        boolean isProcess = false;
        if ( isDocBase ) {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled() ) {
                isProcess = true;
                udaSet = 5;
            }
        } else {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled(udaSet) ) {
                isProcess = true;
            }
        }
        if ( isProcess ) {

            List<ProjProcess> projProcessList = project.getProjProcesses( udaSet );
            List<com.fenmetia.tm.data.Process> processList = new ArrayList<com.fenmetia.tm.data.Process>();
            // Stays -999 when no project process is marked default.
            int defaultProcessKey = -999;
            List allTransitionList = new LinkedList();

            for ( ProjProcess projProcess : projProcessList ) {
                com.fenmetia.tm.data.Process process =  _taskFlowIF.loadProcess( company.getCompanyKey(), projProcess.getProcessKey() );
                processList.add( process );

                // A process whose state 0 cannot be read adds no transitions, and the other
                // processes still load.
                try {
                    allTransitionList.addAll( process.getState(0).getStateTrans() );
                } catch (Exception e) {
                }

                if ( projProcess.isDefaultProcess() ) {
                    defaultProcessKey = projProcess.getProcessKey();
                }
            }

            if ( !isAllAddNew ) {

                if ( docList == null || docList.size() == 0 ) {
                    return;
                }

                Iterator it = docList.iterator();
                while ( it.hasNext() ) {
                    Doc doc = (Doc) it.next();
                    if ( doc.getStateInstanceKey() != 0 ) {
                        List stateTransInstanceList = _taskFlowIF.loadStateTransitionInstances( doc.getProcessInstanceKey(), doc.getStateInstanceKey() );
                        // Keyed by the document's object key as a string, matching the string keys
                        // used elsewhere in the context.
                        docKeyToTransInstKeyMap.put( ""+doc.getDocObjKey(), stateTransInstanceList );
                    }
                }
            }

            cont.put( "processKey", defaultProcessKey );
            cont.put( "transitions", allTransitionList );
            cont.put( "processList", processList );
            cont.put( "docKeyToTransInstKeyMap", docKeyToTransInstKeyMap );
            cont.put( "processUrl", processUrl );
        }
    }


	/**
	 * Tree expansion is kept in two session lists of keys stored as strings. tkey1List holds
	 * expanded nodes. tkey2List holds the focused node, and only its first entry is read back.
	 * Both lists are changed in place and written back to the session at the end.
	 */
	private void computeTreeInfo( WebContext cont, Company company, ProjectPath pp, WorkPackage wp1, WorkPackage wp2, User user, int level, int objKey, FormSetting fs, int nUserPressedDocCategory  ) throws ServerException {

		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		Project project = pp.getProject();
		boolean isDocHolder = fs.containsKey("isDocHolder");
		boolean isDoc = fs.containsKey("isDoc");

		TreeRoot treeRoot = null;
		if ( isDocHolder ) {
			treeRoot = project.getDocHoldingTreeRoot();
		} else {
			treeRoot = project.getTreeRoot();
		}

		boolean isPureDetailNoExpand = false;
		boolean isAllTopicsShow = false;
		boolean isDetailTopicExpand = true;
		boolean isRemoveSubStructure = false;
		if (!isDoc){
			isRemoveSubStructure = true;
		}

		List<String> tkey1List = (List) session.getAttribute(cont,domainID,"tkey1List");
		if (tkey1List == null) {
			tkey1List = new LinkedList();
		}
		List<String> tkey2List = (List) session.getAttribute(cont,domainID,"tkey2List");
		if (tkey2List == null) {
			tkey2List = new LinkedList();
		}

		// wp2 toggles a node. If it is expanded, it is collapsed only when the request is not for
		// a document. If it is focused, focus is dropped and refocusing below is blocked.
		// Otherwise it is expanded.
		if ( wp2 != null ) {
			if (tkey1List.contains(String.valueOf(wp2.getWorkPackageKey()))) {
				if (isRemoveSubStructure) {
					tkey1List.remove(String.valueOf(wp2.getWorkPackageKey()));
				}
			} else if (tkey2List.contains(String.valueOf(wp2.getWorkPackageKey()))) {
				tkey2List.remove(String.valueOf(wp2.getWorkPackageKey()));
				isDetailTopicExpand = false;
			} else {
				tkey1List.add(String.valueOf(wp2.getWorkPackageKey()));
			}
		}

		if ( tkey2List != null && tkey2List.size() > 0) {

			boolean doesPreviousObjHasChidren = false;
			int previousObjKey = Integer.parseInt( tkey2List.get(0) );

			// look the previous object up in the tree first, then among the project's tasks
			WorkPackage previousWorkPackage = null;
			// Any failure finding the node in the tree is ignored, and the project's tasks are
			// tried next.
			try {
				previousWorkPackage = (WorkPackage) treeRoot.getTreeNode(previousObjKey).getValue();
			} catch (Exception e) {
			}

			if (previousWorkPackage == null) {
				previousWorkPackage = project.getTaskByTaskObjKey(previousObjKey);
			}
			// Only these two base types can have children here. Any other type leaves the previous
			// object treated as childless.
			switch (ObjIFImpl.getObjBaseType(previousWorkPackage)) {
				case 2: {
					TopicBase tp = (TopicBase) previousWorkPackage;
					if (tp != null) {
						doesPreviousObjHasChidren = tp.hasTopic() || tp.hasTask();
					}
					break;
				}
				case 3: {
					TaskBase tkb = (TaskBase) previousWorkPackage;
					if (tkb != null) {
						doesPreviousObjHasChidren = tkb.hasTask();
					}
					break;
				}
			}

			// When focus leaves the previous object without moving to a sibling, that object stays
			// expanded if it has children, so the user does not lose their place.
			if ((wp1 == null || previousWorkPackage!=null&&wp1.getWorkPackageParentKey()!=previousWorkPackage.getWorkPackageParentKey())&&doesPreviousObjHasChidren){
				tkey1List.add(String.valueOf(previousObjKey));
			}
		}

		// Focus moves only on an explicit "tkey" request, and not when the same node was just
		// toggled off above.
		if ( fs.containsKey("tkey") && isDetailTopicExpand && wp1 != null )  {
			tkey2List.clear();
			tkey2List.add( String.valueOf(wp1.getWorkPackageKey()) );
		}

		// A node must not be both expanded and focused. Focus wins.
		if (wp1 != null && tkey1List.contains(String.valueOf(wp1.getWorkPackageKey())) && tkey2List.contains(String.valueOf(wp1.getWorkPackageKey())) ) {
			tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
		}

		if ( fs.containsKey("hasSubOnFocus") && wp1 != null ) {
			tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
		}

		// Expands every ancestor of the document-holding topic. Keys already in either list are
		// skipped so no key is added twice.
		if ( pp.getDocHoldingTopic() != null && fs.containsKey("directExpand") ) {
			List<TreeNode> parentKeyList = treeRoot.getTreeNodeChain (pp.getDocHoldingTopic().getTopicObjKey());
			for (TreeNode parentTreeNode : parentKeyList ){
				int parentKey = parentTreeNode.getNodeKey();
				if ( !tkey1List.contains(String.valueOf(parentKey)) && !tkey2List.contains(String.valueOf(parentKey)) ) {
					tkey1List.add(String.valueOf(parentKey));
				}
			}
		}

		cont.put("tkey1List", tkey1List);
		cont.put("tkey2List", tkey2List);
		cont.put("objSeqNoMap", project.getWbsCodeMap());
		cont.put("udaSetUnderDocManagement", nUserPressedDocCategory);
		boolean isDocBase = isDocBase( cont );
		// Document-holding nodes appear in the tree for the holder view and for the document-base
		// view.
		boolean isIncludeDocHolding = isDocHolder || isDocBase;
		List treeList = projectIF.getTreeNodeList( company, pp, tkey1List, tkey2List, isPureDetailNoExpand, isAllTopicsShow, "", user, isIncludeDocHolding);
		cacheHierarchyTreeInfo(cont,project,String.valueOf(level), String.valueOf(objKey),tkey1List,tkey2List,treeList, String.valueOf(nUserPressedDocCategory));
	}

	/**
	 * Stores the computed tree state for the next request, then forwards to the cached hierarchy
	 * page. A failed forward is only printed and does not reach the caller.
	 */
	private void cacheHierarchyTreeInfo( WebContext cont, Project ViewProject, String level, String objKey, List tkey1List,List tkey2List,List treeList, String nUserPressedDocCategory ) {
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont,domainID,"ViewProject",ViewProject);
		session.setAttribute(cont,domainID,"level",level);
		session.setAttribute(cont,domainID,"SelectedObjKey",objKey);
		session.setAttribute(cont,domainID,"tkey1List",tkey1List);
		session.setAttribute(cont,domainID,"tkey2List",tkey2List);
		session.setAttribute(cont,domainID,"treeList",treeList);
		session.setAttribute(cont,domainID,"udaSetUnderDocManagement", nUserPressedDocCategory);

		try {
			rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
 * The Web Interface for Project Document.
 *
 */

    private void addDoc(WebContext cont)
            throws ServerException, SkipTemplateException {
        boolean isDocBase = isDocBase(cont);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting(cont.getRequest());
        ProjectPath pp = null;
        boolean isTwoTier = fs.getBool("is_two_tier");
        if (isTwoTier) {
            int objKey = fs.getInt("objKey", -1);
            // A missing objKey defaults to -1 and is rejected here; zero is accepted.
            if (0 > objKey)
                throw new InvalidParameterServerException("miss objKey.");
            pp = new ProjectPath(company, user, objKey, isDocBase);
        } else
            pp = ProjectPath.getCachedProjectPath(cont, session, true,
                    isDocBase);
        Project project = pp.getProject();

        // This runs before the cancel check, so the parameters are processed on every call,
        // including cancels.
        processMultiUDAParameters(cont, pp, company, fs);
        if (isCancel(cont)) {
            String menuTag = getDocManagementMenu(cont);
            String forwardPage = menuTag;
            // Element 0 of the returned array is the uda set; a nonzero set sends the cancel back
            // to the task view instead of the doc menu.
            int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
            int nUdaSet = aryMultiUDAParameters[0];
            if (nUdaSet != 0) {
                forwardPage = "p_view_task";
            }
            rm.forwardRequest(cont, forwardPage);
            return;
        }

        // A user without work rights may still add docs only to a doc-holder project, and only if
        // the company grants doc center access to their class level.
        if (!pp.canWork()) {
            if (!pp.getProject().getProjBase().isDocHolder()
                    || !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
                throw new AccessViolationServerException("user " + user.getUserKey()
                        + " cannot work on project " + pp.getProjObjKey());
        }

        cont.put("user", user);
        cont.put("pp", pp);
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        String isDocHolder = fs.getValue("isDocHolder");
        if (StringUtils.isBlank(isDocHolder)) {
            isDocHolder = (String) session.getAttribute(cont, domainID,
                    "isDocHolder");
            if (isDocHolder == null) {
                isDocHolder = "";
            }
        }
        // A blank form value falls back to the session, so an earlier "Y" stays in force until a
        // request sends some other non-blank value, which stores "N".
        if (isDocHolder.equals("Y")) {
            cont.put("isDocHolder", "Y");
            fs.put("isDocHolder", "Y");
            session.setAttribute(cont, domainID, "isDocHolder", "Y");
        } else {
            session.setAttribute(cont, domainID, "isDocHolder", "N");
        }
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);
        // The session key is the project object key followed by "doc_category"; key 42 gives
        // "42doc_category".
        cont.put("DocCategory", session.getAttribute(cont,company.getDomainId(), 
        		pp.getProjObjKey()+"doc_category"));
        // With no doc_type, only the menu for choosing a type is shown. The uda_set and objKey
        // values below are still set.
        if (!fs.containsKey("doc_type")) {
            // display add doc menu
            TMWMUtil.setFormSetting(cont, fs);
            String menuTag = getDocManagementMenu(cont);
            TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_doc");
        } else {
            int docType = fs.getInt("doc_type", -1);
            // types 7 and 99 are accepted besides the regular types 0..6
            if (0 > docType
                    || (docType != 99
                            && docType != 7)
                            && docType > 6) {
                throw new InvalidParameterServerException("invalid doc type "
                        + docType);
            }
            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            cont.put("treeRoot", kr);
            List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
            cont.put("knowledgeKeyList", knowledgeKeyList);
            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(
                        company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(
                        allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs", allDocVersionDefs);
            }

            List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<DocSecurityPolicy>();
            boolean isShowDocSecurityPolicy = false;
            // Security policies are loaded only for types 2, 3 and 7. Other types pass an empty
            // list, and the section is shown only when the company has the module and at least one
            // policy.
            if(docType == 3 || docType == 2 || docType == 7) {
            	docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
            	if(company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0) {
                	isShowDocSecurityPolicy = true;
                }
            } 
            cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList", docSecurityPolicyList);
            
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
        	cont.put("docConfidentialityList", docConfidentialityList);
             
            docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

            // Type 7 skips the process URL and the state flow setup.
            if (docType != 7) {
                String processUrl = "pd_add_doc" + "?isDocHolder="
                        + fs.getValue("isDocHolder")
                        + "&is_required_flag="
                        + fs.getValue("is_required_flag");
                // A type 5 codoc URL carries no doc_type.
                if (docType != 5) {
                    // Add doc_type param
                    processUrl += "&doc_type=" + fs.getValue("doc_type");
                }
                // param(uploadType=singleFile) of single file uploading
                if (fs.containsKey("uploadType")) {
                    processUrl += "&uploadType=" + fs.getValue("uploadType");
                    // A flag that is already present is kept as is.
                    if (!cont.containsKey("doUploadSingleFile")) {
                        cont.put("doUploadSingleFile", "Y");
                    }
                }
                if (docType == 2) {
                    processUrl += "&file=test";
                }
                dealWithProcessStateFlowOfOneDoc(cont, processUrl, null);
            }
            // A doc_is_new file add sets the upload flag, so it reaches addFile instead of the
            // single-file forward below.
            if (fs.containsKey("doc_is_new")) {
                cont.put("is_new", fs.getBool("doc_is_new"));
                cont.put("docType", docType);
                if (docType == 2) {
                    cont.put("doUploadSingleFile", "Y");
                }
            }
            if (docType != 7) {
                // A file add without an upload flag is forwarded to the single-file page and
                // returns early, so the uda_set and objKey values at the end are not set.
                if (docType == 2
                        && !cont.containsKey("doUploadSingleFile")) {
                    rm.forwardRequest(cont, "pd_upd_single_file");
                    return;
                }
            }
            switch (docType) {
                case 0:
                    addNotes(cont, fs, pp);
                    break;
                case 1:
                    addHref(cont, fs, pp);
                    break;
                case 2:
                // Type 99 is added the same way as a plain file.
                case 99:
                    addFile(cont, fs, pp);
                    break;
                case 3:
                    addFolder(cont, fs, pp);
                    break;
                case 4:
                    addMsg(cont, fs, pp);
                    break;
                // Types 5 and 6 share one add path.
                case 5:
                    addCodoc(cont, fs, pp);
                    break;
                case 6:
                    addCodoc(cont, fs, pp);
                    break;
                case 7:
                    // With a UDA234 task, type 7 adds one file; without it, it adds the multiple
                    // required files.
                    if (pp.getUDA234Task() != null)
                        addFile(cont, fs, pp);
                    else
                        addMultipleRequiredFile(cont, fs, pp);
                    break;
                default:
                    throw new InvalidParameterServerException("invalid doc type " + docType);
            }
        }

        int uda_set = fs.getInt("uda_set", 0);
        // The objKey defaults to the project path's object key. A non-numeric form value makes
        // Integer.parseInt below throw NumberFormatException.
        String objKey = fs.getValue("objKey", Integer.toString(pp.getObjKey()));

        cont.put("uda_set", uda_set);
        cont.put("objKey", objKey);
        List listPathTextForUDA234 = taskIF.get234PathOf234TaskOrParentKeyOfDoc(company,
                Integer.parseInt(objKey));
        if (listPathTextForUDA234 != null)
            cont.put("PathTextForUDA234", listPathTextForUDA234);
    }

    /**
     * Tool method for checking docBase.
     *
     * @param cont Webcontext.
     * @return isDocBase docBase switch.
     */
    private boolean isDocBase(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        String docBase = (String) session.getAttribute(cont, domain.getDomainID(), "docBase");
        boolean isDocBase = false;
        // Only the exact value "Y" enables doc-base mode; otherwise nothing is put into the
        // context.
        if (docBase != null && docBase.equals("Y")) {
            isDocBase = true;
            cont.put("isDocBase", "Y");
            cont.put("docBase", "Y");
        }
        return isDocBase;
    }

    /**
     * Returns the doc management menu tag when it differs from the default
     * project doc management menu, otherwise an empty string.
     *
     * @param cont Webcontext.
     * @return String menuTag Menu tag.
     */
    private String getMenuTagForUdaSet(WebContext cont) {
        String menuTag = "";
        if (!getDocManagementMenu(cont).equals("pd_management")) {
            menuTag = getDocManagementMenu(cont);
        }
        return menuTag;
    }

    /**
     * Method for computing redirection menu tag.
     *
     * @param cont Webcontext.
     * @return redirCmd Redirection menu tag.
     */
    private String getRedirectMenuTag(WebContext cont) {
        boolean isDocBase = this.isDocBase(cont);
        String redirCmd = "pd_management";
        if (isDocBase)
            redirCmd = "doc_base";

        // A non-default menu tag wins over both "pd_management" and "doc_base".
        String menuTag = this.getMenuTagForUdaSet(cont);
        if (menuTag.length() > 0)
            redirCmd = menuTag;
        return redirCmd;
    }

    private void viewDoc(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Doc doc = this.computeDoc(company, fs);
        // in case indicated doc is a subdoc, ensure we display the topdoc.
        for (Doc parent = doc; doc.isSubdoc(); doc = (Doc) parent) {
            parent = docIF.getDoc(company, doc.getParentObjKey());
            if (parent == null) {
                throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
            }
        }
        ProjectPath pp;
        // A path that cannot be built is shown as an access warning instead of an error.
        try {
            pp = new ProjectPath(company, user, doc);
        } catch (ServerException se) {
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        boolean isKendoPage = pp.getProject().getProjBase().isNonSPTwoTier();
        boolean isDocBase = false;
        // On a doc-holder project, the class-level gate must pass. Passing switches the view to
        // the kendo page in doc-base mode.
        if (pp.getProject().getProjBase().isDocHolder()) {
            if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
                TMWMUtil.setWarning(cont, "msg.topic_access_violation");
                TMWMUtil.setDisplay(cont, null, null, "warning");
                return;
            } else {
                isKendoPage = true;
                isDocBase = true;
            }
        }
        // The path and menu are cached, so later requests that read the cached path, such as
        // addNotes, work on this doc's project.
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        cacheDocManagementMenu(cont, !isDocBase);
        cont.put("pp", pp);
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("treeRoot", kr);

        String access_list_string = docIF.makeDocAccessListString(pp.getProject(), user, doc);
        cont.put("access_list_string", access_list_string);
        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());
        // An access list of "*" after trimming means the doc is open to everyone.
        if (doc.getAccessList().trim().equals("*")) {
            cont.put("access_list_all", "Y");
        } else {
            cont.put("access_list_all", "N");
        }
        // check if it's belong to a folder and the folder have an access
        // control, if so do permission check using the permission of the
        // folder.
        boolean bFolderPermission = true;
        // Managers skip this. Otherwise, when the doc sits in a folder, the folder's access list
        // decides; if not, the doc-base aware check decides.
        Doc folder = docIF.getFolder(company, doc);
        if (folder != null && !pp.canManage())
            bFolderPermission = folder.inAccessList(user);
        else if (!pp.canManage())
            bFolderPermission = docIF.isInAccessList(doc, user, isDocBase);
        // get the parent object; a parent task supplies the uda set
        Object _parent = objIF.getObject(company, doc.getParentObjKey());
        int objKey = doc.getParentObjKey();
        int uda_set = 0;
        // Object type 3 is a task, whose uda set is used; any other parent leaves uda_set at 0.
        if (ObjIFImpl.getObjType(_parent) == 3) {
            TaskBase _parentTask = ((Task) _parent).getTaskBase();
            uda_set = _parentTask.getUdaSet();
        }
        cont.put("uda_set", Integer.toString(uda_set));
        cont.put("objKey", Integer.toString(objKey));

        // A non-manager needs the doc's own access list and also the folder or doc-base check
        // above; a manager needs neither.
        if ((pp.canManage() || doc.inAccessList(user)) && bFolderPermission) {
            multiUDAProcess(cont, doc);

            // File docs get no flow parameters here.
            if (doc.getDocType() != 2) {
                // retrieve and prepare process status information
                List<Doc> docList = new LinkedList<Doc>();
                docList.add(doc);
                docIF.genDocFlowParam(cont, company, pp, user, docList);
            }

            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(
                        company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(
                        allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs", allDocVersionDefs);
            }

            List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);

            List<Doc> docs = new ArrayList<Doc>();
            docs.add(doc);
            Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(),
                    user.getResourceBundle(), docs, pp.isProjDocHolder());
            cont.put("docLocation", docLocationMap);

            cont.put("selectIndex", fs.getInt("tab", 0));

            // Process records are gathered for every version in the doc's version list, not only
            // the requested doc.
            List<Doc> docVersionList = docIF.getProjDocListByNewestDoc(company.getCompanyKey(), doc.getDocObjKey(), doc.getProjObjKey());
            Set<Integer> docObjKeys = new HashSet<Integer>();
            docObjKeys.addAll(docVersionList.stream().map(Doc::getDocObjKey).collect(Collectors.toSet()));
            cont.put("docProcessIssueList", marsIF.getProjDocProcessRecordList(company.getCompanyKey(), docObjKeys, doc.getProjObjKey()));

            // on a kendo page, expanding directly or viewing from elsewhere goes to folder management
            boolean directExpand = fs.getBool("directExpand");
            boolean isOtherViewDoc = fs.getBool("isOtherView");
            // The forward returns before the state flow load and the per-type view.
            if (isKendoPage && (directExpand || isOtherViewDoc)) {
                cont.put("directExpand", "true");
                cont.put("dkey", fs.getInt("dkey", -1));
                TMWMUtil.setFormSetting(cont, fs);
                rm.forwardRequest(cont, "pd_folder_management");
                return;
            }

            // load the flow state only when the doc has a state instance
            if (doc.getStateInstanceKey() != 0) {
                StateInstance stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(),
                        doc.getStateInstanceKey());
                cont.put("isFinishedOrRejectedState", stateInstance.isFinishedOrRejectedState());
            }

            TMWMUtil.setFormSetting(cont, fs);
            switch (doc.getDocType()) {
                case 0:
                    viewNotes(cont, doc, isKendoPage);
                    break;
                case 1:
                    viewHref(cont, doc, isKendoPage);
                    break;
                case 2:
                    viewFile(cont, doc, isKendoPage);
                    break;
                case 3:
                    viewFolder(cont, doc, isKendoPage);
                    break;
                case 4:
                    viewMsg(cont, doc, isKendoPage);
                    break;
                case 5:
                    // Only type 5 loads its sub codocs; type 6 is viewed without them.
                    boolean isDocFlowEnabled = pp.getProject().getProjBase().isDocFlowEnabled();
                    List<Doc> subCodocs = docIF.loadSubCodocs(company, doc,
                            user, isDocFlowEnabled, pp.canManage(), pp.canWork(),
                            pp.isCrossProjDocHolder());
                    viewCodoc(cont, doc, subCodocs, isKendoPage);
                    break;
                case 6:
                    viewCodoc(cont, doc, isKendoPage);
                    break;
                default:
                    throw new InvalidParameterServerException("invalid doc type "
                            + doc.getDocType());
            }

        } else {
            // The doc is still put into the context so the warning page can show it.
            cont.put("Doc", doc);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            displayDoc(cont, "warning");
        }
    }

    private void viewDocLog(WebContext cont)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());

        Doc doc = this.computeDoc(company, fs);
        // The path is built from the requested doc, possibly a subdoc, before it is replaced by
        // its top doc. Unlike viewDoc, a failure here propagates.
        ProjectPath pp = new ProjectPath(company, user, doc);
        cont.put("ProjectPath", pp);
        // in case indicated doc is a subdoc, we need topdoc
        Doc parent;
        for (parent = doc; doc.isSubdoc(); doc = parent) {
            parent = docIF.getDoc(company, doc.getParentObjKey());
            if (parent == null) {
                throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
            }
        }

        // For a file, the history shows the parent's log entries first, then each subdoc's entries
        // in list order.
        if (doc.getDocType() == 2) {
        	//loading history doc detail
            List<Doc> subdocsTemp = docIF.getDocsByParentKey(company, doc.getDocObjKey());
            List<Doc> subdocs = new LinkedList<Doc>();
            List<ModLog> allModLog = new LinkedList<ModLog>();
            for (Iterator<Doc> itDoc = subdocsTemp.iterator(); itDoc.hasNext(); ) {
            	Doc docTemp = (Doc) itDoc.next();
          
                // Entries that are not subdocs are left out of both the list and the merged log.
                if (docTemp.isSubdoc())	{
	                subdocs.add(docTemp);
	                
	                // append all subdoc ModLogs to allModLog
	                List<ModLog> subdocsModLog = docTemp.getModLog();
	                if( (subdocsModLog != null) && (subdocsModLog.isEmpty() == false)  )
	                {
	                	allModLog.addAll(subdocsModLog);
	                }
                }
            }
            
            // put the parent doc ModLog in front of allModLog
            List<ModLog> parentdocModLog = doc.getModLog();
            if( parentdocModLog != null )
            {
            	allModLog.addAll(0, parentdocModLog);
            }
            // Update ModLog in doc use all ModLog(parent + child)
            doc.setModLog(allModLog);
            
            // Set all subdocs
            cont.put("SubdocList", subdocs);
        }
        cont.put("Doc", doc);
        cont.put("ajaxPage", true);
        cont.put("pdfDownloadable", pdfWaterMarkIF.isDocPDFDownloadable(doc));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "pd_management_k_log");
    }

    private void addNotes(WebContext cont)
            throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        // Unlike addDoc, there is no doc-holder exception here: work rights are required.
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot work on project " + pp.getProjObjKey());
        }
        addNotes(cont, fs, pp);
    }

    private void addNotes(WebContext cont, FormSetting<FormBean> fs, ProjectPath pp)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        List<Doc> folders = getCurrentFolders(cont, pp);

        cont.put("Folders", folders);
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);

        // A new note starts with an empty area access list.
        String names = "";
        cont.put("area_access_list", names);

        TMWMUtil.setFormSetting(cont, fs);

        // Two-tier projects and popups render the kendo detail page instead of the add-notes menu
        // page.
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
            displayTwoTierDoc(cont, "pd_management_k_detail");
        } else {
            String menuTag = getDocManagementMenu(cont);
            TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_notes");
        }
    }

    private void doAddNotes(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest(), false);

        boolean isDocBase=isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        if(isTwoTier){
            int objKey = fs.getInt("objKey", -1);
            if (objKey<0) {
                throw new InvalidParameterServerException("miss objKey.");
            }
            pp = new ProjectPath(company, user, objKey, isDocBase);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }

        Project project = pp.getProject();
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey()+"doc_category"));

        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }
    
        if (!pp.canWork() &&
        		 !(pp.getProject().getProjBase().isDocHolder() &&
        		   company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))) {
            throw new AccessViolationServerException("user "+user.getUserKey()+" cannot work on project "+pp.getProjObjKey());
        }

        //Process Multi UDA parameters
        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        int nObjKey = aryMultiUDAParameters[1];

        try {
            int docObjKey = docIF.createProjNotes(user, company, pp.getProjObjKey(), nObjKey, fs, pp);

            String notify = fs.getValue("notification_flag", "N");

            if (notify.equals("Y")) {
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    Doc doc = docIF.getDoc(company, docObjKey);
                    _cat.info("ProjectDocWIF: 1942");

                    _notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
                } catch (Exception e) {
                    _cat.warn("fail to send email notification for new notes");
                }
            }

            cont.put("done_msg", "msg.done.add_doc_notes");
            fs.put("doc_type", Integer.toString(0));

            TMWMUtil.setFormSetting(cont, fs);

            if(project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup") || isDocBase) {
            	//For two tiers page, pass back json to finish the modal popup display
            	cont.put("isNew", "Y");
            	TMWMUtil.setResponseDataToJSONType(cont, null);
            }
            else {
            	String menuTag = getDocManagementMenu(cont);
            	TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "doc_type", Integer.toString(0));
            	TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_notes");

            	TMWMUtil.setDisplay(cont, null, redirCmd, null);
            	TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
        } catch (ValidationException e) {

            if(project.getProjBase().isNonSPTwoTier() || isDocBase) {
            	//For two tiers page, pass back json to finish the modal popup display
            	TMWMUtil.setResponseDataToJSONType(cont, e);

            } else {
            	TMWMUtil.setValidationMessages(cont, e.getMessages());

            List folders = getCurrentFolders(cont, pp);
            cont.put("Folders", folders);

            dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

            docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            cont.put("treeRoot", kr);
     		List knowledgeKeyList=getKnowledgeKeyList(cont,company,pp);
     		cont.put("knowledgeKeyList",knowledgeKeyList);

            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs", allDocVersionDefs);
            }

        	TMWMUtil.setFormSetting(cont, fs);
        	TMWMUtil.setDisplay(cont, null, redirCmd, "pd_add_notes");
            }
        }
    }

	public void prepareAccessListContext(WebContext cont, Doc doc) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		
		String names = parseDocCenterDocAccessListName(company, doc.getAccessList(), doc.getUserGroupAccessList(), doc.getOrgAccessList());
		cont.put("area_access_list", names);
		
		String accessList = parseDocCenterDocAccessList(company, doc.getAccessList(), doc.getUserGroupAccessList());
		cont.put("access_list", accessList);
		cont.put("user_access_list", doc.getAccessList());
		cont.put("org_access_list", doc.getOrgAccessList());
		cont.put("user_group_access_list", doc.getUserGroupAccessList());		
		cont.put("sub_team_access_list", doc.getSubTeamAccessList());
	}

    private void updateNotes(WebContext cont) throws ServerException, SkipTemplateException {
    	boolean isDocBase=isDocBase(cont);
        String redirCmd=getRedirectMenuTag(cont);

        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Doc doc = computeDoc(company, fs, 0);

        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();
        ValidationException ve = new ValidationException();

        if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(),
        		company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
            String msg = String.format("User %d cannot manage project %d", user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        ProjectPath.cacheProjectPath(cont, session, pp,isDocBase);

        List<Doc> folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
        cont.put("Folders", folders);

        multiUDAProcess(cont,doc);
        String processUrl = "pd_upd_notes";
        dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc);
        TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
        cont.put("preVersionProcessState", preVersionProcessState);
        doc.toFormSetting(fs);
        cont.put("Doc", doc);
        cont.put("uda_set", fs.getValue("uda_set"));
        cont.put("objKey", fs.getValue("objKey"));

        List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
        cont.put("docConfidentialityList", docConfidentialityList);

        docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));

        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("treeRoot", kr);
 		List knowledgeKeyList=getKnowledgeKeyList(cont,company, pp);
 		cont.put("knowledgeKeyList",knowledgeKeyList);
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
            docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());
            List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
            List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
            Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
            cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
            cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
            cont.put("defaultVersionDefs", allDocVersionDefs);
        }

 		if(!checkProcessAvailable(cont)) return;

        if (ve.hasMessage()){
        	TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }

        if(fs.containsKey("doc_is_update")){
        	cont.put("pp",  pp);
            cont.put("is_update", fs.getBool("doc_is_update"));
            cont.put("doc_type", Strings.valueOf(0));
			putDIParameterForTwoTierDoc(cont, company, doc);
        }

		prepareAccessListContext(cont, doc);

        TMWMUtil.setFormSetting(cont, fs);

        if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
        	displayTwoTierDoc(cont, "pd_management_k_detail");
        }else{
        	displayDoc(cont, "pd_upd_notes");
        }
    }

    private void doUpdateNotes(WebContext cont) throws ServerException, SkipTemplateException {
    	boolean isDocBase=isDocBase(cont);
        String redirCmd=getRedirectMenuTag(cont);

        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest(), false);
        Doc doc = computeDoc(company, fs, 0);

        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();

        if (fs.getValue("updateContent").equals("process")) {
            updateProcessOfDoc(cont, company, pp, fs, user, doc, 0);
        } else {
            if (isDocBase || pp.canManage() || user.getUserName().equals(doc.getCreatedByName())) {
                ProjectPath.cacheProjectPath(cont, session, pp,isDocBase);

                try {
                    docIF.updateProjNotes(pp, user, company, doc, fs);

                	String notify = fs.getValue("notification_flag", "N");
                	Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
                    if (notify.equals("Y")) {
                        try {
                            String emailTo = fs.getValue("mail_to", "");
                            String extraEmailTo = fs.getValue("extra_email_list", "");
                            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                            String emailSubject = fs.getValue("subject", "");
                            String emailContents = fs.getValue("email_contents", "");
                            _cat.info("ProjectDocWIF: 2168");

                            _notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
                        } catch (Exception e) {
                            _cat.warn("fail to send email notification for notes update");
                        }
                    }

                    String menuTag = getDocManagementMenu(cont);
                    String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
                    if(forwardPage.trim().length()==0) forwardPage=menuTag;

                    if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")){
                    	cont.put("isUpdate", "Y");
                    }

                    doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, newDoc, false);
                    TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_notes");
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
                    TMWMUtil.setDisplay(cont, null, redirCmd, null);

                } catch (ValidationException ve) {
                	doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);
                	TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    cont.put("Doc", doc);

                    List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
                    cont.put("Folders", folders);
                    dealWithProcessStateFlowOfOneDoc(cont,fs.getValue("process_url"), doc);

                    docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

                    KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                    cont.put("treeRoot", kr);
              		List knowledgeKeyList=getKnowledgeKeyList(cont,company,pp);
              		cont.put("knowledgeKeyList",knowledgeKeyList);

                    if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                        docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());
                        List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                        List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                        Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                        cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                        cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                        cont.put("defaultVersionDefs", allDocVersionDefs);
                    }

                    TMWMUtil.setFormSetting(cont, fs);
                    TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_notes");
                }
            } else {
                throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
            }
        }
    }

    private void viewNotes(WebContext cont, Doc doc, boolean isTwoTier) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);

    	DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(null,company.getCompanyKey(), doc.getConfidentialityKey());
		cont.put("DocConf", docConf);
		cont.put("Doc", doc);

        if(isTwoTier){
        	putDIParameterForTwoTierDoc(cont, company, doc);
        	displayTwoTierDoc(cont, "pd_management_k_detail");
        }else{
             displayDoc(cont, "pd_view_doc");
        }
    }

    private void updateProcessOfDoc(WebContext cont, Company company, ProjectPath pp, FormSetting fs, User user, Doc doc, int docType) throws ServerException, SkipTemplateException {
    	boolean isDocBase=isDocBase(cont);
        String redirCmd=getRedirectMenuTag(cont);
        try {
            docIF.updateDocProcess(company, fs, user, pp.getProject(), doc);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            // Re-show the edit page matching the document type
            switch(docType) {
                case 0:
                    updateNotes(cont);
                    break;
                case 1:
                    updateHref(cont);
                    break;
                case 2:
                    updateFile(cont);
                    break;
                case 5:
                	updateCodoc(cont);
                	break;
            }
            return;
        }

        String forwardPage = String.format("%s?dkey=%d", "pd_view_doc", doc.getDocObjKey());
        TMWMUtil.setDoneMessage(cont, "msg.done.execute_change_doc_state");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
        TMWMUtil.setDisplay(cont, null, redirCmd, null);
        if (doc.isUnfinished()) {
            cont.put("defineRequiredFile", true);
        }
        
        String notify = fs.getValue("notification_flag", "N");
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
                String emailSubject = fs.getValue("subject", "");
                String emailContents = fs.getValue("email_contents", "");
				Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
				_cat.info("ProjectDocWIF: 2316");

				_notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo, 4, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for file update");
            }
        }

        ProjectPath.cacheProjectPath(cont, session, pp,isDocBase);
    }

    private void displayDoc(WebContext cont, String subPage) throws ServerException {
    	FormSetting fs = new FormSetting(cont.getRequest());
    	Company company = TMWMUtil.getCompany(cont);

        String showMenu = getDocManagementMenu(cont);
        if ( fs.containsKey("docBase") || fs.containsKey("isDocBase")) {
            showMenu = "doc_base";
        }
        else if ( fs.containsKey("isDrawingList")) {
        	showMenu = "pd_management";
        }

		int udaSet = 0;
	    int viewPrivilge = 3;
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, udaSet, viewPrivilge);
        cont.put("sda_order", sdaDefs);
        
        TMWMUtil.setDisplay(cont, null, showMenu, subPage);
    }

    private void displayTwoTierDoc(WebContext cont, String subPage) throws ServerException {
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, subPage);
    }

    private void quickViewNotes(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Doc doc = computeDoc(company, fs, 0);

        boolean isDocHolder = projectIF.isProjADocHolder(company.getCompanyKey() , doc.getProjObjKey());

        if(isDocHolder && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        TMWMUtil.setMainPage(cont, "main-simple");
        cont.put("Doc", doc);
        TMWMUtil.setDisplay(cont, "main-simple", "pd_qv_notes", "pd_qv_notes");
    }

    private void addCodoc(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        boolean isDocBase=isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

        if (!pp.canWork()){
            throw new AccessViolationServerException("user "+user.getUserKey()+" cannot work on project "+pp.getProjObjKey());
        }
        addCodoc(cont, fs, pp);
    }

    /**
 * Controller for adding and updating codocs (doc type 5) and their sub codocs (doc type 6).
 */

    /**
     * Prepares the add codoc form with the current folders, the SDA order and the submitted form
     * values.
     */
    private void addCodoc(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);

        List folders = getCurrentFolders(cont, pp);
        cont.put("Folders", folders);
        List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);
        TMWMUtil.setFormSetting(cont, fs);
        // Non-SP two-tier projects and popups use the detail template. Everything else uses the
        // menu page for adding a codoc.
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
            displayTwoTierDoc(cont, "pd_management_k_detail");
        else {
            String menuTag = getDocManagementMenu(cont);
            TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_codoc");
        }
    }

    /**
     * Creates a codoc from the submitted form. It optionally emails a notification, then shows
     * either a JSON reply or a done page. On validation failure it shows the add form again.
     */
    private void doAddCodoc(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);

        String sumPage = "pd_management";
        // The page falls back to pd_management when the doc management menu is null or empty.
        // Cancelling goes back to that page.
        if(getDocManagementMenu(cont) != null && !getDocManagementMenu(cont).equals(""))
            sumPage = getDocManagementMenu(cont);

        if (isCancel(cont))
        {
            rm.forwardRequest(cont, sumPage);
            return;
        }

        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp;
        // In two-tier mode the project comes from objKey in the form. A missing key defaults to -1
        // and is rejected. Otherwise the session-cached project path is used.
        if(isTwoTier) {
            int objKey = fs.getInt("objKey", -1);
            if(objKey < 0) {
                throw new InvalidParameterServerException("miss objKey.");
            }
            pp = new ProjectPath(company, user, objKey, isDocBase);
        } else
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        Project project = pp.getProject();
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey() + "doc_category"));
        // A user who cannot work on the project is let through only if the project is a doc holder
        // and the company grants doc center access to the user's class level.
        if (!pp.canWork() && (!pp.getProject().getProjBase().isDocHolder() || !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
        {

            throw new AccessViolationServerException("user " + user.getUserKey() +
                    " cannot work on project " + pp.getProjObjKey());
        }
        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        // Only element 1 of the result is used here, passed to createCodoc as its second key.
        int nObjKey = aryMultiUDAParameters[1];
        processMultiUDAParameters(cont, pp, company, fs);

        try
        {
            int docObjKey = docIF.createCodoc(user, company, pp.getProjObjKey(), nObjKey, fs, pp);

            // Notification is optional. If sending fails, the failure is logged and swallowed, so
            // the created codoc still stands and the done page is still shown.
            String notify = fs.getValue("notification_flag", "N");
            if (notify.equals("Y"))
            {
                Doc doc = docIF.getDoc(company, docObjKey);
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    _cat.info("ProjectDocWIF: 2493");
                    _notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject,
                            emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),String.valueOf(0));
                }
                catch (Exception e)
                { _cat.warn("fail to send email notification for notes update"); }
            }

            cont.put("done_msg", "msg.done.add_doc_codoc");
            // The form is reset to a codoc (type 5) with the required flag off, ready for the next
            // entry.
            fs.put("doc_type", Integer.toString(5));
            fs.put("is_required_flag", "N");
            TMWMUtil.setFormSetting(cont, fs);
            if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
                cont.put("isNew", "Y");
                TMWMUtil.setResponseDataToJSONType(cont, null);
            } else {
                String menuTag = getDocManagementMenu(cont);
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,null,null);
                TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_codoc");
                TMWMUtil.setDisplay(cont, null, redirCmd, null);
                TMWMUtil.setDisplay(cont, null, menuTag, null);
            }
        }
        catch (ValidationException e)
        {
            // On validation failure, non-SP two-tier projects get the errors as JSON. Every other
            // view has to rebuild the full add form model before showing the page again.
            if(project.getProjBase().isNonSPTwoTier())
            {
                TMWMUtil.setResponseDataToJSONType(cont, e);
            }
            else
            {
                TMWMUtil.setValidationMessages(cont, e.getMessages());

                List folders = getCurrentFolders(cont, pp);
                cont.put("Folders", folders);
                dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

                docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

                KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
                cont.put("treeRoot", kr);
                List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
                cont.put("knowledgeKeyList", knowledgeKeyList);

                if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                    List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                    List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                    Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                    cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                    cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                    cont.put("defaultVersionDefs",allDocVersionDefs);
                }
                boolean isShowDocSecurityPolicy = false;
                List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
                if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0)
                {
                    isShowDocSecurityPolicy  = true;
                }
                List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
                cont.put("sda_order", sdaDefs);
                cont.put("isShowDocSecurityPolicy",isShowDocSecurityPolicy);
                cont.put("docSecurityPolicyList",docSecurityPolicyList);
                List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
                cont.put("docConfidentialityList",docConfidentialityList);
                TMWMUtil.setFormSetting(cont, fs);
                displayDoc(cont, "pd_add_codoc");
            }
        }
    }

    /**
     * Loads a codoc or sub codoc into the update form after checking that the user may edit it.
     * The project path is cached for the later submit.
     */
    private void updateCodoc(WebContext cont)
            throws ServerException, SkipTemplateException {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        if (isCancel(cont)) {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Doc doc =  computeCodoc(company, fs, 5, 6);

        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();
        Doc folder = null;

        cont.put("uda_set",fs.getValue("uda_set"));
        cont.put("objKey",fs.getValue("objKey"));


        // a sub codoc keeps the key of its codoc in the app short data
        if (doc.getDocType() == 6) {
            // The folder is taken from the parent codoc rather than from the sub codoc. A
            // non-numeric value here throws NumberFormatException.
            int nCodocKey = Integer.parseInt(doc.getAppShortData());
            folder = docIF.getFolder(company, docIF.getDoc(company, nCodocKey));
        }
        else
            folder = docIF.getFolder(company, doc);

        // This edit check runs before the project path is cached for the session.
        if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
            String msg = String.format("User %d cannot manage project %d",
                    user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        List<Doc> folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
        cont.put("Folders", folders);
        multiUDAProcess(cont, doc);
        String processUrl = "pd_upd_codoc";
        dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc);
        doc.toFormSetting(fs);
        cont.put("Doc", doc);
        List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
        cont.put("docConfidentialityList",docConfidentialityList);
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
        cont.put("treeRoot", kr);


        if (pp.getProject().getProjBase().isDocVersionEnabled()) {
            // Version options are only set for codocs. Sub codocs (type 6) get the version
            // definitions without them.
            if(doc.getDocType() != 6)
                docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());

            List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
            List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
            Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
            cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
            cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
            cont.put("defaultVersionDefs",allDocVersionDefs);
        }
        docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));
        // When checkProcessAvailable returns false, the method stops here, and neither sda_order
        // nor a display template is set.
        if (!checkProcessAvailable(cont))
            return;
        List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
        cont.put("sda_order", sdaDefs);

        // The doc_is_update flag asks for the two-tier detail model: the project path, the update
        // flag and doc type "5".
        if(fs.containsKey("doc_is_update")) {
            cont.put("pp", pp);
            cont.put("is_update", fs.getBool("doc_is_update"));
            cont.put("doc_type", Strings.valueOf(Integer.valueOf(5)));
            putDIParameterForTwoTierDoc(cont, company, doc);
        }
        TMWMUtil.setFormSetting(cont, fs);
        if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
            displayTwoTierDoc(cont, "pd_management_k_detail");
        else
            displayDoc(cont, "pd_upd_codoc");
    }

    /**
     * Saves an update to a codoc or sub codoc. For a codoc it links any unlinked sub codocs, flags
     * blank ones when required, and rebuilds the access lists before saving.
     */
    private void doUpdateCodoc(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        if (isCancel(cont))
        {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isRequired = fs.getValue("is_required_flag").equals("Y") ? true:false;;
        Doc doc =  computeCodoc(company, fs, 5, 6);
        ProjectPath pp = new ProjectPath(company, user, doc);
        Project project = pp.getProject();

        // A process-only update is passed to updateProcessOfDoc, and nothing after this return
        // runs for it.
        if(fs.getValue("updateContent").equals("process")) {
            updateProcessOfDoc(cont, company, pp, fs, user, doc, 5);
            return;
        }
        // This check is skipped in doc base mode, for managers, for the creator and for sub
        // codocs. The canBeEditedBy check that follows still applies to every case.
        if (!isDocBase  && !pp.canManage() && !user.getUserName().equals(doc.getCreatedByName()) && doc.getDocType() != 6) {
            throw new com.fenmetia.framework.common.AccessViolationServerException("user " + user.getUserKey() +
                    " cannot manage project " + pp.getProjObjKey());
        }
        if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
            String msg = String.format("User %d cannot manage project %d",
                    user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        // The project path is cached only after both access checks have passed.
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        try
        {
            String appShortData = "";
            if ( doc.getDocType() ==  6)
            {
                docIF.updateSubCodoc(user, company, doc, fs);
            }
            else if (doc.getDocType() == 5)
            {
                // the app short data of a codoc lists the keys of its sub codocs
                String subCodocKey = doc.getAppShortData().trim();
                // The list is split on commas and each token trimmed, so "12, 15,20" gives keys
                // 12, 15 and 20. A blank list gives no tokens: subKeyHt stays empty and
                // newToBeFilled stays 0.
                StringTokenizer subKeySt = new StringTokenizer(subCodocKey, ",");
                HashMap subKeyHt = new HashMap();
                int newToBeFilled = 0;
                while (subKeySt.hasMoreTokens())
                {
                    String strKey = subKeySt.nextToken().trim();
                    // A non-numeric token throws NumberFormatException. That is not a
                    // ValidationException, so the catch below does not handle it.
                    int dKey = Integer.parseInt(strKey);
                    Doc subDoc = computeDoc(company, dKey);
                    String subCodocStr = subDoc.getDocSummary().trim();
                    boolean putSubDocToBeToBeFilled = false;
                    String subCodocSummary = "";


                    subCodocSummary = subCodocStr;
                    if(subDoc != null &&
                        (subDoc.getAppLongData() == null || subDoc.getAppLongData().trim().equals("")))
                    {
                        // Every sub codoc with blank app long data is counted, whether or not the
                        // required flag is set. The total is sent as to_be_filled further down.
                        newToBeFilled++;

                        // A sub codoc is flagged to be filled on its own only when the form marks
                        // the codoc as required.
                        if(isRequired)
                        {
                            putSubDocToBeToBeFilled = true;

                        }
                    }
                    // A sub codoc with empty app short data has no link back to its codoc. Writing
                    // this codoc's key there lets updateCodoc find the parent through that field.
                    // Because of the else-if, a sub codoc linked in this pass is not also flagged
                    // to be filled in the same pass.
                    if(subDoc != null && subDoc.getAppShortData().equals(""))
                    {
                        int docObjKey = doc.getDocObjKey();
                        FormSetting fs2 = new FormSetting();
                        fs2.put("doc_summary_codoc",subDoc.getDocSummary());
                        fs2.put("app_short_data", "" + docObjKey);
                        fs2.put("is_update_short", "");
                        docIF.updateSubCodoc(user, company, subDoc, fs2);
                    }
                    else if(putSubDocToBeToBeFilled)
                    {
                        FormSetting fs2 = new FormSetting();
                        fs2.put("doc_summary_codoc", subDoc.getDocSummary());
                        fs2.put("to_be_filled", "1");
                        docIF.updateSubCodoc(user, company, subDoc, fs2);

                    }
                    // The map is keyed by summary, so with two sub codocs of the same summary only
                    // the later key is kept. Sub codocs with an empty summary are left out.
                    if (!subCodocSummary.equals(""))
                        subKeyHt.put(subCodocSummary, String.valueOf(subDoc.getDocObjKey()));
                }

                Project proj = pp.getProject();
                // This runs on fs before the four access lists below are computed from the same
                // fs.
                topicIF.filterAccessList(fs, proj);
                String accessList = topicIF.computeAccessList(proj, fs);
                String userGroupAccessList = topicIF.computeUserGroupAccessList(proj, fs);
                String subteamAccessList = topicIF.computeSubteamAccessList(proj, fs);
                String orgAccessList = taskIF.computeOrgAccessList(proj, fs);
                appShortData = docIF.updateCodoc(subKeyHt,
                   user, company, doc.getRootObjKey(), doc.getParentObjKey(),
                   fs, pp, accessList, userGroupAccessList, subteamAccessList, orgAccessList);
                // This is set after docIF.updateCodoc and before updateProjCodoc, so only
                // updateProjCodoc gets the count. With three sub codocs of which one has blank
                // long data, it is "1".
                fs.put("to_be_filled", ""+newToBeFilled);
                docIF.updateProjCodoc(pp, user, company, appShortData, doc, fs, accessList, userGroupAccessList, subteamAccessList, orgAccessList);

            }
            String notify = fs.getValue("notification_flag", "N");
            // The doc is reloaded after the update so that the notification and the JSON reply use
            // the stored state.
            Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
            if (notify.equals("Y"))
            {
                try {
                    String emailTo = fs.getValue("mail_to", "");
                    String extraEmailTo = fs.getValue("extra_email_list", "");
                    String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
                    String emailSubject = fs.getValue("subject", "");
                    String emailContents = fs.getValue("email_contents", "");
                    _cat.info("ProjectDocWIF: 2821");
                    _notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject,
                            emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),String.valueOf(0));
                }
                catch (Exception e)
                {
                    _cat.warn("fail to send email notification for notes update");
                }
            }
            displayDoc(cont, null);


            String menuTag = getDocManagementMenu(cont);
            String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);

            // A blank forward page from the multi-UDA step falls back to the doc management menu.
            if (forwardPage.trim().length()==0)
                forwardPage = menuTag;

            if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
                cont.put("isUpdate", "Y");
            }
            doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, newDoc, false);

            TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_codoc");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage,null,null);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException ve)
        {
            // The validation errors are returned as JSON for two-tier views, and the update form
            // model is also rebuilt below for the page view.
            doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put("Doc", doc);
            List<Doc> folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
            cont.put("Folders", folders);

            // deal with process state/flow
            dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), doc);

            docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));
            KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
            cont.put("treeRoot", kr);
            List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
            cont.put("knowledgeKeyList", knowledgeKeyList);

            if (pp.getProject().getProjBase().isDocVersionEnabled()) {
                if(doc.getDocType() != 6)
                    docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());

                List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
                List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
                Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
                cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
                cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
                cont.put("defaultVersionDefs",allDocVersionDefs);
            }
            boolean isShowDocSecurityPolicy = false;
            List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
            if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0)
            {
                isShowDocSecurityPolicy  = true;
            }
            List<com.fenmetia.tm.data.SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);
            cont.put("isShowDocSecurityPolicy",isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList",docSecurityPolicyList);
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
            cont.put("docConfidentialityList",docConfidentialityList);
            TMWMUtil.setFormSetting(cont, fs);
            displayDoc(cont, "pd_upd_codoc");
        }
    }

    /**
 * Spring controller for project document pages (code documents, hyperlink documents and folders).
 * Each handler fills the WebMacro context and picks the template, or a JSON response for two-tier
 * and popup views.
 */

  ////////// Service Methods //////////
  private void viewCodoc( WebContext cont, Doc doc, boolean isTwoTier ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById( null, company.getCompanyKey(), doc.getConfidentialityKey() );
    cont.put( "DocConf", docConf );
    cont.put( "Doc", doc );
    cont.put( "LongData", doc.getAppLongData() );
    if ( isTwoTier )
    {
      putDIParameterForTwoTierDoc( cont, company, doc );
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    }
    else
      displayDoc( cont, "pd_view_doc" );
  }

  /**
   * Same as the other overload, but also exposes the sub-documents as SubDocs.
   */
  private void viewCodoc( WebContext cont, Doc doc, List subDocs, boolean isTwoTier ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById( null, company.getCompanyKey(), doc.getConfidentialityKey() );
    cont.put( "DocConf", docConf );
    cont.put( "Doc", doc );
    cont.put( "SubDocs", subDocs );
    cont.put( "LongData", doc.getAppLongData() );
    if ( isTwoTier )
    {
      putDIParameterForTwoTierDoc( cont, company, doc );
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    }
    else
      displayDoc( cont, "pd_view_doc" );
  }

  private void quickViewCodoc( WebContext cont ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    // This resolves the document from the form. Only the two arguments shown select the lookup.
    Doc doc = computeCodoc( company, fs, 5, 6 );

    // Short data that is blank or only whitespace counts as empty, so the document shows its
    // stored long data instead.
    String shortDate = doc.getAppShortData().trim();
    boolean isDocHolder = projectIF.isProjADocHolder( company.getCompanyKey(), doc.getProjObjKey() );
    // For document-holder projects, users whose class level lacks doc-center access get a warning
    // page. Nothing about the document is put in the context.
    if ( isDocHolder && !company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() ) )
    {
      TMWMUtil.setWarning( cont, "msg.access_violation" );
      TMWMUtil.setDisplay( cont, null, null, "warning" );
      return;
    }
    _cat.debug( "AppConstants.DOC_TYPE_CODOC5" );
    // Only type 5 documents with non-blank short data are parsed from the form. All others display
    // their stored long data.
    if ( doc.getDocType() == 5 && !shortDate.equals( "" ) )
    {
      String docLongData = docIF.parserCodoc( company, fs, doc );
      cont.put( "Doc", doc );
      cont.put( "LongData", docLongData );
      _cat.debug( "LongData" + docLongData );
    }
    else
    {
      cont.put( "Doc", doc );
      cont.put( "LongData", doc.getAppLongData() );
    }
    TMWMUtil.setMainPage( cont, "main-simple" );
    TMWMUtil.setDisplay( cont, "main-simple", "pd_qv_codoc", "pd_qv_codoc" );
  }

  private void addHref( WebContext cont ) throws ServerException
  {
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    boolean isDocBase = isDocBase( cont );
    ProjectPath pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
    if ( !pp.canWork() )
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey() );
    addHref( cont, fs, pp );
  }

  private void addHref( WebContext cont, FormSetting<FormBean> fs, ProjectPath pp ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    List<Doc> l = getCurrentFolders( cont, pp );
    cont.put( "Folders", l );
    List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet( company, 0, 3 );
    cont.put( "sda_order", sdaDefs );
    String names = "";
    // The area access list is always empty on the add form.
    cont.put( "area_access_list", names );
    TMWMUtil.setFormSetting( cont, fs );
    // Non-SP two-tier projects and popups use the two-tier detail template. Others get the add
    // page under the document management menu.
    if ( pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    else
    {
      String menuTag = getDocManagementMenu( cont );
      TMWMUtil.setDisplay( cont, null, menuTag, "pd_add_href" );
    }
  }

  private void doAddHref( WebContext cont ) throws ServerException, SkipTemplateException
  {
    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting<FormBean> fs = new FormSetting<>( cont.getRequest(), false );
    boolean isDocBase = isDocBase( cont );
    String redirCmd = getRedirectMenuTag( cont );
    ProjectPath pp;
    boolean isTwoTier = fs.getBool( "is_two_tier" );
    // Two-tier requests name the project by the objKey parameter rather than the session-cached
    // path. A missing objKey defaults to -1 and is rejected, as is any negative value.
    if ( isTwoTier )
    {
      int objKey = fs.getInt( "objKey", -1 );
      if ( objKey < 0 )
        throw new InvalidParameterServerException( "miss objKey." );
      pp = new ProjectPath( company, user, objKey, isDocBase );
    }
    else
    {
      pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
    }
    Project project = pp.getProject();
    // The category is stored in the session under the project key followed by "doc_category". For
    // example, project 42 reads "42doc_category".
    cont.put( "DocCategory", session.getAttribute( cont, company.getDomainId(), pp.getProjObjKey() + "doc_category" ) );
    // Cancel is handled before the permission check. A cancelling user is forwarded to the
    // redirect menu whatever their rights.
    if ( isCancel( cont ) )
    {
      rm.forwardRequest( cont, redirCmd );
      return;
    }
    // Access is granted if the user can work on the project. It is also granted if the project is
    // a document holder and the user's class level has doc-center access.
    if ( !pp.canWork() && !(pp.getProject().getProjBase().isDocHolder() && company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() )) )
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot manage project " + pp.getProjObjKey() );

    int[] aryMultiUDAParameters = processMultiUDAParameters( cont, pp, company, fs );
    // Only the second element of the multi-UDA result is used. It becomes the key passed to
    // createProjHref.
    int nObjKey = aryMultiUDAParameters[1];

    try
    {
      int docObjKey = docIF.createProjHref( user, company, pp.getProjObjKey(), nObjKey, fs, pp );
      String notify = fs.getValue( "notification_flag", "N" );
      // Notification is sent only when the flag is exactly "Y". A missing flag defaults to "N".
      if ( notify.equals( "Y" ) )
      {
        // By this point the hyperlink already exists. Any mail failure is logged and swallowed so
        // the request still reports success.
        try
        {
          String emailTo = fs.getValue( "mail_to", "" );
          String extraEmailTo = fs.getValue( "extra_email_list", "" );
          String hiddenExtraEmailTo = fs.getValue( "hidden_extra_email_list", "" );
          String emailSubject = fs.getValue( "subject", "" );
          String emailContents = fs.getValue( "email_contents", "" );

          Doc doc = docIF.getDoc( company, docObjKey );
          _cat.info( "ProjectDocWIF: 3101" );
          _notifierIF.emailDocTwo( company, user, pp, doc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage( cont ), String.valueOf( 0 ) );
        }
        catch ( Exception e )
        {
          _cat.warn( "fail to send email notification for new url" );
        }
      }
      cont.put( "done_msg", "msg.done.add_doc_href" );
      // The done button carries doc_type "1" so the continue page reopens the same document type.
      fs.put( "doc_type", Integer.toString( 1 ) );
      TMWMUtil.setFormSetting( cont, fs );
      // Non-SP two-tier projects and popups get a JSON reply marked isNew instead of the done
      // page.
      if ( project.getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
      {
        cont.put( "isNew", "Y" );
        TMWMUtil.setResponseDataToJSONType( cont, null );
      }
      else
      {
        String menuTag = getDocManagementMenu( cont );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", menuTag, "doc_type", Integer.toString( 1 ) );
        TMWMUtil.setDoneMessage( cont, "msg.done.add_doc_href" );
        TMWMUtil.setDisplay( cont, null, redirCmd, null );
      }
    }
    catch ( ValidationException e )
    {
      // Only non-SP two-tier projects get validation errors as JSON. Popups fall through to a full
      // redisplay of the add form, so every list that form needs is rebuilt below.
      if ( project.getProjBase().isNonSPTwoTier() )
      {
        TMWMUtil.setResponseDataToJSONType( cont, e );
      }
      else
      {
        TMWMUtil.setValidationMessages( cont, e.getMessages() );
        List l = getCurrentFolders( cont, pp );
        cont.put( "Folders", l );
        dealWithProcessStateFlowOfOneDoc( cont, fs.getValue( "process_url" ), null );
        docIF.putDocAuthenticationParameters( project, cont, fs, null, isDocBase( cont ) );
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot( company );
        cont.put( "treeRoot", kr );
        List knowledgeKeyList = getKnowledgeKeyList( cont, company, pp );
        cont.put( "knowledgeKeyList", knowledgeKeyList );
        // Version lists are loaded only when the project has document versioning enabled. The
        // template must cope with their absence.
        if ( pp.getProject().getProjBase().isDocVersionEnabled() )
        {
          List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs( company );
          List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping( company, pp.getProjObjKey(), allDocVersionDefs );
          Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping( allDocVersionDefs );
          cont.put( "allProjDocVersionMapping", allProjDocVersionMapping );
          cont.put( "versionDefsKeyNameMap", versionDefsKeyNameMap );
          cont.put( "defaultVersionDefs", allDocVersionDefs );
        }
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet( company, 0, 3 );
        cont.put( "sda_order", sdaDefs );
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, redirCmd, "pd_add_href" );
      }
    }
  }

  private void updateHref( WebContext cont ) throws ServerException, SkipTemplateException
  {
    boolean isDocBase = isDocBase( cont );
    String redirCmd = getRedirectMenuTag( cont );
    // Cancel is checked before the document is loaded or any permission is tested.
    if ( isCancel( cont ) )
    {
      rm.forwardRequest( cont, redirCmd );
      return;
    }

    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    Doc doc = computeDoc( company, fs, 1 );

    ProjectPath pp = new ProjectPath( company, user, doc );
    Project project = pp.getProject();
    ValidationException ve = new ValidationException();

    // The edit check combines manage and work rights, doc-center access by class level, and
    // cross-project doc-holder status.
    if ( !doc.canBeEditedBy( user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() ), pp.isCrossProjDocHolder() ) )
    {
      String msg = String.format( "User %d cannot manage project %d", user.getUserKey(), pp.getProjObjKey() );
      throw new AccessViolationServerException( msg );
    }

    // The path is cached only after the permission check. A refused request leaves the previously
    // cached path untouched.
    ProjectPath.cacheProjectPath( cont, session, pp, isDocBase );

    List folders = docIF.getDocFoldersWithAuthentication( pp, company, user, doc.getParentObjKey(), 0 );
    cont.put( "Folders", folders );
    multiUDAProcess( cont, doc );
    String processUrl = "pd_upd_href";
    dealWithProcessStateFlowOfOneDoc( cont, processUrl, doc );
    doc.toFormSetting( fs );
    cont.put( "Doc", doc );
    List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities( null, company );
    cont.put( "docConfidentialityList", docConfidentialityList );
    cont.put( "uda_set", fs.getValue( "uda_set" ) );
    cont.put( "objKey", fs.getValue( "objKey" ) );
    docIF.putDocAuthenticationParameters( project, cont, fs, doc, isDocBase( cont ) );
    KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot( company );
    cont.put( "treeRoot", kr );
    List knowledgeKeyList = getKnowledgeKeyList( cont, company, pp );
    cont.put( "knowledgeKeyList", knowledgeKeyList );

    // if doc versioning is enabled, put additional information to context
    if ( pp.getProject().getProjBase().isDocVersionEnabled() )
    {
      docIF.putDocVersionOptions( cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion() );

      List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs( company );
      List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping( company, pp.getProjObjKey(), allDocVersionDefs );
      Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping( allDocVersionDefs );

      cont.put( "allProjDocVersionMapping", allProjDocVersionMapping );
      cont.put( "versionDefsKeyNameMap", versionDefsKeyNameMap );
      cont.put( "defaultVersionDefs", allDocVersionDefs );
    }
    if ( !checkProcessAvailable( cont ) )
      return;

    TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile( company, doc );
    cont.put( "preVersionProcessState", preVersionProcessState );
    if ( ve.hasMessage() )
      TMWMUtil.setValidationMessages( cont, ve.getMessages() );
    List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet( company, 0, 3 );
    cont.put( "sda_order", sdaDefs );

    // The presence of doc_is_update, not its value, decides whether the two-tier parameters are
    // added. Its boolean value is passed on as is_update.
    if ( fs.containsKey( "doc_is_update" ) )
    {
      cont.put( "pp", pp );
      cont.put( "is_update", fs.getBool( "doc_is_update" ) );
      cont.put( "doc_type", Strings.valueOf( Integer.valueOf( 1 ) ) );
      putDIParameterForTwoTierDoc( cont, company, doc );
    }
    prepareAccessListContext( cont, doc );
    TMWMUtil.setFormSetting( cont, fs );
    if ( pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    else
      displayDoc( cont, "pd_upd_href" );
  }

  private void doUpdateHref( WebContext cont ) throws ServerException, SkipTemplateException
  {
    boolean isDocBase = isDocBase( cont );
    String redirCmd = getRedirectMenuTag( cont );
    if ( isCancel( cont ) )
    {
      rm.forwardRequest( cont, redirCmd );
      return;
    }

    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest(), false );
    Doc doc = computeDoc( company, fs, 1 );

    ProjectPath pp = new ProjectPath( company, user, doc );
    Project project = pp.getProject();

    // A process-only update checks canBeEditedBy and returns after updateProcessOfDoc. It never
    // reaches the creator-name rule below.
    if ( fs.getValue( "updateContent" ).equals( "process" ) )
    {
      if ( !doc.canBeEditedBy( user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() ), pp.isCrossProjDocHolder() ) )
      {
        String msg = String.format( "User %d cannot manage project %d", user.getUserKey(), pp.getProjObjKey() );
        throw new AccessViolationServerException( msg );
      }
      updateProcessOfDoc( cont, company, pp, fs, user, doc, 1 );
      return;
    }


    // Content updates use a looser rule than the process branch. They are allowed in the document
    // base, for project managers, or when the user's name equals the document's creator name. The
    // name is compared, not the user key. Everyone else gets an access violation.
    if ( isDocBase || pp.canManage() || (user.getUserName().equals( doc.getCreatedByName() )) )
    {
      // The path is cached before the update so a validation redisplay and later requests use this
      // document's project.
      ProjectPath.cacheProjectPath( cont, session, pp, isDocBase );
      try
      {
        docIF.updateProjHref( pp, user, company, doc, fs );
        String notify = fs.getValue( "notification_flag", "N" );
        // The document is reloaded after the update so the email and the JSON reply carry the
        // stored values.
        Doc newDoc = docIF.getDoc( company, doc.getDocObjKey() );

        if ( notify.equals( "Y" ) )
        {
          try
          {
            String emailTo = fs.getValue( "mail_to", "" );
            String extraEmailTo = fs.getValue( "extra_email_list", "" );
            String hiddenExtraEmailTo = fs.getValue( "hidden_extra_email_list", "" );
            String emailSubject = fs.getValue( "subject", "" );
            String emailContents = fs.getValue( "email_contents", "" );
            _cat.info( "ProjectDocWIF: 3350" );
            _notifierIF.emailDocTwo( company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage( cont ), String.valueOf( 0 ) );
          }
          catch ( Exception e )
          {
            _cat.warn( "fail to send email notification for url update" );
          }
        }

        String menuTag = getDocManagementMenu( cont );
        String forwardPage = makeForwardPageForMultiUDA( cont, pp, doc );
        // A blank or whitespace-only multi-UDA forward page falls back to the document management
        // menu.
        if ( forwardPage.trim().length() == 0 )
          forwardPage = menuTag;
        // The isUpdate flag marks two-tier and popup replies. The JSON step, done message and
        // button run on every success.
        if ( project.getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
        {
          cont.put( "isUpdate", "Y" );
        }

        doReturnJsonResponseDataForTwoTier( cont, pp, fs, null, newDoc, false );
        TMWMUtil.setDoneMessage( cont, "msg.done.update_doc_href" );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", forwardPage, null, null );
        TMWMUtil.setDisplay( cont, null, redirCmd, null );
      }
      catch ( ValidationException ve )
      {
        // The error goes into both the JSON reply and the validation messages. The form context is
        // then rebuilt so either view can redisplay the input.
        doReturnJsonResponseDataForTwoTier( cont, pp, fs, ve, null, false );
        TMWMUtil.setValidationMessages( cont, ve.getMessages() );
        List folders = docIF.getDocFoldersWithAuthentication( pp, company, user, doc.getParentObjKey(), 0 );
        cont.put( "Folders", folders );
        dealWithProcessStateFlowOfOneDoc( cont, fs.getValue( "process_url" ), doc );

        docIF.putDocAuthenticationParameters( project, cont, fs, null, isDocBase( cont ) );
        cont.put( "Doc", doc );

        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot( company );
        cont.put( "treeRoot", kr );
        List knowledgeKeyList = getKnowledgeKeyList( cont, company, pp );
        cont.put( "knowledgeKeyList", knowledgeKeyList );

        // put additional information when doc versioning is enabled
        if ( pp.getProject().getProjBase().isDocVersionEnabled() )
        {
          docIF.putDocVersionOptions( cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion() );
          List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs( company );
          List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping( company, pp.getProjObjKey(), allDocVersionDefs );
          Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping( allDocVersionDefs );

          cont.put( "allProjDocVersionMapping", allProjDocVersionMapping );
          cont.put( "versionDefsKeyNameMap", versionDefsKeyNameMap );
          cont.put( "defaultVersionDefs", allDocVersionDefs );
        }

        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, redirCmd, "pd_upd_href" );
      }
    }
    else
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot manage project " + pp.getProjObjKey() );
  }

  private void viewHref( WebContext cont, Doc doc, boolean isTwoTier ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById( null, company.getCompanyKey(), doc.getConfidentialityKey() );
    cont.put( "DocConf", docConf );
    cont.put( "Doc", doc );
    if ( isTwoTier )
    {
      putDIParameterForTwoTierDoc( cont, company, doc );
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    }
    else
      displayDoc( cont, "pd_view_doc" );
  }

  private void addFolder( WebContext cont ) throws ServerException
  {
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    boolean isDocBase = isDocBase( cont );
    ProjectPath pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
    if ( !pp.canWork() )
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey() );
    addFolder( cont, fs, pp );
  }

    /**
 * Servlet to handle project document and folder management
 */

	/**
	 * add new doc folder
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addFolder(WebContext cont, FormSetting fs, ProjectPath pp)
			throws ServerException {

		Company company = TMWMUtil.getCompany(cont);

		List folders = this.getCurrentFolders(cont, pp);
		cont.put("Folders", folders);
		
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company,
				0, 3);
		cont.put("sda_order", sdaDefs);
		
		TMWMUtil.setFormSetting(cont, fs);

		// Two-tier projects and popups render the shared detail template. Other callers get the
		// second-tier menu with the add-folder page.
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			// get menu for 2nd tier
			final String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_folder");
		}
	}

	/**
	 * handle 'Add Folder' page submission
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void doAddFolder(WebContext cont)
			throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		boolean isTwoTier = fs.getBool("is_two_tier");
		ProjectPath pp;
		// In two-tier mode the project comes from the posted objKey, which must be present and
		// non-negative. Otherwise it is the path cached in the session.
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
		}

		Project project = pp.getProject();

		cont.put("DocCategory", this.session.getAttribute(cont, company
				.getDomainId(), (pp.getProjObjKey() + "doc_category")));

		// Cancel is honoured before the work-permission check, so cancelling never fails on
		// access.
		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot work on project "
					+ pp.getProjObjKey());
		}
		
		// Element 1 of the multi-UDA result is passed to createProjFolder as the folder's key
		// argument.
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nObjKey = aryMultiUDAParameters[1];

		try {
			int docObjKey = docIF.createProjFolder(user, company, pp
					.getProjObjKey(), nObjKey, fs, pp);
			
			String notify = fs.getValue("notification_flag", "N");
			
			// Mail failures are only logged. The folder is already created and the request still
			// reports success.
			if (notify.equals("Y")) {
				try{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list" , "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list" , "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc doc = this.docIF.getDoc(company, docObjKey);
	                _cat.info("ProjectDocWIF: 3555");
					_notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject, emailContents,
							extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),
					        String.valueOf(0));
				} 
				catch (Exception e) {
					_cat.warn("fail to send email notification for new folder");
				}
			}
			
			cont.put("done_msg", "msg.done.add_doc_folder");
			
			// 3 is the doc type these folder handlers use throughout, matching computeDoc and
			// emailDocTwo.
			fs.put("doc_type", Integer.toString(3));
			TMWMUtil.setFormSetting(cont, fs);
			
			if (project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				cont.put("isNew", "Y");
				TMWMUtil.setResponseDataToJSONType(cont, null);
			}else {
				// get menu for 2nd tier
				final String menuTag = getDocManagementMenu(cont);
				TMWMUtil.setDoneButton(cont, 1,
						"button.continue", menuTag, "doc_type", Integer
								.toString(3));
				
				TMWMUtil.setDoneMessage(cont, "msg.done.add_folder");
				TMWMUtil.setDisplay(cont, null, redirCmd, null);
			}
		} catch (ValidationException e) {
			// Two-tier and popup callers get validation errors as JSON. Others get the add-folder
			// form rebuilt with the same lists it needs on first display.
			if (project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")){
				TMWMUtil.setResponseDataToJSONType(cont, e);
			}else{
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			List folders = this.getCurrentFolders(cont, pp);
			cont.put("Folders", folders);
			
			this.docIF.putDocAuthenticationParameters(project, cont, fs, null, this.isDocBase(cont));
			// put KR parameters
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);	        
	        cont.put("treeRoot", kr);
	        
			List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			
			//File security module related start
			List docSecurityPolicyList = new ArrayList();
			boolean isShowDocSecurityPolicy = false;
			
			int oldDocSecurityPolicyKey=0;
			// Taken from the submitted form, defaulting to 0, so the redisplayed form keeps the
			// user's choice.
			oldDocSecurityPolicyKey=fs.getInt("docSecurityPolicyKey",0);
			
			docSecurityPolicyList=docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0){
				isShowDocSecurityPolicy=true;
			}
			cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
			cont.put("docSecurityPolicyList", docSecurityPolicyList);
			
			fs.put("oldDocSecurityPolicyKey", ""+oldDocSecurityPolicyKey);
			//File security module related end
			
			TMWMUtil.setFormSetting(cont, fs);
			
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_add_folder");
			}
		}

	}

	/**
	 * update doc folder
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void updateFolder(WebContext cont) throws ServerException,
			SkipTemplateException {
		boolean isDocBase = this.isDocBase(cont);

		// Cancel here forwards to "display", while the submit handlers forward to the redirect
		// menu tag.
		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());

		Doc doc = this.computeDoc(company, fs, 3);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();

		// Users without manage rights may still edit a folder they created. The match is by user
		// name against the creator name.
		if (!pp.canManage()) {
			// as long as the user has work authority, he/she can update the
			// folder if he/she created it
			if (!user.getUserName().equals(doc.getCreatedByName())) {
				throw new AccessViolationServerException("user "
						+ user.getUserKey() + " cannot manage project "
						+ pp.getProjObjKey());
			}
		}
		// The path is cached only after the access check passes.
		ProjectPath.cacheProjectPath(cont, this.session, pp, isDocBase);

		List folders = this.docIF.getDocFoldersWithAuthentication(pp, company,
				user, doc.getParentObjKey(), 0);
		cont.put("Folders", folders);
		
		multiUDAProcess(cont, doc);

		doc.toFormSetting(fs);
		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		this.docIF.putDocAuthenticationParameters(project, cont, fs, doc, this
				.isDocBase(cont));
		// put KR parameters
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);	        
        cont.put("treeRoot", kr);
        List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);
		
		//File security module related start
		List docSecurityPolicyList = new ArrayList();
		boolean isShowDocSecurityPolicy = false;
		
		int oldDocSecurityPolicyKey=0;
		oldDocSecurityPolicyKey=doc.getDocSecurityPolicyKey();
		
		
		docSecurityPolicyList=docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
		// The policy selector needs the module enabled and at least one policy. It is shown to
		// managers, and to the creator only while the folder has no policy yet (key 0). The
		// creator test here compares user keys, unlike the name test above.
		if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0){
			if (pp.canManage())
				isShowDocSecurityPolicy=true;
			if((doc.getDocSecurityPolicyKey()==0) && (user.getUserKey()==doc.getCreatedBy())){
				isShowDocSecurityPolicy=true;
			}
		}
		
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		
		cont.put("oldDocSecurityPolicyKey", "" + oldDocSecurityPolicyKey);
		fs.put("oldDocSecurityPolicyKey", ""+oldDocSecurityPolicyKey);
		//File security module related end
		
		if(!this.checkProcessAvailable(cont)){
			return;
		}
		
		if(fs.containsKey("doc_is_update")){
			cont.put("pp", pp);
			cont.put("is_update", fs.getBool("doc_is_update"));
			cont.put("doc_type", Strings
					.valueOf( Integer.valueOf(3) ));
		}		
		TMWMUtil.setFormSetting(cont, fs);
		// Full page for ordinary projects outside popups, otherwise the two-tier detail template.
		if(!pp.getProject().getProjBase().isNonSPTwoTier() && !fs.getBool("is_popup")) {
			this.displayDoc(cont, "pd_upd_folder");
		} else {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		}
	}

	/**
	 * handle 'Update Folder' page submission
	 * 
	 * @param cont
	 * @throws ServerException
	 * @throws SkipTemplateException 
	 */
	private void doUpdateFolder(WebContext cont)
			throws ServerException, SkipTemplateException {

		boolean isDocBase = this.isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		if (this.isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		Doc doc = this.computeDoc(company, fs, 3);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		if (!pp.canManage()) {
			// as long as the user has work authority, he/she can update the
			// folder if he/she created it
			if (!user.getUserName().equals(doc.getCreatedByName())) {
				throw new AccessViolationServerException("user "
						+ user.getUserKey() + " cannot manage project "
						+ pp.getProjObjKey());
			}
		}
		ProjectPath.cacheProjectPath(cont, this.session, pp, isDocBase);

		try {
			this.docIF.updateProjFolder(pp, user, company, doc, fs);
			
			String notify = fs.getValue("notification_flag", "N");
			// Reloaded after the update so the notification and the JSON reply reflect the stored
			// folder, not the pre-update copy.
			Doc newDoc = this.docIF.getDoc(company, doc.getDocObjKey());
			if (notify.equals("Y")) {
				try{
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list" , "");
					String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list" , "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
	                _cat.info("ProjectDocWIF: 3770");
					_notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject, emailContents,
							extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont),
					        String.valueOf(0));
				} 
				catch (Exception e) {
					_cat.warn("fail to send email notification for folder update");
				}
			}
			/**
			 * Multi-UDA handling
			 */
			// distinguish which UDA move to which one.
			String forwardPage = this.makeForwardPageForMultiUDA(cont, pp, doc);
			// A blank multi-UDA target falls back to the normal redirect.
			if (forwardPage.trim().length() == 0) {
				forwardPage = redirCmd;
			}
			if(pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
				cont.put("isUpdate", "Y");
			// Called on success for every caller, and the HTML done page is still set up
			// afterwards.
			this.doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, newDoc, false);
			
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_folder");
			TMWMUtil.setDoneButton(cont, 1,
					"button.continue", forwardPage, null, null);
			final String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
			
		} catch (ValidationException ve) {
				// Validation errors are reported both as JSON data and as page messages. The form
				// is rebuilt with a null doc for the authentication parameters.
				this.doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				
				List folders = docIF.getDocFoldersWithAuthentication(pp, company,
						user, doc.getParentObjKey(), 0);
				cont.put("Folders", folders);
				
				this.docIF.putDocAuthenticationParameters(project, cont, fs, null, this
						.isDocBase(cont));
				cont.put("Doc", doc);
				// put KR parameters
				KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);	        
		        cont.put("treeRoot", kr);
				List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
				cont.put("knowledgeKeyList", knowledgeKeyList);
				
				//File security module related start
				List docSecurityPolicyList = new ArrayList();
				boolean isShowDocSecurityPolicy = false;
				
				int oldDocSecurityPolicyKey=0;
				// The policy key is the submitted value, not the stored doc's, so the user's
				// selection survives the redisplay.
				oldDocSecurityPolicyKey=fs.getInt("docSecurityPolicyKey",0);
				docSecurityPolicyList=docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
				if(company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0){
					if (pp.canManage())
						isShowDocSecurityPolicy=true;
					if((doc.getDocSecurityPolicyKey()==0) && (user.getUserKey()==doc.getCreatedBy())){
						isShowDocSecurityPolicy=true;
					}
				}
				cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
				cont.put("docSecurityPolicyList", docSecurityPolicyList);
				cont.put("oldDocSecurityPolicyKey", ""+oldDocSecurityPolicyKey);
				fs.put("oldDocSecurityPolicyKey",""+oldDocSecurityPolicyKey);
				//File security module related end
				
				TMWMUtil.setFormSetting(cont, fs);	

				TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_folder");
		}
	}

	/**
	 * show doc folder
	 * 
	 * @param cont
	 * @param doc
	 * @param isTwoTier
	 * @throws ServerException
	 */
	private void viewFolder(WebContext cont, Doc doc, boolean isTwoTier)
			throws ServerException {
		cont.put("Doc", doc);
		
		// show label only when security module is enabled
		Company company= TMWMUtil.getCompany(cont);
		boolean isShowDocSecurityPolicy = false;
		// The label is tied only to the module being enabled, without loading the policy list.
		if(company.hasDocSecurityModule()) {
			isShowDocSecurityPolicy = true;
		}
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		
		if (isTwoTier) {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			this.displayDoc(cont, "pd_view_doc");
		}
	}
	
	/**
	 * add new doc
	 * 
	 * @param cont
	 * @throws ServerException
	 */
	private void addFile(WebContext cont) throws ServerException {

		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = this.isDocBase(cont);

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session,
				true, isDocBase);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "
					+ user.getUserKey() + " cannot work on project "
					+ pp.getProjObjKey());
		}
		
		this.addFile(cont, fs, pp);

	}
	
	private void addFile(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		// Multi-upload form. File paths come either from one ";"-joined "pathsString" or from
		// numbered "upfileN" fields. Only non-empty paths are kept, and the name is whatever
		// follows the last backslash. For example, "C:\docs\a.txt" gives "a.txt", and a path with
		// no backslash is kept whole because lastIndexOf returns -1.
		if(fs.containsKey("expandMultiUploadFileTable")){
			List formUploadPathList = new LinkedList();
			List formUploadNameList = new LinkedList();
			String tmpPath;
			String filename;
			int i=0, fileI=0, formFilesNumber, actualInputFileNumber=0;

			if(fs.getValue("pathsString").length() > 0){
				List pathList= CtuUtil.makeTokens(fs.getValue("pathsString"), ";");
				Iterator it = pathList.iterator();
				while(it.hasNext()){
					tmpPath = (String)it.next();
					formUploadPathList.add(tmpPath);
					filename = tmpPath.substring(tmpPath.lastIndexOf("\\")+1);
					formUploadNameList.add(filename);
					actualInputFileNumber++;				
				}
			}else{
				// Throws NumberFormatException when "sumOfFiles" is missing or not numeric.
				formFilesNumber = Integer.parseInt(fs.getValue("sumOfFiles"));
				// i walks field indices and may skip gaps, while fileI counts only fields that
				// exist. For example, sumOfFiles=2 with fields upfile0 and upfile3 scans i=0..3
				// and stops once both are seen. Empty fields still count toward fileI but add no
				// file.
				while(fileI<formFilesNumber){
					if(fs.containsKey("upfile"+i)){
						tmpPath = fs.getValue("upfile"+i);
						if(tmpPath.length()>0){
							formUploadPathList.add(tmpPath);
							filename = tmpPath.substring(tmpPath.lastIndexOf("\\")+1);
							formUploadNameList.add(filename);
							actualInputFileNumber++;
						}
						fileI++;
					}
					i++;				
				}
			}

			cont.put("formUploadPathList", formUploadPathList);
			cont.put("formUploadNameList", formUploadNameList);
			cont.put("formFilesNumber", Integer.valueOf(actualInputFileNumber));
			
			// Copies the shared knowledge selection to per-file keys
			// "knowledges0".."knowledgesN-1", one per kept path.
			for(int h=0; h<formUploadPathList.size(); h++){
				fs.putString("knowledges"+h, fs.getValue("knowledges"));
				fs.putString("knowledges_show"+h, fs.getValue("knowledges_show"));
			}
		}
		
		// Defaults to 2 and is written back so the template always sees an explicit doc_type.
		// Values 99 and 7 only switch template flags here.
		int doc_type=fs.getInt("doc_type", 2);
		fs.put("doc_type", "" + doc_type);
		if (doc_type==99){
			cont.put("selectUploadMultiFiles", true);
		}
        if (doc_type==7){
        	cont.put("defineRequiredFile", true);
        }
		
    	List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
        cont.put("allDocServerList", allDocServerList);
		
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company,
				0, 3);
		cont.put("sda_order", sdaDefs);
		
		List folders = getCurrentFolders(cont, pp);
		cont.put("Folders", folders);
		
		TMWMUtil.setFormSetting(cont, fs);
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			this.displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			// get menu for 2nd tier
			final String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
		}
	}

	/**
	 * Flattens the project's "Doc" folder tree into work packages, visiting level by level (roots
	 * first, then their children, and so on), so a parent is always listed before its children.
	 * Each folder is wrapped with type 4, sequence 0 and a parent that is never reported archived.
	 * Any failure is logged and the packages gathered so far are returned, so callers get a
	 * possibly partial list, never null.
	 */
	private List<WorkPackage> getFolderWorkPackageList(Company company, User user, int projObjKey) {
		List<WorkPackage> packages = new ArrayList<>();
		try {
			List<Folder> tree = folderIF.buildFolderTree(company.getCompanyKey(), user.getUserKey(), projObjKey, "Doc", 0);
			LinkedList<Folder> q = new LinkedList<>();
			for (Folder f : tree) {
				q.add(f);
			}
			// breadth-first walk over the folder tree
			while (!q.isEmpty()) {
				// The level size is taken before polling so that children queued in this pass are
				// handled in the next level, not mixed into the current one.
				int size = q.size();
				while (size > 0) {
					final Folder folder = q.pollFirst();
					packages.add(new WorkPackage() {

						@Override
						public int getWorkPackageType() {
							return 4;
						}

						@Override
						public int getWorkPackageKey() {
							return folder.getFolderObjKey();
						}

						@Override
						public int getWorkPackageParentKey() {
							return folder.getParentObjKey();
						}

						@Override
						public String getWorkPackageName() {
							return folder.getFolderName();
						}

						@Override
						public int getSeqNo() {
							return 0;
						}

						@Override
						public boolean isArchived() {
							return folder.isArchived();
						}

						@Override
						public boolean isParentArchived() {
							return false;
						}

						@Override
						public int getTreeParentObjKey() {
							return folder.getParentObjKey();
						}

						@Override
						public int getKey() {
							return folder.getFolderObjKey();
						}

						@Override
						public String getName() {
							return folder.getFolderName();
						}

						@Override
						public int getObjType() {
							return 4;
						}

					});
					// Children go to the back of the queue. That keeps the walk breadth-first and
					// adds each child once per listing under its parent.
					for (Folder c : folder.getItems()) {
						q.add(c);
					}
					--size;
				}
			}
		} catch (Exception e) {
			_cat.error("Fail to get folder tree: ", e);
		}
		return packages;
	}

	//	
	// add multiple required files
	//
	
	private void addMultipleRequiredFile( WebContext cont, FormSetting fs, ProjectPath pp )
				throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		Project proj = pp.getProject();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		boolean isProjDocHolder = pp.isProjDocHolder();
		
		// Defaults to the object key of the current project path.
		int startingPoint = fs.getInt("starting_point",pp.getObjKey());
		
		List<WorkPackage> allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(proj, user, isProjDocHolder, startingPoint, dp.getTopicShowArchived(), dp.getTaskShowArchived(), true, true);
		
		List<WorkPackage> folderWorkPackages = getFolderWorkPackageList(company, user, proj.getProjObjKey());
		
		allSpecWorkPackageList.addAll(folderWorkPackages);
		
		// With exactly one candidate, that is the starting point itself. It is preselected so the
		// selection step can be skipped. The count includes the folder work packages added just
		// above.
		if( allSpecWorkPackageList.size() == 1 )
			fs.put("selected_point", String.valueOf(startingPoint));
		
		String selectedPoint = fs.getValue("selected_point");
		
		// The detail page is built only when no starting_point was posted and a selection exists.
		// Every other request falls through to the WBS selection below.
		if(!fs.containsKey("starting_point") && selectedPoint.length()!=0){		
			Map<String,WorkPackage> allSpecWorkPackageMap = new HashMap<String,WorkPackage>();
			for (WorkPackage childSpecWp : allSpecWorkPackageList) {
				allSpecWorkPackageMap.put(String.valueOf(childSpecWp.getWorkPackageKey()), childSpecWp);
			}
			
			cont.put("allSpecWorkPackageMap", allSpecWorkPackageMap);
			
			cont.put("allSeqNoMap", proj.getWbsCodeMap());
			List<Doc> allFolders = docIF.getDocFoldersByRootKeyWithAuthentication(pp, company, user, proj.getProjObjKey(), 0);
			Map<Integer,List<Doc>> allFoldersMap = docIF.getDocMapByParentKey(allFolders);
			cont.put("allFoldersMap",allFoldersMap);
			List<ProjProcess> projProcessList = proj.getProjProcesses(5);
			List<com.fenmetia.tm.data.Process> processList = new ArrayList<com.fenmetia.tm.data.Process>();
			for(ProjProcess projProcess : projProcessList){
				com.fenmetia.tm.data.Process process = _taskFlowIF.loadProcess(company.getCompanyKey(), projProcess.getProcessKey());
				processList.add(process);
			}
			cont.put("processList", processList);
			
			List<TaskBase> tasks = proj.getTasks();
			boolean isFromTask = false;
			boolean hasActualFinish = false;
			for(TaskBase tb : tasks){
				// Every task is scanned with no early exit. hasActualFinish reflects the task
				// whose key equals startingPoint and is true only when its actual finish is
				// non-zero.
				if(tb.getTaskObjKey() == startingPoint){
					isFromTask = true;
					if(tb.getActualFinish() != 0)
						hasActualFinish = true;
				}
			}
			cont.put("isFromTask", isFromTask);
			cont.put("hasActualFinish", hasActualFinish);
			
			TMWMUtil.setFormSetting(cont, fs);

			if( !pp.getProject().getProjBase().isNonSPTwoTier() && !fs.getBool("is_popup") ) {
				TMWMUtil.setDisplay(cont, null, getDocManagementMenu(cont), "pd_add_multiple_required_file");
			} else {
				cont.put("pp", pp);
				displayTwoTierDoc(cont, "pd_management_k_detail");
			}
			return;
		}
		
		selectWBSForMultipleRequiredFile(cont);
		
		if(fs.containsKey("doQuery")){
			if(selectedPoint.length() == 0){
				ValidationException ve = new ValidationException();
				ve.addMessage( rb.getString("msg.validation.atLeast_select") );
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
		}
	}

	private void addMultipleRequiredFile( WebContext cont )
			throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		// get intended doc_type
		int docType = 7;
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		Project proj = pp.getProject();

		// Check Cancel Button
		if (isCancel(cont)) {
			// Cancel is handled before the permission check, so it forwards even for users who
			// cannot work on the project.
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		// check permission
		if (!pp.canWork())
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
		
		List docSecurityPolicyList = new ArrayList();
		boolean isShowDocSecurityPolicy = false;
		//get document security policy
		if( docType == 3 || docType == 2 || docType == 7) {
			// docType is fixed at 7, so the policies are always loaded. The section is shown only
			// when the company has the security module and at least one policy exists.
			docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			
			if( company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0 ) {
				isShowDocSecurityPolicy = true;
			}
		
		}
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		
		//get all sdaDef
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company,0, 3);
		cont.put("sda_order", sdaDefs);
		
		List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
		cont.put("docConfidentialityList", docConfidentialityList);
		
		docIF.putDocAuthenticationParameters( proj, cont, fs, null, isDocBase(cont) );
		addMultipleRequiredFile(cont, fs, pp);
	}

	private void doAddMultipleRequiredFile( WebContext cont )
				throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest(), false);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		
		ProjectPath pp;
		boolean isTwoTier = fs.getBool("is_two_tier");
		if( isTwoTier ) {
			// Two-tier requests build the path from the posted objKey rather than the session
			// cache. A missing or negative key is rejected.
			int objKey = fs.getInt("objKey", -1);
			if( objKey < 0 ) {
				throw new InvalidParameterServerException( "miss objKey." );
			}
			pp = new ProjectPath( company, user, objKey, isDocBase );
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		
		Project project = pp.getProject();
		
		// check permission
		if (!pp.canWork())
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
		
		// selected_point holds the chosen keys as a comma-separated list.
		List<String> selectedPointList = CtuUtil.makeTokens(fs.getValue("selected_point") , ",");
		try {
			List<Map<String,Object>> allValueMapList = docIF.getBatchCreateDocValueMapList(company, user, pp, fs, selectedPointList);
			docIF.batchCreateDoc(company, user, pp, fs, allValueMapList);
			
			// Two-tier and popup callers get a JSON reply here. All others fall through to the
			// done page below.
			if( project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				cont.put("isNew", "Y");
				TMWMUtil.setResponseDataToJSONType(cont, null);
				return;
			} 
		} catch(SkipTemplateException e) {
			return;
		} catch( ValidationException e ) {
			if( project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				TMWMUtil.setResponseDataToJSONType(cont, e);
				return;
			}
			
			// Rebuilds the form page first, because that call sets its own form setting. The two
			// calls after it then replace that form setting and its messages with the submitted
			// values and the validation errors.
			addMultipleRequiredFile(cont);
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch( Exception  e ) {
			throw new ServerException( e );
		}
		
		TMWMUtil.setDoneMessage(cont, "msg.done.add_required_doc_file");
		TMWMUtil.setDoneButton( cont, 1, "button.continue", redirCmd, null, null );
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	
	}
	
	private void doValidateDoc(WebContext cont) throws ServerException,SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = null;
		int objKey = fs.getInt("obj_key", -1);
		
		// A positive obj_key builds a fresh path. Zero or a missing key uses the cached path
		// instead.
		if( objKey > 0 )
		{
			pp = new ProjectPath(company, user, objKey);
		}
		else
		{
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();
		// A worker is someone who can work on the project but not manage it.
		boolean byWorker = pp.canWork() && !pp.canManage();
		int parentObjKey = pp.getObjKey();

		String selectDocServerID = fs.getValue("select_doc_server_id");
		
		int udaSet = fs.getInt("uda_set",0);
		if( udaSet != 0)
		{
			// With a non-zero uda_set, the upload parent comes from "objKey", a different
			// parameter from "obj_key" above.
			parentObjKey = fs.getInt("objKey",pp.getObjKey());
		}
		
		boolean isRequired = fs.getValue("is_required_flag", "N").equals("Y");
		int oldDocObjKey = fs.getInt("dkey",-1);
		
		ValidationException ve = new ValidationException();
		JSONObject reMap = new JSONObject();
		
		boolean isIgnoreDocServer = false;
		try
		{
			DocServer docServer = null;
			
			// An empty server ID means a local upload. A given ID that is unknown or belongs to a
			// suspended server is a validation error.
			if( selectDocServerID != null && selectDocServerID.length() > 0 )
			{
				docServer = docIF.loadDocServerByServerId(company, selectDocServerID);
				if( docServer == null || docServer.isSuspended() ) {
					ve.addMessage("msg.validation.doc_validate_doc_server_failed");
					throw ve;
				}
			}
			else
			{
				isIgnoreDocServer = true;
			}
			
			ve = docIF.validateProjFile( company, project, user, fs, byWorker, false
					, fs.getBool("is_drag_file"), ve);
			if( ve.hasMessage() )
			{
				throw ve;
			}
			
			reMap.put("isIgnoreDocServer", isIgnoreDocServer);
			
			if( !isIgnoreDocServer )
			{
				String docServerDomainNameUrl = docIF.makeDocServerDomainNameUrl(company, docServer
						, fs.getInt("dssHttpPort",-1), false);
				// A null URL or null parameters raise a plain Exception. The last catch turns that
				// into the generic "doc_validate_data_failed" message and logs it.
				if( docServerDomainNameUrl == null ) {
					throw new Exception();
				}
				
				String[] dssUploadQueryParam = docIF.encodeDssDocUploadQueryParam(company, user, docServer, project.getProjObjKey(), parentObjKey, oldDocObjKey );
				if( dssUploadQueryParam == null ) {
					throw new Exception();
				}
				
				// "FILE/..." is appended straight to the returned base with no separator. Both
				// URLs carry the same info and signed pair, taken from elements 0 and 1.
				String dssSubmitUrl = String.format("%sFILE/dss_upload_file?info=%s&signed=%s", docServerDomainNameUrl, dssUploadQueryParam[0], dssUploadQueryParam[1]);
				String dssSubmitCheckUrl = String.format("%sFILE/dss_upload_file_check?info=%s&signed=%s", docServerDomainNameUrl, dssUploadQueryParam[0], dssUploadQueryParam[1]);
				reMap.put("dssSubmitUrl", dssSubmitUrl);
				reMap.put("dssSubmitCheckUrl", dssSubmitCheckUrl);
				
				TMServerUtil.setJSONDoneParamData(reMap, isDocBase, getDocManagementMenu(cont),
						"doc_type", "2",
						isRequired ? "msg.done.add_required_doc_file" : "msg.done.add_doc_file",
						getRedirectMenuTag(cont));
			}
			
			if( _cat.isDebugEnabled() ) _cat.debug("Upload Dss File! " + (isIgnoreDocServer ? "to local EZ: " : "redirect to dss server: ") + ((docServer != null) ? docServer.getDomainName() : null));
		}
		catch( ValidationException ve2 )
		{
			ve = ve2;
			
			// Any validation failure, whether from the server lookup or the file checks, also
			// returns the marked form data.
			TMServerUtil.setJSONMarkedData(reMap, fs);
		}
		catch (Exception e)
		{
			ve.addMessage("msg.validation.doc_validate_data_failed");
			_cat.warn("Do Validate Doc failed!", e);
		}
		
		// Always answers with JSON. On success ve has no messages and reMap carries the upload
		// URLs or the local flag.
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}

	private void directShowFinishPage(WebContext cont) throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        int nUdaSet = fs.getInt("uda_set", 0);
        cont.put("uda_set", nUdaSet);
        
        int nObjKey = pp.getObjKey();
        if( nUdaSet != 0 )
        	nObjKey = fs.getInt("objKey",pp.getObjKey());
        cont.put("objKey", nObjKey);
        
        // The session key is the project key followed by "doc_category", for example 1234 becomes
        // "1234doc_category".
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey()+ "doc_category"));
        
        if( fs.containsKey("uploadMultiFile"))
        {
        	cont.put("done_msg", "msg.done.add_doc_file");
        }
        else
        {
        	cont.put("done_msg", "");
        }
        // A fresh form setting resets the next page to doc_type 99 and a non-required file.
        FormSetting newFS = new FormSetting();
        newFS.put("doc_type",Integer.toString(99));
        newFS.put("is_required_flag" , "N");
        
        TMWMUtil.setFormSetting(cont, newFS);
        
        String menuTag = getDocManagementMenu(cont);
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
        TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_file");
        TMWMUtil.setDisplay(cont, null, menuTag, null);
	}

	private void showValdationPage(WebContext cont) throws ServerException{
        Domain domain = TMWMUtil.getDomain(cont);
        String domainId = domain.getDomainID();
        FormSetting valFs = (FormSetting)session.getAttribute(cont, domainId, "valFs");
        ValidationException valVe = (ValidationException)session.getAttribute(cont, domainId, "valVe");
        boolean isDocBase = isDocBase(cont);
		Company company = TMWMUtil.getCompany(cont);
        
        ProjectPath pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
        Project project = pp.getProject();
        
        String isDocHolder = valFs.getValue("isDocHolder");
        // A blank form value falls back to the session. Any value other than "Y" is stored back as
        // "N".
        if(isDocHolder.trim().equals(""))
        {
        	isDocHolder = (String)session.getAttribute(cont, domainId, "isDocHolder");
        	if(isDocHolder == null){isDocHolder = "";}
        }
        if(isDocHolder.equals("Y"))
        {
        	cont.put("isDocHolder", "Y");
        	valFs.put("isDocHolder", "Y");
        	session.setAttribute(cont, domainId, "isDocHolder", "Y");
        }
        else
        	session.setAttribute(cont, domainId, "isDocHolder", "N");
        
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey()+ "doc_category"));
        
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		
		List knowledgeKeyList = this.getKnowledgeKeyList( cont, company, pp );
		cont.put( "knowledgeKeyList", knowledgeKeyList);
		
		this.docIF.putDocAuthenticationParameters( project, cont, valFs, null, isDocBase(cont) );
		
		List formUploadPathList = new LinkedList();
		List formUploadNameList = new LinkedList();
		int i = 0;
		// Reads consecutive keys file0, file1, … and stops at the first missing index. The count
		// therefore includes blank entries, while the two lists skip them. For example,
		// file0="C:\a\b.txt" and file1="" give one path, one name "b.txt", and formFilesNumber 2.
		for(; valFs.containsKey("file" + i); ++i )
		{
			String tmpPath = valFs.getValue("file" + i);
			if( tmpPath.length() > 0 )
			{
				formUploadPathList.add(tmpPath);
				// Keeps the text after the last backslash. With no backslash, lastIndexOf is -1,
				// so the whole value is kept.
				String filename = tmpPath.substring(tmpPath.lastIndexOf("\\") + 1);
				formUploadNameList.add(filename);
			}
		}
		cont.put("formUploadPathList", formUploadPathList);
		cont.put("formUploadNameList", formUploadNameList);
		cont.put("formFilesNumber", i);
		
		valFs.putString( "expandMultiUploadFileTable", "true" );
		
		int uda_set = valFs.getInt( "uda_set", 0 );
		String objKey = valFs.getValue( "objKey", Integer.toString(pp.getObjKey()));
		cont.put("uda_set", uda_set);
        cont.put("objKey", objKey);
        
        List folders = getCurrentFolders( cont, pp );
        cont.put( "Folders", folders );
        
		String menuTag = getDocManagementMenu(cont);
        TMWMUtil.setValidationMessages(cont, valVe.getMessages());
        TMWMUtil.setFormSetting(cont, valFs);
        TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
        
	}

	/**
	 * Collects folder path and file name strings from request parameter names that start with a comma.
	 * The part after the leading comma is split by commas; the first token is Base64 decoded and
	 * URL decoded into a folder path, which is joined with the second token by a comma.
	 *
	 * @param cont
	 * @return
	 */
	private List<String> getFolderPathWithFileNameStringList(WebContext cont) {
		String comma = ",";
		String slash = "/";
		String urlEncodedSlash = "%2F";
		int commaLength = comma.length();
		Base64.Decoder base64Decoder = Base64.getDecoder();
		Enumeration<String> parameterNames = cont.getRequest().getParameterNames();
		List<String> result = new ArrayList<>();
		while(parameterNames.hasMoreElements()) {
			String nextElement = parameterNames.nextElement();
			if(nextElement.startsWith(comma)) {
				// Handles parameter names shaped like ",P,name". P is Base64 of a URL-encoded
				// folder path, and the entry becomes "<decoded path>,name".
				String[] array = nextElement.substring(commaLength).split(comma);

				// Base64 decode and then replace %2F with slash /
				String base64DecodedPath = new String(base64Decoder.decode(array[0])).replaceAll(urlEncodedSlash, slash);

				// URL decode the folder path as UTF-8
				String urlDecodedFolderPath = URLDecoder.decode(base64DecodedPath, StandardCharsets.UTF_8);
				result.add(urlDecodedFolderPath + comma + array[1]);
			}
		}
		return result;
	}

	/**
	 * Fills a temporary document object: docSummary is set to "name", appShortData is built from "name", and the document type is set to 2.
	 *
	 * @param doc A temporary document object
	 * @param name The name of the file directly
	 */
	private void setTmpDoc(Doc doc, String name) {
		doc.setDocSummary(name);
		// For example, the name "a/b" gives "N;;a/b".
		doc.setAppShortData("N;;" + name);
		doc.setDocType(2);
	}

	/**
	 * Strips a leading slash or file separator from docSummary and originalFileName of the given JSON object.
	 *
	 * @param jsonObject
	 */
	private JSONObject removeSlashBeforeFolder(JSONObject jsonObject) {
		String slash = "/";
		String fileSeparator = File.separator;

		int slashLength = slash.length();
		int fileSeparatorLength = fileSeparator.length();
		List<String> items = List.of("docSummary", "originalFileName");

		for (String item : items) {
			if (jsonObject.has(item)) {
				String target = jsonObject.getString(item);
				// Only one leading character is removed, and "/" is tested first. For example,
				// "/docs/a.txt" becomes "docs/a.txt" and "//x" becomes "/x". The same object is
				// changed and returned.
				if(target.startsWith(slash)) {
					jsonObject.put(item, target.substring(slashLength));
				} else if(target.startsWith(fileSeparator)) {
					jsonObject.put(item, target.substring(fileSeparatorLength));
				}
			}
		}

		return jsonObject;
	}

	/**
	 * Creates the folder for the given folder path and adds a temporary document for it to the JSON array and the document list.
	 */
	private void createEmptyFolderInForLoop(int companyKey, int userKey, int projObjKey, int parentFolderObjKey, Map<String, Integer> firstLayerFolderNameToObjKey, String folderPath, List<Doc> addDocs, JSONArray jsonArray) throws ServerException, SkipTemplateException, ValidationException {
		// The folder is created before its entry is added, so a failure leaves neither the JSON
		// entry nor the doc in the lists.
		folderIF.createFolderForDragAndDrop(companyKey, userKey, projObjKey, parentFolderObjKey, firstLayerFolderNameToObjKey, folderPath);
		Doc doc = new Doc();
		setTmpDoc(doc, folderPath);
		jsonArray.put(removeSlashBeforeFolder(this.docParseToJson(doc, folderPath)));
		addDocs.add(doc);
	}

	/**
	 * Adds a JSON entry for a file that only carries its file name and folder path.
	 */
	private void putJsonMessageForAbnormalFile(JSONArray jsonArray, String folderPath, String fileName) throws ServerException {
		Doc doc = new Doc();
		setTmpDoc(doc, fileName);
		// Unlike folders, this entry goes only into the JSON array and is not added to any
		// document list.
		jsonArray.put(removeSlashBeforeFolder(this.docParseToJson(doc, folderPath)));
	}

	private void dragAndDropToCreateFileWithFolder(WebContext cont, Domain domain, Company company, User user, FormSetting<?> fs,
			ProjectPath pp, Project project, List<String> paths) throws ServerException, SkipTemplateException {
		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();
		int projObjKey = project.getProjObjKey();
		String comma = ",";
		String slash = "/";
		String urlEncodedSlash = "%2F";
		Set<String> fileNamesWithFileSizeExceedingLimit = new HashSet<String>();
		Base64.Decoder base64Decoder = Base64.getDecoder();

		List<UploadedFile> uFiles = null;
		List<Doc> addDocs = new ArrayList<>();
		JSONObject json = null;
		JSONArray jsonArray = new JSONArray();
		json = new JSONObject();
		boolean isViolated = false;
		
		try {
			boolean isRequired = (fs.getValue("is_required_flag", "N").equals("Y"));
			
			Set<String> exceedingLimit = fs.getFileNamesWithFileSizeExceedingLimit();
			if (!exceedingLimit.isEmpty()) {
				exceedingLimit.forEach(content -> {
					fileNamesWithFileSizeExceedingLimit.add(
							new String(base64Decoder.decode(content.split(comma)[0])).replaceAll(urlEncodedSlash, slash) + comma
									+ content.split(comma)[1]);
				});
				throw FileSizeLimitException.getInstance();
			}
			
			boolean isCrossProjDocHolder = pp.isCrossProjDocHolder();
			if (isCrossProjDocHolder && !pp.canManage() || !isCrossProjDocHolder && !project.getProjTeam().getUserProjRole(user.getUserID()).canWork()) {
				isViolated = true;
				// report every file as cancelled through the size-limit path
				throw FileSizeLimitException.getInstance();
			}
			uFiles = fs.getUploadedFiles(companyIF.getProjectDocDir(company, projObjKey), "obj_key");
			if (uFiles != null) {
				Set<String> usedPaths = new HashSet<String>();
				Map<String, Integer> firstLayerFolderNameToObjKey = new HashMap<String, Integer>();
				

				for (UploadedFile uFile : uFiles) {
					if (uFile == null && !isRequired) {
						rm.forwardRequest(cont, getRedirectMenuTag(cont));
						return;
					}
					if (uFile != null) {
						setDefaultFormSettingForCreated(pp, fs, uFile, TMWMUtil.getEncoding(cont));
						int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
						int nObjKey = aryMultiUDAParameters[1];
						
						int newObjKey = uFile.getFileKey();
						int parentFolderKey = nObjKey;
						
						String folderPath = URLDecoder.decode(new String(base64Decoder.decode(uFile.getInputName())).replaceAll(urlEncodedSlash, slash),
								StandardCharsets.UTF_8);
						parentFolderKey = folderIF.createFolderForDragAndDrop(companyKey, userKey, projObjKey, parentFolderKey,
								firstLayerFolderNameToObjKey, folderPath);
						usedPaths.add(folderPath);
						
						docIF.createProjFile(user, company, projObjKey, parentFolderKey, newObjKey, uFile, fs, pp, TMWMUtil.getEncoding(cont), false,
								true);
						
						Doc doc = docIF.getDoc(company, newObjKey);
						
						if (docIF.checkDocPhotoSupported(doc)) {
							String projPhotoDir = companyIF.getProjectDocDir(company, projObjKey);
							String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, projObjKey);
							String originalFileName = projPhotoDir + slash + newObjKey;
							String photoKeyStr = Integer.toString(newObjKey);

							docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
						}
						addDocs.add(doc);
						Map<Integer, String> docLocationMap = docIF.getDocLocationMap(project, user.getResourceBundle(), Lists.newArrayList(doc),
								pp.isProjDocHolder());
						json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
						jsonArray.put(json);
					}
				}

				Map<String, Integer> emptyFolder = new HashMap<String, Integer>();

				for (String path : paths) {
					String folderPath = path.split(comma)[0];
					if (usedPaths.contains(folderPath)) {
						// nothing to do
						
					} else { // about empty folder
						String createPath = folderPath.split(comma)[0];
						createEmptyFolderInForLoop(companyKey, userKey, projObjKey,
								processMultiUDAParameters(cont, pp, company, fs)[1],
								firstLayerFolderNameToObjKey,
								createPath, addDocs, jsonArray);
					}
				}

			} else {
				Map<String, Integer> emptyFolder = new HashMap<String, Integer>();

				for (String path : paths) {
					createEmptyFolderInForLoop(companyKey, userKey, projObjKey,
							processMultiUDAParameters(cont, pp, company, fs)[1],
							emptyFolder,
							path.split(comma)[0], addDocs, jsonArray);
				}
			}
			json.put("allDocs", jsonArray.toString());
			
		} catch (FileSizeLimitException fsle) {
			Set<String> exceedPaths = new HashSet<String>();
			for (String path : fileNamesWithFileSizeExceedingLimit) {
				String folderPath = URLDecoder.decode(path.split(comma)[0], StandardCharsets.UTF_8); 
				String fileName = path.split(comma)[1];
				exceedPaths.add(folderPath + comma + fileName);
				
				putJsonMessageForAbnormalFile(jsonArray, folderPath, fileName);
			}
			json.put("exceed", jsonArray);

			jsonArray = new JSONArray();
			int slashLength = slash.length();
			for (String path : paths) {
				if (!exceedPaths.contains(path)) {
					String folderPath = path.split(comma)[0];
					String fileName = path.split(comma)[1];
					if (fileName == null || fileName.equals("undefined") || fileName.equals("null") || fileName.isBlank()) { // 폴더가 통채로 버려지거나 빈 폴더일 경우
						fileName = folderPath;
					}
					if (folderPath.startsWith(slash)) {
						folderPath = folderPath.substring(slashLength);
					}
					if (fileName.startsWith(slash)) {
						fileName = fileName.substring(slashLength);
					}
					
					putJsonMessageForAbnormalFile(jsonArray, folderPath, fileName);
				}
			}
			json.put("allCancelled", jsonArray);
			
			if (isViolated) {
				json.put("isViolated", true);
				json.put("violationStr", user.getResourceBundle().getString("msg.drag_drop_folder.access.violation"));
			}
		} catch (ValidationException ve) {
			try {
				if (uFiles != null)
					uFiles.forEach(e -> FileUtil.deleteFile(e));
			} catch (NullPointerException e) {
			}

			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			try {
				// internal error
				if (uFiles != null)
					uFiles.forEach(e1 -> FileUtil.deleteFile(e1));
			} catch (NullPointerException e1) {
			}
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("add file failed."), false, json);
			return;
		}

		// 리스트 재설정
		ListSortInfo docListSortInfo = getDocListSortInfo(cont, domain, company, user, pp, project);
		List<Doc> docs = docListSortInfo.getSortedList();
		for (Doc doc : addDocs) {
			docs.add(0, doc);
		}
		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
		docs = docListSortInfo.getList();
		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);

		docIF.setShowDocs(cont, session, docs);
		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}
	
	private ListSortInfo getDocListSortInfo(WebContext cont, Domain domain, Company company, User user, ProjectPath pp, Project project) {
		ListSortInfo docListSortInfo = (ListSortInfo) session.getAttribute(cont, domain.getDomainID(), "DocListSortInfo");
		if (docListSortInfo == null) {
			docListSortInfo = SortUtil.makeSessionDocListSortInfo(cont, session);

			List<Doc> docs = _docIF.filterDocs(pp, company, user,
					_docIF.getDocsByParentKey(company, project.getProjObjKey()), true);
			docListSortInfo.setProjSda(project.getProjSda());
			docListSortInfo.setProjUda(project.getProjUda());
			docListSortInfo.setList(project.getProjObjKey(), docs);
		}
		return docListSortInfo;
	}

	private void dragAndDropToCreateFile(WebContext cont) throws ServerException, SkipTemplateException {
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = null; 
		boolean isTwoTier = fs.getBool("is_two_tier");
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();

		

		if (!pp.canWork()) {
			if (pp.getProject().getProjBase().isDocHolder()) {
				if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
					throw new AccessViolationServerException(
							"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
				}
			} else {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}
		
		List<String> paths = getFolderPathWithFileNameStringList(cont);
		
		boolean isUploadedFileContainedInFolder = paths.stream().anyMatch(path -> !path.split(",")[0].equals("null"));
		if (isUploadedFileContainedInFolder || paths.size() > 1) {
			dragAndDropToCreateFileWithFolder(cont, domain, company, user, fs, pp, project, paths);
		}
		
		JSONObject json = new JSONObject();
		UploadedFile uFile = null;
		boolean isRequired = false;
		Doc doc = null;
		int newObjKey = genKey.genKey("obj_key");
		try {
			isRequired = (fs.getValue("is_required_flag", "N").equals("Y"));
			uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, project.getProjObjKey()), "" + newObjKey);
			if (uFile == null && !isRequired) {
				rm.forwardRequest(cont, redirCmd);
				return;
			}
			setDefaultFormSettingForCreated(pp, fs, uFile, TMWMUtil.getEncoding(cont));
			
			int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
			int nObjKey = aryMultiUDAParameters[1];
			
			docIF.createProjFile(user, company, pp.getProjObjKey(), nObjKey, newObjKey, uFile, fs, pp, TMWMUtil.getEncoding(cont), false, true);
			
			doc = docIF.getDoc(company, newObjKey);
			
			if (docIF.checkDocPhotoSupported(doc)) {
				String projPhotoDir = companyIF.getProjectDocDir(company, pp.getProjObjKey());
				String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, pp.getProjObjKey());
				String originalFileName = projPhotoDir + "/" + newObjKey;
				String photoKeyStr = Integer.toString(newObjKey);

				docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
			}
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), Lists.newArrayList(doc), pp.isProjDocHolder());
			json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
			
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			// internal error
			FileUtil.deleteFile(uFile);
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("add file failed."), false, json);
			return;
		}

		// 리스트 재설정
		ListSortInfo docListSortInfo = getDocListSortInfo(cont, domain, company, user, pp, project);
		List<Doc> docs = docListSortInfo.getSortedList();
		docs.add(0, doc);
		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());

		docs = docListSortInfo.getList();

		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);

		docIF.setShowDocs(cont, session, docs);

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}  

	
	private void dragAndDropToCreatePhoto(WebContext cont) throws ServerException, SkipTemplateException {
		TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		ProjectPath pp = null; 
		boolean isTwoTier = fs.getBool("is_two_tier");
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();

		if (!pp.canWork()) {
			if (pp.getProject().getProjBase().isDocHolder()) {
				if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
					throw new AccessViolationServerException(
							"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
				}
			} else {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}

		JSONObject json = new JSONObject();
		UploadedFile uFile = null;
		boolean isRequired = false;
		Doc doc = null;
		int newObjKey = genKey.genKey("obj_key");
		
		try {
			isRequired = (fs.getValue("is_required_flag", "N").equals("Y"));
			String projPhotoDir = companyIF.getProjectPhotoDir(company, project.getProjObjKey());
			uFile = fs.getUploadedFile(projPhotoDir, "" + newObjKey);
			if (uFile == null && !isRequired) {
				rm.forwardRequest(cont, redirCmd);
				return;
			}

			if (uFile != null) {
				File xmlFile = uFile.getFile();
				if (xmlFile != null && xmlFile.length() == 0) {
					if (!isRequired) {
						throw new ValidationException("msg.xml_template_upload_failed");
					}
					// just pass in case of is_required_flag == Y
				}
			}
			
			int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
			int nObjKey = aryMultiUDAParameters[1];
			
			docIF.createProjPhoto(user, company, pp.getProjObjKey(), nObjKey, newObjKey, uFile, fs, pp,
					TMWMUtil.getEncoding(cont), false, true);
			
			Photo photo = docIF.getPhoto(company.getCompanyKey(), newObjKey);

			String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey());
			String originalFileName = projPhotoDir + "/" + newObjKey;
			String photoKeyStr = Integer.toString(newObjKey);

			docIF.resizePhotoForThumbnail(photo, originalFileName, photoThumbnailDir, photoKeyStr);
			
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			// internal error
			FileUtil.deleteFile(uFile);
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("add file failed."), false, json);
			return;
		}

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}
	

	private void dragAndDropToUpdateFile(WebContext cont) throws ServerException, SkipTemplateException {
		_cat.debug("call dragAndDropToUpdateFile");
		Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		
		getRedirectMenuTag(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

		if (!pp.canWork()) {
			if (pp.getProject().getProjBase().isDocHolder()) {
				if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
					throw new AccessViolationServerException(
							"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
				}
			} else {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}
		
		JSONObject json = new JSONObject();
		UploadedFile uFile = null;

		boolean isRequired = false;
		Doc oldDoc = null;
		Doc doc = null;
		int newObjKey = genKey.genKey("obj_key");
		
		
		try {
			uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, pp.getProjObjKey()), "" + newObjKey);
			int oldDocObjKey = fs.getInt("dkey", -1);
			
			if (uFile == null) {
				rm.forwardRequest(cont, getDocManagementMenu(cont));
				return;
			}
			oldDoc = docIF.getDoc(company, oldDocObjKey);
			if (oldDoc == null) {
				throw new InvalidParameterServerException("invalid doc key in reload doc file " + oldDocObjKey);
			}
			if (oldDoc.getProjObjKey() != pp.getProjObjKey()
			    || !oldDoc.canBeUpdatedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
				throw new AccessViolationServerException("user " + user.getUserKey()
				    + " cannot reload doc " + oldDocObjKey + " in project " + pp.getProjObjKey());
			}

			if (uFile != null) {
				File xmlFile = uFile.getFile();
				if (xmlFile != null && xmlFile.length() == 0) {
					if (!isRequired) {
						throw new ValidationException("doc_file_name", "msg.xml_template_upload_failed");
					}
					// just pass in case of is_required_flag == Y
				}
			}

			if (oldDoc.isUnfinished()) {
				cont.put("defineRequiredFile", true);
			}

			setDefaultFormSettingForUpdated(fs, uFile, TMWMUtil.getEncoding(cont), true, oldDoc);
			
			docIF.reloadProjFile(pp, user, company, oldDoc, newObjKey, uFile, fs, TMWMUtil.getEncoding(cont));
			
			doc = docIF.getDoc(company, newObjKey);
			if (docIF.checkDocPhotoSupported(doc)) {
				String projPhotoDir = companyIF.getProjectDocDir(company, pp.getProjObjKey());
				String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, pp.getProjObjKey());
				String originalFileName = projPhotoDir + "/" + newObjKey;
				String photoKeyStr = Integer.toString(newObjKey);

				docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
			}
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), Lists.newArrayList(doc), pp.isProjDocHolder());
			json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
			
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
			return;
		} catch (Exception e) {
			// internal error
			FileUtil.deleteFile(uFile);
			_cat.debug("update file failed. Exception");
			_cat.debug(e.getMessage());
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("update file failed."), false, json);
			return;
		}

		// 리스트 재설정
		ListSortInfo docListSortInfo = getDocListSortInfo(cont, domain, company, user, pp, pp.getProject());
		List<Doc> docs = docListSortInfo.getSortedList();
		// remove the replaced document from the list
		for (final Doc d : docs) {
			if (d.getDocObjKey() == oldDoc.getDocObjKey()) {
				docs.remove(d);
				break;
			}
		}
		docs.add(0, doc);

		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
		docs = docListSortInfo.getList();
		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
		docIF.setShowDocs(cont, session, docs);

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}

	// ---------- DSS Files Management ----------
	private void reloadDssDoc(WebContext cont) throws ServerException, SkipTemplateException {
		final Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase(cont));
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		int oldDocKey = fs.getInt("dkey", -1);

		JSONObject json = new JSONObject();
		Doc doc = null;
		try {
			if (oldDocKey > 0) {
				Doc oldDoc = docIF.getDoc(company, oldDocKey);
				doc = docIF.getDoc(company, oldDoc.getParentObjKey());

				if (doc == null || oldDoc.getDocObjKey() >= oldDoc.getParentObjKey()) {
					TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("update dss file failed."), false,
							json);
					return;
				}
			} else {
				// quotes in the request values are doubled so they stay inside the SQL literals
				StringBuilder extraWhere = new StringBuilder();
				extraWhere.append(" AND d.doc_server_id = '"
						+ String.valueOf(fs.getValue("select_doc_server_id")).replace("'", "''") + "'");
				extraWhere.append(" AND d.parent_obj_key = " + fs.getInt("objKey", -1));
				extraWhere.append(" AND d.app_long_data = '"
						+ String.valueOf(fs.getValue("doc_summary_file")).replace("'", "''") + "'");
				extraWhere.append(" AND d.created_by = " + user.getUserKey());
				List<Doc> docs = docIF.findDocs(company.getCompanyKey(), pp.getProjObjKey(), extraWhere.toString());
				if (docs.isEmpty()) {
					TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("create dss file failed."), false,
							json);
					return;
				} else {
					doc = docs.get(0);
				}
			}

			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(),
					Lists.newArrayList(doc), pp.isProjDocHolder());
			json = docParseToJson(doc, docLocationMap.get(doc.getDocObjKey()));
		} catch (Exception e) {
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("upload dss file failed."), false, json);
			return;
		}

		// rearrange list
		ListSortInfo docListSortInfo = (ListSortInfo) session.getAttribute(cont, domain.getDomainID(),
				"DocListSortInfo");
		List<Doc> docs = docListSortInfo.getSortedList();
		for (Doc d : docs) {
			if (d.getDocObjKey() == oldDocKey) {
				docs.remove(d);
				break;
			}
		}
		docs.add(0, doc);
		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
		docs = docListSortInfo.getList();
		SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
		docIF.setShowDocs(cont, session, docs);

		TMWMUtil.setResponseDataToJSONType(cont, null, false, json);
	}

	private JSONObject docParseToJson(Doc doc, String docLocation) throws ServerException {
		JSONObject json = new JSONObject();
		try {
			json.put("parentObjKey", doc.getParentObjKey());
			json.put("docKey", doc.getDocObjKey());
			json.put("docSummary", doc.getDocSummary());
			json.put("serialNumber", doc.getSerialNumber());
			json.put("originalFileName", doc.getOriginalFileName());
			json.put("docSize", FileUtil.bytesToDisplaySize(Integer.valueOf(doc.getSize())));
			json.put("docType", doc.getDocType());
			json.put("lastModifiedAt", CtuUtil.formatDate(doc.getLastModifiedAt()));
			json.put("docLocation", docLocation);
		} catch (JSONException e) {
			throw new ServerException("Fail to make Json", e);
		}
		return json;
	}

	private FormSetting<?> setDefaultFormSettingForCreated(ProjectPath pp, FormSetting<?> fs, UploadedFile uFile,
			String encoding) {
		fs.put("org_access_list", "");
		fs.put("access_list", "");
		fs.put("confidentiality_key", "0");
		fs.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
		fs.put("file_encode", encoding);
		fs.put("doc_serial_number", "");
		fs.put("access_list_all", "Y");
		fs.put("knowledges", "");
		fs.put("doc_summary_file", uFile.getOriginalFileName());
		int udaSet = fs.getInt("uda_set", pp.getCurrentUdaSet());
		int objKey = pp.getObjKey();
		if (udaSet != 0) {
			objKey = fs.getInt("objKey", objKey);
		}
		fs.put("objKey", String.valueOf(objKey));
		return fs;
	}

	private FormSetting<?> setDefaultFormSettingForUpdated(FormSetting<?> fs, UploadedFile uFile, String encoding,
			boolean isReload, Doc oldDoc) {
		fs.put("confidentiality_key", String.valueOf(oldDoc.getConfidentialityKey()));
		fs.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
		fs.put("file_encode", encoding);
		fs.put("is_reload", String.valueOf(isReload));
		if (isReload) {
			fs.put("sysLockDKey", String.valueOf(oldDoc.getDocObjKey()));
		}
		fs.put("doc_summary_file", oldDoc.getDocSummary());
		return fs;
	}

	private void doAddFile(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = new FormSetting(cont.getRequest());
		if (fs.containsKey("uploadMultiFile")) {
			if (fs.containsKey("validationNg")) {
				showValdationPage(cont);
			} else {
				directShowFinishPage(cont);
			}
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		boolean isTwoTier = fs.getBool("is_two_tier");

		ProjectPath pp;
		if (isTwoTier) {
			int objKey = fs.getInt("objKey", -1);
			if (objKey < 0) {
				throw new InvalidParameterServerException("miss objKey.");
			}
			pp = new ProjectPath(company, user, objKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();

		Object docCategoryObj = session.getAttribute(cont, company.getDomainId(), pp.getProjObjKey() + "doc_category");
		cont.put("DocCategory", docCategoryObj);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		if (!pp.canWork()) {
			if (!pp.getProject().getProjBase().isDocHolder()
					|| !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey());
			}
		}

		UploadedFile uFile = null;
		boolean isRequired = fs.getValue("is_required_flag", "N").equals("Y");
		int newObjKey = genKey.genKey("obj_key");
		try {
			uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, project.getProjObjKey()), "" + newObjKey);
			if (uFile == null && !isRequired) {
				rm.forwardRequest(cont, redirCmd);
				return;
			}
			if (uFile != null) {
				File xmlFile = uFile.getFile();
				if (xmlFile != null && xmlFile.length() == 0L && !isRequired) {
					fs.markLabel("doc_file_name");
					throw new ValidationException("doc_file_name", "msg.xml_template_upload_failed");
				}
			}
			int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
			int nObjKey = aryMultiUDAParameters[1];
			docIF.createProjFile(user, company, pp.getProjObjKey(), nObjKey, newObjKey, uFile, fs, pp,
					TMWMUtil.getEncoding(cont), false, false);
		} catch (ValidationException ve) {
			FileUtil.deleteFile(uFile);
			// handle json response for two tier
			doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			processMultiUDAParameters(cont, pp, company, fs);

			TMWMUtil.setFormSetting(cont, fs);
			List folders = getCurrentFolders(cont, pp);
			cont.put("Folders", folders);
			String processUrl = fs.getValue("process_url");
			dealWithProcessStateFlowOfOneDoc(cont, processUrl, null);
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);

			if (pp.getProject().getProjBase().isDocVersionEnabled()) {
				List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF
						.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(),
								allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap = _docVersionIF
						.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

			int doc_type = fs.getInt("doc_type", 2);
			if (doc_type == 7) {
				cont.put("defineRequiredFile", true);
			}

			// For doc security policy
			boolean isShowDocSecurityPolicy = false;
			List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null,
					company.getCompanyKey());
			if (company.hasDocSecurityModule() && (docSecurityPolicyList != null && docSecurityPolicyList.size() > 0)) {
				isShowDocSecurityPolicy = true;
			}
			List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
			cont.put("sda_order", sdaDefs);
			cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
			cont.put("docSecurityPolicyList", docSecurityPolicyList);
			
			List<DocConfidentiality> docConfidentialityList = this.docSecurityIF.loadDocConfidentialities(null, company);
			cont.put("docConfidentialityList", docConfidentialityList);

			List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
			cont.put("allDocServerList", allDocServerList);

			TMWMUtil.setFormSetting(cont, fs);
			displayDoc(cont, "pd_add_file");
			return;
		} catch (ServerException se) {
			FileUtil.deleteFile(uFile);
			throw se;
		} catch (Exception e) {
			FileUtil.deleteFile(uFile);
			throw new ServerException(e);
		}
		String notify = fs.getValue("notification_flag", "N");
		Doc doc = docIF.getDoc(company, newObjKey);
		if (notify.equals("Y")) {
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs.getValue("email_contents", "");

				_cat.info("ProjectDocWIF: 5111");
				_notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject, emailContents, extraEmailTo,
						3,
						hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));
			} catch (Exception e) {
				_cat.warn("fail to send email notification for new file");
			}
		}
		cont.put("done_msg", "msg.done.add_doc_file");
		FormSetting newFS = new FormSetting();
		int doc_type = fs.getInt("doc_type", 2);
		newFS.put("doc_type", Integer.toString(doc_type));
		newFS.put("is_required_flag", "N");
		TMWMUtil.setFormSetting(cont, newFS);
		String menuTag = getDocManagementMenu(cont);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "doc_type", Integer.toString(2));
		if (isRequired) {
			TMWMUtil.setDoneMessage(cont, "msg.done.add_required_doc_file");
		} else {
			TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_file");
		}

		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, doc, true);
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	}

	private void reloadFile(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);

		Doc doc = null;
		String value = "";
		if (cont.containsKey("dkey")) {
			value = (String) cont.get("dkey");
			fs.put("dkey", value);
		}
		doc = computeDoc(company, fs, 2);

		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();

		if (!pp.canWork()) {
			if (!pp.getProject().getProjBase().isDocHolder()
					|| !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				throw new AccessViolationServerException(
						"user " + user.getUserKey() + " cannot reload file for project " + pp.getProjObjKey());
			}
		}
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		fs.put("dkey", Integer.toString(doc.getDocObjKey()));
		fs.put("doc_summary_file", doc.getDocSummary());
		cont.put("is_required", doc.isRequired());

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);
		cont.put("notShowKm", true);

		// for showing the document version rules
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
			// set the doc version option rule using doc version option array for EL
			docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(),
					doc.getPrevVersion());

			List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
			List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF
					.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
			Map<String, String> versionDefsKeyNameMap = _docVersionIF
					.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
			cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
			cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
			cont.put("defaultVersionDefs", allDocVersionDefs);
		}

		cont.put("Doc", doc);
		doc.toFormSetting(fs);
		String processUrl = "pd_reload_file";
		dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc.isRequired() && doc.isUnfinished() ? doc : null);

		// For doc security policy
		List docSecurityPolicyList = new ArrayList();
		boolean isShowDocSecurityPolicy = false;
		int oldDocSecurityPolicyKey = 0;
		oldDocSecurityPolicyKey = doc.getDocSecurityPolicyKey();
		docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
		if (company.hasDocSecurityModule() && (docSecurityPolicyList != null && docSecurityPolicyList.size() > 0)) {
			if (isDocBase) {
				if (pp.canManage() || user.hasRole("doc_admin")) {
					isShowDocSecurityPolicy = true;
				}
			} else {
				if (pp.canManage()) {
					isShowDocSecurityPolicy = true;
				}
			}
			if (doc.getDocSecurityPolicyKey() == 0 // user have no change on policy
					&& user.getUserKey() == doc.getCreatedBy()) { // user is the doc owner
				isShowDocSecurityPolicy = true;
			}
		}
		List<DocConfidentiality> docConfidentialityList = this.docSecurityIF.loadDocConfidentialities(null, company);
		cont.put("docConfidentialityList", docConfidentialityList);

		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		cont.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
		fs.put("oldDocSecurityPolicyKey", oldDocSecurityPolicyKey + "");
		List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
		cont.put("allDocServerList", allDocServerList);
		fs.put("is_required_flag", "N");

		if (fs.containsKey("doc_is_reload")) {
			cont.put("pp", pp);
			cont.put("is_reload", fs.getBool("doc_is_reload"));
			cont.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
		}
		TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);

		// history issue
		List<Doc> docVersionList = docIF.getProjDocListByNewestDoc(company.getCompanyKey(), doc.getDocObjKey(),
				doc.getProjObjKey());
		Set<Integer> docObjKeys = new HashSet<>();
		docObjKeys.addAll(docVersionList.stream().map(Doc::getDocObjKey).collect(Collectors.toSet()));
		cont.put("docProcessIssueList",
				this.marsIF.getProjDocProcessRecordList(company.getCompanyKey(), docObjKeys, doc.getProjObjKey()));

		TMWMUtil.setFormSetting(cont, fs);
		if (!pp.getProject().getProjBase().isNonSPTwoTier() && !fs.getBool("is_popup")) {
			displayDoc(cont, "pd_reload_file");
		} else {
			displayTwoTierDoc(cont, "pd_management_k_detail");
		}
	}
	

	private void doReloadFile(WebContext cont) throws ServerException, SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		boolean isRequired = false;

		ProjectPath pp = null;
		Doc oldDoc = null;
		boolean isTwoTier = fs.getBool("is_two_tier");
		// A two-tier request resolves the project from the document itself. Otherwise the path is
		// read from the session cache, which updateFile fills before showing the form.
		if (isTwoTier) {
			oldDoc = computeDoc(company, fs, 2);
			pp = new ProjectPath(company, user, oldDoc);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();
		// Access is granted to project workers, or, on a doc-holder project, to users whose class
		// level passes the company's doc-center check.
		if (!pp.canWork()
		    && !(pp.getProject().getProjBase().isDocHolder() && company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
			throw new AccessViolationServerException("user " + user.getUserKey()
			    + " cannot work on project " + pp.getProjObjKey());


		// Cancel returns before any key is generated or file is stored, so nothing needs cleanup.
		if (fs.getValue("cancel", "N").equals("Y")) { // Cancel clicked
			doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, oldDoc, true);
			rm.forwardRequest(cont, redirCmd);

			return;
		}

		UploadedFile uFile = null;
		cont.put("notShowKm", true);
		// The new object key is generated before the upload because it names the stored file in
		// the project doc directory and becomes the key of the reloaded version, which is read
		// back by that key after the try block.
		int newObjKey = genKey.genKey("obj_key");
		try {
			uFile =
			    fs.getUploadedFile(
			        companyIF.getProjectDocDir(company, project.getProjObjKey()),
			        "" + newObjKey);
			int oldDocObjKey = fs.getInt("dkey", -1);
			oldDoc = docIF.getDoc(company, oldDocObjKey);
			// The dkey comes from the request, so a document that belongs to a project other than
			// the resolved project path, or whose file the user may not update, is refused instead
			// of being reloaded.
			if (oldDoc != null && (oldDoc.getProjObjKey() != pp.getProjObjKey()
			    || !oldDoc.canBeUpdatedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder()))) {
				throw new AccessViolationServerException("user " + user.getUserKey()
				    + " cannot reload doc " + oldDocObjKey + " in project " + pp.getProjObjKey());
			}

			if (uFile == null) {
				// 重新上传时必须提供新文件
				throw new ValidationException("doc_file_name",
				    "msg.validation.no_file_uploaded");
			}

			if (uFile != null) {
				File xmlFile = uFile.getFile();
				// An empty upload counts as a failed upload, not as a missing file.
				if (xmlFile != null && xmlFile.length() == 0 && !isRequired) {
					throw new ValidationException("doc_file_name",
					    "msg.xml_template_upload_failed");
				}
			}

			if (oldDoc.isUnfinished()) {
				cont.put("defineRequiredFile", Boolean.TRUE);
			}

			docIF.reloadProjFile(pp, user, company, oldDoc, newObjKey, uFile,
			    fs, TMWMUtil.getEncoding(cont));
			
			// The parent's cached object is dropped so the next read of the folder or task sees
			// the reloaded document.
			objIF.removeCachedObject(company.getCompanyKey(), oldDoc.getParentObjKey());
			
			cont.put("is_required", oldDoc.isRequired());
			cont.put("Doc", oldDoc);
			_cat.debug("reload ok so far");

		} catch (ValidationException ve) { // back to re-edit
			_cat.debug("reload failed: ", ve);
			FileUtil.deleteFile(uFile);
			doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());

			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);

			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			int oldDocObjKey = fs.getInt("dkey", -1);
			if (oldDoc != null)
				cont.put("Doc", oldDoc);
			// The doc key is written back into the form so that resubmitting the re-edit page
			// targets the same document.
			fs.put("dkey", Integer.toString(oldDocObjKey));
			if (oldDoc != null) {
				fs.put("doc_summary_file", oldDoc.getDocSummary());
				cont.put("is_required", oldDoc.isRequired());
			}
			if (pp.getProject().getProjBase().isDocVersionEnabled()) {
				if (oldDoc != null)
					docIF.putDocVersionOptions(cont, project, oldDoc.getKnowledgeTypes(),
					    oldDoc.getCurrVersion(), oldDoc.getPrevVersion());
				List<DocVersionDef> allDocVersionDefs =
				    _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping =
				    _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company,
				        pp.getProjObjKey(), allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap =
				    _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

			cont.put("Doc", oldDoc);

			dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);
			List docSecurityPolicyList = new ArrayList();
			boolean isShowDocSecurityPolicy = false;
			int oldDocSecurityPolicyKey = 0;
			oldDocSecurityPolicyKey = fs.getInt("docSecurityPolicyKey", 0);
			docSecurityPolicyList =
			    docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			if(company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0 ) {
				if(isDocBase){
					if(pp.canManage() || user.hasRole("doc_admin")) {
						isShowDocSecurityPolicy = true;
					}
				} else {
					if(pp.canManage()) {
						isShowDocSecurityPolicy = true;
					}
				}
				// The creator may pick a policy only while the document has none (key 0), in
				// addition to managers and, for the doc base, doc_admin users.
				if(oldDoc != null && oldDoc.getDocSecurityPolicyKey() == 0 && user.getUserKey() == oldDoc.getCreatedBy()) {
					isShowDocSecurityPolicy = true;
				}
			}
			cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
			cont.put("docSecurityPolicyList", docSecurityPolicyList);
			cont.put("oldDocSecurityPolicyKey", "" + oldDocSecurityPolicyKey);
			fs.put("oldDocSecurityPolicyKey", "" + oldDocSecurityPolicyKey);
			
			List<DocServer> allDocServerList = docIF.loadActiveDocServers(company);
			cont.put("allDocServerList", allDocServerList);
			cont.put("sysLockDKey", fs.getValue("sysLockDKey"));

			fs.markLabel("doc_file_name");
			fs.put("is_required_flag", "N"); // if user has reloaded the file. It's not
			                                 // required any more
			TMWMUtil.setFormSetting(cont, fs);

			displayDoc(cont, "pd_reload_file");
			return;

		} catch (ServerException se) {
			_cat.debug("relaod failed: ", se);
			FileUtil.deleteFile(uFile);
			throw se;

		} catch (Exception e) {
			_cat.debug("relaod failed", e);
			FileUtil.deleteFile(uFile);
			throw new ServerException(e);
		}

		// Send notification
		String notify = fs.getValue("notification_flag", "N");
		// This loads the version created under newObjKey, not oldDoc; the notification and the
		// JSON response describe the new file.
		Doc doc = docIF.getDoc(company, newObjKey);
		if (notify.equals("Y")) {
			// A failed email is only logged, because the reload has already been saved by this
			// point and is not undone.
			try {
				String emailTo = fs.getValue("mail_to", "");
				String extraEmailTo = fs.getValue("extra_email_list", "");
				String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
				String emailSubject = fs.getValue("subject", "");
				String emailContents = fs.getValue("email_contents", "");
				_cat.info("ProjectDocWIF: 5471");
				_notifierIF.emailDocTwo(
				    company,
				    user,
				    pp,
				    doc,
				    emailTo,
				    emailSubject,
				    emailContents,
				    extraEmailTo,
				    3,
				    hiddenExtraEmailTo,
				    TMWMUtil.getLanguage(cont),
				    String.valueOf(0));
			} catch (Exception e) {
				_cat.warn("fail to send email notification for file reload");
			}
		}

		// return to display doc
		doReturnJsonResponseDataForDoReloadFile(cont, pp, fs, doc, uFile);

		TMWMUtil.setDoneMessage(cont, "msg.done.reload_doc_file");
		displayDoc(cont, null);
		String menuTag = TMWMUtil.getMenuTag(cont);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
		    null, null);
	}

	private void updateFile(WebContext cont) throws ServerException,
	    SkipTemplateException {
		boolean isDocBase = isDocBase(cont);
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		// Get doc key
		Doc doc = computeDoc(company, fs, 2);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		ValidationException ve = new ValidationException();

		// updating document file (only competent persons can do).
		if (!doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())) {
			String msg =
			    String.format("User %d cannot manage project %d", user.getUserKey(),
			        pp.getProjObjKey());
			throw new AccessViolationServerException(msg);
		}

		// Caching the path here lets the reload request that follows find the project without the
		// two-tier flag.
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		List<Doc> folders =
		    docIF.getDocFoldersWithAuthentication(pp, company, user,
		        doc.getParentObjKey(), 0);

		cont.put("Folders", folders);
		multiUDAProcess(cont, doc);

		String processUrl = "pd_upd_file";
		dealWithProcessStateFlowOfOneDoc(cont, processUrl, doc);

		if (doc.isUnfinished()) {
			cont.put("defineRequiredFile", Boolean.TRUE);
		}
		TaskflowBase preVersionProcessState =
		    _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);
		// A state instance key of 0 means no workflow state, so nothing is loaded and
		// isFinishedOrRejectedState stays unset.
		if (doc.getStateInstanceKey() != 0) {
			StateInstance stateInstance =
			    _taskFlowIF.loadStateInstance(company.getCompanyKey(),
			        doc.getStateInstanceKey());
			cont.put("isFinishedOrRejectedState", Boolean.valueOf(stateInstance.isFinishedOrRejectedState()));
		}

		doc.toFormSetting(fs);
		cont.put("Doc", doc);
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));
		cont.put("DocCategory",
		    session.getAttribute(
		        cont,
		        company.getDomainId(),
		        project.getProjObjKey()
		            + "doc_category"));
		docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));

		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);

		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
			docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(),
			    doc.getCurrVersion(), doc.getPrevVersion());
			List<DocVersionDef> allDocVersionDefs =
			    _docVersionIF.loadAllDocVersionDefs(company);
			List<ProjDocVersionMapping> allProjDocVersionMapping =
			    _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company,
			        pp.getProjObjKey(), allDocVersionDefs);
			Map<String, String> versionDefsKeyNameMap =
			    _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
			cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
			cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
			cont.put("defaultVersionDefs", allDocVersionDefs);
		}

		boolean isShowDocSecurityPolicy = false;
		List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
		if(company.hasDocSecurityModule() && docSecurityPolicyList != null && docSecurityPolicyList.size() > 0){
			boolean isCreator = doc.getCreatedBy() == user.getUserKey();
			boolean hasNotSet = doc.getDocSecurityPolicyKey() <= 0;
			// The policy choice is shown to managers, to admins on a cross-project doc holder, or
			// to the creator while no policy is set (key 0 or below).
			if(pp.canManage() || (pp.isCrossProjDocHolder() && user.isAdmin()) || (isCreator && hasNotSet)){
				isShowDocSecurityPolicy = true;
			}
		}
		
		cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
		cont.put("docSecurityPolicyList", docSecurityPolicyList);
		
		List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
		cont.put("docConfidentialityList", docConfidentialityList);

		// When the process is unavailable the method stops before the form is stored or any page
		// is chosen.
		if (!checkProcessAvailable(cont)) {
			return;
		}

		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
		cont.put("sda_order", sdaDefs);
		
		String checkedRestricDate = doc.getRestrictActualDate().equals("Y") ? "checked" :"";
		cont.put("checkedRestricDate", checkedRestricDate);
		
		List<TaskBase> tasks = project.getTasks();
		int taskKey = doc.getParentObjKey();
		Boolean isFromTask = false, hasActualFinish = false;
		// There is no break, and the flags are only ever set to true. A document counts as from a
		// task if any task key equals its parent key, and as finished if any such task has a
		// nonzero actual finish.
		for(TaskBase tb : tasks) {
			if(tb.getTaskObjKey() == taskKey) {
				isFromTask =true;
				if(tb.getActualFinish() != 0) {
					hasActualFinish = true;
				}
			}
		}
		cont.put("isFromTask", isFromTask);
		cont.put("hasActualFinish", hasActualFinish);
		
		// Two-tier parameters are added only when the request carries doc_is_update, whatever its
		// value.
		if (fs.containsKey("doc_is_update")) {
			cont.put("pp", pp);
			cont.put("is_update", fs.getBool("doc_is_update"));
			cont.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
			putDIParameterForTwoTierDoc(cont, company, doc);
		}
		
		prepareAccessListContext(cont, doc);
		
		cont.put("pdfConfidential", pdfWaterMarkIF.isDocPDFConfidential(doc));
		
		// 收集该文档所有版本的 key，用于查询流程问题记录
		List<Doc> docVersionList = docIF.getProjDocListByNewestDoc(company.getCompanyKey(), doc.getDocObjKey(), doc.getProjObjKey());
		// Keys of every version of this document are gathered, and the set removes duplicates, so
		// process issues recorded against older versions are listed too.
		Set<Integer> docObjKeys = new HashSet<>();
		docObjKeys.addAll(docVersionList.stream().map(Doc::getDocObjKey).collect(Collectors.toSet()));
		cont.put("docProcessIssueList", marsIF.getProjDocProcessRecordList(company.getCompanyKey(),docObjKeys,doc.getProjObjKey()));
		
		TMWMUtil.setFormSetting(cont, fs);
		// Non-SP two-tier projects, popups and the doc base use the two-tier detail page; all
		// other cases use the plain update page.
		if (pp.getProject().getProjBase().isNonSPTwoTier()
		    || fs.getBool("is_popup") || isDocBase) {
			displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {

			displayDoc(cont, "pd_upd_file");
		}
	}

	/**
	 * 从文档授权 accessList 得到员工名字、组名字和组织名字，以逗号分隔返回；
	 * accessList 为 "*" 时返回空字符串。
	 */
	private String parseDocCenterDocAccessListName(Company company,String accessList,String userGroupAccessList,String orgAccessList) throws ServerException {
		CompanyOBS comOBS = resourceIF.getCompanyOBS(company.getCompanyKey());
		// A "*" user list returns at once, so the group and organization lists are then not read
		// at all.
		if (accessList.equals("*")) {
        	//可以访问
    		return "";
        }
		StringBuilder names = new StringBuilder();
		List<String> userIds = CtuUtil.makeTokens(accessList, ",");
		
		for (String userId : userIds) {
			UserBrief user = comOBS.getUserByUserID(userId.trim());
			if (user == null) {
				continue;
			}
			// A comma is added only when something precedes the new name, so the result has no
			// leading or trailing comma. For example, users "a,b" and group "g" give
			// "NameA,NameB,GroupG".
			if (names.length() != 0) {
				names.append(",");
			}
			names.append(user.getDisplayName());
		}

		List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
		List<UserGroup> groups = userIF.getUserGroups(company);
		for (String groupId : groupIds) {
			for (UserGroup userGroup:groups) {
				// Suspended groups are left out, and only the first group with a matching ID is
				// used.
				if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
					if (names.length() != 0) {
						names.append(",");
					}
					names.append(userGroup.getGroupName());
					break;
				}
			}
		}
		
		// Organizations are skipped when the list is null or "*". A token that fails to parse
		// becomes key -1.
		if(orgAccessList != null && !orgAccessList.equals("*")){
			List<String> orgKeys = CtuUtil.makeTokens(orgAccessList, ",");
			for (String orgKeyStr : orgKeys) {
				int orgKey = TMServerUtil.parseInt(orgKeyStr, -1);
				Organization org = comOBS.getOrganization(orgKey);		
				if (org == null) {
					continue;
				}
				if (names.length() != 0) {
					names.append(",");
				}
				names.append(org.getOrgBase().getName());
			}
		}
		
		return names.toString();
	}
	
	/**
	 * 从文件授权 accessList 中取出有效（未归档、未停用）的员工ID和未停用的组ID，
	 * 以逗号分隔返回。
	 */
	private String parseDocCenterDocAccessList(Company company,String accessList,String userGroupAccessList) throws ServerException {
		OBSRoot obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0);
		StringBuilder ids = new StringBuilder();
		List<String> userIds = CtuUtil.makeTokens(accessList, ",");
		for (String userId : userIds) {
			UserBrief user = obsTree.getUserByUserID(userId.trim());
			// Unknown, archived or suspended users are dropped. For example, "u1, u2" where u2 is
			// suspended gives "u1", with the ID trimmed.
			if (user != null && !user.isArchived() && !user.isSuspended()) {
				if (ids.length() != 0) {
					ids.append(",");
				}
				ids.append(userId.trim());
			}
		}
		List<String> groupIds = CtuUtil.makeTokens(userGroupAccessList, ",");
		List<UserGroup> groups = userIF.getUserGroups(company);
		for (String groupId : groupIds) {
			for (UserGroup userGroup:groups) {
				// Group IDs are kept only when a non-suspended group has that ID, so an unknown ID
				// leaves no trace in the result.
				if (groupId.equals(userGroup.getGroupID()) && !userGroup.isSuspended()) {
					if (ids.length() != 0) {
						ids.append(",");
					}
					ids.append(userGroup.getGroupID());
					break;
				}
			}
		}
		return ids.toString();
	}

	/**
	 * Used when update the attachment of an existing doc, or set the attachment for an unfinished doc.
	 * Parameters
	 * - object_key: doc object_key;
	 * - extra_email_list: extra email recipients;
	 * - hidden_extra_email_list: extra hidden email recipients;
	 * - curr_version: the version # should be set to;
	 */
	private void doUpdateFile(WebContext cont) throws ServerException, SkipTemplateException
	{

		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		if ( cont.getRequest().getParameter( "delete" ) !=null ) {
			deleteFile(cont);
			return;
		}

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting (cont.getRequest(), false);

		CtuResourceBundle rb = user.getResourceBundle();

		_cat.info("thumbnail location: " + fs.getValue("photo_location"));

		Doc doc = computeDoc(company, fs, 2);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();

		//- case: Update in Process;
		if (fs.getValue("updateContent").equals("process")) {
			updateProcessOfDoc(cont, company, pp, fs, user, doc, 2);
			return;
		}

		if (! doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()) , pp.isCrossProjDocHolder()))
			throw new AccessViolationServerException("User "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());

		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot update sub doc file");
		if (doc.isUnfinished())
			cont.put("defineRequiredFile", true);

		try {

			ValidationException ve = new ValidationException();
			int stateKey = fs.getInt("state_key", 0);
			int stateInstanceKey = fs.getInt("state_instance_key", -1);
			if ((stateKey != 0) && (doc.getDocType() == 2) && doc.isRequired() &&  doc.getSize() == 0) {
				ve.addMessage(doc.getDocSummary()+" "+rb.getString("wm.msg.doc_type_file_no_file_cant_execute_workflow"));
			}

			if ((stateInstanceKey != -1) && (stateInstanceKey != doc.getStateInstanceKey()) && (doc.getDocType() == 2) && doc.isRequired() &&  doc.getSize() == 0) {
				ve.addMessage(doc.getDocSummary()+" "+rb.getString("wm.msg.doc_type_file_no_file_cant_execute_workflow"));
			}


			if ( !ve.hasMessage() ) {
				docIF.updateProjFile(pp, user, company, doc, fs);

				String notify = fs.getValue("notification_flag", "N");
				if (notify.equals("Y")) {
					try {
						String emailTo = fs.getValue("mail_to", "");
						String extraEmailTo = fs.getValue("extra_email_list", "");
						String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
						String emailSubject = fs.getValue("subject", "");
						String emailContents = fs.getValue("email_contents", "");

						Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
                        _cat.info("ProjectDocWIF: 5830");
						_notifierIF.emailDocTwo (company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo,
								3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));

					} catch (Exception e) {
						_cat.warn("fail to send email notification for file update");
					}
				}

				if (fs.containsKey("curr_version")) {
					//- version changed: continue with the parent doc;
					String currVersion = fs.getValue("curr_version", doc.getCurrVersion());
					if (! currVersion.equals(doc.getCurrVersion())) {
						Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());
						doc = docIF.getDoc(company, newDoc.getParentObjKey());
					}
				}
			}

			
			displayDoc(cont, null);
			String menuTag = getDocManagementMenu(cont);

			String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
            if (forwardPage.trim().length()==0) {
                forwardPage = menuTag;
            }

            doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, doc, false);

            TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_file");
			TMWMUtil.setDisplay(cont, null, menuTag, null);

		}
		catch (ValidationException ve) {

			doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);

			TMWMUtil.setValidationMessages(cont, ve.getMessages());


			List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
			cont.put("Folders", folders);

			dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), doc);

			// set doc authentication parameters in velocity context
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			cont.put("Doc", doc);
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList",knowledgeKeyList);

			if (pp.getProject().getProjBase().isDocVersionEnabled())
			{
				docIF.putDocVersionOptions(cont, project,  doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());

				List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company,pp.getProjObjKey(), allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);

				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

            boolean isShowDocSecurityPolicy = false;
			List<DocSecurityPolicy> docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
            if (company.hasDocSecurityModule() && docSecurityPolicyList!=null && docSecurityPolicyList.size()>0)
            {
                boolean isCreator = doc.getCreatedBy() == user.getUserKey();
                boolean hasNotSet = doc.getDocSecurityPolicyKey()<=0;
                if (pp.canManage() || (pp.isCrossProjDocHolder() && user.isAdmin()) || (isCreator && hasNotSet))
                {
                    isShowDocSecurityPolicy = true;
                }
            }

            cont.put("isShowDocSecurityPolicy", isShowDocSecurityPolicy);
            cont.put("docSecurityPolicyList", docSecurityPolicyList);

			List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null,company);
			cont.put("docConfidentialityList",docConfidentialityList);


			TMWMUtil.setFormSetting(cont, fs);
			displayDoc(cont, "pd_upd_file");
		}
	}


	private void previewThumbnail(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getThumbnail(cont, false);
	}

	/**
	 * Called when download or preview an attachment.
	 */
	private void downloadFile(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getFile(cont, true);
	}

	private void previewFile(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getFile(cont, false);
	}

	private void getFile(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException
	{
		Doc doc = null;
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		String pathArg = TMWMUtil.getCommandArg(cont);

		if ("pd_download_file".equals(TMWMUtil.getCommandName(cont))) {

			if (StringUtil.isBlank(pathArg) || pathArg.startsWith("download"))
				doc = computeDoc(company, fs, 2);
			else
				doc = docIF.getDoc(company, Integer.valueOf(pathArg.substring(0, pathArg.indexOf('/'))).intValue());

		}
		else {

			int idx = pathArg.indexOf('/');
			Integer dkey = Integer.valueOf(idx == -1 ? pathArg : pathArg.substring(0, idx));
			doc = computeDoc(company, dkey.intValue());
		}

		if (doc.isFileDeleted())
			throw new InvalidParameterServerException("can not retrieve deleted file");

		Project project = projectIF.getProject(company, doc.getRootObjKey());
		String filePath = companyIF.makeDocFilePath(company, project.getProjObjKey(), doc.getDocObjKey());
		String fileType = doc.getFileType();
		String sendFileName = doc.getOriginalFileName();
		int downloadLogKey = docIF.createFileDownloadLog(company, user, doc);

		if (company.hasDistributedDocServiceModule()) {

			if (fs.containsKey("ReadOnlySecurityToken")) {

				String token = fs.getValue("ReadOnlySecurityToken");
				APIUserInfo userInfo = userIF.getAPIUserInfo(token);

				if (userInfo != null && (! userInfo.isExpired()))
					SimpleFiles.sendFile(cont, new File(filePath), sendFileName, fileType);
				throw new InvalidParameterServerException("ReadOnlySecurityToken: " + token + " is not authorized to download this file.");
			}
			else {

				DocServer usedDocServer = userIF.getDownloadDefaultDocServer(company, user, cont, session);
				String dssDocDownloadUrl = docIF.encodeDssDocDownloadUrl(company, user, usedDocServer, downloadLogKey, doc, fs.getInt("dssHttpPort", -1));

				if (dssDocDownloadUrl != null) {

					try {
						cont.getResponse().sendRedirect(dssDocDownloadUrl);
					} catch (Exception e) {
						_cat.warn("dss redirect failed!", e);
					}

					throw new SkipTemplateException();
				}
			}
		}

		boolean canBeDownload = false;
		boolean canPreviewAndDownloadDocInFolder  = true;
		ProjectPath pp = null;

		try {

			pp = new ProjectPath(company, user, doc);
			canBeDownload = doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder());

			if (canBeDownload) {

    			String URLCommand = cont.get("URLCommand").toString();
    			if (URLCommand.equals("pd_download_file") || URLCommand.equals("pd_preview_file")) {
    			    canPreviewAndDownloadDocInFolder = doc.canPreviewAndDownloadDocInFolder(company.getCompanyKey(), user.getUserKey());
    			}
			}

		} catch (ServerException se) {
			throw se;
		}

		if (!canBeDownload) {
			if (doc.getStateInstanceKey()>0){
				String warnMsg="wm.msg.rejected_view_cause_doc_workflow";
				cont.put("Printable", true);
				TMWMUtil.setDoneMessage(cont, warnMsg);
				return;
			}
        	throw new InvalidParameterServerException("User "+user.getUserKey()+" is not authorized to download this file.");
		}

		if (!canPreviewAndDownloadDocInFolder ) {
			String warnMsg="v9.label.doc_cannot_preview_and_download_without_process";
			cont.put("Printable", true);
			TMWMUtil.setDoneMessage(cont, warnMsg);
			return;
        }

		boolean isDocSecurity = fs.getValue("isDocSecurity", "N").equalsIgnoreCase("Y");
        boolean isUnderDocSecurity = false;

        if ( (company.hasDocSecurityModule() && doc.getCreatedBy() != user.getUserKey()) || isDocSecurity) {

            DocSecurityPolicy securityPolicy = null;

            if(fs.getValue("policy_key").length() > 0 && doc.getDocSecurityPolicyKey() <= 0)
            {
                securityPolicy = docSecurityIF.getDocSecurityPolicyByKeyStr(company, fs.getValue("policy_key"));
            }
            else
            {
                securityPolicy = docIF.getRecentPolicyByDoc(company, project, doc);
            }

            List policyAuthList = docSecurityIF.getPolicyAuthList(company, user, securityPolicy, pp.getProject(), pp.getUserProjRole());

            String pdfPath	=	"";
            if (isDocSecurity || (!isDocSecurity	&&	securityPolicy	!= null	&&	!policyAuthList.contains("DownloadingSrcFile")))
            {
            	try{
                	pdfPath	=	docIF.pdfEncryption(company, project, user, Integer.toString(doc.getDocObjKey()),
                            doc.getFileType(), true, doc.getOriginalFileName(), policyAuthList,false,doc.getConfidentialityKey());
                	if(pdfPath.trim().length()==0){
                		throw new ServerException("pdfEncryption() faile!!");
                	}
            		if(	fileType.equals("application/pdf")	||	pdfPath.trim().length() !=	0		){
            			isUnderDocSecurity =	true;
            		}
            	} catch(ServerException e){
    				_cat.warn("cannot download file", e);

    				String menuTag = getDocManagementMenu(cont);
    				String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
    				if (forwardPage.trim().length()==0) {
    					forwardPage = menuTag;
    				}

    				String warnMsg = "";
    				if(!(fileType.endsWith("word") || sendFileName.endsWith(".doc") || fileType.endsWith("excel") || sendFileName.endsWith(".xls") ||
    						fileType.endsWith("powerpoint") || sendFileName.endsWith(".ppt") || fileType.endsWith("plain") || fileType.endsWith("jpeg") ||
    						fileType.endsWith("bmp") || fileType.endsWith("png") || fileType.endsWith("gif") || fileType.endsWith("pdf") || fileType.endsWith("txt")))
    					warnMsg = "wm.label.change_pdf_fail_type";
    				else
    					warnMsg = "wm.label.change_pdf_fail_transfer";	//無法轉為PDF

    				if (fs.containsKey("fromapply_auth"))
    				{
    					cont.put("Printable", true);
    					TMWMUtil.setDoneMessage(cont, warnMsg);
    				}
    				else
    				{
    					TMWMUtil.setDoneMessage(cont, warnMsg);
    					TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
    					TMWMUtil.setDisplay(cont, null, menuTag, null);
    				}
    				return;

            	}

				if (pdfPath.length() > 0)
				{
					filePath = pdfPath;

					if (sendFileName.endsWith(".pdf") == false)
						sendFileName = sendFileName + ".pdf";
				}
            }
        }

		if(isUnderDocSecurity)
		{
			fileType =	"application/pdf";
		}

		if (!forceDownload) {

			//- a PDF that may not be downloaded is shown on the confidential preview page
			if ("PDF".equalsIgnoreCase(doc.getFileExtension()) && (! pdfWaterMarkIF.isDocPDFDownloadable(doc))) {
				try {
					cont.put("Doc", doc);
					cont.put("Printable", true);
					TMWMUtil.setDisplay(cont, null, "pd_preview_confidential_pdf", "pd_preview_confidential_pdf");
					return;
				} catch (Exception e) {
					_cat.error("fail to add watermark", e);
				}
			}

			String fileExtension = doc.getFileExtension();

			if (fileExtension == null) {
				fileExtension = "";
			}

			//- handle 3d file preview
			if (AppConstants.FILE_TYPE_3D.contains(fileExtension.toUpperCase())) {
				cont.put("command", "pd_download_file");
				cont.put("objKey", doc.getDocObjKey());
				cont.put("fileName", doc.getOriginalFileName());
				cont.put("Printable", true);

				TMWMUtil.setDisplay(cont, null, "preview_3d_file", "preview_3d_file");
				return;
			}
		}

		if (pdfWaterMarkIF.isDocPDFConfidential(doc)) {

			File file = null;

			try {
				file = pdfWaterMarkIF.addWaterMarkToPDF(company, user, doc);
				SimpleFiles.sendFile(cont, file, sendFileName, fileType, forceDownload);

			} catch (Exception e) {

				if (file == null)
					return;

				try {
					Files.deleteIfExists(file.toPath());
				} catch (Exception e1) {
					//- failure to remove the watermarked copy is ignored;
				}
			}
			return;
		}

		SimpleFiles.sendFile(cont, new File(filePath), sendFileName, fileType, forceDownload);
		throw new InvalidParameterServerException("cannot download file");
	}


	/**
	 * Display a thumbnail of an attached photo.
	 */
	private void getThumbnail(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException
	{
		Doc doc = null;
		Company company = TMWMUtil.getCompany(cont);
		TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		String pathArg = TMWMUtil.getCommandArg(cont);

		if ("pd_download_file".equals(TMWMUtil.getCommandName(cont))) {
			doc = computeDoc(company, fs, 2);
		}
		else {
			int idx = pathArg.indexOf('/');
			Integer dkey = Integer.valueOf(idx == -1 ? pathArg : pathArg.substring(0, idx));
			doc = computeDoc(company, dkey.intValue());
		}

		Project project = projectIF.getProject(company, doc.getRootObjKey());
		String filePath = companyIF.makeDocFilePath(company, project.getProjObjKey(), doc.getDocObjKey());
		String fileType = doc.getFileType();
		String sendFileName = doc.getOriginalFileName();

		if (docIF.checkDocPhotoSupported(doc) == true) {

			filePath = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey())
					+ "/"
					+ doc.getDocObjKey()
					+ ".jpg";

			File f = new File(filePath);

			if (! f.exists()) {

				String projDocDir = companyIF.getProjectDocDir(company, project.getProjObjKey());
				String photoThumbnailDir = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey());
				String originalFileName = projDocDir + "/" + doc.getDocObjKey();
				String photoKeyStr = Integer.toString(doc.getDocObjKey());

				try {
					docIF.resizePhotoForThumbnail(doc, originalFileName, photoThumbnailDir, photoKeyStr);
				}
				catch (IOException e) {
					_cat.error("fail to create thumbnail");
				}
			}
		}
		else {
			//- a document that is no photo has no thumbnail: its file goes out as a preview sends it, with the preview's checks
			this.getFile(cont, forceDownload);
			return;
		}

		SimpleFiles.sendFile(cont, new File(filePath), sendFileName, fileType, forceDownload);
	}

	/**
	 * Display an attached photo.
	 */
	protected void previewPhoto(WebContext cont) throws ServerException, SkipTemplateException
	{
		this.getPhoto(cont, false);
	}
	
	protected void createThumbnailPhoto(WebContext cont) throws ServerException, SkipTemplateException {
		// new FS
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		
		// Without the user's own company_key, the reply carries no thumbnailList and no error.
		JSONObject extraResponseData = new JSONObject();
		try {
			if (fs.containsKey("company_key")) {
				Company company = companyIF.findCompany(fs.getInt("company_key", -1));
				
				if(company != null && company.getCompanyKey() == TMWMUtil.getCompany(cont).getCompanyKey()) {
			    	int compKey = company.getCompanyKey();
			    	List<ProjectBase> projects = projectIF.getProjects(compKey);
			    	List<String> thumbnailList = new ArrayList<String>();
			    	StringBuilder photoExtraWhere = new StringBuilder();
			    	// Only photos not marked deleted get thumbnails.
			    	photoExtraWhere.append(" AND p.is_photo_deleted = 'N'");
			    	for (ProjectBase project: projects) {
			    		int projKey = project.getProjObjKey();
			    		List<Photo> photos = docIF.findPhotos(compKey, projKey, photoExtraWhere.toString());
			    		
			    		for (Photo photo: photos) {
			    			int photoKey = photo.getPhotoObjKey();
			    			String projPhotoDir = companyIF.getProjectPhotoDir(company, projKey);
		    		    	String originalFileName = projPhotoDir + "/" + photoKey;
			    			String projPhotoThumbnail = companyIF.getProjectPhotoThumbnailDir(company, projKey);
				    		String photoKeyStr = Integer.toString(photoKey);
				    		// generating thumbnail
				    		Boolean success = false;
				    		try {
				    			success = docIF.resizePhotoForThumbnail(photo, originalFileName, projPhotoThumbnail, photoKeyStr);
				    		} catch (IOException ioe) {
				    			_cat.warn(ioe.getMessage());
				    			success = false;
				    		}
				    		
				    		// Each entry reads like "PhotoKey 12 in ProjectKey 5: true".
				    		thumbnailList.add("PhotoKey " + photoKeyStr + " in ProjectKey " + projKey + ": " + success);
			    		}
			    	}
			    	
			    	extraResponseData.put("thumbnailList", thumbnailList);
				}
			}
		} catch (Exception e) {
			// Any other exception ends the whole batch. thumbnailList is added only after the
			// loop, so this error reply has none of the results.
			TMWMUtil.setResponseDataToJSONType(cont, new ValidationException("creating thumbnail failed."), false, extraResponseData);
			return;
		}
		
		TMWMUtil.setResponseDataToJSONType(cont, null, false, extraResponseData);
	}
	
	protected void downloadPhoto(WebContext cont) throws ServerException, SkipTemplateException {
		getPhoto(cont, true);
	}

	/**
	 * A non-blank command arg must contain '/'. Only the digits before the first '/' are read, so
	 * without a slash substring(0, -1) throws. The thumbnail flag is read only from form fields,
	 * so this form always serves the original.
	 */
	private void getPhoto(WebContext cont, boolean forceDownload) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
		Company company = TMWMUtil.getCompany(cont);
		
		String pathArg = TMWMUtil.getCommandArg(cont);
		
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		Project project = pp.getProject();
		
		int photoObjKey;
		boolean isThumbnail = false;
		if (StringUtil.isBlank(pathArg)) {
			photoObjKey = fs.getInt("photoObjKey", -1);
			if (fs.getInt("thumbnail", -1) ==1) isThumbnail = true;
		} else {
			photoObjKey = Integer.valueOf(pathArg.substring(0, pathArg.indexOf('/')));
		}
		Photo photo = docIF.getPhoto(company.getCompanyKey(), photoObjKey);
		
		if (photo == null)
			throw new ServerException(MessageFormat.format("photoObjKey {0} does not exist.", photoObjKey));
		
		String filePath = "";
		
		// Thumbnails are stored as "<photoKey>.jpg" and originals under the bare key. Both
		// directories come from the current ProjectPath project, not from the photo itself.
		if (isThumbnail) {
			filePath = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey()) + "/" + photo.getPhotoObjKey() + ".jpg";
		} else {
			filePath = companyIF.getProjectPhotoDir(company, project.getProjObjKey()) + "/" + photo.getPhotoObjKey();
		}
		
		File f = new File(filePath);
		if (!f.exists()) {
			try {
				// The 404 is sent before throwing so the client gets a status even though the
				// exception ends the request.
				cont.getResponse().sendError(404);
			} catch (IOException e) {
				_cat.warn(e.getMessage());
			}
			throw new ServerException("File not found");
		}
		
		SimpleFiles.sendFile(cont, new File(filePath), photo.getFileName(), "image/" + photo.getFileType(), forceDownload);
	}
	
	private ArrayList<Object> computeDocTaskPath(Doc d) {
		ArrayList<Object> path = new ArrayList<Object>();
		int p = d.getParentObjKey();
		int cKey = d.getCompanyKey();
		TaskBase lastT = null;
		// The walk stops at the root, at a missing parent, or when the lookup returns the same
		// instance as the previous step. That last check keeps a node that is its own parent from
		// looping forever. The result runs leaf to root.
		while (d.getRootObjKey() != p) {
			TaskBase t = taskIF.getTaskBase(cKey, p);
			if (t == null || t == lastT) break;
			path.add(t);
			p = t.getParentObjKey();
			lastT = t;
		}
		return path;
	}
	
	private ArrayList<Object> computeDocTopicPath(Doc d) {
		ArrayList<Object> path = new ArrayList<Object>();
		int p = d.getParentObjKey();
		int cKey = d.getCompanyKey();
		TopicBase lastT = null;
		while (d.getRootObjKey() != p) {
			TopicBase t = topicIF.getTopicBase(cKey, p);
			if (t == null || t == lastT) break;
			path.add(t);
			p = t.getParentObjKey();
			lastT = t;
		}
		return path;
	}
	
	private ArrayList<Object> computeDocFolderPath(Doc d, User u) {
		ArrayList<Object> path = new ArrayList<Object>();
		int p = d.getParentObjKey();
		int cKey = d.getCompanyKey();
		Folder f;
		Folder lastF = null;
		
		// A lookup failure is logged, and the folders collected up to that point are still
		// returned.
		try {
			while (d.getRootObjKey() != p) {
				f = folderIF.getFolder(cKey, u.getUserKey(), p);
				if (f == null || f == lastF) break;
				path.add(f);
				p = f.getParentObjKey();
				lastF = f;
			}
		} catch (ValidationException e) {
			if (e.hasMessage()) {
				for (ValidationMessage m: e.getMessages())
					_cat.error(m.toString());
			}
			_cat.error("Fail to get folder: ", e);
		} catch (ServerException se) {
			_cat.error("Fail to get folder: ", se);
		}
		
		return path;
	}
	
	private ArrayList<Object> computeDocPath(Doc d, User u) {
		// Other object types give an empty path. Reversing puts the root-most ancestor first,
		// which trimCommonObjPath relies on.
		int objType = objIF.getObjType(d.getCompanyKey(), d.getParentObjKey());
		ArrayList<Object> path = new ArrayList<Object>();
		if (objType == 2) {
			_cat.info("topic tree");
			path = computeDocTopicPath(d);
		} else if (objType == 3) {
			_cat.info("Task tree");
			path = computeDocTaskPath(d);
		} else if (objType == 4){
			_cat.info("Folder tree");
			path = computeDocFolderPath(d, u);
		}
		
		Collections.reverse(path);
		return path;
	}
	
	/**
	 * An empty list gives 0.
	 */
	private int maxPathLength(ArrayList<ArrayList<Object>> paths) {
		int maxLength = 0;
		for (ArrayList<Object> p: paths)
			maxLength = Math.max(p.size(), maxLength);
		return maxLength;
	}
	
	/**
	 * Returns one display path per input, in input order. It skips the leading levels shared by
	 * every path, compared by object key, and stops at the first level where any path ends or
	 * differs. Each entry ends with File.separator, and a path that is all shared prefix becomes
	 * "".
	 */
	private ArrayList<String> trimCommonObjPath(ArrayList<ArrayList<Object>> paths) {
		if (paths.size() == 0) return new ArrayList<String>(); //early return
		
		// find the different part
		int index = 0;
		
		while (true) {
			boolean same = true;
			Object pname = null;
			for (ArrayList<Object> path: paths) {
				if (index >= path.size()) {
					same = false;
					break;
				} else if (pname == null) {
					pname = path.get(index);
				} else if (path.get(index) instanceof Folder && ((Folder) path.get(index)).getFolderObjKey() != ((Folder) pname).getFolderObjKey()) {
					same = false;
					break;
				} else if (path.get(index) instanceof TopicBase && ((TopicBase) path.get(index)).getTopicObjKey() != ((TopicBase) pname).getTopicObjKey()) {
					same = false;
					break;
				} else if (path.get(index) instanceof TaskBase && ((TaskBase) path.get(index)).getTaskObjKey() != ((TaskBase) pname).getTaskObjKey()) {
					same = false;
					break;
				}
			}
			if (!same) // stop the loop as soon as we found it different
				break;
			index++;
		}
		
		int maxLength = maxPathLength(paths);
		String[] newPath = new String[paths.size()];
		Arrays.fill(newPath, "");
		
		// Within one depth, different objects with the same name are told apart by a counter. Two
		// folders named "A" with keys 7 and 9 become "A" and "A (1)". The same key seen again in
		// another path keeps the name already given to it.
		for (int i=index; i<maxLength; i++) {
			Map<String, Integer> added = new HashMap<String, Integer>(); // name -> objKey
			
			for (int j=0; j<paths.size(); j++) {
				ArrayList<Object> path = paths.get(j);
				if (i < path.size()) {
					int counter = 1;
					String n = "";
					
					if (path.get(i) instanceof Folder) {
						Folder folder = (Folder) path.get(i);
						String name = folder.getFolderName();
						n = name;
						while (added.containsKey(n) && added.get(n).intValue() != folder.getFolderObjKey()) {
							n = name + " (" + counter + ")";
							counter++;
						}
						added.put(n, folder.getFolderObjKey());
					} else if (path.get(i) instanceof TopicBase) {
						TopicBase topic = (TopicBase) path.get(i);
						String name = topic.getTopicSummary();
						n = name;
						while (added.containsKey(n) && added.get(n).intValue() != topic.getTopicObjKey()) {
							n = name + " (" + counter + ")";
							counter++;
						}
						added.put(n, topic.getTopicObjKey());
					} else if (path.get(i) instanceof TaskBase) {
						TaskBase task = (TaskBase) path.get(i);
						String name = task.getSda9();
						n = name;
						while (added.containsKey(n) && added.get(n).intValue() != task.getTaskObjKey()) {
							n = name + " (" + counter + ")";
							counter++;
						}
						added.put(n, task.getTaskObjKey());
					}
					
					newPath[j] = newPath[j] + n + File.separator;
				}
			}
		}
		
		return new ArrayList<String>(Arrays.asList(newPath));
	}
	
	/**
	 * Entry j of the result belongs to docsList.get(j).
	 */
	private ArrayList<String> computeTrimmedDocPath(List<Doc> docsList, User user) {
		ArrayList<ArrayList<Object>> paths = new ArrayList<ArrayList<Object>>();
		
		for (Doc d: docsList) {
			_cat.info("computing path for doc: " + d.getAppLongData());
			paths.add(computeDocPath(d, user));
		}
			
		return trimCommonObjPath(paths);
	}
	
	private void addValidationMessageForWatermarkedPDF (Doc doc, CtuResourceBundle rb, ValidationException ve){
		// Only docs whose extension is "PDF", in any case, add a message, formatted as "<summary>:
		// <text>".
		if ("PDF".equalsIgnoreCase(doc.getFileExtension())) {
			String message = String.format("%s: %s", doc.getDocSummary(), rb.getString("v9.error.cannot_download_watermarked_pdf"));
			ve.addMessage(message);
		}
	}
	
	private ArrayList<Doc> getDocsForFolders(Company company, User user, Folder folder, ValidationException ve){
		CtuResourceBundle rb = user.getResourceBundle();
		ArrayList<Doc> docs = new ArrayList<Doc>();
		// This is a breadth-first walk, one level per outer pass. The size is taken before
		// polling, so folders queued during a pass wait for the next one.
		LinkedList<Integer> q = new LinkedList<Integer>(); 
		q.add(folder.getFolderObjKey()); // queue up the folder under question
		
		while (!q.isEmpty()) {
			int s = q.size();
			for (int j=0; j<s; j++) {
				int key = q.pollFirst();
				List<Doc> ds = docIF.getDocsByParentKey(company, key);

				docs.addAll(ds);
				// The confidential flag of the starting folder decides the PDF messages for
				// documents at every depth. The flags of the subfolders are not read.
				if (folder.isPDFConfidential()) {
					for (Doc childrenDoc : ds) {
						addValidationMessageForWatermarkedPDF(childrenDoc, rb, ve); 
					}
				}
				try {
					// Every level is looked up with the starting folder's project, folder type and
					// type key.
					List<Folder> folders = folderIF.getFoldersByParent(company.getCompanyKey(), user.getUserKey(), folder.getProjObjKey(),
							key, folder.getFolderType(), folder.getFolderTypeKey());
					for (Folder f: folders)
						q.add(f.getFolderObjKey());
				} catch (Exception e) {}
			}
		}
		
		return docs;
	}

	/**
	 * Gathers docs from the comma separated docList (numeric object keys plus "t"-prefixed topic
	 * keys), then ends in one of four ways: validation messages, a double-check prompt, a redirect
	 * to the doc server, or a zip streamed to the response.
	 */
	private void batchDownloadFile(WebContext cont) throws ServerException, SkipTemplateException{
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		CtuResourceBundle rb=user.getResourceBundle();
		FormSetting fs=new FormSetting<Object>(cont.getRequest());
		boolean isDocBase=isDocBase(cont);
		// A doc-center request from a user below the allowed class level gets a warning page
		// rather than an exception.
		if (isDocBase&&!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())){
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		ProjectPath pp=ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		ValidationException ve=new ValidationException();
		String docKeys=fs.getValue("docList");
		if (isDocBase){
			fs.put("docBase", "Y");
		}
		// Either browse rights or a doc-holder project combined with doc-center class-level access
		// is enough.
		if (!(pp.canBrowse()||(pp.getProject().getProjBase().isDocHolder()&&company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))){
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot batch download files "+pp.getProjObjKey());
		}
		// Any doubleCheck value other than "Y" keeps the double-check prompt on.
		boolean isNotDoubleCheck=!fs.getValue("doubleCheck", "N").equals("Y");
		String[] docKeyList=docKeys.split(",");
		// An empty docList still splits into one empty key, so the trim test is the one that
		// catches an empty selection.
		if (docKeyList.length<1||docKeys.trim().length()==0){
			ve.addMessage("msg.validation.atLeast_select_one_download");
		}
		Project project=pp.getProject();
		List<Doc> downloadableDocList = new ArrayList<Doc>();
		List<Integer> topicList=new ArrayList<Integer>();
		List<Doc> folderList=new ArrayList<Doc>();
		List<Doc> docsList=new ArrayList<Doc>();// doc that can be downloaded
		Set<Doc> failedDocsList=new HashSet<Doc>();// doc that can not be downloaded must use set.
		List<Integer> folderKeys=new ArrayList<Integer>();
		Doc tmpDoc;
		int k;
		String usedDocServerID=null;
		DocServer usedDocServer=null;
		// usedDocServerID stays null when the module is off or no default server is returned.
		if (company.hasDistributedDocServiceModule()){
			usedDocServer=userIF.getDownloadDefaultDocServer(company, user, cont, session);
			if (usedDocServer!=null){
				usedDocServerID=usedDocServer.getServerId();
			}
		}
		for (String key:docKeyList){
			// Keys starting with "t" are topic keys; any other non-empty key must be numeric, or
			// parseInt throws out of the method.
			if ((key.length()>0)&&!(key.startsWith("t"))){
				k=Integer.parseInt(key);
				try{
					// object type 4 is a folder
					if (objIF.getObjType(company.getCompanyKey(), k)==4){
						folderKeys.add(k);
						continue;
					}
				}catch (Exception ignored){}
				tmpDoc=docIF.getDoc(company, k);
				if (tmpDoc==null){
					ve.addMessage(rb.getString("wm.label.invalid_doc_key"));
				}else if (pdfWaterMarkIF.isDocPDFConfidential(tmpDoc)){
					addValidationMessageForWatermarkedPDF(tmpDoc, rb, ve);
				}else if (tmpDoc.getDocType()==3){
					folderList.add(tmpDoc);
				}else if (tmpDoc.getDocType()==2&&tmpDoc.getSize()!=0){
					if (company.hasDistributedDocServiceModule()&&tmpDoc.isExternalDoc(usedDocServerID)){
						ve.addMessage(tmpDoc.getDocSummary()+"  "+rb.getString("wm.label.incorrect_location.can_not_download"));
					}else if (tmpDoc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
						docsList.add(tmpDoc);
						// Only directly selected docs go here; they are the keys offered back when
						// validation fails.
						downloadableDocList.add(tmpDoc);
					}else{
						String warnMsg="";
						if (tmpDoc.getStateInstanceKey()>0){
							warnMsg=tmpDoc.getDocSummary()+"  "+rb.getString("wm.msg.rejected_view_cause_doc_workflow");
						}else{
							warnMsg=tmpDoc.getDocSummary()+"  "+rb.getString("wm.label.can_not_download");
						}
						ve.addMessage(warnMsg);
					}
				}else{
					ve.addMessage(tmpDoc.getDocSummary()+"  "+rb.getString("wm.label.incorrect_type.can_not_download"));
				}
			}else if ((key.length()>0)&&(key.startsWith("t"))){
				topicList.add(Integer.parseInt(key.substring(1)));
			}
		}
		// get valid doc documents in folders
		for (Doc folder:folderList){
			List<Doc> docsOfFolder;
			docsOfFolder=docIF.getDocsByFolderKey(company, folder.getParentObjKey(), folder.getDocObjKey());
			for (Doc doc:docsOfFolder){
				// if the doc is not a doc object or a doc type or
				// contains distributed doc server and is external doc
				if (doc==null||doc.getDocType()!=2||doc.isArchived()){
					continue;
				}
				if (company.hasDistributedDocServiceModule()&&doc.isExternalDoc(usedDocServerID)){
					continue;
				}
				if (doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
					docsList.add(doc);
				}else{
					failedDocsList.add(doc);
				}
			}
		}
		StringBuilder folderNames=new StringBuilder();
		for (int folderObjKey:folderKeys){
			// A failure while reading one folder drops that folder and moves on to the next.
			try{
				Folder folder=folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
				if (folderNames.length()>0){
					folderNames.append(", ");
				}
				folderNames.append(folder.getFolderName());
				ArrayList<Doc> ds=getDocsForFolders(company, user, folder, ve);
				for (Doc d:ds){
					// if the doc is not a doc object or a doc type or has no content
					if (d==null){
						continue;
					}
					if (d.getDocType()!=2||d.getSize()==0){
						ve.addMessage(d.getDocSummary()+" "+rb.getString("wm.label.incorrect_type.can_not_download"));
						continue;
					}
					if (d.isArchived()){
						continue;
					}
					if (d.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
						docsList.add(d);
					}else{
						failedDocsList.add(d);
					}
				}
			}catch (Exception e){
				_cat.warn("Fail to read folder "+folderObjKey, e);
			}
		}
		_cat.info("folders: {}", folderNames.toString());
		// The message appears only when a folder was selected and nothing at all, direct docs
		// included, is downloadable.
		if (folderNames.length()>0&&docsList.size()==0){
			_cat.info("no docs");
			ve.addMessage(folderNames.append(" ").append(rb.getString("wm.label.empty_docs_list.can_not_download")).toString());
		}
		List<TopicBase> tbList=new ArrayList<TopicBase>(),tbProjList,subTbList=new ArrayList<TopicBase>(),allTbList=new ArrayList<TopicBase>();
		if (topicList.size()>0){
			tbProjList=project.getDocHoldingTopics();
			// Topics not returned by getDocHoldingTopics are dropped.
			for (int topicObjKey:topicList){
				for (TopicBase tb:tbProjList){
					if (topicObjKey==tb.getTopicObjKey()){
						tbList.add(tb);
						break;
					}
				}
			}
			boolean hasNext;
			hasNext=true;
			allTbList.addAll(tbList);
			// Expands the selection one level per pass until a level has no children. Example:
			// selecting topic 5 with children 7 and 8, where 8 has child 9, gives topics 5, 7, 8,
			// 9.
			while (hasNext){
				hasNext=false;
				for (TopicBase tb:tbList){
					for (TopicBase tbProj:tbProjList){
						if (tb.getTopicObjKey()==tbProj.getParentObjKey()){
							subTbList.add(tbProj);
							hasNext=true;
						}
					}
				}
				if (hasNext){
					allTbList.addAll(subTbList);
					tbList=subTbList;
					subTbList=new ArrayList<TopicBase>();
				}
			}
			topicList=new ArrayList<Integer>();
			for (TopicBase tb:allTbList){
				topicList.add(tb.getTopicObjKey());
			}
			for (int topicObjKey:topicList){
				List<Doc> docsOfTopic;
				Doc doc;
				docsOfTopic=docIF.getDocsByParentKey(company, topicObjKey);
				for (Iterator<Doc> iterator=docsOfTopic.iterator();iterator.hasNext();){
					doc=iterator.next();
					// if the doc is not a doc object or a doc type or contains distributed doc server and is external doc
					if (doc==null||doc.getDocType()!=2||doc.isArchived()){
						continue;
					}
					if (company.hasDistributedDocServiceModule()&&doc.isExternalDoc(usedDocServerID)){
						continue;
					}
					if (doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())){
						docsList.add(doc);
					}else{
						failedDocsList.add(doc);
					}
				}
			}
		}
		// trimmed is index-aligned with docsList, so i must advance once per doc in both loops
		// below.
		ArrayList<String> trimmed=computeTrimmedDocPath(docsList, user);
		int i=0;
		Map<String, String> docObjPathMap=new HashMap<String, String>();
		for (Doc doc:docsList){
			StringBuilder docLocation=new StringBuilder();
			_cat.info("doc: "+doc.getAppLongData());
			_cat.info("path: "+trimmed.get(i));
			docLocation.append(trimmed.get(i++));
			docObjPathMap.put(String.valueOf(doc.getDocObjKey()), docLocation.toString());
		}
		// check the user has permission to preview/download doc in folder
		List<Doc> canPreviewAndDownloadDocList=new ArrayList<Doc>();
		Set<Doc> cannotPreviewAndDownloadSet=new HashSet<Doc>(failedDocsList);
		int companyKey=company.getCompanyKey();
		int userKey=user.getUserKey();
		// Reset so that trimmed.get(i) again matches the doc at the same position.
		i=0;
		for (Doc doc:docsList){
			// if user who can download doc in folder , then add the doc into canPreviewAndDownloadDocList list , else
			// add into cannotPreviewAndDownloadSet set
			if (doc.canPreviewAndDownloadDocInFolder(companyKey, userKey)){
				canPreviewAndDownloadDocList.add(doc);
			}else{
				cannotPreviewAndDownloadSet.add(doc);
				docObjPathMap.put(String.valueOf(doc.getDocObjKey()), trimmed.get(i));
			}
			i++;
		}
		// From here on docsList holds only docs passing the folder preview/download check; the
		// rest join the double-check set.
		docsList=canPreviewAndDownloadDocList;
		failedDocsList=cannotPreviewAndDownloadSet;
		String menuTag=getRedirectMenuTag(cont);
		processParameterDocCategory(cont, company, fs, isDocBase);
		// Any validation message stops the download. The valid direct selections are listed, so
		// the client can resubmit just those.
		if (ve.hasMessage()){
			List<String> canDownloadDocKeys=new ArrayList<String>();
			for (Doc doc:downloadableDocList){
				ve.addMessage(doc.getDocSummary()+" "+rb.getString("wm.label.valid_doc_key"));
				canDownloadDocKeys.add(""+doc.getDocObjKey());
			}
			if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
				JSONObject extraResponseData=new JSONObject();
				try{
					extraResponseData.put("canDownloadDocKeys", canDownloadDocKeys);
				}catch (JSONException e){
					_cat.warn("Fail to parse json object.", e);
				}
				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			}else{
				// The non-JSON path reloads the page with the selection narrowed to the
				// downloadable keys.
				fs.put("docList", canDownloadDocKeys.toArray(new String[canDownloadDocKeys.size()]));
				isShowAllDoc(cont, company, fs);
				cont.put("isDocManagementException", true);
				cont.put("directExpand", true);
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return;
		}
		// With doubleCheck=Y this is skipped and only the permitted docs are zipped.
		if (failedDocsList.size()>0&&isNotDoubleCheck){
			cont.put("isRetryBatchDownload", true);
			ve.addMessage(rb.getString("wm.label.batch_download.double_check"));
			String message=null;
			for (Doc doc:failedDocsList){
				// Each entry is shown as the doc's folder path followed by its file name.
				message=docObjPathMap.get(""+doc.getDocObjKey())+doc.getOriginalFileName();
				ve.addMessage(message);
			}
			ve.addMessage(rb.getString("wm.label.batch_download.force_download"));
			isShowAllDoc(cont, company, fs);
			cont.put("isDocManagementException", true);
			cont.put("directExpand", true);
			if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
				TMWMUtil.setResponseDataToJSONType(cont, ve);
			}else {
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				TMWMUtil.setFormSetting(cont, fs);
			}
			return;
		}
		// is_check only applies to JSON responses: it validates and returns without writing
		// download logs.
		boolean isCheckCanDownload=fs.getBool("is_check");
		if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
			if (isCheckCanDownload){
				TMWMUtil.setResponseDataToJSONType(cont, null);
				return;
			}
		}
		// One log entry per doc is written before any content is sent, in docsList order, and that
		// order is passed with the list to the doc server URL.
		List<Integer> downloadLogKeyList=new ArrayList<Integer>();
		for (Doc doc:docsList){
			int downloadLogKey=docIF.createFileDownloadLog(company, user, doc);
			downloadLogKeyList.add(downloadLogKey);
		}
		if (company.hasDistributedDocServiceModule()&&usedDocServer!=null){
			int dssHttpPort=fs.getInt("dssHttpPort", -1);
			String dssDocDownloadUrl=docIF.encodeDssBatchDocDownloadUrl(company, user, usedDocServer, project.getProjObjKey(), downloadLogKeyList, docsList, dssHttpPort);
			// A null URL falls back to building the zip locally.
			if (dssDocDownloadUrl!=null){
				try{
					cont.getResponse().sendRedirect(dssDocDownloadUrl);
				}catch (Exception e){
					_cat.warn("dss redirect failed!", e);
				}
				throw new SkipTemplateException();
			}
		}
		ZipArchiveOutputStream out=null;
		try {
			HttpServletResponse response=cont.getResponse();
			// The file name is the user ID, a dash, the current epoch milliseconds and ".zip".
			response.addHeader("Content-Disposition", "attachment; filename="+CtuUtil.getEncodingFileName(cont, user.getUserID()+"-"+System.currentTimeMillis()+".zip"));
			response.setContentType("application/zip");
			out=new ZipArchiveOutputStream(response.getOutputStream());
			// Entry names use Cp437 when they can be encoded that way. Other names fall back to
			// UTF-8 with the language encoding flag set, plus Unicode extra fields.
			out.setEncoding("Cp437");
			out.setFallbackToUTF8(true);
			out.setUseLanguageEncodingFlag(true);
			out.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NOT_ENCODEABLE);
			String docPath = companyIF.getProjectDocDir(company, project.getProjObjKey());
			String eachFileName = null;
			String path = null;
			String name = null;
			Map<String, Map<String, Integer>> fileMapByPath = new HashMap<String, Map<String, Integer>>();
			for (Doc doc : docsList){
				eachFileName = docPath + File.separator + doc.getDocObjKey();
				path = docObjPathMap.get(String.valueOf(doc.getDocObjKey()));
				name = doc.getOriginalFileName();
				boolean hasDocSecurityModule = company.hasDocSecurityModule();
				boolean isCreaterSelf = doc.getCreatedBy() == user.getUserKey();
				// The doc's creator always gets the stored file, whatever the security policy.
				boolean handles4DocSecurity = hasDocSecurityModule && !isCreaterSelf;
				if (handles4DocSecurity){
					DocSecurityPolicy securityPolicy=docIF.getRecentPolicyByDoc(company, project, doc);
					List policyAuthList = docSecurityIF.getPolicyAuthList(company, user, securityPolicy, pp.getProject(), pp.getUserProjRole());
					// With a policy that does not grant DownloadingSrcFile, an encrypted PDF
					// replaces the source file and ".pdf" is appended to the name.
					if (securityPolicy != null && !policyAuthList.contains("DownloadingSrcFile")){
						String pdfPath = docIF.pdfEncryption(company, project, user, Integer.toString(doc.getDocObjKey()), doc.getFileType(),
								true, doc.getOriginalFileName(), policyAuthList, false, doc.getConfidentialityKey());
						if (pdfPath == null || pdfPath.trim().length() == 0){
							_cat.warn("Doc: " + doc.getOriginalFileName() + " pdfEncryption() faile!!");
						}
						eachFileName = pdfPath;
						if (eachFileName != null && eachFileName.length() > 0){
							if (!name.endsWith(".pdf")){
								name += ".pdf";
							}
						}else{
							failedDocsList.add(doc);
						}
					}
				}
				BufferedInputStream fis = null;
				try{
					// fileMapByPath is shared by all docs, so each call sees the names already
					// used under the same path.
					name = FileUtil.getNotDuplicateFileName(fileMapByPath, path, name);
					fis=new BufferedInputStream(new FileInputStream(eachFileName));
					out.putArchiveEntry(new ZipArchiveEntry(path+name));
					IOUtils.copy(fis, out);
					out.closeArchiveEntry();
				}catch (Exception e){
					_cat.debug("Batch Download File failed!", e);
				}finally{
					IOUtils.closeQuietly(fis);
				}
			}
			response.setStatus(200);
		}catch (Exception e){
			_cat.debug("Batch Download File failed!", e);
			throw new ServerException(e);
		}finally{
			if (out!=null){
				try{
					// finish() writes the zip central directory; without it the archive cannot be
					// read.
					out.finish();
				}catch (Exception ignored){}
				try{
					out.close();
				}catch (Exception ignored){}
			}
		}
		// The response body has already been written, so template rendering must be skipped.
		throw new SkipTemplateException();
	}

	private void deleteFile(WebContext cont) throws ServerException, SkipTemplateException{
		boolean isDocBase=isDocBase(cont);
		// Cancel forwards to the display page before any access check.
		if (isCancel(cont)){
			rm.forwardRequest(cont, "display");
			return;
		}
		Company company=TMWMUtil.getCompany(cont);
		User user=TMWMUtil.getUser(cont);
		FormSetting fs=new FormSetting<Object>(cont.getRequest());
		Doc doc=computeDoc(company, fs, 2);
		// Rights are taken from the doc's own project, not from the cached path.
		ProjectPath pp=new ProjectPath(company, user, doc);
		if (!pp.canManage()){
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		}
		// Cached before deleting so the page forwarded to sees this project.
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
		docIF.deletePhysicalFile(user, company, pp.getProject(), doc);
		// forward to the original page
		String menuTag=getDocManagementMenu(cont);
		String forwardPage=makeForwardPageForMultiUDA(cont, pp, doc);
		// A blank forward page falls back to the doc management menu.
		if (forwardPage.trim().length()==0){
			forwardPage=menuTag;
		}
		if (pp.getProject().getProjBase().isNonSPTwoTier()||isDocBase){
			TMWMUtil.setResponseDataToJSONType(cont, null);
		}else{
			TMWMUtil.setDoneMessage(cont, "msg.done.delete_file");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
			TMWMUtil.setDisplay(cont, null, forwardPage, null);
		}
	}
	/**
	 * Builds the view of a document and its subdocs. It merges their modification logs into the
	 * parent doc object itself and works out whether this user may download the source file.
	 */
	private void viewFile(WebContext cont, Doc doc, boolean isTwoTier) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		List subdocsTemp = docIF.getDocsByParentKey(company, doc.getDocObjKey());
		// Sorts the list in place, newest first, so subdocs and their log entries below follow
		// that order.
		viewFile_sortDocList(subdocsTemp);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = new ProjectPath(company, user, doc);
		List subdocs = new LinkedList();
		// merged mod log of the parent doc and its subdocs
		List allModLog = new LinkedList();

		Iterator itDoc = subdocsTemp.iterator();
		while(itDoc.hasNext()) {
			Doc docTemp = (Doc)itDoc.next();
			// Only entries flagged as subdocs are kept; any other child returned by the key lookup
			// is left out of both the list and the merged log.
			if (docTemp.isSubdoc()) {
				subdocs.add(docTemp);
				List subdocsModLog = docTemp.getModLog();
				if (subdocsModLog != null) {
					allModLog.addAll(subdocsModLog);
				}
			}
		}
		// the parent doc's mod log goes before the subdocs' entries
		List parentdocModLog = doc.getModLog();
		// Inserting at index 0 puts the parent's entries ahead of all subdoc entries. setModLog
		// then replaces the parent's log on this Doc instance, so later callers see the merged
		// log.
		if(parentdocModLog!=null) allModLog.addAll(0, parentdocModLog);
		doc.setModLog(allModLog);

		List docList  = new LinkedList();
		// The parent must be first in this list, with its subdocs after it in sorted order.
		docList.add(doc);
		docList.addAll(subdocs);

		docIF.genDocFlowParam(cont, company, pp, user, docList);
		boolean showsDocSecurity = company.hasDocSecurityModule();
		cont.put("isShowDocSecurityPolicy", showsDocSecurity);
		boolean allowsDownloadingSrcFile = false;
		if (showsDocSecurity) {
			DocSecurityPolicy policy = docIF.getRecentPolicyByDoc(company, pp.getProject(), doc);
			if (policy != null) {
				// Download stays false unless the company has the security module and the doc has
				// a policy. The doc's creator always passes.
				allowsDownloadingSrcFile = doc.getCreatedBy() == user.getUserKey();
				if (!allowsDownloadingSrcFile) {
					// Loaded once here, not inside the loop, because every rule check needs the
					// user's groups.
					List<UserGroup> ref_userGroups = userIF.getUserGroupsByUserKey(company.getCompanyKey(), user.getUserKey()); // load earlier to avoid loading from db repeatedly
					List<DocSecurityPolicyRule> rules = docSecurityIF.loadDocSecurityPolicyRules(null, company.getCompanyKey(), policy.getPolicyObjKey());
					for (DocSecurityPolicyRule rule : rules) {
						// The first rule that both allows downloading and authorizes this user is
						// enough. Rules that allow downloading are the only ones checked for
						// authorization.
						if (rule.allowsDownloadingSrcFile() && docSecurityIF.beAuthorizedByDocSecurityPolicyRule(rule, company, user, pp, ref_userGroups)) {
							allowsDownloadingSrcFile = true;
							break;
						}
					}
				}
			}
		}
		
		TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile(company, doc);
		cont.put("preVersionProcessState", preVersionProcessState);
		cont.put("AllowsDownloadingSrcFile", allowsDownloadingSrcFile);
		DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(null, company.getCompanyKey(), doc.getConfidentialityKey());
		List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
		docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
		cont.put("SubdocList", subdocs);
		cont.put("Doc", doc);
		cont.put("DocConf", docConf);		
		cont.put("pdfConfidential", pdfWaterMarkIF.isDocPDFConfidential(doc));
		if (isTwoTier) {
			putDIParameterForTwoTierDoc(cont, company, doc);
			displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			displayDoc(cont, "pd_view_doc");
		}
	}

	/**
	 * Reorders the given list in place by creation time, newest first. It assumes every doc has a
	 * creation time.
	 */
	private void viewFile_sortDocList(List<Doc> docList) {
		Doc[] docAry = docList.toArray(new Doc[docList.size()]);
		
		class ViewFileComparator implements Comparator<Doc> {

			@Override
			public int compare(Doc o1, Doc o2) {
				// Arguments are swapped to get descending order. Arrays.sort on objects is stable,
				// so docs with equal times keep their list order.
				return (o2.getCreatedAt()).compareTo(o1.getCreatedAt());
			}
		}

		Arrays.sort(docAry, new ViewFileComparator());
		// The caller's list object is refilled rather than replaced, because callers keep their
		// own reference to it.
		docList.clear();
		docList.addAll(Arrays.asList(docAry));
	}

	private void addMsg(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		// Adding needs only canWork; updating and moving need canManage.
		if (!pp.canWork())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot work on project "+pp.getProjObjKey());
		addMsg(cont, fs, pp);
	}

	private void addMsg(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
		List folders = getCurrentFolders(cont, pp);
		cont.put("Folders", folders);
		// Two-tier projects and popups return early, so the full-page form setting and menu are
		// not set.
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			displayTwoTierDoc(cont, "pd_management_k_detail");

			return;
		}
		String menuTag = getDocManagementMenu(cont);		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_msg");
	}

	private void doAddMsg(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		ProjectPath pp = null;
		if(fs.containsKey("task_obj_key")) {
			int taskObjKey = fs.getInt("task_obj_key", -1);
			// A key that is missing or unparsable reads as -1 and is rejected here.
			if(taskObjKey <0){
				throw new ServerException("find task error!");

			}
			Task task = taskIF.getTask(company, taskObjKey);
			pp = new ProjectPath(company, user, task);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		Project project = pp.getProject();
		int tempid = pp.getProjObjKey();
		// Put before the cancel check so it is present on either path.
		cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), tempid + "doc_category"));
		// Cancel forwards before the permission check, so cancelling never raises an access error.
		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}
		if (!pp.canWork())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		// Element 1 of the UDA result is the key passed to createProjMsg alongside the project
		// key.
		int nObjKey = aryMultiUDAParameters[1];

		try {
			int docObjKey = docIF.createProjMsg(user, company,
					pp.getProjObjKey(), nObjKey, fs, pp);

			String notify = fs.getValue("notification_flag", "N");
			// Only an exact "Y" sends mail. The default "N" and any other value skip it.
			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					Doc doc = docIF.getDoc(company, docObjKey);
					_cat.info("ProjectDocWIF: 7175");
					_notifierIF.emailDocTwo(company, user, pp, doc, emailTo, emailSubject,
							emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));

				} catch (Exception e) {
					// A failed notification is only logged. The message is already created, so the
					// done page still follows.
					_cat.warn("fail to send email notification for new msg");
				}
			}
	
			cont.put("done_msg", "msg.done.add_doc_msg");
			// invoke doc mgmt page to wait for user's next action
			fs.put("doc_type",Integer.toString(4));
			TMWMUtil.setFormSetting(cont,fs);

			// For two-tier or popup, the page is marked as an Ajax sub page. The done button and
			// display below are still set afterwards.
			if (project.getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
				new JSONObject();
				cont.put("isOK", "Y");
				TMWMUtil.markAsAjaxPage(cont);
				TMWMUtil.setSubPage(cont, "p_view_task_general");
			}

			String menuTag = getDocManagementMenu(cont);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "doc_type", Integer.toString(4));
			TMWMUtil.setDoneMessage(cont, "msg.done.add_doc_msg");
			TMWMUtil.setDisplay(cont, null, menuTag, null);

		} catch (ValidationException ve) {
			// On validation failure, the add form is shown again with the submitted values. The
			// folders and knowledge tree it needs are loaded again here.
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			List folders = getCurrentFolders(cont, pp);
			cont.put("Folders", folders);
			dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			//knowledge tree parameters
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_add_msg");
		}
	}

	private void updateMsg(WebContext cont) throws ServerException, SkipTemplateException {
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		// Cancel is checked before the doc is loaded or permissions are checked.
		if (isCancel(cont)) {
			rm.forwardRequest(cont, "display");
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		Doc doc = computeDoc(company, fs, 4);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		if(!pp.canManage())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		// Cached only after the manage check passes, so later steps use this project path.
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
		List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
		cont.put("Folders", folders);
		multiUDAProcess(cont, doc);
		dealWithProcessStateFlowOfOneDoc(cont, fs.getValue("process_url"), null);

        if (pp.getProject().getProjBase().isDocVersionEnabled()) {
               docIF.putDocVersionOptions(cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion());
               List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
               List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
               Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
               cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
               cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
               cont.put("defaultVersionDefs", allDocVersionDefs);
        }
        
        // Copies the stored doc into the form values. The uda_set and objKey reads below therefore
        // see the doc's values, not the request's.
        doc.toFormSetting(fs);
		cont.put("Doc", doc);

		//uda
		cont.put("uda_set", fs.getValue("uda_set"));
		cont.put("objKey", fs.getValue("objKey"));

		//put authentication parameters
		docIF.putDocAuthenticationParameters(project, cont, fs, doc, isDocBase(cont));

		//knowledge tree parameters
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr);
		List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList);

		// When no process is available, the method returns before the form and the display are
		// set.
		if (!checkProcessAvailable(cont)) {
			return;
		}
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_msg");
	}

	private void doUpdateMsg(WebContext cont) throws ServerException, SkipTemplateException {
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);
		if (isCancel(cont)) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		Doc doc = computeDoc(company, fs, 4);
		ProjectPath pp = new ProjectPath(company, user, doc);
		Project project = pp.getProject();
		if(!pp.canManage())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot manage project "+pp.getProjObjKey());
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		try {
			docIF.updateProjMsg(pp, user, company, doc, fs);
			String notify = fs.getValue("notification_flag", "N");
			if (notify.equals("Y")) {
				try {
					String emailTo = fs.getValue("mail_to", "");
					String extraEmailTo = fs.getValue("extra_email_list", "");
					String hiddenExtraEmailTo= fs.getValue("hidden_extra_email_list", "");
					String emailSubject = fs.getValue("subject", "");
					String emailContents = fs.getValue("email_contents", "");
					// Reloaded after the update so the email carries the saved state, not the
					// pre-update object.
					Doc newDoc = docIF.getDoc(company, doc.getDocObjKey());				
					_cat.info("ProjectDocWIF: 7351");
					_notifierIF.emailDocTwo(company, user, pp, newDoc, emailTo, emailSubject,
							emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), String.valueOf(0));

				} catch (Exception e) {
					_cat.warn("fail to send email notification for msg update");
				}
			}

			String menuTag = getDocManagementMenu(cont);
			String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);
			// A blank forward page, including one that is only whitespace, falls back to the
			// document management menu.
			if (forwardPage.trim().length() == 0) {
				forwardPage = menuTag;
			}
			TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_msg");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
			TMWMUtil.setDisplay(cont, null, redirCmd, null);

		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0);
			cont.put("Folders", folders);

			//put authentication parameters
			docIF.putDocAuthenticationParameters(project, cont, fs, null, isDocBase(cont));

			cont.put("Doc", doc);

			//knowledge tree parameters
			KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
			cont.put("treeRoot", kr);
			List knowledgeKeyList = getKnowledgeKeyList(cont, company, pp);
			cont.put("knowledgeKeyList", knowledgeKeyList);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_upd_msg");
		}
	}

	private void viewMsg(WebContext cont, Doc doc, boolean isTwoTier) throws ServerException {
		cont.put("Doc", doc);
		if (isTwoTier) {
			displayTwoTierDoc(cont, "pd_management_k_detail");
		} else {
			displayDoc(cont, "pd_view_doc");
		}
	}

	private void move(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		Doc doc = computeDoc(company, fs);
		// Subdocs move only with their parent.
		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot move subdoc "+doc.getDocObjKey());
		ProjectPath pp = new ProjectPath(company, user, doc);
		// Project managers, or the doc's creator, may move it.
		if(!pp.canManage() && user.getUserKey() != doc.getCreatedBy())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot move doc "+pp.getProjObjKey());
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
		List folders = docIF.getDocFoldersWithAuthentication(pp, company, user, doc.getParentObjKey(), 0); 
		cont.put("Folders", folders);
		cont.put("Doc", doc);
		List showTreeList = docIF.showMoveDocTreeList(pp, user);
		cont.put("allTopics", showTreeList);
		displayDoc(cont, "pd_move");
	}

	private void doMove(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		Doc doc = computeDoc(company, fs);
		ProjectPath pp = new ProjectPath(company, user, doc);
		
		CtuResourceBundle rb = user.getResourceBundle();
		String please_select = rb.getString("msg.warning.please_select");
		int topic_key = fs.getInt("topic_key", 0);
		// A posted topic key overrides any posted target_type: 1 when it equals the project key,
		// otherwise 2.
		if (topic_key != 0) {
			if (topic_key == pp.getProjObjKey()) {
				fs.put("target_type", "1");
			} else {
				fs.put("target_type", "2");
			}
		}
		int target_type = fs.getInt("target_type", 0);
		int folder_obj_key = fs.getInt("folder_obj_key", 0);
		String folder = rb.getString("wm.label.doc_folder_title");
		// Target type 4 with no folder chosen shows a warning naming the doc's current holder: the
		// project, its topic, or else a task. The move form is then shown again.
		if (target_type==4 && folder_obj_key==0) {
			if (doc.getParentObjKey() == pp.getProjObjKey()){
				TMWMUtil.setWarning(cont,please_select+pp.getProject().getProjBase().getProjName()+folder);
			} else {
				Topic pathTopic = pp.getDocHoldingTopic();
				if(doc.getParentObjKey() == pathTopic.getTopicObjKey()) {
					TMWMUtil.setWarning(cont,please_select+pp.getProject().getProjBase().getTopicLabel()+pathTopic.getTopicBase().getTopicSummary()+folder);
				} else {
					TMWMUtil.setWarning(cont,please_select+pp.getProject().getProjBase().getTaskLabel()+folder);
				}
			}
			TMWMUtil.setFormSetting(cont, fs);
			// move() repeats the subdoc and permission checks, so this path cannot skip them.
			move(cont);
			return;
		}

		// These checks run only after the missing-folder case has returned.
		if (doc.isSubdoc())
			throw new InvalidParameterServerException("cannot move subdoc "+doc.getDocObjKey());
		if(!pp.canManage() && user.getUserKey() != doc.getCreatedBy())
			throw new AccessViolationServerException("user "+user.getUserKey()+" cannot move doc "+pp.getProjObjKey());
		ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

		try {
			docIF.moveDoc(user, company, pp.getProject(), doc, fs, pp);
			displayDoc(cont, null);
			TMWMUtil.setDoneMessage(cont, "msg.done.move_doc");
			String menuTag = TMWMUtil.getMenuTag(cont);
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
			TMWMUtil.setDisplay(cont, null, menuTag, null);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// On validation failure, the move form is shown again with the submitted form values.
			move(cont);
		}
	}
	
	/**
	 * Builds the doc-base settings page. External users are rejected before any path or session
	 * attribute is written.
	 */
	private void docBaseSetting(WebContext cont) throws ServerException {
		final Company		company = TMWMUtil.getCompany(cont);
		final User			user = TMWMUtil.getUser(cont);
		@SuppressWarnings("rawtypes")
		FormSetting			fs = new FormSetting(cont.getRequest());
		
		if(user.isExternal()) {
			throw new ServerException("External user is not allowed !!");
		}
		
		int objKey = 0;
		ProjectPath			p = ProjectPath.getCachedProjectPath(cont, session, false, true);
		if(p != null) {
			objKey = p.getObjKey();
		}
		// Falls back to the doc base project when no path is cached or the cached one holds no
		// positive key.
		if (objKey <= 0) {
			objKey = docIF.getDocBase(company).getProjObjKey();
		}
		
		// The path is rebuilt for the current user and cached again before docManagement runs.
		ProjectPath				pp = new ProjectPath(company, user, objKey);
		ProjectPath.cacheProjectPath(cont, session, pp, true);
		
		/* Retrieve workflow process list */
		if(company.hasWorkflowModule()) {
			cont.put("has_workflow_module", "Y");

			List<ProcessBase> processList = this._taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 6);

			if (processList != null) {
				// Filters in place through the iterator, so removal does not break the loop. Only
				// processes that are not suspended, are activated and are applied for docs are
				// kept.
				Iterator<ProcessBase> it = processList.iterator();
				while (it.hasNext()) {
					ProcessBase aProcess = it.next();
					if (aProcess.isSuspended()) {
						it.remove();
						continue;
					}
					
					if (!aProcess.isActivated()) {
						it.remove();
						continue;
					}
					
					if (!aProcess.isAppliedForDoc()) {
						it.remove();
					}
				}
				
				if (processList.size() > 0) {
					cont.put("has_docbase_processes", "Y");
				}
			}
			// Put even when the loaded list is null, so the template sees null rather than a
			// missing key.
			cont.put("processList", processList);
			
			if(pp.getProject().getProjBase().isTaskFlowEnabled()) {
				final int			companyKey = company.getCompanyKey();
				final int			projObjKey = pp.getProjObjKey();
				final int			udaSet = 5;
				String				sendEmailNotifyFlag = "";
				String				defaultProcessKey = "";
	
				// Find out existing defaultProcess records
				List<ProjProcess> projProcessList = this._taskFlowIF.loadProjProcesses(companyKey, projObjKey, udaSet);
				// Stops at the first default process. The notify flag therefore comes from that
				// record, or from the last record when none is default. An empty list leaves both
				// values as empty strings.
				Iterator<ProjProcess> it = projProcessList.iterator();
				while(it.hasNext()) {
					ProjProcess aProjProcess = it.next();
					sendEmailNotifyFlag = aProjProcess.getSendEmailNotifyFlag();		// We just need latest information
					if (aProjProcess.isDefaultProcess()) {
						defaultProcessKey = "" + aProjProcess.getProcessKey();
						break;
					}
				}
	
				fs.put("send_email_notify_flag", sendEmailNotifyFlag);
				fs.put("default_process_key", defaultProcessKey);
			}
		} else {
			cont.put("has_workflow_module", "N");
		}

		boolean hasPrivilege = (user.isAdmin() || pp.canManage());
		boolean hasDocSecurityModule = company.hasDocSecurityModule();
		// "Y" only when the user is admin or can manage the path, and the company also has the doc
		// security module.
		cont.put("has_doc_security_module", (hasPrivilege && hasDocSecurityModule) ? "Y" : "N");
		
		// The menu tag must be set before docManagement is called.
		session.setAttribute(cont, company.getDomainId(), "menuTag", "doc_base_setting");
		session.setAttribute(cont, company.getDomainId(), "docBase", "Y");

		docManagement(cont);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_base_setting");
	}

	private void docBase(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		Domain domain = TMWMUtil.getDomain(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// When both checks fail, the class-level warning takes precedence over the module warning.
		if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()) || !company.hasDMModule()) {
			if (!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
				TMWMUtil.setWarning(cont, "msg.topic_access_violation");
			} else {
				TMWMUtil.setWarning(cont, "msg.access_violation");
			}
			TMWMUtil.setDisplay(cont, null, null, "warning");
		} else {
			if (company.hasDMModule() == false) {
				throw new AccessViolationServerException("no permission to access ezDoc");
			}
			if (!user.canAccessEzDoc()) {
				TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
				return;
			}
			// If the concurrent user limit is hit, the response is forbidden and nothing is
			// cached.
			try {
				session.maintainSessionTrackingTable(company, user, domain.getDomainID(),
						cont.getRequest().getSession(), VirtualSession.Module.ezDoc);
			} catch (ConcurrentUserLimitViolationServerException ex) {
				TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "ezDoc"));
				return;
			}

			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false, true);
			int objKey = 0;
			if (pp != null) {
				objKey = pp.getObjKey();
			}
			if (objKey <= 0) {
				Project proj = docIF.getDocBase(company);
				objKey = proj.getProjObjKey();
			}

			pp = new ProjectPath(company, user, objKey);
			ProjectPath.cacheProjectPath(cont, session, pp, true);

			cacheDocManagementMenu(cont, false);
			docManagement(cont);

		}
	}

	/**
	 * true clears the docBase flag and selects pd_management. false marks docBase and selects
	 * doc_base.
	 */
	private void cacheDocManagementMenu(WebContext cont, boolean isProjDocHolder) {
		Domain domain = TMWMUtil.getDomain(cont);
		if(isProjDocHolder) {
			session.removeAttribute(cont, domain.getDomainID(), "docBase");
			session.setAttribute(cont, domain.getDomainID(), "menuTag", "pd_management");
		} else {
			session.setAttribute(cont, domain.getDomainID(), "docBase", "Y");
			session.setAttribute(cont, domain.getDomainID(), "menuTag", "doc_base");
		} 
	}

	private String getDocManagementMenu(WebContext cont) {
		Domain domain = TMWMUtil.getDomain(cont);
		String showMenu = (String)session.getAttribute(cont, domain.getDomainID(), "menuTag");
		// With no tag stored, the project doc management menu is assumed.
		if (showMenu == null) {
			return "pd_management";
		}
		return showMenu;	
	}

	/*
	 *	Puts the multi-UDA settings of the doc's parent task and its path up to the project into cont
	 */
	private void multiUDAProcess(WebContext cont, Doc doc) throws ServerException {
		final Company	company = TMWMUtil.getCompany(cont);
		Task			task = null;
		TaskBase		_parentTask = null;
		int				uda_set = 0;

		int		objKey = doc.getParentObjKey();
		Object	_parent = objIF.getObject(company, doc.getParentObjKey());
		// Only a parent of object type 3 is cast to Task and gives a non-zero uda_set.
		if(ObjIFImpl.getObjType(_parent) == 3) {
			task = (Task)_parent;
			_parentTask = task.getTaskBase();
			uda_set = _parentTask.getUdaSet();
			translateViewTask(cont, company, uda_set, objKey);
		}

		cont.put("uda_set", Integer.toString(uda_set));
		cont.put("objKey", Integer.toString(objKey));

		Vector listPathText = new Vector();
		if(uda_set != 0) {
			Object	obj = null;
			int		nParentKey = 0;
			int		nObjType = 0;
			
			while(true) {
				nParentKey = 0;

				final HashMap	node = new HashMap();
				
				// The first pass adds no node. It only starts the walk at the doc's parent.
				if(obj == null) {
					nParentKey = doc.getParentObjKey();
				} else {
					nObjType = ObjIFImpl.getObjType(obj);
					if(nObjType == 3) {
						nParentKey = ((Task)obj).getTaskBase().getParentObjKey();
						node.put("TYPE", "TASK" + ((Task)obj).getTaskBase().getUdaSet());
						TaskBase nowTaskBase = ((Task)obj).getTaskBase();
						node.put("NAME", nowTaskBase.getName());					// 顯示之案名
					} else if(nObjType == 2) {
						nParentKey = ((Topic)obj).getTopicBase().getParentObjKey();
						node.put("TYPE", "TOPIC");
						node.put("NAME", ((Topic)obj).getTopicBase().getTopicSummary());	// 顯示之主旨
					} else if(nObjType == 1) {
						nParentKey = ((Project)obj).getProjObjKey();
						node.put("TYPE", "PROJECT");
						node.put("NAME", ((Project)obj).getProjBase().getProjName());		// 顯示之案名
					}
					listPathText.add(node);

					// A Project ends the walk. Nodes were gathered child first, so they are
					// reversed. For example, task, topic, project becomes project, topic, task.
					if(nObjType == 1) {
						Vector listPathTextForUDA234 = new Vector();
						for(int i=listPathText.size()-1; i >= 0; i--) {
							listPathTextForUDA234.add(listPathText.get(i));
						}
						cont.put("PathTextForUDA234", listPathTextForUDA234);
						return;														// No other parent element
					}
				}

				// 取得下一 parent 物件
				obj = objIF.getObject(company, nParentKey);
			}
		}
	}

	/**
	 *	process fs (FormSetting) 的 multi-UDA 相關參數資料 
	 */
	private int[] processMultiUDAParameters(WebContext cont, ProjectPath pp, Company company, @SuppressWarnings("rawtypes") FormSetting fs) throws ServerException {
		int[]	aryResult = new int[2];
		// The objKey from the form is used only when uda_set is non-zero. Otherwise the path's key
		// is kept.
		int		nUdaSet = fs.getInt("uda_set", 0);
		int		nObjKey = pp.getObjKey();

		if(nUdaSet != 0) {
			nObjKey = fs.getInt("objKey", pp.getObjKey());
		}

		cont.put("uda_set", nUdaSet);
		cont.put("objKey", nObjKey);
		
		// translateViewTask itself does nothing unless both uda_set and objKey are non-zero.
		if(nUdaSet != -1) {
			translateViewTask(cont, company, nUdaSet, nObjKey);
		}
		
		aryResult[0] = nUdaSet;
		aryResult[1] = nObjKey;
		
		return aryResult;
	}
	
	/**
	 * 依照 nUdaSet 和 objKey, 處理 cont 中各頁面之 Task 物件, 讓 .VTL 自行處理標籤的畫面呈現
	 */
	private void translateViewTask(WebContext cont, Company company, int uda_set, int objKey) throws ServerException {
		Task	task = null;
		// ViewTask is put into cont only when both values are non-zero.
		if(uda_set != 0 && objKey != 0) {
			task = taskIF.getTask(company, objKey);
			cont.put("ViewTask", task);
		}
	}
	
	private String makeForwardPageForMultiUDA(WebContext cont, ProjectPath pp, Doc doc) throws ServerException {
		final Company		company = TMWMUtil.getCompany(cont);
		@SuppressWarnings("rawtypes")
		FormSetting			fs = new FormSetting(cont.getRequest());
		String				forwardPage = "";
		
		// 處理 multi-UDA 參數
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		final int nUdaSet = aryMultiUDAParameters[0];
		final int nObjKey = aryMultiUDAParameters[1];

		/*
		 * 若 Doc 本身為 subdoc, 則向上找其第一個 parent 的 doc
		 */
		while(doc.isSubdoc()) {
			// Climbs until a doc that is not a subdoc is found. A missing parent throws with the
			// parent key.
			Doc doc1 = docIF.getDoc(company, doc.getParentObjKey());
			if (doc1 == null) {
				throw new ServerException("subdoc has no parent " + doc.getParentObjKey());
			}
			doc = doc1;
		}
		
		String menuTag = getDocManagementMenu(cont);
		
		if(menuTag.equals("pd_management")) {
			/*
			 *	frmDoc 由 pd_management 中叫出來時
			 */
			forwardPage = "pd_management";
			/*
			 * 依照 doc 的 level, 設定要回到 PDM2 之 Task/Topic/Project
			 */
			int nTreeObjKey = getDocsParentKey(cont, doc);
			int nParentType	= objIF.getObjType(company.getCompanyKey(), nTreeObjKey);
			// For example, parent type 3 and key 120 give "pd_management?level=3&objKey=120".
			forwardPage = String.format("%s?level=%d&objKey=%d", "pd_management", nParentType, nTreeObjKey);		// Type and ObjKey
		} else {
			int nParentType	= objIF.getObjType(company.getCompanyKey(), doc.getParentObjKey());
			
			// Only parent type 3 maps to a page. For other types the page name stays empty.
			switch(nParentType) {
			case 3:
				forwardPage = "p_view_task";
				break;
			default:
				break;
			}

			// UDA parameters are appended only outside pd_management. For example,
			// "p_view_task?uda_set=2&objKey=57".
			if(nUdaSet != 0 && nObjKey != 0) {
				forwardPage = String.format("%s?uda_set=%d&objKey=%d", forwardPage, nUdaSet, nObjKey);			// UdaSet and ObjKey
			}
		}
		
		return forwardPage;
	}

    /**
     * Display the page of document tree of a specified project
     *
     * @param cont
     *            web context which holds required parameters and stores
     *            template
     * @exception ServerException
     */
    private void docManagement(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        boolean isDocBase = isDocBase(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        try {
            // The folder access check runs before any other work. On failure only the warning page
            // is shown.
            folderIF.checkWhetherFolderIsAccessibleForUser(company, user, fs);
        } catch (ServerException | ValidationException e) {
            _cat.error("Unable to get folder", e);
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        if (isDocBase) {
            fs.put("docBase", "Y");
        }

        // Result layout: [0] is 1 when the category was pressed, [1] is the real category, [2] is
        // the category used for the doc query.
        int nDocCategoryResult[] = processParameterDocCategory(cont, company, fs, isDocBase);
        boolean bPressedDocCategory = nDocCategoryResult[0] == 1;

        int nRealDocCategory = nDocCategoryResult[1];

        int nDocCategory = nDocCategoryResult[2];

        if (bPressedDocCategory && nDocCategoryResult[1] != 0) {
            cont.put("isDiDoc", true);
        }

        Map<String, Integer> newBasicData;
        try {
            // If the path key cannot be resolved, the warning page is shown and nothing else is
            // rendered.
            newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
        } catch (ServerException se) {
            TMWMUtil.setWarning(cont, "msg.topic_access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        // Both keys must be present, because unboxing a missing entry throws NullPointerException.
        int objKey = newBasicData.get("objKey");
        int level = newBasicData.get("level");

        // An absent isPage means paged. Any value other than Y, in any case, turns paging off. It
        // is written back as Y or N so later reads see one form.
        boolean isPage = fs.getValue("isPage", "Y").equalsIgnoreCase("Y");
        fs.put("isPage", isPage ? "Y" : "N");

        ProjectPath pp = new ProjectPath(company, user, objKey);
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);

        // Defaults to the project's own key when no folder is given.
        int folderObjKey = fs.getInt("folderObjKey", pp.getProject().getProjObjKey());
        cont.put("initialSelectFolderObjKey", folderObjKey);

        // pick the doc category from the first task label used in the project's DI
        try {
            // Default category is the real category from the parameter step. The first DI entry
            // with a used label overrides it, checked from second to sixth label. The fifth label
            // maps to 6 and the sixth to 7, so this loop never picks 5. Any failure is only logged
            // and keeps the default.
            cont.put("docCategory", nDocCategoryResult[1]);
            List<ProjDiInfo> dinaList = projectIF.getProjDiInfo(
                    company.getCompanyKey(), pp.getProjObjKey());
            for (ProjDiInfo dinfo : dinaList) {
                if (dinfo.isSecondTaskLabelUsed()) {
                    cont.put("docCategory", 2);
                    break;
                } else if (dinfo.isThirdTaskLabelUsed()) {
                    cont.put("docCategory", 3);
                    break;
                } else if (dinfo.isFourthTaskLabelUsed()) {
                    cont.put("docCategory", 4);
                    break;
                } else if (dinfo.isFifthTaskLabelUsed()) {
                    cont.put("docCategory", 6);
                    break;
                } else if (dinfo.isSixthTaskLabelUsed()) {
                    cont.put("docCategory", 7);
                    break;
                }
            }

        } catch (Exception e) {
            _cat.error("Fail to find opened DI: ", e);
        }

        // not a non-SP two-tier project
        if (!pp.getProject().getProjBase().isNonSPTwoTier()) {
            boolean isShowAllDoc = isShowAllDoc(cont, company, fs);

            cont.put("DocCategory", Integer.valueOf(nRealDocCategory));

            Project project = pp.getProject();
            boolean isDocHolder = fs.containsKey("isDocHolder");
            TreeRoot treeRoot = null;
            if (isDocHolder) {
                treeRoot = project.getDocHoldingTreeRoot();

            } else {
                treeRoot = project.getTreeRoot();
            }

            DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

            // on the full project doc page topics follow the doc show-archived setting
            if ((pp.isProjDocHolder() || pp.isCrossProjDocHolder()) && pp.canManage()) {
                // This changes the preferences object used below, so folder docs and the archived
                // filters both follow the doc setting.
                dp.setTopicShowArchived(dp.getDocShowArchived());
            }

            Topic pathTopic = pp.getDocHoldingTopic();

            int topicAttrIndex = (fs == null) ? -1 : fs.getInt("sort_topic", -1);
            ListSortInfo topicsSortInfo = SortUtil.makeSessionTopicListSortInfo(cont,session);

            // Level 1 lists the children of the doc-holding root node 0. For a project doc holder
            // the first child is the <Document> topic, which must exist, and its subtopics are
            // listed instead.
            if (level == 1) {
                List topLevelTopics = project.getDocHoldingTreeRoot().getTreeNode(0).getChildrenValues();
                // get <Document> subtopics instead (level 0)
                if (pp.isProjDocHolder()) {
                    TopicBase docTopicBase = (TopicBase) topLevelTopics.get(0);
                    Topic docTopic = topicIF.getTopic(company, docTopicBase.getTopicObjKey());
                    topLevelTopics = docTopic.getSubtopics();
                }

                // sort_topic defaults to -1, which keeps the natural order. A value of 0 or more
                // sorts by that project UDA index.
                if (topicAttrIndex >= 0) {
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics, project.getProjUda(),
                            topicAttrIndex);
                } else {
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics);
                }
            } else {
                if (pathTopic != null) {
                    if (topicAttrIndex >= 0) {
                        topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics(),
                                project.getProjUda(), topicAttrIndex);
                    } else {
                        topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics());
                    }
                }
            }

            cont.put("ViewProject", project);
            cont.put("ViewTopic", pathTopic);
            cont.put("ViewTask", pp.getTask());

            WorkPackage wp1 = null;
            if (pathTopic != null) {
                wp1 = pathTopic.getTopicBase();
            }
            WorkPackage wp2 = null;
            // Only positive keys are looked up. A missing tree node is tolerated and the project's
            // task list is tried next. If neither has the key, the request is rejected.
            int tkey1 = fs.getInt("tkey1", -1);
            if (tkey1 > 0) {
                try {
                    wp2 = (WorkPackage) treeRoot.getTreeNode(tkey1).getValue();
                } catch (Exception e) {
                    // handle this exception below
                }
                // no node in the tree, look up the task in the project
                if (wp2 == null) {
                    wp2 = project.getTaskByTaskObjKey(tkey1);
                }
                if (wp2 == null) {
                    throw new InvalidParameterServerException("invalid work package key");
                }
            }

            // The path topic's work package is passed only when the path ends at a topic and not
            // at a task.
            if (pp.getTask() == null && pathTopic != null) {
                computeTreeInfo(cont, company, pp, wp1, wp2, user, level, objKey, fs,
                        nRealDocCategory);
            } else {
                computeTreeInfo(cont, company, pp, null, wp2, user, level, objKey, fs,
                        nRealDocCategory);
            }

            TMWMUtil.setFormSetting(cont, fs);

            Map<Integer, Object> objKeyM2DocParentObjBase = new HashMap<Integer, Object>();

            // Cross-project doc holders query with category 0 instead of the selected category.
            List<Doc> docs = docIF.getDocs4DocManagement(company, user, pp, dp, objKey,
                    isShowAllDoc, pp.isCrossProjDocHolder() ? 0 : nDocCategory,objKeyM2DocParentObjBase);

            Iterator<Doc> it = docs.iterator();
            while (it.hasNext()) {
                Doc docObj = it.next();
                // docs of type 6 are not shown in document management
                if (docObj.getDocType() == 6) {
                    it.remove();
                }
            }

            if (docs.size() > 0) {
                // This is decided before folder topics are added, so folders alone never hide the
                // freeze button.
                cont.put("notShowFreezeButton", "Y");
            }

            // set document location
            if (isShowAllDoc) {
                Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(),
                        user.getResourceBundle(), docs, pp.isProjDocHolder());
                cont.put("docLocation", docLocationMap);
            }

            // remove isDocHolder flag from the session
            session.setAttribute(cont, domain.getDomainID(), "isDocHolder", "");

            // get all the folder topics, then transform them to Doc and add them to docs
            if (!isShowAllDoc && (pp.isProjDocHolder() || pp.isCrossProjDocHolder())) {
                // Folder topics are added as docs only outside the all-docs view. The order
                // follows the topic sort set above. A folder is skipped unless the user is admin,
                // has doc_admin, the project does not check topic access, or the user is in its
                // access list. Archived folders appear only when docs show archived.
                List<TopicBase> dirTopics = topicsSortInfo.getList();
                for (TopicBase dirTopicBase : dirTopics) {
                    if (!user.isAdmin() && !user.hasRole("doc_admin")
                            && pp.getProject().getProjBase().checkTopicAccess() && !dirTopicBase.inAccessList(user)) {
                        continue;
                    }
                    Doc dirDoc = docIF.transformTopicBaseToDoc(company, dirTopicBase);
                    if (dirDoc != null && (dp.getDocShowArchived() || !dirDoc.isArchived())) {
                        docs.add(dirDoc);
                    }
                }
            }

            // Archived docs pass this filter if either the doc or the project-doc archived
            // preference is on.
            docs = docIF.filterDocs(pp, company, user, docs, dp.getDocShowArchived()
                    || dp.getProjDocShowArchived());

            // apply the document filter parameters
            if (isDocBase) {
                docs = projectIF.prepareParametersForDocumentFilter(cont, fs, docIF.getDocBase(company)
                        .getProjBase(), docs);
            } else {
                docs = projectIF.prepareParametersForDocumentFilter(cont, fs, project.getProjBase(), docs);
            }

            Map<String, Integer> calculateResult = docIF.calculateDocs(docs, (List) cont.get("filteredDocsKey"));

            List<Integer> treeNodeKeyList = getTreeNodeKeyList(project, treeRoot);

            ListSortInfo docListSortInfo = SortUtil.makeSessionDocListSortInfo(cont, session);

            // sort_key is the index into the sorter property array
            if (!isPage) {
                // In the all-docs view the list is first sorted by the UDA overload with the tree
                // node keys, then given its page size. Without paging the page size is the list
                // size, so everything fits on one page; an empty list gives a page size of 0.
                if (!isDocBase && isShowAllDoc) {
                    docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(),
                            3002, null,
                            5, treeNodeKeyList);
                    docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
                    docs = docListSortInfo.getList();
                } else {
                    docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
                    docs = docListSortInfo.getList();
                }
                SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
            } else {

                // A fresh sort runs only when the request has neither sort_key nor page. Otherwise
                // the session sort info is reused, so paging and column sorting keep the earlier
                // list.
                if (fs.getInt("sort_key", -1) < 0 && !fs.containsKey("page")) {
                    if (!isDocBase && isShowAllDoc) {
                        docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(),
                                3002, null,
                                5, treeNodeKeyList);
                        docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                        docs = docListSortInfo.getList();
                    } else {
                        docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                        docs = docListSortInfo.getList();
                    }
                    SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
                } else {
                    // -999 marks an absent parameter, and only given values reach the template.
                    int sdaSet = fs.getInt("sda_set", -999);
                    int udaSet = fs.getInt("uda_set", -999);

                    if (docListSortInfo != null) {
                        docListSortInfo.setAttrIndex(fs.getInt("sort_key", -1));
                        docListSortInfo.setPageNum(fs.getInt("page", -1));
                    }
                    // In this branch the docs built and filtered above are replaced by the list
                    // already held in the session sort info, re-sorted by the new sort_key and cut
                    // to the requested page.
                    docs = docListSortInfo.getList();

                    if (sdaSet > -999) {
                        cont.put("sort_sda_set", sdaSet);
                    }
                    if (udaSet > -999) {
                        cont.put("sort_uda_set", udaSet);
                    }
                    cont.put("is_sort_up", docListSortInfo.isSortedUp());
                    cont.put("attr_index", docListSortInfo.getAttrIndex());
                }
            }

            cont.put("calculateResult", calculateResult);

            // keep the shown docs in the session
            docIF.setShowDocs(cont, session, docs);

            // Validate whether the SDA is mapped to KP equal or not
            docIF.validateDocsSdaAndUda(company, project, docs);

            // Set document TimeMgtState and Status
            setDocStatusForKendoPage(cont, company, user, docs);

            cont.put("Docs", docs);
            docIF.genDocFlowParam(cont, company, pp, user, docs);
            // This changes only the level put into the context for the page. computeTreeInfo and
            // the doc query above already used the level from getNewProjectPathObjKey.
            if (nRealDocCategory == 999 && bPressedDocCategory) {
                level = 2;
            } else if (bPressedDocCategory) {
                level = 1;
            }

            // documents confidentiality
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
            cont.put("docConfidentialityList", docConfidentialityList);
            docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
            cont.put("level", level);
            cont.put("objKey", objKey);
            cont.put("SelectedObjKey", objKey);

            List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);

            // version management
            if (project.getProjBase().isDocVersionEnabled()) {
                cont.put("versionDefOfNoneKnowledgeType", docIF.getDocVersionDef(project, company, ""));
            }
        } else {
            // for non standard project
            List showTreeList = docIF.showMoveDocTreeList(pp, user);
            cont.put("allTopics", showTreeList);

            List<ProjDiInfo> allDiNameList = null;
            allDiNameList = projectIF.getProjDiInfo(company.getCompanyKey(), pp.getProjObjKey());
            try {
                // Every read below uses the first DI entry, so a project without DI info stops
                // here with IndexOutOfBoundsException.
                allDiNameList.get(0).refreshTaskLabelData();
            } catch (IndexOutOfBoundsException e) {
                throw e;
            }

            // get all unique constraint key's name
            int secondaryUniconstrNum = 0;
            int thirdUniconstrNum = 0;
            int fourthUniconstrNum = 0;
            int fifthUniconstrNum = 0;
            int sixthUniconstrNum = 0;
            String[] secondColumns = new String[3];
            String[] secondColumnsType = new String[3];
            String[] thirdColumns = new String[3];
            String[] fourthColumns = new String[3];
            String[] fifthColumns = new String[3];
            String[] sixthColumns = new String[3];

            // Each label follows the same rule. If its unique constraint is used, the
            // comma-separated list of UDA indices is turned into column names, registered as
            // columns 1..n, and counted. Otherwise the single task key index names the default
            // column and the count stays 0. A non-numeric entry throws NumberFormatException.
            if (allDiNameList.get(0).isSecondaryUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset2UniqueConstraint();
                secondColumns = filed.split(",");

                secondaryUniconstrNum = secondColumns.length;
                for (int i = 0; i < secondColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            2, Integer.valueOf(secondColumns[i].trim()));
                    secondColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            2);
                }

            } else {
                String filed = allDiNameList.get(0).getSecondTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        2, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 2);
            }

            if (allDiNameList.get(0).isThirdUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset3UniqueConstraint();
                thirdColumns = filed.split(",");

                thirdUniconstrNum = thirdColumns.length;
                for (int i = 0; i < thirdColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            3, Integer.valueOf(thirdColumns[i].trim()));
                    thirdColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            3);
                }

            } else {
                String filed = allDiNameList.get(0).getThirdTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        3, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 3);
            }

            if (allDiNameList.get(0).isFourthUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset4UniqueConstraint();
                fourthColumns = filed.split(",");

                fourthUniconstrNum = fourthColumns.length;
                for (int i = 0; i < fourthColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            4, Integer.valueOf(fourthColumns[i].trim()));
                    fourthColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            4);
                }
            } else {
                String filed = allDiNameList.get(0).getFourthTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        4, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 4);
            }

            if (allDiNameList.get(0).isFifthUdaUniConstUsed()) {
                // The fifth label reads UDA set 6 and the sixth reads set 7, matching the
                // docCategory mapping above.
                String filed = allDiNameList.get(0).getUdaset6UniqueConstraint();
                fifthColumns = filed.split(",");

                fifthUniconstrNum = fifthColumns.length;
                for (int i = 0; i < fifthColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            6, Integer.valueOf(fifthColumns[i].trim()));
                    fifthColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            6);
                }
            } else {
                String filed = allDiNameList.get(0).getFifthTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        6, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 6);
            }

            if (allDiNameList.get(0).isSixthUdaUniConstUsed()) {
                String filed = allDiNameList.get(0).getUdaset7UniqueConstraint();
                sixthColumns = filed.split(",");

                sixthUniconstrNum = sixthColumns.length;
                for (int i = 0; i < sixthColumns.length; i++) {
                    String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                            7, Integer.valueOf(sixthColumns[i].trim()));
                    sixthColumns[i] = columnName;
                    allDiNameList.get(0).setUniqueConstraintColumns(i + 1, columnName,
                            7);
                }
            } else {
                String filed = allDiNameList.get(0).getSixthTaskKeyIndex();
                String columnName = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(),
                        7, Integer.valueOf(filed.trim()));
                allDiNameList.get(0).setDefaultIndexColumns(columnName, 7);
            }

            cont.put("secondaryUniconstrNum", secondaryUniconstrNum);
            cont.put("thirdUniconstrNum", thirdUniconstrNum);
            cont.put("fourthUniconstrNum", fourthUniconstrNum);
            cont.put("fifthUniconstrNum", fifthUniconstrNum);
            cont.put("sixthUniconstrNum", sixthUniconstrNum);
            cont.put("allDiNameList", allDiNameList);
            cont.put("Project", pp);
        }

        // A missing directExpand parameter counts as false.
        boolean directExpand = Boolean.TRUE.equals(fs.getBool("directExpand"));
        if (directExpand) {
            int dkey = fs.getInt("dkey", -1);
            Doc doc = docIF.getDoc(company, dkey);
            // The doc must be in the user's access list before its key reaches the page.
            if (!doc.inAccessList(user)) {
                throw new AccessViolationServerException("user: " + user.getUserID() + " can not read doc: "
                        + doc.getDocObjKey());
            }
            // A doc whose parent is of type 6 is expanded at its parent's key instead.
            if (docIF.getDoc(company, dkey).getParentObjType() == 6) {
                dkey = docIF.getDoc(company, dkey).getParentObjKey();
            }
            cont.put("dkey", dkey);
        }

        cont.put("companyKey", company.getCompanyKey());
        cont.put("userKey", user.getUserKey());

        String showMenu = getDocManagementMenu(cont);
        TMWMUtil.setFormSetting(cont, fs);

        // If forwarding fails, the error is ignored and no display is set.
        if (showMenu.equals("p_view_proj")) {
            try {
                rm.forwardRequest(cont, "p_view_proj");
            } catch (Exception e) {

            }
        } else {
            if (isDocBase) {
                TMWMUtil.setDisplay(cont, null, "doc_base_menu_new", "doc_base_menu_new");
            } else {
                // Non-SP two-tier projects use the _k template of the same page.
                if (pp.getProject().getProjBase().isNonSPTwoTier()) {
                    TMWMUtil.setDisplay(cont, null, "pd_management", "pd_management_k");
                } else {
                    TMWMUtil.setDisplay(cont, null, "pd_management", "pd_management");
                }
            }
        }
    }

    /**
     * Builds the document management page. The NonSPTwoTier project branch fills the move tree and
     * per-level index column names; every other project gets the sorted, filtered, paged document
     * list. Both paths end with the shared expand, menu and display setup.
     */
    private void folderManagement(WebContext cont) throws ServerException
    {
        // get cached information
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        // get parameters
        boolean isDocBase = isDocBase(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        boolean isPage;
    	try {
            // The folder access check runs before anything is read or cached. On failure only a
            // warning view is set and nothing else is put in the context.
            folderIF.checkWhetherFolderIsAccessibleForUser(company, user, fs);
		} catch (ServerException | ValidationException e) {
	   		_cat.error("Unable to get folder", e);
	   		TMWMUtil.setWarning(cont, "msg.topic_access_violation");
	   		TMWMUtil.setDisplay(cont, null, null, "warning");
	   		return;
		}

        if (isDocBase)
            fs.put("docBase", "Y");

        // Result layout: [0] is 1 when the category was pressed, [1] is the real category, [2] is
        // the category passed to the document query.
        int[] nDocCategoryResult = processParameterDocCategory(cont, company, fs, isDocBase);
        boolean bPressedDocCategory = (nDocCategoryResult[0] == 1);
        int nRealDocCategory = nDocCategoryResult[1];
        int nDocCategory = nDocCategoryResult[2];

        if (bPressedDocCategory && nDocCategoryResult[1]!=0) {
            cont.put("isDiDoc", true);
        }
		Map<String, Integer> newBasicData;
        try {
        	// A path that cannot be resolved is shown with the same warning as a denied folder.
        	newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
        } catch (ServerException se) {
	   		TMWMUtil.setWarning(cont, "msg.topic_access_violation");
	   		TMWMUtil.setDisplay(cont, null, null, "warning");
	   		return;
		}
        // Both "objKey" and "level" must be in the map; a missing entry fails on unboxing.
        int objKey = newBasicData.get("objKey");
        int level = newBasicData.get("level");

        // Defaults to paged. The value is written back so the template always sees exactly "Y" or
        // "N".
        isPage = fs.getValue("isPage", "Y").equalsIgnoreCase("Y");
        fs.put("isPage", isPage ? "Y" : "N");

        // get cached info
        ProjectPath pp = new ProjectPath(company, user, objKey);
        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        
        // Without a folderObjKey parameter, the project's own object key is preselected.
        int folderObjKey = fs.getInt("folderObjKey", pp.getProject().getProjObjKey());
        cont.put("initialSelectFolderObjKey", folderObjKey);

        try {
        	// Starts as the real category. It is overwritten by the first DI entry that uses any
        	// extra task label, with the labels checked second to sixth. The mapping is 2, 3, 4,
        	// 6, 7, so 5 is never set here. On any exception the value already put stays.
        	cont.put("docCategory", nDocCategoryResult[1]);

        	List<ProjDiInfo> allDiNameList = projectIF.getProjDiInfo(company.getCompanyKey(), pp.getProjObjKey());
    		for (ProjDiInfo dinfo : allDiNameList)
    		{
    			if (dinfo.isSecondTaskLabelUsed()){
    				cont.put("docCategory", 2);
    				break;
    			}
    			else if (dinfo.isThirdTaskLabelUsed()){
    				cont.put("docCategory", 3);
    				break;
    			}
    			else if (dinfo.isFourthTaskLabelUsed()){
    				cont.put("docCategory", 4);
    				break;
    			}
    			else if (dinfo.isFifthTaskLabelUsed()){
    				cont.put("docCategory", 6);
    				break;
    			}
    			else if (dinfo.isSixthTaskLabelUsed()){
    				cont.put("docCategory", 7);
    				break;
    			}
    		}
        } catch (Exception e) {
            _cat.error("Fail to find opened DI: ", e);
        }
        if (!pp.getProject().getProjBase().isNonSPTwoTier())
        {
            // get cached information
            boolean isShowAllDoc = isShowAllDoc(cont, company, fs);
            cont.put("DocCategory", nRealDocCategory);
            Project project = pp.getProject();
			// Only the presence of the parameter counts, not its value.
			boolean isDocHolder = fs.containsKey("isDocHolder");
			TreeRoot treeRoot = null;
			if(isDocHolder)
				treeRoot = project.getDocHoldingTreeRoot();
			else
				treeRoot = project.getTreeRoot();
            DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
            // A manager in a doc holder sees archived topics exactly when archived documents are
            // shown.
            if ((pp.isProjDocHolder() || pp.isCrossProjDocHolder()) && pp.canManage())
                dp.setTopicShowArchived(dp.getDocShowArchived());
            Topic pathTopic = pp.getDocHoldingTopic();
            int topicAttrIndex = fs == null ? -1 : fs.getInt("sort_topic", -1);
            ListSortInfo topicsSortInfo = SortUtil.makeSessionTopicListSortInfo(cont, session);

            /* provide full topic tree in project level */
            if (level == 1)
            {
				List topLevelTopics = project.getDocHoldingTreeRoot().getTreeNode(0).getChildrenValues();
                if (pp.isProjDocHolder()) {
                    TopicBase docTopicBase = (TopicBase)topLevelTopics.get(0);
                    Topic docTopic = topicIF.getTopic(company, docTopicBase.getTopicObjKey());
                    topLevelTopics = docTopic.getSubtopics();
                }
                if (topicAttrIndex >= 0)
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics, project.getProjUda(), topicAttrIndex);
                else
                    topicsSortInfo.setList(project.getProjObjKey(), topLevelTopics);
            }
            else if (pathTopic != null ) /* else use current topic tree */
            {
                if (topicAttrIndex >= 0)
                    topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics(), project.getProjUda(), topicAttrIndex);
                else
                    topicsSortInfo.setList(pathTopic.getTopicObjKey(), pathTopic.getSubtopics());
            }

            cont.put("ViewProject", project);
            cont.put("ViewTopic", pathTopic);
            cont.put("ViewTask", pp.getTask());

            WorkPackage wp1 = null, wp2 = null;
            if (pathTopic != null )
                wp1 = pathTopic.getTopicBase();
            // The task is looked up in the tree first, and a failed node lookup is ignored. Then
            // the project's task list is tried. A positive key found in neither rejects the
            // request.
            int tkey1 = fs.getInt("tkey1", -1);
            if (tkey1 > 0) {
                // try loading task from tree node
                try { wp2 = (WorkPackage)treeRoot.getTreeNode(tkey1).getValue(); } catch (Exception e) { }
                // try loading task from list of all
                if (wp2 == null)
                    wp2 = project.getTaskByTaskObjKey(tkey1);
                // check wp
                if (wp2 == null)
                    throw new InvalidParameterServerException("invalid work package key");
            }

            // The path topic's work package is passed only when the path has no task.
            if (pp.getTask() == null && pathTopic != null) {
                computeTreeInfo(cont, company, pp, wp1, wp2, user, level, objKey, fs, nRealDocCategory);
            } else {
                computeTreeInfo(cont, company, pp, null, wp2, user, level, objKey, fs, nRealDocCategory);
            }
            // setting fs
            TMWMUtil.setFormSetting(cont, fs);

            // get document data (i.e. query documents)
            Map<Integer, Object> objKeyM2DocParentObjBase = new HashMap<Integer, Object>();
            // A cross-project doc holder always queries with category 0, whatever was pressed.
            List<Doc> docs = docIF.getDocs4DocManagement(company, user, pp, dp, objKey, isShowAllDoc, pp.isCrossProjDocHolder() ? 0 : nDocCategory, objKeyM2DocParentObjBase);

            /* do not list documents of type 6 */
            Iterator<Doc> it = docs.iterator();
            // Removal goes through the iterator, because removing from the list inside the loop
            // would throw ConcurrentModificationException.
            while (it.hasNext()) {
                Doc doc = it.next();
                if (doc.getDocType() == 6)
                    it.remove();
            }

            // This is decided before folder entries are added, so only real documents hide the
            // freeze button.
            if (docs.size() > 0)
                cont.put("notShowFreezeButton", "Y");

            if (isShowAllDoc) {
                Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), docs, pp.isProjDocHolder());
                cont.put("docLocation", docLocationMap);
            }
            session.setAttribute(cont, domain.getDomainID(), "isDocHolder", "");

            // get document "folder" data
            if (!isShowAllDoc && (pp.isProjDocHolder() || pp.isCrossProjDocHolder())) {
                List<TopicBase> dirTopics = topicsSortInfo.getList();
                for(TopicBase dirTopicBase : dirTopics) {
                    if (user.isAdmin() || user.hasRole("doc_admin") || !pp.getProject().getProjBase().checkTopicAccess() || dirTopicBase.inAccessList(user)) {
                        // add doc to docs
                        Doc dirDoc = docIF.transformTopicBaseToDoc(company, dirTopicBase);
                        if (dirDoc != null && (dp.getDocShowArchived() || !dirDoc.isArchived()))
                            docs.add(dirDoc);
                    }
                }
            }

            // filter documents
            docs = docIF.filterDocs(pp, company, user, docs, dp.getDocShowArchived() || dp.getProjDocShowArchived());
            if (isDocBase)
            	docs = projectIF.prepareParametersForDocumentFilter(cont, fs, docIF.getDocBase(company).getProjBase(), docs);
            else
            	docs = projectIF.prepareParametersForDocumentFilter(cont, fs, project.getProjBase(), docs);
        	// Counts are taken before sorting and paging, so they cover the whole filtered list
        	// rather than one page.
        	Map<String, Integer> calculateResult = docIF.calculateDocs(docs, (List) cont.get("filteredDocsKey"));
            List<Integer> treeNodeKeyList = getTreeNodeKeyList(project, treeRoot);
            // sorting list
            ListSortInfo docListSortInfo = SortUtil.makeSessionDocListSortInfo(cont, session);
            // Unpaged mode sets the page size to the list length, so one page holds every
            // document. For the show-all project view the first call applies the ordering with the
            // tree node keys, and the second sets the page size.
            if (!isPage) {
            	if (!isDocBase && isShowAllDoc) {
            		docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(), 3002, null, 5, treeNodeKeyList);
            		docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
            		docs = docListSortInfo.getList();
            	} else {
            		// no paging
            		docListSortInfo.setList(pp.getObjKey(), docs, docs.size());
            		docs = docListSortInfo.getList();
            	}
                SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
            } else {
                // With no sort_key and no page parameter the list is rebuilt with the configured
                // records per page. Otherwise the session sort info is reused and only its
                // attribute index and page number change.
                if (fs.getInt("sort_key", -1) < 0 && !fs.containsKey("page")) {
                	if (!isDocBase && isShowAllDoc) {
                		docListSortInfo.setList(pp.getObjKey(), docs, project.getProjUda(), 3002, null, 5, treeNodeKeyList);
                		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                		docs = docListSortInfo.getList();
                	} else {
                		docListSortInfo.setList(pp.getObjKey(), docs, app.getRecordsPerPage());
                		docs = docListSortInfo.getList();
                	}
                    SortUtil.setDocListSortInfo(cont, session, docListSortInfo);
                } else {
                    // -999 marks an absent parameter, and only present values go to the template.
                    int sdaSet = fs.getInt("sda_set", -999);
                    int udaSet = fs.getInt("uda_set", -999);
                    if (docListSortInfo != null) {
                        docListSortInfo.setAttrIndex(fs.getInt("sort_key", -1));
                        docListSortInfo.setPageNum(fs.getInt("page", -1));
                    }
                    docs = docListSortInfo.getList();
                    if (sdaSet > -999)
                        cont.put("sort_sda_set", sdaSet);
                    if (udaSet > -999)
                        cont.put("sort_uda_set", udaSet);
                    cont.put("is_sort_up", docListSortInfo.isSortedUp());
                    cont.put("attr_index", docListSortInfo.getAttrIndex());
                }
            }

        	cont.put("calculateResult", calculateResult);
            // set doc list in session
            docIF.setShowDocs(cont, session, docs);
            docIF.validateDocsSdaAndUda(company, project, docs);
            setDocStatusForKendoPage(cont, company, user, docs);
            // output to template
            cont.put("Docs", docs);
            docIF.genDocFlowParam(cont, company, pp, user, docs);
            // computeTreeInfo already ran with the original level. This override only changes the
            // level the template sees: 2 for category 999, 1 for any other pressed category.
            if (nRealDocCategory == 999 && bPressedDocCategory)
                level = 2;
            else if (bPressedDocCategory)
                level = 1;
            List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);
            cont.put("docConfidentialityList", docConfidentialityList);
            docIF.setPolicyEnvironment(cont, company, pp.getProject(), docConfidentialityList);
            
            cont.put("level", level);
            
            cont.put("objKey", objKey);
            cont.put("SelectedObjKey", objKey); 
            List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
            cont.put("sda_order", sdaDefs);
            if (project.getProjBase().isDocVersionEnabled()) {
            	cont.put("versionDefOfNoneKnowledgeType", docIF.getDocVersionDef(project, company, ""));
            }
        }
        else
        {
            List showTreeList = docIF.showMoveDocTreeList(pp,user);
            cont.put("allTopics", showTreeList);

            List<ProjDiInfo> allDiNameList = null;
            allDiNameList = projectIF.getProjDiInfo(company.getCompanyKey(), pp.getProjObjKey());
            // Only the first DI entry is used below. An empty list fails here with the original
            // IndexOutOfBoundsException.
            try{
            	allDiNameList.get(0).refreshTaskLabelData();
            }
            catch(IndexOutOfBoundsException e){
            	throw e;
            }

            String filed;
            
            int secondaryUniconstrNum=0;
            int thirdUniconstrNum=0;
            int fourthUniconstrNum=0;
            int fifthUniconstrNum=0;
            int sixthUniconstrNum=0;
            
            // These sizes are only placeholders. A used constraint replaces the array with the
            // split result, and its length becomes the count.
            String[] secondColumns = new String[3];
            String[] secondColumnsType = new String[3];
            String[] thirdColumns = new String[3];
            String[] fourthColumns = new String[3];
            String[] fifthColumns = new String[3];
            String[] sixthColumns = new String[3];
            // A unique constraint is a comma-separated list of UDA definition indexes. Each one is
            // trimmed, resolved to a name and stored as 1-based column i+1. For example, "3, 7"
            // gives two names and a count of 2. An empty or non-numeric token throws
            // NumberFormatException. Without a constraint the single task key index is resolved
            // and the count stays 0.
            if (allDiNameList.get(0).isSecondaryUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset2UniqueConstraint();
            	secondColumns = filed.split(",");
            	secondaryUniconstrNum = secondColumns.length;
            	for(int i=0; i<secondColumns.length;i++) {
            		secondColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 2, Integer.valueOf(secondColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, secondColumns[i], 2);
            	}
            } else {
            	filed = allDiNameList.get(0).getSecondTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 2, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 2);
            }
            
            if (allDiNameList.get(0).isThirdUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset3UniqueConstraint();
            	thirdColumns = filed.split(",");
            	thirdUniconstrNum = thirdColumns.length;
            	for(int i=0; i<thirdColumns.length;i++) {
            		thirdColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 3, Integer.valueOf(thirdColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, thirdColumns[i], 3);
            	}
            } else {
            	filed = allDiNameList.get(0).getThirdTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 3, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 3);
            }
            
            if (allDiNameList.get(0).isFourthUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset4UniqueConstraint();
            	fourthColumns = filed.split(",");
            	fourthUniconstrNum = fourthColumns.length;
            	for(int i=0; i<fourthColumns.length;i++) {
            		fourthColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 4, Integer.valueOf(fourthColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, fourthColumns[i], 4);
            	}
            	
            } else {
            	filed = allDiNameList.get(0).getFourthTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 4, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 4);
            }

            // The fifth level maps to UDA set 6 and the sixth to set 7, matching the docCategory
            // values above.
            if (allDiNameList.get(0).isFifthUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset6UniqueConstraint();
            	fifthColumns = filed.split(",");
            	fifthUniconstrNum = fifthColumns.length;
            	for(int i=0; i<fifthColumns.length;i++) {
            		fifthColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 6, Integer.valueOf(fifthColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, fifthColumns[i], 6);
            	}
            	
            } else {
            	filed = allDiNameList.get(0).getFifthTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 6, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 6);
            }

            if (allDiNameList.get(0).isSixthUdaUniConstUsed()) {
            	filed = allDiNameList.get(0).getUdaset7UniqueConstraint();
            	sixthColumns = filed.split(",");
            	sixthUniconstrNum = sixthColumns.length;
            	for(int i=0; i<sixthColumns.length;i++) {
            		sixthColumns[i] = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 7, Integer.valueOf(sixthColumns[i].trim()));
            		allDiNameList.get(0).setUniqueConstraintColumns(i+1, sixthColumns[i], 7);
            	}
            	
            } else {
            	filed = allDiNameList.get(0).getSixthTaskKeyIndex();
            	filed = udaif.loadUdaDefNameOfUniqueConstraint(pp.getProjObjKey(), 7, Integer.valueOf(filed.trim()));
            	allDiNameList.get(0).setDefaultIndexColumns(filed, 7);
            }

            cont.put("secondaryUniconstrNum", secondaryUniconstrNum);
            cont.put("thirdUniconstrNum", thirdUniconstrNum);
            cont.put("fourthUniconstrNum", fourthUniconstrNum);
            cont.put("fifthUniconstrNum", fifthUniconstrNum);
            cont.put("sixthUniconstrNum", sixthUniconstrNum);

            cont.put("allDiNameList", allDiNameList);
            cont.put("Project", pp);
        }

		// Expansion needs the parameter both present and true.
		boolean directExpand = fs.containsKey("directExpand") && fs.getBool("directExpand");
		if(directExpand) {
			int dkey = fs.getInt("dkey", -1);
			Doc doc = docIF.getDoc(company, dkey);
			Project project = pp.getProject();
        
			UserProjRole upr = null; 
			// Any failure while finding the user's project role is treated as having no role.
			try{
				upr = project.getProjTeam().getUserProjRole(user.getUserID());
			}catch (Exception e){
			       
			}
			boolean isProjectAdmin = false;
			if(upr != null && (upr.canAdmin() || upr.canManage())){
			    isProjectAdmin = true;
			}
			
			// Reading the document requires super_user, an admin or manage project role, or
			// membership in the document's access list.
			if(!user.hasRole("super_user") && !isProjectAdmin && !doc.inAccessList(user))              
			    throw new AccessViolationServerException("user: " + user.getUserID() + " can not read doc: " + doc.getDocObjKey());
			
            // When the parent object type is 6, the expand key moves to the parent object.
            if (docIF.getDoc(company, dkey).getParentObjType() == 6)
                dkey = docIF.getDoc(company, dkey).getParentObjKey();
			cont.put("dkey", dkey);
		}

		cont.put("companyKey", company.getCompanyKey());
		cont.put("userKey", user.getUserKey());
        getDocManagementMenu(cont);

        // setting fs
        TMWMUtil.setFormSetting(cont, fs);
        // The document base menu takes precedence over the two-tier view.
        if (isDocBase)
            TMWMUtil.setDisplay(cont, null, "doc_base_menu_new", "pd_folder_management_k");
        else if(pp.getProject().getProjBase().isNonSPTwoTier())
            TMWMUtil.setDisplay(cont, null, "pd_folder_management", "pd_folder_management_k");
        else 	
            TMWMUtil.setDisplay(cont, null, "pd_management", "pd_management");
    }



    /**
     * Stores the UDA set for the template and forwards to the pd_management request.
     */
    private void diAttachments(WebContext cont, int udaSet) throws ServerException, SkipTemplateException {

        // cache uda index
        cont.put("initial_uda_set", udaSet);

        rm.forwardRequest(cont, "pd_management");
    }

    /**
 * Spring controller for project document pages. It prepares the document send-mail forms, sends
 * the mail, and fills WebContext values and session settings that the templates read.
 */

    /**
     * Sets three template flags from the given docs. Each flag is true if at least one doc
     * matches, and all three are false for an empty list. "usedDocServerID" is put only when the
     * company has the distributed doc service module and a default download server is found.
     */
    private void setDocStatusForKendoPage(WebContext cont, Company company, User user,
                                          List<Doc> docs) throws ServerException {
        boolean anyDocIsRequiredDoc = false;
        boolean anyDocIsExternalDoc = false;
        boolean anyDocIsLossInfo = false;
        for (Doc doc : docs) {
            if (doc.isRequired()) {
                anyDocIsRequiredDoc = true;
            }
            if (company.hasDistributedDocServiceModule()) {
                String usedDocServerID = null;
                // This lookup runs once per doc inside the loop, not once per call.
                DocServer usedDocServer = userIF.getDownloadDefaultDocServer(company, user, cont, session);
                if (usedDocServer != null) {
                    usedDocServerID = usedDocServer.getServerId();
                    cont.put("usedDocServerID", usedDocServerID);
                    if (doc.isExternalDoc(usedDocServerID)) {
                        anyDocIsExternalDoc = true;
                    }
                }

            }

            if (doc.hasInvalidSdaOrUda()) {
                anyDocIsLossInfo = true;
            }

        }

        cont.put("anyDocIsRequiredDoc", anyDocIsRequiredDoc);
        cont.put("anyDocIsExternalDoc", anyDocIsExternalDoc);
        cont.put("anyDocIsLossInfo", anyDocIsLossInfo);

    }

    /**
     * Returns the project's object key first, then every node key in the tree's own order, so the
     * list always has at least one entry.
     */
    private List<Integer> getTreeNodeKeyList(Project project,
                                             TreeRoot treeRoot) {
        List<Integer> result = new ArrayList<Integer>();
        List<TreeNode> treeNodeList = treeRoot.getAllNodesInOrder();
        result.add(project.getProjObjKey());
        for (TreeNode node : treeNodeList) {
            result.add(node.getNodeKey());
        }
        return result;
    }

    /**
     * Works out the object key and level for the current path and returns them under "objKey" and
     * "level". Precedence: an explicit "objKey" form value, then the path's task (level 3), then
     * its doc-holding topic (level 2), then the project (level stays as the form gave it, default
     * 1).
     */
    private Map<String, Integer> getNewProjectPathObjKey(WebContext cont,
                                                         boolean bPressedDocCategory, int nRealDocCategory) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);

        Map<String, Integer> result = new HashMap<String, Integer>();
        boolean isDocBase = this.isDocBase(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath p = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
        int level = fs.getInt("level", 1);
        int objKey = fs.getInt("objKey", 0);
        if (objKey == 0) {
            Task t = p.getTask();
            if (t != null) {
                objKey = t.getTaskObjKey();
                level = 3;
            } else {
                Topic tp = p.getDocHoldingTopic();
                if (tp != null) {
                    objKey = tp.getTopicObjKey();
                    level = 2;
                } else {
                    objKey = p.getProjObjKey();
                }
            }
        }

        // Pressing a doc category always moves back to the project at level 1, overriding the
        // choice above.
        if (bPressedDocCategory) {
            Project tempProj = p.getProject();
            objKey = tempProj.getProjObjKey();
            level = 1;
        }

        // In category 999, the key must point at a doc-holder topic. Anything that is not a type-2
        // object, or is a topic that is not a doc holder, is replaced by the project's doc-holding
        // root. If there is no root, the key is left unchanged.
        if (nRealDocCategory == 999) {
            level = 2;

            int nParentType = this.objIF.getObjType(company.getCompanyKey(), objKey);
            boolean bSwitchObjKeyToDocHolder = false;
            if (nParentType != 2) {
                bSwitchObjKeyToDocHolder = true;
            } else {
                Topic docholder = this.topicIF.getTopic(company, objKey);
                if (!docholder.getTopicBase().isDocHolder()) {
                    bSwitchObjKeyToDocHolder = true;
                }
            }

            if (bSwitchObjKeyToDocHolder) {
                TopicBase dhRoot = this.docIF.getDocHoldingRoot(p.getProject());
                if (dhRoot != null) {
                    objKey = dhRoot.getTopicObjKey();
                }
            }
        }

        if (nRealDocCategory == 999) {
            if (p.isProjDocHolder()) {
                this.session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), p.getProjObjKey() + user.getUserKey()
                        + "doc_category_for_doc_holder", Integer.toString(objKey));
            }

            // A value stored in the session overrides the computed key. If that value is blank,
            // the computed key is stored instead. If it cannot be parsed as a number, the computed
            // key is kept.
            String strDocHolderObjId = (String) this.session.getAttribute(cont,
                    TMWMUtil.getDomain(cont).getDomainID(),
                    p.getProjObjKey()
                            + "doc_category_for_doc_holder");
            if (strDocHolderObjId == null || strDocHolderObjId.trim().isEmpty()) {
                session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(),
                        p.getProjObjKey() + user.getUserKey()
                                + "doc_category_for_doc_holder",
                        Integer.toString(objKey));
            } else {
                try {
                    objKey = Integer.parseInt(strDocHolderObjId);
                } catch (NumberFormatException npe) {
                    // do nothing
                }
            }
        }

        result.put("objKey", objKey);
        result.put("level", level);

        return result;
    }

    /**
     * The request value wins and is written back to the session. Without it, the session value is
     * used and copied into fs. On the very first visit "N" is stored in both. Only the exact
     * string "Y" turns the option on.
     */
    private boolean isShowAllDoc(WebContext cont, Company company, FormSetting fs) {
        boolean isShowAllDoc = fs.getValue("show_all_doc", "N").equals("Y");
        if (!fs.containsKey("show_all_doc")) {
            String showAllDoc = (String) this.session.getAttribute(cont,
                    company.getDomainId(), "show_all_doc");
            if (showAllDoc == null) {
                this.session.setAttribute(cont, company.getDomainId(),
                        "show_all_doc", "N");
                fs.put("show_all_doc", "N");
            } else {
                isShowAllDoc = showAllDoc.equals("Y");
                fs.put("show_all_doc", showAllDoc);
            }
        } else {
            this.session.setAttribute(cont, company.getDomainId(),
                    "show_all_doc", fs.getValue("show_all_doc", "N"));
        }
        return isShowAllDoc;
    } // isShowAllDoc

    /**
     * Returns three values. [0] is 1 when this request changed the category. [1] is the category
     * number. [2] equals [1], except that 999 becomes 0. For three-tier projects, the category is
     * kept in the session per path project key. Otherwise it is kept per "pkey". Drawing-list and
     * other-view requests take it from the doc's parent UDA set, and any other request takes it
     * from the form, defaulting to "0".
     */
    private int[] processParameterDocCategory(WebContext cont, Company company, FormSetting fs, boolean isDocBase) throws ServerException {
        int[] nResult = new int[3];
        if (fs.containsKey("pkey")) {
            this.projectIF.getProject(company,
                    fs.getInt("pkey", 0));
        }
        // The path must be computed before the cached copy is read on the next line.
        this.projectIF.computeProjectPath(cont, this.session, fs, false);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
        String strChangeDocCategory = fs.getValue("change_doc_category", "N");
        String strDocCategory = "";
        if (pp != null
                && pp.getProject().getProjBase().isThreeTier()) {
            if (strChangeDocCategory.equalsIgnoreCase("Y")) {
                this.session.setAttribute(cont, company.getDomainId(),
                        pp.getProjObjKey() + "doc_category",
                        fs.getValue("doc_category"));
                nResult[0] = 1;
            }
            strDocCategory = (String) this.session.getAttribute(cont,
                    company.getDomainId(), pp.getProjObjKey()
                            + "doc_category");
            // If no category is stored for this project, 0 is used.
            if (strDocCategory == null || strDocCategory.trim().isEmpty()) {
                strDocCategory = String.valueOf(0);
            }
        } else if (fs.containsKey("pkey")) {
            if (strChangeDocCategory.equalsIgnoreCase("Y")) {
                this.session.setAttribute(cont, company.getDomainId(),
                        fs.getInt("pkey", 0) + "doc_category",
                        fs.getValue("doc_category"));
                nResult[0] = 1;
            }
            strDocCategory = (String) this.session.getAttribute(cont,
                    company.getDomainId(),
                    fs.getInt("pkey", 0)
                            + "doc_category");
            if (strDocCategory == null
                    || strDocCategory.trim().isEmpty()) {
                strDocCategory = String.valueOf(0);
            }
        } else if (fs.containsKey("isDrawingList")) {
            int docKey = fs.getInt("docObjKey", -1);
            Doc doc = this.docIF.getDoc(company, docKey);
            strDocCategory = "" + doc.getDocParentUdaSet();
            cont.put("isFromDrawingList", true);
        } else if (fs.getBool("isOtherView")) {
            int docKey = fs.getInt("dkey", -1);
            Doc doc = this.docIF.getDoc(company, docKey);
            strDocCategory = "" + doc.getDocParentUdaSet();
            cont.put("isOtherViewDoc", true);
        } else {
            strDocCategory = fs.getValue("doc_category", "0");
        }

        // A non-numeric "doc_category" makes parseInt throw NumberFormatException out of this
        // method.
        nResult[1] = Integer.parseInt(strDocCategory);
        nResult[2] = nResult[1];
        // 999 is the doc holder category
        if (nResult[1] == 999) {
            // Marks the form so later steps treat this request as a doc-holder request.
            fs.put("isDocHolder", "Y");
            nResult[2] = 0;
        }
        return nResult;
    }

    /**
     * Builds the send-mail form for the newest version of a doc. Project, topic and task parents
     * each put different labels into the context. Cancel forwards to the menu page, and users
     * below the doc-center class level get an access warning instead of the form.
     */
    private void sendDocMail(WebContext cont) throws ServerException, SkipTemplateException {
        if (this.isCancel(cont)) {
            this.rm.forwardRequest(cont, this.getRedirectMenuTag(cont));
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = this.isDocBase(cont);
        if (isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont,
                    null, null, "warning");
            return;
        }

        Doc doc = computeDoc(company, fs);

        // get the newest version of the doc
        int companyKey = company.getCompanyKey();
        // The form always describes the latest version, even if an older version key was
        // requested.
        doc = this.docIF.computeLatestDoc(companyKey, doc);

        CtuResourceBundle rb = user.getResourceBundle();
        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);
        int parentObjType = ObjIFImpl.getObjType(parent);
        if (parent == null) {
            throw new ServerException(String.format(
                    "Doc %d has no parent %d available",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }
        if (parentObjType == 1) {
            Project project = (Project) parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic) parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();
            Project project = this.projectIF.getProject(company, projObjKey);
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) {
                topicLabel = rb.getString("wm.label.topic");
            }
            String topicSummary = topic.getTopicBase().getTopicSummary();

            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                // A doc-holder topic with sequence number 999 or summary "DOC_HOLDER_ROOT" is
                // shown as the project's doc holder, not by its own summary.
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb
                            .getString("wm.label.project_doc_holder");
                }

            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);

        } else if (parentObjType == 3) {
            Task task = (Task) parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();
            Project project = this.projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            if (taskLabel.isEmpty()) {
                taskLabel = rb.getString("wm.label.task_level_" + udaSet);
            }

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        }

        if (this.pdfWaterMarkIF.isDocPDFConfidential(doc)) {
            cont.put("pdfConfidential", true);
        }


        ProjectPath pp = new ProjectPath(company, user, doc);
        ProjectPath.initUDA234Task(cont, pp, this.session);

        // The path is cached so that the later send step and the folder lookup see the same
        // project context.
        ProjectPath.cacheProjectPath(cont, this.session, pp, pp.isCrossProjDocHolder());

        List<Doc> folders = this.docIF.getDocFoldersWithAuthentication(pp, company, user, parentObjKey, 0);
        cont.put("Folders", folders);

        doc.toFormSetting(fs);
        cont.put("Doc", doc);


        boolean isNews = false;
        cont.put("IsNews", isNews);

        cont.put("action", "pd_do_send_mail");
        boolean mailBoolean = false;
        cont.put("MailBoolean", mailBoolean);
        cont.put("isDocBase", isDocBase);

        // Two-tier callers load this form by AJAX.
        if (fs.getBool("is_two_tier")) {
            TMWMUtil.markAsAjaxPage(cont);
        }

        TMWMUtil.setFormSetting(cont, fs);
        this.displayDoc(cont, "pd_send_mail");


    }

    /**
     * Same flow as sendDocMail, but it renders the document-center template and does not set the
     * "pdfConfidential" flag.
     */
    private void sendDocMailForDocumentCenter(WebContext cont) throws ServerException, SkipTemplateException {
        if (this.isCancel(cont)) {
            this.rm.forwardRequest(cont, this.getRedirectMenuTag(cont));
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = this.isDocBase(cont);
        if (isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont,
                    null, null, "warning");
            return;
        }

        Doc doc = computeDoc(company, fs);

        // get the newest version of the doc
        int companyKey = company.getCompanyKey();
        doc = this.docIF.computeLatestDoc(companyKey, doc);

        CtuResourceBundle rb = user.getResourceBundle();
        int parentObjKey = doc.getParentObjKey();
        Object parent = objIF.getObject(company, parentObjKey);
        int parentObjType = ObjIFImpl.getObjType(parent);
        if (parent == null) {
            throw new ServerException(String.format(
                    "Doc %d has no parent %d available",
                    doc.getDocObjKey(), doc.getParentObjKey()));
        }
        if (parentObjType == 1) {
            Project project = (Project) parent;
            cont.put("Project", project);
        } else if (parentObjType == 2) {
            Topic topic = (Topic) parent;
            int projObjKey = topic.getTopicBase().getProjObjKey();
            Project project = this.projectIF.getProject(company, projObjKey);
            String topicLabel = project.getProjBase().getTopicLabel();
            if (topicLabel.isEmpty()) {
                topicLabel = rb.getString("wm.label.topic");
            }
            String topicSummary = topic.getTopicBase().getTopicSummary();

            if (topic.getTopicBase().isDocHolder()) {
                topicLabel = rb.getString("wm.label.project_directory");
                if (topic.getTopicBase().getSeqNo() == 999
                        || topic.getTopicBase().getTopicSummary().equals("DOC_HOLDER_ROOT")) {
                    topicSummary = rb
                            .getString("wm.label.project_doc_holder");
                }

            }

            cont.put("Project", project);
            cont.put("Topic", topic);
            cont.put("TopicCaption", topicLabel);
            cont.put("TopicSummary", topicSummary);

        } else if (parentObjType == 3) {
            Task task = (Task) parent;
            int projObjKey = task.getTaskBase().getProjObjKey();
            int udaSet = task.getTaskBase().getUdaSet();
            Project project = this.projectIF.getProject(company, projObjKey);
            String taskLabel = project.getProjBase().getTaskLabel(udaSet);
            if (taskLabel.isEmpty()) {
                taskLabel = rb.getString("wm.label.task_level_" + udaSet);
            }

            cont.put("Project", project);
            cont.put("Task", task);
            cont.put("TaskLabel", taskLabel);
        }


        ProjectPath pp = new ProjectPath(company, user, doc);
        ProjectPath.initUDA234Task(cont, pp, this.session);

        ProjectPath.cacheProjectPath(cont, this.session, pp, pp.isCrossProjDocHolder());

        List<Doc> folders = this.docIF.getDocFoldersWithAuthentication(pp, company, user, parentObjKey, 0);
        cont.put("Folders", folders);

        doc.toFormSetting(fs);
        cont.put("Doc", doc);


        boolean isNews = false;
        cont.put("IsNews", isNews);

        cont.put("action", "pd_do_send_mail");
        boolean mailBoolean = false;
        cont.put("MailBoolean", mailBoolean);
        cont.put("isDocBase", isDocBase);

        if (fs.getBool("is_two_tier")) {
            TMWMUtil.markAsAjaxPage(cont);
        }

        TMWMUtil.setFormSetting(cont, fs);
        this.displayDoc(cont, "pd_send_mail_for_document_center");


    }

    /**
     * Sends the doc by mail using the recipient fields from the form. Absent cc, bcc and hidden
     * fields are passed to the notifier as the literal defaults given here.
     */
    private void doSendDocMail(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = this.isDocBase(cont);
        boolean isTwoTier = fs.getBool("is_two_tier");
        fs.getInt("dkey", -1);
        Doc doc = computeDoc(company, fs);
        ProjectPath pp = new ProjectPath(company, user, doc);
        ProjectPath.initUDA234Task(cont, pp, this.session);
        ProjectPath.cacheProjectPath(cont, this.session, pp, isDocBase);

        try {
            String bcc = fs.getValue("bcc_email_list", "noValuehehe");
            String cc = fs.getValue("cc_email_list", "stillNoValuehehe");
            String hiddenCcEmailList = fs.getValue("hidden_cc_email_list", "nonecc");
            String hiddenBccEmailList = fs.getValue("hidden_bcc_email_list", "nonebcc");
            String emailTo = fs.getValue("mail_to", "");
            String extraEmailTo = fs.getValue("extra_email_list", "");
            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
            String emailSubject = fs.getValue("subject", "");
            String emailContents = fs.getValue("email_contents", "");
            String emailFileType = fs.getValue("send_file_type", "");
            // The doc is read again by key, so the mail uses the stored state rather than the
            // form-built object.
            Doc mailDoc = this.docIF.getDoc(company, doc.getDocObjKey());
            this._notifierIF.emailDoc(company, user, pp, mailDoc, emailTo, emailSubject,
                    emailContents, extraEmailTo, 3,
                    hiddenExtraEmailTo, TMWMUtil.getLanguage(cont), emailFileType, bcc, cc, hiddenBccEmailList, hiddenCcEmailList);


        } catch (Exception e) {
            // For two-tier callers, a failure is returned as a JSON validation message and stops
            // here. For all others, it is only logged, and the flow continues to the done page.
            if (isTwoTier) {
                ValidationException ve = new ValidationException();
                ve.addMessage(e.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }

            _cat.warn("fail to send email notification for email doc", e);
        }

        this.displayDoc(cont, null);
        String menuTag = TMWMUtil.getMenuTag(cont);

        String forwardPage = makeForwardPageForMultiUDA(cont, pp, doc);

        // If no multi-UDA page is found, the continue button falls back to the current menu tag.
        if (forwardPage.trim().isEmpty()) {
            forwardPage = menuTag;
        }

        // Two-tier callers get an empty JSON response instead of the done message.
        if (isTwoTier) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }

        TMWMUtil.setDoneMessage(cont,
                "msg.email_send_finish");
        TMWMUtil.setDoneButton(cont, 1,
                "button.continue", forwardPage);
    }//doSendDocMail

    /**
     * Returns the keys whose object type is 4 and removes them from the caller's list, so
     * docObjKeys is changed in place. Keys that fail to parse, or whose lookup throws, stay in the
     * list and are not returned.
     */
    private List<String> filterFolderKeys(Company company,
                                          List<String> docObjKeys) {
        LinkedList<String> dirDocKeys = new LinkedList<>();
        List<String> nonDirDocKeys = new LinkedList<>();
        for (String key : docObjKeys) {
            try {
                int k = Integer.parseInt(key);
                if (objIF.getObjType(company.getCompanyKey(), k) == 4) {
                    nonDirDocKeys.add(key);
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            dirDocKeys.add(key);
        }
        docObjKeys.removeAll(nonDirDocKeys);
        return nonDirDocKeys;
    }
	
	private void batchMoveDocToFolder(WebContext cont) throws ServerException, SkipTemplateException
	{
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);		
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		FormSetting<ProjectDocWIF> fs = new FormSetting<ProjectDocWIF>(cont.getRequest());
		int objKey = fs.getInt("objKey", -1);
		if (objKey < 0)
			throw new InvalidParameterServerException("Project is not exist.");
		
		fs = (FormSetting) TMWMUtil.newFormSetting(cont);
		ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nUdaSet = aryMultiUDAParameters[0], nObjKey = aryMultiUDAParameters[1];
		ValidationException ve = new ValidationException();
		try
		{
			if (!fs.containsKey("docList"))
			{
				cont.put("isDocManagementException", true);
				ve.addMessage("msg.validation.atLeast_select_one_doc");
				throw ve;
			}
		}
		catch (ValidationException veX)
		{
			TMWMUtil.setResponseDataToJSONType(cont, veX, false, null);
			return;
		}
		List docObjKey = CtuUtil.makeTokens(fs.getValue("docList"), ",");
		List dirList = docIF.filterDocDirKeys(docObjKey, false);
		filterFolderKeys(company, docObjKey);
		boolean containDir = dirList.size() > 0;

		List<Doc> docList = new LinkedList<Doc>();
		
		boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKey);
		docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder(),
				company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), 0);

		if (ve.hasMessage())
		{
			List<String> canEditDocs = new ArrayList<String>();
			JSONObject extraResponseData = new JSONObject();
			try {
				for (Doc doc : docList) {
					canEditDocs.add(doc.getDocObjKey() + "");
				}
				extraResponseData.put("canEditDocs", canEditDocs);
			} catch (JSONException e) {
				_cat.warn("Fail to parse json object.", e);
			}
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			return;
		}
		
		if(!pp.canManage() && isUserHasNoRight)
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());			
		}
			
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("ProjectPath", pp);
		
		cont.put("folderType", "Doc");
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "pd_move_to_folder");
	}	
	
	private void batchMove(WebContext cont) throws ServerException, SkipTemplateException
	{
		Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);

		boolean isDocBase = isDocBase(cont);		
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		FormSetting<ProjectDocWIF> fs = new FormSetting<ProjectDocWIF>(cont.getRequest());
		int objKey = fs.getInt("objKey", -1);
		if (objKey < 0)
			throw new InvalidParameterServerException("Project does not exist.");
		ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nUdaSet = aryMultiUDAParameters[0], nObjKey = aryMultiUDAParameters[1];
		ValidationException ve = new ValidationException();
		try
		{
			if (!fs.containsKey("docList"))
			{
				cont.put("isDocManagementException", true);
				ve.addMessage("msg.validation.atLeast_select_one_doc");
				throw ve;
			}
		}
		catch (ValidationException veX)
		{
			TMWMUtil.setResponseDataToJSONType(cont, veX, false, null);
			return;
		}
		List docObjKey = CtuUtil.makeTokens(fs.getValue("docList"), ",");
		List dirList = docIF.filterDocDirKeys(docObjKey, false);
		boolean containDir = dirList.size() > 0;

		List<Doc> docList = new LinkedList<Doc>();
		
		boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKey);
		docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder(),
				company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), 0);

		if (ve.hasMessage())
		{
			List<String> canEditDocs = new ArrayList<String>();
			JSONObject extraResponseData = new JSONObject();
			try {
				for (Doc doc : docList) {
					canEditDocs.add(doc.getDocObjKey() + "");
				}
				extraResponseData.put("canEditDocs", canEditDocs);
			} catch (JSONException e) {
				_cat.warn("Fail to parse json object.", e);
			}
			
			TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			return;
		}
		
		if(!pp.canManage() && isUserHasNoRight)
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());			
		}
		
		if(docList.size() > 0)
		{
			cont.put("moreDoc", docList.size() > 1);
			cont.put("Doc", docList.get(0));
		}
		List showTreeList = docIF.showMoveDocTreeList(pp, user);
		String avoidSelfTopic = docIF.getMoveTopic(dirList);
		List showDirTreeList = docIF.showMoveDocDirTreeList(pp, user, avoidSelfTopic, isDocBase);
		cont.put("allTopics", showTreeList);
		cont.put("allDirTopics", showDirTreeList);
		cont.put("containDir", containDir);
		
		List folders = new LinkedList();
		if (nUdaSet == 0)	//只有在一般文件管理時才有資料夾
			folders = docIF.getDocFoldersWithAuthentication(pp, company, user, nObjKey, 0);
		cont.put("Folders", folders);
		boolean moveDocsContainsFolder = false;
		for(Doc fDoc : docList)
		{
			if(fDoc.getDocType()==3)
			{
				moveDocsContainsFolder = true;
				break;
			}
		}
		cont.put("moveDocsContainsFolder", moveDocsContainsFolder);
		
		TMWMUtil.setFormSetting(cont, fs);
		cont.put("ProjectPath", pp);
		TMWMUtil.markAsAjaxPage(cont);
		TMWMUtil.setSubPage(cont, "pd_move_dir_k");
	}	

	private void moveFolders(final Company company, final User user, final List<String> folderList, final int parentObjKey) throws ValidationException
	{
		for (String folderObjKey : folderList)
		{
			try
			{
				int key = Integer.parseInt(folderObjKey);
				Folder folder = folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), key);
				folder.setParentObjKey(parentObjKey);
				folderIF.updateFolder(company.getCompanyKey(), user.getUserKey(), folder);
			} catch (Exception e)
			{
				ValidationException ve = new ValidationException();
				ve.addMessage("Fail to move folder"); 
				throw ve;
			}
		}
	}
	
	

	private void doBatchMove(WebContext cont) throws ServerException, SkipTemplateException
	{
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting<ProjectDocWIF>(cont.getRequest());
		CtuResourceBundle rb = user.getResourceBundle();

		boolean isDocBase = isDocBase(cont);

		ValidationException ve = new ValidationException();
		int objKey = fs.getInt("objKey", -1);
		if (objKey < 0)
			throw new InvalidParameterServerException("Invalid target node key.");
		
		ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
		List<String> docObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
		List<String> dirList = docIF.filterDocDirKeys(docObjKeys, false);
		List<String> folderList = filterFolderKeys(company, docObjKeys);
		
		List<Doc> docs = new LinkedList<Doc>();
		boolean canUserAccess = computeDocList(company, fs, user, docs, docObjKeys);
		if(!pp.canManage() && canUserAccess)
		{
			String msg = String.format("user %d cannot batch move doc %d", user.getUserKey(), pp.getProjObjKey());
			throw new AccessViolationServerException(msg);
		}
		int topic_key = fs.getInt("topic_key", 0);
		if(topic_key > 0)
		{
			if(topic_key == pp.getProjObjKey())
				fs.put("target_type", String.valueOf(1));
			else
				fs.put("target_type", String.valueOf(2));
		}
		
		int target_type = fs.getInt("target_type", 0);
		_cat.info("target_type: " + target_type);
		switch (target_type)
		{
		case 0:
			if (topic_key == 0)
			{
				ve.addMessage("msg.validation.atLeast_select");
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
			break;
		case 2:
			if (objIF.getObjType(company.getCompanyKey(), topic_key) == 2)
			{
				int newParentObjKey = fs.getInt("topic_key", -1);
				Topic topic = topicIF.getTopic(company, newParentObjKey);
				if (topic != null && topic.getTopicBase().isDocHolder())
				{
					fs.put("TargetIsDocHolder", "Y");
				}
			}
			break;
		case 4:
			int folder_obj_key = fs.getInt("folder_obj_key", 0);
			String please_select = rb.getString("msg.warning.please_select");
			String folder = rb.getString("wm.label.doc_folder_title");
			pp.getDocHoldingTopic();			
			try
			{
				moveFolders(company, user, folderList, folder_obj_key);
			} catch (ValidationException e)
			{
				TMWMUtil.setResponseDataToJSONType(cont, e);
			}
			if (folder_obj_key == 0)
			{
				ve.addMessage(please_select + folder);
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
		}

		try
		{
			docIF.batchMoveDoc(user, company, pp, fs, docs, dirList);
		} catch (ValidationException vex)
		{
			TMWMUtil.setResponseDataToJSONType(cont, vex);
			return;
		}
		
		pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());

		displayDoc(cont, null);
		
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
		int nUdaSet = aryMultiUDAParameters[0], nObjKey = aryMultiUDAParameters[1];
		String menuTag = TMWMUtil.getMenuTag(cont);
		String forwardPage = menuTag;
		if (nUdaSet != 0)
			forwardPage = String.format("%s?uda_set=%d&objKey=%d", "p_view_task", nUdaSet, nObjKey);
		TMWMUtil.setResponseDataToJSONType(cont, null);
	}
	
	
	
	private boolean checkDocLockPermission(WebContext cont, List<Doc> docs, ProjectPath pp, User user, boolean locking, boolean isDocBase) throws ServerException, SkipTemplateException
	{
		ValidationException ve = new ValidationException();
		boolean canManageProject = pp.canManage();
		List<String> canEditDocs = new ArrayList<String>();
		final Project proj = pp.getProject();
		CtuResourceBundle rb = user.getResourceBundle();
		String menuTag = getRedirectMenuTag(cont);

		for (Doc doc : docs)
		{
			
			if ((locking && !AuthorizationUtil.canLock(doc, user, proj.getProjTeam()))
					|| (!locking && !AuthorizationUtil.canUnlock(doc, user, proj.getProjTeam()))
					|| !AuthorizationUtil.canLockDoc(doc, user, canManageProject))
			{
				String message = locking 	? rb.getString("msg.validation.cannot_lock_doc") 
											: rb.getString("msg.validation.cannot_unlock_doc");
				ve.addMessage(message + doc.getDocSummary());
			} else
			{
				canEditDocs.add(String.valueOf(doc.getDocObjKey()));
			}
		}
		if (ve.hasMessage())
		{
			if (!pp.getProject().getProjBase().isTwoTier() && !isDocBase)
			{
				rm.forwardRequest(cont, menuTag);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			} else
			{
				JSONObject extraResponseData = new JSONObject();
				try
				{
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e)
				{
				}
				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
			}
			return false;
		}

		return true;
	}
	
	private void batchLockFile(WebContext cont) throws ServerException, SkipTemplateException{
		
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		String menuTag = getRedirectMenuTag(cont);	
		boolean isDocBase = isDocBase(cont);
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		boolean isTwoTier = fs.getBool("is_two_tier");
		ProjectPath pp;
		if (isTwoTier){
			int projObjKey = fs.getInt("projObjKey", -1);
			if(projObjKey < 0)
				throw new InvalidParameterServerException("miss objKey.");
			pp = new ProjectPath(company, user, projObjKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		List<String> docObjKeys = fs.getStrings("docList");
		ValidationException ve = new ValidationException();
		try
		{
			if (docObjKeys.isEmpty())
			{
				ve.addMessage("msg.validation.atLeast_select_one_lock");
				cont.put("isDocManagementException", true);
				throw ve;
			}
		}
		catch (ValidationException veX){
			cont.put("directExpand", true);
			if (isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, veX.getMessages());
			return; 
		}
		
		List<Doc> docList = new LinkedList<Doc>();		
		computeDocList(company,fs,user,docList,docObjKeys);
		if(!pp.canManage() && (pp.canWork() && pp.getProject().getProjBase().isClosedOrTerminated()))
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set doc locked! projKey=" + pp.getProjObjKey());
		}
		
		if (ve.hasMessage()) {
			if (pp.getProject().getProjBase().isNonSPTwoTier() || isDocBase) {
				List<String> canEditDocs = new ArrayList<String>();
				JSONObject extraResponseData = new JSONObject();
				try {
					for (Doc doc : docList) {
						canEditDocs.add(doc.getDocObjKey() + "");
					}
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}

				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		
		if (!checkDocLockPermission(cont, docList, pp, user, true, isDocBase))
		{
			return;
		}
		
		docIF.batchLockDoc(company, pp.getProject(), user, docList);	
		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
		TMWMUtil.setDoneMessage(cont, "msg.done.task_lock_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}
	
	
	private void batchUnlockFile(WebContext cont) throws ServerException, SkipTemplateException{
	
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		String menuTag = getRedirectMenuTag(cont);			
		boolean isDocBase = isDocBase(cont);
		if( isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
		{
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return; 
		}
		boolean isTwoTier = fs.getBool("is_two_tier");
		ProjectPath pp;
		if (isTwoTier){
			int projObjKey = fs.getInt("projObjKey", -1);
			if(projObjKey < 0)
				throw new InvalidParameterServerException("miss objKey.");
			pp = new ProjectPath(company, user, projObjKey, isDocBase);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		List<String> docObjKeys = fs.getStrings("docList");
		ValidationException ve = new ValidationException();
		try
		{
			if (docObjKeys.isEmpty())
			{
				ve.addMessage("msg.validation.atLeast_select_one_unlock");
				cont.put("isDocManagementException", true);
				throw ve;
			}
		}
		catch (ValidationException veX){
			cont.put("directExpand", true);
			if (isTwoTier){
				TMWMUtil.setResponseDataToJSONType(cont, ve);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, veX.getMessages());
			return; 
		}
		
		List<Doc> docList = new LinkedList<Doc>();		
		computeDocList(company,fs,user,docList,docObjKeys);
		if(!pp.canManage() && (pp.canWork() && pp.getProject().getProjBase().isClosedOrTerminated()))
		{
			throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set doc unlocked! projKey=" + pp.getProjObjKey());
		}

		if (ve.hasMessage()) {
			if (pp.getProject().getProjBase().isNonSPTwoTier() || isDocBase) {
				List<String> canEditDocs = new ArrayList<String>();
				JSONObject extraResponseData = new JSONObject();
				try {
					for (Doc doc : docList) {
						canEditDocs.add(doc.getDocObjKey() + "");
					}
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}

				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
				return;
			}
			rm.forwardRequest(cont, menuTag);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
		
		if (!checkDocLockPermission(cont, docList, pp, user, false, isDocBase))
		{
			return;
		}
		
		docIF.batchUnlockDoc(company, pp.getProject(), user, docList);	
		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
		TMWMUtil.setDoneMessage(cont, "msg.done.task_unlock_success");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
	}	

	private void archiveFolders(final Company company, final User user, final List<String> folderList) throws ServerException
	{
		try
		{
			for (String key : folderList)
			{
				int folderObjKey = Integer.parseInt(key);
				Folder folder = folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), folderObjKey);
				folder.setArchived(true);
				folderIF.updateFolder(company.getCompanyKey(), user.getUserKey(), folder);
			}
		}catch (Exception e)
		{
			throw new ServerException(e);
		}
	}

    /**
     * Archives the selected documents and folders. On the two-tier path the result is returned as
     * JSON, otherwise the user is forwarded to a page.
     */
    private void batchArchived(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        boolean isDocBase = isDocBase(cont);

        if (isDocBase)
        {
            if (!(company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
            {
                TMWMUtil.setWarning(cont, "msg.access_violation");
                TMWMUtil.setDisplay(cont, null, null, "warning");
                return;
            }
        }

        // The project key is required only on the two-tier path. Otherwise the project path comes
        // from the session cache.
        int projObjKey = fs.getInt("projObjKey", -1);
        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        if (isTwoTier)
        {
            // -1 is the default for a missing key, so any value of -1 or below is rejected. Zero
            // is accepted.
            if (-1 >= projObjKey)
            {
                throw new InvalidParameterServerException("Project is not exist.");
            }
            // fs is replaced only after projObjKey and is_two_tier have been read. docList and the
            // later form reads come from the replacement.
            fs = TMWMUtil.newFormSetting(cont);
            pp = new ProjectPath(company, user, projObjKey, isDocBase);
        }
        else
        {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }

        final String menuTag = getDocManagementMenu(cont);
        ValidationException ve = new ValidationException();
        // process task uda parameters
        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        // Index 0 is the UDA set and index 1 is the object key. A nonzero UDA set sends the user
        // back to the task view instead of the menu.
        int nUdaSet = aryMultiUDAParameters[0];
        int nObjKey = aryMultiUDAParameters[1];
        String forwardPage = menuTag;
        if (nUdaSet != 0)
        {
            forwardPage = "p_view_task";
        }
        try
        {
            // Only the presence of docList is checked here. batchFreeze also rejects an empty
            // token list.
            if (!fs.containsKey("docList"))
            {
                cont.put("isDocManagementException", true);
                ve.addMessage("msg.validation.atLeast_select_one_archive");
                throw ve;
            }
        }
        catch (ValidationException veX)
        {
            rm.forwardRequest(cont, forwardPage);
            TMWMUtil.setValidationMessages(cont, veX.getMessages());
            return;
        }

        List<String> docObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        // 過濾出文件夾Objkeys，單獨歸檔
        List<String> folderList = filterFolderKeys(company, docObjKeys);
        // Folder keys are archived separately, before the document checks run. The full key list
        // is still passed on below.
        archiveFolders(company, user, folderList);
        List<String> dirTopicKeys = docIF.filterDocDirKeys(docObjKeys, true);

        List<Doc> docList = new LinkedList<Doc>();
        // docList is passed in empty and filled by the call. The return value is the flag that the
        // user lacks rights to some of the documents.
        boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKeys);
        docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(),
                                 pp.isCrossProjDocHolder(),
                                 company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()),
                                 1);
        if (ve.hasMessage())
        {
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            else
            {
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        // Managers skip this check, so the no-right flag matters only for users who cannot manage.
        if (!(pp.canManage()) && isUserHasNoRight)
        {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Archived move doc " + pp.getProjObjKey());
        }

        try
        {
            docIF.batchArchiveDocs(user, company, docObjKeys, dirTopicKeys, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder());
            // pp is re-read from the session cache even on the two-tier path, so the cache removal
            // below uses the cached path's project key, not the projObjKey from the form.
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
            objIF.removeCachedObject(company.getCompanyKey(), pp.getProjObjKey());

            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, null);
                return;
            }
            TMWMUtil.setDoneMessage(cont, "msg.done.task_archived_success");
            if (nUdaSet != 0)
            {
                // With uda set 5 and objKey 120 this gives "p_view_task?uda_set=5&objKey=120".
                forwardPage = String.format("%s?uda_set=%d&objKey=%d",
                                            "p_view_task", nUdaSet, nObjKey);
            }
            TMWMUtil.setDoneButton(cont, 1, "button.continue", forwardPage, null, null);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException veX)
        {
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, veX);
            }
            else
            {
                TMWMUtil.setValidationMessages(cont, veX.getMessages());
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setFormSetting(cont, fs);
            }
            return;
        }
    }

    /**
     * isFreeze true freezes the selected documents and false unfreezes them. Validation and access
     * checks are the same for both.
     */
    private void batchFreeze(WebContext cont, boolean isFreeze) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        final String menuTag = getRedirectMenuTag(cont);

        boolean isDocBase = isDocBase(cont);
        if (isDocBase)
        {
            if (!(company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())))
            {
                TMWMUtil.setWarning(cont, "msg.access_violation");
                TMWMUtil.setDisplay(cont, null, null, "warning");
                return;
            }
        }

        boolean isTwoTier = fs.getBool("is_two_tier");
        ProjectPath pp = null;
        if (isTwoTier)
        {
            int projObjKey = fs.getInt("projObjKey", -1);
            if (-1 >= projObjKey)
            {
                throw new InvalidParameterServerException("miss objKey.");
            }
            pp = new ProjectPath(company, user, projObjKey, isDocBase);

        }
        else
        {
            pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        }
        List docObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        ValidationException ve = new ValidationException();

        try
        {
            // This also catches a docList that is present but yields no tokens, such as an empty
            // value.
            if (!fs.containsKey("docList") || (null == docObjKeys || docObjKeys.size() < 1))
            {
                if (isFreeze)
                {
                    ve.addMessage("msg.validation.atLeast_select_one_freeze");
                }
                else
                {
                    ve.addMessage("msg.validation.atLeast_select_one_unfreeze");
                }
                cont.put("isDocManagementException", true);
                throw ve;
            }
        }
        catch (ValidationException veX)
        {
            // directExpand is set for every empty-selection reply, both JSON and forwarded.
            cont.put("directExpand", true);
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            }
            else
            {
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setValidationMessages(cont, veX.getMessages());
                return;
            }
        }

        List<Doc> docList = new LinkedList<Doc>();

        boolean isUserHasNoRight = computeDocList(company, fs, user, docList, docObjKeys);

        docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(),
                                 pp.isCrossProjDocHolder(),
                                 company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()),
                                 2);
        if (ve.hasMessage())
        {
            // This branch depends on the project's isNonSPTwoTier flag, not on the is_two_tier
            // form flag. The JSON reply lists every key in docList, and the check messages travel
            // separately in ve.
            if (pp.getProject().getProjBase().isNonSPTwoTier())
            {
                List<String> canEditDocs = new ArrayList<String>();
                JSONObject extraResponseData = new JSONObject();
                try
                {
                    for (Doc doc : docList)
                    {
                        canEditDocs.add("" + doc.getDocObjKey());
                    }
                    extraResponseData.put("canEditDocs", canEditDocs);
                }
                catch (JSONException e)
                {
                    // A JSON failure is only logged. The reply is still sent, possibly without
                    // canEditDocs.
                    _cat.warn("Fail to parse json object.", e);
                }
                TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
                return;
            }
            else
            {
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        if (!(pp.canManage()) && isUserHasNoRight)
        {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot Froze move doc " + pp.getProjObjKey());
        }
        try
        {
            if (isFreeze)
            {
                docIF.batchFreezeDocs(user, company, docObjKeys, true);
                // Both branches call the two-tier reply and then set the done message and button,
                // whatever the mode.
                doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
                TMWMUtil.setDoneMessage(cont, "msg.done.task_lock_success");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
            }
            else
            {
                docIF.batchFreezeDocs(user, company, docObjKeys, false);
                doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);
                TMWMUtil.setDoneMessage(cont, "msg.done.task_unlock_success");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
            }
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException veX)
        {
            if (isTwoTier)
            {
                TMWMUtil.setResponseDataToJSONType(cont, veX);
                return;
            }
            else
            {
                TMWMUtil.setValidationMessages(cont, veX.getMessages());
                rm.forwardRequest(cont, menuTag);
                TMWMUtil.setFormSetting(cont, fs);
                return;
            }
        }
    }

    /**
     * 把從瀏覽器獲取的path 和 name 分開
     */
    private FormSetting separateFileFromPath(FormSetting fs)
    {
        int i = 0;
        // Rows are read from index 0 upward until the first missing or blank "file"+i, so rows
        // after a gap are ignored.
        while (true)
        {
            String file = fs.getValue("file" + i);
            if (null == file || file.trim().length() == 0)
            {
                break;
            }
            String filename = fs.getValue("fileName" + i);
            String path = file;
            String summary = fs.getValue("doc_summary_file" + i);
            // The path keeps its trailing separator. "C:\docs\a.txt" with name "a.txt" gives
            // folder "C:\docs\" and file "a.txt". If the path does not end with the name, the
            // whole string is used as the folder.
            if (file.endsWith(filename))
            {
                int pos = file.indexOf(filename);
                path = file.substring(0, pos);
            }
            fs.put("sourcefolder" + i, path);
            fs.put("sourcefile" + i, filename);
            fs.put("doc_summary_file" + i, summary);
            i++;
        }
        // The same FormSetting that was passed in is modified and returned.
        return fs;

    }

    /**
     * 获取当前路径下的项目，任务，专题里面默认的知识库id
     */
    private List getKnowledgeKeyList(WebContext cont, Company company, ProjectPath pp)
    {
        List keyStrList = null;
        List keyIntegerList = new LinkedList();
        Topic pathTopic = pp.getDocHoldingTopic();
        // Knowledge types come from the task if there is one, otherwise from the doc-holding
        // topic, otherwise from the project.
        if (null != pp.getTask())
        {///如果是在任务里面创建文档
            TaskBase _parentTask = pp.getTask().getTaskBase();
            keyStrList = CtuUtil.makeTokens(
                    ((_parentTask.getKnowledgeTypes() != null) ? _parentTask.getKnowledgeTypes() : ""), ",");
        }
        else if (null != pathTopic)
        {
            TopicBase _parentTopic = pathTopic.getTopicBase();
            keyStrList = CtuUtil.makeTokens(
                    ((_parentTopic.getKnowledgeTypes() != null) ? _parentTopic.getKnowledgeTypes() : ""), ",");
        }
        else
        {///其他就是文档中心的上传
            ProjectBase projBase = pp.getProject().getProjBase();
            keyStrList = CtuUtil.makeTokens(
                    ((projBase.getKnowledgeTypes() != null) ? projBase.getKnowledgeTypes() : ""), ",");
        }
        Iterator it = keyStrList.iterator();
        while (it.hasNext())
        {
            // Each token must be an integer string, or Integer.valueOf throws
            // NumberFormatException. For example, "3,7" gives [3, 7]. Null knowledge types give an
            // empty list.
            Integer kmKey = Integer.valueOf((String) it.next());
            keyIntegerList.add(kmKey);
        }
        return keyIntegerList;
    }

    private int getDocsParentKey(WebContext cont, Doc doc) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        int nParentKey = doc.getParentObjKey();
        int objType = objIF.getObjType(company.getCompanyKey(), nParentKey);
        // parent is a task
        if (3 == objType)
        {
            TaskBase parentTaskBase = taskIF.getTaskBase(company.getCompanyKey(), nParentKey);
            if (0 != parentTaskBase.getUdaSet())
            {
                nParentKey = parentTaskBase.getParentObjKey();
            }
        }
        return nParentKey;
    }

    @SuppressWarnings("unchecked")
    private void computeAutoLockFileKeys(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        String domainID = company.getDomainId();
        List needLockDocsList = (List) session.getAttribute(cont, domainID, "needLockDocsList");
        String lockKeys = "";
        if ((null != needLockDocsList) && (needLockDocsList.size() != 0))
        {
            Iterator itt = needLockDocsList.iterator();
            while (itt.hasNext())
            {
                Doc doc = (Doc) itt.next();
                lockKeys += doc.getDocObjKey() + ",";
            }
            if (lockKeys.length() > 0)
            {
                lockKeys = lockKeys.substring(0, lockKeys.length() - 1);
            }
            // Doc keys are joined without a trailing comma, so docs 12 and 45 give "12,45".
            // sys_lock_doc_key is always set, and it is the empty string when no docs need
            // locking.
            cont.put("sys_lock_doc_key", lockKeys);
        }
        else
        {
            cont.put("sys_lock_doc_key", lockKeys);
        }
    }

    /**
     * 预览批量上传，预览前验证每个文件的简介、版本和UDA
     */
    private void previewBatchAddFiles(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        boolean isDocBase = isDocBase(cont);
        final String redirCmd = getRedirectMenuTag(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        Project proj = pp.getProject();

        final String menuTag = getDocManagementMenu(cont);

        int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, fs);
        int nUdaSet = aryMultiUDAParameters[0];

        int[] nDocCategoryResult = processParameterDocCategory(cont, company, fs, isDocBase);
        // Index 0 is 1 when the doc category was pressed, and index 1 holds the real category.
        boolean bPressedDocCategory = (nDocCategoryResult[0] == 1);
        int nRealDocCategory = nDocCategoryResult[1];

        Map<String, Integer> newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
        int objKey = newBasicData.get("objKey");

        // The UDA set and objKey go into the context before the cancel check, so a cancelled
        // request still carries them.
        cont.put("uda_set", nUdaSet);
        cont.put("objKey", objKey);

        if (isCancel(cont))
        {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        int i = 0;

        List formUploadPathList = new LinkedList();
        List formUploadNameList = new LinkedList();

        ValidationException ve = new ValidationException();
        List rowIOfWarnNoList = new LinkedList();
        int rowIOfWarn = 0;
        boolean ngAddFileTitle = false;
        while (true)
        {
            // The scan stops at the first missing "file"+i key. Unlike separateFileFromPath, a
            // blank value does not end the loop.
            if (!fs.containsKey("file" + i)) break;

            ValidationException tmpVe = new ValidationException();

            String fileName = fs.getValue("fileName" + i);
            String path = fs.getValue("file" + i);

            formUploadPathList.add(path);
            formUploadNameList.add(fileName);

            // 验证 简介 （不能为空）
            BasicValidation.validateEmpty(fs, "doc_summary_file" + i, false, tmpVe);
            if (tmpVe.hasMessage())
            {
                ngAddFileTitle = true;
                ve.addMessage("doc_file_name", fileName);
                rowIOfWarn++;
                ve.addMessage("doc_summary_file", "msg.validation.no_value");
                // rowIOfWarn counts every row added to ve, both file-name headers and messages,
                // but only message rows are recorded here. For example, a first file missing its
                // summary gives header row 0 and message row 1, so the list holds "1" and the
                // counter ends at 2.
                rowIOfWarnNoList.add("" + rowIOfWarn);
                rowIOfWarn++;
                // A fresh tmpVe is needed so the UDA check below reports only its own messages,
                // not the summary error.
                tmpVe = new ValidationException();
            }

            boolean projDocVersionEnabled = proj.getProjBase().isDocVersionEnabled();
            if (projDocVersionEnabled)
            {
                String curr_version = fs.getValue("version" + i);
                String knowledges = fs.getValue("knowledges" + i);
                DocVersionDef versionDef = docIF.getDocVersionDef(pp.getProject(), company, knowledges);
                if (!versionDef.isNoVersionDefRule())
                {
                    DocVersionRule rule = _docVersionIF.getDocVersionRule(company);
                    DocVersion docVersion = rule.getDocVersion(versionDef.getDocVersionDefKey(), curr_version);
                    if (docVersion == null)
                    {
                        // ngAddFileTitle makes sure the file-name header goes into ve at most once
                        // per file, before that file's first message. It is reset at the end of
                        // each iteration.
                        if (!ngAddFileTitle)
                        {
                            ve.addMessage("doc_file_name", fileName);
                            rowIOfWarn++;
                            ngAddFileTitle = true;
                        }
                        ve.addMessage(docIF.makeVersionValidationMsg(company, knowledges, versionDef.getDefName(), true, false,
                                                                     user.getResourceBundle()));
                        rowIOfWarnNoList.add("" + rowIOfWarn);
                        rowIOfWarn++;
                    }
                }
                else
                {
                    // When no version rule applies, any non-blank version entered counts as an
                    // error.
                    if (curr_version.trim().length() > 0)
                    {
                        if (!ngAddFileTitle)
                        {
                            ve.addMessage("doc_file_name", fileName);
                            rowIOfWarn++;
                            ngAddFileTitle = true;
                        }
                        ve.addMessage(docIF.makeVersionValidationMsg(company, knowledges, versionDef.getDefName(), true, true,
                                                                     user.getResourceBundle()));
                        rowIOfWarnNoList.add("" + rowIOfWarn);
                        rowIOfWarn++;
                    }
                }
            }

            // UDA input is validated only when the path is not a cross-project document holder.
            if (!pp.isCrossProjDocHolder())
            {
                ProjUda projUda = proj.getProjUda();
                boolean byWorker = (pp.canWork()) && (!pp.canManage());
                // The current row index must be stored before processUdaInputValues runs, because
                // that call reads from fs.
                fs.putString("add_multi_task_seq", "" + i);
                int taskKeyIndex = proj.getProjBase().getTaskKeyIndex(nUdaSet);
                projUda.processUdaInputValues(null, 40, 0, taskKeyIndex, projUda.getTaskUdaOrder(5), fs,
                                              tmpVe, byWorker, false);
                if (tmpVe.hasMessage())
                {
                    if (!ngAddFileTitle)
                    {
                        ve.addMessage("doc_file_name", fileName);
                        rowIOfWarn++;
                        ngAddFileTitle = true;
                    }
                    Object[] msgs = tmpVe.getMessages();
                    for (int j = 0; j < msgs.length; j++)
                    {
                        ve.addMessage((ValidationMessage) msgs[j]);
                        rowIOfWarnNoList.add("" + rowIOfWarn);
                        rowIOfWarn++;
                    }
                    tmpVe = new ValidationException();
                }
            }
            i++;
            ngAddFileTitle = false;
        }

        cont.put("formUploadPathList", formUploadPathList);
        cont.put("formUploadNameList", formUploadNameList);

        if (ve.hasMessage())
        {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            fs.put("expandMultiUploadFileTable", "true");
            cont.put("validationNg", true);

            // rowIOfWarnNoList is attached only when there are errors, together with the expanded
            // table.
            fs.putObject("rowIOfWarnNoList", rowIOfWarnNoList);
        }
        else
        {
            // With no errors, the table stays expanded when the user asked to modify doc info.
            // Otherwise the preview table is shown.
            if (fs.containsKey("modify_doc_info"))
            {
                fs.put("expandMultiUploadFileTable", "true");
            }
            else
            {
                fs.put("previewMultiUploadFileTable", "true");
            }
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
    }

	/**
	 * Rebuilds the multi-upload file table without the rows listed in delete_row_i. The surviving
	 * rows are renumbered from 0 so their field indexes stay contiguous.
	 */
	private void deleteUploadFiles(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting originFs = new FormSetting(cont.getRequest());
		FormSetting resultFs = new FormSetting(cont.getRequest());
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		Project proj = pp.getProject();
		String menuTag = getDocManagementMenu(cont);

		// handle parameter UDA MULTI
		int[] aryMultiUDAParameters = processMultiUDAParameters(cont, pp, company, originFs);
		// Element 0 of the returned array is the UDA set, which is put in the context below.
		int nUdaSet = aryMultiUDAParameters[0];

		// handle parameter doc category
		int[] nDocCategoryResult = processParameterDocCategory(cont, company, originFs, isDocBase);
		// Element 0 is 1 when the doc category was pressed, and element 1 is the category actually
		// used.
		boolean bPressedDocCategory = nDocCategoryResult[0] == 1;
		int nRealDocCategory = nDocCategoryResult[1];

		// handle create new kit obj key if necessary
		Map<String, Integer> newBasicData = getNewProjectPathObjKey(cont, bPressedDocCategory, nRealDocCategory);
		// This unboxes the map value, so a missing "objKey" entry throws a NullPointerException.
		int objKey = newBasicData.get("objKey");

		cont.put("uda_set", nUdaSet);
		cont.put("objKey", objKey);

		boolean atLeastSelectOneDeletedItem = false;
		// Row indexes arrive as a comma-separated string, for example "1,3".
		List<String> delRowIList = CtuUtil.makeTokens(originFs.getValue("delete_row_i"), ",");
		if (!delRowIList.isEmpty()){
			atLeastSelectOneDeletedItem = true;
		}

		List formUploadPathList = new LinkedList();
		List formUploadNameList = new LinkedList();

		List delFormUploadPathList = new LinkedList();
		List delFormUploadNameList = new LinkedList();

		ValidationException ve = new ValidationException();
		int resultI = 0;
		// The loop stops at the first index with no "file" key, so a gap in the numbering hides
		// every later row. Kept rows are written back under resultI for this reason.
		for(int i=0; originFs.containsKey("file" + i); i++) {
			String fileName = originFs.getValue("fileName" + i);
			String path = originFs.getValue("file" + i);
			if (!atLeastSelectOneDeletedItem) {
				formUploadPathList.add(path);
				formUploadNameList.add(fileName);
				continue;
			}
			// The indexes are compared as strings, so "1" matches row 1 but "01" does not. With
			// rows 0 to 3 and "1,3", rows 0 and 2 are kept and become 0 and 1.
			if (!delRowIList.contains(i + "")){
				formUploadPathList.add(path);
				formUploadNameList.add(fileName);
				String requiredFlag = "is_required_flag";
				String fileStr = "file";
				String fileNameStr = "fileName";
				String docSummary = "doc_summary_file";
				String docSerialNbr = "doc_serial_number";
				String fileEncode = "file_encode";
				String folderObjKey = "folder_obj_key";
				String version = "version";
				String state = "state";
				String knowledges = "knowledges";
				String knowledgeShow = "knowledges_show";
				resultFs.putString(requiredFlag+resultI, originFs.getValue(requiredFlag+i));
				resultFs.putString(fileStr+resultI, originFs.getValue(fileStr+i));
				resultFs.putString(fileNameStr+resultI, originFs.getValue(fileNameStr+i));
				resultFs.putString(docSummary+resultI, originFs.getValue(docSummary+i));
				resultFs.putString(docSerialNbr+resultI, originFs.getValue(docSerialNbr+i));
				resultFs.putString(fileEncode+resultI, originFs.getValue(fileEncode+i));
				resultFs.putString(folderObjKey+resultI, originFs.getValue(folderObjKey+i));
				resultFs.putString(version+resultI, originFs.getValue(version+i));
				resultFs.putString(state+resultI, originFs.getValue(state+i));
				resultFs.putString(knowledges+resultI, originFs.getValue(knowledges+i));
				resultFs.putString(knowledgeShow+resultI, originFs.getValue(knowledgeShow+i));

				// UDA fields are carried over only outside a cross-project doc holder. They use
				// the key form "uda<refNo>_<row>" and are renumbered the same way as the other
				// fields.
				if (!pp.isCrossProjDocHolder()) {
					List docUdaList = proj.getProjUda().getTaskUdaOrder(5);
					if(docUdaList != null && docUdaList.size() > 0) {
						Iterator it = docUdaList.iterator();
						while(it.hasNext()) {
							UdaDef udaDef = (UdaDef)it.next();
							String targetPosition = "uda"+udaDef.getUdaRefNo()+"_"+resultI;
							String originPosition = "uda"+udaDef.getUdaRefNo()+"_"+i;
							resultFs.putString(targetPosition, originFs.getValue(originPosition));
						}
					}
				}
				resultI++;
			}  else {
				delFormUploadPathList.add(path);
				delFormUploadNameList.add(fileName);
			}
		}

		cont.put("formUploadPathList", formUploadPathList);
		cont.put("formUploadNameList", formUploadNameList);
		// This triggers only when the delete_row_i key is absent, not when it is empty. Processing
		// continues, so the table is still displayed with the message.
		if(!originFs.containsKey("delete_row_i")) {
			ve.addMessage("msg.validation.al_least_select_one_file");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		/* If every file row was selected for deletion, the deletion is rejected
		 * and the original rows are shown again
		*/
		if(resultI>0 || !atLeastSelectOneDeletedItem){
			resultFs.put("expandMultiUploadFileTable", "true");
			TMWMUtil.setFormSetting(cont, resultFs);
		}else{
			cont.put("formUploadPathList", delFormUploadPathList);
			cont.put("formUploadNameList", delFormUploadNameList);
			ve.addMessage("msg.validation.doc_remove_edit_file_less");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			originFs.put("expandMultiUploadFileTable", "true");
			TMWMUtil.setFormSetting(cont, originFs);
		}
		TMWMUtil.setDisplay(cont, null, menuTag, "pd_add_file");
	}

	/**
	 * Opens the batch edit view for the selected docs.
	 * The docList is read from the form setting, falling back to the session attribute of the same name.
	 *
	 * @param cont
	 */
	private void batchEditDocs(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		boolean isDocBase = isDocBase(cont);
		// Doc-center access is checked before anything is read from the form or the session.
		if(isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())){
		    TMWMUtil.setWarning(cont, "msg.access_violation");
		    TMWMUtil.setDisplay(cont, null, null, "warning");
		    return;
		}
		String redirCmd = this.getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, this.session, true, isDocBase);
        boolean docVersionEnabled = pp.getProject().getProjBase().isDocVersionEnabled();
        HashMap docVersionmap = new HashMap();
        // Get DocKeys of checked data
		String docListString = fs.getValue("docList", (String)cont.getSession().getAttribute("docList"));
		docListString = docListString==null?"":docListString;

		// The attribute is cleared once read, so a later request cannot pick up the same list
		// again.
		cont.getSession().removeAttribute("docList"); // Remove the session parameter
		List<String> docObjKeys = CtuUtil.makeTokens(docListString, ",");

		// Check if doc that update workflow
		boolean isUpdateProcess = false;
		if(fs.getValue("updateContent", "").equals("process")) {
			isUpdateProcess = true;
		}
        // drop object keys containing "t"
		List removeDocObjKeyList = new LinkedList();
		// Any key containing "t" is dropped before loading. Checking the whole string first skips
		// the scan when no key can match.
		if(docListString.indexOf("t") != -1 && docObjKeys != null && docObjKeys.size() > 0){
			Iterator docObjKeyIt = docObjKeys.iterator();
			while(docObjKeyIt.hasNext()){
				String docKeyValue = (String) docObjKeyIt.next();
				if (docKeyValue.indexOf("t")!=-1){
					removeDocObjKeyList.add(docKeyValue);
				}
			}
			docObjKeys.removeAll(removeDocObjKeyList);
		}

		if (isDocBase){
			fs.put("docBase", "Y");
		}

		ValidationException ve = new ValidationException();
		try {
			// This fails only when the form has no docList and no usable keys remain. A docList
			// whose keys were all dropped continues with an empty list.
			if (!fs.containsKey("docList") && docObjKeys.isEmpty()){
				ve.addMessage("msg.validation.atLeast_select_one_lock");
				cont.put("isDocManagementException", true);
				throw ve;
			}
		} catch (ValidationException veX) {
			// Let the page expand the select-doc view on load
			cont.put("directExpand", true);
			rm.forwardRequest(cont, redirCmd);
			TMWMUtil.setValidationMessages(cont, veX.getMessages());
			return;
		}

        KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
        cont.put("knowledgeRoot", knowledgeRoot);
        cont.put("treeRoot", knowledgeRoot);

		// *** Supply doc version definitions and mappings start ***
		if (pp.getProject().getProjBase().isDocVersionEnabled()) {
			List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
			List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
			Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
			cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
			cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
			cont.put("defaultVersionDefs", allDocVersionDefs);
		}
		// *** Supply doc version definitions and mappings end ***

		// *** Start validation for Folder document number ***
		String docTypeString = fs.getValue("doc_type", "");
		String docSummaryString = fs.getValue("doc_summary", "");
		List<String> docTypes = CtuUtil.makeTokens(docTypeString, ",");
		List<String> docSummaries = CtuUtil.makeTokens(docSummaryString, ",");

		// doc_type and doc_summary are paired by position, so the check runs only when their
		// counts match. A non-numeric type throws NumberFormatException.
		if(docTypes.size() == docSummaries.size()) {
			int docType = 3;
			for(int i = 0; i < docTypes.size(); i++) {
				int type = Integer.parseInt(docTypes.get(i));
				String docSummary = docSummaries.get(i);
				if(type == docType) {
					ve.addMessage(docSummary + " " + rb.getString("msg.validation.doc_type_cannot_process"));
				}
			}
		}
		// *** End validation for Folder document number ***

		Project proj = pp.getProject();

		List<Doc> docList = docIF.loadDocsByDocKeys(company, proj.getProjObjKey(), docObjKeys);
		List<String> canEditDocs = new ArrayList<String>();

		// Each doc that fails a check adds a message and is left out of canEditDocs. Only docs
		// that pass every check are collected.
		if(isUpdateProcess) {
			if(isDocBase && !docIF.hasAvailableDocCenterProcess(company.getCompanyKey())){
				ve.addMessage(rb.getString("wm.msg.no_available_process_for_doc_center"));
			} else {
				for(Doc doc : docList){
					StateInstance stateInstance = null;
					// A state instance key of 0 means there is no instance, so stateInstance stays
					// null in that case.
					if(doc.getStateInstanceKey() != 0){
						stateInstance = _taskFlowIF.loadStateInstance(company.getCompanyKey(), doc.getStateInstanceKey());
					}
					if(!doc.canExecuteProcess(user,stateInstance, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder())){
						ve.addMessage(doc.getDocSummary() + " " + rb.getString("msg.auth.doc_cant_process"));
						continue;
					}
					if(doc.getDocType() != 2){
						ve.addMessage(doc.getDocSummary() + " " + rb.getString("msg.validation.doc_type_cannot_process"));
						continue;
					}
					if(stateInstance != null && stateInstance.isFinishedOrRejectedState() && doc.canEdit(user, proj.getProjTeam())){
						ve.addMessage(doc.getDocSummary() + " " + rb.getString("msg.process_done"));
						continue;
					}

					//the workflow for folder is not enable, don't allow can execute workflow
					if (doc.getDocType() == 3){
						ve.addMessage(rb.getString("wm.msg.doc_folder_cant_execute_workflow"));
						continue;
					}

					//check if doc is required and have no file
					if (doc.getDocType() == 2 && doc.isRequired() && doc.getSize() == 0){
						ve.addMessage(doc.getDocSummary()+" "+ rb.getString("wm.msg.doc_type_file_no_file_cant_execute_workflow"));
						continue;
					}

					canEditDocs.add(doc.getDocObjKey()+"");
				}
			}
		} else {
			// canEditDocs stays empty on this branch, so an error response here lists no editable
			// docs.
			docIF.checkDocsCanAction(docList, ve, user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), 3);
		}

		// For two-tier projects and the doc center, the errors are returned as JSON together with
		// the passing docs. Otherwise the request is forwarded with docList narrowed to those
		// docs.
		if(ve.hasMessage()){
			if(proj.getProjBase().isNonSPTwoTier() || isDocBase) {
				JSONObject extraResponseData = new JSONObject();
				try {
					extraResponseData.put("canEditDocs", canEditDocs);
				} catch (JSONException e) {
					_cat.warn("Fail to parse json object.", e);
				}
				TMWMUtil.setResponseDataToJSONType(cont, ve, false, extraResponseData);
				return;
			}else{
				fs.put("docList", canEditDocs.toArray(new String[canEditDocs.size()]));
				rm.forwardRequest(cont, redirCmd);
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				return;
			}
		}

		// Managers skip the frozen-doc check.
		if(!pp.canManage()){
			docIF.checkDocsListHaveFrozen(docList, ve, rb);
			if(ve.hasMessage()){
				rm.forwardRequest(cont, redirCmd);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				return;
			}
		}
		// The full loaded list is stored under a per-user key, before it is filtered by edit
		// rights below.
		session.setAttribute(cont, company.getDomainId(), "pd_quick_edit_docs_" + user.getUserID(), docList);

		Iterator docIt = docList.iterator();
		HashMap validationMap = new HashMap();
		HashMap validationTitleMap = new HashMap();
		List canEditDocList = new LinkedList();
		Map<Integer,TaskflowBase> preVersionProcessState = new HashMap<>();
		while(docIt.hasNext()){
			Doc doc = (Doc)docIt.next();

			//Generate Process State for previous version
			preVersionProcessState.put(doc.getDocObjKey(),_taskFlowIF.loadLatestExecutedProcessStateForDocFile(company,doc));

			// When doc flow is disabled, every loaded doc is editable.
			if(!proj.getProjBase().isDocFlowEnabled() || doc.canBeEditedBy(user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()), pp.isCrossProjDocHolder()) || doc.isAppointedTo(user.getUserID())) {
				canEditDocList.add(doc);

				// Version data is built only for finished docs that are not of type 3.
				if (docVersionEnabled && !doc.isUnfinished()) {
				    if (doc.getDocType() != 3) {
                        String knowledgeType = doc.getKnowledgeTypes();
                        String currVersion = doc.getCurrVersion();
                        String prevVersion = doc.getPrevVersion();
                        DocVersionDef versionDef = docIF.getDocVersionDef(pp.getProject(), company, doc.getKnowledgeTypes());
						Doc virtualDoc = docIF.createSimpleDoc(doc.getDocObjKey(), "", "", "", "", "", knowledgeType,
																versionDef.getDocVersionDefKey(), currVersion, prevVersion);
                        docIF.genDocVersionHashMapForBathEditView(pp, fs, company, virtualDoc, docVersionmap);
                    }
                }
			}
		}

		cont.put("preVersionProcessState", preVersionProcessState);
		cont.put("Docs",canEditDocList);
        if (docVersionEnabled) {
            cont.put("DocVersionmap", docVersionmap);
        }
		// Put process info for multiple docs
		this.dealWithProcessStateFlowOfMultiDoc(cont, fs.getValue("process_url"), canEditDocList);

		// flag which section is being updated, basic by default
		if(fs.containsKey("updateContent")){
			if(fs.getValue("updateContent").equals("basic")){
				cont.put("updateBasic", true);
			}else if(fs.getValue("updateContent").equals("process")){
				cont.put("updateProcess", true);
			}
		}else{
			cont.put("updateBasic", true);
		}
		List<DocConfidentiality> docConfidentialityList = new ArrayList<DocConfidentiality>();
		List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<DocSecurityPolicy>();

		// This uses the same rule as above, so the security lists are loaded only for the basic
		// section.
		boolean updatesBasic = !fs.containsKey("updateContent") || fs.getValue("updateContent").equals("basic");
		if(updatesBasic){

			docConfidentialityList = docSecurityIF.loadDocConfidentialities(null, company);

			boolean hasDocSecurity = company.hasDocSecurityModule();
			if(hasDocSecurity) {
				docSecurityPolicyList = docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey());
			}
		}
		cont.put("DocConfidentialityList", docConfidentialityList);
		cont.put("DocSecurityPolicyList", docSecurityPolicyList);

		if(!validationTitleMap.isEmpty()){
			cont.put("quickEditDocValidationMap",validationMap);
			cont.put("quickEditDocValidationmapTitle",validationTitleMap);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}

		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
		cont.put("sda_order", sdaDefs);
		TMWMUtil.setFormSetting(cont, fs);
		// Two-tier projects and the doc center render this view as an ajax sub-page; other
		// projects use the full page.
		if(pp.getProject().getProjBase().isNonSPTwoTier() || isDocBase) {
			TMWMUtil.markAsAjaxPage(cont);
			TMWMUtil.setSubPage(cont, "pd_quick_update_process");
		}else{
			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_quick_edit_docs");
		}
	}

    /**
 * Spring controller for doc quick edit, single-file upload and the company's document security
 * (watermark and confidentiality) settings.
 */

	private void doQuickEditDocs(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session,
				true, isDocBase);

		// Cancel is handled before the access check and the session lookup, so cancelling needs no
		// rights.
		if (fs.getValue("cancel", "N").equals("Y")) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		HashMap docVersionmap = new HashMap();
		HashMap validationMap = new HashMap();
		HashMap validationTitleMap = new HashMap();

		if (isDocBase) {
			fs.put("docBase", "Y");
		}

		// Editing is allowed to managers, workers, or users of a doc-holder project whose class
		// level passes the company's doc center check. A request with updateContent "process" (a
		// state change) passes whatever the user's role.
		if (!pp.canManage() && !pp.canWork() &&
				!(pp.getProject().getProjBase().isDocHolder() && company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) &&
				!"process".equals(fs.getValue("updateContent"))) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot Lock File " + pp.getProjObjKey());
		}

		// The doc list is kept in the session per user ID by the screen that opened the quick
		// edit. Without it there is nothing to edit, and this is reported as an access violation.
		List docList = (List) session
				.getAttribute(cont, company.getDomainId(), "pd_quick_edit_docs_"
						+ user.getUserID());
		if (docList == null) {
			throw new AccessViolationServerException("user " + user.getUserKey()
					+ " cannot Lock File " + pp.getProjObjKey());
		}
		List validateDocsList=new LinkedList();
		try {
			// batchUpdateDoc fills validateDocsList and both validation maps; these feed the
			// redisplayed form when it throws ValidationException.
			docIF.batchUpdateDoc(pp, company, user, fs, docList,
					validateDocsList, validationMap, validationTitleMap);
		}
		catch (ValidationException ve) {

			boolean docVersionEnabled = pp.getProject().getProjBase().isDocVersionEnabled();

			for (Iterator docIt = docList.iterator(); docIt.hasNext();) {
				Doc doc = (Doc) docIt.next();
				String summary = doc.getDocSummary();
				String docKey = "" + doc.getDocObjKey();

				// The version map is rebuilt from the values the user submitted, falling back to
				// the stored version, so the redisplayed form keeps the entered versions.
				if (docVersionEnabled) {
					String knowledgesType = fs.getValue("knowledges" + docKey, "");
					// A null stored version is treated as empty; otherwise it is trimmed.
					String oldVersion = (doc.getCurrVersion() == null) ? "" : doc.getCurrVersion().trim();
					String currVersion = fs.getValue("curr_version_" + doc.getDocObjKey(), oldVersion);

					DocVersionDef versionDef = docIF.getDocVersionDef(pp.getProject(), company, knowledgesType);

					Doc virtualDoc = docIF.createSimpleDoc(doc.getDocObjKey(), "", "", "", "", "", knowledgesType, versionDef.getDocVersionDefKey(), currVersion, doc.getPrevVersion());
					docIF.genDocVersionHashMapForBathEditView(pp, null, company, virtualDoc, docVersionmap);
				}

				fs.put("summary_" + docKey, summary);
			}
			dealWithProcessStateFlowOfMultiDoc(cont, fs.getValue(
					"process_url"), docList);

			// A request without updateContent counts as a basic update, matching updatesBasic
			// below.
			if (fs.containsKey("updateContent")) {
				if (fs.getValue("updateContent").equals("basic")) {
					cont.put("updateBasic", true);
				} else if (fs.getValue("updateContent").equals("process")) {
					cont.put("updateProcess", true);
				}
			} else {
				cont.put("updateBasic", true);
			}

			List<DocConfidentiality> docConfidentialityList = new ArrayList<DocConfidentiality>();
			List<DocSecurityPolicy> docSecurityPolicyList = new ArrayList<DocSecurityPolicy>();

			boolean updatesBasic = (!fs.containsKey("updateContent") || fs
					.getValue("updateContent").equals("basic"));
			if (updatesBasic) {
				docConfidentialityList = docSecurityIF
						.loadDocConfidentialities(null, company);

				// control if can load document security policies
				boolean hasDocSecurity = company.hasDocSecurityModule();
				if (hasDocSecurity) {
					docSecurityPolicyList = docSecurityIF
							.loadDocSecurityPolicies(null, company.getCompanyKey());
				}
			}

			cont.put("DocConfidentialityList", docConfidentialityList);
			cont.put("DocSecurityPolicyList", docSecurityPolicyList);

			cont.put("DocVersionmap", docVersionmap);
			cont.put("Docs", validateDocsList);

			KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);

			cont.put("knowledgeRoot", knowledgeRoot);
			cont.put("treeRoot", knowledgeRoot);

			if (pp.getProject().getProjBase().isDocVersionEnabled()) {
				List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs(company);
				List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF
						.getAllProjDocVersionMappingOrDefaultVersionMapping(company, pp.getProjObjKey(), allDocVersionDefs);
				Map<String, String> versionDefsKeyNameMap = _docVersionIF
						.getAllDocVersionDefKeyToNameMapping(allDocVersionDefs);
				cont.put("allProjDocVersionMapping", allProjDocVersionMapping);
				cont.put("versionDefsKeyNameMap", versionDefsKeyNameMap);
				cont.put("defaultVersionDefs", allDocVersionDefs);
			}

			List<SdaDef> sdaDefs=udaIF.getSdaDefsBySdaSet(company, 0, 3);
			cont.put("sda_order", sdaDefs);

			cont.put("quickEditDocValidationMap", validationMap);
			cont.put("quickEditDocValidationmapTitle", validationTitleMap);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);

            doReturnJsonResponseDataForTwoTier(cont, pp, fs, ve, null, false);

			TMWMUtil.setDisplay(cont, null, redirCmd, "pd_quick_edit_docs");
			return;

		}
		catch (Exception e) {
			_cat.error("failed: ", e);
		}

		int objKey = 0;
		int uda_set = 0;

		// The first doc's parent decides the return page. Object type 3 is handled as a Task, and
		// a task with a non-zero UDA set returns to the task view.
		if (docList.size() > 0) {
			objKey = ((Doc) docList.get(0)).getParentObjKey();
			Object parent = objIF.getObject(company, objKey);
			int parentType = ObjIFImpl.getObjType(parent);

			if (parentType == 3) {
				Task task = (Task) parent;
				uda_set = task.getTaskBase().getUdaSet();
				if (uda_set != 0) {
					redirCmd = "p_view_task";
					pp.setUDA234Task(cont, session, uda_set, task, true);
				}
			}
		}
		cont.put("objKey", objKey);
		cont.put("udaSet", uda_set);

		TMWMUtil.setFormSetting(cont, fs);

        doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, null, false);

		boolean isUpdateBasic = false;
		boolean isUpdateProcess = false;
		// Only "process" gets the state change message; "basic", a missing value and any other
		// value get the general update message.
		if (fs.getValue("updateContent", "").equals("basic")) {
			isUpdateBasic = true;
		}
		if (fs.getValue("updateContent", "").equals("process")) {
			isUpdateProcess = true;
		}

		if (isUpdateBasic) {
			TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		} else if (isUpdateProcess) {
			TMWMUtil.setDoneMessage(cont,
					"msg.done.execute_change_doc_state");
		} else {
			TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		}

		TMWMUtil.setDoneButton(cont, 1, "button.continue", redirCmd, null,
				null);
		TMWMUtil.setDisplay(cont, null, redirCmd, null);
	}

	private void uploadSingleFile(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session,
				true, isDocBase);

		if (fs.getValue("cancel", "N").equals("Y")) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		CtuResourceBundle rb = user.getResourceBundle();

		List docs = docIF.getShowDocs(cont, session);

		// With no docs to show, the upload form is skipped and the add-doc page opens in
		// single-upload mode.
		if (docs.size() <= 0) {
			cont.put("doUploadSingleFile", "Y");
			rm.forwardRequest(cont, "pd_add_doc");
			return;
		}

		cont.put("Docs", docs);

		boolean showAllDoc = isShowAllDoc(cont, company, fs);

		// Doc locations are built only when all docs are listed and the request came from the
		// document management or doc base entry.
		boolean isFromDocEntry = (redirCmd.equals("pd_management")
				|| redirCmd.equals("doc_base"));
		if (showAllDoc && isFromDocEntry) {
			Map<Integer, String> docLocation = docIF.getDocLocationMap(
					pp.getProject(), rb, docs, pp.isProjDocHolder());
			cont.put("docLocation", docLocation);
		}

		// The upload form always starts as a new-doc upload (type 0).
		fs.put("uploadType", "0");
		TMWMUtil.setFormSetting(cont, fs);

		displayDoc(cont, "pd_upd_single_file");

	}

	private void doUploadSingleFile(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainID = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		String redirCmd = getRedirectMenuTag(cont);

		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session,
				true, isDocBase);

		ValidationException ve = new ValidationException();

		CtuResourceBundle rb = user.getResourceBundle();

		if (fs.getValue("cancel", "N").equals("Y")) {
			rm.forwardRequest(cont, redirCmd);
			return;
		}

		int uda_set = fs.getInt("uda_set", 0);
		int objKey = fs.getInt("objKey", -1);

		List<SdaDef> sdaDefs=udaIF.getSdaDefsBySdaSet(company, 0, 3);
		cont.put("sda_order", sdaDefs);

		// Type 0 adds a new doc. Type 1 reloads the file of the existing doc given by dkey. Any
		// other value is rejected.
		int uploadType = fs.getInt("uploadType", 0);
		if (uploadType == 0) {
			cont.put("doUploadSingleFile", "Y");
			rm.forwardRequest(cont, "pd_add_doc");
		} else if (uploadType == 1) {
			int dkey = fs.getInt("dkey", -1);
			if (dkey == -1) {
				throw new ServerException("Need a doc_obj_key!!");
			}
			Doc doc = docIF.getDoc(company, dkey);
			cont.put("doc", doc);
			// Locked doc keys are cleared from the session before the reload page opens.
			session.setAttribute(cont, domainID, "lockedDocKeys", null);
			rm.forwardRequest(cont, "pd_reload_file");
		} else {
			throw new ServerException("No upload type!!");
		}

	}

	private void updateDocSecuritySet(WebContext cont) throws ServerException {

		Company company = TMWMUtil.getCompany(cont);

		// control if can load document security policies
		if (!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		FormSetting fs = null;
		DocSecurityRule dsr = null;
		// ValidationMessages present means this is a redisplay after a failed save. The submitted
		// form is reused so the user's input is kept instead of reloading the stored rule.
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		if (hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);

			int confObjID = fs.getInt("confObjID", -1);
			dsr = docSecurityIF.getDocSecurityRule(null,
					company.getCompanyKey(), confObjID);
		} else {
			fs = new FormSetting(cont.getRequest());
			int confObjID = fs.getInt("confObjID", -1);
			dsr = docSecurityIF.getDocSecurityRule(null,
					company.getCompanyKey(), confObjID);
			dsr.toFormSetting(fs);

			// A null or blank image name counts as having no watermark image.
			boolean hasWatermarkImg = (dsr.getWatermarkImg() != null && dsr
					.getWatermarkImg().trim().length() > 0);
			fs.put("hasWatermarkImg", (hasWatermarkImg) ? "Y" : "N");
		}

		cont.put("docSecurityRule", dsr);

		// get all confidentialities
		List<DocConfidentiality> confidentialities = docSecurityIF
				.loadDocConfidentialities(null, company);
		cont.put("confidentialityList", confidentialities);

		// get all policies
		List<DocSecurityPolicy> policyList = docSecurityIF
				.loadDocSecurityPolicies(null, company.getCompanyKey());
		cont.put("policyList", policyList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting",
				"doc_secure_parameters_set");

	}

	private void doUpdateDocSecuritySet(WebContext cont) throws ServerException,
			SkipTemplateException {

		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		// control if can load document security policies
		if (!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}

		if (isCancel(cont)) {
			rm.forwardRequest(cont, "doc_secure_parameters_set");
			return;
		}

		boolean setPreviewSecuritySet = false;

		FormSetting fs = new FormSetting(cont.getRequest());
		DocSecurityRule companyDsr = null;

		if (fs.containsKey("for_preview")) {
			setPreviewSecuritySet = true;
		}

		boolean deleteImg = false;
		if (fs.containsKey("for_delete")) {
			deleteImg = true;
		}
		int confObjID = fs.getInt("obj_id", -1);
		if (deleteImg || setPreviewSecuritySet) {
			// get the current setting
			companyDsr = docSecurityIF.getDocSecurityRule(null, company
					.getCompanyKey(), confObjID);
		}

		if (deleteImg) {
			// Builds the image dir, the separator and the stored name into one path, e.g.
			// "/img/c1" and "watermark5.png" give "/img/c1/watermark5.png".
			String companyWatermarkImagePath = String.format("%s%s%s",
					companyIF.getCompanyImgDir(company), File.separator,
					companyDsr.getWatermarkImg());

			fileUtil.deleteFile(companyWatermarkImagePath);

			// The rule is read again and written back with every field unchanged except the image
			// name, which becomes empty.
			DocSecurityRule Ldsr = docSecurityIF.getDocSecurityRule(
					null, company.getCompanyKey(), confObjID);
			// update the company setting
			docSecurityIF.updateDocSecurityRule(null, company
					.getCompanyKey(), Ldsr.getAddWatermarkFlag()
					.equalsIgnoreCase("Y"), Ldsr.getCanPrintFlag()
					.equalsIgnoreCase("Y"), Ldsr.getShowWatermarkImgFlag()
					.equalsIgnoreCase("Y"), Ldsr
					.getShowWatermarkLabelFlag().equalsIgnoreCase(
							"Y"), "", Ldsr.getWatermarkImgPos(), Ldsr
					.getWatermarkLabel(), Ldsr.getWatermarkLabelPos(), confObjID);

			// The same cleared image name is also written to the -888 rule, so a later preview
			// does not show the deleted image.
			docSecurityIF.updateDocSecurityRule(null, -888, Ldsr
					.getAddWatermarkFlag().equalsIgnoreCase("Y"),
					Ldsr.getCanPrintFlag().equalsIgnoreCase("Y"), Ldsr
							.getShowWatermarkImgFlag().equalsIgnoreCase(
									"Y"), Ldsr.getShowWatermarkLabelFlag()
							.equalsIgnoreCase("Y"), "", Ldsr
							.getWatermarkImgPos(), Ldsr.getWatermarkLabel(),
					Ldsr.getWatermarkLabelPos(), confObjID);

			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					"doc_secure_parameters_set", null, null);
			// set done message
			TMWMUtil.setDoneMessage(cont, "wm.msg.done.delete_img");
			return;
		}

		// update current doc confidentiality rule
		String targetDir = companyIF.getCompanyImgDir(company);
		// The upload is stored as "<previewmark|watermark><confObjID>.temp", e.g.
		// "watermark5.temp", so preview and saved images for one confidentiality never share a
		// file.
		String fileName = setPreviewSecuritySet ? "previewmark"
				+ confObjID : "watermark" + confObjID;
		UploadedFile uFile = null;
		// A missing or failed upload leaves uFile null and the save goes ahead without a new
		// image.
		try {
			uFile = fs.getUploadedFile(targetDir, fileName
					+ ".temp");
		}
		catch (Exception e) {
			// continue without an uploaded file
		}
		// A preview reads and writes the rule stored under key -888, not the company's own rule,
		// so previewing never changes the saved company setting.
		DocSecurityRule dsr = docSecurityIF.getDocSecurityRule(null,
				setPreviewSecuritySet ? -888 : company.getCompanyKey(),
				confObjID);
		try {

			String extName = doUpdateDocSecuritySet_getExtNameFromUploadedFile(uFile, fs, rb);

			boolean hasError = false;
			if (!setPreviewSecuritySet) {
				ValidationException ve = new ValidationException();
				// Every label is checked before any confidentiality is updated, so an over-long
				// label stops the whole batch instead of leaving earlier rows saved.
				for (String name : (Set<String>) fs.keySet()) {
					if (!name.matches("^policyObjKey_\\d+$"))
						continue;
					// The pattern ensures only digits follow the prefix, e.g. "policyObjKey_12"
					// gives confidentiality key 12.
					int confObjKey = Integer.parseInt(name.replaceAll(
							"policyObjKey_", ""));
					String LabelKey = "confObjLabel_" + confObjKey;
					if (!BasicValidation.validateStringLength(fs, LabelKey,
							rb
									.getString("wm.label.doc_confidentiality.name"),
							false,
							50, ve, rb)) {
					}
				}

				for (String name : (Set<String>) fs.keySet()) {
					if (!name.matches("^policyObjKey_\\d+$"))
						continue;
					int confObjKey = Integer.parseInt(name.replaceAll(
							"policyObjKey_", ""));
					int policyObjKey = fs.getInt(name, -1);
					String LabelKey = "confObjLabel_" + confObjKey;
					String confObjLabel = fs.getValue(LabelKey, "");
					String useDefaultWatermarkLayoutFlagKey = "useDefaultWatermarkLayoutFlag_"
							+ confObjKey;

					int ret = 0;
					// Once a validation message exists, no further updates are sent; ret stays 0
					// and the collected messages are thrown after the loop.
					if (!ve.hasMessage()) {
						ret = docSecurityIF.updateDocConfidentiality(
								null,
								company.getCompanyKey(),
								confObjKey,
								policyObjKey,
								confObjLabel,
								fs.getValue(useDefaultWatermarkLayoutFlagKey,
										"Y").equalsIgnoreCase("Y"));
					}
					// -1 means the confidentiality no longer exists. The loop stops at once and
					// hasError is handed on, so the remaining rows are left untouched.
					if (ret == -1) {
						TMWMUtil.setWarning(cont,
								"msg.doc_secure.confidentiality_not_found");
						TMWMUtil.setDisplay(cont, null, null, "warning");
						hasError = true;
						break;
					}
				}
				if (ve.hasMessage()) {
					throw ve;
				}
			}

			docSecurityIF.updateDocSecuritySetForUploadedFileExtName(
					company, setPreviewSecuritySet, fs, confObjID, uFile, dsr,
					extName, hasError);

		}
		catch (ValidationException ve) {
			_cat.info("doUpdateDocSecuritySet failed", ve);
			// The temp upload is removed on validation failure so a rejected image is not left in
			// the company image dir.
			FileUtil.deleteFile(uFile);

			if (setPreviewSecuritySet) {
				// A preview failure shows only the first validation message as a plain warning. A
				// normal save returns to the settings form with all messages.
				Object[] msgObjArray = ve.getMessages();
				cont.put("Printable", true);
				TMWMUtil.setWarning(cont,
						((ValidationMessage) msgObjArray[0]).getMessage());
				TMWMUtil.setDisplay(cont, null, null, "warning");
			} else {
				TMWMUtil.setFormSetting(cont, fs);
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
				rm.forwardRequest(cont, "doc_secure_parameters_set");
			}
			return;
		}

		if (setPreviewSecuritySet) {

			previewWaterMark(cont);
			return;
		}

		TMWMUtil.setFormSetting(cont, fs);
		// set done message
		TMWMUtil
				.setDoneMessage(
						cont,
						"wm.msg.document_security_parameters_configuration_is_completed");
		TMWMUtil.setDoneButton(cont, 1, "button.continue",
				"doc_base_setting", null, null);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);

	}
	
	/**
	 * Returns null when nothing was uploaded. Throws a ValidationException on the watermarkImg
	 * field when a file name was given but the file is empty, or when the type is not gif, bmp,
	 * jpg or jpeg.
	 */
	private String doUpdateDocSecuritySet_getExtNameFromUploadedFile(UploadedFile uFile, FormSetting fs, CtuResourceBundle rb) throws ValidationException {
		String extName = null;
		
		if(uFile != null) {
			ValidationException ve = new ValidationException();
			// Only the case with both name and file null counts as no upload. A name without
			// content is caught just below.
			boolean isNoUploading = uFile.getOriginalFileName() == null && uFile.getFile() == null;
			boolean beFileNotFound = uFile.getOriginalFileName() != null && uFile.getOriginalFileName().trim().length() > 0 && uFile.getFile().length() == 0;
			if(beFileNotFound) {
				ve.addMessage("watermarkImg", rb.getString("wm.label.watermark.show_customized_image"), false, "wm.label.watermark.image_file_not_found");
				fs.markLabel("watermarkImg");
				throw ve;
			} else if(!isNoUploading) {
				String type = uFile.getFileType();
				if(type.endsWith("gif")) {
					extName = "gif";
				} else if(type.endsWith("bmp")) {
					extName = "bmp";
				} else if(type.endsWith("jpg") || type.endsWith("jpeg")) {
					// "jpg" and "jpeg" both map to "jpeg". A type such as "image/jpg" yields
					// "jpeg".
					extName = "jpeg";
				} else {
					ve.addMessage("watermarkImg", rb.getString("wm.label.watermark.show_customized_image"), false, "wm.label.watermark.image_format_describe");
					fs.markLabel("watermarkImg");
					throw ve;
				}
			}
		}
		
		return extName;
	}
	
	private void viewDocSecurityPolicies(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		// -1 when the request has no key. The actions below then report the policy as not found.
		int policyObjKey = fs.getInt("policyObjKey", -1);
		
		ValidationException ve = new ValidationException();
		// Only one action runs per request, checked in the order archive, disable, enable. -1
		// means the policy was not found. -2 means the policy is applied and cannot be archived or
		// disabled. Enable has no -2 case.
		if(fs.containsKey("doArchive")) {
			int ret = docSecurityIF.archiveDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.policy_not_found");
			} else if(ret == -2) {
				ve.addMessage("msg.doc_secure.cannot_archiveapplied_policy");
			}
		} else if(fs.containsKey("doDisable")) {
			int ret = docSecurityIF.disableDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.policy_not_found");
			} else if(ret == -2) {
				ve.addMessage("msg.doc_secure.cannot_disableapplied_policy");
			}
		} else if(fs.containsKey("doEnable")) {
			int ret = docSecurityIF.enableDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.policy_not_found");
			}
		}
		
		fs.put("docSecure_queryCond_policyName", fs.getValue("docSecure_queryCond_policyName").trim());
		
		// The filter actually applied changes only when doQuery is submitted. Archive, disable and
		// enable requests reuse the carried-over docSecure_actualQueryCond_policyName, so the list
		// keeps its last search even if the search box was edited.
		if(fs.containsKey("doQuery")) {
			fs.put("docSecure_actualQueryCond_policyName", fs.getValue("docSecure_queryCond_policyName"));
		}
		
		String likeName = fs.getValue("docSecure_actualQueryCond_policyName");
		
		List<DocSecurityPolicy> queriedPolicies = docSecurityIF.loadDocSecurityPoliciesByLikeName(null, company.getCompanyKey(), likeName, true, false);
		
		boolean hasPolicy = !queriedPolicies.isEmpty();
		// An empty result may only mean the filter matched nothing, so check separately whether
		// the company has any policy at all.
		if(!hasPolicy) {
			//文件安全這次沒有搜尋到政策，但是請檢查是否有政策物件存在
			hasPolicy = !docSecurityIF.loadDocSecurityPolicies(null, company.getCompanyKey(), true, false).isEmpty();
		}
		
		// With no policies at all, both the typed and the applied filter are cleared.
		if(!hasPolicy) {//如果完全沒有安全政策
			fs.put("docSecure_queryCond_policyName", "");
			fs.put("docSecure_actualQueryCond_policyName", "");
		}
		
		// This looks only at the filtered list, so it can be false while enabled policies exist
		// outside the filter.
		boolean hasEnabledPolicy = false;
		for(DocSecurityPolicy policy : queriedPolicies) {
			if(!policy.isSuspended()) {
				hasEnabledPolicy = true;
				break;
			}
		}
		
		Set<Integer> appliedPolicyObjKeys = new HashSet<Integer>();
		
		cont.put("queriedPolicies", queriedPolicies);
		cont.put("appliedPolicyObjKeys", appliedPolicyObjKeys);
		cont.put("hasPolicy", hasPolicy);
		cont.put("hasEnabledPolicy", hasEnabledPolicy);
		
		// The list above is loaded after the action ran, so it already reflects a successful
		// change while any failure message shows on the same page.
		if(ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_view_policies");
	}
	
	private void addDocSecurityPolicy(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		// ValidationMessages in the context means a failed submit forwarded here. Reuse its
		// FormSetting so the user's input is redisplayed instead of the raw request.
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		
		FormSetting fs = hasFailureValidation ? TMWMUtil.getFormSetting(cont) : new FormSetting<String>(cont.getRequest());
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_add_policy");
	}
	
	private void doAddDocSecurityPolicy(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		
		// Trim before validating, so a blank-only name fails the empty check and stored names
		// carry no outer spaces.
		fs.put("name", fs.getValue("name").trim());
		
		try {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = u.getResourceBundle();
			
			if(BasicValidation.validateEmpty(fs, "name", rb.getString("wm.label.doc_secure.policy_name"), false, ve)) {
				// -1 means a policy with this name already exists in the company.
				int policyObjKey = docSecurityIF.createDocSecurityPolicy(null, company.getCompanyKey(), fs.getValue("name"));
				if(policyObjKey == -1) {
					//同名的文件安全政策已經存在
					ve.addMessage("name", rb.getString("wm.label.doc_secure.policy_name"), false, "msg.doc_secure.same_named_policy_found");
					fs.markLabel("name");
				} else {
					// The new key goes into the FormSetting so that the forwarded
					// viewDocSecurityPolicyRules can read it through TMWMUtil.getFormSetting.
					fs.put("policyObjKey", String.valueOf(policyObjKey));
				}
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
		} catch(ValidationException ve) {
			// The FormSetting and messages must be in the context before forwarding, because the
			// target page takes its failure path from them.
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			this.rm.forwardRequest(cont, "doc_secure_add_policy");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		this.rm.forwardRequest(cont, "doc_secure_view_policy_rules");
	}
	
	private void updateDocSecurityPolicy(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		FormSetting fs = null;
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		if(hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);
		} else {
			fs = new FormSetting<String>(cont.getRequest());
			int policyObjKey = fs.getInt("policyObjKey", -1);
			DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(policy == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			policy.toFormSetting(fs);
			// Keeps the stored name apart from the editable "name" field. A redisplay after a
			// failed update keeps this value, not the rejected input.
			fs.put("actualName", policy.getName());
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_update_policy");
	}
	
	private void doUpdateDocSecurityPolicy(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		
		fs.put("name", fs.getValue("name").trim());
		int policyObjKey = fs.getInt("policyObjKey", -1);
		
		try {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = u.getResourceBundle();
			
			if(BasicValidation.validateEmpty(fs, "name", rb.getString("wm.label.doc_secure.policy_name"), false, ve)) {
				// -1 means a duplicate name and -2 means the policy is missing. Both are shown
				// against the name field.
				int ret = docSecurityIF.updateDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey, fs.getValue("name"));
				if(ret == -1) {
					//同名的文件安全政策已經存在
					ve.addMessage("name", rb.getString("wm.label.doc_secure.policy_name"), false, "msg.doc_secure.same_named_policy_found");
					fs.markLabel("name");
				} else if(ret == -2) {
					ve.addMessage("name", rb.getString("wm.label.doc_secure.policy_name"), false, "msg.doc_secure.policy_not_found");
					fs.markLabel("name");
				}
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			this.rm.forwardRequest(cont, "doc_secure_update_policy");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDoneMessage(cont, "msg.doc_secure.update_policy_successfully");
		// The continue button returns to this policy's rule list.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_view_policy_rules?policyObjKey=" + policyObjKey, null, null);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
	}
	
	private void viewDocSecurityPolicyRules(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = u.getResourceBundle();
		
		// The policy key comes from the forwarded FormSetting (set by doAddDocSecurityPolicy)
		// unless the request itself carries policyObjKey, which then wins. With neither, the
		// lookup runs with 0.
		int policyObjKey = 0;
		FormSetting fwdFs = TMWMUtil.getFormSetting(cont);
		if(fwdFs != null) {
			policyObjKey = fwdFs.getInt("policyObjKey", -1);
		}
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		if(fs.containsKey("policyObjKey")) {
			policyObjKey = fs.getInt("policyObjKey", -1);
		}
		
		DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
		if(policy == null) {
			TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		// Only archiving is handled on this page. -1 means the rule was not found under this
		// policy.
		int policyRuleObjKey = fs.getInt("policyRuleObjKey", -1);
		
		ValidationException ve = new ValidationException();
		if(fs.containsKey("doArchive")) {
			int ret = docSecurityIF.archiveDocSecurityPolicyRule(null, company.getCompanyKey(), policyObjKey, policyRuleObjKey);
			if(ret == -1) {
				ve.addMessage("msg.doc_secure.rule_not_found");
			}
		}
		
		List<DocSecurityPolicyRule> ruleList = docSecurityIF.loadDocSecurityPolicyRules(null, company.getCompanyKey(), policyObjKey, false);
		
		Map<Integer, String> groupKeyM2GroupName = new HashMap<Integer, String>();
		
		// Virtual groups are localized with the user's bundle before their names go into the map
		// the rule list uses to show group keys.
		for(UserGroup group : userIF.getUserGroups(company)) {
			if(group.isVirtualGroup()) {
				group.setLocalizedGroupID(rb);
			}
			
			groupKeyM2GroupName.put(group.getGroupKey(), group.getGroupName());
		}
		
		cont.put("policy", policy);
		cont.put("ruleList", ruleList);
		cont.put("groupKeyM2GroupName", groupKeyM2GroupName);
		
		if(ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_view_policy_rules");
	}
	
	private void addDocSecurityRule(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		
		FormSetting fs;
		
		if(hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);
		} else {
			fs = new FormSetting<String>(cont.getRequest());
			int policyObjKey = fs.getInt("policyObjKey", -1);
			DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(policy == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			fs.put("policyName", policy.getName());
		}
		
		List<UserGroup> userGroupList = userIF.getUserGroups(company);
		cont.put("userGroupList", userGroupList);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_add_rule");
	}
	
	private void doAddDocSecurityRule(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		User u = TMWMUtil.getUser(cont);
		
		FormSetting fs = new FormSetting<String>(cont.getRequest());
		
		int policyObjKey = fs.getInt("policyObjKey", -1);
		
		try {
			ValidationException ve = new ValidationException();
			CtuResourceBundle rb = u.getResourceBundle();
			
			if(this.validateDocSecurityPolicyRule(ve, fs, rb)) {
				// Missing flags default to "N" and are upper-cased, so "y" is stored as "Y". The
				// last flag is always "N". Missing org and group keys become -1.
				int policyRuleObjKey = docSecurityIF.createDocSecurityPolicyRule(null, company.getCompanyKey(), policyObjKey,
						fs.getValue("name"), fs.getValue("authToProjRole"), fs.getValue("authToOrgRole"), fs.getInt("authToOrgKey", -1), fs.getInt("authToGroupKey", -1),
						fs.getValue("allowsDownloadingSrcFileFlag", "N").toUpperCase(), fs.getValue("allowsNoWatermarkFlag", "N").toUpperCase(),
						fs.getValue("allowsPrintingFlag", "N").toUpperCase(), "N");
				// Any other value is the new rule's key and counts as success. -2 leaves at once
				// with a warning page, because a missing policy gives no form to redisplay.
				switch(policyRuleObjKey) {
				case -1:
					//同名的政策規則已經存在
					ve.addMessage("name", rb.getString("wm.label.doc_secure.rule_name"), false, "msg.doc_secure.same_named_rule_found");
					fs.markLabel("name");
					break;
				case -2:
					//指定的政策物件找不到
					TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
					TMWMUtil.setDisplay(cont, null, null, "warning");
					return;
				case -3:
					//專案角色的值非法
					ve.addMessage("authToProjRole", rb.getString("wm.label.doc_secure.proj_role_option"), false, "msg.doc_secure.role_is_invalid");
					// Both the shared "auth" label and the specific role field are marked.
					fs.markLabel("auth");
					fs.markLabel("authToProjRole");
					break;
				case -4:
					//組織角色的值非法
					ve.addMessage("authToOrgRole", rb.getString("wm.label.doc_secure.org_role_option"), false, "msg.doc_secure.role_is_invalid");
					fs.markLabel("auth");
					fs.markLabel("authToOrgRole");
					break;
				}
			}
			
			if(ve.hasMessage()) {
				throw ve;
			}
		} catch(ValidationException ve) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			this.rm.forwardRequest(cont, "doc_secure_add_rule");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		
		TMWMUtil.setDoneMessage(cont, "msg.doc_secure.create_rule_successfully");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_view_policy_rules?policyObjKey=" + policyObjKey, null, null);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
	}
	
	private void updateDocSecurityRule(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		if(!company.hasDocSecurityModule()) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		
		FormSetting fs;
		
		if(hasFailureValidation) {
			fs = TMWMUtil.getFormSetting(cont);
		} else {
			fs = new FormSetting<String>(cont.getRequest());
			int policyObjKey = fs.getInt("policyObjKey", -1);
			int policyRuleObjKey = fs.getInt("policyRuleObjKey", -1);
			DocSecurityPolicy policy = docSecurityIF.getDocSecurityPolicy(null, company.getCompanyKey(), policyObjKey);
			if(policy == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.policy_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			fs.put("policyName", policy.getName());
			
			// The rule is looked up under its policy, so a rule key paired with another policy's
			// key is not found.
			DocSecurityPolicyRule rule = docSecurityIF.getDocSecurityPolicyRule(null, company.getCompanyKey(), policyObjKey, policyRuleObjKey);
			if(rule == null) {
				TMWMUtil.setWarning(cont, "msg.doc_secure.rule_not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			
			rule.toFormSetting(fs);
		}
		
		List<UserGroup> userGroupList = userIF.getUserGroups(company);
		cont.put("userGroupList", userGroupList);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "doc_base_setting", "doc_secure_update_rule");
	}

    /**
     * Updates one rule of a document security policy. Only companies with the doc security module
     * may do this. Invalid input re-displays the update form with its messages.
     */
    private void doUpdateDocSecurityRule(WebContext cont) throws ServerException, SkipTemplateException {
        //check company
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // -1 is used when the key is absent, and it is passed on unchanged to the update.
        final int policyObjKey = fs.getInt("policyObjKey", -1);
        final int policyRuleObjKey = fs.getInt("policyRuleObjKey", -1);
        try {
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = user.getResourceBundle();
            if (this.validateDocSecurityPolicyRule(ve, fs, rb)) {
                final int ret = docSecurityIF.updateDocSecurityPolicyRule(
                        null,
                        company.getCompanyKey(),
                        policyObjKey,
                        policyRuleObjKey,
                        fs.getValue("name"),
                        fs.getValue("authToProjRole"),
                        fs.getValue("authToOrgRole"),
                        fs.getInt("authToOrgKey", -1),
                        fs.getInt("authToGroupKey", -1),
                        fs.getValue("allowsDownloadingSrcFileFlag", "N").toUpperCase(),
                        fs.getValue("allowsNoWatermarkFlag", "N").toUpperCase(),
                        fs.getValue("allowsPrintingFlag", "N").toUpperCase()
                );
                // These codes are only checked when form validation passed. -2 (rule not found)
                // leaves at once with a warning page. -1, -3 and -4 add a field message and fall
                // through to the form re-display. Any other value is treated as success.
                switch (ret) {
                    case -4:
                        ve.addMessage("authToOrgRole", rb.getString("wm.label.doc_secure.org_role_option"), false, "msg.doc_secure.role_is_invalid");
                        fs.markLabel("auth");
                        fs.markLabel("authToOrgRole");
                        break;
                    case -3:
                        ve.addMessage("authToProjRole", rb.getString("wm.label.doc_secure.proj_role_option"), false, "msg.doc_secure.role_is_invalid");
                        fs.markLabel("auth");
                        fs.markLabel("authToProjRole");
                        break;
                    case -2:
                        TMWMUtil.setWarning(cont, "msg.doc_secure.rule_not_found");
                        TMWMUtil.setDisplay(cont, null, null, "warning");
                        return;
                    case -1:
                        ve.addMessage("name", rb.getString("wm.label.doc_secure.rule_name"), false, "msg.doc_secure.same_named_rule_found");
                        fs.markLabel("name");
                        break;
                }
            }

            //throw the exception to catch block
            if (ve.hasMessage()) {
                // Thrown only to reach the catch block, so validation failures and the update's
                // rejection codes share one re-display path.
                throw ve;
            }
        } catch (ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            rm.forwardRequest(cont, "doc_secure_update_rule");
            return;
        }//end catch

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont, "msg.doc_secure.update_rule_successfully");
        // Continue returns to the rule list of the same policy.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_view_policy_rules?policyObjKey=" + policyObjKey, null, null);
        TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
    }//end doUpdateDocSecurityRule()

    /**
     * Streams the stored watermark image of a confidentiality rule. The path is the company image
     * directory, the file separator, then the stored image name. For example, "/img/c1" and
     * "watermark12.png" give "/img/c1/watermark12.png".
     */
    private void watermarkImg(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        FormSetting fs = new FormSetting(cont.getRequest());
        final int confObjID = fs.getInt("obj_id", -1);

        DocSecurityRule dsr = docSecurityIF.getDocSecurityRule(
                null,
                company.getCompanyKey(),
                confObjID);
        String watermarkImagePath = String.format("%s%s%s",
                companyIF.getCompanyImgDir(company),
                File.separator, dsr.getWatermarkImg());

        //send the stored watermarkImage out
        SimpleFiles.sendFile(cont, new File(watermarkImagePath), null, null);
    }//end watermarkImg()

    /**
     * Trims the name and normalises the org key in fs before checking. Adds a message and marks
     * labels for each failed check. Returns false if any check failed.
     */
    private boolean validateDocSecurityPolicyRule(ValidationException ve, FormSetting fs, CtuResourceBundle rb) {
        boolean isValid = true;

        //trim the value before doing anything
        fs.put("name", fs.getValue("name"
        ).trim());
        // Commas are stripped so a grouped key such as "1,234" parses as 1234 in the getInt calls
        // below instead of falling back to -1.
        fs.put("authToOrgKey", fs.getValue("authToOrgKey").replaceAll(",", ""));

        //verify empty name
        isValid &= BasicValidation.validateEmpty(fs, "name", rb.getString("wm.label.doc_secure.rule_name"), false, ve);

        //authToProjRole, authToOrgRole, authToOrgKey, authToGroupKey
        final boolean selectedProjRole = !fs.getValue("authToProjRole").equals("");
        final boolean selectedOrgRole = !fs.getValue("authToOrgRole").equals("");
        final boolean selectedOrgKey = fs.getInt("authToOrgKey", -1) != -1;
        final boolean selectedOrg = selectedOrgRole || selectedOrgKey;
        final boolean selectedGroupKey = fs.getInt("authToGroupKey", -1) != -1;

        final boolean isNoAuth = !selectedProjRole && !selectedOrg && !selectedGroupKey;
        // An organisation role and an organisation key must be chosen together. Either one alone
        // is rejected, though either one alone already counts as an authorization for isNoAuth.
        final boolean needsOrgRole = !selectedOrgRole && selectedOrgKey;
        final boolean needsOrgKey = selectedOrgRole && !selectedOrgKey;
        //check the authorization options
        if (isNoAuth) {
            ve.addMessage("auth", rb.getString("wm.label.doc_secure.apply_role"), false, "msg.doc_secure.must_select_auth");
            fs.markLabel("auth");
            fs.markLabel("authToProjRole");
            fs.markLabel("authToOrgRole");
            fs.markLabel("authToGroupKey");
        } else if (needsOrgRole) {
            ve.addMessage("auth", rb.getString("wm.label.doc_secure.apply_role"), false, "msg.doc_secure.must_select_auth_to_org_role");
            fs.markLabel("auth");
            fs.markLabel("authToOrgRole");
        } else if (needsOrgKey) {
            ve.addMessage("auth", rb.getString("wm.label.doc_secure.apply_role"), false, "msg.doc_secure.must_select_auth_to_org_key");
            fs.markLabel("auth");
            fs.markLabel("authToOrgRole");
        }

        // The &= accumulation lets every check run, so the name, authorization and allow messages
        // are all collected in one pass.
        isValid &= !(isNoAuth | needsOrgRole | needsOrgKey);

        //check allow flags
        final boolean allowsDownloadingSrcFile = fs.getValue("allowsDownloadingSrcFileFlag", "N").equalsIgnoreCase("Y");
        final boolean allowsNoWatermark = fs.getValue("allowsNoWatermarkFlag", "N").equalsIgnoreCase("Y");
        final boolean allowsPrinting = fs.getValue("allowsPrintingFlag", "N").equalsIgnoreCase("Y");
        // At least one allow flag must be "Y". Flags default to "N" and are compared ignoring
        // case, and the update call passes them upper-cased.
        final boolean isNoAllow = !allowsDownloadingSrcFile && !allowsNoWatermark && !allowsPrinting;

        if (isNoAllow) {
            ve.addMessage("allow", rb.getString("wm.label.doc_secure.allow_authorization"), false, "msg.doc_secure.must_select_allow");
            fs.markLabel("allow");
        }
        isValid &= !isNoAllow;

        return isValid;
    }//end validateDocSecurityPolicyRule()

    /**
     * Shows the watermark settings page for the rule whose id is given in setWatermark.
     */
    private void setCustWatermark(WebContext cont)
            throws ServerException {
        //check company
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        FormSetting fs = null;
        DocSecurityRule dsr = null;
        int setWatermark = 0;
        // Being called again after a failed post leaves ValidationMessages in the context. The
        // submitted form is then reused instead of being refilled from the stored rule, so the
        // user's input survives.
        boolean hasFailureValidation = cont.containsKey("ValidationMessages");
        if (hasFailureValidation) {
            fs = TMWMUtil.getFormSetting(cont);
            setWatermark = fs.getInt("setWatermark", -1);
            dsr = docSecurityIF.getDocSecurityRule(
                    null,
                    company.getCompanyKey(),
                    setWatermark);
        } else {
            fs = new FormSetting(cont.getRequest());
            setWatermark = fs.getInt("setWatermark", -1);
            //Get the docSecurity watermark setting
            dsr = docSecurityIF.getDocSecurityRule(
                    null,
                    company.getCompanyKey(),
                    setWatermark);
            dsr.toFormSetting(fs);//fill in field for doc_secure
            // The flag is "Y" only when an image name is stored and is not blank.
            final boolean hasWatermarkImg = dsr.getWatermarkImg() != null && dsr.getWatermarkImg().trim().length() > 0;
            fs.put("hasWatermarkImg", hasWatermarkImg ? "Y" : "N");
        }
        cont.put("docSecurityRule", dsr);
        TMWMUtil.setMainPage(cont, "main-simple");
        // The confidentiality entry is looked up with the same id as the rule.
        DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(null, company.getCompanyKey(), setWatermark);
        cont.put("docConf", docConf);
        cont.put("setWatermark", setWatermark);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, "main-simple", "doc_secure_watermark_set", "doc_secure_watermark_set");
    }//end setCustWatermark()

    /**
     * Handles three actions on a confidentiality rule's watermark: deleting the stored image,
     * previewing an uploaded one, or saving an uploaded one.
     */
    private void doSetCustWatermark(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (!company.hasDocSecurityModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        boolean setPreviewSecuritySet = false;
        FormSetting fs = new FormSetting(cont.getRequest());
        DocSecurityRule companyDsr = null;

        // Only the presence of the key matters here. Its value is ignored, and the same applies to
        // for_delete below.
        if (fs.containsKey("for_preview")) {//check setPreview or not?
            setPreviewSecuritySet = true;
        }
        boolean deleteImg = false;
        if (fs.containsKey("for_delete")) {//check delete or not?
            deleteImg = true;
        }

        final int confObjID = fs.getInt("obj_id", -1);
        DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById(
                null,
                company.getCompanyKey(),
                confObjID);
        cont.put("docConf", docConf);

        // The rule is loaded only when the delete or preview branch will use it.
        if (deleteImg || setPreviewSecuritySet) {
            companyDsr = docSecurityIF.getDocSecurityRule(null, company.getCompanyKey(), confObjID);
        }
        if (deleteImg) {
            //delete the stored watermark image file
            final String companyWatermarkImagePath = String.format("%s%s%s",
                    companyIF.getCompanyImgDir(company),
                    File.separator, companyDsr.getWatermarkImg());
            fileUtil.deleteFile(companyWatermarkImagePath);
            //update DB docSecurityRule value
            DocSecurityRule Ldsr = docSecurityIF.getDocSecurityRule(
                    null,
                    company.getCompanyKey(),
                    confObjID);
            docSecurityIF.updateDocSecurityRule(null, company.getCompanyKey(),
                    Ldsr.getAddWatermarkFlag().equalsIgnoreCase("Y"),
                    Ldsr.getCanPrintFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkImgFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkLabelFlag().equalsIgnoreCase("Y"),
                    "",
                    Ldsr.getWatermarkImgPos(),
                    Ldsr.getWatermarkLabel(),
                    Ldsr.getWatermarkLabelPos(),
                    confObjID);
            //also clear the image of the preview rule, kept under company key -888
            docSecurityIF.updateDocSecurityRule(null, -888,
                    Ldsr.getAddWatermarkFlag().equalsIgnoreCase("Y"),
                    Ldsr.getCanPrintFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkImgFlag().equalsIgnoreCase("Y"),
                    Ldsr.getShowWatermarkLabelFlag().equalsIgnoreCase("Y"),
                    "",
                    Ldsr.getWatermarkImgPos(),
                    Ldsr.getWatermarkLabel(),
                    Ldsr.getWatermarkLabelPos(),
                    confObjID);

            //doneMessage & done buttons
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_secure_watermark_set?setWatermark=" + confObjID, null, null);
            TMWMUtil.setDoneMessage(cont, "wm.msg.done.delete_img");

            String menuTag = getRedirectMenuTag(cont);
            cont.put("Printable", fs.containsKey("prt"));

            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
            return;
        }
        String targetDir = companyIF.getCompanyImgDir(company);

        // For obj_id 12 the upload goes to "watermark12.temp", or to "previewmark12.temp" when
        // previewing, inside the company image directory.
        String fileName = setPreviewSecuritySet ? "previewmark" + confObjID : "watermark" + confObjID;
        UploadedFile uFile = null;
        try {
            // If the upload cannot be read, uFile stays null and is passed on to the extension
            // check below.
            uFile = fs.getUploadedFile(targetDir, fileName + ".temp");
        } catch (Exception e) {
        }

        // Preview reads the rule stored under key -888, the same key the delete branch clears, so
        // previewing never touches the company's own rule.
        DocSecurityRule dsr = docSecurityIF.getDocSecurityRule(null, setPreviewSecuritySet ? -888 : company.getCompanyKey(), confObjID);
        try {
            //validate uploaded file
            String extName = doUpdateDocSecuritySet_getExtNameFromUploadedFile(uFile, fs, rb);
            docSecurityIF.updateDocSecuritySetForUploadedFileExtName(company, setPreviewSecuritySet, fs, confObjID, uFile, dsr, extName, false);
        } catch (ValidationException ve) {
            _cat.info("doUpdateDocSecuritySet failed: ", ve);
            // The temporary upload is removed on any validation failure.
            FileUtil.deleteFile(uFile);

            if (setPreviewSecuritySet) {
                Object[] msgObjArray = ve.getMessages();
                cont.put("Printable", true);

                // Preview shows only the first validation message, as a plain warning page.
                TMWMUtil.setWarning(cont, ((ValidationMessage) msgObjArray[0]).getMessage());
                TMWMUtil.setDisplay(cont, null, null, "warning");
            } else {
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setDisplay(cont, "main-simple", "doc_secure_watermark_set", "doc_secure_watermark_set");
            }
            return;
        }//end catch

        // A preview streams the generated PDF back instead of showing the confirmation page.
        if (setPreviewSecuritySet) {
            previewWaterMark(cont);
            return;
        }

        TMWMUtil.setDisplay(cont, "main-simple", "update_doc_security_watermark_set", "update_doc_security_watermark_set");
    }//end doSetCustWatermark()

    /**
     * Builds a watermarked preview PDF from the preview document for the given obj_id and sends it
     * as "previewWatermark.pdf".
     */
    private void previewWaterMark(WebContext cont)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);

        TMWMUtil.setMainPage(cont, "main-simple");

        String sendFileName = "previewWatermark.pdf";
        List policyAuthList = new LinkedList();

        FormSetting fs = new FormSetting(cont.getRequest());
        String pdfPath = "";
        final int confObjID = fs.getInt("obj_id", -1);
        try {
            //Encryption docFile
            pdfPath = docIF.pdfEncryption(company, pp.getProject(), user,
                    "previewWatermark.doc",
                    "application/msword",
                    true,
                    "previewWatermark.doc",
                    policyAuthList,
                    true,
                    confObjID);

            // An empty path counts as a failed encryption and goes through the same warning path
            // as a thrown ServerException.
            if (pdfPath.trim().length() == 0) {
                throw new ServerException("pdfEncryption() fail!");
            }
        } catch (ServerException e) {
            _cat.warn("preview watermark image fails", e);
            String warnMsg = "wm.label.change_pdf_fail_transfer";
            cont.put("Printable", true);
            TMWMUtil.setDoneMessage(cont, warnMsg);
            return;
        }
        SimpleFiles.sendFile(cont, new File(pdfPath), sendFileName, "application/pdf");
        throw new InvalidParameterServerException("cannot download file");
    }//end previewWaterMark

    /**
     * Returns false, after forwarding back to the menu page with a message, only for a doc base
     * request that asks for a "process" update while the company has no available doc center
     * process. Callers must stop on false.
     */
    private boolean checkProcessAvailable(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
        final boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        if (isDocBase
                && fs.getValue("updateContent").equals("process")
                && !docIF.hasAvailableDocCenterProcess(company.getCompanyKey())) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("wm.msg.no_available_process_for_doc_center"));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            rm.forwardRequest(cont, redirCmd);
            return false;
        }
        return true;
    }//end checkProcessAvailable()

    private void selectWBSForMultipleRequiredFile(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        final boolean isDocBase = isDocBase(cont);
        final String menuTag = getRedirectMenuTag(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

        FormSetting fs = new FormSetting(cont.getRequest());
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

        Project proj = pp.getProject();
        boolean isProjDocHolder = pp.isProjDocHolder();
        // When starting_point is absent, the project path's own object key is used.
        int startingPoint = fs.getInt("starting_point", pp.getObjKey());

        List<WorkPackage> allSpecWorkPackageList = topicIF.getAllSpecWorkPackage(
                proj, user, isProjDocHolder, startingPoint,
                dp.getTopicShowArchived(), dp.getTaskShowArchived(),
                true, true);

        cont.put("allVisibleSpecWorkPackageList", allSpecWorkPackageList);
        cont.put("allSeqNoMap", proj.getWbsCodeMap());

        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, menuTag, "pd_select_wbs_for_multiple_required_file");
    }//end selectWBSForMultipleRequiredFile()

    /**
     * Collects every problem in the returned exception instead of throwing it. The caller decides
     * by checking hasMessage.
     */
    private ValidationException validateHumanReportParameter(FormSetting fs, Company company, CtuResourceBundle rb) throws ServerException {
        ValidationException ve = new ValidationException();
        final String serverID = fs.getValue("server_id");
        final String serverName = fs.getValue("server_name");
        // The server id is looked up in lower case, so ids differing only in case find the same
        // server.
        DocServer docServer = docIF.loadDocServerByServerId(company, serverID.toLowerCase());
        List<DocServer> docServers = docIF.loadDocServers(company);
        if ((fs.getValue("server_name") != null && !fs.getValue("server_name").equals(""))) { //exist same name
            // Keeping the name the server already has under this id is not a clash. Any other
            // existing server with the same name is.
            if (!(docServer != null && serverName.equals(docServer.getServerName()))) {
                for (DocServer ds : docServers) {
                    if (serverName.equals(ds.getServerName())) {
                        ve.addMessage("wm.message.doc_server_name_is_exist");
                        fs.markLabel("server_name");
                        break;
                    }
                }
            }
        } else { //If no server_name, give warning message.
            ve.addMessage("wm.message.doc_server_no_server_name");
            fs.markLabel("server_name");
        }

        final String USER_ID_PATTERN = "^[A-Za-z0-9_-][\\--_A-Za-z0-9]*";
        if ((fs.getValue("server_id") != null && !fs.getValue("server_id").equals(""))) {
            if ((fs.getValue("server_id") != null && !fs.getValue("server_id").equals("")) && fs.getValue("server_id").matches(USER_ID_PATTERN)) {
                //a new server must not reuse an existing id
                if (!fs.getValue("Type").equals("edit")) {
                    if (docServer != null) {
                        ve.addMessage("wm.message.doc_server_is_exist");
                        fs.markLabel("server_id");
                    }
                }
            } else {
                final String idLabel = rb.getString("wm.label.doc_server_id");
                final String errMsg = rb.getString("msg.validation.server_id_bad_format");
                // The label and message are joined with a full-width colon.
                ve.addMessage(idLabel + " \uff1a " + errMsg);
                fs.markLabel("server_id");
            }

        } else {//If no server_id, give warning message.
            ve.addMessage("wm.message.doc_server_no_server_id");
            fs.markLabel("server_id");
        }
        if (fs.getValue("domain_name") == null || fs.getValue("domain_name").equals("")) {
            ve.addMessage("wm.message.doc_server_no_domain_name");
            fs.markLabel("domain_name");
        }
        // The control port is optional. When it is given it must lie within the TCP port range 0
        // to 65535.
        if (fs.getValue("control_port").length() > 0) {
            BasicValidation.validateIntRange(fs, "control_port", rb.getString("wm.label.doc_server_control_port"), false, "65535", "0", ve);
        }
        return ve;
    }

    /**
     * 
     * Show configuration list of Document Distribution server in admin menu 
     *    
     * @param cont
     * @throws ServerException
     */
    private void setupDocServer(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String docServerId = docIF.getDefaultDocServer(company);
        List docServerList = docIF.loadDocServers(company);
        StringBuilder publicKeyFilePath = new StringBuilder();
        publicKeyFilePath.append(companyIF.getCompanyDssDir(company));
        publicKeyFilePath.append(File.separator);
        publicKeyFilePath.append("mypubkey.key");
        File file = new File(publicKeyFilePath.toString());
        cont.put("hasFile", file.exists());
        List keyPairLogList = docIF.LoadKeyPairLog(company);
        _cat.debug("docServerList size = " + docServerList.size());
        int docBaseObjKey = projectIF.getCompanyDocCenter(company.getCompanyKey()).getProjObjKey();
        cont.put("docBaseObjKey", docBaseObjKey);
        cont.put("keyPairLogList", keyPairLogList);
        cont.put("docServerList", docServerList);
        cont.put("docServerId", docServerId);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "doc_server_setup");
    }

    /**
     * 
     * Set dispatch to show creating document distribution server page
     * 
     * @param cont
     */
    private void createDocServer(WebContext cont)
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "doc_server_edit");
    }

    /**
     * 
     * Show edit page of document distribution server
     * 
     * @param cont
     * @throws ServerException
     */
    private void editDocServer(WebContext cont) throws ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String serverID = fs.getValue("server_id");
        DocServer docServer = docIF.loadDocServerByServerId(company, serverID);
        if (docServer != null)
        {
            docServer.toFormSetting(fs);
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "doc_server_edit");
    }

    /**
     * 
     * Save document distribution server information: create a new server, modify or delete an existing one
     * 
     * @param cont
     */
    private void doSaveDocServer(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            ValidationException ve = new ValidationException();
            ValidationException valVe = validateHumanReportParameter(fs, company, rb);
            if (fs.getValue("Type").equals("edit"))
            {
                if (!valVe.hasMessage())
                {
                    DocServer oldDocServer = docIF.loadDocServerByServerId(company, fs.getValue("server_id"));
                    String ftpPassword = fs.getValue("ftp_password");
                    if (null != oldDocServer)
                    {
                        ftpPassword = fs.getValue("ftp_password", oldDocServer.getFtpPassword());
                        if (!ftpPassword.equals(oldDocServer.getFtpPassword()))
                        {
                            ftpPassword = CtuUtil.encryptName(ftpPassword);
                        }
                    }
                    docIF.updateDocServer(company, fs.getValue("server_id"), fs.getValue("server_name"), fs.getValue("server_status"),
                            fs.getValue("domain_name"), fs.getValue("app_name"), fs.getValue("enable_ssl"), fs.getValue("description"),
                            fs.getValue("ftp_user_id"), ftpPassword, fs.getValue("ftp_path", (oldDocServer != null) ? oldDocServer.getFtpPath() : ""),
                            fs.getValue("control_port"));
                    TMWMUtil.setDoneMessage(cont, "wm.message.doc_server_update_success");
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
                }
                else
                {
                    rm.forwardRequest(cont, "doc_server_edit");
                    TMWMUtil.setValidationMessages(cont, valVe.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    cont.put("validationNg", true);
                }
            }
            else if (fs.getValue("Type").equals("delet"))
            {
                docIF.deleteDocServer(company, fs.getValue("server_id"));

                setupDocServer(cont);
            }
            else
            {
                if (!valVe.hasMessage())
                {
                    if (docIF.isLimit(company))
                    {
                        _cat.debug("add a new DDS");
                        docIF.createDocServer(company, fs.getValue("server_id").toLowerCase(), fs.getValue("server_name"), fs.getValue("domain_name"),
                                fs.getValue("app_name"), fs.getValue("enable_ssl"), fs.getValue("description"), fs.getValue("ftp_user_id"),
                                fs.getValue("ftp_password"), fs.getValue("ftp_path"), fs.getValue("control_port"));
                        TMWMUtil.setDoneMessage(cont, "wm.message.doc_server_create_success");
                        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
                    }
                    else
                    {
                        _cat.debug("cannot add a new DDS");
                        ve.addMessage("wm.message.doc_server_limit_error");
                        TMWMUtil.setFormSetting(cont, fs);
                        TMWMUtil.setValidationMessages(cont, ve.getMessages());
                        rm.forwardRequest(cont, "doc_server_create");
                    }
                }
                else
                {
                    rm.forwardRequest(cont, "doc_server_create");
                    TMWMUtil.setValidationMessages(cont, valVe.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    cont.put("validationNg", true);
                }
            }
        }
        catch (Exception e)
        {
            _cat.warn("save doc server info err!", e);
        }
    }

    /**
     * 
     * Administrator can active or suspend document distribution server; 
     * over the server limit only suspending is allowed
     * 
     * @param cont
     */
    private void doUpdateDocServerStatus(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            if (docIF.isLimit(company) || ((!docIF.isLimit(company)) && fs.getValue("server_status").equals("S")))
            {
                DocServer docServer = docIF.loadDocServerByServerId(company, fs.getValue("server_id"));
                if (docServer != null)
                {
                    docIF.updateDocServer(company, docServer.getServerId(), docServer.getServerName(), fs.getValue("server_status"),
                            docServer.getDomainName(), docServer.getAppPath(), docServer.getSslEnabledFlag(), docServer.getDescription(),
                            docServer.getFtpUserId(), docServer.getFtpPassword(), docServer.getFtpPath(), docServer.getControlPort());
                    setupDocServer(cont);
                }
                else
                {
                    throw new Exception();
                }
            }
            else
            {
                ValidationException ve = new ValidationException();
                ve.addMessage("wm.message.doc_server_limit_error");
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                rm.forwardRequest(cont, "doc_server_setup");
            }
        }
        catch (Exception e)
        {
            _cat.warn("change DDS status is failed!", e);
        }
    }

    /**
     * 
     * set default document distribution server
     * 
     * @param cont
     */
    private void setDocServerDefault(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        try
        {
            userIF.doSetDefaultDocServer(company, fs.getValue("server_id"));
            setupDocServer(cont);
        }
        catch (Exception e)
        {
            _cat.warn("set default doc server is failed!", e);
        }
    }

    /**
     * 
     * Produce a key pair or export the public key for the document server 
     * 
     * @param cont
     * @throws SkipTemplateException
     * @throws ServerException
     */
    private void securityFactory(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String type = fs.getValue("type");
        if (type.equals("produce"))
        {
            if (docIF.produceKeyPair(company))
            {
                docIF.createKeyPairLog(company);
                TMWMUtil.setDoneMessage(cont, "wm.message.security_key_produce_success");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
            }
        }
        else if (type.equals("export"))
        {
            StringBuilder publicKeyFilePath = new StringBuilder();
            publicKeyFilePath.append(companyIF.getCompanyDssDir(company));
            publicKeyFilePath.append(File.separator);
            publicKeyFilePath.append("mypubkey.key");
            File file = new File(publicKeyFilePath.toString());
            if (!file.exists())
            {
                TMWMUtil.setDoneMessage(cont, "wm.message.security_key_not_exist");
                TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_server_setup", null, null);
            }
            else
            {
                SimpleFiles.sendFile(cont, file, "mypubkey.key", null);
            }
        }
    }

    private void updateDocCenterAccessControl(WebContext cont)
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        company.toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "doc_base_setting", "external_users_access_doc_center_setting");
    }

    /**
     * 
     * Save which external users may access the doc center; the selected values are summed
     * 
     * @param cont
     * @throws SkipTemplateException 
     * @throws ServerException 
     */
    private void doUpdateDocCenterAccessControl(WebContext cont) throws SkipTemplateException, ServerException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean accessDocCenterSetting = fs.getValue("allow_access").equals("Y");
        int docCenterAccessControl = 0;
        if (accessDocCenterSetting)
        {
            for (String externalUsers : CtuUtil.makeTokens(fs.getValue("external_users"), ","))
            {
                docCenterAccessControl += Integer.parseInt(externalUsers);
            }
            if (docCenterAccessControl <= 0 || docCenterAccessControl > 7)
            {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.at_least_one_external_user");
                cont.put("isValidationException", true);
                rm.forwardRequest(cont, "external_users_access_doc_center_setting");
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                return;
            }
        }
        company.setDocCenterAccessControl(docCenterAccessControl);
        LicenseKey licenseKey = licenseIF.getLicenseKey(company);
        companyIF.updateCompany(company, licenseKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont, "wm.msg.doc_center.update_external_users_access_setting_is_done");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "doc_base_setting");
        TMWMUtil.setDisplay(cont, null, "doc_base_setting", null);
    }

    private void doReturnJsonResponseDataForTwoTier(WebContext cont, ProjectPath pp, FormSetting fs, ValidationException ve, Doc doc,
            boolean isAjaxFileUpload) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup") || isDocBase)
        {
            JSONObject extraResponseData = new JSONObject();
            if (doc != null)
            {
                try
                {
                    extraResponseData.put("docKey", doc.getDocObjKey());
                    extraResponseData.put("docType", doc.getDocType());
                }
                catch (JSONException e)
                {
                    _cat.debug("Fail to parse json object.", e);
                }
            }
            TMWMUtil.setResponseDataToJSONType(cont, ve, isAjaxFileUpload, extraResponseData);
        }
    }

    /**
     * Puts the parent task's index name and uda set into the context when the doc belongs to a task in another uda set
     * @throws ServerException 
     */
    private void putDIParameterForTwoTierDoc(WebContext cont, Company company, Doc doc) throws ServerException
    {
        // parent object type 3 is a task
        if (doc.getParentObjType() == 3)
        {
            TaskBase docParentTask = taskIF.getTaskBase(company.getCompanyKey(), doc.getParentObjKey());
            if (docParentTask.isInOtherUdaSet())
            {
                String name = (docParentTask.getName().isEmpty()) ? "&nbsp;" : docParentTask.getName();
                cont.put("diTaskIndexName", name);
                cont.put("diTaskUdaset", docParentTask.getUdaSet());
            }
        }
    }

    private void viewFolderPhoto(WebContext cont) throws ServerException
    {
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        List showTreeList = docIF.showMoveDocTreeList(pp, user);
        cont.put("allTopics", showTreeList);
        int folderObjKey = fs.getInt("folderObjKey", pp.getProject().getProjObjKey());
        cont.put("initialSelectFolderObjKey", folderObjKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_photo_folder", "p_view_photo_folder");
    }

    protected void viewProjPhoto(WebContext cont) throws ServerException
    {
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        List showTreeList = docIF.showMoveDocTreeList(pp, user);
        cont.put("allTopics", showTreeList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_photo", "p_view_photo");
    }

    /**
     * Show the update page of a photo
     * @param cont 
     * */
    private void updatePhoto(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        if (isCancel(cont))
        {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Photo photo = computePhoto(company, fs, 2);
        ProjectPath pp = new ProjectPath(company, user, photo);
        Project project = pp.getProject();
        ValidationException ve = new ValidationException();

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        cont.put("Photo", photo);
        cont.put("objKey", fs.getValue("objKey"));
        cont.put("DocCategory", session.getAttribute(cont, company.getDomainId(), project.getProjObjKey() + "doc_category"));
        cont.put("pp", pp);
        cont.put("is_update", fs.getBool("doc_is_update"));
        cont.put("doc_type", Strings.valueOf(Integer.valueOf(2)));
        TMWMUtil.setFormSetting(cont, fs);
        if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup"))
            displayTwoTierDoc(cont, "pd_manage_photo_detail");
        else
            displayDoc(cont, "pd_upd_file");
    }

    /**
     * Update a photo; the response is returned through doReturnJsonResponsePhotoDataForTwoTier()
     * @param cont 
     * */
    private void doUpdatePhoto(WebContext cont) throws ServerException, SkipTemplateException
    {
        boolean isDocBase = isDocBase(cont);
        String redirCmd = getRedirectMenuTag(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        if (isCancel(cont))
        {
            rm.forwardRequest(cont, redirCmd);
            return;
        }

        if (cont.getRequest().getParameter("delete") != null)
        {
            this.deleteFile(cont);
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Photo photo = computePhoto(company, fs, 2);
        ProjectPath pp = new ProjectPath(company, user, photo);

        Project project = pp.getProject();

        if (fs.getValue("updateContent").equals("process"))
            return;

        ProjectPath.cacheProjectPath(cont, session, pp, isDocBase);
        try
        {
            docIF.updateProjPhoto(pp, user, company, photo, fs);
            displayPhoto(cont, null);
            String menuTag = getPhotoManagementMenu(cont);
            doReturnJsonResponsePhotoDataForTwoTier(cont, pp, fs, null, photo, false);

            TMWMUtil.setDoneButton(cont, 1, "button.continue", null, null, null);
            TMWMUtil.setDoneMessage(cont, "msg.done.update_doc_file");
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        catch (ValidationException ve)
        {
            doReturnJsonResponsePhotoDataForTwoTier(cont, pp, fs, ve, null, false);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put("Doc", photo);
            TMWMUtil.setFormSetting(cont, fs);
            displayDoc(cont, "pd_upd_file");
        }
    }

    /**
     * Batch move Photo to folder
     * @param cont
     * @throws ServerException
     * @throws SkipTemplateException
     */
    private void batchMovePhotoToFolder(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        boolean isDocBase = isDocBase(cont);

        if (isDocBase && !company.checkDocCenterAccessByUserClassLevel(user.getClassLevel()))
        {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }
        FormSetting fs = new FormSetting(cont.getRequest());
        int objKey = fs.getInt("objKey", -1);
        if (objKey < 0)
            throw new InvalidParameterServerException(("Project is not exist."));

        ProjectPath pp = new ProjectPath(company, user, objKey, isDocBase);
        ValidationException ve = new ValidationException();
        try
        {

            if (!fs.containsKey("docList"))
            {
                cont.put("isDocManagementException", true);
                ve.addMessage("msg.validation.atLeast_select_one_doc");
                throw ve;
            }
        }
        catch (ValidationException veX)
        {
            TMWMUtil.setResponseDataToJSONType(cont, veX, false, null);
            return;
        }
        if (!pp.canManage() && !pp.getUserProjRole().canAdmin())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("ProjectPath", pp);
        cont.put("folderType", "Photo");
        TMWMUtil.markAsAjaxPage(cont);

        TMWMUtil.setSubPage(cont, "pd_move_to_folder");
    }

    /**
     * Move photo to folder
     * 
     * @param company
     * @param user
     * @param photoObjKeys
     * @param parentObjKey
     * @throws ServerException
     */
    private void movePhotos(Company company, User user, List<String> photoObjKeys, int parentObjKey) throws ServerException
    {
        for (String key : photoObjKeys)
        {
            try
            {
                int photoObjKey = Integer.parseInt(key);
                Photo photo = docIF.getPhoto(company, photoObjKey);
                PhotoBaseBean p = photo.getPhotoBaseBean();
                p.setParentObjKey(parentObjKey);
                docIF.updatePhoto(company.getCompanyKey(), user.getUserKey(), p);
            }
            catch (Exception e)
            {
                throw new ServerException(e);
            }
        }
    }

    /**
     * Batch move the selected photos and folders to a folder
     * @param cont
     * @throws ServerException
     * @throws SkipTemplateException
     */
    private void doMovePhotosToFolder(WebContext cont) throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        List<String> photoObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ","); // photo array
        if (!pp.canManage() && !pp.getUserProjRole().canAdmin())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot batch move doc " + pp.getProjObjKey());

        // Filter the folders
        List<String> folderList = filterFolderKeys(company, photoObjKeys);

        int parentObjKey = fs.getInt("folder_obj_key", pp.getProject().getProjObjKey());

        // Move the folders
        try
        {
            moveFolders(company, user, folderList, parentObjKey);
        }
        catch (ValidationException e)
        {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setResponseDataToJSONType(cont, e);
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }

        // Move the photo
        movePhotos(company, user, photoObjKeys, parentObjKey);
        TMWMUtil.setResponseDataToJSONType(cont, null);
    }

    private Photo computePhoto(Company company, FormSetting fs, int photoType) throws ServerException
    {
        Photo photo = computePhoto(company, fs);
        if (photo.getPhotoType() != photoType)
            throw new InvalidParameterServerException("wrong photo type: " + photo.getPhotoObjKey() + " is not " + photoType);

        return photo;
    }

    /**
 * Web interface for project documents.
 */

    private Photo computePhoto(Company company, FormSetting fs) throws InvalidParameterServerException {
        int dkey = fs.getInt("dkey", -1);
        if (_cat.isDebugEnabled()) {
            _cat.debug("computePhoto's dkey is " + dkey);
        }
        if (dkey < 0) {
            throw new InvalidParameterServerException("missing dkey ");
        }

        Photo photo = docIF.getPhoto(company, dkey);
        if (_cat.isDebugEnabled()) {
        	_cat.debug("photo is Null? dkey: "+dkey+"&"+(photo == null ? null : photo.getPhotoName()));
        }
        if (photo == null) {

        	throw new InvalidParameterServerException("invalid dkey " + dkey);
        }
        return photo;
    }

    private String getPhotoManagementMenu(WebContext cont) {
        Domain domain = TMWMUtil.getDomain(cont);
        String showMenu = (String)session.getAttribute(cont, domain.getDomainID(), "menuTag");
        if (showMenu == null) {
            return "p_view_photo";
        }
        return showMenu;
    }

    private void displayPhoto(WebContext cont, String subPage) throws ServerException {
    	FormSetting fs = new FormSetting<>(cont.getRequest());
        String showMenu = getDocManagementMenu(cont);
        if (fs.containsKey("docBase") || fs.containsKey("isDocBase")) {
        	showMenu = "doc_base";
        } else if (fs.containsKey("isDrawingList")) {
            showMenu = "p_view_photo";
        }

        TMWMUtil.setDisplay(cont, null, showMenu, subPage);
    }

	private void doReturnJsonResponsePhotoDataForTwoTier(WebContext cont, ProjectPath pp, FormSetting fs,
			ValidationException ve, Photo photo, boolean isAjaxFileUpload) throws ServerException, SkipTemplateException {
		if (pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool("is_popup")) {
			JSONObject extraResponseData = new JSONObject();
			if (photo != null) {
				try {
					extraResponseData.put("photoKey", photo.getPhotoObjKey());
					extraResponseData.put("photoType", photo.getPhotoType());
				} catch (JSONException e) {
					if (_cat.isDebugEnabled()) {
						_cat.debug("Fail to parse json object.", e);
					}
				}
			}
			TMWMUtil.setResponseDataToJSONType(cont, ve, isAjaxFileUpload, extraResponseData);
		}
	}

	private void doReturnJsonResponseDataForDoReloadFile(WebContext cont, ProjectPath pp, FormSetting<?> fs, Doc doc,
			UploadedFile uFile) throws ServerException, SkipTemplateException {
		if (fs.getBool("is_reload") && TMWMUtil.getProcessCommand(cont).equals("pd_do_reload_file")) {
			// wait (at most about 10 seconds) until the stored file has the expected size
			long uFileLength = uFile == null ? 0l: uFile.getFile().length();
			if (uFileLength > 0) {
				File file = new File(companyIF.getProjectDocDir(TMWMUtil.getCompany(cont), doc.getRootObjKey()) + File.separator + doc.getDocObjKey());
				int counter = 0;
				long fileLength;
				do {
					if (counter > 10) {
						break;
					}
					try {
						Thread.sleep(1000);
						counter++;
					} catch (Exception e) {
						;
					}
					fileLength = file.length();
				}while (fileLength != doc.getSize() || fileLength != uFileLength);
			}
		}
		doReturnJsonResponseDataForTwoTier(cont, pp, fs, null, doc, true);
	}

    protected void doDeletePhoto(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ValidationException ve = new ValidationException();
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        Project project = pp.getProject();
        if (!pp.canManage() && !pp.getUserProjRole().canAdmin())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot delete photos of project " + pp.getProjObjKey());
        List<String> photoObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        List<String> folderList = filterFolderKeys(company, photoObjKeys);
        archiveFolders(company, user, folderList);
        for (String photoObjKey : photoObjKeys) {
            Photo photo = docIF.getPhoto(company.getCompanyKey(), Integer.valueOf(photoObjKey));
            if (photo == null || photo.getRootObjKey() != project.getProjObjKey()) {
                ve.addMessage(MessageFormat.format("Photo {0} does not exist.", photoObjKey));
                continue;
            }
            String filePath = companyIF.getProjectPhotoDir(company, project.getProjObjKey()) +
                    "/" + photoObjKey;
            String thumbnailFilePath = companyIF.getProjectPhotoThumbnailDir(company, project.getProjObjKey()) +
                    "/" + photoObjKey;
            FileUtil.getInstance().deleteFile(filePath);
            FileUtil.getInstance().deleteFile(thumbnailFilePath);
            docIF.updatePhotoDeletedFlag(Integer.valueOf(photoObjKey), user, company, rb, fs);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    private ArrayList<String> computePhotoTaskPath(Photo photo){
        ArrayList<String> path = new ArrayList<>();
        int parentObjKey = photo.getParentObjKey();
        int companyKey = photo.getCompanyKey();
        TaskBase lastT = null;
        while (photo.getRootObjKey() != parentObjKey) {
            TaskBase t = taskIF.getTaskBase(companyKey, parentObjKey);
            if (t == null || t == lastT) {
                break;
            }
            path.add(t.getSda9());
            parentObjKey = t.getParentObjKey();
            lastT = t;
        }
        return path;
    }

    private ArrayList<String> computePhotoFolderPath(Photo photo, User user) {
        ArrayList<String> path = new ArrayList<>();
        int parentObjKey = photo.getParentObjKey();
        int companyKey = photo.getCompanyKey();
        Folder lastF = null;
        try {
            while (photo.getRootObjKey() != parentObjKey) {
                Folder f = folderIF.getFolder(companyKey, user.getUserKey(), parentObjKey);
                if (f == null || f == lastF) {
                    break;
                }
                path.add(f.getFolderName());
                parentObjKey = f.getParentObjKey();
                lastF = f;
            }
        } catch (ValidationException e) {
            if (e.hasMessage()) {
                for (ValidationMessage m : e.getMessages()) {
                    _cat.error(m.toString());
                }
            }
            _cat.error("Fail to get folder: ", e);
        } catch (ServerException se) {
            _cat.error("Fail to get folder: ", se);
        }
        return path;
    }

    private ArrayList<String> computePhotoPath(Photo photo, User user) {
        int parentObjType = objIF.getObjType(photo.getCompanyKey(), photo.getParentObjKey());
        ArrayList<String> path = new ArrayList<>();
        if (parentObjType == 3) {
            _cat.info("Task tree");
            path = computePhotoTaskPath(photo);
        } else if (parentObjType == 4) {
            _cat.info("Folder tree");
            path = computePhotoFolderPath(photo, user);
        }
        Collections.reverse(path);
        return path;
    }

    private ArrayList<Photo> getPhotosForFolders(Company company, User user, Folder folder) {
        ArrayList<Photo> photos = new ArrayList<>();
        LinkedList<Integer> q = new LinkedList<>();
        q.add(folder.getFolderObjKey());
        while (!q.isEmpty()) {
            int size = q.size();
            while(size > 0) {
                int key = q.pollFirst();
                List<Photo> ps = docIF.findPhotosByParentKey(company.getCompanyKey(), key, "");
                photos.addAll(ps);

                try {
                    List<Folder> folders = folderIF.getFoldersByParent(company.getCompanyKey(), user.getUserKey(), folder.getProjObjKey(),
                            key, folder.getFolderType(), folder.getFolderTypeKey());
                    for (Folder f : folders) {
                        q.add(f.getFolderObjKey());
                    }
                } catch (Exception e) {
                    // ignore
                }
                size--;
            }
        }
        return photos;
    }

    /*
     * Drops the leading path elements shared by all paths and joins the rest,
     * each element followed by File.separator.
     */
    private ArrayList<String> trimCommonPath(ArrayList<ArrayList<String>> paths) {
        ArrayList<String> newPath = new ArrayList<>();
        if (paths.size() == 0) {
            return newPath;
        }
        int index = 0;
        while (true) {
            boolean same = true;
            String pname = null;
            for (ArrayList<String> path : paths) {
                if (index >= path.size()) {
                    same = false;
                    break;
                }

                if (pname == null) {
                    pname = path.get(index);
                    continue;
                }
                if (!path.get(index).equals(pname)) {
                    same = false;
                    break;
                }
            }
            if (!same) {
                break;
            }
            index += 1;
        }
        for (ArrayList<String> path : paths) {
            StringBuilder p = new StringBuilder();
            for (int i = index; i < path.size(); i++) {
                p.append(path.get(i)).append(File.separator);
            }
            newPath.add(p.toString());
        }

        return newPath;
    }

    protected void doBatchDownloadPhoto(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        boolean isDocBase = isDocBase(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        ValidationException ve = new ValidationException();
        if (isDocBase) {
            fs.put("docBase", "Y");
        }
        List<String> photoObjKeys = CtuUtil.makeTokens(fs.getValue("docList"), ",");
        List<String> folderList = filterFolderKeys(company, photoObjKeys);
        List<Photo> photos = new ArrayList<>();
        for (String folderObjKey : folderList) {
            try {
                Folder folder = folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), Integer.parseInt(folderObjKey));
                List<Photo> ps = getPhotosForFolders(company, user, folder);
                photos.addAll(ps);
            } catch (Exception e) {
                _cat.error("Fail to get photos under folder: ", e);
            }
        }
        for (String photoObjKey : photoObjKeys) {
            try {
                Photo photo = docIF.getPhoto(company, Integer.parseInt(photoObjKey));
                if (photo == null) {
                    ve.addMessage(rb.getString("wm.label.invalid_doc_key"));
                } else {
                    photos.add(photo);
                }
            } catch (Exception e) {
                _cat.error("Fail to get photo: ", e);
            }
        }
        List<Photo> photosList = new ArrayList<>();

        for (Photo photo : photos) {
            if (photo.isPhotoDeleted()) {
                ve.addMessage(rb.getString("wm.label.can_not_download_deleted_photos") + ": " + photo.getPhotoName());
            } else {
            	photosList.add(photo);
            }
        }

        if (photosList.size() == 0) {
            ve.addMessage(rb.getString("wm.label.empty_docs_list.can_not_download"));
        }


        ArrayList<ArrayList<String>> paths = new ArrayList<>();
        for (Photo photo : photosList) {
            _cat.info("computing path for photo: " + photo.getPhotoName());
            paths.add(computePhotoPath(photo, user));
        }
        ArrayList<String> trimmed = trimCommonPath(paths);
        Map<String, String> photoObjPathMap = new HashMap<>();
        for (int i = 0; i < photosList.size(); i++) {
            Photo photo = photosList.get(i);
            _cat.info("photo: " + photo.getPhotoName() + ", path: " + trimmed.get(i));
            photoObjPathMap.put(String.valueOf(photo.getPhotoObjKey()), trimmed.get(i));
        }

        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }

        getRedirectMenuTag(cont);

        boolean isCheckCanDownload = fs.getBool("is_check");

        if (pp.getProject().getProjBase().isNonSPTwoTier() && isCheckCanDownload) {
            TMWMUtil.setResponseDataToJSONType(cont, null);
            return;
        }

        ZipArchiveOutputStream out = null;
        try {

            HttpServletResponse response = cont.getResponse();
            response.addHeader("Content-Disposition",
                    "attachment; filename=" + CtuUtil.getEncodingFileName(cont, user.getUserID() + "-" + System.currentTimeMillis() + ".zip"));
            response.setContentType("application/zip");
            out = new ZipArchiveOutputStream(response.getOutputStream());
            // zip file encoding supports Chinese names
            out.setEncoding("UTF-8");
            String photoPath = companyIF.getProjectPhotoDir(company, pp.getProject().getProjObjKey());
            String eachFileName = null;
            String path = null;// end with file.separator
            String name = null;
            Map<String, Map<String, Integer>> fileMapByPath = new HashMap<String, Map<String, Integer>>();
            for (Photo photo : photosList) {
                eachFileName = photoPath + File.separator + photo.getPhotoObjKey();
                path = photoObjPathMap.get("" + photo.getPhotoObjKey());
                name = photo.getFileName();
                BufferedInputStream fis = null;
                try {
                    name = FileUtil.getNotDuplicateFileName(fileMapByPath, path, name);
                    fis = new BufferedInputStream(new FileInputStream(eachFileName));
                    out.putArchiveEntry(new ZipArchiveEntry(path + name));
                    IOUtils.copy(fis, out);

                    out.closeArchiveEntry();
                } catch (Exception e) {
                    if (_cat.isDebugEnabled()) {
                        _cat.debug("Batch Download File failed: " + eachFileName, e);
                    }
                } finally {
                	IOUtils.closeQuietly(fis);
                }
            }
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            _cat.debug("Batch Download File failed!", e);
            throw new ServerException(e);
        } finally {
            if (out != null) {
                try {
                    out.finish();
                } catch (Exception e) {
                    // ignore
                }
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // do not display Template, to skip send it to client
        throw new SkipTemplateException();
    }

    protected void viewPhotoLog(WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        int photoObjKey = fs.getInt("photoObjKey", -1);

        TaskBase tb = taskIF.getTaskBase(company.getCompanyKey(), photoObjKey);

        Photo p = docIF.getPhoto(company.getCompanyKey(), photoObjKey);
        List<ModLog> modLogs = objIF.getModLogs(photoObjKey);
        List<TriggerLog> triggerLog = triggerIF.loadTriggerLogs(photoObjKey);
        cont.put("TaskBase", tb);
        cont.put("Photo", p);
        cont.put("ModLogs", modLogs);
        cont.put("TriggerLogs", triggerLog);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_photo_log");
    }

    protected void uploadPhotoCategory(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to update tm_photo " + pp.getProjObjKey());
        }

        int udaSet = fs.getInt("udaSet", 0);

        cont.get("msg");
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("SelectedUdaSet", udaSet);
        _cat.debug((String)cont.get("msg"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_upload_photo_category", "p_upload_photo_category");
    }

    protected void importPhotoFromXls(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProject().getProjBase();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        String startNumber = fs.getValue("startNumber").trim();
        int udaSet = fs.getInt("udaSet", -1);
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to update tm_photo " + projObjKey);
        }
        UploadedFile uFile = null;
        try {
            ValidationException ve = new ValidationException();

            try {
            	Integer.valueOf(startNumber);
            }catch(NumberFormatException e) {
            	ve.addMessage("msg.validation.not_legal_org_excel_file");
            	throw ve;
            }
            int newObjKey = genKey.genKey("obj_key");
            try {
                uFile = fs.getUploadedFile(companyIF.getProjectDocDir(company, projObjKey), newObjKey + "");
            } catch (FileSizeLimitException e) {
                e.printStackTrace();
            }
            if (uFile == null) {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            } else {
                String xlsName = uFile.getOriginalFileName();
                if (!xlsName.endsWith(".xls")
                		&& !xlsName.endsWith(".xlsx")) {
                    ve.addMessage("msg.validation.not_legal_org_excel_file");
                    throw ve;
                }
            }
            docIF.importPhotoCategoryFromExcel(company, user, projObjKey, uFile.getFile(), fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("msg", ve.getMessage());
            cont.put("Printable", fs.containsKey("prt"));
            cont.put("SelectedUdaSet", udaSet);
            TMWMUtil.setDisplay(cont, null, "p_upload_photo_category", "p_upload_photo_category");
            return;
        } finally {
            try {

                if (uFile != null) {
                    Files.deleteIfExists(uFile.getFile().toPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("editOK", "Y");
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_photo", "p_upload_photo_category");
    }
}
