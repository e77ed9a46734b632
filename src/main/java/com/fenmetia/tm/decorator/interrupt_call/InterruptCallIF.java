/*
 * One step in a chain: it takes the shared LeaveMangeIssueModel and the response so far, and
 * returns the response.
 */
package com.fenmetia.tm.decorator.interrupt_call;

import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;

import org.json.JSONObject;

public interface InterruptCallIF {
	 JSONObject doInterruptCall(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject response) throws Exception;
}
