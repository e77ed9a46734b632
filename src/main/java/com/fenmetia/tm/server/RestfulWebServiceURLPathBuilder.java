/*
 * Builds the relative path of a REST resource as name/company/parent/object/?query from values set
 * through chained setters. create joins only the parts that were set, and the values stay set
 * between calls, so reusing an instance carries them into the next path.
 */
package com.fenmetia.tm.server;

public class RestfulWebServiceURLPathBuilder {

	private String resourceName;

	private Integer companyKey;

	private Integer parentObjKey;

	private Integer ObjKey;

	private String queryString;

	public RestfulWebServiceURLPathBuilder resourceName(String value) {
		this.resourceName = value;
		return this;
	}
	
	public RestfulWebServiceURLPathBuilder companyKey(int value) {
		this.companyKey = value;
		return this;
	}
	
	public RestfulWebServiceURLPathBuilder parentObjKey(int value) {
		this.parentObjKey = value;
		return this;
	}
	
	public RestfulWebServiceURLPathBuilder ObjKey(int value) {
		this.ObjKey = value;
		return this;
	}
	
	public RestfulWebServiceURLPathBuilder queryString(String value) {
		this.queryString = value;
		return this;
	}
	
	public static RestfulWebServiceURLPathBuilder getInstance() {
		return new RestfulWebServiceURLPathBuilder();
	}
	
	public String create() {
		StringBuilder sb = new StringBuilder();
		sb.append(resourceName);
		// A slash follows the name unless only a query is set. For example, name "tasks", company
		// 5, object 9 and query "a=1" give "tasks/5/9/?a=1"; a query alone gives "tasks?a=1";
		// nothing set gives "tasks/".
		if(queryString==null || queryString.isEmpty()
				|| companyKey != null || parentObjKey != null || ObjKey != null) {
			sb.append("/");
		}
		if (companyKey != null) {
			sb.append(companyKey).append("/");
		}
		if (parentObjKey != null) {
			sb.append(parentObjKey).append("/");
		}
		if (ObjKey != null) {
			sb.append(ObjKey).append("/");
		}
		if(queryString!=null && !queryString.isEmpty()) {
			sb.append("?").append(queryString);
		}
		return sb.toString();
	}
}
