/*
 * Looks up localized messages for three locales, Traditional Chinese, Simplified Chinese and
 * English, and lets each company override them. The static block reads the three system message
 * files and expands their ${name} placeholders. It also records which keys hold placeholders and
 * keeps their raw templates, so refreshCustomizedI18nCache can expand those templates again with
 * each company's overrides. All caches are static HashMaps shared by every caller, and the static
 * synchronized methods fill or rebuild them. getCtuResourceBundle hands out instances. getString
 * on an instance tries company text, then system text, then the English defaults, and finally
 * returns the key itself.
 */
package com.fenmetia.framework.common;

import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.CustomizedI18n;
import com.fenmetia.tm.data.dao.CompanyDaoIF;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtuResourceBundle {

    /**
     * Bundles with no company text, keyed "baseName#locale", for example "message#zh_TW".
     * getCtuResourceBundle fills it lazily and loadAllCustomizedI18n empties it.
     */
    protected static final Map<String, CtuResourceBundle> CACHED_SYSTEM_RESOURCE_BUNDLE = new HashMap<>();
    /**
     * Company bundles keyed "locale#companyKey", for example "en#42"; the locale comes first here,
     * the reverse of CUSTOMIZED_MESSAGES.
     */
    protected static final Map<String, CtuResourceBundle> CACHED_CUSTOMIZED_RESOURCE_BUNDLE = new HashMap<>();
    /**
     * Company override sets keyed "companyKey#locale", with placeholder templates already
     * expanded.
     */
    protected static final Map<String, Properties> CUSTOMIZED_MESSAGES = new HashMap<>();

    /**
     * System property sets keyed "baseName#locale". For the message files, placeholders are
     * already expanded using that locale's own values.
     */
    protected static final Map<String, Properties> SYSTEM_DEFAULT_MESSAGES = new HashMap<>();

    /**
     * Per locale, maps each placeholder-bearing key to its raw template before expansion, so the
     * template can be expanded again against company overrides.
     */
    private static final Map<Locale, Map<String, String>> ORIGINAL_MESSAGES_NEED_TO_REPLACE = new HashMap<>();
    /**
     * Maps a message key to the placeholder names found in its Traditional Chinese value. The same
     * sets also drive expansion for the other two locales.
     */
    private static final Map<String, Set<String>> KEYS_NEED_TO_BE_REPLACED = new HashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(CtuResourceBundle.class);

    private Locale locale;
    /**
     * Checked first by getString; null for bundles with no company text.
     */
    private Properties customizedProperties;
    private Properties originalProperties;

    /**
     * Holds the English system defaults after a good load, or an empty set if loading the
     * defaults failed.
     */
    private static Properties failOverProperties;

    static
    {
        try {
            String twDefaultPropAsStr = toUnicode(new String(IOUtils.toByteArray(Objects.requireNonNull(CtuResourceBundle.class.getResourceAsStream("/message_zh_TW.properties")))));
            String cnDefaultPropAsStr = toUnicode(new String(IOUtils.toByteArray(Objects.requireNonNull(CtuResourceBundle.class.getResourceAsStream("/message_zh_CN.properties")))));
            String enDefaultPropAsStr = toUnicode(new String(IOUtils.toByteArray(Objects.requireNonNull(CtuResourceBundle.class.getResourceAsStream("/message.properties")))));

            //For Traditional Chinese
            Properties twDefaultProp = new Properties();
            twDefaultProp.load(new StringReader(twDefaultPropAsStr));
            ORIGINAL_MESSAGES_NEED_TO_REPLACE.put(Locale.TRADITIONAL_CHINESE, new HashMap<>());

            //For Simplified Chinese
            Properties cnDefaultProp = new Properties();
            cnDefaultProp.load(new StringReader(cnDefaultPropAsStr));
            ORIGINAL_MESSAGES_NEED_TO_REPLACE.put(Locale.SIMPLIFIED_CHINESE, new HashMap<>());

            //For English
            Properties enDefaultProp = new Properties();
            enDefaultProp.load(new StringReader(enDefaultPropAsStr));
            ORIGINAL_MESSAGES_NEED_TO_REPLACE.put(Locale.ENGLISH, new HashMap<>());

            Map<String, String> TW_ORIGINAL_MESSAGES_NEED_TO_REPLACE = ORIGINAL_MESSAGES_NEED_TO_REPLACE.get(Locale.TRADITIONAL_CHINESE);

            for (Map.Entry<Object, Object> entry : twDefaultProp.entrySet())
            {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();

                Set<String> keysToReplace = null;
                int start;
                // Expands one placeholder per pass: every occurrence of ${name} becomes the
                // Traditional Chinese value of name, or name itself when that key is absent. If
                // the substituted text contains ${...}, it is expanded on a later pass. A ${ with
                // no closing brace ends expansion of this value and leaves the remaining text as
                // written. Example: "Welcome to ${app}" with app=Portal becomes "Welcome to
                // Portal", and {app} is recorded for the key.
                while ((start = value.indexOf("${")) > -1)
                {
                    int end = value.indexOf("}", (start + 2));
                    if (end != -1)
                    {
                        String keyToReplace = value.substring((start + 2), end);
                        value = value.replace(("${" + keyToReplace + "}"), twDefaultProp.getProperty(keyToReplace, keyToReplace));

                        if (keysToReplace == null)
                        {
                            keysToReplace = new HashSet<>();
                        }

                        keysToReplace.add(keyToReplace);
                        // entry.getValue() still returns the unexpanded text here, because the
                        // entry is only rewritten after the loop.
                        TW_ORIGINAL_MESSAGES_NEED_TO_REPLACE.put(key, entry.getValue().toString());
                    } else
                    {
                        break;
                    }
                }

                // Only values that held at least one placeholder are rewritten and registered.
                if (keysToReplace != null && keysToReplace.size() > 0)
                {
                    entry.setValue(value);
                    KEYS_NEED_TO_BE_REPLACED.put(key, keysToReplace);
                }
            }
            SYSTEM_DEFAULT_MESSAGES.put("message#"+Locale.TRADITIONAL_CHINESE, twDefaultProp);
            CACHED_SYSTEM_RESOURCE_BUNDLE.put("message#"+Locale.TRADITIONAL_CHINESE, new CtuResourceBundle(null, twDefaultProp, Locale.TRADITIONAL_CHINESE));

            //For Simplified Chinese
            Map<String, String> CN_ORIGINAL_MESSAGES_NEED_TO_REPLACE = ORIGINAL_MESSAGES_NEED_TO_REPLACE.get(Locale.SIMPLIFIED_CHINESE);

            // Simplified Chinese reuses the keys and placeholder names found in the Traditional
            // Chinese file, so a placeholder that appears only in this file stays unexpanded. The
            // raw value is saved before substitution.
            for (Map.Entry<String, Set<String>> entry : KEYS_NEED_TO_BE_REPLACED.entrySet())
            {
                String key = entry.getKey();
                String value = cnDefaultProp.getProperty(key);
                CN_ORIGINAL_MESSAGES_NEED_TO_REPLACE.put(key, value);

                Set<String> keysToReplace = entry.getValue();
                for (String keyToReplace : keysToReplace)
                {
                    value = value.replace(("${" + keyToReplace + "}"), cnDefaultProp.getProperty(keyToReplace, keyToReplace));
                }
                cnDefaultProp.setProperty(key, value);
            }
            SYSTEM_DEFAULT_MESSAGES.put("message#"+Locale.SIMPLIFIED_CHINESE, cnDefaultProp);
            CACHED_SYSTEM_RESOURCE_BUNDLE.put("message#"+Locale.SIMPLIFIED_CHINESE, new CtuResourceBundle(null, cnDefaultProp, Locale.SIMPLIFIED_CHINESE));

            //For English
            Map<String, String> EN_ORIGINAL_MESSAGES_NEED_TO_REPLACE = ORIGINAL_MESSAGES_NEED_TO_REPLACE.get(Locale.ENGLISH);

            // English follows the same rule: only keys and placeholder names taken from the
            // Traditional Chinese file are expanded.
            for (Map.Entry<String, Set<String>> entry : KEYS_NEED_TO_BE_REPLACED.entrySet())
            {
                String key = entry.getKey();
                String value = enDefaultProp.getProperty(key);
                EN_ORIGINAL_MESSAGES_NEED_TO_REPLACE.put(key, value);

                Set<String> keysToReplace = entry.getValue();
                for (String keyToReplace : keysToReplace)
                {
                    value = value.replace(("${" + keyToReplace + "}"), enDefaultProp.getProperty(keyToReplace, keyToReplace));
                }
                enDefaultProp.setProperty(key, value);
            }
            SYSTEM_DEFAULT_MESSAGES.put("message#"+Locale.ENGLISH, enDefaultProp);
            CACHED_SYSTEM_RESOURCE_BUNDLE.put("message#"+Locale.ENGLISH, new CtuResourceBundle(null, enDefaultProp, Locale.ENGLISH));

            // The English defaults become the last fallback in every bundle's getString.
            failOverProperties = enDefaultProp;

            // This also clears CACHED_SYSTEM_RESOURCE_BUNDLE, so the three bundles just cached are
            // dropped. getCtuResourceBundle rebuilds them from SYSTEM_DEFAULT_MESSAGES on first
            // use.
            loadAllCustomizedI18n();
        } catch (Exception e)
        {
            // If the failure came after the English defaults were set, for example while loading
            // company overrides, those defaults are kept. Otherwise the fallback is an empty set
            // and unresolved lookups return the key.
            if (failOverProperties == null)
            {
                failOverProperties = new Properties();
            }
            LOGGER.error("fail to load message properties", e);
        }
    }

    /**
     * Rebuilds every company cache from stored records and returns how many were processed. It
     * returns 0 while no Spring application context exists. Clearing first means a company whose
     * record is gone no longer keeps a bundle.
     */
    public static synchronized int loadAllCustomizedI18n()
    {
        CUSTOMIZED_MESSAGES.clear();
        CACHED_SYSTEM_RESOURCE_BUNDLE.clear();
        CACHED_CUSTOMIZED_RESOURCE_BUNDLE.clear();

        if (AppUtil.getApplicationContext() != null)
        {
            CompanyDaoIF companyDao = AppUtil.getApplicationContext().getBean(CompanyDaoIF.class);

            if (companyDao != null)
            {
                List<CustomizedI18n> customizedI18ns = companyDao.loadCustomizedI18n();

                for (CustomizedI18n customizedI18n : customizedI18ns)
                {
                    refreshCustomizedI18nCache(customizedI18n);
                }

                return customizedI18ns.size();
            }
        }

        return 0;
    }

    /**
     * For one company and each of the three locales, parses the stored override text and then
     * expands every template from ORIGINAL_MESSAGES_NEED_TO_REPLACE again. Each name resolves to
     * the company's value, else the system value, else the name itself. The result replaces any
     * company value for the template's own key. Example: template "Welcome to ${app}" with system
     * app=Portal and company app=Hub gives the company set "Welcome to Hub". This needs the system
     * maps filled by the static block.
     */
    public static synchronized void refreshCustomizedI18nCache(CustomizedI18n customizedI18n)
    {
        Properties twDefaultProp = SYSTEM_DEFAULT_MESSAGES.get("message#"+Locale.TRADITIONAL_CHINESE);
        Properties cnDefaultProp = SYSTEM_DEFAULT_MESSAGES.get("message#"+Locale.SIMPLIFIED_CHINESE);
        Properties enDefaultProp = SYSTEM_DEFAULT_MESSAGES.get("message#"+Locale.ENGLISH);

        Map<String, String> TW_ORIGINAL_MESSAGES_NEED_TO_REPLACE = ORIGINAL_MESSAGES_NEED_TO_REPLACE.get(Locale.TRADITIONAL_CHINESE);
        Map<String, String> CN_ORIGINAL_MESSAGES_NEED_TO_REPLACE = ORIGINAL_MESSAGES_NEED_TO_REPLACE.get(Locale.SIMPLIFIED_CHINESE);
        Map<String, String> EN_ORIGINAL_MESSAGES_NEED_TO_REPLACE = ORIGINAL_MESSAGES_NEED_TO_REPLACE.get(Locale.ENGLISH);
        try
        {
            //Handle Traditional Chinese
            Properties twCustomizedI18nProp = new Properties();
            twCustomizedI18nProp.load(new StringReader(customizedI18n.getZh_tw()));

            for (Map.Entry<String, String> entry : TW_ORIGINAL_MESSAGES_NEED_TO_REPLACE.entrySet())
            {
                String value = entry.getValue();
                Set<String> keysToReplace = KEYS_NEED_TO_BE_REPLACED.get(entry.getKey());
                for (String keyToReplace : keysToReplace)
                {
                    value = value.replace(("${" + keyToReplace + "}"), twCustomizedI18nProp.getProperty(keyToReplace, twDefaultProp.getProperty(keyToReplace, keyToReplace)));
                }
                twCustomizedI18nProp.put(entry.getKey(), value);
            }
            CUSTOMIZED_MESSAGES.put((customizedI18n.getCompanyKey()+"#"+Locale.TRADITIONAL_CHINESE), twCustomizedI18nProp);
            // Stored under "locale#companyKey", the form getCtuResourceBundle builds for base name
            // "message".
            CACHED_CUSTOMIZED_RESOURCE_BUNDLE.put(Locale.TRADITIONAL_CHINESE + "#" + customizedI18n.getCompanyKey(), new CtuResourceBundle(twCustomizedI18nProp, twDefaultProp, Locale.TRADITIONAL_CHINESE));

            //Handle Simplified Chinese
            Properties cnCustomizedI18nProp = new Properties();
            cnCustomizedI18nProp.load(new StringReader(customizedI18n.getZh_cn()));

            for (Map.Entry<String, String> entry : CN_ORIGINAL_MESSAGES_NEED_TO_REPLACE.entrySet())
            {
                String value = entry.getValue();
                Set<String> keysToReplace = KEYS_NEED_TO_BE_REPLACED.get(entry.getKey());
                for (String keyToReplace : keysToReplace)
                {
                    value = value.replace(("${" + keyToReplace + "}"), cnCustomizedI18nProp.getProperty(keyToReplace, cnDefaultProp.getProperty(keyToReplace, keyToReplace)));
                }
                cnCustomizedI18nProp.put(entry.getKey(), value);
            }
            CUSTOMIZED_MESSAGES.put((customizedI18n.getCompanyKey()+"#"+Locale.SIMPLIFIED_CHINESE), cnCustomizedI18nProp);
            CACHED_CUSTOMIZED_RESOURCE_BUNDLE.put(Locale.SIMPLIFIED_CHINESE + "#" + customizedI18n.getCompanyKey(), new CtuResourceBundle(cnCustomizedI18nProp, cnDefaultProp, Locale.SIMPLIFIED_CHINESE));

            //Handle English
            Properties enCustomizedI18nProp = new Properties();
            enCustomizedI18nProp.load(new StringReader(customizedI18n.getEn_us()));

            for (Map.Entry<String, String> entry : EN_ORIGINAL_MESSAGES_NEED_TO_REPLACE.entrySet())
            {
                String value = entry.getValue();
                Set<String> keysToReplace = KEYS_NEED_TO_BE_REPLACED.get(entry.getKey());
                for (String keyToReplace : keysToReplace)
                {
                    value = value.replace(("${" + keyToReplace + "}"), enCustomizedI18nProp.getProperty(keyToReplace, enDefaultProp.getProperty(keyToReplace, keyToReplace)));
                }
                enCustomizedI18nProp.put(entry.getKey(), value);
            }
            CUSTOMIZED_MESSAGES.put((customizedI18n.getCompanyKey()+"#"+Locale.ENGLISH), enCustomizedI18nProp);
            CACHED_CUSTOMIZED_RESOURCE_BUNDLE.put(Locale.ENGLISH + "#" + customizedI18n.getCompanyKey(), new CtuResourceBundle(enCustomizedI18nProp, enDefaultProp, Locale.ENGLISH));
        } catch (IOException ex)
        {
            LOGGER.error("fail to load customized i18n message for " + customizedI18n.getCompanyKey(), ex);
        }
    }

    /**
     * Returns a cached bundle, building and caching one on a miss.
     */
    public static synchronized CtuResourceBundle getCtuResourceBundle(String baseName, Locale locale, int companyKey)
    {
        // Compared by value: only locales equal to these Locale constants are kept. Every other
        // locale, null included, becomes English.
        if (!Locale.TRADITIONAL_CHINESE.equals(locale) && !Locale.SIMPLIFIED_CHINESE.equals(locale))
        {
            locale = Locale.ENGLISH;
        }

        // For "message", only the company cache is read, with the key locale#companyKey; other
        // base names ignore companyKey. When a company has no entry, a bundle with no company text
        // is built on each call. It is stored in the system cache, but this lookup never reads
        // that cache for "message".
        CtuResourceBundle crb = baseName.equals("message") ? CACHED_CUSTOMIZED_RESOURCE_BUNDLE.get(locale + "#" + companyKey) : CACHED_SYSTEM_RESOURCE_BUNDLE.get(baseName + "#" + locale);
        if (crb == null)
        {
            Properties originalProp = SYSTEM_DEFAULT_MESSAGES.get(baseName + "#" + locale);

            if (originalProp == null)
            {
                originalProp = new Properties();

                try
                {
                    // For base names other than the message files, the single file
                    // "/baseName.properties" serves every locale and is cached separately under
                    // each baseName#locale. A missing file makes requireNonNull throw
                    // NullPointerException, which this catch does not handle.
                    originalProp.load(new StringReader(toUnicode(new String(IOUtils.toByteArray(Objects.requireNonNull(CtuResourceBundle.class.getResourceAsStream("/" + baseName + ".properties")))))));
                } catch (IOException ex)
                {
                    LOGGER.error("fail to load {}.properties", baseName);
                }

                SYSTEM_DEFAULT_MESSAGES.put((baseName + "#" + locale), originalProp);
            }

            crb = new CtuResourceBundle(null, originalProp, locale);

            CACHED_SYSTEM_RESOURCE_BUNDLE.put((baseName + "#" + locale), crb);
        }
        return crb;
    }

    protected CtuResourceBundle(Properties customizedProp, Properties originalProp, Locale locale)
    {
        this.customizedProperties = customizedProp;
        this.originalProperties = originalProp;
        this.locale = locale;
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * With arguments, the text goes through MessageFormat, so {0}-style slots are filled and
     * single quotes act as escapes. With no arguments the raw text is returned with quotes
     * unchanged.
     */
    public String getStringWithArgs(String key, Object... args)
    {
        String message = getString(key);
        if (args == null || args.length == 0)
        {
            return message;
        }
        return MessageFormat.format(message, args);
    }

    /**
     * A null key gives null. A key found nowhere is returned as is, so a missing translation shows
     * its key.
     */
    public String getString(String key)
    {
        if (key == null)
        {
            return null;
        }
        try
        {
            Object value = null;
            if (customizedProperties != null)
            {
                value = customizedProperties.get(key);
            }
            if (value == null)
            {
                value = originalProperties.get(key);
            }
            if (value == null)
            {
                value = failOverProperties.get(key);
            }
            return value == null ? key : (String) value;
        } catch (MissingResourceException e)
        {
            return key;
        }
    }

    public String getRoleName(String roleID)
    {
        if (roleID == null)
        {
            return null;
        }
        // For example, roleID "ADMIN" looks up "role.ADMIN".
        return getString("role." + roleID);
    }

    /**
     * Magnitudes up to 100 use one label, for example 42 gives "wm.label.number.42". Larger values
     * are spelled digit by digit, for example 205 gives the labels for 2, 0 and 5. Negative
     * numbers get a leading "-".
     */
    public String getOfficialNumber(int number)
    {
        StringBuilder result = new StringBuilder();

        if (number < 0)
        {
            result.append("-");
            // Integer.MIN_VALUE stays negative after this multiplication. It then takes the branch
            // below and looks up "wm.label.number.-2147483648".
            number *= -1;
        }

        if (number <= 100)
        {
            result.append(getString("wm.label.number." + number));
        } else
        {
            char[] charArray = String.valueOf(number).toCharArray();
            // If converting a digit throws, the labels appended so far are returned.
            try
            {
                for (char c : charArray)
                {
                    result.append(getString("wm.label.number." + AppUtil.parseInt(c)));
                }
            } catch (Exception ignored)
            {
            }
        }

        return result.toString();
    }

    private static String toUnicode(String str)
    {
        if (str == null)
        {
            return null;
        }
        final StringBuilder s = new StringBuilder();
        for (int i = 0, length = str.length(); i < length; ) {
            if (str.charAt(i) != '\\')
                s.append(str.charAt(i++));
            else if (i < length - 5 && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')) {
                s.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else
                s.append(str.charAt(i++));
        }
        return s.toString();
    }

    /**
     * Returns the live static map, not a copy.
     */
    public static Map<String, Set<String>> getKeysToBeReplaced()
    {
        return KEYS_NEED_TO_BE_REPLACED;
    }
}
