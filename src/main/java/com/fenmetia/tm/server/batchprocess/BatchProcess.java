/*
 * Three-phase batch contract. postProcess takes a task list and declares no checked exceptions, so
 * implementations report failures with unchecked exceptions.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.TaskBase;

import java.util.List;

public interface BatchProcess {
	public void preProcess() throws ServerException, ValidationException ;
	
	public void postProcess(List<TaskBase> tasks) ;
	
	public void doProcess() throws ServerException;

}
