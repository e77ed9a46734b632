package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;

public class AuthorizationUtil {

    public static boolean canLock(Object targetObj, User user, ProjTeam team) {
        // if already locked, cannot lock
        if (isLocked(targetObj)) {
            return false;
        }

        // if superuser, can lock
        if (user.isSuperUser()) {
            return true;
        }

        // if not in project team, cannot lock
        UserProjRole role = team.getUserProjRole(user.getUserKey());
        if (role == null) {
            return false;
        }

        // if in project team and project manager or project owner, can lock
        if (role.canManage()) {
            return true;
        }

        // if in project team with a working role, can lock
        if (role.canWork()) {
            return true;
        }

        return false;
    }

    public static boolean canLockDoc(Doc doc, User user, boolean canManageProject) {
        boolean isAuthorized = doc.isAppointedTo(user.getUserID());
        if (doc.getPermission() == 0) {
            return true;
        }

        int permission = doc.getPermission();
        if (!canManageProject && user.getUserKey() != doc.getCreatedBy() && !isAuthorized && doc.inAccessList(user)) {
            return (permission & 0b01) > 0;
        } else {
            if (canManageProject && (permission & 0b000100000000) > 0) {
                return true;
            }

            if (user.getUserKey() == doc.getCreatedBy() && (permission & 0b000000010000) > 0) {
                return true;
            }

            if (isAuthorized && (permission & 0b1000000000000) > 0) {
                return true;
            }
            return false;
        }
    }

    public static boolean canUnlock(Object targetObj, User user, ProjTeam team) {
        // if not locked, cannot unlock
        if (isUnlocked(targetObj)) {
            return false;
        }

        // if superuser, can unlock
        if (user.isSuperUser()) {
            return true;
        }

        // if not in project team, cannot unlock
        UserProjRole role = team.getUserProjRole(user.getUserKey());

        // if in project team and is project manager/owner, can unlock
        if ((role != null) && role.canManage()) {
            return true;
        }

        // if in project team and has project role, and did
        // lock, then can unlock
        if ((role != null) && role.canWork() && isLockedBy(targetObj, user.getUserKey())) {
            return true;
        }

        return false;
    }

    public static boolean canEdit(Object targetObj, User user, ProjTeam team) {
        // if superuser, can edit
        if (user.isSuperUser()) {
            return true;
        }

        // if not in project team, cannot edit
        UserProjRole role = team.getUserProjRole(user.getUserKey());
        if (role == null) {
            return false;
        }

        // if the user is a project manager or project owner, can edit
        if (role.canManage()) {
            return true;
        }

        // if in closed/terminated project and not (user is project manager or
        // project owner), cannot edit
        if (isInClosedOrTerminatedProj(targetObj)) {
            return false;
        }

        // if in open project team, but no project role, cannot edit
        if (!role.canWork()) {
            return false;
        }

        // if the object is under workflow and the user is not in charge, cannot edit
        if (isNotInCharge(targetObj, user)) {
            return false;
        }

        // if locked by someone else, cannot edit
        if (isLocked(targetObj) && !isLockedBy(targetObj, user.getUserKey())) {
            return false;
        }
        return true;
    }

    private static boolean isNotInCharge(Object targetObj, User user) {
        if (targetObj instanceof TaskBase) {
            StateInstance currentState = ((TaskBase) targetObj).getCurrentState();
            if (((TaskBase) targetObj).getStateInstanceKey() > 0 && currentState != null) {
                if (!currentState.isFinishedState() && !currentState.isRejectedState()) {
                    return !((TaskBase) targetObj).isAppointedTo(user.getUserID(), true);
                } else {
                    return false;
                }
            }
        }

        if (targetObj instanceof Doc) {
            return ((Doc) targetObj).getStateKey() > 0 && !((Doc) targetObj).isAppointedTo(user.getUserID(), true);
        }

        return false;
    }

    private static boolean isInClosedOrTerminatedProj(Object targetObj) {
        if (targetObj instanceof TaskBase) {
            return ((TaskBase) targetObj).isProjClosedOrTerminated();
        }
        if (targetObj instanceof Doc) {
            return ((Doc) targetObj).getProjIsRejectedStateFlag().equals("Y") ||
                   ((Doc) targetObj).getProjIsFinishedStateFlag().equals("Y");
        }
        return false;
    }

    private static boolean isLocked(Object targetObj) {
        if (targetObj instanceof TaskBase) {
            return ((TaskBase) targetObj).isLocked();
        }
        if (targetObj instanceof Doc) {
            return ((Doc) targetObj).isLocked();
        }
        return false;
    }

    private static boolean isUnlocked(Object targetObj) {
        if (targetObj instanceof TaskBase) {
            return !((TaskBase) targetObj).isLocked();
        }
        if (targetObj instanceof Doc) {
            return !((Doc) targetObj).isLocked();
        }
        return false;
    }

    private static boolean isLockedBy(Object targetObj, int userKey) {
        if (targetObj instanceof TaskBase) {
            return ((TaskBase) targetObj).getLocked_by() == userKey;
        }
        if (targetObj instanceof Doc) {
            return ((Doc) targetObj).getWriteLockedBy() == userKey;
        }
        return false;
    }
}
