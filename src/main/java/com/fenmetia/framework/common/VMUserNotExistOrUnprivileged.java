/*
 * Validation message for an unknown or unprivileged user, with error code -100.
 */
package com.fenmetia.framework.common;

public class VMUserNotExistOrUnprivileged extends ValidationMessage
{
  public VMUserNotExistOrUnprivileged(String msg) {super(msg);}
  public int getErrorCode(){return -100;}
}
