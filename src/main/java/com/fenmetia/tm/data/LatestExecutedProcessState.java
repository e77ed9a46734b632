/*
 * Extends TaskflowBase with one extra int object key, read and written through its getter and
 * setter.
 */
package com.fenmetia.tm.data;

public class LatestExecutedProcessState extends TaskflowBase {
    private int objKey;
    
    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }
    public int getObjKey() {
        return objKey;
    }
}
