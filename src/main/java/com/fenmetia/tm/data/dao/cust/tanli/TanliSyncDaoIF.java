/*
 * Declares the single operation for setting a numbered user-defined column on an issue.
 */
package com.fenmetia.tm.data.dao.cust.tanli;

import com.fenmetia.tm.data.Issue;

public interface TanliSyncDaoIF {

	void updateIssueUda(Issue issue, int refNo, String value);

}
