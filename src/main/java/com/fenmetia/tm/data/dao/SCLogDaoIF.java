/*
 * SCLogDao implements this contract for loading and inserting sc_log rows and their attachments.
 * SCLogMQDao and SCLogOQDao inherit that implementation and replace only createSCLog.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.SCLog;
import com.fenmetia.tm.data.SCLogAttachment;

import java.util.List;

public interface SCLogDaoIF
{
	List<SCLog> loadSCLogsByScheduleDraft(int projObjKey, int draftKey);
	List<SCLog> loadSCLogsByProjectObjKey(int projObjKey);
	List<SCLog> loadSCLogsByProcessInstance(int projObjKey, int processInstanceKey);
	SCLogAttachment loadSCLogAttachment(int attachObjKey);

	void createSCLog(int companyKey, int projObjKey, int draftKey,
			int processInstanceKey, int scLogKey, int createdBy, String scLogType,
			String logShortData, String logLongData);

	void createSCLogAttachment(int companyKey, int rootObjKey, int attachObjKey,
			int parentObjKey, int file_size, String summary,
			String appLongData, String appShortData);
}
