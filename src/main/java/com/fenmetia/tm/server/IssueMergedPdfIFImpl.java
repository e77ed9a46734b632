/*
 * Builds one merged PDF per issue from three sources in order: the issue's own rendered form, its
 * related issues, then its uploaded PDF attachments. PDFBox joins the parts, the result is stored
 * as a new attachment, and earlier merged attachments are deleted. Work starts through
 * scheduleMergedPdfUpdateAfterCommit, which waits for the surrounding transaction to commit and
 * collapses repeat triggers, or through createOrUpdateMergedPdf, which runs at once. A two-thread
 * pool runs background jobs. Per-issue lock objects serialize runs, a token map skips queued jobs
 * that a newer trigger has replaced, and a counter map tells polling UI that work is pending.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 工單整合 PDF 實作。
 *
 * 產生策略：
 *   自身工單 -> 其它關聯工單 -> 使用者上傳 PDF 附件
 *
 * 產出檔以附件方式存於工單下，檔名 "{類別名}_{工單編號}_{日期}.pdf"，每次產出後刪除舊的整合 PDF。
 */
@Service
public class IssueMergedPdfIFImpl implements IssueMergedPdfIF {

	private static final Logger LOGGER = LoggerFactory.getLogger(IssueMergedPdfIFImpl.class);

	/** afterCommit 合併排程的 resource key（每個交易一份 Map）。 */
	private static final Object TX_RESOURCE_KEY = IssueMergedPdfIFImpl.class;

	/** 每個工單一把鎖：同工單的產製作業互斥，避免併發寫入同一組附件資料。 */
	private final ConcurrentHashMap<Integer, Object> issueLocks = new ConcurrentHashMap<>();

	/** 最新觸發訊號（pending job）：同工單連續觸發只執行最後一發，舊觸發立即跳過。 */
	private final ConcurrentHashMap<Integer, Object> pendingJobs = new ConcurrentHashMap<>();

	/** 各工單「背景組稿中」並發計數（submit 即 +1、作業結束 -1），供 UI 輪詢。 */
	private final ConcurrentHashMap<Integer, AtomicInteger> inProgressCounts = new ConcurrentHashMap<>();

	/** 背景固定 2 個 worker：組稿同時最多 2 張，其餘觸發自然排隊。 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(2);

	@Autowired
	private MarsIF marsIF;
	@Autowired
	private WorkSheetIssueIF workSheetIssueIF;
	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private AsposeLibraryIF asposeLibraryIF;
	@Autowired
	private MarsDaoIF marsDaoIF;
	@Autowired
	private GenKey genKey;

	/** 生命週期：啟動。本 bean 無需啟動動作。 */
	@Override
	public void start() {
	}

	/** 生命週期：關閉；背景 worker 不再接受新工作，已提交的工作仍會執行完畢。 */
	@Override
	public void stop() {
		executorService.shutdown();
	}

	// ------------------------------------------------------------------
	// 功能開關
	// ------------------------------------------------------------------

	@Override
	public boolean isMergedPdfEnabled(Issue issue) {
		// A null issue counts as disabled, so the background job simply skips it.
		if (issue == null) {
			return false;
		}
		// 只處理 processing mode 為 'P' 的工單
		if (!"P".equals(issue.getIssueTypeProcessingMode())) {
			return false;
		}
		// Any failure loading the type disables the feature instead of throwing, because callers
		// treat false as "skip".
		try {
			IssueType issueType = marsIF.getIssueType(issue.getIssueTypeKey());
			if (issueType == null) {
				return false;
			}
			// 限定類別碼 epm-115（大小寫不敏感）
			String codingNo = issueType.getIssueTypeCodingNo();
			if (codingNo == null || !"epm-115".equalsIgnoreCase(codingNo.trim())) {
				return false;
			}
			// 需有設定關連類別
			return issueType.getRelatedIssueTypeList() != null
					&& !issueType.getRelatedIssueTypeList().isEmpty();
		} catch (Exception e) {
			LOGGER.warn("isMergedPdfEnabled: fail to load issue type {}", issue.getIssueTypeKey(), e);
			return false;
		}
	}

	// ------------------------------------------------------------------
	// 排程（統一由此進入）
	// ------------------------------------------------------------------

