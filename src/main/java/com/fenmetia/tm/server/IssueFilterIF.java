/*
 * Declares paged issue queries for a project or a worksheet, taking a start offset, page size,
 * ordering-by-number flag and descending flag, plus loading and saving a user's filter text keyed
 * by type and id.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;
import java.util.Map;

public interface IssueFilterIF {

    List<Issue> queryProjectIssues(Company company, User user, int projObjKey, int start, int pageSize, boolean isOrderByNumber, boolean isDesc) throws ServerException;

    List<Issue> queryWorkSheetIssues(Company company, User user, WorkSheet workSheet, int start, int pageSize, boolean isOrderByNumber, boolean isDesc) throws ServerException;

    Map<String, Object> getIssueFilter(User user, int type, int id);

    boolean saveIssueFilter(User user, int type, int id, String filter);
}
