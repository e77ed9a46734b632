// Stand-in for the event of the outside business-logic integration (see BizLogicIntegrator): what
// AsynServiceQueue hands to its host.
package com.fenmetia.tm.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** One object event: object type and action codes of BizLogicIntegrator, the keys, and context values. */
public class BizLogicEvent {
	public static final String CONTEXT_TASK = "task";

	private final int objType;
	private final int action;
	private final int companyKey;
	private final int projObjKey;
	private final int objKey;
	private final int userKey;
	private final int refKey1;
	private final int refKey2;
	private String codeSync = "";
	private String userIp = "";
	private final Map<String, Object> context = new LinkedHashMap<>();

	public BizLogicEvent(int objType, int action, int companyKey, int projObjKey, int objKey, int userKey,
			int refKey1, int refKey2) {
		this.objType = objType;
		this.action = action;
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.objKey = objKey;
		this.userKey = userKey;
		this.refKey1 = refKey1;
		this.refKey2 = refKey2;
	}

	public void setCodeSync(String codeSync) {
		this.codeSync = codeSync;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public void addContextValue(String name, Object value) {
		context.put(name, value);
	}

	/** The event as form fields for the host. */
	public Map<String, String> toFields() {
		Map<String, String> f = new LinkedHashMap<>();
		f.put("objType", "" + objType);
		f.put("action", "" + action);
		f.put("companyKey", "" + companyKey);
		f.put("projObjKey", "" + projObjKey);
		f.put("objKey", "" + objKey);
		f.put("userKey", "" + userKey);
		f.put("refKey1", "" + refKey1);
		f.put("refKey2", "" + refKey2);
		f.put("codeSync", codeSync);
		f.put("userIp", userIp);
		context.forEach((k, v) -> f.put(k, String.valueOf(v)));
		return f;
	}
}
