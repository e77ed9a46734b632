/*
 * Holds one topic's record as a fixed set of values: the constructor takes every value in one
 * positional call and copies each into a final field, and each getter returns its field unchanged.
 * There are no setters, so an instance never changes after construction, and a changed value needs
 * a new instance. No value is checked, defaulted, parsed or converted on the way in or out. String
 * fields and the two Long timestamps keep whatever reference is passed, null included, while int
 * fields hold whatever number is passed.
 */
package com.fenmetia.tm.data;

/**
 * The class extends only Object and implements no interface, so equals and hashCode are inherited
 * and compare identity: two instances built from the same values are not equal, and as map keys
 * they match only themselves.
 */
public class TopicBaseBean {

    /**
     * Keys are primitive ints, so none can be null; nothing here checks that topicObjKey differs
     * from parentObjKey or that any key is positive.
     */
    private final int topicObjKey;
    private final int projObjKey;
    private final int parentObjKey;
    private final int topicOwnerKey;
    private final int seqNo;
    /**
     * These two timestamps are boxed Long, unlike every other number here, so they alone among the
     * numeric fields can be null.
     */
    private final Long createdAt;
    private final Long lastModifiedAt;
    /**
     * createdBy, createdByID and createdByName are stored independently, and nothing keeps them
     * consistent with each other.
     */
    private final int createdBy;
    private final String createdByID;
    private final String createdByName;
    /**
     * Flags are kept as raw strings, not booleans, so any text or null is accepted and callers
     * must interpret the value themselves.
     */
    private final String isArchivedFlag;
    private final String topicSummary;
    private final String topicDesc;
    /**
     * Each access list is one string; no splitting or parsing happens here, so its format is
     * whatever the caller supplies.
     */
    private final String accessList;
    private final String userGroupAccessList;
    private final String subTeamAccessList;
    private final String hasDocFlag;
    private final String hasTopicFlag;
    private final String hasTaskFlag;
    private final String containSubTopicFlag;
    /**
     * These fifteen scheduling values are plain ints with no range or ordering checks: earlyStart
     * may exceed earlyFinish, and totalFloat is stored as passed, not computed from the start and
     * finish values.
     */
    private final int earlyStart;
    private final int earlyFinish;
    private final int lateStart;
    private final int lateFinish;
    private final int actualStart;
    private final int actualFinish;
    private final int estimatedFinish;
    private final int remainingDuration;
    private final int originalDuration;
    private final int actualDuration;
    private final int durationAtCompletion;
    private final int baselineDuration;
    private final int totalFloat;
    private final int startDateVariance;
    private final int finishDateVariance;
    /**
     * uda20 through uda39 form the first of two runs of twenty string slots; numbers 40 to 79 have
     * no field, so the next run starts at uda80.
     */
    private final String uda20;
    private final String uda21;
    private final String uda22;
    private final String uda23;
    private final String uda24;
    private final String uda25;
    private final String uda26;
    private final String uda27;
    private final String uda28;
    private final String uda29;
    private final String uda30;
    private final String uda31;
    private final String uda32;
    private final String uda33;
    private final String uda34;
    private final String uda35;
    private final String uda36;
    private final String uda37;
    private final String uda38;
    private final String uda39;
    /**
     * Second run, uda80 through uda99; like the first, each slot is a string stored and returned
     * unchanged.
     */
    private final String uda80;
    private final String uda81;
    private final String uda82;
    private final String uda83;
    private final String uda84;
    private final String uda85;
    private final String uda86;
    private final String uda87;
    private final String uda88;
    private final String uda89;
    private final String uda90;
    private final String uda91;
    private final String uda92;
    private final String uda93;
    private final String uda94;
    private final String uda95;
    private final String uda96;
    private final String uda97;
    private final String uda98;
    private final String uda99;
    private final String knowledgeType;
    /**
     * docSecurityPolicyKey and docSecurityPolicyName are stored independently, and nothing checks
     * that the name belongs to the key.
     */
    private final int docSecurityPolicyKey;
    private final String docSecurityPolicyName;
    private final int stateKey;

