/*
 * Chains decorator beans, looked up by name, in the order they were added, and runs the chain from
 * its first bean.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallDecorator;

import java.util.LinkedList;

import org.json.JSONObject;

public class InterruptCallQueue extends InterruptCallDecorator {
	private final LinkedList<InterruptCallDecorator> interrupts = new LinkedList<>();

	/**
	 * Links the new bean as the successor of the current last one, so adding order is running
	 * order. The last bean added keeps whatever successor it already had, which suits a terminal
	 * step such as WSInterruptCall.
	 */
	public void addInterruptCall(String name) {
		InterruptCallDecorator call = (InterruptCallDecorator) AppUtil.getApplicationContext().getBean(name);
		if (!interrupts.isEmpty()) {
			interrupts.getLast().setNextInterruptCall(call);
		}
		interrupts.add(call);
	}

	@Override
	public JSONObject doInterruptCall(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject response) throws Exception {
		if (!interrupts.isEmpty()) {
			return interrupts.getFirst().doInterruptCall(leaveMangeIssueModel, response);
		}
		// With nothing added, this returns a new empty object and drops the passed response.
		return new JSONObject();
	}
}
