/*
 * Validation message for an expired user suspension, with error code -300.
 */
package com.fenmetia.framework.common;

public class VMUserSuspendExpired extends ValidationMessage
{
  public VMUserSuspendExpired(String msg) {super(msg);}
  public int getErrorCode(){return -300;}
}
