/*
 * After the surrounding Spring transaction commits, passes both the new and the final TaskBase
 * captured at construction to owner.triggerIF.passTriggers. This happens only when triggers are
 * enabled for the application and for the project's base.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.springframework.transaction.support.TransactionSynchronization;

class TaskChangeTriggerCommit implements TransactionSynchronization
{
	final com.fenmetia.tm.data.Project project;
	final TaskBase newTaskBase;
	final TaskBase finalTask;
	final Company company;
	final User user;
	final TaskIFImpl owner;


	TaskChangeTriggerCommit(TaskIFImpl owner, com.fenmetia.tm.data.Project project,
			TaskBase newTaskBase, TaskBase finalTask, Company company, User user)
	{
		this.owner = owner;
		this.project = project;
		this.newTaskBase = newTaskBase;
		this.finalTask = finalTask;
		this.company = company;
		this.user = user;
	}


	@Override
	public void afterCommit()
	{
		try
		{
			// The application flag is read from owner at commit time, not captured. A null project
			// or project base throws here and ends up in the catch below, which logs it.
			if (owner._app.isTriggerEnabled() && this.project.getProjBase().isTriggerEnabled())
			{
				owner.triggerIF.passTriggers(this.newTaskBase, this.finalTask,
						this.company.getCompanyKey(), this.project, this.user);
			}
		}
		catch (Exception ex)
		{
			TaskIFImpl._cat.error("fail to passTrigger", ex);
		}
	}

}
