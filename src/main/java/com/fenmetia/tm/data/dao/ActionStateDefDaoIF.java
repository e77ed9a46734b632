package com.fenmetia.tm.data.dao;

/** The processes that an issue type's actions may run (table action_process). */
public interface ActionStateDefDaoIF {

	/** Removes the issue type's process unless an action of one of its issues runs it; returns the rows removed. */
	int deleteActionStateDef(int issueTypeKey, int processKey);

	/** Sets the default flag of the issue type's process; returns the rows changed. */
	int updateActionStateDef(int issueTypeKey, int processKey, String defaultFlag);
}
