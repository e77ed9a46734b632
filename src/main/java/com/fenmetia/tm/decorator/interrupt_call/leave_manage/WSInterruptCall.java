/*
 * Terminal step: returns the response unchanged and never calls a successor, so it can close a
 * chain.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.tm.decorator.interrupt_call.InterruptCallDecorator;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component("wsInterruptCall")
public class WSInterruptCall extends InterruptCallDecorator {
	@Override
	public JSONObject doInterruptCall(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject response) throws Exception {
		return response;
	}
}
