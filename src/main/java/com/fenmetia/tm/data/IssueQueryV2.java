/*
 * Extends IssueQuery with a last-modified range, always passing -1 as latest.
 */
package com.fenmetia.tm.data;

public class IssueQueryV2 extends IssueQuery {
	public long lastModifiedFrom;
	public long lastModifiedTo;

	public IssueQueryV2(int issueTypeKey, int rootObjKey, int parentObjKey) {
		super(issueTypeKey, rootObjKey, parentObjKey, -1);
	}
}
