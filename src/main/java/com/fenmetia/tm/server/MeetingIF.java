/*
 * Declares the server-side meeting operations, extending IFServer: creating and updating meetings
 * and their instances with attendees, attachments and minutes, then cancelling, logging changes,
 * managing rooms, alarms, notifications, search indexing and GPT data. Uploaded files arrive as
 * Jersey multipart FormDataBodyPart objects and extra data as org.json objects. Most methods take
 * the Company first, scoping each operation to one company.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingAttachmentV2;
import com.fenmetia.tm.data.MeetingAttendeeV2;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.MeetingRoomV2;
import com.fenmetia.tm.data.MeetingV2;
import com.fenmetia.tm.data.NotificationInfo;
import com.fenmetia.tm.data.User;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.json.JSONArray;
import org.json.JSONObject;

public interface MeetingIF extends IFServer
{
    /**
     * Attendees come as separate required and optional lists, link attachments as
     * MeetingAttachmentV2 records, uploaded files as multipart parts and the minutes as one part;
     * it may throw ValidationException or ServerException.
     */
    public MeetingInstanceV2 createMeeting(Company company, User user, MeetingInstanceV2 meeting, 
                                      List<MeetingAttendeeV2> requiredAttendee, List<MeetingAttendeeV2> optionalAttendee, List<MeetingAttachmentV2> newMeetingAttachments, 
                                      List<FormDataBodyPart> bodyParts, FormDataBodyPart minutesPart, List<JSONObject> extraData) 
                                      throws ServerException, ValidationException;
    
    /**
     * Takes the same kinds of inputs as createMeeting, with the attendee lists passed as
     * oldRequiredAttendee and oldOptionalAttendee, and declares the same two checked exceptions.
     */
    public MeetingInstanceV2 createMeetingInstance(Company company, User user, MeetingInstanceV2 meetingInstance, 
                                    List<MeetingAttendeeV2> oldRequiredAttendee, 
                                    List<MeetingAttendeeV2> oldOptionalAttendee, 
                                    List<MeetingAttachmentV2> newMeetingAttachments, 
                                    List<FormDataBodyPart> bodyParts, 
                                    FormDataBodyPart minutesPart, 
                                    List<JSONObject> extraData
                                    )throws ServerException, ValidationException;
    
    /**
     * Returns nothing and declares no checked exception, so a caller gets no new instance back.
     */
    public void createCancelledMeetingInstance(Company company, User user, MeetingInstanceV2 oldMeetingInstance);
    
    /**
     * Takes both the new and the old instance, the old attachments both as a list and as a map
     * keyed by Integer, plus an int type, on top of the createMeeting inputs.
     */
    public MeetingInstanceV2 createMeetingAndProcessOldFile(Company company, User user, MeetingInstanceV2 meetingInstance, 
                                                     MeetingInstanceV2 oldMeetingInstance, 
                                                     List<MeetingAttendeeV2> oldRequiredAttendee, 
                                                     List<MeetingAttendeeV2> oldOptionalAttendee,
                                                     List<MeetingAttachmentV2> oldMeetingAttachments,
                                                     Map<Integer, MeetingAttachmentV2> oldMeetingAttachmentsMap,
                                                     List<FormDataBodyPart> bodyParts,
                                                     FormDataBodyPart minutesPart,
                                                     List<JSONObject> extraData, int type) throws ValidationException, ServerException; 
    
    /**
     * Takes the same old-state inputs as createMeetingAndProcessOldFile except the int type.
     */
    public MeetingInstanceV2 updateMeetingInstanceAndProcessOldFile(Company company, User user, MeetingInstanceV2 meetingInstance, 
                            MeetingInstanceV2 oldMeetingInstance, 
                            List<MeetingAttendeeV2> oldRequiredAttendee, 
                            List<MeetingAttendeeV2> oldOptionalAttendee,
                            List<MeetingAttachmentV2> oldMeetingAttachments, 
                            Map<Integer, MeetingAttachmentV2> oldMeetingAttachmentsMap, 
                            List<FormDataBodyPart> bodyParts,
                            FormDataBodyPart minutesPart, 
                            List<JSONObject> extraData)throws ValidationException, ServerException;
    
    /**
     * Attaches the attendee lists to a MeetingV2, while the next method attaches them to a
     * MeetingInstanceV2.
     */
    public void createMeetingAttendee(MeetingV2 meeting, List<MeetingAttendeeV2> requiredAttendee, List<MeetingAttendeeV2> optionalAttendee);
    
    public void createMeetingInstanceAttendee(MeetingInstanceV2 meetingInstance, List<MeetingAttendeeV2> requiredAttendee, List<MeetingAttendeeV2> optionalAttendee);
    
    /**
     * The three attachment creators split by source: MeetingAttachmentV2 records, uploaded
     * multipart files, and a single minutes part.
     */
    public void createMeetingInstanceAttachmentsForURL(MeetingInstanceV2 meetingInstance, List<MeetingAttachmentV2> om);
    
    public void createMeetingInstanceAttachmentsForFile(Company company, MeetingInstanceV2 meetingInstance, List<FormDataBodyPart> om);
    
    public void createMeetingInstanceAttachmentForMinutes(Company company, MeetingInstanceV2 meetingInstance, FormDataBodyPart minutesPart);
    
    /**
     * Looks up by lru_id, returning the attachment record here and its File in getAttachmentFile.
     */
    public MeetingAttachmentV2 getAttachment(Company company,int lru_id);
    
    public File getAttachmentFile(Company company, int lru_id);
    
    /**
     * The only attachment method here that declares IOException.
     */
    public void deleteAttachment(Company company,MeetingAttachmentV2 attachment) throws IOException;
    
    public void cancelMeetings(Company company,MeetingV2 meeting);
    
    /**
     * Unlike cancelMeetings, this takes a user and a single instance rather than a MeetingV2.
     */
    public void cancelMeetingsAfterDate(Company company, User user, MeetingInstanceV2 meetingInstance);
    
    /**
     * The two createLog overloads differ only by the trailing int type.
     */
    public void createLog(Company company, User user, MeetingInstanceV2 meetingInstance, 
                          List<MeetingAttendeeV2> requiredAttendee, List<MeetingAttendeeV2> optionalAttendee, 
                          List<MeetingAttachmentV2> meetingAttachments, Map<Integer, MeetingAttachmentV2> oldMeetingAttachmentsMap, 
                          List<MeetingAttachmentV2> meetingAttachmentsForRemove,
                          List<FormDataBodyPart> bodyParts,String changes);
    
    public void createLog(Company company, User user, MeetingInstanceV2 meetingInstance, 
                          List<MeetingAttendeeV2> requiredAttendee, List<MeetingAttendeeV2> optionalAttendee, 
                          List<MeetingAttachmentV2> meetingAttachments, Map<Integer, MeetingAttachmentV2> oldMeetingAttachmentsMap, 
                          List<MeetingAttachmentV2> meetingAttachmentsForRemove,
                          List<FormDataBodyPart> bodyParts,String changes,
                          int type) ;
    
    /**
     * Takes two separate change strings, changes and changes1, along with the old and new
     * instances.
     */
    public void updateLog(Company company, User user, MeetingInstanceV2 meetingInstance, MeetingInstanceV2 oldMeetingInstance, 
            List<MeetingAttendeeV2> requiredAttendee, List<MeetingAttendeeV2> optionalAttendee, 
            String changes, Map<Integer, MeetingAttachmentV2> oldMeetingAttachmentsMap,
            List<MeetingAttachmentV2> meetingAttachmentsForRemove, List<FormDataBodyPart> bodyParts, String changes1);
    
    public MeetingRoomV2 createMeetingRoom(Company company, MeetingRoomV2 room);
    
    public MeetingRoomV2 updateMeetingRoom(Company co, MeetingRoomV2 meetingRoom);
    
    /**
     * Pages through a user's instances by period and startIndex; isAdmin is passed in by the
     * caller.
     */
    public List<MeetingInstanceV2> loadMeetingInstancesByUserKey(int userKey, int period, int startIndex, boolean isAdmin);
    
    public void processAlarm(Company company, MeetingV2 m);
    
    /**
     * Both notification senders take the same arguments and declare ServerException.
     */
    public void sendMeetingNotification(Company company, User user, MeetingInstanceV2 mi, NotificationInfo notificationInfo ) throws ServerException;
    
    public void sendMeetingPushNotification(Company company, User user, MeetingInstanceV2 mi, NotificationInfo notificationInfo ) throws ServerException;
    
    public Alarm computeAlarm(Company co, MeetingV2 meeting) throws ServerException;
    
    /**
     * Overloaded to index either a meeting instance or one attachment.
     */
    public void createLucenceIndex(Company company, MeetingInstanceV2 mi);
    
    public void createLucenceIndex(Company company, MeetingAttachmentV2 attachment);
   
    /**
     * Takes attendee ids as a String array and a checkBoxMap from Integer to Boolean.
     */
    public void updateMeetingsCheckStatus(List<MeetingInstanceV2> meetings, String[] requiredAttendeeIds,  Map<Integer, Boolean> checkBoxMap );
    
    /**
     * Returns a String built from the prompt, user and description; the result of processGPTData
     * is applied per company from a JSONArray of meetings.
     */
    public String preprocessGPTData(String prompt, User user, String description);
    
    public void processGPTData(JSONArray meetingArray, Company company);
}
