/*
 * Runs the worksheet issue process through WorkSheetIssueIF for the model's company, user,
 * worksheet and issue data, then hands the model and response to nextInterruptCall. A
 * ValidationException sets isOK and interruptCallIsOK to N and adds a converted
 * ValidationException entry. Any other exception sets the same two flags and is logged. In both
 * failure cases the next step is not called, and the response is returned as it stands.
 */
package com.fenmetia.tm.decorator.interrupt_call.leave_manage;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.decorator.interrupt_call.InterruptCallDecorator;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("executeIssueProcess")
public class ExecuteIssueProcess extends InterruptCallDecorator {
	private static final Logger _cat = LoggerFactory.getLogger(ExecuteIssueProcess.class);

	@Override
	public JSONObject doInterruptCall(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject response) {
		try {
			// look up beans from the application context
			MarsIF marsIF = AppUtil.getApplicationContext().getBean(MarsIF.class);
			TaskFlowIF taskFlowIF = AppUtil.getApplicationContext().getBean(TaskFlowIF.class);
			WorkSheetIssueIF workSheetIssueIF = AppUtil.getApplicationContext().getBean(WorkSheetIssueIF.class);

			Company company = leaveMangeIssueModel.getCompany();
			User user = leaveMangeIssueModel.getUser();

			WorkSheet worksheet = leaveMangeIssueModel.getWorksheet();
			List<JSONObject> issueData = leaveMangeIssueModel.getIssueData();
			// This must finish before the hand-off, because an exception here skips every later
			// step in the chain.
			this.executeProcess(leaveMangeIssueModel);

			// nextInterruptCall must be set. A null one ends in the generic catch below, which
			// sets the error flags.
			return nextInterruptCall.doInterruptCall(leaveMangeIssueModel, response);
		} catch(ValidationException ve){
			// The inner try means a failure while building the error entry is only printed. The
			// response is still returned with whatever was put before the failure.
			try{
				response.put("isOK", "N");
				response.put("interruptCallIsOK", "N");
				response.put("ValidationException",
						TMWMUtil.setResponseDataToJSONType(leaveMangeIssueModel.getUser(), ve));
			} catch(Exception se){
				se.printStackTrace();
			}
			return response;
		} catch(Exception e){
			response.put("isOK", "N");
			response.put("interruptCallIsOK", "N");
			_cat.error("fail to archive issues", e);
			return response;
		}
	}

	/**
	 * execute issue process
	 *
	 * @param leaveMangeIssueModel
	 *            obj
	 * @throws ServerException
	 * @throws ValidationException
	 */
	private void executeProcess(LeaveMangeIssueModel leaveMangeIssueModel) throws ServerException, ValidationException {
		WorkSheetIssueIF workSheetIssueIF = AppUtil.getApplicationContext().getBean(WorkSheetIssueIF.class);
		workSheetIssueIF.executeMarsIssueProcessForWorkSheet(leaveMangeIssueModel.getCompany(),
				leaveMangeIssueModel.getUser(), leaveMangeIssueModel.getWorksheet(), leaveMangeIssueModel.getIssueData());
	}
}
