/*
 * Exposes archive state, parent and project keys, and a setter for the parent-archived flag.
 */
package com.fenmetia.tm.data;

public interface ParentArchiveEnabled {
    public void setIsParentArchivedFlag(String isParentArchivedFlag);

    public boolean isParentArchived();

    public boolean isArchived();

    public int getParentObjKey();

    public int getProjObjKey();
}
