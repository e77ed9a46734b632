/*
 * Input that looks values up by key and can mark a label with a given string.
 */
package com.fenmetia.framework.servlet;

public interface UserInput {
   void markLabel(String prepString);
   String getValue(String key);
}
