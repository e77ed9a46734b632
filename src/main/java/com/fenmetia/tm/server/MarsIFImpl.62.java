/*
 * A Spring service that keeps a timestamped cache of MarsModule objects keyed by Integer,
 * inherited from TimestampedObjectCacheManager. Its nested MarsNotificationFormParser copies a
 * submitted notification-rule form into a MarsNotification and collects validation errors in a
 * shared ValidationException. The other nested types hold related values: autofill callbacks,
 * issue substitution results and document substitution plans.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.Project;
import org.json.JSONObject;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
		ConfigurableObject {

	/**
	 * The unchecked cast lets any Throwable, checked ones included, leave a method that does not
	 * declare it. The method never returns normally; the RuntimeException return type lets callers
	 * write "throw rethrow$(e)" so the compiler accepts the path as ending.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T{
		throw (T)t;
	}

	private class AttendantInfo{
		String name;
		String company;
		String title;
		String workPhoneExt;
		String workPhone;
		String mobilePhone;
		String email;
	}

	public static class MarsNotificationFormParser {

		/**
		 * Validation problems never stop the copying, so the notification is filled even when the
		 * form is invalid. The result is ve.hasMessage(), so true means errors were found, not
		 * success.
		 */
		public static boolean parse(FormSetting<FormBean> fs, ValidationException ve, CtuResourceBundle rb,
			MarsNotification notification) {
			// Start to load/process special hidden elements
			notification.setUdaRefNoDateCond(fs.getInt("udaRefNoDateCond", 6011));
			notification.setActualFinishDateEmptyCond(fs.getValue("actualFinishDateEmptyCond", "N"));

			// The status condition is kept only when the statusKeyCondCCB checkbox value is "Y";
			// in every other case an empty string is stored.
			String statusKeyCond = "Y".equals(fs.getValue("statusKeyCondCCB", "N")) ? fs.getValue("statusKeyCond",
					"") : "";
			notification.setStatusKeyCond(statusKeyCond); // Start to validate
			// values
			BasicValidation.validateEmpty(fs, "name",
			rb.getString("wm.label.mars.notification_rule_name"),
			false, ve);
			if(!BasicValidation.validatePositiveInteger(fs,
			"threshold1", rb.getString("wm.label.mars.notification_rule_condition"),
			false, false,
			ve,
			true,
			"msg.validation.no_value",
			"msg.validation.value_must_be_positive",
			"msg.validation.value_must_be_int")){
				// A failed check on threshold1 marks the "condition0" label, not a threshold
				// label.
				fs.markLabel("condition0");
			}
			BasicValidation.validateEmpty(fs,"is_activated_flag",
			rb.getString("wm.label.trigger.detail.enable"),
			false, ve);
			BasicValidation.validateEmpty(fs,"send_as_outlook",
			rb.getString("wm.label.trigger.mail_type.outlook"),
			false, ve);
			BasicValidation.validateStringLength(fs, "subject",
			rb.getString("wm.label.mail_subject"), true, 255, ve, rb);
			// End of validation
			notification.setIsActivatedFlag(fs.getValue("is_activated_flag", "N"));
			notification.setNotificationName(fs.getValue("name"));
			notification.setSubject(fs.getValue("subject"));
			notification.setSendAsOutlookEventFlag(fs.getValue("send_as_outlook", "N"));
			notification.setSendRepeatFlag(fs.getValue("send_repeat", "N")); // Start to process condition 1
			String notificationType = "";
			int issueTypeKey = 0;
			if(fs.containsKey("condition0")){
				// condition0 is read as "type,key": "X,12" gives type "X" and key 12. With fewer
				// than two parts both keep their defaults, and a key that cannot be parsed stays
				// 0.
				String[] condition0 = fs.getValue("condition0").split(",");
				if(condition0.length>=2){
					notificationType = condition0[0];
					try{
						issueTypeKey = Integer.parseInt(condition0[1]);
					}catch(Exception e){}
				}
			}
			notification.setIssueTypeKey(issueTypeKey);
			notification.setNotificationType(notificationType); // Start to process condition 2
			int threshold0 = -1;
			int threshold1 = 0;
			if(fs.containsKey("threshold0")){
				threshold0 = fs.getInt("threshold0", -1);
			}
			if(fs.containsKey("threshold1")){
				threshold1 = fs.getInt("threshold1", 0);
			}
			// The stored threshold is the product of the two fields. For example, threshold0 -1
			// and threshold1 5 give -5, and a missing threshold1 always gives 0.
			notification.setThreshold(threshold0*threshold1);
			// Start to process recipient
			notification.setEmailTo(fs.getValue("mail_to"));
			notification.setEmailList(fs.getValue("extra_email_list"));
			notification.setEmailFlag(fs.getValue("notification_flag", "N"));
			notification.setPushNotificationFlag(fs.getValue("app_push_notification_flag", "N"));
			notification.setPushNotificationKeys(fs.getValue("item_keys"));
			notification.setPushNotificationNames(fs.getValue("item_display"));

			// At least one delivery method, email or push, must be enabled.
			if (!notification.isEmailEnabled() && !notification.isPushNotificationEnabled()) {
				fs.markLabel("notification_method");
				ve.addMessage("msg.validation.select_one_notification_method");
			}
			// At least one target is required: a direct address, the extra list or push
			// recipients.
			if(notification.getEmailTo().trim().isEmpty() && notification.getEmailList().trim().isEmpty() && notification.getPushNotificationKeys().trim().isEmpty()){
				ve.addMessage("email_send_to", rb.getString("wm.label.notification_target"), false,
				"msg.validation.value_required");
				fs.markLabel("recipient");
			}
			// End of process recipient
			return ve.hasMessage();
		}
	}

	private interface FormSettingAutoFiller{
		void autoFill(MarsIFImpl mif, Company comp, int compKey, FormSetting<?> fs, String uname);
	}

	private static class CreatedSubstitution{
		Issue newIssue;
		Project proj;
	}

	private static class ExecutedSubstitution {
		Issue newIssue;
		Issue oldIssue;
		Project proj;
		boolean ownerChanged;
		boolean managerChanged;
	}

	/**
	 * The private constructor means that only code inside MarsIFImpl can create instances, even
	 * though the class is visible to the package.
	 */
	static class SubstitutionSideEffect{
		int issueObjKey;
		Project proj;
		boolean ownerChanged;
		boolean managerChanged;

		private SubstitutionSideEffect(){}
	}

	private static class DocSubstitutionPlan {
		int docObjKey;
		String docName;
		String mode;
		JSONObject item;
		int processKey;
		int workflowStateKey;
		int rootObjKey;
		String summary;
		Issue issue;
		int workflowStateInstanceKey;
	}
}
