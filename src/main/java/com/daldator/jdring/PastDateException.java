/*
 * Declares an empty checked exception; callers must catch or declare it.
 */
package com.daldator.jdring;

/**
 * Silences the missing serialVersionUID warning inherited from Serializable Exception.
 */
@SuppressWarnings("serial")
public class PastDateException extends Exception {

  
}
