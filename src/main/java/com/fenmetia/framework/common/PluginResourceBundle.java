/*
 * Presents a string map as a ListResourceBundle for plugin messages. The constructor copies each
 * entry into a key/value row in the map's iteration order, and getContents returns those rows for
 * the bundle's lookups.
 */
package com.fenmetia.framework.common;

import java.util.ListResourceBundle;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginResourceBundle extends ListResourceBundle
{
    private static final Logger _cat = LoggerFactory.getLogger(PluginResourceBundle.class);
    private Object[][] contents;
    
    public PluginResourceBundle(Map<String, String> messages)
    {
        // The array is sized from the map, so an empty map gives a bundle with no entries.
        contents = new String[messages.size()][2];
        int i = 0;
        for (String key : messages.keySet())
        {
            String value = messages.get(key);
            contents[i][0] = key;
            contents[i][1] = value;
            _cat.debug("add plugin message: " + key + " = " + value);
            ++i;
        }
    }
    
    protected Object[][] getContents()
    {
        return contents;
    }
}
