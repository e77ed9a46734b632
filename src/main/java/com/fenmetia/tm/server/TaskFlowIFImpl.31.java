package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.PushNotificationTargetSetting;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import org.springframework.stereotype.Service;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	// Throws any throwable without declaring it as a checked exception.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass unchecked, and the return type lets
		// callers write "throw rethrow$(e)" so the compiler sees the branch end.
		throw (T) thrown;
	}

	// Reads, validates and copies the form values of a state email rule setting.
	static class StateEmailRuleSettingFormParser  {
		
		/**
		 * Returns -1 when the value is absent or not a whole number, so callers treat that the
		 * same as a negative entry.
		 */
		public static int getInteger(FormSetting<FormBean> fs, String string) {
		    int value;		
		    try {
			value = Integer.parseInt(fs.getValue(string));
		    } catch (Exception e){
			value=-1;
		    }
		    return value;
		}

		public static boolean validate(FormSetting<FormBean> fs,
				ValidationException ve) {
			String ruleName = fs.getValue("ruleName");
			if (ruleName.trim().isEmpty()) {
				fs.markLabel("ruleName");
				ve.addMessage("msg.validation.rule_name_empty");
			}			
			String emailDayDiff = fs.getValue("emailDayDiff");
			String emailHourDiff = fs.getValue("emailHourDiff");
			// One message when both are blank; otherwise each filled field must be zero or more.
			if (emailDayDiff.trim().isEmpty() && emailHourDiff.trim().isEmpty()) {
				fs.markLabel("trigger");
				ve.addMessage("msg.validation.time_diff_empty");
			} else {
				boolean invalid = false;
				if (! emailDayDiff.trim().isEmpty()) {
				    int dayDiff = getInteger(fs, "emailDayDiff") ;
				    if (dayDiff < 0) {
					fs.markLabel("emailDayDiff");
					invalid = true;
				    }
				}
				if (! emailHourDiff.trim().isEmpty()) {
				    int hourDiff = getInteger(fs, "emailHourDiff") ;
				    if (hourDiff < 0) {
					fs.markLabel("emailHourDiff");
					invalid = true;
				    }
				}
				if (invalid) {
					fs.markLabel("trigger");
					ve.addMessage("msg.validation.deadline_time_diff_should_be_positive_or_zero");
				}
			}
			String sendRepeat = fs.getValue("sendRepeat");
			if("Y".equals(sendRepeat)) {
				String repeatEveryNDay = fs.getValue("repeatEveryNDay");
				if (repeatEveryNDay.trim().isEmpty()) {
					fs.markLabel("repeatEveryNDay");
					ve.addMessage("msg.validation.repeat_empty");
				} 
			    	if (getInteger(fs, "repeatEveryNDay") <= 0) {
					fs.markLabel("repeatEveryNDay");
					ve.addMessage("msg.validation.notification_repeat_should_be_positive");
				}
			}
			
			// recipient bit flags: 1 = process starter, 2 = process executor, 4 = supervisor
			int mailTo = 0;
			// Keep these bit values in step with the ones built in parse.
			if("Y".equals(fs.getValue("mailToProcessStarter"))) {				
				mailTo |= 1;
			}			
			if("Y".equals(fs.getValue("mailToProcessExecutor"))) {
				mailTo |= 2;
			}			
			if("Y".equals(fs.getValue("mailToSupervisor"))) {				
				mailTo |= 4;
			}
			
			String extraEmailTo = fs.getValue("extra_email_list");
			String pushNotificationKeys = fs.getValue("item_keys");
			// At least one recipient: a flag, an extra address or a push target.
			if(mailTo == 0 && extraEmailTo.trim().isEmpty() && pushNotificationKeys.trim().isEmpty()) {
				fs.markLabel("recipient");
				ve.addMessage("msg.validation.notification_target_empty");
			}
			boolean enableEmail = "Y".equals(fs.getValue("notification_flag"));
			boolean enablePushNotification = "Y".equals(fs.getValue("app_push_notification_flag"));
			if(!enablePushNotification && !enableEmail) {
				fs.markLabel("notificationMethod");
				ve.addMessage("msg.validation.select_one_notification_method");
			}
			// Returns true when the exception holds any message, including ones added before this
			// call, so true means the form failed validation.
			return ve.hasMessage();

		}

		public static void parse(FormSetting<FormBean> fs, StateEmailRuleSetting setting) {
			setting.setRuleObjKey(fs.getInt("ruleObjKey", 0));
			setting.setStateKey(fs.getInt("stateKey", 0));
			setting.setRuleName(fs.getValue("ruleName"));
			int beforeOrAfter = fs.getInt("beforeOrAfter", 0);
			// Only -1 and 1 are kept; anything else, including the default 0, becomes -1.
			if (beforeOrAfter != -1 && beforeOrAfter != 1) {
				beforeOrAfter = -1;
			}

			setting.setBeforeOrAfter(beforeOrAfter);

			// Days and hours are stored together as hours: 2 days and 5 hours give 2*24+5 = 53.
			int timeDiff =fs.getInt("emailDayDiff", 0)*24+fs.getInt("emailHourDiff",0);
			setting.setEmailTimeDiff(timeDiff);

			String sendRepeat = fs.getValue("sendRepeat");
			// When repeating is off, the setting's repeat value is left untouched.
			if ("Y".equals(sendRepeat)) {
				int repeatEveryNDay = fs.getInt("repeatEveryNDay", 0);
				// make sure it is not negative
				repeatEveryNDay = Math.max(repeatEveryNDay, 0);
				setting.setRepeatEveryNDay(repeatEveryNDay);
			}

			setting.setSubject(fs.getValue("subject"));

			PushNotificationTargetSetting.handleExtraEmailList(fs);

			int mailTo = 0;
			if("Y".equals(fs.getValue("mailToProcessStarter"))) {				
				mailTo |= 1;
			}			
			if("Y".equals(fs.getValue("mailToProcessExecutor"))) {
				mailTo |= 2;
			}			
			if("Y".equals(fs.getValue("mailToSupervisor"))) {				
				mailTo |= 4;
			}
			
			setting.setEmailTo(mailTo);
			
			setting.setExtraEmailTo(fs.getValue("extra_email_list"));
			
			String itemKeys = fs.getValue("item_keys");

			setting.setEmailFlag(fs.getValue("notification_flag"));
			setting.setPushNotificationFlag(fs.getValue("app_push_notification_flag"));
			setting.setPushNotificationKeys(itemKeys);
			setting.setPushNotificationNames(fs.getValue("item_display"));
		}

	}

}
