/*
 * Coordinates the meeting lifecycle: meetings, their instances, attendees, attachments, to-do
 * issues and readable change logs are written through MeetingDaoIF and marsIF inside one
 * transaction per public entry point. Uploaded attachment bytes go to the company's meeting
 * attachment directory in a file named by the attachment key, so the database row must be inserted
 * before the file is written. Every create or update path ends in processTheEnd, which reloads the
 * record, re-registers its alarm and rebuilds its search index. Email and push notifications are
 * handed to a shared cached thread pool, and computeAlarm picks the next alarm time for a
 * meeting's upcoming occurrences.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingHandler;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingRoomV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.NotificationInfo;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose collaborators are all field-injected, so it is only usable as a
 * container-managed bean; the logger and thread pool are the only state it keeps of its own.
 */
@Service
public class MeetingIFImpl implements MeetingIF {

	private final Logger _cat = LoggerFactory.getLogger(this.getClass());
	/* 非同步寄送通知用的 thread pool */
	private static final ExecutorService executorService = Executors.newCachedThreadPool();
	@Autowired
	private Application app;
	@Autowired
	private MeetingDaoIF meetingDao;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private NotifierIF notifierIF;
	@Autowired
	private AlarmDaoIF alarmDao;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private DocIF docIF;
	@Autowired
	private PushNotificationIF pushNotificationIF;
	@Autowired
	private NotificationTargetIF notificationTargetIF;
	@Autowired
	private OrganizationIF organizationIF;

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Inserts the meeting row and its attendee rows, writes a creation log, then decides whether
	 * an instance is needed. The log call passes an empty URL list and no files, so only the
	 * header and attendee names are recorded at meeting level. processTheEnd is called with
	 * newMeeting.getMeetingKey(), so the DAO insert must have set that key by the time it returns.
	 */
	@TransRetry
	@Transactional(rollbackFor = Exception.class)
	@Override
	public MeetingInstanceV2 createMeeting(Company company, User user, MeetingInstanceV2 newMeeting,
			List<MeetingAttendeeV2> activeList, List<MeetingAttendeeV2> extList, List<MeetingAttachmentV2> newURLs,
			List<FormDataBodyPart> files, FormDataBodyPart minutes, List<JSONObject> toDoIssueList)
			throws ServerException, ValidationException {

		int companyKey = company.getCompanyKey();

		newMeeting.setCompanyKey(companyKey);
		newMeeting.setCreateBy(user.getUserKey());

		meetingDao.createMeeting(newMeeting);
		createMeetingAttendee(newMeeting, activeList, extList);
		createLog(company, user, newMeeting, activeList, extList, null, null, new ArrayList<>(), null, null);

		if (minutes != null || !toDoIssueList.isEmpty() || !newMeeting.getMinutesContent().isEmpty()
				|| !newURLs.isEmpty() || files != null) {
			// The first instance carries sequence number 0; cancelMeetingsAfterDate relies on this
			// to cancel the whole meeting instead of truncating its repeat range.
			newMeeting.setSeqNo(0);
			return createMeetingInstance(company, user, newMeeting, activeList, extList, newURLs, files, minutes,
					toDoIssueList);
		}

		// With no instance content the caller gets the meeting row wrapped as a MeetingInstanceV2,
		// and the alarm and index are registered at meeting level.
		return processTheEnd(company, newMeeting.getMeetingKey(), false);
	}

	@TransRetry
	@Transactional(rollbackFor = Exception.class)
	@Override
	public MeetingInstanceV2 createMeetingInstance(Company company, User user, MeetingInstanceV2 newMeeting,
			List<MeetingAttendeeV2> activeList, List<MeetingAttendeeV2> extList, List<MeetingAttachmentV2> newURLs,
			List<FormDataBodyPart> files, FormDataBodyPart minutes, List<JSONObject> toDoIssueList)
			throws ServerException, ValidationException {

		// The instance row is inserted first because every following step reads
		// getMeetingInstanceKey() to link attendees, attachments, minutes and to-do issues to it.
		meetingDao.createMeetingInstance(newMeeting);

		createMeetingInstanceAttendee(newMeeting, activeList, extList);

		// for create外連 attachments
		createMeetingInstanceAttachmentsForURL(newMeeting, newURLs);

		// for create上傳 attachments
		createMeetingInstanceAttachmentsForFile(company, newMeeting, files);

		// for create紀錄檔
		createMeetingInstanceAttachmentForMinutes(company, newMeeting, minutes);

		// for create 會議ToDoList
		createToDoIssues(company, user, toDoIssueList, newMeeting.getMeetingInstanceKey());

		// This second log goes to the instance and lists the link and file names plus the minutes
		// file name; getFileName(null) returns null, which getAttachmentLog treats as no minutes.
		createLog(company, user, newMeeting, activeList, extList, null, null, newURLs, files, getFileName(minutes));

		// Reloads by instance key, so the returned object reflects what was stored rather than the
		// request object.
		return processTheEnd(company, newMeeting.getMeetingInstanceKey(), true);

	}

	/**
	 * Stores a cancelled occurrence only: no attendees, attachments, log, alarm or index are
	 * written, and there is no transactional annotation of its own, so it joins whatever
	 * transaction the caller has.
	 */
	@Override
	public void createCancelledMeetingInstance(Company company, User user, MeetingInstanceV2 newMeeting) {

		newMeeting.setCompanyKey(company.getCompanyKey());
		newMeeting.setCreateBy(user.getUserKey());
		newMeeting.setIsCancelled("Y");

		meetingDao.createMeetingInstance(newMeeting);

	}

	/**
	 * Creates a brand-new meeting row from newMeeting and then either rewrites an existing
	 * instance or starts a fresh one. repeatedStatus is forwarded to createLog, where any non-zero
	 * value forces the creation log onto the meeting key.
	 */
	@TransRetry
	@Transactional(rollbackFor = Exception.class)
	@Override
	public MeetingInstanceV2 createMeetingAndProcessOldFile(Company company, User user, MeetingInstanceV2 oldMeeting,
			MeetingInstanceV2 newMeeting, List<MeetingAttendeeV2> activeList, List<MeetingAttendeeV2> extList,
			List<MeetingAttachmentV2> newURLs, Map<Integer, MeetingAttachmentV2> removedMap,
			List<FormDataBodyPart> files, FormDataBodyPart minutes, List<JSONObject> toDoIssueList, int repeatedStatus)
			throws ValidationException, ServerException {

		int companyKey = company.getCompanyKey();

		newMeeting.setCompanyKey(companyKey);
		newMeeting.setCreateBy(user.getUserKey());

		meetingDao.createMeeting(newMeeting);
		createMeetingAttendee(newMeeting, activeList, extList);
		createLog(company, user, newMeeting, activeList, extList, null, null, new ArrayList<>(), null, null,
				repeatedStatus);

		// When the old record is an instance, its attendees, attachments and to-do items are
		// reconciled in place by updateMeetingInstanceAndProcessOldFile instead of inserting a new
		// instance; removedMap is only honoured on this branch.
		if (oldMeeting.isInstance()) {
			newMeeting.setSeqNo(0);
			return updateMeetingInstanceAndProcessOldFile(company, user, oldMeeting, newMeeting, activeList, extList,
					newURLs, removedMap, files, minutes, toDoIssueList);
		} else {
			// Same content test as createMeeting, with the same non-null requirements on the lists
			// and minutes text.
			if (minutes != null || !toDoIssueList.isEmpty() || !newMeeting.getMinutesContent().isEmpty()
					|| !newURLs.isEmpty() || files != null) {
				newMeeting.setSeqNo(0);
				return createMeetingInstance(company, user, newMeeting, activeList, extList, newURLs, files, minutes,
						toDoIssueList);
			}
		}

		return processTheEnd(company, newMeeting.getMeetingKey(), false);
	}

