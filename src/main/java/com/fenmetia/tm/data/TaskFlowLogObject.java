package com.fenmetia.tm.data;

import java.sql.Timestamp;

public class TaskFlowLogObject
{
  private String sourceType;
  private String type;
  /**
   * These keys are boxed, so they read null until set, and unboxing an unset one throws
   * NullPointerException.
   */
  private Integer rootObjKey;
  private Integer sourceObjKey;
  private String summary;
  private String source;
  private String userName;
  private String userId;
  private Integer processInstanceKey;
  private Timestamp executedAt;
  private String stateAfterExecuteAction;
  /**
   * These flags are only ever compared with the exact string "Y" below, so "y", "N", null or any
   * other value counts as false.
   */
  private String nextStateIsFinishedStateFlag;
  private String nextStateIsRejectedStateFlag;
  private String action;
  private String directionFlag;
  /**
   * These are primitive, so they read 0 until set, unlike the Integer keys above.
   */
  private int currentStateElectors;
  private String currentStateIsMultiDecisionFlag;
  private int currentStateInstanceKey;
  private String currentState;
  private String todoOwner;

  public String getSourceType()
  {
    return this.sourceType;
  }

  public void setSourceType(String sourceType) {
    this.sourceType = sourceType; }

  public String getType() {
    return this.type; }

  public void setType(String type) {
    this.type = type;
  }

  public Integer getRootObjKey() {
    return this.rootObjKey; }

  public void setRootObjKey(Integer rootObjKey) {
    this.rootObjKey = rootObjKey;
  }

  public Integer getSourceObjKey() {
    return this.sourceObjKey; }

  public void setSourceObjKey(Integer sourceObjKey) {
    this.sourceObjKey = sourceObjKey;
  }

  public String getSummary() {
    return this.summary; }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getSource() {
    return this.source; }

  public void setSource(String source) {
    this.source = source;
  }

  public String getUserName() {
    return this.userName; }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserId() {
    return this.userId; }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public Integer getProcessInstanceKey() {
    return this.processInstanceKey; }

  public void setProcessInstanceKey(Integer processInstanceKey) {
    this.processInstanceKey = processInstanceKey;
  }

  public Timestamp getExecutedAt() {
    return this.executedAt; }

  public void setExecutedAt(Timestamp executedAt) {
    this.executedAt = executedAt;
  }

  public String getStateAfterExecuteAction() {
    return this.stateAfterExecuteAction; }

  public void setStateAfterExecuteAction(String stateAfterExecuteAction) {
    this.stateAfterExecuteAction = stateAfterExecuteAction;
  }

  public String getNextStateIsFinishedStateFlag() {
    return this.nextStateIsFinishedStateFlag; }

  public void setNextStateIsFinishedStateFlag(String nextStateIsFinishedStateFlag) {
    this.nextStateIsFinishedStateFlag = nextStateIsFinishedStateFlag;
  }

  public String getNextStateIsRejectedStateFlag() {
    return this.nextStateIsRejectedStateFlag; }

  public void setNextStateIsRejectedStateFlag(String nextStateIsRejectedStateFlag) {
    this.nextStateIsRejectedStateFlag = nextStateIsRejectedStateFlag;
  }

  public String getAction() {
    return this.action; }

  public void setAction(String action) {
    this.action = action;
  }

  public String getDirectionFlag() {
    return this.directionFlag; }

  public void setDirectionFlag(String directionFlag) {
    this.directionFlag = directionFlag;
  }

  public int getCurrentStateElectors() {
    return this.currentStateElectors; }

  public void setCurrentStateElectors(int currentStateElectors) {
    this.currentStateElectors = currentStateElectors;
  }

  public String getCurrentStateIsMultiDecisionFlag() {
    return this.currentStateIsMultiDecisionFlag; }

  public void setCurrentStateIsMultiDecisionFlag(String currentStateIsMultiDecisionFlag) {
    this.currentStateIsMultiDecisionFlag = currentStateIsMultiDecisionFlag;
  }

  public int getCurrentStateInstanceKey() {
    return this.currentStateInstanceKey; }

  public void setCurrentStateInstanceKey(int currentStateInstanceKey) {
    this.currentStateInstanceKey = currentStateInstanceKey;
  }

  public String getCurrentState() {
    return this.currentState; }

  /**
   * Null becomes an empty string, so getCurrentState returns null only before this setter has ever
   * been called.
   */
  public void setCurrentState(String currentState) {
    this.currentState = (currentState == null ? "" : currentState);
  }

  public String getTodoOwner() {
    return this.todoOwner; }

  /**
   * This keeps the same null-to-empty rule as setCurrentState, while the other string setters
   * store null as given.
   */
  public void setTodoOwner(String todoOwner) {
    this.todoOwner = (todoOwner == null ? "" : todoOwner);
  }

  /**
   * This is true when either next-state flag is exactly "Y". The "Y".equals form is null-safe, so
   * unset flags just give false.
   */
  public boolean isNextStateFinishedOrRejected()
  {
    return ("Y".equals(this.nextStateIsFinishedStateFlag)) || ("Y".equals(this.nextStateIsRejectedStateFlag));
  }
  public boolean isCurrentStateMultiDecision() {
    return "Y".equals(this.currentStateIsMultiDecisionFlag);
  }
  /**
   * This is plain concatenation: name "admin" and id "42" give "admin(42)", and an unset part
   * appears as the text null, as in "null(42)".
   */
  public String getUserNameConcatId() {
    return this.userName + "(" + this.userId + ")";
  }
}
