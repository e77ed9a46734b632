/*
 * Declares how a merged PDF attachment is built for an issue given its object key, and how callers
 * check whether the feature is enabled, whether a build is running, which attachment is newest,
 * and whether a file name belongs to it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

public interface IssueMergedPdfIF extends IFServer {
    /**
     * Records what started a merged PDF update; each constant carries a message key for its log
     * text.
     */
    enum TriggerSource {
        MANUAL("log.merged_pdf_source_manual"),
        PROCESS_SUBMIT("log.merged_pdf_source_submit"),
        PROCESS_ACTION("log.merged_pdf_source_action");

        private final String messageKey;

        TriggerSource(String messageKey) {
            this.messageKey = messageKey;
        }

        public String getMessageKey() {
            return messageKey;
        }
    }

    boolean isMergedPdfEnabled(Issue issue);

    Attachment createOrUpdateMergedPdf(Company company, User user, int riskIssueObjKey) throws Exception;

    void scheduleMergedPdfUpdateAfterCommit(Company company, User user, int riskIssueObjKey, TriggerSource source);

    boolean isMergedPdfInProgress(int riskIssueObjKey);

    Attachment findLatestMergedPdf(int riskIssueObjKey);

    boolean isMergedPdfFileName(String fileName, int riskIssueObjKey);
}
