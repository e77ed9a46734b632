/*
 * A Spring service implementing ExternalWorkflowIF with no real behaviour. Lifecycle and action
 * methods do nothing, every list query returns a new empty LinkedList, and the single-process
 * lookup returns null. Callers therefore see no work items, processes or categories, and no
 * ServerException is ever thrown despite the declarations.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.ExternalWorkflowProcess;
import com.fenmetia.tm.data.ToDo;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DummyExternalWorkflowIF implements ExternalWorkflowIF {
	private Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	protected Application _app = null;

	/**
	 * An empty start, so the service needs no setup and stop has nothing to release.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public List<ToDo> getWorkList(int companyKey, String userID)
			throws ServerException {
		// A fresh list on each call, so a caller that adds to it does not change later results.
		// userID and companyKey are ignored.
		List todos = new LinkedList();
		return todos;
	}

	@Override
	public List<ExternalWorkflowProcess> getExternalWorkflowProcessList() {
		List processes = new LinkedList();
		return processes;
	}

	@Override
	public List<String> getExternalWorkflowProcessCategoryNames()
			throws ServerException {
		List categories = new LinkedList();

		return categories;
	}

	/**
	 * Returns empty whatever categoryName is given, matching the empty category list above.
	 */
	@Override
	public List<ExternalWorkflowProcess> getExternalWorkflowProcessList(String categoryName) 
			throws ServerException {
		List processes = new LinkedList();

		return processes;
	}

	/**
	 * Returns null for every name, so callers must check for null before using the process.
	 */
	@Override
	public ExternalWorkflowProcess getExternalWorkflowProcess(String processName) {
		ExternalWorkflowProcess process = null;

		return process;
	}

	/**
	 * Ignores all its arguments: no process starts and nothing is recorded.
	 */
	@Override
	public void startProcess(String processID, String userID, int projObjKey,
			String projName, int objKey, int udaSet, int state1_key,
			int state2_key, String[] udaValues, String note) {
	}

	/**
	 * checkIn, syncOBS and registerProcess below are all empty.
	 */
	@Override
	public void checkIn() {
	}

	@Override
	public void syncOBS() {
	}

	@Override
	public void registerProcess() {
	}
}
