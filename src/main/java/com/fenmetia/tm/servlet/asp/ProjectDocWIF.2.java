package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Binds request names to handler methods of this class. Each ProcessRequest only forwards the
 * WebContext, except pdf_review_annotation, whose checks run inline.
 */
@Controller
public class ProjectDocWIF {
	/**
	 * The qualifier picks the dispatch manager bean named "ASP". The handlers below are reachable
	 * only through that manager.
	 */
	@Autowired @Qualifier("ASP")
	private RequestDispatchManager rm;
	
	@Autowired
	private DocIF docIF = null;

	@Autowired
	private MarsIF marsIF = null;
	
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
}
