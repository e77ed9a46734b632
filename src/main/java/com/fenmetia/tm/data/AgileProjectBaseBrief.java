/*
 * Bundles a ProjectBaseBrief with a list of StatusWorkItemCount and a list of StatusColorTag
 * values as one mutable holder.
 */
package com.fenmetia.tm.data;

import java.util.List;

public class AgileProjectBaseBrief {
    private ProjectBaseBrief projectBaseBrief;
    private List<StatusWorkItemCount> statusWorkItemCounts;

    private List<StatusColorTag> statusColorTag;

    public ProjectBaseBrief getProjectBaseBrief() {
        return projectBaseBrief;
    }

    public void setProjectBaseBrief(ProjectBaseBrief projectBaseBrief) {
        this.projectBaseBrief = projectBaseBrief;
    }

    /**
     * The setters keep the list references they receive and the getters hand back those same
     * references, so edits through either side show on the other; an unset list stays null.
     */
    public List<StatusWorkItemCount> getStatusWorkItemCounts() {
        return statusWorkItemCounts;
    }

    public void setStatusWorkItemCounts(List<StatusWorkItemCount> statusWorkItemCounts) {
        this.statusWorkItemCounts = statusWorkItemCounts;
    }

    public List<StatusColorTag> getStatusColorTag() {
        return statusColorTag;
    }

    public void setStatusColorTag(List<StatusColorTag> statusColorTag) {
        this.statusColorTag = statusColorTag;
    }
}
