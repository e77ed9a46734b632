/*
 * Properties subclass that loads a classpath resource into itself and reads typed values from it.
 * getInt and getLong fall back to a default when a key is missing or its value does not parse, and
 * the comma readers split one value into a list of strings or integers.
 */
package com.fenmetia.framework.common;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationBase extends Properties {
  private static Logger _cat = LoggerFactory.getLogger(ApplicationBase.class);

  protected void loadProperty(String fileName) throws Exception {
    InputStream in = null;

    try {
      in = getClass().getClassLoader().getResourceAsStream(fileName);
      // The finally block closes the stream whether or not loading threw.
      load(in);
    } catch (Exception ex) {
      _cat.error("Error loading " + fileName, ex);
      throw ex;
    } finally {
      IOUtils.closeQuietly(in);
    }

    if (in == null) {
      _cat.error("Cannot find resource file " + fileName);
      throw new Exception("Cannot find resource file " + fileName);
    } else {
      _cat.info("loaded successfully " + fileName);
    }
  }
  
  public int getInt(String name, int defaultValue) {
    try {
      if (!containsKey(name)) {
        return defaultValue;
      }
      
      // The value is trimmed first, so " 42 " gives 42; a value such as "4x" is logged and the
      // default is returned.
      return Integer.parseInt(getProperty(name).trim());
    } catch (Exception e) {
      _cat.warn("the property value of " + name + " is not a valid integer");
    }
    return defaultValue;
  }

  public long getLong(String name, long defaultValue) {
    try {
      if (!containsKey(name)) {
        return defaultValue;
      }

      return Long.parseLong(getProperty(name).trim());
    } catch (Exception e) {
      _cat.warn("the property value of " + name + " is not a valid long integer");
    }
    return defaultValue;
  }
  
  /**
   * Assume that there is property value separated by comma in the property name
   */
  public List<String> getStrSeperatedByComma(String name) {
	  return CtuUtil.makeTokens(getProperty(name), ",");
  }
  
  /**
   * Assume that there is property value separated by comma in the property name
   */
  public List<Integer> getIntSeperatedByComma(String name) {
	  List<String> strList = getStrSeperatedByComma(name);
	  List<Integer> intList = new ArrayList<Integer>();
	  for (String str : strList) {
		  try {
			  // Entries that are not integers are dropped: with a comma split, "1, x, 3" gives [1,
			  // 3].
			  intList.add(Integer.parseInt(str.trim()));
		  } catch (NumberFormatException nfe) {
			  // False casting. Have to ignore.
		  }
	  }
	  return intList;
  }
}
