/*
 * Checked exception whose message is always "no cookies".
 */
package com.fenmetia.framework.servlet;

public class NoCookieException extends Exception{
   public NoCookieException(){
      super("no cookies");
   }
}