	@TransRetry
	@Transactional(rollbackFor = Exception.class)
	@Override
	public MeetingInstanceV2 updateMeetingInstanceAndProcessOldFile(Company company, User user,
			MeetingInstanceV2 oldMeeting, MeetingInstanceV2 newMeeting, List<MeetingAttendeeV2> activeList,
			List<MeetingAttendeeV2> extList, List<MeetingAttachmentV2> newURLs,
			Map<Integer, MeetingAttachmentV2> removedAttach, List<FormDataBodyPart> files, FormDataBodyPart minutes,
			List<JSONObject> toDoIssueList) throws ValidationException, ServerException {

		int companyKey = company.getCompanyKey();
		int oldInstanceKey = oldMeeting.getMeetingInstanceKey();
		// For a repeating meeting the parent meeting row and its attendee list are left untouched,
		// so only this occurrence changes; the instance row itself is updated on both branches.
		boolean isSinge = (oldMeeting.getRepeatType() == 0);

		// for update會議
		// 若不為重複性會議 (僅有一次性) 則更新會議並重建會議成員資料
		if (isSinge) {
			meetingDao.updateMeeting(newMeeting);
			meetingDao.deleteMeetingAttendee(newMeeting.getMeetingKey());
			meetingDao.deleteMeetingAttendeeExt(newMeeting.getMeetingKey());

			createMeetingAttendee(newMeeting, activeList, extList);
		}

		meetingDao.updateMeetingInstance(newMeeting);

		List<MeetingAttendeeV2> newActiveList = new ArrayList<>();
		// External attendees whose ext key is 0 are the ones reported as added in the log; stored
		// external attendees with a key are not listed again.
		List<MeetingAttendeeV2> newExtList = extList.stream().filter(a -> a.getAttendeeExtKey() == 0)
				.collect(Collectors.toList());
		// Collects display names of removed attendees, users and externals together, as one
		// comma-separated string for updateLog.
		StringBuilder delete = new StringBuilder();

		// for update會議參與者
		CtuResourceBundle rb = company.getResourceBundle();
		Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(companyKey);
		// Set difference against the stored attendees. For example stored users {1, 2, 3} and
		// requested {2, 4}: 1 and 3 are appended to the removed names, 2 is dropped from the set,
		// and the remaining {4} becomes newActiveList.
		Set<Integer> set = activeList.stream().map(MeetingAttendeeV2::getAttendeeUserKey).collect(Collectors.toSet());
		for (MeetingAttendeeV2 old : meetingDao.loadMeetingInstanceAttendees(companyKey, oldInstanceKey)) {
			if (!set.contains(old.getAttendeeUserKey())) {
				if (delete.length() != 0) {
					delete.append(",");
				}
				delete.append(userIF.getUserDisplayName(rb, userMap.get(old.getAttendeeUserKey())));
			} else {
				set.remove(old.getAttendeeUserKey());
			}
		}
		for (Integer newActive : set) {
			newActiveList.add(new MeetingAttendeeV2(userMap.get(newActive)));
		}

		// For external attendees only removals are detected here, by ext key; additions were
		// already taken from newExtList.
		set = extList.stream().map(MeetingAttendeeV2::getAttendeeExtKey).collect(Collectors.toSet());
		for (MeetingAttendeeV2 old : meetingDao.loadMeetingInstanceAttendeeExts(companyKey, oldInstanceKey)) {
			if (!set.contains(old.getAttendeeExtKey())) {
				if (delete.length() != 0) {
					delete.append(",");
				}
				delete.append(old.getName());
			}
		}

		// The diff above read the stored rows, so deleting them must come after it; the full
		// requested lists are then inserted again under the instance key.
		meetingDao.deleteMeetingInstanceAttendee(oldInstanceKey);
		meetingDao.deleteMeetingInstanceAttendeeExt(oldInstanceKey);

		createMeetingInstanceAttendee(newMeeting, activeList, extList);

		// for update會議上傳附件。
		for (MeetingAttachmentV2 oldAttachment : removedAttach.values()) {
			deleteAttachment(company, oldAttachment);
		}
		// for create外連
		createMeetingInstanceAttachmentsForURL(newMeeting, newURLs);
		// for create上傳
		createMeetingInstanceAttachmentsForFile(company, newMeeting, files);
		// for create紀錄檔
		createMeetingInstanceAttachmentForMinutes(company, newMeeting, minutes);

		// for update/create 會議ToDoList
		if (!toDoIssueList.isEmpty()) {
			int meetingInstanceKey = newMeeting.getMeetingInstanceKey();

			// 有帶入參數 issue_obj_key 代表已存在，不存在為 0
			Predicate<JSONObject> createToDoIssueListPredicate = x -> x.getInt("issueObjKey") == 0;
			Predicate<JSONObject> updateToDoIssueListPredicate = x -> x.getInt("issueObjKey") != 0;
			List<JSONObject> toDoIssueListForCreate = toDoIssueList.stream().filter(createToDoIssueListPredicate).collect(Collectors.toList());
			List<JSONObject> toDoIssueListForUpdate = toDoIssueList.stream().filter(updateToDoIssueListPredicate).collect(Collectors.toList());

			createToDoIssues(company, user, toDoIssueListForCreate, meetingInstanceKey);
			updateToDoIssues(company, user, toDoIssueListForUpdate, meetingInstanceKey);
		}

		// updateLog receives only the added attendees plus the removed-name string, so unchanged
		// attendees do not appear in the log.
		updateLog(company, user, oldMeeting, newMeeting, newActiveList, newExtList, delete.toString(), removedAttach,
				newURLs, files, getFileName(minutes));

		return processTheEnd(company, newMeeting.getMeetingInstanceKey(), true);
	}

	/**
	 * A null list is skipped; an empty list is still passed to the batch DAO call.
	 */
	@Override
	public void createMeetingAttendee(MeetingV2 meeting, List<MeetingAttendeeV2> activeList,
			List<MeetingAttendeeV2> extList) {
		if (activeList != null) {
			meetingDao.batchCreateMeetingAttendee(activeList, meeting.getMeetingKey());
		}
		if (extList != null) {
			meetingDao.batchCreateMeetingAttendeeExt(extList, meeting.getMeetingKey());
		}
	}

	@Override
	public void createMeetingInstanceAttendee(MeetingInstanceV2 meeting, List<MeetingAttendeeV2> activeList,
			List<MeetingAttendeeV2> extList) {
		if (activeList != null) {
			meetingDao.batchCreateMeetingInstanceAttendee(activeList, meeting.getMeetingInstanceKey());
		}
		if (extList != null) {
			meetingDao.batchCreateMeetingInstanceAttendeeExt(extList, meeting.getMeetingInstanceKey());
		}
	}

	/**
	 * Each link attachment is stamped with the instance key before insertion; the objects in
	 * newURLs are modified in place.
	 */
	@Override
	public void createMeetingInstanceAttachmentsForURL(MeetingInstanceV2 meetingInstanceV2,
			List<MeetingAttachmentV2> newURLs) {
		if (newURLs == null) {
			return;
		}
		for (MeetingAttachmentV2 attachment : newURLs) {
			attachment.setMeetingInstanceKey(meetingInstanceV2.getMeetingInstanceKey());
			meetingDao.createMeetingAttachment(attachment);
		}
	}

	/**
	 * Per uploaded part: the row is built, the whole body is read into memory to get its size, the
	 * row is inserted to obtain an attachment key, and the bytes are written to a file named by
	 * that key. An IOException is rethrown as UncheckedIOException, a runtime exception, so the
	 * surrounding transaction's rollback rule applies.
	 */
	@Override
	public void createMeetingInstanceAttachmentsForFile(Company company, MeetingInstanceV2 meetingInstanceV2,
			List<FormDataBodyPart> files) {
		if (files == null) {
			return;
		}
		for (FormDataBodyPart file : files) {
			try {
				MeetingAttachmentV2 attachment = new MeetingAttachmentV2();

				attachment.setCompanyKey(meetingInstanceV2.getCompanyKey());
				attachment.setMeetingInstanceKey(meetingInstanceV2.getMeetingInstanceKey());
				attachment.setCreateBy(meetingInstanceV2.getCreateBy());

				String fileName = getFileName(file);
				attachment.setAttachmentName(FilenameUtils.removeExtension(fileName));
				attachment.setFileName(fileName);
				// getFileType 應該放副檔名
				attachment.setFileType(FilenameUtils.getExtension(fileName).toUpperCase());

				// file contents
				byte[] bytes = IOUtils.toByteArray(file.getValueAs(InputStream.class));
				attachment.setFileSize(bytes.length);
				attachment.setMimeType(file.getMediaType().toString());

				attachment.setType(1); // 0:minute, 1:attach_1, 2:url

				meetingDao.createMeetingAttachment(attachment);

				String dir = companyIF.getCompanyMeetingAttachmentDir(company);
				Path path = Paths.get(dir, String.valueOf(attachment.getAttachmentKey()));

				// The write happens after the insert because the target file name is the generated
				// attachment key.
				Files.write(path, bytes);
			} catch (IOException e) {
				_cat.warn("upload meeting attachment fail. \n", e);
				throw new UncheckedIOException("upload meeting attachment fail.", e);
			}
		}
	}

