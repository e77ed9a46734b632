/*
 * Declares one method that parses a string into a BigDecimal or throws ParseException.
 */
package com.fenmetia.tm.data;

import java.math.BigDecimal;
import java.text.ParseException;

/**
 * The NumericIssueUDAParser Interface.<br>
 * 
 */
public interface NumericIssueUDAParser<T extends Number & Comparable<T>>
{
	BigDecimal parse(String value) throws ParseException;
}
