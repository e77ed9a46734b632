/*
 * Runs trigger matching for a task once the surrounding Spring transaction has committed. The
 * constructor captures the task key, company, project and user. afterCommit then loads the task
 * through the owning TaskIFImpl and hands it to owner.triggerIF.passTriggers with no second task.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.springframework.transaction.support.TransactionSynchronization;

class TaskBaseTriggerCommit implements TransactionSynchronization
{
	final ProjectBase projBase;
	final boolean applyTrigger;
	final Company company;
	final int taskObjKey;
	final int companyKey;
	final com.fenmetia.tm.data.Project project;
	final User user;
	final TaskIFImpl owner;


	TaskBaseTriggerCommit(TaskIFImpl owner, ProjectBase projBase, boolean applyTrigger,
			Company company, int taskObjKey, int companyKey, com.fenmetia.tm.data.Project project, User user)
	{
		this.owner = owner;
		this.projBase = projBase;
		this.applyTrigger = applyTrigger;
		this.company = company;
		this.taskObjKey = taskObjKey;
		this.companyKey = companyKey;
		this.project = project;
		this.user = user;
	}


	@Override
	public void afterCommit()
	{
		try
		{
			// Triggers run only when the application, the project base and this instance's
			// applyTrigger flag all allow it. Short-circuiting means the task is not loaded
			// otherwise.
			if (owner._app.isTriggerEnabled() && this.projBase.isTriggerEnabled() && this.applyTrigger)
			{
				// The lookup uses the company object's key, while passTriggers below receives the
				// separately captured companyKey field.
				TaskBase taskBase = owner.getTaskBase(this.company.getCompanyKey(), this.taskObjKey);
				TaskIFImpl.logger.debug("search for applicable triggers");
				owner.triggerIF.passTriggers(taskBase, null, this.companyKey, this.project, this.user);
			}
		}
		catch (Exception ex)
		{
			// Failures are logged and not rethrown, so trigger errors never escape afterCommit.
			TaskIFImpl._cat.error("fail to passTrigger", ex);
		}
	}
}