	/**
	 * Same flow as an uploaded file but stored as type 0, and the instance row is then pointed at
	 * the new attachment key through updateMeetingInstanceWithMinutesKey.
	 */
	@Override
	public void createMeetingInstanceAttachmentForMinutes(Company company, MeetingInstanceV2 meeting,
			FormDataBodyPart minutes) {
		if (minutes == null) {
			return;
		}
		try {
			MeetingAttachmentV2 attachment = new MeetingAttachmentV2();

			attachment.setCompanyKey(meeting.getCompanyKey());
			attachment.setMeetingInstanceKey(meeting.getMeetingInstanceKey());
			attachment.setCreateBy(meeting.getCreateBy());

			String fileName = getFileName(minutes);
			attachment.setAttachmentName(FilenameUtils.removeExtension(fileName));
			attachment.setFileName(fileName);
			attachment.setFileType(FilenameUtils.getExtension(fileName).toUpperCase());

			// file contents
			byte[] bytes = IOUtils.toByteArray(minutes.getValueAs(InputStream.class));
			attachment.setFileSize(bytes.length);
			attachment.setMimeType(minutes.getMediaType().toString());

			attachment.setType(0); // 0:minute, 1:attach_1, 2:url

			meetingDao.createMeetingAttachment(attachment);
			meetingDao.updateMeetingInstanceWithMinutesKey(meeting.getMeetingInstanceKey(),
					attachment.getAttachmentKey());

			String dir = companyIF.getCompanyMeetingAttachmentDir(company);
			Path path = Paths.get(dir, String.valueOf(attachment.getAttachmentKey()));

			Files.write(path, bytes);
		} catch (IOException e) {
			_cat.warn("upload meeting attachment fail. \n", e);
			throw new UncheckedIOException("upload meeting attachment fail.", e);
		}

	}

	@Override
	public MeetingAttachmentV2 getAttachment(Company company, int attachmentKey) {
		return meetingDao.loadMeetingAttachment(company.getCompanyKey(), attachmentKey);
	}

	@Override
	public File getAttachmentFile(Company company, int attachmentKey) {
		String dir = companyIF.getCompanyMeetingAttachmentDir(company);
		Path path = Paths.get(dir, String.valueOf(attachmentKey));
		return path.toFile();
	}

	/**
	 * A failed file delete is only logged, and the row and the index entry under type 17 are still
	 * removed, matching the type createLucenceIndex uses for attachments.
	 */
	@Override
	public void deleteAttachment(Company company, MeetingAttachmentV2 attachmentV2) {
		// 刪除檔案 (外連附件沒有實體檔案)
		if (attachmentV2.getType() != 2) {
			try {
				String dir = companyIF.getCompanyMeetingAttachmentDir(company);
				Path path = Paths.get(dir, String.valueOf(attachmentV2.getAttachmentKey()));
				Files.delete(path);
			} catch (IOException ex) {
				_cat.warn("delete file fail, attachmentKey is {}", attachmentV2.getAttachmentKey());
			}
		}

		// 刪除附件資料
		meetingDao.deleteMeetingAttachment(company.getCompanyKey(), attachmentV2.getAttachmentKey());

		// 刪除lucene 索引
		searchIF.deleteSearchIndex(company, attachmentV2.getAttachmentKey(), 17);
	}

	@Override
	public void cancelMeetings(Company company, MeetingV2 oldMeeting) {
		int companyKey = company.getCompanyKey();
		int meetingKey = oldMeeting.getMeetingKey();

		meetingDao.cancelMeeting(companyKey, meetingKey);
		meetingDao.cancelMeetingInstances(companyKey, meetingKey);
		processAlarm(company, oldMeeting);
	}

	/**
	 * For the first occurrence (sequence number 0) the whole meeting is cancelled. Otherwise the
	 * repeat range is cut to end the day before this occurrence's start date, and a before/after
	 * snapshot is logged so getChangeLog records the new repeat end date. In both cases instances
	 * from this occurrence's start date are then cancelled through the DAO.
	 */
	@TransRetry
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void cancelMeetingsAfterDate(Company company, User user, MeetingInstanceV2 meeting) {
		int companyKey = company.getCompanyKey();
		int meetingKey = meeting.getMeetingKey();

		if (meeting.getSeqNo() == 0) {
			meetingDao.cancelMeeting(companyKey, meetingKey);
		} else {
			CtuDate repeatEndDate = meeting.getStartCtuDate().addDays(-1);
			// The meeting is loaded both before and after the repeat end date update so the two
			// snapshots differ only in what the update changed.
			MeetingV2 oldMeeting = meetingDao.loadMeeting(companyKey, meetingKey);
			meetingDao.updateMeetingRepeatEndDate(companyKey, meetingKey, repeatEndDate.getYYYYMMDD());
			MeetingV2 newMeeting = meetingDao.loadMeeting(companyKey, meetingKey);

			updateLog(company, user, new MeetingInstanceV2(oldMeeting), new MeetingInstanceV2(newMeeting), List.of(),
					List.of(), null, Map.of(), List.of(), List.of(), null);
		}
		meetingDao.cancelMeetingInstancesAfterDate(companyKey, meetingKey, meeting.getStartDate());
		processAlarm(company, meeting);
	}

	/**
	 * Delegates with repeatedStatus 0, so the log target follows whether newMeeting is an
	 * instance.
	 */
	@Override
	public void createLog(Company company, User user, MeetingInstanceV2 newMeeting, List<MeetingAttendeeV2> activeList,
			List<MeetingAttendeeV2> extList, List<MeetingAttachmentV2> oldAttachments,
			Map<Integer, MeetingAttachmentV2> removedAttach, List<MeetingAttachmentV2> newURLs,
			List<FormDataBodyPart> files, String minutesName) {

		createLog(company, user, newMeeting, activeList, extList, oldAttachments, removedAttach, newURLs, files,
				minutesName, 0);

	}

	/**
	 * Builds one log entry: the creation header, every attendee name, then attachment names and
	 * the minutes name. activeList and extList must be non-null because they are iterated
	 * directly, and removedAttach must be non-null whenever oldAttachments is.
	 */
	@Override
	public void createLog(Company company, User user, MeetingInstanceV2 newMeeting, List<MeetingAttendeeV2> activeList,
			List<MeetingAttendeeV2> extList, List<MeetingAttachmentV2> oldAttachments,
			Map<Integer, MeetingAttachmentV2> removedAttach, List<MeetingAttachmentV2> newURLs,
			List<FormDataBodyPart> files, String minutesName, int repeatedStatus) {

		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = company.getResourceBundle();
		Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(companyKey);
		StringBuilder reason = new StringBuilder();

		// The header always ends in a newline, so reason is never empty once this line has run.
		reason.append(getCreateLog(rb));

		StringBuilder temp = new StringBuilder();

		for (MeetingAttendeeV2 active : activeList) {
			if (temp.length() != 0) {
				temp.append(",");
			}
			temp.append(userIF.getUserDisplayName(rb, userMap.get(active.getAttendeeUserKey())));
		}
		for (MeetingAttendeeV2 ext : extList) {
			if (temp.length() != 0) {
				temp.append(",");
			}
			temp.append(ext.getName());
		}
		reason.append(getAttendeeLog(rb, temp.toString(), null));

		temp.setLength(0);

		if (oldAttachments != null) {
			// Old attachments that are also in removedAttach are left out, so the list shows what
			// remains plus what is new.
			oldAttachments.stream().filter(a -> !removedAttach.containsKey(a.getAttachmentKey())).forEach(a -> {
				if (temp.length() != 0) {
					temp.append(",");
				}
				temp.append(a.getAttachmentName());
			});
		}
		if (newURLs != null) {
			for (MeetingAttachmentV2 url : newURLs) {
				if (temp.length() != 0) {
					temp.append(",");
				}
				temp.append(url.getAttachmentName());
			}
		}
		if (files != null) {
			for (FormDataBodyPart file : files) {
				if (temp.length() != 0) {
					temp.append(",");
				}
				temp.append(getFileName(file));
			}
		}

		reason.append(getAttachmentLog(rb, temp.toString(), null, minutesName));

		int logTargetKey;

		// With repeatedStatus 0 an instance logs against its instance key and a meeting against
		// its meeting key; any other value logs against the meeting key even for an instance.
		if (repeatedStatus == 0) {
			logTargetKey = newMeeting.isInstance() ? newMeeting.getMeetingInstanceKey() : newMeeting.getMeetingKey();
		} else {
			logTargetKey = newMeeting.getMeetingKey();
		}

		// create log
		if (reason.length() != 0) {
			meetingDao.createLog(companyKey, logTargetKey, user.getUserKey(), reason.toString());

		}
	}

