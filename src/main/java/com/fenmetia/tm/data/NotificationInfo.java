/*
 * Turns a request map into one notification object holding email fields, a push flag, item keys
 * and attachment JSON; parseFromJson fills every field from the map and the fields stay public for
 * callers to read.
 */
package com.fenmetia.tm.data;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * utility class that provide a convenient method to parse email and push
 * notification info.
 * 
 */
public class NotificationInfo
{
	private static final Logger LOGGER = LoggerFactory.getLogger(NotificationInfo.class);
	
	/**
	 * notificationFlag
	 */
	public boolean sendEmail;
	/**
	 * emailTo
	 */
	public String emailTo;
	/**
	 * extraEmailTo
	 */
	public String extraEmailTo;
	/**
	 * emailSubject
	 */
	public String emailSubject;
	/**
	 * emailContents
	 */
	public String emailContents;
	/**
	 * hiddenExtraEmailTo
	 */
	public String hiddenExtraEmailTo;
	/**
	 * memo
	 */
	public String memo;
	/**
	 * attachWordFile
	 */
	public boolean attachWordFile;
	/**
	 * appPushNotificationFlag
	 */
	public boolean sendPushNotification;
	public List<String> itemKeys;

	public JSONArray attachmentArray;

	/**
	 * util method to parse notification info from web request.
	 * 
	 * @param request
	 *                user request
	 * @return
	 */
	public static NotificationInfo parseFromJson(Map<String, Object> request)
	{
		NotificationInfo info = new NotificationInfo();

		// Each value is read through toString, so non-string values work; only the exact text "Y"
		// turns on email or push, and an absent key counts as off.
		info.sendEmail = "Y".equals(request.getOrDefault("notificationFlag", "N").toString());
		info.emailTo = request.getOrDefault("emailTo", "").toString();
		info.extraEmailTo = request.getOrDefault("extraEmailTo", "").toString();
		info.emailSubject = request.getOrDefault("emailSubject", "").toString();
		info.emailContents = request.getOrDefault("emailContents", "").toString();
		info.hiddenExtraEmailTo = request.getOrDefault("hiddenExtraEmailTo", "").toString();
		info.memo = request.getOrDefault("memo", "").toString();
		// string "Y" is treated like string "true"
		String attachWordFile = request.getOrDefault("attachWordFile", "").toString();
		info.attachWordFile = ("true".equals(attachWordFile) || "Y".equals(attachWordFile));
		info.sendPushNotification = "Y".equals(request.getOrDefault("appPushNotificationFlag", "N").toString());
		String keys = request.getOrDefault("itemKeys", "").toString();
		// Splitting "3,5" gives ["3","5"], but an absent or empty value gives a one-element list
		// holding "", and trailing commas add no entries.
		info.itemKeys = Arrays.stream(keys.split(",")).collect(Collectors.toList());

		// parse attachment info
		String selectedAttachments = request.getOrDefault("selectedAttachments", "[]").toString();
		try
		{
			info.attachmentArray = new JSONArray(selectedAttachments);
		}
		catch (JSONException e)
		{
			LOGGER.error("parse selectedAttachments to JSONArray error", e);
			info.attachmentArray = new JSONArray();
		}
		return info;
	}
}
