/*
 * Decides which actions one user may take on one meeting. The constructor takes the meeting's base
 * record and attendant list, then `init` sets each role flag once. It compares the user's ID with
 * the host, manager, recorder and contact IDs and scans the attendants. The `can*` methods only
 * combine these stored flags, layered as update, then minutes, then viewing. Since the flags are
 * fixed when the object is built, later changes to the meeting or the user's roles are not
 * reflected.
 */
package com.fenmetia.tm.data;

import java.util.Iterator;
import java.util.List;

public class MarsMeetingAuthorizer {

    //
    // 說明:
    // 建立這個物件之後, 只要呼叫canXxxx函數, 就可以馬上判斷是否有權限
    //

    MeetingInstanceBase _meetingInst;
    User _user;
    List<MeetingAttendant> _attendants;

    // 會議函版帳號有meeting_admin的role的話, 這個欄位會是true
    boolean isMeetingAdmin;

    // 登入帳號同時也是會議的主席
    boolean isHost;

    // 登入帳號同時也是會議的機構負責人
    boolean isManager;

    // 登入帳號同時也是會議的記錄人
    boolean isRecorder;

    // 登入帳號同時也是會議的聯絡人
    boolean isContactPerson;

    // 登入帳號同時也是會議的與會人員
    boolean isAttendant;

    public static MarsMeetingAuthorizer getInstance(MeetingInstance meetingInst, User user) {
        return new MarsMeetingAuthorizer(meetingInst, user);
    }

    private MarsMeetingAuthorizer(MeetingInstance meetingInst, User user) {

        // `meetingInst` must be non-null. Only its base record and attendant list are kept, and
        // the list may be null.
        _meetingInst = meetingInst.getMeetingInstanceBase();
        _attendants = meetingInst.getAttendants();
        _user = user;
        // `init` must run last because it reads the three fields assigned above.
        init();
    }

    private void init() {

        //  會議函版帳號有meeting_admin的role的話, 這個欄位會是true
        if (_user.hasRole("meeting_admin") || _user.isAdmin()) {
            isMeetingAdmin = true;
        }

        // 登入帳號同時也是會議的主席
        if (_user.getUserID().equals(_meetingInst.getHostID())) {
            isHost = true;
        }

        // 登入帳號同時也是會議的機構負責人
        if (_user.getUserID().equals(_meetingInst.getManagerID())) {
            isManager = true;
        }

        // 登入帳號同時也是會議的記錄人
        if (_user.getUserID().equals(_meetingInst.getRecorderID())) {
            isRecorder = true;
        }

        // 登入帳號同時也是會議的聯絡人
        if (_user.getUserID().equals(_meetingInst.getContactID())) {
            isContactPerson = true;
        }

        // 登入帳號同時也是會議的與會人員
        if (_attendants != null) {
            // The list is walked with a raw `Iterator`, hence the cast below. A null list leaves
            // `isAttendant` false.
            Iterator _iter = _attendants.iterator();
            MeetingAttendant attendant;
            while (_iter.hasNext()) {
                attendant = (MeetingAttendant) _iter.next();
                if (_user.getUserID().equals(attendant.getUserID())) {
                    isAttendant = true;
                    // Only membership matters, so the scan stops at the first match and duplicate
                    // entries change nothing.
                    break;  // found, break
                }
            }
        }
    }

    /**
     * Only admins may delete. Hosts and managers, who may update or cancel, still get false here.
     */
    public boolean canDelete() {

        //
        // 會議函版帳號有meeting_admin的role
        //
        return isMeetingAdmin;
    }

    public boolean canUpdate() {

        //
        // 會議函版帳號有meeting_admin的role或
        // 登入帳號同時也是會議的主席或
        // 登入帳號同時也是會議的機構負責人
        //
        return (isMeetingAdmin || isHost || isManager);
    }

    public boolean canCancel() {

        //
        // 和canUpdate一致
        //
        return canUpdate();
    }

    /**
     * The contact person may view the meeting but not its minutes, because `canViewMeetingMinutes`
     * omits `isContactPerson`. A public meeting is viewable by any user.
     */
    public boolean canView() {

        //
        // 和canCreateMeetingMinutes一致
        // 另外, 會議函版帳號是與會人員或
        // 會議函版帳號是會議的被聯絡人或
        // 會議函版帳號是公開會議,
        // 以上三者, 會議函版帳號也有權瀏覽會議函版
        //
        return (canCreateMeetingMinutes() || isAttendant || isContactPerson || _meetingInst.isPublic());
    }

    /**
     * Recorders are the only role that gains minutes rights without update rights.
     */
    public boolean canCreateMeetingMinutes() {

        //
        // 和canUpdate一致
        // 另外, 會議函版帳號也有可能是會議的記錄人
        //
        return (canUpdate() || isRecorder);
    }

    public boolean canUpdateMeetingMinutes() {

        //
        // 和canCreateMeetingMinutes一致
        //
        return canCreateMeetingMinutes();
    }

    public boolean canPublishMeetingMinutes() {

        //
        // 和canCreateMeetingMinutes一致
        //
        return canCreateMeetingMinutes();
    }

    /**
     * Same as `canView` except that contact persons are excluded. For example, a user who is only
     * the contact gets true there and false here.
     */
    public boolean canViewMeetingMinutes() {

        //
        // 和canCreateMeetingMinutes一致
        // 另外, 會議函版帳號是與會人員或
        // 會議函版帳號是公開會議,
        // 以上兩者, 會議函版帳號也有權瀏覽會議函版
        //
        return (canCreateMeetingMinutes() || isAttendant || _meetingInst.isPublic());
    }

    public boolean canAddDiscussion() {

        //
        // 和canCreateMeetingMinutes一致
        //
        return canCreateMeetingMinutes();
    }
}
