package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingLogV2;
import com.fenmetia.tm.data.MeetingRoomV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 미팅 DAO 인터페이스
 *
 */
public interface MeetingDaoIF {

	/**
	 * 미팅 객체를 읽는다.
	 */
	MeetingV2 loadMeeting(int companyKey, int meetingKey);

	/**
	 * 전체 미팅 객체를 읽는다.
	 */
	List<MeetingV2> loadMeetings(int companyKey);

	/**
	 * 전체 미팅 객체를 검색조건으로 읽는다.
	 */
	List<MeetingV2> loadMeetingsWithCondition(int companyKey, int meetingRoomKey, String word, CtuDate planTimeStart, CtuDate planTimeEnd, boolean canceled);

	/**
	 * 유저 키로 미팅 객체을 읽는다.
	 */
	List<MeetingV2> loadMeetingsByUserKey(int companyKey, int userKey, CtuDate planTimeStart, CtuDate planTimeEnd);

	/**
	 * 회의실 키로 미팅 객체을 읽는다.
	 */
	List<MeetingV2> loadMeetingsByMeetingRoomKey(int companyKey, int meetingRoomKey, CtuDate planTimeStart, CtuDate planTimeEnd);

	/**
	 * 미팅 인스턴스 객체를 읽는다.
	 */
	MeetingInstanceV2 loadMeetingInstance(int companyKey, int meetingInstanceKey);

	/**
	 * 회의실 예약이 일정 기간에 존재하는 미팅 인스턴스 객체를 읽는다.
	 */
	List<MeetingInstanceV2> loadMeetingInstancesInPeriod(int companyKey, int meetingRoomKey, int planDateStart, int planDateEnd, User loginUser);

	/**
	 * 미팅 인스턴스의 순번 집합을 읽는다.
	 */
	Set<Integer> loadMeetingInstanceSeqSet(int companyKey, int meetingKey);

	/**
	 * 전체 미팅 인스턴스 객체를 검색조건으로 읽는다.
	 */
	List<MeetingInstanceV2> loadMeetingInstancesWithCondition(int companyKey, int meetingRoomKey, String word, CtuDate planTimeStart, CtuDate planTimeEnd, int attendance, boolean canceled);

	/**
	 * 유저 키로 미팅 인스턴스 객체을 읽는다.
	 */
	List<MeetingInstanceV2> loadMeetingInstancesByUserKey(int companyKey, int userKey, CtuDate planTimeStart, CtuDate planTimeEnd);

	/**
	 * 회의실 키로 미팅 인스턴스 객체을 읽는다.
	 */
	List<MeetingInstanceV2> loadMeetingInstancesByMeetingRoomKey(int companyKey, int meetingRoomKey, CtuDate planTimeStart, CtuDate planTimeEnd);

	/**
	 * 미팅 객체를 생성한다.
	 */
	void createMeeting(MeetingV2 meeting);

	/**
	 * 미팅 객체를 수정한다.
	 */
	void updateMeeting(MeetingV2 meeting);

	/**
	 * 미팅 반복 마감 종료일만 수정한다.
	 */
	void updateMeetingRepeatEndDate(int companyKey, int meetingKey, int date);

	/**
	 * 미팅 객체를 취소한다.
	 */
	void cancelMeeting(int companyKey, int meetingKey);

	/**
	 * 미팅 인스턴스 객체를 생성한다.
	 */
	void createMeetingInstance(MeetingInstanceV2 meeting);

	/**
	 * 미팅 인스턴스 객체를 수정한다.
	 */
	void updateMeetingInstance(MeetingInstanceV2 meeting);

	/**
	 * 미팅 인스턴스의 회의록 키를 수정한다.
	 */
	void updateMeetingInstanceWithMinutesKey(int meetingInstanceKey, int minutesKey);

	/**
	 * 미팅 인스턴스 객체를 취소한다.
	 */
	void cancelMeetingInstance(int companyKey, int meetingInstanceKey);

	/**
	 * 미팅의 하위 모든 미팅 인스턴스 객체를 취소한다.
	 */
	void cancelMeetingInstances(int companyKey, int meetingKey);

	/**
	 * 미팅의 특정 일자 이후에 생성된 미팅 인스턴스 객체를 취소한다.
	 */
	void cancelMeetingInstancesAfterDate(int companyKey, int meetingKey, int date);

	/**
	 * 미팅의 참석자 객체를 읽는다.
	 */
	List<MeetingAttendeeV2> loadMeetingAttendees(int companyKey, int meetingKey);

	/**
	 * 미팅의 참석자(외부인) 객체를 읽는다.
	 */
	List<MeetingAttendeeV2> loadMeetingAttendeeExts(int companyKey, int meetingKey);

	/**
	 * 미팅 인스턴스 참석자 객체를 읽는다.
	 */
	List<MeetingAttendeeV2> loadMeetingInstanceAttendees(int companyKey, int meetingInstanceKey);

	/**
	 * 미팅 인스턴스 참석자(외부인) 객체를 읽는다.
	 */
	List<MeetingAttendeeV2> loadMeetingInstanceAttendeeExts(int companyKey, int meetingInstanceKey);

