/*
 * Declares an importer with a read step that may also raise ValidationException and a save step
 * that raises only ServerException. It also has getters for the project, tasks, task dependencies
 * and task constraints it holds.
 */
package com.fenmetia.tm.server.project;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;

import java.util.List;

public interface ImportMppIF {

	void read() throws ServerException, ValidationException;
	
	void save() throws ServerException;

	ProjectBase getProject();

	List<TaskBase> getTasks();

	List<TaskDependency> getTaskDependencies();

	List<TaskConstraint> getTaskConstraints();

}
