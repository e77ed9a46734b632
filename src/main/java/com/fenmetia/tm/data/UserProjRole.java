/*
 * Merges the permission flags of one or more MemberProjRole objects into six booleans, OR-ing them
 * so that a flag set by any role stays true. The "Only" queries then describe the highest level
 * held, ranked admin, manage, work, browse. clone gives a field-by-field copy, whose browse flag
 * can then be changed through setCanBrowse.
 */
package com.fenmetia.tm.data;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProjRole implements Cloneable {

    private boolean canAdmin = false;
    private boolean canManage = false;
    private boolean canWork = false;
    private boolean canBrowse = false;
    private boolean canSchedule = false;
    private boolean canImportMPP = false;
    private Logger LOG = LoggerFactory.getLogger(UserProjRole.class);

    public UserProjRole(MemberProjRole memberProjRole) {
        setPermission(memberProjRole);
    }

    /**
     * An empty list leaves every flag false. A null list throws NullPointerException in the
     * for-each.
     */
    public UserProjRole(List<ProjMember> projMembers) {
        for(ProjMember projMember : projMembers) {
            setPermission(projMember.getMemberProjRole());
        }
    }
    
    /**
     * Flags are only ever raised, never cleared, so the order in which roles are merged does not
     * change the result.
     */
    private void setPermission(MemberProjRole memberProjRole) {
        if(memberProjRole.canAdmin()) {
            canAdmin = true;
        }

        if(memberProjRole.canManage()) {
            canManage = true;
        }

        if(memberProjRole.canWork()) {
            canWork = true;
        }

        if(memberProjRole.canBrowse()) {
            canBrowse = true;
        }

        if(memberProjRole.canSchedule()) {
            canSchedule = true;
        }

        if(memberProjRole.canImportMPP()) {
            canImportMPP = true;
        }
    }

    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public boolean canAdmin() {
        return canAdmin;
    }

    public boolean canManage() {
        return canManage;
    }

    public boolean canManageOnly() {
        return (canManage && !canAdmin);
    }

    public boolean canWork() {
        return canWork;
    }

    /**
     * Example: work and manage both true gives false, because the holder ranks as a manager.
     */
    public boolean canWorkOnly() {
        return (canWork && !canAdmin && !canManage);
    }

    public boolean canBrowse() {
        return canBrowse;
    }

    /**
     * True only when browse is the sole rank held. Schedule and import-MPP do not affect the
     * answer.
     */
    public boolean canBrowseOnly() {
        return (canBrowse && !canAdmin && !canManage && !canWork);
    }

    public boolean canSchedule() {
        return canSchedule;
    }

    public boolean canImportMPP() {
        return canImportMPP;
    }

    /**
     * The only mutator. It can lower browse after merging, unlike setPermission.
     */
    public void setCanBrowse(boolean b) {
        canBrowse = b;
    }
}
