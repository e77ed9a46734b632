/*
 * Read-only contract for a work package in a tree: type, keys, name, order and archive flags.
 */
package com.fenmetia.tm.data;

public interface WorkPackage extends TreeNodeElement {
	int getWorkPackageType();
	int getWorkPackageKey();
	int getWorkPackageParentKey();
    String getWorkPackageName();
    int getSeqNo();

    boolean isArchived();
    boolean isParentArchived();
}
