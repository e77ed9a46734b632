package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a bean for MasterDataBase with additional functionality
 * and access details related to the MasterDataBase entity.
 * <p>
 * This class implements Serializable and is used to handle master data
 * with access lists and additional metadata.
 * </p>
 */
public class MasterDataBaseBean implements Serializable {

    // Log category for logging purposes
    private static final Logger _cat = LoggerFactory.getLogger(MasterDataBaseBean.class);

    // Associated WorkSheet and keys
    private WorkSheet workSheet;

    private int masterDataObjKey;      // Unique key for MasterData
    private int workSheetObjKey;
    private int parentObjKey;
    private int seqNo;
    private String masterDataId;       // Unique ID for MasterData
    private String masterDataName;     // Name of the MasterData

    private String masterDataDesc;     // Description of the MasterData
    private int masterDataOwnerKey;    // Key of the owner of the MasterData
    private String masterDataOwnerName;// Name of the owner
    private String isArchivedFlag;     // Flag indicating if MasterData is archived
    private String locked;             // Lock status
    /**
     * lockedByMyself and lockedByOthers are taken as given. They are not derived from locked, and
     * nothing in this class keeps the three consistent.
     */
    private boolean lockedByMyself;    // Whether locked by current user
    private boolean lockedByOthers;    // Whether locked by another user

    private int createdByID;           // ID of the user who created this MasterData
    private String createdByName;      // Name of the user who created
    private String createdAt;

    private String lastModifiedAt;     // Last modification timestamp

    // Access control lists (comma-separated strings)
    private String accessList;

    /**
     * Group keys, comma-separated. Each entry must parse as an int unless the whole value is "*"
     * or empty.
     */
    private String userGroupAccessList;
    /**
     * Subteam keys, comma-separated, under the same int rule as the group keys.
     */
    private String subTeamAccessList; // List of subteam access
    /**
     * Organization keys, comma-separated, under the same int rule as the group keys.
     */
    private String orgAccessList;   // List of org access

    // Selected access list (derived from access details)
    private List<String> selectedAccessList;
    /**
     * This is true only when all four access lists are "*". It is set once in init() and backs the
     * "Y" result of isAccessAll().
     */
    private boolean isAccessAll;
    // Issue and setting details
    private String hasIssue;           // Whether issues exist
    private String masterDataSetting; // Additional settings for MasterData

    // User-defined attributes
    private String uda20, uda21, uda22, uda23, uda24, uda25, uda26, uda27, uda28, uda29,
                    uda30, uda31, uda32, uda33, uda34, uda35, uda36, uda37, uda38, uda39,
                    uda40, uda41, uda42, uda43, uda44, uda45, uda46, uda47, uda48, uda49,
                    uda50, uda51, uda52, uda53, uda54, uda55, uda56, uda57, uda58, uda59;

    private String isGroupFlag;

    private int groupKey;

