/*
 * Holds a notification target choice as two flags, email and push, plus comma-joined key and name
 * strings, with getters, setters and checks that treat a flag as on only when it equals "Y". The
 * static handleExtraEmailList rewrites a form in place. It reads the comma lists "item_keys",
 * "item_display", "extra_email_list" and "hidden_extra_email_list", sorts the typed extra entries
 * into email addresses and plain names, turns numeric hidden entries into "c#" keys, and writes
 * the three merged lists back.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PushNotificationTargetSetting {
  protected String emailFlag;
  protected String pushNotificationFlag;
  protected String pushNotificationKeys;
  protected String pushNotificationNames;
  
  public PushNotificationTargetSetting() {
  }

  public String getEmailFlag() {
    return emailFlag;
  }

  public void setEmailFlag(String emailFlag) {
    this.emailFlag = emailFlag;
  }
  
  /**
   * Only the exact string "Y" enables this; null, "y" or "N" all count as off.
   */
  public boolean isEmailEnabled() {
    return "Y".equals(this.emailFlag);
  }

  public String getPushNotificationFlag() {
    return pushNotificationFlag;
  }

  public void setPushNotificationFlag(String pushNotificationFlag) {
    this.pushNotificationFlag = pushNotificationFlag;
  }
  
  public boolean isPushNotificationEnabled() {
    return "Y".equals(this.pushNotificationFlag);
  }

  public String getPushNotificationKeys() {
    return pushNotificationKeys;
  }

  public void setPushNotificationKeys(String pushNotificationKeys) {
    this.pushNotificationKeys = pushNotificationKeys;
  }

  public String getPushNotificationNames() {
    return pushNotificationNames;
  }

  public void setPushNotificationNames(String pushNotificationNames) {
    this.pushNotificationNames = pushNotificationNames;
  }
  
  public static void handleExtraEmailList(FormSetting<FormBean> fs) {
    List<String> extraEmailList = new ArrayList<String>();
    // These are collected into lists so that the loops below can append to them.
    List<String> pushNotificationKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
    List<String> pushNotificationNames = Arrays.stream(fs.getValue("item_display").split(",")).collect(Collectors.toList());
    for (String email: fs.getValue("extra_email_list").split(",")) {
      // Blank pieces are skipped, including the single "" that splitting an empty value yields.
      if (email.trim().isEmpty()) continue;
      if (StringUtil.isValidEmailAddress(email)) {
        extraEmailList.add(email);
      }
      else {
        // An entry that is not accepted as an email address is kept as a display name, not
        // dropped.
        if (!pushNotificationNames.contains(email))
          pushNotificationNames.add(email);
      }
    }
    for (String k: fs.getValue("hidden_extra_email_list").split(",")) {
      if (k.trim().isEmpty()) continue;
      try {
        // A non-numeric entry throws here and is ignored by the catch. Parsing also normalises the
        // key, so "007" becomes "c#7". No trimming is done, so " 12" fails to parse.
        int val = Integer.parseInt(k);
        String key = "c#" + val;
        if (!pushNotificationKeys.contains(key))
          pushNotificationKeys.add(key);
      } catch (Exception e) {
        // do nothing
      }
    }
    // Empty pieces left over from the original splits are filtered out, so an empty item_keys (""
    // split to [""]) is written back as "" and not as a stray comma.
    fs.put("extra_email_list", extraEmailList.stream().filter(k -> !k.isEmpty()).collect(Collectors.joining(",")));
    fs.put("item_keys", pushNotificationKeys.stream().filter(k -> !k.isEmpty()).collect(Collectors.joining(",")));
    fs.put("item_display", pushNotificationNames.stream().filter(k -> !k.isEmpty()).collect(Collectors.joining(",")));
  }
}
