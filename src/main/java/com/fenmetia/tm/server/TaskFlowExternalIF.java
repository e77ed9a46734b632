/*
 * Declares the operations for external processes: creating one from a FormSetting, keeping a
 * security token per company key and process definition key, and acting on process instances by
 * web service call, log entry, state update or reset.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.User;

import java.util.Map;

public interface TaskFlowExternalIF {

	/**
	 * Declares ServerException and ValidationException as checked failures; the other methods
	 * declare none, so their implementations cannot throw checked exceptions.
	 */
	public int createExternalProcessV9(Company company, FormSetting process, CtuResourceBundle resource_bundle)
			throws ServerException, ValidationException;

	public String getOriginalSecurityToken(int company_key, int process_definition_key);

	public void updateSecurityToken(int company_key, int process_definition_key,
			String security_token);

	public boolean isProcessExternal(int process_key, int processDefinitionKey);

	public Map<Integer, ProcessBase> getExternalProcesses(int processInstanceKey);

	public void callWebServiceAsync(ProcessInstance instance, User user,
			int reason, String url);

	public void addLog(int processInstanceKey, int processDefinitionKey,
			int stateDefinitionKey, String status, String message);

	/**
	 * Reports its outcome as a boolean rather than through an exception.
	 */
	public boolean updateStateInstance(int companyKey, int processInstanceKey,
			int nextStateKey, String nextStateName, String msg, String url, String securityToken);

	public void resetProcessInstance(Company company, User actionUser, int processInstanceKey, String url);
}