    public MasterDataBaseBean(WorkSheet workSheet, int masterDataObjKey, int workSheetObjKey, int parentObjKey,
                              int seqNo, String masterDataId, String masterDataName, String masterDataDesc,
                              int masterDataOwnerKey, String masterDataOwnerName, String isArchivedFlag,
                              String locked, boolean lockedByMyself, boolean lockedByOthers,
                              int createdByID, String createdByName, String createdAt, String lastModifiedAt,
                              String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList,
                              String hasIssue, String masterDataSetting, String uda20, String uda21,
                              String uda22, String uda23, String uda24, String uda25,
                              String uda26, String uda27, String uda28, String uda29,
                              String uda30, String uda31, String uda32, String uda33,
                              String uda34, String uda35, String uda36, String uda37,
                              String uda38, String uda39, String uda40, String uda41,
                              String uda42, String uda43, String uda44, String uda45,
                              String uda46, String uda47, String uda48, String uda49,
                              String uda50, String uda51, String uda52, String uda53,
                              String uda54, String uda55, String uda56, String uda57,
                              String uda58, String uda59, String isGroupFlag, int groupKey) {
        this.workSheet = workSheet;
        this.masterDataObjKey = masterDataObjKey;
        this.workSheetObjKey = workSheetObjKey;
        this.parentObjKey = parentObjKey;
        this.seqNo = seqNo;
        this.masterDataId = masterDataId;
        this.masterDataName = masterDataName;
        this.masterDataDesc = masterDataDesc;
        this.masterDataOwnerKey = masterDataOwnerKey;
        this.masterDataOwnerName = masterDataOwnerName;
        this.isArchivedFlag = isArchivedFlag;
        this.locked = locked;
        this.lockedByMyself = lockedByMyself;
        this.lockedByOthers = lockedByOthers;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.createdAt = createdAt;
        this.lastModifiedAt = lastModifiedAt;
        this.accessList = accessList;
        this.userGroupAccessList = userGroupAccessList;
        this.subTeamAccessList = subTeamAccessList;
        this.orgAccessList = orgAccessList;
        this.hasIssue = hasIssue;
        this.masterDataSetting = masterDataSetting;
        // Each udaNN is exposed under JSON key "NN", covering 20 to 59. The fixed fields use keys
        // 40001 to 40008, so the two ranges do not collide.
        this.uda20 = uda20; this.uda21 = uda21; this.uda22 = uda22; this.uda23 = uda23;
        this.uda24 = uda24; this.uda25 = uda25; this.uda26 = uda26; this.uda27 = uda27;
        this.uda28 = uda28; this.uda29 = uda29; this.uda30 = uda30; this.uda31 = uda31;
        this.uda32 = uda32; this.uda33 = uda33; this.uda34 = uda34; this.uda35 = uda35;
        this.uda36 = uda36; this.uda37 = uda37; this.uda38 = uda38; this.uda39 = uda39;
        this.uda40 = uda40; this.uda41 = uda41; this.uda42 = uda42; this.uda43 = uda43;
        this.uda44 = uda44; this.uda45 = uda45; this.uda46 = uda46; this.uda47 = uda47;
        this.uda48 = uda48; this.uda49 = uda49; this.uda50 = uda50; this.uda51 = uda51;
        this.uda52 = uda52; this.uda53 = uda53; this.uda54 = uda54; this.uda55 = uda55;
        this.uda56 = uda56; this.uda57 = uda57; this.uda58 = uda58; this.uda59 = uda59;
        this.isGroupFlag = isGroupFlag;
        this.groupKey = groupKey;

        // init() must stay the last statement. It reads workSheet and the four access-list
        // strings, so moving it above their assignments would throw a NullPointerException.
        // Construction also fails when any of those values is null, or when a subteam, org or
        // group list holds an entry that is not an integer.
        init();
    }

