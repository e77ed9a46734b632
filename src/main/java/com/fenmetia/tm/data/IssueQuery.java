/*
 * Bundles issue search parameters: type, root and parent object keys and a latest value, fixed at
 * construction, plus a child organization key set and a classified-exclusion flag assigned
 * afterwards.
 */
package com.fenmetia.tm.data;

import java.util.Set;

public class IssueQuery {
	final public int issueTypeKey;
	final public int rootObjKey;
	final public int parentObjKey;   
	final public int latest;
	
	public Set<Integer> allChildOrgKeyList;
	public boolean excludeClassified;

	public IssueQuery(final int issueTypeKey, final int rootObjKey, final int parentObjKey,
					  final int latest) {
		this.issueTypeKey = issueTypeKey;
		this.rootObjKey = rootObjKey;
		this.parentObjKey = parentObjKey;
		this.latest = latest;
	}

}
