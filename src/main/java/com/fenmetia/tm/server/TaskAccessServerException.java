/*
 * A ServerException subtype built with or without a message, which callers can catch separately.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;

public class TaskAccessServerException extends ServerException {

  /**
   * 構造子
   */
  public TaskAccessServerException() {
    super();
  }

  public TaskAccessServerException(String string) {
    super(string);
  }
}
