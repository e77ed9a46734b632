/*
 * Declares the sub-team operations that ProjSubTeamDao implements: listing teams by project,
 * company or user, listing members, and creating, renaming and deleting teams and member rows.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;

import java.util.List;

public interface ProjSubTeamDaoIF {
    List<ProjSubTeamBase> loadProjSubTeams(int projObjKey);

    List<ProjSubTeamBase> loadAllCompanyProjSubTeams(int companyKey);

    List<ProjSubTeamBase> loadProjSubTeamsByUserKey(int userKey);

    List<ProjSubTeamMember> loadProjSubTeamMembers(int projSubTeamKey);

    void createProjSubTeam(int projObjKey, int projSubTeamKey, String subTeamName);

    void updateProjSubTeam(int projObjKey, int projSubTeamKey, String subTeamName);

    void deleteProjSubTeam(int projObjKey, int projSubTeamKey);

    /**
     * Only the team key is taken, so a call clears every member of that team.
     */
    void deleteProjSubTeamMember(int projSubTeamKey);

    void addProjSubTeamMember(int projSubTeamKey, int userKey);

    ProjSubTeamBase getProjSubTeamBaseBySubTeamName(int projObjKey, String subTeamName);

    ProjSubTeamBase getProjSubTeamBaseBySubTeamKey(int projObjKey, int subTeamKey);

}
