/*
 * Holds one project's data as a mutable bean. Most fields have a plain getter and setter, while
 * four maps keyed by reference number hold PDA values, PDA names, UDA values and UDA names.
 * Callers reach the maps only one entry at a time, through getPda/setPda, getPdaName/setPdaName,
 * getUda/setUda and getUdaName/setUdaName, and never receive a map itself. createdAt and
 * processDeadline are Timestamps and the other dates are java.util.Date; all are stored and
 * returned by reference.
 */
package tw.com.mt.tm.api.bean;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A project as given to API users, with its UDA and PDA values and names by reference number.
 */
public class Project {

    private int projectKey;
    private String name;
    private String id;
    private String description;
    /**
     * The owner is held as a key, an ID and a name that are set separately, and nothing keeps them
     * in step.
     */
    private int ownerKey;
    private String ownerId;
    private String ownerName;
    /**
     * startDate and finishDate sit beside the baseline, plan and actual dates further down. Each
     * pair is independent, and nothing checks that a finish comes after its start.
     */
    private Date startDate;
    private Date finishDate;
    private String sponsor;
    private String officeAddress;
    private String objective;
    private String deliverables;
    /**
     * budget is a long, so it can hold values past the int range. It carries no unit or currency
     * here and defaults to 0.
     */
    private long budget;
    private String resources;
    private String assumptions;
    private String constraints;
    private String otherInformation;
    private Timestamp createdAt;
    /**
     * Both flags are Strings stored as given. The bean never reads them, so an archived flag does
     * not block any setter.
     */
    private String isArchivedFlag;
    private String isThreeTierFlag;
    private int customerKey;
    private String managementType;
    /**
     * The four maps are final and created empty, so they are never null or replaced, and a lookup
     * of an unknown refNo returns null. Values and names live in separate maps: setUda(3, "x")
     * without setUdaName(3, ...) leaves getUdaName(3) null.
     */
    private final Map<Integer, String> pdas = new HashMap<>();
    private final Map<Integer, String> pdaNames = new HashMap<>();
    private final Map<Integer, String> udas = new HashMap<>();
    private final Map<Integer, String> udaNames = new HashMap<>();
    private String stateName;
    private String processName;
    private Timestamp processDeadline;
    private String processAssignees;
    private Date baselineStart;
    private Date baselineFinish;
    private Date planStart;
    private Date planFinish;
    private Date actualStart;
    private Date actualFinish;

    public int getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(int projectKey) {
        this.projectKey = projectKey;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    public String getObjective() {
        return objective;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public String getDeliverables() {
        return deliverables;
    }

    public void setDeliverables(String deliverables) {
        this.deliverables = deliverables;
    }

    public long getBudget() {
        return budget;
    }

    public void setBudget(long budget) {
        this.budget = budget;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getAssumptions() {
        return assumptions;
    }

    public void setAssumptions(String assumptions) {
        this.assumptions = assumptions;
    }

    public String getConstraints() {
        return constraints;
    }

    public void setConstraints(String constraints) {
        this.constraints = constraints;
    }

    public String getOtherInformation() {
        return otherInformation;
    }

    public void setOtherInformation(String otherInformation) {
        this.otherInformation = otherInformation;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getIsThreeTierFlag() {
        return isThreeTierFlag;
    }

    public void setIsThreeTierFlag(String isThreeTierFlag) {
        this.isThreeTierFlag = isThreeTierFlag;
    }

    public int getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(int customerKey) {
        this.customerKey = customerKey;
    }

    public String getManagementType() {
        return managementType;
    }

    public void setManagementType(String managementType) {
        this.managementType = managementType;
    }

    public String getPda(int refNo) {
        // Returns null both for a refNo never set and for one set to null; this class cannot tell
        // the two cases apart.
        return pdas.get(refNo);
    }

    public void setPda(int refNo, String value) {
        // Putting a refNo that is already present overwrites its value. The int is boxed to an
        // Integer key, so equal numbers always reach the same entry.
        pdas.put(refNo, value);
    }

    public String getPdaName(int refNo) {
        return pdaNames.get(refNo);
    }

    public void setPdaName(int refNo, String value) {
        // Stores a name for a PDA number whether or not a PDA value exists for that number.
        pdaNames.put(refNo, value);
    }

    public String getUda(int refNo) {
        return udas.get(refNo);
    }

    public void setUda(int refNo, String value) {
        // Works like setPda but on the UDA value map; the same refNo may appear in both the PDA
        // and UDA maps without conflict.
        udas.put(refNo, value);
    }

    public String getUdaName(int refNo) {
        return udaNames.get(refNo);
    }

    public void setUdaName(int refNo, String value) {
        udaNames.put(refNo, value);
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * processDeadline is a Timestamp like createdAt, while the six baseline, plan and actual
     * fields below are java.util.Date.
     */
    public Timestamp getProcessDeadline() {
        return processDeadline;
    }

    public void setProcessDeadline(Timestamp processDeadline) {
        this.processDeadline = processDeadline;
    }

    /**
     * processAssignees is one String; nothing here splits it into separate assignees.
     */
    public String getProcessAssignees() {
        return processAssignees;
    }

    public void setProcessAssignees(String processAssignees) {
        this.processAssignees = processAssignees;
    }

    public Date getBaselineStart() {
        return baselineStart;
    }

    public void setBaselineStart(Date baselineStart) {
        this.baselineStart = baselineStart;
    }

    public Date getBaselineFinish() {
        return baselineFinish;
    }

    public void setBaselineFinish(Date baselineFinish) {
        this.baselineFinish = baselineFinish;
    }

    public Date getPlanStart() {
        return planStart;
    }

    public void setPlanStart(Date planStart) {
        this.planStart = planStart;
    }

    public Date getPlanFinish() {
        return planFinish;
    }

    public void setPlanFinish(Date planFinish) {
        this.planFinish = planFinish;
    }

    public Date getActualStart() {
        return actualStart;
    }

    public void setActualStart(Date actualStart) {
        this.actualStart = actualStart;
    }

    public Date getActualFinish() {
        return actualFinish;
    }

    public void setActualFinish(Date actualFinish) {
        this.actualFinish = actualFinish;
    }
}