    /**
     * Takes all 79 values by position, in the same order as the fields. Many neighbouring
     * parameters share a type, so swapping two of them, such as earlyStart and earlyFinish or
     * uda39 and uda80, still compiles and silently stores each value in the other's field; callers
     * must follow this exact order.
     */
    public TopicBaseBean(int topicObjKey, int projObjKey, int parentObjKey, int topicOwnerKey, int seqNo,
            Long createdAt, Long lastModifiedAt, int createdBy, String createdByID, String createdByName,
            String isArchivedFlag, String topicSummary, String topicDesc, String accessList, String userGroupAccessList,
            String subTeamAccessList, String hasDocFlag, String hasTopicFlag, String hasTaskFlag,
            String containSubTopicFlag, int earlyStart, int earlyFinish, int lateStart, int lateFinish,
            int actualStart, int actualFinish, int estimatedFinish, int remainingDuration, int originalDuration,
            int actualDuration, int durationAtCompletion, int baselineDuration, int totalFloat, int startDateVariance,
            int finishDateVariance, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25,
            String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32,
            String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39,
            String uda80, String uda81, String uda82, String uda83, String uda84, String uda85, String uda86,
            String uda87, String uda88, String uda89, String uda90, String uda91, String uda92, String uda93,
            String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeType,
            int docSecurityPolicyKey, String docSecurityPolicyName, int stateKey) {
        super();
        // Every field is final, so each must be assigned exactly once in this constructor;
        // dropping any one of these assignments makes the class fail to compile.
        this.topicObjKey = topicObjKey;
        this.projObjKey = projObjKey;
        this.parentObjKey = parentObjKey;
        this.topicOwnerKey = topicOwnerKey;
        this.seqNo = seqNo;
        // The Long reference is stored as given, so a null argument stays null and is what
        // getCreatedAt later returns.
        this.createdAt = createdAt;
        this.lastModifiedAt = lastModifiedAt;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.isArchivedFlag = isArchivedFlag;
        this.topicSummary = topicSummary;
        this.topicDesc = topicDesc;
        this.accessList = accessList;
        this.userGroupAccessList = userGroupAccessList;
        this.subTeamAccessList = subTeamAccessList;
        this.hasDocFlag = hasDocFlag;
        this.hasTopicFlag = hasTopicFlag;
        this.hasTaskFlag = hasTaskFlag;
        this.containSubTopicFlag = containSubTopicFlag;
        this.earlyStart = earlyStart;
        this.earlyFinish = earlyFinish;
        this.lateStart = lateStart;
        this.lateFinish = lateFinish;
        this.actualStart = actualStart;
        this.actualFinish = actualFinish;
        this.estimatedFinish = estimatedFinish;
        this.remainingDuration = remainingDuration;
        this.originalDuration = originalDuration;
        this.actualDuration = actualDuration;
        this.durationAtCompletion = durationAtCompletion;
        this.baselineDuration = baselineDuration;
        this.totalFloat = totalFloat;
        this.startDateVariance = startDateVariance;
        this.finishDateVariance = finishDateVariance;
        // The parameter list jumps from uda39 straight to uda80, so an argument list built by
        // counting positions must allow for that gap or every later value shifts by one field.
        this.uda20 = uda20;
        this.uda21 = uda21;
        this.uda22 = uda22;
        this.uda23 = uda23;
        this.uda24 = uda24;
        this.uda25 = uda25;
        this.uda26 = uda26;
        this.uda27 = uda27;
        this.uda28 = uda28;
        this.uda29 = uda29;
        this.uda30 = uda30;
        this.uda31 = uda31;
        this.uda32 = uda32;
        this.uda33 = uda33;
        this.uda34 = uda34;
        this.uda35 = uda35;
        this.uda36 = uda36;
        this.uda37 = uda37;
        this.uda38 = uda38;
        this.uda39 = uda39;
        this.uda80 = uda80;
        this.uda81 = uda81;
        this.uda82 = uda82;
        this.uda83 = uda83;
        this.uda84 = uda84;
        this.uda85 = uda85;
        this.uda86 = uda86;
        this.uda87 = uda87;
        this.uda88 = uda88;
        this.uda89 = uda89;
        this.uda90 = uda90;
        this.uda91 = uda91;
        this.uda92 = uda92;
        this.uda93 = uda93;
        this.uda94 = uda94;
        this.uda95 = uda95;
        this.uda96 = uda96;
        this.uda97 = uda97;
        this.uda98 = uda98;
        this.uda99 = uda99;
        // The last four values follow the uda slots, so a caller that miscounts the uda arguments
        // shifts these too.
        this.knowledgeType = knowledgeType;
        this.docSecurityPolicyKey = docSecurityPolicyKey;
        this.docSecurityPolicyName = docSecurityPolicyName;
        this.stateKey = stateKey;
    }

