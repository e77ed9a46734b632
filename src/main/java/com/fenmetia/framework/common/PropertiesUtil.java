/*
 * Splits Properties by key prefix, moving the matching entries into another set with the prefix
 * removed.
 */
package com.fenmetia.framework.common;

import java.util.Enumeration;
import java.util.Properties;

public class PropertiesUtil {	
	
	/**
	 * With a null or empty prefix, the same prop object is returned. Otherwise prop loses the
	 * matched keys, and defaultProp backs the result.
	 */
	public static Properties filterProperties(Properties prop,Properties defaultProp, String prefix) {
        if (prefix == null || prefix.length() == 0)
            return prop;
        Properties newProp;
        if (defaultProp == null)
            newProp = new Properties();
        else
            newProp = new Properties(defaultProp);
        moveMatchedProperties(prop, newProp, prefix);
        return newProp;
    }
	
	public static void moveMatchedProperties(Properties fromProp, Properties toProp, String prefix) {
		if(prefix == null)
            return;
		Enumeration keys = fromProp.propertyNames();
		int prefixLen = prefix.length();
		do {
			if(!keys.hasMoreElements())
				break;
			String key = (String)keys.nextElement();
            // Prefix db. turns db.url into url.
            if(key.startsWith(prefix)) {
                toProp.setProperty(key.substring(prefixLen), fromProp.getProperty(key));
                fromProp.remove(key);
            }
		}while(true);
	}

}
