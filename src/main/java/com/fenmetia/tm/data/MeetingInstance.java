/*
 * Gathers everything known about one meeting occurrence (its base record, attendants, discussions,
 * attachments and minutes) and doubles as a form bean. The constructor stores the lists, then init
 * derives cached views: merged attendants, merged attachments, a lookup of minutes by key, the
 * latest formal and draft minutes, and a base record re-fetched through getInstance. Read methods
 * prefer actual attendants or discussions over invited or planned ones when the actual list is
 * non-empty. The form half copies every readable bean property into a FormSetting under input
 * column names, then marks the labels recorded by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MeetingInstance implements FormBean {

	private MeetingInstanceBase meetingInstanceBase;
	
	private List<MeetingAttendant> invitedAttendants;
	private List<MeetingAttendant> actualAttendants;
	private List<MeetingAttendant> unconfirmedActualAttendants;
	
	private List<MeetingDiscussion> plannedDiscussions;
	private List<MeetingDiscussion> actualDiscussions;
	private List<MeetingDiscussion> unconfirmedActualDiscussions;
	
	private List<Attachment> meetingAttachments;
	private List<Attachment> instanceAttachments;
	private List<Attachment> mmAttachments;
	
	private List<MeetingMinutes> minutes;
	
	private MeetingMinutes latestFormalMinutes;
	private MeetingMinutes latestDraftMinutes;
	
	// Cached stuff.
	private HashMap<String, MeetingMinutes> _minutesMap = new HashMap<String, MeetingMinutes>();
	/**
	 * The caches are filled only by init, so the setters below change the stored lists without
	 * rebuilding these caches.
	 */
	private List<Attachment> allAttachments = new LinkedList<Attachment>();
	/**
	 * Starts at 0, so only formal minutes with a version above 0 can become the latest.
	 */
	private int latestFormalVersion = 0;
	private List<MeetingAttendant> allAttendants = new LinkedList<MeetingAttendant>();

	public MeetingInstance(
			MeetingInstanceBase meetingInstanceBase,
			List<MeetingAttendant> invitedAttendants,
			List<MeetingAttendant> actualAttendants,
			List<MeetingAttendant> unconfirmedActualAttendants,
			List<MeetingDiscussion> plannedDiscussions,
			List<MeetingDiscussion> actualDiscussions,
			List<MeetingDiscussion> unconfirmedActualDiscussions,
			List<Attachment> meetingAttachments,
			List<Attachment> instanceAttachments, 
			List<Attachment> mmAttachments,
			List<MeetingMinutes> minutes) {
		this.meetingInstanceBase = meetingInstanceBase;
		this.invitedAttendants = invitedAttendants;
		this.actualAttendants = actualAttendants;
		this.unconfirmedActualAttendants = unconfirmedActualAttendants;
		this.plannedDiscussions = plannedDiscussions;
		this.actualDiscussions = actualDiscussions;
		this.unconfirmedActualDiscussions = unconfirmedActualDiscussions;
		this.meetingAttachments = meetingAttachments;
		this.instanceAttachments = instanceAttachments;
		this.mmAttachments = mmAttachments;
		this.minutes = minutes;
		// Must run after every field is assigned, because init reads all the lists and the base
		// record.
		init();
	}
	
	/**
	 * Null lists are skipped, so the no-arg constructor yields empty caches and null latest
	 * minutes.
	 */
	private void init() {
		if (invitedAttendants != null)
			allAttendants.addAll(invitedAttendants);
		if (actualAttendants != null)
			allAttendants.addAll(actualAttendants);
		if (meetingAttachments != null)
			allAttachments.addAll(meetingAttachments);
		if (instanceAttachments != null)
			allAttachments.addAll(instanceAttachments);
		// Returning here also skips the getInstance call, so meetingInstanceBase stays as passed
		// (possibly null) when there are no minutes.
		if (minutes == null || minutes.isEmpty())
			return;
		for (Object minutesObj : minutes) {
			MeetingMinutes mm = (MeetingMinutes) minutesObj;
			// Keys are stored as decimal strings, matching the string form getMeetingMinutes
			// builds; a repeated key keeps the later minutes.
			_minutesMap.put("" + mm.getMmObjKey(), mm);
			if (mm.isFormal()) {
				// Strictly greater, so on equal versions the first one seen stays; for formal
				// versions 1, 3, 2 the result is version 3.
				if (mm.getVersion() > latestFormalVersion) {
					latestFormalMinutes = mm;
					latestFormalVersion = mm.getVersion();
				}
			} else // draft
				latestDraftMinutes = mm;
		}
		// Called even when no formal minutes exist, in which case latestFormalMinutes is null.
		meetingInstanceBase = meetingInstanceBase.getInstance(latestFormalMinutes);
	} 
	
	public MeetingMinutes getMeetingMinutes(int mmObjKey) {
		// Gives the same null as a lookup miss.
		if (_minutesMap.isEmpty())
			return null;
		return _minutesMap.get("" + mmObjKey);
	}
	
	public MeetingMinutes getLatestFormalMinutes() {
		return latestFormalMinutes;
	}
	
	public MeetingMinutes getLatestDraftMinutes() {
		return latestDraftMinutes;
	}
	
	public int getLatestFormalVersion() {
		return latestFormalVersion;
	}
	
	/**
	 * Reads from the base record, which after init may be the one returned by getInstance.
	 */
	public int getFormalMMObjKey() { 
		return meetingInstanceBase.getFormalMMObjKey(); 
	}
	
	public int getDraftMMObjKey() { 
		return meetingInstanceBase.getDraftMMObjKey();
	}
	
	public boolean hasMinutes() {
		return minutes != null && minutes.size() > 0;
	}
	
	// Invited and actual attendants together.
	public List<MeetingAttendant> getAllAttendants() {
		// Built once at construction; someone both invited and actually present appears twice.
		return allAttendants;
	}
	
	// Actual attendants if any, otherwise the invited ones.
	public List<MeetingAttendant> getAttendants() {
		if (actualAttendants == null || actualAttendants.isEmpty()) return invitedAttendants;
		return actualAttendants;
	}
	
	// Meeting and instance attachments together.
	public List<Attachment> getAttachments() {
		return allAttachments;
	}
	
	// Actual discussions if any, otherwise the planned ones.
	public List<MeetingDiscussion> getDiscussions() { 
		if (actualDiscussions == null || actualDiscussions.isEmpty()) return plannedDiscussions;
		return actualDiscussions;
	}
	
	public boolean userIsPartOfThisMeeting(User user) {
		// The user's group keys come as one comma-separated string, split here into tokens.
		List<String> userGroupKeys = CtuUtil.makeTokens(user.getUserGroupKeys(), ",");
		// Host, manager, contact and creator are accepted before any attendant is scanned.
		if (getMeetingInstanceBase().getHost() == user.getUserKey() ||
				getMeetingInstanceBase().getManager() == user.getUserKey() || 
				getMeetingInstanceBase().getContact() == user.getUserKey() || 
				getMeetingInstanceBase().getCreatedBy() == user.getUserKey()) 
			return true;
		// Only invited and actual attendants are scanned; unconfirmed actual attendants are not.
		for (MeetingAttendant attendant : allAttendants) {
			if (!attendant.isGroup()) {
				if (attendant.getUserKey() == user.getUserKey()) 
					return true;
			} else { // attendant is group. 
				// A group attendant matches when its key, written as a decimal string, equals a
				// token; group key 42 and user groups "7,42" give tokens "7" and "42", which
				// match.
				for (String userGroupKey : userGroupKeys)
					if (("" + attendant.getUserKey()).equals(userGroupKey)) 
						return true;
			}
		}
		return false;
	}
	
	public boolean isPublic() {
		return meetingInstanceBase.isPublic();
	}
	
	public boolean isCondidential() {
		return meetingInstanceBase.isCondidential();
	}
	
	public boolean isStrictlyCondidential() {
		return meetingInstanceBase.isStrictlyCondidential();
	}
	
	public boolean isProjectMeeting() {
		return meetingInstanceBase.isProjectMeeting();
	}
	
	public MeetingInstanceBase getMeetingInstanceBase() {
		return meetingInstanceBase;
	}

	public void setMeetingInstanceBase(MeetingInstanceBase meetingInstanceBase) {
		this.meetingInstanceBase = meetingInstanceBase;
	}

	public List<MeetingAttendant> getInvitedAttendants() {
		return invitedAttendants;
	}

	public void setInvitedAttendants(List<MeetingAttendant> invitedAttendants) {
		this.invitedAttendants = invitedAttendants;
	}

	public List<MeetingAttendant> getActualAttendants() {
		return actualAttendants;
	}

	public void setActualAttendants(List<MeetingAttendant> actualAttendants) {
		this.actualAttendants = actualAttendants;
	}

	public List<MeetingAttendant> getUnconfirmedActualAttendants() {
		return unconfirmedActualAttendants;
	}

	public void setUnconfirmedActualAttendants(List<MeetingAttendant> unconfirmedActualAttendants) {
		this.unconfirmedActualAttendants = unconfirmedActualAttendants;
	}

	public List<MeetingDiscussion> getPlannedDiscussions() {
		return plannedDiscussions;
	}

	public void setPlannedDiscussions(List<MeetingDiscussion> plannedDiscussions) {
		this.plannedDiscussions = plannedDiscussions;
	}

	public List<MeetingDiscussion> getActualDiscussions() {
		return actualDiscussions;
	}

	public void setActualDiscussions(List<MeetingDiscussion> actualDiscussions) {
		this.actualDiscussions = actualDiscussions;
	}

	public List<MeetingDiscussion> getUnconfirmedActualDiscussions() {
		return unconfirmedActualDiscussions;
	}

	public void setUnconfirmedActualDiscussions(List<MeetingDiscussion> unconfirmedActualDiscussions) {
		this.unconfirmedActualDiscussions = unconfirmedActualDiscussions;
	}

	public List<Attachment> getMeetingAttachments() {
		return meetingAttachments;
	}

	public void setMeetingAttachments(List<Attachment> meetingAttachments) {
		this.meetingAttachments = meetingAttachments;
	}

	public List<Attachment> getInstanceAttachments() {
		return instanceAttachments;
	}

	public void setInstanceAttachments(List<Attachment> instanceAttachments) {
		this.instanceAttachments = instanceAttachments;
	}

	public List<Attachment> getMmAttachments() {
		return mmAttachments;
	}

	public void setMmAttachments(List<Attachment> mmAttachments) {
		this.mmAttachments = mmAttachments;
	}

	public List<MeetingMinutes> getMinutes() {
		return minutes;
	}

	public void setMinutes(List<MeetingMinutes> minutes) {
		this.minutes = minutes;
	}
	
	// ============== Form management ================
	
	private int beanSerialNumber = -1;
	
	/**
	 * Stays -1 until set, which makes computeInputColumnName add no suffix.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	/**
	 * Filled by markLabel and applied to the FormSetting only when toFormSetting runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	/**
	 * Each recorded property name gets the same serial suffix rule as the values put by
	 * toFormSetting.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String propName : invalidFieldNames)
			fs.markLabel(computeInputColumnName(propName));
	}
	
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
	// Name: bean simple property name.
	@Override
	public String getValue(String name) {
		// Any exception, including the NullPointerException from a null property value, yields an
		// empty string.
		try { return pUtil.getSimpleProperty(this, name).toString(); } 
		catch (Exception e) { return ""; }
	}
	
	/**
	 * For a converted name N, serial 3 gives N_3 and serial -1 gives N alone.
	 */
	private String computeInputColumnName(String propName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propName);
		else
			return (CtuUtil.convertBeanPropertyNameToInputColumnName(propName) + "_" + beanSerialNumber); 
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// The descriptors cover every readable property, including the one from getClass, and
			// list properties are written as their toString text.
			PropertyDescriptor[] props = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < props.length; i++) {
				String propName = props[i].getName();
				String inputColName = computeInputColumnName(propName);
				String propValue = getValue(propName);
				fs.put(inputColName, propValue);
			}
		} catch (Exception e) { }
		// Runs outside the try, so labels are marked even if copying properties stopped partway.
		markFormSettingLabel(fs);
	}
	
	// =========== END of Form management ===============

	public MeetingInstance() {
		// With every list null, init fills no cache and leaves the base record null.
		init();
	}

}
