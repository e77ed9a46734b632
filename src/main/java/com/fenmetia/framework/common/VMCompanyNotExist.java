/*
 * Validation message for a missing company, with fixed error code -600.
 */
package com.fenmetia.framework.common;

public class VMCompanyNotExist extends ValidationMessage
{
  public VMCompanyNotExist(String msg) {super(msg);}
  public int getErrorCode(){return -600;}
}
