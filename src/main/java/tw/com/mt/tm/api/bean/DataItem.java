/*
 * Carries one data item's identity, owner, creator, timestamps, flags and process state, plus two
 * maps of attribute values indexed by reference number. Plain fields have a getter and a setter
 * each; the maps are reached only one entry at a time through getPda/setPda and getUda/setUda. No
 * field depends on another, and udaSet and pdaSet are separate from the maps.
 */
package tw.com.mt.tm.api.bean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * A data item (a task kept in another UDA set) as given to API users.
 */
public class DataItem {

    private int companyKey;
    private int projectKey;
    /**
     * key, parentKey and projectKey are plain ints that read 0 when unset.
     */
    private int key;
    private String name;
    private String id;
    private int parentKey;
    private int seqNo;
    /**
     * Owner and creator each come as a key, an id and a name in separate fields, and none is
     * derived from another.
     */
    private int ownerKey;
    private String ownerId;
    private String ownerName;
    private Timestamp createdAt;
    private Timestamp lastModifiedAt;
    private int creatorKey;
    private String creatorId;
    private String creatorName;
    private String memo;
    /**
     * The two flag fields are strings stored as given.
     */
    private String isArchivedFlag;
    private String hasDocFlag;
    private int udaSet;
    private int pdaSet;
    /**
     * Both maps are final and never handed out, so each instance keeps its own maps for its whole
     * life; entries can be added or replaced but not removed, as no method removes them.
     */
    private final Map<Integer, String> pdas = new HashMap<>();
    private final Map<Integer, String> udas = new HashMap<>();
    private String processName;
    private String stateName;
    private Timestamp processDeadline;
    private String processAssignees;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(int projectKey) {
        this.projectKey = projectKey;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getParentKey() {
        return parentKey;
    }

    public void setParentKey(int parentKey) {
        this.parentKey = parentKey;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(int ownerKey) {
        this.ownerKey = ownerKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    /**
     * Timestamp setters keep the caller's object itself rather than a copy, so a later change to
     * that object shows through the getter.
     */
    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(Timestamp lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public int getCreatorKey() {
        return creatorKey;
    }

    public void setCreatorKey(int creatorKey) {
        this.creatorKey = creatorKey;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getHasDocFlag() {
        return hasDocFlag;
    }

    public void setHasDocFlag(String hasDocFlag) {
        this.hasDocFlag = hasDocFlag;
    }

    public int getUdaSet() {
        return udaSet;
    }

    public void setUdaSet(int udaSet) {
        this.udaSet = udaSet;
    }

    public int getPdaSet() {
        return pdaSet;
    }

    public void setPdaSet(int pdaSet) {
        this.pdaSet = pdaSet;
    }

    /**
     * refNo is autoboxed into the Integer key; the result is null both for a refNo never set and
     * for one set to null.
     */
    public String getPda(int refNo) {
        return pdas.get(refNo);
    }

    /**
     * Setting a refNo again replaces the old value: setPda(3, "a") then setPda(3, "b") leaves
     * getPda(3) returning "b".
     */
    public void setPda(int refNo, String value) {
        pdas.put(refNo, value);
    }

    public String getUda(int refNo) {
        return udas.get(refNo);
    }

    /**
     * Same rules as setPda but on the separate udas map, so the same refNo can hold different
     * values in the two maps.
     */
    public void setUda(int refNo, String value) {
        udas.put(refNo, value);
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public Timestamp getProcessDeadline() {
        return processDeadline;
    }

    public void setProcessDeadline(Timestamp processDeadline) {
        this.processDeadline = processDeadline;
    }

    public String getProcessAssignees() {
        return processAssignees;
    }

    /**
     * processAssignees is kept as one string and is not split by this bean.
     */
    public void setProcessAssignees(String processAssignees) {
        this.processAssignees = processAssignees;
    }
}
