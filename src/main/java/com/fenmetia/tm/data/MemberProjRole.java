/*
 * Turns a string of single-letter role codes into capability flags and answers permission
 * questions from them. The constructor sets the flags once from the code letters. The static
 * computeMemberProjRoles methods instead map tags onto shared role instances from AppConstants,
 * copying one before per-project permission letters switch on scheduling or MPP import. Those two
 * flags are changed only through the private setters, so callers get them only through the
 * three-argument factory.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.server.CompanyIFImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("FieldCanBeLocal")
public class MemberProjRole implements Cloneable {

    private final String _name;
    private final String _roles;
    private boolean _canAdmin = false;
    private boolean _canManage = false;
    private boolean _canWork = false;
    private boolean _canBrowse = false;
    private boolean _canSchedule = false;
    private boolean _canImportMPP = false;

    private static Logger _cat = LoggerFactory.getLogger(CompanyIFImpl.class);

    /**
     * Letters add up rather than replace each other, and their order does not matter. 'i' grants
     * admin, manage and browse but not work, so "i" gives canWork() false, while "mb" gives
     * manage, work and browse with canManageOnly() true.
     */
    public MemberProjRole(String name, String roles) {
        _name = name;
        _roles = roles;
        if (roles.indexOf('i') >= 0) {
            _canAdmin = true;
            _canManage = true;
            _canBrowse = true;
        }
        if (roles.indexOf('m') >= 0) {
            _canManage = true;
            _canWork = true;
            _canBrowse = true;
        }
        if (roles.indexOf('w') >= 0) {
            _canWork = true;
            _canBrowse = true;
        }
        if (roles.indexOf('4') >= 0) {
            _canWork = true;
            _canBrowse = true;
        }
        if (roles.indexOf('b') >= 0) {
            _canBrowse = true;
        }
    }

    /**
     * Cloneable is implemented, so super.clone() returns a shallow field-by-field copy. The
     * factory relies on this to get an instance whose flags can change without touching the shared
     * constant.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;  // should not happen
        }
    }

    public boolean canAdmin() {
        return _canAdmin;
    }

    public boolean canManage() {
        return _canManage;
    }

    public boolean canManageOnly() {
        return _canManage && !_canAdmin;
    }

    public boolean canWork() {
        return _canWork;
    }

    public boolean canWorkOnly() {
        return _canWork && !_canAdmin && !_canManage;
    }

    public boolean canBrowse() {
        return _canBrowse;
    }

    public boolean canBrowseOnly() {
        return _canBrowse && !_canAdmin && !_canManage && !_canWork;
    }

    public boolean hasRole(char role) {
        return _roles.indexOf(role) >= 0;
    }

    /**
     * Compares the whole code string, so a role built from "mw" gives hasRole('m') true but
     * isRole("m") false.
     */
    public boolean isRole(String role) {
        return _roles.equals(role);
    }

    public String toString() {
        return _name;
    }

    public void debug() {
        _cat.debug("member proj roles. roles={}", _roles);
    }

    /**
     * 计算属于项目得roles
     * @param memberProjRoleTags 成员属于项目的角色
     * @return {@link MemberProjRole}
     * */
    public static MemberProjRole computeMemberProjRoles(String memberProjRoleTags, MemberProjRole defaultProjRole){
        // Fixed priority: 'i' wins over 'm', 'm' over '4', and '4' over 'w', so "wm" returns the
        // management constant. Tags holding only 'b' or other letters fall through to the default.
        // Only the 'w' branch returns a copy; the others return the shared constant itself.
        if (memberProjRoleTags == null) {
            return defaultProjRole;
        }
        if (memberProjRoleTags.indexOf('i') >= 0) {
            return AppConstants.USER_PROLE_OWNER;
        }else if (memberProjRoleTags.indexOf('m') >= 0) {
            return AppConstants.USER_PROLE_MANAGEMENT;
        }else if (memberProjRoleTags.indexOf('4') >= 0) {
            return AppConstants.USER_PROLE_SPONSOR;
        }else if (memberProjRoleTags.indexOf('w') >= 0) {
            try {
                return (MemberProjRole)AppConstants.USER_PROLE_WORK.clone();
            }catch (Exception e) {
                _cat.warn("clone MemberProjRole Failed! "+e);
                return defaultProjRole;
            }
        }else{
            return defaultProjRole;
        }
    }

    /**
     * 计算成员属于某个项目的项目角色，项目权限
     * */
    public static MemberProjRole computeMemberProjRoles(String memberProjRoleTags, String projPermission, MemberProjRole defaultProjRole){
        MemberProjRole memberProjRole = computeMemberProjRoles(memberProjRoleTags,defaultProjRole);
        // The copy keeps computeProjPermission from setting flags on a shared AppConstants
        // instance or on the caller's default. With a null projPermission no flag is set, so no
        // copy is made.
        if (memberProjRole != null && projPermission != null) {
            memberProjRole = (MemberProjRole) memberProjRole.clone();
        }
        computeProjPermission(memberProjRole,projPermission);
        return memberProjRole;
    }

    private static void computeProjPermission(MemberProjRole memberProjRole,String projPermission){
        if (projPermission != null) {
            // Each letter is checked on its own: "MS" enables both flags, "S" only scheduling.
            if (projPermission.contains("M")) {
                memberProjRole.setCanImportMPP(true);
            }
            if (projPermission.contains("S")) {
                memberProjRole.setCanSchedule(true);
            }
        }
    }

    /**
     * Managers can always schedule; others need the 'S' permission, so a "w" role with permission
     * "S" returns true.
     */
    public boolean canSchedule(){
        return canManage() || _canSchedule;
    }

    private void setCanSchedule(boolean canSchedule){
        this._canSchedule = canSchedule;
    }

    public boolean canImportMPP(){
        return canManage() || _canImportMPP;
    }

    private void setCanImportMPP(boolean canImportMPP){
        this._canImportMPP = canImportMPP;
    }
}