    /**
     * Initializes the access list by validating the access entries
     * against users, subteams, organizations, and groups in the provided team and subteams.
     */
    private void init() {
        // Retrieve the project team
        ProjTeam projTeam = workSheet.getProjTeam();
        // Entries are appended in a fixed order: users, then subteams, then organizations, then
        // groups. For example, accessList "a,b" where only "a" is a known user, plus
        // subTeamAccessList "7" for an existing subteam, gives ["user#a", "subTeam#7"].
        selectedAccessList = new ArrayList<>();
        isAccessAll = false;
        // If all four access lists are "*", everyone has access
        if (accessList.equals("*") && subTeamAccessList.equals("*") && orgAccessList.equals("*") && userGroupAccessList.equals("*")) {
            // The bean counts as open to all only when all four lists are exactly "*". In that
            // case selectedAccessList stays empty. A mix, such as "*" for users with "3" for orgs,
            // leaves the flag false, and each "*" list then adds nothing below.
            isAccessAll = true;
            return;
        }

        // Validate user access list
        if (!accessList.isEmpty() && !accessList.equals("*")) {
            // split keeps empty entries in the middle but drops trailing ones, so "a,,b" gives
            // three parts and "a,b," gives two. Parts are not trimmed, so " a" is looked up with
            // its leading space.
            String[] parts = accessList.split(",");
            List<String> userList = new ArrayList<>();
            for (String id : parts) {
                // User IDs stay strings and are never parsed. An ID the team does not know is
                // dropped without any report. Duplicates are kept, so "a,a" yields two "user#a"
                // entries.
                User user = projTeam.getUserByUserID(id);
                if (user != null) {
                    userList.add("user#" + id);
                }
            }
            selectedAccessList.addAll(userList);
        }

        // Validate subTeam access list
        if (!subTeamAccessList.isEmpty() && !subTeamAccessList.equals("*")) {
            String[] parts = subTeamAccessList.split(",");
            List<String> userList = new ArrayList<>();
            for (String subTeamKey : parts) {
                // Subteam keys must be plain decimal integers. parseInt throws
                // NumberFormatException on "", " 5" or "x", and that exception leaves the
                // constructor. The tag uses the original text, not the parsed number, so "07"
                // stays "subTeam#07". Subteams are resolved through the worksheet, not the project
                // team.
                ProjSubTeamBase projSubTeamBase = workSheet.getProjSubTeam(Integer.parseInt(subTeamKey));
                if (projSubTeamBase != null) {
                    userList.add("subTeam#" + subTeamKey);
                }
            }
            selectedAccessList.addAll(userList);
        }

        // Validate organization access list
        if (!orgAccessList.isEmpty() && !orgAccessList.equals("*")) {
            String[] parts = orgAccessList.split(",");
            List<String> userList = new ArrayList<>();
            for (String orgKey : parts) {
                // Organization keys are resolved in the project team with the "O" code. Keys with
                // no member are dropped, and a non-numeric key throws, as it does for subteams.
                ProjMember projMember = projTeam.getProjMemberByKey("O", Integer.parseInt(orgKey));
                if (projMember != null) {
                    userList.add("org#" + orgKey);
                }
            }
            selectedAccessList.addAll(userList);
        }

        // Validate group access list
        if (!userGroupAccessList.isEmpty() && !userGroupAccessList.equals("*")) {
            String[] parts = userGroupAccessList.split(",");
            List<String> userList = new ArrayList<>();
            for (String memberKey : parts) {
                // Group keys follow the same parsing rule, with the "G" code, and unknown keys are
                // dropped.
                ProjMember projMember = projTeam.getProjMemberByKey("G", Integer.parseInt(memberKey));
                if (projMember != null) {
                    userList.add("group#" + memberKey);
                }
            }
            selectedAccessList.addAll(userList);
        }
    }


    /**
     * Gets the master data object key.
     *
     * @return the master data object key
     */
    public int getMasterDataObjKey() {
        return masterDataObjKey;
    }

    /**
     * Gets the worksheet object key.
     *
     * @return the worksheet object key
     */
    public int getWorkSheetObjKey() {
        return workSheetObjKey;
    }

    /**
     * Gets the parent object key.
     *
     * @return the parent object key
     */
    public int getParentObjKey() {
        return parentObjKey;
    }

    /**
     * Gets the sequence number.
     *
     * @return the sequence number
     */
    public int getSeqNo() {
        return seqNo;
    }

    /**
     * Returns the unique ID of the master data.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40001".
     * </p>
     *
     * @return masterDataId the unique identifier of the master data
     */
    @JsonProperty("40001")
    public String getMasterDataId() {
        return masterDataId;
    }

    /**
     * Returns the name of the master data.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40002".
     * </p>
     *
     * @return masterDataName the name of the master data
     */
    @JsonProperty("40002")
    public String getMasterDataName() {
        return masterDataName;
    }

    /**
     * Returns the description of the master data.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40003".
     * </p>
     *
     * @return masterDataDesc the description of the master data
     */
    @JsonProperty("40003")
    public String getMasterDataDesc() {
        return masterDataDesc;
    }

