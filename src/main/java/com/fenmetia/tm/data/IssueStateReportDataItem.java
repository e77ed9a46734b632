/*
 * Accumulates the issue count and total processing days for one combination of owner organization,
 * priority, grade level and state in a state report. Items sort by a key built from open/closed
 * status and priority, then by state key, owner organization, grade level and the closed flag.
 */
package com.fenmetia.tm.data;

public class IssueStateReportDataItem  implements Comparable<IssueStateReportDataItem>{
    private String issueOwnerName;
    private int priorityKey;
    private String stateAndPriority;
    private String ownerOrgName;
    private Boolean isClose;
    private int total;
    private int processDays;
    private String gradeLevelName;
    private String statusName;
    private int stateKey;

    /**
     * The key prefixes the priority with "c-" when closed and "o-" when open, or is the bare
     * priority when the flag is null; e.g. priority 2 when closed gives "c-2". The priority name
     * argument is not stored.
     */
    public IssueStateReportDataItem(String issueOnwer, int priorityKey, String priorityName, String ownerOrgName, String gradeLevelName, String statusName, int stateKey, Boolean isClose, int total, int processDays){
        if(isClose == null){
            this.stateAndPriority = "" + priorityKey;
        } else if(isClose){ //關閉時
            this.stateAndPriority = "c-" + priorityKey;
        } else{
            this.stateAndPriority = "o-" + priorityKey;
        }
        this.ownerOrgName = ownerOrgName;
        this.gradeLevelName = gradeLevelName;
        this.statusName = statusName;
        this.stateKey = stateKey;
        this.total = total;
        this.processDays = processDays;
        this.isClose = isClose;
        this.issueOwnerName = issueOnwer;
        this.priorityKey = priorityKey;
    }

    public String getStateAndPriority() {
        return stateAndPriority;
    }

    public String getOwnerOrgName() {
        return ownerOrgName;
    }

    public String getGradeLevelName() {
        return gradeLevelName;
    }

    public String getStatusName() {
        return statusName;
    }

    public int getTotal() {
        return total;
    }

    public int getProcessDays() {
        return processDays;
    }

    public String getIssueOwnerName() {
        return issueOwnerName;
    }

    public int getPriorityKey() {
        return priorityKey;
    }

    /**
     * Adds to the running totals, so one item can gather many issues of the same combination.
     */
    public void addIssue(int issueCount, int issueProcessDays){
        this.total += issueCount;
        this.processDays += issueProcessDays;
    }

    @Override
    public int compareTo(IssueStateReportDataItem obj) {
        // The key compares as text, so closed sorts before open, and within a status priority 10
        // sorts before priority 2.
        int stateAndPriorityCompare = this.stateAndPriority.compareTo(obj.stateAndPriority);
        if(stateAndPriorityCompare != 0){
            return stateAndPriorityCompare;
        }
        int stateKeyCompare = (this.stateKey - obj.stateKey);
        if(stateKeyCompare != 0){
            return stateKeyCompare;
        }
        // Organization and grade names must be non-null when reached here, or compareTo throws.
        int ownerOrgNameCompare = this.ownerOrgName.compareTo(obj.ownerOrgName);
        if(ownerOrgNameCompare != 0){
            return ownerOrgNameCompare;
        }
        int gradeLevelNameCompare = this.gradeLevelName.compareTo(obj.gradeLevelName);
        if(gradeLevelNameCompare != 0){
            return gradeLevelNameCompare;
        }
        // When everything else ties, a closed item sorts after an open one; a null flag on this
        // item gives 0.
        if(this.isClose != null && this.isClose != obj.isClose){
            if(this.isClose){
                return 1;
            } else{
                return -1;
            }
        }
        return 0;
    }
}
