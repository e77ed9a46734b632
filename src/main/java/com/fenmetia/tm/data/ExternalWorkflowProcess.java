package com.fenmetia.tm.data;

/**
 * A process of the external workflow engine as ExternalWorkflowIF lists it: looked up by its id
 * (the external_workflow_process_id of a task) and listed by category; the name is what a user
 * picks to start it.
 */
public class ExternalWorkflowProcess {
  private final String id;
  private final String name;
  private final String category;

  public ExternalWorkflowProcess(String id, String name, String category) {
    this.id = id;
    this.name = name;
    this.category = category;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public String getCategory() {
    return this.category;
  }
}