    public int getTopicObjKey() {
        return topicObjKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public int getTopicOwnerKey() {
        return topicOwnerKey;
    }

    public int getSeqNo() {
        return seqNo;
    }

    /**
     * Can return null; unboxing the result to a primitive long in that case throws
     * NullPointerException.
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getLastModifiedAt() {
        return lastModifiedAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByID() {
        return createdByID;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    /**
     * Returns the stored text unchanged, so the caller decides which values mean archived.
     */
    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public String getTopicSummary() {
        return topicSummary;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    /**
     * The list comes back as the single string that was passed in, with no copying or splitting.
     */
    public String getAccessList() {
        return accessList;
    }

    public String getUserGroupAccessList() {
        return userGroupAccessList;
    }

    public String getSubTeamAccessList() {
        return subTeamAccessList;
    }

    public String getHasDocFlag() {
        return hasDocFlag;
    }

    public String getHasTopicFlag() {
        return hasTopicFlag;
    }

    public String getHasTaskFlag() {
        return hasTaskFlag;
    }

    public String getContainSubTopicFlag() {
        return containSubTopicFlag;
    }

    /**
     * Returned exactly as stored; no duration or float is derived from start and finish values
     * anywhere in this class.
     */
    public int getEarlyStart() {
        return earlyStart;
    }

    public int getEarlyFinish() {
        return earlyFinish;
    }

    public int getLateStart() {
        return lateStart;
    }

    public int getLateFinish() {
        return lateFinish;
    }

    public int getActualStart() {
        return actualStart;
    }

    public int getActualFinish() {
        return actualFinish;
    }

    public int getEstimatedFinish() {
        return estimatedFinish;
    }

    public int getRemainingDuration() {
        return remainingDuration;
    }

    public int getOriginalDuration() {
        return originalDuration;
    }

    public int getActualDuration() {
        return actualDuration;
    }

    public int getDurationAtCompletion() {
        return durationAtCompletion;
    }

    public int getBaselineDuration() {
        return baselineDuration;
    }

    public int getTotalFloat() {
        return totalFloat;
    }

    public int getStartDateVariance() {
        return startDateVariance;
    }

    public int getFinishDateVariance() {
        return finishDateVariance;
    }

    /**
     * Like every uda getter, returns the constructor argument unchanged, null included.
     */
    public String getUda20() {
        return uda20;
    }

    public String getUda21() {
        return uda21;
    }

    public String getUda22() {
        return uda22;
    }

    public String getUda23() {
        return uda23;
    }

    public String getUda24() {
        return uda24;
    }

    public String getUda25() {
        return uda25;
    }

    public String getUda26() {
        return uda26;
    }

    public String getUda27() {
        return uda27;
    }

    public String getUda28() {
        return uda28;
    }

    public String getUda29() {
        return uda29;
    }

    public String getUda30() {
        return uda30;
    }

    public String getUda31() {
        return uda31;
    }

    public String getUda32() {
        return uda32;
    }

    public String getUda33() {
        return uda33;
    }

    public String getUda34() {
        return uda34;
    }

    public String getUda35() {
        return uda35;
    }

    public String getUda36() {
        return uda36;
    }

    public String getUda37() {
        return uda37;
    }

    public String getUda38() {
        return uda38;
    }

    public String getUda39() {
        return uda39;
    }

    /**
     * First getter of the second uda run; there is no getter for any number between 40 and 79.
     */
    public String getUda80() {
        return uda80;
    }

    public String getUda81() {
        return uda81;
    }

    public String getUda82() {
        return uda82;
    }

    public String getUda83() {
        return uda83;
    }

    public String getUda84() {
        return uda84;
    }

    public String getUda85() {
        return uda85;
    }

    public String getUda86() {
        return uda86;
    }

    public String getUda87() {
        return uda87;
    }

    public String getUda88() {
        return uda88;
    }

    public String getUda89() {
        return uda89;
    }

    public String getUda90() {
        return uda90;
    }

    public String getUda91() {
        return uda91;
    }

    public String getUda92() {
        return uda92;
    }

    public String getUda93() {
        return uda93;
    }

    public String getUda94() {
        return uda94;
    }

    public String getUda95() {
        return uda95;
    }

    public String getUda96() {
        return uda96;
    }

    public String getUda97() {
        return uda97;
    }

    public String getUda98() {
        return uda98;
    }

    public String getUda99() {
        return uda99;
    }

    public String getKnowledgeType() {
        return knowledgeType;
    }

    /**
     * Cannot return null; the key comes back as whatever int the constructor was given.
     */
    public int getDocSecurityPolicyKey() {
        return docSecurityPolicyKey;
    }

    public String getDocSecurityPolicyName() {
        return docSecurityPolicyName;
    }

    /**
     * Returns the stored int unchanged; nothing here checks it against any known state.
     */
    public int getStateKey() {
        return stateKey;
    }
}
