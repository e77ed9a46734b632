package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
	
	private final Logger _cat = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private ProjectIF projectIF = null;
	
	@Autowired
	private MarsIF _marsIF = null;
	
	private void updateMeetingAgenda(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		String newAgenda = fs.getValue("agenda");
		boolean isSingleInstance = (fs.getValue("isSingleInstance").equals("true"));
		if (meetingObjKey > 0) {
			try {
				if (meetingInstanceID == 0 || isSingleInstance) {
					MeetingBase oldMeetingBase = _marsIF.getMeetingBase(meetingObjKey);
					_marsIF.updateMeetingAgenda(company, user, oldMeetingBase, meetingInstanceID, newAgenda);
				} else {
					_marsIF.updateMeetingInstanceAgenda(company, user, meetingObjKey, meetingInstanceID, newAgenda);
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				_cat.warn("update meeting agenda failed ", e);
				ve.addMessage("msg.mars.update_meeting_agenda_fail");
			}
		} else {
			ve.addMessage("msg.mars.update_meeting_agenda_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	
	private void updateMeetingNote(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		String newNote = fs.getValue("note");
		boolean isSingleInstance = (fs.getValue("isSingleInstance").equals("true"));

		if (meetingObjKey > 0) {
			try {
				if (meetingInstanceID == 0 || isSingleInstance) {
					MeetingBase oldMeetingBase = _marsIF.getMeetingBase(meetingObjKey);
					_marsIF.updateMeetingNote(company, user, oldMeetingBase, meetingInstanceID, newNote);
				} else {
					_marsIF.updateMeetingInstanceNote(company, user, meetingObjKey, meetingInstanceID, newNote);
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				_cat.warn("update meeting note failed ", e);
				ve.addMessage("msg.mars.update_meeting_note_fail");
			}
		} else {
			ve.addMessage("msg.mars.update_meeting_note_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void addMeetingAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		JSONObject reMap = new JSONObject();
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		List<String> keys = CtuUtil.makeTokens(fs.getValue("userKeys"), ",");	
		int keySize = keys.size();
		Integer[] attendantIDArray = new Integer[keySize];
		Arrays.fill(attendantIDArray, -1);
		if (meetingObjKey > 0 && keySize > 0) {
			try {
				List<MeetingAttendant> dbHasAttendant = new ArrayList<MeetingAttendant>();
				if (meetingInstanceID == 0) {
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeeting(meetingObjKey));
				} else {
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, meetingInstanceID));
					if (mmObjKey > 0) {
						dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey));
					}
				}
				List<Integer> hasAdd = new ArrayList<Integer>();
				for (int i = 0; i < keySize; i++) {
					String userKeyString = keys.get(i);
					boolean canAdd = true;
					if (userKeyString.trim().length() != 0) {
						int userKey = Integer.parseInt(userKeyString);
						if (!hasAdd.contains(userKey)) {
							hasAdd.add(userKey);
							for (MeetingAttendant attendant: dbHasAttendant) {
								if (attendant.getUserKey() == userKey) {
									canAdd = false;
									break;
								}
							}
							if (canAdd) {
								int attendantID = _marsIF.createMeetingAttendant(meetingObjKey, meetingInstanceID, mmObjKey, userKey, "C");
								attendantIDArray[i] = attendantID;
							}
						}
					}
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_attendant_fail");
			}
		} else {
			ve.addMessage("msg.mars.create_meeting_attendant_fail");
		}
		try {
			reMap.put("attendantID", new JSONArray(attendantIDArray));
		} catch (JSONException e) {
			_cat.warn("addMeetingAttendant failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}
	
	private void deleteMeetingAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingAttendantID = fs.getInt("meetingAttendantID", 0);
		
		if (meetingAttendantID > 0) {
			try {
				_marsIF.deleteMeetingAttendant(meetingAttendantID);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.delete_meeting_attendant_fail");
			}
		} else {
			ve.addMessage("msg.mars.delete_meeting_attendant_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void addMeetingExtAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();

		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		String name = fs.getValue("name");
		String company = fs.getValue("company");
		String title = fs.getValue("title");
		String workPhone = fs.getValue("phone");
		String workPhoneExt = fs.getValue("phoneExt");
		String mobilePhone = fs.getValue("moblie");
		String email = fs.getValue("email");
		
		boolean canAdd = (meetingObjKey > 0);
		if (!canAdd) {
			ve.addMessage("msg.mars.create_meeting_ext_attendant_fail");
		}
		if (canAdd) {
			BasicValidation.validateStringLength(fs, "name", rb.getString("wm.label.name"), false, 255, ve, rb);
			BasicValidation.validateStringLength(fs, "company", rb.getString("wm.label.mars_department") + "/" + rb.getString("wm.label.company_name"), true, 255, ve, rb);
			BasicValidation.validateStringLength(fs, "title", rb.getString("wm.label.mars_post"), true, 255, ve, rb);
			BasicValidation.validateStringLength(fs, "email", rb.getString("wm.label.mars_email"), true, 255, ve, rb);
			BasicValidation.validateEmailId(fs, "email", true, ve);
			BasicValidation.validateStringLength(fs, "phone", rb.getString("wm.label.user_work_phone"), true, 25, ve, rb);
			BasicValidation.validateStringLength(fs, "phoneExt", rb.getString("wm.label.mars_phone_ext"), true, 25, ve, rb);
			BasicValidation.validateStringLength(fs, "moblie", rb.getString("wm.label.mars_mobile_phone"), true, 25, ve, rb);
			if (ve.hasMessage()) {
				canAdd = false;
			}
		}
		int attendantID = -1;
		if (canAdd) {
			try {
				attendantID = _marsIF.createMeetingExtAttendant(meetingObjKey, meetingInstanceID, mmObjKey, null, name, company, title, email, workPhone, workPhoneExt, mobilePhone, "C");
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_ext_attendant_fail");
			}
		}
		JSONObject reMap = new JSONObject();
		try {
			reMap.put("attendantID", String.valueOf(attendantID));
		} catch (JSONException e) {
			_cat.warn("addMeetingExtAttendant failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}
	
	private void deleteMeetingExtAttendant(WebContext cont) throws SkipTemplateException, ServerException {
		ValidationException ve = new ValidationException();
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int meetingAttendantID = fs.getInt("meetingAttendantID", 0);
		
		if (meetingAttendantID > 0) {
			try {
				_marsIF.deleteMeetingExtAttendant(meetingAttendantID);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				_cat.warn("delete ext attendant failed! ", e);
				ve.addMessage("msg.mars.delete_meeting_ext_attendant_fail");
			}
		} else {
			ve.addMessage("msg.mars.delete_meeting_ext_attendant_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void addMeetingDiscussion(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		List<String> keys = CtuUtil.makeTokens(fs.getValue("issueKeys"), ",");	
		int keySize = keys.size();
		Integer[] discussionIDArray = new Integer[keySize];
		Arrays.fill(discussionIDArray, -1);
		if (meetingObjKey > 0 && keySize > 0) {
			try {
				List<MeetingDiscussion> dbHasDiscussion = new ArrayList<MeetingDiscussion>();
				if (meetingInstanceID == 0) {
					dbHasDiscussion.addAll(_marsIF.getMeetingDiscussionsByMeeting(meetingObjKey, company));
				} else {
					dbHasDiscussion.addAll(_marsIF.getMeetingDiscussionsByMeetingInstance(meetingObjKey, meetingInstanceID, company));
					if (mmObjKey > 0) {
						dbHasDiscussion.addAll(_marsIF.getMeetingDiscussionsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey, company));
					}
				}
				List<Integer> hasAdd = new ArrayList<Integer>();
				for (int i = 0; i < keySize; i++) {
					String issueObjKeyString = keys.get(i);
					boolean canAdd = true;
					if (issueObjKeyString.trim().length() != 0) {
						int issueObjKey = Integer.parseInt(issueObjKeyString);
						if (!hasAdd.contains(issueObjKey)) {
							hasAdd.add(issueObjKey);
							for (MeetingDiscussion discussion: dbHasDiscussion) {
								if (discussion.getIssueObjKey() == issueObjKey) {
									canAdd = false;
									break;
								}
							}
							if (canAdd) {
								int discussionID = _marsIF.createMeetingDiscussion(company, meetingObjKey, meetingInstanceID, mmObjKey, issueObjKey, "C");
								discussionIDArray[i] = discussionID;
							}
						}
					}
				}
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_discussion_fail");
			}
		} else {
			ve.addMessage("msg.mars.create_meeting_discussion_fail");
		}
		JSONObject reMap = new JSONObject();
		try {
			reMap.put("discussionID", new JSONArray(discussionIDArray));
		} catch (JSONException e) {
			_cat.warn("addMeetingDiscussion failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);
	}
	
	private void deleteMeetingDiscussion(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingDiscussionID = fs.getInt("meetingDiscussionID", 0);
		
		if (meetingDiscussionID > 0) {
			try {
				_marsIF.deleteMeetingDiscussion(company, meetingDiscussionID);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.delete_meeting_discussion_fail");
			}
		} else {
			ve.addMessage("msg.mars.delete_meeting_discussion_fail");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}		
	
	private void addAttendantByProjects(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingObjKey = fs.getInt("meetingObjKey", 0);
		int meetingInstanceID = fs.getInt("meetingInstanceID", 0);
		int mmObjKey = fs.getInt("mmObjKey", 0);
		List<String> projectObjKeyList = CtuUtil.makeTokens(fs.getValue("projectObjKeys"), ",");	
		
		JSONArray addUsers = new JSONArray(); 
		if (meetingObjKey > 0 && projectObjKeyList.size() > 0) {
			try {
				List<MeetingAttendant> dbHasAttendant = new ArrayList<MeetingAttendant>();
				if (meetingObjKey > 0) 
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeeting(meetingObjKey));
				if (meetingInstanceID > 0)
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingInstance(meetingObjKey, meetingInstanceID));
				if (mmObjKey > 0)
					dbHasAttendant.addAll(_marsIF.getMeetingAttendantsByMeetingMinutes(meetingObjKey, meetingInstanceID, mmObjKey));
				List<Integer> ignoreUserList = new ArrayList<Integer>();
				for (MeetingAttendant hasAttendant: dbHasAttendant) {
					ignoreUserList.add(hasAttendant.getUserKey());
				}
				getNeedAddUserList(addUsers, company, projectObjKeyList, ignoreUserList);
				_marsIF.addMeetingAttendants(meetingObjKey, meetingInstanceID, mmObjKey, addUsers);
				refreshMeetingOrInstanceCache(cont);
			} catch (ServerException e) {
				ve.addMessage("msg.mars.create_meeting_attendant_fail");
			}
		}
		JSONObject responseData = new JSONObject();
		try {
			responseData.put("users", addUsers);
		} catch (JSONException e) {
			_cat.warn("addAttendantByProjects failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}
	
	private void getAttendantByProjects(WebContext cont) throws SkipTemplateException, ServerException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		List<String> projectObjKeyList = CtuUtil.makeTokens(fs.getValue("projectObjKeys"), ",");	
		
		JSONArray addUsers = new JSONArray(); 
		if (projectObjKeyList.size() > 0) {
			try {
				getNeedAddUserList(addUsers, company, projectObjKeyList, null);
			} catch (ServerException e) {
			}
		}
		JSONObject responseData = new JSONObject();
		try {
			responseData.put("users", addUsers);
		} catch (JSONException e) {
			_cat.warn("getAttendantByProjects failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
	}

	private void getNeedAddUserList(JSONArray addUsers, Company company, List<String> projectObjKeyList, List<Integer> ignoreUserList) throws NumberFormatException, ServerException {
		if (ignoreUserList == null) ignoreUserList = new ArrayList<Integer>();
		User u ;
		JSONObject m;
		List<User> listUsers = new ArrayList<User>();
		for (String projectObjKey: projectObjKeyList) {
			int projKey = Integer.parseInt(projectObjKey);
			listUsers.addAll(projectIF.getProjTeam(company, projKey).getCanBrowseMembers());
		}
		for (Iterator<User> i = listUsers.iterator(); i.hasNext(); ) {
			u = i.next();
			if (!ignoreUserList.contains(u.getUserKey()) && u.isGroup() == false) {
				m = new JSONObject();
				try {
					m.put("key", "" + u.getUserKey());
					m.put("name", u.getUserName());
					m.put("id", u.getUserID());
					m.put("org", u.getOrg());
					m.put("title", u.getTitle());
					m.put("workPhone", u.getWorkPhone());
					m.put("workPhoneExt", u.getWorkPhoneExt());
					m.put("mobilePhone", u.getMobilePhone());
					m.put("email", u.getEmail());
				} catch (JSONException e) {
					_cat.warn("getNeedAddUserList failed!", e);
				}
				ignoreUserList.add(u.getUserKey());
				addUsers.put(m);
			}
		}
	}
	
	private void updateMeetingResolution(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		
		int meetingDiscussionID = fs.getInt("meetingDiscussionID", 0);
		try {
			MeetingDiscussion oldMeetingDiscussion = null;
			if (meetingDiscussionID <= 0 || (oldMeetingDiscussion = _marsIF.getMeetingDiscussion(meetingDiscussionID)) == null) {
				throw new Exception();
			}
			_marsIF.updateMeetingResolution(company, meetingDiscussionID, fs.getValue("resolution", oldMeetingDiscussion.getResolution()), fs.getValue("note", oldMeetingDiscussion.getNote()), oldMeetingDiscussion.getIssueModLogKeys());
			refreshMeetingInstancePath(cont);
		} catch (Exception e) {
			ve.addMessage("msg.validation.mars_update_mars_meeting_resolution_failed");
			_cat.warn("update meeting resolution failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
}
