/*
 * Supplies each element's key and parent key, which TreeRoot uses to link nodes; parent key 0
 * means top level.
 */
package com.fenmetia.tm.data;

public interface TreeNodeElement {

    public int getTreeParentObjKey();

    public int getKey();

    public String getName();

    public int getObjType();

}
