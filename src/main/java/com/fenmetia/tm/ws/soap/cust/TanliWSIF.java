/*
 * Turns a meeting-type issue into a scheduled meeting and links the two. A web-service call
 * validates the token and loads the issue. The issue's user-defined attributes (UDAs), looked up
 * by name and type code, fill in the meeting's place, date, times, minutes and attendees. A link
 * stored on the issue decides whether an existing meeting instance is updated, a new instance of
 * an existing meeting is created, or a brand-new meeting is created, and the resulting link is
 * written back to that same attribute. When minutes are present, a chat model extracts to-do tasks
 * from them, and these are saved along with the meeting.
 */
package com.fenmetia.tm.ws.soap.cust;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.cust.tanli.TanliSyncDaoIF;
import com.fenmetia.tm.ws.soap.WSIFBase;

import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.chat.response.ChatResponse;
import dev.langchain4j.model.openai.OpenAiChatModel;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TanliWSIF extends WSIFBase {
	private static final Logger _cat = LoggerFactory.getLogger(TanliWSIF.class);
    /**
     * These are UDA names looked up on the issue, except summary, which is the issue type name
     * that doProcess requires.
     */
    private static final String summary = "開會/會議";
	private static final String site = "地點";
	private static final String date = "開庭/會議日期";
	private static final String start = "開始時間";
	private static final String end = "結束時間";
	private static final String attendee = "需發信律師/助理";
	private static final String minutes = "開庭/會議紀要";
	private static final String url = "會議資訊";
	/**
	 * Used only to write the meeting link back into the issue's link attribute.
	 */
	@Autowired
	private TanliSyncDaoIF tanliSyncDao;
	
	/**
	 * Errors are only logged, so the caller always receives {"status":200} whether or not the
	 * meeting was saved.
	 */
	public String meetingProcess(String securityToken, int userKey, int issueObjKey) {
		JSONObject response = new JSONObject();
		//to validate the security token
		try {
			APIUserInfo apiUserInfo = validateToken(securityToken);
			// validateToken comes from WSIFBase, and doProcess throws on any validation or lookup
			// failure, so both end up in the catch blocks below.
			doProcess(apiUserInfo, userKey, issueObjKey);
		}
		catch (SecurityException e) {
			_cat.warn("check Security is failed", e);
		}
		catch (Exception e) {
			_cat.warn("acme exception", e);
		}

		response.put("status", 200);

		return response.toString();
	}
	
	private void doProcess(APIUserInfo apiUserInfo, int userKey, int issueObjKey) throws Exception {
		Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
		User user = userIF.getUserByUserKey(company, userKey);
		Issue issue = marsIF.getIssue(issueObjKey);
		IssueType issueType = marsIF.getIssueType(issue.getIssueTypeKey());
		// Any other issue type aborts before a meeting is built.
		if(!issueType.getIssueTypeName().equals(summary))
			throw new ValidationException("issue type mismatch, expected: " + summary);

		MarsUda marsUda = marsIF.getMarsModule(company).getMarsUda();
		List<MarsUdaDef> udaDefList = marsUda.getAllUdaOrder(issue.getIssueTypeKey());
		MeetingInstanceV2 meeting = getMeeting(company, userKey, marsUda, udaDefList, issue);
		meeting.setCompanyKey(company.getCompanyKey());

		List<MeetingAttendeeV2> attendees = getAttendees(company,userKey, udaDefList, issue);
		
		// The link attribute holds text of the form "url;label", as written at the end of this
		// method; only the part before ';' is parsed for keys.
		int urlRefNo = getUdaRefNo(company, userKey, issueObjKey, udaDefList, url, 9);
		String value = issue.getUdaValue(urlRefNo);
		MeetingInstanceV2 ret = null;
		if (value != null && !value.isEmpty()) {
			String linkUrl = value.split(";")[0];
			
			List<NameValuePair> params = URLEncodedUtils.parse(URI.create(linkUrl), StandardCharsets.UTF_8);
			// A missing key yields 0, so an instance key takes precedence, and a link with neither
			// key falls through to creating a new meeting.
			int meetingInstanceKey = getParamValue(params, "meetingInstanceKey");
			int meetingKey = getParamValue(params, "meetingKey");
			
			if (meetingInstanceKey != 0) {
				MeetingInstanceV2 oldMeeting = meetingDao.loadMeetingInstance(company.getCompanyKey(),
						meetingInstanceKey);

				if (oldMeeting != null) {
					// Identity, sequence, host and recorder come from the stored instance, so the
					// update targets it instead of keeping the issue creator's defaults set in
					// getMeeting.
					meeting.setMeetingKey(oldMeeting.getMeetingKey());
					meeting.setMeetingInstanceKey(oldMeeting.getMeetingInstanceKey());
					meeting.setSeqNo(oldMeeting.getSeqNo());
					meeting.setHostUserKey(oldMeeting.getHostUserKey());
					meeting.setRecorderUserKey(oldMeeting.getRecorderUserKey());
					List<JSONObject> todoList = new ArrayList<>();

					// Tasks are extracted only when the stored instance has no minutes yet;
					// otherwise an empty task list is passed to the update.
					if (oldMeeting.getMinutesContent().isEmpty()) {
						todoList = genMeetingTask(company, user, meeting);
					}
					
					ret = meetingIF.updateMeetingInstanceAndProcessOldFile(company, user, oldMeeting, meeting, 
							attendees, new ArrayList<>(), new ArrayList<>(), new HashMap<>(), null, null, todoList);
				}					
			} 
			else if (meetingKey != 0) {
				MeetingV2 oldMeeting = meetingDao.loadMeeting(company.getCompanyKey(),
						meetingKey);
				
				if (oldMeeting != null) {
					// Sequence number 0 and the existing meeting's host, recorder and creator are
					// used for the new instance created under that meeting.
					meeting.setMeetingKey(meetingKey);
					meeting.setSeqNo(0);
					meeting.setHostUserKey(oldMeeting.getHostUserKey());
					meeting.setRecorderUserKey(oldMeeting.getRecorderUserKey());
					meeting.setCreateBy(oldMeeting.getCreateBy());
					List<JSONObject> todoList = genMeetingTask(company, user, meeting);		
					
					ret = meetingIF.createMeetingInstance(company, user, meeting, attendees, 
							new ArrayList<>(), new ArrayList<>(), null, null, todoList);
				}
			}
		}
		// Reached when there is no link, when neither key is present, or when the referenced
		// meeting or instance is not found.
		if (ret == null) {
			List<JSONObject> todoList = genMeetingTask(company, user, meeting);	
			ret = meetingIF.createMeeting(company, user, meeting, attendees, 
					new ArrayList<>(), new ArrayList<>(), null, null, todoList);
		}
		
		// An instance is linked by its instance key, and a new meeting by its meeting key plus
		// start date, e.g. "?meetingKey=12&startDate=..."; the appended label keeps the
		// "url;label" form parsed above.
		String meetingUrl = _app.computeHttpsUrl(company.getDomainId()) + "/meeting_management" +
				(ret.isInstance() ? "?meetingInstanceKey=" + ret.getMeetingInstanceKey() :
					"?meetingKey=" + ret.getMeetingKey() + "&startDate=" + ret.getStartCtuDate().toString()) +
					";會議連結";
		tanliSyncDao.updateIssueUda(issue, urlRefNo, meetingUrl);
	}
	
	/**
	 * Builds an unsaved meeting from the issue; host and recorder default to the issue creator,
	 * and doProcess overrides them when it reuses a stored meeting.
	 */
	private MeetingInstanceV2 getMeeting(Company company, int userKey, MarsUda marsUda,
			List<MarsUdaDef> udaDefList, Issue issue) throws Exception {
		int issueObjKey = issue.getIssueObjKey();
		MeetingInstanceV2 meeting = new MeetingInstanceV2();
		meeting.setSummary(issue.getSummary());
		meeting.setHostUserKey(issue.getCreatedBy());
		meeting.setRecorderUserKey(issue.getCreatedBy());
		meeting.setIsPublic("Y");
		meeting.setRepeatType(0);

		meeting.setExternalMeetingLocation(
				issue.getUdaValue(getUdaRefNo(company, userKey, issueObjKey, udaDefList, site, 6)));
		meeting.setMinutesContent(
				issue.getUdaValue(getUdaRefNo(company, userKey, issueObjKey, udaDefList, minutes, 6)));

		try {
			// The date attribute must hold a yyyymmdd integer; a non-numeric or absent value logs
			// a missing-data entry on the issue and aborts.
			int yyyymmdd = Integer.parseInt(
					issue.getUdaValue(getUdaRefNo(company, userKey, issueObjKey, udaDefList, date, 3)));
			meeting.setStartDate(yyyymmdd);
			meeting.setEndDate(yyyymmdd);
		}
		catch(NumberFormatException e) {
			marsIF.createMarsModLogs(company.getCompanyKey(), userKey, issueObjKey,
					String.format("* 外部服務：%s 缺少資料", date));
			throw new Exception("gen meeting fail");
		}
		
		meeting.setStartTime(
				formatTime(company, userKey, issue, start, 
				getUdaRefNo(company, userKey, issueObjKey, udaDefList, start, 12))
				);

		meeting.setEndTime(
				formatTime(company, userKey, issue, end,
				getUdaRefNo(company, userKey, issueObjKey, udaDefList, end, 12))
				);
		
		// end not after start: default to a two-hour meeting, rolling over to the next day if needed
		if(meeting.getEndTime() <= meeting.getStartTime()) {
        	LocalTime newEndTime = LocalTime.of(meeting.getStartTime() / 100, meeting.getStartTime() % 100);
        	newEndTime = newEndTime.plusMinutes(120);
        	meeting.setEndTime(newEndTime.getHour() * 100 + newEndTime.getMinute());
        	// Times are HHMM integers, so a start of 2300 gives an end of 0100 after LocalTime
        	// wraps; the end is then still not after the start, so the end date moves one day
        	// forward.
        	if(meeting.getEndTime() <= meeting.getStartTime()) {
				CtuDate newEndDate = meeting.getEndCtuDate();
				newEndDate.addDays(1);
				meeting.setEndDate(newEndDate.getYYYYMMDD());
        	}
        }

		meeting.setIsAlarmed("Y");
		meeting.setAlarmWhen("0,5");

		return meeting;
	}
	
	/**
	 * The attendee attribute is a comma-separated list of user IDs; each is trimmed and looked up,
	 * unknown IDs are logged and skipped, and an empty or absent value yields no attendees.
	 */
	private List<MeetingAttendeeV2> getAttendees(Company company, int userKey, List<MarsUdaDef> udaDefList,
			Issue issue) throws ServerException {
		List<MeetingAttendeeV2> attendees = new ArrayList<>();
	
		String attendeeValue = issue.getUdaValue(
				getUdaRefNo(company, userKey, issue.getIssueObjKey(), udaDefList, attendee, 4));
		
		if (attendeeValue != null && !attendeeValue.isEmpty()) {
	        String[] attendeeUserIds = attendeeValue.split(",");
	        for (String userId : attendeeUserIds) {
	            if (!userId.isEmpty()) {
	                User attendeeUser = userIF.getUserByUserID(company, userId.trim());
	                if (attendeeUser != null) {
	                    MeetingAttendeeV2 meetingAttendee = new MeetingAttendeeV2();
	                    meetingAttendee.setAttendeeUserKey(attendeeUser.getUserKey());
	                    attendees.add(meetingAttendee);
	                } else {
	                    _cat.warn("Attendee user not found: " + userId);
	                }
	            }
	        }
	    }
		
		return attendees;
	}	

	/**
	 * Returns an empty list when there are no minutes; otherwise it asks the chat model,
	 * configured from application settings and the company's API key, for a JSON object containing
	 * a "tasks" array.
	 */
	private List<JSONObject> genMeetingTask(Company company, User user, MeetingInstanceV2 meeting) {
		if (meeting.getMinutesContent().isEmpty()) {
			return new ArrayList<>();
		}

		List<JSONObject> result = new ArrayList<>();

		// Today's date is passed along with the minutes and the user to build the prompt text.
		String queryContent = meetingIF.preprocessGPTData(meeting.getMinutesContent(), user,
				LocalDate.now().toString());

		OpenAiChatModel model = OpenAiChatModel.builder().modelName(_app.getModelName()).apiKey(company.getApiKey())
				.responseFormat(_app.getResponseFormat()).temperature(_app.getTemperature()).build();

		ChatResponse answer = model.chat(SystemMessage.from(_app.getSystemMessage()),
				UserMessage.from(queryContent));
		JSONObject gptResponse = new JSONObject(answer.aiMessage().text());

		JSONArray tasks = gptResponse.getJSONArray("tasks");
		meetingIF.processGPTData(tasks, company);

		// Each task is rewritten into the field set of a to-do issue of the company's to-do issue
		// type.
		int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(company.getCompanyKey());
		List<IssuePriority> priorities = marsIF.getIssuePriorities(company.getCompanyKey(), toDoIssueTypeKey);

		for (Object obj : tasks) {
			JSONObject task = (JSONObject) obj;
			task.put("issueObjKey", 0);
			task.put("summary", task.optString("task"));
			task.put("issue_type_key", toDoIssueTypeKey);

			// A due date sets the planned finish to that day at 17:00.
			if (!task.optString("dueDate").isEmpty()) {
				task.put("plan_finish0", task.optString("dueDate"));
				task.put("plan_finish1", "17");
				task.put("plan_finish2", "00");
			}

			task.put("memo", "");
			task.put("rootObjKey", 97);
			task.put("parentObjKey", 97);
			// Uses the first priority listed for the to-do type.
			task.put("priority", priorities.get(0).getPriorityKey());
			// An ownerKey of 0 falls back to the requesting user; the original key is then
			// removed, and the manager copies the resolved owner.
			task.put("owner_key", task.getInt("ownerKey") == 0 ? user.getUserKey() : task.getInt("ownerKey"));
			task.remove("ownerKey");
			task.put("manager_key", task.getInt("owner_key"));
			task.put("mode", 3);
			task.put("issue_state_key", task.getInt("issueStateKey"));

			result.add(task);
		}

		return result;
	}
	
	/**
	 * Returns the time as an HHMM integer rounded to the nearest five minutes. Values longer than
	 * four characters are read from the text after the last space. In both cases the number means
	 * minutes since midnight, e.g. 570 gives 9:30, returned as 930. Any failure, including an
	 * absent value, logs a missing-data entry naming the column and rethrows.
	 */
	private int formatTime(Company company, int userKey,
			Issue issue, String column, int refNo) throws Exception {
		try {
	        String udaValue = issue.getUdaValue(refNo);
	        LocalTime time;	        
	        if (udaValue.length() > 4) {
	        	int last = udaValue.lastIndexOf(" ");
	        	int timeValue = Integer.parseInt(udaValue.substring(last).trim());
				time = LocalTime.of(timeValue / 60, timeValue % 60);		
	        }
	        else {    
	        	int timeValue = Integer.parseInt(udaValue);
	        	time = LocalTime.of(timeValue / 60, timeValue % 60);
	        }

	        // round to the nearest five minutes
	        int minute = time.getMinute() % 10;
	        // A last minute digit of 8 or 9 rounds up to the next ten, 3 to 7 goes to the five,
	        // and 0 to 2 rounds down; e.g. 9:38 becomes 9:40, 9:37 becomes 9:35 and 9:41 becomes
	        // 9:40.
	        if(minute >= 8) {
				time = time.plusMinutes(10 - minute);
	        }
	        else if (minute >= 3) {
				time = time.plusMinutes(5 - minute);
	        }
	        else {
	        	time = time.plusMinutes(-minute);
	        }
	        
	        return time.getHour() * 100 + time.getMinute();
		} catch (Exception e) {
			marsIF.createMarsModLogs(company.getCompanyKey(), userKey, issue.getIssueObjKey(),
					String.format("* 外部服務：%s 缺少資料", column));
			throw new Exception("gen meeting fail");
		}
	}
	
	/**
	 * Returns the first parameter with this name as an int, or 0 if it is absent; a non-numeric
	 * value throws NumberFormatException.
	 */
	private int getParamValue(List<NameValuePair> params, String paramName) {
        return params.stream()
        		.filter(x -> x.getName().equals(paramName))
        		.mapToInt(x -> Integer.parseInt(x.getValue()))
        		.findFirst().orElse(0);
	}
	
	/**
	 * Finds the reference number of the first attribute definition matching both the name and the
	 * type code. If none matches, it logs a not-found entry on the issue and throws
	 * NoSuchElementException, which ends the whole process.
	 */
	private int getUdaRefNo(Company company, int userKey, int issueObjKey,
			List<MarsUdaDef> udaDefList, String udaName, int udaType) {
		return udaDefList
				.stream()
				.filter(x -> x.getName().equals(udaName) && x.getUdaType() == udaType)
				.findFirst()
				.map(MarsUdaDef::getRefNo)
				.orElseThrow(() -> {
					marsIF.createMarsModLogs(company.getCompanyKey(), userKey, issueObjKey,
							String.format("* 外部服務 %s 不存在", udaName));
					return new NoSuchElementException(udaName + " 不存在");
				});
	}
}