	/**
	 * Builds a change log: field-by-field differences from getChangeLog, added and removed
	 * attendees, and uploaded and removed attachments. activeList, extList and removedAttach must
	 * be non-null, and the target key is the instance key for an instance, otherwise the meeting
	 * key.
	 */
	@Override
	public void updateLog(Company company, User user, MeetingInstanceV2 oldMeeting, MeetingInstanceV2 newMeeting,
			List<MeetingAttendeeV2> activeList, List<MeetingAttendeeV2> extList, String removedAttendees,
			Map<Integer, MeetingAttachmentV2> removedAttach, List<MeetingAttachmentV2> newURLs,
			List<FormDataBodyPart> files, String minutesName) {

		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = company.getResourceBundle();
		Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(companyKey);

		StringBuilder reason = new StringBuilder();

		reason.append(getChangeLog(company, rb, userMap, oldMeeting, newMeeting));

		StringBuilder temp = new StringBuilder();

		for (MeetingAttendeeV2 active : activeList) {
			if (temp.length() != 0) {
				temp.append(",");
			}
			temp.append(userIF.getUserDisplayName(rb, userMap.get(active.getAttendeeUserKey())));
		}
		for (MeetingAttendeeV2 ext : extList) {
			if (temp.length() != 0) {
				temp.append(",");
			}
			temp.append(ext.getName());
		}
		reason.append(getAttendeeLog(rb, temp.toString(), removedAttendees));

		temp.setLength(0);
		StringBuilder delete = new StringBuilder();

		for (MeetingAttachmentV2 attach : removedAttach.values()) {
			if (delete.length() != 0) {
				delete.append(",");
			}
			delete.append(attach.getAttachmentName());
		}
		if (newURLs != null) {
			for (MeetingAttachmentV2 url : newURLs) {
				if (temp.length() != 0) {
					temp.append(",");
				}
				temp.append(url.getAttachmentName());
			}
		}
		if (files != null) {
			for (FormDataBodyPart file : files) {
				if (temp.length() != 0) {
					temp.append(",");
				}
				temp.append(getFileName(file));
			}
		}

		reason.append(getAttachmentLog(rb, temp.toString(), delete.toString(), minutesName));

		// create log
		if (reason.length() != 0) {

			meetingDao.createLog(companyKey, newMeeting.isInstance() ? newMeeting.getMeetingInstanceKey()
					: newMeeting.getMeetingKey(), user.getUserKey(), reason.toString());
		}

	}

	private String getCreateLog(CtuResourceBundle rb) {
		StringBuilder sb = new StringBuilder();
		sb.append(rb.getString("log.create")).append(rb.getString("label.meeting")).append("\n");

		return sb.toString();
	}

	/**
	 * Each field that differs adds three lines: "* <changed> <label>", then a tab with the old
	 * value and a tab with the new value. For example a summary changed from A to B yields the
	 * label line followed by an old-value line showing A and a new-value line showing B. Fields
	 * compared with equals must be non-null on oldMeeting.
	 */
	private String getChangeLog(Company company, CtuResourceBundle rb, Map<Integer, UserBrief> userMap,
			MeetingInstanceV2 oldMeeting, MeetingInstanceV2 newMeeting) {
		StringBuilder reason = new StringBuilder();

		// 輸出格式，換行用"\n"表示。
		String oldLabel = String.format("\t%s: ", rb.getString("log.old_value"));
		String newLabel = String.format("\t%s: ", rb.getString("log.new_value"));
		String changeLabel = String.format("* %s ", rb.getString("log.changed"));
		String br = "\n";

		if (!oldMeeting.getSummary().equals(newMeeting.getSummary())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_summary")).append(br);
			reason.append(oldLabel).append(oldMeeting.getSummary()).append(br);
			reason.append(newLabel).append(newMeeting.getSummary()).append(br);
		}

		if (!oldMeeting.getIsPublic().equals(newMeeting.getIsPublic())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_isPublic")).append(br);
			// The stored flag value is appended to the resource key, so each possible value needs
			// its own bundle entry.
			reason.append(oldLabel).append(rb.getString("label.meeting_isPublic." + oldMeeting.getIsPublic()))
					.append(br);
			reason.append(newLabel).append(rb.getString("label.meeting_isPublic." + newMeeting.getIsPublic()))
					.append(br);
		}

		if (oldMeeting.getMeetingRoomKey() != newMeeting.getMeetingRoomKey()) {
			// Rooms are loaded only when the room changed; a key missing from the map, such as 0,
			// prints as an empty value.
			Map<Integer, MeetingRoomV2> map = meetingDao.loadMeetingRoomsMap(company.getCompanyKey());

			reason.append(changeLabel).append(rb.getString("label.meeting_room")).append(br);
			reason.append(oldLabel).append(
					map.containsKey(oldMeeting.getMeetingRoomKey()) ? map.get(oldMeeting.getMeetingRoomKey()).getSummary() : "")
					.append(br);
			reason.append(newLabel).append(
					map.containsKey(newMeeting.getMeetingRoomKey()) ? map.get(newMeeting.getMeetingRoomKey()).getSummary() : "")
					.append(br);
		}

		if (!oldMeeting.getOnlineMeetingUrl().equals(newMeeting.getOnlineMeetingUrl())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_onlineMeetingUrl")).append(br);
			reason.append(oldLabel).append(oldMeeting.getOnlineMeetingUrl()).append(br);
			reason.append(newLabel).append(newMeeting.getOnlineMeetingUrl()).append(br);
		}

		if (oldMeeting.getHostUserKey() != newMeeting.getHostUserKey()) {
			reason.append(changeLabel).append(rb.getString("label.meeting_host")).append(br);
			reason.append(oldLabel).append(userIF.getUserDisplayName(rb, userMap.get(oldMeeting.getHostUserKey())))
					.append(br);
			reason.append(newLabel).append(userIF.getUserDisplayName(rb, userMap.get(newMeeting.getHostUserKey())))
					.append(br);
		}

		if (oldMeeting.getRecorderUserKey() != newMeeting.getRecorderUserKey()) {
			reason.append(changeLabel).append(rb.getString("label.meeting_recorder")).append(br);
			reason.append(oldLabel)
					.append(userIF.getUserDisplayName(rb, userMap.get(oldMeeting.getRecorderUserKey()))).append(br);
			reason.append(newLabel)
					.append(userIF.getUserDisplayName(rb, userMap.get(newMeeting.getRecorderUserKey()))).append(br);
		}

		if (oldMeeting.getStartDateTime() != newMeeting.getStartDateTime()) {
			reason.append(changeLabel).append(rb.getString("label.meeting_startDateTime")).append(br);
			reason.append(oldLabel).append(oldMeeting.getStartDateTimeString()).append(br);
			reason.append(newLabel).append(newMeeting.getStartDateTimeString()).append(br);
		}

		if (oldMeeting.getEndDateTime() != newMeeting.getEndDateTime()) {
			reason.append(changeLabel).append(rb.getString("label.meeting_endDateTime")).append(br);
			reason.append(oldLabel).append(oldMeeting.getEndDateTimeString()).append(br);
			reason.append(newLabel).append(newMeeting.getEndDateTimeString()).append(br);
		}

		// The repeat end date is logged only if either side is a repeating meeting, and the value
		// 99999999 prints as empty instead of as a date.
		if ((oldMeeting.getRepeatType() != 0 || newMeeting.getRepeatType() != 0)
				&& (oldMeeting.getRepeatEndDate() != newMeeting.getRepeatEndDate())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_repeatEndDate")).append(br);
			reason.append(oldLabel)
					.append(oldMeeting.getRepeatEndDate() == 99999999 ? "" : new CtuDate(oldMeeting.getRepeatEndDate()))
					.append(br);
			reason.append(newLabel)
					.append(newMeeting.getRepeatEndDate() == 99999999 ? "" : new CtuDate(newMeeting.getRepeatEndDate()))
					.append(br);
		}

		if (!oldMeeting.getIsAlarmed().equals(newMeeting.getIsAlarmed())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_alarm")).append(br);
			reason.append(oldLabel).append(rb.getString("label.meeting_isAlarm." + oldMeeting.getIsAlarmed()))
					.append(br);
			reason.append(newLabel).append(rb.getString("label.meeting_isAlarm." + newMeeting.getIsAlarmed()))
					.append(br);
		}

		if (!oldMeeting.getAlarmWhen().equals(newMeeting.getAlarmWhen())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_alarmWhen")).append(br);
			reason.append(oldLabel).append(genAlarmWhenLabel(oldMeeting.getAlarmWhen(), rb)).append(br);
			reason.append(newLabel).append(genAlarmWhenLabel(newMeeting.getAlarmWhen(), rb)).append(br);
		}

		if (!oldMeeting.getAlarmEmailList().equals(newMeeting.getAlarmEmailList())) {
			reason.append(changeLabel).append(rb.getString("label.meeting_alarmEmailList")).append(br);
			reason.append(oldLabel).append(oldMeeting.getAlarmEmailList()).append(br);
			reason.append(newLabel).append(newMeeting.getAlarmEmailList()).append(br);
		}

		return reason.toString();
	}

