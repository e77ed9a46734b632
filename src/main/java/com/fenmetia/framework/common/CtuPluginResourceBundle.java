/*
 * Wraps a message map in a PluginResourceBundle and looks up text from it.
 */
package com.fenmetia.framework.common;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CtuPluginResourceBundle {
	private PluginResourceBundle _bundle;

    public CtuPluginResourceBundle(Map<String,String> messages) {
        _bundle = new PluginResourceBundle(messages);
    }

    /**
     * A null key gives null; a missing or empty message falls back to the key itself.
     */
    public String getString(String key) {
    	String rtnValue = "";
    	if(_bundle == null || key==null){
    		return null;
    	}
        try {
        	rtnValue = _bundle.getString(key);
        	if(rtnValue.length()==0){
        		rtnValue = key;
        	}
        }
        catch (MissingResourceException ex) {
        	rtnValue = key;
        }
        return rtnValue;
    }
    
    public ResourceBundle getResourceBundle() {
    	return _bundle;
    }

}