    /**
     * Gets the master data owner key.
     *
     * @return the master data owner key
     */
    public int getMasterDataOwnerKey() {
        return masterDataOwnerKey;
    }

    /**
     * Returns the name of the owner of the master data.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40004".
     * </p>
     *
     * @return masterDataOwnerName the name of the owner of the master data
     */
    @JsonProperty("40004")
    public String getMasterDataOwnerName() {
        return masterDataOwnerName;
    }

    /**
     * Gets the ArchivedFlag flag for the master data.
     *
     * @return the ArchivedFlag flag as a string
     */
    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    /**
     * Gets the locked status of the master data.
     *
     * @return the locked status as a string
     */
    public String getLocked() {
        return locked;
    }

    /**
     * Checks if the master data is locked by the current user.
     *
     * @return true if locked by the current user; false otherwise
     */
    public boolean isLockedByMyself() {
        return lockedByMyself;
    }

    /**
     * Checks if the master data is locked by another user.
     *
     * @return true if locked by another user; false otherwise
     */
    public boolean isLockedByOthers() {
        return lockedByOthers;
    }

    /**
     * Gets the ID of the user who created the master data.
     *
     * @return the creator's ID
     */
    public int getCreatedByID() {
        return createdByID;
    }

    /**
     * Returns the name of the user who created the master data.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40005".
     * </p>
     *
     * @return createdByName the name of the user who created the master data
     */
    @JsonProperty("40005")
    public String getCreatedByName() {
        return createdByName;
    }

    /**
     * Returns the timestamp when the master data was created.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40007".
     * </p>
     *
     * @return createdAt the creation timestamp of the master data
     */
    @JsonProperty("40007")
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the timestamp when the master data was last modified.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40008".
     * </p>
     *
     * @return lastModifiedAt the timestamp of the last modification
     */
    @JsonProperty("40008")
    public String getLastModifiedAt() {
        return lastModifiedAt;
    }

    /**
     * Retrieves the access list for this master data.
     *
     * @return A string containing the access list.
     */
    public String getAccessList() {
        return accessList;
    }

    /**
     * Returns the access list for the master data in JSON format.
     * <p>
     * This method is annotated with @JsonProperty to map the field
     * to the JSON property "40006".
     * </p>
     *
     * @return the access list as a string
     */
    @JsonProperty("40006")
    public String getAccessListForJson() {
        // This returns the same raw comma-separated string as getAccessList(), with no validation
        // and no filtering. Only this getter carries the JSON name "40006". The validated entries
        // are in getSelectedAccessList().
        return accessList;
    }

    /**
     * Retrieves the user group access list for this master data.
     *
     * @return A string containing the user group access list.
     */
    public String getUserGroupAccessList() {
        return userGroupAccessList;
    }

    /**
     * Retrieves the subteam access list for this master data.
     *
     * @return A string containing the subteam access list.
     */
    public String getSubTeamAccessList() {
        return subTeamAccessList;
    }

    /**
     * Retrieves the organization access list for this master data.
     *
     * @return A string containing the organization access list.
     */
    public String getOrgAccessList() {
        return orgAccessList;
    }

    /**
     * Gets the flag indicating whether the master data has issues.
     *
     * @return the hasIssue flag as a string
     */
    public String getHasIssue() {
        return hasIssue;
    }

