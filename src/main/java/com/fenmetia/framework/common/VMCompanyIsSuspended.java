/*
 * Validation message for a suspended company, with fixed error code -800.
 */
package com.fenmetia.framework.common;

public class VMCompanyIsSuspended extends ValidationMessage
{
  public VMCompanyIsSuspended(String msg) {super(msg);}
  public int getErrorCode(){return -800;}
}