	/**
	 * 미팅의 참석자 객체를 생성한다.
	 */
	void batchCreateMeetingAttendee(List<MeetingAttendeeV2> meetingAttendees, int companyKey);

	/**
	 * 미팅의 참석자(외부인) 객체를 생성한다.
	 */
	void batchCreateMeetingAttendeeExt(List<MeetingAttendeeV2> meetingAttendeeExt, int companyKey);

	/**
	 * 미팅 인스턴스 참석자 객체를 생성한다.
	 */
	void batchCreateMeetingInstanceAttendee(List<MeetingAttendeeV2> meetingInstanceAttendees, int companyKey);

	/**
	 * 미팅 인스턴스 참석자(외부인) 객체를 생성한다.
	 */
	void batchCreateMeetingInstanceAttendeeExt(List<MeetingAttendeeV2> meetingInstanceAttendeesExt, int companyKey);

	/**
	 * 미팅 참석자 객체를 삭제한다.
	 */
	void deleteMeetingAttendee(int companyKey);

	/**
	 * 미팅 참석자(외부인) 객체를 삭제한다.
	 */
	void deleteMeetingAttendeeExt(int companyKey);

	/**
	 * 미팅 인스턴스 참석자 객체를 삭제한다.
	 */
	void deleteMeetingInstanceAttendee(int companyKey);

	/**
	 * 미팅 인스턴스 참석자(외부인) 객체를 삭제한다.
	 */
	void deleteMeetingInstanceAttendeeExt(int companyKey);

	/**
	 * 미팅 첨부파일 객체를 읽는다.
	 */
	MeetingAttachmentV2 loadMeetingAttachment(int companyKey, int meetingAttachmentKey);

	/**
	 * 미팅의 첨부파일 객체를 읽는다.
	 */
	List<MeetingAttachmentV2> loadMeetingAttachments(int companyKey, int meetingKey);

	/**
	 * 미팅의 첨부파일 맵을 읽는다.
	 */
	Map<Integer, MeetingAttachmentV2> loadMeetingAttachmentsMap(int companyKey, int meetingKey);

	/**
	 * 미팅 인스턴스의 첨부파일 객체를 읽는다.
	 */
	List<MeetingAttachmentV2> loadMeetingInstanceAttachments(int companyKey, int meetingInstanceKey);

	/**
	 * 미팅 인스턴스의 첨부파일 맵을 읽는다.
	 */
	Map<Integer, MeetingAttachmentV2> loadMeetingInstanceAttachmentsMap(int companyKey, int meetingInstanceKey);

	/**
	 * 미팅 인스턴스의 회의록을 읽는다.
	 */
	MeetingAttachmentV2 loadMeetingInstanceMinutes(int companyKey, int meetingInstanceKey);

	/**
	 * 미팅 첨부파일 객체를 생성한다.
	 */
	void createMeetingAttachment(MeetingAttachmentV2 meetingAttachment);

	/**
	 * 미팅 첨부파일 객체를 삭제한다.
	 */
	void deleteMeetingAttachment(int companyKey, int meetingAttachmentKey);

	/**
	 * 로그 객체 전체를 읽는다.
	 */
	List<MeetingLogV2> loadLogs(int companyKey, int meetingKey);

	/**
	 * 로그 객체를 생성한다.
	 */
	void createLog(int companyKey, int meetingKey, int userKey, String description);

	/**
	 * 전체 회의실 객체를 읽는다.
	 */
	List<MeetingRoomV2> loadMeetingRooms(int companyKey);

	/**
	 * 전체 회의실 객체를 읽는다. (already deleted objects included)
	 */
	List<MeetingRoomV2> loadAllMeetingRooms(int companyKey);

	/**
	 * 전체 회의실 객체를 맵으로 읽는다.
	 */
	Map<Integer, MeetingRoomV2> loadMeetingRoomsMap(int companyKey);

	/**
	 * 회의실 객체를 생성한다.
	 */
	void createMeetingRoom(MeetingRoomV2 meetingRoom);

	/**
	 * 회의실 객체를 수정한다.
	 */
	void updateMeetingRoom(MeetingRoomV2 meetingRoom);

	/**
	 * 회의실 객체를 삭제한다.
	 */
	void deleteMeetingRoom(int companyKey, int meetingRoomKey);

	/**
	 * 회의실 객체의 삭제 상태를 원복한다.
	 */
	void undeleteMeetingRoom(int companyKey, int meetingRoomKey);

	/**
	 * 키를 생성한다(시퀀스용).
	 */
	List<Integer> genNewKeys(String sequenceName, int genKeyCount);

	/**
	 * 사용자의 일정용 미팅 객체를 읽는다.
	 */
	List<MeetingV2> loadMeetingsForMyEvent(int companyKey, int userKey, CtuDate startDate, CtuDate endDate);

	/**
	 * 사용자의 일정용 미팅 인스턴스 객체를 읽는다.
	 */
	List<MeetingInstanceV2> loadMeetingInstancesForMyEvent(int companyKey, int userKey, CtuDate startDate, CtuDate endDate);
}
