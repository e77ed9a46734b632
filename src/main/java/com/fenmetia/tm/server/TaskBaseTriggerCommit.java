package com.fenmetia.tm.server;

import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.support.TransactionSynchronization;

/**
 * After commit, reloads the task by key and passes it to trigger evaluation, but only when both
 * trigger switches and applyTrigger are set.
 */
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
			try
			{
				if (owner._app.isTriggerEnabled() && this.projBase.isTriggerEnabled() && this.applyTrigger)
				{
					// The task is looked up with the company object's key, while triggers receive
					// the separately passed companyKey.
					int targetCompanyKey = this.company.getCompanyKey();
					// the getTaskBase call is routed through the transaction retry advice
					JoinPoint joinPoint = Factory.makeJP(getTaskBaseJoinPoint, this, owner,
							Conversions.intObject(targetCompanyKey), Conversions.intObject(this.taskObjKey));
					TransRetryAspect aspect = TransRetryAspect.aspectOf();
					// Slot order must match what GetTaskBaseClosure3.run reads: commit, target,
					// company key, task key, join point.
					Object[] state = new Object[5];
					state[0] = this;
					state[1] = owner;
					state[2] = Conversions.intObject(targetCompanyKey);
					state[3] = Conversions.intObject(this.taskObjKey);
					state[4] = joinPoint;
					// The aspect runs the closure, and its result is the reloaded task.
					TaskBase taskBase = (TaskBase) aspect.annoteAboveMethod(
							new GetTaskBaseClosure3(state).linkClosureAndJoinPoint(4112));
					TaskIFImpl.logger.debug("search for applicable triggers");
					owner.triggerIF.passTriggers(taskBase, null, this.companyKey, this.project, this.user);
				}
			}
			catch (Exception ex)
			{
				TaskIFImpl._cat.error("fail to passTrigger", ex);
			}
		}
		catch (Throwable ex)
		{
			// Only Error subclasses reach here, since the inner catch takes every Exception; they
			// are rethrown unchanged.
			throw rethrow(ex);
		}
	}


	/**
	 * Body of the advised call; the closure passes in the values from its state array.
	 */
	static final TaskBase getTaskBase_aroundBody0(TaskBaseTriggerCommit commit, TaskIFImpl target, int companyKey,
			int taskObjKey, JoinPoint joinPoint)
	{
		return target.getTaskBase(companyKey, taskObjKey);
	}

	private static JoinPoint.StaticPart getTaskBaseJoinPoint;

	static
	{
		initJoinPoints();
	}

	/**
	 * Describes the getTaskBase(int, int) call site for the aspect; runs once, from the static
	 * initializer.
	 */
	private static void initJoinPoints()
	{
		Factory factory = new Factory("TaskIFImpl.java", TaskBaseTriggerCommit.class);
		getTaskBaseJoinPoint = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int",
						"companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"), 2697);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast lets any throwable pass; callers write throw rethrow(ex) so the
		// compiler treats the path as ending.
		throw (T) thrown;
	}
}