	/**
	 * Looks up a label for each digit 0 to 5 that occurs in the string and concatenates them in
	 * digit order with no separator; for example "2,0" yields the labels for 0 and then 2.
	 */
	private String genAlarmWhenLabel(String when, CtuResourceBundle rb) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i <= 5; i++) {
			if (when.contains(String.valueOf(i))) {
				ret.append(rb.getString("label.meeting_alarmWhen." + i));
			}
		}
		return ret.toString();
	}

	/**
	 * Returns an empty string when both name lists are null or empty, so the caller appends
	 * nothing.
	 */
	private String getAttendeeLog(CtuResourceBundle rb, String attendeeNames, String removedNames) {
		StringBuilder reason = new StringBuilder();

		if (attendeeNames != null && !attendeeNames.isEmpty()) {
			reason.append("* ").append(rb.getString("log.create")).append(rb.getString("label.meeting_attendee"))
					.append("\n").append("\t").append(attendeeNames).append("\n");
		}
		if (removedNames != null && !removedNames.isEmpty()) {
			reason.append("* ").append(rb.getString("log.delete")).append(rb.getString("label.meeting_attendee"))
					.append("\n").append("\t").append(removedNames).append("\n");
		}

		return reason.toString();
	}

	/**
	 * Each non-empty part becomes its own "* action label" line followed by a tab-indented name
	 * list.
	 */
	private String getAttachmentLog(CtuResourceBundle rb, String attachmentNames, String removedNames,
			String minutesName) {
		StringBuilder reason = new StringBuilder();

		if (attachmentNames != null && !attachmentNames.isEmpty()) {
			reason.append("* ").append(rb.getString("log.upload")).append(rb.getString("v9.label.attach"))
					.append("\n").append("\t").append(attachmentNames).append("\n");
		}
		if (removedNames != null && !removedNames.isEmpty()) {
			reason.append("* ").append(rb.getString("log.delete")).append(rb.getString("v9.label.attach"))
					.append("\n").append("\t").append(removedNames).append("\n");
		}
		if (minutesName != null && !minutesName.isEmpty()) {
			reason.append("* ").append(rb.getString("log.upload")).append(rb.getString("label.meeting_minutes"))
					.append("\n").append("\t").append(minutesName).append("\n");
		}
		return reason.toString();
	}

	/**
	 * Turns each to-do JSON object into a FormSetting whose field names carry the suffix "_0", the
	 * key used for new items; for example summary becomes summary_0. The batch-create call returns
	 * the new issue keys, which are collected and linked to the meeting instance in a single call
	 * after the loop. rootObjKey is read from every object, while issueTypeKey is read only when
	 * rootObjKey is above 100.
	 */
	private void createToDoIssues(Company company, User user, List<JSONObject> toDoIssueListForCreate, int meetingInstanceKey)
			throws ServerException, ValidationException {
		List<Integer> issueObjKeyListForUpdateMeetingInstanceKey = new ArrayList<>();
		for (JSONObject jsonObject : toDoIssueListForCreate) {
			Collection<Integer> resultIssueObjKeyList = null;

			FormSetting formDataFs = new FormSetting<>();

			int issueObjKey = 0;
			String batchAttrSuffix = String.format("_%s", issueObjKey);

			// 存入預設值
			formDataFs.put("issueObjKey", Integer.toString(issueObjKey));

			for (String key : jsonObject.keySet()) {
				formDataFs.put(key + batchAttrSuffix, jsonObject.get(key).toString());
			}

			// 會議取 selected_user_keys 更改為 selected_todo_owners
			if (jsonObject.has("selected_user_keys")) {
				// The owner list is copied under the field name the issue form expects, keeping
				// the original key as well.
				formDataFs.put("selected_todo_owners" + batchAttrSuffix, jsonObject.get("selected_user_keys").toString());
			}

			List<FormSetting> allFsList = marsIF.separateBatchUpdateMarsIssueFormSetting(company, user,
					formDataFs, null, true, false, false);

			// Each JSON object is created in its own batch call, so issues are created one at a
			// time even though the API is batched.
			resultIssueObjKeyList = marsIF.batchCreateMarsIssue(company, user, null, allFsList, 97, 16);

			issueObjKeyListForUpdateMeetingInstanceKey.addAll(resultIssueObjKeyList);

			int rootObjKey = jsonObject.getInt("rootObjKey");
			if (rootObjKey > 100) {
				// 開啟To Do Issue 類別到 Proj_Mars_Config 的 Enabled_IssueType 欄位裡，才能選取到正確的類別
				marsIF.assignMarsIssueToProj(company, user, resultIssueObjKeyList, rootObjKey);
				int issueTypeKey = jsonObject.getInt("issueTypeKey");
				marsIF.enableProjMarsToDoIssueType(company.getCompanyKey(), rootObjKey, issueTypeKey);
			}

		}

		marsIF.updateMarsIssueMeetingInstanceKey(company.getCompanyKey(), issueObjKeyListForUpdateMeetingInstanceKey, meetingInstanceKey);
	}

	/**
	 * Same form building as createToDoIssues but the suffix is the existing issue key, for example
	 * issue 523 gives summary_523. After the update the issue is reloaded, and its project
	 * assignment is redone only when the requested rootObjKey differs from the stored one.
	 */
	private void updateToDoIssues(Company company, User user, List<JSONObject> toDoIssueListForUpdate,
			int meetingInstanceKey) throws ValidationException, ServerException {
		List<Integer> issueObjKeyListForUpdateMeetingInstanceKey = new ArrayList<>();
		for (JSONObject jsonObject : toDoIssueListForUpdate) {
			FormSetting formDataFs = new FormSetting<>();

			int issueObjKey = jsonObject.getInt("issueObjKey");
			String batchAttrSuffix = String.format("_%s", issueObjKey);

			formDataFs.put("issueObjKey", Integer.toString(issueObjKey));

			for (String key : jsonObject.keySet()) {
				formDataFs.put(key + batchAttrSuffix, jsonObject.get(key).toString());
			}

			// 會議取 selected_user_keys 更改為 selected_todo_owners
			if (jsonObject.has("selected_user_keys")) {
				formDataFs.put("selected_todo_owners" + batchAttrSuffix, jsonObject.get("selected_user_keys").toString());
			}

			List<FormSetting> allFsList = marsIF.separateBatchUpdateMarsIssueFormSetting(company, user,
					formDataFs, null, true, false, false);

			Collection<Integer> resultIssueObjKeyList = marsIF.batchUpdateMarsIssue(company, user,
					null, allFsList,null, false);

			issueObjKeyListForUpdateMeetingInstanceKey.addAll(resultIssueObjKeyList);

			Issue newIssue = marsIF.getIssue(issueObjKey);
			int rootObjKey = jsonObject.getInt("rootObjKey");
			// 若 rootObjKey 有改變就重設
			if (rootObjKey != newIssue.getRootObjKey()) {
				// 開啟To Do Issue 類別到 Proj_Mars_Config 的 Enabled_IssueType 欄位裡，才能選取到正確的類別
				marsIF.assignMarsIssueToProj(company, user, resultIssueObjKeyList, rootObjKey);
				int issueTypeKey = jsonObject.getInt("issueTypeKey");
				marsIF.enableProjMarsToDoIssueType(company.getCompanyKey(), rootObjKey, issueTypeKey);
			}

		}

		marsIF.updateMarsIssueMeetingInstanceKey(company.getCompanyKey(), issueObjKeyListForUpdateMeetingInstanceKey, meetingInstanceKey);

	}

	@Override
	public MeetingRoomV2 createMeetingRoom(Company company, MeetingRoomV2 room) {
		int companyKey = company.getCompanyKey();
		room.setCompanyKey(companyKey);
		meetingDao.createMeetingRoom(room);
		return meetingDao.loadMeetingRoomsMap(companyKey).get(room.getMeetingRoomKey());
	}

	@Override
	public MeetingRoomV2 updateMeetingRoom(Company company, MeetingRoomV2 room) {
		int companyKey = company.getCompanyKey();
		room.setCompanyKey(companyKey);
		meetingDao.updateMeetingRoom(room);
		return meetingDao.loadMeetingRoomsMap(companyKey).get(room.getMeetingRoomKey());
	}

	/**
	 * Passes null for the remaining filters, leaving their effect to the DAO query.
	 */
	@Override
	public List<MeetingInstanceV2> loadMeetingInstancesByUserKey(int companyKey, int userKey,
			int toDoIssueTypeKey, boolean isMeetingAdmin) {
		return meetingDao.loadMeetingInstancesWithCondition(companyKey, userKey, null, null,
				null, toDoIssueTypeKey, isMeetingAdmin);
	}

	/**
	 * Writes an alarm record and registers it under type 12 and the meeting key, even when the
	 * argument is an instance; a ServerException is only logged, so callers continue as if it
	 * succeeded.
	 */
	@Override
	public void processAlarm(Company company, MeetingV2 meeting) {
		int companyKey = company.getCompanyKey();

		try {
			notifierIF.createAlarmInDB(companyKey, 12, meeting.getMeetingKey());
			// add this alarm record to alarm table
			notifierIF.addAlarm(company, 12, meeting.getMeetingKey(), 0);
		} catch (ServerException e) {
			_cat.warn("add alarm fail, ", e);
		}
	}

	/// Notification

	@Override
	public void sendMeetingNotification(Company company, User user, MeetingInstanceV2 meeting,
			NotificationInfo info) throws ServerException {
		// Only acts when email sending is requested. Recipients go into a set, so duplicate
		// addresses are sent once, alongside a parallel set of display labels for the reminding
		// log. The actual send runs on the shared pool, so send failures are logged there and
		// never reach the caller.
		if (!info.sendEmail) {
			return;
		}

		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = company.getResourceBundle();

		String emailTo = info.emailTo;
		String extraEmailTo = info.extraEmailTo;
		String hiddenExtraEmailTo = info.hiddenExtraEmailTo;

		Set<String> mails = new HashSet<>();
		Set<String> mailToLogSet = new HashSet<>();

		// The self and attendee options, flag codes 4 and 18 in emailTo, are considered only when
		// emailTo and extraEmailTo are both non-null.
		if (info.emailTo != null && info.extraEmailTo != null) {

			boolean toSelf = NotifierIFImpl.emailToContains(emailTo, String.valueOf(4));
			boolean toAttendees = NotifierIFImpl.emailToContains(emailTo, String.valueOf(18));

			if (toSelf) {
				addToMailLis(user.toUserBrief(), mails, mailToLogSet, false);
			}
			// 寄給主持人、紀錄人與參與者
			if (toAttendees) {
				Map<Integer, UserBrief> allUserBriefMap = userIF
						.getUserBriefMapByUserKey(company.getCompanyKey());
				if (meeting.getHostUserKey() != 0) {
					UserBrief ub = allUserBriefMap.get(meeting.getHostUserKey());
					addToMailLis(ub, mails, mailToLogSet, false);
				}
				if (meeting.getRecorderUserKey() != 0) {
					UserBrief recorder = allUserBriefMap.get(meeting.getRecorderUserKey());
					addToMailLis(recorder, mails, mailToLogSet, false);
				}
				// The attendee source follows the record type: instance attendees for an instance,
				// meeting attendees otherwise.
				List<? extends MeetingAttendeeV2> actives = meeting.isInstance()
						? meetingDao.loadMeetingInstanceAttendees(companyKey, meeting.getMeetingInstanceKey())
						: meetingDao.loadMeetingAttendees(companyKey, meeting.getMeetingKey());
				for (MeetingAttendeeV2 active : actives) {
					UserBrief ub = allUserBriefMap.get(active.getAttendeeUserKey());
					addToMailLis(ub, mails, mailToLogSet, false);
				}
				List<? extends MeetingAttendeeV2> exts = meeting.isInstance()
						? meetingDao.loadMeetingInstanceAttendeeExts(companyKey, meeting.getMeetingInstanceKey())
						: meetingDao.loadMeetingAttendeeExts(companyKey, meeting.getMeetingKey());
				for (MeetingAttendeeV2 ext : exts) {
					// External attendees are mailed directly by their trimmed address; those with
					// a blank address are skipped and not logged.
					if (ext.getEmail() != null && !ext.getEmail().trim().isEmpty()) {
						mails.add(ext.getEmail().trim());
						mailToLogSet.add(String.format("[%s]%s", rb.getString("label.meeting.attendee_external"),
								ext.getName()));
					}
				}
			}
		}

		// Only plain addresses are taken from the visible extra list; group tokens there are
		// ignored.
		for (String segment : CtuUtil.makeTokens(extraEmailTo, ",")) {
			if (isValidEmail(segment)) { // 非群組
				mails.add(segment.trim());
				mailToLogSet.add(segment.trim());
			}
		}

		// email to 群組要展開
		Set<String> hasAddMailGroupKey = new HashSet<>();
		// 群組
		for (String segment : CtuUtil.makeTokens(hiddenExtraEmailTo, ",")) {
			if (isValidEmail(segment)) { // 非群組
				mails.add(segment);
				mailToLogSet.add(segment.trim());
			} else {// 群組
				// A group token is the numeric group or contact key followed by the group suffix
				// that isValidEmail rejects; for example a token starting 123 yields the key
				// "123". A token without that suffix and without "@" makes indexOf return -1 and
				// substring throw.
				String groupKeyString = segment.substring(0, segment.indexOf("@fakeMail.com.tw")).trim();
				// add this to avoid duplicate to
				if (hasAddMailGroupKey.contains(groupKeyString)) {
					// The same group listed twice is expanded only once.
					continue;
				}
				hasAddMailGroupKey.add(groupKeyString);
				List<String> groupMaliList = new ArrayList<>();
				// 每一個群組記錄為 群組名稱[user1;user2;user3]
				String groupName = prepareGroupMailList(company, groupKeyString, groupMaliList);
				for (String mail : groupMaliList) {
					mails.add(mail.trim());
				}
				mailToLogSet.add(groupName + "[" + CtuUtil.joinTokens(groupMaliList, ";") + "]");
			}
		}

		// Both strings are joined before submitting, so the background task works on fixed values
		// rather than the mutable sets.
		final String emailToList = CtuUtil.joinTokens(mails, ",");
		final String mailToLog = CtuUtil.joinTokens(mailToLogSet, ",");
		executorService.submit(() -> {
			try {

				notifierIF.emailMeetingV2(company, null, emailToList, info.emailSubject, info.emailContents,
						meeting, info.attachmentArray);
				// The reminding log goes to the instance key for an instance and to the meeting
				// key otherwise, matching the log target used in updateLog.
				marsIF.addMeetingRemindingLog(companyKey, meeting.isInstance() ? meeting.getMeetingInstanceKey() : meeting.getMeetingKey(), mailToLog);
			} catch (Exception e) {
				_cat.error("fail to send meeting email notification", e);
			}
		});
	}

	@Override
	public void sendMeetingPushNotification(Company company, User user, MeetingInstanceV2 meeting,
											NotificationInfo info) {
		if (!info.sendPushNotification) {
			return;
		}

		Set<Integer> userKeys = notificationTargetIF.computeUserKeys(company, info.itemKeys);

		executorService.submit(() -> {
			try {
				pushNotificationIF.sendMeetingPushNotification(company, meeting, userKeys, app.getEztwPackageName());
			} catch (Exception e) {
				_cat.error("fail to send issue push notification", e);
			}
		});
	}

	// tool
	private void addToMailLis(UserBrief targetUser, Set<String> mails, Set<String> mailToLogSet,
			boolean includeSuspend) {
		if (targetUser == null || targetUser.isArchived() || (!includeSuspend && targetUser.isSuspended())) {
			return;
		}
		if (targetUser.getEmail() != null && !targetUser.getEmail().trim().isEmpty()) {
			mails.add(targetUser.getEmail().trim());
			mailToLogSet.add(userIF.getUserDisplayName(targetUser.getUserName(), targetUser.getUserID()));
		}
	}

	/**
	 * Treats any string containing "@" as an address unless it carries the group suffix; no
	 * further format check is made.
	 */
	private boolean isValidEmail(String string) {
		return string.contains("@") && !string.contains("@fakeMail.com.tw");
	}

	/**
	 * Resolves the key first as a user group and, if none exists, as a contact; if neither exists
	 * the name is empty and nothing is added to the list. Integer.parseInt throws
	 * NumberFormatException for a non-numeric key.
	 */
	private String prepareGroupMailList(Company company, String groupKeyString, List<String> groupMaliList)
			throws ServerException {
		CtuResourceBundle rb = company.getResourceBundle();
		int groupKey = Integer.parseInt(groupKeyString);
		String groupName = "";

		UserGroup userGroup = userIF.getUserGroupByGroupKey(groupKey);
		if (userGroup != null) {
			groupName = userGroup.getGroupName();
			List<User> userList = userIF.getUsersByGroupKey(company, groupKey);
			for (User oneUser : userList) {
				if (oneUser.hasActiveEmail()) {
					groupMaliList.add(oneUser.getActiveEmail());
				}
			}
		} else {
			Contact contact = userIF.getContactByContactKey(groupKey);
			if (contact != null) {
				groupName = contact.getContactName();
				List<String> mailList = userIF.expandInfoFromContact(contact, company, rb, 1);
				groupMaliList.addAll(mailList);
			}
		}
		return groupName;
	}

	/**
	 * Returns the first upcoming occurrence that still has an alarm time at least one minute
	 * ahead, or null. Alarmed meetings have occurrences generated in memory; others use stored
	 * instances from today. Within an occurrence the offsets are tried in the order given by the
	 * meeting's alarm setting.
	 */
	@Override
	public Alarm computeAlarm(Company company, MeetingV2 meeting) throws ServerException {
		if (meeting.isCancelled()) {
			return null;
		}

		CtuDate today = companyIF.getToday(company);
		List<MeetingInstanceV2> list = new ArrayList<>();
		if (meeting.isAlarmed()) {
			// find all the instances from today to 2 times the repeat interval.
			int interval = meeting.getRepeatInterval() * 2;
			if (meeting.getRepeatType() == 2) {
				interval *= 7;
			} else if (meeting.getRepeatType() == 3) {
				interval *= 31;
			}

			CtuDate endDate = today.clone().addDays(interval);
			new MeetingHandler().genMeetingInstances(list, meeting, null, today, endDate);
			// 依開始時間排序
			list.sort(Comparator.comparingDouble(MeetingV2::getStartDateTime));
		} else {
			list = meetingDao.loadMeetingInstancesInPeriod(company.getCompanyKey(), meeting.getMeetingKey(),
					today.getYYYYMMDD(), 0, null);
		}

		for (MeetingInstanceV2 target : list) {
			// if this meeting instance does not need to send alarm
			if (target.isCancelled() || !target.isAlarmed()) {
				continue;
			}
			// Offsets always come from the meeting's setting, not from the individual occurrence.
			int[] alarmValues = getAlarmWhenMinutes(meeting);
			TimeZone tz = company.getTimeZone();
			Calendar now = Calendar.getInstance(tz);
			// Adding one minute means an alarm due within the next minute is treated as already
			// past.
			now.add(Calendar.MINUTE, 1);
			Calendar eventTime = Calendar.getInstance(tz);
			CtuDate eventDate = new CtuDate(target.getStartDate());
			// Calendar months are zero-based, hence the minus one; the time is set in the
			// company's time zone.
			eventTime.set(eventDate.getYear(), eventDate.getMonth() - 1, eventDate.getDay(),
					target.getStartTimeHour(), target.getStartTimeMinute());
			Integer earlyTime = computeAlarmTime(alarmValues, eventTime, now);
			if (earlyTime == null) {
				continue;
			}
			// reset early time back to default timezone.
			Calendar alarmWhen = (Calendar) eventTime.clone();
			// For an event at 14:00 with a 60-minute offset the alarm is 13:00 company time;
			// changing the zone converts it to the server default, and the hour and minute are
			// packed as hour times 100 plus minute, so 13:00 becomes 1300.
			alarmWhen.add(Calendar.MINUTE, -earlyTime);
			alarmWhen.setTimeZone(TimeZone.getDefault());
			int alarmYYYYMMDD = CtuDate.getYYYYMMDD(alarmWhen);
			int alarmHHMM = alarmWhen.get(Calendar.HOUR_OF_DAY) * 100 + alarmWhen
					.get(Calendar.MINUTE);
			// OK, we found a good alarm, create this alarm object
			return new Alarm(company.getCompanyKey(),
					(target.isInstance() ? 13 : 12),
					(target.isInstance() ? target.getMeetingInstanceKey() : target.getMeetingKey()), 0,
					0, company.getCompanyId(), company.getDomainId(), alarmYYYYMMDD, alarmHHMM, earlyTime);
		}
		return null;
	}

	/**
	 * Maps each token to minutes: 0 is 10, 1 is 60, 2 is 1440, 3 is 2880, 4 is 4320 and 5 is
	 * 10080. Any other value leaves 0, which computeAlarmTime skips. For example "1,3" yields [60,
	 * 2880], in the string's order.
	 */
	private int[] getAlarmWhenMinutes(MeetingV2 meeting) {
		List<Integer> list = CtuUtil.parseIntegers(CtuUtil.makeTokens(meeting.getAlarmWhen()));
		int size = list.size();
		int[] values = new int[size];

		int index = 0;
		for (Integer value : list) {
			switch (value) {
			case 0:
				values[index] = 10;
				break;
			case 1:
				values[index] = 60;
				break;
			case 2:
				values[index] = 1 * 24 * 60;
				break;
			case 3:
				values[index] = 2 * 24 * 60;
				break;
			case 4:
				values[index] = 3 * 24 * 60;
				break;
			case 5:
				values[index] = 7 * 24 * 60;
				break;
			}
			index++;
		}
		return values;
	}

	/**
	 * Returns the first offset, in array order and not the largest, whose alarm time is not before
	 * now. For an event 90 minutes away with offsets [60, 10], the 60-minute alarm falls 30
	 * minutes from now, so 60 is returned.
	 */
	private Integer computeAlarmTime(int[] alarmValues, Calendar eventTime, Calendar now) {
		if (_cat.isDebugEnabled()) {
			_cat.debug("computeAlarmTime: event Time is {}", eventTime.getTime());
			_cat.debug("computeAlarmTime: now is {}", now.getTime());
		}

		for (int i : alarmValues) {
			if (i == 0) {
				continue;
			}
			Calendar time = (Calendar) eventTime.clone();
			time.add(Calendar.MINUTE, -i);
			if (_cat.isDebugEnabled()) {
				_cat.debug("computeAlarmTime: compute alarm is {}", time.getTime());
			}
			if (time.getTime().compareTo(now.getTime()) >= 0) {
				_cat.debug("computeAlarmTime: found good alarm");
				return i;
			}
		}
		_cat.debug("computeAlarmTime: found no alarm");
		return null;
	}

	// lucence
	@Override
	public void createLucenceIndex(Company company, MeetingInstanceV2 meeting) {

		int companyKey = company.getCompanyKey();
		int type;
		int key;
		List<? extends MeetingAttendeeV2> attendees;
		List<? extends MeetingAttachmentV2> attachments = new ArrayList<>();

		// Document
		if (meeting.isInstance()) {
			type = 28;
			key = meeting.getMeetingInstanceKey();
			attendees = meetingDao.loadMeetingInstanceAttendees(companyKey, key);
			attachments = meetingDao.loadMeetingInstanceAttachments(companyKey, key);

			// remove meeting index
			searchIF.deleteSearchIndex(company, meeting.getMeetingKey(), 27);
		} else {
			type = 27;
			key = meeting.getMeetingKey();
			attendees = meetingDao.loadMeetingAttendees(companyKey, key);
		}

		CtuDate today = new CtuDate();
		today.setToToday();

		StringBuilder content = new StringBuilder();

		// Room details are added only when a room is set, and likewise host and recorder only for
		// non-zero user keys.
		if (meeting.getMeetingRoomKey() != 0) {
			content.append(" ").append(meeting.getMeetingRoomSummary());
			content.append(" ").append(meeting.getMeetingRoomDescription());
		}
		if (!meeting.getOnlineMeetingUrl().isEmpty()) {
			content.append(" ").append(meeting.getOnlineMeetingUrl());
		}
		if (meeting.getHostUserKey() != 0) {
			content.append(" ").append(meeting.getHostUserName());
			content.append(" ").append(meeting.getHostUserId());
		}
		if (meeting.getRecorderUserKey() != 0) {
			content.append(" ").append(meeting.getRecorderUserName());
			content.append(" ").append(meeting.getRecorderUserId());
		}
		for (MeetingAttendeeV2 attendee : attendees) {
			content.append(" ").append(attendee.getName());
			content.append(" ").append(attendee.getId());
		}
		content.append(" ").append(meeting.getStartDateTimeString());
		content.append(" ").append(meeting.getEndDateTimeString());
		if (meeting.getMinutesContent() != null) {
			content.append(" ").append(meeting.getMinutesContent());
		}

		content.append("\n");

		_cat.info("insert lucence index of meeting");

		searchIF.createSearchIndex(company, 0, 0, 0, key, -999, type,
				meeting.getSummary(), "",
				false, content.toString(), meeting.getCreateBy(), today.getYYYYMMDD(),
				meeting.getStartDate(), "", "N");

		// Attachment
		for (MeetingAttachmentV2 attach : attachments) {
			createLucenceIndex(company, attach);
		}
	}

	/**
	 * Indexes one attachment under type 17 with the instance key as parent. A link attachment
	 * contributes its URL; any other type has its text extracted from the stored file by MIME
	 * type, so the file must already exist on disk.
	 */
	@Override
	public void createLucenceIndex(Company company, MeetingAttachmentV2 attach) {

		int parentType = 27;
		int parentKey = attach.getMeetingInstanceKey();

		CtuDate today = new CtuDate();
		today.setToToday();

		StringBuilder content = new StringBuilder();

		if (attach.getType() == 2) {
			content.append(" ").append(attach.getContentUrl());
		} else {
			String fileContent = docIF.getFileContent(attach.getMimeType().toLowerCase(),
					getAttachmentFile(company, attach.getAttachmentKey()), AppConstants.FILE_ENCODE_UTF8);
			content.append(" ").append(fileContent);
		}

		content.append("\n");

		_cat.info("insert lucence index of meeting attachment");

		searchIF.createSearchIndex(company, 0, parentKey, parentType, attach.getAttachmentKey(),
				-999, 17, attach.getAttachmentName(), "",
				false, content.toString(), attach.getCreateBy(), today.getYYYYMMDD(), today.getYYYYMMDD(), "", "N");

	}

	/**
	 * Reloads the stored record so the result reflects what the database holds, then registers the
	 * alarm and rebuilds the search index; every create and update path above returns through
	 * here.
	 */
	public MeetingInstanceV2 processTheEnd(Company company, int key, boolean isInstance) {
		// refresh
		MeetingInstanceV2 ret = isInstance ? meetingDao.loadMeetingInstance(company.getCompanyKey(), key)
				: new MeetingInstanceV2(meetingDao.loadMeeting(company.getCompanyKey(), key));
		processAlarm(company, ret);
		createLucenceIndex(company, ret);
		return ret;
	}

	// tool
	private String getFileName(FormDataBodyPart file) {
		if (file == null) {
			return null;
		}
		try {
			return new String(
					file.getContentDisposition().getFileName().getBytes(StandardCharsets.ISO_8859_1),
					AppConstants.FILE_ENCODE_UTF8);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Updates a caller-owned map that persists between requests: every key in the previous result
	 * list is first set to false, then each checked key is set to true, so a checked key ends up
	 * true. For example last results {5, 6} and checked ["6", "x"] give 5=false and 6=true, and
	 * "x" is skipped because it cannot be parsed.
	 */
	@Override
	public void updateMeetingsCheckStatus(List<MeetingInstanceV2> lastResultMeetingInstanceList, String[] checkedMeetingInstanceKeys, Map<Integer, Boolean> meetingsCheckStatus) {
		int meetingInstanceKey = 0;

		// 將本次未勾選的資料填入map中
		if (lastResultMeetingInstanceList != null) {
			for (int i = 0, len = lastResultMeetingInstanceList.size(); i < len; i++) {
				try {
					meetingInstanceKey = lastResultMeetingInstanceList.get(i).getMeetingInstanceKey();
				} catch (Exception e) {
					meetingInstanceKey = 0;
				}

				if (meetingInstanceKey != 0) {
					meetingsCheckStatus.put(meetingInstanceKey, false);
				}
			}
		}

		// 將本次勾選資料塞入map中
		if (checkedMeetingInstanceKeys != null) {
			for (int i = 0, len = checkedMeetingInstanceKeys.length; i < len; i++) {
				try {
					meetingInstanceKey = Integer.valueOf(checkedMeetingInstanceKeys[i]);
				} catch (Exception e) {
					meetingInstanceKey = 0;
				}

				if (meetingInstanceKey != 0) {
					meetingsCheckStatus.put(meetingInstanceKey, true);
				}
			}
		}
	}

	@Override
	public String preprocessGPTData(String queryContent, User user, String date) {
		return String.format("%s %s\n%s", user.getResourceBundle().getString("wm.label.system_msg_meeting_time"), date, queryContent);
	}

	/**
	 * Enriches each task in place with the best-matching owner and the to-do issue type's first
	 * state, using key 0 and empty strings when nothing matches. Every element must be a
	 * JSONObject because of the cast. A ServerException is logged and stops processing, leaving
	 * later tasks unenriched.
	 */
	@Override
	public void processGPTData(JSONArray tasks, Company company) {
		try {
			Map<Integer, UserBrief> userMap = userIF.getUserBriefMapByUserKey(company.getCompanyKey());

			int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(company.getCompanyKey());
			IssueStateDef unstart = marsIF.getIssueStates(toDoIssueTypeKey).stream().findFirst().orElse(null);
			// enrich 部門與受指派人
			for (Object obj : tasks) {
				JSONObject task = (JSONObject) obj;

				String depart = task.optString("depart", "");
				String owner = task.optString("owner", "");

				// search depart and match one
				List<CtuSearchDocument> matchedOrg = searchIF.orgSearch(company, depart);
				// search users and match one
				List<CtuSearchDocument> matchedUsers = searchIF.userSearch(company, owner);

				UserBrief matchUser = findOwner(company, matchedOrg, matchedUsers, userMap);
				task.put("ownerID", matchUser != null ? matchUser.getUserID() : "");
				task.put("ownerKey", matchUser != null ? matchUser.getUserKey() : 0);
				task.put("ownerName", matchUser != null ? matchUser.getUserName() : "");

				// 預設為第一個狀態
				task.put("issueStateKey", unstart != null ? unstart.getStateKey() : 0);
				task.put("issueStateName", unstart != null ? unstart.getStateName() : "");
			}
		} catch (ServerException ex) {
			_cat.info("server exception: ", ex);
		}

	}

	/**
	 * Tries in order: the highest-scoring matched user in the first matched org of type 0; the
	 * highest-scoring matched user overall; the org's first usable directed-by user; its first
	 * usable ext-directed-by user; and finally the first user in userMap belonging to that org.
	 * Returns null when every step fails.
	 */
	private UserBrief findOwner(Company company, List<CtuSearchDocument> matchedOrg, List<CtuSearchDocument> matchedUsers, Map<Integer, UserBrief> userMap) throws ServerException {
		// 取得第一個部門
		OrganizationBase org = matchedOrg != null ? matchedOrg.stream().map(d -> organizationIF.getOrganizationBase(company.getCompanyKey(), d.getObjKey())).filter(d -> d.getType() == 0).findFirst().orElse(null) : null;
		// Sorts by descending search score, so scores 0.4 and 0.9 come out as 0.9 then 0.4; keys
		// are then mapped to users and archived users are dropped.
		List<UserBrief> userList = matchedUsers != null ? matchedUsers.stream().sorted((t1, t2) -> {
			float val = t1.getScore() - t2.getScore();
			if (val > 0) {
				return -1;
			}
			if (val == 0) {
				return 0;
			}
			return 1;
		}).map(d -> userMap.get(d.getObjKey())).filter(u -> !u.isArchived()).collect(Collectors.toList()) : null;
		UserBrief ret = null;

		// 取得比對部門的第一個使用者
		if (org != null && userList != null) {
			ret = userList.stream().filter(u -> u.getOrgKey() == org.getOrgObjKey()).findFirst().orElse(null);
			if (ret != null) {
				return ret;
			}
		}

		// 直接去所有的比對人員中第一個
		if (userList != null) {
			ret = userList.stream().findFirst().orElse(null);
			if (ret != null) {
				return ret;
			}
		}

		// 依序取部門管理者、檢視者
		if (org != null) {
			Department matchDepart = organizationIF.getDepartment(company.getCompanyKey(), org.getOrgObjKey());
			// Manager lists hold user keys as strings, which are parsed and looked up in userMap;
			// a missing or archived user moves on to the next entry.
			List<String> departManagers = matchDepart.listDirectedByList();
			List<String> extDepartManagers = matchDepart.listExtDirectedByList();
			//管理者
			if (!departManagers.isEmpty()) {
				for (String departManager : departManagers) {
					ret = userMap.get(Integer.parseInt(departManager));
					if (ret != null && !ret.isArchived()) {
						return ret;
					}
				}
			}
			//檢視者
			if (!extDepartManagers.isEmpty()) {
				for (String extDepartManager : extDepartManagers) {
					ret = userMap.get(Integer.parseInt(extDepartManager));
					if (ret != null && !ret.isArchived()) {
						return ret;
					}
				}
			}
			// 找到部門裡面的第一個
			ret = userMap.values().stream().filter(k -> k.getOrgKey() == matchDepart.getOrgObjKey()).findFirst().orElse(null);
		}

		return ret;
	}
}
