/*
 * Adds a project key and a second archived flag to IssueType, keeping its inherited fields and UDA
 * name map unchanged.
 */
package tw.com.mt.tm.api.bean;

/**
 * An issue type as used by one project.
 */
public class ProjectIssueType extends IssueType {

    private int projectKey;
    /**
     * This flag is separate from the inherited isArchivedFlag; setting one leaves the other as it
     * is.
     */
    private String isArchivedAppFlag;

    public int getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(int projectKey) {
        this.projectKey = projectKey;
    }

    public String getIsArchivedAppFlag() {
        return isArchivedAppFlag;
    }

    public void setIsArchivedAppFlag(String isArchivedAppFlag) {
        this.isArchivedAppFlag = isArchivedAppFlag;
    }
}
