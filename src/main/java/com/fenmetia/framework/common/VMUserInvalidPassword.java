/*
 * Validation message for a wrong user password, with fixed error code -200.
 */
package com.fenmetia.framework.common;

public class VMUserInvalidPassword extends ValidationMessage
{
  public VMUserInvalidPassword(String msg) {super(msg);}
  public int getErrorCode(){return -200;}
}
