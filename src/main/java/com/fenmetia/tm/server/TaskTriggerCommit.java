/*
 * After the surrounding Spring transaction commits, passes the captured TaskBase to
 * owner.triggerIF.passTriggers with no second task. This happens only if both the captured
 * Application and the captured ProjectBase report triggers enabled.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.springframework.transaction.support.TransactionSynchronization;

class TaskTriggerCommit implements TransactionSynchronization
{

	final Application tempApp;
	final ProjectBase tempProj;
	final TaskBase tempTaskBase;
	final int tempCompanyKey;
	final Project tempProject;
	final User tempUser;
	final TaskIFImpl owner;


	TaskTriggerCommit(TaskIFImpl owner, Application tempApp, ProjectBase tempProj,
			TaskBase tempTaskBase, int tempCompanyKey, Project tempProject, User tempUser)
	{
		this.owner = owner;
		this.tempApp = tempApp;
		this.tempProj = tempProj;
		this.tempTaskBase = tempTaskBase;
		this.tempCompanyKey = tempCompanyKey;
		this.tempProject = tempProject;
		this.tempUser = tempUser;
	}


	@Override
	public void afterCommit()
	{
		try
		{
			// Both flags are read from objects captured at construction, but only when afterCommit
			// runs. They therefore reflect those objects' state after the commit, not at the
			// moment this instance was built.
			if (this.tempApp.isTriggerEnabled() && this.tempProj.isTriggerEnabled())
			{
				TaskIFImpl.logger.debug("search for applicable triggers");
				owner.triggerIF.passTriggers(this.tempTaskBase, null, this.tempCompanyKey, this.tempProject,
						this.tempUser);
			}
		}
		catch (Exception ex)
		{
			// Any exception is logged and swallowed, so it never leaves afterCommit.
			TaskIFImpl._cat.error("fail to passTrigger", ex);
		}
	}

}
