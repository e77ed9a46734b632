/*
 * Adds or updates a form through WorkSheetIssueIF, chosen by issueObjKey on the first issueData
 * entry: 0 adds, any other value updates, and a missing key does neither. The returned response
 * replaces the passed one before the next step runs. Any exception is logged, sets isOK to N with
 * the message, and stops the chain; this includes an empty or null issueData list.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallDecorator;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("updateForm")
public class UpdateForm extends InterruptCallDecorator {
	private static final Logger _cat = LoggerFactory.getLogger(UpdateForm.class);

	/**
	 * Same behaviour as the inherited setter.
	 */
	public void setNextInterruptCall(InterruptCallIF nextInterruptCall) {
		this.nextInterruptCall = nextInterruptCall;
	}

	@Override
	public JSONObject doInterruptCall(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject response) {
		try {
			WorkSheetIssueIF workSheetIssueIF = AppUtil.getApplicationContext().getBean(WorkSheetIssueIF.class);
			if (leaveMangeIssueModel.getIssueData().get(0).has("issueObjKey")){
				// getInt throws when the value cannot be read as an int, and the catch below turns
				// that into the error response.
				if (leaveMangeIssueModel.getIssueData().get(0).getInt("issueObjKey") == 0 ){
					// 新增表單
					response = workSheetIssueIF.addMarsIssueForWS(leaveMangeIssueModel, response);
				} else {
					// 更新表單
					response = workSheetIssueIF.updateMarsIssueForWS(leaveMangeIssueModel, response);
				}
			}
			return nextInterruptCall.doInterruptCall(leaveMangeIssueModel, response);
		} catch (Exception e) {
			_cat.error("fail to add issue",e);
			response.put("isOK", "N");
			response.put("exception",e.getMessage());
			
			//不給放到下一層
			return response;
		}
	}


}
