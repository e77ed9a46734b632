package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TriggerIF;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Listens, from the start, to the TaskUpdateEvents that BatchUpdateTask posts once a batch update is
 * committed, and passes the project's triggers for each updated task: the work the batch update's
 * after-commit step did (BatchUpdateTask$1, passTriggers). The event
 * holds only the task as updated, so it is also given as the task before: rules on an update and on
 * the task's values apply, rules on a change between before and after see none.
 */
@Component
public class TaskUpdateTriggers implements ServerEvents.Listener {

	@Autowired
	private Application app;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private TriggerIF triggerIF;

	@PostConstruct
	private void register() {
		ServerEvents.addListener(this);
	}

	@Override
	public void onEvent(int projObjKey, Object event) throws Exception {
		if (!(event instanceof TaskUpdateEvent) || !app.isTriggerEnabled()) {
			return;
		}
		TaskBase task = ((TaskUpdateEvent) event).getTask();
		Company company = companyIF.findCompany(task.getCompanyKey());
		Project project = projectIF.getProject(company, projObjKey);
		if (project != null && project.getProjBase().isTriggerEnabled()) {
			triggerIF.passTriggers(List.of(task), List.of(task), company.getCompanyKey(), project, null);
		}
	}
}