    /**
     * Gets the master data settings.
     *
     * @return the master data settings
     */
    public String getMasterDataSetting() {
        return masterDataSetting;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #20.
     * The response will map this value to the JSON key "20".
     *
     * @return the value of UDA #20
     */
    @JsonProperty("20")
    public String getUda20() {
        return uda20;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #21.
     * The response will map this value to the JSON key "21".
     *
     * @return the value of UDA #21
     */
    @JsonProperty("21")
    public String getUda21() {
        return uda21;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #22.
     * The response will map this value to the JSON key "22".
     *
     * @return the value of UDA #22
     */
    @JsonProperty("22")
    public String getUda22() {
        return uda22;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #23.
     * The response will map this value to the JSON key "23".
     *
     * @return the value of UDA #23
     */
    @JsonProperty("23")
    public String getUda23() {
        return uda23;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #24.
     * The response will map this value to the JSON key "24".
     *
     * @return the value of UDA #24
     */
    @JsonProperty("24")
    public String getUda24() {
        return uda24;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #25.
     * The response will map this value to the JSON key "25".
     *
     * @return the value of UDA #25
     */
    @JsonProperty("25")
    public String getUda25() {
        return uda25;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #26.
     * The response will map this value to the JSON key "26".
     *
     * @return the value of UDA #26
     */
    @JsonProperty("26")
    public String getUda26() {
        return uda26;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #27.
     * The response will map this value to the JSON key "27".
     *
     * @return the value of UDA #27
     */
    @JsonProperty("27")
    public String getUda27() {
        return uda27;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #28.
     * The response will map this value to the JSON key "28".
     *
     * @return the value of UDA #28
     */
    @JsonProperty("28")
    public String getUda28() {
        return uda28;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #29.
     * The response will map this value to the JSON key "29".
     *
     * @return the value of UDA #29
     */
    @JsonProperty("29")
    public String getUda29() {
        return uda29;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #30.
     * The response will map this value to the JSON key "30".
     *
     * @return the value of UDA #30
     */
    @JsonProperty("30")
    public String getUda30() {
        return uda30;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #31.
     * The response will map this value to the JSON key "31".
     *
     * @return the value of UDA #31
     */
    @JsonProperty("31")
    public String getUda31() {
        return uda31;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #32.
     * The response will map this value to the JSON key "32".
     *
     * @return the value of UDA #32
     */
    @JsonProperty("32")
    public String getUda32() {
        return uda32;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #33.
     * The response will map this value to the JSON key "33".
     *
     * @return the value of UDA #33
     */
    @JsonProperty("33")
    public String getUda33() {
        return uda33;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #34.
     * The response will map this value to the JSON key "34".
     *
     * @return the value of UDA #34
     */
    @JsonProperty("34")
    public String getUda34() {
        return uda34;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #35.
     * The response will map this value to the JSON key "35".
     *
     * @return the value of UDA #35
     */
    @JsonProperty("35")
    public String getUda35() {
        return uda35;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #36.
     * The response will map this value to the JSON key "36".
     *
     * @return the value of UDA #36
     */
    @JsonProperty("36")
    public String getUda36() {
        return uda36;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #37.
     * The response will map this value to the JSON key "37".
     *
     * @return the value of UDA #37
     */
    @JsonProperty("37")
    public String getUda37() {
        return uda37;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #38.
     * The response will map this value to the JSON key "38".
     *
     * @return the value of UDA #38
     */
    @JsonProperty("38")
    public String getUda38() {
        return uda38;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #39.
     * The response will map this value to the JSON key "39".
     *
     * @return the value of UDA #39
     */
    @JsonProperty("39")
    public String getUda39() {
        return uda39;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #40.
     * The response will map this value to the JSON key "40".
     *
     * @return the value of UDA #40
     */
    @JsonProperty("40")
    public String getUda40() {
        return uda40;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #41.
     * The response will map this value to the JSON key "41".
     *
     * @return the value of UDA #41
     */
    @JsonProperty("41")
    public String getUda41() {
        return uda41;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #42.
     * The response will map this value to the JSON key "42".
     *
     * @return the value of UDA #42
     */
    @JsonProperty("42")
    public String getUda42() {
        return uda42;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #43.
     * The response will map this value to the JSON key "43".
     *
     * @return the value of UDA #43
     */
    @JsonProperty("43")
    public String getUda43() {
        return uda43;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #44.
     * The response will map this value to the JSON key "44".
     *
     * @return the value of UDA #44
     */
    @JsonProperty("44")
    public String getUda44() {
        return uda44;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #45.
     * The response will map this value to the JSON key "45".
     *
     * @return the value of UDA #45
     */
    @JsonProperty("45")
    public String getUda45() {
        return uda45;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #46.
     * The response will map this value to the JSON key "46".
     *
     * @return the value of UDA #46
     */
    @JsonProperty("46")
    public String getUda46() {
        return uda46;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #47.
     * The response will map this value to the JSON key "47".
     *
     * @return the value of UDA #47
     */
    @JsonProperty("47")
    public String getUda47() {
        return uda47;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #48.
     * The response will map this value to the JSON key "48".
     *
     * @return the value of UDA #48
     */
    @JsonProperty("48")
    public String getUda48() {
        return uda48;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #49.
     * The response will map this value to the JSON key "49".
     *
     * @return the value of UDA #49
     */
    @JsonProperty("49")
    public String getUda49() {
        return uda49;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #50.
     * The response will map this value to the JSON key "50".
     *
     * @return the value of UDA #50
     */
    @JsonProperty("50")
    public String getUda50() {
        return uda50;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #51.
     * The response will map this value to the JSON key "51".
     *
     * @return the value of UDA #51
     */
    @JsonProperty("51")
    public String getUda51() {
        return uda51;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #52.
     * The response will map this value to the JSON key "52".
     *
     * @return the value of UDA #52
     */
    @JsonProperty("52")
    public String getUda52() {
        return uda52;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #53.
     * The response will map this value to the JSON key "53".
     *
     * @return the value of UDA #53
     */
    @JsonProperty("53")
    public String getUda53() {
        return uda53;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #54.
     * The response will map this value to the JSON key "54".
     *
     * @return the value of UDA #54
     */
    @JsonProperty("54")
    public String getUda54() {
        return uda54;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #55.
     * The response will map this value to the JSON key "55".
     *
     * @return the value of UDA #55
     */
    @JsonProperty("55")
    public String getUda55() {
        return uda55;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #56.
     * The response will map this value to the JSON key "56".
     *
     * @return the value of UDA #56
     */
    @JsonProperty("56")
    public String getUda56() {
        return uda56;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #57.
     * The response will map this value to the JSON key "57".
     *
     * @return the value of UDA #57
     */
    @JsonProperty("57")
    public String getUda57() {
        return uda57;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #58.
     * The response will map this value to the JSON key "58".
     *
     * @return the value of UDA #58
     */
    @JsonProperty("58")
    public String getUda58() {
        return uda58;
    }

    /**
     * Gets the value of user-defined attribute (UDA) #59.
     * The response will map this value to the JSON key "59".
     *
     * @return the value of UDA #59
     */
    @JsonProperty("59")
    public String getUda59() {
        return uda59;
    }

    /**
     * Gets the flag indicating whether this master data is a group.
     *
     * @return the group flag as a string
     */
    public String getIsGroupFlag() {
        return isGroupFlag;
    }

    /**
     * Retrieves the group key associated with this master data.
     *
     * @return the group key as an integer.
     */
    public int getGroupKey() {
        return groupKey;
    }


    /**
     * Retrieves the selected access list.
     *
     * @return a list of strings representing the selected access list.
     */
    public List<String> getSelectedAccessList() {
        // This returns the bean's own list, so a caller's changes alter this bean's state.
        return selectedAccessList;
    }

    /**
     * Provides a flag indicating whether the master data is accessible to all users,
     * connected to JSON serialization.
     *
     * @return "Y" if accessible to all, "M" if all access lists are empty, "N" otherwise.
     */
    @JsonProperty("accessListAll")
    public String isAccessAll() {

        // "Y" is checked first, so the all-"*" case never reaches the empty-list test.
        if (isAccessAll) {
            return "Y";
        }

        // Only exactly empty strings count here. A list holding just a comma or spaces is not
        // empty and gives "N". A mix of "*" and "" lists also gives "N", because the "Y" case
        // needs all four to be "*".
        if (accessList.equals("") && subTeamAccessList.equals("") && userGroupAccessList.equals("") && orgAccessList.equals(""))
            return "M";

        return "N";
    }
}
