/*
 * User input that can copy itself into a FormSetting and take a serial number.
 */
package com.fenmetia.framework.servlet;

public interface FormBean extends UserInput{
   void toFormSetting(FormSetting formSetting);
   void setBeanSerialNumber(int num);

}