	@Override
	public void scheduleMergedPdfUpdateAfterCommit(Company company, User user, int issueObjKey, TriggerSource source) {
		// Invalid arguments are ignored silently and nothing is scheduled.
		if (issueObjKey <= 0 || company == null || user == null) {
			return;
		}
		// Outside an active Spring transaction synchronization there is no commit to wait for, so
		// the job is queued immediately.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			// 無進行中的交易：直接進背景
			submitBackgroundJob(company, user, issueObjKey, source);
			return;
		}
		// The map is bound to the current transaction under TX_RESOURCE_KEY and exists only after
		// the first call inside that transaction.
		@SuppressWarnings("unchecked")
		Map<Integer, TriggerSource> scheduled = (Map<Integer, TriggerSource>) TransactionSynchronizationManager
				.getResource(TX_RESOURCE_KEY);
		// Only the first call in a transaction creates and binds the map and registers the
		// synchronization; later calls only add entries.
		if (scheduled == null) {
			// 同一交易內同一工單只排一次背景工作，觸發來源以最後一次為準
			scheduled = new LinkedHashMap<Integer, TriggerSource>();
			final Map<Integer, TriggerSource> newScheduled = scheduled;
			TransactionSynchronizationManager.bindResource(TX_RESOURCE_KEY, newScheduled);
			// The synchronization captures company and user from this first call, and every issue
			// in the map is submitted with those values, including issues added by later calls.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				// afterCommit fires only when the transaction commits, so a rollback submits
				// nothing.
				@Override
				public void afterCommit() {
					// commit 後送背景工作；失敗僅記 log，不影響已 commit 的主流程
					for (Map.Entry<Integer, TriggerSource> entry : newScheduled.entrySet()) {
						// Iteration follows LinkedHashMap insertion order; re-putting an issue
						// keeps its first position but updates its trigger source.
						submitBackgroundJob(company, user, entry.getKey(), entry.getValue());
					}
				}

				@Override
				public void afterCompletion(int status) {
					// afterCompletion runs after both commit and rollback, so the binding is
					// always released and the next transaction on this thread starts a new map.
					TransactionSynchronizationManager.unbindResourceIfPossible(TX_RESOURCE_KEY);
				}
			});
		}
		// A later put overwrites the earlier source. Example: triggers X then Y for issue 5 in one
		// transaction give a single job with source Y.
		scheduled.put(issueObjKey, source);
	}

	/** 送出背景組稿：登記最新 token → 遞增進行中計數 → 提交 worker。作業內再以 token 比對去彈跳。 */
	private void submitBackgroundJob(final Company company, final User user, final int issueObjKey, final TriggerSource source) {
		// The token is compared by identity only, so a plain new Object is unique per submission.
		final Object token = new Object();
		// The token is stored before the job is queued, so a newer submit can replace it before an
		// older queued job gets the lock.
		pendingJobs.put(issueObjKey, token);
		// The count goes up before the job is queued, so polling sees "in progress" from that
		// moment; the finally block below undoes it.
		markInProgressStart(issueObjKey);
		executorService.submit(() -> {
			try {
				synchronized (lockOf(issueObjKey)) {
					// 彈跳檢查放在取得鎖「之後」：只執行搶到鎖時仍是最新觸發的那一發；
					// remove(key, token) 為原子操作，執行成功後也清掉登記避免殘留
					if (!pendingJobs.remove(issueObjKey, token)) {
						LOGGER.info("merged PDF: background job of issue {} is superseded by a newer trigger", issueObjKey);
						return;
					}
					// The issue is reloaded and eligibility checked again, because it may have
					// changed between the trigger and the time the job runs.
					Issue bgIssue = loadIssue(issueObjKey);
					if (bgIssue != null && isMergedPdfEnabled(bgIssue)) {
						createOrUpdateMergedPdfWithRecord(company, user, issueObjKey, source);
					}
				}
			} catch (Throwable t) {
				LOGGER.error("fail to create/update merged PDF for issue {}", issueObjKey, t);
			} finally {
				// 任何結局（彈跳跳過/完成/失敗）都遞減一次，計數與 submit 次數永遠配對
				markInProgressEnd(issueObjKey);
			}
		});
	}

	// ------------------------------------------------------------------
	// 組稿進度旗標（背景組稿全程 +1/-1，UI 輪詢依此顯示 loading）
	// ------------------------------------------------------------------

	/** submit 當下即 +1：排隊中與組稿中都算「進行中」，對使用者是同一件事。 */
	private void markInProgressStart(int issueObjKey) {
		// computeIfAbsent creates the counter atomically, so concurrent first submits for one
		// issue share a single AtomicInteger.
		inProgressCounts.computeIfAbsent(issueObjKey, (k) -> new AtomicInteger()).incrementAndGet();
	}

	/** 作業結束 -1，歸零時移除項目，map 保持乾淨。 */
	private void markInProgressEnd(int issueObjKey) {
		// Returning null from computeIfPresent removes the entry atomically. Example: a count of 2
		// drops to 1 and stays; a count of 1 drops to 0 and is removed. An absent key is left
		// untouched.
		inProgressCounts.computeIfPresent(issueObjKey, (k, v) -> (v.decrementAndGet() <= 0) ? null : v);
	}

	/** 供 UI 輪詢：該工單是否仍有背景組稿（含排隊中）進行。 */
	@Override
	public boolean isMergedPdfInProgress(int issueObjKey) {
		AtomicInteger c = inProgressCounts.get(issueObjKey);
		return c != null && c.get() > 0;
	}

	@Override
	public Attachment findLatestMergedPdf(int issueObjKey) {
		// A null createdAt counts as 0, ties go to the larger attachment key, and an empty list
		// gives null.
		List<Attachment> mergedList = findMergedPdfAttachments(issueObjKey);
		// 依建立時間（再依 attachmentObjKey）取最新一份
		return mergedList.stream()
				.max(Comparator
						.comparingLong((Attachment a) -> a.getCreatedAt() == null ? 0L : a.getCreatedAt().getTime())
						.thenComparingInt(Attachment::getAttachmentObjKey))
				.orElse(null);
	}

	// ------------------------------------------------------------------
	// 產製 / 更新（同步組稿本體）
	// ------------------------------------------------------------------

	@Override
	public Attachment createOrUpdateMergedPdf(Company company, User user, int issueObjKey) throws Exception {
		// 手動產生同樣計入進行中計數，UI 連帶看到 loading
		markInProgressStart(issueObjKey);
		try {
			// Uses the same lock as background jobs, so a manual run waits for any running job on
			// that issue. It does not touch pendingJobs, so a background job already queued still
			// runs afterwards.
			synchronized (lockOf(issueObjKey)) {
				// Unlike the background path, failures reach the caller after
				// createOrUpdateMergedPdfWithRecord has recorded them.
				return createOrUpdateMergedPdfWithRecord(company, user, issueObjKey, TriggerSource.MANUAL);
			}
		} finally {
			markInProgressEnd(issueObjKey);
		}
	}

	private Object lockOf(int issueObjKey) {
		return issueLocks.computeIfAbsent(issueObjKey, (k) -> new Object());
	}

	/**
	 * 組稿本體 + 狀態記錄：實際產製 → 寫一則動態紀錄（失敗時含原因並寫入錯誤欄位，成功時清除舊錯誤）
	 * → 失敗時記錄後再拋出。
	 */
	private Attachment createOrUpdateMergedPdfWithRecord(Company company, User user, int issueObjKey, TriggerSource source) throws Exception {
		CtuResourceBundle rb = user.getResourceBundle();
		// Checked before generating, because afterwards the new merged attachment always exists;
		// the result picks the "created" or "updated" log message.
		boolean isUpdate = !findMergedPdfAttachments(issueObjKey).isEmpty();
		try {
			Attachment result = doCreateOrUpdateMergedPdf(company, user, issueObjKey);
			// 成功：清除本功能先前寫入的錯誤紀錄
			clearMergedPdfError(issueObjKey);
			writeModLog(company, user, issueObjKey,
					String.format("* %s (%s)",
							rb.getString(isUpdate ? "log.merged_pdf_updated" : "log.merged_pdf_created"),
							rb.getString(source.getMessageKey())));
			return result;
		} catch (Exception e) {
			// 失敗：以「[整合PDF]」前綴寫入工單錯誤訊息；再次操作後覆寫
			String reason = describeFailure(rb, e);
			// Each failure overwrites the issue's error message. clearMergedPdfError later
			// recognizes it by this exact prefix.
			marsDaoIF.updateIssueError(issueObjKey, "[整合PDF] " + reason);
			writeModLog(company, user, issueObjKey,
					String.format("* %s (%s): %s",
							rb.getString("log.merged_pdf_failed"), rb.getString(source.getMessageKey()), reason));
			// The original exception is rethrown unchanged after recording, so callers see the
			// same type and message.
			throw e;
		}
	}

	/**
	 * 實際產製 / 替換一份整合 PDF。
	 * 失敗時拋出 {@link Exception}，由呼叫者決定是否收斂。
	 */
	private Attachment doCreateOrUpdateMergedPdf(Company company, User user, int issueObjKey) throws Exception {
		Issue issue = loadIssue(issueObjKey);
		if (issue == null) {
			throw new IllegalArgumentException("issue " + issueObjKey + " not found");
		}
		CtuResourceBundle rb = user.getResourceBundle();
		long startAt = System.currentTimeMillis();

		// The order of parts in this list is the page order of the merged PDF.
		List<PdfPart> parts = new ArrayList<PdfPart>();
		// 1) 自身工單 PDF
		parts.add(new PdfPart(FormSetting.formatBiaId(issue.getIssueObjKey()), renderIssuePdf(company, user, issue, rb)));
		// 2) 其它關聯工單 PDF，依關連類別順序
		for (Issue related : loadSortedRelatedIssues(company, issue, rb)) {
			parts.add(new PdfPart(FormSetting.formatBiaId(related.getIssueObjKey()), renderIssuePdf(company, user, related, rb)));
		}
		// 3) 使用者上傳之 PDF 附件（不含整合產出檔本身）
		Path companyAttachmentDir = Paths.get(companyIF.getCompanyAttachmentDir(company));
		for (Attachment pdfAttachment : loadSortedPdfAttachments(issueObjKey)) {
			// Attachment files are stored in the company attachment directory under their
			// attachment key as the file name.
			Path srcPath = companyAttachmentDir.resolve(String.valueOf(pdfAttachment.getAttachmentObjKey()));
			try {
				parts.add(new PdfPart(pdfAttachment.getFileName(), Files.readAllBytes(srcPath)));
			} catch (Exception e) {
				// An unreadable attachment fails the whole merge, and the error names that file.
				throw new MergedPdfException(
						rb.getStringWithArgs("msg.error.merged_pdf_read_attachment", pdfAttachment.getFileName()), e);
			}
		}

		// Merging happens before anything is written, so a failure here leaves the existing merged
		// PDF and its record untouched.
		byte[] merged = mergePdfParts(parts, rb);

		// 4) 寫入附件目錄並建立附件紀錄
		String mergedFileName = buildMergedPdfFileName(company, issue);
		// The new key also serves as the file name on disk, matching how attachments are read in
		// step 3.
		int newAttachmentObjKey = genKey.genKey("attachment_obj_key");
		Path tmpMergedPath = companyAttachmentDir.resolve(String.valueOf(newAttachmentObjKey));
		Files.write(tmpMergedPath, merged);
		// File name and attachment name are both set to mergedFileName, whose shape
		// isMergedPdfAttachment recognizes. That is how later runs exclude this file from the
		// inputs and delete it when it is replaced.
		attachmentIF.createAttachment(company.getCompanyKey(), newAttachmentObjKey, issueObjKey,
				10, user.getUserKey(), mergedFileName, mergedFileName,
				merged.length, "PDF", "application/pdf", "", 2);

		// 5) 刪除同工單舊的整合 PDF（DB 紀錄與實體檔一起清）
		for (Attachment old : findMergedPdfAttachments(issueObjKey)) {
			if (old.getAttachmentObjKey() == newAttachmentObjKey) {
				continue;
			}
			try {
				attachmentIF.deleteAttachment(old.getAttachmentObjKey());
				Files.deleteIfExists(companyAttachmentDir.resolve(String.valueOf(old.getAttachmentObjKey())));
			} catch (Exception e) {
				// 舊檔清理失敗不影響新檔產出，僅記錄
				LOGGER.error("merged PDF: fail to delete old merged attachment {}", old.getAttachmentObjKey(), e);
			}
		}

		LOGGER.info("merged PDF created for issue {} ({} bytes, {} parts, {} ms)",
				issueObjKey, merged.length, parts.size(), System.currentTimeMillis() - startAt);

		// Returns the record as reloaded from the attachment service, not a locally built object.
		return attachmentIF.getAttachment(newAttachmentObjKey);
	}

	// ------------------------------------------------------------------
	// 錯誤紀錄（寫入既有 error_code / error_message 欄位）
	// ------------------------------------------------------------------

	/** 組稿失敗，訊息為已翻譯的使用者可讀原因。 */
	private static class MergedPdfException extends Exception {
		MergedPdfException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** 例外 → 失敗原因：優先取例外訊息，無訊息時用通用的翻譯訊息。 */
	private String describeFailure(CtuResourceBundle rb, Exception e) {
		// Messages of MergedPdfException are already translated, so they are returned as they are.
		if (e instanceof MergedPdfException) {
			return e.getMessage();
		}
		String msg = e.getMessage();
		// Example: an exception with a null or empty message gives the generic translated message;
		// any other message is used verbatim.
		return (msg == null || msg.isEmpty()) ? rb.getString("msg.error.merged_pdf_create_failed") : msg;
	}

	/** 組稿成功 → 清除既有的整合 PDF 狀態紀錄（僅限本功能前綴，不動其它錯誤語意）。 */
	private void clearMergedPdfError(int issueObjKey) {
		try {
			Issue current = marsIF.getIssue(issueObjKey);
			// Only clears when the error code is 1 and the message carries this feature's prefix,
			// so errors written by other features stay.
			if (current != null && current.getErrorCode() == 1 && current.getErrorMessage() != null
					&& current.getErrorMessage().startsWith("[整合PDF] ")) {
				marsDaoIF.resetIssueErrorCode(issueObjKey);
			}
		} catch (Exception e) {
			LOGGER.warn("merged PDF: fail to clear error fields of issue {}", issueObjKey, e);
		}
	}

	/** 附加至表單動態紀錄；記錄本身失敗不影響主流程。 */
	private void writeModLog(Company company, User user, int issueObjKey, String modSummary) {
		try {
			// A failure to write the log is only logged, so it can neither hide nor replace the
			// merge result.
			marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, modSummary);
		} catch (Exception e) {
			LOGGER.warn("merged PDF: fail to write mod log of issue {}", issueObjKey, e);
		}
	}

	// ------------------------------------------------------------------
	// 工單載入
	// ------------------------------------------------------------------

	private Issue loadIssue(int issueObjKey) {
		// 根物件類型為 21 時改以工作單方式重新載入；其餘直接回傳基本工單資料
		Issue basic = marsIF.getIssue(issueObjKey);
		if (basic == null) {
			return null;
		}
		try {
			// Example: a root object of type 21 makes the issue reload through workSheetIssueIF;
			// any other type, or a failed type lookup, returns the basic issue.
			int rootObjType = objIF.getObjType(basic.getCompanyKey(), basic.getRootObjKey());
			if (rootObjType != 21) {
				return basic;
			}
			return workSheetIssueIF.getWorkSheetIssue(issueObjKey);
		} catch (Exception e) {
			LOGGER.warn("merged PDF: fail to resolve root obj type of issue {}", issueObjKey, e);
			return basic;
		}
	}

	// ------------------------------------------------------------------
	// PDF 分段渲染
	// ------------------------------------------------------------------

	private byte[] renderIssuePdf(Company company, User user, Issue issue, CtuResourceBundle rb) throws MergedPdfException {
		try {
			String htmlContent = marsIF.prepareIssuePreview(company, user, issue, false);
			// 橫印設定：讀工單類別的列印方向設定
			boolean isLandscape = false;
			// If the print-direction lookup fails, isLandscape stays false and the page prints in
			// portrait.
			try {
				IssueType printIssueType = marsIF.getIssueType(issue.getIssueTypeKey());
				isLandscape = (printIssueType != null) && printIssueType.isLandscapePrintSetting();
			} catch (Exception e) {
				// 版型設定讀不到不致命：退回直印
			}
			// 首選 Chrome 列印（以公司暫存目錄為工作目錄）；失敗時退回 Aspose
			try {
				// If Chrome throws, Aspose renders the same HTML. If Aspose also throws, the outer
				// catch reports a failure that names this issue.
				return ChromePdfPrinter.htmlToPdf(htmlContent, isLandscape,
						Paths.get(companyIF.getTmpDir(company)));
			} catch (Exception chromeEx) {
				LOGGER.warn("Chrome PDF rendering unavailable, falling back to Aspose", chromeEx);
				return asposeLibraryIF.htmlToPdf(company, htmlContent, isLandscape);
			}
		} catch (Exception e) {
			throw new MergedPdfException(
					rb.getStringWithArgs("msg.error.merged_pdf_render_issue", FormSetting.formatBiaId(issue.getIssueObjKey())), e);
		}
	}

	/**
	 * label appears only in logs and error messages: it holds the formatted issue id for rendered
	 * issues and the file name for attachments.
	 */
	private static class PdfPart {
		final String label;
		final byte[] data;

		PdfPart(String label, byte[] data) {
			this.label = label;
			this.data = data;
		}
	}

	/**
	 * 逐段載入並串接：任一段為空或載入失敗即整體失敗；回傳合併後 PDF bytes。
	 */
	private byte[] mergePdfParts(List<PdfPart> parts, CtuResourceBundle rb) throws MergedPdfException {
		// Part documents stay open until the merged document is saved and are closed in the
		// finally block, on success and on failure.
		List<PDDocument> partDocuments = new ArrayList<PDDocument>();
		try (PDDocument merged = new PDDocument()) {
			PDFMergerUtility merger = new PDFMergerUtility();
			for (PdfPart part : parts) {
				try {
					// An empty part is thrown inside the inner try, so it is reported as a failure
					// of that part by its label.
					if (part.data == null || part.data.length == 0) {
						throw new IllegalStateException("empty PDF part");
					}
					// Source documents stay open until the merged document has been saved.
					PDDocument partDocument = Loader.loadPDF(part.data);
					partDocuments.add(partDocument);
					merger.appendDocument(merged, partDocument);
				} catch (Exception e) {
					LOGGER.error("merged PDF: fail to append part {}", part.label, e);
					throw new MergedPdfException(
							rb.getStringWithArgs("msg.error.merged_pdf_merge_part", part.label), e);
				}
			}
			// A merge with no pages falls to the generic catch below and gets the general merge
			// message.
			if (merged.getNumberOfPages() == 0) {
				throw new IllegalStateException("merged PDF has no pages");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			merged.save(out);
			return out.toByteArray();
		} catch (MergedPdfException e) {
			throw e;
		} catch (Exception e) {
			throw new MergedPdfException(rb.getString("msg.error.merged_pdf_merge"), e);
		} finally {
			for (PDDocument partDocument : partDocuments) {
				try {
					partDocument.close();
				} catch (Exception e) {
					LOGGER.warn("merged PDF: fail to close part document", e);
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// 關連工單排序（類別順序 → 日期鍵 → 建立時間）
	// ------------------------------------------------------------------

	private List<Issue> loadSortedRelatedIssues(Company company, Issue issue, CtuResourceBundle rb) throws MergedPdfException {
		List<Issue> relatedIssues = new ArrayList<Issue>();
		// seen drops related-issue keys that appear more than once in the relation list, so each
		// issue is rendered once.
		Set<Integer> seen = new HashSet<Integer>();
		for (RelatedIssue ri : marsIF.getRelatedIssue(issue.getIssueObjKey(), false, false)) {
			int relatedIssueId = ri.getIssueObjKey();
			if (!seen.add(relatedIssueId)) {
				continue;
			}
			Issue relatedIssue = loadIssue(relatedIssueId);
			// A related issue that cannot be loaded aborts the whole merge instead of being
			// skipped.
			if (relatedIssue == null) {
				throw new MergedPdfException(rb.getStringWithArgs("msg.error.merged_pdf_render_issue", FormSetting.formatBiaId(relatedIssueId)), null);
			}
			relatedIssues.add(relatedIssue);
		}

		Map<Integer, Integer> issueTypeOrderMap = buildIssueTypeOrderMap(company, issue);

		// Sort order is category position, then the date key string, then creation time. Types
		// missing from the map get Integer.MAX_VALUE and sort last. Date keys are all 14 digits,
		// so comparing them as strings gives chronological order.
		relatedIssues.sort(Comparator
				.comparingInt((Issue i) -> issueTypeOrderMap.getOrDefault(i.getIssueTypeKey(), Integer.MAX_VALUE))
				.thenComparing(i -> getRelatedSortDateKey(company, i))
				.thenComparing(i -> i.getCreatedAt() == null ? 0L : i.getCreatedAt().getTime()));

		return relatedIssues;
	}

	/**
	 * 建立 issue_type_key → 順序索引。
	 * 根物件類型為 1 時依該根物件的專案工單類別設定；否則（或載入失敗時）
	 * 退回工單類別設定的關連類別清單順序。
	 */
	private Map<Integer, Integer> buildIssueTypeOrderMap(Company company, Issue issue) {
		// Each value is the map size at insertion (0, 1, 2, …). putIfAbsent keeps a type at its
		// first position.
		Map<Integer, Integer> issueTypeOrderMap = new LinkedHashMap<Integer, Integer>();
		int companyKey = company.getCompanyKey();
		try {
			int rootObjType = objIF.getObjType(issue.getCompanyKey(), issue.getRootObjKey());
			// Example: group A lists types 11 and 12, group B lists 12 and 13. The map becomes
			// 11→0, 12→1, 13→2, and archived types not yet present follow after.
			if (rootObjType == 1) {
				int rootProjObjKey = issue.getRootObjKey();
				// 先依群組順序加入各群組的類別，再補上含封存的類別
				for (IssueTypeGroup group : marsDaoIF.loadIssueTypesGroupByCompany(companyKey)) {
					List<ProjIssueType> groupItems = marsDaoIF.loadAllProjIssueTypesByGroupKey(
							companyKey, rootProjObjKey, group.getIssueTypeGroupKey(), "");
					for (ProjIssueType pit : groupItems) {
						issueTypeOrderMap.putIfAbsent(pit.getIssueTypeKey(), issueTypeOrderMap.size());
					}
				}
				List<ProjIssueType> archivedItems = marsDaoIF.loadProjIssueTypesContainArchived(companyKey, rootProjObjKey);
				for (ProjIssueType pit : archivedItems) {
					issueTypeOrderMap.putIfAbsent(pit.getIssueTypeKey(), issueTypeOrderMap.size());
				}
				// The project branch returns even if it found no types. The list fallback below
				// runs only when the root type is not 1 or loading threw; entries added before a
				// throw stay in the map.
				return issueTypeOrderMap;
			}
		} catch (Exception e) {
			LOGGER.warn("merged PDF: fail to load proj issue type order for issue {}", issue.getIssueObjKey(), e);
		}
		try {
			IssueType issueType = marsIF.getIssueType(issue.getIssueTypeKey());
			if (issueType != null && issueType.getRelatedIssueTypeList() != null) {
				List<String> relatedIssueTypeList = issueType.getRelatedIssueTypeList();
				// The list index becomes the order, so an unparsable entry is skipped but still
				// uses up its index.
				for (int i = 0; i < relatedIssueTypeList.size(); i++) {
					try {
						int issueTypeKey = Integer.parseInt(relatedIssueTypeList.get(i).trim());
						issueTypeOrderMap.putIfAbsent(issueTypeKey, i);
					} catch (NumberFormatException ex) {
						// ignore invalid item
					}
				}
			}
		} catch (Exception e) {
			LOGGER.warn("merged PDF: fail to load related issue type order for issue {}", issue.getIssueObjKey(), e);
		}
		return issueTypeOrderMap;
	}

	/**
	 * 取指定名稱之日期 UDA 值：清掉非數字後取前 8 碼（yyyyMMdd）；
	 * 找不到、為空或不足 8 碼回 null。
	 */
	private String findDateUdaValue(Company company, Issue issue, String udaName) {
		try {
			List<MarsUdaDef> allUda = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issue.getIssueTypeKey())
					.getMarsUda().getAllUdaOrder(issue.getIssueTypeKey());
			for (MarsUdaDef uda : allUda) {
				// The first definition that has type 3 and this exact name decides the result,
				// even if its value turns out unusable.
				if (uda.getUdaType() == 3 && udaName.equals(uda.getUdaName())) {
					String val = issue.getUdaValue(uda.getRefNo());
					if (val != null) {
						// All non-digit characters are removed. Example: a value with ten digits
						// among other characters gives its first 8 digits; a value with only 6
						// digits gives null.
						val = val.replaceAll("\\D", "");
						if (val.length() >= 8) {
							return val.substring(0, 8);
						}
					}
					return null;
				}
			}
		} catch (Exception e) {
			LOGGER.warn("merged PDF: fail to resolve date uda {} of issue {}", udaName, issue.getIssueObjKey(), e);
		}
		return null;
	}

	/**
	 * 其它關連工單排序用 key：檢查日期 UDA + "000000"；
	 * 無檢查日期時退回 last_modified_at -> created_at。
	 */
	private String getRelatedSortDateKey(Company company, Issue issue) {
		String checkDate = findDateUdaValue(company, issue, "檢查日期");
		if (checkDate != null) {
			// Padding with six zeros makes the key 14 digits, so it compares correctly with the
			// yyyyMMddHHmmss fallbacks.
			return checkDate + "000000";
		}
		if (issue.getLastModifiedAt() != null) {
			return DateFormatUtils.format(issue.getLastModifiedAt(), "yyyyMMddHHmmss");
		}
		if (issue.getCreatedAt() != null) {
			return DateFormatUtils.format(issue.getCreatedAt(), "yyyyMMddHHmmss");
		}
		// All nines sort after every real date key, so undated issues go last within their
		// category.
		return "99999999999999";
	}

	// ------------------------------------------------------------------
	// 檔名：{類別名}_{工單編號}_{日期}.pdf，日期依序取 UDA 申請日期 -> 建立時間 -> "00000000"
	// ------------------------------------------------------------------

	private String buildMergedPdfFileName(Company company, Issue issue) {
		String issueTypeName = "";
		try {
			IssueType issueType = marsIF.getIssueType(issue.getIssueTypeKey());
			if (issueType != null && issueType.getIssueTypeName() != null) {
				issueTypeName = issueType.getIssueTypeName();
			}
		} catch (Exception e) {
			// ignore, keep empty name
		}
		// Characters that Windows forbids in file names become underscores. An empty type name
		// makes the file name begin with "_".
		issueTypeName = issueTypeName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();

		String dateStamp = findDateUdaValue(company, issue, "申請日期");
		// Both the date-field value and the fallbacks are exactly 8 digits, which
		// isMergedPdfFileName requires.
		if (dateStamp == null) {
			dateStamp = (issue.getCreatedAt() != null) ? DateFormatUtils.format(issue.getCreatedAt(), "yyyyMMdd") : "00000000";
		}

		return issueTypeName + "_" + FormSetting.formatBiaId(issue.getIssueObjKey()) + "_" + dateStamp + ".pdf";
	}

	// ------------------------------------------------------------------
	// 附件清單
	// ------------------------------------------------------------------

	private List<Attachment> loadSortedPdfAttachments(int issueObjKey) {
		List<Attachment> pdfAttachmentList = new ArrayList<Attachment>();
		List<Attachment> attachments = attachmentIF.getAttachments(issueObjKey, 10);
		for (Attachment attachment : attachments) {
			// Entries that are not files are skipped before the PDF checks.
			if (!attachment.isFile()) {
				continue;
			}
			if (!isPdf(attachment)) {
				continue;
			}
			// 排除整合產出檔本身，避免下一輪把舊的整合 PDF 再吞進去
			if (isMergedPdfAttachment(attachment, issueObjKey)) {
				continue;
			}
			pdfAttachmentList.add(attachment);
		}
		// Oldest first: a null createdAt counts as 0, and ties go by attachment key.
		pdfAttachmentList.sort(Comparator
				.comparingLong((Attachment a) -> a.getCreatedAt() == null ? 0L : a.getCreatedAt().getTime())
				.thenComparingInt(Attachment::getAttachmentObjKey));
		return pdfAttachmentList;
	}

	private List<Attachment> findMergedPdfAttachments(int issueObjKey) {
		List<Attachment> mergedPdfList = new ArrayList<Attachment>();
		List<Attachment> attachments = attachmentIF.getAttachments(issueObjKey, 10);
		for (Attachment attachment : attachments) {
			if (isMergedPdfAttachment(attachment, issueObjKey)) {
				mergedPdfList.add(attachment);
			}
		}
		return mergedPdfList;
	}

	private boolean isPdf(Attachment attachment) {
		String fileName = (attachment.getFileName() == null) ? "" : attachment.getFileName();
		String fileType = (attachment.getFileType() == null) ? "" : attachment.getFileType();
		String mimeType = (attachment.getMimeType() == null) ? "" : attachment.getMimeType();
		// Any one of the three signals is enough, and each comparison ignores case.
		return "PDF".equalsIgnoreCase(fileType)
				|| "application/pdf".equalsIgnoreCase(mimeType)
				|| fileName.toLowerCase().endsWith(".pdf");
	}

	private boolean isMergedPdfAttachment(Attachment attachment, int issueObjKey) {
		if (!attachment.isFile()) {
			return false;
		}
		// Either the stored file name or the attachment name can mark an attachment as a merged
		// PDF.
		return isMergedPdfFileName(attachment.getFileName(), issueObjKey)
				|| isMergedPdfFileName(attachment.getAttachmentName(), issueObjKey);
	}

	@Override
	public boolean isMergedPdfFileName(String fileName, int issueObjKey) {
		if (fileName == null) {
			return false;
		}
		// This fixed name counts as merged for any issue key.
		if ("整合PDF.pdf".equals(fileName)) {
			return true;
		}
		// String.matches must cover the whole name, and the suffix is case-sensitive, so a name
		// ending in ".PDF", or with anything other than 8 digits after the id, is not treated as
		// merged.
		return fileName.matches(".*_" + FormSetting.formatBiaId(issueObjKey) + "_\\d{8}\\.pdf");
	}
}
